/*
 * Reuses the goods list row layout for an order's items, taking the picture from goods_image and
 * the price from goods_price.
 */
package com.daldadex.yake.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单中的商品
 */
public class OrderItemAdapter extends GoodsListAdapter {

	public OrderItemAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		super(context, list, "goods_image", "goods_price");
	}
}
