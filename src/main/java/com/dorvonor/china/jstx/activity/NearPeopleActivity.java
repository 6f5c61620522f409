/*
 * Shows online users near the device's current position in a pull-to-refresh list that can be
 * filtered by sex. Each refresh (on create and on every pull) starts a Baidu location client
 * through location(). Its listener hands the first fix to searchCardRequest, which posts the
 * coordinates as request tag 1 and then stops the client. parseResponse fills three shared lists
 * from the reply and posts DATA_RECEIVED to NearHandler, which binds a fresh adapter over the list
 * chosen by type. The popup menu either changes type or, through the handler, clears the user's
 * stored position with a tag 2 request; a successful reply to that request closes the activity.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.NearByPeopleAdapter;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.NearByPeopleModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.SelectNearPeoplePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的人页面
 */
public class NearPeopleActivity extends NBActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {


    /**
     * 打印日志用到的TAG
     */
    private static final String TAG = NearPeopleActivity.class.getSimpleName();
    /**
     * 百度定位功能
     */
    LocationClient mLocClient;
    /**
     * Handler message for parsed results. Its value 2 must differ from CLEARPERSONALINFO (1), the
     * other case NearHandler switches on.
     */
    private static final int DATA_RECEIVED = 2;
    private ImageView rightpop;
    /**
     * 根布局
     */
    private PullToRefreshListView parent;
    public static boolean locationFlg = false;
    /**
     * 搜索结果ListView
     */
    private ListView mSearchResult;
    private static final int SEARCH = 1;
    private static final int CLEARPERSONALINFO = 1;

    /**
     * 全员数据适配器
     */
    private NearByPeopleAdapter allPersonAdapter;
    // 全员和男女的adapter
    /**
     * 男数据适配器
     */
    private NearByPeopleAdapter onlyMaleAdapter;
    /**
     * 女数据适配器
     */
    private NearByPeopleAdapter onlyFemaleAdapter;
    /**
     * 消息处理器
     */
    private NearHandler mHandler;

    /**
     * 是否登录
     */
    private boolean mIsLogin;
    /**
     * 更新时间
     */
    private static final long SLEEP_TIME = 3000L;
    /**
     * 顶部标题
     */
    private TextView tv_client;
    /**
     * 请求值
     */
    private static final int GETLOCATION = 0;
    /**
     * 清除的请求值
     */
    private static final int CLEAR = 2;


    /**
     * Rebuilt on each tap of the top-right icon. ItemListener dismisses it after each handled
     * item.
     */
    SelectNearPeoplePopupWindow menuWindow;

    private Thread mThread = null;

    /**
     * 附近人的数据类
     */
    private ArrayList<NearByPeopleModel> mCardList = new ArrayList<NearByPeopleModel>();
    /**
     * 性别为男的数据流
     */
    private ArrayList<NearByPeopleModel> maleCardList = new ArrayList<NearByPeopleModel>();
    /**
     * 性别为女的数据流
     */
    private ArrayList<NearByPeopleModel> femaleCardList = new ArrayList<NearByPeopleModel>();

    String strLog;

    private double lat, lon;

    public String mStrKey = "YOUR_BAIDU_KEY";
    private int maxTime = 0;
    /**
     * 定位是否启动
     */
    private boolean mIsStart = true;

    private boolean isone = true;
    /**
     * 是否刷新
     */
    private boolean isFirst = true;
    private boolean flag = true;
    private int iteger = 0;

    private String lats = "0.0";
    private String lons = "0.0";

    /**
     * Only the popup changes it, and it is read when DATA_RECEIVED is handled, so a later refresh
     * keeps showing the chosen filter.
     */
    private int type;// 0代表全部。1代表男 。2代表女

    private ItemListener itemListener;

    /**
     * Rejects a position when either coordinate is exactly 0 or prints in exponent form, showing a
     * toast and closing the activity. Double.toString uses exponent form for magnitudes below
     * 0.001 or from 10^7 up, for example 1.0E-4. Otherwise it posts userid, longitude and latitude
     * as tag 1. Callers pass (latitude, longitude), so dt is sent as latitude and dt2 as
     * longitude.
     */
    private void searchCardRequest(double dt, double dt2) {

        if (dt == 0 || dt2 == 0 || String.valueOf(dt).contains("E") || String.valueOf(dt2).contains("E")) {
            showToast("无法获取地理位置");
            finish();
        } else {

            HashMap<String, String> data = new HashMap<String, String>();
            // Tag 1 routes the reply to the user-list case of parseResponse.
            NBRequest nbRequest = new NBRequest(1);
            data.put("userid", SharedPrefereceHelper.getString("userid", ""));
            data.put("longitude", dt2 + "");
            data.put("latitude", dt + "");
            // mIsLogin is set true in initData, so the first path is the one used here.
            nbRequest.sendRequest(m_handler, (mIsLogin ? "friend/findNearByUser.ctl"
                            : "social/virtual/nearbyPersons")
                    , data, "POST", "JSON");
        }

    }

    /**
     * Handles replies for both request tags. It first ends the refresh animation, resets the list
     * to pull-from-start mode and empties all three lists, so every reply, even a failed one,
     * replaces what was shown. On a failed or non-success reply it calls handleMessage directly
     * instead of posting, which redraws the current filter over the now-empty lists at once.
     */
    @Override
    public void parseResponse(NBRequest request)
    {
        dismissProgressDialog();
        parent.onRefreshComplete();//刷新解析完成
        initPullToRefreshLabel(false, true, false);

        stopLoading();

        mCardList.clear();
        femaleCardList.clear();
        maleCardList.clear();
        if (processCommonError(request) && "0".equals(request.getCode()) && "success".equals(request.getMessage()))
        {
            mCardList.clear();
            maleCardList.clear();
            femaleCardList.clear();
            switch (request.getRequestTag())
            {
                case 1:
                    int rc = Integer.valueOf(request.getCode()).intValue();

                    //解析后台配置数据

                    JSONObject jsonObject = request.getBodyJSONObject();
                    // Returns before both the handler message and super.parseResponse, so for an
                    // empty body neither the redraw nor the parent's handling runs.
                    if (jsonObject == null) {
                        showToast(R.string.net_connect_error);
                        return;
                    }

                    JSONArray userList;
                    try {
                        // A missing key in one user skips only that user. The model is added to
                        // mCardList after its fields are set, so a failing entry reaches none of
                        // the lists.
                        userList = jsonObject.getJSONArray("userList");
                        for (int i = 0; i < userList.length(); i++) {
                            JSONObject user = userList.getJSONObject(i);
                            try {

                            // Users whose isOnline is anything other than "1" are skipped, so
                            // offline people appear in no list.
                            String isOnline = user.getString("isOnline");
                            if ("1".equals(isOnline)) {

                                NearByPeopleModel nearByPeopleModel = new NearByPeopleModel();
                                nearByPeopleModel.setDistance(user.getString("distance"));//距离
                                nearByPeopleModel.setGroups(user.getString("groups"));
                                nearByPeopleModel.setHeadAddress(user.getString("headAddress"));
                                nearByPeopleModel.setLocation(user.getString("location"));
                                nearByPeopleModel.setNickName(user.getString("nickName"));
                                nearByPeopleModel.setRemark(user.getString("remark"));
                                nearByPeopleModel.setSex(user.getString("sex"));
                                nearByPeopleModel.setSignature(user.getString("signature"));
                                nearByPeopleModel.setTeam(user.getString("team"));
                                nearByPeopleModel.setUserId(user.getString("userId"));
                                nearByPeopleModel.setUserName(user.getString("userName"));
                                nearByPeopleModel.setSign(user.getString("sign"));
                                // Every online user goes into mCardList. Only sex "0" is also
                                // added to maleCardList and "1" to femaleCardList, so any other
                                // value shows up only under the all filter.
                                mCardList.add(nearByPeopleModel);

                                // arrangement male and female
                                if (nearByPeopleModel.getSex().equals("0")) {
                                    maleCardList.add(nearByPeopleModel);
                                } else if (nearByPeopleModel.getSex().equals("1")) {
                                    femaleCardList.add(nearByPeopleModel);
                                }
                            } else {
                                // 对于不在线的人暂时不显示出来
                                continue;
                            }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Posting instead of calling lets the handler rebuild the adapter after this
                    // method, including super.parseResponse, has returned.
                    mHandler.sendEmptyMessage(DATA_RECEIVED);// 通知handler数据收到了，刷新界面

                    break;
                // Reply to the clear-position request from clearPersonalInfo. On success the list
                // is bound to the all adapter, which is now empty, and the activity closes.
                case 2:
                    mSearchResult.setAdapter(allPersonAdapter);
                    back();
                    break;
                default:
                    break;
            }
        } else {
            mHandler.handleMessage(mHandler.obtainMessage(DATA_RECEIVED));
        }

        // Reached on every path except the null-body return.
        super.parseResponse(request);
    }

    private void back() {
        this.finish();
    }

    /**
     * 查看GPS和网络是否打开
     */
    private boolean checkLocationService() {
        // Returns false and offers to open the system location settings when neither GPS nor
        // network location is enabled. Otherwise it returns true and shows no dialog.
        boolean bOpenService = true;
        if (!Tool.isGPSLocationEnable() && !Tool.isNetWorkLocationEnable()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(NearPeopleActivity.this);
            AlertDialog.Builder loctionDialog = dialog.setMessage(R.string.near_people_location_set)
                    .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                            dialog.cancel();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            stopLoading();
                        }
                    });
            // The dialog is skipped while the activity is finishing, so it is never attached to a
            // window that is going away.
            if (!isFinishing()) {
                loctionDialog.show();
            }

            bOpenService = false;
        }

        return bOpenService;
    }

    private void startLoading() {
    }

    private void stopLoading() {
    }


    /**
     * initData must run before location(). It binds parent and mSearchResult and creates mHandler,
     * which the location callback and parseResponse use later.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_nearbypeople_activity_item);

        initData();
        setOnClickListener();
        location();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a new client on each call (on create and on every pull to refresh); any previous one
     * is stopped first.
     */
    public void location() {
        MyLocationListener myListener;
        myListener = new MyLocationListener();
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll asks the client for latitude/longitude in Baidu's coordinate system; these are
        // the values sent to the server.
        option.setCoorType("bd09ll");
        // The listener stops the client after its first fix, so each start produces a single
        // search whatever this span is.
        option.setScanSpan(1296000000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Turns one location fix into one nearby search.
     */
    public class MyLocationListener implements BDLocationListener {

        public void onReceivePoi(BDLocation arg0) {

        }

        /**
         * Runs for any fix the client delivers. searchCardRequest decides whether the coordinates
         * are usable, and the client is stopped in either case.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //获取纬度信息
            double latitude = location.getLatitude();
            //获取经度信息
            double longitude = location.getLongitude();
            // 把定位后的地址传给服务器
            searchCardRequest(latitude, longitude);

            // 终止定位功能
            mLocClient.stop();
        }


    }

    /**
     * Binds the title bar and the pull-to-refresh list, creates the sex-filtered adapters over the
     * shared lists, creates the handler and sets up row-click routing. It then shows the
     * refreshing indicator.
     */
    private void initData() {

        findViewById(R.id.baiban_imge).setOnClickListener(this);
        tv_client = (TextView) findViewById(R.id.client);

        tv_client.setText(R.string.near_people_friend);
        rightpop = (ImageView) findViewById(R.id.set);
        rightpop.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_file).setVisibility(View.GONE);

        parent = (PullToRefreshListView) this.findViewById(R.id.scroll_parent);
        parent.setOnRefreshListener(this);

        mSearchResult = parent.getRefreshableView();

        mSearchResult.setScrollbarFadingEnabled(true);
        mSearchResult.setDividerHeight(0);
        mSearchResult.setCacheColorHint(NearPeopleActivity.this.getResources().getColor(R.color.tm));
        mSearchResult.setSelector(android.R.color.transparent);
        mSearchResult.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mSearchResult.setCacheColorHint(this.getResources().getColor(R.color.transparent2));


        // Fresh list objects replace the field initializers. The adapters built below hold these
        // same objects, which parseResponse clears and refills in place.
        mCardList = new ArrayList<NearByPeopleModel>();
        maleCardList = new ArrayList<NearByPeopleModel>();
        femaleCardList = new ArrayList<NearByPeopleModel>();
        onlyMaleAdapter = new NearByPeopleAdapter(this, maleCardList);
        onlyFemaleAdapter = new NearByPeopleAdapter(this, femaleCardList);
        mHandler = new NearHandler();
        // Selects the logged-in endpoints in both searchCardRequest and clearPersonalInfo.
        mIsLogin = true;

        mSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // getItem goes through the view's own adapter, so the reported position is used as
                // is; an item that comes back null does nothing.
                NearByPeopleModel ne = (NearByPeopleModel) arg0.getAdapter().getItem(arg2);
                if (ne != null) {
                    // sign "0" opens the public detail page and "1" opens the friend profile; any
                    // other value does nothing.
                    if (ne.getSign().equals("0")) {// not friend
                        Intent i = new Intent(NearPeopleActivity.this, NearPeopleDetail.class);
                        i.putExtra("userinfo", ne);
                        startActivity(i);

                    } else if (ne.getSign().equals("1")) {// friend
                        // The friend page takes a FriendModel, so the nearby user's fields are
                        // copied across. The current user's id goes in as userid and the nearby
                        // user's id as fromUserId.
                        FriendModel friendsInfo = new FriendModel();
                        friendsInfo.setUserid(SharedPrefereceHelper.getString("userid", ""));
                        friendsInfo.setUserIcon(ne.getHeadAddress());
                        friendsInfo.setUserNickName(ne.getNickName());
                        friendsInfo.setUsername(ne.getUserName());
                        friendsInfo.setFromUserId(ne.getUserId());
                        friendsInfo.setUserSex(ne.getSex());//性别
                        friendsInfo.setRemarkName(ne.getRemark());
                        Log.e("附近伙伴备注名", friendsInfo.getRemarkName());
                        Intent intent = new Intent(NearPeopleActivity.this, FriendInfoActivity.class);
                        friendsInfo.setIsFlag("ADD_YES");
                        intent.putExtra("vo", friendsInfo);
                        startActivity(intent);
                    }

                }
            }
        });

        startRefreshLoading();
    }


    /**
     * Sets pull-from-start mode with its labels and shows the refreshing header; parseResponse
     * hides it again through onRefreshComplete.
     */
    public void startRefreshLoading() {
        Log.d("m_tag", "====== \u5bee\ufffd\ue78a\u9354\u72ba\u6d47 === ");
        initPullToRefreshLabel(true, true, false);
        parent.setRefreshing();
    }

    /**
     * Picks the mode from the two flags: both set gives BOTH, neither gives DISABLED. With isFrist
     * true only the top labels are set, whatever the flags; otherwise each enabled end gets its
     * own labels. Both callers pass (any, true, false), which gives PULL_FROM_START with the top
     * labels.
     */
    private void initPullToRefreshLabel(boolean isFrist, boolean pullFormStart, boolean pullFormEnd) {
        if (pullFormStart && pullFormEnd) {
            parent.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (pullFormStart) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (pullFormEnd) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            parent.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        if (!isFrist) {
            if (pullFormStart) {
                ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
                startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));
                startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
                startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
            }
            if (pullFormEnd) {
                ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false, true);
                endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
                endLabels.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
                endLabels.setRefreshingLabel(getResources().getString(R.string.loading_more));
            }
        } else {
            ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
            startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));
            startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
            startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
        }
    }

    private void setOnClickListener() {
        rightpop.setOnClickListener(this);
    }


    /**
     * 点击屏幕右上角所触发的方法
     */
    public void uploadImage(Activity context) {
        //实例化SelectNearPeoplePopupWindow
        itemListener = new ItemListener();
        // A new window and listener are made each time. ItemListener dismisses the window through
        // this field, so the field must be assigned before any item is tapped.
        menuWindow = new SelectNearPeoplePopupWindow(this, itemListener);
        //显示窗口
        menuWindow.showAsDropDown(findViewById(R.id.set));//设置窗口的显示位置
    }

    /**
     * Empties the all list and shows it at once, then posts the user id as request tag 2;
     * parseResponse case 2 finishes the activity on success. The male and female lists are emptied
     * only when that reply is parsed.
     */
    private void clearPersonalInfo() {
        // 清空存在服务器上的定位信息
        mCardList.clear();
        allPersonAdapter = new NearByPeopleAdapter(this, mCardList);
        mSearchResult.setAdapter(allPersonAdapter);

        HashMap<String, String> data = new HashMap<String, String>();
        NBRequest nbRequest = new NBRequest(2);
        data.put("userid", SharedPrefereceHelper.getString("userid", ""));

        nbRequest.sendRequest(m_handler, (mIsLogin ? "friend/clearPosition.ctl"
                        : "social/virtual/nearbyPersons")
                , data, "POST", "JSON");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baiban_imge:
                // Saves a screenshot to filePath before starting the drawing screen, which
                // receives the same path.
                ScreenShot.shoot(this, filePath);
                Intent  intent  = new Intent(this, HanDwritingActivity.class);
                intent.putExtra("path", filePath);
                startActivity(intent);
                break;
            case R.id.set:
                uploadImage(this);
                break;


            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        // Stops any client still running so that no fix arrives after the activity is gone.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        super.onDestroy();
    }

    /**
     * The field initializer runs at construction, before onCreate, so the path is fixed for the
     * activity's life.
     */
    public String filePath = Environment.getExternalStorageDirectory() +"/1_0_0.jpg";


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // A pull re-locates and so re-queries; location() stops the old client first.
        location();
    }


    /**
     * Handles the popup items. Three of them switch the filter by swapping the adapter at once and
     * recording type for later refreshes; the fourth asks the handler to clear the stored
     * position.
     */
    class ItemListener implements View.OnClickListener
    {

        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.look_girl:
                    type = 2;
                    mSearchResult.setAdapter(onlyFemaleAdapter);
                    menuWindow.dismiss();
                    break;
                case R.id.look_boy:
                    type = 1;
                    mSearchResult.setAdapter(onlyMaleAdapter);
                    menuWindow.dismiss();
                    break;
                case R.id.look_all_peopel:
                    type = 0;
                    mSearchResult.setAdapter(allPersonAdapter);
                    menuWindow.dismiss();
                    break;
                case R.id.clear_address:
                    sendClearMessage();
                    menuWindow.dismiss();
                    break;
                default:
                    break;
            }

        }

        /**
         * Posted rather than called, so clearPersonalInfo runs after this click has been handled
         * and the popup dismissed.
         */
        private void sendClearMessage() {
            Message msg = mHandler.obtainMessage();
            msg.what = CLEARPERSONALINFO;
            mHandler.sendMessage(msg);
        }

    }

    /**
     * Created in initData on the UI thread, so its messages run there. DATA_RECEIVED rebuilds the
     * adapter for the current type over the shared lists, and CLEARPERSONALINFO starts the clear
     * request.
     */
    private final class NearHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {// 消息处理方法，见网络应答后有此方法来完成

            switch (msg.what) {
                case DATA_RECEIVED:
                    DebugLog.logd(TAG, "data received................");
                    mSearchResult.setVisibility(View.VISIBLE);

                    // A type outside 0 to 2 leaves the current adapter in place.
                    switch (type) {
                        // 全部都为默认为0
                        case 0:
                            // A new adapter is made on every redraw. It uses the application
                            // context and binds the list as parseResponse refilled it.
                            allPersonAdapter = new NearByPeopleAdapter(getApplicationContext(), mCardList);
                            mSearchResult.setAdapter(allPersonAdapter);
                            break;
                        case 1:

                            onlyMaleAdapter = new NearByPeopleAdapter(getApplicationContext(), maleCardList);
                            mSearchResult.setAdapter(onlyMaleAdapter);
                            break;
                        case 2:
                            onlyFemaleAdapter = new NearByPeopleAdapter(getApplicationContext(), femaleCardList);
                            mSearchResult.setAdapter(onlyFemaleAdapter);
                            break;
                    }

                    break;
                case CLEARPERSONALINFO:
                    clearPersonalInfo();
                    break;

            }
        }

    }

}
