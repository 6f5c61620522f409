/*
 * Loads all of the user's customers from "/app/customer/getAll.htk" and keeps only those that
 * match the area extras the caller passed. The kept customers and their names are added to
 * customers and the adapter together, so list position i is customer i. Tapping a row returns that
 * customer's name under "data", its four area values under the same keys as the filter, and its
 * "areaName", then finishes.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选客户: 列出我的客户 (只列所给省市区镇里的), 选中的客户名与其地区交回调用者
 */
public class CustomerListActivity extends NBActivity1 {

	/**
	 * The four area levels are used for three things: the caller's filter extras, the customer
	 * fields they are compared with, and the keys of the returned extras. The names must therefore
	 * match on every side.
	 */
	private static final String[] AREA_KEYS = {"mss_province", "mss_city", "mss_area", "mss_town"};
	private ArrayList<JSONObject> customers = new ArrayList<JSONObject>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_list);
		((TextView) findViewById(R.id.client)).setText("选择客户");
		ListView listView = (ListView) findViewById(R.id.lv_customer);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject customer = customers.get(position);
				Intent intent = new Intent();
				intent.putExtra("data", customer.optString("customerName"));
				for (String key : AREA_KEYS) {
					intent.putExtra(key, customer.optString(key));
				}
				intent.putExtra("areaName", customer.optString("areaName"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		// Sent once, in onCreate, so the list stays empty until the reply arrives.
		new NBRequest1().sendRequest1(m_handler, "/app/customer/getAll.htk", map, "POST", "JSON", 10000);
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		JSONObject object = request.getJSONObject();
		JSONArray array = object == null ? null : object.optJSONArray("data");
		// A null reply, or a reply without a "data" array, is treated as no network and leaves the
		// current list unchanged.
		if (array == null) {
			showToast(R.string.networkUnavailable);
			return;
		}
		// Both lists are cleared together so that positions stay aligned for onItemClick.
		customers.clear();
		adapter.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject customer = array.optJSONObject(i);
			if (inArea(customer)) {
				customers.add(customer);
				adapter.add(customer.optString("customerName"));
			}
		}
	}

	/**
	 * A level whose extra is missing or empty does not filter, so with no extras every customer
	 * passes. Each level that is given must equal the customer's field exactly. For example, only
	 * mss_province "P1" keeps every customer in P1, whatever its city.
	 */
	private boolean inArea(JSONObject customer) {
		for (String key : AREA_KEYS) {
			String wanted = getIntent().getStringExtra(key);
			if (!TextUtils.isEmpty(wanted) && !wanted.equals(customer.optString(key))) {
				return false;
			}
		}
		return true;
	}
}
