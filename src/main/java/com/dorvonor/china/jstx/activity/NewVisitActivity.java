/*
 * Runs the screen for a single store visit. It loads the visit from the server, shows the store on
 * a Baidu map beside the phone's own fix, and lets the user sign in with location (adding a photo
 * when the first attempt is answered with status 2). While visiting, the user can edit product
 * prices and counts in a table, add competitor rows and visit photos, place an order, and submit a
 * leave summary. Replies to NBRequest1 calls are handled in parseResponse, and the threaded
 * sign-in upload reports through sign_handler; both update status and then call setSignStatusView,
 * which decides which controls are shown and whether table cells can be edited. On back, unsent
 * product and competitor edits are stored in CacheManager under keys built from visitNo, and
 * setUIData restores them on the next load.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.dorvonor.china.chatnet.FileUploadUtil;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.adapter.MattersSingleSelectAdapter;
import com.dorvonor.china.jstx.model.ItemBarcode;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.NewCompetitorModel;
import com.dorvonor.china.jstx.model.NewProductModel;
import com.dorvonor.china.jstx.model.OrderPlaceModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.CacheData;
import com.dorvonor.china.jstx.tools.CacheManager;
import com.dorvonor.china.jstx.tools.CommonUtil;
import com.dorvonor.china.jstx.tools.DateUtil;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.MyGridView;
import com.dorvonor.china.jstx.view.table_recyclerview.AutoScaleTextView;
import com.dorvonor.china.jstx.view.table_recyclerview.DividerItemDecoration;
import com.dorvonor.china.jstx.view.table_recyclerview.FreeRecyclerView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.HeaderWrapper;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.TabAdapter;
import com.dorvonor.china.view.CustomEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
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
 * All buttons of the screen share the single onClick switch below, keyed by view id; grid, table,
 * dialog and map callbacks use their own anonymous listeners.
 */
public class NewVisitActivity extends NBActivity1 implements View.OnClickListener {
    /**
     * EXIST_NONE and EXIST_ORDER are the two values compared with orderFormStatus: the add-product
     * button tells the barcode screen about an existing order, and a cleared order resets the
     * status to EXIST_NONE.
     */
    private static final int EXIST_NONE =0;
    private static final int EXIST_ORDER=1;

    /**
     * Passed in by the caller and sent with every request as the store key; it is also handed to
     * every screen opened from here.
     */
    private String screentoneNo;
    private String screentoneName;
    /**
     * Identifies the visit in requests and is the prefix of the CacheManager keys and cache-file
     * names used to park unsent edits.
     */
    private String visitNo;
    /**
     * Set by the visit load, by a successful sign-in (to 1) and by a successful leave submit (to
     * 2); onBindData, the click handlers and setSignStatusView all read it to decide what may be
     * edited.
     */
    private int status;//签到状态：0-未签到，1-拜访中，2-已离店
    /**
     * Comes from the visit load or from the sign-in reply, and is sent with competitor, photo,
     * order and leave requests.
     */
    private String signNo;
    private int orderFormStatus;//下单状态（1-已下单）
    /**
     * Defaults to false when the caller passes no extra, so the screen then opens read-only.
     */
    private boolean isEditable;//标志是否进入到该activity可以进行编辑


    private TextView tv_barcodeNum;
    private TextView tv_signInTime,tv_signIn;
    private View linear_signOut;
    private ScrollView scroll;
    private LinearLayout ll_content;
    private MyGridView gv_pic;
    private View img_addPhoto;
    private View img_addProduct;
    private View img_addCompetitor;
    private EditText edt_checkOutContent;//离店小结内容编辑

    private FreeRecyclerView recycler_tab_product;//产品tab
    private FreeRecyclerView recycler_tab_competitor;//竞品tab

    private HeaderWrapper productHeaderWrapper;
    private HeaderWrapper competitorHeaderWrapper;
    private View tv_clearContent;

    /**
     * One layout per cell of a product row. onBindData reads getTab_tv() slot 0 as the production
     * date, slots 1 to 5 as CustomEditText inputs and slot 6 as the order total, so the five edit
     * layouts here must stay in step with those slots and with the column constants below.
     */
    private int[] productLayoutIds = {
            R.layout.item_visit_product_name,
            R.layout.item_visit_product_date,
            R.layout.item_common_edt_80w51h,
            R.layout.item_common_edt_80w51h,
            R.layout.item_common_edt_80w51h,
            R.layout.item_common_edt_80w51h,
            R.layout.item_common_edt_80w51h,
            R.layout.item_common_tv_100w51h};//分别是品名，出产日期，单价，特价，搭赠，库存，销量

    /**
     * Competitor cells are all plain text views, because competitor rows are edited in
     * NewCompetitorActivity, not in place.
     */
    public static final int[] competitorLayoutIds = {
            R.layout.item_visit_product_name,
            R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h,
            R.layout.item_common_tv_80w51h};//分别是品牌名称，出厂日期，单价，特价，搭赠，库存，销量

    /**
     * productList is the table's backing list. productMap indexes the same NewProductModel objects
     * by productNo, so an edit made through either one is seen by both; products without a
     * productNo live only in the list.
     */
    private ArrayList<NewProductModel> productList = new ArrayList<>();
    private ArrayList<NewCompetitorModel> competitorList = new ArrayList<>();

    private HashMap<String, NewProductModel> productMap = new HashMap<>();//产品map

    /**
     * Column indexes of the editable product cells. They are the getTab_tv() slots that the bind
     * loops walk from UNIT_COUNT to SALE_COUNT, and the column that MyTextWatcher passes to
     * setAndReturnInputMessage to choose which model field to write.
     */
    private int UNIT_COUNT = 1;
    private int BARGAIN_COUNT = 2;//特价
    private int AMAZING_COUNT = 3;//搭赠
    private int STOCK_COUNT = 4;
    private int SALE_COUNT = 5;
    /**
     * True while a location run should end by offering to save the fix as the store's address; the
     * listener clears it on the first good fix, so each run asks at most once.
     */
    private boolean isCollectInfo = false;

    private View linear_outAndOrder;
    private View linear_placeOrder;
    private TextView tv_placeOrder;
    private ImageView img_signPic;//实现点击按钮拍照
    /**
     * Full-size camera output path, set in getPicFromCamera and read back in onActivityResult as
     * the source for compression.
     */
    private String defaultPath;
    /**
     * Compressed sign-in photo shown in the sign-in failure dialog; an empty value means no photo
     * has been taken for the next signed attempt.
     */
    private String showPicAddress;
    /**
     * Compressed copy that is either uploaded as a visit photo or sent with a photo sign-in.
     */
    private String compressFileAddress;

    /**
     * Request codes for startActivityForResult; onActivityResult matches on them, so each must
     * stay distinct.
     */
    private final int REQUEST_ADD_COMPETITOR = 1;
    private final int GET_PHOTO_FROM_CAMERA = 2;
    private final int REQUEST_ADD_BARCODE = 3;
    private final int REQUEST_BACK_INFO = 4;
    private final int REQUEST_ADD_ORDER = 5;

    /**
     * Message codes that the background sign-in thread sends to sign_handler.
     */
    private final int SIGN_IN_SUCCESS = 11;//签到成功
    private final int SIGN_IN_FAIL = 12;//签到异常
    private final int SIGN_IN_ERROR = 13;//错误的信息提示

    /**
     * Chooses the folder a camera shot goes into and whether the compressed result feeds the
     * sign-in dialog (true) or a visit-photo upload (false).
     */
    private boolean isSignIn;
    private TextView tv_allCount;
    private TextView tv_countUser;
    private TextView tv_reupload;
    private TextView tv_type,tv_area;
    /**
     * typeNameList and typeNoList are filled in step from the promotion-type reply, so the index
     * chosen in the type dialog picks the matching id.
     */
    private ArrayList<String> typeNameList = new ArrayList<>();
    private String typeNo;//即将上传图片的分类id
    private ArrayList<String> typeNoList = new ArrayList<>();
    private MattersSingleSelectAdapter typeAdapter;
    private String addrStr;
    /**
     * Coordinates and address from a collection run are kept in these "1" fields until the server
     * accepts updateAddress; only then are they copied into screentoneLat and screentoneLng.
     */
    private String screentoneLat1;
    private String screentoneLng1;
    private String screentoneLat;
    private String screentoneLng;
    /**
     * Empty until the listener gets a first good fix; sign-in is refused while either of these is
     * empty.
     */
    private String latitude;//手机定位唯一地址，拜访签到使用
    private String longitude;
    private InputMethodManager imm;
    private CacheManager cacheManager;
    private String leaveContent;//离店小结内容
    /**
     * Entries of the form "lat,lng,name"; the listener draws one labelled marker per well-formed
     * entry.
     */
    private ArrayList<String> locationAndNameList;
    /**
     * imgList holds thumbnail URLs shown in the grid, and imgBigList holds original URLs at the
     * same indexes for the full-screen preview.
     */
    private ArrayList<String> imgList = new ArrayList<>();
    private ArrayList<String> imgBigList = new ArrayList<>();

    /**
     * saveDir receives raw visit-photo shots and compressAddress their compressed copies;
     * picAddress holds both the raw and the compressed sign-in shots.
     */
    private String saveDir = CommonUtil.getSDPath() + File.separator + "visitPicture" + File.separator;
    private String compressAddress = CommonUtil.getSDPath() + File.separator + "VisitCompressPicture" + File.separator;
    private String picAddress = CommonUtil.getSDPath() + File.separator + "SignInPic" + File.separator;
    private String signTime;
    private ListCommonAdapter picAdapter;
    /**
     * Positions the caller passed in, -1 when missing; setBack returns them so the caller can find
     * the visit entry to refresh.
     */
    private int innerPos;
    private int outPos;
    /**
     * Set on sign-in success and leave success; setBack only sets an OK result when this is true.
     */
    private boolean visitStatusChanged = false;
    /**
     * Seeds the date picker with a product's stored production date, or with today when none is
     * stored.
     */
    private Calendar mCalendar;
    private SimpleDateFormat format;
    private BaiduMap map;
    private TextureMapView mapView;
    private LocationClient mLocClient;
    private VisitLocationListener myListener;
    /**
     * Makes the listener redraw markers and recenter only on the first good fix of each location
     * run; startLocClient sets it back to true.
     */
    private boolean isFirstLocation = true;


    /**
     * Built as a field while the activity is constructed on the main thread, so handleMessage runs
     * there even though signIn posts from a worker thread.
     */
    private Handler sign_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SIGN_IN_SUCCESS:
                    Toast toast = new Toast(NewVisitActivity.this);
                    View toastView = LayoutInflater.from(NewVisitActivity.this).inflate(R.layout.custom_toast_view, null);
                    toast.setView(toastView);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // A successful sign-in moves the visit to status 1, which unlocks the table
                    // cells and the visit controls.
                    status = 1;
                    visitStatusChanged = true;


                    // Deletes the local sign-in photo folder once signing in has succeeded; the
                    // grid shows server URLs, so it does not depend on these files.
                    if (!TextUtils.isEmpty(picAddress)) {
                        File file = new File(picAddress);
                        if (file.exists()) {

                            picAdapter.notifyDataSetChanged();
                            Tool.deleteDirWihtFile(file);
                        }
                    }

                    // Rebinds the adapters and switches the controls to the signed-in layout for
                    // status 1.
                    setSignStatusView(status);
                    break;
                case SIGN_IN_FAIL:
                    showSignFailDialog();
                    break;
                case SIGN_IN_ERROR:
                    // msg.obj is null when the reply body was empty or the upload threw an
                    // IOException, so those cases fall back to the generic text.
                    String errorInfo = (String) msg.obj;
                    if (TextUtils.isEmpty(errorInfo)) {
                        ToastUtils.showToast(NewVisitActivity.this, "签到异常！！");
                    } else {
                        ToastUtils.showToast(NewVisitActivity.this, errorInfo);
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: intent data must be read before initView uses screentoneName, views
        // must be found before listeners are set, and the adapters created after initData must
        // exist before its reply reaches setSignStatusView and notifies them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_visit);
        getIntentData();
        initTools();
        initView();
        initData();
        loadPhotoType();
        setListener();
        setImageAdapter();
        setProductData();
        setCompetitorData();
    }

    private void setImageAdapter() {

        // The adapter is bound to the imgList object itself, so later code clears or inserts into
        // that same list and then calls notifyDataSetChanged instead of replacing it.
        picAdapter = new ListCommonAdapter<String>(this, imgList, R.layout.item_pic_177) {
            @Override
            public void convert(ListCommonViewHolder holder, String path, int position) {
                ImageView img_pic = holder.getView(R.id.img_pic);
                Glide.with(NewVisitActivity.this)
                        .load(path)
                        .centerCrop()
                        .placeholder(R.drawable.default_img)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(img_pic);
            }
        };

        gv_pic.setAdapter(picAdapter);
    }


    /**
     * Fills the type lists used by the photo-type dialog; until the reply arrives, that dialog has
     * nothing to choose from.
     */
    private void loadPhotoType() {
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/BaseVisitInfo/getPromotionType.htk", null, "GET", "JSON");
    }

    /**
     * Missing extras give null strings, false for isEditable and -1 for both positions.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        screentoneName = intent.getStringExtra("screentoneName");
        screentoneNo = intent.getStringExtra("screentoneNo");
        visitNo = intent.getStringExtra("visitNo");
        locationAndNameList = intent.getStringArrayListExtra("locationList");
        isEditable = intent.getBooleanExtra("isEditable", false);
        innerPos = intent.getIntExtra("changeInnerPos", -1);
        outPos = intent.getIntExtra("changeOutPos", -1);
    }

    private void initTools() {
        cacheManager = CacheManager.getInstance();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mCalendar = Calendar.getInstance();
        // This format parses stored production dates and picked dates, so both must use the
        // yyyy-MM-dd form.
        format = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Also used for the reload button and after returning from the base-info screen; the reply
     * replaces all lists in parseResponse.
     */
    private void initData() {
        showProgressDialog("正在加载中...", true);
        HashMap<String, String> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        data.put("visitNo", visitNo);
        data.put("screentoneNo", screentoneNo);
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/BaseVisitCreate/visit_screentoneInfo.htk", data, "POST", "JSON");
    }


    private void initView() {
        setBaiDuMap();
        TextView tv_title = (TextView) findViewById(R.id.client);
        tv_title.setText(screentoneName);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(screentoneName);
        tv_type = (TextView) findViewById(R.id.tv_type);
        findViewById(R.id.btn_file).setVisibility(View.GONE);//上传文件功能隐藏
        findViewById(R.id.set).setVisibility(View.VISIBLE);//更多功能弹框显示
        tv_reupload = (TextView) findViewById(R.id.tv_reupload);
        tv_allCount = (TextView) findViewById(R.id.tv_allCount);
        tv_countUser = (TextView) findViewById(R.id.tv_countUser);
        tv_barcodeNum = (TextView) findViewById(R.id.tv_barcodeNum);
        tv_area = (TextView) findViewById(R.id.tv_area);
        scroll = (ScrollView) findViewById(R.id.scroll);
        gv_pic = (MyGridView) findViewById(R.id.gv_pic);
        img_addPhoto = findViewById(R.id.img_addPhoto);
        img_addProduct = findViewById(R.id.img_addProduct);
        linear_outAndOrder = findViewById(R.id.linear_outAndOrder);
        linear_placeOrder = findViewById(R.id.linear_placeOrder);
        tv_placeOrder = (TextView) findViewById(R.id.tv_placeOrder);
        linear_signOut = findViewById(R.id.linear_signOut);
        img_addCompetitor = findViewById(R.id.img_addCompetitor);
        tv_clearContent = findViewById(R.id.tv_clearContent);
        recycler_tab_product = (FreeRecyclerView) findViewById(R.id.recycler_tab_product);
        recycler_tab_competitor = (FreeRecyclerView) findViewById(R.id.recycler_tab_competitor);
        tv_signInTime = (TextView) findViewById(R.id.tv_signInTime);
        tv_signIn = (TextView) findViewById(R.id.tv_signIn);
        edt_checkOutContent = (EditText) findViewById(R.id.edt_checkOutContent);
    }

    /**
     * Sets up the map (no zoom or scale controls, zoom level 15, my-location layer on) and starts
     * the location client with GPS, the bd09ll coordinate type and address lookup, so the first
     * fix also carries an address string.
     */
    private void setBaiDuMap() {
        mapView = (TextureMapView) findViewById(R.id.mapView);
        // Hides the map view's second child when it is an ImageView.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);//去掉百度地图的比例尺
        map = mapView.getMap();
        map.setMyLocationEnabled(true);
        // 缩放级别
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(15f);
        map.setMapStatus(mapStatusUpdate);
        // A listener is registered before start so the first fix is delivered; the listener stops
        // the client itself after a good fix.
        mLocClient = new LocationClient(this);

        if (myListener == null) {
            myListener = new VisitLocationListener();
        }
        mLocClient.registerLocationListener(myListener); //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Wires the buttons to onClick, opens the preview from a grid tap, and lets the embedded map
     * be dragged inside the scroll view.
     */
    private void setListener() {

        findViewById(R.id.set).setOnClickListener(this);
        findViewById(R.id.img_locationCollect).setOnClickListener(this);
        findViewById(R.id.img_reLocation).setOnClickListener(this);
        tv_clearContent.setOnClickListener(this);
        img_addCompetitor.setOnClickListener(this);
        img_addPhoto.setOnClickListener(this);
        img_addProduct.setOnClickListener(this);
        linear_placeOrder.setOnClickListener(this);
        tv_signIn.setOnClickListener(this);
        linear_signOut.setOnClickListener(this);
        tv_reupload.setOnClickListener(this);
        gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewVisitActivity.this, DynamicMattersFullImagePreview.class);
                // The tapped index is valid in imgBigList because that list is filled in step with
                // imgList.
                intent.putExtra("photos", imgBigList);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });


        // While a finger is down on the map surface, the scroll view is told not to intercept, so
        // drags pan the map; on ACTION_UP interception is allowed again. Returning false leaves
        // the event to the map.
        mapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scroll.requestDisallowInterceptTouchEvent(false);
                } else {
                    scroll.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    /**
     * Builds the product table. Editable cells write straight into the NewProductModel of their
     * row, and the date cell opens a picker.
     */
    private void setProductData() {
        TabAdapter productAdapter = new TabAdapter<NewProductModel>(productList, recycler_tab_product, R.layout.wide_item) {
            @Override
            public void onBindData(NewProductModel model, AdapterViewHolder holder, final int position) {
                AutoScaleTextView astv_productOrder = (AutoScaleTextView) holder.getRootView().findViewById(R.id.astv_productOrder);
                TextView tv_productName = (TextView) holder.getRootView().findViewById(R.id.tv_productName);
                AutoScaleTextView astv_productType = (AutoScaleTextView) holder.getRootView().findViewById(R.id.astv_productType);
                // Row numbers are shown from 1, while position is the 0-based index into
                // productList.
                astv_productOrder.setText("" + (position + 1));
                astv_productType.setText(model.getTaste());
                tv_productName.setText(model.getProductName());

                holder.getTab_tv()[0].setText(model.getDateOfManufactuer());
                final CustomEditText edt_unitPrice = (CustomEditText) holder.getTab_tv()[1];
                final CustomEditText edt_bargainPrice = (CustomEditText) holder.getTab_tv()[2];
                final CustomEditText edt_shockPrice = (CustomEditText) holder.getTab_tv()[3];
                final CustomEditText edt_stock = (CustomEditText) holder.getTab_tv()[4];
                final CustomEditText edt_saleNum = (CustomEditText) holder.getTab_tv()[5];

                String costTotal = model.getCostTotal();
                // A total is shown only when it parses above 0.01; for example "12.5" is shown as
                // ¥12.50, while an empty value or "0" leaves the cell blank.
                if (!TextUtils.isEmpty(costTotal) && Double.parseDouble(costTotal) > 0.01) {
                    holder.getTab_tv()[6].setText(String.format("¥%.2f", Double.parseDouble(model.getCostTotal())));
                } else {
                    holder.getTab_tv()[6].setText("");
                }


                // A reused row keeps the watchers of the product it showed before (kept in the
                // cells' tags); they are taken off, so only those of the product it shows now write.
                for (int i = UNIT_COUNT; i <= SALE_COUNT; i++) {
                    holder.getTab_tv()[i].removeTextChangedListener((TextWatcher) holder.getTab_tv()[i].getTag());
                }
                // Cells become focusable and get watchers only while visiting on an editable
                // screen; otherwise they stay unfocusable, so they cannot be typed into.
                if ((1 == status) && isEditable) {
                    holder.getTab_tv()[0].setHint("选择日期");
                    edt_unitPrice.setFocusable(true);
                    edt_unitPrice.setFocusableInTouchMode(true);
                    edt_bargainPrice.setFocusable(true);
                    edt_bargainPrice.setFocusableInTouchMode(true);
                    edt_shockPrice.setFocusable(true);
                    edt_shockPrice.setFocusableInTouchMode(true);
                    edt_stock.setFocusable(true);
                    edt_stock.setFocusableInTouchMode(true);
                    edt_saleNum.setFocusable(true);
                    edt_saleNum.setFocusableInTouchMode(true);


                    // Each new watcher is kept in the cell's tag so the next bind of this view can
                    // remove it. It captures position and column; for example, typing in slot 3 of
                    // row 2 writes the amazing price of productList.get(2).
                    for (int i = UNIT_COUNT; i <= SALE_COUNT; i++) {
                        holder.getTab_tv()[i].setTag(new MyTextWatcher(position, i));
                        holder.getTab_tv()[i].addTextChangedListener((TextWatcher) holder.getTab_tv()[i].getTag());
                    }


                    // Records position + 1, the adapter position once the header row is counted
                    // first (the competitor handlers index with row - 1 for the same reason).
                    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            recycler_tab_product.setLastPosition(position + 1);
                            return false;
                        }
                    };
                    edt_unitPrice.setOnTouchListener(onTouchListener);
                    edt_bargainPrice.setOnTouchListener(onTouchListener);
                    edt_shockPrice.setOnTouchListener(onTouchListener);
                    edt_stock.setOnTouchListener(onTouchListener);
                    edt_saleNum.setOnTouchListener(onTouchListener);


                } else {
                    holder.getTab_tv()[0].setHint("");
                    edt_unitPrice.setFocusable(false);
                    edt_unitPrice.setFocusableInTouchMode(false);
                    edt_bargainPrice.setFocusable(false);
                    edt_bargainPrice.setFocusableInTouchMode(false);
                    edt_shockPrice.setFocusable(false);
                    edt_shockPrice.setFocusableInTouchMode(false);
                    edt_stock.setFocusable(false);
                    edt_stock.setFocusableInTouchMode(false);
                    edt_saleNum.setFocusable(false);
                    edt_saleNum.setFocusableInTouchMode(false);
                }


                // Text is set after the watchers are attached, so each setText fires them and
                // writes the same value back into the model.
                edt_unitPrice.setText(model.getUnitPrice());
                edt_bargainPrice.setText(model.getBargainPrice());
                edt_shockPrice.setText(model.getAmazingPrice());
                edt_stock.setText(model.getStock());
                edt_saleNum.setText(model.getSalesCount());
            }


            @Override
            public void onItemClick(View v, final NewProductModel model, final int row, int column) {

                if (0 == column) {
                    ToastUtils.showToast(NewVisitActivity.this, model.getProductName());
                }

                if (isEditable) {
                    // Before sign-in every editable tap only prompts to sign in; with status 2
                    // nothing happens.
                    if (status == 0) {
                        ToastUtils.showToast(NewVisitActivity.this, "请先签到！！");
                    } else if ((1 == status) && (1 == column)) {
                        // The picker opens on the stored date. If that date does not parse,
                        // mCalendar keeps whatever it last held.
                        String producedTime = model.getDateOfManufactuer();
                        if (!TextUtils.isEmpty(producedTime)) {
                            try {
                                Date date = format.parse(producedTime);
                                mCalendar.setTime(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mCalendar = Calendar.getInstance();
                        }
                        DialogUtils.showAndSetDateDialog(NewVisitActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String stringDate = DateUtil.getStringDate(year, monthOfYear, dayOfMonth);
                                try {
                                    // Dates after now are refused. Today is accepted, because the
                                    // parsed date is midnight, which is earlier than the current
                                    // time.
                                    if (format.parse(stringDate).getTime() > new Date().getTime()) {

                                        Toast.makeText(NewVisitActivity.this, "不能超过当前日期", Toast.LENGTH_SHORT).show();
                                    } else {
                                        model.setDateOfManufactuer(stringDate);
                                        // Only the tapped row is redrawn, so values being typed in
                                        // other rows keep their views.
                                        updateProductRecyclerView(row);
                                    }

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, mCalendar);
                    }
                }
            }

            @Override
            public void onItemLongClick(View v, NewProductModel model, int row, int column) {

            }

            @Override
            public int[] getLayoutIds() {
                return productLayoutIds;
            }

            @Override
            public int getLayoutNum() {
                return productLayoutIds.length;
            }
        };
        // The header wrapper puts the title row at adapter position 0, which shifts every data row
        // by one.
        productHeaderWrapper = new HeaderWrapper(recycler_tab_product, productAdapter);
        View titleView = View.inflate(this, R.layout.item_visit_product_title_head, null);
        productHeaderWrapper.addHeaderView(titleView);
        recycler_tab_product.setAdapter(productHeaderWrapper);
        recycler_tab_product.addItemDecoration(new DividerItemDecoration(this, 0));

    }

    /**
     * Builds the read-only competitor table. Taps open NewCompetitorActivity with the row as
     * competitorPos, and long presses offer deletion; both work only while visiting on an editable
     * screen.
     */
    private void setCompetitorData() {
        TabAdapter competitorAdapter = new TabAdapter<NewCompetitorModel>(competitorList, recycler_tab_competitor, R.layout.wide_item) {
            @Override
            public void onBindData(NewCompetitorModel model, AdapterViewHolder holder, int position) {
                AutoScaleTextView astv_productOrder = (AutoScaleTextView) holder.getRootView().findViewById(R.id.astv_productOrder);
                TextView tv_productName = (TextView) holder.getRootView().findViewById(R.id.tv_productName);
                AutoScaleTextView astv_productType = (AutoScaleTextView) holder.getRootView().findViewById(R.id.astv_productType);
                astv_productOrder.setText("" + (position + 1));
                tv_productName.setText(model.getCompetitionName());
                String typeName = model.getSpec();
                // Visibility is set in both branches because row views are reused, and a hidden
                // label would otherwise stay hidden for a row that has a spec.
                if (TextUtils.isEmpty(typeName)) {
                    astv_productType.setVisibility(View.GONE);
                } else {
                    astv_productType.setVisibility(View.VISIBLE);
                    astv_productType.setText(typeName);
                }
                holder.getTab_tv()[0].setText(model.getTrademarkName());
                holder.getTab_tv()[1].setText(model.getProducedTime());
                holder.getTab_tv()[2].setText(model.getPrice());
                holder.getTab_tv()[3].setText(model.getBargainPrice());
                holder.getTab_tv()[4].setText(model.getAmazingPrice());
                holder.getTab_tv()[5].setText(model.getStock());
                holder.getTab_tv()[6].setText(model.getSalesCount());
            }


            @Override
            public void onItemClick(View v, NewCompetitorModel model, int row, int column) {
                if ((1 == status) && isEditable) {
                    Intent intent = new Intent(NewVisitActivity.this, NewCompetitorActivity.class);
                    intent.putExtra("competitorObj", model);
                    intent.putExtra("visitNo", visitNo);
                    intent.putExtra("screentoneNo", screentoneNo);
                    intent.putExtra("competitorPos", row);
                    startActivityForResult(intent, REQUEST_ADD_COMPETITOR);
                }
            }

            @Override
            public void onItemLongClick(View v, final NewCompetitorModel model, final int row, int column) {
                if ((1 == status) && isEditable) {
                    // Row 0 is the header, so long presses on it are ignored.
                    if (row >= 1) {
                        showDeleteCompetitorDialog(row);
                    }
                }
            }

            @Override
            public int[] getLayoutIds() {
                return competitorLayoutIds;
            }

            @Override
            public int getLayoutNum() {
                return competitorLayoutIds.length;
            }
        };
        competitorHeaderWrapper = new HeaderWrapper(recycler_tab_competitor, competitorAdapter);
        View titleView = View.inflate(this, R.layout.item_visit_competitor_title_head, null);
        competitorHeaderWrapper.addHeaderView(titleView);
        recycler_tab_competitor.setAdapter(competitorHeaderWrapper);
        recycler_tab_competitor.addItemDecoration(new DividerItemDecoration(this, 0));

    }

    /**
     * Asks before removing a competitor. row is an adapter position, so row - 1 is the list index,
     * and the bound check skips rows that are already gone.
     */
    private void showDeleteCompetitorDialog(final int row) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog deleteComDialog = builder.setTitle("删除该条竞品")//设置对话框标题
                .setNegativeButton("取消", new DialogInterface.OnClickListener() { //添加取消按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加“确定”按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        if ((row - 1) < competitorList.size()) {
                            competitorList.remove(row - 1);
                            // The whole table is refreshed because every row after the removed one
                            // gets a new row number.
                            competitorHeaderWrapper.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                }).create();
        deleteComDialog.show();
    }


    /**
     * Shows or hides the sign-in button, time, add buttons, clear button and order/leave bar, and
     * sets whether the summary field can be focused. Only 0 and 1 have their own branch; every
     * other value uses the left-store layout.
     */
    private void setSignStatusView(int status) {//设置签到状态的字段显示

        // Rebinding the tables runs onBindData again, which re-applies focusability and watchers
        // for the new status.
        picAdapter.notifyDataSetChanged();
        competitorHeaderWrapper.notifyDataSetChanged();
        productHeaderWrapper.notifyDataSetChanged();
        tv_signInTime.setText(signTime);
        if (status == 0) {
            tv_signInTime.setVisibility(View.GONE);
            tv_signIn.setVisibility(View.VISIBLE);
            img_addPhoto.setVisibility(View.GONE);
            img_addCompetitor.setVisibility(View.GONE);
            img_addProduct.setVisibility(View.GONE);
            tv_clearContent.setVisibility(View.GONE);
            linear_outAndOrder.setVisibility(View.GONE);
            edt_checkOutContent.setFocusable(false);//签到之前禁止修改离店小结内容
            edt_checkOutContent.setFocusableInTouchMode(false);
        } else if ((1 == status)) {
            img_addProduct.setVisibility(View.VISIBLE);
            linear_outAndOrder.setVisibility(View.VISIBLE);
            tv_signIn.setVisibility(View.GONE);
            tv_signInTime.setVisibility(View.VISIBLE);
            img_addPhoto.setVisibility(View.VISIBLE);
            img_addCompetitor.setVisibility(View.VISIBLE);
            tv_clearContent.setVisibility(View.VISIBLE);
            edt_checkOutContent.setFocusable(true);
            edt_checkOutContent.setFocusableInTouchMode(true);

        } else {
            img_addProduct.setVisibility(View.GONE);
            linear_outAndOrder.setVisibility(View.GONE);
            tv_signIn.setVisibility(View.GONE);
            tv_signInTime.setVisibility(View.VISIBLE);
            edt_checkOutContent.setFocusable(false);
            edt_checkOutContent.setFocusableInTouchMode(false);
            img_addPhoto.setVisibility(View.GONE);
            img_addCompetitor.setVisibility(View.GONE);
            tv_clearContent.setVisibility(View.GONE);
        }

    }


    /**
     * Dismisses the progress dialog first, then dispatches on the request URL; a reply with
     * success false or a null body gets URL-specific handling below.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        if (object != null) {
            boolean success = object.optBoolean("success");
            if (success) {
                if (url.equals("/app/BaseVisitCreate/visit_screentoneInfo.htk")) {
                    tv_reupload.setVisibility(View.GONE);
                    scroll.setVisibility(View.VISIBLE);
                    // On success the "msg" object carries the whole visit: sign number, status,
                    // products, competitors, images and the header fields that setUIData reads.
                    JSONObject object1 = object.optJSONObject("msg");
                    signNo = object1.optString("signNo");
                    status = object1.optInt("status");

                    // Both collections are cleared so a reload replaces the rows instead of
                    // appending; productMap must be rebuilt alongside productList.
                    productList.clear();//清空所有的数据
                    productMap.clear();
                    //产品的数据解析
                    JSONArray productArray = object1.optJSONArray("productDetails");
                    if ((productArray != null) && (productArray.length() != 0)) {
                        int productLength = productArray.length();
                        for (int i = 0; i < productLength; i++) {
                            JSONObject productObj = productArray.optJSONObject(i);
                            NewProductModel newProductModel = JSONToClassUtils.toConverNewProductModel(productObj, status);
                            String productNo = productObj.optString("productNo");
                            productList.add(newProductModel);
                            // Products without a productNo stay in the table but cannot be matched
                            // by barcode deletions or order totals.
                            if (!TextUtils.isEmpty(productNo)) {
                                productMap.put(productNo, newProductModel);
                            }
                        }
                    }

                    competitorList.clear();
                    //竞品的数据解析
                    JSONArray competitorArray = object1.optJSONArray("competition");
                    if ((competitorArray != null) && (competitorArray.length() != 0)) {
                        int competitorLength = competitorArray.length();
                        for (int j = 0; j < competitorLength; j++) {
                            JSONObject competitorObj = competitorArray.optJSONObject(j);
                            NewCompetitorModel newCompetitorModel = JSONToClassUtils.toConverNewCompetitorModel(competitorObj, status);
                            competitorList.add(newCompetitorModel);
                        }
                    }

                    imgList.clear();
                    imgBigList.clear();
                    JSONArray imgArray = object1.optJSONArray("images");
                    if ((imgArray != null) && (imgArray.length() != 0)) {
                        int imgLength = imgArray.length();
                        for (int k = 0; k < imgLength; k++) {
                            JSONObject imageObj = imgArray.optJSONObject(k);
                            // The server sends relative paths, which are joined to the image base
                            // URL; thumbnails and originals are added at the same index.
                            imgList.add(NetConstants.VISIT_IMG_DOWNLOAD_URL + imageObj.optString("thumbnailUrl"));
                            imgBigList.add(NetConstants.VISIT_IMG_DOWNLOAD_URL + imageObj.optString("originalUrl"));
                        }
                    }

                    // setUIData may swap these freshly parsed lists for cached copies and then
                    // sets the view states.
                    setUIData(object1);

                } else if (url.equals("/app/BaseVisitCreate/save_leave_details.htk")) {
                    ToastUtils.showToast(this, object.optString("msg"));
                    visitStatusChanged = true;
                    // A submitted leave summary ends the visit; status 2 locks the screen.
                    status = 2;//状态改变为2，代表结束签到

                    setSignStatusView(status);
                    // Deletes files in the app cache directory named with the same keys that
                    // setBack uses with CacheManager, so this visit's parked edits are not offered
                    // again.
                    File proFile = new File(getApplicationContext().getCacheDir(), visitNo + "visit_product");
                    if ((proFile != null) && (proFile.isFile())) {
                        proFile.delete();
                    }
                    File comFile = new File(getApplicationContext().getCacheDir(), visitNo + "visit_competitor");
                    if ((comFile != null) && (comFile.isFile())) {
                        comFile.delete();
                    }
                    hideSoft();
                } else if (url.equals("/app/BaseVisitInfo/getPromotionType.htk")) {
                    JSONArray array = object.optJSONArray("msg");
                    // Cleared before filling so a repeated load does not duplicate types; both
                    // lists grow together, keeping names and ids aligned.
                    typeNameList.clear();
                    typeNoList.clear();
                    if (array != null) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject object1 = new JSONObject();
                            object1 = array.optJSONObject(i);
                            typeNameList.add(object1.optString("type_name"));
                            typeNoList.add(object1.optString("type_id"));
                        }


                    }

                } else if (url.equals("/app/VisitManage/updateAddress.htk")) {
                    // The server accepted the collected coordinates, so they now count as the
                    // store's own location.
                    screentoneLat = screentoneLat1;
                    screentoneLng = screentoneLng1;
                    ToastUtils.showToast(this, object.optString("msg"));
                }
            } else {
                // A failed visit load hides the content and shows the reload button; other
                // failures only show a message.
                if (url.equals("/app/BaseVisitCreate/visit_screentoneInfo.htk")) {
                    scroll.setVisibility(View.GONE);
                    tv_reupload.setVisibility(View.VISIBLE);
                } else if (url.equals("/app/BaseVisitCreate/save_leave_details.htk")) {
                    ToastUtils.showToast(this, object.optString("msg"));
                } else if (url.equals("/app/VisitManage/updateAddress.htk")) {
                    ToastUtils.showToast(this, "位置采集更新失败");
                }
            }

        } else {
            // Only the visit load changes the layout when no JSON came back; every other request
            // shows a generic error.
            if (url.equals("/app/BaseVisitCreate/visit_screentoneInfo.htk")) {
                scroll.setVisibility(View.GONE);
                tv_reupload.setVisibility(View.VISIBLE);
            } else {
                ToastUtils.showToast(this, "数据错误，联系管理员");
            }
        }

    }


    /**
     * A network failure of the visit load swaps the content for the reload button; for other
     * requests only the progress dialog is closed.
     */
    @Override
    protected void netErrorOperation(String url) {
        dismissProgressDialog();
        if (url.equals("/app/BaseVisitCreate/visit_screentoneInfo.htk")) {
            scroll.setVisibility(View.GONE);
            tv_reupload.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Fills the header fields from the visit object, restores parked edits when the visit is still
     * open for editing, and then sets the view state for the current status.
     */
    private void setUIData(JSONObject obj) {
        orderFormStatus = obj.optInt("orderFormStatus");
        tv_allCount.setText(obj.optString("allCount"));
        tv_countUser.setText(obj.optString("CountUser"));
        try {
            // The area is shown with two decimals, so "12.345" becomes 12.35; a non-numeric or
            // empty value throws and is shown as received.
            float area = Float.parseFloat(obj.optString("area"));
            tv_area.setText(String.format("%.2f", area));
        } catch (NumberFormatException e) {
            tv_area.setText(obj.optString("area"));
        }

        tv_type.setText(obj.optString("typeName"));
        // The product count reflects the server list, before any cached list is restored below.
        if (productList.size() != 0) {
            tv_barcodeNum.setText(productList.size() + "");
        } else {
            tv_barcodeNum.setText("0");
        }

        screentoneLng = obj.optString("lng");
        screentoneLat = obj.optString("lat");
        String addr = obj.optString("address");
        // When the store has no stored coordinates, an editable screen offers to collect them from
        // the phone's fix.
        if (isEditable) {
            if (TextUtils.isEmpty(screentoneLng) || TextUtils.isEmpty(screentoneLat)) {
                showCollectClientOrDotLatLngDialog();
            }
        }

        signTime = obj.optString("signTime");
        leaveContent = obj.optString("leaveContent");


        // Parked edits are only used while the visit is open and editable; a read-only or finished
        // visit always shows the server data.
        if ((1 == status) && isEditable) {
            CacheData proCache = cacheManager.getCache(visitNo + "visit_product");
            CacheData comCache = cacheManager.getCache(visitNo + "visit_competitor");

            if (proCache != null) {
                ArrayList<NewProductModel> proData = (ArrayList<NewProductModel>) proCache.getData();
                // Cached products are used only if the count matches and the last product names
                // agree. For example, 5 server rows ending in "A" and 5 cached rows ending in "A"
                // restore the cache, while a sixth server row discards it.
                if ((proData != null) && (proData.size() != 0) && (productList.size() == proData.size())) {
                    String lastProductName = productList.get(productList.size() - 1).getProductName();
                    String lastProductNameCache = proData.get(proData.size() - 1).getProductName();
                    if (lastProductName.equals(lastProductNameCache)) {
                        // Each cached model takes the order total from the server model with the
                        // same productNo, then replaces that model in productMap, so the map
                        // points at the instances now shown. Cached products that have no
                        // productNo, or no matching server model, get an empty total.
                        for (int i = 0; i < proData.size(); i++) {
                            NewProductModel productModel = proData.get(i);
                            String productNo = productModel.getProductNo();
                            if (!TextUtils.isEmpty(productNo)) {
                                NewProductModel model = productMap.get(productNo);
                                if (model != null) {
                                    productModel.setCostTotal(model.getCostTotal());
                                } else {
                                    productModel.setCostTotal("");
                                }

                                productMap.put(productNo, productModel);
                            } else {
                                productModel.setCostTotal("");
                            }
                        }
                        productList.clear();
                        productList.addAll(proData);
                    }
                }
            }
            // Competitor rows are restored whenever a cache exists, with no size or name check.
            if (comCache != null) {
                ArrayList<NewCompetitorModel> comData = (ArrayList<NewCompetitorModel>) comCache.getData();
                if (comData != null) {
                    competitorList.clear();
                    competitorList.addAll(comData);
                }
            }
        }

        // Empty tables are hidden rather than shown with only a header.
        if (productList.size() == 0) {
            recycler_tab_product.setVisibility(View.GONE);
        } else {
            recycler_tab_product.setVisibility(View.VISIBLE);
        }
        if (competitorList.size() == 0) {
            recycler_tab_competitor.setVisibility(View.GONE);
        } else {
            recycler_tab_competitor.setVisibility(View.VISIBLE);
        }


        // The previous summary appears only as a hint, so the field itself starts empty and must
        // be filled before leaving.
        edt_checkOutContent.setHint(leaveContent);
        if (isEditable) {
            // The order button says "modify" when the server reports an existing order.
            if (1 == status) {

                if (1 == orderFormStatus) {
                    tv_placeOrder.setText("修改订单");
                } else {
                    tv_placeOrder.setText("下订单");
                }
            }
            setSignStatusView(status);
        } else {//不可编辑

            tv_signInTime.setText(signTime);
            tv_signIn.setVisibility(View.GONE);
            tv_signInTime.setVisibility(View.VISIBLE);
            linear_outAndOrder.setVisibility(View.GONE);
            edt_checkOutContent.setFocusable(false);
            edt_checkOutContent.setFocusableInTouchMode(false);
            img_addPhoto.setVisibility(View.GONE);
            img_addCompetitor.setVisibility(View.GONE);
            img_addProduct.setVisibility(View.GONE);
            tv_clearContent.setVisibility(View.GONE);
            picAdapter.notifyDataSetChanged();
            competitorHeaderWrapper.notifyDataSetChanged();
            productHeaderWrapper.notifyDataSetChanged();
        }
    }

    /**
     * Taking "collect" starts a location run flagged for collection; the listener then asks for
     * confirmation through showAddressDialog.
     */
    private void showCollectClientOrDotLatLngDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog collectDialog = builder.setTitle("位置采集")//设置对话框标题
                .setNegativeButton("取消", new DialogInterface.OnClickListener() { //添加取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setMessage("当前客户位置未填写，是否进行采集?")
                .setPositiveButton("采集", new DialogInterface.OnClickListener() {//添加“确定”按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        isCollectInfo = true;
                        startLocClient();
                        dialog.dismiss();
                    }
                }).create();
        collectDialog.show();
    }

    /**
     * Confirming sends the pending collected address to the server through upDateAddress.
     */
    private void showAddressDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog addressDialog = builder.setTitle(title)//设置对话框标题
                .setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() { //添加取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加“确定”按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        upDateAddress();
                        dialog.dismiss();
                    }
                }).create();
        addressDialog.show();
    }

    /**
     * Sends the values captured by the listener; the store's own coordinates change only when the
     * reply succeeds.
     */
    private void upDateAddress() {
        showProgressDialog("正在上传中...", true);
        HashMap<String, String> map = new HashMap<>();
        map.put("screentoneNo", screentoneNo);
        map.put("address", addrStr);
        map.put("lat", screentoneLat1);
        map.put("lng", screentoneLng1);
        map.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/VisitManage/updateAddress.htk", map, "POST", "JSON");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reload fetches the whole visit again.
            case R.id.tv_reupload://重新加载
                initData();
                break;
            case R.id.img_reLocation:
                startLocClient();
                break;
            case R.id.tv_signIn://签到
                // Sign-in needs a phone fix, because latitude and longitude are sent with it.
                if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
                    ToastUtils.showToast(NewVisitActivity.this, "请打开定位权限并定位成功后在签到");
                    return;
                }
                // The button is disabled for one second so a double tap does not start two
                // sign-ins.
                tv_signIn.setEnabled(false);
                tv_signIn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_signIn.setEnabled(true);
                    }
                }, 1000);

                // The first attempt carries no photo; a status-2 reply opens the photo dialog,
                // which retries with one.
                signIn(false);
                break;
            case R.id.img_locationCollect://位置采集
                isCollectInfo = true;
                startLocClient();
                break;
            case R.id.img_addPhoto://添加照片
                showSelectPhotoTypeDialog();
                break;
            case R.id.img_addProduct://条码扫描添加产品
                Intent barcodeIntent = new Intent(this, AddBarcodeActivity.class);
                barcodeIntent.putExtra("screentoneNo", screentoneNo);
                // The barcode screen is told when an order already exists.
                if (orderFormStatus == EXIST_ORDER) {//已经下订单
                    barcodeIntent.putExtra("isHaveOrder", true);
                }
                startActivityForResult(barcodeIntent, REQUEST_ADD_BARCODE);
                break;
            case R.id.img_addCompetitor://添加竞品
                Intent competitorIntent = new Intent(this, NewCompetitorActivity.class);
                competitorIntent.putExtra("visitNo", visitNo);
                competitorIntent.putExtra("screentoneNo", screentoneNo);
                // No competitorPos is sent, so the result arrives with -1 and the new row is
                // appended.
                competitorIntent.putExtra("signNo", signNo);
                startActivityForResult(competitorIntent, REQUEST_ADD_COMPETITOR);
                break;
            case R.id.tv_clearContent://清除输入内容
                edt_checkOutContent.setText("");
                break;
            case R.id.linear_placeOrder://下订单
                Intent orderIntent = new Intent(this, PlaceOrderActivity.class);
                orderIntent.putExtra("screentoneNo", screentoneNo);
                orderIntent.putExtra("screentoneName", screentoneName);
                orderIntent.putExtra("signNo", signNo);
                orderIntent.putExtra("visitNo", visitNo);
                orderIntent.putExtra("returnType", 2);
                startActivityForResult(orderIntent, REQUEST_ADD_ORDER);
                break;
            case R.id.linear_signOut://点击提交离店小结
                linear_signOut.setEnabled(false);
                linear_signOut.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        linear_signOut.setEnabled(true);
                    }
                }, 1000);


                Log.d("signOut","1111111");
                String content = edt_checkOutContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(this, "请填写离店小结内容");
                    return;
                }
                // Moving focus away from the summary field before submitting.
                ll_content.requestFocus();
                checkOutSubmit(content);
                break;
            case R.id.set:
                showMoreOfVisit();//显示更多功能
                break;
        }
    }

    /**
     * The type adapter is created once, so the last chosen type stays selected across dialogs.
     * Confirming stores the matching type id and takes a visit photo, which is uploaded after
     * compression.
     */
    private void showSelectPhotoTypeDialog() {
        if (typeAdapter == null) {
            typeAdapter = new MattersSingleSelectAdapter(this, typeNameList);
        }
        DialogUtils.showsSingleSelectAlertDialog(this, "选择拍照类型", "拍照", new DialogUtils.DialogClickCallBack() {
            @Override
            public void cancleClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void okClick(Dialog dialog) {
                int currentPosition = typeAdapter.getCurrentPosition();
                // The id is read by the same index as the name chosen in the dialog.
                typeNo = typeNoList.get(currentPosition);
                isSignIn = false;
                getPicFromCamera();
                dialog.dismiss();
            }
        }, typeAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (typeAdapter.getCurrentPosition() != position) {
                    typeAdapter.setCurrentPosition(position);
                    typeAdapter.notifyDataSetChanged();
                }
            }
        }, typeNameList);
    }

    /**
     * Opens a full-screen, focusable popup with links to the store's base info, visit records,
     * photo history and order history; taps on its left and bottom areas close it.
     */
    private void showMoreOfVisit() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_visit_more, null);
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        view.findViewById(R.id.tv_baseInfo).setOnClickListener(new View.OnClickListener() {//基本信息
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent baseIntent = new Intent(NewVisitActivity.this, ClientOrDotDetailActivity.class);
                baseIntent.putExtra("dataType", 2);
                baseIntent.putExtra("ClientOrDotId", screentoneNo);
                baseIntent.putExtra("title", screentoneName);
                startActivityForResult(baseIntent, REQUEST_BACK_INFO);
            }
        });
        view.findViewById(R.id.tv_visitRecord).setOnClickListener(new View.OnClickListener() {//拜访记录
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent recordIntent = new Intent(NewVisitActivity.this, ClientOrDotVisitRecordActivity.class);
                recordIntent.putExtra("clientOrDotId", screentoneNo);
                recordIntent.putExtra("clientOrDotName", screentoneName);
                recordIntent.putExtra("dataType", 2);
                startActivity(recordIntent);
            }
        });
        view.findViewById(R.id.tv_historyPic).setOnClickListener(new View.OnClickListener() {//历史图片
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent intent = new Intent(NewVisitActivity.this, EndCustomerImageActivity.class);
                intent.putExtra("screentoneNo", screentoneNo);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.tv_historyOrder).setOnClickListener(new View.OnClickListener() {//历史订单
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent orderIntent = new Intent(NewVisitActivity.this, VisitingLookEndCustomerOrderActivity.class);
                orderIntent.putExtra("screentoneNo", screentoneNo);
                orderIntent.putExtra("screentoneName", screentoneName);
                startActivity(orderIntent);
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

        // On API level 24 the popup is placed by hand just below the set button, using its
        // on-screen position; on other versions it drops down from the button.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {//android 7.0系统单独计算弹框位置
            int[] location = new int[2];
            //获取在整个屏幕内的绝对坐标
            findViewById(R.id.set).getLocationOnScreen(location);
            int y = location[1];
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, y + findViewById(R.id.set).getHeight());
        } else {
            popupWindow.showAsDropDown(findViewById(R.id.set));
        }


    }

    /**
     * Sends the summary with the full product and competitor lists as JSON, including every value
     * typed into the table.
     */
    private void checkOutSubmit(String content) {
        showProgressDialog("正在离店...", true);
        Gson gson = new Gson();
        String datalist = gson.toJson(productList);
        String competitorData = gson.toJson(competitorList);
        HashMap<String, String> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        data.put("content", content);
        data.put("visitNo", visitNo);
        data.put("signNo", signNo);
        data.put("screentoneNo", screentoneNo);
        data.put("data", datalist);
        data.put("competitionDataJson", competitorData);

        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/BaseVisitCreate/save_leave_details.htk", data, "POST", "JSON");
    }

    /**
     * The upload blocks, so it runs on a new thread. The progress dialog is closed through
     * runOnUiThread, and the outcome goes to sign_handler as one of the three SIGN_IN codes.
     */
    private void signIn(final boolean needPic) {
        showProgressDialog("签到中...", true);

        new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> data = new HashMap<>();
                data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
                data.put("lng", longitude);
                data.put("lat", latitude);
                data.put("visit_no", visitNo);
                data.put("screentoneNo", screentoneNo);
                HashMap<String, File> fileMap = new HashMap<>();
                // The photo path comes from the failure dialog, which only calls this with true
                // once compressFileAddress is set.
                if (needPic) {
                    File file = new File(compressFileAddress);
                    fileMap.put("file", file);
                }

                try {
                    String ss = FileUploadUtil.PostFileGetInfoByOkhttp(NetConstants.SIGN_IN, fileMap, data, "image");
                    // Once the request returns, the dialog's photo is cleared, so a later failure
                    // dialog asks for a new shot.
                    showPicAddress = "";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });

                    if (!TextUtils.isEmpty(ss)) {
                        JSONObject object = new JSONObject(ss);
                        boolean success = object.optBoolean("success");
                        if (success) {
                            JSONObject object1 = object.optJSONObject("o");
                            if (object1 != null) {
                                // This local status is the server's sign-in result: 1 stores time
                                // and sign number and reports success, 2 opens the photo dialog,
                                // and any other value sends no message.
                                int status = object1.optInt("status");
                                if (1 == status) {//签到成功
                                    signTime = object1.optString("signTime");
                                    signNo = object1.optString("signNo");

                                    String originalUrl = object1.optString("originalUrl");
                                    String thumbnailUrl = object1.optString("thumbnailUrl");
                                    if (!TextUtils.isEmpty(originalUrl) && !TextUtils.isEmpty(thumbnailUrl)) {
                                        // A photo sent with the sign-in is returned as URLs and is
                                        // added at the front of the grid.
                                        addImagePath(thumbnailUrl, originalUrl);
                                    }
                                    sign_handler.sendEmptyMessage(SIGN_IN_SUCCESS);

                                } else if (2 == status) {
                                    sign_handler.sendEmptyMessage(SIGN_IN_FAIL);
                                }
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = SIGN_IN_ERROR;
                            msg.obj = object.optString("msg");
                            sign_handler.sendMessage(msg);
                        }


                    } else {
                        Message msg = new Message();
                        msg.what = SIGN_IN_ERROR;
                        sign_handler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    sign_handler.sendEmptyMessage(SIGN_IN_ERROR);
                }
            }
        }).start();

    }


    /**
     * Puts a new photo at the front of both lists on the UI thread. When exactly two are shown the
     * second is dropped first; for example [a, b] plus c gives [c, a], while longer lists only
     * grow.
     */
    private void addImagePath(final String thumbnailUrl, final String originalUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imgList.size() == 2) {
                    imgList.remove(1);
                    imgBigList.remove(1);
                }
                imgBigList.add(0, NetConstants.VISIT_IMG_DOWNLOAD_URL + originalUrl);
                imgList.add(0, NetConstants.VISIT_IMG_DOWNLOAD_URL + thumbnailUrl);
                picAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Writes one table cell's text into the model. The row and column are fixed when the row is
     * bound, which is why the bind code removes old watchers from reused views.
     */
    class MyTextWatcher implements TextWatcher {

        private int pos;
        private int column;

        public MyTextWatcher(int position, int column) {
            this.pos = position;
            this.column = column;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whatever was typed is passed on as it is, including an empty string after the cell
            // is cleared.
            String inputContent = s.toString();
            if (TextUtils.isEmpty(s.toString())) {
                inputContent = "";
            }
            setAndReturnInputMessage(inputContent, pos, column);
        }
    }


    /**
     * pos indexes productList directly, with no header offset, and column picks the field; columns
     * outside UNIT_COUNT to SALE_COUNT change nothing.
     */
    private void setAndReturnInputMessage(String inputContent, int pos, int column) {

        NewProductModel productModel = productList.get(pos);
        if (column == UNIT_COUNT) {
            productModel.setUnitPrice(inputContent);
        } else if (column == BARGAIN_COUNT) {
            productModel.setBargainPrice(inputContent);
        } else if (column == AMAZING_COUNT) {
            productModel.setAmazingPrice(inputContent);
        } else if (column == STOCK_COUNT) {
            productModel.setStock(inputContent);
        } else if (column == SALE_COUNT) {
            productModel.setSalesCount(inputContent);
        }
    }

    /**
     * itemPosition is an adapter position that counts the header, so a value equal to the list
     * size still names the last data row.
     */
    private void updateCompetitorRecyclerView(int itemPosition) {
        if (itemPosition <= competitorList.size()) {
            recycler_tab_competitor.getAdapter().notifyItemChanged(itemPosition, "");
        }
    }

    /**
     * Same rule as for competitors: the last data row is at adapter position productList.size().
     */
    private void updateProductRecyclerView(int itemPosition) {
        if (itemPosition <= productList.size()) {
            recycler_tab_product.getAdapter().notifyItemChanged(itemPosition, "");
        }
    }

    /**
     * Shown after a status-2 sign-in reply. Tapping the image takes a sign-in photo when none
     * exists and previews it otherwise; a long press offers to remove it; confirming needs both
     * photo paths and retries the sign-in with the photo.
     */
    private void showSignFailDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style_01);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sign_in_fail, null);
        img_signPic = (ImageView) view.findViewById(R.id.img_signPic);
        img_signPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tool.isEmpty(showPicAddress)) {
                    isSignIn = true;
                    getPicFromCamera();
                } else {//显示大图
                    ArrayList<String> picList = new ArrayList<String>();
                    picList.add(showPicAddress);
                    Intent intent = new Intent(NewVisitActivity.this, DynamicMattersFullImagePreview.class);
                    intent.putExtra("photos", picList);
                    startActivity(intent);
                }

            }
        });

        img_signPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(showPicAddress)) {
                    showDeleteDialog();
                }

                return false;
            }
        });

        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the displayed path and the compressed file path must be set, since
                // signIn(true) uploads the latter.
                if (TextUtils.isEmpty(showPicAddress) || TextUtils.isEmpty(compressFileAddress)) {
                    ToastUtils.showToast(NewVisitActivity.this, "请提供照片！！");
                    return;
                }
                signIn(true);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();

    }


    /**
     * Needs mounted external storage. It creates the target folder, names the file with
     * Tool.createPhotoName, and asks the camera app to write the full-size shot there;
     * onActivityResult reads the shot back from defaultPath.
     */
    private void getPicFromCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                if (isSignIn) {
                    checkFileIsExist(picAddress);
                    defaultPath = picAddress + Tool.createPhotoName();

                } else {
                    checkFileIsExist(saveDir);
                    defaultPath = saveDir + Tool.createPhotoName();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(defaultPath);
                Uri imageUri = Uri.fromFile(file);
                Log.d("imagePath", defaultPath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only forgets the photo path and restores the camera icon; the file on disk is left in place.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog deleteDialog = builder.setTitle("移除该照片")//设置对话框标题
                .setNegativeButton("取消", new DialogInterface.OnClickListener() { //添加取消按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加“确定”按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        showPicAddress = "";
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_camera_120);
                        img_signPic.setImageBitmap(bitmap);
                        dialog.dismiss();
                    }
                }).create();
        deleteDialog.show();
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
     * On an editable screen, while visiting, the live product and competitor lists are parked
     * under visitNo keys for the next open. The caller gets an OK result with positions and the
     * new status only when the status changed here.
     */
    private void setBack() {
        if (isEditable) {//可编辑
            if ((productList != null) && (status == 1)) {
                // The cache entry holds the same list objects that the screen edits.
                CacheData productCache = new CacheData<>(visitNo + "visit_product", productList);
                cacheManager.addCache(productCache);
            }

            if ((competitorList != null) && (1 == status)) {
                CacheData competitorCache = new CacheData<>(visitNo + "visit_competitor", competitorList);
                cacheManager.addCache(competitorCache);
            }

            if (visitStatusChanged) {//待拜访内容改变
                Intent intent = new Intent();
                if (-1 != innerPos) {
                    intent.putExtra("changeInnerPos", innerPos);
                }
                if (-1 != outPos) {
                    intent.putExtra("changeOutPos", outPos);
                }
                intent.putExtra("status", status);
                setResult(RESULT_OK, intent);
            }
        }
        hideSoft();
        finish();
    }

    /**
     * Hides the keyboard using the summary field's window token, if the input method is active.
     */
    private void hideSoft() {
        if (imm != null)// 隐藏键盘
        {
            if (imm.isActive()) {
                //如果开启
                imm.hideSoftInputFromWindow(edt_checkOutContent.getWindowToken(), 0);
            }
        }
    }

    /**
     * Re-registers the listener because closeLocClient unregisters it and sets it to null, and
     * resets isFirstLocation so the next good fix redraws the markers.
     */
    private void startLocClient() {
        isFirstLocation = true;
        if (myListener == null) {
            myListener = new VisitLocationListener();
        }
        mLocClient.registerLocationListener(myListener); //注册监听函数
        mLocClient.start();
    }

    /**
     * Called after each good fix and in onDestroy; it stops updates and drops the listener so no
     * callback reaches a finished map.
     */
    private void closeLocClient() {
        mLocClient.stop();
        if (myListener != null) {
            mLocClient.unRegisterLocationListener(myListener);
            myListener = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case REQUEST_ADD_COMPETITOR://添加或者编辑竞品
                if (resultCode == RESULT_OK) {
                    NewCompetitorModel competitorObj = (NewCompetitorModel) data.getSerializableExtra("competitorObj");
                    // -1 means a new competitor; any other value is the adapter row it was opened
                    // from.
                    int pos = data.getIntExtra("competitorPos", -1);
                    if (-1 == pos) {
                        competitorList.add(competitorObj);
                        competitorHeaderWrapper.notifyDataSetChanged();
                        recycler_tab_competitor.setVisibility(View.VISIBLE);
                    } else {
                        // The returned data is copied into the existing model instead of replacing
                        // it, so the list keeps the same object, and only that adapter row is
                        // redrawn.
                        NewCompetitorModel competitorModel = competitorList.get(pos - 1);
                        competitorModel.setData(competitorObj);
                        updateCompetitorRecyclerView(pos);
                    }

                }
                break;
            case GET_PHOTO_FROM_CAMERA://拍照
                if (resultCode == RESULT_OK) {
                    try {
                        //根据相机返回的路径生成压缩图片
                        if (isSignIn) {
                            // Sign-in shots are compressed into picAddress, which getPicFromCamera
                            // has already created; visit shots need compressAddress created first.
                            compressFileAddress = picAddress + Tool.createPhotoName();
                        } else {
                            checkFileIsExist(compressAddress);
                            compressFileAddress = compressAddress + Tool.createPhotoName();
                        }


                        // Writes the compressed copy from the camera file to compressFileAddress;
                        // a missing camera file throws FileNotFoundException, and nothing is shown
                        // or uploaded then.
                        Pictures.ratioAndGenThumb(defaultPath, compressFileAddress, 1000f, 1000f);//说明图片压缩完成

                        // A sign-in photo is only shown in the failure dialog and waits for its
                        // confirm button; a visit photo is uploaded at once.
                        if (isSignIn) {//说明是为签到提供的拍照，显示图片，点击显示大图
                            showPicAddress = compressFileAddress;
                            Bitmap bitmap = BitmapFactory.decodeFile(compressFileAddress);
                            img_signPic.setImageBitmap(bitmap);
                        } else {
                            upLoadPic();
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }


                }


                break;
            case REQUEST_ADD_BARCODE://从条形码界面返回的数据，都有可能存在数据删除和编辑
                if (resultCode == RESULT_OK && data != null) {
                    // The barcode screen returns the products it picked and a comma-separated list
                    // of product numbers to drop.
                    ArrayList<ItemBarcode> barcodes = data.getParcelableArrayListExtra("barcodes");
                    String delProductNo = data.getStringExtra("delProductNo");


                    if (!TextUtils.isEmpty(delProductNo)) {
                        // For example "P1,,P2" removes P1 and P2 and skips the empty piece;
                        // numbers not in productMap are ignored.
                        String[] split = delProductNo.split(",");
                        for (int i = 0; i < split.length; i++) {
                            String delNo = split[i];
                            if (!TextUtils.isEmpty(delNo)) {
                                NewProductModel productModel = productMap.get(delNo);
                                if (productModel != null) {
                                    productMap.remove(delNo);
                                    // The row is found through the same object held in the map, so
                                    // map and list stay in step.
                                    int delIndex = productList.indexOf(productModel);
                                    if ((-1 != delIndex) && (delIndex < productList.size())) {
                                        productList.remove(delIndex);
                                    }
                                }
                            }
                        }
                    }


                    // Only products not already present are added, as new rows without date,
                    // prices or counts; existing rows keep what was typed into them.
                    if (barcodes != null) {
                        int size = barcodes.size();
                        for (int j = 0; j < size; j++) {
                            ItemBarcode itemBarcode = barcodes.get(j);
                            String product_no = itemBarcode.getProductNo();
                            if (!TextUtils.isEmpty(product_no)) {
                                NewProductModel productModel = productMap.get(product_no);
                                if (productModel == null) {
                                    NewProductModel addModel = new NewProductModel();
                                    addModel.setProductName(itemBarcode.getProductName());
                                    addModel.setProductNo(itemBarcode.getProductNo());
                                    addModel.setTaste(itemBarcode.getTaste());
                                    productList.add(addModel);
                                    productMap.put(product_no, addModel);
                                }
                            }

                        }
                    }

                    if (productList.size() == 0) {
                        recycler_tab_product.setVisibility(View.GONE);
                    } else {
                        recycler_tab_product.setVisibility(View.VISIBLE);
                    }
                    // The header count follows the table after deletions and additions.
                    tv_barcodeNum.setText(productList.size() + "");

                    productHeaderWrapper.notifyDataSetChanged();
                }
                break;
            case REQUEST_BACK_INFO://从基本信息页面返回
                // The base-info screen reported a change, so the whole visit is reloaded.
                if (resultCode == RESULT_OK) {
                    initData();
                }
                break;
            case REQUEST_ADD_ORDER://添加订单返回
                if (resultCode == RESULT_OK && data != null) {
                    // An OK result with data marks the order as placed; an empty list (the order
                    // cleared on the order screen) marks it as gone below.
                    orderFormStatus = 1;
                    // Each returned order line sets the total of the product with the same number;
                    // products without a line keep their previous total.
                    ArrayList<OrderPlaceModel> orderList = data.getParcelableArrayListExtra("orderList");
                    if ((orderList != null) && (orderList.size() != 0)) {//是一个修改行为
                        for (int i = 0; i < orderList.size(); i++) {
                            OrderPlaceModel placeModel = orderList.get(i);
                            String productNo = placeModel.getProductNo();
                            if (!TextUtils.isEmpty(productNo)) {
                                NewProductModel productModel = productMap.get(productNo);
                                if (productModel != null) {
                                    productModel.setCostTotal(placeModel.getCostTotal());
                                }
                            }
                        }
                        tv_placeOrder.setText("修改订单");
                    } else {
                        // With no order lines the order counts as gone, and every product's total
                        // is cleared so the table shows blank totals.
                        orderFormStatus = EXIST_NONE;
                        tv_placeOrder.setText("下订单");
                        for (int j = 0; j < productList.size(); j++) {
                            NewProductModel productModel = productList.get(j);
                            productModel.setCostTotal("");
                        }
                    }
                    productHeaderWrapper.notifyDataSetChanged();
                }
                break;
        }

    }

    /**
     * Uploads the compressed visit photo with the chosen type id on a new thread. On success it
     * adds the returned URLs to the grid and deletes the local compressed file; failures show a
     * toast through the UI thread.
     */
    private void upLoadPic() {
        showProgressDialog("上传中...",true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> data = new HashMap<>();
                    data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
                    data.put("signNo", signNo);
                    data.put("visitNo", visitNo);
                    data.put("typeNo", typeNo);
                    data.put("screentoneNo", screentoneNo);
                    HashMap<String, File> fileMap = new HashMap<>();
                    fileMap.put("file", new File(compressFileAddress));
                    String ss = FileUploadUtil.PostFileGetInfoByOkhttp(NetConstants.VISIT_SAVE_IMAGE, fileMap, data, "image");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });

                    if (!TextUtils.isEmpty(ss)) {
                        JSONObject object = new JSONObject(ss);
                        if (object != null) {
                            boolean success = object.optBoolean("success");
                            if (success) {
                                showToastOnMainThread(object.optString("msg"));
                                JSONObject backObj = object.optJSONObject("o");
                                // The "o" object is read as present whenever success is true.
                                String originalUrl = backObj.optString("originalUrl");
                                String thumbnailUrl = backObj.optString("thumbnailUrl");

                                if (!TextUtils.isEmpty(originalUrl) && !TextUtils.isEmpty(thumbnailUrl)) {
                                    addImagePath(thumbnailUrl, originalUrl);
                                }

                                File file = new File(compressFileAddress);
                                Tool.deleteDirWihtFile(file);
                            } else {
                                showToastOnMainThread("上传失败！！");
                            }

                        } else {
                            showToastOnMainThread("上传失败！！");
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                        showToastOnMainThread("网络出现异常,请检查网络！！");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    showToastOnMainThread("网络出现异常,请检查网络！！");
                }
            }
        }).start();

    }


    /**
     * Lets the worker threads show toasts, which must be shown from the UI thread.
     */
    private void showToastOnMainThread(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NewVisitActivity.this, title, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Creates the folder and any missing parents; an existing folder is left alone.
     */
    private void checkFileIsExist(String picAdr) {
        File dir = new File(picAdr);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * The map view is told about each lifecycle step so it can pause and resume its rendering with
     * the activity.
     */
    @Override
    protected void onResume() {
        //在activity执行onResume时执行mMapView.onResume()， 实现地图生命周期管理
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        //在activity执行onPause时执行mMapView. onPause ()， 实现地图生命周期管理
        mapView.onPause();
        super.onPause();
    }

    /**
     * Location updates are stopped and the listener removed before the map is destroyed.
     */
    @Override
    protected void onDestroy() {
        //在activity执行onDestroy时执行mMapView.onDestroy()， 实现地图生命周期管理
        closeLocClient();
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Handles each location fix: on success it stops the client, records the phone's coordinates,
     * may offer to save them as the store's address, and on the first fix of a run redraws the
     * store markers and the own-position marker.
     */
    class VisitLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            if (location == null || mapView == null) {
                return;
            }
            // The listed location codes are treated as failure: the client keeps its listener, and
            // latitude and longitude keep their old values, so with no earlier fix sign-in stays
            // blocked.
            int locType = location.getLocType();
            if (62 == locType || 63 == locType || 67 == locType || (161 < locType && locType < 168)) {//代表定位失败

                Toast.makeText(NewVisitActivity.this, "定位失败，请检查是否打开定位权限并重新定位！！", Toast.LENGTH_SHORT).show();
            } else {
                // One good fix is enough, so the client stops here; startLocClient starts a new
                // run.
                closeLocClient();
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                // The flag is cleared before the dialog is shown so later fixes in this run do not
                // ask again.
                if (isCollectInfo) {
                    isCollectInfo = false;
                    String title = "采集信息确认";
                    StringBuilder messageBuilder = new StringBuilder();
                    messageBuilder.append("更新到当前位置:").append(location.getAddrStr());
                    addrStr = location.getAddrStr();
                    screentoneLat1 = String.valueOf(location.getLatitude());
                    screentoneLng1 = String.valueOf(location.getLongitude());
                    showAddressDialog(title, messageBuilder.toString());
                }


                if (isFirstLocation) {

                    if (map != null) {
                        // Old markers are removed so a repeated run does not stack duplicates.
                        map.clear();
                    }

                    if (locationAndNameList != null) {
                        for (int i = 0; i < locationAndNameList.size(); i++) {
                            String latLng1 = locationAndNameList.get(i);
                            if (!TextUtils.isEmpty(latLng1)) {
                                // An entry such as "31.2,121.5,Store A" splits into three parts
                                // and gets a marker; entries with a different part count or empty
                                // coordinates are skipped.
                                String[] split = latLng1.split(",");
                                if ((split.length == 3) && (!TextUtils.isEmpty(split[0]) && !TextUtils.isEmpty(split[1]))) {//表示经纬度都不为空
                                    LatLng screenLatLng;
                                    // The current store is drawn at its server coordinates when
                                    // known, so an address just saved through collection moves its
                                    // marker; otherwise the list coordinates are used.
                                    if (!TextUtils.isEmpty(screentoneName) && screentoneName.equals(split[2])) {//说明是当前终端
                                        if (!TextUtils.isEmpty(screentoneLng) && !TextUtils.isEmpty(screentoneLat)) {
                                            screenLatLng = new LatLng(Double.parseDouble(screentoneLat), Double.parseDouble(screentoneLng));
                                        } else {
                                            screenLatLng = new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
                                        }
                                    } else {
                                        screenLatLng = new LatLng(Double.parseDouble(split[0]), Double.parseDouble(split[1]));
                                    }

                                    // The marker icon is a styled TextView with the store name,
                                    // turned into a bitmap.
                                    TextView nameView = new TextView(NewVisitActivity.this);
                                    nameView.setBackgroundResource(R.drawable.new_baidu_bg);
                                    nameView.setTextColor(getResources().getColor(R.color.white));
                                    nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.index_bar_view_text_size));
                                    nameView.setText(split[2]);
                                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(nameView);
                                    OverlayOptions overlay = new MarkerOptions()
                                            .position(screenLatLng)
                                            .title("地址")
                                            .zIndex(10)
                                            .period(10)
                                            .icon(bitmap);
                                    Marker marker = (Marker) map.addOverlay(overlay);
                                }
                            }

                        }
                    } else {
                        // Without a list, only the current store is drawn, and only when it has
                        // coordinates.
                        if (!TextUtils.isEmpty(screentoneLat) && !TextUtils.isEmpty(screentoneLng)) {
                            LatLng loc = new LatLng(Double.parseDouble(screentoneLat), Double.parseDouble(screentoneLng));
                            TextView nameView = new TextView(NewVisitActivity.this);
                            nameView.setBackgroundResource(R.drawable.new_baidu_bg);
                            nameView.setTextColor(getResources().getColor(R.color.white));
                            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.index_bar_view_text_size));
                            nameView.setText(screentoneName);
                            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(nameView);
                            OverlayOptions overlay = new MarkerOptions()
                                    .position(loc)
                                    .title("地址")
                                    .zIndex(10)
                                    .period(10)
                                    .icon(bitmap);
                            Marker marker = (Marker) map.addOverlay(overlay);
                        }
                    }

                    // The map is centered on the phone's fix, and its marker is added with a lower
                    // zIndex than the store labels.
                    isFirstLocation = false;
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                    map.animateMapStatus(u);

                    OverlayOptions ooA = new MarkerOptions()
                            .position(latLng)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.new_my_location))
                            .zIndex(9)
                            .draggable(true);
                    map.addOverlay(ooA);
                }


            }
        }

    }

}
