/*
 * Shows the approval history of one affair. The affairNo extra from the starting intent is posted
 * to getReason.htk through NBRequest1, and the reply reaches parseResponse. A successful reply
 * adds each item of its data array to dataLists and gives the list to TransactionHistoryAdapter. A
 * failed reply with nothing loaded swaps the content for a network-error image, and tapping that
 * image sends the request again. onCreate calls initData before loadData so affairNo is set first.
 */
package com.dorvonor.china.jstx;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.TransactionHistoryAdapter;
import com.dorvonor.china.jstx.network.NBRequest1;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionHistoryActivity extends NBActivity1 implements
		View.OnClickListener {
	private TextView titleView;

	private Button btn_file;
	private LinearLayout ll_content;
	private ImageView iv_network_error;
	private TextView tv_noRecord;

	private ImageView right_buttonTitleBarBack;
	private String affairNo;
	private ListView mListView;
	private TransactionHistoryAdapter adapter;
	private ArrayList<JSONObject> dataLists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_history);
		initBar();
		initData();
		initView();
		showProgressDialog("数据加载中。。。", true);
		loadData();
	}

	private void initBar() {
		titleView = (TextView) findViewById(R.id.client);
		btn_file = (Button) findViewById(R.id.btn_file);
		right_buttonTitleBarBack = (ImageView) findViewById(R.id.right_buttonTitleBarBack);
		right_buttonTitleBarBack.setVisibility(View.GONE);
		btn_file.setVisibility(View.GONE);
		titleView.setText("审批记录");

	}

	private void initView() {
		ll_content=(LinearLayout) findViewById(R.id.ll_content);
		iv_network_error=(ImageView) findViewById(R.id.iv_network_error);
		tv_noRecord=(TextView) findViewById(R.id.tv_noRecord);
		
		mListView = (ListView) findViewById(R.id.listview);
		adapter = new TransactionHistoryAdapter(this);
		mListView.setAdapter(adapter);
		
		iv_network_error.setOnClickListener(this);
	}

	private void initData() {
		affairNo = getIntent().getStringExtra("affairNo");
	}

	private  void loadData() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("affairNo", affairNo);
		NBRequest1 nbRequest = new NBRequest1();
		// The reply target is the m_handler inherited from NBActivity1.
		nbRequest.sendRequest1(m_handler,"/app/formControl/getReason.htk", data, "POST", "JSON", 10000);
		}

	@Override
	protected void netErrorOperation() {
		super.netErrorOperation();
		Toast.makeText(this, R.string.no_net_error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		super.parseResponse(request);
		// The progress dialog is closed before any check, so it goes away on every reply path.
		dismissProgressDialog();
		JSONObject jsonObj = request.getJSONObject();
		if (jsonObj == null) {
			setLoadingFaild();
			Toast.makeText(this, R.string.net_connect_error, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The list is created once and only added to, so a later successful reply adds its
			// rows after those already loaded.
			if (dataLists == null)
				dataLists = new ArrayList<JSONObject>();

			if (jsonObj.optBoolean("success")) {
				isLoadingSuccess(true);
				JSONArray array = jsonObj.optJSONArray("data");
				// A null or empty array still counts as success: the content stays visible and
				// tv_noRecord is shown.
				if (array == null||array.length()==0) {
					tv_noRecord.setVisibility(View.VISIBLE);
				} else {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						dataLists.add(object);
					}
					adapter.setDataList(dataLists);
					adapter.notifyDataSetChanged();
				}
			} else {
				setLoadingFaild();
			}
		}
	}
	/**
	 * The error image replaces the content only when no rows are loaded; if rows are already
	 * shown, a failure leaves them on screen.
	 */
	private void setLoadingFaild() {
			if (dataLists == null || dataLists.size() == 0) {
				isLoadingSuccess(false);
			}
	}


	/**
	 * Exactly one of the error image and the content is visible after each call.
	 */
	private void isLoadingSuccess(boolean isSuccess) {
		iv_network_error.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
		ll_content.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_network_error:
			loadData();
			break;

		default:
			break;
		}
	}
}
