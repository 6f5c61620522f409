/*
 * Shows the current user's assistant message summaries, which are rows read from MinisecDB, in a
 * pull-to-refresh list. Each tapped row is routed by its TYPE to a follow-up screen or to an
 * app-update check. onResume, pull gestures, broadcasts and returning child screens all reload the
 * same allMiniseclist and push it into one adapter. Deleting rows sets minisecCountChanged, and on
 * exit that flag decides whether the assistant conversation entry in UserSettingTable is rewritten
 * or removed. The update path runs update(), then parseResponse, then UpdateService. The inner
 * receiver tracks download progress through broadcasts and shared-preference flags.
 */
package com.dorvonor.china.jstx;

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
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.activity.AdminUpdateDetailActivity;
import com.dorvonor.china.jstx.activity.DynamicPenddingApprovalActivity;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.activity.NewPartnershipActivity;
import com.dorvonor.china.jstx.activity.ScheduleSECActivity;
import com.dorvonor.china.jstx.adapter.Message_Notification_adapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.MinisecDB;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.MinisecDBModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.OpenFileHelper;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.tools.UpdateHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class Message_Notification_Activity extends NBActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
	
    /**
     * Target of the screenshot taken before opening the handwriting screen, which receives the
     * same path.
     */
    public  String filePath =Environment.getExternalStorageDirectory()+"/1_0_0.jpg";
	private Context context;
	private UpdateHelper helper;
	/**
	 * Filled only by judgeIsHaveMinisec; saveMinisecUserSetting reads its first element's id, so
	 * judgeIsHaveMinisec must return true first, as both exit paths ensure.
	 */
	private ArrayList<UserSetting> miniseclist = new ArrayList<UserSetting>();
	/**
	 * Rows behind the adapter; list positions map to index position - 1, since the code treats
	 * position 0 as the list's header row.
	 */
	private ArrayList<MinisecDBModel> allMiniseclist;
	private ListView listview;
	private Message_Notification_adapter adapter;
	private PullToRefreshListView parent;
	private String userid;
	/**
	 * Created on the STARTDOWNLOAD broadcast; a later tap on a type "6" row re-shows it instead of
	 * asking for the version again.
	 */
	private ProgressDialog downloadDialog ;
	/**
	 * 添加好友支持Activity请求码
	 */
	private final static int ADDFRIENDS_REQUEST=2;
	/**
	 * 更新通知支持Activity请求码
	 */
	private final static int ADMIN_REQUEST=1;
	/**
	 * 添加圈子通知支持Activity请求码
	 */
	private final static int 	ADDCRICLE_REQUEST=3;
	/**
	 * 添加小秘书确认日程通知支持Activity请求码
	 */
	private final static int 	SCHEDULE_REQUEST=4;
	/**
	 * Local package path chosen in parseResponse, possibly replaced by the fallback path, and
	 * deleted when a download error is broadcast.
	 */
	private String path;
	/**
	 * Kept from the last version response; a response without fileUrl reuses the earlier value.
	 */
	private String fileUrl;
	/**
	 * Compared as the string "-1" against the "download" extra of download broadcasts.
	 */
	private final static int DOWNLOAD_ERROR= -1;
	private BroadcastReceivers receivers;
	/**
	 * Set whenever a row is deleted; read on exit to decide whether the conversation summary must
	 * be rebuilt.
	 */
	boolean minisecCountChanged = false;
	private DialogInterface.OnClickListener updateCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_layout);
		
		// initView starts the refresh spinner; onResume then loads the rows and schedules the
		// spinner to stop.
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, so counts changed by other screens show up.
		loadBaseData();
	}

	public void initView() {
		context = getApplicationContext();
		// A caller-supplied "6" makes initView clear that row's count and run the update check
		// right after setup.
		String notiType = getIntent().getStringExtra("notiType");
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		((TextView)findViewById(R.id.client)).setText("小秘书");
		findViewById(R.id.baiban_imge).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The screenshot is written before the intent is started, so the handwriting
				// screen finds the file at filePath.
				ScreenShot.shoot(Message_Notification_Activity.this, filePath);
	    		Intent intent3=new Intent(Message_Notification_Activity.this,HanDwritingActivity.class);
	    		intent3.putExtra("path",filePath);
	    		startActivity(intent3);
			}
		});
		
		parent = (PullToRefreshListView) findViewById(R.id.scroll_parent);
		parent.setOnRefreshListener(this);
		listview = parent.getRefreshableView();
		listview.setScrollbarFadingEnabled(true);// 滚动条自动隐藏
		listview.setDividerHeight(0);
		listview.setCacheColorHint(getResources().getColor(R.color.tm));
		listview.setSelector(android.R.color.transparent);
		// 滚动样式
		listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		// Read once and used as the key for every MinisecDB query in this screen.
		userid = SharedPrefereceHelper.getString("userid", "");
		// ----------------------加载数据------------------------------------//
		startRefreshLoading();
		// ----------------------点击事件------------------------------------//
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parents, View view,
					int position, long id) {
				MinisecDBModel model = allMiniseclist.get(position -1);
				Log.i("mian","-------------------------------------model.getOBLIGATE1:"+model.getOBLIGATE1());
				
				// Zeroes this type's count and refetches before navigating, so the adapter shows
				// the cleared count at once.
				MinisecDB.updateMinisecCount(context, userid, model.getTYPE(), "0");
				allMiniseclist=MinisecDB.fetchAllMinisec(context,userid);
				adapter.change(allMiniseclist,parent);
				// TYPE routing: "0" friends, "1" circles, "2"/"4"/"5" a message list with the type
				// and title, "3" transaction screens, "6" update, "7" admin details, "9"
				// schedules; any other type only clears notifications.
				if (model.getTYPE().equals("0")) {
					// 该状态是好友请求状态，可以跳转到好友请求的界面
					Intent intent = new Intent(context, NewPartnershipActivity.class);
					// Started for a result so onActivityResult can delete this row when the child
					// reports a count of 0.
					startActivityForResult(intent, ADDFRIENDS_REQUEST);
				} else if (model.getTYPE().equals("1")) {
					// 该状态是圈子通知的界面，可以跳转到圈子通知的界面
					Intent intent = new Intent(context, CircleNotifiActivity.class);
					startActivityForResult(intent, ADDCRICLE_REQUEST);
				} else if (model.getTYPE().equals("2")) {
					// 该状态是通用消息通知，可以跳转到通用消息通知界面
					Intent intent = new Intent(context,Minisec_messageActivity.class);
					intent.putExtra("notiType", model.getTYPE());
					intent.putExtra("name", model.getTITLE());
					startActivity(intent);

				} else if (model.getTYPE().equals("3")) {
					Intent intent = new Intent();
					String obligate2 = model.getOBLIGATE2();
					String obligate3 = model.getOBLIGATE3();
					// OBLIGATE3 "2" opens pending approval; "1" with OBLIGATE2 "0" only toasts the
					// content and returns before cancelAll; "1" with "1" opens details with
					// handleType "3"; any other OBLIGATE3 opens details with handleType "2";
					// OBLIGATE1 carries the affair number.
					if("2".equals(obligate3)) {
						intent.setClass(Message_Notification_Activity.this, DynamicPenddingApprovalActivity.class);
					}else if("1".equals(obligate3)) {
						if("0".equals(obligate2)) {
							showToast(model.getCONTENT());
							return;
						}else if("1".equals(obligate2)) {
							intent.setClass(Message_Notification_Activity.this, DynamicTransactionDetailActivity.class);
							intent.putExtra("affairNo", model.getOBLIGATE1());
							intent.putExtra("handleType", "3");
						}
					} else {
						intent.setClass(Message_Notification_Activity.this, DynamicTransactionDetailActivity.class);
						intent.putExtra("handleType", "2");
						intent.putExtra("affairNo", model.getOBLIGATE1());
					}
					startActivity(intent);
				} else if (model.getTYPE().equals("4")) {
					//跳转到对应类型的消息列表
					Intent intent = new Intent(context,Minisec_messageActivity.class);
					intent.putExtra("notiType", model.getTYPE());
					intent.putExtra("name", model.getTITLE());
					startActivity(intent);
				} else if (model.getTYPE().equals("5")) {
					//跳转到对应类型的消息列表
					Intent intent = new Intent(context,Minisec_messageActivity.class);
					intent.putExtra("notiType", model.getTYPE());
					intent.putExtra("name", model.getTITLE());
					startActivity(intent);
				} else if (model.getTYPE().equals("6")) {
					//下载进行中则显示进度，否则检测更新
					String isfirstupdate = SharedPrefereceHelper.getString("isfirstupdate","");
					// isfirstupdate is "1" only between STARTDOWNLOAD and the end or error of that
					// download, so a running download shows its progress rather than a new check.
					if("1".equals(isfirstupdate) && downloadDialog != null){
						downloadDialog.show();
					}else{
						update();
					}
				} else if (model.getTYPE().equals("7")) {
					//跳转到管理员更新详情界面
					Intent intent = new Intent(context,AdminUpdateDetailActivity.class);
					startActivityForResult(intent, ADMIN_REQUEST);
				}else if (model.getTYPE().equals("9")) {
					//跳转到日程确认界面
					Intent intent = new Intent(context, ScheduleSECActivity.class);
					startActivityForResult(intent,SCHEDULE_REQUEST);
				}
				//点击后 状态栏的通知全部清除
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
				 // cancelAll removes every notification this app has posted, not only those of the
				 // tapped type.
				 nm.cancelAll();
			}
		});
		// 长按删除
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Same header offset as the click handler; returning true consumes the long press
				// so no click follows.
				final MinisecDBModel minisecDBModel = allMiniseclist.get(position - 1);
				String type = minisecDBModel.getTYPE();
		        showDeleteDialog(type);
				return true;
			}
		});
		 // Registered here in onCreate's path and unregistered in onDestroy, so the receiver lives
		 // as long as the activity.
		 receivers=new BroadcastReceivers();
			IntentFilter filter=new IntentFilter();
			filter.addAction("Notification_update");
			filter.addAction("CountToZero");
			filter.addAction("DOWNLOAD");
			filter.addAction("STARTDOWNLOAD");
			filter.addAction("DOWNLOADERROR");
			filter.addAction("DOWNLOADED");
			registerReceiver(receivers, filter);
			if(!Tool.isEmpty(notiType) && "6".equals(notiType)){
				MinisecDB.updateMinisecCount(context, userid, "6", "0");
				update();
			}
	}
	/**
	 * On confirm, passes the user and row type to MinisecDB for deletion, flags the change for the
	 * exit logic and reloads the list.
	 */
	private void showDeleteDialog(final String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除").setMessage("删除本条小秘书信息？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MinisecDB.deleteMinisecByTypeTarget(Message_Notification_Activity.this, userid, type);
						minisecCountChanged = true;
						loadData();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	 
	/**
	 * Loads synchronously but ends the pull-to-refresh spinner only 300 ms later, so a spinner
	 * started by setRefreshing or a pull stays briefly visible.
	 */
	private void loadBaseData(){
		
		 new Handler().postDelayed(new Runnable()
		 {
		  @Override
		  public void run()
		  {
		   parent.onRefreshComplete();
		  }
		 }, 300);
		// ----------------------加载数据------------------------------------//
		 allMiniseclist = MinisecDB.fetchAllMinisec(context,userid);
		 // The first load builds and binds the adapter; later loads hand the new list to change()
		 // instead of rebinding.
		 if (listview.getAdapter() == null) {
			// 消息源
			adapter = new Message_Notification_adapter(context,allMiniseclist);
			listview.setAdapter(adapter);
		} else {
			adapter.change(allMiniseclist,parent);
		}
	}
	/**
	 * 更新判定
	 */
	public void update(){
		// The response arrives through m_handler in parseResponse; "type" "1" is the only query
		// parameter sent.
		HashMap < String, String > data = new HashMap < String, String > ();
		data.put("type","1");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "version/getLastVersion.ctl", data, "GET", "JSON");
    }
	/***
	 * 加载数据
	 */
	public void loadData() {
		allMiniseclist = MinisecDB.fetchAllMinisec(context,userid);
		if (listview.getAdapter() == null) {
			// 消息源
			adapter = new Message_Notification_adapter(context,allMiniseclist);
			listview.setAdapter(adapter);
		} else {
			adapter.change(allMiniseclist,parent);
		}
	
	}
	
	@Override
	public void parseResponse(NBRequest request) {
		Log.e("request","request+"+request); 
		String code = request.getCode();
		try {
			String versionCode = "";
			// Only a code "0" reply to the version URL is acted on; any other reply is dropped,
			// and exceptions from JSON access or a null fileUrl are logged and swallowed.
			if ("0".equals(code)) {
				if ("version/getLastVersion.ctl".equals(request.getUrl())) {
					JSONObject jsonObject = request.getBodyJSONObject();
					if (jsonObject.has("fileUrl")) {
						fileUrl = jsonObject.getString("fileUrl");
					}
					if (jsonObject.has("versionCode")) {
						versionCode = jsonObject.getString("versionCode");
					}
					// Takes the last path segment, e.g. "a/b/pkg.apk" gives "pkg.apk"; with no "/"
					// the index is -1 + 1 = 0 and the whole string is kept.
					String fileName = fileUrl.substring(fileUrl
							.lastIndexOf("/") + 1);
					String folderPath = Environment
							.getExternalStorageDirectory() + File.separator
							+ "htkapp";
					File folder = new File(folderPath);
					// A plain file sitting at the folder path is deleted and replaced by a
					// directory; mkdir creates only this one level.
					if (folder.exists()) {
						if (folder.isFile()) {
							folder.delete();
							folder.mkdir();
						}
					} else {
						folder.mkdir();
					}
					// 判断绝对路径跟当前版本号是否改变
					path = folderPath + File.separator + fileName;
					final String clientVersion = Tool.getVersionName();
					helper = new UpdateHelper(this);
					// The server versionCode is compared with the client's version name; true
					// shows the custom update dialog, false a single up-to-date message.
					if (helper.checkUpdate(versionCode, clientVersion) == true) {
						final AlertDialog dialog = new AlertDialog.Builder(this).create();
						View layout = LayoutInflater.from(this).inflate(
								R.layout.customerdialog_versonupdate, null);
						// The dialog is shown before setContentView, because an AlertDialog
						// installs its own content on first show and would otherwise replace the
						// custom layout.
						dialog.show();
						dialog.setContentView(layout);
						((View) layout.findViewById(R.id.tv_positiveView))
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										File file = new File(path);
										// An existing package is reused only when the file exists
										// and the isDownloadSuccess flag is true; anything else
										// downloads again.
										boolean isDownloadSuccess = SharedPrefereceHelper.getBoolean("isDownloadSuccess",false);
										if (file != null && file.exists() && isDownloadSuccess) {
											// 直接打开已下载的安装包
											OpenFileHelper ofp = new OpenFileHelper(Message_Notification_Activity.this);
											ofp.openFile(file);
										} else {
											// 重新下载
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
											// The download itself runs in UpdateService with this
											// URL and path; the receiver below reacts to the
											// download actions it listens for.
											Intent intent = new Intent(
													Message_Notification_Activity.this,
													UpdateService.class);
											intent.putExtra("url", fileUrl);
											intent.putExtra("path", path);
											startService(intent);

										}
									}
								});
						((View) layout.findViewById(R.id.tv_negativeView))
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
						new AlertDialog.Builder(this)
								.setMessage("当前已是最新版本！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
								.create()
								.show();
					}
				}
			} else {
				if (request.getMessage().equals("")) {
						}
			}

		} catch (Exception e) {
			Log.i("Exception","-------------------------------------Exception:"+e.toString());
			
		}
		
		
	}
	
	// 开始显示刷新
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		// Enables pull-from-start only, with custom labels, then shows the header spinner until
		// loadBaseData's delayed onRefreshComplete.
		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();	
	}
	
	/**
	 * 初始化pullRefreshListview标示
	 * @param clear 为true时只设置下拉刷新标示
	 * @param down	是否可下拉 刷新
	 * @param up	是否可上拉加載更多
	 */
	private void initPullToRefreshLabel(boolean clear, boolean down, boolean up){
		if (down && up) {
			parent.setMode(PullToRefreshBase.Mode.BOTH);
		} else if(down) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (up) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			parent.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		if(!clear){
			// 自定义下拉刷新标示
			if(down){
				ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
				startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));
				startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
				startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
			}
			// 自定义上拉加载标示
			if(up){
				ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false, true);
				endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
				endLabels.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
				endLabels.setRefreshingLabel(getResources().getString(R.string.loading_more));
			}
		}else{
			ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
			startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));
			startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
			startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull gesture reloads the rows; loadBaseData also ends the spinner after 300 ms.
		loadBaseData();
	}
	
	
	/**
	 * 接收从添加团队或者添加好友返回的该界面，需要更新数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// count starts at 1, so a non-OK result or an unknown request code never deletes anything;
		// the list is reloaded for every result.
		int count = 1;
		switch (requestCode) {
		case ADMIN_REQUEST:
			if(resultCode == RESULT_OK) {
				// A missing count extra defaults to 0, so an OK result without it also deletes the
				// row.
				count = data.getIntExtra("count", 0);
				if (count == 0) {//没有了的话，从元数据库中删除该元数据
					// Request codes map to row types: admin "7", friends "0", circles "1",
					// schedule "9".
					MinisecDB.deleteMinisecByTypeTarget(this, userid, "7");
					minisecCountChanged = true;
				}
			}
			break;
		case ADDFRIENDS_REQUEST:
			if(resultCode == RESULT_OK) {
				count = data.getIntExtra("count", 0);
				if (count == 0) {//没有了的话，从元数据库中删除该元数据
					MinisecDB.deleteMinisecByTypeTarget(this, userid, "0");
					minisecCountChanged = true;
				}
			}
			break;
		case ADDCRICLE_REQUEST:
			if(resultCode == RESULT_OK) {
				count = data.getIntExtra("count", 0);
				if (count == 0) {//没有了的话，从元数据库中删除该元数据
					MinisecDB.deleteMinisecByTypeTarget(this, userid, "1");
					minisecCountChanged = true;
				}
			}
			break;
		case SCHEDULE_REQUEST:
			if(resultCode == RESULT_OK) {
				count = data.getIntExtra("count", 0);
				if (count == 0) {//没有了的话，从元数据库中删除该元数据
					MinisecDB.deleteMinisecByTypeTarget(this, userid, "9");
					minisecCountChanged = true;
				}
			}
			break;
		default:
			break;
		}
		loadData();
	}
	
	/**
	 * Each action is tested with its own if, so exactly one branch runs per broadcast; the
	 * isfirstupdate and initupdate preferences mirror the download state across screens.
	 */
	class BroadcastReceivers extends BroadcastReceiver {
		private int update_size;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Notification_update")) {
				loadData();
			}
			if (intent.getAction().equals("STARTDOWNLOAD")) {
				/**
				 * 弹出进度对话框
				 */
				downloadDialog = new ProgressDialog(Message_Notification_Activity.this);
				// 水平进度条样式
				downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Shown before its maximum is set; progress values must use the same units as
				// fileTotalSize.
				downloadDialog.show();
				// 获取文件总大小，以便更改进度最大值
				update_size = intent.getIntExtra("fileTotalSize", 0);
				// 存放到本地
				SharedPrefereceHelper.putString("update_size",update_size);
				// 标记已开始下载
				SharedPrefereceHelper.putString("initupdate","2");
				// Marks a running download so taps on the type "6" row reopen this dialog.
				SharedPrefereceHelper.putString("isfirstupdate","1");
				downloadDialog.setMax(update_size);
			}
			if (intent.getAction().equals("DOWNLOAD")) {
				// 已下载的大小
				int update_downloadedSize = intent.getIntExtra("update_downloadedsize", 0);
				// 控制 进度条 现时大小
				if (downloadDialog != null) {
					downloadDialog.setProgress(update_downloadedSize);
				}
				// An error can also arrive inside a progress broadcast; it is handled exactly like
				// DOWNLOADERROR.
				if (String.valueOf(DOWNLOAD_ERROR).equals(intent.getStringExtra("download"))) {
					// 没有下载成功即 ERROR 即把 用户升级信息 初始化，当然本地文件也要删除
					if (downloadDialog != null && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					SharedPrefereceHelper.putString("isfirstupdate","");
					SharedPrefereceHelper.putString("initupdate", "");
					if (path != null) {
						// Removes the partly written package so the next attempt starts from
						// nothing.
						FileUtils.delete(path.toString());
					}
				}
			}
			if (intent.getAction().equals("DOWNLOADED")) {
				// 下载完成 提示文件路径
				if (downloadDialog != null) {
					downloadDialog.dismiss();
				}
				SharedPrefereceHelper.putString("isfirstupdate","");
				SharedPrefereceHelper.putString("initupdate","");
				// The path shown comes from the stored "filepath" preference, not from the path
				// field.
				String filepath = SharedPrefereceHelper.getString("filepath","");
				showToast("文件下载完成 "+filepath+" 路径下");
			}
			if (intent.getAction().equals("DOWNLOADERROR")) {
				if (String.valueOf(DOWNLOAD_ERROR).equals(intent.getStringExtra("download"))) {
					// 没有下载成功即 ERROR 即把 用户升级信息 初始化，当然本地文件也要删除
					if (downloadDialog != null && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					SharedPrefereceHelper.putString("isfirstupdate","");
					SharedPrefereceHelper.putString("initupdate", "");
					if (path != null) {
						FileUtils.delete(path.toString());
					}
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration made in initView.
		unregisterReceiver(receivers);
		super.onDestroy();
	}

	@Override
	public void LeftAction(View v) {
		// judgeIsHaveMinisec must run first because it refreshes miniseclist, whose first id
		// saveMinisecUserSetting reuses.
		if (judgeIsHaveMinisec()) {
			if (minisecCountChanged) {
				saveMinisecUserSetting();
			}
		}
		finish();
	}
	
	@Override
	 public void onBackPressed() {
		if (judgeIsHaveMinisec()) {
			if (minisecCountChanged) {
				saveMinisecUserSetting();
			}
		}
		finish();
	}
	
	private void saveMinisecUserSetting() {
		// The first row returned is used as the newest summary; if none remain, the type "3"
		// conversation entry is deleted instead.
		ArrayList<MinisecDBModel> minisecDBModels = MinisecDB.fetchAllMinisec1(this, userid);
		if (minisecDBModels != null && minisecDBModels.size()!=0) {
			MinisecDBModel minisecDBModel = minisecDBModels.get(0);
			UserSetting userSetting = new UserSetting();
			userSetting.setTalkContent(minisecDBModel.getCONTENT());
			String talkTime = minisecDBModel.getTIME();
			DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Long time;
			// An empty TIME falls back to now; otherwise it is read as epoch milliseconds and
			// formatted "yyyy-MM-dd HH:mm:ss", and a non-numeric TIME throws
			// NumberFormatException, which is not caught here.
			if (TextUtils.isEmpty(talkTime)) {
				time = System.currentTimeMillis();
			}else {
				time = Long.valueOf(talkTime);
			}
			String reTime = format2.format(new Date(time));
			userSetting.setTalkTime(reTime);
			userSetting.setType("3");
			userSetting.setCompanyId("-1");
			userSetting.setGroupId("1");
			userSetting.setUserId(userid);
			userSetting.setTalkTitle("小秘书");//显示的名字
			userSetting.setTalkCount("1");
			userSetting.setIsOffice("1");
			// Reuses the id of the newest existing entry, so the update targets that row rather
			// than adding one.
			userSetting.setId(miniseclist.get(0).getId());
			userSetting.setTalkSetTop(true);
			userSetting.setNotifi(true);
			userSetting.setTalkCount("0");
			UserSettingTable.updateConsumeMsgSendId(this, userSetting);
		}else {
			UserSettingTable.deleteCircle(this, userid, "3");//代表小秘书
		}
	}
	
	/**
	 * Queries type 3 entries for the stored user and current company, newest first, and keeps the
	 * result in miniseclist as a side effect.
	 */
	private boolean judgeIsHaveMinisec() {
		miniseclist = UserSettingTable.selectMsgListFromArgs(
				this,
				null,
				"userId=? and companyId=? and type=3",
				new String[] { SharedPrefereceHelper.getString("userid", ""),
						AppApplication.getCompanyId() },
				"talkTime desc, talkCount desc");
		if (miniseclist != null && miniseclist.size() != 0) {
			return true;
		}else {
			return false;
		}
	}
}
