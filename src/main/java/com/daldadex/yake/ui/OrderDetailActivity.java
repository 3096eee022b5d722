/*
 * Shows one order: onCreate reads the order_id extra and the stored member_id and sign, wires the
 * back button and goods clicks, then calls getdata. getdata posts an order_detail request, and
 * analyticalJson turns the reply into an Order_detail. When that is non-null, setdata fills the
 * text views, translates the state code through state, formats the timestamp with string2Date and
 * installs an OrderItemAdapter on the goods list. Tapping a goods row opens GoodsDetailActivity
 * with that row's goods_id.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldadex.yake.R;
import com.daldadex.yake.adapter.OrderItemAdapter;
import com.daldadex.yake.entity.Order_detail;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;
import com.daldadex.yake.widgets.MyListView;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity {
	//属性
	private Order_detail detail = new Order_detail();
	private MyListView gridview;
	private TextView store_name,order_state,order_number,money_number;
	private TextView closing_time,yunfei,jieguo,zongjia,seller_phone;
	private ImageView backImageView;
	private TextView titleTextView;
	/**
	 * goods_id holds the id of the last tapped goods row.
	 */
	private String order_id,member_id,sign,goods_id;
	private LinearLayout jingcai;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detaile);
		
		//属性的获取和实例化
		order_id = getIntent().getStringExtra("order_id");
		member_id = PreferencesUtils.getString(this, "member_id");
		sign = PreferencesUtils.getString(this, "sign");
		store_name = (TextView) findViewById(R.id.store_name);
		order_state = (TextView) findViewById(R.id.order_state);
		order_number = (TextView) findViewById(R.id.order_number);
		money_number = (TextView) findViewById(R.id.money_number);
		closing_time = (TextView) findViewById(R.id.closing_time);
		seller_phone = (TextView) findViewById(R.id.seller_phone);
		// The seller phone view stays hidden; setdata never shows it.
		seller_phone.setVisibility(View.GONE);
		yunfei = (TextView) findViewById(R.id.yunfei);
		zongjia = (TextView) findViewById(R.id.zongjia);
		jieguo = (TextView) findViewById(R.id.jieguo);
		jingcai = (LinearLayout) findViewById(R.id.jingcai);
		gridview = (MyListView) findViewById(R.id.gridview);
		titleTextView = (TextView) findViewById(R.id.name);
		backImageView = (ImageView) findViewById(R.id.back);
		titleTextView.setText("订单详情");
		backImageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				OrderDetailActivity.this.finish();
			}
		});
		
		//  给商品列表添加点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OrderDetailActivity.this,GoodsDetailActivity.class);
				goods_id = detail.getGoods().get(position).get("goods_id");
				intent.putExtra("goods_id", goods_id);
				startActivity(intent);
			}
		});
		
		//得到数据
		getdata();
	}
	
	
	//数据的设置
	private void setdata() {
		// Each field is written only when non-empty, so missing values keep the layout's default
		// text; closing_time is the only view hidden instead.
		if(!TextUtils.isEmpty(detail.getStore_name())){
			store_name.setText(detail.getStore_name());
		}
		if(!TextUtils.isEmpty(detail.getOrder_sn())){
			order_number.setText("订单号："+detail.getOrder_sn());
		}
		if(!TextUtils.isEmpty(detail.getOut_sn())){
			money_number.setText("付款单号 ："+detail.getOut_sn());
		}
		if(!TextUtils.isEmpty(detail.getAdd_time())){
			closing_time.setText("成交时间 ："+string2Date(detail.getAdd_time()));
		}else{
			closing_time.setVisibility(View.GONE);;
		}
		if(!TextUtils.isEmpty(detail.getShipping_fee())){
			yunfei.setText("运费："+detail.getShipping_fee());
		}
		if(!TextUtils.isEmpty(detail.getOrder_amount())){
			zongjia.setText("总计："+detail.getOrder_amount());
		}
		if(!TextUtils.isEmpty(detail.getOrder_state())){
			state(detail.getOrder_state());
		}
		// The quiz panel appears when is_quiz is 1. For an unpaid order (state 10) the result is
		// withheld; otherwise is_guess 1 means a hit and any other value a miss. An empty is_quiz
		// leaves the panel as laid out.
		if(!TextUtils.isEmpty(detail.getIs_quiz())){
			if("1".equals(detail.getIs_quiz())){
				jingcai.setVisibility(View.VISIBLE);
				if("10".equals(detail.getOrder_state())){
					jieguo.setText("竞猜结果：付款后显示");
				}else{
					if("1".equals(detail.getIs_guess())){
						jieguo.setText("竞猜结果：猜中");
					}else{
						jieguo.setText("竞猜结果：未猜中");
					}
				}
			}else{
				jingcai.setVisibility(View.GONE);
			}
		}
		
		//在商品列表上装配适配器
		OrderItemAdapter adapter = new OrderItemAdapter(this, detail.getGoods());
		gridview.setAdapter(adapter);


	}

	
	//将时间戳转为字符串
	 public String string2Date(String time){
	 // Empty input gives an empty string. The server time is in seconds, so 60 becomes 60000 ms;
	 // formatting uses the device's default time zone, and a non-numeric value makes Long.valueOf
	 // throw NumberFormatException.
	 if(TextUtils.isEmpty(time))return "";
	 Date d=new Date();
	 d.setTime(Long.valueOf(time)*1000);
	 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	 String s = formatter.format(d);
	 return s;
	 }
	
	//订单的状态  整型转字符串
	private void state(String mysatate) {
		// Maps server state codes to labels: 10 unpaid, 11 awaiting seller receipt of payment, 20
		// paid, 30 shipped, 40 received, 50 submitted, 60 confirmed, 0 cancelled; any other code
		// leaves the text unchanged.
		if("10".equals(mysatate)){
			order_state.setText("未付款");
		}else if("11".equals(mysatate)){
			order_state.setText("待卖家收款");
		}else if("20".equals(mysatate)){
			order_state.setText("已付款");
		}else if("30".equals(mysatate)){
			order_state.setText("已发货");
		}else if("40".equals(mysatate)){
			order_state.setText("已收货");
		}else if("50".equals(mysatate)){
			order_state.setText("已提交");
		}else if("60".equals(mysatate)){
			order_state.setText("已确认");
		}else if("0".equals(mysatate)){
			order_state.setText("已取消");
		}
	}

	//得到数据
	private void getdata() {
		HttpUtils_2.post("https://www.shop.example/mobile/api.php",
		new ApiParams().with("member_id", member_id).with("sign", sign).with("order_id", order_id)
			.with("commend", "order_detail"),
		new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decodes with the platform default charset before parsing.
				String string = new String(responseBody);
				detail = analyticalJson(string);
				// null means the reply failed to parse. A non-200 code still yields an empty
				// Order_detail, so setdata runs and only its empty-field branches take effect.
				if(detail!=null){
					setdata();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
			
		});
	}


	//数据解析
	private Order_detail analyticalJson(String string) {
		// Returned empty when code is not 200. Any missing key makes getString, getJSONObject or
		// getJSONArray throw, which returns null, so a partly filled detail is never shown.
		Order_detail order = new Order_detail();
		try {
			JSONObject jsonObject = new JSONObject(string);
			String code = jsonObject.getString("code");
			if("200".equals(code)){
				JSONObject json = jsonObject.getJSONObject("data");
				order.setOrder_sn(json.getString("order_sn"));
				order.setOut_sn(json.getString("out_sn"));
				order.setOrder_state(json.getString("order_state"));
				order.setStore_name(json.getString("store_name"));
				order.setShipping_fee(json.getString("shipping_fee"));
				order.setOrder_amount(json.getString("order_amount"));
				order.setIs_quiz(json.getString("is_quiz"));
				order.setIs_guess(json.getString("is_guess"));
				order.setAdd_time(json.getString("add_time"));
				order.setMember_phone(json.getString("member_phone"));
				JSONArray goodarray = json.getJSONArray("goods_list");
				if(goodarray!=null){
					ArrayList<HashMap<String, String>> goods = 
							new ArrayList<HashMap<String,String>>();
					for(int j=0;j<goodarray.length();j++){
						HashMap<String,String> hashMap = new HashMap<String, String>();
						JSONObject good = goodarray.getJSONObject(j);
						hashMap.put("goods_id", good.getString("goods_id"));
						hashMap.put("goods_name", good.getString("goods_name"));
						hashMap.put("goods_price", good.getString("goods_price"));
						hashMap.put("goods_num", good.getString("goods_num"));
						hashMap.put("goods_image", good.getString("goods_image"));
						goods.add(hashMap);
					}
					order.setGoods(goods);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return order;
	}
}
