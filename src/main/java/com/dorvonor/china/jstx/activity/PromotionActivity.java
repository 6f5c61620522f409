/*
 * Screen for building, editing and uploading a visit's list of barcode rows, where each row holds
 * one or more promotion entries with a price, costs, a type and photos. Rows come from the server
 * through loadInitPromotionData and parseResponse, or from the Gson JSON that onSaveInstanceState
 * saved if the activity is recreated. PromotionAdapter draws promotionList and calls the public
 * methods here to edit values, pick types, take photos and delete data. Deletions of server-side
 * data are collected as comma-separated id strings and sent with the final upload. That upload
 * runs only after checkDataIsOk has checked the rows and rebuilt upLoadList and fileList.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.bean.UploadParameterBean;
import com.dorvonor.china.chatnet.FileUploadUtil;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CurrencySingleSelectAdapter;
import com.dorvonor.china.jstx.adapter.PromotionAdapter;
import com.dorvonor.china.jstx.model.ItemPromotionModel;
import com.dorvonor.china.jstx.model.NewPromotionModel;
import com.dorvonor.china.jstx.model.VisitUploadCommonModel;
import com.dorvonor.china.jstx.model.VisitUploadPromotionModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.CommonUtil;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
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
 * 进场条码界面
 */

public class PromotionActivity extends NBActivity1 implements View.OnClickListener{
    /**
     * Content Uri of the file the camera app is told to write the full-size photo into.
     */
    private Uri imageUri;
    private ListView lv_promotion;
    /**
     * Backing data for the list and the adapter: one NewPromotionModel per barcode row, each with
     * its own list of ItemPromotionModel entries. Every edit method indexes into this list by row
     * position, so positions from the adapter must match it.
     */
    private ArrayList<NewPromotionModel> promotionList = new ArrayList<>();
    private InputMethodManager imm;
    private Button btn_file;
    private PromotionAdapter promotionAdapter;
    /**
     * Built fresh by checkDataIsOk on each finish press and read by uploadPromotionData, so it
     * reflects the rows as they were at validation time.
     */
    private ArrayList<VisitUploadCommonModel> upLoadList = new ArrayList<>();
    /**
     * Names and ids returned by the barcode picker, paired by index when new rows are created in
     * onActivityResult.
     */
    private ArrayList<String> barcodename = new ArrayList<>();
    private ArrayList<String> barcodeid = new ArrayList<>();
    /**
     * Folder where the camera writes the full-size picture; the file there is deleted once a
     * compressed copy has been made.
     */
    private String saveDir = Environment.getExternalStorageDirectory()+File.separator+"rndchina"+ File
            .separator+"visitPicture"+File.separator;
    /**
     * Folder for the compressed copies; these compressed paths are what get stored in the photo
     * lists and later uploaded. onCreate creates it if absent.
     */
    private String compressAddress = CommonUtil.getSDPath() + File.separator
            + "VisitCompressPicture" + File.separator + "promotion" + File.separator;
    /**
     * Row index and entry index the pending camera shot belongs to; set by getPhotoFromCamera and
     * read back in onActivityResult, and also saved in the instance state so a recreated activity
     * still attaches the photo to the right entry.
     */
    private int barcodePos = 0;
    private int promotionPos = 0;
    /**
     * Local photo files to upload, one bean per photo path without "http", rebuilt by
     * checkDataIsOk.
     */
    private ArrayList<UploadParameterBean> fileList = new ArrayList<>();
    //屏幕被回收之前的路径
    private String defaultPath;
    /**
     * True only when onCreate restored state and no new camera request has started since;
     * onActivityResult then redraws the whole list rather than one row, because the list view is
     * new.
     */
    private boolean isReCreate = false;
    /**
     * 1 means clientOrDotId is sent as customerId, any other value sends it as screentoneNo; it is
     * also echoed into every uploaded row.
     */
    private int dataType;
    //请求类型
    private int type;
    /**
     * Visit number sent with both the load request and each uploaded row.
     */
    private String visit_no;
    private String clientOrDotId;
    /**
     * When non-empty the screen is read-only: the finish button is hidden, the adapter is set not
     * editable, no add footer is built, and data is loaded from getSignProductInfo with this id as
     * userId.
     */
    private String visitUserId;
    /**
     * Error layout shown as the list's empty view when loading fails; its btn_error button
     * triggers a reload.
     */
    private RelativeLayout empty_view;

    /**
     * Promotion types as small JSON objects with "name" and "id" keys, filled from
     * getPromotionType and shown in the type selection dialog.
     */
    private ArrayList<JSONObject> promotionTypeList = new ArrayList<>();

    //记录删除的imageID
    private String deleteImageId = "";
    /**
     * Comma-separated infoIds of deleted server-side rows, sent with the upload and kept across
     * recreation.
     */
    private String deleteInfoId = "";
    /**
     * Comma-separated promotion_db_id values of deleted server-side entries, sent with the upload
     * and kept across recreation.
     */
    private String deletePromotionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        // The extras fix what is requested and uploaded: type defaults to 4 and dataType to 1 when
        // absent.
        type = getIntent().getIntExtra("type",4);
        dataType = getIntent().getIntExtra("dataType",1);
        visit_no = getIntent().getStringExtra("visit_no");
        clientOrDotId = getIntent().getStringExtra("clientOrDotId");
        visitUserId = getIntent().getStringExtra("visitUserId");
        // A non-null bundle means the activity is being recreated, so the edited rows and pending
        // delete lists come from the saved state instead of the server, keeping unsaved edits.
        if (savedInstanceState != null) {
            isReCreate = true;
            String data = savedInstanceState.getString("data");
            barcodePos = savedInstanceState.getInt("barcodePos");
            promotionPos = savedInstanceState.getInt("promotionPos");
            deleteImageId = savedInstanceState.getString("deleteImageId");
            defaultPath = savedInstanceState.getString("defaultPath");
            deleteInfoId = savedInstanceState.getString("deleteInfoId");
            deletePromotionId = savedInstanceState.getString("deletePromotionId");
            try {
                // Parses the Gson output of onSaveInstanceState by hand, reading nested arrays
                // under "promotions" and then "promotionPhotoList" for each entry. If parsing
                // fails partway, the rows added so far stay and no server reload follows.
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray != null) {
                    promotionList.clear();
                    int length = jsonArray.length();
                    for (int i = 0;i < length;i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // The converter fills the row's flat fields; the nested entry list is
                        // attached separately below because it is read here by hand.
                        NewPromotionModel newPromotionModel = JSONToClassUtils
                                .toConverNewPromotionModel (jsonObject);
                        JSONArray array = jsonObject.optJSONArray("promotions");
                        ArrayList<ItemPromotionModel> itemModels = new ArrayList<>();
                        if (array != null) {
                            int length1 = array.length();
                            for (int j = 0;j < length1;j++) {
                                JSONObject object = array.optJSONObject(j);
                                ItemPromotionModel itemModel = JSONToClassUtils
                                        .toConverItemPromotionModel(object);
                                JSONArray array1 = object.optJSONArray("promotionPhotoList");
                                if (array1 != null) {
                                    ArrayList<String> photoList = new ArrayList<>();
                                    int length2 = array1.length();
                                    for (int k = 0 ;k < length2;k++) {
                                        // Photo paths are kept as saved, so local files and server
                                        // URLs are both restored; later code tells them apart by
                                        // whether the path contains "http".
                                        String imagePath = array1.optString(k);
                                        photoList.add(imagePath);
                                    }
                                    itemModel.setPromotionPhotoList(photoList);
                                }
                                itemModels.add(itemModel);
                            }
                        }
                        newPromotionModel.setPromotions(itemModels);
                        promotionList.add(newPromotionModel);
                    }
                }
            } catch (JSONException e) {
                Log.d("aaaaaaaaaa",e.toString());
                e.printStackTrace();
            }
        } else {
            loadInitPromotionData();
        }
        // Types are requested on every creation, including recreation, since promotionTypeList is
        // not part of the saved state.
        loadPromotionType();

        File file = new File(compressAddress);
        // Makes sure the compressed-photo folder exists before any camera result is compressed
        // into it.
        if (!file.exists() || ! file.isDirectory()) {
            file.mkdirs();
        }
        // Runs after the data is in place so the adapter is built over the restored or still-empty
        // list; a server reply fills it later through changeList.
        initView();
    }

    private void loadInitPromotionData() {
        // The dialog is dismissed in parseResponse or netErrorOperation when the request ends.
        showProgressDialog("正在加载中。。。",true);
        HashMap<String,String> dataMap = new HashMap<>();
        dataMap.put("requestType",""+type);
        // Example: dataType 1 sends {customerId: clientOrDotId}, dataType 2 sends {screentoneNo:
        // clientOrDotId}.
        if (1 == dataType) {
            dataMap.put("customerId",clientOrDotId);
        } else {
            dataMap.put("screentoneNo",clientOrDotId);
        }
        dataMap.put("visitNo",visit_no);
        String url;
        // Without a visit user the logged-in user's stored oa_userid is used with getProductInfo;
        // otherwise the given user's data is read from getSignProductInfo. parseResponse treats
        // both URLs the same.
        if (TextUtils.isEmpty(visitUserId)) {
            dataMap.put("userId",SharedPrefereceHelper.getString("oa_userid",""));
            url = "/app/BaseVisitInfo/getProductInfo.htk";
        } else {
            dataMap.put("userId",visitUserId);
            url = "/app/BaseVisitInfo/getSignProductInfo.htk";
        }
        NBRequest1 request1 = new NBRequest1();
        // The reply comes back through parseResponse, which matches on this URL.
        request1.sendRequest(m_handler,url,dataMap,"POST","JSON");
    }

    private void loadPromotionType() {
        NBRequest1 request1 = new NBRequest1();
        // Sent with no parameters; parseResponse fills promotionTypeList from the "msg" array.
        // selectPromotionType calls this again if the list is still empty.
        request1.sendRequest(m_handler, "/app/BaseVisitInfo/getPromotionType.htk", null, "GET", "JSON");
    }


    private void initView() {
        empty_view = (RelativeLayout) findViewById(R.id.rel_empty);
        Button btn_error = (Button) findViewById(R.id.btn_error);
        imm= (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setText("完成");
        TextView tv_client = (TextView) findViewById(R.id.client);
        tv_client.setText("促销");
        lv_promotion = (ListView) findViewById(R.id.lv_promotion);
        promotionAdapter = new PromotionAdapter(this, promotionList);
        // In read-only mode both the finish button and the add-row footer are left out, so no
        // entry point for editing or uploading remains.
        if (!TextUtils.isEmpty(visitUserId)) {
            btn_file.setVisibility(View.GONE);
            promotionAdapter.setCanEdittor(false);
        } else {
            createFooterView();
        }
        lv_promotion.setAdapter(promotionAdapter);
        // Hides the soft keyboard when the list is touched; returning false lets the list still
        // scroll and handle clicks.
        lv_promotion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(lv_promotion.getWindowToken(),0);
                }
                return false;
            }
        });
        btn_file.setOnClickListener(this);
        btn_error.setOnClickListener(this);
    }

    private void createFooterView() {
        // The footer is the "add barcode" button at the end of the list; it is added before
        // setAdapter runs in initView.
        View listfFooterView= LayoutInflater.from(this).inflate(R.layout.layout_more_matter_fooder,null);
        TextView textView= (TextView) listfFooterView.findViewById(R.id.tv_new);
        textView.setText("增加促销进场条码");
        lv_promotion.addFooterView(listfFooterView);
        View ll_bottom = listfFooterView.findViewById(R.id.ll_bottom);
        ll_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // existIds must be refreshed right before the picker opens so it reflects the rows
                // currently in promotionList.
                getExistBarcodeId();
                Intent intent=new Intent(PromotionActivity.this,VisitBarcodeSpecialActivity.class);
                intent.putExtra("data",existIds);
                intent.putExtra("dataType",dataType);
                intent.putExtra("clientOrDotId",clientOrDotId);
                // The picked barcodes come back in onActivityResult under REQUEST_BARCODE.
                startActivityForResult(intent,REQUEST_BARCODE);
            }
        });
    }
    //获取现有的进场条码id，用于传递参数
    private String existIds;
    /**
     * Joins the productId of each row with "#", with no separator after the last, e.g. products A,
     * B, C give "A#B#C"; an empty list gives an empty string. Result goes into existIds.
     */
    private void getExistBarcodeId() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < promotionList.size();i++) {
            NewPromotionModel newPromotionModel = promotionList.get(i);
            builder.append(newPromotionModel.getProductId());
            if (i != promotionList.size() - 1) {
                builder.append("#");
            }
        }
        existIds = builder.toString();
    }

    /**
     * 保存输入内容并返回合计费用
     * @param inputType
     * 1 代表是促销价格的编辑 2 代表促销费用 3 代表是物料费用 4代表是人员费用
     * @param pos
     */
    public String setAndReturnInputMessage(int inputType, int pos, String inputContent, int
            promotionOrder) {
        // Rebuilds an entry's total as the sum of its four numeric fields (promotion price,
        // promotion cost, supplies cost, staff cost), replacing the edited one with inputContent
        // and skipping empty ones. inputContent must parse as a double. Example: inputType 3 with
        // "20", price "10", staff empty, cost "5" gives 20 + 10 + 5 = "35.0", saved as totalCosts
        // and returned. Returns "" and changes nothing if the row has no entry list or
        // promotionOrder is past its end.
        NewPromotionModel newPromotionModel = promotionList.get(pos);
        ArrayList<ItemPromotionModel> itemList = newPromotionModel.getPromotions();
        String s = "";
        if (itemList != null && promotionOrder <= (itemList.size() - 1)) {
            ItemPromotionModel itemPromotionModel = itemList.get(promotionOrder);
            String materielCosts = itemPromotionModel.getSuppliesCost();
            String personnelCosts = itemPromotionModel.getStaffCost();
            String promotionPrice = itemPromotionModel.getPromotionPrice();
            String costs = itemPromotionModel.getCost();
            double totalCost = 0;
            // The new value is counted first; each branch then stores it into its own field and
            // adds only the other three stored fields, so the edited field is never counted twice.
            totalCost += Double.parseDouble(inputContent);
            if (inputType == 1) {
                itemPromotionModel.setPromotionPrice(inputContent);
                if (!TextUtils.isEmpty(materielCosts)) {
                    totalCost += Double.parseDouble(materielCosts);
                }
                if (!TextUtils.isEmpty(personnelCosts)) {
                    totalCost += Double.parseDouble(personnelCosts);
                }
                if (!TextUtils.isEmpty(costs)) {
                    totalCost += Double.parseDouble(costs);
                }

            } else if (inputType == 2) {
                itemPromotionModel.setCost(inputContent);
                if (!TextUtils.isEmpty(materielCosts)) {
                    totalCost += Double.parseDouble(materielCosts);
                }
                if (!TextUtils.isEmpty(promotionPrice)) {
                    totalCost += Double.parseDouble(promotionPrice);
                }
                if (!TextUtils.isEmpty(personnelCosts)) {
                    totalCost += Double.parseDouble(personnelCosts);
                }
            } else if (inputType == 3) {
                itemPromotionModel.setSuppliesCost(inputContent);
                if (!TextUtils.isEmpty(promotionPrice)) {
                    totalCost += Double.parseDouble(promotionPrice);
                }
                if (!TextUtils.isEmpty(personnelCosts)) {
                    totalCost += Double.parseDouble(personnelCosts);
                }
                if (!TextUtils.isEmpty(costs)) {
                    totalCost += Double.parseDouble(costs);
                }
            } else if (inputType == 4) {
                itemPromotionModel.setStaffCost(inputContent);
                if (!TextUtils.isEmpty(materielCosts)) {
                    totalCost += Double.parseDouble(materielCosts);
                }
                if (!TextUtils.isEmpty(promotionPrice)) {
                    totalCost += Double.parseDouble(promotionPrice);
                }
                if (!TextUtils.isEmpty(costs)) {
                    totalCost += Double.parseDouble(costs);
                }
            }
            // The total is kept as the string form of the double, so whole numbers carry ".0".
            itemPromotionModel.setTotalCosts("" + totalCost);
            s = "" + totalCost;
        }
        return s;
    }

    /**
     * 选择促销类型
     * @param pos
     * @param promotionTypeOrder
     */
    public String selectPromotionType(final int pos, final int promotionTypeOrder) {
        // If the types have not arrived yet, a toast is shown and they are requested again; the
        // user must tap again once they load. The method returns "" on both paths.
        if (promotionTypeList.size() == 0) {
            ToastUtils.showToast(this,"促销类型为空，请重新点击类型选择加载！！");
            loadPromotionType();
        } else {
            final CurrencySingleSelectAdapter adapter = new CurrencySingleSelectAdapter(this, promotionTypeList);
            DialogUtils.showSelectAlertDialog(this, "选择促销类型", new DialogUtils
                    .DialogClickCallBack() {
                @Override
                public void cancleClick(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void okClick(Dialog dialog) {
                    // The adapter keeps the highlighted choice; the item click listener below
                    // updates it, and OK reads it back here.
                    int currentPosition = adapter.getCurrentPosition();
                    JSONObject object = promotionTypeList.get(currentPosition);
                    NewPromotionModel promotionModel = promotionList.get(pos);
                    ArrayList<ItemPromotionModel> typeModelList = promotionModel.getPromotions();
                    ItemPromotionModel typeModel = typeModelList.get(promotionTypeOrder);
                    // The chosen type's name and id are written into the entry at
                    // promotionTypeOrder of row pos, and only that row is redrawn.
                    typeModel.setPromotionType(object.optString("name"));
                    typeModel.setPromotionTypeId(object.optString("id"));
                    updateItem(pos);
                    dialog.dismiss();
                }
            }, adapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Redraws the list only when the highlighted choice actually changes.
                    if (adapter.getCurrentPosition() != position) {
                        adapter.setCurrentPosition(position);
                        adapter.notifyDataSetChanged();
                    }

                }
            });

        }
        return "";
    }

    //条码请求码
    private static final int REQUEST_BARCODE = 1;
    /**
     * 启动相机摄像机
     * @param pos
     */
    private static final int GET_PHOTO_FROM_CAMERA = 99;
    public void getPhotoFromCamera(int pos, int promotionTypeOrder) {
        // A new camera request means the list view is the current one, so the result can redraw
        // just one row unless the activity is recreated again before it returns.
        isReCreate = false;
        // Remembers which row and entry the photo belongs to, since onActivityResult only gets the
        // request code.
        this.barcodePos = pos;
        this.promotionPos = promotionTypeOrder;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try{
                File appDir = new File(saveDir);
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The output path is kept in defaultPath, which is saved with the instance state,
                // because the camera app writes here and onActivityResult must find the file even
                // after recreation.
                defaultPath = saveDir + Tool.createPhotoName();
                //根据路径名称生产File对象
                File newFile = new File(defaultPath);
                // 设置Uri
                imageUri = Uri.fromFile(newFile);
                //设置图片的保存路径
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                //开启Intent
                startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
            } catch (ActivityNotFoundException e) {  // 捕捉异常
                Toast.makeText(this,"没有找到储存目录", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
        }
    }



    //添加促销进场条码布局
    public void addPromotionTypeLayout(int pos) {
        // Appends one blank entry to row pos, creating the entry list if the row has none, then
        // redraws that row.
        NewPromotionModel newPromotionModel = promotionList.get(pos);
        ArrayList<ItemPromotionModel> itemList = newPromotionModel.getPromotions();
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
        ItemPromotionModel itemPromotionModel = new ItemPromotionModel();
        itemList.add(itemPromotionModel);
        newPromotionModel.setPromotions(itemList);
        updateItem(pos);
    }

    /**
     * Redraws one row in place by passing its current child view to the adapter's getView, without
     * refreshing the whole list. Child index is list position minus the first visible position,
     * e.g. first visible 3 and handlerPos 5 use child 2. Rows off screen are skipped because they
     * are bound again when scrolled into view.
     */
    private void updateItem(int handlerPos) {
        int firstVisiblePosition = lv_promotion.getFirstVisiblePosition();
        int lastVisiblePosition = lv_promotion.getLastVisiblePosition();
        if(handlerPos >= firstVisiblePosition && handlerPos <= lastVisiblePosition){
            View view = lv_promotion.getChildAt(handlerPos - firstVisiblePosition);
            promotionAdapter.getView(handlerPos, view, lv_promotion);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Gson gson = new Gson();
        // The whole row list, with entries and photo paths, is stored as JSON under "data";
        // onCreate parses it back field by field.
        String stringData = gson.toJson(promotionList);
        outState.putString("data",stringData);
        outState.putInt("barcodePos",barcodePos);
        outState.putInt("promotionPos",promotionPos);
        outState.putString("deleteImageId",deleteImageId);
        // defaultPath is saved so a camera result that arrives after recreation still finds the
        // full-size file.
        outState.putString("defaultPath",defaultPath);
        outState.putString("deleteInfoId",deleteInfoId);
        outState.putString("deletePromotionId",deletePromotionId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Asks for confirmation and, on OK, removes the entire row at pos along with all its entries
     * through deleteData.
     */
    public void showDeleteDialog(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除")
                .setMessage("是否删除本条进场条码及相关的促销信息？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteData(pos);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void deleteData(int pos) {
        // Queues the row's server ids for deletion before removing it locally: the row infoId goes
        // into deleteInfoId, and the ids of server photos (paths with "http") go into
        // deleteImageId. Local-only photos are just dropped.
        NewPromotionModel model = promotionList.get(pos);
        String infoId = model.getInfoId();
        if (!TextUtils.isEmpty(infoId)) {
            StringBuilder builder = new StringBuilder();
            // Ids are joined with commas, e.g. existing "7" plus infoId "9" gives "7,9".
            if (!TextUtils.isEmpty(deleteInfoId)) {
                builder.append(deleteInfoId).append(",");
            }
            builder.append(infoId);
            deleteInfoId = builder.toString();
        }

        ArrayList<ItemPromotionModel> promotions = model.getPromotions();
        if (promotions != null && promotions.size() > 0) {
            StringBuilder imageBuilder = new StringBuilder();
            for (int i = 0; i < promotions.size(); i++) {
                ItemPromotionModel itemPromotionModel = promotions.get(i);
                ArrayList<String> photoList = itemPromotionModel.getPromotionPhotoList();
                if (photoList == null || photoList.size() == 0)  continue;
                for (int j = 0;j < photoList.size();j++) {
                    String path = photoList.get(j);
                    if (TextUtils.isEmpty(path)) continue;
                    // A server photo's id is taken as the text after the last "=", e.g. a path
                    // ending in "=42" yields "42".
                    if (path.contains("http")) {
                        String[] split = path.split("=");
                        if (!TextUtils.isEmpty(imageBuilder.toString())) {
                            imageBuilder.append(",");
                        }
                        imageBuilder.append(split[split.length - 1]);
                    }
                }
            }
            String ids = imageBuilder.toString();
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(deleteImageId)) {
                stringBuilder.append(deleteImageId).append(",");
            }
            if (!TextUtils.isEmpty(ids)) {
                stringBuilder.append(ids);
            }
            deleteImageId = stringBuilder.toString();
        }
        // Removal happens after the ids are read, and the keyboard is hidden because the row being
        // removed may hold the focused input.
        promotionList.remove(pos);
        imm.hideSoftInputFromWindow(lv_promotion.getWindowToken(),0);
        promotionAdapter.changeList(promotionList);
    }

    private void deleteItemData(int pos, int itemPos) {
        // Removes the entry at itemPos from row pos, queuing its promotion_db_id into
        // deletePromotionId and its server photo ids into deleteImageId. If itemPos is out of
        // range nothing is removed, but the row is still redrawn.
        NewPromotionModel newPromotionModel = promotionList.get(pos);
        ArrayList<ItemPromotionModel> promotions = newPromotionModel.getPromotions();
        if (promotions != null && promotions.size() > itemPos) {
            ItemPromotionModel itemModel = promotions.get(itemPos);
            String promotion_db_id = itemModel.getPromotion_db_id();
            if (!TextUtils.isEmpty(promotion_db_id)) {
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(deletePromotionId)) {
                    builder.append(deletePromotionId).append(",");
                }
                builder.append(promotion_db_id);
                deletePromotionId = builder.toString();
            }
            ArrayList<String> promotionPhotoList = itemModel.getPromotionPhotoList();
            if (promotionPhotoList != null && promotionPhotoList.size() != 0) {
                StringBuilder imageBuilder = new StringBuilder();
                for (int i = 0; i < promotionPhotoList.size();i++) {
                    String path = promotionPhotoList.get(i);
                    if (TextUtils.isEmpty(path)) continue;
                    if (path.contains("http")) {
                        String[] split = path.split("=");
                        if (!TextUtils.isEmpty(imageBuilder.toString())) {
                            imageBuilder.append(",");
                        }
                        imageBuilder.append(split[split.length - 1]);
                    }
                }
                String ids = imageBuilder.toString();
                StringBuilder stringBuilder = new StringBuilder();
                // Unlike deleteData, deleteImageId is only touched when this entry had at least
                // one server photo id.
                if (!TextUtils.isEmpty(ids)) {
                    if (!TextUtils.isEmpty(deleteImageId)) {
                        stringBuilder.append(deleteImageId).append(",");
                    }
                    stringBuilder.append(ids);
                    deleteImageId = stringBuilder.toString();
                }
            }
            promotions.remove(itemPos);
        }
        newPromotionModel.setPromotions(promotions);
        updateItem(pos);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_file:
                // Upload runs only after validation succeeds, because checkDataIsOk is also what
                // builds upLoadList and fileList.
                if (checkDataIsOk()) {
                    uploadPromotionData();
                }
                break;
            case R.id.btn_error:
                // Reload button on the error view; the reply replaces promotionList.
                loadInitPromotionData();
                break;
        }
    }

    private boolean checkDataIsOk() {
        // Disables the finish button for one second to limit repeated presses.
        btn_file.setEnabled(false);
        btn_file.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_file.setEnabled(true);
            }
        },1000);
        // Both lists are rebuilt from scratch so data from an earlier failed attempt is not sent
        // again.
        upLoadList.clear();
        fileList.clear();
        for (int i = 0; i < promotionList.size(); i++) {
            VisitUploadCommonModel uploadModel = new VisitUploadCommonModel();
            NewPromotionModel model = promotionList.get(i);
            String barcodeName = model.getProductName();
            ArrayList<ItemPromotionModel> itemList = model.getPromotions();
            if (itemList != null) {
                ArrayList<VisitUploadPromotionModel> list = new ArrayList<>();
                for (int j = 0; j < itemList.size(); j++) {
                    VisitUploadPromotionModel visitPromotionModel = new VisitUploadPromotionModel();
                    ItemPromotionModel itemModel = itemList.get(j);
                    String promotionType = itemModel.getPromotionType();
                    String promotionPrice = itemModel.getPromotionPrice();
                    // Each entry needs a type and a price; the first missing one shows a toast
                    // naming the barcode and the entry number (1-based) and stops, leaving the
                    // lists partly built.
                    if (TextUtils.isEmpty(promotionType)) {
                        ToastUtils.showToast(this,"请填写"+barcodeName+"的第"+(j+1)+"促销类型！！");
                        return  false;
                    }
                    if (TextUtils.isEmpty(promotionPrice)) {
                        ToastUtils.showToast(this,"请填写"+barcodeName+"的第"+(j+1)+"促销价格！！");
                        return  false;
                    }
                    ArrayList<String> promotionPhotoList = itemModel
                            .getPromotionPhotoList();
                    if (promotionPhotoList != null) {
                        StringBuilder imageBuilder = new StringBuilder();
                        for (int k = 0;k < promotionPhotoList.size();k++) {
                            String url = promotionPhotoList.get(k);
                            // Only local paths become upload files; server URLs are already
                            // stored. The file name without folder or extension becomes the image
                            // name, e.g. "/sdcard/x/IMG_1.jpg" gives "IMG_1", and names are joined
                            // with commas into the entry's imageName.
                            if (!url.contains("http")) {
                                UploadParameterBean bean = new UploadParameterBean();
                                String imageName = url.substring(url.lastIndexOf("/") + 1);
                                String[] split1 = imageName.split("\\.");
                                imageBuilder.append(split1[0]);
                                bean.setFileName(split1[0]);
                                if (k != promotionPhotoList.size() - 1) {
                                    imageBuilder.append(",");
                                }
                                bean.setFilePath(url);
                                bean.setFileType("image");
                                fileList.add(bean);
                            }
                        }
                        visitPromotionModel.setImageName(imageBuilder.toString());
                    }
                    // Copies every entry field into the upload model, including promotion_db_id,
                    // which is empty for entries created on this screen.
                    visitPromotionModel.setCost(itemModel.getCost());
                    visitPromotionModel.setPromotion_db_id(itemModel.getPromotion_db_id());
                    visitPromotionModel.setPromotionPrice(promotionPrice);
                    visitPromotionModel.setPromotionType(promotionType);
                    visitPromotionModel.setPromotionTypeId(itemModel.getPromotionTypeId());
                    visitPromotionModel.setStaffCost(itemModel.getStaffCost());
                    visitPromotionModel.setSuppliesCost(itemModel.getSuppliesCost());
                    visitPromotionModel.setTotalCosts(itemModel.getTotalCosts());
                    list.add(visitPromotionModel);
                }
                uploadModel.setPromotionList(list);
            }
            // Each row also carries the visit context and the logged-in user's oa_userid,
            // regardless of visitUserId.
            uploadModel.setId(clientOrDotId);
            uploadModel.setDataType(""+ dataType);
            uploadModel.setRequestType(""+type);
            uploadModel.setVisitNo(visit_no);
            uploadModel.setInfoId(model.getInfoId());
            uploadModel.setProductId(model.getProductId());
            // Always takes the stored oa_userid, not visitUserId; in read-only mode the finish
            // button is hidden, so this path is not reached there.
            uploadModel.setUserId(SharedPrefereceHelper.getString("oa_userid", ""));
            uploadModel.setBarcodeId(model.getBarcodeId());
            upLoadList.add(uploadModel);
        }
       return true;
    }

    private void uploadPromotionData() {
        // The upload blocks while waiting for the server reply, so it runs on a new thread, and
        // every UI change is posted back through runOnUiThread or showToastOnMainThread.
        showProgressDialog("正在上传中...",true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // Sends the rows checkDataIsOk built as JSON under "data", together with the three
                // comma-separated delete lists and the local photo files in fileList.
                String dataJson = gson.toJson(upLoadList);
                HashMap<String,String> dataMap = new HashMap<>();
                dataMap.put("data",dataJson);
                dataMap.put("deleteImageId",deleteImageId);
                dataMap.put("deleteInfoId",deleteInfoId);
                dataMap.put("deletePromotionId",deletePromotionId);
                String result = FileUploadUtil.uploadFileGetInfo(NetConstants
                                .UPLOAD_VISIT_CONTENT_PROMOTION, dataMap, fileList,
                        m_handler);
                // An empty result is treated as a network failure; any non-empty result is parsed
                // as JSON with a "success" flag and an optional "msg".
                if (!TextUtils.isEmpty(result)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                        }
                    });
                    JSONObject object;
                    try {
                        object = new JSONObject(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToastOnMainThread("数据解析出错,请联系管理员");
                        return;
                    }
                    if (object == null) {
                        showToastOnMainThread("数据解析出错,请联系管理员");
                    } else {
                        if (object.optBoolean("success")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                            showToastOnMainThread("上传成功");
                            Intent intent = new Intent();
                            // The caller gets result code 1 and "Num", the number of barcode rows
                            // uploaded.
                            intent.putExtra("Num", upLoadList.size());
                            setResult(1, intent);
                            finish();
                            PromotionActivity.this.finish();
                        } else {
                           // The server's own message is shown when it sends one, otherwise a
                           // generic failure toast.
                           if (!Tool.isEmpty(object.optString("msg"))) {
                               showToastOnMainThread(object.optString("msg"));
                           } else {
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

    /**
     * Lets the upload thread show a toast by posting it to the UI thread.
     */
    private void showToastOnMainThread(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PromotionActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void parseResponse(NBRequest1 request) {
        // Any finished request ends the loading dialog, whichever URL it was for.
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        // A null JSON body shows the error toast and the error view; a body with success false is
        // ignored silently.
        if (object != null) {
            boolean success = object.optBoolean("success");
            if (success) {
                try {
                    // Each type's "type_name" and "type_id" are copied into a new object under
                    // "name" and "id", the keys the selection dialog reads.
                    if (url.equals("/app/BaseVisitInfo/getPromotionType.htk")) {
                        JSONArray array = object.optJSONArray("msg");
                        promotionTypeList.clear();
                        if (array != null) {
                            int length = array.length();
                            for (int i = 0 ;i < length;i++) {
                                JSONObject object2 = new JSONObject();
                                JSONObject object1 = array.optJSONObject(i);
                                object2.put("name",object1.optString("type_name"));
                                object2.put("id",object1.optString("type_id"));
                                promotionTypeList.add(object2);
                            }
                        }
                    } else if (url.equals("/app/BaseVisitInfo/getProductInfo.htk") || url
                            .equals("/app/BaseVisitInfo/getSignProductInfo.htk")) {
                        JSONArray array = object.optJSONArray("msg");
                        // A product reply replaces all rows in promotionList, discarding any local
                        // edits.
                        promotionList.clear();
                        if (array != null) {
                            int length = array.length();
                            // An empty result clears the list at once; in read-only mode a toast
                            // also says the visit has no barcodes.
                            if (length == 0) {
                                promotionAdapter.changeList(promotionList);
                                if (!TextUtils.isEmpty(visitUserId)) {
                                    ToastUtils.showToast(this,"该拜访无填写相关进场条码！!");
                                }
                                return;
                            }
                            for (int i = 0;i < length; i++) {
                                JSONObject promotionOBJ = array.optJSONObject(i);
                                NewPromotionModel newPromotionModel = JSONToClassUtils
                                        .toConverNewPromotionModel (promotionOBJ);
                                JSONArray array1 = promotionOBJ.optJSONArray("promotions");
                                ArrayList<ItemPromotionModel> itemModels = new ArrayList<>();
                                if (array1 != null) {
                                    for (int j = 0;j < array1.length();j++) {
                                        JSONObject object1 = array1.optJSONObject(j);
                                        ItemPromotionModel itemModel = JSONToClassUtils
                                                .toConverItemPromotionModel(object1);
                                        // "imageId" is a comma-separated id list, each id turned
                                        // into a download URL by prefixing VISIT_IMAGE_DOWNLOAD,
                                        // e.g. "12,34" gives two paths ending in "12" and "34".
                                        // These paths contain "http", which marks them as server
                                        // photos elsewhere.
                                        String imageId = object1.optString("imageId");
                                        if (!TextUtils.isEmpty(imageId)) {
                                            ArrayList<String> imagePathList = new ArrayList<>();
                                            String[] split = imageId.split(",");
                                            for (int k = 0; k < split.length;k++) {
                                                String imagePath = NetConstants.VISIT_IMAGE_DOWNLOAD + split[k];
                                                imagePathList.add(imagePath);
                                            }
                                           itemModel.setPromotionPhotoList(imagePathList);
                                        }
                                        itemModels.add(itemModel);
                                    }
                                }
                                newPromotionModel.setPromotions(itemModels);
                                promotionList.add(newPromotionModel);
                            }
                        }
                        promotionAdapter.changeList(promotionList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtils.showToast(this,"数据加载错误，请进行重新加载！！");
            lv_promotion.setEmptyView(empty_view);

        }
    }

    @Override
    protected void netErrorOperation() {
        ToastUtils.showToast(this,"网络异常！！");
        lv_promotion.setEmptyView(empty_view);
        dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_BARCODE:
                // The picker's result carries parallel lists; each barcodeid[i] with
                // barcodename[i] becomes a new row with one blank entry, appended after the
                // existing rows. A null data Intent, such as after cancelling, changes nothing.
                if (data != null) {
                    barcodeid.clear();
                    barcodename.clear();
                    barcodename=data.getStringArrayListExtra("barcodename");
                    barcodeid=data.getStringArrayListExtra("barcodeid");
                    if(barcodeid!=null){
                        for (int i=0;i<barcodeid.size();i++){
                            NewPromotionModel newPromotionModel = new NewPromotionModel();
                            newPromotionModel.setProductId(barcodeid.get(i));
                            newPromotionModel.setProductName(barcodename.get(i));
                            ArrayList<ItemPromotionModel> itemPromotionModels = new ArrayList<ItemPromotionModel>();
                            ItemPromotionModel itemPromotionModel = new ItemPromotionModel();
                            itemPromotionModels.add(itemPromotionModel);
                            newPromotionModel.setPromotions(itemPromotionModels);
                            promotionList.add(newPromotionModel);
                        }
                    }
                    promotionAdapter.changeList(promotionList);
                }
                break;
            case GET_PHOTO_FROM_CAMERA:
                // The full-size picture at defaultPath is compressed to at most 1000 by 1000 into
                // a new file under compressAddress, then the original is deleted; only the
                // compressed path is added to the entry's photos.
                if (resultCode == RESULT_OK) {
                    String compressFileAddress = compressAddress + File.separator+ Tool.createPhotoName();
                    CommonUtil.dealImage1(defaultPath, compressFileAddress,1000,1000);
                    new File(defaultPath).delete();
                    // barcodePos and promotionPos, set by getPhotoFromCamera or restored from the
                    // bundle, choose which row and entry get the photo.
                    NewPromotionModel newPromotionModel = promotionList.get(barcodePos);
                    if (newPromotionModel == null) {
                        newPromotionModel = new NewPromotionModel();
                    }
                    ArrayList<ItemPromotionModel> itemList = newPromotionModel.getPromotions();
                    if (itemList == null) {
                        itemList = new ArrayList<>();
                    }
                    ItemPromotionModel itemPromotionModel = itemList.get(promotionPos);
                    ArrayList<String> promotionPhotoList = itemPromotionModel.getPromotionPhotoList();
                    if (promotionPhotoList == null) {
                        promotionPhotoList = new ArrayList<>();
                    }
                    promotionPhotoList.add(compressFileAddress);
                    itemPromotionModel.setPromotionPhotoList(promotionPhotoList);
                    // After recreation the list view is new, so the whole list is redrawn;
                    // otherwise only the affected row is.
                    if (isReCreate) {
                        promotionAdapter.changeList(promotionList);
                    } else {
                        updateItem(barcodePos);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Deletes photo pos of entry i in row position after confirmation. For a server photo, the
     * text after the last "=" is appended as an id to deleteImageId; a local photo is only removed
     * from the list. The dialog cannot be dismissed by tapping outside.
     */
    public void deletePhoto(final int position, final int i, final int pos) {
        final StringBuilder imagePathBuilder = new StringBuilder();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否删除");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NewPromotionModel promotionModel = promotionList.get(position);
                ArrayList<ItemPromotionModel> itemList = promotionModel.getPromotions();
                if (itemList != null && itemList.size() > i) {
                    ItemPromotionModel itemPromotionModel = itemList.get(i);
                    ArrayList<String> promotionPhotoList = itemPromotionModel.getPromotionPhotoList();
                    String imagePath = promotionPhotoList.get(pos);
                    if (imagePath.contains("http")) {
                        int index = imagePath.lastIndexOf("=");
                        String imageId = imagePath.substring( index + 1);
                        if (!TextUtils.isEmpty(deleteImageId)) {
                            imagePathBuilder.append(deleteImageId).append(",");
                        }
                        imagePathBuilder.append(imageId);
                        deleteImageId = imagePathBuilder.toString();
                    }
                    promotionPhotoList.remove(pos);
                    itemPromotionModel.setPromotionPhotoList(promotionPhotoList);
                    updateItem(position);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * Asks for confirmation and, on OK, removes entry promotionTypeOrder from row pos through
     * deleteItemData.
     */
    public void deleteItem(final int pos, final int promotionTypeOrder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除")
                .setMessage("是否删除本条促销的内容？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItemData(pos, promotionTypeOrder);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
