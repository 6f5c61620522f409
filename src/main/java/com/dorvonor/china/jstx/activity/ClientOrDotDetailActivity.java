/*
 * Shows the detail of either a customer (dataType 1) or a terminal (any other dataType),
 * identified by the ID and title in the launching intent. onCreate wires the views and the Baidu
 * map through initView, then loadClientOrDotInfo posts one request. Its reply reaches
 * parseResponse, which refills the shared lists, the model and the coordinates; setUIData then
 * pushes them into the views and starts locating. The DetailLocation listener draws the user's
 * position and the record's own position, then stops locating. A top menu leads to editing or
 * deleting, and results from the edit screen or a nested detail screen trigger a reload.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.DotInCustomerAdapter;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.BarcodeContentModel;
import com.dorvonor.china.jstx.model.CustomerItemModel;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.VisitCommonModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.office.view.MyListView;
import com.dorvonor.china.view.CustomEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户、终端详细信息界面
 */
public class ClientOrDotDetailActivity extends NBActivity1 implements View.OnClickListener{

    /**
     * Request code for the edit screen; a RESULT_OK reply marks this record as edited and reloads
     * it.
     */
    private static final int REQUEST_EDIT = 10;
    /**
     * Request code for a nested detail screen opened from the terminal list; a RESULT_OK reply,
     * such as after that terminal is deleted, reloads this screen.
     */
    private static final int REQUEST_DOT = 11;

    //定位、地图
    private TextureMapView mapView;
    /**
     * Created in setBaiduMap and started once data is shown and again on re-locate; the listener
     * stops it after the first usable location result.
     */
    private LocationClient mLocClient;
    /**
     * closeLocClient sets this to null, and startLocClient recreates it when null before
     * registering it again.
     */
    private DetailLocation locationListener;
    private BaiduMap map;

    //UI
    private LinearLayout linear_client,linear_dot,//客户和终端页面
                        linear_contacts,//联系人列表容器
                        linear_dotInClient,linear_dotShow;//客户下终端显示模块 和显示 底部容器
    private View linear_ownClient,linear_ownZhiYing,//所属pos,直营
                diver_ownClient,diver_ownZhiYing;//分割线
    private TextView tv_dotSHowNotice,//查看全部提示
                    client,//title
                    tv_clientName,tv_clientType,tv_areaName,tv_companyName,//客户
                    tv_dotName,tv_dotType,tv_dotArea,tv_dotAreaName,//终端
                    tv_saleMode,tv_screentoneMode,//销售、终端
                    tv_ownClientName,tv_ownZhiYingName,
                    tv_phototelephone,tv_remark,tv_detailAddress;//备注、地址等
    private ImageView img_dotShowArrow;
    private MyListView lv_screenstone,lv_barCode;
    private ListCommonAdapter barCodeAdapter;
    private DotInCustomerAdapter dotInCustomerAdapter;
    private ScrollView scrollView;

    //刷新UI数据的集合
    private VisitCommonModel model;
    /**
     * The same instance is handed to dotInCustomerAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<VisitCommonModel> screentonesList = new ArrayList<>();//终端list
    /**
     * Shared with barCodeAdapter; it is updated in place and then announced with
     * notifyDataSetChanged in setUIData.
     */
    private ArrayList<BarcodeContentModel> barcodeList = new ArrayList<>();//条形码list
    /**
     * setUIData rebuilds these into linear_contacts as inflated rows, not through an adapter.
     */
    private ArrayList<CustomerItemModel> linkmanList = new ArrayList<>();//联系人list

    /**
     * false shows only part of the terminal list; linear_dotShow toggles it and it is passed to
     * the adapter together with the list.
     */
    private boolean isShowAll = false;
    /**
     * 1 selects customer mode: the customerId request parameter, the customer layout and the
     * customer JSON object. Any other value selects terminal mode.
     */
    private int dataType = 1;//客户\终端
    /**
     * Raw text of the last msg object; it stays empty until a load succeeds, and while empty the
     * edit menu refuses to open.
     */
    private String detailJson;

    /**
     * Becomes true after a successful edit so that setBack reports RESULT_OK to the screen that
     * opened this one.
     */
    private boolean isEdit = false;
    //标题、坐标、ID
    private String title,lng,lat,clientOrDotId;
    /**
     * The location listener redraws the markers only while this is true. It starts true, is
     * cleared on the first drawn result and is set again by the re-locate button.
     */
    private boolean isFirstLocation = true;
    /**
     * Marker icon for the user's own position, built once and reused for every redraw.
     */
    private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.new_my_location);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_or_dot_detail);

        // initView must run first, because it reads dataType and the ID from the intent, and the
        // request depends on both.
        initView();
        loadClientOrDotInfo();
    }

    private void initView() {
        setBaiduMap();
        // A missing dataType defaults to 1, the customer view.
        dataType = getIntent().getIntExtra("dataType",1);
        clientOrDotId = getIntent().getStringExtra("ClientOrDotId");
        title = getIntent().getStringExtra("title");

        findViewById(R.id.btn_file).setVisibility(View.GONE);
        findViewById(R.id.set).setVisibility(View.VISIBLE);
        client = (TextView) findViewById(R.id.client);
        client.setText(title);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        tv_clientName = (TextView) findViewById(R.id.tv_clientName);
        tv_companyName = (TextView) findViewById(R.id.tv_companyName);
        tv_areaName = (TextView) findViewById(R.id.tv_areaName);
        tv_clientType = (TextView) findViewById(R.id.tv_clientType);

        linear_dotInClient = (LinearLayout) findViewById(R.id.linear_dotInClient);//客户下终端容器
        linear_dotShow = (LinearLayout) findViewById(R.id.linear_dotShow);//查看全部线性布局
        tv_dotSHowNotice = (TextView) findViewById(R.id.tv_dotSHowNotice);
        img_dotShowArrow = (ImageView) findViewById(R.id.img_dotShowArrow);
        lv_screenstone = (MyListView) findViewById(R.id.lv_screenstone);//终端listview
        // The adapter receives the list instance itself, so later in-place changes to
        // screentonesList are visible to it.
        dotInCustomerAdapter = new DotInCustomerAdapter(this,screentonesList,isShowAll);
        lv_screenstone.setAdapter(dotInCustomerAdapter);
        lv_screenstone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens another instance of this screen for the tapped entry, using that entry's
                // own dataType, ID and name.
                VisitCommonModel visitCommonModel = screentonesList.get(position);
                Intent intent = new Intent(ClientOrDotDetailActivity.this,ClientOrDotDetailActivity.class);
                intent.putExtra("dataType",visitCommonModel.getDataType());
                intent.putExtra("ClientOrDotId",visitCommonModel.getId());
                intent.putExtra("title",visitCommonModel.getName());
                startActivityForResult(intent,REQUEST_DOT);
            }
        }); //点击进入下级详情--客户或终端

        tv_ownClientName = (TextView) findViewById(R.id.tv_ownClientName);//所属客户\pos名字
        tv_dotName = (TextView) findViewById(R.id.tv_dotName);
        tv_dotType = (TextView) findViewById(R.id.tv_dotType);
        tv_dotArea = (TextView) findViewById(R.id.tv_dotArea);
        tv_dotAreaName = (TextView) findViewById(R.id.tv_dotAreaName);
        tv_saleMode = (TextView) findViewById(R.id.tv_saleMode);
        tv_screentoneMode = (TextView) findViewById(R.id.tv_screentoneMode);
        linear_ownClient = findViewById(R.id.linear_ownClient);
        linear_ownZhiYing = findViewById(R.id.linear_ownZhiYing);
        diver_ownClient = findViewById(R.id.diver_ownClient);
        diver_ownZhiYing = findViewById(R.id.diver_ownZhiYing);
        tv_ownZhiYingName = (TextView) findViewById(R.id.tv_ownZhiYingName);

        tv_phototelephone = (TextView) findViewById(R.id.tv_phototelephone);
        tv_remark = (TextView) findViewById(R.id.tv_remark);//备注

        lv_barCode = (MyListView) findViewById(R.id.lv_barCode);
        // Each row shows the product name with its initial and final price. The delete control is
        // hidden because this screen only displays the list.
        barCodeAdapter = new ListCommonAdapter<BarcodeContentModel>(this,barcodeList,R.layout.item_barcode) {
            @Override
            public void convert(ListCommonViewHolder holder, BarcodeContentModel itemModel, int position) {
                holder.setText(R.id.tv_barcodeName,itemModel.getProduct_name());
                String final_price = itemModel.getFinal_price();
                String initial_price = itemModel.getInitial_price();
                holder.getView(R.id.tv_delBarcode).setVisibility(View.GONE);
                CustomEditText edt_initial_price = (CustomEditText) holder.getView(R.id.edt_initial_price);
                CustomEditText edt_final_price = (CustomEditText) holder.getView(R.id.edt_final_price);
                // Both branches set the text, so a reused row view never keeps the price of an
                // earlier item.
                if(!TextUtils.isEmpty(final_price)){
                    edt_final_price.setText(final_price);
                }else{
                    edt_final_price.setText("");
                }
                if(!TextUtils.isEmpty(initial_price)){
                    edt_initial_price.setText(initial_price);
                }else{
                    edt_initial_price.setText("");
                }
                // Removing the key listener makes the price fields non-editable while they still
                // display their text.
                edt_final_price.setKeyListener(null);
                edt_initial_price.setKeyListener(null);
            }
        };
        lv_barCode.setAdapter(barCodeAdapter);

        linear_contacts = (LinearLayout) findViewById(R.id.linear_contacts);
        tv_detailAddress = (TextView) findViewById(R.id.tv_detailAddress);//详细地址

        linear_client = (LinearLayout) findViewById(R.id.linear_client);
        linear_dot = (LinearLayout) findViewById(R.id.linear_dot);
        //客户终端界面显示控制
        if(dataType == 1){
            // Customer mode shows only the customer block; for example, dataType 2 shows the
            // terminal block instead.
            linear_client.setVisibility(View.VISIBLE);
            linear_dot.setVisibility(View.GONE);
        }else{
            linear_client.setVisibility(View.GONE);
            linear_dot.setVisibility(View.VISIBLE);
        }
        // While a finger is down or moving on the map surface, the ScrollView is told not to
        // intercept, so drags pan the map instead of scrolling the page. ACTION_UP hands scrolling
        // back, and returning false leaves the event for the map itself.
        mapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }else{
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        findViewById(R.id.set).setOnClickListener(this);
        linear_dotShow.setOnClickListener(this);
        findViewById(R.id.img_reLocation).setOnClickListener(this);
    }

    private void setBaiduMap(){
        mapView = (TextureMapView) findViewById(R.id.mapView);
        View child = mapView.getChildAt(1);
        if (child != null && child instanceof ImageView) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);

        map = mapView.getMap();
        // 开启定位图层
        map.setMyLocationEnabled(true);
        // The map starts at zoom level 15 until the first location result moves the camera.
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
        // The listener is registered here, but the client is not started until setUIData has data
        // to show.
        mLocClient = new LocationClient(this);
        if (locationListener == null) {
            locationListener = new DetailLocation();
        }
        mLocClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
        // The interval is 0 here; in any case the listener stops the client itself after the first
        // usable result.
        option.setScanSpan(0);//设置发起定位请求的间隔时间为ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        mLocClient.setLocOption(option);
    }

    //网络请求
    private void loadClientOrDotInfo() {
        // parseResponse or netErrorOperation dismisses this dialog.
        showProgressDialog("正在加载中。。。",true);
        HashMap<String, String> data = new HashMap<>();
        // The user ID comes from preferences under oa_userid, with an empty string when absent.
        data.put("userId", SharedPrefereceHelper.getString("oa_userid",""));
        // Customer mode sends the ID as customerId and terminal mode as screentoneNo; the address
        // is the same for both.
        if(dataType == 1){
            data.put("customerId",clientOrDotId);
        }else{
            data.put("screentoneNo",clientOrDotId);
        }

        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/VisitManage/showSingleInfo.htk", data, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        // The dialog is dismissed first so that it closes for every outcome, for both request URLs
        // and for null replies.
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject jsonObject = request.getJSONObject();
        // A null JSON object, a false success flag and a true one are handled separately, and the
        // failure toast depends on which URL the reply belongs to.
        if (null != jsonObject) {
            boolean success = jsonObject.optBoolean("success");
            if (success) {
                try {
                    if (url.equals("/app/VisitManage/showSingleInfo.htk")) {
                        JSONObject msgObject = jsonObject.optJSONObject("msg");
                        detailJson = msgObject.toString();
                        // The key screentones is read both as an array and as an object. In
                        // customer mode the array lists the customer's terminals; in terminal mode
                        // the object is the terminal itself. Whichever shape the reply lacks comes
                        // back null.
                        JSONArray screentonesArray = msgObject.optJSONArray("screentones");
                        JSONArray barCodeArray = msgObject.optJSONArray("product_DBs");
                        JSONArray linkmanArray = msgObject.optJSONArray("linkmansLists");
                        JSONObject modelObject = msgObject.optJSONObject("customer");
                        JSONObject screentoneObject = msgObject.optJSONObject("screentones");

                        // Barcodes are cleared on every successful load, so a reply without
                        // product_DBs empties the list.
                        barcodeList.clear();
                        if(barCodeArray != null){
                            int barCodeLength = barCodeArray.length();
                            for(int i = 0;i < barCodeLength;i++){
                                JSONObject barCodeObj = barCodeArray.getJSONObject(i);
                                BarcodeContentModel barcodeContentModel = JSONToClassUtils.toConverBarcode(barCodeObj);
                                barcodeList.add(barcodeContentModel);
                            }
                        }

                        // Contacts are cleared only when the array is present; without it, the
                        // previous contacts remain.
                        if(linkmanArray != null){
                            linkmanList.clear();
                            int linkLength = linkmanArray.length();
                            for(int j = 0;j < linkLength;j++){
                                JSONObject linkObj = linkmanArray.getJSONObject(j);
                                CustomerItemModel linkModel = new CustomerItemModel();
                                linkModel.setLinkman(linkObj.optString("linkman"));
                                linkModel.setLinkmanMobile(linkObj.optString("linkman_mobile"));
                                linkmanList.add(linkModel);
                            }
                        }

                        if(1 == dataType){
                            if(modelObject != null){
                                // Coordinates are kept as strings and parsed only when the map
                                // marker is drawn.
                                lng = modelObject.optString("lng");
                                lat = modelObject.optString("lat");
                                model = JSONToClassUtils.toConversionVisitCommonModel(modelObject);
                            }
                            // Only customer mode refills the terminal list; in terminal mode the
                            // list keeps its earlier contents.
                            if(screentonesArray != null){
                                screentonesList.clear();
                                int length = screentonesArray.length();
                                for(int i =0; i < length;i++){
                                    JSONObject screentonsObject = screentonesArray.getJSONObject(i);
                                    VisitCommonModel commonModel = JSONToClassUtils.toConversionVisitCommonModel(screentonsObject);
                                    screentonesList.add(commonModel);
                                }
                            }
                        }else{
                            if(screentoneObject != null){
                                model = JSONToClassUtils.toConversionVisitCommonModel(screentoneObject);
                                lng = screentoneObject.optString("lng");
                                lat = screentoneObject.optString("lat");
                            }
                        }

                        // Runs only after this URL's data is parsed; if model is still null,
                        // setUIData shows nothing.
                        setUIData();
                    }else if(url.equals("/app/VisitManage/cancel_creentone.htk")){
                        ToastUtils.showToast(this,"终端已作废");
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if(url.equals("/app/VisitManage/showSingleInfo.htk")){
                    ToastUtils.showToast(this, "数据加载失败！");
                }else if(url.equals("/app/VisitManage/cancel_creentone.htk")){
                    ToastUtils.showToast(this, "终端删除失败！");
                }
            }
        } else {
            if(url.equals("/app/VisitManage/showSingleInfo.htk")){
                ToastUtils.showToast(this, "数据加载错误，联系管理员！！");
            }else if(url.equals("/app/VisitManage/cancel_creentone.htk")){
                ToastUtils.showToast(this, "终端删除失败！");
            }
        }
        // The base class handling runs after every outcome.
        super.parseResponse(request);
    }

    //设置数据
    private void setUIData(){
        // Nothing is shown and locating does not start until a load has produced a model.
        if(model == null){
            return;
        }
        if(1 == dataType){
            // An empty terminal list hides the whole terminal block.
            if(screentonesList == null || screentonesList.size() == 0){
                linear_dotInClient.setVisibility(View.GONE);
            }else{
                linear_dotInClient.setVisibility(View.VISIBLE);
                // More than three terminals need the expand toggle; for example, 4 terminals show
                // it and 3 hide it.
                if(screentonesList.size()>3){
                    linear_dotShow.setVisibility(View.VISIBLE);
                }else{
                    linear_dotShow.setVisibility(View.GONE);
                }
                // The adapter is refreshed with isShowAll, so it matches the toggle's selected
                // state.
                dotInCustomerAdapter.changedData(screentonesList,isShowAll);
            }
            //客户信息
            tv_clientName.setText(model.getName());
            tv_clientType.setText(model.getTypeName());
            tv_areaName.setText(model.getAreaName());
            tv_companyName.setText(model.getParentName());
            //地址
            tv_detailAddress.setText(model.getAddress());
        }else{
            //显示为终端界面
            tv_dotName.setText(model.getName());
            tv_detailAddress.setText(model.getAddress());
            tv_dotArea.setText(model.getScreentoneArea());
            String saleMode = model.getSaleMode();
            String showSaleMode = null;
            // saleMode "0" shows the direct-sale department and hides the owning-customer row, and
            // "1" does the reverse. Any other value, including empty, leaves both rows as they
            // were and queues the warning toast.
            if(!TextUtils.isEmpty(saleMode) && "0".equals(saleMode)){
                //所属直营
                linear_ownClient.setVisibility(View.GONE);
                diver_ownClient.setVisibility(View.GONE);
                linear_ownZhiYing.setVisibility(View.VISIBLE);
                diver_ownZhiYing.setVisibility(View.VISIBLE);
                tv_ownZhiYingName.setText(model.getDeptName());
                tv_saleMode.setText("直营");
            }else if(!TextUtils.isEmpty(saleMode) && "1".equals(saleMode)){
                //所属客户
                linear_ownClient.setVisibility(View.VISIBLE);
                diver_ownClient.setVisibility(View.VISIBLE);
                linear_ownZhiYing.setVisibility(View.GONE);
                diver_ownZhiYing.setVisibility(View.GONE);
                tv_ownClientName.setText(model.getParentName());
                tv_saleMode.setText("客营");
            }else{
                showSaleMode = "请完善终端信息！！";
            }

            // screentoneMode "0" means a single store and "1" a chain, and other values queue the
            // same warning. For example, saleMode "1" with screentoneMode "2" still shows the
            // customer row but toasts once.
            String screentoneMode = model.getScreentoneMode();
            if(!TextUtils.isEmpty(screentoneMode) && "0".equals(screentoneMode)){
                tv_screentoneMode.setText("单店");
            }else if(!TextUtils.isEmpty(screentoneMode) && "1".equals(screentoneMode)){
                tv_screentoneMode.setText("连锁店");
            }else{
                showSaleMode = "请完善终端信息！！";
            }

            // Both checks share one message variable, so at most one toast appears even when both
            // values are missing.
            if(!TextUtils.isEmpty(showSaleMode)){
                ToastUtils.showToast(this,showSaleMode);
            }

            tv_dotType.setText(model.getTypeName());
            tv_dotAreaName.setText(model.getAreaName());
        }

        //联系人
        linear_contacts.removeAllViews();
        // Contact rows are rebuilt from scratch on each call, with one inflated layout per contact
        // showing name and mobile.
        for(int i = 0,lengthI = linkmanList.size();i < lengthI;i++){
            CustomerItemModel itemModel = linkmanList.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_addcontacts_detail,null);
            TextView tv_contacts = (TextView) view.findViewById(R.id.tv_contacts);
            TextView tv_contactsPhone = (TextView) view.findViewById(R.id.tv_contactsPhone);
            tv_contacts.setText(itemModel.getLinkman());
            tv_contactsPhone.setText(itemModel.getLinkmanMobile());
            linear_contacts.addView(view);
        }
        //条形码
        barCodeAdapter.notifyDataSetChanged();
        //传真
        tv_phototelephone.setText(model.getFaxaphone());
        //备注
        tv_remark.setText(model.getRemark());

        // Locating starts only here, after the model and the lat/lng strings are set, because the
        // listener reads both to draw the record's marker.
        mLocClient.start();
        // The scroll to the top is delayed by 200 ms so that it runs after the just-filled views
        // are laid out.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0,0);
            }
        },200);
    }

    @Override
    protected void netErrorOperation() {
        // Shows a generic failure toast and closes the progress dialog that either request may
        // have opened.
        super.netErrorOperation();
        ToastUtils.showToast(this,"网络异常，数据加载失败！！");
        dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_reLocation:
                // Setting the flag before restarting makes the next location result clear the map
                // and redraw both markers.
                isFirstLocation = true;
                startLocClient();
                break;
            case R.id.linear_dotShow:
                // The selected state of linear_dotShow acts as the toggle: selected means
                // expanded, showing every terminal with the collapse label and the up arrow.
                if(linear_dotShow.isSelected()){
                    isShowAll = false;
                    linear_dotShow.setSelected(false);
                    tv_dotSHowNotice.setText("展开全部");
                    img_dotShowArrow.setImageResource(R.drawable.new_down_blue_arrow);
                    dotInCustomerAdapter.changedData(screentonesList,isShowAll);
                }else{
                    isShowAll = true;
                    linear_dotShow.setSelected(true);
                    tv_dotSHowNotice.setText("收起");
                    img_dotShowArrow.setImageResource(R.drawable.new_up_blue_arrow);
                    dotInCustomerAdapter.changedData(screentonesList,isShowAll);
                }
                break;
            case R.id.set:
                showMoreOfDot();
                break;
        }
    }

    private void showMoreOfDot(){
        View view = LayoutInflater.from(this).inflate(R.layout.popup_endcustomer_order_more,null);
        // The popup is full-screen and focusable, and taps on its linear_left and linear_bottom
        // areas dismiss it.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        // Reuses an order-menu layout and relabels its two entries as edit and delete.
        TextView tv_edit = (TextView) view.findViewById(R.id.tv_placeOrder);
        tv_edit.setText("编辑");
        TextView tv_del = (TextView) view.findViewById(R.id.tv_returnGoods);
        tv_del.setText("删除");

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Without a loaded detailJson the edit screen has nothing to prefill, so a toast
                // is shown instead.
                if(TextUtils.isEmpty(detailJson)){
                    Toast.makeText(ClientOrDotDetailActivity.this,"无客户、终端详细信息",Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    Intent intent = new Intent(ClientOrDotDetailActivity.this,EditClientOrDotActivity.class);
                    // The edit screen receives the raw msg JSON, the mode and the current title.
                    intent.putExtra("detailJson",detailJson);
                    intent.putExtra("dataType",dataType);
                    intent.putExtra("name",title);
                    startActivityForResult(intent,REQUEST_EDIT);
                }
            }
        });
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion only proceeds after the confirmation dialog's OK.
                delDialog();
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.linear_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.linear_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // On API 24 only, the popup is placed by screen coordinates, with its top at the set
        // button's top y plus its height; for example, y 72 and height 48 give 120. Other versions
        // anchor it below the button.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
            int[] location = new int[2];
            findViewById(R.id.set).getLocationOnScreen(location);
            int y = location[1];
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, y + findViewById(R.id.set).getHeight());
        }else{
            popupWindow.showAsDropDown(findViewById(R.id.set));
        }
    }

    //删除终端
    private void delDialog(){
        // OK sends the cancel request, and cancel does nothing.
        DialogUtils.showAlertDialog(this, "删除", "删除该终端？", new DialogUtils.ClickCallBack() {
            @Override
            public void okClick() {
                delDot();
            }

            @Override
            public void cancleClick() {

            }
        });
    }

    private void delDot(){
        // The reply arrives in parseResponse under the cancel URL, which closes this screen on
        // success.
        showProgressDialog("删除中...", true);
        HashMap<String, String> map = new HashMap<>();
        // Here the user ID is read under the userid key, not oa_userid as in the load request.
        map.put("userId", SharedPrefereceHelper.getString("userid",""));
        map.put("screentoneNo",clientOrDotId);
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/VisitManage/cancel_creentone.htk", map, "POST", "JSON");
    }

    @Override
    public void LeftAction(View v) {
        setBack();
    }

    @Override
    public void onBackPressed() {
        setBack();
    }

    /**
     * Both the title-bar back action and the system back key end here; without an edit, the result
     * stays at the default RESULT_CANCELED.
     */
    private void setBack(){
        if(isEdit){
            Intent intent = new Intent();
            setResult(RESULT_OK,intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_EDIT:
                // A successful edit marks the screen as edited even when no data comes back;
                // updating the title and reloading require the returned intent.
                if(resultCode == RESULT_OK){
                    isEdit = true;
                    if(null != data){
                        String name = data.getStringExtra("name");
                        client.setText(name);
                        loadClientOrDotInfo();
                    }
                }
                break;
            case REQUEST_DOT:
                if(resultCode == RESULT_OK){
                    // A nested detail screen reported a change, such as a deleted terminal, so
                    // this record and its terminal list are reloaded.
                    loadClientOrDotInfo();
                }
                break;
        }
    }

    /**
     * Registers a listener again because closeLocClient removes it after every usable result.
     */
    private void startLocClient(){
        if (locationListener == null) {
            locationListener = new DetailLocation();
        }
        mLocClient.registerLocationListener(locationListener);
        mLocClient.start();
    }

    /**
     * Stops locating and drops the listener, so a later startLocClient must create and register a
     * new one.
     */
    private void closeLocClient(){
        mLocClient.stop();
        if (null != locationListener) {
            mLocClient.unRegisterLocationListener(locationListener);
            locationListener = null;
        }
    }

    @Override
    protected void onPause() {
        // The map view follows the activity lifecycle, with pause, resume and destroy forwarded to
        // it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Locating is stopped and the listener removed before the map view is destroyed.
        closeLocClient();
        mapView.onDestroy();
        mLocClient.stop();
        super.onDestroy();
    }

    /**
     * Receives location results from mLocClient. It stops locating after every usable result and
     * draws only while isFirstLocation is set.
     */
    class DetailLocation implements BDLocationListener{

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A result that arrives when there is no map view is ignored.
            if (null == bdLocation || mapView == null) {
                return;
            }
            int locType = bdLocation.getLocType();
            // The listed failure types, and codes 162 through 167, show a toast and return before
            // closeLocClient, leaving the listener registered.
            if(BDLocation.TypeCriteriaException == locType ||
                    BDLocation.TypeNetWorkException == locType ||
                    BDLocation.TypeOffLineLocationFail == locType ||
                    (locType > 161 && locType < 168)){
                //定位失败
                Toast.makeText(ClientOrDotDetailActivity.this,"定位失败，请检查是否打开定位权限并重新定位！！",Toast.LENGTH_SHORT).show();
                return;
            }
            //只定位一次
            closeLocClient();
            // LatLng takes latitude first, then longitude.
            LatLng ll = new LatLng(bdLocation.getLatitude(),
                                bdLocation.getLongitude());
            if(isFirstLocation){
                if(map != null){
                    // Clearing removes the previous markers and info window before both are drawn
                    // again.
                    map.clear();//重新定位之前先清空地图
                }
                isFirstLocation = false;
                OverlayOptions markerOption = new MarkerOptions()
                        .position(ll)
                        .icon(bdA)
                        .zIndex(9)
                        .draggable(true);
                // The own-position marker gets a "current position" label in an info window, and
                // the camera then animates to that point.
                Marker marker = (Marker) map.addOverlay(markerOption);
                TextView textView = new TextView(ClientOrDotDetailActivity.this);
                textView.setText("当前位置");
                InfoWindow mInfoWindow = new InfoWindow(textView, ll, -47);
                map.showInfoWindow(mInfoWindow);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                map.animateMapStatus(u);

                // The record's position is drawn only when both strings are non-empty and not the
                // text "null", which optString returns for a JSON null. For example, lat "31.2"
                // and lng "121.5" give LatLng(31.2, 121.5).
                if(!TextUtils.isEmpty(lng) && !TextUtils.isEmpty(lat) && !"null".equals(lng) && !"null".equals(lat)){
                    LatLng dotLatLng = new LatLng(Double.parseDouble(lat),Double.parseDouble(lng));
                    // The record's marker icon is a styled TextView with the record's name, turned
                    // into a bitmap; its zIndex of 10 places it above the own-position marker at
                    // 9.
                    TextView nameView = new TextView(ClientOrDotDetailActivity.this);
                    nameView.setBackgroundResource(R.drawable.new_baidu_bg);
                    nameView.setTextColor(getResources().getColor(R.color.white));
                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.index_bar_view_text_size));
                    nameView.setText(model.getName());
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(nameView);
                    OverlayOptions overlayOptions = new MarkerOptions().position(dotLatLng).title("地址").zIndex(10).period(10).icon(bitmap);
                    map.addOverlay(overlayOptions);
                }
            }
        }
    }
}
