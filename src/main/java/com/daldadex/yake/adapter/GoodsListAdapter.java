/*
 * Binds a list of string maps to goods_item rows, one map per row. The constructor chooses which
 * map keys supply the picture and the price, so subclasses can point the same row layout at
 * differently named data. The list is held by reference, so a caller changes it and then notifies
 * the adapter.
 */
package com.daldadex.yake.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldadex.yake.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 商品列表适配器：图片、名称、价格，有规格和数量时一并显示
 */
public class GoodsListAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> list;
	private String imageKey, priceKey;
	/**
	 * Shared by every row: a missing or failed image falls back to the placeholder, and loaded
	 * bitmaps stay in memory so scrolling back does not reload them.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.goods_image_placeholder)
			.showImageForEmptyUri(R.drawable.goods_image_placeholder)
			.cacheInMemory(true).build();

	public GoodsListAdapter(Context context, List<HashMap<String, String>> list) {
		this(context, list, "goods_image", "goods_store_price");
	}

	protected GoodsListAdapter(Context context, List<HashMap<String, String>> list, String imageKey,
			String priceKey) {
		this.context = context;
		this.list = list;
		this.imageKey = imageKey;
		this.priceKey = priceKey;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and every field is set on each call, so no text from an earlier item
		// stays in a reused view.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.goods_item, null);
		}
		// A missing goods_num leaves the count blank rather than showing a bare x; a goods_num of
		// 2 shows as x2.
		HashMap<String, String> item = list.get(position);
		ImageLoader.getInstance().displayImage(item.get(imageKey),
				(ImageView) convertView.findViewById(R.id.item_image), options);
		((TextView) convertView.findViewById(R.id.item_name)).setText(item.get("goods_name"));
		((TextView) convertView.findViewById(R.id.item_price)).setText("￥" + item.get(priceKey));
		((TextView) convertView.findViewById(R.id.item_spec)).setText(item.get("spec_info"));
		((TextView) convertView.findViewById(R.id.item_num)).setText(
				item.get("goods_num") == null ? "" : "x" + item.get("goods_num"));
		return convertView;
	}
}
