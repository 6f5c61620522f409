/*
 * Shows one user's daily work report as four editable tables plus a summary field, and sends
 * changed reports back to the server. onCreate decides whose report to load. requestData or
 * GetModifiedReports send a POST, and parseResponse routes each reply by URL, sets the edit state
 * in codes and passes the report object to MyTableJSon. MyTableJSon rebuilds every row and records
 * the original values in parallel lists. SaveJson compares the fields against those lists, marks
 * changed text with a trailing "##" and posts the whole report through modification; a successful
 * reply reloads it. Swipes on the scroll view step through neighbouring reports, or through the
 * numbered revisions of the current one.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members m_handler, showToast and the parseResponse callback, which receive
 * the reply to every NBRequest sent here.
 */
public class DayTableActivity extends NBActivity {
	private List<Table> tables;
    private int pos = 0;
    private int[] colors = new int[] { Color.RED, Color.GREEN, Color.BLUE };
    private LinearLayout linear,linear_unfinish,linear_tomorrow,linear_weiwan;
    private LinearLayout mTable_layout;
	private ProgressDialog dialog;
	/**
	 * Scratch values reused row by row by MyTableJSon and SaveJson, so they hold only the last row
	 * handled; nodule1 keeps the summary as displayed so SaveJson can tell whether it was edited.
	 */
	private String workContent,workTime,selfEvaluation,unfinishedNo,unfinishedReason,unfinishedSolve,
	toWorkContent,toWorkTime,toremark,tounfinishedNo,tounfinishedReason, tounfinishedSolve,
	cUserId,nodule1;
	/**
	 * id is the report last rendered and is used to reload after a save or when leaving history
	 * mode; hId and qId are the neighbours loaded by left and right swipes; tableSize is the
	 * revision count taken from the history reply.
	 */
	private String id, date, updateBy, updateTime ,hId,qId,tableSize;
	private String autocriticism;
    /**
     * One EditText per rendered row, each list at the same index as the matching String list and
     * WorkModeD list for its section.
     */
    private ArrayList<EditText> lastweekjob,lastweektime,weekjob,weektime,weekziping,weekunjob,weekuntime,
	nextweekjob,nexttime,nextremark,lastNo,weekunNo;
    /**
     * Text of each field as displayed at load time, with any "##" marker already stripped;
     * SaveJson treats a field as edited when its current text differs from this value.
     */
    private ArrayList<String> workContentList,workTimeList,selfEvaluationList,unfinishedNoList,
    unfinishedReasonList,unfinishedSolveList,
    tounfinishedNoList,tounfinishedReasonList,tounfinishedSolveList,
    toWorkContentList,toWorkTimeList,toremarkList;
    /**
     * Raw server values for each row, markers included, so unchanged fields are sent back exactly
     * as received.
     */
    private ArrayList<WorkModeD> worklist,unworklist,lastlist,nextlist;
    /**
     * reportIds is the key of the report being viewed, codes is the server's edit state as text
     * ("0", "1" or "2"), and mDistantId is the user whose reports are fetched.
     */
    private String reportIds,codes,mDistantId;
    private Button save;
    private ScrollView srco;
    private TextView name, time, mTv_title;
    private String workjsons;
    private ScaleAnimation animation;
    private Button mHistory;
 	private String reTime;
 	private long currentTime;
 	
	private long contentTime;
	private String view_type;
	private int width ;
	private int height;
	private EditText nodule;
	private ArrayList<String> colorName;
	/**
	 * One-based index of the revision shown in history mode, kept between 1 and tableSize by the
	 * swipe handlers.
	 */
	private int pot = 1;
	// 最后更新人
	private TextView mUpdateTime,mUpdateBy;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_day_wprk);

		dialog = new ProgressDialog(this);
		dialog.setMessage("正在获取报表信息...");
		dialog.setCancelable(true);
		
		// A missing extra gives 0, and reportIds is its decimal text, so 123 becomes "123".
		contentTime = getIntent().getLongExtra("contentTime", 0);
		reportIds = contentTime + "";
		view_type = getIntent().getStringExtra("view_type");
		
		
		linear = (LinearLayout) findViewById(R.id.linear_today);
		linear_weiwan = (LinearLayout)findViewById(R.id.linear_weiwan);
		linear_unfinish = (LinearLayout)findViewById(R.id.linear_unfinish);
		linear_tomorrow = (LinearLayout)findViewById(R.id.linear_tomorrow);
		
		mTable_layout = (LinearLayout) findViewById(R.id.tab_layout);
		srco = (ScrollView)findViewById(R.id.scrollView1);
		// Left and right swipes over the scroll view drive all report and revision navigation
		// through MyGestureListener.
		srco.setOnTouchListener(new MyGestureListener(this));
		// 设置焦点
		mTable_layout.setFocusable(true);
		height = mTable_layout.getHeight();
		width = mTable_layout.getWidth();
		

		name = (TextView) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.time);
		nodule = (EditText) findViewById(R.id.nodule);
		nodule.setFocusable(false);
		save = (Button) findViewById(R.id.save);
		findViewById(R.id.changeLinear).setVisibility(View.VISIBLE);
		// The save button stays hidden until a reply reports code 2; only parseResponse makes it
		// visible.
		save.setVisibility(View.GONE);
		save.setText("修改");
		mTv_title = (TextView) findViewById(R.id.tv_title);
		mHistory = (Button) findViewById(R.id.history);
        mHistory.setVisibility(View.VISIBLE);
        mHistory.setText("修改记录");
        // The button's label doubles as the mode flag: "修改表" means history mode is on, and the
        // swipe handlers read it to decide what to load.
        mHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mHistory.getText().toString().equals("修改记录")){
					mHistory.setText("修改表");
					// Entering history mode always starts again from revision 1 of the current
					// reportIds.
					pot = 1;
					GetModifiedReports(reportIds, "day", "1");
					mTv_title.setText("每日工作报告(原)");
				} else {
					mHistory.setText("修改记录");
					// Leaving history mode reloads by id, which holds the id of whichever table
					// was rendered last.
					requestData(mDistantId, id,"0");
					mTv_title.setText("每日工作报告(改)");
				}
				
			}
		});
        dbManager = new DBManager(this);
		// Only "he" and "me" start a load; any other view_type leaves the tables empty.
		if (TextUtils.equals("he", view_type)) {
			// 别人有传输
			mDistantId = getIntent().getStringExtra("mDistantId");
			
			requestData(mDistantId, reportIds, "0");
		} else if (TextUtils.equals("me", view_type)) {
			// 自己的工作
			mDistantId = SharedPrefereceHelper.getString("userid", "");
			requestData(mDistantId, reportIds, "0");
		}
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				SaveJson();

			}
		});

		// 大小变换
		animation = new ScaleAnimation(0, 1.4f, 0, 1.4f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setFillAfter(true);
				
		// 最后更新人
		mUpdateTime = (TextView) findViewById(R.id.updateTime);
		mUpdateBy = (TextView) findViewById(R.id.updateBy);
	}
	private DBManager dbManager;
	/**
	 * index is the one-based revision number sent as text; the reply is rendered by parseResponse
	 * under the getModifiedReports URL.
	 */
	private void GetModifiedReports(String reportId,String type,String index){
		dialog.show();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("reportId", reportId);
		data.put("type", type);
		data.put("index", index);
		data.put("requestId",
				SharedPrefereceHelper.getString("userid", ""));
		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "report/getModifiedReports.ctl", data,
				"POST", "JSON");
	}

	/**
	 * Every caller here passes type "0"; the reply goes through parseResponse to MyTableJSon.
	 */
	private void requestData(String distantId, String reportId,String type) {
		dialog.show();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("reportId", reportId);
		data.put("userId", distantId);
		data.put("type", type);
		data.put("requestId",
				SharedPrefereceHelper.getString("userid", ""));
		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "report/getDayReport.ctl", data,
				"POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);

		try {
			// On a network error this only shows a toast and closes the dialog; each URL branch
			// below checks the error again, so nothing is rendered.
			if(request.getError() != null){
				showToast("连接超时，请稍后重试。");
				dialog.dismiss();
			}
			if ("report/getDayReport.ctl".equals(request.getUrl())) {
				if(null == request.getError()){
				JSONObject object =request.getJSONObject();
				// The button is hidden before the code is read, so a report that is no longer
				// editable loses it.
				save.setVisibility(View.GONE);
				// codes must be set before MyTableJSon runs, because it makes every row read-only
				// when codes is "0"; code 2 keeps fields editable and shows save, and any other
				// code keeps them editable without save.
				if(object.getInt("code") == 0){
					codes = "0";
				} else if(object.getInt("code")==2){
					codes = "2";
					save.setVisibility(View.VISIBLE);
				} else {
					codes = "1";
				}
				if (object.has("message")&&"success".equals(object
						.getString("message"))) {
					JSONArray body = object.getJSONArray("body");
					// Each element that has an id is rendered, and each render clears the
					// containers, so with several such elements only the last stays on screen; qId
					// and hId come from whichever element carries them.
					for (int k = 0; k < body.length(); k++) {
						JSONObject obj = body.getJSONObject(k);
						if (obj.has("id")) {
							MyTableJSon(obj
									.toString());
						}
						if(obj.has("qId")){
							qId = obj.getString("qId");
						}
						if(obj.has("hId")){
							hId = obj.getString("hId");
						}
					}
				}
				}
			}
			// 提交
			if ("report/modifyReport.ctl".equals(request.getUrl()) && request.getError() == null) {
				JSONObject object =request.getJSONObject();
				// The reply counts as a success only when its message matches this exact text, and
				// the report is then reloaded so the screen shows the stored version with its
				// markers.
				if (object.has("message")&&object.getString("message").equals("操作成功")) {
					requestData(mDistantId, id,"0");
				}
			}
			// 历史记录
			if ("report/getModifiedReports.ctl".equals(request.getUrl())) {
				if(request.getError() == null){
				JSONObject object =request.getJSONObject();
				if (object.has("message")) {
					// 从请求中拿到表长
					tableSize = object.getString("message");
					// 获取表状态
					if(object.getInt("code") == 0){
						codes = "0";
						
					} else if(object.getInt("code")==2){
						codes = "2";
						// This branch does not hide the button first, so any code other than 2
						// leaves it as it was.
						save.setVisibility(View.VISIBLE);
					} else {
						codes = "1";
					}
					
					// Unlike the day report reply, body here is a single report object rather than
					// an array.
					JSONObject body = object.getJSONObject("body");
					MyTableJSon(body
							.toString());
				}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void MyTableJSon(String strjson) {
		try {
			JSONObject object = new JSONObject(strjson);
			LayoutInflater inflater = LayoutInflater.from(this);
			// Clearing the containers and recreating every list keeps rows and indexes from an
			// earlier report from mixing with the new one.
			linear.removeAllViews();
			linear_tomorrow.removeAllViews();
			linear_unfinish.removeAllViews();
			linear_weiwan.removeAllViews();
			lastweekjob = new ArrayList<EditText>();
			lastweektime = new ArrayList<EditText>();
			weekjob = new ArrayList<EditText>();
			weektime = new ArrayList<EditText>();
			weekziping = new ArrayList<EditText>();
			weekunjob = new ArrayList<EditText>();
			weekuntime = new ArrayList<EditText>();
			nextweekjob = new ArrayList<EditText>();
			nexttime = new ArrayList<EditText>();
			nextremark = new ArrayList<EditText>();
			lastNo = new ArrayList<EditText>();
			weekunNo = new ArrayList<EditText>();
			workContentList = new ArrayList<String>();
			workTimeList = new ArrayList<String>();
			selfEvaluationList = new ArrayList<String>();
			unfinishedNoList = new ArrayList<String>();
			unfinishedReasonList = new ArrayList<String>();
			unfinishedSolveList = new ArrayList<String>();
			tounfinishedNoList = new ArrayList<String>();
			tounfinishedReasonList = new ArrayList<String>();
			tounfinishedSolveList = new ArrayList<String>();
			toWorkContentList = new ArrayList<String>();
			toWorkTimeList = new ArrayList<String>();
			toremarkList = new ArrayList<String>();
			// 本周表
			worklist = new ArrayList<WorkModeD>();
			unworklist = new ArrayList<WorkModeD>();
			lastlist = new ArrayList<WorkModeD>();
			nextlist = new ArrayList<WorkModeD>();
			// 用于存变化颜色
			colorName = new ArrayList<String>();
			// getString on an array returns its JSON text, so an empty string means the section
			// has no rows; a missing key throws JSONException, which the catch at the end
			// swallows, leaving the rest of the report unrendered and the dialog open.
			if (!"".equals(object.getString("content"))) {
				JSONArray Content = object.getJSONArray("content");
				if (Content != null) {
					for (int i = 0; i < Content.length(); i++) {
						JSONObject data = Content.getJSONObject(i);
						LinearLayout table_item3 = (LinearLayout) inflater
								.inflate(R.layout.tablayout_item_see1, null);
						// Rows are inserted in server order and numbered from 1 in the num field.
						linear.addView(table_item3, i);
						TextView num = (TextView) table_item3
								.findViewById(R.id.num);
						num.setText((i + 1) + "");
						EditText work_content = (EditText) table_item3
								.findViewById(R.id.job);
						EditText work_time = (EditText) table_item3
								.findViewById(R.id.time);
						EditText self_evaluation = (EditText) table_item3
								.findViewById(R.id.self_evaluation);
						weekjob.add(work_content);
						weektime.add(work_time);
						weekziping.add(self_evaluation);
						 workContent = data.getString("workContent");
						 workTime = data
								.getString("workTime");
						 selfEvaluation = data.getString("self_evaluation");
						WorkModeD mode = new WorkModeD();
						mode.setWorkContent(workContent);
						mode.setWorkTime(workTime);
						mode.setSelf_evaluation(selfEvaluation);
						// The stored model keeps the raw value, so a "##" marker survives for
						// unchanged fields at save time.
						worklist.add(mode);
						// 作用在字体为红
						if (workContent.contains("##")) {
							// A value containing "##" is shown up to its first "##" and in red:
							// "Draft##" displays "Draft". Plain "##" splits into an empty array,
							// so the else branch displays an empty string.
							if (workContent.split("##").length > 0) {
								 workContent = workContent.split("##")[0];
							} else {
								workContent = "";
							}
							work_content.setTextColor(Color.RED);
						}
						if (workTime.contains("##")) {
							if (workTime.split("##").length > 0) {
								 workTime = workTime.split("##")[0];
							} else {
								workTime = "";
							}
							work_time.setTextColor(Color.RED);
						}
						if (selfEvaluation.contains("##")) {
							if(selfEvaluation.split("##").length>0){
							 selfEvaluation = selfEvaluation.split("##")[0];
							} else {
								selfEvaluation = "";	
							}
							self_evaluation.setTextColor(Color.RED);
						}
						 // With codes "0" every field in the row is made unfocusable, so it cannot
						 // be edited.
						 if ("0".equals(codes)) {
							work_content.setFocusable(false);  
							work_content.setFocusableInTouchMode(false);  
							work_time.setFocusable(false);  
							work_time.setFocusableInTouchMode(false);  
							self_evaluation.setFocusable(false);  
							self_evaluation.setFocusableInTouchMode(false);  
						}
						// These lists take the stripped text, which is exactly what the fields
						// display.
						workContentList.add(workContent);
						workTimeList.add(workTime);
						selfEvaluationList.add(selfEvaluation);
						work_content.setText(workContent);
						work_time.setText(workTime);
						self_evaluation.setText(selfEvaluation);
					}
				}
			}
			// The yunfinished rows go into linear_weiwan and are tracked by lastNo, lastweekjob
			// and lastweektime; their JSON keys mix letter case, so they must match exactly.
			if(!"".equals(object.getString("yunfinished"))){
				JSONArray Yarray = object.getJSONArray("yunfinished");
				if (Yarray != null) {
					for (int i = 0; i < Yarray.length(); i++) {

						JSONObject data = Yarray.getJSONObject(i);
						LinearLayout table_item4 = (LinearLayout) inflater
								.inflate(R.layout.table_item_see2, null);
						linear_weiwan.addView(table_item4, i);
						EditText unfinished_no = (EditText) table_item4
								.findViewById(R.id.unfinished_no);
						EditText unfinished_reason = (EditText) table_item4
								.findViewById(R.id.Unfinished_reason);
						EditText unfinished_solve = (EditText) table_item4
								.findViewById(R.id.Unfinished_solve);
						lastNo.add(unfinished_no);
						lastweekjob.add(unfinished_reason);
						lastweektime.add(unfinished_solve);
						 unfinishedNo = data.getString("unfinished_no");
						 unfinishedReason = data
								.getString("Unfinished_reason");
						 unfinishedSolve = data.getString("Unfinished_solve");
						 
						WorkModeD mode = new WorkModeD();
						mode.setUnfinished_no(unfinishedNo);
						mode.setUnfinished_reason(unfinishedReason);
						mode.setUnfinished_solve(unfinishedSolve);
						lastlist.add(mode);
						// 作用在字体为红
						if (unfinishedNo.contains("##")) {
							if (unfinishedNo.split("##").length > 0) {
								 unfinishedNo = unfinishedNo.split("##")[0];
							} else {
								unfinishedNo = "";
							}
							unfinished_no.setTextColor(Color.RED);
						}
						if (unfinishedReason.contains("##")) {
							if (unfinishedReason.split("##").length > 0) {
								unfinishedReason = unfinishedReason.split("##")[0];
							} else {
								unfinishedReason = "";
							}
							unfinished_reason.setTextColor(Color.RED);
						}
						if (unfinishedSolve.contains("##")) {
							if (unfinishedSolve.split("##").length > 0) {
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
			// The tunfinished rows use the same row layout as yunfinished, but go into
			// linear_unfinish and the weekunNo, weekunjob and weekuntime lists.
			if(!"".equals(object.getString("tunfinished"))){
				JSONArray Tarray = object.getJSONArray("tunfinished");
				if (Tarray != null) {
					for (int i = 0; i < Tarray.length(); i++) {

						JSONObject data = Tarray.getJSONObject(i);
						LinearLayout table_item2 = (LinearLayout) inflater
								.inflate(R.layout.table_item_see2, null);
						linear_unfinish.addView(table_item2, i);
						EditText unfinished_no = (EditText) table_item2
								.findViewById(R.id.unfinished_no);
						EditText unfinished_reason = (EditText) table_item2
								.findViewById(R.id.Unfinished_reason);
						EditText unfinished_solve = (EditText) table_item2
								.findViewById(R.id.Unfinished_solve);
						weekunNo.add(unfinished_no);
						weekunjob.add(unfinished_reason);
						weekuntime.add(unfinished_solve);
						 tounfinishedNo = data
								.getString("Tounfinished_no");
						 tounfinishedReason = data
								.getString("Tounfinished_reason");
						 tounfinishedSolve = data.getString("Tounfinished_solve");
						// 作用在字体为红
						WorkModeD mode = new WorkModeD();
						mode.setTounfinished_no(tounfinishedNo);
						mode.setTounfinished_reason(tounfinishedReason);
						mode.setTounfinished_solve(tounfinishedSolve);
						unworklist.add(mode);
						if (tounfinishedNo.contains("##")) {
							if (tounfinishedNo.split("##").length > 0) {
								tounfinishedNo = tounfinishedNo.split("##")[0];
							} else {
								tounfinishedNo = "";
							}
							unfinished_no.setTextColor(Color.RED);
						}
						if (tounfinishedReason.contains("##")) {
							if (tounfinishedReason.split("##").length > 0) {
								tounfinishedReason = tounfinishedReason.split("##")[0];
							} else {
								tounfinishedReason = "";
							}
							unfinished_reason.setTextColor(Color.RED);
						}
						if(tounfinishedSolve.contains("##")){
							if(tounfinishedSolve.split("##").length>0){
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
			
			// The tomorrowWork rows reuse the first row layout; the remark goes into the field
			// with the self_evaluation id.
			if(!"".equals(object.getString("tomorrowWork"))){
				JSONArray Toarray = object.getJSONArray("tomorrowWork");
				if (Toarray != null) {
					for (int i = 0; i < Toarray.length(); i++) {
						JSONObject data = Toarray.getJSONObject(i);
						LinearLayout table_item1 = (LinearLayout) inflater
								.inflate(R.layout.tablayout_item_see1, null);
						linear_tomorrow.addView(table_item1, i);
						TextView num = (TextView) table_item1
								.findViewById(R.id.num);
						num.setText((i + 1) + "");
						EditText work_content = (EditText) table_item1
								.findViewById(R.id.job);
						EditText work_time = (EditText) table_item1
								.findViewById(R.id.time);
						EditText self_evaluation = (EditText) table_item1
								.findViewById(R.id.self_evaluation);
						work_content
								.setText(data.getString("ToWorkContent"));
						work_time.setText(data.getString("ToWorkTime"));
						self_evaluation
								.setText(data.getString("Toremark"));
						 nextweekjob.add(work_content);
						 nexttime.add(work_time);
						 nextremark.add(self_evaluation);
						 toWorkContent = data.getString("ToWorkContent");
						 toWorkTime = data
								.getString("ToWorkTime");
						 toremark = data.getString("Toremark");
						// 作用在字体为红
						WorkModeD mode = new WorkModeD();
						mode.setToWorkContent(toWorkContent);
						mode.setToWorkTime(toWorkTime);
						mode.setToremark(toremark);
						nextlist.add(mode);
						if (toWorkContent.contains("##")) {
							if (toWorkContent.split("##").length > 0) {
								toWorkContent = toWorkContent.split("##")[0];
							} else {
								toWorkContent = "";
							}
							work_content.setTextColor(Color.RED);
						}
						if (toWorkTime.contains("##")) {
							if (toWorkTime.split("##").length > 0) {
								toWorkTime = toWorkTime.split("##")[0];
							} else {
								toWorkTime = "";
							}
							work_time.setTextColor(Color.RED);
						}
						if (toremark.contains("##")) {
							if (toremark.split("##").length > 0) {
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
			
			

			// Header fields are read only after all four sections, so any exception above leaves
			// them showing the previous report.
			name.setText(object.getString("name"));
			time.setText(object.getString("date"));
			nodule1 = object.getString("nodule");
			// The summary follows the same "##" rule as the table fields.
			if (nodule1.contains("##")) {
				if (nodule1.split("##").length > 0) {
					nodule1 = nodule1.split("##")[0];
				} else {
					nodule1 = "";
				}
				nodule.setTextColor(Color.RED);
			}
			nodule.setText(nodule1);
			date = object.getString("date");
			// id becomes the key for the next save, the reload after it, and leaving history mode.
			id = object.getString("id");
			updateBy = object.getString("updateBy");
			updateTime = object.getString("updateTime");
			cUserId = object.getString("userId");
			
			mUpdateBy.setText(updateBy);
			mUpdateTime.setText(updateTime);
			// The dialog is closed only when the whole object has parsed.
			dialog.dismiss();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds the report JSON from the current field values and sends it with modification. It
	 * depends on the lists filled by the last MyTableJSon call, which the save button only
	 * follows.
	 */
	private void SaveJson() {
		// These four preference keys are used as accumulators for the rows of each section, so
		// they are emptied before the loops append to them.
		SharedPrefereceHelper.putString("workjson", "");
		SharedPrefereceHelper.putString("yesterday_Unfinished", "");
		SharedPrefereceHelper.putString("Tomorrow_work", "");
		SharedPrefereceHelper.putString("today_unfinished", "");
		String nickname = SharedPrefereceHelper.getString("userNickName", "");
		workContent = "";
		 workTime = "";
		 selfEvaluation = "";
		 unfinishedNo = "";
		 unfinishedReason = "";
		 unfinishedSolve = "";
		 toWorkContent = "";
		 toWorkTime = "";
		 toremark = "";
		 tounfinishedNo = "";
		 tounfinishedReason = "";
		 tounfinishedSolve = "";
		// Each loop walks its section by index across the EditText, String and WorkModeD lists,
		// which MyTableJSon always fills together.
		for (int i = 0; i < weekjob.size(); i++) {
			EditText work_content = weekjob.get(i);
			EditText work_time = weektime.get(i);
			EditText self_evaluation = weekziping.get(i);
			 WorkModeD modeD = worklist.get(i);
			 workContent = workContentList.get(i);
			 workTime = workTimeList.get(i);
			 selfEvaluation = selfEvaluationList.get(i);
			// Server "Draft##" is shown as "Draft": left unchanged it is sent as "Draft##", and
			// edited to "Final" it is sent as "Final##". Server "Plan" left unchanged is sent as
			// "Plan".
			if (!work_content.getText().toString().equals(workContent)) {
				workContent = work_content.getText().toString() + "##";
			} else {
				workContent = modeD.getWorkContent().toString();
			}
			if (!work_time.getText().toString().equals(workTime)) {
				workTime = work_time.getText().toString() + "##";
			} else {
				workTime = modeD.getWorkTime().toString();
			}
			if (!self_evaluation.getText().toString().equals(selfEvaluation)) {
				selfEvaluation = self_evaluation.getText().toString() + "##";
			} else {
				selfEvaluation = modeD.getSelf_evaluation().toString();
			}
			WorkModeD mode = new WorkModeD();
			mode.setWorkContent(workContent);
			mode.setWorkTime(workTime);
			mode.setSelf_evaluation(selfEvaluation);
			Gson gson = new Gson();
			String json = gson.toJson(mode);
			String workjson = SharedPrefereceHelper
					.getString("workjson", "");
			// Rows are joined with commas so the stored string can later be wrapped in brackets as
			// a JSON array.
			if ("".equals(workjson)) {
				SharedPrefereceHelper.putString("workjson",
						json);
			} else {
				SharedPrefereceHelper.putString("workjson",
						workjson + "," + json);
			}
		}
		// Same comparison for the yunfinished rows, written to the yesterday_Unfinished key.
		for (int i = 0; i < lastlist.size(); i++) {
			EditText unfinished_no = lastNo.get(i);
			EditText Unfinished_reason = lastweekjob.get(i);
			EditText Unfinished_solve = lastweektime.get(i);
			 WorkModeD modeD = lastlist.get(i);
			 unfinishedNo = unfinishedNoList.get(i);
			 unfinishedReason = unfinishedReasonList.get(i);
			 unfinishedSolve = unfinishedSolveList.get(i);
			if (!unfinished_no.getText().toString().equals(unfinishedNo)) {
				unfinishedNo = unfinished_no.getText().toString()
						+ "##";
			} else {
				unfinishedNo = modeD.getUnfinished_no().toString();
			}
			if (!Unfinished_reason.getText().toString().equals(
					unfinishedReason)) {
				unfinishedReason = Unfinished_reason.getText().toString()
						+ "##";
			} else {
				unfinishedReason = modeD.getUnfinished_reason().toString();
			}
			if (!Unfinished_solve.getText().toString().equals(unfinishedSolve)) {
				unfinishedSolve = Unfinished_solve.getText().toString() + "##";
			} else {
				unfinishedSolve = modeD.getUnfinished_solve().toString();
			}
			WorkModeD mode = new WorkModeD();
			mode.setUnfinished_no(unfinishedNo);
			mode.setUnfinished_reason(unfinishedReason);
			mode.setUnfinished_solve(unfinishedSolve);
			Gson gson = new Gson();
			String json = gson.toJson(mode);
			String workjson = SharedPrefereceHelper.getString(
					"yesterday_Unfinished", "");
			if ("".equals(workjson)) {
				SharedPrefereceHelper.putString(
						"yesterday_Unfinished", json);
			} else {
				SharedPrefereceHelper.putString(
						"yesterday_Unfinished", workjson + "," + json);
			}
		}
		// Same comparison for the tomorrowWork rows; the order of sections in the output is fixed
		// at the join below, not by the order of these loops.
		for (int i = 0; i < nextlist.size(); i++) {
			EditText to_work_content = nextweekjob.get(i);
			EditText to_work_time = nexttime.get(i);
			EditText to_remark = nextremark.get(i);
			 WorkModeD modeD = nextlist.get(i);
			 toWorkContent = toWorkContentList.get(i);
			 toWorkTime = toWorkTimeList.get(i);
			 toremark = toremarkList.get(i);
			if (!to_work_content.getText().toString().equals(toWorkContent)) {
				toWorkContent = to_work_content.getText().toString() + "##";
			} else {
				toWorkContent = modeD.getToWorkContent().toString();
			}
			if (!to_work_time.getText().toString().equals(toWorkTime)) {
				toWorkTime = to_work_time.getText().toString() + "##";
			} else {
				toWorkTime = modeD.getToWorkTime().toString();
			}
			if (!to_remark.getText().toString().equals(toremark)) {
				toremark = to_remark.getText().toString() + "##";
			} else {
				toremark = modeD.getToremark().toString();
			}
			WorkModeD mode = new WorkModeD();
			mode.setToWorkContent(toWorkContent);
			mode.setToWorkTime(toWorkTime);
			mode.setToremark(toremark);
			Gson gson = new Gson();
			String json = gson.toJson(mode);
			String workjson = SharedPrefereceHelper.getString(
					"Tomorrow_work", "");
			if ("".equals(workjson)) {
				SharedPrefereceHelper.putString("Tomorrow_work",
						json);
			} else {
				SharedPrefereceHelper.putString("Tomorrow_work",
						workjson + "," + json);
			}
		}
		// Same comparison for the tunfinished rows, written to the today_unfinished key.
		for (int i = 0; i < unworklist.size(); i++) {
			EditText toUnfinishNo = weekunNo.get(i);
			EditText toUnfinishThing = weekunjob.get(i);
			EditText toUnfinishTime = weekuntime.get(i);
			 WorkModeD modeD = unworklist.get(i);
			 tounfinishedNo = tounfinishedNoList.get(i);
			 tounfinishedReason = tounfinishedReasonList.get(i);
			 tounfinishedSolve = tounfinishedSolveList.get(i);
			if (!toUnfinishNo.getText().toString().equals(tounfinishedNo)) {
				tounfinishedNo = toUnfinishNo.getText().toString() + "##";
			} else {
				tounfinishedNo = modeD.getTounfinished_no().toString();
			}
			if (!toUnfinishThing.getText().toString().equals(tounfinishedReason)) {
				tounfinishedReason = toUnfinishThing.getText().toString() + "##";
			} else {
				tounfinishedReason = modeD.getTounfinished_reason().toString();
			}
			if (!toUnfinishTime.getText().toString().equals(tounfinishedSolve)) {
				tounfinishedSolve = toUnfinishTime.getText().toString() + "##";
			} else {
				tounfinishedSolve = modeD.getTounfinished_solve().toString();
			}
			WorkModeD mode = new WorkModeD();
			mode.setTounfinished_no(tounfinishedNo);
			mode.setTounfinished_reason(tounfinishedReason);
			mode.setTounfinished_solve(tounfinishedSolve);
			Gson gson = new Gson();
			String json = gson.toJson(mode);
			String workjson = SharedPrefereceHelper.getString(
					"today_unfinished", "");
			if ("".equals(workjson)) {
				SharedPrefereceHelper.putString(
						"today_unfinished", json);
			} else {
				SharedPrefereceHelper.putString(
						"today_unfinished", workjson + "," + json);
			}
		}

		CreatWeekTable creatTable = new CreatWeekTable();
		// Each section becomes "key":[row,row], with a trailing comma so the four parts can be
		// joined directly before the remaining fields.
		String yjsons = "\"content\":" + "[" + SharedPrefereceHelper.getString("workjson",null) + "]"+",";
		String yjson = "\"yunfinished\":" + "[" + SharedPrefereceHelper.getString("yesterday_Unfinished", null) + "]"+",";
		String fyjson = "\"tunfinished\":" + "[" + SharedPrefereceHelper.getString("today_unfinished", null) + "]"+",";
		String njss = "\"tomorrowWork\":" + "[" + SharedPrefereceHelper.getString("Tomorrow_work",null) + "]"+",";
		String ssly = yjsons + yjson + fyjson + njss;
		creatTable.setName(name.getText().toString());
		// The summary gets the same marker rule as the table fields: it is compared with nodule1
		// and, when changed, sent with "##" appended.
		if(!nodule1.equals(nodule.getText().toString())){
			nodule1 = nodule.getText().toString() + "##";
		}
		creatTable.setNodule(nodule1);
		creatTable.setDate(date);
		creatTable.setId(id );
		// Related ids are derived from the report id, so "42" gives "42_n" and "42_c".
		creatTable.setnWeekId(id + "_n");
		creatTable.setWeekId(id + "_c");
		creatTable.setUserId(cUserId);
		creatTable.setType("day");
		creatTable.setUpdateBy(nickname);
		currentTime = System.currentTimeMillis();
		// The update time is the device clock in local time as "yyyy-MM-dd HH:mm:ss".
		DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		reTime = format2.format(new Date(currentTime));
		creatTable.setUpdateTime(reTime);
		Gson gson = new Gson();
		String workjson = gson.toJson(creatTable);
		StringBuilder sBuilder = new StringBuilder(workjson);
		// Inserting at index 1 places the sections just after the opening brace of Gson's output,
		// so {"name":...} becomes
		// {"content":[...],"yunfinished":[...],"tunfinished":[...],"tomorrowWork":[...],"name":...}.
		sBuilder.insert(1, ssly);
		 SharedPrefereceHelper.putString("workjsons",
		  sBuilder.toString());
		// The server's reply comes back through parseResponse, which reloads the report when the
		// message signals success.
		modification(sBuilder.toString());
	}

	/**
	 * Posts the assembled report as the json field with type "day"; the reply is handled in the
	 * modifyReport branch of parseResponse.
	 */
	private void modification(String json) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("type", "day");
		data.put("json", json);
		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "report/modifyReport.ctl", data,
				"POST", "JSON");
	}
	
	/**
	 * Maps swipes to navigation: in history mode they step pot through revisions, and otherwise
	 * they load the neighbouring reports named by hId and qId.
	 */
	private class MyGestureListener extends GestureListener {
		public MyGestureListener(Context context){
			super(context);
		}
		
		@Override
		public boolean left() {
			// The mode is read from the history button's label, set by its click handler.
			if (mHistory.getText().toString().equals("修改表")) {
				// 查看修改记录
				if(pot <= 1){
					showToast("没有更多的修改记录了！");
				} else {
					pot --;
					GetModifiedReports(reportIds, "day", pot + "");
				}
			} else {
				// The check rejects both an unset field and the text "null". reportIds is updated
				// so that entering history mode afterwards targets the newly shown report.
				if(hId != null && !"null".equals(hId)){
					requestData(mDistantId, hId, "0");
					reportIds = hId;
				} else {
					showToast("没有更多的日报表了");
				}
			}
			return super.left();
		}
		@Override
		public boolean right() {
			if (mHistory.getText().toString().equals("修改表")) {
				// 查看修改记录
				if(tableSize == null || pot == Integer.valueOf(tableSize)){
					showToast("没有更多的修改记录了！");
				} else {
					pot ++;
					GetModifiedReports(reportIds, "day", pot + "");
				}
			} else {
				// Same as the left swipe, but loads the report named by qId.
				if(qId != null && !"null".equals(qId)){
					requestData(mDistantId, qId, "0");
					reportIds = qId;
				} else {
					showToast("没有更多的日报表了");
				}
			}
			return super.right();
		}
	}
}
