/*
 * Loads the signed-in member's saved addresses from the shop API and lets the user pick one.
 * onCreate reads member_id and sign from preferences and wires the views. onResume fetches the
 * list each time the screen comes to the front, so an address added in AddAddressActivity shows on
 * return. Fetched rows go into listinfo, which the adapter is built over. Tapping a row saves that
 * address in preferences under member-prefixed keys and returns it to the caller with result code
 * 1.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldadex.yake.R;
import com.daldadex.yake.adapter.receivingAdapter;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示收货人信息的界面
 */
public class Receivinginfo extends Activity{
    ListView listView;
    TextView textview;
    private ImageView back;
    private TextView name;

    receivingAdapter adapter;

    String member_id;
    String sign;

    /**
     * Each map holds one address with the string keys filled by analyticalJson. The list object is
     * created once and is only cleared and refilled, so the adapter built over it in initView is
     * always given this same instance.
     */
    ArrayList<HashMap<String,String>> listinfo = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receivinginfo);

        // These are read only here, so a change of login while this screen stays alive is not seen
        // by the fetch in onResume.
        member_id = PreferencesUtils.getString(Receivinginfo.this,"member_id");
        sign = PreferencesUtils.getString(Receivinginfo.this,"sign");
        findViewById();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first load happens here.
        shouhuorenxinxi(member_id, sign);
    }

    private void findViewById(){
        listView = (ListView)findViewById(R.id.list);
        textview = (TextView)findViewById(R.id.newadress);
        back = (ImageView)findViewById(R.id.back);
        name = (TextView) findViewById(R.id.name);
    }

    private void initView(){
        adapter = new receivingAdapter(Receivinginfo.this,listinfo);
        listView.setAdapter(adapter);

        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(Receivinginfo.this,AddAddressActivity.class);
                startActivity(intent);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        name.setText("收货人信息");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                // Keys are prefixed with member_id, so member "42" stores "42true_name", keeping
                // each member's chosen address apart. The ""+ turns a missing value into the text
                // "null" instead of a null string.
                PreferencesUtils.putString(Receivinginfo.this, member_id +"true_name",""+listinfo.get(postion).get("true_name"));
                PreferencesUtils.putString(Receivinginfo.this, member_id+"mob_phone",""+listinfo.get(postion).get("mob_phone"));
                PreferencesUtils.putString(Receivinginfo.this, member_id+"address_id",""+listinfo.get(postion).get("address_id"));
                // The stored address is area_info directly followed by address with no separator.
                // It is the same value sent back in the result below.
                PreferencesUtils.putString(Receivinginfo.this, member_id+"address",listinfo.get(postion).get("area_info")+listinfo.get(postion).get("address"));
                Intent i = new Intent();
                i.putExtra("true_name",""+listinfo.get(postion).get("true_name"));
                i.putExtra("address",listinfo.get(postion).get("area_info")+listinfo.get(postion).get("address"));
                i.putExtra("mob_phone",""+listinfo.get(postion).get("mob_phone"));
                // A caller waiting for this screen receives result code 1 with the true_name,
                // address and mob_phone extras, and finish returns control to it.
                setResult(1,i);
                finish();
            }
        });

    }

    private void shouhuorenxinxi(String member_id, String sign){
        HttpUtils_2.post("https://shop.example/mobile/api.php",
                new ApiParams().with("commend", "address_list").with("member_id", member_id).with("sign", sign),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Decoded with the platform default charset.
                        String result = new String(responseBody);
                        if(!TextUtils.isEmpty(result)){
                            // Old rows are dropped only when a non-empty body arrives. An empty
                            // body or a failed request leaves the previous rows on screen.
                            if (listinfo != null && !listinfo.isEmpty()) {
                                listinfo.clear();
                            }
                            // If the reply's code is not "200" this list is empty, so the screen
                            // then shows no addresses.
                            ArrayList<HashMap<String, String>> list = analyticalJson(result);
                            listinfo.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
    }

    /**
     * Parses a reply of the form code plus a data array into one map per array element, copying
     * nine fields as strings. A missing key or a wrong type raises JSONException, which is caught
     * and logged. The rows parsed before the error are still returned, so a bad third element
     * yields two rows. Never returns null.
     */
    private ArrayList<HashMap<String,String>> analyticalJson(String result){
        ArrayList<HashMap<String,String>> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(result);

            String code = object.getString("code");
            if("200".equals(code)){
                JSONArray array =object.getJSONArray("data");
                if(array != null){
                    for(int i = 0 ; i < array.length();i++){
                        JSONObject object1 = array.getJSONObject(i);
                        HashMap<String,String> map = new HashMap<>();

                        map.put("address_id",object1.getString("address_id"));
                        map.put("true_name",object1.getString("true_name"));
                        map.put("area_id",object1.getString("area_id"));
                        map.put("city_id",object1.getString("city_id"));
                        map.put("area_info",object1.getString("area_info"));
                        map.put("address",object1.getString("address"));
                        map.put("zip_code",object1.getString("zip_code"));
                        map.put("tel_phone",object1.getString("tel_phone"));
                        map.put("mob_phone",object1.getString("mob_phone"));
                        list.add(map);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
