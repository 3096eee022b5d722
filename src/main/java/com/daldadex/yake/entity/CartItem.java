/*
 * Groups one store's cart entry: its store id and name, a checked flag, and that store's goods as
 * a list of string-to-string maps. The class is Serializable and only holds these values, with a
 * constructor to set all four at once or setters to fill an empty instance.
 */
package com.daldadex.yake.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车
 *
 */
public class CartItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 店铺ID
	 */
	private String store_id;
	/**
	 * 店铺名字
	 */
	private String store_name;
	/**
	 * 是否选中
	 */
	private boolean isCheck;
	/**
	 * 商品信息
	 */
	private ArrayList<HashMap<String, String>> goods_list;
	
	/**
	 * goodsList arrives as Object and is cast without checking the map types inside it. A
	 * non-ArrayList argument throws ClassCastException here, while null is stored as is.
	 */
	public CartItem(String storeId, String storeName, boolean isCheck, Object goodsList){
		this.store_id = storeId;
		this.store_name = storeName;
		this.isCheck = isCheck;
		this.goods_list = (ArrayList<HashMap<String, String>>) goodsList;
	}

	public CartItem() {
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public ArrayList<HashMap<String, String>> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(ArrayList<HashMap<String, String>> list) {
		this.goods_list = list;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
