/*
 * Hosts two order lists, the order detail list and the order summary list, in R.id.frame_layout
 * and switches between them from two tabs. switchContent adds each list fragment the first time it
 * is shown and hides or shows it after that. mContent always points at the visible fragment. Every
 * search path (typing, the keyboard search key, the search button and the clear icon) hands the
 * keyword to that fragment through setValue. The "more" button opens a full-screen popup whose two
 * actions start ManagerCustomersOrDotActivity to place an order or return goods. Activity results
 * are passed on to the visible fragment.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.fragment.BaseFragment;
import com.dorvonor.china.jstx.fragment.EndCustomerOrderDetailListFragment;
import com.dorvonor.china.jstx.fragment.EndCustomerOrderTotalListFragment;
import com.dorvonor.china.jstx.model.OrderInfoModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 功能描述：分销商-终端客户- 订单管理页面
 * 框架描述:1）setContentView（）加载布局；2）initData（）获取界面传值过来之后需要初始化的数据；3）initView（）加载布局元素并对ui初始化；
 *         4）setClickListener（）绑定事件监听
 */

public class EndCustomerOrderActivity extends NBFragmentActivity1 implements View.OnClickListener {

    /**
     * onActivityResult passes results with this request code and RESULT_OK on to the fragment
     * currently in mContent.
     */
    public static final int CODE_DETAIL_ORDER = 100;


    /**
     * Always the fragment on screen and the receiver of every search keyword. onCreate seeds it
     * with a bare BaseFragment that is never added, so the first switchContent has a distinct
     * "from" to hide before detailFragment takes its place.
     */
    private BaseFragment mContent;
    private BaseFragment totalFragment;//订单汇总
    private BaseFragment detailFragment; //订单明细
    private TextView tv_detailOrder;
    private TextView tv_totalOrder;
    private ImageView ivClearText;
    private EditText et_search;

    private ArrayList<OrderInfoModel> dataLists = new ArrayList<OrderInfoModel>();//数据List
    private long timeStamp;
    private Calendar calendar;
    private SimpleDateFormat format ;
    private String dateString;
    private ListCommonAdapter<OrderInfoModel> mAdapter;
    private int limitNum = 10;
    private PullToRefreshListView pull_toRefreshView;
    private ListView lv_list;

    private String screentoneNo;
    private String screentoneName;//终端编号和名称
    private static final int TYPE_ALL = 0; //全部订单列表
    private static final int TYPE_PRIVATE = 1; //单个客户订单
    /**
     * initData sets this from whether the caller passed a non-empty "screentoneNo" extra.
     */
    private int surfaceType = TYPE_ALL ; // 默认为全部订单列表
    private int itemClickPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_customer_order1);
        // initFragment must run before switchContent, or detailFragment would still be null.
        // setClickListener runs last, so any search event reaches a real list fragment rather than
        // the placeholder.
        initData();
        initView();
        initFragment();
        switchContent(mContent, detailFragment);
        selectDetail(true);
        setClickListener();
    }

    private void initData(){
        screentoneNo = getIntent().getStringExtra("screentoneNo");
        // TextUtils.isEmpty treats a missing extra (null) and an empty string the same, so both
        // give TYPE_ALL.
        if (TextUtils.isEmpty(screentoneNo)){
            surfaceType = TYPE_ALL ;
        }else {
            surfaceType = TYPE_PRIVATE; //上个页面有传值,则为指定客户订单
        }
    }



    private void initView() {
        //初始化标题
        TextView mTitle = (TextView) findViewById(R.id.client);

        //显示搜索框布局
        findViewById(R.id.Search_butt).setVisibility(View.VISIBLE);
        ivClearText = (ImageView) findViewById(R.id.ivClearText);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setHint("搜索终端名、操作人");

        findViewById(R.id.btn_file).setVisibility(View.INVISIBLE);
        tv_detailOrder = (TextView) findViewById(R.id.tv_detailOrder);
        tv_totalOrder = (TextView) findViewById(R.id.tv_totalOrder);
    }

    private void initFragment() {
        mContent = new BaseFragment();
        detailFragment = new EndCustomerOrderDetailListFragment();
        totalFragment = new EndCustomerOrderTotalListFragment();
    }

    private void setClickListener() {
        tv_detailOrder.setOnClickListener(this);
        tv_totalOrder.setOnClickListener(this);
        //更多
        findViewById(R.id.set).setOnClickListener(this);
        //搜索框
        ivClearText.setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
                 // Trimmed length of the text before each edit. afterTextChanged uses it to tell
                 // when a running search has just dropped below the threshold.
                 private int lastKeyLength;

                 @Override
                 public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                     lastKeyLength = s.toString().trim().length();
                 }

                 @Override
                 public void onTextChanged(CharSequence s, int start, int before, int count) {
                 }

                 @Override
                 public void afterTextChanged(Editable s) {
                     String filter = s.toString();
                     // The clear icon follows the raw text, so a box holding only spaces still
                     // shows it, while the search itself uses the trimmed key.
                     if (TextUtils.isEmpty(filter)) {
                         ivClearText.setVisibility(View.GONE);
                     } else {
                         ivClearText.setVisibility(View.VISIBLE);
                     }
                     //关键词
                     String key = s.toString().trim();
                     //关键词长度大于2才触发搜索
                     if (key.length() > 2) {
                         mContent.setValue(key);
                     } else if (lastKeyLength > 2) {
                         mContent.setValue("");
                     }
                 }
             }

        );


        //搜索框
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearch = false;
                // The keyboard search key sends the trimmed text at any length, including the one-
                // and two-character keys the watcher ignores. Returning true consumes the action;
                // other actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = v.getText().toString().trim();
                    mContent.setValue(key);
                    isSearch = true;
                }
                return isSearch;
            }
        });
    }


    /**
     * 切换界面
     *
     * @param from 由哪个Fragment切换， to 切换到哪个Fragment
     */
    public void switchContent(BaseFragment from, BaseFragment to) {
        // Asking for the fragment that is already current does nothing, so tapping the selected
        // tab again leaves the fragments untouched.
        if (to != mContent) {
            mContent = to;
            FragmentManager fm = getSupportFragmentManager();
            // Popping inclusively from the id of the first back-stack entry empties the whole back
            // stack before the swap.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Each list fragment is added only once and afterwards only hidden or shown, so its
            // instance and list state survive tab switches.
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.frame_layout, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_detailOrder:
                if (et_search.length() > 0) mContent.setValue(""); // the tab left keeps no search the emptied box hides
                // setText("") runs the TextWatcher while mContent is still the old tab, so any
                // reset it sends lands on the fragment being left. switchContent must therefore
                // come after it.
                et_search.setText("");
                selectDetail(true);
                et_search.setHint("搜索终端名、操作人");
                switchContent(mContent, detailFragment);
                break;
            case R.id.tv_totalOrder:
                if (et_search.length() > 0) mContent.setValue("");
                et_search.setText("");
                selectDetail(false);
                et_search.setHint("搜索终端名");
                switchContent(mContent, totalFragment);
                break;
            // The filter is reset explicitly, because the watcher sends "" only when the previous
            // key was longer than two characters.
            case R.id.ivClearText:
                et_search.setText("");
                mContent.setValue("");
                break;
            case R.id.search:
                // Sends the trimmed text whatever its length, like the keyboard search key.
                mContent.setValue(et_search.getText().toString().trim());
                break;
            case R.id.set:
                showMoreOfOrder(); //点击显示popupwindow
                break;
        }

    }

    /**
     * 点击右上角更多--显示pop---退货/下单
     */
    private void showMoreOfOrder() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(EndCustomerOrderActivity.this)
                .inflate(R.layout.popup_endcustomer_order_more, null);
        // MATCH_PARENT in both directions with focusable true makes the popup cover the screen.
        // The linear_left and linear_bottom areas act as its dismiss targets.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);

        popupWindow.setOutsideTouchable(true);

        //触发下单事件
        View tv_placeOrder = contentView.findViewById(R.id.tv_placeOrder);
        tv_placeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both menu actions open ManagerCustomersOrDotActivity with dataType 2 and differ
                // only in the function extra.
                popupWindow.dismiss();
                //下单
                Intent intent = new Intent(EndCustomerOrderActivity.this, ManagerCustomersOrDotActivity.class);
                intent.putExtra("dataType", 2);
                intent.putExtra("function",2);//2 下单；3 退货，区分当前是退货还是下单
                startActivity(intent);
            }
        });
        //触发退货事件
        View tv_returnGoods = contentView.findViewById(R.id.tv_returnGoods);
        tv_returnGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退货
                Intent intent = new Intent(EndCustomerOrderActivity.this, ManagerCustomersOrDotActivity.class);
                intent.putExtra("dataType", 2);
                intent.putExtra("function",3);//2 下单；3 退货，区分当前是退货还是下单
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        //取消更多按钮-取消按钮
        contentView.findViewById(R.id.linear_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        //取消更多按钮-白色区域
        contentView.findViewById(R.id.linear_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Android 7.0 上 showAsDropDown 位置异常，改为按坐标显示
        if (Build.VERSION.SDK_INT == 24) {
            int[] location = new int[2];
            findViewById(R.id.set).getLocationOnScreen(location);
            // y is the screen top of the "set" button plus its height, so the popup's top sits at
            // the button's bottom edge with x at 0. For example, top 50 plus height 96 gives 146.
            int y = location[1];
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
                    y + findViewById(R.id.set).getHeight());
        } else {
            popupWindow.showAsDropDown(findViewById(R.id.set));
        }
    }

    /**
     * 选择当前显示的是订单汇总列表还是订单明细列表
     *
     * @param isDetail
     */
    private void selectDetail(boolean isDetail) {
        // setSelected drives the tabs' selected-state drawables. Text colour and weight are set
        // separately below.
        tv_detailOrder.setSelected(isDetail); //触发按钮状态变换
        tv_totalOrder.setSelected(!isDetail);
        if (isDetail) {
            tv_detailOrder.setTextColor(getResources().getColor(R.color.matter_title_blue));
            tv_totalOrder.setTextColor(getResources().getColor(R.color.textcolor_gray));
            tv_detailOrder.setTypeface(Typeface.DEFAULT_BOLD); //加粗
            tv_totalOrder.setTypeface(Typeface.DEFAULT);
        } else {
            tv_detailOrder.setTextColor(getResources().getColor(R.color.textcolor_gray));
            tv_totalOrder.setTextColor(getResources().getColor(R.color.matter_title_blue));
            tv_detailOrder.setTypeface(Typeface.DEFAULT);
            tv_totalOrder.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to whichever list fragment is current when it arrives.
        if (resultCode == RESULT_OK) {
            //判断请求码
            switch (requestCode) {

                case CODE_DETAIL_ORDER:
                    if (mContent != null) {
                        mContent.onActivityResult(requestCode, resultCode, data);
                    }

                    break;
            }
        }
    }
}
