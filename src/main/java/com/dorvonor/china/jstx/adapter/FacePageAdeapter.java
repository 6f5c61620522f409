/*
 * Pages prebuilt views in a ViewPager. instantiateItem adds the view for a position to the
 * container and returns that view as the page key, which isViewFromObject matches by identity.
 * destroyItem removes the view again, so the same view can be added again later, since a view can
 * have only one parent.
 */
package com.dorvonor.china.jstx.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of the face picker, one grid of faces each.
 */
public class FacePageAdeapter extends PagerAdapter {
	private final List<View> mListViews;

	public FacePageAdeapter(List<View> listViews) {
		mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
