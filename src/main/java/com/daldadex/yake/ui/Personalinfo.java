/*
 * Shows and edits the member's profile. On create it reads member_id and sign from preferences and
 * sends two member_info requests: one reads the coupon balance into voucherBalancetxt, and the
 * other fills the name, sex, email, QQ, phone, balance and points views. Sex and QQ are changed
 * through a choice dialog and a numeric text dialog. Each writes its new value into the shared
 * field sex_choice or my_QQ, then xiugai posts both fields together, and analyticalChangeSexJson
 * shows the server's message.
 */
package com.daldadex.yake.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Personalinfo extends Activity {
	private TextView titleView; // 标题
	private ImageView backImageView; // 返回键
	/**
	 * Always shows two digits after the point and forces none before it: 12.5 becomes 12.50 and
	 * 0.5 becomes .50.
	 */
	private DecimalFormat df = new DecimalFormat("#.00");
	private TextView voucherBalancetxt;
	/** 我的名字 */
	private TextView member_name;
	/** 我的性别 */
	private TextView member_sex;
	/** 修改性别的标识，1是男，2是女 */
	private String sex_choice = "";
	/** 我的邮箱 */
	private TextView member_email;
	/** 我的QQ */
	private TextView member_qq;
	/** 修改后的QQ */
	private String my_QQ = "";
	/** 我的手机 */
	private TextView member_phone;
	/** 可用余额 */
	private TextView available_predeposit;
	/** 冻结余额 */
	private TextView freeze_predeposit;
	/** 积分 */
	private TextView member_points;
	/**
	 * Login id and signature from preferences; they are read once in onCreate and sent with every
	 * request in this screen.
	 */
	private String member_id;
	private String sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gerenzhongxin);
		titleView = (TextView) findViewById(R.id.name);
		titleView.setText("个人信息");
		backImageView = (ImageView) findViewById(R.id.back);
		member_name = (TextView) findViewById(R.id.member_name);
		member_sex = (TextView) findViewById(R.id.member_sex);
		member_sex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSexDialog("性别", "member_sex");

			}
		});
		member_email = (TextView) findViewById(R.id.member_email);
		member_qq = (TextView) findViewById(R.id.member_qq);
		member_phone = (TextView) findViewById(R.id.member_phone);
		available_predeposit = (TextView) findViewById(R.id.available_predeposit);
		freeze_predeposit = (TextView) findViewById(R.id.freeze_predeposit);
		voucherBalancetxt = (TextView) findViewById(R.id.voucher_balance);
		member_points = (TextView) findViewById(R.id.member_points);
		// These must be read before obtainVoucher and lingo run at the end of onCreate, because
		// both requests send them.
		member_id = PreferencesUtils.getString(Personalinfo.this, "member_id");
		sign = PreferencesUtils.getString(Personalinfo.this, "sign");
		member_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog("qq", member_qq, "member_qq");

			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Both requests ask for member_info; the replies may arrive in either order, since they
		// fill different views.
		obtainVoucher();
		lingo();
	}

	/**
	 * Parses the coupon reply. With code 200 it reads data.member_coupons as a double and shows it
	 * formatted, unless the value is zero, in which case the view keeps its text. Any other code
	 * shows the server's msg in a toast, and a bad number or missing key is caught and only
	 * logged.
	 */
	private void fromByteArray(byte[] response) {
		String entity = new String(response);
		try {
			JSONObject jsonEntity = new JSONObject(entity);
			if ("200".equals(jsonEntity.getString("code"))) {
				Double voucherBalanceValue = Double
						.parseDouble(jsonEntity.getJSONObject("data").getString("member_coupons"));
				if (voucherBalanceValue != 0) {
					voucherBalancetxt.setText(df.format(voucherBalanceValue));
				}
			} else {
				Toast.makeText(Personalinfo.this, jsonEntity.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts member_info and passes the raw body to fromByteArray; a failed request shows a network
	 * toast.
	 */
	public void obtainVoucher() {
		HttpUtils_2.post("https://api.mall.example/mobile/api.php",
				new ApiParams().with("commend", "member_info").with("member_id", member_id).with("sign", sign),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						fromByteArray(responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Toast.makeText(Personalinfo.this, "英雄，你的网络不给力", Toast.LENGTH_SHORT).show();

					}

				});
	}

	/**
	 * 获取个人信息
	 * */
	private void lingo() {
		// Sends the same member_info command as obtainVoucher, but as a GET; an empty body is
		// skipped.
		HttpUtils_2.get(Personalinfo.this, "https://api.mall.example/mobile/api.php",
				new ApiParams().with("commend", "member_info").with("member_id", member_id).with("sign", sign),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string = new String(responseBody);
						if (!TextUtils.isEmpty(string)) {
							analyticalJson(string);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Toast.makeText(Personalinfo.this, "获取信息失败", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Reads the profile from data only when code is 200; other codes are dropped without a
	 * message. A missing key anywhere stops the whole parse before any view is set.
	 */
	private void analyticalJson(String string) {
		try {
			String member_name;
			String member_sex;
			String member_email;
			String member_qq;
			String member_phone;
			String available_predeposit;
			String freeze_predeposit;
			String member_points;

			JSONObject jsonObject = new JSONObject(string);
			String code = jsonObject.getString("code");
			// getString throws when msg is missing, so a reply without msg is treated as a parse
			// failure even when the code is 200.
			jsonObject.getString("msg");
			if ("200".equals(code)) {
				JSONObject object = jsonObject.getJSONObject("data");
				member_name = object.getString("member_name");
				member_sex = object.getString("member_sex");
				member_email = object.getString("member_email");
				member_qq = object.getString("member_qq");
				member_phone = object.getString("member_phone");
				available_predeposit = object.getString("available_predeposit");
				freeze_predeposit = object.getString("freeze_predeposit");
				member_points = object.getString("member_points");
				// Seeding sex_choice and my_QQ with the server values matters because xiugai sends
				// both; without this, changing one would send an empty value for the other.
				sex_choice = member_sex;
				my_QQ = member_qq;
				setdata(member_name, member_sex, member_qq, member_phone, available_predeposit, member_email,
						freeze_predeposit, member_points);

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 弹出性别选框
	 */
	private void showSexDialog(String title, String memberSex) {
		AlertDialog.Builder builder1;
		// 获取sdk版本号
		if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
			builder1 = new AlertDialog.Builder(Personalinfo.this,
					AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder1 = new AlertDialog.Builder(Personalinfo.this);
		}
		builder1.setTitle("请选择" + title);
		final String[] sexs = { "男", "女" };
		// -1 preselects nothing. which is 0 for 男 and 1 for 女, stored as "1" or "2", the same
		// codes setdata reads.
		builder1.setSingleChoiceItems(sexs, -1, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				sex_choice = (which + 1) + "";
				member_sex.setText(sexs[which]);
				dialog.dismiss();
				// sex_choice is set before this call because xiugai reads the shared fields, not
				// its arguments.
				xiugai(memberSex, sex_choice);
			}
		});

		Dialog choiceDialog = builder1.create();
		choiceDialog.show();
	}

	private void setdata(String member_name, String member_sex, String member_qq, String member_phone,
			String available_predeposit, String member_email, String freeze_predeposit, String member_points) {
		// Each value is shown only when it is non-empty and not the text null, which org.json
		// returns for a JSON null; otherwise the view keeps its layout text.
		if(!TextUtils.isEmpty(member_name)&&!"null".equals(member_name)){
			this.member_name.setText(member_name + "");
		}
		if(!TextUtils.isEmpty(member_sex)&&!"null".equals(member_sex)){
			// Codes 1, 2 and 3 map to male, female and private; any other code leaves the view
			// unchanged.
			if ("1".equals(member_sex)) {
				this.member_sex.setText("男");
			} else if ("2".equals(member_sex)) {
				this.member_sex.setText("女");
				
			}  
			else if ("3".equals(member_sex)) {
				this.member_sex.setText("保密");
			}
		}if(!TextUtils.isEmpty(member_qq)&&!"null".equals(member_qq)){
			this.member_qq.setText(member_qq + "");
		}if(!TextUtils.isEmpty(member_phone)&&!"null".equals(member_phone)){
			this.member_phone.setText(member_phone + "");
		}if(!TextUtils.isEmpty(available_predeposit)&&!"null".equals(available_predeposit)){
			this.available_predeposit.setText(available_predeposit + "");
		}if(!TextUtils.isEmpty(member_email)&&!"null".equals(member_email)){
			this.member_email.setText(member_email + "");
		}if(!TextUtils.isEmpty(freeze_predeposit)&&!"null".equals(freeze_predeposit)){
			this.freeze_predeposit.setText(freeze_predeposit + "");
		}if(!TextUtils.isEmpty(member_points)&&!"null".equals(member_points)){
			this.member_points.setText(member_points + "");
		}
		

	}

	/**
	 * 弹出框
	 * */
	protected void dialog(String content, TextView member_qq, String id) {
		// The EditText is kept in a field so that the confirm listener can read it.
		text = new EditText(this);
		// 2 is InputType.TYPE_CLASS_NUMBER, so the keyboard offers digits.
		int inputType = 2;
		if (text != null) {
			text.setInputType(inputType);
			AlertDialog.Builder builder = new AlertDialog.Builder(Personalinfo.this);
			builder.setView(text);
			builder.setTitle("修改" + content);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// An empty entry closes the dialog without changing the view or sending
					// anything.
					if (!TextUtils.isEmpty(text.getText().toString())) {
						member_qq.setText(text.getText().toString());
						my_QQ = text.getText().toString();
						xiugai(id, my_QQ);
					}
					dialog.dismiss();
				}
			});

			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	EditText text = null;

	/**
	 * 修改信息，现在只设置修改性别和QQ，只需要调一个接口修改
	 * */
	private void xiugai(String id, String vaule) {
		// Every update sends both sex_choice and my_QQ, plus empty true-name and ww values, so the
		// request carries the latest value of each field no matter which one was edited.
		HttpUtils_2.post(
				"https://api.mall.example/mobile/api.php", new ApiParams()
						.with("commend", "update_member_info")
				.with("member_id", member_id).with("sign", sign)
						.with("member_truename", "")
				.with("member_sex", sex_choice).with("member_qq", my_QQ)
						.with("member_ww", ""),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] Response) {
						// A null body counts as a failure.
						if (Response != null) {
							analyticalChangeSexJson(new String(Response));
						} else {
							Toast.makeText(Personalinfo.this, "修改失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Toast.makeText(Personalinfo.this, "修改失败", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Shows the server's msg for any code when msg is non-empty. A non-200 code with an empty msg,
	 * or a body that is not JSON with code and msg, shows the generic failure toast.
	 */
	private void analyticalChangeSexJson(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			String code = jsonObject.getString("code");
			String msg = jsonObject.getString("msg");
			if ("200".equals(code)) {
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(Personalinfo.this, msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(Personalinfo.this, msg, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Personalinfo.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			Toast.makeText(Personalinfo.this, "修改失败", Toast.LENGTH_SHORT).show();
		}

	}
}
