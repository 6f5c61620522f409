/*
 * Shows a user's planned visits grouped by date inside a pull-to-refresh scroll view, with each
 * date row holding a table of visit entries. A pull down loads the first page, and a pull up
 * passes the time of the last date group received as a paging cursor. parseResponse handles the
 * replies for loading, cancelling and saving a route by comparing the request URL. Tapping an
 * entry opens NewVisitActivity with request code 1. A long press lets the creator cancel an
 * unvisited plan; its indices are kept in fields until the close reply marks the entry with status
 * 3. visitList is shared between the adapter and the response parser, and updateUI redraws after
 * each change.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.MyVisitRecordActivity;
import com.dorvonor.china.jstx.activity.NewVisitActivity;
import com.dorvonor.china.jstx.model.VisitContentModel;
import com.dorvonor.china.jstx.model.VisitModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.DownLoadDialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.ToastUtils;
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

public class MyPlanVisitFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener2 {

    /**
     * Backing list handed to the adapter once; parseResponse clears and fills this same instance,
     * so the field must never be reassigned or the adapter would keep showing the old list.
     */
    private ArrayList<VisitModel> visitList = new ArrayList<>();
    private PullToRefreshScrollView refresh_scrollview;
    private NestFullListView nestFullListView;
    private NestFullListViewAdapter<VisitModel> adapter;
    private SimpleDateFormat sdf;
    /**
     * Time of the last date group in the most recent reply, sent as lastTime on a pull up to fetch
     * the next page.
     */
    private String lastTime = "";
    /**
     * Whose records are shown; when empty, loadVisitData and the save-route check fall back to the
     * stored oa_userid, meaning the current user's own records.
     */
    private String visitRecordUserId;
    private String name;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_planoralready;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Arguments are read before delegating to the base class, so name and visitRecordUserId
        // are set before any load is requested.
        Bundle bundle = getArguments();
        if(null != bundle) {
            name = bundle.getString("name");
            visitRecordUserId = bundle.getString("visitRecordUserId");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView() {
        refresh_scrollview = (PullToRefreshScrollView) mBaseView.findViewById(R.id.refresh_scrollview);
        // Starts with pull-down only; parseResponse switches to BOTH once a reply reports a
        // nonzero count, which enables pull-up paging.
        refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refresh_scrollview.setOnRefreshListener(this);
        initListView();
        // Putting the view into the refreshing state fires onPullDownToRefresh, which performs the
        // first load with an empty time.
        refresh_scrollview.setRefreshing();
    }

    private void initListView() {
        nestFullListView = (NestFullListView)mBaseView.findViewById(R.id.cstFullShowListView);
        adapter = new NestFullListViewAdapter<VisitModel>(R.layout.item_my_planoralready_visit, visitList) {
            @Override
            public void onBind(final int pos, final VisitModel model, NestFullViewHolder holder) {
                final ArrayList<VisitContentModel> recordList = model.getVisitList();
                holder.setText(R.id.tv_planVisitDate, model.getDate());
                // The save-route link appears only when the date has at least one entry and the
                // viewer is looking at their own records, either because no visitRecordUserId was
                // given or because it equals the stored oa_userid.
                if(TextUtils.isEmpty(visitRecordUserId) && null != recordList && recordList.size() != 0){
                    holder.setVisible(R.id.tv_saveRoute, true);
                }else if(SharedPrefereceHelper.getString("oa_userid","").equals(visitRecordUserId) && null != recordList && recordList.size() != 0){
                    holder.setVisible(R.id.tv_saveRoute,true);
                } else {
                    holder.setVisible(R.id.tv_saveRoute,false);
                }
                FreeRecyclerView frv_recycler = (FreeRecyclerView) holder.getView(R.id.frv_recycler);
                // A table is built even when hidden, with a null list, so any adapter set earlier
                // on this view is replaced.
                if (null != recordList && recordList.size() > 0) {
                    holder.setVisible(R.id.frv_recycler, true);
                    initFreeRecyclerView(frv_recycler, recordList, pos);
                } else {
                    holder.setVisible(R.id.frv_recycler, false);
                    initFreeRecyclerView(frv_recycler, null, pos);
                }
                holder.getView(R.id.tv_saveRoute).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showChangeContentDialog(getActivity(), model.getDate()+"路线","重新命名为", "确定", "取消", new DialogUtils.DialogClickReturnResultCallBack() {
                            @Override
                            public void cancleClick(Dialog dialog, String result) {
                                dialog.dismiss();
                            }

                            @Override
                            public void okClick(Dialog dialog, String result) {
                                    dialog.dismiss();
                                   // An empty name falls back to the default title, so a date D
                                   // becomes "D路线".
                                   String s = TextUtils.isEmpty(result)?model.getDate()+"路线":result;
                                   saveRounte(s,recordList);
                            }
                        });
                    }
                });
            }

            // Builds a fresh TabAdapter and HeaderWrapper on every bind; pos is the date group's
            // index in visitList and is carried into cancelVisitPlan.
            private void initFreeRecyclerView(FreeRecyclerView rv, List<VisitContentModel> recordModels, final int pos) {
                TabAdapter adapter = new TabAdapter<VisitContentModel>(recordModels, rv, R.layout.wide_item) {
                    @Override
                    public void onBindData(final VisitContentModel recordModel, AdapterViewHolder holder, int position) {
                        TextView astv_sequence = (TextView) holder.getRootView().findViewById(R.id.astv_sequence);
                        // The sequence column shows position + 1, so position 0 displays "1".
                        astv_sequence.setText((position + 1) + "");

                        String allName = recordModel.getScreentoneName();
                        String lastName = "";
                        String prefName;
                        // Names longer than six characters are split: the first six go in the main
                        // cell and the rest in the second title. An eight-character name gives a
                        // six-character title and a two-character remainder. A name of six or
                        // fewer characters leaves the remainder empty, so the second title is
                        // hidden.
                        if (allName.length() > 6) {
                            prefName = allName.substring(0, 6);
                            lastName = allName.substring(6);
                        } else  {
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
                        // Status codes map to labels and colours: 0 not visited, 1 in progress, 2
                        // visited, 3 cancelled; any other value leaves the cell as it was.
                        int status = recordModel.getVisitStatus();
                        if (status == 0) {
                            holder.getTab_tv()[0].setText( "未拜访");
                            holder.getTab_tv()[0].setTextColor(getResources().getColor(R.color.matter_title_gray));
                        } else if (status == 1) {
                            holder.getTab_tv()[0].setText( "拜访中");
                            holder.getTab_tv()[0].setTextColor(getResources().getColor(R.color.sequence_color));
                        } else if (status == 2) {
                            holder.getTab_tv()[0].setText( "已拜访");
                            holder.getTab_tv()[0].setTextColor(getResources().getColor(R.color.textcolor_gray));
                        } else if (status == 3) {
                            holder.getTab_tv()[0].setText("已取消");
                            holder.getTab_tv()[0].setTextColor(getResources().getColor(R.color.textcolor_gray));
                        }
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_littlestar);
                        // setCompoundDrawables draws with the drawable's own bounds, so without
                        // setting them the star would have zero size and not appear.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        // Columns 1 to 4 show the star only when the matching flag equals exactly
                        // 1; the same Drawable instance is shared by all four cells.
                        holder.getTab_tv()[1].setCompoundDrawables(1 == recordModel.getCheckIn()?drawable:null,null,null,null);
                        holder.getTab_tv()[2].setCompoundDrawables(1 == recordModel.getPromotion()?drawable:null,null,null,null);
                        holder.getTab_tv()[3].setCompoundDrawables(1 == recordModel.getOrderForm()?drawable:null,null,null,null);
                        holder.getTab_tv()[4].setCompoundDrawables(1 == recordModel.getStock()?drawable:null,null,null,null);
                        holder.getTab_tv()[5].setText(recordModel.getRemark());
                    }

                    @Override
                    public void onItemClick(View v, final VisitContentModel model, int row, final int col) {
                        Intent visitIntent = new Intent(getActivity(), NewVisitActivity.class);
                        visitIntent.putExtra("screentoneName", model.getScreentoneName());
                        visitIntent.putExtra("screentoneNo", model.getScreentoneNo());
                        visitIntent.putExtra("visitNo", model.getVisitNo());

                        // isEditable is added only when the current user is the visit's assignee;
                        // otherwise the extra is absent.
                        if (SharedPrefereceHelper.getString("oa_userid", "").equals(model.getVisitUserId())) {
                            visitIntent.putExtra("isEditable",true);
                        }
                        // Builds "lat,lng,name" with an empty field for a missing coordinate; no
                        // latitude with lng 120.1 and name A gives ",120.1,A".
                        StringBuilder stringBuilder = new StringBuilder();
                        if (TextUtils.isEmpty(model.getLat())) {
                            stringBuilder.append("");
                        } else {
                            stringBuilder.append(model.getLat());
                        }
                        stringBuilder.append(",");
                        if (TextUtils.isEmpty(model.getLng())) {
                            stringBuilder.append("");
                        } else {
                            stringBuilder.append(model.getLng());
                        }
                        stringBuilder.append(",");
                        stringBuilder.append(model.getScreentoneName());
                        ArrayList<String> latLngList = new ArrayList<String>();
                        latLngList.add(stringBuilder.toString());
                        visitIntent.putExtra("locationList", latLngList);
                        // Request code 1 matches the case handled in onActivityResult, which
                        // reloads the list after a successful edit.
                        getActivity().startActivityForResult(visitIntent, 1);
                    }

                    @Override
                    public void onItemLongClick(View v, final VisitContentModel model, final int row, int col) {
                        String createUserId = model.getCreateUserId();
                        // Cancelling is offered only to the plan's creator and only while the
                        // status is 0 (not visited).
                        if (SharedPrefereceHelper.getString("oa_userid", "").equals(createUserId)) {
                            if (model.getVisitStatus() == 0) {
                                DialogUtils.showAlertDialog(getActivity(), "取消拜访", "您是否要取消该次拜访计划?", new DialogUtils.ClickCallBack() {
                                    @Override
                                    public void cancleClick() {

                                    }

                                    @Override
                                    public void okClick() {
                                        // row 0 is the header view
                                        if (row >= 1) {
                                            // row - 1 turns the table row into an index into the
                                            // date's entry list; pos selects the date group in
                                            // visitList.
                                            cancelVisitPlan(model, pos, row-1);
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public int[] getLayoutIds() {
                        return SysConstants.PLAN_VISIT_LAYOUTIDS;
                    }

                    @Override
                    public int getLayoutNum() {
                        return SysConstants.PLAN_VISIT_LAYOUTIDS.length;
                    }
                };
                // The wrapper places the title view as row 0, which is why data rows start at 1 in
                // the long-press handler.
                HeaderWrapper headerWrapper = new HeaderWrapper(rv, adapter);
                View titleView = View.inflate(getActivity(), R.layout.item_end_customer_title_head, null);
                headerWrapper.addHeaderView(titleView);
                rv.setAdapter(headerWrapper);
                // rv persists across rebinds, so the divider is added only once; adding it again
                // would stack duplicate dividers.
                if (rv.getItemDecorationCount() == 0) {
                    rv.addItemDecoration(new DividerItemDecoration(getActivity(), 0, getResources().getColor(R.color.divider_color)));
                }
            }
        };
        nestFullListView.setAdapter(adapter);
    }

    /**
     * Serialises the date's whole entry list with Gson as "data" and posts it with the current
     * user and the chosen route name; the reply is handled in parseResponse under the
     * save_route_info URL.
     */
    private void saveRounte(final String result, final ArrayList<VisitContentModel> recordList) {
        ToastUtils.showToast(getActivity(),"保存"+result);
        HashMap<String,String> map = new HashMap<>();
        Gson gson = new Gson();
        String detail = gson.toJson(recordList);
        map.put("data",detail);
        map.put("userId", SharedPrefereceHelper.getString("oa_userid",""));
        map.put("routeName",result);
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(resultHandler,"/app/BaseVisitCreate/save_route_info.htk",map,"POST","JSON");
    }

    private int cancelOutPos;
    private int cancelInnerPos;
    private void cancelVisitPlan (final VisitContentModel model,final int outPos,final int innerPos) {
        // The reply carries only the request, so the target date and entry indices are stored here
        // for parseResponse; a newer cancel overwrites them.
        this.cancelOutPos = outPos;
        this.cancelInnerPos = innerPos;
        showProgressDialog("拜访计划取消中...", true);
        HashMap<String, String> map = new HashMap<>();
        map.put("visitNo", model.getVisitNo());
        // Sends the creator's id, which the long-press handler has already required to equal the
        // current user.
        map.put("userId", model.getCreateUserId());
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(resultHandler, "/app/VisitManage/closeVisit.htk", map, "POST", "JSON");
    }

    private int canclePos;
    @Override
    public void parseResponse(NBRequest1 request) {
        // The progress dialog is dismissed first for every reply, whether it succeeds or fails.
        dismissProgressDialog();
        JSONObject object = request.getJSONObject();
        String url = request.getUrl();
        if (null != object) {
            boolean success = object.optBoolean("success");
            if (success) {
                if (url.equals("/app/BaseVisitInfo/get_visited_info.htk")) {
                    // Only a pull down clears the list; a pull up keeps the loaded groups and
                    // appends the new page.
                    if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        visitList.clear();
                    }
                    int count = object.optInt("count");
                    // A count of 0 turns off pull-up paging, because there is nothing further to
                    // fetch.
                    if (count == 0) {
                        refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    JSONArray visitArray = object.optJSONArray("msg");
                    if(null != visitArray) {
                        int length = visitArray.length();
                        for (int i = 0; i < length; i++) {
                            VisitModel visitModel = new VisitModel();
                            JSONObject visitObj = visitArray.optJSONObject(i);
                            String time = visitObj.optString("time");
                            visitModel.setDate(time);
                            // The last group's time becomes the cursor for the next pull up; an
                            // empty page leaves the previous cursor in place.
                            if (i == length - 1) {
                                lastTime = time;
                            }
                            JSONArray contentArray = visitObj.optJSONArray("itemsList");
                            // Groups without an itemsList are still added, but no entry list is
                            // set on them, so the date shows no table.
                            if (null != contentArray) {
                                int contentLength = contentArray.length();
                                ArrayList<VisitContentModel> contentList = new ArrayList<VisitContentModel>();
                                for (int j = 0; j < contentLength; j++) {
                                    JSONObject contentObj = contentArray.optJSONObject(j);
                                    VisitContentModel visitContentModel = JSONToClassUtils.toConversionVisitContentModel(contentObj);
                                    contentList.add(visitContentModel);
                                }
                                visitModel.setVisitList(contentList);
                            }
                            visitList.add(visitModel);
                        }
                        nestFullListView.updateUI();
                    }
                } else if (url.equals("/app/VisitManage/closeVisit.htk")) {
                    ToastUtils.showToast(getActivity(), "拜访计划取消成功");
                    // cancelOutPos and cancelInnerPos index the lists as they stand now; the local
                    // visitList below is the date group's entry list and shadows the field.
                    VisitModel visitModel = visitList.get(cancelOutPos);
                    ArrayList<VisitContentModel> visitList = visitModel.getVisitList();
                    // The size check skips the update when the stored inner index is past the end
                    // of the entry list.
                    if (null != visitList && visitList.size() > cancelInnerPos) {
                        VisitContentModel visitContentModel = visitList.get(cancelInnerPos);
                        // Status 3 renders as cancelled on the next redraw, so no reload is
                        // needed.
                        visitContentModel.setVisitStatus(3);
                    }
                    visitModel.setVisitList(visitList);
                    ((MyVisitRecordActivity)getActivity()).changeStatus(true);
                    nestFullListView.updateUI();
                } else if(url.equals("/app/BaseVisitCreate/save_route_info.htk")) {
                    ToastUtils.showToast(getActivity(),object.optString("msg"));
                }
            } else {
                // Failure messages are chosen by request URL; a failed list load falls through to
                // the generic error toast.
                if (url.equals("/app/VisitManage/closeVisit.htk")) {
                    ToastUtils.showToast(getActivity(),"取消计划失败");
                } else if(url.equals("/app/BaseVisitCreate/save_route_info.htk")){
                    ToastUtils.showToast(getActivity(),"路线保存失败");
                } else {
                    Toast.makeText(getActivity(), "数据返回错误！！", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // A null JSON body is reported with the same per-URL messages as an explicit failure.
            if (url.equals("/app/VisitManage/closeVisit.htk")) {
                ToastUtils.showToast(getActivity(),"取消计划失败");
            }else if(url.equals("/app/BaseVisitCreate/save_route_info.htk")) {
                ToastUtils.showToast(getActivity(),"路线保存失败");
            } else {
                Toast.makeText(getActivity(), "数据返回错误！！", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs after every reply, including cancel and save, so the refresh spinner always stops.
        refresh_scrollview.onRefreshComplete();
    }

    @Override
    protected void netErrorOperation(NBRequest1 request) {
        // On a network failure the spinner is also stopped, so the user can pull again.
        Toast.makeText(getActivity(), R.string.no_net_error, Toast.LENGTH_SHORT).show();
        DownLoadDialogUtils.dismissDialog();
        refresh_scrollview.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // An empty time makes loadVisitData omit lastTime, which requests the first page.
        loadVisitData("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadVisitData(lastTime);
    }

    private void loadVisitData(String time) {
        showProgressDialog("加载中...", true);
        HashMap<String, String> data = new HashMap<>();
        // Requests the current user's data unless another user's id came in the fragment
        // arguments.
        if(TextUtils.isEmpty(visitRecordUserId)) {
            data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        }else {
            data.put("userId", visitRecordUserId);
        }
        data.put("type", "");
        data.put("userType","1");
        // lastTime is sent only for paging; a first-page request leaves the key out entirely.
        if(!TextUtils.isEmpty(time)) {
            data.put("lastTime", time);
        }
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(resultHandler, "/app/BaseVisitInfo/get_visited_info.htk", data, "POST", "JSON");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only an OK result from NewVisitActivity triggers a reload, which starts again
                // from the first page through onPullDownToRefresh.
                if (resultCode == Activity.RESULT_OK) {
                    refresh_scrollview.setRefreshing();
                }
                break;
        }
    }

    @Override
    public void loadData() {

    }
}
