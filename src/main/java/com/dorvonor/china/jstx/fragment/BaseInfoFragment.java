/*
 * Shows a table of regions with their staff, customer and end-customer counts, and lets each
 * region row expand into a paged sub-table of per-user figures. Loading begins in initView:
 * getCityInfo fetches the user's own area and stores it as the parentId and areaLevel filter, then
 * starts a pull-down refresh that loads page 1 of the region list through loadBaseInfo. The area
 * picker changes the same filter and also starts a refresh. Every request answers through
 * parseResponse, which picks a branch by URL, and the shared loadPos field tells it which row a
 * sub-table response belongs to.
 */
package com.dorvonor.china.jstx.fragment;

import android.text.TextUtils;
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
import com.dorvonor.china.jstx.model.AreaInfoModel;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.ManageBaseInfoModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.AreaPopWindow;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListView;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListViewAdapter;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullViewHolder;
import com.dorvonor.china.jstx.view.ScrollSheetView;
import com.dorvonor.china.jstx.view.table_recyclerview.AutoScaleTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseInfoFragment extends SuperFragment1 implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2{

    private NestFullListView manageFullShowListView;
    private PullToRefreshScrollView refresh_scrollview;
    private DecimalFormat decimalFormat;
    private List<ManageBaseInfoModel> baseInfoList = new ArrayList<>();
    private NestFullListViewAdapter<ManageBaseInfoModel> adapter;
    /**
     * Page number of the last region page taken into baseInfoList; set back to 1 on each pull-down
     * and raised by one after each pull-up.
     */
    private int start = 1;
    //区域名称
    private TextView tv_areaOrChainStore;
    /**
     * Level sent as areaLevel with each region-list request; "0" until the user's own area or a
     * picked area replaces it.
     */
    private String areaLevel = "0";
    /**
     * Area id sent as parentId to filter the region list; left out of the request while empty.
     */
    private String parentId = "";
    /**
     * Index in baseInfoList of the row whose sub-table was last requested; parseResponse writes
     * the getBasicUserInfo result into that row.
     */
    private int loadPos;
    //点击下拉 选择区域
    private AreaPopWindow popupWindow;
    /**
     * Ids of the picked province, city, county and town, in that order, filled from the area
     * picker's result.
     */
    private String mss_province;
    private String mss_city;
    private String mss_area;
    private String mss_town;

    /**
     * Left empty: loading starts from initView through getCityInfo.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
        // This always shows two decimals, so 1234.5 shows as "1234.50" and 0.5 as "0.50".
        decimalFormat = new DecimalFormat("##0.00");
        //下拉刷新
        refresh_scrollview = (PullToRefreshScrollView) mBaseView.findViewById(R.id.refresh_scrollview);
        manageFullShowListView = (NestFullListView) mBaseView.findViewById(R.id.manageFullShowListView);
        //以店区切换标志
        tv_areaOrChainStore = (TextView) mBaseView.findViewById(R.id.tv_areaOrChainStore);

       // The adapter and listeners are set up before getCityInfo, because its response starts a
       // refresh that fills the list.
       initScrollView();
        initListView();
        setListener();
        //初始化自己的区域 才开始加载数据
        getCityInfo();
    }

    private void initScrollView() {
        refresh_scrollview.setOnRefreshListener(this);
        // Only pull-down is on at first; parseResponse turns on pull-up once a full page of 10
        // regions arrives.
        refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * Asks for the user's own province area; parseResponse takes areaId, provinceName and
     * areaLevel from "msg" and then starts the first refresh.
     */
    private void getCityInfo() {
        showProgressDialog("正在加载中。。。",true);
        HashMap<String,String> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid",""));
        //省份一级 areaLevel
        NBRequest1 nbRequest1 = new NBRequest1();
        nbRequest1.sendRequest(resultHandler,"/app/VisitManage/get_user_provinceArea.htk",data,"POST","JSON");
    }

    private void initListView() {
        // Binds one region row: count fields that are empty show as 0, and the row's expand flag
        // and sub-table list decide whether the per-user sheet is shown.
        adapter = new NestFullListViewAdapter<ManageBaseInfoModel>(R.layout.item_manage_table_of_base,baseInfoList) {
            @Override
            public void onBind(int pos, final ManageBaseInfoModel baseInfo, final NestFullViewHolder holder) {

                holder.setText(R.id.tv_name,baseInfo.getAreaName());

                View linear_controlShow = holder.getView(R.id.linear_controlShow);
                TextView tv_peopleCount = (TextView) holder.getView(R.id.tv_peopleCount);
                TextView tv_salesCount = (TextView) holder.getView(R.id.tv_salesCount);
                TextView tv_customerCount = (TextView) holder.getView(R.id.tv_customerCount);
                TextView tv_endCustomerCount = (TextView) holder.getView(R.id.tv_endCustomerCount);
                String peopleCount = baseInfo.getPeopleCount();
                String salemanCount = baseInfo.getSalemanCount();
                String customerCount = baseInfo.getCustomerCount();
                String screentoneCount = baseInfo.getScreentoneCount();
               if(! TextUtils.isEmpty(peopleCount)){
                   tv_peopleCount.setText("(人口数："+ peopleCount+")");
               }else {
                   tv_peopleCount.setText("(人口数：0)");
               }
               if(! TextUtils.isEmpty(salemanCount)){
                   tv_salesCount.setText(salemanCount);
               }else {
                   tv_salesCount.setText("0");
               }
               if(! TextUtils.isEmpty(customerCount)){
                   tv_customerCount.setText(customerCount);
               }else {
                   tv_customerCount.setText("0");
               }
               if(! TextUtils.isEmpty(screentoneCount)){
                   tv_endCustomerCount.setText(screentoneCount);
               }else {
                   tv_endCustomerCount.setText("0");
               }
                boolean isVisiable = baseInfo.isVisiable();
                ScrollSheetView sheet_baseInfo = (ScrollSheetView) holder.getView(R.id.sheet_baseInfo);
                holder.getView(R.id.iv_down).setVisibility(View.VISIBLE);

                final ArrayList<AreaInfoModel> areaList = baseInfo.getAreaList();
                // A null list means the sub-table was never loaded, so an expanded row fetches
                // page 1 here; an empty list means the request found nothing, so the sheet stays
                // hidden and only the arrow follows the flag.
                if(areaList == null){
                    //初次加载一级区域的二级区域
                    if (isVisiable) {
                        //加载二级市的数据
                        loadSingleProvinceData(baseInfo,pos,1);
                    } else {
                        holder.getView(R.id.sheet_baseInfo).setVisibility(View.GONE);
                        holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                    }
                }else if(areaList.size() != 0){

                    initScrollSheetView(sheet_baseInfo, areaList, pos);
                    if (isVisiable) {
                        holder.getView(R.id.sheet_baseInfo).setVisibility(View.VISIBLE);
                        holder.setImageResource(R.id.iv_down, R.drawable.new_arrowdown_gray);
                    } else {
                        holder.getView(R.id.sheet_baseInfo).setVisibility(View.GONE);
                        holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                    }

                }else {
                    holder.getView(R.id.sheet_baseInfo).setVisibility(View.GONE);

                    if (isVisiable) {
                        holder.setImageResource(R.id.iv_down, R.drawable.new_arrowdown_gray);
                    } else {
                        holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                    }

                }

                // The flag is set in parseResponse: true only when the last sub-table page held a
                // full 10 rows.
                boolean showLoadMore = baseInfo.isShowLoadMore();
                sheet_baseInfo.setLoadMoreViewVisiable(showLoadMore);

                sheet_baseInfo.getLoadMoreView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the page counter stored on the row, which parseResponse raised
                        // after the last full page.
                        loadSingleProvinceData(baseInfo,pos,baseInfo.getLoadPage());
                    }
                });

                View.OnClickListener downListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the flag from the model, not from the bind-time value, so each tap
                        // flips the current state.
                        boolean visiable = baseInfo.isVisiable();
                        if(visiable){

                            baseInfo.setVisiable(false);
                            holder.getView(R.id.sheet_baseInfo).setVisibility(View.GONE);
                            holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                        }else {
                            // The list is the one seen at bind time; once a load finishes,
                            // updateUI binds the row again with the new list.
                            if(areaList == null){
                                loadSingleProvinceData(baseInfo,pos,1);
                            }else {
                                baseInfo.setVisiable(true);
                                holder.getView(R.id.sheet_baseInfo).setVisibility(View.VISIBLE);
                                holder.setImageResource(R.id.iv_down, R.drawable.new_arrowdown_gray);
                            }

                        }

                    }
                };
                linear_controlShow.setOnClickListener(downListener);

            }


            // Fills the two halves of the sheet from the same list, so the row order and the
            // number shown on the left line up with the figures on the right.
            private void initScrollSheetView(ScrollSheetView sheet_baseInfo, List<AreaInfoModel> objects, int pos) {
                ListCommonAdapter<AreaInfoModel> rightAdapter = new ListCommonAdapter<AreaInfoModel>(getActivity(), objects, R.layout.item_manage_base_right) {
                    @Override
                    public void convert(ListCommonViewHolder holder, AreaInfoModel item, int position) {
                        holder.setText(R.id.tv_area, item.getAreaName());
                        holder.setText(R.id.tv_peopleCount, item.getPeopleCount());
                        holder.setText(R.id.tv_customerCount, item.getCustomerCount());
                        holder.setText(R.id.tv_screentoneCount, item.getScreentoneCount());
                        TextView tv_planSales = (TextView) holder.getView(R.id.tv_planSales);
                        TextView tv_actualSales = (TextView) holder.getView(R.id.tv_actualSales);

                      // Empty sales values show as "--"; others are parsed as a double and shown
                      // with two decimals.
                      String planSaleCount = item.getPlanSaleCount();
                      if(! TextUtils.isEmpty(planSaleCount)){
                          Double aDouble = Double.valueOf(planSaleCount);
                          tv_planSales.setText(decimalFormat.format(aDouble));
                      }else {
                          tv_planSales.setText("--");
                      }

                    String actualSaleCount = item.getActualSaleCount();
                      if( ! TextUtils.isEmpty(actualSaleCount)){
                          Double sale = Double.valueOf(actualSaleCount);
                          tv_actualSales.setText(decimalFormat.format(sale));

                      }else {
                          tv_actualSales.setText("--");
                      }
                    }
                };

                // The left column shows the 1-based row number and the user name; position 0 shows
                // "1".
                ListCommonAdapter<AreaInfoModel> leftAdapter = new ListCommonAdapter<AreaInfoModel>(getActivity(),objects,R.layout.item_common_left_sheet_100w50h) {
                    @Override
                    public void convert(ListCommonViewHolder holder, AreaInfoModel item, int position) {

                        AutoScaleTextView astv_order = (AutoScaleTextView) holder.getView(R.id.astv_order);
                        AutoScaleTextView astv_name = (AutoScaleTextView) holder.getView(R.id.astv_name);
                        astv_order.setText((position + 1)+"");
                        astv_name.setText(item.getUserName());
                    }
                };
                sheet_baseInfo.setRightTitle(LayoutInflater.from(getActivity()).inflate(R.layout.manage_base_right_title,null));
                sheet_baseInfo.setLeftTitle(LayoutInflater.from(getActivity()).inflate(R.layout.manage_base_left_title,null));

                sheet_baseInfo.setFootDiver(true);
                sheet_baseInfo.setLeftAdapter(leftAdapter);
                sheet_baseInfo.setRightAdapter(rightAdapter);
            }
        };

        manageFullShowListView.setAdapter(adapter);

    }

    /**
     * Loads one page of per-user figures below a region, filtered by the row's area number and
     * level; the reply is handled in parseResponse.
     */
    public void loadSingleProvinceData(final ManageBaseInfoModel loadModel, int pos, int page) {

        // Only one row index is kept, so the result is written to whichever row asked last.
        loadPos = pos;
        showProgressDialog("加载中...",true);
        HashMap<String,String> map = new HashMap<>();
        map.put("userId",SharedPrefereceHelper.getString("oa_userid",""));
        map.put("parentId",loadModel.getAreaNo());

        map.put("areaLevel",loadModel.getAreaLevel());
        // The page size of 10 matches the full-page test in parseResponse that turns on load-more.
        map.put("limit","10");
        map.put("start",page + "");
        NBRequest1 request = new NBRequest1();
        request.sendRequest(resultHandler, "/app/manage/getBasicUserInfo.htk",map,"POST","JSON");
    }

    private void setListener() {
        tv_areaOrChainStore.setOnClickListener(this);
    }

    /**
     * Requests one page of 10 regions for the current parentId and areaLevel; parseResponse
     * replaces or extends baseInfoList depending on the refresh direction.
     */
    private void loadBaseInfo(int page) {

        HashMap<String,String> map = new HashMap<>();
        map.put("userId",SharedPrefereceHelper.getString("oa_userid",""));
        map.put("limit","10");
        map.put("start",page + "");
        if(! TextUtils.isEmpty(parentId)){
            map.put("parentId",parentId);
        }
        map.put("areaLevel",areaLevel);
        NBRequest1 request = new NBRequest1();
        request.sendRequest(resultHandler, "/app/manage/getBasicProInfo.htk",map,"POST","JSON");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_info;
    }


    /**
     * Handles every reply of this fragment, picking the branch by request URL. The progress dialog
     * is closed first on every path, including failures.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();

        if(object != null){
           boolean success = object.optBoolean("success");
           if(success){
               if(url.equals("/app/manage/getBasicProInfo.htk")){
                   // The current mode is the direction of the refresh in progress: pull-down
                   // clears the list and sets start back to 1, and pull-up raises start. For
                   // example, with start at 1 a pull-up asks for page 2, and this line sets start
                   // to 2.
                   if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                       baseInfoList.clear();
                       start = 1;
                   } else if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                       start++;
                   }

                   refresh_scrollview.onRefreshComplete();

                   JSONArray array = object.optJSONArray("msg");
                   if(array != null){
                       int subLength = array.length();
                       for (int i = 0; i <subLength ; i++) {
                           JSONObject baseObj = array.optJSONObject(i);
                           ManageBaseInfoModel baseInfoModel = JSONToClassUtils.toConverBaseInfo(baseObj);
                           baseInfoList.add(baseInfoModel);
                       }
                       // A full page of 10 allows pull-up for more; fewer than 10 or none means
                       // the end was reached, so only pull-down stays on. If "msg" is missing the
                       // mode is left as it was.
                       if(subLength != 0){
                           if(subLength < 10){
                               refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                           } else if (subLength == 10) {
                               refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
                           }
                       }else {
                           refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                       }
                   }
                   manageFullShowListView.updateUI();
               }else if(url.equals("/app/manage/getBasicUserInfo.htk")){
                   JSONArray array = object.optJSONArray("msg");
                   ArrayList<AreaInfoModel> areaInfoModels = new ArrayList<>();
                   // loadPos picks the row; on later pages its earlier sub-rows are copied in
                   // first, so the new rows are added after them.
                   ManageBaseInfoModel manageBaseInfoModel = baseInfoList.get(loadPos);
                   int loadPage = manageBaseInfoModel.getLoadPage();
                   if(loadPage > 1) areaInfoModels.addAll(manageBaseInfoModel.getAreaList());
                   if(array != null && array.length() != 0){

                       int length = array.length();
                       for (int i = 0; i < length; i++) {

                           JSONObject areaObj = array.optJSONObject(i);
                           AreaInfoModel areaInfoModel = JSONToClassUtils.toConverAreaInfoModel(areaObj);
                           areaInfoModels.add(areaInfoModel);
                       }

                       // With exactly 10 rows there may be more, so load-more is shown and the
                       // page counter moves on; a shorter page hides load-more and keeps the
                       // counter.
                       if(length == 10){

                           manageBaseInfoModel.setShowLoadMore(true);
                            ++loadPage;
                           manageBaseInfoModel.setLoadPage(loadPage);
                       }else {

                           manageBaseInfoModel.setShowLoadMore(false);
                       }

                       manageBaseInfoModel.setVisiable(true);
                       // A load-more page is added under the rows shown before it.
                       manageBaseInfoModel.setAreaList(areaInfoModels);
                       manageFullShowListView.updateUI();
                   }else {
                       // An empty first page shows a toast, collapses the row and returns without
                       // updateUI, so the row is not bound again.
                       if(1 == loadPage){
                           ToastUtils.showToast(getActivity(),"该区域无数据");
                           manageBaseInfoModel.setVisiable(false);
                           manageBaseInfoModel.setShowLoadMore(false);
                           return;
                       }
                       // An empty later page keeps the rows already loaded and only hides
                       // load-more.
                       manageBaseInfoModel.setVisiable(true);
                       manageBaseInfoModel.setShowLoadMore(false);
                       manageFullShowListView.updateUI();
                   }
               }else if(url.equals("/app/VisitManage/get_user_provinceArea.htk")){

                   JSONObject msgJson = object.optJSONObject("msg");
                   if(msgJson != null){
                       // The user's own area becomes the filter for the first region-list request.
                       parentId = msgJson.optString("areaId");
                       tv_areaOrChainStore.setText(msgJson.optString("provinceName"));
                       areaLevel = msgJson.optString("areaLevel");
                       // setRefreshing starts a pull-down refresh, which goes through
                       // onPullDownToRefresh and loads page 1.
                       refresh_scrollview.setRefreshing();
                   }else {
                       ToastUtils.showToast(getActivity(),"数据解析错误，请联系管理员");
                   }
               }
           }else {
               // Ends any running refresh animation, then shows the server's message or a default
               // text.
               refresh_scrollview.onRefreshComplete();
               String  msg = object.optString("msg");
               if(! TextUtils.isEmpty(msg)){
                   ToastUtils.showToast(getActivity(),msg);
               }else {
                   ToastUtils.showToast(getActivity(),"数据加载失败");
               }

           }
       }else {
           // A null JSON reply gets its own toast for the area request and a general one for the
           // others.
           refresh_scrollview.onRefreshComplete();
           if(url.equals("/app/VisitManage/get_user_provinceArea.htk")){
              ToastUtils.showToast(getActivity(),"区域初始化失败");
           }else {
               ToastUtils.showToast(getActivity(),"数据加载失败，请联系管理员");
           }

       }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_areaOrChainStore:

                showSelectArea();
                break;

        }
    }

    /**
     * Opens the full-screen area picker; a non-empty result sets the title, parentId and areaLevel
     * and reloads the list from page 1.
     */
    private void showSelectArea() {
        popupWindow = new AreaPopWindow(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true, true, new AreaPopWindow.ReturnResult() {
            @Override
            public void getResult(ArrayList<AddressModel> areas) {
                if(areas != null && areas.size() != 0){

                    mss_province = "";
                    mss_city = "";
                    mss_area = "";
                    mss_town = "";

                //省级areaLevel=1，市areaLevel=2，县areaLevel=3，乡areaLevel=4；
                StringBuffer buffer = new StringBuffer();

                //得到的是最后一个区域描述
                buffer.append(areas.get(areas.size()-1).getName());
                // Index 0 to 3 of the result go to province, city, county and town; any further
                // entries are not stored.
                for (int i = 0; i < areas.size(); i++) {

                    switch (i) {
                        case 0:
                            mss_province = areas.get(i).getId();
                            break;
                        case 1:
                            mss_city = areas.get(i).getId();

                            break;
                        case 2:

                            mss_area = areas.get(i).getId();
                            break;
                        case 3:
                            mss_town = areas.get(i).getId();
                            break;
                    }
                }
                // A single entry is a province, except the entry named "全国" with id "1", which
                // sets level 0. Either way parentId becomes that entry's id.
                if (areas.size() == 1) {
                    AddressModel addressModel = areas.get(0);
                    String name = addressModel.getName();
                    parentId = addressModel.getId();
                    //中国级别 省级
                    if(name.equals("全国") && "1".equals(addressModel.getId())){
                        areaLevel = "0";
                    }else {
                        areaLevel = "1";
                    }

                } else {

                    // Deeper picks take the last entry's id as parentId and the entry count as
                    // level, so 2 gives "2" and 4 gives "4"; more than 4 entries leave areaLevel
                    // as it was.
                    int size = areas.size();
                    AddressModel addModel = areas.get(areas.size() - 1);
                    parentId = addModel.getId();
                    if(2 == size){
                        areaLevel = "2";
                    }else if(3 == size){
                        areaLevel = "3";
                    }else if(4 == size){
                        areaLevel = "4";
                    }
                }
                tv_areaOrChainStore.setText(buffer.toString());
                // The new filter is applied by a pull-down refresh, which clears the list and
                // loads page 1.
                refresh_scrollview.setRefreshing();
                }
            }
        });
        // Anchored at the top-left of the root layout; the popup fills the screen because of its
        // MATCH_PARENT sizes.
        popupWindow.showAtLocation((View) mBaseView.findViewById(R.id.linear_all), Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Always loads page 1; parseResponse clears the old list when the reply arrives.
        loadBaseInfo(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

        // Asks for the page after start; start itself moves up only when the reply comes in.
        loadBaseInfo(start + 1);
    }
}
