/*
 * Reports the vertical scroll position of a ScrollView to one optional listener, so that another
 * view can follow it. The listener is called from onScrollChanged after the base class has handled
 * the change. Positions go unreported while no listener is set.
 */
package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that tells its OnScrollListener each new vertical position (to scroll columns together). */
public class MyScrollView1 extends ScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	private OnScrollListener onScrollListener;

	public MyScrollView1(Context context) {
		super(context);
	}

	public MyScrollView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// t is the new top scroll offset in pixels; the horizontal offset l is not passed on.
			onScrollListener.onScroll(t);
		}
	}
}
