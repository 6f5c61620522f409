/*
 * Reuses WorkDailyListAdapter unchanged, so each row shows formName, createTime and userName from
 * its JSONObject.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 下属的事项跟踪表列表: 与我的列表同一行布局, 行里带填写人
 */
public class SubordinateWorkDailyListAdapter extends WorkDailyListAdapter {

	public SubordinateWorkDailyListAdapter(Context context, ArrayList<JSONObject> list) {
		super(context, list);
	}
}
