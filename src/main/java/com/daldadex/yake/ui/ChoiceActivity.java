/*
 * Lets the user pick a province, then a city, then a district from lists fetched one level at a
 * time, and returns the joined names and the three ids to the caller. getprovince posts an area
 * request for the children of a parent id, and its type argument selects which of three lists is
 * filled and which adapter is placed on the single ListView. The click handler uses x as the
 * current level: each click records that level's name and id, requests the next level and advances
 * x. After the district click x reaches 4 and the result is set with code 0, while back returns
 * code 1.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceActivity extends Activity {
	private String provinces = "provinces.txt";
	private String city = "city.txt";
	private String district = "district.txt";
	private ListView choice;
	private ArrayList<HashMap<String, String>> provincesArray = null;
	private ArrayList<HashMap<String, String>> cityAllArray = null;
	private ArrayList<HashMap<String, String>> districtAllArray = null;
	private SimpleAdapter adapterprovinces;
	private SimpleAdapter adaptercity;
	private SimpleAdapter adapterdistrict;
	private ArrayList<HashMap<String, String>> cityArray = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> districtArray = new ArrayList<HashMap<String, String>>();
	/**
	 * Ids chosen at each level, copied into the result intent.
	 */
	String privce_id, city_id, area_id;
	/**
	 * Accumulates names with a space after the province and the city; for example "A B C".
	 */
	private String choiceStr = "";
	/**
	 * Current level: 1 province, 2 city, 3 district; 4 means the choice is complete.
	 */
	private int x = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice);
		choice = (ListView) findViewById(R.id.choice);
		// The first request uses parent id "0" with type 0, and its reply fills the province list.
		getprovince(0, "0");
		choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 下一级列表还没到时，忽略对旧列表的点击
				if (parent.getAdapter() != (x == 1 ? adapterprovinces : x == 2 ? adaptercity : adapterdistrict)) {
					return;
				}
				if (x == 1) {
					choiceStr = choiceStr
							+ provincesArray.get(position).get("area_name")
							+ " ";
					privce_id = provincesArray.get(position).get("area_id");
					getprovince(1, privce_id);
				} else if (x == 2) {
					choiceStr = choiceStr + cityArray.get(position).get("area_name")
							+ " ";
					city_id = cityArray.get(position).get("area_id");
					getprovince(2, city_id);
				} else if (x == 3) {
					choiceStr = choiceStr
							+ districtArray.get(position).get("area_name");
					area_id = districtArray.get(position).get("area_id");
				}
				// x advances before the next level's reply arrives. Example: after a province
				// click x is 2, but the view still holds adapterprovinces, which differs from
				// adaptercity, so the guard ignores further clicks until the cities appear.
				x++;
				if (x == 4) {
					Intent intent = getIntent();
					intent.putExtra("city", choiceStr);
					intent.putExtra("privce_id", privce_id);
					intent.putExtra("city_id", city_id);
					intent.putExtra("area_id", area_id);
					// Result code 0 marks a completed choice, with the names and ids as extras.
					setResult(0, intent);
					finish();
				}
			}
		});
	}

	/**
	 * 将json字符串解析为地区列表
	 */
	private ArrayList<HashMap<String, String>> stringtoJsonProvincesArray(
			String data) {
		// Returns an area_id and area_name map for each entry of data when code is 200, otherwise
		// an empty list; a missing msg or field throws and ends parsing with whatever entries were
		// already added.
		ArrayList<HashMap<String, String>> productList = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			String code = jsonObject.getString("code");
			jsonObject.getString("msg");
			if ("200".equals(code)) {
				JSONArray jr = jsonObject.getJSONArray("data");
				if (jr != null) {
					for (int i = 0; i < jr.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject jo = jr.getJSONObject(i);
						map.put("area_id", jo.getString("area_id"));
						map.put("area_name", jo.getString("area_name"));
						productList.add(map);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return productList;
	}

	/**
	 * type selects which level's list and adapter the reply replaces: 0 province, 1 city, 2
	 * district.
	 */
	private void getprovince(final int type, String id) {
		String url = "http://www.shop.example/mobile/api.php";
		ApiParams aParams = new ApiParams().with("commend", "area").with(
				"area_parent_id", id + "");

		HttpUtils_2.post(url, aParams, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String json = new String(arg2);
				if (!TextUtils.isEmpty(json)) {
					switch (type) {
					case 0:
						provincesArray = stringtoJsonProvincesArray(json);
						adapterprovinces = new SimpleAdapter(
								getApplicationContext(), provincesArray,
								R.layout.supertype_adapter_item,
								new String[] { "area_name" },
								new int[] { R.id.name });
						choice.setAdapter(adapterprovinces);
						adapterprovinces.notifyDataSetChanged();
						break;
					case 1:
						cityArray = stringtoJsonProvincesArray(json);
						adaptercity = new SimpleAdapter(
								getApplicationContext(), cityArray,
								R.layout.supertype_adapter_item,
								new String[] { "area_name" },
								new int[] { R.id.name });
						choice.setAdapter(adaptercity);
						adaptercity.notifyDataSetChanged();
						break;
					case 2:
						districtArray = stringtoJsonProvincesArray(json);
						adapterdistrict = new SimpleAdapter(
								getApplicationContext(), districtArray,
								R.layout.supertype_adapter_item,
								new String[] { "area_name" },
								new int[] { R.id.name });
						choice.setAdapter(adapterdistrict);
						adapterdistrict.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}

			}

			@Override
			public void onFailure(int arg0, Header[] header, byte[] responseBody,
					Throwable error) {
				// After a failure x stays advanced and the old list stays attached, so the click
				// guard keeps ignoring that list.
				Toast.makeText(ChoiceActivity.this, "获取地区失败", Toast.LENGTH_SHORT).show();

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only a first, non-repeated back press finishes with code 1; returning false after
		// finishing reports the event as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = getIntent();
			setResult(1, intent);
			finish();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
