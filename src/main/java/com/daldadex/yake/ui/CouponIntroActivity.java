/*
 * Displays the voucher usage help opened from the order confirmation screen; it sets the title
 * text and closes itself when the back image is tapped.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldadex.yake.R;

public class CouponIntroActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_intro);
		initViews();
	}

	private void initViews() {
		ImageView backImage = (ImageView)findViewById(R.id.back);
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		TextView nameTextView = (TextView)findViewById(R.id.name);
		nameTextView.setText("代金券使用说明");
	}
	

}
