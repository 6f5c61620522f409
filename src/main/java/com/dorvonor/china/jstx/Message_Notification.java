/*
 * Shows a pull-to-refresh list of notification categories for the stored user, read from
 * MinisecDB, and routes a tap on a row to a screen chosen by the row's type string. Type "6"
 * starts a version request whose reply reaches parseResponse, which builds a local download path
 * and, when the server version is newer, offers a dialog that either opens an already downloaded
 * file or starts UpdateService. Broadcasts handled by the inner receiver drive a progress dialog
 * and the shared-preference flags "isfirstupdate" and "initupdate", which the row-tap handler
 * reads to decide whether to reshow progress. The receiver is registered in initView and
 * unregistered in onDestroy, so those two calls stay paired.
 */
package com.dorvonor.china.jstx;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.activity.NewPartnershipActivity;
import com.dorvonor.china.jstx.adapter.Message_Notification_adapter;
import com.dorvonor.china.jstx.db.MinisecDB;
import com.dorvonor.china.jstx.fragment.SuperFragment;
import com.dorvonor.china.jstx.model.MinisecDBModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.CustomDialog;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.OpenFileHelper;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.tools.UpdateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Message_Notification extends SuperFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Application context taken once in initView; used for database calls, the adapter and
     * intents, while dialogs and services use getActivity().
     */
    private Context context;
    private PullToRefreshListView parent;
    private ListView listview;
    /**
     * Rows currently shown; replaced wholesale from MinisecDB on each reload and after a tap, and
     * indexed by the click handler.
     */
    private ArrayList<MinisecDBModel> allMiniseclist;
    private Message_Notification_adapter adapter;
    /**
     * Key for every MinisecDB read and count update in this fragment, read from shared preferences
     * under "userid".
     */
    private String userid;
    private UpdateHelper helper;
    /**
     * Download URL from the latest version reply; it keeps its previous value when a reply lacks
     * "fileUrl".
     */
    private String fileUrl;
    /**
     * Local download target set in parseResponse, possibly switched to a root-level file in the
     * confirm handler, and deleted by the receiver when a download fails.
     */
    private String path;
    /**
     * Stays null until the first STARTDOWNLOAD broadcast, which is why most uses check for null.
     */
    private ProgressDialog downloadDialog;
    /**
     * Compared as the string "-1" against the "download" extra of incoming broadcasts to detect a
     * failed download.
     */
    private static final int DOWNLOAD_ERROR = -1;
    private BroadcastReceivers receivers;

    @Override
    public int getLayoutId() {
        return R.layout.notification_layout;
    }


    /**
     * Passed as the cancel action of the update confirm dialog; it performs no work of its own.
     */
    private DialogInterface.OnClickListener updateCancelListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {

        }
    };
    @Override
    public void initView() {
        super.initView();
        context = getActivity().getApplicationContext();
        parent = (PullToRefreshListView) mBaseView.findViewById(R.id.scroll_parent);
        // Set before startRefreshLoading below, so the first refresh it starts reaches onRefresh
        // and then loadBaseData.
        parent.setOnRefreshListener(this);
        listview = parent.getRefreshableView();
        listview.setScrollbarFadingEnabled(true);
        listview.setDividerHeight(0);
        listview.setCacheColorHint(context.getResources().getColor(R.color.tm));
        listview.setSelector(android.R.color.transparent); // Remove default gray selection in ListView
        listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        userid = SharedPrefereceHelper.getString("userid", "");
        // Needs parent and the listener from the lines above; switches to pull-from-start mode and
        // begins the first load.
        startRefreshLoading();


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parents, View view, int position, long id) {
                // Subtracts one from the row position to get the list index, so position 1 maps to
                // element 0.
                MinisecDBModel model = allMiniseclist.get(position - 1);
                // Clears the unread count for the tapped type before re-reading, so the redrawn
                // list already shows the row as read.
                MinisecDB.updateMinisecCount(context, userid, model.getTYPE(), "0");
                allMiniseclist = MinisecDB.fetchAllMinisec(context, userid);
                adapter.change(allMiniseclist, parent);

                // Type "0" opens the partnership screen, "1" circle notifications, "2" to "5" all
                // open Minisec_messageActivity with the type and title as extras, and "6" is the
                // update entry; any other type opens nothing but still clears counts and
                // notifications.
                if (model.getTYPE().equals("0")) {
                    startActivity(new Intent(context, NewPartnershipActivity.class));


                } else if (model.getTYPE().equals("1")) {
                    Intent intent = new Intent(context,
                            CircleNotifiActivity.class);
                    startActivity(intent);
                } else if (model.getTYPE().equals("2")) {
                    Intent intent = new Intent(context,
                            Minisec_messageActivity.class);
                    intent.putExtra("notiType", model.getTYPE());
                    intent.putExtra("name", model.getTITLE());
                    startActivity(intent);
                } else if (model.getTYPE().equals("3")) {
                    Intent intent = new Intent(context,
                            Minisec_messageActivity.class);
                    intent.putExtra("notiType", model.getTYPE());
                    intent.putExtra("name", model.getTITLE());
                    startActivity(intent);
                } else if (model.getTYPE().equals("4")) {
                    Intent intent = new Intent(context,
                            Minisec_messageActivity.class);
                    intent.putExtra("notiType", model.getTYPE());
                    intent.putExtra("name", model.getTITLE());
                    startActivity(intent);
                } else if (model.getTYPE().equals("5")) {
                    Intent intent = new Intent(context,
                            Minisec_messageActivity.class);
                    intent.putExtra("notiType", model.getTYPE());
                    intent.putExtra("name", model.getTITLE());
                    startActivity(intent);
                } else if (model.getTYPE().equals("6")) {
                    // 正在下载时直接显示进度，否则检查更新
                    String isfirstupdate = SharedPrefereceHelper.getString("isfirstupdate", "");
                    // "1" is written when a download starts and cleared on completion or failure;
                    // with a live dialog, a tap shows progress again instead of sending another
                    // version request.
                    if ("1".equals(isfirstupdate) && downloadDialog != null) {
                        downloadDialog.show();
                    } else {
                        update();

                    }
                }
                // Cancels every notification this app has posted, whichever row was tapped.
                NotificationManager nm = ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
                nm.cancelAll();
            }
        });
        // Registered on the host activity for six custom actions; onDestroy unregisters it from
        // the same activity.
        receivers = new BroadcastReceivers();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Notification_update");
        filter.addAction("CountToZero");
        filter.addAction("DOWNLOAD");
        filter.addAction("STARTDOWNLOAD");
        filter.addAction("DOWNLOADERROR");
        filter.addAction("DOWNLOADED");
        getActivity().registerReceiver(receivers, filter);

    }

    private void loadBaseData() {
        // Ends the refresh indicator 300 ms later; the reload below runs synchronously before
        // that.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.onRefreshComplete();
            }
        }, 300);


        // The adapter is created only on the first load; later loads hand the new list to change()
        // so the list view keeps its adapter.
        allMiniseclist = MinisecDB.fetchAllMinisec(context, userid);
        if (listview.getAdapter() == null) {
            adapter = new Message_Notification_adapter(context, allMiniseclist);
            listview.setAdapter(adapter);
        } else {
            adapter.change(allMiniseclist, parent);
        }

    }


    //检查更新
    public void update() {
        HashMap<String, String> data = new HashMap<String, String>();
        // The reply comes back through parseResponse, which matches this same path string to
        // recognise it, so the two strings must change together.
        data.put("type", "1");
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(resultHandler, "version/getLastVersion.ctl", data, "GET", "JSON");
    }

    @Override
    public void loadData() {


        // Called on "Notification_update" broadcasts; unlike loadBaseData it leaves the refresh
        // indicator alone.
        allMiniseclist = MinisecDB.fetchAllMinisec(context, userid);
        if (listview.getAdapter() == null) {
            adapter = new Message_Notification_adapter(context, allMiniseclist);
            listview.setAdapter(adapter);
        } else {
            adapter.change(allMiniseclist, parent);
        }

    }

    @Override
    public void parseResponse(NBRequest request) {
        Log.e("request", "request+" + request);
        // Only code "0" leads to any action; other codes, and any exception while parsing, end the
        // method without a visible effect.
        String code = request.getCode();
        try {
            if ("0".equals(code)) {
                if ("version/getLastVersion.ctl".equals(request.getUrl())) {

                    JSONObject jsonObject = request.getBodyJSONObject();
                    String versionCode = "";
                    // Either key may be missing: versionCode then stays empty and fileUrl keeps
                    // its earlier value.
                    if (jsonObject.has("fileUrl")) {
                        fileUrl = jsonObject.getString("fileUrl");
                    }
                    if (jsonObject.has("versionCode")) {
                        versionCode = jsonObject.getString("versionCode");
                    }
                    // Takes the text after the last slash, e.g. ".../files/app.apk" gives
                    // "app.apk"; with no slash lastIndexOf is -1, so the whole string is used.
                    String savePath = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                    String folderPath = Environment.getExternalStorageDirectory() + File.separator + "htkapp";
                    File folderFile = new File(folderPath);
                    //如果同名的是文件就删除后重建文件夹，不存在就创建
                    if (folderFile.exists()) {
                        if (folderFile.isFile()) {
                            folderFile.delete();
                            folderFile.mkdir();
                        }
                    } else {
                        folderFile.mkdir();
                    }
                    //下载后的存储的整体路径
                    path = folderPath + File.separator + savePath;
                    //获取当前已安装的版本
                    String clientVersion = Tool.getVersionName();
                    helper = new UpdateHelper(getActivity());
                    // 如果有新版本
                    if (helper.checkUpdate(versionCode, clientVersion)) {

                        CustomDialog.getInst().showUpdateConfirmDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                                File file = new File(path);
                                // The existing file is reused only when it exists and the stored
                                // "isDownloadSuccess" flag is true; an unflagged file is
                                // downloaded again.
                                boolean isDownloadSuccess = SharedPrefereceHelper.getBoolean("isDownloadSuccess", false);
                                if (file != null && file.exists() && isDownloadSuccess) {
                                    OpenFileHelper ofp = new OpenFileHelper(getActivity());
                                    ofp.openFile(file);
                                } //否则下载；如果下载文件夹不存在，改用存储根目录下的路径
                                else {
                                    // When the htkapp folder could not be created, a fixed
                                    // "htkapp.apk" at the storage root is used, after deleting any
                                    // old copy; this reassigns the path field, so later failure
                                    // cleanup deletes this fallback file.
                                    if (!file.getParentFile().exists()) {
                                        path = Environment.getExternalStorageDirectory() + File.separator + "htkapp.apk";
                                        File file2 = new File(path);
                                        //如果已存在，就删除
                                        if (file2.exists()) {
                                            file2.delete();
                                        }
                                    }
                                    // Starts the download in UpdateService with the source URL and
                                    // target path as extras.
                                    Intent i = new Intent(getActivity(), UpdateService.class);
                                    i.putExtra("url", fileUrl);
                                    i.putExtra("path", path);
                                    getActivity().startService(i);

                                }
                            }
                        }, updateCancelListener);
                    } else {
                        // Shown when checkUpdate reports no newer version.
                        new AlertDialog.Builder(getActivity()).setMessage(
                                "当前已是最新版本！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }


                }
            } else {
                if (request.getMessage().equals("")) {

                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {

    }

    /**
     * Used once from initView; configures header-only labels and shows the indicator.
     */
    public void startRefreshLoading() {
        Log.d("m_tag", "====== 开始加载 === ");
        initPullToRefreshLabel(false, true, false);
        parent.setRefreshing();
    }

    private void initPullToRefreshLabel(boolean isrefreshInIntervalTime,
                                        boolean isHeader, boolean isFooter) {
        // Both ends give BOTH, one end gives the matching single mode, and neither disables
        // pulling.
        if (isHeader && isFooter) {
            parent.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (isHeader) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (isFooter) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            parent.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // When false, each enabled end gets its own labels; when true, only the header labels are
        // set, whatever the mode.
        if (!isrefreshInIntervalTime) {
            if (isHeader) {
                ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
                // getResources needs the fragment attached to an activity, so labels are skipped
                // otherwise.
                if (isAdded()) {
                    proxy.setPullLabel(getResources().getString(
                            R.string.pull_down_refresh));
                    proxy.setReleaseLabel(getResources().getString(
                            R.string.release_to_refresh));
                    proxy.setRefreshingLabel(getResources().getString(
                            R.string.refreshing_now));
                }
            }
            if (isFooter) {
                ILoadingLayout proxy = parent.getLoadingLayoutProxy(false, true);
                if (isAdded()) {
                    proxy.setPullLabel(getResources().getString(
                            R.string.pull_up_loading_more));
                    proxy.setReleaseLabel(getResources().getString(
                            R.string.release_to_loading_more));
                    proxy.setRefreshingLabel(getResources().getString(
                            R.string.loading_more));
                }
            }
        } else {
            ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
            if (isAdded()) {
                proxy.setPullLabel(getResources().getString(
                        R.string.pull_down_refresh));
                proxy.setReleaseLabel(getResources().getString(
                        R.string.release_to_refresh));
                proxy.setRefreshingLabel(getResources().getString(
                        R.string.refreshing_now));
            }
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loadBaseData();
    }

    @Override
    public void onDestroy() {
        // Pairs with registration in initView; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(receivers);
        super.onDestroy();
    }

    class BroadcastReceivers extends BroadcastReceiver {
        /**
         * Total size from STARTDOWNLOAD, used as the dialog maximum so DOWNLOAD progress is
         * measured in the same units.
         */
        private int update_size;


        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is tested with its own if; an intent carries one action, so one branch
            // runs per broadcast.
            if (intent.getAction().equals("Notification_update")) {
                loadData();
            }
            if (intent.getAction().equals("STARTDOWNLOAD")) {
                // A fresh dialog is built for each start; its maximum is fileTotalSize, or 0 when
                // that extra is missing.
                downloadDialog = new ProgressDialog(getActivity());
                downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadDialog.show();
                update_size = intent.getIntExtra("fileTotalSize", 0);
                SharedPrefereceHelper.putString("update_size", update_size);
                SharedPrefereceHelper.putString("initupdate", "2");
                // Lets a later tap on type "6" reshow this dialog instead of sending a new version
                // request.
                SharedPrefereceHelper.putString("isfirstupdate", "1");
                downloadDialog.setMax(update_size);
            }
            if (intent.getAction().equals("DOWNLOAD")) {
                // For example, with a maximum of 2000 and 500 downloaded, the bar shows one
                // quarter.
                int update_downloadedSize = intent.getIntExtra("update_downloadedsize", 0);
                if (downloadDialog != null) {
                    downloadDialog.setProgress(update_downloadedSize);
                }
                // A failure can arrive inside a DOWNLOAD broadcast with "download" set to "-1";
                // cleanup matches DOWNLOADERROR: dismiss, clear both flags, delete the file at
                // path.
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
            // Clearing both flags makes the next type "6" tap request the version again; the toast
            // shows the path stored under "filepath".
            if (intent.getAction().equals("DOWNLOADED")) {

                downloadDialog.dismiss();
                SharedPrefereceHelper.putString("isfirstupdate", "");
                SharedPrefereceHelper.putString("initupdate", "");
                String filepath = SharedPrefereceHelper.getString("filepath", "");
                Toast.makeText(getActivity(), "文件下载完成 " + filepath + " 路径下", Toast.LENGTH_SHORT).show();

            }
            if (intent.getAction().equals("DOWNLOADERROR")) {
                // Only a "download" extra of "-1" triggers cleanup; a DOWNLOADERROR broadcast
                // without it changes nothing.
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
        }
    }
}
