/*
 * Shows each XunDianModel in mList as one line of the stock simple_list_item_1 layout: a 1-based
 * index, the remark, and the count of picture addresses.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.model.XunDianModel;

import java.util.ArrayList;

/** The saved entries of one patrol category: a row each, its remark and how many pictures it holds. */
public class MylistviewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<XunDianModel> mList;

	public MylistviewAdapter(Context context, ArrayList<XunDianModel> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout root's own layout parameters are not
			// applied. The view is then reused through convertView on later calls.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, null);
		}
		XunDianModel model = mList.get(position);
		// A null picture list counts as zero, so an entry with remark "a" and no pictures at
		// position 0 reads "1. a (0张)".
		int pictures = model.getPicAddress() == null ? 0 : model.getPicAddress().size();
		((TextView) convertView.findViewById(android.R.id.text1))
				.setText((position + 1) + ". " + model.getRemark() + " (" + pictures + "张)");
		return convertView;
	}
}
