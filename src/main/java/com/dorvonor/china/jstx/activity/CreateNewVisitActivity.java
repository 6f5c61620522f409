/*
 * Screen for choosing a client or terminal to visit. It gets a device location from the Baidu
 * location client, centres the map on that fix, and loads a paged list of clients and terminals
 * from the server, sending the coordinates and an optional search filter. Every server call goes
 * through NBRequest1 with m_handler. All replies come back to parseResponse, which branches on the
 * request URL to fill the visit list, fill the subordinate name list or confirm a created visit.
 * Tapping a row opens the visit screen, while the adapter's visit callback opens a popup where the
 * user picks whose visit it is and a planned date, then creates the visit. The paging counter,
 * filter, chosen person, chosen date and last popup position live in fields shared by these
 * callbacks.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.TargetApi;
import android.app.Activity;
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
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
 * The activity is its own refresh, click and adapter-visit listener, so one onClick switch handles
 * both the screen's buttons and the popup's controls by view id.
 */
public class CreateNewVisitActivity extends NBActivity1 implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener, CreateNewVisitAdapter.VisitClickListener {

    /**
     * Handed to CreateNewVisitAdapter's constructor in initView together with this activity and
     * contentList.
     */
    static final public int ADAPTER_FROM_NEW_VISIT=1;
    private View Search_butt;//搜索父view
    private Button btn_file;
    private PullToRefreshListView pull_refreshList;
    private ListView lv_content;
    private CreateNewVisitAdapter visitAdapter;
    private BaiduMap map;
    private MapView mapView;
    /**
     * Backing list for the ListView adapter. Its indexes match adapter positions, which is why
     * item clicks subtract the header count and the insert reply can update
     * contentList.get(prePos).
     */
    private ArrayList<VisitCommonModel> contentList=new ArrayList<>();
    private TextView client,tv_planDate;
    private LocationClient mLocClient;
    private MyLocation myListener;
    private PopupWindow pop;
    private AddPlanNameAdapter addPlanNameAdapter;
    /**
     * People offered in the popup. After a successful subordinate reply, entry 0 is the current
     * user, followed by the server's entries in their order.
     */
    private ArrayList<JSONObject> nameList =new ArrayList<>();
    private String planVisitPersonId,planVisitPersonName,planVisitId; //被计划拜访用户的id、name；客户或终端的id
    private int planVisitDataType;//被计划拜访客户或者终端的类型；1、客户；2、终端；
    private EditText et_search;//搜索框
    private ImageView  ivClearText;//清除按钮
    /**
     * Becomes true only in the subordinate branch of parseResponse, so until a reply succeeds,
     * each popup opening sends the request again.
     */
    private boolean isLoadSub=false;//是否已加载下级
    /**
     * Row position of the most recent popup, or -1 before any. It decides whether the popup reuses
     * lastStringDate and which row the insert reply marks.
     */
    private int prePos=-1;//创建的位置

    private SimpleDateFormat format;
    private Calendar calendar;

    /**
     * lastStringDate is written only by the date picker, so days changed with the arrow buttons
     * are not remembered for the next popup.
     */
    private String currentStringDate,lastStringDate;//当天日期字符串;最终选择的时间
    private DatePickerDialog datePickerDialog;
    /**
     * These are filled by showAndSetDate from the popup's date text just before the picker is
     * built; the month is zero-based, as Calendar.MONTH returns it.
     */
    private int setYear=0;//日期选择框显示的年
    private int setMonth=0;//日期选择框显示的月
    private int setDay=0;//日期选择框显示的日

    /**
     * Request code for creating a client or terminal; a RESULT_OK return for it triggers a list
     * refresh in onActivityResult.
     */
    private final static int CREATE_INFO=1;

    /**
     * filter stays null until a search or clear sets it. latitude and longitude are strings set by
     * MyLocation and stay null until a location arrives.
     */
    private String filter,latitude,longitude;
    /**
     * start is the last page number loaded as a full page and is changed only in parseResponse;
     * limitNum is the page size and also the count that marks a full page.
     */
    private int start=1,limitNum=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        // The map SDK must be initialised before this inflation because the layout holds the
        // MapView found in setBaiDuMap.
        setContentView(R.layout.activity_create_new_visit);
        initView();
    }

    private void initView() {
        // This runs first so that format, calendar and currentStringDate exist before any popup or
        // date handling uses them.
        getCurrentDate();
        setBaiDuMap();
        btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setText("筛选");
        Search_butt=findViewById(R.id.Search_butt);
        et_search=(EditText)findViewById(R.id.et_search);
        et_search.setHint("搜索客户、终端");
        ivClearText=(ImageView)findViewById(R.id.ivClearText);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the search box has text.
                if (TextUtils.isEmpty(s.toString())){
                    ivClearText.setVisibility(View.GONE);
                }else {
                    ivClearText.setVisibility(View.VISIBLE);
                }
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isDone = false;
                // Only the keyboard's search action is consumed. It stores the typed text as the
                // filter and starts a list refresh through pull_refreshList, which is handled by
                // the refresh callbacks below; other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    filter=v.getText().toString();
                    pull_refreshList.setRefreshing();
                    isDone = true;
                }
                return isDone;
            }
        });

        ivClearText.setOnClickListener(this);
        findViewById(R.id.tv_createClient).setOnClickListener(this);
        findViewById(R.id.tv_createDot).setOnClickListener(this);
        findViewById(R.id.img_reLocation).setOnClickListener(this);
        btn_file.setOnClickListener(this);
        client = (TextView)findViewById(R.id.client);
        client.setText("新增拜访");
        pull_refreshList=(PullToRefreshListView) findViewById(R.id.scroll_parent);
        // The list starts in pull-down-only mode. parseResponse turns on pull-up (BOTH) only after
        // a full page arrives.
        pull_refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_refreshList.setOnRefreshListener(this);
        lv_content=pull_refreshList.getRefreshableView();
        lv_content.setDivider(new ColorDrawable(getResources().getColor(R.color.divercolor1)));
        lv_content.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divierHeight));
        // An empty footer with footer dividers enabled draws a divider under the last real row.
        lv_content.addFooterView(new View (this));
        lv_content.setFooterDividersEnabled(true);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   // PullToRefreshListView adds header views to the inner ListView, so the click
                   // position is shifted by the header count to index contentList.
                   VisitCommonModel model=contentList.get(position- lv_content.getHeaderViewsCount());
                   Intent intent=new Intent(CreateNewVisitActivity.this,VisitCustomerOrDotActivity.class);
                   intent.putExtra("clientOrDotId",model.getId());
                   intent.putExtra("dataType",model.getDataType());
                   intent.putExtra("title",model.getName());
                   intent.putExtra("visit_no",model.getVisit_no());
                   startActivity(intent);
            }
        });
        // The adapter shares contentList and reports visit-button taps back through VisitClick.
        visitAdapter=new CreateNewVisitAdapter(this,contentList, ADAPTER_FROM_NEW_VISIT);
        visitAdapter.setClickListener(this);
        lv_content.setAdapter(visitAdapter);
    }
    //加载百度地图；
    private void setBaiDuMap() {
        mapView=(MapView)findViewById(R.id.mapView);
        // 隐藏地图上的图片子控件
        View child = mapView.getChildAt(1);
        // The child at index 1 is hidden only when it exists and is an ImageView.
        if (child != null && child instanceof ImageView) {
            child.setVisibility(View.INVISIBLE);
        }
        //不显示缩放按钮
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);

        map = mapView.getMap();
        // Zoom level 15 is applied before any fix arrives. MyLocation later only moves the centre
        // and keeps this zoom.
        map.setMyLocationEnabled(true);
        // 更新缩放级别
        MapStatusUpdate zoom = MapStatusUpdateFactory.zoomTo(15);
        map.setMapStatus(zoom);//设置级别为15级
        // 定位初始化
        mLocClient = new LocationClient(this);
        myListener = new MyLocation();
        // 注册定位监听
        mLocClient.registerLocationListener(myListener);
        // 定位参数
        LocationClientOption option = new LocationClientOption();
        // 打开GPS
        option.setOpenGps(true);
        // 设置坐标类型
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        // Fixes arrive asynchronously in MyLocation.onReceiveLocation.
        mLocClient.start();
    }
    @Override
    public void VisitClick(View view, int position) {
        //弹窗
        showAddPlanPopupWindow(position);
    }

    /**
     * The start parameter shadows the field: a pull-down passes 1 and a pull-up passes the field
     * plus 1. The field itself moves only when the reply is parsed.
     */
    private void loadInfo(int start) {//客户、终端
        showProgressDialog("正在加载中。。。",true);
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("userId", SharedPrefereceHelper.getString("oa_userid",""));
        pairs.put("start",start+"");
        pairs.put("limit",limitNum+"");
        pairs.put("filter",filter);//筛选过滤器 客户名称或者终端名称
        // Coordinates are sent only when both are known, so loads made before the first fix carry
        // no location.
        if (!TextUtils.isEmpty(latitude)&&!TextUtils.isEmpty(longitude)){
            pairs.put("lat",latitude);
            pairs.put("lng",longitude);
        }
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/BaseVisitCreate/getInfoData.htk", pairs, "POST", "JSON");
    }
    //获取当天日期
    private void getCurrentDate() {
        // format is shared by the date arrows, the picker and the insert reply, so all of them
        // read and write the same yyyy-MM-dd text.
        format=new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(); // 获取当前日期
        calendar= Calendar.getInstance();
        calendar.setTime(curDate);// 把当期日期存入calendar中
        currentStringDate = format.format(curDate);
    }

    /**
     * Builds the plan popup for one list row. By default the planned visitor is the current user,
     * and the row's type and id are stored for createPlanVisit.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showAddPlanPopupWindow(int position){
        if (!isLoadSub){
            // This request is asynchronous. When it succeeds, parseResponse fills nameList and
            // shows the popup, which covers the first opening, when nameList is still empty.
            loadSubordinate();//加载下级
        }
        VisitCommonModel visitCommonModel=contentList.get(position);
        planVisitDataType=visitCommonModel.getDataType();//客户1，终端2；
        planVisitId=visitCommonModel.getId();//客户或终端的id
        planVisitPersonId=SharedPrefereceHelper.getString("oa_userid","");//默认被拜访人是自己
        planVisitPersonName=SharedPrefereceHelper.getString("realname","");//默认被拜访人是你自己
        View popView= LayoutInflater.from(this).inflate(R.layout.layout_addplan_popup,null);
        pop= new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        tv_planDate=(TextView)popView.findViewById(R.id.tv_planDate);//计划拜访日期
        // The date is chosen like this. If the popup opens for a row other than the last one, it
        // shows today. If it reopens for the same row and a date was picked earlier, it shows that
        // date. Otherwise it shows today.
        if (prePos!=position){
            tv_planDate.setText(currentStringDate);//当前日期
        }else if (!Tool.isEmpty(lastStringDate)) {//默认上一次弹窗选择的日期
            tv_planDate.setText(lastStringDate);//上一次取消后选择的日期
        }else {
            tv_planDate.setText(currentStringDate);//当前日期
        }
        prePos=position;//只有第一次默认当前日期
        RecyclerView recycleView=(RecyclerView)popView.findViewById(R.id.recycleView);
        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.setOutsideTouchable(true);
        // Showing here happens only once names exist. After the first successful subordinate
        // reply, nameList always has at least the current user, so later popups appear at once.
        if (nameList!=null&&nameList.size()!=0) {
            pop.showAtLocation((View) findViewById(R.id.linear_all), Gravity.CENTER, 0, 0);
        }
        recycleView.setLayoutManager(new FlowLayoutManager());
        int marrow=getResources().getDimensionPixelSize(R.dimen.Divider_5);
        recycleView.addItemDecoration(new RecyclerViewFlowLayoutDivider( marrow));
        // A new adapter is built on the shared nameList for each popup, so the selection highlight
        // starts fresh every time.
        addPlanNameAdapter=new AddPlanNameAdapter(this,nameList);
        recycleView.setAdapter(addPlanNameAdapter);
        addPlanNameAdapter.setOnItemClickListener(new AddPlanNameAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Picking a name replaces the default visitor (the current user) with that entry's
                // userId and name.
                addPlanNameAdapter.setSelectPosition(position);//下级
                JSONObject jsonObject=nameList.get(position);
                planVisitPersonId=jsonObject.optString("userId");
                planVisitPersonName=jsonObject.optString("name");
            }
        });
        tv_planDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAndSetDate();
            }
        });
        // All popup controls go to this activity's onClick: cancel, confirm, the day arrows and
        // the four edge areas.
        popView.findViewById(R.id.tv_cancle).setOnClickListener(this);
        popView.findViewById(R.id.tv_sure).setOnClickListener(this);
        popView.findViewById(R.id.img_beforTime).setOnClickListener(this);
        popView.findViewById(R.id.img_afterTime).setOnClickListener(this);
        popView.findViewById(R.id.rel_top).setOnClickListener(this);
        popView.findViewById(R.id.rel_bottom).setOnClickListener(this);
        popView.findViewById(R.id.rel_left).setOnClickListener(this);
        popView.findViewById(R.id.rel_right).setOnClickListener(this);
    }

    //点击上一天、下一天按钮 改变界面的日期
    private void datePlus(int count) {
        // Steps from the date currently shown, not from today. Calendar.add rolls over months and
        // years, so adding 1 on a month's last day gives the first day of the next month.
        // Unparseable text leaves the date unchanged and only prints the exception.
        try {
            Date showDate=format.parse(tv_planDate.getText().toString());
            calendar.setTime(showDate);
            calendar.add(Calendar.DATE, count);
            Date date = calendar.getTime();
            tv_planDate.setText(format.format(date));
        }catch (ParseException e){
            e.printStackTrace();
        }
    }
    //加载下级
    private void loadSubordinate() {
        // The reply is handled by the getSubordinate branch of parseResponse, which also shows the
        // pending popup.
        showProgressDialog("正在加载中。。。",true);
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("userId", SharedPrefereceHelper.getString("oa_userid",""));
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/VisitManage/getSubordinate.htk", pairs, "POST", "JSON");
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down always reloads from page 1. parseResponse clears contentList for this
        // direction before adding rows.
        loadInfo(1);
    }
    //上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the page after the last full one. Example: with start at 1 after a full first
        // page, this asks for page 2, and a full reply then raises start to 2.
        loadInfo(start+1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Restarts location after closeLocClient has stopped it following a good fix.
            case  R.id.img_reLocation://重新定位
                startLocClient();
                break;
            case R.id.tv_createClient://新建客户
                Intent intent=new Intent(this,CreateClientOrDotActivity.class);
                intent.putExtra("dataType",1);
                startActivityForResult(intent,CREATE_INFO);
                break;
            case R.id.tv_createDot://新建终端
                Intent intent1=new Intent(this,CreateClientOrDotActivity.class);
                intent1.putExtra("dataType",2);
                startActivityForResult(intent1,CREATE_INFO);
                break;
            case R.id.tv_cancle://取消
                 pop.dismiss();
                break;
            case R.id.tv_sure://确定
                // The request is sent and the popup closes straight away. The server's answer
                // arrives later in the insertVisit branch of parseResponse.
                createPlanVisit();
                pop.dismiss();
                break;
            case R.id.img_beforTime://前一天
                datePlus(-1);
                break;
            case R.id.img_afterTime://后一天
                datePlus(1);
                break;
            case R.id.ivClearText://清除内容
                et_search.setText("");// 清空内容
                // Clearing resets the filter to an empty string rather than null and reloads the
                // list.
                filter="";
                pull_refreshList.setRefreshing();
                break;
            case R.id.btn_file://筛选
                // Toggles between the search bar and the title. Closing the search bar also drops
                // the filter and reloads; opening it only swaps the views.
                if (Search_butt.getVisibility()==View.VISIBLE){//搜索过滤布局
                    Search_butt.setVisibility(View.GONE);
                    client.setVisibility(View.VISIBLE);
                    btn_file.setText("筛选");
                   filter="";
                    et_search.setText("");// 清空内容
                    pull_refreshList.setRefreshing();
                }else {
                   Search_butt.setVisibility(View.VISIBLE);
                    client.setVisibility(View.GONE);
                    btn_file.setText("取消");
                }
                break;
            // The top and right cases fall through to the bottom case, so a tap on any of the four
            // edge areas around the popup dismisses it.
            case R.id.rel_top://顶部

            case R.id.rel_right://点击右边

            case R.id.rel_bottom://底部
                 pop.dismiss();
                break;
            case R.id.rel_left://点击左边
                pop.dismiss();
                break;
        }
    }

    //开启定位
    private void startLocClient() {
        // closeLocClient sets the listener to null after a good fix, so it is recreated here
        // before registering.
        if (myListener==null){
            myListener= new MyLocation();
        }
        mLocClient.registerLocationListener(myListener);
        mLocClient.start();
    }

    //关闭定位
    private void closeLocClient() {
        // Stops the client first and then unregisters. Setting myListener to null makes
        // startLocClient build a fresh listener.
        mLocClient.stop();
        if (myListener != null) {
            mLocClient.unRegisterLocationListener(myListener);
            myListener = null;
        }
    }
    //定位监听者
    class MyLocation implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation loc) {
            if (loc != null) {
                if (mapView != null) {
                    //坐标
                    latitude=String.valueOf(loc.getLatitude());
                    longitude=String.valueOf(loc.getLongitude());
                    LatLng xy = new LatLng(loc.getLatitude(), loc.getLongitude());
                    pull_refreshList.setRefreshing();
                    //  获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
                    int errorCode = loc.getLocType();
                    //判断定位是否成功
                    if (62 == errorCode || 63 == errorCode || 67 == errorCode || (161 < errorCode && errorCode < 168)) {
                        Toast.makeText(CreateNewVisitActivity.this, "定位失败，请检查是否打开定位权限并重新定位！！", Toast.LENGTH_SHORT).show();
                    } else {
                        closeLocClient();
                        // Old markers and info windows are cleared before the new position is
                        // drawn.
                        if (map != null)
                            map.clear();
                        // 更新为地图中心点
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(xy);
                        // 把中心点移动，并动画演示移动过程
                         map.animateMapStatus(u);
                        // 构建Marker图标
                        BitmapDescriptor bitmap = BitmapDescriptorFactory
                                .fromResource(R.drawable.icon_gcoding);
                        // 构建MarkerOption，用于在地图上添加Marker
                        OverlayOptions ooA = new MarkerOptions().position(xy)
                                .icon(bitmap).zIndex(9).draggable(true);
                        // 在地图上添加Marker，并显示
                        map.addOverlay(ooA);
                        // A plain TextView label is shown in an info window at the same point as
                        // the marker.
                        TextView textView=new TextView(CreateNewVisitActivity.this);
                        textView.setText("当前位置");
                        InfoWindow mInfoWindow = new InfoWindow(textView, xy, -47);
                        map.showInfoWindow(mInfoWindow);
                    }
                }
            }
        }
    }

    /**
     * Sends the popup's choices: the visitor, the date text exactly as shown, and the row's id.
     * The row id goes under customerId for data type 1 and under screentoneNo for any other type.
     */
    private void createPlanVisit() {
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("visitUserNo", planVisitPersonId);
        pairs.put("visitUserName", planVisitPersonName);
        pairs.put("visitTime", tv_planDate.getText().toString());
        if (1==planVisitDataType) {
            pairs.put("customerId", planVisitId);
        }else {
            pairs.put("screentoneNo", planVisitId);
        }
        pairs.put("createEmpId", SharedPrefereceHelper.getString("oa_userid", ""));
        pairs.put("createEmpName",SharedPrefereceHelper.getString("realname", ""));
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/BaseVisitCreate/insertVisit.htk", pairs, "POST", "JSON");
    }
    //获取日期字符中的年月日用于dialogPicker 显示
    private void showAndSetDate() {
        try{
            // The picker opens on the date in the popup, which may have been moved by the arrows.
            // Unparseable text means no picker opens.
            Date date=format.parse(tv_planDate.getText().toString());
            calendar.setTime(date);
            setYear =calendar.get(Calendar.YEAR);
            setMonth=calendar.get(Calendar.MONTH);
            setDay=calendar.get(Calendar.DAY_OF_MONTH);//日期
            showDateDialog();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    //显示系统的日期选择dialog;
    private void showDateDialog() {
        // The picked day keeps the current time of day, while currentDate is today at midnight. So
        // picking today is accepted and any earlier day is rejected with a toast, which leaves the
        // dialog open.
        datePickerDialog =new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try {
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, monthOfYear, dayOfMonth);
                    Date selectDate = cal.getTime();
                    Date currentDate = format.parse(format.format(new Date()));
                    if (selectDate.before(currentDate)) {
                        ToastUtils.showToast(CreateNewVisitActivity.this, "计划拜访时间不能早于当前时间！！");
                    } else {
                        // Only an accepted pick updates lastStringDate, which the popup reuses
                        // when it reopens for the same row.
                        lastStringDate= DateUtil.getStringDate(year,monthOfYear,dayOfMonth);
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
    public void parseResponse(NBRequest1 request1) {
        dismissProgressDialog();
        JSONObject result=request1.getJSONObject();
        String url=request1.getUrl();
        if (result != null) {
            boolean success=result.optBoolean("success");
            if (success) {
                try{
                    if (url.equals("/app/VisitManage/getSubordinate.htk")) {//获取下级

                        // Set before parsing, so even a reply with no msg array counts as loaded,
                        // and nameList then holds only the current user.
                        isLoadSub=true;
                        JSONArray array = result.optJSONArray("msg");
                        nameList.clear();
                        // The current user is always inserted first, ahead of the subordinates the
                        // server returns.
                        JSONObject jsonObject1=new JSONObject();
                        jsonObject1.put("userId", SharedPrefereceHelper.getString("oa_userid",""));//自已
                        jsonObject1.put("name", SharedPrefereceHelper.getString("realname",""));
                        nameList.add(jsonObject1);
                        if (array != null) {
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                nameList.add(jsonObject);
                            }
                            if (addPlanNameAdapter==null){
                                addPlanNameAdapter=new AddPlanNameAdapter(this,nameList);
                            }
                            addPlanNameAdapter. changeData(nameList);
                        }
                        // Shows the popup that was built while the names were still loading. It is
                        // anchored on the title view this time.
                        if (pop!=null){
                            pop.showAtLocation((View) findViewById(R.id.client), Gravity.CENTER, 0, 0);
                        }

                    }else if (url.equals("/app/BaseVisitCreate/getInfoData.htk")){

                        JSONArray array = result.optJSONArray("msg");
                        if (array != null) {
                            int length = array.length();
                            // Paging follows the reply size against limitNum. A full page of 10
                            // either advances start (pull-up) or resets it to 1 and clears the
                            // list (pull-down), then enables pull-up. Example: pages of 10, 10 and
                            // then 4 give 24 rows and switch back to pull-down-only.
                            if (length==limitNum){
                                if (pull_refreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {//上拉刷新
                                    start++;
                                }else {
                                    start=1;
                                    contentList.clear();
                                }
                                pull_refreshList.onRefreshComplete();
                                pull_refreshList.setMode(PullToRefreshBase.Mode.BOTH);

                            }else if (length==0){
                                if (pull_refreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {//上拉刷新
                                    ToastUtils.showToast(this,"无更多数据可加载！！");
                                }else {
                                    contentList.clear();
                                    ToastUtils.showToast(this,"暂无客户、终端可拜访，请先添加客户！！");
                                }
                                pull_refreshList.onRefreshComplete();
                                pull_refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }else {
                                if (pull_refreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {//下拉刷新
                                    contentList.clear();
                                }
                                pull_refreshList.onRefreshComplete();
                                pull_refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // Rows are appended after the clearing above, so a pull-down shows
                            // only the new page.
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                VisitCommonModel visitCommonModel= JSONToClassUtils.toConversionVisitCommonModel(jsonObject);
                                contentList.add(visitCommonModel);
                            }
                            visitAdapter.changedData(contentList);
                        }

                    }else if (url.equals("/app/BaseVisitCreate/insertVisit.htk")){
                        // The server's msg is shown as the result text.
                        ToastUtils.showToast(this,result.optString("msg"));
                        String stringDate=tv_planDate.getText().toString();
                        String today=format.format(new Date());  //获取当前的时间
                        // The row at prePos is set to status "0" only when the visitor is the
                        // current user and the shown date equals today's text from the same
                        // format.
                        if (!TextUtils.isEmpty(planVisitPersonId)&&planVisitPersonId.equals(SharedPrefereceHelper.getString("oa_userid",""))&&stringDate.equals(today)){
                           contentList.get(prePos).setStatus("0");//你自己的拜访，计划拜访时间是当天；
                               visitAdapter.changedData(contentList);
                        }
                    }
                }catch (JSONException e){

                }
            } else {
                ToastUtils.showToast(this, result.optString("msg"));
            }

        } else {
            ToastUtils.showToast(this, "数据加载异常，请联系管理员！！");
        }
        // Runs for every reply, including failures, so the pull indicator never stays spinning.
        pull_refreshList.onRefreshComplete();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // A newly created client or terminal appears only after this reload, which is
            // triggered only on RESULT_OK.
            case CREATE_INFO://创建客户或者是终端 返回用于刷新
                if (resultCode== Activity.RESULT_OK){
                    pull_refreshList.setRefreshing();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // 在activity执行onResume时执行mapView. onResume (), 实现地图生命周期管理
        mapView.onResume();
        super.onResume();
    }
    @Override
    protected void onPause() {
        // 在activity执行onPause时执行mapView. onPause (), 实现地图生命周期管理
        mapView.onPause();
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        closeLocClient();
        // 清除地图覆盖物
        if (map != null)
            map.clear();
        // 在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        super.onDestroy();
    }
}
