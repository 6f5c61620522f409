/*
 * Shows the user's friend groups in a pull-to-refresh expandable list and lets the user open a
 * chat with a friend, move, delete or blacklist a friend, and manage groups. A refresh (pull
 * gesture, startup or certain broadcasts) calls getDate, whose reply reaches MyHanler on its
 * Looper thread and goes to parseResponses; that caches the JSON and passes it to nowifi, which
 * rebuilds fansGroups, list (category ids) and list3 (per-friend online values). The adapter and
 * the click handlers index these three by the same group and child positions. On a network error
 * with a request attached, or when parsing the reply throws, nowifi replays the last cached JSON
 * instead. Two broadcast receivers react to presence, group-change and app-update download events,
 * and parseResponse runs a version check that can start UpdateService.
 */
package com.dorvonor.china.jstx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.IphoneTreeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshIphoneTreeView;
import com.dorvonor.china.jstx.activity.CircleManger;
import com.dorvonor.china.jstx.activity.FriendGrapActivity;
import com.dorvonor.china.jstx.activity.GroupManageActivity;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.adapter.ExpAdapter1;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.fragment.SuperFragment;
import com.dorvonor.china.jstx.model.FansModel;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.GroupModel;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header rows and as the refresh listener of the
 * pull-to-refresh tree list.
 */
public class ClienteleFragment extends SuperFragment implements OnClickListener,
		OnRefreshListener<IphoneTreeView> {

	// 判断网络的
	public static final int NETWORKTYPE_WIFI = 4;
	/**
	 * These codes are compared directly with the value from TelephonyManager.getNetworkType() in
	 * getNetWorkType, so they must match that API's numbering.
	 */
	public static final int NETWORKTYPE_WAP = 1;
	public static final int NETWORKTYPE_2G = 2;
	public static final int NETWORKTYPE_3G = 3;
	public final int NETWORKTYPE_4G = 13;
	public static final int NETWORKTYPE_INVALID = 0;
	/**
	 * Static, so it is shared by every instance. getNetWorkType sets it to "WIFI", "2G", "3G",
	 * "4G", or "0" when no network is connected.
	 */
	static String mNetWorkType;

	private PullToRefreshIphoneTreeView parent;
	private IphoneTreeView mIphoneTreeView;
	private View mSearchView;
	private HashMap<String, GroupModel> maps = new HashMap<String, GroupModel>();
	/**
	 * The adapter is built around this same list object, so nowifi clears and refills it in place
	 * and then calls notifyDataSetChanged rather than replacing it.
	 */
	private List<GroupModel> fansGroups = new ArrayList<GroupModel>();
	private List<FansModel> fanslist;
	/**
	 * Category id of each group, kept in the same order as fansGroups. A group is treated as the
	 * blacklist when its id equals the stored BlackListId. A refresh replaces it with an empty
	 * list until the reply arrives.
	 */
	private List<String> list = new ArrayList<String>();
	private AlertDialog mDialog;
	private boolean isfans = false;
	/**
	 * Passed to the adapter and as the "fans" extra to the group activities.
	 */
	private String fans = "2";
	/**
	 * Receives the replies to the friend-list, move and delete requests. It also carries the
	 * positions of a pending delete.
	 */
	private MyHanler hanler = new MyHanler();
	private TextView delfut_text;
	private List<FriendModel> listUsers = new ArrayList<FriendModel>();
	private String userid;
	private String isOffice;
	private String isCompanyLogin = "";
	/**
	 * For each group, holds the isOnline strings of its friends. A friend without an isOnline key
	 * adds no entry. Child clicks read it as the "biz" extra.
	 */
	private List<List<String>> list3;
	/**
	 * Comma-terminated lists of group titles and category ids built by nowifi. For example, two
	 * groups A and B give "A,B,".
	 */
	private StringBuilder builder;
	private StringBuilder builder2;
	private String userNickName;
	private String isonline, isonline_statu;
	public ExpAdapter1 mExpAdapter;
	private Map<Object, Object> map;
	private String fileUrl;// 更新文件地址
	/**
	 * Destination of the update download. parseResponse sets it, and the download-error branches
	 * delete the partial file at this path.
	 */
	private String path;
	private UpdateHelper helper;
	private ProgressDialog downloadDialog;// 升级进度框
	private int fileTotalSize;
	public static boolean REQUESTCODE_01 = false;
	private int downloadedSize;
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOAD_ERROR = -1;
	private static final int DOWNLOADED = 2;
	private int updateCount = 0;
	private int down_step = 1;
	private static final int START_DOWNLOAD = 0;
	private static final int PREV_CHECK = 10;

	/**
	 * The user id is read once, at construction. The blacklist request uses this copy, while
	 * delete and getDate read the preference again.
	 */
	public ClienteleFragment() {
		userid = SharedPrefereceHelper.getString("userid", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Clears any blacklist id left from earlier. nowifi stores it again when a group of type 9
		// arrives.
		SharedPrefereceHelper.putString("BlackListId", "");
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
		// receiver1 is registered with the hosting activity here. onDestroy unregisters it
		// together with receiver from initView.
		getActivity().registerReceiver(receiver1, filter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Expects both receivers to be registered, because Context.unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not.
	 */
	public void unRegisterReceiver() {
		getActivity().unregisterReceiver(receiver1);
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onDestroy() {
		unRegisterReceiver();
		super.onDestroy();
	}

	@Override
	public void onStop() {
		System.out.println("stop");
		super.onStop();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_constact;
	}

	@Override
	public void initView() {

		// receiver listens only for DEllITE. receiver1 also handles that action, so one broadcast
		// both replays the cache and fetches from the server.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorvonor.china.DEllITE");
		getActivity().registerReceiver(receiver, filter);

		delfut_text = (TextView) mBaseView.findViewById(R.id.delfut_text);
		parent = (PullToRefreshIphoneTreeView) mBaseView
				.findViewById(R.id.ip_scroll_parent);

		parent.setOnRefreshListener(this);

		isOffice = SharedPrefereceHelper.getString("isOffice", "");

		mIphoneTreeView = parent.getRefreshableView();
		mIphoneTreeView.setScrollbarFadingEnabled(true);
		mIphoneTreeView.setDividerHeight(0);
		mIphoneTreeView.setCacheColorHint(getResources().getColor(R.color.tm));
		mIphoneTreeView.setSelector(android.R.color.transparent);
		mIphoneTreeView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mExpAdapter = new ExpAdapter1(mContext, fansGroups, mIphoneTreeView,
				mSearchView, "2");

		mIphoneTreeView.setAdapter(mExpAdapter);

		mSearchView = mBaseView.findViewById(R.id.search);
		
		// 同一时间只展开一个分组
		mIphoneTreeView.setOnGroupExpandListener(new OnGroupExpandListener(){

			@Override
			public void onGroupExpand(int groupPosition) {

				// Walks every group and collapses any expanded one other than the group just
				// opened.
				for(int i=0;i<mExpAdapter.getGroupCount();i++){
					if(i!=groupPosition && mIphoneTreeView.isGroupExpanded(i)){
						mIphoneTreeView.collapseGroup(i);
					}
				}
			}
			
		});

		// 长按监听事件
		mIphoneTreeView
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						boolean returnValue = false;
						// The row id's packed position type decides the menu: a child row gets the
						// friend menu, and a group row gets the group-management dialog.
						if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
							// position is a flat list index. It is converted into group and child
							// indexes that address fansGroups and list.
							long packedPos2 = ((ExpandableListView) parent)
									.getExpandableListPosition(position);
							final int groupPosition = ExpandableListView
									.getPackedPositionGroup(packedPos2);
							final int childPosition = ExpandableListView
									.getPackedPositionChild(packedPos2);
							// After a refresh, list is empty until the reply arrives, so a press
							// on a group not yet in list opens no menu.
							if (groupPosition >= list.size()) {
								return false;
							}

							View inflate = getActivity().getLayoutInflater()
									.inflate(R.layout.photo_choose_dialog,
											null);
							Button btn_pick_photo = (Button) inflate
									.findViewById(R.id.btn_pick_photo);
							Button btn_take_photo = (Button) inflate
									.findViewById(R.id.btn_take_photo);
							Button btn_cancle = (Button) inflate
									.findViewById(R.id.btn_cancle);
							Button btn_blackName = (Button) inflate
									.findViewById(R.id.btn_blackName);
							final MyQQDialog dialog = new MyQQDialog(
									getActivity(), inflate);
							// In the blacklist group, the menu is reduced to a single "remove from
							// blacklist" action, which leads to FriendGrapActivity to pick a
							// target group.
							if (list.get(groupPosition).equals(
									SharedPrefereceHelper.getString(
											"BlackListId", ""))) {
								btn_pick_photo.setText("移出黑名单");
								btn_take_photo.setVisibility(View.GONE);
								btn_pick_photo
										.setOnClickListener(new OnClickListener() {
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
																// FriendGrapActivity receives the group list, the
																// friend id, the source category id and the fans
																// flag. The move itself happens there.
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
							} else {
								// In an ordinary group, the menu offers move, delete and
								// blacklist.
								btn_pick_photo.setText("移动好友");
								btn_take_photo.setText("删除好友");
								btn_blackName.setVisibility(View.VISIBLE);
								btn_pick_photo
										.setOnClickListener(new OnClickListener() {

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
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// The confirm dialog is shown first and the menu
												// closed after. Deletion only runs once the user
												// confirms.
												showMyDialog(
														R.string.delete_friend,
														groupPosition,
														childPosition);
												dialog.cancelDialog();
											}
										});
								btn_cancle.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.cancelDialog();
									}
								});
								btn_blackName
										.setOnClickListener(new OnClickListener() {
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
																// Blacklisting is a move request whose target
																// category is the stored BlackListId, with isBlack
																// set to "1". parseResponses handles the reply by
																// broadcasting MOVEGROUP, which triggers a refresh.
																HashMap<String, String> data = new HashMap<String, String>();
																data.put("friendid",
																		fansGroups
																				.get(groupPosition)
																				.getFansModels()
																				.get(childPosition)
																				.getUserid());
																data.put("fromCategoryid",
																		list.get(groupPosition));
																data.put("toCategoryid",
																		SharedPrefereceHelper
																				.getString(
																						"BlackListId",
																						""));
																data.put("userid",
																		userid);
																data.put(
																		"isBlack",
																		"1");
																// Kept in a field because the success toast in
																// parseResponses is built when the asynchronous
																// reply arrives.
																userNickName = fansGroups
																		.get(groupPosition)
																		.getFansModels()
																		.get(childPosition)
																		.getUserNickName();
																NBRequest nbRequest = new NBRequest();
																nbRequest.sendRequest(
																		hanler,
																		"friend/moveFriend.ctl",
																		data,
																		"POST",
																		"JSON");
																SharedPrefereceHelper
																		.putString(
																				"friendIdDelete",
																				fansGroups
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
							returnValue = true;
						} else if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
							long packedPos2 = ((ExpandableListView) parent)
									.getExpandableListPosition(position);
							ExpandableListView
									.getPackedPositionGroup(packedPos2);
							ExpandableListView
									.getPackedPositionChild(packedPos2);
							// A long-press on a group row offers group management, which opens
							// GroupManageActivity with model "1".
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setMessage("管理分组");
							builder.setCancelable(false);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													getActivity(),
													GroupManageActivity.class);
											intent.putExtra(
													"gruopList",
													(ArrayList<GroupModel>) fansGroups);
											intent.putExtra("model", "1");
											intent.putExtra("fans", fans);
											startActivity(intent);
										}
									});
							builder.setNegativeButton("取消", null);
							builder.create().show();
							returnValue = true;
						}

						// Returning true consumes the long-press for child and group rows. Any
						// other row type returns false.
						return returnValue;
					}
				});

		init();
		SharedPrefereceHelper.putString("isleaveMsg", "");

		startRefreshLoading();
	}

	/**
	 * Does nothing while a previous confirm dialog is still showing, so repeated taps do not stack
	 * dialogs. Confirming calls delete with the same positions.
	 */
	public void showMyDialog(int msgStr, final int groupPosition,
			final int childPosition) {

		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new AlertDialog.Builder(getActivity())
					.setMessage(msgStr)
					.setTitle(
							fansGroups.get(groupPosition).getFansModels()
									.get(childPosition).getUserNickName())
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									delete(groupPosition, childPosition);
									dialog.cancel();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create();
			mDialog.show();
		}
	}

	/**
	 * Stores the positions in hanler because the reply handler needs them to find which friend to
	 * remove locally. They must still point to the same friend when the reply arrives.
	 */
	public void delete(int groupPosition, int childPosition) {

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("friendId", fansGroups.get(groupPosition).getFansModels()
				.get(childPosition).getUserid());
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		hanler.setChildPosition(childPosition);
		hanler.setGroupPosition(groupPosition);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("friend/deleteFriendsCircle.ctl");
		nbRequest.sendRequest(hanler, "friend/deleteFriendsCircle.ctl", data,
				"POST", "JSON");
	}

	/**
	 * Allows pull-down only. In this pull-to-refresh library, setRefreshing shows the header and
	 * calls onRefresh, which starts getDate.
	 */
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();

	}

	// 判断网络的
	private int isFastMobileNetwork(Context context) {
		// Returns the raw TelephonyManager network type code for getNetWorkType to classify.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		telephonyManager.getNetworkType();
		return telephonyManager.getNetworkType();
	}

	// 判断网络的
	public String getNetWorkType(Context context) {
		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {

			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				mNetWorkType = "WIFI";
			} else if (type.equalsIgnoreCase("MOBILE")) {
				Proxy.getDefaultHost();
				int networktype = isFastMobileNetwork(context);
				if (networktype == NETWORKTYPE_2G) {
					mNetWorkType = "2G";
				} else if (networktype == NETWORKTYPE_4G) {
					mNetWorkType = "4G";
				} else {
					mNetWorkType = "3G";
				}
			}
		} else {
			mNetWorkType = "0";
		}
		return mNetWorkType;
	}

	/**
	 * Requests the friend list with model "1". The reply falls through to the friend-list branch
	 * of parseResponses because its URL is neither move nor delete. The network type call only
	 * updates the static mNetWorkType.
	 */
	public void getDate() {
		System.out.println("开始发送请求");
		getNetWorkType(getActivity());
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));
		data.put("model", "1");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(hanler, "friend/getOtherFriend.ctl", data,
				"POST", "JSON");
	}

	/**
	 * The two enable flags choose the mode: both give BOTH, only down gives PULL_FROM_START, only
	 * up gives PULL_FROM_END, and neither gives DISABLED. When asRefresh is true, only the
	 * pull-down labels are set, whatever the flags. Labels are skipped while the fragment is not
	 * added, because getResources needs an attached fragment.
	 */
	private void initPullToRefreshLabel(boolean asRefresh,
			boolean pullDownRefreshEnabled, boolean pullUpRefreshEnabled) {
		if (pullDownRefreshEnabled && pullUpRefreshEnabled) {
			parent.setMode(Mode.BOTH);
		} else if (pullDownRefreshEnabled) {
			parent.setMode(Mode.PULL_FROM_START);
		} else if (pullUpRefreshEnabled) {
			parent.setMode(Mode.PULL_FROM_END);
		} else {
			parent.setMode(Mode.DISABLED);
		}

		if (!asRefresh) {
			if (pullDownRefreshEnabled) {
				ILoadingLayout downProxy = parent.getLoadingLayoutProxy(true,
						false);
				if (this.isAdded()) {
					downProxy.setPullLabel(getResources().getString(
							R.string.pull_down_refresh));
					downProxy.setReleaseLabel(getResources().getString(
							R.string.release_to_refresh));
					downProxy.setRefreshingLabel(getResources().getString(
							R.string.refreshing_now));
				}
			}
			if (pullUpRefreshEnabled) {
				ILoadingLayout upProxy = parent
						.getLoadingLayoutProxy(false, true);
				if (this.isAdded()) {
					upProxy.setPullLabel(getResources().getString(
							R.string.pull_up_loading_more));
					upProxy.setReleaseLabel(getResources().getString(
							R.string.release_to_loading_more));
					upProxy.setRefreshingLabel(getResources().getString(
							R.string.loading_more));
				}
			}
		} else {
			ILoadingLayout downProxy = parent.getLoadingLayoutProxy(true, false);
			if (this.isAdded()) {
				downProxy.setPullLabel(getResources().getString(
						R.string.pull_down_refresh));
				downProxy.setReleaseLabel(getResources().getString(
						R.string.release_to_refresh));
				downProxy.setRefreshingLabel(getResources().getString(
						R.string.refreshing_now));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Reports every context-menu selection as handled.
		return true;
	}

	@Override
	public void initData() {

		super.initData();
	}

	private void init() {
		mIphoneTreeView.setHeaderView(LayoutInflater.from(getActivity())
				.inflate(R.layout.fragment_constact_head_view, mIphoneTreeView,
						false));

		// A null indicator removes the list's default expand arrow.
		mIphoneTreeView.setGroupIndicator(null);

		mIphoneTreeView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Clicks are ignored while list is empty, for example between a refresh reset and
				// its reply.
				if (list.size() != 0) {
					if (list.get(groupPosition).equals(
							SharedPrefereceHelper.getString("BlackListId", ""))) {

						Toast.makeText(getActivity(), "无法与黑名单中的人进行聊天",
								Toast.LENGTH_SHORT).show();
					} else {

						FansModel fansModel = fansGroups.get(groupPosition)
								.getFansModels().get(childPosition);
						fansModel
								.setUserid(fansGroups.get(groupPosition)
										.getFansModels().get(childPosition)
										.getUserid());
						fansModel.setUserIcon(fansGroups.get(groupPosition)
								.getFansModels().get(childPosition)
								.getUserIcon());
						// The chat screen reads the peer from fromUserId, so it is filled from the
						// friend's user id.
						fansModel.setFromUserId(fansModel.getUserid());
						Intent intent = new Intent(getActivity(),
								PrivQunMsgDetailActivity.class);

						intent.putExtra("FriendModel", fansModel);
						intent.putExtra("groupid", list.get(groupPosition));
						intent.putExtra("whereinto", "Friendinfo");
						intent.putExtra("isfans", isfans);
						intent.putExtra("gruopList",
								(ArrayList<GroupModel>) fansGroups);
						// Uses the same group and child indexes into list3 as into fansGroups.
						intent.putExtra("biz",
								list3.get(groupPosition).get(childPosition));
						startActivityForResult(intent, 0);

						// Stores the friend's current avatar URL in the chat table for this peer
						// and user pair.
						ChatTable.updateCardHeadUrl(getActivity(),
								fansModel.getFromUserId(),
								SharedPrefereceHelper.getString("userid", ""),
								fansModel.getUserIcon());
					}

				}
				// Returning false leaves the click unconsumed.
				return false;

			}
		});
	}

	@Override
	public void loadData() {

	}

	/**
	 * Posts a type "1" version query to resultHandler rather than hanler. parseResponse is the
	 * method here that handles the version/getLastVersion.ctl URL.
	 */
	public void update() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("type", "1");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(resultHandler, "version/getLastVersion.ctl",
				data, "GET", "JSON");

	}

	/**
	 * 广播接收者
	 * 
	 */

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets the category list so the click guards ignore rows until the fresh reply is
			// parsed.
			list = new ArrayList<String>();
			getDate();
		}

	};

	BroadcastReceiver receiver1 = new BroadcastReceiver() {
		private int update_size;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("LeaveMsgInit".equals(action)) {
			}

			// PULLTX and DEllITE re-render at once from the cached JSON, without a network call.
			if ("com.dorvonor.china.PULLTX".equals(action)) {
				nowifi(FriendListAndCircleMessageHelper.getString("gsjsonstring",
						""));
			} else if ("com.dorvonor.china.DEllITE".equals(action)) {
				nowifi(FriendListAndCircleMessageHelper.getString("gsjsonstring",
						""));
			}

			// "online" and "ml" trigger a refresh. "offline" clears SysConstants.SERVER_IP, shows
			// a toast, still refreshes, and returns so no later branch runs for this intent.
			if (intent.getAction().equals("ISONLINE")) {
				isonline = intent.getStringExtra("isonline").toString();
				Log.e("isonline", "isoline" + intent.getExtras());
				if (isonline.equals("online")) {
					parent.setRefreshing();
				}
				if (isonline.equals("offline")) {
					try {
						SysConstants.SERVER_IP = "";
						Toast.makeText(getActivity(), "无法连接，请查看是否为离线状态",
								Toast.LENGTH_SHORT).show();

					} catch (Exception e) {
					}
					parent.setRefreshing();
					return;
				}

				if (isonline.equals("ml")) {
					parent.setRefreshing();
					return;
				}

			}
			if (intent.getAction().equals("DEllITE")) {
				list = new ArrayList<String>();
				getDate();
			}
			if (intent.getAction().equals("ONLINE_STATU")) {
				// The extra is read under the key "isonlien_statu", which the sender must use
				// exactly. "offline" returns early, while "online" and "first" refresh.
				isonline_statu = intent.getStringExtra("isonlien_statu")
						.toString();
				Log.e("isonlien_statu",
						"isonlien_statu" + intent.getExtras().toString());
				if (isonline_statu.equals("online")) {
					parent.setRefreshing();
				}
				if (isonline_statu.equals("offline")) {
					return;

				}
				if (isonline_statu.equals("first")) {
					parent.setRefreshing();
				}
			}
			// MOVEGROUP, RENAME, ADDFRIENDS and ADDSUCCESS refresh through the pull header when
			// their flag extra is "1".
			if (intent.getAction().equals("MOVEGROUP")) {
				if (intent.getStringExtra("movegroup").equals("1")) {
					parent.setRefreshing();
				}
			}
			// GROUPMANAGE resets the category list and fetches directly, without showing the
			// refresh header.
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
			// 更新APP模块
			if (intent.getAction().equals("STARTDOWNLOAD")) {
				// Opens a horizontal progress dialog whose maximum is the file size sent with the
				// broadcast, and records the update flags in preferences.
				downloadDialog = new ProgressDialog(getActivity());
				downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downloadDialog.show();
				update_size = intent.getIntExtra("fileTotalSize", 0);
				SharedPrefereceHelper.putString("update_size", update_size);

				SharedPrefereceHelper.putString("initupdate", "2");
				SharedPrefereceHelper.putString("isfirstupdate", "1");
				downloadDialog.setMax(update_size);

			}
			if (intent.getAction().equals("DOWNLOAD")) {
				// Moves the progress bar. A "download" extra equal to "-1" means failure: the
				// dialog is closed, the update flags are cleared, and the partial file at path is
				// deleted.
				int update_downloadedSize = intent.getIntExtra(
						"update_downloadedsize", 0);
				downloadDialog.setProgress(update_downloadedSize);

				if (intent.getStringExtra("download").equals(String.valueOf(DOWNLOAD_ERROR))) {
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
			// On completion, closes the dialog, clears the update flags and shows the saved
			// "filepath" preference in a toast.
			if (intent.getAction().equals("DOWNLOADED")) {
				downloadDialog.dismiss();
				SharedPrefereceHelper.putString("isfirstupdate", "");
				SharedPrefereceHelper.putString("initupdate", "");
				String filepath = SharedPrefereceHelper.getString("filepath",
						"");
				Toast.makeText(getActivity(),
						"文件下载完成 " + filepath + " 路径下", Toast.LENGTH_SHORT)
						.show();
			}
			// Runs the same failure cleanup as the DOWNLOAD branch when the "download" extra is
			// "-1".
			if (intent.getAction().equals("DOWNLOADERROR")) {
				intent.getStringExtra("download_msg");
				if (intent.getStringExtra("download").equals(String.valueOf(DOWNLOAD_ERROR))) {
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
		}

	};

	@Override
	public void dissmisshead() {
	}

	/**
	 * Expects JSON shaped as {code, body:[{categroyid, type, friends:[...]}]}. With code "0", it
	 * shows the list and rebuilds groups, category ids, online values and the flat friend list.
	 * Any other code clears the groups and shows delfut_text. Parse failures are swallowed and
	 * leave the view as it was.
	 */
	public void nowifi(String json) {
		try {
			list3 = new ArrayList<List<String>>();
			listUsers = new ArrayList<FriendModel>();
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj != null && jsonObj.has("code")) {

				Object obcode = jsonObj.get("code");
				String x = obcode.toString();
				if ("0".equals(x)) {
					mIphoneTreeView.setVisibility(View.VISIBLE);
					delfut_text.setVisibility(View.GONE);
					JSONArray array = jsonObj.getJSONArray("body");
					// Cleared in place rather than reassigned, because the adapter holds this
					// list.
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
						if (js.has("categroyid")) {
							list.add(js.getString("categroyid"));
						}
						if (js.has("type")) {
							// A group whose type is 9 becomes the blacklist group. Its id is what
							// the click and long-press handlers compare against.
							if (js.getInt("type") == 9) {
								SharedPrefereceHelper.putString("BlackListId",
										js.getString("categroyid"));
							}
						}

						JSONArray array2 = js.getJSONArray("friends");
						List<String> listchild = new ArrayList<String>();
						for (int j = 0; j < array2.length(); j++) {
							JSONObject js1 = array2.getJSONObject(j);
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
						// Written on every pass, so after the loop the preferences hold the
						// comma-terminated strings for all groups.
						SharedPrefereceHelper.putString("ClientGroupName",
								builder.toString());
						SharedPrefereceHelper.putString("ClientCategoryid",
								builder2.toString());

						list3.add(listchild);
					}
					String str = SharedPrefereceHelper.getString(
							"intentActivity", "");
					// "yes" is a one-shot flag: it builds a fresh adapter and then clears itself.
					// Otherwise the existing adapter is only notified.
					if ("yes".equals(str)) {
						mExpAdapter = new ExpAdapter1(mContext, fansGroups,
								mIphoneTreeView, mSearchView, "2");
						mIphoneTreeView.setAdapter(mExpAdapter);
						SharedPrefereceHelper.putString("intentActivity", "");
					} else {
						mExpAdapter.notifyDataSetChanged();
					}
					// Saves every friend of every group to the local database.
					DataBase.getInstance(getActivity()).insertFriends(listUsers);

				} else {
					// With either message, the groups end up cleared and the empty-state text
					// shown.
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
	 * Stops the refresh animation first, then branches on the request URL: move, delete, or
	 * otherwise the friend list. For the friend list, a null JSON or any exception falls back to
	 * the cached JSON.
	 */
	public void parseResponses(NBRequest request, int groupPosition,
			int childPosition) {

		parent.onRefreshComplete();
		try {
			JSONObject jsonObj = request.getJSONObject();
			if ("friend/moveFriend.ctl".equals(request.getUrl())) {
				if (jsonObj != null && jsonObj.has("code")) {

					Object obcode = jsonObj.get("code");
					String x = obcode.toString();
					if ("0".equals(x)) {

						// A successful blacklist move broadcasts MOVEGROUP with "1", which
						// receiver1 turns into a list refresh.
						Intent intent = new Intent();
						intent.setAction("MOVEGROUP");
						intent.putExtra("movegroup", "1");
						getActivity().sendBroadcast(intent);
						Toast.makeText(getActivity(),
								"将" + userNickName + "添加入黑名单", Toast.LENGTH_SHORT)
								.show();
					}
				}

			} else if ("friend/deleteFriendsCircle.ctl".equals(request.getUrl())) {

				if (jsonObj != null && jsonObj.has("code")) {

					Object obcode = jsonObj.get("code");
					String x = obcode.toString();
					if ("0".equals(x)) {
						Toast.makeText(getActivity(), "删除好友成功",
								Toast.LENGTH_LONG).show();

						// Uses the positions captured in delete to remove the friend from the
						// local database and from message settings. The global DEllITE broadcast
						// then reaches both receivers here, which reload the list.
						DataBase.getInstance(getActivity()).deleteFriend(
								fansGroups.get(groupPosition).getFansModels()
										.get(childPosition));
						UserSettingTable.deleteConsumeMsgById2(getActivity(),
								fansGroups.get(groupPosition).getFansModels()
										.get(childPosition).getUserid());
						Intent intent = new Intent("delete");
						AppApplication.getInstance().getLocalBroadcastManager()
								.sendBroadcast(intent);

						Intent intent1 = new Intent();
						intent1.setAction("com.dorvonor.china.DEllITE");
						intent1.putExtra("friendid", fansGroups
								.get(groupPosition).getFansModels()
								.get(childPosition).getUserid());
						getActivity().sendBroadcast(intent1);
						AppApplication.getInstance().getLocalBroadcastManager()
								.sendBroadcast(intent1);

					}
				}

			} else {

				if (jsonObj == null) {
					nowifi(FriendListAndCircleMessageHelper.getString(
							"gsjsonstring", ""));
				} else {

					// The reply is cached before rendering so the offline and error paths can
					// replay it later.
					FriendListAndCircleMessageHelper.putString(
							"gsjsonstring", jsonObj.toString());
					nowifi(jsonObj.toString());

				}

			}
		} catch (Exception e) {

			nowifi(FriendListAndCircleMessageHelper.getString("gsjsonstring",
					""));
		}

	}

	@Override
	public void notifyData() {
		if (mExpAdapter != null)
			mExpAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_groupmanage:
			Intent intent = new Intent(getActivity(), GroupManageActivity.class);
			intent.putExtra("gruopList", (ArrayList<GroupModel>) fansGroups);
			startActivity(intent);
			break;

		case R.id.rl_group:
			Intent intent2 = new Intent(getActivity(), CircleManger.class);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that creates this
	 * fragment. It also holds the positions of the delete currently in flight. Each setter returns
	 * the value it assigned.
	 */
	public class MyHanler extends Handler {
		private int groupPosition;
		private int childPosition;

		public int getGroupPosition() {
			return groupPosition;
		}

		public int getChildPosition() {
			return childPosition;
		}

		public int setGroupPosition(int groupPosition) {
			return this.groupPosition = groupPosition;
		}

		public int setChildPosition(int childPosition) {
			return this.childPosition = childPosition;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On a network error, shows a toast, stops the refresh, restores pull-down mode and
			// renders the cached friend list.
			case SysConstants.NET_ERROR:
				NBRequest request2 = (NBRequest) msg.obj;
				if (request2 != null) {

					Toast.makeText(getActivity(), "网络异常，请检查网络是否开启",
							Toast.LENGTH_SHORT).show();
					parent.onRefreshComplete();
					initPullToRefreshLabel(false, true, false);
					nowifi(FriendListAndCircleMessageHelper.getString(
							"gsjsonstring", ""));
					Log.d("FriendsListFragment", "================="
							+ FriendListAndCircleMessageHelper.getString(
									"gsjsonstring", ""));
				}
				break;
			// Every successful reply goes through parseResponses. For URLs other than delete, a
			// code of "0" also notifies the adapter.
			case SysConstants.RESPONSE_SUCCESS:
				NBRequest request = (NBRequest) msg.obj;

				if (request != null) {

					DebugLog.logi("jstxActivity---> : " + request.getUrl()
							+ ",m_requestTag: " + request.getRequestTag());

					String code = request.getCode();
					if ("friend/deleteFriendsCircle.ctl".equals(request.getUrl())) {
						parseResponses(request, getGroupPosition(),
								getChildPosition());
						dissmisshead();
						dismissDialog();
					} else {
						parseResponses(request, getGroupPosition(),
								getChildPosition());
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

	@Override
	public void onRefresh(PullToRefreshBase<IphoneTreeView> refreshView) {
		// Replaces the category list before fetching, so the row handlers ignore stale positions
		// until nowifi refills it.
		list = new ArrayList<String>();
		SharedPrefereceHelper.getString("isleaveMsg", "");
		getDate();
	}

	/**
	 * Handles the version check. With code "0", it reads fileUrl and versionCode, takes the file
	 * name after the last "/" (".../a/app.apk" gives "app.apk"), and ensures an htkapp folder
	 * exists on external storage, replacing a plain file of that name. If UpdateHelper.checkUpdate
	 * reports a newer version, it asks to update; otherwise it reports that the app is current.
	 */
	@Override
	public void parseResponse(NBRequest request) {
		Log.e("request", "request+" + request);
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
					String fileName = fileUrl.substring(fileUrl
							.lastIndexOf("/") + 1);
					String folderPath = Environment
							.getExternalStorageDirectory()
							+ File.separator
							+ "htkapp";

					File folder = new File(folderPath);
					if (folder.exists()) {
						if (folder.isFile()) {
							folder.delete();
							folder.mkdir();
						}
					} else {
						folder.mkdir();
					}
					path = folderPath + File.separator + fileName;
					String clientVersion = Tool.getVersionName();
					helper = new UpdateHelper(getActivity());

					if (helper.checkUpdate(versionCode, clientVersion)) {
						CustomDialog
								.getInst()
								.showUpdateConfirmDialog(
										getActivity(),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// A file already at path counts as complete only
												// when the isDownloadSuccess preference is true; in
												// that case it is opened. Otherwise UpdateService
												// downloads fileUrl to path. If the folder is
												// missing, path falls back to htkapp.apk at the
												// storage root after any old copy there is deleted.
												File file = new File(path);
												boolean isDownloadSuccess = SharedPrefereceHelper
														.getBoolean(
																"isDownloadSuccess",
																false);
												if (file != null
														&& file.exists()
														&& isDownloadSuccess) {
													OpenFileHelper ofp = new OpenFileHelper(
															getActivity());
													ofp.openFile(file);
												} else {
													if (!file.getParentFile()
															.exists()) {
														path = Environment
																.getExternalStorageDirectory()
																+ File.separator
																+ "htkapp.apk";
														File file1 = new File(
																path);
														if (file1.exists()) {
															file1.delete();
														}
													}
													Intent intent = new Intent(
															getActivity(),
															UpdateService.class);
													intent.putExtra("url",
															fileUrl);
													intent.putExtra("path",
															path);
													getActivity()
															.startService(
																	intent);
												}
											}
										}, updateCancelListener);
					} else {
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
			} else {
				if (request.getMessage().equals("")) {
					return;
				} else {
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Choosing cancel in the update dialog runs no extra action.
	 */
	private DialogInterface.OnClickListener updateCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

}
