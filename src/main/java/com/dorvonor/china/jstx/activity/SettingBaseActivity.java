/*
 * Hosts the app's settings screen: notification and backup switches kept in shared preferences,
 * links to other settings screens, logout, clearing chat history, backup restore and a whiteboard
 * screenshot. The in-app update runs as a loop: update() sends a version request, parseResponse
 * compares versions and may start UpdateService, and the broadcast receiver tracks the download
 * with a progress dialog. The preference flags "initupdate" and "isfirstupdate" carry download
 * state across activity instances, so reopening the screen mid-download can show the progress
 * dialog again. The receiver is registered in initView and unregistered in onDestroy, so those two
 * calls must stay paired.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.BackUpsDialog;
import com.dorvonor.china.jstx.DeskClockMainActivity;
import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.UpdateService;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.broadcast.ReConnectMinaAlarmManager;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.mina.ChatClientSupport;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.OpenFileHelper;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.tools.UpdateHelper;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SettingBaseActivity extends NBActivity implements View.OnClickListener {
	private Button btn_exit;
	private RelativeLayout setting_Time_look;
	private TextView tiemtext;
	private RelativeLayout clear_content_relative, add_friend_relative,
			fixed_telephone_relative, fixed_pwd_relative, feedback_relative,
			about_relative, about_update, restore_backup;
	private AlertDialog mDialog;
	private ImageView img_isvibrateNotice;
	private ImageView img_soundnotice;
	private ImageView img_notification;
	private ImageView img_backupcopy;

	/**
	 * Read once when the activity object is constructed, so it holds whatever user id was stored
	 * at that moment; later lookups in this class mostly re-read the preference instead.
	 */
	String userid = SharedPrefereceHelper.getString("userid", "");
	/**
	 * Value written under the "addVerify" preference when a "user/modify.ctl" response succeeds in
	 * parseResponse.
	 */
	private String mIsVerify = "1";

	private TextView tv_verson;
	private Context ctx;

	private static final int START_DOWNLOAD = 0;
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOADED = 2;
	/**
	 * The service reports failure by putting this value, as the string "-1", in the "download"
	 * extra, which the receiver compares with String.valueOf.
	 */
	private static final int DOWNLOAD_ERROR = -1;
	private static final int PREV_CHECK = 10;
	private File file;
	private String fullFilePath;
	private ProgressDialog downloadDialog;
	private int fileTotalSize;
	private String errorMsg;
	/**
	 * Set when the restore-backup row is clicked; the receiver's "nomsg" branch dismisses it.
	 */
	private BackUpsDialog dialog;
	/**
	 * Target path for the downloaded update file, set in parseResponse and passed to
	 * UpdateService.
	 */
	private String path;
	private UpdateHelper helper;
	private boolean isOpen;
	String fileUrl = "";
	private DialogInterface.OnClickListener updateCancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}

	};

	/**
	 * Screenshot target at the external storage root; the same path is handed to
	 * HanDwritingActivity so it opens the image just written.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";

	/** 升级使用的广播接收器 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		private int update_size;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sent when a download begins. Creates the progress dialog with its maximum taken from
			// "fileTotalSize" and records "isfirstupdate" and "initupdate" as "1" so a later click
			// or a new instance knows a download is running.
			if (intent.getAction().equals("STARTDOWNLOAD")) {
				downloadDialog = new ProgressDialog(SettingBaseActivity.this);
				downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downloadDialog.show();
				this.update_size = intent.getIntExtra("fileTotalSize", 0);
				// Stored so initView can restore the progress bar maximum if the activity is
				// recreated during a download.
				SharedPrefereceHelper.putString("update_size", this.update_size);
				SharedPrefereceHelper.putString("isfirstupdate", "1");
				SharedPrefereceHelper.putString("initupdate", "1");// 1初始化启动下载对话框，2取消对话框
				downloadDialog.setMax(this.update_size);
			}
			// Progress tick: sets the bar to "update_downloadedsize". The same action can also
			// carry a "-1" flag, which ends the download, clears both state flags and deletes any
			// partial file.
			if (intent.getAction().equals("DOWNLOAD")) {
				if (null != downloadDialog) {
					int update_downloadedSize = intent.getIntExtra(
							"update_downloadedsize", 0);
					downloadDialog.setProgress(update_downloadedSize);
				}
				String flag = intent.getStringExtra("download");
				if (flag.equals(String.valueOf(DOWNLOAD_ERROR))) {
					if (downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					SharedPrefereceHelper.putString("isfirstupdate", "");
					SharedPrefereceHelper.putString("initupdate", "");
					Toast.makeText(ctx, errorMsg, Toast.LENGTH_SHORT).show();
					if (file != null) {
						FileUtils.delete(file.toString());
					}
				}
			}
			// Download finished: closes the dialog and clears both flags so the next update click
			// starts a fresh version check; the saved "filepath" preference is shown in the toast.
			if (intent.getAction().equals("DOWNLOADED")) {
				downloadDialog.dismiss();
				SharedPrefereceHelper.putString("isfirstupdate", "");
				SharedPrefereceHelper.putString("initupdate", "");
				String filepath = SharedPrefereceHelper
						.getString("filepath", "");
				Toast.makeText(SettingBaseActivity.this,
						"文件下载完成 " + filepath + " 路径下", Toast.LENGTH_SHORT).show();
			}
			// Error broadcast carrying its own "download_msg"; on a "-1" flag it does the same
			// teardown as the DOWNLOAD error case but checks the dialog for null first.
			if (intent.getAction().equals("DOWNLOADERROR")) {
				String download_msg = intent.getStringExtra("download_msg");
				String flag = intent.getStringExtra("download");
				if (flag.equals(String.valueOf(DOWNLOAD_ERROR))) {
					if (null != downloadDialog && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					SharedPrefereceHelper.putString("isfirstupdate", "");
					SharedPrefereceHelper.putString("initupdate", "");
					showToast(download_msg);
					if (file != null) {
						FileUtils.delete(file.toString());
					}
				}
			}
			// Sent by the backup restore flow when there is nothing to restore; closes the backup
			// dialog opened in onClick.
			if ("nomsg".equals(intent.getAction())) {
				dialog.dismiss();
				showToast("无备份消息。");
			}
		}

	};
	private URL url = null;
	private int downloadedSize = 0;
	private int updateCount = 0;
	private int down_step = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_base);
		initView();
	}

	/**
	 * Binds the rows and switches, registers this activity as click listener, restores switch
	 * states and registers the download receiver.
	 */
	private void initView() {
		((TextView) findViewById(R.id.client)).setText("设置");
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		
		clear_content_relative = (RelativeLayout) findViewById(R.id.clear_content_relative);
		add_friend_relative = (RelativeLayout) findViewById(R.id.add_friend_relative);
		fixed_telephone_relative = (RelativeLayout) findViewById(R.id.fixed_telephone_relative);
		fixed_pwd_relative = (RelativeLayout) findViewById(R.id.fixed_pwd_relative);
		feedback_relative = (RelativeLayout) findViewById(R.id.feedback_relative);
		about_relative = (RelativeLayout) findViewById(R.id.about_relative);
		about_update = (RelativeLayout) findViewById(R.id.about_update);
		setting_Time_look = (RelativeLayout) findViewById(R.id.setting_Time_look);
		tv_verson = (TextView) findViewById(R.id.tv_version);
		restore_backup = (RelativeLayout) findViewById(R.id.restore_backup);

		img_soundnotice = (ImageView) findViewById(R.id.img_soundNotice);
		img_isvibrateNotice = (ImageView) findViewById(R.id.img_isvibrateNotice);
		img_notification = (ImageView) findViewById(R.id.img_notificationNotice);
		img_backupcopy = (ImageView) findViewById(R.id.isBacKup_copy);

		btn_exit = (Button) findViewById(R.id.btn_exit);
		// 设置事件监听器
		clear_content_relative.setOnClickListener(this);
		fixed_telephone_relative.setOnClickListener(this);
		setting_Time_look.setOnClickListener(this);// 时间管理
		fixed_pwd_relative.setOnClickListener(this);
		feedback_relative.setOnClickListener(this);
		about_relative.setOnClickListener(this);
		about_update.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		restore_backup.setOnClickListener(this); // 恢复备份
		findViewById(R.id.baiban_imge).setOnClickListener(this); // 截屏白板
		
		tv_verson.setText("当前版本V" + Tool.getVersionName());

		// Each switch shows the matching boolean preference, defaulting to on, and a click flips
		// both the view's selected state and the preference.
		img_soundnotice.setSelected(SharedPrefereceHelper.getBoolean("issound", true));
		img_soundnotice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(img_soundnotice.isSelected()){
					img_soundnotice.setSelected(false);
					SharedPrefereceHelper.putString("issound", false);
				}else{
					img_soundnotice.setSelected(true);
					SharedPrefereceHelper.putString("issound", true);
				}
			}
		});
		img_isvibrateNotice.setSelected(SharedPrefereceHelper.getBoolean("isvibrate", true));
		img_isvibrateNotice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(img_isvibrateNotice.isSelected()){
					img_isvibrateNotice.setSelected(false);
					SharedPrefereceHelper.putString("isvibrate", false);
				}else{
					img_isvibrateNotice.setSelected(true);
					SharedPrefereceHelper.putString("isvibrate", true);
				}
			}
		});
		// The notification and backup keys are prefixed with the current user id, so each account
		// keeps its own setting; for user id "u1" the key is "u1IS_NOTIFI".
		img_notification.setSelected(SharedPrefereceHelper.getBoolean(SharedPrefereceHelper.getString("userid", "")+"IS_NOTIFI", true));
		img_notification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(img_notification.isSelected()){
					img_notification.setSelected(false);
					SharedPrefereceHelper.putString(SharedPrefereceHelper.getString("userid", "")+"IS_NOTIFI", false);
				}else{
					img_notification.setSelected(true);
					SharedPrefereceHelper.putString(SharedPrefereceHelper.getString("userid", "")+"IS_NOTIFI", true);
				}
			}
		});
		img_backupcopy.setSelected(SharedPrefereceHelper.getBoolean(SharedPrefereceHelper.getString("userid", "")+"IS_BacKup", true));
		img_backupcopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(img_backupcopy.isSelected()){
					img_backupcopy.setSelected(false);
					SharedPrefereceHelper.putString(SharedPrefereceHelper.getString("userid", "")+"IS_BacKup", false);
				}else{
					img_backupcopy.setSelected(true);
					SharedPrefereceHelper.putString(SharedPrefereceHelper.getString("userid", "")+"IS_BacKup", true);
				}
				
			}
		});

		// 广播接收器 过滤信息
		IntentFilter filter = new IntentFilter();
		filter.addAction("DOWNLOAD");
		filter.addAction("STARTDOWNLOAD");
		filter.addAction("DOWNLOADERROR");
		filter.addAction("DOWNLOADED");
		filter.addAction("nomsg");
		// Must be registered before any download broadcast can update the dialog; it is
		// unregistered in onDestroy.
		registerReceiver(receiver, filter);
		String initupdate = SharedPrefereceHelper.getString("initupdate", "");
		// A value of "1" or "2" means a download started in an earlier instance; the dialog is
		// rebuilt with the stored maximum so the update row can show it, and its progress stays at
		// zero until the next DOWNLOAD broadcast.
		if ("1".equals(initupdate)||"2".equals(initupdate)) {
			downloadDialog = new ProgressDialog(SettingBaseActivity.this);
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			int update_size = SharedPrefereceHelper.getInt("update_size", 0);
			downloadDialog.setMax(update_size);
		}

	}

	/**
	 * Sends the "addVerify" change as a GET; the reply comes back through m_handler to
	 * parseResponse, whose success branch stores mIsVerify.
	 */
	private void settingVerifyRequest(String isVerify) {
		showNetLoading();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		data.put("type", "addVerify");
		data.put("value", isVerify);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "user/modify.ctl", data, "GET", null);

	}

	@Override
	public void parseResponse(NBRequest request) {
		dismissProgressDialog();
		String code = request.getCode();
		try {
			if ("0".equals(code)) {
				if ("version/getLastVersion.ctl".equals(request.getUrl())) {					
					JSONObject jsonObject = request.getBodyJSONObject();
					String versionCode="";				
					if (jsonObject.has("fileUrl"))
						fileUrl = jsonObject.getString("fileUrl");
					if (jsonObject.has("versionCode"))
						versionCode = jsonObject.getString("versionCode");					
					// Takes the text after the last slash as the local name; "files/app_2.apk"
					// gives "app_2.apk", and a URL with no slash gives the whole string because
					// lastIndexOf returns -1.
					String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
					String folderPath = Environment.getExternalStorageDirectory()
							+ File.separator + "htkapp";
					File f = new File(folderPath);
					// Guarantees "htkapp" is a directory: a plain file with that name is deleted
					// and replaced by a directory.
					if (f.exists()) {
						if (f.isFile()) {
							f.delete();
							f.mkdir();
						}
					} else {
						f.mkdir();
					}
					path = folderPath + File.separator + fileName;
					String clientVersion = Tool.getVersionName();// 客户端版本
					helper = new UpdateHelper(SettingBaseActivity.this);
					// UpdateHelper decides whether the server versionCode is newer than the
					// installed version name; if not, only a "latest version" message is shown.
					if (helper.checkUpdate(versionCode, clientVersion)) {
						final AlertDialog dialog = new AlertDialog.Builder(
								SettingBaseActivity.this).create();
						View layout = LayoutInflater.from(
								SettingBaseActivity.this).inflate(
								R.layout.customerdialog_versonupdate, null);
						dialog.show();
						dialog.setContentView(layout);
						layout.findViewById(R.id.tv_positiveView)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										File file = new File(
												SettingBaseActivity.this.path);
										boolean isDownloadSuccess = SharedPrefereceHelper
												.getBoolean(
														"isDownloadSuccess",
														false);
										// Installs straight from an earlier download only when the
										// file exists and the "isDownloadSuccess" preference says
										// it completed; otherwise the download service is started.
										if (file != null && file.exists()
												&& isDownloadSuccess) {
											OpenFileHelper ofp = new OpenFileHelper(
													SettingBaseActivity.this);
											ofp.openFile(file);
										} else {
											// If the "htkapp" folder is missing, the target falls
											// back to "htkapp.apk" at the storage root, and any
											// old copy there is removed first.
											if (!file.getParentFile().exists()) {
												path = Environment
														.getExternalStorageDirectory()
														+ File.separator
														+ "htkapp.apk";
												File file1 = new File(path);
												if (file1.exists()) {
													file1.delete();
												}
											}

											Intent intent = new Intent(
													SettingBaseActivity.this,
													UpdateService.class);

											intent.putExtra("url", fileUrl);
											intent.putExtra("path",
													SettingBaseActivity.this.path);
											// UpdateService receives the URL and path and reports
											// back through the broadcasts handled by the receiver.
											startService(intent);
										}
									}
								});
						layout.findViewById(R.id.tv_negativeView)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						((TextView) layout.findViewById(R.id.title))
								.setText("更新提醒");
						((TextView) layout.findViewById(R.id.tv_versionCode))
								.setText(versionCode + "版本更新内容详情：");
						((TextView) layout.findViewById(R.id.tv_updateDetail))
								.setText(jsonObject.optString(
										"description").replace("**", "\n"));

					} else {
						new AlertDialog.Builder(SettingBaseActivity.this)
								.setMessage("当前已是最新版本！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					}
				} else if ("user/modify.ctl".equals(request.getUrl())) {
					// Records the verification setting only after the server accepted it.
					SharedPrefereceHelper.putString("addVerify", mIsVerify);
				}

			} else {
				String msg = request.getMessage();
				if (msg.equals(""))
					alertDialog(R.string.net_connect_error);
				else
					alertDialog(msg);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baiban_imge:
			// The screenshot is written first so the whiteboard activity can load it from the path
			// extra.
			ScreenShot.shoot(SettingBaseActivity.this, filePath);
			// 打开截屏画板,展示截屏
			Intent intent1 = new Intent(SettingBaseActivity.this,
					HanDwritingActivity.class);
			intent1.putExtra("path", filePath);
			startActivity(intent1);
			break;
		case R.id.btn_exit:
			// Logout after confirmation: notifies the server, stops local notifications and
			// reconnect alarms, resets login state and returns to the login screen.
			DialogUtils.showAlertDialog(this, "提示", "确定要退出应用吗？",
					new DialogUtils.ClickCallBack() {
				         private MyMessage sendMsg;
						 private  MyMessage loginMsg;
						@Override
						public void okClick() {
							 sendMsg = new MyMessage();
							sendMsg.setId(userid);
							sendMsg.setModel("logout");
							 loginMsg = new MyMessage();
							loginMsg.setUsername(userid);
							 // The saved password is read before it is cleared, so the relogin
							 // message given to the chat client still carries it while nothing
							 // remains stored.
							 final String password = SharedPrefereceHelper.getString("password", "");
							SharedPrefereceHelper.putString("password", "");
							loginMsg.setPassword(password);
							loginMsg.setModel("relogin");
							loginMsg.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
							// The logout message goes out on a new thread so socket work stays off
							// the UI thread; it goes to SERVER_IP on MINA_PORT.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									SocketAddress address = new InetSocketAddress(SysConstants.SERVER_IP,
											SysConstants.MINA_PORT);
									ChatClientSupport mClient = AppApplication.getInstance().createChatClient(userid,
											password, loginMsg);
									mClient.sendMessage(address, sendMsg);
								}
							}).start();
							NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							nm.cancelAll();
							// Stops the alarm-driven reconnect, so the cleared session is not
							// re-established.
							ReConnectMinaAlarmManager.stopPendingIntent(getApplicationContext());
							SharedPrefereceHelper.putString("loginsuccess", false);
							Intent intent = new Intent(SettingBaseActivity.this,
									LoginActivity.class);
							// LoginActivity is started with this action, and the settings screen
							// then finishes itself.
							intent.setAction("com.dorvonor.china.jstx.ExitActivity");
							SharedPrefereceHelper.putString("mrtc", "");
							startActivity(intent);
							finish();
						}
						@Override
						public void cancleClick() {
						}
					});
			break;
		case R.id.clear_content_relative:
			showMyDialog(R.string.clear_msg_dialog_content);
			break;
		case R.id.fixed_telephone_relative:
			Intent intent3 = new Intent();
			intent3.setClass(this, SettingFixedBindTelephoneActivity.class);
			startActivity(intent3);
			break;

		case R.id.setting_Time_look:
			Intent intents = new Intent();
			intents.setClass(this, DeskClockMainActivity.class);
			startActivity(intents);
			break;
		case R.id.fixed_pwd_relative:
			Intent intent4 = new Intent();
			intent4.setClass(this, ModifyPasswordActivity.class);
			startActivity(intent4);
			break;
		case R.id.feedback_relative:
			Intent intent5 = new Intent();
			intent5.setClass(this, FeedbackActivity.class);
			startActivity(intent5);
			break;
		case R.id.about_update:
			String initupdate = SharedPrefereceHelper.getString("initupdate", "");
			String isfirstupdate = SharedPrefereceHelper.getString(
					"isfirstupdate", "");
			Log.e("initupdate", initupdate);
			Log.e("isfirstupdate", isfirstupdate);
			// If a download is already known to be running ("initupdate" is "2" after a recreated
			// screen, or "isfirstupdate" is "1"), the existing progress dialog is shown instead of
			// sending another version check.
			if ("2".equals(initupdate)) {
				downloadDialog.show();
			} else if ("1".equals(isfirstupdate)) {
				// 如果表示正在下载
				downloadDialog.show();
			} else {
				// Starting a new check resets the byte counter before the request is sent.
				downloadedSize = 0;
				update();// 获得版本相关信息
			}
			break;
		case R.id.restore_backup:
			// Kept in the field so the receiver can dismiss it; its own broadcast registration
			// happens before it is shown, and it cannot be cancelled by the back key.
			dialog = new BackUpsDialog(this);
			dialog.registerCast();// 注册广播
			dialog.setTitle("数据恢复");
			dialog.show();
			dialog.setCancelable(false);
			break;
		case R.id.about_relative:
			Intent intent7 = new Intent();
			intent7.setClass(this, SettingAvtivityAbout.class);
			startActivity(intent7);
			break;
		default:
			break;
		}
	}

	/**
	 * 检测更新
	 */
	public void update() {// 加载loading
		// Shows loading and asks for the latest version, type "1", as JSON; the answer is handled
		// in the "version/getLastVersion.ctl" branch of parseResponse.
		showLoading(true);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("type", "1");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "version/getLastVersion.ctl", data,
				"GET", "JSON");

	}
	/**
	 * 清消息记录
	 */
	public void showMyDialog(int msgStr) {
		// Creates a new confirmation only when none is showing, so repeated taps do not stack
		// dialogs.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new AlertDialog.Builder(this)
			.setMessage(msgStr)
			.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {		
					// 清空当前用户信息的聊天记录					
					ChatTable.deleteChatByUserId(getApplicationContext(),userid);					
					showToast(R.string.clear_msg_content_success);
					//获取原数据
					ArrayList<UserSetting> userSettings= UserSettingTable.selectMsgListFromArgs(
							SettingBaseActivity.this,null, "userId=? and companyId=? and (type=? or type=?)",
							new String[] {SharedPrefereceHelper.getString("userid", ""),AppApplication.getCompanyId(),"0","1"},"talkCount desc, talkTime desc" );	
					// A null result skips the loop, so only the chat rows are removed.
					if(userSettings!=null){
						int size=userSettings.size();
						for (int j = 0; j < size; j++) {	
							UserSetting userSetting=userSettings.get(j);
							userSetting.setTalkContent("");
							userSetting.setTalkCount("");
							userSetting.setTalkTime("");
							UserSettingTable.updateConsumeMsgSendId(SettingBaseActivity.this, userSetting);
						}
					}
					
				dialog.cancel();}
			})
			.setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.cancel();
				}
				})
				.create();
				mDialog.show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		// A "1" here means the progress dialog belongs to this instance; changing it to "2" tells
		// the next instance to rebuild the dialog in initView and show it when the update row is
		// clicked.
		String initupdate = SharedPrefereceHelper.getString("initupdate", "");
		if ("1".equals(initupdate)) {
			SharedPrefereceHelper.putString("initupdate", "2");
		}
		// Matches the registerReceiver call in initView, so the receiver is released when the
		// activity goes away.
		unRegisterReceiver();
		super.onDestroy();//父类结束
	}

	// 取消监听
	private void unRegisterReceiver() {
		unregisterReceiver(receiver);
	}

}
