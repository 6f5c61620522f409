/*
 * Lets the user filter visit records by customer or terminal name, type and date range, then shows
 * the results as date groups, each holding one or more tables. onCreate reads the filter mode from
 * the intent and starts the type request. initView binds the views and builds the nested list
 * adapters. The search panel's confirm button copies the form into the filter fields and starts a
 * refresh. loadScreenVisitRecord sends those fields, and parseResponse handles both requests by
 * URL: it fills typeList for the type chips, or rebuilds or extends filterList for the list.
 * Pull-up paging depends on lastTime, which parseResponse keeps at the time of the last group it
 * received.
 */
package com.dorvonor.china.jstx.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.AddPlanNameAdapter;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.SingleSubVisitModel1;
import com.dorvonor.china.jstx.model.SubVisitModel;
import com.dorvonor.china.jstx.model.VisitContentModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DateUtil;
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
import com.dorvonor.china.other.FlowLayoutManager;
import com.dorvonor.china.other.RecyclerViewFlowLayoutDivider;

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
 * Function: 按条件过滤(筛选)拜访记录
 * Desc:第一个参数：filterType(1:我的计划拜访记录筛选,2:我的已拜访记录筛选);
 * 第二个参数:(filterGroup:1:终端筛选:2:上下级筛选)
 */

public class FilterRecordVisitActivity extends NBActivity1 implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Name box in the search panel; its trimmed text becomes cName only when the search is
     * confirmed.
     */
    private EditText edt_name;
    private TextView tv_startDate;
    /**
     * Date labels double as the filter's stored start and end values; setCalendar and onClick read
     * them back as yyyy-MM-dd text.
     */
    private TextView tv_endDate,tv_sureSearch,tv_packUp;
    /**
     * Shared working calendar: setCalendar loads the current label date into it, the picker writes
     * the chosen day into it, and setTimeByCalendar formats it back into the labels.
     */
    private Calendar calendar;
    /**
     * The collapsed bar and the expanded search panel; onClick always shows exactly one of them,
     * and hides the result list while the panel is open.
     */
    private LinearLayout linear_openSearchCondition,linear_search;
    //筛选得到的记录集合
    private ArrayList<SubVisitModel> filterList;
    /**
     * Outer adapter with one row per date group; each row builds its own inner adapters when it is
     * bound.
     */
    private ListCommonAdapter<SubVisitModel> filterAdapter;
    private ListView lv_content;
    /**
     * Holds lv_content. Its mode starts as pull-from-start only, and parseResponse turns on
     * pull-up once a page comes back with a non-zero count.
     */
    private PullToRefreshListView pull_toRefreshListView;
    private RecyclerView recycle_type;
    /**
     * Flow-layout chip adapter over typeList; the single selected chip sets typeNo.
     */
    private AddPlanNameAdapter nameAdapter;
    //类型集合
    private ArrayList<JSONObject> typeList = new ArrayList<>();
    //是否下载客户和终端类型成功
    private boolean isLoadTypeSuccess = false;
    //筛选条件,开始时间(yyyy-MM-dd日期格式)
    private String startTime;
    //筛选条件,结束时间(yyyy-MM-dd)
    private String endTime;
    //筛选条件,客户或者终端名称
    private String cName;
    //筛选条件,客户或者终端类型编码
    private String typeNo;
    //用于上拉加载,当前列表最旧的时间,上拉时,把这个时间传递给服务器,获取比这个时间还旧的数据
    private String lastTime;
    /**
     * Not read or written anywhere in the code shown.
     */
    private String upLoadTime;
    /**
     * Fixed yyyy-MM-dd format, used both to parse the date labels and to format today's date when
     * a label is empty.
     */
    private SimpleDateFormat sdf;
    //我的下属的id
    private String visitRecordUserId;
    /**
     * Display name from the intent; it only prefixes the page title when visitRecordUserId is set.
     */
    private String name;
    //选择结束日期时,开始日期的Calendar
    private Calendar startCalendar;
    //筛选类型,默认1 1:计划拜访记录;2:已拜访记录
    private int filterType;
    //筛选组别 1:终端筛选;2:上下级筛选
    private int filterGroup;
    //终端筛选类型,记录选中的位置
    private int selectPos = -1;
    /**
     * Intent extras fall back to 1 for both filterType and filterGroup. Without visitRecordUserId,
     * the logged-in user's own records are filtered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_record_visit);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        filterList = new ArrayList<>();
        filterType = getIntent().getIntExtra("filterType",1);
        filterGroup = getIntent().getIntExtra("filterGroup",1);
        name = getIntent().getStringExtra("name");
        visitRecordUserId = getIntent().getStringExtra("visitRecordUserId");
        loadClientAndDotType();
        initView();
    }

    //查询客户类型和终端类型(不分页加载)
    private void loadClientAndDotType() {
        HashMap<String, String> params = new HashMap<>();
        // An empty or null subordinate id means the current user, read from shared preferences
        // under oa_userid.
        if(TextUtils.isEmpty(visitRecordUserId)) {
            params.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        }else  {
            params.put("userId", visitRecordUserId);
        }
        // Plan records send an empty type, and any other filterType sends "2" (already visited).
        // This is the same mapping loadScreenVisitRecord uses.
        if(1 == filterType){//我的计划拜访记录筛选
            params.put("type", "");
        }else{//我的已拜访记录筛选
            params.put("type", "2");
        }
        //1:终端筛选;2:上下级筛选
        if(1 == filterGroup){
            params.put("userType", "1");
        }else if(2 == filterGroup){
            params.put("userType", "2");

        }
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/BaseVisitInfo/getType.htk", params, "POST", "JSON");
    }

    /**
     * Writes the day held in the shared calendar to the start label, the end label, or both. The
     * start-date picker passes true for both when the chosen start is later than the current end,
     * which moves the end along with it.
     */
    private void setTimeByCalendar(boolean isSetStart, boolean isSetEnd) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is zero-based; the three parts go to DateUtil.getStringDate unchanged.
        String stringDate = DateUtil.getStringDate(year, month, day);
        if(isSetStart) {
            tv_startDate.setText(stringDate);
        }
        if(isSetEnd){
            tv_endDate.setText(stringDate);
        }
    }

    /**
     * Binds the views, sets up the type chips and the result list, and sets the page title and
     * name hint from filterGroup, filterType and whether a subordinate id was passed. The same
     * filterGroup/filterType pair also decides the request parameters and the table layout, so the
     * title always describes what is loaded.
     */
    private void initView() {
        calendar = Calendar.getInstance();
        // The btn_file button from the shared layout is hidden on this page.
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        linear_openSearchCondition = (LinearLayout) findViewById(R.id.linear_openSearchCondition);
        linear_search = (LinearLayout) findViewById(R.id.linear_search);
        edt_name = (EditText) findViewById(R.id.edt_name);
        TextView client = (TextView) findViewById(R.id.client);
        tv_startDate = (TextView) findViewById(R.id.tv_startDate);
        tv_sureSearch = (TextView) findViewById(R.id.tv_sureSearch);
        tv_endDate = (TextView) findViewById(R.id.tv_endDate);
        tv_packUp = (TextView) findViewById(R.id.tv_packUp);
        recycle_type = (RecyclerView) findViewById(R.id.recycle_type);
        recycle_type.setLayoutManager(new FlowLayoutManager());
        recycle_type.addItemDecoration(new RecyclerViewFlowLayoutDivider(getResources().getDimensionPixelOffset(R.dimen.Divider_5)));
        nameAdapter = new AddPlanNameAdapter(this, typeList);
        // Starts with no chip highlighted, matching selectPos = -1 and an empty typeNo.
        nameAdapter.setInitTypeSelect(-1);
        recycle_type.setAdapter(nameAdapter);
        initFilterAdapter();
        //数据跟具条件不同进行改变
        if(1 == filterGroup) {
            edt_name.setHint("请输入客户、终端名称");
            if (1 == filterType) {
                if(TextUtils.isEmpty(visitRecordUserId)) {
                    client.setText("我的计划拜访记录筛选");
                }else{
                    client.setText(name + "的计划拜访记录筛选");
                }
            } else {
                if(TextUtils.isEmpty(visitRecordUserId)) {
                    client.setText("我的已拜访记录筛选");
                }else{
                    client.setText(name + "的已拜访记录筛选");
                }
            }
        }else{
            if(1 == filterType) {//1:我的计划拜访记录管理;2:我的已拜访记录管理
                if(TextUtils.isEmpty(visitRecordUserId)) {
                    client.setText("我的下属计划拜访记录筛选");
                }else{
                    client.setText(name + "的下属计划拜访记录筛选");
                }
            }else{
                if(TextUtils.isEmpty(visitRecordUserId)) {
                    client.setText("我的下属已拜访记录筛选");
                }else{
                    client.setText(name + "的下属已拜访记录筛选");
                }
            }
            edt_name.setHint("请输入客户、终端名称或者下属名");
        }
        nameAdapter.setOnItemClickListener(new AddPlanNameAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if(selectPos == pos){//取消已经选中的
                    selectPos = -1;
                    typeNo = "";
                }else{
                    selectPos = pos;
                    JSONObject typeObj = typeList.get(pos);
                    //类型编码
                    typeNo = typeObj.optString("typeNo");
                }
                // The adapter only redraws the highlight; the filter uses the new typeNo at the
                // next search or refresh, not immediately.
                nameAdapter.setSelectPosition(selectPos);
            }
        });

        pull_toRefreshListView = (PullToRefreshListView) findViewById(R.id.scroll_parent);
        lv_content = pull_toRefreshListView.getRefreshableView();
        //设置lv_content的样式
        lv_content.setDivider(new ColorDrawable(getResources().getColor(R.color.divercolor1)));
        lv_content.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divierHeight));

        // Empty footer view so that, with footer dividers enabled, a divider is also drawn under
        // the last group.
        View footerView1 = new View(this);
        lv_content.addFooterView(footerView1);
        lv_content.setFooterDividersEnabled(true);
        lv_content.setAdapter(filterAdapter);
        //下拉刷新,上拉加载
        pull_toRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_toRefreshListView.setOnRefreshListener(this);
        tv_startDate.setOnClickListener(this);
        tv_endDate.setOnClickListener(this);
        linear_openSearchCondition.setOnClickListener(this);
        tv_packUp.setOnClickListener(this);
        tv_sureSearch.setOnClickListener(this);
    }


    /**
     * Builds a three-level list. The outer ListView has one row per date. Each row holds a
     * MyListView with one entry per person. Each entry holds a FreeRecyclerView table of
     * VisitContentModel rows. Inner adapters are rebuilt every time a row is bound, and they read
     * filterType and filterGroup to choose columns and labels.
     */
    private void initFilterAdapter() {
        filterAdapter = new ListCommonAdapter<SubVisitModel>(this,filterList, R.layout.item_filter) {
            @Override
            public void convert(ListCommonViewHolder holder, SubVisitModel item, int listPos) {
                MyListView lv_filter = (MyListView) holder.getView(R.id.lv_filter);
                holder.setText(R.id.tv_date, item.getDate());
                ArrayList<SingleSubVisitModel1> singleSubVisitList = item.getSubVisitList();
                // A group with no sub-list leaves the inner list's previous adapter in place,
                // because rows are reused.
                if (singleSubVisitList != null && singleSubVisitList.size() > 0) {
                    this.initMyListView(lv_filter, singleSubVisitList, listPos);
                }
            }

            // Group 1 data always has one unnamed SingleSubVisitModel1 per date, built in
            // parseResponse. Group 2 has one per subordinate, and each shows a name header.
            private void initMyListView(MyListView lv_filter, final ArrayList<SingleSubVisitModel1> singleSubVisitList, final int listPos) {
                ListCommonAdapter<SingleSubVisitModel1> subAdapter = new ListCommonAdapter<SingleSubVisitModel1>(FilterRecordVisitActivity.this, singleSubVisitList, R.layout.item_sub_visit_table) {
                    @Override
                    public void convert(ListCommonViewHolder holder, SingleSubVisitModel1 singleVisitModel, int pos) {
                        final FreeRecyclerView frv_recycler = (FreeRecyclerView) holder.getView(R.id.frv_recycler);
                        holder.getView(R.id.iv_down).setVisibility(View.VISIBLE);
                        // Terminal filtering hides the name header and divider and keeps the down
                        // arrow. Hierarchy filtering shows the name, hides the arrow and "more"
                        // views, and shows a divider under each subordinate except the last, e.g.
                        // under entries 0 and 1 of three.
                        if(1 == filterGroup){
                            //不显示:下属名
                            holder.getView(R.id.linear_info).setVisibility(View.GONE);
                            //不显示分隔线
                            holder.getView(R.id.diver_10).setVisibility(View.GONE);
                        }else{
                            holder.getView(R.id.linear_info).setVisibility(View.VISIBLE);
                            if(pos == singleSubVisitList.size() - 1){
                                holder.getView(R.id.diver_10).setVisibility(View.GONE);
                            }else {
                                holder.getView(R.id.diver_10).setVisibility(View.VISIBLE);
                            }
                            //设置visitName
                            holder.setText(R.id.tv_name,singleVisitModel.getName());
                            //隐藏向下的图标
                            holder.getView(R.id.iv_down).setVisibility(View.GONE);
                            holder.getView(R.id.tv_more).setVisibility(View.GONE);
                        }
                        ArrayList<VisitContentModel> subVisitList = singleVisitModel.getSubVisitList();
                        if (subVisitList != null && subVisitList.size() > 0) {
                            this.initFreeRecyclerView(frv_recycler, subVisitList, pos);
                        } else {
                            // Clearing the adapter stops a reused table view from still showing
                            // another entry's rows.
                            frv_recycler.setAdapter(null);
                        }
                    }

                    // Wraps a TabAdapter in a HeaderWrapper so the first row is a column title
                    // header. The header layout, column layout ids and column count all come from
                    // filterType, so the header and the cells line up.
                    private void initFreeRecyclerView(final FreeRecyclerView rv, List<VisitContentModel> subList, final int pos) {
                        TabAdapter tabAdapter = new TabAdapter<VisitContentModel>(subList, rv, R.layout.wide_item) {
                            @Override
                            public void onBindData(VisitContentModel t, AdapterViewHolder holder, int position) {
                                TextView astv_sequence = (TextView) holder.getRootView().findViewById(R.id.astv_sequence);
                                // Sequence numbers are 1-based: position 0 shows "1".
                                astv_sequence.setText(position + 1 + "");
                                String allName = t.getScreentoneName();
                                String lastName = "";
                                String prefName;
                                // Names longer than 6 characters are split across two lines. A
                                // 10-character name shows its first 6 characters in the main text
                                // and the remaining 4 in tv_secondTitle. A name of 6 or fewer
                                // characters keeps tv_secondTitle hidden.
                                if(allName.length() > 6){
                                    prefName = allName.substring(0,6);
                                    lastName = allName.substring(6);
                                }else{
                                    prefName = allName;
                                }
                                holder.getTextView().setText(prefName);
                                TextView tv_secondTitle = (TextView) holder.getRootView().findViewById(R.id.tv_secondTitle);
                                if(TextUtils.isEmpty(lastName)) {
                                    tv_secondTitle.setVisibility(View.GONE);
                                }else {
                                    tv_secondTitle.setVisibility(View.VISIBLE);
                                    tv_secondTitle.setText(lastName);
                                }
                                // Plan records map status codes 0–3 to text and colour. Any other
                                // code leaves column 0 as the reused view last showed it.
                                if(1 == filterType){
                                    //0未拜访,1拜访中,2已拜访,3已取消
                                    int status = t.getVisitStatus();
                                    if(status == 0){
                                        holder.getTab_tv()[0].setText("未拜访");
                                        holder.getTab_tv()[0].setTextColor(FilterRecordVisitActivity.this.getResources().getColor(R.color.matter_title_gray));
                                    }else if(status == 1){
                                        holder.getTab_tv()[0].setText("拜访中");
                                        holder.getTab_tv()[0].setTextColor(FilterRecordVisitActivity.this.getResources().getColor(R.color.sequence_color));
                                    }else if(status == 2){
                                        holder.getTab_tv()[0].setText("已拜访");
                                        holder.getTab_tv()[0].setTextColor(FilterRecordVisitActivity.this.getResources().getColor(R.color.textcolor_gray));
                                    }else if(status == 3){
                                        holder.getTab_tv()[0].setText("已取消");
                                        holder.getTab_tv()[0].setTextColor(FilterRecordVisitActivity.this.getResources().getColor(R.color.textcolor_gray));
                                    }
                                    /**设置打小星星点**/
                                    Drawable drawable = FilterRecordVisitActivity.this.getResources().getDrawable(R.drawable.ic_littlestar);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    // Columns 1–4 show the star only when the matching flag
                                    // (check-in, promotion, order form, stock) equals 1; any other
                                    // value clears the drawable, so reused cells do not keep a
                                    // stale star.
                                    holder.getTab_tv()[1].setCompoundDrawables(1 == t.getCheckIn() ? drawable : null, null, null, null);
                                    holder.getTab_tv()[2].setCompoundDrawables(1 == t.getPromotion() ? drawable : null, null, null, null);
                                    holder.getTab_tv()[3].setCompoundDrawables(1 == t.getOrderForm() ? drawable : null, null, null, null);
                                    holder.getTab_tv()[4].setCompoundDrawables(1 == t.getStock() ? drawable : null, null, null, null);
                                    holder.getTab_tv()[5].setText(t.getRemark());
                                }else{
                                    // Already-visited records show sign time, the photo, product
                                    // and competitor counts, and the order cost.
                                    TextView[] tab_tv = holder.getTab_tv();
                                    tab_tv[0].setText(t.getSignTime());
                                    tab_tv[1].setText(t.getPhotoCount()+"");
                                    tab_tv[2].setText(t.getProductCount() + "");
                                    tab_tv[3].setText(t.getCompetitorCount() + "");
                                    String orderCost = t.getOrderCost();
                                    if(!TextUtils.isEmpty(orderCost)) {
                                        // Order cost arrives as text and is shown with two
                                        // decimals, e.g. "12.5" becomes "¥ 12.50"; an empty cost
                                        // shows "¥ 0.00".
                                        tab_tv[4].setText(String.format("¥ %.2f", Double.parseDouble(t.getOrderCost())));
                                    }else{
                                        tab_tv[4].setText("¥ 0.00");
                                    }
                                }
                            }

                            @Override
                            public void onItemClick(View v, VisitContentModel t, int row, int column) {
                                //区分权限:拜访人本人的记录可编辑
                                Intent visitIntent = new Intent(FilterRecordVisitActivity.this, NewVisitActivity.class);
                                // Opens the visit detail with request code 1, which
                                // onActivityResult handles. isEditable is added only when the
                                // visit belongs to the logged-in user, so another person's record
                                // opens without it.
                                visitIntent.putExtra("screentoneName", t.getScreentoneName());
                                visitIntent.putExtra("screentoneNo", t.getScreentoneNo());
                                visitIntent.putExtra("visitNo", t.getVisitNo());
                                if(SharedPrefereceHelper.getString("oa_userid", "").equals(t.getVisitUserId())){//拜访人本人
                                    visitIntent.putExtra("isEditable", true);
                                }
                                // Builds a single "lat,lng,name" entry. A missing coordinate
                                // leaves its slot empty but keeps the commas, so a record with
                                // neither gives ",,Name".
                                StringBuilder stringBuilder = new StringBuilder();
                                if(TextUtils.isEmpty(t.getLat())){
                                    stringBuilder.append("");
                                }else{
                                    stringBuilder.append(t.getLat());
                                }
                                stringBuilder.append(",");
                                if(TextUtils.isEmpty(t.getLng())){
                                    stringBuilder.append("");
                                }else {
                                    stringBuilder.append(t.getLng());
                                }
                                stringBuilder.append(",");
                                stringBuilder.append(t.getScreentoneName());
                                ArrayList<String> latLngList = new ArrayList<>();
                                latLngList.add(stringBuilder.toString());
                                visitIntent.putExtra("locationList", latLngList);
                                startActivityForResult(visitIntent, 1);
                            }

                            @Override
                            public void onItemLongClick(View v, VisitContentModel t, int row, int column) {

                            }

                            @Override
                            public int[] getLayoutIds() {
                                // Column layouts must line up with the header inflated below and
                                // with the tab_tv indices used in onBindData.
                                if(1 == filterType){//我的计划拜访
                                    return SysConstants.PLAN_VISIT_LAYOUTIDS;
                                }else{
                                    return SysConstants.ALREADY_VISIT_LAYOUTIDS;
                                }
                            }

                            @Override
                            public int getLayoutNum() {
                                if(1 == filterType){
                                    return SysConstants.PLAN_VISIT_LAYOUTIDS.length;
                                }else{
                                    return SysConstants.ALREADY_VISIT_LAYOUTIDS.length;
                                }
                            }
                        };
                        HeaderWrapper headerWrapper = new HeaderWrapper<VisitContentModel>(rv, tabAdapter);
                        View titleView;
                        if(1 == filterType){//我的计划拜访里面显示的头部不一样
                            titleView = View.inflate(FilterRecordVisitActivity.this, R.layout.item_end_customer_title_head, null);
                        }else {
                            titleView = View.inflate(FilterRecordVisitActivity.this, R.layout.item_my_already_title_head, null);
                        }
                        headerWrapper.addHeaderView(titleView);
                        rv.setAdapter(headerWrapper);
                        // Table views are reused when rows are rebound, so without this check
                        // every bind would add another divider decoration.
                        if (rv.getItemDecorationCount() == 0) {
                            rv.addItemDecoration(new DividerItemDecoration(FilterRecordVisitActivity.this, LinearLayoutManager.HORIZONTAL, FilterRecordVisitActivity.this.getResources().getColor(R.color.divider_color), false));
                        }
                    }
                };
                lv_filter.setAdapter(subAdapter);
            }
        };

    }


    /**
     * Handles the date labels, opening and collapsing the search panel, and confirming a search.
     * Only the confirm button copies the form into cName, startTime and endTime. Collapsing throws
     * away unconfirmed edits as far as the filter is concerned.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_startDate:
                String startDate = tv_startDate.getText().toString().trim();
                if(TextUtils.isEmpty(startDate)){
                    // An empty label opens the picker on today's date.
                    startDate = sdf.format(Calendar.getInstance().getTime());
                }
                setCalendar(startDate,true,false);
                break;
            case R.id.tv_endDate:
                String endDate = tv_endDate.getText().toString().trim();
                if(TextUtils.isEmpty(endDate)){
                    endDate = sdf.format(Calendar.getInstance().getTime());
                }
                setCalendar(endDate,false,true);
                break;
            case R.id.linear_openSearchCondition:
                //防止类型没有下载成功
                if(!isLoadTypeSuccess){
                    showProgressDialog("正在下载类型中。。。",true);
                    loadClientAndDotType();
                }
                pull_toRefreshListView.setVisibility(View.GONE);
                linear_search.setVisibility(View.VISIBLE);
                linear_openSearchCondition.setVisibility(View.GONE);
                break;
            //收起
            case R.id.tv_packUp:
                pull_toRefreshListView.setVisibility(View.VISIBLE);
                linear_search.setVisibility(View.GONE);
                linear_openSearchCondition.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_sureSearch:
                //点击确定进行刷新
                pull_toRefreshListView.setVisibility(View.VISIBLE);
                linear_search.setVisibility(View.GONE);
                linear_openSearchCondition.setVisibility(View.VISIBLE);
                cName = edt_name.getText().toString().trim();
                startTime = tv_startDate.getText().toString().trim();
                endTime = tv_endDate.getText().toString().trim();
                // Starts a refresh through the pull-to-refresh view so the list is reloaded with
                // the new filter values.
                pull_toRefreshListView.setRefreshing();

                break;
        }
    }

    //选择开始或结束日期
    private void setCalendar(String initTime, final boolean isSetStart, final boolean isSetEnd) {
        try {
            if (isSetEnd) {
                String startTime = tv_startDate.getText().toString().trim();
                if (!TextUtils.isEmpty(startTime)) {
                    Date startDate = sdf.parse(startTime);
                    startCalendar = Calendar.getInstance();
                    startCalendar.setTime(startDate);
                }
            }
            Date date = sdf.parse(initTime);
            calendar.setTime(date);
            DialogUtils.showAndSetDateDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Both the label dates and this calendar are at midnight, because sdf.parse
                    // produces midnight and set() keeps that time of day, so the comparisons below
                    // work by whole days.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    //赋值判断(我的已拜访时间不能大于今天;)
                    if (2 == filterType) {
                        // Calendar.compareTo returns 1 only when the chosen midnight is later than
                        // now. Today's midnight is earlier than now and is accepted, while
                        // tomorrow gives 1 and is rejected for already-visited records, leaving
                        // the label unchanged.
                        int result = calendar.compareTo(Calendar.getInstance());
                        if (result == 1) {
                            ToastUtils.showToast(FilterRecordVisitActivity.this,R.string.cannotExceedCurrentTime);
                            return;
                        }
                    }
                    if (isSetEnd) {
                        //设置结束时间
                        int result = 0;
                        // With no start date, startCalendar stays null and any end date is
                        // accepted. The same day as the start gives 0 and is accepted; an earlier
                        // day gives -1 and is rejected.
                        if (startCalendar != null) {
                            result = calendar.compareTo(startCalendar);
                        }
                        if (startCalendar != null && -1 == result) {
                            //选择的结束时间小于开始时间
                            ToastUtils.showToast(FilterRecordVisitActivity.this,R.string.cannotLessStartTime);
                            return;
                        }
                    } else {
                        // If the chosen start is after the current end, both labels take the
                        // chosen day, so the range never ends up inverted.
                        try {
                            Calendar endCalendar = Calendar.getInstance();
                            String endTime = tv_endDate.getText().toString().trim();
                            if (!TextUtils.isEmpty(endTime)) {
                                Date endDate = sdf.parse(endTime);
                                endCalendar.setTime(endDate);
                                int result = calendar.compareTo(endCalendar);
                                if (result == 1) {
                                    //选择的开始时间比结束时间大,则结束时间也设置为选择的时间
                                    setTimeByCalendar(isSetStart, true);
                                    return;
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                    setTimeByCalendar(isSetStart, isSetEnd);
                }
            }, calendar);
        } catch (ParseException e) {
        }
    }


    //上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        //加载
        loadScreenVisitRecord(lastTime);
    }
    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // An empty lastTime means the parameter is left out, so the server returns the newest
        // page.
        loadScreenVisitRecord("");
    }

    /**
     * 查询筛选的拜访记录
     * @param lastTime 上拉加载传递的最后一条数据记录的时间
     */
    private void loadScreenVisitRecord(String lastTime) {
        HashMap<String, String> params = new HashMap<>();
        if(TextUtils.isEmpty(visitRecordUserId)) {//不是我的下属
            params.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        }else{//我的下属拜访记录
            params.put("userId", visitRecordUserId);
        }
        //如果不输入客户或者终端名称,那么不加入该参数
        if(!TextUtils.isEmpty(cName)){
            params.put("cName", cName);
        }
        //终端类型编码
        if(!TextUtils.isEmpty(typeNo)){
            params.put("cType", typeNo);
        }
        if(!TextUtils.isEmpty(startTime)){
            params.put("startTime", startTime);
        }
        // A filterType other than 1 or 2 sends no type at all.
        if(2 == filterType) {//我的已拜访
            params.put("type", "2");
        }else if(1 == filterType){//我的计划拜访
            params.put("type", "");
        }
        if(!TextUtils.isEmpty(endTime)) {
            params.put("endTime", endTime);
        }
        //上拉加载时加入时间
        if(!TextUtils.isEmpty(lastTime)) {
            params.put("lastTime", lastTime);
        }
        // Any filterGroup other than 1 is sent as "2" (hierarchy).
        if(1 == filterGroup){
            //userType 用户类型  1:终端筛选,2:上下级筛选

            params.put("userType", "1");
        }else{

            params.put("userType", "2");
        }

        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/BaseVisitInfo/get_visited_info.htk", params, "POST", "JSON");

    }

    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        //"/app/BaseVisitInfo/getType.htk"--客户,终端类型加载
        //"/app/BaseVisitInfo/get_visited_info.htk"--筛选列表中的含有数据
        String url = request.getUrl();
        pull_toRefreshListView.onRefreshComplete();
        JSONObject jsonObject = request.getJSONObject();
        if(jsonObject != null){
            boolean success = jsonObject.optBoolean("success");
            try {
                if(success){
                    if(url.equals("/app/BaseVisitInfo/getType.htk")) {//客户,终端类型加载
                        isLoadTypeSuccess = true;
                        // Rebuilds typeList in place: customer types first, then terminal types.
                        // Each entry is copied into a new object with name, typeNo and type, with
                        // typeName renamed to name. selectPos is not reset here, so a reload can
                        // leave it pointing to a different entry at the same position.
                        typeList.clear();
                        JSONObject msg = jsonObject.optJSONObject("msg");
                        //客户类型的数据链表
                        JSONArray customerArray = msg.optJSONArray("customer");
                        //终端类型的数据链表
                        JSONArray screentoneArray = msg.optJSONArray("screentone");
                        //先添加客户类型
                        if(customerArray != null){
                            int customerTypeLength = customerArray.length();
                            for(int i=0; i<customerTypeLength; i++){
                                JSONObject typeObj = new JSONObject();
                                JSONObject obj = customerArray.getJSONObject(i);
                                typeObj.put("name",obj.optString("typeName"));
                                typeObj.put("typeNo",obj.optString("typeNo"));
                                typeObj.put("type",obj.optString("type"));
                                typeList.add(typeObj);
                            }
                        }
                        //再添加终端类型
                        if(screentoneArray != null){
                            int screenLength = screentoneArray.length();
                            for(int j=0;j<screenLength;j++){
                                JSONObject typeObj = new JSONObject();
                                JSONObject obj = screentoneArray.getJSONObject(j);
                                typeObj.put("name",obj.optString("typeName"));
                                typeObj.put("typeNo",obj.optString("typeNo"));
                                typeObj.put("type",obj.optString("type"));
                                typeList.add(typeObj);
                            }
                        }
                        if(nameAdapter == null){
                            nameAdapter = new AddPlanNameAdapter(this,typeList);
                            recycle_type.setAdapter(nameAdapter);
                        }
                        nameAdapter.changeData(typeList);
                    }else if(url.equals("/app/BaseVisitInfo/get_visited_info.htk")) {//下拉刷新或者上拉加载
                        // Only a pull-from-start refresh replaces the list; a pull-up reply is
                        // appended after the rows already shown.
                        if(pull_toRefreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            filterList.clear();
                        }
                        //没有数据时设置上拉加载不可用
                        if(jsonObject.optInt("count") == 0){
                            pull_toRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else{
                            pull_toRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        //终端筛选的数据和我的下属
                        JSONArray array = jsonObject.optJSONArray("msg");
                        if(array != null){
                            int length = array.length();
                            for(int i=0;i<length;i++){
                                SubVisitModel subVisitModel = new SubVisitModel();
                                JSONObject visitObj = array.optJSONObject(i);
                                String time = visitObj.optString("time");
                                subVisitModel.setDate(time);
                                // lastTime takes the time of the last group in this reply and is
                                // used for the next pull-up. A reply with an empty or missing msg
                                // array keeps the previous value.
                                if(i == length -1){
                                    lastTime = time;
                                }
                                JSONArray contentArray = visitObj.optJSONArray("itemsList");
                                if(contentArray != null){
                                    int contentLength = contentArray.length();
                                    // Terminal filtering flattens all itemsList rows into one
                                    // unnamed person entry per date. Hierarchy filtering makes one
                                    // entry per itemsList element, with its own visitName,
                                    // visitUserId and "list" rows.
                                    if(1 == filterGroup){
                                        //只有一个内容详情数据信息
                                        ArrayList<SingleSubVisitModel1> singleSubVisitModel1s = new ArrayList<>();
                                        SingleSubVisitModel1 model1 = new SingleSubVisitModel1();
                                        //终端筛选的数据直接设置,不需要下属名那一层了
                                        ArrayList<VisitContentModel> contentList = new ArrayList<>();
                                        for(int j=0;j<contentLength;j++){
                                            VisitContentModel visitContentModel = JSONToClassUtils.toConversionVisitContentModel(contentArray.optJSONObject(j));
                                            contentList.add(visitContentModel);
                                        }
                                        model1.setSubVisitList(contentList);
                                        singleSubVisitModel1s.add(model1);
                                        subVisitModel.setSubVisitList(singleSubVisitModel1s);
                                    }else{
                                        //我的下属
                                        //多个内容数据详情信息，每条信息末尾是 list 数组里面表格数据。
                                        ArrayList<SingleSubVisitModel1> singleSubVisitModel1s = new ArrayList<>();
                                        for(int k=0;k<contentLength;k++){
                                            SingleSubVisitModel1 singleModel = new SingleSubVisitModel1();
                                            JSONObject subContentObj = contentArray.optJSONObject(k);
                                            singleModel.setName(subContentObj.optString("visitName"));
                                            singleModel.setUserId(subContentObj.optString("visitUserId"));
                                            JSONArray array1 = subContentObj.optJSONArray("list");
                                            if(array1 != null){
                                                ArrayList<VisitContentModel> contentList = new ArrayList<>();
                                                int singleLength = array1.length();
                                                for(int n=0;n<singleLength;n++){
                                                    VisitContentModel singleContentModel = JSONToClassUtils.toConversionVisitContentModel(array1.optJSONObject(n));
                                                    contentList.add(singleContentModel);
                                                }
                                                singleModel.setSubVisitList(contentList);
                                            }
                                            singleSubVisitModel1s.add(singleModel);
                                        }
                                        subVisitModel.setSubVisitList(singleSubVisitModel1s);
                                    }
                                }
                                filterList.add(subVisitModel);
                            }
                            // The adapter is notified only when msg is an array, so a success
                            // reply without it leaves the list as it was, even after a
                            // pull-from-start refresh.
                            filterAdapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    // Only the record query shows a failure toast; a failed type query shows
                    // nothing.
                    if(url.equals("/app/BaseVisitInfo/get_visited_info.htk")) {//下拉刷新或者上拉加载
                        ToastUtils.showToast(this,"数据查询失败");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            ToastUtils.showToast(this,"数据返回错误，请联系管理员");
        }
    }

    @Override
    protected void netErrorOperation() {
        pull_toRefreshListView.onRefreshComplete();
        ToastUtils.showToast(this,"网络异常");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
                if(resultCode == RESULT_OK){
                    setResult(RESULT_OK);
                    pull_toRefreshListView.setRefreshing();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
