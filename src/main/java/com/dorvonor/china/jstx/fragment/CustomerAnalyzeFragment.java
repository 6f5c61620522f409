/*
 * Shows order summaries grouped by area as a pie chart and an expandable list, where each row
 * opens a per-product table. On start, getCityInfo asks for the user's area; its reply fills one
 * of mssProvince, mssCity, mssArea or mssTown by level and triggers the first summary load.
 * Summary requests carry the selected time, type and area filters, and the same endpoint called
 * with a row's name returns that row's product details. parseResponse tells the two kinds of reply
 * apart through loadingDetails. The time, type and area pickers and the pull gestures all lead to
 * loadAnalyzeData, where page 1 replaces the data and later pages append to it.
 */
package com.dorvonor.china.jstx.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.manage.PieChartManager;
import com.github.mikephil.charting.manage.model.ChartValueModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.ManageOrderDetailInfo;
import com.dorvonor.china.jstx.model.ManageOrderInfo;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.TimeSelectedTools;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.AreaDialog;
import com.dorvonor.china.jstx.view.AreaPopWindow;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListView;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListViewAdapter;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullViewHolder;
import com.dorvonor.china.jstx.view.ScrollSheetView;
import com.dorvonor.china.jstx.view.table_recyclerview.AutoScaleTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerAnalyzeFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener{

    private TextView tv_type;
    private RadioGroup rg_type;
    private PullToRefreshScrollView refresh_scrollview;
    private NestFullListView analyzeFullListView;
    private TextView tv_addr;

    private PieChart pieChart;
    /**
     * Last requested summary page. A value of 1 makes the next summary reply clear analyList and
     * chartDataList first.
     */
    private int start = 1;
    private DecimalFormat decimalFormat;
    /**
     * Rows of the expandable list. analyList and chartDataList are filled together, one chart
     * slice per row.
     */
    private List<ManageOrderInfo> analyList = new ArrayList<>();
    private List<ChartValueModel> chartDataList = new ArrayList<>();
    private NestFullListViewAdapter<ManageOrderInfo> outAdapter;
    /**
     * Area filters. The user-area reply sets at most one of them, while the area picker sets them
     * in order from province down. Empty or null filters are left out of requests.
     */
    private String mssProvince;//省级
    private String mssCity;
    /**
     * Year-month text sent as "time"; the time picker replaces it.
     */
    private String loadTime;
    private String mssArea;
    private String mssTown;
    /**
     * Sent as "typeNo"; it stays 0 until the time picker reports a type.
     */
    private int typeNo;//类型
    private AreaPopWindow popupWindow;
    private AreaDialog areaDialog;
    /**
     * Rows whose details were requested and not yet answered; parseResponse matches a reply to one
     * of them by area name.
     */
    private List<ManageOrderInfo> loadingDetails = new ArrayList<>();//正在加载详情的行

    @Override
    public void initView() {
        analyzeFullListView = (NestFullListView) mBaseView.findViewById(R.id.analyzeFullListView);
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0, so +1 gives the calendar month, and %02d pads it to two
        // digits, so month 4 appears as "04" after the year and a dash.
        loadTime = String.format("%d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        decimalFormat = new DecimalFormat("###.00");
        refresh_scrollview = (PullToRefreshScrollView) mBaseView.findViewById(R.id.refresh_scrollview);
        tv_type = (TextView) mBaseView.findViewById(R.id.tv_type);
        rg_type = (RadioGroup) mBaseView.findViewById(R.id.rg_type);
        tv_addr = (TextView) mBaseView.findViewById(R.id.tv_areaOrChainStore);
        pieChart = (PieChart) mBaseView.findViewById(R.id.pieChart);
        // 设置数据
        PieChartManager.initPieChart(pieChart);
        // The chart is first drawn from the empty list; parseResponse redraws it after each
        // summary page.
        PieChartManager.showPieChart(pieChart,chartDataList);
        //分析数据初始化
        setDataAdapter();

        setListener();
        // The first summary load waits for this reply, because it is made only once the user's
        // area is known.
        getCityInfo();
    }

    private void setDataAdapter() {

        outAdapter = new NestFullListViewAdapter<ManageOrderInfo>(R.layout.item_analy_customer,analyList) {
            @Override
            public void onBind(int pos, ManageOrderInfo item, NestFullViewHolder holder) {
                final String areaName = item.getAreaName();
                final boolean showDetail = item.isShowDetail();
                TextView tv_name = holder.getView(R.id.tv_name);
                final ImageView iv_down = holder.getView(R.id.iv_down);
                final ScrollSheetView lv_sheet = holder.getView(R.id.lv_sheet);
                tv_name.setText(areaName);
                final ArrayList<ManageOrderDetailInfo> detailList = item.getDetailList();
                if (showDetail){//详情已经显示过了
                    if (detailList != null){//已经加载过数据
                        initScrollSheetView(lv_sheet, detailList, pos);
                        lv_sheet.setVisibility(View.VISIBLE);
                        holder.setImageResource(R.id.iv_down,R.drawable.new_arrowdown_gray);
                    }else {//没有加载过数据，需要重新加载
                        loadAnalyzeDetail(item,pos);
                    }
                }else {//没有显示过详情
                    holder.setImageResource(R.id.iv_down,R.drawable.cuslogin_mainbase_right);
                    lv_sheet.setVisibility(View.GONE);
                }

                // A click toggles the row. An expanded row collapses, a collapsed row with details
                // expands at once, and a collapsed row without details starts a load; that row
                // expands only after parseResponse stores the details and updateUI rebinds it.
                holder.getView(R.id.control).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is read at click time rather than taken from the bind, so
                        // changes made after the bind are seen.
                        boolean isShow = item.isShowDetail();
                        if (isShow){//显示时设置点击是为隐藏
                            item.setShowDetail(false);
                            lv_sheet.setVisibility(View.GONE);
                            iv_down.setImageResource(R.drawable.cuslogin_mainbase_right);
                        }else {
                            ArrayList<ManageOrderDetailInfo> list = item.getDetailList();
                            if (list != null){//有数据了直接显示
                                item.setShowDetail(true);
                                lv_sheet.setVisibility(View.VISIBLE);
                                iv_down.setImageResource(R.drawable.new_arrowdown_gray);
                            }else {//没有数据去加载
                                // A second click before the reply arrives queues the same item
                                // again in loadingDetails; each reply removes one entry.
                                loadAnalyzeDetail(item,pos);
                            }
                        }
                    }
                });

            }

            // Both column adapters take the same detailList, so the name in left row n lines up
            // with the figures in right row n.
            private void initScrollSheetView(ScrollSheetView lv_sheet, ArrayList<ManageOrderDetailInfo> detailList, int position) {
                ListCommonAdapter<ManageOrderDetailInfo>  leftAdapter = new ListCommonAdapter<ManageOrderDetailInfo>(getActivity(), detailList, R.layout.item_left_customer_analyze) {
                    @Override
                    public void convert(ListCommonViewHolder holder, ManageOrderDetailInfo item, int position) {
                        TextView tv_costName = holder.getView(R.id.tv_costName);
                        tv_costName.setText(item.getUserName());
                    }
                };
                final ListCommonAdapter<ManageOrderDetailInfo> rightAdapter = new ListCommonAdapter<ManageOrderDetailInfo>(getActivity(), detailList, R.layout.item_right_customer_analyze) {

                    @Override
                    public void convert(ListCommonViewHolder holder, ManageOrderDetailInfo item, int position) {

                        AutoScaleTextView tv_costItem = holder.getView(R.id.tv_costItem);
                        TextView tv_costRatio = holder.getView(R.id.tv_costRatio);
                        TextView tv_planCost = holder.getView(R.id.tv_planCost);
                        TextView tv_actualCost = holder.getView(R.id.tv_actualCost);
                        TextView tv_radio = holder.getView(R.id.tv_radio);
                        tv_costItem.setText(item.getNowSaleCount());
                        tv_costRatio.setText(item.getCompletionRate());
                        tv_planCost.setText(item.getLastSaleCount());
                        tv_actualCost.setText(item.getLinkRate());
                        tv_radio.setText(item.getLastYearSaleCount());
                    }
                };
                View rightTitle = LayoutInflater.from(getContext()).inflate(R.layout.right_title_analyze_customer, null);
                lv_sheet.setRightTitle(rightTitle);
                View leftTitle = LayoutInflater.from(getContext()).inflate(R.layout.left_title_analyze_customer, null);
                lv_sheet.setLeftTitle(leftTitle);
                lv_sheet.setFootDiver(true);
                lv_sheet.setLeftAdapter(leftAdapter);
                lv_sheet.setRightAdapter(rightAdapter);
            }
        };

        analyzeFullListView.setAdapter(outAdapter);
    }

    /**
     * Marks the row as pending, then requests page 1 filtered by the row's area name;
     * parseResponse recognizes the reply by that name.
     */
    private void loadAnalyzeDetail(ManageOrderInfo item, int pos) {
        loadingDetails.add(item);
        sendSummary(1, item.getAreaName());
    }

    /**
     * Builds the summary request. The page and a fixed limit of 10 go as start and limit. The area
     * filters and screentoneName are added only when non-empty, so a null screentoneName gives the
     * plain summary. parseResponse dismisses the dialog shown here before it does anything else.
     */
    private void sendSummary(int page, String screentoneName) {
        showProgressDialog("正在加载中...",true);
        HashMap<String, String> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid",""));
        data.put("start", page + "");
        data.put("limit", 10 + "");
        data.put("time", loadTime);
        data.put("typeNo", typeNo + "");
        if (!TextUtils.isEmpty(mssProvince)) {
            data.put("mssProvince", mssProvince);
        }
        if (!TextUtils.isEmpty(mssCity)) {
            data.put("mssCity", mssCity);
        }
        if (!TextUtils.isEmpty(mssArea)) {
            data.put("mssArea", mssArea);
        }
        if (!TextUtils.isEmpty(mssTown)) {
            data.put("mssTown", mssTown);
        }
        if (!TextUtils.isEmpty(screentoneName)) {
            data.put("screentoneName", screentoneName);
        }
        new NBRequest1().sendRequest(resultHandler, "/app/BaseVisitInfo/get_order_summary.htk", data, "POST", "JSON");
    }

    private void setListener() {
        // The callback replaces the time and type, then reloads from page 1, which clears the old
        // rows and chart.
        new TimeSelectedTools(getActivity(), tv_type, rg_type, new TimeSelectedTools.SelectedCallBack() {
            @Override
            public void callBack(String time, int type) {
                loadTime = time;
                typeNo = type;
                loadAnalyzeData(1);
            }
        });

        tv_addr.setOnClickListener(this);
        refresh_scrollview.setOnRefreshListener(this);
    }

    private void getCityInfo() {
        showProgressDialog("正在加载中...",true);
        HashMap<String, String> datas = new HashMap<>();
        datas.put("userId", SharedPrefereceHelper.getString("oa_userid",""));
        NBRequest1 nbRequest = new NBRequest1();
        // The reply is handled by the provinceArea branch of parseResponse.
        nbRequest.sendRequest(resultHandler, "/app/VisitManage/get_user_provinceArea.htk", datas, "POST", "JSON");
    }

    private void loadAnalyzeData(int page) {
        // start must be set before the reply arrives, because parseResponse reads it to decide
        // whether to clear the lists.
        start = page;
        sendSummary(page, null);

        // The pull indicator is closed right after the request is sent, not when the reply
        // arrives.
        refresh_scrollview.onRefreshComplete();
    }

    @Override
    public int getLayoutId() {
        return R.layout.frm_analyze_client;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void parseResponse(NBRequest1 response) {
        // The dialog is dismissed for every reply, including null and unsuccessful ones, which are
        // otherwise ignored.
        dismissProgressDialog();
        String url = response.getUrl();
        JSONObject jsonObject = response.getJSONObject();
        if (jsonObject != null){
            boolean success = jsonObject.optBoolean("success");
            if (success){
                try {
                    if (url.equals("/app/VisitManage/get_user_provinceArea.htk")){//所在省、市、区查询
                        JSONObject msg = jsonObject.optJSONObject("msg");
                        if (msg != null){
                            // Levels 1 to 4 choose which filter receives areaId. Any other level
                            // sets none, yet the name is still shown and the summary still loads.
                            // For example, level 2 stores areaId in mssCity and leaves the other
                            // filters as they were.
                            int areaLevel = msg.optInt("areaLevel");//用户所在区域的等级
                            if (1 == areaLevel){
                                mssProvince = msg.optString("areaId");
                            }else if (2 == areaLevel){
                                mssCity = msg.optString("areaId");
                            }else if (3 == areaLevel){
                                mssArea = msg.optString("areaId");
                            }else if (4 == areaLevel){
                                mssTown = msg.optString("areaId");
                            }
                            tv_addr.setText(msg.optString("provinceName"));
                            //执行一次分析图的加载
                            loadAnalyzeData(1);
                        }else {
                            ToastUtils.showToast(getActivity(),"数据解析错误，请联系管理员");
                        }

                    }else if (url.equals("/app/BaseVisitInfo/get_order_summary.htk")){//分析图标
                        JSONArray msg = jsonObject.optJSONArray("msg");
                        ManageOrderInfo detailItem = null;
                        for (ManageOrderInfo item : loadingDetails){
                            // A reply counts as a detail reply only if it has exactly one row
                            // whose "sceentoneName" equals a pending item's area name; with
                            // several matches, the last pending one wins. So a one-row summary
                            // page whose name matches a pending row is taken as that row's
                            // details.
                            if (msg.length() == 1 && item.getAreaName().equals(msg.getJSONObject(0).optString("sceentoneName"))){
                                detailItem = item;
                            }
                        }
                        // When nothing matched, remove(null) returns false and the reply falls
                        // through to the summary branch. On a match, only the first entry for that
                        // item is removed.
                        if (loadingDetails.remove(detailItem)){//一行的各产品
                            JSONArray products = msg.getJSONObject(0).getJSONArray("products");
                            ArrayList<ManageOrderDetailInfo> details = new ArrayList<>();
                            for (int i = 0; i < products.length(); i++){
                                JSONObject product = products.getJSONObject(i);
                                ManageOrderDetailInfo detail = new ManageOrderDetailInfo();
                                detail.setUserName(product.optString("productName"));
                                detail.setNowSaleCount(product.optString("orderCostTotal"));
                                detail.setCompletionRate(product.optString("percent"));
                                detail.setLastSaleCount(product.optString("costOfLast"));
                                detail.setLinkRate(product.optString("linkRate"));
                                detail.setLastYearSaleCount(product.optString("costOfLastYear"));
                                details.add(detail);
                            }
                            detailItem.setDetailList(details);
                            // Setting showDetail here makes the next bind, triggered by updateUI
                            // below, build and show the table.
                            detailItem.setShowDetail(true);
                        }else {
                            // Page 1 replaces both lists and later pages append; for example,
                            // pages 1 and 2 of 10 rows each give 20 rows and 20 slices.
                            if (start == 1){
                                analyList.clear();
                                chartDataList.clear();
                            }
                            for (int i = 0; i < msg.length(); i++){
                                JSONObject shop = msg.getJSONObject(i);
                                ManageOrderInfo info = new ManageOrderInfo();
                                info.setAreaName(shop.optString("sceentoneName"));
                                analyList.add(info);
                                // optDouble returns NaN when "orderCostTotal" is missing, and that
                                // value is cast to float as the slice size.
                                chartDataList.add(new ChartValueModel(info.getAreaName(), (float) shop.optDouble("orderCostTotal")));
                            }
                            PieChartManager.showPieChart(pieChart,chartDataList);
                        }
                        // Rebinds every row, which is how new details and new summary rows reach
                        // the screen.
                        analyzeFullListView.updateUI();
                    }
                }catch (Exception e){
                    ToastUtils.showToast(getActivity(),"数据解析错误，请联系管理员");
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_areaOrChainStore://所在地或商圈
                showAreaPopup();

                break;
        }
    }

    /**
     * A new popup is built on each click. A non-empty result clears all four filters and refills
     * them by position: index 0 province, 1 city, 2 area and 3 town, with further entries ignored.
     * The label shows only the last entry's name; for example, a three-entry result shows the
     * area's name and leaves mssTown empty.
     */
    private void showAreaPopup() {
        popupWindow = new AreaPopWindow(getActivity(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true, new AreaPopWindow.ReturnResult() {
            @Override
            public void getResult(ArrayList<AddressModel> result) {
                // A null or empty result keeps the current filters and data.
                if(result == null || result.size() == 0){
                    return ;
                }
                mssProvince = "";
                mssCity = "";
                mssArea = "";
                mssTown = "";
                StringBuffer sb_Pcd = new StringBuffer();
                sb_Pcd.append(result.get(result.size()-1).getName());
                for (int i = 0; i < result.size(); i++) {
                    switch (i) {
                        case 0:
                            mssProvince = result.get(i).getId();
                            break;
                        case 1:
                            mssCity = result.get(i).getId();
                            break;
                        case 2:
                            mssArea = result.get(i).getId();
                            break;
                        case 3:
                            mssTown = result.get(i).getId();
                            break;
                    }
                }
                tv_addr.setText(sb_Pcd.toString());
                Log.i(NewDotFragment.class.getSimpleName(), "=============选择区域后重新加载更新");
                // 地区改变，触发刷新
                refresh_scrollview.setRefreshing();
            }
        });

        popupWindow.showAtLocation((View) mBaseView.findViewById(R.id.linear_all), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull down always restarts at page 1, and the list and chart are cleared when the reply
        // arrives.
        loadAnalyzeData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // A pull up asks for the page after the last one; for example, start 2 sends start 3, and
        // the new rows are appended.
        loadAnalyzeData(start+1);
    }

}
