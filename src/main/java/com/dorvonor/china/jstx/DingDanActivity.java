/*
 * An Android screen for entering and editing a customer's goods order, then saving it to the
 * server with start and transfer dates and a transfer amount. When it opens, it requests the saved
 * order for the current visit through getexhibit(), and parseResponse fills the header fields and
 * the row list from the reply. Product names typed into the name box are matched against a
 * catalogue built from the ChenlieActivity name and sn_no arrays. Picking a suggestion or a popup
 * entry sets snNo, which every add or save requires. The "isontext" preference works as a flag
 * that keeps the name box's watcher quiet while code sets the text.
 */
package com.dorvonor.china.jstx;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.DingDanModel;
import com.dorvonor.china.jstx.model.PromotionModel;
import com.dorvonor.china.jstx.model.cangpingModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.ChenlieActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DingDanActivity extends NBActivity1 implements View.OnClickListener {
	private EditText editT_name, dianhuo, danjian, dakuan;//名字 电货 单件 打款
	private TextView xiaoji,starTame, stopTame ,text_name;//进货小计，开始时间,结束时间
	/**
	 * Full product catalogue (name plus code), built in onCreate from ChenlieActivity's arrays and
	 * read by searchForFriend.
	 */
	private ArrayList<cangpingModel> cplist= new ArrayList<cangpingModel>();
	/**
	 * Current suggestions for the name box, a subset of cplist shown by MyAdapter and emptied
	 * after each pick or when the box is cleared.
	 */
	private ArrayList<cangpingModel> cpdate= new ArrayList<cangpingModel>();
	private ListView canping_list;
	private PopupWindow pwone;
	private SimpleAdapter adapter3;
	private MyAdapter adapter;
	private ListView fujian_list;
	private Myadaper myadaper;
	private List<Map<String, Object>> listname = new ArrayList<Map<String, Object>>();
	/**
	 * Order rows shown by Myadaper and serialized as detailJson when saving; filled from the
	 * server reply and from the add button.
	 */
	private ArrayList<DingDanModel> detailsodel = new ArrayList<DingDanModel>();
	private PromotionModel promotionModel = new PromotionModel();
	private ProgressDialog mDialog;
	private String json1, json2, starTime;
	/**
	 * Index of the row last sent to DingDanTrion, used by onActivityResult to replace or drop that
	 * row.
	 */
	private int setpost;
	/**
	 * Code of the product picked from the suggestions or popup; it stays empty until a pick is
	 * made and is cleared by any typed edit.
	 */
	private String snNo = "";
	/**
	 * Screenshot target handed to HanDwritingActivity by the whiteboard button.
	 */
	public String filePath = Environment.getExternalStorageDirectory()+"/1_0_0.jpg";
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 5;
	private int mYear, mMonth, mDay;
	private String inShopStatus;
	private View shuju_gon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ding_dan);
		TextView client = (TextView) findViewById(R.id.client);
		client.setText("订货");
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		btn_file.setOnClickListener(this);
		client.setFocusable(true);
		client.setFocusableInTouchMode(true);
		client.requestFocus();
		ImageView left_button = (ImageView) findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.baiban_imge).setOnClickListener(this);//添加白板
		TextView editT_tianjia = (TextView) findViewById(R.id.tianjia);
		editT_tianjia.setOnClickListener(this);//添加订单 完成编辑

		shuju_gon= findViewById(R.id.shuju_gon);

		// An inShopStatus of "0" hides the save button, the add link and jinchen_ld, so the screen
		// can only show the loaded order.
		inShopStatus = SharedPrefereceHelper.getString("inShopStatus", "");
		// The flag must start at "0", or the name watcher would ignore typing and never search.
		SharedPrefereceHelper.putString("isontext", "0");
		if (inShopStatus.equals("0")){
			btn_file.setVisibility(View.GONE);
			editT_tianjia.setVisibility(View.GONE);
			findViewById(R.id.jinchen_ld).setVisibility(View.GONE);
		}
		findViewById(R.id.xuanze).setOnClickListener(this);//选择菜品
		invien();
		getlist();
		getexhibit();
		getmylist();
		// ChenlieActivity.name and sn_no are read as parallel arrays, so index i pairs a name with
		// its code.
		for (int i = 0;i<ChenlieActivity.name.length;i++){
			cangpingModel cpModel = new cangpingModel();
			cpModel.setCpname(ChenlieActivity.name[i]);
			cpModel.setSnNo(ChenlieActivity.sn_no[i]);
			cplist.add(cpModel);
		}
		
	}
	private  void  getmylist(){
		ListView lv_contacts = (ListView)this.findViewById(R.id.lv_contacts1);
		adapter = new MyAdapter();
		lv_contacts.setAdapter(adapter);
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent , View view , int position , long id) {
				// Setting the flag to "1" makes the name watcher skip this setText; without it,
				// the watcher would clear snNo and search again on the picked name.
				SharedPrefereceHelper.putString("isontext" , "1");
				editT_name.setText(cpdate.get(position).getCpname());
				snNo = cpdate.get(position).getSnNo();
				// Emptying the suggestions hides the dropdown once a product is chosen.
				cpdate.clear();
				adapter.notifyDataSetChanged();
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});
	}

	private void invien() {
		MyTextWathcer myTextWathcer = new MyTextWathcer();
		text_name =(TextView) findViewById(R.id.Text_name);
		text_name.setText(SharedPrefereceHelper.getString("customerName", ""));
		editT_name = (EditText) findViewById(R.id.EditT_name);
		dianhuo = (EditText) findViewById(R.id.dianhuo);
		dianhuo.addTextChangedListener(myTextWathcer);
		danjian = (EditText) findViewById(R.id.danjian);
		danjian.addTextChangedListener(myTextWathcer);
		xiaoji = (TextView) findViewById(R.id.xiaoji);
		starTame = (TextView) findViewById(R.id.starTame);
		starTame.setOnClickListener(this);
		stopTame = (TextView) findViewById(R.id.stopTame);
		stopTame.setOnClickListener(this);
		dakuan = (EditText) findViewById(R.id.dakuan);
		setDateTime();
		editT_name.addTextChangedListener(
				new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Only user edits (flag "0") get here; any such edit drops the previous
						// pick, so a hand-changed name cannot keep an old code.
						if(SharedPrefereceHelper.getString("isontext", "").equals("0")) {
							snNo = "";
							String content = editT_name.getText().toString();
							if (!Tool.isEmpty(content)) {
								searchForFriend(content);
							} else {
								cpdate.clear();
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				}
		);
	}
	
	private void getlist() {
		fujian_list = (ListView) findViewById(R.id.fujian_list);
		myadaper = new Myadaper();
		fujian_list.setAdapter(myadaper);
		fujian_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent , View view ,
						int position , long id) {
				// Before the editor opens, the row's index is kept and the entry fields are
				// cleared; request code 20 routes its reply to onActivityResult.
				setpost = position;
				editT_name.setText("");
				danjian.setText("");
				dianhuo.setText("");
				xiaoji.setText("");
				snNo  ="";
				Intent intent = new Intent(DingDanActivity.this,
						DingDanTrion.class);
				intent.putExtra("chenlei" , (Serializable)detailsodel.get(position));
				startActivityForResult(intent , 20);
			}
		});
	}

	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * At most one dialog exists, because a new one is built only when mDialog is null; the dismiss
	 * listener resets it, so a user cancel also lets the next call show a fresh one.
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
	class Viewholder {
		TextView text_name;
	}
	/**
	 * 根据菜品的名字进行模糊查询
	 * @param text
     */
	private void searchForFriend(String text) {
		// Text with any Chinese character is matched as a plain substring of the name. Other text
		// is upper-cased and matched against the upper-cased result of PinYinUtil.getPingYin for
		// each name, so letter input matches case-insensitively.
		cpdate.clear();
		if (isHaveChina(text)) {
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				if (model.getCpname().contains(text)) {
					cpdate.add(model);
				}
			}
		} else {
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				String l = PinYinUtil.getPingYin(model.getCpname()).toUpperCase();
				String tempStr = text.toUpperCase();
				if (l.contains(tempStr)) {
					cpdate.add(model);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	public boolean isHaveChina(String str) {                                                          //是否有中文判断
		boolean z;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			boolean s = String.valueOf(ch).matches("[\u4e00-\u9fa5]");
			if (s) {
				z = true;
				return z;
			}
		}
		z = false;
		return z;
	}

	/**
	 * Drop-down adapter over cpdate; getItem and getItemId are not used by the click handler,
	 * which indexes cpdate directly.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cpdate.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position , View converView , ViewGroup parent) {
			if (converView == null){
				converView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.cpsnno,null);

			}
			TextView cpname = (TextView) converView.findViewById(R.id.cpname);
			cpname.setText(cpdate.get(position).getCpname());
			return converView;
		}
	}
	/**
	 * Adapter over the order rows, showing only each row's product name.
	 */
	public class Myadaper extends BaseAdapter {

		@Override
		public int getCount() {
			return detailsodel.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position , View converView , ViewGroup parent) {
			if (converView == null){
				converView = getLayoutInflater().inflate(R.layout.chenlie_list,null);

			}

			TextView text_name = (TextView) converView.findViewById(R.id.text_name);
			text_name.setText(detailsodel.get(position).getProductName());
			return converView;
		}
	}
	/**
	 * Recomputes the subtotal whenever quantity or unit price changes.
	 */
	private class MyTextWathcer implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s , int start , int count , int after) {

		}

		@Override
		public void onTextChanged(CharSequence s , int start , int before , int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String gonghuo;
			// An empty field counts as 0, and text Float cannot parse (such as a lone ".") also
			// falls back to 0.
			if (!dianhuo.getText().toString().equals("")) {
				gonghuo = dianhuo.getText().toString();
			} else {
				gonghuo = "0";
			}
			float gonghuo1;
			try {
				gonghuo1 = Float.parseFloat(gonghuo);
			} catch (NumberFormatException e) {
				gonghuo1 = 0;
			}
			// Each operand is rounded half-up to two decimals before the multiplication.
			BigDecimal b = new BigDecimal(gonghuo1);
			float f1 = (float) b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

			String tejia;
			if (!danjian.getText().toString().equals("")) {
				tejia = danjian.getText().toString();
			} else {
				tejia = "0";
			}
			float tejia1;
			try {
				tejia1 = Float.parseFloat(tejia);
			} catch (NumberFormatException e) {
				tejia1 = 0;
			}
			BigDecimal tejiab = new BigDecimal(tejia1);
			float f2 = (float) tejiab.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

			// For example, quantity "4" and price "12.5" give 50.0f; its text "50.0" stripped of
			// trailing zeros shows as "50".
			float xiaoji1 = f2 * f1;
			BigDecimal nnnnn = new BigDecimal(xiaoji1+"");
			xiaoji.setText(nnnnn.stripTrailingZeros().toPlainString());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// 选择商品
		case R.id.xuanze:
			// The popup list is rebuilt on each open; add(0, …) puts entries in reverse array
			// order, so the last catalogue item appears first.
			listname.clear();
			for (int i = 0;i<ChenlieActivity.name.length;i++){
				HashMap<String,Object> name = new HashMap<String,Object>();
				name.put("cpname",ChenlieActivity.name[i]);
				name.put("sn_no",ChenlieActivity.sn_no[i]);
				listname.add(0,name);
			}
			ShowView();
			break;
		// 添加商品
		case R.id.tianjia:
			// The add link needs a product picked from the lists, because typing clears snNo;
			// after adding, the entry fields and snNo are reset for the next product.
			if (snNo.equals("")){
				Toast.makeText(this, "请输入正确的商品名称", Toast.LENGTH_SHORT).show();
			}else{
				DingDanModel detailsModel = new DingDanModel();
				detailsModel.setProductName(editT_name.getText().toString());
				detailsModel.setSnNo(snNo);
				detailsModel.setUnitPrice(danjian.getText().toString());
				detailsModel.setIndentQuantity(dianhuo.getText().toString());
				editT_name.setText("");
				danjian.setText("");
				dianhuo.setText("");
				xiaoji.setText("");
				snNo = "";
				detailsodel.add(detailsModel);
				myadaper.notifyDataSetChanged();
			}
			break;
		// 开始日期
		case R.id.starTame:
			// The chosen field is stored in preferences as "1" (start) or "2" (end), so
			// mDateSetListener knows which label to write.
			SharedPrefereceHelper.putString("witchdate", "1");
			Message msg1 = new Message();
			// Only when this check matches is what set to SHOW_DATAPICK; otherwise what stays 0,
			// which dateandtimeHandler ignores.
			if (starTame.equals((TextView) v)) {
				msg1.what = SHOW_DATAPICK;
			}
			dateandtimeHandler.sendMessage(msg1);
			break;
		// 结束日期
		case R.id.stopTame:
			SharedPrefereceHelper.putString("witchdate", "2");
			Message msg = new Message();
			if (stopTame.equals((TextView) v)) {
				msg.what = SHOW_DATAPICK;
			}
			dateandtimeHandler.sendMessage(msg);
			break;
		// 白板
		case R.id.baiban_imge:
			// The current screen is saved to filePath and passed to the handwriting screen by
			// path.
			ScreenShot.shoot(DingDanActivity.this, filePath);
			Intent intent3 = new Intent(DingDanActivity.this, HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			break;
		// 完成按钮
		case R.id.btn_file:
			// When a picked product is still in the entry fields, it is appended as a temporary
			// row so it is saved too. An empty name box saves only the existing rows. A typed name
			// with no pick shows an error and nothing is sent.
			if (!editT_name.getText().toString().equals("") && !snNo.equals("")){
				DingDanModel detailsModel = new DingDanModel();
				detailsModel.setProductName(editT_name.getText().toString());
				detailsModel.setSnNo(snNo);
				detailsModel.setUnitPrice(danjian.getText().toString());
				detailsModel.setIndentQuantity(dianhuo.getText().toString());
				detailsodel.add(detailsModel);
				showProgressDialog();
				initJson4();
				// initJson2 has already serialized detailodel into json2 by now, so dropping the
				// temporary row leaves the list as the user sees it and does not change the
				// request.
				detailsodel.remove(detailsodel.size() - 1);
			}else if (editT_name.getText().toString().equals("")){
				showProgressDialog();
				initJson4();
			}else{
				Toast.makeText(DingDanActivity.this,"请输入正确的商品名称",Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}
	public void ShowView(){
		View contentView = LayoutInflater.from(this)
				.inflate(R.layout.chenping_name, null);

		// Both popup sizes are derived from the screen width; for example, a 1080-pixel width
		// gives a 640 by 600 window.
		int w = getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();

		// 设置弹出窗口的View
		pwone = new PopupWindow(contentView, w ,WindowManager.LayoutParams.WRAP_CONTENT, true);
		pwone.setContentView(contentView);
		// 设置弹出窗口的背景
		ColorDrawable dw = new ColorDrawable(0);
		pwone.setBackgroundDrawable(dw);

		// 设置弹出窗口可点击
		pwone.setFocusable(true);
		// 点击区域外，让popWindow消失

		pwone.setOutsideTouchable(true);
		pwone.setWidth(w /2+100);
		pwone.setHeight(w/2+60);
		// 显示popWindow
		pwone.showAtLocation(editT_name,
				Gravity.CENTER, 0, 0);
		canping_list = (ListView)contentView.findViewById(R.id.canping_list);
		// Two keys are given but only one view id, so each row shows only the product name.
		adapter3 = new SimpleAdapter(DingDanActivity.this, listname,
				R.layout.chenlie_list, new String[] { "cpname", "sn_no" },
				new int[] { R.id.text_name });
		canping_list.setAdapter(adapter3);
		canping_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent , View view ,
									int position , long id) {
				// As with the suggestion list, the flag wraps setText so the watcher does not wipe
				// the snNo just read.
				String cpname = (String) listname.get(position).get("cpname");
				snNo = (String) listname.get(position).get("sn_no");
				SharedPrefereceHelper.putString("isontext", "1");
				editT_name.setText(cpname);
				pwone.dismiss();
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
								 Intent data) {
		switch (requestCode) {
		case 20:
			// Result 1 replaces the edited row with the returned model. Result 2 leaves it as it
			// was. Any other code removes the row, including the cancel result a back press
			// returns.
			if (resultCode == 1) {
				DingDanModel chenLieModel = (DingDanModel) data.getSerializableExtra("setchenlei");
				detailsodel.remove(setpost);
				detailsodel.add(setpost,chenLieModel);
				myadaper.notifyDataSetChanged();
			} else if (resultCode != 2){
				detailsodel.remove(setpost);
				myadaper.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the header JSON (a one-element list) from the stored customer, staff number and visit
	 * number and the three header fields. The name set last is the fixed order label.
	 */
	public void initJson1() {
		PromotionModel model = new PromotionModel();
		List<PromotionModel> list1 = new ArrayList<PromotionModel>();
		model.setCustomerId(SharedPrefereceHelper.getString("customerId", ""));
		model.setPersonalNo(SharedPrefereceHelper.getString("userAisinNum", ""));
		model.setName(SharedPrefereceHelper.getString("taskContent", ""));
		model.setVisitNo(SharedPrefereceHelper.getString("visitNo", ""));
		model.setIndentDate(starTame.getText().toString());
		model.setTransferDate(stopTame.getText().toString());
		model.setTransferMoney(dakuan.getText().toString());
		model.setName("订货");
		list1.add(model);
		Gson gson = new Gson();
		json1 = gson.toJson(list1);
	}

	public void initJson2() {
		Gson gson2 = new Gson();
		// The serialized rows have each "+" turned into "%2B", so a plus inside a value is sent in
		// percent-encoded form.
		json2 = gson2.toJson(detailsodel).replace("+", "%2B");
	}
	/**
	 * Both JSON strings must be rebuilt here before the save request, so the POST always carries
	 * the current header fields and rows; parseResponse handles the reply.
	 */
	public void initJson4() {
		initJson1();
		initJson2();
		HashMap<Object, Object> data1 = new HashMap<Object, Object>();
		data1.put("promotionJson", json1);
		data1.put("detailJson", json2);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler,
				"/app/baseVisitIndent/saveIndent.htk",data1, 
				"POST", "JSON",10000);
	}
	public void getexhibit() {
		// The progress dialog opened here is closed by parseResponse when any reply arrives.
		this.showProgressDialog();
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("customerId", SharedPrefereceHelper.getString("customerId", ""));
		data.put("visitNo", SharedPrefereceHelper.getString("visitNo", ""));
		
		NBRequest1 nbRequest = new NBRequest1();
    	nbRequest.sendRequest1(m_handler, "/app/baseVisitIndent/getIndent.htk", 
    			data, "POST", "JSON",10000);
	}
	@Override
	public void parseResponse(NBRequest1 request) {
		// Both the load and the save requests reply here and are told apart by URL; after an error
		// toast, the code still goes on to read any JSON object.
		this.closeProgressDialog();
		String error = request.getError();
		if (error != null) {
			Toast.makeText(this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
		}
		JSONObject object = request.getJSONObject();
		if (object != null) {
			boolean has = object.has("success");
			try {
				if (has) {
					Object success = object.get("success");
					// A false result shows the server message, except the no-data message, which
					// in the read-only mode (inShopStatus "0") only reveals the empty-data view.
					if (success.toString().equals("false")) {
						Object object2 = object.get("msg");
						String str = object2.toString();
						if (!str.equals("没有数据")){
							Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
						}else {
							// The empty-data view is shown only in the read-only mode; otherwise
							// the no-data reply shows nothing.
							if (inShopStatus.equals("0")){
								shuju_gon.setVisibility(View.VISIBLE);
							}
						}
					}
					
					// A save response that is not false shows the server's msg, returns result 3
					// and closes the screen. A false one stays, so the order can be sent again.
					if (!success.toString().equals("false") && request.getUrl().equals("/app/baseVisitIndent/saveIndent.htk")) {
						Object object2 = object.get("msg");
						String str = object2.toString();
						Toast.makeText(this,str, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						setResult(3,intent);
						finish();
					} else if (request.getUrl().equals("/app/baseVisitIndent/getIndent.htk")) {
						// The load reply holds a promotionJson object for the header and a
						// detailJson array for the rows.
						JSONObject array = object.getJSONObject("data");
						JSONObject user1 = array.getJSONObject("promotionJson");
						for (int i = 0; i < user1.length(); i++) {
							promotionModel.setIndentDate(user1.getString("createTime"));
							promotionModel.setTransferDate(user1.getString("transferDate"));
							// Empty strings are skipped. Non-empty amounts are read as saved.
							if (!user1.getString("transferMoney").equals("")) {
								promotionModel.setTransferMoney(user1.getString("transferMoney"));
							}
						}
						// Message 30 makes handler copy the loaded header values into the date and
						// amount fields.
						handler.sendEmptyMessage(30);
						JSONArray user = array.getJSONArray("detailJson");
						if (user.length()==0){
							Toast.makeText(this, "未上传过内容", Toast.LENGTH_SHORT).show();
						}else{
							for (int i = 0; i <user.length(); i++) {
								DingDanModel dinDanModel = new DingDanModel();
								JSONObject array2 = user.getJSONObject(i);
								// Empty price or quantity strings leave the model fields unset.
								// Quantity is read as an int and turned back into text, so 5 is
								// stored as "5".
								dinDanModel.setSnNo(array2.getString("snNo"));
								if (!array2.getString("unitPrice").equals("")) {
									dinDanModel.setUnitPrice(array2.getString("unitPrice"));
								}
								if (!array2.getString("indentQuantity").equals("")) {
									dinDanModel.setIndentQuantity(array2.getInt("indentQuantity") + "");
								}
								// The product name is looked up by code in ChenlieActivity's
								// arrays; a code with no match leaves the name unset, and a later
								// match overwrites an earlier one.
								for(int c =0;c<ChenlieActivity.name.length;c++){
									if (dinDanModel.getSnNo().equals(ChenlieActivity.sn_no[c])){
										dinDanModel.setProductName(ChenlieActivity.name[c]);
									}
								}
								detailsodel.add(dinDanModel);
								myadaper.notifyDataSetChanged();
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the thread whose Looper it was created with; case 30 copies promotionModel into the
	 * header fields after a load.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			adapter.notifyDataSetChanged();
			break;
		case 30:
			starTame.setText(promotionModel.getIndentDate());
			stopTame.setText(promotionModel.getTransferDate());
			dakuan.setText(promotionModel.getTransferMoney());
			break;
		default:
			break;
		}
		super.handleMessage(msg);
		}
    };
	/**
	 * Turns the SHOW_DATAPICK message from onClick into showDialog; other what values do nothing.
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
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The picked date is kept in mYear, mMonth and mDay, then written to the start or end label
	 * according to the stored "witchdate" value; any other value leaves both labels unchanged.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String witchdate = SharedPrefereceHelper.getString("witchdate", "");
			if (witchdate.equals("1")) {
				updateDateDisplay();
			} else if (witchdate.equals("2")) {
				updateDateDisplay1();
			}

		}
	};

	/**
	 * Formats as year-month-day with zero padding. The month is zero-based, so month index 0
	 * prints "01", and a day of 7 prints "07".
	 */
	private void updateDateDisplay() {
		starTame.setText(new StringBuilder().append(mYear).append("-")// 显示开始时间
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay)
				.append(""));
	}

	private void updateDateDisplay1() {
		stopTame.setText(new StringBuilder().append(mYear).append("-")// 显示结束时间
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay)
				.append(""));
	}


	/**
	 * With the Activity's managed dialogs, this runs once for DATE_DIALOG_ID and the dialog is
	 * reused afterwards, so mYear, mMonth and mDay seed it only the first time it is built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					mDateSetListener , mYear , mMonth , mDay);
			dialog = datePickerDialog;
			break;

		default:
			break;
		}
		return dialog;
	}
}
