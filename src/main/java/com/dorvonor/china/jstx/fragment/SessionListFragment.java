/*
 * Lists the current user's chat sessions, read from the local session table, in a pull-to-refresh
 * list, and opens the screen that matches each row's type code. The list is reloaded on resume, on
 * pull, and when a broadcast reports changed sessions. The same receiver also drives the
 * app-update download. It shows a progress dialog for a download, tracked through the
 * "isfirstupdate" and "initupdate" preference flags, which it resets on completion, on error and
 * in onDestroy. parseResponse turns the version reply into an update prompt that starts
 * UpdateService, and that service's broadcasts come back to the receiver.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.HuihuaAdapter;
import com.dorvonor.china.jstx.Message_Notification_Activity;
import com.dorvonor.china.jstx.MyComment;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.UpdateService;
import com.dorvonor.china.jstx.activity.BatchRecordListActivity;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.activity.UnReadCommentActivity;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.CustomDialog;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.OpenFileHelper;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.tools.UpdateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class SessionListFragment extends SuperFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Pull-to-refresh wrapper; its refreshable view is listview, and its mode and labels are set
	 * by initPullToRefreshLabel.
	 */
	private PullToRefreshListView parent;
	/** 聊天列表 */
	private ListView listview;
	private HuihuaAdapter huiHuaAdapter = null;
	/**
	 * Read once when the fragment is built and read again in initView, so a login change between
	 * the two is picked up.
	 */
	private String userid = SharedPrefereceHelper.getString("userid", "");
	/** 读取的数据 */
	private ArrayList<UserSetting> talkItemList;
	/**
	 * Office flag from preferences; it filters the group query on click and is passed to the
	 * comment screen.
	 */
	private String isOffice;
	private String fileUrl;//更新文件
	private UpdateHelper helper;
	/**
	 * Local target for the update file, built in parseResponse; the receiver deletes this file
	 * when a download fails.
	 */
	private String path;
	/**
	 * Created on each STARTDOWNLOAD broadcast and fed by later DOWNLOAD broadcasts, so it stays
	 * null until a download starts.
	 */
	private ProgressDialog downloadDialog;
	/**
	 * Compared as the string "-1" against the "download" extra of download broadcasts.
	 */
	private static final int DOWNLOAD_ERROR = -1;

	@Override
	public void onResume() {
		super.onResume();
		// Reloads sessions on every return to the screen, so counts changed elsewhere show up
		// here.
		newinitData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public int getLayoutId() {
		return R.layout.chat_layout;
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initView() {
		super.initView();
		registerBroadcastReceiver();
		// Clears both update flags at start-up, the same reset done after a finished or failed
		// download.
		SharedPrefereceHelper.putString("isfirstupdate", "");
		SharedPrefereceHelper.putString("initupdate", "");
		// One receiver instance handles both session-refresh and download actions; onReceive
		// branches on the action string.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorvonor.china.DEllITE");
		filter.addAction("DOWNLOAD");
		filter.addAction("STARTDOWNLOAD");
		filter.addAction("DOWNLOADERROR");
		filter.addAction("DOWNLOADED");
		filter.addAction("MOVEGROUP");
		filter.addAction("com.dorvonor.china.PULLTX");
		mContext.registerReceiver(receiver, filter);
		isOffice = SharedPrefereceHelper.getString("isOffice", "");

		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.list_item);
		LayoutAnimationController lac = new LayoutAnimationController(animation);
		lac.setOrder(LayoutAnimationController.ORDER_NORMAL);

		parent = (PullToRefreshListView) mBaseView.findViewById(R.id.scroll_parent);
		parent.setOnRefreshListener(this);

		listview = parent.getRefreshableView();
		listview.setScrollbarFadingEnabled(true);
		listview.setDividerHeight(0);
		listview.setCacheColorHint(getResources().getColor(R.color.tm));
		listview.setSelector(android.R.color.transparent);
		listview.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);

		// Reread here so the batch-assistant insert and click handlers use the current login.
		userid = SharedPrefereceHelper.getString("userid", "");
		// Runs before the adapter is built, so the batch-assistant row exists in the table before
		// any later reload.
		insertBatchAssistant();
		huiHuaAdapter = new HuihuaAdapter(mContext, talkItemList);
		listview.setAdapter(huiHuaAdapter);

		setListener();
		// Shows the refreshing state with pull-from-start only and the default pull-down labels.
		startRefreshLoading();
	}

	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter("com.dorvonor.china.PULLTX");
		getActivity().registerReceiver(receiver, filter);
	}

	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		initPullToRefreshLabel(true, true, false);
		parent.setRefreshing();
	}

	/**
	 * Mode follows the two include flags; for example, (true, false) gives PULL_FROM_START and
	 * (false, false) disables pulling. When first is true, only the start labels are set, whatever
	 * the flags. Labels are set only while the fragment is attached, because getString needs a
	 * context.
	 */
	private void initPullToRefreshLabel(boolean first, boolean includeStart, boolean includeEnd) {
		if (includeStart && includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.BOTH);
		}
		else if (includeStart) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		else if (includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
		else {
			parent.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		if (!first) {
			if (includeStart) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
				if (isAdded()) {
					proxy.setPullLabel(getString(R.string.pull_down_refresh));
					proxy.setReleaseLabel(getString(R.string.release_to_refresh));
					proxy.setRefreshingLabel(getString(R.string.refreshing_now));
				}
			}
			if (includeEnd) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(false, true);
				if (isAdded()) {
					proxy.setPullLabel(getString(R.string.pull_up_loading_more));
					proxy.setReleaseLabel(getString(R.string.release_to_loading_more));
					proxy.setRefreshingLabel(getString(R.string.loading_more));
				}
			}
		}
		else {
			ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
			if (isAdded()) {
				proxy.setPullLabel(getString(R.string.pull_down_refresh));
				proxy.setReleaseLabel(getString(R.string.release_to_refresh));
				proxy.setRefreshingLabel(getString(R.string.refreshing_now));
			}
		}
	}

	public void setListener() {
		listview.setCacheColorHint(0);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				Intent intent;
				// Takes the row from the view's own adapter rather than talkItemList, so the
				// position needs no adjustment here.
				UserSetting userInfo = (UserSetting) arg0.getAdapter().getItem(position);
				// Type "6" is the batch-assistant row inserted by insertBatchAssistant; it opens
				// its own list and needs no friend lookup.
				if ("6".equals(userInfo.getType())) {
					intent = new Intent(getActivity(), BatchRecordListActivity.class);
					getActivity().startActivity(intent);
				}
				else {
					FriendModel vo = new FriendModel();
					vo.setUserid(userid);
					vo.setFromUserId(userInfo.getTalkId());
					// Looks up the stored friend record for this user and talk id; a missing one
					// is replaced by an empty model that is filled from the row below.
					FriendModel friendVo = DataBase.getInstance(getActivity()).getFriendModel(vo);
					if (friendVo == null) {

						friendVo = new FriendModel();
					}
					if ("3".equals(userInfo.getType())) {
						SharedPrefereceHelper.getString("isfirstupdate", "");

						// Resets the unread count of the matching group row to "0" before the
						// notification screen opens, so the badge clears on return.
						ArrayList<UserSetting> itemList = UserSettingTable.selectMsgListFromArgs(getActivity(), null,
							"userId=? and groupId=? and isOffice=?",
							new String[] { userid, userInfo.getGroupId(), isOffice }, null);
						if (itemList != null && itemList.size() > 0) {
							UserSetting userSetting = itemList.get(0);
							userSetting.setTalkCount("0");
							UserSettingTable.updateConsumeMsgSendId(getActivity(), userSetting);
						}
						startActivity(new Intent(getActivity(), Message_Notification_Activity.class));
					}
					else if ("5".equals(userInfo.getType())) {
						intent = new Intent(getActivity(), MyComment.class);
						intent.putExtra("isOffice", isOffice);
						intent.putExtra("commentId", userInfo.getId());

						// Opening a comment clears every notification of the app, not only this
						// session's.
						NotificationManager nm = (NotificationManager) getActivity().getSystemService(
							Context.NOTIFICATION_SERVICE);
						nm.cancelAll();
						startActivity(intent);
					}
                    else if ("7".equals(userInfo.getType())){

                        // 进入全公司将要评论的任务
                        intent = new Intent(getActivity(), UnReadCommentActivity.class);
                        intent.putExtra("shareIds", userInfo.getObligate3());

                        startActivity(intent);
                    }
					else {
						// Types 0, 1, 2 and 4 copy different row fields into the model; any other
						// type keeps only what the database lookup supplied.
						if ("0".equals(userInfo.getType())) {
							friendVo.setType("0");
							friendVo.setUserNickName(userInfo.getTalkTitle());
							friendVo.setRemarkName(userInfo.getTalkTitle());
							friendVo.setUserIcon(userInfo.getTalkerIconUrl());
						}
						else if ("1".equals(userInfo.getType())) {
							friendVo.setType("1");
							friendVo.setGroupId(userInfo.getGroupId());
							friendVo.setRemarkName(userInfo.getTalkTitle());
						}
						else if ("2".equals(userInfo.getType())) {
							friendVo.setType("2");
							friendVo.setGroupId(userInfo.getGroupId());
							friendVo.setContent(userInfo.getTalkTitle());
							friendVo.setUserIcon(userInfo.getTalkerIconUrl());
						}
						else if ("4".equals(userInfo.getType())) {
							friendVo.setType("4");
							friendVo.setUserNickName(userInfo.getTalkTitle());
							friendVo.setRemarkName(userInfo.getTalkTitle());
							friendVo.setUserIcon(userInfo.getTalkerIconUrl());
						}
						// The user id and talk id are always set last, so they win over whatever
						// the lookup or the branches left.
						friendVo.setUserid(userid);
						friendVo.setFromUserId(userInfo.getTalkId());
						intent = new Intent(getActivity(), PrivQunMsgDetailActivity.class);
						intent.putExtra("FriendModel", friendVo);
						// 取消所有通知
						NotificationManager nm = (NotificationManager) getActivity().getSystemService(
							Context.NOTIFICATION_SERVICE);
						nm.cancelAll();
						getActivity().startActivity(intent);
					}
				}
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {

				DebugLog.logd(" setOnItemLongClickListener listview1 : " + position);

				// Builds a one-item "delete" menu in a dialog titled with the pressed row's title.
				final ListView listView = new ListView(getActivity());
				listView.setAdapter(new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, new String[] { "删除" }));
				// talkItemList is indexed with position - 1, so list row 1 maps to item 0.
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					getActivity());
				// 设置标题
				builder.setTitle(talkItemList.get(position - 1).getTalkTitle());
				builder.setView(listView);
				final Dialog dialog = builder.show();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int positions, long id) {

						// Deletes the row from the table and from the in-memory list, then
						// redraws, so no reload is needed.
						UserSettingTable.deleteConsumeMsgById(getActivity(), talkItemList.get(position - 1).getId());
						talkItemList.remove(position - 1);
						huiHuaAdapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
				return true;
			}
		});
	}

	/*
		获取最新版本
		*/
	public void update() {
		// Asks the server for the latest version as a GET with type=1; parseResponse handles the
		// reply by matching this same url.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("type", "1");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(resultHandler, "version/getLastVersion.ctl", data, "GET", "JSON");
	}

	/*
	获取消息列表
	*/
	public void newinitData() {

		try {
			// Rows for this user and company, leaving out type 1, newest talk first; rows with the
			// same time are ordered by higher unread count. The result replaces talkItemList.
			talkItemList = UserSettingTable.selectMsgListFromArgs(getActivity(), null,
				"userId=? and companyId=? and type!=1",
				new String[] { SharedPrefereceHelper.getString("userid", ""), AppApplication.getCompanyId() },
				"talkTime desc, talkCount desc");
			// Before initView builds the adapter, only the list field is updated. Any query
			// failure is printed and the old list stays.
			if (huiHuaAdapter != null)
				huiHuaAdapter.change(talkItemList,parent);
		}
		catch (Exception e) {
			System.out.print(e);
		}
	}

	// 判断批量助手不存在时插入
	private void insertBatchAssistant() {
		// Checks by user only, so one batch-assistant row is shared across companies; the new row
		// starts with an unread count of "0".
		ArrayList<UserSetting> list = UserSettingTable.selectMsgListFromArgs(getActivity(), null,
			"userId=? and type=6", new String[] { SharedPrefereceHelper.getString("userid", "") }, null);
		if (list == null || list.size() == 0) {
			UserSetting talkBean = new UserSetting();
			talkBean.setUserId(userid);
			talkBean.setCompanyId(AppApplication.getCompanyId());
			talkBean.setTalkTitle(getResources().getString(R.string.s_batch_assistant));
			talkBean.setType("6");
			talkBean.setTalkCount("0");
			talkBean.setIsOffice(isOffice);
			UserSettingTable.insertConsumeMessage(getActivity(), talkBean);
		}
	}

	@Override
	public void loadData() {

	}

	@Override
	public void parseResponse(NBRequest request) {
		Log.e("request", "request+" + request);
		// A code of "0" means success; other codes are ignored apart from the empty check below.
		String code = request.getCode();
		try {
			String versionCode = "";
			if ("0".equals(code)) {
				if ("version/getLastVersion.ctl".equals(request.getUrl())) {
					JSONObject jsonObject = request.getBodyJSONObject();
					if (jsonObject.has("fileUrl")) {
						fileUrl = jsonObject.getString("fileUrl");
					}
					if (jsonObject.has("versionCode")) {
						versionCode = jsonObject.getString("versionCode");
					}

					// The file name is the text after the last "/" in fileUrl; for example,
					// ".../app/v2.apk" gives "v2.apk".
					String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
					// Makes sure a folder named htkapp exists under external storage, and replaces
					// a plain file of that name with a folder.
					String folderPath = Environment.getExternalStorageDirectory() + File.separator + "htkapp";
					File folder = new File(folderPath);
					if (folder.exists()) {
						if (folder.isFile()) {
							folder.delete();
							folder.mkdir();
						}
					}
					else {
						folder.mkdir();
					}
					path = folderPath + File.separator + fileName;
					String clientVersion = Tool.getVersionName();
					helper = new UpdateHelper(getActivity());
					// Compares the server version code with the installed version name through
					// UpdateHelper; the prompt appears only when an update is reported.
					if (helper.checkUpdate(versionCode, clientVersion)) {
						CustomDialog.getInst().showUpdateConfirmDialog(getActivity(), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								File file = new File(path);
								boolean isDownloadSuccess = SharedPrefereceHelper.getBoolean("isDownloadSuccess",
									false);
								// An existing file is installed again only when the last download
								// was recorded as successful; otherwise a download starts.
								if (file != null && file.exists() && isDownloadSuccess) {
									OpenFileHelper ofp = new OpenFileHelper(getActivity());
									ofp.openFile(file);
								}
								else {
									// If the htkapp folder still does not exist, the download goes
									// to htkapp.apk at the storage root, and an old file there is
									// removed first.
									if (!file.getParentFile().exists()) {
										path = Environment.getExternalStorageDirectory() + File.separator
											+ "htkapp.apk";
										File file2 = new File(path);
										if(file2.exists())
											file2.delete();
									}
									// UpdateService receives the url and path and reports back
									// through the STARTDOWNLOAD, DOWNLOAD, DOWNLOADED and
									// DOWNLOADERROR broadcasts.
									Intent intent = new Intent(getActivity(), UpdateService.class);
									intent.putExtra("url", fileUrl);
									intent.putExtra("path", path);
									getActivity().startService(intent);
								}

							}
						}, updateCancelListener);
					}
					else {
						// When no update is reported, a dialog tells the user the app is already
						// up to date.
						new AlertDialog.Builder(getActivity()).setMessage("当前已是最新版本！")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					}

				}

			}
			else if (request.getMessage().equals("")) {
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cancel button of the update prompt takes no action besides the dialog's own handling.
	 */
	private DialogInterface.OnClickListener updateCancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	@Override
	public void notifyData() {

	}

	@Override
	public void dissmisshead() {

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		newinitData();
		// Ends the refresh state 50 ms later on the main thread and switches to the non-first
		// labels, for pull-from-start only.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				parent.onRefreshComplete();
				initPullToRefreshLabel(false, true, false);
			}
		}, 50);

	}

	/**
	 * Runs on the main thread for every action registered in initView; the download branches are
	 * separate if statements, so each action is checked in turn.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		// handle 接收到消息后的处理方式
		private int update_size;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both the refresh action and the delete action just reload the session list and
			// redraw it.
			if ("com.dorvonor.china.PULLTX".equals(action)) {
				newinitData();
				huiHuaAdapter.notifyDataSetChanged();
			}
			else if ("com.dorvonor.china.DEllITE".equals(action)) {
				newinitData();
				huiHuaAdapter.notifyDataSetChanged();
			}
			if (intent.getAction().equals("STARTDOWNLOAD")) {
				// Without an attached activity no dialog can be built, so the start broadcast is
				// skipped.
				if (getActivity() == null)
					return;
				downloadDialog = new ProgressDialog(getActivity());
				downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

				downloadDialog.show();
				// Total size from the service; it sets the bar maximum and is kept in preferences.
				// A missing extra gives 0.
				update_size = intent.getIntExtra("fileTotalSize", 0);
				// 用共享参数存储更新文件大小
				SharedPrefereceHelper.putString("update_size", update_size);
				SharedPrefereceHelper.putString("initupdate", "2");
				SharedPrefereceHelper.putString("isfirstupdate", "1");
				// Progress values from later DOWNLOAD broadcasts are measured against this
				// maximum.
				downloadDialog.setMax(update_size);
			}
			if (intent.getAction().equals("DOWNLOAD")) {
				try {
					// 将已下载文件大小设置状进度条中
					int update_downloadedSize = intent.getIntExtra("update_downloadedsize", 0);
					// Progress broadcasts that arrive before STARTDOWNLOAD find no dialog and are
					// dropped.
					if (downloadDialog != null) {
						downloadDialog.setProgress(update_downloadedSize);
					}
					// A DOWNLOAD broadcast can also carry the error value. The dialog closes, the
					// flags reset and the partial file at path is removed, the same as in
					// DOWNLOADERROR.
					if (String.valueOf(DOWNLOAD_ERROR).equals(intent.getStringExtra("download"))) {
						if (downloadDialog != null && downloadDialog.isShowing()) {
							downloadDialog.dismiss();
						}
						SharedPrefereceHelper.putString("isfirstupdate", "");
						SharedPrefereceHelper.putString("initupdate", "");
						if (path != null) {
							FileUtils.delete(path.toString());
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			// On completion the flags reset, and the saved "filepath" preference is shown to the
			// user in a toast.
			if (intent.getAction().equals("DOWNLOADED")) {
				if (downloadDialog != null) {
					downloadDialog.dismiss();
				}
				SharedPrefereceHelper.putString("isfirstupdate", "");
				SharedPrefereceHelper.putString("initupdate", "");
				String filepath = SharedPrefereceHelper.getString("filepath", "");

					Toast.makeText(getActivity(), "文件下载完成 " + filepath + " 路径下", Toast.LENGTH_SHORT).show();
				}

			// Only the "-1" download value counts as an error here; other DOWNLOADERROR broadcasts
			// change nothing.
			if (intent.getAction().equals("DOWNLOADERROR")) {
				if (String.valueOf(DOWNLOAD_ERROR).equals(intent.getStringExtra("download"))) {
					if (downloadDialog != null && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					SharedPrefereceHelper.putString("isfirstupdate", "");
					SharedPrefereceHelper.putString("initupdate", "");
					if (path != null) {
						FileUtils.delete(path.toString());
					}
				}
			}
			// Deletes the session of the friend id saved under "friendIdDelete" and then reloads
			// the list.
			if (intent.getAction().equals("MOVEGROUP")) {
				String friendIdDelete = SharedPrefereceHelper.getString("friendIdDelete", "");
					UserSettingTable.deleteItem2(getActivity(), userid, friendIdDelete);
					newinitData();
					huiHuaAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onDestroy() {
			// Clears the update flags on teardown so a download left unfinished is not treated as
			// running on the next start.
			SharedPrefereceHelper.putString("isfirstupdate", "");
			SharedPrefereceHelper.putString("initupdate", "");
		super.onDestroy();
		// Unregisters the shared receiver from the hosting activity after the superclass teardown.
		if(receiver!=null)
			getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onStop() {
		System.out.println("stop");
		super.onStop();
	}
}
