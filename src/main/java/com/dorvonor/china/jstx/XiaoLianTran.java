/*
 * Edits one sales record passed in as the serializable extra "chenlei": product name, quantity,
 * and a start and end date. The result codes tell the caller what happened: 1 returns the edited
 * record as "setchenlei", 4 asks for deletion, and 2 means the user left without saving. When the
 * "inShopStatus" preference is "0", the screen is read-only: delete and save are hidden, and
 * inputs and date pickers are disabled. Both date fields share one picker dialog. The "witchdate"
 * preference, set just before the picker opens, tells the date listener which field to fill.
 */
package com.dorvonor.china.jstx;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.model.XiaoLianModel;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 销量
 */
public class XiaoLianTran extends Activity implements View.OnClickListener {

	/**
	 * Read in onCreate from the intent; invien calls its getters, so the extra must be present.
	 */
	private XiaoLianModel xiaoLianModel;
	private EditText editT_name;
	private EditText xiaoliang;
	private TextView star_tade;
	private TextView stop_tade;
	private SimpleAdapter adapter3;
	private static final int DATE_DIALOG_ID = 1;
	private int mYear;
	private int mMonth;
	private int mDay;
	private String inShopStatus;
	/**
	 * Today's date as yyyy-MM-dd, built by setDateTime and used as the latest allowed end date.
	 */
	private String starTime;
	private String transactionStartTime;
	private String transactionEndTime;

	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";
	private static final int SHOW_DATAPICK = 5;
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	/**
	 * Only "1" (start field) and "2" (end field) are handled; any other "witchdate" value drops
	 * the picked date.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiao_lian_tran);
		// 获取重新传递的实体
		xiaoLianModel = (XiaoLianModel) this.getIntent().getSerializableExtra(
				"chenlei");
		TextView client = (TextView) findViewById(R.id.client);
		client.setText("销量");
		Button btn_lis = (Button) findViewById(R.id.btn_file);
		btn_lis.setText("删除");
		btn_lis.setOnClickListener(this);
		ImageView lift_imge = (ImageView) findViewById(R.id.left_button);
		lift_imge.setVisibility(View.VISIBLE);
		// The left button returns result code 2 with no data, the same as the back key.
		lift_imge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				setResult(2, intent);

				finish();
			}
		});
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		client.setFocusable(true);
		client.setFocusableInTouchMode(true);
		client.requestFocus();

		TextView Text_name = (TextView) findViewById(R.id.Text_name);
		Text_name.setText(SharedPrefereceHelper.getString("customerName", ""));
		TextView editT_tianjia = (TextView) findViewById(R.id.tianjia);
		editT_tianjia.setOnClickListener(this);
		inShopStatus = SharedPrefereceHelper.getString("inShopStatus", "");
		// Read before invien, which also checks this value to lock the inputs.
		if (inShopStatus.equals("0")) {
			btn_lis.setVisibility(View.GONE);
			editT_tianjia.setVisibility(View.GONE);
		}

		invien();

	}

	private void invien() {
		editT_name = (EditText) findViewById(R.id.EditT_name);
		editT_name.setText(xiaoLianModel.getProductName());

		xiaoliang = (EditText) findViewById(R.id.xiaoliang);
		xiaoliang.setText(xiaoLianModel.getSales());

		star_tade = (TextView) findViewById(R.id.star_tade);
		star_tade.setText(xiaoLianModel.getStartTime());
		star_tade.setOnClickListener(this);

		stop_tade = (TextView) findViewById(R.id.stop_tade);
		stop_tade.setText(xiaoLianModel.getEndTime());
		stop_tade.setOnClickListener(this);

		if (inShopStatus.equals("0")) {
			// TYPE_NULL stops keyboard entry, so in read-only mode the fields only show the
			// record.
			editT_name.setInputType(InputType.TYPE_NULL);
			xiaoliang.setInputType(InputType.TYPE_NULL);
		}
		// Runs after the fields are filled, so it only sets the picker fields and starTime, not
		// the displayed dates.
		setDateTime();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tianjia:
			// Checks run in order: name, start date, end date, then quantity; the first one that
			// fails shows its toast and nothing is returned. The date checks compare against the
			// placeholder texts the fields show before any date is picked.
			if (editT_name.getText().toString().equals("")) { 
				Toast.makeText(this, "产品名称不能为空", Toast.LENGTH_SHORT).show();
			} else if (star_tade.getText().toString().equals("开始时间")) {
				Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();

				// 添加结束时间进行判断
			} else if (stop_tade.getText().toString().equals("结束时间")) {
				Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
				// 判断销售数量
			} else if (xiaoliang.getText().toString().equals("")) {
				Toast.makeText(this, "请输入销售数量", Toast.LENGTH_SHORT).show();
			} else {
				// 比较日期大小
				transactionStartTime = star_tade.getText().toString();
				transactionEndTime = stop_tade.getText().toString();
				// All three strings use the same yyyy-MM-dd form, so they parse to midnight of
				// their day; if one fails to parse, its Calendar keeps the current time.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Calendar c1 = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				Calendar c3 = Calendar.getInstance();
				StringBuffer startTime = new StringBuffer();
				startTime.append(transactionStartTime);
				StringBuffer endTime = new StringBuffer();
				endTime.append(transactionEndTime);
				StringBuffer timestar = new StringBuffer();
				timestar.append(starTime);
				try {
					c1.setTime(df.parse(startTime.toString()));
					c2.setTime(df.parse(endTime.toString()));
					c3.setTime(df.parse(timestar.toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// 0 开始时间等于结束时间,1 开始时间大于结束时间,-1 开始时间小于结束时间
				int resultll = c1.compareTo(c2);
				int resultcurrent = c3.compareTo(c2);
				// The end date may not be later than today: with today on -03-05 and an end on
				// -03-06, c3 is before c2, so the result is negative and the entry is rejected; an
				// end equal to today passes.
				if (resultcurrent < 0) {
					Toast.makeText(this, "结束时间不能大于当前时间",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// A start later than the end is rejected; equal start and end dates are accepted.
				if (resultll > 0) {
					Toast.makeText(this, "开始时间不能大于结束时间",
							Toast.LENGTH_SHORT).show();
					break;
				}

				// A fresh model is built from the fields, so the record received in onCreate is
				// not modified.
				XiaoLianModel xiaoLianModel = new XiaoLianModel();
				xiaoLianModel.setProductName(editT_name.getText().toString());
				xiaoLianModel.setStartTime(star_tade.getText().toString());
				xiaoLianModel.setEndTime(stop_tade.getText().toString());
				xiaoLianModel.setSales(xiaoliang.getText().toString());
				Intent intent2 = new Intent();
				intent2.putExtra("setchenlei", xiaoLianModel);
				setResult(1, intent2);
				XiaoLianTran.this.finish();
			}

			break;
		case R.id.baiban_imge:
			ScreenShot.shoot(this, filePath);
			Intent intent_file = new Intent(this, HanDwritingActivity.class);
			intent_file.putExtra("path", filePath);
			startActivity(intent_file);
			break;

		case R.id.btn_file:
			Intent intent_del = new Intent();
			// Delete returns code 4 with an empty intent; the caller decides which record to
			// remove.
			setResult(4, intent_del);
			finish();
			break;
		case R.id.star_tade:
			// In read-only mode a tap on a date field opens no picker.
			if (inShopStatus.equals("0")) {
				break;
			}
			// Written before the message is sent, so the date listener later writes the picked
			// date into the start field.
			SharedPrefereceHelper.putString("witchdate", "1");
			Message msg = new Message();
			if (star_tade.equals((TextView) v)) {
				msg.what = SHOW_DATAPICK;
			}
			dateandtimeHandler.sendMessage(msg);
			break;

		case R.id.stop_tade:
			if (inShopStatus.equals("0")) {
				break;
			}
			// Value "2" routes the picked date to the end field.
			SharedPrefereceHelper.putString("witchdate", "2");
			Message date_msg2 = new Message();
			if (stop_tade.equals((TextView) v)) {
				date_msg2.what = SHOW_DATAPICK;
			}
			dateandtimeHandler.sendMessage(date_msg2);
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Reacts only to the key-down half of a back press, sets code 2 and finishes, and still
		// passes the event on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent_xiaoL = new Intent();
			setResult(2, intent_xiaoL);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 初始化当前日期
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		// Resets the picker fields to today; onCreateDialog uses them as the dialog's starting
		// date.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// 获取当前时间
		starTime = new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay).toString();
	}

	private void updateDateDisplay() {
		// Writes the picked date in yyyy-MM-dd so the save check can parse it with the same
		// pattern.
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
	 * Opens the picker at the current mYear, mMonth and mDay; any id other than DATE_DIALOG_ID
	 * yields null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,

			mMonth, mDay);
			break;
		}
		return dialog;
	}

}
