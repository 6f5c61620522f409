/*
 * Shows a report screen that loads every customer for the user's "userAisinNum" with a POST to
 * "/app/customer/getAll.htk". parseResponse turns the reply's "data" array into CustomerListModel
 * objects and three lists of latitude, longitude and name. The location button hands those lists
 * to AllClientMap to show all customers on a map. loadData1 starts the request before setUI binds
 * the views, and the progress dialog it shows is closed at the end of parseResponse.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.CustomerListModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.AllClientMap;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportActivity extends NBActivity1 implements View.OnClickListener {
	private TextView tv_report;
	private Button mCustomerLocation1;
	private ArrayList<CustomerListModel> modellist = new ArrayList<CustomerListModel>();
	/**
	 * Parallel lists, where index i of each refers to the same customer; they stay null until a
	 * successful load.
	 */
	private ArrayList<String> latlist, lnglist, namelist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		loadData1();
		setUI();
	}
	public void loadData1() {

		HashMap<String, String> data = new HashMap<String, String>();
		showProgressDialog("加载中", true);
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		// parseResponse matches the reply to this request by its URL.
		nbRequest.sendRequest(m_handler, "/app/customer/getAll.htk", data, "POST", "JSON");
	}
	private void setUI() {
		tv_report = (TextView) findViewById(R.id.client);
		tv_report.setText("报表");
		View mBtnRight = findViewById(R.id.btn_file);
		mBtnRight.setVisibility(View.GONE);
		mCustomerLocation1 = (Button) findViewById(R.id.customer_location1);
		mCustomerLocation1.setOnClickListener(this);
		
	}
	@Override
	public void parseResponse(NBRequest1 nbRequest1) {

		JSONObject obj = nbRequest1.getJSONObject();
		if (obj != null && obj.has("success")) {
			Object object = obj.opt("success");
		
			// Comparing text accepts "success" sent as either a boolean or a string.
			String successString = object.toString();
			if ("true".equals(successString)) {

				if (nbRequest1.getUrl().equals("/app/customer/getAll.htk")) {
					modellist.clear();
				
					JSONArray jaray = obj.optJSONArray("data");
					
					 // Each successful load builds new lists, so a map screen opened earlier keeps
					 // its own lists.
					 latlist = new ArrayList<String>();
					 lnglist = new ArrayList<String>();
					 namelist = new ArrayList<String>();
					latlist.clear();
					lnglist.clear();
					namelist.clear();
					for (int i = 0; i < jaray.length(); i++) {

						JSONObject object1 = jaray.optJSONObject(i);
						Gson gson = new Gson();
						
						CustomerListModel model = gson.fromJson(object1.toString(),
								CustomerListModel.class);
					
						latlist.add(model.getLat());
						lnglist.add(model.getLng());
						namelist.add(model.getName());
						modellist.add(model);
				
					}
				}
			} 
		} 
		 // Runs whether or not the reply succeeded, closing the dialog opened in loadData1.
		 dismissProgressDialog();

	}
	@Override
	public void LeftAction(View v) {
		super.LeftAction(v);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.customer_location1:
			// 在地图上显示全部客户位置

			Intent it1 = new Intent();
			it1.setClass(ReportActivity.this, AllClientMap.class);
			// If the button is tapped before a successful load, these extras are null.
			it1.putStringArrayListExtra("lat", latlist);
			it1.putStringArrayListExtra("lng", lnglist);
			it1.putStringArrayListExtra("name", namelist);
			startActivity(it1);
			break;
		}
	}
}
