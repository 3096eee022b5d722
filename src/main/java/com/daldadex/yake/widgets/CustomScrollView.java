/*
 * Stretches the header image set by setImageView when the user drags down while the scroll is
 * already at the top, then animates it back to its earlier height on release.
 */
package com.daldadex.yake.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 顶部下拉时拉伸头部图片，松手后回弹
 */
public class CustomScrollView extends ScrollView {
	private ImageView imageView;
	private int imageHeight;
	/**
	 * A negative value means no stretch is in progress; the first move at the top records the
	 * finger position and the image's height at that moment.
	 */
	private float startY = -1;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (imageView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() == 0) {
					if (startY < 0) {
						startY = ev.getY();
						imageHeight = imageView.getHeight();
					}
					float dy = ev.getY() - startY;
					if (dy > 0) {
						// The image grows by half the drag distance, so pulling 120 px adds 60 px;
						// returning true consumes the event, which stops the scroll view from
						// scrolling during the stretch.
						setImageHeight(imageHeight + (int) (dy / 2));
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (startY >= 0) {
					startY = -1;
					ValueAnimator animator = ValueAnimator.ofInt(imageView.getHeight(), imageHeight);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							setImageHeight((Integer) animation.getAnimatedValue());
						}
					});
					animator.setDuration(300).start();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setImageHeight(int height) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		params.height = height;
		imageView.setLayoutParams(params);
	}
}
