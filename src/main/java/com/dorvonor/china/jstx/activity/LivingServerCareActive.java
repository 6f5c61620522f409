/*
 * Lists the shops followed by the signed-in user, loading them page by page from the shop list
 * endpoint with list type 3. onCreate only builds the views; onResume clears the list and loads
 * page 1 each time the screen comes to the front, so the list is fetched again after returning
 * from the detail screen. Pull-down refresh restarts from page 1, and scrolling to the bottom
 * requests the next page. isLoading is set in getDataFromServer and cleared in parseResponse, so
 * these requests don't overlap. parseResponse appends shops to communities and then either redraws
 * the list or shows the empty-data panel.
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
import com.dorvonor.china.jstx.adapter.LivingServiceAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.LivingServiceModel;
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

public class LivingServerCareActive extends NBActivity implements LoadingListener {
    private TextView titleName;
    private ImageButton back;
    private LinearLayout loading_empty_prompt_linear;
    private View footerView;
    private LoadingHelper loadingHelper;
    private PullDownListView communitylist;
    private PullToRefreshView mPullView;
    private Calendar cal;
    private SimpleDateFormat mSdf;
    private TextView loading_empty_text;
    private int visibleItem;
    private int totalItem;
    private LivingServiceAdapter adapter;
    private int firstItem;
    /**
     * Page sent as "currentpage": reset to 1 on resume and on pull refresh, and raised by one for
     * each bottom-of-list load.
     */
    private int currentPage = 1;
    /**
     * True from request start until parseResponse runs; refresh and paging check it.
     */
    private boolean isLoading = false;
    /**
     * Shops collected across pages; cleared whenever loading restarts from page 1.
     */
    private List<LivingServiceModel> communities = new ArrayList<LivingServiceModel>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.history_active);
        initView();
    }

    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so this is the first load as well; by then
        // initList has created adapter and loadingHelper.
        super.onResume();
        currentPage = 1;
        communities.clear();
        if(adapter!=null){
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
            public void onClick(View v) {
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
        adapter = new LivingServiceAdapter(communities, this);
        communitylist.addFooterView(footerView);
        communitylist.setAdapter(adapter);
        communitylist.removeFooterView(footerView);
        loading_empty_prompt_linear = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
        loading_empty_prompt_linear.setBackgroundColor(0xfff1f1f1);
        loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear), findViewById(R.id.loading_empty_prompt_linear));
        loadingHelper.SetListener(this);
        mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onStartRefresh() {
                if (!isLoading) {
                    currentPage = 1;
                    communities.clear();
                    adapter.notifyDataSetChanged();
                    // Pull refresh here also shows the loading panel while page 1 reloads.
                    loadingHelper.ShowLoading();
                    getDataFromServer();
                }
            }
        });
        communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps at or past the data size, such as on the loading footer, are ignored.
                if (position >= communities.size()) return;
                Intent intent = new Intent(LivingServerCareActive.this, LivingServiceinfo.class);
                // The tapped shop model goes to the detail screen under the key "am".
                intent.putExtra("am", communities.get(position));
                startActivity(intent);
            }
        });
        communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Next page only when the last row is visible (e.g. first 3 + visible 9 == total
                // 12), the scroll state isn't a fling, at least 10 rows are listed and no request
                // is pending.
                if (firstItem + visibleItem == totalItem && scrollState != SCROLL_STATE_FLING && totalItem >= 10 && !isLoading) {
                    currentPage++;
                    // The footer acts as a loading row until a response removes it.
                    communitylist.addFooterView(footerView);
                    getDataFromServer();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only records positions; the page decision waits for the next scroll-state
                // change.
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
                totalItem = totalItemCount;
            }
        });
    }
    /**
     * Request for list type "3" with the current user's id from AppApplication, the current page,
     * and status fixed at "1".
     */
    private void getDataFromServer() {
        isLoading = true;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("getListType", "3");
        data.put("userid",AppApplication.getIUserVo().getUserid()+"");
        data.put("currentpage", currentPage + "");
        data.put("status","1");
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "shop/getShopListByParams.ctl", data, "POST", "JSON");
    }
    @Override
    public boolean processError(NBRequest request) {
        return true;
    }

    @Override
    public void parseResponse(NBRequest request) {
        // Cleared first, so any outcome, including a parse failure, allows new requests.
        isLoading=false;
        JSONObject jsonObj = request.getJSONObject();
        System.out.println(jsonObj);
        try {
            if (jsonObj != null && jsonObj.has("code")) {
                Object obcode = jsonObj.get("code");
                String x = obcode.toString();
                // code is compared as text, so both a numeric 0 and the string "0" count as
                // success.
                if ("0".equals(x)) {
                    JSONArray array = jsonObj.getJSONArray("body");
                    // Each entry must hold all five fields read below; a missing field throws
                    // JSONException and ends in the catch branch.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonModel = (JSONObject) array.get(i);
                        LivingServiceModel am = new LivingServiceModel();
                        am.setShopName(jsonModel.getString("shopName"));
                        am.setDistance(jsonModel.getString("distance"));
                        am.setId(jsonModel.getString("id"));
                        am.setShopPhoto(jsonModel.getString("shopIcon"));
                        am.setShopIntroduction(jsonModel.getString("shopIntroduction"));
                        communities.add(am);
                    }
                    onSuccess();
                    } else if (!communities.isEmpty()) {
                    // A non-success code with rows already shown, such as a page past the end,
                    // keeps those rows.
                    onSuccess();
                    } else {
                    // No rows at all: end the paging and refresh indicators, then replace the
                    // loading panel with the empty-data panel.
                    communitylist.removeFooterView(footerView);
                    this.finishRefresh();
                    loadingHelper.HideLoading(View.GONE);
                    loadingHelper.ShowEmptyData();
                    loading_empty_text.setText("对不起没有对应活动");
                }
            } else {
                communitylist.removeFooterView(footerView);
                this.finishRefresh();
                loadingHelper.HideLoading(View.GONE);
                loadingHelper.ShowEmptyData();
                loading_empty_text.setText("对不起没有对应活动");
            }
        } catch (JSONException e) {
            // A parse failure ends the indicators, redraws the list and falls back to the
            // empty-data panel.
            e.printStackTrace();
            communitylist.removeFooterView(footerView);
            this.finishRefresh();
            adapter.notifyDataSetChanged();
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowEmptyData();
            loading_empty_text.setText("对不起没有对应活动");
        }
    }

    /**
     * Completion path when there are rows to show: removes the footer, hides the loading panel,
     * stamps the refresh time and redraws.
     */
    public void onSuccess() {
        communitylist.removeFooterView(footerView);
        isLoading = false;
        loadingHelper.HideLoading(View.GONE);
        this.finishRefresh();
        adapter.notifyDataSetChanged();
    }

    /**
     * Retry from the empty panel repeats the request with the current page.
     */
    @Override
    public void OnRetryClick() {
        loadingHelper.ShowLoading();
        getDataFromServer();
    }

    /**
     * Ends the pull-to-refresh state with a label holding the current local time in yyyy-MM-dd
     * HH:mm:ss form.
     */
    private void finishRefresh() {
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
    }
}
