/*
 * Shows a paged, table-style list of past orders for one end customer, whose number arrives in the
 * launching Intent. Creation reads that number, builds the table adapter and fetches page 1;
 * pull-to-refresh and returning from the detail screen also fetch page 1, while load-more asks for
 * the page after start. Each reply arrives in parseResponse, which replaces or extends orderList
 * depending on the refresh mode. It then redraws through the header wrapper. The start field is
 * the only paging state, and only parseResponse advances it.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lxj.xrefreshlayout.XRefreshLayout;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.OrderInfoModel;
import com.dorvonor.china.jstx.network.NBRequest1;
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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：终端客户历史订单
 */
public class VisitingLookEndCustomerOrderActivity extends NBActivity1 implements View.OnClickListener, XRefreshLayout.OnRefreshListener {
    /**
     * Built in initView with pattern ",##0.00" and shared by every money column in onBindData.
     */
    private DecimalFormat decimalFormat;
    private FreeRecyclerView recycler_tab_orderDetailList;
    private HeaderWrapper orderHeaderWrapper;
    /**
     * Backing list handed to the TabAdapter. parseResponse mutates it in place, so it must stay
     * the same instance the adapter was built with.
     */
    private List<OrderInfoModel> orderList = new ArrayList<>();
    private XRefreshLayout xRefreshLayout;
    private String screentoneNo;
    /**
     * Last page number confirmed by a full reply. It starts at 0 and is reset to 1 by a full
     * refresh page, so load-more requests start + 1, e.g. 2 after the first full page.
     */
    private int start;
    private long timeStamp;
    private String downNeedTime;
    private SimpleDateFormat format;
    /**
     * One layout id per table column. Its length, 13, is what getLayoutNum reports, so a new
     * column needs an id here and a matching bind step in onBindData.
     */
    private int[] orderListIds = new int[]{
            R.layout.item_layout_product_130w, R.layout.item_common_tv_100w51h,
            R.layout.item_common_tv_100w51h, R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h, R.layout.item_common_tv_100w51h,
            R.layout.item_common_tv_100w51h, R.layout.item_common_tv_100w51h,
            R.layout.item_common_tv_100w51h, R.layout.item_common_tv_100w51h,
            R.layout.item_common_tv_80w51h, R.layout.item_common_tv_100w51h,
            R.layout.item_common_tv_100w51h};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_customer_order_history);
        // initData must run before initView, because initView ends by calling getOrderInfo, which
        // sends screentoneNo.
        initData();
        initView();
    }

    private void initData() {
        screentoneNo = getIntent().getStringExtra("screentoneNo");
    }

    /**
     * 获取历史订单
     */
    private void getOrderInfo(int page) {
        // The progress dialog opened here is closed at the start of parseResponse, whatever the
        // reply holds.
        showProgressDialog("加载中...", true);
        HashMap<String, String> data = new HashMap<String, String>();
        // An empty user id is sent if the preference was never stored.
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        data.put("screentone_no", screentoneNo);
        data.put("start", page + "");
        // The page size of 10 must match the length == 10 test in parseResponse that decides
        // whether more pages may exist.
        data.put("limit", "10");
        NBRequest1 nbRequest1 = new NBRequest1();
        nbRequest1.sendRequest(m_handler, "/app/BaseVisitInfo/get_orders.htk", data, "POST", "JSON");
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.client);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("历史订单");
        findViewById(R.id.Search_butt).setVisibility(View.GONE);
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        decimalFormat = new DecimalFormat(",##0.00");
        xRefreshLayout = (XRefreshLayout) findViewById(R.id.xRefreshLayout);
        recycler_tab_orderDetailList = (FreeRecyclerView) findViewById(R.id.recycler_tab_orderDetailList);
        recycler_tab_orderDetailList.setScrollVertical(true);
        // The adapter and listener are set before the first request, so the reply has a table and
        // list to fill.
        setOrderDetailAdapter();
        setListener();
        getOrderInfo(1);
    }

    private void setListener() {
        xRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * 订单适配器
     */
    private void setOrderDetailAdapter() {
        TabAdapter orderAdapter = new TabAdapter<OrderInfoModel>(orderList, recycler_tab_orderDetailList, R.layout.wide_item) {

            @Override
            public void onBindData(OrderInfoModel model, AdapterViewHolder holder, int position) {
                AutoScaleTextView astv_branchName = (AutoScaleTextView) holder.getRootView().findViewById(R.id.astv_branchName);
                AutoScaleTextView astv_productOrder = (AutoScaleTextView) holder.getRootView().findViewById(R.id.astv_productOrder);
                // Shows a one-based row number, e.g. position 0 displays 1.
                astv_productOrder.setText((position + 1) + "");
                TextView tv_endCustomerName = (TextView) holder.getRootView().findViewById(R.id.tv_endCustomerName);

                String screentone_name = model.getScreentone_name();
                String prefName = screentone_name;
                String lastName = "";
                // Names longer than six characters are split: an eight-character name puts its
                // first six characters in the main name view and the last two in astv_branchName.
                // Names of six or fewer characters leave lastName empty, so the branch label is
                // hidden below.
                if (screentone_name.length() > 6) {
                    prefName = screentone_name.substring(0, 6);
                    lastName = screentone_name.substring(6);
                }

                // Visibility is set in both branches because row views are reused, and a recycled
                // row could still show an older branch label.
                if (TextUtils.isEmpty(lastName)) {
                    astv_branchName.setVisibility(View.GONE);
                } else {
                    astv_branchName.setVisibility(View.VISIBLE);
                    astv_branchName.setText(lastName);
                }
                tv_endCustomerName.setText(prefName);
                TextView[] tv_tab = holder.getTab_tv();
                // tv_tab indices 0 to 11 are filled in column order after the name cell, so
                // reordering columns means renumbering these calls.
                tv_tab[0].setText(model.getOrder_number());
                tv_tab[1].setText(model.getCreate_time());
                tv_tab[2].setText(model.getQuantityTotal() + "");
                tv_tab[3].setText(model.getReturnCountTotal() + "");
                //订单价格
                String order_form_cost = model.getOrder_form_cost();
                // Amounts must be numeric text or empty. Values at or below 0.01, including
                // negatives, show as "¥ 0.00". Because the pattern is ",##0.00", 1234.5 formats as
                // "1,234.50", and 0.5 formats as "0.50".
                if (!TextUtils.isEmpty(order_form_cost) && Double.parseDouble(order_form_cost) > 0.01) {
                    tv_tab[4].setText(String.format("¥ %s", decimalFormat.format(Double.parseDouble(model.getOrder_form_cost()))));
                } else {
                    tv_tab[4].setText("¥ 0.00");
                }

                //退货金额
                String salesReturnCost = model.getSalesReturnCost();
                // Return, previous balance, payment and receivable balance follow the same numeric
                // rule as the order cost above.
                if (!TextUtils.isEmpty(salesReturnCost) && Double.parseDouble(salesReturnCost) > 0.01) {
                    tv_tab[5].setText(String.format("¥ %s", decimalFormat.format(Double.parseDouble(salesReturnCost))));
                } else {
                    tv_tab[5].setText("¥ 0.00");
                }
                //上次结余金额
                String lastBalanceAmount = model.getLastBalanceAmount();
                if (!TextUtils.isEmpty(lastBalanceAmount) && Double.parseDouble(lastBalanceAmount) > 0.01) {
                    tv_tab[6].setText(String.format("¥ %s", decimalFormat.format(Double.parseDouble(lastBalanceAmount))));
                } else {
                    tv_tab[6].setText("¥ 0.00");
                }
                //付款金额
                String paymentAmount = model.getPaymentAmount();
                if (!TextUtils.isEmpty(paymentAmount) && Double.parseDouble(paymentAmount) > 0.01) {
                    tv_tab[7].setText(String.format("¥ %s", decimalFormat.format(Double.parseDouble(paymentAmount))));
                } else {
                    tv_tab[7].setText("¥ 0.00");
                }
                //应收结余
                String balanceAmount = model.getBalanceAmount();
                if (!TextUtils.isEmpty(balanceAmount) && Double.parseDouble(balanceAmount) > 0.01) {
                    tv_tab[8].setText(String.format("¥ %s", decimalFormat.format(Double.parseDouble(balanceAmount))));
                } else {
                    tv_tab[8].setText("¥ 0.00");
                }

                tv_tab[9].setText(model.getCountProductNo());
                // The status column always shows this fixed text and does not read the model's
                // orderState.
                tv_tab[10].setText("已完结");
                tv_tab[11].setText(model.getName());

            }

            @Override
            public void onItemClick(View v, OrderInfoModel model, int row, int column) {
                Intent intent = new Intent(VisitingLookEndCustomerOrderActivity.this, EndCustomerOrderDetailActivity.class);
                // The whole model goes to the detail screen under the key "data". Request code 100
                // is what onActivityResult tests before reloading.
                intent.putExtra("data", model);
                startActivityForResult(intent, 100);
            }

            @Override
            public void onItemLongClick(View v, OrderInfoModel model, int row, int column) {

            }

            @Override
            public int[] getLayoutIds() {
                // Hands the same array to the adapter on every call, so columns are fixed for the
                // life of the screen.
                return orderListIds;
            }

            @Override
            public int getLayoutNum() {
                return orderListIds.length;
            }
        };

        // Wrapping adds the inflated title row as a header above the data rows. For that reason
        // parseResponse notifies the wrapper, not the inner adapter.
        orderHeaderWrapper = new HeaderWrapper(recycler_tab_orderDetailList, orderAdapter);
        View titleView = View.inflate(this, R.layout.item_order_detail_list_title_head, null);
        orderHeaderWrapper.addHeaderView(titleView);
        recycler_tab_orderDetailList.setAdapter(orderHeaderWrapper);
        recycler_tab_orderDetailList.addItemDecoration(new DividerItemDecoration(this, 0));

    }

    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        // A null object means the reply could not be read as JSON and leads to the generic
        // parse-error toast below.
        JSONObject object = request.getJSONObject();
        if (null != object) {
            // On success "msg" carries the order array; on failure it carries the server's error
            // text, shown in the toast at the end.
            boolean success = object.optBoolean("success");
            String url = request.getUrl();
            if (success) {
                try {
                    if (url.equals("/app/BaseVisitInfo/get_orders.htk")) {
                        JSONArray array = object.optJSONArray("msg");
                        if (null != array) {
                            int length = array.length();
                            // A full page of 10 means more may exist, so load-more stays enabled.
                            // In any mode but PULL_FROM_END the list is cleared and start reset to
                            // 1; in load-more mode start advances to the page just received.
                            if (length == 10) {
                                if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                                    start = 1;
                                    orderList.clear();
                                } else {
                                    start++;
                                }
                                xRefreshLayout.completeRefresh();
                                xRefreshLayout.setLoadMore(true);
                            } else if (length == 0) {
                                if (xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {
                                    ToastUtils.showToast(this, "无更多订单数据可加载！！");
                                } else {
                                    orderList.clear();
                                    ToastUtils.showToast(this, "无订单数据！！");
                                }
                                xRefreshLayout.completeRefresh();
                                xRefreshLayout.setLoadMore(false);
                            } else {
                                if (xRefreshLayout.getCurrentMode() != XRefreshLayout.PULL_FROM_END) {
                                    orderList.clear();
                                }
                                xRefreshLayout.completeRefresh();
                                xRefreshLayout.setLoadMore(false);
                            }
                            // Rows are appended after the clearing decision above, so a refresh
                            // replaces the list and a load-more extends it. Missing keys become
                            // empty strings or 0 through the opt calls.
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
                                orderList.add(model);
                            }
                            orderHeaderWrapper.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // Reached when an array element is not a JSON object, since getJSONObject
                    // throws where the opt calls would not. Rows added before the failure stay in
                    // the list.
                    ToastUtils.showToast(this,"数据转换，请联系管理员");
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast(this, object.optString("msg"));
            }
        } else {
            ToastUtils.showToast(this, "数据解析出错，请联系管理员");
        }
        // Runs on every path, including failures, so the refresh or load-more spinner always
        // stops.
        xRefreshLayout.completeRefresh();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any result from the detail screen, whatever its code, reloads page 1; the resulting
            // reply is treated as a refresh or a load-more according to the layout's current mode.
            case 100:
                getOrderInfo(1);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always requests page 1. parseResponse then clears the list, since the
        // mode is not PULL_FROM_END.
        getOrderInfo(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last full one. If the previous reply was partial, load-more
        // was already disabled, so this is not reached for it.
        getOrderInfo(start + 1);
    }
}
