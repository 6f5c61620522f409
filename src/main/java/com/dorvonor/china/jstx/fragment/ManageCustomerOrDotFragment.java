/*
 * Shows a pull-to-refresh list of customers or terminals, chosen by the "dataType" argument, and
 * lets the user plan a visit for one row. Pulling down or up calls loadCustomersOrDots, and every
 * server reply comes back through parseResponse, which branches on the request URL: a list page,
 * the subordinate list, or the result of creating a visit. The adapter's VisitClick callback opens
 * a popup built by showAddPlanPopupWindow, where a person (the logged-in user or a subordinate)
 * and a date are chosen. The date can be shifted by the arrow buttons or picked in a date dialog,
 * and confirming sends createPlanVisit. planVisitId, planVisitPersonId, tv_planDate and prePos are
 * shared by the popup, its click handlers and the response parser, so the popup must be built
 * before those handlers or the insert branch run.
 */
package com.dorvonor.china.jstx.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.ClientOrDotDetailActivity;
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
 * 拜访管理处对客户或终端的处理
 */
public class ManageCustomerOrDotFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener, CreateNewVisitAdapter.VisitClickListener {

    /**
     * Its current mode tells parseResponse whether a reply answers a pull from the start, which
     * replaces the rows, or a pull from the end, which appends them.
     */
    private PullToRefreshListView pull_toRefreshView;
    private ListView lv_list;
    private CreateNewVisitAdapter managerCustomerAdapter;
    /**
     * Rows shown by managerCustomerAdapter; indexed by the row click handler, the popup and the
     * insert-visit branch of parseResponse.
     */
    private ArrayList<VisitCommonModel> contentList = new ArrayList<>();
    /**
     * People offered in the popup: the logged-in user first, then each subordinate from the
     * server, each a JSONObject with "userId" and "name".
     */
    private ArrayList<JSONObject> nameList = new ArrayList<>();
    private DatePickerDialog datePickerDialog;
    private EditText edt_search;
    private PopupWindow pop;//弹出框
    private AddPlanNameAdapter addPlanNameAdapter;
    private Calendar calendar;
    private TextView tv_planDate;
    /**
     * Set by getCurrentDate; the same "yyyy-MM-dd" pattern both parses and prints tv_planDate, so
     * the date text must keep that form.
     */
    private SimpleDateFormat format;
    /**
     * Year, zero-based month and day read from tv_planDate by showAndSetDate and used as the date
     * dialog's starting values.
     */
    private int setYear;
    private int setMonth;
    private int setDay;
    /**
     * Id of the row being planned; sent as customerId when dataType is 1, otherwise as
     * screentoneNo.
     */
    private String planVisitId;
    /**
     * Reset to the logged-in user each time the popup opens, and replaced when a name is picked.
     */
    private String planVisitPersonId;
    private String planVisitPersonName;
    private String customerId;
    private String screentone_no;
    /**
     * Today's date text, taken once when initView runs; it is the default plan date.
     */
    private String currentStringDate;
    /**
     * Last date accepted in the date dialog; reused when the popup reopens for the same row.
     */
    private String lastStringDate;
    /**
     * 1 requests customers (getType "0"); any other value requests terminals (getType "1").
     */
    private int dataType;
    public static final int ADAPTER_FROM_MANAGER_CUSTOMER = 0x02;
    private boolean isLoadSub = false;//是否已经加载下属的标识
    /**
     * -1 until the first popup is opened.
     */
    private int prePos = -1;//上一个条目的位置
    /**
     * Search text set through operate and sent with every list request.
     */
    private String filter = "";
    /**
     * Only advanced by parseResponse when a full page returns from a pull-up, and reset to 1 on a
     * full page from a pull-down.
     */
    private int start = 1;//查询数据开始的标识
    private int limitNum = 10;//每次查询返回条目数量

    @Override
    public int getLayoutId() {
        return R.layout.activity_manager_customers_or_dot;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView() {
        getCurrentDate();//获取当前时间
        // Expects an arguments Bundle; "dataType" falls back to 1 when absent.
        dataType = getArguments().getInt("dataType", 1);
        //隐藏搜索条目
        mBaseView.findViewById(R.id.RelativeLayout1).setVisibility(View.GONE);
        pull_toRefreshView = (PullToRefreshListView) mBaseView.findViewById(R.id.scroll_parent);
        pull_toRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        pull_toRefreshView.setOnRefreshListener(this);
        lv_list = pull_toRefreshView.getRefreshableView();
        lv_list.setDivider(new ColorDrawable(getResources().getColor(R.color.divercolor1)));
        lv_list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divierHeight));
        lv_list.addFooterView(new View(getActivity()));
        lv_list.setFooterDividersEnabled(true);
        managerCustomerAdapter = new CreateNewVisitAdapter(getActivity(), contentList, ADAPTER_FROM_MANAGER_CUSTOMER);
        managerCustomerAdapter.setClickListener(this);
        lv_list.setAdapter(managerCustomerAdapter);

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh ListView puts its loading header before the data rows, so
                // position 1 is the first data row and maps to contentList index 0.
                VisitCommonModel commonModel = contentList.get(position - 1);
                Intent intent = new Intent(getActivity(), ClientOrDotDetailActivity.class);
                intent.putExtra("ClientOrDotId", commonModel.getId());
                intent.putExtra("dataType", commonModel.getDataType());
                intent.putExtra("title", commonModel.getName());
                // Request code 1 is matched in onActivityResult, where RESULT_OK reloads the list.
                startActivityForResult(intent, 1);
            }
        });
        // Starts a refresh from the top, which reaches onPullDownToRefresh and loads page 1.
        pull_toRefreshView.setRefreshing();

    }

    @Override
    public void operate(String filter) {
        // The new filter replaces the old one, and the refresh from the top replaces the rows with
        // the filtered first page.
        this.filter = filter;
        pull_toRefreshView.setRefreshing();

    }

    @Override
    public void loadData() {

    }

    /**
     * 获取当前时间
     */
    private void getCurrentDate() {
        // The formatter and calendar built here are reused by datePlus, showAndSetDate and the
        // dialog, so this must run before the popup opens.
        format = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        calendar = Calendar.getInstance();
        calendar.setTime(curDate);
        currentStringDate = format.format(curDate);
    }

    /**
     * 加载客户或终端数据
     */
    private void loadCustomersOrDots(int start) {
        // Sends a page request with a fixed size of 10, matching limitNum, which parseResponse
        // compares against to decide whether more pages exist; the reply reaches parseResponse via
        // resultHandler.
        showProgressDialog("正在加载中...", true);
        HashMap<String, String> map = new HashMap<>();
        // The logged-in user's id from shared preferences, or an empty string if none is stored.
        map.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        if (1 == dataType) {
            map.put("getType", "0");
        } else {
            map.put("getType", "1");
        }
        map.put("start", start + "");
        map.put("limit", "10");
        map.put("filter", filter);
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(resultHandler, "/app/BaseVisitCreate/getInfo.htk", map, "POST", "JSON");
    }


    @Override
    public void parseResponse(NBRequest1 request1) {
        // The list, subordinate and insert requests all land here, so the branch is chosen by
        // comparing the request URL.
        dismissProgressDialog();
        JSONObject jsonObject = request1.getJSONObject();
        if (jsonObject != null) {
            boolean success = jsonObject.optBoolean("success");
            String url = request1.getUrl();
            if (success) {
                //加载客户/终端 列表数据
                try {
                    if (url.equals("/app/BaseVisitCreate/getInfo.htk")) {

                        JSONArray array = jsonObject.optJSONArray("msg");
                        if (array != null) {
                            int length = array.length();
                            // A full page means more may follow; a pull-up keeps the rows and
                            // advances start, a pull-down clears them and resets start to 1, and
                            // both directions stay enabled. Example: start is 1, a pull-up sends
                            // page 2, 10 rows return, start becomes 2 and the list grows from 10
                            // to 20 rows.
                            if (length == limitNum) {
                                if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                                    start++;
                                } else {
                                    start = 1;
                                    contentList.clear();
                                }
                                pull_toRefreshView.onRefreshComplete();
                                pull_toRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

                            } else if (length == 0) {
                                // An empty page keeps the rows on a pull-up but clears them on a
                                // pull-down; pull-up is then turned off until a later full page
                                // re-enables it.
                                if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                                    Toast.makeText(getActivity(), "无更多数据可加载！！", Toast.LENGTH_SHORT).show();
                                } else {
                                    contentList.clear();
                                    Toast.makeText(getActivity(), "暂无客户或终端！！", Toast.LENGTH_SHORT).show();
                                }
                                pull_toRefreshView.onRefreshComplete();
                                pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                // A short page of 1 to 9 rows is treated as the last one: a
                                // pull-down replaces the rows, a pull-up appends them, pull-up is
                                // turned off, and start stays as it was.
                                if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    contentList.clear();
                                }
                                pull_toRefreshView.onRefreshComplete();
                                pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // Runs after the branch above, which has already cleared the list
                            // where needed.
                            for (int i = 0; i < length; i++) {
                                JSONObject object1 = array.getJSONObject(i);
                                VisitCommonModel commonModel = JSONToClassUtils.toConversionVisitCommonModel(object1);
                                contentList.add(commonModel);
                            }
                            managerCustomerAdapter.changedData(contentList);
                        }

                    } else if (url.equals("/app/VisitManage/getSubordinate.htk")) {
                        //加载下属
                        isLoadSub = true;
                        // The name list is rebuilt on each reply with the logged-in user added
                        // first, so index 0 of this rebuilt list is that user.
                        JSONArray  msg = jsonObject.optJSONArray("msg");
                        if (msg != null) {
                            nameList.clear();
                            JSONObject obj = new JSONObject();
                            obj.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
                            obj.put("name", SharedPrefereceHelper.getString("realname", ""));
                            nameList.add(obj);
                            int length = msg.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject object = msg.getJSONObject(i);
                                nameList.add(object);
                            }
                            // Reuses the adapter the popup already bound if there is one, so the
                            // open popup shows the new names.
                            if (addPlanNameAdapter == null) {
                                addPlanNameAdapter = new AddPlanNameAdapter(getActivity(), nameList);
                            }
                            addPlanNameAdapter.changeData(nameList);
                        }
                        //弹出pop
                        if (pop != null) {
                            // On the first popup open the name list is still empty, so the popup
                            // stays hidden until this reply shows it.
                            pop.showAtLocation((View) mBaseView.findViewById(R.id.client), Gravity.CENTER, 0, 0);
                        }
                    } else if (url.equals("/app/BaseVisitCreate/insertVisit.htk")) {
                        Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                        //设置拜访按钮不可点击， 当创建拜访计划者为当前登录人，并且创建的拜访日期为今天时
                        String selectDate = tv_planDate.getText().toString();
                        Date curDate = new Date();
                        String today = format.format(curDate);
                        if (!TextUtils.isEmpty(planVisitPersonId) && planVisitPersonId.equals(SharedPrefereceHelper.getString("oa_userid", "")) && (selectDate.equals(today))) {
                            contentList.get(prePos).setStatus("0");
                            managerCustomerAdapter.changedData(contentList);
                        }
                    }
                } catch (JSONException e) {
                }
            } else {
                // A reply with success false shows its "msg" text.
                Toast.makeText(getActivity(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A missing or unparsable JSON body shows a generic error.
            Toast.makeText(getActivity(), "数据返回错误，请联系管理员！！", Toast.LENGTH_SHORT).show();
        }
        // Ends the refresh indicator for every reply, including the subordinate and insert
        // requests.
        pull_toRefreshView.onRefreshComplete();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showAddPlanPopupWindow(int pos) {
        // isLoadSub is set by parseResponse when the subordinate reply comes back.
        if (!isLoadSub) {
            //先加载下属子人员
            loadSubordinate();
        }
        VisitCommonModel commonModel = contentList.get(pos);
        planVisitId = commonModel.getId();
        // The planned person defaults to the logged-in user until a name is picked.
        planVisitPersonId = SharedPrefereceHelper.getString("oa_userid", "");
        planVisitPersonName = SharedPrefereceHelper.getString("realname", "");
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_addplan_popup, null);
        pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        tv_planDate = (TextView) contentView.findViewById(R.id.tv_planDate);
        // Reopening the same row keeps the last date accepted in the dialog; a different row
        // starts from today. Example: a date picked for row 3 reappears when row 3 is reopened,
        // while row 4 opens on today.
        if (prePos != pos) {
            tv_planDate.setText(currentStringDate);
        } else {
            if (!Tool.isEmpty(lastStringDate)) {
                tv_planDate.setText(lastStringDate);
            } else {
                tv_planDate.setText(currentStringDate);
            }

        }
        prePos = pos;

        RecyclerView recycleView = (RecyclerView) contentView.findViewById(R.id.recycleView);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        // Shown at once only when names already exist; otherwise the subordinate reply shows it.
        if (nameList != null && nameList.size() != 0) {
            pop.showAtLocation((View) mBaseView.findViewById(R.id.client), Gravity.CENTER, 0, 0);
        }
        recycleView.setLayoutManager(new FlowLayoutManager());
        recycleView.addItemDecoration(new RecyclerViewFlowLayoutDivider(getResources().getDimensionPixelOffset(R.dimen.Divider_5)));
        // A new adapter over the shared nameList is bound for each popup; parseResponse updates
        // whichever adapter is held when its reply arrives.
        addPlanNameAdapter = new AddPlanNameAdapter(getActivity(), nameList);
        recycleView.setAdapter(addPlanNameAdapter);
        addPlanNameAdapter.setOnItemClickListener(new AddPlanNameAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks the chosen name and stores its id and name for createPlanVisit.
                addPlanNameAdapter.setSelectPosition(position);
                JSONObject object = nameList.get(position);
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
        // Arrow buttons, the four surrounding areas, cancel and confirm all route to onClick.
        contentView.findViewById(R.id.img_beforTime).setOnClickListener(this);
        contentView.findViewById(R.id.img_afterTime).setOnClickListener(this);
        contentView.findViewById(R.id.rel_top).setOnClickListener(this);
        contentView.findViewById(R.id.rel_bottom).setOnClickListener(this);
        contentView.findViewById(R.id.rel_left).setOnClickListener(this);
        contentView.findViewById(R.id.rel_right).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancle).setOnClickListener(this);
        contentView.findViewById(R.id.tv_sure).setOnClickListener(this);

    }

    /**
     * 拜访日期增减
     */
    private void datePlus(int i) {

        try {
            // The shown date text is the source of truth: it is parsed, moved by i days through
            // calendar and written back, so month and year rollover is left to Calendar, e.g. the
            // last day of a month plus 1 becomes the first of the next.
            Date showDate = format.parse(tv_planDate.getText().toString());
            calendar.setTime(showDate);
            calendar.add(Calendar.DAY_OF_MONTH, i);
            Date time = calendar.getTime();
            tv_planDate.setText(format.format(time));

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    /**
     * 加载下属
     */
    private void loadSubordinate() {
        // The reply is handled by the getSubordinate branch of parseResponse, which also shows the
        // popup.
        showProgressDialog("正在加载中。。。", true);
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        NBRequest1 nBrequest1 = new NBRequest1();
        nBrequest1.sendRequest(resultHandler, "/app/VisitManage/getSubordinate.htk", map, "POST", "JSON");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down always asks for page 1; the list is cleared only when the reply arrives.
        loadCustomersOrDots(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Asks for the page after start without changing start; parseResponse advances it only
        // when a full page comes back.
        loadCustomersOrDots(start + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The request is sent before the popup closes; the reply arrives later in
            // parseResponse.
            case R.id.tv_sure:
                //客户或者终端的拜访
                createPlanVisit();
                pop.dismiss();
                break;
            // Taps on the areas around the dialog and cancel close the popup without sending
            // anything.
            case R.id.rel_top:
            case R.id.rel_right:
            case R.id.rel_bottom:
            case R.id.rel_left:
            case R.id.tv_cancle:
                pop.dismiss();
                break;
            case R.id.img_beforTime:
                //拜访日期减
                datePlus(-1);
                break;
            case R.id.img_afterTime:
                //拜访日期加
                datePlus(1);
                break;
        }
    }

    /**
     * 单一拜访客户或终端
     */
    private void createPlanVisit() {
        HashMap<String, String> map = new HashMap<>();
        // Holds the logged-in user unless a name was picked; the creator fields are always the
        // logged-in user.
        map.put("visitUserNo", planVisitPersonId);
        map.put("visitUserName", planVisitPersonName);
        map.put("visitTime", tv_planDate.getText().toString());
        // Same dataType split as loadCustomersOrDots: 1 sends the id as a customer, anything else
        // as a terminal.
        if (1 == dataType) {
            map.put("customerId", planVisitId);
        } else {
            map.put("screentoneNo", planVisitId);
        }
        map.put("createEmpId", SharedPrefereceHelper.getString("oa_userid", ""));
        map.put("createEmpName", SharedPrefereceHelper.getString("realname", ""));
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(resultHandler, "/app/BaseVisitCreate/insertVisit.htk", map, "POST", "JSON");
    }

    private void showAndSetDate() {
        try {
            // Opens the dialog on the date currently shown rather than on today.
            Date parse = format.parse(tv_planDate.getText().toString());
            calendar.setTime(parse);
            setYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, as is DatePickerDialog's month argument, so it is
            // passed through unchanged.
            setMonth = calendar.get(Calendar.MONTH);
            setDay = calendar.get(Calendar.DAY_OF_MONTH);
            showDateDialog();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    private void showDateDialog() {
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try {
                    // A local Calendar, so the shared calendar field used by datePlus is not
                    // changed here.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);
                    Date selectDate = calendar.getTime();
                    Date curDate = new Date();
                    // Formatting and reparsing the current time drops the time of day, giving
                    // midnight; selectDate keeps the current time, so choosing today is not before
                    // it and is accepted.
                    Date today = format.parse(format.format(curDate));
                    if (selectDate.before(today)) {
                        ToastUtils.showToast(getActivity(), "计划拜访时间不能早于当前时间！！");
                    } else {
                        // Accepted dates are kept in lastStringDate so reopening the popup for the
                        // same row restores them.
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


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the top when the detail screen opened with request code 1 returns
        // RESULT_OK.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    pull_toRefreshView.setRefreshing();
                }
                break;
        }
    }

    @Override
    public void VisitClick(View v, int pos) {
        // pos is used directly as a contentList index, with no header offset, unlike onItemClick.
        showAddPlanPopupWindow(pos);
    }
}
