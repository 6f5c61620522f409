/*
 * Shows the detail rows of one store-visit task. onCreate sets the title from visitName and calls
 * loadData, which posts vid, skuNo and the user number to BaseVisitMbd/getData. parseResponse then
 * adds one TextView per row, plus a number line at the start of each group, to task_details_list.
 * Any failure in parsing ends in a toast.
 */
package com.dorvonor.china.office;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 巡店任务详情: the visit item chosen in SeeListActivity1. Its input comes through
 * SharedPrefereceHelper ("vid", "skuNo", "visitName"); it shows the item's data rows
 * (headline and value, grouped per entry) from BaseVisitMbd/getData.
 */
public class TaskDetailsActivity extends NBActivity {
	private LinearLayout task_details_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_details);
		((TextView) findViewById(R.id.task_details_title)).setText(SharedPrefereceHelper
				.getString("visitName", ""));
		task_details_list = (LinearLayout) findViewById(R.id.task_details_list);
		loadData();
	}

	/** 发送网络请求，获取任务详情 */
	public void loadData() {
		HashMap<String, String> data = new HashMap<String, String>();
		// vid is stored as an int and sent as text, so a missing vid goes out as "0".
		data.put("vid", SharedPrefereceHelper.getInt("vid", 0) + "");
		data.put("skuNo", SharedPrefereceHelper.getString("skuNo", ""));
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "/app/BaseVisitMbd/getData.htk", data,
				"POST", "JSON");
	}

	/** data: one array per entry, each of {headline, value, dataNum} */
	@Override
	public void parseResponse(NBRequest request) {
		try {
			JSONObject object = request.getJSONObject();
			// success is compared as text, so both a boolean true and the string "true" pass. A
			// missing field reads as "null" and takes the msg branch.
			if (!"true".equals(object.opt("success") + "")) {
				showToast(object.optString("msg"));
				return;
			}
			JSONArray array = object.getJSONArray("data");
			// Each element of data is itself an array, and each array is one entry's group of
			// rows.
			for (int i = 0; i < array.length(); i++) {
				JSONArray group = array.getJSONArray(i);
				for (int j = 0; j < group.length(); j++) {
					JSONObject row = group.getJSONObject(j);
					TextView text = new TextView(this);
					// Only the first row of a group adds an extra TextView holding its dataNum,
					// which heads the group. For example, a group of 2 rows adds 3 views: the
					// number, then two "headline：value" lines.
					if (j == 0) {
						text.setText(row.getInt("dataNum") + "");
						task_details_list.addView(text);
						text = new TextView(this);
					}
					text.setText(row.getString("headline") + "：" + row.getString("value"));
					task_details_list.addView(text);
				}
			}
		} catch (Exception e) {
			// Any failure, including a null response object or a missing key, ends here. Views
			// already added before the failure stay on screen.
			e.printStackTrace();
			showToast("获取任务详情失败");
		}
	}
}
