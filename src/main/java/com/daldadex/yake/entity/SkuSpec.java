package com.daldadex.yake.entity;

import java.io.Serializable;

/**
 * Serializable, as Goods holds a list of these; every field is a raw string.
 */
public class SkuSpec implements Serializable {
	
	private String pid;
	private String spec_id;
	private String spec_goods_storage;
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getSpec_id() {
		return spec_id;
	}
	public void setSpec_id(String spec_id) {
		this.spec_id = spec_id;
	}
	public String getSpec_goods_storage() {
		return spec_goods_storage;
	}
	public void setSpec_goods_storage(String spec_goods_storage) {
		this.spec_goods_storage = spec_goods_storage;
	}
	
}
