/*
 * Shows a panel of shortcut icons that open other activities, and a paged list of customer rows,
 * each with an expandable detail table, filtered by area, saleMode, screentoneMode and a month,
 * quarter or year period. initView binds the widgets, sets the default filter and the row adapter,
 * and then asks the server for the user's assigned area. That reply fills one area id and starts a
 * pull-down refresh, which loads page 1 of the list into datas for the adapter to render. Every
 * reply comes back through parseResponse, which tells them apart by request URL. Filter edits go
 * into the middle* fields and the tab labels, and become the committed filter only when the
 * confirm button runs setViewData; reopening the panel restores the widgets from the committed
 * values. Detail requests are kept in pendingDetails, so each reply reaches the row model it was
 * sent for.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.AllCompetitiorActivity;
import com.dorvonor.china.jstx.activity.DotInCustomerActivity;
import com.dorvonor.china.jstx.activity.EndCustomerCostActivity;
import com.dorvonor.china.jstx.activity.EndCustomerImageActivity;
import com.dorvonor.china.jstx.activity.EndCustomerOrderActivity;
import com.dorvonor.china.jstx.activity.ManagerCustomersOrDotActivity;
import com.dorvonor.china.jstx.activity.MyVisitRecordActivity;
import com.dorvonor.china.jstx.activity.VisitPlanListActivity;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.model.EndCusDetaiContentModel;
import com.dorvonor.china.jstx.model.EndCustomerContentModel;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.AreaPopWindow;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListView;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListViewAdapter;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullViewHolder;
import com.dorvonor.china.jstx.view.ScrollSheetView;
import com.dorvonor.china.jstx.view.table_recyclerview.AutoScaleTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on the base class for mBaseView, resultHandler and the progress dialog helpers, and
 * overrides its initView, parseResponse and netErrorOperation hooks; all setup happens in
 * initView.
 */
public class NewDotFragment extends SuperFragment1 implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    public static final String KEY_VISIBLE = "visible";

    private ImageView iv_newPlan, iv_newStore, iv_newPictures, iv_newOrder, iv_newExpense, iv_newCompetitive, iv_newVisitingRecord;
    private PullToRefreshScrollView refresh_scrollview;
    private TextView tv_addr;
    private NestFullListView cstFullShowListView;
    private LinearLayout linear_showContent, linear_item;
    private TextView tv_selectOrCancel, tv_time, tv_saleMode, tv_screentoneMode;

    private RadioButton rb_saleModeDirect, rb_guestCamp;
    private RadioButton rb_screentoneModeAll, rb_screentoneModeChain, rb_screentoneModeStore;
    private RadioGroup rg_saleMode, rg_screentoneMode;

    private NestFullListViewAdapter<EndCustomerContentModel> adapter;
    private AreaPopWindow popupWindow;
    /**
     * Area ids for the four levels, sent with every list and detail request. They are set either
     * from the default-area reply, which fills one level, or from the area picker, which first
     * clears all four.
     */
    private String mss_province, mss_city, mss_area, mss_town;
    /**
     * Backing list shared with the row adapter: a pull-down reply clears it before adding rows,
     * and a pull-up reply appends to it.
     */
    private List<EndCustomerContentModel> datas = new ArrayList<>();
    /**
     * start is the 1-based page most recently loaded with success; limit is the page size for both
     * list and detail requests, and also the count a reply must reach to count as a full page.
     */
    private int start = 1, limit = 10;
    /**
     * Committed filter values: type is month, quarter or year; saleMode is "0" for direct and "1"
     * otherwise; screentoneMode is "" for all, "1" for chain and "0" otherwise, and only
     * setViewData sets it.
     */
    private String type = "month", saleMode = "0", screentoneMode;
    /**
     * Creation-time date in yyyy-MM-dd form, used to seed the date dialog and passed to the detail
     * screen; it is not updated later.
     */
    private String currentStringDate;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    /**
     * Committed period: selectYear plus typeNum, which is the month 1-12 for month type, the
     * quarter 1-4 for quarter type, and the month the dialog returned for year type.
     */
    private int typeNum, selectYear;
    private TextView tv_selectMonth, tv_selectQuarter, tv_selectYear;
    /**
     * Pending period picked in the dialogs while the filter panel is open; it is copied into
     * selectYear and typeNum only on confirm.
     */
    private int middleYear, middleTypeNum;

    /**
     * rbCheckId is the committed quarter radio id, used to preselect the quarter dialog;
     * middleQuarteCheckId is a pending quarter pick, and -1 means none since the panel was opened.
     */
    private int rbCheckId = -1, middleQuarteCheckId = -1;
    /**
     * Committed checked radio ids of the two groups, kept so that reopening the panel can restore
     * them.
     */
    private int selectSaleModeId, selectScreentoneModeId;
    /**
     * Committed state of the month, quarter and year tabs; every path that sets them leaves
     * exactly one true, and setViewData uses them to derive type.
     */
    private boolean monthSelectStatus, yearSelectStatus, quarterSelectStatus;

    /**
     * Detail requests still waiting for a reply, each with the row model it was sent for.
     */
    private HashMap<NBRequest1, EndCustomerContentModel> pendingDetails = new HashMap<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Binds every widget from mBaseView, then wires the listeners, sets the defaults, builds the
     * adapter and requests the default area. The area request comes last because its reply
     * refreshes the list through refresh_scrollview and fills datas for the adapter.
     */
    @Override
    public void initView() {
        iv_newPlan = (ImageView) mBaseView.findViewById(R.id.iv_newPlan);
        iv_newStore = (ImageView) mBaseView.findViewById(R.id.iv_newStore);
        iv_newPictures = (ImageView) mBaseView.findViewById(R.id.iv_newPictures);
        iv_newOrder = (ImageView) mBaseView.findViewById(R.id.iv_newOrder);
        iv_newExpense = (ImageView) mBaseView.findViewById(R.id.iv_newExpense);
        iv_newCompetitive = (ImageView) mBaseView.findViewById(R.id.iv_newCompetitive);
        iv_newVisitingRecord = (ImageView) mBaseView.findViewById(R.id.iv_newVisitingRecord);
        refresh_scrollview = (PullToRefreshScrollView) mBaseView.findViewById(R.id.refresh_scrollview);
        tv_addr = (TextView) mBaseView.findViewById(R.id.tv_addr);
        cstFullShowListView = (NestFullListView) mBaseView.findViewById(R.id.cstFullShowListView);

        tv_selectOrCancel = (TextView) mBaseView.findViewById(R.id.tv_selectOrCancel);
        linear_item = (LinearLayout) mBaseView.findViewById(R.id.linear_item);
        tv_selectMonth = (TextView) mBaseView.findViewById(R.id.tv_selectMonth);
        tv_selectQuarter = (TextView) mBaseView.findViewById(R.id.tv_selectQuarter);
        tv_selectYear = (TextView) mBaseView.findViewById(R.id.tv_selectYear);

        rg_saleMode = (RadioGroup) mBaseView.findViewById(R.id.rg_saleMode);
        rb_saleModeDirect = (RadioButton) mBaseView.findViewById(R.id.rb_saleModeDirect);
        rb_guestCamp = (RadioButton) mBaseView.findViewById(R.id.rb_guestCamp);

        rg_screentoneMode = (RadioGroup) mBaseView.findViewById(R.id.rg_screentoneMode);
        rb_screentoneModeAll = (RadioButton) mBaseView.findViewById(R.id.rb_screentoneModeAll);
        rb_screentoneModeChain = (RadioButton) mBaseView.findViewById(R.id.rb_screentoneModeChain);
        rb_screentoneModeStore = (RadioButton) mBaseView.findViewById(R.id.rb_screentoneModeStore);

        linear_showContent = (LinearLayout) mBaseView.findViewById(R.id.linear_showContent);
        tv_time = (TextView) mBaseView.findViewById(R.id.tv_time);
        tv_saleMode = (TextView) mBaseView.findViewById(R.id.tv_saleMode);
        tv_screentoneMode = (TextView) mBaseView.findViewById(R.id.tv_screentoneMode);

        refresh_scrollview = (PullToRefreshScrollView) mBaseView.findViewById(R.id.refresh_scrollview);
        tv_addr = (TextView) mBaseView.findViewById(R.id.tv_addr);

        setListener();
        setInitData();
        setDataAdapter();
        // Nothing loads the list before this request returns: its reply is what starts the first
        // refresh.
        getDefaultProvince();
    }

    /**
     * Builds the row adapter over datas. Each row shows a customer header and a collapsible
     * ScrollSheetView of detail rows. The expand state, the fetched details and the load-more flag
     * all live on the row model, so a rebind draws the row again as it was.
     */
    private void setDataAdapter() {
        adapter = new NestFullListViewAdapter<EndCustomerContentModel>(R.layout.item_end_customer_client, datas) {
            @Override
            public void onBind(final int pos, final EndCustomerContentModel model, final NestFullViewHolder holder) {
                View control = holder.getView(R.id.control);
                TextView tv_shopName = (TextView) holder.getView(R.id.tv_shopName);
                TextView tv_shopAndCodeNo = (TextView) holder.getView(R.id.tv_shopAndCodeNo);
                TextView tv_shopSales = (TextView) holder.getView(R.id.tv_shopSales);
                TextView tv_shopCost = (TextView) holder.getView(R.id.tv_shopCost);
                TextView tv_shopPercent = (TextView) holder.getView(R.id.tv_shopPercent);
                final ScrollSheetView lv_sheet = (ScrollSheetView) holder.getView(R.id.lv_sheet);

                tv_shopName.setText(model.getCustomerName());
                // %6s pads the second label to width 6: a store count of 3 and a barcode count of
                // 12 give "(门店数:3  条码数:12)", with two padding spaces because the label is four
                // characters long.
                tv_shopAndCodeNo.setText(String.format("(%s%d%6s%d)", "门店数:", model.getScreentoneNumber(), "条码数:", model.getProductNumber()));
                boolean isShow = model.isShowDetail();
                boolean showItemLoadMore1 = model.isShowItemLoadMore();
                // A null detailList means the details were never fetched. An empty list means they
                // were fetched and came back with no rows, because parseResponse sets the list
                // whenever the reply has an array.
                final ArrayList<EndCusDetaiContentModel> detailList = model.getDetailList();
                if (detailList == null) {
                    // A row marked expanded but without details fetches page 1 while it is being
                    // bound; the reply fills the list and calls updateUI.
                    if (isShow) {//加载数据
                        loadDetailData(pos, 1);
                    }
                } else {
                    // The sheet's adapters are rebuilt from the current list on every bind.
                    initScrollSheetView(lv_sheet, detailList, pos);
                }

                // Applies the saved expand state on each bind, so the arrow icon and the footer
                // follow the model.
                if (isShow) {
                    lv_sheet.setVisibility(View.VISIBLE);
                    holder.setImageResource(R.id.iv_down, R.drawable.new_arrowdown_gray);
                    if (showItemLoadMore1) {
                        lv_sheet.setLoadMoreViewVisiable(true);
                    } else {
                        lv_sheet.setLoadMoreViewVisiable(false);
                    }
                } else {
                    lv_sheet.setVisibility(View.GONE);
                    holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                }

                model.getLoadPage();
                // The load-more footer opens a separate screen for this customer instead of paging
                // in place. It passes the whole committed filter plus the current area and time
                // labels as extras.
                lv_sheet.getLoadMoreView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), DotInCustomerActivity.class);
                        intent.putExtra("name", model.getCustomerName());
                        intent.putExtra("id", model.getCustomerId());
                        intent.putExtra("selectYear", selectYear);
                        intent.putExtra("type", type);
                        intent.putExtra("typeNum", typeNum);
                        intent.putExtra("mss_province", mss_province);
                        intent.putExtra("mss_city", mss_city);
                        intent.putExtra("mss_area", mss_area);
                        intent.putExtra("mss_town", mss_town);
                        intent.putExtra("cityName", tv_addr.getText().toString().trim());
                        intent.putExtra("saleMode", saleMode);
                        intent.putExtra("screentoneMode", screentoneMode);
                        intent.putExtra("time", tv_time.getText().toString().trim());
                        intent.putExtra("currentStringDate", currentStringDate);
                        getActivity().startActivity(intent);
                    }
                });
                // Tapping the header toggles the row. Collapsing is done locally. Expanding
                // fetches the details if they were never loaded, shows a toast if the fetched list
                // is empty, and otherwise shows the table with its footer set from
                // showItemLoadMore.
                control.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the flag again because it may have changed since this row was
                        // bound.
                        boolean isShow = model.isShowDetail();
                        if (isShow) {
                            model.setShowDetail(false);//隐藏详情
                            lv_sheet.setVisibility(View.GONE);
                            holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                        } else {
                            // detailList is the list captured when the row was bound; once a fetch
                            // completes, updateUI runs and the new list reaches the row.
                            if (detailList == null) {
                                loadDetailData(pos, 1);
                            } else {
                                if (detailList.size() == 0) {
                                    ToastUtils.showToast(getActivity(), "请完善该客户下的终端信息");
                                } else {
                                    //显示布局
                                    model.setShowDetail(true);//显示详情
                                    holder.setImageResource(R.id.iv_down, R.drawable.new_arrowdown_gray);
                                    lv_sheet.setVisibility(View.VISIBLE);
                                    boolean showItemLoadMore = model.isShowItemLoadMore();
                                    if (showItemLoadMore) {
                                        lv_sheet.setLoadMoreViewVisiable(true);
                                    } else {
                                        lv_sheet.setLoadMoreViewVisiable(false);
                                    }
                                }
                            }
                        }
                    }
                });
            }

            // The left and right adapters share one list, so the left row at position n (its
            // 1-based number and name) lines up with the numeric columns of the same item on the
            // right.
            private void initScrollSheetView(final ScrollSheetView lv_sheet, List<EndCusDetaiContentModel> objects, final int pos) {
                ListCommonAdapter<EndCusDetaiContentModel> rightAdapter = new
                        ListCommonAdapter<EndCusDetaiContentModel>(getActivity(), objects, R.layout.item_endcustomer_right) {
                            @Override
                            public void convert(ListCommonViewHolder holder, EndCusDetaiContentModel item, int position) {
                                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                                TextView tv_area = (TextView) holder.getView(R.id.tv_area);
                                TextView tv_barcodeNo = (TextView) holder.getView(R.id.tv_barcodeNo);
                                TextView tv_sales = (TextView) holder.getView(R.id.tv_sales);
                                TextView tv_totalSales = (TextView) holder.getView(R.id.tv_totalSales);
                                TextView tv_percent = (TextView) holder.getView(R.id.tv_percent);
                                TextView tv_activity = (TextView) holder.getView(R.id.tv_activity);
                                TextView tv_cost = (TextView) holder.getView(R.id.tv_cost);
                                TextView tv_costRatio = (TextView) holder.getView(R.id.tv_costRatio);

                                tv_name.setText(item.getUserName());
                                tv_barcodeNo.setText(item.getProductNumber() + "");
                                tv_activity.setText(item.getCountActivity() + "");
                                // Numeric strings go through setData so they show two decimals.
                                setData(tv_area, item.getScreentoneArea());
                                setData(tv_sales, item.getSales());
                                setData(tv_totalSales, item.getTotalSales());
                                setData(tv_cost, item.getCost());
                                ((TextView) lv_sheet.getLoadMoreView()).setText("查看更多");
                            }
                        };
                ListCommonAdapter<EndCusDetaiContentModel> leftAdapter = new
                        ListCommonAdapter<EndCusDetaiContentModel>(getActivity(), objects, R.layout.item_common_left_sheet_130w50h) {
                            @Override
                            public void convert(ListCommonViewHolder holder, EndCusDetaiContentModel item, int position) {
                                AutoScaleTextView astv_order =
                                        (AutoScaleTextView) holder.getView(R.id.astv_order);
                                AutoScaleTextView astv_name =
                                        (AutoScaleTextView) holder.getView(R.id.astv_name);
                                // position is 0-based, so the first row shows 1.
                                astv_order.setText(position + 1 + "");
                                astv_name.setText(item.getScreentoneName());
                            }
                        };
                lv_sheet.setLeftAdapter(leftAdapter);
                lv_sheet.setRightAdapter(rightAdapter);
                // The title views are inflated fresh on every call.
                lv_sheet.setLeftTitle(LayoutInflater.from(getActivity()).inflate(R.layout.left_title_130w32h, null));
                lv_sheet.setRightTitle(LayoutInflater.from(getActivity()).inflate(R.layout.right_title, null));
            }
        };
        cstFullShowListView.setAdapter(adapter);
    }

    /**
     * Shows str with two decimals when it parses as a double: "3" becomes 3.00 and "1.5" becomes
     * 1.50. A null or empty string gives blank text, and a string that does not parse, such as
     * "n/a", reaches the catch and is shown unchanged.
     */
    private void setData(TextView tv, String str) {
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

    /**
     * Every click goes to onClick. The refresh view starts in pull-down-only mode; a full page
     * enables pull-up in parseResponse.
     */
    private void setListener() {
        tv_addr.setOnClickListener(this);
        iv_newPlan.setOnClickListener(this);
        iv_newStore.setOnClickListener(this);
        iv_newPictures.setOnClickListener(this);
        iv_newOrder.setOnClickListener(this);
        iv_newExpense.setOnClickListener(this);
        iv_newCompetitive.setOnClickListener(this);
        iv_newVisitingRecord.setOnClickListener(this);

        refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refresh_scrollview.setOnRefreshListener(this);

        tv_selectOrCancel.setOnClickListener(this);
        tv_selectYear.setOnClickListener(this);
        tv_selectQuarter.setOnClickListener(this);
        tv_selectMonth.setOnClickListener(this);
        mBaseView.findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    /**
     * Sets the committed filter to the current month, direct saleMode and all screentoneModes,
     * closes the panel, and records the committed radio ids and tab states so that a later reopen
     * can restore them.
     */
    private void setInitData() {
        //初始化日历选择
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, hence the month + 1 below.
        int month = calendar.get(Calendar.MONTH);
        type = "month";
        selectYear = year;
        typeNum = month + 1;
        middleYear = selectYear;
        middleTypeNum = typeNum;
        currentStringDate = dateFormat.format(calendar.getTime());
        tv_selectMonth.setSelected(true);
        tv_selectQuarter.setSelected(false);
        tv_selectYear.setSelected(false);

        rb_saleModeDirect.setChecked(true);
        rb_screentoneModeAll.setChecked(true);

        tv_selectOrCancel.setSelected(true);
        tv_selectOrCancel.setText("筛选");
        linear_showContent.setVisibility(View.VISIBLE);
        linear_item.setVisibility(View.GONE);
        tv_saleMode.setText("直营");
        tv_screentoneMode.setText("");

        // Builds the initial period label from the year and the 1-based month, the same label
        // setViewData later copies from a tab.
        tv_time.setText(String.format("%d年%d月", year, month + 1));

        // These are read after the setChecked calls above, so they hold the ids of the default
        // buttons.
        selectSaleModeId = rg_saleMode.getCheckedRadioButtonId();
        selectScreentoneModeId = rg_screentoneMode.getCheckedRadioButtonId();
        int quarterCount;

        // Maps a month 1-12 to a quarter 1-4 by rounding up the division. Month 5: 5 % 3 = 2, so 5
        // / 3 + 1 = 2. Month 6: 6 % 3 = 0, so 6 / 3 = 2.
        if ((month + 1) % 3 == 0) {
            quarterCount = (month + 1) / 3;
        } else {
            quarterCount = (month + 1) / 3 + 1;
        }

        // The quarter found above sets which radio the quarter dialog preselects.
        if (1 == quarterCount) {
            rbCheckId = R.id.rb_first;
        } else if (2 == quarterCount) {
            rbCheckId = R.id.rb_second;
        } else if (3 == quarterCount) {
            rbCheckId = R.id.rb_third;
        } else if (4 == quarterCount) {
            rbCheckId = R.id.rb_fourth;
        }

        monthSelectStatus = tv_selectMonth.isSelected();
        quarterSelectStatus = tv_selectQuarter.isSelected();
        yearSelectStatus = tv_selectYear.isSelected();
    }

    /**
     * The selected state of tv_selectOrCancel marks the filter panel as closed (summary shown);
     * unselected means the panel is open (linear_item shown).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirm closes the panel, commits the pending choices through setViewData, and then
            // starts a refresh so the list reloads from page 1 with the new filter.
            case R.id.tv_sure:
                tv_selectOrCancel.setSelected(true);
                linear_item.setVisibility(View.GONE);
                linear_showContent.setVisibility(View.VISIBLE);
                tv_selectOrCancel.setText("筛选");
                setViewData();
                refresh_scrollview.setRefreshing();
                break;
            case R.id.tv_addr:
                Log.i(NewDotFragment.class.getSimpleName(), "=============选择地址");
                showSelectArea();
                break;
            case R.id.tv_selectOrCancel:
                // Opening the panel resets the widgets and the pending values to the committed
                // filter, so edits left behind by an earlier cancel do not carry over.
                if (tv_selectOrCancel.isSelected()) {
                    tv_selectOrCancel.setSelected(false);
                    setViewSelectStatus(monthSelectStatus, quarterSelectStatus, yearSelectStatus, selectSaleModeId, selectScreentoneModeId);
                    middleYear = selectYear;
                    middleTypeNum = typeNum;
                    // Clears any pending quarter pick, so a confirm keeps rbCheckId unless the
                    // quarter dialog is used again.
                    middleQuarteCheckId = -1;
                    linear_item.setVisibility(View.VISIBLE);
                    linear_showContent.setVisibility(View.GONE);
                    tv_selectOrCancel.setText("取消");
                } else {
                    tv_selectOrCancel.setSelected(true);
                    linear_item.setVisibility(View.GONE);
                    linear_showContent.setVisibility(View.VISIBLE);
                    tv_selectOrCancel.setText("筛选");
                }
                break;
            case R.id.tv_selectMonth:
                showMonthOrYearDialog(tv_selectMonth, true);
                break;
            case R.id.tv_selectQuarter:
                showQuarterDialog(tv_selectQuarter);
                break;
            case R.id.tv_selectYear:
                showMonthOrYearDialog(tv_selectYear, false);
                break;
            case R.id.iv_newOrder://下订单
                Log.i(NewDotFragment.class.getSimpleName(), "=============订单");
                Intent intent = new Intent(getActivity(), EndCustomerOrderActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.iv_newExpense://费用
                Log.i(NewDotFragment.class.getSimpleName(), "=============费用");
                Intent costIntent = new Intent(getActivity(), EndCustomerCostActivity.class);
                getActivity().startActivity(costIntent);
                break;
            case R.id.iv_newVisitingRecord://拜访记录
                getActivity().startActivity(new Intent(getActivity(), MyVisitRecordActivity.class));
                break;
            case R.id.iv_newPlan://计划
                Log.i(NewDotFragment.class.getSimpleName(), "=============新建计划");
                Intent intent2 = new Intent(getActivity(), VisitPlanListActivity.class);
                getActivity().startActivity(intent2);
                break;
            case R.id.iv_newStore:
                Intent intent10 = new Intent(getActivity(), ManagerCustomersOrDotActivity.class);
                intent10.putExtra("dataType", 2);
                getActivity().startActivity(intent10);
                break;
            case R.id.iv_newPictures://图片
                Log.i(NewDotFragment.class.getSimpleName(), "=============图片");
                Intent intent1 = new Intent(getActivity(), EndCustomerImageActivity.class);
                getActivity().startActivity(intent1);
                break;
            case R.id.iv_newCompetitive://竞品
                Log.i(NewDotFragment.class.getSimpleName(), "=============竞品");
                getActivity().startActivity(new Intent(getActivity(), AllCompetitiorActivity.class));
                break;
            default:
                break;
        }
    }

    //筛选确定需要做的操作
    private void setViewData() {
        selectScreentoneModeId = rg_screentoneMode.getCheckedRadioButtonId();
        if (selectScreentoneModeId == R.id.rb_screentoneModeAll) {
            screentoneMode = "";
        } else if (selectScreentoneModeId == R.id.rb_screentoneModeChain) {
            screentoneMode = "1";
        } else {
            screentoneMode = "0";
        }

        // With "all" chosen the summary label is cleared.
        if (!TextUtils.isEmpty(screentoneMode)) {
            tv_screentoneMode.setText(((RadioButton) rg_screentoneMode.findViewById(selectScreentoneModeId)).getText().toString());
        } else {
            tv_screentoneMode.setText("");
        }

        selectSaleModeId = rg_saleMode.getCheckedRadioButtonId();
        if (selectSaleModeId == R.id.rb_saleModeDirect) {
            saleMode = "0";
        } else {
            saleMode = "1";
        }
        tv_saleMode.setText(((RadioButton) rg_saleMode.findViewById(selectSaleModeId)).getText().toString());

        monthSelectStatus = tv_selectMonth.isSelected();
        quarterSelectStatus = tv_selectQuarter.isSelected();
        yearSelectStatus = tv_selectYear.isSelected();

        // Month wins over quarter, and year is the fallback when neither is selected.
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
        // -1 means no quarter was picked in the dialog since the panel opened, so rbCheckId stays.
        if (-1 != middleQuarteCheckId) {
            rbCheckId = middleQuarteCheckId;
        }

        // Pending values are committed whether or not a dialog was used; opening the panel seeds
        // them with the committed ones, so an untouched period stays the same.
        selectYear = middleYear;
        typeNum = middleTypeNum;

    }

    /**
     * Opens a full-screen area picker over fl_content. Its callback gets the chosen path from the
     * top level down, shows the deepest name in tv_addr and reloads the list.
     */
    private void showSelectArea() {
        popupWindow = new AreaPopWindow(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, new AreaPopWindow.ReturnResult() {
            @Override
            public void getResult(ArrayList<AddressModel> models) {
                // A null or empty result leaves the area and the list as they were.
                if (models != null && models.size() != 0) {
                    // All four ids are cleared first, so picking fewer levels drops the deeper
                    // ones: a two-level pick sets the province and the city and sends empty area
                    // and town ids.
                    mss_province = "";
                    mss_city = "";
                    mss_area = "";
                    mss_town = "";

                    StringBuffer buffer = new StringBuffer();
                    // The label is the name of the last, deepest entry.
                    buffer.append(models.get(models.size() - 1).getName());
                    for (int i = 0; i < models.size(); i++) {
                        // Entries past index 3 are ignored.
                        switch (i) {
                            case 0://省份
                                mss_province = models.get(i).getId();
                                break;
                            case 1://市
                                mss_city = models.get(i).getId();
                                break;
                            case 2://区
                                mss_area = models.get(i).getId();
                                break;
                            case 3://镇
                                mss_town = models.get(i).getId();
                                break;

                        }
                    }
                    tv_addr.setText(buffer.toString());
                    Log.i(NewDotFragment.class.getSimpleName(), "=============选择区域后重新加载更新");
                    refresh_scrollview.setRefreshing();

                }
            }
        });
        popupWindow.showAtLocation((View) mBaseView.findViewById(R.id.fl_content), Gravity.NO_GRAVITY, 0, 0);
    }

    //设置年月季选择状态
    private void setTimeViewStatus(boolean monthSelected, boolean quarterSelected, boolean yearSelected) {
        tv_selectMonth.setSelected(monthSelected);
        tv_selectQuarter.setSelected(quarterSelected);
        tv_selectYear.setSelected(yearSelected);
    }

    //显示选择的月或年时间
    private void showMonthOrYearDialog(final TextView tv, final boolean isShowMonth) {
        DialogUtils.showDateSelectDialog(getActivity(), "选择年月",
                new DialogUtils.DialogDateSelectCallBack() {
                    @Override
                    public void cancleClick(Dialog dialog, String result) {
                        dialog.dismiss();
                    }

                    @Override
                    public void okClick(Dialog dialog, String result, int year, int month) {
                        middleYear = year;
                        // The dialog's month is stored even for a year pick.
                        middleTypeNum = month;
                        setTimeViewStatus(false, false, true);
                        // Selects the tab that opened the dialog and resets the other two tab
                        // labels to their placeholder text.
                        if (tv.getId() == R.id.tv_selectMonth) {
                            setTimeViewStatus(true, false, false);
                            tv_selectQuarter.setText("季度");
                            tv_selectYear.setText("年份");
                        } else {
                            setTimeViewStatus(false, false, true);
                            tv_selectQuarter.setText("季度");
                            tv_selectMonth.setText("月份");
                        }
                        if (isShowMonth) {//月
                            // %02d pads the month: month 3 shows as 03 after the year, and confirm
                            // later copies this label into tv_time.
                            tv.setText(String.format("%d年%02d月", year, month));
                        } else {//年
                            tv.setText(String.format("%d年", year));
                        }
                        dialog.dismiss();
                    }
                },
                currentStringDate,
                true, isShowMonth, false);
    }

    //显示选择的季度时间
    private void showQuarterDialog(final TextView tv) {
        DialogUtils.showQuarterAndYearSelectDialog(getActivity(),
                calendar,
                rbCheckId,
                new DialogUtils.DialogQuarterSelectCallBack() {
                    @Override
                    public void cancleClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void okClick(Dialog dialog, String result, Calendar calendar, int checkId, int year) {
                        middleYear = year;
                        setTimeViewStatus(false, true, false);
                        // rb_first to rb_third map to quarters 1-3 and any other id maps to 4; for
                        // example, rb_second stores middleTypeNum 2 and labels the tab with the
                        // year and quarter 2.
                        if (checkId == R.id.rb_first) {
                            middleTypeNum = 1;
                            tv.setText(String.format("%d年第%d季度", year, 1));
                        } else if (checkId == R.id.rb_second) {
                            middleTypeNum = 2;
                            tv.setText(String.format("%d年第%d季度", year, 2));
                        } else if (checkId == R.id.rb_third) {
                            middleTypeNum = 3;
                            tv.setText(String.format("%d年第%d季度", year, 3));
                        } else {
                            middleTypeNum = 4;
                            tv.setText(String.format("%d年第%d季度", year, 4));
                        }
                        tv_selectMonth.setText("月份");
                        tv_selectYear.setText("年份");
                        // Kept so that confirm can make this the committed rbCheckId, which then
                        // preselects the next quarter dialog.
                        middleQuarteCheckId = checkId;
                        dialog.dismiss();
                    }
                });
    }

    //取消操作的恢复之前得设置状态
    private void setViewSelectStatus(boolean monthSelectStatus, boolean quarterSelectStatus, boolean yearSelectStatus, int selectSaleModeId, int selectScreentoneModeId) {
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
        ((RadioButton) rg_saleMode.findViewById(selectSaleModeId)).setChecked(true);
        ((RadioButton) rg_screentoneMode.findViewById(selectScreentoneModeId)).setChecked(true);
    }


    /**
     * Left empty: list loading is started by the default-area reply and by refresh gestures.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadEndCustomerData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadEndCustomerData(start + 1);
    }

    //获取区域省份
    private void getDefaultProvince() {
        showProgressDialog("正在加载中。。。", true);
        HashMap<String, String> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        NBRequest1 nbRequest1 = new NBRequest1();
        nbRequest1.sendRequest(resultHandler, "/app/VisitManage/get_user_provinceArea.htk",
                data, "POST", "JSON");

    }

    /**
     * Posts one page of the list with the area ids, both modes and the user id. The period fields
     * type, typeNum and selectYear are not part of this request; only detail requests send them.
     */
    private void loadEndCustomerData(int page) {
        showProgressDialog("加载中...", true);
        HashMap<String, Object> data = new HashMap<>();
        data.put("start", page);
        data.put("limit", limit);
        data.put("provinceId", mss_province);
        data.put("cityId", mss_city);
        data.put("areaId", mss_area);
        data.put("townId", mss_town);
        data.put("screentoneMode", screentoneMode);
        data.put("saleMode", saleMode);
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));

        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest1(resultHandler, "/app/BaseVisitInfo/screentone_mianInterface.htk", data, "POST", "JSON", 10000);
    }

    /**
     * Fetches one page of detail rows for the row at pos, sending the list filter plus customerId
     * and the committed period. pos must be a valid index into datas when called. The request is
     * keyed to the model itself, not to pos, so after a reload the reply is checked against the
     * new list.
     */
    private void loadDetailData(int pos, int page) {
        EndCustomerContentModel contentModel = datas.get(pos);
        showProgressDialog("加载中...", true);
        HashMap<String, Object> data = new HashMap<>();
        data.put("start", page);
        data.put("limit", limit);
        data.put("provinceId", mss_province);
        data.put("cityId", mss_city);
        data.put("areaId", mss_area);
        data.put("townId", mss_town);
        data.put("screentoneMode", screentoneMode);
        data.put("saleMode", saleMode);
        data.put("customerId", contentModel.getCustomerId());
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        data.put("type", this.type);
        data.put("typeNum", this.typeNum + "");
        data.put("selectYear", this.selectYear + "");

        NBRequest1 nbRequest = new NBRequest1();
        // Registered before the request is sent, so its reply can find the entry.
        pendingDetails.put(nbRequest, contentModel);
        nbRequest.sendRequest1(resultHandler, "/app/BaseVisitInfo/screentone_mianInterface_details.htk",
                data, "POST", "JSON", 10000);
    }

    /**
     * Handles every reply and dismisses the progress dialog first. On success it branches by URL.
     * A failed list request shows the server's msg text. A reply with no JSON shows a no-area
     * toast for the area request and a generic toast otherwise.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        if (object != null) {
            boolean success = object.optBoolean("success");
            if (success) {
                // Default area: the id goes into one level chosen by areaLevel 1-4 (2 sets
                // mss_city), the other levels keep their values, and then the label is set and a
                // refresh is started.
                if (url.equals("/app/VisitManage/get_user_provinceArea.htk")) {
                    JSONObject msgJson = object.optJSONObject("msg");
                    if (msgJson != null) {
                        if (msgJson != null) {
                            int areaLevel = msgJson.optInt("areaLevel");
                            if (1 == areaLevel) {//省
                                mss_province = msgJson.optString("areaId");
                            } else if (2 == areaLevel) {//市
                                mss_city = msgJson.optString("areaId");
                            } else if (3 == areaLevel) {//县
                                mss_area = msgJson.optString("areaId");
                            } else if (4 == areaLevel) {//镇
                                mss_town = msgJson.optString("areaId");
                            }
                            tv_addr.setText(msgJson.optString("provinceName"));
                            refresh_scrollview.setRefreshing();
                        } else {
                            ToastUtils.showToast(getActivity(), "数据解析错误，请联系管理员");
                        }

                        tv_addr.setText(msgJson.optString("provinceName"));
                        refresh_scrollview.setRefreshing();
                    } else {
                        ToastUtils.showToast(getActivity(), "数据解析错误，请联系管理员");
                    }
                } else if (url.equals("/app/BaseVisitInfo/screentone_mianInterface.htk")) {
                    // The gesture's mode tells which load this was: a pull-down resets start and
                    // clears datas before adding rows, and a pull-up moves start on to the page
                    // just received.
                    if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        start = 1;
                        datas.clear();
                    } else if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                        this.start = this.start + 1;
                    }
                    // Ends the refresh animation before parsing, so it stops even when msg holds
                    // no array.
                    refresh_scrollview.onRefreshComplete();
                    JSONArray array = object.optJSONArray("msg");
                    if (array != null) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject data = array.optJSONObject(i);
                            EndCustomerContentModel contentModel = JSONToClassUtils.toConverEndCustomerContent(data);
                            datas.add(contentModel);
                        }

                        // A full page (10 rows with limit 10) may mean there are more rows, so
                        // pull-up is enabled; fewer turns it off. If the last page held exactly
                        // 10, the next pull-up returns 0 rows and switches back to pull-down only.
                        if (length >= limit) {
                            refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                    cstFullShowListView.updateUI();
                } else if (url.equals("/app/BaseVisitInfo/screentone_mianInterface_details.htk")) {
                    JSONArray array = object.optJSONArray("msg");
                    // The detail reply carries no customer id of its own, so it goes to the row
                    // model its request was sent for, if that row is still in the list.
                    EndCustomerContentModel endCustomerContentModel = pendingDetails.remove(request);
                    // A pull-down clears datas and fills it with new models, so replies for rows
                    // that are gone are dropped here without touching the current rows.
                    if (endCustomerContentModel == null || !datas.contains(endCustomerContentModel)) {
                        return;
                    }
                    ArrayList<EndCusDetaiContentModel> detailList = endCustomerContentModel.getDetailList();
                    // A row's first reply starts a new list; later replies append to it.
                    if (detailList == null) {
                        detailList = new ArrayList<>();
                    }
                    int loadPage = endCustomerContentModel.getLoadPage();

                    if (array != null) {
                        int length = array.length();

                        for (int i = 0; i < length; i++) {
                            JSONObject data = array.optJSONObject(i);
                            EndCusDetaiContentModel model = JSONToClassUtils.toConverEndCusDetail(data);
                            detailList.add(model);
                        }

                        endCustomerContentModel.setDetailList(detailList);

                        // A full page advances loadPage and shows the load-more footer; a short
                        // page hides it.
                        if (length >= limit) {
                            loadPage = loadPage + 1;
                            endCustomerContentModel.setLoadPage(loadPage);
                            endCustomerContentModel.setShowItemLoadMore(true);
                        } else {
                            endCustomerContentModel.setShowItemLoadMore(false);
                        }
                        // An empty list after parsing means the customer has no detail rows: the
                        // row stays collapsed, with a toast only while loadPage is still 1.
                        if (detailList.size() == 0) {
                            if (1 == loadPage) {
                                ToastUtils.showToast(getActivity(), "请完善该客户下的终端信息");
                            }
                            endCustomerContentModel.setShowDetail(false);
                        } else {
                            endCustomerContentModel.setShowDetail(true);
                        }
                    } else {
                        // No msg array: on the first page the row is collapsed with a toast, and
                        // the footer is hidden in either case. detailList is not set on this path,
                        // so a row that had none is fetched again on the next tap.
                        if (1 == loadPage) {
                            ToastUtils.showToast(getActivity(), "该客户下无终端");
                            endCustomerContentModel.setShowDetail(false);
                        }
                        endCustomerContentModel.setShowItemLoadMore(false);
                    }

                    cstFullShowListView.updateUI();

                }
            } else {
                // Only list failures show the server's message; other failed replies just end the
                // refresh.
                refresh_scrollview.onRefreshComplete();
                if (url.equals("/app/BaseVisitInfo/screentone_mianInterface.htk")) {
                    ToastUtils.showToast(getActivity(), object.optString("msg"));
                }
            }
        } else {
            refresh_scrollview.onRefreshComplete();
            if (url.equals("/app/VisitManage/get_user_provinceArea.htk")) {
                ToastUtils.showToast(getActivity(), "您尚未分配区域，请联系管理员");
            } else {
                ToastUtils.showToast(getActivity(), "数据加载异常");
            }
        }
    }

    @Override
    protected void netErrorOperation(NBRequest1 request) {
        super.netErrorOperation(request);
        pendingDetails.remove(request);
        refresh_scrollview.onRefreshComplete();
        dismissProgressDialog();
        ToastUtils.showToast(getActivity(), "网络异常，请检查网络");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_dot;
    }
}
