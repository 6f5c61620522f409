/*
 * Shows a month's order summary per shop for the user's region in a pull-to-refresh scroll view.
 * initView sets the month label to the current month and wires the listeners and the list adapter.
 * It then calls getCityInfo to ask the server for the user's default region, and parseResponse
 * stores that region id under its level and triggers a refresh, which ends in loadOrderTrack(1).
 * The order-summary reply is added to trackList, the list the NestFullListView adapter binds, and
 * updateUI redraws it. The area popup and the month dialog rewrite the shared filter fields (the
 * mss* ids and loadTime) that loadOrderTrack sends, and the start field tells parseResponse how to
 * merge each reply.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.AreaPopWindow;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListView;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListViewAdapter;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullViewHolder;
import com.dorvonor.china.jstx.view.ScrollSheetView;
import com.dorvonor.china.jstx.view.table_recyclerview.AutoScaleTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: 订单跟踪fragment
 */
public class OrderTrackFragment extends SuperFragment1 implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    /**
     * Only one of these four is set from the default-region reply, chosen by its areaLevel; the
     * area popup clears all four and refills them by depth, and loadOrderTrack sends only the
     * non-empty ones.
     */
    private String mssProvince;//所属省编号
    private String mssCity;//所属城市编号
    private String mssArea;//所属区县编号
    private String mssTown;//所属乡镇编号
    private AreaPopWindow popupWindow;
    private PullToRefreshScrollView refresh_scrollview;
    private TextView tv_area, tv_month;
    /**
     * Stays null until a month is confirmed in the month dialog; it is sent unchanged as the
     * "time" parameter.
     */
    private String loadTime;//查询年月
    /**
     * Set by loadOrderTrack before each request and read by parseResponse: page 1 means the reply
     * replaces trackList, and any other page is appended; pull-up asks for start + 1.
     */
    private int start = 1;//请求页数
    /**
     * Display form with a zero-padded month, so month 3 is shown ending in "年03月".
     */
    private final static String FORMAT1 = "%d年%02d月";
    /**
     * Request form with no padding, so month 3 gives a value ending in "-3".
     */
    private final static String FORMAT3 = "%d-%d";
    /**
     * Passed back to the date dialog as its preselected value; starts as today's date in
     * yyyy-MM-dd and afterwards holds the dialog's selectTime.
     */
    private String monthString;//选择的月份
    private String valueOfMonth;
    private NestFullListView nfl_orderTrack;
    /**
     * The same list object is given to the adapter in setDataAdapter, so replies must change it in
     * place and then call updateUI; assigning a new list to the field would leave the adapter on
     * the old one.
     */
    private ArrayList<JSONObject> trackList = new ArrayList<>();
    private List<JSONObject> detailList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_track;
    }

    @Override
    public void initView() {
        //初始化查询年月
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar.MONTH counts from 0, hence the + 1 in the label.
        Calendar calendar = Calendar.getInstance();
        monthString = sdf.format(calendar.getTime());
        valueOfMonth = String.format(FORMAT1, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        refresh_scrollview = (PullToRefreshScrollView) mBaseView.findViewById(R.id.refresh_scrollview);
        refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        nfl_orderTrack = (NestFullListView) mBaseView.findViewById(R.id.nfl_orderTrack);
        tv_area = (TextView) mBaseView.findViewById(R.id.tv_area);
        tv_month = (TextView) mBaseView.findViewById(R.id.tv_month);
        tv_month.setText(valueOfMonth);
        // getCityInfo goes last because its reply starts a refresh, which needs the refresh
        // listener from setListener and the adapter from setDataAdapter already in place.
        setListener();
        //设置adapter
        setDataAdapter();
        //获取初始的区域信息
        getCityInfo();
    }

    private void setDataAdapter() {
        // Each row shows one trackList entry: the shop name from "sceentoneName", the customer
        // from "customerName", its order count, and a two-pane ScrollSheetView.
        NestFullListViewAdapter adapter = new NestFullListViewAdapter<JSONObject>(R.layout.item_customer_order_track, trackList) {
            @Override
            public void onBind(int pos, JSONObject jsonObject, NestFullViewHolder holder) {
                ScrollSheetView lv_sheet = (ScrollSheetView) holder.getView(R.id.lv_sheet);
                TextView tv_shopName = (TextView) holder.getView(R.id.tv_shopName);
                TextView tv_customerNo = (TextView) holder.getView(R.id.tv_customerNo);
                TextView tv_orderCount = (TextView) holder.getView(R.id.tv_orderCount);
                tv_shopName.setText(jsonObject.optString("sceentoneName"));
                tv_customerNo.setText(jsonObject.optString("customerName"));
                tv_orderCount.setText("订单数:" + jsonObject.optString("orderCount"));
                initScrollSheetView(lv_sheet);
                holder.getView(R.id.control).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

            // Runs on every bind, so a rebound row gets new left and right adapters over
            // detailList and freshly inflated title views instead of keeping the previous ones.
            private void initScrollSheetView(ScrollSheetView lv_sheet) {
                ListCommonAdapter<JSONObject> leftAdapter = new ListCommonAdapter<JSONObject>(getActivity(), detailList, R.layout.item_left_customer_order_track) {
                    @Override
                    public void convert(ListCommonViewHolder viewHolder, JSONObject item, int position) {
                        AutoScaleTextView tv_order = (AutoScaleTextView) viewHolder.getView(R.id.astv_order);
                        AutoScaleTextView tv_orderNum = (AutoScaleTextView) viewHolder.getView(R.id.astv_orderNum);
                    }
                };
                ListCommonAdapter<JSONObject> rightAdapter = new ListCommonAdapter<JSONObject>(getActivity(), detailList, R.layout.item_right_customer_order_track) {
                    @Override
                    public void convert(ListCommonViewHolder viewHolder, JSONObject item, int position) {
                        TextView tv_createTime = (TextView) viewHolder.getView(R.id.tv_createTime);
                        TextView tv_orderStatus = (TextView) viewHolder.getView(R.id.tv_orderStatus);
                        TextView tv_orderCount = (TextView) viewHolder.getView(R.id.tv_orderCount);
                        TextView tv_orderSales = (TextView) viewHolder.getView(R.id.tv_orderSales);
                    }
                };
                View rightTitle = LayoutInflater.from(getContext()).inflate(R.layout.right_title_track_customer, null);
                lv_sheet.setRightTitle(rightTitle);
                lv_sheet.setLeftTitle(LayoutInflater.from(getContext()).inflate(R.layout.left_title_track_customer, null));
                lv_sheet.setFootDiver(true);
                lv_sheet.setLeftAdapter(leftAdapter);
                lv_sheet.setRightAdapter(rightAdapter);
            }
        };
        nfl_orderTrack.setAdapter(adapter);
    }

    private void setListener() {
        refresh_scrollview.setOnRefreshListener(this);
        tv_area.setOnClickListener(this);
        tv_month.setOnClickListener(this);
    }


    /**
     * 根据用户id查询督导应该默认处理区域信息,加载
     */
    private void getCityInfo() {
        showProgressDialog("正在加载中...", true);
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        NBRequest1 request = new NBRequest1();
        // The reply comes back through resultHandler into parseResponse, which matches it by this
        // same URL string.
        request.sendRequest(resultHandler, "/app/VisitManage/get_user_provinceArea.htk", params, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest1 request1) {
        // The dialog is dismissed for every reply, including failed or unparseable ones.
        dismissProgressDialog();
        String url = request1.getUrl();
        JSONObject json = request1.getJSONObject();
        // A null body or success=false is dropped without any message.
        if (json != null) {
            boolean success = json.optBoolean("success");
            if (success) {
                try {
                    // Replies are told apart only by URL, so these strings must match the ones
                    // passed to sendRequest exactly.
                    if (url.equals("/app/VisitManage/get_user_provinceArea.htk")) {
                        JSONObject msg = json.optJSONObject("msg");
                        if (msg != null) {
                            // areaLevel 1 to 4 picks which field gets areaId; any other level
                            // leaves all four as they were, so the request then carries no area
                            // filter unless one was set earlier.
                            int areaLevel = msg.optInt("areaLevel");
                            if (1 == areaLevel) {//1：省级
                                mssProvince = msg.optString("areaId");
                            } else if (2 == areaLevel) {//2：市
                                mssCity = msg.optString("areaId");
                            } else if (3 == areaLevel) {//3：区县
                                mssArea = msg.optString("areaId");
                            } else if (4 == areaLevel) {//4：乡镇
                                mssTown = msg.optString("areaId");
                            }
                            //更新区域显示
                            tv_area.setText(msg.optString("provinceName"));
                            // Starts the list's refresh, which reaches onPullDownToRefresh and
                            // loads page 1 with the region just stored.
                            refresh_scrollview.setRefreshing();
                        } else {
                            ToastUtils.showToast(getActivity(), "数据解析错误，请联系管理员");

                        }
                    } else if (url.equals("/app/BaseVisitInfo/get_order_summary.htk")) {
                        JSONArray msg = json.optJSONArray("msg");
                        // start still holds the page of the request being answered: page 1 starts
                        // the list over, and later pages append after the rows already shown.
                        if (start == 1) {
                            trackList.clear();
                        }
                        for (int i = 0; i < msg.length(); i++) {
                            trackList.add(msg.getJSONObject(i));
                        }
                        nfl_orderTrack.updateUI();
                    }
                } catch (Exception e) {

                }
            }
        }

    }

    @Override
    public void loadData() {

    }

    private void loadOrderTrack(int page) {
        // Recorded before sending so parseResponse can tell a first page from a later one.
        start = page;
        showProgressDialog("正在加载中...", true);
        HashMap<String, String> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        data.put("start", page + "");
        // Pages hold 10 rows each; "start" is the page number, counting from 1.
        data.put("limit", 10 + "");
        data.put("time", loadTime);
        // Empty or null ids are left out of the request rather than sent as blank values.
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
        new NBRequest1().sendRequest(resultHandler, "/app/BaseVisitInfo/get_order_summary.htk", data, "POST", "JSON");

        // The pull-to-refresh header is closed as soon as the request is sent; the progress dialog
        // is what stays up until parseResponse runs.
        refresh_scrollview.onRefreshComplete();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_area:
                showAreaPopup();
                break;
            case R.id.tv_month:
                showMonthOrYearDialog();
                break;
        }
    }

    private void showAreaPopup() {
        popupWindow = new AreaPopWindow(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true,
                new AreaPopWindow.ReturnResult() {
                    @Override
                    public void getResult(ArrayList<AddressModel> result) {
                        // A null or empty selection keeps the current filter and label.
                        if (null == result || 0 == result.size())
                            return;
                        //清空区域数据
                        mssProvince = "";
                        mssCity = "";
                        mssArea = "";
                        mssTown = "";
                        StringBuffer addressString = new StringBuffer();
                        // The label shows only the deepest chosen level, so a [province, city]
                        // selection shows the city name.
                        addressString.append(result.get(result.size() - 1).getName());
                        // The index gives the level: 0 province, 1 city, 2 area, 3 town, and
                        // entries past index 3 are ignored. For example, a two-entry result sets
                        // mssProvince and mssCity and leaves mssArea and mssTown empty.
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
                                default:
                                    break;
                            }
                        }
                        tv_area.setText(addressString.toString());
                        Log.i(NewDotFragment.class.getSimpleName(), "=============选择区域后重新加载更新");
                        // Reloads page 1 with the new filter through the same refresh path as a
                        // pull-down.
                        refresh_scrollview.setRefreshing();
                    }
                });
        popupWindow.showAtLocation((View) mBaseView.findViewById(R.id.linear_all), Gravity.NO_GRAVITY, 0, 0);
    }

    private void showMonthOrYearDialog() {
        DialogUtils.showDateSelectDialog(getActivity(), "选择年月", new DialogUtils.DialogDateSelectCallBack() {
            @Override
            public void cancleClick(Dialog dialog, String date) {
                dialog.dismiss();
            }

            @Override
            public void okClick(Dialog dialog, String selectTime, int year, int month) {
                // Confirming a month only updates the label and loadTime; nothing is reloaded
                // until the next refresh.
                monthString = selectTime;
                valueOfMonth = String.format(FORMAT1, year, month);
                tv_month.setText(valueOfMonth);
                // This local loadTime shadows the field, hence the explicit
                // OrderTrackFragment.this on the next line.
                String loadTime = String.format(FORMAT3, year, month);
                OrderTrackFragment.this.loadTime = loadTime;
                dialog.dismiss();
            }
        }, monthString, true, true, false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadOrderTrack(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Asks for the page after the last one requested.
        loadOrderTrack(start + 1);
    }

}
