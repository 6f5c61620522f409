/*
 * Lists the visit records for one client or site named in the intent, with totals at the top and
 * an optional start and end date filter. Two requests share m_handler, one for the visit total and
 * visitor count and one for a page of records, and parseResponse tells them apart by URL. The
 * start field holds the page number: pull-down resets it and pull-up advances it. After each page
 * the list's pull mode is switched, which stops pulling up once a short page arrives. The date
 * text views feed startTime and endTime only when the confirm button is pressed, and that button
 * toggles between confirm and clear.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.RecordVisitAdapter;
import com.dorvonor.china.jstx.model.VisitRecordModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientOrDotVisitRecordActivity extends NBActivity1 implements PullToRefreshBase.OnRefreshListener2,View.OnClickListener{
    private PullToRefreshListView scroll_parent;
    private ListView lv_content;
    /**
     * Id taken from the intent. It is sent as screentoneNo for the totals and as id for the
     * records.
     */
    private String clientOrDotId;
    private TextView tv_startDate,tv_endDate,tv_allVisitNum,tv_countUser;
    private Button btn_sure;
    private String startTime;//开始时间
    private String endTime;//结束时间;
    private RecordVisitAdapter recordVisitAdapter;
    private ArrayList<VisitRecordModel> recordList = new ArrayList<VisitRecordModel>();
    /**
     * Last page merged into recordList. Pull-up asks for start + 1, and only a full page moves it
     * forward.
     */
    private int start = 1;
    /**
     * Page size used to detect a full page. It equals the limit of 10 sent with each records
     * request.
     */
    private int limitNum = 10;
    /**
     * Sent as type with each records request. It defaults to 1 when the intent carries no
     * dataType.
     */
    private int dataType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_or_dot_visit_record);

        initView();

        // The totals load separately from the first records page, which is requested inside
        // initView.
        loadScreentoneVisitCount();

    }

    private void initView() {
        clientOrDotId = getIntent().getStringExtra("clientOrDotId");
        dataType = getIntent().getIntExtra("dataType",1);
        String clientOrDotName = getIntent().getStringExtra("clientOrDotName");
        tv_allVisitNum = (TextView) findViewById(R.id.tv_allVisitNum);
        tv_countUser = (TextView) findViewById(R.id.tv_countUser);
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        tv_startDate = (TextView) findViewById(R.id.tv_startDate);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        ((TextView)(findViewById(R.id.client))).setText("拜访记录");
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(clientOrDotName);

        scroll_parent = (PullToRefreshListView) findViewById(R.id.scroll_parent);
        scroll_parent.setOnRefreshListener(this);
        scroll_parent.setMode(PullToRefreshBase.Mode.BOTH);
        lv_content = scroll_parent.getRefreshableView();
        recordVisitAdapter = new RecordVisitAdapter(this,recordList,2);
        lv_content.setAdapter(recordVisitAdapter);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifted by one to skip the header row the pull-to-refresh list places above the
                // records, so list position 1 is recordList index 0.
                VisitRecordModel visitRecordModel = recordList.get(position - 1);
                Intent intent = new Intent(ClientOrDotVisitRecordActivity.this, NewVisitActivity.class);
                intent.putExtra("visitNo",visitRecordModel.getVisit_no());
                intent.putExtra("screentoneName",visitRecordModel.getName());
                intent.putExtra("screentoneNo",visitRecordModel.getId());
                String visitUserId = visitRecordModel.getVisitUserId();
                // The opened visit is editable only when the stored oa_userid equals the record's
                // visitor id. Otherwise isEditable is not sent at all.
                if(SharedPrefereceHelper.getString("oa_userid", "").equals(visitUserId)){
                    intent.putExtra("isEditable",true);
                }
                startActivity(intent);
            }
        });
        //加载第一页拜访数据
        loadVisitRecordData(1);
        //设置监听
        tv_startDate.setOnClickListener(this);
        tv_endDate.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
    }

    /**
     * 加载拜访总量及拜访人数
     */
    private void loadScreentoneVisitCount() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("screentoneNo",clientOrDotId);
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/BaseVisitInfo/get_screentone_sign_frequency.htk", data, "POST", "JSON");
    }

    /**
     * 加载拜访记录数据
     * @param start
     */
    private void loadVisitRecordData(int start){
        showProgressDialog("正在加载中。。。",true);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("id",clientOrDotId);
        data.put("type", dataType + "");
        // startTime and endTime come only from the last press of the confirm button, not straight
        // from the date fields, and they are null before that press.
        data.put("startTime", startTime);
        data.put("endTime", endTime);
        data.put("filterName", "");
        data.put("start", start +"");
        data.put("limit","10");
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/BaseVisitInfo/visitRecord.htk", data, "POST", "JSON");
    }

    /**
     * 解析下载得到的网络数据
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        JSONObject obj = request.getJSONObject();
        String url = request.getUrl();
        if (obj != null){
            boolean success = obj.optBoolean("success");
            if(success){
                //获取返回的JSON数据
                try {
                    // The URL separates the two response kinds, so it must equal the path string
                    // passed to sendRequest.
                    if(url.equals("/app/BaseVisitInfo/visitRecord.htk")){//加载拜访数据
                        // The button offers clear whenever the request carried a date range, so
                        // the next press empties the range.
                        if (TextUtils.isEmpty(startTime)&&TextUtils.isEmpty(endTime)) {
                            btn_sure.setText("确定");
                        }else {
                            btn_sure.setText("清空");
                        }
                        JSONArray array = obj.optJSONArray("msg");
                        if (array != null){
                            int length = array.length();
                            // A full page of 10 means more pages may follow. A pull-up advances
                            // start and appends, while any other pull resets start to 1 and
                            // replaces the list. Both pull directions stay enabled.
                            if (length == limitNum){
                                if(scroll_parent.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)
                                    this.start++;
                                else{
                                    this.start = 1;
                                    recordList.clear();
                                }
                                scroll_parent.onRefreshComplete();
                                scroll_parent.setMode(PullToRefreshBase.Mode.BOTH);
                            }else if(length == 0){
                                if(scroll_parent.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)
                                    Toast.makeText(this, "无更多数据可加载！！", Toast.LENGTH_SHORT).show();
                                else {
                                    recordList.clear();
                                    Toast.makeText(this, "暂无我的拜访记录！！", Toast.LENGTH_SHORT).show();
                                }
                                scroll_parent.onRefreshComplete();
                                scroll_parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }else{
                                if(scroll_parent.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                                    recordList.clear();
                                scroll_parent.onRefreshComplete();
                                scroll_parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // New records are appended after any clearing above, and then the
                            // adapter receives the whole list.
                            for(int i = 0 ; i < length ; i++){
                                JSONObject classObj = array.getJSONObject(i);
                                VisitRecordModel model = JSONToClassUtils.toConversionVistRecordModel(classObj);
                                recordList.add(model);
                            }
                            recordVisitAdapter.changeData(recordList);
                        }
                    }else if(url.equals("/app/BaseVisitInfo/get_screentone_sign_frequency.htk")){//加载顶部拜访总量及拜访人数的网络请求
                        JSONObject object = obj.optJSONObject("msg");
                        // optString yields an empty string for a missing key, so a missing count
                        // shows as blank.
                        tv_allVisitNum.setText(object.optString("allCount"));
                        tv_countUser.setText(object.optString("CountUser"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                // On failure the server's msg text is shown as a toast.
                ToastUtils.showToast(this, obj.optString("msg"));
            }
        }
        // Ends the refresh animation on every response, including failures and a null body.
        scroll_parent.onRefreshComplete();
    }

    @Override
    protected void netErrorOperation() {
        // Ends the refresh and closes the dialog on a network error, so the list can be pulled
        // again.
        scroll_parent.onRefreshComplete();
        dismissProgressDialog();
        ToastUtils.showToast(this, "网络错误，请重新连接！！");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadVisitRecordData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the page after the last one merged. start itself changes only when that page
        // comes back full.
        loadVisitRecordData(start+1);
    }
    /**
     * Set before each date dialog opens. The dialog callbacks use their own final copy of the
     * flag.
     */
    private boolean isStartDate = true;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_startDate://设置拜访时间开始时间
                isStartDate = true;
                showDateDialog(isStartDate);
                break;
            case R.id.tv_endDate://设置拜访时间结束时间
                isStartDate = false;
                showDateDialog(isStartDate);
                break;
            case R.id.btn_sure://动态显示“确定”或者“清空”
                // When the button reads clear, both date fields are emptied first. The stored
                // range then becomes empty strings and the reload is unfiltered.
                String trim = btn_sure.getText().toString().trim();
                if ("清空".equals(trim)) {
                    tv_endDate.setText("");
                    tv_startDate.setText("");
                }
                startTime = tv_startDate.getText().toString().trim();
                endTime = tv_endDate.getText().toString().trim();
                // Starts a list refresh through the pull-to-refresh view, so the reload with the
                // new range runs through the refresh listener.
                scroll_parent.setRefreshing();
                break;
        }
    }
    private void showDateDialog(final boolean isStartDate){
        Date date = null;
        Calendar calendar = null;
        // The dialog opens on the date already in the chosen field. An empty or unparsable field
        // leaves calendar null.
        if (isStartDate){
            String start = tv_startDate.getText().toString().trim();
            if (!TextUtils.isEmpty(start)) {
                date = getDateFromString(start);
                if (date != null) {
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                }
            }
        }else {
            String over = tv_endDate.getText().toString().trim();
            if (!TextUtils.isEmpty(over)) {
                date = getDateFromString(over);
                if (date != null) {
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                }
            }
        }
        DialogUtils.showAndSetDate(this, new DialogUtils.DateSimpleResultCallBack() {
            @Override
            public void cancle(Dialog dialog, String result) {
                dialog.dismiss();
            }

            @Override
            public void clean(Dialog dialog, String result) {
                // Clearing and confirming both write the dialog result into the field and reset
                // the button to confirm, so the new range applies only on the next press.
                setViewData(isStartDate,result);
                btn_sure.setText("确定");
                dialog.dismiss();
            }

            @Override
            public void ok(Dialog dialog, String result) {
                setViewData(isStartDate,result);
                btn_sure.setText("确定");
                dialog.dismiss();
            }
        },calendar);
    }
    private void setViewData(boolean isStartDate,String result){
        if (isStartDate)
            tv_startDate.setText(result);
        else tv_endDate.setText(result);
    }

    private Date getDateFromString(String time) {
        // Parses only the yyyy-MM-dd form. A string that does not match is logged and yields null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
