/*
 * Downloads a file from the "url" extra into the "path" extra, broadcasting progress as it goes,
 * then opens the file and records the result in shared preferences. onHandleIntent checks the
 * target path, deletes .apk files already in its folder and creates the file. It then hands off to
 * startDownload, which copies the stream on a new thread. That thread writes the file,
 * fileTotalSize and downloadedSize fields, and every broadcast carries one of the status strings
 * under "download". onHandleIntent returns as soon as the thread starts, so onDestroy can run
 * while bytes are still arriving.
 */
package com.dorvonor.china.jstx;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.OpenFileHelper;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * 更新的服务
 */
public class UpdateService extends IntentService {
    /**
     * Set on the download thread to the URL actually opened, with its file name encoded.
     */
    private URL url = null;
    private boolean isOpen;
    /**
     * Comes from getContentLength, which is -1 when the server sends no length.
     */
    private int fileTotalSize;//文件总大小
    /**
     * Running byte count, sent with every DOWNLOAD broadcast so receivers can compute progress
     * against fileTotalSize.
     */
    private int downloadedSize = 0;
    /**
     * Receivers read these from the "download" extra to tell start, progress, completion and error
     * apart.
     */
    private String START_DOWNLOAD = "0x0";
    private String DOWNLOADING = "0x1";
    private String DOWNLOADED = "0x2";
    private String DOWNLOAD_ERROR = "-1";
    private String errorMsg;
    private int PREV_CHECK = 10;
    /**
     * Created in onHandleIntent before the thread starts, then written by the download thread.
     */
    private File file;
    private ProgressDialog downloadDialog;
    private Context ctx;
    private String fullFilePath;

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing "path" extra makes new File(null) throw a NullPointerException.
        String UPDATE_SERVERAPK = intent.getStringExtra("url");
        String path = intent.getStringExtra("path");

        File FILE_PATH = new File(path);

        // The flag stays false unless the copy loop reaches end of stream.
        SharedPrefereceHelper.putString("isDownloadSuccess", false);

        File dstorage_dir = null;

        // A directory cannot be the download target, so this reports DOWNLOADERROR and downloads
        // nothing.
        if (FILE_PATH.isDirectory()) {
            errorMsg = "存储对象必须是文件，请联系相关开发人员";
            Intent upIntent = new Intent();
            upIntent.setAction("DOWNLOADERROR");
            upIntent.putExtra("download", DOWNLOAD_ERROR);
            upIntent.putExtra("download_msg", errorMsg);
            sendBroadcast(upIntent);
        } else {
            // getParent is null for a bare file name, and then no folder is prepared or cleaned.
            if (FILE_PATH.getParent() != null) {
                File dir = new File(FILE_PATH.getParent());
                if (!dir.exists()) {
                    FileUtils.createDir(FILE_PATH.getParent());
                } else {
                    // 删除目录中已有的apk文件
                    dstorage_dir = new File(FILE_PATH.getParent());
                    // listFiles returns null on an I/O error, so the count falls back to 0.
                    File[] files = dstorage_dir.listFiles();
                    int file_count = files == null ? 0 : files.length;
                    if (files != null) {
                        for (int file_temp = 0; file_temp < file_count; file_temp++) {
                            File temp_file = files[file_temp];
                            // The extension is the text after the last dot. "app.apk" gives "apk",
                            // and a name with no dot is compared whole. A file already at the
                            // target path is deleted too.
                            if (temp_file != null && temp_file.exists() && "apk".equals(temp_file.getName().substring(temp_file.getName().lastIndexOf(".") + 1))) {
                                temp_file.delete();
                            }
                        }
                    }
                }

            }
            try {
                file = FileUtils.createFile(path);
            } catch (IOException e) {
                errorMsg = "创建文件失败";
                Intent upIntent = new Intent();
                upIntent.setAction("DOWNLOADERROR");
                upIntent.putExtra("download", DOWNLOAD_ERROR);
                upIntent.putExtra("download_msg", errorMsg);
                sendBroadcast(upIntent);
                // Returning here skips the download, so the only outcome is the error broadcast.
                return;
            }
            startDownload(UPDATE_SERVERAPK, "1");
        }
    }

    private void startDownload(final String urlStr, final String updateflag) {
        // The copy runs on its own thread, so onHandleIntent finishes right after this call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // 对URL中的文件名进行编码
                    int qIdx = urlStr.indexOf("?") == -1 ? urlStr.length() : urlStr.indexOf("?");
                    String fName = urlStr.substring(urlStr.lastIndexOf("/", qIdx) + 1, qIdx);
                    String urlStr1 = urlStr.replace(fName, URLEncoder.encode(fName, "UTF-8").replace("+", "%20"));
                    Log.i("HttpDownloader", "urlStr-->" + urlStr);
                    url = new URL(urlStr1);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    is = conn.getInputStream();
                    fileTotalSize = conn.getContentLength();
                    Intent intent = new Intent();
                    intent.setAction("STARTDOWNLOAD");
                    intent.putExtra("download", START_DOWNLOAD);
                    intent.putExtra("fileTotalSize", fileTotalSize);
                    sendBroadcast(intent);
                    // FileOutputStream truncates whatever createFile left at that path.
                    fos = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    int ch = -1;
                    // Each read of up to 4096 bytes sends one broadcast, so a 1,048,576-byte file
                    // sends at least 256 DOWNLOAD broadcasts.
                    while ((ch = is.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                        downloadedSize += ch;
                        Intent intent1 = new Intent();
                        intent1.putExtra("update_downloadedsize", downloadedSize);
                        intent1.setAction("DOWNLOAD");
                        intent1.putExtra("download", DOWNLOADING);
                        sendBroadcast(intent1);
                    }
                    fos.flush();
                    SharedPrefereceHelper.putString("isDownloadSuccess", true);
                    Intent intent2 = new Intent();
                    intent2.setAction("DOWNLOADED");
                    // File is Serializable, so the extra holds the File object, not a path string.
                    intent2.putExtra("filepath", file);
                    sendBroadcast(intent2);
                    // 下载完成后打开文件
                    OpenFileHelper ofp = new OpenFileHelper(UpdateService.this);
                    ofp.openFile(file);

                    // Clears the same two keys as onDestroy and stores the path as text for later
                    // lookup.
                    SharedPrefereceHelper.putString("isfirstupdate", "");
                    SharedPrefereceHelper.putString("initupdate", "");
                    SharedPrefereceHelper.putString("filepath", "" + file);

                } catch (Exception e) {
                    errorMsg = "URL出错，请检查能否正常访问到下载URL";
                    Intent upIntent = new Intent();
                    upIntent.setAction("DOWNLOADERROR");
                    upIntent.putExtra("download", DOWNLOAD_ERROR);
                    upIntent.putExtra("download_msg", errorMsg);
                    sendBroadcast(upIntent);
                    Log.d("HttpDownloader.URL", urlStr);
                } finally {
                    // If closing the input fails after a successful copy, a DOWNLOADERROR
                    // broadcast follows the DOWNLOADED one.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Log.d("HttpDownloader.URL", urlStr);
                        }
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        errorMsg = "URL出错，请检查能否正常访问到下载URL";
                        Intent upIntent = new Intent();
                        upIntent.setAction("DOWNLOADERROR");
                        upIntent.putExtra("download", DOWNLOAD_ERROR);
                        upIntent.putExtra("download_msg", errorMsg);
                        sendBroadcast(upIntent);
                        Log.d("HttpDownloader.URL", urlStr);
                    }
                }
            }
        }).start();
    }

    /**
     * @param urlStr 下载地址
     * @return 输入流
     * @throws MalformedURLException
     * @throws IOException
     */
    private InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException, IOException {
        // 对URL中的文件名进行编码
        String fName = urlStr.substring(urlStr.lastIndexOf("/") + 1, (urlStr.indexOf("?") == -1) ? urlStr.length() : urlStr.indexOf("?"));
        // Unlike startDownload, the name here starts after the last '/' anywhere in the string.
        // The single-argument encode also leaves spaces as '+'. This method overwrites the shared
        // url and fileTotalSize fields.
        String s = urlStr.replace(fName, URLEncoder.encode(fName));
        Log.i("HttpDownloader", "urlStr-->" + s);
        url = new URL(s);
        URLConnection conn = url.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
        fileTotalSize = conn.getContentLength();
        return is;
    }

    @Override
    public void onDestroy() {

        // IntentService destroys itself once onHandleIntent returns, so these keys may be cleared
        // before the download thread ends.
        SharedPrefereceHelper.putString("isfirstupdate", "");
        SharedPrefereceHelper.putString("initupdate", "");
        super.onDestroy();
    }
}
