package com.dorvonor.china.office.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView placed inside another scrolling view. With setScrollOnTouch(true) a finger on it
 * scrolls this list instead of the outer view.
 */
public class MyListView1 extends ListView {
	private boolean mScrollOnTouch;

	public MyListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollOnTouch(boolean scrollOnTouch) {
		mScrollOnTouch = scrollOnTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mScrollOnTouch && getParent() != null) {
			int action = ev.getAction();
			getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
