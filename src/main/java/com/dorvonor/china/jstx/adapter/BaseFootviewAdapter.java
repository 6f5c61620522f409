package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters that draw their rows themselves: it keeps the items, the list they
 * show in and an inflater for the rows.
 */
public abstract class BaseFootviewAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected ListView mListView;
	protected LayoutInflater inflater;
	protected List<T> mList = new ArrayList<T>();

	public BaseFootviewAdapter(Context context, ListView listView) {
		mContext = context;
		mListView = listView;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
