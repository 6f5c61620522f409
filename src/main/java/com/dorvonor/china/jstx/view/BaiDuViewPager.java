package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放百度地图页的 ViewPager: 不靠滑动翻页, 把拖动留给页里的地图
 */
public class BaiDuViewPager extends ViewPager {

	public BaiDuViewPager(Context context) {
		super(context);
	}

	public BaiDuViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
