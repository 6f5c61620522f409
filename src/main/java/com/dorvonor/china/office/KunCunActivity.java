/*
 * Shows a stock-report table for one customer visit, with one row per product passed in the
 * intent, and posts it to the server or reloads a saved report. onCreate builds nine parallel
 * columns of cells, and the lists list1 to list7 keep the data cells in row order. initJson,
 * showtext and the column watchers all index those lists by the same row number. Editing a numeric
 * cell re-sums its column into a total label. Tapping a date cell stores the row index in
 * preferences, opens a DatePickerDialog through dateandtimeHandler, and updateDateDisplay writes
 * the chosen date back to that row. Both requests go through NBRequest1, and parseResponse tells
 * them apart by URL.
 */
package com.dorvonor.china.office;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.PromotionModel;
import com.dorvonor.china.jstx.model.PromotionModel1;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.MyScrollView1;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parseResponse overrides the base-class hook, and both requests pass m_handler, which is
 * inherited from NBActivity1.
 */
public class KunCunActivity extends NBActivity1 {
	// 完成（提交）按钮
	private Button btn_file;

	private EditText ed_client_remark;// 备注输入框

	/**
	 * Product names from the intent. Their count sets the number of table rows, and every column
	 * list ends up with one view per entry.
	 */
	private ArrayList<String> name;
	/**
	 * Product ids in the same order as name. initJson reads sn_no.get(i) for each submitted row,
	 * so this list must be at least as long as name.
	 */
	private ArrayList<String> sn_no;

	private MyScrollView1 sv_left;
	private MyScrollView1 sv_updown;

	private ProgressDialog mDialog;

	/**
	 * Cell lists indexed by row: list1 period, list2 currentIn, list3 currentSale, list4 date,
	 * list5 currentRepertory, and list6 and list7 the two read-only columns at the end.
	 */
	private List<View> list1;
	private List<View> list2;
	private List<View> list3;
	private List<View> list4;
	private List<View> list5;
	private List<View> list6;
	private List<View> list7;
	// 获取当前系统的年月日
	private int mYear;
	/**
	 * Year, zero-based month and day for the date picker, as Calendar and DatePickerDialog use
	 * them. updateDateDisplay adds one to the month before printing it.
	 */
	private int mMonth;
	private int mDay;
	private String customerId;// 客户id
	private String visitNo;// 拜访编号
	/**
	 * Set by initJson1 and read right after it by initJson in the same submit.
	 */
	private String promotionJson;// 生成的表头json
	// 日期选择框组件静态值
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Message code the date cells post to dateandtimeHandler. It equals 0, the default value of
	 * Message.what.
	 */
	private static final int SHOW_DATAPICK = 0;
	private TextView tv_date;
	private String visitName;
	private String customerName;// 客户名称
	/**
	 * Defaults to true when the extra is absent. When false, the remark and every input column
	 * become non-editable and the submit button is hidden.
	 */
	private boolean ischanged;// 判断拜访主状态是否可改
	private String check;// 判断连接页面传递过来的check值
	private ArrayList<PromotionModel> modellist = null;// 生成的表体list集合
	private ArrayList<PromotionModel1> modelList;// 连接后台显示的list集合
	private String remark;// 连接后台传回数据显示的备注数据
	private TextView edt_heji1;
	private TextView edt_heji2;
	private TextView edt_heji3;
	private TextView edt_heji4;
	private TextView edt_heji5;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kucun);
		visitName = getIntent().getStringExtra("visityName");
		customerId = getIntent().getStringExtra("customerId");
		customerName = getIntent().getStringExtra("customerName");
		visitNo = getIntent().getStringExtra("visitNo");
		name =  getIntent().getStringArrayListExtra("productlist");
		sn_no = getIntent().getStringArrayListExtra("productIDlist");
		check = getIntent().getStringExtra("check");
		ischanged = getIntent().getBooleanExtra("ischanged", true);
		TextView client = (TextView) findViewById(R.id.client);
		client.setText(visitName);
		btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		// The spinner opens before the JSON is built. parseResponse closes it on a false reply, or
		// just before finish on a successful save.
		btn_file.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog();
				initJson();
			}
		});
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		ed_client_remark = (EditText) findViewById(R.id.ed_client_remark);
		ed_client_remark
				.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		if (!ischanged) {
			ed_client_remark.setFocusableInTouchMode(false);
			ed_client_remark.setKeyListener(null);
			btn_file.setVisibility(View.INVISIBLE);
		}
		SharedPrefereceHelper.getString("customerName", "");
		SharedPrefereceHelper.getString("linkman", "");
		SharedPrefereceHelper.getString("linkmanMobile", "");
		SharedPrefereceHelper.getString("typeName", "");
		SharedPrefereceHelper.getString("severalStores", "");
		SharedPrefereceHelper.getString("singleFee", "");
		
		// 初始化页面组件
		edt_heji1 = (TextView) findViewById(R.id.edt_heji1);
		edt_heji2 = (TextView) findViewById(R.id.edt_heji2);
		edt_heji3 = (TextView) findViewById(R.id.edt_heji3);
		edt_heji4 = (TextView) findViewById(R.id.edt_heji4);
		edt_heji5 = (TextView) findViewById(R.id.edt_heji5);
		list1 = new ArrayList<View>();
		list2 = new ArrayList<View>();
		list3 = new ArrayList<View>();
		list4 = new ArrayList<View>();
		list5 = new ArrayList<View>();
		list6 = new ArrayList<View>();
		list7 = new ArrayList<View>();
		
		LinearLayout linearc1 = (LinearLayout) findViewById(R.id.linearc1);
		LinearLayout linearc2 = (LinearLayout) findViewById(R.id.linearc2);
		LinearLayout linear3 = (LinearLayout) findViewById(R.id.linear3);
		LinearLayout linear4 = (LinearLayout) findViewById(R.id.linear4);
		LinearLayout linear5 = (LinearLayout) findViewById(R.id.linear5);
		LinearLayout linear6 = (LinearLayout) findViewById(R.id.linear6);
		LinearLayout linear7 = (LinearLayout) findViewById(R.id.linear7);
		LinearLayout linear8 = (LinearLayout) findViewById(R.id.linear8);
		LinearLayout linear9 = (LinearLayout) findViewById(R.id.linear9);
		
		sv_left = (MyScrollView1) findViewById(R.id.sv_left);
		sv_updown = (MyScrollView1) findViewById(R.id.sv_upAndDown);
		// The two scroll views copy each other's vertical offset, so the index and name columns
		// stay lined up with the scrolling data columns.
		sv_left.setOnScrollListener(new MyScrollView1.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				sv_updown.smoothScrollTo(0, scrollY);
			}
		});
		sv_updown.setOnScrollListener(new MyScrollView1.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				sv_left.smoothScrollTo(0, scrollY);
			}
		});

		// The string resource y120 is parsed as a float and rounded. Every cell in all nine
		// columns uses this height, so rows line up across the separate LinearLayouts.
		int rowHeight = Math.round(Float.valueOf(getString(R.string.y120)));
		// Each column adds a cell and then a 1-pixel black divider for each product, so each
		// layout holds twice as many children as there are products. Row numbers start at 1, the
		// same numbering initJson sends as sequ.
		for (int i = 0; i < name.size(); i++) {
			TextView text = new TextView(this);
			text.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, rowHeight));
			text.setText((i + 1) + "");
			text.setGravity(Gravity.CENTER);
			View view = new View(this);
			view.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);
			linearc1.addView(text);
			linearc1.addView(view);
		}

		for (int i = 0; i < name.size(); i++) {
			TextView text = new TextView(this);
			text.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, rowHeight));
			text.setGravity(Gravity.CENTER);
			String name1 = name.get(i);
			text.setText(name1);
			View view = new View(this);
			view.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);
			linearc2.addView(text);
			linearc2.addView(view);
		}

		// Period column. Cells are editable only when ischanged is true. The key listener allows
		// digits and '.', so text such as "1.2.3" can still be typed, and the parse fallbacks
		// treat it as 0.
		for (int i = 0; i < name.size(); i++) {
			EditText text = new EditText(this);
			text.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, rowHeight));
			text.setGravity(Gravity.CENTER);
			text.setBackground(null);
			text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			View view = new View(this);
			if (!ischanged) {
				text.setFocusable(false);
				text.setKeyListener(null);
			} else {
				text.setKeyListener(new NumberKeyListener() {
					public int getInputType() {
						return android.text.InputType.TYPE_CLASS_NUMBER;
					}

					@Override
					protected char[] getAcceptedChars() {
						char[] numberChars = { '1', '2', '3', '4', '5', '6',
								'7', '8', '9', '0', '.' };
						return numberChars;
					}
				});
			}
			text.setTextSize(12.0f);
			view.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);
			linear3.addView(text);
			linear3.addView(view);
			list1.add(text);
		}

		for (int i = 0; i < name.size(); i++) {
			EditText text = new EditText(this);
			text.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, rowHeight));
			text.setGravity(Gravity.CENTER);
			text.setBackground(null);
			text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			if (!ischanged) {
				text.setFocusable(false);
				text.setKeyListener(null);
			} else {
				text.setKeyListener(new NumberKeyListener() {
					public int getInputType() {
						return android.text.InputType.TYPE_CLASS_NUMBER;
					}

					@Override
					protected char[] getAcceptedChars() {
						char[] numberChars = { '1', '2', '3', '4', '5', '6',
								'7', '8', '9', '0', '.' };
						return numberChars;
					}
				});
			}
			text.setTextSize(12.0f);
			View view = new View(this);
			view.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);
			linear4.addView(text);
			linear4.addView(view);
			list2.add(text);
		}

		for (int i = 0; i < name.size(); i++) {
			EditText text = new EditText(this);
			text.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, rowHeight));
			text.setGravity(Gravity.CENTER);
			text.setBackground(null);
			text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			if (!ischanged) {
				text.setFocusable(false);
				text.setKeyListener(null);
			} else {
				text.setKeyListener(new NumberKeyListener() {
					public int getInputType() {
						return android.text.InputType.TYPE_CLASS_NUMBER;
					}

					@Override
					protected char[] getAcceptedChars() {
						char[] numberChars = { '1', '2', '3', '4', '5', '6',
								'7', '8', '9', '0', '.' };
						return numberChars;
					}
				});
			}
			text.setTextSize(12.0f);
			View view = new View(this);
			view.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);
			linear5.addView(text);
			linear5.addView(view);
			list3.add(text);
		}

		// Date column of plain TextViews filled from the picker. getOnclick later attaches click
		// listeners that check ischanged themselves, because setOnClickListener makes a view
		// clickable again.
		for (int i = 0; i < name.size(); i++) {
			TextView text = new TextView(this);
			text.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, rowHeight));
			text.setGravity(Gravity.CENTER);
			text.setBackground(null);
			if (!ischanged) {
				text.setClickable(false);
			}
			View view = new View(this);
			text.setTextSize(12.0f);
			view.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);
			linear6.addView(text);
			linear6.addView(view);
			list4.add(text);

		}

		for (int i = 0; i < name.size(); i++) {
			EditText text = new EditText(this);
			text.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, rowHeight));
			text.setGravity(Gravity.CENTER);
			text.setBackground(null);
			text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			if (!ischanged) {
				text.setFocusable(false);
				text.setKeyListener(null);
			} else {
				text.setKeyListener(new NumberKeyListener() {
					public int getInputType() {
						return android.text.InputType.TYPE_CLASS_NUMBER;
					}

					@Override
					protected char[] getAcceptedChars() {
						char[] numberChars = { '1', '2', '3', '4', '5', '6',
								'7', '8', '9', '0', '.' };
						return numberChars;
					}
				});
			}
			text.setTextSize(12.0f);
			View view = new View(this);
			view.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);
			linear7.addView(text);
			linear7.addView(view);
			list5.add(text);
		}

		// Two read-only columns with no text set here. initJson still reads the list7 cell text as
		// groupId.
		for (int i = 0; i < name.size(); i++) {
			TextView text = new TextView(this);
			text.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, rowHeight));
			text.setGravity(Gravity.CENTER);
			View view = new View(this);
			view.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);
			linear8.addView(text);
			linear8.addView(view);
			list6.add(text);
		}

		for (int i = 0; i < name.size(); i++) {
			TextView text = new TextView(this);
			text.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, rowHeight));
			text.setGravity(Gravity.CENTER);
			View view = new View(this);
			view.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);
			linear9.addView(text);
			linear9.addView(view);
			list7.add(text);
		}
		// 获取当前系统的年月日
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// initHeji walks list1 and indexes list2, list3 and list5 by the same row, so every list
		// must be filled before it runs.
		initHeji(); 
		// 设置日期组件的点击事件
		getOnclick();
		// check equal to "1" loads saved data for this visit. The cells are filled later, when the
		// response arrives.
		if ("1".equals(check)) {
			loadData();
		}
	}

	// 为日期组件添加点击事件（动态添加）
	private void getOnclick() {
		for (int i = 0; i < list4.size(); i++) {
			// k is captured per row so that each listener stores its own row index.
			final int k = i;
			tv_date = (TextView) list4.get(i);
			tv_date.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ischanged) {
						// Stores the tapped row so updateDateDisplay, which runs after the picker
						// callback, knows which cell to fill.
						SharedPrefereceHelper.putString("datelocation", k);
						// msg.what keeps its default 0, which equals SHOW_DATAPICK, so the picker
						// opens whichever date cell was tapped.
						Message msg = new Message();
						if (tv_date.equals((TextView) v))
							msg.what = SHOW_DATAPICK;
						dateandtimeHandler.sendMessage(msg);
					}
				}
			});
		}
	}

	// 生成Dialog对象
	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for any id other than DATE_DIALOG_ID. With showDialog the activity builds
		// one dialog per id and reuses it, so mYear, mMonth and mDay are read only the first time.
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	// 日期组件中的数据回调
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * Created with the activity on the main thread. It only turns SHOW_DATAPICK into
	 * showDialog(DATE_DIALOG_ID).
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	// 点击确定显示日期的操作函数
	private void updateDateDisplay() {
		// Uses the row index saved by the click handler, or 0 if none was stored. The month and
		// day are padded to two digits: month index 2 and day 7 print as "-03-07" after the year.
		int location = SharedPrefereceHelper.getInt("datelocation", 0);
		TextView tv_data = (TextView) list4.get(location);
		tv_data.setText(new StringBuilder()
				.append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
						: (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	// 生成提交Json
	private void initJson() {
		// Builds the header first so promotionJson is current before it goes into the request.
		initJson1();
		modellist = new ArrayList<PromotionModel>();
		// A row is sent only if at least one of its five input cells is non-empty. Empty cells
		// stay unset on the model instead of being sent as empty strings. sequ is the 1-based row
		// number: the third row is sent as "3", which showtext maps back to index 2.
		for (int i = 0; i < list1.size(); i++) {
			EditText period = (EditText) list1.get(i);
			EditText currentIn = (EditText) list2.get(i);
			EditText currentSale = (EditText) list3.get(i);
			TextView time = (TextView) list4.get(i);
			EditText currentRepertory = (EditText) list5.get(i);
			TextView snNo = (TextView) list6.get(i);
			TextView groupId = (TextView) list7.get(i);
			int num = i + 1;

			// 只提交有填写内容的行
			if (!"".equals(period.getText().toString())
					|| !"".equals(currentIn.getText().toString())
					|| !"".equals(currentSale.getText().toString())
					|| !"".equals(time.getText().toString())
					|| !"".equals(currentRepertory.getText().toString())) {
				PromotionModel m_bean = new PromotionModel();
				m_bean.setSequ("" + num);
				if (!"".equals(period.getText().toString())) {
					m_bean.setPeriod(period.getText().toString());
				}
				if (!"".equals(currentIn.getText().toString())) {
					m_bean.setCurrentIn(currentIn.getText().toString());
				}
				if (!"".equals(currentSale.getText().toString())) {
					m_bean.setCurrentSale(currentSale.getText().toString());
				}
				if (!"".equals(time.getText().toString())) {
					m_bean.setTime(time.getText().toString());
				}
				if (!"".equals(currentRepertory.getText().toString())) {
					m_bean.setCurrentRepertory(currentRepertory
							.getText().toString());
				}
				// The product id comes from the intent list by row, not from the list6 cell.
				m_bean.setSnNo(sn_no.get(i));
				m_bean.setGroupId(groupId.getText().toString());
				modellist.add(m_bean);
			}
		}
		Gson gson = new Gson();
		// If no row has data, detailJson is the empty array "[]" and the request is still sent.
		String detailJson = gson.toJson(modellist);
		HashMap<Object, Object> param = new HashMap<Object, Object>();
		param.put("promotionJson", promotionJson);
		param.put("detailJson", detailJson);
		NBRequest1 request = new NBRequest1();
		// The reply reaches parseResponse with this path as request.getUrl(). Any URL other than
		// the load path is treated as the save reply.
		request.sendRequest(m_handler,
				"/app/baseVisitRepertory/saveRepertory.htk", param, "POST",
				"JSON");

	}

	// 生成提交表头Json
	private void initJson1() {
		// The header is wrapped in a one-element list, so promotionJson is a JSON array holding
		// one object. remark is set only when non-empty, and personalNo uses the same preference
		// key as loadData.
		PromotionModel m_bean = new PromotionModel();
		List<PromotionModel> list = new ArrayList<PromotionModel>();
		m_bean.setCustomerId(customerId);
		if (!"".equals(ed_client_remark.getText().toString())) {
			m_bean.setRemark(ed_client_remark.getText().toString());
		}
		m_bean.setPersonalNo(SharedPrefereceHelper.getString("userAisinNum", ""));
		m_bean.setName(visitName);
		m_bean.setVisitNo(visitNo);
		list.add(m_bean);
		Gson gson = new Gson();
		promotionJson = gson.toJson(list);
	}

	// 连接后台请求数据
	public void loadData() {
		// showtext closes this spinner when the data arrives, and parseResponse closes it on a
		// false reply or a JSON error.
		this.showProgressDialog();
		HashMap<String, String> param = new HashMap<String, String>();
		// Date read from the "tv_date" preference, or an empty string when it was never stored.
		String date = SharedPrefereceHelper.getString("tv_date", "");
		param.put("customerId", customerId);
		param.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		param.put("date", date);
		param.put("visitNo", visitNo);
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler,
				"/app/baseVisitRepertory/getRepertory.htk", param, "POST",
				"JSON");
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		JSONObject json_success;
		try {
			// A missing required key below throws JSONException, which is printed here and closes
			// the progress dialog.
			json_success = request.getJSONObject();// success 查询成功
			// A null body, or one without a "success" key, falls through with no action.
			if (json_success != null && json_success.has("success")) {
				Object successValue = json_success.get("success");
				// success is compared as text, so a boolean true and the string "true" are handled
				// the same way.
				String success = successValue.toString();
				System.out.println("返回 " + request.getJSONObject());
				if (success.equals("false")) {
					// success = false 查询失败
					this.closeProgressDialog();
					Object msgValue = json_success.get("msg");
					String msg = msgValue.toString();
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
				if (success.equals("true")) {
					// success = true 查询成功
					if (request.getUrl().equals(
							"/app/baseVisitRepertory/getRepertory.htk")) {
						// Each detail item needs period, currentIn, currentSale, currentRepertory
						// and an integer sequ. time is optional, and optString turns a missing
						// value into "".
						JSONObject jsonObj1 = json_success.getJSONObject("data");
						JSONArray array = jsonObj1.getJSONArray("detailJson");
						modelList = new ArrayList<PromotionModel1>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject user = array.getJSONObject(i);
							PromotionModel1 m_bean = new PromotionModel1();
							m_bean.setPeriod(user.getString("period"));
							m_bean.setCurrentIn(user.getString("currentIn"));
							m_bean.setCurrentSale(user.getString("currentSale"));
							m_bean.setCurrentRepertory(user.getString("currentRepertory"));
							m_bean.setTime(user.optString("time"));
							m_bean.setSegu1(user.getInt("sequ"));
							modelList.add(m_bean);
						}
						// remark comes from data.promotionJson, which must be a JSON object with a
						// "remark" string.
						JSONObject jsonObj2 = jsonObj1.getJSONObject("promotionJson");
						remark = jsonObj2.getString("remark");
						showtext();
					} else {
						// A successful reply from any other URL is the save, so the screen shows a
						// toast and closes.
						Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
						this.closeProgressDialog();
						this.finish();
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			closeProgressDialog();
		}
	}

	/**
	 * Creates and shows the spinner only when none is open, so repeated taps don't stack dialogs.
	 * The user can cancel it with back, and the dismiss listener then clears mDialog so the next
	 * call builds a new one.
	 */
	private void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	private void closeProgressDialog() {
		// Does nothing when mDialog is already null, for example after the user cancelled the
		// spinner.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Adds one watcher to each cell of the period, in, sale and repertory columns. Each watcher
	 * re-sums its whole column, so editing any row refreshes that column's total.
	 */
	public void initHeji() {
		for (int i = 0; i < list1.size(); i++) {
			EditText edt_period = (EditText) list1.get(i);
			EditText edt_currentIn = (EditText) list2.get(i);
			EditText edt_currentSale = (EditText) list3.get(i);
			EditText edt_currentRepertory = (EditText) list5.get(i);
			edt_period.addTextChangedListener(new MyTextWatcher(edt_heji1,
					list1));
			edt_currentIn.addTextChangedListener(new MyTextWatcher(edt_heji2,
					list2));
			edt_currentSale.addTextChangedListener(new MyTextWatcher(
					edt_heji3, list3));
			edt_currentRepertory.addTextChangedListener(new MyTextWatcher(
					edt_heji5, list5));
		}
	}

	public void showtext() {
		// remark is never null here, because getString throws instead of returning null.
		ed_client_remark.setText(remark.toString());
		float s1 = 0;
		float s2 = 0;
		float s3 = 0;
		float s4 = 0;
		// sequ from the server starts at 1 and must lie between 1 and the row count. For example,
		// sequ 3 fills the cells at index 2.
		for (int i = 0; i < modelList.size(); i++) {
			PromotionModel1 m_bean = modelList.get(i);
			int sorc = m_bean.getSegu1();
			TextView edt_period = (TextView) list1.get(sorc - 1);
			TextView edt_currentIn = (TextView) list2.get(sorc - 1);
			TextView edt_currentSale = (TextView) list3.get(sorc - 1);
			TextView tv_daTextView= (TextView) list4.get(sorc - 1);
			TextView edt_currentRepertory = (TextView) list5.get(sorc - 1);
			// Setting these texts fires the column watchers. The sums computed below then
			// overwrite the total labels with values from the server data.
			edt_period.setText(m_bean.getPeriod().toString());
			edt_currentIn.setText(m_bean.getCurrentIn().toString());
			edt_currentSale.setText(m_bean.getCurrentSale().toString());
			tv_daTextView.setText(m_bean.getTime().toString());
			edt_currentRepertory.setText(m_bean
					.getCurrentRepertory().toString());
			// Totals are floats printed with Float's toString: 3 and 4.5 give "7.5", and 2 and 1
			// give "3.0".
			if (!"".equals(m_bean.getPeriod().toString())) {
				float value = parseCell(m_bean.getPeriod().toString());
				s1 += value;
			}
			if (!"".equals(m_bean.getCurrentIn().toString())) {
				float value = parseCell(m_bean.getCurrentIn().toString());
				s2 += value;
			}
			if (!"".equals(m_bean.getCurrentSale().toString())) {
				float value = parseCell(m_bean.getCurrentSale().toString());
				s3 += value;
			}
			if (!"".equals(m_bean.getCurrentRepertory().toString())) {
				float value = parseCell(m_bean.getCurrentRepertory()
						.toString());
				s4 += value;
			}

		}
		edt_heji1.setText(s1 + "");
		edt_heji2.setText(s2 + "");
		edt_heji3.setText(s3 + "");
		edt_heji5.setText(s4 + "");
		// Closes the spinner opened by loadData.
		this.closeProgressDialog();
	}

	// 无法解析的值（如单独的"."）不计入合计
	private float parseCell(String v) {
		try {
			return Float.valueOf(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void LeftAction(View v) {
		finish();
	}

	// 输入变化时重新计算对应列的合计
	class MyTextWatcher implements TextWatcher {
		private TextView heji;
		private List<View> list;

		public MyTextWatcher(TextView edt_heji, List<View> list1) {
			this.heji = edt_heji;
			this.list = list1;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			float s5 = 0;
			// The loop is bounded by the activity's list1 rather than list, but every column list
			// has one entry per product, so the sizes agree. Each call re-sums every cell: "2", ""
			// and "1.5" give "3.5".
			for (int j = 0; j < list1.size(); j++) {
				EditText edt_currentIn = (EditText) list.get(j);
				
				if (!"".equals(edt_currentIn
						.getText().toString())) {
					try {
						float day6 = Float.valueOf(edt_currentIn.getText()
								.toString());
						s5 += day6;
					} catch (NumberFormatException e) {
						// 未输入完整的数字（如单独的"."）不计入合计
					}
				}
			}
			heji.setText(s5 + "");
		}
	}

}
