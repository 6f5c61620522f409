/*
 * Shows the user's collected fans as an expandable list of groups, refreshed by pulling down.
 * initView sets up the pull-to-refresh container and starts a refresh, and onRefresh then calls
 * loadData to post the company id to the fans endpoint. parseResponse rebuilds two index-aligned
 * lists from the reply: fansGroups holds the groups and list holds each group's category id. It
 * then attaches a new ExpAdapter over fansGroups. Child clicks and long presses read both lists by
 * group position to open the friend's details, the move-to-group screen or group management.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.IphoneTreeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshIphoneTreeView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.AssociationListActivity;
import com.dorvonor.china.jstx.activity.FriendGrapActivity;
import com.dorvonor.china.jstx.activity.FriendInfoActivity;
import com.dorvonor.china.jstx.activity.GroupManageActivity;
import com.dorvonor.china.jstx.adapter.ExpAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.FansModel;
import com.dorvonor.china.jstx.model.GroupModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.FriendListAndCircleMessageHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 粉丝GroupFragment
 */
public class FansListFragment extends SuperFragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<IphoneTreeView> {

	private RelativeLayout groupManage_Btn, association_Btn;

	private IphoneTreeView mIphoneTreeView;
	public ExpAdapter mExpAdapter;
	private View mSearchView;
	
	/**
	 * Holds the groups in server order and is the adapter's data; parseResponse clears and refills
	 * it in place.
	 */
	private HashMap<String, GroupModel> maps = new HashMap<>();
	private List<GroupModel> fansGroups = new ArrayList<GroupModel>();
	private PullToRefreshIphoneTreeView parent;
	/**
	 * Flag sent as the "fans" extra to the group activities and to the adapter.
	 */
	private String fans = "1";

	private TextView delfut_text;
	/**
	 * Category id of each group, kept at the same index as fansGroups; entries are null when the
	 * server omits "categroyid".
	 */
	private List<String> list = new ArrayList<String>();

	private boolean isfans = true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_constact;
	}

	@Override
	public void initView() {
		delfut_text=(TextView) mBaseView.findViewById(R.id.delfut_text);
		parent = (PullToRefreshIphoneTreeView) mBaseView.findViewById(R.id.ip_scroll_parent);
		parent.setOnRefreshListener(this);
		mIphoneTreeView = parent.getRefreshableView();
		mIphoneTreeView.setScrollbarFadingEnabled(true);
		mIphoneTreeView.setDividerHeight(0);
		mIphoneTreeView.setCacheColorHint(getResources().getColor(R.color.tm));
		mIphoneTreeView.setSelector(android.R.color.transparent);
		mIphoneTreeView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		init();
		// Setting the container to refreshing makes it call onRefresh, so the first load runs from
		// here.
		startRefreshLoading();

	}
	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		
		// first=true with start only: pull-down mode and the pull-down labels.
		initPullToRefreshLabel(true, true, false);
		parent.setRefreshing();
	}
	/**
	 * Picks the pull mode from the two include flags, for example (true,false) gives
	 * PULL_FROM_START and (false,false) gives DISABLED. When first is true, only the pull-down
	 * labels are set, whatever the flags are.
	 */
	private void initPullToRefreshLabel(boolean first, boolean includeStart, boolean includeEnd) {
		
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
				// getResources needs the fragment attached to an activity, so labels are set only
				// when isAdded is true.
				if (isAdded()) {
					proxy.setPullLabel(getResources().getString(R.string.pull_down_refresh));
					proxy.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
					proxy.setRefreshingLabel(getResources().getString(R.string.refreshing_now));

				}
			}
			if (includeEnd) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(false, true);
				if (isAdded()) {
					proxy.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
					proxy.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
					proxy.setRefreshingLabel(getResources().getString(R.string.loading_more));
					
				}
			}

		} else {
			// First call: only the pull-down labels are set.
			ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
			if (isAdded()) {
				proxy.setPullLabel(getResources().getString(R.string.pull_down_refresh));
				proxy.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
				proxy.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
			}
		}

	}

	@Override
	public void initData() {
		super.initData();
	}
	
	private void init() {
		
		mIphoneTreeView.setHeaderView(LayoutInflater.from(getActivity()).inflate
				(R.layout.fragment_constact_head_view, mIphoneTreeView, false));
		mIphoneTreeView.setGroupIndicator(null);
		mIphoneTreeView.setOnLongClickListener(new View.OnLongClickListener() {
			
			
			@Override
			public boolean onLongClick(View v) {
				ToastUtils.showToast(getActivity(), "长按");
				return false;
			}
		});
		
		mIphoneTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Group and child positions index straight into fansGroups, which matches the
				// adapter's data.
				FansModel fansModel = fansGroups.get(groupPosition).getFansModels().get(childPosition);
				Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
				intent.putExtra("vo", fansModel);
				// The category id comes from the parallel list at the same group position.
				intent.putExtra("groupid", list.get(groupPosition));
				intent.putExtra("isfans", true);
				startActivityForResult(intent, 0);
				return false;
			}
		});
		// 长点监听事件
		mIphoneTreeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean flag = false;
				// The item id tells whether a child row or a group header was pressed. The flat
				// list position is then turned into a packed group and child position.
				if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					long pos = ((ExpandableListView) parent).getExpandableListPosition(position);
					final int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
					final int childPosition = ExpandableListView.getPackedPositionChild(pos);
					AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
					builder2.setMessage("移动分组");
					builder2.setCancelable(false);
					builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(getActivity(), FriendGrapActivity.class);
							// The fragment's own group list is sent, so the target screen sees the
							// groups as last loaded.
							intent.putExtra("gruopList", (ArrayList<GroupModel>) fansGroups);
							intent.putExtra("friendid", fansGroups.get(groupPosition).getFansModels()
									.get(childPosition).getUserid());
							intent.putExtra("groupid", list.get(groupPosition));
							intent.putExtra("fans", fans);
							startActivity(intent);
						}
					});
					builder2.setNegativeButton("取消", null);
					AlertDialog dialog = builder2.create();
					dialog.show();
					// Returning true consumes the long press so no click follows. A press on
					// anything else returns false.
					flag = true;
				} else if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					long pos = ((ExpandableListView) parent).getExpandableListPosition(position);
					final int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
					// childPosition is not used for a group row; only the group position matters
					// here.
					final int childPosition = ExpandableListView.getPackedPositionChild(pos);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("管理分组");
					builder.setCancelable(false);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(getActivity(), GroupManageActivity.class);
							intent.putExtra("gruopList", (ArrayList<GroupModel>) fansGroups);
							intent.putExtra("fans", fans);
							startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", null);
					AlertDialog dialog1 = builder.create();
					dialog1.show();
					flag = true;
				}
				// Stays false when the press is on neither a child nor a group, so the event
				// passes on.
				return flag;
			}
		});
	}
	@Override
	public void loadData() {
		System.out.println("开始发送请求");
		HashMap<String, String> data = new HashMap<String, String>();
		 data.put("enterpriseid", AppApplication.getCompanyId());
		 NBRequest nbRequest = new NBRequest();
		// resultHandler receives the reply, which reaches parseResponse.
		nbRequest.sendRequest(resultHandler, "friend/getAllCollectedFans.ctl", data, "POST", "JSON");
	}
	
	@Override
	public void parseResponse(NBRequest request) {
		// The spinner is stopped before parsing, so it also stops when the reply is empty or
		// cannot be parsed.
		parent.onRefreshComplete();
		initPullToRefreshLabel(false, true, false);
		try {
			JSONObject jsonObj = request.getJSONObject();
			if (jsonObj != null) {
				// Caches the raw reply under "gsjsonstring" whenever one arrives, even if its code
				// is not "0".
				FriendListAndCircleMessageHelper.putString("gsjsonstring", jsonObj.toString());
			}
			if (jsonObj != null && jsonObj.has("code")) {
				Object obcode = jsonObj.get("code");
				String x = obcode.toString();
				System.out.println("返回 " + jsonObj);
				// Code "0" means success: the empty-state text is hidden and both lists are
				// rebuilt from "body". Any other code shows delfut_text and keeps the previous
				// groups.
				if ("0".equals(x)) {
					delfut_text.setVisibility(View.GONE);
					JSONArray array = jsonObj.getJSONArray("body");
					if (fansGroups != null) {
						fansGroups.clear();
					}
					list.clear();
					for (int i = 0; i < array.length(); i++) {
						GroupModel vo = new GroupModel((JSONObject) array.get(i));
						fansGroups.add(vo);
						JSONObject js = (JSONObject) array.get(i);
						// A null entry keeps the list aligned with fansGroups when a group has no
						// category id.
						list.add(js.has("categroyid") ? js.getString("categroyid") : null);
					}
				}else{
					delfut_text.setVisibility(View.VISIBLE);
				}
				// A fresh adapter is built on each reply that has a code, even a failure code, so
				// the view shows whatever fansGroups now holds.
				mExpAdapter = new ExpAdapter(mContext, fansGroups, mIphoneTreeView, mSearchView, fans);
				mIphoneTreeView.setAdapter(mExpAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void notifyData() {
		// Before the first successful reply there is no adapter, so nothing is notified.
		if (mExpAdapter != null) {
			mExpAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void dissmisshead() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_groupmanage:
			Intent intent = new Intent(getActivity(), GroupManageActivity.class);
			intent.putExtra("gruopList", (ArrayList<GroupModel>) fansGroups);
			// This entry passes "istype" rather than the "fans" flag that the long-press path
			// sends.
			intent.putExtra("istype", "fans");
			startActivity(intent);
			break;
		case R.id.rl_group:
			Intent intent1 = new Intent(getActivity(), AssociationListActivity.class);
			startActivity(intent1);
			break;
		}
	}
	@Override
	public void onRefresh(PullToRefreshBase<IphoneTreeView> refreshView) {
		loadData();
	}
}
