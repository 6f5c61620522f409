/*
 * Shows the signed-in user's group-chat ("circle") conversations, read from the local
 * UserSettingTable, in a pull-to-refresh list. initView registers a broadcast receiver, attaches
 * the adapter and starts a refresh. The refresh calls onRefresh, then getDate, which requests the
 * group list. parseResponse hands that reply to nowifi, which rebuilds the local group rows and
 * then calls newinitData to reload the adapter. Long-pressing a row dissolves or leaves the group,
 * and the shared deleteId field ties that request to its response. The same fragment also checks
 * for a new app version and shows download progress reported by UpdateService broadcasts.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.HuihuaAdapter;
import com.dorvonor.china.jstx.MyComment;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.UpdateService;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.CircleItemModel;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.CustomDialog;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.FriendListAndCircleMessageHelper;
import com.dorvonor.china.jstx.tools.OpenFileHelper;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.tools.UpdateHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull-to-refresh listener so that a pull, or the programmatic refresh started in
 * initView, arrives in onRefresh and sends the group-list request.
 */
public class SessionCricleListFragment extends SuperFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Download progress broadcasts carry this value as the string "-1" in the "download" extra,
     * and MyReceiver compares it in that form.
     */
    private static final int DOWNLOAD_ERROR = -1;
    private static final int START_DOWNLOAD = 0;
    private static final int DOWNLOADING = 1;
    private static final int DOWNLOADED = 2;
    private static final int PREV_CHECK = 10;
    private BroadcastReceiver receiver;
    /**
     * Read once, when the fragment object is built; dissolveCircleInterface, quitCircle and the
     * delete dialog read the preference again instead of using this field.
     */
    private String userid = SharedPrefereceHelper.getString("userid", "");
    private HuihuaAdapter huiHuaAdapter = null;
    private ArrayList<UserSetting> talkItemList;
    private ListView listview;
    private UpdateHelper helper;
    private int fileTotalSize;
    private ProgressDialog downloadDialog;
    private PullToRefreshListView parent;
    private String isOffice;
    /**
     * Deletes the conversation at the "pos" index of the message data: first its database row,
     * then the in-memory entry, then it redraws the list. The database row is removed before the
     * list entry because the id is read from that entry.
     */
    Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            int pos = msg.getData().getInt("pos");
            UserSettingTable.deleteConsumeMsgById(getActivity(), talkItemList.get(pos).getId());
            talkItemList.remove(pos);
            huiHuaAdapter.notifyDataSetChanged();
            return true;
        }
    });
    private int updateCount = 0;
    private int down_step = 1;
    private int downloadedSize = 0;
    private ArrayList<FriendModel> listUsers = new ArrayList<FriendModel>();
    /**
     * Passed as the cancel action of the update dialog; it does nothing, so cancelling just closes
     * the dialog.
     */
    private DialogInterface.OnClickListener updateCancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    private ArrayList<CircleItemModel> communities;
    private int currentPage = 1;
    /**
     * Set from the version-check response and read later by the update dialog's confirm action,
     * which passes it to UpdateService.
     */
    private String fileUrl;
    /**
     * Target file for the downloaded package. The confirm action may replace it with a fallback
     * location, and MyReceiver deletes whatever file it names after a failed download.
     */
    private String path;
    /**
     * Id of the row chosen for deletion on long press. It is kept until the dissolve or quit
     * response arrives, and parseResponse then removes that row.
     */
    private int deleteId;


    public SessionCricleListFragment() {
        super();
    }

    /**
     * Reloads rows from the database every time the fragment becomes visible, so changes saved
     * while another screen was open appear here.
     */
    @Override
    public void onResume() {
        super.onResume();
        newinitData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the "qun|dan" preference whenever the fragment leaves the foreground.
        SharedPrefereceHelper.putString("qun|dan", "");
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_layout;
    }

    /**
     * Each row fades in while sliding down from one row height above its place, both over 300 ms.
     * With a delay of 0.5, each child starts half a duration (150 ms) after the previous one.
     */
    private LayoutAnimationController getListAnim() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300); //300
        set.addAnimation(animation);
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);   //300
        set.addAnimation(animation);

        return new LayoutAnimationController(set, 0.5f); //0.5f
    }

    @Override
    public void initView() {
        // Clears both update flags first, so a stale "isfirstupdate" value of "1" cannot make a
        // row click show a progress dialog that does not exist yet.
        super.initView();
        SharedPrefereceHelper.putString("isfirstupdate", "");
        SharedPrefereceHelper.putString("initupdate", "");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorvonor.china.DEllITE");
        intentFilter.addAction("com.dorvonor.china.PULLTX");
        intentFilter.addAction("DOWNLOAD");
        intentFilter.addAction("STARTDOWNLOAD");
        intentFilter.addAction("DOWNLOADERROR");
        intentFilter.addAction("DOWNLOADED");
        intentFilter.addAction("MOVEGROUP");
        intentFilter.addAction("UpdateMsg");
        intentFilter.addAction("ACTION_CHAT_TITLE_CHANGE");
        // The receiver is created only once, and onDestroy unregisters the same instance.
        if(receiver == null){
            receiver = new MyReceiver();
        }
        getActivity().registerReceiver(receiver ,intentFilter);
        LinearLayout top = (LinearLayout) mBaseView.findViewById(R.id.top);
        // isOffice selects the request type in getDate and filters the local rows queried in the
        // click handler and in nowifi.
        isOffice = SharedPrefereceHelper.getString("isOffice", "");

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.list_item);
        LayoutAnimationController lac = new LayoutAnimationController(anim);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);

        parent = (PullToRefreshListView) mBaseView.findViewById(R.id.scroll_parent);
        parent.setOnRefreshListener(this);
        listview = parent.getRefreshableView();
        listview.setScrollbarFadingEnabled(true);
        listview.setDividerHeight(0);
        listview.setCacheColorHint(getResources().getColor(R.color.tm));
        listview.setSelector(android.R.color.transparent);
        listview.setScrollBarStyle(0);
        // talkItemList is assigned in newinitData; newinitData then hands the loaded list to the
        // adapter through change().
        huiHuaAdapter = new HuihuaAdapter(getActivity(), talkItemList);
        listview.setAdapter(huiHuaAdapter);
        setListener();
        // Shows the refresh header and fires onRefresh, so the group list is fetched as soon as
        // the view is built.
        startRefreshLoading();
    }

    public void startRefreshLoading() {
        Log.d("m_tag", "====== 开始加载 === ");
        // Calling this with (true, true, false) sets PULL_FROM_START mode and the pull-down labels
        // through the refresh branch below.
        initPullToRefreshLabel(true, true, false);
        parent.setRefreshing();
    }

    /**
     * The two pull flags pick the mode: both give BOTH, only pullRefresh gives PULL_FROM_START,
     * only pullUpRefresh gives PULL_FROM_END, and neither gives DISABLED. With refresh true, only
     * the pull-down labels are set; with it false, labels follow each pull flag.
     */
    private void initPullToRefreshLabel(boolean refresh, boolean pullRefresh,
                                               boolean pullUpRefresh) {
        if (pullRefresh && pullUpRefresh) {
            parent.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (pullRefresh) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (pullUpRefresh) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            parent.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        if (!refresh) {
            if (pullRefresh) {
                ILoadingLayout proxy = parent.getLoadingLayoutProxy(true,
                        false);
                // getString needs an attached fragment, and this method also runs from a delayed
                // runnable after a response, so labels are skipped when the fragment is detached.
                if (isAdded()) {
                    proxy.setPullLabel(getString(R.string.pull_down_refresh));
                    proxy.setReleaseLabel(getString(R.string.release_to_refresh));
                    proxy.setRefreshingLabel(getString(R.string.refreshing_now));
                }
            }
            if (pullUpRefresh) {
                ILoadingLayout proxy = parent.getLoadingLayoutProxy(false,
                        true);
                if (isAdded()) {
                    proxy.setPullLabel(getString(R.string.pull_up_loading_more));
                    proxy.setReleaseLabel(getString(R.string.release_to_loading_more));
                    proxy.setRefreshingLabel(getString(R.string.loading_more));
                }
            }
        }

        if (refresh) {
            ILoadingLayout proxy = parent.getLoadingLayoutProxy(true,
                    false);
            if (isAdded()) {
                proxy.setPullLabel(getString(R.string.pull_down_refresh));
                proxy.setReleaseLabel(getString(R.string.release_to_refresh));
                proxy.setRefreshingLabel(getString(R.string.refreshing_now));
            }
        }
    }

    public void setListener() {
        listview.setCacheColorHint(0);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                System.nanoTime();
                // The row comes from the adapter the click reports, which keeps the click correct
                // even though the list view counts an extra row ahead of the data.
                UserSetting talk = (UserSetting) parent.getAdapter().getItem(pos);
                FriendModel ui = new FriendModel();
                ui.setUserid(userid);
                ui.setFromUserId(talk.getTalkId());
                // Looks up a stored friend record keyed by the current user and the row's talk id,
                // and falls back to an empty model when none is stored.
                FriendModel ex = DataBase.getInstance(getActivity()).getFriendModel(ui);
                if (ex == null) {
                    ex = new FriendModel();

                }
                // Type "3" rows reset the matching group row's unread count to "0". They then
                // either reopen the running download's progress dialog or start a version check.
                if ("3".equals(talk.getType())) {
                    String isfirstupdate = SharedPrefereceHelper.getString("isfirstupdate", "");
                    ArrayList<UserSetting> userSetsList = UserSettingTable.selectMsgListFromArgs(
                            getActivity(), null, "userId=? and groupId=? and isOffice=?",
                            new String[]{userid, talk.getGroupId(), isOffice}, null);
                    if (userSetsList != null && userSetsList.size() > 0) {
                        UserSetting userSet = userSetsList.get(0);
                        userSet.setTalkCount("0");
                        UserSettingTable.updateConsumeMsgSendId(getActivity(), userSet);
                    }

                    // "isfirstupdate" is "1" only between a STARTDOWNLOAD broadcast and a finished
                    // or failed download. In that window the progress dialog already exists and is
                    // shown again instead of starting a second check.
                    if ("1".equals(isfirstupdate)) {
                        downloadDialog.show();
                    } else {
                        downloadedSize = 0;
                        update();
                    }
                } else if ("5".equals(talk.getType())) {

                    SharedPrefereceHelper.getString("newCmtByMe", "");
                    Intent intent = new Intent(getActivity(), MyComment.class);
                    intent.putExtra("isOffice", isOffice);
                    NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancelAll();
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), PrivQunMsgDetailActivity.class);
                    // ex is added before its fields are set. The intent's bundle keeps the object
                    // reference until the activity is started, so the setters below still reach
                    // the detail screen.
                    intent.putExtra("FriendModel", ex);
                    if ("0".equals(talk.getType())) {
                        ex.setType("0");
                        ex.setUserNickName(talk.getTalkTitle());
                        ex.setRemarkName(talk.getTalkTitle());
                        ex.setUserIcon(talk.getTalkerIconUrl());
                    } else if ("1".equals(talk.getType())) {
                        ex.setType("1");
                        ex.setGroupId(talk.getGroupId());
                        ex.setRemarkName(talk.getTalkTitle());
                        // A group row whose preview starts with the "someone @ me" marker added in
                        // nowifi, and that still has unread messages, tells the detail screen to
                        // jump to the mention.
                        if (talk.getTalkContent().contains("有人@我：") && !talk.getTalkCount().equals("0")) {
                            intent.putExtra("SomeOneAtMe", "1");
                        }
                    } else if ("2".equals(talk.getType())) {
                        ex.setType("2");
                        ex.setGroupId(talk.getGroupId());
                        ex.setContent(talk.getTalkTitle());
                        // 传递圈聊头像
                        ex.setUserIcon(talk.getTalkerIconUrl());
                    } else if ("4".equals(talk.getType())) {
                        ex.setType("4");
                        ex.setUserNickName(talk.getTalkTitle());
                        ex.setRemarkName(talk.getTalkTitle());
                        ex.setUserIcon(talk.getTalkerIconUrl());
                    }
                    // These two are set for every type, overwriting the values that came from the
                    // database lookup.
                    ex.setUserid(userid);
                    ex.setFromUserId(talk.getTalkId());
                    // 清除所有通知
                    NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancelAll();
                    getActivity().startActivity(intent);
                }
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {
                DebugLog.logd(" setOnItemLongClickListener listview1 : " + position);

                ListView listView = new ListView(getActivity());
                listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new String[]{"删除"}));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The row is read at position - 1 because the clicked list view counts one row
                // ahead of talkItemList's entries.
                builder.setTitle(talkItemList.get(position - 1).getTalkTitle());
                builder.setView(listView);
                final Dialog dialog = builder.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int positions, long id) {
                        String msg;
                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        final String userId = SharedPrefereceHelper.getString("userid", "");
                        final UserSetting talkBean = talkItemList.get(position - 1);
                        // obligate3 holds the group creator's id, written by nowifi. When it
                        // matches the current user the confirm text warns that the group will be
                        // dissolved; in every other case, including an empty id, it warns that the
                        // user will leave.
                        final String createId = talkBean.getObligate3();
                        // Saved before the confirm dialog appears so that parseResponse knows
                        // which row to delete once the server accepts the dissolve or quit.
                        deleteId = talkBean.getId();
                        if (!TextUtils.isEmpty(createId)) {
                            if (createId.equals(userId)) {

                                msg = "您是该群群主，删除该群的同时会自动解散该群，是否确定删除？";
                            } else {

                                msg = "删除该群的同时会自动退出该群组，是否确定删除？";
                            }
                        } else {

                            msg = "删除该群的同时会自动退出该群组，是否确定删除？";
                        }
                        builder.setTitle("注意！").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Repeats the creator check: the creator dissolves the group, and
                                // anyone else quits it. Both requests come back to parseResponse
                                // through its last branch.
                                if (!TextUtils.isEmpty(createId)) {
                                    if (createId.equals(userId)) {

                                        dissolveCircleInterface(talkItemList.get(position - 1).getGroupId());
                                    } else {
                                        quitCircle(talkItemList.get(position - 1).getGroupId());
                                    }
                                } else {
                                    quitCircle(talkItemList.get(position - 1).getGroupId());
                                }
                                dialog.dismiss();

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).show();
                        // Closes the one-item menu as soon as the confirm dialog is shown, so only
                        // the confirmation stays on screen.
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
    }

    /**
     * Asks the server for the latest version with type "1"; the reply is handled by the first
     * branch of parseResponse.
     */
    public void update() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("type", "1");
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(resultHandler, "version/getLastVersion.ctl", data, "GET", "JSON");
    }

    public void newinitData() {
        try {
            // Loads only type "1" (group) rows for this user and company, with unread rows first
            // and the newest first among rows with equal counts.
            talkItemList = UserSettingTable.selectMsgListFromArgs(getActivity(), null, "userId=? and companyId=? and type=?",
                    new String[]{SharedPrefereceHelper.getString("userid", ""), AppApplication.getCompanyId(), "1"}, "talkCount desc, talkTime desc");
            if (huiHuaAdapter != null) {
                huiHuaAdapter.change(talkItemList, parent);
            }
        } catch (Exception e) {
            // Any failure while loading is printed and leaves the current list on screen.
            System.out.print(e);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void loadData() {
    }

    @Override
    protected void netErrorOperation(NBRequest request) {
        super.netErrorOperation(request);
        // Stops the refresh spinner when a request fails, otherwise the header would keep
        // spinning.
        parent.onRefreshComplete();
    }

    @Override
    public void parseResponse(NBRequest request) {
        Log.e("request", "request+" + request);
        String code = request.getCode();
        try {
            String versionCode = "";

            if ("version/getLastVersion.ctl".equals(request.getUrl())) {
                if ("0".equals(code)) {
                    JSONObject jsonObject = request.getBodyJSONObject();
                    if (jsonObject.has("fileUrl")) {
                        fileUrl = jsonObject.getString("fileUrl");
                    }
                    if (jsonObject.has("versionCode")) {
                        versionCode = jsonObject.getString("versionCode");
                    }

                    // The file name is the text after the last '/'; for example ".../pkg/app.apk"
                    // gives "app.apk", saved under an "htkapp" folder in external storage.
                    String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                    String folderPath = Environment.getExternalStorageDirectory() + File.separator + "htkapp";
                    File folder = new File(folderPath);
                    // If a plain file already sits where the folder should be, it is replaced by a
                    // directory.
                    if (folder.exists()) {
                        if (folder.isFile()) {
                            folder.delete();
                            folder.mkdir();
                        }
                    } else {
                        folder.mkdir();
                    }
                    path = folderPath + File.separator + fileName;
                    String clientVersion = Tool.getVersionName();

                    helper = new UpdateHelper(getActivity());

                    // A dialog is shown only when checkUpdate reports the server version as newer
                    // than the installed version name; otherwise a "latest version" notice
                    // appears.
                    if (helper.checkUpdate(versionCode, clientVersion)) {
                        CustomDialog.getInst().showUpdateConfirmDialog(getActivity(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File file = new File(path);
                                boolean isDownloadSuccess = SharedPrefereceHelper.getBoolean("isDownloadSuccess", false);
                                // An existing file is opened only if the "isDownloadSuccess"
                                // preference confirms a finished download. A partial file falls
                                // through and is downloaded again.
                                if (file != null && file.exists() && isDownloadSuccess) {
                                    OpenFileHelper ofp = new OpenFileHelper(getActivity());
                                    ofp.openFile(file);
                                } else {
                                    // When the download folder could not be created, the package
                                    // goes to "htkapp.apk" in the storage root, and an old copy
                                    // there is removed first.
                                    if (!file.getParentFile().exists()) {
                                        path = Environment.getExternalStorageDirectory() + File.separator + "htkapp.apk";
                                        File file1 = new File(path);
                                        if (file1.exists()) {
                                            file1.delete();
                                        }
                                    }
                                    // UpdateService performs the download and reports back through
                                    // the STARTDOWNLOAD, DOWNLOAD, DOWNLOADED and DOWNLOADERROR
                                    // broadcasts handled by MyReceiver.
                                    Intent intent = new Intent(getActivity(), UpdateService.class);
                                    intent.putExtra("url", fileUrl);
                                    intent.putExtra("path", path);
                                    getActivity().startService(intent);
                                }
                            }
                        }, updateCancelListener);
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setMessage("当前已是最新版本！")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.show();
                    }
                }
            } else if ("group/getGroupByParams.ctl".equals(request.getUrl())) {
                final JSONObject jsonObject = request.getJSONObject();
                if ("0".equals(code)) {

                    try {

                        // A successful reply without a body is rebuilt from the last cached copy
                        // under "cronstring"; a reply with a body replaces the cache. Any failure
                        // here also falls back to the cache.
                        if (jsonObject == null) {
                            nowifi(FriendListAndCircleMessageHelper.getString("cronstring", ""));
                        } else {
                            FriendListAndCircleMessageHelper.putString("cronstring", jsonObject.toString());
                            nowifi(jsonObject.toString());
                        }
                    } catch (Exception e) {
                        nowifi(FriendListAndCircleMessageHelper.getString("cronstring", ""));
                    }
                } else if ("1".equals(code)) {
                    // Code "1" goes to nowifi, which then takes its non-"0" path: the empty-list
                    // check, followed by a reload.
                    nowifi(jsonObject.toString());
                }
            } else {


                String message = request.getJSONObject().optString("message");
                if (!TextUtils.isEmpty(message)) {
                    // Only these two server messages count as success; the saved deleteId row is
                    // removed and the list is reloaded. The progress dialog is closed in every
                    // case.
                    if (message.equals("success") || message.equals("您已经退出")) {
                        UserSettingTable.deleteConsumeMsgById(getActivity(), deleteId);
                        newinitData();
                    }
                }
                dismissProgressDialog();

            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "数据加载错误，请重新加载！！！", Toast.LENGTH_SHORT).show();
            parent.onRefreshComplete();
            dismissDialog();
        }
    }

    /**
     * Parses a group-list reply and makes the local friend and conversation tables match it. Every
     * path ends the refresh animation, and a JSON error does so at once.
     */
    public void nowifi(String jsonString) {
        try {
            communities = new ArrayList<CircleItemModel>();
            JSONObject jsonObj = new JSONObject(jsonString);
            if (jsonObj != null && jsonObj.has("code")) {
                JSONArray array;
                String x = jsonObj.get("code").toString();
                // On code "0", all stored circle friends and circle rows are removed first, then
                // one of each is recreated per group in the body. A group missing from the reply
                // therefore disappears from the list.
                if ("0".equals(x)) {
                    array = jsonObj.getJSONArray("body");
                    DataBase dataBase = DataBase.getInstance(mContext);
                    listUsers = (ArrayList<FriendModel>) dataBase.selectCircleList();
                    dataBase.deletes(listUsers, "1");
                    listUsers = new ArrayList<FriendModel>();
                    UserSettingTable.deleteCircle(mContext, userid, "1");
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject jsonModel = (JSONObject) array.get(i);
                        String groupId = jsonModel.optString("id");
                        String groupname = jsonModel.optString("name");
                        String groupHeadImgUrl = jsonModel.optString("groupHeadImgUrl");
                        String createId = jsonModel.optString("createId");
                        FriendModel friendModel = new FriendModel();
                        friendModel.setFromUserId(userid);
                        friendModel.setUserNickName(groupname);
                        friendModel.setUserid(groupId);
                        friendModel.setUserArea("1");
                        listUsers.add(friendModel);

                        // Each group becomes a type "1" row with companyId "-1", which is the
                        // company value used to look it up again just below.
                        UserSetting talkBean = new UserSetting();
                        talkBean.setType("1");
                        talkBean.setIsOffice("1");
                        talkBean.setGroupId(groupId);
                        talkBean.setTalkCount("0");
                        talkBean.setTalkerIconUrl(groupHeadImgUrl);
                        talkBean.setUserId(userid);
                        talkBean.setCompanyId("-1");
                        talkBean.setTalkContent("");
                        talkBean.setTalkTitle(groupname);
                        talkBean.setObligate2("1");
                        // 用来做群主功能的,obligate3存储群主的id
                        talkBean.setObligate3(createId);

                        ArrayList<UserSetting> userSetsList = UserSettingTable.selectMsgListFromArgs(
                                mContext, null, "userId=? and groupId=? and companyId=? and isOffice=?",
                                new String[]{userid, jsonModel.optString("id"), "-1", isOffice}, null);
                        // An existing row keeps its last preview, its time and its database id, so
                        // the update writes over the same record instead of adding a duplicate.
                        if (userSetsList != null && userSetsList.size() > 0) {
                            String content = userSetsList.get(0).getTalkContent();
                            String time = userSetsList.get(0).getTalkTime();
                            int sendId = userSetsList.get(0).getId();
                            talkBean.setTalkContent(content);
                            talkBean.setTalkTime(time);
                            talkBean.setId(sendId);
                            UserSettingTable.updateGroupMessageById(mContext, talkBean);
                        } else {
                            //查询本地群聊里最后一条聊天记录
                            ArrayList<Chat> chats = ChatTable.fetchUserAllDetailMsg(mContext, userid, "", jsonModel.optString("id"), "1", "1");
                            if (chats != null && chats.size() != 0) {
                                Chat chat = chats.get(chats.size() - 1);
                                String descriptionMsg = chat.getContent();
                                int msgType = chat.getMsgType();
                                // A message holding '@' and '#' but not "@*@" is treated as a
                                // mention: the preview is the text before the first '#'. For
                                // example, "hi @u1#u1" with userid "u1" gives the mention prefix
                                // plus "hi @u1".
                                if (descriptionMsg.contains("@") && descriptionMsg.contains("#") && !descriptionMsg.contains("@*@")) {
                                    String[] descriptionMsgArray = descriptionMsg.split("#");
                                    if (descriptionMsg.contains(userid)) {
                                        talkBean.setTalkContent("有人@我：" + descriptionMsgArray[0]);
                                    } else {
                                        talkBean.setTalkContent(descriptionMsgArray[0]);
                                    }
                                } else {
                                    // Other messages get a preview by type: 0 shows the text, 1 is
                                    // a voice label, 2 is a location when the content contains
                                    // "###" and an image otherwise, 3 is a file, and any other
                                    // type shows the raw content.
                                    if (msgType == 0) {
                                        talkBean.setTalkContent(descriptionMsg);
                                    } else if (1 == msgType) {
                                        talkBean.setTalkContent("语音");
                                    } else if (2 == msgType) {
                                        if (descriptionMsg.contains("###")) {
                                            talkBean.setTalkContent("[位置]");
                                        } else {
                                            talkBean.setTalkContent("图片");
                                        }

                                    } else if (3 == msgType) {
                                        talkBean.setTalkContent("文件");
                                    } else {
                                        talkBean.setTalkContent(descriptionMsg);
                                    }

                                }
                                // The message's epoch milliseconds become a "yyyy-MM-dd HH:mm:ss"
                                // string in the device's default time zone.
                                long longtime = chat.getTimeMillis();
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String time = dateFormat.format(new Date(longtime));
                                talkBean.setTalkTime(time);
                            }
                            UserSettingTable.insertConsumeMessage(mContext, talkBean);
                        }
                    }
                    //添加圈聊至好友表
                    DataBase.getInstance(getActivity()).insertFriends(listUsers);
                } else {
                    // An error reply whose message means "list is empty" clears the stored circle
                    // rows, so a user with no groups sees an empty list.
                    if ("列表为空".equals(jsonObj.optString("message"))) {
                        UserSettingTable.deleteCircle(mContext, userid, "1");
                    }
                }
                newinitData();
                // Completing the refresh 50 ms after the reload lets the list take the new data
                // before the header closes; the labels are then reset for later pulls.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        parent.onRefreshComplete();
                        initPullToRefreshLabel(false, true, false);
                    }
                }, 50);

            } else {
                parent.onRefreshComplete();
                initPullToRefreshLabel(false, true, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            parent.onRefreshComplete();
            initPullToRefreshLabel(false, true, false);
        }
    }

    @Override
    public void notifyData() {
    }

    @Override
    public void dissmisshead() {
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        getDate();
    }

    /**
     * The page parameter stays 1 because currentPage is never changed. The type is "2" when
     * isOffice is "1" and "5" otherwise.
     */
    public void getDate() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("currentpage", "" + currentPage);
        if ("1".equals(isOffice)) {
            data.put("type", "2");
        } else {
            data.put("type", "5");
        }
        data.put("value", userid);
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(resultHandler, "group/getGroupByParams.ctl", data, "POST", "JSON");
    }

    @Override
    public void onDestroy() {
        // Clears the download-state flags so a later fragment instance does not treat an old
        // download as still running.
        SharedPrefereceHelper.putString("isfirstupdate", "");
        SharedPrefereceHelper.putString("initupdate", "");
        super.onDestroy();
        // Removes the receiver registered in initView.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Shows a progress dialog that the last branch of parseResponse closes; the dissolve URL does
     * not match the other two branches, so the reply is handled there.
     */
    public void dissolveCircleInterface(String groupId) {
        showProgressDialog("加载中..", true);
        HashMap<String, String> data = new HashMap<String, String>();
        String userid = SharedPrefereceHelper.getString("userid", "");
        data.put("userid", userid);
        data.put("groupId", groupId);
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("group/dissolveGroup.ctl");
        nbRequest.sendRequest(resultHandler, "group/dissolveGroup.ctl", data, "POST", "JSON");

    }

    /**
     * Same flow as dissolveCircleInterface, but it leaves the group; a success reply deletes the
     * saved deleteId row.
     */
    public void quitCircle(String groupId) {
        showProgressDialog("加载中..", true);
        HashMap<String, String> data = new HashMap<String, String>();
        String userid = SharedPrefereceHelper.getString("userid", "");
        data.put("userid", userid);
        data.put("groupId", groupId);
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("group/quitGroup.ctl");
        nbRequest.sendRequest(resultHandler, "group/quitGroup.ctl", data, "POST", "JSON");
    }

    /**
     * Handles list-refresh broadcasts and the update download's progress. Actions are checked one
     * by one, so each broadcast runs only the branch for its own action.
     */
    class MyReceiver extends BroadcastReceiver {

        private int update_size;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.dorvonor.china.PULLTX".equals(action)) {
                newinitData();
                huiHuaAdapter.notifyDataSetChanged();
            } else if ("com.dorvonor.china.DEllITE".equals(action)) {
                newinitData();
                huiHuaAdapter.notifyDataSetChanged();
            }
            // Creates a horizontal progress dialog sized to the total file size and sets
            // "isfirstupdate" to "1", which the row click uses to reopen this dialog.
            if (intent.getAction().equals("STARTDOWNLOAD")) {
                downloadDialog = new ProgressDialog(getActivity());
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.show();
                update_size = intent.getIntExtra("fileTotalSize", 0);
                SharedPrefereceHelper.putString("update_size", update_size);
                SharedPrefereceHelper.putString("initupdate", "2");
                SharedPrefereceHelper.putString("isfirstupdate", "1");
                downloadDialog.setMax(update_size);
            }

            // Progress is applied only when a dialog exists. A "-1" in the "download" extra means
            // failure: the dialog is closed, the flags are cleared and the partial file is
            // deleted.
            if (intent.getAction().equals("DOWNLOAD")) {
                int update_downloadedSize = intent.getIntExtra("update_downloadedsize", 0);
                if (downloadDialog != null) {
                    downloadDialog.setProgress(update_downloadedSize);
                }

                if (String.valueOf(DOWNLOAD_ERROR).equals(intent.getStringExtra("download"))) {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    SharedPrefereceHelper.putString("isfirstupdate", "");
                    SharedPrefereceHelper.putString("initupdate", "");
                    if (path != null) {
                        FileUtils.delete(path.toString());
                    }
                }
            }

            // On completion the flags are cleared and the saved "filepath" preference is shown in
            // a toast.
            if (intent.getAction().equals("DOWNLOADED")) {
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                SharedPrefereceHelper.putString("isfirstupdate", "");
                SharedPrefereceHelper.putString("initupdate", "");
                String filepath = SharedPrefereceHelper.getString("filepath", "");
                Toast.makeText(getActivity(), "文件下载完成 " + filepath + " 路径下",
                        Toast.LENGTH_SHORT).show();
            }

            if (intent.getAction().equals("DOWNLOADERROR")) {
                intent.getStringExtra("download_msg");
                // Same cleanup as the failure case of DOWNLOAD: the dialog closes, the flags are
                // cleared and the partial file is deleted. The "download_msg" extra is read but
                // not used.
                if (String.valueOf(DOWNLOAD_ERROR).equals(intent.getStringExtra("download"))) {
                    if (downloadDialog != null && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                    SharedPrefereceHelper.putString("isfirstupdate", "");
                    SharedPrefereceHelper.putString("initupdate", "");
                    if (path != null) {
                        FileUtils.delete(path.toString());
                    }
                }
            }
            //移动分组删除联系人
            if (intent.getAction().equals("MOVEGROUP")) {
                // The id of the friend to remove comes from the "friendIdDelete" preference, not
                // from the broadcast itself.
                String friendid = SharedPrefereceHelper.getString("friendIdDelete", "");
                UserSettingTable.deleteItem2(getActivity(), userid, friendid);
                newinitData();
                huiHuaAdapter.notifyDataSetChanged();
            }

            // Both this action and the title-change action re-request the group list, so the list
            // follows changes made on other screens.
            if (intent.getAction().equals("UpdateMsg")) {
                getDate();
            }

            if (intent.getAction().equals("ACTION_CHAT_TITLE_CHANGE")) {

                getDate();
            }
        }
    }

}
