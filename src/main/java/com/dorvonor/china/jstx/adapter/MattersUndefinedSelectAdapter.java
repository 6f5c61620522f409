package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The options of a multiple choice dialog: each item holds its text under "SelectValue" and its
 * checked state under "isSelected", which the dialog's item click flips.
 */
public class MattersUndefinedSelectAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<JSONObject> mDatas;

	public MattersUndefinedSelectAdapter(Context context, ArrayList<JSONObject> datas) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		CheckedTextView text = (CheckedTextView) convertView;
		JSONObject item = mDatas.get(position);
		text.setText(item.optString("SelectValue"));
		text.setChecked(item.optBoolean("isSelected"));
		return convertView;
	}
}
