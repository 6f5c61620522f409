/*
 * Lists PoiInfo results in the stock two-line layout, with the name on the first line and the
 * address on the second. changList swaps the list and redraws.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/** 附近地址 adapter: the places near the map's centre, name over address. */
public class NearLocationAddressAdapter extends BaseAdapter {

	private Context mContext;
	private List<PoiInfo> mList;

	public NearLocationAddressAdapter(Context context, List<PoiInfo> list) {
		this.mContext = context;
		this.mList = list;
	}

	/** Shows the given places instead. */
	public void changList(List<PoiInfo> list) {
		// The list is held by reference, not copied. getCount reads its size, so pass an empty
		// list rather than null.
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
			// Recycled rows keep their old text, so every call resets both text views.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, null);
		}
		PoiInfo poi = mList.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(poi.name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(poi.address);
		return convertView;
	}
}
