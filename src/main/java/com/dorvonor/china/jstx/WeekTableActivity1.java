/*
 * Shows one weekly work report fetched from the server, and lets the user edit it and send it back
 * when the server allows it. onCreate picks the user id and report id from the intent or the
 * stored preferences and calls requestData. Every reply arrives in parseResponse, which sets codes
 * from the reply and passes each report object to MyTableJSon, which rebuilds the four row
 * sections and the header fields. SaveJson rebuilds the report as JSON, marking each changed value
 * with a trailing "##", and modification posts it; a success reply reloads the report. Horizontal
 * swipes move to neighbouring reports, or through the numbered modification records once the
 * history label has been toggled.
 */
package com.dorvonor.china.jstx;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.CreatWeekTable;
import com.dorvonor.china.jstx.activity.DBManager;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.activity.WorkModeD;
import com.dorvonor.china.jstx.db.Table;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.GestureListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeekTableActivity1 extends NBActivity {
	private LinearLayout linear_unfinish;
	private LinearLayout linear_tomorrow;
	private LinearLayout linear_weiwan;
	
	private List<Table> tables;
	private TextView time;
	private EditText name;
	private EditText nodule,mAutocriticism;
	private Button save;
	private LinearLayout linear;
	/**
	 * Each EditText list holds the fields of one section in row order, so index i of weekjob,
	 * weektime and weekziping is the same row. SaveJson relies on this alignment with the matching
	 * string and WorkModeD lists.
	 */
	private ArrayList<EditText> weekjob,weekziping;
	private ArrayList<EditText> weektime;
	private ArrayList<EditText> weekunNo;
	/**
	 * weekuntime holds the solve fields and weekunjob the reason fields of the weekUnfinish rows;
	 * weekunNo holds their number fields.
	 */
	private ArrayList<EditText> weekuntime;
	private ArrayList<EditText> weekunjob;
	/**
	 * lastweekjob holds the reason fields and lastweektime the solve fields of the lastweek rows;
	 * lastNo holds their number fields.
	 */
	private ArrayList<EditText> lastweekjob;
	private ArrayList<EditText> lastweektime;
	private ArrayList<EditText> nextweekjob;
	private ArrayList<EditText> nexttime;
	private ArrayList<EditText> nextremark;
	private ArrayList<EditText> lastNo;
	/**
	 * Code of the last reply, kept as a string. "0" makes rendered fields read-only and "2" shows
	 * the save button; any other code is stored as "1".
	 */
	private String codes;
	private ProgressDialog dialog;
	private DBManager dbManager;
	private String workContent,selfEvaluation;
	private String workTime;
	private String unfinishedNo;
	private String unfinishedReason;
	private String unfinishedSolve;
	private String tounfinishedNo;
	private String tounfinishedReason;
	private String tounfinishedSolve;
	private String view_type;
	private TextView mUpdateBy;
	private String updateBy;
	private TextView mUpdateTime,mTv_title;
	private String updateTime;
	private TextView mHistory;
	private String mDistantId;
	private String toWorkContent;
	private String toWorkTime;
	/**
	 * Ids of the neighbouring reports, taken from the getWeekReport body. A right swipe loads qId
	 * and a left swipe loads hId.
	 */
	private String qId,hId;
	private String reTime;
	private long currentTime;
	private String toremark;
	private long contentTime;
	/**
	 * Report id sent to getModifiedReports. It starts as the contentTime extra and follows qId or
	 * hId after a swipe.
	 */
	private String reportIds;
	/**
	 * Message text of the last getModifiedReports reply, which right() reads as the number of
	 * modification records.
	 */
	private String tableSize;
	private String cUserId;
	private String nodule1;
	private String weeks;
	private int pos=0;
	/**
	 * 1-based index of the modification record shown in history mode. The gesture handlers keep it
	 * between 1 and tableSize.
	 */
	private int pot=1;
	/**
	 * Display values for each row with any "##" suffix cut off. SaveJson compares each field's
	 * current text with these to detect edits.
	 */
	private ArrayList<String> workContentList;
	private ArrayList<String> workTimeList;
	private ArrayList<String> selfEvaluationList;
	private ArrayList<String> unfinishedNoList;
	private ArrayList<String> unfinishedReasonList;
	private ArrayList<String> unfinishedSolveList;
	private ArrayList<String> tounfinishedNoList;
	private ArrayList<String> tounfinishedReasonList;
	private ArrayList<String> tounfinishedSolveList;
	private ArrayList<String> toWorkContentList;
	private ArrayList<String> toWorkTimeList;
	private ArrayList<String> toremarkList;
	/**
	 * WorkModeD copies of each row as received, with markers included. A field that was not edited
	 * is saved from these, so its value goes back exactly as it arrived.
	 */
	private ArrayList<WorkModeD> worklist,lastlist,nextlist,unworklist;
	/**
	 * Id of the rendered report. It is sent back by SaveJson and used to reload after a save or
	 * when leaving history mode.
	 */
	private String id;
	private String autocriticism;
	private String date;
	
	/**
	 * Builds the view, then loads the report only when view_type is "he" (user id from the intent)
	 * or "me" (the stored user id). With any other value no request is sent and the screen stays
	 * empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_week_work);
		
		// Each request shows this dialog; it is dismissed when a report is rendered or when a
		// request fails.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获取报表信息...");
		dialog.setCancelable(true);
		
		this.name = ((EditText) findViewById(R.id.name));
		this.time = ((TextView) findViewById(R.id.time));		
		this.mAutocriticism = (EditText) findViewById(R.id.autocriticism);
		this.nodule = ((EditText) findViewById(R.id.nodule));
		this.save = ((Button) findViewById(R.id.save)); 
		// The save button is relabelled and hidden until a getWeekReport reply arrives with code
		// 2.
		this.save.setText("修改");
		this.save.setVisibility(View.GONE);
		findViewById(R.id.changeLinear).setVisibility(View.VISIBLE);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.tab_layout);
		
		ScrollView scro = (ScrollView) findViewById(R.id.scrollView1);
		// Swipes on the scroll view drive report and history navigation through MyGestureListener.
		scro.setOnTouchListener(new MyGestureListener(WeekTableActivity1.this));
		scro.setFocusable(true);
		scro.setFocusableInTouchMode(true);
		// Gives focus to the scroll view, rather than to one of the fields, when the screen opens.
		scro.requestFocus();
		scro.requestFocusFromTouch();
		
		this.linear = (LinearLayout) findViewById(R.id.linear_today);
		this.linear_weiwan = (LinearLayout) findViewById(R.id.linear_weiwan);
		this.linear_unfinish = (LinearLayout) findViewById(R.id.linear_unfinish);
		this.linear_tomorrow = (LinearLayout) findViewById(R.id.linear_tomorrow);
		// The report id arrives as a long extra and is sent as its decimal text; a missing extra
		// gives 0, which is sent as "0".
		contentTime = getIntent().getLongExtra("contentTime", 0);
		reportIds=(contentTime)+"";
		
		view_type = this.getIntent().getStringExtra("view_type");
		mUpdateBy = ((TextView) findViewById(R.id.updateBy));
		mUpdateTime = ((TextView) findViewById(R.id.updateTime));
		mTv_title = (TextView) findViewById(R.id.tv_title);
		mHistory = (TextView) findViewById(R.id.history);
		mHistory.setVisibility(View.VISIBLE);
		
		dbManager = new DBManager(this);
		if ("he".equals(view_type)) {
			mDistantId = this.getIntent().getStringExtra("mDistantId");
			requestData(mDistantId, reportIds, "0");
		} else if("me".equals(view_type)) {
			mDistantId = SharedPrefereceHelper.getString("userid", "");
			requestData(mDistantId, reportIds, "0");
		}
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SaveJson();
			}
		});
		mHistory.setText("修改记录");
		mHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The label text doubles as the mode flag, and the gesture handlers read it to
				// tell history mode from normal mode.
				if (mHistory.getText().toString().equals("修改记录")) {
					mHistory.setText("修改表");
					// Opens history at record index 1, and pot with it.
					pot = 1;
					GetModifiedReports(reportIds, "week", "1");
					mTv_title.setText("每周工作报告(原)");
				} else {
					mHistory.setText("修改记录");
					// Leaving history reloads the report by id, which is the id MyTableJSon took
					// from the last rendered body.
					requestData(mDistantId, id, "0");
					mTv_title.setText("每周工作报告(改)");
				}
			}
		});
		
	}

	/**
	 * Asks for one modification record of a report by its 1-based index. The reply comes back
	 * through m_handler to parseResponse, whose getModifiedReports branch renders it.
	 */
	private void GetModifiedReports(String reportId, String type, String index) {
		dialog.show();
		HashMap<String, String> data = new HashMap<>();
		data.put("reportId", reportId);
		data.put("type", type);
		data.put("index", index);
		data.put("requestId", SharedPrefereceHelper.getString("userid", ""));
		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "report/getModifiedReports.ctl", data, "POST", "JSON");
		
	}

	/**
	 * Fetches a report for distantId. requestId is always the signed-in user's stored id, while
	 * userId may belong to another user when view_type is "he".
	 */
	private void requestData(String distantId, String reportId, String type) {
		dialog.show();
		HashMap<String, String> data = new HashMap<>();
		data.put("reportId", reportId);
		data.put("userId", distantId);
		data.put("type", type);
		data.put("requestId", SharedPrefereceHelper.getString("userid", ""));
		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "report/getWeekReport.ctl", data, "POST", "JSON");
	}
	
	/**
	 * Dispatches on the request URL. A transport error shows a toast and closes the dialog, and
	 * every branch below also checks for an error, so nothing else runs in that case.
	 */
	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		try {
			if (request.getError() != null) {
				showToast("连接超时，请稍后重试。");
				dialog.dismiss();
			}
			if ("report/getWeekReport.ctl".equals(request.getUrl())) {
				if (request.getError()==null) {
					JSONObject object = request.getJSONObject();
					// codes must be set before MyTableJSon runs below, because rendering reads it
					// to decide whether the fields are read-only.
					if (object.getInt("code")==0) {
						codes = "0";
						save.setVisibility(View.GONE);
					} else if(object.getInt("code")==2){
						codes = "2";
						save.setVisibility(View.VISIBLE);
					} else {
						codes = "1";
						save.setVisibility(View.GONE);
					}
					// The if that follows is the whole body of this one, so a reply without a
					// message does nothing more.
					if (object.has("message"))
					if ("success".equals(object.getString("message"))) {
						JSONArray body = object.getJSONArray("body");
						// Every body element that has an id is rendered, and each render clears
						// the sections first, so when several elements have one, the last one
						// stays on screen. qId and hId come from whichever elements carry them.
						for (int k = 0; k < body.length(); k++) {
							JSONObject obj = body.getJSONObject(k);
							if (obj.has("id")) {
								MyTableJSon(obj.toString());
							}
							if (obj.has("qId")) {
								qId = obj.getString("qId");
							}
							if (obj.has("hId")) {
								hId = obj.getString("hId");
							}
						}
					} else {
						dialog.dismiss();
						showToast(object.getString("message"));
					}
				}
			}
			if ("report/modifyReport.ctl".equals(request.getUrl()) && request.getError() == null) {
				JSONObject object = request.getJSONObject();
				if(object.has("message")) {
					// Only this exact success message reloads the saved report; any other reply
					// leaves the edited screen as it is.
					if (object.getString("message").equals("操作成功")) {
						requestData(mDistantId, id, "0");
					}
				}
			}
			if("report/getModifiedReports.ctl".equals(request.getUrl())) {
				if (request.getError()==null) {
					JSONObject object = request.getJSONObject();
					// Unlike the getWeekReport branch, codes 0 and 1 leave the save button's
					// visibility unchanged here.
					if (object.getInt("code")==0) {
						codes = "0";
					} else if(object.getInt("code")==2){
						codes = "2";
						save.setVisibility(View.VISIBLE);
					} else {
						codes = "1";
					}
					if (object.has("message")) {
						// In this reply, message carries the record count that right() uses later,
						// and body is a single report object rather than an array.
						tableSize = object.getString("message");
						JSONObject body = object.getJSONObject("body");
						MyTableJSon(body.toString());
					}
						
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the whole screen from one report object. All layouts and lists are replaced first,
	 * so rows never pile up across loads. A section is skipped when its value is an empty string.
	 * Otherwise each entry inflates a row and keeps the raw values in a WorkModeD; when a value
	 * has a marker, the row shows the text before the first "##" in red. A missing key throws
	 * JSONException, which is caught and ends rendering at that point.
	 */
	private void MyTableJSon(String json) {
		try {
			JSONObject object = new JSONObject(json);
			linear.removeAllViews();
			linear_tomorrow.removeAllViews();
			linear_unfinish.removeAllViews();
			linear_weiwan.removeAllViews();
			weekjob = new ArrayList<EditText>();
			weektime = new ArrayList<EditText>();
			weekunjob = new ArrayList<EditText>();
			weekziping = new ArrayList<EditText>();
			lastweekjob = new ArrayList<EditText>();
			lastweektime = new ArrayList<EditText>();
			nextweekjob = new ArrayList<EditText>();
			nextremark = new ArrayList<EditText>();
			nexttime = new ArrayList<EditText>();
			lastNo = new ArrayList<EditText>();
			weekunNo = new ArrayList<EditText>();
			workTimeList = new ArrayList<>();
			workContentList = new ArrayList<>();
			selfEvaluationList = new ArrayList<>();
			tounfinishedSolveList = new ArrayList<>();
			tounfinishedReasonList = new ArrayList<>();
			unfinishedReasonList = new ArrayList<>();
			unfinishedSolveList = new ArrayList<>();
			tounfinishedNoList = new ArrayList<>();
			toWorkContentList = new ArrayList<>();
			unfinishedNoList = new ArrayList<>();
			toWorkTimeList = new ArrayList<>();
			unworklist = new ArrayList<>();
			toremarkList = new ArrayList<>();
			weekuntime = new ArrayList<EditText>();
			worklist = new ArrayList<>();
			lastlist = new ArrayList<>();
			nextlist = new ArrayList<>();
			LayoutInflater inflater ;
			inflater=LayoutInflater.from(WeekTableActivity1.this);
			if (!"".equals(object.getString("week"))) {
				JSONArray Content = object.getJSONArray("week");
				if (Content!=null) {
					for (int i = 0; i < Content.length(); i++) {  
						JSONObject data = Content.getJSONObject(i);
						LinearLayout table_item = (LinearLayout)inflater.inflate(R.layout.tablayout_item_see1, null);
						linear.addView(table_item,i);
						TextView num = (TextView) table_item.findViewById(R.id.num);
						// i+1 is added before the empty string, so the first row shows "1" and not
						// "01".
						num.setText(i+1+"");
						EditText work_content = (EditText) table_item.findViewById(R.id.job);
						EditText work_time = (EditText) table_item.findViewById(R.id.time);
						EditText self_evaluation = (EditText) table_item.findViewById(R.id.self_evaluation);
						weekjob.add(work_content);
						weektime.add(work_time);
						weekziping.add(self_evaluation);
						workContent = data.getString("workContent");
						workTime = data.getString("workTime");
						selfEvaluation = data.getString("self_evaluation");
						WorkModeD mode = new WorkModeD();
						mode.setWorkContent(workContent);
						mode.setWorkTime(workTime);
						mode.setSelf_evaluation(selfEvaluation);
						worklist.add(mode);
						// split drops trailing empty strings: "plan##" gives ["plan"] and shows
						// "plan", "a##b" shows "a", and "##" alone gives an empty array and shows
						// "". The red colour marks the value as modified.
						if (workContent.contains("##")) {
							if (workContent.split("##").length>0) {
								workContent = workContent.split("##")[0];
							} else {
								workContent = "";
							}
							work_content.setTextColor(Color.RED);
						}
						if (workTime.contains("##")) {
							if (workTime.split("##").length>0) {
								workTime = workTime.split("##")[0];
							} else {
								workTime = "";
							}
							work_time.setTextColor(Color.RED);
						}
						if (selfEvaluation.contains("##")) {
							if (selfEvaluation.split("##").length>0) {
								selfEvaluation = selfEvaluation.split("##")[0];
							} else {
								selfEvaluation = "";
							}
							self_evaluation.setTextColor(Color.RED);
						}
						// With code "0" none of these fields can take focus, so the row is
						// read-only.
						if ("0".equals(codes)) {
							work_content.setFocusable(false);
							work_content.setFocusableInTouchMode(false);
							work_time.setFocusable(false);
							work_time.setFocusableInTouchMode(false);
							self_evaluation.setFocusable(false);
							self_evaluation.setFocusableInTouchMode(false);
						}
						// The value is stored after stripping, so it matches exactly what setText
						// puts in the field and SaveJson can compare the two.
						workContentList.add(workContent);
						workTimeList.add(workTime);
						selfEvaluationList.add(selfEvaluation);
						work_content.setText(workContent);
						work_time.setText(workTime);
						self_evaluation.setText(selfEvaluation);
					}
				}
			}
			// lastweek rows use the three-field layout, and their EditTexts go by index to lastNo,
			// lastweekjob and lastweektime.
			if (!"".equals(object.getString("lastweek"))) {
				JSONArray Yarray = object.getJSONArray("lastweek");
				if (Yarray!=null) {
					for (int i = 0; i < Yarray.length(); i++) {  
						JSONObject data = Yarray.getJSONObject(i);
						LinearLayout table_item = (LinearLayout)inflater.inflate(R.layout.table_item_see2, null);
						linear_weiwan.addView(table_item,i);
						EditText unfinished_no = (EditText) table_item.findViewById(R.id.unfinished_no);
						EditText unfinished_reason = (EditText) table_item.findViewById(R.id.Unfinished_reason);
						EditText unfinished_solve = (EditText) table_item.findViewById(R.id.Unfinished_solve);
						lastNo.add(unfinished_no);
						lastweekjob.add(unfinished_reason);
						lastweektime.add(unfinished_solve);
						unfinishedNo = data.getString("unfinished_no");
						unfinishedReason = data.getString("Unfinished_reason");
						unfinishedSolve = data.getString("Unfinished_solve");
						WorkModeD mode = new WorkModeD();
						mode.setUnfinished_no(unfinishedNo);
						mode.setUnfinished_reason(unfinishedReason);
						mode.setUnfinished_solve(unfinishedSolve);
						lastlist.add(mode);
						if (unfinishedNo.contains("##")) {
							if (unfinishedNo.split("##").length>0) {
								unfinishedNo = unfinishedNo.split("##")[0];
							} else {
								unfinishedNo = "";
							}
							unfinished_no.setTextColor(Color.RED);
						}
						if (unfinishedReason.contains("##")) {
							if (unfinishedReason.split("##").length>0) {
								unfinishedReason = unfinishedReason.split("##")[0];
							} else {
								unfinishedReason = "";
							}
							unfinished_reason.setTextColor(Color.RED);
						}
						if (unfinishedSolve.contains("##")) {
							if (unfinishedSolve.split("##").length>0) {
								unfinishedSolve = unfinishedSolve.split("##")[0];
							} else {
								unfinishedSolve = "";
							}
							unfinished_solve.setTextColor(Color.RED);
						}
						if ("0".equals(codes)) {
							unfinished_no.setFocusable(false);
							unfinished_no.setFocusableInTouchMode(false);
							unfinished_reason.setFocusable(false);
							unfinished_reason.setFocusableInTouchMode(false);
							unfinished_solve.setFocusable(false);
							unfinished_solve.setFocusableInTouchMode(false);
						}
						unfinishedNoList.add(unfinishedNo);
						unfinishedReasonList.add(unfinishedReason);
						unfinishedSolveList.add(unfinishedSolve);
						unfinished_no.setText(unfinishedNo);
						unfinished_reason.setText(unfinishedReason);
						unfinished_solve.setText(unfinishedSolve);
					}
				}
			}
			// weekUnfinish rows reuse the same layout as lastweek, but their fields go to
			// weekunNo, weekunjob and weekuntime and their values are read from the Tounfinished
			// keys.
			if (!"".equals(object.getString("weekUnfinish"))) {
				JSONArray Tarray = object.getJSONArray("weekUnfinish");
				if (Tarray!=null) {
					for (int i = 0; i < Tarray.length(); i++) {  
						JSONObject data = Tarray.getJSONObject(i);
						LinearLayout table_item = (LinearLayout)inflater.inflate(R.layout.table_item_see2, null);
						linear_unfinish.addView(table_item,i);
						EditText unfinished_no = (EditText) table_item.findViewById(R.id.unfinished_no);
						EditText unfinished_reason = (EditText) table_item.findViewById(R.id.Unfinished_reason);
						EditText unfinished_solve = (EditText) table_item.findViewById(R.id.Unfinished_solve);
						weekunNo.add(unfinished_no);
						weekunjob.add(unfinished_reason);
						weekuntime.add(unfinished_solve);
						tounfinishedNo = data.getString("Tounfinished_no");
						tounfinishedReason = data.getString("Tounfinished_reason");
						tounfinishedSolve = data.getString("Tounfinished_solve");
						WorkModeD mode = new WorkModeD();
						mode.setTounfinished_no(tounfinishedNo);
						mode.setTounfinished_reason(tounfinishedReason);
						mode.setTounfinished_solve(tounfinishedSolve);
						unworklist.add(mode);
						if (tounfinishedNo.contains("##")) {
							if (tounfinishedNo.split("##").length>0) {
								tounfinishedNo = tounfinishedNo.split("##")[0];
							} else {
								tounfinishedNo = "";
							}
							unfinished_no.setTextColor(Color.RED);
						}
						if (tounfinishedReason.contains("##")) {
							if (tounfinishedReason.split("##").length>0) {
								tounfinishedReason = tounfinishedReason.split("##")[0];
							} else {
								tounfinishedReason = "";
							}
							unfinished_reason.setTextColor(Color.RED);
						}
						if (tounfinishedSolve.contains("##")) {
							if (tounfinishedSolve.split("##").length>0) {
								tounfinishedSolve = tounfinishedSolve.split("##")[0];
							} else {
								tounfinishedSolve = "";
							}
							unfinished_solve.setTextColor(Color.RED);
						}
						if ("0".equals(codes)) {
							unfinished_no.setFocusable(false);
							unfinished_no.setFocusableInTouchMode(false);
							unfinished_reason.setFocusable(false);
							unfinished_reason.setFocusableInTouchMode(false);
							unfinished_solve.setFocusable(false);
							unfinished_solve.setFocusableInTouchMode(false);
						}
						tounfinishedNoList.add(tounfinishedNo);
						tounfinishedReasonList.add(tounfinishedReason);
						tounfinishedSolveList.add(tounfinishedSolve);
						unfinished_no.setText(tounfinishedNo);
						unfinished_reason.setText(tounfinishedReason);
						unfinished_solve.setText(tounfinishedSolve);
					}
				}
			}
			// nextweek rows reuse the numbered week layout, with the remark in the self_evaluation
			// field.
			if (!"".equals(object.getString("nextweek"))) {
				JSONArray Toarray = object.getJSONArray("nextweek");
				if (Toarray!=null) {
					for (int i = 0; i < Toarray.length(); i++) {  
						JSONObject data = Toarray.getJSONObject(i);
						LinearLayout table_item = (LinearLayout)inflater.inflate(R.layout.tablayout_item_see1, null);
						linear_tomorrow.addView(table_item, i);
						TextView num = (TextView) table_item.findViewById(R.id.num);
						num.setText(i+1+"");
						EditText work_content = (EditText) table_item.findViewById(R.id.job);
						EditText work_time = (EditText) table_item.findViewById(R.id.time);
						EditText self_evaluation = (EditText) table_item.findViewById(R.id.self_evaluation);
						nextweekjob.add(work_content);
						nexttime.add(work_time);
						nextremark.add(self_evaluation);
						toWorkContent = data.getString("ToWorkContent");
						toWorkTime = data.getString("ToWorkTime");
						toremark = data.getString("Toremark");
						WorkModeD mode = new WorkModeD();
						mode.setToWorkContent(toWorkContent);
						mode.setToWorkTime(toWorkTime);
						mode.setToremark(toremark);
						nextlist.add(mode);
						if (toWorkContent.contains("##")) {
							if (toWorkContent.split("##").length>0) {
								toWorkContent = toWorkContent.split("##")[0];
							} else {
								toWorkContent = "";
							}
							work_content.setTextColor(Color.RED);
						}
						if (toWorkTime.contains("##")) {
							if (toWorkTime.split("##").length>0) {
								toWorkTime = toWorkTime.split("##")[0];
							} else {
								toWorkTime = "";
							}
							work_time.setTextColor(Color.RED);
						}
						if (toremark.contains("##")) {
							if (toremark.split("##").length>0) {
								toremark = toremark.split("##")[0];
							} else {
								toremark = "";
							}
							self_evaluation.setTextColor(Color.RED);
						}
						if ("0".equals(codes)) {
							work_content.setFocusable(false);
							work_content.setFocusableInTouchMode(false);
							work_time.setFocusable(false);
							work_time.setFocusableInTouchMode(false);
							self_evaluation.setFocusable(false);
							self_evaluation.setFocusableInTouchMode(false);
						}
						toWorkContentList.add(toWorkContent);
						toWorkTimeList.add(toWorkTime);
						toremarkList.add(toremark);
						work_content.setText(toWorkContent);
						work_time.setText(toWorkTime);
						self_evaluation.setText(toremark);
					}
				}
			}
			
			name.setText(object.getString("name"));
			time.setText(object.getString("date"));
			nodule1 = object.getString("nodule");
			// Header values follow the same marker rule as the rows, but nodule1 and autocriticism
			// are overwritten with the stripped text.
			if (nodule1.contains("##")) {
				if (nodule1.split("##").length>0) {
					nodule1 = nodule1.split("##")[0];
				} else {
					nodule1 = "";
				}
				nodule.setTextColor(Color.RED);
			}
			nodule.setText(nodule1);
			autocriticism = object.getString("autocriticism");
			if (autocriticism.contains("##")) {
				if (autocriticism.split("##").length>0) {
					autocriticism = autocriticism.split("##")[0];
				} else {
					autocriticism = "";
				}
				mAutocriticism.setTextColor(Color.RED);
			}
			mAutocriticism.setText(autocriticism);
			if ("0".equals(codes)) {
				nodule.setFocusable(false);
				nodule.setFocusableInTouchMode(false);
				mAutocriticism.setFocusable(false);
				mAutocriticism.setFocusableInTouchMode(false);
			}
			// Kept for SaveJson, which sends date, id and userId back unchanged.
			date = object.getString("date");
			id = object.getString("id");
			updateBy = object.getString("updateBy");
			updateTime = object.getString("updateTime");
			cUserId = object.getString("userId");
			mUpdateBy.setText(updateBy);
			mUpdateTime.setText(updateTime);
			dialog.dismiss();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the report for modification. For each row field, text that differs from the
	 * displayed value is sent as the new text plus "##", and text left untouched sends the raw
	 * received value, so earlier markers survive. For example, a received "plan##old" shown as
	 * "plan" goes back as "plan##old" if it is left alone, and as "done##" if it is changed to
	 * "done".
	 */
	private void SaveJson() {
		// Each loop appends to the stored value, so the four keys are cleared first; otherwise
		// rows from an earlier save would be sent again.
		SharedPrefereceHelper.putString("workjson", "");
		SharedPrefereceHelper.putString("yesterday_Unfinished", "");
		SharedPrefereceHelper.putString("Tomorrow_work", "");
		SharedPrefereceHelper.putString("today_unfinished", "");
		workContent="";
		workTime="";
		selfEvaluation="";
		unfinishedNo="";
		unfinishedReason="";
		unfinishedSolve="";
		toWorkContent="";
		toWorkTime="";
		toremark="";
		tounfinishedNo="";
		tounfinishedReason="";
		tounfinishedSolve="";
		// The loops run over the lists filled by MyTableJSon, and all lists of one section have
		// the same length, so index i picks the same row in each.
		for (int i = 0; i < weekjob.size(); i++) {
			EditText work_content = weekjob.get(i);
			EditText work_time = weektime.get(i);
			EditText self_evaluation = weekziping.get(i);
			WorkModeD modeD = worklist.get(i);
			workContent = workContentList.get(i);
			workTime = workTimeList.get(i);
			selfEvaluation = selfEvaluationList.get(i);
			if (!work_content.getText().toString().equals(workContent)) {
				workContent=work_content.getText().toString()+"##";
			} else {
				workContent=modeD.getWorkContent().toString();
			}
			if (!work_time.getText().toString().equals(workTime)) {
				workTime=work_time.getText().toString()+"##";
			} else {
				workTime=modeD.getWorkTime().toString();
			}
			if (!self_evaluation.getText().toString().equals(selfEvaluation)) {
				selfEvaluation=self_evaluation.getText().toString()+"##";
			} else {
				selfEvaluation=modeD.getSelf_evaluation().toString();
			}
			WorkModeD mode = new WorkModeD();
			mode.setWorkContent(workContent);
			mode.setWorkTime(workTime);
			mode.setSelf_evaluation(selfEvaluation);
			Gson gson = new Gson();
			String json = gson.toJson(mode);
			String workjson = SharedPrefereceHelper.getString("workjson", "");
			// The first row is stored as it is and each later row after a comma, so two rows give
			// "{...},{...}", ready to be wrapped in brackets.
			if ("".equals(workjson)) {
				SharedPrefereceHelper.putString("workjson", json);
			} else {
				SharedPrefereceHelper.putString("workjson", workjson+","+json);
			}
		}
		// Same rule for the lastweek rows, appended under the yesterday_Unfinished key.
		for (int i = 0; i < lastlist.size(); i++) {
			EditText unfinished_no = lastNo.get(i);
			EditText Unfinished_reason = lastweekjob.get(i);
			EditText Unfinished_solve = lastweektime.get(i);
			WorkModeD modeD = lastlist.get(i);
			unfinishedNo = unfinishedNoList.get(i);
			unfinishedReason = unfinishedReasonList.get(i);
			unfinishedSolve = unfinishedSolveList.get(i);
			if (!unfinished_no.getText().toString().equals(unfinishedNo)) {
				unfinishedNo=unfinished_no.getText().toString()+"##";
			} else {
				unfinishedNo=modeD.getUnfinished_no().toString();
			}
			if (!Unfinished_reason.getText().toString().equals(unfinishedReason)) {
				unfinishedReason=Unfinished_reason.getText().toString()+"##";
			} else {
				unfinishedReason=modeD.getUnfinished_reason().toString();
			}
			if (!Unfinished_solve.getText().toString().equals(unfinishedSolve)) {
				unfinishedSolve=Unfinished_solve.getText().toString()+"##";
			} else {
				unfinishedSolve=modeD.getUnfinished_solve().toString();
			}
			WorkModeD mode = new WorkModeD();
			mode.setUnfinished_no(unfinishedNo);
			mode.setUnfinished_reason(unfinishedReason);
			mode.setUnfinished_solve(unfinishedSolve);
			Gson gson = new Gson();
			String json = gson.toJson(mode);
			String workjson = SharedPrefereceHelper.getString("yesterday_Unfinished", "");
			if ("".equals(workjson)) {
				SharedPrefereceHelper.putString("yesterday_Unfinished", json);
			} else {
				SharedPrefereceHelper.putString("yesterday_Unfinished", workjson+","+json);
			}
		}
		// Same rule for the nextweek rows, appended under the Tomorrow_work key.
		for (int i = 0; i <nextlist.size(); i++) {
			EditText to_work_content = nextweekjob.get(i);
			EditText to_work_time = nexttime.get(i);
			EditText to_remark = nextremark.get(i);
			WorkModeD modeD = nextlist.get(i);
			toWorkContent = toWorkContentList.get(i);
			toWorkTime = toWorkTimeList.get(i);
			toremark = toremarkList.get(i);
			if (!to_work_content.getText().toString().equals(toWorkContent)) {
				toWorkContent=to_work_content.getText().toString()+"##";
			} else {
				toWorkContent=modeD.getToWorkContent().toString();
			}
			if (!to_work_time.getText().toString().equals(toWorkTime)) {
				toWorkTime=to_work_time.getText().toString()+"##";
			} else {
				toWorkTime=modeD.getToWorkTime().toString();
			}
			if (!to_remark.getText().toString().equals(toremark)) {
				toremark=to_remark.getText().toString()+"##";
			} else {
				toremark=modeD.getToremark().toString();
			}
			WorkModeD mode = new WorkModeD();
			mode.setToWorkContent(toWorkContent);
			mode.setToWorkTime(toWorkTime);
			mode.setToremark(toremark);
			Gson gson = new Gson();
			String json = gson.toJson(mode);
			String workjson = SharedPrefereceHelper.getString("Tomorrow_work", "");
			if ("".equals(workjson)) {
				SharedPrefereceHelper.putString("Tomorrow_work", json);
			} else {
				SharedPrefereceHelper.putString("Tomorrow_work", workjson+","+json);
			}
		}
		// Same rule for the weekUnfinish rows, appended under the today_unfinished key.
		for (int i = 0; i < unworklist.size(); i++) {
			EditText toUnfinishNo = weekunNo.get(i);
			EditText toUnfinishThing = weekunjob.get(i);
			EditText toUnfinishTime = weekuntime.get(i);
			WorkModeD modeD = unworklist.get(i);
			tounfinishedNo = tounfinishedNoList.get(i);
			tounfinishedReason = tounfinishedReasonList.get(i);
			tounfinishedSolve = tounfinishedSolveList.get(i);
			if (!toUnfinishNo.getText().toString().equals(tounfinishedNo)) {
				tounfinishedNo=toUnfinishNo.getText().toString()+"##";
			} else {
				tounfinishedNo=modeD.getTounfinished_no().toString();
			}
			if (!toUnfinishThing.getText().toString().equals(tounfinishedReason)) {
				tounfinishedReason=toUnfinishThing.getText().toString()+"##";
			} else {
				tounfinishedReason=modeD.getTounfinished_reason().toString();
			}
			if (!toUnfinishTime.getText().toString().equals(tounfinishedSolve)) {
				tounfinishedSolve=toUnfinishTime.getText().toString()+"##";
			} else {
				tounfinishedSolve=modeD.getTounfinished_solve().toString();
			}
			WorkModeD mode = new WorkModeD();
			mode.setTounfinished_no(tounfinishedNo);
			mode.setTounfinished_reason(tounfinishedReason);
			mode.setTounfinished_solve(tounfinishedSolve);
			Gson gson = new Gson();
			String json = gson.toJson(mode);
			String workjson = SharedPrefereceHelper.getString("today_unfinished", "");
			if ("".equals(workjson)) {
				SharedPrefereceHelper.putString("today_unfinished", json);
			} else {
				SharedPrefereceHelper.putString("today_unfinished", workjson+","+json);
			}
		}
		CreatWeekTable creatTable = new CreatWeekTable();
		// Each section is wrapped as a named JSON array, and the string ends with a comma so it
		// can go straight after the opening brace of the Gson output below.
		String content = "\"week\":["+SharedPrefereceHelper.getString("workjson", "")+"],\"nextweek\":["+SharedPrefereceHelper.getString("Tomorrow_work", "")+"],\"lastweek\":["+SharedPrefereceHelper.getString("yesterday_Unfinished", "")+"],\"weekUnfinish\":["+SharedPrefereceHelper.getString("today_unfinished", "")+"],";
		creatTable.setName(name.getText().toString());
		// The header fields are compared with nodule1 and autocriticism, which hold the stripped
		// display text. When unchanged, they go back without their earlier marker, unlike the row
		// fields.
		if (!nodule1.equals(nodule.getText().toString())) {
			nodule1 = nodule.getText().toString()+"##";
		}
		creatTable.setNodule(nodule1);
		creatTable.setDate(date);
		if (!autocriticism.equals(mAutocriticism.getText().toString())) {
			autocriticism = mAutocriticism.getText().toString()+"##";
		}
		creatTable.setAutocriticism(autocriticism);
		creatTable.setId(id);
		// Derived ids: an id of "42" gives nWeekId "42_n" and weekId "42_c".
		creatTable.setnWeekId(id+"_n");
		creatTable.setWeekId(id+"_c");
		creatTable.setUserId(cUserId);
		creatTable.setType("week");
		// The editor is the signed-in user's stored nickname, and the update time is the current
		// local time formatted as yyyy-MM-dd HH:mm:ss.
		creatTable.setUpdateBy(SharedPrefereceHelper.getString("userNickName", ""));
		currentTime = System.currentTimeMillis();
    	SimpleDateFormat sd2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	reTime = sd2.format(new Date(currentTime));
		creatTable.setUpdateTime(reTime);
		Gson gson = new Gson();
		String json= gson.toJson(creatTable);
		StringBuilder sb = new StringBuilder(json);
		// Inserts at index 1, right after "{". For Gson output {"name":"A",...} the result is
		// {"week":[...],"nextweek":[...],"lastweek":[...],"weekUnfinish":[...],"name":"A",...}.
		// type is always set, so the Gson object is never empty and a member always follows the
		// trailing comma of content.
		sb.insert(1, content);
		// The combined JSON is also kept under the weeks preference key before it is posted.
		SharedPrefereceHelper.putString("weeks", sb.toString());
		modification(sb.toString());
	}
	
/**
 * Posts the rebuilt report. The reply is handled in the modifyReport branch of parseResponse,
 * which reloads the report on success.
 */
private void modification(String json) {
	HashMap<String, String> data = new HashMap<>();
	data.put("type", "week");
	data.put("json", json);
	NBRequest m_Request = new NBRequest();
	m_Request.sendRequest(m_handler, "report/modifyReport.ctl", data, "POST", "JSON");
	
}
	
//	判断手势动作
	private class MyGestureListener extends GestureListener {

		public MyGestureListener(Context context) {
			super(context);
		}

		@Override
		public boolean left() {
			if (mHistory.getText().toString().equals("修改表")) {
				if (pot<=1) {
					showToast("没有更多的修改记录了！");
				} else {
					pot--;
					GetModifiedReports(reportIds, "week", pot+"");
				}
			} else {
				// The text "null" is treated like a missing id, since a JSON null read through
				// getString comes back as that string.
				if (hId != null && !"null".equals(hId)) {
					requestData(mDistantId, hId, "0");
					// reportIds follows the report just loaded, so a later switch to history mode
					// asks for that report's records.
					reportIds = hId;
				} else {
					showToast("没有更多的周报表了");
				}
			}
			
			return super.left();
		}

		@Override
		public boolean right() {
			if (mHistory.getText().toString().equals("修改表")) {
						// The regex admits only 1 to 9 digits, so Integer.valueOf cannot overflow
						// (the largest is 999999999) or fail on text; a null, non-numeric or
						// longer count stops paging. Example: with tableSize "3" and pot 2, pot
						// becomes 3 and index "3" is requested; at pot 3 the toast shows instead.
						if (tableSize == null || !tableSize.matches("\\d{1,9}") || pot==Integer.valueOf(tableSize)) {
							showToast("没有更多的修改记录了！");
						} else {
							pot++;
							GetModifiedReports(reportIds, "week", pot+"");
						}
					} else {
					if (qId != null && !"null".equals(qId)) {
						requestData(mDistantId, qId, "0");
						reportIds = qId;
					} else {
						showToast("没有更多的周报表了");
					}
			}
			return super.right();
		}
	}
	
}
