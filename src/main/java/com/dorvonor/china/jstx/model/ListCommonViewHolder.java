/*
 * Implements the ListView convertView pattern. get either builds a holder that inflates the row
 * and stores itself as the view's tag, or reuses the holder found on a recycled row's tag and
 * updates its position. Child views are cached by id in a SparseArray, and the setters return the
 * holder so calls chain before getConvertView hands the row back to the list.
 */
package com.dorvonor.china.jstx.model;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The row holder of ListCommonAdapter: inflates the row once, keeps it as the row's tag, and
 * finds each child view once.
 */
public class ListCommonViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private ListCommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mPosition = position;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// Storing the holder as the tag is what lets get find it again; without it every row would
		// be inflated anew.
		mConvertView.setTag(this);
	}

	/** The holder of a recycled row, or a new row of layoutId. */
	public static ListCommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
			int position) {
		// A convertView whose tag is missing or of another type is not reused; a fresh row is
		// inflated instead.
		if (convertView == null || !(convertView.getTag() instanceof ListCommonViewHolder)) {
			return new ListCommonViewHolder(context, parent, layoutId, position);
		}
		ListCommonViewHolder holder = (ListCommonViewHolder) convertView.getTag();
		// A reused holder keeps its row view and cached children, so only the position is
		// refreshed; layoutId is not checked here, so each adapter view type needs one layout.
		holder.mPosition = position;
		return holder;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public ListCommonViewHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ListCommonViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public ListCommonViewHolder setSelected(int viewId, boolean selected) {
		getView(viewId).setSelected(selected);
		return this;
	}

	/**
	 * GONE, not INVISIBLE, so a hidden child gives up its space in the row.
	 */
	public ListCommonViewHolder setVisibility(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
}
