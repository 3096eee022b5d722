/*
 * Binds a flat list of goods maps to view_cartlist_item rows, one goods entry per row. The maps
 * are keyed by goods_name, goods_images, goods_store_price, goods_num and isChecked. The store
 * name and ope_ll area are hidden once when a row is inflated. Each bind loads the image and
 * attaches quantity, check and delete handlers that capture the position, then fills the name,
 * checkbox, price and quantity from the map. The check state is written back into the map as text
 * so it survives view recycling, and each change is reported to the CartProductItemChangedListener
 * before the list redraws.
 */
package com.daldadex.yake.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldadex.yake.R;
import com.daldadex.yake.impl.CartProductItemChangedListener;
import com.daldadex.yake.widgets.NumEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车适配器
 * 
 */
public class CartDetailAdapter extends BaseAdapter {

	private CartProductItemChangedListener itemChangedListener;
	private Context context;
	DisplayImageOptions options;
	int count = 1;
	/**
	 * The constructor replaces this empty list with the caller's list, which is held by reference
	 * and returned by getData.
	 */
	private List<HashMap<String, String>> cProducts = new ArrayList<HashMap<String, String>>();

	/**
	 * 
	 * @param cProducts
	 *            要展示的数据
	 */
	public CartDetailAdapter(Context context,
			List<HashMap<String, String>> cProducts) {
		this.context = context;
		this.cProducts = cProducts;

		// Shows a placeholder while loading, for empty URIs and on failure, and caches images in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.goods_image_placeholder)
				.showImageOnFail(R.drawable.goods_image_placeholder)
				.showImageForEmptyUri(R.drawable.goods_image_placeholder)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
		 .displayer(new RoundedBitmapDisplayer(5))
		 .displayer(new FadeInBitmapDisplayer(100)).build();
	}

	public void setCartProductItemChangedListener(
			CartProductItemChangedListener itemChangedListener) {
		this.itemChangedListener = itemChangedListener;
	}

	public List<HashMap<String, String>> getData() {
		return cProducts;
	}

	public int getCount() {
		return cProducts.size();

	}

	public Object getItem(int position) {
		return cProducts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_cartlist_item,
					null);
			holder = new ViewHolder();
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
			holder.dianpu = (TextView) convertView.findViewById(R.id.dianpu);
			holder.iv_product_num_des = (ImageView) convertView
					.findViewById(R.id.iv_product_num_des);
			holder.iv_product_num_add = (ImageView) convertView
					.findViewById(R.id.iv_product_num_add);
			holder.ope_ll=(LinearLayout)convertView.findViewById(R.id.ope_ll);
			// Hidden only on inflate; nothing in this adapter shows them again, so recycled rows
			// stay hidden too.
			holder.dianpu.setVisibility(View.GONE);
			
			holder.ope_ll.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				cProducts.get(position).get("goods_images"), holder.icon,
				options);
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
		// This listener is attached before the setChecked calls below. Binding a recycled row
		// whose box state differs from the map therefore fires it, which stores the same value,
		// reports it and requests another redraw.
		holder.checked
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton arg0,
							boolean isCheck) {
						// Stored as the string "true" or "false" and read back below with a
						// case-insensitive comparison.
						cProducts.get(position).put("isChecked", "" + isCheck);
						if (itemChangedListener != null) {
							itemChangedListener.itemCheckChanged(position,
									isCheck);
						}
						notifyDataSetChanged();
					}
				});
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemDeleteClickListener.onItemDeleteClick(position);
			}
		});
		holder.name.setText("" + cProducts.get(position).get("goods_name"));
		// A missing key or any other value leaves the box unchecked.
		if ("true".equalsIgnoreCase(cProducts.get(position).get(
				"isChecked"))) {
			holder.checked.setChecked(true);
		} else {
			holder.checked.setChecked(false);
		}
		holder.fprice.setText("￥" + cProducts.get(position).get("goods_store_price"));
			// An empty or missing goods_num shows 1; any other value is parsed and throws
			// NumberFormatException if it is not an integer.
			if (TextUtils.isEmpty(cProducts.get(position).get(
					"goods_num"))) {
				holder.count.setNum(1);
			} else {
				holder.count.setNum(Integer.valueOf(cProducts.get(position).get(
						"goods_num")));
			}

		return convertView;
	}

	public interface OnItemDeleteClickListener {
		/**
		 * 删除item事件
		 */
		public void onItemDeleteClick(int position);
	}

	private OnItemDeleteClickListener onItemDeleteClickListener;

	public void setOnItemDeleteClickListener(
			OnItemDeleteClickListener onItemDeleteClickListener) {
		this.onItemDeleteClickListener = onItemDeleteClickListener;
	}

	/**
	 * Holds the row's child views so each inflated row looks them up only once.
	 */
	class ViewHolder {
		private NumEditText count;
		private CheckBox checked;
		private TextView name, fprice, dianpu;
		private ImageView delete, icon, iv_product_num_des, iv_product_num_add;
		private LinearLayout ope_ll;
	}

}
