/*
 * Fetches the departments from "/app/department/getAsyncEmp.htk", sending id "0" and the user's
 * number, and shows each department's "text" in a list. deptList is the adapter's own list:
 * parseResponse refills it in place and then notifies the adapter. Replacing the list object would
 * leave the adapter showing the old one.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择终端所属的直营部: 列出公司的部门, 点选后以 deptNo、name 返回 (RESULT_OK)。
 */
public class DirectlyActivity extends NBActivity1 {
	/**
	 * Shared with the adapter by reference, so keep using clear and add on this same list rather
	 * than assigning a new one.
	 */
	private ArrayList<JSONObject> deptList = new ArrayList<JSONObject>();
	private ListCommonAdapter<JSONObject> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directly);
		((TextView) findViewById(R.id.client)).setText("所属直营部");
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		ListView lv_content = (ListView) findViewById(R.id.lv_content);
		adapter = new ListCommonAdapter<JSONObject>(this, deptList, R.layout.item_tv_rightarrow) {
			@Override
			public void convert(ListCommonViewHolder holder, JSONObject item, int position) {
				holder.setText(R.id.tv_dotName, item.optString("text"));
			}
		};
		lv_content.setAdapter(adapter);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject dept = deptList.get(position);
				Intent intent = new Intent();
				intent.putExtra("deptNo", dept.optString("id"));
				intent.putExtra("name", dept.optString("text"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("id", "0");
		new NBRequest1().sendRequest(m_handler, "/app/department/getAsyncEmp.htk", data, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		JSONObject object = request.getJSONObject();
		if (object == null || !object.optBoolean("success")) {
			// A null object shows the parse-error text, and a reply whose success is false shows
			// the server's msg. In both cases the list keeps its old rows, because the return
			// comes before the clear.
			ToastUtils.showToast(this, object == null ? "数据解析出错，请联系管理员" : object.optString("msg"));
			return;
		}
		deptList.clear();
		JSONArray array = object.optJSONArray("data");
		// A successful reply without "data" leaves the list empty, since it was cleared first.
		for (int i = 0; array != null && i < array.length(); i++) {
			deptList.add(array.optJSONObject(i));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void LeftAction(View v) {
		// Finishing without setResult gives the caller RESULT_CANCELED.
		finish();
	}
}
