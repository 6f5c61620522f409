package com.dorvonor.china.jstx.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lxj.xrefreshlayout.XRefreshLayout;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.CreateNewScheduleActivity;
import com.dorvonor.china.jstx.activity.ScheduleDetailActivity;
import com.dorvonor.china.jstx.adapter.CommonRecyclerMoreTypeAdapter;
import com.dorvonor.china.jstx.db.ScheduleDbManage;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;
import com.dorvonor.china.jstx.model.ScheduleBaseInfoBean;
import com.dorvonor.china.jstx.model.TypeObject;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.CalendarDialogUtils;
import com.dorvonor.china.jstx.tools.DateUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.BaseRecyclerView;
import com.dorvonor.china.other.RecyclerViewCommonDivider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日程首页
 */

public class ScheduleMainFragment extends SuperFragment implements XRefreshLayout.OnRefreshListener, View.OnClickListener {
    //新建日程
    public static final int REQUEST_NEW_SCHEDULE = 0X63;
    public static final int REQUEST_SCHEDULE_DETAIL = 0X62;
    private XRefreshLayout xRefreshLayout;
    private BaseRecyclerView recyclerView;
    //日期textview
    private TextView tv_date;
    //月-日
    private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
    //时间格式化
    private SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
    //日程列表标头
    private TextView tv_mySchedule;
    /**
     * %d is filled with the number of now plus past schedules.
     */
    private static final String SCHEDULE_FORMAT = " 我的日程(%d)";
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
    private ImageView iv_new;
    private CommonRecyclerMoreTypeAdapter<TypeObject<ScheduleBaseInfoBean>> mRecyclerAdapter;
    //数据
    private ArrayList<TypeObject<ScheduleBaseInfoBean>> dataLists = new ArrayList<>();
    //数据类型，list数据
    private static final int TYPE_DATA = 0;
    //时间线
    private static final int TYPE_TIME = 1;
    //无日程
    private static  final int TYPE_NO_SCHEDULE = -1;
    private Calendar calendar;
    //下一天
    private TextView tv_nextDay;
    //前一天
    private TextView tv_preDay;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_schedule_main;
    }

    private int currentPosition = -1;

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads with the loading dialog every time the fragment resumes, including
        // after returning from the create or detail screens.
        loadScheduleList();
    }

    /**
     * 广播接收者，一分钟接收一次
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // TIME_TICK arrives once a minute and only updates the time-line row. "schedule_news"
            // reloads the whole list without the loading dialog, so background updates do not
            // block the screen.
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                //动态刷新列表
                freshenTime();
            } else if (intent.getAction().equals("schedule_news")) {
                //新的日程
                loadScheduleList(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

        /*
    初始化广播接收者
     */

    private void initBroadcastReceiver() {
        // TIME_TICK can only be received by a receiver registered in code, which is why this is
        // registered at runtime. It is paired with the unregister in onDestroy.
        IntentFilter filter = new IntentFilter();
        //每个一分钟发一次广播
        filter.addAction(Intent.ACTION_TIME_TICK);
        //有新的通知过来
        filter.addAction("schedule_news");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void initData() {
        super.initData();
        calendar = Calendar.getInstance();
    }

    /**
     * 动态刷新时间
     */
    private void freshenTime() {
        // currentPosition is -1 when the list has no time-line row. Otherwise it is that row's
        // index, and only that row is redrawn.
        if (currentPosition != -1) {
            if (recyclerView != null && mRecyclerAdapter != null) {
                TypeObject<ScheduleBaseInfoBean> object = dataLists.get(currentPosition);
                ScheduleBaseInfoBean baseInfoBean = object.getObject();
                baseInfoBean.setCurrentTime(DateUtil.getCurrentTime());
                mRecyclerAdapter.notifyItemChanged(currentPosition);
            }
        }
    }

    @Override
    public void initView() {
        super.initView();
        tv_date = (TextView) mBaseView.findViewById(R.id.tv_date);
        tv_nextDay = (TextView) mBaseView.findViewById(R.id.tv_nextDay);
        tv_preDay = (TextView) mBaseView.findViewById(R.id.tv_preDay);
        tv_mySchedule = (TextView) mBaseView.findViewById(R.id.tv_mySchedule);
        iv_new = (ImageView) mBaseView.findViewById(R.id.iv_new);
        xRefreshLayout = (XRefreshLayout) mBaseView.findViewById(R.id.xRefreshLayout);
        recyclerView = (BaseRecyclerView) mBaseView.findViewById(R.id.recyclerView);

        xRefreshLayout.setOnRefreshListener(this);
        initListener();
        setDate();

        initRecyclerAdapter();

        initBroadcastReceiver();
    }

    /**
     * 注册监听器
     */
    private void initListener() {
        tv_nextDay.setOnClickListener(this);
        tv_preDay.setOnClickListener(this);
        iv_new.setOnClickListener(this);
        tv_date.setOnClickListener(this);
    }
    private void initRecyclerAdapter() {
        mRecyclerAdapter = new CommonRecyclerMoreTypeAdapter<TypeObject<ScheduleBaseInfoBean>>(getActivity(), dataLists) {
            @Override
            protected int getItemLayoutViewId(int viewType) {
                // 0 is returned for an unknown type. Every row added in parseResponse uses one of
                // the three known types.
                return viewType == TYPE_TIME ? R.layout.item_schedule_main_time :
                                viewType == TYPE_DATA ? R.layout.item_schedule_main_data :
                                        viewType == TYPE_NO_SCHEDULE ? R.layout.item_schedule_main_none : 0;
            }

            @Override
            public int getItemViewType(int position) {
                TypeObject<ScheduleBaseInfoBean> jsonObjectTypeObject = dataLists.get(position);
                return jsonObjectTypeObject.getType();
            }

            @Override
            public void onBindData(TypeObject<ScheduleBaseInfoBean> model, CommonRecyclerViewHolder holder, int position) {
                if (model.getType() == TYPE_TIME) {
                    holder.setText(R.id.tv_time,model.getObject().getCurrentTime());
                } else if (model.getType() == TYPE_DATA) {
                    holder.setText(R.id.tv_order,model.getObject().getOrderNum() + "");
                    holder.setText(R.id.tv_startTime,model.getObject().getStartTime());
                    holder.setText(R.id.tv_endTime,model.getObject().getEndTime());
                    holder.setText(R.id.tv_title,model.getObject().getCalendarContent());
                    holder.setText(R.id.tv_addr,model.getObject().getPlace());
                    //先读取未读消息数
                    int unreadNum = model.getObject().getUnread();
                    String num;
                    // An unread count of 0 becomes an empty string, which hides the badge. Any
                    // other value is shown as-is.
                    if (unreadNum == 0) {
                        num = "";
                    } else {
                        num = unreadNum + "";
                    }
                    //从内存中的数据读
                    if (TextUtils.isEmpty(num)) {
                        holder.getSubView(R.id.tv_unread).setVisibility(View.GONE);
                    } else {
                        holder.getSubView(R.id.tv_unread).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_unread,num);
                    }


                    TextView tv_order = (TextView) holder.getSubView(R.id.tv_order);

                    // For a day other than today, the full timestamps are compared. calendar keeps
                    // the time of day it was created with, but since the day differs, before() and
                    // after() still tell past days from future days.
                    Calendar currentCalendar = Calendar.getInstance();
                    if (DateUtils.isToday(calendar.getTimeInMillis())) {
                        String currentTime = sdf1.format(currentCalendar.getTime());
                        String endTime = model.getObject().getEndTime();
                        // Comparing "HH:mm" strings works because both are zero-padded in the same
                        // format, so string order matches time order. This assumes getEndTime()
                        // returns that same form. A schedule that ends exactly now counts as
                        // finished and turns gray.
                        int code = endTime.compareTo(currentTime);
                        if (code > 0) {//大于当前时间
                            tv_order.setBackgroundResource(R.drawable.new_daliy_blue);
                        } else {
                            tv_order.setBackgroundResource(R.drawable.new_daliy_gray);
                        }
                    } else {
                        //是否为以前的一天
                        if (calendar.before(currentCalendar)) {
                            //灰色
                            tv_order.setBackgroundResource(R.drawable.new_daliy_gray);
                        } else if (calendar.after(currentCalendar)) {
                            //蓝色
                            tv_order.setBackgroundResource(R.drawable.new_daliy_blue);
                        }
                    }

                } else if (model.getType() == TYPE_NO_SCHEDULE) {
                    Calendar currentCalendar = Calendar.getInstance();

                   Date date = currentCalendar.getTime();
                   String currentDate = sdf2.format(date);

                    Date nowDate = calendar.getTime();

                    String chooseDate = sdf2.format(nowDate);

                   // "yyyy-MM-dd" strings sort in date order, so a negative result means the
                   // selected day is before today. In that case the new-schedule button is hidden,
                   // because schedules cannot be created in the past from this row.
                   int result = chooseDate.compareTo(currentDate);

                   //选择时间的天在当前时间之前
                   if (result < 0) {
                       holder.getSubView(R.id.tv_newSchedule).setVisibility(View.GONE);
                   } else {
                       holder.getSubView(R.id.tv_newSchedule).setVisibility(View.VISIBLE);
                   }

                   holder.getSubView(R.id.tv_newSchedule).setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           getActivity().startActivityForResult(new Intent(getActivity(),CreateNewScheduleActivity.class),REQUEST_NEW_SCHEDULE);
                       }
                   });
                }
            }
        };

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        //设置间隔线
        recyclerView.addItemDecoration(new RecyclerViewCommonDivider(getResources().
                getDimensionPixelSize(R.dimen.divierHeight), getResources().getColor(R.color.c_line1),
                0,getResources().getDimensionPixelSize(R.dimen.Divider_100)));

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerMoreTypeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                TypeObject<ScheduleBaseInfoBean> item = dataLists.get(position);
                // Only schedule rows open the detail screen. Time-line and placeholder rows ignore
                // clicks.
                if (item.getType() == TYPE_DATA) {
                    Intent intent = new Intent(getActivity(),ScheduleDetailActivity.class);
                    //日程id传过去
                    intent.putExtra("id",item.getObject().getId());
                    getActivity().startActivityForResult(intent,REQUEST_SCHEDULE_DETAIL);
                }
            }
        });
    }

    /**
     * 显示选中的日期和星期
     */
    private void setDate() {
        // Shows the selected day as "MM-dd" followed by its weekday, for example "03-15" plus the
        // week name.
        String dateStr = sdf.format(calendar.getTime());
        //设置日期文字
        tv_date.setText(String.format("%s %s",dateStr, DateUtil.getWeek(calendar)));
    }

    /**
     * 拉取日程
     */
    private void loadScheduleList() {
        loadScheduleList(true);
    }

    /**
     * 拉取日程
     */
    private void loadScheduleList(boolean isLoadingDialog) {
        if (isLoadingDialog) {
            //显示加载中
            showProgressDialog("正在加载中...", true);
        }
        //请求参数,  yyyy-MM-dd（登录态，冗余）
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // This local sdf hides the "MM-dd" field. The request needs the full "yyyy-MM-dd" date of
        // the selected day.
        String time = sdf.format(calendar.getTime());
        HashMap<String, String> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("userid",""));
        data.put("time",time);
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(resultHandler, "calendar/getCalendarList.ctl",
                data, "POST", "JSON");
    }
    @Override
    public void parseResponse(NBRequest request) {
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        if (object != null) {
            int code = object.optInt("code");
            if (code == 0) {
                if (url.equals("calendar/getCalendarList.ctl")) {
                    // The list is rebuilt from scratch on every successful load. The order is the
                    // "now" rows, then one time-line row, then the "past" rows.
                    dataLists.clear();
                    //日程列表加载到数据
                    JSONObject itemJson = object.optJSONObject("body");
                    JSONArray nowArray = itemJson.optJSONArray("now");
                    JSONArray pastArray = itemJson.optJSONArray("past");
                    int nowLength = nowArray.length();
                    int pastLength = pastArray.length();
                    // This walks "now" from its last element and inserts each row at index 0, so
                    // the rows end up in the server's original order. Example: with now [a, b, c],
                    // c is inserted first, then b, then a, giving a, b, c.
                    for (int i = 0; i < nowLength; i++) {
                        JSONObject nowItemObject = nowArray.optJSONObject(nowLength - 1 - i);
                        ScheduleBaseInfoBean baseInfoBean = new ScheduleBaseInfoBean(nowItemObject);
                        // Order numbers count down from the top of the list. Example: with 3 now
                        // and 2 past items, the rows read 5, 4, 3, then the time line, then 2, 1.
                        // So now[0] gets pastLength + nowLength and the last now item gets
                        // pastLength + 1.
                        baseInfoBean.setOrderNum(pastLength + i + 1);
                        //这里读取未读消息数
                        int unreadNum = ScheduleDbManage.getNumBySchedule(getActivity(),SharedPrefereceHelper.
                                getString("userid",""),baseInfoBean.getId());
                        baseInfoBean.setUnread(unreadNum);
                        TypeObject<ScheduleBaseInfoBean> item = new TypeObject<ScheduleBaseInfoBean>(TYPE_DATA,baseInfoBean);
                        //倒着添加
                        dataLists.add(0,item);
                    }
                    // The time-line row only appears when both "now" and "past" have items. If
                    // either is empty, currentPosition stays -1 and the per-minute refresh does
                    // nothing.
                    if (nowArray.length() == 0 || pastArray.length() == 0) {
                        currentPosition = -1;
                    } else {
                        //动态刷新时间
                        ScheduleBaseInfoBean baseInfoBean = new ScheduleBaseInfoBean();
                        baseInfoBean.setCurrentTime(DateUtil.getCurrentTime());
                        TypeObject<ScheduleBaseInfoBean> item = new TypeObject<ScheduleBaseInfoBean>(TYPE_TIME, baseInfoBean);
                        dataLists.add(item);
                        // The now rows fill indexes 0 to nowLength - 1, so nowLength is the index
                        // of the time-line row. freshenTime relies on this index pointing at a
                        // TYPE_TIME row.
                        currentPosition = nowLength;
                    }
                    for (int i = 0; i< pastLength; i++) {
                        JSONObject pastItemObject = pastArray.optJSONObject(i);
                        ScheduleBaseInfoBean baseInfoBean = new ScheduleBaseInfoBean(pastItemObject);
                        // Past rows continue the countdown from pastLength down to 1, so the
                        // bottom row is always 1.
                        baseInfoBean.setOrderNum(pastLength - i);
                        //这里读取未读消息数
                        int unreadNum = ScheduleDbManage.getNumBySchedule(getActivity(),SharedPrefereceHelper.
                                getString("userid",""),baseInfoBean.getId());
                        baseInfoBean.setUnread(unreadNum);
                        TypeObject<ScheduleBaseInfoBean> item = new TypeObject<ScheduleBaseInfoBean>(TYPE_DATA,baseInfoBean);
                        dataLists.add(item);
                    }

                    // The placeholder row appears only when both arrays are empty, so it never
                    // sits next to real rows.
                    if (nowLength == 0 && pastLength == 0) {
                        TypeObject<ScheduleBaseInfoBean> item = new TypeObject<ScheduleBaseInfoBean>(TYPE_NO_SCHEDULE,new ScheduleBaseInfoBean());
                        dataLists.add(item);
                    }
                    // The header count covers only real schedules and leaves out the time-line and
                    // placeholder rows.
                    tv_mySchedule.setText(String.format(SCHEDULE_FORMAT,nowLength + pastLength));
                    mRecyclerAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils.showToast(getActivity(), "数据加载失败！！");
            }
        } else if (url.equals("/app/erp/getSalePanking")) {

        }
        // This runs on every parsed response, including ones with a non-zero code or no JSON, so a
        // pull-to-refresh always stops.
        xRefreshLayout.completeRefresh();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void dissmisshead() {

    }

    @Override
    protected void netErrorOperation(NBRequest request) {
        super.netErrorOperation(request);
        Toast.makeText(getActivity(), "网络异常，请重新加载！！！", Toast.LENGTH_SHORT).show();
        dismissDialog();
    }

    @Override
    public void notifyData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date:
                CalendarDialogUtils.showCalendarDialog(getActivity(), new CalendarDialogUtils.ResultCallBack() {
                    @Override
                    public void result(Dialog dialog,int year, int month, int day) {
                        // The dialog's month counts from 1, Calendar's from 0.
                        calendar.set(year,month - 1,day);
                        setDate();
                        dialog.cancel();
                        loadScheduleList();
                    }
                }).show();
                break;
            case R.id.tv_nextDay:
                calendar.add(Calendar.DATE,1);
                setDate();
                loadScheduleList();
                break;
            case R.id.tv_preDay:
                calendar.add(Calendar.DATE,-1);
                setDate();
                loadScheduleList();
                break;
            case R.id.iv_new:
                getActivity().startActivityForResult(new Intent(getActivity(),CreateNewScheduleActivity.class),REQUEST_NEW_SCHEDULE);
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadScheduleList();
    }

    @Override
    public void onLoadMore() {
        // The list is not paged, so load-more just reloads the selected day, the same as a
        // refresh.
        loadScheduleList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_NEW_SCHEDULE:
                // A new schedule may fall on the selected day, so the list is fetched again.
                loadScheduleList();
                break;
        }
    }
}
