/*
 * Shows the product barcode rows of one visit as stock (type 1), sales (type 2) or display (type
 * 3) entries, lets the user enter quantities, tick rows and attach camera photos, then uploads
 * them. On a fresh start, loadProductInfo requests the rows and parseResponse fills the shared
 * list that the adapter also displays; after recreation the list is rebuilt from the saved bundle
 * instead. The public methods saveStockNum, saveCheckedState, getPhotoFromCamera and deletePhoto
 * write edits back into that same list. upLoadData later walks the list once to split rows into
 * records to send, infoIds to clear and local photo files to send. When visitUserId is non-empty
 * the screen only views another user's visit, so it uses a different endpoint and editing is
 * turned off.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.bean.UploadParameterBean;
import com.dorvonor.china.chatnet.FileUploadUtil;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.VisitProductAdapter;
import com.dorvonor.china.jstx.model.VisitBarcodeMode;
import com.dorvonor.china.jstx.model.VisitUploadCommonModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.CommonUtil;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 进场条形码 库存/销量/陈列条形码
 */
public class VisitProductActivity extends NBActivity1 implements View.OnClickListener {
     private ArrayList<String> barcodename = new ArrayList<String>();
    private ArrayList<String> barcodeid = new ArrayList<String>();
    private ListView lv_barCode;
    /**
     * Row models shared with the adapter, which is built on this same list, so edits made through
     * the public methods are what the adapter shows and what upLoadData sends.
     */
    private ArrayList<VisitBarcodeMode> list = new ArrayList<VisitBarcodeMode>();
    //请求类型 1 库存  2 销量  3 陈列
    private int type;
    //数据类型 1 门店  其他 中转站
    private int dataType;
    //visitNo
    private String visit_no;
    //门店Id/中转站Id
    private String clientOrDotId;
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    private static final int GET_PHOTO_FROM_CAMERA = 99;
    /**
     * Folder for the full-size camera capture; the file is deleted once its compressed copy is
     * written under compressAddress.
     */
    private String saveDir = Environment.getExternalStorageDirectory() + File.separator + "rndchina" + File.separator + "visitPicture" + File.separator;
    /**
     * Path of the capture in progress; it is kept in the saved state so the result can still find
     * the file if the activity is recreated while the camera is open.
     */
    private String defaultPath;
    private String compressAddress = CommonUtil.getSDPath() + File.separator + "VisitCompressPicture" + File.separator + "stockAndSales" + File.separator;
    private TextView tv_title;
    private String title;
    private VisitProductAdapter visitProductAdapter;
    /**
     * True only when the activity was restored from a bundle after the last getPhotoFromCamera
     * call; onActivityResult then refreshes the whole list instead of one row view.
     */
    private boolean isReCreate = false;
    /**
     * Index into list of the row that receives the next camera photo; it is saved and restored
     * with the instance state.
     */
    private int handlerPos;
    private ArrayList<VisitUploadCommonModel> upLoadList = new ArrayList<>();
    /**
     * Comma-separated server image ids that the user removed, built by deletePhoto and sent with
     * the upload; for example "7" becomes "7,9" after removing a server image whose path ends in
     * "=9".
     */
    private String deleteImageId = "";
    private RelativeLayout empty_view;
    private Button btn_error;
    //visitUserId 是否是查看拜访内容 是的话visitUserId不为空字符串
    private String visitUserId;
    //要删除的条码信息Id
    private String deleteInfoId = "";
    private String ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras default to 1, so a missing type means stock and a missing dataType means a store.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_product);
        type = getIntent().getIntExtra("type", 1);
        dataType = getIntent().getIntExtra("dataType", 1);
        visit_no = getIntent().getStringExtra("visit_no");
        clientOrDotId = getIntent().getStringExtra("clientOrDotId");
        visitUserId = getIntent().getStringExtra("visitUserId");
        tv_title = (TextView) findViewById(R.id.client);
        if (1 == type) {
            title = "库存";
        } else if (2 == type) {
            title = "销量";
        } else if (3 == type) {
            title = "陈列";
        }
        // A non-null bundle means the system recreated the activity, for example while the camera
        // app was in front, so the edited rows are restored rather than fetched again, which would
        // lose unsent quantities and photos.
        if (savedInstanceState != null) {
            isReCreate = true;
            String data = savedInstanceState.getString("data");
            deleteImageId = savedInstanceState.getString("deleteImageId");
            defaultPath = savedInstanceState.getString("defaultPath");
            handlerPos = savedInstanceState.getInt("position");
            try {
                // The keys read here must match the names Gson wrote in onSaveInstanceState; a key
                // that does not match quietly comes back as an empty string or false through the
                // opt methods.
                JSONArray array = new JSONArray(data);
                if (array != null) {
                    list.clear();
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = array.optJSONObject(i);
                        JSONArray photoAddressList = jsonObject.optJSONArray("photoAddressList");
                        VisitBarcodeMode visitBarcodeMode = new VisitBarcodeMode();
                        visitBarcodeMode.setBarcodeNum(jsonObject.optString("barcodeNum"));
                        visitBarcodeMode.setChecked(jsonObject.optBoolean("isChecked"));
                        visitBarcodeMode.setBarcodeId(jsonObject.optString("barcodeId"));
                        visitBarcodeMode.setBarcodeName(jsonObject.optString("barcodeName"));
                        visitBarcodeMode.setProduct_no(jsonObject.optString("product_no"));
                        String infoId = jsonObject.optString("infoId");
                        visitBarcodeMode.setInfoId(infoId);
                        // Display rows already stored on the server, and rows that were checked
                        // before, are pre-checked, and only when editing one's own visit.
                        if((visitBarcodeMode.isChecked()||!TextUtils.isEmpty(infoId)&&3==type)&&TextUtils.isEmpty(visitUserId)){
                             // The adapter is created early here because initView has not run yet;
                             // initView reuses it rather than replacing it, so the recorded check
                             // positions are kept.
                             if(visitProductAdapter==null){
                                 visitProductAdapter=new VisitProductAdapter(this,list);
                                 visitProductAdapter.setVisitType(type);
                             }
                            visitProductAdapter.setCheckPos(i);
                        }
                        if (photoAddressList != null) {
                            ArrayList<String> arrayList1 = new ArrayList<>();
                            int length1 = photoAddressList.length();
                            for (int j = 0; j < length1; j++) {
                                String path = photoAddressList.optString(j);
                                arrayList1.add(path);
                            }
                            visitBarcodeMode.setPhotoAddressList(arrayList1);
                        }
                        list.add(visitBarcodeMode);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Only fresh starts hit the server; the rows arrive later in parseResponse.
            loadProductInfo();
        }

        // Makes sure the compressed-photo folder exists before any camera result is written into
        // it.
        File file = new File(compressAddress);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        initView();
    }

    private void initView() {
        tv_title.setText(title);
        empty_view = (RelativeLayout) findViewById(R.id.rel_empty);
        Button btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setText("完成");
        btn_file.setOnClickListener(this);
        btn_error = (Button) findViewById(R.id.btn_error);
        btn_error.setOnClickListener(this);
        lv_barCode = (ListView) findViewById(R.id.lv_barCode);
        // The adapter may already exist if the restore or response path created it to record check
        // positions.
        if (visitProductAdapter == null) {
            visitProductAdapter = new VisitProductAdapter(this, list);
        }
        visitProductAdapter.setVisitType(type);
        // Viewing another user's visit: the done button is hidden and the adapter is told not to
        // allow edits, so upLoadData cannot be started from this screen.
        if (!TextUtils.isEmpty(visitUserId)) {
            btn_file.setVisibility(View.GONE);
            visitProductAdapter.setCanEdittor(false);
        }
        lv_barCode.setAdapter(visitProductAdapter);
    }

    //加载条形码信息
    private void loadProductInfo() {
        // Also called by the retry button, so each retry sends a new request with the same fields.
        showProgressDialog("正在加载中。。。", true);
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("requestType", "" + type);
        // dataType 1 identifies a store by customerId; any other value sends the same id as
        // screentoneNo.
        if (1 == dataType) {
            dataMap.put("customerId", clientOrDotId);
        } else {
            dataMap.put("screentoneNo", clientOrDotId);
        }
        dataMap.put("visitNo", visit_no);
        String url;
        // Your own visit uses the stored login user id and the getProductInfo endpoint; viewing
        // another user's visit sends that user's id to getSignProductInfo, and parseResponse
        // accepts either URL.
        if(TextUtils.isEmpty(visitUserId)){
            dataMap.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
            url = "/app/BaseVisitInfo/getProductInfo.htk";
        }else{
            dataMap.put("userId", visitUserId);
            url = "/app/BaseVisitInfo/getSignProductInfo.htk";
        }
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, url, dataMap, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest1 request1) {
        // The progress dialog is closed first so that every branch below, including a failed
        // parse, leaves the screen usable.
        dismissProgressDialog();
        String url = request1.getUrl();
        JSONObject jsonObject = request1.getJSONObject();
        if (jsonObject != null) {
            boolean isSuccess = jsonObject.optBoolean("success");
            try {
                // When success is false or the URL is neither product endpoint, the list is left
                // unchanged.
                if (isSuccess && (url.equals("/app/BaseVisitInfo/getProductInfo.htk")||url.equals("/app/BaseVisitInfo/getSignProductInfo.htk"))) {
                    JSONArray jsonArray = jsonObject.optJSONArray("msg");
                    if (jsonArray != null) {
                        int length = jsonArray.length();
                        // The old rows are cleared before the length check, so an empty reply also
                        // empties the visible list; the toast then depends on whether this is your
                        // own visit or someone else's.
                        list.clear();
                        if (length == 0) {
                            visitProductAdapter.ChangeList(list);
                            if (!TextUtils.isEmpty(visitUserId)) {
                                ToastUtils.showToast(this, "该拜访无填写相关进场条码！!");
                            } else {
                                ToastUtils.showToast(this, "该客户无进场条码，请添加！！");
                            }
                            return;
                        }
                        for (int i = 0; i < length; i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            VisitBarcodeMode visitBarcodeMode = new VisitBarcodeMode();
                            // Server field names map to the model: infoNum becomes the quantity,
                            // id the barcode id and product_name the display name.
                            visitBarcodeMode.setBarcodeNum(object.optString("infoNum"));
                            visitBarcodeMode.setBarcodeId(object.optString("id"));
                            visitBarcodeMode.setBarcodeName(object.optString("product_name"));
                            visitBarcodeMode.setProduct_no(object.optString("product_no"));
                            String infoId = object.optString("infoId");
                            visitBarcodeMode.setInfoId(infoId);
                            // Only display rows already saved on the server (non-empty infoId) are
                            // pre-checked, and only on your own visit; the index i matches the
                            // row's position because rows are added in order after the clear.
                            if(!TextUtils.isEmpty(infoId)&&3==type&&TextUtils.isEmpty(visitUserId)){
                                if(visitProductAdapter==null){
                                    visitProductAdapter=new VisitProductAdapter(this,list);
                                    visitProductAdapter.setVisitType(type);
                                }
                                visitProductAdapter.setCheckPos(i);
                            }
                            String image_id = object.optString("image_id");
                            if (!TextUtils.isEmpty(image_id)) {
                                // image_id is a comma-separated id list; for example "12,13" gives
                                // two entries, each being NetConstants.VISIT_IMAGE_DOWNLOAD
                                // followed by the id; upLoadData and deletePhoto treat paths
                                // containing "http" as server images rather than local files.
                                String[] split = image_id.split(",");
                                int length1 = split.length;
                                ArrayList<String> strings = new ArrayList<>();
                                for (int j = 0; j < length1; j++) {
                                    String s = NetConstants.VISIT_IMAGE_DOWNLOAD + split[j];
                                    strings.add(s);
                                }
                                visitBarcodeMode.setPhotoAddressList(strings);
                            }
                            list.add(visitBarcodeMode);
                        }

                    }
                    visitProductAdapter.ChangeList(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // A null JSON body shows the empty view, whose retry button calls loadProductInfo
            // again.
            ToastUtils.showToast(this,"数据加载错误，请进行重新加载！！");
            lv_barCode.setEmptyView(empty_view);
        }
    }

    @Override
    protected void netErrorOperation() {
        ToastUtils.showToast(this, "网络异常！！");
        // Same empty view as a failed parse, so the user can retry from the btn_error button
        // inside it.
        lv_barCode.setEmptyView(empty_view);
        dismissProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_file:
                upLoadData();
                break;
            case R.id.btn_error:
                loadProductInfo();
                break;

        }
    }

    //上传数据
    private void upLoadData() {
        // upLoadList is rebuilt from scratch on each press, so an earlier aborted attempt leaves
        // nothing behind.
        upLoadList.clear();
        final ArrayList<UploadParameterBean> arrayList = new ArrayList<>();
        VisitUploadCommonModel visitUploadCommonModel;
        // Collects infoIds of rows that no longer carry data, comma-separated, which the server
        // receives as deleteInfoId.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            VisitBarcodeMode visitBarcodeMode = list.get(i);
            visitUploadCommonModel = new VisitUploadCommonModel();
            String barcodeNum = visitBarcodeMode.getBarcodeNum();
            ArrayList<String> photoAddressList = visitBarcodeMode.getPhotoAddressList();
            boolean checked = visitBarcodeMode.isChecked();
            String infoId=visitBarcodeMode.getInfoId();
            // Rows without photos: a ticked display row aborts the whole upload, an unticked one
            // is only queued for clearing if it was saved before; a stock or sales row with no
            // quantity is queued the same way, while one with a quantity falls through and is sent
            // without images.
            if (photoAddressList == null || photoAddressList.size() == 0) {
                if (3 == type) {//陈列判断停用和启用
                    if (checked) {
                        ToastUtils.showToast(this, "请选择" + visitBarcodeMode.getBarcodeName() + "要上传的" + title + "图片");
                        return;
                    }
                    //陈列提交消项传id
                    if(!TextUtils.isEmpty(infoId)){
                        // A comma is added only when something is already in the builder, so ids
                        // "4" then "8" give "4,8".
                        if(!TextUtils.isEmpty(builder.toString())){
                            builder.append(",");
                        }
                        builder.append(infoId);
                    }
                    continue;
                } else {
                    if (TextUtils.isEmpty(barcodeNum)) {
                        //提交消项传id
                        if(!TextUtils.isEmpty(infoId)){
                            if(!TextUtils.isEmpty(builder.toString())){
                                builder.append(",");
                            }
                            builder.append(infoId);
                        }
                        continue;
                    }
                }
            } else {
                // Rows with photos must carry a quantity on stock and sales screens and must be
                // ticked on the display screen; either check failing stops the upload at that row
                // with a toast.
                if (3 != type) {//陈列不填写数量
                    if (TextUtils.isEmpty(barcodeNum)) {
                        Toast.makeText(this, "请填写" + visitBarcodeMode.getBarcodeName() + "的" + title + "数量！！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else{
                    if(!checked){//陈列 有图必须勾选
                        ToastUtils.showToast(this,visitBarcodeMode.getBarcodeName()+"有图片，请打钩选取！！");
                        return;
                    }
                }
                StringBuilder stringBuilder = new StringBuilder();
                for (int j = 0; j < photoAddressList.size(); j++) {
                    String path = photoAddressList.get(j);
                    // Server images are skipped here; only local files are attached and named in
                    // imageName.
                    if (!path.contains("http")) {
                        UploadParameterBean uploadParameterBean = new UploadParameterBean();
                        // The file name without extension becomes the upload name; for example
                        // "/a/b/p1.jpg" gives "p1", which goes both into imageName and into the
                        // UploadParameterBean.
                        int lastIndex = path.lastIndexOf("/");
                        String fileName = path.substring(lastIndex + 1);
                        String[] split = fileName.split("\\.");
                        stringBuilder.append(split[0]);
                        uploadParameterBean.setFileName(split[0]);
                        if (j != photoAddressList.size() - 1) {
                            stringBuilder.append(",");
                        }
                        uploadParameterBean.setFilePath(path);
                        uploadParameterBean.setFileType("image");
                        arrayList.add(uploadParameterBean);
                    }
                }
                String s = stringBuilder.toString();
                visitUploadCommonModel.setImageName(s);
            }
            // These fields are set for every row that reaches this point, with or without photos;
            // clientOrDotId is sent as id whichever dataType is used.
            visitUploadCommonModel.setInfoNum(barcodeNum);
            visitUploadCommonModel.setVisitNo(visit_no);
            visitUploadCommonModel.setUserId(SharedPrefereceHelper.getString("oa_userid", ""));
            visitUploadCommonModel.setRequestType("" + type);
            visitUploadCommonModel.setDataType("" + dataType);
            visitUploadCommonModel.setProductId(visitBarcodeMode.getProduct_no());
            visitUploadCommonModel.setBarcodeId(visitBarcodeMode.getBarcodeId());
            visitUploadCommonModel.setId(clientOrDotId);
            visitUploadCommonModel.setInfoId(visitBarcodeMode.getInfoId());
            upLoadList.add(visitUploadCommonModel);
        }
         deleteInfoId=builder.toString();
        // With nothing to send and nothing to clear, no request is made.
        if(upLoadList.size()==0&&TextUtils.isEmpty(deleteInfoId)){
            ToastUtils.toast(this,"暂无可上传数据，请补全信息在上传");
        }else{
            showProgressDialog("正在上传中...",true);
            // The upload runs on a worker thread and reads back the server reply as text; anything
            // touching the UI from here is posted through runOnUiThread or showToastOnMainThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String s = gson.toJson(upLoadList);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("data", s);
                    map.put("deleteImageId", deleteImageId);
                    map.put("deleteInfoId", deleteInfoId);
                    String s1 = FileUploadUtil.uploadFileGetInfo(NetConstants.UPLOAD_VISIT_CONTENT, map, arrayList, m_handler);
                    // An empty reply is treated as a network failure in the else branch below.
                    if (!TextUtils.isEmpty(s1)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(s1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                            showToastOnMainThread("数据解析出错,请联系管理员");
                            return;
                        }
                        if (jsonObject == null) {
                            showToastOnMainThread("数据解析出错,请联系管理员");
                        } else {
                            if (jsonObject.optBoolean("success")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                });
                                showToastOnMainThread("上传成功");
                                // Result code 1 carries Num, the count of rows sent; rows only
                                // queued for clearing are not counted, so 3 rows with 2 filled and
                                // 1 cleared give Num 2.
                                Intent intent = new Intent();
                                intent.putExtra("Num", upLoadList.size());
                                setResult(1, intent);
                                finish();
                                finish();
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                    }
                                });
                                // The server's msg text is shown when present, otherwise a generic
                                // failure message.
                                if(!TextUtils.isEmpty(jsonObject.optString("msg"))){
                                    showToastOnMainThread(jsonObject.optString("msg"));
                                  }else{
                                    showToastOnMainThread("上传失败！！");
                                }

                            }
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                        showToastOnMainThread("网络出现异常,请检查网络");
                    }
                }
            }).start();
        }

    }

    /**
     * Toasts must be shown on the UI thread, so the upload thread routes its messages through
     * here.
     */
    private void showToastOnMainThread(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VisitProductActivity.this, title, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getPhotoFromCamera(int Pos) {
        // Clearing the flag means a normal return from the camera refreshes only this row; it
        // becomes true again only if onCreate restores the activity before the result comes back.
        isReCreate = false;
        handlerPos = Pos;
        // The capture is only started when external storage is mounted, because the camera writes
        // straight into saveDir.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File file = new File(saveDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A new file name is made for each capture and kept in defaultPath, which
                // onActivityResult reads to compress and then delete the file.
                defaultPath = saveDir + Tool.createPhotoName();
                File file1 = new File(defaultPath);
                Uri uri = Uri.fromFile(file1);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Gson gson = new Gson();
        // The whole list, including typed quantities, ticks and local photo paths, is saved as one
        // JSON string that onCreate parses back.
        outState.putString("data", gson.toJson(list).toString());
        outState.putInt("position", handlerPos);
        outState.putString("defaultPath", defaultPath);
        outState.putString("deleteImageId", deleteImageId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GET_PHOTO_FROM_CAMERA:
                // A cancelled capture changes nothing; defaultPath is only read when the camera
                // reports RESULT_OK.
                if (resultCode == RESULT_OK) {
                    // Each compressed photo gets its own new name, so several photos on one row do
                    // not overwrite each other.
                    String compressFileAddress = compressAddress + File.separator + Tool.createPhotoName();
                    // The full-size capture is compressed into the new file and then deleted, so
                    // only the compressed path is stored on the row and later uploaded.
                    CommonUtil.dealImage1(defaultPath, compressFileAddress, 1000, 1000);
                    File file = new File(defaultPath);
                    file.delete();
                    VisitBarcodeMode visitBarcodeMode = list.get(handlerPos);
                    if (visitBarcodeMode != null) {
                        ArrayList<String> photoAddressList = visitBarcodeMode.getPhotoAddressList();
                        // A row may have no photo list yet, so one is created before the new path
                        // is appended.
                        if(photoAddressList==null){
                            photoAddressList=new ArrayList<>();
                        }
                        photoAddressList.add(compressFileAddress);
                        visitBarcodeMode.setPhotoAddressList(photoAddressList);
                        // After recreation the list view was rebuilt from restored data, so the
                        // whole list is handed to the adapter instead of rebinding a single view.
                        if (isReCreate) {
                            visitProductAdapter.ChangeList(list);
                        } else {
                            updateItem(handlerPos);
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebinds a single row in place by passing its current child view back to the adapter's
     * getView; rows off screen are skipped because they are bound again when scrolled into view.
     */
    private void updateItem(int handlerPos) {
        int firstVisiblePosition = lv_barCode.getFirstVisiblePosition();
        int lastVisiblePosition = lv_barCode.getLastVisiblePosition();
        if (handlerPos >= firstVisiblePosition && handlerPos <= lastVisiblePosition) {
            // Child views are indexed from the first visible row, so row 7 with row 5 at the top
            // is child 2.
            View view = lv_barCode.getChildAt(handlerPos - firstVisiblePosition);
            visitProductAdapter.getView(handlerPos, view, lv_barCode);
        }
    }

    /**
     * Stores a typed quantity straight into the row model so upLoadData and the saved instance
     * state see it without reading the view.
     */
    public void saveStockNum(String stockNum, int position) {
        VisitBarcodeMode visitBarcodeMode = list.get(position);
        visitBarcodeMode.setBarcodeNum(stockNum);
    }

    //保存勾选状态
    public void saveCheckedState(int pos, boolean isChecked) {
        VisitBarcodeMode visitBarcodeMode = list.get(pos);
        visitBarcodeMode.setChecked(isChecked);
    }

    /**
     * Asks for confirmation, then removes photo photoPos from row position; server images also
     * have their id recorded for deletion, while local files are only dropped from the list.
     */
    public void deletePhoto(final int position, final int photoPos) {
        final StringBuilder builder = new StringBuilder();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("是否删除");
        dialog.setCancelable(false);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VisitBarcodeMode visitBarcodeMode = list.get(position);
                ArrayList<String> photoAddressList = visitBarcodeMode.getPhotoAddressList();
                String imagePath = photoAddressList.get(photoPos);
                if (imagePath.contains("http")) {
                    // The server image id is the text after the last "="; it is appended to any
                    // ids already recorded, so "7" becomes "7,9".
                    int indexLast = imagePath.lastIndexOf("=");
                    String imageId = imagePath.substring(indexLast + 1);
                   if(!TextUtils.isEmpty(deleteImageId)){
                       builder.append(deleteImageId).append(",");
                   }
                    builder.append(imageId);
                    deleteImageId = builder.toString();
                }
                // Removal happens after the id is recorded, and the row view is then redrawn
                // through updateItem.
                photoAddressList.remove(photoPos);
                visitBarcodeMode.setPhotoAddressList(photoAddressList);
                updateItem(position);
            }
        });
        // A null listener lets the cancel button simply close the dialog, and setCancelable(false)
        // above stops it being dismissed any other way.
        dialog.setNegativeButton("取消", null);
        dialog.create().show();
    }




}
