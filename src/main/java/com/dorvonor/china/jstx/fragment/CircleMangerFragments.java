/*
 * Shows the user's groups in a handmark PullToRefreshListView and opens a group's message screen
 * on tap, falling back to a cached copy of the last reply when a load fails. getDate posts to
 * group/getGroupByParams.ctl through this class's own resultHandler. On success, parseResponse
 * stores the reply JSON under "cronstring" and passes it to nowifi. A null reply, an exception in
 * that step or a network error makes nowifi read the cached string instead. nowifi rebuilds
 * communities and its adapter from the text each time, so rows are replaced rather than appended.
 * Resume, pull-to-refresh and the QUITCIRCLE and AddCircleSuccess broadcasts each start a fresh
 * load.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.adapter.CircleItemAdapter;
import com.dorvonor.china.jstx.model.CircleItemModel;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.FriendListAndCircleMessageHelper;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleMangerFragments extends SuperFragment implements
        PullToRefreshBase.OnRefreshListener<ListView> {
    private CircleItemAdapter adapter;
    private TextView delfut_text;
    /**
     * Never changed in this class, so every request asks for page 1.
     */
    private int currentPage = 1;
    /**
     * Replaced before each load and again in nowifi; item clicks index this list, so it has to be
     * the list the current adapter was built on.
     */
    private List<CircleItemModel> communities = new ArrayList<CircleItemModel>();
    private String userId;
    private PullToRefreshListView parent;
    private ListView listview;
    /**
     * Read once in initView and used by getDate to choose the request type.
     */
    private String isOffice;

    @Override
    public int getLayoutId() {
        return R.layout.circle_manger2;
    }

    @Override
    public void onResume() {
        super.onResume();
        communities = new ArrayList<CircleItemModel>();
        getDate();
    }

    @Override
    public void initView() {
        super.initView();

        userId = SharedPrefereceHelper.getString("userid", "");
        delfut_text = (TextView) mBaseView.findViewById(R.id.delfut_text);
        parent = (PullToRefreshListView) mBaseView
                .findViewById(R.id.scroll_parent);
        // Pull gestures call onRefresh on this fragment.
        parent.setOnRefreshListener(this);
        isOffice = SharedPrefereceHelper.getString("isOffice", "");
        listview = parent.getRefreshableView();
        listview.setScrollbarFadingEnabled(true);
        listview.setDividerHeight(0);

        listview.setCacheColorHint(getResources().getColor(R.color.tm));

        listview.setSelector(android.R.color.transparent);

        listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Sets the pull-from-start mode and labels, then shows the refreshing header when the view
        // is first set up.
        startRefreshLoading();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Opens a screen only when rows exist; a tap at position 3 opens
                // communities.get(2).
                if (communities.size() >= 1) {
                    // the pull-to-refresh header occupies position 0
                    FriendModel fm = new FriendModel();
                    fm.setGroupId(communities.get(position - 1).getCircleId());
                    fm.setType("2");
                    fm.setContent(communities.get(position - 1).getCircleName());
                    Intent intent = new Intent(getActivity(),
                            PrivQunMsgDetailActivity.class);
                    intent.putExtra("FriendModel", fm);
                    startActivity(intent);
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("QUITCIRCLE");
        // Both actions are registered here and unregistered in onDestroy.
        filter.addAction("AddCircleSuccess");
        getActivity().registerReceiver(receiver, filter);

    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("QUITCIRCLE")) {
                // Only a quitcircle extra of "1" triggers a reload, while AddCircleSuccess reloads
                // with no extra check.
                if (intent.getStringExtra("quitcircle").equals("1")) {
                    communities = new ArrayList<CircleItemModel>();
                    getDate();
                    Log.d("CircleMangerFragments", "收到广播更新=========================收到广播更新");
                }
            }
            if (intent.getAction().equals("AddCircleSuccess")) {
                communities = new ArrayList<CircleItemModel>();
                getDate();
            }

        }
    };

    /**
     * Parses a group-list reply given as JSON text, fresh or cached, and rebuilds the list from
     * it. A code of "0", as a number or a string, fills a new adapter from body and hides the
     * empty text. Any other code sets an empty adapter and shows the empty text, and a reply
     * without code only shows the empty text. Text that is not valid JSON, or a body that is
     * missing or not an array, ends in the catch, which clears the list and shows the retry
     * message.
     */
    public void nowifi(String json) {
        try {
            communities = new ArrayList<CircleItemModel>();
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj != null && jsonObj.has("code")) {
                Object obcode = jsonObj.get("code");

                String x = obcode.toString();

                if ("0".equals(x)) {
                    delfut_text.setVisibility(View.GONE);
                    JSONArray array = jsonObj.getJSONArray("body");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonModel = (JSONObject) array.get(i);
                        CircleItemModel cm = new CircleItemModel();

                        cm.setCircleIcon(jsonModel.optString("groupHeadImgUrl"));
                        cm.setCircleId(jsonModel.optString("id"));
                        cm.setCircleName(jsonModel.optString("name"));

                        communities.add(cm);

                    }
                    // A new adapter built on the new list keeps adapter and communities in step
                    // for item clicks.
                    adapter = new CircleItemAdapter(communities, getActivity());
                    listview.setAdapter(adapter);
                } else {
                    communities = new ArrayList<CircleItemModel>();
                    adapter = new CircleItemAdapter(communities, getActivity());
                    listview.setAdapter(adapter);
                    delfut_text.setVisibility(View.VISIBLE);
                }
            } else {
                delfut_text.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            communities = new ArrayList<CircleItemModel>();
            adapter = new CircleItemAdapter(communities, getActivity());
            listview.setAdapter(adapter);
            delfut_text.setVisibility(View.VISIBLE);
            delfut_text.setText("获取群组失败，请重试");
        }
    }

    public void startRefreshLoading() {
        Log.d("m_tag", "====== 开始加载 === ");
        initPullToRefreshLabel(false, true, false);
        parent.setRefreshing();
    }

    /**
     * Sends the group-list request; the reply arrives in resultHandler below, which calls
     * parseResponse, or on a network error replays the cache.
     */
    public void getDate() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("currentpage", currentPage + "");
        // isOffice "1" sends type 2; any other stored value sends type 5.
        if("1".equals(isOffice)) {
            data.put("type", 2 + "");
        } else{
            data.put("type", 5 + "");
        }
        data.put("value", userId);
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(resultHandler, "group/getGroupByParams.ctl",
                data, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest request) {
        // Closes the header and restores the pull-from-start labels before parsing, so the list
        // can be pulled again whatever the parse does.
        parent.onRefreshComplete();
        initPullToRefreshLabel(false, true, false);
        try {
            JSONObject jsonObj = request.getJSONObject();
            // With no parsed JSON, the last cached reply is shown instead.
            if (jsonObj == null) {
                nowifi(FriendListAndCircleMessageHelper.getString("cronstring",
                        ""));
            } else {
                // Any non-null reply overwrites the cache, whatever its code, so a later failure
                // replays this reply.
                FriendListAndCircleMessageHelper.putString("cronstring",
                        jsonObj.toString());
                nowifi(jsonObj.toString());
            }
        } catch (Exception e) {
            // Any exception from the lines above falls back to the cached reply.
            nowifi(FriendListAndCircleMessageHelper.getString("cronstring", ""));
        }
    }

    /**
     * Sets the pull mode from includeStart and includeEnd; (false, true, false), the only
     * arguments used here, gives PULL_FROM_START. Labels are set only while the fragment is added,
     * because getResources on a detached fragment throws IllegalStateException. When first is
     * true, only the start labels are set, whatever the mode.
     */
    private void initPullToRefreshLabel(boolean first, boolean includeStart,
                                        boolean includeEnd) {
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
                ILoadingLayout proxy = parent
                        .getLoadingLayoutProxy(true, false);
                if (this.isAdded()) {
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
                if (this.isAdded()) {
                    proxy.setPullLabel(getResources().getString(  R.string.pull_up_loading_more));
                    proxy.setReleaseLabel(getResources().getString(
                            R.string.release_to_loading_more));
                    proxy.setRefreshingLabel(getResources().getString(
                            R.string.loading_more));
                }
            }
        } else {
            ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
            if (this.isAdded()) {

                proxy.setPullLabel(getResources().getString(
                        R.string.pull_down_refresh));
                proxy.setReleaseLabel(getResources().getString(
                        R.string.release_to_refresh));
                proxy.setRefreshingLabel(getResources().getString(
                        R.string.refreshing_now));
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down starts a fresh load, and nowifi replaces the rows.
        communities = new ArrayList<CircleItemModel>();
        getDate();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {

    }

    private void unRegisterReceiver() {

        getActivity().unregisterReceiver(receiver);

    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in initView; unregistering without a matching registration
        // throws IllegalArgumentException.
        unRegisterReceiver();
        super.onDestroy();
    }

    /**
     * getDate passes this handler, so replies come here. RESPONSE_SUCCESS parses the reply and
     * then dismisses the dialog, and NET_ERROR shows a toast and replays the cached reply.
     */
    public Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SysConstants.RESPONSE_SUCCESS:
                    NBRequest request = (NBRequest) msg.obj;
                    if (request != null) {
                        DebugLog.logi("jstxActivity---> : " + request.getUrl()
                                + ",m_requestTag: " + request.getRequestTag());
                        String code = request.getCode();
                        parseResponse(request);
                        // parseResponse has already run for every code, so the cache is updated
                        // even for non-zero codes, and both branches dismiss the dialog.
                        if (code.equals("0")) {
                            dissmisshead();
                            notifyData();
                            dismissDialog();
                        } else {
                            dissmisshead();
                            dismissDialog();
                        }
                    }
                    break;
                case SysConstants.NET_ERROR:
                    request = (NBRequest) msg.obj;
                    // Skipped once the fragment has no activity, since both the toast and nowifi's
                    // adapter need it.
                    if (request != null && getActivity() != null) {
                        Toast.makeText(getActivity(), "网络异常，请检查网络是否开启",
                                Toast.LENGTH_SHORT).show();
                        parent.onRefreshComplete();
                        initPullToRefreshLabel(false, true, false);
                        nowifi(FriendListAndCircleMessageHelper.getString("cronstring",
                                ""));
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
