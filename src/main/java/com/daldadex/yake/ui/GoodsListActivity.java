/*
 * Shows a paged, pull-to-refresh list of goods filtered by the "fenlei" and "keyword" intent
 * extras. getdata posts a product_list request for the current page with 15 rows per page. Its
 * callback parses the reply with analyticalJson, replaces listinfo on page 1 or appends to it
 * otherwise, and tells the adapter. Pulling down resets page to 1, reaching the last row moves
 * page forward by one, and a failed load of a later page moves it back so the same page is
 * requested again. Tapping a row opens GoodsDetailActivity with that row's goods_id.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListActivity extends Activity  {

	
	private ImageView backImageView;
	private TextView titleView;
	
	private PullToRefreshListView listView;
	/**
	 * The adapter is built over this same list, so it must be changed in place with clear/addAll
	 * and never reassigned.
	 */
	private List<HashMap<String, String>> listinfo ;
	
	private GoodsListAdapter adapter;
	
	private int page;
	private int rows;
	private String fenlei = null;
	private String keyword = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goodslist); 
		
		listinfo = new ArrayList<HashMap<String,String>>();
		page = 1;
		rows = 15;
		
		Intent intent =getIntent();
		fenlei = intent.getStringExtra("fenlei");
		keyword = intent.getStringExtra("keyword");

		
		listView = (PullToRefreshListView) findViewById(R.id.list);
        titleView = (TextView) findViewById(R.id.name);
        backImageView = (ImageView) findViewById(R.id.back);
        
        // The request starts before the adapter exists. AsyncHttpResponseHandler delivers results
        // on the main thread only after onCreate returns, so adapter is already set when onSuccess
        // runs.
        getdata(fenlei,keyword);

        
        adapter = new GoodsListAdapter(GoodsListActivity.this,listinfo);
        listView.setAdapter(adapter);
        
        titleView.setText("商品列表");
        
		backImageView.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v)
            {
                GoodsListActivity.this.finish();
            }
        });
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				int postion = position - 1;	//adapterview 增加了头部 所以 少一条
				Intent intent = new Intent(GoodsListActivity.this,GoodsDetailActivity.class);
				intent.putExtra("goods_id", listinfo.get(postion).get("goods_id"));
				startActivity(intent);
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 强制刷新（清空原数据）
				page = 1;
				getdata(fenlei,keyword);

			}
			
		});
			
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// 加载下一页数据
				page++;
				getdata(fenlei,keyword);
			}
		});

	}
	
	private void getdata(String typeNumber, String keyword)
	{	
		
		// onSuccess checks the page field as it is when the response arrives, not the value that
		// was sent here.
		HttpUtils_2.post("http://shop.example/mobile/api.php", new ApiParams()
				.with("commend", "product_list")
				.with("page_num", "" + page)
				.with("page_size", "" + rows)
				.with("gc_id",typeNumber)
				.with("keyword",keyword)
		, new AsyncHttpResponseHandler()
		{
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody)
			{
				// Stops the pull-to-refresh indicator on every success, even when the body is null
				// or nothing parses.
				listView.onRefreshComplete();
				if (responseBody != null)
				{
					String jsonStr = new String(responseBody);
					List<HashMap<String, String>> listinfo2 = analyticalJson(jsonStr);
					// analyticalJson always returns a list, which may be empty or partial, so this
					// check never rejects a result.
					if (listinfo2 != null)
					{
						if (page == 1)
						{ // 清空数据
							listinfo.clear();
						}

						listinfo.addAll(listinfo2);
						adapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error)
			{
				listView.onRefreshComplete();
				// Example: loading page 3 fails, page drops to 2, and the next last-row event
				// raises it to 3 again.
				if (page > 1)
				{ // 下次滚到底部时重新加载这一页
					page--;
				}
			}
		});
	}
	
	/**
	 * Parses the reply into one map per item. The reply must have "code" and "msg", and only code
	 * "200" reads "data". Each item needs all six keys: a missing key throws JSONException, and
	 * parsing stops with the items read so far.
	 */
	private ArrayList<HashMap<String, String>> analyticalJson(String jsonStr) 
	{
		//商品配置对象

		ArrayList<HashMap<String, String>> listRecommendGoods = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> goods;

		try
		{
			// 解析json对象 
			JSONObject jsonObject = new JSONObject(jsonStr);

			String code = jsonObject.getString("code");
			jsonObject.getString("msg");

			// 当返回状态 为 200的时候  解析数据到  data 当中  data 为 对象数组 
			if ("200".equals(code))
			{
				JSONArray array = jsonObject.getJSONArray("data");
				// An empty data array shows a "not found" toast and yields an empty list; on page
				// 1 this still clears what is shown.
				if (array.length() == 0){
					Toast.makeText(this, "该商品不存在", Toast.LENGTH_SHORT).show();
				}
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
