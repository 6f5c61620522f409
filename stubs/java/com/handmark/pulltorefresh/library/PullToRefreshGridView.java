/*
 * Stand-in for the Android-PullToRefresh library (the maker's modified copy is not to be had; the
 * published 2.1.1 lacks members the code calls): a pull-to-refresh GridView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context);
		gridView.setId(android.R.id.list);
		return gridView;
	}
}
