package com.dorvonor.china.office.view;

import android.content.Context;
import android.util.AttributeSet;

import com.yydcdut.sdlv.SlideAndDragListView;

/**
 * A SlideAndDragListView (rows with swipe menus) that is as tall as all its rows, so that it can
 * sit inside another list's row and show every entry.
 */
public class MySlideAndDragListView extends SlideAndDragListView {

	public MySlideAndDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
