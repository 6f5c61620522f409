package com.dorvonor.china.jstx.view.table_recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The scrolling cells of one table row (R.id.scrollView of wide_item). It does not scroll on its
 * own touch: its FreeRecyclerView (the tag) drags every row together and scrolls this one with
 * scrollTo, so the columns of all rows stay in line. setPosition keeps the row's 1-based position.
 */
public class AnimateScrollView extends HorizontalScrollView {
	private int mPosition;

	public AnimateScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getTag() instanceof FreeRecyclerView) {
			((FreeRecyclerView) getTag()).setLastPosition(mPosition);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
