/*
 * Confirms a single-item "buy now" order and submits it. onCreate reads the member credentials
 * from preferences and the goods, spec, store, quantity and type extras from the Intent, then
 * sends two member_info requests (coupon balance and stored predeposit) and a buynow request. The
 * buynow reply fills goodsHashMap and the three shipping fees and builds transportList, then
 * chains cart_order_confirm, which can add server transports and enables the delivery picker. The
 * text of allprice is the running total: voucher buttons, the quiz price field and the shipping
 * choice each read and rewrite it, and commitOrder sends it as user_cost. The address and delivery
 * pickers report back through onActivityResult with request codes 0 and 10, and a successful
 * add_order_now opens the payment screen and finishes this one.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 立即购买
 * */
public class ImmediatelyBuyOrder extends Activity {
	private ImageView back;
	private TextView name, nameadress, number, adress, allprice, goods_name;
	RelativeLayout addressLayout, dizhi;
	TextView tianjia;
	private LinearLayout voucherLayout, quiz;
	private TextView remainVoucherValueTextView, costVoucherTextView, quiz_range;
	private Button increaseButton, reduceButton;
	String member_id, sign;
	private EditText my_quiz_price;
	/**
	 * Coupon balance parsed from member_info; the increase button never lets the spent amount in
	 * costVoucherTextView go above it.
	 */
	private float voucherTotalValue;
	/**
	 * Formats with exactly two decimals and no forced leading zero, e.g. 12.5 gives "12.50" and
	 * 0.5 gives ".50"; Double.parseDouble reads such text back, so the totals can round-trip
	 * through the views.
	 */
	private DecimalFormat df = new DecimalFormat("#.00");
	private ImageView icn;
	private TextView goods_price;
	/**
	 * Each entry holds tansport_price, tansport_name and tansport_abbreviation and is passed whole
	 * to TransportActivity; it is filled by initTransportList, or by analyticalJson only while it
	 * is still empty.
	 */
	ArrayList<HashMap<String, String>> transportList = new ArrayList<HashMap<String, String>>();
	private TextView delivery_way;
	/**
	 * Recipient details loaded in onResume and forwarded to the payment screen by tiaozhuan.
	 */
	String true_name = null;
	String mob_phone = null;
	String address = null;
	/**
	 * Stays empty until an address is stored for this member; the order button refuses to submit
	 * while it is empty.
	 */
	private String address_id = null;
	/**
	 * Abbreviation of the chosen transport ("py", "kd", "es" or one sent by the server), empty
	 * until a choice returns with request code 10; sent as transfee.
	 */
	private String transfee = "";
	/**
	 * Unit price from the buynow reply; the quiz price is compared against it both when typing and
	 * when submitting.
	 */
	double allPrice = 0;// 总价

	private String goods_id, num, spec_id, store_id, type;
	/**
	 * Quantity used for buynow and add_order_now when the launching Intent has no goods_num extra.
	 */
	private String defNum = "1";
	private TextView order;
	private TextView useIntroduceTextView, tishi;

	private String quizRange = "";
	private HashMap<String, String> goodsHashMap = new HashMap<String, String>();
	/**
	 * Per-goods fees for the three shipping methods from the buynow reply; when all three are zero
	 * the order ships free.
	 */
	private double goodsPyExpense;
	private double goodsKdExpense;
	private double goodsEmsExpense;

	private DisplayImageOptions options;
	/**
	 * Shipping fee currently folded into the allprice text, kept so that switching method first
	 * subtracts the old fee.
	 */
	private double price_tr = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_immediately_order);

		// Credentials are read before any request is sent, because every request below carries
		// member_id and sign.
		member_id = PreferencesUtils.getString(this, "member_id");
		sign = PreferencesUtils.getString(this, "sign");
		type = getIntent().getStringExtra("type");
		goods_id = getIntent().getStringExtra("goods_id");
		spec_id = getIntent().getStringExtra("spec_id");
		store_id = getIntent().getStringExtra("store_id");
		num = getIntent().getStringExtra("goods_num");
		// 初始化控件
		findViewById();
		// 设置监听
		initView();
		// These requests run at the same time and their handlers write to views, so the views must
		// be bound and wired before this point.
		obtainVoucher();
		lingo();

		// Without a goods_num extra the quantity falls back to defNum, "1".
		if (num == null) {
			buynow(goods_id, spec_id, defNum);
		} else {
			buynow(goods_id, spec_id, num);
		}
	}

	// 初始化配送方式
	private void initTransportList() {
		// With all three fees zero no options are added and the label is set to the free-shipping
		// text; that non-empty label also satisfies the delivery check in the order button.
		if ((goodsPyExpense == 0) && (goodsKdExpense == 0)
				&& (goodsEmsExpense == 0)) {
			this.price_tr = 0;
			delivery_way.setText("包邮");
		} else {

			// 平邮
			HashMap<String, String> goodsTransportPy = new HashMap<String, String>();
			// A zero fee is stored as a null price rather than "0.0", while a non-zero fee is
			// stored as its double text, e.g. 8.0 becomes "8.0".
			if (goodsPyExpense == 0) {
				goodsTransportPy.put("tansport_price", null);
			} else {
				goodsTransportPy.put("tansport_price",
						String.valueOf(goodsPyExpense));
			}
			goodsTransportPy.put("tansport_name", "平邮");
			goodsTransportPy.put("tansport_abbreviation", "py");
			transportList.add(goodsTransportPy);
			// 快递
			HashMap<String, String> goodsTransportKd = new HashMap<String, String>();
			if (goodsKdExpense == 0) {
				goodsTransportKd.put("tansport_price", null);
			} else {
				goodsTransportKd.put("tansport_price",
						String.valueOf(goodsKdExpense));
			}
			goodsTransportKd.put("tansport_name", "快递");
			goodsTransportKd.put("tansport_abbreviation", "kd");
			transportList.add(goodsTransportKd);
			// ems
			HashMap<String, String> goodsTransportEms = new HashMap<String, String>();
			if (goodsEmsExpense == 0) {
				goodsTransportEms.put("tansport_price", null);
			} else {
				goodsTransportEms.put("tansport_price",
						String.valueOf(goodsEmsExpense));
			}
			goodsTransportEms.put("tansport_name", "EMS");
			goodsTransportEms.put("tansport_abbreviation", "es");
			transportList.add(goodsTransportEms);
		}
	}

	private void showVoucherLayout() {
		voucherLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Parses a member_info reply: on code "200" it reads data.member_coupons as a float and shows
	 * the voucher panel only when the balance is non-zero; any other code shows the server msg,
	 * and parse errors are only printed.
	 */
	private void fromByteArray(byte[] response) {
		String entity = new String(response);
		try {
			JSONObject jsonEntity = new JSONObject(entity);
			String code = jsonEntity.getString("code");

			if ("200".equals(code)) {
				JSONObject data = jsonEntity.getJSONObject("data");

				voucherTotalValue = Float.parseFloat(data
						.getString("member_coupons"));
				if (voucherTotalValue != 0) {
					remainVoucherValueTextView.setText(String
							.valueOf(voucherTotalValue));
					showVoucherLayout();
				}
			} else {
				Toast.makeText(
						ImmediatelyBuyOrder.this,
						jsonEntity.getString("msg"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public void obtainVoucher() {
		HttpUtils_2.post("https://www.mall.example/mobile/api.php",
				new ApiParams().with("commend", "member_info")
						.with("member_id", member_id).with("sign", sign),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						fromByteArray(responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(ImmediatelyBuyOrder.this,
								"英雄，你的网络不给力", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Null ids are concatenated with "" and therefore sent as the text "null".
	 */
	public void buynow(final String goods_id, final String spec_id,
			String num) {
		HttpUtils_2.post("https://www.mall.example/mobile/api.php", new ApiParams()
				.with("commend", "buynow").with("member_id", member_id)
				.with("sign", sign).with("goods_id", goods_id + "")
				.with("spec_id", spec_id + "").with("goods_num", num + ""),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String resultJson = new String(responseBody);
							// analytica fills goodsHashMap and, once the goods parse succeeds,
							// also starts cart_order_confirm before the views below are updated.
							analytica(resultJson);
							// A missing goods_store_price means the goods block did not parse, so
							// the goods views are left untouched.
							if (goodsHashMap.get("goods_store_price") == null) {
								Toast.makeText(ImmediatelyBuyOrder.this, "获取商品信息失败",
										Toast.LENGTH_SHORT).show();
								return;
							}
							goods_name.setText("" + goodsHashMap.get("goods_name"));
							double price 
							= Double.parseDouble(goodsHashMap.get("goods_store_price"));
							ImageLoader.getInstance().displayImage(
									goodsHashMap.get("goods_images"), icn, options);
							goods_price.setText(price + "");
							// Both the baseline and the displayed total start at the unit price,
							// e.g. 12.5 gives allPrice 12.5 and the text "12.50".
							allPrice = price;
							allprice.setText(df.format(price));
							quiz_range.setText(quizRange + "");

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(ImmediatelyBuyOrder.this, "获取商品信息失败",
								Toast.LENGTH_SHORT).show();
						if (responseBody == null) {
							return;
						}
						String str = new String(responseBody);

						if (TextUtils.isEmpty(str)) {

						}

					}
				});
	}

	/**
	 * Reads data.transport from the cart_order_confirm reply without checking its code, and adds
	 * entries only when initTransportList added none, which is the free-shipping case.
	 */
	private void analyticalJson(String string) {

		try {
			JSONObject object = new JSONObject(string);

			if (object != null) {
				JSONObject data = object.getJSONObject("data");
				if (data != null) {
					JSONArray transportArray = data.getJSONArray("transport");
					if (transportArray != null) {
						if (transportList.size() == 0) {
							for (int i = 0; i < transportArray.length(); i++) {
								JSONObject jo = transportArray.getJSONObject(i);
								HashMap<String, String> goodsTransport = new HashMap<String, String>();
								goodsTransport.put("tansport_price",
										jo.getString("tansport_price"));
								goodsTransport.put("tansport_name",
										jo.getString("tansport_name"));
								goodsTransport.put("tansport_abbreviation",
										jo.getString("tansport_abbreviation"));
								transportList.add(goodsTransport);
							}
						}

					}

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("cartOrderConfirm", transportList.toString());
		}
	}

	// 采购单确认订单
	private void cartOrderConfirm() {
		// The delivery picker listener is attached only on a successful reply, so tapping
		// delivery_way does nothing before that.
		HttpUtils_2.post("https://www.mall.example/mobile/api.php", new ApiParams()
				.with("commend", "cart_order_confirm")
				.with("member_id", member_id).with("sign", sign)
				.with("store_id", store_id),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String resultJson = new String(responseBody);
							analyticalJson(resultJson);
							// 判断配送方式列表是否为空
							if (!transportList.isEmpty()) {
								// Clearing the label forces the user to pick a method, because the
								// order button rejects an empty delivery label.
								delivery_way.setText("");
							}

							delivery_way
									.setOnClickListener(new View.OnClickListener() {

										public void onClick(View v) {
											if (!transportList.isEmpty()) {
												Intent intent = new Intent();
												intent.setClass(
														ImmediatelyBuyOrder.this,
														TransportActivity.class);
												intent.putExtra("Transport",
														transportList);
												// Request code 10 routes the chosen transport to the
												// shipping branch of onActivityResult.
												startActivityForResult(intent,
														10);
											}

										}
									});
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(ImmediatelyBuyOrder.this, "获取配送方式失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Reads the goods block in order; a JSONException on any field skips the remaining fields,
	 * quizRange and the cart_order_confirm request, leaving goodsHashMap only partly filled.
	 */
	private void analytica(String string) {

		try {
			JSONObject object = new JSONObject(string);

			if (object != null) {
				JSONObject data = object.getJSONObject("data");
				if (data != null) {
					JSONObject goods = data.getJSONObject("goods");
					if (goods != null) {
						goodsHashMap.put("store_id", goods.getString("store_id"));
						goodsHashMap.put("store_name", goods.getString("store_name"));
						goodsHashMap.put("goods_id", goods.getString("goods_id"));
						goodsHashMap.put("goods_name", goods.getString("goods_name"));
						goodsHashMap.put("spec_id", goods.getString("spec_id"));
						goodsHashMap.put("spec_info", goods.getString("spec_info"));
						goodsHashMap.put("goods_store_price", goods
								.getString("goods_store_price"));
						goodsHashMap.put("goods_images", goods
								.getString("goods_images"));
						goodsPyExpense = Double.valueOf(goods.getString("py_price"));
						goodsKdExpense = Double.valueOf(goods.getString("kd_price"));
						goodsEmsExpense = Double.valueOf(goods.getString("es_price"));
						// 初始化配送方式
						initTransportList();
					}
					// Read only after the goods block parses, and shown by buynow's handler.
					quizRange = data.getString("quiz_range");
					cartOrderConfirm();

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keys carry the member_id prefix, so each member keeps a separate stored address.
		true_name = PreferencesUtils.getString(this, member_id + "true_name");
		mob_phone = PreferencesUtils.getString(this, member_id + "mob_phone");
		address = PreferencesUtils.getString(this, member_id + "address");
		address_id = PreferencesUtils.getString(this, member_id + "address_id");

		// The add-address prompt appears only when name, phone and address are all empty;
		// otherwise the stored values are shown.
		if (TextUtils.isEmpty(true_name) && TextUtils.isEmpty(mob_phone)
				&& TextUtils.isEmpty(address)) {
			tianjia.setVisibility(View.VISIBLE);
		} else {
			tianjia.setVisibility(View.GONE);
			nameadress.setText("姓名：" + true_name);
			number.setText("电话：" + mob_phone);
			adress.setText("地址：" + address);
		}

	}

	private void findViewById() {

		// Image options for the goods thumbnail, with the placeholder shown for a failed or empty
		// URI.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.goods_image_placeholder) // 加载失败，显示这张图片
		.showImageForEmptyUri(R.drawable.goods_image_placeholder)
		// 如果地址为空的情况给显示的图片
		.showImageOnFail(R.drawable.goods_image_placeholder)
		// 加载失败显示下面这张图片
		.cacheInMemory(true) // 是否緩存都內存中
		.cacheOnDisc(true) // 是否緩存都SD卡中
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 设置图片显示比例
		.bitmapConfig(Bitmap.Config.RGB_565)
		// 设置最常用的图片格式，ARGB_8888的picel更高，内存占用较大
		.resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
		.build();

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
		quiz_range = (TextView) findViewById(R.id.quiz_range);
		goods_price = (TextView) findViewById(R.id.price);
		my_quiz_price = (EditText) findViewById(R.id.my_quiz_price);
		quiz = (LinearLayout) findViewById(R.id.quiz);
		icn = (ImageView) findViewById(R.id.icn);
		goods_name = (TextView) findViewById(R.id.goods_name);
		tishi = (TextView) findViewById(R.id.tishi);

		voucherLayout = (LinearLayout) findViewById(R.id.voucher);
		// The voucher panel starts hidden and is revealed only by fromByteArray when the coupon
		// balance is non-zero.
		voucherLayout.setVisibility(View.GONE);
		remainVoucherValueTextView = (TextView) voucherLayout
				.findViewById(R.id.remainvoucher_value_textview);
		costVoucherTextView = (TextView) voucherLayout
				.findViewById(R.id.costvoucher_textview);
		increaseButton = (Button) voucherLayout
				.findViewById(R.id.increase_button);
		reduceButton = (Button) voucherLayout.findViewById(R.id.reduce_button);
		useIntroduceTextView = (TextView) voucherLayout.findViewById(R.id.use_introduce);

		// A quiz order shows the quiz price input and hint, a plain buy hides them, and any other
		// type keeps the layout defaults.
		if (GoodsDetailActivity.JINGCAI.equals(type)) {
			quiz.setVisibility(View.VISIBLE);
			tishi.setVisibility(View.VISIBLE);
		} else if (GoodsDetailActivity.BUY.equals(type)) {
			quiz.setVisibility(View.GONE);
			tishi.setVisibility(View.GONE);
		}
		// 键盘输入监听器
		my_quiz_price.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 输入中的事件
				// s是初始字符串,start是其中开始索引,count是其中输入的文字数
				// 只允许2位小数
				if (s.toString().contains(".")) {
					// Cuts input to two decimals, e.g. "12.345" becomes "12.34"; setText calls the
					// watcher again with the shortened text.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						my_quiz_price.setText(s);
						my_quiz_price.setSelection(s.length());
					}
				}
				// 小数点第一个符号
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					my_quiz_price.setText(s);
					my_quiz_price.setSelection(2);
				}
				// 小数的0位数
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						my_quiz_price.setText(s.subSequence(0, 1));
						my_quiz_price.setSelection(1);
						return;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// 输入前的事件
				// s是初始字符串,start是其中开始索引,count是输入前原字符串的字符数

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 输入结束的事件
				if (!TextUtils.isEmpty(my_quiz_price.getText().toString())) {
					// A quiz price above the unit price replaces the total with shipping plus quiz
					// price, e.g. price_tr 8, quiz 120 and allPrice 100 give "128.0"; the sum is
					// computed before the "" is appended, and it is not run through df.
					if (Double.parseDouble(my_quiz_price.getText().toString()) 
							> allPrice) {
						allprice.setText(price_tr + Double
								.parseDouble(my_quiz_price.getText().toString()) + "");
						}
				}
			}
		});

	}

	private void initView() {

		addressLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ImmediatelyBuyOrder.this, Receivinginfo.class);
				// Request code 0 routes the returned address to the first branch of
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();
			}
		});

		name.setText("确认订单");

		order.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Checks run in order: address, then delivery label, then for quiz orders a quiz
				// price not below the unit price; a plain buy submits after the first two checks.
				if (TextUtils.isEmpty(address_id)) {
					Toast.makeText(ImmediatelyBuyOrder.this, "请选择收货地址",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(delivery_way.getText().toString())) {
					Toast.makeText(ImmediatelyBuyOrder.this, "请选择配送方式",
							Toast.LENGTH_SHORT).show();
				} else if (GoodsDetailActivity.JINGCAI.equals(type)) {

					if (TextUtils.isEmpty(my_quiz_price.getText().toString())) {
						Toast.makeText(ImmediatelyBuyOrder.this, "竞猜价格不能小于原价",
								Toast.LENGTH_SHORT).show();
					}

					else if (!TextUtils.isEmpty(my_quiz_price.getText()
							.toString())) {
						if (Double
								.parseDouble(my_quiz_price.getText().toString()) < allPrice) {

							Toast.makeText(ImmediatelyBuyOrder.this, "竞猜价格不能小于原价",
									Toast.LENGTH_SHORT).show();
						} else {
							commitOrder(transfee);
						}
					}
				} else {
					commitOrder(transfee);
				}
			}
		});

		increaseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String lastCost = costVoucherTextView.getText().toString();
				// Spends coupons in steps of 5 only while the new spent amount stays within the
				// balance and the total is at least 5, e.g. balance 12 and spent 10 gives 15,
				// which is rejected.
				double newCostValue = Double.parseDouble(lastCost) + 5.0;

				if (newCostValue <= voucherTotalValue
						&& Double.parseDouble(allprice.getText().toString()) >= 5.0) {
					costVoucherTextView.setText(df.format(newCostValue));

					String lastRemain = remainVoucherValueTextView.getText().toString();
					double newRemainValue = Double.parseDouble(lastRemain) - 5.0;
					remainVoucherValueTextView.setText(df.format(newRemainValue));
					// The same 5 moves from the remaining balance to the spent amount and off the
					// displayed total, keeping the three views consistent.
					allprice.setText(df.format(Double.parseDouble(allprice
							.getText().toString()) - 5.0));
				}

			}
		});

		reduceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String currentValue = costVoucherTextView.getText().toString();
				double newValue = Double.parseDouble(currentValue) - 5.0;
				// Stepping back stops at zero spent; the 5 returns to the remaining balance and to
				// the total.
				if (newValue >= 0) {
					costVoucherTextView.setText(df.format(newValue));

					String lastRemain = remainVoucherValueTextView.getText().toString();
					double newRemainValue = Double.parseDouble(lastRemain) + 5.0;
					remainVoucherValueTextView.setText(df.format(newRemainValue));
					allprice.setText(df.format(Double.parseDouble(allprice.getText().toString()) + 5.0));
				}
			}
		});

		useIntroduceTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImmediatelyBuyOrder.this, CouponIntroActivity.class);
				startActivity(intent);
			}
		});

	}

	// 处理收货地址和配送方式页面回传的数据
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 marks a confirmed choice; onResume runs after this and reloads the stored
		// recipient fields too.
		if ((requestCode == 0) && (resultCode == 1)) {
			String nameString = data.getStringExtra("true_name");
			String adressString = data.getStringExtra("address");
			String tel_phoneString = data.getStringExtra("mob_phone");
			nameadress.setText("姓名：" + nameString);
			number.setText("电话：" + tel_phoneString);
			adress.setText("地址：" + adressString);
			address_id = PreferencesUtils.getString(this,
					member_id + "address_id");
		} else if ((requestCode == 10) && (resultCode == 1)) {
			// 配送费
			String tansport_abbreviation = data
					.getStringExtra("tansport_abbreviation");
			String tansport_price = data.getStringExtra("tansport_price");
			String tansport_name = data.getStringExtra("tansport_name");
			delivery_way.setText(tansport_name + "");
			// Swaps the old fee for the new one, e.g. total 100.00 with fee 0 and a new fee 8
			// gives 108.00, then switching to 12 gives 108 - 8 + 12 = 112.00.
			double totalPrice = Double.parseDouble(allprice.getText().toString())
					- price_tr + Double.parseDouble(tansport_price);
			price_tr = Double.parseDouble(tansport_price);
			if (TextUtils.isEmpty(my_quiz_price.getText().toString())) {
				allprice.setText(df.format(totalPrice));
			} else {
				// When the quiz price exceeds the unit price, the total becomes quiz price plus
				// the new fee instead, matching the watcher's rule.
				if (Double.parseDouble(my_quiz_price.getText().toString()) 
						<= allPrice) {
					allprice.setText(df.format(totalPrice));
				} else {
					allprice.setText(df.format(Double.parseDouble(my_quiz_price
							.getText().toString())
							+ price_tr));
				}
			}
			transfee = tansport_abbreviation;
		}
	}

	// 确认订单
	private void commitOrder(String transfee) {
		// user_cost and coupons_cost are taken from the view texts, so they include every voucher
		// and shipping adjustment made so far.
		HttpUtils_2.post("https://www.mall.example/mobile/api.php", new ApiParams()
				.with("commend", "add_order_now").with("member_id", member_id)
				.with("sign", sign)
				.with("user_cost", allprice.getText().toString())
				.with("coupons_cost", costVoucherTextView.getText().toString())
				.with("spec_id", spec_id)
				.with("goods_num", num == null ? defNum : num)
				.with("goods_id", goods_id)
				.with("address_id", address_id)
				.with("store_id", goodsHashMap.get("store_id"))
				.with("quiz_price", my_quiz_price.getText().toString() + "")
				.with("transfee", transfee + "")
				.with("order_message", ""),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						if (responseBody != null) {
							String resultJson = new String(responseBody);

							HashMap<String, String> jiexiJson = jiexiJson(resultJson);
							// Any code other than "200", including the fallback map from a parse
							// failure, shows the mapped msg.
							if (!"200".equals(jiexiJson.get("code"))) {
								String msg = jiexiJson.get("msg");
								Toast.makeText(ImmediatelyBuyOrder.this, msg, Toast.LENGTH_LONG)
										.show();

							} else {
								// With code "200" but no order_sn, for example when a data field
								// is missing, nothing further happens.
								if(!TextUtils.isEmpty(jiexiJson.get("order_sn"))){
									// 跳转的支付页面
									tiaozhuan(jiexiJson.get("goods_name"),
											jiexiJson.get("goods_name"),
											allprice.getText().toString(),
											jiexiJson.get("order_sn"));
								}

							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (responseBody == null) {
							return;
						}
						String str = new String(responseBody);

						JSONObject object;
						try {
							object = new JSONObject(str);
							object.getString("msg");

							Toast.makeText(ImmediatelyBuyOrder.this,
									object.getString("msg") + "", 1).show();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	// 跳转到支付页面
	private void tiaozhuan(String nameString, String miaoshu, String price,
			String number2) {
		Intent intent = new Intent();
		intent.setClass(this, zhifu.class);
		intent.putExtra("nameString", nameString);
		intent.putExtra("miaoshu", miaoshu);
		intent.putExtra("price", price);
		intent.putExtra("number", number2);
		intent.putExtra("true_name", true_name);
		intent.putExtra("mob_phone", mob_phone);
		intent.putExtra("address", address);
		intent.putExtra("allPrice", allprice.getText().toString());
		startActivity(intent);
		// Finishing after starting the payment screen keeps the back button from returning to an
		// order that is already placed.
		finish();
	}

	/**
	 * Returns code plus six data fields for "200", or code plus msg otherwise; on a parse error it
	 * adds a fallback msg, and the code key may be missing.
	 */
	private HashMap<String, String> jiexiJson(String json) {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject object;
		try {
			object = new JSONObject(json);

			if (object != null) {
				map.put("code", object.getString("code"));
				if ("200".equals(object.getString("code"))) {
					JSONObject data = object.getJSONObject("data");

					if (data != null) {
						map.put("order_sn", data.getString("order_sn"));
						map.put("goods_name", data.getString("goods_name"));
						map.put("store_name", data.getString("store_name"));
						map.put("member_name", data.getString("member_name"));
						map.put("add_time", data.getString("add_time"));
						map.put("order_amount", data.getString("order_amount"));
					}
				} else {
					map.put("msg", object.getString("msg"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			map.put("msg", "提交订单失败");
		}

		return map;
	}

	/**
	 * 当前用户余额请求
	 */
	private void lingo() {
		// Sends a GET member_info request whose reply only stores the member's
		// available_predeposit; failures are ignored without notice.
		HttpUtils_2.get(this, "https://www.mall.example/mobile/api.php",
				new ApiParams().with("commend", "member_info")
						.with("member_id", member_id).with("sign", sign),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						// 请求成功调用
						String string = new String(responseBody);

						if (!TextUtils.isEmpty(string)) {
							// 解析查询
							analytical(string);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// 请求失败调用
					}
				});
	}

	private void analytical(String string) {

		try {
			JSONObject jsonObject = new JSONObject(string);
			String code = jsonObject.getString("code");
			jsonObject.getString("msg");

			if ("200".equals(code)) {
				JSONObject data = jsonObject.getJSONObject("data");
				// Stored under a key without the member_id prefix, so each reply overwrites the
				// value left by any earlier member.
				PreferencesUtils.putString(this, "available_predeposit",
						data.getString("available_predeposit"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
