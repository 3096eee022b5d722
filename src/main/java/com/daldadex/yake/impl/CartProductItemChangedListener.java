package com.daldadex.yake.impl;

/**
 * 购物车列表变化监听
 */
public interface CartProductItemChangedListener {
	/**
	 * 单个产品数量变化
	 * @param position
	 * @param num
	 */
	void itemNumChanged(int position, int num);
	
	/**
	 * shangpin选中状态变化
	 * @param position
	 * @param isChecked
	 */
	void itemCheckChanged(int position, boolean isChecked);
	
}
