/*
 * PagerAdapter over a list of ready-made views, one per page. getItemPosition returns
 * POSITION_NONE, so after setListViews and notifyDataSetChanged the pager drops and
 * re-instantiates every page.
 */
package com.dorvonor.china.jstx.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The pages of the picture preview, one picture view each; after setListViews (a picture was
 * removed) every page is built again.
 */
public class PicturePaperAdapter extends PagerAdapter {
	private ArrayList<View> mListViews;

	public PicturePaperAdapter(ArrayList<View> listViews) {
		mListViews = listViews;
	}

	/**
	 * Does not notify, so the caller must call notifyDataSetChanged for the pages to be rebuilt.
	 */
	public void setListViews(ArrayList<View> listViews) {
		mListViews = listViews;
	}

	@Override
	public int getCount() {
		return mListViews == null ? 0 : mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		// After a rebuild, a view can still be attached to its old container. Adding it again
		// without detaching it would throw, because a view can have only one parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
