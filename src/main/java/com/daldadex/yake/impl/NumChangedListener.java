package com.daldadex.yake.impl;

/**
 * 购物车数量变化监听
 *
 */
public interface NumChangedListener {

    /**
     * 购买数量改变后的行为
     *
     * @param num
     */
    void numchanged(int num);

}
