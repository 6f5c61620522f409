/*
 * Requests one plan task using the caller's "taskId" extra and the user's number from preferences,
 * then fills four text views from the "data" object in the reply. A missing or unsuccessful reply
 * shows a toast and leaves the views empty. A successful reply without "data" changes nothing.
 */
package com.dorvonor.china.jstx;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The details of one plan task (计划详情): title, importance, date and content of the task named by
 * the "taskId" extra, as app/planTask/getPlanTask.htk returns it.
 */
public class PlanTrion extends NBActivity1 {
	private TextView biaoti_tv, zhongyao_tv, shijian_tv, neiron_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_trion);
		((TextView) findViewById(R.id.client)).setText("计划详情");
		// The detail view is read-only, so the title bar's right button is hidden.
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		biaoti_tv = (TextView) findViewById(R.id.biaoti_tv);
		zhongyao_tv = (TextView) findViewById(R.id.zhongyao_tv);
		shijian_tv = (TextView) findViewById(R.id.shijian_tv);
		neiron_tv = (TextView) findViewById(R.id.neiron_tv);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("taskId", getIntent().getStringExtra("taskId"));
		// The request is sent once, in onCreate, after the views are found, because the reply
		// handling writes straight into them.
		new NBRequest1().sendRequest(m_handler, NetConstants.GETPLANTASK, data, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		super.parseResponse(request);
		JSONObject object = request.getJSONObject();
		// A null object shows the timeout text, and a reply whose success is false shows the
		// server's msg instead.
		if (object == null || !object.optBoolean("success")) {
			Toast.makeText(this, object == null ? "连接超时!" : object.optString("msg"), Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject task = object.optJSONObject("data");
		if (task == null) {
			return;
		}
		biaoti_tv.setText(task.optString("taskTitle"));
		// The same levels as the importance choice of the new-plan screen: 1 特急, 2 紧急, 3 一般.
		String importance = task.optString("taskImportance");
		// Any other value, including a missing key (which optString turns into ""), leaves the
		// importance view blank.
		zhongyao_tv.setText("1".equals(importance) ? "特急" : "2".equals(importance) ? "紧急" : "3".equals(importance) ? "一般" : "");
		shijian_tv.setText(task.optString("taskDate"));
		neiron_tv.setText(task.optString("taskContent"));
	}
}
