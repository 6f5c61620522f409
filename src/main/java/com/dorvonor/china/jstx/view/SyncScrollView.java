/*
 * Copies each vertical scroll position to a partner SyncScrollView while keeping the partner's own
 * horizontal offset.
 */
package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 纵向滚动时带着另一个 SyncScrollView 一起滚动 (轨迹表的左列与内容)
 */
public class SyncScrollView extends ScrollView {

	private SyncScrollView mScrollView;

	public SyncScrollView(Context context) {
		super(context);
	}

	public SyncScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollView(SyncScrollView scrollView) {
		mScrollView = scrollView;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The equality check ends the echo when two views are partnered both ways: the partner's
		// scrollTo calls back here with the same position and stops.
		if (mScrollView != null && mScrollView.getScrollY() != t) {
			mScrollView.scrollTo(mScrollView.getScrollX(), t);
		}
	}
}
