/*
 * Shows the signed-in member's favorite goods and opens a goods detail screen for the tapped item.
 * onCreate wires the list to a GoodsListAdapter over listinfo and reads member_id and sign from
 * preferences. onResume then calls getdata, so the list reloads every time the screen comes to the
 * front. getdata posts the favorites_list command and refills listinfo from analyticalJson, which
 * turns each entry of the reply's data array into a map of string fields.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldadex.yake.R;
import com.daldadex.yake.adapter.GoodsListAdapter;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends Activity {
    ListView listView;
    ImageView backImageView;
    TextView titleView;
    String member_id;
    String sign;
    /**
     * Backing list shared by the adapter and the click handler; it is changed in place and
     * followed by notifyDataSetChanged, so ListView positions match indexes here.
     */
    List<HashMap<String, String>> listinfo = new ArrayList<HashMap<String, String>>();
    GoodsListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goodslist_tuijian);
        listView = (ListView) findViewById(R.id.list);
        titleView = (TextView) findViewById(R.id.name);
        backImageView = (ImageView) findViewById(R.id.back);
        adapter = new GoodsListAdapter(MyCollectionActivity.this, listinfo);
        listView.setAdapter(adapter);
        titleView.setText("收藏列表");
        backImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(MyCollectionActivity.this, GoodsDetailActivity.class);
                // The item map's goods_id is the only value passed on to the detail screen.
                intent.putExtra("goods_id", listinfo.get(position).get("goods_id"));
                startActivity(intent);
            }
        });
        // Read after the listeners are set but before onResume, which always follows onCreate, so
        // getdata already sees the session values.
        member_id = PreferencesUtils.getString(this, "member_id");
        sign = PreferencesUtils.getString(this, "sign");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getdata();
    }

    private void getdata() {
        HttpUtils_2.post("https://www.shop.example/mobile/api.php",
                new ApiParams().with("commend", "favorites_list")
                        .with("member_id", member_id).with("sign", sign),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Clearing before parsing means a successful reply replaces the whole list
                        // rather than adding to the previous load.
                        if (!listinfo.isEmpty()) {
                            listinfo.clear();
                        }
                        if (responseBody != null) {
                            String jsonString = new String(responseBody);
                            ArrayList<HashMap<String, String>> listinfo1 = analyticalJson(jsonString);
                            // analyticalJson never returns null, so after a non-null body the
                            // adapter is always notified, even when the list ends up empty.
                            if (listinfo1 != null) {
                                listinfo.addAll(listinfo1);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // A failed request leaves the previously loaded list as it was.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                    }
                });

    }

    /**
     * Returns an empty list when code is not "200" or the JSON cannot be parsed. All six fields
     * are read with getString, so one missing key throws and stops the loop. For example, with
     * three entries where the second lacks kd_price, the first is already in result and is
     * returned alone.
     */
    private ArrayList<HashMap<String, String>> analyticalJson(String jsonString) {
        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            String code = jsonObject.getString("code");
            jsonObject.getString("msg");

            if ("200".equals(code)) {
                JSONArray jsonarrary = jsonObject.getJSONArray("data");
                if (jsonarrary != null) {
                    int list_length = jsonarrary.length();
                    for (int i = 0; i < list_length; i++) {
                        HashMap<String, String> item = new HashMap<String, String>();
                        JSONObject json = jsonarrary.getJSONObject(i);
                        String goods_id = json.getString("goods_id");
                        item.put("goods_id", goods_id);
                        item.put("store_id", json.getString("store_id"));
                        item.put("goods_name",
                                json.getString("goods_name"));
                        item.put("goods_image", json.getString("goods_image"));
                        item.put("goods_store_price",
                                json.getString("goods_store_price"));
                        item.put("kd_price", json.getString("kd_price"));
                        result.add(item);
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

}
