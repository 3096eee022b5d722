/*
 * Lists the signed-in member's orders for one state filter passed in by the caller, page by page,
 * and lets the user act on each order. onCreate reads the filter and credentials, binds an
 * OrderAdapter to the shared list, calls allorder for page 1 and wires the adapter's two buttons
 * through operateOrder. allorder posts an order_list request, and analyticalJson turns its JSON
 * into Order objects that are appended to the list. Scrolling to the end of a full page raises
 * page_num and repeats the request, while button actions post change_state requests or open the
 * detail, evaluation or payment screens.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.adapter.OrderAdapter;
import com.daldadex.yake.entity.Order;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity {
	//属性声明
	List<Order> list = new ArrayList<Order>();
	ListView listView;
	TextView titleTextView;
	ImageView backImageView;
	OrderAdapter adapter;
	/**
	 * member_id and sign come from preferences and are sent with every request; titlename only
	 * fills the header.
	 */
	String titlename,member_id,sign;
	/**
	 * Filter from the launching intent; it is sent as the server's state parameter and also
	 * decides what each adapter button does in operateOrder.
	 */
	private String state;
	/**
	 * page_num is 1-based and grows by one per extra page; page_size is both the request size and
	 * the count used to judge whether the last page came back full.
	 */
	private int page_num=1,page_size=10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		//属性的获取和初始化
		titlename = getIntent().getStringExtra("content");
		member_id = PreferencesUtils.getString(this, "member_id");
		sign = PreferencesUtils.getString(this, "sign");
		state = getIntent().getStringExtra("state");
		listView = (ListView) findViewById(R.id.car_list);
		titleTextView = (TextView) findViewById(R.id.name);
		backImageView = (ImageView) findViewById(R.id.back);

		adapter = new OrderAdapter(this,list);
		// The adapter gets the same filter so its rows can match the button actions chosen in
		// operateOrder.
		adapter.setState(state);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		//给页面上的一些控件赋值
		titleTextView.setText(""+titlename);
		backImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				OrderActivity.this.finish();

			}
			
		});
		// The first request runs with page_num 1, so its callback clears the list before adding.
		allorder();
		operateOrder();

		//  打开详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Orders with an empty order_id cannot be looked up by the detail screen, so a
				// toast is shown instead.
				if(!TextUtils.isEmpty(list.get(position).getOrder_id())){
					Intent intent = new Intent();
					intent.setClass(OrderActivity.this, OrderDetailActivity.class);
					intent.putExtra("order_id", list.get(position).getOrder_id());
					startActivity(intent);
				}else{
					Toast.makeText(OrderActivity.this, "信息不完整暂不能查看", Toast.LENGTH_LONG).show();
				}
			}
			
		});
		// 滑到底部且上一页已满时加载下一页
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// With page_size 10, after page 1 arrives totalItemCount is 10 == 1*10; once the
				// last row is visible page_num becomes 2 and page 2 is requested. Because page_num
				// is raised before the reply, further scroll events compare 10 with 20 and do not
				// request again; a short page (say 7 rows, total 17) never matches 20, so loading
				// stops.
				if(totalItemCount == page_num*page_size && firstVisibleItem+visibleItemCount == totalItemCount){
					page_num++;
					allorder();
				}
			}
		});
	}

	//订单操作的点击事件
	private void operateOrder() {
		// First button: cancels an unpaid order (the order_pay filter, or order_state 10 under the
		// all filter), opens evaluation for the order_no_evaluation filter, confirms receipt for
		// the order_shipping filter, and does nothing while awaiting shipping.
		adapter.setOnOneClickListen(new OrderAdapter.OnOneClickListen(){

			@Override
			public void onClick(int position) {
				if("order_pay".equals(state)||(("all".equals(state)&&"10".equals(list.get(position).getOrder_state())))){
					//  取消订单
					cancelorder(member_id,sign,list.get(position).getOrder_id(),"cancel_order");
				}else if("order_no_shipping".equals(state)){
					//  待发货时不做处理
				}else if("order_no_evaluation".equals(state)){
					Order order = list.get(position);
					Intent intent= new Intent(OrderActivity.this,EvaluationListActivity.class);
					// Passing the Order as an extra requires Order to be Serializable or
					// Parcelable.
					intent.putExtra("Order", order);
					startActivity(intent);				
					// The evaluation_orders post is sent after the evaluation screen is started;
					// its reply is ignored.
					pingjiaorder(member_id,sign);
				}else if("order_shipping".equals(state)){  //确认收货
					daishouhuoorder(member_id,sign,list.get(position),"confirm_order");
				}	
			}	
		});
		
		// Second button acts only on unpaid orders, using the same test as the first button's
		// cancel branch.
		adapter.setOnTwoClickListen(new OrderAdapter.OnTwoClickListen(){
			@Override
			public void onClick(int position) {
				//  启动支付程序界面
				if("order_pay".equals(state)||(("all".equals(state)&&"10".equals(list.get(position).getOrder_state())))){
					Intent intent = new Intent(OrderActivity.this, zhifu.class);
					intent.putExtra("nameString", list.get(position).getStore_name());        //名字
					intent.putExtra("miaoshu", "雅客购物");      //描述
					intent.putExtra("price", list.get(position).getOrder_amount());         //价格
					intent.putExtra("number", list.get(position).getOrder_sn());     //单号
					startActivity(intent);
					// Finishing removes this list from the back stack, so leaving the payment
					// screen does not return here.
					finish();
					}
			}
		});
	}

	//得到全部订单
	private void allorder() {
		HttpUtils_2.post("https://www.shop.example/mobile/api.php",
		new ApiParams().with("commend", "order_list").with("member_id", member_id)
			.with("sign", sign).with("page_num", ""+page_num).with("page_size", ""+page_size).with("state", state),
		new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decodes with the platform default charset.
				String string = new String(responseBody);
				if(!TextUtils.isEmpty(string)){
					ArrayList<Order> orders = analyticalJson(string);
					// analyticalJson returns null for a non-200 code or a parse error before the
					// data array is read, so both null and empty leave the list as it was.
					if(orders!=null&&orders!=null&&!orders.isEmpty()){
						// Only page 1 replaces the list; later pages append, so the list holds
						// rows from page 1 up to page_num in order.
						if(page_num==1){
							list.clear();
						}
						list.addAll(orders);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
			
		});
	}
	
	//待付款
	private void fukuanorder(String member_id,String sign){
		// Posts pending_payment_orders with the member credentials; both callbacks are empty, so
		// nothing on screen changes.
		HttpUtils_2.post("https://www.shop.example/mobile/api.php",
				new ApiParams().with("commend", "pending_payment_orders").with("member_id", member_id)
					.with("sign", sign),
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
					
				});
	}
	//待发货
	private void fahuoorder(String member_id,String sign){
		// Same request shape with the shipped_orders command; the reply is discarded.
		HttpUtils_2.post("https://www.shop.example/mobile/api.php",
				new ApiParams().with("commend", "shipped_orders").with("member_id", member_id)
					.with("sign", sign),
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
					
				});
	}
	//评价订单
	private void pingjiaorder(String member_id,String sign){
		// Same request shape with the evaluation_orders command; the reply is discarded.
		HttpUtils_2.post("https://www.shop.example/mobile/api.php",
				new ApiParams().with("commend", "evaluation_orders").with("member_id", member_id)
					.with("sign", sign),
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
					
				});
	}
	//待收货  确认收货
	private void daishouhuoorder(String member_id, String sign, final Order ReceiveRoder,final String state_type){
		// Posts change_state for the given order, where state_type names the transition;
		// operateOrder passes confirm_order.
		HttpUtils_2.post("https://www.shop.example/mobile/api.php",
				new ApiParams().with("commend", "change_state").with("member_id", member_id)
					.with("sign", sign).with("order_id", ReceiveRoder.getOrder_id()).with("state_type", state_type),
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody!=null) {
							String result=new String(responseBody);
							try {
								JSONObject jsonObject2=new JSONObject(result);
								String code=jsonObject2.getString("code");
								if ("200".equals(code)) {
									Toast.makeText(OrderActivity.this, "确认收货成功", Toast.LENGTH_SHORT).show();
									// The captured Order is the list's own element, so
									// remove(Object) drops that row; any other code leaves the
									// list as is and shows nothing.
									list.remove(ReceiveRoder);
									adapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								// Reached when the reply is not JSON or has no code field.
								Toast.makeText(OrderActivity.this, "确认收货失败", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
					
				});
	}
	// 取消订单
	private void cancelorder(String member_id,String sign, String order_id,final String state_type){
		// Same change_state request as daishouhuoorder but takes the order id directly;
		// operateOrder passes cancel_order.
		HttpUtils_2.post("https://www.shop.example/mobile/api.php",
				new ApiParams().with("commend", "change_state").with("member_id", member_id)
					.with("sign", sign).with("order_id", order_id).with("state_type", state_type),
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody!=null) {
							String result=new String(responseBody);
							try {
								JSONObject jsonObject2=new JSONObject(result);
								String code=jsonObject2.getString("code");
								if ("200".equals(code)) {
									Toast.makeText(OrderActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
									// A successful cancel closes the whole screen instead of
									// editing the list.
									finish();
								}
							} catch (Exception e) {
								Toast.makeText(OrderActivity.this, "取消订单失败", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
					
				});
	}
	//数据解析
	private ArrayList<Order> analyticalJson(String string) {
		// Stays null unless the code is 200 and the data array is read, which tells the caller
		// there is nothing to add.
		ArrayList<Order> orders=null;
		try {
			JSONObject jsonObject = new JSONObject(string);
			String code = jsonObject.getString("code");
			// Each order is copied field by field; getString throws on a missing key, which jumps
			// to the catch below.
			if ("200".equals(code)) {
				JSONArray array = jsonObject.getJSONArray("data");
				if(array!=null){
					orders=new ArrayList<Order>();
					for (int i=0;i<array.length();i++) {
						Order order =new Order();
						JSONObject json1=array.getJSONObject(i);
						order.setOrder_id(json1.getString("order_id"));
						order.setOrder_sn(json1.getString("order_sn"));
						order.setStore_id(json1.getString("store_id"));
						order.setStore_name(json1.getString("store_name"));
						order.setOrder_amount(json1.getString("order_amount"));
						order.setOrder_state(json1.getString("order_state"));
						order.setAdd_time(json1.getString("add_time"));
						order.setPayment_id(json1.getString("payment_id"));
						order.setPayment_name(json1.getString("payment_name"));
						order.setShipping_fee(json1.getString("shipping_fee"));
						// Each goods entry becomes a map keyed by the JSON field names.
						JSONArray goodarray = json1.getJSONArray("goods");
						if(goodarray!=null){
							ArrayList<HashMap<String,String>> goods = 
									new ArrayList<HashMap<String,String>>();
							for(int j=0;j<goodarray.length();j++){
								HashMap<String,String> hashMap = new HashMap<String, String>();
								JSONObject good = goodarray.getJSONObject(j);
								hashMap.put("rec_id", good.getString("rec_id"));
								hashMap.put("order_id", good.getString("order_id"));
								hashMap.put("goods_id", good.getString("goods_id"));
								hashMap.put("goods_name", good.getString("goods_name"));
								hashMap.put("spec_id", good.getString("spec_id"));
								hashMap.put("spec_info", good.getString("spec_info"));
								hashMap.put("goods_price", good.getString("goods_price"));
								hashMap.put("goods_num", good.getString("goods_num"));
								hashMap.put("goods_image", good.getString("goods_image"));
								hashMap.put("goods_returnnum", good.getString("goods_returnnum"));
								hashMap.put("stores_id", good.getString("stores_id"));
								goods.add(hashMap);
							}
							order.setGoods(goods);
						}
						// An order is added only after all its fields and goods parsed, so a
						// JSONException midway returns just the orders completed before it.
						orders.add(order);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orders;
	}
}
