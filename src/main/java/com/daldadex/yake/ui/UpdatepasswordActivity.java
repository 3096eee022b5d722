/*
 * Lets a logged-in member change the password. The commit button checks the three fields locally,
 * then posts the old and new passwords together with the stored member_id and sign to the shop
 * API. The screen closes only when the server answers with code 200; any other answer just shows
 * the server's message.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatepasswordActivity extends Activity {
	private EditText old_password, new_password, confirm_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepassword);
		((TextView) findViewById(R.id.name)).setText("修改密码");
		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldStr = old_password.getText().toString();
				String newStr = new_password.getText().toString();
				String confirmStr = confirm_password.getText().toString();
				// The checks run in order, so all three fields must be filled before the match is
				// tested; for example, new abc with confirm abd shows the mismatch toast and sends
				// nothing.
				if (TextUtils.isEmpty(oldStr) || TextUtils.isEmpty(newStr) || TextUtils.isEmpty(confirmStr)) {
					Toast.makeText(UpdatepasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (!newStr.equals(confirmStr)) {
					Toast.makeText(UpdatepasswordActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					updatePassword(oldStr, newStr);
				}
			}
		});
	}

	private void updatePassword(String oldStr, String newStr) {
		// member_id and sign are read from preferences, and getString returns null for a key that
		// was never stored.
		HttpUtils_2.post("https://www.shop.example/mobile/api.php", new ApiParams()
				.with("commend", "update_password")
				.with("member_id", PreferencesUtils.getString(this, "member_id"))
				.with("sign", PreferencesUtils.getString(this, "sign"))
				.with("old_password", oldStr)
				.with("new_password", newStr), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The reply is parsed as JSON with msg and code fields. A body that is not
					// JSON or lacks either field throws JSONException, which is only logged, so
					// the user sees no message.
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					Toast.makeText(UpdatepasswordActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					if ("200".equals(jsonObject.getString("code"))) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Transport and HTTP errors get one fixed message, whatever the status code.
				Toast.makeText(UpdatepasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
