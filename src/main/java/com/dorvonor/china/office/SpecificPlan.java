/*
 * Lets the user create a visit plan for one day and post it to the server, and lets them change
 * the plan date from a date picker. The customer is chosen on a separate CustomerList screen and
 * comes back through the "Customer_change" broadcast. Vehicle and importance are picked from
 * popups, and each pick is written to SharedPrefereceHelper as a numeric code. uploading reads the
 * customer, vehicle and importance back from those preference keys, so a pick counts only once it
 * has been stored. After a successful save, parseResponse clears those keys and asks whether to
 * create another plan. Leaving the screen, by the return button, the back key or the dialog, goes
 * where the stored "inwhere" value says.
 */
package com.dorvonor.china.office;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.Clientvo;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增个人某天的计划，点击计划日期可修改计划的日期
 */
public class SpecificPlan extends NBActivity1 implements OnClickListener {
	private TextView plan_date;  //计划日期
	private EditText plan_name; //计划名称
	private TextView plan_msg;	//标题
	private TextView plan_vehicle;  //交通工具
	private TextView plan_imp_msg;	//重要性
	private TextView popu_teji,popu_jinji,popu_yiban;  //弹窗里的 特急，紧急，一般
	private Button btn_plan_ok;       //完成按钮	
	private ProgressDialog dialog;    //网络请求时  进度
	private ImageView btn_plan_exit;    //返回按钮
	/**
	 * Rebuilt on every successful reply that carries a "data" array, and read by SeeAdapter; it
	 * stays null until such a reply arrives.
	 */
	private ArrayList<Clientvo> list;   //网络请求返回的客户列表
	/**
	 * Read with equals in every exit path, so a missing preference gives "" here, not null, and
	 * neither exit branch runs.
	 */
	private String wherein;			//进入此界面的来源："1" 或 "2"
	/**
	 * Message codes for the two handlers below; SHOW_DATAPICK goes to dateandtimeHandler1, while
	 * SHOW_TIMEPICK and SHOW_TIMEPICK1 map to the dialog ids 3 and 4 in dateandtimeHandler.
	 */
	public static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 1;  
	private static final int SHOW_TIMEPICK1 = 2;  
	public static final int DATE_DIALOG_ID = 5;
	private static final int TIME_DIALOG_ID = 3;  
	private static final int TIME_DIALOG_ID1 = 4;  
	private String customerId;           //客户id
	private int mYear;  //时间年 
	/**
	 * Zero-based, as Calendar.MONTH is, so the date listener and updateDateDisplay add 1 when
	 * formatting.
	 */
	private int mMonth;  //月
	private int mDay;    //日
	private int mHour;
	private int mMinute;

	private Date time1;
	private Date time2;
	/**
	 * Written back to "personal_plan_date" by LeftAction and onKeyDown, so leaving without saving
	 * restores the date the screen opened with.
	 */
	private String personal_plan_date;   // 传过来的日期


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specific_plan);
		
		plan_date = (TextView) findViewById(R.id.plan_date);
		plan_name = (EditText) findViewById(R.id.plan_name);
		TextView plan_name_text = (TextView) findViewById(R.id.client);
		plan_name_text.setText("新增计划");
		TextView plan_type =  (TextView) findViewById(R.id.plan_type);   //计划类型
		plan_msg =  (TextView) findViewById(R.id.plan_msg);
		plan_vehicle =  (TextView) findViewById(R.id.plan_vehicle);
		plan_imp_msg =  (TextView) findViewById(R.id.plan_imp_msg);
		
		
		btn_plan_ok = (Button) findViewById(R.id.btn_file);
		btn_plan_ok.setText("完成");
		btn_plan_exit = (ImageView) findViewById(R.id.left_button);
		
		
		plan_type.setText("拜访");
		// The date shown comes from the "plan_date" preference, which the calling screen must set
		// before starting this one; an unset key leaves the field blank.
		personal_plan_date = SharedPrefereceHelper.getString("plan_date", "");
		wherein = SharedPrefereceHelper.getString("inwhere", "");
		plan_date.setText(personal_plan_date);

		
		
		final Calendar c=Calendar.getInstance();
		//当前的时分
        mHour=c.get(Calendar.HOUR_OF_DAY);
        mMinute=c.get(Calendar.MINUTE);
        
        setTimeOfDay1();
        
        plan_date.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// sendMessage only queues the message, so setDateTime below runs first and the
				// picker opens on today's date, not on the date in the field.
				Message msg = new Message();
				msg.what = SHOW_DATAPICK;
				dateandtimeHandler1.sendMessage(msg);
				setDateTime();
			}
		});
        
        plan_vehicle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Popuvehicle(v); 
			}
		});

        plan_imp_msg.setOnClickListener(this);

        plan_msg.setOnClickListener(this);

        btn_plan_ok.setOnClickListener(this);

        btn_plan_exit.setOnClickListener(this);
		

		// The receiver registered here is unregistered in onDestroy, so it stays active for this
		// activity's whole lifetime.
		IntentFilter filter = new IntentFilter();
		filter.addAction("Customer_change");
		// Not exported (from API 33, where the flag exists): only this app's CustomerList sends it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Receives the customer chosen in CustomerList; both extras must be present, because toString
	 * on a missing extra throws.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("Customer_change")) {
				customerId = intent.getStringExtra("customerId").toString();
				// uploading reads the customer from this key, not from the customerId field.
				SharedPrefereceHelper.putString("plan_customerNo", customerId);
				String custom = intent.getStringExtra("customerName").toString();
				plan_msg.setText(custom);
			}
		}
	};
	
	
	
    /**
     *  上传    
     */
    
	public void uploading() {
		// The progress dialog is shown before validation, so every failed check below closes it
		// again before its toast.
		showProgressDialog();
    	
		String plan_customerNo = SharedPrefereceHelper.getString("plan_customerNo", "");
		int plan_vehicle = SharedPrefereceHelper.getInt("plan_vehicle", 0);
		int plan_importanceType = SharedPrefereceHelper.getInt("plan_importanceType", 0);

		String planTitle = plan_name.getText().toString();

		// The checks run in a fixed order (title, customer, vehicle, importance), and only the
		// first missing item is reported; a code of 0 means nothing has been picked yet.
		if(planTitle == null || planTitle.equals("")){
			closeProgressDialog();
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
		}else 
		if (plan_customerNo == null || plan_customerNo.equals("")) {
			closeProgressDialog();
			Toast.makeText(this, "客户列表不能为空", Toast.LENGTH_SHORT).show();
		} else if (plan_vehicle == 0) {
			closeProgressDialog();
			Toast.makeText(this, "请选择交通工具", Toast.LENGTH_SHORT).show();
		} else if(plan_importanceType == 0){
			closeProgressDialog();
			Toast.makeText(this, "请选择计划重要性", Toast.LENGTH_SHORT).show();
		} else {
			// Vehicle and importance are the numeric codes that onClick stores, for example 5 for
			// 飞机 and 1 for 特急.
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", plan_customerNo);
			data.put("taskContent", planTitle);
			data.put("taskType", 3);
			data.put("taskImportance", plan_importanceType);
			data.put("taskTraffic", plan_vehicle);
			// The CharSequence in the date field is sent as is, in the yyyy-MM-dd form that the
			// date listener writes.
			data.put("taskDate", plan_date.getText());
			data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
			NBRequest1 nbRequest = new NBRequest1();
			nbRequest.sendRequest(m_handler, "/app/planTask/save.htk", data,"POST", "JSON");
		}
	}
	
	
    /**
     * 选择交通工具的弹窗
     */
	private PopupWindow pw;

	/**
	 * Both popups share the single pw field, so onClick always dismisses whichever popup was
	 * created most recently.
	 */
	public void Popuvehicle(View v) {
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View contentView = mLayoutInflater.inflate(R.layout.popuvehicle, null);
		pw = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
				300, true);
		pw.setContentView(contentView);
		pw.setFocusable(true);
		// Together with setFocusable(true), a background drawable lets a touch outside the popup
		// or the back key dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();
	
		// The size follows the display width and overrides the 300 passed to the constructor; for
		// a width of 1080 the popup is 690 wide and 790 high.
		pw.setWidth(w/2+150);// 自己适应位置
		pw.setHeight(w/2+250);
		pw.showAtLocation(v, Gravity.CENTER, 0, 0);
	
		contentView.setLongClickable(true);
		// Each option routes to this activity's onClick, which maps the view id to a label and a
		// vehicle code.
		contentView.findViewById(R.id.popu_bus).
		setOnClickListener(this);
		contentView.findViewById(R.id.popu_car).
		setOnClickListener(this);
		contentView.findViewById(R.id.popu_coach).
		setOnClickListener(this);
		contentView.findViewById(R.id.popu_plane).
		setOnClickListener(this);
		contentView.findViewById(R.id.popu_train).
		setOnClickListener(this);
		contentView.findViewById(R.id.popu_walk).
		setOnClickListener(this);
		
	}  

    /**
     * 选择计划重要性的弹窗
     */
	public void Popuimpmsg(View v) {

		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View contentView = mLayoutInflater.inflate(R.layout.popuimptype, null);
		pw = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT,
				300, true);
		pw.setContentView(contentView);
		pw.setFocusable(true);

		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		pw.setBackgroundDrawable(new BitmapDrawable());
		getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();
		pw.setWidth(w/2+150);// 自己适应位置
		pw.setHeight(w/2+250);
		pw.showAtLocation(v, Gravity.CENTER, 0, 0);

		contentView.setLongClickable(true);
		// Kept in fields because onClick copies the tapped option's own text into plan_imp_msg.
		popu_teji = (TextView) contentView.findViewById(R.id.popu_teji);
		popu_jinji = (TextView) contentView.findViewById(R.id.popu_jinji);
		popu_yiban = (TextView) contentView.findViewById(R.id.popu_yiban);
		popu_jinji.setOnClickListener(this);
		popu_teji.setOnClickListener(this);
		popu_yiban.setOnClickListener(this);
	}  
	
	
    /**
     * 点击标题打开客户列表界面
     */
	public void PopucusNo() {
		// No result is read here; the chosen customer returns through the Customer_change
		// broadcast handled by receiver.
		Intent activity = new Intent(this, CustomerList.class);
		startActivity(activity);
	}
	
	/**
	 * Asks the server for every customer of the user stored under "userAisinNum"; a successful
	 * reply fills list in parseResponse.
	 */
	private void popu_cusNo() {

		HashMap<String, String> data = new HashMap<String, String>();

		showProgressDialog();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));

		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/customer/getAll.htk", data, "POST", "JSON");
	}
	
	private ProgressDialog mDialog; 
	/**
	 * Creates a dialog only when none is showing, so repeated calls never stack spinners.
	 */
	private void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			// The dialog can be cancelled with the back key, so the field is also cleared here,
			// and the next showProgressDialog builds a fresh dialog.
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
	 * Safe to call more than once, because it does nothing once mDialog is null.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	
	@Override
	public void parseResponse(NBRequest1 request) {

		ArrayList<ArrayList<String>> tempList = new ArrayList<ArrayList<String>>();
		Object obcode;
		try {
			JSONObject object = request.getJSONObject();
			// Closed first, whatever the reply, so the spinner never outlives a response.
			closeProgressDialog();
			if(object != null){
				if (object.has("success")) {
					 obcode = object.get("success");
					 String x = obcode.toString();
					System.out.println("返回 "+request.getJSONObject());
					
					// "success" is compared as text, so a boolean true and the string "true" are
					// handled the same way.
					if (x.equals("false")) {
						closeProgressDialog();
						Object object2 = object.get("msg");
						String str = object2.toString();
						Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
					} 
					if (x.equals("true")) {   //成功
						
						if( object.has("msg")){
							Object object2 = object.get("msg");
							String str = object2.toString();
							Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
							// Only this exact server message triggers the reset and the follow-up
							// dialog; any other success message only shows its toast.
							if(str.equals("保存成功！")){
								closeProgressDialog();
								// Clears the three choices that uploading validates, so the next
								// plan must pick them again.
								SharedPrefereceHelper.putString("plan_customerNo", "");
								SharedPrefereceHelper.putString("plan_vehicle", 0);
								SharedPrefereceHelper.putString("plan_importanceType", 0);
								dialog("提交完成，是否继续创建计划？");
							}
						}
						Log.e("request.getJSONObject", request.getJSONObject()
								.toString());
						// On a save reply with no "data" array, getJSONArray throws and the empty
						// catch ends the method after the dialog has already been shown.
						list = new ArrayList<Clientvo>();
						JSONArray array = object.getJSONArray("data");
				
						for (int i = 0; i < array.length(); i++) {
							JSONObject user = array.getJSONObject(i);
							Clientvo clientvo = new Clientvo();
							// Each of the five fields must exist in every element; a missing key
							// throws and stops parsing, and list keeps only the customers added so
							// far.
							clientvo.setCustomerName(user.getString("customerName"));
							clientvo.setContact(user.getString("contact"));
							clientvo.setPhone(user.getString("phone"));
							clientvo.setAdress(user.getString("adress"));
							clientvo.setCustomerNo(user.getString("customerNo"));
	
							list.add(clientvo);
							System.out.println(list);
						}
					}
				}
			}
		} catch (Exception e) {

		}
		
	}
 
	/**
	 * The dialog cannot be cancelled, so the user must choose either to start a fresh SpecificPlan
	 * or to leave.
	 */
	private void dialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);

		builder.setCancelable(false);
		builder.setPositiveButton("继续",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both buttons save the current field date, so the next screen can show
						// the day just planned.
						SharedPrefereceHelper.putString("personal_plan_date", plan_date.getText().toString());
						Intent intent = new Intent(SpecificPlan.this, SpecificPlan.class);
						startActivity(intent);
						finish();
					}
				});

		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPrefereceHelper.putString("personal_plan_date", plan_date.getText().toString());
				SharedPrefereceHelper.putString("specificplan", "1");
				// Source "1" asks the listening screen to refresh with the "Specific" broadcast
				// and closes; source "2" opens PersonalPlanShow; any other value leaves the dialog
				// closed and the screen open.
				if(wherein.equals("1")){
					Intent intent1 = new Intent();
					intent1.setAction("Specific");
					intent1.putExtra("SpecificPlan", "1");
					sendBroadcast(intent1);
					finish();
				}else 
				if(wherein.equals("2")){
					Intent intent = new Intent(SpecificPlan.this, PersonalPlanShow.class);
					startActivity(intent);
					finish();
				}
			}
		});

		builder.create().show();
	}
	
	
	
    /**
     * 显示时间选择 
     * 启动更新时间Handler
     */
	Handler dateandtimeHandler = new Handler() {
		// Turns the time-picker message codes into showDialog calls; onPrepareDialog then sets the
		// picker's time.
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			case SHOW_TIMEPICK1:
				showDialog(TIME_DIALOG_ID1);
				break;
			}
		}
	};
	
	 /**
	  * Sets the fields to the current time of day; the date fields are left unchanged.
	  */
	 private void setTimeOfDay1() {
	        final Calendar c=Calendar.getInstance();
	        //当前的时分
	        mHour=c.get(Calendar.HOUR_OF_DAY);
	        mMinute=c.get(Calendar.MINUTE);
	    }
	 
	 /**
	  * Formats the picked date as year-month-day with zero padding: month index 0 and day 5 become
	  * "-01-05", and month index 11 and day 25 become "-12-25".
	  */
	 private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {
	            public void onDateSet(DatePicker view, int year,
	                                  int monthOfYear, int dayOfMonth) {
	                mYear = year;
	                mMonth = monthOfYear;
	                mDay = dayOfMonth;
	                plan_date.setText(new StringBuilder()
	                .append(mYear).append("-")
	                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) :
	                	(mMonth + 1)).append("-")
	                .append((mDay < 10) ? "0" + mDay : mDay));
	            }
	    };
	    
	    /**
	     * Opens the date picker on mYear, mMonth and mDay; it runs after the click handler's
	     * setDateTime has set them to today.
	     */
	    Handler dateandtimeHandler1 = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_DATAPICK:
					// Marks that the date picker has been opened.
					SharedPrefereceHelper.putString("date_isFirst", "1");
					DatePickerDialog dialog1 = new DatePickerDialog(SpecificPlan.this, 
							mDateSetListener,
			                mYear, mMonth, mDay);
					dialog1.show();
					// Sets the picker again after show, to the same date passed to the
					// constructor.
					dialog1.updateDate(mYear, mMonth, mDay);	
					
					break;
				}
			}
		};
	 
		
	 @Override
		protected void onPrepareDialog(int id, Dialog dialog) {
			// Runs each time a managed dialog is shown, so the time pickers always show
			// mHour:mMinute, not the last time chosen.
			switch (id) {
			case TIME_DIALOG_ID:
	                ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
	                break;
			case TIME_DIALOG_ID1:
                ((TimePickerDialog) dialog).updateTime(mHour, mMinute);
                break;
			}
		}
	 
	 
	 
	@Override
	public void onClick(View v) {
		// One handler serves the form fields, the finish button and every popup option; popup ids
		// reach it only while their popup is showing.
		switch (v.getId()) {
		case R.id.plan_msg:
			PopucusNo();
			break;
		case R.id.plan_imp_msg:
			Popuimpmsg(v);
			break;
		case R.id.btn_file:
			uploading();
			break;

		case R.id.popu_teji:
			// Importance codes are 1 for the 特急 option, 2 for 紧急 and 3 for 一般, as the field
			// comments name them.
			plan_imp_msg.setText(popu_teji.getText()
					.toString());
			SharedPrefereceHelper
					.putString("plan_importanceType", 1);
			pw.dismiss();
			break;
		case R.id.popu_jinji:
			plan_imp_msg.setText(popu_jinji.getText()
					.toString());
			SharedPrefereceHelper
					.putString("plan_importanceType", 2);
			pw.dismiss();
			break;
		case R.id.popu_yiban:
			plan_imp_msg.setText(popu_yiban.getText()
					.toString());
			SharedPrefereceHelper
					.putString("plan_importanceType", 3);
			pw.dismiss();
			break;	
		case R.id.popu_walk:
			// Vehicle codes: 1 步行, 2 公交, 3 火车, 4 大巴, 5 飞机, 6 私家车; uploading rejects the default 0.
			plan_vehicle.setText("步行");
			SharedPrefereceHelper.putString("plan_vehicle", 1);
			pw.dismiss();
			break;
		case R.id.popu_bus:
			plan_vehicle.setText("公交");
			SharedPrefereceHelper.putString("plan_vehicle", 2);
			pw.dismiss();
			break;
		case R.id.popu_train:
			plan_vehicle.setText("火车");
			SharedPrefereceHelper.putString("plan_vehicle", 3);
			pw.dismiss();
			break;
		case R.id.popu_coach:
			plan_vehicle.setText("大巴");
			SharedPrefereceHelper.putString("plan_vehicle", 4);
			pw.dismiss();
			break;
		case R.id.popu_plane:
			plan_vehicle.setText("飞机");
			SharedPrefereceHelper.putString("plan_vehicle", 5);
			pw.dismiss();
			break;
		case R.id.popu_car:
			plan_vehicle.setText("私家车");
			SharedPrefereceHelper.putString("plan_vehicle", 6);
			pw.dismiss();
			break;
		}
	}	
	
	/**
	 * Same exit as the back key: the opening date is restored, and the "inwhere" source picks
	 * between a refresh broadcast and PersonalPlanShow.
	 */
	public void LeftAction() {
			SharedPrefereceHelper.putString("personal_plan_date", personal_plan_date);
			if(wherein.equals("1")){
				SharedPrefereceHelper.putString("specificplan", "1");
				Intent intent1 = new Intent();
				intent1.setAction("Specific");
				intent1.putExtra("SpecificPlan", "1");
				sendBroadcast(intent1);
				finish();
			}else 
			if(wherein.equals("2")){
				Intent intent = new Intent(this, PersonalPlanShow.class);
				startActivity(intent);
				finish();
			}
		}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so a held key does not send repeated broadcasts;
		// the event is consumed even when "inwhere" matches neither source.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			SharedPrefereceHelper.putString("personal_plan_date", personal_plan_date);
			if(wherein.equals("1")){
				SharedPrefereceHelper.putString("specificplan", "1");
				Intent intent1 = new Intent();
				intent1.setAction("Specific");
				intent1.putExtra("SpecificPlan", "1");
				sendBroadcast(intent1);
				finish();
			}else 
			if(wherein.equals("2")){
				Intent intent = new Intent(this, PersonalPlanShow.class);
				startActivity(intent);
				finish();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
		/**
		 * 设置日期
		 */
		private void setDateTime() {
			// Resets the date fields to today, so the picker ignores any date already in
			// plan_date.
			final Calendar c=Calendar.getInstance();
			mYear=c.get(Calendar.YEAR);
			mMonth=c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);

		}
	 
		/**
		 * 保存日期
		 */
		private void updateDateDisplay() {
	        
			// Saves mYear, mMonth and mDay in the same padded format as the date listener, without
			// changing the field on screen.
			SharedPrefereceHelper.putString("personal_plan_date", 
			new StringBuilder()
		            .append(mYear).append("-")
		            .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) :
		            	(mMonth + 1)).append("-")
		            .append((mDay < 10) ? "0" + mDay : mDay).toString());
		}
		
	/***************************************
    客户列表适配器
    ****************************************/
   class SeeAdapter extends BaseAdapter {

       @Override
       public int getCount() {
           // Requires list to be set, which happens only after a successful reply carrying a
           // "data" array.
           return list.size();
       }

       @Override
       public Object getItem(int position) {
           // Returns the position, not the Clientvo; callers must index list themselves.
           return position;
       }

       @Override
       public long getItemId(int position) {
           return position;
       }
   
       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           ViewHolder holder = null;
           Clientvo cvo = list.get(position);
           // Row views are reused: a new row is inflated and its holder stored as the tag only
           // when convertView is null, and reused rows only have their texts replaced.
           if (convertView == null) {

               holder = new ViewHolder();

               convertView = getLayoutInflater().inflate(R.layout.see_listview_item, null);

               holder.name_text = (TextView) convertView.findViewById(R.id.name_text);

               holder.num_text = (TextView) convertView.findViewById(R.id.num_text);

               holder.address_text = (TextView) convertView.findViewById(R.id.address_text);
               convertView.setTag(holder);

           } else {
               holder = (ViewHolder) convertView.getTag();
           }
		   
		   
           holder.name_text.setText(cvo.getCustomerName());
           // num_text shows the phone number, not the customer number.
           holder.num_text.setText(cvo.getPhone());
           holder.address_text.setText(cvo.getAdress());

           return convertView;
       }
       
       
   }
   
   private SeeAdapter adapter2;
   /***************************************
   客户列表项的控件
   ****************************************/
   public class ViewHolder {

       /**
        * Filled once per inflated row and reused with it through the view's tag.
        */
       TextView name_text;

       TextView num_text;

       TextView address_text;

   }

	
	
}
