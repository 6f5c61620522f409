/*
 * Shows one order, passed in through the launching intent, as a header of amounts plus a
 * scrollable table of product rows, and offers printing and deletion from a popup menu. onCreate
 * reads the order, builds the views and the table adapter, requests the product rows, then starts
 * Bluetooth setup and listens for adapter state changes. Every network reply arrives in
 * parseResponse, which tells requests apart by URL: the detail reply refills dataLists, which both
 * the table and the receipt text read, and a successful delete reply closes the screen with
 * RESULT_OK. Printing needs a connected printer; otherwise a device search screen opens and
 * printing is retried when it returns RESULT_OK.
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
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.OrderDetailModel;
import com.dorvonor.china.jstx.model.OrderInfoDetailModel;
import com.dorvonor.china.jstx.model.OrderInfoModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.ArithTools;
import com.dorvonor.china.jstx.tools.BluetoothDeviceTools;
import com.dorvonor.china.jstx.tools.DataUtils;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.MyQQDialog;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.table_recyclerview.AnimateScrollView;
import com.dorvonor.china.jstx.view.table_recyclerview.AutoScaleTextView;
import com.dorvonor.china.jstx.view.table_recyclerview.DividerItemDecoration;
import com.dorvonor.china.jstx.view.table_recyclerview.FreeRecyclerView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.HeaderWrapper;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.TabAdapter;
import com.dorvonor.china.printer.SearchBTActivity;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EndCustomerOrderDetailActivity extends NBActivity1 implements View.OnClickListener {
    private FreeRecyclerView frv_order;
    private HeaderWrapper headerWrapper;
    /**
     * Shared product rows. The table adapter is built on this same list instance, so parseResponse
     * clears and refills it in place and then notifies the wrapper; printerText also walks it, so
     * a receipt printed before the detail reply arrives has no product rows.
     */
    private ArrayList<OrderInfoDetailModel> dataLists = new ArrayList<>();
    /**
     * Set once in initData before any view is built; supplies the order id for every request, the
     * header texts and the receipt totals.
     */
    private OrderInfoModel defaultModel;
    /**
     * Column layouts handed to TabAdapter through getLayoutIds, with getLayoutNum reporting their
     * count of seven; onBindData fills tab_tv[0] through tab_tv[5], so any change here must be
     * kept in step with those indices.
     */
    private int[] orderDetailIds = new int[]{
            R.layout.item_layout_product_130wb, R.layout.item_common_tv_50w51h,
            R.layout.item_common_tv_80w51h, R.layout.item_common_tv_80w51h, R.layout.item_common_tv_100w51h,
            R.layout.item_common_tv_80w51h, R.layout.item_common_tv_100w51h};

    private TextView tv_notice;
    private View info;
    private View linear_content;
    private TextView tv_reupload;
    private View linear_showContent;
    public static final OrderDetailModel ORDER_DETAIL_MODEL = new OrderDetailModel();
    private ImageView right_buttonTitleBarBack;
    private DecimalFormat decimalFormat;
    private TextView tv_printer;
    private Button btn_printer;
    private MyQQDialog dialog;
    private Button btn_cancle;
    private Button btn_delete;
    /**
     * Request code for the printer search screen; onActivityResult matches it before retrying the
     * print.
     */
    private static final int CODE_RESULUT = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData must run before initView because initHeaderView reads
        // defaultModel, and initDialog must run after initView because it attaches a listener to
        // linear_showContent, which initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_customer_order_detail);
        initData();
        initView();
        //获取详情
        getOrderInfo();
        //初始化蓝牙
        initBluetooth();
        // Receiver registered here is unregistered in onDestroy; it only reacts to the adapter
        // turning on.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
        initDialog();
    }

    /**
     * 初始化弹出的按钮布局
     */
    private void initDialog() {
        // The popup layout is inflated without a parent and handed to MyQQDialog, which the title
        // bar's set button shows.
        View layoutDialog = getLayoutInflater().inflate(R.layout.layout_printf, null);
        btn_printer = (Button) layoutDialog.findViewById(R.id.btn_printer);
        btn_delete = (Button) layoutDialog.findViewById(R.id.btn_delete);
        btn_cancle = (Button) layoutDialog.findViewById(R.id.btn_cancle);
        dialog = new MyQQDialog(this, layoutDialog);
        // The expand toggle is wired here rather than in initView, so it only responds once
        // initDialog has run.
        linear_showContent.setOnClickListener(this);
        btn_printer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first, since printf may go on to open the printer search
                // screen.
                dialog.cancelDialog();
                printf();
            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored user id defaults to an empty string; only when it equals the order's
                // creator id is the confirmation offered, otherwise a notice is shown and nothing
                // is sent.
                String userId = SharedPrefereceHelper.getString("oa_userid", "");
                //判断是否为创建人
                if (defaultModel.getUser_id().equals(userId)) {
                    dialog.cancelDialog();
                    // Only okClick sends the delete request; cancelling leaves the order untouched
                    // and the popup already closed.
                    DialogUtils.showAlertDialog(EndCustomerOrderDetailActivity.this, "删除订单", "是否确认删除此订单?", new DialogUtils.ClickCallBack() {
                        @Override
                        public void cancleClick() {
                        }

                        @Override
                        public void okClick() {
                            deleteOrderOperate();
                        }
                    });
                } else {
                    //不是创建人:提示界面
                    alertDialog("只有订单创建人才可删除此订单。");
                }
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancelDialog();

            }
        });
    }

    /**
     * 调用打印功能
     */
    private void printf() {
        // When connected, the shop label and the receipt text are joined with the printer command
        // bytes into one array and sent in a single call.
        if (BluetoothDeviceTools.isConnect()) {
            try {
                // Both texts are encoded as GBK, so each Chinese character becomes two bytes.
                byte[] labelByte = "   示例商店\n".getBytes("GBK");
                byte[] contentByte = printerText().getBytes("GBK");
                //初始化打印机，标题放大字号打印，之后恢复正常字号
                byte[] dataByte = DataUtils.byteArraysToBytes(new byte[][]{{27, 64}, {29, 33, 17}, labelByte, {29, 33, 0}, contentByte});
                // When printing reports failure nothing further happens: no server notice and no
                // message to the user.
                boolean printResult = BluetoothDeviceTools.printf(dataByte);
                if (printResult) {
                    //通知打印成功
                    HashMap<String, String> params = new HashMap<>();
                    params.put("orderFormId", defaultModel.getOrder_form_id());
                    NBRequest1 nbRequest1 = new NBRequest1();
                    // The print notice reply reaches parseResponse; on success its URL matches
                    // neither branch, so it only dismisses the progress dialog, while on failure
                    // the server's msg is shown as a toast.
                    nbRequest1.sendRequest(m_handler, "/app/VisitManage/orderForm_println.htk", params, "POST", "JSON");
                }
            } catch (UnsupportedEncodingException e) {
                //跳转到搜索连接打印机界面
                e.printStackTrace();
                Toast.makeText(this, "请先连接打印机", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, SearchBTActivity.class);
                startActivityForResult(intent, CODE_RESULUT);
            }
        } else {
            //跳转到搜索连接打印机界面
            Toast.makeText(this, "请先连接打印机", Toast.LENGTH_SHORT).show();
            // After the search screen returns RESULT_OK, printf runs again and re-checks the
            // connection, so a still-missing printer opens the search screen once more.
            Intent intent = new Intent(this, SearchBTActivity.class);
            startActivityForResult(intent, CODE_RESULUT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search or any other result code leaves printing undone.
        if (requestCode == CODE_RESULUT && resultCode == RESULT_OK) {
            //调用打印功能
            printf();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super pairs with the registration in onCreate; a second unregister
        // would throw, so it must stay only here.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Every custom message reaching this hook re-runs the Bluetooth setup, whatever the message
     * holds.
     */
    @Override
    protected void handlerCustomMessage(Message msg) {
        //重新初始化蓝牙连接
        initBluetooth();
    }

    /**
     * The Handler is created on the calling thread, the main thread here, so the one-second
     * delayed Runnable runs there; getDefaultAdapter returns null on devices without Bluetooth, in
     * which case enabling is skipped but the reconnect is still attempted.
     */
    private void initBluetooth() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                //蓝牙未开启时直接开启
                if (adapter != null) {
                    if (!adapter.isEnabled()) {
                        if (adapter.enable()) {
                        }
                    }
                }
                // Reconnection is moved off the main thread that the delayed Runnable runs on.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothDeviceTools.reconnectBluetooth();
                    }
                }).start();
            }
        }, 1000);
    }

    /**
     * Called from onCreate and from the retry text; the reply is handled in parseResponse under
     * the same URL.
     */
    private void getOrderInfo() {
        // Guards against a missing order: no request is sent and the progress dialog is never
        // shown.
        if (defaultModel == null) {
            ToastUtils.showToast(this, "数据格式错误，请尝试退出重进解决此问题");
            return;
        }
        showProgressDialog("正在加载中...", true);
        HashMap<String, String> data = new HashMap<>();
        data.put("orderFormId", defaultModel.getOrder_form_id());
        NBRequest1 nbRequest1 = new NBRequest1();
        nbRequest1.sendRequest(m_handler, "/app/BaseVisitInfo/get_order_subset.htk", data, "POST", "JSON");
    }

    //获取页面间的传输的数据
    private void initData() {
        // getParcelableExtra returns null when the "data" extra is absent.
        defaultModel = getIntent().getParcelableExtra("data");
    }

    //初始化host view
    private void initView() {
        // Pattern ",##0.00" groups thousands and always keeps two decimals: 1234.5 prints as
        // "1,234.50", and 0.5 prints as "0.50".
        decimalFormat = new DecimalFormat(",##0.00");
        // The search and file buttons of the shared title bar are hidden; the set button is shown
        // and opens the action popup.
        findViewById(R.id.Search_butt).setVisibility(View.GONE);
        findViewById(R.id.btn_file).setVisibility(View.INVISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.client);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("订单详情");
        findViewById(R.id.set).setOnClickListener(this);
        findViewById(R.id.set).setVisibility(View.VISIBLE);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        info = findViewById(R.id.info);
        linear_showContent = findViewById(R.id.linear_showContent);
        linear_content = findViewById(R.id.linear_content);
        tv_reupload = (TextView) findViewById(R.id.tv_reupload);
        tv_reupload.setOnClickListener(this);
        frv_order = (FreeRecyclerView) findViewById(R.id.frv_order);
        // Scrolling the list downward collapses the detail panel once; scrolling back up never
        // re-expands it, only the toggle or a fresh detail reply does.
        frv_order.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //列表向下滚动时收起详情
                if (dy > 0) {
                    if (info.getVisibility() == View.VISIBLE) {
                        info.setVisibility(View.GONE);
                        tv_notice.setText("展开详情");
                        tv_notice.setSelected(true);
                    }
                }
            }
        });
        // The adapter needs frv_order, which is looked up just above, so it must be set up after
        // that lookup.
        initAdapter();
        initHeaderView();
    }

    private void initHeaderView() {
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_time = (TextView) findViewById(R.id.tv_time);
        TextView tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
        TextView tv_productNum = (TextView) findViewById(R.id.tv_productNum);
        TextView tv_returnNum = (TextView) findViewById(R.id.tv_returnNum);
        TextView tv_orderFee = (TextView) findViewById(R.id.tv_orderFee);
        TextView tv_returnFee = (TextView) findViewById(R.id.tv_returnFee);
        TextView tv_lastBalance = (TextView) findViewById(R.id.tv_lastBalance);
        TextView tv_payAmount = (TextView) findViewById(R.id.tv_payAmount);
        TextView tv_balance = (TextView) findViewById(R.id.tv_balance);
        TextView tv_barcodeNum = (TextView) findViewById(R.id.tv_barcodeNum);
        TextView tv_orderStatus = (TextView) findViewById(R.id.tv_orderStatus);
        TextView tv_operater = (TextView) findViewById(R.id.tv_operater);
        TextView tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_name.setText(defaultModel.getScreentone_name());
        tv_time.setText(defaultModel.getCreate_time());
        tv_orderNo.setText(defaultModel.getOrder_number());
        tv_productNum.setText(defaultModel.getQuantityTotal() + "件");
        tv_returnNum.setText(defaultModel.getReturnCountTotal() + "件");
        // Each empty amount falls back to "0.0", so the header shows "¥0.0" instead of a bare "¥";
        // amounts are shown as sent rather than through decimalFormat, so "12.5" appears as
        // "¥12.5".
        String order_form_cost = defaultModel.getOrder_form_cost();
        if(TextUtils.isEmpty(order_form_cost)){
            order_form_cost="0.0";
        }
        tv_orderFee.setText(String.format("¥%s", order_form_cost));
        String salesReturnCost = defaultModel.getSalesReturnCost();
        if(TextUtils.isEmpty(salesReturnCost)){
            salesReturnCost="0.0";
        }
        tv_returnFee.setText(String.format("¥%s", salesReturnCost));
        String lastBalanceAmount = defaultModel.getLastBalanceAmount();
        if(TextUtils.isEmpty(lastBalanceAmount)){
            lastBalanceAmount="0.0";
        }
        tv_lastBalance.setText(String.format("¥%s", lastBalanceAmount));
        String paymentAmount = defaultModel.getPaymentAmount();
        if(TextUtils.isEmpty(paymentAmount)){
            paymentAmount="0.0";
        }
        tv_payAmount.setText(String.format("¥%s", paymentAmount));
        String balanceAmount = defaultModel.getBalanceAmount();
        if(TextUtils.isEmpty(balanceAmount)){
            balanceAmount="0.0";
        }
        tv_balance.setText(String.format("¥%s", balanceAmount));
        // An empty barcode count falls back to "0".
        String countProductNo = defaultModel.getCountProductNo();
        if(TextUtils.isEmpty(countProductNo)){
            countProductNo="0";
        }
        tv_barcodeNum.setText(countProductNo);
        String orderState = defaultModel.getOrderState();
        tv_operater.setText(defaultModel.getName());
        tv_remark.setText(defaultModel.getRemark());
    }
    //初始化
    private void initAdapter() {
        // Every row uses wide_item1 and binds from the shared dataLists; the header view added in
        // the wrapper supplies the column titles.
        TabAdapter<OrderInfoDetailModel> adapter = new TabAdapter<OrderInfoDetailModel>(dataLists, frv_order, R.layout.wide_item1) {
            @Override
            public void onBindData(OrderInfoDetailModel bean, AdapterViewHolder holder, int adapterPosition) {
                AutoScaleTextView astv_productOrder = (AutoScaleTextView) holder.getRootView().findViewById(R.id.astv_productOrder);
                // Row numbers are adapterPosition plus one, so position 0 shows "1".
                astv_productOrder.setText(""+(adapterPosition+1));
                TextView tv_productName = (TextView) holder.getRootView().findViewById(R.id.tv_endCustomerName);
                tv_productName.setText(bean.getProduct_name());
                TextView[] tab_tv = holder.getTab_tv();
                tab_tv[0].setText(bean.getTaste());
                // An empty price shows "--"; otherwise it is parsed and formatted, so "1234.5"
                // shows as "¥ 1,234.50".
                String price = bean.getPrice();
                if(!TextUtils.isEmpty(price)){
                    tab_tv[1].setText(String.format("¥ %s", decimalFormat.format(Double.parseDouble(price))));
                }else{
                    tab_tv[1].setText("--");
                }
                // Quantities come from optInt, which yields 0 when the field is missing.
                tab_tv[2].setText(""+bean.getQuantity());
                String cost_total = bean.getCost_total();
                if(!TextUtils.isEmpty(cost_total)){
                    tab_tv[3].setText(String.format("¥ %s",decimalFormat.format(Double.parseDouble(cost_total))));
                }else{
                    tab_tv[3].setText("--");
                }
                tab_tv[4].setText(""+bean.getReturn_count());
                String return_cost = bean.getReturn_cost_total();
                if(!TextUtils.isEmpty(return_cost)){
                    tab_tv[5].setText(String.format("¥ %s",decimalFormat.format(Double.parseDouble(return_cost))));
                }else{
                    tab_tv[5].setText("--");
                }
                View rootView=holder.getRootView();
                View linear_sum=rootView.findViewById(R.id.linear_sum);
                TextView tv_returnTotal=(TextView) rootView.findViewById(R.id.tv_returnTotal);
                TextView tv_packingName=(TextView) rootView.findViewById(R.id.tv_packingName);
                TextView tv_total=(TextView) rootView.findViewById(R.id.tv_total);
                // Only the last row of each server group carries showTotal. Those rows show the
                // subtotal band and use a 96dp height, others 51dp; both branches set the height
                // because rows are recycled, so a reused row must be shrunk back.
                boolean showTotal = bean.isShowTotal();
                AnimateScrollView anScrView = holder.getAnScrView();
                ViewGroup.LayoutParams layoutParams = anScrView.getLayoutParams();
                if(showTotal){
                    linear_sum.setVisibility(View.VISIBLE);
                    layoutParams.height= getResources().getDimensionPixelSize(R.dimen.dp96);
                    tv_packingName.setText(String.format("%s%s",bean.getPackingType(),"小计:"));
                    String totalPrice = bean.getTotalPrice();
                    if(!TextUtils.isEmpty(totalPrice)){
                        // Any total below 0.01, zero and negatives included, shows "¥0.00"; "25"
                        // shows "¥25.00", and an empty value also shows "¥0.00".
                        if(Double.valueOf(totalPrice)==0||Double.valueOf(totalPrice)<0.01){
                            tv_total.setText("¥0.00");
                        }else{
                            tv_total.setText(String.format("¥%s",decimalFormat.format(Double.parseDouble(totalPrice))));
                        }
                    }else{
                        tv_total.setText("¥0.00");
                    }
                    //退货小计
                    String returnTotal = bean.getReturnTotal();
                    // The return subtotal is made INVISIBLE, keeping its space, when empty or
                    // below 0.01; "3.5" shows as "退货小计：¥3.50".
                    if(TextUtils.isEmpty(returnTotal)){
                        tv_returnTotal.setVisibility(View.INVISIBLE);
                    }else{
                        if(Double.valueOf(returnTotal)==0||Double.valueOf(returnTotal)<0.01){
                            tv_returnTotal.setVisibility(View.INVISIBLE);
                        }else{
                            tv_returnTotal.setText(String.format("%s¥%s","退货小计：",decimalFormat.format(Double.parseDouble(returnTotal))));
                            tv_returnTotal.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    // For ordinary rows the whole subtotal band is hidden, so the texts left in it
                    // from a recycled row are never seen.
                    linear_sum.setVisibility(View.GONE);
                    layoutParams.height= getResources().getDimensionPixelSize(R.dimen.dp51);
                }
                // Reassigning the params applies the new height; changing the field alone would
                // not request a new layout.
                anScrView.setLayoutParams(layoutParams);
            }

            @Override
            public void onItemClick(View view, OrderInfoDetailModel bean, int row, int colum) {

            }

            @Override
            public void onItemLongClick(View view, OrderInfoDetailModel bean, int row, int colum) {

            }

            @Override
            public int[] getLayoutIds() {
                return orderDetailIds;
            }

            @Override
            public int getLayoutNum() {
                return orderDetailIds.length;
            }
        };
        // The wrapper adds the column title row above the product rows; parseResponse refreshes
        // through the wrapper, not the inner adapter.
        headerWrapper = new HeaderWrapper<>(frv_order, adapter);
        View titleView = View.inflate(this, R.layout.item_order_detail_head, null);
        headerWrapper.addHeaderView(titleView);
        frv_order.setAdapter(headerWrapper);
        frv_order.addItemDecoration(new DividerItemDecoration(this, 0));
        frv_order.setScrollVertical(true);
    }

    //设置容器状态
    private void setDataState(Boolean isOk) {
        // true shows the content and hides the retry text; false does the reverse.
        tv_reupload.setVisibility(isOk ? View.GONE : View.VISIBLE);
        linear_content.setVisibility(!isOk ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reupload:
                getOrderInfo();
                break;
            //展开操作
            case R.id.linear_showContent:
                // The selected state of tv_notice tracks the collapsed panel: selected with "展开详情"
                // when hidden, unselected with "收起" when shown, matching the scroll listener and
                // parseResponse.
                int visibility = info.getVisibility();
                if (visibility == View.VISIBLE) {
                    info.setVisibility(View.GONE);
                    tv_notice.setSelected(true);
                    tv_notice.setText("展开详情");
                } else {
                    info.setVisibility(View.VISIBLE);
                    tv_notice.setSelected(false);
                    tv_notice.setText("收起");
                }
                break;
            case R.id.set:
                // Shows the popup built in initDialog with print, delete and cancel buttons.
                dialog.showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Only STATE_TURNING_ON acts, by sending an empty message through m_handler; every other state
     * and action is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        // The default of 0 passed to getIntExtra never matches, so an intent
                        // without a state is ignored.
                        case BluetoothAdapter.STATE_TURNING_ON:
                            //蓝牙正在打开
                            m_handler.getMessageName(m_handler.obtainMessage());
                            m_handler.sendEmptyMessage(11);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Builds the plain receipt text: order header lines, a column heading, one row per product,
     * then the totals and the remark. Empty amounts fall back to "0.0"; the amount due is
     * ArithTools.sub of the order cost and the return cost, printed through String.valueOf.
     */
    private String printerText() {
        String orderfromCost = defaultModel.getOrder_form_cost();
        if(TextUtils.isEmpty(orderfromCost)){
            orderfromCost="0.0";
        }
        String returnCost = defaultModel.getSalesReturnCost();
        if(TextUtils.isEmpty(returnCost)){
            returnCost="0.0";
        }
        String lasrAmount = defaultModel.getLastBalanceAmount();
        if(TextUtils.isEmpty(lasrAmount)){
            lasrAmount="0.0";
        }
        String pay = defaultModel.getPaymentAmount();
        if(TextUtils.isEmpty(pay)){
            pay="0.0";
        }
        String balance = defaultModel.getBalanceAmount();
        if(TextUtils.isEmpty(balance)){
            balance="0.0";
        }
        String name = defaultModel.getName();
        //计算本次应收
        double temp = ArithTools.sub(Double.valueOf(orderfromCost),Double.valueOf(returnCost));
        int count = defaultModel.getQuantityTotal();
        int returnsCount = defaultModel.getReturnCountTotal();
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n");
        buffer.append(String.format("%s%s\n", "客户名称：", defaultModel.getScreentone_name()));
        buffer.append(String.format("单号：%s\n", defaultModel.getOrder_number()));
        buffer.append(String.format("操作人：%s\n", defaultModel.getName()));
        buffer.append(String.format("下单时间：%s\n", defaultModel.getCreate_time()));
        // The heading names the columns in the order the row format writes them: name, quantity
        // sent, returned, unit price, amount.
        buffer.append("----品名---送--退-单价-金额--\n");
        //遍历品名
        for (int i = 0; i < dataLists.size(); i++) {
            OrderInfoDetailModel orderInfoDetailModel = dataLists.get(i);
            // The product name is split by Tool.getData with 10; the first piece goes on the row
            // itself and every further piece on a line of its own below it.
            ArrayList<String> names = Tool.getData(orderInfoDetailModel.getProduct_name(), 10);
            int quantity = orderInfoDetailModel.getQuantity();
            int returnCount = orderInfoDetailModel.getReturn_count();
            String price = orderInfoDetailModel.getPrice();
            if(TextUtils.isEmpty(price)){
                price="0.0";
            }
            String returnCountAmount = orderInfoDetailModel.getReturn_cost_total();
            if(TextUtils.isEmpty(returnCountAmount)){
                returnCountAmount="0.0";
            }
            String costtotal = orderInfoDetailModel.getCost_total();
            if(TextUtils.isEmpty(costtotal)){
                costtotal="0.0";
            }
            // The row amount is ArithTools.sub of the line cost and its return total, each
            // defaulting to "0.0" when empty.
            double v = ArithTools.sub(Double.valueOf(costtotal), Double.valueOf(returnCountAmount));
            // Fields are left-aligned and padded but never cut: quantity 5, return 0 and price
            // "3.5" give "5   0  3.5 " before the amount, and longer values push the later columns
            // right.
            buffer
            .append(String.format("%s %-3d %-2d %-4s %-7s\n",names.get(0), quantity,returnCount,price, String.valueOf(v)));
            for (int j = 1; j < names.size(); j++) {
                buffer.append(names.get(j)).append("\n");
            }
        }
        buffer.append("-----------------------------\n");
        // The sent count is padded to nine characters so the return count starts in a fixed place
        // when the sent count is short.
        buffer.append(String.format("发货数:%-9d 退货数:%d\n", count, returnsCount));
        buffer.append(String.format("本次订单:%-7s 本次退货:%s\n", orderfromCost, returnCost));
        buffer.append(String.format("本次应收:%-7s 本次实收:%s\n", String.valueOf(temp), pay));
        buffer.append(String.format("上次欠款:%-7s 结余:%s\n", lasrAmount, balance));
        buffer.append("\n");
        // A null remark is printed as the text "null", since %s formats null that way.
        buffer.append(String.format("备注:%s\n",defaultModel.getRemark()));
        buffer.append("\n\n\n");
        return buffer.toString();
    }

    /**
     * Sends the current user id and the order id; parseResponse handles the reply under the same
     * URL.
     */
    private void deleteOrderOperate() {
        showProgressDialog("正在删除...", true);
        HashMap<String, String> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        data.put("id", defaultModel.getOrder_form_id());
        NBRequest1 nbRequest1 = new NBRequest1();
        nbRequest1.sendRequest(m_handler, "/app/BaseVisitInfo/update_order_status.htk", data, "POST", "JSON");


    }

    @Override
    public void parseResponse(NBRequest1 response) {
        // The progress dialog is dismissed for every reply, including the print notice, which
        // never showed one.
        dismissProgressDialog();
        JSONObject jsonObject = response.getJSONObject();
        // A null JSON body puts the screen into the retry state with an error toast, whichever
        // request it answers.
        if (jsonObject != null) {
            boolean success = jsonObject.optBoolean("success");
            String url = response.getUrl();
            if (success) {
                if (url.equals("/app/BaseVisitInfo/get_order_subset.htk")) {
                    // "msg" holds groups, each with its own "orderFormChilds" array; the groups
                    // are flattened into dataLists in order, and the group's subtotal fields are
                    // copied onto its last child only, so a group of three products gives only the
                    // third row a subtotal.
                    JSONArray msg = jsonObject.optJSONArray("msg");
                    dataLists.clear();
                    if (msg != null) {
                        for (int i = 0, length = msg.length(); i < length; i++) {
                            JSONObject jsonObj = msg.optJSONObject(i);
                            JSONArray orderChild = jsonObj.optJSONArray("orderFormChilds");
                            if (orderChild != null) {
                                for (int j = 0, len = orderChild.length(); j < len; j++) {
                                    JSONObject childJSONObject = orderChild.optJSONObject(j);
                                    OrderInfoDetailModel childData = new OrderInfoDetailModel();
                                    childData.setId(childJSONObject.optString("id"));
                                    childData.setOrder_form_id(childJSONObject.optString("order_form_id"));
                                    childData.setProduct_no(childJSONObject.optString("product_no"));
                                    childData.setProduct_name(childJSONObject.optString("product_name"));
                                    childData.setPrice(childJSONObject.optString("price"));
                                    childData.setQuantity(childJSONObject.optInt("quantity"));
                                    childData.setCost_total(childJSONObject.optString("cost_total"));
                                    childData.setTrademark_name(childJSONObject.optString("trademark_name"));
                                    childData.setTaste(childJSONObject.optString("taste"));
                                    childData.setReturn_cost_total(childJSONObject.optString("return_cost_total"));
                                    childData.setReturn_count(childJSONObject.optInt("return_count"));
                                    //每组最后一个商品附带该组的小计和退货小计
                                    if (j == len - 1) {
                                        childData.setShowTotal(true);
                                        childData.setTotalPrice(jsonObj.optString("totalPrice"));
                                        childData.setPackingType(jsonObj.optString("packingType"));
                                        childData.setReturnTotal(jsonObj.optString("returnTotal"));
                                    }
                                    dataLists.add(childData);
                                }
                            }
                        }
                        // After a successful load the content is shown and the detail panel is
                        // expanded, with tv_notice reset to match the expanded state.
                        setDataState(true);
                        tv_notice.setText("收起");
                        tv_notice.setSelected(false);
                        info.setVisibility(View.VISIBLE);
                        headerWrapper.notifyDataSetChanged();
                    }
                } else if (url.equals("/app/BaseVisitInfo/update_order_status.htk")) {
                    // The server's message is shown, RESULT_OK is set for the launching screen and
                    // this screen closes.
                    Toast.makeText(this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // Only a failed detail request switches to the retry state; every failure shows
                // the server's msg.
                if (url.equals("/app/BaseVisitInfo/get_order_subset.htk")) {
                    setDataState(false);
                }
                Toast.makeText(this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        } else {
            setDataState(false);
            ToastUtils.showToast(this, "数据解析出错，请联系管理员");
        }
    }
}
