/*
 * Shows a paged list of customers with cost figures from the server, filtered by region, period
 * type, year and a name fragment. Each row can expand into a scrolling sheet of per-product detail
 * rows, which are fetched only when that row is first opened. operateData or operate sets the
 * filters and starts a refresh. The pull callbacks call loadData(int), and parseResponse sorts
 * each reply by its URL. For detail replies, parseResponse fills the customer bean recorded in
 * info by loadEndData. The datas list is shared with the list adapter, and the page counter start
 * moves only when a customer-list reply arrives.
 */
package com.dorvonor.china.jstx.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.CostCustomerBean;
import com.dorvonor.china.jstx.model.CostEndCusomerBean;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListView;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListViewAdapter;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullViewHolder;
import com.dorvonor.china.jstx.view.TrackScrollSheetView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both pull directions of the scroll view report back here: pulling down reloads page one and
 * pulling up asks for the next page.
 */
public class EndCustomerCostMonthFragment extends SuperFragment1 implements PullToRefreshBase
        .OnRefreshListener2<ScrollView> {

    /**
     * type, typeNum and selectYear come from operateData parameters 4, 5 and 6 and are sent with
     * both kinds of request.
     */
    private String type;
    private String typeNum;
    private String selectYear;
    private String monthTime;
    private String quarterTime;
    private String yearTime;

    private PullToRefreshScrollView refresh_scrollview;
    private NestFullListView nestFullListView;
    private NestFullListViewAdapter<CostCustomerBean> adapter;
    /**
     * Backing list handed to the adapter by reference, so parseResponse changes it in place and
     * then calls updateUI to redraw. A pull-down reply clears it and a pull-up reply appends to
     * it.
     */
    private ArrayList<CostCustomerBean> datas = new ArrayList<>();
    /**
     * Name filter set through operate and sent with every customer-list request.
     */
    private String likeName = "";
    /**
     * Holds the id and list position of the row whose details were last requested, because the
     * detail reply itself is matched to a row only through these values.
     */
    private ClickInfo info = new ClickInfo();
    /**
     * Page number of the last loaded page. A pull-down reply resets it to 1, a pull-up reply adds
     * one, and a pull-up request asks for start + 1.
     */
    private int start = 1;
    /**
     * Page size, and also the test for more data: a reply with at least this many rows turns on
     * pulling up.
     */
    private int limit = 10;
    /**
     * Region ids from operateData parameters 0 to 3. initView starts a refresh only when a
     * province id is already set.
     */
    private String mssProvince;
    private String mssCity;
    private String mssArea;
    private String mssTown;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_end_customer_cost_month;
    }

    @Override
    public void initView() {
        super.initView();
        // The scroll view and the list must exist before setRefreshing runs, because the refresh
        // ends in parseResponse, which uses both.
        initScrollview();
        initFreeRecyclerView();
        // If operateData ran before the view was built, its refresh was skipped there, so it is
        // started here instead.
        if (!TextUtils.isEmpty(mssProvince)) {
            refresh_scrollview.setRefreshing();
        }


    }

    private void initScrollview() {
        refresh_scrollview = (PullToRefreshScrollView) mBaseView.findViewById(R.id.refresh_scrollview);
        // Starts in pull-down-only mode; parseResponse switches to BOTH once a full page arrives.
        refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refresh_scrollview.setOnRefreshListener(this);
    }

    private void initFreeRecyclerView() {
        nestFullListView = (NestFullListView) mBaseView.findViewById(R.id.cstFullShowListView);
        // Binds each customer row: it has a name, an arrow, a divider and a hidden detail sheet,
        // and its look follows the bean's spread flag.
        adapter = new NestFullListViewAdapter<CostCustomerBean>(R.layout.item_end_customer_table, datas) {
            @Override
            public void onBind(final int pos, final CostCustomerBean bean, final NestFullViewHolder holder) {
                boolean isVisible = bean.isSpread();
                // The divider shows only under an expanded row that is not the last one in datas.
                if (isVisible && pos != EndCustomerCostMonthFragment.this.datas.size() - 1) {
                    holder.setVisible(R.id.v_divider, true);
                } else {
                    holder.setVisible(R.id.v_divider, false);
                }
                if (isVisible) {
                    holder.setVisible(R.id.tsv_sheet, true);
                    holder.setImageResource(R.id.iv_down, R.drawable.new_arrowdown_gray);
                } else {
                    holder.setVisible(R.id.tsv_sheet, false);
                    holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                }

                final ArrayList<CostEndCusomerBean> endLists = bean.getEndCustomerBeanLists();
                // A row with no detail rows loaded yet never shows a divider, even if its spread
                // flag is set.
                if (endLists == null || endLists.size() == 0) {
                    holder.setVisible(R.id.v_divider, false);
                }
                holder.getView(R.id.tv_more).setVisibility(View.GONE);
                holder.setText(R.id.tv_name, String.format("%s", bean.getName()));

                // One listener serves both the arrow and the name. It collapses or expands a row
                // whose details are loaded, and fetches the details otherwise.
                View.OnClickListener downListener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        ArrayList<CostEndCusomerBean> lists = bean.getEndCustomerBeanLists();
                        if (lists != null && lists.size() != 0) {
                            // Reads the current state from whether the sheet is on screen. It then
                            // sets the bean's spread flag to match, so a later rebind draws the
                            // same state.
                            boolean bVisit = holder.getView(R.id.tsv_sheet).isShown();
                            if (bVisit) {
                                holder.setVisible(R.id.v_divider, false);
                                holder.setVisible(R.id.tsv_sheet, false);
                                holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                                bean.setSpread(false);
                            } else {
                                if (pos == EndCustomerCostMonthFragment.this.datas.size() - 1) {
                                    holder.setVisible(R.id.v_divider, false);
                                } else {
                                    holder.setVisible(R.id.v_divider, true);
                                }

                                holder.setVisible(R.id.tsv_sheet, true);
                                holder.setImageResource(R.id.iv_down, R.drawable.new_arrowdown_gray);
                                bean.setSpread(true);
                            }
                        } else {
                            // After this request, the reply adds rows to the bean and sets it
                            // spread, and updateUI then rebinds it in expanded form.
                            loadEndData(bean.getId(), pos);
                            holder.setVisible(R.id.v_divider, false);
                        }

                    }
                };
                holder.getView(R.id.iv_down).setOnClickListener(downListener);
                holder.getView(R.id.tv_name).setOnClickListener(downListener);

                TrackScrollSheetView tsv_sheet = (TrackScrollSheetView) holder.getView(R.id.tsv_sheet);
                // Only a row with details gets a filled sheet; otherwise the sheet is hidden,
                // built with a null list, and the arrow points right.
                if (endLists != null && endLists.size() > 0) {
                    initTrackScrollSheetView(tsv_sheet, endLists, pos);
                } else {
                    holder.setVisible(R.id.tsv_sheet, false);
                    initTrackScrollSheetView(tsv_sheet, null, pos);
                    holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                }


            }

            // Sets up one sheet: a fixed left column with the order number and product type, and a
            // wider right table with every cost field. Both adapters read the same list, so their
            // rows line up.
            private void initTrackScrollSheetView(TrackScrollSheetView tsv_sheet, List<CostEndCusomerBean> objects, final int pos) {

                View leftTitle = LayoutInflater.from(EndCustomerCostMonthFragment.this.getActivity())
                        .inflate(R.layout.item_end_customer_cost_title_left, null);
                ((TextView) leftTitle.findViewById(R.id.tv_leftTitle)).setText("产品系列");
                tsv_sheet.setLeftTitle(leftTitle);

                View rightTitle = LayoutInflater.from(EndCustomerCostMonthFragment.this.getActivity())
                        .inflate(R.layout.item_end_customer_cost_title_head, null);
                tsv_sheet.setRightTitle(rightTitle);

                ListCommonAdapter<CostEndCusomerBean> leftAdapter = new ListCommonAdapter<CostEndCusomerBean>(
                        EndCustomerCostMonthFragment.this.getActivity(), objects, R.layout.item_cost_left_lv) {
                    @Override
                    public void convert(ListCommonViewHolder holder, CostEndCusomerBean item, int position) {
                        // Two-digit product number within its screentone group, for example 3
                        // becomes "03".
                        holder.setText(R.id.tv_order, String.format("%02d", item.getProductNumber()));
                        holder.setText(R.id.tv_text, item.getProductType() + "");
                    }
                };
                tsv_sheet.setLeftAdapter(leftAdapter);

                ListCommonAdapter<CostEndCusomerBean> rightAdapter = new ListCommonAdapter<CostEndCusomerBean>
                        (EndCustomerCostMonthFragment.this.getActivity(), objects, R.layout
                                .item_end_customer_cost_content_month) {
                    @Override
                    public void convert(ListCommonViewHolder holder, CostEndCusomerBean item, int position) {
                        // isShowNo is true only for the first row of each screentone group. So the
                        // order number, screentone name and type appear once per group. INVISIBLE
                        // rather than GONE keeps the later columns aligned.
                        if (item.isShowNo()) {
                            holder.getView(R.id.tv1).setVisibility(View.VISIBLE);
                            holder.getView(R.id.tv2).setVisibility(View.VISIBLE);
                            holder.getView(R.id.tv3).setVisibility(View.VISIBLE);
                            holder.setText(R.id.tv1, item.getOrderNum() + "");
                            holder.setText(R.id.tv2, item.getScreentoneName() + "");
                            holder.setText(R.id.tv3, item.getType() + "");
                        } else {
                            holder.getView(R.id.tv1).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.tv2).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.tv3).setVisibility(View.INVISIBLE);
                        }
                        holder.setText(R.id.tv4, String.format("%02d", item.getProductNumber()));
                        holder.setText(R.id.tv5, item.getProductType() + "");
                        holder.setText(R.id.tv6, item.getSalaType() + "");
                        holder.setText(R.id.tv7, item.getPlaceType() + "");
                        holder.setText(R.id.tv8, item.getPlanSellCount() + "");
                        holder.setText(R.id.tv9, item.getActualSellCount() + "");
                        holder.setText(R.id.tv10, item.getCompletionRate() + "");

                        holder.setText(R.id.tv11, item.getPreSellCount() + "");
                        TextView view = (TextView) holder.getView(R.id.tv12);
                        double actualSellCount = item.getActualSellCount();
                        double preSellCount = item.getPreSellCount();
                        // change against the previous period, in percent
                        if (preSellCount > 0.01) {
                            double v = (actualSellCount - preSellCount) / preSellCount * 100;
                            view.setText(String.format("%+.2f", v));
                            // A difference under 0.01 counts as unchanged and gets the neutral
                            // browsing_name colour instead of blue.
                            if (Math.abs(actualSellCount - preSellCount) < 0.01) {
                                view.setTextColor(EndCustomerCostMonthFragment.this.getResources().getColor(R.color.browsing_name));
                            } else if (v < 0) {
                                view.setTextColor(EndCustomerCostMonthFragment.this.getResources().getColor(R.color.darkorange));
                            } else {
                                view.setTextColor(EndCustomerCostMonthFragment.this.getResources().getColor(R.color.matter_title_blue));
                            }

                        } else {
                            view.setText("");
                        }

                        holder.setText(R.id.tv13, item.getGiveRatio() + "");
                        holder.setText(R.id.tv14_startTime, item.getStartTime() + "");
                        holder.setText(R.id.tv14_endTime, item.getEndTime() + "");

                        holder.setText(R.id.tv15, item.getExecuteCount() + "");
                        holder.setText(R.id.tv16, item.getExecuteFee() + "");

                        holder.setText(R.id.tv17, item.getExecuteContriveCount() + "");
                        holder.setText(R.id.tv18, item.getExecuteContriveFee() + "");


                        holder.setText(R.id.tv19, item.getPlanSellFee() + "");
                        holder.setText(R.id.tv20, item.getApplyFee() + "");
                        holder.setText(R.id.tv21, item.getPlanRatio() + "");

                        holder.setText(R.id.tv22, item.getActualSellFee() + "");
                        holder.setText(R.id.tv23, item.getCurrentApplyFee() + "");
                        holder.setText(R.id.tv24, item.getActualRatio() + "");

                        holder.setText(R.id.tv25, item.getActualApproveFee() + "");
                        holder.setText(R.id.tv26, item.getExecuteCost() + "");
                        holder.setText(R.id.tv27, item.getOverFee() + "");
                        holder.setText(R.id.tv28, item.getChargingFee() + "");

                        holder.setText(R.id.tv29, item.getRemark() + "");
                    }


                };
                tsv_sheet.setRightAdapter(rightAdapter);
                // Sets the visible width of the right-hand table from the dp170 dimension
                // resource.
                tsv_sheet.setVisitWidth(EndCustomerCostMonthFragment.this.getActivity().getResources().getDimensionPixelSize(R.dimen.dp170));
            }
        };

        nestFullListView.setAdapter(adapter);

    }

    /**
     * Left empty on purpose: all requests go through loadData(int) or loadEndData, which the pull
     * callbacks and row clicks start.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void parseResponse(NBRequest1 request) {
        // A reply that arrives after the fragment has left its activity is dropped, since Toast
        // and resources need an activity.
        if (getActivity() != null) {
            // Dismisses the detail request's progress dialog; it runs for every reply, whichever
            // URL sent it.
            dismissProgressDialog();
            String url = request.getUrl();
            JSONObject object = request.getJSONObject();
            if (object != null) {
                boolean success = object.optBoolean("success");
                if (success) {
                    try {
                        switch (url) {
                            case "/app/erp/get_expenseCustomer.htk":
                                JSONArray array = object.optJSONArray("msg");
                                int length = array.length();
                                // The pull direction still active when the reply arrives decides
                                // what happens. Pull-down resets the page and clears the old rows,
                                // and pull-up counts one more page.
                                if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    start = 1;
                                    datas.clear();
                                } else if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                                    start++;
                                }
                                refresh_scrollview.onRefreshComplete();
                                // With limit 10, a reply of 10 rows allows pulling up for more,
                                // and a reply of 7 rows leaves pull-down only.
                                if (length >= limit) {
                                    refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                for (int i = 0; i < length; i++) {
                                    JSONObject itemJson = array.optJSONObject(i);
                                    CostCustomerBean bean = new CostCustomerBean();
                                    bean.setId(itemJson.optString("id"));
                                    bean.setName(itemJson.optString("name"));
                                    bean.setFranking(itemJson.optInt("franking"));
                                    datas.add(bean);
                                }
                                nestFullListView.updateUI();
                                break;
                            case "/app/erp/get_expense_details.htk":
                                // The reply is matched through info, and the rows are added only
                                // while the bean's detail list is still empty. So a repeated reply
                                // does not add the rows twice.
                                CostCustomerBean bean = datas.get(info.clickPosition);
                                ArrayList<CostEndCusomerBean> lists = bean.getEndCustomerBeanLists();
                                if (lists.size() == 0 && bean.getId().equals(info.id)) {
                                    bean.setSpread(true);
                                    JSONArray array1 = object.optJSONArray("msg");
                                    int length2 = array1.length();
                                    int num = 0;
                                    // rows of the same screentone share one order number
                                    for (int i = 0; i < length2; i++) {
                                        JSONObject itemObj = array1.optJSONObject(i);
                                        CostEndCusomerBean b = new CostEndCusomerBean();
                                        b.setData(itemObj);
                                        if (i == 0) {
                                            b.setOrderNum(1);
                                            b.setShowNo(true);
                                            num = 1;
                                            b.setProductNumber(num);
                                        } else {
                                            CostEndCusomerBean preBean = lists.get(lists.size() - 1);
                                            if (preBean.getScreentoneNo().equals(b.getScreentoneNo())) {
                                                b.setOrderNum(preBean.getOrderNum());
                                                b.setShowNo(false);
                                                num++;
                                                b.setProductNumber(num);
                                            } else {
                                                b.setOrderNum(preBean.getOrderNum() + 1);
                                                b.setShowNo(true);
                                                num = 1;
                                                b.setProductNumber(num);
                                            }
                                        }
                                        lists.add(b);
                                    }
                                    nestFullListView.updateUI();
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // A failed reply is handled only for the customer list: the pull indicator
                    // stops and the server's msg text is shown. Detail failures only close the
                    // dialog.
                    switch (url) {
                        case "/app/erp/get_expenseCustomer.htk":
                            refresh_scrollview.onRefreshComplete();
                            Toast.makeText(getActivity(), object.optString("msg"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            } else {
                // A reply with no JSON body stops the customer-list refresh and shows a fixed
                // error toast.
                switch (url) {
                    case "/app/erp/get_expenseCustomer.htk":
                        refresh_scrollview.onRefreshComplete();
                        Toast.makeText(getActivity(), "数据返回错误，请联系管理员！！", Toast.LENGTH_SHORT).show();
                        break;
                }

            }

        }
    }

    @Override
    public void operateData(String... params) {
        super.operateData(params);
        mssProvince = params[0];
        mssCity = params[1];
        mssArea = params[2];
        mssTown = params[3];
        type = params[4];
        typeNum = params[5];
        selectYear = params[6];
        if (refresh_scrollview != null) {
            refresh_scrollview.setRefreshing();
        }
    }

    /**
     * Builds the POST body for one page of customers, with the user id read from shared
     * preferences plus every current filter. The reply reaches parseResponse through
     * resultHandler.
     */
    private void loadData(int loadPage) {

        HashMap<String, Object> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        data.put("start", loadPage);
        data.put("limit", limit);
        data.put("type", type);
        data.put("provinceId", mssProvince);
        data.put("cityId", mssCity);
        data.put("areaId", mssArea);
        data.put("townId", mssTown);
        data.put("typeNum", typeNum);
        data.put("selectYear", selectYear);
        data.put("likeName", likeName);

        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest1(resultHandler, "/app/erp/get_expenseCustomer.htk", data, "POST", "JSON", 10000);
    }

    /**
     * Saves the id and position in info before sending, because the detail reply carries nothing
     * parseResponse uses to find its row.
     */
    private void loadEndData(String id, final int position) {
        info.id = id;
        info.clickPosition = position;
        showProgressDialog("正在加载中。。。", true);

        HashMap<String, Object> data = new HashMap<>();
        data.put("customerId", id);
        data.put("type", type);
        data.put("provinceId", mssProvince);
        data.put("cityId", mssCity);
        data.put("areaId", mssArea);
        data.put("townId", mssTown);
        data.put("typeNum", typeNum);
        data.put("selectYear", selectYear);
        CostCustomerBean bean = datas.get(position);
        // The name filter is sent with the detail request only when the customer's own name does
        // not contain it.
        if (!bean.getName().contains(likeName)) {
            data.put("likeName", likeName);
        }

        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest1(resultHandler, "/app/erp/get_expense_details.htk", data, "POST", "JSON",
                10000);
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        Log.i(EndCustomerCostMonthFragment.class.getSimpleName(), "=============onPullDownToRefresh");
        // Pull-down always asks for page 1; start itself is reset only when the reply arrives.
        loadData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        Log.i(EndCustomerCostMonthFragment.class.getSimpleName(), "=============onPullUpToRefresh");
        // start changes only when a reply arrives, so pulling up twice before a reply asks for the
        // same page twice.
        loadData(start + 1);
    }

    @Override
    public void operate(String value) {
        // Stores the new name filter and puts the view into its refreshing state. The library then
        // reports the refresh to the listener, which reloads from page one.
        likeName = value;
        refresh_scrollview.setRefreshing();
    }

    /**
     * Plain holder of the last clicked row's customer id and list position, written by loadEndData
     * and read by parseResponse.
     */
    class ClickInfo {
        String id;
        int clickPosition;
    }

}
