/*
 * Shows the visits made by a user's subordinates, grouped by date, in a pull-to-refresh list that
 * is filled page by page from the list endpoint. Each date group holds an inner list of
 * subordinates with their visit counts. Expanding a subordinate fetches that subordinate's visits
 * for the date from the detail endpoint and shows them as a table. Both kinds of request are sent
 * through NBRequest1 with the shared resultHandler, and parseResponse tells the replies apart by
 * URL. The visibility flag and detail list stored on each SingleSubVisitModel1 decide what the
 * adapters draw on every rebind, so each data change ends with notifyDataSetChanged on the outer
 * adapter.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.Intent;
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

public class SubordinateAlreadyVisitFragment extends SuperFragment1 implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Owns the outer list. Its mode decides whether a pull-up for the next page is offered at all.
     */
    private PullToRefreshListView pull_toRefreshView;
    private ListView lv_list;
    private SimpleDateFormat sdf;
    /**
     * One entry per date group, shared by reference with subAdapter. A pull-down clears it and a
     * pull-up appends to it.
     */
    private ArrayList<SubVisitModel> visitList = new ArrayList<>();
    private ListCommonAdapter<SubVisitModel> subAdapter;
    private String name;
    /**
     * Whose subordinates to list. When it is empty, loadSubVisitData falls back to the logged-in
     * user's id.
     */
    private String visitRecordUserId;
    // Detail requests still waiting for a reply, each with the subordinate row it was sent for.
    private HashMap<NBRequest1, SingleSubVisitModel1> pendingDetails = new HashMap<>();
    /**
     * Paging cursor: the date of the last group in the most recent list reply. It is sent as
     * lastTime on a pull-up.
     */
    private String stringDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (sdf == null) {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
        }
        // Both arguments are optional. A fragment created without arguments lists the logged-in
        // user's subordinates.
        Bundle bundle = getArguments();
        if (bundle != null) {
            name = bundle.getString("name");
            visitRecordUserId = bundle.getString("visitRecordUserId");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Hides the date selector from the shared layout and offers only pull-down until the first
     * reply shows whether more pages exist.
     */
    @Override
    public void initView() {
        mBaseView.findViewById(R.id.fl_date).setVisibility(View.GONE);
        pull_toRefreshView = (PullToRefreshListView) mBaseView.findViewById(R.id.scroll_parent);
        pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_toRefreshView.setOnRefreshListener(this);
        lv_list = pull_toRefreshView.getRefreshableView();
        initListView();
        // Starts the first load through the same pull-down callback that a user's pull would
        // trigger.
        pull_toRefreshView.setRefreshing();
    }

    /**
     * Binds each date group to item_sub. The nested subordinate list gets a fresh adapter every
     * time a group row is rebound.
     */
    private void initListView() {
        subAdapter = new ListCommonAdapter<SubVisitModel>(getActivity(), visitList, R.layout.item_sub) {
            @Override
            public void convert(ListCommonViewHolder holder, SubVisitModel item, final int listPos) {
                MyListView lv_sub = holder.getView(R.id.lv_sub);
                ArrayList<SingleSubVisitModel1> singleSubVisitList = item.getSubVisitList();
                final String date = item.getDate();
                holder.setText(R.id.tv_date, date);
                // Date groups with no subordinates show only the date, and the inner list is emptied.
                if (singleSubVisitList != null && singleSubVisitList.size() > 0) {
                    initMyListView(lv_sub, singleSubVisitList, listPos, date);
                } else {
                    lv_sub.setAdapter(null);
                }
            }
        };
        lv_list.setAdapter(subAdapter);
    }

    /**
     * Builds the adapter for one date group's subordinates. listPos and date are captured so that
     * a detail request knows which day it asks about.
     */
    private void initMyListView(MyListView lv_visited, ArrayList<SingleSubVisitModel1> singleSubVisitList, final int listPos, final String date) {
        ListCommonAdapter<SingleSubVisitModel1> lvAdapter = new ListCommonAdapter<SingleSubVisitModel1>(getActivity(), singleSubVisitList, R.layout.item_sub_visit_table) {
            @Override
            public void convert(final ListCommonViewHolder holder, final SingleSubVisitModel1 singleVisitModel, final int lvPos) {
                // Shows the name followed by the count in brackets, for example name(3) when
                // screentoneCount was 3.
                holder.setText(R.id.tv_name, String.format("%s(%d)",singleVisitModel.getName(),singleVisitModel.getVisitCount()));
                boolean isVisiable = singleVisitModel.isVisiable();
                FreeRecyclerView frv_recycler = holder.getView(R.id.frv_recycler);
                holder.getView(R.id.iv_down).setVisibility(View.VISIBLE);
                final ArrayList<VisitContentModel> subVisitList = singleVisitModel.getSubVisitList();
                // Binding with the row expanded but no details loaded starts a detail request. Its
                // reply sets the list and rebinds, so the next bind takes the else branch. An
                // empty reply clears the flag, which stops further requests.
                if (subVisitList == null) {
                    if (isVisiable) {
                        loadSingleSubVisitedData(singleVisitModel, listPos, lvPos, date);
                    }
                } else {
                    initFreeRecyclerView(frv_recycler, subVisitList, lvPos);
                }
                if (isVisiable) {
                    holder.getView(R.id.linear_content).setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.iv_down, R.drawable.new_arrowdown_gray);
                } else {
                    holder.getView(R.id.linear_content).setVisibility(View.GONE);
                    holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                }
                // Shared by the arrow and the name. When expanding a row whose details are not
                // loaded yet, the content stays hidden until the reply arrives and the rebind
                // shows it.
                View.OnClickListener downListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean visiable = singleVisitModel.isVisiable();
                        if (visiable) {
                            singleVisitModel.setVisiable(false);
                            holder.getView(R.id.linear_content).setVisibility(View.GONE);
                            holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                        } else {
                            singleVisitModel.setVisiable(true);
                            // subVisitList was captured when this row was bound. Details that
                            // arrived later are seen only after the rebind that
                            // notifyDataSetChanged causes.
                            if (subVisitList == null) {
                                loadSingleSubVisitedData(singleVisitModel, listPos, lvPos, date);
                            } else {
                                holder.getView(R.id.linear_content).setVisibility(View.VISIBLE);
                                holder.setImageResource(R.id.iv_down, R.drawable.new_arrowdown_gray);
                            }
                        }
                    }
                };
                holder.getView(R.id.iv_down).setOnClickListener(downListener);
                holder.getView(R.id.tv_name).setOnClickListener(downListener);

                // Opens the full visit record of this one subordinate, using the same extras this
                // fragment reads from its own arguments.
                holder.getView(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(SubordinateAlreadyVisitFragment.class.getSimpleName(), "=============更多");
                        Intent recordIntent = new Intent(getActivity(), MyVisitRecordActivity.class);
                        recordIntent.putExtra("name", singleVisitModel.getName());
                        recordIntent.putExtra("visitRecordUserId", singleVisitModel.getUserId());
                        getActivity().startActivity(recordIntent);
                    }
                });
            }

            // Draws one subordinate's visits as a table whose columns come from
            // SysConstants.ALREADY_VISIT_LAYOUTIDS.
            private void initFreeRecyclerView(FreeRecyclerView rv, List<VisitContentModel> subList, int nestPos) {
                TabAdapter tabAdapter = new TabAdapter<VisitContentModel>(subList, rv, R.layout.wide_item) {

                    @Override
                    public int[] getLayoutIds() {
                        return SysConstants.ALREADY_VISIT_LAYOUTIDS;
                    }

                    @Override
                    public int getLayoutNum() {
                        return SysConstants.ALREADY_VISIT_LAYOUTIDS.length;
                    }

                    @Override
                    public void onBindData(VisitContentModel recordModel, AdapterViewHolder holder, int position) {
                        TextView astv_sequence = (TextView) holder.getRootView().findViewById(R.id.astv_sequence);
                        // Row numbers are 1-based, so position 0 shows as 1.
                        astv_sequence.setText("" + (position + 1));
                        String allName = recordModel.getScreentoneName();
                        String prefName;
                        String lastName = "";
                        // Long names are split over two lines: a 10-character name shows its first
                        // 6 characters on the main line and the remaining 4 on tv_secondTitle,
                        // which is hidden when nothing remains.
                        if (allName.length() > 6) {
                            prefName = allName.substring(0, 6);
                            lastName = allName.substring(6);
                        } else {
                            prefName = allName;
                        }
                        holder.getTextView().setText(prefName);
                        TextView tv_secondTitle = (TextView) holder.getRootView().findViewById(R.id.tv_secondTitle);
                        if (TextUtils.isEmpty(lastName)) {
                            tv_secondTitle.setVisibility(View.GONE);
                        } else {
                            tv_secondTitle.setVisibility(View.VISIBLE);
                            tv_secondTitle.setText(lastName);
                        }
                        TextView[] tab_tv = holder.getTab_tv();
                        // Five cells per row, in this order: sign time, photo count, product
                        // count, competitor count and order cost.
                        tab_tv[0].setText(recordModel.getSignTime());
                        tab_tv[1].setText("" + recordModel.getPhotoCount());
                        tab_tv[2].setText("" + recordModel.getProductCount());
                        tab_tv[3].setText("" + recordModel.getCompetitorCount());
                        // The cost is parsed as a number and shown with two decimals, so "12.5"
                        // becomes "¥ 12.50". A missing or empty cost shows as zero.
                        String orderCost = recordModel.getOrderCost();
                        if (!TextUtils.isEmpty(orderCost)) {
                            tab_tv[4].setText(String.format("¥ %.2f", Double.valueOf(recordModel.getOrderCost())));
                        } else {
                            tab_tv[4].setText("¥ 0.00");
                        }
                    }

                    @Override
                    public void onItemClick(View v, VisitContentModel model, int row, int column) {
                        Intent visitIntent = new Intent(getActivity(), NewVisitActivity.class);
                        visitIntent.putExtra("screentoneName", model.getScreentoneName());
                        visitIntent.putExtra("screentoneNo", model.getScreentoneNo());
                        visitIntent.putExtra("visitNo", model.getVisitNo());
                        String visitUserId = model.getVisitUserId();
                        String user_id = SharedPrefereceHelper.getString("oa_userid", "");
                        if (user_id.equals(visitUserId)) {
                            visitIntent.putExtra("isEditable", true);
                        }
                        // Builds a single "lat,lng,name" entry. A missing coordinate leaves its
                        // slot empty, so with no latitude the entry reads ",lng,name".
                        StringBuilder stringBuilder = new StringBuilder();
                        String signLat = model.getLat();
                        if (TextUtils.isEmpty(signLat)) {
                            stringBuilder.append("");
                        } else {
                            stringBuilder.append(model.getLat());
                        }
                        stringBuilder.append(",");
                        String signLng = model.getLng();
                        if (TextUtils.isEmpty(signLng)) {
                            stringBuilder.append("");
                        } else {
                            stringBuilder.append(model.getLng());
                        }
                        stringBuilder.append(",");
                        stringBuilder.append(model.getScreentoneName());
                        ArrayList<String> latLngList = new ArrayList<>();
                        latLngList.add(stringBuilder.toString());
                        visitIntent.putExtra("locationList", latLngList);
                        getActivity().startActivity(visitIntent);
                    }

                    @Override
                    public void onItemLongClick(View v, VisitContentModel model, int row, int column) {

                    }
                };
                // Wraps the table adapter so that a title row is shown above the data rows.
                HeaderWrapper headerWrapper = new HeaderWrapper<>(rv, tabAdapter);
                //添加头布局
                View titleView = View.inflate(getActivity(), R.layout.item_my_already_title_head, null);
                headerWrapper.addHeaderView(titleView);
                rv.setAdapter(headerWrapper);
                // The decoration is added only the first time this runs for a RecyclerView.
                if (rv.getItemDecorationCount() == 0) {
                    rv.addItemDecoration(new DividerItemDecoration(getActivity(), 0, getResources().getColor(R.color.divider_color), false));
                }
            }
        };
        lv_visited.setAdapter(lvAdapter);
    }

    /**
     * Asks for one subordinate's visits on one date, with type 2 as in the list request. The
     * request goes into pendingDetails before it is sent so that parseResponse can match the reply
     * to this row. The two position arguments are not used here.
     */
    private void loadSingleSubVisitedData(SingleSubVisitModel1 model, int outPosition, int innerPosition, String stringDate) {
        showProgressDialog("加载中...", true);
        HashMap<String, String> data = new HashMap<>();
        data.put("time", stringDate);
        data.put("userId", model.getUserId());
        data.put("type", "2");
        NBRequest1 request1 = new NBRequest1();
        pendingDetails.put(request1, model);
        request1.sendRequest(resultHandler, "/app/BaseVisitInfo/get_sub_visited_info.htk", data, "POST", "JSON");
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_fl_subplanvisit;
    }

    /**
     * Loading is started by the pull-to-refresh callbacks instead.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void dissmisshead() {

    }

    /**
     * Handles the replies to both requests. The progress dialog is dismissed at the end on every
     * path, including the early return for an empty detail reply.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        String url = request.getUrl();
        JSONObject jsonObject = request.getJSONObject();
        if (jsonObject != null) {
            boolean success = jsonObject.optBoolean("success");
            if (success) {
                if (url.equals("/app/BaseVisitInfo/get_sub_visited.htk")) {
                    // Only a pull-down replaces the groups. A pull-up keeps them and appends the
                    // next page.
                    if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        visitList.clear();
                    }
                    pull_toRefreshView.onRefreshComplete();
                    int count = jsonObject.optInt("count");
                    // A count of zero turns off pulling up, so no further page is requested. Any
                    // other count allows both directions.
                    if (count == 0) {
                        pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        pull_toRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    JSONArray subArray = jsonObject.optJSONArray("msg");
                    if (subArray != null) {
                        int subLength = subArray.length();
                        for (int i = 0; i < subLength; i++) {
                            SubVisitModel subVisitModel = new SubVisitModel();
                            JSONObject object = subArray.optJSONObject(i);
                            String time = object.optString("time");
                            subVisitModel.setDate(time);
                            // Keeps the last group's date as the cursor for the next page. A reply
                            // with no groups leaves the cursor unchanged.
                            if (i == subLength - 1) {
                                stringDate = time;
                            }
                            JSONArray listArray = object.optJSONArray("list");
                            // A group without a list array is added with a null subordinate list,
                            // which convert draws as an empty group.
                            if (listArray != null) {
                                int listLength = listArray.length();
                                ArrayList<SingleSubVisitModel1> singleSubModels = new ArrayList<>();
                                for (int j = 0; j < listLength; j++) {
                                    SingleSubVisitModel1 model = new SingleSubVisitModel1();
                                    JSONObject subInfoObj = listArray.optJSONObject(j);
                                    model.setUserId(subInfoObj.optString("visitUserId"));
                                    model.setName(subInfoObj.optString("visitName"));
                                    model.setVisitCount(subInfoObj.optInt("screentoneCount"));
                                    singleSubModels.add(model);
                                }
                                subVisitModel.setSubVisitList(singleSubModels);
                            }
                            visitList.add(subVisitModel);
                        }
                    }
                    subAdapter.notifyDataSetChanged();
                } else if (url.equals("/app/BaseVisitInfo/get_sub_visited_info.htk") && pendingDetails.containsKey(request)) {
                    JSONArray contentArray = jsonObject.optJSONArray("msg");
                    // The response goes to the row its request was sent for, not anything in the reply.
                    SingleSubVisitModel1 singleSubVisitModel1 = pendingDetails.remove(request);  // 显示明细信息框
                    // The row is marked expanded before the content is checked. An empty or
                    // missing reply collapses it again.
                    singleSubVisitModel1.setVisiable(true);
                    if (contentArray != null) {
                        int length = contentArray.length();
                        if (length == 0) {
                            singleSubVisitModel1.setVisiable(false);
                            ToastUtils.showToast(getActivity(), "该下属当前无拜访记录！！");
                            dismissProgressDialog();
                            return;
                        }
                        ArrayList<VisitContentModel> visitContentModels = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = contentArray.optJSONObject(i);
                            VisitContentModel visitContentModel = JSONToClassUtils.toConversionVisitContentModel(object);
                            visitContentModels.add(visitContentModel);
                        }
                        singleSubVisitModel1.setSubVisitList(visitContentModels);
                    } else {
                        singleSubVisitModel1.setVisiable(false);
                        ToastUtils.showToast(getActivity(), "该下属当前无拜访记录！！");
                    }
                    // Rebinds through the outer adapter, since the inner adapters are rebuilt from
                    // the models during the outer bind.
                    subAdapter.notifyDataSetChanged();
                }
            } else {
                // Any failed reply stops the refresh spinner, whichever request it answered. The
                // server's message is shown when it sends one.
                pull_toRefreshView.onRefreshComplete();
                String msg = jsonObject.optString("msg");
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToast(getActivity(), "加载失败");
                } else {
                    ToastUtils.showToast(getActivity(), msg);
                }
            }
        } else {
            // A reply that could not be read as JSON ends the refresh with a generic error.
            pull_toRefreshView.onRefreshComplete();
            ToastUtils.showToast(getActivity(), "数据加载错误！!");
        }
        dismissProgressDialog();
    }

    @Override
    protected void netErrorOperation(NBRequest1 request) {
        pull_toRefreshView.onRefreshComplete();
        dismissProgressDialog();
        Toast.makeText(getActivity(), R.string.no_net_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void notifyData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Loads the page that follows the last date already shown.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadSubVisitData(stringDate);
    }

    /**
     * An empty lastTime leaves the cursor out of the request, which asks for the first page.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadSubVisitData("");
    }

    /**
     * Builds the paged list request: whose subordinates, type 2, an optional cursor and a page
     * size. The reply is handled in parseResponse.
     */
    private void loadSubVisitData(String lastTime) {
        HashMap<String, String> data = new HashMap<>();
        if (TextUtils.isEmpty(visitRecordUserId)) {
            data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        } else {
            data.put("userId", visitRecordUserId);
        }
        data.put("type", "2");
        if (!TextUtils.isEmpty(lastTime)) {
            data.put("lastTime", lastTime);
        }
        // Page size of ten date groups per request.
        data.put("limit", "10");
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(resultHandler, "/app/BaseVisitInfo/get_sub_visited.htk", data, "POST", "JSON");
    }
}
