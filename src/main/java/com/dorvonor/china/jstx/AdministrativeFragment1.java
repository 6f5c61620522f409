/*
 * Shows a tabbed file browser: a row of main-title icons from the server, an optional row of
 * sub-title text tabs under it, and a pull-to-refresh list of file entries for the chosen title,
 * where the last main tab lists files under JsxtFile on external storage instead. Every request is
 * posted through NBRequest1 to the shared resultHandler, and parseResponse, which receives the
 * finished NBRequest1, tells replies apart by the "switchtitle" preference ("1" main titles, "2"
 * sub titles) and by the file-list URL. Tab clicks, left and right swipes on the list, pull
 * gestures and a "ChangeCount" broadcast all reset page or the title indexes and then call
 * initload or initloaddata. Those paths share list2, page, mainNum, num and dataProjectNo.
 * initView must run first: it registers the receiver that onDestroy unregisters, sets the flag to
 * "1" and starts the title request.
 */
package com.dorvonor.china.jstx;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.document.FileShowActivity;
import com.dorvonor.china.jstx.fragment.SuperFragment1;
import com.dorvonor.china.jstx.model.PlanModel;
import com.dorvonor.china.jstx.model.Work_Second_Modle;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.GestureListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own pull listener, so pulls from both the header and the footer arrive in
 * onRefresh, which tells them apart with isHeaderShown and isFooterShown.
 */
public class AdministrativeFragment1 extends SuperFragment1 implements
        PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * The pull-to-refresh wrapper around listview. Every reply passes through parseResponse, which
     * calls onRefreshComplete on it, so the spinner stops after each network round trip.
     */
    private PullToRefreshListView parent;
    private ListView listview;
    private LinearLayout mAdmMainTitle;// 大标题
    private LinearLayout mAdmSecTitle;// 小标题
    private View mUnderLine;// 线条
    private MyAdapter adapter;
    private MyReceiver receiver;//继承 BroadcastReceiver 的对象。
    /**
     * name is only ever assigned an empty list in initView.
     */
    private ArrayList name;//文件名
    /**
     * Rows shown by MyAdapter. They are either server file records appended page by page, or local
     * files whose only field is a relative file name. Callers clear it before asking for page 1.
     */
    private ArrayList<PlanModel> list2 = new ArrayList<PlanModel>();
    /**
     * maintitleList and modelList are filled together in the same loop, so index i in one matches
     * index i in the other and in the children of mAdmMainTitle.
     */
    private ArrayList<String> maintitleList;// 大标题的列表
    private ScrollView adm_sec_scro;// 滑动结果
    /**
     * Sub-title records from the second Project/getAll reply. It stays null until that reply first
     * arrives.
     */
    private ArrayList<PlanModel> list;// 小标题列表
    private ArrayList<Work_Second_Modle> modelList;
    private TranslateAnimation animation;// 动画效果
    private ImageDownLoad downLoad;
    private ArrayList<View> MainTitleView = new ArrayList<View>();// 存放大标题的数组
    private ArrayList<View> SrcTitleView = new ArrayList<View>();// 存放小标题的数组
    private HashMap<String, Object> map;
    private HashMap<String, Object> map2;
    /**
     * Set to 1 when the server answers success=false or a reply fails to parse. onRefresh then
     * restarts from the main-title request instead of reloading files.
     */
    private int isfalse = 0;// 判断是否发生异常
    /**
     * Width in pixels of one main-tab slot. The underline width and every underline translation
     * are multiples of it.
     */
    private int one;// 流动条偏移量
    private int two;// 流动条偏移量
    private int three;// 流动条偏移量
    private int four;// 流动条偏移量
    private int five;// 流动条偏移量
    private int underlineNum = 0;// 线条当前位置
    private int zero = 0;// 流动条偏移量
    /**
     * Slot index that the next tab-click animation starts from. Only the main-tab click listener
     * updates it.
     */
    private int currIndex = 0;
    // 设置默认滑动的大标题
    private String projectNo = "";


    /**
     * Project number used by the most recent initloaddata call. A pull-down refresh, a load more
     * and the ChangeCount broadcast all reload this same project.
     */
    private String dataProjectNo;
    // 每页加载的条数
    private int num1 = 10;
    // 第几页
    private int page = 1;
    // 当前滑动title值
    private int num = 0;
    // 当前滑动大标题title值
    private int mainNum = 0;
    /**
     * File number of the row last tapped. sendFileBrowse sends it.
     */
    private int fileNo;



    /**
     * SuperFragment1 inflates this layout. mBaseView below is searched for the views.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_administrative1;
    }

    @Override
    public void initView() {
        // Order matters here: the receiver is registered before any request, and "switchtitle" is
        // set to "1" before loadData so that the reply is parsed as the main-title list.
        super.initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ChangeCount");
        receiver = new MyReceiver();
        getActivity().registerReceiver(receiver, filter); //注册Broadcast Receiver。
        showDialog();
        name = new ArrayList();
        parent = (PullToRefreshListView) mBaseView
                .findViewById(R.id.scroll_parent);
        parent.setOnRefreshListener(this);
        listview = parent.getRefreshableView();
        listview.setScrollbarFadingEnabled(true);
        listview.setDividerHeight(0);
        // The cache colour hint and the transparent selector stop the default highlight behind
        // rows while scrolling or tapping.
        listview.setCacheColorHint(getActivity().getResources().getColor(R.color.tm));
        listview.setSelector(android.R.color.transparent);

        listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mAdmMainTitle = (LinearLayout) mBaseView
                .findViewById(R.id.adm_main_title);// 大标题的父id
        mAdmSecTitle = (LinearLayout) mBaseView
                .findViewById(R.id.adm_sec_title);// 小标题的父id

        adm_sec_scro = (ScrollView) mBaseView
                .findViewById(R.id.ScrollView01);// 小标题的滚动容器
        // 切换的区分标志
        SharedPrefereceHelper.putString("switchtitle", "1");
        loadData();
        mUnderLine = mBaseView.findViewById(R.id.order_img_underline);// 线条

        downLoad = ImageDownLoad.getInstance(getActivity());

        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        // Puts the list into pull-from-start mode with the header labels set, then shows the
        // refreshing state.
        startRefreshLoading();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 判断是否是本地文件
                    if (mainNum == maintitleList.size() - 1) {
                        // The list position is reduced by one because row 0 of the refreshable
                        // ListView is its header, while list2 starts at index 0. On the last main
                        // tab the row name is a path relative to JsxtFile, so the file is rebuilt
                        // under that folder.
                        String fileName = list2.get(position - 1).getFileName();
                        File file = new File(Environment.getExternalStorageDirectory().getPath()
                                + "/JsxtFile/", fileName);
                        OpenFileUtils.openFile(file, getActivity().getApplicationContext());
                    } else {
                        // A server file: the read request is sent, and the number and name are
                        // stored in preferences for FileShowActivity to pick up before it is
                        // started.
                        fileNo = list2.get(position - 1).getFileNo();
                        sendFileBrowse();
                        SharedPrefereceHelper.putString("fileNo",
                                list2.get(position - 1).getFileNo());
                        SharedPrefereceHelper.putString("fileName",
                                list2.get(position - 1).getFileName());
                        Intent in = new Intent(getActivity().getApplicationContext(),
                                FileShowActivity.class);
                        startActivity(in);
                    }
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // A long press acts only on the local-files tab, after a confirm dialog. The file
                // is deleted from storage, and its row is taken out of list2 with the same
                // minus-one offset.
                if (mainNum == maintitleList.size() - 1) { // 如果是本地文件
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("是否删除");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String fileName = list2.get(position - 1).getFileName();
                                    File file = new File(Environment.getExternalStorageDirectory().getPath()
                                            + "/JsxtFile/", fileName);
                                    file.delete();
                                    list2.remove(position - 1);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                    builder.setNegativeButton("取消", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                // The press counts as handled only on the local tab. On other tabs it returns
                // false, so the event is not consumed.
                return mainNum == maintitleList.size() - 1;
            }
        });
        // Left and right swipes over the list switch sub titles and main titles (see
        // MyGestureListener).
        listview.setOnTouchListener(new MyGestureListener(getActivity().getApplicationContext()));

        // 设置线条的长度
        ViewGroup.LayoutParams lp = mUnderLine.getLayoutParams();
        // one has not been computed yet from any reply at this point. parseResponse sets the
        // underline size again once the main titles arrive.
        lp.width = one;
        lp.height = 3;
        mUnderLine.setLayoutParams(lp);
    }

    /**
     * 获取文件的明细
     */
    public void sendFileBrowse() {
        // Posts the user's number and the tapped fileNo. The reply goes to the same resultHandler
        // as the other requests.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum",""));
        data.put("fileNo", "" + fileNo);
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(resultHandler, "/app/filebrowse/read.htk", data,
                "POST", "JSON");
    }

    @Override
    public void loadData() {
        // Initial request for the main titles. It sends only the user's number, unlike initload,
        // which adds a projectNo to the same endpoint.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum",""));
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(resultHandler, "/app/Project/getAll.htk", data, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        // Runs for every reply, including the file-browse one, so the spinner and the dialog are
        // dismissed before the body is inspected. A reply with no "success" key changes nothing
        // else.
        parent.onRefreshComplete();
        dismissDialog();
        try {

            JSONObject object = request.getJSONObject();
            if (object != null && object.has("success")) {
                Object data = object.get("success");
                String x = data.toString();
                if (x.equals("false")) {
                    isfalse = 1;
                    Object msg = object.get("msg");
                    String msg1 = msg.toString();
                    Toast.makeText(getActivity(), msg1, Toast.LENGTH_SHORT)
                            .show();
                } else if (x.equals("true")) {
                    isfalse = 0;
                    // The flag is read once into a local, so setting it to "2" inside the first
                    // block does not make this same reply also enter the "2" block below.
                    String switchtitle = SharedPrefereceHelper.getString(
                            "switchtitle", "");// 判断是否切换了小标题
                    if (switchtitle.equals("1")) {// 判断读取的是大标题
                        // Both title requests hit the same URL, so this preference is the only
                        // thing that marks the next reply, the one to initload, as the sub-title
                        // list.
                        SharedPrefereceHelper.putString("switchtitle", "2");
                        JSONArray array = object.getJSONArray("data");
                        maintitleList = new ArrayList<String>();
                        modelList = new ArrayList<Work_Second_Modle>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject user1 = array.getJSONObject(i);
                            Work_Second_Modle second_Modle = new Work_Second_Modle();
                            // Entries whose projectMark is "signin" or "trajectory" are skipped
                            // entirely, so they get no tab and no slot in the width division
                            // below.
                            if("signin".equals(user1.getString("projectMark")) || "trajectory".equals(user1.getString("projectMark"))){

                            }else{
                                second_Modle.setDirectoryNo(user1.getString("directoryNo"));
                                second_Modle.setEnabled(user1.getString("enabled"));
                                second_Modle.setPersonnelNo(user1.getString("personnelNo"));
                                second_Modle.setProjectIcon(user1.getString("projectIcon"));
                                second_Modle.setProjectMark(user1.getString("projectMark"));
                                second_Modle.setProjectName(user1.getString("projectName"));
                                second_Modle.setProjectSorting(user1.getInt("projectSorting"));
                                second_Modle.setProjectNo(user1.getString("projectNo"));

                                second_Modle.setProjectIconUn(user1.getString("projectIconUn"));

                                String projectName = user1.getString("projectName");

                                maintitleList.add(projectName);
                                modelList.add(second_Modle);
                            }

                        }

                        Display currDisplay = getActivity().getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率
                        int displayWidth = currDisplay.getWidth();
                        // Width of one tab slot in pixels. It divides by the shown titles only.
                        // Example: a 1080 px screen with 6 titles gives 180 px.
                        one = maintitleList.isEmpty() ? 0 : displayWidth / maintitleList.size();

                        // The underline gets the slot width and a fixed height of 3 pixels.
                        android.view.ViewGroup.LayoutParams lp = mUnderLine.getLayoutParams();
                        lp.width = one;
                        lp.height = 3;
                        mUnderLine.setLayoutParams(lp);
                        addmaintitle();// 添加大标题
                        // When no titles remain after filtering, no sub-title request is sent and
                        // the list stays empty.
                        if (modelList.size() != 0) {
                            projectNo = modelList.get(0).getProjectNo();
                            initload(projectNo);// 读取第一个大标题的ProjectNo
                        }
                    }
                    if (switchtitle.equals("2")) {
                        // After "3", later replies enter neither title block. Only the file-list
                        // URL check below still applies.
                        SharedPrefereceHelper.putString("switchtitle", "3");
                        list = new ArrayList<PlanModel>();
                        JSONArray array = object.getJSONArray("data");

                        for (int i = 0; i < array.length(); i++) {
                            PlanModel model = new PlanModel();
                            JSONObject data1 = array.getJSONObject(i);
                            model.setProjectNo(data1.getString("projectNo"));
                            model.setProjectName(data1.getString("projectName"));
                            list.add(model);
                        }

                        // The sub-title row is rebuilt first. Files are then requested either for
                        // the main project itself, when it has no sub titles, or for its first sub
                        // title.
                        addsrctitle();// 添加小标题
                        if (list.size() == 0) {
                            adm_sec_scro.setVisibility(View.GONE);// 如果小标题为空设GONE
                            // The projectNo field holds the current main title, including the
                            // first one on the initial load.
                            if (!Tool.isEmpty(projectNo)) {
                                list2.clear();
                                initloaddata(projectNo);
                            }

                        } else {
                            list2.clear();
                            adm_sec_scro.setVisibility(View.VISIBLE);// 小标题不为空设VISIBLE
                            initloaddata(list.get(0).getProjectNo());
                        }

                    }
                    // File pages are recognised by request URL, not by the flag, so this block
                    // runs whatever "switchtitle" holds.
                    if(request.getUrl().equals("/app/BaseFile/getAll.htk")) {
                        JSONArray array = object.getJSONArray("data");
                        // An empty page limits pulling to the header so that pull-up stops. On
                        // page 1 the user is told the title has no content; on a later page, that
                        // there is no more data.
                        if("[]".equals(array) || array.length() == 0 || "".equals(array)){
                            if (page == 1) {
                                // 此标题下无内容
                                initPullToRefreshLabel(false, true, false);
                                Toast.makeText(getActivity(), "此标题下无内容！！！",
                                        Toast.LENGTH_SHORT).show();
                                adapter.notifyDataSetChanged();
                            } else {
                                // 已经没有更多数据
                                initPullToRefreshLabel(false, true, false);
                                Toast.makeText(getActivity(), "已经没有更多的数据了！！！",
                                        Toast.LENGTH_SHORT).show();
                            }

                        }else{
                            // Rows are appended, so successive pages accumulate in list2. For
                            // example, pages 1 and 2 with ten files each give twenty rows.
                            for (int i = 0; i < array.length(); i++) {
                                PlanModel model = new PlanModel();
                                JSONObject data1 = array.getJSONObject(i);
                                model.setFileCreatetime(data1
                                        .getString("fileCreatetime"));
                                model.setFileFounder(data1
                                        .getString("fileFounder"));
                                model.setFileName(data1.getString("fileName"));
                                model.setFileNo(data1.getInt("fileNo"));
                                model.setCount(data1.getInt("count"));
                                model.setDirectoryNo(data1.getString("directoryNo"));
                                list2.add(model);
                            }

                            adapter.notifyDataSetChanged();
                            // A page of files came, so a pull up may ask for the next one.
                            initPullToRefreshLabel(false, true, true);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // Any missing key or wrong type in a reply lands here. Rows parsed before the failure
            // stay in their lists.
            isfalse = 1;
            e.printStackTrace();
        }
    }

    // 添加大标题
    private void addmaintitle() {
        // The icon row is rebuilt from scratch each time main titles arrive, so old views and
        // their listeners are dropped.
        mAdmMainTitle.removeAllViews();
        MainTitleView.clear();
        for(int i = 0; i < maintitleList.size(); i++) {
            // j freezes the loop index for this icon's click listener.
            final int j = i;
            ImageView img = new ImageView(getActivity()
                    .getApplicationContext());

            // Weight 1 with MATCH_PARENT spreads the icons evenly across the row, which matches
            // the equal slots used for one.
            img.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f// 重量
            ));

            Work_Second_Modle modle = modelList.get(i);

            // The first tab starts as selected, so it loads projectIcon. The others load
            // projectIconUn. Both names are turned into PNG URLs under SERVER1.
            if(i == 0) {
                downLoad.downLoadImage(img, SysConstants.SERVER1 + "/resources/projectIcon/images/" + modle.getProjectIcon() + ".png");
            }else{
                downLoad.downLoadImage(img, SysConstants.SERVER1 + "/resources/projectIcon/images/" + modle.getProjectIconUn() + ".png");
            }

            mAdmMainTitle.addView(img);
            MainTitleView.add(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set to "2" so that the reply to initload below is parsed as sub titles. The
                    // page goes back to 1 for the new title.
                    SharedPrefereceHelper.putString("switchtitle", "2");
                    page = 1;// 第几页
                    mainNum = j;// 当前滑动大标题值
                    // 当切换大标题的title，切换各标题的图标

                    for (int k = 0; k < maintitleList.size(); k++) {
                        ImageView img = (ImageView) mAdmMainTitle.getChildAt(k);
                        Work_Second_Modle modle = modelList.get(k);
                        if(k == j){
                            // The underline slides from the previous slot to this one. For
                            // example, with one = 180 moving from tab 1 to tab 3, it goes from 180
                            // px to 540 px. The loop always reaches k == j, so animation is set
                            // before it is started below.
                            animation = new TranslateAnimation(one * currIndex, one * k, 0,
                                    0);// 平移动画
                            currIndex = k;// 当前滑动title值
                            downLoad.downLoadImage(img, SysConstants.SERVER1 + "/resources/projectIcon/images/" + modle.getProjectIcon() + ".png");
                        }else{
                            downLoad.downLoadImage(img, SysConstants.SERVER1 + "/resources/projectIcon/images/" + modle.getProjectIconUn() + ".png");
                        }
                    }

                    // The last main tab lists local files. The isLocalFile preference set here is
                    // what MyAdapter and onRefresh read to know the mode.
                    if (j == maintitleList.size() - 1) {// 如果是最后一个，则读取本地文件
                        SharedPrefereceHelper.putString("isLocalFile", true);
                        list2.clear();
                        list.clear();
                        // 如果本地文件地址存在的话，就读取这个文件内容
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            File file = new File(Environment.getExternalStorageDirectory().getPath()
                                    + "/JsxtFile/");
                            File[] files = file.listFiles();
                            getFileName(files);		//获取文件夹目录名字
                        }
                        adapter.notifyDataSetChanged();
                        adm_sec_scro.setVisibility(View.GONE);
                    } else {
                        // 判断是否是本地的标识id
                        SharedPrefereceHelper.putString("isLocalFile", false);
                        adm_sec_scro.setVisibility(View.VISIBLE);

                        // Any other tab asks the server for its sub titles. Files follow when that
                        // reply arrives.
                        Work_Second_Modle modle = modelList.get(j);
                        projectNo = modle.getProjectNo();

                        initload(projectNo);
                    }

                    // The animation keeps the underline at its end position after it finishes.
                    animation.setFillAfter(true);// True:图片停在动画结束位置
                    animation.setDuration(150);// 设置动画长度
                    mUnderLine.startAnimation(animation);// 开始动画

                }
            });
        }
    }

    // 添加小标题
    private void addsrctitle() {

        // Like the icon row, the text tabs are rebuilt on every sub-title reply. With no sub
        // titles the row is hidden instead.
        mAdmSecTitle.removeAllViews();
        if (list.size() == 0) {
            mAdmSecTitle.setVisibility(View.GONE);
        } else {

            mAdmSecTitle.setVisibility(View.VISIBLE);
            mAdmSecTitle
                    .setDividerDrawable(getActivity().getResources().getDrawable(R.drawable.xingzhengdiv));
            mAdmSecTitle.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            for (int i = 0; i < list.size(); i++) {
                // j and srctitle are captured for the click listener below.
                final int j = i;
                final PlanModel srctitle = list.get(i);
                TextView textView = new TextView(getActivity()
                        .getApplicationContext());
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f// 重量
                ));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(14);
                // The first sub title starts selected in black; the others are white.
                if (i == 0) {
                    textView.setTextColor(getActivity().getResources()
                            .getColor(R.color.black));
                } else {
                    textView.setTextColor(getActivity().getResources()
                            .getColor(R.color.white));
                }
                textView.setText(srctitle.getProjectName());
                mAdmSecTitle.addView(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a sub title resets paging, makes it the current num, recolours
                        // the tabs and reloads its first page of files. The flag "3" keeps title
                        // parsing out of the way.
                        page = 1;// 第几页
                        num = j;//当前滑动小标题值
                        TextView rd;// 小标题文字
                        for (int k = 0; k < list.size(); k++) {// 小标题颜色变化
                            rd = (TextView) mAdmSecTitle.getChildAt(k);
                            if (k == j) {
                                rd.setTextColor(getActivity().getResources()
                                        .getColor(R.color.black));
                            } else {
                                rd.setTextColor(getActivity().getResources()
                                        .getColor(R.color.white));
                            }
                        }

                        SharedPrefereceHelper.putString("switchtitle", "3");
                        list2.clear();
                        initloaddata(srctitle.getProjectNo());

                    }
                });

            }
        }
    }

    /**
     * Requests the sub titles of one main project. It posts to the same URL as loadData, so
     * callers set "switchtitle" to "2" beforehand.
     */
    private void initload(String projectNo) {
        showDialog();
        System.out.println("开始发送请求");

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("projectNo", projectNo);
        data.put("personalNo",
                SharedPrefereceHelper.getString("userAisinNum", ""));


        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(resultHandler, "/app/Project/getAll.htk", data,
                "POST", "JSON");

    }
    //加载数据
    private void initloaddata(String projectNo) {
        // Remembered so that later refreshes and load-more pulls reload the same project.
        dataProjectNo = projectNo;
        showDialog();
        System.out.println("开始发送请求");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("projectNo", projectNo);
        data.put("personalNo",
                SharedPrefereceHelper.getString("userAisinNum", ""));
        // num1 (10) rows per request. "start" carries the page number itself, so page 3 sends
        // start "3", limit "10", newest file creation time first.
        data.put("limit", num1 + "");// 加载多少条数据
        data.put("start", page + "");// 加载第几页
        data.put("sort", "file_createtime");
        data.put("dir", "DESC");
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(resultHandler, "/app/BaseFile/getAll.htk", data,
                "POST", "JSON");

    }

    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {

    }

    // 监听adapter
    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count comes straight from list2. Any change to it must be followed by
            // notifyDataSetChanged.
            return list2.size();// 返回行数
        }

        @Override
        public Object getItem(int position) {
            // Rows are not looked up by item or id. The click listeners index list2 directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // The adapter receives positions without the header row, so no minus-one is needed
            // here, unlike in the click listeners.
            PlanModel planModel = list2.get(position);
            final Holder holder;// 自定义一个Holder，对内容项进行绑定
            // Holder pattern: the row views are looked up once per inflated row and reused through
            // the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.plan_list_item, null);
                holder.plan_list_name = (TextView) convertView
                        .findViewById(R.id.plan_list_name);
                holder.plan_list_text = (TextView) convertView
                        .findViewById(R.id.plan_list_text);
                holder.plan_list_time = (TextView) convertView
                        .findViewById(R.id.plan_list_time);
                holder.plan_list_clickcount = (TextView) convertView.findViewById(R.id.tv_clickcount);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // In local mode only plan_list_text stays visible, because local rows carry just a
            // file name.
            if(SharedPrefereceHelper.getBoolean("isLocalFile",false)) {
                holder.plan_list_clickcount.setVisibility(View.GONE);
                holder.plan_list_name.setVisibility(View.GONE);
                holder.plan_list_time.setVisibility(View.GONE);
            }else{
                holder.plan_list_clickcount.setVisibility(View.VISIBLE);
                holder.plan_list_name.setVisibility(View.VISIBLE);
                holder.plan_list_time.setVisibility(View.VISIBLE);
            }

            // plan_list_name shows the creation time, plan_list_text the file name, plan_list_time
            // the founder, and plan_list_clickcount the click count.
            holder.plan_list_name.setText(planModel.getFileCreatetime());
            holder.plan_list_text.setText(planModel.getFileName());
            holder.plan_list_time.setText(planModel.getFileFounder());
            holder.plan_list_clickcount.setText("点击量："+planModel.getCount());

            return convertView;
        }

    }

    /**
     * Caches the four text views of one row.
     */
    class Holder {
        TextView plan_list_name;
        TextView plan_list_text;
        TextView plan_list_time;
        TextView plan_list_clickcount;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView. Without it the activity would keep the receiver
        // after this fragment is destroyed.
        getActivity().unregisterReceiver(receiver); //撤消注册 Broadcast Receiver。
    }

    public void startRefreshLoading() {
        Log.d("m_tag", "====== 开始加载 === ");
        // Only pull-from-start is enabled until a page of files arrives.
        initPullToRefreshLabel(false, true, false);
        parent.setRefreshing();
    }

    private void initPullToRefreshLabel(boolean first, boolean includeStart,
                                        boolean includeEnd) {
        String pullLabel;
        String downLabel;
        String refreshingLabel;

        // The two include flags map to the four pull modes: both flags give BOTH, only start gives
        // PULL_FROM_START, only end gives PULL_FROM_END, and neither gives DISABLED.
        if (includeStart && includeEnd) {
            parent.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (includeStart) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (includeEnd) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            parent.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // When first is true, only the header labels are set, whatever the include flags are.
        if (!first) {
            // Refresh
            if (includeStart) {
                ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
                // getResources needs the fragment attached to an activity, so labels are set only
                // while isAdded is true. Otherwise the mode is still set but the labels stay
                // unchanged.
                if (isAdded()) {
                    pullLabel = getResources().getString(
                            R.string.pull_down_refresh);
                    downLabel = getResources().getString(
                            R.string.release_to_refresh);
                    refreshingLabel = getResources().getString(
                            R.string.refreshing_now);
                    proxy.setPullLabel(pullLabel);
                    proxy.setReleaseLabel(downLabel);
                    proxy.setRefreshingLabel(refreshingLabel);
                }
            }

            // LoadMore
            if (includeEnd) {
                // The footer's labels are the load-more texts.
                ILoadingLayout proxy = parent
                        .getLoadingLayoutProxy(false, true);
                if (isAdded()) {
                    // 上拉时显示的提示字样
                    pullLabel = getResources().getString(
                            R.string.pull_up_loading_more);
                    // 释放使显示的字样
                    downLabel = getResources().getString(
                            R.string.release_to_loading_more);
                    // 刷新时显示的文字
                    refreshingLabel = getResources().getString(
                            R.string.loading_more);
                    proxy.setPullLabel(pullLabel);
                    proxy.setReleaseLabel(downLabel);
                    proxy.setRefreshingLabel(refreshingLabel);
                }
            }
        } else {
            ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
            if (isAdded()) {
                pullLabel = getResources().getString(R.string.pull_down_refresh);
                downLabel = getResources().getString(
                        R.string.release_to_refresh);
                refreshingLabel = getResources().getString(
                        R.string.refreshing_now);
                proxy.setPullLabel(pullLabel);
                proxy.setReleaseLabel(downLabel);
                proxy.setRefreshingLabel(refreshingLabel);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // After a failed reply, any pull restarts the whole chain from the main titles, since the
        // title lists may not have loaded.
        if (isfalse == 1) {
            // 切换的区分标志
            SharedPrefereceHelper.putString("switchtitle", "1");
            loadData();
        } else {
            if (refreshView.isHeaderShown()) {
                // A pull-down always goes back to page 1 and drops the current rows before
                // reloading.
                page = 1;
                list2.clear();
                if (SharedPrefereceHelper.getBoolean("isLocalFile", false)) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        File file = new File(Environment.getExternalStorageDirectory().getPath()
                                + "/JsxtFile/");
                        File[] files = file.listFiles();
                        getFileName(files);
                    }
                    // A local rescan gets no network reply to call onRefreshComplete, so the
                    // spinner is stopped after 1000 ms instead.
                    parent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            parent.onRefreshComplete();
                        }
                    }, 1000);
                    adapter.notifyDataSetChanged();
                } else {
                    initloaddata(dataProjectNo);
                }

            } else if (refreshView.isFooterShown()) {
                // The local-files tab has no pages: the pull only ends.
                if (mainNum == maintitleList.size() - 1) {
                    parent.onRefreshComplete();
                    return;
                }
                // A pull-up asks for the next page of the same project, for example from page 1 to
                // 2. The rows arrive appended to list2.
                page++;
                parent.setRefreshing();
                initloaddata(dataProjectNo);

            }

        }
    }

    // 遍历一个目录
    private void getFileName(File[] files) {
        // Each file's path relative to JsxtFile is added to list2 as a row with only a file name.
        // Callers clear list2 first.
        if (files != null) {// 先判断目录是否为空，否则会报空指针
            for (File file : files) {
                // Subfolders are walked recursively and flattened. The path below JsxtFile is
                // stored, so files in subfolders keep their folder part.
                if (file.isDirectory()) {
                    Log.i("zeng", "若是文件目录。继续读1" + file.getName().toString() + file.getPath().toString());
                    getFileName(file.listFiles());
                    Log.i("zeng", "若是文件目录。继续读2" + file.getName().toString() + file.getPath().toString());

                } else {
                    PlanModel model = new PlanModel();
                    // java.io.File drops the trailing slash of the base path, so the +1 skips the
                    // separator after it. For example, <storage>/JsxtFile/docs/a.pdf becomes
                    // "docs/a.pdf".
                    String fileName = file.getPath().substring(new File(Environment.getExternalStorageDirectory().getPath()
                            + "/JsxtFile/").getPath().length() + 1);
                    model.setFileName(fileName);
                    list2.add(model);
                }
            }
        }
    }

    /**
     * 线条移动动画
     */
    private void underLineMove() {// 线条的位移
        // underlineNum receives the offset field for the current main tab (0 to 4). Only zero and
        // one are ever given a value in this code.
        if (mainNum == 0) {// 当前的位置
            underlineNum = zero;
        } else if (mainNum == 1) {
            underlineNum = one;
        } else if (mainNum == 2) {
            underlineNum = two;
        } else if (mainNum == 3) {
            underlineNum = three;
        } else if (mainNum == 4) {
            underlineNum = four;
        }
        // The underline slides from the slot just left of mainNum to mainNum. For example, with
        // one = 180 and mainNum 2 it goes from 180 to 360 px. For tab 0 it goes from 0 to 0, which
        // places it at the left edge.
        if (mainNum != 0) {
            animation = new TranslateAnimation(
                    one * (mainNum - 1), // 起始的位置
                    mainNum * one, 0, 0);
        } else {
            animation = new TranslateAnimation(mainNum * one, 0, 0, 0);
        }

        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(150);// 设置动画长度
        mUnderLine.startAnimation(animation);

    }

    /**
     * 根据位置获取流动条偏移量
     *
     * @param position
     * @return
     */
    private int getmove(int position) {
        // Returns the offset field for positions 0 to 5, and 0 for any other position.
        int yearNum = 0;
        if (position == 0) {
            yearNum = zero;
        }
        if (position == 1) {
            yearNum = one;
        }
        if (position == 2) {
            yearNum = two;
        }
        if (position == 3) {
            yearNum = three;
        }
        if (position == 4) {
            yearNum = four;
        }
        if (position == 5) {
            yearNum = five;
        }
        return yearNum;
    }

    /**
     * Attached as the list's touch listener. Swipes step through the sub titles first and then
     * move to the neighbouring main title.
     */
    private class MyGestureListener extends GestureListener {

        public MyGestureListener(Context context) {
            super(context);
        }

        @Override
        public boolean left() {
        // 向左滑动

            if (list.size() != 0) {
                num = num + 1;
                if (num < list.size()) {
                    PlanModel model = list.get(num);
                    page = 1;
                    list2.clear();
                    adapter.notifyDataSetChanged();
                    initloaddata(model.getProjectNo());

                } else {
                    num = 0;
                    // In this branch mainNum may reach maintitleList.size(). Neither request
                    // branch below then matches, and the icon recolouring further down is skipped
                    // by its own guard.
                    if (mainNum >= maintitleList.size()) {
                        mainNum = maintitleList.size();
                    } else {
                        mainNum = mainNum + 1;
                    }
                    // The flag is set to "2" so the reply to initload is parsed as this title's
                    // sub titles.
                    if (mainNum < maintitleList.size() - 1) {
                        SharedPrefereceHelper.putString("switchtitle", "2");
                        Work_Second_Modle modle = modelList.get(mainNum);
                        projectNo = modle.getProjectNo();
                        initload(modle.getProjectNo());// 读取当前大标题的ProjectNo
                    } else if (mainNum == modelList.size() - 1) {
                        list2.clear();
                        list.clear();
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            File file = new File(Environment.getExternalStorageDirectory().getPath()
                                    + "/JsxtFile/");

                            File[] files = file.listFiles();
                            getFileName(files);
                        }
                        adapter.notifyDataSetChanged();


                    }
                    underLineMove();

                }

            } else {
                num = 0;
                // With no sub titles, mainNum is clamped to the last tab, so repeated left swipes
                // stay on the local-files tab.
                if (mainNum >= maintitleList.size() - 1) {
                    mainNum = maintitleList.size() - 1;
                } else {
                    mainNum = mainNum + 1;
                }
                if (mainNum < maintitleList.size() - 1) {
                    SharedPrefereceHelper.putString("switchtitle", "2");
                    Work_Second_Modle modle = modelList.get(mainNum);
                    projectNo = modle.getProjectNo();
                    initload(modle.getProjectNo());// 读取当前大标题的ProjectNo
                } else if (mainNum == maintitleList.size() - 1) {
                    list2.clear();
                    list.clear();
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        File file = new File(Environment.getExternalStorageDirectory().getPath()
                                + "/JsxtFile/");

                        File[] files = file.listFiles();
                        getFileName(files);
                    }
                    adapter.notifyDataSetChanged();
                    underLineMove();
                }
            }


            // The selected main tab shows projectIcon and the others projectIconUn, as on a click.
            if (mainNum <= maintitleList.size() - 1) {
                for (int k = 0; k < maintitleList.size(); k++) {
                    ImageView img = (ImageView) mAdmMainTitle.getChildAt(k);
                    Work_Second_Modle modle = modelList.get(k);
                    if (k == mainNum) {
                        downLoad.downLoadImage(img, SysConstants.SERVER1 + "/resources/projectIcon/images/" + modle.getProjectIcon() + ".png");
                    } else {
                        downLoad.downLoadImage(img, SysConstants.SERVER1 + "/resources/projectIcon/images/" + modle.getProjectIconUn() + ".png");
                    }
                }
            }

            // Swipe colours are salmon for the current sub title and color_black for the rest,
            // which differ from the black and white used when tapping.
            for (int k = 0; k < list.size(); k++) {
                TextView rd = (TextView) mAdmSecTitle.getChildAt(k);
                if (k == num) {
                    rd.setTextColor(getActivity().getResources().getColor(R.color.salmon));
                } else {
                    rd.setTextColor(getActivity().getResources().getColor(R.color.color_black));
                }
            }
            return super.left();
        }

        @Override
        public boolean right() {
            // 向右滑动
            if (list.size() != 0) {
                // Swiping right steps back one sub title. Before the first one, num resets to 0
                // and mainNum moves back one tab, clamped at 0, and that tab's sub titles are
                // requested.
                num = num - 1;
                if (num >= 0) {
                    PlanModel model = list.get(num);
                    page = 1;
                    list2.clear();
                    adapter.notifyDataSetChanged();
                    initloaddata(model.getProjectNo());

                } else {
                    num = 0;
                    if (mainNum <= 0) {
                        mainNum = 0;
                    } else {
                        mainNum = mainNum - 1;
                    }
                    if (mainNum >= 0) {
                        SharedPrefereceHelper.putString("switchtitle", "2");
                        Work_Second_Modle modle = modelList.get(mainNum);
                        projectNo = modle.getProjectNo();
                        initload(modle.getProjectNo());// 读取当前大标题的ProjectNo
                    }

                }

            } else {
                num = 0;
                // With no sub titles shown, the local-file mode is switched off before a server
                // tab is requested.
                SharedPrefereceHelper.putString("isLocalFile", false);
                if (mainNum <= 0) {
                    mainNum = 0;
                } else {
                    mainNum = mainNum - 1;
                }
                if (mainNum >= 0) {
                    SharedPrefereceHelper.putString("switchtitle", "2");
                    Work_Second_Modle modle = modelList.get(mainNum);
                    projectNo = modle.getProjectNo();
                    initload(modle.getProjectNo());// 读取当前大标题的ProjectNo

                }
            }

            // The underline is animated after every right swipe, including when mainNum was
            // already 0.
            underLineMove();

            if (mainNum >= 0) {
                for (int k = 0; k < maintitleList.size(); k++) {
                    ImageView img = (ImageView) mAdmMainTitle.getChildAt(k);
                    Work_Second_Modle modle = modelList.get(k);
                    if (k == mainNum) {
                        downLoad.downLoadImage(img, SysConstants.SERVER1 + "/resources/projectIcon/images/" + modle.getProjectIcon() + ".png");
                    } else {
                        downLoad.downLoadImage(img, SysConstants.SERVER1 + "/resources/projectIcon/images/" + modle.getProjectIconUn() + ".png");
                    }
                }
            }

            for (int k = 0; k < list.size(); k++) {
                TextView rd = (TextView) mAdmSecTitle.getChildAt(k);
                if (k == num) {
                    rd.setTextColor(getActivity().getResources().getColor(R.color.salmon));
                } else {
                    rd.setTextColor(getActivity().getResources().getColor(R.color.color_black));
                }
            }

            return super.right();
        }

        @Override
        public boolean up() {
            // 向上滑动
            return super.up();
        }

        @Override
        public boolean click() {
            // 单击
            return super.click();
        }

        @Override
        public boolean doubleclick() {
            // 双击
            return super.doubleclick();
        }
    }
    //继承 BroadcastReceiver 的对象。
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "ChangeCount" broadcast reloads page 1 of the last project requested. The list is
            // emptied at once and refilled when the reply arrives.
            if (intent.getAction().equals("ChangeCount")) {
                list2.clear();
                page = 1;
                initloaddata(dataProjectNo);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
