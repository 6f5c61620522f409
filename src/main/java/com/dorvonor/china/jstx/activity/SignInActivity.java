/*
 * Shows a paged, pull-to-refresh list of attendance sign-in records for the userID passed in the
 * launching Intent, optionally filtered by a date range. A pull-down, the automatic refresh in
 * onCreate and the refresh after a date choice all request page 1 with a fresh timestamp, while a
 * pull-up requests the page after parameter.start. parseResponse uses the list's pull mode at
 * reply time to replace or append rows and to advance parameter.start. It then enables pull-up
 * only when a full page came back. All request arguments live in one Parameter instance.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.VisitSignInListAdapter;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends NBActivity1 implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

    private VisitSignInListAdapter adapter;
    private ListView lv_list;
    private PullToRefreshListView pull_toRefreshView;
    private TextView titleView;
    private Button btn_file;
    private ImageView right_buttonTitleBarBack;

    private TextView tv_dateRange;


    private ArrayList<JSONObject> dataLists = new ArrayList<>();

    private Parameter parameter = new Parameter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        // initData must run before the first refresh so userID is set when loadData checks it, and
        // initListView must run before setRefreshing uses pull_toRefreshView.
        initData();
        initBar();
        initView();
        initListView();

        // Starts a refresh from the top at launch, which goes through onPullDownToRefresh and
        // loads page 1.
        pull_toRefreshView.setRefreshing();
    }

    private void initData() {

        parameter.userID = getIntent().getStringExtra("userID");

    }

    private void initBar() {

        titleView = (TextView) findViewById(R.id.client);
        btn_file = (Button) findViewById(R.id.btn_file);
        right_buttonTitleBarBack = (ImageView) findViewById(R.id.right_buttonTitleBarBack);
        right_buttonTitleBarBack.setVisibility(View.GONE);
        btn_file.setVisibility(View.GONE);
        titleView.setText("考勤");
    }


    private void initView() {

        tv_dateRange=(TextView)findViewById(R.id.tv_dateRange);
        tv_dateRange.setOnClickListener(this);

    }


    private void initListView() {

        pull_toRefreshView = (PullToRefreshListView) findViewById(R.id.scroll_parent);
        pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_toRefreshView.setOnRefreshListener(this);
        lv_list = pull_toRefreshView.getRefreshableView();
        adapter = new VisitSignInListAdapter(this, dataLists);
        lv_list.setAdapter(adapter);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // The timestamp is renewed only on a pull-down, so every later pull-up page of the same
        // listing sends the same value as page 1.
        parameter.timestamp = System.currentTimeMillis();
        loadData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // parameter.start holds the last page loaded and advances only when a reply arrives: after
        // pages 1 and 2 have loaded, the next pull-up asks for 3.
        loadData(parameter.start + 1);
    }

    private void loadData(final int loadPage) {

        // Without a userID no request goes out, so the spinner is stopped here because no reply
        // will arrive to stop it.
        if (TextUtils.isEmpty(parameter.userID)) {
            ToastUtils.toast(this, "数据错误,请联系管理员");
            pull_toRefreshView.onRefreshComplete();
        } else {
            HashMap<String, Object> data = new HashMap<>();
            data.put("userID", parameter.userID);
            data.put("start", loadPage);
            data.put("limit", parameter.limit);
            data.put("startTime", parameter.startTime);
            data.put("endTime", parameter.endTime);
            data.put("timestamp", parameter.timestamp);
            NBRequest1 nbRequest = new NBRequest1();
            nbRequest.sendRequest1(m_handler, "/app/SignIn/getSingInByDaily.htk", data, "POST", "JSON", 10000);
        }

    }

    @Override
    protected void netErrorOperation() {
        super.netErrorOperation();
        // Stops the spinner so the list is not left refreshing after a failed request.
        pull_toRefreshView.onRefreshComplete();
        Toast.makeText(this, R.string.no_net_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        super.parseResponse(request);

        JSONObject jsonObject = request.getJSONObject();
        if (jsonObject == null) {
            pull_toRefreshView.onRefreshComplete();
            showToast(R.string.networkUnavailable);
        } else {
            if (jsonObject != null && jsonObject.optBoolean("success")) {
                // The pull mode tells which request this reply answers: from the start means page
                // 1, so old rows are cleared; from the end means the next page, so rows are
                // appended.
                if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    parameter.start = 1;
                    dataLists.clear();
                } else if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    parameter.start = parameter.start + 1;
                }

                pull_toRefreshView.onRefreshComplete();
                
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        dataLists.add(jsonArray.optJSONObject(i));
                    }
                    // A full page (limit, 10) suggests more may follow, so pull-up is enabled. A
                    // shorter page, e.g. 7 rows, turns it off until the next refresh. A missing
                    // "data" array leaves the mode unchanged.
                    if (length == parameter.limit) {
                        pull_toRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                }

                adapter.notifyDataSetChanged();
            } else {
                // optBoolean gives false when "success" is missing, so such replies land here too.
                pull_toRefreshView.onRefreshComplete();
                showToast("获取数据失败,请联系管理员");
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_dateRange:
                showDateRangeDialog();
                break;
        }

    }


    private void showDateRangeDialog(){


        // Hands the current range to the dialog under the keys sTime and eTime.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("sTime",parameter.startTime);
            jsonObject.put("eTime",parameter.endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogUtils.showDateRangeDialog(this, new DialogUtils.DateRangeResultCallBack() {

           @Override
           public void cancleClick(Dialog dialog, String obj) {
               dialog.dismiss();

           }

            @Override
            public void cleanClick(Dialog dialog, String obj) {
                parameter.startTime="";
                parameter.endTime="";
                tv_dateRange.setText("");
                dialog.dismiss();
                // The mode is forced to pull-from-start before refreshing, so the reply is treated
                // as a new page 1 and the old rows are cleared.
                pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                pull_toRefreshView.setRefreshing();
            }

           @Override
           public void okClick(Dialog dialog, String obj, String startTime, String endTime) {
               parameter.startTime = startTime;
               parameter.endTime = endTime;
               tv_dateRange.setText(String.format("%s ~ %s",startTime,endTime));
               dialog.dismiss();
               pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
               pull_toRefreshView.setRefreshing();

           }
       },jsonObject)
       .show();

    }

    /**
     * Query state shared by every request. start is the last page loaded, counting from 1, and
     * limit is the page size compared with each reply's row count. startTime and endTime hold the
     * optional range and stay null until the dialog sets or clears them.
     */
    class Parameter {

        String userID;
        String startTime;
        String endTime;
        long timestamp = System.currentTimeMillis();
        int start = 1;
        int limit = 10;

    }

}
