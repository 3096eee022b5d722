/*
 * Drives the order screens reached from the personal page as the member yake and checks them
 * against the server. The orders helper logs in, opens one list, checks its title and waits for
 * laid-out rows. The row, rowText and order helpers then read a position's view or its bound Order
 * item. The state helper reads order_state back through the API after a button changes it. Several
 * tests change server data by cancelling, confirming or evaluating, so each one picks its order by
 * list or by id.
 */
package com.daldadex.yake.ui;

import static com.daldadex.yake.ui.GoodsDetailTest.member;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldadex.yake.R;
import com.daldadex.yake.ShopTest;
import com.daldadex.yake.entity.Order;

import org.json.JSONObject;
import org.junit.Test;

public class OrdersTest extends ShopTest {

	/** Opens an order list from 我的 as the member yake. */
	private static OrderActivity orders(int entry, String title) throws Exception {
		login("yake", "123456");
		PersonalActivity personal = next(start(HomeActivity.class, new Intent().putExtra("type", "PersonalActivity")),
				PersonalActivity.class);
		click(personal, entry);
		OrderActivity orders = next(personal, OrderActivity.class);
		assertEquals(title, text(orders, R.id.name));
		ListView list = (ListView) orders.findViewById(R.id.car_list);
		// Both counts are needed: getCount reflects the adapter's data, but getChildCount stays 0
		// until the list lays out rows, and row() reads child views.
		waitFor(() -> list.getCount() > 0 && list.getChildCount() > 0);
		return orders;
	}

	/**
	 * ListView keeps views only for visible rows, so this scrolls to the position and waits until
	 * it lies in the visible range. It then maps the position to a child index by subtracting the
	 * first visible position: with rows 5 to 9 visible, position 9 is child 4.
	 */
	private static View row(OrderActivity orders, int position) throws Exception {
		ListView list = (ListView) orders.findViewById(R.id.car_list);
		list.setSelection(position);
		waitFor(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() <= position
				&& position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String rowText(OrderActivity orders, int position, int id) throws Exception {
		return ((TextView) row(orders, position).findViewById(id)).getText().toString();
	}

	/**
	 * Reads the item from the adapter rather than from a view, so it also works for rows that are
	 * off screen.
	 */
	private static Order order(OrderActivity orders, int position) {
		return (Order) ((ListView) orders.findViewById(R.id.car_list)).getItemAtPosition(position);
	}

	/**
	 * Asks the server for the order_detail of orderId, so assertions check the stored state rather
	 * than only what the screen shows.
	 */
	private static String state(String orderId) throws Exception {
		return api(member().with("commend", "order_detail").with("order_id", orderId)).getJSONObject("data")
				.getString("order_state");
	}

	@Test
	public void eachListShowsItsOrdersAndButtons() throws Exception {
		// entries and expected are parallel. Row i holds the list title, the first order's state
		// label and its first button's text, where an empty string means that button is hidden.
		int[] entries = { R.id.waitmoneyorder, R.id.waitgoodsorder, R.id.waitreceivingorder, R.id.waitcontentorder };
		String[][] expected = { { "待付款", "未付款", "取消订单" }, { "待发货", "已付款", "" }, { "待收货", "已发货", "确认收货" },
				{ "待评价", "已收货", "去评价" } };
		for (int i = 0; i < entries.length; i++) {
			OrderActivity orders = orders(entries[i], expected[i][0]);
			assertEquals(expected[i][1], rowText(orders, 0, R.id.order_state));
			View one = row(orders, 0).findViewById(R.id.order_operate_one);
			assertEquals(expected[i][2], one.getVisibility() == View.VISIBLE ? rowText(orders, 0, R.id.order_operate_one) : "");
		}
		OrderActivity all = orders(R.id.allorder, "全部");
		// The all list first holds 10 orders, the page_size of the first request.
		assertEquals(10, ((ListView) all.findViewById(R.id.car_list)).getCount());
		Order order = order(all, 0);
		assertEquals("实付款：" + order.getOrder_amount(), rowText(all, 0, R.id.fukuan));
		assertEquals("共" + order.getGoods().size() + "件商品", rowText(all, 0, R.id.goods_num));
		assertEquals(order.getStore_name(), rowText(all, 0, R.id.store_name));
		// Fetches page 2 directly to learn how many more orders exist; scrolling to row 9, the
		// last loaded one, is then expected to grow the list by exactly that many.
		int more = api(member().with("commend", "order_list").with("state", "all").with("page_num", "2")
				.with("page_size", "10")).getJSONArray("data").length();
		assertTrue(more > 0);
		row(all, 9);
		waitFor(() -> ((ListView) all.findViewById(R.id.car_list)).getCount() == 10 + more);
	}

	@Test
	public void cancelMovesAnUnpaidOrderToCancelled() throws Exception {
		OrderActivity orders = orders(R.id.waitmoneyorder, "待付款");
		// The id is captured before the click, because the screen finishes after cancelling and
		// the state is then read from the server.
		String id = order(orders, 0).getOrder_id();
		row(orders, 0).findViewById(R.id.order_operate_one).performClick();
		waitFor(orders::isFinishing);
		assertEquals("取消订单成功", toast());
		assertEquals("0", state(id));
	}

	@Test
	public void payOpensZhifuWhichAnswersUnpaid() throws Exception {
		OrderActivity orders = orders(R.id.waitmoneyorder, "待付款");
		Order order = order(orders, 0);
		// The second button opens zhifu, which shows the store name, order_sn and amount from the
		// same Order item.
		row(orders, 0).findViewById(R.id.order_operate_two).performClick();
		zhifu pay = next(orders, zhifu.class);
		assertEquals("商品：" + order.getStore_name(), text(pay, R.id.zhifu_name));
		assertEquals("订单号：" + order.getOrder_sn(), text(pay, R.id.zhifu_number));
		assertEquals("金额：￥" + order.getOrder_amount(), text(pay, R.id.zhifu_price));
		click(pay, R.id.zhifu_pay);
		assertEquals("支付未完成，订单仍为待付款", text(pay, R.id.zhifu_state));
		// After the pay attempt the server still reports order_state 10 for the order.
		assertEquals("10", state(order.getOrder_id()));
	}

	@Test
	public void confirmReceiptMovesAShippedOrderToReceived() throws Exception {
		OrderActivity orders = orders(R.id.waitreceivingorder, "待收货");
		ListView list = (ListView) orders.findViewById(R.id.car_list);
		// count is taken before confirming; the confirmed order is expected to leave this list, so
		// the open adapter shrinks by one.
		int count = list.getCount();
		String id = order(orders, 0).getOrder_id();
		row(orders, 0).findViewById(R.id.order_operate_one).performClick();
		waitForToast("确认收货成功");
		assertEquals(count - 1, list.getCount());
		assertEquals("40", state(id));
	}

	@Test
	public void orderDetailShowsTheOrderAndItsGoods() throws Exception {
		OrderActivity orders = orders(R.id.allorder, "全部");
		ListView list = (ListView) orders.findViewById(R.id.car_list);
		// quiz is found by scanning the adapter for order id 9, so the test relies on that order
		// being among the loaded items.
		int quiz = 0;
		while (!"9".equals(order(orders, quiz).getOrder_id())) {
			quiz++;
		}
		// performItemClick with a null view fires the list's item-click listener directly.
		list.performItemClick(null, quiz, quiz);
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		waitForText(detail, R.id.order_number, "订单号：20261200009");
		assertEquals("雅客特产旗舰店", text(detail, R.id.store_name));
		assertEquals("已收货", text(detail, R.id.order_state));
		assertEquals("付款单号 ：P20261200009", text(detail, R.id.money_number));
		// The closing time is matched as a pattern, since only the day and clock digits are left
		// free.
		assertTrue(text(detail, R.id.closing_time).matches("成交时间 ：2025-12-0\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("运费：12.00", text(detail, R.id.yunfei));
		assertEquals("总计：270.00", text(detail, R.id.zongjia));
		assertEquals("竞猜结果：猜中", text(detail, R.id.jieguo));
		ListView goods = (ListView) detail.findViewById(R.id.gridview);
		assertEquals(1, goods.getCount());
		// The order's single goods row is expected to open GoodsDetailActivity with goods_id 3.
		goods.performItemClick(null, 0, 0);
		assertEquals("3", next(detail, GoodsDetailActivity.class).getIntent().getStringExtra("goods_id"));
		// Back on the list, row 0's detail button is a second path that passes that row's order_id
		// to OrderDetailActivity.
		row(orders, 0).findViewById(R.id.xiangqing).performClick();
		assertEquals(order(orders, 0).getOrder_id(),
				next(orders, OrderDetailActivity.class).getIntent().getStringExtra("order_id"));
	}

	@Test
	public void evaluateSendsEachGoodsPointsAndComment() throws Exception {
		OrderActivity orders = orders(R.id.waitcontentorder, "待评价");
		int position = 0;
		while (!"7".equals(order(orders, position).getOrder_id())) {
			position++;
		}
		row(orders, position).findViewById(R.id.order_operate_one).performClick();
		EvaluationListActivity evaluation = next(orders, EvaluationListActivity.class);
		ListView list = (ListView) evaluation.findViewById(R.id.list);
		// Waits for the order's single goods row to be laid out before reading it.
		waitFor(() -> list.getChildCount() == 1);
		View goods = list.getChildAt(0);
		assertEquals("玫瑰花酱", ((TextView) goods.findViewById(R.id.name)).getText().toString());
		ImageView image = (ImageView) goods.findViewById(R.id.image);
		// Waits until the image no longer comes from the placeholder resource, that is, until the
		// goods image has loaded over it.
		waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.goods_image_placeholder);
		goods.findViewById(R.id.goods_middle).performClick();
		((EditText) goods.findViewById(R.id.goods_comment)).setText("很好吃");
		click(evaluation, R.id.named);
		click(evaluation, R.id.commit);
		waitFor(evaluation::isFinishing);
		assertEquals("评价成功", toast());
		// The log line records each goods' rec_id, points, comment and anony as strings. The
		// follow-up query checks that order 7 has left the order_no_evaluation list.
		assertTrue(serverLog().contains("[评价] 订单 20261200007：[{\"rec_id\": \"70\", \"points\": \"0\", \"comment\": \"很好吃\", \"anony\": \"0\"}]"));
		assertFalse(api(member().with("commend", "order_list").with("state", "order_no_evaluation").with("page_num", "1")
				.with("page_size", "10")).toString().contains("\"order_id\":\"7\""));
	}

	@Test
	public void evaluationActivityRecordsOneGoods() throws Exception {
		login("yake", "123456");
		EvaluationActivity evaluation = start(EvaluationActivity.class,
				new Intent().putExtra("order_id", "11").putExtra("rec_id", "110"));
		type(evaluation, R.id.goods_comment, "围巾很漂亮");
		click(evaluation, R.id.commit);
		waitFor(() -> serverLog().contains("[评价] 订单 20261200011：[{\"rec_id\": 110, \"points\": 1, \"comment\": \"围巾很漂亮\", \"anony\": 1}]"));
		JSONObject left = api(member().with("commend", "order_list").with("state", "order_no_evaluation")
				.with("page_num", "1").with("page_size", "10"));
		assertFalse(left.toString().contains("\"order_id\":\"11\""));
	}
}
