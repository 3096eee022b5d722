/*
 * First step of password recovery. The user enters a phone number and a username, and both must be
 * non-empty before a reset_password request is posted. A progress bar stays visible until either
 * callback runs. analyticalJson reads the code and msg from the reply: on 200 it shows the message
 * (or a default) and closes the screen; on 500 it shows msg if present; for any other code it does
 * nothing.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordOneActivity extends Activity implements
		View.OnClickListener {
	private ImageView back;
	private TextView title;
	private TextView next_action;
	private EditText registe_account, name_account;
	private ProgressBar bar;
	private Button operate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_forget_pwd_one);
		initView();
		initAction();
	}

	// 初始化view
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.name);
		next_action = (TextView) findViewById(R.id.next_action);
		registe_account = (EditText) findViewById(R.id.registe_account);
		name_account = (EditText) findViewById(R.id.name_account);
		bar = (ProgressBar) findViewById(R.id.bar);
		title.setText("找回密码");
	}

	private void initAction() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the next button goes through this class's onClick; back has its own listener above.
		next_action.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next_action:
			// Empty-field check only; the number and name formats are not validated here.
			if (!TextUtils.isEmpty(registe_account.getText().toString())
					&& !TextUtils.isEmpty(name_account.getText().toString())) {
				getUserContactInfo();
			} else {
				Toast.makeText(this, "手机号码或用户名不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 1. 参数commend:reset_password<br>
	 * 2. 参数username:用户名<br>
	 * 3 参数phone:手机号
	 */
	private void getUserContactInfo() {
		// Shown here and hidden in both callbacks, so it disappears whether the request succeeds
		// or fails.
		bar.setVisibility(View.VISIBLE);

		HttpUtils_2.post("http://www.shop.example/mobile/api.php", new ApiParams()
				.with("commend", "reset_password")
				.with("username", name_account.getText().toString())
				.with("phone", registe_account.getText().toString()),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						bar.setVisibility(View.GONE);
						// A null body hides the bar and shows nothing.
						if (response != null) {
							analyticalJson(new String(response));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						bar.setVisibility(View.GONE);
						Toast.makeText(ForgetPasswordOneActivity.this, "发送失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	private void analyticalJson(String response) {
		try {
			JSONObject object = new JSONObject(response);
			if (object != null) {
				// Android's getInt also accepts a numeric string; a missing or non-numeric code
				// throws and leads to the failure toast.
				int code = object.getInt("code");
				// msg is read before the code is checked, so a reply without "msg" counts as a
				// failure even when the code is 200.
				String msg = object.getString("msg");
				if (code == 200) {
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
					}
					// Closes this step only when the server reports 200.
					finish();
				} else if (500 == code) {
					if (!TextUtils.isEmpty(msg))
						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON gets the same toast as a network failure.
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

}
