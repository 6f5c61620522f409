/*
 * Shows a paged two-column sales table for one customer point, filtered by region, time period
 * (month, quarter or year) and store type (single store or chain). Intent extras seed the filter
 * fields in onCreate, and setInitData shows them in the summary header. The filter panel switches
 * between display and edit mode, and date or quarter dialog picks wait in the middle* fields until
 * the confirm button commits them in setViewData. Each refresh runs loadDetailData, which posts
 * the current filter with a page number. parseResponse then resets or extends the datas list that
 * both adapters display, and enables pull-up only after a full page of 10 rows.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.model.EndCusDetaiContentModel;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.AreaPopWindow;
import com.dorvonor.china.jstx.view.ScrollSheetView;
import com.dorvonor.china.jstx.view.table_recyclerview.AutoScaleTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 终端点位详细
 */
public class DotInCustomerActivity extends NBActivity1 implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private TextView tv_title;
    private TextView tv_addr;
    private TextView tv_selectOrCancel;
    private View linear_item;
    private View linear_showContent;
    private TextView tv_selectMonth;
    private TextView tv_selectQuarter;
    private TextView tv_selectYear;
    private TextView tv_sure;
    private TextView tv_screentoneMode;
    private TextView tv_time;
    private RadioGroup rg_screentoneMode;
    private RadioButton rb_screentoneModeAll;
    private RadioButton rb_screentoneModeChain;
    private RadioButton rb_screentoneModeStore;
    private PullToRefreshScrollView refresh_scrollview;
    private ScrollSheetView lv_sheet;

    private String name;
    private String id;
    private String type;
    /**
     * Period number sent as typeNum: 1 to 4 when type is quarter, otherwise the month taken from
     * the date dialog; defaults to 1 when the intent has no value.
     */
    private int typeNum;
    /**
     * Radio button id of the quarter that the quarter dialog opens with; it changes only when a
     * quarter pick is committed.
     */
    private int rbCheckId;
    private String mss_province;//省id
    private String mss_city;//市id
    private String mss_area;//区id
    private String mss_town;//镇id
    /**
     * Values used here are "0", "1", or empty or absent for all types.
     */
    private String screentoneMode;//点位范围，'0'单店、'1'连锁
    private String saleMode;//销售模式
    private int selectYear;

    private String cityName;//所在区域
    private String time;//选择的时间
    private String currentStringDate;

    private Calendar calendar;

    /**
     * These three flags hold the committed period type, and exactly one of them is set true in
     * setInitData and by the confirm step.
     */
    private boolean monthSelectStatus;//月份选中状态
    private boolean quarterSelectStatus;//季度选中状态
    private boolean yearSelectStatus;//年份选中状态

    /**
     * Pending year from a dialog, copied into selectYear only when the confirm button is pressed.
     */
    private int middleYear;//中间参数
    /**
     * Pending period number, copied into typeNum on confirm.
     */
    private int middleTypeNum;
    /**
     * -1 means no quarter was picked during the current edit, so rbCheckId keeps its old value on
     * confirm.
     */
    private int middleQuarteCheckId = -1;//中间参数，季度选中id
    /**
     * Id of the committed store-type radio button, used to restore the radio group when the filter
     * panel is reopened.
     */
    private int selectScreentoneModeId;//点位范围选中id

    /**
     * Page number of the last successful load; the next pull-up asks for start + 1.
     */
    private int start = 1;
    private ListCommonAdapter rightAdapter;
    private ListCommonAdapter leftAdapter;
    /**
     * Both adapters share this list, so left and right columns always have the same rows in the
     * same order.
     */
    private ArrayList<EndCusDetaiContentModel> datas = new ArrayList<>();
    private AreaPopWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dot_in_customer);

        // Order matters: intent data must be read before views are filled, and adapters must exist
        // before setListener starts the first refresh.
        getIntentData();
        initView();
        setInitData();
        setDataAdapter();
        setListener();
    }

    /**
     * getIntent方法获取传来的数据
     */
    private void getIntentData() {
        calendar = Calendar.getInstance();

        Intent intent = getIntent();
        name = intent.getStringExtra("name");//名称
        id = intent.getStringExtra("id");//id

        // Falls back to the current calendar year when the caller passes none.
        selectYear = intent.getIntExtra("selectYear", calendar.get(Calendar.YEAR));
        type = intent.getStringExtra("type");
        typeNum = intent.getIntExtra("typeNum", 1);

        // 未重新选择时间时沿用传入的年份和序号
        middleYear = selectYear;
        middleTypeNum = typeNum;

        mss_province = intent.getStringExtra("mss_province");
        mss_city = intent.getStringExtra("mss_city");
        mss_area = intent.getStringExtra("mss_area");
        mss_town = intent.getStringExtra("mss_town");

        cityName = intent.getStringExtra("cityName");
        saleMode = intent.getStringExtra("saleMode");//销售模式
        time = intent.getStringExtra("time");//选择的时间
        screentoneMode = intent.getStringExtra("screentoneMode");//点位范围
        currentStringDate = intent.getStringExtra("currentStringDate");
    }

    private void initView() {
        // Hides the btn_file view on this screen.
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.client);
        tv_addr = (TextView) findViewById(R.id.tv_addr);

        tv_selectOrCancel = (TextView) findViewById(R.id.tv_selectOrCancel);//筛选或取消
        linear_item = findViewById(R.id.linear_item);
        linear_showContent = findViewById(R.id.linear_showContent);

        tv_selectMonth = (TextView) findViewById(R.id.tv_selectMonth);
        tv_selectQuarter = (TextView) findViewById(R.id.tv_selectQuarter);
        tv_selectYear = (TextView) findViewById(R.id.tv_selectYear);

        tv_sure = (TextView) findViewById(R.id.tv_sure);

        tv_screentoneMode = (TextView) findViewById(R.id.tv_screentoneMode);
        tv_time = (TextView) findViewById(R.id.tv_time);

        rg_screentoneMode = (RadioGroup) findViewById(R.id.rg_screentoneMode);

        rb_screentoneModeAll = (RadioButton) findViewById(R.id.rb_screentoneModeAll);
        rb_screentoneModeChain = (RadioButton) findViewById(R.id.rb_screentoneModeChain);
        rb_screentoneModeStore = (RadioButton) findViewById(R.id.rb_screentoneModeStore);

        refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);

        lv_sheet = (ScrollSheetView) findViewById(R.id.lv_sheet);

    }

    /**
     * 设置初始数据,将年或者月份等显示的加框框,传来的数据显示在对应的位置
     */
    private void setInitData() {
        tv_title.setText(name);
        tv_addr.setText(cityName);
        tv_time.setText(time);

        // Only a quarter type uses the passed typeNum to preselect a quarter; other types derive
        // it from today's month below.
        if ("quarter".equals(type)) {//季度
            setTimeViewStatus(false, true, false);

            monthSelectStatus = false;
            quarterSelectStatus = true;
            yearSelectStatus = false;
            if (1 == typeNum) {
                rbCheckId = R.id.rb_first;
            } else if (2 == typeNum) {
                rbCheckId = R.id.rb_second;
            } else if (3 == typeNum) {
                rbCheckId = R.id.rb_third;
            } else if (4 == typeNum) {
                rbCheckId = R.id.rb_fourth;
            }

        } else {//按当前月份计算所在季度
            // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
            int month = (calendar.get(Calendar.MONTH)) + 1;
            int q;
            // Maps the month to its quarter, for example month 5 gives 5/3+1 = 2, month 6 gives
            // 6/3 = 2, and month 12 gives 4.
            if (month % 3 == 0) {
                q = month / 3;
            } else {
                q = month / 3 + 1;
            }

            if (1 == q) {
                rbCheckId = R.id.rb_first;
            } else if (2 == q) {
                rbCheckId = R.id.rb_second;
            } else if (3 == q) {
                rbCheckId = R.id.rb_third;
            } else if (4 == q) {
                rbCheckId = R.id.rb_fourth;
            }

            if ("month".equals(type)) {//月份
                monthSelectStatus = true;
                quarterSelectStatus = false;
                yearSelectStatus = false;
                setTimeViewStatus(true, false, false);
            } else {//年份
                monthSelectStatus = false;
                quarterSelectStatus = false;
                yearSelectStatus = true;
                setTimeViewStatus(false, false, true);
            }

        }

        if ("0".equals(screentoneMode)) {//单店
            selectScreentoneModeId = R.id.rb_screentoneModeStore;
            rb_screentoneModeStore.setChecked(true);
            tv_screentoneMode.setText("单店");
        } else if ("1".equals(screentoneMode)) {//连锁
            selectScreentoneModeId = R.id.rb_screentoneModeChain;
            rb_screentoneModeChain.setChecked(true);
            tv_screentoneMode.setText("连锁");
        } else {
            rb_screentoneModeAll.setChecked(true);
            selectScreentoneModeId = R.id.rb_screentoneModeAll;
            tv_screentoneMode.setText("全部");
        }

        // The selected state of this view doubles as the panel-mode flag: selected means the panel
        // is closed and the view reads 筛选.
        tv_selectOrCancel.setSelected(true);
        tv_selectOrCancel.setText("筛选");
        linear_showContent.setVisibility(View.VISIBLE);
        linear_item.setVisibility(View.GONE);

        // Only pull-down is allowed until a response returns a full page and parseResponse enables
        // both directions.
        refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * 设置适配器
     */
    private void setDataAdapter() {
        //右边
        rightAdapter = new ListCommonAdapter<EndCusDetaiContentModel>(this, datas, R.layout.item_endcustomer_right) {
            @Override
            public void convert(ListCommonViewHolder holder, EndCusDetaiContentModel item, int position) {
                TextView tv_name = holder.getView(R.id.tv_name);
                TextView tv_area = holder.getView(R.id.tv_area);
                TextView tv_barcodeNo = holder.getView(R.id.tv_barcodeNo);
                TextView tv_sales = holder.getView(R.id.tv_sales);
                TextView tv_totalSales = holder.getView(R.id.tv_totalSales);
                TextView tv_percent = holder.getView(R.id.tv_percent);
                TextView tv_activity = holder.getView(R.id.tv_activity);
                TextView tv_cost = holder.getView(R.id.tv_cost);
                TextView tv_costRatio = holder.getView(R.id.tv_costRatio);
                tv_name.setText(item.getUserName());
                // String concatenation turns the value into display text.
                tv_barcodeNo.setText("" + item.getProductNumber());//产品编号
                tv_activity.setText("" + item.getCountActivity());//活动

                // Numeric fields pass through setData, so they show two decimals when they parse
                // as numbers.
                DotInCustomerActivity.this.setData(tv_area, item.getScreentoneArea());
                DotInCustomerActivity.this.setData(tv_sales, item.getSales());
                DotInCustomerActivity.this.setData(tv_totalSales, item.getTotalSales());
                DotInCustomerActivity.this.setData(tv_cost, item.getCost());

                ((TextView) lv_sheet.getLoadMoreView()).setText("查看更多");
            }
        };

        //左边
        leftAdapter = new ListCommonAdapter<EndCusDetaiContentModel>(this, datas, R.layout.item_common_left_sheet_130w50h) {
            @Override
            public void convert(ListCommonViewHolder holder, EndCusDetaiContentModel item, int position) {
                AutoScaleTextView astv_order = holder.getView(R.id.astv_order);
                AutoScaleTextView astv_name = holder.getView(R.id.astv_name);
                // position is zero-based, so adding 1 gives row numbers starting at 1.
                astv_order.setText(position + 1 + "");
                astv_name.setText(item.getScreentoneName());
            }
        };

        lv_sheet.setLeftAdapter(leftAdapter);
        lv_sheet.setRightAdapter(rightAdapter);

        lv_sheet.setLeftTitle(LayoutInflater.from(this).inflate(R.layout.left_title_130w32h, null));
        lv_sheet.setRightTitle(LayoutInflater.from(this).inflate(R.layout.right_title, null));
    }

    //设置数据
    private void setData(TextView tv, String str) {
        // Formats a numeric string to two decimals, so "12.345" becomes "12.35". Empty or null
        // shows blank, and text that is not a number, such as "abc", throws NumberFormatException
        // and is shown unchanged.
        try {
            if (!TextUtils.isEmpty(str)) {
                tv.setText(String.format("%.2f", Double.valueOf(str)));
            } else {
                tv.setText("");
            }
        } catch (NumberFormatException e) {
            tv.setText(str);
        }

    }

    private void setListener() {
        tv_addr.setOnClickListener(this);

        tv_sure.setOnClickListener(this);
        tv_selectOrCancel.setOnClickListener(this);

        tv_selectMonth.setOnClickListener(this);
        tv_selectQuarter.setOnClickListener(this);
        tv_selectYear.setOnClickListener(this);

        refresh_scrollview.setOnRefreshListener(this);

        // Starting a refresh in pull-from-start mode triggers onPullDownToRefresh, which performs
        // the first page load.
        refresh_scrollview.setRefreshing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure://确定
                // Confirming closes the panel and then commits the pending choices through
                // setViewData.
                tv_selectOrCancel.setSelected(true);
                linear_item.setVisibility(View.GONE);
                linear_showContent.setVisibility(View.VISIBLE);

                tv_selectOrCancel.setText("筛选");

                setViewData();//设置确定之后显示的内容
                refresh_scrollview.setRefreshing();
                break;
            case R.id.tv_addr://所在区域
                showSelectArea();
                break;
            case R.id.tv_selectOrCancel://筛选或者取消
                // Opening the panel: restores the controls to the committed filter and resets the
                // pending year, period and quarter, so earlier uncommitted dialog picks are
                // dropped.
                if (tv_selectOrCancel.isSelected()) {//选中时即文本框显示是筛选的点击后，设置筛选条件
                    tv_selectOrCancel.setSelected(false);
                    setViewSelectStatus(monthSelectStatus, quarterSelectStatus, yearSelectStatus, selectScreentoneModeId);
                    middleYear = selectYear;
                    middleTypeNum = typeNum;
                    middleQuarteCheckId = -1;
                    linear_item.setVisibility(View.VISIBLE);
                    linear_showContent.setVisibility(View.GONE);

                    tv_selectOrCancel.setText("取消");

                } else {//取消点击后
                    tv_selectOrCancel.setSelected(true);
                    linear_item.setVisibility(View.GONE);
                    linear_showContent.setVisibility(View.VISIBLE);

                    tv_selectOrCancel.setText("筛选");
                }
                break;
            case R.id.tv_selectMonth://月
                showMonthOrYearDialog(tv_selectMonth, true);
                break;
            case R.id.tv_selectQuarter://季度
                showQuarterDialog(tv_selectQuarter);
                break;
            case R.id.tv_selectYear://年
                showMonthOrYearDialog(tv_selectYear, false);
                break;
        }
    }

    private void setViewData() {
        // Reads the store-type choice straight from the radio group and maps it to "", "1" or "0"
        // for the request.
        selectScreentoneModeId = rg_screentoneMode.getCheckedRadioButtonId();
        if (selectScreentoneModeId == R.id.rb_screentoneModeAll) {
            screentoneMode = "";
            tv_screentoneMode.setText("");
        } else if (selectScreentoneModeId == R.id.rb_screentoneModeChain) {
            screentoneMode = "1";
            tv_screentoneMode.setText("连锁");
        } else {
            screentoneMode = "0";
            tv_screentoneMode.setText("单店");
        }

        // The summary label ends up with the checked radio button's own text, replacing the text
        // set in the branches above.
        tv_screentoneMode.setText(((RadioButton) rg_screentoneMode.findViewById(selectScreentoneModeId)).getText().toString());

        // The period type is read from the selected state of the three time views, which the
        // dialogs set through setTimeViewStatus. If none is selected, type becomes year.
        monthSelectStatus = tv_selectMonth.isSelected();
        quarterSelectStatus = tv_selectQuarter.isSelected();
        yearSelectStatus = tv_selectYear.isSelected();
        if (monthSelectStatus) {
            type = "month";
        } else if (quarterSelectStatus) {
            type = "quarter";
        } else {
            type = "year";
        }

        if (monthSelectStatus) {
            tv_time.setText(tv_selectMonth.getText().toString());
        } else if (quarterSelectStatus) {
            tv_time.setText(tv_selectQuarter.getText().toString());
        } else if (yearSelectStatus) {
            tv_time.setText(tv_selectYear.getText().toString());
        }

        // Only a quarter confirmed in the quarter dialog during this edit changes which quarter
        // the dialog preselects next time.
        if (-1 != middleQuarteCheckId) {
            rbCheckId = middleQuarteCheckId;
        }

        // Commits the pending year and period number, which loadDetailData sends in the next
        // request.
        selectYear = middleYear;
        typeNum = middleTypeNum;

        refresh_scrollview.setRefreshing();
    }

    /**
     * 选择月份和年信息
     */
    private void showMonthOrYearDialog(final TextView tv, final boolean isShowMonth) {
        DialogUtils.showDateSelectDialog(DotInCustomerActivity.this, "选择年月",
                new DialogUtils.DialogDateSelectCallBack() {
                    @Override
                    public void cancleClick(Dialog dialog, String result) {
                        dialog.dismiss();
                    }

                    @Override
                    public void okClick(Dialog dialog, String result, int year, int month) {
                        // For a year pick, the month from the dialog is still stored as the
                        // pending period number.
                        middleYear = year;
                        middleTypeNum = month;
                        setTimeViewStatus(false, false, true);
                        // The other two time views are reset to their placeholder labels, so only
                        // one view shows a chosen period.
                        if (tv.getId() == R.id.tv_selectMonth) {
                            setTimeViewStatus(true, false, false);
                            tv_selectQuarter.setText("季度");
                            tv_selectYear.setText("年份");
                        } else {
                            setTimeViewStatus(false, false, true);
                            tv_selectQuarter.setText("季度");
                            tv_selectMonth.setText("月份");
                        }

                        if (isShowMonth) {
                            // Example: year 2023 and month 4 display as "2023年04月".
                            tv.setText(String.format("%d年%02d月", year, month));
                        } else {
                            tv.setText(String.format("%d年", year));
                        }
                        dialog.dismiss();
                    }

                }, currentStringDate, true, isShowMonth, false);
    }

    /**
     * 选择季度信息
     */
    private void showQuarterDialog(final TextView tv) {
        DialogUtils.showQuarterAndYearSelectDialog(DotInCustomerActivity.this, calendar, rbCheckId,
                new DialogUtils.DialogQuarterSelectCallBack() {
                    @Override
                    public void cancleClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void okClick(Dialog dialog, String result, Calendar calendar, int checkedButtonId, int selectYear) {
                        middleYear = selectYear;
                        setTimeViewStatus(false, true, false);
                        if (checkedButtonId == R.id.rb_first) {
                            middleTypeNum = 1;
                            tv.setText(String.format("%d年第%d季度", selectYear, 1));
                        } else if (checkedButtonId == R.id.rb_second) {
                            middleTypeNum = 2;
                            tv.setText(String.format("%d年第%d季度", selectYear, 2));
                        } else if (checkedButtonId == R.id.rb_third) {
                            middleTypeNum = 3;
                            tv.setText(String.format("%d年第%d季度", selectYear, 3));
                        } else {
                            middleTypeNum = 4;
                            tv.setText(String.format("%d年第%d季度", selectYear, 4));
                        }

                        tv_selectMonth.setText("月份");
                        tv_selectYear.setText("年份");
                        // Recording the id lets setViewData update rbCheckId when the user
                        // confirms.
                        middleQuarteCheckId = checkedButtonId;
                        dialog.dismiss();
                    }
                });
    }

    /**
     * A pick replaces all four region ids, then reloads the table at once without using the
     * confirm button.
     */
    private void showSelectArea() {
        popupWindow = new AreaPopWindow(DotInCustomerActivity.this, -1, -1, true, new AreaPopWindow.ReturnResult() {

            @Override
            public void getResult(ArrayList<AddressModel> models) {
                // A null or empty result leaves the region and the table unchanged.
                if (models != null && models.size() != 0) {
                    mss_province = "";
                    mss_city = "";
                    mss_area = "";
                    mss_town = "";
                    StringBuffer buffer = new StringBuffer();
                    // The label shows only the deepest chosen level, which is the last element.
                    buffer.append(models.get(models.size() - 1).getName());

                    // List positions map in order to province, city, area and town. Positions
                    // after 3 are ignored, and levels not returned stay empty.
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
        // Shown at the top-left corner of the root layout.
        popupWindow.showAtLocation((View) findViewById(R.id.linear_all), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Syncs the edit-panel controls to the committed filter. The selected time view is labelled
     * with the current summary time, and the stored store-type radio button is checked.
     */
    private void setViewSelectStatus(boolean monthSelectStatus, boolean quarterSelectStatus,
                                     boolean yearSelectStatus, int selectScreentoneModeId) {
        tv_selectMonth.setSelected(monthSelectStatus);
        tv_selectQuarter.setSelected(quarterSelectStatus);
        tv_selectYear.setSelected(yearSelectStatus);

        if (monthSelectStatus) {
            tv_selectMonth.setText(tv_time.getText().toString());
        }

        if (quarterSelectStatus) {
            tv_selectQuarter.setText(tv_time.getText().toString());
        }

        if (yearSelectStatus) {
            tv_selectYear.setText(tv_time.getText().toString());
        }

        ((RadioButton) rg_screentoneMode.findViewById(selectScreentoneModeId)).setChecked(true);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always reloads from page 1, and parseResponse clears the list when it answers.
        loadDetailData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the page after the last loaded one. start itself only advances when
        // parseResponse gets a success.
        loadDetailData(start + 1);
    }

    private void loadDetailData(int start) {
        // The progress dialog is dismissed at the start of parseResponse.
        showProgressDialog("加载中...", true);

        HashMap<String, Object> data = new HashMap<>();
        data.put("start", start);
        // The page size of 10 matches the full-page check in parseResponse that decides whether
        // pull-up stays enabled.
        data.put("limit", "10");

        data.put("provinceId", mss_province);//省id
        data.put("cityId", mss_city);//市id
        data.put("areaId", mss_area);//区id
        data.put("townId", mss_town);//镇id

        data.put("screentoneMode", screentoneMode);//单店/连锁0/1
        data.put("saleMode", saleMode);//销售模式

        data.put("customerId", id);//终端编号
        // The user id comes from shared preferences, with an empty default if none is stored.
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));

        data.put("type", type);//年/月/季度:quarter
        data.put("typeNum", typeNum + "");
        data.put("selectYear", selectYear + "");

        NBRequest1 nbRequest = new NBRequest1();
        // The request uses a 10 second timeout; the reply arrives through m_handler at
        // parseResponse, or at netErrorOperation when the network fails.
        nbRequest.sendRequest1(m_handler, "/app/BaseVisitInfo/screentone_mianInterface_details.htk",
                data, "POST", "JSON", 10 * 1000);
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        if (object != null) {
            boolean success = object.optBoolean("success");
            if (success) {
                // Only responses for the detail URL change the table.
                if (url.equals("/app/BaseVisitInfo/screentone_mianInterface_details.htk")) {
                    // The current pull mode tells whether this reply answers a pull-down (replace
                    // rows and reset to page 1) or a pull-up (append rows and advance the page).
                    if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        start = 1;
                        datas.clear();
                    } else if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                        start++;

                    }

                    refresh_scrollview.onRefreshComplete();

                    // Each element of msg becomes one row. A missing array leaves the rows as
                    // already reset or kept and the pull mode unchanged.
                    JSONArray array = object.optJSONArray("msg");
                    if (array != null) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject data = array.optJSONObject(i);
                            EndCusDetaiContentModel model = JSONToClassUtils.toConverEndCusDetail(data);
                            datas.add(model);
                        }
                        // A full page suggests more rows, so pull-up is enabled; a short page, for
                        // example 7 rows, turns it off again.
                        if (length >= 10) {
                            refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    // Both sides are refreshed together because they render the same list.
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();
                }
            } else {
                // On failure the spinner is still stopped, and the msg text is shown to the user.
                refresh_scrollview.onRefreshComplete();
                if (url.equals("/app/BaseVisitInfo/screentone_mianInterface_details.htk")) {
                    ToastUtils.showToast(DotInCustomerActivity.this, object.optString("msg"));
                }
            }
        } else {
            // A reply that is not JSON only ends the refresh animation.
            refresh_scrollview.onRefreshComplete();
        }
    }

    @Override
    protected void netErrorOperation(String url) {
        super.netErrorOperation(url);
        // Ends the pull animation so the list can be refreshed again after a network failure.
        refresh_scrollview.onRefreshComplete();
        ToastUtils.showToast(DotInCustomerActivity.this, "网络连接错误，请连接网络");
    }

    /**
     * The arguments are the month, quarter and year selected states in that order; setViewData
     * later reads these states back to decide the type.
     */
    private void setTimeViewStatus(boolean b, boolean b1, boolean b2) {
        tv_selectMonth.setSelected(b);
        tv_selectQuarter.setSelected(b1);
        tv_selectYear.setSelected(b2);
    }

}
