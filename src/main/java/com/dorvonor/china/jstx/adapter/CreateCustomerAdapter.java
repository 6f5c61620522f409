/*
 * Shows a list of strings, one per create_customer_item row, in its customer_linkmen text.
 * ChangeList swaps in a new list and asks the view to redraw.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

import java.util.ArrayList;

/** 客户商品条码 adapter: one row per name. */
public class CreateCustomerAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mList;

	public CreateCustomerAdapter(Context context, ArrayList<String> list) {
		this.mContext = context;
		this.mList = list;
	}

	/** Shows the given list instead. */
	public void ChangeList(ArrayList<String> list) {
		// The new reference replaces the old one, and getCount and getView read it during the
		// redraw that notifyDataSetChanged triggers.
		this.mList = list;
		notifyDataSetChanged();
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
			// With no parent given, the layout_ attributes on the item's root are dropped and the
			// ListView gives the row default params.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.create_customer_item, null);
		}
		((TextView) convertView.findViewById(R.id.customer_linkmen)).setText(mList.get(position));
		return convertView;
	}
}
