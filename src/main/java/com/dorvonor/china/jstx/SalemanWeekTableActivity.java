/*
 * Builds a salesperson's weekly report form with five editable rows for this week and five for
 * next week, turns the filled rows into JSON and posts the report to the server. onCreate inflates
 * the rows through initNWeekLine and initWeekLine, which register each row's fields in parallel
 * lists. The save button runs initJson, which reads those lists, stages the row JSON in shared
 * preferences, merges it into the table JSON and calls UploadDayData. parseResponse handles the
 * reply and, only on code 0, stores the report locally and returns a result to the caller.
 */
package com.dorvonor.china.jstx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.CreatTable;
import com.dorvonor.china.jstx.activity.DBManager;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.db.Table;
import com.dorvonor.china.jstx.model.SalemanWeekModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class SalemanWeekTableActivity extends NBActivity {
	private TextView mName;
	private LinearLayout mWeekLinear;
	private LinearLayout mNextWeekLinear;
	private LayoutInflater inflater;
	private TextView mDate;
	private EditText mNodule;
	private ProgressDialog mDialog;
	/**
	 * Captured once in onCreate; it is the source of the shown date, the report id, the time
	 * passed to the stored Table and the extra returned to the caller.
	 */
	private long currentTime;
	private String reTime;
	private DBManager dbManager;
	/**
	 * This week's row fields. initWeekLine fills all six lists together, so index i in each list
	 * is the same row i, from 0 to 4.
	 */
	private ArrayList<EditText> Nolist;
	private ArrayList<EditText> WorkList;
	private ArrayList<EditText> TimeList;
	private ArrayList<EditText> PlaceList;
	private ArrayList<EditText> PerList;
	private ArrayList<EditText> ReasonList;
	/**
	 * Next week's row fields, filled by initNWeekLine with the same index rule as the lists above.
	 */
	private ArrayList<EditText> NextNoList;
	private ArrayList<EditText> NWorkList;
	private ArrayList<EditText> NTimeList;
	private ArrayList<EditText> NPlaceList;
	private ArrayList<EditText> NPerList;
	private ArrayList<EditText> NReasonList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saleman_week_table);
		
		dbManager=new DBManager(SalemanWeekTableActivity.this);

		String realname = SharedPrefereceHelper.getString("is_realname", "");
		// An empty real name falls back to the nickname, so the name label may still be empty if
		// both are missing.
		if ("".equals(realname)) {
			realname = SharedPrefereceHelper.getString("userNickName", "");
		}
		mWeekLinear = (LinearLayout) findViewById(R.id.week_linear);
		mNextWeekLinear = (LinearLayout) findViewById(R.id.next_week_linear);
		inflater = LayoutInflater.from(SalemanWeekTableActivity.this);
		Button mSave = (Button) findViewById(R.id.save);
		mName = (TextView) findViewById(R.id.name);
		mDate = (TextView) findViewById(R.id.date);
		mNodule = (EditText) findViewById(R.id.nodule);
		currentTime = System.currentTimeMillis();
		// The pattern uses year, month and day characters and the device's default locale.
		DateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");
		reTime = format2.format(new Date(currentTime));
		mName.setText(realname);
		mDate.setText(reTime);
		Nolist = new ArrayList<EditText>();
		WorkList = new ArrayList<EditText>();
		TimeList = new ArrayList<EditText>();
		PlaceList = new ArrayList<EditText>();
		PerList = new ArrayList<EditText>();
		ReasonList = new ArrayList<EditText>();
		NextNoList = new ArrayList<EditText>();
		NWorkList = new ArrayList<EditText>();
		NTimeList = new ArrayList<EditText>();
		NPlaceList = new ArrayList<EditText>();
		NPerList = new ArrayList<EditText>();
		NReasonList = new ArrayList<EditText>();

		initNWeekLine();
		initWeekLine();
		mSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initJson();
			}
		});
	}

	private void initWeekLine() {
		// initJson reads exactly five entries from every list, so this count and the loops there
		// must stay equal or get(i) will fail.
		for (int i = 0; i < 5; i++) {
			// With a null root the item's own layout attributes are not applied, so addView gives
			// it the container's default layout params.
			LinearLayout weekline = (LinearLayout) inflater.inflate(
					R.layout.saleman_week_item, null);
			mWeekLinear.addView(weekline);
			EditText mEdNo = (EditText) weekline.findViewById(R.id.ed_no);
			EditText mEdWork = (EditText) weekline.findViewById(R.id.ed_work);
			EditText mEdTime = (EditText) weekline.findViewById(R.id.ed_time);
			EditText mEdPlace = (EditText) weekline.findViewById(R.id.ed_place);
			EditText mEdPer = (EditText) weekline
					.findViewById(R.id.ed_performance);
			EditText mEdReason = (EditText) weekline
					.findViewById(R.id.ed_reason);
			Nolist.add(mEdNo);
			WorkList.add(mEdWork);
			TimeList.add(mEdTime);
			PlaceList.add(mEdPlace);
			PerList.add(mEdPer);
			ReasonList.add(mEdReason);
		}
	}

	private void initNWeekLine() {
		// Same five rows as initWeekLine, but added to the next-week container and the N-prefixed
		// lists.
		for (int i = 0; i < 5; i++) {
			LinearLayout weekline = (LinearLayout) inflater.inflate(
					R.layout.saleman_week_item, null);
			mNextWeekLinear.addView(weekline);
			EditText mNEdNo = (EditText) weekline.findViewById(R.id.ed_no);
			EditText mNEdWork = (EditText) weekline.findViewById(R.id.ed_work);
			EditText mNEdTime = (EditText) weekline.findViewById(R.id.ed_time);
			EditText mNEdPlace = (EditText) weekline
					.findViewById(R.id.ed_place);
			EditText mNEdPer = (EditText) weekline
					.findViewById(R.id.ed_performance);
			EditText mNEdReason = (EditText) weekline
					.findViewById(R.id.ed_reason);
			NextNoList.add(mNEdNo);
			NWorkList.add(mNEdWork);
			NTimeList.add(mNEdTime);
			NPlaceList.add(mNEdPlace);
			NPerList.add(mNEdPer);
			NReasonList.add(mNEdReason);
		}
	}

	private void initJson() {
		String workjson = null;
		// Both keys are reset first so that a second save does not append to the rows of an
		// earlier save.
		SharedPrefereceHelper.putString("salemanWeek", "");
		SharedPrefereceHelper.putString("salemanNextWeek", "");
		for (int i = 0; i < 5; i++) {
			SalemanWeekModel model = new SalemanWeekModel();
			EditText mEdNo = Nolist.get(i);
			EditText mEdWork = WorkList.get(i);
			EditText mEdTime = TimeList.get(i);
			EditText mEdPlace = PlaceList.get(i);
			EditText mEdPer = PerList.get(i);
			EditText mEdReason = ReasonList.get(i);
			// A row counts only if its work field has text; the check is on untrimmed text, so
			// spaces alone still count, while a row with other fields filled but no work text is
			// dropped.
			if (!TextUtils.isEmpty(mEdWork.getText().toString())) {
				model.setNo(mEdNo.getText().toString().trim());
				model.setWork(mEdWork.getText().toString());
				model.setTime(mEdTime.getText().toString());
				model.setPlace(mEdPlace.getText().toString());
				model.setPerformance(mEdPer.getText().toString());
				model.setReason(mEdReason.getText().toString());
				Gson gson = new Gson();
				String json = gson.toJson(model);
				// Rows are joined through the stored string with commas. For example, if rows 1
				// and 3 are filled the key ends as "{row1},{row3}", ready to be wrapped in
				// brackets.
				workjson=SharedPrefereceHelper.getString("salemanWeek", "");
				if ("".equals(workjson)) {
					SharedPrefereceHelper.putString("salemanWeek", json);
				} else {
					SharedPrefereceHelper.putString("salemanWeek", workjson
							+ "," + json);
				}
			}
		}
		String nextworkjson = null;
		for (int i = 0; i < 5; i++) {
			SalemanWeekModel model = new SalemanWeekModel();
			EditText mNEdNo = NextNoList.get(i);
			EditText mNEdWork = NWorkList.get(i);
			EditText mNEdTime = NTimeList.get(i);
			EditText mNEdPlace = NPlaceList.get(i);
			EditText mNEdPer = NPerList.get(i);
			EditText mNEdReason = NReasonList.get(i);
			if (!TextUtils.isEmpty(mNEdWork.getText().toString())) {
				// Next-week rows use only the N-prefixed setters, so their models set a different
				// set of fields from this week's rows.
				model.setNno(mNEdNo.getText().toString().trim());
				model.setNwork(mNEdWork.getText().toString());
				model.setNtime(mNEdTime.getText().toString());
				model.setNplace(mNEdPlace.getText().toString());
				model.setNperformance(mNEdPer.getText().toString());
				model.setNreason(mNEdReason.getText().toString());
				Gson gson = new Gson();
				String json = gson.toJson(model);
				nextworkjson=SharedPrefereceHelper.getString("salemanNextWeek", "");
				if ("".equals(nextworkjson)) {
					SharedPrefereceHelper.putString("salemanNextWeek", json);
				} else {
					SharedPrefereceHelper.putString("salemanNextWeek",
							nextworkjson + "," + json);
				}
			}
		}
		CreatTable creatTable = new CreatTable();
		// The keys were reset to "" above, so the null default never applies here; a section with
		// no filled rows becomes []. The trailing comma is there to separate these arrays from the
		// first field of the table object.
		String content = "\"weekwork\":"
				+ "[" +SharedPrefereceHelper.getString("salemanWeek", null)
				+ "]" + ",\"nextweekwork\":" + "["
				+ SharedPrefereceHelper.getString("salemanNextWeek", null)
				+"]" + "," ;
		creatTable.setName(mName.getText().toString());
		creatTable.setDate(mDate.getText().toString());
		creatTable.setNodule(mNodule.getText().toString());
		// The save timestamp doubles as the report id, in milliseconds as a decimal string.
		creatTable.setId(currentTime+"");
		creatTable.setUserId(SharedPrefereceHelper.getString("userid", ""));

		creatTable.setUpdateBy("");
		creatTable.setUpdateTime("");
		creatTable.setType("saleweek");

		Gson gson = new Gson();
		String json = gson.toJson(creatTable);

		// put the week arrays right after the opening brace of the table object
		StringBuilder sb = new StringBuilder(json);
		// Index 1 is just after the '{' Gson writes, so {"name":…} becomes
		// {"weekwork":[…],"nextweekwork":[…],"name":…}; the table always has fields here because
		// name, date and the other setters get non-null strings.
		sb.insert(1, content);
		// This stored copy is what parseResponse writes to the database after a successful upload.
		SharedPrefereceHelper.putString("salemanWeekTable",sb.toString());
		UploadDayData(sb.toString());
		System.out.println(sb.toString());
	}

	private void showSendDialog() {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在向服务器提交报表信息...");
		// The dialog cannot be dismissed by the user, so the form stays blocked until
		// parseResponse closes it.
		mDialog.setCancelable(false);
		mDialog.show();
	}
	private void UploadDayData(String json) {
		// showSendDialog must run before the request, because parseResponse dismisses mDialog
		// without a null check.
		showSendDialog();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("json", json);
		NBRequest m_Request = new NBRequest();
		Log.e("%data", "" + data.toString());
		// The whole report is sent as the single form field "json"; the reply comes back through
		// parseResponse.
		m_Request.sendRequest(m_handler,
				"report/addSaleWeekReport.ctl", data, "POST", "JSON");
	}
	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		// Dismissed before any checks, so the dialog closes on network failure, server error and
		// success alike.
		mDialog.dismiss();
		JSONObject jsonObj = request.getJSONObject();
		// A null object means no usable JSON came back, so only the generic network error is
		// shown.
		if (jsonObj == null) {
			showToast(R.string.net_connect_error);
		} else {
			// optInt gives -1 when "code" is missing or not numeric, so such replies take the
			// error branch.
			Integer code = jsonObj.optInt("code", -1);
			// Code 0 means success. Any other code, or none, shows the server message and leaves
			// the form open for another try.
			if (code == 0) {
				// The report is stored under "salemanWeek" with currentTime, using the JSON saved
				// by initJson rather than the live form.
				dbManager.add(new Table(SharedPrefereceHelper.getString("salemanWeekTable",""),currentTime),"salemanWeek");
				Intent intent=new Intent(SalemanWeekTableActivity.this,PrivQunMsgDetailActivity.class);
				intent.putExtra("currentTime", currentTime);
				intent.putExtra("isweektable", "salemanweektable1");
				// The caller gets RESULT_OK with the timestamp and a marker string, then this
				// screen closes.
				setResult(RESULT_OK,intent);
				finish();
			} else {
				Toast.makeText(SalemanWeekTableActivity.this, request.getMessage(),
						Toast.LENGTH_LONG).show();
			}

		}
	}

}
