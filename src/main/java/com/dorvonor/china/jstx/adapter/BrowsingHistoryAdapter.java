/*
 * Binds a list of BrowserModel records to item_browsing_history rows, each showing a viewer's name
 * and the date they viewed. The caller hands over a whole new list through setDataList, which also
 * asks the list view to redraw. Until that first call the adapter holds an empty list, so it shows
 * no rows.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.BrowserModel;

import java.util.ArrayList;

/**
 * 文件的浏览记录: 浏览人与浏览时间
 */
public class BrowsingHistoryAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts as an empty list so getCount returns zero, rather than failing, before setDataList is
	 * first called.
	 */
	private ArrayList<BrowserModel> mList = new ArrayList<BrowserModel>();

	public BrowsingHistoryAdapter(Context context) {
		mContext = context;
	}

	public void setDataList(ArrayList<BrowserModel> list) {
		// The reference is stored as given, and getCount and getView read from it during the
		// redraw that notifyDataSetChanged starts.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public BrowserModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against parent with attachToRoot false lets the row's layout attributes
			// resolve from the parent while the ListView adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_browsing_history, parent, false);
		}
		BrowserModel model = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_browser_name)).setText(model.getBrowserName());
		((TextView) convertView.findViewById(R.id.tv_browse_date)).setText(model.getBrowseDate());
		return convertView;
	}
}
