/*
 * Shows a category grid and a pull-to-refresh list of shops, filled from the
 * "shop/getShopListByParams.ctl" endpoint. onCreate builds the views and requests the first page
 * for type 0. Tapping a grid cell switches the type, the search box sends a keyword query, pulling
 * down reloads page 1, and scrolling to the bottom fetches the next page. Each request goes out
 * through NBRequest with the inherited m_handler, and parseResponse appends the returned shops to
 * communities before the adapter redraws. isLoading blocks a new category, search, refresh or page
 * request while one is pending, and isSearch stops paging for keyword results.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ClassLivingServiceAdapter;
import com.dorvonor.china.jstx.adapter.LivingServiceAdapter;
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

public class LivingClassActivity extends NBActivity implements LoadingListener {
    private TextView titleName;
    private ImageButton back;
    private EditText searchContent;
    private GridView grid;
    private LinearLayout loading_empty_prompt_linear;
    private View footerView;
    private LoadingHelper loadingHelper;
    /**
     * Grid labels, indexed by the clicked grid position; clicking position 2 shows tvstr[2] as the
     * current title and requests type 3.
     */
    public String[] tvstr = {"美食", "电影", "酒店", "ktv", "运动", "娱乐", "保健", "更多"};
    private PullDownListView communitylist;
    private PullToRefreshView mPullView;
    private Calendar cal;
    private SimpleDateFormat mSdf;
    private TextView loading_empty_text;
    private int visibleItem;
    private int totalItem;
    private LivingServiceAdapter adapter;
    private ClassLivingServiceAdapter classAdapter;
    private int firstItem;
    /**
     * Page sent as "currentpage": starts at 1, goes back to 1 on a category change or pull
     * refresh, and rises by one for each bottom-of-list load.
     */
    private int currentPage = 1;
    /**
     * Set when a request starts and cleared at the top of parseResponse; grid clicks, search,
     * refresh and paging all check it so requests don't overlap.
     */
    private boolean isLoading = false;
    /**
     * True after a keyword search. While set, reaching the end of the list requests no more pages,
     * because the keyword request sends no page number.
     */
    private boolean isSearch = false;
    /**
     * Shops collected across pages; cleared before each new category, search or refresh so results
     * from different queries don't mix.
     */
    private List<LivingServiceModel> communities = new ArrayList<LivingServiceModel>();
    /**
     * Category sent as "type": 0 until a grid cell is picked, then the grid position plus one.
     */
    private int type = 0;
    private TextView currentTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.classfic_living_info);
        initView();
        // The loading prompt goes up before the first request, so the empty list isn't shown while
        // waiting.
        loadingHelper.ShowLoading();
        getDataFromServer();
    }

    private void initView() {
        grid = (GridView) findViewById(R.id.grid);
        classAdapter = new ClassLivingServiceAdapter(this);
        grid.setAdapter(classAdapter);
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText("商家分类");
        currentTitle = (TextView) findViewById(R.id.currentTitle);
        searchContent = (EditText) findViewById(R.id.searchContent);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isLoading) {
                    // Grid positions start at zero, so the first cell (position 0) requests type
                    // 1.
                    type = position + 1;
                    currentPage = 1;
                    communities.clear();
                    // The list is cleared and redrawn before the request, so the old category's
                    // rows vanish at once.
                    adapter.notifyDataSetChanged();
                    loadingHelper.ShowLoading();
                    getDataFromServer();
                    currentTitle.setText(tvstr[position]);
                } else {
                    // A tap while a request is pending is rejected with a toast, not queued.
                    Toast.makeText(LivingClassActivity.this, "正在发送请求请稍后", Toast.LENGTH_SHORT).show();
                }

            }
        });
        back = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!isLoading) {
                    String keyWord = v.getText().toString().trim();
                    // Input is trimmed first, so whitespace-only text such as "  " becomes empty
                    // and shows a prompt instead of sending a query.
                    if (!"".equals(keyWord) && keyWord != null) {
                        loadingHelper.ShowLoading();
                        communities.clear();
                        adapter.notifyDataSetChanged();
                        getDataFromServer(keyWord);
                    } else {
                        showToast("请输入搜索内容");
                    }
                }
                // Returns true for every editor action, so the action is consumed even when
                // nothing is sent.
                return true;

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
        // The footer is added before setAdapter and removed right after. Older Android ListView
        // versions accept footers added later, as paging does, only if one was present when the
        // adapter was set.
        communitylist.addFooterView(footerView);
        communitylist.setAdapter(adapter);
        communitylist.removeFooterView(footerView);
        loading_empty_prompt_linear = (LinearLayout) findViewById(R.id.loading_empty_prompt_linear);
        loading_empty_prompt_linear.setBackgroundColor(0xfff1f1f1);
        // LoadingHelper switches between the loading panel and the empty-data panel, and retry
        // taps come back through OnRetryClick.
        loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear), findViewById(R.id.loading_empty_prompt_linear));
        loadingHelper.SetListener(this);
        mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onStartRefresh() {
                // Pull refresh keeps the current type and starts again from page 1; it is ignored
                // while a request is pending.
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
                // Taps at or past the data size, such as on the loading footer, are ignored.
                if (position >= communities.size()) return;
                Intent intent = new Intent(LivingClassActivity.this, LivingServiceinfo.class);
                // The tapped shop model goes to the detail screen under the key "am".
                intent.putExtra("am", communities.get(position));
                startActivity(intent);
            }
        });
        communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when all of these hold: the last row is visible (e.g.
                // first 5 + visible 10 == total 15), the scroll state isn't a fling, the list
                // holds at least 10 rows, no request is pending, and the list isn't showing search
                // results.
                if (firstItem + visibleItem == totalItem && scrollState != SCROLL_STATE_FLING && totalItem >= 10 && !isLoading && !isSearch) {
                    currentPage++;
                    // The footer acts as a loading row until onSuccess or finishLoading removes
                    // it.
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
     * Category request: list type "2" with the current type and page. It clears isSearch so paging
     * works again.
     */
    private void getDataFromServer() {
        isLoading = true;
        isSearch = false;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("getListType", "2");
        data.put("type", type + "");
        data.put("currentpage", currentPage + "");
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "shop/getShopListByParams.ctl", data, "POST", "JSON");
    }

    /**
     * Keyword request: list type "4" with only the keyword, so search results arrive as one page.
     */
    private void getDataFromServer(String keyword) {
        isLoading = true;
        isSearch = true;
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("getListType", "4");
        data.put("keyword", keyword);
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "shop/getShopListByParams.ctl", data, "POST", "JSON");
    }

    @Override
    public boolean processError(NBRequest request) {
        return true;
    }

    @Override
    public void parseResponse(NBRequest request) {
        // Cleared first, so every outcome, including a parse failure, allows new requests.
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
                    // Each body entry must hold all five fields read below; a missing field throws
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
                    onSuccess();
                } else {
                    // Nothing to show, so the loading panel is replaced by the empty-data panel.
                    loadingHelper.HideLoading(View.GONE);
                    loadingHelper.ShowEmptyData();
                    loading_empty_text.setText("对不起没有对应活动");
                    finishLoading();
                }
            } else {
                loadingHelper.HideLoading(View.GONE);
                loadingHelper.ShowEmptyData();
                loading_empty_text.setText("对不起没有对应活动");
                finishLoading();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowEmptyData();
            loading_empty_text.setText("对不起没有对应关键词的社团");
            finishLoading();
        }
    }

    /**
     * Removes the paging footer, stamps the pull view with the refresh time and redraws, but
     * leaves the loading panel alone.
     */
    private void finishLoading() {
        communitylist.removeFooterView(footerView);
        this.finishRefresh();
        adapter.notifyDataSetChanged();
    }

    /**
     * Completion path when there are rows to show: on top of what finishLoading does, it hides the
     * loading panel and resets isLoading.
     */
    public void onSuccess() {
        communitylist.removeFooterView(footerView);
        isLoading = false;
        loadingHelper.HideLoading(View.GONE);
        this.finishRefresh();
        adapter.notifyDataSetChanged();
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

    /**
     * Retry from the empty panel repeats the category request with the current type and page.
     */
    @Override
    public void OnRetryClick() {
        loadingHelper.ShowLoading();
        getDataFromServer();
    }
}
