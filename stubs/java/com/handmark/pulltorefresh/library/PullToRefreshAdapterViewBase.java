/*
 * Stand-in for the Android-PullToRefresh library (the maker's modified copy is not to be had; the
 * published 2.1.1 lacks members the code calls): a pull-to-refresh view around a list or grid.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/** This stand-in draws no pull indicator, so there is none to show or hide. */
	public void setShowIndicator(boolean showIndicator) {
	}
}
