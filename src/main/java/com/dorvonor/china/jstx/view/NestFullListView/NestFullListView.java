package com.dorvonor.china.jstx.view.NestFullListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that lays out all its rows in a vertical LinearLayout, so that it can sit inside a
 * ScrollView or another list at its full height. updateUI() rebinds the rows to the adapter's
 * current data, reusing the rows already made.
 */
public class NestFullListView extends LinearLayout {
	private final LayoutInflater mInflater;
	private final List<NestFullViewHolder> mVHCahces = new ArrayList<NestFullViewHolder>();
	private NestFullListViewAdapter mAdapter;

	public NestFullListView(Context context) {
		this(context, null);
	}

	public NestFullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mInflater = LayoutInflater.from(context);
	}

	public void setAdapter(NestFullListViewAdapter adapter) {
		mAdapter = adapter;
		updateUI();
	}

	/** The holders of the rows made so far, by row. */
	public List<NestFullViewHolder> getmVHCahces() {
		return mVHCahces;
	}

	@SuppressWarnings("unchecked")
	public void updateUI() {
		if (mAdapter == null) {
			return;
		}
		List datas = mAdapter.getDatas();
		int count = datas == null ? 0 : datas.size();
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		for (int i = 0; i < count; i++) {
			NestFullViewHolder holder;
			if (i < mVHCahces.size()) {
				holder = mVHCahces.get(i);
			} else {
				View view = mInflater.inflate(mAdapter.getItemLayoutId(), this, false);
				holder = new NestFullViewHolder(view);
				mVHCahces.add(holder);
			}
			if (holder.getConvertView().getParent() == null) {
				addView(holder.getConvertView());
			}
			mAdapter.onBind(i, datas.get(i), holder);
		}
	}
}
