/*
 * Shows competitor records, held as JSON objects, as one-line rows of their "competition_name"
 * value. changedData swaps in a new list and redraws, and a null list yields zero rows.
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
 * The competitor products recorded on a visit, one name a row.
 */
public class CompetitorAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<JSONObject> list;

	public CompetitorAdapter(Context context, ArrayList<JSONObject> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * The new list replaces the old reference and is read on the redraw; null is allowed because
	 * getCount checks for it.
	 */
	public void changedData(ArrayList<JSONObject> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so an adapter built or refreshed with null shows an
		// empty list.
		return list == null ? 0 : list.size();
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
		// simple_list_item_1 has a TextView as its root, so the row is cast directly. optString
		// gives an empty string for a record without competition_name, leaving that row blank.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).optString("competition_name"));
		return convertView;
	}
}
