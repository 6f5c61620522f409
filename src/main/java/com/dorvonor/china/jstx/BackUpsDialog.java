/*
 * Walks the user through a backup in steps: an intro text, a choice between all messages and a
 * custom range, start and end time pickers, and finally a progress bar. The visibility of those
 * four views is the step state. Each OK tap checks which view is visible, plus the radioAll flag,
 * and moves on; the last step starts MyService with the startTime, endTime and BackUps extras.
 * Progress arrives as "loadMsg" broadcasts and "com.dorvonor.china.PULLTX" closes the dialog; the
 * owner must call registerCast to receive them, and cancel unregisters. Exit stops MyService if it
 * is running.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvonor.china.MyService;
import com.dorvonor.china.jstx.tools.DateTools;

import java.util.List;

@SuppressLint("Instantiatable")
public class BackUpsDialog extends Dialog implements View.OnClickListener {

	private TextView mTvBackUps;
	private RadioButton mRadioAll, mRadioCustom;
	private LinearLayout mLinearLayout, mLinearLayout1;
	private TextView mTvStartTime, mTvEndTime;
	private ProgressBar mBackUpsBar;
	private Button mBtnOk, btn_exit;
	private Context mContext;
	/**
	 * Set by the radio group and true by default, so choosing nothing means backing up all
	 * messages.
	 */
	private boolean radioAll = true;
	private Broadcast receiver;
	private Intent intent;
	@SuppressWarnings("unused")
	private TextView mTvPass;
	private int mHour, mMinute;

	public BackUpsDialog(Context mContext) {
		super(mContext);
		this.mContext = mContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backups_dialog);
		// 标题
		mTvBackUps = (TextView) findViewById(R.id.tv_backups);
		// 确定按钮
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		// 取消按钮
		btn_exit = (Button) findViewById(R.id.btn_exit);
		// 时间选择布局
		mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		// 全部消息
		mRadioAll = (RadioButton) findViewById(R.id.radio_all);
		// 自定义消息
		mRadioCustom = (RadioButton) findViewById(R.id.radio_custom);
		mLinearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		// 起始时间
		mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
		// 结束时间
		mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
		// 进度条
		mBackUpsBar = (ProgressBar) findViewById(R.id.backups_bar);
		RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio_all) {
					radioAll = true;
				}
				if (checkedId == R.id.radio_custom) {
					radioAll = false;
				}
			}
		});
		mBtnOk.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		mTvStartTime.setOnClickListener(this);
		mTvEndTime.setOnClickListener(this);
	}

	/**注册广播
	 * 
	 */
	public void registerCast(){
		if(receiver == null){
			receiver = new Broadcast();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("loadMsg");
		filter.addAction("com.dorvonor.china.PULLTX");
		mContext.registerReceiver(receiver, filter);
	}

	/** 注销广播
	 * 
	 */
	public void unRegisterCast() {
		if (receiver != null) {
			// Setting receiver to null makes a second unRegisterCast call do nothing.
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void cancel() {
		unRegisterCast();
		super.cancel();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_exit:
			// The name must match the service's full class name as reported by ActivityManager.
			if (isServiceRunning(mContext, "com.dorvonor.china.MyService")) {
				mContext.stopService(new Intent(mContext, MyService.class));
				dismiss();
			} else {
				dismiss();
			}
			break;
		case R.id.btn_ok:
			if (mTvBackUps.getVisibility() == View.VISIBLE && mLinearLayout.getVisibility() == View.GONE
					&& mLinearLayout1.getVisibility() == View.GONE && mBackUpsBar.getVisibility() == View.GONE) {
				// First step: hide the intro text and show the all-or-custom choice, relabelling
				// OK as the next step.
				mTvBackUps.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.VISIBLE);
				mLinearLayout1.setVisibility(View.GONE);
				mBackUpsBar.setVisibility(View.GONE);
				mBtnOk.setText("下一步");
				break;
			} else if (mTvBackUps.getVisibility() == View.GONE && mLinearLayout.getVisibility() == View.VISIBLE
					&& mLinearLayout1.getVisibility() == View.GONE && mBackUpsBar.getVisibility() == View.GONE
					&& radioAll == false) {
				// Custom range chosen: show the time pickers and relabel OK as start.
				mTvBackUps.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.GONE);
				mLinearLayout1.setVisibility(View.VISIBLE);
				mBackUpsBar.setVisibility(View.GONE);
				mBtnOk.setText("开始");
				break;
			} else if (mTvBackUps.getVisibility() == View.GONE && mLinearLayout.getVisibility() == View.GONE
					&& mLinearLayout1.getVisibility() == View.VISIBLE && mBackUpsBar.getVisibility() == View.GONE
					&& radioAll == false) {
				// Custom range confirmed: show the progress bar and start the backup service with
				// the chosen times.
				mTvBackUps.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.GONE);
				mLinearLayout1.setVisibility(View.GONE);
				mBackUpsBar.setVisibility(View.VISIBLE);
				mBtnOk.setText("");
				intent = new Intent(mContext, MyService.class);
				// The placeholder label means no time was picked, so it is sent as an empty
				// string.
				if (mTvStartTime.getText().toString().equals("起始时间")) {
					intent.putExtra("startTime", "");
				} else {
					intent.putExtra("startTime", mTvStartTime.getText()
							.toString());
				}
				
				if (mTvEndTime.getText().toString().equals("终止时间")) {
					intent.putExtra("endTime", "");
				} else {
					intent.putExtra("endTime", mTvEndTime.getText()
							.toString());
				}
				intent.putExtra("BackUps", "1");
				mContext.startService(intent);
			} else if (mTvBackUps.getVisibility() == View.GONE && mLinearLayout.getVisibility() == View.VISIBLE
					&& mLinearLayout1.getVisibility() == View.GONE && mBackUpsBar.getVisibility() == View.GONE
					&& radioAll == true) {
				// All messages chosen: skip the time pickers and start the service at once, and
				// untouched placeholder labels still become empty times.
				mTvBackUps.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.GONE);
				mLinearLayout1.setVisibility(View.GONE);
				mBackUpsBar.setVisibility(View.VISIBLE);
				mBtnOk.setText("");
				intent = new Intent(mContext, MyService.class);
				if (mTvStartTime.getText().toString().equals("起始时间")) {
					intent.putExtra("startTime", "");
				} else {
					intent.putExtra("startTime", mTvStartTime.getText()
							.toString());
				}		
				if (mTvEndTime.getText().toString().equals("终止时间")) {
					intent.putExtra("endTime", "");
				} else {
					intent.putExtra("endTime", mTvEndTime.getText()
							.toString());
				}
				intent.putExtra("BackUps", "1");
				mContext.startService(intent);
			}
			// Checked after the chain above, so after the custom branch has hidden linearLayout1
			// it no longer matches; it only fires when the time pickers are showing while radioAll
			// is true, and then it shows the progress bar without starting the service.
			if (mTvBackUps.getVisibility() == View.GONE && mLinearLayout.getVisibility() == View.GONE
					&& mLinearLayout1.getVisibility() == View.VISIBLE && mBackUpsBar.getVisibility() == View.GONE) {
				mTvBackUps.setVisibility(View.GONE);
				mLinearLayout.setVisibility(View.GONE);
				mLinearLayout1.setVisibility(View.GONE);
				mBackUpsBar.setVisibility(View.VISIBLE);
				mBtnOk.setText("");
			}
			break;
		case R.id.tv_start_time:
			new DateTools(mContext, mTvStartTime);
			break;
		case R.id.tv_end_time:
			new DateTools(mContext, mTvEndTime);
			break;
		}

	}
	  /**Service状态检测
	  *
	  * @param mContext 上下文
	  * @param className SERVICE类名
	  * @return true Service打开, false Service 没打开
	  */
	   public static boolean isServiceRunning(Context mContext, String
	   className) { boolean isRunning = false; ActivityManager activityManager = (ActivityManager) mContext .getSystemService(Context.ACTIVITY_SERVICE); List<ActivityManager.RunningServiceInfo> serviceList = activityManager .getRunningServices(100); if (!(serviceList.size() > 0)) { return false; } for (int
	   i = 0; i < serviceList.size(); i++) { if (serviceList.get(i).service. getClassName().equals(className) == true) { isRunning = true; break; } Log.d("serviceName" + i, serviceList.get(i).service. getClassName()); } return isRunning; }
	 
	/**
	 * Inner class, because it updates this dialog's progress bar and closes the dialog.
	 */
	class Broadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("loadMsg")) {
				// The bar's maximum is reset on every broadcast: TotalNum 200 with loadnum 50
				// shows a quarter, and missing extras default to 0, which gives an empty bar.
				int TotalNum = intent.getIntExtra("TotalNum", 0);
				int loadnum = intent.getIntExtra("loadnum", 0);
				mBackUpsBar.setMax(TotalNum);
				mBackUpsBar.setProgress(loadnum);					
			}
			if (intent.getAction().equals("com.dorvonor.china.PULLTX")) {
				dismiss();
			}

		}
	}
}
