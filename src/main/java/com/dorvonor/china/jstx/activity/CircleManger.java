/*
 * Lists the circles the logged-in user belongs to, fetched page by page from
 * group/getGroupByParams.ctl with type "2" and the user id. Every load goes through
 * getDataFromServer, which sets isLoading. Resuming the screen or pulling to refresh restarts from
 * page 1 with an empty list, and scrolling to the end of a list of at least ten rows asks for the
 * next page. parseResponse appends rows and then calls onSuccess or onFailure; both remove the
 * footer and end the pull refresh. onFailure also rolls the page back and shows the empty prompt
 * when nothing is loaded. Tapping a row opens PrivQunMsgDetailActivity for that circle.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CircleItemAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.CircleItemModel;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.view.LoadingHelper;
import com.dorvonor.china.jstx.view.LoadingListener;
import com.dorvonor.china.jstx.view.PullDownListView;
import com.dorvonor.china.jstx.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleManger extends NBActivity implements View.OnClickListener,
		LoadingListener {
	// 控件类
	private ImageButton back;
	private PullDownListView communitylist;
	private PullToRefreshView mPullView;
	private CircleItemAdapter adapter;
	private LoadingHelper loadingHelper;
	private TextView topTitle;
	private TextView loading_empty_text;// 暂无数据时在上面的文字提示
	// 变量
	private int currentPage = 1;
	private View footerView;
	/**
	 * Last values from onScroll, read by onScrollStateChanged to detect the end of the list.
	 */
	private int visibleItem;
	private int firstItem;
	private int totalItem;
	/**
	 * Set true when a request is sent and cleared by parseResponse or netErrorOperation; while
	 * true, refresh, resume and paging start nothing.
	 */
	private boolean isLoading = false;
	private Calendar cal;
	private SimpleDateFormat mSdf;
	private String userId;
	private List<CircleItemModel> communities = new ArrayList<CircleItemModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.circle_manger);
		initView();
	}

	private void initView() {
		mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		footerView = View.inflate(this, R.layout.loading_foot_view, null);
		// Read once and sent as "value" with every page request.
		userId = AppApplication.getIUserVo().getUserid();
		findViewById();
		topTitle.setText("圈子");
		setListener();
	}

	private void findViewById() {
		communitylist = (PullDownListView) findViewById(R.id.communityList);
		mPullView = (PullToRefreshView) findViewById(R.id.pullView);
		back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);
		adapter = new CircleItemAdapter(communities, this);
		// The footer is attached while the adapter is set and removed right after, so the list
		// starts without it; paging adds it back while a page loads.
		communitylist.addFooterView(footerView);
		communitylist.setAdapter(adapter);
		communitylist.removeFooterView(footerView);
		topTitle = (TextView) findViewById(R.id.title_name);
	}

	private void setListener() {
		loadingHelper = new LoadingHelper(this,
				findViewById(R.id.loading_prompt_linear),
				findViewById(R.id.loading_empty_prompt_linear));
		loadingHelper.SetListener(this);
		back.setOnClickListener(this);
		mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onStartRefresh() {
				if (!isLoading) {
					// A refresh restarts from page 1 and clears the rows first, so the reply
					// replaces the list instead of adding to it.
					currentPage = 1;
					communities.clear();
					adapter.notifyDataSetChanged();
					getDataFromServer();
				}
			}
		});
		// 进入群聊界面
		communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击群消息时 将界面跳到群聊界面
				if (position >= communities.size()) {
					return;
				}
				// The circle id, type "2" and the circle name are packed into a FriendModel for
				// the chat screen.
				FriendModel fm = new FriendModel();
				fm.setGroupId(communities.get(position).getCircleId()); // 获取群列表里面Id值
				fm.setType("2");
				fm.setContent(communities.get(position).getCircleName());
				Intent intent = new Intent(CircleManger.this,
						PrivQunMsgDetailActivity.class);
				intent.putExtra("FriendModel", fm);
				startActivity(intent);
			}
		});
		communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 分页加载,当滚动到最底端时加载下一页
				if (firstItem + visibleItem == totalItem) {

					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						// With fewer than ten rows, including the footer if attached, no next page
						// is asked for; at ten or more, reaching the end asks for page 2.
						if (totalItem < 10) {// 第一页显示的不够十条 则不用再加载
							// do nothing
						} else {
							if (!isLoading) {
								// Raised before the request; onFailure lowers it again, so a
								// failed page is retried on the next scroll.
								currentPage++;
								communitylist.addFooterView(footerView);
								getDataFromServer();
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				visibleItem = visibleItemCount;
				totalItem = totalItemCount;
			}
		});
	}

	@Override
	protected void onResume() {
		// 初始化界面
		super.onResume();
		// Runs on the first show after onCreate and on every return to the screen, each time
		// reloading from page 1.
		if (!isLoading) {
			currentPage = 1;
			communities.clear();
			adapter.notifyDataSetChanged();
			getDataFromServer();
		}
	}

	private void getDataFromServer() {
		isLoading = true;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("currentpage", currentPage + "");
		data.put("type", "2");
		data.put("value", userId);

		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "group/getGroupByParams.ctl", data,
				"POST", "JSON");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_buttonTitleBarBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void parseResponse(NBRequest request) {
		// The base class runs first; isLoading is cleared whatever the reply holds.
		super.parseResponse(request);
		isLoading = false;
		JSONObject jsonObj = request.getJSONObject();
		try {
			if (jsonObj != null && jsonObj.has("code")) {
				Object obcode = jsonObj.get("code");
				// Compared as a string, so both a number 0 and the text "0" count as success.
				String x = obcode.toString();
				if ("0".equals(x)) {
					// A success reply must carry "body"; without it the JSONException path shows
					// the retry prompt. Missing item fields become empty strings through
					// optString.
					JSONArray array = jsonObj.getJSONArray("body");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonModel = (JSONObject) array.get(i);
						CircleItemModel cm = new CircleItemModel();
						cm.setCircleIcon(jsonModel
								.optString("groupHeadImgUrl"));// 群组头的图片url
						cm.setCircleId(jsonModel.optString("id")); // 群组Id
						cm.setCircleName(jsonModel.optString("name"));// 群名称
						communities.add(cm);
					}
					onSuccess();
				} else {
					// Any non-zero code is shown as the empty state when nothing is loaded.
					onFailure("您还没有加入一个圈子");
				}
			} else {
				onFailure("您还没有加入一个圈子");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure("获取圈子失败 请重试");
		}
	}

	@Override
	protected void netErrorOperation() {
		// A failed request never reaches parseResponse, so the next return may load again.
		isLoading = false;
	}

	@Override
	public void OnRetryClick() {
		loadingHelper.ShowLoading();
		getDataFromServer();
	}

	public void onSuccess() {
		communitylist.removeFooterView(footerView);
		isLoading = false;
		loadingHelper.HideLoading(View.GONE);
		finishRefresh();
		adapter.notifyDataSetChanged();
	}

	private void onFailure(String text) {
		communitylist.removeFooterView(footerView);
		loadingHelper.HideLoading(View.GONE);
		finishRefresh();
		// Page 1 is never lowered; a failed page 3 goes back to 2, so the next scroll asks for 3
		// again.
		if (currentPage > 1) {
			currentPage--;
		}
		adapter.notifyDataSetChanged();
		// The empty prompt appears only when no rows are loaded; otherwise the earlier pages stay
		// on screen.
		if (communities.isEmpty()) {
			loadingHelper.ShowEmptyData();
			loading_empty_text.setText(text);
		}
	}

	private void finishRefresh() {
		cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Shows the finish time of the refresh, formatted with mSdf.
		mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
	}

}
