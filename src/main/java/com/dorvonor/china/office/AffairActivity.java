/*
 * Runs the screen where a user creates a new plan task or edits an existing one: title, start and
 * end date and time, importance, partner and copy recipients, and content. onCreate fills the
 * fields either from plan data left in shared preferences or from the current clock. Taps on the
 * four date and time fields post a message to dateandtimeHandler, which opens a picker; the picker
 * listeners write the result into the start or end field named by the "witchdate" or "witchtime"
 * preference. Partner and copy lists come back from OrgTreeActivity through onActivityResult. The
 * finish button runs initData, which checks the form and posts it with NBRequest1, and
 * parseResponse acts on the JSON reply.
 */
package com.dorvonor.china.office;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新建事务
 */

public class AffairActivity extends NBActivity1 implements OnClickListener {
	
	private TextView affair_startTime;
	private TextView affair_stopTime;
	private EditText affair_title;
	private TextView affair_imp;
	private TextView affair_patronn;
	private TextView affair_chaosongren;
	private EditText affair_msg;
	

	/**
	 * Names and comma-joined ids of the people picked as partner and copy recipients. The
	 * unsuffixed numbers are rebuilt in onActivityResult, and the "2" copies are the values read
	 * at startup.
	 */
	private String partnerName;
	private String partnerNo;
	private String partnerNo2;
	private String ccNo;
	private String ccNo2;
	private String ccName;
	/**
	 * Importance code read at startup: 1 is 特急, 2 is 紧急 and 3 is 一般. Any other value leaves the
	 * importance label empty.
	 */
	private int	importanceType;
	private String startTime2;



	/**
	 * Importance popup and its three choices, created again on each call to Popuimpmsg and handled
	 * in onClick.
	 */
	private PopupWindow pw;
	private TextView popu_jinji;
	private TextView popu_teji;
	private TextView popu_yiban;


	
	private String dealDate;
	private String finishTime;
	private String expectedDate;

	/**
	 * Id of the plan being edited, sent as "planNo" only on the update request.
	 */
	private int planNo;


	private String toChange;
	private String planTitle;
	private String planContent;

	
	
	
	/**
	 * Spinner shown while a request runs. It is null whenever no spinner is showing, and the null
	 * check in showProgressDialog depends on that.
	 */
	private ProgressDialog mDialog = null;
	
	private TextView affair_startData;
	private TextView affair_stopData;
	/**
	 * Picker state shared by the start and end fields, so a picker opens at whatever was picked
	 * last for either field. mMonth is zero-based, as Calendar.MONTH is.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private int mHour;
	private int mMinute;

	/**
	 * Ids for the managed dialogs built in onCreateDialog and refreshed in onPrepareDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int TIME_DIALOG_ID = 3;

	/**
	 * msg.what codes that dateandtimeHandler turns into a date or time picker.
	 */
	private static final int SHOW_TIMEPICK= 2;
	private static final int SHOW_DATAPICK= 0;
	/**
	 * The user's own number, sent as "personalNo".
	 */
	private String personal;
	/**
	 * Form text and parsed values captured in initData.
	 */
	private String startDate;
	private String stopDate;
	private String startTime;
	private String stopTime;
	private Date  startdate2;
	private Date  stopdate2;
	private Date time1;
	private Date time2;
	/**
	 * Reads the plan fields that the opening screen left in shared preferences. "toChange" equal
	 * to "1" switches to editing an existing plan; anything else, including the empty default,
	 * creates a new one. onDestroy blanks the same keys when the screen finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_affair);
		
		
		// Each key falls back to an empty string or 0 when it was never written.
		toChange= SharedPrefereceHelper.getString("toChange", "");
		planTitle= SharedPrefereceHelper.getString("planTitle", "");
		planContent = SharedPrefereceHelper.getString("planContent", "");
		partnerNo2= SharedPrefereceHelper.getString("partnerNo", "");
		partnerName = SharedPrefereceHelper.getString("partnerName", "");
		ccNo2 = SharedPrefereceHelper.getString("ccNo", "");
		ccName = SharedPrefereceHelper.getString("ccName", "");
		startTime2 = SharedPrefereceHelper.getString("startTime", "");
		finishTime =  SharedPrefereceHelper.getString("finishTime", "");
		expectedDate= SharedPrefereceHelper.getString("expectedDate", "");
		dealDate= SharedPrefereceHelper.getString("dealDate", "");
		importanceType=  SharedPrefereceHelper.getInt("importanceType", 0);
		planNo= SharedPrefereceHelper.getInt("planNo", 0);
		
		
		// The shared header button is relabeled and used as submit; its tap reaches initData
		// through onClick.
		final Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		final TextView client =(TextView) findViewById(R.id.client);
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		affair_title = (EditText) findViewById(R.id.affair_title);
		affair_startTime =(TextView) findViewById(R.id.affair_startTime);
		affair_stopTime =(TextView) findViewById(R.id.affair_stopTime);
		affair_startData=(TextView) findViewById(R.id.affair_startData);
		affair_stopData=(TextView) findViewById(R.id.affair_stopData);
		affair_imp = (TextView) findViewById(R.id.affair_imp);
		affair_patronn = (TextView) findViewById(R.id.affair_patronn);
		affair_chaosongren = (TextView) findViewById(R.id.affair_chaosongren);
		affair_msg = (EditText) findViewById(R.id.affair_msg);
		
		affair_startTime.setOnClickListener(this);
		affair_stopTime.setOnClickListener(this);
		affair_startData.setOnClickListener(this);
		affair_stopData.setOnClickListener(this);
		affair_imp.setOnClickListener(this);
		btn_file.setOnClickListener(this);
		
		// The partner picker saves its heading under "AffairActivity_title" and passes the current
		// partner ids as "againin". It uses request code 1, which onActivityResult matches.
		affair_patronn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPrefereceHelper.putString("AffairActivity_title", "协助人");
				Intent intent=new Intent(AffairActivity.this,OrgTreeActivity.class);
				String partnerNo=SharedPrefereceHelper.getString("partnerNo", "");
				intent.putExtra("againin",partnerNo);
				startActivityForResult(intent, 1);
			}
			
		});
		// Same flow for copy recipients, with request code 2.
		affair_chaosongren.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SharedPrefereceHelper.putString("AffairActivity_title", "抄送人");
				Intent intent=new Intent(AffairActivity.this,OrgTreeActivity.class);
				String ccNo=SharedPrefereceHelper.getString("ccNo", "");
				intent.putExtra("againin",ccNo);
				startActivityForResult(intent, 2);
				
			}
		});
		
		
		
		//获取到日期
				final Calendar c = Calendar.getInstance();// Calendar.getInstance();从取得Calendar对象所设置的时区和语言环境取出当前时间
				// Seeds the picker fields with the current moment, so in edit mode the first
				// picker opens on today and not on the plan's own date.
				mYear = c.get(Calendar.YEAR);// 获取到当前的年
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				mHour = c.get(Calendar.HOUR_OF_DAY);
				mMinute = c.get(Calendar.MINUTE);
				
		personal = SharedPrefereceHelper.getString("userAisinNum", "");
		
		
		// Edit mode. The importance code is also copied into "plan_importanceType" because
		// initData reads that key, not the label.
		if(toChange.equals("1")){
			client.setText("修改事务");
			affair_title.setText(planTitle);
			affair_startData.setText(dealDate);
			affair_startTime.setText(startTime2);
			affair_stopData.setText(expectedDate);
			affair_stopTime.setText(finishTime);
			if(importanceType == 1){
				affair_imp.setText("特急");
				SharedPrefereceHelper.putString("plan_importanceType", 1);
			}else if(importanceType ==2){
				affair_imp.setText("紧急");
				SharedPrefereceHelper.putString("plan_importanceType", 2);
			}else if(importanceType ==3){
				affair_imp.setText("一般");
				SharedPrefereceHelper.putString("plan_importanceType", 3);
			}
			
			affair_patronn.setText(partnerName);
			affair_chaosongren.setText(ccName);
			affair_msg.setText(planContent);
		}else{
			// Create mode puts the current date and time in both the start and the end fields. The
			// end must be changed before the equal-time check in initData lets the form through.
			client.setText("新建事务");
			
		// 初始化日期
				setDateTime();
				 setTimeOfDay();
				 
				 setDateTime1();
					 setTimeOfDay1();
		
		
		
		}
		
	}
	
	/**
	 * Checks the form and sends it. The spinner is shown first, and each rejection closes it
	 * before its toast; a request that is sent leaves it open for parseResponse to close.
	 */
	public void initData() {
		
		showProgressDialog();
		
		// Importance, partner ids and copy ids come from preferences, kept there by the popup,
		// onActivityResult and onCreate.
		int importanceType= SharedPrefereceHelper.getInt("plan_importanceType", 0);
		String partnerNo = SharedPrefereceHelper.getString("partnerNo", "");
		String ccNo = SharedPrefereceHelper.getString("ccNo", "");
		
		

		 startDate = affair_startData.getText().toString();   
		 stopDate = affair_stopData.getText().toString();
		 startTime = affair_startTime.getText().toString();
		 stopTime = affair_stopTime.getText().toString();
		 // These parses only fill the time1 to stopdate2 fields; a failure is printed and the
		 // checks below still run.
		 SimpleDateFormat dateFormat =  new SimpleDateFormat("hh:mm");
		 SimpleDateFormat dateFormat2 =  new SimpleDateFormat("yyyy-MM-dd");
		try {   
	            time1 = dateFormat.parse(startTime);//开始时间   
	            time2 = dateFormat.parse(stopTime);//结束时间 
	            startdate2 = dateFormat2.parse(startDate);//开始日期   
	            stopdate2 = dateFormat2.parse(stopDate);//结束日期 
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		 // Date and time are joined and parsed as a single value. For example, start 09:30 and end
		 // 09:15 on the same day give a compareTo result above 0 and are rejected.
		 DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
	        
	        
	            Calendar c1 = Calendar.getInstance();//开始时间
	            Calendar c2 = Calendar.getInstance();//结束时间
	            StringBuffer buffer = new StringBuffer();
	            buffer.append(startDate).append(" ").append(startTime);
	            StringBuffer buffer2 = new StringBuffer();
	            buffer2.append(stopDate).append(" ").append(stopTime);
	            // If either string fails to parse, that calendar keeps the moment getInstance gave
	            // it.
	            try {
	                c1.setTime(df.parse(buffer.toString()));
	                c2.setTime(df.parse(buffer2.toString()));
	            } catch (ParseException e) {
	                System.err.println("格式不正确");
	            }   
	            // Only a negative result (start before end) goes on to the empty-field checks. The
	            // order check therefore runs before the check for empty times.
	            int result = c1.compareTo(c2);
	            if (result == 0) {
	                System.out.println("c1相等c2");
	            	closeProgressDialog();
	            	Toast.makeText(AffairActivity.this, "开始时间不能等于结束时间" , Toast.LENGTH_SHORT).show();
	            } else if (result > 0) {
	                System.out.println("c1大于c2");
	                closeProgressDialog();
	                Toast.makeText(AffairActivity.this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
	            } else if( "".equals(affair_title.getText().toString())){
			closeProgressDialog();
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
		}else if("".equals(affair_imp.getText().toString())){
			closeProgressDialog();
			Toast.makeText(this, "重要性不能为空", Toast.LENGTH_SHORT).show();
		}else if ( "".equals(affair_startData.getText().toString())|| "".equals(affair_startTime.getText().toString()) || "".equals(affair_stopData.getText().toString()) || "".equals(affair_stopTime.getText().toString())){
			closeProgressDialog();
			Toast.makeText(this, "时间不能为空", Toast.LENGTH_SHORT).show();
		}else{
			
		// Request body. taskType is always 2, and the dates and times are sent exactly as
		// displayed.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("personalNo", personal);
		data.put("taskContent",affair_title.getText().toString() );
		data.put("planContent",affair_msg.getText().toString() );
		data.put("taskType",2 );
		
		data.put("taskImportance",importanceType );
		data.put("partnerNo",partnerNo );
		data.put("ccNo",ccNo );
		data.put("taskDate",affair_startData.getText().toString() );
		data.put("startTime",affair_startTime.getText().toString() );
		data.put("expectedDate",affair_stopData.getText().toString() );
		data.put("finishTime",affair_stopTime.getText().toString() );
		NBRequest1 nbRequest = new NBRequest1();
		// toChange "1" adds planNo and posts to the update path. Any other value posts to the save
		// path.
		if(toChange.equals("1")){
			data.put("planNo", planNo);
			nbRequest.sendRequest(m_handler, "/app/BasePlan/update.htk", data, "POST", "JSON");
			
		}else{
		nbRequest.sendRequest(m_handler, "/app/planTask/save.htk", data, "POST", "JSON");
		}
		
		}
		
		
	}


	
	@Override
	public void parseResponse(NBRequest1 request) {
		
		new ArrayList<Object>();
		
		
		try {
			// The "success" flag is compared as text, so a boolean or string "true"/"false" both
			// match.
			JSONObject jso = request.getJSONObject();
			if (jso != null) 
				{
				if (jso.has("success")) {
					Object obcode = jso.get("success");
					String x=obcode.toString();
					String str =null;
					System.out.println("返回 "+request.getJSONObject());
					
					// On failure the spinner closes and the server's msg is shown. The screen
					// stays open so the user can retry.
					if(x.equals("false")){
						closeProgressDialog();
						Object object = jso.get("msg");
						 str =object.toString();
						 Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
					}
					// On success the next step depends on the exact msg text: the update reply
					// finishes the screen, and the save reply asks whether to create another plan.
					if(x.equals("true")){
						if (jso.has("msg")) {
							Object object1 = jso.get("msg");
							 str =object1.toString();
							Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
							if(str.equals("更新成功!")){
								// Saves the start date and a refresh flag, then broadcasts
								// "Specific" with SpecificPlan "1" before finishing.
								SharedPrefereceHelper.putString("personal_plan_date", affair_startData.getText().toString());
								SharedPrefereceHelper.putString("specificplan","1");
								Intent intent = new Intent();
								intent.setAction("Specific");
								intent.putExtra("SpecificPlan", "1");
								sendBroadcast(intent);
								finish();
							}
							if(str.equals("操作成功！")){

								closeProgressDialog();
								// Resets the stored importance so a follow-up form starts without
								// one.
								SharedPrefereceHelper.putString("plan_importanceType", 0);
								dialog("提交完成，是否继续创建计划？");
							}
						}
					}
					
					
					
					
					
				}
			}
		
		} catch (Exception e) {
			
		}
		
	
	}
	/**
	 * Non-cancelable prompt shown after a save, so the user must choose one of its two buttons.
	 */
	private void dialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setCancelable(false);
		builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 继续 opens a fresh AffairActivity and finishes this one, so the new form starts in
				// create mode.
				SharedPrefereceHelper.putString("personal_plan_date", affair_startData.getText().toString());
				final Intent intent = new Intent(AffairActivity.this, AffairActivity.class);
				startActivity(intent);
				AffairActivity.this.finish();
			}
		});
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 返回 sends the same "Specific" broadcast as the update path and closes the screen.
				SharedPrefereceHelper.putString("personal_plan_date",affair_startData.getText().toString());
				SharedPrefereceHelper.putString("specificplan","1");
				Intent intent = new Intent();
				intent.setAction("Specific");
				intent.putExtra("SpecificPlan", "1");
				sendBroadcast(intent);
				
				AffairActivity.this.finish();	
			}
		});
		builder.create().show();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 from the tree screen is handled. The "name" extra maps each id to
		// its label.
		if (1 == requestCode&& 20 == resultCode) {
			HashMap hmpartnerNo = (HashMap) data.getExtras().get("id");
			HashMap<Object, String> hmpartnerName = (HashMap<Object, String>) data.getExtras().get("name");
			StringBuffer b2 = new StringBuffer();
			StringBuffer buffer = new StringBuffer();
			Iterator<Map.Entry<Object, String>> mapite = hmpartnerName.entrySet().iterator();
            while (mapite.hasNext()) {
                Map.Entry<Object, String> nameEntry = mapite.next();
                // A label has its tick-and-tabs prefix removed. Ids and labels each end with a
                // comma; for example, keys "7" and "9" give "7,9,".
                String key = (String) nameEntry.getKey();
                String val = nameEntry.getValue().replace("√\t\t\t", "");

                b2.append(key);
                b2.append(",");
                buffer.append(val).append(",");

            }
            partnerNo = b2.toString() ;
            // Stored so initData can send it and the next picker launch can pass it back as
            // "againin".
            SharedPrefereceHelper.putString("partnerNo",partnerNo);
            
			affair_patronn.setText(buffer.toString());
		}
		if (2 == requestCode&& 20 == resultCode) {
			HashMap hmpartnerNo = (HashMap) data.getExtras().get("id");
			HashMap<Object, String> hmpartnerName = (HashMap<Object, String>) data.getExtras().get("name");
			StringBuffer buffer = new StringBuffer();
			StringBuffer b2 = new StringBuffer();
			Iterator<Map.Entry<Object, String>> mapite = hmpartnerName.entrySet().iterator();
            while (mapite.hasNext()) {
                Map.Entry<Object, String> nameEntry = mapite.next();
                String key = (String) nameEntry.getKey();
                String val = nameEntry.getValue().replace("√\t\t\t", "");

                buffer.append(val).append(",");
                b2.append(key);
                b2.append(",");

            }
            // Copy-recipient ids, joined and stored the same way as the partner ids.
            ccNo =b2.toString();
            SharedPrefereceHelper.putString("ccNo",ccNo);
			affair_chaosongren.setText(buffer.toString());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void LeftAction(View v) {
		// The left header button closes the screen; because it is finishing, onDestroy then clears
		// the saved plan keys.
		this.finish();
		
		
	}

	
	/**
	 * 时间设置
	 */
	private void setDateTime() {
		 // Loads today into the shared picker fields and shows it in the start date field.
		 final Calendar c = Calendar.getInstance();
		 mYear = c.get(Calendar.YEAR);// 获取到当前的年
		 mMonth = c.get(Calendar.MONTH);
		 mDay = c.get(Calendar.DAY_OF_MONTH);
		 
		 updateDateDisplay();
	}
	private void setDateTime1() {
		 // Same as setDateTime but fills the end date field.
		 final Calendar c = Calendar.getInstance();
		 mYear = c.get(Calendar.YEAR);// 获取到当前的年
		 mMonth = c.get(Calendar.MONTH);
		 mDay = c.get(Calendar.DAY_OF_MONTH);
		 
		 updateDateDisplay1();
	}
	/**
	 * 
	 * 设置日期 间接设置
	 * 
	 * 
	 */
	private void updateDateDisplay() {
		// Shows yyyy-MM-dd, adding 1 to the zero-based month and padding to two digits. For
		// example, mMonth 2 and mDay 5 give "-03-05".
		affair_startData.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}
	/**
	 * 
	 * 设置日期 间接设置
	 * 
	 * 
	 */
	private void updateDateDisplay1() {
		affair_stopData.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}
	
	/**
	 * 
	 * 时间设置
	 */
	private void setTimeOfDay() {
		// Loads the current hour and minute and shows them in the start time field.
		final Calendar c = Calendar.getInstance();

		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		updateTimeDisplay();
	}
	private void setTimeOfDay1() {
		// Same as setTimeOfDay but fills the end time field.
		final Calendar c = Calendar.getInstance();

		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		updateTimeDisplay1();
	}
	
	/**
	 * 
	 * 设置时间 间接设置
	 * 
	 * 
	 */
	private void updateTimeDisplay() {
		// Minutes are padded and the hour is not. For example, 9 and 5 show as "9:05".
		affair_startTime.setText(new StringBuilder().append(mHour).append(":")
				.append(mMinute < 10 ? "0" + mMinute : mMinute));
	}
	private void updateTimeDisplay1() {
		affair_stopTime.setText(new StringBuilder().append(mHour).append(":")
				.append(mMinute < 10 ? "0" + mMinute : mMinute));
	}

	/**
	 * 
	 * 选择日期监听
	 * 
	 * 
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// 选取完后,点击done后,revise the month day
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Stores the pick in the shared fields, then writes it to the start field for "1" or
			// the end field for "2". Any other flag only updates the fields.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String witchdate=SharedPrefereceHelper.getString("witchdate", "");
			if (witchdate.equals("1")) {
				updateDateDisplay();
			}else if (witchdate.equals("2")) {
				updateDateDisplay1();
			}
		}
	};

	/**
	 * 
	 * 选择时间监听
	 * 
	 * 
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Same routing for times, keyed by "witchtime".
			mHour = hourOfDay;
			mMinute = minute;
			String witchtime=SharedPrefereceHelper.getString("witchtime", "");
			if (witchtime.equals("1")) {
				updateTimeDisplay();
			}else  if (witchtime.equals("2")) {
				updateTimeDisplay1();
			}
		}
	};

	
	
	
	
	
	/**
	 * 显示dateandtime提示对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are built once per id and then reused. The time picker uses a 24-hour
		// clock.
		Dialog dialog = null;

		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, true);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before each show, so a reused picker opens at the latest shared values and not at
		// the ones it was first built with.
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}
	
	
	
	/**
	 * Turns the click messages into picker dialogs on the main thread.
	 */
	Handler dateandtimeHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			
			switch(msg.what){
			
			case SHOW_DATAPICK:
				
				
				showDialog(DATE_DIALOG_ID);
				break;
				
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				
				break;
			}
			
		}
	};
	@Override
	public void onClick(View v) {

		
		// A new Message has what 0, which equals SHOW_DATAPICK. Only the time cases actually
		// change it.
		Message msg = new Message();
		switch (v.getId()) {
		case R.id.affair_imp:
			Popuimpmsg(v);
			break;
		case R.id.btn_file:
			initData();
			break;	
		
		//点击开始时间
		case R.id.affair_startData:
			// The flag is saved before the message is sent, so the listener knows which field to
			// fill.
			SharedPrefereceHelper.putString("witchdate","1");
			
			if(affair_startData.equals(((TextView) v))){
				msg.what = SHOW_DATAPICK;
			}
			dateandtimeHandler.sendMessage(msg);
			
			break;	
			//点击开始时间小时
		case R.id.affair_startTime:
			// "1" sends the chosen time to the start time field.
			SharedPrefereceHelper.putString("witchtime", "1");
			
			if(affair_startTime.equals((TextView) v)){
				msg.what = SHOW_TIMEPICK;
			}
			dateandtimeHandler.sendMessage(msg);
		
			break;
		//点击结束日期
		case R.id.affair_stopData:
			// "2" sends the chosen date to the end date field.
			SharedPrefereceHelper.putString("witchdate","2");
			
			if(affair_stopData.equals(((TextView) v))){
				msg.what = SHOW_DATAPICK;
			}
			dateandtimeHandler.sendMessage(msg);
			
			break;	
			
			//点击结束时间小时
		case R.id.affair_stopTime:
			// "2" sends the chosen time to the end time field.
			SharedPrefereceHelper.putString("witchtime", "2");
			
			if(affair_stopTime.equals(((TextView) v))){
				msg.what = SHOW_TIMEPICK;
			}
			dateandtimeHandler.sendMessage(msg);
			
			break;
			
		// Each popup choice copies its label and saves codes 1 to 3 with the same mapping as
		// onCreate, then closes the popup.
		case R.id.popu_teji:
			affair_imp.setText(popu_teji.getText().toString());
			SharedPrefereceHelper.putString("plan_importanceType", 1);
			pw.dismiss();
			break;
		case R.id.popu_jinji:
			affair_imp.setText(popu_jinji.getText().toString());
			SharedPrefereceHelper.putString("plan_importanceType", 2);
			pw.dismiss();
			break;
		case R.id.popu_yiban:
			affair_imp.setText(popu_yiban.getText().toString());
			SharedPrefereceHelper.putString("plan_importanceType", 3);
			pw.dismiss();
			break;
		default:
			break;
		
		}

		
	}
	/**
	 * Shows the importance choices centered over the tapped view; their taps come back to onClick.
	 */
	public void Popuimpmsg(View v){
		
		// 浮动层
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuimptype, null);
        // The height of 300 given here is replaced below by sizes based on screen width. For
        // example, a width of 1080 gives 690 by 790.
        pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, 300, true);
        pw.setContentView(contentView);
        pw.setFocusable(true);
        pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        pw.setBackgroundDrawable(new BitmapDrawable());
        //需要知道屏幕大小
        int h = getWindowManager().getDefaultDisplay().getHeight();
        int w = getWindowManager().getDefaultDisplay().getWidth();
 
        pw.setWidth(w / 2 + 150);
        pw.setHeight(w / 2 + 250);
 
        // show
        pw.showAtLocation(v, Gravity.CENTER, 0, 0);  //设置layout在Popupwindow中显示的位置
        contentView.setLongClickable(true);
        
        // The choices are found and wired after the popup is shown; a tap before this point has no
        // listener.
        popu_teji = (TextView) contentView.findViewById(R.id.popu_teji);
		popu_jinji = (TextView) contentView.findViewById(R.id.popu_jinji);
		popu_yiban = (TextView) contentView.findViewById(R.id.popu_yiban);
		popu_jinji.setOnClickListener(this);
		popu_teji.setOnClickListener(this);
		popu_yiban.setOnClickListener(this);
        
	}
	
	
	/**
	 * Does nothing if a spinner is already up. The dismiss listener clears mDialog, so a spinner
	 * cancelled with back lets the next call create a new one.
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
	 * Safe to call when nothing is showing; the null check makes it a no-op then.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		
		// Clears the hand-off keys, including the partner and copy lists, so the next opening
		// starts in create mode with nothing carried over. A screen destroyed only to be
		// recreated, as on rotation, keeps them so it reopens on the same plan.
		if (isFinishing()) {
			SharedPrefereceHelper.putString("toChange", "");
			SharedPrefereceHelper.putString("planTitle", "");
			SharedPrefereceHelper.putString("planContent", "");
			SharedPrefereceHelper.putString("partnerNo", "");
			SharedPrefereceHelper.putString("partnerName", "");
			SharedPrefereceHelper.putString("ccNo", "");
			SharedPrefereceHelper.putString("ccName", "");
			SharedPrefereceHelper.putString("startTime", "");
			SharedPrefereceHelper.putString("finishTime", "");
			SharedPrefereceHelper.putString("expectedDate", "");
			SharedPrefereceHelper.putString("dealDate", "");
			SharedPrefereceHelper.putString("importanceType", 0);
			SharedPrefereceHelper.putString("planNo", 0);
		}
		
		super.onDestroy();
		
	}
}
