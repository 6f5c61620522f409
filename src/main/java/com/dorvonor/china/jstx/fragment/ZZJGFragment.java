/*
 * Shows an organization tree in a pull-to-refresh list and opens a profile or chat screen when a
 * person in it is tapped. initView first fills mDatas from the rows stored locally for the current
 * user; if there are none, it starts a refresh, which posts to the server. parseResponse replaces
 * mDatas with the server's tree and builds a new adapter. A "ZzjgService" broadcast reloads mDatas
 * from the database and posts message 0 to the handler, which updates or creates the adapter.
 * mDatas is shared by all of these paths, and the receiver is registered in initView and
 * unregistered in onDestroy.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.activity.SettingPersonalInfoActivity;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.db.ZZJG;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.ZzjgGsonModel;
import com.dorvonor.china.jstx.model.ZzjgModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.zzjg.bean.FileBean;
import com.dorvonor.china.jstx.zzjg.bean.Node;
import com.dorvonor.china.jstx.zzjg.bean.SimpleTreeAdapter1;
import com.dorvonor.china.jstx.zzjg.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZZJGFragment extends SuperFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView parent;
	private ListView listview;
	private SimpleTreeAdapter1 mAdapter;
	private ProgressDialog dialog;
	/**
	 * Read once, when the fragment object is constructed; it is "" if no user id has been saved
	 * yet.
	 */
	private String userid = SharedPrefereceHelper.getString("userid", "");
	private ArrayList<ZzjgModel> list;
	private List<FileBean> mDatas;
	private String leaf;
	private int userStatus;
	private String userId2;
	private String imgIcon;
	private HashMap<String, Boolean> map;
	private ArrayList<ZzjgModel> zzlist;

	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// mDatas is cleared in place rather than replaced, so it stays the same list object
			// that was passed to the adapter.
			zzlist = ZZJG.fetchUserAllZZJG(mContext, userid);
			mDatas.clear();
			// An empty reload leaves mDatas cleared but posts no message, so the handler is not
			// told to redraw.
			if (zzlist.size() > 0) {
				 for(int i= 0;i<zzlist.size();i++){
					 ZzjgModel zzjgModel = zzlist.get(i);
					 
					 // The last two fields are "" because stored rows carry no company or
					 // department name; the server path fills them.
					 mDatas.add(new FileBean(zzjgModel.getcId(),zzjgModel.getpId(),zzjgModel.getName(),zzjgModel.getObligate1(),zzjgModel.getUserStatus(),
							 zzjgModel.getImgIcon(),zzjgModel.getObligate2(),zzjgModel.getObligate3(),"",""));
				
				 }
				handler.sendEmptyMessage(0);
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.zzjg_fragment;
	}

	@Override
	public void initView() {
		super.initView();
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("加载中...");
		dialog.setCancelable(false);
		parent = (PullToRefreshListView) mBaseView.findViewById(R.id.scroll_parent);
		parent.setOnRefreshListener(this);
		listview = parent.getRefreshableView();
		listview.setScrollbarFadingEnabled(true); // 设置是否自动隐藏滚动条
		listview.setDividerHeight(0);
		listview.setCacheColorHint(getResources().getColor(R.color.tm));
		listview.setSelector(android.R.color.transparent);
		listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// mDatas is created before the receiver is registered at the end of this method, so
		// onReceive never sees it as null.
		zzlist = ZZJG.fetchUserAllZZJG(mContext, userid);
		mDatas = new ArrayList<FileBean>();
		if (zzlist.size() > 0) {
			 for(int i= 0;i<zzlist.size();i++){
				 ZzjgModel zzjgModel = zzlist.get(i);
				 mDatas.add(new FileBean(zzjgModel.getcId(),zzjgModel.getpId(),zzjgModel.getName(),zzjgModel.getObligate1(),zzjgModel.getUserStatus(),
						 zzjgModel.getImgIcon(),zzjgModel.getObligate2(),zzjgModel.getObligate3(),"",""));
			 }
			try {
				// The adapter constructor can throw the checked IllegalAccessException, so it is
				// built inside try.
				mAdapter = new SimpleTreeAdapter1<FileBean>(listview, getActivity(),
						mDatas, 0);
				listview.setAdapter(mAdapter);
				noteClick();
				// With (false, true, false) only pull-down is enabled, and it gets the pull-down
				// labels.
				initPullToRefreshLabel(false, true, false);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}else{
			// With no stored rows, the list is put into its refreshing state. In this library that
			// reaches onRefresh and so loadDatas, and the handler builds the first adapter later.
			startRefreshLoading();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ZzjgService");
		getActivity().registerReceiver(receiver, intentFilter);

	}

	@Override
	public void onDestroy() {
		// Balances the registerReceiver call in initView; without it the activity would keep
		// delivering broadcasts to a destroyed fragment.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void loadDatas() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The only request parameter is the saved userAisinNum, sent as "" if none is stored.
		map.put("userAisinNum", SharedPrefereceHelper.getString("userAisinNum", ""));
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest1(resultHandler, "chat/getDepartment.ctl", map, "POST", "JSON", 50000000);
	}

	@Override
	public void parseResponse(NBRequest request) {
		// Called first so the refresh spinner stops even when the body is null or the code is not
		// 0.
		parent.onRefreshComplete();
		Log.e("刷新开始---", "-----------");
		JSONObject obj = request.getJSONObject();
		if (obj != null) {
			// Code 1 shows a toast, code 0 is parsed, and any other code, or none, is ignored.
			int s = obj.optInt("code", -1);
			if (s == 1) {
				Toast.makeText(getActivity(), "没有权限或没有被激活，请联系管理员授权", Toast.LENGTH_SHORT).show();
			}
			if (s == 0) {

				if (obj.has("message")) {
					JSONArray messageArray;
					try {
						messageArray = obj.getJSONArray("message");

						// mDatas is cleared only once a "message" array has been read. If
						// getJSONArray throws, the old tree stays on screen. If an element fails
						// partway through the loop, mDatas keeps the entries added so far and no
						// new adapter is built.
						if (mDatas.size() > 0) {
							mDatas.clear();
						}
						for (int i = 0; i < messageArray.length(); i++) {
							JSONObject string = messageArray.getJSONObject(i);
							Gson gson = new Gson();
							ZzjgGsonModel zzjgModel = gson.fromJson(string.toString(), ZzjgGsonModel.class);

							// Adding "" turns the status into text, matching the string status
							// that stored rows supply, so the click handler can test it the same
							// way.
							mDatas.add(new FileBean(zzjgModel.getId(), zzjgModel.getPid(), zzjgModel.getText(),
									zzjgModel.getLeaf(), zzjgModel.getUserStatus() + "", zzjgModel.getImgIcon(),
									zzjgModel.getLimit(), zzjgModel.getPostName(), zzjgModel.getCompanyName(),
									zzjgModel.getDeptName()));
						}
						try {
							// A fresh adapter is built for each successful response instead of
							// notifying the old one.
							mAdapter = new SimpleTreeAdapter1<FileBean>(listview, getActivity(), mDatas, 0);
							noteClick();
							listview.setAdapter(mAdapter);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						Log.e("刷新结束--", "---------");
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			}

		}

	}

	/**
	 * Reacts only to leaf nodes whose leaf value is exactly "true". An empty status shows a toast.
	 * The current user's own id opens the settings screen. Anyone else opens a private chat built
	 * from the stored friend record.
	 */
	private void noteClick() {
		mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
			@Override
			public void onClick(Node node, int position) {
				if (node.getLeaf().equals("true")){
					if (!"".equals(node.getUserStatus())) {
						if(userid.equals(node.getId())){
							Intent intent = new Intent(getActivity(), SettingPersonalInfoActivity.class);
							getActivity().startActivity(intent);
						}else{
							FriendModel vo=new FriendModel();
							vo.setUserid(userid);
							vo.setFromUserId(node.getId());
							// The lookup is by the current user plus the tapped id. If no record
							// exists, a blank model is used, and the following setters fill in the
							// node's name, icon and ids either way.
							FriendModel friendVo=DataBase.getInstance(getActivity()).getFriendModel(vo);
							if(null==friendVo){
								friendVo=new FriendModel();
							}
							friendVo.setType("0");
							friendVo.setUserNickName(node.getName());
							friendVo.setRemarkName(node.getName());
							friendVo.setUserIcon(node.getImgIcon());
							friendVo.setUserid(userid);
							friendVo.setFromUserId(node.getId());
							Intent intent = new Intent(getActivity(), PrivQunMsgDetailActivity.class);
							// The chat screen receives both the model and the "Friendinfo" origin
							// tag.
							intent.putExtra("FriendModel",friendVo);
							intent.putExtra("whereinto", "Friendinfo");
							getActivity().startActivity(intent);
						}
					}else{
						Toast.makeText(getActivity(),"无法与未注册人员聊天", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * The message's contents are ignored; every message means mDatas has changed.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// An adapter is already attached after a non-empty initView or a server response, so a
			// notify is enough. Otherwise this is the first data after an empty start, and the
			// adapter and click listener are created here.
			if(listview.getAdapter()!=null){
				mAdapter.notifyDataSetChanged();
			}else{
				try {
					mAdapter = new SimpleTreeAdapter1<FileBean>(listview, getActivity(), mDatas, 0);
					listview.setAdapter(mAdapter);
					noteClick();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		};
	};

	String text = "";

	@Override
	public void dissmisshead() {
	}

	@Override
	public void notifyData() {
	}

	@Override
	public void loadData() {
	}

	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		initPullToRefreshLabel(false, true, false);
		parent.setRefreshing();
	}

	/**
	 * Maps the two flags to a mode: both true gives BOTH, start only gives PULL_FROM_START, end
	 * only gives PULL_FROM_END, and neither gives DISABLED. When first is true, only the start
	 * labels are set, whatever the flags say.
	 */
	private void initPullToRefreshLabel(boolean first, boolean includeStart, boolean includeEnd) {
		// Every branch below overwrites this initial value.
		PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.BOTH;
		if (includeStart && includeEnd) {
			mode = PullToRefreshBase.Mode.BOTH;
		} else if (includeStart) {
			mode = PullToRefreshBase.Mode.PULL_FROM_START;
		} else if (includeEnd) {
			mode = PullToRefreshBase.Mode.PULL_FROM_END;
		} else {
			mode = PullToRefreshBase.Mode.DISABLED;
		}
		parent.setMode(mode);
		if (!first) {
			if (includeStart) {
				ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
				// getResources() throws while the fragment is not attached, so labels are set only
				// when isAdded() is true.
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
			ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
			if (isAdded()) {
				startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));
				startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
				startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
			}
		}
	}

	/**
	 * A pull-down, or the programmatic refresh from startRefreshLoading, reloads the tree from the
	 * server.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loadDatas();
	}
}
