/*
 * Shows single-choice rows of each JSON item's "name", with a check mark only on currentPosition.
 * The position starts at zero, so the first row is checked at first. Callers move it with
 * setCurrentPosition and read it back with getCurrentPosition. Setting it does not redraw by
 * itself, so the check only moves once the list rebinds.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A single-choice list of {"name","id"} items for a selection dialog; the first is chosen at start.
 */
public class CurrencySingleSelectAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<JSONObject> list;
	/**
	 * Defaults to 0, which is the first row. There is no bounds check, so a value outside
	 * 0..count-1 leaves every row unchecked.
	 */
	private int currentPosition;

	public CurrencySingleSelectAdapter(Context context, ArrayList<JSONObject> list) {
		this.context = context;
		this.list = list;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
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
					android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView textView = (CheckedTextView) convertView;
		textView.setText(list.get(position).optString("name"));
		// The check state is set on every bind because a recycled CheckedTextView keeps whatever
		// state it last had.
		textView.setChecked(position == currentPosition);
		return convertView;
	}
}
