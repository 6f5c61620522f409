/*
 * Shows a paged, pull-to-refresh list of subordinates' work items, filtered by a name keyword and
 * an optional date range. The search box, the search icon and the date dialog each store a filter
 * value, then call setRefreshing() to start a refresh through the library's refresh listener, and
 * the listener sends a POST through loadData(int). The reply reaches parseResponse via the
 * resultHandler inherited from SuperFragment1. parseResponse either replaces or appends to
 * dataLists, depending on the pull direction, and enables pull-up only when a full page came back.
 * Tapping a row opens WorkDailyCreateActivity with that row's item_id and isEdit set to false.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.WorkDailyCreateActivity;
import com.dorvonor.china.jstx.adapter.SubordinateWorkDailyListAdapter;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 事项跟踪 => 下级工作日报列表界面
 */
public class SubordinateWorkDailyFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

    /**
     * The adapter is built on this same list instance, so it is cleared and appended in place and
     * then the adapter is notified; assigning a new list would leave the adapter showing the old
     * one.
     */
    private ArrayList<JSONObject> dataLists = new ArrayList<JSONObject>();
    private SubordinateWorkDailyListAdapter mAdapter;
    private PullToRefreshListView pull_toRefreshView;
    private ListView lv_list;
    private TextView tv_date;
    private EditText searchContent;
    private ImageView iv_search;
    private String filterName = "";// 搜索条件
    /**
     * Number of the last page loaded, starting at 1. Only parseResponse changes it, and only after
     * a successful reply, so a failed pull-up retries the same page.
     */
    private int start = 1;
    /**
     * Page size sent to the server, and also the test for a full page: a reply with exactly this
     * many rows keeps pull-up enabled.
     */
    private int limit = 10;
    /**
     * Empty until a range is chosen, and set back to empty by the dialog's clear button; sent
     * as-is with every request.
     */
    private String startTime = "";
    private String endTime = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView() {
        tv_date = (TextView) mBaseView.findViewById(R.id.tv_date);
        searchContent = (EditText) mBaseView.findViewById(R.id.searchContent);
        iv_search = (ImageView) mBaseView.findViewById(R.id.iv_search);
        // The IME search action uses the raw text, while the search icon trims it first, so
        // leading or trailing spaces survive only on this path.
        searchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = v.getText().toString();
                    handle = search(content);
                }
                return handle;
            }
        });
        iv_search.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        initListView();
    }

    /**
     * Returns true so the editor action counts as handled. The keyword takes effect only when the
     * refresh it starts reaches loadData(int).
     */
    private boolean search(String content) {
        filterName = content;
        pull_toRefreshView.setRefreshing();
        return true;
    }

    @Override
    public void loadData() {

    }

    private void initListView() {
        pull_toRefreshView = (PullToRefreshListView) mBaseView.findViewById(R.id.scroll_parent);
        pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_toRefreshView.setOnRefreshListener(this);
        lv_list = pull_toRefreshView.getRefreshableView();
        mAdapter = new SubordinateWorkDailyListAdapter(mContext, dataLists);
        lv_list.setAdapter(mAdapter);

        // The ListView position is reduced by one because the pull-to-refresh list counts its
        // header as row 0.
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataLists != null && position - 1 < dataLists.size()) {
                    JSONObject jsonObject = dataLists.get(position - 1);
                    Intent intent = new Intent(getActivity(), WorkDailyCreateActivity.class);
                    intent.putExtra("itemId", jsonObject.optString("item_id"));
                    intent.putExtra("isEdit", false);
                    getActivity().startActivity(intent);
                }
            }
        });

        // Starts the first load as soon as the view is built, instead of waiting for loadData().
        pull_toRefreshView.setRefreshing();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_subordinate_work_daily;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                String keywords = searchContent.getText().toString().trim();
                search(keywords);
                break;
            case R.id.tv_date:
                showDateRangeDialog();
                break;
        }
    }

    private void showDateRangeDialog() {
        // The current range is passed to the dialog as sTime/eTime, both empty when no range is
        // set.
        JSONObject json = new JSONObject();
        try {
            json.put("sTime",startTime);
            json.put("eTime",endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Dialog dateDialog = DialogUtils.showDateRangeDialog(getActivity(), new DialogUtils.DateRangeResultCallBack() {
            @Override
            public void cancleClick(Dialog dialog, String checkRadio) {
                dialog.dismiss();
            }

            @Override
            public void cleanClick(Dialog dialog, String checkRadio) {
                startTime = "";
                endTime = "";
                tv_date.setText("");
                dialog.dismiss();
                pull_toRefreshView.setRefreshing();
            }

            @Override
            public void okClick(Dialog dialog, String checkRadio, String sTime, String eTime) {
                startTime = sTime;
                endTime = eTime;
                // Dashes inside each date become dots and the two dates are joined by a single
                // dash, so the label's only dash separates start from end.
                tv_date.setText(String.format("%s-%s",sTime.replace("-","."),eTime.replace("-",".")));
                dialog.dismiss();
                pull_toRefreshView.setRefreshing();
            }
        }, json);
        dateDialog.show();
    }

    /**
     * The parameter shadows the start field and does not change it; the reply arrives on
     * resultHandler and is handled in parseResponse.
     */
    private void loadData(int start) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        // The user id comes from shared preferences and is an empty string if "oa_userid" was
        // never stored.
        String userId = SharedPrefereceHelper.getString("oa_userid", "");
        requestMap.put("userId", userId);
        requestMap.put("selectName", filterName);
        requestMap.put("start", start);
        requestMap.put("limit", limit);
        requestMap.put("startTime",startTime);
        requestMap.put("endTime",endTime);
        NBRequest1 request = new NBRequest1();
        request.sendRequest1(resultHandler, "/app/workItem/selectUnderling.htk", requestMap, "POST", "JSON", 10000);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the page after the last one loaded; the field itself advances only once the
        // reply succeeds.
        loadData(start + 1);

    }

    @Override
    protected void netErrorOperation(NBRequest1 request) {
        super.netErrorOperation(request);
        // Shows its own toast in addition to the one the base handler shows when a request object
        // is present.
        Toast.makeText(mContext, "网络异常，请连接网络！！！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        JSONObject json = request.getJSONObject();
        // A null body is treated as a network failure and leaves the list and paging unchanged.
        if (json == null) {
            pull_toRefreshView.onRefreshComplete();
            ToastUtils.showToast(mContext, R.string.networkUnavailable);
        } else {
            if (json != null && json.optBoolean("success")) {
                // A pull from the start resets paging and clears the list before the new rows are
                // added; a pull from the end keeps the rows and advances the page count.
                if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    start = 1;
                    dataLists.clear();
                } else if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    start++;
                }
                pull_toRefreshView.onRefreshComplete();

                JSONArray array = json.optJSONArray("msg");
                // 判断列表是否填充满一页,是:显示上拉控件,否:隐藏上拉控件
                if (array != null) {
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        dataLists.add(array.optJSONObject(i));
                    }
                    // With limit 10, a reply of 10 rows sets BOTH so another page can be pulled,
                    // while 7 rows allows only pull-down. A missing array leaves the mode as it
                    // was.
                    if (len == limit) {
                        pull_toRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
                // The toast refers only to this reply, so a pull-up that returns no rows still
                // shows it even though earlier rows stay in the list.
                if(array == null || array.length() == 0) {
                    ToastUtils.showToast(mContext, "暂无事项跟踪表信息");
                }
                mAdapter.notifyDataSetChanged();
            } else {
                pull_toRefreshView.onRefreshComplete();
                ToastUtils.showToast(mContext, "获取数据失败,请联系管理员");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
