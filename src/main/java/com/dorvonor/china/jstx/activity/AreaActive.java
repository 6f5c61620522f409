/*
 * Shows a paged, pull-to-refresh list of activities for the area named in the launching intent,
 * loaded from the server with POST requests. onCreate reads the area, builds the views and
 * requests page 1. Pull-to-refresh resets to page 1 and clears the list. Scrolling to the bottom
 * shows a footer and asks for the next page. Each request sets isLoading, which the refresh and
 * scroll triggers check before fetching, and parseResponse appends the parsed items to the shared
 * communities list behind the adapter before hiding the loading and refresh indicators.
 */
package com.dorvonor.china.jstx.activity;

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

public class AreaActive extends NBActivity implements LoadingListener {

    private LinearLayout loading_empty_prompt_linear;
    private LoadingHelper loadingHelper;
    private ImageButton back;
    private String area;
    private PullDownListView communitylist;
    /**
     * 1-based page number sent as currentpage; reset to 1 on refresh and incremented before each
     * load-more request.
     */
    private int currentPage = 1;
    /**
     * Set true when a request is sent and false in parseResponse; refresh and load-more skip their
     * fetch while it is true.
     */
    private boolean isLoading = false;
    /**
     * Backing list shared with the adapter: responses append to it, refresh clears it and item
     * clicks index into it.
     */
    private List<ActivitiesModel> communities = new ArrayList<ActivitiesModel>();
    private ActivetAdapter adapter;
    /**
     * Last values reported by onScroll, kept so onScrollStateChanged can tell whether the bottom
     * of the list is visible.
     */
    private int firstItem;
    private int visibleItem;
    private int totalItem;
    /**
     * Loading footer added to the list for load-more and removed after each successful or failed
     * response.
     */
    private View footerView;
    private PullToRefreshView mPullView;
    private TextView loading_empty_text;
    private TextView titleName;
    private SimpleDateFormat mSdf;
    private Calendar cal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_active);
        // getStringExtra returns null if the extra is absent; the value is used both as the title
        // and as the area request field.
        area = getIntent().getStringExtra("area");
        initView();
        // The spinner is shown before the first fetch and hidden by the response handling.
        loadingHelper.ShowLoading();
        getDataFromServer();

    }


    /**
     * 初始化view
     */
    private void initView() {
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(area);
        back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initList();
    }

    private void initList() {
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        footerView = View.inflate(AreaActive.this, R.layout.loading_foot_view,
                null);
        communitylist = (PullDownListView) findViewById(R.id.communityList);
        mPullView = (PullToRefreshView) findViewById(R.id.pullView);
        loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);
        adapter = new ActivetAdapter(communities, this);
        // Adding a footer before setAdapter makes the list wrap the adapter for footers, so later
        // addFooterView calls during load-more work; it is removed at once until needed.
        communitylist.addFooterView(footerView);
        communitylist.setAdapter(adapter);
        communitylist.removeFooterView(footerView);
        loading_empty_prompt_linear = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
        loading_empty_prompt_linear.setBackgroundColor(0xfff1f1f1);
        loadingHelper = new LoadingHelper(this,
                findViewById(R.id.loading_prompt_linear),
                findViewById(R.id.loading_empty_prompt_linear));
                loadingHelper.SetListener(this);
        mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onStartRefresh() {
                // Ignored while a request is in flight; otherwise restarts at page 1 and empties
                // the list, so the response replaces the data instead of extending it.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against positions past the data, such as the footer row while it is
                // attached.
                if (position >= communities.size()) return;
                Intent intent = new Intent(AreaActive.this, ActiviteInfo.class);
                intent.putExtra("am", communities.get(position));
                startActivity(intent);
            }

        });
        communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when the last row is visible, the list is not flinging and it
                // has at least 10 rows; with firstItem 5, visibleItem 5 and totalItem 10 the next
                // page is requested, while a list of 7 rows never pages.
                if (firstItem + visibleItem == totalItem
                        && scrollState != SCROLL_STATE_FLING
                        && totalItem >= 10) {
                    if (!isLoading) {
                        // Incremented before the request so getDataFromServer sends the new page
                        // number.
                        currentPage++;
                        communitylist.addFooterView(footerView);
                        getDataFromServer();

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Cached for onScrollStateChanged, which receives no item counts itself.
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
                totalItem = totalItemCount;
            }
        });

    }

    /**
     * 获取数据
     */
    private void getDataFromServer() {
        // Marked busy before sending so refresh and load-more do not start a second request.
        isLoading = true;
        HashMap<String, String> data = new HashMap<String, String>();
        //获取数据时返回类型
        data.put("getListType", "6");
        //按照区域搜索获取活动
        //区域
        data.put("area", area);
        data.put("currentpage", String.valueOf(currentPage));
        NBRequest nbRequest = new NBRequest();
        // Sends the fields as a POST and asks for JSON, which parseResponse reads through
        // request.getJSONObject().
        nbRequest.sendRequest(m_handler, "getActivitiesListByParams.ctl", data, "POST",
                "JSON");
    }

    @Override
    public boolean processError(NBRequest request) {
        return true;
    }

    @Override
    public void parseResponse(NBRequest request) {
        // Cleared first, so every outcome below, including a parse error, allows new requests
        // again.
        isLoading = false;
        JSONObject jsonObj = request.getJSONObject();
        System.out.println(jsonObj);
        try {
            // A missing object or missing code field is handled like a non-zero code: the
            // empty-data prompt is shown.
            if (jsonObj != null && jsonObj.has("code")) {
                Object obcode = jsonObj.get("code");
                // The code is compared as text, so both a numeric 0 and the string "0" count as
                // success.
                String x = (obcode).toString();
                if ("0".equals(x)) {
                    JSONArray array = null;
                    // getJSONArray and each getString throw JSONException when a key is missing,
                    // which jumps to the catch block; items added before the failure stay in
                    // communities.
                    array = jsonObj.getJSONArray("body");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonModel = (JSONObject) array.get(i);
                        ActivitiesModel am = new ActivitiesModel();
                        //活动名称
                        am.setActivName(jsonModel.getString("acName"));
                        //活动发布者类型
                        am.setPublishType(jsonModel.getString("publisherType"));
                        //活动发布者id
                        am.setCommunId(jsonModel.getString("publisherId"));
                        //距离
                        am.setDistance(jsonModel.getString("distance"));
                        //活动开始时间
                        am.setActivStartTime(jsonModel.getString("acBeginTime"));
                        //活动结束时间
                        am.setActivEndTime(jsonModel.getString("acEndTime"));
                        //活动内容
                        am.setAcContent(jsonModel.getString("acContent"));
                        //报名结束时间
                        am.setApplyEndTim(jsonModel.getString("applyEndTime"));
                        //活动id
                        am.setActivId(jsonModel.getString("acId"));
                        //活动类型
                        am.setAcType(jsonModel.getString("acType"));
                        //活动照片
                        am.setActivPhoto(jsonModel.getString("acImg"));
                        //活动地址
                        am.setActivArea(jsonModel.getString("acPlace"));
                        communities.add(am);
                    }
                    // Items are appended, so a load-more page extends the list; an empty body
                    // still takes this path.
                    onSuccess();
                } else {
                    // Runs for any non-zero code, including on a load-more request when rows are
                    // already listed.
                    communitylist.removeFooterView(footerView);
                    finishRefresh();
                    loadingHelper.HideLoading(View.GONE);
                    loadingHelper.ShowEmptyData();
                    loading_empty_text.setText("对不起没有对应活动");
                }
            }
            else{
                communitylist.removeFooterView(footerView);
                finishRefresh();
                loadingHelper.HideLoading(View.GONE);
                loadingHelper.ShowEmptyData();
                loading_empty_text.setText("对不起没有对应活动");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Refreshes the adapter so rows appended before the parse error are displayed.
            adapter.notifyDataSetChanged();
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowEmptyData();
            loading_empty_text.setText("对不起没有对应活动");

        }
    }

    public void onSuccess() {
        communitylist.removeFooterView(footerView);
        isLoading = false;
        loadingHelper.HideLoading(View.GONE);
        // Closes the pull header and redraws the list with the appended rows.
        finishRefresh();
        adapter.notifyDataSetChanged();
    }

    // 结束刷新
    private void finishRefresh() {
        // 更新刷新时间
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
    }

    @Override
    public void OnRetryClick() {
        // Resends the current page; unlike the other triggers it does not check isLoading.
        loadingHelper.ShowLoading();
        getDataFromServer();
    }
}
