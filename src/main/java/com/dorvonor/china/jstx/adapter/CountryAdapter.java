/*
 * Shows region entries (CountryModel) as one-line rows of their name, using the platform's
 * simple_list_item_1 layout. The list passed in is kept for the adapter's life and is never
 * replaced. It must not be null, because getCount calls size on it directly.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.model.CountryModel;

import java.util.List;

/**
 * 地区列表（省 / 市 / 区）
 */
public class CountryAdapter extends BaseAdapter {
	private List<CountryModel> list;
	private Context context;

	public CountryAdapter(List<CountryModel> list, Context context) {
		this.list = list;
		this.context = context;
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
			// The root of this platform layout is a TextView, which is why the row is cast
			// directly when its text is set.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
