/*
 * Shows subordinates' planned visits as a pull-to-refresh list of days, where each day holds a
 * nested list of subordinates and each subordinate expands into a table of visit rows fetched on
 * demand. Three kinds of request are made: a page of days, one subordinate's visit rows, and
 * cancelling a visit. All three go through NBRequest1 to the shared resultHandler, and
 * parseResponse tells them apart by URL. Detail replies find their subordinate through
 * pendingDetails, and cancel replies find their row through positions saved before sending. Each
 * successful branch ends with notifyDataSetChanged on the outer adapter, which rebuilds the nested
 * adapters from the updated models.
 */
package com.dorvonor.china.jstx.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.MyVisitRecordActivity;
import com.dorvonor.china.jstx.activity.NewVisitActivity;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.SingleSubVisitModel1;
import com.dorvonor.china.jstx.model.SubVisitModel;
import com.dorvonor.china.jstx.model.VisitContentModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.table_recyclerview.DividerItemDecoration;
import com.dorvonor.china.jstx.view.table_recyclerview.FreeRecyclerView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.HeaderWrapper;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.TabAdapter;
import com.dorvonor.china.office.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下属计划拜访
 */

public class SubordinatePlanVisitFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

    /**
     * Starts in PULL_FROM_START mode and is switched to BOTH only after a page reply with a
     * nonzero count, so pull-up paging is offered only while the server reports more data.
     */
    private PullToRefreshListView pull_toRefreshView;
    private ListView lv_list;
    private SimpleDateFormat sdf;
    /**
     * Paging cursor: the time of the last day in the most recent page reply, sent as lastTime when
     * the user pulls up.
     */
    private String stringDate;
    /**
     * Backing list of subAdapter, one entry per day; its indexes are the listPos values later used
     * to locate a cancelled visit.
     */
    private ArrayList<SubVisitModel> subVisitList = new ArrayList<SubVisitModel>();
    private ListCommonAdapter subAdapter;
    /**
     * User whose subordinates are listed; when empty, loadSubPlanVisitData queries the logged-in
     * user's oa_userid instead.
     */
    private String visitRecordUserId;
    private String name;

    /**
     * Reads the name and target user id from the arguments; with no arguments both stay null and
     * the list falls back to the logged-in user.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(sdf == null){
            sdf = new SimpleDateFormat("yyyy-MM-dd");
        }
        Bundle bundle = getArguments();
        if(bundle != null){
            name = bundle.getString("name");
            visitRecordUserId = bundle.getString("visitRecordUserId");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView() {
        // The date bar of the shared layout is hidden, so pages are driven by the pull-to-refresh
        // cursor.
        mBaseView.findViewById(R.id.fl_date).setVisibility(View.GONE);
        pull_toRefreshView = (PullToRefreshListView) mBaseView.findViewById(R.id.scroll_parent);
        // Pull-up is off at first; parseResponse turns it on once a page reports a nonzero count.
        pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_toRefreshView.setOnRefreshListener(this);
        lv_list = pull_toRefreshView.getRefreshableView();

        // The adapter is attached before refreshing starts, so the first reply always has an
        // adapter to notify.
        initListView();
        // Starting the refresh state runs the pull-down listener, which loads the first page.
        pull_toRefreshView.setRefreshing();
    }


    /**
     * 初始化下级的拜访情况的列表
     */
    private void initListView(){
        //下属计划拜访列表
        subAdapter = new ListCommonAdapter<SubVisitModel>(getActivity(),subVisitList,R.layout.item_sub) {
            // Binds one day: writes its date and fills the nested subordinate list for that day.
            @Override
            public void convert(ListCommonViewHolder holder, final SubVisitModel subModel, final int listPos) {

                // The nested list gets a fresh adapter on every bind, because outer rows are
                // recycled between days.
                MyListView lv_sub = (MyListView) holder.getView(R.id.lv_sub);
                final ArrayList<SingleSubVisitModel1> singleSubVisitList = subModel.getSubVisitList();
                final String date = subModel.getDate();
                holder.setText(R.id.tv_date,date);
                // The inner list is built only when the day has at least one subordinate entry, else emptied.
                if(singleSubVisitList != null && singleSubVisitList.size() > 0){
                    initMyListView(lv_sub,singleSubVisitList,listPos,date);
                }else{
                    // Clearing the adapter drops subordinates left over from whichever day the
                    // recycled row showed before.
                    lv_sub.setAdapter(null);
                }

            }
        };
        lv_list.setAdapter(subAdapter);

    }

    /**
     * 初始化下级个人的列表
     * @param lv_sub 下级个人列表
     * @param singleSubVisitList 下级个人列表实体类
     * @param listPos 该日期在列表中的位置
     * @param date 某天的日期
     */
    private void initMyListView(MyListView lv_sub, final ArrayList<SingleSubVisitModel1> singleSubVisitList,final int listPos,final String date) {
        // Builds the adapter for one day's subordinates; listPos, the day's outer index, is passed
        // down so a later cancel can find its day again.
        ListCommonAdapter<SingleSubVisitModel1> lvAdapter = new ListCommonAdapter<SingleSubVisitModel1>(getActivity(),singleSubVisitList,R.layout.item_sub_visit_table){
           @Override
           public void convert(final ListCommonViewHolder holder, final SingleSubVisitModel1 singleVisitModel,final int lvPos) {
               // Shows the name followed by the visit count, e.g. a name "A" with 3 visits reads
               // "A(3)".
               holder.setText(R.id.tv_name,String.format("%s(%d)",singleVisitModel.getName(),singleVisitModel.getVisitCount()));
               // The expanded flag is kept on the model, not the view, so it survives rebinds and
               // row recycling.
               final boolean isVisiable = singleVisitModel.isVisiable();
               final FreeRecyclerView frv_recycler = (FreeRecyclerView) holder.getView(R.id.frv_recycler);

                    holder.getView(R.id.iv_down).setVisibility(View.VISIBLE);
                    final ArrayList<VisitContentModel> subVisitList = singleVisitModel.getSubVisitList();
                    // Three cases: rows not loaded while expanded start a request; rows already
                    // loaded build the table; rows not loaded while collapsed do nothing until the
                    // user expands.
                    if(subVisitList == null){
                        if(isVisiable){
                            loadSingleSubPlanVisitData(singleVisitModel,listPos,lvPos,date);
                        }
                    }else{
                        initFreeRecyclerView(frv_recycler,subVisitList,listPos,lvPos);
                    }
                    // The content area and arrow follow the stored flag on every bind, which is
                    // how a completed load becomes visible after notifyDataSetChanged.
                    if(isVisiable){
                        holder.getView(R.id.linear_content).setVisibility(View.VISIBLE);
                        holder.setImageResource(R.id.iv_down,R.drawable.new_arrowdown_gray);
                    }else{
                        holder.getView(R.id.linear_content).setVisibility(View.GONE);
                        holder.setImageResource(R.id.iv_down,R.drawable.cuslogin_mainbase_right);
                    }

                   //点击展开或收起列表
                   View.OnClickListener downListener = new View.OnClickListener() {
                       @Override public void onClick(View v) {
                           // The flag is read again at click time instead of using the captured
                           // isVisiable, since earlier taps may have changed it after this row was
                           // bound.
                           boolean visiable = singleVisitModel.isVisiable();
                           if(visiable){
                               singleVisitModel.setVisiable(false);
                               holder.getView(R.id.linear_content).setVisibility(View.GONE);
                               holder.setImageResource(R.id.iv_down,R.drawable.cuslogin_mainbase_right);
                           }else{
                               singleVisitModel.setVisiable(true);
                               // When the rows are missing the content is not shown here; the
                               // reply stores the rows, and the rebind that follows shows them. An
                               // empty reply resets the flag to collapsed.
                               if(subVisitList == null){
                                   //进行数据加载
                                   loadSingleSubPlanVisitData(singleVisitModel,listPos,lvPos,date);
                               }else{
                                   holder.getView(R.id.linear_content).setVisibility(View.VISIBLE);
                                   holder.setImageResource(R.id.iv_down,R.drawable.new_arrowdown_gray);
                               }
                           }
                       }
                   };
                   // The arrow and the name share one listener, so tapping either toggles the
                   // entry.
                   holder.getView(R.id.iv_down).setOnClickListener(downListener);
                   holder.getView(R.id.tv_name).setOnClickListener(downListener);

                   //查看更多拜访记录
                   holder.getView(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           Log.i(SubordinatePlanVisitFragment.class.getSimpleName(),"=============更多");
                           // Opens the record screen for this subordinate under the same extra
                           // keys this fragment reads from its own arguments.
                           Intent recordIntent = new Intent(getActivity(),MyVisitRecordActivity.class);
                           recordIntent.putExtra("name",singleVisitModel.getName());
                           recordIntent.putExtra("visitRecordUserId",singleVisitModel.getUserId());
                           getActivity().startActivity(recordIntent);
                       }
                   });

           }

           // Builds the visit table for one subordinate under a title header. Row numbers in the
           // click callbacks count that header, and nestPos identifies the subordinate within its
           // day.
           private void initFreeRecyclerView(FreeRecyclerView rv,List<VisitContentModel> subList,final int listPos,final int nestPos){
               TabAdapter tabAdapter = new TabAdapter<VisitContentModel>(subList,rv,R.layout.wide_item) {

                   @Override
                   public void onBindData(VisitContentModel recordModel, AdapterViewHolder holder,int position) {
                       TextView astv_sequence= (TextView)holder.getRootView().findViewById(R.id.astv_sequence);
                       // Sequence numbers are 1-based, so the first data row shows "1".
                       astv_sequence.setText(""+(position+1));

                       String allName = recordModel.getScreentoneName();
                       String prefName = allName;
                       String lastName = "";
                       // Long names are split after 6 characters: a 9-character name shows its
                       // first 6 characters on the title line and the last 3 on the second line.
                       // Names of 6 characters or fewer hide the second line.
                       if(allName.length() > 6){
                           prefName = allName.substring(0,6);
                           lastName = allName.substring(6);
                       }

                       holder.getTextView().setText(prefName);
                       TextView tv_secondTitle = (TextView )holder.getRootView().findViewById(R.id.tv_secondTitle);
                       if(TextUtils.isEmpty(lastName)){
                           tv_secondTitle.setVisibility(View.GONE);
                       }else{
                           tv_secondTitle.setVisibility(View.VISIBLE);
                           tv_secondTitle.setText(lastName);
                       }


                       // Codes 0 to 3 read as not visited, in progress, visited and cancelled; 3
                       // is also the value a successful cancel writes locally.
                       int status = recordModel.getVisitStatus();
                       if (status == 0) {
                           holder.getTab_tv()[0].setText("未拜访");
                           holder.getTab_tv()[0].setTextColor(getResources().getColor(R.color.matter_title_gray));
                       } else if (status == 1) {
                           holder.getTab_tv()[0].setText("拜访中");
                           holder.getTab_tv()[0].setTextColor(getResources().getColor(R.color.sequence_color));
                       } else if (status == 2) {
                           holder.getTab_tv()[0].setText("已拜访");
                           holder.getTab_tv()[0].setTextColor(getResources().getColor(R.color.textcolor_gray));
                       }else if(status == 3){
                           holder.getTab_tv()[0].setText("已取消");
                           holder.getTab_tv()[0].setTextColor(getResources().getColor(R.color.textcolor_gray));
                       }

                       Drawable drawable = getResources().getDrawable(R.drawable.ic_littlestar);
                       // setCompoundDrawables draws with the drawable's current bounds, so the
                       // bounds must be set to the minimum size first or the star would not
                       // appear.
                       drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                       // Columns 1 to 4 show a star when check-in, promotion, order form or stock
                       // equals 1 and no icon otherwise; column 5 holds the remark text.
                       holder.getTab_tv()[1].setCompoundDrawables(1 == recordModel.getCheckIn() ? drawable : null, null, null, null);
                       holder.getTab_tv()[2].setCompoundDrawables(1 == recordModel.getPromotion() ? drawable : null, null, null, null);
                       holder.getTab_tv()[3].setCompoundDrawables(1 == recordModel.getOrderForm() ? drawable : null, null, null, null);
                       holder.getTab_tv()[4].setCompoundDrawables(1 == recordModel.getStock() ? drawable : null, null, null, null);
                       holder.getTab_tv()[5].setText(recordModel.getRemark());
                   }

                   @Override
                   public void onItemClick(View v, VisitContentModel model, int row, int column) {
                       // Opens the visit screen for the tapped row; it is marked editable only
                       // when the logged-in user is the one who made the visit.
                       Intent visitIntent = new Intent(getActivity(), NewVisitActivity.class);
                       visitIntent.putExtra("screentoneName", model.getScreentoneName());
                       visitIntent.putExtra("screentoneNo", model.getScreentoneNo());
                       visitIntent.putExtra("visitNo", model.getVisitNo());
                       String visitUserId = model.getVisitUserId();
                       if (SharedPrefereceHelper.getString("oa_userid","").equals(visitUserId)) {
                           visitIntent.putExtra("isEditable", true);
                       }
                       // Builds one location string as "lat,lng,name", leaving a missing part
                       // blank, e.g. latitude 31.2 with no longitude gives "31.2,,name".
                       StringBuilder stringBuilder = new StringBuilder();
                       if(TextUtils.isEmpty(model.getLat())){
                           stringBuilder.append("");
                       }else{
                           stringBuilder.append(model.getLat());
                       }
                       stringBuilder.append(",");
                       if(TextUtils.isEmpty(model.getLng())){
                           stringBuilder.append("");
                       }else{
                           stringBuilder.append(model.getLng());
                       }
                       stringBuilder.append(",");
                       stringBuilder.append(model.getScreentoneName());
                       ArrayList<String> latLngList = new ArrayList<String>();
                       latLngList.add(stringBuilder.toString());
                       // The single location string is passed as a one-element list under
                       // locationList.
                       visitIntent.putExtra("locationList", latLngList);
                       getActivity().startActivity(visitIntent);
                   }

                   @Override
                   public void onItemLongClick(View v, final VisitContentModel model, final int row, int column) {
                       String createUserId = model.getCreateUserId();
                       // Cancelling is offered only to the user who created the plan, and only
                       // while its status is 0 (not visited).
                       if(SharedPrefereceHelper.getString("oa_userid","").equals(createUserId) && model.getVisitStatus() == 0){
                           DialogUtils.showAlertDialog(getActivity(), "取消拜访", "您是否要取消该次拜访计划?", new DialogUtils.ClickCallBack() {
                               @Override
                               public void cancleClick() {
                                   //点击取消没有操作

                               }

                               @Override
                               public void okClick() {
                                   // Row 0 is the header added by HeaderWrapper, so data row n
                                   // maps to list index n-1, e.g. row 3 is index 2.
                                   if(row >= 1){
                                       //点击确定请求取消拜访计划
                                        cancelVisitPlan(model,listPos,nestPos,row - 1);
                                   }
                               }
                           });
                       }

                   }

                   @Override
                   public int[] getLayoutIds() {
                       return SysConstants.PLAN_VISIT_LAYOUTIDS;
                   }

                   @Override
                   public int getLayoutNum() {
                       // The column count is taken from the same array as the layout ids, so the
                       // two always agree.
                       return SysConstants.PLAN_VISIT_LAYOUTIDS.length;
                   }
               };

               // The wrapper puts the title view above the data rows, which is why row numbers are
               // shifted by one in onItemLongClick.
               HeaderWrapper headerWrapper = new HeaderWrapper<>(rv,tabAdapter);
               View titleView = View.inflate(getActivity(),R.layout.item_end_customer_title_head,null);
               headerWrapper.addHeaderView(titleView);
               rv.setAdapter(headerWrapper);

               // The recycler view is reused across rebinds, so the divider is added only once;
               // adding it on each bind would stack more decorations.
               if (rv.getItemDecorationCount() == 0) {
                   rv.addItemDecoration(new DividerItemDecoration(getActivity(), 0, getResources()
                           .getColor(R.color.divider_color), false));
               }
           }
       };
        lv_sub.setAdapter(lvAdapter);

    }

    // Detail requests still waiting for a reply, each with the subordinate entry it was sent for.
    private HashMap<NBRequest1, SingleSubVisitModel1> pendingDetails = new HashMap<>();
    /**
     *  访问网络获取下属的拜访记录（单个的拜访记录）
     * @param model
     * @param outPosition
     * @param innerPosition
     * @param stringDate
     */
    private void loadSingleSubPlanVisitData(SingleSubVisitModel1 model,int outPosition,int innerPosition,String stringDate){
        // Fetches one subordinate's visit rows for one day; the reply lands in parseResponse under
        // the get_sub_visited_info URL.
        showProgressDialog("加载中...", true);
        HashMap<String, String> data = new HashMap<>();
        data.put("time", stringDate);
        data.put("userId", model.getUserId());
        data.put("type", "");
        NBRequest1 request1 = new NBRequest1();
        // The request instance is registered before sending, so parseResponse can find the entry
        // by that same key when the reply arrives.
        pendingDetails.put(request1, model);
        request1.sendRequest(resultHandler, "/app/BaseVisitInfo/get_sub_visited_info.htk", data,
                "POST", "JSON");
    }


    /**
     * Position of the visit awaiting cancellation (day, subordinate, row). Only one set is kept,
     * so these always describe the most recently sent cancel.
     */
    private int cancelOutPos;
    private int cancelMiddlePos;
    private int cancelInnerPos;
    /**
     * 取消拜访计划
     * @param model
     * @param outPos
     * @param middlePos
     * @param innerPos
     */
    private void cancelVisitPlan(VisitContentModel model,int outPos,int middlePos,int innerPos){
        // The positions are saved before sending because the cancel reply does not identify which
        // row it answers.
        cancelOutPos = outPos;
        cancelMiddlePos = middlePos;
        cancelInnerPos = innerPos;
        showProgressDialog("拜访计划取消中...", true);
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("visitNo",model.getVisitNo());
        // The creator's id is sent; onItemLongClick has already required that it equal the
        // logged-in user's id.
        map.put("userId",model.getCreateUserId());
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(resultHandler,"/app/VisitManage/closeVisit.htk",map,"POST","JSON");
    }

    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_fl_subplanvisit;
    }

    /**
     * Loading is driven by the pull-to-refresh callbacks and the expand clicks instead of this
     * hook.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // An empty lastTime omits the cursor, so the server returns the first page, and the reply
        // clears the list.
        loadSubPlanVisitData("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up sends the last day seen as the cursor, so the reply is appended after the
        // existing days.
        loadSubPlanVisitData(stringDate);
    }

    private void loadSubPlanVisitData(String lastTime){
        showProgressDialog("加载中...", true);
        HashMap<String, String> data = new HashMap<>();
        // A target user passed in the arguments takes priority; otherwise the logged-in user's id
        // is sent.
        if(TextUtils.isEmpty(visitRecordUserId)){
            data.put("userId", SharedPrefereceHelper.getString(
                    "oa_userid", ""));
        }else{
            data.put("userId",visitRecordUserId);
        }

        data.put("type", "");
        if(!TextUtils.isEmpty(lastTime)){
            data.put("lastTime", lastTime);
        }
        // Pages are requested with a limit of 10.
        data.put("limit","10");
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(resultHandler, "/app/BaseVisitInfo/get_sub_visited.htk", data,
                "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        // Handles every reply sent to resultHandler, dispatching on the request URL; the progress
        // dialog is closed up front because any of the three requests may have opened it.
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject jsonObject = request.getJSONObject();
        if(jsonObject != null){
            boolean success = jsonObject.optBoolean("success");
            if(success == true){
                if(url.equals("/app/BaseVisitInfo/get_sub_visited.htk")){
                    // The mode of the refresh in progress says which pull caused the reply: only a
                    // pull-down clears the list, while a pull-up appends.
                    if(pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                        subVisitList.clear();
                    }
                    pull_toRefreshView.onRefreshComplete();
                    int count = jsonObject.optInt("count");
                    // A count of 0 turns pull-up off, so no further page is requested; any other
                    // count allows both directions.
                    if(count == 0){
                        pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else{
                        pull_toRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    JSONArray array = jsonObject.optJSONArray("msg");
                    if(array != null && array.length() != 0){
                        int subLength = array.length();
                        for (int i = 0;i < subLength;i++){
                            SubVisitModel subVisitModel = new SubVisitModel();
                            JSONObject object = array.optJSONObject(i);
                            String time = object.optString("time");
                            subVisitModel.setDate(time);
                            // The last day of the page becomes the cursor, e.g. with three days
                            // the third day's time is used for the next pull-up.
                            if(i == subLength - 1){
                                stringDate = time;
                            }
                            // A day with no list array keeps a null subordinate list, which the
                            // day binder shows as an empty nested list.
                            JSONArray listArray = object.optJSONArray("list");
                            if(listArray != null){
                                int listLength = listArray.length();
                                ArrayList<SingleSubVisitModel1> singleSubModels = new ArrayList<SingleSubVisitModel1>();
                                for (int j = 0;j < listLength;j++){
                                    SingleSubVisitModel1 model = new SingleSubVisitModel1();
                                    JSONObject subInfoObj = listArray.optJSONObject(j);
                                    // Only the id, name and count are filled; the visit rows stay
                                    // null, so the first expansion of each subordinate triggers a
                                    // detail request.
                                    model.setUserId(subInfoObj.optString("visitUserId"));
                                    model.setName(subInfoObj.optString("visitName"));
                                    model.setVisitCount(subInfoObj.optInt("screentoneCount"));
                                    singleSubModels.add(model);
                                }
                                subVisitModel.setSubVisitList(singleSubModels);
                            }
                            subVisitList.add(subVisitModel);
                        }
                    }
                    subAdapter.notifyDataSetChanged();
                }else if(url.equals("/app/BaseVisitInfo/get_sub_visited_info.htk") && pendingDetails.containsKey(request)){
                    JSONArray contentArray =jsonObject.optJSONArray("msg");
                    // The detail response carries no position: the request it answers names the entry to fill.
                    SingleSubVisitModel1 singleSubVisitModel1 = pendingDetails.remove(request);
                    // The entry is marked expanded first, then collapsed again below if the reply
                    // holds no rows.
                    singleSubVisitModel1.setVisiable(true);
                    if(contentArray != null){
                        int length = contentArray.length();
                        if(length == 0){
                            singleSubVisitModel1.setVisiable(false);
                            ToastUtils.showToast(getActivity(),"该下属当前无拜访记录！！");
                            // An empty reply returns early with the entry collapsed; the progress
                            // dialog was already dismissed at the top of the method.
                            return;
                        }
                        ArrayList<VisitContentModel> visitContentModels =new ArrayList<VisitContentModel>();
                        for (int i = 0;i < length;i++){
                            JSONObject object = contentArray.optJSONObject(i);
                            VisitContentModel visitContentModel = JSONToClassUtils.toConversionVisitContentModel(object);
                            visitContentModels.add(visitContentModel);
                        }
                        singleSubVisitModel1.setSubVisitList(visitContentModels);
                    }else{
                        singleSubVisitModel1.setVisiable(false);
                        ToastUtils.showToast(getActivity(),"该下属当前无拜访记录！！");
                    }
                    // The rebind finds rows on the model and the expanded flag set, so the
                    // subordinate's table is built and shown.
                    subAdapter.notifyDataSetChanged();
                }else if(url.equals("/app/VisitManage/closeVisit.htk")){
                    ToastUtils.showToast(getActivity(),"拜访计划取消成功");

                    //将取消的拜访标记为已取消
                    SubVisitModel subVisitModel = this.subVisitList.get(cancelOutPos);
                    ArrayList<SingleSubVisitModel1> subVisitList = subVisitModel.getSubVisitList();
                    // Each level is size-checked, because the list may have been refreshed and
                    // changed between sending the cancel and getting the reply.
                    if(subVisitList != null && subVisitList.size() > cancelMiddlePos){
                        SingleSubVisitModel1 singleSubVisitModel1 = subVisitList.get(cancelMiddlePos);
                        ArrayList<VisitContentModel> subVisitList1 = singleSubVisitModel1.getSubVisitList();
                        if(subVisitList1 != null && subVisitList1.size() > cancelInnerPos){
                            VisitContentModel visitContentModel = subVisitList1.get(cancelInnerPos);
                            // Status 3 makes the row show as cancelled on the next bind, without
                            // reloading the data.
                            visitContentModel.setVisitStatus(3);
                        }
                    }
                    subVisitModel.setSubVisitList(subVisitList);
                    subAdapter.notifyDataSetChanged();

                }
            }else{
                // An unsuccessful reply ends any refresh spinner; only a failed cancel gets its
                // own message.
                pull_toRefreshView.onRefreshComplete();
                if(url.equals("/app/VisitManage/closeVisit.htk")){
                    ToastUtils.showToast(getActivity(),"取消计划失败");
                }
            }
        }else{
            // With no JSON body, a cancel request shows its failure message and then the general
            // load error as well.
            if(url.equals("/app/VisitManage/closeVisit.htk")){
                ToastUtils.showToast(getActivity(),"取消计划失败");
            }
            pull_toRefreshView.onRefreshComplete();
            ToastUtils.showToast(getActivity(),"数据加载错误，联系管理员！！");
        }
        dismissProgressDialog();
    }

    @Override
    protected void netErrorOperation(NBRequest1 request) {
        // On a network failure the dialog and refresh spinner are stopped for whichever request
        // failed, and a no-network message is shown.
        dismissProgressDialog();
        pull_toRefreshView.onRefreshComplete();
        Toast.makeText(getActivity(), R.string.no_net_error,
                Toast.LENGTH_SHORT).show();
    }
}
