/*
 * Shows the user's group list as a paged, pull-to-refresh list and opens a group's message screen
 * on tap. Pages are fetched with NBRequest from group/getGroupByParams.ctl. parseResponse appends
 * each page's rows to the shared communities list, then onSuccess or onFailure closes the loading
 * footer, the refresh header and the loading prompt. The isLoading flag ties the entry points
 * together: pull-to-refresh, resume and scroll-to-end each start a request only while it is false.
 * Resume and pull both reset to page 1 and clear the rows first.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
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

public class CircleMangerFragment extends SuperFragment implements
        LoadingListener {

    private LoadingHelper loadingHelper;

    private Calendar cal;
    /**
     * Pattern for the refresh-time label that finishRefresh puts on the pull header.
     */
    private SimpleDateFormat mSdf;
    private PullToRefreshView mPullView;
    private View footerView;
    private TextView loading_empty_text;
    private RelativeLayout layout_circle;
    private PullDownListView communitylist;

    private TextView topTitle;
    private CircleItemAdapter adapter;
    /**
     * Sent as currentpage; starts at 1, goes up by one per scroll-to-end load and back down by one
     * when that load fails.
     */
    private int currentPage = 1;
    /**
     * True while a request is in flight; refresh, resume and scroll paging all skip their load
     * when it is set.
     */
    private boolean isLoading = false;
    /**
     * Rows backing the adapter, which is built on this same list object, so the list is cleared
     * and appended in place and never reassigned.
     */
    private List<CircleItemModel> communities = new ArrayList<CircleItemModel>();
    private String userId;

    @Override
    public int getLayoutId() {
        return R.layout.circle_manger;
    }

    @Override
    public void initView() {
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        footerView = View.inflate(getActivity(), R.layout.loading_foot_view,
                null);
        // Read once here and sent as the value parameter on every page request.
        userId = AppApplication.getIUserVo().getUserid();
        findViewById();
        topTitle.setText("群");
        setListener();

        IntentFilter filter = new IntentFilter();
        // Registered here and unregistered in onDestroyView; the receiver reacts only to this
        // action.
        filter.addAction("QUITCIRCLE");
        getActivity().registerReceiver(receiver, filter);

    }

    private void findViewById() {
        communitylist = (PullDownListView) mBaseView.findViewById(R.id.communityList);
        mPullView = (PullToRefreshView) mBaseView.findViewById(R.id.pullView);
        layout_circle = (RelativeLayout) mBaseView.findViewById(R.id.layout_circle);
        layout_circle.setVisibility(View.GONE);
        loading_empty_text = (TextView) mBaseView.findViewById(R.id.loading_empty_text);
        adapter = new CircleItemAdapter(communities, getActivity());
        // Adding the footer before setAdapter and removing it at once makes the list wrap the
        // adapter so later addFooterView calls from the scroll listener are accepted; on older
        // Android releases a footer added after setAdapter is otherwise not allowed.
        communitylist.addFooterView(footerView);
        communitylist.setAdapter(adapter);
        communitylist.removeFooterView(footerView);

        topTitle = (TextView) mBaseView.findViewById(R.id.title_name);
    }


    private void setListener() {
        loadingHelper = new LoadingHelper(getActivity(),
                mBaseView.findViewById(R.id.loading_prompt_linear),
                mBaseView.findViewById(R.id.loading_empty_prompt_linear));
        loadingHelper.SetListener(this);
        mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onStartRefresh() {
                // While a request runs the pull is ignored, and that request's onSuccess or
                // onFailure closes the header.
                if (!isLoading) {
                    currentPage = 1;
                    // parseResponse appends, so page 1 must start from an empty list or its rows
                    // would be added a second time.
                    communities.clear();
                    adapter.notifyDataSetChanged();
                    loadData();
                }
            }
        });
        // item点击事件
        communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // A position beyond the rows, such as the loading footer's, is ignored so it
                // cannot index past the list.
                if (position >= communities.size()) {
                    return;
                }
                FriendModel fm = new FriendModel();
                // The same circle id fills both groupId and fromUserId on the model handed to
                // PrivQunMsgDetailActivity.
                fm.setGroupId(communities.get(position).getCircleId());
                fm.setType("2");
                fm.setContent(communities.get(position).getCircleName());
                fm.setFromUserId(communities.get(position).getCircleId());
                Toast.makeText(getActivity(), communities.get(position).getCircleName() + "==空", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), PrivQunMsgDetailActivity.class);
                intent.putExtra("FriendModel", fm);
                startActivity(intent);
            }
        });
        // 滑动监听
        communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when the last item is visible and the list is idle or being dragged,
                // not mid-fling; with firstItem 5, visibleItem 5 and totalItem 10, 5 + 5 == 10, so
                // the next page is asked for.
                if (((firstItem + visibleItem) == totalItem) && (scrollState != SCROLL_STATE_FLING)) {
                    // A list with fewer than 10 items, e.g. 7, never triggers paging.
                    if ((totalItem >= 10) && (!isLoading)) {
                        currentPage += 1;
                        // The footer shows while the page loads; onSuccess and onFailure remove
                        // it.
                        communitylist.addFooterView(footerView);
                        loadData();
                    }
                }
            }

            // Last values from onScroll, read by onScrollStateChanged, which gets no position data
            // of its own.
            private int firstItem;
            private int visibleItem;
            private int totalItem;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                this.firstItem = firstVisibleItem;
                this.visibleItem = visibleItemCount;
                this.totalItem = totalItemCount;
            }
        });

    }

    @Override
    public void loadData() {
        // Cleared again in parseResponse, onSuccess and netErrorOperation.
        isLoading = true;
        HashMap<String, String> data = new HashMap<String, String>();
        // Sent as text, e.g. "2" after one scroll-to-end load.
        data.put("currentpage", currentPage + "");
        data.put("type", 2 + "");
        data.put("value", userId);
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(resultHandler, "group/getGroupByParams.ctl", data, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest request) {
        // Cleared before parsing so every path below, success or failure, leaves the flag off.
        isLoading = false;
        JSONObject jsonObj = request.getJSONObject();
        try {
            // A missing response, a missing code or any code other than "0" all show the same
            // empty-state message when no rows are loaded.
            if (jsonObj != null && jsonObj.has("code")) {
                Object obcode = jsonObj.get("code");

                // Comparing the text form accepts the code whether the JSON holds it as a number
                // or a string.
                String x = obcode.toString();

                if ("0".equals(x)) {

                    JSONArray array = jsonObj.getJSONArray("body");

                    // Rows are appended, not replaced; refresh and resume clear the list before
                    // page 1, so later pages add to earlier ones.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonModel = (JSONObject) array.get(i);
                        CircleItemModel cm = new CircleItemModel();

                        cm.setCircleIcon(jsonModel.optString("groupHeadImgUrl"));
                        cm.setCircleId(jsonModel.optString("id"));
                        cm.setCircleName(jsonModel.optString("name"));

                        communities.add(cm);
                    }
                    onSuccess();
                } else {
                    onFailure("您还没有加入一个群组");
                }
            } else {
                onFailure("您还没有加入一个群组");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure("获取群组失败 请重试");
        }
    }

    @Override
    protected void netErrorOperation(NBRequest request) {
        // A failed request frees the next resume or pull to reload.
        isLoading = false;
    }

    private void onFailure(String message) {
        // Undoes the paging state: removes the footer, closes the prompt and the refresh header,
        // and redraws.
        communitylist.removeFooterView(footerView);
        loadingHelper.HideLoading(View.GONE);
        finishRefresh();
        adapter.notifyDataSetChanged();
        // Steps back to the last page that loaded so the next scroll-to-end retries the failed
        // one; a failure on page 3 leaves 2, and the next scroll asks for 3 again, while page 1
        // stays at 1.
        if (currentPage > 1) {
            currentPage -= 1;
        }
        // The message shows only when nothing is loaded; a failing later page keeps the earlier
        // rows on screen.
        if (communities.isEmpty()) {
            loadingHelper.ShowEmptyData();
            loading_empty_text.setText(message);
        }
    }


    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only a QUITCIRCLE broadcast whose quitcircle extra is "1" leads to notifyData.
            if (intent.getAction().equals("QUITCIRCLE")) {
                if (intent.getStringExtra("quitcircle").equals("1")) {
                    notifyData();
                }
            }

        }
    };

    @Override
    public void OnRetryClick() {
        loadingHelper.ShowLoading();
        loadData();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Unless a request is in flight, each resume discards the loaded rows and reloads from page 1.
        if (!isLoading) {
            currentPage = 1;
            communities.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerReceiver in initView; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay matched.
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    public void onSuccess() {
        communitylist.removeFooterView(footerView);
        isLoading = false;
        loadingHelper.HideLoading(View.GONE);
        finishRefresh();
        adapter.notifyDataSetChanged();
    }

    private void finishRefresh() {
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Closes the pull header and stamps it with the current time in the mSdf pattern.
        mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
    }

}
