/*
 * Home screen that shows a rotating banner of slides and eight recommended-goods grids, all filled
 * from the same mobile API. Each onResume rebuilds the grid adapters over the long-lived list
 * fields, requests the banner, and requests recommend ids 9 through 16. The asynchronous callbacks
 * later replace a list's contents and notify its adapter, or, for the banner, replace mImageUrls
 * and rebuild the pager, dots and slide views through initView. mImageUrls, mImageViews and
 * mIndicators are parallel by position, and the pager adapter, page listener and auto-advance
 * handler all index into them. Grid taps map the grid's view id back to its recommend id, the
 * search box opens a goods list by keyword, and the scan button opens the capture screen.
 */
package com.daldadex.yake.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.adapter.TypeAdapter;
import com.daldadex.yake.ui.base.BaseActivity;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.widgets.jazzviewpager.JazzyViewPager;
import com.daldadex.yake.widgets.jazzviewpager.OutlineContainer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class IndexActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	public static final String TAG = IndexActivity.class.getSimpleName();
	// 顶部滚动图片
	private JazzyViewPager mViewPager = null;
	/**
	 * Banner entries in pager order; each map holds "adv_slide_pic" (image address) and
	 * "goods_id", and the whole list is replaced by the banner request before initView runs.
	 */
	private List<HashMap<String, String>> mImageUrls = new ArrayList<HashMap<String, String>>();
	/**
	 * One view per banner entry, with the same length and order as mImageUrls; the pager adapter
	 * hands these out by position.
	 */
	private ImageView[] mImageViews;
	/**
	 * Indicator dots, one per banner entry; the selected position gets the current drawable and
	 * the rest get the background drawable.
	 */
	private ImageView[] mIndicators;
	private LinearLayout mIndicator = null;
	

	private String mImageUrl = null;

	// 多个信息列表
	private GridView recommendGoodsId9;
	private GridView recommendGoodsId10;
	private GridView recommendGoodsId11;
	private GridView recommendGoodsId12;
	private GridView recommendGoodsId13;
	private GridView recommendGoodsId14;
	private GridView recommendGoodsId15;
	private GridView recommendGoodsId16;
	private EditText edit;
	private ImageView sosuo;
	private ImageView saomiao;
	
	/**
	 * Backing lists for the eight grids; they stay the same objects for the activity's life, so
	 * adapters rebuilt in initData keep pointing at data that the callbacks clear and refill in
	 * place.
	 */
	private List<HashMap<String, String>> listRecommendGoodsId9 = new ArrayList();
	private List<HashMap<String, String>> listRecommendGoodsId10 = new ArrayList();
	private List<HashMap<String, String>> listRecommendGoodsId11 = new ArrayList();
	private List<HashMap<String, String>> listRecommendGoodsId12 = new ArrayList();
	private List<HashMap<String, String>> listRecommendGoodsId13 = new ArrayList();
	private List<HashMap<String, String>> listRecommendGoodsId14 = new ArrayList();
	private List<HashMap<String, String>> listRecommendGoodsId15 = new ArrayList();
	private List<HashMap<String, String>> listRecommendGoodsId16 = new ArrayList();

	private TypeAdapter recommendGoodsId9Adapter;
	private TypeAdapter recommendGoodsId10Adapter;
	private TypeAdapter recommendGoodsId11Adapter;
	private TypeAdapter recommendGoodsId12Adapter;
	private TypeAdapter recommendGoodsId13Adapter;
	private TypeAdapter recommendGoodsId14Adapter;
	private TypeAdapter recommendGoodsId15Adapter;
	private TypeAdapter recommendGoodsId16Adapter;

	/**
	 * What code for the auto-advance message; the handler acts on this value only.
	 */
	private static final int MSG_CHANGE_PHOTO = 1;
	private static final int PHOTO_CHANGE_TIME = 10000;// 10秒
	
	/**
	 * Current pager adapter, replaced each time initView runs.
	 */
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_indexone);
		// Handler on the main looper, so page changes and rescheduling run on the UI thread.
		this.mHandler = new Handler(this.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHANGE_PHOTO:
					// Drops any other pending advance before scheduling the next one, so repeated
					// initView calls, each of which posts a message, collapse into a single chain
					// after the next tick.
					mHandler.removeMessages(MSG_CHANGE_PHOTO);
					int index = mViewPager.getCurrentItem();
					// Wraps around: with 3 slides, current item 2 equals size - 1, so index
					// becomes -1 and the next page is 0; from item 0 the next page is 1.
					if (index == mImageUrls.size() - 1) {
						index = -1;
					}

					mViewPager.setCurrentItem(index + 1);
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);

					break;
				}
			}
		};
		 // Must run before the listeners below, since it assigns sosuo, saomiao and edit.
		 findViewById();
		
		//搜索
		sosuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank input shows a toast and stays on this screen; otherwise the text goes out
				// as "keyword" along with an empty "fenlei" extra.
				if(TextUtils.isEmpty(edit.getText().toString())){
					Toast.makeText(IndexActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
					return ;
				}else{
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, GoodsListActivity.class);
				intent.putExtra("keyword", edit.getText().toString());
				intent.putExtra("fenlei", "");
				// The box is cleared before launching, so it is empty when the user comes back.
				edit.setText("");
				startActivity(intent);
				}
			
			}
		});
		
		//扫描
		saomiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(IndexActivity.this, CaptureActivity.class);
				startActivity(intent);
			}
		});
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData runs first so the adapters exist before any of the asynchronous responses below
		// look them up; it also starts the banner request.
		this.initData();
		// One request per recommend id; fetchRelevantList, fetchRelevantAdapter and
		// getTypeIdFromAdapterView only know ids 9 through 16, so this range must match them.
		for (int i = 9; i <= 16; i++) {
			this.fetchRecommendGoodList(i);
		}
	}

	/**
	 * Overrides the base class's no-argument hook; it must run after setContentView so the ids
	 * resolve.
	 */
	@Override
	protected void findViewById() {
		this.mViewPager = (JazzyViewPager) findViewById(R.id.index_product_images_container);// 首页轮播图引用
		this.mIndicator = (LinearLayout) findViewById(R.id.index_product_images_indicator);
		this.recommendGoodsId9 = (GridView) findViewById(R.id.recommendGoodsId9);// 所有的推荐列表
		this.recommendGoodsId10 = (GridView) findViewById(R.id.recommendGoodsId10);
		this.recommendGoodsId11 = (GridView) findViewById(R.id.recommendGoodsId11);
		this.recommendGoodsId12 = (GridView) findViewById(R.id.recommendGoodsId12);
		this.recommendGoodsId13 = (GridView) findViewById(R.id.recommendGoodsId13);
		this.recommendGoodsId14 = (GridView) findViewById(R.id.recommendGoodsId14);
		this.recommendGoodsId15 = (GridView) findViewById(R.id.recommendGoodsId15);
		this.recommendGoodsId16 = (GridView) findViewById(R.id.recommendGoodsId16);
		
		saomiao = (ImageView) findViewById(R.id.saomiao);
		sosuo = (ImageView) findViewById(R.id.sosuo);
		edit = (EditText) findViewById(R.id.edit);
	}

	// //////////////////////////////////////////////////////////
	// 首页轮播图模块

	@Override
	protected void initView() {

		// 将点点加入到ViewGroup中
		mIndicators = new ImageView[this.mImageUrls.size()];
		// With zero or one slide the dots are hidden, since there is nothing to switch between.
		if (this.mImageUrls.size() <= 1) {
			this.mIndicator.setVisibility(View.GONE);
		}

		// Old dots are removed first because initView runs again each time the banner response
		// arrives.
		this.mIndicator.removeAllViews();
		for (int i = 0; i < mIndicators.length; i++) {
			ImageView imageView = new ImageView(this);
			// Width 0 with weight 1.0 makes the dots share the row's spare width equally, so 3
			// slides give three equal dots; every dot after the first also gets a left margin of 5
			// pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			if (i != 0)
				params.leftMargin = 5;
			imageView.setLayoutParams(params);
			mIndicators[i] = imageView;
			// The first dot starts as selected to match setCurrentItem(0) below; later changes go
			// through setImageBackground.
			if (i == 0) {
				mIndicators[i]
						.setBackgroundResource(R.drawable.android_activities_cur);
			} else {
				mIndicators[i]
						.setBackgroundResource(R.drawable.android_activities_bg);
			}
			mIndicator.addView(imageView);
		}

		mImageViews = new ImageView[mImageUrls.size()];
		// Slot 0 is the promotion page view, assigned inside this loop, which also runs for a
		// single slide.
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			final ImageView imagegrade = new ImageView(this);
			// 第一张图片是推广页
			mImageViews[i] = imageView;
			mImageViews[0] = imagegrade;

			imageView.setOnClickListener(new View.OnClickListener() {// 商品详情
				@Override
				public void onClick(View arg0) {
					// Reads the pager's current item rather than the loop index, so the goods_id
					// comes from the slide shown at tap time.
					int i = mViewPager.getCurrentItem();
					Intent intent = new Intent(IndexActivity.this,
							GoodsDetailActivity.class);
					// 点击进入商品详情。将goods_id传过去用来查询商品详情
					intent.putExtra("goods_id", mImageUrls.get(i)
							.get("goods_id"));
					startActivity(intent);
				}
			});
			// 点击进入推广页
			imagegrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the promotion address in whatever app handles ACTION_VIEW for it.
					Uri uri = Uri
							.parse("http://www.shop.example/index.php?act=luckydraw");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
		}

		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);// 动画的特殊效果

		// Restarts from the first slide and schedules the first auto-advance PHOTO_CHANGE_TIME
		// milliseconds later.
		mViewPager.setCurrentItem(0);
		mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);

		// A new adapter is set each time so the pager picks up the rebuilt mImageViews array.
		adapter = new MyAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());

		// Returning true consumes the touch, so with zero or one slide the pager cannot be swiped;
		// with two or more, touches pass through.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mImageUrls.size() == 0 || mImageUrls.size() == 1;
			}
		});
	}
	

	/**
	 * Serves the prebuilt mImageViews by position; JazzyViewPager's object-for-position map is
	 * filled in instantiateItem and read back in destroyItem, so the two must stay paired.
	 */
	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The pager may hold a slide inside an OutlineContainer, so in that case the match is
			// made on the container's first child.
			if (arg0 instanceof OutlineContainer) {
				return ((OutlineContainer) arg0).getChildAt(0) == arg1;
			} else {
				return arg0 == arg1;
			}
		}

		/**
		 * Removes whatever view the pager recorded for this position through setObjectForPosition,
		 * not the object argument.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewPager
					.findViewFromObject(position));
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// The placeholder covers both failed loads and entries whose image address is empty;
			// images are cached in memory and on disk, and RGB_565 uses two bytes per pixel.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.goods_image_placeholder)
					.showImageForEmptyUri(R.drawable.goods_image_placeholder)
					.showImageOnFail(R.drawable.goods_image_placeholder)
					.cacheInMemory(true).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
					.build();
			// Starts the image load into the slide's view, then adds that view at child index 0 of
			// the pager.
			ImageLoader.getInstance().displayImage(mImageUrls.get(position).get("adv_slide_pic"), mImageViews[position], options);
			((ViewPager) container).addView(mImageViews[position], 0);
			mViewPager.setObjectForPosition(mImageViews[position], position);
			return mImageViews[position];
		}
	}

	/**
	 * Only page selection is handled here; it moves the highlighted dot.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			setImageBackground(position);
		}

	}

	// //////////////////////////////////////////////////////////
	// 公用模块

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击会跳转至列表页面，传入不同的Typeid
		int typeId = this.getTypeIdFromAdapterView(parent);
		// The recommend id is -1 if the grid's id is not one of the eight known grids.
		Intent intent = new Intent(this, GoodsList_tuijianActivity.class);
		intent.putExtra("recommend_id", typeId);
		this.startActivity(intent);
	}

	// 私有方法
	// 初始化数据
	private void initData() {
		// 轮播广告
		this.guanggao();
		// 为列表设置适配器
		this.recommendGoodsId9Adapter = new TypeAdapter(this,
				this.listRecommendGoodsId9);
		this.recommendGoodsId10Adapter = new TypeAdapter(this,
				this.listRecommendGoodsId10);
		this.recommendGoodsId11Adapter = new TypeAdapter(this,
				this.listRecommendGoodsId11);
		this.recommendGoodsId12Adapter = new TypeAdapter(this,
				this.listRecommendGoodsId12);
		this.recommendGoodsId13Adapter = new TypeAdapter(this,
				this.listRecommendGoodsId13);
		this.recommendGoodsId14Adapter = new TypeAdapter(this,
				this.listRecommendGoodsId14);
		this.recommendGoodsId15Adapter = new TypeAdapter(this,
				this.listRecommendGoodsId15);
		this.recommendGoodsId16Adapter = new TypeAdapter(this,
				this.listRecommendGoodsId16);
		// Adapters are recreated on each resume over the same list fields, so data already fetched
		// stays visible until the new responses replace it.
		this.recommendGoodsId9.setAdapter(this.recommendGoodsId9Adapter);
		this.recommendGoodsId10.setAdapter(this.recommendGoodsId10Adapter);
		this.recommendGoodsId11.setAdapter(this.recommendGoodsId11Adapter);
		this.recommendGoodsId12.setAdapter(this.recommendGoodsId12Adapter);
		this.recommendGoodsId13.setAdapter(this.recommendGoodsId13Adapter);
		this.recommendGoodsId14.setAdapter(this.recommendGoodsId14Adapter);
		this.recommendGoodsId15.setAdapter(this.recommendGoodsId15Adapter);
		this.recommendGoodsId16.setAdapter(this.recommendGoodsId16Adapter);
		// 设置点击事件
		this.recommendGoodsId9.setOnItemClickListener(this);
		this.recommendGoodsId10.setOnItemClickListener(this);
		this.recommendGoodsId11.setOnItemClickListener(this);
		this.recommendGoodsId12.setOnItemClickListener(this);
		this.recommendGoodsId13.setOnItemClickListener(this);
		this.recommendGoodsId14.setOnItemClickListener(this);
		this.recommendGoodsId15.setOnItemClickListener(this);
		this.recommendGoodsId16.setOnItemClickListener(this);
	}

	// 设置选中的tip的背景
	private void setImageBackground(int selectItems) {
		// Highlights the dot at selectItems and resets all others; a position outside 0 to length
		// - 1 leaves every dot unselected.
		for (int i = 0; i < mIndicators.length; i++) {
			if (i == selectItems) {
				mIndicators[i]
						.setBackgroundResource(R.drawable.android_activities_cur);
			} else {
				mIndicators[i]
						.setBackgroundResource(R.drawable.android_activities_bg);
			}
		}
	}

	// 根据推荐类型id来获取相应的Adapter
	private TypeAdapter fetchRelevantAdapter(int typeId) {
		// Returns null for ids outside 9 through 16; callers must check before use.
		TypeAdapter adaterRelevant = null;
		switch (typeId) {
		case 9:
			adaterRelevant = this.recommendGoodsId9Adapter;
			break;
		case 10:
			adaterRelevant = this.recommendGoodsId10Adapter;
			break;
		case 11:
			adaterRelevant = this.recommendGoodsId11Adapter;
			break;
		case 12:
			adaterRelevant = this.recommendGoodsId12Adapter;
			break;
		case 13:
			adaterRelevant = this.recommendGoodsId13Adapter;
			break;
		case 14:
			adaterRelevant = this.recommendGoodsId14Adapter;
			break;
		case 15:
			adaterRelevant = this.recommendGoodsId15Adapter;
			break;
		case 16:
			adaterRelevant = this.recommendGoodsId16Adapter;
			break;
		default:
			break;
		}
		return adaterRelevant;
	}

	// 根据推荐类型id来获取相应数据的list
	private List<HashMap<String, String>> fetchRelevantList(int typeId) {
		// Same mapping as fetchRelevantAdapter, but returns the backing list, or null for unknown
		// ids.
		List<HashMap<String, String>> listRelevant = null;
		switch (typeId) {
		case 9:
			listRelevant = this.listRecommendGoodsId9;
			break;
		case 10:
			listRelevant = this.listRecommendGoodsId10;
			break;
		case 11:
			listRelevant = this.listRecommendGoodsId11;
			break;
		case 12:
			listRelevant = this.listRecommendGoodsId12;
			break;
		case 13:
			listRelevant = this.listRecommendGoodsId13;
			break;
		case 14:
			listRelevant = this.listRecommendGoodsId14;
			break;
		case 15:
			listRelevant = this.listRecommendGoodsId15;
			break;
		case 16:
			listRelevant = this.listRecommendGoodsId16;
			break;
		default:
			break;
		}
		return listRelevant;
	}

	// 根据GridView的id获取推荐类型id
	private int getTypeIdFromAdapterView(AdapterView<?> parent) {
		// Maps the grid's view id back to its recommend id, the inverse of the 9 through 16
		// numbering; any other view gives -1.
		int typeId = -1;
		switch (parent.getId()) {
		case R.id.recommendGoodsId9:
			typeId = 9;
			break;
		case R.id.recommendGoodsId10:
			typeId = 10;
			break;
		case R.id.recommendGoodsId11:
			typeId = 11;
			break;
		case R.id.recommendGoodsId12:
			typeId = 12;
			break;
		case R.id.recommendGoodsId13:
			typeId = 13;
			break;
		case R.id.recommendGoodsId14:
			typeId = 14;
			break;
		case R.id.recommendGoodsId15:
			typeId = 15;
			break;
		case R.id.recommendGoodsId16:
			typeId = 16;
			break;
		default:
			break;
		}
		return typeId;
	}

	// 获取推荐的列表
	private void fetchRecommendGoodList(final int typeId) {
		// Requests goods for this recommend id with a page size of 4; the callback runs later,
		// after initData has set up the adapters.
		HttpUtils_2.post("http://www.shop.example/mobile/api.php", new ApiParams()
				.with("commend", "recommend_goods")
				.with("recommend_id", String.valueOf(typeId))
				.with("page_size", "4"), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decodes the body with the platform default charset.
				String response = new String(responseBody);
				if (TextUtils.isEmpty(response)) {
					Toast.makeText(IndexActivity.this, "获取推荐商品列表错误",
							Toast.LENGTH_SHORT).show();
				} else {
					ArrayList<HashMap<String, String>> data = IndexActivity.this
							.goodsJson(response);
					List<HashMap<String, String>> listRecommendGoods = IndexActivity.this
							.fetchRelevantList(typeId);
					TypeAdapter adaterRecommendGoods = IndexActivity.this
							.fetchRelevantAdapter(typeId);
					// Lists and adapters are only touched for known ids. The list is cleared and
					// refilled in place so the adapter keeps its reference, then the adapter is
					// notified; if parsing failed or code was not "200", data is empty and the
					// grid is emptied.
					if (listRecommendGoods != null
							&& adaterRecommendGoods != null) {
						listRecommendGoods.clear();
						listRecommendGoods.addAll(data);
						adaterRecommendGoods.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network or HTTP failure only shows a toast; the grid keeps its previous items.
				Toast.makeText(IndexActivity.this, "获取推荐商品列表错误",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	// 获取轮播广告
	private void guanggao(){
		// Requests the banner list with fixed parameters; the banner views exist only after the
		// first successful response runs initView.
		HttpUtils_2.post("http://www.shop.example/mobile/api.php", new ApiParams()
		.with("commend", "adv")
		.with("ap_id", "373"), new AsyncHttpResponseHandler() {
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String response = new String(responseBody);
		// An empty body leaves the previous slides untouched.
		if (!TextUtils.isEmpty(response)) {
			List<HashMap<String, String>> listRecommendGoods = analyticalJson(response);
			mImageUrls.clear();
			mImageUrls.addAll(listRecommendGoods);
			
			// initView must follow the list swap because it sizes the dots and slide views from
			// mImageUrls.
			initView();
		}
	}

	// Failures are ignored; the banner keeps whatever it last showed.
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		
	}
});
	}
	
	// json数据解析成商品列表
	private ArrayList<HashMap<String, String>> goodsJson(String result) {
		// Items are kept only when "code" is the string "200"; any other code gives an empty list.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("code");
			if ("200".equals(code)) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");// 获取所有数据对象集合
				if (jsonArray != null) {
					// Each item must have all four keys; a missing one throws, the catch logs it,
					// and items parsed before it are still returned. For example, if item 1 of 4
					// lacks goods_name, only item 0 comes back.
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, String> hashJSON = new HashMap<String, String>();
						JSONObject object = jsonArray.getJSONObject(i);// 获取每一条数据
						hashJSON.put("goods_store_price",
								object.getString("goods_store_price")); // 现价
						hashJSON.put("gc_id", object.getString("gc_id")); // 分类ID
						hashJSON.put("goods_image",
								object.getString("goods_image")); // 商品图片
						hashJSON.put("goods_name", object.getString("goods_name"));
						list.add(hashJSON);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	// json数据解析成轮播图列表 图片地址，商品id
	private ArrayList<HashMap<String, String>> analyticalJson(String result) {
		// Unlike goodsJson, no "code" check is made; only the "data" array is read.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject jsonObject = new JSONObject(result);

			JSONArray jsonArray = jsonObject.getJSONArray("data");// 获取所有数据对象集合

			if (jsonArray != null) {
				// Same partial-result rule as goodsJson: a bad item stops parsing, and the slides
				// parsed before it are kept.
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, String> hashJSON = new HashMap<String, String>();
					JSONObject object = jsonArray.getJSONObject(i);// 获取每一条数据
					hashJSON.put("adv_slide_pic",
							object.getString("adv_slide_pic")); // 轮播图片地址
					hashJSON.put("goods_id", object.getString("goods_id")); // 商品ID
					list.add(hashJSON);
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return list;
	}

}
