/*
 * Lists the orders of the logged-in staff member and opens CustomerOrderActivity for a tapped
 * order. onCreate sets up the list and adapter, then posts kingdeenumber as fstaffnumber to
 * /app/erp/getOrder. parseResponse refills orderList, the list the adapter shows, from the "msg"
 * array using Gson. The title bar's left action closes the screen.
 */
package com.dorvonor.china.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.CustomerOrderActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.OrderModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 金蝶订单: 登录的金蝶职员 (kingdeenumber) 的订货单, 点一单看它的审核和出库 (CustomerOrderActivity)。
 */
public class OrderActivitys extends NBActivity1 {
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place.
	 */
	private ArrayList<OrderModel> orderList = new ArrayList<OrderModel>();
	private ListCommonAdapter<OrderModel> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directly);
		((TextView) findViewById(R.id.client)).setText("金蝶订单");
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		ListView lv_content = (ListView) findViewById(R.id.lv_content);
		adapter = new ListCommonAdapter<OrderModel>(this, orderList, R.layout.order_list_item) {
			@Override
			public void convert(ListCommonViewHolder holder, OrderModel item, int position) {
				// Each row shows the bill number and the customer name separated by two spaces,
				// with the date below.
				holder.setText(R.id.name, item.getFbillno() + "  " + item.getfCustomerName());
				holder.setText(R.id.date, item.getFdate());
			}
		};
		lv_content.setAdapter(adapter);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OrderActivitys.this, CustomerOrderActivity.class);
				// The tapped OrderModel goes whole to CustomerOrderActivity under "model".
				intent.putExtra("model", orderList.get(position));
				startActivity(intent);
			}
		});
		HashMap<String, String> data = new HashMap<String, String>();
		// Without a stored kingdeenumber, an empty staff number is sent.
		data.put("fstaffnumber", SharedPrefereceHelper.getString("kingdeenumber", ""));
		new NBRequest1().sendRequest(m_handler, "/app/erp/getOrder", data, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		JSONObject object = request.getJSONObject();
		// A missing object gets a fixed parse-error message, and a failed request shows the
		// server's msg. In both cases the list is left unchanged.
		if (object == null || !object.optBoolean("success")) {
			ToastUtils.showToast(this, object == null ? "数据解析出错，请联系管理员" : object.optString("msg"));
			return;
		}
		orderList.clear();
		// On success the orders come in "msg", the same key that carries the error text on
		// failure.
		JSONArray array = object.optJSONArray("msg");
		Gson gson = new Gson();
		// A missing array leaves the list empty after the clear above.
		for (int i = 0; array != null && i < array.length(); i++) {
			orderList.add(gson.fromJson(array.optJSONObject(i).toString(), OrderModel.class));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void LeftAction(View v) {
		finish();
	}
}
