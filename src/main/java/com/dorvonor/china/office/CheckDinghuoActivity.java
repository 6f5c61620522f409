/*
 * Displays a read-only order table for one customer visit. onCreate builds five parallel columns
 * with one row per product name from the intent, then loadData posts the visit identifiers to the
 * getIndent endpoint. parseResponse turns the detailJson entries into models and reads the header
 * fields from promotionJson. showtext then writes each model's quantity and unit price into the
 * row given by its 1-based sequ, computes quantity × price subtotals and fills the quantity and
 * amount totals. The cell lists are the only link between building the views and filling them, so
 * they must exist before a response is handled. The spinner that loadData opens closes on a false
 * reply, on a JSON error or after showtext.
 */
package com.dorvonor.china.office;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.PromotionModel1;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckDinghuoActivity extends NBActivity1 {

	/**
	 * showtext calls toString on the promotionJson values, so it must run only after parseResponse
	 * has assigned them.
	 */
	private String customerId, visitNo, remark, indentDate, transferDate,
			transferMoney, createTime;
	private List<PromotionModel1> modelList = null;
	private ArrayList<String> name, sn_no;
	private TextView ed_client_remark, ed_client_ordertime, ed_client_paytime,
			ed_client_money;
	private TextView edt_heji1, edt_heji2, edt_heji3;
	/**
	 * list1, list2 and list3 hold the quantity, unit-price and subtotal cells of columns 3 to 5,
	 * by row index. showtext reaches a row's cells through these lists, not through the layouts.
	 */
	private List<View> list1, list2, list3, list4, list5;

	/**
	 * NewApi is suppressed for the View.setBackground(null) calls below, which clear each value
	 * cell's background.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkdinghuo);
		customerId = getIntent().getStringExtra("customerId");
		visitNo = getIntent().getStringExtra("visitNo");
		// name fixes the row count of every column, so a missing productlist extra fails at
		// name.size().
		name = getIntent().getStringArrayListExtra("productlist");
		sn_no = getIntent().getStringArrayListExtra("productIDlist");
		String visitName = SharedPrefereceHelper.getString("VisitName", "");
		TextView client = (TextView) findViewById(R.id.client);
		client.setText(visitName);
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		ed_client_money = (TextView) findViewById(R.id.ed_client_money);
		ed_client_ordertime = (TextView) findViewById(R.id.ed_client_ordertime);
		ed_client_paytime = (TextView) findViewById(R.id.ed_client_paytime);
		ed_client_remark = (TextView) findViewById(R.id.ed_client_remark);

		String customerName = SharedPrefereceHelper.getString("customerName",
				"");
		String linkman = SharedPrefereceHelper.getString("linkman", "");
		String linkmanMobile = SharedPrefereceHelper.getString("linkmanMobile",
				"");
		String typeName = SharedPrefereceHelper.getString("typeName", "");
		String severalStores = SharedPrefereceHelper.getString("severalStores",
				"");
		String singleFee = SharedPrefereceHelper.getString("singleFee", "");
		edt_heji1 = (TextView) findViewById(R.id.edt_heji1);
		edt_heji2 = (TextView) findViewById(R.id.edt_heji2);
		edt_heji3 = (TextView) findViewById(R.id.edt_heji3);

		LinearLayout linear1 = (LinearLayout) findViewById(R.id.linear1);
		LinearLayout linear2 = (LinearLayout) findViewById(R.id.linear2);
		LinearLayout linear3 = (LinearLayout) findViewById(R.id.linear3);
		LinearLayout linear4 = (LinearLayout) findViewById(R.id.linear4);
		LinearLayout linear5 = (LinearLayout) findViewById(R.id.linear5);
		TextView textView;

		list1 = new ArrayList<View>();
		list2 = new ArrayList<View>();
		list3 = new ArrayList<View>();

		// Rows are numbered from 1: i + 1 is added as ints before the join with "", so row 0 shows
		// "1". In every column, each row is 80 px high and followed by a 1 px black divider, which
		// keeps the columns aligned row for row.
		for (int i = 0; i < name.size(); i++) {
			textView = new TextView(this);
			textView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 80));
			textView.setText(i + 1 + "");
			textView.setGravity(Gravity.CENTER);

			View view = new View(this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);

			linear1.addView(textView);
			linear1.addView(view);
		}
		for (int i = 0; i < name.size(); i++) {
			textView = new TextView(this);
			textView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 80));
			textView.setGravity(Gravity.CENTER);
			String text = name.get(i);
			textView.setText(text);

			View view = new View(this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);

			linear2.addView(textView);
			linear2.addView(view);
		}

		// Quantity cells start empty and stay empty for rows the response does not mention.
		for (int i = 0; i < name.size(); i++) {
			TextView cellView = new TextView(this);
			cellView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 80));
			cellView.setGravity(Gravity.CENTER);
			cellView.setBackground(null);
			View view = new View(this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);

			linear3.addView(cellView);
			linear3.addView(view);
			list1.add(cellView);
		}
		for (int i = 0; i < name.size(); i++) {
			TextView cellView = new TextView(this);
			cellView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 80));
			cellView.setGravity(Gravity.CENTER);
			cellView.setBackground(null);
			View view = new View(this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);

			linear4.addView(cellView);
			linear4.addView(view);
			list2.add(cellView);
		}
		// Subtotal cells are preset to "0", so a row without a quantity still shows a value.
		for (int i = 0; i < name.size(); i++) {
			TextView cellView = new TextView(this);
			cellView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 80));
			cellView.setGravity(Gravity.CENTER);
			cellView.setText("0");
			cellView.setBackground(null);
			View view = new View(this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);

			linear5.addView(cellView);
			linear5.addView(view);
			list3.add(cellView);
		}
		// Runs last because the response handling indexes into list1 to list3, which the loops
		// above fill.
		loadData();

	}

	public void loadData() {
		// Opened before the request so the spinner covers the wait; a second call while it is open
		// does nothing.
		showProgressDialog();
		HashMap<String, String> data = new HashMap<String, String>();
		String manage_date = SharedPrefereceHelper.getString("tv_date", "");
		data.put("customerId", customerId);
		// personalNo and date come from preferences, and a missing key is sent as an empty string.
		data.put("personalNo",
				SharedPrefereceHelper.getString("CheckPersonal", ""));
		data.put("date", manage_date);
		data.put("visitNo", visitNo);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler,
				"/app/baseVisitIndent/getIndent.htk", data, "POST",
				"JSON");

	}
	@Override
	public void parseResponse(NBRequest1 request) {
		JSONObject object;
		try {
			object = request.getJSONObject();
			System.out.println(object);
			if (object == null) {
				return;
			}

			if (object.has("success")) {
				// success is compared as text, so a JSON boolean true and the string "true" both
				// match. Any other value matches neither branch.
				Object obcode = object.get("success");
				String x = obcode.toString();
				System.out.println("返回 " + request.getJSONObject());
				if (x.equals("false")) {
					Object msgObject = object.get("msg");
					String msg = msgObject.toString();
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					closeProgressDialog();
				}
				if (x.equals("true")) {
					JSONObject data = object.getJSONObject("data");
					JSONArray detailJson = data.getJSONArray("detailJson");
					// Rebuilt on each successful reply, so models from an earlier call are
					// dropped.
					modelList = new ArrayList<PromotionModel1>();
					for (int i = 0; i < detailJson.length(); i++) {
						JSONObject user = detailJson.getJSONObject(i);
						PromotionModel1 model = new PromotionModel1();
						model.setIndentQuantity(user
								.getString("indentQuantity"));
						model.setSegu1(user.getInt("sequ"));
						// optString gives "" for a missing unitPrice, which parseCell later counts
						// as 0. getString and getInt throw on a missing indentQuantity or sequ,
						// which lands in the catch.
						model.setUnitPrice(user.optString("unitPrice"));
						modelList.add(model);

					}
					JSONObject promotionJson = data
							.getJSONObject("promotionJson");
					remark = promotionJson.getString("remark");
					indentDate = promotionJson.getString("indentDate");
					transferDate = promotionJson.getString("transferDate");
					transferMoney = promotionJson.getString("transferMoney");
					showtext();
				}
			}
		} catch (JSONException e) {
			// Any missing key or wrong type ends here and closes the spinner; showtext is not
			// reached.
			e.printStackTrace();
			closeProgressDialog();
		}
	}

	public void showtext() {
		ed_client_remark.setText(remark.toString());
		ed_client_ordertime.setText(indentDate.toString());
		ed_client_paytime.setText(transferDate.toString());
		ed_client_money.setText(transferMoney.toString());
		float total1 = 0;
		float total2 = 0;
		// Each model writes into row sequ - 1, so sequ must be between 1 and name.size(). Two
		// entries with the same sequ overwrite the same cells, but both are added to the totals.
		for (int i = 0; i < modelList.size(); i++) {
			PromotionModel1 model1 = modelList.get(i);
			int segu1 = model1.getSegu1();
			TextView edt_indentQuantity = (TextView) list1.get(segu1 - 1);
			TextView tv_xiaoji = (TextView) list3.get(segu1 - 1);
			TextView tv_danjia = (TextView) list2.get(segu1 - 1);
			edt_indentQuantity.setText(model1.getIndentQuantity());
			tv_danjia.setText(model1.getUnitPrice());
			// Example: quantity "3" with price "2.5" gives a subtotal of 7.5 and adds 3 to total1
			// and 7.5 to total2. An empty quantity skips the row, so its subtotal stays "0".
			if (!"".equals(model1.getIndentQuantity().toString())) {
				float value = parseCell(model1.getIndentQuantity()
						.toString());
				// The unit price is parsed from the column-4 cell text. Text that is not a number,
				// such as "" or a lone ".", counts as 0, in the price as in the quantity.
				String danjiaText = tv_danjia.getText().toString();
				float danjia = parseCell(danjiaText);
				total1 = total1 + value;
				float xiaoji = value * danjia;
				tv_xiaoji.setText(xiaoji + "");
				total2 = total2 + xiaoji;
			}
		}
		// Joining a float with "" keeps the fraction, so a sum of 3 shows as "3.0".
		edt_heji1.setText(total1 + "");
		edt_heji3.setText(total2 + "");
		closeProgressDialog();
	}

	// 无法解析的值（如单独的"."）不计入合计
	private float parseCell(String v) {
		// Float.valueOf trims surrounding whitespace and accepts forms like "1e2", so " 7 " gives
		// 7.0; only text it rejects becomes 0.
		try {
			return Float.valueOf(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private ProgressDialog mDialog;

	/**
	 * mDialog is cleared both by this dismiss listener and by closeProgressDialog. A back-key
	 * cancel, allowed by setCancelable(true), therefore also lets a later call build a fresh
	 * dialog.
	 */
	private void showProgressDialog() {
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
		// Does nothing when no dialog is open, so it can be called more than once.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void LeftAction(View v) {
		// The left title button, made visible in onCreate, just closes this screen.
		this.finish();
	}
}
