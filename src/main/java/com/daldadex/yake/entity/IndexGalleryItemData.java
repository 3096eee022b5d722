/*
 * Holds the price string of a home page gallery item.
 */
package com.daldadex.yake.entity;

public class IndexGalleryItemData {
	private String price;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
