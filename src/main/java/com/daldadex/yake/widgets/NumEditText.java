/*
 * A quantity stepper whose buttons only propose a new value to the listener. The shown number
 * changes only when the owner calls setNum, so the owner can check the value first.
 */
package com.daldadex.yake.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.daldadex.yake.R;

/**
 * 数量控件：减号、数量、加号。加减只通知下一个数量（不小于1），显示的数量由 setNum 改变
 */
public class NumEditText extends LinearLayout {
	private EditText numEdit;
	private NumberChangedListener numberChangedListener;

	public interface NumberChangedListener {
		void numDeschanged(String num);

		void numAddchanged(String num);
	}

	public NumEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		inflate(context, R.layout.num_edit_text, this);
		numEdit = (EditText) findViewById(R.id.et_product_num);
		findViewById(R.id.iv_product_num_des).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (numberChangedListener != null) {
					// Never proposes less than 1: at 3 it reports 2, and at 1 it reports 1 again.
					numberChangedListener.numDeschanged(String.valueOf(Math.max(1, getNum() - 1)));
				}
			}
		});
		findViewById(R.id.iv_product_num_add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (numberChangedListener != null) {
					numberChangedListener.numAddchanged(String.valueOf(getNum() + 1));
				}
			}
		});
	}

	public void setNum(int num) {
		numEdit.setText(String.valueOf(num));
	}

	public int getNum() {
		// The field must hold an integer, or parseInt throws NumberFormatException; both buttons
		// depend on this.
		return Integer.parseInt(numEdit.getText().toString());
	}

	public void setNumberChangedListener(NumberChangedListener listener) {
		numberChangedListener = listener;
	}

	/**
	 * Lets the owner react to taps on the number itself.
	 */
	public void setNumEditClickListener(OnClickListener listener) {
		numEdit.setOnClickListener(listener);
	}
}
