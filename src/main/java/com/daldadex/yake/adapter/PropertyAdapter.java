/*
 * Shows one group of specification values as plain text cells and lets the user pick one. The pick
 * is stored in each Specifications object's checked flag, so getData hands back the same objects
 * with the chosen value marked.
 */
package com.daldadex.yake.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldadex.yake.entity.Specifications;

import java.util.ArrayList;

/**
 * 一组规格的取值，每组只能选中一个
 */
public class PropertyAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Specifications> list;

	public PropertyAdapter(Context context, ArrayList<Specifications> list) {
		this.context = context;
		this.list = list;
	}

	public ArrayList<Specifications> getData() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell can be cast to TextView because this adapter creates nothing else.
		TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
		view.setGravity(Gravity.CENTER);
		view.setPadding(10, 20, 10, 20);
		view.setText(list.get(position).getName());
		boolean checked = list.get(position).isChecked();
		view.setBackgroundColor(checked ? Color.parseColor("#E53935") : Color.parseColor("#EEEEEE"));
		view.setTextColor(checked ? Color.WHITE : Color.parseColor("#333333"));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the whole group before checking the tapped value means that after any
				// tap exactly one value in the list is checked.
				for (Specifications spec : list) {
					spec.setChecked(false);
				}
				list.get(position).setChecked(true);
				notifyDataSetChanged();
			}
		});
		return view;
	}
}
