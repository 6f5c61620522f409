/*
 * Lists approval records, each JSONObject filling four text views of item_transaction_history.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The approval history of a request: per decision who made it (name, found by its personalNo),
 * the outcome (mark YES passed, NO rejected), the remarks and the time.
 */
public class TransactionHistoryAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Starts empty, so the list can be shown before setDataList is called. setDataList does not
	 * notify, so the caller has to redraw.
	 */
	private ArrayList<JSONObject> mDataList = new ArrayList<JSONObject>();

	public TransactionHistoryAdapter(Context context) {
		mContext = context;
	}

	public void setDataList(ArrayList<JSONObject> dataList) {
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_transaction_history, parent, false);
		}
		// Only the exact string "YES" counts as passed. "yes", a missing mark or any other value
		// shows as 不通过.
		JSONObject object = mDataList.get(position);
		((TextView) convertView.findViewById(R.id.tv_processName)).setText(object.optString("name"));
		((TextView) convertView.findViewById(R.id.tv_processState)).setText(
				"YES".equals(object.optString("mark")) ? "通过" : "不通过");
		((TextView) convertView.findViewById(R.id.tv_remarks)).setText(object.optString("remarks"));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(object.optString("createTime"));
		return convertView;
	}
}
