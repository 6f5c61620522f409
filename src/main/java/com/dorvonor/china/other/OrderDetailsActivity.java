/*
 * Shows the entries of one ERP document in a list. onCreate reads the "order_out" and "fid"
 * extras, sets the title, binds entryList to the adapter and posts fid to one of two endpoints.
 * parseResponse later refills entryList from the reply and refreshes the adapter.
 */
package com.dorvonor.china.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 金蝶单据详情: "order_out" 1 是订货单, 2 是出库单; 列出单据 "fid" 的物料和数量。
 */
public class OrderDetailsActivity extends NBActivity1 {
	/**
	 * The adapter uses this list directly, so it is changed in place and then followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<JSONObject> entryList = new ArrayList<JSONObject>();
	private ListCommonAdapter<JSONObject> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directly);
		// Only the string "2" picks the outbound endpoint and title; "1", any other value or a
		// missing extra gives the order view.
		boolean outbound = "2".equals(getIntent().getStringExtra("order_out"));
		((TextView) findViewById(R.id.client)).setText(outbound ? "出库单详情" : "订货单详情");
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		adapter = new ListCommonAdapter<JSONObject>(this, entryList, R.layout.order_list_item) {
			@Override
			public void convert(ListCommonViewHolder holder, JSONObject item, int position) {
				holder.setText(R.id.name, item.optString("fmaterialname"));
				holder.setText(R.id.date, item.optString("fqty"));
			}
		};
		((ListView) findViewById(R.id.lv_content)).setAdapter(adapter);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("fid", getIntent().getStringExtra("fid"));
		new NBRequest1().sendRequest(m_handler, outbound ? "/app/erp/getOutboundDetails" : "/app/erp/getOrderDetails",
				data, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		JSONObject object = request.getJSONObject();
		// A null object gets the fixed parse-error toast; a reply with success false shows the
		// server's own msg text instead.
		if (object == null || !object.optBoolean("success")) {
			ToastUtils.showToast(this, object == null ? "数据解析出错，请联系管理员" : object.optString("msg"));
			return;
		}
		// The list is cleared first so a later reply replaces the rows instead of adding to them;
		// a missing "msg" array leaves the list empty.
		entryList.clear();
		JSONArray array = object.optJSONArray("msg");
		for (int i = 0; array != null && i < array.length(); i++) {
			entryList.add(array.optJSONObject(i));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void LeftAction(View v) {
		finish();
	}
}
