/*
 * Shows the signed-in user's friend groups in a pull-to-refresh expandable list and lets the user
 * chat with, move, delete or blacklist a friend; it also runs the app's version check and
 * update-download progress. getDate posts "friend/getOtherFriend.ctl" through MyHanler.
 * parseResponses caches the JSON under "fsjsonstring", and nowifi rebuilds fansGroups, the
 * parallel category-id list and the online flags from it. When the network fails, nowifi
 * re-renders from that cache. Broadcast actions, handled by receiver1 and receiver, trigger
 * refreshes or re-renders. Both receivers are registered during view creation and must both be
 * registered before onDestroy unregisters them.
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
 * Acts as the refresh listener of the pull-to-refresh wrapper, so a user pull reaches onRefresh
 * and then getDate.
 */
public class SupplierFragment extends SuperFragment implements OnClickListener, OnRefreshListener<IphoneTreeView> {
	private IphoneTreeView mIphoneTreeView;
	/**
	 * Built in initView over the shared fansGroups list; nowifi replaces it with a fresh adapter
	 * when the "intentActivity" preference is "yes".
	 */
	public ExpAdapter1 mExpAdapter;
	private View mSearchView;
	private List<FansModel> fanslist;
	/**
	 * Never changed in this class; it is passed unchanged as the "isfans" extra to the chat
	 * screen.
	 */
	private boolean isfans = false;
	/**
	 * fans stays "2" and is sent as the "fans" extra to the move and group-manage screens;
	 * isonline holds the last "ISONLINE" broadcast value; isOffice is read from preferences in
	 * initView.
	 */
	private String fans = "2", username, isonline, isOffice;
	private PullToRefreshIphoneTreeView parent;
	private TextView delfut_text;
	/**
	 * Receives the responses of the friend-list, delete and blacklist requests; it also carries
	 * the group and child positions that a delete response needs.
	 */
	private MyHanler hanler = new MyHanler();
	/**
	 * Kept so that showMyDialog can refuse to open a second delete confirmation while one is still
	 * showing.
	 */
	private AlertDialog mDialog;
	// 保存分组名称
	private StringBuilder builder, builder2;
	public static boolean REQUESTCODE_01 = false;
	/**
	 * One list of "isOnline" strings per group, in group order; a child click passes
	 * list3.get(group).get(child) as the "biz" extra.
	 */
	private List<List<String>> list3;
	// isoneline的广播值
	private String isonline_statu;
	private String userNickName;
	private HashMap<String, GroupModel> maps = new HashMap<>();
	/**
	 * Category id of each group, in the same order as fansGroups; it is emptied at the start of
	 * each refresh and refilled only by a successful nowifi parse, and an empty list blocks child
	 * clicks.
	 */
	private List<String> list = new ArrayList<>();
	/**
	 * Read once when the fragment is constructed and used as the requester id of blacklist moves.
	 */
	private String userid = SharedPrefereceHelper.getString("userid", "");
	// 是否是公司的用户登陆
	private String isCompanyLogin = "";
	// 声明更新地址
	private String fileUrl;
	private Map<Object, Object> map;
	/**
	 * Created in parseResponse for each version response; it decides whether the server version is
	 * newer.
	 */
	private UpdateHelper helper;// 用于检测更新
	private String userpwd;

	/**
	 * Installs the pinned header row and the child-click handler that opens a chat with the tapped
	 * friend.
	 */
	private void init() {// 设置所有信息
		mIphoneTreeView.setHeaderView(LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_constact_head_view, mIphoneTreeView, false));
		mIphoneTreeView.setGroupIndicator(null);
		mIphoneTreeView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// While a refresh is pending, or after a failed load, list is empty, so taps are
				// ignored rather than indexing groups that no longer line up.
				if(list.size() != 0){
					// The blacklist group is identified by comparing its category id with the
					// "BlackListId" preference, which nowifi sets from the group whose type is 9.
					if (list.get(groupPosition).equals(SharedPrefereceHelper.getString("BlackListId", ""))) {
						Toast.makeText(getActivity(), "无法与黑名单中的人进行聊天", Toast.LENGTH_SHORT).show();
					} else {
						// The model is taken from fansGroups at the same group and child indexes
						// the list view reports. fromUserId is set to the friend's own id so that
						// the chat screen and the ChatTable update both see the friend as the
						// sender.
						FansModel fansModel = fansGroups.get(groupPosition).getFansModels().get(childPosition);
						fansModel.setUserid(fansGroups.get(groupPosition).getFansModels().get(childPosition).getUserid());
						fansModel.setUserIcon(fansGroups.get(groupPosition).getFansModels().get(childPosition).getUserIcon());
						fansModel.setFromUserId(fansModel.getUserid());
						Intent intent = new Intent(getActivity(), PrivQunMsgDetailActivity.class);
						intent.putExtra("FriendModel", fansModel);
						intent.putExtra("groupid", list.get(groupPosition));
						intent.putExtra("whereinto", "Friendinfo");
						intent.putExtra("isfans", isfans);
						// The cast holds because fansGroups is created as an ArrayList and is only
						// ever cleared and refilled, never reassigned.
						intent.putExtra("gruopList", (ArrayList<GroupModel>) fansGroups);
						intent.putExtra("biz", list3.get(groupPosition).get(childPosition));
						// Request code 0; onActivityResult here only forwards to the superclass,
						// so nothing is read back.
						startActivityForResult(intent, 0);
						// Stores the friend's current icon for the chat between this friend and
						// the signed-in user, so the chat header matches the list.
						ChatTable.updateCardHeadUrl(getActivity(), fansModel.getFromUserId(), SharedPrefereceHelper.getString("userid", ""), fansModel.getUserIcon());
					}
				}
				// Returning false leaves the click unconsumed for the list view.
				return false;
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
	}

	 /**
	  * getNetWorkType compares against the literals 2 and 13 rather than these constants.
	  */
	 public final int NETWORKTYPE_4G = 13;
	    public final static int NETWORKTYPE_INVALID = 0;
	    public final static int NETWORKTYPE_WAP = 1;
	    public final static int NETWORKTYPE_2G = 2;

	    public final static int NETWORKTYPE_3G = 3;
	    public final static int NETWORKTYPE_WIFI = 4;
	/*
     * 获取移动网络的类型
     */
    private int isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        telephonyManager.getNetworkType();

        return telephonyManager.getNetworkType();
    }
    /**
     * Static, so the label is shared by every instance. It keeps its previous value when the
     * active connection is neither "WIFI" nor "MOBILE", because no branch assigns it in that case.
     */
    static String mNetWorkType;
    /*
     * 获取当前的网络状态 ：没有网络，WIFI，2G，3G，4G
     */

    public  String getNetWorkType(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A null active network, or one that is present but not connected, both fall through to
        // "0".
        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();

            if (type.equalsIgnoreCase("WIFI")) {
            	mNetWorkType = "WIFI";
            } else if (type.equalsIgnoreCase("MOBILE")) {
                Proxy.getDefaultHost();
                
                int network = isFastMobileNetwork(context);
                if(network == 2){
                	mNetWorkType = "2G";
                }else if(network == 13){
                	mNetWorkType = "4G";
                }else{
                	mNetWorkType = "3G";
                }
            }
        } else {
        	mNetWorkType = "0";
        }

        return mNetWorkType;
    }
   

	/**
	 * Registered in initView for "com.dorvonor.china.DEllITE" only; it clears the category list,
	 * which disables child clicks, and fetches the list again from the server.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			list = new ArrayList<>();
			getDate();
		}
	};
	/**
	 * Handles every action registered in onCreateView. The checks are separate ifs rather than
	 * else-ifs, so each action string is tested in turn, although only one matches a given intent.
	 */
	BroadcastReceiver receiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("LeaveMsgInit".equals(action)) {
			}
			// These two actions re-render from the cached JSON without a network call.
			// "com.dorvonor.china.DEllITE" also reaches receiver, which fetches fresh data
			// afterwards.
			if ("com.dorvonor.china.PULLTX".equals(action)) {
				nowifi(FriendListAndCircleMessageHelper.getString("fsjsonstring", ""));
			} else if("com.dorvonor.china.DEllITE".equals(action)){
				nowifi(FriendListAndCircleMessageHelper.getString("fsjsonstring", ""));
			}
			if (intent.getAction().equals("ISONLINE")) {
				isonline = intent.getStringExtra("isonline").toString();
				Log.e("isonline", "isoline" + intent.getExtras());
				// "online", "offline" and "ml" all start a refresh; "offline" first clears the
				// server address and shows a toast, and the try block keeps any failure there from
				// skipping the refresh.
				if (isonline.equals("online")) {
					parent.setRefreshing();
				}
				if (isonline.equals("offline")) {
					try {
						SysConstants.SERVER_IP = "";
						Toast.makeText(getActivity(), "无法连接，请查看是否为离线状态", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {

					}
					parent.setRefreshing();
				} else if (isonline.equals("ml")) {
					parent.setRefreshing();
				}

			}
			if (intent.getAction().equals("DEllITE")) {
				list = new ArrayList<>();
				getDate();
			}
			if (intent.getAction().equals("ONLINE_STATU")) {
				isonline_statu = intent.getStringExtra("isonlien_statu").toString();
				Log.e("isonlien_statu", "isonlien_statu" + intent.getExtras().toString());
				if (isonline_statu.equals("online")) {
					parent.setRefreshing();
				}
				if (isonline_statu.equals("offline")) {
					// Returns early for "offline" because none of the later action checks can
					// match an "ONLINE_STATU" intent anyway.
					return;
				} else if (isonline_statu.equals("first")) {
					parent.setRefreshing();
				}
			}
			if (intent.getAction().equals("MOVEGROUP")) {
				// parseResponses sends this action with "movegroup" = "1" after a successful
				// blacklist move, so the list refreshes and shows the friend in the blacklist
				// group.
				if (intent.getStringExtra("movegroup").equals("1")) {
					parent.setRefreshing();
				}
			}
			if (intent.getAction().equals("GROUPMANAGE")) {
				if (intent.getStringExtra("groupmanage").equals("1")) {
					// Unlike the other group actions, a group-manage change refetches directly
					// instead of going through the refresh spinner.
					list = new ArrayList<>();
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
             //更新升级
            // 获取到开始下载的广播
            if (intent.getAction().equals("STARTDOWNLOAD")) {
                // Creates the progress dialog that the later "DOWNLOAD" broadcasts update; its
                // maximum is the "fileTotalSize" extra, and an absent extra gives 0. The
                // preference flags record that an update download is in progress.
                downloadDialog = new ProgressDialog(getActivity());
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.show();
                 update_size = intent.getIntExtra("fileTotalSize", 0);
                SharedPrefereceHelper.putString("update_size", update_size);
                SharedPrefereceHelper.putString("initupdate", "2");
                SharedPrefereceHelper.putString("isfirstupdate", "1");
                downloadDialog.setMax(update_size);
            }
            // 获取到更新进度的广播
            if (intent.getAction().equals("DOWNLOAD")) {
                // The "download" extra equal to "-1", the string form of DOWNLOAD_ERROR, marks a
                // failed download: the dialog closes, the in-progress flags are cleared and the
                // partial file at path is deleted.
                int update_downloadedSize = intent.getIntExtra("update_downloadedsize", 0); // 获取下载进度
                downloadDialog.setProgress(update_downloadedSize);// 显示大小
                if (String.valueOf(DOWNLOAD_ERROR).equals(intent.getStringExtra("download"))) {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    SharedPrefereceHelper.putString("isfirstupdate", "");
                    SharedPrefereceHelper.putString("initupdate", "");
                     if (path != null) {
                    FileUtils.delete(path.toString());}
                }
            }
            if (intent.getAction().equals("DOWNLOADED")) {
                // On completion the in-progress flags are cleared and the toast names the folder
                // stored under the "filepath" preference.
                downloadDialog.dismiss();
                SharedPrefereceHelper.putString("isfirstupdate", "");
                SharedPrefereceHelper.putString("initupdate", "");
                String filepath =  SharedPrefereceHelper.getString("filepath", "");
                Toast.makeText(getActivity(), "文件下载完成"+" "+filepath+" " +"路径下", Toast.LENGTH_SHORT).show();
            }
           
            // 获取到下载错误的广播
            if (intent.getAction().equals("DOWNLOADERROR")) {
                intent.getStringExtra("download_msg");
                // Performs the same cleanup as the error case of "DOWNLOAD": it closes the dialog,
                // clears the flags and deletes the partial file when path is known.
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
        }

    };

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears the blacklist id so that no group counts as the blacklist until a fresh parse
		// sets it again.
		SharedPrefereceHelper.putString("BlackListId", "");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ISONLINE");
		intentFilter.addAction("ONLINE_STATU");
		intentFilter.addAction("DEllITE");
		intentFilter.addAction("MOVEGROUP");
		intentFilter.addAction("GROUPMANAGE");
		intentFilter.addAction("RENAME");
		intentFilter.addAction("ADDFRIENDS");
		intentFilter.addAction("ADDSUCCESS");
		intentFilter.addAction("NONET");
		intentFilter.addAction("HASNET");
		intentFilter.addAction("com.dorvonor.china.PULLTX");
		intentFilter.addAction("com.dorvonor.china.DEllITE");
		intentFilter.addAction("DOWNLOAD");
		intentFilter.addAction("STARTDOWNLOAD");
		intentFilter.addAction("DOWNLOADERROR");
		intentFilter.addAction("DOWNLOADED");
		intentFilter.addAction("LeaveMsgInit");
		// receiver1 is registered here and unregistered in onDestroy through unRegisterReceiver;
		// receiver is registered separately in initView.
		getActivity().registerReceiver(receiver1, intentFilter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	

	/**
	 * Both receivers must already be registered: Android's unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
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

	/**
	 * The order of steps matters here. The adapter is bound to the same fansGroups instance that
	 * nowifi clears and refills, the listeners are installed, init adds the header and the child
	 * click, and only then does startRefreshLoading trigger the first load.
	 */
	@Override
	public void initView() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorvonor.china.DEllITE");
		getActivity().registerReceiver(receiver, filter);
		delfut_text = (TextView) mBaseView.findViewById(R.id.delfut_text);
		parent = (PullToRefreshIphoneTreeView) mBaseView.findViewById(R.id.ip_scroll_parent);
		parent.setOnRefreshListener(this);
		isOffice = SharedPrefereceHelper.getString("isOffice", "");
		mIphoneTreeView = parent.getRefreshableView();
		mIphoneTreeView.setScrollbarFadingEnabled(true);
		mIphoneTreeView.setDividerHeight(0);
		mIphoneTreeView.setCacheColorHint(getResources().getColor(R.color.tm));
		mIphoneTreeView.setSelector(android.R.color.transparent);
		mIphoneTreeView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mExpAdapter = new ExpAdapter1(mContext, fansGroups, mIphoneTreeView, mSearchView, "2");
		mIphoneTreeView.setAdapter(mExpAdapter);
		mSearchView = (View) mBaseView.findViewById(R.id.search);
		// Gives accordion behaviour: expanding one group collapses every other expanded group.
		mIphoneTreeView.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < mExpAdapter.getGroupCount(); i++) {
					if (i != groupPosition) {
						if (mIphoneTreeView.isGroupExpanded(i)) {
							mIphoneTreeView.collapseGroup(i);
						}
					}
				}
			}
		});
		// Long-pressing a friend opens an action sheet and long-pressing a group header offers
		// group management. The packed type of id picks the branch, and group and child indexes
		// are then recovered from the flat position.
		mIphoneTreeView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
				boolean result = false;
				int groupPosition;
				int childPosition;
				if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					ExpandableListView listView = (ExpandableListView) parent;
					long packedPos = listView.getExpandableListPosition(position);
					groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
					childPosition = ExpandableListView.getPackedPositionChild(packedPos);
					// Ignores long-presses when the category list is shorter than the tapped group
					// index, for example while a refresh has emptied it.
					if (groupPosition >= list.size()) {
						return false;
					}
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View layout = inflater.inflate(R.layout.photo_choose_dialog, null);
					Button btn_pick_photo = (Button) layout.findViewById(R.id.btn_pick_photo);
					Button btn_take_photo = (Button) layout.findViewById(R.id.btn_take_photo);
					Button btn_cancle = (Button) layout.findViewById(R.id.btn_cancle);
					Button btn_blackName = (Button) layout.findViewById(R.id.btn_blackName);
					final MyQQDialog dialog = new MyQQDialog(getActivity(), layout);
					// Inside the blacklist group the sheet offers only removal. That reuses the
					// move screen with the current group id, so the user picks a new group there.
					if (list.get(groupPosition).equals(SharedPrefereceHelper.getString("BlackListId", ""))) {
						btn_pick_photo.setText("移出黑名单");
						btn_take_photo.setVisibility(View.GONE);
						btn_pick_photo.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancelDialog();
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
										.setTitle(fansGroups	.get(groupPosition)
														.getFansModels()
														.get(childPosition).getUserNickName())
										.setMessage("移出黑名单")
										.setCancelable(false)
										.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														Intent intent = new Intent(getActivity(),FriendGrapActivity.class);
														intent.putExtra("gruopList",(ArrayList<GroupModel>) fansGroups);
														intent.putExtra("friendid",fansGroups.get(groupPosition).getFansModels().get(childPosition).getUserid());
														intent.putExtra("groupid", list.get(groupPosition));
														intent.putExtra("fans",fans);
														startActivity(intent);
													}
												}).setNegativeButton("取消",
												null);
										builder.create().show();
							}
						});
					} else {
						// Outside the blacklist group the sheet offers move, delete and blacklist.
						// Move and blacklist each ask for confirmation first; delete goes through
						// showMyDialog.
						btn_pick_photo.setText("移动好友");
						btn_take_photo.setText("删除好友");
						btn_blackName.setVisibility(View.VISIBLE);
						btn_pick_photo.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancelDialog();
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
										.setTitle(fansGroups.get(groupPosition).getFansModels()
										.get(childPosition).getUserNickName()).setMessage("移动分组")
										.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(getActivity(),FriendGrapActivity.class);
												intent.putExtra("gruopList",(ArrayList<GroupModel>) fansGroups);
												intent.putExtra("friendid",fansGroups.get(groupPosition).getFansModels().get(childPosition).getUserid());
												intent.putExtra("groupid", list.get(groupPosition));
												intent.putExtra("fans",fans);
												startActivity(intent);
											}
										}).setNegativeButton("取消", null);
										builder.create().show();
							}
						});
						btn_take_photo.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								showMyDialog(R.string.delete_friend, groupPosition, childPosition);
								dialog.cancelDialog();
							}
						});
						btn_cancle.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancelDialog();
							}
						});
						btn_blackName.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.cancelDialog();
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
										.setTitle(fansGroups.get(groupPosition).getFansModels().
												get(childPosition).getUserNickName())
										.setMessage("将对方加入黑名单后你将无法接受到对方的消息！").setCancelable(false).
										setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Blacklisting is a move from the friend's current
												// category to the blacklist category with "isBlack"
												// = "1". The nickname is saved so that the success
												// toast in parseResponses can name the friend.
												HashMap<String, String> params = new HashMap<>();
												params.put("friendid",fansGroups.get(groupPosition).getFansModels()
														.get(childPosition).getUserid());
												params.put("fromCategoryid",list.get(groupPosition));
												params.put("toCategoryid",SharedPrefereceHelper.getString("BlackListId",""));
												params.put("userid",userid);
												params.put("isBlack", "1");
												userNickName = fansGroups.get(groupPosition)
														.getFansModels().get(childPosition).getUserNickName();
												NBRequest request = new NBRequest();
												request.sendRequest(hanler,"friend/moveFriend.ctl", params,"POST", "JSON");
												// Records the blacklisted friend's id in preferences
												// under "friendIdDelete".
												SharedPrefereceHelper.putString("friendIdDelete",fansGroups.get(groupPosition).getFansModels()
																.get(childPosition).getUserid());
											}
										}).setNegativeButton("取消", null);
										builder.create().show();
							}
						});
					}
					dialog.showDialog();
					result = true;
				} else if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					ExpandableListView listView = (ExpandableListView) parent;
					long packedPos = listView.getExpandableListPosition(position);
					groupPosition = ExpandableListView.getPackedPositionGroup(packedPos);
					childPosition = ExpandableListView.getPackedPositionChild(packedPos);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage("管理分组").setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(getActivity(), GroupManageActivity.class);
									intent.putExtra("gruopList", (ArrayList<GroupModel>) fansGroups);
									intent.putExtra("model", "2");
									intent.putExtra("fans", fans);
									startActivity(intent);
								}
							}).setNegativeButton("取消", null);
					builder.create().show();
					result = true;
				}
				// Returns true only for child or group presses, consuming them so that no ordinary
				// click follows.
				return result;
			}

		});
		init();
		SharedPrefereceHelper.putString("isleaveMsg", "");
		startRefreshLoading();
	}

	/**
	 * Builds and shows a new dialog only when none is showing, so repeated taps cannot stack
	 * delete confirmations; OK calls delete with the same positions.
	 */
	public void showMyDialog(int msgStr, final int groupPosition,final int childPosition) {
		if (null == mDialog || !mDialog.isShowing()) {
			mDialog = new AlertDialog.Builder(getActivity()).setMessage(msgStr).setTitle(fansGroups	.get(groupPosition)
							.getFansModels().get(childPosition).getUserNickName())
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							delete(groupPosition, childPosition);
							dialog.cancel();
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
			mDialog.show();
		}
	}

	/**
	 * The delete request carries no list positions, so they are stored on the handler first.
	 * MyHanler hands them to parseResponses, which uses them to find the deleted friend when the
	 * response arrives.
	 */
	public void delete(int groupPosion, int childPosition) {
		HashMap<String, String> params = new HashMap<>();
		params.put("friendId",fansGroups.get(groupPosion).getFansModels().get(childPosition).getUserid());
		params.put("userid", SharedPrefereceHelper.getString("userid", ""));
		hanler.setChildPosition(childPosition);
		hanler.setGroupPosition(groupPosion);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("friend/deleteFriendsCircle.ctl");
		nbRequest.sendRequest(hanler, "friend/deleteFriendsCircle.ctl", params, "POST", "JSON");
	}

	/**
	 * 初始化加载
	 */
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();
	}

	/**
	 * 抓取最新数据
	 */
	public void getDate() {
		System.out.println("开始发送请求");
		getNetWorkType(getActivity());
		HashMap<String, String> params = new HashMap<>();
		params.put("userid", SharedPrefereceHelper.getString("userid", ""));
		params.put("model", "2");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(hanler, "friend/getOtherFriend.ctl", params, "POST", "JSON");
	}

	/**
	 * The mode comes from the two include flags: both true gives BOTH, only start gives
	 * PULL_FROM_START, only end gives PULL_FROM_END, and neither gives DISABLED. With first set,
	 * the start labels are written whatever the flags say. isAdded guards every getResources call,
	 * which would fail on a detached fragment.
	 */
	private void initPullToRefreshLabel(boolean first, boolean includeStart, boolean includeEnd) {

		if (includeStart && includeEnd) {
			parent.setMode(Mode.BOTH);
		} else if (includeStart) {
			parent.setMode(Mode.PULL_FROM_START);
		} else if (includeEnd) {
			parent.setMode(Mode.PULL_FROM_END);
		} else {
			parent.setMode(Mode.DISABLED);
		}

		if (!first) {
			// 统一设置标签
			if (includeStart) {
				ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
				if (isAdded()) {
					startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));
					startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
					startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
				}
			}
			if (includeEnd) {
				ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false, true);
				if (isAdded()) {
					endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
					endLabels.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
					endLabels.setRefreshingLabel(getResources().getString(R.string.loading_more));
				}
			}
		} else {
			// 第一次进入 下拉刷新
			ILoadingLayout startLabels = (ILoadingLayout) parent.getLoadingLayoutProxy(true, false);
			if (isAdded()) {
				startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));
				startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
				startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
			}
		}
	}

	/**
	 * Reports every context-menu item as handled without acting on it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		return true;
	}

	/**
	 * 从网络获取数据
	 */
	private List<GroupModel> fansGroups = new ArrayList<>();
	// 写入数据库的好友列表
	private List<FriendModel> listUsers = new ArrayList<FriendModel>();

	@Override
	public void loadData() {

	}

	/**
	 * Asks for the latest version of type "1" with a GET; parseResponse handles the
	 * "version/getLastVersion.ctl" result.
	 */
	public void update() {
		 HashMap<String, String> param = new HashMap<>();
        param.put("type", "1");
        NBRequest request = new NBRequest();
        request.sendRequest(resultHandler, "version/getLastVersion.ctl", param, "GET", "JSON");
	}

	/**
	 * Renders a friend-list response. Code "0" rebuilds the groups, category ids, online flags and
	 * preferences and saves the friends to the database; any other code empties the list and shows
	 * the placeholder text. Input that is not a JSON object throws and is caught silently, leaving
	 * the screen unchanged.
	 */
	public void nowifi(String json) {
		try {
			list3 = new ArrayList<List<String>>();
			listUsers = new ArrayList<FriendModel>();
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj != null) {
				if (jsonObj.has("code")) {
					Object obcode = jsonObj.get("code");
					String x = obcode.toString();
					if ("0".equals(x)) {
						// 执行返回字符串
						mIphoneTreeView.setVisibility(View.VISIBLE);
						delfut_text.setVisibility(View.GONE);

						JSONArray array = jsonObj.getJSONArray("body");

						// Clears in place rather than reassigning, so the adapter, which holds
						// this list, sees the new groups after notifyDataSetChanged.
						if (fansGroups != null) {
							fansGroups.clear();
						}
						list = new ArrayList<>();
						builder = new StringBuilder();
						builder2 = new StringBuilder();
						// Each group is processed in body order. For example, two groups titled
						// "A" and "B" with ids "1" and "2" leave builder as "A,B,", builder2 as
						// "1,2," and list as ["1","2"].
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
								// The group of type 9 becomes the blacklist group; if several
								// groups have that type, the last one wins.
								if (js.getInt("type") == 9) {
									SharedPrefereceHelper.putString("BlackListId", js.getString("categroyid"));
								}
							}
							JSONArray array2 = js.getJSONArray("friends");
							List<String> listchild = new ArrayList<>();
							for (int j = 0; j < array2.length(); j++) {
								JSONObject js1 = array2.getJSONObject(j);
								// Only friends that have an "isOnline" field add an entry to the
								// group's flag list; every friend becomes a FansModel.
								if (js1.has("isOnline")) {
									listchild.add(js1.getString("isOnline"));
									if (!"0".equals(js1.getString("isOnline"))) {
										Log.d("tag", "===================总长度：" + array2.length() + "j=" + j);
									}
								}
								FansModel model = new FansModel(js1);
								listUsers.add(model);
							}
							// Written once per group, so after the loop the preferences hold the
							// titles and ids of all groups.
							SharedPrefereceHelper.putString("ClientGroupName", builder.toString());
							SharedPrefereceHelper.putString("ClientCategoryid", builder2.toString());
							list3.add(listchild);
						}
						String str = SharedPrefereceHelper.getString("intentActivity", "");
						// "yes" forces a new adapter bound to the view and then resets the flag;
						// otherwise the existing adapter is notified of the refilled list.
						if ("yes".equals(str)) {
							mExpAdapter = new ExpAdapter1(mContext, fansGroups, mIphoneTreeView, mSearchView, "2");
							mIphoneTreeView.setAdapter(mExpAdapter);
							SharedPrefereceHelper.putString("intentActivity", "");
						} else {
							mExpAdapter.notifyDataSetChanged(); // 配置数据
						}
						DataBase.getInstance(getActivity()).insertFriends(listUsers);
					} else {
						// Whatever the message says, the groups are cleared, the adapter is
						// notified and the placeholder text is shown.
						String message = jsonObj.get("message").toString();
						if(!"分组列表为空".equals(message)){
							fansGroups.clear();
							mExpAdapter.notifyDataSetChanged();
						}
						fansGroups.clear();
						mExpAdapter.notifyDataSetChanged();
						delfut_text.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Always stops the refresh animation first, then branches on the request URL: blacklist move,
	 * delete, or anything else, which is treated as a friend-list response. Any exception falls
	 * back to rendering the cached list.
	 */
	public void parseResponses(NBRequest request,int groupPosition,int childPosition) {
		parent.onRefreshComplete();
		try {
			JSONObject jsonObj = request.getJSONObject();
			// 拉黑好友
			if("friend/moveFriend.ctl".equals(request.getUrl())){
				if (jsonObj != null) {
					if (jsonObj.has("code")) {
						Object obcode = jsonObj.get("code");
						String x = obcode.toString();
						if ("0".equals(x)) {
							Intent intent = new Intent();
							intent.setAction("MOVEGROUP");
							intent.putExtra("movegroup", "1");
							getActivity().sendBroadcast(intent);
							Toast.makeText(getActivity(), "将" + userNickName + "添加入黑名单", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
			// 删除 好友
			if ("friend/deleteFriendsCircle.ctl".equals(request.getUrl())) {
				if (jsonObj != null) {
					if (jsonObj.has("code")) {
						Object obcode = jsonObj.get("code");
						String x = obcode.toString();
						if ("0".equals(x)) {
							Toast.makeText(getActivity(), "删除好友成功", Toast.LENGTH_LONG).show();
							// Uses the positions saved by delete; they must still point at the
							// deleted friend when the response arrives.
							DataBase.getInstance(getActivity()).deleteFriend(fansGroups.get(groupPosition).getFansModels().get(childPosition));
							UserSettingTable.deleteConsumeMsgById2(getActivity(),fansGroups.get(groupPosition).getFansModels().get(childPosition).getUserid());
							Intent intent = new Intent("delete");
            				AppApplication.getInstance().getLocalBroadcastManager().sendBroadcast(intent);
            				
							Intent intent1 = new Intent();
							intent1.setAction("com.dorvonor.china.DEllITE");
							intent1.putExtra("friendid", fansGroups.get(groupPosition).getFansModels().get(childPosition).getUserid());
							getActivity().sendBroadcast(intent1);
							AppApplication.getInstance().getLocalBroadcastManager().sendBroadcast(intent1);
						}
					}
				}
			} else if (!"friend/moveFriend.ctl".equals(request.getUrl())) {
					if (jsonObj == null) { 
						nowifi(FriendListAndCircleMessageHelper.getString("fsjsonstring", "")); 
					}else { 
						FriendListAndCircleMessageHelper.putString("fsjsonstring",jsonObj.toString()); 
						nowifi(jsonObj.toString()); 
					}
			}
		} catch (Exception e) {
			// On any parsing failure the last cached list is shown instead.
			nowifi(FriendListAndCircleMessageHelper.getString("fsjsonstring", ""));
		}
	}

	@Override
	public void notifyData() {
		if (mExpAdapter != null) {
			mExpAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// rl_groupmanage opens group management with the current groups; rl_group opens the circle
		// screen with no extras.
		case R.id.rl_groupmanage:
			Intent intent = new Intent(getActivity(),GroupManageActivity.class);
			intent.putExtra("gruopList",(ArrayList<GroupModel>) fansGroups);
			startActivity(intent);
			break;
		case R.id.rl_group:
			Intent intent1 = new Intent(getActivity(),CircleManger.class);
			startActivity(intent1);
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
		// Emptying the category list disables child clicks until the fetch that follows has been
		// parsed.
		list = new ArrayList<>();
		SharedPrefereceHelper.getString("isleaveMsg", "");
		getDate();
	}

	/**
	 * Receives NBRequest results as msg.obj and routes them back into the fragment; its position
	 * fields exist only for delete responses.
	 */
	public class MyHanler extends Handler {
		
		private int groupPosition, childPosition;

		public int getGroupPosition() {
			return groupPosition;
		}

		public int getChildPosition() {
			return childPosition;
		}

		/**
		 * Each setter returns the value it was given.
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
			super.handleMessage(msg);
			switch (msg.what) {
			// On a network error it stops the spinner, restores pull-from-start mode and shows the
			// cached list, so the screen keeps its last known content.
			case SysConstants.NET_ERROR:
				NBRequest request2 = (NBRequest) msg.obj;
				if (request2 != null) {
					Toast.makeText(getActivity(), "网络异常，请检查网络是否开启", Toast.LENGTH_SHORT).show();
					parent.onRefreshComplete();
					initPullToRefreshLabel(false, true, false);
					nowifi(FriendListAndCircleMessageHelper.getString("fsjsonstring", ""));
					Log.d("FriendsListFragment","=================" + FriendListAndCircleMessageHelper.getString("fsjsonstring", ""));
				}
				break;
			case SysConstants.RESPONSE_SUCCESS:
				NBRequest request = (NBRequest) msg.obj;
				if (request != null) {
					DebugLog.logi("jstxActivity---> : " + request.getUrl()+ ",m_requestTag: " + request.getRequestTag());
					String code = request.getCode();
					// A delete response skips notifyData, because its refresh comes from the
					// broadcasts sent in parseResponses.
					if ("friend/deleteFriendsCircle.ctl".equals(request.getUrl())) {
						parseResponses(request,getGroupPosition(),getChildPosition());
						dissmisshead();
						dismissDialog();
					}else{
						parseResponses(request,getGroupPosition(),getChildPosition());
						// For the other responses the adapter is notified only when the request's
						// code is "0"; dialogs are dismissed either way.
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

	/**
	 * Handles the version check. The file name is the part of fileUrl after its last "/"; for
	 * example "dir/app.apk" gives "app.apk", and a value with no "/" is used whole. The target
	 * folder "htkapp" under external storage is created, or recreated when a plain file has that
	 * name.
	 */
	@Override
	public void parseResponse(NBRequest request) {
        Log.e("request","request+"+request);
        String code = request.getCode();
        try {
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
                    int index = fileUrl.lastIndexOf("/");
                    String fileName = fileUrl.substring(index + 1);
                    // 声明文件存放地址；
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
                    // 声明当前版本号
                    String clientVersion = Tool.getVersionName();
                    helper = new UpdateHelper(getActivity());
                    // 判断版本号是否一致
                    if (helper.checkUpdate(versionCode, clientVersion)) {
                        CustomDialog
                                .getInst()
                                .showUpdateConfirmDialog(
                                        getActivity(),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                File file = new File(path);
                                                boolean isDownloadSuccess = SharedPrefereceHelper
                                                        .getBoolean("isDownloadSuccess",
                                                                false);
                                                if (file != null
                                                        && file.exists()
                                                        && isDownloadSuccess) {
                                                    OpenFileHelper ofp = new OpenFileHelper(
                                                            getActivity());
                                                    ofp.openFile(file);
                                                } else {

                                                    // If the folder could not be created, the download
                                                    // goes to "htkapp.apk" in the storage root instead,
                                                    // and any old file there is deleted first.
                                                    if (!file.getParentFile()
                                                            .exists()) {
                                                        path = Environment.getExternalStorageDirectory()
                                                                + File.separator
                                                                + "htkapp.apk";
                                                        File file2 = new File(
                                                                path);
                                                        if (file2.exists()) {
                                                            file2.delete();
                                                        }
                                                    }
                                                    // 开启Update service
                                                    // 文件下载
                                                    Intent intent = new Intent(
                                                            getActivity(),
                                                            UpdateService.class);
                                                    intent.putExtra("url",
                                                            fileUrl);
                                                    intent.putExtra("path",
                                                            path);
                                                    getActivity().startService(intent);
                                                }
                                            }
                                        }, updateCancelListener);
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(
                                getActivity()).setMessage("当前已是最新版本！")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                        dialog.show();
                    }
                }
            } else {
                // A non-zero code takes no action whatever the message is.
                if (request.getMessage().equals("")) {

                } else {

                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing fileUrl, is logged and reported as a failed update
            // check.
            Log.e("SupplierFragment", "parseResponse", e);
            Toast.makeText(getActivity(), "检查更新失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Created by the "STARTDOWNLOAD" broadcast; the "DOWNLOAD" and "DOWNLOADED" handlers use it
     * afterwards.
     */
    private ProgressDialog downloadDialog;
    private int downloadedSize = 0;// 已经下载的大小
    private int fileTotalSize = 0;
    private static final int START_DOWNLOAD = 0;// 更新进度条的常量
    private static final int DOWNLOADING = 1;// 更新进度条的常量
    private static final int DOWNLOADED = 2;// 下载完成的常量
    /**
     * Total size from the "fileTotalSize" extra; it becomes the progress dialog's maximum.
     */
    private int update_size; // 更新最新文件的大小
    /**
     * Compared in string form, "-1", with the "download" extra to detect a failed download.
     */
    private static final int DOWNLOAD_ERROR = -1;
    /**
     * Set in parseResponse to the download target; the error handlers delete the file at this
     * path.
     */
    private String path; // 下载地址
    private int updateCount = 0;
    /**
     * Passed as the cancel action of the update dialog; it takes no action of its own.
     */
    private DialogInterface.OnClickListener updateCancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }

    };
    private int down_step = 1;// 提示step
    private static final int PREV_CHECK = 10;
}
