package com.dorvonor.china.jstx.view;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so the indicator can follow page changes of the ViewPager it is
 * bound to.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * 设置ViewPager
	 * 
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * 设置ViewPager
	 * 
	 * @param view
	 * @param initialPosition
	 *            默认的位置
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * 设置当前页
	 * 
	 * @param item
	 */
	void setCurrentItem(int item);

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * 通知数据已改变
	 */
	void notifyDataSetChanged();
}
