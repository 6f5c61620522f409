/*
 * Lets the user enter a goods return for one customer: it loads that customer's products from the
 * server, takes a return quantity per product, and keeps a running money total and a badge count
 * up to date. Rows with a quantity are copied into a detail list, which a slide-in panel can show,
 * edit or clear. With returnType TYPE_RETURN_ORDER the detail list and total go back to the
 * calling screen as a result. Otherwise the list is posted to the server, and after a successful
 * save the same button prints a receipt over Bluetooth. The main list and the detail list share
 * model objects, linked by each model's oldPos, and every quantity edit recomputes the totals from
 * the main list.
 */
package com.dorvonor.china.jstx.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dk.view.drop.WaterDrop;
import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CommonRecyclerSimpleTypeAdapter;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;
import com.dorvonor.china.jstx.model.ReturnGoodsModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.BluetoothDeviceTools;
import com.dorvonor.china.jstx.tools.DataUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.other.RecyclerViewCommonDivider;
import com.dorvonor.china.printer.SearchBTActivity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class ReturnGoodsActivity extends NBActivity1 implements View.OnClickListener{

    private Button btn_file;
    private RecyclerView recycler_return;
    private View tv_reupload;
    private WaterDrop noticeDrop;
    private TextView tv_notice;
    private String screentoneName;
    private String screentoneNo;
    private TextView tv_totalAmount;

    private CommonRecyclerSimpleTypeAdapter returnAdapter;
    private CommonRecyclerSimpleTypeAdapter detailAdapter;
    /**
     * Every product row the server returned for this customer, in display order; each row's
     * quantity and costTotal hold the user's current input.
     */
    private ArrayList<ReturnGoodsModel> returnList = new ArrayList<>();
    /**
     * The rows of returnList with a non-empty, non-"0" quantity, rebuilt by getDetailDataAgain;
     * these are the rows that get submitted, returned to the caller or printed.
     */
    private ArrayList<ReturnGoodsModel> returnDetailList = new ArrayList<>();
    private TextView tv_subPlaceReturn;
    private View frame_returnDetail;
    private RecyclerView recycler_returnDetail;
    private View linear_returnDetail;
    private View view_top;
    private View tv_clearDetail;
    private PopupWindow popupWindow;
    private String returnTime;
    private String salesReturnNum;
    /**
     * Becomes true only after a successful create_salesReturn response; from then on quantity
     * fields are disabled and the submit button prints instead.
     */
    private boolean isPrint = false;
    /**
     * Stays 0 when the intent carries no "returnType"; 0 matches neither constant, so no Bluetooth
     * receiver is registered and submit takes the server path, as with TYPE_RETURN.
     */
    private int returnType = 0;
    public static final int TYPE_RETURN = 1;
    public static final int TYPE_RETURN_ORDER = 2;
    private String orderFormId;
    /**
     * Comma-joined returnChildIds of rows left empty or "0", collected only for TYPE_RETURN_ORDER
     * and passed back to the caller.
     */
    private String delReturnChildIds;
    private static final int CODE_RESULT = 99;// 搜索蓝牙请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_goods);
        // Intent data must be read before initView, which puts screentoneName into the title; both
        // adapters are built before loadOrderData so the response has adapters to notify.
        getIntentData();
        initView();
        setReturnAdapterData();
        setReturnDetailAdapterData();
        setListener();
        loadOrderData();
        initBluetooth();
        // The receiver is registered only for TYPE_RETURN, and onDestroy unregisters it under the
        // same test; the two conditions must stay in step.
        if (TYPE_RETURN == returnType) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void handlerCustomMessage(Message msg) {
        // Any custom message reaching this activity restarts the Bluetooth setup; mReceiver sends
        // message 11 to m_handler when the adapter starts turning on.
        initBluetooth();
    }

    /**
     * 初始化蓝牙，并重连之前已连接的设备
     */
    private void initBluetooth() {
        // The Handler is created on the calling thread, the main thread when called from onCreate,
        // so the setup runs there one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取蓝牙Adapter
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {//判断设备是否支持蓝牙，返回null为不支持
                    //是否打开蓝牙，未打开则直接打开
                    if (!adapter.isEnabled()) {
                        // enable() only starts switching Bluetooth on, and the reconnect thread
                        // below starts whether or not that succeeded or the adapter exists.
                        if (adapter.enable()) {
                            //如果没有打开蓝牙就打开蓝牙
                        }
                    }
                }
                // The reconnect attempt runs on a new thread so it does not hold up the main
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //连接之前已连接的蓝牙设备
                        BluetoothDeviceTools.reconnectBluetooth();
                    }
                }).start();
            }
        }, 1000);
    }

    /**
     * 获取传递过来的数据
     */
    private void getIntentData() {
        screentoneNo = getIntent().getStringExtra("screentoneNo");
        screentoneName = getIntent().getStringExtra("screentoneName");
        // getIntExtra returns 0 when the extra is missing.
        returnType = getIntent().getIntExtra("returnType",0);
        orderFormId = getIntent().getStringExtra("orderFormId");
    }

    private void initView() {
        btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setVisibility(View.GONE);
        TextView tv_title = (TextView) findViewById(R.id.client);
        tv_title.setText("退货——"+screentoneName);
        recycler_return = (RecyclerView) findViewById(R.id.recycler_return);
        tv_reupload = findViewById(R.id.tv_reupload);
        noticeDrop = (WaterDrop) findViewById(R.id.noticeDrop);
        tv_totalAmount = (TextView) findViewById(R.id.tv_totalAmount);
        tv_subPlaceReturn = (TextView) findViewById(R.id.tv_subPlaceReturn);
        frame_returnDetail = findViewById(R.id.frame_returnDetail);
        recycler_returnDetail = (RecyclerView) findViewById(R.id.recycler_returnDetail);
        linear_returnDetail = findViewById(R.id.linear_returnDetail);
        view_top = findViewById(R.id.view_top);
        tv_clearDetail = findViewById(R.id.tv_clearDetail);

        // Measuring with UNSPECIFIED specs gives the badge its natural size before layout, so its
        // first child can be sized to fill it.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        noticeDrop.measure(w, h);
        // Assumes the WaterDrop's first child is a TextView; the cast fails otherwise.
        tv_notice = (TextView) noticeDrop.getChildAt(0);
        tv_notice.setHeight(noticeDrop.getMeasuredHeight());
        tv_notice.setWidth(noticeDrop.getMeasuredWidth());
        tv_notice.setGravity(Gravity.CENTER);
        // isPrint is still false here, so the screen starts in submit mode with the clear button
        // shown.
        setUIData(isPrint);
    }

    private void setReturnAdapterData() {
        // Main list adapter; its rows write quantities back through setOrderPlaceData.
        returnAdapter = new CommonRecyclerSimpleTypeAdapter<ReturnGoodsModel>(this, returnList, R.layout.item_add_order) {
            @Override
            public void onBindData(final ReturnGoodsModel model, CommonRecyclerViewHolder holder, int position) {
                bindReturnRow(holder, model, position, false);
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_return.addItemDecoration(new RecyclerViewCommonDivider(getResources().getDimensionPixelSize(R.dimen.divierHeight), getResources().getColor(R.color.divercolor1)));
        recycler_return.setLayoutManager(layoutManager);
        recycler_return.setAdapter(returnAdapter);
    }

    private void setReturnDetailAdapterData() {
        // Detail panel adapter over returnDetailList; its rows write through setDetailOrderData,
        // which also updates the matching main row.
        detailAdapter = new CommonRecyclerSimpleTypeAdapter<ReturnGoodsModel>(this, returnDetailList, R.layout.item_add_order) {
            @Override
            public void onBindData(final ReturnGoodsModel model, CommonRecyclerViewHolder holder, int position) {
                bindReturnRow(holder, model, position, true);
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_returnDetail.addItemDecoration(new RecyclerViewCommonDivider(getResources().getDimensionPixelSize(R.dimen.divierHeight), getResources().getColor(R.color.divercolor1)));
        recycler_returnDetail.setLayoutManager(layoutManager);
        recycler_returnDetail.setAdapter(detailAdapter);
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * A row: the product, its price and the quantity to return. A detail row writes the quantity
     * back through setDetailOrderData, a product row through setOrderPlaceData.
     */
    private void bindReturnRow(CommonRecyclerViewHolder holder, ReturnGoodsModel model, final int position, final boolean detail) {
        holder.setText(R.id.tv_productName, model.getProductName());
        holder.setText(R.id.tv_unitPrice, model.getPrice());
        holder.getSubView(R.id.edt_orderCount).setVisibility(View.GONE);
        EditText edt_returnCount = (EditText) holder.getSubView(R.id.edt_returnCount);
        // Rows are recycled, so the watcher left by the row's previous binding must come off
        // first; otherwise the setText below would fire it and write this row's quantity into
        // another position.
        if (edt_returnCount.getTag() instanceof TextWatcher) {
            edt_returnCount.removeTextChangedListener((TextWatcher) edt_returnCount.getTag());
        }
        // Setting the text while no watcher is attached keeps binding from counting as a user
        // edit.
        edt_returnCount.setText(model.getQuantity());
        // After a saved return (isPrint true) every quantity field is read-only.
        edt_returnCount.setEnabled(!isPrint);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // position is the one captured at bind time, so the write goes to the row shown in
                // this holder.
                if (detail) {
                    setDetailOrderData(position, s.toString());
                } else {
                    setOrderPlaceData(position, s.toString());
                }
            }
        };
        edt_returnCount.addTextChangedListener(watcher);
        edt_returnCount.setTag(watcher);
    }

    /**
     * 根据传递过来的状态修改UI
     *
     * @param isPrint
     */
    private void setUIData(boolean isPrint) {
        if (isPrint) {
            tv_subPlaceReturn.setText("打印");
            tv_clearDetail.setVisibility(View.GONE);
        } else {
            tv_subPlaceReturn.setText("退货");
            tv_clearDetail.setVisibility(View.VISIBLE);
        }
    }

    private double getMultiplayData(String initialPrice, String content){
        // Works on the decimal strings directly, e.g. price "12.50" times quantity "3" gives 37.5;
        // a string BigDecimal cannot parse makes it throw NumberFormatException.
        BigDecimal b1 = new BigDecimal(initialPrice);
        BigDecimal b2 = new BigDecimal(content);
        return b1.multiply(b2).doubleValue();
    }

    private double getAddData(double a, double b){
        // Going through Double.toString keeps the sum decimal, e.g. 0.1 plus 0.2 gives 0.3, not
        // 0.30000000000000004.
        BigDecimal a1 = new BigDecimal(Double.toString(a));
        BigDecimal a2 = new BigDecimal(Double.toString(b));
        return a1.add(a2).doubleValue();
    }

    /**
     * 获取退货生成的详细信息数据
     */
    private void loadOrderData() {
        showProgressDialog("正在加载中...", true);
        HashMap<String, String> data = new HashMap<>();
        data.put("screentoneNo",screentoneNo);
        // orderFormId is sent only when present, which limits the query to that order.
        if (!TextUtils.isEmpty(orderFormId)){
            data.put("orderFormId",orderFormId);
        }
        NBRequest1 request = new NBRequest1();
        // The reply arrives asynchronously in parseResponse, or in netErrorOperation on a network
        // failure.
        request.sendRequest(m_handler,"/app/BaseVisitInfo/get_salesReturnInfo.htk", data, "POST","JSON");
    }

    private void setListener() {
        tv_reupload.setOnClickListener(this);
        frame_returnDetail.setOnClickListener(this);
        tv_subPlaceReturn.setOnClickListener(this);
        tv_clearDetail.setOnClickListener(this);
        view_top.setOnClickListener(this);
    }

    //添加输入框改变后的数据
    private void setOrderPlaceData(int position, String content){
        // Stores the new quantity and line total on the main-list row, then recounts the whole
        // list, so the total never drifts from the rows.
        ReturnGoodsModel returnGoodsModel = returnList.get(position);
        String initialPrice = returnGoodsModel.getPrice();
        if (!TextUtils.isEmpty(initialPrice) && !TextUtils.isEmpty(content)){
            double total = getMultiplayData(initialPrice,content);
            // The line total is stored as the double's string, e.g. "37.5"; an empty price or
            // quantity leaves it empty, so the row drops out of the sum below.
            returnGoodsModel.setCostTotal(""+total);
        }else{
            returnGoodsModel.setCostTotal("");
        }
        returnGoodsModel.setQuantity(content);

        // Every row with a costTotal is added to the total and has its oldPos set to its index;
        // noticeList counts these rows for the badge.
        double totalAmount = 0;
        ArrayList<ReturnGoodsModel> noticeList = new ArrayList<>();
        for (int i = 0; i < returnList.size(); i++) {
            ReturnGoodsModel returnGoods = returnList.get(i);
            String amount = returnGoods.getCostTotal();
            if (!TextUtils.isEmpty(amount)) {
                double v = Double.valueOf(amount);
                totalAmount =getAddData(totalAmount,v) ;
                returnGoods.setOldPos(i);
                noticeList.add(returnGoods);
            }
        }
        // While the detail list is empty the badge counts priced rows; once it holds rows, the
        // badge shows its size, which only getDetailDataAgain or clearOrderData change.
        if (returnDetailList.size()==0){
            if (noticeList.size() != 0) {
                noticeDrop.setText("" + noticeList.size());
                noticeDrop.setVisibility(View.VISIBLE);
            } else {
                noticeDrop.setVisibility(View.INVISIBLE);
            }
        }else{
            noticeDrop.setText("" + returnDetailList.size());
            noticeDrop.setVisibility(View.VISIBLE);
        }
        // Totals under one cent show as "¥ 0.00"; 37.5 shows as "¥ 37.50".
        if (totalAmount < 0.01){
            tv_totalAmount.setText("¥ 0.00");
        }else{
            tv_totalAmount.setText(String.format("¥ %.2f", totalAmount));
        }
    }

    //修改退货价格后的数据更新
    private void setReturnPlaceChangeData(int position, String price){
        ReturnGoodsModel returnGoodsModel = returnList.get(position);
        returnGoodsModel.setPrice(price);
        String quantity = returnGoodsModel.getQuantity();
        if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(quantity)){
            double total = getMultiplayData(price,quantity);
            returnGoodsModel.setCostTotal(""+total);
        }else{
            returnGoodsModel.setCostTotal("");
        }
        double totalAmount = 0;
        ArrayList<ReturnGoodsModel> noticeList = new ArrayList<>();
        for (int i = 0; i < returnList.size(); i++) {
            ReturnGoodsModel model = returnList.get(i);
            String amount = model.getCostTotal();
            if (!TextUtils.isEmpty(amount)) {
                double v = Double.valueOf(amount);
                totalAmount =getAddData( totalAmount,v) ;
                model.setOldPos(i);
                noticeList.add(model);
            }
        }
        if (returnDetailList.size()==0){
            if (noticeList.size() != 0) {
                noticeDrop.setText("" + noticeList.size());
                noticeDrop.setVisibility(View.VISIBLE);
            } else {
                noticeDrop.setVisibility(View.INVISIBLE);
            }
        }else{
            noticeDrop.setText("" + returnDetailList.size());
            noticeDrop.setVisibility(View.VISIBLE);
        }
        if (totalAmount < 0.01){
            tv_totalAmount.setText("¥ 0.00");
        }else{
            tv_totalAmount.setText(String.format("¥ %.2f", totalAmount));
        }
    }

    /**
     * 重新获取退货明细信息的数据
     */
    private void getDetailDataAgain(){
        // The detail list is rebuilt from scratch from returnList, so it always mirrors the
        // current main-list quantities.
        returnDetailList.clear();
        delReturnChildIds = "";
        StringBuilder stringBuilder = new StringBuilder();
        for (ReturnGoodsModel model : returnList) {
            // Only non-empty quantities other than the exact string "0" count; the model object
            // itself is added, so both lists share it.
            if (!TextUtils.isEmpty(model.getQuantity()) && !"0".equals(model.getQuantity())) {
                model.setOldPos(returnList.indexOf(model));
                returnDetailList.add(model);
            }else{
                // For an existing order, rows cleared back to empty or "0" that have a
                // returnChildId are collected for deletion.
                if (returnType==TYPE_RETURN_ORDER){
                    String returnChildId = model.getReturnChildId();
                    if (!TextUtils.isEmpty(returnChildId)){
                        // A comma goes in only once something is written, so ids 7 and 9 give
                        // "7,9".
                        if (!TextUtils.isEmpty(stringBuilder.toString())){
                            stringBuilder.append(",");
                        }
                        stringBuilder.append(returnChildId);
                    }
                }
            }
        }
        delReturnChildIds = stringBuilder.toString();
        // The badge counts the rebuilt detail rows and hides when there are none.
        if (returnDetailList.size() != 0) {
            noticeDrop.setText("" + returnDetailList.size());
            noticeDrop.setVisibility(View.VISIBLE);
        }else{
            noticeDrop.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 提交退货数据
     */
    private void subOrderData() {
        showProgressDialog("退货中...", true);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("screentoneNo", screentoneNo);
        // The user id comes from shared preferences and is "" if never stored.
        map.put("userId", SharedPrefereceHelper.getString("oa_userid",""));
        Gson gson = new Gson();
        // Gson serialises the detail rows, quantities, prices and totals included, as the "data"
        // field.
        String listData = gson.toJson(returnDetailList);
        map.put("data", listData);
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler,"/app/BaseVisitCreate/create_salesReturn.htk", map, "POST", "JSON");
    }

    /**
     * 清除数据
     */
    private void clearOrderData(){
        // Each detail row's oldPos leads back to its main-list row, which is blanked and rebound.
        for (int i = 0; i < returnDetailList.size(); i++) {
            ReturnGoodsModel returnGoodsModel = returnDetailList.get(i);
            int oldPos = returnGoodsModel.getOldPos();
            ReturnGoodsModel oldModel = returnList.get(oldPos);
            oldModel.setCostTotal("");
            oldModel.setQuantity("");
            returnAdapter.notifyItemChanged(oldPos, "");
            // This recomputes the total; the badge still shows the detail count here because the
            // list is cleared only after the loop.
            setOrderPlaceData(oldPos, "");
        }
        // Clearing after the loop and then hiding the badge leaves it hidden once all rows are
        // reset.
        returnDetailList.clear();
        noticeDrop.setVisibility(View.INVISIBLE);
    }

    /**
     * 详情修改数据
     * @param position
     * @param content
     */
    private void setDetailOrderData(int position, String content){
        // Detail edits are written to the detail row and to the main-list row at its oldPos; these
        // are normally the same object, since getDetailDataAgain adds the main list's own models.
        ReturnGoodsModel returnModel = returnDetailList.get(position);
        String initialPrice = returnModel.getPrice();
        returnModel.setQuantity(content);
        int oldPos = returnModel.getOldPos();
        ReturnGoodsModel initModel = returnList.get(oldPos);
        initModel.setQuantity(content);
        if (!TextUtils.isEmpty(initialPrice) && !TextUtils.isEmpty(content)){
            double total = getMultiplayData(initialPrice,content);
            returnModel.setCostTotal(""+total);
            initModel.setCostTotal(""+total);
        }else{
            returnModel.setCostTotal("");
            initModel.setCostTotal("");
        }
        // The main row is rebound so its hidden field shows the new quantity, then
        // setOrderPlaceData recomputes the total and the badge.
        returnAdapter.notifyItemChanged(oldPos, "");
        setOrderPlaceData(oldPos, content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shown after a failed load; retries the same request.
            case R.id.tv_reupload:
                loadOrderData();
                break;
            // Tapping outside the panel closes it and rebuilds the detail list, so edits made
            // there, including zeroed rows, take effect.
            case R.id.view_top:
                linear_returnDetail.setVisibility(View.GONE);
                getDetailDataAgain();
                break;
            case R.id.tv_clearDetail:
                linear_returnDetail.setVisibility(View.GONE);
                clearOrderData();
                break;
            // Rebuilds first so the panel shows current rows; with no rows the tap does nothing,
            // otherwise it toggles the panel.
            case R.id.frame_returnDetail:
                getDetailDataAgain();
                if (returnDetailList.size()==0){

                }else{
                    if (linear_returnDetail.getVisibility() == View.VISIBLE) {
                        linear_returnDetail.setVisibility(View.GONE);
                    } else {
                        detailAdapter.notifyDataSetChanged();
                        linear_returnDetail.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.tv_subPlaceReturn:
                // The button is disabled for one second to absorb double taps.
                tv_subPlaceReturn.setEnabled(false);
                tv_subPlaceReturn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_subPlaceReturn.setEnabled(true);
                    }
                }, 1000);
                // Once the return is saved the same button prints it. Before that it submits.
                if (isPrint){
                    printf();
                    break;
                }
                // The detail list and delReturnChildIds are rebuilt from the latest input before
                // either being returned or submitted.
                getDetailDataAgain();
                // For an existing order nothing is sent here; the caller receives the rows, the
                // amount and the ids to delete, even when there are no rows.
                if (returnType==TYPE_RETURN_ORDER){
                    Intent intent = new Intent();
                    // The shown total loses its currency sign, e.g. "¥ 37.50" becomes "37.50".
                    intent.putExtra("returnGoodsAmount",tv_totalAmount.getText().toString().trim().replace("¥","").trim());
                    intent.putExtra("returnGoodsList",returnDetailList);
                    intent.putExtra("delReturnChildIds",delReturnChildIds);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    // A new return with no rows is refused with a prompt instead of being posted.
                    if (returnDetailList.size()==0){
                        ToastUtils.showToast(this,"请填写退货产品信息");
                    }else {
                        subOrderData();
                    }
                }
                break;
        }
    }

    private void printf(){
        // Prints only over a connected printer.
        if (BluetoothDeviceTools.isConnect()){
            try {
                // Both title and body are encoded as GBK so the Chinese text reaches the printer
                // as that charset.
                byte[] title = "   示例商店\n".getBytes("GBK");
                byte[] content = printerText().getBytes("GBK");
                // 初始化打印机，标题放大打印后恢复正常字号
                BluetoothDeviceTools.printf(DataUtils.byteArraysToBytes(new byte[][]{{0x1b, 0x40},
                        {0x1D, 0x21, 0x11}, title, {0x1D, 0x21, 0x00}, content}));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else{
            // A printer picked in the search comes back RESULT_OK, and onActivityResult prints.
            Toast.makeText(this, "请先连接打印机", Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(this, SearchBTActivity.class), CODE_RESULT);
        }
    }

    /**
     *  打印字符串拼接: the saved return's number and time, and the lines it was submitted with
     */
    private String printerText(){
        // Builds the receipt body from the saved return's fields, the detail rows and the
        // on-screen total.
        int count = 0;
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n");
        buffer.append(String.format("%s%s\n","客户名称：",screentoneName));
        buffer.append(String.format("退货单号：%s\n",salesReturnNum));
        buffer.append(String.format("操作人：%s\n", SharedPrefereceHelper.getString("realname","")));
        buffer.append(String.format("退货时间：%s\n", returnTime));
        buffer.append("----品名------退--单价-金额--\n");
        for (ReturnGoodsModel model : returnDetailList){
            // The first entry returned goes on the item line; any further entries are printed on
            // lines of their own.
            ArrayList<String> values = Tool.getData(model.getProductName(),10);
            // Quantity, price and line total are left-justified in widths 3, 4 and 7, e.g.
            // quantity "3" is written as "3" plus two spaces.
            buffer.append(String.format("%s %-3s %-4s %-7s\n",values.get(0),model.getQuantity(),model.getPrice(),model.getCostTotal()));
            for (int k = 1; k < values.size(); k++){
                buffer.append(values.get(k)).append("\n");
            }
            // Quantities are summed as whole numbers for the returned count.
            count += Integer.parseInt(model.getQuantity());
        }
        buffer.append("-----------------------------\n");
        // The amount is the total shown on screen, without the currency sign.
        buffer.append(String.format("退货数:%-9d 退货金额:%s\n",count,tv_totalAmount.getText().toString().replace("¥","").trim()));
        buffer.append("\n\n\n");
        return buffer.toString();
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        if (object != null) {
            // Which request replied is told apart by its URL, and the same three URLs are handled
            // in both the success and failure branches.
            boolean success = object.optBoolean("success");
            if (success) {
                if (url.equals("/app/BaseVisitInfo/get_salesReturnInfo.htk")) {
                    tv_reupload.setVisibility(View.GONE);
                    recycler_return.setVisibility(View.VISIBLE);
                    JSONArray proArray = object.optJSONArray("msg");
                    // The old rows are dropped before the new ones are added, so a reload replaces
                    // the list.
                    returnList.clear();
                    if (proArray == null || proArray.length() == 0) {
                        ToastUtils.showToast(this, "该终端无进场条码，请添加");
                    } else {
                        int length = proArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject proObj = proArray.optJSONObject(i);
                            ReturnGoodsModel model = JSONToClassUtils.toConverReturnGoods(proObj);
                            returnList.add(model);
                        }
                        returnAdapter.notifyDataSetChanged();
                    }
                } else if (url.equals("/app/BaseVisitCreate/create_salesReturn.htk")) {
                    String msg = object.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showToast(this, msg);
                    } else {
                        ToastUtils.showToast(this, "退货成功");
                    }
                    // The saved return's time and number are kept for printerText.
                    JSONObject obj = object.optJSONObject("o");
                    returnTime = obj.optString("returnTime");
                    salesReturnNum = obj.optString("salesReturnNum");
                    // Rebinding both adapters disables every quantity field, and setUIData
                    // relabels the submit button as print.
                    isPrint = true;
                    returnAdapter.notifyDataSetChanged();
                    detailAdapter.notifyDataSetChanged();
                    setUIData(isPrint);

                }else if (url.equals("/app/BaseVisitInfo/update_order_status.htk")){
                    Toast.makeText(this,object.optString("msg"),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("returnList","");
                    setResult(RESULT_OK,intent);
                    finish();
                }
            } else {
                // A failed load shows the reload view in place of the list.
                if (url.equals("/app/BaseVisitInfo/get_salesReturnInfo.htk")) {
                    ToastUtils.showToast(this, "数据加载异常，请重新加载");
                    tv_reupload.setVisibility(View.VISIBLE);
                    recycler_return.setVisibility(View.GONE);
                }else if (url.equals("/app/BaseVisitCreate/create_salesReturn.htk")){
                    ToastUtils.showToast(this, "退货失败");
                }else if (url.equals("/app/BaseVisitInfo/update_order_status.htk")){
                    ToastUtils.showToast(this, "删除订单失败");
                }
            }
        } else {
            // With no parsable JSON, only the load request gets the reload view; every other
            // request just shows an error toast.
            if (url.equals("/app/BaseVisitInfo/get_salesReturnInfo.htk")) {
                ToastUtils.showToast(this, "数据加载异常，请重新加载");
                tv_reupload.setVisibility(View.VISIBLE);
                recycler_return.setVisibility(View.GONE);
            } else {
                ToastUtils.showToast(this, "数据异常，联系管理员");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration test in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (TYPE_RETURN == returnType) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED: {
                    // Defaults to 0 when the extra is missing, which matches no handled state.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        // Only the turning-on state is acted on; the message sent lets
                        // handlerCustomMessage rerun the reconnect setup.
                        case BluetoothAdapter.STATE_TURNING_ON: {
                            m_handler.getMessageName(m_handler.obtainMessage());
                            m_handler.sendEmptyMessage(11);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    };


    @Override
    protected void netErrorOperation(String url) {
        dismissProgressDialog();
        ToastUtils.showToast(this, "网络异常！！");
        // Only the load request switches to the reload view; a failed submit just shows the toast.
        if (url.equals("/app/BaseVisitInfo/get_salesReturnInfo.htk")) {
            tv_reupload.setVisibility(View.VISIBLE);
            recycler_return.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search or any other request code does nothing, so printing needs another
        // tap.
        if (requestCode == CODE_RESULT && resultCode == RESULT_OK) {// 返回页面打印
            printf();
        }
    }

}
