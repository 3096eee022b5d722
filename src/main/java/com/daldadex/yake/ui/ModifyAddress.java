/*
 * Lets the user create, edit or delete one delivery address through the shop API, using the
 * member_id and sign saved at login. onCreate binds views and listeners, then getIntentData picks
 * the mode. An incoming address_id prefills the form, shows the delete button and sets isModify;
 * without it the form starts empty for a new address. The region is chosen in ChoiceActivity,
 * whose result updates area_id, city_id and resultCity. Save sends upd_address or add_address
 * depending on isModify, delete sends del_address, and each request closes the screen only when
 * the reply's code is "200".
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
 * 修改地址
 */
public class ModifyAddress extends Activity {

    private ImageView back;
    private TextView name;
    private TextView address, save, delete;
    /**
     * Region text sent as area_info when adding; set from the ChoiceActivity result, or to the
     * incoming street address in edit mode.
     */
    String resultCity;
    private EditText shouhuorenEditText, shouji, xiangxidizhi, youbian;
    /**
     * Values copied from the launching Intent in edit mode; address_id stays null for a new
     * address and is what the update and delete requests use to name the record.
     */
    private String true_name, mob_phone, area_info, address_id, addressStr;
    /**
     * Chooses between the update and add requests on save; only getIntentData sets it to true, and
     * only when an address_id extra is present.
     */
    private boolean isModify = false;
    String member_id;
    String sign;
    /**
     * Region ids sent with add and update; filled from the launching Intent in edit mode and
     * overwritten by each accepted ChoiceActivity result.
     */
    String area_id;
    String city_id;
    String privce_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addaddress);
        // These are the session keys Loginactivity writes after a successful login, read here
        // before any request can be sent.
        member_id = PreferencesUtils.getString(this, "member_id");
        sign = PreferencesUtils.getString(this, "sign");
        back = (ImageView) findViewById(R.id.back);
        name = (TextView) findViewById(R.id.name);
        address = (TextView) findViewById(R.id.address);
        xiangxidizhi = (EditText) findViewById(R.id.xiangxidizhi);
        youbian = (EditText) findViewById(R.id.youbian);
        shouji = (EditText) findViewById(R.id.number);
        shouhuorenEditText = (EditText) findViewById(R.id.Receiver);
        delete = (TextView) findViewById(R.id.delete);
        save = (TextView) findViewById(R.id.save);

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        address.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModifyAddress.this,
                        ChoiceActivity.class);
                // Request code 0 is what onActivityResult checks before it accepts the chosen
                // region.
                startActivityForResult(intent, 0);

            }
        });
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String xiangxidizhi1 = xiangxidizhi.getText().toString();
                String number = shouji.getText().toString();
                String receiver = shouhuorenEditText.getText().toString();
                String youbian1 = youbian.getText().toString();
                String area = address.getText().toString();
                // Edit mode sends the text currently shown in the region field as area_info, while
                // add mode sends resultCity as set by the last accepted ChoiceActivity result.
                if (isModify) {
                    modifyMyAddress(member_id, sign, receiver, area_id, city_id,
                            xiangxidizhi1, youbian1, number, area);
                } else {
                    addMyAddress(member_id, sign, receiver, area_id, city_id,
                            xiangxidizhi1, youbian1, number, resultCity);
                }
            }
        });

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAddress();
            }
        });
        // Runs last so the views it fills and hides are already bound.
        getIntentData();
    }

    /**
     * Posts del_address for the address_id received in the Intent; the delete button is shown only
     * in edit mode. Any msg from the reply is shown, code "200" closes the screen, and a malformed
     * reply is only logged.
     */
    protected void deleteAddress() {
        HttpUtils_2.post("https://www.shop.example/mobile/api.php",
                new ApiParams().with("commend", "del_address")
                        .with("member_id", member_id).with("sign", sign)
                        .with("address_id", address_id),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // A reply missing code or msg throws and is only logged, so the screen
                        // stays open with no message.
                        String jsonString = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(ModifyAddress.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                            if ("200".equals(code)) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        Toast.makeText(ModifyAddress.this, "删除失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * 获取传递过来的数据，判断是修改地址还是新增地址
     */
    private void getIntentData() {

        Intent intent = getIntent();
        // The presence of address_id alone selects edit mode; the other extras may still be null.
        if (intent.getStringExtra("address_id") != null) {
            true_name = intent.getStringExtra("true_name");
            mob_phone = intent.getStringExtra("mob_phone");
            area_info = intent.getStringExtra("area_info");
            addressStr = intent.getStringExtra("address");
            address_id = intent.getStringExtra("address_id");

            // Concatenating with "" makes a missing extra display as the word null instead of
            // passing null to setText.
            xiangxidizhi.setText("" + addressStr);
            address.setText("" + area_info);
            shouji.setText("" + mob_phone);
            shouhuorenEditText.setText("" + true_name);
            area_id = intent.getStringExtra("area_id");
            city_id = intent.getStringExtra("city_id");
            resultCity = addressStr;
            delete.setVisibility(View.VISIBLE);
            isModify = true;
            //设置标题
            name.setText("修改地址");
        } else {
            //设置标题
            name.setText("新建地址");
            delete.setVisibility(View.GONE);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts the result only for request 0 with result code 0 and a non-null extras bundle.
        // Backing out of ChoiceActivity without data, or any other code, shows the prompt to
        // choose an address and keeps the earlier region.
        if (requestCode == 0 && resultCode == 0 && data != null && data.getExtras() != null) // 从ChoiceActivity返回
        {

            Bundle extra = data.getExtras();
            // These four keys must match the names ChoiceActivity puts in its result;
            // Bundle.getString yields null for a missing key.
            resultCity = extra.getString("city");
            area_id = data.getExtras().getString("area_id");
            city_id = data.getExtras().getString("city_id");
            privce_id = data.getExtras().getString("privce_id");

            // Only the displayed text changes here; the ids above are what the save requests
            // carry.
            address.setText(resultCity);

        } else {
            Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The parameters shadow the fields of the same names, so the request uses exactly the values
     * the save listener passed in. It posts add_address without an address_id and handles the
     * reply like delete: msg shown, "200" closes, bad JSON logged, network failure toasts.
     */
    private void addMyAddress(String member_id, String sign, String true_name,
                              String area_id, String city_id, String address, String zip_code,
                              String mob_phone, String area_info) {

        HttpUtils_2.post(
                "https://www.shop.example/mobile/api.php",
                new ApiParams().with("commend", "add_address")
                        .with("member_id", member_id).with("sign", sign)
                        .with("true_name", true_name)
                        .with("area_id", area_id).with("city_id", city_id)
                        .with("address", address).with("zip_code", zip_code)
                        .with("mob_phone", mob_phone)
                        .with("area_info", area_info),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String jsonString = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(ModifyAddress.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                            if ("200".equals(code)) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        Toast.makeText(ModifyAddress.this, "添加失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Same request shape as addMyAddress plus address_id, which is read from the field rather than
     * a parameter, so it carries the id received in the Intent.
     */
    private void modifyMyAddress(String member_id, String sign,
                                 String true_name, String area_id, String city_id, String address,
                                 String zip_code, String mob_phone, String area_info) {
        HttpUtils_2.post(
                "https://www.shop.example/mobile/api.php",
                new ApiParams().with("commend", "upd_address")
                        .with("member_id", member_id).with("sign", sign)
                        .with("address_id", address_id)
                        .with("true_name", true_name)
                        .with("area_id", area_id).with("city_id", city_id)
                        .with("address", address).with("zip_code", zip_code)
                        .with("mob_phone", mob_phone)
                        .with("area_info", area_info),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String jsonString = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            String code = jsonObject.getString("code");
                            String msg = jsonObject.getString("msg");
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(ModifyAddress.this, msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Closing on "200" returns to whichever screen opened this one for
                            // editing.
                            if ("200".equals(code)) {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        Toast.makeText(ModifyAddress.this, "添加失败",
                                Toast.LENGTH_SHORT).show();

                    }
                });

    }
}
