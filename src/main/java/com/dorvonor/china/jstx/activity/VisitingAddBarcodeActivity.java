/*
 * Loads the product barcodes for the screentoneNo passed in the intent, lets the user filter them,
 * pick them and enter prices, then uploads the picks and returns the saved rows to the caller.
 * productData holds every loaded model. showProductData holds the currently shown subset of those
 * same objects. selectMap and selectBarcodeList track which models are picked, and
 * screeentoneBarcode keeps the product numbers that were already set when the list loaded. Control
 * runs from onCreate to the load request and its reply in parseResponse, then through user edits,
 * then through the finish button to checkData, upLoadBarcode and the save reply, which sets the
 * result and finishes.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.BarcodeContentModel;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.view.CustomEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replies from both requests arrive in parseResponse or netErrorOperation, overridden from
 * NBActivity1, and are told apart only by their URL string.
 */
public class VisitingAddBarcodeActivity extends NBActivity1 implements View.OnClickListener{

    private ListView lv_barcodeContent;
    private TextView tv_title;
    private Button btn_file;
    private View tv_reupload;
    private EditText edt_barcodeInput;
    private ImageView img_clear;

    private ListCommonAdapter barcodeAdapter;

    /**
     * Both lists hold the same model instances, so a price typed while a filter is active changes
     * the model in productData as well.
     */
    private List<BarcodeContentModel> productData = new ArrayList<>();
    private List<BarcodeContentModel> showProductData = new ArrayList<>();
    // 选择的productBarcode
    private List<BarcodeContentModel> selectBarcodeList = new ArrayList<>();
    // 原始的条码
    private List<String> screeentoneBarcode = new ArrayList<>();
    /**
     * Each loaded model gets an entry at load time; convert reads it on every bind to decide
     * whether the price row and marker are visible.
     */
    private HashMap<BarcodeContentModel,Boolean> selectMap = new HashMap<>();

    private String screentoneNo;
    /**
     * Rebuilt by checkData as a comma-separated list of product numbers that were set at load but
     * are no longer picked; it is the empty string when there are none.
     */
    private String deleteProductNos; // 删除的条码

    /**
     * Column codes passed to MyTextWatcher and compared in setBarcodeMessage to choose which price
     * of the model to write.
     */
    private int  FINAL_PRICE_POS = 1;
    private int  INITIAL_PRICE_POS = 2;

    /**
     * True while the search box holds text, false after it is cleared.
     */
    private boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visiting_add_barcode);

        // screentoneNo must be read before loadBarCodeData posts it, and the adapter is attached
        // before the request so the reply can refresh it.
        getIntentData();
        initView();
        setDataAdapter();
        loadBarCodeData();
        setListener();
    }

    private void getIntentData() {
        screentoneNo = getIntent().getStringExtra("screentoneNo");
    }

    private InputMethodManager imm;

    private void initView() {
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        lv_barcodeContent = (ListView) findViewById(R.id.lv_barcodeContent);
        tv_title = (TextView) findViewById(R.id.client);
        btn_file = (Button) findViewById(R.id.btn_file);
        tv_reupload = findViewById(R.id.tv_reupload);
        tv_title.setText("进场条码");
        btn_file.setText("完成");
        edt_barcodeInput = (EditText) findViewById(R.id.edt_barcodeInput);
        img_clear = (ImageView) findViewById(R.id.img_clear);
    }

    private void setDataAdapter() {
        // The adapter is bound to showProductData itself, so refilling that list and calling
        // notifyDataSetChanged is how every view here is refreshed.
        barcodeAdapter = new ListCommonAdapter<BarcodeContentModel>(this,showProductData, R.layout.item_add_barcode) {
            @Override
            public void convert(ListCommonViewHolder holder, final BarcodeContentModel itemModel, final int position) {
               final View linear_price = holder.getView(R.id.linear_price);
                final CustomEditText edt_final_price = (CustomEditText) holder.getView(R.id.edt_final_price);
                final CustomEditText edt_initial_price = (CustomEditText) holder.getView(R.id.edt_initial_price);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                TextView view_select = (TextView) holder.getView(R.id.view_select);
                View linear_check = holder.getView(R.id.linear_check);

                // On every bind the previous watcher is replaced by one that writes into
                // showProductData at this position. The setText calls below fire it, so a price
                // that is empty or the text "null" is written back to the model as "".
                replacePriceWatcher(edt_final_price, position, FINAL_PRICE_POS);
                replacePriceWatcher(edt_initial_price, position, INITIAL_PRICE_POS);

                String final_price = itemModel.getFinal_price();
                String initial_price = itemModel.getInitial_price();
                if(!TextUtils.isEmpty(final_price) && !"null".equals(final_price)){
                    edt_final_price.setText(final_price);
                }else{
                    edt_final_price.setText("");
                }
                if(!TextUtils.isEmpty(initial_price) && !"null".equals(initial_price)){
                    edt_initial_price.setText(initial_price);
                }else{
                    edt_initial_price.setText("");
                }

                String product_name = itemModel.getProduct_name();
                tv_name.setText(product_name);
                // A true entry shows the price inputs and the selected marker; false hides both.
                Boolean selected = selectMap.get(itemModel);
                if (selected){
                    linear_price.setVisibility(View.VISIBLE);
                    view_select.setVisibility(View.VISIBLE);
                }else {
                    linear_price.setVisibility(View.GONE);
                    view_select.setVisibility(View.GONE);
                }
                // 点击
                linear_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is taken before toggling, so a model is removed only if
                        // present and added only if absent, which keeps selectBarcodeList free of
                        // duplicates.
                        int listPos = selectBarcodeList.indexOf(itemModel);
                        // The toggle direction comes from the row's current visibility, not from
                        // selectMap; the two agree because both are set together here and on bind.
                        if (linear_price.getVisibility() == View.VISIBLE){
                            selectMap.put(itemModel,false);
                            if(-1 != listPos){
                                selectBarcodeList.remove(listPos);
                            }
                            linear_price.setVisibility(View.GONE);
                        }else {
                            selectMap.put(itemModel,true);
                            linear_price.setVisibility(View.VISIBLE);
                            if(-1 == listPos){
                                selectBarcodeList.add(itemModel);
                            }
                        }
                        // Rebinding all rows makes view_select follow the new selectMap value,
                        // which this handler does not set directly.
                        barcodeAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        lv_barcodeContent.setAdapter(barcodeAdapter);
    }

    /**
     * Also called from the reload view; the reply is handled in parseResponse under the same URL.
     */
    private void loadBarCodeData() {
        showProgressDialog("加载中...",true);
        HashMap<String, String> data = new HashMap<>();
        data.put("screentoneNo",screentoneNo);

        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler,"/app/BaseVisitInfo/get_productBarcodes.htk",data,"POST","JSON");
    }

    private void setListener() {
        btn_file.setOnClickListener(this);
        img_clear.setOnClickListener(this);
        tv_reupload.setOnClickListener(this);

        edt_barcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text rebuilds showProductData from productData. Input with a Chinese
                // character matches names by plain substring. Any other input is uppercased and
                // matched against the uppercased PinYinUtil.getPingYin result for each name, so
                // lower- and upper-case letters match alike.
                String content = edt_barcodeInput.getText().toString();
                if(!Tool.isEmpty(content)){
                    isSearch = true;
                    showProductData.clear();
                    img_clear.setVisibility(View.VISIBLE);
                    if(isHaveChina(content)){
                        for (int i = 0; i < productData.size(); i++) {
                            BarcodeContentModel model = productData.get(i);
                            if(model.getProduct_name().contains(content)){
                                showProductData.add(model);
                            }
                        }
                    }else {
                        for (int i = 0; i < productData.size(); i++) {
                            BarcodeContentModel model = productData.get(i);
                            String l = PinYinUtil.getPingYin(model.getProduct_name()).toUpperCase();
                            String tempStr = content.toUpperCase();
                            if(l.contains(tempStr)){
                                showProductData.add(model);
                            }
                        }
                    }
                    barcodeAdapter.notifyDataSetChanged();
                }else {
                    // An empty box restores the full list and hides the clear icon and the
                    // keyboard; the clear icon relies on this branch.
                    isSearch = false;
                    img_clear.setVisibility(View.GONE);
                    edt_barcodeInput.clearFocus();
                    hideInput(); // 软键盘
                    showProductData.clear();
                    showProductData.addAll(productData);
                    barcodeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    // 是否包含中文字符
    public  boolean isHaveChina(String text){
        boolean result = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean b_result = String.valueOf(c).matches("[\u4e00-\u9fa5]");
            if(b_result){
                result = true;
                break;
            }
        }

        return result;
    }

    // 隐藏软键盘
    private void hideInput(){
        // The keyboard is hidden only while the input manager reports itself active.
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(edt_barcodeInput.getWindowToken(),0);
        }
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        try {
            String url = request.getUrl();
            // The progress dialog is dismissed before the body is parsed, whichever request this
            // reply answers.
            dismissProgressDialog();
            JSONObject object = request.getJSONObject();
            if(null !=object){
                if(object.optBoolean("success")){
                    if(url.equals("/app/BaseVisitInfo/get_productBarcodes.htk")){
                        // A successful load shows the list and hides the reload view.
                        setViewStatus(true);
                        JSONArray array = object.optJSONArray("msg");

                        // All five collections are cleared before refilling, so a reload through
                        // the reload view does not add duplicates or keep stale selections.
                        productData.clear();
                        selectBarcodeList.clear();
                        screeentoneBarcode.clear();
                        showProductData.clear();
                        selectMap.clear();

                        if (null != array){
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject data = array.optJSONObject(i);

                                BarcodeContentModel model = new BarcodeContentModel();
                                model.setId(data.optString("id"));
                                model.setInitial_price(data.optString("initialPrice"));
                                model.setFinal_price(data.optString("finalPrice"));
                                // Creator id and name come from stored preferences, not from the
                                // server reply.
                                model.setCreate_emp_id(SharedPrefereceHelper.getString("oa_userid",""));
                                model.setCreate_emp_name(SharedPrefereceHelper.getString("realname",""));
                                String product_name = data.optString("productName");
                                String product_no = data.optString("productNo");
                                model.setProduct_no(product_no);
                                model.setProduct_name(product_name);

                                // A row whose productNo is non-empty counts as already set: it
                                // starts picked, and its number is kept in screeentoneBarcode so
                                // checkData can later detect its removal.
                                if (!TextUtils.isEmpty(product_no)){
                                    selectMap.put(model,true);
                                    selectBarcodeList.add(model);
                                    screeentoneBarcode.add(product_no);
                                }else {
                                    selectMap.put(model,false);
                                }
                                productData.add(model);
                                showProductData.add(model);
                            }
                            barcodeAdapter.notifyDataSetChanged();
                        }
                    }else if(url.equals("/app/BaseVisitCreate/save_productBarcode.htk")){
                        ToastUtils.showToast(this,object.optString("msg"));

                        // The save reply uses snake_case keys under "o", unlike the camelCase keys
                        // of the load reply.
                        JSONArray array = object.optJSONArray("o");
                        ArrayList<BarcodeContentModel> models = new ArrayList<>();
                        if(null != array){
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                BarcodeContentModel contentModel = new BarcodeContentModel();
                                JSONObject newObj = array.optJSONObject(i);
                                contentModel.setProduct_name(newObj.optString("product_name"));
                                contentModel.setId(newObj.optString("id"));
                                contentModel.setProduct_no(newObj.optString("product_no"));
                                contentModel.setFinal_price(newObj.optString("final_price"));
                                contentModel.setInitial_price(newObj.optString("initial_price"));
                                contentModel.setTaste(newObj.optString("taste"));
                                models.add(contentModel);
                            }

                        }
                        Intent intent = new Intent();
                        intent.putExtra("barcodes",models);
                        // "delProductNo" is added only when checkData recorded at least one
                        // removed number.
                        if (!TextUtils.isEmpty(deleteProductNos)){
                            intent.putExtra("delProductNo",deleteProductNos);
                        }
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }
                }else{
                    // A reply with success false shows a message for either URL, but only a failed
                    // load switches to the reload view.
                    if(url.equals("/app/BaseVisitInfo/get_productBarcodes.htk")){
                        ToastUtils.showToast(this,"进场条码加载失败请重新加载！！");
                        setViewStatus(false);
                    }else if(url.equals("/app/BaseVisitCreate/save_productBarcode.htk")){
                        ToastUtils.showToast(this,"上传失败！！");
                    }
                }
            }else{
                // Without a JSON body, only the load request gives feedback; a save reply of this
                // kind leaves the screen unchanged after the dialog closes.
                if(url.equals("/app/BaseVisitInfo/get_productBarcodes.htk")){
                    ToastUtils.showToast(this,"数据加载错误，请联系管理员或重新加载！！");
                    setViewStatus(false);
                }
            }

        } catch (Exception e) {

        }
    }

    @Override
    protected void netErrorOperation(String url) {
        // After a network failure, a failed load switches to the reload view, while a failed save
        // only closes the dialog.
        super.netErrorOperation(url);
        dismissProgressDialog();
        if(url.equals("/app/BaseVisitInfo/get_productBarcodes.htk")){
            setViewStatus(false);
        }
    }

    /**
     * The list and the reload view are never shown together.
     */
    private void setViewStatus(boolean isLoadSuccess) {
        lv_barcodeContent.setVisibility(isLoadSuccess?View.VISIBLE:View.GONE);
        tv_reupload.setVisibility(!isLoadSuccess?View.VISIBLE:View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_file:
                // The button is disabled for 1000 ms so taps within that second do not start a
                // second upload; it is re-enabled whether or not checkData passes.
                btn_file.setEnabled(false);
                btn_file.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btn_file.setEnabled(true);
                    }
                },1000);
                if(checkData()){
                    upLoadBarcode();
                }
                break;
            case R.id.img_clear:
                // Clearing the text fires the search watcher's empty branch, which restores the
                // full list.
                edt_barcodeInput.setText("");
                break;
            case R.id.tv_reupload:
                loadBarCodeData();
                break;
        }
    }

    /**
     * Must run right after checkData, which computes the deleteProductNos sent here; the picked
     * models are sent as one JSON string built by Gson.
     */
    private void upLoadBarcode() {
        showProgressDialog("上传中...",true);
        HashMap<String, String> upMap = new HashMap<>();

        upMap.put("screentoneNo", screentoneNo);
        upMap.put("deleteProductNos",deleteProductNos);

        Gson gson = new Gson();
        String barcodeStr = gson.toJson(selectBarcodeList);
        upMap.put("data",barcodeStr);
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler,"/app/BaseVisitCreate/save_productBarcode.htk",upMap,"POST","JSON");
    }

    /**
     * Fails when nothing is picked, or at the first picked model with an empty initial price,
     * naming it in a toast. The final price is never required. On success each number in
     * screeentoneBarcode is checked against the picks. For example, loaded numbers A and B with
     * only A still picked leave deleteProductNos as "B".
     */
    private boolean checkData() {

        boolean passed = true;
        // Reset on every check so numbers from an earlier attempt are not sent twice.
        deleteProductNos = "";
        if(selectBarcodeList.size() != 0){
            for (int j = 0; j < selectBarcodeList.size(); j++) {
                BarcodeContentModel barcodeModel = selectBarcodeList.get(j);
                String initial_price = barcodeModel.getInitial_price();
                if(TextUtils.isEmpty(initial_price)){
                    ToastUtils.showToast(this,"请填写"+ barcodeModel.getProduct_name()+"的进货价");
                    passed = false;
                    return passed;
                }
            }

            if(screeentoneBarcode.size() != 0){
                for (int i = 0; i < screeentoneBarcode.size(); i++) {
                    String screentonBarcodeNo = screeentoneBarcode.get(i);
                    checkBarcodeIsDelete(screentonBarcodeNo,selectBarcodeList);

                }
                return passed;
            }

        }else{
            passed = false;
            ToastUtils.showToast(this,"请选择要添加的进场条码");
        }

        return  passed;
    }

    // 检查查询的条码是否是删除的条码
    private void checkBarcodeIsDelete(String screentonBarcodeNo, List<BarcodeContentModel> selectBarcodeList) {
        for (int j = 0; j < selectBarcodeList.size(); j++) {
            BarcodeContentModel barcodeModel = selectBarcodeList.get(j);
            String product_no = barcodeModel.getProduct_no();
            if(!TextUtils.isEmpty(product_no)){
                if(screentonBarcodeNo.equals(product_no)){
                    return;
                }
            }
        }
        // 如果执行到这里说明是删除的selectBarcodeList
        StringBuilder stringBuilder = new StringBuilder();
        // The comma is added only between entries, so two removals A and C give "A,C".
        if(!TextUtils.isEmpty(deleteProductNos)){
            stringBuilder.append(deleteProductNos).append(",");
        }
        stringBuilder.append(screentonBarcodeNo);
        deleteProductNos = stringBuilder.toString();
    }

    private void setBarcodeMessage(String inputContent, int pos,int colum) {
        // pos is the row position at bind time, so it indexes showProductData, the filtered list,
        // and not productData.
        BarcodeContentModel editModel = showProductData.get(pos);
        if(colum == FINAL_PRICE_POS){
            editModel.setFinal_price(inputContent);
        }else if(colum == INITIAL_PRICE_POS){
            editModel.setInitial_price(inputContent);
        }

    }

    private void replacePriceWatcher(TextView edit, int position, int colum) {
        // The watcher is stored as a view tag keyed by the view's own id. When a recycled row view
        // is bound to another position, the old watcher is removed first; otherwise typing would
        // also write into the model of the row the view showed before.
        Object old = edit.getTag(edit.getId());
        if (old instanceof TextWatcher) {
            edit.removeTextChangedListener((TextWatcher) old);
        }
        MyTextWatcher watcher = new MyTextWatcher(position, colum);
        edit.addTextChangedListener(watcher);
        edit.setTag(edit.getId(), watcher);
    }

    private class MyTextWatcher implements TextWatcher{
        private int pos;
        private int colum;
        public MyTextWatcher(int position,int editColum){
            pos = position;
            colum = editColum;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputContent = s.toString();
            // An empty edit is passed on as "", which clears that price on the model, so clearing
            // the initial price makes checkData reject the row.
            if(TextUtils.isEmpty(s.toString())){
                inputContent = "";
            }
            setBarcodeMessage(inputContent,pos,colum);
        }
    }
}
