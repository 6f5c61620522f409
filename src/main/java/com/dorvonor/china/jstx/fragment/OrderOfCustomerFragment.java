/*
 * Shows a paged table of customers' orders for a chosen month, quarter or year and area, where
 * each customer row can expand into a product breakdown. initView seeds the period with the
 * current year and month, then asks the server for the user's province; that reply sets the
 * province filter and starts a refresh, which reaches loadOrderData through the pull listeners.
 * Every server reply arrives in parseResponse and is dispatched by its URL: list pages fill the
 * shared list and set the paging mode, and detail replies are matched back to their row through
 * pendingDetails. The period picker and the area popup both change the filter fields and then
 * start a fresh refresh, so every request reads the same typeNo, typeNum, selectYear and mss_*
 * state.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.OrderDetailOfCustomerModel;
import com.dorvonor.china.jstx.model.OrderOfCustomerModel;
import com.dorvonor.china.jstx.model.ScreentoneType;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.ArithTools;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.TimeSelectedTools;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.UtilTools;
import com.dorvonor.china.jstx.view.AreaPopWindow;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListView;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListViewAdapter;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullViewHolder;
import com.dorvonor.china.jstx.view.SyncHorizontalScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* 客户订货表
* */
public class OrderOfCustomerFragment extends SuperFragment1 implements
        PullToRefreshBase.OnRefreshListener2,View.OnClickListener{

    /**
     * Eight layout ids: the first a wider customer cell, then seven copies of the same text-cell
     * layout.
     */
    public static final int[] orderOfCustomerLayoutIds = new int[]{
            R.layout.item_layout_customer_130w,R.layout.item_common_tv_80w51h,R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h,R.layout.item_common_tv_80w51h,R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h,R.layout.item_common_tv_80w51h
            };

    private NestFullListViewAdapter<OrderOfCustomerModel> adapter;
    private NestFullListView manageFullShowListView;
    private PullToRefreshScrollView refresh_scrollview;
    private ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
    private int typeNo = 1;//1表示按月，2表示按季度，3表示按年
    /**
     * Period number sent as typeNum: a month number at start, or the year itself once the year
     * view is chosen.
     */
    private String typeNum;
    private String selectYear;
    private AreaPopWindow popupWindow;
    private String mss_province; // 省Id
    private String mss_city; // 市Id
    private String mss_area; // 区ID
    private String mss_town; // 镇id
    private TextView tv_addr,tv_type;
    private RadioGroup rg_type;
    /**
     * Last page number merged into list; pull-up asks for start + 1, and start only grows after a
     * pull-up returns a full page of 10.
     */
    private int start = 1;
    private DecimalFormat decimalFormat;
    /**
     * Detail requests still waiting for a reply, each with the row it was sent for.
     */
    private HashMap<NBRequest1, OrderOfCustomerModel> pendingDetails = new HashMap<NBRequest1, OrderOfCustomerModel>();
    /**
     * Rows of the outer table, shared with the adapter; list replies clear or extend it, and
     * detail replies attach only to rows still in it.
     */
    private List<OrderOfCustomerModel> list = new ArrayList<OrderOfCustomerModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView() {
        // Calendar.MONTH is zero based, so the +1 gives the usual month number, e.g. index 4
        // becomes "5".
        Calendar calendar = Calendar.getInstance();
        selectYear = calendar.get(Calendar.YEAR)+"";
        typeNum = (calendar.get(Calendar.MONTH)+1)+"";
        // Always two decimals: 1234.5 becomes "1234.50" and 0.5 becomes "0.50".
        decimalFormat = new DecimalFormat("##0.00");
        // Views are looked up before the init methods below, since those register listeners and
        // adapters on them.
        refresh_scrollview  = (PullToRefreshScrollView) mBaseView.findViewById(R.id.refresh_scrollview);
        manageFullShowListView = (NestFullListView) mBaseView.findViewById(R.id.manageFullShowListView);
        tv_addr = (TextView)mBaseView.findViewById(R.id.tv_areaOrChainStore);
        tv_type = (TextView)mBaseView.findViewById(R.id.tv_type);
        rg_type = (RadioGroup)mBaseView.findViewById(R.id.rg_type);
        initScrollView();
        initListView();
        // The first list load is started by this request's reply in parseResponse, not here.
        getCityInfo();
        setListener();
    }

    private void initScrollView() {
        // Only pull-down is allowed until a full page arrives; parseResponse switches to BOTH to
        // enable paging.
        refresh_scrollview.setOnRefreshListener(this);
        refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /*
    *  初始化已嵌套的ScrollView的ListView
    * */
    private void initListView() {
        adapter = new NestFullListViewAdapter<OrderOfCustomerModel>(R.layout.item_customer_order_table, list) {

            @Override
            public void onBind(final int pos, final OrderOfCustomerModel item, NestFullViewHolder holder) {
                LinearLayout linear_content = holder.getView(R.id.linear_content);
                TextView tv_dotNumAndName = holder.getView(R.id.tv_dotNumAndName);
                holder.setText(R.id.tv_customerName, item.getCustomerName());
                final ArrayList<ScreentoneType> typeList = item.getTypeList();
                // With no types the counts line is hidden; otherwise it reads like "网点数(A:3
                // B:5)", with two spaces between entries and none after the last.
                if(typeList == null || typeList.size() ==0){
                    tv_dotNumAndName.setVisibility(View.GONE);
                }else{
                    tv_dotNumAndName.setVisibility(View.VISIBLE);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("网点数" + "(");

                    for(int i = 0 ; i < typeList.size() ; i++){
                        ScreentoneType type = typeList.get(i);
                        stringBuilder.append(type.getTypeName() + ":" + type.getNumber() );
                        if(i != typeList.size() - 1){
                            stringBuilder.append("  ");
                        }
                    }

                    stringBuilder.append(")");
                    tv_dotNumAndName.setText(stringBuilder.toString());
                }

                // detailList and isVisiable are read once per bind and captured by the click
                // listener below; updateUI after a detail reply rebinds the row with the new
                // values.
                final ArrayList<OrderDetailOfCustomerModel> detailList = item.getDetailList();
                boolean isVisiable = item.isVisiable();

                if(detailList == null){
                    /*
                    * 1.防止多次加载数据：当联表数据不存在并且此时为显示状态，则加载一次数据，否则不加载数据
                    * */
                    if(isVisiable){
                        loadOrderDetailData(item,pos);
                    }
                }else{
                    /*
                    * 1.初始化ListView以及定义其Adapter
                    * */
                    initLinearLayout(linear_content, detailList,pos);
                }

                if(isVisiable){
                    /*
                    * 切换ListView的显示状态
                    * */
                    holder.getView(R.id.linear_content).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.iv_down,R.drawable.new_arrowdown_gray);
                }else{
                    /*
                    * 切换ListView的显示状态
                    * */
                    holder.getView(R.id.linear_content).setVisibility(View.GONE);
                    holder.setImageResource(R.id.iv_down,R.drawable.cuslogin_mainbase_right);
                }

                // Clicking the header flips visibility; for a row without details the click
                // changes no state itself and waits for the detail reply to set it visible and
                // rebind.
                View.OnClickListener downListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean visiable = item.isVisiable();
                        if(visiable){
                            /*
                            * 当前状态为显示,则切换为隐藏
                            * */
                            item.setVisiable(false);
                            holder.getView(R.id.linear_content).setVisibility(View.GONE);
                            holder.setImageResource(R.id.iv_down,R.drawable.cuslogin_mainbase_right);
                        }else{
                            /*
                            * 防止反复加载数据：
                            * 1.当前状态为隐藏,则判断联表数据是否为空，当不为空，则切换为显示状态;当为空时，则网络请求数据进行切换
                            * */
                            if(detailList == null){
                                loadOrderDetailData(item,pos);
                            }else{
                                /*
                                * 1.数据存在，则直接切换为显示
                                * 2.改变item的状态为已显示
                                * */
                                item.setVisiable(true);
                                holder.getView(R.id.linear_content).setVisibility(View.VISIBLE);
                                holder.setImageResource(R.id.iv_down,R.drawable.new_arrowdown_gray);
                            }
                        }
                    }
                };
                holder.getView(R.id.linear_controlShow).setOnClickListener(downListener);

            }
            /**
             * 初始化ListView
             * @param linear_content
             * @param detailList
             * @param pos
             */
            private void initLinearLayout(final LinearLayout linear_content, ArrayList<OrderDetailOfCustomerModel> detailList,final int pos) {

                // Clearing first keeps a rebind from stacking a second table under the row.
                linear_content.removeAllViews();
                View  inflate = LayoutInflater.from(getActivity()).inflate(R.layout.linkge, null);
                linear_content.addView(inflate);
                ListView left_container_listview = (ListView) inflate.findViewById(R.id.left_container_listview);
                ListView right_container_listview =(ListView) inflate.findViewById(R.id.right_container_listview);
                SyncHorizontalScrollView title_horsv = (SyncHorizontalScrollView) inflate.findViewById(R.id.title_horsv);
                SyncHorizontalScrollView content_horsv = (SyncHorizontalScrollView) inflate.findViewById(R.id.content_horsv);
                //同步ScrollView内容
                title_horsv.setScrollView(content_horsv);
                content_horsv.setScrollView(title_horsv);

                // Left, fixed column: a running number starting at 1 and the product name.
                ListCommonAdapter<OrderDetailOfCustomerModel> leftAdapter = new ListCommonAdapter<OrderDetailOfCustomerModel>(
                        getActivity(), detailList, R.layout.item_left) {
                    @Override
                    public void convert(ListCommonViewHolder holder,
                                        OrderDetailOfCustomerModel item, final int position) {
                        holder.setText(R.id.astv_productOrder, position + 1 +"");
                        holder.setText(R.id.tv_endCustomerName, item.getProductName());
                    }
                };
                left_container_listview.setAdapter(leftAdapter);
                // Called after setAdapter so the height can be taken from the adapter's rows; the
                // right list gets the same call.
                UtilTools.setListViewHeightBasedOnChildren(left_container_listview);


                // Right, scrollable columns in pairs: plan and actual with the completion rate,
                // last month with its rate, last year with its rate; an empty value, or a rate
                // missing one of its inputs, shows "--".
                ListCommonAdapter<OrderDetailOfCustomerModel> rightAdapter = new ListCommonAdapter<OrderDetailOfCustomerModel>(
                        getActivity(),detailList,R.layout.item_right) {
                    @Override
                    public void convert(ListCommonViewHolder holder,
                                        OrderDetailOfCustomerModel item, int position) {
                        TextView tv0 = holder.getView(R.id.tv0);
                        TextView tv1 = holder.getView(R.id.tv1);
                        TextView tv2 = holder.getView(R.id.tv2);
                        TextView tv3 = holder.getView(R.id.tv3);
                        TextView tv4 = holder.getView(R.id.tv4);
                        TextView tv5 = holder.getView(R.id.tv5);
                        TextView tv6 = holder.getView(R.id.tv6);
                        String planSales = item.getPlanSales();
                        // planCount stays 0 when planSales is empty, but the rate below is only
                        // computed when both strings are present, so that 0 never reaches it.
                        double planCount = 0;
                        if(!TextUtils.isEmpty(planSales)){
                            planCount = Double.valueOf(planSales);
                            tv0.setText(decimalFormat.format(planCount));
                        }else{
                            tv0.setText("--");
                        }

                        String actualSales = item.getActualSales();//实际销售额
                        double actualCount = 0;
                        if(!TextUtils.isEmpty(actualSales)){
                            actualCount = Double.valueOf(actualSales);
                            tv1.setText(decimalFormat.format(actualCount));
                        }else{
                            tv1.setText("--");
                        }

                        if(!TextUtils.isEmpty(planSales)&&!TextUtils.isEmpty(actualSales)){
                            // Actual comes first and plan second; ArithTools writes the result
                            // into tv2 using the two colours and the "%0.2f%%" pattern.
                            ArithTools.setCompletionRate(getActivity(),tv2,actualCount,planCount,getResources().getColor(R.color.sequence_color),getResources().getColor(R.color.matter_title_blue),"%0.2f%%");  // 计算完成率
                        }else{
                            tv2.setText("--");
                        }

                        String monSales = item.getMonSales();//上月同比
                        double monCount = 0;
                        if(!TextUtils.isEmpty(monSales)){
                            monCount = Double.valueOf(monSales);
                            tv3.setText(decimalFormat.format(monCount));
                        }else{
                            tv3.setText("--");
                        }

                        if(!TextUtils.isEmpty(monSales)&&!TextUtils.isEmpty(actualSales)){
                            ArithTools.setAnAndMonRate(getActivity(),tv4,actualCount,monCount,getResources().getColor(R.color.sequence_color),getResources().getColor(R.color.matter_title_blue),"%0.2f%%"); // 计算环比
                        }else{
                            tv4.setText("--");
                        }

                        String anSales = item.getAnSales();//去年同月
                        double anCount = 0;
                        if(!TextUtils.isEmpty(anSales)){
                            anCount = Double.valueOf(anSales);
                            tv5.setText(decimalFormat.format(anCount));
                        }else{
                            tv5.setText("--");
                        }

                        if(!TextUtils.isEmpty(anSales)&&!TextUtils.isEmpty(actualSales)){
                            // Same helper as tv4, with last year's figure as the baseline instead
                            // of last month's.
                            ArithTools.setAnAndMonRate(getActivity(),tv6,actualCount,anCount,getResources().getColor(R.color.sequence_color),getResources().getColor(R.color.matter_title_blue),"%0.2f%%");  //计算同比
                        }else{
                            tv6.setText("--");
                        }
                    }
                };

                right_container_listview.setAdapter(rightAdapter);
                UtilTools.setListViewHeightBasedOnChildren(right_container_listview);
            }
        };
        manageFullShowListView.setAdapter(adapter);
    }
    /**
     * 请求订单明细数据
     * @param item
     * @param pos
     */
    private void loadOrderDetailData(OrderOfCustomerModel item,int pos){

        // The dialog is dismissed at the top of parseResponse when the reply arrives.
        showProgressDialog("加载中...", true);
        HashMap<String, String> data = new HashMap<String, String>();
        // A typeNo outside 1 to 3 sends no type key at all; loadOrderData maps it the same way.
        if(1 == typeNo){
            data.put("type", "month");
        }else if(2 == typeNo){
            data.put("type", "quarter");
        }else if(3 == typeNo){
            data.put("type", "year");
        }
        data.put("typeNum", typeNum);
        data.put("selectYear", selectYear);
        data.put("customerId", item.getCustomerId());
        NBRequest1 request = new NBRequest1();
        // Registering before sending lets parseResponse find this row by the request object that
        // comes back.
        pendingDetails.put(request, item);
        request.sendRequest(resultHandler, "/app/erp/get_orderFormProduct_details.htk", data, "POST", "JSON");
    }
    /**
     * Handler Delegate
     */
    @Override
    public void parseResponse(NBRequest1 result) {
        // Each reply closes the progress dialog before anything else, whichever request it
        // answers.
        dismissProgressDialog();
        String url = result.getUrl();
        JSONObject object = result.getJSONObject();
        if(object != null){
             boolean success = object.optBoolean("success");
             if(success){
                 // Province reply: only the province id is set; city, area and town keep whatever
                 // they held, and setRefreshing starts the first list load.
                 if(url.equals("/app/VisitManage/get_user_provinceArea.htk")){
                     JSONObject msg = object.optJSONObject("msg");
                     if(msg != null){
                         mss_province = msg.optString("areaId");
                         tv_addr.setText(msg.optString("provinceName"));
                         refresh_scrollview.setRefreshing();
                     }else{
                         ToastUtils.showToast(getActivity(),"数据解析错误，请联系管理员");
                     }
                 }else if(url.equals("/app/erp/get_customer_orderForm.htk")){
                    // Paging is judged against the page size of 10 that loadOrderData sends.
                    JSONArray array = object.optJSONArray("msg");
                     if(array != null){
                        int len = array.length();
                        // A full page: pull-down resets start to 1 and clears the list before
                        // appending, pull-up counts the page with start++; mode BOTH then lets the
                        // next pull-up fetch start + 1.
                        if (len == 10) {
                            if (refresh_scrollview.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_END) {
                                start = 1;
                                list.clear();
                            } else {
                                start++;
                            }
                            refresh_scrollview.onRefreshComplete();
                            refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
                        } else if (len == 0) {
                            if (refresh_scrollview.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_END) {
                                list.clear();
                                Toast.makeText(getActivity(), "暂无数据！！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "无更多数据可加载！！", Toast.LENGTH_SHORT).show();
                            }
                            refresh_scrollview.onRefreshComplete();
                            refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                list.clear();
                            }
                            refresh_scrollview.onRefreshComplete();
                            refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                        // Rows are appended only after the branch above has decided whether to
                        // clear.
                        for (int i = 0; i < len; i++) {
                            JSONObject listObj = array.optJSONObject(i);
                            OrderOfCustomerModel orderOfCustomerModel = JSONToClassUtils.toConverOrderOfCustomerModel(listObj);
                            list.add(orderOfCustomerModel);
                        }
                        manageFullShowListView.updateUI();
                     }else{
                        // A missing msg array only stops the spinner; the list stays as it was.
                        refresh_scrollview.onRefreshComplete();
                     }
                 }else if(url.equals("/app/erp/get_orderFormProduct_details.htk")){
                     JSONArray array = object.optJSONArray("msg");
                     // A missing msg array yields an empty list rather than null, so the row still
                     // counts as loaded and opens with an empty table.
                     ArrayList<OrderDetailOfCustomerModel> detailList = new ArrayList<OrderDetailOfCustomerModel>();
                     if(array != null){
                         int len = array.length();
                         for(int i = 0 ; i < len ; i ++){
                             JSONObject obj = array.optJSONObject(i);
                             OrderDetailOfCustomerModel  model = JSONToClassUtils.toConverOrderOfCustomerDetail(obj);
                             detailList.add(model);
                         }
                     }
                     // The response is attached to the row its request was sent for, if that row
                     // is still in the list.
                     OrderOfCustomerModel orderOfCustomerModel = pendingDetails.remove(result);
                     // A list refresh between request and reply clears list, so a reply for a row
                     // no longer shown is dropped; updateUI still runs either way.
                     if(orderOfCustomerModel != null && list.contains(orderOfCustomerModel)){
                         orderOfCustomerModel.setVisiable(true);  // 将状态改为已显示
                         orderOfCustomerModel.setDetailList(detailList); // 将联表的值填入
                     }

                     manageFullShowListView.updateUI(); // 再次请求数据之后，刷新界面
                 }
             }else{
                 // A failed reply or a missing body only ends the refresh; the list and filters
                 // stay as they were.
                 refresh_scrollview.onRefreshComplete();
             }
        }else{
            refresh_scrollview.onRefreshComplete();
        }
    }

    /**
     * Empty overrides: this screen does no work in these hooks.
     */
    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_customer_order;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void loadData() {

    }
    private void setListener(){
        // Tapping the address text opens the area popup through onClick.
        tv_addr.setOnClickListener(this);
        // TimeSelectedTools works with the tv_type text and rg_type buttons; its callback gets the
        // picked time text and the type number that becomes typeNo.
        new TimeSelectedTools(getActivity(), tv_type, rg_type, new TimeSelectedTools.SelectedCallBack() {

            @Override
            public void callBack(String time,int type) {
                typeNo = type;
                // Year view: time is the year, used as both selectYear and typeNum.
                if(3 == type){
                    selectYear = time;
                    typeNum = time;
                }else{
                    // Month or quarter: time is expected as "year-number" and split at the dash;
                    // any other shape leaves both fields empty.
                    String[] split = time.split("-");
                    if(split.length == 2){
                        selectYear = split[0];
                        typeNum = split[1];
                    }else{
                        selectYear = "";
                        typeNum = "";
                    }
                }

                // Every change of period reloads the table from page 1.
                refresh_scrollview.setRefreshing();

            }
        });
    }
    private void getCityInfo() {
        showProgressDialog("正在加载中。。。", true);
        HashMap<String, String> data = new HashMap<String, String>();
        // userId is read from stored preferences under "oa_userid", with an empty string if
        // absent.
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        NBRequest1 request = new NBRequest1();
        // No pendingDetails entry is made here; parseResponse tells this reply apart by its URL.
        request.sendRequest(resultHandler, "/app/VisitManage/get_user_provinceArea.htk", data, "POST", "JSON");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_areaOrChainStore: // 区域选择
                showSelectArea();
                break;
        }
    }
    private void showSelectArea() {
        popupWindow = new AreaPopWindow(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, new AreaPopWindow.ReturnResult() {
            @Override
            public void getResult(ArrayList<AddressModel> result) {
                // An empty pick keeps the previous area filter and does not reload.
                if (result == null || result.size() == 0) {
                    return;
                }

                // All four ids are reset so a shorter pick, such as province and city only, does
                // not keep an older area or town id.
                mss_province = "";
                mss_city = "";
                mss_area = "";
                mss_town = "";
                StringBuffer buffer = new StringBuffer();

                // Levels come in order province, city, area, town; names are joined with no
                // separator, and entries past the fourth only add their name.
                for (int i = 0; i < result.size(); i++) {
                    buffer.append(result.get(i).getName());
                    switch (i) {
                        case 0:
                            mss_province = result.get(i).getId();
                            break;
                        case 1:
                            mss_city = result.get(i).getId();
                            break;
                        case 2:
                            mss_area = result.get(i).getId();
                            break;
                        case 3:
                            mss_town = result.get(i).getId();
                            break;
                    }
                }
                tv_addr.setText(buffer.toString());
                refresh_scrollview.setRefreshing();
            }
        });
        // Shown over the linear_order view at offset 0,0.
        popupWindow.showAtLocation((View) mBaseView.findViewById(R.id.linear_order), Gravity.NO_GRAVITY, 0, 0);
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always asks for page 1; whether the list is cleared is decided in
        // parseResponse.
        loadOrderData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Asks for the page after the last full one counted in start.
        loadOrderData(start + 1);
    }

    /*
    * 请求订单表数据
    * */
    private void loadOrderData(int pageNum){
        showProgressDialog("加载中...", true);

        HashMap<String, String> data = new HashMap<String, String>();
        // The page size has to match the len == 10 check in parseResponse, or paging would stop or
        // run on wrongly.
        data.put("limit", "10");
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        data.put("start", pageNum + "");
        // Empty or null ids are left out, so an id cleared in showSelectArea drops that filter.
        if (!TextUtils.isEmpty(mss_province)) {
            data.put("provinceId", mss_province);
        }
        if (!TextUtils.isEmpty(mss_city)) {
            data.put("cityId", mss_city);
        }
        if (!TextUtils.isEmpty(mss_area)) {
            data.put("areaId", mss_area);
        }
        if (!TextUtils.isEmpty(mss_town)) {
            data.put("townId", mss_town);
        }
        if(1 == typeNo){
            data.put("type", "month");
        }else if(2 == typeNo){
            data.put("type", "quarter");
        }else if(3 == typeNo){
            data.put("type", "year");
        }

        // typeNum and selectYear are sent even when empty, e.g. after a malformed time from the
        // picker.
        data.put("typeNum", typeNum);
        data.put("selectYear", selectYear);

        NBRequest1 request = new NBRequest1();
        request.sendRequest(resultHandler, "/app/erp/get_customer_orderForm.htk", data, "POST", "JSON");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Request code 1 returns early unless the result is OK; in the shown code neither
                // path does more than that.
                if (getActivity().RESULT_OK != resultCode) {
                    return;
                }
                break;

            default:
                break;
        }
    }
}
