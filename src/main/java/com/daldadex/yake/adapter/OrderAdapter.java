/*
 * Binds a list of Order objects to order rows. Each row shows the store name, the paid amount, a
 * status label, the order's goods in a nested list and up to two action buttons. getView first
 * derives the label and the button visibility from the order's own state code. It then lets the
 * screen-level filter set through setState override the buttons' text and visibility. Taps on the
 * goods or the details link open OrderDetailActivity for the order's id, while taps on the two
 * action buttons pass the row position to the listeners given to setOnOneClickListen and
 * setOnTwoClickListen, so those must be set before a button is tapped.
 */
package com.daldadex.yake.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldadex.yake.R;
import com.daldadex.yake.entity.Order;
import com.daldadex.yake.ui.OrderDetailActivity;
import com.daldadex.yake.widgets.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	Context context;
	List<Order> list;
	LayoutInflater inlfater;
	/**
	 * Filter string that getView compares against order_pay, order_no_shipping,
	 * order_no_evaluation, order_shipping and all; any other value, including the initial null,
	 * leaves the per-order button settings in place.
	 */
	private String orderState ;
	/**
	 * Universal Image Loader options: a placeholder for an empty URI or a failed load, memory and
	 * disk caching, exact stretched scaling and RGB_565 bitmaps.
	 */
	private DisplayImageOptions options;
	private OnOneClickListen onOneClickListen;
	private OnTwoClickListen onTwoClickListen;
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	public OrderAdapter(Context context, List<Order> listinfo) {
		 orderState = null;
		 onOneClickListen = null;
		 onTwoClickListen = null;
		this.context = context;
		this.list = listinfo;
		inlfater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.goods_image_placeholder)
				.showImageForEmptyUri(R.drawable.goods_image_placeholder)
				.showImageOnFail(R.drawable.goods_image_placeholder)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int postion) {
		return list.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(final int postion, View view, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the row views only for a fresh row; a recycled row reuses the
		// holder stored in its tag, so each field must be set again on every bind or it keeps the
		// previous order's values.
		if (view == null) {
			holder = new ViewHolder();
			view = inlfater.inflate(R.layout.orderitem, null);
			holder.goods_container = (MyListView) view.findViewById(R.id.goods_container);
			holder.fukuan = (TextView) view.findViewById(R.id.fukuan);
			holder.store_name = (TextView) view.findViewById(R.id.store_name);// 店名称
			holder.order_state = (TextView) view.findViewById(R.id.order_state);// 订单状态
			holder.goods_num = (TextView) view.findViewById(R.id.goods_num);
			holder.xiangqing = (TextView) view.findViewById(R.id.xiangqing);
			holder.order_operate_one = (TextView) view.findViewById(R.id.order_operate_one);
			holder.order_operate_two = (TextView) view.findViewById(R.id.order_operate_two);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.fukuan.setText("实付款：" + list.get(postion).getOrder_amount());
		holder.store_name.setText(""+list.get(postion).getStore_name());
		String state = "";
		final String mysatate = list.get(postion).getOrder_state();
		// An empty or null state code, or a code not listed below, leaves the label empty and the
		// buttons as visible or hidden as the recycled row had them.
		if (!TextUtils.isEmpty(mysatate)) {
			
			// Only code 10 shows both action buttons; each other listed code hides them.
			if ("10".equals(mysatate)) {// 未付款
				state = "未付款";
				holder.order_operate_one.setVisibility(View.VISIBLE);
				holder.order_operate_two.setVisibility(View.VISIBLE);
			} else if ("11".equals(mysatate)) {
				state = "待卖家收款";
			
				holder.order_operate_one.setVisibility(View.GONE);
				holder.order_operate_two.setVisibility(View.GONE);
			} else if ("20".equals(mysatate)) {
				state = "已付款";
				holder.order_operate_one.setVisibility(View.GONE);
				holder.order_operate_two.setVisibility(View.GONE);
			} else if ("30".equals(mysatate)) {
				state = "已发货";
				holder.order_operate_one.setVisibility(View.GONE);
				holder.order_operate_two.setVisibility(View.GONE);
			} else if ("40".equals(mysatate)) {
				state = "已收货";
				holder.order_operate_one.setVisibility(View.GONE);
				holder.order_operate_two.setVisibility(View.GONE);
			} else if ("50".equals(mysatate)) {
				state = "已提交";
				holder.order_operate_one.setVisibility(View.GONE);
				holder.order_operate_two.setVisibility(View.GONE);
			} else if ("60".equals(mysatate)) {
				state = "已确认";
				holder.order_operate_one.setVisibility(View.GONE);
				holder.order_operate_two.setVisibility(View.GONE);
			} else if ("0".equals(mysatate)) {
				state = "已取消";
				holder.order_operate_one.setVisibility(View.GONE);
				holder.order_operate_two.setVisibility(View.GONE);
			}
		}
		// Runs after the state-code mapping so the filter wins; for example, an order with code 20
		// shown under order_pay still gets both buttons, labelled cancel and pay.
		if ("order_pay".equals(orderState)) {
			//支付
			 holder.order_operate_one.setText("取消订单");
			 holder.order_operate_two.setText("去付款");
			 holder.order_operate_one.setVisibility(View.VISIBLE);
			 holder.order_operate_two.setVisibility(View.VISIBLE);
		}else if("order_no_shipping".equals(orderState)){
			holder.order_operate_one.setVisibility(View.GONE);
			holder.order_operate_two.setVisibility(View.GONE);
		}else if("order_no_evaluation".equals(orderState)){
			holder.order_operate_one.setText("去评价");
			holder.order_operate_one.setVisibility(View.VISIBLE);
			holder.order_operate_two.setVisibility(View.GONE);
		}else if("order_shipping".equals(orderState)){
			holder.order_operate_one.setText("确认收货");
			holder.order_operate_two.setVisibility(View.GONE);
			holder.order_operate_one.setVisibility(View.VISIBLE);
		}else if("all".equals(orderState)){
			if("10".equals(mysatate)){
				holder.order_operate_one.setText("取消订单");
				holder.order_operate_two.setText("去付款");
				holder.order_operate_one.setVisibility(View.VISIBLE);
				holder.order_operate_two.setVisibility(View.VISIBLE);
			}
		}
		// The goods list and the details link both use the final postion captured when this row
		// was bound, and both fall back to a toast when the order id is empty.
		holder.goods_container.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!TextUtils.isEmpty(list.get(postion).getOrder_id())) {
					Intent intent = new Intent();
					intent.setClass(context, OrderDetailActivity.class);
					intent.putExtra("order_id", list.get(postion).getOrder_id());
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "信息不完整暂不能查看", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		holder.xiangqing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(list.get(postion).getOrder_id())) {
					Intent intent = new Intent();
					intent.setClass(context, OrderDetailActivity.class);
					intent.putExtra("order_id", list.get(postion).getOrder_id());
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "信息不完整暂不能查看", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// The row position is stored in the button's tag and read at click time, so a recycled
		// button reports the order it currently shows.
		holder.order_operate_one.setTag(postion);
		holder.order_operate_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				onOneClickListen.onClick(position);
			}
		});
		holder.order_operate_two.setTag(postion);
		holder.order_operate_two.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				onTwoClickListen.onClick(position);
			}
		});
		holder.order_state.setText(state);
		// A null order or an empty goods list hides the nested list; otherwise the count text uses
		// the number of goods, so three goods give 共3件商品.
		if (list.get(postion) == null||list.get(postion).getGoods() == null||list.get(postion).getGoods().isEmpty()) {
			holder.goods_container.setVisibility(View.GONE);
			holder.goods_num.setText("");
		} else {
			holder.goods_num.setText("共" + list.get(postion).getGoods().size()+ "件商品");
			holder.goods_container.setVisibility(View.VISIBLE);
			// A new OrderItemAdapter is built on every bind because the recycled nested list may
			// still hold another order's goods.
			OrderItemAdapter adapter = new OrderItemAdapter(context, list.get(postion).getGoods());
			holder.goods_container.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		return view;
	}
	class ViewHolder {
		ImageView icon;
		TextView store_name, fukuan, order_state, goods_num, xiangqing,order_operate_one;
		private TextView order_operate_two;
		MyListView goods_container;
	}
	public String getState(){
		return orderState;
	}
	/**
	 * Changes only the stored filter; rows already on screen pick it up the next time getView runs
	 * for them.
	 */
	public void setState(String str){
		orderState = str;
	}
	public void setOnOneClickListen(OnOneClickListen listen){
		onOneClickListen = listen;
	}
	public void setOnTwoClickListen( OnTwoClickListen listen){
		onTwoClickListen = listen;
	}
	/**
	 * Callback for the first action button, receiving the adapter position of the tapped row.
	 */
	public interface OnOneClickListen{
		void onClick(int position);
	}
	public interface OnTwoClickListen{
		void onClick(int position);
	}
}
