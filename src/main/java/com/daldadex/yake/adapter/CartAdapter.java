/*
 * Binds a list of CartItem store groups to view_cartlist_item rows, one row per store. getView
 * reuses a tagged ViewHolder and attaches handlers that capture the row position. It then shows
 * either a single-goods layout (name, price, quantity editor, image) or a strip of thumbnails with
 * a summed price when the store has more than one goods entry. Quantity changes go to the
 * CartProductItemChangedListener and delete taps go to the OnItemDeleteClickListener, which must
 * be set before a delete icon can be tapped. Settle and strip taps start ConfirmOrder and
 * CarDetail.
 */
package com.daldadex.yake.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldadex.yake.R;
import com.daldadex.yake.entity.CartItem;
import com.daldadex.yake.impl.CartProductItemChangedListener;
import com.daldadex.yake.ui.CarDetail;
import com.daldadex.yake.ui.ConfirmOrder;
import com.daldadex.yake.widgets.NumEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车适配器
 */
public class CartAdapter extends BaseAdapter {

	/**
	 * Receives quantity changes from each row's NumEditText; while null, changes are not reported
	 * anywhere.
	 */
	private CartProductItemChangedListener itemChangedListener;
	private Context context;
	private DisplayImageOptions options;
	int count = 1;
	/**
	 * Holds the caller's list by reference, so getData returns that same list and edits to it
	 * appear after notifyDataSetChanged.
	 */
	private List<CartItem> cProducts = null;

	public CartAdapter(Context context, List<CartItem> cProducts) {
		this.context = context;
		this.cProducts = cProducts;
		// Image options shared by every row: a placeholder for empty or failed URIs, memory and
		// disk caching, stretching to the view, and RGB_565 at two bytes per pixel. The view is
		// also cleared before each load so a recycled row never shows a previous store's picture.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.goods_image_placeholder)
				.showImageForEmptyUri(R.drawable.goods_image_placeholder)
				.showImageOnFail(R.drawable.goods_image_placeholder)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.build();
	}

	public void setCartProductItemChangedListener(
			CartProductItemChangedListener itemChangedListener) {
		this.itemChangedListener = itemChangedListener;
	}

	public List<CartItem> getData() {
		return cProducts;
	}

	public int getCount() {
		return cProducts.size();
	}

	public Object getItem(int position) {
		return cProducts.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift when items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a freshly inflated row looks up its children; a recycled row gets them from the
		// tag, so everything set below must be reset on every bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_cartlist_item,
					null);
			holder = new ViewHolder();
			holder.one_goods_ll = (LinearLayout) convertView
					.findViewById(R.id.one_goods_ll);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_cart_name);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_cart_pic);
			holder.checked = (CheckBox) convertView
					.findViewById(R.id.cb_cart_item_check);
			holder.count = (NumEditText) convertView
					.findViewById(R.id.net_cart_count);
			holder.fprice = (TextView) convertView.findViewById(R.id.fprice);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			holder.dianpu=(TextView) convertView.findViewById(R.id.dianpu);
			holder.more_goods_ll=(LinearLayout) convertView.findViewById(R.id.more_goods_ll);
			holder.all_price=(TextView) convertView.findViewById(R.id.all_price);
			holder.settle=(TextView) convertView.findViewById(R.id.settle);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Handlers are reattached on each bind because a recycled view would otherwise keep
		// closures over the position it showed before.
		holder.one_goods_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {	
			}
		});
		holder.more_goods_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(context, CarDetail.class);
				// Passes the whole store group to CarDetail under the key CartItem.
				intent.putExtra("CartItem", (Serializable) cProducts.get(position));
				context.startActivity(intent);
			}
		});
		
		// Both the decrement and the increment callback parse the new count text with
		// Integer.valueOf and report it with this row's position; non-numeric text would throw
		// NumberFormatException.
		holder.count.setNumberChangedListener(new NumEditText.NumberChangedListener() {

			@Override
			public void numDeschanged(String num) {
				if (itemChangedListener != null) {
					itemChangedListener.itemNumChanged(position,
							Integer.valueOf(num));
				}
			}

			@Override
			public void numAddchanged(String num) {
				if (itemChangedListener != null) {
					itemChangedListener.itemNumChanged(position,
							Integer.valueOf(num));
				}
			}
		});

		holder.count.setNumEditClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		// The checkbox is hidden on every bind, although the single-goods branch still sets its
		// checked state.
		holder.checked.setVisibility(View.GONE);

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemDeleteClickListener.onItemDeleteClick(position);
			}
		});
		
		holder.settle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Only the store id is passed, so the order is confirmed per store.
				intent.putExtra("store_id", cProducts.get(position).getStore_id());
				intent.setClass(context, ConfirmOrder.class);
				context.startActivity(intent);				
			}
		});
		// Appending "" turns a null store name into the text "null" instead of failing.
		holder.dianpu.setText(cProducts.get(position).getStore_name()+"");	
		// More than one goods entry takes the thumbnail branch and exactly one takes the detailed
		// branch. A null or empty list runs neither, so the row keeps what its views last showed.
		if(cProducts.get(position).getGoods_list()!=null && cProducts.get(position).getGoods_list().size()>1){
			double allPrice=0;
			// After this clear, the child count equals i on each pass and stays below the list
			// size, so every goods entry gets exactly one thumbnail.
			holder.more_goods_ll.removeAllViews();
			for(int i=0;i<cProducts.get(position).getGoods_list().size();i++){
				// only add thumbnails while the row doesn't already hold one per goods item
				if(holder.more_goods_ll.getChildCount()!=cProducts.get(position).getGoods_list().size()){
				ImageView imageView=new ImageView(context);
				imageView.setImageResource(R.drawable.ic_launcher);
				imageView.setPadding(10, 10, 10, 10);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// Sizes are raw pixels, not density-independent units.
				LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(150, 150);
				imageView.setLayoutParams(layoutParams);
				holder.more_goods_ll.addView(imageView);
				ImageLoader.getInstance().displayImage(cProducts.get(position).getGoods_list().get(i).get("goods_images"), imageView, options);
				}
				// The running total adds goods_num × price and is rounded half-up to two places
				// after each entry. Example: 2 × 9.99 gives 19.98, then 3 × 1.5 brings it to
				// 24.48.
				double price=Double.parseDouble(cProducts.get(position).getGoods_list().get(i).get("goods_store_price"));						
				allPrice+=Integer.valueOf(cProducts.get(position).getGoods_list().get(i).get("goods_num"))*price;
				BigDecimal bd = new BigDecimal(allPrice);  
				bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);  
				allPrice = bd.doubleValue();  
			}
			// Swaps the layouts so a recycled single-goods row does not keep its old layout
			// visible.
			holder.one_goods_ll.setVisibility(View.GONE);
			holder.more_goods_ll.setVisibility(View.VISIBLE);			
			holder.all_price.setText(""+allPrice);
		}else if(cProducts.get(position).getGoods_list()!=null && cProducts.get(position).getGoods_list().size()>0){
			holder.name.setText(cProducts.get(position).getGoods_list().get(0).get("goods_name"));
			holder.checked.setChecked(cProducts.get(position).getIsCheck());
			holder.fprice.setText("￥"+cProducts.get(position).getGoods_list().get(0).get("goods_store_price"));
			String goods_num=cProducts.get(position).getGoods_list().get(0).get("goods_num");
			if (TextUtils.isEmpty(goods_num)) {
				 holder.count.setNum(1);
			} else {
				holder.count.setNum(Integer.valueOf(goods_num));
			}		
			ImageLoader.getInstance().displayImage(cProducts.get(position).getGoods_list().get(0).get("goods_images"), holder.icon, options);
			holder.one_goods_ll.setVisibility(View.VISIBLE);
			holder.more_goods_ll.setVisibility(View.GONE);
			// Single-goods total is goods_num × price rounded half-up to two places; an empty
			// goods_num counts as 1.
			double price=Double.parseDouble(cProducts.get(position).getGoods_list().get(0).get("goods_store_price"));
			int num=TextUtils.isEmpty(goods_num) ? 1 : Integer.valueOf(goods_num);
			double allPrice_One=0;
			allPrice_One=allPrice_One+(num*price);
			BigDecimal bd = new BigDecimal(allPrice_One);  
			bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);  
			allPrice_One = bd.doubleValue();  
			holder.all_price.setText(""+allPrice_One);
		}

		return convertView;
	}

	public interface OnItemDeleteClickListener {

		public void onItemDeleteClick(int position);
	}

	/**
	 * Called with the row position when its delete icon is tapped.
	 */
	private OnItemDeleteClickListener onItemDeleteClickListener;

	public void setOnItemDeleteClickListener(
			OnItemDeleteClickListener onItemDeleteClickListener) {
		this.onItemDeleteClickListener = onItemDeleteClickListener;
	}

	/**
	 * Caches the child views so findViewById runs once per inflated row rather than on every bind.
	 */
	class ViewHolder {
		private NumEditText count;
		private CheckBox checked;
		private  TextView name,fprice,dianpu,all_price;
		private  ImageView delete,icon;
		private LinearLayout one_goods_ll,more_goods_ll;
		private TextView settle;
	}

}
