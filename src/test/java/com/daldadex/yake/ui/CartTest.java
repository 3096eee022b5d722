/*
 * Exercises the cart, its per-store detail, order confirmation and the address book for logged-in
 * members. Each screen is checked against the server's cart and order lists, fetched with
 * GoodsDetailTest's cart() and member(). Each test logs in as a different member. cartScreen()
 * reaches the cart through the home tab bar and waits until the list has one row per store in the
 * server cart.
 */
package com.daldadex.yake.ui;

import static com.daldadex.yake.ui.GoodsDetailTest.cart;
import static com.daldadex.yake.ui.GoodsDetailTest.member;
import static com.daldadex.yake.ui.GoodsDetailTest.pickAddress;
import static com.daldadex.yake.ui.GoodsDetailTest.pickDelivery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldadex.yake.R;
import com.daldadex.yake.ShopTest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class CartTest extends ShopTest {

	/**
	 * getChildAt only covers rows laid out as child views and returns null past them, so the wait
	 * comes first.
	 */
	private static View row(ListView list, int position) throws Exception {
		waitFor(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	private static String rowText(ListView list, int position, int id) throws Exception {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static void confirmDelete() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
	}

	private static CartActivity cartScreen() throws Exception {
		// The store count is read before the screen opens, so the list is matched against the cart
		// as it was then.
		int stores = cart().length();
		CartActivity cart = next(tab(R.id.tab_cart), CartActivity.class);
		ListView list = (ListView) cart.findViewById(R.id.car_list);
		waitFor(() -> list.getCount() == stores);
		return cart;
	}

	private static HomeActivity tab(int id) {
		HomeActivity home = start(HomeActivity.class);
		// The activity HomeActivity starts on its own is taken off the queue, so it is not
		// mistaken for what the tab click opens.
		shadowOf(home).getNextStartedActivity();
		click(home, id);
		return home;
	}

	@Test
	public void cartListsStoresChangesAndDeletes() throws Exception {
		// A controller is used so the same instance can be stopped, logged in behind and resumed,
		// and the list must then appear without recreating the activity.
		ActivityController<CartActivity> screen = Robolectric.buildActivity(CartActivity.class).setup();
		CartActivity empty = screen.get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.car_list).getVisibility());

		screen.pause().stop();
		login("xiaohong", "123456");
		screen.restart().resume();
		waitFor(() -> empty.findViewById(R.id.car_list).getVisibility() == View.VISIBLE);
		CartActivity cart = cartScreen();
		ListView list = (ListView) cart.findViewById(R.id.car_list);
		// Store row 0 holds two goods lines totalling 337.8.
		assertEquals(2, ((LinearLayout) row(list, 0).findViewById(R.id.more_goods_ll)).getChildCount());
		assertEquals("337.8", rowText(list, 0, R.id.all_price));
		assertEquals("云南普洱茶 357g", rowText(list, 1, R.id.tv_cart_name));
		// 128.00 a unit with a total of 256.0 means a quantity of 2. Adding one gives 3 and 384.0,
		// and removing one returns to 2, which the server cart also shows.
		assertEquals("￥128.00", rowText(list, 1, R.id.fprice));
		assertEquals("256.0", rowText(list, 1, R.id.all_price));
		row(list, 1).findViewById(R.id.iv_product_num_add).performClick();
		waitFor(() -> rowText(list, 1, R.id.et_product_num).equals("3"));
		assertEquals("384.0", rowText(list, 1, R.id.all_price));
		row(list, 1).findViewById(R.id.iv_product_num_des).performClick();
		waitFor(() -> rowText(list, 1, R.id.et_product_num).equals("2"));
		assertTrue(cart().toString().contains("\"cart_id\":\"3\",\"member_id\":\"3\",\"store_id\":\"2\""));
		assertTrue(cart().getJSONObject(1).getJSONArray("goods_list").getJSONObject(0).getString("goods_num")
				.equals("2"));
		// Delete opens a dialog, and confirmDelete presses its positive button, after which one
		// store is left on screen and on the server.
		row(list, 1).findViewById(R.id.delete).performClick();
		confirmDelete();
		waitFor(() -> list.getCount() == 1);
		assertEquals(1, cart().length());

		row(list, 0).findViewById(R.id.more_goods_ll).performClick();
		next(cart, CarDetail.class);
	}

	/** The bottom bar's view: the rows hold views of the same ids. */
	private static TextView bar(CarDetail detail, int id) {
		// findViewById searches only the parent's own subtree, so the bar's copy is found, not a
		// row's.
		return (TextView) ((View) detail.findViewById(R.id.all_check).getParent()).findViewById(id);
	}

	@Test
	public void cartDetailTotalsCheckedLinesAndSettles() throws Exception {
		login("xiaogang", "123456");
		CartActivity cart = cartScreen();
		row((ListView) cart.findViewById(R.id.car_list), 0).findViewById(R.id.more_goods_ll).performClick();
		CarDetail detail = next(cart, CarDetail.class);
		ListView list = (ListView) detail.findViewById(R.id.cardetalilist);
		// All lines start checked at 337.8. Unchecking row 0 leaves 79.8, so row 0 alone is 258.0,
		// and all-check restores 337.8.
		assertEquals("337.8", bar(detail, R.id.all_price).getText().toString());
		row(list, 0).findViewById(R.id.cb_cart_item_check).performClick();
		assertEquals("79.8", bar(detail, R.id.all_price).getText().toString());
		click(detail, R.id.all_check);
		assertEquals("337.8", bar(detail, R.id.all_price).getText().toString());
		row(list, 1).findViewById(R.id.iv_product_num_add).performClick();
		// One more unit of row 1 adds 39.9, giving 377.7. Row 1 is then 3 × 39.9 = 119.7, which is
		// all that is left once row 0 is deleted.
		waitFor(() -> bar(detail, R.id.all_price).getText().toString().equals("377.7"));
		waitFor(() -> rowText(list, 1, R.id.et_product_num).equals("3"));
		row(list, 0).findViewById(R.id.delete).performClick();
		confirmDelete();
		waitFor(() -> bar(detail, R.id.all_price).getText().toString().equals("119.7"));
		assertEquals("3", cart().getJSONObject(0).getJSONArray("goods_list").getJSONObject(0).getString("goods_num"));
		bar(detail, R.id.settle).performClick();
		assertEquals("1", next(detail, ConfirmOrder.class).getIntent().getStringExtra("store_id"));
	}

	@Test
	public void confirmOrderMakesOneOrderOfTheStore() throws Exception {
		login("xiaoli", "123456");
		CartActivity cart = cartScreen();
		// Settle on the store row opens ConfirmOrder directly, skipping the detail screen.
		row((ListView) cart.findViewById(R.id.car_list), 0).findViewById(R.id.settle).performClick();
		ConfirmOrder order = next(cart, ConfirmOrder.class);
		waitForText(order, R.id.allprice, "128.00");
		assertEquals(1, ((ListView) order.findViewById(R.id.goods_list)).getCount());
		// Delivery row 1 adds 15.00 to 128.00, and choosing it again leaves 143.00. One increase
		// of the voucher then takes off 5.00, giving 138.00.
		pickDelivery(order, 1);
		assertEquals("143.00", text(order, R.id.allprice));
		pickDelivery(order, 1);
		assertEquals("143.00", text(order, R.id.allprice));
		waitFor(() -> order.findViewById(R.id.cart_voucher).getVisibility() == View.VISIBLE);
		click(order, R.id.increase_button);
		assertEquals("138.00", text(order, R.id.allprice));
		click(order, R.id.use_introduce);
		next(order, CouponIntroActivity.class);
		click(order, R.id.order);
		// Ordering without an address is refused. Once an address is picked, payment opens with
		// 138.00, the server cart is empty, and the first unpaid order carries the same number and
		// amount.
		assertEquals("请选择收货地址", toast());
		pickAddress(order);
		click(order, R.id.order);
		waitFor(order::isFinishing);
		zhifu pay = next(order, zhifu.class);
		assertEquals("138.00", pay.getIntent().getStringExtra("price"));
		assertEquals(0, cart().length());
		JSONArray orders = api(member().with("commend", "order_list").with("state", "order_pay")
				.with("page_num", "1").with("page_size", "10")).getJSONArray("data");
		assertEquals(pay.getIntent().getStringExtra("number"), orders.getJSONObject(0).getString("order_sn"));
		assertEquals("138.00", orders.getJSONObject(0).getString("order_amount"));
	}

	@Test
	public void addressesAreAddedChangedAndDeleted() throws Exception {
		login("xiaozhao", "123456");
		Receivinginfo addresses = start(Receivinginfo.class);
		ListView list = (ListView) addresses.findViewById(R.id.list);
		waitFor(() -> list.getCount() == 1);
		click(addresses, R.id.newadress);
		AddAddressActivity add = next(addresses, AddAddressActivity.class);
		click(add, R.id.address);
		ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		// This first instance gets row 0 tapped twice and must stay open. A second instance,
		// started with the same request intent, is walked through province, city and district by
		// name.
		ChoiceActivity tapped = start(ChoiceActivity.class, request.intent);
		ListView provinces = (ListView) tapped.findViewById(R.id.choice);
		waitFor(() -> provinces.getAdapter() != null);
		provinces.performItemClick(null, 0, 0);
		provinces.performItemClick(null, 0, 0);
		assertFalse(tapped.isFinishing());
		ChoiceActivity choice = start(ChoiceActivity.class, request.intent);
		ListView areas = (ListView) choice.findViewById(R.id.choice);
		for (String name : new String[] { "云南省", "昆明市", "盘龙区" }) {
			// found is a one-element array so the lambda can write to it. The loop keeps the last
			// row containing the name and stays -1 until the adapter exists and holds a match.
			int[] found = { -1 };
			waitFor(() -> {
				for (int i = 0; areas.getAdapter() != null && i < areas.getCount(); i++) {
					found[0] = areas.getAdapter().getItem(i).toString().contains(name) ? i : found[0];
				}
				return found[0] >= 0;
			});
			areas.performItemClick(null, found[0], found[0]);
		}
		// Picking the district finishes the chooser, and its result is handed back by hand, so the
		// add screen shows the three names joined by spaces.
		assertTrue(choice.isFinishing());
		shadowOf(add).receiveResult(request.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		assertEquals("云南省 昆明市 盘龙区", text(add, R.id.address));
		type(add, R.id.Receiver, "小赵");
		type(add, R.id.number, "13900000007");
		type(add, R.id.xiangxidizhi, "北京路1号");
		type(add, R.id.youbian, "650000");
		click(add, R.id.save);
		waitFor(add::isFinishing);
		assertTrue(api(member().with("commend", "address_list")).toString().contains("盘龙区\",\"address\":\"北京路1号"));

		Receivinginfo again = start(Receivinginfo.class);
		ListView rows = (ListView) again.findViewById(R.id.list);
		waitFor(() -> rows.getCount() == 2);
		// Row 1 is the address just added, after the one that existed before.
		row(rows, 1).findViewById(R.id.address_edit).performClick();
		ModifyAddress modify = next(again, ModifyAddress.class);
		assertEquals("修改地址", text(modify, R.id.name));
		type(modify, R.id.xiangxidizhi, "北京路2号");
		click(modify, R.id.save);
		waitFor(modify::isFinishing);
		assertTrue(api(member().with("commend", "address_list")).toString().contains("北京路2号"));
		// A second ModifyAddress started with the same intent deletes it, leaving one address on
		// the server.
		ModifyAddress delete = start(ModifyAddress.class, modify.getIntent());
		click(delete, R.id.delete);
		waitFor(delete::isFinishing);
		assertEquals(1, api(member().with("commend", "address_list")).getJSONArray("data").length());

		// Started with no extras, ModifyAddress titles itself as a new address and hides delete.
		ModifyAddress fresh = start(ModifyAddress.class);
		assertEquals("新建地址", text(fresh, R.id.name));
		assertEquals(View.GONE, fresh.findViewById(R.id.delete).getVisibility());
	}
}
