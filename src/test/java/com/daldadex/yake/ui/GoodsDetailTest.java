/*
 * Covers the goods detail screen and supplies helpers to the other tests. member() builds API
 * parameters from the stored member_id and sign, and cart() fetches that member's server cart with
 * them. chooseSpec, pickAddress and pickDelivery replay a result-returning picker: they start it
 * with the caller's request intent, drive it, and feed its result code and intent back to the
 * caller. The tests check detail contents, favourites, login gating, spec choice, buy-now and quiz
 * orders, and sharing through the server log.
 */
package com.daldadex.yake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daldadex.yake.R;
import com.daldadex.yake.ShopTest;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.PreferencesUtils;
import com.daldadex.yake.widgets.jazzviewpager.JazzyViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GoodsDetailTest extends ShopTest {

	static GoodsDetailActivity detail(String goodsId) throws Exception {
		GoodsDetailActivity detail = start(GoodsDetailActivity.class, new Intent().putExtra("goods_id", goodsId));
		// A non-empty goods name is taken as the sign the detail has loaded.
		waitFor(() -> text(detail, R.id.goods_name).length() > 0);
		return detail;
	}

	/** Picks one value of each spec group (by index) and the quantity, and hands the result back. */
	static void chooseSpec(GoodsDetailActivity detail, int button, int quantity, int... values) throws Exception {
		click(detail, R.id.goods_choice);
		ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
		GoodsDetailPropertyChoice picker = start(GoodsDetailPropertyChoice.class, request.intent);
		LinearLayout groups = (LinearLayout) picker.findViewById(R.id.container);
		for (int i = 0; i < values.length; i++) {
			// The container alternates a label and a grid per spec group, so group i's grid is
			// child 2i+1. Values 0, 1 tap item 0 of child 1 and item 1 of child 3, using views
			// built through the adapter.
			GridView grid = (GridView) groups.getChildAt(2 * i + 1);
			grid.getAdapter().getView(values[i], null, grid).performClick();
		}
		// Starting from 1, quantity minus one taps of add reach the target, and 0 or 1 taps
		// nothing.
		for (int i = 1; i < quantity; i++) {
			click(picker, R.id.iv_product_num_add);
		}
		click(picker, button);
		assertTrue(picker.isFinishing());
		shadowOf(detail).receiveResult(request.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	static JSONArray cart() throws Exception {
		// A reply without a data array makes getJSONArray throw JSONException.
		JSONObject reply = api(member().with("commend", "cart_list"));
		return reply.getJSONArray("data");
	}

	static ApiParams member() {
		// Both values come from the application's preferences, so the parameters follow whichever
		// member last logged in.
		Context app = RuntimeEnvironment.getApplication();
		return new ApiParams().with("member_id", PreferencesUtils.getString(app, "member_id"))
				.with("sign", PreferencesUtils.getString(app, "sign"));
	}

	@Test
	public void detailShowsGoodsAndQuiz() throws Exception {
		IndexActivity index = next(start(HomeActivity.class), IndexActivity.class);
		JazzyViewPager slides = (JazzyViewPager) index.findViewById(R.id.index_product_images_container);
		waitFor(() -> slides.getAdapter() != null);
		// The third slide opens goods 3, whose detail shows the quiz block, an old price, and
		// three images with three indicator dots.
		slides.setCurrentItem(2);
		waitFor(() -> slides.findViewFromObject(2) != null);
		slides.findViewFromObject(2).performClick();
		GoodsDetailActivity detail = next(index, GoodsDetailActivity.class);
		waitForText(detail, R.id.goods_name, "宣威火腿 1kg");
		assertEquals("258.00", text(detail, R.id.goods_price));
		assertEquals("12", text(detail, R.id.goods_salenum));
		assertEquals("收藏", text(detail, R.id.attention));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.jingcai).getVisibility());
		assertEquals("298.00", text(detail, R.id.old_quiz_price));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.oldprice_layout).getVisibility());
		assertEquals("2027-01-31 20:00", text(detail, R.id.endtime));
		assertEquals(3, ((JazzyViewPager) detail.findViewById(R.id.goods_pager)).getAdapter().getCount());
		assertEquals(3, ((LinearLayout) detail.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals("http://www.mall.example/index.php?act=goods&m=1&goods_id=3",
				shadowOf((WebView) detail.findViewById(R.id.tv_product_details)).getLastLoadedUrl());
		assertEquals(View.GONE, detail.findViewById(R.id.choice_ll).getVisibility());
	}

	@Test
	public void favouriteNeedsLoginThenAddsAndRemoves() throws Exception {
		// A logged-out tap is made first, then the member logs in and the detail is opened afresh.
		click(detail("2"), R.id.attention);
		login("xiaozhang", "123456");
		GoodsDetailActivity detail = detail("2");
		click(detail, R.id.attention);
		waitForText(detail, R.id.attention, "已收藏");
		MyCollectionActivity collection = start(MyCollectionActivity.class);
		ListView list = (ListView) collection.findViewById(R.id.list);
		// After the add, the list holds two favourites and the second opens goods 2. Removing it
		// leaves one.
		waitFor(() -> list.getCount() == 2);
		list.performItemClick(null, 1, 1);
		assertEquals("2", shadowOf(collection).getNextStartedActivity().getStringExtra("goods_id"));
		click(detail, R.id.attention);
		waitForText(detail, R.id.attention, "收藏");
		ListView after = (ListView) start(MyCollectionActivity.class).findViewById(R.id.list);
		waitFor(() -> after.getCount() == 1);
	}

	@Test
	public void loginFromTheDetailCountsWhenItComesBack() throws Exception {
		// A controller is used so the same instance can be stopped, logged in behind and resumed.
		// The second buy tap must then reach ImmediatelyBuyOrder instead of the login screen.
		ActivityController<GoodsDetailActivity> screen = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("goods_id", "2")).setup();
		GoodsDetailActivity detail = screen.get();
		waitFor(() -> text(detail, R.id.goods_name).length() > 0);
		click(detail, R.id.goumai);
		next(detail, Loginactivity.class);
		screen.pause().stop();
		login("xiaozhang", "123456");
		screen.restart().resume();
		click(detail, R.id.goumai);
		assertEquals(ImmediatelyBuyOrder.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void specChoicePicksTheMatchingSpec() throws Exception {
		login("xiaozhang", "123456");
		GoodsDetailActivity detail = detail("1");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.choice_ll).getVisibility());
		click(detail, R.id.goods_choice);
		GoodsDetailPropertyChoice picker = next(detail, GoodsDetailPropertyChoice.class);
		assertEquals(4, ((LinearLayout) picker.findViewById(R.id.container)).getChildCount());
		click(picker, R.id.iv_product_num_des);
		assertEquals("1", text(picker, R.id.et_product_num));
		click(picker, R.id.add_cart);
		assertEquals("请选择产品规格", toast());

		// The first value of group one, the second of group two and quantity 3 give a server cart
		// line with spec 102 and quantity 3.
		chooseSpec(detail, R.id.add_cart, 3, 0, 1);
		assertEquals("规格:357g饼 包装:礼盒 ; 数量：3", text(detail, R.id.goods_choice));
		click(detail, R.id.add_cart);
		waitForToast("已加入购物车");
		JSONObject line = cart().getJSONObject(0).getJSONArray("goods_list").getJSONObject(0);
		assertEquals("102", line.getString("spec_id"));
		assertEquals("3", line.getString("goods_num"));
	}

	@Test
	public void addToCartNeedsLoginAndRefusesOwnGoods() throws Exception {
		GoodsDetailActivity loggedOut = detail("2");
		click(loggedOut, R.id.add_cart);
		next(loggedOut, Loginactivity.class);

		login("yake", "123456");
		GoodsDetailActivity own = detail("5");
		// The tap is repeated on each poll until the own-goods refusal is the latest toast.
		waitFor(() -> {
			click(own, R.id.add_cart);
			return "你不能购买自己的商品".equals(toast());
		});

		login("xiaogang", "123456");
		GoodsDetailActivity detail = detail("2");
		click(detail, R.id.add_cart);
		waitForToast("已加入购物车");
		assertTrue(cart().toString().contains("\"goods_id\":\"2\""));
	}

	@Test
	public void buyNowOrdersTheChosenQuantity() throws Exception {
		login("xiaozhang", "123456");
		GoodsDetailActivity detail = detail("1");
		// Spec values 1, 0 and quantity 2 give spec 103. Three voucher increases show 10.00, then
		// one decrease, and payment and server both report 266.00.
		chooseSpec(detail, R.id.buy_now, 2, 1, 0);
		click(detail, R.id.goumai);
		ImmediatelyBuyOrder order = next(detail, ImmediatelyBuyOrder.class);
		waitForText(order, R.id.goods_name, "云南普洱茶 357g");
		waitFor(() -> order.findViewById(R.id.voucher).getVisibility() == View.VISIBLE);
		click(order, R.id.order);
		assertEquals("请选择收货地址", toast());
		pickAddress(order);
		pickDelivery(order, 1);
		pickDelivery(order, 1);
		click(order, R.id.increase_button);
		click(order, R.id.increase_button);
		click(order, R.id.increase_button);
		assertEquals("10.00", text(order, R.id.costvoucher_textview));
		click(order, R.id.reduce_button);
		click(order, R.id.order);
		waitFor(() -> order.isFinishing());
		zhifu pay = next(order, zhifu.class);
		String number = pay.getIntent().getStringExtra("number");
		assertEquals("266.00", pay.getIntent().getStringExtra("price"));
		JSONArray orders = api(member().with("commend", "order_list").with("state", "order_pay")
				.with("page_num", "1").with("page_size", "10")).getJSONArray("data");
		JSONObject made = orders.getJSONObject(0);
		assertEquals(number, made.getString("order_sn"));
		assertEquals("266.00", made.getString("order_amount"));
		assertEquals("2", made.getJSONArray("goods").getJSONObject(0).getString("goods_num"));
		assertEquals("103", made.getJSONArray("goods").getJSONObject(0).getString("spec_id"));

		// With the stored sign replaced, a freshly started buy screen fails to load the goods and
		// says so in a toast.
		PreferencesUtils.putString(order, "sign", "expired");
		start(ImmediatelyBuyOrder.class, order.getIntent());
		waitFor(() -> ShadowToast.showedToast("获取商品信息失败"));
	}

	@Test
	public void quizRefusesAPriceBelowTheGoodsPrice() throws Exception {
		login("xiaozhao", "123456");
		GoodsDetailActivity freeGoods = detail("2");
		click(freeGoods, R.id.goumai);
		ImmediatelyBuyOrder free = next(freeGoods, ImmediatelyBuyOrder.class);
		// Goods 2 shows free shipping as its delivery way.
		waitForText(free, R.id.delivery_way, "包邮");

		GoodsDetailActivity detail = detail("3");
		click(detail, R.id.jingcai);
		ImmediatelyBuyOrder order = next(detail, ImmediatelyBuyOrder.class);
		// Delivery rows 0 then 2 raise the unsupported toast. A guess of 200 below the 258.00
		// floor is refused, while 300 is accepted and payment receives 325.0.
		waitForText(order, R.id.quiz_range, "258.00-400.00");
		pickAddress(order);
		pickDelivery(order, 0, 2);
		assertEquals("暂不支持", toast());
		type(order, R.id.my_quiz_price, "200");
		click(order, R.id.order);
		assertEquals("竞猜价格不能小于原价", toast());
		type(order, R.id.my_quiz_price, "300");
		click(order, R.id.order);
		waitFor(() -> order.isFinishing());
		assertEquals("325.0", next(order, zhifu.class).getIntent().getStringExtra("price"));
	}

	@Test
	public void shareRecordsThePlatform() throws Exception {
		login("xiaozhang", "123456");
		click(detail("1"), R.id.share);
		// Item 1 of the share dialog is checked through the server log line naming the platform.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> serverLog().contains("[分享] 会员 6 分享到 QQ"));
	}

	/** Picks the member's first address in Receivinginfo and hands it back to the order screen. */
	static void pickAddress(Activity order) throws Exception {
		click(order, R.id.adress_layout);
		ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
		Receivinginfo addresses = start(Receivinginfo.class, request.intent);
		ListView list = (ListView) addresses.findViewById(R.id.list);
		waitFor(() -> list.getCount() > 0);
		// The first address row is used, and the order's address text must then start with that
		// address.
		list.performItemClick(null, 0, 0);
		shadowOf(order).receiveResult(request.intent, shadowOf(addresses).getResultCode(),
				shadowOf(addresses).getResultIntent());
		assertTrue(text(order, R.id.adress).startsWith("地址：云南省 昆明市 五华区"));
	}

	/** Taps the given rows of TransportActivity in turn and hands the pick back. */
	static void pickDelivery(Activity order, int... rows) throws Exception {
		// The tap is repeated until it starts an activity for result. peek leaves the request
		// queued for the get that follows.
		waitFor(() -> {
			click(order, R.id.delivery_way);
			return shadowOf(order).peekNextStartedActivityForResult() != null;
		});
		ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
		TransportActivity transport = start(TransportActivity.class, request.intent);
		ListView list = (ListView) transport.findViewById(R.id.list);
		// The rows are tapped in order on one TransportActivity, and only its final result goes
		// back to the order.
		for (int row : rows) {
			list.performItemClick(null, row, row);
		}
		shadowOf(order).receiveResult(request.intent, shadowOf(transport).getResultCode(),
				shadowOf(transport).getResultIntent());
	}
}
