/*
 * Shows the user's saved visit routes page by page, lets them expand one route to fetch its stops,
 * tick stops and set visit tasks and a remark for each, rename or delete routes, pick a plan date,
 * and post the ticked stops as new visit plans. Requests go out through NBRequest1 with m_handler,
 * and replies are handled in parseResponse, which branches on the request URL. Because replies
 * arrive later, the row a request acts on is saved in a field first (loadRoutePos, editRoutePos,
 * deletePos, editName) and read back when the reply lands. routeList backs the outer list,
 * mCurrentCheckPos marks the one chosen route, and checkDataMap keeps the ticked stops per route
 * id for the finish button.
 */
package com.dorvonor.china.jstx.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xrefreshlayout.XRefreshLayout;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CommonRecyclerSimpleTypeAdapter;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;
import com.dorvonor.china.jstx.model.RouteModel;
import com.dorvonor.china.jstx.model.VisitCommonModel;
import com.dorvonor.china.jstx.model.VisitPlanModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DateUtil;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.BaseRecyclerView;
import com.dorvonor.china.other.RecyclerViewCommonDivider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路线
 */

public class RouteActivity extends NBActivity1 implements XRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Backs the outer adapter. Every stored position (mCurrentCheckPos, deletePos, editRoutePos,
     * loadRoutePos) indexes into this list, so clearing or shrinking it can leave those values
     * pointing past the end.
     */
    private ArrayList<RouteModel> routeList = new ArrayList<>();
    private CommonRecyclerSimpleTypeAdapter routeAdapter;
    private BaseRecyclerView bRecv_route;
    /**
     * Last page number taken into routeList; onLoadMore asks for start + 1. It moves forward only
     * when a load-more reply holds a full 20 rows. For example, after the first load start is 1, a
     * pull-up asks for page 2, and 20 rows set start to 2, while 7 rows leave it at 1 and turn
     * load-more off.
     */
    private int start;
    private Button btn_file;
    private XRefreshLayout xRefreshLayout;
    private TextView tv_time;
    /**
     * Date the picker opens on; starts as now and is replaced in onDateSet.
     */
    private Date selectDate;
    /**
     * Month-day label shown in tv_time, built with the zero-based month plus one.
     */
    private String dateTime;
    private SimpleDateFormat sdf;
    /**
     * Plan date sent as planTime for every stop in createPlanVisit; its format comes from
     * DateUtil.getStringDate.
     */
    private String stringDate;
    /**
     * Ticked stops per route id. It is keyed by id rather than position so entries survive rows
     * shifting after a delete; the finish button reads the entry of the chosen route.
     */
    private HashMap<String, ArrayList<VisitPlanModel>> checkDataMap = new HashMap<>();
    /**
     * Index in routeList of the single chosen route, or -1 for none. It is reset to -1 whenever a
     * refresh clears routeList.
     */
    private int mCurrentCheckPos = -1;
    /**
     * Row to drop from routeList when the delete reply succeeds; set in the dialog's okClick
     * before deleteRoute runs.
     */
    private int deletePos;
    /**
     * New name held until the rename reply arrives, then written into the row at editRoutePos.
     */
    private String editName;
    private int editRoutePos;
    /**
     * Row that the next route-details reply is written into; one value only, so it always holds
     * the most recently requested row.
     */
    private int loadRoutePos;

    /**
     * initView must run first because setDataAdapter and setListener use the views it finds. The
     * adapter is attached before the first load so the list reply has an adapter to notify.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        initView();
        setDataAdapter();
        setListener();
        loadRouteData(1);
    }

    /**
     * Sets today as the default plan date. For example, on 9 March Calendar.MONTH gives 2, so the
     * label reads "3月9日" and getStringDate receives (year, 2, 9).
     */
    private void initView() {
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        selectDate = c.getTime();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        dateTime = (month + 1) + "月" + day + "日";
        stringDate = DateUtil.getStringDate(year, month, day);
        TextView client = (TextView) findViewById(R.id.client);
        client.setText("选择路线");
        btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setText("完成");
        //时间
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setText(dateTime);
        //列表
        bRecv_route = (BaseRecyclerView) findViewById(R.id.bRecv_route);
        // Without an item animator, the notifyItemChanged calls below redraw rows in place instead
        // of running the default change animation.
        bRecv_route.setItemAnimator(null);
        xRefreshLayout = (XRefreshLayout) findViewById(R.id.xRefreshLayout);
    }

    private void setListener() {
        xRefreshLayout.setOnRefreshListener(this);
        btn_file.setOnClickListener(this);
        tv_time.setOnClickListener(this);
    }

    /**
     * Page 1 is used for the first load and for pull-to-refresh; load-more passes start + 1. The
     * limit of 20 must match the length == 20 test in parseResponse, which decides whether more
     * pages exist. The user id is read from preferences, with "" if it was never stored.
     */
    private void loadRouteData(int page) {
        showProgressDialog("加载中...", true);
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        map.put("start", page + "");
        map.put("limit", "20");
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/BaseVisitInfo/get_route_list.htk", map, "POST", "JSON");
    }

    /**
     * Runs for every reply, whatever its URL, so the progress dialog is dismissed first. With a
     * success flag, the reply is applied by URL; without it, the server's msg is shown; with no
     * JSON object at all, a generic error toast is shown.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        if (object != null) {
            boolean success = object.optBoolean("success");
            if (success) {
                // Page-size rule: exactly 20 rows keeps load-more on, 0 to 19 rows turns it off,
                // and a missing msg array is handled like an empty page. A pull-up appends; the
                // first load and pull-down clear routeList and the chosen route first.
                if (url.equals("/app/BaseVisitInfo/get_route_list.htk")) {
                    //路线返回
                    JSONArray array = object.optJSONArray("msg");
                    if (array != null) {
                        int length = array.length();
                        if (length == 20) {//要加载更多
                            if (xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {//如果是上拉加载
                                // A full page came from a pull-up, so start becomes the page just
                                // received and the next pull-up asks for the one after.
                                start++;
                            } else {//下拉刷新和第一次加载
                                // A refresh replaces the list, so the old chosen index no longer
                                // matches a row and is dropped.
                                routeList.clear();
                                mCurrentCheckPos = -1;
                                start = 1;
                            }
                            xRefreshLayout.completeRefresh();
                            xRefreshLayout.setLoadMore(true);
                        } else if (length == 0) {//一条没有
                            if (xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {//如果是上拉加载
                                ToastUtils.showToast(RouteActivity.this, "暂无更多路线可加载");
                            } else {//下拉刷新和第一次加载
                                start = 1;
                                routeList.clear();
                                mCurrentCheckPos = -1;
                                ToastUtils.showToast(RouteActivity.this, "您尚未保存路线，请在拜访记录添加");
                            }
                            xRefreshLayout.completeRefresh();
                            xRefreshLayout.setLoadMore(false);
                        } else {//0~20
                            if (xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {//如果是上拉加载  不用加长度
                            } else {
                                start = 1;
                                routeList.clear();
                                mCurrentCheckPos = -1;
                            }
                            xRefreshLayout.completeRefresh();
                            xRefreshLayout.setLoadMore(false);//让他不加载了
                        }
                        // Runs after any clearing above, so a refresh replaces the rows and a
                        // pull-up appends to them.
                        for (int i = 0; i < length; i++) {
                            JSONObject routeObj = array.optJSONObject(i);
                            RouteModel routeModel = JSONToClassUtils.toConverRouteModel(routeObj);
                            routeList.add(routeModel);
                        }
                        routeAdapter.notifyDataSetChanged();
                    } else {
                        if (xRefreshLayout.getCurrentMode() == XRefreshLayout.PULL_FROM_END) {//如果是上拉加载
                            ToastUtils.showToast(RouteActivity.this, "暂无更多路线可加载");
                        } else {//下拉刷新和第一次加载
                            start = 1;
                            routeList.clear();
                            ToastUtils.showToast(RouteActivity.this, "暂无路线数据");
                        }
                        xRefreshLayout.completeRefresh();
                    }
                } else if (url.equals("/app/BaseVisitInfo/get_route_details.htk")) {
                    JSONArray array = object.optJSONArray("msg");
                    if (array != null) {
                        int length = array.length();
                        ArrayList<VisitPlanModel> visitPlanModels = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject detailObj = array.optJSONObject(i);
                            VisitPlanModel visitPlanModel = JSONToClassUtils.toConversionVisitPlanModel(detailObj);
                            visitPlanModel.setCheck(true);
                            visitPlanModels.add(visitPlanModel);
                        }
                        // The size check stops an out-of-range get if routeList shrank, for
                        // example by a refresh, while the details request was pending.
                        if (routeList.size() > loadRoutePos) {
                            RouteModel routeModel = routeList.get(loadRoutePos);
                            routeModel.setItemList(visitPlanModels);
                            routeModel.setOpen(true);
                        }
                        routeAdapter.notifyItemChanged(loadRoutePos, "refresh");
                        // Scrolls the expanded route into view, since its stop list can push it
                        // off screen.
                        bRecv_route.scrollToPosition(loadRoutePos);
                    }
                } else if (url.equals("/app/VisitManage/update_route_info.htk")) {
                    ToastUtils.showToast(RouteActivity.this, "路线编辑成功");
                    if (editRoutePos < routeList.size()) {
                        RouteModel routeModel = routeList.get(editRoutePos);
                        routeModel.setRouteName(editName);
                        routeAdapter.notifyItemChanged(editRoutePos, "refresh");
                    }
                } else if (url.equals("/app/VisitManage/delect_route.htk")) {
                    ToastUtils.showToast(RouteActivity.this, "路线删除成功");
                    // The row is removed locally by its stored position. No reload follows. The
                    // chosen route keeps its choice: a route before it moves it up by one.
                    if (deletePos < routeList.size()) {
                        routeList.remove(deletePos);
                        // For example, with route 5 chosen, deleting row 2 moves the choice to 4,
                        // deleting row 5 clears it to -1, and deleting row 7 leaves it at 5.
                        if (deletePos < mCurrentCheckPos) {
                            mCurrentCheckPos--;
                        } else if (deletePos == mCurrentCheckPos) {
                            mCurrentCheckPos = -1;
                        }
                        routeAdapter.notifyDataSetChanged();
                    }
                } else if (url.equals("/app/BaseVisitCreate/create_visitPlan.htk")) {
                    ToastUtils.showToast(RouteActivity.this, "新建计划成功");
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                xRefreshLayout.completeRefresh();
                if (url.equals("/app/BaseVisitInfo/get_route_details.htk")) {
                    ToastUtils.showToast(RouteActivity.this, object.optString("msg"));
                } else if (url.equals("/app/VisitManage/update_route_info.htk")) {
                    ToastUtils.showToast(RouteActivity.this, object.optString("msg"));
                }else if(url.equals("/app/BaseVisitInfo/get_route_list.htk")){
                    ToastUtils.showToast(RouteActivity.this, object.optString("msg"));
                }else if(url.equals("/app/BaseVisitCreate/create_visitPlan.htk")){
                    ToastUtils.showToast(RouteActivity.this, object.optString("msg"));
                }
            }
        } else {
            ToastUtils.showToast(RouteActivity.this, "数据返回异常，请联系管理员");
        }
    }

    /**
     * Network failure path: it clears both the progress dialog and any running pull indicator so
     * the screen can be used again.
     */
    @Override
    protected void netErrorOperation() {
        dismissProgressDialog();
        ToastUtils.showToast(RouteActivity.this, "网络连接异常，请检查网络");
        xRefreshLayout.completeRefresh();
    }

    /**
     * Builds the outer route adapter over routeList and attaches it with a linear layout and a
     * thin divider.
     */
    private void setDataAdapter() {
        routeAdapter = new CommonRecyclerSimpleTypeAdapter<RouteModel>(RouteActivity.this, routeList, R.layout.item_route) {

            // A non-empty payload (the "refresh" passed to notifyItemChanged) takes a light path.
            // It sets the name, rebuilds the inner list if items exist and swaps the open or
            // closed icons, but keeps the click listeners from the last full bind. A closed row
            // here always gets the unselected check icon, even for the chosen route.
            @Override
            public void onBindViewHolder(final CommonRecyclerViewHolder holder, final int position, List<Object> payLoads) {
                if (payLoads.isEmpty()) {
                    onBindViewHolder(holder, position);
                } else {
                    BaseRecyclerView bRecv_content = holder.getSubView(R.id.bRecv_content);
                    ImageView img_check = holder.getSubView(R.id.img_check);
                    ImageView img_indicator = holder.getSubView(R.id.img_indicator);
                    TextView tv_routeName = holder.getSubView(R.id.tv_routeName);
                    RouteModel routeModel = routeList.get(position);
                    tv_routeName.setText(routeModel.getRouteName());
                    ArrayList<VisitPlanModel> itemList = routeModel.getItemList();
                    boolean open = routeModel.isOpen();
                    if (itemList != null) {
                        // A new inner adapter is built on every bind, which also resets its
                        // remembered focus position.
                        initBaseRecyclerView(bRecv_content, itemList, position);
                    }
                    if (open) {
                        bRecv_content.setVisibility(View.VISIBLE);
                        img_check.setImageResource(R.drawable.ic_select);
                        img_indicator.setImageResource(R.drawable.new_arrowdown_gray);
                    } else {
                        bRecv_content.setVisibility(View.GONE);
                        img_check.setImageResource(R.drawable.ic_select_defalut);
                        img_indicator.setImageResource(R.drawable.cuslogin_mainbase_right);
                    }
                }
            }

            @Override
            public void onBindData(final RouteModel model, CommonRecyclerViewHolder holder, final int routePos) {
                TextView tv_routeName = holder.getSubView(R.id.tv_routeName);
                View linear_control = holder.getSubView(R.id.linear_control);
                View img_edtName = holder.getSubView(R.id.img_edtName);
                final ImageView img_check = holder.getSubView(R.id.img_check);
                final ImageView img_indicator = holder.getSubView(R.id.img_indicator);
                final BaseRecyclerView bRecv_content = holder.getSubView(R.id.bRecv_content);
                tv_routeName.setText(model.getRouteName());
                final ArrayList<VisitPlanModel> itemList = model.getItemList();
                boolean open = model.isOpen();
                if (itemList == null) {
                    if (open) {
                        loadRouteDetailContent(model, routePos);
                    }
                } else {
                    initBaseRecyclerView(bRecv_content, itemList, routePos);
                }
                if (open) {
                    bRecv_content.setVisibility(View.VISIBLE);
                    img_check.setImageResource(R.drawable.ic_select);
                    img_indicator.setImageResource(R.drawable.new_arrowdown_gray);
                } else {
                    bRecv_content.setVisibility(View.GONE);
                    img_indicator.setImageResource(R.drawable.cuslogin_mainbase_right);
                    // A collapsed route can still be the chosen one, so the chosen icon is kept
                    // while its stops are hidden.
                    if (routePos == mCurrentCheckPos) {
                        img_check.setImageResource(R.drawable.ic_select);
                    } else {
                        img_check.setImageResource(R.drawable.ic_select_defalut);
                    }
                }
                // The click toggles the route open or closed. Visibility of the inner list, not
                // model.isOpen(), decides which way it goes.
                linear_control.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collapsing only hides the stops. The route stays chosen and its entry in
                        // checkDataMap is kept, so the finish button still sees its ticked stops.
                        if (bRecv_content.getVisibility() == View.VISIBLE) {
                            bRecv_content.setVisibility(View.GONE);
                            model.setOpen(false);
                            img_indicator.setImageResource(R.drawable.cuslogin_mainbase_right);
                            if (routePos == mCurrentCheckPos) {
                                img_check.setImageResource(R.drawable.ic_select);
                            } else {
                                img_check.setImageResource(R.drawable.ic_select_defalut);
                            }
                        } else {//去拿数据或者显示
                            // Choosing a different route clears the previous one: its stops are
                            // unticked, its checkDataMap list is emptied and its row is redrawn.
                            // Only one route's stops can be sent at a time.
                            if (mCurrentCheckPos != routePos) {//选择了另外的路线
                                // The bounds check guards against a stale index after rows were
                                // removed.
                                if (mCurrentCheckPos != -1 && mCurrentCheckPos < routeList.size()) {//就把之前的刚掉
                                    RouteModel beforeRoute = routeList.get(mCurrentCheckPos);
                                    beforeRoute.setOpen(false);
                                    ArrayList<VisitPlanModel> hideList = beforeRoute.getItemList();
                                    if (hideList != null) {
                                        for (int i = 0; i < hideList.size(); i++) {
                                            VisitPlanModel visitPlanModel = hideList.get(i);
                                            visitPlanModel.setCheck(false);
                                        }
                                    }
                                    ArrayList<VisitPlanModel> visitPlanModels = checkDataMap.get(beforeRoute.getRouteId());
                                    if (visitPlanModels != null) {
                                        visitPlanModels.clear();
                                    }
                                    checkDataMap.put(beforeRoute.getRouteId(), visitPlanModels);
                                    notifyItemChanged(mCurrentCheckPos, "refresh");
                                }
                                mCurrentCheckPos = routePos;
                            }
                            RouteModel currentRoute = routeList.get(routePos);
                            ArrayList<VisitPlanModel> list = currentRoute.getItemList();
                            if (list == itemList) {//没拿数据 第一次进入
                                loadRouteDetailContent(model, routePos);
                            } else {//已经拿了数据
                                model.setOpen(true);
                                ArrayList<VisitPlanModel> visitPlanModels = checkDataMap.get(currentRoute.getRouteId());
                                if (visitPlanModels == null) {
                                    visitPlanModels = new ArrayList<>();
                                }
                                visitPlanModels.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    VisitPlanModel visitPlanModel = list.get(i);
                                    visitPlanModel.setCheck(true);
                                    visitPlanModels.add(visitPlanModel);
                                }
                                checkDataMap.put(currentRoute.getRouteId(), visitPlanModels);
                                notifyItemChanged(routePos, "refresh");
                                bRecv_route.scrollToPosition(routePos);
                            }
                        }
                    }
                });
                // A long press asks for confirmation. The row position is saved in deletePos only
                // on OK, just before the request goes out.
                linear_control.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        DialogUtils.showAlertDialog(RouteActivity.this, "删除", "删除该路线?", new DialogUtils.ClickCallBack() {
                            @Override
                            public void cancleClick() {
                            }

                            @Override
                            public void okClick() {
                                deletePos = routePos;
                                deleteRoute(model.getRouteId());
                            }
                        });
                        return true;
                    }
                });
                // Rename dialog: an empty name shows a toast and leaves the dialog open; otherwise
                // the dialog closes and the request is sent with this row's position.
                img_edtName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showChangeContentDialog(RouteActivity.this, model.getRouteName(), "重新命名为", "确定", "取消", new DialogUtils.DialogClickReturnResultCallBack() {
                            @Override
                            public void cancleClick(Dialog dialog, String result) {
                                dialog.dismiss();
                            }

                            @Override
                            public void okClick(Dialog dialog, String result) {
                                if (TextUtils.isEmpty(result)) {
                                    ToastUtils.showToast(RouteActivity.this, "请填写要修改的路线名");
                                } else {
                                    dialog.dismiss();
                                    saveRounte(routePos, result, model.getRouteId());
                                }
                            }
                        });
                    }
                });
            }
        };
        LinearLayoutManager routeManager = new LinearLayoutManager(RouteActivity.this);
        bRecv_route.setLayoutManager(routeManager);
        bRecv_route.addItemDecoration(new RecyclerViewCommonDivider(getResources().getDimensionPixelOffset(R.dimen.diver_half), getResources().getColor(R.color.divercolor1)));
        bRecv_route.setAdapter(routeAdapter);
    }

    /**
     * A route with an empty id is refused here, and no request is sent.
     */
    private void deleteRoute(String routeId) {
        if (TextUtils.isEmpty(routeId)) {
            ToastUtils.showToast(RouteActivity.this, "该路线Id异常");
        } else {
            showProgressDialog("删除中...", true);
            HashMap<String, String> delMap = new HashMap<>();
            delMap.put("routeId", routeId);
            NBRequest1 request1 = new NBRequest1();
            request1.sendRequest(m_handler, "/app/VisitManage/delect_route.htk", delMap, "POST", "JSON");
        }
    }

    /**
     * Saves the row and the new name before sending, because the reply only brings a success flag
     * and parseResponse needs both to update the row.
     */
    private void saveRounte(int routePos, String result, String routeId) {
        this.editRoutePos = routePos;
        this.editName = result;
        showProgressDialog("修改中...", true);
        HashMap<String, String> map = new HashMap<>();
        map.put("routeId", routeId);
        map.put("routeName", result);
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/VisitManage/update_route_info.htk", map, "POST", "JSON");
    }

    /**
     * Builds the stop list of one route. The stops' listeners write task flags, remarks and ticks
     * into the VisitPlanModel objects themselves. These are the same objects held in checkDataMap,
     * so the finish button sends what is on screen. routePos ties each checkbox to its route's id.
     */
    private void initBaseRecyclerView(BaseRecyclerView bRecv_content, final ArrayList<VisitPlanModel> itemList, final int routePos) {
        CommonRecyclerSimpleTypeAdapter<VisitPlanModel> contentAdapter = new CommonRecyclerSimpleTypeAdapter<VisitPlanModel>(RouteActivity.this, itemList, R.layout.item_create_plan) {
            // Row whose remark box last gained focus, or -1. A rebind uses it to give focus back
            // to that box.
            public int mTouchItemPosition = -1;

            @Override
            public void onBindData(final VisitPlanModel model, final CommonRecyclerViewHolder holder, final int position) {
                VisitCommonModel visitCommonModel = itemList.get(position);
                TextView tv_companyName = holder.getSubView(R.id.tv_companyName);
                TextView tv_companyAddress = holder.getSubView(R.id.tv_companyAddress);
                TextView tv_companyType = holder.getSubView(R.id.tv_companyType);
                tv_companyType.setText(visitCommonModel.getTypeName());//类型
                tv_companyName.setText(model.getName());
                tv_companyName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                tv_companyAddress.setText(visitCommonModel.getAddress());
                TextView tv_checkIn = holder.getSubView(R.id.tv_checkIn);
                TextView tv_promotion = holder.getSubView(R.id.tv_promotion);
                TextView tv_orderForm = holder.getSubView(R.id.tv_orderForm);
                TextView tv_stock = holder.getSubView(R.id.tv_stock);
                TextView tv_notice = holder.getSubView(R.id.tv_notice);
                View view = holder.getSubView(R.id.view);
                // Hides the separator under the last stop.
                if (position == itemList.size() - 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
                // A task flag of "1" shows as selected. Each tap below flips the flag between "1"
                // and "0" and keeps the view's selected state in step.
                tv_checkIn.setSelected(model.getCheckIn().equals("1"));
                tv_promotion.setSelected(model.getPromotion().equals("1"));
                tv_orderForm.setSelected(model.getOrderForm().equals("1"));
                tv_stock.setSelected(model.getStock().equals("1"));
                final CheckBox cb_check = holder.getSubView(R.id.cb_check);
                holder.getSubView(R.id.tv_checkIn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isSelected = v.isSelected();
                        model.setCheckIn(isSelected ? "0" : "1");
                        v.setSelected(!isSelected);
                    }
                });
                holder.getSubView(R.id.tv_promotion).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isSelected = v.isSelected();
                        model.setPromotion(isSelected ? "0" : "1");
                        v.setSelected(!isSelected);
                    }
                });
                holder.getSubView(R.id.tv_orderForm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isSelected = v.isSelected();
                        model.setOrderForm(isSelected ? "0" : "1");
                        v.setSelected(!isSelected);
                    }
                });
                holder.getSubView(R.id.tv_stock).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isSelected = v.isSelected();
                        model.setStock(isSelected ? "0" : "1");
                        v.setSelected(!isSelected);
                    }
                });
                final EditText cet_remark = holder.getSubView(R.id.cet_remark);
                // The tag holds the bound row position, and the watcher reads it when text
                // changes. A recycled box therefore writes into the row it is bound to at that
                // moment, not the row it was first made for.
                cet_remark.setTag(position);
                cet_remark.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        itemList.get((int) cet_remark.getTag()).setOther(s.toString());
                    }
                });
                holder.setText(R.id.cet_remark, model.getOther());
                cet_remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            int intValue = (int) v.getTag();
                            mTouchItemPosition = intValue;
                        }
                    }
                });
                // Puts the cursor back at the end of the remark that had focus before this row was
                // rebound.
                if (mTouchItemPosition == position) {
                    cet_remark.requestFocus();
                    cet_remark.setSelection(cet_remark.getText().length());
                } else {
                    cet_remark.clearFocus();
                }
                // Only status 0 rows can be ticked. Other statuses are greyed out with the notice
                // shown, and the finish button also drops status 1 stops before sending.
                if (model.getRouteScreetnoneStatus() == 0) {
                    tv_companyName.setTextColor(getResources().getColor(R.color.browsing_name));
                    tv_companyAddress.setTextColor(getResources().getColor(R.color.browsing_name));
                    tv_companyType.setTextColor(getResources().getColor(R.color.browsing_name));
                    // Tapping the frame clicks the checkbox, so both go through the same change
                    // listener.
                    holder.getSubView(R.id.fl_check).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cb_check.performClick();
                        }
                    });
                    // Keeps the model's check flag and the route's checkDataMap list in step with
                    // the box. The contains tests stop a stop from being added twice or removed
                    // when absent.
                    cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            setShowByCheck(holder, isChecked);
                            String routeId = routeList.get(routePos).getRouteId();
                            ArrayList<VisitPlanModel> checkData = checkDataMap.get(routeId);
                            if (checkData == null) {
                                checkData = new ArrayList<>();
                            }
                            if (isChecked) {
                                model.setCheck(true);
                                if (!checkData.contains(model)) {
                                    checkData.add(model);
                                }
                            } else {
                                model.setCheck(false);
                                if (checkData.contains(model)) {
                                    checkData.remove(model);
                                }
                            }
                            checkDataMap.put(routeId, checkData);
                        }
                    });
                    holder.getSubView(R.id.cb_check).setEnabled(true);
                    // Runs after the listener is attached. When a box goes from unchecked to
                    // checked here, the listener fires and adds the stop to checkDataMap; that is
                    // how stops ticked by the details reply get into the map. CompoundButton calls
                    // the listener only when the state actually changes.
                    setShowByCheck(holder, model.isCheck());
                    tv_notice.setVisibility(View.GONE);
                } else {
                    tv_companyName.setTextColor(getResources().getColor(R.color.indicator_textcolor));
                    tv_companyAddress.setTextColor(getResources().getColor(R.color.indicator_textcolor));
                    tv_companyType.setTextColor(getResources().getColor(R.color.indicator_textcolor));
                    holder.getSubView(R.id.cb_check).setEnabled(false);
                    holder.getSubView(R.id.fl_check).setEnabled(false);
                    tv_notice.setVisibility(View.VISIBLE);
                }
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(RouteActivity.this);
        bRecv_content.setLayoutManager(layoutManager);
        bRecv_content.setAdapter(contentAdapter);
    }

    /**
     * A ticked stop hides its address and shows the divider, remark box and task selectors; an
     * unticked stop does the reverse.
     */
    private void setShowByCheck(CommonRecyclerViewHolder holder, boolean isCheck) {
        CheckBox cb_check = holder.getSubView(R.id.cb_check);
        if (isCheck) {
            cb_check.setChecked(true);
            holder.setVisibility(R.id.tv_companyAddress, false);
            holder.setVisibility(R.id.v_line, true);
            holder.setVisibility(R.id.ll_remark, true);
            holder.setVisibility(R.id.ll_selects, true);
        } else {
            cb_check.setChecked(false);
            holder.setVisibility(R.id.tv_companyAddress, true);
            holder.setVisibility(R.id.v_line, false);
            holder.setVisibility(R.id.ll_remark, false);
            holder.setVisibility(R.id.ll_selects, false);
        }
    }

    /**
     * Saves the target row before sending, because the details reply does not say which row it
     * belongs to.
     */
    private void loadRouteDetailContent(RouteModel model, int routePos) {
        this.loadRoutePos = routePos;
        showProgressDialog("加载中...", true);
        HashMap<String, String> map = new HashMap<>();
        map.put("routeId", model.getRouteId());
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/BaseVisitInfo/get_route_details.htk", map, "POST", "JSON");
    }

    @Override
    public void onRefresh() {
        loadRouteData(1);
    }

    /**
     * For example, with start at 1 this asks for page 2; start changes only when a full page comes
     * back.
     */
    @Override
    public void onLoadMore() {
        loadRouteData(start + 1);
    }

    /**
     * The picker opens on the last picked date, or on today at first.
     */
    private void showDatePickDialog() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectDate);
        DatePickerDialog datePickerDialog = new DatePickerDialog(RouteActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try {
                    Calendar instance = Calendar.getInstance();
                    instance.set(year, monthOfYear, dayOfMonth);
                    selectDate = instance.getTime();
                    // Formatting and parsing today gives midnight today. The picked date keeps the
                    // current time of day, so today passes and any earlier day is refused. For
                    // example, today at 14:30 is after today 00:00, but yesterday at 14:30 is
                    // before it.
                    Date currentDate = sdf.parse(sdf.format(new Date()));
                    if (selectDate.before(currentDate)) {
                        ToastUtils.showToast(RouteActivity.this, "新建计划时间不能早于当前时间！！");
                    } else {
                        // Only an accepted date updates the label and the planTime string; a
                        // refused date leaves both as they were.
                        dateTime = (monthOfYear + 1) + "月" + dayOfMonth + "日";
                        tv_time.setText(dateTime);
                        stringDate = DateUtil.getStringDate(year, monthOfYear, dayOfMonth);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time:
                showDatePickDialog();
                break;
            case R.id.btn_file://生成拜访计划
                // The chosen route must have at least one stop in checkDataMap, and after
                // filtering at least one must remain, before any request is sent.
                if (mCurrentCheckPos == -1) {
                    ToastUtils.showToast(RouteActivity.this, "请选择路线");
                } else {
                    RouteModel routeModel = routeList.get(mCurrentCheckPos);
                    ArrayList<VisitPlanModel> visitPlanModels = checkDataMap.get(routeModel.getRouteId());
                    if (visitPlanModels == null || visitPlanModels.size() == 0) {
                        ToastUtils.showToast(RouteActivity.this, "请选择路线中要拜访的终端");
                    } else {
                        // Walks backwards so that removing index i does not shift the items not
                        // yet visited. It drops status 1 stops and unticked ones from the map's
                        // own list. For example, [A ticked, B status 1, C unticked] becomes [A].
                        for (int i = visitPlanModels.size() - 1; i >= 0; i--) {
                            VisitPlanModel model = visitPlanModels.get(i);
                            int routeScreetnoneStatus = model.getRouteScreetnoneStatus();
                            boolean check = model.isCheck();
                            if (1 == routeScreetnoneStatus || !check) {
                                visitPlanModels.remove(i);
                            }
                        }
                        if (visitPlanModels.size() == 0) {
                            ToastUtils.showToast(RouteActivity.this, "选择的路线中无拜访的终端");
                        } else {
                            createPlanVisit(visitPlanModels);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds one JSON object per stop with the current user from preferences, the chosen planTime,
     * the stop id and its task flags and remark. The whole array is sent as a single string under
     * "data".
     */
    private void createPlanVisit(ArrayList<VisitPlanModel> visitPlanModels) {
        HashMap<String, String> data = new HashMap<>();
        JSONArray array = new JSONArray();
        for (int i = 0; i < visitPlanModels.size(); i++) {
            VisitPlanModel model = visitPlanModels.get(i);
            JSONObject object = new JSONObject();
            try {
                object.put("planUsreId", SharedPrefereceHelper.getString("oa_userid", ""));
                object.put("planUsreName", SharedPrefereceHelper.getString("realname", ""));
                object.put("planTime", stringDate);
                object.put("screentoneNo", model.getId());
                object.put("createUserId", SharedPrefereceHelper.getString("oa_userid", ""));
                object.put("createUserName", SharedPrefereceHelper.getString("realname", ""));
                object.put("checkIn", model.getCheckIn());
                object.put("promotion", model.getPromotion());
                object.put("orderForm", model.getOrderForm());
                object.put("stock", model.getStock());
                object.put("other", model.getOther());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        data.put("data", array.toString());
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/BaseVisitCreate/create_visitPlan.htk", data, "POST", "JSON");
    }
}
