/*
 * Shows the three bottom tabs and opens the matching screen for each one. On start it presses one
 * of the tabs itself, so a screen opens right away.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daldadex.yake.R;

/**
 * 主界面：首页、购物车、我的 三个标签
 */
public class HomeActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		findViewById(R.id.tab_index).setOnClickListener(this);
		findViewById(R.id.tab_cart).setOnClickListener(this);
		findViewById(R.id.tab_personal).setOnClickListener(this);
		// Calling equals on the literal means a missing type extra simply falls through to the
		// index tab; only the exact value PersonalActivity opens the personal tab.
		if ("PersonalActivity".equals(getIntent().getStringExtra("type"))) {
			findViewById(R.id.tab_personal).performClick();
		} else {
			findViewById(R.id.tab_index).performClick();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_index:
			startActivity(new Intent(this, IndexActivity.class));
			break;
		case R.id.tab_cart:
			startActivity(new Intent(this, CartActivity.class));
			break;
		case R.id.tab_personal:
			startActivity(new Intent(this, PersonalActivity.class));
			break;
		}
	}
}
