/*
 * Lists the subordinates of one person in an OrganizationAdapter. The person number is taken from
 * the "subNo" extra, or from the logged-in user's number when that extra is absent. The reply
 * arrives in parseResponse, which parses the "data" array with Gson into modelList, the list the
 * adapter shows. The adapter is built with this screen's m_handler.
 */
package com.dorvonor.china.office;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.OrganizationAdapter;
import com.dorvonor.china.jstx.model.SubordinateModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DownLoadDialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subordinates of the person in the "subNo" extra (or of me), from app/employee/getSupervisAll.htk.
 * A row's look button lists that person's own subordinates here in turn.
 */
public class SubordinateActivity extends NBActivity1 {
	/**
	 * The adapter holds this same list object, so the list is refilled in place rather than
	 * replaced.
	 */
	private ArrayList<SubordinateModel> modelList = new ArrayList<SubordinateModel>();
	private OrganizationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subordinate);
		((TextView) findViewById(R.id.client)).setText("我的下属");
		ListView listView = (ListView) findViewById(R.id.listView1);
		adapter = new OrganizationAdapter(this, modelList, 1, m_handler);
		listView.setAdapter(adapter);
		String subNo = getIntent().getStringExtra("subNo");
		// Without a subNo extra, the screen lists the subordinates of the user stored as
		// userAisinNum.
		adapter.loadData(subNo == null ? SharedPrefereceHelper.getString("userAisinNum", "") : subNo);
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		super.parseResponse(request);
		// The loading dialog is closed on every reply, including a failed one, before the response
		// is checked.
		DownLoadDialogUtils.dismissDialog();
		JSONObject json = request.getJSONObject();
		// A null JSON object is reported as a connection timeout, and the list is left as it was.
		if (json == null) {
			Toast.makeText(this, "连接超时!", Toast.LENGTH_SHORT).show();
			return;
		}
		// When success is false or missing, nothing changes and no message is shown.
		if (json.optBoolean("success")) {
			try {
				JSONArray array = json.getJSONArray("data");
				// The rows are parsed into a separate list first. If any element throws
				// JSONException, modelList keeps its old rows instead of ending up half filled.
				ArrayList<SubordinateModel> newList = new ArrayList<SubordinateModel>();
				Gson gson = new Gson();
				for (int i = 0; i < array.length(); i++) {
					newList.add(gson.fromJson(array.getJSONObject(i).toString(), SubordinateModel.class));
				}
				modelList.clear();
				modelList.addAll(newList);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				Toast.makeText(this, "无下属可查询", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
