/*
 * Shows a user's completed visits as date groups, each with a table of visit rows, loaded page by
 * page through pull-to-refresh. A pull-down, which initView also starts, calls loadVisitData with
 * no cursor. A pull-up passes lastTime, the time of the last group received. parseResponse then
 * clears recordList for a pull-down or appends to it for a pull-up, and redraws the list. The
 * adapter built in initListView binds each VisitModel to a date label and a table, and tapping a
 * row opens NewVisitActivity; parseResponse and netErrorOperation both close the progress dialog
 * and end the refresh state.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NewVisitActivity;
import com.dorvonor.china.jstx.model.VisitContentModel;
import com.dorvonor.china.jstx.model.VisitModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DownLoadDialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListView;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListViewAdapter;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullViewHolder;
import com.dorvonor.china.jstx.view.table_recyclerview.DividerItemDecoration;
import com.dorvonor.china.jstx.view.table_recyclerview.FreeRecyclerView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.HeaderWrapper;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.TabAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAlreadyVisitFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshScrollView refresh_scrollview;

    private ArrayList<VisitModel> recordList=new ArrayList<>();
    private NestFullListViewAdapter<VisitModel> adapter;

    /**
     * Paging cursor: the "time" of the last group in the latest response, sent as "lastTime" on a
     * pull-up. For example, groups with times A, B and C leave lastTime = C.
     */
    private String lastTime;

    private String name;
    /**
     * User whose visits are requested; when it is empty, loadVisitData uses the stored "oa_userid"
     * instead.
     */
    private String visitRecordUserId;

    private NestFullListView nestFullListView;

    private SimpleDateFormat sdf;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sdf = new SimpleDateFormat("MM月dd日");
        Bundle bundle=getArguments();
        if(null != bundle){
            name=bundle.getString("name");
            visitRecordUserId=bundle.getString("visitRecordUserId");

        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void initView() {

        refresh_scrollview=(PullToRefreshScrollView)mBaseView.findViewById(R.id.refresh_scrollview);

        // Only pull-down is enabled at first; parseResponse enables pull-up once a response
        // reports a nonzero count.
        refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refresh_scrollview.setOnRefreshListener(this);


        initListView();
        // loadData is empty, so this programmatic refresh, which the library reports through
        // onPullDownToRefresh, is what performs the first load.
        refresh_scrollview.setRefreshing();
    }


    private void initListView() {
        nestFullListView = (NestFullListView)mBaseView.findViewById(R.id.cstFullShowListView);
        // Binds one date group per entry of recordList; the list is redrawn only when
        // parseResponse calls updateUI.
        adapter = new NestFullListViewAdapter<VisitModel>(R.layout.item_my_planoralready_visit, recordList) {

            @Override
            public void onBind(int pos, final VisitModel model, NestFullViewHolder holder) {
                holder.setText(R.id.tv_planVisitDate,model.getDate());
                FreeRecyclerView frv_recycler=(FreeRecyclerView)holder.getView(R.id.frv_recycler);
                // This local shadows the fragment field and holds the group's own visit rows.
                ArrayList<VisitContentModel> recordList=model.getVisitList();
                // A group with no rows hides its table but still gets a table adapter, built from
                // null.
                if(recordList!=null && recordList.size()>0){
                    holder.setVisible(R.id.frv_recycler,true);
                    initFreeRecyclerView(frv_recycler,recordList,pos);
                }else{
                    holder.setVisible(R.id.frv_recycler,false);
                    initFreeRecyclerView(frv_recycler,null,pos);
                }
            }




            // Builds a fresh TabAdapter for rv on every bind, wraps it so a title header row comes
            // first, and installs the wrapper.
            private void initFreeRecyclerView(FreeRecyclerView rv, List<VisitContentModel> recordModels, int pos){

                TabAdapter adapter = new TabAdapter<VisitContentModel>(recordModels, rv, R.layout.wide_item) {
                    @Override
                    public void onBindData(VisitContentModel recordModel, AdapterViewHolder holder, int position) {

                        TextView astv_sequence= (TextView) holder.getRootView().findViewById(R.id.astv_sequence);
                        // The sequence number is 1-based, so row position 0 shows "1".
                        astv_sequence.setText(position+1+"");
                        String allName=recordModel.getScreentoneName();

                        String lastName="";

                        String prefName="";

                        // Names longer than six characters are split across two lines. A
                        // nine-character name puts characters 0–5 in the main text and 6–8 in
                        // tv_secondTitle. A name of six or fewer leaves lastName empty, which
                        // hides the second line.
                        if(allName.length()>6){
                            prefName=allName.substring(0,6);
                            lastName=allName.substring(6);
                        }else{
                            prefName=allName;
                        }

                        holder.getTextView().setText(prefName);

                        TextView tv_secondTitle=(TextView)holder. getRootView().findViewById(R.id.tv_secondTitle);

                        if (TextUtils.isEmpty(lastName)) {
                            tv_secondTitle.setVisibility(View.GONE);
                        }else{
                            tv_secondTitle.setVisibility(View.VISIBLE);
                            tv_secondTitle.setText(lastName);
                        }


                        // Fills the first five tab cells in order: sign time, photo count, product
                        // count, competitor count and order cost.
                        TextView[] tab_tv = holder.getTab_tv();

                        tab_tv[0].setText(recordModel.getSignTime());
                        tab_tv[1].setText(recordModel.getPhotoCount()+"");
                        tab_tv[2].setText(recordModel.getProductCount()+"");
                        tab_tv[3].setText(recordModel.getCompetitorCount()+"");
                        String orderCost=recordModel.getOrderCost();
                        // The order cost is parsed as a number and shown with two decimals, so
                        // "12.5" becomes "¥ 12.50"; an empty or null cost shows "¥ 0.00".
                        if(!TextUtils.isEmpty(orderCost)){
                            tab_tv[4].setText(String.format("¥ %.2f", Double.valueOf(recordModel.getOrderCost())));
                        }else{
                            tab_tv[4].setText("¥ 0.00");
                        }

                    }

                    @Override
                    public void onItemClick(View v, VisitContentModel vistRecordModel, int row, int column) {
                        Intent visitIntent = new Intent(getActivity(), NewVisitActivity.class);

                        visitIntent.putExtra("screentoneName", vistRecordModel.getScreentoneName());
                        visitIntent.putExtra("screentoneNo", vistRecordModel.getScreentoneNo());
                        visitIntent.putExtra("visitNo", vistRecordModel.getVisitNo());

                        // Only the user who made the visit gets an editable screen; otherwise
                        // "isEditable" is not put at all.
                        if (SharedPrefereceHelper.getString("oa_userid", "").equals(vistRecordModel.getVisitUserId())) {
                            visitIntent.putExtra("isEditable",true);

                        }

                        // Builds one "lat,lng,name" entry, and a missing coordinate leaves its
                        // slot empty. For example, no latitude with longitude 120.1 and name Shop
                        // gives ",120.1,Shop".
                        StringBuilder stringBuilder=new StringBuilder();

                        if(TextUtils.isEmpty(vistRecordModel.getLat()) ){
                            stringBuilder.append("");
                        }else {
                            stringBuilder.append(vistRecordModel.getLat());
                        }

                        stringBuilder.append(",");

                        if(TextUtils.isEmpty(vistRecordModel.getLng())){
                            stringBuilder.append("");
                        }else{
                            stringBuilder.append(vistRecordModel.getLng());
                        }

                        stringBuilder.append(",");

                        stringBuilder.append(vistRecordModel.getScreentoneName());

                        // The entry is sent as a one-item list under "locationList".
                        ArrayList<String> latLngList=new ArrayList<>();
                        latLngList.add(stringBuilder.toString());

                        visitIntent.putExtra("locationList", latLngList);


                        getActivity().startActivity(visitIntent);
                    }

                    @Override
                    public void onItemLongClick(View v, VisitContentModel model, int row, int column) {

                    }

                    @Override
                    public int[] getLayoutIds() {
                        // The column layouts come from one shared constant, and getLayoutNum
                        // returns its length, so the two counts always match.
                        return SysConstants.ALREADY_VISIT_LAYOUTIDS;
                    }

                    @Override
                    public int getLayoutNum() {
                        return SysConstants.ALREADY_VISIT_LAYOUTIDS.length;
                    }


                };

                HeaderWrapper headerWrapper = new HeaderWrapper<>(rv, adapter);
                View titleView = View.inflate(getActivity(), R.layout.item_my_already_title_head,null  );
                headerWrapper.addHeaderView(titleView);

                rv.setAdapter(headerWrapper);
                // The same rv is bound again on each onBind, so the divider is added only the
                // first time; without this check every rebind would stack another divider.
                if (rv.getItemDecorationCount() == 0) {
                    rv.addItemDecoration(new DividerItemDecoration(getActivity(), 0,getResources().getColor(R.color.divider_color)));
                }
            }

        };

        nestFullListView.setAdapter(adapter);
    }


    @Override
    public void loadData() {

    }



    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_planoralready;
    }




    @Override
    public void parseResponse(NBRequest1 request) {
        DownLoadDialogUtils.dismissDialog();
        JSONObject obj = request.getJSONObject();
        String url=request.getUrl();
        if (obj != null) {
            boolean success=obj.optBoolean("success");
            if(success){
                // Responses for other urls are not parsed, but the refresh still completes below.
                if(url.equals("/app/BaseVisitInfo/get_visited_info.htk")){
                    // During a pull-down the current mode is PULL_FROM_START, so the old groups
                    // are dropped; during a pull-up the new groups are appended after them.
                    if(refresh_scrollview.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
                        recordList.clear();
                    }

                    int count=obj.optInt("count");

                    // A count of 0 turns pull-up off and ends paging; any other count lets the
                    // user load more.
                    if(count==0){
                        refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else {
                        refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    JSONArray visitArray=obj.optJSONArray("msg");

                    if(visitArray!=null) {

                        int length = visitArray.length();

                        for (int i = 0; i < length; i++) {
                            VisitModel visitModel = new VisitModel();

                            JSONObject visitObj = visitArray.optJSONObject(i);
                            String time = visitObj.optString("time");
                            visitModel.setDate(time);

                            if (i == length - 1) {
                                lastTime = time;
                            }

                            // A group with no "itemsList" array is still added, but without a
                            // visit list set on it.
                            JSONArray contentArray = visitObj.optJSONArray("itemsList");
                            if (contentArray != null) {
                                int contentLength = contentArray.length();
                                ArrayList<VisitContentModel> contentList = new ArrayList<>();
                                for (int j = 0; j < contentLength; j++) {
                                    JSONObject contentObj = contentArray.optJSONObject(j);
                                    VisitContentModel visitContentModel = JSONToClassUtils.toConversionVisitContentModel(contentObj);

                                    contentList.add(visitContentModel);
                                }
                                visitModel.setVisitList(contentList);
                            }

                            recordList.add(visitModel);


                        }

                        // The list is redrawn only when "msg" held an array.
                        nestFullListView.updateUI();
                    }


                }
            }else{
                // On failure the server's "msg" text is shown as the toast.
                Toast.makeText(getActivity(),obj.optString("msg"),Toast.LENGTH_SHORT).show();
            }
        }

        // Runs after success, failure and a null body alike, so the pull indicator always stops.
        refresh_scrollview.onRefreshComplete();

    }

    private void loadVisitData(String time) {
        DownLoadDialogUtils.showProgressDialog(getActivity());
        HashMap<String, String> map = new HashMap<>();
        // Falls back to the signed-in user's stored id when no user was passed in the arguments.
        if(TextUtils.isEmpty(visitRecordUserId)){
            map.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        }else {
            map.put("userId",visitRecordUserId);
        }
        map.put("type", "2");
        map.put("userType", "1");

        // An empty time, as in the pull-down case, sends no "lastTime", which requests the first
        // page.
        if(!TextUtils.isEmpty(time)){
            map.put("lastTime", time);
        }

        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(resultHandler,"/app/BaseVisitInfo/get_visited_info.htk",map,"POST","JSON");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A visit changed on a screen the records opened (request 1) reloads the list, as the plans' does.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refresh_scrollview.setRefreshing();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // An empty cursor reloads from the first page.
        loadVisitData("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Continues after the last group already shown.
        loadVisitData(lastTime);
    }

    @Override
    protected void netErrorOperation(NBRequest1 request) {
        // The dialog and the refresh state are cleared before delegating, so a failed load leaves
        // no spinner behind.
        DownLoadDialogUtils.dismissDialog();
        refresh_scrollview.onRefreshComplete();
        Toast.makeText(getActivity(), R.string.no_net_error, Toast.LENGTH_SHORT).show();

        super.netErrorOperation(request);
    }
}
