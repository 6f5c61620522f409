/*
 * Shows one month of retail-customer orders as a scrollable table, ten rows per request, with
 * pull-down refresh, load-more, a month picker and a search term. initView builds the table
 * adapter over orderList, wires the listeners and asks for page 1; every later request also goes
 * through getOrderInfo, which records the page in requestedStart. parseResponse uses that page to
 * decide whether to clear orderList, whether to advance start and whether load-more stays on, then
 * appends the parsed rows and refreshes the table. downNeedTime and likeName are the filters every
 * request sends; a month change, search, refresh or return from the detail screen restarts at page
 * 1.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xrefreshlayout.XRefreshLayout;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.EndCustomerOrderDetailActivity;
import com.dorvonor.china.jstx.model.OrderInfoModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.table_recyclerview.AutoScaleTextView;
import com.dorvonor.china.jstx.view.table_recyclerview.DividerItemDecoration;
import com.dorvonor.china.jstx.view.table_recyclerview.FreeRecyclerView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.HeaderWrapper;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.TabAdapter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 零售商订单列表 Fragment，以自定义表格展示，按月份分页加载
 */

public class EndCustomerOrderDetailListFragment extends SuperFragment1 implements View.OnClickListener, XRefreshLayout.OnRefreshListener {

    private FreeRecyclerView recycler_tab_orderDetailList;  //零售商订单统计列表
    /**
     * One row layout per table column, thirteen in all; getLayoutNum reports the count from this
     * array, so adding a column means adding a layout here.
     */
    private int[] orderListIds;
    /**
     * Backing list shared by the adapter and parseResponse; it is only changed in parseResponse,
     * which then notifies orderHeaderWrapper.
     */
    private List<OrderInfoModel> orderList = new ArrayList<>();
    /**
     * Wraps the adapter to add the title row; change notifications go through it, not the inner
     * adapter.
     */
    private HeaderWrapper orderHeaderWrapper;

    /**
     * Label shown in tv_month; %02d pads the month, so month 3 prints as 03.
     */
    private static final String FORMAT_ONE = "%d年%02d月";
    /**
     * Same year and month in the form sent as the "time" request parameter.
     */
    private static final String FORMAT_TWO = "%d-%02d";
    private Calendar calendar;
    /**
     * Month filter sent with every order request; set in initView and replaced when a month is
     * picked.
     */
    private String downNeedTime;
    private SimpleDateFormat format;
    /**
     * yyyy-MM-dd date handed to the month dialog as its starting selection; the dialog's returned
     * text replaces it.
     */
    private String dateString;

    private TextView tv_month;
    private XRefreshLayout xRefreshLayout; //订单下拉刷新
    /**
     * Highest page counted as loaded; it only moves on a full ten-row page, and onLoadMore asks
     * for the page after it.
     */
    private int start;
    // Page number sent with the latest order request.
    private int requestedStart = 1;
    /**
     * Search text sent as likeName; it starts empty so the first request sends an empty string.
     */
    private String likeName;

    private DecimalFormat decimalFormat;

    private long timeStamp;

    /**
     * Only fills the column layouts and the empty search text; views and dates are set up later.
     */
    public EndCustomerOrderDetailListFragment() {
        orderListIds = new int[]{R.layout.item_layout_product_130w,
                R.layout.item_common_tv_100w51h_12s,
                R.layout.item_common_tv_100w51h_12s, R.layout.item_common_tv_80w51h, R.layout.item_common_tv_80w51h,
                R.layout.item_common_tv_100w51h, R.layout.item_common_tv_100w51h, R.layout.item_common_tv_100w51h,
                R.layout.item_common_tv_100w51h, R.layout.item_common_tv_100w51h, R.layout.item_common_tv_80w51h,
                R.layout.item_common_tv_100w51h, R.layout.item_common_tv_100w51h};
        likeName = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before super.onCreateView because initView reads calendar and format to build
        // the first month label and dateString.
        format = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void operate(String value) {
        // A new search term restarts at page 1, so the reply replaces the rows already shown.
        likeName = value;
        getOrderInfo(1);
    }

    @Override
    public void initView() {

        // Groups thousands with two fixed decimals, used by every money column in onBindData.
        decimalFormat = new DecimalFormat(",##0.00");
        tv_month = (TextView) mBaseView.findViewById(R.id.tv_month);

        // Calendar.MONTH is zero-based, so one is added before formatting both the label and the
        // request month.
        tv_month.setText(String.format(FORMAT_ONE, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
        downNeedTime = String.format(FORMAT_TWO, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        dateString = format.format(calendar.getTime());

        xRefreshLayout = (XRefreshLayout) mBaseView.findViewById(R.id.xRefreshLayout);
        recycler_tab_orderDetailList = (FreeRecyclerView) mBaseView.findViewById(R.id.recycler_tab_orderDetailList);
        recycler_tab_orderDetailList.setScrollVertical(true);

        // The adapter and listeners must exist before the first request, since parseResponse calls
        // orderHeaderWrapper and xRefreshLayout.
        setOrderDetailAdapter();

        setListener();

        getOrderInfo(1);
    }

    private void setListener() {
        xRefreshLayout.setOnRefreshListener(this);
        tv_month.setOnClickListener(this);
    }

    /**
     * 零售商订单列表 的 TabAdapter
     */
    private void setOrderDetailAdapter() {
        // Binds each OrderInfoModel in orderList to one table row; the cells come from
        // holder.getTab_tv(), filled by index in onBindData.
        TabAdapter orderAdapter = new TabAdapter<OrderInfoModel>(orderList, recycler_tab_orderDetailList, R.layout.wide_item) {
            @Override
            public void onBindData(OrderInfoModel model, AdapterViewHolder holder, int position) {
                AutoScaleTextView astv_branchName = (AutoScaleTextView) holder.getRootView().findViewById(R.id.astv_branchName);//零售商名超出6个字的部分
                AutoScaleTextView astv_productOrder = (AutoScaleTextView) holder.getRootView().findViewById(R.id.astv_productOrder);//零售商订单列表序号

                // Integer addition runs before the string join, so position 0 shows "1".
                astv_productOrder.setText(position + 1 + "");
                TextView tv_endCustomerName = (TextView) holder.getRootView().findViewById(R.id.tv_endCustomerName);//零售商名

                // 名称超过6个字时拆成两行显示
                String screentone_name = model.getScreentone_name();
                String prefName = "";
                String lastName = "";
                // A 9-character name shows its first 6 characters here and the last 3 in
                // astv_branchName; a name of 6 or fewer leaves lastName empty, which hides
                // astv_branchName.
                if (screentone_name.length() > 6) {
                    prefName = screentone_name.substring(0, 6);
                    lastName = screentone_name.substring(6);
                } else {
                    prefName = screentone_name;
                }

                // Visibility is set both ways because row views are reused and may still show a
                // previous long name.
                if (TextUtils.isEmpty(lastName)) {
                    astv_branchName.setVisibility(View.GONE);
                } else {
                    astv_branchName.setVisibility(View.VISIBLE);
                    astv_branchName.setText(lastName);
                }

                tv_endCustomerName.setText(prefName);

                // Cells 0 to 11 are filled in a fixed order that must match the columns of the
                // title header.
                TextView tv_tab[] = holder.getTab_tv();

                tv_tab[0].setText(model.getOrder_number());
                tv_tab[1].setText(model.getCreate_time());
                tv_tab[2].setText(model.getQuantityTotal() + "");
                tv_tab[3].setText(model.getReturnCountTotal() + "");

                String order_form_cost = model.getOrder_form_cost();
                // Non-empty amount strings must parse as doubles; any other text throws
                // NumberFormatException here. Amounts of 0.01 or less, including negatives, show
                // "¥ 0.00". Above that, ",##0.00" groups thousands: 1234.5 gives "1,234.50".
                if (!TextUtils.isEmpty(order_form_cost)) {
                    if (Double.parseDouble(order_form_cost) > 0.01) {
                        tv_tab[4].setText(String.format("¥ %s", decimalFormat.format(Double.parseDouble(model.getOrder_form_cost()))));
                    } else {
                        tv_tab[4].setText("¥ 0.00");
                    }
                } else {
                    tv_tab[4].setText("¥ 0.00");
                }

                // Return cost, last balance, payment and balance below use the same rule as the
                // order cost: empty or 0.01 and under show "¥ 0.00".
                String salesReturnCost = model.getSalesReturnCost();
                if (!TextUtils.isEmpty(salesReturnCost)) {
                    if (Double.parseDouble(salesReturnCost) > 0.01) {
                        tv_tab[5].setText(String.format("¥ %s", decimalFormat.format(Double.parseDouble(salesReturnCost))));
                    } else {
                        tv_tab[5].setText("¥ 0.00");
                    }
                } else {
                    tv_tab[5].setText("¥ 0.00");
                }

                String lastBalanceAmount = model.getLastBalanceAmount();
                if (!TextUtils.isEmpty(lastBalanceAmount)) {
                    if (Double.parseDouble(lastBalanceAmount) > 0.01) {
                        tv_tab[6].setText(String.format("¥ %s", decimalFormat.format(Double.parseDouble(lastBalanceAmount))));
                    } else {
                        tv_tab[6].setText("¥ 0.00");
                    }
                } else {
                    tv_tab[6].setText("¥ 0.00");
                }

                String paymentAmount = model.getPaymentAmount();
                if (!TextUtils.isEmpty(paymentAmount)) {
                    if (Double.parseDouble(paymentAmount) > 0.01) {
                        tv_tab[7].setText(String.format("¥ %s", decimalFormat.format(Double.parseDouble(paymentAmount))));
                    } else {
                        tv_tab[7].setText("¥ 0.00");
                    }
                } else {
                    tv_tab[7].setText("¥ 0.00");
                }

                String balanceAmount = model.getBalanceAmount();
                if (!TextUtils.isEmpty(balanceAmount)) {
                    if (Double.parseDouble(balanceAmount) > 0.01) {
                        tv_tab[8].setText(String.format("¥ %s", decimalFormat.format(Double.parseDouble(balanceAmount))));
                    } else {
                        tv_tab[8].setText("¥ 0.00");
                    }
                } else {
                    tv_tab[8].setText("¥ 0.00");
                }

                tv_tab[9].setText(model.getCountProductNo());
                // The status cell is always this fixed text; the model's orderState is parsed but
                // not shown.
                tv_tab[10].setText("已完结");
                tv_tab[11].setText(model.getName());
            }

            @Override
            public void onItemClick(View v, OrderInfoModel model, int row, int column) {
                // The whole model goes to the detail screen under the "data" extra; request code
                // 100 is the one onActivityResult reloads on.
                Intent intent = new Intent(getActivity(), EndCustomerOrderDetailActivity.class);
                intent.putExtra("data", model);
                getActivity().startActivityForResult(intent, 100);
            }

            @Override
            public void onItemLongClick(View v, OrderInfoModel model, int row, int column) {

            }

            @Override
            public int[] getLayoutIds() {
                return orderListIds;
            }

            @Override
            public int getLayoutNum() {
                return orderListIds.length;
            }
        };

        orderHeaderWrapper = new HeaderWrapper(recycler_tab_orderDetailList, orderAdapter);
        // The title row is inflated with no parent and added as the wrapper's header, so it
        // scrolls with the table.
        View titleView = View.inflate(getActivity(), R.layout.item_order_detail_list_title_head, null);
        orderHeaderWrapper.addHeaderView(titleView);
        recycler_tab_orderDetailList.setAdapter(orderHeaderWrapper);

        recycler_tab_orderDetailList.addItemDecoration(new DividerItemDecoration(getActivity(), 0));
    }

    @Override
    public int getLayoutId() {
        return R.layout.frgment_list_detail_order;
    }

    /**
     * @param start 从第几页开始访问接口，返回数据
     */
    private void getOrderInfo(int start) {
        // The progress dialog shown here is dismissed at the start of parseResponse.
        showProgressDialog("加载中...", true);
        HashMap<String, String> data = new HashMap<>();
        // User id comes from shared preferences and falls back to an empty string.
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        // Stored before sending so parseResponse can tell a first-page reply from a load-more
        // reply.
        requestedStart = start;
        data.put("start", start + "");
        data.put("time", downNeedTime);
        // The page size of 10 must match the length == 10 check in parseResponse, which treats a
        // full page as a sign more may follow.
        data.put("limit", "10");
        data.put("likeName", likeName);

        NBRequest1 nbRequest1 = new NBRequest1();
        // The request posts to the orders path; parseResponse matches replies against this same
        // path string.
        nbRequest1.sendRequest(resultHandler, "/app/BaseVisitInfo/get_orders.htk", data, "POST", "JSON");

    }

    @Override
    public void parseResponse(NBRequest1 request) {
        // Dismissed first so the dialog closes on every outcome, including errors.
        dismissProgressDialog();
        JSONObject object = request.getJSONObject();
        if (object != null) {
            boolean success = object.optBoolean("success");
            String url = request.getUrl();
            if (success) {
                try {
                    // Replies are routed by request path; the visit-plan path only shows the
                    // server's msg text.
                    if (url.equals("/app/BaseVisitInfo/get_orders.htk")) {
                        JSONArray array = object.optJSONArray("msg");
                        if (array != null) {
                            int length = array.length();
                            // A full page enables load-more. A later page advances start. Page
                            // 1, such as a pull-down, month change or search, resets to page 1
                            // and drops the old rows before the new ones are appended.
                            if (length == 10) {
                                // The page sent decides, not the layout's current mode.
                                if (requestedStart > 1) {
                                    start++;
                                } else {
                                    start = 1;
                                    orderList.clear();
                                }
                                xRefreshLayout.completeRefresh();
                                xRefreshLayout.setLoadMore(true);
                            } else {
                                // An empty page disables load-more. It clears the list only
                                // for page 1, so an empty month or search shows no stale rows.
                                if (length == 0) {
                                    if (requestedStart > 1) {
                                        ToastUtils.showToast(getActivity(), "无更多订单数据可加载！！");
                                    } else {
                                        orderList.clear();
                                        ToastUtils.showToast(getActivity(), "无订单数据！！");
                                    }
                                    xRefreshLayout.completeRefresh();
                                    xRefreshLayout.setLoadMore(false);
                                } else {
                                    if (requestedStart <= 1) {
                                        orderList.clear();
                                    }
                                    xRefreshLayout.completeRefresh();
                                    xRefreshLayout.setLoadMore(false);
                                }
                            }

                            // optString returns "" and optInt returns 0 for missing keys, so a
                            // missing amount renders as "¥ 0.00"; getJSONObject throws
                            // JSONException for a non-object entry, caught below.
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                OrderInfoModel model = new OrderInfoModel();
                                model.setOrder_form_id(jsonObject.optString("order_form_id"));
                                model.setOrder_number(jsonObject.optString("order_number"));
                                model.setScreentone_no(jsonObject.optString("screentone_no"));
                                model.setScreentone_name(jsonObject.optString("screentone_name"));
                                model.setCreate_time(jsonObject.optString("create_time"));
                                model.setUpdate_time(jsonObject.optString("update_time"));
                                model.setUser_id(jsonObject.optString("user_id"));
                                model.setName(jsonObject.optString("name"));
                                model.setOrder_form_cost(jsonObject.optString("order_form_cost"));
                                model.setTimestamp(jsonObject.optLong("timestamp"));
                                model.setCountProductNo(jsonObject.optString("countProductNo"));
                                model.setQuantityTotal(jsonObject.optInt("quantityTotal"));

                                model.setSalesReturnCost(jsonObject.optString("salesReturnCost"));
                                model.setReturnCountTotal(jsonObject.optInt("returnCountTotal"));
                                model.setBalanceAmount(jsonObject.optString("balanceAmount"));
                                model.setPaymentAmount(jsonObject.optString("paymentAmount"));
                                model.setLastBalanceAmount(jsonObject.optString("lastBalanceAmount"));
                                model.setOrderState(jsonObject.optString("orderState"));
                                model.setRemark(jsonObject.optString("remark"));


                                // Rows are appended after any clear above, so a full later page
                                // adds ten rows to those already shown.
                                orderList.add(model);
                            }
                            // Notifies once after the whole page is added rather than per row.
                            orderHeaderWrapper.notifyDataSetChanged();
                        }
                    } else if (url.equals("/app/BaseVisitCreate/create_visitPlan.htk")) {
                        ToastUtils.showToast(getActivity(), object.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed entry stops parsing midway; rows added before it stay in
                    // orderList but the table is not notified.
                    ToastUtils.showToast(getActivity(), "数据转换，请联系管理员");
                    e.printStackTrace();
                }

            } else {
                // On success false the server's msg text is shown and orderList is left unchanged.
                ToastUtils.showToast(getActivity(), object.optString("msg"));
            }
        } else {
            ToastUtils.showToast(getActivity(), "数据解析出错，请联系管理员");
        }
        // Called on every path, including errors, so the pull or load-more indicator never stays
        // spinning.
        xRefreshLayout.completeRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_month:
                // Opens the picker at dateString; only okClick changes the filter, cancel just
                // closes the dialog.
                DialogUtils.showYearAndMonthDialog(getActivity(), "选择年月", new DialogUtils.DialogDateSelectCallBack() {
                    @Override
                    public void cancleClick(Dialog dialog, String temp) {
                        dialog.dismiss();
                    }

                    @Override
                    public void okClick(Dialog dialog, String temp, int year, int month) {
                        // Keeps the picker's text so reopening the dialog starts at the chosen
                        // month.
                        dateString = temp;
                        tv_month.setText(String.format(FORMAT_ONE, year, month));
                        // The month arrives ready to print, without the one added for Calendar in
                        // initView.
                        downNeedTime = String.format(FORMAT_TWO, year, month);

                        // A new month always restarts at page 1, which clears the old month's rows
                        // when the reply arrives.
                        getOrderInfo(1);

                        dialog.dismiss();
                    }
                }, dateString, false);
                break;

        }
    }

    @Override
    public void onRefresh() {
        // Pull-down asks for page 1; parseResponse then replaces the list instead of appending.
        getOrderInfo(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last full one; if that reply is short or empty, load-more is
        // turned off.
        getOrderInfo(start + 1);
    }

    /**
     * 从EndCustomerOrderDetailActivity返回后重新加载第一页
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return with request code 100 reloads page 1, whatever the result code, so edits from
        // the detail screen show up.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                getOrderInfo(1);
                break;
        }
    }

    @Override
    public void loadData() {

    }
}
