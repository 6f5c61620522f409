/*
 * Shows, for one day and one chosen area, a list of users with their visit plans; each row expands
 * into a table of planned stops with their status and check marks. Every request goes out through
 * NBRequest1 with m_handler, and every reply comes back to parseResponse, which tells them apart
 * by URL. Start-up asks for the user's area first, and that reply starts the first refresh. Each
 * pull-down refresh then loads page 1 of plans and the current visit. The search box, area picker,
 * new-plan screen and visit screens all reload by calling setRefreshing. A saved stop status is
 * written into the cached JSON and redrawn in place.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.AreaPopWindow;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitPlanListActivity extends NBActivity1 implements PullToRefreshBase.OnRefreshListener2,
        View.OnClickListener {

    /**
     * Filled with the stop name from the get_user_sign reply; the marquee shows this text only
     * while that name is non-empty.
     */
    private static final String FORMAT_MARQUEE_TEXT = "您正在拜访%s，请及时进行相关操作";
    private TextView tv_marquee;
    private TextView tv_addr;
    private Button btn_file;
    private SimpleDateFormat dateFormat;
    private PullToRefreshScrollView refresh_scrollview;
    /**
     * Page size sent with every plan request. A reply with at least this many rows turns on
     * pull-up paging.
     */
    private int limit = 15;
    /**
     * Page number of the last plan page merged into datas. A pull-down reply sets it to 1 and a
     * pull-up reply adds one, so the next pull-up asks for start + 1.
     */
    private int start;
    private static final String FORMAT_UPLOAD_TIME = "%d-%02d-%02d";
    private static final String FORMAT_TIME = "%d年%02d月%02d日";
    private Calendar mCalendar;
    private AreaPopWindow popupWindow;
    private String screentoneName;
    private String screentoneNo;
    private String visitNo;
    /**
     * Stop coordinates per row, keyed by the row's index in datas and cleared along with datas.
     * Each entry is a list of "lat,lng,stopName" strings passed to NewVisitActivity.
     */
    private HashMap<Integer, ArrayList<String>> locationMap = new HashMap<>();
    public static final String KEY_VISIBLE = "visible";
    /**
     * Backing list shared with the adapter built in initListView. parseResponse clears it or
     * appends to it and then calls updateUI, and onActivityResult edits its JSON in place.
     */
    private List<JSONObject> datas = new ArrayList<>();
    private NestFullListView nestFullListView;
    private NestFullListViewAdapter<JSONObject> adapter;
    private EditText et_search;
    private ImageView ivClearText;
    /**
     * Name filter sent as likeName. It is set by typing, the search key or the clear button, and
     * read only when loadData builds the next request.
     */
    private String filter;
    /**
     * Request codes 1 and 99 only trigger a reload. Code 2 patches one stop's status without a
     * reload.
     */
    private static final int REQUEST_VISIT_STATUS_NOTICE = 1;
    private static final int REQUEST_VISIT_STATUS = 2;
    private static final int CODE_NEW_PLAN = 99;
    private int outPos;
    private int innerPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_plan_list);
        initView();
    }

    private void initView() {
        // Gives the month-day prefix for the default route name when a route is saved.
        dateFormat = new SimpleDateFormat("MM月dd日");
        // Created once here, so every plan request uses the date current when the screen was
        // created, even after midnight.
        mCalendar = Calendar.getInstance();
        tv_marquee = (TextView) findViewById(R.id.tv_marquee);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setText("新增计划");
        findViewById(R.id.Search_butt).setVisibility(View.VISIBLE);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setHint("搜索姓名");
        ivClearText = (ImageView) findViewById(R.id.ivClearText);
        refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);
        initScrollView();
        initListView();
        // Asks for the user's area before any plans are loaded; the first plan load starts from
        // that reply in parseResponse.
        getCityInfo();
        setListener();
    }

    private void setListener() {
        tv_marquee.setOnClickListener(this);
        tv_addr.setOnClickListener(this);
        btn_file.setOnClickListener(this);
        ivClearText.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            @SuppressLint("NewApi")
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the raw text, so even a single space shows it, though the
                // filter below works on trimmed text.
                String content = et_search.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ivClearText.setVisibility(View.GONE);
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                }
                String value = s.toString().trim();
                // Typing refreshes only from the third non-blank character on. Deleting down to
                // two characters clears a filter that typing set.
                if (value.length() > 2) {
                    filter = value;
                    refresh_scrollview.setRefreshing();
                } else if (filter != null && filter.length() > 2) {
                    filter = "";
                    refresh_scrollview.setRefreshing();
                }
            }
        });
        // The search key applies the trimmed text at any length, even one character or empty.
        // Typing needs more than two characters. Returning true consumes the key so the keyboard
        // does not handle it too.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String trim = et_search.getText().toString().trim();
                    filter = trim;
                    refresh_scrollview.setRefreshing();
                    flag = true;
                }
                return flag;
            }
        });
    }

    private void initScrollView() {
        // Starts with pull-up off; parseResponse turns it on only after a full page arrives.
        refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refresh_scrollview.setOnRefreshListener(this);
    }

    /**
     * Column layouts for each stop row, in order: a head column, a status column, four check
     * columns sharing one layout and an "other" column. getLayoutNum reports all seven.
     */
    private static final int layoutIds[] = {
            R.layout.item_end_customer_head,
            R.layout.item_end_customer_visit_status,
            R.layout.item_end_customer_check,
            R.layout.item_end_customer_check,
            R.layout.item_end_customer_check,
            R.layout.item_end_customer_check,
            R.layout.item_end_customer_other,
    };

    private void initListView() {
        nestFullListView = (NestFullListView) findViewById(R.id.cstFullShowListView);
        adapter = new NestFullListViewAdapter<JSONObject>(R.layout.item_visit_plan_list, datas) {
            @Override
            public void onBind(final int pos, final JSONObject jsonObject, final NestFullViewHolder holder) {
                // Stops of this user, or null if the reply had none. The holder is reused between
                // rows, so every view below is set in both branches.
                final JSONArray itemJsonArray = jsonObject.optJSONArray("visitplans");
                //当且仅当当前是当前账户所制定的拜访计划
                if (SharedPrefereceHelper.getString("oa_userid", "").equals(jsonObject.optString("userId"))) {
                    //当且仅当拜访计划的个数不为0
                    if (itemJsonArray != null && 0 != itemJsonArray.length()) {
                        // The save-route button appears only on the signed-in user's own row, and
                        // only when it has at least one stop.
                        holder.getView(R.id.tv_saveRoute).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.tv_saveRoute).setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.getView(R.id.tv_saveRoute).setVisibility(View.INVISIBLE);
                }
                // Open or closed state is kept in the row's JSON under KEY_VISIBLE so it survives
                // rebinding. parseResponse sets it to true for the signed-in user's own row, so
                // that row starts open.
                boolean isVisible = jsonObject.optBoolean(KEY_VISIBLE, false);
                // The divider under an open table is hidden on the last row of datas.
                if (isVisible && pos != datas.size() - 1) {
                    holder.setVisible(R.id.v_divider, true);
                } else {
                    holder.setVisible(R.id.v_divider, false);
                }
                if (isVisible) {
                    holder.setVisible(R.id.rv, true);
                    holder.setImageResource(R.id.iv_down, R.drawable.new_arrowdown_gray);
                } else {
                    holder.setVisible(R.id.rv, false);
                    holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                }
                int visitNum = 0;
                if (itemJsonArray != null) {
                    visitNum = itemJsonArray.length();
                }
                // A row without stops never shows the divider, even if KEY_VISIBLE is true.
                if (itemJsonArray == null || 0 == itemJsonArray.length()) {
                    holder.setVisible(R.id.v_divider, false);
                }
                // Title is the name followed by the stop count, for example "name(3)" for three
                // stops, or "name(0)" when visitplans is missing.
                holder.setText(R.id.tv_name, String.format("%s(%d)", jsonObject.optString("name"),
                        visitNum));
                // Shared by the arrow and the name. It does nothing for a row without stops, and
                // otherwise flips the table by what is on screen, then saves the new state in the
                // JSON.
                View.OnClickListener downListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != itemJsonArray && (null != itemJsonArray && 0 != itemJsonArray.length())) {
                            // Reads the table's current on-screen visibility rather than
                            // KEY_VISIBLE to decide which way to toggle.
                            boolean bVisit = holder.getView(R.id.rv).isShown();
                            if (bVisit) {
                                holder.setVisible(R.id.v_divider, false);
                                holder.setVisible(R.id.rv, false);
                                holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                                try {
                                    jsonObject.put(KEY_VISIBLE, false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Opening the last row keeps its divider hidden, like onBind does.
                                if (pos == datas.size() - 1) {
                                    holder.setVisible(R.id.v_divider, false);
                                } else {
                                    holder.setVisible(R.id.v_divider, true);
                                }
                                if (null != itemJsonArray && 0 < itemJsonArray.length()) {
                                    holder.setVisible(R.id.rv, true);
                                }
                                holder.setImageResource(R.id.iv_down, R.drawable.new_arrowdown_gray);
                                try {
                                    jsonObject.put(KEY_VISIBLE, true);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (null == itemJsonArray || 0 == itemJsonArray.length()) {
                                    holder.setVisible(R.id.v_divider, false);
                                }
                            }
                        }
                    }
                };
                holder.getView(R.id.iv_down).setOnClickListener(downListener);
                holder.getView(R.id.tv_name).setOnClickListener(downListener);
                // Opens that user's visit records. A RESULT_OK return reloads the list through the
                // REQUEST_VISIT_STATUS_NOTICE branch.
                holder.getView(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent recordIntent = new Intent(VisitPlanListActivity.this, MyVisitRecordActivity.class);
                        recordIntent.putExtra("name", jsonObject.optString("name"));
                        recordIntent.putExtra("visitRecordUserId", jsonObject.optString("userId"));
                        startActivityForResult(recordIntent, REQUEST_VISIT_STATUS_NOTICE);
                    }
                });
                holder.getView(R.id.tv_saveRoute).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for a route name, pre-filled with today's month and day plus the
                        // route suffix.
                        DialogUtils.showChangeContentDialog(VisitPlanListActivity.this,
                                dateFormat.format(new Date()) + "路线",
                                "重新命名为",
                                "确定",
                                "取消",
                                new DialogUtils.DialogClickReturnResultCallBack() {
                                    @Override
                                    public void cancleClick(Dialog dialog, String result) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void okClick(Dialog dialog, String result) {
                                        dialog.dismiss();
                                        // An emptied name falls back to the same default that
                                        // pre-filled the dialog.
                                        if (TextUtils.isEmpty(result)) {
                                            result = dateFormat.format(new Date()) + "路线";
                                        }
                                        saveRounte(result, itemJsonArray);
                                    }
                                });
                    }
                });
                // The nested table gets a new adapter on every bind. With no stops it gets a null
                // list and stays hidden with the closed arrow.
                FreeRecyclerView rv = (FreeRecyclerView) holder.getView(R.id.rv);
                //当且仅当有拜访计划时设置子列表数据
                if (null != itemJsonArray && 0 < itemJsonArray.length()) {
                    List<JSONObject> objects = new ArrayList<JSONObject>();
                    for (int i = 0; i < itemJsonArray.length(); i++) {
                        objects.add(itemJsonArray.optJSONObject(i));
                    }
                    initFreeRecyclerView(rv, objects, pos);
                } else {
                    holder.setVisible(R.id.rv, false);
                    initFreeRecyclerView(rv, null, pos);
                    holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                }
            }

            // Builds the stop table for outer row pos. A header row goes on top through
            // HeaderWrapper, so the adapter's row numbers reported in onItemClick appear to count
            // that header as row 0.
            private void initFreeRecyclerView(FreeRecyclerView rv, List<JSONObject> objects, final int pos) {
                //创建一个简单的适配器
                TabAdapter adapter = new TabAdapter<JSONObject>(
                        objects,
                        rv,
                        R.layout.wide_item) {

                    @Override
                    public void onBindData(JSONObject data, AdapterViewHolder holder, int position) {
                        // Sequence number is 1-based, so the first stop shows 1.
                        TextView astv_sequence = (TextView) holder.getRootView().findViewById(R.id.astv_sequence);
                        astv_sequence.setText(position + 1 + "");
                        TextView tv_titleOne = holder.getTextView();
                        // Names longer than six characters are split. A nine-character name shows
                        // its first six on the title and its last three on the second line, which
                        // is hidden when empty.
                        String allName = data.optString("screentoneName");
                        String prefName = "";
                        String lastName = "";
                        if (allName.length() > 6) {
                            prefName = allName.substring(0, 6);
                            lastName = allName.substring(6);
                        } else {
                            prefName = allName;
                        }
                        tv_titleOne.setText(prefName);
                        TextView tv_secondTitle = (TextView) holder.getRootView().findViewById(R.id.tv_secondTitle);
                        if (TextUtils.isEmpty(lastName)) {
                            tv_secondTitle.setVisibility(View.GONE);
                        } else {
                            tv_secondTitle.setVisibility(View.VISIBLE);
                            tv_secondTitle.setText(lastName);
                        }
                        // Status codes 0 to 3 map to the labels not visited, visiting, visited and
                        // cancelled, each with its own colour.
                        int status = data.optInt("visitStatus");
                        if (status == 0) {
                            holder.getTab_tv()[0].setText("未拜访");
                            holder.getTab_tv()[0].setTextColor(getResources().getColor(R.color.matter_title_gray));
                        } else if (status == 1) {
                            holder.getTab_tv()[0].setText("拜访中");
                            holder.getTab_tv()[0].setTextColor(getResources().getColor(R.color.sequence_color));
                        } else if (status == 2) {
                            holder.getTab_tv()[0].setText("已拜访");
                            holder.getTab_tv()[0].setTextColor(getResources().getColor(R.color.textcolor_gray));
                        } else if (status == 3) {
                            holder.getTab_tv()[0].setText("已取消");
                            holder.getTab_tv()[0].setTextColor(getResources().getColor(R.color.textcolor_gray));
                        }
                        // One star drawable with explicit bounds is needed because
                        // setCompoundDrawables draws nothing for a drawable without bounds.
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_littlestar);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        // Check columns 1 to 4 show the star only when their flag is the string
                        // "1". Column 5 shows the "other" text as given.
                        holder.getTab_tv()[1].setCompoundDrawables("1".equals(data.optString("checkIn")) ? drawable : null, null, null, null);
                        holder.getTab_tv()[2].setCompoundDrawables("1".equals(data.optString("promotion")) ? drawable : null, null, null, null);
                        holder.getTab_tv()[3].setCompoundDrawables("1".equals(data.optString("orderForm")) ? drawable : null, null, null, null);
                        holder.getTab_tv()[4].setCompoundDrawables("1".equals(data.optString("stock")) ? drawable : null, null, null, null);
                        holder.getTab_tv()[5].setText(data.optString("other"));
                    }

                    @Override
                    public void onItemClick(View v, JSONObject model, int row, int column) {
                        // These fields record the tapped row and stop. The result path reads its
                        // positions back from the returned intent extras instead.
                        outPos = pos;
                        innerPos = row;
                        Intent intent = new Intent(VisitPlanListActivity.this, NewVisitActivity.class);
                        intent.putExtra("screentoneName", model.optString("screentoneName"));
                        intent.putExtra("screentoneNo", model.optString("screentoneNo"));
                        intent.putExtra("visitNo", model.optString("visitNo"));
                        // Passes every stop of the same user's plan as "lat,lng,name" strings, for
                        // example "1.5,2.5,name". A missing lat gives ",2.5,name".
                        ArrayList<String> locationAndNameList = locationMap.get(pos);
                        if (locationAndNameList != null) {
                            intent.putExtra("locationList", locationAndNameList);
                        }
                        String planUserId = model.optString("planUsreId");
                        // Only stops whose planUsreId equals the signed-in user's id open as
                        // editable and for a result. They carry both positions so the status can
                        // be patched on return; others open without a result.
                        if (SharedPrefereceHelper.getString("oa_userid", "").equals(planUserId)) {
                            intent.putExtra("isEditable", true);
                            intent.putExtra("changeInnerPos", row);
                            intent.putExtra("changeOutPos", pos);
                            startActivityForResult(intent, REQUEST_VISIT_STATUS);
                        } else {
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemLongClick(View v, JSONObject model, int row, int column) {
                    }

                    @Override
                    public int[] getLayoutIds() {
                        return layoutIds;
                    }

                    @Override
                    public int getLayoutNum() {
                        return layoutIds.length;
                    }
                };
                // The header view is inflated again on each bind, so each table shows one title
                // row on top of its stops.
                HeaderWrapper headerWrapper = new HeaderWrapper<JSONObject>(rv, adapter);
                View titleView = View.inflate(VisitPlanListActivity.this, R.layout.item_end_customer_title_head, null);
                headerWrapper.addHeaderView(titleView);
                rv.setAdapter(headerWrapper);
                //设置分隔线
                if (rv.getItemDecorationCount() == 0) {
                    // Adds the divider only when the table has none, because the same view is
                    // rebound many times and would otherwise get another divider on each bind.
                    rv.addItemDecoration(new DividerItemDecoration(
                            VisitPlanListActivity.this, 0,
                            VisitPlanListActivity.this.getResources().getColor(R.color.divider_color)));
                }
            }
        };
        // From here the list reads datas directly; nestFullListView.updateUI() is what makes later
        // changes to datas show.
        nestFullListView.setAdapter(adapter);
    }

    /**
     * Posts the whole stop array of the row as one JSON string together with the route name and
     * the user's id. The reply only shows a toast, from the msg field on success or a fixed
     * failure text.
     */
    private void saveRounte(String result, JSONArray itemJsonArray) {
        showProgressDialog("保存中...", true);
        HashMap<String, String> map = new HashMap<>();
        map.put("data", itemJsonArray.toString());
        map.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        map.put("routeName", result);
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/BaseVisitCreate/save_route_info.htk", map,
                "POST", "JSON");
    }

    /**
     * The reply carries one areaId and its areaLevel. parseResponse stores it in the matching mss_
     * field and then starts the first refresh.
     */
    private void getCityInfo() {
        showProgressDialog("正在加载中。。。", true);
        HashMap<String, String> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        data.put("visitPlan", "1");
        NBRequest1 nbRequest1 = new NBRequest1();
        nbRequest1.sendRequest(m_handler, "/app/VisitManage/get_user_provinceArea.htk",
                data, "POST", "JSON");
    }

    /**
     * Sends loadPage as the page number with the fixed page size limit, so the server is asked for
     * page 1 on pull-down and start + 1 on pull-up.
     */
    private void loadData(int loadPage) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        // Calendar months count from 0, so one is added. Month and day are padded to two digits to
        // fit the year-month-day form.
        data.put("date", String.format(FORMAT_UPLOAD_TIME, mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH) + 1,
                mCalendar.get(Calendar.DAY_OF_MONTH)));
        data.put("start", loadPage);
        data.put("limit", limit);
        // Only the area levels chosen so far are set. After getCityInfo just one of the four may
        // be non-null, and the others are sent as null values.
        data.put("provinceId", mss_province);
        data.put("cityId", mss_city);
        data.put("areaId", mss_area);
        data.put("townId", mss_town);
        // An empty or null filter sends no likeName at all, which lists every name.
        if (!TextUtils.isEmpty(filter)) {
            data.put("likeName", filter);
        }
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest1(m_handler, "/app/BaseVisitInfo/get_visit_planList.htk",
                data, "POST", "JSON", 10000);
    }

    /**
     * Fetches the visit the user is in the middle of; the reply drives the marquee above the list.
     */
    private void getVisitUser() {
        HashMap<String, String> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        NBRequest1 nbRequest1 = new NBRequest1();
        nbRequest1.sendRequest(m_handler, "/app/VisitManage/get_user_sign.htk", data, "POST", "JSON");
    }


    /**
     * Handles every reply of this screen by URL. It checks in this order: a missing body, then the
     * success flag, then the per-URL branch. A failed plan load must still call onRefreshComplete,
     * or the pull header keeps spinning.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        // Dismissed first for every reply, since both getCityInfo and saveRounte show the dialog
        // before sending.
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        if (object != null) {
            boolean success = object.optBoolean("success");
            JSONArray data;
            if (success) {
                try {
                    if (url.equals("/app/VisitManage/get_user_provinceArea.htk")) {
                        JSONObject msgJson = object.optJSONObject("msg");
                        if (msgJson != null) {
                            // Levels 1 to 4 mean province, city, area and town. Any other level
                            // leaves all four ids unset, but the list still refreshes.
                            int areaLevel = msgJson.optInt("areaLevel");
                            if (1 == areaLevel) {
                                mss_province = msgJson.optString("areaId");
                            } else if (2 == areaLevel) {
                                mss_city = msgJson.optString("areaId");
                            } else if (3 == areaLevel) {
                                mss_area = msgJson.optString("areaId");
                            } else if (4 == areaLevel) {
                                mss_town = msgJson.optString("areaId");
                            }
                            tv_addr.setText(msgJson.optString("provinceName"));
                            // Starts the first plan load now that an area id exists.
                            refresh_scrollview.setRefreshing();
                        } else {
                            ToastUtils.showToast(this, "数据解析错误，请联系管理员");
                        }
                    } else if (url.equals("/app/BaseVisitInfo/get_visit_planList.htk")) {
                        // The current pull direction decides whether the page replaces the list or
                        // appends to it. Pull-down resets start to 1 and clears rows and
                        // coordinates; pull-up counts one more page.
                        if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            start = 1;
                            datas.clear();
                            locationMap.clear();
                        } else if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                            start++;
                        }
                        refresh_scrollview.onRefreshComplete();
                        data = object.optJSONArray("msg");
                        // Keys are row positions in datas, so a pull-up page adds to the map.
                        if (data != null) {
                            int length = data.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject object1 = data.optJSONObject(i);
                                String userId = object1.optString("userId");
                                // The signed-in user's own row starts expanded.
                                if (!TextUtils.isEmpty(userId) && userId.equals(SharedPrefereceHelper.getString("oa_userid", ""))) {
                                    object1.put(KEY_VISIBLE, true);
                                }
                                JSONArray array = object1.optJSONArray("visitplans");
                                if (null != array && 0 != array.length()) {
                                    ArrayList<String> latLngList = new ArrayList<>();
                                    int length1 = array.length();
                                    for (int j = 0; j < length1; j++) {
                                        JSONObject object2 = array.optJSONObject(j);
                                        // Each stop becomes "lat,lng,name", with an empty part
                                        // where lat or lng is blank, so the two commas always keep
                                        // the fields in place.
                                        StringBuilder stringBuilder = new StringBuilder();
                                        String lat = object2.optString("lat");
                                        String lng = object2.optString("lng");
                                        if (TextUtils.isEmpty(lat)) {
                                            stringBuilder.append("");
                                        } else {
                                            stringBuilder.append(lat);
                                        }
                                        stringBuilder.append(",");
                                        if (TextUtils.isEmpty(lng)) {
                                            stringBuilder.append("");
                                        } else {
                                            stringBuilder.append(lng);
                                        }
                                        stringBuilder.append(",");
                                        stringBuilder.append(object2.optString("screentoneName"));
                                        latLngList.add(stringBuilder.toString());
                                    }
                                    // datas.size() read before the add is the index this row is
                                    // about to take. That keeps the map key equal to the row
                                    // position even across appended pages.
                                    locationMap.put(datas.size(), latLngList);
                                }
                                datas.add(object1);
                            }
                            // With limit 15, a page of 15 rows turns pull-up on; a page of 7 means
                            // no more pages and leaves only pull-down. No msg array leaves the
                            // mode as it was.
                            if (length >= limit) {
                                refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                        // Redraws even when no rows came back, so a cleared list shows as empty.
                        nestFullListView.updateUI();
                    } else if (url.equals("/app/VisitManage/get_user_sign.htk")) {
                        JSONObject visitObj = object.optJSONObject("msg");
                        // An empty JSON object means no visit is in progress, and the marquee is
                        // hidden.
                        if (visitObj != null && !"{}".equals(visitObj.toString())) {
                            screentoneNo = visitObj.optString("screentoneNo");
                            visitNo = visitObj.optString("visitNo");
                            screentoneName = visitObj.optString("screentoneName");
                            if (!TextUtils.isEmpty(screentoneName)) {
                                tv_marquee.setText(String.format(FORMAT_MARQUEE_TEXT, screentoneName));
                                tv_marquee.setVisibility(View.VISIBLE);
                            } else {
                                tv_marquee.setVisibility(View.GONE);
                            }
                        } else {
                            tv_marquee.setVisibility(View.GONE);
                        }
                    } else if (url.equals("/app/BaseVisitCreate/save_route_info.htk")) {
                        ToastUtils.showToast(this, object.optString("msg"));
                    }
                } catch (Exception e) {

                }
            } else {
                // On a failed reply the plan load stops the spinner and shows the server's msg; a
                // failed visit lookup hides the marquee.
                if (url.equals("/app/BaseVisitInfo/get_visit_planList.htk")) {
                    refresh_scrollview.onRefreshComplete();
                    Toast.makeText(this, object.optString("msg"), Toast.LENGTH_SHORT).show();
                } else if (url.equals("/app/VisitManage/get_user_sign.htk")) {
                    tv_marquee.setVisibility(View.GONE);
                } else if (url.equals("/app/BaseVisitCreate/save_route_info.htk")) {
                    ToastUtils.showToast(this, "路线保存失败");
                }
            }
        } else {
            // A reply with no parsable body is handled per URL, like a failed one but with fixed
            // messages.
            if (url.equals("/app/BaseVisitInfo/get_visit_planList.htk")) {
                refresh_scrollview.onRefreshComplete();
                Toast.makeText(this, "数据返回错误，请联系管理员！！", Toast.LENGTH_SHORT).show();
            } else if (url.equals("/app/VisitManage/get_user_sign.htk")) {
                tv_marquee.setVisibility(View.GONE);
            } else if (url.equals("/app/BaseVisitCreate/save_route_info.htk")) {
                ToastUtils.showToast(this, "路线保存失败");
            }
        }
    }

    /**
     * Every pull-down reloads page 1 and also refreshes the current-visit marquee.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadData(1);
        getVisitUser();
    }

    /**
     * Asks for the page after the last one merged; start itself changes only when the reply
     * arrives.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadData(start + 1);
    }

    /**
     * Refreshes the current-visit marquee each time the screen comes back, since a visit may have
     * started or ended in another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        getVisitUser();
    }

    /**
     * Area ids for the plan query, filled from the user's area in getCityInfo or from the area
     * picker.
     */
    private String mss_province;
    private String mss_city;
    private String mss_area;
    private String mss_town;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_addr:
                showSelectArea();
                break;
            case R.id.ivClearText:
                // Clearing the text reaches afterTextChanged with length 0, which refreshes only
                // for a filter longer than two characters. So the filter is reset and the reload
                // started here.
                et_search.setText("");
                filter = "";
                refresh_scrollview.setRefreshing();
                break;
            // RESULT_OK from the new-plan screen reloads the list through CODE_NEW_PLAN.
            case R.id.btn_file:
                Intent intent = new Intent(this, CreatePlanActivity.class);
                startActivityForResult(intent, CODE_NEW_PLAN);
                break;
            // Opens the current visit as editable. It uses the stop fields from the last
            // get_user_sign reply, and a RESULT_OK return reloads the list.
            case R.id.tv_marquee:
                Intent visitIntent = new Intent(this, NewVisitActivity.class);
                visitIntent.putExtra("screentoneName", screentoneName);
                visitIntent.putExtra("screentoneNo", screentoneNo);
                visitIntent.putExtra("visitNo", visitNo);
                visitIntent.putExtra("isEditable", true);
                startActivityForResult(visitIntent, REQUEST_VISIT_STATUS_NOTICE);
                break;
            default:
                break;
        }
    }

    private void showSelectArea() {
        popupWindow = new AreaPopWindow(this, WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT, true, new AreaPopWindow.ReturnResult() {
            @Override
            public void getResult(ArrayList<AddressModel> models) {
                // An empty or null selection changes nothing and does not reload.
                if (models != null && models.size() != 0) {
                    // All four ids are cleared first, so a shorter selection drops deeper levels
                    // left from before.
                    mss_province = "";
                    mss_city = "";
                    mss_area = "";
                    mss_town = "";
                    StringBuffer buffer = new StringBuffer();
                    // The label is the deepest level picked. With two models the province and city
                    // ids are set, area and town stay empty, and the city name is shown. Models
                    // beyond the fourth are ignored.
                    buffer.append(models.get(models.size() - 1).getName());
                    for (int i = 0; i < models.size(); i++) {
                        switch (i) {
                            case 0:
                                mss_province = models.get(i).getId();
                                break;
                            case 1:
                                mss_city = models.get(i).getId();
                                break;
                            case 2:
                                mss_area = models.get(i).getId();
                                break;
                            case 3:
                                mss_town = models.get(i).getId();
                                break;
                        }
                    }
                    tv_addr.setText(buffer.toString());
                    refresh_scrollview.setRefreshing();
                }
            }
        });
        // Shows full screen from the top-left of the root layout.
        popupWindow.showAtLocation((View) findViewById(R.id.linear_all), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Redraws one stop row of one outer row through the list's cached view holders. If the outer
     * row has no cached holder, nothing is redrawn, though the changed JSON is already in datas
     * for the next bind.
     */
    private void updateNestFullListView(int position, int itemPosition) {
        List<NestFullViewHolder> holders = nestFullListView.getmVHCahces();
        if (position < holders.size()) {
            NestFullViewHolder holder = holders.get(position);
            FreeRecyclerView recyclerView = (FreeRecyclerView) holder.getConvertView().findViewById(R.id.rv);
            // Calls notifyItemChanged with a payload, which redraws only that adapter position.
            recyclerView.getAdapter().notifyItemChanged(itemPosition, "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns do anything; a cancelled screen leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VISIT_STATUS_NOTICE:
                    refresh_scrollview.setRefreshing();
                    break;
                // Patches one stop's status from the returned extras instead of reloading. A
                // missing status defaults to 0, which shows as not visited.
                case REQUEST_VISIT_STATUS:
                    if (data != null) {
                        try {
                            int innerPos = data.getIntExtra("changeInnerPos", -1);
                            int outPos = data.getIntExtra("changeOutPos", -1);
                            int status = data.getIntExtra("status", 0);
                            if (-1 != outPos) {
                                JSONArray array = datas.get(outPos).optJSONArray("visitplans");
                                // changeInnerPos counts the table's header row as 0. Row 3, for
                                // example, is visitplans index 2, while adapter position 3 is the
                                // one redrawn.
                                if (-1 != innerPos && innerPos >= 1) {
                                    if (null != array && innerPos - 1 < array.length()) {
                                        // Writes into the JSON held by datas, so the new status
                                        // also appears whenever the row is bound again.
                                        array.optJSONObject(innerPos - 1).put("visitStatus", status);
                                    }
                                    updateNestFullListView(outPos, innerPos);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // A plan created in CreatePlanActivity shows only after this reload.
                case CODE_NEW_PLAN:
                    refresh_scrollview.setRefreshing();
                    break;
            }
        }
    }
}
