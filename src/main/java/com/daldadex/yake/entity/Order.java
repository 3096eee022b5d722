/*
 * Holds one order, with every amount, state and time kept as a string and the order's goods kept
 * as a list of string maps, which is the row shape the goods adapters bind. It implements
 * Serializable, so the whole order can be put into an Intent or a Bundle.
 */
package com.daldadex.yake.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private String order_id;
	private String order_sn;
	private String store_id;
	private String store_name;
	private String order_amount;
	private String order_state;
	private String add_time;
	private String payment_id;
	private String payment_name;
	private String shipping_fee;
	/**
	 * Each map is one goods line in the form OrderItemAdapter reads: goods_image, goods_name,
	 * goods_price, spec_info and goods_num.
	 */
	private ArrayList<HashMap<String, String>> goods;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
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

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	/**
	 * Payment id and name can only be written; this class has no getter that reads them back.
	 */
	public void setPayment_id(String payment_id) {
		this.payment_id = payment_id;
	}

	public void setPayment_name(String payment_name) {
		this.payment_name = payment_name;
	}

	public String getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(String shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public ArrayList<HashMap<String, String>> getGoods() {
		return goods;
	}

	public void setGoods(ArrayList<HashMap<String, String>> goods) {
		this.goods = goods;
	}
}
