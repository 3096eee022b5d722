/*
 * Builds the cart delete confirmation from the cart_delete_dialog layout. The Builder collects the
 * title, button texts and listeners, and create wires each button to call its listener with the
 * dialog and the matching button constant. The dialog itself carries an int that the caller sets
 * to remember which cart row the answer applies to.
 */
package com.daldadex.yake.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldadex.yake.R;

/**
 * 购物车删除确认框，msg 记录要删除的条目位置
 */
public class CartDeleteDialog extends Dialog {
	private int msg;

	public CartDeleteDialog(Context context) {
		super(context);
	}

	public int getMsg() {
		return msg;
	}

	public void setMsg(int msg) {
		this.msg = msg;
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * The buttons do not dismiss the dialog themselves, so the listeners must do it; each
		 * button needs a listener set before create, because a click forwards to it directly.
		 */
		public CartDeleteDialog create() {
			final CartDeleteDialog dialog = new CartDeleteDialog(context);
			dialog.setContentView(R.layout.cart_delete_dialog);
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
			bind(dialog, (Button) dialog.findViewById(R.id.dialog_positive), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) dialog.findViewById(R.id.dialog_negative), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void bind(final CartDeleteDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Positive clicks pass BUTTON_POSITIVE and negative ones pass BUTTON_NEGATIVE,
					// so a single listener can serve both buttons.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
