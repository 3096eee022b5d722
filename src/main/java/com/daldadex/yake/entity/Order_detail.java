/*
 * Holds the detailed record of one order: order_sn and out_sn, state, store, shipping fee, amount,
 * is_quiz and is_guess kept as strings, add time, member phone and goods lines. Unlike Order it
 * does not implement Serializable, so it cannot be passed as a Serializable extra.
 */
package com.daldadex.yake.entity;

import java.util.ArrayList;
import java.util.HashMap;

public class Order_detail {
	private String order_sn;
	private String out_sn;
	private String order_state;
	private String store_name;
	private String shipping_fee;
	private String order_amount;
	private String is_quiz;
	private String is_guess;
	private String add_time;
	private String member_phone;
	/**
	 * Goods lines are string maps of the same shape the goods list adapters bind.
	 */
	private ArrayList<HashMap<String, String>> goods;

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOut_sn() {
		return out_sn;
	}

	public void setOut_sn(String out_sn) {
		this.out_sn = out_sn;
	}

	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getShipping_fee() {
		return shipping_fee;
	}

	public void setShipping_fee(String shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getIs_quiz() {
		return is_quiz;
	}

	public void setIs_quiz(String is_quiz) {
		this.is_quiz = is_quiz;
	}

	public String getIs_guess() {
		return is_guess;
	}

	public void setIs_guess(String is_guess) {
		this.is_guess = is_guess;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	/**
	 * member_phone can be set, but this class offers no getter for it.
	 */
	public void setMember_phone(String member_phone) {
		this.member_phone = member_phone;
	}

	public ArrayList<HashMap<String, String>> getGoods() {
		return goods;
	}

	public void setGoods(ArrayList<HashMap<String, String>> goods) {
		this.goods = goods;
	}
}
