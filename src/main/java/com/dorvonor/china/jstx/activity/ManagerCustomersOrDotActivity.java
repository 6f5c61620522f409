/*
 * Lists the current user's customers or terminals in a pull-to-refresh list, lets the user search
 * them, open one, and schedule a planned visit for it. The intent extra dataType picks customers
 * (1) or terminals (any other value), and function picks what a row tap opens. Every server call
 * goes through NBRequest1 with m_handler, and all replies come back to parseResponse, which
 * branches on the request URL. Loading, subordinate lookup and visit creation therefore share one
 * callback and the fields they leave behind. Paging state lives in start and in the list's mode.
 * The visit popup reads planVisitId, planVisitPersonId, prePos and tv_planDate, which
 * showAddPlanPopupWindow must set before the confirm button calls createPlanVisit.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.AddPlanNameAdapter;
import com.dorvonor.china.jstx.adapter.CreateNewVisitAdapter;
import com.dorvonor.china.jstx.model.VisitCommonModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DateUtil;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.other.FlowLayoutManager;
import com.dorvonor.china.other.RecyclerViewFlowLayoutDivider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理客户或者终端
 */
public class ManagerCustomersOrDotActivity extends NBActivity1 implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener, CreateNewVisitAdapter.VisitClickListener {

    /**
     * Request code for the detail screen; a RESULT_OK from it reloads the list in
     * onActivityResult.
     */
    private static final int REQUEST_DOT_DETAIL = 50;
    private ListView lv_list;
    private PullToRefreshListView pull_toRefreshView;
    private CreateNewVisitAdapter managerCustomerAdapter;
    private EditText edt_search;
    /**
     * Rows shown by the adapter; parseResponse clears or appends to it, and row taps index into
     * it.
     */
    private ArrayList<VisitCommonModel> contentList = new ArrayList<>();
    /**
     * 1 means customers, any other value terminals; it picks the getType sent to the server, the
     * search hint, whether the create button shows, and the id key used by createPlanVisit.
     */
    private int dataType;

    /**
     * Mode flag handed to CreateNewVisitAdapter for the rows built by this screen.
     */
    public static final int ADAPTER_FROM_MANAGER_CUSTOMER = 2;


    private PopupWindow pop;
    private int setYear;
    private int setMonth;
    private int setDay;
    private TextView tv_planDate;
    /**
     * Shared yyyy-MM-dd formatter used for all plan-date text; calendar is reused for date
     * arithmetic, so its time is overwritten on each parse.
     */
    private SimpleDateFormat format;
    private Calendar calendar;
    /**
     * Today's date as text, fixed when the screen is created; lastStringDate is the date last
     * accepted in the date dialog, reused when the popup reopens for the same row.
     */
    private String currentStringDate;
    private String lastStringDate;
    /**
     * Person the planned visit is for; reset to the current user each time the popup opens, and
     * replaced when a name chip is tapped.
     */
    private String planVisitPersonId;
    private String planVisitPersonName;
    /**
     * Holds the current user first, then the subordinates from the server; backs the name chips in
     * the popup.
     */
    private ArrayList<JSONObject> nameList = new ArrayList<>();
    private AddPlanNameAdapter addPlanNameAdapter;
    /**
     * Set once the subordinate reply arrives, so the list is requested only once per screen.
     */
    private boolean isLoadSub = false;
    /**
     * Id of the row the popup was opened for; sent as customerId or screentoneNo.
     */
    private String planVisitId;
    private String customerId;
    /**
     * Row index the popup was last opened for, -1 before any. It decides whether the remembered
     * date is reused, and which row gets its status updated after a visit is created.
     */
    private int prePos = -1;

    private DatePickerDialog datePickerDialog;
    private ImageView ivClearText;
    private String filter = "";
    private String screentone_no;
    /**
     * Last page number loaded; pages start at 1 and pull-up asks for start + 1. limitNum is the
     * page size the reply length is compared to, and must match the "limit" sent in
     * loadCustomersOrDots.
     */
    private int start = 1;
    private int limitNum = 10;
    /**
     * What a row tap opens: 1 the detail screen for result, 2 the order screen, 3 the return-goods
     * screen; other values do nothing.
     */
    private int function = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manager_customers_or_dot);

        initView();

    }

    /**
     * Title-bar back action; closes the screen.
     */
    @Override
    public void LeftAction(View v) {
        finish();
    }

    private void initView() {
        getCurrentDate();
        // Both extras default to 1 when the caller omits them.
        dataType = getIntent().getIntExtra("dataType", 1);
        function = getIntent().getIntExtra("function", 1);
        TextView tv_title = (TextView) findViewById(R.id.client);
        Button btn_file = (Button) findViewById(R.id.btn_file);
        edt_search = (EditText) findViewById(R.id.et_search);
        ivClearText = (ImageView) findViewById(R.id.ivClearText);

        findViewById(R.id.Search_butt).setVisibility(View.VISIBLE);

        tv_title.setVisibility(View.GONE);
        // Customers get no create button; terminals keep it visible, and it opens
        // CreateClientOrDotActivity.
        if (1 == dataType) {
            btn_file.setText("新建");
            btn_file.setVisibility(View.GONE);
            edt_search.setHint("搜索客户");
        } else {
            btn_file.setText("新建");
            edt_search.setHint("搜索终端");
        }
        pull_toRefreshView = (PullToRefreshListView) findViewById(R.id.scroll_parent);
        // BOTH allows pull-down to reload and pull-up to fetch the next page; parseResponse
        // narrows this to PULL_FROM_START once a short page shows there is nothing more.
        pull_toRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        pull_toRefreshView.setOnRefreshListener(this);
        lv_list = pull_toRefreshView.getRefreshableView();
        lv_list.setDivider(new ColorDrawable(getResources().getColor(R.color.divercolor1)));
        lv_list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divierHeight));
        // An empty footer with footer dividers enabled makes a divider draw below the last real
        // row too.
        lv_list.addFooterView(new View(this));
        lv_list.setFooterDividersEnabled(true);
        managerCustomerAdapter = new CreateNewVisitAdapter(this, contentList,ADAPTER_FROM_MANAGER_CUSTOMER);
        managerCustomerAdapter.setClickListener(this);
        lv_list.setAdapter(managerCustomerAdapter);

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The reported position counts one row ahead of contentList, so one is subtracted
                // to reach the tapped model.
                VisitCommonModel commonModel = contentList.get(position - 1);
                if (function == 1) {
                    Intent intent = new Intent(ManagerCustomersOrDotActivity.this, ClientOrDotDetailActivity.class);
                    intent.putExtra("ClientOrDotId", commonModel.getId());
                    intent.putExtra("dataType", commonModel.getDataType());
                    intent.putExtra("title", commonModel.getName());
                    // Started for result, so a RESULT_OK from the detail screen triggers a reload.
                    startActivityForResult(intent, REQUEST_DOT_DETAIL);
                } else if (function == 2) {
                    Intent intent = new Intent(ManagerCustomersOrDotActivity.this, PlaceOrderActivity.class);
                    intent.putExtra("screentoneNo", commonModel.getId());
                    intent.putExtra("screentoneName", commonModel.getName());
                    intent.putExtra("returnType",1);
                    startActivity(intent);
                } else if (function == 3) {
                    Intent intent = new Intent(ManagerCustomersOrDotActivity.this, ReturnGoodsActivity.class);
                    intent.putExtra("screentoneNo", commonModel.getId());
                    intent.putExtra("screentoneName", commonModel.getName());
                    intent.putExtra("returnType", 1);
                    startActivity(intent);
                }

            }
        });

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // The clear icon shows whenever the box holds any text, untrimmed, so spaces alone
                // also show it.
                if (TextUtils.isEmpty(content)) {
                    ivClearText.setVisibility(View.GONE);
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                }
                String value = s.toString().trim();
                // Typing searches automatically only once the trimmed text is longer than three
                // characters: "abc" does nothing, while "abcd" sets the filter and reloads.
                // Shorter text, including empty, keeps the previous filter until the keyboard
                // search action, the search button or the clear icon is used.
                if (value.length() > 3) {
                    filter = value;
                    pull_toRefreshView.setRefreshing();
                }
            }
        });

        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action applies any text, even empty, which clears the
                // filter.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String value = v.getText().toString().trim();
                    filter = value;
                    pull_toRefreshView.setRefreshing();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search).setOnClickListener(this);
        btn_file.setOnClickListener(this);
        ivClearText.setOnClickListener(this);
        // Initial load: starting a refresh from the top runs onPullDownToRefresh, which requests
        // page 1.
        pull_toRefreshView.setRefreshing();
    }

    /**
     * Builds the shared formatter and calendar and records today's date; it must run before any
     * plan-date parsing, which is why initView calls it first.
     */
    private void getCurrentDate() {
        format = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        calendar = Calendar.getInstance();
        calendar.setTime(curDate);
        currentStringDate = format.format(curDate);
    }


    /**
     * Requests one page of up to 10 rows for the current user, narrowed by filter; getType is 0
     * for customers and 1 for terminals. The reply arrives in parseResponse, which also dismisses
     * the progress dialog.
     */
    private void loadCustomersOrDots(int page) {
        showProgressDialog("正在加载中。。。", true);
        HashMap<String, String> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        if (1 == dataType) {
            data.put("getType", "0");
        } else {
            data.put("getType", "1");
        }

        data.put("start", page + "");
        data.put("limit", "10");
        data.put("filter", filter);
        NBRequest1 nbRequest1 = new NBRequest1();
        nbRequest1.sendRequest(m_handler, "/app/BaseVisitCreate/getInfo.htk", data, "POST", "JSON");
    }


    /**
     * Single callback for all three requests, branching on the request URL, so a new endpoint
     * needs its own branch here. On success "msg" carries the data; on failure it carries a
     * message shown as a toast. A null body shows a generic error instead.
     */
    @Override
    public void parseResponse(final NBRequest1 request1) {
        dismissProgressDialog();
        JSONObject jsonObject = request1.getJSONObject();

        if (null != jsonObject) {
            boolean isSuccess = jsonObject.optBoolean("success");
            String url = request1.getUrl();
            if (isSuccess) {
                try {
                    if (url.equals("/app/BaseVisitCreate/getInfo.htk")) {
                        JSONArray array = jsonObject.optJSONArray("msg");
                        if (null != array) {
                            int length = array.length();
                            // A full page of exactly limitNum rows means more may follow, so
                            // paging stays in BOTH. Example with 25 rows: page 1 returns 10 (start
                            // 1), pull-up asks for page 2 and gets 10 (start 2), and pull-up asks
                            // for page 3 and gets 5. Those 5 are appended and switch the mode to
                            // PULL_FROM_START, so no further pull-up is offered.
                            if (length == limitNum) {
                                if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) { //上拉加载数据，在后面插入数据
                                    start = start + 1;
                                } else { //下拉刷新，先清除原来数据再加载最新10条
                                    start = 1;
                                    contentList.clear();
                                }
                                pull_toRefreshView.onRefreshComplete();
                                pull_toRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else if (length == 0) {
                                if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                                    Toast.makeText(ManagerCustomersOrDotActivity.this, "无更多数据可加载！！", Toast.LENGTH_SHORT).show();
                                } else {
                                    contentList.clear();
                                    Toast.makeText(ManagerCustomersOrDotActivity.this, "暂无客户或终端！！", Toast.LENGTH_SHORT).show();
                                }
                                pull_toRefreshView.onRefreshComplete();
                                pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                // Short page: a pull-down replaces the list and a pull-up appends
                                // to it; in both cases no further page is expected.
                                if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    contentList.clear();
                                }
                                pull_toRefreshView.onRefreshComplete();
                                pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // Rows are appended after any clearing above, so a reload shows only
                            // the new page while a pull-up keeps the earlier pages.
                            for (int i = 0; i < length; i++) {
                                JSONObject object = array.getJSONObject(i);
                                VisitCommonModel visitCommonModel = JSONToClassUtils.toConversionVisitCommonModel(object);
                                contentList.add(visitCommonModel);
                            }
                            managerCustomerAdapter.changedData(contentList);
                        }
                    } else if (url.equals("/app/VisitManage/getSubordinate.htk")) {
                        // Marked as loaded even when no array came back, so a later popup won't
                        // ask again.
                        isLoadSub = true;
                        JSONArray array = jsonObject.optJSONArray("msg");
                        if (null != array) {
                            // Rebuilt from scratch with the current user as the first chip, so the
                            // user can plan a visit for themselves.
                            nameList.clear();
                            JSONObject object = new JSONObject();
                            object.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
                            object.put("name", SharedPrefereceHelper.getString("realname", ""));
                            nameList.add(object);
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject object1 = array.getJSONObject(i);
                                nameList.add(object1);
                            }
                            if (null == addPlanNameAdapter) {
                                addPlanNameAdapter = new AddPlanNameAdapter(this, nameList);
                            }
                            // Pushes the new names into the adapter that the popup's chip list
                            // uses.
                            addPlanNameAdapter.changeData(nameList);
                        }
                        // On the first popup the names were still empty, so the popup was not
                        // shown then; it appears here once they arrive.
                        if (null != pop) {
                            pop.showAtLocation((View) findViewById(R.id.client), Gravity.CENTER, 0, 0);
                        }
                    } else if (url.equals("/app/BaseVisitCreate/insertVisit.htk")) {
                        // For this request "msg" is a text message, shown as is.
                        Toast.makeText(ManagerCustomersOrDotActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                        //插入成功
                        String selectDate = tv_planDate.getText().toString();
                        String today = format.format(new Date());
                        // The row is updated locally only when the visit is for the current user
                        // and planned for today. Planning for a subordinate, or for tomorrow,
                        // leaves the row unchanged. prePos is the row the popup was opened from.
                        if (!TextUtils.isEmpty(planVisitPersonId) && planVisitPersonId.equals(SharedPrefereceHelper.getString("oa_userid", "")) && selectDate.equals(today)) {
                            contentList.get(prePos).setStatus("0");
                            managerCustomerAdapter.changedData(contentList);
                        }
                    }
                } catch (JSONException e) {

                }
            } else {
                Toast.makeText(ManagerCustomersOrDotActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ManagerCustomersOrDotActivity.this, "数据返回错误，请联系管理员！！", Toast.LENGTH_SHORT).show();
        }
        // Runs on every path, including failures, so the refresh indicator always stops.
        pull_toRefreshView.onRefreshComplete();
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always asks for page 1; parseResponse then resets start and clears the rows.
        loadCustomersOrDots(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up asks for the page after the last fully loaded one.
        loadCustomersOrDots(start + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                // The search button applies any trimmed text, even empty, just like the keyboard
                // action.
                String value = edt_search.getText().toString().trim();
                filter = value;
                pull_toRefreshView.setRefreshing();
                break;
            case R.id.btn_file:
                Intent intent = new Intent(this, CreateClientOrDotActivity.class);
                intent.putExtra("dataType", dataType);
                // Request code 1; a RESULT_OK from the create screen reloads the list.
                startActivityForResult(intent, 1);
                break;
            // Taps on the areas around the popup's card close it without saving.
            case R.id.rel_top:
                pop.dismiss();
                break;
            case R.id.rel_right:
                pop.dismiss();
            case R.id.rel_bottom:
                pop.dismiss();
                break;
            case R.id.rel_left:
                pop.dismiss();
                break;
            case R.id.tv_cancle:
                pop.dismiss();
                break;
            // Confirm sends the visit using the current popup state, then closes the popup; the
            // result toast comes from parseResponse.
            case R.id.tv_sure:
                createPlanVisit();
                pop.dismiss();
                break;
            // The arrows move the plan date one day back or forward.
            case R.id.img_beforTime:
                datePlus(-1);
                break;
            case R.id.img_afterTime:
                datePlus(1);
                break;
            case R.id.ivClearText:
                // Clearing also resets the filter and reloads the full list.
                edt_search.setText("");
                filter = "";
                pull_toRefreshView.setRefreshing();
                break;
        }
    }

    /**
     * Adapter callback for a row's plan-visit control; here position indexes contentList directly,
     * with no one-row shift as in row taps.
     */
    @Override
    public void VisitClick(View v, int position) {

        showAddPlanPopupWindow(position);
    }

    /**
     * Builds a fresh popup on each call for the row at position, defaulting the visitor to the
     * current user. The first call also fetches subordinates; because nameList is still empty
     * then, the popup is shown from parseResponse when the names arrive. Later calls show it at
     * once.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showAddPlanPopupWindow(int position) {
        if (!isLoadSub) {
            loadSubordinate();
        }
        VisitCommonModel model = contentList.get(position);
        planVisitId = model.getId();

        planVisitPersonId = SharedPrefereceHelper.getString("oa_userid", "");
        planVisitPersonName = SharedPrefereceHelper.getString("realname", "");

        View view = LayoutInflater.from(this).inflate(R.layout.layout_addplan_popup, null);
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        tv_planDate = (TextView) view.findViewById(R.id.tv_planDate);
        // Date shown: today when the popup opens for a different row than last time. For the same
        // row, it shows the date last accepted in the dialog if there is one, else today; days
        // stepped with the arrows are not remembered.
        if (prePos != position) {
            tv_planDate.setText(currentStringDate);
        } else {
            if (!Tool.isEmpty(lastStringDate)) {
                tv_planDate.setText(lastStringDate);
            } else {
                tv_planDate.setText(currentStringDate);
            }
        }
        prePos = position;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);

        // On older Android versions a PopupWindow without a background ignores outside touches, so
        // a transparent one is set for setOutsideTouchable to take effect.
        pop.setBackgroundDrawable(new ColorDrawable(0x00000000));

        pop.setOutsideTouchable(true);
        if (null != nameList && nameList.size() != 0) {
            pop.showAtLocation((View) findViewById(R.id.client), Gravity.CENTER, 0, 0);
        }

        recyclerView.setLayoutManager(new FlowLayoutManager());

        recyclerView.addItemDecoration(new RecyclerViewFlowLayoutDivider(getResources().getDimensionPixelOffset(R.dimen.Divider_5)));

        // A new adapter each time, so the chips start unselected; it also becomes the one
        // parseResponse updates.
        addPlanNameAdapter = new AddPlanNameAdapter(this, nameList);
        recyclerView.setAdapter(addPlanNameAdapter);

        addPlanNameAdapter.setOnItemClickListener(new AddPlanNameAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int childPosition) {
                // Marks the tapped chip and makes that person the visitor that createPlanVisit
                // sends.
                addPlanNameAdapter.setSelectPosition(childPosition);
                JSONObject object = nameList.get(childPosition);
                planVisitPersonId = object.optString("userId");
                planVisitPersonName = object.optString("name");
            }
        });
        tv_planDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAndSetDate();
            }
        });
        view.findViewById(R.id.img_beforTime).setOnClickListener(this);
        view.findViewById(R.id.img_afterTime).setOnClickListener(this);
        view.findViewById(R.id.rel_top).setOnClickListener(this);
        view.findViewById(R.id.rel_bottom).setOnClickListener(this);
        view.findViewById(R.id.rel_left).setOnClickListener(this);
        view.findViewById(R.id.rel_right).setOnClickListener(this);
        view.findViewById(R.id.tv_cancle).setOnClickListener(this);
        view.findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    /**
     * Seeds the dialog with the date currently shown; if that text does not parse, the dialog is
     * not opened.
     */
    private void showAndSetDate() {
        try {
            Date date = format.parse(tv_planDate.getText().toString());
            calendar.setTime(date);
            setYear = calendar.get(Calendar.YEAR);
            setMonth = calendar.get(Calendar.MONTH);
            setDay = calendar.get(Calendar.DAY_OF_MONTH);
            showDateDialog();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a date picker at the seeded year, month and day; the listener accepts only today or
     * later.
     */
    private void showDateDialog() {
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);
                    Date date = calendar.getTime();
                    // Formatting today and parsing it back yields today at midnight, while the
                    // picked date carries the current time of day. Picking today therefore passes,
                    // and any earlier day is rejected with a toast.
                    String planDateStr = format.format(new Date());
                    Date planDate = format.parse(planDateStr);
                    if (date.before(planDate)) {
                        ToastUtils.showToast(ManagerCustomersOrDotActivity.this, "计划拜访时间不能早于当前时间！！");//已经过去
                    } else {
                        // Only accepted dates are saved to lastStringDate, for reuse when the
                        // popup reopens on this row.
                        lastStringDate = DateUtil.getStringDate(year, monthOfYear, dayOfMonth);
                        tv_planDate.setText(lastStringDate);
                        datePickerDialog.dismiss();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, setYear, setMonth, setDay);
        datePickerDialog.show();
    }



    /**
     * Parses the shown date, shifts it by gap days and writes it back. Calendar.add carries across
     * months and years, so the last day of a month plus one becomes the first of the next.
     */
    private void datePlus(int gap) {
        try {
            Date date = format.parse(tv_planDate.getText().toString());
            calendar.setTime(date);
            calendar.add(Calendar.DATE, gap);//按天前后偏移计划日期
            date = calendar.getTime();
            tv_planDate.setText(format.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }



    /**
     * Asks for the current user's subordinates; the reply fills nameList in parseResponse.
     */
    private void loadSubordinate() {
        showProgressDialog("正在加载中。。。", true);
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/VisitManage/getSubordinate.htk", map, "POST", "JSON");

    }



    /**
     * Sends the planned visit with the chosen visitor and the date text as shown (yyyy-MM-dd). The
     * row id goes under customerId for customers or screentoneNo for terminals, and the creator is
     * the logged-in user.
     */
    private void createPlanVisit() {
        HashMap<String, String> data = new HashMap<>();
        data.put("visitUserNo", planVisitPersonId);
        data.put("visitUserName", planVisitPersonName);
        data.put("visitTime", tv_planDate.getText().toString());
        if (1 == dataType) {
            data.put("customerId", planVisitId);
        } else {
            data.put("screentoneNo", planVisitId);
        }
        data.put("createEmpId", SharedPrefereceHelper.getString("oa_userid", ""));//创建人id
        data.put("createEmpName", SharedPrefereceHelper.getString("realname", ""));//创建人姓名
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/BaseVisitCreate/insertVisit.htk", data, "POST", "JSON");


    }

    /**
     * The create screen (code 1) and the detail screen both reload the list on RESULT_OK; other
     * results leave it as is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    pull_toRefreshView.setRefreshing();
                }
                break;
            case REQUEST_DOT_DETAIL:
                if (resultCode == RESULT_OK) {
                    pull_toRefreshView.setRefreshing();
                }
                break;
        }

    }
}
