/*
 * Shows an editable entry screen for one product record, received as the "chenlei" DetailsModel
 * extra, and hands the edited record back to the caller as the activity result. The product name
 * can be typed, with live Chinese or pinyin matching against a catalog built from
 * ChenlieActivity's parallel name and sn_no arrays, or picked from a popup list; both paths set
 * snNo, and saving requires it. A shared-preference flag, isontext, lets code fill the name field
 * without the text watcher starting a new search. When the stored inShopStatus is "0", the screen
 * is read-only. Result codes are 1 with the record on save, 2 on back and 4 on delete.
 */
package com.dorvonor.china.jstx;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.dorvonor.china.jstx.model.DetailsModel;
import com.dorvonor.china.jstx.model.cangpingModel;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.ChenlieActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JinChanTrion extends Activity implements View.OnClickListener { // 进场
	/**
	 * Serial of the currently chosen product; empty means the typed name has not been matched to a
	 * catalog entry, which blocks saving.
	 */
	private String snNo;
	private EditText editT_name;
	private int mYear;
	private int mMonth;
	private int mDay;
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Full catalog filled in onCreate from ChenlieActivity.name and sn_no at the same index;
	 * cpdate holds the current search hits shown by MyAdapter.
	 */
	private ArrayList<cangpingModel> cplist = new ArrayList<cangpingModel>();
	private ArrayList<cangpingModel> cpdate = new ArrayList<cangpingModel>();
	private ListView fujian_list;
	private MyAdapter adapter1;
	private SimpleAdapter adapter3;
	private EditText yj_tiaoma;
	private EditText xz_tiaoma;
	private TextView danqi;
	private EditText feiyong;
	private ListView canping_list;
	private PopupWindow pwone;
	private String starTime;
	private DetailsModel detailsodel;
	/**
	 * Rows for the popup picker, rebuilt on each click of the select button.
	 */
	private List<Map<String, Object>> listname = new ArrayList<Map<String, Object>>();
	private static final int SHOW_DATAPICK = 5;
	/**
	 * Screenshot target that is passed to HanDwritingActivity as "path".
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";
	private String inShopStatus;
	private View list_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jin_chan_trion);
		detailsodel = (DetailsModel) getIntent().getSerializableExtra("chenlei");
		TextView client = (TextView) findViewById(R.id.client);
		client.setText("进场");
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("删除");
		btn_file.setOnClickListener(this);
		ImageView left_button = (ImageView) findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				setResult(2, intent);
				finish();
			}
		});
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		client.setFocusable(true);
		client.setFocusableInTouchMode(true);
		client.requestFocus();
		TextView editT_tianjia = (TextView) findViewById(R.id.tianjia);
		editT_tianjia.setOnClickListener(this);
		// A value of "0" makes the screen read-only: delete and modify buttons are hidden here,
		// inputs are blocked in invien, and onClick ignores the picker and date actions.
		inShopStatus = SharedPrefereceHelper.getString("inShopStatus", "");
		if (inShopStatus.equals("0")) {
			btn_file.setVisibility(View.GONE);
			editT_tianjia.setVisibility(View.GONE);
		}
		editT_tianjia.setText("修改");
		findViewById(R.id.xuanze).setOnClickListener(this);
		// invien must run before getmylist so the initial setText calls happen before the watcher
		// needs list_view and adapter1; those only get used on later user edits, after getmylist
		// has run.
		invien();
		getmylist();
		// The catalog is filled only after the views exist, so searches made before this point
		// would find nothing.
		for (int i = 0; i < ChenlieActivity.name.length; i++) {
			cangpingModel cpModel = new cangpingModel();
			cpModel.setCpname(ChenlieActivity.name[i]);
			cpModel.setSnNo(ChenlieActivity.sn_no[i]);
			cplist.add(cpModel);
		}
	}
	private void getmylist(){
		ListView lv_contacts = (ListView) findViewById(R.id.lv_contacts1);
		list_view = findViewById(R.id.list_view);
		list_view.setVisibility(View.GONE);
		adapter1 = new MyAdapter();
		lv_contacts.setAdapter(adapter1);
		lv_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flag set to "1" so the watcher ignores the setText below; otherwise choosing a
				// hit would start a new search and clear snNo.
				SharedPrefereceHelper.putString("isontext", "1");
				editT_name.setText(cpdate.get(position).getCpname());
				snNo = cpdate.get(position).getSnNo();
				// Clearing the hits empties the suggestion list before it is hidden.
				cpdate.clear();
				adapter1.notifyDataSetChanged();
				list_view.setVisibility(View.GONE);
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});
	}
	private void invien() {
		TextView text_name = (TextView) findViewById(R.id.Text_name);
		text_name.setText(SharedPrefereceHelper.getString("customerName", ""));
		editT_name = (EditText) findViewById(R.id.EditT_name);
		editT_name.setText(detailsodel.getName());
		snNo = detailsodel.getSnNo();
		yj_tiaoma = (EditText) findViewById(R.id.yj_tiaoma);
		yj_tiaoma.setText(detailsodel.getBarcodeIn());
		xz_tiaoma = (EditText) findViewById(R.id.xz_tiaoma);
		xz_tiaoma.setText(detailsodel.getBarcodeAdd());
		danqi = (TextView) findViewById(R.id.danqi);
		setDateTime();
		danqi.setText(detailsodel.getActivity());
		danqi.setOnClickListener(this);
		feiyong = (EditText) findViewById(R.id.feiyong);
		feiyong.setText(detailsodel.getPrice());
		if (inShopStatus.equals("0")) {
			editT_name.setInputType(InputType.TYPE_NULL);
			yj_tiaoma.setInputType(InputType.TYPE_NULL);
			xz_tiaoma.setInputType(InputType.TYPE_NULL);
			feiyong.setInputType(InputType.TYPE_NULL);
		}
		editT_name.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only edits made while the flag reads "0" count as user typing; any change then
				// drops the earlier match, so a name must be reselected before saving.
				if (SharedPrefereceHelper.getString("isontext", "").equals("0")) {
					snNo = "";
					String content = editT_name.getText().toString();
					if (!Tool.isEmpty(content)) {
						searchForFriend(content);
						list_view.setVisibility(View.VISIBLE);
					} else {
						cpdate.clear();
						adapter1.notifyDataSetChanged();
						list_view.setVisibility(View.GONE);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}
	

	private void searchForFriend(String text) {// 按名称或拼音搜索商品
		// 1.清空数据
		cpdate.clear();
		// 含中文则按汉字匹配，否则按拼音匹配
		if (isHaveChina(text)) {
			// Any CJK character in the input selects plain substring matching on the stored
			// Chinese names.
			for (int i = 0; i < cplist.size(); i++) {

				cangpingModel model = cplist.get(i);
				// 汉字中找
				if (model.getCpname().contains(text)) {
					cpdate.add(model);
				}
			}
		} else {
			// Otherwise the input is treated as pinyin: each name is converted with
			// PinYinUtil.getPingYin, and both sides are upper-cased, so input "ab" matches a name
			// whose pinyin contains "AB" in any case.
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				String l = PinYinUtil.getPingYin(model.getCpname())
						.toUpperCase();
				String tempStr = text.toUpperCase();
				if (l.contains(tempStr)) {
					cpdate.add(model);
				}
			}
		}
		adapter1.notifyDataSetChanged();
	}

	/**
	 * 判断是否有中文
	 * 
	 * @param str
	 * @return 含有中文字符时为 true
	 */
	public boolean isHaveChina(String str) {
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			// Tests each character against the CJK range U+4E00 to U+9FA5 and returns true on the
			// first match; an empty string returns false.
			boolean s = String.valueOf(ch).matches("[\u4e00-\u9fa5]");
			if (s) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xuanze: // 选择
			if (!inShopStatus.equals("0")) {
				listname.clear();
				for (int i = 0; i < ChenlieActivity.name.length; i++) {
					HashMap<String, Object> name = new HashMap<String, Object>();
					name.put("cpname", ChenlieActivity.name[i]);
					name.put("sn_no", ChenlieActivity.sn_no[i]);
					// Inserting at index 0 reverses the order, so arrays [A, B, C] appear in the
					// popup as C, B, A.
					listname.add(0, name);
				}
				ShowView();
			}
			break;
		case R.id.tianjia: // 添加
			// snNo is set only by the initial record, a suggestion tap or a popup pick, so a
			// freely typed name is rejected here.
			if (snNo == null || snNo.equals("")) {
				Toast.makeText(JinChanTrion.this, "请输入正确的商品名称", Toast.LENGTH_SHORT).show();
				return;
			}
			DetailsModel detailsModel = new DetailsModel();
			detailsModel.setName(editT_name.getText().toString());
			detailsModel.setSnNo(snNo);
			detailsModel.setBarcodeIn(yj_tiaoma.getText().toString());
			detailsModel.setBarcodeAdd(xz_tiaoma.getText().toString());
			detailsModel.setActivity(danqi.getText().toString());
			detailsModel.setPrice(feiyong.getText().toString());
			editT_name.setText("");
			yj_tiaoma.setText("");
			xz_tiaoma.setText("");
			danqi.setText("");
			feiyong.setText("");
			snNo = "";
			Intent intent1 = new Intent();
			intent1.putExtra("setchenlei", detailsModel);
			// Code 1 with the "setchenlei" extra tells the caller to store the edited record.
			setResult(1, intent1);
			finish();
			break;
		case R.id.danqi: // 时间跳转
			if (!inShopStatus.equals("0")) {
				// Marks the date as the first field, so onDateSet writes the chosen date into
				// danqi.
				SharedPrefereceHelper.putString("witchdate", "1");
				Message msg = new Message();
				// msg.what becomes SHOW_DATAPICK only when the clicked view is danqi itself.
				if (danqi.equals((TextView) v)) {
					msg.what = SHOW_DATAPICK;
				}
				dateandtimeHandler.sendMessage(msg);
			}
			break;
		case R.id.baiban_imge:
			// Captures the screen to filePath before opening the handwriting screen on that image.
			ScreenShot.shoot(this, filePath);
			Intent intent3 = new Intent(this, HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			break;
		case R.id.btn_file:
			Intent intent = new Intent();
			// Code 4 tells the caller to delete the record, with no data attached.
			setResult(4, intent);
			finish();
			break;

		default:
			break;
		}
	}

	public void ShowView() {

		View contentView = LayoutInflater.from(JinChanTrion.this).inflate(
				R.layout.chenping_name, null);
		// Popup size comes only from the screen width: w = 1080 gives 640 wide (w/2 + 100) and 600
		// high (w/2 + 60).
		int w = getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		pwone = new PopupWindow(contentView, w, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		pwone.setContentView(contentView);
		ColorDrawable dw = new ColorDrawable(000000);
		pwone.setBackgroundDrawable(dw);
		pwone.setFocusable(true);
		pwone.setOutsideTouchable(true);
		pwone.setWidth(w / 2 + 100);
		pwone.setHeight(w / 2 + 60);
		pwone.showAtLocation(editT_name, Gravity.CENTER, 0, 0);

		canping_list = (ListView) contentView.findViewById(R.id.canping_list);
		// The to array has one view id, so only "cpname" is bound to text_name; "sn_no" is read
		// back in the click handler instead.
		adapter3 = new SimpleAdapter(JinChanTrion.this, listname,
				R.layout.chenlie_list, new String[] { "cpname", "sn_no" },
				new int[] { R.id.text_name });
		canping_list.setAdapter(adapter3);
		canping_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position indexes listname directly because the adapter shows it in the same
				// order.
				String cpname = (String) listname.get(position).get("cpname");
				snNo = (String) listname.get(position).get("sn_no");
				SharedPrefereceHelper.putString("isontext", "1"); // 开关开启
				editT_name.setText(cpname);
				pwone.dismiss();
				SharedPrefereceHelper.putString("isontext", "0"); // 开关关闭
			}
		});
	}

	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	private void updateDateDisplay() {
		// Month is zero-based in Calendar, so it is shifted by one and padded: month index 8 with
		// day 5 shows as "-09-05" after the year.
		danqi.setText(new StringBuilder()
				.append(mYear)
				.append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 跟日历设置
			case SHOW_DATAPICK:
				// showDialog creates the dialog through onCreateDialog on first use and reuses it
				// on later calls.
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// Only "1" updates a field; "2" is accepted but changes no view.
			String witchdate = SharedPrefereceHelper.getString("witchdate", "");
			if (witchdate.equals("1")) {// 第一个 时间
				updateDateDisplay();
			} else if (witchdate.equals("2")) {// 第二个 时间

			}
		}
	};

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// Starts on the values from setDateTime (today), or on the last date picked, since
			// onDateSet overwrites these fields.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		}
		return dialog;
	}

	class MyAdapter extends BaseAdapter {
		public int getCount() {
			return cpdate.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses the recycled row view when given one and inflates cpsnno only when it is null,
		 * then shows the name of the hit at that position.
		 */
		public View getView(int position, View holder, ViewGroup arg2) {
			if (holder == null) {
				holder = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.cpsnno, null);
			}
			TextView cpname = (TextView) holder.findViewById(R.id.cpname);
			cpname.setText(cpdate.get(position).getCpname());
			return holder;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back ends the screen with the cancel code 2,
		// like the left button.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){	//判断用户点击的是否是返回键。
			Intent intent = new Intent();
			setResult(2, intent);
			finish();
		}
		// The event still reaches the default handling after the result is set.
		return super.dispatchKeyEvent(event);
	}
}
