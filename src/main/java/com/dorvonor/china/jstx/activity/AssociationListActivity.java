/*
 * Shows the circles the user has joined in a pull-to-refresh list that is filled page by page from
 * the server. Every load goes through getDataFromServer, which sets isLoading and posts the
 * company id and page number; parseResponse reads the reply's JSON, appends rows to the shared
 * communities list and either calls onSuccess or shows the empty prompt. The pull-down, onResume
 * and end-of-list paths each check isLoading first. The pull and resume paths reset to page 1 and
 * clear the rows, while the scroll path moves to the next page and shows a loading footer until
 * the reply arrives.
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

public class AssociationListActivity extends NBActivity implements View.OnClickListener, LoadingListener {

    /**
     * Rows shown by the adapter; pages are appended here, so only the refresh and resume paths
     * empty it.
     */
    private List<CircleItemModel> communities = new ArrayList<CircleItemModel>();
    private CircleItemAdapter adapter;
    /**
     * One-based page number sent as currentpage: reset to 1 on refresh or resume, raised by one
     * when the list is scrolled to its end.
     */
    private int currentPage = 1;
    private String userId;
    /**
     * Last values reported by onScroll, read by onScrollStateChanged to tell whether the last row
     * is on screen.
     */
    private int firstItem;
    private int visibleItem;
    private int totalItem;

    private ImageButton back;
    private PullDownListView communitylist;
    private PullToRefreshView mPullView;

    private LoadingHelper loadingHelper;

    /**
     * Guards the pull, resume and scroll paths so they do not start a request while one is
     * running.
     */
    private boolean isLoading = false;
    private SimpleDateFormat mSdf;

    private Calendar cal;
    /**
     * Loading footer shown only while a further page is being fetched.
     */
    private View footerView;
    private TextView topTitle;
    private TextView loading_empty_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_manger);
        initView();
    }

    private void initView() {
        this.mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.footerView = View.inflate(this, R.layout.loading_foot_view, null);

        userId = AppApplication.getIUserVo().getUserid();
        // Must run before the title is set, because it is where topTitle is looked up.
        findViewById();
        this.topTitle.setText("圈子");
        setListener();
    }

    private void findViewById() {
        communitylist = (PullDownListView) findViewById(R.id.communityList);
        mPullView = (PullToRefreshView) this.findViewById(R.id.pullView);
        back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
        this.loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);

        // The footer is added before setAdapter and removed straight after, so the list wraps the
        // adapter in one that supports footers; ListView on older Android versions rejects
        // addFooterView after setAdapter otherwise, and the scroll path adds the footer later.
        this.adapter = new CircleItemAdapter(communities, this);
        this.communitylist.addFooterView(footerView);
        this.communitylist.setAdapter(adapter);
        this.communitylist.removeFooterView(footerView);
        this.topTitle = (TextView) findViewById(R.id.title_name);
    }

    private void setListener() {
        loadingHelper =
            new LoadingHelper(this, findViewById(R.id.loading_prompt_linear), findViewById(R.id.loading_empty_prompt_linear));
        loadingHelper.SetListener(this);
        this.back.setOnClickListener(this);
        this.mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onStartRefresh() {
                // Clears the held rows and redraws at once, so the list is empty while page 1 is
                // fetched again.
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
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Taps at or past the row count, such as on the loading footer, are ignored.
                if (position >= communities.size()) return;
                FriendModel fm = new FriendModel();
                // Opens the group detail screen with the tapped circle's id as group id and its
                // name as content.
                fm.setGroupId(communities.get(position).getCircleId());
                fm.setType("2");
                fm.setContent(communities.get(position).getCircleName());
                Intent intent = new Intent(AssociationListActivity.this, PrivQunMsgDetailActivity.class);
                intent.putExtra("FriendModel", fm);
                AssociationListActivity.this.startActivity(intent);
            }
        });

        communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: first 5, visible 6, total 11 gives 5 + 6 = 11, so the next page loads
                // once the scroll is not a fling. The 10-row minimum stops a short first page from
                // asking for more.
                if (firstItem + visibleItem == totalItem && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING
                    && totalItem >= 10) {
                    if (!isLoading) {
                        currentPage++;
                        communitylist.addFooterView(AssociationListActivity.this.footerView);
                        getDataFromServer();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
                totalItem = totalItemCount;
            }
        });

    }

    @Override
    protected void onResume() {
        // The first load also comes through here, since onResume follows onCreate.
        super.onResume();
        // Every return to the screen reloads from page 1 unless a request is still running, so the
        // list reflects circles joined or left elsewhere.
        if (!isLoading) {
            currentPage = 1;
            communities.clear();
            getDataFromServer();
        }

    }

    private void getDataFromServer() {
        // Reset in parseResponse whatever the outcome, or on a network error.
        isLoading = true;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("enterpriseid", AppApplication.getCompanyId());
        // The page number is sent as a string, such as "2" after one end-of-list scroll.
        data.put("currentpage", currentPage + "");
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "circle/getAllMyCircle.ctl", data, "POST", "JSON");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_buttonTitleBarBack:
                this.finish();
                break;
        }
    }

    @Override
    public void parseResponse(NBRequest request) {
        super.parseResponse(request);
        isLoading = false;
        JSONObject jsonObj = request.getJSONObject();

        try {
            // The code is compared as text, so both a numeric 0 and the string "0" count as
            // success.
            if (jsonObj != null && jsonObj.has("code")) {
                Object obcode = jsonObj.get("code");
                String x = obcode.toString();
                if ("0".equals(x)) {
                    // A missing or non-array body throws JSONException and ends in the failure
                    // text of the catch block.
                    JSONArray array = jsonObj.getJSONArray("body");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonModel = (JSONObject)array.get(i);
                        CircleItemModel cm = new CircleItemModel();
                        // The icon is set only when the key exists; id and name fall back to an
                        // empty string through optString.
                        if (jsonModel.has("groupHeadImgUrl")) {
                            cm.setCircleIcon(jsonModel.optString("groupHeadImgUrl"));
                        }
                        cm.setCircleId(jsonModel.optString("id"));
                        cm.setCircleName(jsonModel.optString("name"));

                        // Appended, not replaced, so page 2 rows follow the page 1 rows already
                        // held.
                        communities.add(cm);
                    }
                    onSuccess();
                } else {
                    // A nonzero code, like a response without a code, is shown as no circles
                    // joined when no rows are held.
                    this.communitylist.removeFooterView(footerView);
                    finishRefresh();
                    adapter.notifyDataSetChanged();
                    loadingHelper.HideLoading(View.GONE);
                    if (communities.isEmpty()) {
                        loadingHelper.ShowEmptyData();
                        this.loading_empty_text.setText("您还没有加入一个圈子");
                    }
                }
            } else {
                // A reply with no JSON or no code shows the empty prompt.
                loadingHelper.HideLoading(View.GONE);
                loadingHelper.ShowEmptyData();
                this.loading_empty_text.setText("您还没有加入一个圈子");
            }
        } catch (JSONException e) {
            // The failure text invites a retry, which OnRetryClick carries out.
            e.printStackTrace();
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowEmptyData();
            this.loading_empty_text.setText("获取圈子失败 请重试");
        }
    }

    @Override
    protected void netErrorOperation() {
        // A failed request is over too, so a return to the screen or a pull asks again.
        isLoading = false;
    }

    @Override
    public void OnRetryClick() {
        // Resends the current page without checking isLoading.
        loadingHelper.ShowLoading();
        getDataFromServer();
    }

    /**
     * Ends a successful load: drops the footer, hides the loading prompt, stamps the refresh time
     * and redraws the new rows.
     */
    public void onSuccess() {
        this.communitylist.removeFooterView(footerView);
        isLoading = false;
        loadingHelper.HideLoading(View.GONE);
        finishRefresh();
        adapter.notifyDataSetChanged();
    }

    private void finishRefresh() {
        // The label passed to the pull view is "更新于:" followed by the current time in the
        // yyyy-MM-dd HH:mm:ss pattern of mSdf.
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
    }

}
