/*
 * Lists sign-in records in the stock two-line layout, with each JSONObject's "createTime" above
 * its "position" string.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A sign-in a row (a getSingInByDaily.htk item): its time and the place.
 */
public class VisitSignInListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Final and held by reference. New data has to go into this same list, followed by
	 * notifyDataSetChanged.
	 */
	private final ArrayList<JSONObject> list;

	public VisitSignInListAdapter(Context context, ArrayList<JSONObject> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		// text2 shows the record's "position" field, not the row index. Missing keys show as empty
		// text.
		JSONObject object = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(object.optString("createTime"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(object.optString("position"));
		return convertView;
	}
}
