/*
 * Keeps the parent's pull-to-refresh but shows only its progress bar, and stores a size-change
 * listener that this class only holds and returns.
 */
package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class PrivmsgDetailListView extends PullRefreshListView implements
		AbsListView.OnScrollListener {
	private OnSizeChangeListener mSizeChangeListener;

	public PrivmsgDetailListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs after the parent built the header, so the views to hide exist.
		this.setProgressBarVisiableOnly();
	}

	public OnSizeChangeListener getOnSizeChangeListener() {
		return mSizeChangeListener;
	}

	public void setOnSizeChangeListener(
			OnSizeChangeListener mSizeChangeListener) {
		this.mSizeChangeListener = mSizeChangeListener;
	}
}
