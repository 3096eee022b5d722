/*
 * Fills type_item grid cells from a list that may hold either IndexGalleryItemData objects or
 * string maps of goods. Each item's type is tested at bind time, and each kind is drawn by its own
 * branch.
 */
package com.daldadex.yake.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldadex.yake.R;
import com.daldadex.yake.entity.IndexGalleryItemData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 商品格子适配器：首页推荐的商品，或分类详情的条目
 */
public class TypeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Left untyped so both item kinds can share one adapter; any item that is not
	 * IndexGalleryItemData must be a HashMap, or the cast in getView fails.
	 */
	private List<?> list;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.goods_image_placeholder)
			.showImageForEmptyUri(R.drawable.goods_image_placeholder)
			.cacheInMemory(true).build();

	public TypeAdapter(Context context, List<?> list) {
		this.context = context;
		this.list = list;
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.type_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
		TextView name = (TextView) convertView.findViewById(R.id.item_name);
		TextView price = (TextView) convertView.findViewById(R.id.item_price);
		Object item = list.get(position);
		// Gallery data carries only a price, so the cell shows the placeholder picture and the
		// price exactly as given, without a currency sign.
		if (item instanceof IndexGalleryItemData) {
			image.setImageResource(R.drawable.goods_image_placeholder);
			price.setText(((IndexGalleryItemData) item).getPrice());
		} else {
			// Goods maps supply picture, name and price; a goods_store_price of 99 shows as ￥99.
			HashMap<?, ?> goods = (HashMap<?, ?>) item;
			ImageLoader.getInstance().displayImage((String) goods.get("goods_image"), image, options);
			name.setText((String) goods.get("goods_name"));
			price.setText("￥" + goods.get("goods_store_price"));
		}
		return convertView;
	}
}
