/*
 * Collects a user name and password, posts them to the shop API's login command, and on a "200"
 * reply saves the returned member profile to preferences and closes itself. onCreate binds the
 * views in initView, then initAction sets the title and wires the buttons. Back and register leave
 * the screen, forgot-password opens another screen on top, and the login button checks the input
 * before calling lingo. lingo's callback hands the reply body to analyticalJson, which shows the
 * server message and stores the session fields.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class Loginactivity extends Activity {

    private EditText login_user, login_passwd;
    private TextView login_action, registe, forget_passwd;
    private ImageView back;
    private TextView title;
    ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_login);
        // initView must run before initAction, because initAction sets the title text and attaches
        // listeners to the views that initView finds.
        initView();
        initAction();
    }

    private void initView() {
        login_user = (EditText) findViewById(R.id.login_user);
        login_passwd = (EditText) findViewById(R.id.login_passwd);
        login_action = (TextView) findViewById(R.id.login_action);
        registe = (TextView) findViewById(R.id.registe);
        forget_passwd = (TextView) findViewById(R.id.forget_passwd);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.name);
        bar = (ProgressBar) findViewById(R.id.bar);
    }

    private void initAction() {
        title.setText("登录");
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        registe.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Loginactivity.this,
                        RegisterActivity.class);
                startActivity(intent);
                // Finishing here removes the login screen from the back stack, unlike the
                // forgot-password path below, which keeps it so Back returns here.
                finish();
            }
        });
        forget_passwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Loginactivity.this,
                        ForgetPasswordOneActivity.class);
                startActivity(intent);
            }
        });

        login_action.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String user_name = login_user.getText().toString();
                String passwd = login_passwd.getText().toString();
                // Only empty fields are rejected; a password of a single space passes and is sent
                // as typed.
                if (TextUtils.isEmpty(user_name) || TextUtils.isEmpty(passwd)) {
                    Toast.makeText(Loginactivity.this, "用户名密码不能为空",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                lingo(user_name, passwd);

            }
        });
    }

    /**
     * Sends the login command with the typed credentials and keeps the progress bar visible until
     * either callback hides it; the reply is parsed only when it decodes to a non-empty string.
     */
    private void lingo(String user_name, String passwd) {
        bar.setVisibility(View.VISIBLE);
        HttpUtils_2.post(
                "https://www.shop.example/mobile/api.php",
                new ApiParams().with("commend", "login")
                        .with("username", user_name)
                        .with("password", passwd),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        bar.setVisibility(View.GONE);
                        // Decodes with the platform default charset, which is UTF-8 on Android.
                        String str = new String(responseBody);
                        if (!TextUtils.isEmpty(str)) {
                            analyticalJson(str);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        bar.setVisibility(View.GONE);
                        Toast.makeText(Loginactivity.this, "登录失败",
                                Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Reads code and msg with getString, which throws when either key is missing; any msg is
     * shown, and only code "200" stores the profile and closes the screen, so a login rejected
     * with another code leaves the user here with the server's message.
     */
    private void analyticalJson(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
            if ("200".equals(code)) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                // The stored member_id and sign are what the address and favorites screens read
                // back to authorize their requests; each key is written as soon as its field is
                // read, so a missing field throws after earlier keys are already saved.
                PreferencesUtils.putString(this, "member_id", dataObject.getString("member_id"));
                PreferencesUtils.putString(this, "sign", dataObject.getString("sign"));
                PreferencesUtils.putString(this, "member_avatar", dataObject.getString("member_avatar"));
                PreferencesUtils.putString(this, "member_name", dataObject.getString("member_name"));
                PreferencesUtils.putString(this, "member_sex", dataObject.getString("member_sex"));
                PreferencesUtils.putString(this, "member_email", dataObject.getString("member_email"));
                PreferencesUtils.putString(this, "member_qq", dataObject.getString("member_qq"));
                PreferencesUtils.putString(this, "member_phone", dataObject.getString("member_phone"));
                PreferencesUtils.putString(this, "available_predeposit", dataObject.getString("available_predeposit"));
                PreferencesUtils.putString(this, "freeze_predeposit", dataObject.getString("freeze_predeposit"));
                PreferencesUtils.putString(this, "member_points", dataObject.getString("member_points"));
                finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing key ends here, with the same toast as a network failure.
            Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show();
        }
    }
}
