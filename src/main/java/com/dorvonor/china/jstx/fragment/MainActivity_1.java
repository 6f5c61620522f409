/*
 * Hosts the app's main tabbed screen, with five fragments sharing one container that the bottom
 * navigation buttons switch between through switchContent, which hides the current fragment and
 * adds or shows the target. mContent always tracks the visible fragment and receives search text
 * and successful activity results. The shared-preference key "setisfor" decides what the title
 * bar's add button opens. onCreate binds views and a broadcast receiver, creates the fragments,
 * then shows the message tab; onDestroy unregisters the receiver. The two exit flows send a logout
 * message on a background thread, clear stored login state and return to LoginActivity.
 */
package com.dorvonor.china.jstx.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.BackUpsDialog;
import com.dorvonor.china.jstx.CollectMsg;
import com.dorvonor.china.jstx.CreateMeeTingActivity;
import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.ManagerFragment;
import com.dorvonor.china.jstx.MessageViewPager;
import com.dorvonor.china.jstx.PlanActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.SelectPicPopuwindow2;
import com.dorvonor.china.jstx.VisitClientActivity;
import com.dorvonor.china.jstx.ZzjgCricleActivity;
import com.dorvonor.china.jstx.activity.CertificationCheck;
import com.dorvonor.china.jstx.activity.CertificationPass;
import com.dorvonor.china.jstx.activity.CreateClientOrDotActivity;
import com.dorvonor.china.jstx.activity.CreateDynamicFormSelectActivity;
import com.dorvonor.china.jstx.activity.CreateNewVisitActivity;
import com.dorvonor.china.jstx.activity.CreatePlanActivity;
import com.dorvonor.china.jstx.activity.LoginActivity;
import com.dorvonor.china.jstx.activity.ManageSubordinateListActivity;
import com.dorvonor.china.jstx.activity.ManagerCustomersOrDotActivity;
import com.dorvonor.china.jstx.activity.MemberCertification;
import com.dorvonor.china.jstx.activity.NBFragmentActivity;
import com.dorvonor.china.jstx.activity.NearPeopleActivity;
import com.dorvonor.china.jstx.activity.NewFriendActivity;
import com.dorvonor.china.jstx.activity.NewPartnershipActivity;
import com.dorvonor.china.jstx.activity.SearchCircles;
import com.dorvonor.china.jstx.activity.SettingBaseActivity;
import com.dorvonor.china.jstx.activity.SettingPersonalInfoActivity;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.broadcast.VerficationUploadService;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.mina.ChatClientSupport;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.tools.FriendListAndCircleMessageHelper;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.tools.TrackBean;
import com.dorvonor.china.jstx.tools.TrackDatabaseUtils;
import com.dorvonor.china.jstx.tools.TrackHelper;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.zxing.acticity.CaptureActivity;
import com.dorvonor.china.location.LocationHelper;
import com.dorvonor.china.other.OtherActivity;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the navigation tabs, search, clear, whiteboard, module and add
 * buttons, so all of them are routed through the single onClick switch below.
 */
public class MainActivity_1 extends NBFragmentActivity implements View.OnClickListener {

    private FrameLayout fragment_container;
    private View titme_tianjia, rl_visit, titme_gengduo;
    private ImageView iv_message, iv_order, iv_manage;    //主导航按钮
    private ImageView iv_approval, iv_administrative;
    private TextView titme_text;
    private String userid, isSalesman;
    private FragmentManager fm;
    private Intent intent;
    /**
     * mContent starts as a bare BaseFragment that is never added, so the first switchContent call
     * has something to hide; the other five fragments are created once in initFragment and then
     * reused for every tab switch.
     */
    private BaseFragment mContent, commodityFragment, personalFragment, bangongFragment, worksFragment, messageViewPager;
    /**
     * Registered in setTabs and unregistered by unRegisterReceiver from onDestroy, so it lives as
     * long as the activity.
     */
    private MyReceiver1 receiver;
    private List<FriendModel> list;
    private RelativeLayout mBaiBan;
    private ArrayList<FriendModel> data;
    private ImageDownLoad downLoad;
    //一键备份数据库
    private BackUpsDialog mDialog;

    private View search_butt;
    private EditText mEtSearch;
    private ImageView mClearText;
    private ImageView mImgIcon;
    private ImageView mSearch;
    private InputMethodManager imm;

    /**
     * The navigation button that setButton last disabled; it is re-enabled when another tab is
     * chosen.
     */
    private View currentButton;

    public static final int GET_PHOTO_FROM_CAMERA = 0;//相机获取
    public static final int GET_PHOTO_FROM_ALBUM = 1;//相册获取
    /**
     * Screenshot target shared by the whiteboard button and the notes menu item; the same path is
     * passed to HanDwritingActivity as the "path" extra after the capture is written.
     */
    public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";
    /**
     * Matches the action string that both logout flows set literally on the intent that opens
     * LoginActivity.
     */
    public static final String EXIT_ACTION = "com.dorvonor.china.jstx.ExitActivity";

    /**
     * Back does not finish the activity; moveTaskToBack(true) only sends the task to the
     * background, so the fragments and receivers stay alive. Every other key gets the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean operation;
        if (keyCode == KeyEvent.KEYCODE_BACK) { //按返回不退出应用，把程序放到后台
            moveTaskToBack(true);
            return true;
        } else {
            operation = super.onKeyDown(keyCode, event);
        }
        return operation;
    }


    /**
     * Only delegates to super and never calls setIntent, so getIntent() keeps returning the intent
     * that first created the activity, which is what onStart reads its "location" extra from.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_qq_1);

        // One-time migration: while the int "verson" is still 0, four stored JSON strings are
        // copied into FriendListAndCircleMessageHelper and then blanked in SharedPrefereceHelper,
        // and "verson" is set to 1 so later launches skip the block.
        if (SharedPrefereceHelper.getInt("verson", 0) == 0) {
            SharedPrefereceHelper.getString("mymsgid", "");
            String jsonstring = SharedPrefereceHelper.getString("jsonstring", "");
            String cronstring = SharedPrefereceHelper.getString("cronstring", "");
            String gsjsonstring = SharedPrefereceHelper.getString("gsjsonstring", "");
            String fsjsonstring = SharedPrefereceHelper.getString("fsjsonstring", "");
            FriendListAndCircleMessageHelper.putString("jsonstring", jsonstring);
            FriendListAndCircleMessageHelper.putString("cronstring", cronstring);
            FriendListAndCircleMessageHelper.putString("gsjsonstring", gsjsonstring);
            FriendListAndCircleMessageHelper.putString("fsjsonstring", fsjsonstring);

            SharedPrefereceHelper.putString("verson", 1);
            SharedPrefereceHelper.putString("jsonstring", "");
            SharedPrefereceHelper.putString("cronstring", "");
            SharedPrefereceHelper.putString("gsjsonstring", "");
            SharedPrefereceHelper.putString("fsjsonstring", "");
            SharedPrefereceHelper.putString("mymsgid", "");
        }
        // The readable database opened here is used further down only to check whether the
        // "verfication" table holds any row.
        DataBase dbHelper = DataBase.getInstance(this);
        SQLiteDatabase sdb = dbHelper.getReadableDatabase();

        // Marks the message tab as current for the add button; in onClick the value "1" makes the
        // add button do nothing.
        SharedPrefereceHelper.putString("setisfor", "1");

        // An empty "backups" value means the restore dialog has never been shown. The flag is
        // written before the dialog appears so it shows only once, and the dialog cannot be
        // cancelled by the user; it is closed by a "nomsg" broadcast or in onDestroy.
        String backups = SharedPrefereceHelper.getString("backups", "");
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (Tool.isEmpty(backups) && this != null) {
            SharedPrefereceHelper.putString("backups", "1");
            mDialog = new BackUpsDialog(this);
            mDialog.registerCast();
            mDialog.setTitle("数据恢复");
            mDialog.show();
            mDialog.setCancelable(false);
        }
        // Must be assigned before setTabs, because setTabs immediately loads the avatar through
        // downLoad.
        downLoad = ImageDownLoad.getInstance(getApplicationContext());
        SharedPrefereceHelper.putString("isOffice", "1");
        userid = SharedPrefereceHelper.getString("userid", "");
        isSalesman = SharedPrefereceHelper.getString("isSalesman", "");
        SharedPrefereceHelper.putString("Myblamfragment", "Myblamfragment1");
        // Order matters: setTabs binds the views and registers the receiver, initFragment creates
        // the fragments, and only then can switchContent replace the placeholder mContent with the
        // message fragment and setButton disable its tab button.
        setTabs();
        initFragment();
        switchContent(mContent, messageViewPager);
        setButton(iv_message);
        //设置标题
        titme_text.setText("通讯");
        String exitTime = SharedPrefereceHelper.getString("exitTime", "");
        // Any row in "verfication" means there is pending data, so the upload service is started
        // unless it is already running. The check compares class names from at most 30 running
        // services returned by getRunningServices(30).
        Cursor cursor = sdb.query("verfication", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ArrayList<String> servicelist = new ArrayList<String>();
            List<ActivityManager.RunningServiceInfo> lists = manager.getRunningServices(30);
            for (int i = 0; i < lists.size(); i++) {
                String servicename = lists.get(i).service.getClassName();
                servicelist.add(servicename);
            }
            if (!servicelist.contains("com.dorvonor.china.jstx.broadcast.VerficationUploadService")) {
                Intent intent = new Intent(this, VerficationUploadService.class);
                startService(intent);
            }
        }
    }

    //从通知进入时切换到对应页面
    @Override
    protected void onStart() {
        // Only acts when "isNotification" is true. The "location" extra picks the tab: "message",
        // "manager" or "punchCard"; any other value switches nothing. The flag is cleared at the
        // end in every case, so an ordinary restart does not switch tabs again.
        super.onStart();
        if (SharedPrefereceHelper.getBoolean("isNotification", false)) {
            String location = getIntent().getStringExtra("location");
            if ("message".equals(location)) {
                switchContent(mContent, messageViewPager);
                setButton(iv_message);
                titme_text.setText("通讯");
            } else if ("manager".equals(location)) {
                switchContent(mContent, personalFragment);
                iv_message.setSelected(false);
                iv_order.setSelected(false);
                iv_approval.setSelected(false);
                iv_manage.setSelected(true);
                iv_administrative.setSelected(false);
                titme_text.setText("拜访");
                setButton(iv_manage);
            } else if ("punchCard".equals(location)) {
                switchContent(mContent, bangongFragment);
                iv_message.setSelected(false);
                iv_order.setSelected(false);
                iv_approval.setSelected(false);
                iv_manage.setSelected(false);
                iv_administrative.setSelected(true);
                titme_text.setText("行政");
                setButton(iv_administrative);
            }
            SharedPrefereceHelper.putString("isNotification", false);
        }
    }


    /**
     * Writes nothing into outState and does not call the superclass, so no fragment or view state
     * is saved for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    //函数主体方法
    private void setTabs() {
        // The receiver is registered before any view is bound; its handlers touch iv_message,
        // mImgDrop, the title buttons and mImgIcon, all of which are assigned later in this
        // method.
        receiver = new MyReceiver1();
        IntentFilter filter = new IntentFilter();
        filter.addAction("setBlan");
        filter.addAction("setBlan1");
        filter.addAction("nomsg");
        filter.addAction("new_cricle_msg");
        filter.addAction("new_comment_msg");
        filter.addAction("mainavtity");
        filter.addAction("new_mes_qun");
        filter.addAction("new_mes_dan");
        filter.addAction("Notification_update");
        filter.addAction("UserIconChange");
        filter.addAction("new_mes_qun_share");
        registerReceiver(receiver, filter);
        rl_visit = findViewById(R.id.rl_visit);
        iv_message = (ImageView) findViewById(R.id.iv_message);//图案
        iv_order = (ImageView) findViewById(R.id.iv_order);
        iv_manage = (ImageView) findViewById(R.id.iv_manage);
        iv_approval = (ImageView) findViewById(R.id.iv_approval);
        titme_text = (TextView) findViewById(R.id.titme_text);//文字
        iv_administrative = (ImageView) findViewById(R.id.iv_administrative);
        titme_tianjia = findViewById(R.id.titme_tianjia);
        search_butt = findViewById(R.id.Search_butt);
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mClearText = (ImageView) findViewById(R.id.ivClearText);
        fragment_container = (FrameLayout) findViewById(R.id.fragment_container);
        mSearch = (ImageView) findViewById(R.id.search);
        // The icon view in the layout is a CircleImageView, into which the stored "userIcon" image
        // is loaded below.
        mImgIcon = (CircleImageView) findViewById(R.id.img_icon);
        findViewById(R.id.module_img).setOnClickListener(this);
        // 设置头像
        downLoad.downLoadImageUserIcon(mImgIcon,
                SharedPrefereceHelper.getString("userIcon", ""));
        mSearch.setOnClickListener(this);
        mClearText.setOnClickListener(this);
        titme_tianjia.setOnClickListener(this);
        iv_administrative.setOnClickListener(this);
        iv_administrative.setSelected(false);
        iv_message.setSelected(true);
        iv_message.setOnClickListener(this);
        iv_order.setOnClickListener(this);
        iv_manage.setOnClickListener(this);
        iv_approval.setOnClickListener(this);
        // 初始化选中通讯录tab
        iv_message.setSelected(true);
        iv_order.setSelected(false);
        iv_manage.setSelected(false);
        iv_approval.setSelected(false);
        mBaiBan = (RelativeLayout) findViewById(R.id.baiban_imge);
        mBaiBan.setOnClickListener(this);
        // The whiteboard button starts hidden, and every tab click in onClick hides it again.
        mBaiBan.setVisibility(View.GONE);
        SharedPrefereceHelper.putString("inShopStatus", "1");

        // Read once here; the add-friend menu item compares it with "yes" to block company logins.
        isCompanyLogin = SharedPrefereceHelper.getString("isCompanyLogin", "");

        //更多菜单
        titme_gengduo = findViewById(R.id.titme_gengduo);
        // The more button opens the popup menu built in uploadImage, whose item clicks go to
        // itemsOnClick.
        titme_gengduo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImage(MainActivity_1.this);
            }
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {

            @SuppressLint("NewApi")
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Shows the clear button only while the search box holds text; for example, deleting
            // the last character hides it again.
            @Override
            public void afterTextChanged(Editable s) {
                String content = mEtSearch.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    mClearText.setVisibility(View.GONE);
                } else {
                    mClearText.setVisibility(View.VISIBLE);
                }
            }
        });
        // The keyboard's search action hands the trimmed text to the visible fragment through
        // setValue and consumes the event; other actions return false so the default editor
        // handling still runs.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String value = mEtSearch.getText().toString().trim();
                    mContent.setValue(value);
                    ret = true;
                }
                return ret;
            }
        });
        // Unread badge on the message tab; MyReceiver1 shows it for new-message broadcasts while
        // another tab is selected, and the message tab click hides it.
        mImgDrop = (ImageView) findViewById(R.id.img_drop);
    }

    private String isCompanyLogin = "";//是否是企业用户登录

    /**
     * Unregisters this activity's receiver and, when the message fragment holds its own receiver,
     * unregisters that as well and sets it to null so the same receiver is not unregistered a
     * second time.
     */
    private void unRegisterReceiver() {
        unregisterReceiver(receiver);
        if (messageViewPager != null && messageViewPager instanceof MessageViewPager) {
            if (((MessageViewPager) messageViewPager).getReceiver() != null) {
                MessageViewPager messageViewPagers = (MessageViewPager) messageViewPager;
                unregisterReceiver(messageViewPagers.getReceiver());
                messageViewPagers.setReceiver(null);
            }
        }
    }

    private void initFragment() {
        // Mapping of fragments to buttons: messageViewPager to iv_message, personalFragment to
        // iv_manage, commodityFragment to iv_order, worksFragment to iv_approval and
        // bangongFragment to iv_administrative.
        messageViewPager = new MessageViewPager();
        commodityFragment = new CustomerFragment();
        personalFragment = new ManagerFragment();
        bangongFragment = new TabAdminFragment();
        worksFragment = new NewDotFragment();
        // A plain BaseFragment that is never added; it only gives the first switchContent a from
        // fragment and gives setValue a target before any tab is shown.
        mContent = new BaseFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The search button sends the trimmed query to whichever fragment is currently shown,
            // so each tab filters its own list.
            case R.id.search:
                mClearText.setVisibility(View.VISIBLE);
                mContent.setValue(mEtSearch.getText().toString().trim());
                break;
            case R.id.baiban_imge:
                // When "setisfor" is "2" and "isnew" is "3", the map fragment captures itself
                // through TrackFragment.GETmapview; every other case takes a ScreenShot of the
                // activity. Either way the image lands in filePath before HanDwritingActivity
                // opens it.
                if (SharedPrefereceHelper.getString("setisfor", "").equals("2")) {
                    if (SharedPrefereceHelper.getString("isnew", "").equals("3")) {
                        TrackFragment.GETmapview(filePath);
                    } else {
                        ScreenShot.shoot(MainActivity_1.this, filePath);
                    }
                } else {
                    ScreenShot.shoot(MainActivity_1.this, filePath);
                }
                Intent intent3 = new Intent(MainActivity_1.this, HanDwritingActivity.class);
                intent3.putExtra("path", filePath);
                startActivity(intent3);
                break;
            case R.id.titme_tianjia:
                // The add button's target depends on the current "setisfor": "1" does nothing; "2"
                // opens the visit or plan list depending on isSalesman; "3" opens form selection;
                // "4" shows the visit popup; "5" opens meeting creation; "6" and "7" open the
                // create form for result. In this class, onCreate writes "1", the order tab writes
                // "6" and the terminal tab writes "7".
                String setisfor = SharedPrefereceHelper.getString("setisfor", "");
                if (setisfor.equals("1")) {
                } else if (setisfor.equals("2")) {
                    if ("1".equals(isSalesman)) {
                        startActivity(new Intent(MainActivity_1.this, VisitClientActivity.class));
                    } else {
                        startActivity(new Intent(MainActivity_1.this, PlanActivity.class));
                    }
                } else if (setisfor.equals("3")) {
                    Intent intent5 = new Intent(MainActivity_1.this, CreateDynamicFormSelectActivity.class);
                    startActivity(intent5);
                } else if (setisfor.equals("4")) {
                    addMoreOfVisit();
                } else if (setisfor.equals("5")) {
                    startActivity(new Intent(MainActivity_1.this, CreateMeeTingActivity.class));
                } else if (setisfor.equals("6")) {
                    Intent intent6 = new Intent(MainActivity_1.this, CreateClientOrDotActivity.class);
                    // dataType 1 here against 2 in the "7" branch is the only difference between
                    // the two create flows; request code 1 comes back through onActivityResult to
                    // the visible fragment.
                    intent6.putExtra("dataType", 1);
                    intent6.putExtra("EditType", 1);
                    startActivityForResult(intent6, 1);
                } else if (setisfor.equals("7")) {
                    Intent intent6 = new Intent(MainActivity_1.this, CreateClientOrDotActivity.class);
                    intent6.putExtra("dataType", 2);
                    intent6.putExtra("EditType", 1);
                    startActivityForResult(intent6, 1);
                }
                break;
            case R.id.module_img:
                startActivity(new Intent(getApplicationContext(), OtherActivity.class));
                break;
            // Clears the box, drops focus, hides the keyboard and sends an empty query so the
            // fragment returns to its unfiltered list.
            case R.id.ivClearText:
                mEtSearch.setText("");
                mEtSearch.clearFocus();
                hideInput();
                mContent.setValue("");
                break;
            case R.id.iv_message:
                // Selecting the message tab hides the unread badge, shows the more button and the
                // search bar, and hides the title text.
                mImgDrop.setVisibility(View.GONE);
                titme_tianjia.setVisibility(View.GONE);
                titme_gengduo.setVisibility(View.VISIBLE);
                mBaiBan.setVisibility(View.GONE);
                titme_text.setVisibility(View.GONE);
                mEtSearch.setHint("搜索联系人、群组");
                search_butt.setVisibility(View.VISIBLE);
                iv_message.setSelected(true);
                iv_order.setSelected(false);
                iv_approval.setSelected(false);
                iv_manage.setSelected(false);
                iv_administrative.setSelected(false);
                switchContent(mContent, messageViewPager);
                setButton(v);
                break;
            case R.id.iv_manage:
                // Unlike the order and terminal tabs, this branch does not change "setisfor", so
                // the add button keeps whatever target the previous tab left.
                titme_tianjia.setVisibility(View.GONE);
                titme_gengduo.setVisibility(View.GONE);
                mBaiBan.setVisibility(View.GONE);
                titme_text.setText("管理");
                titme_text.setVisibility(View.VISIBLE);
                search_butt.setVisibility(View.GONE);
                iv_message.setSelected(false);
                iv_order.setSelected(false);
                iv_approval.setSelected(false);
                iv_manage.setSelected(true);
                iv_administrative.setSelected(false);
                switchContent(mContent, personalFragment);
                setButton(v);
                break;
            case R.id.iv_order:
                // Sets the add button to open the create form with dataType 1. The button itself
                // is hidden here and only appears through a "mainavtity" broadcast with tv_as "2".
                SharedPrefereceHelper.putString("setisfor", "6");
                titme_tianjia.setVisibility(View.GONE);
                titme_gengduo.setVisibility(View.GONE);
                mBaiBan.setVisibility(View.GONE);
                titme_text.setVisibility(View.GONE);
                mEtSearch.setHint("搜索");
                search_butt.setVisibility(View.VISIBLE);
                iv_message.setSelected(false);
                iv_order.setSelected(true);
                iv_approval.setSelected(false);
                iv_manage.setSelected(false);
                iv_administrative.setSelected(false);
                switchContent(mContent, commodityFragment);
                setButton(v);
                break;
            case R.id.iv_approval:
                // Sets the add button to open the create form with dataType 2 for this tab.
                SharedPrefereceHelper.putString("setisfor", "7");
                titme_tianjia.setVisibility(View.GONE);
                titme_gengduo.setVisibility(View.GONE);
                mBaiBan.setVisibility(View.GONE);
                titme_text.setText("终端");
                titme_text.setVisibility(View.VISIBLE);
                mEtSearch.setHint("搜索姓名");
                search_butt.setVisibility(View.GONE);
                iv_message.setSelected(false);
                iv_order.setSelected(false);
                iv_approval.setSelected(true);
                iv_manage.setSelected(false);
                iv_administrative.setSelected(false);
                switchContent(mContent, worksFragment);
                setButton(v);
                break;
            case R.id.iv_administrative:
                // Here switchContent runs before the title and selection updates; the order has no
                // effect, because all of these calls run on the main thread before anything is
                // redrawn.
                titme_tianjia.setVisibility(View.GONE);
                titme_gengduo.setVisibility(View.GONE);
                mBaiBan.setVisibility(View.GONE);
                switchContent(mContent, bangongFragment);
                titme_text.setText("行政");
                titme_text.setVisibility(View.VISIBLE);
                search_butt.setVisibility(View.GONE);
                setButton(v);
                iv_message.setSelected(false);
                iv_order.setSelected(false);
                iv_manage.setSelected(false);
                iv_approval.setSelected(false);
                iv_administrative.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Shows a full-screen, focusable popup that holds five navigation actions; each dismisses the
     * popup before starting its activity. The linear_left and linear_bottom areas only dismiss it.
     * On API level 24 exactly, the popup is placed by absolute position just below the add button;
     * on every other level it drops down from that button.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void addMoreOfVisit() {
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popup_visit_add, null);
        // The final true makes the popup focusable, so it takes key and touch events while shown.
        final PopupWindow popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow_view.findViewById(R.id.tv_addVisit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent visitIntent = new Intent(MainActivity_1.this, CreateNewVisitActivity.class);
                startActivity(visitIntent);
            }
        });
        popupWindow_view.findViewById(R.id.tv_addPlan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent planIntent = new Intent(MainActivity_1.this, CreatePlanActivity.class);
                startActivity(planIntent);
            }
        });
        popupWindow_view.findViewById(R.id.tv_managerPoint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent pointIntent = new Intent(MainActivity_1.this, ManagerCustomersOrDotActivity.class);
                pointIntent.putExtra("dataType", 2);
                startActivity(pointIntent);
            }
        });
        popupWindow_view.findViewById(R.id.tv_managerClient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent customerIntent = new Intent(MainActivity_1.this, ManagerCustomersOrDotActivity.class);
                customerIntent.putExtra("dataType", 1);
                startActivity(customerIntent);
            }
        });
        popupWindow_view.findViewById(R.id.tv_managerSubordinate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(MainActivity_1.this, ManageSubordinateListActivity.class));
            }
        });
        popupWindow_view.findViewById(R.id.linear_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow_view.findViewById(R.id.linear_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Example: if the add button's top is at screen y 100 and it is 56 pixels high, the popup
        // is drawn from x 0, y 156.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            findViewById(R.id.titme_tianjia).getLocationOnScreen(location);
            int y = location[1];
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
                    y + findViewById(R.id.titme_tianjia).getHeight());
        } else {
            popupWindow.showAsDropDown(findViewById(R.id.titme_tianjia));
        }
    }

    /**
     * Hides the keyboard from the search box's window only while the input method manager reports
     * that it is active.
     */
    private void hideInput() {
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing when the target is already current. mContent is reassigned before the
     * transaction, so the transaction must hide the caller's from argument, which callers pass as
     * the old mContent. The whole back stack is popped, from its first entry inclusive, so that no
     * pushed screen stays on top. Each fragment is added on its first use and only shown
     * afterwards, which keeps its views and state. commitAllowingStateLoss lets switches from
     * onStart or from broadcasts commit even after state has been saved.
     */
    public void switchContent(BaseFragment from, BaseFragment to) {
        if (to != mContent) {
            mContent = to;
            if (fm == null) {
                fm = getSupportFragmentManager();
            }
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.fragment_container, to)
                        .commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            }
        }
    }

    /**
     * Re-enables the previously disabled button unless it is the same one, then disables v, so
     * tapping the active tab again fires no click. For example, going from message to manage
     * enables iv_message and disables iv_manage.
     */
    private void setButton(View v) {
        if (currentButton != null
                && currentButton.getId() != v.getId()) {
            currentButton.setEnabled(true);
        }
        v.setEnabled(false);
        currentButton = v;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

    /**
     * Used by the options-menu exit flow; the popup menu's exit button declares its own fields of
     * the same names.
     */
    private MyMessage sendMsg, loginMsg;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu item id 1 (exit) is handled; the method returns true for every item, so the
        // superclass never sees any of them.
        switch (item.getItemId()) {
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("退出");
                builder.setMessage("确定要退出应用吗？退出后你将收不到新消息");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendMsg = new MyMessage();
                        sendMsg.setId(SharedPrefereceHelper.getString("userid", ""));
                        sendMsg.setModel("logout");

                        loginMsg = new MyMessage();
                        loginMsg.setUsername(SharedPrefereceHelper.getString("userid", ""));
                        // The password is copied into a final local before it is blanked in
                        // preferences, so the background thread can still pass it to
                        // createChatClient.
                        final String password = SharedPrefereceHelper.getString("password", "");
                        SharedPrefereceHelper.putString("password", "");
                        loginMsg.setPassword(password);
                        loginMsg.setModel("relogin");
                        loginMsg.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
                        // The socket send runs on a new thread because Android forbids network I/O
                        // on the main thread. The logout message is sent through a chat client
                        // that is created with the relogin message.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SocketAddress address = new InetSocketAddress(
                                        SysConstants.SERVER_IP,
                                        SysConstants.MINA_PORT);
                                ChatClientSupport mClient = AppApplication
                                        .getInstance().createChatClient(
                                                SharedPrefereceHelper.getString("userid", ""),
                                                password, loginMsg);
                                mClient.sendMessage(address, sendMsg);
                            }
                        }).start();
                        // Local cleanup does not wait for the send: notifications are cancelled,
                        // login flags are cleared, and LoginActivity is started with the exit
                        // action and CLEAR_TOP before this activity finishes.
                        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        nm.cancelAll();
                        SharedPrefereceHelper.putString("loginsuccess",
                                false);
                        SharedPrefereceHelper.putString("isNotsalesman", "");
                        Intent intent = new Intent(MainActivity_1.this,
                                LoginActivity.class);
                        intent.setAction("com.dorvonor.china.jstx.ExitActivity");
                        SharedPrefereceHelper.putString("mrtc", "");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }
        return true;
    }


    //网络是否连接
    public boolean isConnected(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A null active network, such as with no connection at all, yields false rather than
        // throwing.
        return info != null && info.isConnected();
    }

    public void showToast(final String toast, final Context context) {
        new Thread(new Runnable() {
            public void run() {
                // Looper.prepare gives this worker thread the message queue that Toast needs, and
                // loop() then runs that queue on the same thread; this lets callers show a toast
                // from outside the main thread.
                Looper.prepare();
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Shared state: uploadImage assigns the popup, and itemsOnClick dismisses it before acting on
     * any item.
     */
    private PopupWindow menuWindow;
    private ImageView mImgDrop;

    //弹出更多菜单
    public void uploadImage(Activity context) {
        // Estimates the diagonal in inches as sqrt(w² + h²) / (160 × density). For example,
        // 1080×1920 pixels at density 3.0 gives about 2202.9 / 480 ≈ 4.59 inches, so the else
        // branch is used. In both branches the popup drops down from the more button.
        DisplayMetrics dm1 = new DisplayMetrics();
        dm1 = context.getApplicationContext().getResources().getDisplayMetrics();
        double x = Math.pow(dm1.widthPixels, 2);
        double y = Math.pow(dm1.heightPixels, 2);
        double diaongpixe = Math.sqrt(x + y);// 屏幕对角线像素
        double screenInches = diaongpixe / (160 * dm1.density);// 大小英寸
        if (screenInches < 4.2) {
            // 实例化SelectPicPopuwindow
            menuWindow = new SelectPicPopuwindow2(this, itemsOnClick);
            int top = getWindow().findViewById(android.R.id.content).getTop();
            int conHeight = findViewById(R.id.includess).getHeight();
            int all = top + conHeight;
            menuWindow.showAsDropDown(findViewById(R.id.titme_gengduo));
        } else {
            // 实例化SelectPicPopuwindow
            menuWindow = new SelectPicPopuwindow2(this, itemsOnClick);
            int top = getWindow().findViewById(android.R.id.content).getTop();
            int conHeight = findViewById(R.id.includess).getHeight();
            int all = top + conHeight;
            menuWindow.showAsDropDown(findViewById(R.id.titme_gengduo));
        }
    }

    //弹出菜单点击事件
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Dismisses the menu first so it is not left over the next screen, then dispatches on the
        // clicked item's id.
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.LinearLayout01:
                    Intent intent = new Intent(
                            MainActivity_1.this,
                            CaptureActivity.class);
                    startActivity(intent);
                    break;
                case R.id.personInfoLinearLayout: {
                    Intent intent2 = new Intent(
                            MainActivity_1.this,
                            SettingPersonalInfoActivity.class);
                    startActivity(intent2);
                }
                break;
                case R.id.contacts_layout:// 联系人列表
                    startActivity(new Intent(MainActivity_1.this, NewPartnershipActivity.class));
                    break;
                case R.id.add_friend1:// 添加好友
                    // Company logins, marked by isCompanyLogin "yes" from setTabs, only get a
                    // toast; all other accounts open NewFriendActivity.
                    if ("yes".equals(isCompanyLogin)) {
                        Toast.makeText(MainActivity_1.this, "企业登录用户暂时不能添加好友", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent3 = new Intent(
                                MainActivity_1.this,
                                NewFriendActivity.class);
                        startActivity(intent3);
                    }
                    break;
                case R.id.mSearchCircle1:// 搜索
                    Intent servicesCricle = new Intent(
                            MainActivity_1.this,
                            SearchCircles.class);
                    startActivity(servicesCricle);
                    break;
                case R.id.mCreateCircle1:// 创建群圈
                    Intent intent1 = new Intent(MainActivity_1.this, ZzjgCricleActivity.class);
                    intent1.putExtra("MODEL", "CreatCricle");
                    startActivity(intent1);
                    break;
                case R.id.rl_nearly_friend1:
                    Intent intent9 = new Intent();
                    intent9.setClass(MainActivity_1.this, NearPeopleActivity.class);
                    startActivity(intent9);
                    break;
                case R.id.member_certification:
                    // Chooses the certification screen from the cached status, or asks the server
                    // when no status is cached.
                    onCertification();
                    break;
                case R.id.mAlbum://笔记
                    // The screenshot is taken before HanDwritingActivity starts so the file at
                    // filePath exists when that screen opens it.
                    ScreenShot.shoot(MainActivity_1.this, filePath);
                    Intent intent5 = new Intent(MainActivity_1.this, HanDwritingActivity.class);
                    intent5.putExtra("path", filePath);
                    startActivity(intent5);
                    break;
                case R.id.collect_msg:// 收藏的消息
                    // The "collectMsg" flag is set to "1" before CollectMsg opens.
                    SharedPrefereceHelper.putString("collectMsg", "1");
                    startActivity(new Intent(MainActivity_1.this, CollectMsg.class));
                    break;
                case R.id.title_setting_linearLayout: {
                    Intent intent3 = new Intent(MainActivity_1.this,
                            SettingBaseActivity.class);
                    startActivity(intent3);
                }
                break;
                case R.id.exit_button:
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity_1.this);
                    builder.setTitle("退出");
                    builder.setMessage("确定要退出应用吗？退出后你将收不到新消息");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        // These fields shadow the activity's fields of the same names, so this
                        // exit flow does not touch the ones used by the options menu.
                        private MyMessage sendMsg, loginMsg;

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendMsg = new MyMessage();
                            sendMsg.setId(SharedPrefereceHelper.getString("userid", ""));
                            sendMsg.setModel("logout");

                            loginMsg = new MyMessage();
                            // Unlike the options-menu exit, this flow fills the second message
                            // from "username", sets its model to "logout", and creates the chat
                            // client with the userid field read in onCreate.
                            loginMsg.setUsername(SharedPrefereceHelper.getString("username", ""));
                            loginMsg.setModel("logout");
                            final String password = SharedPrefereceHelper.getString("password", "");
                            SharedPrefereceHelper.putString("password", "");
                            loginMsg.setPassword(password);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SocketAddress address = new InetSocketAddress(
                                            SysConstants.SERVER_IP,
                                            SysConstants.MINA_PORT);
                                    ChatClientSupport mClient = AppApplication
                                            .getInstance().createChatClient(userid, password, loginMsg);
                                    mClient.sendMessage(address, sendMsg);
                                }
                            }).start();
                            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            nm.cancelAll();
                            SharedPrefereceHelper.putString("loginsuccess", false);
                            Intent intent = new Intent(MainActivity_1.this, LoginActivity.class);
                            intent.setAction("com.dorvonor.china.jstx.ExitActivity");
                            SharedPrefereceHelper.putString("mrtc", "");
                            // Also clears the stored company account values, so the next login
                            // starts without them.
                            SharedPrefereceHelper.putString("companyNo", "");//企业的companyNo
                            SharedPrefereceHelper.putString("companyType", "");//企业的companyType
                            SharedPrefereceHelper.putString("kingdeeName", "");//企业的kingdeeName
                            SharedPrefereceHelper.putString("kingdeePsw", "");//企业的kingdeePsw
                            SharedPrefereceHelper.putString("kingdeeloginname", "");//企业的kingdeeloginname
                            SharedPrefereceHelper.putString("kingdeenumber", "");//企业的kingdeenumber

                            //isNotsalesman为空时记录退出轨迹
                            String isNotsalesman = SharedPrefereceHelper.getString("isNotsalesman", "");
                            if ("".equals(isNotsalesman)) {
                                exitLogin();
                            }
                            // "isExit" is set to true before LoginActivity starts and this
                            // activity finishes.
                            SharedPrefereceHelper.putString("isExit", true);
                            SharedPrefereceHelper.putString("isNotsalesman", "");
                            startActivity(intent);
                            finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
                default:
                    break;

            }
        }

    };

    private void onCertification() {
        // A status that was never stored reads back as NONE, which triggers the server lookup;
        // CERTIFICATIONING, CERTIFICATION_FAIL and CERTIFICATION_SUCCESS all open the same check
        // screen.
        int status = SharedPrefereceHelper.getInt(MemberCertification.CERTIFICATION_STATUS, MemberCertification.NONE);
        // Built here on the main thread and finished with setClass on the worker thread in the
        // NONE case.
        intent = new Intent();
        switch (status) {
            case MemberCertification.UNCERTIFICATION:
                intent.setClass(MainActivity_1.this, MemberCertification.class);
                startActivity(intent);
                break;
            case MemberCertification.CERTIFICATIONING:
            case MemberCertification.CERTIFICATION_FAIL:
            case MemberCertification.CERTIFICATION_SUCCESS:
                intent.setClass(MainActivity_1.this, CertificationCheck.class);
                startActivity(intent);
                break;
            case MemberCertification.CERTIFICATIONED:
                intent.setClass(MainActivity_1.this, CertificationPass.class);
                startActivity(intent);
                break;
            case MemberCertification.NONE://本地无认证状态时从服务器获取
                new Thread() {
                    @Override
                    public void run() {
                        // Runs off the main thread because it performs an HTTP post. Only the
                        // UNCERTIFICATION, CERTIFICATIONING and CERTIFICATIONED replies are cached
                        // and lead to a screen; any other reply, a failed post or a JSON error
                        // leaves the status uncached and opens nothing, so the next tap asks the
                        // server again.
                        int status = 0;
                        try {
                            MultipartEntity params = new MultipartEntity(
                                    HttpMultipartMode.BROWSER_COMPATIBLE);
                            params.addPart("userid", new StringBody(SharedPrefereceHelper
                                    .getString("userid", "")));
                            if (HttpTools.post("/user/identificationStatus.ctl",
                                    params)) {
                                JSONObject obj = HttpTools.getJsonResponse();
                                // The status code arrives as the integer in the response's
                                // "message" field.
                                status = obj.getInt("message");
                                if (status == MemberCertification.UNCERTIFICATION) {
                                    SharedPrefereceHelper.putString(
                                            MemberCertification.CERTIFICATION_STATUS, MemberCertification.UNCERTIFICATION);
                                    intent.setClass(MainActivity_1.this,
                                            MemberCertification.class);
                                    startActivity(intent);
                                } else if (status == MemberCertification.CERTIFICATIONING) {
                                    SharedPrefereceHelper.putString(
                                            MemberCertification.CERTIFICATION_STATUS, MemberCertification.CERTIFICATIONING);
                                    intent.setClass(MainActivity_1.this,
                                            CertificationCheck.class);
                                    startActivity(intent);
                                } else if (status == MemberCertification.CERTIFICATIONED) {
                                    SharedPrefereceHelper.putString(
                                            MemberCertification.CERTIFICATION_STATUS, MemberCertification.CERTIFICATIONED);
                                    intent.setClass(MainActivity_1.this,
                                            CertificationPass.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        super.run();
                    }
                }.start();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers first so that no broadcast reaches views that are being
        // destroyed, then resets the two update flags.
        unRegisterReceiver();
        SharedPrefereceHelper.putString("isfirstupdate", "");
        SharedPrefereceHelper.putString("initupdate", "");
        // The restore dialog is dismissed if it was created, so its window is not leaked when the
        // activity goes away.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Passing null removes every pending callback and message on m_handler.
        m_handler.removeCallbacksAndMessages(null);
        System.out.println("mainActivity");
        super.onDestroy();
    }

    private void exitLogin() {
        //退出时退出记录
        SQLiteDatabase sdb = TrackDatabaseUtils.initDatabase(this);
        // Both first-start flags are set back to true, so the next launch runs its first-start
        // handling again.
        SharedPrefereceHelper.putString("ISFIRSTSTARTAPPLICATION", true);
        SharedPrefereceHelper.putString("ISFIRSTSTARTLOCATIONSERVICE", true);
        String userAisinNum = SharedPrefereceHelper.getString("userAisinNum", "");
        String latitude = SharedPrefereceHelper.getString("LOCATION_INSTANCE_LATITUDE", "");
        String longitude = SharedPrefereceHelper.getString("LOCATION_INSTANCE_LONGITUDE", "");
        Log.e("%latitude", latitude);
        Log.e("%longitude", longitude);
        if (!LocationHelper.isNormalLocation(latitude, longitude)) {
            latitude = "";
            longitude = "";
        }
        // The record holds the user's number, the coordinates, the current time, type "1" and the
        // exit label from the string resource; the same label is used to look up an existing
        // record.
        TrackBean tb = new TrackBean(userAisinNum, latitude, longitude, new TrackHelper().getCurrentTime(), "1", getString(R.string.exit_application));
        List<TrackBean> list_DB = TrackDatabaseUtils.selectData(sdb, getString(R.string.exit_application));
        if (list_DB.size() > 0) {
            TrackDatabaseUtils.updateData(sdb, tb);
        } else {
            TrackDatabaseUtils.insertData(sdb, tb);
        }
        if (sdb != null) {
            sdb.close();
        }
    }

    /**
     * 判断一个字符串是否含有中文
     *
     * @param str 字符串
     * @return boolean
     */
    public boolean isHaveChina(String str) {
        boolean matched = false;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
            Matcher m = p.matcher(String.valueOf(ch));
            matched = m.matches();
            if (matched) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are forwarded, and they go to the fragment visible when the
        // result arrives, such as the list behind the create form opened with request code 1.
        if (resultCode == RESULT_OK) {
            if (mContent != null) {
                mContent.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    class MyReceiver1 extends BroadcastReceiver {

        /**
         * Reacts on the main thread to the actions registered in setTabs: "nomsg" closes the
         * restore dialog; the new-message and notification actions toggle the unread badge;
         * "mainavtity" swaps the add and more buttons; "UserIconChange" reloads the avatar.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("nomsg".equals(intent.getAction())) {
                if (MainActivity_1.this != null && mDialog != null) {
                    mDialog.dismiss();
                }
            } else if ("new_cricle_msg".equals(intent.getAction())
                    || "new_comment_msg".equals(intent.getAction())
                    || "new_mes_qun".equals(intent.getAction())
                    || "new_mes_dan".equals(intent.getAction())
                    || "Notification_update".equals(intent.getAction())
                    || "new_mes_qun_share".equals(intent.getAction())) {
                // The badge appears only when the message tab is not selected, because the message
                // list already shows new messages.
                if (!iv_message.isSelected()) {
                    mImgDrop.setVisibility(View.VISIBLE);
                } else {
                    mImgDrop.setVisibility(View.GONE);
                }
            } else if ("mainavtity".equals(intent.getAction())) {
                // The sender must supply "tv_as": "1" shows the more button, "2" shows the add
                // button, and any other value leaves both unchanged.
                String str = intent.getStringExtra("tv_as");
                if (str.equals("1")) {
                    titme_tianjia.setVisibility(View.GONE);
                    titme_gengduo.setVisibility(View.VISIBLE);
                } else if (str.equals("2")) {
                    titme_tianjia.setVisibility(View.VISIBLE);
                    titme_gengduo.setVisibility(View.GONE);
                }
            } else if ("UserIconChange".equals(intent.getAction())) {
                //更改图像
                downLoad.downLoadImageUserIcon(mImgIcon,
                        SharedPrefereceHelper.getString("userIcon", ""));
            }

        }

    }

}
