/*
 * Lists the communities the stored user has joined, loaded page by page from the server into one
 * shared list, with pull-to-refresh and load-more on scroll. onResume and a pull both reset to
 * page 1, clear the list and call getDataFromServer. Reaching the bottom raises the page number
 * and adds a loading footer instead. parseResponse appends the returned rows, then onSuccess or
 * showNoData removes the footer, hides the loading panel and stamps the refresh time. isLoading is
 * set when a request goes out and cleared on a reply or a network error; refresh, onResume and
 * load-more all check it.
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
import com.dorvonor.china.jstx.adapter.CommunityAdapter;
import com.dorvonor.china.jstx.model.CommunityModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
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

public class CommunityManger extends NBActivity implements View.OnClickListener, LoadingListener {

    private PullDownListView communitylist;
    private CommunityAdapter adapter;
    private ImageButton back;
    private String userId;
    private SimpleDateFormat mSdf;
    private Calendar cal;
    private PullToRefreshView mPullView;
    //当前页
    private int currentPage = 1;
    //listview的总长度
    private int totalItem;
    //第一行可见行的行号
    private int firstItem;
    //可见行数
    private int visibleItem;
    //是否在加载
    private boolean isLoading = false;
    private View footerView;
    private LoadingHelper loadingHelper;
    private TextView loading_empty_text, topTitle;
    private List<CommunityModel> communities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_manger);

        initView();

    }

    private void initView() {
        // Formats the "updated at" text that finishRefresh shows.
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        footerView = View.inflate(this, R.layout.loading_foot_view, null);
        // If no user id is stored, an empty string is sent to the server.
        userId = SharedPrefereceHelper.getString("userid", "");
        findViewById();
        topTitle.setText("公益社团");
        setListener();
    }

    private void findViewById() {
        communitylist = (PullDownListView) findViewById(R.id.communityList);
        mPullView = (PullToRefreshView) findViewById(R.id.pullView);
        back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
        loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);
        // The adapter is given the same communities list that the code later clears and fills in
        // place, so each change only needs notifyDataSetChanged.
        adapter = new CommunityAdapter(communities, this);
        // The footer is added before setAdapter so the list wraps the adapter and will take the
        // load-more footer later on older Android versions. It is removed right away, so the first
        // load shows no footer.
        communitylist.addFooterView(footerView);
        communitylist.setAdapter(adapter);
        communitylist.removeFooterView(footerView);
        topTitle = ((TextView) findViewById(R.id.title_name));
    }

    // 设置监听器
    private void setListener() {
        loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear), findViewById(R.id.loading_empty_prompt_linear));
        loadingHelper.SetListener(this);
        back.setOnClickListener(this);
        mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onStartRefresh() {
                // A pull made while a request is running is ignored.
                if (!isLoading) {
                    currentPage = 1;
                    communities.clear();
                    adapter.notifyDataSetChanged();
                    getDataFromServer();
                }
            }
        });
        communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on positions at or past the data size, such as the footer row, are
                // ignored.
                if (position >= communities.size()) {
                    return;
                }
                Intent intent = new Intent(CommunityManger.this, LogoutCommunity.class);
                intent.putExtra("cm", communities.get(position));
                startActivity(intent);
            }
        });
        communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到底部且不在快速滑动时加载下一页
                if ((firstItem + visibleItem == totalItem) && scrollState != SCROLL_STATE_FLING && totalItem >= 10 && !isLoading) {
                    // The page number goes up before the request is sent.
                    currentPage++;
                    communitylist.addFooterView(footerView);
                    getDataFromServer();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // These values are only recorded here; onScrollStateChanged reads them when
                // scrolling stops.
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
                totalItem = totalItemCount;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load also happens here, since onCreate sends no request. A return to the
        // screen discards earlier pages and reloads page 1 unless a request is still running.
        if (!isLoading) {
            currentPage = 1;
            communities.clear();
            adapter.notifyDataSetChanged();
            getDataFromServer();
        }
    }

    // 从网络获取数据(已加入的所有社团)
    private void getDataFromServer() {
        // Stays true until parseResponse runs or the network fails, blocking refresh and load-more
        // in the meantime.
        isLoading = true;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", userId);
        data.put("currentpage", currentPage + "");
        NBRequest nbRequest = new NBRequest();
        // The reply is read from request.getJSONObject() in parseResponse.
        nbRequest.sendRequest(m_handler, "getVaListByUserId.ctl", data, "POST", "JSON");
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.left_buttonTitleBarBack:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void parseResponse(NBRequest request) {
        super.parseResponse(request);
        // Cleared before parsing, so a reply that fails to parse still lets the next request go
        // out.
        isLoading = false;
        JSONObject jsonObj = request.getJSONObject();
        try {
            if (jsonObj != null && jsonObj.has("code")) {
                Object obcode = jsonObj.get("code");
                // The code is compared as text, so a numeric 0 and the string "0" both count as
                // success.
                String x = obcode.toString();
                if ("0".equals(x)) {
                    JSONArray array = jsonObj.getJSONArray("body");
                    // Rows are appended to the current list. Page 1 starts empty because refresh
                    // and onResume clear it first. A missing field throws JSONException and
                    // discards the whole page.
                    List<CommunityModel> pageRows = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonModel = (JSONObject)array.get(i);
                        CommunityModel cm = new CommunityModel();
                        cm.setCommunityId(jsonModel.getString("vaId"));
                        cm.setCommunityName(jsonModel.getString("vaName"));
                        cm.setCommunityPhoto(jsonModel.getString("vaImg"));
                        cm.setCommunityDetail(jsonModel.getString("vaDetail"));
                        cm.setCommunitySlogan(jsonModel.getString("vaSlogan"));
                        pageRows.add(cm);
                    }
                    communities.addAll(pageRows);
                    onSuccess();
                } else {
                    // A non-"0" or missing code keeps any rows already loaded. showNoData shows
                    // the empty prompt only when the list is empty.
                    showNoData("您还没有加入一个社团");
                }
            } else {
                showNoData("您还没有加入一个社团");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowEmptyData();
            loading_empty_text.setText("获取社团失败 请重试");
        }
    }

    @Override
    protected void netErrorOperation() {
        // A failed request is over too, so a return to the screen or a pull asks again.
        isLoading = false;
    }

    @Override
    public void OnRetryClick() {
        loadingHelper.ShowLoading();
        getDataFromServer();
    }


    public void onSuccess() {
        // Used for both the first page and later pages. The footer is removed whether or not
        // load-more added it.
        communitylist.removeFooterView(footerView);
        isLoading = false;
        loadingHelper.HideLoading(View.GONE);
        finishRefresh();
        adapter.notifyDataSetChanged();
    }

    private void showNoData(String text) {
        communitylist.removeFooterView(footerView);
        loadingHelper.HideLoading(View.GONE);
        finishRefresh();
        adapter.notifyDataSetChanged();
        // If earlier pages are already shown, they stay on screen and no empty prompt covers them.
        if (communities.isEmpty()) {
            loadingHelper.ShowEmptyData();
            loading_empty_text.setText(text);
        }
    }

    private void finishRefresh() {
        // The stamp is the current device time in mSdf's format.
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
    }

}
