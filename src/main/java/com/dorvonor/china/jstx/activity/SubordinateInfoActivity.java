/*
 * Shows one subordinate's profile, passed in as a JSON string extra, plus a paged, pull-to-refresh
 * list of that person's visit records. onCreate parses the extra into dataObject and
 * parameter.userId, binds the views, fills the header, then starts a pull-down refresh. A
 * pull-down calls loadData(1) and a pull-up calls loadData(start + 1); each request posts userId,
 * page, limit and the optional date range. parseResponse either replaces dataLists (pull-down) or
 * appends to it (pull-up), advances parameter.start, and keeps pull-up enabled only while full
 * pages come back. The header buttons open related screens, and the date dialog triggers the
 * refresh again.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.VisitSignInAdapter;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubordinateInfoActivity extends NBActivity1 implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private TextView titleView;
    private Button  btn_file;
    private ImageView right_buttonTitleBarBack;

    private CircleImageView img_icon;
    private TextView tv_name;
    private TextView tv_job;
    private TextView tv_leader;
    private TextView tv_leaderValue;
    private TextView tv_signIn;
    private TextView tv_orbit;
    private TextView tv_subordinate;
    private TextView tv_search;
    private View rl_search;
    private PullToRefreshListView pull_toRefreshView;
    private ListView lv_list;

    private TextView tv_dateRange;
    //数据
    private JSONObject dataObject;
    private ImageDownLoad downLoad;
    /**
     * Holds the paging and date-filter state that loadData, parseResponse and the date dialog all
     * share.
     */
    private Parameter parameter = new Parameter();
    /**
     * The adapter reads this same list instance, so parseResponse changes it in place and then
     * calls notifyDataSetChanged.
     */
    private ArrayList<JSONObject> dataLists = new ArrayList<>();
    private VisitSignInAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subordinate_info);
        downLoad = ImageDownLoad.getInstance(this);
        // Order matters: initData must fill dataObject before initContent reads it, and initView
        // and initListView must bind the views before initContent and setRefreshing use them.
        initData();
        initBar();
        initView();
        initListView();
        initContent();
        // Starts the first load through the pull-down path, so onPullDownToRefresh asks for page
        // 1.
        pull_toRefreshView.setRefreshing();
    }

    //显示下属信息
    private void initContent() {
        downLoad.downLoadImageUserIcon(img_icon, dataObject.optString("pic"));
        tv_name.setText(dataObject.optString("name"));
        // Department and post are joined with no separator; optString turns a missing key into an
        // empty string.
        tv_job.setText(dataObject.optString("deptName") + dataObject.optString("postName"));

        String parentName = dataObject.optString("parentName");
        // With no leader, both the label and the value are blanked, so the row shows nothing.
        if (TextUtils.isEmpty(parentName)) {
            tv_leader.setText("");
            tv_leaderValue.setText("");
        }else {
            tv_leaderValue.setText(parentName);
        }

    }

    //结构数据
    private void initData() {
        try {
            // A malformed extra throws JSONException; the catch falls back to an empty object and
            // leaves parameter.userId null, so loadData later shows the error toast instead of
            // sending a request.
            dataObject = new JSONObject(getIntent().getStringExtra("data"));
            parameter.userId = dataObject.optString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
            dataObject = new JSONObject();
        }
    }

    //头部
    private void initBar() {
        //设置标题栏
        titleView = (TextView) findViewById(R.id.client);
        btn_file = (Button) findViewById(R.id.btn_file);
        right_buttonTitleBarBack = (ImageView) findViewById(R.id.right_buttonTitleBarBack);
        // Hides both title-bar action controls; only the title is used on this screen.
        right_buttonTitleBarBack.setVisibility(View.GONE);
        btn_file.setVisibility(View.GONE);
        titleView.setText(getResources().getString(R.string.manage_subordinate));
    }

    private void initView() {
        img_icon = (CircleImageView) findViewById(R.id.img_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_leader = (TextView) findViewById(R.id.tv_leader);
        tv_leaderValue = (TextView) findViewById(R.id.tv_leaderValue);
        tv_signIn = (TextView) findViewById(R.id.tv_signIn);
        tv_orbit = (TextView) findViewById(R.id.tv_orbit);
        tv_subordinate = (TextView) findViewById(R.id.tv_subordinate);

        tv_search = (TextView) findViewById(R.id.tv_search);

        rl_search = findViewById(R.id.rl_search);
        tv_dateRange = (TextView) findViewById(R.id.tv_dateRange);

        tv_signIn.setOnClickListener(this);
        tv_orbit.setOnClickListener(this);
        tv_subordinate.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_dateRange.setOnClickListener(this);
    }

    private void initListView() {
        pull_toRefreshView = (PullToRefreshListView) findViewById(R.id.scroll_parent);
        // Starts with pull-up disabled; parseResponse switches to BOTH only after a full page
        // arrives.
        pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_toRefreshView.setOnRefreshListener(this);
        lv_list = pull_toRefreshView.getRefreshableView();
        adapter = new VisitSignInAdapter(this,dataLists);
        lv_list.setAdapter(adapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one from the list position to index dataLists, so the first data row
                // is expected at position 1.
                JSONObject object = dataLists.get(position - 1);
                String visit_no = object.optString("visit_no");
                String name = object.optString("name");
                String screentoneNo = object.optString("id");

                String visitUserId = object.optString("visitUserId");
                Intent intent = new Intent(SubordinateInfoActivity.this,NewVisitActivity.class);
                intent.putExtra("visitNo",visit_no);
                intent.putExtra("screentoneName",name);
                intent.putExtra("screentoneNo",screentoneNo);

                // isEditable is only added when the signed-in user (the oa_userid preference,
                // default empty) matches the visit's visitUserId; otherwise the extra is absent.
                if (SharedPrefereceHelper.getString("oa_userid","").equals(visitUserId)){
                    intent.putExtra("isEditable",true);
                }

                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //签到
            case R.id.tv_signIn:
                Intent signInIntent = new Intent(this, SignInActivity.class);
                // The sign-in and subordinate screens receive userId under the key userID, while
                // the track screen receives personalNo instead.
                signInIntent.putExtra("userID", dataObject.optString("userId"));
                startActivity(signInIntent);
                break;

            //轨迹
            case R.id.tv_orbit:
                Intent trackIntent = new Intent(this, NewTrackActivity.class);
                trackIntent.putExtra("personalNo", dataObject.optString("personalNo"));
                startActivity(trackIntent);
                break;
            //下属
            case R.id.tv_subordinate:
                Intent subordinate = new Intent(this, ManageSubordinateListActivity.class);
                subordinate.putExtra("userID", dataObject.optString("userId"));
                startActivity(subordinate);
                break;
            //筛选
            case R.id.tv_search:
                // Toggles the filter row between visible and gone.
                if (rl_search.getVisibility() == View.VISIBLE) {
                    rl_search.setVisibility(View.GONE);
                }else {
                    rl_search.setVisibility(View.VISIBLE);
                }
                break;
            //时间
            case R.id.tv_dateRange:
                showDateRangeDialog();
                break;
        }
    }


    //显示日期范围选择
    private void showDateRangeDialog() {
        // Seeds the dialog with the current range; while a bound is still null, org.json's put
        // drops that key instead of storing it.
        JSONObject object = new JSONObject();
        try {
            object.put("sTime", parameter.startTime);
            object.put("eTime", parameter.endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogUtils.showDateRangeDialog(this, new DialogUtils.DateRangeResultCallBack() {
            @Override
            public void cancleClick(Dialog dialog, String result) {
                dialog.dismiss();
            }

            @Override
            public void cleanClick(Dialog dialog, String result) {
                // Clearing resets both bounds to empty strings and reloads from page 1 with no
                // date filter.
                parameter.startTime = "";
                parameter.endTime = "";
                tv_dateRange.setText("");
                dialog.dismiss();
                pull_toRefreshView.setRefreshing();
            }

            @Override
            public void okClick(Dialog dialog, String result, String startTime, String endTime) {
                // Stores the chosen range, shows it as "start ~ end", then reloads from page 1.
                parameter.startTime = startTime;
                parameter.endTime = endTime;
                tv_dateRange.setText(String.format("%s ~ %s", startTime, endTime));
                dialog.dismiss();
                pull_toRefreshView.setRefreshing();
            }
        }, object).show();
    }

    //按页加载拜访记录
    private void loadData(int loadPage) {

        // With no userId no request is sent, but the refresh is still completed so the list leaves
        // its refreshing state.
        if (TextUtils.isEmpty(parameter.userId)) {
            ToastUtils.toast(this, "数据错误,请联系管理员");
            pull_toRefreshView.onRefreshComplete();
        } else {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("userId", parameter.userId);
            // start is a page number, not a row offset: 1 for a pull-down, parameter.start + 1 for
            // a pull-up.
            data.put("start", loadPage);
            data.put("limit", parameter.limit);
            // The dates are sent as they are; before any selection they are null.
            data.put("startTime", parameter.startTime);
            data.put("endTime", parameter.endTime);
            NBRequest1 nbRequest = new NBRequest1();
            nbRequest.sendRequest1(m_handler, "/app/BaseVisitInfo/visited.htk", data, "POST", "JSON", 10000);
        }
    }

    @Override
    protected void netErrorOperation() {
        super.netErrorOperation();
        // Ends the refresh so the user can pull again after a network failure.
        pull_toRefreshView.onRefreshComplete();
        Toast.makeText(this, R.string.no_net_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        super.parseResponse(request);

        JSONObject object = request.getJSONObject();

        if (object == null) {//服务器异常
            pull_toRefreshView.onRefreshComplete();
            showToast(R.string.networkUnavailable);
        } else {
            if (object != null && object.optBoolean("success")) {
                // The mode that triggered this load decides how results merge: a pull-down resets
                // the page counter and clears the old rows, while a pull-up moves start to the
                // page just fetched.
                if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    parameter.start = 1;
                    dataLists.clear();
                } else if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // start only advances here, after a successful reply, so a failed pull-up
                    // retries the same page. Example: with start 2, a pull-up asks for page 3, and
                    // success sets start to 3.
                    parameter.start++;
                }
                pull_toRefreshView.onRefreshComplete();
                JSONArray data = object.optJSONArray("msg");
                if (data != null) {
                    int length = data.length();
                    for (int i = 0; i < length; i++) {
                        dataLists.add(data.optJSONObject(i));
                    }

                    // A full page (10 rows with limit 10) suggests more rows exist, so pull-up is
                    // enabled. Seven rows means the end was reached, and only pull-down remains.
                    if (length == parameter.limit) {
                        pull_toRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    // The empty notice appears only when the msg array exists and no rows have
                    // been collected at all.
                    if (dataLists.size() == 0 ){
                        ToastUtils.toast(this,"没有拜访记录");
                    }
                }
                // Runs even when msg is missing, so a list cleared by a pull-down is still
                // redrawn.
                adapter.notifyDataSetChanged();
            } else {//服务器异常
                pull_toRefreshView.onRefreshComplete();
                showToast("获取数据失败,请联系管理员");
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the page after the last loaded one; parameter.start is only bumped once the
        // reply succeeds.
        loadData(parameter.start + 1);
    }


    /**
     * start is the last page loaded and limit is the page size; startTime and endTime stay null
     * until the dialog sets or clears them.
     */
    class Parameter {
        int start = 1;
        int limit = 10;
        String userId;
        String startTime;
        String endTime;
    }
}
