/*
 * Shows and edits the sales figures for one customer visit as a table with one row per product
 * passed in the Intent. onCreate builds five parallel columns (row number, product name, start
 * date, end date, sales amount) and keeps the date and sales views in lists that share row indexes
 * with sn_no. A date-cell click stores its row and column in SharedPrefereceHelper, then posts to
 * dateandtimeHandler, which opens the date picker. When a date is picked, updateDateDisplay reads
 * those keys back to find the cell. When check is "1", loadData fetches saved rows, and uploadJson
 * posts the filled rows. parseResponse handles both replies, telling them apart by URL.
 */
package com.dorvonor.china.jstx;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.XiaoLianModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拜访模块里面的销量
 * 
 */
public class XiaoLiangActivity1 extends NBActivity1 {

	/**
	 * A new Message already has what 0, so every message posted by the click listeners matches
	 * this case in dateandtimeHandler.
	 */
	private static final int SHOW_DATAPICK = 0;
	/**
	 * Passed to showDialog and matched in onCreateDialog to build the date picker.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private LinearLayout lin_product, lin_date1, lin_date2, lin_sales;
	/**
	 * name and sn_no are parallel: row i shows name.get(i) and is uploaded or matched with
	 * sn_no.get(i). Rows are counted by name.size(), so sn_no needs at least as many entries.
	 */
	private ArrayList<String> name;
	private ArrayList<String> sn_no;
	/**
	 * Row i of the table is element i of each of these lists.
	 */
	private ArrayList<View> list_date1, list_date2, list_sales;
	private TextView tv_date1, tv_date2;
	/**
	 * Last picked date, starting at today; the month is zero-based as in Calendar.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * False puts the screen in read-only mode: no finish button, no date picking, no sales
	 * editing.
	 */
	private boolean ischanged;
	private String check;
	private ArrayList<XiaoLianModel> saleList;
	/**
	 * Null whenever no progress dialog is showing.
	 */
	private ProgressDialog mDialog;
	private String visitName, customerId, customerName, visitNo;
	/**
	 * Filled by initJson1 just before uploadJson sends it.
	 */
	private String promotionJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiao_liang_activity1);
		// 获取通过上一个页面Intent传递过来的指是
		visitName = getIntent().getStringExtra("visityName");
		customerId = getIntent().getStringExtra("customerId");
		customerName = getIntent().getStringExtra("customerName");
		visitNo = getIntent().getStringExtra("visitNo");
		// 从上一个页面Intent
		name = this.getIntent().getStringArrayListExtra("productlist");
		sn_no = this.getIntent().getStringArrayListExtra("productIDlist");
		check = getIntent().getStringExtra("check");
		ischanged = getIntent().getBooleanExtra("ischanged", true);
		// 客户名
		TextView client = (TextView) findViewById(R.id.client);
		TextView tv_custom = (TextView) findViewById(R.id.tv_customername);
		client.setText(visitName);
		tv_custom.setText(customerName);
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		btn_file.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadJson();

			}
		});
		// INVISIBLE keeps the button's space in the layout.
		if (!ischanged) {
			btn_file.setVisibility(View.INVISIBLE);
		}
		LinearLayout lin_num = (LinearLayout) findViewById(R.id.lin_num);
		lin_product = (LinearLayout) findViewById(R.id.lin_product);
		lin_date1 = (LinearLayout) findViewById(R.id.lin_date1);
		lin_date2 = (LinearLayout) findViewById(R.id.lin_date2);
		lin_sales = (LinearLayout) findViewById(R.id.lin_sales);
		list_date1 = new ArrayList<View>();
		list_date2 = new ArrayList<View>();
		list_sales = new ArrayList<View>();
		// The row height comes from a string resource parsed as a float and rounded, and every
		// column uses it so the rows line up.
		String str = getString(R.string.y120);
		Float valueOfs = Float.valueOf(str);
		int round = Math.round(valueOfs);
		for (int i = 0; i < name.size(); i++) {
			TextView textView = new TextView(this);

			textView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, round));
			// Row numbers are 1-based.
			textView.setText(i + 1 + "");
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.backgrounshape);
			lin_num.addView(textView);
		}
		for (int i = 0; i < name.size(); i++) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, round));
			textView.setText(name.get(i));
			textView.setTextSize(12);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.backgrounshape);
			lin_product.addView(textView);
		}
		for (int i = 0; i < name.size(); i++) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, round));
			// Date cells start empty; uploadJson skips any row whose dates or amount are still
			// empty.
			textView.setText("");
			textView.setTextSize(12);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.backgrounshape);
			lin_date1.addView(textView);
			list_date1.add(textView);
		}

		for (int i = 0; i < name.size(); i++) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, round));
			textView.setText("");
			textView.setTextSize(12);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.backgrounshape);
			lin_date2.addView(textView);
			list_date2.add(textView);
		}
		for (int i = 0; i < name.size(); i++) {
			EditText editText = new EditText(this);
			editText.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, round));
			editText.setGravity(Gravity.CENTER);
			editText.setBackgroundResource(R.drawable.backgrounshape);
			editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			// In read-only mode the field takes no focus and no key input.
			if (!ischanged) {
				editText.setFocusable(false);
				editText.setKeyListener(null);
			} else {
				// Only digits and '.' are accepted; the amount is kept and sent as text.
				editText.setKeyListener(new NumberKeyListener() {

					@Override
					public int getInputType() {
						return InputType.TYPE_CLASS_NUMBER;
					}

					@Override
					protected char[] getAcceptedChars() {
						char[] numberChars = { '1', '2', '3', '4', '5', '6',
								'7', '8', '9', '0', '.' };
						return numberChars;
					}

				});
			}
			editText.setTextSize(12);
			lin_sales.addView(editText);
			list_sales.add(editText);

		}

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		getOnClick();
		// The literal comes first, so a missing "check" extra simply skips loading.
		if ("1".equals(check)) {
			loadData();
		}
	}

	/**
	 * Asks for the saved sales of this customer, user and visit. The reply arrives through
	 * m_handler in parseResponse, which fills the rows via Showtext.
	 */
	private void loadData() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("customerId", customerId);
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum",
				""));
		data.put("visitNo", visitNo);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler,
				"/app/baseVisitSales/getSales.htk", data, "POST", "JSON");
	}

	// 获取点击事件
	private void getOnClick() {
		// Each start cell remembers its row in k. On click it stores k under "starttime" and
		// "start" under "time", which updateDateDisplay later reads to pick the cell.
		for (int i = 0; i < list_date1.size(); i++) {
			final int k = i;
			tv_date1 = (TextView) list_date1.get(i);
			tv_date1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ischanged) {
						SharedPrefereceHelper.putString("starttime", k);
						SharedPrefereceHelper.putString("time", "start");
						Message msg = new Message();
						if (tv_date1.equals((TextView) v)) {
							msg.what = SHOW_DATAPICK;
						}
						dateandtimeHandler.sendMessage(msg);
					}
				}
			});

		}
		// Same as the start column, but uses the "endtime" key and the "end" flag.
		for (int i = 0; i < list_date2.size(); i++) {
			final int m = i;
			tv_date2 = (TextView) list_date2.get(i);
			tv_date2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ischanged) {
						SharedPrefereceHelper.putString("endtime", m);
						SharedPrefereceHelper.putString("time", "end");
						Message msg = new Message();
						if (tv_date2.equals((TextView) v)) {
							msg.what = SHOW_DATAPICK;
						}

						dateandtimeHandler.sendMessage(msg);
					}

				}
			});
		}
	}

	// 更新日期显示
	private void updateDateDisplay() {
		// Writes the picked date as year-MM-dd, padding month and day. For example, mMonth 2 and
		// mDay 5 give "-03-05". Any "time" value other than "start" selects the end column.
		TextView tv_data;
		if (SharedPrefereceHelper.getString("time", "").equals("start")) {
			int i = SharedPrefereceHelper.getInt("starttime", 0);
			tv_data = (TextView) list_date1.get(i);
		} else {
			int i = SharedPrefereceHelper.getInt("endtime", 0);
			tv_data = (TextView) list_date2.get(i);
		}
		tv_data.setText(new StringBuilder()
				.append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}

	/**
	 * Created as an activity field on the main thread, so it shows the dialog on that thread.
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

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		case DATE_DIALOG_ID:
			// The picker starts at the current mYear, mMonth and mDay. showDialog creates a
			// managed dialog only once per id and reuses it after that.
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);

		}
		return null;
	}

	/**
	 * Saves the chosen date before updateDateDisplay formats it into the remembered cell.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * Gathers rows that have both dates and an amount, into detail records keyed by sn_no. The
	 * first row whose start is after its end shows a toast, closes the progress dialog and stops
	 * the whole upload. Equal dates pass because compareTo returns 0.
	 */
	private void uploadJson() {
		initJson1();
		ArrayList<XiaoLianModel> list1 = new ArrayList<XiaoLianModel>();
		for (int i = 0; i < name.size(); i++) {
			DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			TextView tv_date1 = (TextView) list_date1.get(i);
			TextView tv_date2 = (TextView) list_date2.get(i);
			EditText edit_num = (EditText) list_sales.get(i);
			String snNo = sn_no.get(i);
			String date1 = tv_date1.getText().toString();
			String date2 = tv_date2.getText().toString();
			String sales = edit_num.getText().toString();
			// Rows with any empty field are left out rather than rejected.
			if (!"".equals(date1) && !"".equals(date2) && !"".equals(sales)) {
				XiaoLianModel model = new XiaoLianModel();
				try {
					Date date_1 = dateformat.parse(date1);
					Date date_2 = dateformat.parse(date2);
					c1.setTime(date_1);
					c2.setTime(date_2);

				} catch (ParseException e) {
					e.printStackTrace();
				}
				// A positive result means the start date is later than the end date.
				int result = c1.compareTo(c2);
				if (result > 0) {
					Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT)
							.show();
					closeProgressDialog();
					return;
				}
				model.setStartTime(date1);
				model.setEndTime(date2);
				model.setSnNo(snNo);
				model.setSales(sales);
				list1.add(model);
			}

		}
		Gson gson = new Gson();
		// With no complete rows this is an empty JSON array, and it is still sent.
		String detailJson = gson.toJson(list1);
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("promotionJson", promotionJson);
		data.put("detailJson", detailJson);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler,
				"/app/baseVisitSales/saveSales.htk", data, "POST", "JSON");

	}

	/**
	 * Also opens the progress dialog that the reply or a date error closes. The header is sent as
	 * a one-element JSON array holding customer, user, visit name and visit number.
	 */
	private void initJson1() {
		showProgressDialog();
		XiaoLianModel zhuModel = new XiaoLianModel();
		ArrayList<XiaoLianModel> list = new ArrayList<XiaoLianModel>();
		zhuModel.setCustomerId(customerId);
		zhuModel.setPersonalNo(SharedPrefereceHelper.getString("userAisinNum",
				""));
		zhuModel.setName(visitName);
		zhuModel.setVisitNo(visitNo);
		list.add(zhuModel);
		Gson gson = new Gson();
		promotionJson = gson.toJson(list);
	}

	@Override
	protected void onResume() {
		// SCREEN_ORIENTATION_LANDSCAPE is 0, so landscape is requested only when it isn't already
		// set.
		if (getRequestedOrientation() != 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		try {
			JSONObject object = request.getJSONObject();
			if (object != null && object.has("success")) {

				Object obcode = object.get("success");
				String x = obcode.toString();
				if (x.equals("false")) {
					closeProgressDialog();
					Object msgObject = object.get("msg");
					String str = msgObject.toString();
					Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				}
				if (x.equals("true")) {
					if (request.getUrl().equals(
							"/app/baseVisitSales/getSales.htk")) {
						saleList = new ArrayList<XiaoLianModel>();
						// Missing "data" or "detailJson" keys throw JSONException, which is caught
						// below and leaves the table unchanged.
						JSONArray detailJson = object.getJSONObject("data")
								.getJSONArray("detailJson");

						for (int i = 0; i < detailJson.length(); i++) {
							XiaoLianModel model = new XiaoLianModel();
							JSONObject detaildata = detailJson
									.getJSONObject(i);
							model.setStartTime(detaildata
									.optString("startTime"));
							model.setEndTime(detaildata.optString("endTime"));
							model.setSnNo(detaildata.optString("snNo"));
							model.setSales(detaildata.optString("sales"));
							saleList.add(model);

						}
						Showtext();
					} else {
						Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
						closeProgressDialog();
						finish();
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies each loaded record into every row whose sn_no equals its snNo. Records with no
	 * matching row are ignored, and a later record for the same snNo overwrites an earlier one.
	 */
	private void Showtext() {

		for (int i = 0; i < saleList.size(); i++) {
			XiaoLianModel lianModel = saleList.get(i);
			if (lianModel != null) {
				String snNo = lianModel.getSnNo();
				String startTime = lianModel.getStartTime();
				String endTime = lianModel.getEndTime();
				String sales = lianModel.getSales();
				for (int j = 0; j < sn_no.size(); j++) {
					String snNo1 = sn_no.get(j);
					if (snNo.equals(snNo1)) {
						TextView tv_start = (TextView) list_date1.get(j);
						TextView tv_end = (TextView) list_date2.get(j);
						EditText edt_sales = (EditText) list_sales.get(j);
						tv_start.setText(startTime);
						tv_end.setText(endTime);
						edt_sales.setText(sales);
					}
				}

			}

		}

	}

	/**
	 * Does nothing while a dialog is already up, so only one shows at a time. The dismiss listener
	 * clears mDialog even when the user cancels with back, so the next call can open a new one.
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

	/**
	 * Does nothing when no dialog is showing.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

}
