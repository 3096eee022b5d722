/*
 * Registers a new account in two server calls. The code button first checks that a phone number is
 * entered. It then starts a 60-second countdown that locks the button and asks the API to send a
 * code, keeping the reply's data.sign in the sign field. The next button validates the form fields
 * in a fixed order and posts the registration only if a sign is held. On a "200" reply the new
 * member_id, sign and account name are saved to preferences, and HomeActivity is opened in place
 * of this screen.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */

public class RegisterActivity extends Activity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private EditText registe_account;
    private EditText password;
    private EditText confirm_password;
    private EditText email;
    private EditText phone;
    private EditText verification_code;
    private TextView get_verification_code;
    private TextView next_action;
    private EditText referee;
    /**
     * Null until a code request succeeds. It is reset to null at the start of every code reply, so
     * it holds the sign from the latest successful request.
     */
    private String sign = null;
    /**
     * Created in initAction, reused for every code request and cancelled in onDestroy.
     */
    private CountDownTimer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_register);
        initView();
        initAction();
    }

    private void initAction() {
        back.setOnClickListener(this);
        next_action.setOnClickListener(this);
        title.setText("注册");
        // This replaces the listener set on back a few lines above, so a tap on back runs this
        // finish and not the onClick switch.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The countdown runs 60000 ms with a tick every 1000 ms. millisUntilFinished / 1000
        // truncates, so 59400 ms left shows as 59.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                get_verification_code.setText((millisUntilFinished / 1000) + "秒后重发");
                get_verification_code.setBackgroundColor(Color.parseColor("#BBBBBB"));
                get_verification_code.setTextColor(Color.parseColor("#FFFFFF"));
                // Making the view unclickable on every tick blocks a second code request until
                // onFinish makes it clickable again.
                get_verification_code.setClickable(false);
            }
            @Override
            public void onFinish() {
                // Only the background, clickability and label are restored. The white text colour
                // set during the ticks stays.
                get_verification_code.setBackgroundColor(Color.parseColor("#969343"));
                get_verification_code.setClickable(true);
                get_verification_code.setText("获取验证码");
            }
        };
        get_verification_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str_account = phone.getText().toString();
                // Only emptiness is checked here, so any non-empty text is sent as the phone
                // number.
                boolean isOpen = !TextUtils.isEmpty(str_account) ;
                if(isOpen){
                    // The timer starts before the request, so the button locks even when sending
                    // then fails.
                    timer.start();
                    getVerificationCode();
                }else{
                    Toast.makeText(RegisterActivity.this,"手机号不能为空",Toast.LENGTH_SHORT).show();
                    phone.requestFocus();
                }
            }
        });
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.name);
        registe_account = (EditText) findViewById(R.id.registe_account);
        password = (EditText) findViewById(R.id.password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        email = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);
        referee =(EditText) findViewById(R.id.referee);
        verification_code = (EditText) findViewById(R.id.verification_code);
        get_verification_code = (TextView) findViewById(R.id.get_verification_code);
        next_action = (TextView) findViewById(R.id.next_action);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks that would otherwise keep updating views of the finished activity.
        timer.cancel();
        timer = null;
    }

    /**
     * 通过接口获取验证码
     */
    private void getVerificationCode() {
        ApiParams apiParams=new ApiParams().with("commend","makecode").with("phone",phone.getText().toString());
        HttpUtils_2.post("https://shop.example/mobile/api.php", apiParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                // Clearing first means an empty body, invalid JSON or a reply without data.sign
                // all leave sign null. The toast below then reports that as a send failure.
                sign = null;
                if(!TextUtils.isEmpty(result)){
                    analyticalJson(result);
                }
                // Success is judged only by whether a sign was parsed, not by any code in the
                // reply.
                Toast.makeText(RegisterActivity.this,TextUtils.isEmpty(sign)?"验证码发送失败，请重试":"验证码发送成功！",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(RegisterActivity.this,"验证码发送失败，请重试",Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Set by nextStep and read later by analyticalOkJson when the registration reply arrives,
     * which stores it as member_name.
     */
    String registeAccount;
    /**
     * 注册按钮
     */
    private void nextStep() {
        registeAccount= registe_account.getText().toString();
        String passwordstr = password.getText().toString();
        String passwordAgainStr =confirm_password.getText().toString();
        String emailStr = email.getText().toString();
        String phoneStr = phone.getText().toString();
        String refereeStr = referee.getText().toString();
        String verification_codeStr = verification_code.getText().toString();

        // The referee is optional, and an empty field is sent as an empty string.
        if(TextUtils.isEmpty(refereeStr)){
            refereeStr = "";
        }
        // The checks run in this order and stop at the first failure, which shows a message and
        // focuses that field. For example, a filled account with an empty password reports the
        // password even when the email is also empty.
        if(TextUtils.isEmpty(registeAccount)){
            Toast.makeText(RegisterActivity.this,"帐号不能为空",Toast.LENGTH_SHORT).show();
            registe_account.requestFocus();
        }else if(TextUtils.isEmpty(passwordstr)){
            Toast.makeText(RegisterActivity.this,"密码不能为空",Toast.LENGTH_SHORT).show();
            password.requestFocus();
        }else if(TextUtils.isEmpty(passwordAgainStr)){
            Toast.makeText(RegisterActivity.this,"确认密码不能为空",Toast.LENGTH_SHORT).show();
            confirm_password.requestFocus();
        }else if(!passwordstr.equals(passwordAgainStr)){
            Toast.makeText(RegisterActivity.this,"两次密码不一致",Toast.LENGTH_SHORT).show();
            confirm_password.requestFocus();
        }else if(TextUtils.isEmpty(emailStr)){
            Toast.makeText(RegisterActivity.this,"邮箱不能为空",Toast.LENGTH_SHORT).show();
            email.requestFocus();
        }else if(TextUtils.isEmpty(phoneStr)){
            Toast.makeText(RegisterActivity.this,"手机号不能为空",Toast.LENGTH_SHORT).show();
            phone.requestFocus();
        }else if(TextUtils.isEmpty(verification_codeStr)){
            Toast.makeText(RegisterActivity.this,"验证码不能为空",Toast.LENGTH_SHORT).show();
            verification_code.requestFocus();
        }else{
            // Reached only when all six required fields are non-empty. Email and phone get no
            // other check.
            registe(registeAccount,passwordstr,emailStr,phoneStr,refereeStr,verification_codeStr);
        }
    }

    /**
     * 注册
     * @param registeAccount 注册的帐号
     * @param passwordstr 注册时设置的密码
     * @param emailStr 邮箱
     * @param phoneStr 手机号
     * @param refereeStr 推荐人
     * @param verification_codeStr 验证码
     */
    private void registe(String registeAccount, String passwordstr,
                                String emailStr, String phoneStr,
                                String refereeStr, String verification_codeStr) {
        // Without a sign from an earlier code request nothing is sent, and the user is asked to
        // fetch a new code.
        if (!TextUtils.isEmpty(sign) ) {
            // The already-matched password fills both the userpassword and confirmpassword
            // parameters, and the sign from the code reply goes with the captcha.
            ApiParams apiParams = new ApiParams().with("commend", "registration")
                    .with("username", registeAccount)
                    .with("userpassword", passwordstr)
                    .with("confirmpassword", passwordstr)
                    .with("email", emailStr)
                    .with("phone", phoneStr)
                    .with("captcha", verification_codeStr)
                    .with("sign", sign)
                    .with("referee",refereeStr);
            HttpUtils_2.post("https://shop.example/mobile/api.php",apiParams,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String result = new String(responseBody);
                            // An empty body shows nothing. Only HTTP failures get the failure
                            // toast below.
                            if (!TextUtils.isEmpty(result)){
                                analyticalOkJson(result);
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Toast.makeText(RegisterActivity.this,"注册失败，请重试",Toast.LENGTH_SHORT).show();
                        }
                    });
        }else{
            Toast.makeText(RegisterActivity.this,"请重新获取验证码",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 解析sign
     * @param result 回调的JSON数据
     */
    private void analyticalJson(String result) {
        // Reads data.sign from the makecode reply. A missing data object or sign key throws
        // JSONException, which is logged and leaves sign null after the caller's reset.
        try {
            JSONObject object=new JSONObject(result);
            if(object!=null){
                JSONObject object1 =object.getJSONObject("data");
                if(object1!=null){
                    sign=object1.getString("sign");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 解析注册时的返回值并跳转
     * @param result 回调的JSON数据
     */
    private void analyticalOkJson(String result) {
        // Any non-empty msg from the server is shown first, whatever the code, so failures are
        // reported in the server's own text. A missing code or msg key throws before anything is
        // shown.
        try {
            JSONObject jsonObject =new JSONObject(result);
            if(jsonObject != null){
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("msg");
                if(!TextUtils.isEmpty(msg)){
                    Toast.makeText(RegisterActivity.this,msg,Toast.LENGTH_SHORT).show();
                }
                if("200".equals(code)){
                    JSONObject object=jsonObject.getJSONObject("data");
                    if(object !=null){
                        // member_id and sign are stored under the same preference keys that
                        // Receivinginfo reads for its address request. member_name comes from the
                        // registeAccount field set in nextStep.
                        PreferencesUtils.putString(RegisterActivity.this, "member_id",object.getString("member_id"));
                        PreferencesUtils.putString(RegisterActivity.this, "sign",object.getString("sign"));
                        PreferencesUtils.putString(RegisterActivity.this, "member_name",registeAccount);
                        Intent intent = new Intent();
                        intent.setClass(RegisterActivity.this, HomeActivity.class);
                        // HomeActivity receives type=SplashActivity as an extra. finish removes
                        // this screen, so back does not return to the form.
                        intent.putExtra("type", "SplashActivity");
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // In practice only next_action reaches this switch, because back's listener was replaced
        // in initAction.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.next_action:
                nextStep();
                break;
        }
    }
}
