/*
 * Runs one sales visit to a customer or to a dot. It loads the visit state from the server, gates
 * each data-entry screen behind sign-in, and signs in with the current GPS position. Layout
 * inflation in onCreate triggers a one-shot map location fix; MyLocation stores the coordinates,
 * draws them, and can offer to save them as the place's address. Network replies come back through
 * parseResponse (matched by URL) or, for the threaded sign-in upload, through sign_handler. The
 * int field status (0 before sign-in, 1 after, 2 after check-out, 3 cancelled) decides which
 * buttons respond. visitStatusChanged decides whether the caller gets RESULT_OK on exit.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dorvonor.china.chatnet.FileUploadUtil;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CompetitorAdapter;
import com.dorvonor.china.jstx.adapter.DotInCustomerAdapter;
import com.dorvonor.china.jstx.model.VisitCommonModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.CommonUtil;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.view.MyListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户拜访
 */

public class VisitCustomerOrDotActivity extends NBActivity1 implements View.OnClickListener{
    /**
     * visit_no starts from the launching intent but is overwritten by the server, from
     * visitNoString on load and from visitNo on a successful sign-in; every child screen receives
     * the current value.
     */
    private String title,visit_no,clientOrDotId;
    private TextView tv_record,tv_signIn,tv_checkOut,tv_myVisitNum,tv_allVisitNum,tv_stockEditNum,tv_salesEditNum;
    private TextView tv_promotionEditNum,tv_displayEditNum,tv_productDateEditNum,tv_dotSHowNotice;
    private LinearLayout linear_stock,linear_dot,linear_sales,linear_dotShow,linear_promotion,linear_display,linear_productDate;
    private ImageView img_dotShowArrow,img_signPic;
    private MyListView lv_dot;
    private DotInCustomerAdapter dotInCustomerAdapter;
    private CompetitorAdapter competitorAdapter;
    /**
     * Both lists are handed to their adapters once and then cleared and refilled in place by
     * parseResponse, so the adapters keep pointing at the same objects.
     */
    private ArrayList<VisitCommonModel>dotList=new ArrayList<>();
    private ArrayList<JSONObject>competitorList=new ArrayList<>();
    /**
     * Passed to the dot adapter on every refresh; false means the collapsed view, toggled by the
     * linear_dotShow row.
     */
    private boolean isShowAll=false;
    private int singleCount,allCount;
    /**
     * latitude and longitude stay null until the listener gets a usable fix; sign-in refuses to
     * run while either is empty.
     */
    private String latitude;
    private String longitude;
    private MyLocation myListener;
    /**
     * Lets only the first fix after each start of the location client recenter the map and redraw
     * the marker; startLocClient sets it back to true.
     */
    private boolean isFirstLocation=true;
    private LocationClient mLocClient;
    private MapView mapView;
    private BaiduMap map;
    /**
     * status mirrors the server's visit state. The counters hold how many entries already exist
     * per section, and a zero leaves that section's label unchanged. dataType 1 selects the
     * customerId key in requests; any other value selects screentoneNo.
     */
    private int status=0,manufacture=0,inventory=0,sales=0,promotion=0,display=0,dataType;
    /**
     * Request codes that let onActivityResult tell which child screen returned.
     */
    private static final int REQUEST_STOCK=1,REQUEST_SALES=2,REQUEST_PROMOTION=3,REQUEST_DISPLAY=4;
    private static final int REQUEST_PRODUCTDATE=5,REQUEST_CHECKOUT=6,REQUEST_COMPETITOR=7;
    private static final int GET_PHOTO_FROM_CAMERA=99,SIGN_IN_SUCCESS=11,SIGN_IN_FAIL=12,SIGN_IN_ERROR=13;
    private Uri imageUri;
    /**
     * defaultPath is where the camera app writes the full-size photo; it is saved in
     * onSaveInstanceState so it survives the activity being recreated while the camera is open.
     */
    private String defaultPath,saveDir=Environment.getExternalStorageDirectory()+File.separator+"rndchina"+File.separator+"visitPicture"+File.separator;
    private Bitmap bitmap;
    /**
     * Directory for the downscaled sign-in photos, created in onCreate if missing.
     */
    private String compressAddress= CommonUtil.getSDPath()+ File.separator+"VisitCompressPicture";
    /**
     * compressFileAddress is the file uploaded with a photo sign-in. showPicAddress is the same
     * path while a photo is attached and empty otherwise, which is how the dialog tells whether a
     * photo exists.
     */
    private String compressFileAddress;
    private String showPicAddress;
    /**
     * The place's stored coordinates and address from the server. When the user confirms a
     * collection, they are replaced with the current fix and sent by upDateAddress.
     */
    private String clientOrDotLng,clientOrDotLat,addrStr;
    /**
     * Set before relocating when the next fix should be offered as the place's position; the
     * listener clears it once it shows the confirmation dialog.
     */
    private boolean isCollectInfo=false;
    /**
     * Set when sign-in or check-out succeeds, so leaving through the back key or the left action
     * returns RESULT_OK.
     */
    private boolean visitStatusChanged=false;
    /**
     * Initializes the map library before the layout that holds the MapView is inflated, restores
     * the pending camera path, makes sure the compression directory exists, and then builds the
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_visit_customerordot);
        Log.d("cameraError", "onCreate");
        // Only a recreated activity has a bundle; without this step a photo taken before
        // recreation could not be found in onActivityResult.
        if (savedInstanceState!=null){
            defaultPath=savedInstanceState.getString("defaultPath");
        }
        File file=new File(compressAddress);
        if (!file.exists()||!file.isDirectory()){
            file.mkdirs();
        }
        initView();
    }
    /*****
     * 初始化控件
     */
    private void initView(){
        // Starts the location client before any other view is bound, so a fix can arrive while the
        // visit data is still loading.
        setBaiDuMap();
        // Falls back to 1 when the caller passes no dataType, so the activity then treats
        // clientOrDotId as a customer id.
        dataType=getIntent().getIntExtra("dataType",1);
        clientOrDotId=getIntent().getStringExtra("clientOrDotId");
        title=getIntent().getStringExtra("title");
        visit_no=getIntent().getStringExtra("visit_no");
        TextView client=(TextView)findViewById(R.id.client);
        client.setText(title);
        Button btn_file=(Button)findViewById(R.id.btn_file);
        btn_file.setText("基本资料");
        linear_dot=(LinearLayout)findViewById(R.id.linear_dot);
        linear_dotShow=(LinearLayout)findViewById(R.id.linear_dotShow);
        tv_dotSHowNotice=(TextView)findViewById(R.id.tv_dotSHowNotice);
        img_dotShowArrow=(ImageView)findViewById(R.id.img_dotShowArrow);
        tv_record=(TextView)findViewById(R.id.tv_record);
        tv_signIn=(TextView)findViewById(R.id.tv_signIn);
        tv_checkOut=(TextView)findViewById(R.id.tv_checkOut);
        tv_myVisitNum=(TextView)findViewById(R.id.tv_myVisitNum);
        tv_allVisitNum=(TextView)findViewById(R.id.tv_allVisitNum);
        lv_dot=(MyListView)findViewById(R.id.lv_dot);
        linear_stock=(LinearLayout)findViewById(R.id.linear_stock);
        linear_sales=(LinearLayout)findViewById(R.id.linear_sales);
        linear_promotion=(LinearLayout)findViewById(R.id.linear_promotion);
        linear_display=(LinearLayout)findViewById(R.id.linear_display);
        linear_productDate=(LinearLayout)findViewById(R.id.linear_productDate);
        tv_stockEditNum=(TextView)findViewById(R.id.tv_stockEditNum);
        tv_salesEditNum=(TextView)findViewById(R.id.tv_salesEditNum);
        tv_promotionEditNum=(TextView)findViewById(R.id.tv_promotionEditNum);
        tv_displayEditNum=(TextView)findViewById(R.id.tv_displayEditNum);
        tv_productDateEditNum=(TextView)findViewById(R.id.tv_productDateEditNum);
        // The adapter gets the list and the collapsed flag up front; later changes go through
        // changedData.
        dotInCustomerAdapter=new DotInCustomerAdapter(this,dotList,isShowAll);
        lv_dot.setAdapter(dotInCustomerAdapter);
        lv_dot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each dot carries its own dataType and id, so the detail screen opens for the dot
                // itself and not for the enclosing customer.
                VisitCommonModel visitCommonModel=dotList.get(position);
                Intent intent=new Intent(VisitCustomerOrDotActivity.this, ClientOrDotDetailActivity.class);
                intent.putExtra("dataType",visitCommonModel.getDataType());
                intent.putExtra("ClientOrDotId",visitCommonModel.getId());
                intent.putExtra("title",visitCommonModel.getName());
                startActivity(intent);
            }
        });
        LinearLayout linear_addCompetitor=(LinearLayout)findViewById(R.id.linear_addCompetitor);
        MyListView lv_competitor=(MyListView)findViewById(R.id.lv_competitor);
        competitorAdapter=new CompetitorAdapter(this,competitorList);
        lv_competitor.setAdapter(competitorAdapter);
        lv_competitor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an existing competitor opens the same editor used for adding one, with
                // its id and name filled in; a RESULT_OK reply reloads the whole visit.
                JSONObject object=competitorList.get(position);
                Intent intent=new Intent(VisitCustomerOrDotActivity.this,CompetitorActivity.class);
                intent.putExtra("dataType",dataType);
                intent.putExtra("clientOrDotId",clientOrDotId);
                intent.putExtra("visit_no",visit_no);
                intent.putExtra("competitorId",object.optString("competition_id"));
                intent.putExtra("competitorName",object.optString("competition_name"));
                startActivityForResult(intent,REQUEST_COMPETITOR);
            }
        });
        // The load is asynchronous, so wiring the click listeners after it does not delay the
        // request; the results are applied later in parseResponse.
        loadInitData();
        linear_addCompetitor.setOnClickListener(this);
        btn_file.setOnClickListener(this);
        linear_dotShow.setOnClickListener(this);
        linear_stock.setOnClickListener(this);
        linear_sales.setOnClickListener(this);
        linear_promotion.setOnClickListener(this);
        linear_display.setOnClickListener(this);
        linear_productDate.setOnClickListener(this);
        tv_signIn.setOnClickListener(this);
        tv_checkOut.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        findViewById(R.id.img_reLocation).setOnClickListener(this);
        findViewById(R.id.img_locationCollect).setOnClickListener(this);
    }
    /*****
     * 加载百度地图
     */
    private void setBaiDuMap(){
        mapView=(MapView)findViewById(R.id.mapView);
        // If the map view's second child is an ImageView, it is hidden; other layouts are left
        // alone.
        final View child=mapView.getChildAt(1);
        if ((child !=null)&&(child instanceof ImageView)){
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        map=mapView.getMap();
        map.setMyLocationEnabled(true);
        // Sets the starting zoom before any fix; the first fix later only pans to the position and
        // keeps this zoom.
        MapStatusUpdate msu=MapStatusUpdateFactory.zoomTo(15.0f);
        map.setMapStatus(msu);
        mLocClient=new LocationClient(this);
        if (myListener==null){
            myListener=new MyLocation();
        }
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option=new LocationClientOption();
        option.setOpenGps(true);
        // Uses the bd09ll coordinate system so that the reported positions match what BaiduMap
        // expects for markers and camera moves.
        option.setCoorType("bd09ll");
        // A scan span of 0 asks for a single fix instead of periodic updates; the listener also
        // stops the client after the first good fix.
        option.setScanSpan(0);
        // The address text is needed because a collection fix saves location.getAddrStr() as the
        // place's address.
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
    /*****
     * 加载初始化数据
     */
    private void loadInitData(){
        // The dialog is closed in parseResponse on any reply, or in netErrorOperation when the
        // request fails.
        showProgressDialog("正在加载中...",true);
        HashMap<String,String>data=new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        if (1==dataType){
            data.put("customerId",clientOrDotId);
        }else {
            data.put("screentoneNo",clientOrDotId);
        }
        data.put("visitNo",visit_no);
        NBRequest1 request=new NBRequest1();
        // The reply is handled in parseResponse, which picks this branch by comparing the URL; it
        // runs again after a competitor is saved.
        request.sendRequest(m_handler, "/app/BaseVisitCreate/startVisit.htk",data,"POST","JSON");
    }
    /**
     * Routes every button on the screen. Each data-entry section and adding a competitor require
     * status to be non-zero. Sign-in and check-out each run a status check before doing anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_addCompetitor:
                if (0==status){
                    ToastUtils.showToast(this,"请先签到！！");
                    return;
                }
                Intent competitorIntent=new Intent(this,CompetitorActivity.class);
                competitorIntent.putExtra("dataType",dataType);
                competitorIntent.putExtra("clientOrDotId",clientOrDotId);
                competitorIntent.putExtra("visit_no",visit_no);
                startActivityForResult(competitorIntent,REQUEST_COMPETITOR);
                break;
            case R.id.img_reLocation:
                startLocClient();
                break;
            // Relocating with the collect flag set makes the next fix show the address
            // confirmation dialog instead of only moving the map.
            case R.id.img_locationCollect:
                isCollectInfo=true;
                startLocClient();
                break;
            case R.id.linear_dotShow:
                // The selected state of the row itself records whether the list is expanded, and
                // isShowAll is kept equal to it before the adapter refreshes.
                if (linear_dotShow.isSelected()){
                    isShowAll=false;
                    linear_dotShow.setSelected(false);
                    tv_dotSHowNotice.setText("展开全部");
                    img_dotShowArrow.setImageResource(R.drawable.new_down_blue_arrow);
                    dotInCustomerAdapter.changedData(dotList,isShowAll);
                }else {
                    isShowAll=true;
                    linear_dotShow.setSelected(true);
                    tv_dotSHowNotice.setText("收起");
                    img_dotShowArrow.setImageResource(R.drawable.new_up_blue_arrow);
                    dotInCustomerAdapter.changedData(dotList,isShowAll);
                }
                break;
            case R.id.btn_file:
                Intent intent=new Intent(this,ClientOrDotDetailActivity.class);
                intent.putExtra("dataType",dataType);
                intent.putExtra("title",title);
                intent.putExtra("ClientOrDotId",clientOrDotId);
                startActivity(intent);
                break;
            case R.id.tv_signIn:
                 // Only status 0 gets past these checks. 1 means already signed in, 2 means signed
                 // in and left, and the message for 3 says the planned visit is cancelled.
                 if (1==status){
                   ToastUtils.showToast(this,"您已签到！！");
                     return;
                 }else if (2==status){
                     ToastUtils.showToast(this,"您已签到并离店，请重新拜访");
                     return;
                 }else if (3==status){
                     ToastUtils.showToast(this,"该计划拜访已取消");
                     return;
                 }
                if (TextUtils.isEmpty(latitude)||TextUtils.isEmpty(longitude)){
                    Toast.makeText(this,"定位未成功，请稍后签到或者重新定位，并确保已开启定位服务！！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The first attempt carries no photo; if the server replies with status 2,
                // sign_handler opens the photo dialog, whose confirm button calls signIn(true).
                signIn(false);
                break;
            case R.id.tv_record:
                Intent recordIntent=new Intent(this,ClientOrDotVisitRecordActivity.class);
                recordIntent.putExtra("clientOrDotId",clientOrDotId);
                recordIntent.putExtra("clientOrDotName",title);
                recordIntent.putExtra("dataType",dataType);
                startActivity(recordIntent);
                break;
            case R.id.linear_stock:
                if (status==0){
                    ToastUtils.showToast(this,"请先签到");
                    return;
                }
                // Stock, sales and display open the same product screen, told apart by type 1, 2
                // and 3; promotion and product date use their own screens with type 4 and 5.
                Intent stockIntent=new Intent(this,VisitProductActivity.class);
                stockIntent.putExtra("type",1);
                stockIntent.putExtra("dataType",dataType);
                stockIntent.putExtra("clientOrDotId",clientOrDotId);
                stockIntent.putExtra("visit_no",visit_no);
                startActivityForResult(stockIntent,REQUEST_STOCK);
                break;
            case R.id.linear_sales:
                if (status==0){
                    ToastUtils.showToast(this,"请先签到！！");
                    return;
                }
                Intent salesIntent=new Intent(this,VisitProductActivity.class);
                salesIntent.putExtra("type",2);
                salesIntent.putExtra("clientOrDotId",clientOrDotId);
                salesIntent.putExtra("visit_no",visit_no);
                salesIntent.putExtra("dataType",dataType);
                startActivityForResult(salesIntent,REQUEST_SALES);
                break;
            case R.id.linear_promotion:
                if (status==0){
                    ToastUtils.showToast(this,"请先签到！！");
                    return;
                }
                Intent promotionIntent=new Intent(this,PromotionActivity.class);
                promotionIntent.putExtra("type",4);
                promotionIntent.putExtra("clientOrDotId",clientOrDotId);
                promotionIntent.putExtra("visit_no",visit_no);
                promotionIntent.putExtra("dataType",dataType);
                startActivityForResult(promotionIntent,REQUEST_PROMOTION);
                break;
            case R.id.linear_display:
                if (status==0){
                    ToastUtils.showToast(this,"请先签到！！");
                    return;
                }
                Intent displayIntent=new Intent(this,VisitProductActivity.class);
                displayIntent.putExtra("type",3);
                displayIntent.putExtra("clientOrDotId",clientOrDotId);
                displayIntent.putExtra("visit_no",visit_no);
                displayIntent.putExtra("dataType",dataType);
                startActivityForResult(displayIntent,REQUEST_DISPLAY);
                break;
            case R.id.linear_productDate:
                if (status==0){
                    ToastUtils.showToast(this,"请先签到后！！");
                    return;
                }
                Intent productDateIntent=new Intent(this,ProductDateActivity.class);
                productDateIntent.putExtra("type",5);
                productDateIntent.putExtra("clientOrDotId",clientOrDotId);
                productDateIntent.putExtra("visit_no",visit_no);
                productDateIntent.putExtra("dataType",dataType);
                startActivityForResult(productDateIntent,REQUEST_PRODUCTDATE);
                break;
            case R.id.tv_checkOut:
                // Check-out is offered only after sign-in. Status 0, 2 and 3 each stop with a
                // message, so in practice only 1 reaches the check-out screen.
                if (status==0){
                    ToastUtils.showToast(this,"请先签到在离店");
                    return;
                }else if (2==status){
                    ToastUtils.showToast(this,"您已离店");
                    return;
                }else if (3==status){
                    ToastUtils.showToast(this,"该计划拜访已取消");
                    return;
                }
                Intent checkOutIntent=new Intent(this,VisitCheckOutActivity.class);
                checkOutIntent.putExtra("clientOrDotId",clientOrDotId);
                checkOutIntent.putExtra("dataType",dataType);
                checkOutIntent.putExtra("visit_no",visit_no);
                startActivityForResult(checkOutIntent,REQUEST_CHECKOUT);
                break;
        }
    }
    /*****
     * 重新开始获取定位
     */
    private void startLocClient(){
        // closeLocClient unregisters and nulls the listener after each good fix, so a restart has
        // to create and register it again before starting the client.
        isFirstLocation=true;
        if (myListener==null){
            myListener=new MyLocation();
        }
        mLocClient.registerLocationListener(myListener);
        mLocClient.start();
    }
    /*****
     * 关闭定位
     */
    private void closeLocClient(){
        // Stops the client and detaches the listener. The null check lets this run twice, once
        // after a fix and again from onDestroy.
        mLocClient.stop();
        if (myListener!=null){
            mLocClient.unRegisterLocationListener(myListener);
            myListener=null;
        }
    }
    /*****
     * 签到
     */
    private void signIn(final boolean needPic){
        // The multipart upload blocks, so it runs on a new thread. UI work goes back through
        // runOnUiThread, and results go through sign_handler.
        showProgressDialog("签到中...",true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String,String>data=new HashMap<String, String>();
                data.put("userId",SharedPrefereceHelper.getString("oa_userid",""));
                data.put("lng",longitude);
                data.put("lat",latitude);
                data.put("visit_no",visit_no);
                if (1==dataType){
                    data.put("customerId",clientOrDotId);
                }else {
                    data.put("screentoneNo",clientOrDotId);
                }
                HashMap<String,File> fileMap = new HashMap<>();
                if (needPic){
                    // For a photo sign-in, the compressed file made in onActivityResult is
                    // attached under the file part name.
                    fileMap.put("file",new File(compressFileAddress));
                }
                try {
                    String ss=FileUploadUtil.PostFileGetInfoByOkhttp(NetConstants.SIGN_IN,fileMap,data,"image");
                    // The attached photo is forgotten as soon as the upload returns, whatever the
                    // outcome, so a later photo dialog starts from the camera again.
                    showPicAddress="";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    // The progress dialog is already closed here, so JSON parsing errors below
                    // only need to post SIGN_IN_ERROR.
                    if (!TextUtils.isEmpty(ss)){
                        JSONObject object=new JSONObject(ss);
                        boolean success=object.optBoolean("success");
                        if(success){
                            JSONObject object1=object.optJSONObject("o");
                            if (object1!=null){
                                // This local value is only read here; the activity's status field
                                // changes only when SIGN_IN_SUCCESS reaches the handler on the
                                // main thread.
                                int status=object1.optInt("status");
                                if (1==status){
                                    visit_no=object1.optString("visitNo");
                                    sign_handler.sendEmptyMessage(SIGN_IN_SUCCESS);
                                }else if(2==status){//弹出提示框，必须现场拍照
                                    sign_handler.sendEmptyMessage(SIGN_IN_FAIL);
                                }
                            }
                        }else {
                            // A rejection from the server carries its msg text as the message
                            // object, which the handler shows as is.
                            Message msg=new Message();
                            msg.what=SIGN_IN_ERROR;
                            msg.obj=object.optString("msg");
                            sign_handler.sendMessage(msg);
                        }
                    }else {
                        // An empty response sends no text, so the handler falls back to its
                        // generic sign-in error toast.
                        Message msg=new Message();
                        msg.what=SIGN_IN_ERROR;
                        sign_handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sign_handler.sendEmptyMessage(SIGN_IN_ERROR);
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
     * Created during field initialization on the main thread, so its messages are handled there
     * and may touch views and fields.
     */
    private Handler sign_handler=new Handler(){
      public void handleMessage(Message msg){
          switch (msg.what){
              case SIGN_IN_SUCCESS:
                  Toast toast=new Toast(VisitCustomerOrDotActivity.this);
                  View toastView= LayoutInflater.from(VisitCustomerOrDotActivity.this).inflate(R.layout.custom_toast_view,null);
                  toast.setView(toastView);
                  toast.setGravity(Gravity.CENTER,0,0);
                  toast.show();
                  // The local status is updated only here, so the section buttons unlock right
                  // after a successful sign-in without a reload.
                  status=1;
                  visitStatusChanged=true;
                  break;
              case SIGN_IN_FAIL:
                  showSignFailDialog();
                  break;
              case SIGN_IN_ERROR:
                  // msg.obj is null when the error was sent with sendEmptyMessage or without text;
                  // the empty check then shows the generic message.
                  String error=(String)msg.obj;
                  if (TextUtils.isEmpty(error)){
                      ToastUtils.showToast(VisitCustomerOrDotActivity.this,"签到异常！！");
                      break;
                  }
                  Toast.makeText(VisitCustomerOrDotActivity.this,error,Toast.LENGTH_SHORT).show();
                  break;
          }
          super.handleMessage(msg);
      }
    };
    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        JSONObject jsonObject=request.getJSONObject();
        String url=request.getUrl();
        if (jsonObject!=null){
            boolean success=jsonObject.optBoolean("success");
            if(success){
                try{
                    if (url.equals("/app/BaseVisitCreate/startVisit.htk")){
                        JSONObject object=jsonObject.optJSONObject("msg");
                        if (object!=null){
                            // Dots are read only for a customer visit (dataType 1); for a dot
                            // visit, the dot list keeps its earlier contents.
                            if (1==dataType){
                                JSONArray array=object.optJSONArray("screentones");
                                if (array!=null){
                                    dotList.clear();
                                    int length=array.length();
                                    for (int i=0;i<length;i++){
                                        JSONObject dotObj=array.getJSONObject(i);
                                        VisitCommonModel model=JSONToClassUtils.toConversionVisitCommonModel(dotObj);
                                        dotList.add(model);
                                    }
                                }
                            }
                            JSONArray competitorArray=object.optJSONArray("promotion_DBs");
                            // The list is cleared before the null check, so a reply without
                            // competitors empties it.
                            competitorList.clear();
                            if (competitorArray!=null){
                                int competitorLength=competitorArray.length();
                                for (int j=0;j<competitorLength;j++){
                                    JSONObject competitorObj=competitorArray.optJSONObject(j);
                                    competitorList.add(competitorObj);
                                }
                            }
                            // optInt and optString return 0 or an empty string for missing keys,
                            // so an incomplete reply gives status 0 and hides nothing from
                            // setUIData.
                            singleCount=object.optInt("singleCount");
                            allCount=object.optInt("allCount");
                            status=object.optInt("status");
                            visit_no=object.optString("visitNoString");
                            manufacture=object.optInt("manufacture");
                            inventory=object.optInt("inventory");
                            sales=object.optInt("sales");
                            promotion=object.optInt("promotion");
                            display=object.optInt("display");
                            clientOrDotLng=object.optString("lng");
                            clientOrDotLat=object.optString("lat");
                            // optString never returns null, so trim cannot fail when the address
                            // is absent.
                            addrStr=object.optString("address").trim();
                            setUIData();
                        }
                    }else if(url.equals("/app/BaseVisitInfo/saveLeaveContent.htk")){
                        // A successful leave-content reply closes this screen after showing the
                        // server's message.
                        Toast.makeText(this,jsonObject.optString("msg"),Toast.LENGTH_SHORT).show();
                        finish();
                    }else if (url.equals("/app/VisitManage/updateAddress.htk")){
                        ToastUtils.showToast(this,jsonObject.optString("msg"));
                    }
                }catch (JSONException e){
                      e.printStackTrace();
                }
            }else {
                ToastUtils.showToast(this,jsonObject.optString("msg"));
            }
        }else {
            ToastUtils.showToast(this,"数据加载错误，请联系管理员！！");
        }
        super.parseResponse(request);
    }

    @Override
    protected void netErrorOperation() {
        dismissProgressDialog();
        super.netErrorOperation();
    }

    /*****
     * 设置UI数据
     */
    private void setUIData(){
        // Nothing changes when there are no dots, so the dot section keeps its layout state. With
        // fewer than 4 dots, the expand toggle is hidden; for example, 3 dots show with no toggle
        // and 5 keep it.
        if (dotList.size()!=0){
            if (dotList.size()<4){
                linear_dotShow.setVisibility(View.GONE);
            }
            linear_dot.setVisibility(View.VISIBLE);
            dotInCustomerAdapter.changedData(dotList,isShowAll);
        }
        competitorAdapter.changedData(competitorList);
        tv_allVisitNum.setText(""+allCount);
        tv_myVisitNum.setText(""+singleCount);
        // A count of 0 leaves the label as it was; for example, inventory 2 shows 已填写(2).
        if (inventory!=0){
            tv_stockEditNum.setText("已填写("+inventory+")");
        }
        if (sales!=0){
            tv_salesEditNum.setText("已填写("+sales+")");
        }
        if (promotion!=0){
            tv_promotionEditNum.setText("已填写("+promotion+")");
        }
        if (display!=0){
            tv_displayEditNum.setText("已填写("+display+")");
        }
        if (manufacture!=0){
            tv_productDateEditNum.setText("已填写("+manufacture+")");
        }
        // A place with no stored coordinates prompts the user to collect them from the current
        // fix.
        if (TextUtils.isEmpty(clientOrDotLat)||TextUtils.isEmpty(clientOrDotLng)){
            showCollectClientOrDotLatLngDialog();
        }
    }
    private void showCollectClientOrDotLatLngDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("位置采集").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setMessage("当前客户位置未填写，是否进行采集?").setPositiveButton("采集", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming only starts a new fix; the address is uploaded after the listener's
                // confirmation dialog is accepted.
                isCollectInfo=true;
                startLocClient();
                dialog.dismiss();
            }
        });
        AlertDialog collectDialog=builder.create();
        collectDialog.show();
    }
    private void showSignFailDialog(){
        // Rebuilds the photo dialog each time it is shown and stores its image view in
        // img_signPic, so onActivityResult can put the new photo into the latest copy.
        final Dialog dialog=new Dialog(this,R.style.dialog_style_01);
        View view= LayoutInflater.from(this).inflate(R.layout.dialog_sign_in_fail,null);
        img_signPic=(ImageView)view.findViewById(R.id.img_signPic);
        img_signPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no photo attached, a tap opens the camera; with a photo, it opens the
                // full-screen preview.
                if (Tool.isEmpty(showPicAddress)){
                    getPicFromCamera();
                }else {
                    ArrayList<String>picList=new ArrayList<>();
                    picList.add(showPicAddress);
                    Intent intent=new Intent(VisitCustomerOrDotActivity.this,DynamicMattersFullImagePreview.class);
                    intent.putExtra("photos",picList);
                    startActivity(intent);
                }
            }
        });
        img_signPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog();
                // Returning false does not consume the long press, so lifting the finger can still
                // fire the tap handler.
                return false;
            }
        });
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm works only with a photo attached, then signs in again with the photo and
                // closes the dialog.
                if (Tool.isEmpty(showPicAddress)){
                    ToastUtils.showToast(VisitCustomerOrDotActivity.this,"请先拍照！！");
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
    private void showDeleteDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("移除该照片").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the compressed file and puts the camera placeholder back; the empty
                // showPicAddress makes the next tap open the camera again.
                if (compressFileAddress!=null){
                    new File(compressFileAddress).delete();
                }
                showPicAddress="";
                Resources res=getResources();
                bitmap=BitmapFactory.decodeResource(res,R.drawable.new_camera_120);
                img_signPic.setImageBitmap(bitmap);
                dialog.dismiss();
            }
        });
        AlertDialog deleteDialog=builder.create();
        deleteDialog.show();
    }
    /**
     * Each capture gets a fresh file name under saveDir, which is kept in defaultPath so
     * onActivityResult can compress it and then delete it.
     */
    private void getPicFromCamera() {
        if (Environment.getExternalStorageState().equals("mounted")) {
            try {
                File file1 = new File(saveDir);
                if (!file1.exists()) {
                    file1.mkdirs();
                }
                // The camera app writes straight into the file behind imageUri, so the result
                // intent carries no image data.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                defaultPath=saveDir+ Tool.createPhotoName();
                File file=new File(defaultPath);
                imageUri=Uri.fromFile(file);
                Log.d("imagePath",defaultPath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent,GET_PHOTO_FROM_CAMERA);
            } catch(ActivityNotFoundException e) {
                Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
        }
    }
    /******
     *显示地址修改Dialog
     *@param title 标题
     *@param message 提示消息内容
     */
    private void showAddressDialog(String title,String message){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                upDateAddress();
                dialog.dismiss();
            }
        });
        AlertDialog addressDialog=builder.create();
        addressDialog.show();
    }
    /**
     * Sends the place's address and coordinates held in the fields, which the listener has just
     * replaced with the current fix; the reply is handled by the updateAddress branch of
     * parseResponse.
     */
    private void upDateAddress(){
        showProgressDialog("正在上传中...",true);
        HashMap<String,String>map=new HashMap<>();
        if (1==dataType){
            map.put("customerId",clientOrDotId);
        }else {
            map.put("screentoneNo",clientOrDotId);
        }
        map.put("address",addrStr);
        map.put("lat",clientOrDotLat);
        map.put("lng",clientOrDotLng);
        map.put("userId",SharedPrefereceHelper.getString("oa_userid",""));
        NBRequest1 request=new NBRequest1();
        request.sendRequest(m_handler,"/app/VisitManage/updateAddress.htk",map,"POST","JSON");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case REQUEST_STOCK:
                if (data!=null){
                    int stockNum=data.getIntExtra("Num",0);
                    if (stockNum!=0){
                        tv_stockEditNum.setText("已填写("+stockNum+")");
                    }
                }
                break;
            case REQUEST_SALES:
                if (data!=null){
                    int salesNum=data.getIntExtra("Num",0);
                    if (salesNum!=0){
                        tv_salesEditNum.setText("已填写("+salesNum+")");
                    }
                }
                break;
            case REQUEST_PROMOTION:
                if (data!=null){
                    int promotionNum=data.getIntExtra("Num",0);
                    if (promotionNum!=0){
                        tv_promotionEditNum.setText("已填写("+promotionNum+")");
                    }
                }
                break;
            case REQUEST_DISPLAY:
                if (data!=null){
                    int displayNum=data.getIntExtra("Num",0);
                    if (displayNum!=0){
                        tv_displayEditNum.setText("已填写("+displayNum+")");
                    }
                }
                break;
            case REQUEST_PRODUCTDATE:
                if (data!=null){
                    int productDateNum=data.getIntExtra("Num",0);
                    if (productDateNum!=0){
                        tv_productDateEditNum.setText("已填写("+productDateNum+")");
                    }
                }
                break;
            case REQUEST_CHECKOUT:
                // A successful check-out sets status 2 locally, which blocks sign-in and another
                // check-out until the screen is reopened.
                if (resultCode==RESULT_OK){
                    status=2;
                    visitStatusChanged=true;
                }
                break;
            case REQUEST_COMPETITOR:
                // A saved competitor reloads the whole visit, so the list and counters come back
                // from the server.
                if (data!=null&&resultCode==RESULT_OK){
                    //重新加载数据
                    loadInitData();
                }
                break;
            case GET_PHOTO_FROM_CAMERA:
                if (resultCode==RESULT_OK){
                    // The full-size capture is compressed into the compression directory under a
                    // new name, then the original is deleted; only the compressed copy is uploaded
                    // or previewed.
                    compressFileAddress=compressAddress+File.separator+Tool.createPhotoName();
                    CommonUtil.dealImage(defaultPath,compressFileAddress);
                    new File(defaultPath).delete();
                    showPicAddress=compressFileAddress;
                    bitmap=BitmapFactory.decodeFile(compressFileAddress);
                    // img_signPic is null when the activity was recreated while the camera was
                    // open, so the dialog is shown again to get a new image view before the photo
                    // is set.
                    if (img_signPic==null){
                        showSignFailDialog();
                    }
                    img_signPic.setImageBitmap(bitmap);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void LeftAction(View v) {
        // The title bar's left action and the back key both finish with RESULT_OK only if sign-in
        // or check-out succeeded during this visit.
        if (visitStatusChanged){
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (visitStatusChanged){
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the camera target path is saved; the rest of the screen is rebuilt from the
        // start-visit request.
        outState.putString("defaultPath",defaultPath);
        super.onSaveInstanceState(outState);
    }
    /*****
     * 定位监听器
     */
     class MyLocation implements BDLocationListener{
        /**
         * Handles each fix. A usable one stops the client and stores the coordinates; then, on the
         * first fix since a start, it clears the map, pans to the position, places a marker with a
         * label, and optionally offers the position for collection.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && mapView != null){
                //获取定位结果，62、63、67及162~167为定位失败
                int locType = location.getLocType();
                // For example, 161 passes because 161 >= locType holds, 165 fails both sides of
                // the range test, and 168 passes again; 62, 63 and 67 are rejected one by one.
                if (62 != locType && 63 != locType && 67 != locType && (161 >= locType || locType >= 168)){
                     // Stopping here makes this the only fix handled until startLocClient runs
                     // again.
                     closeLocClient();
                    //位置经纬度
                    latitude = String.valueOf(location.getLatitude());
                    longitude = String.valueOf(location.getLongitude());
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    if (isFirstLocation){
                        if (map!=null){
                            // Clearing first means only the newest marker and label stay on the
                            // map.
                            map.clear();
                        }
                        if (isCollectInfo){
                            isCollectInfo=false;
                            String title="采集信息确认";
                            StringBuilder messageBuilder=new StringBuilder();
                            messageBuilder.append("更新到当前位置:").append(location.getAddrStr());
                            // The place's fields are overwritten before the user confirms, and
                            // upDateAddress later sends these values.
                            addrStr=location.getAddrStr();
                            clientOrDotLat=String.valueOf(location.getLatitude());
                            clientOrDotLng=String.valueOf(location.getLongitude());
                            showAddressDialog(title,messageBuilder.toString());
                        }
                        isFirstLocation=false;
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
                        map.animateMapStatus(u);

                        //构建Marker图标

                        OverlayOptions ooA = new MarkerOptions().position(latLng).icon(
                                BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)).zIndex(9).draggable(true);

                        //在地图上添加Marker，并显示
                        map.addOverlay(ooA);

                        //添加一个文本覆盖物
                        TextView textView=new TextView(VisitCustomerOrDotActivity.this);
                        textView.setText("当前位置");
                        InfoWindow mInfoWindow = new InfoWindow(textView, latLng, -47);
                          map.showInfoWindow(mInfoWindow);
                    }
                }else{
                    // A failed fix keeps the client running and leaves earlier coordinates in
                    // place.
                    Toast.makeText(VisitCustomerOrDotActivity.this,"定位失败，请检查是否打开定位权限并重新定位！！",Toast.LENGTH_SHORT).show();
                    return;
                }

            }
        }
    }
    @Override
    protected void onResume() {
        // The map view needs the activity's lifecycle calls forwarded to it, here and in onPause
        // and onDestroy.
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //关闭定位
        closeLocClient();
        // The location client is already stopped by closeLocClient just above, before the map view
        // is destroyed.
        mapView.onDestroy();
        super.onDestroy();
    }
}
