/*
 * Shows one visit's per-product table and fills it from the server. onCreate reads the product
 * names and IDs passed in the intent and builds eight columns, each with one 80-pixel row per
 * product followed by a 1-pixel black divider. The cells of four of those columns are kept in
 * list1 to list4. loadData posts the customer, visit, personal number and date; parseResponse
 * turns the returned detail rows into PromotionModel1 objects and reads the remark. showtext then
 * writes each row into the cells picked by its sequence number, sums the four numeric columns and
 * closes the spinner that loadData opened.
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

public class CheckKunCunActivity extends NBActivity1{
	
	/**
	 * Filled by parseResponse and read by showtext; stays null until a response with success
	 * "true" has been parsed.
	 */
	private List<PromotionModel1> modelList=null;

	private String customerId;
	private String visitNo;
	/**
	 * Product names from the intent; its size sets the row count of every column, so it must not
	 * be null.
	 */
	private ArrayList<String> name;
	/**
	 * Product IDs, read by the same row index as name, so it needs at least as many entries as
	 * name.
	 */
	private ArrayList<String> sn_no;
	/**
	 * Non-null only while the loading spinner is up, which lets showProgressDialog and
	 * closeProgressDialog skip duplicate work.
	 */
	private ProgressDialog mDialog;

	/**
	 * The four total fields, filled by showtext with the column sums in the same order as list1 to
	 * list4.
	 */
	private TextView edt_heji1;

	private TextView edt_heji2;

	private TextView edt_heji3;

	private TextView edt_heji4;

	private String remark;
	private TextView ed_client_remark;
	private String createTime;
	private String transferMoney;
	private String indentDate;
	private String transferDate;

	/**
	 * Empty cells of the linear3 column in row order; index k holds the row whose server sequence
	 * number is k + 1. list2 to list4 do the same for linear4 to linear6.
	 */
	private List<View> list1;

	private List<View> list2;

	private List<View> list3;

	private List<View> list4;

	private List<View> list5;

	/**
	 * setBackground, used on the blank cells below, needs API level 16, hence the lint
	 * suppression.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkkucun);
		
		// The visit name saved in preferences becomes the page title.
		String visitName = SharedPrefereceHelper.getString("VisitName", "");
		customerId = getIntent().getStringExtra("customerId");
		visitNo = getIntent().getStringExtra("visitNo");
		name = getIntent().getStringArrayListExtra("productlist");
		sn_no = getIntent().getStringArrayListExtra("productIDlist");
		
		TextView client=(TextView)findViewById(R.id.client);
		client.setText(visitName);
		Button btn_file =(Button)findViewById(R.id.btn_file);
		btn_file.setText("完成");
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		
		ed_client_remark=(TextView)findViewById(R.id.ed_client_remark);
		
		String customerName = SharedPrefereceHelper.getString("customerName", "");
		String linkman = SharedPrefereceHelper.getString("linkman", "");
		String linkmanMobile = SharedPrefereceHelper.getString("linkmanMobile", "");
		String typeName = SharedPrefereceHelper.getString("typeName", "");
		String severalStores = SharedPrefereceHelper.getString("severalStores", "");
		String singleFee = SharedPrefereceHelper.getString("singleFee", "");
		
		edt_heji1=(TextView)findViewById(R.id.edt_heji1);
		edt_heji2=(TextView)findViewById(R.id.edt_heji2);
		edt_heji3=(TextView)findViewById(R.id.edt_heji3);
		edt_heji4=(TextView)findViewById(R.id.edt_heji4);
		
		list1 = new ArrayList<View>();
		list2 = new ArrayList<View>();
		list3 = new ArrayList<View>();
		list4 = new ArrayList<View>();
		
		LinearLayout linear1=(LinearLayout)findViewById(R.id.linear1);
		LinearLayout linear2=(LinearLayout)findViewById(R.id.linear2);
		LinearLayout linear3=(LinearLayout)findViewById(R.id.linear3);
		LinearLayout linear4=(LinearLayout)findViewById(R.id.linear4);
		LinearLayout linear5=(LinearLayout)findViewById(R.id.linear5);
		LinearLayout linear6=(LinearLayout)findViewById(R.id.linear6);
		LinearLayout linear7=(LinearLayout)findViewById(R.id.linear7);
		LinearLayout linear8=(LinearLayout)findViewById(R.id.linear8);
		// First column numbers the rows from 1, so the third product's row shows "3".
		for (int i = 0; i < name.size(); i++) {
			TextView edt_item_name= new TextView(this);
			edt_item_name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
			int i1=i+1;
			edt_item_name.setText(""+i1);
			edt_item_name.setGravity(Gravity.CENTER);
			
			View vLine = new View(this);
			vLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			vLine.setBackgroundColor(Color.BLACK);
			
			linear1.addView(edt_item_name);
			linear1.addView(vLine);
		}
		
		for (int i = 0; i < name.size(); i++) {
			TextView edt_item_name= new TextView(this);
			edt_item_name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
			edt_item_name.setGravity(Gravity.CENTER);
			
			String order = name.get(i);
			
			edt_item_name.setText(order);
			
			View vLine = new View(this);
			vLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			vLine.setBackgroundColor(Color.BLACK);
			
			linear2.addView(edt_item_name);
			linear2.addView(vLine);
		}
		
		// Blank cells that showtext fills with the period; the background is cleared so they look
		// like plain table cells.
		for (int i = 0; i < name.size(); i++) {
			TextView edt_item_name= new TextView(this);
			edt_item_name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
			edt_item_name.setGravity(Gravity.CENTER);
			edt_item_name.setBackground(null);
			
			View vLine = new View(this);
			vLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			vLine.setBackgroundColor(Color.BLACK);
			
			linear3.addView(edt_item_name);
			linear3.addView(vLine);
			list1.add(edt_item_name);
		}
		
		// Cells for the incoming amount, reached through list2.
		for (int i = 0; i < name.size(); i++) {
			TextView edt_item_name= new TextView(this);
			edt_item_name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
			edt_item_name.setGravity(Gravity.CENTER);
			edt_item_name.setBackground(null);
			
			View vLine = new View(this);
			vLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			vLine.setBackgroundColor(Color.BLACK);
			
			linear4.addView(edt_item_name);
			linear4.addView(vLine);
			
			list2.add(edt_item_name);
		}
		
		// Cells for the sale amount, reached through list3.
		for (int i = 0; i < name.size(); i++) {
			TextView edt_item_name= new TextView(this);
			edt_item_name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
			edt_item_name.setGravity(Gravity.CENTER);
			edt_item_name.setBackground(null);
			
			View vLine = new View(this);
			vLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			vLine.setBackgroundColor(Color.BLACK);
			
			linear5.addView(edt_item_name);
			linear5.addView(vLine);
			list3.add(edt_item_name);
		}
		
		// Cells for the stock amount, reached through list4.
		for (int i = 0; i < name.size(); i++) {
			TextView edt_item_name= new TextView(this);
			edt_item_name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
			edt_item_name.setGravity(Gravity.CENTER);
			edt_item_name.setBackground(null);
			View vLine = new View(this);
			vLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			vLine.setBackgroundColor(Color.BLACK);
			
			linear6.addView(edt_item_name);
			linear6.addView(vLine);
			list4.add(edt_item_name);
		}
		
		// Product ID column; sn_no.get(i) pairs each ID with the name in the same row.
		for (int i = 0; i < name.size(); i++) {
			TextView edt_item_name= new TextView(this);
			edt_item_name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
			edt_item_name.setGravity(Gravity.CENTER);
			
			String data1 = sn_no.get(i);				
			edt_item_name.setText(data1);
			
			View vLine = new View(this);
			vLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			vLine.setBackgroundColor(Color.BLACK);
			
			linear7.addView(edt_item_name);
			linear7.addView(vLine);
		}
		// Eighth column gets cells and dividers but no text, and none of its cells are kept.
		for (int i = 0; i < name.size(); i++) {
			TextView edt_item_name= new TextView(this);
			edt_item_name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80));
			edt_item_name.setGravity(Gravity.CENTER);
			
			View vLine = new View(this);
			vLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			vLine.setBackgroundColor(Color.BLACK);
			
			linear8.addView(edt_item_name);
			linear8.addView(vLine);
		}
	
		//数据交互
		loadData();
	}

	//数据交互
		public void loadData() {
			// 现在需要访问服务器
			showProgressDialog();
			// The date comes from the "tv_date" preference and the personal number from
			// "CheckPersonal"; customerId and visitNo come from the intent.
			HashMap<String, String> data = new HashMap<String, String>();	
			String manage_date = SharedPrefereceHelper.getString("tv_date", "");
			data.put("customerId", customerId);
			data.put("personalNo", SharedPrefereceHelper.getString("CheckPersonal", ""));
			data.put("date", manage_date);
			data.put("visitNo", visitNo);
			NBRequest1 nbRequest = new NBRequest1();
			// The spinner opened above stays up until a failure toast, a parse error or showtext
			// closes it.
			nbRequest.sendRequest(m_handler,
					"/app/baseVisitRepertory/getRepertory.htk", data, "POST",
					"JSON");
		}

		@Override
		public void parseResponse(NBRequest1 request) {
			JSONObject response;
			try {
				response = request.getJSONObject();
				System.out.println(response);
				if (response != null && response.has("success")) {
						
					// "success" is compared as text, so both a JSON boolean and the string "true"
					// or "false" match.
					Object effectiveObject = response.get("success");
					String x = effectiveObject.toString();
					System.out.println("返回 " + request.getJSONObject());
					// On "false", the server's msg is shown as a toast and nothing in the table
					// changes.
					if (x.equals("false")) {
						Object effectiveObject_m = response
								.get("msg");
						String m = effectiveObject_m.toString();
						Toast.makeText(CheckKunCunActivity.this, m,
								Toast.LENGTH_SHORT).show();
						closeProgressDialog();
					}
					if (x.equals("true")) {
						// Each detailJson entry must have the four string fields and an integer
						// sequ; a missing key throws JSONException, which goes to the catch below.
						JSONObject user =response.getJSONObject("data");
						JSONArray detailJson =user.getJSONArray("detailJson");
						modelList = new ArrayList<PromotionModel1>();
							for (int i = 0; i < detailJson.length(); i++) {
								JSONObject userinfo = detailJson.getJSONObject(i);
								
								PromotionModel1  orderSubmit= new PromotionModel1();
								orderSubmit.setPeriod(userinfo.getString("period"));
								orderSubmit.setCurrentIn(userinfo.getString("currentIn"));
								orderSubmit.setCurrentSale(userinfo.getString("currentSale"));
								orderSubmit.setCurrentRepertory(userinfo.getString("currentRepertory"));
								// sequ is the 1-based row this entry belongs to; showtext uses it
								// to pick the cells.
								orderSubmit.setSegu1(userinfo.getInt("sequ"));

								modelList.add(orderSubmit);
							}

						// The remark comes from a separate promotionJson object inside data.
						JSONObject promotionJson = user.getJSONObject("promotionJson");
						remark = promotionJson.getString("remark");
								
						showtext();
					}
				}
			} catch (JSONException e) {
				// Any parse error ends here, so showtext is not called and the table keeps its
				// blank cells.
				e.printStackTrace();
				closeProgressDialog();
				Toast.makeText(CheckKunCunActivity.this, "数据解析失败",
						Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * Rows the server does not list stay blank. If two entries share a sequence number, the
		 * later one overwrites the cells, but both are added to the totals.
		 */
		public void showtext() {
			ed_client_remark.setText(remark.toString());
			float total1 =0;
			float total2 =0;
			float total3 =0;
			float total4 =0;
			
				for(int i = 0; i < modelList.size(); i++){
					PromotionModel1  orderSumit1 = modelList.get(i);
					
					int segu1 = orderSumit1.getSegu1();
					// The sequence number maps to a list index: sequ 1 reads index 0. A sequ of 0
					// or greater than the number of products throws IndexOutOfBoundsException.
					TextView edt_period=(TextView)list1.get(segu1 - 1);
					TextView edt_currentIn=(TextView)list2.get(segu1 - 1);
					TextView edt_currentSale=(TextView)list3.get(segu1 - 1);
					TextView edt_currentRepertory=(TextView)list4.get(segu1 - 1);
					
					edt_period.setText(orderSumit1.getPeriod().toString());
					edt_currentIn.setText(orderSumit1.getCurrentIn().toString());
					edt_currentSale.setText(orderSumit1.getCurrentSale().toString());
					edt_currentRepertory.setText(orderSumit1.getCurrentRepertory().toString());
					
					// Empty strings are skipped rather than counted as zero. A value that does not
					// parse as a float, such as a lone ".", counts as zero.
					if(!"".equals(orderSumit1.getPeriod().toString())){
						float edt_total1 = parseCell(orderSumit1.getPeriod().toString());
						total1 += edt_total1;	
					}
					
					if(!"".equals(orderSumit1.getCurrentIn().toString())){
						float edt_total2 = parseCell(orderSumit1.getCurrentIn().toString());
						total2 += edt_total2;
					}
					if(!"".equals(orderSumit1.getCurrentSale().toString())){
						float edt_total3 = parseCell(orderSumit1.getCurrentSale().toString());
						total3 += edt_total3;
					}
					
					if(!"".equals(orderSumit1.getCurrentRepertory().toString())){
						float edt_total4 = parseCell(orderSumit1.getCurrentRepertory().toString());
						total4 += edt_total4;
					}
				}
						
				// The totals are shown in float form. For example, periods "2" and "3.5" give 5.5
				// and show "5.5", while a single "5" shows "5.0".
				edt_heji1.setText(""+total1);
				edt_heji2.setText(""+total2);
				edt_heji3.setText(""+total3);
				edt_heji4.setText(""+total4);
				// This is the success path's only spinner close.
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
		
		/**
		 * A dialog is created only when none is showing. The dismiss listener clears the field, so
		 * a spinner cancelled with the back key does not block the next call.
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
		
		/**
		 * Clearing the field here as well as in the dismiss listener leaves it null whichever runs
		 * first.
		 */
		private void closeProgressDialog() {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
		}
		/**
		 * Handles the left button made visible in onCreate by closing the screen.
		 */
		@Override
		public void LeftAction(View v) {
			finish();
		}
}
