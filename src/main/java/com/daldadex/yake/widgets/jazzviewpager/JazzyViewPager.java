/*
 * Keeps a map from page position to the adapter's page object, which the adapter must fill through
 * setObjectForPosition. While a page scrolls, those objects are matched to child views, and with
 * CubeOut the two visible pages are rotated about their shared edge.
 */
package com.daldadex.yake.widgets.jazzviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 带翻页动画的 ViewPager。CubeOut：滑动时相邻两页绕公共边转动，像立方体的外侧
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		CubeOut
	}

	private TransitionEffect effect;
	private HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setObjectForPosition(Object object, int position) {
		objects.put(position, object);
	}

	public View findViewFromObject(int position) {
		Object object = objects.get(position);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getAdapter().isViewFromObject(child, object)) {
				return child;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (effect == TransitionEffect.CubeOut) {
			// Offset runs from 0 to 1: at 0 the left page is flat and the right page is turned -90
			// degrees, and at 0.5 the left page is at 45 degrees and the right page at -45.
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			if (left != null) {
				left.setPivotX(left.getWidth());
				left.setPivotY(left.getHeight() / 2f);
				left.setRotationY(90 * offset);
			}
			if (right != null) {
				right.setPivotX(0);
				right.setPivotY(right.getHeight() / 2f);
				right.setRotationY(-90 * (1 - offset));
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}
}
