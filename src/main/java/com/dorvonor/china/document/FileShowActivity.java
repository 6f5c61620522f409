/*
 * Shows a document's HTML page from the server in a WebView and downloads its attachments into the
 * JsxtFile folder on external storage. onCreate reads fileNo from SharedPreferences, reports the
 * document as read, broadcasts ChangeCount with the title extras and loads the page. When the page
 * finishes, a DownloaderTask fetches the attachment list into downloadModels while it is still
 * null and, if there is exactly one attachment, downloads it. Tapping an http link starts a task
 * that maps the link to an attachment name. downloadFile returns an existing file's path for
 * opening, or starts a download whose progress, completion and failure arrive as messages to
 * OptionHandle.
 */
package com.dorvonor.china.document;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.chatnet.FileDownloadUtil;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.FileDownloadModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公文和公文提醒webview之后显示的html文件
 * 点击其中html文件当中的文件下载链接下载情况
 */
public class FileShowActivity extends NBActivity1 {

    /**
     * Message code that swaps the loading spinner for the horizontal download dialog.
     */
    private static final int CODE_SHOW_PROGRESS = 1; // 显示进度条消息

    /**
     * Built with the activity on the main thread, so its messages run there and may touch dialogs;
     * the WeakReference lets it skip messages once the activity is gone.
     */
    private OptionHandle optionHandle = new OptionHandle(this); // 异步消息处理器
    private WebView webview;
    /**
     * Spinner used for page loading and the attachment-list fetch; null whenever it is not shown.
     */
    private ProgressDialog mDialog; // 加载进度框
    private ProgressDialog horizontalProgressDialog;

    /**
     * Set by every DownloaderTask run; setBack reports RESULT_OK only when it is true.
     */
    private boolean isRead = false;// 是否查看

    private View rel_all;// WebView的父容器

    /**
     * Read from SharedPreferences rather than the intent; 0 when no value was saved.
     */
    private int fileNo;//fileNo

    // 当前公文下的所有附件信息
    private List<FileDownloadModel> downloadModels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_show_layout);
        String titleNo = getIntent().getStringExtra("titleNo");
        String titleName = getIntent().getStringExtra("titleName");

        rel_all = findViewById(R.id.rel_all);
        TextView client = (TextView) findViewById(R.id.client);
        View btn_file = findViewById(R.id.btn_file);
        btn_file.setVisibility(View.GONE);

        SharedPrefereceHelper.getString("fileName", "");
        client.setText("内容详情");

        webview = (WebView) findViewById(R.id.webView1);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.requestFocus();

        webview.setOnTouchListener(new View.OnTouchListener() {
            /**
             * @param v   控件所在的View
             * @param evt 当前的事件  ，系统在我们每次触发onTouch调用的时候，都会传递过来两个参数，一个参数就是控件所在的 View(v)，另外一个参数是一个MotionEvent类型的遍历，这个对象中封装了当前的事件（手指按下-- ACTION_DOWN,手指滑动 ---ACTION_MOVE ,手指离开--ACTION_UP --- 轻扫）
             * @return false--해당 이벤트를 처리하지 않는다 (처리 안됨),
             * true---해당 이벤트 처리있다（처리있음）
             */

            @Override
            public boolean onTouch(View v, MotionEvent evt) {
                // 能向右横向滚动时，不让父容器拦截触摸事件
                if (v.canScrollHorizontally(5)) {
                    rel_all.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    rel_all.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the event to the WebView, so it still scrolls and handles
                // taps.
                return false;
            }
        });

        // The same fileNo is used for the read report, the page URL and the attachment-list
        // request.
        fileNo = SharedPrefereceHelper.getInt("fileNo",0);
        // 발송할 요청을 서버에 보낸다 —파일이 클릭되었음
        sendFileBrowse(fileNo);

        Intent intent = new Intent();
        intent.setAction("ChangeCount");
        intent.putExtra("titleNo", titleNo);
        intent.putExtra("titleName", titleName);
        sendBroadcast(intent);

        // The page loads inside this WebView; link taps within it are handled by the client set
        // just below.
        webview.loadUrl(SysConstants.SERVER1 + "/app/BaseFile/getfile.htk?fileNo=" + fileNo);

        // Keeps link taps inside this screen and drives the spinner and the automatic download.
        webview.setWebViewClient(new MyWebViewClient()); // 클릭 시 열기 방식
    }

    /**
     * 根据文件URL，获取文件名
     *
     * @param url url
     * @return String 文件名
     */
    private String getFileNameByUrl(String url) {
        // Returns null when the attachment list could not be fetched or no attachment number
        // matches, and downloadFile then does nothing.
        for (int i = 0; downloadModels != null && i < downloadModels.size(); i++) {
            FileDownloadModel model = downloadModels.get(i);
            int attachmentNo = model.getAttachmentNo();
            String attachmentRealname = model.getAttachmentRealname();
            String attachmentType = model.getAttachmentType();
            // 截取URL后的ID
            String urlFileNo = url.substring(url.lastIndexOf("=") + 1);
            int urlFileNoValue;
            try {
                urlFileNoValue = Integer.valueOf(urlFileNo);
            } catch (NumberFormatException e) {
                // A link that carries no attachment number, such as a web page, names no file.
                return null;
            }
            if (attachmentNo == urlFileNoValue) {
                // Joins name, number and type with no separator, the same pattern DownloaderTask
                // uses for a single attachment, so both paths look for the same saved file.
                return attachmentRealname + attachmentNo + attachmentType;
            }
        }
        return null;
    }

    /**
     * 下载文件
     *
     * @param fileName 文件名
     * @param url      下载地址
     * @param mhandler handler回调
     */
    private String downloadFile(String fileName, String url, Handler mhandler) {
        // A null or empty name, for example no match or several attachments, returns null and
        // downloads nothing.
        if (!TextUtils.isEmpty(fileName)) {
            try {
                // 进行UTF-8解码
                fileName = URLDecoder.decode(fileName.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
                //创建的文件将被保存在"SDK_PAH"目录
                String SDK_PAH =
                        Environment.getExternalStorageDirectory().getPath() + "/JsxtFile/";
                File baseDir = new File(SDK_PAH);
                File file = new File(baseDir, fileName);
                // A decoded name such as "../x" that resolves outside JsxtFile yields null and no
                // download.
                if (!isInsideFolder(baseDir, file)) {
                    return null;
                }
                // 文件已经存在，直接打开
                if (file.exists()) {
                    // onPostExecute opens this returned path directly.
                    return file.getAbsolutePath();// 返回文件路径名
                }
                //如果不存在的话，线程下载
                optionHandle.sendEmptyMessage(CODE_SHOW_PROGRESS);
                String filePath = file.getAbsolutePath();
                // The method then returns null, so onPostExecute opens nothing here; opening a
                // finished download is left to OptionHandle's case 102.
                FileDownloadUtil.downloadFileByOkhttp(url, filePath, mhandler);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The added separator
     * keeps "/x/JsxtFile2/a" from matching "/x/JsxtFile", and the folder itself does not count as
     * inside. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     *  加载
     */
    private void showProgressDialog() {
        // At most one spinner exists; repeated calls from onPageStarted, onPreExecute and
        // onProgressUpdate reuse it.
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 转动轮状加载
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);// 设置该进度条是否不明确
            mDialog.setCancelable(true);// 可使用后退键取消
            mDialog.setCanceledOnTouchOutside(false);// 触碰对话框外部时不取消
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            mDialog.show();
        }
    }

    private void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Cleared so that the next showProgressDialog builds a new dialog.
            mDialog = null;
        }
    }

    private void showHorizontalProgressDialog() {
        // The spinner is closed first so only the download dialog stays on screen.
        if (mDialog != null) {
            closeProgressDialog();
        }
        if (horizontalProgressDialog == null) {
            horizontalProgressDialog = new ProgressDialog(this);
            horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            horizontalProgressDialog.setMessage("正在下载 ，请等待...");
            horizontalProgressDialog.setIndeterminate(false);
            horizontalProgressDialog.setCancelable(true);
            horizontalProgressDialog.setCanceledOnTouchOutside(false);
            // A blank format hides the "current/max" counter text.
            horizontalProgressDialog.setProgressNumberFormat(" ");
            horizontalProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }

            });
            horizontalProgressDialog.show();
        }

    }

    private void closeHorizontalProgressDialog() {
        if (horizontalProgressDialog != null) {
            horizontalProgressDialog.dismiss();
            horizontalProgressDialog = null;
        }
    }

    // 顶部标题中回退
    @Override
    public void LeftAction(View v) {
        setBack();
    }

    private void setBack() {
        // Clears the saved search text on every way out of this screen.
        SharedPrefereceHelper.putString("file_search", "");
        if (isRead) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        setBack();
    }

    /**
     * 修改未读公文数量
     */
    public void sendFileBrowse(int fileNo) {
        HashMap<String, String> data = new HashMap<String, String>();
        // Sends the user's number and fileNo; the reply goes to the m_handler inherited from
        // NBActivity1.
        data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
        data.put("fileNo", fileNo+"");
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/filebrowse/read.htk", data, "POST", "JSON");

    }


    // 异步 处理handler
    private class OptionHandle extends Handler {
        private WeakReference<FileShowActivity> mActivity;

        public OptionHandle(FileShowActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FileShowActivity getActivity = mActivity.get();
            // Drops the message if the activity has already been collected.
            if (getActivity == null) {
                return;
            }
            // 101 carries the progress in arg1. 102 and 103 carry
            // the file path in obj, which must be non-null.
            switch (msg.what) {
                // Sent by downloadFile just before a download starts.
                case CODE_SHOW_PROGRESS:
                    showHorizontalProgressDialog();
                    break;
                case 101:
                    // 下载进度
                    int proress = msg.arg1;
                    if (horizontalProgressDialog != null) {
                        horizontalProgressDialog.setProgress(proress);
                    }
                    break;
                case 102:
                    // 下载完成
                    closeHorizontalProgressDialog();
                    String fileDownloadOkPath = msg.obj.toString();
                    OpenFileUtils.openFile(new File(fileDownloadOkPath), FileShowActivity.this);
                    break;
                case 103:
                    String fileDownloadErrorPath = msg.obj.toString();
                    // 下载失败是，删除文件
                    File file = new File(fileDownloadErrorPath);
                    // Removes the partial file; otherwise downloadFile would later find it and
                    // open it as finished.
                    file.delete();
                    closeHorizontalProgressDialog();
                    Toast t = Toast.makeText(FileShowActivity.this, "连接错误！请稍后再试！", Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    break;
            }
        }

    }

    // 拦截网页中的附件链接并下载
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Only warns; the link is still handled below.
            if (!Environment.getExternalStorageState().equals("mounted")) {
                Toast t = Toast.makeText(FileShowActivity.this, "需要SD卡。", Toast.LENGTH_LONG);
                t.setGravity(Gravity.CENTER, 0, 0);
                t.show();
            }
            //htm文件界面的点击下载
            if (url.contains("http")) {
                DownloaderTask task = new DownloaderTask();
                task.execute(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 요청의견개시시 보인다 // 열린 의견이 끝날 때에 닫힌다.

            showProgressDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // The task's onPreExecute shows the spinner again for the attachment-list fetch.
            closeProgressDialog();
            // 页面加载完成后获取附件列表，只有一个附件时直接下载
            DownloaderTask task = new DownloaderTask();
            // An empty URL selects the single-attachment branch in doInBackground.
            task.execute("");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Without this the spinner shown in onPageStarted would stay open after a failed load.
            closeProgressDialog();
        }


    }

    // 获取附件列表并下载附件的异步任务
    private class DownloaderTask extends AsyncTask<String, Void, String> {

        private String fileName;
        private String strResult;
        private int attachmentNo;
        private String attachmentRealname;

        /**
         * Runs on a worker thread and writes the activity's downloadModels, which later tasks and
         * getFileNameByUrl read.
         */
        @Override
        protected String doInBackground(String... params) {

            /**
             * 获取附件列表
             */
            // 如果没有获取附件列表，则获取
            if (downloadModels == null) {
                // The spinner is a view, so it is shown on the main thread (onProgressUpdate).
                publishProgress();
                String url = SysConstants.SERVER1 + "/app/BaseFile/getAttachment.htk?fileNo="+fileNo;
                //创建HttpGet 对象
                HttpGet httpGet = new HttpGet(url);
                try {
                    //客户端使用HttpGet 对象
                    HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
                    //得到返回的状态代码
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        //得到返回的文档
                        strResult = EntityUtils.toString(httpResponse.getEntity());
                        // Reached only on HTTP 200; any other status leaves downloadModels null,
                        // so the next task fetches again.
                        if (downloadModels == null) {
                            downloadModels = new ArrayList<>();
                        } else {
                            downloadModels.clear();
                        }
                        // 如果创建成功，就要封装到实体当中去
                        JSONObject object = new JSONObject(strResult);
                        if (object != null && object.has("success")) {
                            Object success = object.get("success");
                            // Compared as text, so both a JSON true and the string "true" pass.
                            if (success.toString().equals("true")) {
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    FileDownloadModel downloadModel = new FileDownloadModel();
                                    // A missing key throws JSONException, leaving downloadModels
                                    // non-null with only the earlier items, so no refetch happens
                                    // later.
                                    downloadModel.setAttachmentNo(item.getInt("attachmentNo"));
                                    downloadModel.setAttachmentRealname(item.getString("attachmentRealname"));
                                    downloadModel.setAttachmentType(item.getString("attachmentType"));
                                    downloadModels.add(downloadModel);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Errors are only logged; the method goes on with whatever list, or null,
                    // exists.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            /**
             * 下载附件与Webview跳转附件
             */
            String url = params[0];
            // Reset so a run that finds nothing passes an empty name and downloadFile returns
            // null.
            fileName = "";
            if (TextUtils.isEmpty(url)) {
                // 附件单独提示
                if (downloadModels != null && downloadModels.size() == 1) {
                    FileDownloadModel model = downloadModels.get(0);
                    attachmentNo = model.getAttachmentNo();
                    attachmentRealname = model.getAttachmentRealname();
                    String attachmentType = model.getAttachmentType();
                    fileName = attachmentRealname + attachmentNo + attachmentType;
                    url = SysConstants.SERVER1 + "/app/BaseFile/download?attachmentNo=" + attachmentNo;
                }
            } else {
                // Web文本跳转附件，根据附件URL获取文件名
                fileName = getFileNameByUrl(url);
            }
            // Set even when nothing is downloaded or opened.
            isRead = true;
            return downloadFile(fileName, url, optionHandle);

        }

        // 此方法在主线程执行，任务执行的结果作为此方法的参数返回
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Closes the spinner whether or not a file was found.
            closeProgressDialog();
            if (s != null) {
                // Non-null only when the file already existed in JsxtFile.
                OpenFileUtils.openFile(new File(s), FileShowActivity.this);
            }
        }

        // 这个方法将会在执行实际的后台操作前被UI线程调用
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(); // 进度条显示等待窗口
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Shows the spinner on the main thread on behalf of the worker thread's
            // publishProgress call.
            showProgressDialog();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }


    }

}
