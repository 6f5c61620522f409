/*
 * Shows the signed-in user's customers from the server and, when one is tapped, saves a plan task
 * for that customer. loadCustomerData sends a request, and the reply comes back through
 * parseResponse via m_handler, which fills modellist and refreshes the adapter. A tap sets
 * customerId. When the intent extra "isVisitPlan" is "1", it first opens a date picker, whose
 * listener calls updateTime to send the save request with a taskDate. Otherwise the save request
 * goes out at once without a date. A successful save opens SeeListsActivity, writes several
 * preference values, broadcasts "Specific" and closes this screen.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.VisitClientAdapter;
import com.dorvonor.china.jstx.model.CustomerListModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DownLoadDialogUtils;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拜访客户
 */
public class VisitClientActivity extends NBActivity1 implements View.OnClickListener {

	private TextView tv_client;
	private VisitClientAdapter adapter;
	/**
	 * Entries are only appended in parseResponse, so row position i in the list view maps to
	 * modellist index i in the item click handler.
	 */
	private ArrayList<CustomerListModel> modellist = new ArrayList<CustomerListModel>();
	private static final int DATE_DIALOG_ID = 1;
	private int mYear;
	private int mMonth;
	private int mDay;
	private String date;
	private static final int SHOW_DATEPICK = 0;
	private String isvisit;
	private String customerId;
	/**
	 * A SHOW_DATEPICK message makes this handler call showDialog, which leads to onCreateDialog
	 * building the date picker.
	 */
	@SuppressLint("HandlerLeak")
	Handler dateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATEPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};
	/**
	 * Runs when the user confirms a date: it stores the chosen parts and then calls updateTime,
	 * which sends the save request for the customerId set by the last tap.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateTime();
		}
	};

	/**
	 * The screenshot is written to this path and the same path is handed to HanDwritingActivity as
	 * the "path" extra.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_client);
		initUI();
		loadCustomerData();
	}

	private void initUI() {
		// Defaults the picker fields to today, so the date dialog opens on the current date until
		// the user picks another.
		Calendar cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);
		// A value of "1" means a date must be chosen before saving; any other value, including a
		// missing extra, saves at once.
		isvisit = getIntent().getStringExtra("isVisitPlan");
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setVisibility(View.GONE);
		tv_client = (TextView) findViewById(R.id.client);
		tv_client.setText("新建拜访");

		findViewById(R.id.baiban_imge).setOnClickListener(this);

		ListView lv_client = (ListView) findViewById(R.id.lv_client);
		lv_client.setDivider(null);
		lv_client.setDividerHeight(0);

		// The adapter gets the base class's m_handler, the same handler that carries network
		// replies to parseResponse.
		adapter = new VisitClientAdapter(this, modellist, m_handler);
		lv_client.setAdapter(adapter);

		lv_client.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				// 对数据添加进集合
				customerId = modellist.get(position).getId();
				data.put("customerId", customerId);
				data.put("personalNo",
						SharedPrefereceHelper.getString("userAisinNum", ""));
				if ("1".equals(isvisit)) {
					Message msg = new Message();
					msg.what = SHOW_DATEPICK;
					dateHandler.sendMessage(msg);

				} else {
					// Unlike updateTime, this path shows no progress dialog and sends no taskDate.
					NBRequest1 nbRequest = new NBRequest1();
					nbRequest.sendRequest(m_handler,
							"/app/planTask/save.htk", data, "POST", "JSON");
				}
			}
		});

	}

	/**
	 * Called by showDialog for DATE_DIALOG_ID; any other id yields a null dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	protected void updateTime() {
		// Month from the picker is zero-based, so 1 is added, and one-digit parts get a leading
		// zero: mMonth 2 and mDay 5 give a date ending in "-03-05".
		date = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay).toString();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("customerId", customerId);
		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("taskDate", date);

		DownLoadDialogUtils.showProgressDialog(this);

		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/planTask/save.htk", data,
				"POST", "JSON");

	}

	private void loadCustomerData() {
		HashMap<String, String> data = new HashMap<String, String>();

		// The progress dialog shown here is dismissed at the top of parseResponse.
		DownLoadDialogUtils.showProgressDialog(this);

		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/customer/getAll.htk", data, "POST",
				"JSON");
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		// The dialog is dismissed before branching, so it closes for both request types.
		DownLoadDialogUtils.dismissDialog();
		JSONObject object = request.getJSONObject();
		if (request.getUrl().equals("/app/customer/getAll.htk")) {
			JSONArray array = object.optJSONArray("data");
			// A missing or empty "data" array only shows a toast, and the list stays as it was.
			if (array == null || array.length() == 0) {
				Toast.makeText(this, "您无客户可拜访，请添加客户!!", Toast.LENGTH_SHORT)
						.show();
			} else {
				for (int i = 0; i < array.length(); i++) {
					JSONObject data = array.optJSONObject(i);
					Gson gson = new Gson();
					// Each array element is turned back into a string and mapped onto
					// CustomerListModel by Gson field names.
					CustomerListModel model = gson.fromJson(data.toString(),
							CustomerListModel.class);
					modellist.add(model);
				}
				adapter.changList(modellist);
			}
		} else if (request.getUrl().equals("/app/planTask/save.htk")) {
			String message = object.optString("data");
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			// Success is recognised only by this exact message text; any other text leaves the
			// screen open after the toast.
			if (message.equals("保存成功！")) {
				JSONObject json = (JSONObject) object.opt("result");
				Intent intent = new Intent(this, SeeListsActivity.class);
				intent.putExtra("customerName",
						json.optString("customerName"));
				intent.putExtra("customerId", json.optString("customerId"));
				intent.putExtra("taskId", json.optString("taskId"));
				intent.putExtra("visitNo", json.optString("visitNo"));
				intent.putExtra("personalNo",
						SharedPrefereceHelper.getString("userAisinNum", ""));
				// These preference values feed later screens; visitNo is reset to empty and
				// inShopStatus is set to "1".
				SharedPrefereceHelper.putString("taskContent",
						json.optString("taskContent"));
				SharedPrefereceHelper.putString("tv_date",
						json.optString("taskDate"));
				SharedPrefereceHelper.putString("visitNo", "");
				SharedPrefereceHelper.putString("inShopStatus", "1");
				startActivity(intent);
				Intent it = new Intent();
				// Sends an implicit broadcast with action "Specific" for any receiver registered
				// for it.
				it.setAction("Specific");
				sendBroadcast(it);
				// Finishing after starting SeeListsActivity removes this screen from the back
				// stack.
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baiban_imge:
			// The screen is captured before the handwriting screen opens, so that screen can load
			// the saved image.
			ScreenShot.shoot(this, filePath);
			Intent intent_file = new Intent(this, HanDwritingActivity.class);
			intent_file.putExtra("path", filePath);
			startActivity(intent_file);
			break;
		}

	}
}
