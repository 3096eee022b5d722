/*
 * Shows one store's cart goods, passed in as a CartItem extra, with a check box and quantity per
 * row and a running total. Each good is a string map whose isChecked, goods_store_price, goods_num
 * and cart_id keys drive the adapter, the total and the API calls. The select-all box and the row
 * callbacks keep isChecked and unCheckedList in step. checkMark stops programmatic setChecked
 * calls from re-running the bulk update. Quantity changes post upd_cart, and deletions post
 * del_cart_goods after a confirm dialog; local rows and the total change only after a "200" reply.
 * Settle collects the checked rows and opens ConfirmOrder.
 */
package com.daldadex.yake.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.adapter.CartDetailAdapter;
import com.daldadex.yake.entity.CartItem;
import com.daldadex.yake.impl.CartProductItemChangedListener;
import com.daldadex.yake.utils.ApiParams;
import com.daldadex.yake.utils.HttpUtils_2;
import com.daldadex.yake.utils.PreferencesUtils;
import com.daldadex.yake.widgets.CartDeleteDialog;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CarDetail extends Activity implements View.OnClickListener{
	private CartItem cartItem;
	private ImageView back;
	private TextView name;
	private ListView listView;
	private CheckBox all_check;
	private TextView settle, all_price;
	private CartDetailAdapter adapter;
	/**
	 * Replaced in findViewById by the CartItem's goods list. The select-all loop and the unchecked
	 * bookkeeping index into it.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> settleCart;
	/**
	 * While false, the select-all listener ignores changes, so code can tick or untick the box
	 * without rewriting every row.
	 */
	private boolean checkMark = true;
	/**
	 * Maps row position to its good for each unchecked row. An empty map means every row is
	 * checked.
	 */
	private Map<Integer, HashMap<String, String>> unCheckedList = new HashMap<Integer, HashMap<String, String>>();
	private CartDeleteDialog dialog = null;
	private double allPrice = 0.0;
	String member_id;
	String sign;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardetali);
		member_id = PreferencesUtils.getString(this, "member_id");
		sign = PreferencesUtils.getString(this, "sign");
		// Required: findViewById reads this item's goods list, so a missing extra fails there.
		cartItem = (CartItem) getIntent().getSerializableExtra("CartItem");
		findViewById(); 
		// Runs after findViewById because it needs listView and creates the adapter that the
		// select-all listener uses.
		initView();
	}
	private void findViewById() {
		back = (ImageView) findViewById(R.id.back);
		name = (TextView) findViewById(R.id.name);
		name.setText("购物车详情");
		listView = (ListView) findViewById(R.id.cardetalilist);
		all_check = (CheckBox) findViewById(R.id.all_check);
		back.setOnClickListener(this);
		settle = (TextView) findViewById(R.id.settle);
		all_price = (TextView) findViewById(R.id.all_price);
		settle.setOnClickListener(this);
		list = cartItem.getGoods_list();
		all_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Skipped when the row callback made the change, since that call only syncs how
				// the box looks.
				if(checkMark){
				for (HashMap<String, String> hmItem : list) {
					// Stored as the text "true" or "false", which getAllPrice and gotoSettle
					// compare case-insensitively.
					hmItem.put("isChecked", "" + isChecked);
				}
				if (isChecked) {
					unCheckedList.clear();
					getAllPrice();
				} else {
					for (int i = 0; i < list.size(); i++) {
						unCheckedList.put(i, list.get(i));
					}
					// Every row is now unchecked, so the total is set directly instead of summed.
					all_price.setText("0.0");
				}
				adapter.notifyDataSetChanged();
				}
			}
		});		
	}
	/**
	 * Sums price times count over the checked rows, then rounds half up to two places. For
	 * example, rows 12.5 x 3 and 0.333 x 1 give 37.833..., shown as 37.83. Price is parsed as a
	 * float, and a missing or non-numeric price or count throws. Rows without isChecked count as
	 * unchecked.
	 */
	private void getAllPrice() {
		allPrice = 0.0;
		for (int i = 0; i < adapter.getData().size(); i++) {
			if ("true".equalsIgnoreCase(adapter.getData().get(i).get("isChecked"))) {
				float price = Float.valueOf(adapter.getData().get(i).get("goods_store_price"));
				int num = Integer.valueOf(adapter.getData().get(i).get("goods_num"));
				allPrice += ((num * price));
			}
		}
		// new BigDecimal(double) keeps the exact binary value, so 2.675, stored just below itself,
		// rounds to 2.67.
		allPrice = new BigDecimal(allPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		all_price.setText(allPrice + "");
	}
	
	private void initView() {
		settleCart = new ArrayList<HashMap<String,String>>();
		createDeleteDialog();
		adapter = new CartDetailAdapter(
				CarDetail.this, cartItem.getGoods_list());
		listView.setAdapter(adapter);
		// The first total counts only rows that already carry isChecked "true".
		getAllPrice();
		adapter.setCartProductItemChangedListener(new CartProductItemChangedListener() {
			
			@Override
			public void itemNumChanged(int position, int num) {
				// The row's stored count is not touched here. It changes only if the server
				// accepts the new number.
				modifyCartNum(num, position);
				
			}
			
			@Override
			public void itemCheckChanged(int position, boolean isCheck) {
				if(isCheck){
					if(unCheckedList.containsKey(position)){
						unCheckedList.remove(list.get(position));
						unCheckedList.keySet().remove(position);
					}
				}else{
					// setChecked(false) fires the select-all listener. With checkMark false, the
					// listener returns without unchecking every row.
					checkMark = false;
					all_check.setChecked(false);
					unCheckedList.put(position, list.get(position));
					checkMark = true;
				}
				// Once no row is unchecked, the box is ticked with the same guard, so the listener
				// does not rewrite the rows.
				if(unCheckedList.size() == 0){
					checkMark = false;
					all_check.setChecked(true);
					checkMark = true;
				}
				getAllPrice();
			}
		});
		adapter.setOnItemDeleteClickListener(new CartDetailAdapter.OnItemDeleteClickListener() {
			
			@Override
			public void onItemDeleteClick(int position) {
				// The position is kept in the dialog and read back later by the confirm button and
				// by analyticalJson.
				dialog.setMsg(position);
				dialog.show();
			}
		});
	}
	/**
	 * Posts the new count for the row's cart_id. A null body is ignored, and an HTTP failure shows
	 * a toast.
	 */
	private void modifyCartNum(final int num, final int position) {
		HttpUtils_2.post("https://shop.example/mobile/api.php",
				new ApiParams().with("commend", "upd_cart")
						.with("member_id", member_id)
						.with("sign", sign)
					.with("cart_id", cartItem.getGoods_list().get(position).get("cart_id"))
					.with("goods_num", num+"")
				, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if(responseBody != null){ 
							String data = new String(responseBody);
							analyticalModifyJson(data, position, num);
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						Toast.makeText(CarDetail.this, "修改失败", Toast.LENGTH_SHORT).show();
					} 
				});
	}
	private void createDeleteDialog() {
		CartDeleteDialog.Builder builder = new CartDeleteDialog.Builder(this);
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消
						dialog.dismiss();
					}
				});
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dg, int which) {
						// Uses the dialog field rather than dg, because dg is typed as
						// DialogInterface, which has no getMsg.
						dialog.dismiss();
						deleteCartItem(dialog.getMsg());
					}
				});
		builder.setTitle("你确定要删除此商品吗？");
		dialog = builder.create();
	
	}
	private void deleteCartItem(int position) {
		getdelcardata(member_id, sign, position);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settle:
			gotoSettle();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Deletes the row's cart_id on the server. analyticalJson later removes the row at the
	  * dialog's stored position, not at this parameter.
	  */
	 private void getdelcardata(String member_id, String sign, final int position) {
			HttpUtils_2.post("https://shop.example/mobile/api.php",
					 new ApiParams().with("commend", "del_cart_goods")
					 .with("member_id", member_id)
					 .with("sign", sign)
				 .with("cart_id", cartItem.getGoods_list().get(position).get("cart_id")),
							new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if(responseBody != null){
								String data = new String(responseBody);
								analyticalJson(data);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
							Toast.makeText(CarDetail.this, "删除失败", Toast.LENGTH_SHORT).show();
						}
					});

		}
	 
	 private void analyticalJson(String string) {
		 //删除返回的数据的json解析
		 try {
			JSONObject jsonObject;
				jsonObject = new JSONObject(string);
				String code = jsonObject.getString("code");
				if("200".equals(code)){
					// msg is read before the removal, so a "200" reply without msg throws and
					// leaves the row in place.
					String msg = jsonObject.getString("msg");
					int position = dialog.getMsg();

		            // Removes the row from the adapter's list, then refreshes the view and
		            // recomputes the total so both match the remaining rows.
		            adapter.getData().remove(position);
		            adapter.notifyDataSetChanged();
		            getAllPrice();
		            if(!TextUtils.isEmpty(msg)){
                        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
                    }
				}
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	 
	/**
	 * Applies an accepted quantity change: it stores num as text in goods_num, refreshes the list
	 * and recomputes the total. A code other than "200" changes nothing.
	 */
	private void analyticalModifyJson(String json, int position, int num) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.getString("code");
			if ("200".equals(code)) {
				String msg = jsonObject.getString("msg");
				adapter.getData().get(position).put("goods_num", num+"");
				adapter.notifyDataSetChanged();
				getAllPrice();
				
				if(!TextUtils.isEmpty(msg)){
					Toast.makeText(CarDetail.this,msg,Toast.LENGTH_SHORT).show();
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * settleCart is created in initView, so it is set by the time settle can be tapped. The chosen
	 * rows stay in settleCart, and the Intent itself carries only store_id.
	 */
	private void gotoSettle() {
		if(settleCart != null){
			settleCart.clear();
			for (HashMap<String, String> hmItem : adapter.getData()) {
				if("true".equalsIgnoreCase(hmItem.get("isChecked"))){
					settleCart.add(hmItem);
				}
			}
			final Intent intent = new Intent();
			intent.putExtra("store_id", cartItem.getStore_id());
			intent.setClass(this, ConfirmOrder.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Starts pClass with settleCart as the Goods extra, holding the rows gathered by the last
	 * gotoSettle.
	 */
	protected void openActivity(Class<?> pClass) {
		Intent intent = new Intent(this, pClass);
		intent.putExtra("Goods", settleCart);
		startActivity(intent);
	}
	
	
}
