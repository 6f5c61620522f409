/*
 * Keeps the child views of one row, looking each up by id only on its first request. It offers
 * chainable setters that fill those views, and all of them go through getView, so binding the same
 * row again does not search the view tree for ids already found.
 */
package com.dorvonor.china.jstx.view.NestFullListView;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one NestFullListView row, found once by id and kept.
 */
public class NestFullViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	public NestFullViewHolder(View convertView) {
		mConvertView = convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			// A null result is stored as well, but get then returns null for it, so an id that is
			// not in the row is searched for again on every call.
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public NestFullViewHolder setText(int viewId, CharSequence text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public NestFullViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public NestFullViewHolder setVisible(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
}
