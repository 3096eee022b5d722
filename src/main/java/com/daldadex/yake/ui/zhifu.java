/*
 * Shows the order handed over in the Intent extras, along with a pay button. The state line starts
 * as pending and changes only according to the boolean that PayService.pay returns, so a payment
 * that fails or is not completed leaves the order shown as unpaid.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;

import pay.PayService;

/**
 * 支付：显示待支付订单，通过支付服务付款
 */
public class zhifu extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhifu);
		final Intent intent = getIntent();
		((TextView) findViewById(R.id.name)).setText("支付");
		((TextView) findViewById(R.id.zhifu_name)).setText("商品：" + intent.getStringExtra("nameString"));
		((TextView) findViewById(R.id.zhifu_number)).setText("订单号：" + intent.getStringExtra("number"));
		((TextView) findViewById(R.id.zhifu_price)).setText("金额：￥" + intent.getStringExtra("price"));
		// The receiver line is filled only when true_name is present; otherwise the layout's own
		// text stays.
		if (intent.getStringExtra("true_name") != null) {
			((TextView) findViewById(R.id.zhifu_receiver)).setText("收货人：" + intent.getStringExtra("true_name")
					+ " " + intent.getStringExtra("mob_phone") + " " + intent.getStringExtra("address"));
		}
		final TextView state = (TextView) findViewById(R.id.zhifu_state);
		state.setText("待支付");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.zhifu_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order number and price passed to pay are the same extras shown on screen.
				if (PayService.pay(zhifu.this, intent.getStringExtra("number"), intent.getStringExtra("price"))) {
					state.setText("支付成功");
				} else {
					state.setText("支付未完成，订单仍为待付款");
					Toast.makeText(zhifu.this, "支付未完成", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
