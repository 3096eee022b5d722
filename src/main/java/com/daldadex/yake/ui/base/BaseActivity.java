/*
 * Base for screens that split setup into finding their views and initialising them, with a
 * shortcut that starts another screen by its class.
 */
package com.daldadex.yake.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * 界面基类
 */
public abstract class BaseActivity extends Activity {

	protected Handler mHandler;

	/** 查找控件 */
	protected abstract void findViewById();

	/** 初始化控件 */
	protected abstract void initView();

	protected void openActivity(Class<?> pClass) {
		startActivity(new Intent(this, pClass));
	}
}
