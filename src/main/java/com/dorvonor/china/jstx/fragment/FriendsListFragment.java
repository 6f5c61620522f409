/*
 * Shows the user's friends, grouped by category, in a pull-to-refresh expandable list, and lets
 * the user chat with, move, delete or blacklist a friend and manage groups. A pull, a broadcast or
 * startRefreshLoading leads to getDate, which posts the list request; MyHanler receives the reply
 * and passes it to parseResponses, which routes by URL. List replies are cached as JSON and parsed
 * by nowifi, which rebuilds fansGroups, list and list3. Delete and blacklist requests go through
 * the same handler, and their success broadcasts trigger a reload. The fragment also turns
 * update-download broadcasts into a progress dialog, and parseResponse handles the version check
 * that starts UpdateService.
 */
package com.dorvonor.china.jstx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.IphoneTreeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshIphoneTreeView;
import com.dorvonor.china.jstx.MessageViewPager;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.UpdateService;
import com.dorvonor.china.jstx.activity.CircleManger;
import com.dorvonor.china.jstx.activity.FriendGrapActivity;
import com.dorvonor.china.jstx.activity.GroupManageActivity;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.adapter.ExpAdapter1;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.FansModel;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.GroupModel;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.CustomDialog;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.FriendListAndCircleMessageHelper;
import com.dorvonor.china.jstx.tools.MyQQDialog;
import com.dorvonor.china.jstx.tools.OpenFileHelper;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.tools.UpdateHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人界面
 */
public class FriendsListFragment extends SuperFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<IphoneTreeView> {

	/**
	 * Download broadcasts carry their status as a string, so this value is compared as "-1"
	 * through String.valueOf.
	 */
	private static final int DOWNLOAD_ERROR = -1;
	private IphoneTreeView mIphoneTreeView;
	private View mSearchView;
	public ExpAdapter1 mExpAdapter;
	private PullToRefreshIphoneTreeView parent;
	/**
	 * The adapter is built over this same list instance, so nowifi clears and refills it in place
	 * and then calls notifyDataSetChanged; replacing the reference would leave the adapter showing
	 * the old groups.
	 */
	private List<GroupModel> fansGroups = new ArrayList<GroupModel>();
	private TextView delfut_text;
	private String userNickName;
	private String username;
	private String userpwd;
	/**
	 * Read once, when the fragment object is constructed; it is used as the owner id for blacklist
	 * moves and local deletes.
	 */
	private String userid = SharedPrefereceHelper.getString("userid", "");
	private StringBuilder builder, builder2;
	/**
	 * Holds the category id for each group, in the order nowifi reads them. The click handlers
	 * index it with the same group position they use for fansGroups, and it is compared with the
	 * stored BlackListId to detect the blacklist group.
	 */
	private List<String> list = new ArrayList<String>();
	private UpdateHelper helper;
	private String fileUrl;
	private String isonline;
	private String isonline_statu;
	private boolean isfans = false;
	private String fans = "2";
	/**
	 * One inner list per group, holding each friend's isOnline value; the child click handler
	 * passes list3.get(group).get(child) as the "biz" extra.
	 */
	private List<List<String>> list3;
	private List<FriendModel> listUsers = new ArrayList<FriendModel>();
	/**
	 * Shared by every request this fragment sends except the version check, so each reply arrives
	 * in MyHanler.handleMessage on the main thread.
	 */
	private MyHanler hanler;
	public static boolean REQUESTCODE_01 = false;
	
	private AlertDialog mDialog;
	private ProgressDialog downloadDialog;
	private String path;
	private String deleteFriendId;
	/**
	 * Static, so the last result of getNetWorkType is shared by all instances and is returned
	 * again when the active network is neither Wi-Fi nor mobile.
	 */
	static String mNetWorkType;
	/** Current network is invalid */
	public static final int NETWORKTYPE_INVALID = 0;
	/** Current network is WAP */
	public static final int NETWORKTYPE_WAP = 1;
	/** Current network is 2G */
	public static final int NETWORKTYPE_2G = 2;
	/** Current network is 3G */
	public static final int NETWORKTYPE_3G = 3;
	/** Current network is WIFI */
	public static final int NETWORKTYPE_WIFI = 4;
	/**
	 * 4g网络
	 */
	public final int NETWORKTYPE_4G = 13;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clears the stored blacklist id so that no group matches it until nowifi finds the group
		// with type 9 in a fresh reply.
		SharedPrefereceHelper.putString("BlackListId",
				"");
		// Each action below is handled in receiver1; most of them either reload the list directly
		// or start a pull refresh that leads to getDate.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ISONLINE");
		filter.addAction("ONLINE_STATU");
		filter.addAction("DEllITE");
		filter.addAction("MOVEGROUP");
		filter.addAction("GROUPMANAGE");
		filter.addAction("RENAME");
		filter.addAction("ADDFRIENDS");
		filter.addAction("ADDSUCCESS");
		filter.addAction("NONET");
		filter.addAction("HASNET");
		filter.addAction("com.dorvonor.china.PULLTX");
		filter.addAction("com.dorvonor.china.DEllITE");
		filter.addAction("DOWNLOAD");
		filter.addAction("STARTDOWNLOAD");
		filter.addAction("DOWNLOADERROR");
		filter.addAction("DOWNLOADED");
		filter.addAction("LeaveMsgInit");
		// Registered here and unregistered in onDestroy; its handlers reach parent and
		// downloadDialog, so they assume initView has already set up the views.
		getActivity().registerReceiver(receiver1, filter);
		// Created only once, so a recreated view keeps the same handler and the positions stored
		// on it.
		if(hanler==null){
			hanler = new MyHanler(getActivity());
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Registered in initView for the delete broadcast only; it resets list and requests the full
	 * list again.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			list = new ArrayList<String>();
			getDate();
		}
	};

	/**
	 * Handles every action registered in onCreateView. The checks are separate if statements, not
	 * one chain, so one intent can pass several tests; the early returns end processing for that
	 * intent.
	 */
	BroadcastReceiver receiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("LeaveMsgInit".equals(action)) {
			}
			if ("com.dorvonor.china.PULLTX".equals(action)) {
				getDate();
			} else if ("com.dorvonor.china.DEllITE".equals(action)) {
				getDate();
			}
			// setRefreshing starts the pull-to-refresh animation, and the library then calls
			// onRefresh, which resets list and calls getDate.
			if (intent.getAction().equals("ISONLINE")) {
				isonline = intent.getStringExtra("isonline").toString();
				Log.e("isonline", "isoline" + intent.getExtras());
				if (isonline.equals("online")) {
					parent.setRefreshing();
				}
				// On "offline" the server address is blanked and a toast is shown before
				// refreshing; the surrounding try keeps a toast failure, such as a detached
				// fragment, from stopping the refresh.
				if (isonline.equals("offline")) {
					try {
						SysConstants.SERVER_IP = "";
						Toast.makeText(getActivity(), "无法连接，请查看是否为离线状态", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
					}
					parent.setRefreshing();
					// Returning here skips every check below for this intent.
					return;
				} else if (isonline.equals("ml")) {
					parent.setRefreshing();
				}
			}
			if (intent.getAction().equals("DEllITE")) {
				list = new ArrayList<String>();
				getDate();
			}
			if (intent.getAction().equals("ONLINE_STATU")) {
				isonline_statu = intent.getStringExtra("isonlien_statu")
						.toString();
				Log.e("isonlien_statu",
						"isonlien_statu" + intent.getExtras().toString());
				if (isonline_statu.equals("online")) {
					parent.setRefreshing();
				}
				if (isonline_statu.equals("offline")) {
					return;
				} else if (isonline_statu.equals("first")) {
					parent.setRefreshing();
				}
			}
			if (intent.getAction().equals("MOVEGROUP")) {
				if (intent.getStringExtra("movegroup").equals("1")) {
					parent.setRefreshing();
				}
			}
			if (intent.getAction().equals("GROUPMANAGE")) {
				if (intent.getStringExtra("groupmanage").equals("1")) {
					list = new ArrayList<String>();
					getDate();
				}
			}
			if (intent.getAction().equals("RENAME")) {
				if (intent.getStringExtra("rename").equals("1")) {
					parent.setRefreshing();
				}
			}
			if (intent.getAction().equals("ADDFRIENDS")) {
				if (intent.getStringExtra("addfriends").equals("1")) {
					list = new ArrayList<String>();
					getDate();
					parent.setRefreshing();
				}
			}
			if (intent.getAction().equals("ADDSUCCESS")) {
				if (intent.getStringExtra("addsuccess").equals("1")) {
					parent.setRefreshing();
				}
			}
			if ("NONET".equals(intent.getAction())) {
			}
			if ("HASNET".equals(intent.getAction())) {
			}
			// Starts a horizontal progress dialog sized to the total byte count sent with the
			// broadcast, and records in preferences that an update download is under way.
			if (intent.getAction().equals("STARTDOWNLOAD")) {
				downloadDialog = new ProgressDialog(getActivity());
				downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downloadDialog.show();
				// Kept in the receiver's own field so it survives between the STARTDOWNLOAD
				// broadcast and later progress broadcasts.
				update_size = intent.getIntExtra("fileTotalSize", 0);
				SharedPrefereceHelper.putString("update_size",
						update_size);
				SharedPrefereceHelper.putString("initupdate",
						"2");
				SharedPrefereceHelper.putString("isfirstupdate",
						"1");
				downloadDialog.setMax(update_size);
			}
			// Progress updates assume STARTDOWNLOAD has already created downloadDialog. An error
			// status closes the dialog, clears the update flags and deletes the partly written
			// file at path.
			if (intent.getAction().equals("DOWNLOAD")) {
				int update_downloadedSize  = intent.getIntExtra("update_downloadedsize", 0);
				downloadDialog.setProgress(update_downloadedSize);
				if (intent.getStringExtra("download").equals(String.valueOf(DOWNLOAD_ERROR))) {
					if (downloadDialog != null && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					SharedPrefereceHelper.putString("isfirstupdate","");
					SharedPrefereceHelper.putString("initupdate","");
					if (path != null) {
						FileUtils.delete(path.toString());
					}
				}
			}
			// Completion clears the same two preference flags as the error path, then reports the
			// saved path that is read from preferences.
			if (intent.getAction().equals("DOWNLOADED")) {
				downloadDialog.dismiss();
				SharedPrefereceHelper.putString("isfirstupdate","");
				SharedPrefereceHelper.putString("initupdate","");
				String filepath = SharedPrefereceHelper.getString("filepath", "");
				Toast.makeText(getActivity(), "文件下载完成 " + filepath + " 路径下", Toast.LENGTH_SHORT).show();
			}
			if (intent.getAction().equals("DOWNLOADERROR")) {
				if (intent.getStringExtra("download").equals(String.valueOf(DOWNLOAD_ERROR))) {
					if (downloadDialog != null && downloadDialog.isShowing()) {
						downloadDialog.dismiss();
					}
					SharedPrefereceHelper.putString("isfirstupdate","");
					SharedPrefereceHelper.putString("initupdate","");
					if (path != null) {
						FileUtils.delete(path.toString());
					}
				}
			}
		}

		// Belongs to the anonymous receiver, not to the fragment.
		private int update_size;
	};
	/**
	 * Messages with what 4097 carry login JSON text, which is parsed and stored through
	 * saveLoginInfo; what 4098 shows its text as a long toast. Any other value is ignored.
	 */
	Handler minaHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObj = null;
			switch (msg.what) {
			case 4097:
				try {
					jsonObj = new JSONObject(msg.obj.toString());
					Log.e("msg", "msg+" + msg);
					saveLoginInfo(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4098:
				Toast.makeText(getActivity(), msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	/**
	 * Both receivers must be registered before this runs, because Context.unregisterReceiver
	 * throws IllegalArgumentException for a receiver that is not registered.
	 */
	public void unRegisterReceiver() {
		getActivity().unregisterReceiver(receiver1);
		getActivity().unregisterReceiver(receiver);
	}
	@Override
	public void onDestroy() {
		// Drops any queued reply so that handleMessage does not touch views after the fragment is
		// destroyed.
		hanler.removeCallbacksAndMessages(null);
		unRegisterReceiver();
		super.onDestroy();
	}
	@Override
	public void onStop() {
		System.out.println("stop");
		super.onStop();
	}
	
	/**
	 * get布局id
	 */
	@Override
	public int getLayoutId() {
		return R.layout.fragment_constact;
	}

	@SuppressWarnings("static-access")
	@Override
	public void initView() {
		// A second receiver for the delete broadcast, in addition to receiver1. A deletion sent
		// with this action is therefore seen by both receivers, and each one calls getDate.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorvonor.china.DEllITE");
		getActivity().registerReceiver(receiver,filter);
		delfut_text = (TextView) mBaseView.findViewById(R.id.delfut_text);
		mBaseView.findViewById(R.id.rl_groupmanage).setOnClickListener(this);
		mBaseView.findViewById(R.id.rl_group).setOnClickListener(this);
		parent = (PullToRefreshIphoneTreeView) mBaseView
				.findViewById(R.id.ip_scroll_parent);
		parent.setOnRefreshListener(this);
		mIphoneTreeView = parent.getRefreshableView();
		mIphoneTreeView.setScrollbarFadingEnabled(true);
		mIphoneTreeView.setDividerHeight(1);
		mIphoneTreeView.setCacheColorHint(getResources().getColor(R.color.tm));
		mIphoneTreeView.setSelector(android.R.color.transparent);
		mIphoneTreeView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mSearchView = mBaseView.findViewById(R.id.search);
		// fans is passed here and to every activity this fragment opens with the group list.
		mExpAdapter = new ExpAdapter1(mContext, fansGroups, mIphoneTreeView,
				mSearchView,fans);
		mIphoneTreeView.setAdapter(mExpAdapter);
		mIphoneTreeView
				.setOnGroupExpandListener(new android.widget.ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapses every other expanded group, so at most one group stays open at
						// a time.
						for (int i = 0; i < mExpAdapter.getGroupCount(); i++) {
							if (i == groupPosition) {
								continue;
							}
							if (mIphoneTreeView.isGroupExpanded(i)) {
								mIphoneTreeView.collapseGroup(i);
							}
						}
					}
				});
		mIphoneTreeView
				.setOnGroupClickListener(new android.widget.ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Selecting the group before it expands scrolls its header into place;
						// returning false lets the list do its default expand or collapse.
						if (!mIphoneTreeView.isGroupExpanded(groupPosition)) {
							mIphoneTreeView.setSelectedGroup(groupPosition);
						}
						return false;
					}
				});

		mIphoneTreeView
				.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent1,
							View view, int position, long id) {
						boolean consumed;
						// The id is tested to tell a friend row from a group row; the real group
						// and child indices are then taken from the flat position through
						// getExpandableListPosition.
						if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
							long packedPos = ((ExpandableListView) parent1)
									.getExpandableListPosition(position);
							final int groupPosition = ExpandableListView
									.getPackedPositionGroup(packedPos);
							final int childPosition = ExpandableListView
									.getPackedPositionChild(packedPos);
							// Nothing is shown if the category ids are not loaded for this group
							// yet, for example while a refresh has reset list; returning false
							// leaves the long press unconsumed.
							if (groupPosition >= list.size()) {
								return false;
							}
							View view2 = getActivity().getLayoutInflater()
									.inflate(R.layout.photo_choose_dialog,
									// 创建dialog
											null);
							final Button btn_pick_photo = (Button) view2
									.findViewById(R.id.btn_pick_photo);

							final Button btn_take_photo = (Button) view2
									.findViewById(R.id.btn_take_photo);
							Button btn_cancle = (Button) view2
									.findViewById(R.id.btn_cancle);
							final Button btn_blackName = (Button) view2
									.findViewById(R.id.btn_blackName);
							final MyQQDialog dialog = new MyQQDialog(
									getActivity(), view2);
							btn_cancle.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.cancelDialog();
								}
							});
							// For the blacklist group only one action is offered, moving the
							// friend out; every other group offers move, delete and blacklist.
							if (list.get(groupPosition).equals(
									SharedPrefereceHelper.getString(
											"BlackListId", ""))) {
								btn_pick_photo.setText("移出黑名单");
								btn_take_photo.setVisibility(View.GONE);
								btn_pick_photo
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.cancelDialog();
												AlertDialog.Builder builder = new AlertDialog.Builder(
														getActivity());
												builder.setTitle(fansGroups
														.get(groupPosition)
														.getFansModels()
														.get(childPosition)
														.getUserNickName());
												builder.setMessage("移出黑名单");
												builder.setCancelable(false);
												builder.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Intent intent = new Intent(
																		getActivity(),
																		FriendGrapActivity.class);
																// The move is carried out by FriendGrapActivity,
																// which gets the whole group list, the friend id,
																// the current category id and fans.
																intent.putExtra(
																		"gruopList",
																		(ArrayList<GroupModel>) fansGroups);
																intent.putExtra(
																		"friendid",
																		fansGroups
																				.get(groupPosition)
																				.getFansModels()
																				.get(childPosition)
																				.getUserid());
																intent.putExtra(
																		"groupid",
																		list.get(groupPosition));
																intent.putExtra(
																		"fans",
																		fans);
																startActivity(intent);
															}
														});
												builder.setNegativeButton("取消",
														null);
												builder.create().show();
											}
										});
							} else {
								btn_pick_photo.setText("移动好友");
								btn_take_photo.setText("删除好友");
								// The blacklist button is made visible only for ordinary groups.
								btn_blackName.setVisibility(View.VISIBLE);
								btn_pick_photo
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.cancelDialog();
												AlertDialog.Builder builder = new AlertDialog.Builder(
														getActivity());
												builder.setTitle(fansGroups
														.get(groupPosition)
														.getFansModels()
														.get(childPosition)
														.getUserNickName());
												builder.setMessage("移动分组");
												builder.setCancelable(false);
												builder.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Intent intent = new Intent(
																		getActivity(),
																		FriendGrapActivity.class);
																intent.putExtra(
																		"gruopList",
																		(ArrayList<GroupModel>) fansGroups);
																intent.putExtra(
																		"friendid",
																		fansGroups
																				.get(groupPosition)
																				.getFansModels()
																				.get(childPosition)
																				.getUserid());
																intent.putExtra(
																		"groupid",
																		list.get(groupPosition));
																intent.putExtra(
																		"fans",
																		fans);
																startActivity(intent);
															}
														});
												builder.setNegativeButton("取消",
														null);
												builder.create().show();
											}
										});
								btn_take_photo
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Deletion goes through a confirmation dialog; only
												// its OK button sends the request.
												showMyDialog(
														R.string.delete_friend,
														groupPosition,
														childPosition);
												dialog.cancelDialog();
											}
										});
								btn_blackName
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.cancelDialog();
												AlertDialog.Builder builder = new AlertDialog.Builder(
														getActivity());
												builder.setTitle(fansGroups
														.get(groupPosition)
														.getFansModels()
														.get(childPosition)
														.getUserNickName());
												builder.setMessage("将对方加入黑名单后你将无法接受到对方的消息！");
												builder.setCancelable(false);
												builder.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Blacklisting is a move from the friend's current
																// category to the stored BlackListId with isBlack
																// set to "1". The reply is handled in
																// parseResponses, where success broadcasts MOVEGROUP
																// to refresh the list.
																HashMap<String, String> data = new HashMap<String, String>();
																data.put(
																		"friendid",
																		fansGroups
																				.get(groupPosition)
																				.getFansModels()
																				.get(childPosition)
																				.getUserid());
																data.put(
																		"fromCategoryid",
																		list.get(groupPosition));
																data.put(
																		"toCategoryid",
																		SharedPrefereceHelper.getString(
																				"BlackListId",
																				""));
																data.put(
																		"userid",
																		userid);
																data.put(
																		"isBlack",
																		"1");
																userNickName = fansGroups
																		.get(groupPosition)
																		.getFansModels()
																		.get(childPosition)
																		.getUserNickName();
																NBRequest nbRequest = new NBRequest();
																nbRequest
																		.sendRequest(
																				hanler,
																				"friend/moveFriend.ctl",
																				data,
																				"POST",
																				"JSON");
																// Stores the blacklisted friend's id in preferences
																// under friendIdDelete when the request is sent,
																// before any reply arrives.
																SharedPrefereceHelper.putString("friendIdDelete", fansGroups
																				.get(groupPosition)
																				.getFansModels()
																				.get(childPosition)
																				.getUserid());
															}
														});
												builder.setNegativeButton("取消",
														null);
												builder.create().show();
											}
										});
							}
							dialog.showDialog();
							consumed = true;
						} else {
							// A long press on a group header offers group management; any other
							// row type is reported as not consumed.
							if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
								builder.setMessage("管理分组");
								builder.setCancelable(false);
								builder.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														getActivity(),
														GroupManageActivity.class);
												intent.putExtra("gruopList",
														(ArrayList<GroupModel>) fansGroups);
												intent.putExtra("fans", fans);
												startActivity(intent);
											}
										});
								builder.setNegativeButton("取消", null);
								builder.create().show();
								consumed = true;
							} else {
								consumed = false;
							}
						}
						return consumed;
					}

				});
		// Adds the header view and the child click handler after the list is configured, then
		// starts the first load.
		init();
		SharedPrefereceHelper.putString("isleaveMsg", "");
		// Shows the refresh header, which leads to onRefresh and the first getDate call.
		startRefreshLoading();
	}

	public void showMyDialog(int msgStr, final int groupPosition,
			final int childPosition) {
		// A dialog that is already showing is not replaced, so repeated taps produce only one
		// confirmation.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new AlertDialog.Builder(getActivity())
					.setMessage(msgStr)
					.setTitle(
							fansGroups.get(groupPosition).getFansModels()
									.get(childPosition).getUserNickName())
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Records the friend id before the request so the reply
									// handler can remove that friend's local settings.
									deleteFriendId = fansGroups
											.get(groupPosition)
											.getFansModels().get(childPosition)
											.getUserid();
									delete(groupPosition, childPosition);
									dialog.cancel();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			mDialog.show();
		}
	}

	/**
	 * Sends the delete request for the friend at the given positions. The positions are stored on
	 * hanler because the reply message carries only the request, and parseResponses reads the
	 * friend from fansGroups again when the reply arrives.
	 */
	public void delete(int groupPosition, int childPosition) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(
				"friendId",
				fansGroups.get(groupPosition).getFansModels().get(childPosition)
						.getUserid());
		data.put("userid", SharedPrefereceHelper.getString(
				"userid", ""));
		hanler.setChildPosition(childPosition);
		hanler.setGroupPosition(groupPosition);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("friend/deleteFriendsCircle.ctl");
		nbRequest.sendRequest(hanler, "friend/deleteFriendsCircle.ctl", data,
				"POST", "JSON");
	}

	/**
	 * Allows only pull-from-start, sets its labels, then triggers a refresh.
	 */
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();
	}
	
	/**
	 * Returns the raw TelephonyManager network type code for the current mobile connection.
	 */
	@SuppressLint("ServiceCast")
	private int isFastMobileNetwork(Context paramContext) {  
        TelephonyManager localTelephonyManager = (TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE);
        localTelephonyManager.getNetworkType();  
        return localTelephonyManager.getNetworkType();  
    }  
	
	/**
	 * Maps the active connection to "WIFI", "2G", "3G", "4G", or "0" when nothing is connected,
	 * and stores the result in the static field.
	 */
	@SuppressLint("ServiceCast")
	public String getNetWorkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
 
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            String type = activeNetworkInfo.getTypeName();
 
            if (type.equalsIgnoreCase("WIFI")) {
            	mNetWorkType = "WIFI";
            } else if (type.equalsIgnoreCase("MOBILE")) {
                // For example, GPRS, CDMA, 1xRTT, iDEN or the value 2 give "2G", the value 13
                // gives "4G", and every other code, including an unknown type, gives "3G".
                int network = isFastMobileNetwork(context);  
                if (network == NETWORKTYPE_2G
                		|| network == TelephonyManager.NETWORK_TYPE_GPRS
                		|| network == TelephonyManager.NETWORK_TYPE_CDMA
                		|| network == TelephonyManager.NETWORK_TYPE_1xRTT
                		|| network == TelephonyManager.NETWORK_TYPE_IDEN) {
                	mNetWorkType = "2G";
				}else if (network == NETWORKTYPE_4G) {
                	mNetWorkType = "4G";
				}else
					mNetWorkType = "3G";
            }
        } else {
        	// "0" is used when there is no active network or the active network is not connected.
        	mNetWorkType = "0";
        }
		return mNetWorkType;
    }

	/**
	 * get获取所有好友列表
	 */
	@SuppressWarnings("static-access")
	public void getDate() {
		// Asks the server for every group and its friends; the reply reaches MyHanler and, through
		// parseResponses, nowifi.
		System.out.println("开始发送请求");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid",
				SharedPrefereceHelper.getString("userid", ""));
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(hanler, "friend/getAllCollectedFriends.ctl", data, "POST","JSON");
	}

	/**
	 * 刷新加载按钮显示值
	 */
	private void initPullToRefreshLabel(boolean first, boolean includeStart,
			boolean includeEnd) {
		// Picks the pull mode from the two flags; for example, (false, true, false) gives
		// PULL_FROM_START and sets only the top labels.
		if (includeStart && includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.BOTH);
		} else if (includeStart) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else if (includeEnd) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else {
			parent.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		if (!first) {
			if (includeStart) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
				// getResources throws IllegalStateException when the fragment is not attached, so
				// the labels are set only while isAdded is true.
				if (isAdded()) {
					proxy.setPullLabel(getResources().getString(
							R.string.pull_down_refresh));
					proxy.setReleaseLabel(getResources().getString(
							R.string.release_to_refresh));
					proxy.setRefreshingLabel(getResources().getString(
							R.string.refreshing_now));
				}
			}
			if (includeEnd) {
				ILoadingLayout proxy = parent
						.getLoadingLayoutProxy(false, true);
				if (isAdded()) {
					proxy.setPullLabel(getResources().getString(
							R.string.pull_up_loading_more));
					proxy.setReleaseLabel(getResources().getString(
							R.string.release_to_loading_more));
					proxy.setRefreshingLabel(getResources().getString(
							R.string.loading_more));
				}
			}
		} else {
			// When first is true, only the top labels are set, whatever the two flags are.
			ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
			if (isAdded()) {
				proxy.setPullLabel(getResources().getString(
						R.string.pull_down_refresh));
				proxy.setReleaseLabel(getResources().getString(
						R.string.release_to_refresh));
				proxy.setRefreshingLabel(getResources().getString(
						R.string.refreshing_now));
			}
		}

	}

	/**
	 * Returns true for every context menu item, so the event counts as handled here.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		return true;
	}

	/**
	 * 加载数据
	 */
	public void initData() {
		super.initData();
	}

	private void init() {
		// The group indicator is removed, so the list shows only what the adapter and header draw.
		mIphoneTreeView.setHeaderView(LayoutInflater.from(getActivity())
				.inflate(R.layout.fragment_constact_head_view, mIphoneTreeView,
						false));
		mIphoneTreeView.setGroupIndicator(null);
		mIphoneTreeView
        .setOnChildClickListener(new android.widget.ExpandableListView.OnChildClickListener() {
          public boolean onChildClick(ExpandableListView parent, View v,
              int groupPosition, int childPosition, long id) {
      		// With no category ids loaded, a tap on a friend does nothing.
      		if (list.size() != 0) {
				// Chat is blocked for friends in the blacklist group; the category id is compared
				// with the one saved by nowifi.
				if (list
						.get(groupPosition)
						.equals(SharedPrefereceHelper.getString("BlackListId",
								""))) {
					Toast.makeText(getActivity(), "无法与黑名单中的人进行聊天", Toast.LENGTH_SHORT).show();
        	  }else {
					// The model is taken from the live list, so the ids set on it below also
					// change the object the adapter shows.
					FansModel fansModel = fansGroups.get(groupPosition)
							.getFansModels().get(childPosition);
					fansModel.setUserid(fansGroups.get(groupPosition).getFansModels()
							.get(childPosition).getUserid());
					fansModel.setUserIcon(fansGroups.get(groupPosition)
							.getFansModels().get(childPosition).getUserIcon());
					fansModel.setFromUserId(fansModel.getUserid());
					Intent intent = new Intent(getActivity(),
							PrivQunMsgDetailActivity.class);
					intent.putExtra("FriendModel", fansModel);
					intent.putExtra("groupid", list.get(groupPosition));
					intent.putExtra("whereinto", "Friendinfo");
					intent.putExtra("isfans", isfans);
					intent.putExtra("gruopList",
							(ArrayList<GroupModel>) fansGroups);
					intent.putExtra("biz", list3.get(groupPosition).get(childPosition));
					// Opened for a result with request code 0; onActivityResult only passes the
					// result to the superclass.
					startActivityForResult(intent, 0);
					// Updates the stored avatar URL for this conversation in the chat table to
					// match the friend list.
					ChatTable.updateCardHeadUrl(getActivity(),
							fansModel.getFromUserId(),
							SharedPrefereceHelper.getString("userid", ""),
							fansModel.getUserIcon());
   		}
      		}
      		return false;
          }
      });
	}

	/**
	 * 加载数据
	 */
	@Override
	public void loadData() {
	}

	/**
	 * Asks for the latest version with type "1"; the reply goes to resultHandler, not to hanler,
	 * and the version URL is handled in parseResponse.
	 */
	public void update() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("type", "1");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(resultHandler, "version/getLastVersion.ctl", data,
				"GET", "JSON");
	}

	/**
	 * Parses a friend-list JSON reply. It is used both for live replies and for the cached copy
	 * when the network fails. Any exception is swallowed, so bad or missing JSON leaves the view
	 * as it was.
	 */
	public void nowifi(String json) {
		try {
			// These two lists are replaced before parsing, so they start empty again even when
			// parsing then fails.
			list3 = new ArrayList<List<String>>();
			listUsers = new ArrayList<FriendModel>();
			JSONObject jsonObj = new JSONObject(json);
			if (null != jsonObj && jsonObj.has("code")) {
				Object obcode = jsonObj.get("code");
				String x = obcode.toString();
				// Only code "0" fills the list; any other code leads to the branch that shows the
				// empty-state text.
				if ("0".equals(x)) {
					mIphoneTreeView.setVisibility(View.VISIBLE);
					delfut_text.setVisibility(View.GONE);
					JSONArray array = jsonObj.getJSONArray("body");
					if (fansGroups != null) {
						fansGroups.clear();
					}
					list.clear();
					builder = new StringBuilder();
					builder2 = new StringBuilder();
					for (int i = 0; i < array.length(); i++) {
						GroupModel vo = new GroupModel(array.getJSONObject(i));
						fansGroups.add(vo);
						builder.append(vo.getTitle()).append(",");
						builder2.append(vo.getCategroyid()).append(",");
						JSONObject js = array.getJSONObject(i);
						// A group without categroyid adds no entry here, so the indices of list
						// match fansGroups only when every group has one.
						if (js.has("categroyid")) {
							list.add(js.getString("categroyid"));
						}
						// The group whose type is 9 is stored as the blacklist category; this is
						// the id compared in the long-press and click handlers.
						if(js.has("type")){
							if(js.getInt("type")==9){
								SharedPrefereceHelper.putString("BlackListId", js.getString("categroyid"));
							}
						}
						JSONArray array2 = js.getJSONArray("friends");
						List<String> listchild = new ArrayList<String>();
						for (int j = 0; j < array2.length(); j++) {
							JSONObject js1 = array2.getJSONObject(j);
							// Only friends that have isOnline add an entry to listchild, so list3
							// positions match the child positions when every friend has the field.
							if (js1.has("isOnline")) {
								listchild.add(js1.getString("isOnline"));
								if (!"0".equals(js1.getString("isOnline"))) {
									Log.d("tag", "===================总长度："
											+ array2.length() + "j=" + j);
								}
							}
							FansModel model = new FansModel(js1);
							listUsers.add(model);
						}
						list3.add(listchild);
					}
					// Stores the group titles and ids as comma-terminated lists in matching order;
					// for example, groups A(1) and B(2) give "A,B," and "1,2,".
					SharedPrefereceHelper.putString("FriendsGroupName",
							builder.toString());
					SharedPrefereceHelper.putString("FriendCategoryid",
							builder2.toString());
					String str = SharedPrefereceHelper.getString(
							"intentActivity", "");
					// When the intentActivity flag is "yes", a new adapter is created and the flag
					// is cleared; otherwise the existing adapter is only notified.
					if ("yes".equals(str)) {
						mExpAdapter = new ExpAdapter1(mContext, fansGroups,
								mIphoneTreeView, mSearchView, fans);
						mIphoneTreeView.setAdapter(mExpAdapter);
						SharedPrefereceHelper.putString(
								"intentActivity", "");
					} else {
						mExpAdapter.notifyDataSetChanged();
					}
					// Saves every parsed friend to the local database, then asks a
					// MessageViewPager parent, if there is one, to reload its data.
					DataBase.getInstance(getActivity()).insertFriends(
							listUsers);
					if (getParentFragment() instanceof MessageViewPager) {
						((MessageViewPager) getParentFragment()).getDataAgain();
					}
				} else {
					// For any code other than "0", the groups are emptied, the adapter is
					// refreshed and delfut_text is shown; a reply with no message throws, and the
					// outer catch swallows it before the text appears.
					String message = jsonObj.get("message").toString();
					if (!"分组列表为空".equals(message)) {
						fansGroups.clear();
						mExpAdapter.notifyDataSetChanged();
					}
					fansGroups.clear();
					mExpAdapter.notifyDataSetChanged();
					delfut_text.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stops the refresh animation first, then routes the reply by its URL. The positions are the
	 * ones stored on hanler by delete, and they are used only for the delete URL.
	 */
	public void parseResponses(NBRequest request, int groupPosition,
			int childPosition) {
		Intent intent;
		parent.onRefreshComplete();
		try {
			JSONObject jsonObj = request.getJSONObject();
			// Blacklist reply: on code "0", the MOVEGROUP broadcast makes receiver1 start a
			// refresh, and the toast names the friend saved in userNickName.
			if ("friend/moveFriend.ctl".equals(request.getUrl())) {
				if (null != jsonObj && jsonObj.has("code")) {
					Object obcode = jsonObj.get("code");
					String x = obcode.toString();
					if ("0".equals(x)) {
						intent = new Intent();
						intent.setAction("MOVEGROUP");
						intent.putExtra("movegroup", "1");
						getActivity().sendBroadcast(intent);
						Toast.makeText(getActivity(), "将" + userNickName + "添加入黑名单", Toast.LENGTH_SHORT).show();
					}
				}
			} else if ("friend/deleteFriendsCircle.ctl".equals(request.getUrl())) {
				if (null != jsonObj && jsonObj.has("code")) {
					Object obcode = jsonObj.get("code");
					String x = obcode.toString();
					if ("0".equals(x)) {
						// On success, the friend is removed from user settings, from the friend
						// database and from the conversation table. The friend is read at the
						// stored positions, so these must still point to the same friend when the
						// reply arrives.
						UserSettingTable.deleteItem2(getActivity(), userid,
								deleteFriendId);
						Toast.makeText(getActivity(), "删除好友成功", Toast.LENGTH_LONG)
								.show();
						DataBase.getInstance(getActivity()).deleteFriend(
								fansGroups.get(groupPosition).getFansModels()
										.get(childPosition));
						UserSettingTable.deleteConsumeMsgById2(getActivity(),
								fansGroups.get(groupPosition).getFansModels()
										.get(childPosition).getUserid());// 删除会话表
						// Tells local listeners about the deletion, then sends the delete
						// broadcast both system-wide and locally; the system broadcast reaches
						// both receivers here, and each reloads the list.
						Intent intent1 = new Intent("delete");
						AppApplication.getInstance()
								.getLocalBroadcastManager()
								.sendBroadcast(intent1);
						Intent intent2 = new Intent();
						intent2.setAction("com.dorvonor.china.DEllITE");
						intent2.putExtra(
								"friendid",
								fansGroups.get(groupPosition).getFansModels()
										.get(childPosition).getUserid());
						getActivity().sendBroadcast(intent2);
						AppApplication.getInstance()
								.getLocalBroadcastManager().sendBroadcast(intent2);

					}
				}
			} else {
				// Any other URL is treated as a friend-list reply: a reply without JSON falls back
				// to the cached copy, and a valid reply replaces the cache before it is parsed.
				if (null == jsonObj) {
					nowifi(FriendListAndCircleMessageHelper.getString(
							"jsonstring", ""));
				} else {
					FriendListAndCircleMessageHelper.putString("jsonstring",
							jsonObj.toString());
					nowifi(jsonObj.toString());
				}
			}
		} catch (Exception e) {
			// Any failure while handling a reply also falls back to the cached list.
			nowifi(FriendListAndCircleMessageHelper.getString("jsonstring", ""));
		}
	}

	/**
	 * Copies every field present in the login JSON into the application's UserVo, and saves the
	 * user id to preferences.
	 */
	private void saveLoginInfo(JSONObject objJson) {
		try {
            UserVo userBaseInfo = AppApplication.getIUserVo();
			if (objJson.has("userid")) {
				userBaseInfo.setUserid(objJson.getString("userid"));
			}
			// userid is read without a has check, so a reply without it throws here and skips
			// every field below; those fields were not copied.
			SharedPrefereceHelper.putString("userid", (objJson.getString("userid")));
			if (objJson.has("userActivation")) {
				userBaseInfo.setUserActivation(objJson.getString("userActivation"));
			}
			if (objJson.has("userLandline")) {
				userBaseInfo.setUserLandline(objJson.getString("userLandline"));
			}
			if (objJson.has("userPolitical")) {
				userBaseInfo.setUserPolitical(objJson.getString("userPolitical"));
			}
			if (objJson.has("userIcon")) {
				userBaseInfo.setUserIcon(objJson.getString("userIcon"));
			}
			if (objJson.has("userAisinNum")) {
				userBaseInfo.setUserAisinNum(objJson.getString("userAisinNum"));
			}
			if (objJson.has("userMobilephone")) {
				userBaseInfo.setUserMobilephone(objJson.getString("userMobilephone"));
			}
			if (objJson.has("userIdentitycard")) {
				userBaseInfo.setUserIdentitycard(objJson.getString("userIdentitycard"));
			}
			if (objJson.has("userMail")) {
				userBaseInfo.setUserMail(objJson.getString("userMail"));
			}
			if (objJson.has("userNickName")) {
				userBaseInfo.setUserNickName(objJson.getString("userNickName"));
			}
			if (objJson.has("userAuthentication")) {
				userBaseInfo.setUserAuthentication(objJson
						.getString("userAuthentication"));
			}
			if (objJson.has("userAddress")) {
				userBaseInfo.setUserAddress(objJson.getString("userAddress"));
			}
			if (objJson.has("username")) {
				userBaseInfo.setUsername(objJson.getString("username"));
			}
			if (objJson.has("userCountry")) {
				userBaseInfo.setUserCountry(objJson.getString("userCountry"));
			}
			if (objJson.has("userSex")) {
				userBaseInfo.setUserSex(objJson.getString("userSex"));
			}
			if (objJson.has("userTDcode")) {
				userBaseInfo.setUserTDcode(objJson.getString("userTDcode"));
			}
			if (objJson.has("realName")) {
				userBaseInfo.setRealName(objJson.getString("realName"));
			}
			if (objJson.has("userSignature")) {
				userBaseInfo.setUserSignature(objJson.getString("userSignature"));
			}
			if (objJson.has("userEducation")) {
				userBaseInfo.setUserEducation(objJson.getString("userEducation"));
			}
			if (objJson.has("userDuty")) {
				userBaseInfo.setUserDuty(objJson.getString("userDuty"));
			}
			if (objJson.has("userArea")) {
				userBaseInfo.setUserArea(objJson.getString("userArea"));
			}
			if (objJson.has("isSec")) {
				userBaseInfo.setIsSec(objJson.getString("isSec"));
			}
			if (objJson.has("addVerify")) {
				userBaseInfo.setAddVerify(objJson.getString("addVerify"));
			}
			if (objJson.has("bgImg")) {
				userBaseInfo.setBgImg(objJson.getString("bgImg"));
			}
			if (objJson.has("enterpriseId")) {
				AppApplication.setCompanyId(objJson.getString("enterpriseId"));
			}
			// 保存用户名和密码
			if (username != null) {
				SharedPrefereceHelper.putString("username", (username));
			}
			if (userpwd != null) {
				SharedPrefereceHelper.putString("password", userpwd);
			}
			// Clears the category ids, so the click handlers ignore friend rows until the next
			// list reply.
			list = new ArrayList<String>();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知刷新数据
	 */
	public void notifyData() {
		if (mExpAdapter != null) {
			mExpAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// The group manage row opens GroupManageActivity with the current groups; the circle row
		// opens CircleManger with no extras.
		switch (v.getId()) {
		case R.id.rl_groupmanage:
			Intent intent = new Intent(getActivity(), GroupManageActivity.class);
			intent.putExtra("gruopList", (ArrayList<GroupModel>) fansGroups);
			intent.putExtra("fans", fans);
			startActivity(intent);
			break;
		case R.id.rl_group:
			intent = new Intent(getActivity(), CircleManger.class);
			startActivity(intent);
			break;

			default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void dissmisshead() {
	}

	@Override
	public void onRefresh(PullToRefreshBase<IphoneTreeView> refreshView) {
		// Resetting list first makes the long-press and child click handlers ignore friend rows
		// until the new reply has been parsed.
		list = new ArrayList<String>();
		getDate();
	}

	/**
	 * Receives every reply to the requests this fragment sends with hanler, and also carries the
	 * target positions from delete to its reply.
	 */
	public class MyHanler extends Handler {
		
		/**
		 * Held weakly so that a queued message does not keep the activity alive; messages that
		 * arrive after the activity has been collected are ignored.
		 */
		WeakReference<Activity> mActivityReference;

		@SuppressWarnings("unused")
		MyHanler(Activity activity) {
			mActivityReference = new WeakReference<Activity>(activity);
		}
		/**
		 * Set only by delete, and read when any reply arrives.
		 */
		private int groupPosition;
		private int childPosition;

		public int getGroupPosition() {
			return groupPosition;
		}

		public int getChildPosition() {
			return childPosition;
		}

		/**
		 * Both setters return the value they store.
		 */
		public int setGroupPosition(int groupPosition) {
			this.groupPosition = groupPosition;
			return groupPosition;
		}

		public int setChildPosition(int childPosition) {
			this.childPosition = childPosition;
			return childPosition;
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = mActivityReference.get();  
			if(activity!=null){ 
			super.handleMessage(msg);
			switch (msg.what) {
			// On a network error, a toast is shown, the refresh is stopped, the top-only pull mode
			// is restored and the cached friend list is shown through nowifi.
			case SysConstants.NET_ERROR:// 请求错误
				NBRequest request = (NBRequest) msg.obj;
				if (request != null) {
					Toast.makeText(getActivity(), "网络异常，请检查网络是否开启", Toast.LENGTH_SHORT)
							.show();
					parent.onRefreshComplete();
					initPullToRefreshLabel(false, true, false);
					nowifi(FriendListAndCircleMessageHelper.getString(
							"jsonstring", ""));
					Log.d("FriendsListFragment",
							"================="
									+ FriendListAndCircleMessageHelper
									.getString("jsonstring", ""));
				}
				break;
			// Successful replies all go to parseResponses, with the stored positions.
			case SysConstants.RESPONSE_SUCCESS: // 请求成功
				NBRequest request2 = (NBRequest) msg.obj;
				if (request2 != null) {
					DebugLog.logi("jstxActivity---> : " + request2.getUrl()
							+ ",m_requestTag: " + request2.getRequestTag());
					String code = request2.getCode();
					// A delete reply only closes the header and dialog; the list is reloaded by
					// the broadcasts that parseResponses sends.
					if ("friend/deleteFriendsCircle.ctl".equals(request2
							.getUrl())) {
						parseResponses(request2, getGroupPosition(),
								getChildPosition());
						dissmisshead();
						dismissDialog();
					} else {
						parseResponses(request2, getGroupPosition(),
								getChildPosition());
					// Only code "0" refreshes the adapter; both branches close the header and
					// dialog.
					if (code.equals("0")) {
						dissmisshead();
						notifyData();
						dismissDialog();
					} else {
						dissmisshead();
						dismissDialog();
					}
					 }
				}
				break;
			default:
				break;
			}
			}
		}
	}

	@Override
	public void parseResponse(NBRequest request) {
		Log.e("request", "request+"+request);
		String code = request.getCode();
		try {
			// Only a successful version/getLastVersion.ctl reply is acted on. Any exception, for
			// example a reply with no fileUrl, is swallowed without a message.
			if ("0".equals(code)) {
				if ("version/getLastVersion.ctl".equals(request.getUrl())) {
					JSONObject jsonObject = request.getBodyJSONObject();
					String versionCode = "";
					if (jsonObject.has("fileUrl")) {
						fileUrl = jsonObject.getString("fileUrl");
					}
					if (jsonObject.has("versionCode")) {
						versionCode = jsonObject.getString("versionCode");
					}
					// 设置保存的文件路径
					String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
					String folderPath = Environment.getExternalStorageDirectory()
							+ File.separator + "htkapp";
					File folder = new File(folderPath);
					// A plain file named htkapp is deleted and replaced by a directory, so the
					// download can be written inside it.
					if(folder.exists()){
						if (folder.isFile()) {// htkapp 存在但为文件时，删除后重建为文件夹
							folder.delete();
							folder.mkdir();
						}
					}else{
						folder.mkdir();
					}
					path = folderPath + File.separator + fileName;
					String clientVersion = Tool.getVersionName();
					helper = new UpdateHelper(getActivity());
					// UpdateHelper compares the server versionCode with the installed version
					// name; the install-or-download dialog is shown only when it reports an
					// update.
					if (helper.checkUpdate(versionCode, clientVersion)) {
						CustomDialog.getInst().showUpdateConfirmDialog(getActivity(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// An existing file is opened only if the isDownloadSuccess
										// preference is true; otherwise the file is downloaded
										// again.
										File file = new File(path);
										boolean isDownloadSuccess = SharedPrefereceHelper
												.getBoolean("isDownloadSuccess", false);
										if(file != null && file.exists() && isDownloadSuccess){
											OpenFileHelper ofp = new OpenFileHelper(getActivity());
											ofp.openFile(file);
										}else{
											// If the htkapp folder is still missing, the target
											// becomes htkapp.apk in the external storage root, and
											// any old file there is deleted first.
											if (!file.getParentFile().exists()) {
												path = Environment
														.getExternalStorageDirectory()
														+ File.separator + "htkapp.apk";
												File file1 = new File(path);
												if (file1.exists()) {
													file1.delete();
												}
											}
											// UpdateService receives the source URL and target
											// path; its progress comes back through the download
											// broadcasts that receiver1 handles.
											Intent intent = new Intent(
													getActivity(),
													UpdateService.class);
											intent.putExtra("url", fileUrl);
											intent.putExtra("path", path);
											getActivity().startService(intent);
										}
									}
								}, updateCancelListener);
					} else {
						// When no update is needed, a dialog says the app is up to date.
						new AlertDialog.Builder(getActivity())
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
				}
				}else {
					if(request.getMessage().equals("")){
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The cancel button of the update dialog takes no action; the dialog simply closes.
	 */
	private DialogInterface.OnClickListener updateCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
}
