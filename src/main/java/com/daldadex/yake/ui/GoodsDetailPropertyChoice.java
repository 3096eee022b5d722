/*
 * Lets the user pick one option in each specification group plus a quantity, then hands the picks
 * back to the calling screen. initView reads the price and the specification list from the intent.
 * initSpecification adds a heading and a three-column grid per group to container, storing each
 * group's adapter in adapters at the group's index. Either button ends in onClick: with no groups
 * it returns empty property text at once, otherwise addCart collects the checked item of each
 * adapter. Only when every group has a pick does it set result code 10 and finish.
 */
package com.daldadex.yake.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.adapter.PropertyAdapter;
import com.daldadex.yake.entity.GoodsSpecifications;
import com.daldadex.yake.entity.Specifications;
import com.daldadex.yake.ui.base.BaseActivity;
import com.daldadex.yake.widgets.MyGridView;
import com.daldadex.yake.widgets.NumEditText;

import java.util.ArrayList;

public class GoodsDetailPropertyChoice extends BaseActivity implements View.OnClickListener {
	private ImageView goods_icon;
	private TextView goods_price;
	private LinearLayout container;
	private String imageUrl;
	private String price;
	private ArrayList<GoodsSpecifications> goodsSpecifications;
	private ScrollView property_sv;
	private NumEditText cart_num;
	private Button add_cart, buy_now;
	/**
	 * adapters, choices and choicesStr are parallel to goodsSpecifications, with index i meaning
	 * group i; choices holds the picked ids and choicesStr their names. They stay null when the
	 * "Specifications" extra is absent, because only initSpecification creates them.
	 */
	private PropertyAdapter[] adapters = null;
	private String[] choices = null;
	private String[] choicesStr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail_property);
		findViewById();
		initView();
		adjustLayoutParams();
	}

	@Override
	protected void findViewById() {
		property_sv = (ScrollView) findViewById(R.id.property_sv);
		goods_icon = (ImageView) findViewById(R.id.goods_icon);
		goods_price = (TextView) findViewById(R.id.goods_price);
		container = (LinearLayout) findViewById(R.id.container);
		cart_num = (NumEditText) findViewById(R.id.cart_num);
		add_cart = (Button) findViewById(R.id.add_cart);
		buy_now = (Button) findViewById(R.id.buy_now);
		// Both callbacks write the reported count back with setNum; Integer.valueOf throws
		// NumberFormatException if num is not a plain integer string.
		cart_num.setNumberChangedListener(new NumEditText.NumberChangedListener() {
			
			@Override
			public void numDeschanged(String num) {
				cart_num.setNum(Integer.valueOf(num));
			}
			
			@Override
			public void numAddchanged(String num) {
				cart_num.setNum( Integer.valueOf(num) );
			}
		});
	
		
	}

	@Override
	protected void initView() {
		imageUrl = getIntent().getStringExtra("imageUrl");
		price = getIntent().getStringExtra("price");
		goods_price.setText(price);
		add_cart.setOnClickListener(this);
		buy_now.setOnClickListener(this);
		// Unchecked cast: the caller must put a serialized ArrayList of GoodsSpecifications under
		// "Specifications".
		goodsSpecifications = (ArrayList<GoodsSpecifications>) getIntent().getSerializableExtra("Specifications");
		initSpecification();
		// Scrolls back to the top after initSpecification has added its rows to the scroll
		// content.
		property_sv.scrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons take the same path, so the returned intent does not tell the caller which
		// one was pressed.
		case R.id.add_cart:
		case R.id.buy_now:
			if (goodsSpecifications == null || goodsSpecifications.isEmpty()) {
				Intent intent = new Intent();
				intent.putExtra("property", "");
				intent.putExtra("text", "");
				intent.putExtra("cart_num", "" + cart_num.getNum());
				intent.putExtra("num_text", "数量：" + cart_num.getNum());
				// Result code 10 with extras property, text, cart_num and num_text is what the
				// caller receives; here property and text are empty because there are no groups to
				// pick from.
				setResult(10, intent);
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
				finish();
			}else {
				addCart();
			}
			break;
		default:
			break;
		}
	}

	public void adjustLayoutParams() {
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams wl = window.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The window sits at the bottom and takes 70% of the screen height, e.g. 1920 px tall
		// gives (int)(1920 * 0.7) = 1344 px.
		wl.height = (int) (dm.heightPixels * 0.7);
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(wl);
	}

	private void addCart() {
		String choice = "";
		String choiceText = "";
		int size = adapters.length;
		for (int i = 0; i < size; i++) {
			// Takes the first checked item in group i and stops; a group with no checked item
			// leaves its slot unchanged.
			for (int j = 0; j < adapters[i].getData().size(); j++) {
				if (((Specifications) adapters[i].getData().get(j)).isChecked()) {
					choices[i] = ((Specifications) adapters[i].getData().get(j)).getId();
					choicesStr[i] = ((Specifications) adapters[i].getData().get(j)).getName();
					break;
				}
			}
		}
		// The loop stops at the first empty slot. With ids 12 and 34 it builds choice ":12:34" and
		// choiceText as "name:value " pairs, each followed by a space.
		boolean isAllChoice = true;
		for (int i = 0; i < size; i++) {
			if (TextUtils.isEmpty(choices[i])) {
				isAllChoice = false;
				break;
			} else {
				choice = choice + ":" + choices[i];
				choiceText = choiceText + goodsSpecifications.get(i).getSpec_name() + ":" + choicesStr[i] + " ";
			}
		}
		if (isAllChoice) {
			// Removes every leading colon, so ":12:34" becomes "12:34"; a single ":" is left as is
			// because its length is not above 1.
			if (choice.length() > 1) {
				String sub = choice.substring(0, 1);
				while (":".equals(sub)) {
					choice = choice.substring(1, choice.length());
					sub = choice.substring(0, 1);
				}
			}
			if (TextUtils.isEmpty(choice)) {
				Toast.makeText(this, "请选择产品规格", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("property", choice);
				intent.putExtra("text", choiceText);
				intent.putExtra("cart_num", "" + cart_num.getNum());
				intent.putExtra("num_text", "数量：" + cart_num.getNum());
				setResult(10, intent);
				overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
				finish();
			}
		} else {
			Toast.makeText(this, "请选择产品规格", Toast.LENGTH_SHORT).show();
		}
	}



	private void initSpecification() {
		if (goodsSpecifications != null) {
			// The arrays are sized to the group count, so addCart's loops over adapters.length
			// line up with choices and goodsSpecifications.
			adapters = new PropertyAdapter[goodsSpecifications.size()];
			choices = new String[goodsSpecifications.size()];
			choicesStr = new String[goodsSpecifications.size()];
			TextView property_name = null;
			MyGridView properties = null;
			for (int i = 0; i < goodsSpecifications.size(); i++) {
				property_name = new TextView(this);
				property_name.setPadding(10, 10, 10, 10);
				property_name.setTextColor(Color.parseColor("#444444"));
				property_name.setTextSize(20f);
				property_name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				property_name.setText("" + goodsSpecifications.get(i).getSpec_name());
				container.addView(property_name);
				
				properties = new MyGridView(this);
				ViewGroup.LayoutParams llp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				properties.setLayoutParams(llp);
				properties.setNumColumns(3);
				properties.setVerticalSpacing(15);
				properties.setHorizontalSpacing(15);
				properties.setSelector(android.R.color.transparent);
				// Each group gets its own adapter over its own Specifications list; addCart later
				// reads isChecked from those same items.
				final PropertyAdapter adapter = new PropertyAdapter(this, goodsSpecifications.get(i).getSpecifications());
				properties.setAdapter(adapter);
				container.addView(properties);
				
				adapter.notifyDataSetChanged();
				adapters[i] = adapter;
				

			}
		}
	}

}
