/*
 * Shows an order form for one customer visit: the intent supplies customer and visit identifiers
 * plus parallel lists of product names and product numbers, and onCreate builds one table row per
 * product across six column layouts. Quantity, unit price, subtotal and product-number cells sit
 * in list1 to list4 at the same index, and MyTextWatcher recomputes subtotals and totals from
 * them. The finish button posts the header and filled rows as JSON to the save endpoint; when
 * check is "1" a saved order is fetched and written into the cells. parseResponse handles both
 * replies, telling them apart by request URL.
 */
package com.dorvonor.china.office;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.dorvonor.china.jstx.tools.Tool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DinghuoActivity extends NBActivity1 {
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Date the picker opens on; mMonth is zero-based as Calendar and DatePicker use it, so the
	 * display methods add one.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private TextView ed_client_ordertime;
	private TextView ed_client_paytime;
	private EditText ed_client_money;
	private EditText ed_client_remark;
	private String customerId;
	private String customerName;
	private String visitNo;
	private String visitName;
	/**
	 * Product names from the intent; its size sets the row count, and sn_no must hold at least as
	 * many entries because the product-number column reads it by the same index.
	 */
	private ArrayList<String> name;
	private ArrayList<String> sn_no;
	private String indentDate;
	private String transferDate;
	private String transferMoney;
	private String remark;

	/**
	 * Quantity EditTexts, one per row, in row order.
	 */
	private List<View> list1;
	/**
	 * Unit-price EditTexts, index-aligned with list1.
	 */
	private List<View> list2;
	/**
	 * Subtotal TextViews, index-aligned with list1 and written only by MyTextWatcher and showtext.
	 */
	private List<View> list3;
	/**
	 * Product-number cells, index-aligned with list1 and read back by initJson.
	 */
	private List<View> list4;
	/**
	 * edt_heji1 shows the sum of quantities and edt_heji3 the sum of subtotals.
	 */
	private TextView edt_heji1;
	private TextView edt_heji2;
	private TextView edt_heji3;

	/**
	 * False makes the form read-only: inputs lose focus and key listeners, the finish button is
	 * hidden and date cells ignore taps; it defaults to true when the extra is absent.
	 */
	private boolean ischanged;
	/**
	 * Only the value "1" triggers loadData at the end of onCreate.
	 */
	private String check;
	/**
	 * JSON array holding the single header model, built by initJson1 just before initJson reads
	 * it.
	 */
	private String promotionJson;
	/**
	 * Rows parsed from the getIndent reply; each row's sequ number maps back to a row index in
	 * showtext.
	 */
	private ArrayList<PromotionModel1> modelList;
	/**
	 * Because a new Message has what 0, which equals this value, the picker is requested even if
	 * the equals check in a click listener fails; giving this a different value would make those
	 * checks matter.
	 */
	private static final int SHOW_DATAPICK = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dinghuo);
		customerId = getIntent().getStringExtra("customerId");
		customerName = getIntent().getStringExtra("customerName");
		visitNo = getIntent().getStringExtra("visitNo");
		visitName = getIntent().getStringExtra("visityName");
		// Both lists are used without null checks below, so the caller must supply both extras.
		name = getIntent().getStringArrayListExtra("productlist");
		sn_no = getIntent().getStringArrayListExtra("productIDlist");
		check = getIntent().getStringExtra("check");
		ischanged = getIntent().getBooleanExtra("ischanged", true);

		TextView client = (TextView) findViewById(R.id.client);
		client.setText(visitName);
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		btn_file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The spinner stays up until parseResponse closes it on a failure reply, a JSON
				// error, or after a successful save.
				showProgressDialog();

				initJson();

			}
		});

		findViewById(R.id.left_button).setVisibility(View.VISIBLE);

		ed_client_money = (EditText) findViewById(R.id.ed_client_money);
		ed_client_money.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		ed_client_ordertime = (TextView) findViewById(R.id.ed_client_ordertime);
		ed_client_paytime = (TextView) findViewById(R.id.ed_client_paytime);
		ed_client_remark = (EditText) findViewById(R.id.ed_client_remark);
		ed_client_remark.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		SharedPrefereceHelper.getString("customerName", "");
		SharedPrefereceHelper.getString("linkman", "");
		SharedPrefereceHelper.getString("linkmanMobile", "");

		SharedPrefereceHelper.getString("typeName", "");
		SharedPrefereceHelper.getString("severalStores", "");
		SharedPrefereceHelper.getString("singleFee", "");


		edt_heji1 = (TextView) findViewById(R.id.edt_heji1);
		edt_heji2 = (TextView) findViewById(R.id.edt_heji2);
		edt_heji3 = (TextView) findViewById(R.id.edt_heji3);
		// Read-only mode also blocks editing of the money and remark fields.
		if (!ischanged) {
			ed_client_money.setFocusable(false);
			ed_client_money.setKeyListener(null);
			ed_client_remark.setFocusable(false);
			btn_file.setVisibility(View.INVISIBLE);
			ed_client_remark.setKeyListener(null);
		}
		ed_client_ordertime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ischanged) {
					// Preference flags record which date cell opened the picker; setting this one
					// and clearing the other lets mDateSetListener update only this cell.
					SharedPrefereceHelper.putString("ordertime", "1");
					SharedPrefereceHelper.putString("paytime", "");
					Message msg = new Message();
					if (ed_client_ordertime.equals((TextView) v)) {
						msg.what = SHOW_DATAPICK;
					}
					dateandtimeHandler.sendMessage(msg);
				}
			}
		});
		ed_client_paytime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ischanged) {
					// Same flag scheme as the order-date cell, with the roles swapped.
					SharedPrefereceHelper.putString("paytime", "1");
					SharedPrefereceHelper.putString("ordertime", "");
					Message msg = new Message();
					if (ed_client_paytime.equals((TextView) v)) {
						msg.what = SHOW_DATAPICK;
					}
					dateandtimeHandler.sendMessage(msg);
				}
			}
		});
		// Today's date seeds the picker the first time; later openings start from the last chosen
		// date because onDateSet overwrites these fields.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		LinearLayout linear1 = (LinearLayout) findViewById(R.id.linear1);
		LinearLayout linear2 = (LinearLayout) findViewById(R.id.linear2);
		LinearLayout linear3 = (LinearLayout) findViewById(R.id.linear3);
		LinearLayout linear4 = (LinearLayout) findViewById(R.id.linear4);
		LinearLayout linear5 = (LinearLayout) findViewById(R.id.linear5);
		LinearLayout linear6 = (LinearLayout) findViewById(R.id.linear6);

		list1 = new ArrayList<View>();
		list2 = new ArrayList<View>();
		list3 = new ArrayList<View>();
		list4 = new ArrayList<View>();

		// Row height in pixels, parsed from a string resource and rounded; every cell in all six
		// columns uses it so rows line up across columns.
		int round = Math.round(Float.valueOf(getString(R.string.y120)));

		// Column one holds 1-based row numbers, each followed by a one-pixel black divider; the
		// same cell-plus-divider pattern repeats in every column.
		for (int i = 0; i < name.size(); i++) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					round));
			textView.setText(1 + i + "");
			textView.setGravity(Gravity.CENTER);
			View view = new View(this);
			ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(para);
			view.setBackgroundColor(Color.BLACK);
			linear1.addView(textView);
			linear1.addView(view);
		}
		// Product-name column, read from name by row index.
		for (int i = 0; i < name.size(); i++) {
			TextView textView = new TextView(this);
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					round));
			textView.setGravity(Gravity.CENTER);
			String name1 = name.get(i);
			textView.setText(name1);
			View view = new View(this);
			ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(para);
			view.setBackgroundColor(Color.BLACK);
			linear2.addView(textView);
			linear2.addView(view);
		}
		// Quantity column; each cell is added to list1 so watchers and the save path can reach it
		// by row index.
		for (int i = 0; i < name.size(); i++) {
			EditText editText = new EditText(this);
			editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					round));
			editText.setGravity(Gravity.CENTER);
			editText.setBackground(null);
			editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			View view = new View(this);
			// Editable rows accept only digits and '.', so text such as "." can still appear.
			// MyTextWatcher skips text that is not a number.
			if (ischanged) {
				editText.setKeyListener(new NumberKeyListener() {
					@Override
					public int getInputType() {
						return InputType.TYPE_CLASS_NUMBER;
					}

					@Override
					protected char[] getAcceptedChars() {
						return new char[] { '1', '2', '3', '4', '5', '6', '7',
								'8', '9', '0', '.' };
					}
				});
			} else {
				// Read-only cells drop focus and key listener so loaded values cannot be typed
				// over.
				editText.setFocusable(false);
				editText.setKeyListener(null);
			}
			editText.setTextSize(12);
			ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(para);
			view.setBackgroundColor(Color.BLACK);
			linear3.addView(editText);
			linear3.addView(view);
			list1.add(editText);
		}
		// Unit-price column, collected into list2 with the same input rules as quantities.
		for (int i = 0; i < name.size(); i++) {
			EditText editText = new EditText(this);
			editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					round));
			editText.setGravity(Gravity.CENTER);
			editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			if (ischanged) {
				editText.setKeyListener(new NumberKeyListener() {
					@Override
					public int getInputType() {
						return InputType.TYPE_CLASS_NUMBER;
					}

					@Override
					protected char[] getAcceptedChars() {
						return new char[] { '1', '2', '3', '4', '5', '6', '7',
								'8', '9', '0', '.' };
					}
				});
			} else {
				editText.setFocusable(false);
				editText.setKeyListener(null);
			}
			editText.setBackground(null);
			View view = new View(this);
			editText.setTextSize(12);
			ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(para);
			view.setBackgroundColor(Color.BLACK);
			linear4.addView(editText);
			linear4.addView(view);
			list2.add(editText);
		}
		// Subtotal column of plain TextViews collected into list3; they start empty and only get
		// text once a row has both a quantity and a price.
		for (int i = 0; i < name.size(); i++) {
			TextView textview = new TextView(this);
			textview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					round));
			textview.setGravity(Gravity.CENTER);
			textview.setTextSize(12);
			textview.setBackground(null);
			View view = new View(this);
			ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(para);
			view.setBackgroundColor(Color.BLACK);
			linear5.addView(textview);
			linear5.addView(view);
			list3.add(textview);
		}
		// Product-number column, filled from sn_no and collected into list4, which initJson reads
		// through a TextView cast.
		for (int i = 0; i < name.size(); i++) {
			TextView editText = new EditText(this);
			editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					round));
			editText.setGravity(Gravity.CENTER);
			String articleNo1 = sn_no.get(i);
			editText.setText(articleNo1);
			editText.setBackground(null);
			editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			View view = new View(this);
			ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(para);
			view.setBackgroundColor(Color.BLACK);
			linear6.addView(editText);
			linear6.addView(view);
			list4.add(editText);
		}
		// Watchers are attached after all four lists are filled, because each watcher indexes
		// list1 and list3 across every row.
		initheji();
		// Loading comes after initheji, so when showtext fills the cells the watchers fire as
		// well.
		if ("1".equals(check)) {
			loadData();
		}

	}

	/**
	 * Posting through a Handler defers showDialog to a later pass of the main looper instead of
	 * opening it inside the click callback.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Detail rows of the most recent save attempt, rebuilt on each call to initJson.
	 */
	private List<PromotionModel> modellist = null;

	/**
	 * Builds the save request: initJson1 first fills promotionJson, then each row with a non-empty
	 * quantity becomes a detail model holding its 1-based sequence number, quantity, product
	 * number and unit price, so row index 2 with quantity "2" yields sequ "3". Rows with an empty
	 * quantity are left out even if a price is typed. The reply reaches parseResponse through
	 * m_handler.
	 */
	private void initJson() {
		initJson1();
		modellist = new ArrayList<PromotionModel>();

		for (int i = 0; i < list1.size(); i++) {
			EditText indentQuantity = (EditText) list1.get(i);
			TextView tv_articleNo = (TextView) list4.get(i);
			EditText ed_danjia = (EditText) list2.get(i);
			int num = i + 1;
			if (!"".equals(indentQuantity.getText().toString())) {
				PromotionModel model = new PromotionModel();
				model.setSequ(num + "");
				model.setIndentQuantity(indentQuantity.getText().toString());
				model.setSnNo(tv_articleNo.getText().toString());
				model.setUnitPrice(ed_danjia.getText().toString());
				modellist.add(model);
			}
		}
		Gson gson = new Gson();
		String detailJson = gson.toJson(modellist);

		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("promotionJson", promotionJson);
		data.put("detailJson", detailJson);

		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler,
				"/app/baseVisitIndent/saveIndent.htk", data, "POST", "JSON");
	}

	/**
	 * Wraps a single header model in a list so the header is sent as a one-element JSON array.
	 * Remark, dates and money are set only when their field has text, so empty ones stay unset on
	 * the model; the personal number comes from the userAisinNum preference.
	 */
	private void initJson1() {
		PromotionModel model = new PromotionModel();
		List<PromotionModel> list = new ArrayList<PromotionModel>();

		model.setCustomerId(customerId);
		if (!"".equals(ed_client_remark.getText().toString())) {
			model.setRemark(ed_client_remark.getText().toString());
		}
		model.setPersonalNo(SharedPrefereceHelper.getString("userAisinNum", ""));
		model.setName(visitName);

		if (!"".equals(ed_client_ordertime.getText().toString())) {
			model.setIndentDate(ed_client_ordertime.getText().toString());
		}
		if (!"".equals(ed_client_paytime.getText().toString())) {
			model.setTransferDate(ed_client_paytime.getText().toString());
		}
		if (!"".equals(ed_client_money.getText().toString())) {
			model.setTransferMoney(ed_client_money.getText().toString());
		}
		model.setVisitNo(visitNo);
		list.add(model);

		Gson gson = new Gson();
		promotionJson = gson.toJson(list);
	}

	/**
	 * Fetches a saved order keyed by customer, personal number, the date stored under tv_date and
	 * the visit number; the spinner opened here is closed by showtext or by a failure path in
	 * parseResponse.
	 */
	public void loadData() {
		showProgressDialog();
		HashMap<String, String> data = new HashMap<String, String>();
		String manage_date = SharedPrefereceHelper.getString("tv_date", "");
		data.put("customerId", customerId);
		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("date", manage_date);
		data.put("visitNo", visitNo);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler,
				"/app/baseVisitIndent/getIndent.htk", data, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		try {
			JSONObject object = request.getJSONObject();
			if (object != null) {
				if (object.has("success")) {
					Object obcode = object.get("success");
					// Comparing the text form accepts both a JSON boolean and the strings "true"
					// or "false".
					String x = obcode.toString();
					System.out.println("返回 " + request.getJSONObject());
					if (x.equals("false")) {
						closeProgressDialog();

						Object object2 = object.get("msg");
						String str = object2.toString();
						Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
					}
					if (x.equals("true")) {
						if (request.getUrl().equals(
								"/app/baseVisitIndent/getIndent.htk")) {
							JSONObject data = object.getJSONObject("data");
							JSONArray detailJson = data
									.getJSONArray("detailJson");
							modelList = new ArrayList<PromotionModel1>();
							for (int i = 0; i < detailJson.length(); i++) {
								JSONObject user = detailJson.getJSONObject(i);
								PromotionModel1 model = new PromotionModel1();
								// A missing indentQuantity or sequ throws JSONException, caught
								// below; a missing unitPrice becomes an empty string through
								// optString.
								model.setIndentQuantity(user
										.getString("indentQuantity"));
								model.setSegu1(user.getInt("sequ"));
								model.setUnitPrice(user.optString("unitPrice"));
								modelList.add(model);
							}
							JSONObject promotionJson = data
									.getJSONObject("promotionJson");
							// Header values use getString, so each of the four keys must be
							// present in the reply or the catch below runs.
							remark = promotionJson.getString("remark");
							indentDate = promotionJson.getString("indentDate");
							transferDate = promotionJson
									.getString("transferDate");
							transferMoney = promotionJson
									.getString("transferMoney");

							showtext();
						} else {

							Toast.makeText(this, "上传成功",
									Toast.LENGTH_SHORT).show();
							closeProgressDialog();
							finish();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			closeProgressDialog();
		}
	}

	public void showtext() {
		// Writes the loaded header values into the form before filling rows.
		ed_client_remark.setText(remark.toString());
		ed_client_ordertime.setText(indentDate.toString());
		ed_client_paytime.setText(transferDate.toString());
		ed_client_money.setText(transferMoney.toString());

		float total1 = 0;
		float total2 = 0;

		// Each model's sequ picks the row, so sequ 1 fills index 0; every sequ must lie between 1
		// and the row count.
		for (int i = 0; i < modelList.size(); i++) {
			PromotionModel1 model1 = modelList.get(i);

			int segu1 = model1.getSegu1();
			final int num = segu1 - 1;

			TextView edt_indentQuantity = (TextView) list1.get(num);

			TextView tv_xiaoji = (TextView) list3.get(num);

			EditText tv_danjia = (EditText) list2.get(num);

			// These setText calls also fire the MyTextWatcher instances attached in initheji.
			edt_indentQuantity.setText(model1.getIndentQuantity());
			tv_danjia.setText(model1.getUnitPrice());

			// Subtotals here use parseCell, so quantity 4 and price 2.5 give 10.0, added to
			// total2, while an unparsable cell counts as 0.
			if (!"".equals(model1.getIndentQuantity().toString())
					&& !(Tool.isEmpty(tv_danjia.getText().toString()))) {
				float value = parseCell(model1.getIndentQuantity()
						.toString());
				float danjia = parseCell(tv_danjia.getText().toString());
				total1 += value;
				float xiaoji = value * danjia;

				tv_xiaoji.setText(xiaoji + "");
				total2 += xiaoji;
			}
		}
		// Only rows with both a quantity and a price add to these totals.
		edt_heji1.setText(total1 + "");

		edt_heji3.setText(total2 + "");
		closeProgressDialog();
	}

	// 无法解析的值（如单独的"."）不计入合计
	private float parseCell(String v) {
		try {
			return Float.valueOf(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Formats the chosen date as year-month-day with two-digit month and day; mMonth 2 and mDay 5
	 * give "-03-05" after the year.
	 */
	private void updateDateDisplay() {
		ed_client_ordertime.setText(new StringBuilder().append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));

	}

	/**
	 * Same formatting as updateDateDisplay, written to the payment-date cell.
	 */
	private void updateDateDisplay1() {
		ed_client_paytime.setText(new StringBuilder().append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));

	}

	/**
	 * Stores the picked date and updates whichever cell set its preference flag; clearing the flag
	 * keeps a later pick from the other cell from also rewriting this one.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String ordertime = SharedPrefereceHelper.getString("ordertime", "");
			String paytime = SharedPrefereceHelper.getString("paytime", "");
			if (ordertime.equals("1")) {
				SharedPrefereceHelper.putString("ordertime", "");
				updateDateDisplay();
			}
			if (paytime.equals("1")) {
				SharedPrefereceHelper.putString("paytime", "");
				updateDateDisplay1();
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);

		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	/**
	 * Non-null while the spinner is showing; the dismiss listener clears it when the user cancels
	 * with back, so the next showProgressDialog builds a new one.
	 */
	private ProgressDialog mDialog;

	private void showProgressDialog() {
		// The null check stops a second spinner from stacking when a request starts while one is
		// already showing.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	private void closeProgressDialog() {
		// Safe to call repeatedly; with no spinner showing it does nothing.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Attaches one watcher to both the quantity and the price cell of each row, so editing either
	 * recomputes that row's subtotal and all totals.
	 */
	public void initheji() {
		for (int i = 0; i < list1.size(); i++) {
			EditText edt_shuliang = (EditText) list1.get(i);
			TextView edt_heji = (TextView) list3.get(i);
			EditText edt_danjia = (EditText) list2.get(i);
			edt_shuliang.addTextChangedListener(new MyTextWatcher(
					edt_shuliang, edt_heji, edt_danjia));
			edt_danjia.addTextChangedListener(new MyTextWatcher(edt_shuliang,
					edt_heji, edt_danjia));
		}
	}

	/**
	 * Recomputes a row's subtotal when quantity and price are both numbers, clearing it otherwise,
	 * then re-sums every row. For example, 4 × 2.5 shows "10.0".
	 */
	class MyTextWatcher implements TextWatcher {
		private EditText editText;
		private TextView edt_heji;
		private EditText edt_danjia;

		public MyTextWatcher(EditText edt, TextView heji, EditText danjia) {
			editText = edt;
			edt_heji = heji;
			edt_danjia = danjia;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing first means a row whose quantity or price is missing or unparsable shows no
			// subtotal and adds nothing to total1.
			edt_heji.setText("");
			if (!(Tool.isEmpty(editText.getText().toString()))
					&& !(Tool.isEmpty(edt_danjia.getText().toString()))) {
				try {
				float value = Float
						.valueOf(editText.getText().toString());
				float danjia = Float
						.valueOf(edt_danjia.getText().toString());
				float heji = value * danjia;
				edt_heji.setText(heji + "");
				} catch (NumberFormatException e) {
				}
			}

                // Totals are rebuilt from every row rather than adjusted by the change, so edits
                // in any order leave them consistent.
                float total = 0;
                float total1 = 0;
                for (int j = 0; j < list1.size(); j++) {
                        EditText editText = (EditText) list1.get(j);
                        if (!"".equals(editText.getText().toString())) {
                                try {
                                float value1 = Float.valueOf(editText.getText()
                                                .toString());
                                total += value1;
                                } catch (NumberFormatException e) {
                                }
                        }

                        // Subtotal cells only hold text written by this watcher or showtext, which
                        // Float.valueOf can parse back.
                        TextView edt_heji = (TextView) list3.get(j);
                        if (!"".equals(edt_heji.getText().toString())) {
                                float heji12 = Float.valueOf(edt_heji.getText()
                                                .toString());
                                total1 += heji12;
                        }
                }
                edt_heji1.setText(total + "");

                edt_heji3.setText(total1 + "");

		}
	}

	@Override
	public void LeftAction(View v) {
		finish();
	}
}
