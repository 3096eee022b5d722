/*
 * Shows one unpaged list of recommended goods for the "recommend_id" intent extra, titled by
 * getTitleFromTypeId. initListView binds the adapter to listRecommendGoods. initData then posts a
 * recommend_goods request for 10 items and refills that list in place on success, or shows a toast
 * on failure. Tapping a row opens GoodsDetailActivity with the row's goods_id.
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
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.adapter.GoodsListAdapter;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsList_tuijianActivity extends Activity implements AdapterView.OnItemClickListener
{

	private ImageView backImageView;
	private ListView listView;
	private int recommendGoodsId;

	private GoodsListAdapter adapter;

	/**
	 * Shared with the adapter; it is refilled with clear/addAll so the adapter keeps seeing the
	 * same list object.
	 */
	private List<HashMap<String, String>> listRecommendGoods = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodslist_tuijian);

		// A missing extra gives -1, which selects the default title and is sent to the server as
		// recommend_id "-1".
		recommendGoodsId = getIntent().getIntExtra("recommend_id", -1);

		TextView titleView = (TextView) findViewById(R.id.name);
		titleView.setText(getTitleFromTypeId(recommendGoodsId));

		backImageView = (ImageView) findViewById(R.id.back);
		backImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoodsList_tuijianActivity.this.finish();
			}
		});

		initListView();
		// Replaces the listener that initListView set to this activity. Both open the same detail
		// screen, and this one is the listener that actually runs.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Intent intent = new Intent(GoodsList_tuijianActivity.this,GoodsDetailActivity.class);
				// This plain ListView has no header row, so position indexes listRecommendGoods
				// directly.
				intent.putExtra("goods_id", listRecommendGoods.get(position).get("goods_id"));
				startActivity(intent);
			}
		});

		initData(recommendGoodsId);

	}

	/**
	 * Activity-level click handler registered by initListView and later replaced by the anonymous
	 * listener in onCreate.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra("goods_id", listRecommendGoods.get(position).get("goods_id"));
		startActivity(intent);
	}


	private void initListView()
	{
		listView = (ListView) findViewById(R.id.list);
		adapter = new GoodsListAdapter(GoodsList_tuijianActivity.this,listRecommendGoods);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private String getTitleFromTypeId(int typeId)
	{
		String title = "";
		// Ids 9 to 16 each map to their own string resource; any other id, including -1, gets a
		// fixed custom-category title.
		switch (typeId)
		{
			case 9:
				title = getResources().getString(R.string.type_recommend_goods_id_9);
				break;
			case 10:
				title = getResources().getString(R.string.type_recommend_goods_id_10);
				break;
			case 11:
				title = getResources().getString(R.string.type_recommend_goods_id_11);
				break;
			case 12:
				title = getResources().getString(R.string.type_recommend_goods_id_12);
				break;
			case 13:
				title = getResources().getString(R.string.type_recommend_goods_id_13);
				break;
			case 14:
				title = getResources().getString(R.string.type_recommend_goods_id_14);
				break;
			case 15:
				title = getResources().getString(R.string.type_recommend_goods_id_15);
				break;
			case 16:
				title = getResources().getString(R.string.type_recommend_goods_id_16);
				break;
			default:
				title = "自定义分类商品";
				break;
		}
		return  title;
	}

	private void initData(int typeId)
	{
		HttpUtils_2.post("http://shop.example/mobile/api.php", new ApiParams().with("commend", "recommend_goods")
				.with("recommend_id",String.valueOf(typeId))
				.with("page_size","10")
		, new AsyncHttpResponseHandler()
		{
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
			{
				
				// Only HTTP 200 is parsed; other success codes leave the list as it was, with no
				// message.
				if (statusCode == 200)
				{
					// Decodes the body with the platform default charset.
					String jsonStr = new String(responseBody);
					if(!TextUtils.isEmpty(jsonStr)){

						ArrayList<HashMap<String, String>> list = analyticalJson(jsonStr);

						if (list != null)
						{
							// A single fetch with no paging, so the new result replaces the old
							// list instead of being added to it.
							listRecommendGoods.clear();
							listRecommendGoods.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error)
			{

				Toast.makeText(GoodsList_tuijianActivity.this, "获取推荐商品列表失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Same parsing rules as in GoodsListActivity, but an empty data array just yields an empty
	 * list, with no toast.
	 */
	private ArrayList<HashMap<String, String>> analyticalJson(String jsonStr)
	{

		ArrayList<HashMap<String, String>> listRecommendGoods = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> goods;
		try
		{
			// 解析json对象
			JSONObject jsonObject = new JSONObject(jsonStr);

			String code = jsonObject.getString("code");
			// The value is not used, but getString throws if "msg" is missing, which makes the
			// whole parse return an empty list.
			jsonObject.getString("msg");

			// 当返回状态 为 200的时候  解析数据到  data 当中  data 为 对象数组
			if ("200".equals(code))
			{
				JSONArray array = jsonObject.getJSONArray("data");

				if (array != null)
				{
					for (int i = 0; i < array.length(); i++)
					{
						goods = new HashMap<String, String>();
						JSONObject json = array.getJSONObject(i);

						goods.put("goods_id", json.getString("goods_id"));
						goods.put("store_id", json.getString("store_id"));
						goods.put("goods_name", json.getString("goods_name"));
						goods.put("goods_image", json.getString("goods_image"));
						goods.put("goods_store_price", json.getString("goods_store_price"));
						goods.put("kd_price", json.getString("kd_price"));
						listRecommendGoods.add(goods);
					}
				}

			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return listRecommendGoods;
	}
}
