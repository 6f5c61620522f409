/*
 * Shows one customer on a map. onCreate posts the stored personal number and the customerId extra.
 * parseResponse takes the first entry of the reply's "data" array, puts its name in the title and
 * hands its lat and lng to Client_onemap.showPoint.
 */
package com.dorvonor.tubiao;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.Client_onemap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The customer of the extra customerId on the map: fetched with app/customer/getAll.htk
 * (personalNo, customerId), its lat/lng marked as Client_onemap does.
 */
public class KeHumapActivity1 extends NBActivity1 {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_place);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		mMapView = (MapView) findViewById(R.id.bmapView);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("customerId", getIntent().getStringExtra("customerId"));
		new NBRequest1().sendRequest1(m_handler, "/app/customer/getAll.htk", data, "POST", "JSON", 500000);
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		JSONObject json = request.getJSONObject();
		// A null reply and a missing or empty "data" array all end in the same not-found toast;
		// entries after the first are ignored.
		JSONArray list = json == null ? null : json.optJSONArray("data");
		if (list == null || list.length() == 0) {
			showToast("没有找到该客户");
			return;
		}
		JSONObject customer = list.optJSONObject(0);
		((TextView) findViewById(R.id.client)).setText(customer.optString("customerName"));
		// lat and lng are passed as null when the entry lacks them, rather than as empty strings.
		Client_onemap.showPoint(mMapView.getMap(), (TextView) findViewById(R.id.tv_address),
				customer.optString("lat", null), customer.optString("lng", null));
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
