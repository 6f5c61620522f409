/*
 * Wraps one inflated RecyclerView item and caches its child views by id in a SparseArray, so
 * repeated binds skip findViewById. Each setter looks the child up through that cache and returns
 * the holder, so calls can be chained.
 */
package com.dorvonor.china.jstx.model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The item holder of the common RecyclerView adapters: finds each child view of the item once.
 */
public class CommonRecyclerViewHolder extends RecyclerView.ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();

	/**
	 * Private, so holders are only made through getViewHolder.
	 */
	private CommonRecyclerViewHolder(View itemView) {
		super(itemView);
	}

	public static CommonRecyclerViewHolder getViewHolder(Context context, int layoutId, ViewGroup parent) {
		// attachToRoot is false so the item takes the parent's layout params while RecyclerView
		// itself adds the view.
		return new CommonRecyclerViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getSubView(int viewId) {
		View view = mViews.get(viewId);
		// A miss is looked up once and stored; a null from findViewById is also stored, but it
		// reads back as a miss, so the search repeats.
		if (view == null) {
			view = itemView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// Unchecked cast: asking for the wrong view type throws ClassCastException where the
		// caller assigns it.
		return (T) view;
	}

	public CommonRecyclerViewHolder setText(int viewId, CharSequence text) {
		TextView view = getSubView(viewId);
		view.setText(text);
		return this;
	}

	public CommonRecyclerViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getSubView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public CommonRecyclerViewHolder setVisibility(int viewId, boolean visible) {
		// GONE, not INVISIBLE, so a hidden child also gives up its space in the layout.
		getSubView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
}
