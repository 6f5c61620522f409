/*
 * Lets a visit user build a list of sales rows (product, start date, end date, quantity), edit or
 * remove them, and submit them as JSON. onCreate wires the views, loads rows already saved for the
 * visit through getexhibit, and fills the product catalog from ChenlieActivity's arrays. The
 * product is chosen by typing, which searches by Chinese text or pinyin, or by picking from a
 * popup list; both paths set editT_name and snNo. Network replies for getSales and saveSales both
 * come back through parseResponse. The "isontext" and "witchdate" preference keys pass state
 * between listeners, so each must be written before the callback that reads it.
 */
package com.dorvonor.china.jstx;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dorvonor.china.jstx.model.PromotionModel;
import com.dorvonor.china.jstx.model.XiaoLianModel;
import com.dorvonor.china.jstx.model.cangpingModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.ChenlieActivity;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//销量录入与提交

public class XiaoLianActivity extends NBActivity1 implements OnClickListener {

	private View list_view;
	private EditText editT_name;
	private EditText xiaoliang;
	private ListView fujian_list;
	private TextView star_tade;
	private TextView stop_tade;
	private Myadaper myadaper;
	private ArrayList<String> name1;
	private ArrayList<String> sn_no1;
	/**
	 * Empty-data hint; parseResponse makes it visible only when the server answers "没有数据" while
	 * inShopStatus is "0".
	 */
	private View shuju_gon;
	private String inShopStatus;

	private ArrayList<cangpingModel> cplist = new ArrayList<cangpingModel>(); // cplist用于存储所有的产品
	private ArrayList<cangpingModel> cpdate = new ArrayList<cangpingModel>(); // 用于存储展示在搜索列表上的数据
	/**
	 * Rows shown by Myadaper and serialized by initJson2; server rows from getSales are appended
	 * here too.
	 */
	private ArrayList<XiaoLianModel> xiaolianlist = new ArrayList<XiaoLianModel>();
	/**
	 * Index of the row opened in XiaoLianTran, set on click and used in onActivityResult to
	 * replace or remove that same row.
	 */
	private int setpost;
	/**
	 * Today's date as "yyyy-MM-dd", set once by setDateTime and used as the upper limit for end
	 * dates.
	 */
	private String starTime;
	private String transactionStartTime;
	private String transactionEndTime;
	private MyAdapter adapter;
	private ProgressDialog mDialog;
	/**
	 * Rows for the popup picker, rebuilt on each tap of xuanze; keys "cpname" and "sn_no".
	 */
	private List<Map<String, Object>> listname = new ArrayList<Map<String, Object>>();
	private ListView canping_list;
	private SimpleAdapter adapter3;
	private PopupWindow pwone;
	/**
	 * Code of the chosen product; cleared whenever the name is typed by hand, so a typed name that
	 * was never picked is saved with an empty code.
	 */
	private String snNo = "";

	private static final int DATE_DIALOG_ID = 1; // 日期选择对话框

	private static final int SHOW_DATAPICK = 5;

	private int mYear;

	private int mMonth;

	private int mDay;

	private String visitName; // 拜访客户名称
	private String customerId; // 拜访客户编码
	private String customerName; // 拜访客户名字
	private String visitNo; // 拜访编号

	private String check;

	/**
	 * Screenshot target handed to HanDwritingActivity; the name is fixed, so each shot overwrites
	 * the previous file.
	 */
	public String filePath = Environment.getExternalStorageDirectory() + "/1" + "_" + "0" + "_" + "0.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiao_lian);

		// Only visitName is shown here; customer and visit values sent to the server are read from
		// preferences instead.
		visitName = getIntent().getStringExtra("visityName");
		customerId = getIntent().getStringExtra("customerId");

		customerName = getIntent().getStringExtra("customerName");
		visitNo = getIntent().getStringExtra("visitNo");

		name1 = getIntent().getStringArrayListExtra("productlist");
		sn_no1 = getIntent().getStringArrayListExtra("productIDlist");

		check = getIntent().getStringExtra("check");

		TextView client = (TextView) findViewById(R.id.client);
		client.setText(visitName);
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		btn_file.setOnClickListener(this);

		client.setFocusable(true);
		client.setFocusableInTouchMode(true);
		client.requestFocus();
		ImageView left_button = (ImageView) findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.baiban_imge).setOnClickListener(this);

		TextView text_name = (TextView) findViewById(R.id.Text_name);
		text_name.setText(SharedPrefereceHelper.getString("customerName", ""));
		TextView editT_tianjia = (TextView) findViewById(R.id.tianjia);
		editT_tianjia.setOnClickListener(this);

		shuju_gon = findViewById(R.id.shuju_gon);

		inShopStatus = SharedPrefereceHelper.getString("inShopStatus", "");
		// Status "0" turns the screen read-only: submit, add and the entry area are hidden and
		// only loaded rows are listed.
		if (inShopStatus.equals("0")) {
			btn_file.setVisibility(View.GONE);
			editT_tianjia.setVisibility(View.GONE);

			findViewById(R.id.jinchen_ld).setVisibility(View.GONE);
		}
		findViewById(R.id.xuanze).setOnClickListener(this);
		// invien must run before getmylist and getlist so the text fields exist; the watcher also
		// uses adapter and list_view, which getmylist assigns before any typing can happen.
		invien();

		getlist();
		// Starts the request for already saved rows; parseResponse adds them to xiaolianlist when
		// the reply arrives.
		getexhibit();
		getmylist();

		// Pairs the two static arrays by index, so sn_no must be at least as long as name.
		for (int i = 0; i < ChenlieActivity.name.length; i++) {
			cangpingModel cpModel = new cangpingModel();
			cpModel.setCpname(ChenlieActivity.name[i]);
			cpModel.setSnNo(ChenlieActivity.sn_no[i]);
			cplist.add(cpModel);
		}
	}

	/**
	 * 编辑框中的内容展示到listview中
	 */
	private void getmylist() {
		ListView lv_contacts = (ListView) findViewById(R.id.lv_contacts1);

		list_view = findViewById(R.id.list_view);
		list_view.setVisibility(View.GONE);

		adapter = new MyAdapter();// 自定义的adapter，item布局是cpsnno.xml
		lv_contacts.setAdapter(adapter);
		// 点击搜索出的产品条目，填入产品名称和编号
		lv_contacts.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Setting the flag to "1" before setText stops the TextWatcher from searching
				// again and from clearing snNo; it is set back to "0" afterwards.
				SharedPrefereceHelper.putString("isontext", "1");

				editT_name.setText(cpdate.get(position).getCpname());

				snNo = cpdate.get(position).getSnNo();

				// Empties the results and hides the dropdown once a product is taken.
				cpdate.clear();
				adapter.notifyDataSetChanged();
				list_view.setVisibility(View.GONE);
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});
	}

	private void invien() {
		editT_name = (EditText) findViewById(R.id.EditT_name);
		xiaoliang = (EditText) findViewById(R.id.xiaoliang);
		star_tade = (TextView) findViewById(R.id.star_tade);
		star_tade.setOnClickListener(this);
		stop_tade = (TextView) findViewById(R.id.stop_tade);
		stop_tade.setOnClickListener(this);

		setDateTime();

		editT_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher works only while the flag is exactly "0"; pickers set it to "1"
				// around their own setText calls so a programmatic fill keeps its snNo.
				if (SharedPrefereceHelper.getString("isontext", "").equals("0")) {

					// Any hand edit drops the previously chosen code, including the reset to ""
					// after a row is added.
					snNo = "";
					String content = editT_name.getText().toString();
					if (!Tool.isEmpty(content)) {

						searchForFriend(content);
						list_view.setVisibility(View.VISIBLE);
					} else {
						cpdate.clear();
						adapter.notifyDataSetChanged();
						list_view.setVisibility(View.GONE);

					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void getlist() {

		fujian_list = (ListView) findViewById(R.id.fujian_list);
		myadaper = new Myadaper();
		fujian_list.setAdapter(myadaper);
		fujian_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembered so that onActivityResult with request code 20 knows which row the
				// edit screen was opened for.
				setpost = position;
				Intent intent = new Intent(XiaoLianActivity.this, XiaoLianTran.class);
				intent.putExtra("chenlei", (Serializable) xiaolianlist.get(position));
				startActivityForResult(intent, 20);
			}
		});

	}

	/**
	 * Rebuilds cpdate from cplist for the query text. For example, a query of "ab" becomes "AB"
	 * and matches any product whose uppercased pinyin contains "AB"; a query containing a Chinese
	 * character is matched directly against the product names.
	 */
	private void searchForFriend(String text) {
		cpdate.clear();
		if (isHaveChina(text)) {
			// 遍历符合条件的产品
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				if (model.getCpname().contains(text)) {
					cpdate.add(model); // 如果产品名称包含该字符，则把它加入列表中
				}
			}
		} else {
			// 按拼音遍历符合条件的产品
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				String l = PinYinUtil.getPingYin(model.getCpname()).toUpperCase();
				String tempStr = text.toUpperCase();
				if (l.contains(tempStr)) {
					cpdate.add(model); // 如果产品名称拼音包含该字符，则把它加入列表中
				}
			}
		}
		adapter.notifyDataSetChanged(); // 通知列表刷新
	}

	/**
	 * 判断传入字符串是否包含中文
	 */
	public boolean isHaveChina(String str) {
		// Tests each character against U+4E00 to U+9FA5 and stops at the first hit; "wang" gives
		// false, while a string holding one such character gives true, and "" gives false.
		boolean hasChinese = false;
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m;
		for (int i = 0; i < str.length(); i++) {
			m = p.matcher(String.valueOf(str.charAt(i)));
			if (m.matches()) {
				hasChinese = true;
				break;
			}
		}
		return hasChinese;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xuanze:
			// Entries are inserted at index 0, so the popup lists products in the reverse order of
			// ChenlieActivity.name.
			listname.clear();
			for (int i = 0; i < ChenlieActivity.name.length; i++) {
				HashMap<String, Object> name = new HashMap<String, Object>();

				name.put("cpname", ChenlieActivity.name[i]);
				name.put("sn_no", ChenlieActivity.sn_no[i]);
				listname.add(0, name);
			}
			ShowView();
			break;
		case R.id.tianjia: {
			// The placeholder texts "开始时间" and "结束时间" mean no date has been picked, because only
			// the date picker replaces them.
			if (editT_name.getText().toString().equals("")) {
				Toast.makeText(XiaoLianActivity.this, "产品名称不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			if (star_tade.getText().toString().equals("开始时间")) {
				Toast.makeText(XiaoLianActivity.this, "请选择开始时间", Toast.LENGTH_SHORT).show();
				return;
			}
			if (stop_tade.getText().toString().equals("结束时间")) {
				Toast.makeText(XiaoLianActivity.this, "请选择结束时间", Toast.LENGTH_SHORT).show();
				return;
			}

			if (xiaoliang.getText().toString().equals("")) {
				Toast.makeText(XiaoLianActivity.this, "请输入销售数量", Toast.LENGTH_SHORT).show();
				return;
			}

			transactionStartTime = star_tade.getText().toString();
			transactionEndTime = stop_tade.getText().toString();

			// Both dates come from the picker in yyyy-MM-dd form; if parsing failed, a Calendar
			// would keep the current moment from getInstance.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// 用c1c2的compareTo方法进行比较会比较准确

			Calendar c1 = Calendar.getInstance();

			Calendar c2 = Calendar.getInstance();
			// 当前系统日期
			Calendar c3 = Calendar.getInstance();
			StringBuffer buffer = new StringBuffer();
			buffer.append(transactionStartTime);
			StringBuffer buffer2 = new StringBuffer();
			buffer2.append(transactionEndTime);
			StringBuffer buffer31 = new StringBuffer();
			buffer31.append(starTime);
			try {
				c1.setTime(df.parse(buffer.toString()));
				c2.setTime(df.parse(buffer2.toString()));
				c3.setTime(df.parse(buffer31.toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// compareTo gives a positive value when start is after end, and result1 is negative
			// when today is before the end date, that is, the end date lies in the future.
			int result = c1.compareTo(c2);// 比较开始时间与结束时间的(是否大于)
			int result1 = c3.compareTo(c2);// 比较当前时间与结束时间的（是否小于）
			if (result1 < 0) {
				this.closeProgressDialog();
				Toast.makeText(XiaoLianActivity.this, "结束时间不能大于当前时间", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result > 0) {
				this.closeProgressDialog();
				Toast.makeText(XiaoLianActivity.this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
				return;
			}
			// 验证结束
			XiaoLianModel xiaoLianModel = new XiaoLianModel();
			xiaoLianModel.setProductName(editT_name.getText().toString());
			xiaoLianModel.setStartTime(star_tade.getText().toString());
			xiaoLianModel.setEndTime(stop_tade.getText().toString());
			xiaoLianModel.setSales(xiaoliang.getText().toString());
			xiaoLianModel.setSnNo(snNo);
			xiaolianlist.add(xiaoLianModel);
			// Clearing the name fires the TextWatcher, which also resets snNo and hides the search
			// list.
			editT_name.setText("");
			star_tade.setText("开始时间");
			stop_tade.setText("结束时间");
			xiaoliang.setText("");

			myadaper.notifyDataSetChanged();

			break;
		}
		case R.id.baiban_imge:
			// Captures the current screen to filePath before opening the handwriting screen on
			// that same file.
			ScreenShot.shoot(XiaoLianActivity.this, filePath);
			Intent intent3 = new Intent(XiaoLianActivity.this, HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			break;
		case R.id.btn_file:
			// With an empty list, the form must be fully valid. Its row is appended and then
			// submitted. An appended form is emptied, as 添加 does, so a repeated tap after a failed
			// save sends the list without appending it again.
			if(xiaolianlist.size()==0){
	
				if (editT_name.getText().toString().equals("")) {
					Toast.makeText(XiaoLianActivity.this, "产品名称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
	
				if (star_tade.getText().toString().equals("开始时间")) {
					Toast.makeText(XiaoLianActivity.this, "请选择开始时间", Toast.LENGTH_SHORT).show();
					return;
				}
				if (stop_tade.getText().toString().equals("结束时间")) {
					Toast.makeText(XiaoLianActivity.this, "请选择结束时间", Toast.LENGTH_SHORT).show();
					return;
				}
	
				if (xiaoliang.getText().toString().equals("")) {
					Toast.makeText(XiaoLianActivity.this, "请输入销售数量", Toast.LENGTH_SHORT).show();
					return;
				}
	
				transactionStartTime = star_tade.getText().toString();
				transactionEndTime = stop_tade.getText().toString();
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				// 用c1c2的compareTo方法进行比较会比较准确
	
				Calendar c1 = Calendar.getInstance();
	
				Calendar c2 = Calendar.getInstance();
				// 当前系统日期
				Calendar c3 = Calendar.getInstance();
				StringBuffer buffer = new StringBuffer();
				buffer.append(transactionStartTime);
				StringBuffer buffer2 = new StringBuffer();
				buffer2.append(transactionEndTime);
				StringBuffer buffer31 = new StringBuffer();
				buffer31.append(starTime);
				try {
					c1.setTime(df.parse(buffer.toString()));
					c2.setTime(df.parse(buffer2.toString()));
					c3.setTime(df.parse(buffer31.toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				int result = c1.compareTo(c2);// 比较开始时间与结束时间的(是否大于)
				int result1 = c3.compareTo(c2);// 比较当前时间与结束时间的（是否小于）
				if (result1 < 0) {
					Toast.makeText(XiaoLianActivity.this, "结束时间不能大于当前时间", Toast.LENGTH_SHORT).show();
					return;
				}
				if (result > 0) {
					Toast.makeText(XiaoLianActivity.this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
					return;
				}
				// 验证结束
				XiaoLianModel xiaoLianModel = new XiaoLianModel();
				xiaoLianModel.setProductName(editT_name.getText().toString());
				xiaoLianModel.setStartTime(star_tade.getText().toString());
				xiaoLianModel.setEndTime(stop_tade.getText().toString());
				xiaoLianModel.setSales(xiaoliang.getText().toString());
				xiaoLianModel.setSnNo(snNo);
				xiaolianlist.add(xiaoLianModel);
				editT_name.setText("");
				star_tade.setText("开始时间");
				stop_tade.setText("结束时间");
				xiaoliang.setText("");
				myadaper.notifyDataSetChanged();
				// The progress dialog stays up until parseResponse closes it after the saveSales
				// reply.
				showProgressDialog();
				initJson4();
			}else{
				// With rows already in the list, a fully filled form is validated and added before
				// sending; if a date check fails, nothing is sent.
				if (!editT_name.getText().toString().equals("")
						&& !star_tade.getText().toString().equals("开始时间")
						&& !stop_tade.getText().toString().equals("结束时间")
						&& !xiaoliang.getText().toString().equals("")) {
					transactionStartTime = star_tade.getText().toString();
					transactionEndTime = stop_tade.getText().toString();
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					// 用c1c2的compareTo方法进行比较会比较准确
		
					Calendar c1 = Calendar.getInstance();
		
					Calendar c2 = Calendar.getInstance();
					// 当前系统日期
					Calendar c3 = Calendar.getInstance();
					StringBuffer buffer = new StringBuffer();
					buffer.append(transactionStartTime);
					StringBuffer buffer2 = new StringBuffer();
					buffer2.append(transactionEndTime);
					StringBuffer buffer31 = new StringBuffer();
					buffer31.append(starTime);
					try {
						c1.setTime(df.parse(buffer.toString()));
						c2.setTime(df.parse(buffer2.toString()));
						c3.setTime(df.parse(buffer31.toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					int result = c1.compareTo(c2);// 比较开始时间与结束时间的(是否大于)
					int result1 = c3.compareTo(c2);// 比较当前时间与结束时间的（是否小于）
					if (result1 < 0) {
						Toast.makeText(XiaoLianActivity.this, "结束时间不能大于当前时间", Toast.LENGTH_SHORT).show();
						return;
					}
					if (result > 0) {
						Toast.makeText(XiaoLianActivity.this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
						return;
					}
					// 验证结束
					XiaoLianModel xiaoLianModel = new XiaoLianModel();
					xiaoLianModel.setProductName(editT_name.getText().toString());
					xiaoLianModel.setStartTime(star_tade.getText().toString());
					xiaoLianModel.setEndTime(stop_tade.getText().toString());
					xiaoLianModel.setSales(xiaoliang.getText().toString());
					xiaoLianModel.setSnNo(snNo);
					xiaolianlist.add(xiaoLianModel);
					editT_name.setText("");
					star_tade.setText("开始时间");
					stop_tade.setText("结束时间");
					xiaoliang.setText("");
					myadaper.notifyDataSetChanged();
					showProgressDialog();
					initJson4();
				}else{
					// A partly filled or empty form is not validated or added; only the rows
					// already listed are sent, and the form keeps its text.
					showProgressDialog();
					initJson4();
				}
			}
			
			break;
		case R.id.star_tade:
			SharedPrefereceHelper.putString("witchdate", "1");
			Message msg1 = new Message();
			// The case was chosen by id, so this matches; if it did not, what would stay 0 and the
			// handler would ignore the message.
			if (star_tade.equals((TextView) v)) {

				msg1.what = SHOW_DATAPICK;
			}
			dateandtimeHandler.sendMessage(msg1);
			break;
		case R.id.stop_tade:
			SharedPrefereceHelper.putString("witchdate", "2");
			Message msg = new Message();
			if (stop_tade.equals((TextView) v)) {

				msg.what = SHOW_DATAPICK;
			}
			dateandtimeHandler.sendMessage(msg);
			break;
		default:
			break;
		}

	}

	private void closeProgressDialog() {
		// Sets mDialog to null so that the next showProgressDialog builds a fresh dialog.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private void showProgressDialog() {
		// Only one dialog exists at a time; when two requests overlap, the first reply closes it
		// for both.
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
					// Also clears the field when the user cancels with back, because the dialog is
					// cancelable.
					mDialog = null;
				}
			});

			mDialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 20:
			// XiaoLianTran's result code decides the outcome: 1 replaces the row with the edited
			// copy, 2 keeps it, and any other code, including RESULT_CANCELED (0) from a back
			// press, deletes the row.
			if (resultCode == 1) {

				XiaoLianModel chenLieModel = (XiaoLianModel) data.getSerializableExtra("setchenlei");

				xiaolianlist.remove(setpost);
				xiaolianlist.add(setpost, chenLieModel);
				myadaper.notifyDataSetChanged();
			} else if (resultCode == 2) {

			} else {
				xiaolianlist.remove(setpost);
				myadaper.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	public void ShowView() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.chenping_name, null);

		// Both popup sizes below are derived from the screen width; for w = 1080 the popup is 640
		// wide and 600 high.
		int w = getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		// 创建一个PopupWindow
		// 参数1：contentView 指定PopupWindow的内容
		// 参数2：width 指定PopupWindow的宽度
		// 参数3：height 指定PopupWindow的高度
		pwone = new PopupWindow(contentView, w, LayoutParams.WRAP_CONTENT, true);

		pwone.setContentView(contentView);

		// 设置一个触摸以外区域可取消的背景
		ColorDrawable dw = new ColorDrawable(0);
		pwone.setBackgroundDrawable(dw);

		pwone.setFocusable(true);
		pwone.setOutsideTouchable(true);

		pwone.setWidth(w / 2 + 100);
		pwone.setHeight(w / 2 + 60);
		// 设置PopupWindow显示的位置，参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量
		pwone.showAtLocation(editT_name, Gravity.CENTER, 0, 0);
		// 在PopupWindow里面就可以随意设置里面的组件了
		canping_list = (ListView) contentView.findViewById(R.id.canping_list);

		// SimpleAdapter binds from[i] to to[i] only for the ids given, so only "cpname" is shown
		// in text_name, while "sn_no" is read in the click handler.
		adapter3 = new SimpleAdapter(this, listname, R.layout.chenlie_list,

				new String[] { "cpname", "sn_no" }, new int[] { R.id.text_name });
		canping_list.setAdapter(adapter3);
		canping_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String cpname = (String) listname.get(position).get("cpname");
				snNo = (String) listname.get(position).get("sn_no");

				// Same flag guard as the search list, so the watcher does not clear the snNo just
				// taken from the row.
				SharedPrefereceHelper.putString("isontext", "1");

				editT_name.setText(cpname);

				pwone.dismiss();
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});
	}

	private void setDateTime() {
		// Calendar.MONTH is zero-based, hence the +1; for example, month 2 and day 7 become
		// "-03-07" after zero padding.
		final Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);

		mMonth = c.get(Calendar.MONTH);

		mDay = c.get(Calendar.DAY_OF_MONTH);

		starTime = (new StringBuilder().append(mYear).append("-")

		.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))

		.append("-").append((mDay < 10) ? "0" + mDay : mDay)).toString();
	}

	/**
	 * Date clicks reach showDialog through this handler; SHOW_DATAPICK is the only message it acts
	 * on.
	 */
	Handler dateandtimeHandler = new Handler() {

		@Override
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

	private void updateDateDisplay() {

		star_tade.setText(new StringBuilder().append(mYear).append("-")

		.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))

		.append("-").append((mDay < 10) ? "0" + mDay : mDay));

	}

	private void updateDateDisplay1() {

		stop_tade.setText(new StringBuilder().append(mYear).append("-")

		.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))

		.append("-").append((mDay < 10) ? "0" + mDay : mDay));

	}

	/**
	 * Stores the picked date in mYear, mMonth and mDay, then writes it to the start field when
	 * "witchdate" is "1" or to the end field when it is "2"; any other value updates only the
	 * fields.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =

			new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year,

						int monthOfYear, int dayOfMonth) {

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
	 * Activity-managed dialogs are created once and then reused by showDialog, so the initial date
	 * comes from mYear, mMonth and mDay at the first opening, and the start and end fields share
	 * one picker.
	 */
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {

		case DATE_DIALOG_ID:

			dialog = new DatePickerDialog(this,

					mDateSetListener,

					mYear, mMonth, mDay);

			break;
		}
		return dialog;

	}

	private String json1 = "";
	private String json2 = "";

	/**
	 * 提交销量数据：promotionJson 与 detailJson
	 */
	public void initJson4() {
		// Both JSON strings must be rebuilt just before sending so that the payload reflects the
		// current xiaolianlist.
		initJson1();
		initJson2();
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("promotionJson", json1);
		data.put("detailJson", json2);

		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/baseVisitSales/saveSales.htk", data, "POST", "JSON", 10 * 1000);
	}

	public void getexhibit() {
		showProgressDialog();

		HashMap<Object, Object> data = new HashMap<Object, Object>();

		// Identifies the visit from stored preferences, not from the intent extras read in
		// onCreate.
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("customerId", SharedPrefereceHelper.getString("customerId", ""));
		data.put("visitNo", SharedPrefereceHelper.getString("visitNo", ""));

		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/baseVisitSales/getSales.htk", data, "POST", "JSON", 10 * 1000);
	}

	public void initJson1() {
		PromotionModel model = new PromotionModel();
		List<PromotionModel> list1 = new ArrayList<PromotionModel>();
		model.setCustomerId(SharedPrefereceHelper.getString("customerId", ""));
		model.setPersonalNo(SharedPrefereceHelper.getString("userAisinNum", ""));
		// The name set here is overwritten two lines below, so the sent name is always "销量".
		model.setName(SharedPrefereceHelper.getString("taskContent", ""));
		model.setVisitNo(SharedPrefereceHelper.getString("visitNo", ""));
		model.setName("销量");

		list1.add(model);
		Gson gson = new Gson();
		json1 = gson.toJson(list1);

	}

	public void initJson2() {
		Gson gson = new Gson();
		// Each "+" in the serialized rows becomes "%2B", the percent-encoded form of a plus sign.
		json2 = gson.toJson(xiaolianlist).replace("+", "%2B");

	}

	@Override
	public void parseResponse(NBRequest1 request) {
		// Closes the dialog for either endpoint; after a transport error, a toast is shown and any
		// JSON body is still processed.
		this.closeProgressDialog();
		String error = request.getError();
		if (error != null) {
			Toast.makeText(XiaoLianActivity.this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
		}

		JSONObject object = request.getJSONObject();
		if (object != null) {
			if (object.has("success")) {
				try {
					Object success = object.get("success");
					if (success.toString().equals("false")) {
						Object msgObject = object.get("msg");
						String msg = msgObject.toString();
						if (!msg.equals("没有数据")) {
							Toast.makeText(XiaoLianActivity.this, msg, Toast.LENGTH_SHORT).show();
						} else if (inShopStatus.equals("0")) {
							shuju_gon.setVisibility(View.VISIBLE);
						}
					}
					// A saveSales response returns result 3 and finishes only when success is not
					// false. A false response stays on the screen so the rows can be sent again.
					if (request.getUrl().equals("/app/baseVisitSales/saveSales.htk")) {
						if (success.toString().equals("false")) {
							return;
						}
						Object msgObject = object.get("msg");
						String msg = msgObject.toString();
						Toast.makeText(XiaoLianActivity.this, msg, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						setResult(3, intent);
						finish();
					} else if (request.getUrl().equals("/app/baseVisitSales/getSales.htk")) {
						
						// When "data" or "detailJson" is missing, getJSONObject throws
						// JSONException, which is caught below and leaves the list unchanged.
						JSONArray details = object.getJSONObject("data").getJSONArray("detailJson");
						for (int i = 0; i < details.length(); i++) {
							XiaoLianModel detailsMode = new XiaoLianModel();
							
							JSONObject detailObject = details.getJSONObject(i);
							detailsMode.setProductName(detailObject.getString("productName"));
							detailsMode.setStartTime(detailObject.getString("startTime"));
							detailsMode.setEndTime(detailObject.getString("endTime"));
							detailsMode.setSnNo(detailObject.getString("snNo"));
							// An empty "sales" value leaves the row's sales unset; otherwise
							// getInt reads it as a number and it is stored as text.
							if(!detailObject.getString("sales").equals("")){
								detailsMode.setSales(""+detailObject.getInt("sales"));
							}
						
							xiaolianlist.add(detailsMode);

						}
						myadaper.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Lists the sales rows by product name, and convertView is reused; clicking a row opens the
	 * edit screen.
	 */
	public class Myadaper extends BaseAdapter {

		@Override
		public int getCount() {
			return xiaolianlist.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.chenlie_list, null);
			}
			TextView text_name = (TextView) convertView.findViewById(R.id.text_name);
			text_name.setText(xiaolianlist.get(position).getProductName());

			return convertView;
		}

	}

	/**
	 * Backs the type-ahead dropdown with cpdate, so its size changes on every search and is
	 * cleared after a pick.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// 加载listview中item的布局文件
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.cpsnno, null);
			}

			TextView cpname = (TextView) convertView.findViewById(R.id.cpname);
			cpname.setText(cpdate.get(position).getCpname());

			return convertView;
		}

	}

}
