/*
 * Runs the order confirmation screen for one store's cart. onCreate reads the saved member_id and
 * sign and the intent's store_id, binds the views, then starts three independent requests whose
 * replies may arrive in any order: the voucher balance, the cart confirmation (which fills
 * cartList and transportList and writes the goods subtotal into allprice), and member info (which
 * caches available_predeposit). The allprice text is the running order total: the delivery choice
 * and the voucher buttons each parse it and write back an adjusted value. The order button checks
 * address, store and delivery, posts the order using the displayed total, and on success opens
 * zhifu and finishes.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.adapter.GoodsAdapter;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrder extends Activity {
	RelativeLayout addressLayout;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private ImageView back;
	private TextView name;
	GoodsAdapter adapter;
	ListView goods_list;
	private TextView nameadress;
	RelativeLayout dizhi;
	private TextView number;
	private TextView adress;
	TextView tianjia;
	private TextView allprice;
	private TextView order;
	String sign;
	private TextView delivery_way;
	private String store_id;
	private String store_name;
	/**
	 * The pattern always gives two decimals and no forced integer digit: 28 becomes "28.00" and
	 * 0.5 becomes ".50", which Double.parseDouble still reads back as 0.5.
	 */
	private DecimalFormat df = new DecimalFormat("#.00");
	/**
	 * Given to GoodsAdapter in initView; rows are appended here by analyticalJson, then the
	 * adapter is notified.
	 */
	ArrayList<HashMap<String, String>> cartList = new ArrayList<HashMap<String, String>>();
	/**
	 * Replaced by a fresh list whenever a reply carries a transport array; it is sent to
	 * TransportActivity as an extra, and when it is empty the screen shows free shipping.
	 */
	ArrayList<HashMap<String, String>> transportList = new ArrayList<HashMap<String, String>>();
	String member_id;
	String true_name = null;
	String mob_phone = null;
	String address = null;
	/**
	 * Goods subtotal summed with += in cartOrderConfirm; later changes to the total are made on
	 * the allprice text, not here.
	 */
	double allPrice = 0.0;

	/**
	 * Loaded from preferences under member_id + "address_id"; the order button refuses to submit
	 * while this is empty.
	 */
	private String address_id = null;
	/**
	 * 快递方式
	 */
	private String transfee = "";

	/**
	 * The fee already added into the displayed total, kept so that a new delivery choice can first
	 * subtract the old fee.
	 */
	private double transportPrice = 0; // 已选快递方式的运费

	private TextView remainVoucherValueTextView; // 剩余代金券数额

	private TextView costVoucherTextView; // 使用代金券数额

	private LinearLayout voucherLayout; // 代金券数额布局

	private Button increaseButton; // 代金券加号

	private Button reduceButton; // 代金券减号

	/**
	 * Upper limit for the voucher amount the increase button may apply; it stays 0 until
	 * fromByteArray parses member_coupons.
	 */
	private float voucherTotalValue; // 总代金券

	private TextView useIntroduceTextView; // 代金券使用介绍

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// member_id, sign and store_id must be read before the requests that send them;
		// findViewById must run before initView, which attaches listeners to those views and
		// creates the adapter used by the cart callback.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirmorder);
		member_id = PreferencesUtils.getString(this, "member_id");
		sign = PreferencesUtils.getString(this, "sign");
		store_id = getIntent().getStringExtra("store_id");
		findViewById();
		initView();

		obtainVoucher(); // 获取代金券

		cartOrderConfirm(); // 订单确认
		lingo();

	}

	/**
	 * 下单订单确认
	 */
	private void cartOrderConfirm() {
		// Posts cart_order_confirm for this member and store; the reply's cart rows fill the list,
		// and their prices are summed into the total.
		HttpUtils_2.post("https://www.shop.example/mobile/api.php", new ApiParams().with("commend", "cart_order_confirm")
				.with("member_id", member_id).with("sign", sign).with("store_id", store_id),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (responseBody != null) {
							analyticalJson(new String(responseBody));
							adapter.notifyDataSetChanged();
							// Each row adds price × quantity, e.g. rows ("12.50", "2") and
							// ("3.00", "1") give 25 + 3 = 28.0, shown as "28.00".
							for (int i = 0; i < cartList.size(); i++) {
								double goods_price = Double.parseDouble(cartList.get(i).get("goods_store_price"));
								int goolds_num = Integer.valueOf(cartList.get(i).get("goods_num"));
								allPrice += goolds_num * goods_price;
								df.format(allPrice);
							}
							allprice.setText(df.format(allPrice));
							// With no delivery options the label reads "包邮" (free shipping), which
							// also satisfies the order button's non-empty delivery check; transfee
							// stays "".
							if (transportList.isEmpty()) {
								delivery_way.setText("包邮");
							}
						}
					}

					// On failure the list stays empty and the total label keeps its layout text.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * 摘出实体
	 * 
	 * @param responseBody
	 */
	private void analyticalJson(String responseBody) {
		// Reads data.store_name, then copies each data.cart object into a string map in cartList.
		// org.json getters throw JSONException on a missing key, so a missing field stops parsing
		// at that point, and rows already added remain in the list.
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(responseBody);
			if (null != jsonObject) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				if (null != dataObject) {
					store_name = dataObject.getString("store_name");
					JSONArray goodsArray = dataObject.getJSONArray("cart");
					if (null != goodsArray) {
						for (int i = 0; i < goodsArray.length(); i++) {
							JSONObject temJsonObject = goodsArray.getJSONObject(i);
							if (null != temJsonObject) {
								HashMap<String, String> temMap = new HashMap<String, String>();
								temMap.put("cart_id", temJsonObject.getString("cart_id"));
								temMap.put("member_id", temJsonObject.getString("member_id"));
								temMap.put("store_id", temJsonObject.getString("store_id"));
								temMap.put("goods_id", temJsonObject.getString("goods_id"));
								temMap.put("goods_name", temJsonObject.getString("goods_name"));
								temMap.put("spec_id", temJsonObject.getString("spec_id"));
								temMap.put("spec_info", temJsonObject.getString("spec_info"));
								temMap.put("goods_store_price", temJsonObject.getString("goods_store_price"));
								temMap.put("goods_num", temJsonObject.getString("goods_num"));
								temMap.put("goods_images", temJsonObject.getString("goods_images"));
								cartList.add(temMap);
							}
						}
					}
					// Transport options are read only after every cart row parsed; if the cart
					// step throws, transportList keeps its earlier value.
					JSONArray transportArray = dataObject.getJSONArray("transport");
					if (null != transportArray) {
						// A new list replaces the field, dropping options from any earlier reply.
						transportList = new ArrayList<HashMap<String, String>>();
						for (int j = 0; j < transportArray.length(); j++) {
							JSONObject temJsonObjectTWO = transportArray.getJSONObject(j);
							if (null != temJsonObjectTWO) {
								HashMap<String, String> temMapTWO = new HashMap<String, String>();
								// The "tansport_" key spelling is the same one onActivityResult
								// reads back from the TransportActivity result.
								temMapTWO.put("tansport_abbreviation",
										temJsonObjectTWO.getString("tansport_abbreviation"));
								// 快递价格
								temMapTWO.put("tansport_price", "" + temJsonObjectTWO.getString("tansport_price"));
								temMapTWO.put("tansport_name", temJsonObjectTWO.getString("tansport_name"));
								transportList.add(temMapTWO);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 摘出实体
	 * 
	 * @param responseBody
	 */
	private void analytica(String responseBody) {
		// Same parsing as analyticalJson, except that it reads a "goods" array whose items carry
		// their own store_id and store_name and have no cart_id or member_id.
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(responseBody);
			if (null != jsonObject) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				if (null != dataObject) {
					JSONArray goodsArray = dataObject.getJSONArray("goods");
					if (null != goodsArray) {
						for (int i = 0; i < goodsArray.length(); i++) {
							JSONObject temJsonObject = goodsArray.getJSONObject(i);
							if (null != temJsonObject) {
								HashMap<String, String> temMap = new HashMap<String, String>();
								temMap.put("store_id", temJsonObject.getString("store_id"));
								temMap.put("store_name", temJsonObject.getString("store_name"));
								temMap.put("goods_id", temJsonObject.getString("goods_id"));
								temMap.put("goods_name", temJsonObject.getString("goods_name"));
								temMap.put("spec_id", temJsonObject.getString("spec_id"));
								temMap.put("spec_info", temJsonObject.getString("spec_info"));
								temMap.put("goods_store_price", temJsonObject.getString("goods_store_price"));
								temMap.put("goods_num", temJsonObject.getString("goods_num"));
								temMap.put("goods_images", temJsonObject.getString("goods_images"));
								cartList.add(temMap);
							}
						}
					}
					JSONArray transportArray = dataObject.getJSONArray("transport");
					if (null != transportArray) {
						transportList = new ArrayList<HashMap<String, String>>();
						for (int j = 0; j < transportArray.length(); j++) {
							JSONObject temJsonObjectTWO = transportArray.getJSONObject(j);
							if (null != temJsonObjectTWO) {
								HashMap<String, String> temMapTWO = new HashMap<String, String>();
								temMapTWO.put("tansport_abbreviation",
										temJsonObjectTWO.getString("tansport_abbreviation"));
								temMapTWO.put("tansport_price", "" + temJsonObjectTWO.getString("tansport_price"));
								temMapTWO.put("tansport_name", temJsonObjectTWO.getString("tansport_name"));
								transportList.add(temMapTWO);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and again after each returning activity; the receiver details come
		// from preferences keys prefixed with member_id.
		super.onResume();
		// 收货人信息
		true_name = PreferencesUtils.getString(this, member_id + "true_name");
		mob_phone = PreferencesUtils.getString(this, member_id + "mob_phone");
		address = PreferencesUtils.getString(this, member_id + "address");
		address_id = PreferencesUtils.getString(this, member_id + "address_id");
		// The add-address hint appears only when name, phone and address are all empty; otherwise
		// the three labels are filled.
		if (TextUtils.isEmpty(true_name) && TextUtils.isEmpty(mob_phone) && TextUtils.isEmpty(address)) {
			tianjia.setVisibility(View.VISIBLE);
		} else {
			tianjia.setVisibility(View.GONE);
			nameadress.setText("姓名：" + true_name);
			number.setText("电话：" + mob_phone);
			adress.setText("地址：" + address);
		}
	}

	/**
	 * This no-argument overload only binds views; the calls inside resolve to
	 * Activity.findViewById(int).
	 */
	private void findViewById() {
		goods_list = (ListView) findViewById(R.id.goods_list);
		back = (ImageView) findViewById(R.id.back);
		name = (TextView) findViewById(R.id.name);
		nameadress = (TextView) findViewById(R.id.nameadress);
		number = (TextView) findViewById(R.id.number);
		adress = (TextView) findViewById(R.id.adress);
		allprice = (TextView) findViewById(R.id.allprice);
		addressLayout = (RelativeLayout) findViewById(R.id.adress_layout);
		dizhi = (RelativeLayout) findViewById(R.id.dizhi);
		tianjia = (TextView) findViewById(R.id.tianjia);
		order = (TextView) findViewById(R.id.order);
		delivery_way = (TextView) findViewById(R.id.delivery_way);

		voucherLayout = (LinearLayout) findViewById(R.id.cart_voucher);
		// The voucher section stays hidden until fromByteArray finds a non-zero balance; its child
		// views are looked up inside it.
		voucherLayout.setVisibility(View.GONE);
		remainVoucherValueTextView = (TextView) voucherLayout.findViewById(R.id.remainvoucher_value_textview);
		costVoucherTextView = (TextView) voucherLayout.findViewById(R.id.costvoucher_textview);
		increaseButton = (Button) voucherLayout.findViewById(R.id.increase_button);
		reduceButton = (Button) voucherLayout.findViewById(R.id.reduce_button);
		useIntroduceTextView = (TextView) voucherLayout.findViewById(R.id.use_introduce);
	}

	private void initView() {
		adapter = new GoodsAdapter(this, cartList);
		goods_list.setAdapter(adapter);
		addressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ConfirmOrder.this, Receivinginfo.class);
				// Request code 0 is matched in onActivityResult together with result code 1.
				startActivityForResult(intent, 0);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		name.setText("确认订单");
		order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: address, then store, then delivery label; the label is
				// non-empty after free shipping or after a TransportActivity choice.
				if (TextUtils.isEmpty(address_id)) {
					Toast.makeText(ConfirmOrder.this, "请选择收货地址", Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(store_id)) {
					Toast.makeText(ConfirmOrder.this, "请选择商品", Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(delivery_way.getText().toString())) {
					Toast.makeText(ConfirmOrder.this, "请选择配送方式", Toast.LENGTH_LONG).show();
				} else {// 提交订单界面
					commitOrder(transfee);
				}
			}
		});
		// 配送方式
		delivery_way.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delivery picker opens only when options exist, with request code 10.
				if (!transportList.isEmpty()) {
					Intent intent = new Intent();
					intent.setClass(ConfirmOrder.this, TransportActivity.class);
					intent.putExtra("Transport", transportList);
					startActivityForResult(intent, 10);
				}
			}
		});

		// 代金卷增加button监听事件
		increaseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves vouchers in steps of 5. With a balance of 12 and cost 0, taps give cost 5
				// (remaining 7) and cost 10 (remaining 2); the next tap would make 15 > 12 and is
				// ignored. The cost label must hold a number for the parse to work.
				String costValue = costVoucherTextView.getText().toString();
				double cost = Double.parseDouble(costValue);
				cost = cost + 5;
				if (cost <= voucherTotalValue)
				{
					// The step is skipped when the total is below 5, e.g. at 3.00, so the total
					// never goes negative here.
					if (Double.parseDouble(allprice.getText().toString()) >= 5) {
						costVoucherTextView.setText(df.format(cost));
						String remainValue = remainVoucherValueTextView.getText().toString();
						double remian = Double.parseDouble(remainValue);
						remian = remian - 5;
						remainVoucherValueTextView.setText(df.format(remian));
						allprice.setText(
								df.format((Double.parseDouble(allprice.getText().toString()) - 5)));
					}
				}

			}

		});

		// 代金券减小button监听事件
		reduceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Undoes one step of 5: cost goes back down, remaining and total go up; a step
				// that would take cost below 0 is ignored.
				String costValue = costVoucherTextView.getText().toString();
				double cost = Double.parseDouble(costValue);
				cost = cost - 5;
				if (cost >= 0) {
					costVoucherTextView.setText(df.format(cost));
					String remainValue = remainVoucherValueTextView.getText().toString();
					double remian = Double.parseDouble(remainValue);
					remian = remian + 5;
					remainVoucherValueTextView.setText(df.format(remian));
					allprice.setText(df.format((Double.parseDouble(allprice.getText().toString()) + 5)));
				}

			}

		});

		// 代金券使用介绍监听事件
		useIntroduceTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ConfirmOrder.this, CouponIntroActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// 地址回调
		if (requestCode == 0 && resultCode == 1) {
			String true_name = resultIntent.getStringExtra("true_name");
			String address = resultIntent.getStringExtra("address");
			String mob_phone = resultIntent.getStringExtra("mob_phone");
			nameadress.setText("姓名：" + true_name);
			number.setText("电话：" + mob_phone);
			adress.setText("地址：" + address);
			address_id = PreferencesUtils.getString(this, member_id + "address_id");
		}
		// 快递方式回调
		if (requestCode == 10 && resultCode == 1) {
			String tansport_abbreviation = resultIntent.getStringExtra("tansport_abbreviation");
			String tansport_price = resultIntent.getStringExtra("tansport_price");
			String tansport_name = resultIntent.getStringExtra("tansport_name");
			delivery_way.setText("" + tansport_name);
			// Swaps fees on the displayed total: new = total − old fee + new fee. Example: 28.00
			// with no fee, pick 10 → 38.00; then pick 6 → 38 − 10 + 6 = 34.00. The local shadows
			// the field, hence this.transportPrice.
			double transportPrice = Double.parseDouble(tansport_price);
			allprice.setText(df.format(Double.parseDouble(allprice.getText().toString()) - this.transportPrice + transportPrice));
			this.transportPrice = transportPrice;
			transfee = tansport_abbreviation;
		}
	}

	/**
	 * 展示代金券信息布局
	 */
	private void showVoucherLayout() {
		voucherLayout.setVisibility(View.VISIBLE);

	}

	// 获取代金券
	public void obtainVoucher() {
		// Uses the same member_info command as lingo, but reads only the voucher balance; a
		// failure shows a network toast.
		HttpUtils_2.post("https://www.shop.example/mobile/api.php", new ApiParams().with("commend", "member_info")
				.with("member_id", member_id).with("sign", sign), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						fromByteArray(responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Toast.makeText(ConfirmOrder.this, "英雄，你的网络不给力", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * On code "200" the voucher balance comes from member_coupons; a zero balance keeps the
	 * section hidden, and any other code shows the server's msg. A non-numeric balance is caught
	 * along with JSON errors.
	 */
	private void fromByteArray(byte[] bs) {
		String jsonString = new String(bs);
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String strCode = jsonObject.getString("code");
			if ("200".equals(strCode)) {
				JSONObject dataJsonObject = jsonObject.getJSONObject("data");
				voucherTotalValue = Float.parseFloat(dataJsonObject.getString("member_coupons"));
				if (voucherTotalValue != 0) {
					// The remaining label starts as float text, e.g. "12.0", and becomes
					// two-decimal text after the first button tap.
					remainVoucherValueTextView.setText(String.valueOf(voucherTotalValue));
					showVoucherLayout();
				}
			} else {
				Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 提交订单
	 * 
	 * @param transfee
	 */
	private void commitOrder(String transfee) {
		// Sends the displayed total as user_cost and the voucher label as coupons_cost, so the
		// server gets values already adjusted for delivery and vouchers; order_message is fixed
		// text.
		HttpUtils_2.post("https://www.shop.example/mobile/api.php", new ApiParams().with("commend", "add_cart_now")
				.with("member_id", member_id).with("sign", sign).with("user_cost", allprice.getText().toString())
				.with("coupons_cost", costVoucherTextView.getText().toString()).with("store_id", store_id)
				.with("address_id", address_id).with("transfee", "" + transfee).with("order_message", "快点"),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (responseBody != null) {
							// jiexiJson always returns a map. When parsing fails it has no "code",
							// so the branch below shows its fallback msg.
							HashMap<String, String> temMap = jiexiJson(new String(responseBody));
							String code = temMap.get("code");
							if (!"200".equals(code)) {
								String msg = temMap.get("msg");
								Toast.makeText(ConfirmOrder.this, msg, Toast.LENGTH_LONG).show();
							} else {
								// Opens payment only when an order_sn came back; goods_name is
								// passed as both the name and the description.
								if (!TextUtils.isEmpty(temMap.get("order_sn"))) {
									String nameString = temMap.get("goods_name");
									String miaoshu = temMap.get("goods_name");
									String price = allprice.getText().toString();
									String number = temMap.get("order_sn");
									tiaozhuan(nameString, miaoshu, price, number);
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// no body when the request never reached the server
						if (responseBody == null) {
							return;
						}
						String responseString = new String(responseBody);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseString);
							jsonObject.getString("msg");
							Toast.makeText(ConfirmOrder.this, jsonObject.getString("msg") + "", Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 跳转到支付
	 * 
	 * @param nameString
	 * @param miaoshu
	 * @param price
	 * @param number
	 */
	private void tiaozhuan(String nameString, String miaoshu, String price, String number) {
		// Passes the order number, the displayed total twice (as price and allPrice) and the
		// receiver fields from the last onResume; finish removes this screen so Back from payment
		// does not return here.
		Intent intent = new Intent();
		intent.setClass(ConfirmOrder.this, zhifu.class);
		intent.putExtra("nameString", nameString);
		intent.putExtra("miaoshu", miaoshu);
		intent.putExtra("price", price);
		intent.putExtra("number", number);
		intent.putExtra("true_name", true_name);
		intent.putExtra("mob_phone", mob_phone);
		intent.putExtra("address", address);
		intent.putExtra("allPrice", allprice.getText().toString());
		startActivity(intent);
		finish();

	}

	/**
	 * 解析Json
	 * 
	 * @param responseBody
	 */
	private HashMap<String, String> jiexiJson(String responseBody) {
		// Always puts "code"; on "200" it copies the order fields from data, otherwise it copies
		// the server's msg.
		HashMap<String, String> temMap = new HashMap<String, String>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(responseBody);
			if (null != jsonObject) {
				temMap.put("code", jsonObject.getString("code"));
				if ("200".equals(jsonObject.getString("code"))) {
					JSONObject dataObject = jsonObject.getJSONObject("data");
					if (null != dataObject) {
						temMap.put("order_sn", dataObject.getString("order_sn"));
						temMap.put("goods_name", dataObject.getString("goods_name"));
						temMap.put("store_name", dataObject.getString("store_name"));
						temMap.put("member_name", dataObject.getString("member_name"));
						temMap.put("add_time", dataObject.getString("add_time"));
						temMap.put("order_amount", dataObject.getString("order_amount"));
					}
				} else {
					temMap.put("msg", jsonObject.getString("msg"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON error leaves the map without "code", so the caller shows this order-failed
			// message.
			temMap.put("msg", "提交订单失败");
		}
		return temMap;
	}

	/**
	 * 获得信息
	 */
	private void lingo() {
		// A GET of member_info whose only use here is caching available_predeposit; failures are
		// ignored.
		HttpUtils_2.get(this, "https://www.shop.example/mobile/api.php", new ApiParams().with("commend", "member_info")
				.with("member_id", member_id).with("sign", sign), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = new String(responseBody);
						if (!TextUtils.isEmpty(response)) {
							analytical(response);

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					}
				});
	}

	/**
	 * 解析信息实体
	 * 
	 * @param responseBody
	 */
	private void analytical(String responseBody) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(responseBody);
			String code = jsonObject.getString("code");
			// The value is discarded, but a missing "msg" throws and skips the caching even when
			// code is "200".
			jsonObject.getString("msg");
			if ("200".equals(code)) {
				JSONObject date = jsonObject.getJSONObject("data");

				String gerenxinxi = date.getString("available_predeposit");

				// Stored under a global key, unlike the receiver keys, which carry the member_id
				// prefix.
				PreferencesUtils.putString(ConfirmOrder.this, "available_predeposit", gerenxinxi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
