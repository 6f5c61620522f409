/*
 * Shows the products passed in by intent as a table, one row per product spread across eight
 * column layouts. The user can tick rows and enter an activity and a price for each row, then post
 * the result to the server. onCreate builds each row's cells into parallel view lists indexed by
 * row, attaches the price-total watchers, requests the customer's existing barcodes, requests
 * earlier saved data when check is "1", and wires the tick cells. Replies arrive in parseResponse,
 * which dispatches on request URL. With ischanged false the table is read-only.
 */
package com.dorvonor.china.office;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JinchangActivity extends NBActivity1 {
	private ProgressDialog mDialog;
	/**
	 * Barcodes the customer already has, filled from the getcustomerCode reply; it stays null
	 * until that reply arrives, and rows whose sn_no is in it cannot be ticked.
	 */
	private ArrayList<String> alreadysnNoList;
	private String check, promotionJson, visitNo;
	/**
	 * Per-row cells in row order: list1 holds existing-barcode marks, list2 tick cells, list3
	 * activity inputs, list4 price inputs, list5 sn_no labels and list6 the eighth column; index i
	 * in each list is the same product.
	 */
	private List<View> list1, list2, list3, list4, list5, list6;
	private ArrayList<PromotionModel1> modelList;
	private ArrayList<String> name, sn_no;
	private TextView tv_add;
	/**
	 * Number of ticked cells in list2, shown in edt_heji2; taps raise and lower it and showtext
	 * raises it.
	 */
	private int toatl2 = 0;
	private TextView edt_heji1, edt_heji2, edt_heji3, edt_heji4;
	/**
	 * When false, the remark, activity and price inputs become read-only, taps on tick cells are
	 * ignored and the finish button is hidden; it defaults to true when the extra is absent.
	 */
	private boolean ischanged;
	private String remark;
	private EditText ed_client_remark;
	private String customerId;
	private String visitName, customerName;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jinchang1);
		visitName = getIntent().getStringExtra("visityName");
		customerId = getIntent().getStringExtra("customerId");
		customerName = getIntent().getStringExtra("customerName");
		visitNo = getIntent().getStringExtra("visitNo");
		// name and sn_no are parallel, so row i shows name.get(i) and sn_no.get(i), and sn_no must
		// hold at least as many entries as name.
		name = getIntent().getStringArrayListExtra("productlist");
		sn_no = getIntent().getStringArrayListExtra("productIDlist");
		check = getIntent().getStringExtra("check");
		ischanged = getIntent().getBooleanExtra("ischanged", true);
		TextView client = (TextView) findViewById(R.id.client);
		client.setText(visitName);
		Button btn_file = (Button) findViewById(R.id.btn_file);
		ed_client_remark = (EditText) findViewById(R.id.edt_client_remark);
		ed_client_remark.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		btn_file.setText("完成");
		btn_file.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initJson();
			}
		});

		// In read-only mode the finish button is hidden but still takes its space, and the remark
		// field loses focus and key input.
		if (!ischanged) {
			btn_file.setVisibility(View.INVISIBLE);
			ed_client_remark.setFocusable(false);
			ed_client_remark.setKeyListener(null);
		}
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);

		edt_heji1 = (TextView) this.findViewById(R.id.edt_heji1);
		edt_heji2 = (TextView) this.findViewById(R.id.edt_heji2);
		edt_heji3 = (TextView) this.findViewById(R.id.edt_heji3);
		edt_heji4 = (TextView) this.findViewById(R.id.edt_heji4);

		SharedPrefereceHelper.getString("customerName", "");
		SharedPrefereceHelper.getString("linkman", "");
		SharedPrefereceHelper.getString("linkmanMobile", "");
		SharedPrefereceHelper.getString("typeName", "");
		SharedPrefereceHelper.getString("severalStores", "");
		SharedPrefereceHelper.getString("singleFee", "");
		list1 = new ArrayList<View>();
		list2 = new ArrayList<View>();
		list3 = new ArrayList<View>();
		list4 = new ArrayList<View>();
		list5 = new ArrayList<View>();
		list6 = new ArrayList<View>();

		LinearLayout linear1 = (LinearLayout) findViewById(R.id.linear1);
		LinearLayout linear2 = (LinearLayout) findViewById(R.id.linear2);
		LinearLayout linear3 = (LinearLayout) findViewById(R.id.linear3);
		LinearLayout linear4 = (LinearLayout) findViewById(R.id.linear4);
		LinearLayout linear5 = (LinearLayout) findViewById(R.id.linear5);
		LinearLayout linear6 = (LinearLayout) findViewById(R.id.linear6);
		LinearLayout linear7 = (LinearLayout) findViewById(R.id.linear7);
		LinearLayout linear8 = (LinearLayout) findViewById(R.id.linear8);

		// Row height in pixels comes from a string resource parsed as a float and rounded, e.g.
		// "40.6" gives 41; every cell uses it so the eight columns stay aligned row by row.
		String str = getString(R.string.y120);
		Float rowHeight = Float.valueOf(str);
		int round = Math.round(rowHeight);

		for (int i = 0; i < name.size(); i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, round));
			// i + 1 + "" gives 1-based numbers, so row 0 shows "1".
			tv.setText(i + 1 + "");
			tv.setTextSize(12);
			tv.setGravity(Gravity.CENTER);
			// A 1-pixel black view after each cell draws the row divider; every column adds cell
			// then divider, so children alternate.
			View qiege = new View(this);
			qiege.setLayoutParams(new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			qiege.setBackgroundColor(Color.BLACK);
			linear1.addView(tv);
			linear1.addView(qiege);
		}
		for (int i = 0; i < name.size(); i++) {

			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, round));
			tv.setGravity(Gravity.CENTER);
			String string = name.get(i);

			tv.setText(string);
			tv.setTextSize(12);
			View qiege = new View(this);
			qiege.setLayoutParams(new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			qiege.setBackgroundColor(Color.BLACK);
			linear2.addView(tv);
			linear2.addView(qiege);

		}
		// Column 3 cells start empty and get a "√" from changeStatus when the row's sn_no is among
		// the customer's existing barcodes.
		for (int i = 0; i < name.size(); i++) {
			TextView edt = new TextView(this);
			edt.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, round));
			edt.setGravity(Gravity.CENTER);
			edt.setTextSize(12);
			View qiege = new View(this);
			qiege.setLayoutParams(new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			qiege.setBackgroundColor(Color.BLACK);
			edt.setTextSize(12);
			linear3.addView(edt);
			linear3.addView(qiege);
			list1.add(edt);
		}
		// Column 4 cells are the tick toggles whose taps getOnClick handles.
		for (int i = 0; i < name.size(); i++) {
			final TextView tv_add = new TextView(this);
			tv_add.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, round));
			tv_add.setGravity(Gravity.CENTER);
			View qiege = new View(this);
			qiege.setLayoutParams(new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			qiege.setBackgroundColor(Color.BLACK);
			tv_add.setTextColor(Color.BLACK);
			tv_add.setTextSize(12);
			linear4.addView(tv_add);
			linear4.addView(qiege);
			list2.add(tv_add);
		}
		for (int i = 0; i < name.size(); i++) {
			final EditText edt_activity = new EditText(this);
			edt_activity.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, round));
			edt_activity.setGravity(Gravity.CENTER);
			edt_activity.setBackground(null);
			edt_activity.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			edt_activity.setTextSize(14);
			// Same read-only rule as the remark: no focus and no key listener.
			if (!ischanged) {
				edt_activity.setFocusable(false);
				edt_activity.setKeyListener(null);
			}
			edt_activity.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			edt_activity.setTextSize(12);
			View qiege = new View(this);
			qiege.setLayoutParams(new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			qiege.setBackgroundColor(Color.BLACK);
			edt_activity.setTextSize(12);
			linear5.addView(edt_activity);
			linear5.addView(qiege);
			list3.add(edt_activity);
		}
		// Price inputs accept only digits and '.', so text such as "." or "1.2.3" can still be
		// typed; the total code skips values that fail to parse.
		for (int i = 0; i < name.size(); i++) {
			final EditText edt_price = new EditText(this);
			edt_price.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, round));
			edt_price.setGravity(Gravity.CENTER);
			edt_price.setBackground(null);
			edt_price.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			edt_price.setTextSize(12);
			edt_price.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			View qiege = new View(this);
			qiege.setLayoutParams(new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			qiege.setBackgroundColor(Color.BLACK);
			if (!ischanged) {
				edt_price.setFocusable(false);
				edt_price.setKeyListener(null);
			} else {
				edt_price.setKeyListener(new NumberKeyListener() {
					@Override
					protected char[] getAcceptedChars() {
						char[] numberChars = { '1', '2', '3', '4', '5', '6',
								'7', '8', '9', '0', '.' };
						return numberChars;
					}

					@Override
					public int getInputType() {
						return InputType.TYPE_CLASS_NUMBER;
					}
				});
			}
			edt_price.setTextSize(12);
			linear6.addView(edt_price);
			linear6.addView(qiege);

			list4.add(edt_price);
		}

		for (int i = 0; i < name.size(); i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, round));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(12);
			String string2 = sn_no.get(i);
			tv.setText(string2);
			View qiege = new View(this);
			qiege.setLayoutParams(new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			qiege.setBackgroundColor(Color.BLACK);
			linear7.addView(tv);
			linear7.addView(qiege);
			list5.add(tv);
		}

		for (int i = 0; i < name.size(); i++) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, round));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(12);
			View qiege = new View(this);
			qiege.setLayoutParams(new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			qiege.setBackgroundColor(Color.BLACK);
			linear8.addView(tv);
			linear8.addView(qiege);
			list6.add(tv);
		}

		// The price watchers are attached before any network reply can refill the price cells; the
		// barcode request is sent every time, but saved data is requested only when check is "1".
		initHeji();
		loadCustomCode();
		if ("1".equals(check)) {
			loadData();
		}
		getOnClick();
	}

	private void getOnClick() {
		// Each tick cell gets a listener that captures its row index k.
		for (int i = 0; i < list2.size(); i++) {
			final int k = i;
			TextView tv_add = (TextView) list2.get(i);
			tv_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ischanged) {
						TextView tv_add = (TextView) list2.get(k);
						// A row whose barcode the customer already has cannot be ticked; before
						// the getcustomerCode reply sets alreadysnNoList, every row can be.
						if (alreadysnNoList != null && alreadysnNoList.contains(sn_no.get(k))) {
							Toast.makeText(JinchangActivity.this,
									"该客户已有该条码", Toast.LENGTH_SHORT).show();
						} else {
							// Tapping a ticked cell clears it and decrements toatl2, and tapping
							// an empty one ticks it and increments it, e.g. two ticks then one
							// untick shows 1 in edt_heji2.
							if ("√".equals(tv_add.getText().toString())) {
								tv_add.setText("");
								toatl2 = toatl2 - 1;
								edt_heji2.setText(toatl2 + "");
							} else {
								tv_add.setTextColor(Color.BLACK);
								tv_add.setTextSize(12);
								tv_add.setText("√");
								toatl2 = toatl2 + 1;
								edt_heji2.setText(toatl2 + "");
							}
						}
					}
				}
			});
		}
	}

	private void initJson() {
		showProgressDialog("正在上传", true);
		// initJson1 must run first because it fills promotionJson, which is sent below.
		initJson1();

		List<PromotionModel> list = new ArrayList<PromotionModel>();
		// A row goes into detailJson only when its tick, activity and price are all non-empty;
		// sequ is the 1-based row number, so row 0 becomes "1" and showtext later maps it back to
		// index 0.
		for (int i = 0; i < list1.size(); i++) {
			TextView edt_barcodeAdd = (TextView) list2.get(i);
			EditText edt_activity = (EditText) list3.get(i);
			EditText edt_price = (EditText) list4.get(i);
			int j = i;
			j++;
			if (!"".equals(edt_barcodeAdd.getText().toString())
					&& !"".equals(edt_activity.getText().toString())
					&& !"".equals(edt_price.getText().toString())) {
				PromotionModel model2 = new PromotionModel();

				model2.setSequ(j + "");
				if (!"".equals(edt_barcodeAdd.getText().toString())) {
					String c = "1";
					// A tick is sent as barcodeAdd "1", which showtext reads back as a tick.
					model2.setBarcodeAdd(c);
				}

				if (!"".equals(edt_activity.getText().toString())) {
					model2.setActivity(edt_activity.getText().toString());
				}
				if (!"".equals(edt_price.getText().toString())) {
					model2.setPrice(edt_price.getText().toString());
				}
				model2.setSnNo(sn_no.get(i));
				list.add(model2);
			}
		}
		Gson gson2 = new Gson();
		String detailJson = gson2.toJson(list);
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("promotionJson", promotionJson);
		map.put("detailJson", detailJson);
		NBRequest1 request1 = new NBRequest1();
		// The saveArena reply reaches parseResponse's last branch, which on success closes the
		// dialog and finishes the screen.
		request1.sendRequest(m_handler, "/app/baseVisitArena/saveArena.htk", map, "POST", "JSON");
	}

	/**
	 * Asks for the barcodes this customer already has; parseResponse hands the reply to
	 * changeStatus.
	 */
	private void loadCustomCode() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("customerId", customerId);
		map.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler, "/app/baseBarcode/getcustomerCode.htk", map, "POST", "JSON");

	}

	/**
	 * Fetches the earlier saved rows and remark for this customer, visit and the date stored under
	 * "tv_date"; the reply fills the table through showtext.
	 */
	public void loadData() {
		HashMap<String, String> map = new HashMap<String, String>();
		String manage_date = SharedPrefereceHelper.getString("tv_date", "");
		map.put("customerId", customerId);
		map.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		map.put("date", manage_date);
		map.put("visitNo", visitNo);
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler, "/app/baseVisitArena/getArena.htk", map, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		try {
			JSONObject object = request.getJSONObject();
			if (object != null) {
				// success is compared as a string, so a JSON boolean and a "true"/"false" string
				// both work; a reply without the key is ignored.
				if (object.has("success")) {
					Object sucess = object.get("success");
					String success = sucess.toString();
					System.out.println("返回 " + request.getJSONObject());
					if (success.equals("false")) {
						closeProgressDialog();
						Object object2 = object.get("msg");
						String errorMsg = object2.toString();
						Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT)
								.show();
					}
					if (success.equals("true")) {
						// Replies are told apart by URL, and any other successful reply, which in
						// this class is the saveArena post, counts as a finished upload.
						if (request.getUrl().equals("/app/baseVisitArena/getArena.htk")) {
							JSONObject data = object.getJSONObject("data");
							JSONArray detailJson = data
									.getJSONArray("detailJson");
							modelList = new ArrayList<PromotionModel1>();
							// Each detail entry becomes a PromotionModel1; getString and getInt
							// throw JSONException on a missing key, which stops parsing before
							// showtext runs.
							for (int i = 0; i < detailJson.length(); i++) {
								JSONObject user = detailJson.getJSONObject(i);
								PromotionModel1 model = new PromotionModel1();
								model.setBarcodeIn(user.getString("barcodeIn"));
								model.setBarcodeAdd(user
										.getString("barcodeAdd"));
								model.setActivity(user.getString("activity"));
								model.setPrice(user.getString("price"));
								model.setSegu1(user.getInt("sequ"));
								modelList.add(model);
							}
							JSONObject promotionJson = data
									.getJSONObject("promotionJson");
							remark = promotionJson.getString("remark");
							showtext();
						} else if (request.getUrl().equals("/app/baseBarcode/getcustomerCode.htk")) {
							alreadysnNoList = new ArrayList<String>();
							JSONArray jsonArray = object.getJSONArray("msg");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject user = jsonArray.getJSONObject(i);
								// optString gives "" when an entry has no id.
								alreadysnNoList.add(user.optString("id"));
							}
							changeStatus();
						} else {
							Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT)
									.show();
							closeProgressDialog();
							finish();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void changeStatus() {
		// edt_heji1 counts every existing barcode, including ones not in this table; each one that
		// matches a row's sn_no puts "√" in that row's column-3 cell.
		edt_heji1.setText(alreadysnNoList.size() + "");
		for (int i = 0; i < alreadysnNoList.size(); i++) {
			String snNo = alreadysnNoList.get(i);
			for (int j = 0; j < sn_no.size(); j++) {
				String snNo1 = sn_no.get(j);
				if (snNo.equals(snNo1)) {
					TextView tv = (TextView) list1.get(j);
					tv.setText("√");
				}
			}
		}
	}

	/**
	 * Builds promotionJson as a JSON array holding one object with customer, remark, user number,
	 * visit name and visit number; the remark is set only when the field is non-empty.
	 */
	public void initJson1() {
		PromotionModel model1 = new PromotionModel();
		List<PromotionModel> list1 = new ArrayList<PromotionModel>();
		model1.setCustomerId(customerId);
		if (!"".equals(ed_client_remark.getText().toString())) {
			model1.setRemark(ed_client_remark.getText().toString());
		}
		model1.setPersonalNo(SharedPrefereceHelper.getString("userAisinNum", ""));
		model1.setName(visitName);
		model1.setVisitNo(visitNo);
		list1.add(model1);
		Gson gson1 = new Gson();
		promotionJson = gson1.toJson(list1);
	}

	/**
	 * Creates and shows a spinner only when none is showing; the dismiss listener clears mDialog
	 * so the next call can build a new one, and Back cancels it while a touch outside does not.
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
	 * 取消loading加载框
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public void initHeji() {

		// Every price cell gets its own watcher, and each watcher re-sums all price cells into
		// edt_heji4, so any single edit refreshes the whole total.
		for (int i = 0; i < list1.size(); i++) {
			EditText edt_currentRepertory = (EditText) list4.get(i);
			edt_currentRepertory.addTextChangedListener(new MyTextWatcher(
					edt_heji4, list4));

		}
	}

	/**
	 * Recomputes a total over a list of input cells after each edit and writes it to one text
	 * view.
	 */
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

			float total = 0;
			// The loop bound is the activity's list1 size, which equals the row count, while the
			// values come from the list passed in.
			for (int j = 0; j < list1.size(); j++) {
				EditText edt_currentIn = (EditText) list.get(j);

				if (!"".equals(edt_currentIn.getText().toString())) {
					try {
						// Empty cells are skipped and unparsable ones such as "." are logged and
						// skipped, e.g. "12.5", "" and "3" give 15.5.
						Float period = Float.valueOf(edt_currentIn.getText().toString());
						total = total + period;
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

			}
			heji.setText(total + "");
		}
	}

	/**
	 * Fills the activity, price and check cells from modelList. Each setText on a price cell fires its
	 * watcher, but edt_heji4 is then overwritten with total3 once the loop ends.
	 */
	public void showtext() {
		// The remark comes from the promotionJson object of the getArena reply.
		ed_client_remark.setText(remark);
		float total3 = 0;// 零售价之和
		for (int i = 0; i < modelList.size(); i++) {

			PromotionModel1 promotionModel1 = modelList.get(i);
			// sequ is 1-based, so it must lie between 1 and the row count; sequ 3 fills row index
			// 2.
			int segu1 = promotionModel1.getSegu1();
			int segu2 = segu1 - 1;
			TextView edt_activity = (TextView) list3.get(segu2);
			TextView edt_price = (TextView) list4.get(segu2);
			edt_activity.setText(promotionModel1.getActivity().toString());
			edt_price.setText(promotionModel1.getPrice().toString());
			TextView edt_barcodeAdd = (TextView) list2.get(segu2);
			// The tick is added only if the cell is not already ticked, so one row is never
			// counted twice in toatl2.
			if ("1".equals(promotionModel1.getBarcodeAdd())
					&& !"√".equals(edt_barcodeAdd.getText().toString())) {
				edt_barcodeAdd.setText("√");
				toatl2 = toatl2 + 1;
			}

			if (!"".equals(promotionModel1.getPrice().toString())) {
				Float price = parseCell(promotionModel1.getPrice()
						.toString());
				total3 = total3 + price;
			}

		}
		edt_heji4.setText(total3 + "");
		edt_heji2.setText(toatl2 + "");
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

	@Override
	public void LeftAction(View v) {
		// The left title button, made visible in onCreate, just closes the screen.
		finish();
	}
}
