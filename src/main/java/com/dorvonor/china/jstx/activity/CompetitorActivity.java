/*
 * Shows a form for recording a competitor product during a visit, or for viewing one read-only
 * when a visitUserId extra is passed. Every edit ends up in the single competitorModel: promotion
 * rows and photos are written into it as they change, while the plain text fields are copied in
 * only on submit or on state save. Promotion types and, when a competitorId is given, the stored
 * record are requested from the server and handled in parseResponse. Submitting validates the
 * form, turns the model into an upload object and sends it with new local photos and pending
 * deletions on a worker thread.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.bean.UploadParameterBean;
import com.dorvonor.china.chatnet.FileUploadUtil;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CurrencySingleSelectAdapter;
import com.dorvonor.china.jstx.adapter.VisitProductPictureAdapter;
import com.dorvonor.china.jstx.model.CompetitorModel;
import com.dorvonor.china.jstx.model.CompetitorPromotionModel;
import com.dorvonor.china.jstx.model.CompetitorPromotionUploadModel;
import com.dorvonor.china.jstx.model.CompetitorUploadModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.CommonUtil;
import com.dorvonor.china.jstx.tools.DateUtil;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the date field, the add-row area, the camera icon and the
 * submit button; server replies arrive through parseResponse.
 */
public class CompetitorActivity extends NBActivity1 implements View.OnClickListener {

    /**
     * Codes passed to MyTextWatcher and setInputData to say whether a promotion row's text goes to
     * its price (1) or its effect (2).
     */
    private static final int POSITON_PRICE=1;
    private static final int POSITON_EFFECT=2;
    /**
     * Request code matched in onActivityResult to recognise the camera result.
     */
    private static final int GET_PHOTO_FROM_CAMERA = 99;
    private EditText edt_competitorName;
    private EditText edt_brandName;
    private EditText edt_price;
    private Calendar calendar;
    private TextView tv_productDate;
    private ImageView img_camera;
    private TextView tv_photo;
    private EditText edt_remark;
    private LinearLayout linear_competitorPromotionType;
    private Button btn_file;
    private String clientOrDotId;
    private int dataType;
    private VisitProductPictureAdapter picAdapter;
    private CurrencySingleSelectAdapter typeAdapter;
    private String visitUserId;
    private String competitorId;
    private String competitorName;
    private String visit_no;
    /**
     * Promotion types shown in the picker, each rebuilt in parseResponse as an object with "name"
     * and "id" keys; empty until the type request succeeds.
     */
    private ArrayList<JSONObject> promotionTypeList = new ArrayList<>();
    /**
     * Full path the camera was told to write to; kept in the saved state because the activity may
     * be destroyed while the camera app is in front.
     */
    private String defaultPath;
    /**
     * Folder for the camera's full-size shot, which onActivityResult deletes after making its own
     * copy.
     */
    private String saveDir = Environment.getExternalStorageDirectory() + File.separator + "rndchina" + File.separator + "competitorPicture" + File.separator;
    /**
     * Folder for the processed copies that end up in the photo list and get uploaded.
     */
    private String compressAddress = CommonUtil.getSDPath() + File.separator + "VisitCompressPicture" + File.separator + "competitorPicture" + File.separator;
    private ArrayList<CompetitorModel> uploadList=new ArrayList<>();
    /**
     * Single holder of the form's data, shared by every method here; replaced by the parcelled
     * copy when the activity is recreated.
     */
    private CompetitorModel competitorModel = new CompetitorModel();
    private boolean isReCreate=false; // 是否是重新创建，拍照后Activity被回收重建时需要刷新界面
    /**
     * Comma-separated ids of server images the user removed, e.g. "7,42"; sent with the upload
     * under the key deleteImageId.
     */
    private  String deleteImageId="";
    /**
     * Comma-separated promotion_id values of stored promotion rows deleted on this screen, sent
     * with the upload as deleteId; rows that were never saved have no id and add nothing here.
     */
    private  String  deleteId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competitor);
        // The processed-photo folder is created up front so later copies written by
        // onActivityResult have a place to go.
        File file=new File(compressAddress);
        if(!file.exists()||!file.isDirectory()){
            file.mkdirs();
        }
        // State must be restored before initView, which builds the photo grid and the promotion
        // rows from competitorModel.
        if(savedInstanceState!=null){
            isReCreate=true;
            competitorModel=savedInstanceState.getParcelable("object");
            defaultPath=savedInstanceState.getString("defaultPath");
            deleteImageId=savedInstanceState.getString("deleteImageId");
            deleteId=savedInstanceState.getString("deleteId");
            Log.d("competitorModelString",competitorModel.toString());
        }
        // initCalendar runs after initView because it writes into tv_productDate, which initView
        // looks up.
        initView();
        initCalendar();

    }
    /**
     * Fills the date field with today's date. The same Calendar is later moved by the date picker,
     * so the dialog reopens on the last chosen day. The month is 0-based as Calendar gives it and
     * is handed to DateUtil unchanged.
     */
    private void initCalendar() {
        calendar=Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);// 当前年份
        int month = calendar.get(Calendar.MONTH);// 月份(0-11)
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String stringDate = DateUtil.getStringDate(year,month,day);
        tv_productDate.setText(stringDate);
    }
    private void initView() {
        // Promotion types are requested up front so the type picker usually has data; if it has
        // none, a tap on a type field requests them again.
        loadPromotionType();
        // Intent extras decide the mode: a competitorId means an existing record is loaded for
        // editing, and a visitUserId makes the screen read-only further down.
        clientOrDotId = getIntent().getStringExtra("clientOrDotId");
        dataType = getIntent().getIntExtra("dataType", 1);
        visit_no = getIntent().getStringExtra("visit_no");
        competitorId = getIntent().getStringExtra("competitorId");
        competitorName = getIntent().getStringExtra("competitorName");
        visitUserId = getIntent().getStringExtra("visitUserId");
        // The stored record is only fetched when an id was passed; its fields reach the views
        // later through setUIdata.
        if(!TextUtils.isEmpty(competitorId)){
            loadCompetitorInfo();
        }
        btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setText("完成");
        TextView client = (TextView) findViewById(R.id.client);
        if(TextUtils.isEmpty(competitorName)){
            client.setText("竞品");
        }else {
            client.setText("竞品-"+competitorName);
        }
        edt_competitorName = (EditText) findViewById(R.id.edt_competitorName);
        edt_brandName = (EditText) findViewById(R.id.edt_brandName);
        edt_price = (EditText) findViewById(R.id.edt_price);
        edt_remark = (EditText) findViewById(R.id.edt_remark);
        tv_productDate = (TextView) findViewById(R.id.tv_productDate);
        img_camera = (ImageView) findViewById(R.id.img_camera);
        tv_photo= (TextView) findViewById(R.id.tv_photo);
        LinearLayout linear_addPromotion= (LinearLayout) findViewById(R.id.linear_addPromotion);
        linear_competitorPromotionType = (LinearLayout) findViewById(R.id.linear_CompetitorPromotionType);
        // The grid adapter starts with the restored photos, or with an empty list on a fresh
        // start.
        ArrayList<String> photoList = competitorModel.getPhotoList();
        if(photoList==null){
            photoList=new ArrayList<String>();
        }
        MyGridView gv_picture= (MyGridView) findViewById(R.id.gv_picture);
        picAdapter=new VisitProductPictureAdapter(this,photoList);
        gv_picture.setAdapter(picAdapter);
        // Tapping a photo opens the full-screen preview at that position, passing the model's
        // current photo list.
        gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> picList = competitorModel.getPhotoList();
                Intent intent=new Intent(CompetitorActivity.this, DynamicMattersFullImagePreview.class);
                intent.putExtra("photos",picList);
                intent.putExtra("position",position);
                startActivity(intent);
            }

        });
        // A long press asks for confirmation before removing a photo; read-only mode detaches this
        // listener further down.
        gv_picture.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder=new AlertDialog.Builder(CompetitorActivity.this);
                builder.setMessage("是否删除");
                builder.setCancelable(false);

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<String> imgList = competitorModel.getPhotoList();
                        StringBuilder imagePathBuilder=new StringBuilder();
                        String path = imgList.get(position);
                        // Only server images have an id to report: for a path ending in "=42" the
                        // id is "42", and with deleteImageId already "7" it becomes "7,42". Local
                        // files are just dropped from the list.
                        if(path!=null&&path.contains("http")){
                            int index = path.lastIndexOf("=");
                            String imageId = path.substring(index + 1);
                            if(!TextUtils.isEmpty(deleteImageId)){
                                imagePathBuilder.append(deleteImageId).append(",");
                            }
                            imagePathBuilder.append(imageId);
                            deleteImageId=imagePathBuilder.toString();
                        }
                        // The model's list and the adapter are updated together so the grid
                        // matches what will be uploaded.
                        imgList.remove(position);
                        competitorModel.setPhotoList(imgList);
                        picAdapter.changeData(imgList);
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.create().show();

                return true;
            }
        });
        // The form opens with one empty promotion row, or with the restored rows after recreation.
        // A new row is added to typeList too, so row index and list index match.
        ArrayList<CompetitorPromotionModel> restoredTypeList = competitorModel.getTypeList();
        if(isReCreate&&restoredTypeList!=null&&restoredTypeList.size()>0){
            for (int i = 0; i < restoredTypeList.size(); i++) {
                addPromotionLayout(restoredTypeList.get(i),false);
            }
        }else {
            addPromotionLayout(new CompetitorPromotionModel(),true);
        }
        btn_file.setOnClickListener(this);
        linear_addPromotion.setOnClickListener(this);
        tv_productDate.setOnClickListener(this);
        img_camera.setOnClickListener(this);
        // With a visitUserId the form becomes read-only: key listeners are removed so the fields
        // take no typing, and date picking, photo deletion, adding rows and submitting are all
        // switched off.
        if(!TextUtils.isEmpty(visitUserId)){
            edt_competitorName.setKeyListener(null);
            edt_brandName.setKeyListener(null);
            edt_price.setKeyListener(null);
            edt_remark.setKeyListener(null);
            tv_productDate.setOnClickListener(null);
            gv_picture.setOnItemLongClickListener(null);
            linear_addPromotion.setVisibility(View.GONE);
            btn_file.setVisibility(View.GONE);
        }
    }



    /**
     * Asks the server for the stored record with this id; parseResponse fills competitorModel from
     * the reply and then pushes it to the views through setUIdata.
     */
    private void loadCompetitorInfo() {
        HashMap<String,String> data=new HashMap<>();
        data.put("competitionId",competitorId);
        NBRequest1 request=new NBRequest1();
        request.sendRequest(m_handler,"/app/BaseVisitInfo/getCompetitionInfo.htk",data,"POST","JSON");
    }

    /**
     * Fetches the promotion type list without parameters; parseResponse replaces promotionTypeList
     * with the result.
     */
    private void loadPromotionType() {
        NBRequest1 request1=new NBRequest1();
        request1.sendRequest(m_handler,"/app/BaseVisitInfo/getPromotionType.htk",null,"GET","JSON");
    }



    /**
     * Inflates one promotion row and fills it from model. With addObj true the model is also
     * appended to competitorModel's typeList, keeping row and list positions in step; callers pass
     * false when the model is already in that list, as when restoring or rebuilding rows.
     */
    private void addPromotionLayout(CompetitorPromotionModel model,boolean addObj) {
        View promotionView = LayoutInflater.from(this).inflate(R.layout.competitor_promotion_layout, null);
        linear_competitorPromotionType.addView(promotionView);
        if(addObj){
            ArrayList<CompetitorPromotionModel> typeList = competitorModel.getTypeList();
            if(typeList==null){
                typeList=new ArrayList<>();
            }
            typeList.add(model);
            competitorModel.setTypeList(typeList);
        }
        EditText edt_effect= (EditText) promotionView.findViewById(R.id.edt_effect);
        EditText edt_promotionPrice= (EditText) promotionView.findViewById(R.id.edt_promotionPrice);
        TextView tv_promotionType= (TextView) promotionView.findViewById(R.id.tv_promotionType);
        // The row's text is set before setViewOnClickListener attaches the watchers, so filling
        // the row does not run through setInputData.
        edt_effect.setText(model.getPromotionEffect());
        edt_promotionPrice.setText(model.getPromotionPrice());
        tv_promotionType.setText(model.getPromotionType());
        // Every row is rebound, not only the new one, because labels and captured indices depend
        // on position.
        setViewOnClickListener();
    }



    /**
     * Re-binds every promotion row from its current position. Each delete, type-picker and text
     * listener captures the row's index i, so this must run after any row is added or removed;
     * otherwise listeners on later rows would keep pointing at their old positions in typeList.
     */
    private void setViewOnClickListener() {
        int childCount = linear_competitorPromotionType.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final int finalI=i;
            View view = linear_competitorPromotionType.getChildAt(i);
            TextView tv_add= (TextView) view.findViewById(R.id.tv_add);
            // Rows after the first are labelled with their index, e.g. the third row reads
            // "新增促销2"; the first row keeps its layout label.
            if(i!=0){
                tv_add.setText("新增促销"+i);
            }
            EditText edt_effect= (EditText) view.findViewById(R.id.edt_effect);
            EditText edt_promotionPrice= (EditText) view.findViewById(R.id.edt_promotionPrice);
            final TextView tv_promotionType= (TextView) view.findViewById(R.id.tv_promotionType);
            // Editing handlers are attached only when the screen is editable; the else branch
            // locks the row instead.
            if(TextUtils.isEmpty(visitUserId)){
                TextView tv_delete= (TextView) view.findViewById(R.id.tv_delete);
                tv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting row finalI: a stored row's promotion_id is appended to
                        // deleteId, e.g. "5" then "5,9", and the row is removed from typeList and
                        // from the layout at the same index before all rows are rebound.
                        ArrayList<CompetitorPromotionModel> typeList = competitorModel.getTypeList();
                        CompetitorPromotionModel model=typeList.get(finalI);
                        String id = model.getPromotionInfoId();
                        if(!TextUtils.isEmpty(id)){
                            StringBuilder builder=new StringBuilder();
                            if(!TextUtils.isEmpty(deleteId)){
                                builder.append(deleteId).append(",");
                            }
                            builder.append(id);
                            deleteId=builder.toString();
                        }
                        typeList.remove(finalI);
                        linear_competitorPromotionType.removeViewAt(finalI);
                        setViewOnClickListener();
                    }
                });
                // 先移除旧的监听，避免删除后旧下标的监听继续写入
                Object oldEffectWatcher = edt_effect.getTag(R.id.edt_effect);
                if(oldEffectWatcher instanceof TextWatcher){
                    edt_effect.removeTextChangedListener((TextWatcher) oldEffectWatcher);
                }
                Object oldPriceWatcher = edt_promotionPrice.getTag(R.id.edt_promotionPrice);
                if(oldPriceWatcher instanceof TextWatcher){
                    edt_promotionPrice.removeTextChangedListener((TextWatcher) oldPriceWatcher);
                }
                // New watchers carry the row's current index. They are kept in view tags under the
                // field ids so the next rebind can find and remove them.
                MyTextWatcher effectWatcher = new MyTextWatcher(i,POSITON_EFFECT);
                MyTextWatcher priceWatcher = new MyTextWatcher(i,POSITON_PRICE);
                edt_effect.setTag(R.id.edt_effect, effectWatcher);
                edt_promotionPrice.setTag(R.id.edt_promotionPrice, priceWatcher);
                edt_effect.addTextChangedListener(effectWatcher);
                edt_promotionPrice.addTextChangedListener(priceWatcher);
                tv_promotionType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty type list means the earlier request failed or has not answered
                        // yet; the tap starts another load instead of opening an empty picker.
                        if(promotionTypeList.size()==0){
                            ToastUtils.showToast(CompetitorActivity.this,"促销类型为空，请重新点击类型选择进行加载！！");
                            loadPromotionType();
                            return;
                        }
                        // A fresh adapter is made for each dialog and kept in a field so okClick
                        // and the item listener read the same selection.
                        typeAdapter = new CurrencySingleSelectAdapter(CompetitorActivity.this,promotionTypeList);
                        DialogUtils.showSelectAlertDialog(CompetitorActivity.this, "选择促销类型", new DialogUtils.DialogClickCallBack() {
                            @Override
                            public void cancleClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void okClick(Dialog dialog) {
                                // The chosen type's name is written both to the row's label and to
                                // the row's model at finalI; the type's id is not stored.
                                int currentPosition = typeAdapter.getCurrentPosition();
                                JSONObject object = promotionTypeList.get(currentPosition);
                                tv_promotionType.setText(object.optString("name"));
                                ArrayList<CompetitorPromotionModel> typeList = competitorModel.getTypeList();
                                CompetitorPromotionModel model = typeList.get(finalI);
                                model.setPromotionType(object.optString("name"));
                                dialog.dismiss();
                            }
                        }, typeAdapter, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // 点击改变Dialog数值
                                if (typeAdapter.getCurrentPosition() != position) {
                                    typeAdapter.setCurrentPosition(position);
                                    typeAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }else {
                // Read-only rows lose keyboard input and their delete control, and get no watchers
                // or type picker.
                edt_effect.setKeyListener(null);
                edt_promotionPrice.setKeyListener(null);
                view.findViewById(R.id.tv_delete).setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
//            生产日期
            case R.id.tv_productDate:
                DialogUtils.showAndSetDateDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The shared calendar is moved too, so the next picker starts at the
                        // chosen date.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        String stringDate = DateUtil.getStringDate(year, monthOfYear, dayOfMonth);
                        tv_productDate.setText(stringDate);
                    }
                },calendar);
                break;
            case R.id.linear_addPromotion:
                // New rows start empty and are appended to typeList so indices stay aligned with
                // the layout.
                addPromotionLayout(new CompetitorPromotionModel(),true);
                break;
//                照片
            case R.id.img_camera:
                getPictureFromCamera();
                break;
//                提交资料
            case  R.id.btn_file:
                    // checkDataIsOk copies the form into competitorModel, which uploadData reads;
                    // the upload starts only when every required field is filled.
                    if (checkDataIsOk()) {
                        uploadData();
                    }

                break;
            default:
                break;
        }
    }



    /**
     * Builds a CompetitorUploadModel from competitorModel and posts it together with the new local
     * photos. It reads only the model, so it must run after checkDataIsOk has copied the text
     * fields in.
     */
    private void uploadData() {
        final CompetitorUploadModel uploadModel =new CompetitorUploadModel();
        final String competition_id = competitorModel.getCompetition_id();
        final String competitorName = competitorModel.getCompetitorName();
        final String brandName = competitorModel.getBrandName();
        if (TextUtils.isEmpty(competitorName)) {
            ToastUtils.showToast(CompetitorActivity.this, "竞品名称不能为空！！");
        }else if(TextUtils.isEmpty(brandName)){
            ToastUtils.showToast(CompetitorActivity.this, "竞品品牌不能为空！！");
        }
        else {
            // dataType 1, which is also the default when the extra is missing, keys the record to
            // the customer. Any other value sends clientOrDotId as screentone_no.
            if(1 == dataType){
                uploadModel.setCustomer_id(clientOrDotId);
            }else {
                uploadModel.setScreentone_no(clientOrDotId);
            }
            // A record without competition_id is new and is stamped with the creating employee; an
            // existing one gets the updating employee. Both come from the stored oa_userid, or an
            // empty string if none is stored.
            if(TextUtils.isEmpty(competition_id)){
                uploadModel.setCreate_emp_id(SharedPrefereceHelper.getString("oa_userid", ""));
            }else {
                uploadModel.setUpdate_emp_id(SharedPrefereceHelper.getString("oa_userid", ""));
            }
            uploadModel.setCompetition_id(competition_id);
            uploadModel.setVisit_no(visit_no);
            uploadModel.setCompetition_name(competitorName);
            uploadModel.setTrademark_name(brandName);
            uploadModel.setProduced_time(competitorModel.getProductDate());
            uploadModel.setRemark(competitorModel.getRemark());
            uploadModel.setPrice(competitorModel.getPrice());
            // Each promotion row is mapped field by field in list order; a missing typeList leaves
            // the promotion list unset.
            final ArrayList<CompetitorPromotionModel> typeList = competitorModel.getTypeList();
            if(typeList!=null) {
                ArrayList<CompetitorPromotionUploadModel> list=new ArrayList<CompetitorPromotionUploadModel>();
                for (int i = 0; i < typeList.size(); i++) {
                    CompetitorPromotionUploadModel   itemUploadModel=new CompetitorPromotionUploadModel();
                    CompetitorPromotionModel  model=typeList.get(i);
                    itemUploadModel.setCompetition_id(model.getCompetition_id());
                    itemUploadModel.setPromotion_effect(model.getPromotionEffect());
                    itemUploadModel.setPromotion_price(model.getPromotionPrice());
                    itemUploadModel.setPromotion_type(model.getPromotionType());
                    itemUploadModel.setPromotion_id(model.getPromotionInfoId());
                    list.add(itemUploadModel);
                }
                uploadModel.setPromotion(list);
            }

            // Server images, whose paths contain "http", are already stored and are skipped. Each
            // local file becomes an upload entry named after its file name up to the first dot,
            // e.g. ".../IMG_1.jpg" gives "IMG_1", and these names are also joined with commas into
            // imageName.
            ArrayList<String> uploadPhotoList = competitorModel.getPhotoList();
            final  ArrayList<UploadParameterBean> fileList=new ArrayList<UploadParameterBean>();
            if(uploadPhotoList!=null) {
                StringBuilder imageBuilder=new StringBuilder();
                for (int j = 0; j < uploadPhotoList.size(); j++) {
                    String imagePath = uploadPhotoList.get(j);
                    if(!imagePath.contains("http")){
                        UploadParameterBean bean=new UploadParameterBean();
                        int index = imagePath.lastIndexOf("/");
                        String  imageName = imagePath.substring(index+1);
                        String[] split1 = imageName.split("\\.");
                        imageBuilder.append(split1[0]);
                        bean.setFileName(split1[0]);
                        if(j!=uploadPhotoList.size()-1){
                            imageBuilder.append(",");
                        }
                        bean.setFilePath(imagePath);
                        bean.setFileType("image");
                        fileList.add(bean);
                    }
                }
                uploadModel.setImageName(imageBuilder.toString());
            }

            // The upload runs on a worker thread so the network call stays off the main thread;
            // dialog and toast work is posted back with runOnUiThread.
            showProgressDialog("正在上传中...", true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Gson gson=new Gson();
                    // The model travels as one JSON string under "data", next to the two
                    // comma-separated deletion lists; fileList supplies the image files.
                    String dataJson = gson.toJson(uploadModel);
                    HashMap<String,String> dataMap=new HashMap<String, String>();
                    dataMap.put("data",dataJson);
                    dataMap.put("deleteImageId",deleteImageId);
                    dataMap.put("deleteId",deleteId);
                    String   result = FileUploadUtil.uploadFileGetInfo(NetConstants.UPLOAD_COMPETITOR_CONTENT, dataMap, fileList, m_handler);
                    // An empty result is treated as a network failure. Otherwise the body must be
                    // JSON with a boolean success and, on failure, an optional msg that is shown
                    // to the user.
                    if (!TextUtils.isEmpty(result)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                        JSONObject object=null;
                        try {
                            object=new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToastOnMainThread("数据解析出错,请联系管理员");
                            return;
                        }
                        if(object==null){
                            showToastOnMainThread("数据解析出错,请联系管理员");
                            return;
                        }
                        boolean success = object.optBoolean("success");
                        if(success){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                            showToastOnMainThread("上传成功");
                            // On success the caller receives RESULT_OK and the screen closes.
                            Intent intent=new Intent();
                            setResult(RESULT_OK,intent);
                            finish();
                            finish();
                        }else {
                            if(!Tool.isEmpty(object.optString("msg"))){
                                showToastOnMainThread(object.optString("msg"));
                            }else {
                                showToastOnMainThread("上传失败！！");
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
     * Lets the worker thread show a short toast by posting it to the main thread.
     */
    private void showToastOnMainThread(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CompetitorActivity.this, title, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Checks the required fields in order (name, brand, date, price) and stops at the first empty
     * one with a toast, then copies the text fields into competitorModel. The submit button is
     * disabled for 1000 ms on each call, which blocks further taps for that time. Price is trimmed
     * before its check, so spaces alone count as empty; remark is optional.
     */
    private boolean checkDataIsOk() {
        btn_file.setEnabled(false);
        btn_file.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_file.setEnabled(true);
            }
        },1000);
        String brandName = edt_brandName.getText().toString().toString();
        String competitorName = edt_competitorName.getText().toString().toString();
        String date = tv_productDate.getText().toString().toString();
        String price = edt_price.getText().toString().trim();
        if(TextUtils.isEmpty(competitorName)){
            ToastUtils.showToast(this,"请填写竞品名称");
            return false;
        }else if(TextUtils.isEmpty(brandName)){
            ToastUtils.showToast(this,"请填写竞品品牌名称");
            return false;
        }else if(TextUtils.isEmpty(date)){
            ToastUtils.showToast(this,"请填写生产日期");
            return false;
        }else if(TextUtils.isEmpty(price)){
            ToastUtils.showToast(this,"请填写价格");
            return false;
        }
        competitorModel.setRemark(edt_remark.getText().toString().trim());
        competitorModel.setPrice(price);
        competitorModel.setBrandName(brandName);
        competitorModel.setProductDate(date);
        competitorModel.setCompetitorName(competitorName);

        return true;
    }

    /**
     * Launches the camera to write a full-size photo to a fresh path under saveDir. isReCreate is
     * reset first, so only a recreation that happens while the camera is open makes
     * onActivityResult refresh the whole form.
     */
    private void getPictureFromCamera() {
        isReCreate=false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 判断内存卡是否存在
            try {
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);// 调用android自带的照相机
                // The target path is remembered in defaultPath; onActivityResult reads it back,
                // through the saved state if the activity was recreated meanwhile.
                defaultPath=saveDir+Tool.createPhotoName();
                File file = new File(defaultPath);
                Uri imageUri = Uri.fromFile(file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(CompetitorActivity.this,
                        "没有找到储存目录", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(CompetitorActivity.this,
                    "没有储存卡", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Copies the text fields into competitorModel before parcelling it, since unlike promotion
     * rows and photos they are not written into the model as they change. The camera path and both
     * deletion lists are saved too, so pending deletions survive recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        String brandName = edt_brandName.getText().toString().toString();
        String competitorName = edt_competitorName.getText().toString().toString();
        String date = tv_productDate.getText().toString().toString();
        String price = edt_price.getText().toString().trim();
        String remark = edt_remark.getText().toString().trim();
        competitorModel.setCompetitorName(competitorName);
        competitorModel.setBrandName(brandName);
        competitorModel.setProductDate(date);
        competitorModel.setPrice(price);
        competitorModel.setRemark(remark);
        outState.putParcelable("object",competitorModel);
        outState.putString("defaultPath",defaultPath);
        outState.putString("deleteImageId",deleteImageId);
        outState.putString("deleteId",deleteId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case GET_PHOTO_FROM_CAMERA:
                if(resultCode==RESULT_OK){
                    // The camera's full-size file is processed into a new file under
                    // compressAddress and then deleted; only the new path goes into the photo
                    // list.
                    String compressFileAddress = compressAddress+File.separator+Tool.createPhotoName();
                    CommonUtil.dealImage1(defaultPath,compressFileAddress,1000,1000);
                    // 删除原本图片
                    new File(defaultPath).delete();
                    ArrayList<String> pathList = competitorModel.getPhotoList();
                    if(pathList==null){
                        pathList=new ArrayList<String>();
                    }
                    pathList.add(compressFileAddress);
                    competitorModel.setPhotoList(pathList);
                    picAdapter.changeData(pathList);
                    // After a recreation the text fields were not filled from the restored model,
                    // so setUIdata writes them back together with the rows and photos.
                    if(isReCreate){
                        setUIdata();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pushes competitorModel into every view. The promotion layout is cleared and rebuilt with
     * addObj false, so typeList itself is not duplicated.
     */
    private void setUIdata() {
        edt_price.setText(competitorModel.getPrice());
        edt_competitorName.setText(competitorModel.getCompetitorName());
        edt_brandName.setText(competitorModel.getBrandName());
        tv_productDate.setText(competitorModel.getProductDate());
        edt_remark.setText(competitorModel.getRemark());
        linear_competitorPromotionType.removeAllViews();
        ArrayList<CompetitorPromotionModel> typeList = competitorModel.getTypeList();
        if(typeList!=null) {
            for (int i = 0; i < typeList.size(); i++) {
                CompetitorPromotionModel model = typeList.get(i);
                addPromotionLayout(model,false);
            }
        }
        ArrayList<String> photoList = competitorModel.getPhotoList();
        // In read-only mode the camera icon is hidden: the section stays with a "图片" label when
        // photos exist, otherwise the whole camera area disappears.
        if(!TextUtils.isEmpty(visitUserId)){
            if(photoList!=null&&photoList.size()!=0){
                tv_photo.setText("图片");
                img_camera.setVisibility(View.GONE);
            }else {
                findViewById(R.id.linear_camera).setVisibility(View.GONE);
            }
        }
        picAdapter.changeData(photoList);
    }

    /**
     * Writes a row's typed text into the promotion model at typePos; inputPos picks the field, and
     * any other code changes nothing. typePos must be a valid typeList index, which
     * setViewOnClickListener keeps true by rebinding after each deletion.
     */
    private void setInputData(String content,int typePos,int inputPos) {
        ArrayList<CompetitorPromotionModel> typeList = competitorModel.getTypeList();
        CompetitorPromotionModel model = typeList.get(typePos);
        if(inputPos==POSITON_EFFECT){
            model.setPromotionEffect(content);
        }
        if(inputPos==POSITON_PRICE){
            model.setPromotionPrice(content);
        }
    }

    /**
     * Handles both server requests, told apart by URL. A reply without success is ignored except
     * for promotion types, which prompt the user to reload.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        String  url = request.getUrl();
        JSONObject object=request.getJSONObject();
        JSONArray array =null;
        if(object!=null){
          boolean success = object.optBoolean("success");
            if(success){
                try {
                    // Each type item keeps only its name and id, e.g. type_name "A" and type_id
                    // "1" become name "A" and id "1"; the old list is cleared first so a reload
                    // replaces it.
                    if(url.equals("/app/BaseVisitInfo/getPromotionType.htk")){
                        array = object.optJSONArray("msg");
                        promotionTypeList.clear();
                        if(array!=null){
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject object2 = new JSONObject();
                                JSONObject object1 = array.optJSONObject(i);
                                object2.put("name", object1.optString("type_name"));
                                object2.put("id", object1.optString("type_id"));
                                promotionTypeList.add(object2);
                            }
                        }
                    }else if(url.equals("/app/BaseVisitInfo/getCompetitionInfo.htk")){
                        // Every element of msg writes into the same competitorModel, so with
                        // several elements the last one's values win.
                        array = object.optJSONArray("msg");
                        if(array!=null){
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject competitorObj = array.optJSONObject(i);
                                competitorModel.setBrandName(competitorObj.optString("trademark_name"));
                                competitorModel.setCompetition_id(competitorObj.optString("competition_id"));
                                competitorModel.setCompetitorName(competitorObj.optString("competition_name"));
                                competitorModel.setPrice(competitorObj.optString("price"));
                                competitorModel.setProductDate( competitorObj.optString("produced_time"));
                                competitorModel.setRemark(competitorObj.optString("remark"));
                                // image_id is a comma-separated id list; "3,5" becomes two paths,
                                // VISIT_IMAGE_DOWNLOAD followed by "3" and by "5".
                                String image_id = competitorObj.optString("image_id");
                                if(!TextUtils.isEmpty(image_id)){
                                    String[] split = image_id.split(",");
                                    int imageLength = split.length;
                                    ArrayList<String> imagePathList=new ArrayList<String>();
                                    for (int x = 0; x < imageLength; x++) {
                                        String imagePath = NetConstants.VISIT_IMAGE_DOWNLOAD + split[x];
                                        imagePathList.add(imagePath);
                                    }
                                    competitorModel.setPhotoList(imagePathList);
                                }
                                // Stored promotions replace typeList only when the reply has a
                                // promotion array; otherwise the initial empty row stays.
                                JSONArray promotionArray = competitorObj.optJSONArray("promotion");
                                ArrayList<CompetitorPromotionModel> models=new ArrayList<CompetitorPromotionModel>();
                                if(promotionArray!=null){
                                    int proLength = promotionArray.length();
                                    for (int k = 0; k < proLength; k++) {
                                        JSONObject promotionObj = promotionArray.optJSONObject(k);
                                        CompetitorPromotionModel   model=new CompetitorPromotionModel();
                                        model.setPromotionEffect(promotionObj.optString("promotion_effect"));
                                        model.setPromotionPrice( promotionObj.optString("promotion_price"));
                                        model.setCompetition_id(promotionObj.optString("competition_id"));
                                        model.setPromotionInfoId(promotionObj.optString("promotion_id"));
                                        model.setPromotionType( promotionObj.optString("promotion_type"));
                                        models.add(model);
                                    }
                                    competitorModel.setTypeList(models);
                                }
                            }
                        }
                        // setUIdata then rebuilds the form from the model, even when msg was
                        // missing.
                        setUIdata();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                if(url.equals("/app/BaseVisitInfo/getPromotionType.htk")){
                    ToastUtils.showToast(this,"数据加载错误，请重新加载！！");
                }
            }
        }

    }

    /**
     * Forwards each finished edit of one promotion field to setInputData. Its row index is fixed
     * at creation, which is why setViewOnClickListener swaps the watchers out on every rebind.
     */
    class MyTextWatcher implements TextWatcher {
        private int typePos;
        private int inputPos;
        public MyTextWatcher(int typePos,int inputPos) {
            this.typePos=typePos;
            this.inputPos=inputPos;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setInputData(s.toString(),typePos,inputPos);
        }
    }
}
