/*
 * Collects a shipping address and sends it to the shop API. onCreate reads member_id and sign from
 * preferences, then findViewById wires the views. Tapping the region text opens ChoiceActivity for
 * a result, and its extras fill resultCity, area_id and city_id. Save posts add_address with those
 * fields plus the typed text. deleteAddress and modifyMyAddress post del_address and upd_address
 * with address_id, which only getIntentData fills from the launching Intent. Each request closes
 * the screen only when the JSON reply's code is "200", and a transport failure shows a toast.
 */
package com.daldadex.yake.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class AddAddressActivity extends AppCompatActivity {

	private EditText xiangxidizhi;
	private ImageView back;
	private TextView name,address,save,delete;
	/**
	 * Region ids returned by the picker. area_id and city_id can also come from getIntentData, and
	 * all three stay null until one of those runs.
	 */
	private String privce_id,city_id,area_id;
	private String true_name,mob_phone,area_info,addressStr,address_id;
	private EditText shouji, youbian, shouhuorenEditText;
	/**
	 * Region text from the picker, sent as area_info on save. getIntentData sets it to the street
	 * address instead.
	 */
	private String resultCity;
	/**
	 * Read once in onCreate and sent with every request, together with sign.
	 */
	private String member_id;
	private String sign;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addaddress);
		 member_id = PreferencesUtils.getString(this,"member_id");
		 sign = PreferencesUtils.getString(this, "sign");
		// Must follow setContentView, since the lookups search the inflated layout.
		findViewById();
		
	}
	private void findViewById() {
		back = (ImageView) findViewById(R.id.back);
		name = (TextView) findViewById(R.id.name);
		address = (TextView) findViewById(R.id.address);
		xiangxidizhi = (EditText) findViewById(R.id.xiangxidizhi);
		youbian = (EditText) findViewById(R.id.youbian);
		shouji = (EditText) findViewById(R.id.number);
		shouhuorenEditText = (EditText) findViewById(R.id.Receiver);
		delete = (TextView) findViewById(R.id.delete);
		save = (TextView) findViewById(R.id.save);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		name.setText("新建地址");
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddAddressActivity.this, ChoiceActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String info = xiangxidizhi.getText().toString();
				String mob_phone = shouji.getText().toString();
				String true_name = shouhuorenEditText.getText().toString();
				String zip_code = youbian.getText().toString();
				address.getText().toString();
				// The region ids and text come from fields, not from the form, so they hold
				// whatever the last picker result or getIntentData left, possibly null.
				addMyAddress(member_id, sign,true_name,area_id, city_id, info, zip_code, mob_phone, resultCity);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAddress();
			}
		});
		// Delete starts hidden. getIntentData is what shows it, and it also sets the address_id
		// that deleteAddress sends.
		delete.setVisibility(View.GONE);
	}
	/**
	 * Posts del_address for address_id and closes the screen on a "200" code. Any other code or
	 * unparseable JSON leaves the screen open with no message.
	 */
	protected void deleteAddress() {
		HttpUtils_2.post("https://shop.example/mobile/api.php",
				new ApiParams().with("commend", "del_address")
						.with("member_id", member_id)
						.with("sign", sign)
						.with("address_id", address_id)
				, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Decodes the bytes with the platform default charset.
						String string = new String(responseBody);;
						try {
							JSONObject json = new JSONObject(string);
							// getString throws if code is absent. That lands in the catch, where
							// it is only printed.
							String code = json.getString("code");
							if("200".equals(code)){
								AddAddressActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						Toast.makeText(AddAddressActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Fills the form from the launching Intent's extras and reveals Delete, so the screen works on
	 * an existing address.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if(intent != null){
			true_name=intent.getStringExtra("true_name");
			mob_phone=intent.getStringExtra("mob_phone");
			area_info=intent.getStringExtra("area_info");
			addressStr=intent.getStringExtra("address");
			address_id=intent.getStringExtra("address_id");
			// Appending "" turns a missing extra into the literal text "null" rather than an empty
			// field.
			xiangxidizhi.setText(addressStr+"");
			address.setText(area_info+"");
			shouji.setText(mob_phone+"");
			shouhuorenEditText.setText(true_name+"");
			area_id=intent.getStringExtra("area_id");
			city_id=intent.getStringExtra("city_id");
			// Until the region is picked again, save sends the street address as area_info.
			resultCity=addressStr;
			delete.setVisibility(View.VISIBLE);
		}
	}
    /**
     * Request 0 is the region picker started from the address text.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	 // a cancelled pick (e.g. back pressed) also reports result 0 but carries no data
    	 if(requestCode == 0 && resultCode == 0 && intent != null && intent.getExtras() != null){
    		// These keys must match the ones ChoiceActivity puts in its result. privce_id is
    		// stored but not sent by any request here.
    		Bundle data=intent.getExtras();
    		resultCity = data.getString("city");
    		area_id = data.getString("area_id");
    		city_id = data.getString("city_id");
    		privce_id = data.getString("privce_id");
    	    address.setText(resultCity);
    	 }else{
    		 // Any other outcome, including a result with no extras, only prompts the user to pick
    		 // an address and keeps the earlier values.
    		 Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
    	 }
    }
	/**
	 * 添加新地址
	 */
	private void addMyAddress(String member_id, String sign, String true_name, String area_id, String city_id, String addr, String zip_code, String mob_phone, String area_info) {
		// area_info receives the caller's region text (resultCity when called from save). A code
		// other than "200" leaves the screen open silently.
		HttpUtils_2.post("https://shop.example/mobile/api.php",
				new ApiParams().with("commend", "add_address")
				.with("member_id", member_id)
				.with("sign", sign)
				.with("true_name", true_name)
					.with("area_id", area_id)
					.with("city_id", city_id)
					.with("address", addr)
					.with("zip_code", zip_code)
				.with("mob_phone", mob_phone)
				.with("area_info", area_info)
				, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string = new String(responseBody);;
						try {
							JSONObject json = new JSONObject(string);
							String code = json.getString("code");
							if("200".equals(code)){
								AddAddressActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						Toast.makeText(AddAddressActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * 修改新地址
	 */
	private void modifyMyAddress(String member_id, String sign, String true_name, String area_id, String city_id, String addr, String zip_code, String mob_phone, String area_info) {
		// Same request as addMyAddress, but with command upd_address and an added address_id.
		// address_id is not a parameter; it is the field set by getIntentData.
		HttpUtils_2.post("https://shop.example/mobile/api.php",
				new ApiParams().with("commend", "upd_address")
				.with("member_id", member_id)
				.with("sign", sign)
						.with("address_id", address_id)
				.with("true_name", true_name)
							.with("area_id", area_id)
							.with("city_id", city_id)
							.with("address", addr)
							.with("zip_code", zip_code)
							.with("mob_phone", mob_phone)
							.with("area_info", area_info)
				, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string = new String(responseBody);;
						try {
							JSONObject json = new JSONObject(string);
							String code = json.getString("code");
							if("200".equals(code)){
								AddAddressActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						Toast.makeText(AddAddressActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
