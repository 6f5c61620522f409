/*
 * Builds the form that creates either a customer or a terminal, chosen by the "dataType" intent
 * extra, and posts it to the server. A Baidu map and location client find the device's position.
 * Each finished map move reverse-geocodes the map centre into the address field and stores
 * lat/lng, and the first good fix can also ask the server for the administrative area. A popup
 * picker steps through province, city, district and town, loading each level with loadAddress and
 * caching child lists per parent id; confirmed picks are copied into the ls* fields, which
 * setInitAddress restores on the next open and upLoadCreateData sends. Every server reply arrives
 * in parseResponse and is routed by its URL, while sub-pickers return through onActivityResult
 * keyed by the REQUEST_* codes.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.baidu.mapapi.map.InfoWindow;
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
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.model.BarcodeContentModel;
import com.dorvonor.china.jstx.model.CustomerItemModel;
import com.dorvonor.china.jstx.model.ItemBarcode;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.CommonUtil;
import com.dorvonor.china.jstx.tools.DialogUtils;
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
 * 新建客户或终端界面
 */
public class CreateClientOrDotActivity extends NBActivity1 implements View.OnClickListener, BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {
    public static final int CREATE_INFO = 1;
    public static final int UPDATE_INFO = 2;
    //客户
    private TextView tv_clientType;//客户类型
    private TextView tv_ownClientName;//终端所属客户
    private EditText edt_clientName;//客户名称
    private TextView tv_companyName;//所属公司
    private TextView tv_areaName;//区域
    //终端
    private EditText edt_dotName;//终端名称
    private EditText edt_dotArea;//终端面积
    private TextView tv_dotAreaName;//终端区域
    private TextView tv_dotType;//终端类型
    private TextView tv_ownZhiYingName;//所属直营部
    private RadioGroup rg_saleMode;//销售方式
    private RadioGroup rg_screentoneMode;//终端性质
    private View linear_ownClient;//所属客户LL
    private LinearLayout linear_ownZhiYing;//所属直营部
    //公共
    private EditText edt_remark;//备注
    private EditText edt_phototelephone;//照相固话
    private Button btn_file;
    private EditText edt_detailAddress;//定位详细地址
    private LinearLayout linear_contacts;//联系人Ll
    private LinearLayout linear_addContacts;//添加联系人按钮
    private LinearLayout linear_addBarCode;//添加进场条码按钮
    private MyListView lv_barCode;

    //地图
    private TextureMapView mapView;
    private BaiduMap map;
    private LocationClient mLocationClient;

    /**
     * initData adds one empty model to this list when the screen starts.
     */
    private ArrayList<CustomerItemModel> linkData = new ArrayList<CustomerItemModel>();

    /**
     * Rebuilt from updateBarcodeList each time the barcode picker opens, so the picker receives
     * the ids that are already on the form.
     */
    private ArrayList<String> barcodeid = new ArrayList<String>();//已选进场条码的id集合
    private ListCommonAdapter barCodeAdapter;

    /**
     * Request codes passed to startActivityForResult in onClick and checked in
     * onActivityResult.
     */
    private final int REQUEST_ONE = 1;
    private final int REQUEST_TWO = 2;
    private final int REQUEST_THREE = 3;
    private final int REQUEST_FOUR = 4;
    private final int REQUEST_FIVE = 5;
    private final int REQUEST_SIX = 6;
    private final int REQUEST_SEVEN = 7;

    /**
     * The four lists below hold what each tab of the address popup currently shows. They are
     * cleared and refilled as levels are picked, restored from the ls* snapshots, or filled from
     * getArea replies.
     */
    private ArrayList<AddressModel> provinceList = new ArrayList<AddressModel>();//省的list集合

    private ArrayList<AddressModel> cityList = new ArrayList<AddressModel>();//市的list集合

    private ArrayList<AddressModel> districtList = new ArrayList<AddressModel>();//区的list集合

    private ArrayList<AddressModel> roomList = new ArrayList<AddressModel>();//乡镇的list集合

    private PopupWindow popupWindow;
    private TextView tv_province;
    private TextView tv_city;
    private TextView tv_district;
    private TextView tv_room;
    private View pos_line;

    private TextView tv_sure;
    private ImageView img_close;

    /**
     * Any value other than 1 takes the terminal branches in initView, upLoadCreateData and
     * checkInPut.
     */
    private int dataType;//客户1、终端2

    /**
     * Rows in lv_barCode edit prices directly on these models, and the whole list is serialized as
     * "product_no" on save.
     */
    private ArrayList<BarcodeContentModel> updateBarcodeList = new ArrayList<BarcodeContentModel>();//进场条码集合
    /**
     * Rebuilt from the contact rows by checkLinkManContents and sent as "linkman". It is only
     * current right after that check has run.
     */
    private ArrayList<CustomerItemModel> linkmanList = new ArrayList<CustomerItemModel>();

    /**
     * Can also be 4 after a town has been picked, and setInitAddress maps 4 back to 3. The
     * location lookup in parseResponse leaves it at the index of the last returned area level.
     */
    private int currentPos = 0;//当前选中的地址级别（省0 市1 区2 乡镇3）
    /**
     * Tab index that the underline animation starts from. It is -1 until the first tab change, so
     * a first slide to tab 0 starts one tab width left of the strip.
     */
    private int prePos = -1;

    /**
     * Working selection inside the popup. Picking a higher level clears the lower ids, so
     * setTvArea() stops at the deepest level that was actually chosen.
     */
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;
    private String districtId;
    private String districtName;
    private String roomId;
    private String roomName;
    private ScrollView scrollView;
    private ListView content_listview;
    private AddressAdapter addressAdapter;
    /**
     * Tells parseResponse which list a getArea reply fills: 1 province, 2 city, 3 district, 4
     * town. It must be set before loadAddress is called, because the reply is handled by this
     * value alone.
     */
    private int selectLevel;//选择的地址级别
    private String skuNo;
    private String typeNo;
    private TranslateAnimation animation;
    /**
     * A quarter of the screen width, set in initTextView. On a 1080 px screen it is 270, so tab 2
     * starts at 540 px.
     */
    private int underLineWidth;

    private HashMap<String, ArrayList<AddressModel>> cityMap = new HashMap<>();//按上级id缓存已加载的下级地址
    /**
     * districtMap is keyed by city id and roomMap by district id. An empty list in roomMap marks a
     * district with no towns, so that district is finished without a new request.
     */
    private HashMap<String, ArrayList<AddressModel>> districtMap = new HashMap<>();
    private HashMap<String, ArrayList<AddressModel>> roomMap = new HashMap<>();

    /**
     * Snapshot of the last confirmed or located selection. setLastData or the location lookup fill
     * it, setInitAddress rebuilds the popup from it, and the upload sends its ids.
     */
    private ArrayList<AddressModel> lsProvinceList = new ArrayList<AddressModel>();
    private ArrayList<AddressModel> lsCityList = new ArrayList<AddressModel>();
    private ArrayList<AddressModel> lsDistrictList = new ArrayList<AddressModel>();
    private ArrayList<AddressModel> lsRoomList = new ArrayList<AddressModel>();

    /**
     * The names start as empty strings, so area text joined from them has blank parts until a
     * level is set.
     */
    private String lsProvinceName = "";
    private String lsProvinceId;
    private String lsCityName = "";
    private String lsCityId;
    private String lsDistrictName = "";
    private String lsDistrictId;
    private String lsRoomName = "";
    private String lsRoomId;
    private String customer_id;//选择终端所属的客户id
    private String dotType_no;//选择的终端类型id

    /**
     * While true, the next good location fix centres the map, places the marker and may look up
     * the area. The re-locate button sets it to true again.
     */
    private boolean isFirstLocation = true;
    private GeoCoder mSearch;
    /**
     * Set only by onMapStatusChangeFinish from the map centre. checkInPut refuses to save while
     * either is empty.
     */
    private String lat;
    private String lng;
    private MyLocationListenner myListener;
    private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.new_my_location);
    /**
     * When true (terminal), the confirm button is hidden, so the area is only set by picking down
     * to the deepest level available.
     */
    private boolean isAreaAll = false;//区域只能选到区或者可以选到乡镇
    /**
     * Set from the DirectlyActivity result. It is required for a direct-sale terminal and sent as
     * "deptNo".
     */
    private String deptNo;
    /**
     * Company id of the chosen owning customer. It filters the terminal-type list and is cleared
     * when direct sale is chosen.
     */
    private String ownSkuNo;
    /**
     * "0" is direct sale and "1" is customer-run, matching the rg_saleMode handler below.
     */
    private String saleMode = "0";//销售方式
    private String screentoneMode = "1";//终端性质
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized before setContentView inflates the layout that holds the map
        // view.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_create_client_or_dot);
        // initData must run before initView, because initView reads dataType to choose which form
        // to show.
        locationAddress();
        initData();
        initView();
    }

    //定位当前的地址信息
    private void locationAddress() {
        myListener = new MyLocationListenner();
        mLocationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setAddrType("all");
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    /**
     * Posts the parent id to the area endpoint; setInitAddress passes an empty pid to get
     * provinces. The reply is placed into a list by parseResponse according to selectLevel.
     */
    private void loadAddress(String pid) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("pid", pid);
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/customer/getArea.htk", data, "POST", "JSON");
    }

    //根据经纬度获取当前的地址信息
    private void getCustomerAreaInfoByLocation(double lng_longitude, double lat_latitude) {
        HashMap<String, Double> map = new HashMap<String, Double>();
        map.put("lng", lng_longitude);
        map.put("lat", lat_latitude);
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/customer/getAreaAndGradeData.htk", map, "POST", "JSON");
    }

    //初始化数据
    private void initData() {
        // A missing extra defaults to 1, the customer form.
        dataType = getIntent().getIntExtra("dataType", 1);
        CustomerItemModel linkmanItemModel = new CustomerItemModel();
        linkData.add(linkmanItemModel);
    }

    //加载当前用户的所属公司
    private void loadOwnClient() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/VisitManage/selectSKU.htk", data, "POST", "JSON");
    }

    /**
     * Looks up every view and shows the customer or terminal section by dataType. It also binds
     * the barcode list and wires all click and radio handlers; the company request is sent only
     * for customers.
     */
    private void initView() {
        setBaiduMap();
        TextView tv_title = (TextView) findViewById(R.id.client);
        LinearLayout linear_dot = (LinearLayout) findViewById(R.id.linear_dot);
        LinearLayout linear_client = (LinearLayout) findViewById(R.id.linear_client);
        //客户端视图
        edt_clientName = (EditText) findViewById(R.id.edt_clientName);
        tv_companyName = (TextView) findViewById(R.id.tv_companyName);
        tv_areaName = (TextView) findViewById(R.id.tv_areaName);
        tv_clientType = (TextView) findViewById(R.id.tv_clientType);
        tv_ownClientName = (TextView) findViewById(R.id.tv_ownClientName);
        //终端视图
        edt_dotName = (EditText) findViewById(R.id.edt_dotName);
        tv_dotType = (TextView) findViewById(R.id.tv_dotType);
        tv_dotAreaName = (TextView) findViewById(R.id.tv_dotAreaName);
        edt_dotArea = (EditText) findViewById(R.id.edt_dotArea);
        linear_ownClient = (LinearLayout) findViewById(R.id.linear_ownClient);
        linear_ownZhiYing = (LinearLayout) findViewById(R.id.linear_ownZhiYing);
        tv_ownZhiYingName = (TextView) findViewById(R.id.tv_ownZhiYingName);
        rg_saleMode = (RadioGroup) findViewById(R.id.rg_saleMode);
        rg_screentoneMode = (RadioGroup) findViewById(R.id.rg_screentoneMode);
        diver_ownClient = findViewById(R.id.diver_ownClient);
        diver_ownZhiYing = findViewById(R.id.diver_ownZhiYing);

        //公共视图
        edt_phototelephone = (EditText) findViewById(R.id.edt_phototelephone);
        edt_remark = (EditText) findViewById(R.id.edt_remark);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setText("保存");

        linear_contacts = (LinearLayout) findViewById(R.id.linear_contacts);
        linear_addContacts = (LinearLayout) findViewById(R.id.linear_addContacts);
        linear_addBarCode = (LinearLayout) findViewById(R.id.linear_addBarCode);
        edt_detailAddress = (EditText) findViewById(R.id.edt_detailAddress);
        // For a customer, the confirm button lets the area be set at any level, and the company is
        // loaded at once.
        if (1 == dataType) {
            isAreaAll = false;//客户可在任意级别确认区域
            linear_client.setVisibility(View.VISIBLE);
            findViewById(R.id.linear_remark).setVisibility(View.VISIBLE);
            linear_dot.setVisibility(View.GONE);
            tv_title.setText("新建客户");
            //加载所属公司
            loadOwnClient();
        } else {
            isAreaAll = true;
            linear_client.setVisibility(View.GONE);
            linear_dot.setVisibility(View.VISIBLE);
            findViewById(R.id.linear_remark).setVisibility(View.GONE);
            tv_title.setText("新建终端");//终端可以选到乡镇
        }
        lv_barCode = (MyListView) findViewById(R.id.lv_barCode);
        // Each barcode row shows the product name and two price fields whose edits write back into
        // the row's model. The list sent on save therefore carries the typed prices.
        barCodeAdapter = new ListCommonAdapter<BarcodeContentModel>(this, updateBarcodeList, R.layout.item_barcode) {
            @Override
            public void convert(ListCommonViewHolder holder, final BarcodeContentModel itemModel, final int position) {
                holder.setText(R.id.tv_barcodeName, itemModel.getProduct_name());
                String final_price = itemModel.getFinal_price();
                String initial_price = itemModel.getInitial_price();
                holder.getView(R.id.tv_delBarcode).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showAlertDialog(CreateClientOrDotActivity.this, "删除", "是否删除该进场条码", new DialogUtils.ClickCallBack() {
                            @Override
                            public void cancleClick() {

                            }

                            @Override
                            public void okClick() {
                                // position is the one captured at bind time. notifyDataSetChanged
                                // rebinds every row, so later deletes use fresh positions.
                                updateBarcodeList.remove(position);
                                barCodeAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
                CustomEditText edt_initial_price = (CustomEditText) holder.getView(R.id.edt_initial_price);
                final CustomEditText edt_final_price = (CustomEditText) holder.getView(R.id.edt_final_price);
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
                        if (edt_initial_price.getTag() == itemModel) itemModel.setInitial_price(s.toString());
                    }
                });
                // A reused row keeps the watchers of the barcode it showed before; the tag lets only
                // those of the barcode it shows now write.
                edt_final_price.setTag(itemModel);
                edt_initial_price.setTag(itemModel);
                // setText fires the watchers after the tag has been set, so they write the same
                // value back into this row's model.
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

        // The first contact row is added without a delete button. Deleting other rows leaves it as
        // child 0.
        addContactsLayout(true);//添加联系人的第一行数据对象
        tv_companyName.setOnClickListener(this);
        tv_clientType.setOnClickListener(this);
        tv_dotAreaName.setOnClickListener(this);
        tv_ownClientName.setOnClickListener(this);
        tv_dotType.setOnClickListener(this);
        tv_areaName.setOnClickListener(this);
        linear_ownZhiYing.setOnClickListener(this);
        findViewById(R.id.img_reLocation).setOnClickListener(this);
        linear_addContacts.setOnClickListener(this);
        linear_addBarCode.setOnClickListener(this);
        //滑动地图时防止ScrollView拦截滑动事件
        mapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        rg_saleMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching to direct sale clears the owning company id and the customer name.
                // customer_id stays set but is only sent for sale mode "1".
                if (checkedId == R.id.rb_zhiying) {//直营
                    saleMode = "0";
                    linear_ownClient.setVisibility(View.GONE);
                    diver_ownClient.setVisibility(View.GONE);
                    linear_ownZhiYing.setVisibility(View.VISIBLE);
                    diver_ownZhiYing.setVisibility(View.VISIBLE);
                    ownSkuNo = "";
                    tv_ownClientName.setText("");
                } else if (checkedId == R.id.rb_keying) {//客营
                    saleMode = "1";
                    linear_ownClient.setVisibility(View.VISIBLE);
                    diver_ownClient.setVisibility(View.VISIBLE);
                    linear_ownZhiYing.setVisibility(View.GONE);
                    diver_ownZhiYing.setVisibility(View.GONE);
                }
            }
        });
        // "1" for chain and "0" for store, sent as "screentoneMode".
        rg_screentoneMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_chain) {//连锁
                    screentoneMode = "1";
                } else if (checkedId == R.id.rb_store) {//门店
                    screentoneMode = "0";
                }
            }
        });

        btn_file.setOnClickListener(this);
    }

    //设置百度地图
    private void setBaiduMap() {
        mapView = (TextureMapView) findViewById(R.id.mapView);
        // Hides the map view's second child when it is an ImageView.
        View child = mapView.getChildAt(1);
        if (child != null && child instanceof ImageView) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        map = mapView.getMap();
        map.setMyLocationEnabled(true);
        // 地图初始化
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(15.0f));
        // 定位初始化
        if (mLocationClient != null) {
            closeLocClient();
        }
        mLocationClient = new LocationClient(this);
        if (myListener == null) {
            myListener = new MyLocationListenner();
        }
        // 注册定位监听
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        //返回百度经纬度坐标（bd09ll）
        option.setIsNeedAddress(true);
        option.setAddrType("all");
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        //定位请求间隔为0，即只定位一次
        option.setScanSpan(0);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // Every finished map move now updates lat/lng and the address field.
        map.setOnMapStatusChangeListener(this);
    }

    //添加联系人
    private void addContactsLayout(boolean isFrist) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_addcontacts, null);
        View linear_del = view.findViewById(R.id.linear_del);
        if (isFrist) {
            linear_del.setVisibility(View.GONE);
        } else {
            linear_del.setVisibility(View.VISIBLE);
        }
        linear_contacts.addView(view);
        setDeleteListener();
    }

    /**
     * Each delete removes its row by the index captured here, then rebinds all rows. Example: with
     * rows 0, 1 and 2, deleting row 1 calls removeViewAt(1), and the rebind gives the old row 2
     * index 1.
     */
    private void setDeleteListener() {
        int childCount = linear_contacts.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout Linear = (LinearLayout) linear_contacts.getChildAt(i);
            LinearLayout linear_del = (LinearLayout) Linear.findViewById(R.id.linear_del);
            TextView tv_delete = (TextView) linear_del.findViewById(R.id.tv_delete);
            final int finalI = i;
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linear_contacts.removeViewAt(finalI);
                    setDeleteListener();
                }
            });
        }
    }

    @Override
    public void LeftAction(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Re-locating sets the first-fix flag again and restarts the client. The earlier fix
            // removed the listener, so startLocClient registers a new one.
            case R.id.img_reLocation://定位
                isFirstLocation = true;
                startLocClient();
                break;
            case R.id.tv_companyName://所属公司
                // CreateClientItem serves several pickers; "selectType" picks which list it shows,
                // and "1" is the company list.
                Intent intent = new Intent(getApplicationContext(), CreateClientItem.class);
                intent.putExtra("selectType", "1");
                startActivityForResult(intent, REQUEST_ONE);
                break;
            case R.id.tv_areaName://区域
                selectAddress1();
                break;
            case R.id.tv_clientType://客户类型
                Intent intent2 = new Intent(getApplicationContext(), CreateClientItem.class);
                intent2.putExtra("selectType", "2");
                // Client types are scoped to the chosen company's skuNo. Picking a new company
                // clears the type in onActivityResult.
                intent2.putExtra("skuNo", skuNo);
                startActivityForResult(intent2, REQUEST_TWO);
                break;
            case R.id.tv_dotAreaName://终端区域

                selectAddress1();
                break;
            case R.id.tv_ownClientName://所属的客户
                Intent intent5 = new Intent(getApplicationContext(), CreateClientItem.class);
                intent5.putExtra("selectType", "5");
                startActivityForResult(intent5, REQUEST_FIVE);
                break;
            case R.id.linear_ownZhiYing://所属的直营部
                ToastUtils.showToast(this, "所属直营部添加");
                startActivityForResult(new Intent(this, DirectlyActivity.class), REQUEST_SEVEN);
                break;
            case R.id.tv_dotType://终端类型
                Intent intent6 = new Intent(getApplicationContext(), CreateClientItem.class);
                intent6.putExtra("selectType", "6");
                // The terminal-type list is filtered by the owning customer's company only when
                // one is known.
                if (!TextUtils.isEmpty(ownSkuNo)) {
                    intent6.putExtra("ownSkuNo", ownSkuNo);
                }
                startActivityForResult(intent6, REQUEST_SIX);
                break;
            case R.id.linear_addContacts://添加联系人
                // A new row is allowed only when every existing row has a name and a valid mobile
                // number. As a side effect this also rebuilds linkmanList.
                if (checkLinkManContents(false)) {
                    addContactsLayout(false);
                }
                break;
            case R.id.linear_addBarCode://添加进场条码
                Intent intent3 = new Intent(getApplicationContext(), AddBarcodeActivity.class);
                // The picker gets the ids already on the form, and its results are appended in
                // onActivityResult.
                barcodeid.clear();
                for (int i = 0; i < updateBarcodeList.size(); i++) {
                    BarcodeContentModel item = updateBarcodeList.get(i);
                    barcodeid.add(item.getId());
                }
                intent3.putExtra("ids", barcodeid);
                intent3.putExtra("showPrice", false);
                startActivityForResult(intent3, REQUEST_THREE);
                break;
            case R.id.btn_file://保存新建客户或终端
                // checkInPut also disables the save button for one second, so a quick second tap
                // does nothing.
                if (checkInPut()) {
                    upLoadCreateData();
                }
                break;
            // The four tab cases only switch the shown list to data already held, with no request.
            // They mark the tab as selected and slide the underline from the previous tab.
            case R.id.tv_province:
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
        }
    }

    /**
     * Slides the underline strip from tab prePos to tab currentPos and keeps it there. Example:
     * with width 270, going from 0 to 2 moves it from x 0 to x 540 in 150 ms. Nothing is animated
     * when both are equal.
     */
    private void spiderUnderLine(int prePos, int currentPos) {
        if (prePos != currentPos) {//点击的不是当前选中项
            animation = new TranslateAnimation(underLineWidth * (prePos), underLineWidth * (currentPos), 0,
                    0);
            animation.setFillAfter(true);
            animation.setDuration(150);
            pos_line.startAnimation(animation);
        }
    }

    /**
     * Builds a new full-screen popup on each call and points the tab fields at its views. Handlers
     * that use tv_province and the others therefore act on the latest popup.
     */
    private void selectAddress1() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_selectaddress_layout, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        tv_province = (TextView) view.findViewById(R.id.tv_province);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_district = (TextView) view.findViewById(R.id.tv_district);
        tv_room = (TextView) view.findViewById(R.id.tv_room);
        tv_sure = (TextView) view.findViewById(R.id.tv_sure);

        img_close = (ImageView) view.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without a saved city list sends the next open back to the province tab.
                if (lsCityList.size() == 0) {//若没有值默认选中province
                    currentPos = 0;
                }
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.linear_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lsCityList.size() == 0) {//若没有值默认选中province
                    currentPos = 0;
                }
                popupWindow.dismiss();
            }
        });
        // Terminal: the confirm button is hidden and the close icon is moved to the right edge.
        if (isAreaAll) {//终端
            tv_sure.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_close.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            img_close.setLayoutParams(layoutParams);
        } else {//客户
            tv_sure.setVisibility(View.VISIBLE);
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm needs at least a province. setTvArea() writes text down to the
                    // deepest non-empty id, and setLastData saves the picks as the snapshot.
                    if (TextUtils.isEmpty(provinceId)) {
                        ToastUtils.showToast(CreateClientOrDotActivity.this, "请选择区域");
                    } else {
                        setTvArea();//组拼区域信息
                        setLastData();//所有选择完成后记录本次选中的内容（如果没有确认则不记录，选到第几个记录到第几个）
                        popupWindow.dismiss();
                    }
                }
            });
        }
        pos_line = view.findViewById(R.id.pos_line);

        content_listview = (ListView) view.findViewById(R.id.content_listview);
        // Starts on cityList only as a placeholder; setInitAddress swaps in the right list at
        // once.
        addressAdapter = new AddressAdapter(this, cityList);
        content_listview.setAdapter(addressAdapter);
        content_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Handles a pick at the level shown. Each case checks the position against its
                // list, because that list may have been replaced since the row was drawn.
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
                            // The lower ids are cleared so a confirm now stops at the province.
                            provinceId = itemProvinceId;
                            cityId = "";
                            districtId = "";
                            roomId = "";
                            prePos = currentPos;
                            currentPos = 1;
                            setViewSelect(false, true, false, false);
                            spiderUnderLine(prePos, currentPos);
                            // A cache hit fills the city tab at once. A miss sets selectLevel 2
                            // and sends a request, and parseResponse then fills cityList and
                            // caches it under provinceId.
                            ArrayList<AddressModel> cityModels = cityMap.get(itemProvinceId);
                            if (cityModels != null) {//内存中有数据直接使用
                                cityList.clear();
                                cityList.addAll(cityModels);
                                addressAdapter.changeData(cityList, tv_city.getText().toString());
                            } else {//否则去请求获取拼接地址
                                selectLevel = 2;
                                loadAddress(itemProvinceId);
                            }

                        }
                        break;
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
                            cityId = itemCityId;
                            districtId = "";
                            roomId = "";
                            prePos = currentPos;
                            currentPos = 2;
                            setViewSelect(false, false, true, false);
                            spiderUnderLine(prePos, currentPos);
                            ArrayList<AddressModel> districtModels = districtMap.get(itemCityId);
                            if (districtModels != null) {//内存中有数据直接使用
                                districtList.clear();
                                districtList.addAll(districtModels);
                                addressAdapter.changeData(districtList, tv_district.getText().toString());
                            } else {//否则去请求获取拼接地址
                                selectLevel = 3;
                                loadAddress(itemCityId);
                            }
                        }
                        break;
                    case 2:
                        if (districtList != null && position < districtList.size()) {
                            tv_province.setVisibility(View.VISIBLE);
                            tv_city.setVisibility(View.VISIBLE);
                            tv_district.setVisibility(View.VISIBLE);
                            tv_room.setVisibility(View.VISIBLE);
                            // The district tab advances to the town level before it is known
                            // whether any towns exist.
                            AddressModel districtModel = districtList.get(position);
                            String itemDistrictId = districtModel.getId();
                            tv_district.setText(districtModel.getName());
                            ArrayList<AddressModel> roomModels = roomMap.get(itemDistrictId);
                            districtId = itemDistrictId;
                            roomId = "";
                            prePos = currentPos;
                            currentPos = 3;
                            if (roomModels != null) {//内存中有数据直接使用
                                // A district with no towns finishes the selection at district
                                // level. setTvArea(false) sets roomName and roomId to a space, and
                                // the next lines reset them to empty.
                                if (roomModels.size() == 0) {//若该区下面无乡镇则直接记录该地址
                                    setTvArea(false);
                                    roomName = "";
                                    roomList.clear();
                                    roomId = "";
                                    setLastData();
                                    popupWindow.dismiss();
                                    return;
                                }
                                roomList.clear();
                                tv_room.setText("请选择");
                                roomList.addAll(roomModels);
                                addressAdapter.changeData(roomList, tv_room.getText().toString());
                                setViewSelect(false, false, false, true);
                                spiderUnderLine(prePos, currentPos);
                            } else {//否则去请求获取拼接地址
                                selectLevel = 4;
                                loadAddress(itemDistrictId);
                            }

                        }
                        break;
                    case 3:
                        if (roomList != null && position < roomList.size()) {
                            AddressModel model = roomList.get(position);
                            tv_room.setText(model.getName());
                            roomName = model.getName();
                            roomId = model.getId();
                            prePos = currentPos;
                            // 4 marks that the deepest level was picked; setInitAddress turns it
                            // back into tab 3.
                            currentPos = 4;
                            setTvArea(true);
                            setLastData();
                            popupWindow.dismiss();
                        }
                        break;
                }

            }
        });

        tv_province.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_district.setOnClickListener(this);
        tv_room.setOnClickListener(this);

        // Sizes the four tabs and the underline and sets underLineWidth, which setInitAddress's
        // underline animation uses.
        initTextView();

        setInitAddress();
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Shown over the whole window, anchored to the title view.
        popupWindow.showAtLocation((View) findViewById(R.id.client), Gravity.NO_GRAVITY, 0, 0);

    }

    //设置初始选中目录值
    private void setInitAddress() {
        if (lsProvinceList == null || lsProvinceList.size() == 0) {//没有记录时请求省级列表
            selectLevel = 1;//确定本次请求获取的级别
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
            switch (currentPos) {
                case 4://若currentPos=4，说明已选到最底层，将currentPos置为tv_room的位置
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
                    if (TextUtils.isEmpty(lsProvinceName)) {//比如用户第一次没有点确定，这时数据还是空的
                        tv_province.setText("请选择");
                    } else {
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
            }
            // Slides the underline from the tab before the restored one into it.
            spiderUnderLine(currentPos - 1, currentPos);
        }
    }

    //保存已选中的基层地址
    private void setLastData() {
        lsProvinceName = provinceName;//记录上次选择的值
        lsProvinceId = provinceId;
        lsCityName = cityName;
        lsCityId = cityId;
        lsDistrictName = districtName;
        lsDistrictId = districtId;
        lsRoomName = roomName;
        lsRoomId = roomId;
        lsProvinceList.clear();
        lsCityList.clear();
        lsDistrictList.clear();
        lsRoomList.clear();
        lsProvinceList.addAll(provinceList);
        lsCityList.addAll(cityList);
        lsDistrictList.addAll(districtList);
        lsRoomList.addAll(roomList);
    }

    //获取手机宽
    private int getWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = ((WindowManager) getSystemService(WINDOW_SERVICE));
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    //初始化省、市、区、镇各控件宽度
    private void initTextView() {
        // Each tab gets a quarter of the screen width, laid left to right; a height of -1 is
        // MATCH_PARENT. The underline below is one tab wide and 2 px high, at the bottom left.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(getWidth() / 4, -1);
        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tv_province.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(getWidth() / 4, -1);
        params2.addRule(RelativeLayout.RIGHT_OF, tv_province.getId());
        tv_city.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(getWidth() / 4, -1);
        params3.addRule(RelativeLayout.RIGHT_OF, tv_city.getId());
        tv_district.setLayoutParams(params3);

        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(getWidth() / 4, -1);
        params4.addRule(RelativeLayout.RIGHT_OF, tv_district.getId());
        tv_room.setLayoutParams(params4);

        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(getWidth() / 4, 2);
        params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pos_line.setLayoutParams(params5);

        underLineWidth = getWidth() / 4;//下划线移动到指定地址的单位移动距离

        setViewSelect(true, false, false, false);
        tv_province.setVisibility(View.VISIBLE);
        tv_city.setVisibility(View.INVISIBLE);
        tv_district.setVisibility(View.INVISIBLE);
        tv_room.setVisibility(View.INVISIBLE);
    }

    private void setViewSelect(boolean province, boolean city, boolean district, boolean room) {
        tv_province.setSelected(province);
        tv_city.setSelected(city);
        tv_district.setSelected(district);
        tv_room.setSelected(room);
    }

    //客户 或者 终端添加接口
    private void upLoadCreateData() {
        showProgressDialog("正在保存...", true);
        String url = null;
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("create_emp_name", SharedPrefereceHelper.getString("realname", ""));//创建人名称
        data.put("create_emp_id", SharedPrefereceHelper.getString("oa_userid", ""));//创建人id
        //客户
        if (1 == dataType) {
            url = "/app/BaseVisitCreate/saveCustomer.htk";
            data.put("sku_no", skuNo);//公司id
            data.put("customer_name", edt_clientName.getText().toString().trim());//客户名字
            data.put("type_no", typeNo);//客户类型id
            data.put("remark", edt_remark.getText().toString());//备注
            data.put("adress", edt_detailAddress.getText().toString());//客户下方的adress 在终端为address
            data.put("area_name", tv_areaName.getText().toString());//区域名称
        } else {
            url = "/app/BaseVisitCreate/saveScreentone.htk";
            data.put("type_no", dotType_no);//终端类型id
            // For a customer-run terminal, the owning customer and company ids are sent only when
            // present. A direct-sale terminal sends the department instead.
            if ("1".equals(saleMode)) {//客营
                if (!TextUtils.isEmpty(customer_id)) {
                    data.put("customer_id", customer_id);//终端所属的客户id
                }
                if (!TextUtils.isEmpty(ownSkuNo)) {
                    data.put("sku_no", ownSkuNo);//终端所属的公司id
                }
            } else {
                data.put("deptNo", deptNo);//终端所属的直营部
            }
            data.put("saleMode", saleMode);//销售方式
            data.put("screentoneMode", screentoneMode);//终端性质
            data.put("name", edt_dotName.getText().toString());//终端名称
            data.put("screentone_area", edt_dotArea.getText().toString());//终端面积
            data.put("address", edt_detailAddress.getText().toString());//客户下方的adress 在终端为address
            data.put("area_name", tv_dotAreaName.getText().toString());//区域名称
        }
        // Snapshot ids are sent, so levels browsed in the popup but not confirmed are left out.
        data.put("mss_city", lsCityId);//市ID
        data.put("mss_province", lsProvinceId);//省id
        data.put("mss_area", lsDistrictId);//区id
        data.put("mss_town", lsRoomId);//乡镇id
        data.put("lng", lng);//经度
        data.put("lat", lat);//纬度

        data.put("faxaphone", edt_phototelephone.getText().toString().trim());//照相固话

        data.put("linkman", linkmanList);
        data.put("product_no", updateBarcodeList);

        Gson gson = new Gson();
        String datajson = gson.toJson(data);
        HashMap<String, String> datas = new HashMap<String, String>();
        datas.put("data", datajson);
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, url, datas, "POST", "JSON");
    }

    /**
     * Returns true only when every check passes. It checks the type-specific fields first, then
     * the detail address, the map position, the contact rows and the barcode purchase prices. The
     * first failure shows a toast and returns false.
     */
    private boolean checkInPut() {
        btn_file.setEnabled(false);
        btn_file.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_file.setEnabled(true);
            }
        }, 1000);
        edt_phototelephone.getText().toString().trim();
        String clientName;
        String adr = edt_detailAddress.getText().toString().trim();
        String dotName;
        String dotType;
        String dotArea;
        String dotAreaName;

        if (1 == dataType) {
            // Despite its name, clientName holds the customer's area text here.
            clientName = tv_areaName.getText().toString().trim();
            String companyName = tv_companyName.getText().toString().trim();
            String clientName1 = edt_clientName.getText().toString().trim();
            String clientType = tv_clientType.getText().toString().trim();
            if (Tool.isEmpty(companyName)) {
                Toast.makeText(CreateClientOrDotActivity.this, "请选择所属公司!!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (Tool.isEmpty(clientName)) {
                Toast.makeText(CreateClientOrDotActivity.this, "请选择客户区域!!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (Tool.isEmpty(clientName1)) {
                Toast.makeText(CreateClientOrDotActivity.this, "请输入客户名称!!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (Tool.isEmpty(clientType)) {
                Toast.makeText(CreateClientOrDotActivity.this, "请选择客户类型!!", Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            String dotClientName = tv_ownClientName.getText().toString().trim();
            dotName = edt_dotName.getText().toString().trim();
            dotType = tv_dotType.getText().toString().trim();
            dotArea = edt_dotArea.getText().toString().trim();
            dotAreaName = tv_dotAreaName.getText().toString().trim();
            // An owning customer is required only for customer-run terminals, and a department
            // only for direct sale.
            if (Tool.isEmpty(dotClientName) && "1".equals(saleMode)) {//客营时必须选择所属客户
                Toast.makeText(CreateClientOrDotActivity.this, "请选择终端所属客户!!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (Tool.isEmpty(deptNo) && "0".equals(saleMode)) {//直营时必须选择所属直营店
                Toast.makeText(CreateClientOrDotActivity.this, "请选择所属直营店!!", Toast.LENGTH_SHORT).show();
                return false;
            }else if (Tool.isEmpty(dotName)) {
                Toast.makeText(CreateClientOrDotActivity.this, "请输入终端名称!!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (Tool.isEmpty(dotType)) {
                Toast.makeText(CreateClientOrDotActivity.this, "请选择终端类型!!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (Tool.isEmpty(dotArea)) {
                Toast.makeText(CreateClientOrDotActivity.this, "请输入终端面积!!", Toast.LENGTH_SHORT).show();
                return false;
            } else if (Tool.isEmpty(dotAreaName)) {
                Toast.makeText(CreateClientOrDotActivity.this, "请选择终端区域!!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (Tool.isEmpty(adr)) {
            Toast.makeText(CreateClientOrDotActivity.this, "请选择填写详细地址!!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (Tool.isEmpty(lat) || Tool.isEmpty(lng)) {
            Toast.makeText(CreateClientOrDotActivity.this, "请在地图上定位终端所在位置", Toast.LENGTH_SHORT).show();
            return false;
        } else if (checkLinkManContents(true)) {
            for (int i = 0, linkmanListSize = updateBarcodeList.size(); i < linkmanListSize; i++) {
                BarcodeContentModel barcodeContentModel = updateBarcodeList.get(i);
                if (TextUtils.isEmpty(barcodeContentModel.getInitial_price())) {//进货价格可能没修改过，无法在修改时赋值，需在保存前判断是否为空
                    ToastUtils.showToast(this, "请填写进货价");
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    //检查联系人内容
    private boolean checkLinkManContents(boolean isSave) {
        linkmanList.clear();
        int childCount = linear_contacts.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout Linear = (LinearLayout) linear_contacts.getChildAt(i);
            LinearLayout linear_linkMan = (LinearLayout) Linear.findViewById(R.id.linear_linkMan);
            LinearLayout linear_phone = (LinearLayout) Linear.findViewById(R.id.linear_phone);
            EditText edt_contacts = (EditText) linear_linkMan.findViewById(R.id.edt_contacts);
            EditText edt_contactsPhone = (EditText) linear_phone.findViewById(R.id.edt_contactsPhone);
            if (TextUtils.isEmpty(edt_contacts.getText().toString())) {
                String toastString;
                if (isSave) {
                    toastString = "请填写空白的联系人后再保存！！";
                } else {
                    toastString = "请填写空白的联系人后再添加！！";
                }
                Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
                return false;
            }
            String phoneNum = edt_contactsPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNum)) {
                String toastString;
                if (isSave) {
                    toastString = "请填写空白的联系人电话后再保存！！";
                } else {
                    toastString = "请填写空白的联系人电话后再添加！！";
                }
                Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
                return false;
            } else if (!CommonUtil.isMobile(phoneNum)) {
                ToastUtils.showToast(this, "请填写正确的联系人手机号码");
                return false;
            }
            CustomerItemModel customerItemModel = new CustomerItemModel();
            customerItemModel.setLinkman(edt_contacts.getText().toString().trim());
            customerItemModel.setLinkmanMobile(edt_contactsPhone.getText().toString().trim());
            linkmanList.add(customerItemModel);
        }
        return true;
    }

    @Override
    public void parseResponse(NBRequest1 request1) {
        dismissProgressDialog();
        JSONObject json = request1.getJSONObject();
        if (json != null) {
            Log.d("json", json.toString());
            boolean success = json.optBoolean("success");
            if (success) {
                if (request1.getUrl().equals("/app/VisitManage/selectSKU.htk")) {
                    JSONArray jsonArray = json.optJSONArray("msg");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        try {
                            // Only the first company in the reply is used.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            tv_companyName.setText(jsonObject.optString("skuName"));
                            skuNo = jsonObject.optString("skuNo");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (request1.getUrl().equals("/app/BaseVisitCreate/saveCustomer.htk") || request1.getUrl().equals("/app/BaseVisitCreate/saveScreentone.htk")) {
                    //保存成功
                    Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                    // Tells the caller that a record was created, then closes.
                    setResult(RESULT_OK);
                    finish();
                } else if (request1.getUrl().equals("/app/customer/getArea.htk")) {
                    JSONArray data = json.optJSONArray("data");
                    ArrayList<AddressModel> addressList = new ArrayList<AddressModel>();
                    try {
                        if (data != null) {
                            for (int i = 0, length = data.length(); i < length; i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                jsonObject.optInt("level");
                                AddressModel model = new AddressModel();
                                model.setId(jsonObject.optString("id"));
                                model.setParentId(jsonObject.optString("parentId"));
                                model.setShortName(jsonObject.optString("shortName"));
                                model.setName(jsonObject.optString("name"));
                                model.setLatitude(jsonObject.optString("latitude"));
                                model.setLongitude(jsonObject.optString("longitude"));
                                addressList.add(model);
                            }
                            // selectLevel, set before the request, decides which list receives the
                            // reply. The adapter is given the current tab's text to mark.
                            if (selectLevel == 1) {
                                provinceList.clear();
                                provinceList.addAll(addressList);
                                addressAdapter.changeData(provinceList, tv_province.getText().toString());
                            } else if (selectLevel == 2) {
                                cityList.clear();
                                cityList.addAll(addressList);
                                addressAdapter.changeData(cityList, tv_city.getText().toString());
                                // Cached under the current provinceId, so picking this province
                                // again skips the request.
                                cityMap.put(provinceId, addressList);
                            } else if (selectLevel == 3) {
                                districtList.clear();
                                districtList.addAll(addressList);
                                addressAdapter.changeData(districtList, tv_district.getText().toString());
                                districtMap.put(cityId, addressList);
                            } else if (selectLevel == 4) {
                                // No towns under the district: the area is finished at district
                                // level, and the empty list is cached so the next pick of this
                                // district finishes without a request.
                                if (addressList.size() == 0) {
                                    setTvArea(false);
                                    roomId = "";
                                    roomList.clear();
                                    roomName = "";
                                    roomMap.put(districtId, addressList);
                                    setLastData();
                                    popupWindow.dismiss();
                                } else {
                                    roomList.clear();
                                    tv_room.setText("请选择");
                                    roomList.addAll(addressList);
                                    addressAdapter.changeData(roomList, tv_room.getText().toString());
                                    setViewSelect(false, false, false, true);
                                    spiderUnderLine(prePos, currentPos);
                                    roomMap.put(districtId, addressList);
                                }
                            }
                        } else if (selectLevel == 4 && addressList.size() == 0) {//此时发送的为区id获取乡镇
                            setTvArea(false);//直接用选择的区为条件
                            roomId = "";
                            roomList.clear();
                            roomName = "";
                            roomMap.put(districtId, addressList);
                            setLastData();
                            popupWindow.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (request1.getUrl().equals("/app/customer/getAreaAndGradeData.htk")) { //根据经纬度获取的区域信息
                    // Each element holds one area level (1 to 4) and the list for that level's
                    // tab. Both the snapshot and the working ids are filled so the popup opens at
                    // the located place and the upload sends its ids. Example: three elements
                    // leave currentPos at 2, so the popup opens on the district tab.
                    JSONArray data = json.optJSONArray("data");
                    if (data != null) {
                        int length = data.length();
                        for (int i = 0; i < length; i++) {
                            currentPos = i;
                            try {
                                JSONObject jsonObject = data.getJSONObject(i);
                                JSONObject areaBean = jsonObject.optJSONObject("area");
                                String areaBeanId = areaBean.optString("id");
                                String areaBeanName = areaBean.optString("name");
                                int areaBeanLevel = areaBean.optInt("level");
                                JSONArray areaList = jsonObject.optJSONArray("areaList");
                                ArrayList<AddressModel> addressModelArrayList = new ArrayList<>();
                                if (areaList != null) {
                                    int areaListLength = areaList.length();
                                    for (int j = 0; j < areaListLength; j++) {
                                        JSONObject addressJson = areaList.getJSONObject(j);
                                        AddressModel model = new AddressModel();
                                        model.setId(addressJson.optString("id"));
                                        model.setParentId(addressJson.optString("parentId"));
                                        model.setShortName(addressJson.optString("shortName"));
                                        model.setName(addressJson.optString("name"));
                                        model.setLatitude(addressJson.optString("latitude"));
                                        model.setLongitude(addressJson.optString("longitude"));
                                        addressModelArrayList.add(model);
                                    }
                                }
                                if (areaBeanLevel == 1) {
                                    lsProvinceId = areaBeanId;
                                    lsProvinceName = areaBeanName;
                                    provinceId = areaBeanId;
                                    provinceName = areaBeanName;
                                    lsProvinceList.clear();
                                    lsProvinceList.addAll(addressModelArrayList);

                                } else if (areaBeanLevel == 2) {
                                    lsCityId = areaBeanId;
                                    lsCityName = areaBeanName;
                                    cityName = areaBeanName;
                                    cityId = areaBeanId;
                                    lsCityList.clear();
                                    lsCityList.addAll(addressModelArrayList);
                                } else if (areaBeanLevel == 3) {
                                    lsDistrictId = areaBeanId;
                                    lsDistrictName = areaBeanName;
                                    districtName = areaBeanName;
                                    districtId = areaBeanId;
                                    lsDistrictList.clear();
                                    lsDistrictList.addAll(addressModelArrayList);
                                } else if (areaBeanLevel == 4) {
                                    lsRoomId = areaBeanId;
                                    lsRoomName = areaBeanName;
                                    roomId = areaBeanId;
                                    roomName = areaBeanName;
                                    lsRoomList.clear();
                                    lsRoomList.addAll(addressModelArrayList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (dataType == 1) {
                            // Joined with spaces. With no town, the text ends in a space, which
                            // the trimmed checks in checkInPut ignore.
                            tv_areaName.setText(lsProvinceName + " " + lsCityName + " " + lsDistrictName + " " + lsRoomName);
                        } else {
                            tv_dotAreaName.setText(lsProvinceName + " " + lsCityName + " " + lsDistrictName + " " + lsRoomName);
                        }
                    }
                }
            } else {
                Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the area text from the tab labels, stopping at the first empty id. Example: with
     * province and city ids set and an empty district id, only the province and city names are
     * shown.
     */
    private void setTvArea() {
        provinceName = tv_province.getText().toString();
        cityName = tv_city.getText().toString();
        districtName = tv_district.getText().toString();
        roomName = tv_room.getText().toString();
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(provinceId)) {
            sb.append(provinceName);
            if (!TextUtils.isEmpty(cityId)) {
                sb.append(" " + cityName);
                if (!TextUtils.isEmpty(districtId)) {
                    sb.append(" " + districtName);
                    if (!TextUtils.isEmpty(roomId)) {
                        sb.append(" " + roomName);
                    }
                }
            }
        }
        if (1 == dataType) {
            tv_areaName.setText(sb.toString());
        } else {
            tv_dotAreaName.setText(sb.toString());
        }
    }

    //按已选的省市区（及乡镇）组拼区域信息
    private void setTvArea(boolean isHaveRoom) {
        StringBuilder sb = new StringBuilder();
        provinceName = tv_province.getText().toString();
        sb.append(provinceName).append(" ");
        cityName = tv_city.getText().toString();
        sb.append(cityName).append(" ");
        districtName = tv_district.getText().toString();
        sb.append(districtName);
        if (isHaveRoom) {
            roomName = tv_room.getText().toString();
            sb.append(" ").append(roomName);
        } else {
            roomName = " ";
            roomId = " ";
        }
        if (2 == dataType) {
            tv_dotAreaName.setText(sb.toString());
        } else {
            tv_areaName.setText(sb.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored. The codes match those passed to
        // startActivityForResult in onClick. Only REQUEST_SEVEN also checks resultCode.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_ONE://客户所属公司
                    // A new company clears the client type, because types are listed per company.
                    skuNo = data.getStringExtra("skuNo");
                    tv_companyName.setText(data.getStringExtra("skuName"));
                    typeNo = "";
                    tv_clientType.setText("");
                    break;
                case REQUEST_TWO://客户类型
                    typeNo = data.getStringExtra("typeNo");
                    tv_clientType.setText(data.getStringExtra("typeName"));
                    break;
                case REQUEST_THREE://进场条码
                    // New barcodes are appended to those already on the form; the picker was given
                    // their ids so it can leave them out.
                    ArrayList<ItemBarcode> barcodeList = data.getParcelableArrayListExtra("barcodeList");
                    if (barcodeList != null && barcodeList.size() != 0) {
                        for (int i = 0; i < barcodeList.size(); i++) {
                            ItemBarcode barcodeItem = barcodeList.get(i);
                            BarcodeContentModel barcodeContentModel = new BarcodeContentModel();
                            barcodeContentModel.setCreate_emp_id(SharedPrefereceHelper.getString("oa_userid", ""));
                            barcodeContentModel.setCreate_emp_name(SharedPrefereceHelper.getString("realname", ""));
                            barcodeContentModel.setId(barcodeItem.getId());
                            barcodeContentModel.setProduct_name(barcodeItem.getProductName());
                            // Only the purchase price is copied over. checkInPut requires it for
                            // each row before saving.
                            barcodeContentModel.setInitial_price(barcodeItem.getInitialPrice());
                            updateBarcodeList.add(barcodeContentModel);
                        }
                        barCodeAdapter.notifyDataSetChanged();
                    }

                    break;
                case REQUEST_FIVE://选择终端所属客户
                    customer_id = data.getStringExtra("customer_id");
                    String ownCompany_name = data.getStringExtra("customer_name");
                    ownSkuNo = data.getStringExtra("ownSkuNo");
                    tv_ownClientName.setText(ownCompany_name);
                    break;
                case REQUEST_SIX://选择终端类型
                    String dotTypeName = data.getStringExtra("dotTypeName");
                    dotType_no = data.getStringExtra("dotType_no");
                    tv_dotType.setText(dotTypeName);
                    break;
                case REQUEST_SEVEN://所属直营店
                    if (RESULT_OK == resultCode) {
                        deptNo = data.getStringExtra("deptNo");
                        String name = data.getStringExtra("name");
                        tv_ownZhiYingName.setText(name);
                    }
                    break;
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    //反编码返回的地址信息
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {//未找到结果
            ToastUtils.showToast(this, "抱歉，未能找到结果");
            return;
        }
        String newAddress = result.getAddress();
        edt_detailAddress.setText(newAddress);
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

    //通过经纬度获取当前的详细地址信息
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        LatLng centerLat = mapStatus.target;
        lat = String.valueOf(centerLat.latitude);
        lng = String.valueOf(centerLat.longitude);
        ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(centerLat);
        mSearch.reverseGeoCode(option);
    }

    //百度地图当前位置
    private class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mapView == null) {
                return;
            }
            int locType = location.getLocType();
            //排除定位失败的返回码（162~167为服务端定位失败）
            if ((BDLocation.TypeNetWorkException != locType) && (BDLocation.TypeCriteriaException != locType) && (BDLocation.TypeOffLineLocationFail != locType)
                    && ((161 >= locType) || (locType >= 168))) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Stops the client and drops the listener, so relocating needs startLocClient to
                // register again.
                closeLocClient();
                if (isFirstLocation) {
                    isFirstLocation = false;//第一次定位使之只会执行一次
                    //若没有选择区域则自动定位当前的区域信息
                    if (TextUtils.isEmpty((1 == dataType ? tv_areaName : tv_dotAreaName).getText().toString().trim())) {
                        // Only when no area has been chosen yet, so a manual choice is kept.
                        getCustomerAreaInfoByLocation(longitude, latitude);//通过经纬度来获取国家行政区域信息
                    }
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    OverlayOptions ooA = new MarkerOptions().position(ll).icon(bdA)
                            .zIndex(9).draggable(true);
                    // Adds a draggable marker with a "current position" label at the fix.
                    Marker mMoveMarker = (Marker) (map.addOverlay(ooA));
                    TextView textView = new TextView(CreateClientOrDotActivity.this);
                    textView.setText("当前位置");
                    InfoWindow mInfoWindow = new InfoWindow(textView, ll, -47);
                    map.showInfoWindow(mInfoWindow);
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                    // Panning to the fix ends in onMapStatusChangeFinish, which stores lat/lng and
                    // fills the address.
                    map.animateMapStatus(u);
                }

            } else {
                Toast.makeText(CreateClientOrDotActivity.this, "定位失败，请检查是否打开定位权限并重新定位！！", Toast.LENGTH_SHORT).show();
                return;
            }

        }
    }

    // 启动定位
    private void startLocClient() {
        if (myListener == null) {
            myListener = new MyLocationListenner();
        }
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();
    }

    // 停止定位
    private void closeLocClient() {
        mLocationClient.stop();
        if (myListener != null) {
            mLocationClient.unRegisterLocationListener(myListener);
            myListener = null;
        }
    }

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

        // Stops location before the map view is destroyed, so a late fix has no map left to draw
        // on.
        closeLocClient();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        mLocationClient.stop();
        mSearch.destroy();
        super.onDestroy();
    }

    /**
     * Scrolls the popup's address list; content_listview is only set once selectAddress1 has run.
     */
    public void setSelectItemTop(int position) {
        content_listview.smoothScrollToPosition(position);
    }

    private static final boolean DOT_AREA_TYPE = true;
    private static final boolean CLIENT_AREA_TYPE = false;
    /**
     * Divider views shown and hidden together with the owning-customer and department rows when
     * the sale mode changes.
     */
    private View diver_ownZhiYing;
    private View diver_ownClient;
}
