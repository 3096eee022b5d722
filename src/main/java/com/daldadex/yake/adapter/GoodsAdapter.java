/*
 * Reuses the goods list row layout, reading each item's picture from goods_images and its price
 * from goods_store_price.
 */
package com.daldadex.yake.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 确认订单中的商品
 */
public class GoodsAdapter extends GoodsListAdapter {

	public GoodsAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		super(context, list, "goods_images", "goods_store_price");
	}
}
