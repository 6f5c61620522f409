/*
 * Searches one project's documents. Tapping 搜索 posts the project number and the stored
 * userAisinNum to /app/BaseFile/getAll.htk through NBRequest1. parseResponse keeps only files
 * whose name contains the trimmed search words and fills the list that the SimpleAdapter shows.
 * Tapping a row stores fileNo and fileName in SharedPrefereceHelper and opens FileShowActivity.
 * Back stores the project under Search_projectNo, btn_projectNo and projectName1, starts
 * PlanActivity and finishes.
 */
package com.dorvonor.china.document;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索 of the project documents (PlanActivity): the files of the project in the extra projectNo
 * (app/BaseFile/getAll.htk) whose name holds the typed words; a file opens in FileShowActivity.
 * Back returns to PlanActivity on that project (Search_projectNo, projectName1).
 */
public class PlanAdvancedSearch extends NBActivity1 {

	private String projectNo;
	private String projectName;
	private EditText search_text;
	/**
	 * Rows shared with the adapter; they are cleared and refilled in place so the adapter keeps
	 * the same list object.
	 */
	private List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_advanced_search);
		projectNo = getIntent().getStringExtra("projectNo");
		projectName = getIntent().getStringExtra("projectName");
		((TextView) findViewById(R.id.client)).setText("文件搜索");
		search_text = (EditText) findViewById(R.id.search_text);
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("搜索");
		btn_file.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The project's whole file list is fetched on each tap; filtering by name happens
				// locally in parseResponse.
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("projectNo", projectNo);
				data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
				new NBRequest1().sendRequest(m_handler, "/app/BaseFile/getAll.htk", data, "POST", "JSON");
			}
		});
		ListView search_list = (ListView) findViewById(R.id.search_list);
		// Keys map to views in order: fileFounder to the name view, fileName to the text view and
		// fileCreatetime to the time view.
		adapter = new SimpleAdapter(this, files, R.layout.plan_list_item,
				new String[] { "fileFounder", "fileName", "fileCreatetime" },
				new int[] { R.id.plan_list_name, R.id.plan_list_text, R.id.plan_list_time });
		search_list.setAdapter(adapter);
		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is passed through shared preferences; the intent carries no
				// extras.
				SharedPrefereceHelper.putString("fileNo", (Integer) files.get(position).get("fileNo"));
				SharedPrefereceHelper.putString("fileName", files.get(position).get("fileName").toString());
				startActivity(new Intent(PlanAdvancedSearch.this, FileShowActivity.class));
			}
		});
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		JSONObject json = request.getJSONObject();
		// A missing response or data array leaves the list empty and shows the not-found toast.
		JSONArray data = json == null ? null : json.optJSONArray("data");
		files.clear();
		// The words are read when the reply arrives, not when the request was sent. An empty text
		// matches every name, because contains is true for an empty string.
		String words = search_text.getText().toString().trim();
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject file = data.optJSONObject(i);
			// The match is a literal substring test, so 计划 matches 施工计划.doc.
			if (file.optString("fileName").contains(words)) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("fileNo", file.optInt("fileNo"));
				row.put("fileName", file.optString("fileName"));
				row.put("fileFounder", file.optString("fileFounder"));
				row.put("fileCreatetime", file.optString("fileCreatetime"));
				files.add(row);
			}
		}
		adapter.notifyDataSetChanged();
		if (files.isEmpty()) {
			showToast("没有找到文件");
		}
	}

	@Override
	public void LeftAction(View v) {
		SharedPrefereceHelper.putString("Search_projectNo", projectNo);
		SharedPrefereceHelper.putString("btn_projectNo", projectNo);
		// A null project name is stored as an empty string.
		SharedPrefereceHelper.putString("projectName1", projectName == null ? "" : projectName);
		startActivity(new Intent(this, PlanActivity.class));
		finish();
	}
}
