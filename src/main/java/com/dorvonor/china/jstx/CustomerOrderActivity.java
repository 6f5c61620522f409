/*
 * Shows an order from the "model" extra together with its approval trail, then the matching
 * outbound order and that order's trail. Three POST requests run in a chain: the order approval
 * request, if the order fid is not empty; its reply triggers the outbound lookup by bill number;
 * that reply triggers the outbound approval request with the last outbound fid. parseResponse
 * picks its branch by the request URL. Rows are name/date maps appended to OrderData and OutData,
 * which back two SimpleAdapters. maplist holds the reviewer rows until the processor rows have
 * been added, so reviewers are listed last.
 */
package com.dorvonor.china.jstx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.OrderModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.view.MyListView;
import com.dorvonor.china.other.OrderDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户订单详情
 * 
 */
public class CustomerOrderActivity extends NBActivity1 implements
		View.OnClickListener {
	private TextView mCustomerCode;
	private TextView mOrderDate;
	private TextView mOrderDetails;
	private TextView mOrderNo;
	private TextView mOutDate;
	private TextView mOutDetails;
	private TextView mOutNo;
	private MyListView mOrderList;
	private MyListView mOutList;

	/**
	 * Holds only the latest row built by PutOrderMap; the adapters read OrderData.
	 */
	private WeakHashMap<String, String> OrderMap;
	/**
	 * Backs the order-trail adapter; rows appear in the order they were appended.
	 */
	private ArrayList<WeakHashMap<String, String>> OrderData = new ArrayList<WeakHashMap<String, String>>();

	private WeakHashMap<String, String> OutMap;
	/**
	 * Backs the outbound-trail adapter, filled the same way as OrderData.
	 */
	ArrayList<WeakHashMap<String, String>> OutData = new ArrayList<WeakHashMap<String, String>>();

	private OrderModel model;
	/**
	 * fid of the last outbound order in the reply; used for the outbound approval request and the
	 * outbound details tap. It stays null until an outbound reply arrives.
	 */
	private String fids;
	/**
	 * Holds reviewer rows until the processor rows are in place, then they are copied to the end
	 * of OrderData or OutData.
	 */
	private ArrayList<WeakHashMap<String, String>> maplist = new ArrayList<WeakHashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_order);
		model = (OrderModel) getIntent().getSerializableExtra("model");
		initView();

		getOrder();
	}

	private void initView() {
		((TextView) findViewById(R.id.client)).setText("订单详情");
		findViewById(R.id.btn_file).setVisibility(View.INVISIBLE);
		mOrderList = (MyListView) findViewById(R.id.other_order_list);
		mOutList = (MyListView) findViewById(R.id.other_out_list);

		mCustomerCode = (TextView) findViewById(R.id.other_customer_code);
		mOrderDate = (TextView) findViewById(R.id.other_order_date);
		mOrderDetails = (TextView) findViewById(R.id.other_tv_order_details);
		mOrderNo = (TextView) findViewById(R.id.other_tv_orderNo);
		mOutDate = (TextView) findViewById(R.id.other_tv_out_date);
		mOutDetails = (TextView) findViewById(R.id.other_tv_out_details);
		mOutNo = (TextView) findViewById(R.id.other_tv_outNo);

		initData();
		setonClickListen();
	}

	private void initData() {
		mOrderNo.setText(model.getFbillno());
		mOrderDate.setText(model.getFdate());
		mCustomerCode.setText(model.getFnumber());
	}

	private void setonClickListen() {
		mOrderDetails.setOnClickListener(this);
		mOutDetails.setOnClickListener(this);
	}

	// 获取订单状态的各级人员信息
	private void getOrder() {
		// Creator header and creator row go straight into OrderData, so they are listed first.
		PutOrderMap("创建人", " 创建日期");
		PutOrderMap(model.getFname(), model.getFcreatedate());
		// Reviewer rows go to maplist rather than OrderData so they can be added after the
		// processor rows.
		Map("审核人", "审核时间");
		Map(model.getSfname(), model.getFapprovedate());
		// When the fid is empty no request is sent, so no later step attaches an adapter to either
		// list.
		if (!Tool.isEmpty(model.getFid()))
			getOrderApprovalProcess(model.getFid());
	}

	private void getOrderApprovalProcess(String fid) {
		/*
		 * 订单流程
		 */
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("fid", fid);
		NBRequest1 r = new NBRequest1();
		// parseResponse compares the request URL with this same path string to choose its branch.
		r.sendRequest1(m_handler, "/app/erp/getOrderApprovalProcess", data,
				"POST", "JSON", 3 * 1000);
	}

	@Override
	public void parseResponse(NBRequest1 nbRequest) {
		super.parseResponse(nbRequest);
		try {
			JSONObject jsonObject = nbRequest.getJSONObject();
			// A reply without success set to true is ignored and ends the chain.
			if (jsonObject != null
					&& jsonObject.optBoolean("success")) {
				if (nbRequest.getUrl().equals(
						"/app/erp/getOrderApprovalProcess")) {
					// getJSONArray throws if "msg" is absent; the catch below then ends processing
					// and nothing further is requested.
					JSONArray array = jsonObject.getJSONArray("msg");
					PutOrderMap("处理人", "处理时间");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jobj = array.getJSONObject(i);
						String fname = jobj.optString("fname");
						String fcompletedTime = jobj.optString("fcompletedTime");
						PutOrderMap(fname, fcompletedTime);
					}

					// With two processors the list reads: creator header, creator, processor
					// header, two processors, reviewer header, reviewer, for seven rows.
					for (int j = 0; j < maplist.size(); j++) {
						WeakHashMap<String, String> map = maplist.get(j);
						OrderData.add(map);
					}
					SimpleAdapter mAdapter = new SimpleAdapter(this, OrderData,
							R.layout.order_list_item, new String[] { "name",
									"date" }, new int[] { R.id.name, R.id.date });
					mOrderList.setAdapter(mAdapter);

					// The outbound lookup starts only after the order trail has been shown.
					getOutboundOrder(model.getFbillno());// 出库单
				}

				if (nbRequest.getUrl()
						.equals("/app/erp/getOutboundOrder")) {
					JSONArray jsonArray = jsonObject.getJSONArray("msg");
					// Cleared because the order's reviewer rows are already copied into OrderData
					// and must not show up in the outbound trail.
					maplist.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						String outfbillno = object.optString("fbillno");
						fids = object.optString("fid");
						String outfdate = object.optString("fdate");
						//出库人员信息
						String outfname = object.optString("fname");
						String outfcreatedate = object.optString("fcreatedate");
						String outsfname = object.optString("sfname");
						String outfapprovedate = object.optString("fapprovedate");
						// Set on every pass, so the last outbound entry's number and date are what
						// remain on screen.
						mOutNo.setText(outfbillno);
						mOutDate.setText(outfdate);
						// Only the last entry provides the creator and reviewer rows and the fid
						// for the next request.
						if (i == jsonArray.length() - 1) {
							PutOutMap("创建人", "创建日期");
							PutOutMap(outfname, outfcreatedate);
							Map("审核人", "审核时间");
							Map(outsfname,outfapprovedate);
							if(!Tool.isEmpty(fids))
							getOutboundApprovalProcess(fids);
						}
					}
				}
				if (nbRequest.getUrl().equals(
						"/app/erp/getOutboundApprovalProcess")) {
					JSONArray array = jsonObject.getJSONArray("msg");
					PutOutMap("处理人", "处理时间");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jobj = array.getJSONObject(i);
						String fname = jobj.optString("fname");
						String fcompletedTime = jobj.optString("fcompletedTime");
						PutOutMap(fname, fcompletedTime);
					}
					// Reviewer rows staged in the outbound branch are added after the processor
					// rows.
					for (int j = 0; j < maplist.size(); j++) {
						WeakHashMap<String, String> map = maplist.get(j);
						OutData.add(map);
					}
					SimpleAdapter mAdapter2 = new SimpleAdapter(this, OutData,
							R.layout.order_list_item, new String[] { "name",
									"date" }, new int[] { R.id.name, R.id.date });
					mOutList.setAdapter(mAdapter2);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 订单处理人添加到ArrayList
	 */
	private void PutOrderMap(String name, String date) {
		// A new map for each call so every row stays a separate entry in OrderData.
		OrderMap = new WeakHashMap<String, String>();
		OrderMap.put("name", name);
		OrderMap.put("date", date);
		OrderData.add(OrderMap);
	}

	/**
	 * 出库处理人添加到ArrayList
	 */
	private void PutOutMap(String name, String date) {
		OutMap = new WeakHashMap<String, String>();
		OutMap.put("name", name);
		OutMap.put("date", date);
		OutData.add(OutMap);
	}

	/**
	 * Rows added here are not shown until an approval reply copies maplist into OrderData or
	 * OutData.
	 */
	private void Map(String name, String date) {
		WeakHashMap<String, String> map = new WeakHashMap<String, String>();
		map.put("name", name);
		map.put("date", date);
		maplist.add(map);
	}

	private void getOutboundOrder(String fbillno) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("fbillno", fbillno);
		NBRequest1 r = new NBRequest1();
		r.sendRequest1(m_handler, "/app/erp/getOutboundOrder", data,
				"POST", "JSON", 3 * 1000);
	}

	private void getOutboundApprovalProcess(String fid) {
		/*
		 * 出库单流程
		 */
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("fid", fid);
		NBRequest1 r = new NBRequest1();
		r.sendRequest1(m_handler, "/app/erp/getOutboundApprovalProcess", data,
				"POST", "JSON", 3 * 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_tv_order_details: // 单据详情
			Intent it = new Intent(getApplicationContext(),
					OrderDetailsActivity.class);
			// "order_out" tells OrderDetailsActivity which kind of bill to show: "1" with the
			// order fid here, "2" with fids below.
			it.putExtra("order_out", "1");
			it.putExtra("fid", model.getFid());
			startActivity(it);
			break;
		case R.id.other_tv_out_details: // 出库单详情
			Intent it1 = new Intent(getApplicationContext(),
					OrderDetailsActivity.class);
			it1.putExtra("order_out", "2");
			it1.putExtra("fid", fids);
			startActivity(it1);
			break;
		}
	}
}
