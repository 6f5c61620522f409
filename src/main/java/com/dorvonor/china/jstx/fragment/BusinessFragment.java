/*
 * Shows the user's business contacts as groups in a pull-to-refresh expandable tree. A refresh
 * calls loadData, which posts the stored userid to "friend/getAllCollectedFocus.ctl". The reply
 * goes through resultHandler to parseResponse, which caches the JSON and passes it to nowifi. On a
 * network error, a null response or a parse failure, the last cached JSON is used instead. nowifi
 * refills two lists that run side by side, fansGroups and list, and builds a new ExpAdapter from
 * them. Long-pressing a contact opens FriendGrapActivity, long-pressing a group opens
 * GroupManageActivity, and tapping a contact opens ActivityCompanyInfo.
 */
package com.dorvonor.china.jstx.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.IphoneTreeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshIphoneTreeView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.ActivityCompanyInfo;
import com.dorvonor.china.jstx.activity.FriendGrapActivity;
import com.dorvonor.china.jstx.activity.GroupManageActivity;
import com.dorvonor.china.jstx.adapter.ExpAdapter;
import com.dorvonor.china.jstx.model.FansModel;
import com.dorvonor.china.jstx.model.GroupModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.FriendListAndCircleMessageHelper;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业好友分组列表Fragment
 */
@SuppressLint("NewApi")
public class BusinessFragment extends SuperFragment implements PullToRefreshBase.OnRefreshListener<IphoneTreeView> {
	
	/**
	 * The expandable tree inside the pull-to-refresh container parent; all list setup and click
	 * listeners go on this view.
	 */
	private IphoneTreeView mIphoneTreeView;
	/**
	 * Null until nowifi first parses JSON that contains "code"; after that, each such parse
	 * replaces it with a new instance.
	 */
	public ExpAdapter mExpAdapter;
	private View mSearchView;
	private boolean isfans = true;
	private HashMap<String, GroupModel> maps = new HashMap<String, GroupModel>();
	/**
	 * Groups in server order; childPosition indexes each group's getFansModels(). It is only
	 * cleared and refilled, never reassigned, so the casts to ArrayList for the intent extras
	 * hold.
	 */
	private List<GroupModel> fansGroups = new ArrayList<GroupModel>();
	/**
	 * Category ids at the same indexes as fansGroups; an entry is null when its group object has
	 * no "categroyid" key.
	 */
	private List<String> list = new ArrayList<String>();
	private TextView delfut_text;
	/**
	 * Passed unchanged as "fans" to the adapter and to both management activities.
	 */
	private String fans = "3";
	private PullToRefreshIphoneTreeView parent;


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_constact;
	}

	@Override
	public void initView() {
		mSearchView = mBaseView.findViewById(R.id.search);
		delfut_text = (TextView) mBaseView.findViewById(R.id.delfut_text);
		parent = (PullToRefreshIphoneTreeView) mBaseView
				.findViewById(R.id.ip_scroll_parent);
		// Set before startRefreshLoading runs below, so refreshes on this view reach onRefresh and
		// therefore loadData.
		parent.setOnRefreshListener(this);
		mIphoneTreeView = parent.getRefreshableView();

		mIphoneTreeView.setScrollbarFadingEnabled(true);
		mIphoneTreeView.setDividerHeight(0);
		mIphoneTreeView.setCacheColorHint(getResources().getColor(R.color.tm));
		mIphoneTreeView.setSelector(android.R.color.transparent);
		mIphoneTreeView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		init();

        startRefreshLoading();
		mIphoneTreeView
		.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				boolean flag = false;
				// The packed id tells child rows from group rows; any other row type falls through
				// and returns false.
				if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					// The flat position counts every visible row, so it must be converted to a
					// packed position before group and child indexes can be read.
					final long packedPos = ((ExpandableListView) parent)
							.getExpandableListPosition(position);
					final int groupPosition = ExpandableListView
							.getPackedPositionGroup(packedPos);
					final int childPosition = ExpandableListView
							.getPackedPositionChild(packedPos);
                    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
					builder.setMessage("移动分组");
					builder.setCancelable(false);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface arg0, int arg1) {
									Intent intent2 = new Intent(
											getActivity(),
											FriendGrapActivity.class);
									intent2.putExtra("gruopList",
											(ArrayList<GroupModel>) fansGroups);
									// The contact is looked up in fansGroups when the user
									// confirms, not at the long-press, so a refresh in between
									// makes these indexes refer to the new data.
									intent2.putExtra(
											"friendid",
											fansGroups
											.get(groupPosition)
											.getFansModels()
											.get(childPosition)
											.getUserid());
									// Same index as fansGroups, so this is the category id of the
									// pressed contact's group, or null if the JSON had none.
									intent2.putExtra("groupid",
											list.get(groupPosition));
									intent2.putExtra("fans",
											fans);
									startActivity(intent2);
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
					flag = true;
				} else if (ExpandableListView
						.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					final long packedPos = ((ExpandableListView) parent)
							.getExpandableListPosition(position);
					final int groupPosition = ExpandableListView
							.getPackedPositionGroup(packedPos);
					final int childPosition = ExpandableListView
							.getPackedPositionChild(packedPos);
                    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
					builder.setMessage("管理分组");
					builder.setCancelable(false);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface arg0, int arg1) {
									Intent intent2 = new Intent(
											getActivity(),
											GroupManageActivity.class);
									intent2.putExtra("gruopList",
											(ArrayList<GroupModel>) fansGroups);
									intent2.putExtra("fans",
											fans);
									startActivity(intent2);
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
					flag = true;
				}
				// Returning true consumes the long-press so a normal click does not also fire;
				// unmatched rows return false.
				return flag;
			}
		});

	}

	public void startRefreshLoading() {
		Log.d("m_tag", "====== 开始加载 === ");
		// Allows pull-down only and sets only the start labels, because isFromLoading is true.
		initPullToRefreshLabel(true, true, false);
		parent.setRefreshing();
	}

	/**
	 * Picks the pull mode from the two flags: both give BOTH, start only gives PULL_FROM_START,
	 * end only gives PULL_FROM_END, neither gives DISABLED. With isFromLoading true only the start
	 * labels are set; otherwise the labels for each enabled end are set. For example, (false,
	 * true, false) gives PULL_FROM_START with the pull-down refresh labels.
	 */
	private void initPullToRefreshLabel(boolean isFromLoading, boolean pullStart, boolean pullEnd) {
		if (pullStart && pullEnd) {
			parent.setMode(PullToRefreshBase.Mode.BOTH); // 可以上下拉刷新
		} else if (pullStart) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START); // 只能向下拉
		} else if (pullEnd) {
			parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END); // 只能向上拉
		} else {
			parent.setMode(PullToRefreshBase.Mode.DISABLED); // 不能上下拉
		}

		if (!isFromLoading) {
			if (pullStart) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
				// getResources throws when the fragment is not attached, so the labels are
				// skipped, for instance when a response arrives after the fragment is detached.
				if (isAdded()) {
					proxy.setPullLabel(getResources().getString(R.string.pull_down_refresh));// 下拉刷新
					proxy.setReleaseLabel(getResources().getString(R.string.release_to_refresh));// 放开刷新
					proxy.setRefreshingLabel(getResources().getString(R.string.refreshing_now));// 正在刷新...
				}
			}
			if (pullEnd) {
				ILoadingLayout proxy = parent.getLoadingLayoutProxy(false, true);
				if (isAdded()) {
					proxy.setPullLabel(getResources().getString(R.string.pull_up_loading_more));// 上拉加载更多
					proxy.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));// 放开加载更多
					proxy.setRefreshingLabel(getResources().getString(R.string.loading_more));// 正在加载更多...
				}
			}
		} else {
			// We need to access the StartLabel only for the initial load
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
	/**
	 * 初始化列表头部和子项点击事件
	 */
	private void init() {
		// Inflated against the tree for its layout params but not attached, since setHeaderView
		// takes ownership of the view.
		mIphoneTreeView
		.setHeaderView(LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_constact_head_view, mIphoneTreeView, false));

		mIphoneTreeView.setGroupIndicator(null);
		mIphoneTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// The adapter is built from fansGroups in nowifi, so the listener's group and
				// child positions index that same list.
				FansModel fansModel = fansGroups.get(groupPosition)
						.getFansModels().get(childPosition);
				Intent intent2 = new Intent(getActivity(),
						ActivityCompanyInfo.class);
				intent2.putExtra("vo", fansModel);
				startActivityForResult(intent2, 0);

				// Returning false leaves the click unconsumed after the detail screen starts.
				return false;
			}
		});
	}

	/**
	 * 请求数据接口
	 */
	@Override
	public void loadData() {
		System.out.println("开始发送请求");
		HashMap<String, String> data = new HashMap<String, String>();
		// The userid comes from shared preferences, with an empty string used when none is stored.
		data.put("userid", SharedPrefereceHelper.getString("userid", ""));

		NBRequest nbRequest = new NBRequest();
		// resultHandler is passed as the target for the result; its handleMessage below handles
		// the NET_ERROR and RESPONSE_SUCCESS messages.
		nbRequest.sendRequest(resultHandler,
				"friend/getAllCollectedFocus.ctl", data, "POST", "JSON");
	}

	/**
	 * A Handler built with no Looper uses the looper of the thread that constructs this fragment,
	 * so handleMessage runs on that thread and can touch the views.
	 */
	public Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SysConstants.NET_ERROR:
				NBRequest result2 = (NBRequest) msg.obj;
				// A message with no NBRequest attached is ignored, and the refresh indicator is
				// left running.
				if (result2 != null) {
					Toast.makeText(getActivity(), "网络异常，请检查网络是否开启",
							Toast.LENGTH_SHORT).show();
					parent.onRefreshComplete();
					initPullToRefreshLabel(false, true, false);
					// After a network error the list is rebuilt from the last cached response, so
					// the user still sees the previous groups.
					nowifi(FriendListAndCircleMessageHelper.getString("fsjsonstring", ""));
				}
				break;
			case SysConstants.RESPONSE_SUCCESS:
				NBRequest result = (NBRequest) msg.obj;
				if (result != null) {
					DebugLog.logi("jstxActivity---> : "
							+ result.getUrl() + ",m_requestTag: "
							+ result.getRequestTag());
					String code = result.getCode();
					// parseResponse runs before code is checked, so the indicator stops and the
					// list is rebuilt whatever the server code; code only decides whether
					// notifyData is also called.
					parseResponse(result);
					if (code.equals("0")) {
						dissmisshead();
						// 通知适配器请求的数据发生改变
						notifyData();
						dismissDialog();
					} else {
						dissmisshead();
						dismissDialog();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 解析分组JSON并刷新列表（网络不可用时使用缓存数据）
	 */
	public void nowifi(String json){
		try {
			JSONObject jsonObj = new JSONObject(json);
			if (jsonObj != null) {
				if (jsonObj.has("code")) {

					// The code is compared as a string, so both {"code":0} and {"code":"0"} count
					// as success.
					Object obcode = jsonObj.get("code");
					String x = obcode.toString();

					if ("0".equals(x)) {
						delfut_text.setVisibility(View.GONE);
						JSONArray array = jsonObj.getJSONArray("body");
						// Cleared before refilling so that repeated refreshes do not duplicate
						// groups.
						if (fansGroups != null) {
							fansGroups.clear();
						}
						list.clear();
						for (int i = 0; i < array.length(); i++) {
							GroupModel vo = new GroupModel(
									array.getJSONObject(i));

							fansGroups.add(vo);
							JSONObject js = array.getJSONObject(i);
							// Added once per array element together with the GroupModel above,
							// which keeps list index-aligned with fansGroups.
							list.add(js.has("categroyid") ? js.getString("categroyid") : null);
						}
					} else{
						// fansGroups and list are not cleared in this branch, so the new adapter
						// below still shows the groups from the previous successful parse.
						delfut_text.setVisibility(View.VISIBLE);
						delfut_text.setText("您暂时没有企业好友，您可以下拉刷新界面");
					}
					// The adapter is rebuilt for every JSON that has "code", whatever its value,
					// and it is given the same fansGroups list object.
					mExpAdapter = new ExpAdapter(mContext, fansGroups,
							mIphoneTreeView, mSearchView,fans);
					mIphoneTreeView.setAdapter(mExpAdapter);
				}

			}
		} catch (Exception e) {
			// Any failure is only printed, for example a missing "body" or a malformed group. If
			// it happens partway through the loop, fansGroups is left partly filled and the
			// adapter is not rebuilt.
			e.printStackTrace();
		}
	}

	@Override
	public void parseResponse(NBRequest request) {
		// The indicator stops and the labels are reset before parsing, so even a failed parse ends
		// the refresh animation.
		parent.onRefreshComplete();
		initPullToRefreshLabel(false, true, false);
		try {
		 JSONObject jsonObj = request.getJSONObject();
			if(jsonObj==null){
				// No JSON in the response falls back to the cached copy instead.
				nowifi(FriendListAndCircleMessageHelper.getString("fsjsonstring", ""));
			}else{
				// Every non-null response is cached before parsing, including one whose code is
				// not "0", and that copy is what later fallbacks use.
				FriendListAndCircleMessageHelper.putString("fsjsonstring", jsonObj.toString());
				nowifi(jsonObj.toString());
			}
		} catch (Exception e) {
			// Any exception while reading the response also falls back to the cached copy.
			nowifi(FriendListAndCircleMessageHelper.getString("fsjsonstring", ""));
		}
	}

	@Override
	public void notifyData() {
		// mExpAdapter is still null if nowifi has never parsed JSON with a "code" key.
		if (mExpAdapter != null) {
			mExpAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void dissmisshead() {
	}


	@Override
	public void onRefresh(PullToRefreshBase<IphoneTreeView> refreshView) {
		// Every pull, and every refresh started through startRefreshLoading, sends a new request.
		loadData();
	}
}
