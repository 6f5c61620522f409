/*
 * Shows a paged sales ranking table whose category comes from the fragment's "type" argument, for
 * a period picked in a selector. initView sets the number formats and defaults the period to the
 * current year and month. It then builds the table adapter with a header row and wires the period
 * selector. Refresh, load-more and selector changes all go through loadRankData, which posts a
 * request for one page of ten rows. parseResponse then updates the shared rankList, the page
 * counter and the load-more state before redrawing through headerWrapper. typeNo, selectYear and
 * typeNum are set by the selector callback and read by each request, the row binder and the header
 * labels.
 */
package com.dorvonor.china.jstx.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lxj.xrefreshlayout.XRefreshLayout;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.ProductRankModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.ArithTools;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.TimeSelectedTools;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.table_recyclerview.AutoScaleTextView;
import com.dorvonor.china.jstx.view.table_recyclerview.DividerItemDecoration;
import com.dorvonor.china.jstx.view.table_recyclerview.FreeRecyclerView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.HeaderWrapper;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.TabAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品种销售总量排行榜
 */

public class RankItemFragment extends SuperFragment1 implements XRefreshLayout.OnRefreshListener{

    /**
     * The adapter is given this list object at construction, and parseResponse clears and appends
     * to this same object rather than assigning a new list.
     */
    private List<ProductRankModel> rankList = new ArrayList<>();
    /**
     * decimalFormat is used for the integer sales columns, and decimalFormat1 for the volume
     * columns, which keep two decimals.
     */
    private DecimalFormat decimalFormat,decimalFormat1;

    private TextView tv_type;

    private RadioGroup rg_type;

    private XRefreshLayout xRefreshLayout;
    private HeaderWrapper headerWrapper;
    private FreeRecyclerView frv_tab;

    private TextView tv_last;
    private View tv_lastPercent;

    /**
     * Period type sent as "type". Values 1 and 2 label the last-period header as last month or
     * last quarter. Value 3 hides the last-period columns. The default of 1 pairs with the month
     * number set in setInitCalendar.
     */
    private int typeNo = 1;
    /**
     * Parsed once from the "type" argument and sent unchanged as "selectType" on every request.
     */
    private int saleRankType;
    private String selectYear;
    private String typeNum;

    /**
     * Nine cell layouts for one row, one wider first cell and eight narrower ones. onBindData
     * fills the name and order views and tab_tv slots 0 through 7.
     */
    private int[] rankLayoutIds = {
            R.layout.item_layout_rank_130w51h,
            R.layout.item_common_tv_100w51h,
            R.layout.item_common_tv_100w51h,
            R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h};

    /**
     * Highest page number known to have loaded; onLoadMore asks for the next one. parseResponse
     * changes it only when a full page of ten arrives.
     */
    private int start = 1;
    // Page number sent with the latest rank request.
    private int requestedStart = 1;
    /**
     * Scale argument passed to ArithTools.div for the change ratios, which are then multiplied by
     * 100 to give a percent.
     */
    private static final int DEF_DIV_SCALE = 4;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rank_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Needs an arguments bundle with a numeric "type" string; a missing bundle throws a
        // NullPointerException, and a missing or non-numeric value throws a NumberFormatException.
        saleRankType = Integer.parseInt(arguments.getString("type"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView() {
        // ",###" groups integers, for example 1234567 becomes "1,234,567". ",##0.00" keeps two
        // decimals, for example 1234.5 becomes "1,234.50", and 0.5 becomes "0.50".
        decimalFormat = new DecimalFormat(",###");
        decimalFormat1 = new DecimalFormat(",##0.00");//格式化数字
        // Must run before setListener, because the first loadRankData sends selectYear and
        // typeNum.
        setInitCalendar();
        tv_type = (TextView) mBaseView.findViewById(R.id.tv_type);
        rg_type = (RadioGroup) mBaseView.findViewById(R.id.rg_type);
        xRefreshLayout = (XRefreshLayout) mBaseView.findViewById(R.id.xRefreshLayout);
        frv_tab = (FreeRecyclerView) mBaseView.findViewById(R.id.frv_tab);

        frv_tab.setScrollVertical(true);
        xRefreshLayout.setOnRefreshListener(this);

        setRecyclerAdapter();
        setListener();
    }

    /**
     * Calendar.MONTH counts from zero, hence the +1: for March it returns 2 and typeNum becomes
     * "3".
     */
    private void setInitCalendar() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        selectYear = year + "";
        int month = calendar.get(Calendar.MONTH);
        month += 1;
        typeNum = month + "";
    }

    private void setRecyclerAdapter() {
        TabAdapter rankAdapter = new TabAdapter<ProductRankModel>(rankList, frv_tab, R.layout.wide_item) {

            @Override
            public int[] getLayoutIds() {
                return rankLayoutIds;
            }

            @Override
            public int getLayoutNum() {
                return rankLayoutIds.length;
            }

            // The shown rank is position+1, so the table order is the order rows were appended
            // from the responses.
            @Override
            public void onBindData(ProductRankModel model, AdapterViewHolder holder, int position) {
                View rootView = holder.getRootView();
                TextView tv_name = (TextView) rootView.findViewById(R.id.tv_name);
                AutoScaleTextView astv_productOrder = (AutoScaleTextView) rootView.findViewById(R.id.astv_productOrder);
                //品种名称
                tv_name.setText(model.getName());
                //排序
                astv_productOrder.setText(position+1+"");

                TextView[] tab_tv = holder.getTab_tv();

                //带量计划
                String planVolume = model.getPlanVolume();
                // A null or empty volume shows "--". A non-numeric string makes Double.valueOf
                // throw while binding.
                if (!TextUtils.isEmpty(planVolume)) {
                    tab_tv[0].setText(decimalFormat1.format(Double.valueOf(planVolume)));
                }else {
                    tab_tv[0].setText("--");
                }
                //带量实际
                String saleVolume = model.getSaleVolume();
                if (!TextUtils.isEmpty(saleVolume)) {
                    tab_tv[1].setText(decimalFormat1.format(Double.valueOf(saleVolume)));
                }else {
                    tab_tv[1].setText("--");
                }
                //加权计划
                int planSales = model.getPlanSales();
                // Plan and actual sales are ints, so they are grouped without decimals, for
                // example 98765 shows as "98,765".
                tab_tv[2].setText(decimalFormat.format(planSales));
                //加权实际
                int actualSales = model.getActualSales();
                tab_tv[3].setText(decimalFormat.format(actualSales));

                /*带量上月*/
                String monVolume = model.getMonVolume();
                if (!TextUtils.isEmpty(monVolume)) {
                    tab_tv[4].setText(decimalFormat1.format(Double.valueOf(monVolume)));
                }else {
                    tab_tv[4].setText("--");
                }
                //带量上月同比
                if (!TextUtils.isEmpty(monVolume) && Double.valueOf(monVolume) != 0) {
                    if (!TextUtils.isEmpty(saleVolume)) {
                        //带量实际 - 带量上月
                        double subResult = ArithTools.sub(Double.valueOf(saleVolume), Double.valueOf(monVolume));
                        //(带量实际 - 带量上月)/带量上月
                        double divResult = ArithTools.div(Double.valueOf(subResult), Double.valueOf(monVolume), DEF_DIV_SCALE);
                        //(带量实际 - 带量上月)/带量上月 * 100
                        double result = ArithTools.mul(divResult, 100);
                        if (result > 0) {
                            tab_tv[5].setText(Html.fromHtml(
                                    "<font color=\"#fdb458\">"
                                            +result+"%"
                                            +"</font>"));
                        }else if (result == 0){
                            tab_tv[5].setText("0.00%");
                        }else {
                            tab_tv[5].setText(Html.fromHtml(
                                    "<font color=\"#11b7f3\">"
                                            +result+"%"
                                            +"</font>"));
                        }
                    }else {
                        // With a last-period volume but no actual volume, the change is shown as a
                        // full drop of -100%.
                        tab_tv[5].setText(Html.fromHtml(
                                "<font color=\"#11b7f3\">"
                                        +"-100%"
                                        +"</font>"));
                    }
                }else {
                    tab_tv[5].setText("--");
                }


                /*带量去年*/
                String anVolume = model.getAnVolume();
                if (!TextUtils.isEmpty(anVolume)) {
                    tab_tv[6].setText(decimalFormat1.format(Double.valueOf(anVolume)));
                }else {
                    tab_tv[6].setText("--");
                }
                //带量去年同期
                if (!TextUtils.isEmpty(anVolume) && Double.valueOf(anVolume) != 0) {
                    if (!TextUtils.isEmpty(saleVolume)) {
                        //带量实际 - 带量去年
                        double subResult = ArithTools.sub(Double.valueOf(saleVolume), Double.valueOf(anVolume));
                        //(带量实际 - 带量去年)/带量去年
                        double divResult = ArithTools.div(Double.valueOf(subResult), Double.valueOf(anVolume), DEF_DIV_SCALE);
                        //(带量实际 - 带量去年)/带量去年 * 100
                        double result = ArithTools.mul(divResult, 100);
                        if (result > 0) {
                            tab_tv[7].setText(Html.fromHtml(
                                    "<font color=\"#fdb458\">"
                                            +result+"%"
                                            +"</font>"));
                        }else if (result == 0){
                            tab_tv[7].setText("0.00%");
                        }else {
                            tab_tv[7].setText(Html.fromHtml(
                                    "<font color=\"#11b7f3\">"
                                            +result+"%"
                                            +"</font>"));
                        }
                    }else {
                        tab_tv[7].setText(Html.fromHtml(
                                "<font color=\"#11b7f3\">"
                                        +"-100%"
                                        +"</font>"));
                    }
                }else {
                    tab_tv[7].setText("--");
                }


                // typeNo 3 is the period where the callback takes the whole typeName as both year
                // and typeNum. Last-period columns are hidden for it. Both branches set visibility
                // because a bound row may have been hidden under an earlier typeNo.
                if (3 == typeNo) {
                    tab_tv[4].setVisibility(View.GONE);//上期 隐藏
                    tab_tv[5].setVisibility(View.GONE);//上期同比 隐藏
                }else {
                    tab_tv[4].setVisibility(View.VISIBLE);//上期 显示
                    tab_tv[5].setVisibility(View.VISIBLE);//上期同比 显示
                }

            }

            // Taps and long presses on cells do nothing.
            @Override
            public void onItemClick(View v, ProductRankModel model, int row, int column) {

            }

            @Override
            public void onItemLongClick(View v, ProductRankModel model, int row, int column) {
            }

        };

        // The header row is inflated once. tv_last and tv_lastPercent are kept so that
        // parseResponse can relabel or hide them to match typeNo.
        headerWrapper = new HeaderWrapper<>(frv_tab, rankAdapter);
        View titleView = View.inflate(getActivity(), R.layout.item_rank_of_manager_head, null);
        tv_lastPercent = titleView.findViewById(R.id.tv_lastPercent);
        tv_last = (TextView) titleView.findViewById(R.id.tv_last);

        headerWrapper.addHeaderView(titleView);
        frv_tab.setAdapter(headerWrapper);
        frv_tab.addItemDecoration(new DividerItemDecoration(getActivity(), 0));

    }

    private void setListener() {
        // Each selection stores the index as typeNo. For index 3, the whole text is used as both
        // year and typeNum. Otherwise the text must split on "-" into exactly two parts, year then
        // period number. Any other shape sends empty strings for both. Each selection then reloads
        // from page 1.
        new TimeSelectedTools(getActivity(), tv_type, rg_type, new TimeSelectedTools.SelectedCallBack() {
            @Override
            public void callBack(String typeName, int i) {
                typeNo = i;
                if (3 == i) {
                    selectYear = typeName;
                    typeNum = typeName;
                }else {
                    String[] split = typeName.split("-");
                    if (split.length == 2) {
                        selectYear = split[0];
                        typeNum = split[1];
                    }else {
                        selectYear = "";
                        typeNum = "";
                    }
                }

                loadRankData(1);
            }
        });

        // First load, using the current year and month set in setInitCalendar.
        loadRankData(1);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads from page 1, which replaces the list when the response
        // arrives.
        loadRankData(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last full one. start itself is changed only in
        // parseResponse.
        loadRankData(start + 1);
    }

    /**
     * The parameter shadows the start field. It is copied into requestedStart so that
     * parseResponse can tell a first-page response from a later page.
     */
    private void loadRankData(int start) {
        showProgressDialog("加载中...", true);
        HashMap<String, String> rankMap = new HashMap<>();
        // The page size of 10 must match the length == 10 check in parseResponse, which decides
        // whether more pages may exist.
        rankMap.put("limit", "10");//每次加载数量
        requestedStart = start;
        rankMap.put("start", start+"");
        rankMap.put("selectType", saleRankType+"");//字段类型
        rankMap.put("type", typeNo+"");//查询类型
        rankMap.put("selectYear", selectYear+"");
        rankMap.put("typeNum", typeNum+"");
        // Sends an empty userId when no "oa_userid" is stored.
        rankMap.put("userId", SharedPrefereceHelper.getString("oa_userid",""));
        NBRequest1 request = new NBRequest1();
        request.sendRequest(resultHandler, "/app/erp/getSalePanking", rankMap, "POST", "JSON");
    }

    /**
     * For this URL, a successful response with a "msg" array updates the list, paging and header,
     * and then redraws. A failed response shows the server message or a default error. A null JSON
     * body shows a default error. Refresh is completed on each of these paths.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject json = request.getJSONObject();
        if (json != null) {
            boolean boolValue = json.optBoolean("success");
            if (boolValue) {
                if (url.equals("/app/erp/getSalePanking")) {
                    JSONArray array = json.optJSONArray("msg");
                    if (array != null) {
                        int length = array.length();
                        // A full page means more rows may exist, so load-more stays on.
                        if (length == 10) {
                            if (requestedStart > 1) {
                                // The page counter advances only when a later page returns full.
                                // Page 1 resets it to 1 and drops the old rows before the new
                                // ones are appended below.
                                start++;
                            }else {
                                start = 1;
                                rankList.clear();
                            }
                            xRefreshLayout.completeRefresh();
                            xRefreshLayout.setLoadMore(true);
                        }else if (length == 0){
                            if (requestedStart > 1) {
                                Toast.makeText(getActivity(), "无更多数据可加载！！", Toast.LENGTH_SHORT).show();
                            }else{
                                rankList.clear();
                                Toast.makeText(getActivity(), "暂无排行榜数据！！", Toast.LENGTH_SHORT).show();
                            }
                            xRefreshLayout.completeRefresh();
                            xRefreshLayout.setLoadMore(false);
                        }else {
                            // A short page 1 replaces the list. A short later page is appended
                            // to it.
                            if (requestedStart <= 1) {
                                rankList.clear();
                            }
                            xRefreshLayout.completeRefresh();
                            xRefreshLayout.setLoadMore(false);
                        }

                        // Rows are appended after any clearing above, so a first page replaces the
                        // list and a later page extends it.
                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.optJSONObject(i);
                            ProductRankModel productRank = JSONToClassUtils.toConversionProductRankModel(object);
                            rankList.add(productRank);
                        }
                        // Labels the header's last-period column for the current typeNo; for any
                        // other value the header columns are hidden, matching the row binder,
                        // which hides slots 4 and 5 for typeNo 3.
                        if (1 == typeNo) {
                            tv_last.setText("上月销售额");
                            tv_last.setVisibility(View.VISIBLE);
                            tv_lastPercent.setVisibility(View.VISIBLE);
                        }else if (2 == typeNo){
                            tv_last.setText("上季度销售额");
                            tv_lastPercent.setVisibility(View.VISIBLE);
                            tv_last.setVisibility(View.VISIBLE);
                        }else {
                            tv_lastPercent.setVisibility(View.GONE);
                            tv_last.setVisibility(View.GONE);
                        }
                        // The wrapper is notified rather than the inner adapter, because the
                        // wrapper is what frv_tab holds.
                        headerWrapper.notifyDataSetChanged();
                    }
                }
            }else {
                // A failed response keeps the current rows and load-more state and only reports
                // the error.
                if (url.equals("/app/erp/getSalePanking")) {
                    if (!TextUtils.isEmpty(json.optString("msg"))) {
                        ToastUtils.showToast(getActivity(), json.optString("msg"));
                    }else {
                        ToastUtils.showToast(getActivity(), "数据加载错误！！");
                    }
                }
                xRefreshLayout.completeRefresh();
                dismissProgressDialog();
            }
        }else {
            // A null body is handled only for the rank URL; for any other URL nothing is reset
            // here.
            if (url.equals("/app/erp/getSalePanking")) {
                xRefreshLayout.completeRefresh();
                dismissProgressDialog();
                ToastUtils.showToast(getActivity(), "数据加载错误！！");
            }
        }
    }

    /**
     * Loading is driven by setListener and the refresh callbacks, so this hook and the two below
     * do nothing.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void notifyData() {

    }

    @Override
    public void dissmisshead() {

    }
}
