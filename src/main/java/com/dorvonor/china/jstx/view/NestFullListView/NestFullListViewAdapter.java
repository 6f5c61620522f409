package com.dorvonor.china.jstx.view.NestFullListView;

import java.util.List;

/**
 * Data and row layout of a NestFullListView; onBind fills one row.
 */
public abstract class NestFullListViewAdapter<T> {
	private final int mItemLayoutId;
	private List<T> mDatas;

	public NestFullListViewAdapter(int itemLayoutId, List<T> datas) {
		mItemLayoutId = itemLayoutId;
		mDatas = datas;
	}

	public int getItemLayoutId() {
		return mItemLayoutId;
	}

	public List<T> getDatas() {
		return mDatas;
	}

	public abstract void onBind(int pos, T t, NestFullViewHolder holder);
}
