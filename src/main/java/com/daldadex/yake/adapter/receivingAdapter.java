/*
 * Shows shipping addresses as rows of name, phone and combined address, where each address is a
 * map of string fields such as true_name, mob_phone, area_info and address. Each row's edit icon
 * opens ModifyAddress with that entry's fields as intent extras, so every map needs the seven keys
 * copied there.
 */
package com.daldadex.yake.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldadex.yake.R;
import com.daldadex.yake.ui.ModifyAddress;

import java.util.HashMap;
import java.util.List;

public class receivingAdapter extends BaseAdapter {
	Context context;
	/**
	 * Each map holds one address; the adapter keeps the caller's list, not a copy.
	 */
	List<HashMap<String, String>> list;
	LayoutInflater inlfater;

	public receivingAdapter(Context context,List<HashMap<String, String>> listinfo) {
		this.context = context;
		this.list = listinfo;
		inlfater = LayoutInflater.from(context);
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
	public View getView(int postion, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inlfater.inflate(R.layout.address, null);
			holder.name = (TextView)view.findViewById(R.id.name);
			holder.number = (TextView)view.findViewById(R.id.number);
			holder.adress = (TextView)view.findViewById(R.id.adress);
			holder.address_edit = (ImageView)view.findViewById(R.id.address_edit);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.name.setText(list.get(postion).get("true_name"));
		holder.number.setText(list.get(postion).get("mob_phone"));
		// Area and street are joined with a single space; a missing key becomes the text null
		// through Java string concatenation.
		holder.adress.setText(list.get(postion).get("area_info")+" "+list.get(postion).get("address"));
		// The position goes into the icon's tag so the listener, recreated on every bind, reads
		// the row the icon shows at click time.
		holder.address_edit.setTag(postion);
		holder.address_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer)v.getTag();
				Intent intent = new Intent(context,ModifyAddress.class);
				// Copies seven fields, including area_id, city_id and address_id, which are not
				// displayed, so the edit screen also receives those ids.
				intent.putExtra("true_name", list.get(p).get("true_name"));
				intent.putExtra("mob_phone", list.get(p).get("mob_phone"));
				intent.putExtra("area_info", list.get(p).get("area_info"));
				intent.putExtra("address", list.get(p).get("address"));
				intent.putExtra("area_id", list.get(p).get("area_id"));
				intent.putExtra("city_id", list.get(p).get("city_id"));
				intent.putExtra("address_id", list.get(p).get("address_id"));
				context.startActivity(intent);
			}
		});
		return view;
	}
	class ViewHolder {
		 TextView name,number,adress;
		 ImageView address_edit;
	}
}
