/*
 * Shows strings as single-choice rows, with only the row at mCurrentPosition checked. The position
 * starts at zero, so the first option is checked at first.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * The options of a single choice dialog; the row at the current position shows checked. The
 * dialog's item click sets the position, its OK button reads it.
 */
public class MattersSingleSelectAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<String> mDatas;
	/**
	 * Defaults to 0. There is no bounds check, so a value outside the list leaves every row
	 * unchecked.
	 */
	private int mCurrentPosition;

	public MattersSingleSelectAdapter(Context context, ArrayList<String> datas) {
		mContext = context;
		mDatas = datas;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		// Storing the position does not redraw; the check only moves once the list rebinds its
		// rows.
		mCurrentPosition = currentPosition;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public String getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView text = (CheckedTextView) convertView;
		text.setText(mDatas.get(position));
		// The check state is reset on every bind because recycled CheckedTextViews keep their old
		// state.
		text.setChecked(position == mCurrentPosition);
		return convertView;
	}
}
