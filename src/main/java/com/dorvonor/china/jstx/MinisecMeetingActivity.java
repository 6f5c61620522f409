/*
 * Shows the details of one meeting notice. onCreate reads personalNo and noticeId from the
 * launching intent, hides the attachment area and sends a GET request for the notice.
 * parseResponse reads the JSON reply, builds one clickable row per attached file, then fills the
 * title, date, length, participant and content views. Clicking a row builds a path under JsxtFile
 * on external storage from the file id and type. If that path stays inside the folder, the file is
 * opened when it exists; otherwise it is downloaded behind a progress dialog and opened on
 * success.
 */
package com.dorvonor.china.jstx;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.db.fileslist;
import com.dorvonor.china.jstx.model.MeeTingModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.OpenFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * m_handler, used by initload, is not declared here and comes from NBActivity1.
 */
public class MinisecMeetingActivity extends NBActivity1 {

    private TextView biaoti_tv;
    private TextView shijian_tv;
    private TextView shichang_tv;
    private TextView huiyi_tv;
    private TextView neiron_tv;
    /**
     * Both ids come from intent extras and are sent unchanged as request parameters;
     * getStringExtra yields null when an extra is absent.
     */
    private String personalNo;
    private String noticeId;
    /**
     * Holds one horizontal row per attachment; it and fujian_text stay hidden until the file loop
     * in parseResponse runs at least once.
     */
    private LinearLayout itemReplys_fj;
    private RelativeLayout fujian_text;
    /**
     * Reassigned by every NewdowLoad call, and the download callbacks reach the dialog through
     * this field rather than a local.
     */
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mee_ting_trion);
        ((TextView) findViewById(R.id.client)).setText("会议详情");
        Button btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setText("删除");
        btn_file.setVisibility(View.GONE);

        personalNo = getIntent().getStringExtra("personalNo");
        noticeId = getIntent().getStringExtra("noticeId");

        biaoti_tv = (TextView) findViewById(R.id.biaoti_tv);
        shijian_tv = (TextView) findViewById(R.id.shijian_tv);
        shichang_tv = (TextView) findViewById(R.id.shichang_tv);
        huiyi_tv = (TextView) findViewById(R.id.huiyi_tv);
        neiron_tv = (TextView) findViewById(R.id.neiron_tv);
        itemReplys_fj = (LinearLayout) findViewById(R.id.itemReplys_fj);
        fujian_text = (RelativeLayout) findViewById(R.id.fujian_text);

        // With the area cleared and hidden here, a notice whose files array is empty shows no
        // attachment section at all.
        itemReplys_fj.removeAllViews();
        itemReplys_fj.setVisibility(View.GONE);
        fujian_text.setVisibility(View.GONE);


        initload();
    }

    private void initload() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("personalNo", personalNo);
        data.put("noticeId", noticeId);
        NBRequest1 nbRequest = new NBRequest1();
        // The reply is read in parseResponse, which this class overrides.
        nbRequest.sendRequest(m_handler, "/app/notice/getPlanTask.htk", data, "GET", "JSON");

    }

    @Override
    public void parseResponse(NBRequest1 request) {
        String error = request.getError();
        // A non-null error only shows a toast; the method still goes on to inspect whatever JSON
        // object the request holds.
        if (error != null) {
            Toast.makeText(getApplicationContext(), "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
        }
        JSONObject object = request.getJSONObject();
        if (object != null) {
            // A reply without a success key is skipped entirely. Because the value is compared as
            // text, both a JSON boolean false and the string "false" trigger the msg toast, and
            // data is still read afterwards.
            if (object.has("success")) {
                try {
                    Object object1 = object.get("success");
                    if (object1.toString().equals("false")) {
                        Object msg = object.get("msg");
                        String s = msg.toString();
                        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();

                    }
                    JSONObject data1 = object.getJSONObject("data");
                    MeeTingModel meeTingModel = new MeeTingModel();
                    // getJSONArray throws JSONException when files is missing; the catch then also
                    // skips the text fields, since they are set after the loop inside the same
                    // try.
                    JSONArray files = data1.getJSONArray("files");
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject fileObject = files.getJSONObject(i);
                        final fileslist fileslis = new fileslist();
                        // Each key is copied only when present, so a missing key leaves that
                        // fileslist field at whatever the model starts with.
                        if (fileObject.has("fileId")) {
                            fileslis.setFileId(fileObject.optString("fileId"));
                        }
                        if (fileObject.has("fileName")) {
                            fileslis.setFileName(fileObject.optString("fileName"));
                        }
                        if (fileObject.has("fileType")) {
                            fileslis.setFileType(fileObject.optString("fileType"));
                        }

                        //显示附件的样式
                        //填充子布局
                        final LinearLayout ly = new LinearLayout(getApplicationContext()); //子布局
                        ly.setOrientation(LinearLayout.HORIZONTAL);//设置水平方向
                        itemReplys_fj.setVisibility(View.VISIBLE);
                        fujian_text.setVisibility(View.VISIBLE);

                        //填充文字  filetext
                        final TextView filetext = new TextView(getApplicationContext());
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        filetext.setLayoutParams(params);
                        // The cap is two thirds of the display width; on a 1080 px wide screen the
                        // name is limited to 720 px and ellipsized at the end.
                        filetext.setMaxWidth(getWindowManager().getDefaultDisplay().getWidth() * 2 / 3);//设置最大宽度是屏幕的2/3
                        filetext.setGravity(Gravity.CENTER);
                        filetext.setEllipsize(TextUtils.TruncateAt.END);
                        filetext.setSingleLine(true);
                        // Name and type are joined directly, so fileName "agenda" with fileType
                        // ".pdf" shows "agenda.pdf".
                        filetext.setText(fileslis.getFileName() + fileslis.getFileType()); //设置文字
                        //填充图片
                        ImageView img = new ImageView(this);
                        // 40 by 40 here is in raw pixels, so the icon's physical size varies with
                        // screen density.
                        ViewGroup.LayoutParams lpms = new ViewGroup.LayoutParams(40, 40);
                        img.setLayoutParams(lpms);
                        img.setPadding(10, 0, 4, 0);

                        //判断图片后缀名
                        String fileType = fileslis.getFileType();
                        // The first matching branch wins and the test is case-sensitive: "docx"
                        // matches the doc branch, "xlsx" the xls branch, and ".PDF" falls through
                        // to the weizhi icon.
                        if (fileType.contains("txt")) {
                            img.setImageResource(R.drawable.txt);
                        } else if (fileType.contains("jpg") || fileType.contains("png") || fileType.contains("jpeg")) {
                            img.setImageResource(R.drawable.jpg);
                        } else if (fileType.contains("pdf")) {
                            img.setImageResource(R.drawable.pdf);

                        } else if (fileType.contains("ppt") || fileType.contains("pptx")) {
                            img.setImageResource(R.drawable.ppt);
                        } else if (fileType.contains("doc") || fileType.contains("docx")) {
                            img.setImageResource(R.drawable.word);
                        } else if (fileType.contains("excel") || fileType.contains("xls") || fileType.contains("xlsx")) {
                            img.setImageResource(R.drawable.excel);
                        } else {
                            img.setImageResource(R.drawable.weizhi);
                        }

                        //设置文件点击监听事件
                        ly.setOnClickListener(new View.OnClickListener() {
                            private String filePath;
                            @Override
                            public void onClick(View v) {
                                //本地文件路径：文件id+文件后缀名，不存在则下载
                                filePath = null; //清空
                                // For fileId "12" and fileType ".pdf" this gives <external
                                // storage>/JsxtFile/12.pdf, so the file id names the local copy.
                                filePath = Environment.getExternalStorageDirectory() + "/JsxtFile/" + fileslis.getFileId() + fileslis.getFileType();
                                File mFile = new File(filePath);
                                // Clicks whose id or type would make the path resolve outside
                                // JsxtFile do nothing.
                                if (!isInsideDir(new File(Environment.getExternalStorageDirectory(), "JsxtFile"), mFile)) {
                                    return;
                                }
                                // Existence alone decides the action, which is why a failed
                                // download deletes its file: a partial file would otherwise be
                                // opened on the next click.
                                if (!mFile.exists()) {
                                    NewdowLoad(NetConstants.PLANTASK + fileslis.getFileId(), filePath);
                                } else {
                                    OpenFileUtils.openFile(new File(filePath), MinisecMeetingActivity.this);
                                }

                            }
                        });

                        ly.addView(filetext);
                        ly.addView(img);
                        itemReplys_fj.addView(ly);  //添加子布局


                    }
                    biaoti_tv.setText(data1.optString("noticeTitle"));
                    shijian_tv.setText(data1.optString("noticeDate"));
                    shichang_tv.setText(data1.optString("noticeLength"));
                    huiyi_tv.setText(data1.optString("patingName"));
                    neiron_tv.setText(data1.optString("noticeContent"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Both paths are canonicalized, so ".." segments and symlinks are resolved before the prefix
     * test. The appended separator stops a sibling such as JsxtFileOld from matching base
     * /…/JsxtFile/. An IOException during resolution counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads url into Filepath with FinalHttp and shows a horizontal progress dialog scaled to
     * 0..100 until a failure or success callback dismisses it.
     */
    private void NewdowLoad(String url, final String Filepath) {
        Log.d("tag", "url====================" + url);
        Log.d("tag", "urlfilepath====================" + Filepath);
        FinalHttp fh = new FinalHttp();
        dialog = new ProgressDialog(this);
        dialog.setMessage("下载中....");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        /**
         * 禁止按返回键
         */
        dialog.setCancelable(false);
        /**
         * 禁止点击屏幕
         */
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMax(100);
        dialog.show();
        fh.download(url, Filepath, new AjaxCallBack() {

            @Override
            public void onLoading(long count, long current) { //下载过程中，count为总大小，current为已下载大小
                if (count > 0) {
                    // Progress is a percentage; count 2000 and current 500 give 500 * 100 / 2000 =
                    // 25. The count > 0 guard avoids dividing by zero when the total size is
                    // unknown.
                    dialog.setProgress((int) (current * 100 / count));
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) { //下载失败
                dialog.dismiss();
                // Removing the file lets the existence check in the click handler trigger a fresh
                // download next time.
                new File(Filepath).delete();
                Toast.makeText(getApplicationContext(), "下载失败，请重新尝试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object t) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "下载成功", Toast.LENGTH_LONG).show();
                if (t != null) {
                    // The success result is cast to File, matching the target path passed to
                    // download; a null result only leaves the success toast.
                    File file = (File) t;
                    File f = file.getAbsoluteFile();
                    OpenFileUtils.openFile(f, getApplicationContext()); //打开文件
                }
            }

        });
    }
}
