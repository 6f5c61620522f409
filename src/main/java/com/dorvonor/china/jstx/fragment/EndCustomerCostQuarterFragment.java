/*
 * Shows a paged, pull-to-refresh list of customers with their quarterly cost figures, where each
 * row can expand into a two-part sheet of per-product rows. Region, type and year values arrive
 * through operateData and a search term through operate, and each of these starts a refresh. A
 * refresh calls loadData with page 1, or page start + 1 when pulling up, and posts to the customer
 * endpoint. Tapping a row that has no details calls loadEndData, which records the row in info and
 * posts to the details endpoint. parseResponse routes each reply by its URL: customer replies
 * reset or extend datas and switch the pull mode, while detail replies fill the clicked bean's
 * list, group its rows and redraw.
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
 * 季度界面
 */
public class EndCustomerCostQuarterFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private PullToRefreshScrollView refresh_scrollview;
    private NestFullListView nestFullListView;
    /**
     * Backs the outer adapter: cleared when a pull-down reply arrives and appended to by pull-up
     * replies, while each bean holds its own detail list.
     */
    private ArrayList<CostCustomerBean> datas = new ArrayList<>();
    private NestFullListViewAdapter<CostCustomerBean> adapter;
    /**
     * Set only by operateData; initView starts the first load only once this is non-empty.
     */
    private String mssProvince;
    private String mssCity;
    private String mssArea;
    private String mssTown;
    private String type;
    private String typeNum;
    private String selectYear;

    /**
     * Holds the customer id and list position of the latest detail request; each call to
     * loadEndData overwrites it, and parseResponse checks both before filling a row.
     */
    private ClickInfo info = new ClickInfo();
    /**
     * Page last loaded: reset to 1 on a pull-down reply and raised by one on a pull-up reply, e.g.
     * after the first load start is 1, pull-up asks for page 2, and that reply makes start 2.
     */
    private int start = 1;//起始页数
    /**
     * Page size sent to the server; a reply with at least this many rows enables pull-up for the
     * next page.
     */
    private int limit = 10;//页面获取记录数
    /**
     * Sent with every customer request; stays empty until operate supplies a search term.
     */
    private String likeName = "";//搜索框内容

    @Override
    public int getLayoutId() {
        return R.layout.fragment_end_customer_cost_month;
    }

    @Override
    public void initView() {
        super.initView();
        initScrollview();
        initFreeRecyclerView();
        // operateData can run before the view exists and then skips setRefreshing, so the first
        // load is started here once region values are present.
        if (!TextUtils.isEmpty(mssProvince)) {
            refresh_scrollview.setRefreshing();
        }

    }

    private void initScrollview() {
        /**
         * 下拉刷新
         */
        refresh_scrollview = (PullToRefreshScrollView) mBaseView.findViewById(R.id.refresh_scrollview);
        // Starts with pull-down only; parseResponse switches to BOTH once a full page has arrived.
        refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refresh_scrollview.setOnRefreshListener(this);
    }

    private void initFreeRecyclerView() {
        nestFullListView = (NestFullListView) mBaseView.findViewById(R.id.cstFullShowListView);
        // The anonymous adapter reads datas directly, so its last-row checks compare against the
        // list's current size.
        adapter = new NestFullListViewAdapter<CostCustomerBean>(R.layout.item_end_customer_table, datas) {//终端单层单子列表
            @Override
            public void onBind(final int pos, final CostCustomerBean bean, final NestFullViewHolder holder) {
                // The spread flag lives on the bean, so rebinding after updateUI restores each
                // row's expanded or collapsed state.
                final boolean isVisible = bean.isSpread();
                if (isVisible) {
                    // The divider under an expanded sheet is hidden on the last row.
                    if (pos != datas.size() - 1) {//不是最后一条
                        holder.setVisible(R.id.v_divider, true);
                    } else {
                        holder.setVisible(R.id.v_divider, false);
                    }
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
                // A row without detail rows has nothing to separate, so this hides the divider
                // even when spread is set.
                if (endLists == null || endLists.size() == 0) {
                    holder.setVisible(R.id.v_divider, false);
                }
                holder.getView(R.id.tv_more).setVisibility(View.GONE);
                holder.setText(R.id.tv_name, String.format("%s", bean.getName()));
                // One listener is shared by the arrow and the name, so tapping either one toggles
                // the row.
                View.OnClickListener downListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<CostEndCusomerBean> lists = bean.getEndCustomerBeanLists();
                        // The first tap only sends the request; the row expands later, when
                        // parseResponse sets spread on the bean and calls updateUI.
                        if (lists == null || lists.size() == 0) {
                            //如果列表内容没有内容则请求对应的数据
                            loadEndData(bean.getId(), pos);
                            holder.setVisible(R.id.v_divider, false);
                        } else {
                            // The toggle is decided from whether the sheet is currently shown, and
                            // the bean's spread flag is kept in step so the next bind matches.
                            boolean bVisit = holder.getView(R.id.tsv_sheet).isShown();
                            if (bVisit) {
                                holder.setVisible(R.id.v_divider, false);
                                holder.setVisible(R.id.tsv_sheet, false);
                                holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                                bean.setSpread(false);
                            } else {
                                //不是最后一条的时候显示分割线
                                if (pos == datas.size() - 1) {
                                    holder.setVisible(R.id.v_divider, false);
                                } else {
                                    holder.setVisible(R.id.v_divider, true);
                                }
                                holder.setVisible(R.id.tsv_sheet, true);
                                holder.setImageResource(R.id.iv_down, R.drawable.new_arrowdown_gray);
                                bean.setSpread(true);
                            }
                        }
                    }
                };
                holder.getView(R.id.iv_down).setOnClickListener(downListener);
                holder.getView(R.id.tv_name).setOnClickListener(downListener);
                TrackScrollSheetView tsv_sheet = (TrackScrollSheetView) holder.getView(R.id.tsv_sheet);
                // Rows without details still get the sheet set up, but it is hidden and the arrow
                // points right.
                if (endLists != null && endLists.size() > 0) {
                    initTrackScrollSheetView(tsv_sheet, endLists,pos);
                } else {
                    holder.setVisible(R.id.tsv_sheet, false);
                    initTrackScrollSheetView(tsv_sheet, null,pos);
                    holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);

                }
            }

            // Builds a sheet with a fixed left column (product number and type) and a scrolling
            // right part (all quarter figures); both adapters get the same list, so their rows
            // line up.
            private void initTrackScrollSheetView(TrackScrollSheetView tsv_sheet, final List<CostEndCusomerBean> objects,int pos) {
                //内容区域右移的左侧
                View leftTitle = LayoutInflater.from(getActivity()).inflate(R.layout.item_end_customer_cost_title_left, null);
                ((TextView) leftTitle.findViewById(R.id.tv_leftTitle)).setText("产品系列");
                tsv_sheet.setLeftTitle(leftTitle);
                //内容区域右移部分
                View rightTitle = LayoutInflater.from(getActivity()).inflate(R.layout.item_end_customer_cost_title_head_quarter, null);
                tsv_sheet.setRightTitle(rightTitle);
                ListCommonAdapter<CostEndCusomerBean> leftAdapter = new ListCommonAdapter<CostEndCusomerBean>(getActivity(), objects, R.layout.item_cost_left_lv) {
                    @Override
                    public void convert(ListCommonViewHolder holder, CostEndCusomerBean item, int position) {
                        // The product number counts within its screentone group and is padded to
                        // two digits, e.g. 3 shows as "03".
                        holder.setText(R.id.tv_order,String.format("%02d",item.getProductNumber()));
                        holder.setText(R.id.tv_text, item.getProductType() + "");
                    }
                };
                tsv_sheet.setLeftAdapter(leftAdapter);
                ListCommonAdapter<CostEndCusomerBean> rightAdapter = new ListCommonAdapter<CostEndCusomerBean>(getActivity(), objects, R.layout.item_end_customer_cost_content_quarter) {
                    @Override
                    public void convert(ListCommonViewHolder holder, CostEndCusomerBean item, int position) {
                        // showNo is true only for the first row of a screentone group, as set in
                        // parseResponse. The group columns are filled once per group and hidden on
                        // later rows, where INVISIBLE keeps the column width.
                        if (item.isShowNo()) {
                            holder.getView(R.id.tv1).setVisibility(View.VISIBLE);
                            holder.getView(R.id.tv2).setVisibility(View.VISIBLE);
                            holder.getView(R.id.tv3).setVisibility(View.VISIBLE);
                            holder.setText(R.id.tv1, "" + item.getOrderNum());
                            holder.setText(R.id.tv2, "" + item.getScreentoneName());
                            holder.setText(R.id.tv3, "" + item.getType());
                        } else {
                            holder.getView(R.id.tv1).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.tv2).setVisibility(View.INVISIBLE);
                            holder.getView(R.id.tv3).setVisibility(View.INVISIBLE);
                        }
                        holder.setText(R.id.tv4,String.format("%02d",item.getProductNumber()));
                        holder.setText(R.id.tv5, "" + item.getProductType());
                        holder.setText(R.id.tv6, "" + item.getSalaType());
                        holder.setText(R.id.tv7, "" + item.getCurrentApplyFee());
                        holder.setText(R.id.tv8, "" + item.getActualApproveFee());
                        holder.setText(R.id.tv9, "" + item.getPlanSellCount());
                        holder.setText(R.id.tv10, "" + item.getActualSellCount());
                        holder.setText(R.id.tv11, "" + item.getPreSellCount());

                        // tv12 shows the percent change of actual sales against preSellCount, e.g.
                        // actual 120 and base 100 give (120-100)/100*100 = "+20.00".
                        TextView view = (TextView) holder.getView(R.id.tv12);
                        double actualSellCount = item.getActualSellCount();
                        double preSellCount = item.getPreSellCount();
                        // A base of 0.01 or less leaves the cell blank, which avoids dividing by
                        // zero or by a tiny base.
                        if (preSellCount > 0.01) {
                            double v = (actualSellCount - preSellCount) / preSellCount * 100;
                            view.setText(String.format("%+.2f", v));
                            // A difference below 0.01, which includes any drop, takes
                            // browsing_name; larger rises go on to the sign check.
                            if (actualSellCount - preSellCount < 0.01) {
                                view.setTextColor(getResources().getColor(R.color.browsing_name));
                            } else {
                                if (v < 0) {
                                    view.setTextColor(getResources().getColor(R.color.darkorange));
                                } else {
                                    view.setTextColor(getResources().getColor(R.color.matter_title_blue));
                                }
                            }

                        } else {
                            view.setText("");
                        }
                        holder.setText(R.id.tv13, "" + item.getLastSellCount());

                        // tv14 applies the same rule against lastSellCount, e.g. actual 90 and
                        // last 100 give "-10.00".
                        view = (TextView) holder.getView(R.id.tv14);
                        actualSellCount = item.getActualSellCount();
                        preSellCount = item.getLastSellCount();
                        if (preSellCount > 0.01) {
                            double v = (actualSellCount - preSellCount) / preSellCount * 100;
                            view.setText(String.format("%+.2f", v));
                            if (actualSellCount - preSellCount < 0.01) {
                                view.setTextColor(getResources().getColor(R.color.browsing_name));
                            } else {
                                if (v < 0) {
                                    view.setTextColor(getResources().getColor(R.color.darkorange));
                                } else {
                                    view.setTextColor(getResources().getColor(R.color.matter_title_blue));
                                }
                            }
                        } else {
                            view.setText("");
                        }
                    }
                };
                tsv_sheet.setRightAdapter(rightAdapter);
                // The sheet's visible width is the dp170 dimension converted to pixels.
                int dp1 = getActivity().getResources().getDimensionPixelSize(R.dimen.dp170);
                tsv_sheet.setVisitWidth(dp1);
            }
        };
        nestFullListView.setAdapter(adapter);
    }

    /**
     * Left empty; all loading goes through loadData(int) from the refresh callbacks.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void parseResponse(NBRequest1 request) {
        // A reply can arrive after the fragment has left its activity, so it is ignored when there
        // is no activity.
        if (getActivity() == null) {
            return;
        }
        // Closes the dialog opened by loadEndData, and it runs for list replies as well.
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        if (object != null) {
            boolean success = object.optBoolean("success");
            if (success) {
                try {
                    if (url.equals("/app/erp/get_expenseCustomer.htk")) {
                        JSONArray array = object.optJSONArray("msg");
                        int length = array.length();
                        // The pull direction tells whether this reply answers a pull-down (it
                        // replaces the list) or a pull-up (it appends); it is read before setMode
                        // below changes the mode.
                        if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            start = 1;
                            datas.clear();
                        } else if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                            // Matches the start + 1 page that onPullUpToRefresh requested.
                            start += 1;
                        }
                        refresh_scrollview.onRefreshComplete();
                        // A full page may have more after it: with limit 10, 10 rows give BOTH,
                        // while 7 rows leave only pull-down.
                        if (length >= limit) {
                            refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        for (int i = 0; i < length; i++) {
                            JSONObject itemJson = array.optJSONObject(i);
                            CostCustomerBean bean = new CostCustomerBean();
                            // Only id, name and franking are read here; detail rows are fetched
                            // per row when tapped.
                            bean.setId(itemJson.optString("id"));
                            bean.setName(itemJson.optString("name"));
                            bean.setFranking(itemJson.optInt("franking"));
                            datas.add(bean);
                        }
                        nestFullListView.updateUI();
                    } else if (url.equals("/app/erp/get_expense_details.htk")) {
                        // The row is found by its stored position. It is filled only if its list
                        // is still empty and its id matches, so a reply for a row that now holds
                        // another customer, or is already filled, is dropped.
                        CostCustomerBean bean = datas.get(info.clickPosition);
                        ArrayList<CostEndCusomerBean> lists = bean.getEndCustomerBeanLists();
                        if (lists.size() == 0 && bean.getId().equals(info.id)) {
                            bean.setSpread(true);//点击相应的会展开,这个是必须的
                            JSONArray array = object.optJSONArray("msg");
                            int length = array.length();
                            // num counts the products within the current screentone group.
                            int num=0;
                            for (int i = 0; i < length; i++) {
                                JSONObject itemObj = array.optJSONObject(i);
                                CostEndCusomerBean b = new CostEndCusomerBean();
                                b.setData(itemObj);
                                // Grouping example: screentone numbers A, A, B give orderNum 1, 1,
                                // 2, showNo true, false, true and productNumber 1, 2, 1. Rows of
                                // one group must arrive next to each other to share a number.
                                if (i == 0) {
                                    b.setOrderNum(1);
                                    b.setShowNo(true);
                                    num=1;
                                    b.setProductNumber(num);
                                } else {
                                    // Each row is compared with the row added just before it.
                                    CostEndCusomerBean preBean = lists.get(lists.size() - 1);
                                    if (preBean.getScreentoneNo().equals(b.getScreentoneNo())) {
                                        b.setOrderNum(preBean.getOrderNum());
                                        b.setShowNo(false);
                                        num+=1;
                                        b.setProductNumber(num);
                                    } else {
                                        b.setOrderNum(preBean.getOrderNum()+1);
                                        b.setShowNo(true);
                                        num=1;
                                        b.setProductNumber(num);
                                    }
                                }
                                lists.add(b);
                            }
                            nestFullListView.updateUI();
                        }
                    }
                } catch (Exception e) {
                    // A parse error is only printed, and any rows already added stay in the list.
                    e.printStackTrace();
                }
            } else {
                // Failures are reported only for list requests: the spinner stops and the server's
                // msg is shown. A failed detail request only closes the dialog.
                if (url.equals("/app/erp/get_expenseCustomer.htk")) {
                    refresh_scrollview.onRefreshComplete();
                    Toast.makeText(getActivity(), object.optString("msg"), Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            if (url.equals("/app/erp/get_expenseCustomer.htk")) {
                refresh_scrollview.onRefreshComplete();
                // The toast reads "data returned an error, please contact the administrator".
                Toast.makeText(getActivity(), "数据返回错误，请联系管理员！！", Toast.LENGTH_SHORT).show();
            }

        }
    }


    @Override
    public void operateData(String... params) {
        // At least seven positional values are needed, in this order: province, city, area, town,
        // type, typeNum and year. They are sent as provinceId, cityId, areaId, townId, type,
        // typeNum and selectYear.
        super.operateData(params);
        mssProvince = params[0];
        mssCity = params[1];
        mssArea = params[2];
        mssTown = params[3];
        type = params[4];
        typeNum = params[5];
        selectYear = params[6];
        // Before the view exists this is skipped, and initView starts the load instead.
        if (refresh_scrollview != null) {
            refresh_scrollview.setRefreshing();
        }
    }

    private void loadData(int loadPage) {
        HashMap<String, Object> data = new HashMap<>();
        // The user id comes from shared preferences under "oa_userid", with an empty string if it
        // is absent.
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        // Page numbers start at 1, matching start.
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
        // parseResponse recognises the reply by this path.
        nbRequest.sendRequest1(resultHandler, "/app/erp/get_expenseCustomer.htk", data, "POST", "JSON", 10000);
    }

    /**
     * 获取终端明细内容
     *
     * @param id 客户id
     * @param position 父listView的位置
     */
    private void loadEndData(String id, int position) {
        // Stored before sending so parseResponse can find the tapped row and check that it still
        // matches.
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
        // The search term is sent only when the customer name does not contain it. An empty
        // likeName is contained in every string, so it is never sent before a search.
        if (!bean.getName().contains(likeName)) {//客户名字不包含查询名字的时候
            data.put("likeName", likeName);
        }
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest1(resultHandler, "/app/erp/get_expense_details.htk", data, "POST", "JSON", 10000);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        Log.i(EndCustomerCostQuarterFragment.class.getSimpleName(), "=============onPullDownToRefresh");
        // Pull-down always asks for page 1; start is reset when the reply arrives.
        loadData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        Log.i(EndCustomerCostQuarterFragment.class.getSimpleName(), "=============onPullUpToRefresh");
        // Asks for the page after the last one loaded; start itself advances only when the reply
        // arrives.
        loadData(start + 1);
    }

    @Override
    public void operate(String value) {
        // Needs the view to exist, since refresh_scrollview is used without a null check; the new
        // term takes effect through the refresh this starts.
        likeName = value;
        refresh_scrollview.setRefreshing();
    }

    /**
     * Pairs the customer id with its list position for the pending detail request.
     */
    class ClickInfo {
        String id;
        int clickPosition;
    }
}
