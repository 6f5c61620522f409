/*
 * Builds a daily work report screen with four sections of editable rows, and on save turns the
 * filled rows into one JSON string that it uploads and, on success, stores locally. initView
 * inflates the rows and keeps each row's three EditTexts at the same index in three parallel
 * lists. The save handler walks those lists, builds one comma-joined JSON fragment per section in
 * SharedPrefereceHelper, splices the fragments into the Gson output of a CreatTable, and passes
 * the result to UploadDayData. parseResponse reads the spliced string back from preferences under
 * "workjsons" to save it in the "daytable" table, then finishes with a result intent.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.db.Table;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddDayWorkTableActivity extends NBActivity{
	private EditText name;

	private EditText work_content;
	private EditText work_time;
	private EditText self_evaluation;

	private TextView time;
	private EditText nodule;

	//第一条近期工作数据
	private List<View> list1, list2, list4;
	
	//第二条今日未完成
	private List<View> list5, list6, list7;
	
	//预计明日工作计划
	private List<View> list8, list9, list10;
	
	//预计未完成
	private List<View> list11, list12, list13;
	
	private EditText unfinished_no;
	private EditText Unfinished_reason;
	private EditText Unfinished_solve;
	/**
	 * Captured once when the screen is built, not when save is tapped; the same value becomes the
	 * report id, the local table key and the "currentTime" result extra.
	 */
	private long currentTime;
	/**
	 * Today's date in the year-month-day pattern with Chinese unit characters, shown in the time
	 * field and sent as the report date.
	 */
	private String reTime;
	private Button save;
	private LinearLayout linear;
	private TextView textView;
	private LinearLayout linear_tomorrow;
	
	//今日未完成
	private LinearLayout  linear_weiwan;
	//预计未完成
	private LinearLayout linear_unfinish;
	private String str;
	private ProgressDialog dialog;
	/**
	 * Shared by every row of the first section, so each row's setters overwrite the previous row's
	 * values before it is serialized; the other sections create a fresh WorkModeD per row.
	 */
	private WorkModeD mode;
	private DBManager dbManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_day_wprk);
		dbManager = new DBManager(this);
		str = getIntent().getStringExtra("str");
		// Not cancelable, so the user cannot leave the screen while an upload is pending;
		// parseResponse dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在向服务器提交报表信息...");
		dialog.setCancelable(false);
		initView();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		mode = new WorkModeD();
		String realname = SharedPrefereceHelper.getString("userNickName", "");
		
		list1 = new ArrayList<View>();
		list2 = new ArrayList<View>();
		list4 = new ArrayList<View>();
		list5 = new ArrayList<View>();
		list6 = new ArrayList<View>();
		list7 = new ArrayList<View>();
		list8 = new ArrayList<View>();
		list9 = new ArrayList<View>();
		list10 = new ArrayList<View>();
		list11 = new ArrayList<View>();
		list12 = new ArrayList<View>();
		list13 = new ArrayList<View>();
		
		
		
		linear = (LinearLayout) findViewById(R.id.linear_today);
		linear_weiwan= (LinearLayout) findViewById(R.id.linear_weiwan);
		linear_unfinish = (LinearLayout) findViewById(R.id.linear_unfinish);
		linear_tomorrow = (LinearLayout) findViewById(R.id.linear_tomorrow);
		currentTime =  System.currentTimeMillis();
		DateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");
		reTime = format2.format(new Date(currentTime));
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout table_item;
		
		//添加计划 近期工作
		for (int i = 0; i < 5; i++) {
			// Inflated with a null parent and then added at index i, so the five rows appear in
			// order 1 to 5, matching the number label.
			table_item = (LinearLayout) inflater.inflate(R.layout.tablayout_item1,
					null);
			linear.addView(table_item, i);
			TextView num = (TextView) table_item.findViewById(R.id.num);
			num.setText(i+1+"");
			work_content = (EditText) table_item.findViewById(R.id.job);
			work_time = (EditText) table_item.findViewById(R.id.time);
			self_evaluation = (EditText) table_item.findViewById(R.id.self_evaluation);
			// Index i in list1, list2 and list4 always refers to the same row; the save loop
			// relies on this to pair content, time and evaluation.
			list1.add(work_content);
			list2.add(work_time);
			list4.add(self_evaluation);
		}
		
		//预计明日工作计划
		for (int i = 0; i < 5; i++) {
			table_item = (LinearLayout) inflater.inflate(R.layout.tablayout_item1,
					null);
			linear_tomorrow.addView(table_item, i);
			TextView num = (TextView) table_item.findViewById(R.id.num);
			num.setText(i+1+"");
			work_content = (EditText) table_item.findViewById(R.id.job);
			work_time = (EditText) table_item.findViewById(R.id.time);
			self_evaluation = (EditText) table_item.findViewById(R.id.self_evaluation);
			list8.add(work_content);
			list9.add(work_time);
			list10.add(self_evaluation);
		}
		//添加 工作未完成
		for (int i = 0; i < 2; i++) {
			// Only two rows of the unfinished-item layout are built for each unfinished section,
			// against five for the work sections.
			table_item = (LinearLayout) inflater.inflate(R.layout.table_item2,
					null);
			linear_weiwan.addView(table_item, i);
			unfinished_no = (EditText) table_item.findViewById(R.id.unfinished_no);
			Unfinished_reason = (EditText) table_item.findViewById(R.id.Unfinished_reason);
			Unfinished_solve = (EditText) table_item.findViewById(R.id.Unfinished_solve);
			list5.add(unfinished_no);
			list6.add(Unfinished_reason);
			list7.add(Unfinished_solve);
		}
		//预计未完成
		for (int i = 0; i < 2; i++) {
			table_item = (LinearLayout) inflater.inflate(R.layout.table_item2,
					null);
			linear_unfinish.addView(table_item, i);
			unfinished_no = (EditText) table_item.findViewById(R.id.unfinished_no);
			Unfinished_reason = (EditText) table_item.findViewById(R.id.Unfinished_reason);
			Unfinished_solve = (EditText) table_item.findViewById(R.id.Unfinished_solve);
			list11.add(unfinished_no);
			list12.add(Unfinished_reason);
			list13.add(Unfinished_solve);
		}

		name = (EditText) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.time);
		nodule = (EditText) findViewById(R.id.nodule);
		save = (Button) findViewById(R.id.save);
		time.setText(reTime);
		name.setText(realname);
		// Each tap rebuilds the whole payload from the current field contents and uploads it
		// again.
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting the four keys first matters because each loop below reads the stored
				// value and appends to it; without this, rows from an earlier tap would be
				// repeated.
				SharedPrefereceHelper.putString("workjson", "");
				SharedPrefereceHelper.putString("yesterday_Unfinished", "");
				SharedPrefereceHelper.putString("Tomorrow_work", "");
				SharedPrefereceHelper.putString("today_unfinished", "");
				
				//近期工作计划
				for (int i = 0; i < list1.size(); i++) {
					EditText work_content = (EditText) list1.get(i);
					
					EditText work_time = (EditText) list2.get(i);
					EditText self_evaluation = (EditText) list4.get(i);
					// A row is kept only when its content field is non-empty; time and evaluation
					// may be blank. For example, if rows 1 and 3 have content, "workjson" ends up
					// as json1 + "," + json3.
					if (!TextUtils.isEmpty(work_content.getText()
							.toString())) {
						mode.setWorkContent(work_content.getText()
								.toString());
						mode.setWorkTime(work_time.getText().toString());
						mode.setSelf_evaluation(self_evaluation.getText().toString());
						Gson gson = new Gson();
						String json = gson.toJson(mode);
						String workjson = SharedPrefereceHelper.getString(
								"workjson", "");
						// The first kept row is stored alone and later rows get a leading comma,
						// so the value is always a valid list body for the square brackets added
						// later.
						if ("".equals(workjson)) {
							SharedPrefereceHelper.putString("workjson", json);
						} else {
							SharedPrefereceHelper.putString("workjson",
									workjson + "," + json);
						}
					}
				}
				//当前未完成
				for (int i = 0; i < list5.size(); i++) {
					EditText unfinished_no  = (EditText) list5.get(i);
					EditText Unfinished_reason = (EditText) list6.get(i);
					EditText Unfinished_solve  = (EditText) list7.get(i);
					// For unfinished rows the reason field, not the number field, decides whether
					// the row is kept.
					if (!TextUtils.isEmpty(Unfinished_reason.getText().toString())) {
						WorkModeD mode = new WorkModeD();
						mode.setUnfinished_no(unfinished_no.getText().toString());
						mode.setUnfinished_reason(Unfinished_reason.getText().toString());
						mode.setUnfinished_solve(Unfinished_solve.getText().toString());
						Gson gson = new Gson();
						String json = gson.toJson(mode);
						String workjson = SharedPrefereceHelper.getString(
								"yesterday_Unfinished", "");
						if ("".equals(workjson)) {
							SharedPrefereceHelper.putString("yesterday_Unfinished", json);
						} else {
							SharedPrefereceHelper.putString("yesterday_Unfinished",
									workjson + "," + json);
						}
					}
				}
				
				//预计明日工作计划
				for (int i = 0; i < list8.size(); i++) {
					EditText to_work_content = (EditText) list8.get(i);
					
					EditText to_work_time = (EditText) list9.get(i);
					EditText to_remark = (EditText) list10.get(i);
					if (!TextUtils.isEmpty(to_work_content.getText()
							.toString())) {
						WorkModeD mode = new WorkModeD();
						mode.setToWorkContent(to_work_content.getText().toString());
						mode.setToWorkTime(to_work_time.getText().toString());
						mode.setToremark(to_remark.getText().toString());
						Gson gson = new Gson();
						String json = gson.toJson(mode);
						String workjson = SharedPrefereceHelper.getString(
								"Tomorrow_work", "");
						if ("".equals(workjson)) {
							SharedPrefereceHelper.putString("Tomorrow_work", json);
						} else {
							SharedPrefereceHelper.putString("Tomorrow_work",
									workjson + "," + json);
						}
					}
				}
				//预计未完成
				for (int i = 0; i < list11.size(); i++) {
					EditText  toUnfinishNo = (EditText) list11.get(i);
					EditText toUnfinishThing = (EditText) list12.get(i);
					EditText toUnfinishTime  = (EditText) list13.get(i);
					if (!TextUtils.isEmpty(toUnfinishThing.getText().toString())) {
						WorkModeD mode = new WorkModeD();
						mode.setTounfinished_no(toUnfinishNo.getText().toString());
						mode.setTounfinished_reason(toUnfinishThing.getText().toString());
						mode.setTounfinished_solve(toUnfinishTime.getText().toString());
						Gson gson = new Gson();
						String json = gson.toJson(mode);
						String workjson = SharedPrefereceHelper.getString(
								"today_unfinished", "");
						if ("".equals(workjson)) {
							SharedPrefereceHelper.putString("today_unfinished", json);
						} else {
							SharedPrefereceHelper.putString("today_unfinished",
									workjson + "," + json);
						}
					}
				}

				
				CreatTable creatTable = new CreatTable();
				
				
				// Each section becomes a JSON array key; if no rows were kept, the key still holds
				// the empty string from the reset, so the array comes out as "[]". The trailing
				// comma lets the fragment sit in front of CreatTable's own fields.
				String content = "\"content\":[" + SharedPrefereceHelper.getString("workjson", null) 
						+ "],\"yunfinished\":[" + SharedPrefereceHelper.getString("yesterday_Unfinished", null)
						+ "],\"tunfinished\":[" + SharedPrefereceHelper.getString("today_unfinished", null)
						+ "],\"tomorrowWork\":[" + SharedPrefereceHelper.getString("Tomorrow_work", null)
						+ "],";
				
				creatTable.setName(name.getText().toString());
				creatTable.setNodule(nodule.getText().toString());
				creatTable.setDate(reTime);
				// The id is the millisecond timestamp as a decimal string.
				creatTable.setId(currentTime+"");
				creatTable.setUserId(SharedPrefereceHelper.getString("userid", ""));
				creatTable.setType("day");
				creatTable.setUpdateBy("");
				creatTable.setUpdateTime("");
				Gson gson = new Gson();
				
				String json = gson.toJson(creatTable);
				StringBuilder sb = new StringBuilder(json);
				// Gson output starts with "{", so inserting at index 1 places the section arrays
				// first inside the same object, e.g. {"name":"A",...} becomes
				// {"content":[...],"yunfinished":[...],"tunfinished":[...],"tomorrowWork":[...],"name":"A",...}.
				sb.insert(1, content);
				// Stored before the upload because parseResponse reads this key to write the local
				// record only after the server accepts it.
				SharedPrefereceHelper.putString("workjsons", sb.toString());
				// 上传报告
				UploadDayData(sb.toString());
			}
			
		});
	}
	//提交日志报表信息
	private void UploadDayData(String json) {
		// Shown before the request is sent and left up until parseResponse handles a reply.
		dialog.show();
		
		HashMap<String, String> data = new HashMap<String, String>();
		// The whole report goes as the single form value "dailyJson".
		data.put("dailyJson", json);
		
		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "/report/addDayReport.ctl", data,
				"POST", "JSON");
	}
	@Override
	public void parseResponse(NBRequest m_request) {
		super.parseResponse(m_request);
		dialog.dismiss();

		JSONObject jsonObj = m_request.getJSONObject();

		// A null JSON object means no usable reply, which is reported as a connection error and
		// leaves the form filled for a retry.
		if (jsonObj == null) {
			showToast(R.string.net_connect_error);
		} else {
			// A missing code defaults to -1, so it falls into the failure branch.
			int code = jsonObj.optInt("code", -1);
			// Code 0 is success; any other code, or none, shows the server's message and keeps the
			// screen open for another try.
			if (code == 0) {
				
				
						// The local row pairs the uploaded JSON with the timestamp from screen
						// creation, so the caller can match it through the "currentTime" extra.
						dbManager.add(new Table(SharedPrefereceHelper.getString("workjsons", ""),
							currentTime),"daytable");
				
				Intent intent = new Intent(AddDayWorkTableActivity.this,
						PrivQunMsgDetailActivity.class);
				intent.putExtra("currentTime",
						currentTime);
				// Marks the result as a day report for the receiving screen.
				intent.putExtra("isweektable","noweektable");
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(AddDayWorkTableActivity.this,
						m_request.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the DBManager opened in onCreate; the screen must not touch dbManager after
		// this.
		dbManager.closeDB();
	}
	
}
