/*
 * Shows person search results, one JSONObject per item_search_person_info row, using its "name"
 * and "unique" strings. changeData swaps the list and redraws.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 人事信息查询结果: 姓名与工号
 */
public class SearchPersonInfoAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<JSONObject> mList;

	public SearchPersonInfoAdapter(Context context, ArrayList<JSONObject> list) {
		mContext = context;
		mList = list;
	}

	public void changeData(ArrayList<JSONObject> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent so the row's layout params apply, but not attached to
			// it. Recycled rows reuse it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_person_info, parent, false);
		}
		// optString yields an empty string for a missing key, so a result without "unique" shows a
		// blank line rather than failing.
		JSONObject obj = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_person_name)).setText(obj.optString("name"));
		((TextView) convertView.findViewById(R.id.tv_person_unique)).setText(obj.optString("unique"));
		return convertView;
	}
}
