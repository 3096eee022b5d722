/*
 * Lets a member rate a single ordered goods item and the store, then posts both ratings to the
 * shop API in one request. onCreate takes order_id and rec_id from the launching Intent and
 * member_id and sign from preferences, then binds the views. The radio-group listeners keep the
 * checked button in a field, and sendEvaluation later reads that button's tag as a value. Each
 * group is given a default check after its listener is attached, so both fields already hold a
 * button before the submit button can be pressed.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.daldadex.yake.R;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class EvaluationActivity extends Activity {

	private TextView titleTextView ;
	private ImageView backImageView ;
	private RadioGroup group_goods , group_prson;//商品，是否匿名 的组
	/**
	 * Set only by the group listeners; sendEvaluation reads getTag() from these to fill "points"
	 * and "anony".
	 */
	private RadioButton checkRadioButton_goods , checkRadioButton_prson ;
	private RatingBar consistent_degree , service_attitude , delivery_speed; //描述相符度，服务态度 ，配送速度星级
	private EditText goods_comment; //商品评价
	private TextView commit ; //提交评价
	private String member_id , rec_id ,order_id , sign;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_activity);
		Intent intent = this.getIntent() ;
		order_id = intent.getStringExtra("order_id") ;
		member_id = PreferencesUtils.getString(this, "member_id") ;
		rec_id = intent.getStringExtra("rec_id") ;
		sign = PreferencesUtils.getString(this, "sign") ;
		findViewById() ;
	}

	private void findViewById() {
		titleTextView = (TextView) findViewById(R.id.name);
		backImageView = (ImageView) findViewById(R.id.back) ;
		titleTextView.setText("商品评价");
		titleTextView.setFocusable(true);
		titleTextView.setFocusableInTouchMode(true);
		
		//商品评价
		goods_comment = (EditText) findViewById(R.id.goods_comment) ;
		
		
		// 商品 点击事件
		 group_goods = (RadioGroup) findViewById(R.id.group_goods);
		 group_goods.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Looks the button up inside the group so its tag can be read when the
					// evaluation is sent.
					checkRadioButton_goods =  (RadioButton)group_goods.findViewById(checkedId);
				}
			});
		 // check() is called after the listener is attached, so the listener runs and
		 // checkRadioButton_goods is set before any submit.
		 group_goods.check(R.id.goods_good);
		
		//是否匿名 点击事件
		 group_prson = (RadioGroup) findViewById(R.id.group_prson);
		 group_prson.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				  checkRadioButton_prson =  (RadioButton)group_prson.findViewById(checkedId);
			}
		});
		 // As with the goods group, this sets checkRadioButton_prson straight away, so submitting
		 // without touching the group still sends a value.
		 group_prson.check(R.id.anonymous);
		 
		//描述相符度，服务态度，配送速度
		consistent_degree = (RatingBar) findViewById(R.id.consistent_degree);
		service_attitude = (RatingBar) findViewById(R.id.service_attitude);
		delivery_speed = (RatingBar) findViewById(R.id.delivery_speed);
		
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		commit = (TextView) findViewById(R.id.commit);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEvaluation() ;
			}
		});
	}
	
	
	//提交评价
		private void sendEvaluation(){
			// Builds a one-element JSON array by concatenation; rec_id and the tags go in
			// unquoted, and JSONObject.quote wraps the comment in quotes and escapes it. For
			// example, rec_id 12, tags 5 and 1, and comment hi give
			// [{"rec_id":12,"points":5,"comment":"hi","anony":1}].
			String goods_evaluate = "[{\"rec_id\":"+rec_id+",\"points\":"+checkRadioButton_goods.getTag()+",\"comment\":"+JSONObject.quote(goods_comment.getText().toString())+",\"anony\":"+checkRadioButton_prson.getTag()+"}]"
							;
			// The (int) cast drops any half star, so a rating of 3.5 is sent as 3.
			String store_evaluate = "[{\"matchpoint\":"+(int)consistent_degree.getRating()+",\"servicepoint\":"+(int)service_attitude.getRating()+",\"shippingspeed\":"+(int)delivery_speed.getRating()+" }]"
											;
		
			// Sends the command name add_evaluate with the member credentials, both arrays and the
			// order id.
			HttpUtils_2.post("https://www.shop.example/mobile/api.php", new ApiParams()
			.with("commend", "add_evaluate")
			.with("member_id", member_id)
			.with("sign", sign)
			.with("goods_evaluate", goods_evaluate)
			.with("store_evaluate", store_evaluate)
			.with("order_id", order_id), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
						Throwable e) {
					}
			});
		}
}
