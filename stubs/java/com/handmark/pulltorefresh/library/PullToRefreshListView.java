/*
 * Stand-in for the Android-PullToRefresh library (the maker's modified copy is not to be had; the
 * published 2.1.1 lacks members the code calls): a pull-to-refresh ListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		// the list's first row is the library's header frame: item positions count it, as the callers expect
		listView.addHeaderView(new FrameLayout(context), null, false);
		return listView;
	}
}
