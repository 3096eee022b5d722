/*
 * Wraps the content of one pager page in a plain frame layout.
 */
package com.daldadex.yake.widgets.jazzviewpager;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 包裹一页的容器
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
