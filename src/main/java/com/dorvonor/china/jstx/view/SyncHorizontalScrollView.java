package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that moves a partner along with it: a table's title row and its body
 * scroll sideways together.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {
	private SyncHorizontalScrollView mView;

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollView(SyncHorizontalScrollView view) {
		mView = view;
	}

	/** Gives the fixed left pane beside this scroller the width it shows. */
	public void setVisitView(View leftView, int width) {
		ViewGroup.LayoutParams lp = leftView.getLayoutParams();
		lp.width = width;
		leftView.setLayoutParams(lp);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mView != null && mView.getScrollX() != l) {
			mView.scrollTo(l, t);
		}
	}
}
