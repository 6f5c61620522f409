/*
 * Displays a read-only store-entry table for one customer visit. onCreate opens a spinner and
 * builds eight parallel columns with one row per product name from the intent. These are a row
 * number, the name, four value columns, the product ID from productIDlist and a blank last column.
 * loadData then posts the visit identifiers to the getArena endpoint, and parseResponse turns the
 * detailJson entries into models and reads the remark. showtext writes each model's barcodeIn,
 * barcodeAdd, activity and price into the row given by its 1-based sequ, and sums three of those
 * columns into the total fields. list1 to list4 are the only link from building the views to
 * filling them, so they must exist before a response is handled.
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

public class CheckJinchangActivity extends NBActivity1 {

	private String customerId, visitNo, remark;
	private List<PromotionModel1> modelList = null;
	private ArrayList<String> name, sn_no;
	private TextView ed_client_remark;
	private TextView edt_heji1, edt_heji2, edt_heji3, edt_heji4;
	/**
	 * list1 to list4 hold the barcodeIn, barcodeAdd, activity and price cells of columns 3 to 6,
	 * by row index.
	 */
	private List<View> list1, list2, list3, list4, list5;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkjinchang1);
		// The spinner opens here rather than in loadData, so a later direct loadData call runs
		// without one.
		showProgressDialog();
		customerId = this.getIntent().getStringExtra("customerId");
		visitNo = this.getIntent().getStringExtra("visitNo");
		// name fixes the row count of all eight columns. productIDlist must have at least as many
		// entries, since column 7 reads sn_no.get(i) for each name index.
		name = getIntent().getStringArrayListExtra("productlist");
		sn_no = getIntent().getStringArrayListExtra("productIDlist");
		TextView client = (TextView) findViewById(R.id.client);
		client.setText("进场");
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		edt_heji1 = (TextView) findViewById(R.id.edt_heji1);
		edt_heji2 = (TextView) findViewById(R.id.edt_heji2);
		edt_heji3 = (TextView) findViewById(R.id.edt_heji3);
		edt_heji4 = (TextView) findViewById(R.id.edt_heji4);
		ed_client_remark = (TextView) findViewById(R.id.edt_client_remark);
		String customerName = SharedPrefereceHelper.getString("customerName",
				"");
		String linkman = SharedPrefereceHelper.getString("linkman", "");
		String linkmanMobile = SharedPrefereceHelper.getString("linkmanMobile",
				"");
		String typeName = SharedPrefereceHelper.getString("typeName", "");
		String severalStores = SharedPrefereceHelper.getString("severalStores",
				"");
		String singleFee = SharedPrefereceHelper.getString("singleFee", "");
		list1 = new ArrayList<View>();
		list2 = new ArrayList<View>();
		list3 = new ArrayList<View>();
		list4 = new ArrayList<View>();
		LinearLayout linear1 = (LinearLayout) findViewById(R.id.linear1);
		LinearLayout linear2 = (LinearLayout) findViewById(R.id.linear2);
		LinearLayout linear3 = (LinearLayout) findViewById(R.id.linear3);
		LinearLayout linear4 = (LinearLayout) findViewById(R.id.linear4);
		LinearLayout linear5 = (LinearLayout) findViewById(R.id.linear5);
		LinearLayout linear6 = (LinearLayout) findViewById(R.id.linear6);
		LinearLayout linear7 = (LinearLayout) findViewById(R.id.linear7);
		LinearLayout linear8 = (LinearLayout) findViewById(R.id.linear8);
		TextView textView;

		// Rows are numbered from 1: i + 1 is added as ints before the join with "". Each row in
		// every column is 80 px high and followed by a 1 px black divider, which keeps the eight
		// columns aligned.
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

		for (int i = 0; i < name.size(); i++) {
			TextView cellView = new TextView(this);
			cellView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 80));
			cellView.setGravity(Gravity.CENTER);
			cellView.setBackground(null);
			View view = new View(this);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			view.setBackgroundColor(Color.BLACK);
			// The value cells use 14 sp text, since setTextSize(float) takes scaled pixels, while
			// the number, name and ID columns keep the default size.
			cellView.setTextSize(14f);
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
			cellView.setTextSize(14f);
			linear4.addView(cellView);
			linear4.addView(view);
			list2.add(cellView);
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
			cellView.setTextSize(14f);
			linear5.addView(cellView);
			linear5.addView(view);
			list3.add(cellView);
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
			cellView.setTextSize(14f);
			linear6.addView(cellView);
			linear6.addView(view);
			list4.add(cellView);
		}
		// Column 7 shows the product ID passed with each name, not data from the response.
		for (int i = 0; i < name.size(); i++) {
			TextView textViews = new TextView(this);
			textViews.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 80));
			textViews.setGravity(Gravity.CENTER);
			String texts = sn_no.get(i);
			textViews.setText(texts);
			View views = new View(this);
			views.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			views.setBackgroundColor(Color.BLACK);
			linear7.addView(textViews);
			linear7.addView(views);
		}
		// Column 8 gets blank cells that keep its rows aligned with the others; no list keeps
		// them.
		for (int i = 0; i < name.size(); i++) {
			TextView textViews = new TextView(this);
			textViews.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 80));
			textViews.setGravity(Gravity.CENTER);
			View views = new View(this);
			views.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			views.setBackgroundColor(Color.BLACK);
			linear8.addView(textViews);
			linear8.addView(views);
		}

		loadData();

	}

	/**
	 * Sends the same four fields as CheckDinghuoActivity.loadData, but to getArena; personalNo and
	 * date come from preferences and are empty strings when missing.
	 */
	public void loadData() {
		HashMap<String, String> data = new HashMap<String, String>();
		String manage_date = SharedPrefereceHelper.getString("tv_date", "");
		data.put("customerId", customerId);
		data.put("personalNo",
				SharedPrefereceHelper.getString("CheckPersonal", ""));
		data.put("date", manage_date);
		data.put("visitNo", visitNo);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/baseVisitArena/getArena.htk",
				data, "POST", "JSON");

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
				// success is matched as text, so JSON true and "true" both count. A false reply
				// shows msg in a toast and closes the spinner.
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
					// Rebuilt on each successful reply, dropping models from any earlier call.
					modelList = new ArrayList<PromotionModel1>();
					for (int i = 0; i < detailJson.length(); i++) {
						JSONObject user = detailJson.getJSONObject(i);
						PromotionModel1 model = new PromotionModel1();
						// All five keys are read with getString or getInt, so a missing key throws
						// into the catch before showtext runs.
						model.setBarcodeIn(user.getString("barcodeIn"));
						model.setBarcodeAdd(user.getString("barcodeAdd"));
						model.setActivity(user.getString("activity"));
						model.setPrice(user.getString("price"));
						model.setSegu1(user.getInt("sequ"));
						modelList.add(model);

					}
					JSONObject promotionJson = data
							.getJSONObject("promotionJson");
					remark = promotionJson.getString("remark");
					showtext();
				}
			}
		} catch (JSONException e) {
			// Closes the spinner on any parse error; the cells keep whatever they showed before.
			e.printStackTrace();
			closeProgressDialog();
		}
	}

	public void showtext() {
		ed_client_remark.setText(remark);
		float total1 = 0;
		float total2 = 0;
		float total3 = 0;
		// Each model fills row sequ - 1, so sequ must lie in 1..name.size(). A repeated sequ
		// overwrites the row's cells but is added to the totals again.
		for (int i = 0; i < modelList.size(); i++) {
			PromotionModel1 model1 = modelList.get(i);
			int segu1 = model1.getSegu1();
			TextView edt_barcodeIn = (TextView) list1.get(segu1 - 1);
			TextView edt_barcodeAdd = (TextView) list2.get(segu1 - 1);
			TextView edt_activity = (TextView) list3.get(segu1 - 1);
			TextView edt_price = (TextView) list4.get(segu1 - 1);
			// The activity column is displayed but never summed.
			edt_activity.setText(model1.getActivity().toString());
			edt_barcodeIn.setText(model1.getBarcodeIn().toString());
			edt_barcodeAdd.setText(model1.getBarcodeAdd().toString());
			edt_price.setText(model1.getPrice().toString());
			// Each numeric column is summed on its own, and empty values are skipped. A non-empty
			// value that is not a number throws NumberFormatException, except a price, which then
			// counts as 0.
			if (!"".equals(model1.getBarcodeIn().toString())) {
				float barcodeIn = Float.valueOf(model1.getBarcodeIn()
						.toString());
				total1 = total1 + barcodeIn;

			}
			if (!"".equals(model1.getBarcodeAdd().toString())) {
				float barcodeAdd = Float.valueOf(model1.getBarcodeAdd()
						.toString());
				total2 = total2 + barcodeAdd;

			}
			// Example: prices "12", "" and "." give total3 = 12 + 0 = 12.0. The empty one is
			// skipped and the lone dot counts as 0 through parseCell.
			if (!"".equals(model1.getPrice().toString())) {
				float price = parseCell(model1.getPrice().toString());
				total3 = total3 + price;

			}
		}
		// Totals go to heji1, heji2 and heji4, and joining a float with "" prints the fraction, as
		// in "12.0".
		edt_heji1.setText(total1 + "");
		edt_heji2.setText(total2 + "");
		edt_heji4.setText(total3 + "");
		// Closes the spinner opened in onCreate; on a true reply this is where it closes.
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
	 * mDialog is reset both by this dismiss listener and by closeProgressDialog. After a back-key
	 * cancel, allowed by setCancelable(true), a later call can therefore create a new dialog.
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
		// Does nothing when no dialog is open, so repeated calls have no effect.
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
