/*
 * Shows a salesperson's weekly report fetched from the server, lets an editable report be changed
 * and sent back, and pages by swipes through neighbouring reports or through one report's
 * modification history. Each request method opens a progress dialog and posts form data through
 * NBRequest, and parseResponse dismisses it and dispatches on the request URL. Both report answers
 * and history answers feed getJsonList, which rebuilds the two row sections and the header views.
 * getJsonList fills parallel lists of displayed values, raw server values and row EditTexts, which
 * initJson walks by index when the save button is pressed. The shared fields code, id, hId, qId,
 * pot and tableSize decide what the buttons and swipes do next.
 */
package com.dorvonor.china.jstx;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.CreatTable;
import com.dorvonor.china.jstx.activity.DBManager;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.db.Table;
import com.dorvonor.china.jstx.model.SalemanWeekModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.GestureListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 销售周报展示
 * 
 */
public class SalemanWeekShowTableActivity extends NBActivity {

	private TextView mUpdateTime;
	private TextView mUpdateBy;
	private Button mSave;
	private String reTime;

	private LayoutInflater inflater;
	private LinearLayout mNextWeekLinear;
	private LinearLayout mWeekLinear;
	/**
	 * This week's row values as displayed, with any "##" marker cut off; initJson compares the
	 * edited text against them to find changed fields.
	 */
	private ArrayList<SalemanWeekModel> list1;
	/**
	 * Next week's row values as displayed, filled the same way as list1 from the N-prefixed keys.
	 */
	private ArrayList<SalemanWeekModel> list2;

	private TextView mName;
	private TextView mDate;
	private EditText mNodule;
	/**
	 * Default text colors of the summary field, read before any load can paint it red, so
	 * getJsonList can restore them; row fields need no reset since they are inflated anew on every
	 * load.
	 */
	private ColorStateList mNoduleColors;
	/**
	 * Summary text as shown after the last load, compared with the field's text in initJson.
	 */
	private String nodule;
	/**
	 * Edit mode of the last loaded report: "0" makes every field read-only, "2" shows the save
	 * button, and a history answer with any other code sets "1", which leaves row fields editable.
	 */
	private String code;
	/**
	 * Ids of the neighbouring reports from the last report answer; left swipes load hId and right
	 * swipes load qId, and a missing or "null" value ends paging in that direction.
	 */
	private String hId;
	private String qId;
	/**
	 * Id of the report last parsed, sent back on modification and used to reload after a
	 * successful save or when leaving history mode.
	 */
	private String id;
	private Button mHistory;
	private String updateBy;
	private String updateTime;
	private String userId;

	private String no;
	private String work;
	private String time;
	private String place;
	private String performance;
	private String reason;

	/**
	 * This week's row editors, index-aligned with list1 and list11, so entry i of each list
	 * belongs to the same inflated item.
	 */
	private ArrayList<EditText> Nolist;
	private ArrayList<EditText> WorkList;
	private ArrayList<EditText> TimeList;
	private ArrayList<EditText> PlaceList;
	private ArrayList<EditText> PerList;
	private ArrayList<EditText> ReasonList;

	private String Nno;
	private String Nwork;
	private String Ntime;
	private String Nplace;
	private String Nperformance;
	private String Nreason;

	/**
	 * Next week's row editors, index-aligned with list2 and list22.
	 */
	private ArrayList<EditText> NextNoList;
	private ArrayList<EditText> NWorkList;
	private ArrayList<EditText> NTimeList;
	private ArrayList<EditText> NPlaceList;
	private ArrayList<EditText> NPerList;
	private ArrayList<EditText> NReasonList;

	private String mSalemanworkjson;

	private ProgressDialog mDialog;

	/**
	 * Number of history entries as given by the "message" of the last history answer; kept as a
	 * string and parsed in right().
	 */
	private String tableSize;

	/**
	 * 1-based index of the history entry shown; left() and right() step it within 1..tableSize.
	 */
	private int pot = 1;
	private DBManager mDbManager;
	private ArrayList<Table> mSalemanTable;

	private long currentTime;

	/**
	 * Id of the report that history requests refer to; it starts as the contentTime extra and
	 * follows each report swipe.
	 */
	private String reportIds;

	private String mView_type;
	/**
	 * Id of the user whose reports are shown, sent as userId in report requests.
	 */
	private String distantId;

	private TextView mTv_title;
	private long mContentTime;
	private int mPos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saleman_week_table);

		SharedPrefereceHelper.getString("is_realname", "");

		mWeekLinear = (LinearLayout) findViewById(R.id.week_linear);
		mNextWeekLinear = (LinearLayout) findViewById(R.id.next_week_linear);
		inflater = LayoutInflater.from(SalemanWeekShowTableActivity.this);
		mUpdateTime = (TextView) findViewById(R.id.updateTime);
		mUpdateBy = (TextView) findViewById(R.id.updateBy);
		mSave = (Button) findViewById(R.id.save);
		// The button is labelled "修改" but stays hidden until a report answer with code "2" shows
		// it.
		mSave.setText("修改");
		mSave.setVisibility(View.GONE);

		mName = (TextView) findViewById(R.id.name);
		mDate = (TextView) findViewById(R.id.date);
		mNodule = (EditText) findViewById(R.id.nodule);
		mNoduleColors = mNodule.getTextColors();
		mHistory = (Button) findViewById(R.id.history);
		mHistory.setVisibility(View.VISIBLE);
		ScrollView scr = (ScrollView) findViewById(R.id.scrollView1);
		mTv_title = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.changelinear).setVisibility(View.VISIBLE);
		// Swipes on the scroll view page through reports or history entries, as decided in
		// MyGestureListener.
		scr.setOnTouchListener(new MyGestureListener(this));
		// initData starts the first request; the click handlers below only work once a response
		// has filled the lists.
		initData();

		mSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initJson();
			}
		});

		// The button text doubles as the mode flag: "修改记录" means the current report is shown and
		// "修改表" means a history entry is shown, and both this handler and the gesture listener
		// test it.
		mHistory.setText("修改记录");
		mHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mHistory.getText().toString().equals("修改记录")) {
					mHistory.setText("修改表");
					// Entering history always starts at entry 1 of the report in reportIds.
					pot = 1;
					GetModifiedReports(reportIds, "saleweek", "1");
					mTv_title.setText("营销人员周报表(原)");
				} else {
					mHistory.setText("修改记录");
					// Leaving history reloads the report whose id was parsed last.
					requestData(distantId, id, "0");
					mTv_title.setText("营销人员周报表(改)");
				}
			}
		});

		// Keeps the soft keyboard from opening on entry, since the report is made of EditTexts.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 修改后
	 */
	private void initJson() {

		// Both preference keys are used as accumulators of comma-joined row JSON, so they are
		// emptied first; otherwise rows from an earlier save would be sent again.
		SharedPrefereceHelper.putString("salemanWeek", "");
		SharedPrefereceHelper.putString("salemanNextWeek", "");
		// Walks rows by index; list1, list11 and the six EditText lists have equal length because
		// getJsonList adds to all of them once per row.
		for (int i = 0; i < list1.size(); i++) {
			SalemanWeekModel weekModel = list1.get(i);
			SalemanWeekModel weekModel2 = list11.get(i);
			SalemanWeekModel model = new SalemanWeekModel();

			EditText mEdNo = Nolist.get(i);
			EditText mEdWork = WorkList.get(i);
			EditText mEdTime = TimeList.get(i);
			EditText mEdPlace = PlaceList.get(i);
			EditText mEdPer = PerList.get(i);
			EditText mEdReason = ReasonList.get(i);

			// A field whose text differs from the displayed value is sent with a trailing "##",
			// the marker getJsonList paints red; an unchanged field is sent as the raw server
			// value, so a marker from an earlier edit is kept. Example: raw "abc##" shown as "abc"
			// and left alone sends "abc##", while editing it to "abd" sends "abd##". Only the
			// number field is trimmed before marking.
			if (!(mEdNo.getText().toString().equals(weekModel.getNo()))) {
				model.setNo(mEdNo.getText().toString().trim() + "##");
			} else {
				model.setNo(weekModel2.getNo());
			}

			if (!(mEdWork.getText().toString().equals(weekModel.getWork()))) {
				model.setWork(mEdWork.getText().toString() + "##");
			} else {
				model.setWork(weekModel2.getWork());
			}

			if (!(mEdTime.getText().toString().equals(weekModel.getTime()))) {
				model.setTime(mEdTime.getText().toString() + "##");
			} else {
				model.setTime(weekModel2.getTime());
			}

			if (!(mEdPlace.getText().toString().equals(weekModel.getPlace()))) {
				model.setPlace(mEdPlace.getText().toString() + "##");
			} else {
				model.setPlace(weekModel2.getPlace());
			}

			if (!(mEdPer.getText().toString()
					.equals(weekModel.getPerformance()))) {
				model.setPerformance(mEdPer.getText().toString() + "##");
			} else {
				model.setPerformance(weekModel2.getPerformance());
			}

			if (!(mEdReason.getText().toString().equals(weekModel.getReason()))) {
				model.setReason(mEdReason.getText().toString() + "##");
			} else {
				model.setReason(weekModel2.getReason());
			}

			// Each row is serialized on its own and appended after a comma, building the inside of
			// a JSON array; the first row is stored without a leading comma.
			Gson gson = new Gson();

			String json = gson.toJson(model);
			String workjson = SharedPrefereceHelper.getString("salemanWeek", "");
			if ("".equals(workjson)) {
				SharedPrefereceHelper.putString("salemanWeek", json);
			} else {
				SharedPrefereceHelper.putString("salemanWeek", workjson + "," + json);
			}
		}

		// Next-week rows follow the same change rule with the N-prefixed fields, compared against
		// list2 and list22.
		for (int i = 0; i < list2.size(); i++) {
			SalemanWeekModel weekModel = list2.get(i);
			SalemanWeekModel weekModel2 = list22.get(i);
			SalemanWeekModel model = new SalemanWeekModel();

			EditText mNEdNo = NextNoList.get(i);
			EditText mNEdWork = NWorkList.get(i);
			EditText mNEdTime = NTimeList.get(i);
			EditText mNEdPlace = NPlaceList.get(i);
			EditText mNEdPer = NPerList.get(i);
			EditText mNEdReason = NReasonList.get(i);

			if (!(mNEdNo.getText().toString().equals(weekModel.getNno()))) {
				model.setNno(mNEdNo.getText().toString().trim() + "##");
			} else {
				model.setNno(weekModel2.getNno());
			}

			if (!(mNEdWork.getText().toString().equals(weekModel.getNwork()))) {
				model.setNwork(mNEdWork.getText().toString() + "##");
			} else {
				model.setNwork(weekModel2.getNwork());
			}

			if (!(mNEdTime.getText().toString().equals(weekModel.getNtime()))) {
				model.setNtime(mNEdTime.getText().toString() + "##");
			} else {
				model.setNtime(weekModel2.getNtime());
			}

			if (!(mNEdPlace.getText().toString()
					.equals(weekModel.getNplace()))) {
				model.setNplace(mNEdPlace.getText().toString() + "##");
			} else {
				model.setNplace(weekModel2.getNplace());
			}

			if (!(mNEdPer.getText().toString().equals(weekModel.getNperformance()))) {
				model.setNperformance(mNEdPer.getText().toString() + "##");
			} else {
				model.setNperformance(weekModel2.getNperformance());
			}

			if (!(mNEdReason.getText().toString()
					.equals(weekModel.getNreason()))) {
				model.setNreason(mNEdReason.getText().toString() + "##");
			} else {
				model.setNreason(weekModel2.getNreason());
			}

			Gson gson = new Gson();

			String json = gson.toJson(model);
			String workjson = SharedPrefereceHelper.getString("salemanNextWeek",
					"");
			if ("".equals(workjson)) {
				SharedPrefereceHelper.putString("salemanNextWeek", json);
			} else {
				SharedPrefereceHelper.putString("salemanNextWeek", workjson
						+ "," + json);
			}
		}

		// The row arrays are not fields of CreatTable, so they are spliced into its JSON text as a
		// string prefix.
		CreatTable creatTable = new CreatTable();
		// json拼接
		String content = "\"weekwork\":[" + SharedPrefereceHelper.getString("salemanWeek", null)
				+ "]" + "," + "\"nextweekwork\":[" + SharedPrefereceHelper.getString("salemanNextWeek", null) + "]" + ",";
		creatTable.setName(mName.getText().toString());
		creatTable.setDate(mDate.getText().toString());
		// Unlike the rows, an unchanged summary is sent as shown, without any earlier marker; a
		// changed one gets "##".
		if (!(mNodule.getText().toString().equals(nodule))) {
			creatTable.setNodule(mNodule.getText().toString() + "##");
		} else {
			creatTable.setNodule(mNodule.getText().toString());
		}
		creatTable.setId(id);
		creatTable.setUserId(userId);
		// The editor's name comes from the stored nickname and the update time is this moment in
		// "yyyy-MM-dd HH:mm:ss" form.
		creatTable.setUpdateBy(SharedPrefereceHelper.getString("userNickName", ""));
		currentTime = System.currentTimeMillis();
		SimpleDateFormat format2 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		reTime = format2.format(new Date(currentTime));
		creatTable.setUpdateTime(reTime);
		creatTable.setType("saleweek");
		Gson gson = new Gson();
		String json = gson.toJson(creatTable);
		StringBuilder sb = new StringBuilder(json);
		// Inserting at index 1 puts the arrays right after the opening brace: {"name":..} becomes
		// {"weekwork":[..],"nextweekwork":[..],"name":..}; the trailing comma of content separates
		// them from the first Gson field, which exists because name and date are set from
		// TextViews and are never null.
		sb.insert(1, content);
		SharedPrefereceHelper.putString("salemanWeekTable", sb.toString());// 销售周报提格式上传
		modification(sb.toString());
		System.out.println(sb.toString());

	}

	/**
	 * Posts the assembled report; parseResponse reloads the report when the answer's message
	 * reports success.
	 */
	private void modification(String json) {
		showRequestDialog();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("type", "saleweek");
		data.put("json", json);
		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "report/modifyReport.ctl", data,
				"POST", "JSON");
	}

	/**
	 * Maps horizontal swipes to paging: in history mode left and right step pot through entries
	 * 1..tableSize, otherwise left loads the report in hId and right the one in qId.
	 */
	private class MyGestureListener extends GestureListener {

		public MyGestureListener(Context context) {
			super(context);
		}

		@Override
		public boolean left() {
			if (mHistory.getText().toString().equals("修改表")) {
				if (pot <= 1) {
					showToast("没有更多的修改记录了！");
				} else {
					pot--;
					GetModifiedReports(reportIds, "saleweek", "" + pot);
				}
			} else {
				// The string "null" is treated like a missing id.
				if (hId == null || "null".equals(hId)) {
					showToast("没有更多的销售周报表了");
				} else {
					requestData(distantId, hId, "0");
					// reportIds follows the swipe so that a later history request refers to the
					// report now shown; it is set before the answer arrives.
					reportIds = hId;
				}
			}
			return super.left();
		}

		@Override
		public boolean right() {
			if (mHistory.getText().toString().equals("修改表")) {
				// tableSize is the count from the "message" field of the last history answer, null
				// until one arrives, and otherwise must be numeric here, or Integer.valueOf throws.
				if (tableSize == null || pot == Integer.valueOf(tableSize)) {
					showToast("没有更多的修改记录了！");
				} else {
					// Example: with tableSize "3", pot goes 1, 2, 3 and a further right swipe only
					// shows the toast.
					pot++;
					GetModifiedReports(reportIds, "saleweek", "" + pot);
				}
			} else {
				if (qId == null || "null".equals(qId)) {
					showToast("没有更多的销售日报表了");
				} else {
					requestData(distantId, qId, "0");
					reportIds = qId;
				}
			}
			return super.right();
		}

	}

	/**
	 * Reads the report key from the "contentTime" extra (0 if absent) and picks whose report to
	 * load: "he" uses the "mDistantId" extra and "me" the stored own user id, while any other
	 * view_type sends no request and leaves the screen empty.
	 */
	private void initData() {
		mContentTime = getIntent().getLongExtra("contentTime", 0);
		reportIds = mContentTime + "";
		mView_type = getIntent().getStringExtra("view_type");
		mDbManager = new DBManager(this);
		if ("he".equals(mView_type)) {
			distantId = getIntent().getStringExtra("mDistantId");
			requestData(distantId, reportIds, "0");
		} else if ("me".equals(mView_type)) {
			distantId = SharedPrefereceHelper.getString("userid", "");
			requestData(distantId, reportIds, "0");
		}
	}

	/**
	 * 显示dialog
	 */
	private void showRequestDialog() {
		// Each request opens a new non-cancelable dialog and keeps only the newest in mDialog,
		// which parseResponse dismisses.
		mDialog = new ProgressDialog(SalemanWeekShowTableActivity.this);
		mDialog.setMessage("正在获取报表信息...");
		mDialog.setCancelable(false);// 是否可以按“返回键”消失
		mDialog.show();
	}

	/**
	 * 获取数据
	 */
	private void requestData(String distantId,String reportId, String type) {
		// reportId selects the report, userId its owner and requestId the viewer's stored id; the
		// answer is handled in parseResponse under this URL.
		showRequestDialog();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("reportId", reportId);
		data.put("userId", distantId);
		data.put("type", type);
		data.put("requestId", SharedPrefereceHelper.getString("userid", "")); // 搜索者ＩＤ

		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "report/getSaleWeekReport.ctl", data,
				"POST", "JSON");
	}

	private void GetModifiedReports(String reportId, String type, String index) {
		// index is the 1-based history entry taken from pot; the answer's message gives the entry
		// count and its body the report as it was.
		showRequestDialog();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("reportId", reportId);
		data.put("type", type);
		data.put("index", index);
		data.put("requestId", SharedPrefereceHelper.getString("userid", "")); // 搜索者ＩＤ

		NBRequest m_Request = new NBRequest();
		m_Request.sendRequest(m_handler, "report/getModifiedReports.ctl",
				data, "POST", "JSON");
	}

	/**
	 * This week's raw row values as the server sent them, markers included; initJson sends these
	 * back for fields left unchanged.
	 */
	private ArrayList<SalemanWeekModel> list11;

	/**
	 * Next week's raw row values, markers included, used like list11.
	 */
	private ArrayList<SalemanWeekModel> list22;

	/**
	 * Parses one report object into the views. It must run after code is set, because code "0"
	 * decides whether the new rows are read-only. All row lists and both sections are reset first,
	 * so each call replaces the previous report. A missing key makes getString throw; the
	 * exception is only printed and the rows built up to that point stay shown.
	 */
	private void getJsonList(String result) {
		try {
			JSONObject object = new JSONObject(result);

			list1 = new ArrayList<SalemanWeekModel>();
			list2 = new ArrayList<SalemanWeekModel>();

			list11 = new ArrayList<SalemanWeekModel>();
			list22 = new ArrayList<SalemanWeekModel>();

			mWeekLinear.removeAllViews();
			mNextWeekLinear.removeAllViews();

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

			// An empty string for weekwork means no rows; any other value must be an array.
			if (!"".equals(object.getString("weekwork"))) {
				JSONArray array1 = object.getJSONArray("weekwork");
				for (int i = 0; i < array1.length(); i++) {
					JSONObject weekDate = array1.getJSONObject(i);
					SalemanWeekModel model = new SalemanWeekModel();
					// Each row is a freshly inflated item, so its text starts in the layout's
					// default color and only marked fields turn red.
					LinearLayout weekline = (LinearLayout) inflater.inflate(
							R.layout.saleman_week_item, null);
					mWeekLinear.addView(weekline);

					EditText mEdNo = (EditText) weekline.findViewById(R.id.ed_no); // 销售计划
					EditText mEdWork = (EditText) weekline.findViewById(R.id.ed_work); // 工作内容和途径
					EditText mEdTime = (EditText) weekline.findViewById(R.id.ed_time); // 工作时间
					EditText mEdPlace = (EditText) weekline.findViewById(R.id.ed_place); // 地点
					EditText mEdPer = (EditText) weekline.findViewById(R.id.ed_performance); // 预计业绩
					EditText mEdReason = (EditText) weekline.findViewById(R.id.ed_reason); // 原因

					// Code "0" keeps every field of the row from taking focus, so the report can
					// be read but not edited.
					if ("0".equals(code)) {
						mEdNo.setFocusable(false);
						mEdNo.setFocusableInTouchMode(false);
						mEdWork.setFocusable(false);
						mEdWork.setFocusableInTouchMode(false);
						mEdTime.setFocusable(false);
						mEdTime.setFocusableInTouchMode(false);
						mEdPlace.setFocusable(false);
						mEdPlace.setFocusableInTouchMode(false);
						mEdPer.setFocusable(false);
						mEdPer.setFocusableInTouchMode(false);
						mEdReason.setFocusable(false);
						mEdReason.setFocusableInTouchMode(false);
					}

					Nolist.add(mEdNo);
					WorkList.add(mEdWork); // 工作内容和途径
					TimeList.add(mEdTime); // 工作时间
					PlaceList.add(mEdPlace); // 地点
					PerList.add(mEdPer); // 预计业绩
					ReasonList.add(mEdReason); // 原因

					no = weekDate.getString("no");// 销售计划
					work = weekDate.getString("work");// 工作内容和途径
					time = weekDate.getString("time");// 工作时间
					place = weekDate.getString("place");// 地点
					performance = weekDate.getString("performance");// 预计业绩
					reason = weekDate.getString("reason");// 原因

					// model1 keeps the raw values before the marker is cut off.
					SalemanWeekModel model1 = new SalemanWeekModel();
					model1.setNo(no);
					model1.setWork(work);
					model1.setTime(time);
					model1.setPlace(place);
					model1.setPerformance(performance);
					model1.setReason(reason);

					list11.add(model1);

					// Shows only the text before the first "##" and paints it red.
					// Example: "abc##" gives "abc". "##" splits into an
					// empty array, because trailing empty strings are dropped, and so shows "".
					if (no.contains("##")) {
						String[] split = no.split("##");
						if (split.length > 0) {
							no = no.split("##")[0];
						} else {
							no = "";
						}
						mEdNo.setTextColor(Color.RED);
					}
					if (work.contains("##")) {
						String[] split = work.split("##");
						if (split.length > 0) {
							work = work.split("##")[0];
						} else {
							work = "";
						}
						mEdWork.setTextColor(Color.RED);
					}
					if (time.contains("##")) {
						String[] split = time.split("##");
						if (split.length > 0) {
							time = time.split("##")[0];
						} else {
							time = "";
						}
						mEdTime.setTextColor(Color.RED);
					}

					if (place.contains("##")) {
						String[] split = place.split("##");
						if (split.length > 0) {
							place = place.split("##")[0];
						} else {
							place = "";
						}
						mEdPlace.setTextColor(Color.RED);
					}
					if (performance.contains("##")) {
						String[] split = performance.split("##");
						if (split.length > 0) {
							performance = performance.split("##")[0];
						} else {
							performance = "";
						}
						mEdPer.setTextColor(Color.RED);
					}
					if (reason.contains("##")) {
						String[] split = reason.split("##");
						if (split.length > 0) {
							reason = reason.split("##")[0];
						} else {
							reason = "";
						}
						mEdReason.setTextColor(Color.RED);
					}

					// model keeps the values as displayed, the baseline that initJson compares
					// with.
					model.setNo(no);
					model.setWork(work);
					model.setTime(time);
					model.setPlace(place);
					model.setPerformance(performance);
					model.setReason(reason);
					list1.add(model);

					mEdNo.setText(no);
					mEdWork.setText(work);
					mEdTime.setText(time);
					mEdPlace.setText(place);
					mEdReason.setText(reason);
					mEdPer.setText(performance);

				}
			}

			// Next-week rows go through the same steps with the N-prefixed keys.
			if (!"".equals(object.getString("nextweekwork"))) {
				JSONArray array2 = object.getJSONArray("nextweekwork");
				for (int i = 0; i < array2.length(); i++) {
					JSONObject weekDate = array2.getJSONObject(i);
					SalemanWeekModel model = new SalemanWeekModel();
					LinearLayout weekline = (LinearLayout) inflater.inflate(R.layout.saleman_week_item, null);
					mNextWeekLinear.addView(weekline);

					EditText mEdNo = (EditText) weekline.findViewById(R.id.ed_no); // 销售计划
					EditText mEdWork = (EditText) weekline.findViewById(R.id.ed_work); // 工作内容和途径
					EditText mEdTime = (EditText) weekline.findViewById(R.id.ed_time); // 工作时间
					EditText mEdPlace = (EditText) weekline.findViewById(R.id.ed_place); // 地点
					EditText mEdPer = (EditText) weekline.findViewById(R.id.ed_performance); // 预计业绩
					EditText mEdReason = (EditText) weekline.findViewById(R.id.ed_reason); // 原因

					if ("0".equals(code)) {
						mEdNo.setFocusable(false);
						mEdNo.setFocusableInTouchMode(false);
						mEdWork.setFocusable(false);
						mEdWork.setFocusableInTouchMode(false);
						mEdTime.setFocusable(false);
						mEdTime.setFocusableInTouchMode(false);
						mEdPlace.setFocusable(false);
						mEdPlace.setFocusableInTouchMode(false);
						mEdPer.setFocusable(false);
						mEdPer.setFocusableInTouchMode(false);
						mEdReason.setFocusable(false);
						mEdReason.setFocusableInTouchMode(false);
					}
					NextNoList.add(mEdNo);
					NWorkList.add(mEdWork); // 工作内容和途径
					NTimeList.add(mEdTime); // 工作时间
					NPlaceList.add(mEdPlace); // 地点
					NPerList.add(mEdPer); // 预计业绩
					NReasonList.add(mEdReason); // 原因

					Nno = weekDate.getString("Nno");// 销售计划
					Nwork = weekDate.getString("Nwork");// 工作内容和途径
					Ntime = weekDate.getString("Ntime");// 工作时间
					Nplace = weekDate.getString("Nplace");// 地点
					Nperformance = weekDate.getString("Nperformance");// 预计业绩
					Nreason = weekDate.getString("Nreason");// 原因

					SalemanWeekModel model1 = new SalemanWeekModel();
					model1.setNno(Nno);
					model1.setNwork(Nwork);
					model1.setNtime(Ntime);
					model1.setNplace(Nplace);
					model1.setNperformance(Nperformance);
					model1.setNreason(Nreason);

					list22.add(model1);

					if (Nno.contains("##")) {
						String[] split = Nno.split("##");
						if (split.length > 0) {
							Nno = Nno.split("##")[0];
						} else {
							Nno = "";
						}
						mEdNo.setTextColor(Color.RED);
					}
					if (Nwork.contains("##")) {
						String[] split = Nwork.split("##");
						if (split.length > 0) {
							Nwork = Nwork.split("##")[0];
						} else {
							Nwork = "";
						}
						mEdWork.setTextColor(Color.RED);
					}
					if (Ntime.contains("##")) {
						String[] split = Ntime.split("##");
						if (split.length > 0) {
							Ntime = Ntime.split("##")[0];
						} else {
							Ntime = "";
						}
						mEdTime.setTextColor(Color.RED);
					}
					if (Nplace.contains("##")) {
						String[] split = Nplace.split("##");
						if (split.length > 0) {
							Nplace = Nplace.split("##")[0];
						} else {
							Nplace = "";
						}
						mEdPlace.setTextColor(Color.RED);
					}
					if (Nperformance.contains("##")) {
						String[] split = Nperformance.split("##");
						if (split.length > 0) {
							Nperformance = Nperformance.split("##")[0];
						} else {
							Nperformance = "";
						}
						mEdPer.setTextColor(Color.RED);
					}
					if (Nreason.contains("##")) {
						String[] split = Nreason.split("##");
						if (split.length > 0) {
							Nreason = Nreason.split("##")[0];
						} else {
							Nreason = "";
						}
						mEdReason.setTextColor(Color.RED);
					}

					mEdNo.setText(Nno);
					mEdWork.setText(Nwork);
					mEdTime.setText(Ntime);
					mEdPlace.setText(Nplace);
					mEdReason.setText(Nreason);
					mEdPer.setText(Nperformance);

					model.setNno(Nno); // 销售计划
					model.setNwork(Nwork); // 工作内容和途径
					model.setNtime(Ntime); // 工作时间
					model.setNplace(Nplace); // 地点
					model.setNperformance(Nperformance); // 预计业绩
					model.setNreason(Nreason); // 原因
					
					list2.add(model);
				}
			}

			// The summary field follows the same mode: "0" locks it, "2" allows touch focus, and
			// "1" leaves it as the previous load left it.
			if ("2".equals(code)) {
				mNodule.setFocusableInTouchMode(true);
				mNodule.setFocusableInTouchMode(true);

			} else if ("0".equals(code)) {
				mNodule.setFocusableInTouchMode(false);
				mNodule.setFocusable(false);

			}

			// Header texts are cleared before each optional key is read, so a key missing from
			// this answer doesn't leave the previous report's value on screen.
			mDate.setText("");
			if (object.has("date")) {
				mDate.setText(object.getString("date"));
			} // 日期
			mName.setText("");
			if (object.has("name")) {
				mName.setText(object.getString("name"));
			} // 标题
			mNodule.setText("");
			// Restores the default colors, since a red summary from an earlier load would
			// otherwise stay red.
			mNodule.setTextColor(mNoduleColors);
			nodule = "";
			if (object.has("nodule")) {
				nodule = object.getString("nodule");
				if (nodule.contains("##")) {
					String[] split = nodule.split("##");
					if (split.length > 0) {
						nodule = nodule.split("##")[0];
					} else {
						nodule = "";
					}
					mNodule.setTextColor(Color.RED);
				}
				mNodule.setText(nodule);
			} // 其他

			// id and userId keep their previous values when absent, unlike the text views, and
			// initJson sends them back.
			if (object.has("id")) {
				id = object.getString("id");
			}

			mUpdateBy.setText("");
			if (object.has("updateBy")) {
				updateBy = object.getString("updateBy");
				mUpdateBy.setText(updateBy);
			} // 修改人

			if (object.has("userId")) {
				userId = object.getString("userId");
			}

			mUpdateTime.setText("");
			if (object.has("updateTime")) {
				updateTime = object.getString("updateTime");
				mUpdateTime.setText(updateTime);
			} // 修改时间

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles answers for all three URLs: it dismisses the dialog, shows a timeout toast on error,
	 * and otherwise dispatches on request.getUrl().
	 */
	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		mDialog.dismiss();
		try {
			if (request.getError() != null) {
				showToast("连接超时，请稍后重试。");
			} else {
				if ("report/getSaleWeekReport.ctl".equals(request.getUrl())) {
					JSONObject object = request.getJSONObject();
					// Codes "0" and "2" differ only in the mode stored in code and the save
					// button's visibility, and code is set before getJsonList reads it. Body
					// elements may carry the report, recognized by an id key, and the neighbour
					// ids qId and hId; ids absent from the answer keep their earlier values.
					if ("0".equals(object.getString("code"))) {
						code = "0";
						mSave.setVisibility(View.GONE);
						JSONArray array = object.getJSONArray("body");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object2 = array.getJSONObject(i);
							if (object2.has("id")) {
								getJsonList(object2.toString());
							}
							if (object2.has("qId")) {
								qId = object2.getString("qId");
							}
							if (object2.has("hId")) {
								hId = object2.getString("hId");
							}
						}
					} else if ("2".equals(object.getString("code"))) {
						code = "2";
						mSave.setVisibility(View.VISIBLE);
						JSONArray array = object.getJSONArray("body");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object2 = array.getJSONObject(i);
							if (object2.has("id")) {
								getJsonList(object2.toString());
							}
							if (object2.has("qId")) {
								qId = object2.getString("qId");
							}
							if (object2.has("hId")) {
								hId = object2.getString("hId");
							}
						}
					} else {
						showToast("加载失败，请重新尝试！");
					}
				}

				/*
				 * 修改报表
				 */
				if ("report/modifyReport.ctl".equals(request.getUrl())) {
					JSONObject object = request.getJSONObject();
					if (object != null) {
						if (object.has("message")) {
							// Only this exact success message brings the toast and a reload of the
							// saved report by id; any other answer is silent.
							if ("操作成功".equals(object.getString("message"))) {
								showToast("修改成功！");
								requestData(distantId, id, "0");
							}
						}
					}
				}
				/*
				 * 获取历史数据
				 */
				if ("report/getModifiedReports.ctl"
						.equals(request.getUrl())) {
					if (request != null) {
						JSONObject object = request.getJSONObject();
						if (object.has("message")) {
							// Here message holds the number of history entries, which right() uses
							// as the upper bound.
							tableSize = object.getString("message");

							// History answers carry code as a number; values other than 0 and 2
							// become "1".
							if (object.getInt("code") == 0) {
								code = "0";
							} else {
								if (object.getInt("code") == 2) {
									code = "2";
								} else {
									code = "1";
								}
							}

							// body is a single report object, unlike the array in a report answer,
							// and replaces the displayed rows.
							JSONObject body = object.getJSONObject("body");
							getJsonList(body.toString());

						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
