/*
 * Holds one product's details as a serializable bean: ids, category and brand, store, prices,
 * shipping fees, flags, counters and time fields, all as strings, plus lists of specifications,
 * SKU specs and extra cover images. There is no logic. Each getter returns the field unchanged and
 * each setter stores its argument with no parsing, validation or default, so any field never set
 * stays null. Callers that need a number, flag or time must convert the text themselves. List
 * fields are handed out and taken in by reference, so edits through a getter or to a list passed
 * to a setter change this Goods.
 */
package com.daldadex.yake.entity;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 商品详情信息
 */
public class Goods implements Serializable{

	/**
	 * Fixed at 1 so that serialized instances still load after compatible class changes; changing
	 * it makes earlier serialized Goods fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 商品ID
	 */
	private String goods_id;
	/**
	 * Like every scalar field here, this is held as a plain string; the class never checks or
	 * converts it, so a flag or time value is only as valid as what a setter was given.
	 */
	private String is_quiz;
	private String quiz_end_time;
	private String old_quiz_price;
	private String is_favorites;
	/**
	 * 商品名称
	 */
	private String goods_name;
	/**
	 * 商品分类编号
	 */
	private String gc_id;
	/**
	 * 商品分类名称
	 */
	private String gc_name;
	/**
	 * 品牌编号
	 */
	private String brand_id;
	/**
	 * 类型编号
	 */
	private String type_id;
	/**
	 * 店铺编号
	 */
	private String store_id;
	/**
	 * spec_open and spec_id are plain strings; nothing in this class ties them to the
	 * goodsSpecifications or specs lists below.
	 */
	private String spec_open;
	private String spec_id;
	/**
	 * 商品默认封面
	 */
	private String goods_image;
	/**
	 * 商品价格
	 */
	private String goods_store_price;
	/**
	 * Stored independently of goods_store_price; no code here derives one from the other or checks
	 * that they agree.
	 */
	private String goods_store_price_interval;
	/**
	 * 货号
	 */
	private String goods_serial;
	/**
	 * 是否上架
	 */
	private String goods_show;
	/**
	 * 浏览次数
	 */
	private String goods_click;
	/**
	 * 是否通过审核
	 */
	private String goods_state;
	/**
	 * 推荐商品
	 */
	private String goods_commend;
	/**
	 * 添加时间
	 */
	private String goods_add_time;
	/**
	 * 搜索关键字
	 */
	private String goods_keywords;
	/**
	 * 商品描述
	 */
	private String goods_description;
	/**
	 * 商品详细描述
	 */
	private String goods_body;
	/**
	 * A single string alongside goods_image and goods_image_more; the three image fields are set
	 * and read separately.
	 */
	private String goods_col_img;
	/**
	 * 预约开始时间
	 */
	private String goods_starttime;
	/**
	 * 预约结束时间
	 */
	private String goods_endtime;
	/**
	 * 商品类型
	 */
	private String goods_form;
	/**
	 * 运费模板ID
	 */
	private String transport_id;
	/**
	 * 平邮
	 */
	private String py_price;
	/**
	 * 快递费用
	 */
	private String kd_price;
	/**
	 * Held beside py_price and kd_price as a separate string; the class sums or compares none of
	 * them, and goods_transfee_charge is not computed from them here.
	 */
	private String es_price;
	/**
	 * 城市ID
	 */
	private String city_id;
	/**
	 * 省份ID
	 */
	private String province_id;
	/**
	 * goods_close_reason and goods_store_state are free strings; setting one does not change the
	 * other.
	 */
	private String goods_close_reason;
	private String goods_store_state;
	/**
	 * 商品评论数
	 */
	private String commentnum;
	/**
	 * 商品销售数量
	 */
	private String salenum;
	/**
	 * 商品收藏数量
	 */
	private String goods_collect;
	
	/**
	 * This counter, like commentnum, salenum and goods_collect, is a string, so a caller doing
	 * arithmetic must parse it and handle null or non-numeric text.
	 */
	private String goods_goldnum;
	
	/**
	 * 直通车标记
	 */
	private String goods_isztc;
	/**
	 * 直通车状态
	 */
	private String goods_ztcstate;
	/**
	 * 直通车开启时间
	 */
	private String goods_ztcstartdate;
	/**
	 * 直通车到期时间
	 */
	private String goods_ztclastdate;
	/**
	 * 团购标记
	 */
	private String group_flag;
	/**
	 * 团购价
	 */
	private String group_price;
	
	/**
	 * xianshi_flag and xianshi_discount are independent strings; nothing here applies the discount
	 * to any price field.
	 */
	private String xianshi_flag;
	private String xianshi_discount;
	/**
	 * 商品运输费用
	 */
	private String goods_transfee_charge;
	
	/**
	 * For a Goods with a non-empty list here to serialize, the element type must also be
	 * serializable, because ArrayList writes each element in turn and fails with
	 * NotSerializableException otherwise.
	 */
	private ArrayList<GoodsSpecifications> goodsSpecifications;
	/**
	 * SkuSpec implements Serializable, so a Goods serializes with its specs.
	 */
	private ArrayList<SkuSpec> specs;
	/**
	 * 更多商品封面
	 */
	private ArrayList<String> goods_image_more;
	
	/**
	 * Kept apart from goods_body; no code here converts one into the other, so both must be set if
	 * both are needed.
	 */
	private String goods_body_html;
	
	public String getIs_quiz() {
		return is_quiz;
	}

	public void setIs_quiz(String is_quiz) {
		this.is_quiz = is_quiz;
	}
	
	public String getQuiz_end_time() {
		return quiz_end_time;
	}

	public void setQuiz_end_time(String quiz_end_time) {
		this.quiz_end_time = quiz_end_time;
	}
	
	public String getOld_quiz_price() {
		return old_quiz_price;
	}

	public void setOld_quiz_price(String old_quiz_price) {
		this.old_quiz_price = old_quiz_price;
	}

	public String getIs_favorites() {
		return is_favorites;
	}

	public void setIs_favorites(String is_favorites) {
		this.is_favorites = is_favorites;
	}

	public String getGoods_id() {
		return goods_id;
	}


	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}


	public String getGoods_name() {
		return goods_name;
	}


	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}


	public String getGc_id() {
		return gc_id;
	}


	public void setGc_id(String gc_id) {
		this.gc_id = gc_id;
	}


	public String getGc_name() {
		return gc_name;
	}


	public void setGc_name(String gc_name) {
		this.gc_name = gc_name;
	}


	public String getBrand_id() {
		return brand_id;
	}


	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}


	public String getType_id() {
		return type_id;
	}


	public void setType_id(String type_id) {
		this.type_id = type_id;
	}


	public String getStore_id() {
		return store_id;
	}


	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}


	public String getSpec_open() {
		return spec_open;
	}


	public void setSpec_open(String spec_open) {
		this.spec_open = spec_open;
	}


	public String getSpec_id() {
		return spec_id;
	}


	public void setSpec_id(String spec_id) {
		this.spec_id = spec_id;
	}


	public String getGoods_image() {
		return goods_image;
	}


	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}


	/**
	 * Returns the price text unparsed, or null if it was never set; callers turning it into a
	 * number must handle both cases.
	 */
	public String getGoods_store_price() {
		return goods_store_price;
	}


	/**
	 * Accepts any string, including empty or non-numeric text, without validation.
	 */
	public void setGoods_store_price(String goods_store_price) {
		this.goods_store_price = goods_store_price;
	}


	public String getGoods_store_price_interval() {
		return goods_store_price_interval;
	}


	public void setGoods_store_price_interval(String goods_store_price_interval) {
		this.goods_store_price_interval = goods_store_price_interval;
	}


	public String getGoods_serial() {
		return goods_serial;
	}


	public void setGoods_serial(String goods_serial) {
		this.goods_serial = goods_serial;
	}


	public String getGoods_show() {
		return goods_show;
	}


	public void setGoods_show(String goods_show) {
		this.goods_show = goods_show;
	}


	public String getGoods_click() {
		return goods_click;
	}


	public void setGoods_click(String goods_click) {
		this.goods_click = goods_click;
	}


	public String getGoods_state() {
		return goods_state;
	}


	public void setGoods_state(String goods_state) {
		this.goods_state = goods_state;
	}


	public String getGoods_commend() {
		return goods_commend;
	}


	public void setGoods_commend(String goods_commend) {
		this.goods_commend = goods_commend;
	}


	public String getGoods_add_time() {
		return goods_add_time;
	}


	public void setGoods_add_time(String goods_add_time) {
		this.goods_add_time = goods_add_time;
	}


	public String getGoods_keywords() {
		return goods_keywords;
	}


	public void setGoods_keywords(String goods_keywords) {
		this.goods_keywords = goods_keywords;
	}


	public String getGoods_description() {
		return goods_description;
	}


	public void setGoods_description(String goods_description) {
		this.goods_description = goods_description;
	}


	public String getGoods_body() {
		return goods_body;
	}


	public void setGoods_body(String goods_body) {
		this.goods_body = goods_body;
	}


	public String getGoods_col_img() {
		return goods_col_img;
	}


	public void setGoods_col_img(String goods_col_img) {
		this.goods_col_img = goods_col_img;
	}


	public String getGoods_starttime() {
		return goods_starttime;
	}


	public void setGoods_starttime(String goods_starttime) {
		this.goods_starttime = goods_starttime;
	}


	public String getGoods_endtime() {
		return goods_endtime;
	}


	public void setGoods_endtime(String goods_endtime) {
		this.goods_endtime = goods_endtime;
	}


	public String getGoods_form() {
		return goods_form;
	}


	public void setGoods_form(String goods_form) {
		this.goods_form = goods_form;
	}


	public String getTransport_id() {
		return transport_id;
	}


	public void setTransport_id(String transport_id) {
		this.transport_id = transport_id;
	}


	public String getPy_price() {
		return py_price;
	}


	public void setPy_price(String py_price) {
		this.py_price = py_price;
	}


	public String getKd_price() {
		return kd_price;
	}


	public void setKd_price(String kd_price) {
		this.kd_price = kd_price;
	}


	public String getEs_price() {
		return es_price;
	}


	public void setEs_price(String es_price) {
		this.es_price = es_price;
	}


	public String getCity_id() {
		return city_id;
	}


	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}


	public String getProvince_id() {
		return province_id;
	}


	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}


	public String getGoods_close_reason() {
		return goods_close_reason;
	}


	public void setGoods_close_reason(String goods_close_reason) {
		this.goods_close_reason = goods_close_reason;
	}


	public String getGoods_store_state() {
		return goods_store_state;
	}


	public void setGoods_store_state(String goods_store_state) {
		this.goods_store_state = goods_store_state;
	}


	public String getCommentnum() {
		return commentnum;
	}


	public void setCommentnum(String commentnum) {
		this.commentnum = commentnum;
	}


	public String getSalenum() {
		return salenum;
	}


	public void setSalenum(String salenum) {
		this.salenum = salenum;
	}


	public String getGoods_collect() {
		return goods_collect;
	}


	public void setGoods_collect(String goods_collect) {
		this.goods_collect = goods_collect;
	}

	public String getGoods_goldnum() {
		return goods_goldnum;
	}

	public void setGoods_goldnum(String goods_goldnum) {
		this.goods_goldnum = goods_goldnum;
	}
	
	public String getGoods_isztc() {
		return goods_isztc;
	}

	public void setGoods_isztc(String goods_isztc) {
		this.goods_isztc = goods_isztc;
	}

	public String getGoods_ztcstate() {
		return goods_ztcstate;
	}

	public void setGoods_ztcstate(String goods_ztcstate) {
		this.goods_ztcstate = goods_ztcstate;
	}

	public String getGoods_ztcstartdate() {
		return goods_ztcstartdate;
	}

	public void setGoods_ztcstartdate(String goods_ztcstartdate) {
		this.goods_ztcstartdate = goods_ztcstartdate;
	}

	public String getGoods_ztclastdate() {
		return goods_ztclastdate;
	}

	public void setGoods_ztclastdate(String goods_ztclastdate) {
		this.goods_ztclastdate = goods_ztclastdate;
	}

	public String getGroup_flag() {
		return group_flag;
	}

	public void setGroup_flag(String group_flag) {
		this.group_flag = group_flag;
	}

	/**
	 * Returns the text as set; nothing here compares it with goods_store_price or picks between
	 * them.
	 */
	public String getGroup_price() {
		return group_price;
	}

	public void setGroup_price(String group_price) {
		this.group_price = group_price;
	}
	
	public String getXianshi_flag() {
		return xianshi_flag;
	}

	public void setXianshi_flag(String xianshi_flag) {
		this.xianshi_flag = xianshi_flag;
	}

	public String getXianshi_discount() {
		return xianshi_discount;
	}

	public void setXianshi_discount(String xianshi_discount) {
		this.xianshi_discount = xianshi_discount;
	}

	public String getGoods_transfee_charge() {
		return goods_transfee_charge;
	}

	public void setGoods_transfee_charge(String goods_transfee_charge) {
		this.goods_transfee_charge = goods_transfee_charge;
	}

	/**
	 * Returns the held list itself rather than a copy, so adding or removing through it changes
	 * this Goods; it is null until the setter runs.
	 */
	public ArrayList<GoodsSpecifications> getGoodsSpecifications() {
		return goodsSpecifications;
	}

	public void setGoodsSpecifications(ArrayList<GoodsSpecifications> goodsSpecifications) {
		this.goodsSpecifications = goodsSpecifications;
	}

	public ArrayList<SkuSpec> getSpecs() {
		return specs;
	}

	/**
	 * Stores the caller's list reference, so later changes the caller makes to that list show
	 * through getSpecs.
	 */
	public void setSpecs(ArrayList<SkuSpec> specs) {
		this.specs = specs;
	}

	public ArrayList<String> getGoods_image_more() {
		return goods_image_more;
	}

	/**
	 * Keeps the given reference as is; passing null clears the extra images, and no copy or
	 * filtering of entries happens.
	 */
	public void setGoods_image_more(ArrayList<String> goods_image_more) {
		this.goods_image_more = goods_image_more;
	}

	/**
	 * Returns whatever was last set, unaltered; this class produces no HTML itself.
	 */
	public String getGoods_body_html() {
		return goods_body_html;
	}

	public void setGoods_body_html(String goods_body_html) {
		this.goods_body_html = goods_body_html;
	}

}
