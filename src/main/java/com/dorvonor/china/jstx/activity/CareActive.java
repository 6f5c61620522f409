/*
 * Shows a paged list of activities the current user follows, fetched from
 * getActivitiesListByParams.ctl through NBRequest and drawn by ActivetAdapter over the communities
 * list. Each onResume and each pull-to-refresh restarts at page 1 with an empty list. Scrolling to
 * the bottom of a list of at least ten rows requests the next page and shows a footer while it
 * loads. parseResponse appends the returned items; every outcome removes the footer, ends the pull
 * refresh and hides the loading prompt, showing the empty prompt only when nothing has been
 * loaded. isLoading keeps refresh and paging from overlapping.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ActivetAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.ActivitiesModel;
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

/**
 * 关注活动
 */
@SuppressLint("SimpleDateFormat")
public class CareActive extends NBActivity implements LoadingListener {

    /**
     * Page number sent to the server; onResume sets it to 1 before any request is made.
     */
    private int currentPage = 0;
    private SimpleDateFormat mSdf;
    private PullDownListView communitylist;
    private ImageButton back;
    private TextView titleName;
    private ActivetAdapter adapter;
    private PullToRefreshView mPullView;
    private Calendar cal;
    private LoadingHelper loadingHelper;
    private TextView loading_empty_text;
    private LinearLayout loading_empty_prompt_linear;
    private View footerView;
    /**
     * Latest values from onScroll, read by onScrollStateChanged to tell whether the last row is on
     * screen.
     */
    private int totalItem;
    private int firstItem;
    private int visibleItem;
    private boolean isLoading = false;//防止重复加载
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private List<ActivitiesModel> communities = new ArrayList<ActivitiesModel>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_active);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so the list is always reloaded
        // from page 1. It depends on initView having already created loadingHelper.
        currentPage = 1;
        communities.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadingHelper.ShowLoading();
        getDataFromServer();
    }

    private void initView() {
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("关注活动");
        back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        initList();
    }

    private void initList() {
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        footerView = View.inflate(this, R.layout.loading_foot_view, null);
        communitylist = (PullDownListView) findViewById(R.id.communityList);
        mPullView = (PullToRefreshView) findViewById(R.id.pullView);
        loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);
        adapter = new ActivetAdapter(communities, this);
        // The footer is added before setAdapter and removed at once, which prepares the list for
        // the footer that paging adds later. Older ListView versions only accept footers added
        // before the adapter is set.
        communitylist.addFooterView(footerView);
        communitylist.setAdapter(adapter);
        communitylist.removeFooterView(footerView);
        // 导入加载相关的类
        loading_empty_prompt_linear = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
        loading_empty_prompt_linear.setBackgroundColor(0xFFF1F1F1);
        loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear), findViewById(R.id.loading_empty_prompt_linear));
        loadingHelper.SetListener(this);
        mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onStartRefresh() {
                if (!isLoading) {
                    currentPage = 1;
                    communities.clear();
                    adapter.notifyDataSetChanged();
                    loadingHelper.ShowLoading();
                    getDataFromServer();
                }
            }
        });

        communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Clicks on the footer row, whose position equals communities.size(), are ignored;
                // with 10 items, for example, the footer is position 10.
                if (position >= communities.size()) return;
                Intent intent = new Intent(CareActive.this, ActiviteInfo.class);
                intent.putExtra("am", communities.get(position));
                startActivity(intent);
            }
        });

        communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: rows 5 to 9 visible in a list of 10 gives 5 + 5 == 10, so page 2 is
                // requested once the scroll state changes to anything but a fling. Lists under ten
                // rows never page.
                if ((CareActive.this.firstItem + visibleItem == totalItem)
                        && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING && totalItem >= 10
                        && !isLoading) {
                    // 用做逐次加载的
                    currentPage++;
                    // The footer serves as the loading row and is removed again in every branch of
                    // parseResponse.
                    communitylist.addFooterView(footerView);
                    getDataFromServer();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                CareActive.this.firstItem = firstVisibleItem;
                CareActive.this.visibleItem = visibleItemCount;
                CareActive.this.totalItem = totalItemCount;
            }
        });
    }

    private void getDataFromServer() {
        // Set before sending. Only parseResponse and onSuccess clear it, so refresh and paging
        // stay blocked until a reply is parsed.
        isLoading = true;
        HashMap<String, String> data = new HashMap<String, String>();
        // The request is a form holding a fixed list type and status, the current user's id and
        // the page number. It is posted for a JSON reply delivered through m_handler.
        data.put("getListType", "4");
        data.put("userid", (AppApplication.getIUserVo().getUserid()) + "");
        data.put("currentpage", currentPage + "");
        data.put("status", "1");
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "getActivitiesListByParams.ctl", data, "POST", "JSON");
    }

    @Override
    public boolean processError(NBRequest request) {
        return true;
    }

    @Override
    public void parseResponse(NBRequest request) {
        // Cleared first, so even an error or empty reply re-enables refresh and paging.
        isLoading = false;
        JSONObject jsonObj = request.getJSONObject();
        System.out.println(jsonObj);
        try {
            if (jsonObj != null && jsonObj.has("code")) {
                Object obcode = jsonObj.get("code");
                String x = obcode.toString();
                // Only code "0" appends data. The code is compared as text, so a numeric 0 also
                // matches, and anything else is handled like an empty result.
                if ("0".equals(x)) {
                    JSONArray array = jsonObj.getJSONArray("body");
                    for (int i = 0; i < array.length(); i++) {
                        // Each body item must have every key read below. A missing key throws into
                        // the catch, which keeps the items already appended but skips onSuccess
                        // and its notifyDataSetChanged.
                        JSONObject jsonModel = (JSONObject) array.get(i);
                        ActivitiesModel am = new ActivitiesModel();
                        am.setActivName(jsonModel.getString("acName"));
                        am.setPublishType(jsonModel.getString("publisherType"));
                        am.setCommunId(jsonModel.getString("publisherId"));
                        am.setDistance(jsonModel.getString("distance"));
                        am.setActivStartTime(jsonModel.getString("acBeginTime"));
                        am.setActivEndTime(jsonModel.getString("acEndTime"));
                        am.setAcContent(jsonModel.getString("acContent"));
                        am.setApplyEndTim(jsonModel.getString("applyEndTime"));
                        am.setActivId(jsonModel.getString("acId"));
                        am.setAcType(jsonModel.getString("acType"));
                        am.setActivPhoto(jsonModel.getString("acImg"));
                        am.setActivArea(jsonModel.getString("acPlace"));
                        communities.add(am);

                    }
                    onSuccess();
                } else {
                    communitylist.removeFooterView(footerView);
                    finishRefresh();
                    loadingHelper.HideLoading(View.GONE);
                    // The empty prompt appears only if no page has loaded yet; a failed later page
                    // leaves the earlier rows showing.
                    if (communities.isEmpty()) {
                        loadingHelper.ShowEmptyData();
                        loading_empty_text.setText("对不起没有对应活动");
                    }
                }
            } else {
                communitylist.removeFooterView(footerView);
                finishRefresh();
                loadingHelper.HideLoading(View.GONE);
                if (communities.isEmpty()) {
                    loadingHelper.ShowEmptyData();
                    loading_empty_text.setText("对不起没有对应活动");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            communitylist.removeFooterView(footerView);
            finishRefresh();
            loadingHelper.HideLoading(View.GONE);
            if (communities.isEmpty()) {
                loadingHelper.ShowEmptyData();
                loading_empty_text.setText("对不起没有对应活动");
            }
        }
    }

    /**
     * Removes the loading footer, hides the loading prompt, stamps the pull view and redraws the
     * list with the rows just appended.
     */
    public void onSuccess() {
        communitylist.removeFooterView(footerView);
        isLoading = false;
        loadingHelper.HideLoading(View.GONE);
        finishRefresh();
        adapter.notifyDataSetChanged();
    }

    private void finishRefresh() {
        // Labels the pull view with the current time in the yyyy-MM-dd HH:mm:ss format set up in
        // initList.
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
    }

    @Override
    public void OnRetryClick() {
        loadingHelper.ShowLoading();
        getDataFromServer();
    }
}
