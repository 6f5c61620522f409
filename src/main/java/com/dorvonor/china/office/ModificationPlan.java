/*
 * An Android screen for editing an existing visit plan. onCreate reads the plan's saved values
 * from SharedPrefereceHelper under PlanShow_ keys, shows them, and registers a receiver for
 * customer changes. Vehicle and importance are picked in popup windows, and the customer arrives
 * through the receiver. Each pick writes its code back under the same keys. uploading reads those
 * keys, checks them and posts the update; parseResponse reports the result and leaves the screen
 * according to wherein. The screen's pieces share the pw popup field, the mDialog spinner and the
 * PlanShow_ keys.
 */
package com.dorvonor.china.office;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

public class ModificationPlan extends NBActivity1 implements OnClickListener {
	private TextView plan_type;
	private TextView plan_msg;
	private EditText plan_name;
	private TextView plan_vehicle;
	private TextView plan_imp_msg;
	private Button btn_plan_ok;
	/**
	 * Holds whichever popup was opened last; each Popu method replaces it, and the option handlers
	 * dismiss through it, so a pick closes only the newest popup.
	 */
	private PopupWindow pw;
	/**
	 * These three are bound only when Popuimpmsg inflates its popup, which is also where their
	 * click listeners are set, so onClick reads them only after they exist.
	 */
	private TextView popu_yiban;
	private TextView popu_jinji;
	private TextView popu_teji;
	
	private SeeAdapter adapter2;
	private ImageView btn_plan_exit;
	private ProgressDialog dialog;
	private Date time1;
	private Date time2;
	/**
	 * Managed-dialog ids that dateandtimeHandler passes to showDialog and that onPrepareDialog
	 * matches; SHOW_TIMEPICK values are the Message.what codes that select them.
	 */
	private static final int TIME_DIALOG_ID = 3;
	private static final int TIME_DIALOG_ID1 = 4;
	private int mHour;
	private int mMinute;
	private static final int SHOW_TIMEPICK = 1;
	private static final int SHOW_TIMEPICK1 = 2;
	/**
	 * The single progress spinner; null means none is showing, which showProgressDialog and
	 * closeProgressDialog both rely on.
	 */
	private ProgressDialog mDialog;

	/**
	 * Customer rows parsed from the last reply that carried a data array; SeeAdapter and the item
	 * click in PopucusNo index into it, so it must be set before PopucusNo runs.
	 */
	private ArrayList<Clientvo> list;
	private String personal_plan_date;
	/**
	 * Decides how the screen is left: "1" broadcasts back and finishes, "2" opens
	 * PersonalPlanShow; with any other value the exit paths leave the screen open.
	 */
	private String wherein;
	private String planShow_customerNo;
	private String planShow_customerName;
	private int planShow_importanceType;
	private String planShow_dealDate;
	private String planShow_planTitle;
	private int planShow_vehicleName;
	/**
	 * Identifies the plan the update request changes; it is 0 when the key was never stored.
	 */
	private int planShow_planNo;
	private String planShow_importanceType1;
	private String planShow_vehicleName1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_specific_plan);

		TextView plan_date = (TextView) findViewById(R.id.plan_date);
		plan_name = (EditText) findViewById(R.id.plan_name);
		plan_type = (TextView) findViewById(R.id.plan_type);

		plan_msg = (TextView) findViewById(R.id.plan_msg);

		plan_vehicle = (TextView) findViewById(R.id.plan_vehicle);
		plan_imp_msg = (TextView) findViewById(R.id.plan_imp_msg);
		btn_plan_ok = (Button) findViewById(R.id.btn_file);
		btn_plan_ok.setText("完成");
		TextView txt_title = (TextView) findViewById(R.id.client);
		txt_title.setText("修改计划");
		btn_plan_exit = (ImageView) findViewById(R.id.left_button);

		plan_type.setText("拜访");
		// The stored personal_plan_date is shown here but replaced on screen by planShow_dealDate
		// below; it is still the value sent as taskDate.
		personal_plan_date = SharedPrefereceHelper.getString(
				"personal_plan_date", "");
		wherein = SharedPrefereceHelper.getString("wherein", "");
		plan_date.setText(personal_plan_date);

		// Seeds the hour and minute that onPrepareDialog uses; setTimeOfDay and setTimeOfDay1 then
		// read the clock again into the same two fields.
		Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		setTimeOfDay();
		setTimeOfDay1();

		// The tapped view becomes the anchor the vehicle popup is centered on.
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

		// Each value comes from the preference store; a missing key gives 0 or an empty string.
		planShow_planNo = SharedPrefereceHelper.getInt("PlanShow_planNo", 0);
		planShow_customerNo = SharedPrefereceHelper.getString(
				"PlanShow_customerNo", "");
		planShow_customerName = SharedPrefereceHelper.getString(
				"PlanShow_customerName", "");
		planShow_importanceType = SharedPrefereceHelper.getInt(
				"PlanShow_importanceType", 0);
		planShow_dealDate = SharedPrefereceHelper.getString(
				"PlanShow_dealDate", "");
		planShow_planTitle =SharedPrefereceHelper.getString(
				"PlanShow_planTitle", "");
		planShow_vehicleName = SharedPrefereceHelper.getInt(
				"PlanShow_vehicleName", 0);


		plan_date.setText(planShow_dealDate);
		plan_msg.setText(planShow_customerName);
		plan_name.setText(planShow_planTitle);

		// Codes map to labels in the same order onClick stores them, 1 for 步行 through 6 for 私家车,
		// so a stored 3 shows 火车; 0 shows an empty label, and a code above 6 leaves the label
		// field unassigned.
		if (planShow_vehicleName == 0) {
			planShow_vehicleName1 = "";
		} else if (planShow_vehicleName == 1) {
			planShow_vehicleName1 = "步行";
		} else if (planShow_vehicleName == 2) {
			planShow_vehicleName1 = "公交";
		} else if (planShow_vehicleName == 3) {
			planShow_vehicleName1 = "火车";
		} else if (planShow_vehicleName == 4) {
			planShow_vehicleName1 = "大巴";
		} else if (planShow_vehicleName == 5) {
			planShow_vehicleName1 = "飞机";
		} else if (planShow_vehicleName == 6) {
			planShow_vehicleName1 = "私家车";
		}
		plan_vehicle.setText(planShow_vehicleName1);

		// 1 is 特急, 2 紧急 and 3 一般, matching the codes the importance popup stores; 0 shows nothing.
		if (planShow_importanceType == 0) {
			planShow_importanceType1 = "";
		} else if (planShow_importanceType == 1) {
			planShow_importanceType1 = "特急";
		} else if (planShow_importanceType == 2) {
			planShow_importanceType1 = "紧急";
		} else if (planShow_importanceType == 3) {
			planShow_importanceType1 = "一般";
		}
		plan_imp_msg.setText(planShow_importanceType1);
    
		// Registered here and unregistered in onDestroy, so the two calls must stay paired;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("Customer_change");
		registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Checks the input and then sends the update. Customer, vehicle and importance are read from
	 * the preference store rather than from the labels on screen, so the pickers must already have
	 * written their codes; only the title comes from the edit field.
	 */
	public void uploading() {
		HashMap<String, Object> data = new HashMap<String, Object>();

		String plan_customerNo = SharedPrefereceHelper.getString(
				"PlanShow_customerNo", "");
		int plan_vehicle = SharedPrefereceHelper.getInt("PlanShow_vehicleName",
				0);
		int plan_importanceType = SharedPrefereceHelper.getInt(
				"PlanShow_importanceType", 0);
		String planTitle = plan_name.getText().toString();

		// Checks run in the order title, customer, vehicle, importance. The first failure shows a
		// toast and no request is sent; a code of 0 means no vehicle or importance was chosen.
		if (planTitle == null || planTitle.equals("")) {
			closeProgressDialog();
			Toast.makeText(ModificationPlan.this, "标题不能为空", Toast.LENGTH_SHORT)
					.show();
		}  else if (plan_customerNo == null || plan_customerNo.equals("")) {
			Toast.makeText(ModificationPlan.this, "客户列表不能为空",
					Toast.LENGTH_SHORT).show();
		} else if (plan_vehicle == 0) {
			Toast.makeText(ModificationPlan.this, "请选择交通工具",
					Toast.LENGTH_SHORT).show();
		} else if (plan_importanceType == 0) {
			Toast.makeText(ModificationPlan.this, "请选择计划重要性",
					Toast.LENGTH_SHORT).show();

		} else {
			// The spinner stays up until parseResponse closes it after a reply.
			showProgressDialog();
			data.put("customerId", plan_customerNo);
			data.put("taskContent", plan_name.getText().toString());
			// taskType is fixed at 3 for every update sent from this screen.
			data.put("taskType",3);
			data.put("taskImportance", plan_importanceType);
			data.put("taskTraffic", plan_vehicle);
			data.put("taskDate", personal_plan_date);
			data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum",""));
			data.put("planNo", planShow_planNo);
			// The reply goes back through m_handler and is handled by the parseResponse override.
			NBRequest1 nbRequest = new NBRequest1();
			nbRequest.sendRequest(m_handler, "/app/BasePlan/update.htk",
					data, "POST", "JSON");
		}
	}

	/**
	 * Shows the six vehicle options in a focusable popup centered on the anchor view; each option
	 * routes to onClick, which stores its code and dismisses pw.
	 */
	@SuppressWarnings("deprecation")
	public void Popuvehicle(View v) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popuvehicle, null);
		pw = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, 300,
				true);
		pw.setContentView(contentView);
		pw.setFocusable(true);
		// Setting a background drawable lets touches outside the focusable popup close it.
		pw.setBackgroundDrawable(new BitmapDrawable());

		getWindowManager().getDefaultDisplay().getHeight();

		int w = getWindowManager().getDefaultDisplay().getWidth();
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Both dimensions come from the display width: a width of 1080 gives a popup 690 wide and
		// 790 tall, replacing the 300 height passed to the constructor.
		pw.setWidth(w / 2 + 150);
		pw.setHeight((w / 2) + 250);
		pw.showAtLocation(v, Gravity.CENTER, 0, 0);
		contentView.setLongClickable(true);

		contentView.findViewById(R.id.popu_bus).setOnClickListener(this);
		contentView.findViewById(R.id.popu_car).setOnClickListener(this);
		contentView.findViewById(R.id.popu_coach).setOnClickListener(this);
		contentView.findViewById(R.id.popu_plane).setOnClickListener(this);
		contentView.findViewById(R.id.popu_train).setOnClickListener(this);
		contentView.findViewById(R.id.popu_walk).setOnClickListener(this);
	}

	/**
	 * Uses the same popup setup and sizing as Popuvehicle, but inflates the importance layout and
	 * binds its three options so onClick can copy the tapped option's text into plan_imp_msg.
	 */
	@SuppressWarnings("deprecation")
	public void Popuimpmsg(View v) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popuimptype, null);
		pw = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, 300,
				true);
		pw.setContentView(contentView);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		pw.setWidth(w / 2 + 150);
		pw.setHeight((w / 2) + 250);
		pw.showAtLocation(v, Gravity.CENTER, 0, 0);
		contentView.setLongClickable(true);

		popu_teji = (TextView) contentView.findViewById(R.id.popu_teji);
		popu_jinji = (TextView) contentView.findViewById(R.id.popu_jinji);
		popu_yiban = (TextView) contentView.findViewById(R.id.popu_yiban);
		popu_jinji.setOnClickListener(this);
		popu_teji.setOnClickListener(this);
		popu_yiban.setOnClickListener(this);
	}

	/**
	 * Lists the customers held in list in a popup anchored on plan_msg; parseResponse opens it
	 * after a reply that carries a data array.
	 */
	@SuppressWarnings("deprecation")
	public void PopucusNo() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popucustomerno, null);
		pw = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, 300,
				true);
		pw.setContentView(contentView);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();

		pw.setWidth(w / 2 + 150);
		pw.setHeight((w / 2) + 250);
		pw.showAtLocation((View) findViewById(R.id.plan_msg), Gravity.CENTER, 0, 0);
		contentView.setLongClickable(true);

		ListView popu_cusNo_list = (ListView) contentView
				.findViewById(R.id.popu_cusNo_list);
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		adapter2 = new SeeAdapter();
		popu_cusNo_list.setAdapter(adapter2);
		popu_cusNo_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// A tap shows the chosen name, stores that row's customer number under the key
					// uploading reads, then closes the popup.
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						plan_msg.setText(list
								.get(position).getCustomerName()
								.toString());
						SharedPrefereceHelper.putString("PlanShow_customerNo",
								list.get(position).getCustomerNo());
						pw.dismiss();
					}
				});

	}

	/**
	 * Opens CustomerList as a separate screen; a new customer reaches this screen through the
	 * Customer_change receiver below.
	 */
	private void popu_cusNo() {
		Intent customerno = new Intent(this, CustomerList.class);
		startActivity(customerno);
	}
	
	/**
	 * success is compared as text, so a JSON boolean and the strings "true" or "false" are handled
	 * alike; a reply without success is ignored.
	 */
	@Override
	public void parseResponse(NBRequest1 request) {
		try {
			JSONObject object = request.getJSONObject();
			if (object != null && object.has("success")) {
				Object obcode = object.get("success");
				String x = obcode.toString();
				System.out.println("返回 " + request.getJSONObject());
				// On failure the server's msg is shown and the spinner is closed.
				if (x.equals("false")) {
					closeProgressDialog();
					Object object2 = object.get("msg");
					String str = object2.toString();
					Toast.makeText(ModificationPlan.this, str,
							Toast.LENGTH_SHORT).show();
				}

				if (x.equals("true")) {
					
					// Only the exact message 更新成功! counts as a finished update and leaves the
					// screen by wherein, as LeftAction does; any other message is only shown.
					if (object.has("msg")) {
						Object object2 = object.get("msg");
						String str = object2.toString();
						Toast.makeText(ModificationPlan.this, str,
								Toast.LENGTH_SHORT).show();
						if (str.equals("更新成功!")) {
							closeProgressDialog();
							if (wherein.equals("1")) {
								SharedPrefereceHelper.putString("specificplan", "1");
								Intent intent = new Intent();
								intent.setAction("Specific");
								intent.putExtra("SpecificPlan", "1");
								sendBroadcast(intent);
								finish();
							} else if (wherein.equals("2")) {
								Intent personalplanshow = new Intent(
										ModificationPlan.this,
										PersonalPlanShow.class);
								startActivity(personalplanshow);
								finish();
							}
							
						}
						
					}

					Log.e("request.getJSONObject",
							request.getJSONObject().toString());
					// Next, the data array is parsed into Clientvo rows and shown through
					// PopucusNo. If data or any listed field is missing, the JSON call throws, the
					// catch ends handling, and no popup appears.
					JSONArray array = object.getJSONArray("data");
					list = new ArrayList<Clientvo>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject user = array.getJSONObject(i);
						Clientvo clientvo = new Clientvo();
						clientvo.setAdress(user.getString("adress"));
						clientvo.setCustomerName(user.getString("customerName"));
						clientvo.setContact(user.getString("contact"));
						clientvo.setTypeName(user.getString("typeName"));
						clientvo.setTypeNo(user.getString("typeNo"));
						clientvo.setSkuNo(user.getString("skuNo"));
						clientvo.setSalesmanNo(user.getString("salesmanNo"));
						clientvo.setCustomerNo(user.getString("customerNo"));
						list.add(clientvo);

						System.out.println(list);
					}
					closeProgressDialog();
					PopucusNo();
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a dialog the back key cannot cancel: 确定 finishes and restarts this screen, while 取消
	 * leaves by wherein the way LeftAction does, without setting specificplan.
	 */
	private void dialog(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				Intent intent = new Intent(ModificationPlan.this,
						ModificationPlan.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (wherein.equals("1")) {
					Intent intent = new Intent();
					intent.setAction("Specific");
					intent.putExtra("SpecificPlan", "1");
					sendBroadcast(intent);
					finish();
				} else if (wherein.equals("2")) {
					Intent personalplanshow = new Intent(
							ModificationPlan.this, PersonalPlanShow.class);
					startActivity(personalplanshow);
					finish();
				}
			}
		});

		AlertDialog ad = builder.create();
		ad.show();
	}

	/**
	 * Both time helpers set the shared hour and minute to the current clock time for
	 * onPrepareDialog.
	 */
	private void setTimeOfDay() {
		Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	private void setTimeOfDay1() {
		Calendar c = Calendar.getInstance();
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	/**
	 * Before each managed time picker is shown, it is reset to mHour and mMinute, so it opens at
	 * whatever time those fields hold then.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		case TIME_DIALOG_ID1:
			((TimePickerDialog) dialog).updateTime(mHour, mMinute);
			break;
		}
	}

	/**
	 * One handler serves the screen's buttons and the options inside the popups; an option is only
	 * clickable while its popup is open, so pw is that popup when the option dismisses it.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_file:
			uploading();
			break;
		case R.id.plan_msg:
			this.popu_cusNo();
			break;
		case R.id.plan_imp_msg:
			this.Popuimpmsg(v);
			break;

		// Importance codes 1 to 3 match the labels onCreate maps from PlanShow_importanceType, and
		// uploading sends the stored code as taskImportance.
		case R.id.popu_teji:
			plan_imp_msg.setText(popu_teji.getText().toString());
			SharedPrefereceHelper.putString("PlanShow_importanceType",1);
			pw.dismiss();
			break;
		case R.id.popu_jinji:
			plan_imp_msg.setText(popu_jinji.getText().toString());
			SharedPrefereceHelper.putString("PlanShow_importanceType",2);
			pw.dismiss();
			break;
		case R.id.popu_yiban:
			plan_imp_msg.setText(popu_yiban.getText().toString());
			SharedPrefereceHelper.putString("PlanShow_importanceType",3);
			pw.dismiss();
			break;

		// Vehicle codes 1 to 6 are the ones onCreate maps back to labels and uploading sends as
		// taskTraffic.
		case R.id.popu_walk:
			plan_vehicle.setText("步行");
			SharedPrefereceHelper.putString("PlanShow_vehicleName",1);
			pw.dismiss();
			break;
		case R.id.popu_bus:
			plan_vehicle.setText("公交");
			SharedPrefereceHelper.putString("PlanShow_vehicleName",2);
			pw.dismiss();
			break;
		case R.id.popu_train:
			plan_vehicle.setText("火车");
			SharedPrefereceHelper.putString("PlanShow_vehicleName",3);
			pw.dismiss();
			break;
		case R.id.popu_coach:
			plan_vehicle.setText("大巴");
			SharedPrefereceHelper.putString("PlanShow_vehicleName",4);
			pw.dismiss();
			break;
		case R.id.popu_plane:
			plan_vehicle.setText("飞机");
			SharedPrefereceHelper.putString("PlanShow_vehicleName",5);
			pw.dismiss();
			break;
		case R.id.popu_car:
			plan_vehicle.setText("私家车");
			SharedPrefereceHelper.putString("PlanShow_vehicleName",6);
			pw.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * For "1" it stores specificplan, broadcasts action Specific with SpecificPlan set to "1" and
	 * finishes; for "2" it opens PersonalPlanShow and finishes.
	 */
	public void LeftAction() {
		if (wherein.equals("1")) {
			SharedPrefereceHelper.putString("specificplan", "1");
			Intent intent = new Intent();
			intent.setAction("Specific");
			intent.putExtra("SpecificPlan", "1");
			sendBroadcast(intent);
			finish();
		} else if (wherein.equals("2")) {
			Intent personalplanshow = new Intent(this,
					PersonalPlanShow.class);
			startActivity(personalplanshow);
			finish();
		}
	}

	/**
	 * Handles only a first back press (repeat count 0) and leaves the same way as LeftAction; it
	 * returns true even when wherein matches neither value, so the screen then stays open.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (wherein.equals("1")) {
				SharedPrefereceHelper.putString("specificplan", "1");
				Intent intent = new Intent();
				intent.setAction("Specific");
				intent.putExtra("SpecificPlan", "1");
				sendBroadcast(intent);
				finish();
			} else if (wherein.equals("2")) {
				Intent personalplanshow = new Intent(this,
						PersonalPlanShow.class);
				startActivity(personalplanshow);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Backs the customer popup with list; getItem returns the position rather than the row, so
	 * callers read list directly.
	 */
	class SeeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
			ViewHolder holder;
			Clientvo cvo = list.get(position);
			// Rows are recycled: a new view keeps its three text views in a ViewHolder tag, and a
			// reused view takes them back from that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.see_listview_item, null);
				holder.name_text = (TextView) convertView
						.findViewById(R.id.name_text);
				holder.num_text = (TextView) convertView
						.findViewById(R.id.num_text);
				holder.address_text = (TextView) convertView
						.findViewById(R.id.address_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name_text.setText(cvo.getCustomerName());
			holder.num_text.setText(cvo.getTypeName());
			holder.address_text.setText(cvo.getAdress());

			return convertView;
		}

	}

	public class ViewHolder {
		TextView name_text;
		TextView num_text;
		TextView address_text;
	}

	/**
	 * Creates a spinner only when none exists, so repeated calls never stack dialogs; the dismiss
	 * listener clears mDialog when the user cancels, so the next call builds a new one.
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
	 * Does nothing when no spinner is showing, so reply paths can call it more than once.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Applies a Customer_change broadcast only when both customerId and customerName extras are
	 * present; the id goes to the preference key uploading reads and the name to plan_msg.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		private String customerId;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("Customer_change".equals(action)) {
				String newCustomerId = intent.getStringExtra("customerId");
				String customerName = intent.getStringExtra("customerName");
				if (newCustomerId == null || customerName == null) {
					return;
				}
				customerId = newCustomerId;
				SharedPrefereceHelper.putString("PlanShow_customerNo", customerId);
				plan_msg.setText(customerName);
			}
		}
	};

	/**
	 * A message with what 1 opens the picker with id 3 and what 2 the picker with id 4;
	 * onPrepareDialog prepares both before they show.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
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
}
