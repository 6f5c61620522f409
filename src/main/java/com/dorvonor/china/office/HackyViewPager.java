/*
 * Wraps the pager's touch interception and touch handling so that an IllegalArgumentException
 * raised by the base ViewPager is printed and the event is reported as not handled (false),
 * instead of the exception reaching the view system.
 */
package com.dorvonor.china.office;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager that swallows the IllegalArgumentException thrown
 * while handling touch gestures.
 */
public class HackyViewPager extends ViewPager {
	public HackyViewPager(Context context) {
		super(context);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
        // Starts as false, so a failed call reports the event as not intercepted and leaves it
        // with the child views.
        boolean interceptTouchEvent = false;
        try {
        	interceptTouchEvent =  super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        }

        return interceptTouchEvent;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // A failed call returns false, which tells the parent that this pager did not consume the
        // gesture.
        boolean onTouchEvent = false;
        try {
        	onTouchEvent =  super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
        	e.printStackTrace();
        }

        return onTouchEvent;
    }
}
