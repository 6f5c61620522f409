/*
 * Lets the user enter order and return quantities per product for one visit to a terminal, totals
 * them, saves the order to the server and then prints a receipt on a Bluetooth printer. Products,
 * the previous balance and any order already saved come from a POST request whose reply arrives in
 * parseResponse, which fills orderList and the footer row. Each edit in a product row goes through
 * setOrderPlaceData, which updates that model's totals and recomputes the footer sums, the
 * receivable amount and, through setBalance, the balance. Tapping the complete button gathers the
 * non-empty rows with getDetailDataAgain and submits them; a successful save sets isPrint, which
 * locks the inputs and turns the same button into a print action. A broadcast receiver and a
 * delayed Bluetooth start try to reconnect the printer while the screen is alive.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CommonRecyclerMoreTypeAdapter;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;
import com.dorvonor.china.jstx.model.ItemBarcode;
import com.dorvonor.china.jstx.model.OrderPlaceModel;
import com.dorvonor.china.jstx.model.ReturnGoodsModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.ArithTools;
import com.dorvonor.china.jstx.tools.BluetoothDeviceTools;
import com.dorvonor.china.jstx.tools.DataUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.other.RecyclerViewCommonDivider;
import com.dorvonor.china.printer.SearchBTActivity;
import com.dorvonor.china.view.CustomEditText;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本次订单
 */

public class PlaceOrderActivity extends NBActivity1 implements View.OnClickListener{

    private RecyclerView recycler_order;
    private CommonRecyclerMoreTypeAdapter orderAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list for the adapter; the adapter shows one more position after it, the footer with
     * the totals, the paid amount and the remark.
     */
    private ArrayList<OrderPlaceModel> orderList = new ArrayList<>();
    private View tv_reupload;// 重新加载
    private View linear_content;// 内容区域
    private Button btn_file;
    /**
     * View types returned by getItemViewType: 9 selects the product row layout and 10 the footer
     * layout.
     */
    private static final int VIEW_NORMAL = 9;
    private static final int VIEW_FOOTVIEW = 10;
    /**
     * Tell setOrderPlaceData which field of a row changed; unrelated to the request codes below,
     * which share the values 1 and 2.
     */
    private static final int EDIT_PLACE_COUNT = 1,EDIT_RETURN_COUNT = 2;
    private EditText edt_amountPay, edt_remark;
    /**
     * Footer views, assigned only when the footer row is bound, so they are null until then; the
     * load reply and setUIData check them for null for that reason.
     */
    private TextView tv_placeCount, tv_returnCount, tv_receivableAmount, tv_lastBalance, tv_balanceAmount;
    private TextView tv_compelete, tv_title;
    private static final int REQUEST_ADD_BARCODE = 1;
    private static final int REQUEST_RETURN_GOODS = 2;
    /**
     * Filled from the return-goods screen result in onActivityResult.
     */
    private String returnGoodsAmount, delReturnChildIds;
    private ArrayList<ReturnGoodsModel> returnGoodsList;
    private TextView tv_returnGoods;
    /**
     * Visit parameters read once from the launching intent in getIntentData and sent with the load
     * request; screentoneName also appears in the title and on the receipt.
     */
    private String screentoneNo;
    private String signNo;
    private String visitNo;
    private String screentoneName;
    /**
     * Comma-separated orderFormChildId values of rows left without counts, rebuilt by
     * getDetailDataAgain before each submit and sent as delOrderFormChildIds.
     */
    private String delOrderFormChildIds;
    /**
     * Empty until a load or save reply supplies one; when set, a submit with no rows offers to
     * clear the saved order instead of only warning.
     */
    private String orderFormId;
    /**
     * Rows with a non-zero order or return count; these are the rows submitted and printed.
     */
    private ArrayList<OrderPlaceModel> orderDetailList = new ArrayList<>();
    private static final int CODE_RESULT = 99;// 搜索蓝牙请求码
    /**
     * False while editing; set true after a successful save, from then on the inputs are locked
     * and the complete button prints.
     */
    private boolean isPrint = false;
    public static final int TYPE_RETURN = 1;// 首次下单
    public static final int TYPE_RETURN_VISITING = 2;// 重复下单
    /**
     * Read from the intent with default 0; TYPE_RETURN_VISITING hides the barcode button and makes
     * setBack hand orderList back to the caller.
     */
    private int returnType;
    /**
     * Both set from the save reply and printed in the receipt header.
     */
    private String orderNum;
    private String creatOrderTime;

    /**
     * The order of calls matters: getIntentData supplies screentoneName and returnType for
     * initView, the adapter must exist before the load reply fills orderList, and the receiver
     * registered here is released in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_place_order);
        getIntentData();
        initView();
        setOrderAdapterData();
        loadOrderData();
        setListener();
        initBluetooth();
        // 注册广播相关
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    /**
     * Any message routed here re-runs initBluetooth; the receiver below posts one when the adapter
     * starts turning on.
     */
    @Override
    protected void handlerCustomMessage(Message msg) {
        initBluetooth();
    }

    /**
     * Waits one second, turns the adapter on if it is off, then reconnects the printer on a new
     * thread so the connection attempt does not block the main thread. A device with no Bluetooth
     * adapter skips the enable step but still tries to reconnect.
     */
    private void initBluetooth(){
        // 开启蓝牙（耗时操作）
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                // 蓝牙开启
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null){
                    if (!bluetoothAdapter.isEnabled()){
                        // enable only starts the switch-on; a true result means it began, not that
                        // the adapter is already on.
                        boolean isOpen = bluetoothAdapter.enable();
                        if (isOpen){
                            // 开启成功
                        }
                    }
                }
                // 连接蓝牙打印机
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothDeviceTools.reconnectBluetooth();
                    }
                }).start();
            }
        },1000);
    }

    // 广播接收器
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // 蓝牙状态变化
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            // 蓝牙正在开启，重新连接打印机
                            m_handler.getMessageName(m_handler.obtainMessage());
                            // Handing the reconnect to m_handler keeps it on the handler's path
                            // rather than doing it inside the broadcast; STATE_OFF is ignored.
                            m_handler.sendEmptyMessage(11);
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Missing string extras stay null; a missing returnType becomes 0, which matches neither order
     * type constant.
     */
    private void getIntentData(){
        screentoneNo = getIntent().getStringExtra("screentoneNo");
        signNo = getIntent().getStringExtra("signNo");
        visitNo = getIntent().getStringExtra("visitNo");
        screentoneName = getIntent().getStringExtra("screentoneName");
        returnType = getIntent().getIntExtra("returnType",0);
    }

    /**
     * The barcode button is offered only when returnType is not TYPE_RETURN_VISITING. setUIData
     * runs here with isPrint false; the footer edits are still null, so only the button label is
     * set.
     */
    private void initView(){
        btn_file = (Button) findViewById(R.id.btn_file);
        if (TYPE_RETURN_VISITING == returnType){
            btn_file.setVisibility(View.GONE);
        }else{
            btn_file.setText("进场条码");
            btn_file.setVisibility(View.VISIBLE);
        }
        tv_title = (TextView) findViewById(R.id.client);
        tv_title.setText("下订单—"+screentoneName);
        recycler_order = (RecyclerView) findViewById(R.id.recycler_order);
        tv_reupload = findViewById(R.id.tv_reupload);
        linear_content = findViewById(R.id.linear_content);
        tv_compelete = (TextView) findViewById(R.id.tv_compelete);
        recycler_order.setNestedScrollingEnabled(false);
        setUIData(isPrint);
    }

    /**
     * One adapter serves two layouts: product rows bound from orderList and a single footer row
     * that holds the totals and the payment fields.
     */
    private void setOrderAdapterData(){
        orderAdapter = new CommonRecyclerMoreTypeAdapter<OrderPlaceModel>(this,orderList) {
            @Override
            protected int getItemLayoutViewId(int viewType) {
                if (viewType == VIEW_NORMAL){
                    return R.layout.item_add_order;
                }else{
                    return R.layout.recycler_footview_order;
                }
            }

            @Override
            public int getItemViewType(int position) {
                // The position equal to orderList.size(), one past the last product, is the
                // footer; with 3 products, positions 0 to 2 are rows and 3 is the footer.
                return position == orderList.size() ? VIEW_FOOTVIEW : VIEW_NORMAL;
            }

            @Override
            public void onBindData(final OrderPlaceModel model, CommonRecyclerViewHolder holder, final int position) {
                // The same footer test is repeated here because onBindData is called for both view
                // types.
                if (position != orderList.size()){
                    holder.setText(R.id.tv_productName,model.getProductName());
                    holder.setText(R.id.tv_unitPrice,model.getPrice());
                    final CustomEditText edt_orderCount = (CustomEditText) holder.getSubView(R.id.edt_orderCount);
                    final CustomEditText edt_returnCount = (CustomEditText) holder.getSubView(R.id.edt_returnCount);
                    String orderCount = model.getQuantity();
                    String returnCount = model.getReturnCount();
                    // 下单数量
                    edt_orderCount.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // A cleared field counts as 0, so the row total drops to 0 instead of
                            // Double.valueOf failing on an empty string.
                            String content = s.toString();
                            if (TextUtils.isEmpty(content)){
                                content = "0";
                            }
                            if (edt_orderCount.getTag() == model) setOrderPlaceData(position,content,EDIT_PLACE_COUNT);
                        }
                    });

                    // 退货数量
                    edt_returnCount.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Same rule for the return count: an empty field sets that row's
                            // return total to 0.
                            String content = s.toString();
                            if (TextUtils.isEmpty(content)){
                                content = "0";
                            }
                            if (edt_returnCount.getTag() == model) setOrderPlaceData(position,content,EDIT_RETURN_COUNT);
                        }
                    });

                    // The watchers are attached before the text is set, so setting the loaded
                    // counts immediately runs setOrderPlaceData. Row totals and the footer sums
                    // are derived on first bind. A reused row keeps the watchers of the product it
                    // showed before; the tag lets only those of the product it shows now write.
                    edt_orderCount.setTag(model);
                    edt_returnCount.setTag(model);
                    edt_orderCount.setText(orderCount);
                    edt_returnCount.setText(returnCount);
                    // After a save the counts can no longer be focused or edited; the else branch
                    // reopens them for rows bound while still editing.
                    if (isPrint){
                        edt_orderCount.setFocusable(false);
                        edt_orderCount.setFocusableInTouchMode(false);
                        edt_returnCount.setFocusable(false);
                        edt_returnCount.setFocusableInTouchMode(false);
                    }else{
                        edt_orderCount.setFocusable(true);
                        edt_orderCount.setFocusableInTouchMode(true);
                        edt_returnCount.setFocusable(true);
                        edt_returnCount.setFocusableInTouchMode(true);
                    }
                }else{
                    // Caching the footer views lets setOrderPlaceData, setBalance, subOrderData
                    // and printerText read and write them; if the footer is bound again these
                    // references move to the new views.
                    tv_placeCount = (TextView) holder.getSubView(R.id.tv_placeCount);
                    tv_returnCount = (TextView) holder.getSubView(R.id.tv_returnCount);
                    edt_amountPay = (EditText) holder.getSubView(R.id.edt_amountPay);
                    tv_receivableAmount = (TextView) holder.getSubView(R.id.tv_receivableAmount);
                    tv_lastBalance = (TextView) holder.getSubView(R.id.tv_lastBalance);
                    tv_balanceAmount = (TextView) holder.getSubView(R.id.tv_balanceAmount);
                    edt_remark = (EditText) holder.getSubView(R.id.edt_remark);
                    // Typing the paid amount only recomputes the balance; the footer sums and the
                    // receivable amount stay as they are.
                    edt_amountPay.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String content = s.toString();
                            if (TextUtils.isEmpty(content)){
                                content = "0";
                            }
                            setBalance(content);
                        }
                    });
                }
            }
        };

        orderAdapter.setIsOneMore(true);
        layoutManager = new LinearLayoutManager(this);
        recycler_order.addItemDecoration(new RecyclerViewCommonDivider(getResources().
                getDimensionPixelSize(R.dimen.divierHeight),
                getResources().getColor(R.color.divercolor1)));
        recycler_order.setLayoutManager(layoutManager);
        recycler_order.setAdapter(orderAdapter);
    }

    /**
     * 计算挂账金额与结余
     * @param content
     */
    private void setBalance(String content){
        try {
            // 上次挂账
            String lastBalance = tv_lastBalance.getText().toString().trim();
            if (TextUtils.isEmpty(lastBalance)){
                lastBalance = "0";
            }
            // 本次应收
            String receivableAmount = tv_receivableAmount.getText().toString().trim();
            if (TextUtils.isEmpty(receivableAmount)){
                receivableAmount = "0";
            }
            double middle = ArithTools.add(Double.valueOf(receivableAmount),Double.valueOf(lastBalance));
            // 挂账金额
            double balance = ArithTools.sub(middle,Double.valueOf(content));
            tv_balanceAmount.setText(balance+"");
        }catch (NumberFormatException e){

        }
    }

    /**
     * 加载订货数据
     */
    private void loadOrderData(){
        showProgressDialog("正在加载中...",true);
        HashMap<String,String> data = new HashMap<>();
        data.put("screentoneNo",screentoneNo);
        data.put("visitNo",visitNo);
        data.put("signNo",signNo);
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler,"/app/BaseVisitInfo/selectProductdb.htk",data,"POST","JSON");
    }

    private void setListener(){
        tv_reupload.setOnClickListener(this);
        tv_compelete.setOnClickListener(this);
        btn_file.setOnClickListener(this);
    }

    /**
     * Called from the row watchers with the row's position and its new text. It updates one model,
     * re-sums one footer total over every row, then re-sums every row's difference into the
     * receivable amount and recomputes the balance with the current paid amount.
     */
    private void setOrderPlaceData(int position,String content,int editType){
        OrderPlaceModel orderPlaceModel = orderList.get(position);
        String initialPrice = orderPlaceModel.getPrice();
        if (EDIT_PLACE_COUNT == editType){
            String returnCostTotal = orderPlaceModel.getReturnCostTotal();
            orderPlaceModel.setQuantity(content);
            // Example: price 2.5 and count 4 give a cost total of 10.0; a row with no price always
            // totals 0.
            double orderTotal = TextUtils.isEmpty(initialPrice) ? 0 : ArithTools.mul(Double.valueOf(initialPrice),Double.valueOf(content));
            orderPlaceModel.setCostTotal(orderTotal+"");
            // 计算差值
            String difference = getDifference(orderTotal+"",returnCostTotal);
            orderPlaceModel.setDifference(String.valueOf(difference));
            double orderTotalAmount = 0;
            for (int i = 0; i < orderList.size(); i++){
                OrderPlaceModel model = orderList.get(i);
                String amount = model.getCostTotal();
                if(!TextUtils.isEmpty(amount)){
                    double v = Double.valueOf(amount);
                    orderTotalAmount = ArithTools.add(orderTotalAmount, v);
                    // Only rows that already have a cost total get their list index recorded.
                    model.setOldPos(i);
                }
            }
            // A sum under 0.01 shows as 0.0, so an empty order or a tiny floating remainder shows
            // zero; the return sum below uses 0.00 instead.
            if (orderTotalAmount<0.01){
                tv_placeCount.setText("0.0");
            }else{
                tv_placeCount.setText(orderTotalAmount+"");
            }
        }else{
            orderPlaceModel.setReturnCount(content);
            // The order total set earlier is reused; it is empty if the count was never edited,
            // and getDifference then treats it as 0.
            String costTotal = orderPlaceModel.getCostTotal();
            double returnTotal = TextUtils.isEmpty(initialPrice) ? 0 : ArithTools.mul(Double.valueOf(initialPrice),Double.valueOf(content));
            orderPlaceModel.setReturnCostTotal(returnTotal+"");
            // 计算差值
            String difference = getDifference(costTotal,returnTotal + "");
            orderPlaceModel.setDifference(difference);
            double returnTotalAmount = 0;
            for (int i = 0; i < orderList.size(); i++){
                OrderPlaceModel model = orderList.get(i);
                String amount = model.getReturnCostTotal();
                if (!TextUtils.isEmpty(amount)){
                    double v = Double.valueOf(amount);
                    returnTotalAmount = ArithTools.add(returnTotalAmount,v);
                }
            }
            if (returnTotalAmount < 0.01){
                tv_returnCount.setText("0.00");
            }else{
                tv_returnCount.setText(returnTotalAmount+"");
            }
        }
        // The receivable amount is the sum of every row's order total minus return total; rows
        // never edited have no difference and add nothing.
        double balanceAmount = 0;
        for (int j = 0; j < orderList.size(); j++){
            OrderPlaceModel placeModel = orderList.get(j);
            String singleDiff = placeModel.getDifference();
            if (!TextUtils.isEmpty(singleDiff)) {
                balanceAmount = ArithTools.add(balanceAmount, Double.valueOf(singleDiff));
            }
        }
        tv_receivableAmount.setText(balanceAmount+"");
        // Re-running setBalance keeps the balance in step when counts change, not only when the
        // paid amount is typed.
        String actualAmount = edt_amountPay.getText().toString().trim();
        if (TextUtils.isEmpty(actualAmount)){
            actualAmount = "0";
        }
        setBalance(actualAmount);
    }

    /**
     * 计算订单金额与退货金额的差值
     * @param costTotal 订单金额
     * @param returnTotal 退货金额
     * @return
     */
    private String getDifference(String costTotal, String returnTotal){
        double difference;
        if (!TextUtils.isEmpty(costTotal)) {
            if (!TextUtils.isEmpty(returnTotal)) {
                difference = ArithTools.sub(Double.valueOf(costTotal), Double.valueOf(returnTotal));
            } else {
                difference = ArithTools.sub(Double.valueOf(costTotal), 0);
            }
        }else {
            if (!TextUtils.isEmpty(returnTotal)) {
                difference = ArithTools.sub(0, Double.valueOf(returnTotal));
            } else {
                difference = ArithTools.sub(0, 0);
            }
        }
        return String.valueOf(difference);
    }

    // 重新获取详情
    private void getDetailDataAgain(){
        // Both results are rebuilt from scratch on each tap, so a row edited back to 0 since the
        // last tap moves to the delete list.
        orderDetailList.clear();
        delOrderFormChildIds = "";
        StringBuilder stringBuilder = new StringBuilder();
        for (OrderPlaceModel model : orderList){
            if ((!TextUtils.isEmpty(model.getQuantity()) && !"0".equals(model.getQuantity()))
                    || (!TextUtils.isEmpty(model.getReturnCount()) && !"0".equals(model.getReturnCount())) ){
                orderDetailList.add(model);
            }else{
                String orderFormChildId = model.getOrderFormChildId();
                if (!TextUtils.isEmpty(orderFormChildId)){
                    if (!TextUtils.isEmpty(stringBuilder.toString())){
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(orderFormChildId);
                }
            }
        }
        delOrderFormChildIds = stringBuilder.toString();
    }

    /**
     * 订单提交
     */
    private void subOrderData(){
        String amountPay = edt_amountPay.getText().toString().trim();
        if (TextUtils.isEmpty(amountPay)){
            ToastUtils.showToast(this,"请填写本次实收金额");
            // An empty paid amount blocks the submit and scrolls to the footer at position
            // orderList.size(), where that field is; a typed 0 is accepted.
            layoutManager.scrollToPositionWithOffset(orderList.size(),0);
            layoutManager.setStackFromEnd(true);
            return;
        }
        showProgressDialog("下单中...",true);
        final HashMap<String,String> map = new HashMap<>();
        map.put("screentoneNo",screentoneNo);
        map.put("userId", SharedPrefereceHelper.getString("oa_userid",""));
        map.put("visitNo",visitNo);
        map.put("signNo",signNo);
        map.put("delOrderFormChildIds",delOrderFormChildIds);
        // The return total is taken from the footer text as displayed rather than recomputed from
        // the rows.
        String cost = tv_returnCount.getText().toString().trim();
        map.put("salesReturnCost",cost);
        map.put("paymentAmount",amountPay);
        map.put("balanceAmount",tv_balanceAmount.getText().toString().trim());
        map.put("remark",edt_remark.getText().toString().trim());
        Gson gson = new Gson();
        // The detail rows travel as one JSON string in the data field.
        String listData = gson.toJson(orderDetailList);
        map.put("data",listData);
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler,"/app/BaseVisitCreate/create_order_form.htk",map,"POST","JSON");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_reupload:
                loadOrderData();
                break;
            case R.id.btn_file:
                Intent addIntent = new Intent(this, AddBarcodeActivity.class);
                addIntent.putExtra("screentoneNo",screentoneNo);
                startActivityForResult(addIntent,REQUEST_ADD_BARCODE);
                break;

            case R.id.tv_compelete:
                // Disabling the button for one second keeps a quick second tap from sending a
                // second submit or print.
                tv_compelete.setEnabled(false);
                tv_compelete.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_compelete.setEnabled(true);
                    }
                },1000);
                if (isPrint){
                    printf();
                }else{
                    getDetailDataAgain();
                    // Nothing to submit: without a saved order this only warns; with one it offers
                    // to clear it.
                    if (orderDetailList.size() == 0){
                        if (TextUtils.isEmpty(orderFormId)){
                            ToastUtils.showToast(this,"请先添加数据在下单");
                        }else{
                            showDeleteExistOrder();
                        }
                    }else{
                        subOrderData();
                    }
                }
                break;
            default:break;
        }
    }

    /**
     * Prints only when BluetoothDeviceTools reports a connection; otherwise, and when GBK encoding
     * is unavailable, it opens SearchBTActivity, whose RESULT_OK reply calls printf again from
     * onActivityResult. After a print reported as sent, the server is notified through the println
     * path with orderFormId.
     */
    private void printf(){
        boolean connect = BluetoothDeviceTools.isConnect();
        if (connect){
            try {
                byte[] title = "   示例商店\n".getBytes("GBK");
                // The receipt body is built from the current footer texts and orderDetailList at
                // the moment of printing.
                byte[] content = printerText().getBytes("GBK");
                // 初始化打印机，标题放大打印后恢复正常字号
                byte[] buf = DataUtils.byteArraysToBytes(new byte[][]{{0x1b, 0x40},
                        {0x1D, 0x21, 0x11}, title, {0x1D, 0x21, 0x00}, content});
                // A false result skips the server notice and shows no message.
                boolean printf = BluetoothDeviceTools.printf(buf);
                if (printf){
                    HashMap<String,String> map = new HashMap<>();
                    map.put("orderFormId",orderFormId);
                    NBRequest1 request = new NBRequest1();
                    request.sendRequest(m_handler,"/app/VisitManage/orderForm_println.htk",map,"POST","JSON");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Toast.makeText(this, "请先连接打印机", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, SearchBTActivity.class);
                startActivityForResult(intent, CODE_RESULT);
            }
        }else{
            Toast.makeText(this, "请先连接打印机", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, SearchBTActivity.class);
            startActivityForResult(intent, CODE_RESULT);
        }
    }

    /**
     * 提示删除已下的订单
     */
    private void showDeleteExistOrder(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog delDialog = builder.setTitle("删除").
                setNegativeButton("取消", new DialogInterface.
                        OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMessage("当前拜访已下过一个订单，此次订单为空，是否清空本次拜访下的订单？").setPositiveButton("清空", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteOrderOperate();
                        dialog.dismiss();
                    }
                }).create();
        delDialog.show();
    }

    /**
     * 删除订单操作
     */
    private void deleteOrderOperate(){
        showProgressDialog("正在删除...",true);
        HashMap<String,String> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid",""));
        data.put("id",orderFormId);
        data.put("printlnStatus","visit");
        NBRequest1 nbRequest1 = new NBRequest1();
        nbRequest1.sendRequest(m_handler,"/app/BaseVisitInfo/update_order_status.htk",data,"POST","JSON");
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        if (object != null){
            boolean success = object.optBoolean("success");
            if (success){
                if (url.equals("/app/BaseVisitInfo/selectProductdb.htk")){
                    tv_reupload.setVisibility(View.GONE);
                    linear_content.setVisibility(View.VISIBLE);
                    recycler_order.setVisibility(View.VISIBLE);
                    JSONArray proArray = object.optJSONArray("msg");
                    JSONObject obj = object.optJSONObject("o");
                    // The o object describes an order already saved for this visit; a non-empty
                    // orderFormId switches the title to edit mode, and the footer views are
                    // null-checked because the footer may not be bound when the reply arrives.
                    if (obj != null){
                        orderFormId = obj.optString("orderFormId");
                        if (!TextUtils.isEmpty(orderFormId)){
                            tv_title.setText("修改订单—"+screentoneName);
                        }
                        double balanceAmount = obj.optDouble("balanceAmount");
                        if (tv_lastBalance != null){
                            tv_lastBalance.setText(balanceAmount+"");
                        }
                        if (edt_amountPay != null){
                            // Setting the paid amount runs its watcher, which recomputes the
                            // balance from the new value.
                            edt_amountPay.setText(obj.optString("paymentAmount"));
                        }
                        if (edt_remark != null){
                            edt_remark.setText(obj.optString("remark"));
                        }
                    }
                    // The list is replaced rather than merged, so a reload drops unsaved edits.
                    orderList.clear();
                    if (proArray != null && proArray.length() != 0){
                        int length = proArray.length();
                        for (int i = 0; i < length; i++){
                            JSONObject proObj = proArray.optJSONObject(i);
                            OrderPlaceModel orderPlaceModel = JSONToClassUtils.toConverOrderPlaceModel(proObj);
                            orderList.add(orderPlaceModel);
                        }
                        orderAdapter.notifyDataSetChanged();
                    }else{
                        ToastUtils.showToast(this,"该终端无进场条码，请添加");
                    }
                }else if (url.equals("/app/BaseVisitCreate/create_order_form.htk")){
                    String msg = object.optString("msg");
                    if (!TextUtils.isEmpty(msg)){
                        ToastUtils.showToast(this,msg);
                    }else{
                        ToastUtils.showToast(this,"订单保存成功");
                    }
                    // After a save, isPrint flips, the rebind locks the rows and setUIData locks
                    // the footer fields and relabels the button to print.
                    isPrint = true;
                    orderAdapter.notifyDataSetChanged();
                    JSONObject obj = object.optJSONObject("o");
                    if (obj != null){
                        orderNum = obj.optString("orderNum");
                        creatOrderTime = obj.optString("createTime");
                        String savedOrderFormId = obj.optString("orderFormId");
                        // A reply without an orderFormId keeps the one already held, so a later
                        // print and delete still have an id.
                        if (!TextUtils.isEmpty(savedOrderFormId)){
                            orderFormId = savedOrderFormId;
                        }
                    }
                    setUIData(isPrint);
                } else if (url.equals("/app/BaseVisitInfo/update_order_status.htk")){
                    Toast.makeText(this,object.optString("msg"),Toast.LENGTH_SHORT).show();
                    // Closes the screen with RESULT_OK and an empty orderList extra.
                    Intent intent = new Intent();
                    intent.putExtra("orderList","");
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }else{
                // A failed load shows the reload view and hides the list; failed saves and deletes
                // only show a message.
                if (url.equals("/app/BaseVisitInfo/selectProductdb.htk")){
                    ToastUtils.showToast(this,"数据加载异常，请重新加载");
                    tv_reupload.setVisibility(View.VISIBLE);
                    recycler_order.setVisibility(View.GONE);
                }else if (url.equals("/app/BaseVisitCreate/create_order_form.htk")){
                    ToastUtils.showToast(this,"下单失败");
                }else if(url.equals("/app/BaseVisitInfo/update_order_status.htk")){
                    String msg = object.optString("msg");
                    ToastUtils.showToast(this,msg);
                }
            }
        }else{
            // No JSON body: a failed load hides the whole content area instead of only the list.
            if (url.equals("/app/BaseVisitInfo/selectProductdb.htk")){
                ToastUtils.showToast(this,"数据加载异常，请重新加载");
                tv_reupload.setVisibility(View.VISIBLE);
                linear_content.setVisibility(View.GONE);
            }else{
                ToastUtils.showToast(this,"数据异常，联系管理员");
            }
        }
    }

    /**
     * Locks or unlocks the footer's paid amount and remark and sets the button label; the rows are
     * locked separately in onBindData. The null checks cover calls made before the footer is
     * bound.
     */
    private void setUIData(boolean isPrint){
        if (isPrint){
            tv_compelete.setText("打印");
            if (edt_remark != null) {
                edt_remark.setFocusableInTouchMode(false);
                edt_remark.setFocusable(false);
            }
            if (edt_amountPay != null) {
                edt_amountPay.setFocusableInTouchMode(false);
                edt_amountPay.setFocusable(false);
            }
        }else{
            tv_compelete.setText("完成");
            if (edt_remark != null) {
                edt_remark.setFocusableInTouchMode(true);
                edt_remark.setFocusable(true);
            }
            if (edt_amountPay != null) {
                edt_amountPay.setFocusableInTouchMode(true);
                edt_amountPay.setFocusable(true);
            }
        }
    }

    @Override
    protected void netErrorOperation(String url) {
        dismissProgressDialog();
        ToastUtils.showToast(this, "网络异常！！");
        if (url.equals("/app/BaseVisitInfo/selectProductdb.htk")){
            tv_reupload.setVisibility(View.VISIBLE);
            linear_content.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_ADD_BARCODE:
                // New products arrive with price, name and product number only; their counts start
                // empty and take values when their rows are bound.
                if (resultCode == RESULT_OK && data != null){
                    ArrayList<ItemBarcode> barcodes = data.getParcelableArrayListExtra("barcodes");
                    if (barcodes != null){
                        int size = barcodes.size();
                        for (int i = 0; i < size; i++){
                            ItemBarcode itemBarcode = barcodes.get(i);
                            boolean listed = false; // the answer holds every barcode picked, also those listed already
                            // Checked against orderList as it grows, so a product number repeated
                            // within the returned list is also added only once.
                            for (OrderPlaceModel model : orderList) listed |= TextUtils.equals(model.getProductNo(), itemBarcode.getProductNo());
                            if (listed) continue;
                            OrderPlaceModel placeModel = new OrderPlaceModel();
                            placeModel.setPrice(itemBarcode.getInitialPrice());
                            placeModel.setProductName(itemBarcode.getProductName());
                            placeModel.setProductNo(itemBarcode.getProductNo());
                            orderList.add(placeModel);
                            orderAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case REQUEST_RETURN_GOODS:
                // The picked return goods, their amount and the ids to delete are kept in fields,
                // and the amount is shown in tv_returnGoods.
                if (resultCode == RESULT_OK) {
                    returnGoodsAmount = data.getStringExtra("returnGoodsAmount");
                    returnGoodsList = data.getParcelableArrayListExtra("returnGoodsList");
                    delReturnChildIds = data.getStringExtra("delReturnChildIds");
                    tv_returnGoods.setText(returnGoodsAmount);
                }
                break;
            case CODE_RESULT:// 返回页面打印
                // Coming back from the printer search with RESULT_OK retries the print at once.
                if (resultCode == RESULT_OK) {
                    printf();
                }
                break;
        }
    }

    /**
     *  打印字符串拼接
     * @return
     */
    private String printerText(){
        String returnCost = tv_returnCount.getText().toString().trim();
        returnCost = TextUtils.isEmpty(returnCost)?"0.0":returnCost;
        String totalMoney = tv_placeCount.getText().toString().trim();
        totalMoney = TextUtils.isEmpty(totalMoney)?"0.0":totalMoney;
        String receivableAmount = tv_receivableAmount.getText().toString().trim();
        receivableAmount = TextUtils.isEmpty(receivableAmount)?"0.0":receivableAmount;
        String payAmount = edt_amountPay.getText().toString().trim();
        payAmount = TextUtils.isEmpty(payAmount)?"0.0":payAmount;
        String lastBalance = tv_lastBalance.getText().toString().trim();
        lastBalance = TextUtils.isEmpty(lastBalance)?"0.0":lastBalance;
        String balanceAmount = tv_balanceAmount.getText().toString().trim();
        balanceAmount = TextUtils.isEmpty(balanceAmount)?"0.0":balanceAmount;
        // 发货数与退货数
        int count = 0, returnCountTotal = 0;
        for (int i = 0; i < orderDetailList.size(); i++){
            OrderPlaceModel placeModel = orderDetailList.get(i);
            String quantity = placeModel.getQuantity();
            String returnCount = placeModel.getReturnCount();
            if (!TextUtils.isEmpty(quantity)){
                count += Integer.parseInt(quantity);
            }
            if (!TextUtils.isEmpty(returnCount)){
                returnCountTotal += Integer.parseInt(returnCount);
            }
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n");
        buffer.append(String.format("%s%s\n","客户名称：",screentoneName));
        buffer.append(String.format("单号：%s\n",orderNum));
        buffer.append(String.format("操作人：%s\n", SharedPrefereceHelper.getString("realname","")));
        buffer.append(String.format("下单时间：%s\n", creatOrderTime));
        buffer.append("----品名---送--退-单价-金额--\n");
        for (int i = 0; i < orderDetailList.size(); i++){
            OrderPlaceModel placeModel = orderDetailList.get(i);
            // The first element of Tool.getData's result leads the item line; each further element
            // is printed on a line of its own below it.
            ArrayList<String> values = Tool.getData(placeModel.getProductName(),10);
            String quantity = placeModel.getQuantity();
            quantity = TextUtils.isEmpty(quantity)?"0":quantity;
            String returnCount = placeModel.getReturnCount();
            returnCount = TextUtils.isEmpty(returnCount)?"0":returnCount;
            String price = placeModel.getPrice();
            price = TextUtils.isEmpty(price)?"0.0":price;
            String difference = placeModel.getDifference();
            difference = TextUtils.isEmpty(difference)?"0.0":difference;
            // Columns are left-aligned and padded: quantity to 3, return count to 2, price to 4
            // and the row difference to 7 characters; longer values are not cut, which shifts the
            // columns after them.
            buffer.append(String.format("%s %-3s %-2s %-4s %-7s\n",values.get(0),quantity,returnCount,
                    price,difference));
            for (int k = 1; k < values.size(); k++){
                buffer.append(values.get(k)).append("\n");
            }
        }

        buffer.append("-----------------------------\n");
        // The summary block pairs the totals two per line, padding the first value so the second
        // label lines up.
        buffer.append(String.format("发货数:%-9d 退货数:%d\n",count,returnCountTotal));
        buffer.append(String.format("本次订单:%-7s 本次退货:%s\n",totalMoney,returnCost));
        buffer.append(String.format("本次应收:%-7s 本次实收:%s\n",receivableAmount,payAmount));
        buffer.append(String.format("上次欠款:%-7s 结余:%s\n",lastBalance,balanceAmount));
        buffer.append("\n");
        buffer.append(String.format("备注:%s\n",edt_remark.getText().toString().trim()));
        buffer.append("\n\n\n");
        return buffer.toString();
    }

    @Override
    public void LeftAction(View v) {
        setBack();
    }

    @Override
    public void onBackPressed() {
        setBack();
    }

    /**
     * Only a saved order opened with TYPE_RETURN_VISITING returns orderList with RESULT_OK; in
     * every other case the screen closes without setting a result.
     */
    private void setBack(){
        if (isPrint){
            if (returnType == TYPE_RETURN_VISITING){
                Intent intent = new Intent();
                intent.putExtra("orderList", orderList);
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate before the activity is destroyed.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
