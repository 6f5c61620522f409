/*
 * Lists form records, one JSONObject per item_work_daily row, filling the title, time and user
 * text views from "formName", "createTime" and "userName".
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 我的事项跟踪表列表: 表单名与填写时间
 */
public class WorkDailyListAdapter extends BaseAdapter {

	/**
	 * Protected so subclasses such as SubordinateWorkDailyListAdapter can read the context and the
	 * list.
	 */
	protected Context mContext;
	protected ArrayList<JSONObject> mList;

	public WorkDailyListAdapter(Context context, ArrayList<JSONObject> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_work_daily, parent, false);
		}
		// All three fields are set on every bind, because recycled rows keep their old text.
		JSONObject obj = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_work_title)).setText(obj.optString("formName"));
		((TextView) convertView.findViewById(R.id.tv_work_time)).setText(obj.optString("createTime"));
		((TextView) convertView.findViewById(R.id.tv_work_user)).setText(obj.optString("userName"));
		return convertView;
	}
}
