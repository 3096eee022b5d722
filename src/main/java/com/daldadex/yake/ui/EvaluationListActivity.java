/*
 * Shows every goods item of one order in a list, each row with its own rating radio group and
 * comment box, plus store-level star ratings and an anonymity choice, and posts them all in one
 * add_evaluate request. The adapter writes each row's edits back into the same HashMaps that the
 * Order supplies, under the keys "value" and "comment". At submit time, goodsEvaluateJson reads
 * those maps to build the goods array. alyticalJson then parses the reply, shows the server
 * message, and closes the screen when the code is "200".
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.entity.Order;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationListActivity extends Activity {
	
	private TextView titleTextView;
	private ImageView backImageView;
	private ListView list;
	private RadioGroup  group_prson;//是否匿名 的组
	private RadioButton  checkRadioButton_prson ;
	private RatingBar consistent_degree , service_attitude , delivery_speed; //描述相符度，服务态度 ，配送速度星级
	/**
	 * These are the Order's own row maps; the adapter adds "comment" and "value" entries to them
	 * as the user edits.
	 */
	private ArrayList <HashMap<String , String>> goods;
	private TextView commit; //提交评价
	private String member_id , sign;
	private Order order;
	private TextView  store_name;
	private DisplayImageOptions options;
	/**
	 * Gets one entry for each row view the adapter inflates; recycled views are not added again.
	 */
	private ArrayList<EditText> editTexts = new ArrayList<EditText>();
	private MyEvaluationAdapter adapter ;
	/**
	 * Used by the adapter to inflate each row layout.
	 */
	private LayoutInflater inlfater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_list_activity);
		findViewById();
	}

	private void findViewById() {
		member_id = PreferencesUtils.getString(this, "member_id") ;
		sign = PreferencesUtils.getString(this, "sign") ;
		// The Order must arrive as the Serializable extra "Order"; without it order is null and
		// the next line throws.
		order = (Order) this.getIntent().getSerializableExtra("Order");
		goods = order.getGoods();
		
		titleTextView = (TextView) findViewById(R.id.name);
		backImageView = (ImageView) findViewById(R.id.back) ;
		list = (ListView) findViewById(R.id.list) ;
		
		group_prson = (RadioGroup) findViewById(R.id.group_prson);
		store_name = (TextView) findViewById(R.id.store_name);
		
		
		consistent_degree = (RatingBar) findViewById(R.id.consistent_degree);
		service_attitude = (RatingBar) findViewById(R.id.service_attitude);
		delivery_speed = (RatingBar) findViewById(R.id.delivery_speed);
		
		inlfater = LayoutInflater.from(this);
		titleTextView.setText("待评价列表");
		
		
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
		
		
		//匿名点击事件
		group_prson.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Stays null until the user picks an option, because no default is checked
					// here; goodsEvaluateJson then sends anony "1".
					checkRadioButton_prson =  (RadioButton)group.findViewById(checkedId);
				}
		});
		 // Shows the placeholder while loading, on failure and for an empty URI, caches in memory
		 // and on disk, and uses RGB_565 at two bytes per pixel.
		 options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.goods_image_placeholder)
				.showImageOnFail(R.drawable.goods_image_placeholder)
				.showImageForEmptyUri(R.drawable.goods_image_placeholder)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(5))
				.displayer(new FadeInBitmapDisplayer(100)).build();
		// 设置适配器
		adapter = new MyEvaluationAdapter();
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged() ;
		
		// Prefixes the store name with a label.
		store_name.setText("店铺名称："+order.getStore_name());
	}
	
	//商品评价   点击 提交评价
	private void sendEvaluation(){
		adapter.notifyDataSetChanged() ;
		String goods_evaluate = goodsEvaluateJson() ;
		// Star ratings are truncated to whole numbers, so 4.5 is sent as 4.
		String store_evaluate = "[{\"matchpoint\":"+(int)consistent_degree.getRating()+",\"servicepoint\":"+(int)service_attitude.getRating()+",\"shippingspeed\":"+(int)delivery_speed.getRating()+" }]"
										;
		// The "" + turns the order id into a string, whatever type the getter returns.
		HttpUtils_2.post("https://www.shop.example/mobile/api.php", new ApiParams()
				.with("commend", "add_evaluate")
				.with("member_id", member_id)
				.with("sign", sign)
				.with("goods_evaluate", goods_evaluate)
				.with("store_evaluate", store_evaluate)
				.with("order_id", "" + order.getOrder_id()), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				String reslut = new String(response) ;
				// An empty body is treated as a failure.
				if(!TextUtils.isEmpty(reslut)){
					alyticalJson(reslut) ;
				}else{
					Toast.makeText(EvaluationListActivity.this, "评价失败，稍后请重试", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
					Throwable e) {
				Toast.makeText(EvaluationListActivity.this, "评价失败，稍后请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

/**	 *解析提交评价的返回结果	 */
	private HashMap<String, String>  alyticalJson(String response) {
		HashMap<String, String> result =new HashMap<String, String>() ;
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Android's getString coerces a numeric value, so both 200 and "200"
							// match this check.
							String code = jsonObject.getString("code") ;
							if("200".equals(code)){
								String msg = jsonObject.getString("msg") ;
								if(!TextUtils.isEmpty(msg)){
									Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show();
								}
								// The screen closes only on success; for any other code it stays
								// open so the user can resubmit.
								finish() ;
							}else{
								// If "msg" is missing, getString throws and the catch below shows
								// the generic failure toast.
								String msg = jsonObject.getString("msg") ;
								if(!TextUtils.isEmpty(msg)){
									Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(this, "评价失败，稍后请重试", Toast.LENGTH_SHORT).show();
						}
		return result ;
	}

	//生成商品评价json
	public String goodsEvaluateJson(){

	    // Makes one object per goods row, in list order, using whatever the adapter has stored in
	    // each map.
	    JSONArray json = new JSONArray();
	    try {
	        for (int i = 0; i < adapter.getData().size(); i++) {
	        	JSONObject evaluate=new JSONObject();
	        	HashMap<String , String > map = adapter.getData().get(i) ;
	        	// Appending "" makes every field a JSON string; a missing rec_id becomes "null".
	        	evaluate.put("rec_id", map.get("rec_id")+"");
	        	// An unrated row is sent with points "1". For example, a row with no "value" and
	        	// no "comment" gives {"rec_id":"12","points":"1","comment":"","anony":"1"}.
	        	String value = "1" ;
	        	if(!TextUtils.isEmpty(map.get("value"))){
	        		value = map.get("value") ;
	        	}
	        	evaluate.put("points", value+"");
	        	String content = "" ;
	        	if(!TextUtils.isEmpty(map.get("comment"))){
	        		content = map.get("comment") ;
	        	}
	        	evaluate.put("comment", content+"");
	        	// Every row gets the same anonymity value, taken from the single group at the top
	        	// of the screen.
	        	if(checkRadioButton_prson != null){
	        		evaluate.put("anony", checkRadioButton_prson.getTag()+"");
	        	}else{
	        		evaluate.put("anony", 1+"");
	        	}
	        	json.put(evaluate) ;
	        }
	    } catch (JSONException e) {
	    }
	    return json.toString();
	}

	/**
	 * Callback that takes a row position; the adapter stores one through setClickListen.
	 */
	public interface onClickListen {

		void onClick(int position);
	}

	/**
	 * Reads and writes the activity's goods list directly, so row edits survive view recycling and
	 * reach goodsEvaluateJson.
	 */
	public class MyEvaluationAdapter extends BaseAdapter {

		private onClickListen clickListen;

		/**
		 * Returns the live list, not a copy, so goodsEvaluateJson sees the latest edits.
		 */
		public ArrayList<HashMap<String, String>> getData() {
			return goods;
		}

		@Override
		public int getCount() {
			return goods.size();
		}

		public Object getItem(int position) {
			return goods.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Row views are reused, and the ViewHolder saves the findViewById lookups; the
			// TextWatcher is added once, when the view is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inlfater.inflate(R.layout.evaluation_list_item,null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.property = (TextView) convertView.findViewById(R.id.property);
				holder.group_goods = (RadioGroup) convertView.findViewById(R.id.group_goods);
				holder.goods_comment = (EditText) convertView.findViewById(R.id.goods_comment);
				convertView.setTag(holder);
				editTexts.add(holder.goods_comment);
				final EditText comment = holder.goods_comment;
				comment.addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void afterTextChanged(Editable s) {
						// The row index comes from the EditText's tag, so the text goes to
						// whichever row the view is currently bound to.
						goods.get((Integer) comment.getTag()).put("comment", s.toString());
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The tag has to be set before setText, because setText fires the watcher; in this
			// order the write goes to the new row rather than to the row the recycled view showed
			// before.
			holder.goods_comment.setTag(position);
			holder.goods_comment.setText(goods.get(position).get("comment"));

			ImageLoader.getInstance().displayImage(goods.get(position).get("goods_image"),holder.image, options);
			holder.name.setText(goods.get(position).get("goods_name") + "");
			holder.property.setText(goods.get(position).get("spec_info")+ "");
			
			holder.group_goods.setTag(position);
			// The listener is removed first, so the programmatic check below does not write into
			// goods.
			holder.group_goods.setOnCheckedChangeListener(null);
			// Finds the button whose tag equals the stored value string; an unrated row has none,
			// and check(-1) clears the group.
			View rating = holder.group_goods.findViewWithTag(goods.get(position).get("value"));
			holder.group_goods.check(rating == null ? -1 : rating.getId());
			holder.group_goods.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					 // Reads the position from the group's tag so a recycled group updates the
					 // right row.
					 int po = (Integer) group.getTag();
					RadioButton  checkRadioButton_goods =  (RadioButton) group.findViewById(checkedId);
					goods.get(po).put("value", checkRadioButton_goods.getTag()+"") ;
				}
			});
			
			return convertView;
		}

		public void setClickListen(onClickListen clickListen) {
			this.clickListen = clickListen;
		}

		/**
		 * Holds a row's child views, stored as the convertView tag.
		 */
		class ViewHolder {
			ImageView image;
			TextView name;
			TextView property;
			TextView goto_evaluate;
			RadioGroup group_goods;
			EditText  goods_comment;
		}

	}

}
