/*
 * Android screen that edits one existing customer or one terminal, chosen by the "dataType" extra,
 * and saves it back to the server. The record comes either as a JSON string in the intent or from
 * a request by id, and setInitData fills the shared form sections from it. The user can change
 * pickers opened as other activities, pick an area in a four-level popup, place the spot on a map
 * whose reverse geocoding fills the address, edit contacts and entry barcodes, then validate and
 * post one Gson-built JSON payload. Every server reply comes back through parseResponse, which
 * dispatches on the request URL. The ls* fields hold the last confirmed area, and that area is
 * what gets saved.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.AddressAdapter;
import com.dorvonor.china.jstx.adapter.DotInCustomerAdapter;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.model.BarcodeContentModel;
import com.dorvonor.china.jstx.model.CustomerItemModel;
import com.dorvonor.china.jstx.model.ItemBarcode;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.VisitCommonModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.CommonUtil;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.CreateClientItem;
import com.dorvonor.china.office.view.MyListView;
import com.dorvonor.china.view.CustomEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑客户与终端
 */
public class EditClientOrDotActivity extends NBActivity1 implements View.OnClickListener, OnGetGeoCoderResultListener, BaiduMap.OnMapStatusChangeListener {

    /**
     * Compared against dataType to choose the layout section, the endpoints and the result extras.
     * Because initData reads "dataType" with a default of 1, an intent without that extra edits a
     * customer.
     */
    private static final int EDIT_CLIENT = 1;
    private static final int EDIT_DOT = 2;
    private static final boolean CLIENT_AREA_TYPE = false;// 客户区域类型标识
    private static final boolean DOT_AREA_TYPE = true;// 终端区域类型标识
    private int dataType;
    private String detailJson;
    private String name;
    private String areaName;
    private Button btn_complete;
    private TextView client;// 根据标攀显示编辑客户或者编辑终端
    private TextView tv_reupload;
    private LinearLayout linear_client;// 客户信息布局
    private LinearLayout linear_dot;// 终端信息布局
    private ScrollView scrollView;
    private EditText edt_clientName;// 客户名称
    /**
     * Stays 0 unless initData finds no detailJson. initView reads it to choose between filling the
     * form at once and calling loadClientOrDotInfo.
     */
    private int entryType;// 0：带详情数据进入，1：按id加载详情
    /**
     * The server id of the record being edited. With entryType 1 it comes from the intent;
     * otherwise setInitData reads it from the JSON. It is sent as customer_id or screentone_no on
     * save.
     */
    private String id;
    /**
     * For a customer this holds the owning company key (parentId, or the "skuNo" picker result)
     * and is passed to the type picker. For a terminal it holds the owning customer's key and is
     * sent only in customer-run mode.
     */
    private String sku_no;
    private String type_no;
    private TextView tv_companyName;// 所属公司
    private TextView tv_areaName;// 所在区域
    private TextView tv_clientType;// 客户类型
    private LinearLayout linear_dotInClient;// 客户下的终端
    private LinearLayout linear_dotShow;// 展开或收缩
    private LinearLayout linear_contacts;// 联系人
    private LinearLayout linear_addContacts;// 新增联系人点击
    private LinearLayout linear_addBarCode;// 新增进场点击
    private MyListView lv_barCode;
    private DotInCustomerAdapter dotInCustomerAdapter;//终端适配器

    private MyListView lv_dot;
    private TextView tv_ownClientName;//终端所属客户选择
    private EditText edt_dotName;//终端编辑框
    private TextView tv_dotType;//终端类型
    private EditText edt_dotArea;//终端面积
    private TextView tv_dotAreaName;//终端区域
    private EditText edt_phototelephone;// 传真
    private EditText edt_remark;// 备注
    private ListCommonAdapter barCodeAdapter;
    private EditText edt_detailAddress;// 详细地址
    private LinearLayout linear_ownClient;
    private LinearLayout linear_ownZhiYing;//终端所属直营
    private RadioGroup rg_saleMode;//新增销售模式
    private RadioButton rb_zhiying;//直营
    private RadioButton rb_keying;//客营
    private RadioGroup rg_screentoneMode;//选择集团分销
    private RadioButton rb_chain;// 连锁
    private RadioButton rb_store;//单店
    private View diver_ownClient;
    private View diver_ownZhiYing;
    private TextView tv_ownZhiYingName;//终端所属直营名称
    private TextView tv_sure;// 确认按钮
    private TextView tv_province;// 省
    private TextView tv_city;// 市
    private TextView tv_district;//区
    private TextView tv_room;// 乡
    private ImageView img_close;// 关闭选择省市区弹出窗
    private PopupWindow popupWindow;
    private View pos_line;// 标示当前选择的市还是区
    private ListView content_listview;
    private AddressAdapter addressAdapter;
    private TranslateAnimation animation;
    private int underLineWidth;
    private TextureMapView mapView;
    private BaiduMap map;
    private GeoCoder mSearch;
    private LocationClient mLocationClient;
    /**
     * lastLat/lastLng start equal to the server coordinates. They are then overwritten with the
     * map centre after each user move, and they are the coordinates checkInPut requires and the
     * save request sends.
     */
    private String lastLat;// 上一个纬度
    private String lastLng;// 上一个经度
    /**
     * lat/lng keep the server coordinates unchanged. The location listener uses them to decide
     * where to centre the map and which point to send for the area lookup.
     */
    private String lat;// 网络纬度
    private String lng;// 网络经度
    /**
     * Terminals belonging to the customer being edited. It backs dotInCustomerAdapter and is only
     * filled in customer mode.
     */
    private ArrayList<VisitCommonModel> dotList = new ArrayList<VisitCommonModel>();//客户下的终端数据集
    private boolean isShowAll = false;
    /**
     * Scratch list rebuilt from updateBarcodeList each time the add-barcode screen opens, then
     * passed to it as "ids".
     */
    private ArrayList<String> barcodeId = new ArrayList<>();
    /**
     * Parallel to sourceProductNoList: index i of both lists describes the same original barcode
     * from product_DBs. upLoadUpdateData compares them with updateBarcodeList to find deleted and
     * kept barcodes.
     */
    private ArrayList<String> sourceIdList = new ArrayList<String>();
    private ArrayList<String> sourceProductNoList = new ArrayList<String>();
    private String oldAddress;
    /**
     * Request codes that onActivityResult matches to decide which picker result arrived.
     */
    private final int REQUEST_ONE = 1;
    private final int REQUEST_TWO = 2;
    private final int REQUEST_THREE = 3;
    private final int REQUEST_FIVE = 5;
    private final int REQUEST_SIX = 6;
    private final int REQUEST_SEVEN = 7;
    /**
     * Active tab of the area popup: 0 province, 1 city, 2 district, 3 room, and 4 once a room has
     * been picked. prePos is where the underline animation starts. A value of 4 is mapped back to
     * 3 when the popup reopens.
     */
    private int currentPos = 0;// 当前所选的位置下标
    private int prePos = -1;
    private String provinceId;
    private String cityId;
    private String districtId;
    private String roomId;
    private String provinceName;
    private String cityName;
    private String districtName;
    private String roomName;
    /**
     * Caches of child areas keyed by parent id. A parent that was already opened is shown without
     * a new request. roomMap may hold an empty list, which case 2 of the item click treats as a
     * district with no rooms.
     */
    private HashMap<String, ArrayList<AddressModel>> cityMap = new HashMap<>();
    private HashMap<String, ArrayList<AddressModel>> districtMap = new HashMap<>();
    private HashMap<String, ArrayList<AddressModel>> roomMap = new HashMap<>();
    /**
     * Tells the getArea branch of parseResponse which list to fill (1 province, 2 city, 3
     * district, 4 room). The reply carries only the list, so this must be set before loadAddress
     * is called.
     */
    private int selectLevel;// 记录当前开始的请求等级数据
    /**
     * Snapshot of the last confirmed area selection: ids, names and the lists shown at each level.
     * setLastData and the location-based area reply write it, setInitAddress restores it when the
     * popup reopens, and upLoadUpdateData sends its ids as mss_*.
     */
    private String lsProvinceId;
    private String lsProvinceName = "";
    private ArrayList<AddressModel> lsProvinceList = new ArrayList<>();
    private String lsCityId;
    private String lsCityName = "";
    private ArrayList<AddressModel> lsCityList = new ArrayList<>();
    private String lsDistrictId;
    private String lsDistrictName = "";
    private ArrayList<AddressModel> lsDistrictList = new ArrayList<>();
    private String lsRoomId;
    private String lsRoomName = "";
    private ArrayList<AddressModel> lsRoomList = new ArrayList<>();
    /**
     * Working lists the popup shows while the user is choosing. They become the snapshot only
     * through setLastData.
     */
    private ArrayList<AddressModel> provinceList = new ArrayList<>();
    private ArrayList<AddressModel> cityList = new ArrayList<>();
    private ArrayList<AddressModel> districtList = new ArrayList<>();
    private ArrayList<AddressModel> roomList = new ArrayList<>();
    private boolean isFirstLocation = true;
    /**
     * Current entry barcodes. It backs barCodeAdapter, has its prices edited in place by the row
     * text watchers, and is sent whole as "product_no".
     */
    private ArrayList<BarcodeContentModel> updateBarcodeList = new ArrayList<>();
    /**
     * One CustomerItemModel per contact row in linear_contacts, at the same index.
     * addContactsLayout appends to both, and the delete handler removes from both at the same
     * index.
     */
    private ArrayList<CustomerItemModel> linkmanList = new ArrayList<>();
    /**
     * Comma-separated ids of contacts that came from the server and were deleted in this screen,
     * sent as "linkmanDeleteId". Deleting contacts with ids 12 and then 15 gives "12,15".
     */
    private StringBuilder linkmanBuilder = new StringBuilder();

    /**
     * Icon of the draggable position marker that the location listener adds.
     */
    private BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.new_my_location);
    private boolean isFirstLoc = true;// 是否首次定位
    private boolean isReLocation = false;// 是否点击重新定位
    /**
     * Set to false for a single reverse-geocode cycle after the map is centred on a server
     * position that already has an address, so that address is not replaced.
     * onGetReverseGeoCodeResult sets it back to true.
     */
    private boolean isChangeAdrAndLatLng = true;// 是否手动移动地图，手动移动地图需要获取地图上的地址和经纬度
    private String deptNo;//终端所属直营部门
    /**
     * Sent as-is in the terminal save request. saleMode "1" sends customer_id and sku_no, while
     * any other value sends deptNo.
     */
    private String saleMode="0";//终端设置销售模式（0：直营、1：客营）
    private String screentoneMode = "1";//终端设置集团分销模式（0:单店、1:连锁）
    private String ownClientId;//终端所属客户id

    private LocationClient mLocClient;
    private EditLocationListener locationListener;// 定位回调
    private LatLng currentpt;// 当前经纬度

    /**
     * True in terminal mode. There the confirm button is hidden, so the picker only finishes when
     * a room is chosen or a district turns out to have no rooms. In customer mode the confirm
     * button can end the selection at any level.
     */
    private boolean isAreaAll = false;//区域是否全选

    /**
     * SDKInitializer runs before setContentView because the layout contains a map view. initData
     * must come before initView because initView branches on entryType and dataType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_edit_client_or_dot);
        initData();
        initView();
    }

    /**
     * Reads the launch extras. TextUtils.isEmpty covers both a missing and an empty "detailJson",
     * and either one switches to loading the record by the "id" extra.
     */
    private void initData() {
        dataType = getIntent().getIntExtra("dataType", 1);
        detailJson = getIntent().getStringExtra("detailJson");
        name = getIntent().getStringExtra("name");
        if(TextUtils.isEmpty(detailJson)){
            entryType=1;
            id = getIntent().getStringExtra("id");
        }
    }

    /**
     * Binds every view and the barcode list, then either fills the form from detailJson or starts
     * the detail request. setBaiduMap runs first because the touch handling at the end needs
     * mapView.
     */
    private void initView() {
        setBaiduMap();
        btn_complete = (Button) findViewById(R.id.btn_file);
        btn_complete.setText("完成");
        client = (TextView) findViewById(R.id.client);
        tv_reupload = (TextView) findViewById(R.id.tv_reupload);
        linear_client = (LinearLayout) findViewById(R.id.linear_client);
        linear_dot = (LinearLayout) findViewById(R.id.linear_dot);
        scrollView= (ScrollView) findViewById(R.id.scrollView);

        edt_clientName = (EditText) findViewById(R.id.edt_clientName);
        tv_companyName = (TextView) findViewById(R.id.tv_companyName);
        tv_areaName = (TextView) findViewById(R.id.tv_areaName);
        tv_clientType = (TextView) findViewById(R.id.tv_clientType);
        linear_dotInClient = (LinearLayout) findViewById(R.id.linear_dotInClient);
        linear_dotShow = (LinearLayout) findViewById(R.id.linear_dotShow);
        lv_dot = (MyListView) findViewById(R.id.lv_dot);
        dotInCustomerAdapter = new DotInCustomerAdapter(this, dotList, isShowAll);
        lv_dot.setAdapter(dotInCustomerAdapter);
        tv_ownClientName = (TextView) findViewById(R.id.tv_ownClientName);
        edt_dotName = (EditText) findViewById(R.id.edt_dotName);
        tv_dotType = (TextView) findViewById(R.id.tv_dotType);
        edt_dotArea = (EditText) findViewById(R.id.edt_dotArea);
        tv_dotAreaName = (TextView) findViewById(R.id.tv_dotAreaName);
        edt_phototelephone = (EditText) findViewById(R.id.edt_phototelephone);
        edt_remark = (EditText) findViewById(R.id.edt_remark);
        linear_ownClient = (LinearLayout) findViewById(R.id.linear_ownClient);
        linear_ownZhiYing = (LinearLayout) findViewById(R.id.linear_ownZhiYing);
        tv_ownZhiYingName = (TextView) findViewById(R.id.tv_ownZhiYingName);
        rg_saleMode = (RadioGroup) findViewById(R.id.rg_saleMode);
        rb_zhiying = (RadioButton) findViewById(R.id.rb_zhiying);
        rb_keying = (RadioButton) findViewById(R.id.rb_keying);
        rg_screentoneMode = (RadioGroup) findViewById(R.id.rg_screentoneMode);
        rb_chain = (RadioButton) findViewById(R.id.rb_chain);
        rb_store = (RadioButton) findViewById(R.id.rb_store);
        diver_ownClient = findViewById(R.id.diver_ownClient);
        diver_ownZhiYing = findViewById(R.id.diver_ownZhiYing);
        linear_contacts = (LinearLayout) findViewById(R.id.linear_contacts);
        linear_addContacts = (LinearLayout) findViewById(R.id.linear_addContacts);
        linear_addBarCode = (LinearLayout) findViewById(R.id.linear_addBarCode);

        edt_detailAddress = (EditText) findViewById(R.id.edt_detailAddress);

        lv_barCode = (MyListView) findViewById(R.id.lv_barCode);
        // Binds one barcode row: a delete button behind a confirmation dialog, plus two price
        // fields whose edits are written straight into the row's BarcodeContentModel.
        barCodeAdapter = new ListCommonAdapter<BarcodeContentModel>(this, updateBarcodeList, R.layout.item_barcode) {
            @Override
            public void convert(ListCommonViewHolder holder, final BarcodeContentModel itemModel,final int position) {
                holder.setText(R.id.tv_barcodeName, itemModel.getProduct_name());
                String final_price = itemModel.getFinal_price();
                String initial_price = itemModel.getInitial_price();
                holder.getView(R.id.tv_delBarcode).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showAlertDialog(EditClientOrDotActivity.this, "删除", "是否删除该进场条码", new DialogUtils.ClickCallBack() {
                            @Override
                            public void cancleClick() {

                            }

                            @Override
                            public void okClick() {
                                // Uses the position captured when this row was last bound.
                                // notifyDataSetChanged rebinds every row, so the rows that remain
                                // capture their new positions.
                                updateBarcodeList.remove(position);
                                barCodeAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
                CustomEditText edt_initial_price = (CustomEditText) holder.getView(R.id.edt_initial_price);
                CustomEditText edt_final_price = (CustomEditText) holder.getView(R.id.edt_final_price);
                edt_final_price.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (edt_final_price.getTag() == itemModel) itemModel.setFinal_price(s.toString());
                    }
                });
                edt_initial_price.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The raw text is stored, so clearing the field stores an empty initial
                        // price, which checkInPut then rejects with "请填写进货价".
                        if (edt_initial_price.getTag() == itemModel) itemModel.setInitial_price(s.toString());
                    }
                });
                // The watchers are attached before setText, so setting the text also writes the
                // same value back into itemModel. A reused row keeps the watchers of the barcode it
                // showed before; the tag lets only those of the barcode it shows now write.
                edt_final_price.setTag(itemModel);
                edt_initial_price.setTag(itemModel);
                // The empty case is set explicitly so a recycled row does not keep the price text
                // of the barcode it showed before.
                if (!TextUtils.isEmpty(final_price)) {
                    edt_final_price.setText(final_price);
                } else {
                    edt_final_price.setText("");
                }
                if (!TextUtils.isEmpty(initial_price)) {
                    edt_initial_price.setText(initial_price);
                } else {
                    edt_initial_price.setText("");
                }
            }
        };
        lv_barCode.setAdapter(barCodeAdapter);
        setOnClickListen();
        // With detailJson present the form is shown at once. Otherwise the form stays hidden until
        // the showSingleInfo reply is handled in parseResponse.
        if(entryType==0){
            setDataStatus(true);
            setInitData();
        }else{
            loadClientOrDotInfo();
        }
        // While a finger is down or moving on the map's first child, the scroll view is told not
        // to intercept, so a drag pans the map instead of scrolling the page. On ACTION_UP
        // interception is allowed again. Returning false leaves the event to the map itself.
        mapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    /**
     * Sets up the map at zoom 15 with zoom and scale controls hidden, then builds a single-shot
     * location client (scan span 0, bd09ll coordinates, with address) without starting it.
     * setInitData or startLocClient starts it. Geocoder results and map status changes are sent to
     * this activity.
     */
    private void setBaiduMap() {
        mapView = (TextureMapView) findViewById(R.id.mapView);
        View child = mapView.getChildAt(1);
        // Hides the map view's second child only when it is an ImageView.
        if (child instanceof ImageView && child != null) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);// 隐藏地图上的缩放控件
        mapView.showScaleControl(false);// 隐藏地图上的比率尺
        // 开启定位图层
        map = mapView.getMap();
        map.setMyLocationEnabled(true);
        // 对地图的缩放比例进行相应的改变
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
        map.setMapStatus(msu);
        // 初始化组件
        mLocClient = new LocationClient(this);
        // The listener is created here only if none exists. closeLocClient clears it after a fix,
        // which is why startLocClient creates it again.
        if (locationListener == null) {
            locationListener = new EditLocationListener();
        }
        mLocClient.registerLocationListener(locationListener);
        // 设置定位参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps设置定位参数
        option.setCoorType("bd09ll"); // 设置坐标类型，gcj02（国测局坐标）、bd09ll（百度坐标）、bd09（国内坐标）

        option.setScanSpan(0); // 只定位一次
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        map.setOnMapStatusChangeListener(this);
    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * Puts the reverse-geocoded address into the detail address field. If isChangeAdrAndLatLng is
     * false, this one result is discarded and the flag is restored, so only the next map move
     * updates the address.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult == null
                || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtils.showToast(this, "抱歉，未能找到结果");
        } else {
            if (isChangeAdrAndLatLng) {
                String newAddress = reverseGeoCodeResult.getAddress();
                edt_detailAddress.setText(newAddress);
            } else {
                isChangeAdrAndLatLng = true;
            }
        }
    }


    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * Runs after every pan, zoom or animateMapStatus. The centre becomes the saved coordinates
     * only while isChangeAdrAndLatLng is true, but a reverse geocode is always requested. After
     * the listener centres on a server position that has an address, the flag is false: lastLat
     * stays the server value, the geocode result is dropped once, and the next drag updates both.
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        LatLng centerLat = mapStatus.target;
        if (isChangeAdrAndLatLng) {
            lastLat= String.valueOf(centerLat.latitude);
            lastLng= String.valueOf(centerLat.longitude);
        }
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(centerLat));
    }

    /**
     * Used by the re-locate button. It attaches the listener again (creating it if closeLocClient
     * cleared it) and requests one fix.
     */
    private void startLocClient() {
        if (locationListener == null) {
            locationListener = new EditLocationListener();
        }
        mLocClient.registerLocationListener(locationListener);
        mLocClient.start();
    }

    /**
     * Called on the first usable fix, so a started client delivers at most one handled fix. Also
     * called from onDestroy.
     */
    private void closeLocClient() {
        mLocClient.stop();
        if (locationListener != null) {
            mLocClient.unRegisterLocationListener(locationListener);
            locationListener = null;
        }
    }
    /**
     * The retry text and the form are never visible together: success shows the scroll view,
     * failure shows the reupload text.
     */
    private void setDataStatus(boolean success) {
        tv_reupload.setVisibility(success ? View.GONE : View.VISIBLE);
        scrollView.setVisibility(success ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests the full record for the current user and id. A success reply puts its "msg" object
     * into detailJson and runs setInitData; a network failure reaches netErrorOperation, which
     * shows the retry text.
     */
    private void loadClientOrDotInfo() {
        showProgressDialog("正在加载中。。。", true);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        // EDIT_CLIENT sends the id as customerId; any other value sends it as screentoneNo.
        if(dataType==EDIT_CLIENT){
            data.put("customerId",id);
        }else{
            data.put("screentoneNo",id);
        }
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/VisitManage/showSingleInfo.htk", data, "POST", "JSON");
    }

    /**
     * Routes the form's click targets to onClick and installs the two radio group listeners that
     * keep saleMode and screentoneMode in step with the checked buttons.
     */
    private void setOnClickListen() {
        tv_companyName.setOnClickListener(this);
        tv_areaName.setOnClickListener(this);
        tv_dotAreaName.setOnClickListener(this);
        tv_clientType.setOnClickListener(this);
        tv_ownClientName.setOnClickListener(this);
        tv_dotType.setOnClickListener(this);
        linear_addContacts.setOnClickListener(this);
        linear_addBarCode.setOnClickListener(this);
        btn_complete.setOnClickListener(this);
        tv_reupload.setOnClickListener(this);
        linear_ownZhiYing.setOnClickListener(this);
        linear_dotShow.setOnClickListener(this);
        findViewById(R.id.img_reLocation).setOnClickListener(this);
        rg_saleMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching to direct clears the owning customer's name and sku_no, since those
                // belong to customer-run mode. ownClientId is left as it is but is only sent when
                // saleMode is "1".
                if (checkedId == R.id.rb_zhiying) {// 直营
                    saleMode="0";
                    linear_ownClient.setVisibility(View.GONE);
                    diver_ownClient.setVisibility(View.GONE);
                    linear_ownZhiYing.setVisibility(View.VISIBLE);
                    diver_ownZhiYing.setVisibility(View.VISIBLE);
                    tv_ownClientName.setText("");
                    sku_no = "";
                } else if (checkedId == R.id.rb_keying) {// 客营
                    saleMode="1";
                    linear_ownClient.setVisibility(View.VISIBLE);
                    diver_ownClient.setVisibility(View.VISIBLE);
                    linear_ownZhiYing.setVisibility(View.GONE);
                    diver_ownZhiYing.setVisibility(View.GONE);
                }
            }
        });
        rg_screentoneMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_chain) {
                    screentoneMode="1";
                } else if (checkedId == R.id.rb_store) {
                    screentoneMode="0";
                }
            }
        });
    }

    /**
     * Fills the form from detailJson. Terminal mode reads the "screentones" object. Customer mode
     * reads the "customer" object and the "screentones" array of its terminals. Both then share
     * coordinates, address, fax, remark, the "product_DBs" barcodes and the "linkmansLists"
     * contacts. A JSONException is only logged, and the location client is still started at the
     * end; its first fix centres the map.
     */
    private void setInitData() {
        try {
            JSONObject object = new JSONObject(detailJson);
            VisitCommonModel model = null;
            if (EDIT_DOT == dataType) {// 编辑终端
                // Terminals must pick the area down to its deepest level, so the popup's confirm
                // button is hidden.
                isAreaAll=true;
                client.setText("编辑终端");
                linear_dotInClient.setVisibility(View.GONE);
                linear_client.setVisibility(View.GONE);
                linear_dot.setVisibility(View.VISIBLE);
                JSONObject object1 = object.optJSONObject("screentones");
                name=object1.optString("name");
                areaName=object1.optString("areaName");
                if (object1 != null) {
                    model = JSONToClassUtils.toConversionVisitCommonModel(object1);
                }
                String oldSaleMode = model.getSaleMode();
                // Only "0" and "1" are restored. Any other value leaves saleMode at its initial
                // "0" and leaves the sections and radio buttons as the layout sets them.
                if (!TextUtils.isEmpty(oldSaleMode) && "0".equals(oldSaleMode)) {// 直营
                    linear_ownClient.setVisibility(View.GONE);
                    diver_ownClient.setVisibility(View.GONE);
                    linear_ownZhiYing.setVisibility(View.VISIBLE);
                    diver_ownZhiYing.setVisibility(View.VISIBLE);
                    tv_ownZhiYingName.setText(model.getDeptName());
                    deptNo=model.getDeptNo();
                    rb_zhiying.setChecked(true);
                    saleMode="0";
                } else if (!TextUtils.isEmpty(oldSaleMode) && "1".equals(oldSaleMode)) {// 客营
                    linear_ownClient.setVisibility(View.VISIBLE);
                    diver_ownClient.setVisibility(View.VISIBLE);
                    linear_ownZhiYing.setVisibility(View.GONE);
                    diver_ownZhiYing.setVisibility(View.GONE);
                    tv_ownClientName.setText(model.getParentName());
                    ownClientId = model.getParentId();
                    rb_keying.setChecked(true);
                    saleMode="1";
                }
                // Same rule for the group mode: only "0" (single store) and "1" (chain) change the
                // radio button and screentoneMode. Otherwise it stays "1".
                String oldScreentoneMode = model.getScreentoneMode();
                if (!TextUtils.isEmpty(oldScreentoneMode) && "0".equals(oldScreentoneMode)) {// 单店
                    rb_store.setChecked(true);
                    screentoneMode="0";
                } else if (!TextUtils.isEmpty(oldScreentoneMode) && "1".equals(oldScreentoneMode)) {// 连锁
                    rb_chain.setChecked(true);
                    screentoneMode="1";
                }
                sku_no = model.getSku_no();
                edt_dotName.setText(model.getName());
                id = model.getId();
                tv_dotType.setText(model.getTypeName());
                type_no = model.getTypeNo();
                edt_dotArea.setText(model.getScreentoneArea());
                tv_dotAreaName.setText(model.getAreaName());
            } else {
                isAreaAll = false;
                client.setText("编辑客户");
                linear_dotInClient.setVisibility(View.VISIBLE);
                linear_client.setVisibility(View.VISIBLE);
                linear_dot.setVisibility(View.GONE);
                JSONObject object2 = object.optJSONObject("customer");
                areaName = object2.optString("areaName");
                if (object != null) {
                    model = JSONToClassUtils.toConversionVisitCommonModel(object2);
                }
                if (model != null) {
                    tv_companyName.setText(model.getParentName());
                    // In customer mode sku_no is the owning company id, which the client type
                    // picker receives as "skuNo".
                    sku_no = model.getParentId();
                    edt_clientName.setText(model.getName());
                    id = model.getId();
                    tv_clientType.setText(model.getTypeName());
                    type_no = model.getTypeNo();
                    tv_areaName.setText(model.getAreaName());
                }
                // Zero terminals hide the whole section, and more than three show the
                // expand/collapse toggle. For example, five terminals show the toggle and three do
                // not. isShowAll is passed to the adapter along with the list.
                JSONArray dotArray = object.optJSONArray("screentones");
                dotList.clear();
                if(dotArray!=null){
                    int length = dotArray.length();
                    if(length==0){
                        linear_dotInClient.setVisibility(View.GONE);
                    }else if(length>3){
                        linear_dotShow.setVisibility(View.VISIBLE);
                    }else{
                        linear_dotShow.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < length; i++) {
                        JSONObject dotObj = dotArray.getJSONObject(i);
                        VisitCommonModel visitCommonModel = JSONToClassUtils.toConversionVisitCommonModel(dotObj);
                        dotList.add(visitCommonModel);
                    }
                    dotInCustomerAdapter.changedData(dotList, isShowAll);
                }
            }

            // Both coordinate pairs start from the server values. lat/lng decide where the first
            // fix centres the map, and lastLat/lastLng are what later map moves overwrite.
            if (model != null) {
                lat = model.getLat();
                lastLat = model.getLat();
                lng = model.getLng();
                lastLng = model.getLng();

                // oldAddress is not shown here. The location listener puts it into the address
                // field when it centres the map on the server coordinates.
                oldAddress = model.getAddress();
                edt_phototelephone.setText(model.getFaxaphone());
                edt_remark.setText(model.getRemark());
            }
            // Each product's id and product_no go to the same index of sourceIdList and
            // sourceProductNoList, recording the server state that upLoadUpdateData compares
            // against on save.
            JSONArray productArray = object.optJSONArray("product_DBs");
            JSONArray linkmanArray = object.optJSONArray("linkmansLists");
            if (productArray != null) {
                sourceIdList.clear();
                sourceProductNoList.clear();
                updateBarcodeList.clear();
                int length = productArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject productObj = productArray.getJSONObject(i);
                    sourceIdList.add(productObj.optString("id"));
                    sourceProductNoList.add(productObj.optString("product_no"));
                    BarcodeContentModel barcodeContentModel = JSONToClassUtils.toConverBarcode(productObj);
                    updateBarcodeList.add(barcodeContentModel);
                }
                barCodeAdapter.notifyDataSetChanged();
            }
            // An empty contact array still adds one blank row so there is something to fill in. If
            // the key is missing entirely, no row is added, and checkLinkManContents adds a blank
            // one on the first add or save attempt.
            if (linkmanArray != null) {
                linkmanList.clear();
                int length = linkmanArray.length();
                if(length==0){
                    addContactsLayout(new JSONObject());
                }
                for (int i = 0; i <length; i++) {
                    JSONObject linkmanObj = linkmanArray.getJSONObject(i);
                    addContactsLayout(linkmanObj);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLocClient.start();
    }

    /**
     * Re-binds every row's delete button with that row's current index. This runs after each add
     * or delete because removing a row shifts the rows below it. For example, after deleting row 0
     * of three, the former row 1 is rebound to index 0. linkmanList is trimmed at the same index
     * so the two stay aligned.
     */
    private void setDeleteListener() {
        int count = linear_contacts.getChildCount();
        for (int i = 0; i < count; i++) {
            LinearLayout child = (LinearLayout) linear_contacts.getChildAt(i);
            LinearLayout linear_del = (LinearLayout) child.findViewById(R.id.linear_del);
            TextView tv_delete = (TextView) linear_del.findViewById(R.id.tv_delete);
            final int finalI = i;
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linear_contacts.removeViewAt(finalI);
                    // 判断联系人出始时是否包含还移除
                    CustomerItemModel model = linkmanList.get(finalI);
                    // Only contacts with a server id are recorded for deletion. Rows created blank
                    // have an empty id and just disappear.
                    if (!TextUtils.isEmpty(model.getId())) {
                        if (!TextUtils.isEmpty(linkmanBuilder.toString())) {
                            linkmanBuilder.append(",");
                        }
                        linkmanBuilder.append(model.getId());
                    }
                    linkmanList.remove(finalI);
                    setDeleteListener();
                }
            });
        }
    }

    /**
     * Single click handler for the form, the picker launchers, the save button and the area popup
     * tabs. The tab cases switch the list shown in the popup and slide the underline from the old
     * tab to the new one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_reupload://重新请求
            loadClientOrDotInfo();
            break;
        case R.id.img_reLocation://重新定位
            // Resets both flags so the next fix counts as first: the listener moves the map to the
            // device position, labels it with "当前位置" and lets the next map move rewrite the
            // address.
            isFirstLoc = true;
            isReLocation = true;
            startLocClient();
            break;
        case R.id.linear_dotShow:// 展开或收缩客户下的终端
            isShowAll = !isShowAll;
            dotInCustomerAdapter.changedData(dotList, isShowAll);
            break;
        case R.id.tv_companyName://选择所属公司
            Intent intent1 = new Intent(getApplicationContext(), CreateClientItem.class);
            intent1.putExtra("selectType", "1");
            startActivityForResult(intent1, REQUEST_ONE);
            break;
        case R.id.tv_areaName:// 选择省市
            selectAddress();
            break;
        case R.id.tv_dotAreaName:
            selectAddress();
            break;
        case R.id.tv_clientType://选择客户类型
            Intent intent2 = new Intent(getApplicationContext(), CreateClientItem.class);
            intent2.putExtra("selectType", "2");
            // Client types are requested for the chosen company's sku_no. That is why a company
            // change in onActivityResult clears the selected type.
            intent2.putExtra("skuNo", sku_no);
            startActivityForResult(intent2, REQUEST_TWO);
            break;
        case R.id.tv_ownClientName:// 选择终端所属客户
            Intent intent5 = new Intent(getApplicationContext(), CreateClientItem.class);
            intent5.putExtra("selectType", "5");
            startActivityForResult(intent5, REQUEST_FIVE);
            break;
        case R.id.linear_ownZhiYing:
            startActivityForResult(new Intent(this, DirectlyActivity.class), REQUEST_SEVEN);
            break;
        case R.id.tv_dotType:// 选择终端类型
            Intent intent6 = new Intent(getApplicationContext(), CreateClientItem.class);
            intent6.putExtra("selectType", "6");
            // The owning customer's key is passed only when one is known, so a direct terminal
            // opens the type picker without it.
            if (!TextUtils.isEmpty(sku_no)) {
                intent6.putExtra("ownSkuNo", sku_no);
            }
            startActivityForResult(intent6, REQUEST_SIX);
            break;
        case R.id.linear_addContacts://新增联系人
            // A new row is added only when every existing row is complete and valid. If there are
            // no rows, checkLinkManContents adds a blank one itself and returns false, so a single
            // row is added either way.
            if(checkLinkManContents(false)){
                addContactsLayout(new JSONObject());
            }
            break;
        case R.id.linear_addBarCode://新增进场条码
            Intent intent3 = new Intent(getApplicationContext(), AddBarcodeActivity.class);
            // The ids of the barcodes already listed are passed to the add screen. Its result is
            // handled under REQUEST_THREE.
            barcodeId.clear();
            for (int i = 0; i < updateBarcodeList.size(); i++) {
                BarcodeContentModel model = updateBarcodeList.get(i);
                barcodeId.add(model.getId());
            }
            intent3.putExtra("ids", barcodeId);
            intent3.putExtra("showPrice",false);
            startActivityForResult(intent3, REQUEST_THREE);
            break;
        case R.id.btn_file:
            // checkInPut also disables the button for one second, so quick repeated taps cannot
            // send more than one save request.
            if(checkInPut()){
                upLoadUpdateData();
            }
            break;
        case R.id.tv_province:
            // prePos keeps the old tab so the underline can slide from it. The list is refreshed
            // with the tab's current text so the adapter can mark the chosen item.
            prePos = currentPos;
            currentPos = 0;
            addressAdapter.changeData(provinceList, tv_province.getText().toString());
            setViewSelect(true, false, false, false);
            spiderUnderLine(prePos, currentPos);
            break;
        case R.id.tv_city:
            prePos = currentPos;
            currentPos = 1;
            addressAdapter.changeData(cityList, tv_city.getText().toString());
            setViewSelect(false, true, false, false);
            spiderUnderLine(prePos, currentPos);
            break;
        case R.id.tv_district:
            prePos = currentPos;
            currentPos = 2;
            addressAdapter.changeData(districtList, tv_district.getText().toString());
            setViewSelect(false, false, true, false);
            spiderUnderLine(prePos, currentPos);
            break;
        case R.id.tv_room:
            prePos = currentPos;
            currentPos = 3;
            addressAdapter.changeData(roomList, tv_room.getText().toString());
            setViewSelect(false, false, false, true);
            spiderUnderLine(prePos, currentPos);
            break;

        default:
            break;
        }
    }

    /**
     * Inflates one contact row and appends its model to linkmanList in the same step, keeping
     * indices aligned. Missing keys in obj give "" through optString, so a blank JSONObject yields
     * an empty row with an empty id, meaning a new contact. The models are not bound to the
     * fields; checkLinkManContents copies the row text into them before a save.
     */
    private void addContactsLayout(JSONObject obj) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_addcontacts, null);
        final EditText edt_contacts = (EditText) view.findViewById(R.id.edt_contacts);
        final EditText edt_contactsPhone = (EditText) view.findViewById(R.id.edt_contactsPhone);
        CustomerItemModel itemModel = new CustomerItemModel();
        itemModel.setLinkman(obj.optString("linkman"));
        itemModel.setLinkmanMobile(obj.optString("linkman_mobile"));
        itemModel.setId(obj.optString("id"));
        linkmanList.add(itemModel);
        if (obj != null) {
            edt_contacts.setText(obj.optString("linkman"));
            edt_contactsPhone.setText(obj.optString("linkman_mobile"));
        }
        linear_contacts.addView(view);
        setDeleteListener();
    }

    /**
     * Builds and shows a new area popup on each call. Tapping an item drills down from province to
     * city to district to room. Each level comes from its cache map or from a request tagged with
     * selectLevel. The selection finishes when a room is picked or a district has no rooms, or
     * through the confirm button, which exists in customer mode only. Finishing copies the working
     * selection into the ls* snapshot through setLastData.
     */
    private void selectAddress() {
        if (provinceList.size() == 0) {
            loadAddress("");
        }
        View view = LayoutInflater.from(this).inflate(R.layout.pop_selectaddress_layout, null);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        tv_province = (TextView) view.findViewById(R.id.tv_province);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_district = (TextView) view.findViewById(R.id.tv_district);
        tv_room = (TextView) view.findViewById(R.id.tv_room);
        img_close = (ImageView) view.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing before any selection has reached the city level resets the tab to the
                // province, so the next open starts at the top.
                if (lsCityList.size() == 0) {
                    currentPos = 0;
                }
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.linear_top).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lsCityList.size() == 0) {
                    currentPos = 0;
                }
                popupWindow.dismiss();
            }
        });

        if(isAreaAll){
            tv_sure.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)img_close.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            img_close.setLayoutParams(layoutParams);
        }else{
            tv_sure.setVisibility(View.VISIBLE);
            // The confirm button accepts any depth as long as a province is chosen. setTvArea then
            // writes the text only down to the deepest level that has an id.
            tv_sure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(provinceId)) {
                        ToastUtils.showToast(EditClientOrDotActivity.this, "请选择区域");
                    } else {
                        setTvArea();
                        setLastData();
                        popupWindow.dismiss();
                    }
                }
            });
        }

        pos_line = view.findViewById(R.id.pos_line);
        content_listview = (ListView) view.findViewById(R.id.content_listview);
        // The adapter starts on cityList, but setInitAddress switches it right away to whichever
        // level it restores or loads.
        addressAdapter = new AddressAdapter(this, cityList);
        addressAdapter.setFromClass(2);
        content_listview.setAdapter(addressAdapter);
        content_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a province clears the lower ids and moves to the city tab. provinceId is
                // set before loadAddress because the reply is cached under whatever provinceId
                // holds when it arrives.
                switch (currentPos) {
                case 0:
                    if (provinceList != null && position < provinceList.size()) {
                        tv_province.setVisibility(View.VISIBLE);
                        tv_city.setVisibility(View.VISIBLE);
                        tv_district.setVisibility(View.INVISIBLE);
                        tv_room.setVisibility(View.INVISIBLE);
                        AddressModel model = provinceList.get(position);
                        tv_province.setText(model.getName());
                        tv_city.setText("请选择");
                        String itemProvinceId = model.getId();
                        provinceId=itemProvinceId;
                        cityId=  "";
                        districtId= "";
                        roomId= "";
                        prePos = currentPos;
                        currentPos = 1;
                        setViewSelect(false, true, false, false);
                        spiderUnderLine(prePos, currentPos);
                        ArrayList<AddressModel> cityModels = cityMap.get(itemProvinceId);
                        if (cityModels != null) {
                            cityList.clear();
                            cityList.addAll(cityModels);
                            addressAdapter.changeData(cityList, tv_city.getText().toString());
                        } else {
                            selectLevel=2;
                            loadAddress(itemProvinceId);
                        }
                    }
                    break;
                // Same pattern one level down. Picking a city clears the district and room ids,
                // moves to the district tab, and uses districtMap or requests with selectLevel 3.
                case 1:
                    if (cityList != null && position < cityList.size()) {
                        tv_province.setVisibility(View.VISIBLE);
                        tv_city.setVisibility(View.VISIBLE);
                        tv_district.setVisibility(View.VISIBLE);
                        tv_room.setVisibility(View.INVISIBLE);
                        AddressModel model = cityList.get(position);
                        tv_city.setText(model.getName());
                        tv_district.setText("请选择");
                        String itemCityId = model.getId();
                        cityId=itemCityId;
                        districtId= "";
                        roomId= "";
                        prePos = currentPos;
                        currentPos = 2;
                        setViewSelect(false, false, true, false);
                        spiderUnderLine(prePos, currentPos);
                        ArrayList<AddressModel> districtModels = districtMap.get(itemCityId);
                        if (districtModels != null) {
                            districtList.clear();
                            districtList.addAll(districtModels);
                            addressAdapter.changeData(districtList, tv_district.getText().toString());
                        } else {
                            selectLevel=3;
                            loadAddress(itemCityId);
                        }
                    }
                    break;
                // Picking a district goes three ways. A cached empty room list finishes at once
                // with a three-level area. A cached non-empty list shows the room tab. No cache
                // entry requests the rooms with selectLevel 4, and parseResponse then handles the
                // empty case the same way.
                case 2:
                    if (districtList != null && position < districtList.size()) {
                        tv_province.setVisibility(View.VISIBLE);
                        tv_city.setVisibility(View.VISIBLE);
                        tv_district.setVisibility(View.VISIBLE);
                        tv_room.setVisibility(View.VISIBLE);
                        AddressModel model = districtList.get(position);
                        String itemDistrictId = model.getId();
                        tv_district.setText(model.getName());
                        ArrayList<AddressModel> roomModels = roomMap.get(itemDistrictId);
                        districtId = itemDistrictId;
                        roomId="";
                        prePos = currentPos;
                        currentPos = 3;
                        if (roomModels != null) {
                            if (roomModels.size() == 0) {
                                // setTvArea(false) writes "province city district" and sets the
                                // room fields to a single space. The next lines set them to empty
                                // before setLastData, so the snapshot saves an empty room.
                                setTvArea(false);
                                roomName = "";// 乡
                                roomList.clear();
                                roomId= "";
                                setLastData();
                                popupWindow.dismiss();
                            } else {
                                roomList.clear();
                                tv_room.setText("请选择");
                                roomList.addAll(roomModels);
                                addressAdapter.changeData(roomList, tv_room.getText().toString());
                                setViewSelect(false, false, false, true);
                                spiderUnderLine(prePos, currentPos);
                            }
                        } else {
                            selectLevel=4;
                            loadAddress(itemDistrictId);
                        }
                    }
                    break;
                case 3:
                    // Picking a room always ends the selection. currentPos becomes 4 to mark a
                    // finished four-level choice, and setInitAddress maps it back to 3 on the next
                    // open.
                    if (roomList != null && position < roomList.size()) {
                        AddressModel model = roomList.get(position);
                        tv_room.setText(model.getName());
                        roomName = model.getName();// 乡
                        roomId= model.getId();
                        prePos = currentPos;
                        currentPos = 4;
                        setTvArea(true);
                        setLastData();
                        popupWindow.dismiss();
                    }
                    break;
                default:
                    break;
                }
            }
        });
        tv_province.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_district.setOnClickListener(this);
        tv_room.setOnClickListener(this);
        // 初始化的时候设置text
        initTextView();
        // initTextView must run before setInitAddress because it sets underLineWidth, which the
        // underline animation in setInitAddress uses.
        setInitAddress();
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup is full screen and anchored to the title view, and it closes on outside
        // touches.
        popupWindow.showAtLocation((View) findViewById(R.id.client), Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Used by the confirm button. Names are joined only down to the first empty id, so a tab still
     * showing the placeholder is left out. For example, province "P", city "C" and an empty
     * districtId give "P C".
     */
    private void setTvArea() {
        provinceName = tv_province.getText().toString();
        cityName = tv_city.getText().toString();
        districtName = tv_district.getText().toString();
        roomName = tv_room.getText().toString();  
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(provinceId)) {
            builder.append(provinceName);
            if(!TextUtils.isEmpty(cityId)){
                builder.append(" ").append(cityName);
                if(!TextUtils.isEmpty(districtId)){
                    builder.append(" ").append(districtName);
                    if(!TextUtils.isEmpty(roomId)){
                        builder.append(" ").append(roomName);
                    }
                }
            }
        }
        if(EDIT_DOT==dataType){
            tv_dotAreaName.setText(builder.toString());
        }else{
            tv_areaName.setText(builder.toString());
        }
    }
    /**
     * Used where the picker ends on its own. The first three tab texts are always joined, and the
     * room is added only when one was picked. For example, "P", "C", "D" without a room give "P C
     * D".
     */
    private void setTvArea(boolean isHaveRoom) {
        StringBuilder builder = new StringBuilder();
        provinceName =tv_province.getText().toString();
        builder.append(provinceName).append(" ");
        cityName = tv_city.getText().toString();
        builder.append(cityName).append(" ");
        districtName =tv_district.getText().toString();
        builder.append(districtName);
        if (isHaveRoom) {
            roomName =tv_room.getText().toString();
            builder.append(" ").append(roomName);
        } else {
            roomName = " ";
            roomId = " ";
        }
        if(EDIT_DOT==dataType){
            tv_dotAreaName.setText(builder.toString());
        }else{
            tv_areaName.setText(builder.toString());
        }
    }

    /**
     * With no snapshot, provinces are loaded with selectLevel 1. Otherwise the working lists and
     * ids are rebuilt from the snapshot. The switch starts at currentPos and falls through to 0,
     * so that level and every level above it are restored. isChange lets only the deepest restored
     * level fill the list and be selected. For example, with currentPos 2, districts are listed
     * while city and province only get their text back.
     */
    private void setInitAddress() {
        if (lsProvinceList.size() == 0) {
            selectLevel = 1;
            loadAddress("");
        } else {
            provinceList.clear();
            cityList.clear();
            districtList.clear();
            roomList.clear();
            tv_province.setVisibility(View.INVISIBLE);
            tv_city.setVisibility(View.INVISIBLE);
            tv_district.setVisibility(View.INVISIBLE);
            tv_room.setVisibility(View.INVISIBLE);
            boolean isChange = false;
            // 依次向下贯穿，恢复上一次选择的各级数据
            switch (currentPos) {
            case 4:
                currentPos = 3;
            case 3:
                tv_room.setText(lsRoomName);
                roomId = lsRoomId;
                roomList.addAll(lsRoomList);
                tv_room.setVisibility(View.VISIBLE);
                if (!isChange) {
                    addressAdapter.changeData(roomList, tv_room.getText().toString());
                    setViewSelect(false, false, false, true);
                }
                isChange = true;
            case 2:
                tv_district.setText(lsDistrictName);
                districtId = lsDistrictId;
                districtList.addAll(lsDistrictList);
                tv_district.setVisibility(View.VISIBLE);
                if (!isChange) {
                    addressAdapter.changeData(districtList, tv_district.getText().toString());
                    setViewSelect(false, false, true, false);
                }
                isChange = true;
            case 1:
                tv_city.setText(lsCityName);
                cityId = lsCityId;
                cityList.addAll(lsCityList);
                tv_city.setVisibility(View.VISIBLE);
                if (!isChange) {
                    addressAdapter.changeData(cityList, tv_city.getText().toString());
                    setViewSelect(false, true, false, false);
                }
                isChange = true;
            case 0:
                if(TextUtils.isEmpty(lsProvinceName)){
                    tv_province.setText("请选择");
                }else{
                    tv_province.setText(lsProvinceName);
                }
                provinceId = lsProvinceId;
                provinceList.addAll(lsProvinceList);
                tv_province.setVisibility(View.VISIBLE);
                if (!isChange) {
                    addressAdapter.changeData(provinceList, tv_province.getText().toString());
                    setViewSelect(true, false, false, false);
                }
                break;
            default:
                break;
            }
            // The underline slides from one tab to the left of the current one. With currentPos 0
            // it starts one tab width left of the first tab.
            spiderUnderLine(currentPos - 1, currentPos);
        }
    }

    /**
     * 保存最近一次省市县数据
     */
    private void setLastData() {
        // Copies the working selection into the snapshot. The lists are copied with addAll, so
        // later clears of the working lists leave the snapshot intact.
        lsProvinceName = provinceName;
        lsProvinceId = provinceId;
        lsCityName = cityName;
        lsCityId = cityId;
        lsDistrictName = districtName;
        lsDistrictId = districtId;
        lsRoomName = roomName;
        lsRoomId = roomId;
        lsProvinceList.clear();
        lsProvinceList.addAll(provinceList);
        lsCityList.clear();
        lsCityList.addAll(cityList);
        lsDistrictList.clear();
        lsDistrictList.addAll(districtList);
        lsRoomList.clear();
        lsRoomList.addAll(roomList);
    }

    /**
     * Marks the tab of the list currently shown. Exactly one argument is true in every call in
     * this class.
     */
    private void setViewSelect(boolean province, boolean city, boolean district, boolean room) {
        tv_province.setSelected(province);
        tv_city.setSelected(city);
        tv_district.setSelected(district);
        tv_room.setSelected(room);
    }

    /**
     * 移动导航线的位置
     */
    private void spiderUnderLine(int prePos, int nextPos) {
        if (prePos == nextPos) {
            return;
        }
        animation = new TranslateAnimation(underLineWidth * prePos, underLineWidth * nextPos, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(150);
        pos_line.startAnimation(animation);
    }

    /**
     * Lays out four equal tabs, each a quarter of the screen width, left to right, with a 2 px
     * underline of the same width at the bottom. It also sets underLineWidth, which
     * spiderUnderLine multiplies by the tab index.
     */
    private void initTextView() {
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(getWidth() / 4, RelativeLayout.LayoutParams.MATCH_PARENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tv_province.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(getWidth() / 4, RelativeLayout.LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.RIGHT_OF, tv_province.getId());
        tv_city.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(getWidth() / 4, RelativeLayout.LayoutParams.MATCH_PARENT);
        params3.addRule(RelativeLayout.RIGHT_OF, tv_city.getId());
        tv_district.setLayoutParams(params3);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(getWidth() / 4, RelativeLayout.LayoutParams.MATCH_PARENT);
        params4.addRule(RelativeLayout.RIGHT_OF, tv_district.getId());
        tv_room.setLayoutParams(params4);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(getWidth() / 4, 2);
        params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pos_line.setLayoutParams(params5);
        underLineWidth = getWidth() / 4;
        setViewSelect(true, false, false, false);
        // 初始化时只显示省
        tv_province.setVisibility(View.VISIBLE);
        tv_city.setVisibility(View.INVISIBLE);
        tv_district.setVisibility(View.INVISIBLE);
        tv_room.setVisibility(View.INVISIBLE);
    }

    /**
     * 获取屏幕的宽度
     */
    @SuppressWarnings("deprecation")
    private int getWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    /**
     * An empty pid asks for the top level. The reply reaches the getArea branch of parseResponse,
     * which relies on selectLevel to know which level it received.
     */
    private void loadAddress(String pid) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("pid", pid);
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/customer/getArea.htk", data, "POST", "JSON");
    }

    /**
     * Builds the save request. First the deleted barcodes are found, then each current barcode is
     * marked as an update of an original or as a new one, and the whole map is serialised by Gson
     * into one "data" parameter. For example, originals a and b with product_no p1 and p2, where b
     * was removed and c added, give productDeleteId "p2". a gets p1 and the update_emp fields, and
     * c gets an empty product_no and the create_emp fields.
     */
    private void upLoadUpdateData() {
        showProgressDialog("正在保存。。。", true);
        StringBuilder productBuilder = new StringBuilder();
        if(sourceIdList!=null&&sourceIdList.size()!=0){
            for (int i = 0; i < sourceIdList.size(); i++) {
                String sourceId = sourceIdList.get(i);
                String product_no = sourceProductNoList.get(i);
                if (!checkIdExist(sourceId)) {
                    if (!TextUtils.isEmpty(productBuilder.toString())) {
                        productBuilder.append(",");
                    }
                    productBuilder.append(product_no);
                }
            }
        }
        String productDeleteId = productBuilder.toString();
        for (int i = 0; i < updateBarcodeList.size(); i++) {
            BarcodeContentModel barcodeContentModel = updateBarcodeList.get(i);
            String id = barcodeContentModel.getId();
            int sameIdPosition = getSameIdPosition(id);
            // A match means the barcode came from the server: it keeps its original product_no and
            // is stamped with the current user as updater, with the creator cleared.
            if (-1 != sameIdPosition) {// 原始数据有相同id
                String productNo = sourceProductNoList.get(sameIdPosition);
                barcodeContentModel.setProduct_no(productNo);
                barcodeContentModel.setUpdate_emp_id(SharedPrefereceHelper.getString("oa_userid", ""));
                barcodeContentModel.setUpdate_emp_name(SharedPrefereceHelper.getString("realname", ""));
                barcodeContentModel.setCreate_emp_id("");
                barcodeContentModel.setCreate_emp_name("");
            } else {// 原始数据中没有该条数据
                barcodeContentModel.setProduct_no("");
                barcodeContentModel.setUpdate_emp_id("");
                barcodeContentModel.setUpdate_emp_name("");
                barcodeContentModel.setCreate_emp_id(SharedPrefereceHelper.getString("oa_userid", ""));
                barcodeContentModel.setCreate_emp_name(SharedPrefereceHelper.getString("realname", ""));
            }
        }
        String url;
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("update_emp_id", SharedPrefereceHelper.getString("oa_userid", ""));
        if (EDIT_CLIENT == dataType) {// 编辑客户
            url="/app/VisitManage/updateCustomer.htk";
            data.put("sku_no", sku_no);
            data.put("customer_name", edt_clientName.getText().toString().trim());
            data.put("area_name", tv_areaName.getText().toString());
            data.put("type_no", type_no);
            data.put("adress", edt_detailAddress.getText().toString());
            data.put("customer_id",id);
        }else{// 编辑终端
            url="/app/VisitManage/updateScreentone.htk";
            data.put("type_no", type_no);
            // In customer-run mode the owning customer and its sku_no are sent only when they are
            // non-empty. In any other mode only deptNo is sent.
            if("1".equals(saleMode)){
                if(!TextUtils.isEmpty(ownClientId)){
                    data.put("customer_id",ownClientId);
                }
                if(!TextUtils.isEmpty(sku_no)){
                    data.put("sku_no",sku_no);
                }
            }else{
                data.put("deptNo",deptNo);
            }
            data.put("saleMode", saleMode);
            data.put("screentoneMode", screentoneMode);
            data.put("name", edt_dotName.getText().toString());
            data.put("screentone_area", edt_dotArea.getText().toString());
            data.put("area_name", tv_dotAreaName.getText().toString());
            data.put("address", edt_detailAddress.getText().toString());
            data.put("screentone_no",id);
        }
        // The area ids come from the ls* snapshot, not from the working fields, so only a
        // confirmed selection or the location-based lookup is saved. An area chosen but closed
        // without confirming is not sent.
        data.put("mss_city", lsCityId);
        data.put("mss_province", lsProvinceId);
        data.put("mss_area", lsDistrictId);
        data.put("mss_town", lsRoomId);

        data.put("productDeleteId", productDeleteId);
        data.put("linkmanDeleteId",linkmanBuilder.toString());

        data.put("remark", edt_remark.getText().toString());
        // These are the map centre after the last user move, or the server coordinates if the map
        // was never moved.
        data.put("lng", lastLng);
        data.put("lat", lastLat);
        data.put("faxaphone", edt_phototelephone.getText().toString().trim());

        // Contacts and barcodes go in as lists of model objects, so Gson writes them as JSON
        // arrays inside the single "data" string.
        data.put("linkman", linkmanList);
        data.put("product_no", updateBarcodeList);

        Gson gson = new Gson();
        String datajson = gson.toJson(data);
        HashMap<String, String> datas = new HashMap<String, String>();
        datas.put("data", datajson);
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, url, datas, "POST", "JSON");
    }
    /**
     * Linear search of the current barcodes for an original id. optString gives "" rather than
     * null for a missing id, so sourceId can be dereferenced here.
     */
    private boolean checkIdExist(String sourceId) {
        boolean flag = false;
        for (int i = 0; i < updateBarcodeList.size(); i++) {
            BarcodeContentModel barcodeContentModel = updateBarcodeList.get(i);
            String id = barcodeContentModel.getId();
            if (sourceId.equals(id)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
    /**
     * Returns the first index in sourceIdList whose id equals the given one, or -1. An empty or
     * null id always gives -1, so barcodes added from the picker without an id count as new.
     */
    private int getSameIdPosition(String id) {
        int index = -1;
        for (int j = 0; j < sourceIdList.size(); j++) {
            String sourceId = sourceIdList.get(j);
            if (!TextUtils.isEmpty(id)) {
                if (id.equals(sourceId)) {// id不为空，然后id相同，即修改
                    index = j;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a toast: the
     * mode-specific fields, then the detail address, coordinates, contacts and barcode initial
     * prices. The button is disabled for one second before any check, even when validation fails.
     */
    private boolean checkInPut() {
        btn_complete.setEnabled(false);
        btn_complete.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_complete.setEnabled(true);
            }
        }, 1000);
        String phone = edt_phototelephone.getText().toString().trim();
        String adr = edt_detailAddress.getText().toString().trim();
        if (EDIT_CLIENT == dataType) {// 编辑客户
            String companyName = tv_companyName.getText().toString().trim();
            String areaName = tv_areaName.getText().toString().trim();
            String clientName = edt_clientName.getText().toString().trim();
            String clientType = tv_clientType.getText().toString().trim();
            if (Tool.isEmpty(companyName)) {
                Toast.makeText(EditClientOrDotActivity.this, "请选择所属公司!!", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (Tool.isEmpty(areaName)) {
                Toast.makeText(EditClientOrDotActivity.this, "请选择区域!!", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (Tool.isEmpty(clientName)) {
                Toast.makeText(EditClientOrDotActivity.this, "请输入客户名称!!", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (Tool.isEmpty(clientType)) {
                Toast.makeText(EditClientOrDotActivity.this, "请选择客户类型!!", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {// 编辑终端
            String dotClientName = tv_ownClientName.getText().toString().trim();
            String dotName = edt_dotName.getText().toString().trim();
            String dotType = tv_dotType.getText().toString().trim();
            String dotArea = edt_dotArea.getText().toString().trim();
            String areaName = tv_dotAreaName.getText().toString().trim();
            // An owning customer is required only in customer-run mode ("1"), and a direct
            // department only in direct mode ("0").
            if (Tool.isEmpty(dotClientName)&&"1".equals(saleMode)) {
                Toast.makeText(EditClientOrDotActivity.this, "请选择终端所属客户!!", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (Tool.isEmpty(deptNo)&& "0".equals(saleMode)) {
                Toast.makeText(EditClientOrDotActivity.this, "请选择终端所属直营!!", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (Tool.isEmpty(dotName)) {
                Toast.makeText(EditClientOrDotActivity.this, "请输入终端名称!!", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (Tool.isEmpty(dotType)) {
                Toast.makeText(EditClientOrDotActivity.this, "请选择终端类型!!", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (Tool.isEmpty(dotArea)) {
                Toast.makeText(EditClientOrDotActivity.this, "请输入终端面积!!", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (Tool.isEmpty(areaName)) {
                Toast.makeText(EditClientOrDotActivity.this, "请选择区域!!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (Tool.isEmpty(adr)) {
            Toast.makeText(EditClientOrDotActivity.this, "请选择填写详细地址!!", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The coordinates are empty only when the server sent none and the map has not finished a
        // move since.
        if (Tool.isEmpty(lastLat) || Tool.isEmpty(lastLng)) {
            Toast.makeText(EditClientOrDotActivity.this, "请在地图上定位终端所在位置", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Besides validating, this copies each contact row's text into linkmanList, so it must run
        // before upLoadUpdateData serialises the list.
        if (!checkLinkManContents(true)) {
            return false;
        }
        for (int i = 0; i < updateBarcodeList.size(); i++) {
            if(TextUtils.isEmpty(updateBarcodeList.get(i).getInitial_price())){
                ToastUtils.showToast(this,"请填写进货价");
                return false;
            }
        }
        return true;
    }
    /**
     * 检查联系人是否填写或者填写合法
     * @param isSave true表示：保存 false表示：添加
     */
    private boolean checkLinkManContents(boolean isSave) {
        int childCount = linear_contacts.getChildCount();
        if (childCount == 0) {
            Toast.makeText(this, "请添加联系人", Toast.LENGTH_SHORT).show();
            addContactsLayout(new JSONObject());
            return false;
        } else {
            for (int i = 0; i < childCount; i++) {
                LinearLayout linear1 = (LinearLayout) linear_contacts.getChildAt(i);
                LinearLayout linear_linkMan = (LinearLayout) linear1.findViewById(R.id.linear_linkMan);
                LinearLayout linear_phone = (LinearLayout) linear1.findViewById(R.id.linear_phone);
                EditText edt_contacts = (EditText) linear_linkMan.findViewById(R.id.edt_contacts);
                EditText edt_contactsPhone = (EditText) linear_phone.findViewById(R.id.edt_contactsPhone);
                if (TextUtils.isEmpty(edt_contacts.getText().toString())) {
                    Toast.makeText(this, isSave?"请填写空白的联系人后再保存！！":"请填写空白的联系人后再添加！！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                String phoneNum = edt_contactsPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(this, isSave?"请填写空白的联系人电话后再保存！！":"请填写空白的联系人电话后再添加！！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (!CommonUtil.isMobile(phoneNum)) {
                    ToastUtils.showToast(this,"请填写正确的联系人手机号码");
                    return false;
                }

                CustomerItemModel model = linkmanList.get(i);
                model.setLinkman(edt_contacts.getText().toString().trim());
                model.setLinkmanMobile(edt_contactsPhone.getText().toString().trim());
            }
        }
        return true;
    }
    
    /**
     * Only a failed detail load switches to the retry view. Failed area, save or lookup requests
     * leave the screen unchanged.
     */
    @Override
    protected void netErrorOperation(String url) {
        if (url.equals("/app/VisitManage/showSingleInfo.htk")) {
            setDataStatus(false);
        }
    }
    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        JSONObject object = request.getJSONObject();
        if (object != null) {
            Log.d("json", object.toString());
            boolean success = object.optBoolean("success");
            if (success) {
                // A successful save returns the edited name to the caller and finishes. Terminal
                // mode also returns the saved coordinates and province id.
                if (request.getUrl().equals("/app/VisitManage/updateCustomer.htk")||request.getUrl().equals("/app/VisitManage/updateScreentone.htk")) {
                    Toast.makeText(EditClientOrDotActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
                    Intent resultintent = new Intent();
                    if(EDIT_CLIENT==dataType){
                        resultintent.putExtra("name",edt_clientName.getText().toString().trim());
                    }else{
                        resultintent.putExtra("name",edt_dotName.getText().toString().trim());
                        resultintent.putExtra("lat",lastLat);
                        resultintent.putExtra("lng",lastLng);
                        resultintent.putExtra("mss_province",lsProvinceId);
                    }
                    setResult(RESULT_OK,resultintent);
                    finish();
                }else if(request.getUrl().equals("/app/customer/getArea.htk")){
                    // Parses one level of areas. selectLevel chooses the list that receives them,
                    // and each level below the top is also cached under the parent id that was
                    // selected when the request went out.
                    JSONArray addressArray = object.optJSONArray("data");
                    ArrayList<AddressModel> list=new ArrayList<>();
                    try {
                        if (null!=addressArray) {
                            int length = addressArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject addressObject = addressArray.getJSONObject(i);
                                int level = addressObject.optInt("level");
                                AddressModel addressModel = new AddressModel();
                                addressModel.setId(addressObject.optString("id"));
                                addressModel.setParentId(addressObject.optString("parentId"));
                                addressModel.setShortName(addressObject.optString("shortName"));
                                addressModel.setName(addressObject.optString("name"));
                                addressModel.setLatitude(addressObject.optString("latitude"));
                                addressModel.setLongitude(addressObject.optString("longitude"));
                                list.add(addressModel);
                            }
                            if (selectLevel==1){
                                provinceList.clear();
                                provinceList.addAll(list);
                                addressAdapter.changeData(provinceList,tv_province.getText().toString());
                            }else if(selectLevel==2){
                                cityList.clear();
                                cityList.addAll(list);
                                addressAdapter.changeData(cityList, tv_city.getText().toString());
                                // The cache keeps the parsed list itself while cityList receives a
                                // copy, so clearing cityList later does not empty the cache.
                                cityMap.put(provinceId, list);
                            }else if(selectLevel==3){
                                districtList.clear();
                                districtList.addAll(list);
                                addressAdapter.changeData(districtList, tv_district.getText().toString());
                                districtMap.put(cityId, list);
                            }else if(selectLevel==4){
                                // A district without rooms ends the selection here, just as a
                                // cached empty list does in the item click. The empty list is
                                // cached so the next pick of that district finishes without a
                                // request.
                                if (list.size() == 0) {
                                    setTvArea(false);
                                    roomId = "";
                                    roomList.clear();
                                    roomName = "";// 乡
                                    roomMap.put(districtId, list);
                                    setLastData();
                                    popupWindow.dismiss();
                                    return;
                                }
                                roomList.clear();
                                roomList.addAll(list);
                                tv_room.setText("请选择");
                                addressAdapter.changeData(roomList, tv_room.getText().toString());
                                setViewSelect(false, false, false, true);
                                spiderUnderLine(prePos, currentPos);
                                roomMap.put(districtId, list);
                            }
                        }else{
                            // With no "data" array the list is empty. At room level that is
                            // treated as a district with no rooms, and at other levels nothing
                            // changes.
                            if(selectLevel==4){
                                if (list.size() == 0) {
                                    setTvArea(false);
                                    roomId = "";
                                    roomList.clear();
                                    roomName = "";// 乡
                                    roomMap.put(districtId, list);
                                    setLastData();
                                    popupWindow.dismiss();
                                    return;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(request.getUrl().equals("/app/customer/getAreaAndGradeData.htk")){
                    JSONArray areaArray = object.optJSONArray("data");
                    if(areaArray!=null){
                        int length = areaArray.length();
                        for(int i=0;i<length;i++){
                            try {
                                JSONObject jsonObject = areaArray.getJSONObject(i);
                                JSONObject areaObject = jsonObject.optJSONObject("area");
                                String id= areaObject.optString("id");
                                String name= areaObject.optString("name");
                                int level= areaObject.optInt("level");

                                JSONArray jsonArray = jsonObject.optJSONArray("areaList");
                                ArrayList<AddressModel> addressModelArrayList=new ArrayList<>();
                                if(jsonArray!=null){
                                    int length1 = jsonArray.length();
                                    for(int j=0;j<length1;j++){
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                                        AddressModel addressModel = new AddressModel();
                                        addressModel.setId(jsonObject1.optString("id"));
                                        addressModel.setParentId(jsonObject1.optString("parentId"));
                                        addressModel.setShortName(jsonObject1.optString("shortName"));
                                        addressModel.setName(jsonObject1.optString("name"));
                                        addressModel.setLatitude(jsonObject1.optString("latitude"));
                                        addressModel.setLongitude(jsonObject1.optString("longitude"));
                                        addressModelArrayList.add(addressModel);
                                    }
                                }
                                // Levels outside 1 to 4 are parsed but change nothing.
                                if (level == 1) {
                                    lsProvinceId=id;
                                    lsProvinceName=name;
                                    provinceId=id;
                                    provinceName=name;
                                    lsProvinceList.addAll(addressModelArrayList);
                                } else if (level == 2) {
                                    lsCityId=id;
                                    lsCityName=name;
                                    cityName=name;
                                    cityId=id;
                                    lsCityList.addAll(addressModelArrayList);
                                } else if (level == 3) {
                                    lsDistrictId= id;
                                    lsDistrictName =name;
                                    districtName=name;
                                    districtId=id;
                                    lsDistrictList.addAll(addressModelArrayList);
                                }else if (level == 4) {
                                    lsRoomId=id;
                                    lsRoomName=name;
                                    roomId= id;
                                    roomName= name;
                                    lsRoomList.addAll(addressModelArrayList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(EDIT_DOT==dataType){
                            if(TextUtils.isEmpty(tv_dotAreaName.getText().toString().trim())){
                                tv_dotAreaName.setText(lsProvinceName+" "+lsCityName+" "+lsDistrictName+" "+lsRoomName);
                            }
                        }else{
                            if(TextUtils.isEmpty(tv_areaName.getText().toString().trim())){
                                tv_areaName.setText(lsProvinceName+" "+lsCityName+" "+lsDistrictName+" "+lsRoomName);
                            }
                        }
                    }
                }else if(request.getUrl().equals("/app/VisitManage/showSingleInfo.htk")){
                    // The record is inside "msg". Storing it in detailJson makes the final check
                    // show the form, and setInitData fills it.
                    JSONObject object1 = object.optJSONObject("msg");
                    detailJson=object1.toString();
                    setInitData();

                }
            } else {
                Toast.makeText(EditClientOrDotActivity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        }
        if(TextUtils.isEmpty(detailJson)){
            setDataStatus(false);
        }else{
            setDataStatus(true);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
            case REQUEST_ONE:// 选择客户所属公司
                // Changing the company clears the selected type because types are picked per
                // company sku_no.
                sku_no = data.getStringExtra("skuNo");
                tv_companyName.setText(data.getStringExtra("skuName"));
                // 改变所属公司后就清空类型传的
                type_no = "";
                tv_clientType.setText("");
                break;
            case REQUEST_TWO:
                type_no = data.getStringExtra("typeNo");
                tv_clientType.setText(data.getStringExtra("typeName"));
                break;
            case REQUEST_FIVE:
                ownClientId = data.getStringExtra("customer_id");
                String ownCompany_name = data.getStringExtra("customer_name");
                // The terminal's sku_no follows the chosen owning customer. It is sent on save in
                // customer-run mode and passed to the terminal type picker.
                sku_no=data.getStringExtra("ownSkuNo");
                tv_ownClientName.setText(ownCompany_name);
                break;
            case REQUEST_SIX:
                String dotTypeName = data.getStringExtra("dotTypeName");
                type_no = data.getStringExtra("dotType_no");
                tv_dotType.setText(dotTypeName);
                break;
            case REQUEST_THREE:
                // Picked barcodes are appended with the current user as creator and the picker's
                // initial price. They have no product_no, so upLoadUpdateData treats them as new
                // unless their id matches an original.
                ArrayList<ItemBarcode> barcodeList = data.getParcelableArrayListExtra("barcodeList");
                if (barcodeList != null&&barcodeList.size()!=0) {
                    for (int i = 0; i < barcodeList.size(); i++) {
                        ItemBarcode itemBarcode = barcodeList.get(i);
                        BarcodeContentModel barcodeContentModel = new BarcodeContentModel();
                        barcodeContentModel.setCreate_emp_id(SharedPrefereceHelper.getString("oa_userid", ""));
                        barcodeContentModel.setCreate_emp_name(SharedPrefereceHelper.getString("realname", ""));
                        barcodeContentModel.setId(itemBarcode.getId());
                        barcodeContentModel.setProduct_name(itemBarcode.getProductName());
                        barcodeContentModel.setInitial_price(itemBarcode.getInitialPrice());
                        updateBarcodeList.add(barcodeContentModel);
                    }
                    barCodeAdapter.notifyDataSetChanged();
                }
                break;
                case REQUEST_SEVEN:
                    if(RESULT_OK==resultCode){
                        deptNo=data.getStringExtra("deptNo");
                        String name=data.getStringExtra("name");
                        tv_ownZhiYingName.setText(name);
                    }
                    break;
            }
        }
    }

    /**
     * Scrolls the popup's list smoothly to the given row. It needs a popup built by selectAddress,
     * since content_listview is only created there.
     */
    public void setSelectItemTop(int selectPos) {
        content_listview.smoothScrollToPosition(selectPos);
    }
    // 根据经纬度获取省市区县信息
    private void getCustomerAreaInfoByLocation(double lng,double lat){
        HashMap<String,Double > map=new HashMap<String, Double>();
        map.put("lng", lng);
        map.put("lat", lat);
        NBRequest1 request=new NBRequest1();
        request.sendRequest(m_handler,"/app/customer/getAreaAndGradeData.htk",map,"POST","JSON");
    }


    /**
     * Forwards the pause to the map view, as the map SDK requires for TextureMapView.
     */
    @Override
    protected void onPause() {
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
        closeLocClient();
        mapView.onDestroy();
        mLocClient.stop();
        mSearch.destroy();
        super.onDestroy();
    }

    /**
     * Handles a fix from the single-shot location client. On the first usable fix after entering,
     * or after the re-locate button, it chooses a position, may request the area lookup, drops the
     * marker and label, and animates the map there. That animation finishing triggers
     * onMapStatusChangeFinish and reverse geocoding.
     */
    public class EditLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && mapView != null) {
                int locType = location.getLocType();
                // 62、63、67 及 162~167 为定位失败的返回码
                if (62 != locType && 63 != locType && 67 != locType
                        && (161 >= locType || locType >= 168)) {

                    // Any usable fix unregisters the listener right away, so later fixes from this
                    // start are not handled.
                    currentpt = new LatLng(location.getLatitude(),
                            location.getLongitude());
                    closeLocClient();
                    // Only the first fix after entering or after re-locate moves the map and adds
                    // markers. isFirstLoc is cleared before the work so it runs only once.
                    if (isFirstLoc) {// 首次定位
                        isFirstLoc = false;
                        MapStatusUpdate u;
                        String loc;
                        LatLng ll;
                        if (isReLocation) {// 重新定位
                            isReLocation = false;
                            isChangeAdrAndLatLng=true;
                            // 移动地图
                            ll = new LatLng(location.getLatitude(),
                                    location.getLongitude());
                            loc = "当前位置";
                        } else {// 第一次进入
                            // On entry, an empty area text starts a server lookup by coordinates.
                            // The server's own coordinates are used when present, and the device
                            // fix otherwise.
                            String trimName="";
                            if(EDIT_DOT==dataType){
                                 trimName = tv_dotAreaName.getText().toString().trim();
                            }else{
                                 trimName = tv_areaName.getText().toString().trim();
                            }

                            if(TextUtils.isEmpty(trimName)){
                                if(!TextUtils.isEmpty(lat)&&!TextUtils.isEmpty(lng)){
                                    getCustomerAreaInfoByLocation(Double.parseDouble(lng),Double.parseDouble(lat));
                                }else{
                                    getCustomerAreaInfoByLocation(location.getLongitude(),location.getLatitude());
                                }
                            }
                            // With server coordinates, the map centres there labelled with the
                            // record name. If the server also sent an address, it is placed in the
                            // field and the flag is cleared, so the geocode that follows the
                            // animation does not overwrite it.
                            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {// 能从网络传送过来获取到经纬度不为空
                                // 移动地图
                                ll = new LatLng(Double.parseDouble(lat),
                                        Double.parseDouble(lng));
                                if (!TextUtils.isEmpty(oldAddress)) {// 取网络地址
                                    isChangeAdrAndLatLng = false;
                                    edt_detailAddress.setText(oldAddress);
                                }else{
                                    isChangeAdrAndLatLng = true;
                                }
                                loc =name;
                            } else {// 网络没有传送过来地址
                                isChangeAdrAndLatLng=true;
                                // 移动到当前位置
                                ll = new LatLng(location.getLatitude(),
                                        location.getLongitude());
                                loc = "当前位置";
                            }
                        }
                        // Two markers are placed at the chosen point: the draggable icon at zIndex
                        // 9, and above it at zIndex 10 a label bitmap rendered from a TextView
                        // showing loc.
                        OverlayOptions ooA = new MarkerOptions().position(ll).icon(bdA)
                                .zIndex(9).draggable(true);
                        Marker marker = (Marker) (map.addOverlay(ooA));
                        TextView textView = new TextView(EditClientOrDotActivity.this);
                        textView.setBackgroundResource(R.drawable.new_baidu_bg);
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.index_bar_view_text_size));
                        textView.setText(loc);
                        BitmapDescriptor bitmap = BitmapDescriptorFactory
                                .fromView(textView);
                        OverlayOptions overlay = new MarkerOptions()
                                .position(ll)
                                .title("地址")
                                .zIndex(10)
                                .period(10)
                                .icon(bitmap);
                        Marker marker1 = (Marker) map.addOverlay(overlay);
                        u = MapStatusUpdateFactory.newLatLng(ll);
                        map.animateMapStatus(u);
                    }
                } else {
                    // The failure codes and any error in the shown check keep the listener
                    // registered, so a later start of the client can still deliver a fix to it.
                    Toast.makeText(EditClientOrDotActivity.this,
                            "定位失败，请检查是否打开定位权限并重新定位！！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
