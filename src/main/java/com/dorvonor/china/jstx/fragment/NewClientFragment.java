/*
 * Shows the user's customers in a pull-to-refresh list, filters them locally as the user types,
 * and opens related screens from list events. loadData1 posts the user's personal number to
 * "/app/customer/getAll.htk". parseResponse then rebuilds modellist and three parallel coordinate
 * and name lists, and hands modellist to the adapter. The search watcher switches the adapter
 * between modellist and the filtered searchData. The adapter posts messages to MyHandle, which
 * opens the details screen, a contact popup or a one-customer map. A "CreateCustomer" broadcast,
 * registered in onCreateView and unregistered in onDestroyView, triggers another load.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.CustomerDetailsActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CustomerAdapter;
import com.dorvonor.china.jstx.model.CustomerItemModel;
import com.dorvonor.china.jstx.model.CustomerListModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ShowPopu;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.office.AllClientMap;
import com.dorvonor.china.office.Client_onemap;
import com.dorvonor.china.office.CreateCustomerActivity;
import com.dorvonor.china.office.GestureListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户Fragment
 */
public class NewClientFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
    /**
     * Inflated once and kept, so later onCreateView calls return the same view and skip initUI.
     */
    private View mBaseView;
    private ListView listview;
    private CustomerAdapter adapter;
    /**
     * Full list from the last successful getAll response. The adapter is built with this list, and
     * clearing the search switches back to it; searchData holds only the current filter matches.
     */
    private ArrayList<CustomerListModel> modellist = new ArrayList<>();
    private ArrayList<CustomerListModel> searchData = new ArrayList<>();

    /**
     * Parallel to lnglist and namelist: index i of each refers to the same customer, in response
     * order. All three stay null until the first successful getAll response, and they are passed
     * as they are to AllClientMap.
     */
    private ArrayList<String> lnglist;
    private ArrayList<String> latlist;
    private ArrayList<String> namelist;
    private TextView mNewCustomer, mCustomerLocation;
    private EditText mEtSearch;
    private PullToRefreshListView parent;

    private ImageView mIvClearText;
    private InputMethodManager imm;
    private ImageView mSearch;
    /**
     * Passed to CustomerAdapter, whose posted messages (what 1, 2 and 3) are dispatched in
     * MyHandle.handleMessage.
     */
    private MyHandle mHandler = new MyHandle();
    /**
     * Registered on every onCreateView and unregistered on every onDestroyView, so the two calls
     * stay paired even though the view itself is reused.
     */
    private MyBroadcastReceiver receiver = new MyBroadcastReceiver();

    @Override
    public void parseResponse(NBRequest1 request) {
        // Ends the refresh indicator before any check, so it also stops on a null body or a failed
        // response.
        parent.onRefreshComplete();
        JSONObject obj = request.getJSONObject();
        if (null == obj) {
            return;
        }
        // Only a body with "success" true is read; anything else leaves the current list and
        // coordinates unchanged.
        boolean success = obj.optBoolean("success");
        if (success) {
            try {
                // Only getAll responses are handled here; a response for any other URL is ignored.
                if (request.getUrl().equals("/app/customer/getAll.htk")) {
                    // modellist is cleared before parsing. If "data" is missing, array is null and
                    // the loop throws. The empty catch swallows that, leaving modellist empty and
                    // the adapter not updated.
                    modellist.clear();
                    JSONArray array = obj.optJSONArray("data");
                    // New lists replace the earlier ones, so the lists passed to AllClientMap
                    // always come from the latest response.
                    latlist = new ArrayList<>();
                    lnglist = new ArrayList<>();
                    namelist = new ArrayList<>();
                    latlist.clear();
                    lnglist.clear();
                    namelist.clear();
                    // Each element is mapped field by field into CustomerListModel by Gson. Its
                    // lat, lng and name go into the parallel lists at the same index it gets in
                    // modellist.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject custom = array.optJSONObject(i);
                        Gson gson = new Gson();
                        CustomerListModel customerModel = gson.fromJson(custom.toString(), CustomerListModel.class);
                        latlist.add(customerModel.getLat());
                        lnglist.add(customerModel.getLng());
                        namelist.add(customerModel.getName());
                        modellist.add(customerModel);
                    }
                    // The adapter gets the full list again even if a search was active; onRefresh
                    // clears the search text before reloading.
                    adapter.changeList(modellist);
                }

            } catch (Exception ex) {

            }
        }

    }

    @Override
    public void notifyData() {

    }

    @Override
    public void dissmisshead() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("CreateCustomer");
        // This registers again on every view creation, which is why onDestroyView must unregister
        // each time.
        getActivity().registerReceiver(receiver, filter);
        imm = (InputMethodManager) getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        // Only the first creation inflates and wires the UI; listeners and the adapter survive
        // later view re-creation.
        if (mBaseView == null) {
            mBaseView = inflater.inflate(R.layout.fragment_new_client, container, false);
            initUI();
        }
        return mBaseView;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private void initUI() {
        parent = (PullToRefreshListView) mBaseView.findViewById(R.id.scroll_parent);
        parent.setOnRefreshListener(this);
        listview = parent.getRefreshableView();
        listview.setScrollbarFadingEnabled(true);
        listview.setDividerHeight(0);
        listview.setFooterDividersEnabled(true);
        listview.setHeaderDividersEnabled(true);
        listview.setSelector(android.R.color.transparent);
        listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Refreshing starts before the adapter is created. The adapter must exist before
        // parseResponse runs, because parseResponse calls adapter.changeList.
        startRefreshLoading();
        // The adapter holds modellist and mHandler; its item events come back as Messages.
        adapter = new CustomerAdapter(modellist, getActivity(), mHandler);

        listview.setAdapter(adapter);
        mNewCustomer = (TextView) mBaseView.findViewById(R.id.new_customer);
        mCustomerLocation = (TextView) mBaseView.findViewById(R.id.customer_location);
        mEtSearch = (EditText) mBaseView.findViewById(R.id.et_search1);
        mIvClearText = (ImageView) mBaseView.findViewById(R.id.ivClearTexts);
        mSearch = (ImageView) mBaseView.findViewById(R.id.search);
        setUI();
    }

    private void setUI() {

        mNewCustomer.setOnClickListener(this);
        mCustomerLocation.setOnClickListener(this);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty string hides the clear icon and restores the full list; otherwise the
                // list is filtered from scratch on every edit.
                String content = mEtSearch.getText().toString();
                if (!Tool.isEmpty(content)) {
                    mIvClearText.setVisibility(View.VISIBLE);
                    searchData.clear();
                    // Input with any CJK ideograph is matched as a raw substring of the name.
                    // Other input is uppercased and matched against the uppercased PinYinUtil form
                    // of each name. For example, "ab" becomes "AB" and matches any name whose
                    // converted string contains "AB".
                    if (isHaveChina(content) == true) {
                        for (int i = 0; i < modellist.size(); i++) {
                            CustomerListModel model = modellist.get(i);
                            if (model.getName().contains(content)) {

                                searchData.add(model);
                            }
                        }
                    } else {
                        for (int i = 0; i < modellist.size(); i++) {
                            CustomerListModel model = modellist.get(i);
                            String l = PinYinUtil.getPingYin(model.getName()).toUpperCase();
                            String tempStr = content.toUpperCase();
                            if (l.contains(tempStr)) {
                                searchData.add(model);
                            }
                        }
                    }
                    // From here the adapter shows searchData, so searchData must not be cleared
                    // while a filter is showing.
                    adapter.changeList(searchData);
                    adapter.notifyDataSetChanged();
                } else {
                    // Reached for an empty field, including after the clear icon sets the text to
                    // "". Focus and the keyboard are dropped before the full list returns.
                    mIvClearText.setVisibility(View.GONE);
                    mEtSearch.clearFocus();
                    hideInput();
                    adapter.changeList(modellist);
                    adapter.notifyDataSetChanged();
                    // searchData is cleared only after the adapter has switched back to modellist.
                    searchData.clear();
                }
            }
        });
        mIvClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" triggers afterTextChanged, whose empty branch restores the full list.
                mEtSearch.setText("");

            }
        });
        // Swipes on the list are handled by MyGestureListener; a right swipe sends a broadcast.
        listview.setOnTouchListener(new MyGestureListener(getActivity()));
    }

    private void hideInput() {
        // The hide call runs only when the input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        }
    }

    /**
     * Returns true at the first character in U+4E00–U+9FA5, the common CJK ideograph range. For
     * example, "ab张" returns true at index 2, while "" and "abc" return false.
     */
    public boolean isHaveChina(String s) {
        for (int i = 0; i < s.length(); i++) {
            char a = s.charAt(i);
            String b = String.valueOf(a);
            if (b.matches("[\u4e00-\u9fa5]")) {
                return true;
            }

        }
        return false;
    }

    /**
     * 显示弹框 联系人信息
     */
    private void showpopu(Message msg, final Context context) {

        // Expects msg.obj to be a list of contacts. MyHandle only calls this after checking that
        // the list is non-empty.
        final ArrayList<CustomerItemModel> linkmenlist = (ArrayList<CustomerItemModel>) msg.obj;


        final View inflate = LayoutInflater.from(context).inflate(R.layout.customerlinkmanlistview, null);
        ShowPopu.InitView view = new ShowPopu.InitView() {

            @Override
            public void onclick() {

            }

            @Override
            public void findview() {
                // Adds one customer_item row per contact to the popup's container. Each row shows
                // the name and mobile, and its phone icon dials that number.
                LinearLayout mLinkMan = (LinearLayout) inflate.findViewById(R.id.customerlinear);
                if (linkmenlist != null && linkmenlist.size() > 0) {
                    for (int i = 0; i < linkmenlist.size(); i++) {
                        final CustomerItemModel model = linkmenlist.get(i);
                        LinearLayout Item = (LinearLayout) LayoutInflater.from(context)
                                .inflate(R.layout.customer_item, null);
                        TextView mLinkMenName = (TextView) Item.findViewById(R.id.linkmen_name);
                        TextView mLinkMenPhone = (TextView) Item.findViewById(R.id.linkmen_phone);
                        ImageView mImgPhone = (ImageView) Item.findViewById(R.id.linkmen_img_phone);
                        mLinkMenName.setText(model.getLinkman());
                        mLinkMenPhone.setText(model.getLinkmanMobile());

                        mImgPhone.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // ACTION_CALL places the call directly, which on Android needs the
                                // CALL_PHONE permission. FLAG_ACTIVITY_NEW_TASK is added because
                                // the start goes through the passed context.
                                Intent PhoneIntent = new Intent("android.intent.action.CALL",
                                        Uri.parse("tel:" + model.getLinkmanMobile()));
                                PhoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(PhoneIntent);
                            }
                        });
                        mLinkMan.addView(Item);
                    }
                }

            }
        };
        // The popup fills the width and wraps its height. It is anchored to the host activity's
        // layoutContainer, so it only works inside an activity that has that view.
        ShowPopu.show(context, inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, view);
        ShowPopu.showAsDropDown(getActivity().findViewById(R.id.layoutContainer), Gravity.CENTER, 0, 0);
    }


    /**
     * The personal number is read from shared preferences with "" as the default. The reply
     * reaches parseResponse, which matches on this same URL.
     */
    public void loadData1() {
        HashMap<String, String> param = new HashMap<>();
        showDialog();
        param.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
        NBRequest1 request = new NBRequest1();
        request.sendRequest(resultHandler, "/app/customer/getAll.htk", param, "POST", "JSON");

    }

    /**
     * Loading for this fragment goes through loadData1 instead.
     */
    @Override

    public void loadData() {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    public void startRefreshLoading() {
        Log.d("m_tag", "====== 开始加载 === ");
        // Pull from the top only, with the pull-down labels set; pulling up does nothing.
        initPullToRefreshLabel(false, true, false);
        parent.setRefreshing();
    }

    /**
     * Picks the mode from the two flags, for example (true, true) gives BOTH and (false, false)
     * gives DISABLED. Labels are set only while isAdded(), because getResources() needs an
     * attached fragment. With isFineState true, only the top labels are set, whatever the flags
     * say.
     */
    private void initPullToRefreshLabel(boolean isFineState, boolean startEnable, boolean endEnable) {

        if (startEnable && endEnable) {
            parent.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (startEnable) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (endEnable) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            parent.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        if (!isFineState) {
            if (startEnable) {
                ILoadingLayout startLabels = parent
                        .getLoadingLayoutProxy(true, false);
                if (isAdded()) {
                    startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));// 刚下拉时
                    startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));// 下来达到一定距离时，显示的提示
                    startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));// 刷新时
                }

            }
            if (endEnable) {
                ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false, true);
                if (isAdded()) {
                    endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading_more));// 刚上拉时
                    endLabels.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));// 上拉达到一定距离时，显示的提示
                    endLabels.setRefreshingLabel(getResources().getString(R.string.loading_more));// 加载时
                }
            }
        } else {
            ILoadingLayout startLabels = parent
                    .getLoadingLayoutProxy(true, false);

            if (isAdded()) {
                startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));// 刚下拉时
                startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));// 下来达到一定距离时，显示的提示
                startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));// 刷新时

            }
        }
    }

    /**
     * A right swipe sends a "TaskUIFragment" broadcast with Task "1" and direction "right", then
     * defers to the base handler; a left swipe just defers.
     */
    class MyGestureListener extends GestureListener {


        public MyGestureListener(Context context) {
            super(context);
        }

        @Override
        public boolean left() {

            return super.left();
        }

        @Override
        public boolean right() {
            Intent intent = new Intent();
            intent.setAction("TaskUIFragment");
            intent.putExtra("Task", "1");
            intent.putExtra("direction", "right");
            getActivity().sendBroadcast(intent);


            return super.right();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clearing the text first fires the watcher's empty branch, which puts modellist back in
        // the adapter before the reload starts.
        mEtSearch.setText("");
        mEtSearch.clearFocus();
        searchData.clear();
        hideInput();
        loadData1();
    }

    @Override
    public void onClick(View view) {
        // The target is chosen by the clicked view's id. The map screen receives the three
        // parallel lists, which stay null until a load has succeeded.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.new_customer:
                intent.setClass(getActivity(), CreateCustomerActivity.class);
                break;
            case R.id.customer_location:
                intent.setClass(getActivity(), AllClientMap.class);
                intent.putStringArrayListExtra("lat", latlist);
                intent.putStringArrayListExtra("lng", lnglist);
                intent.putStringArrayListExtra("name", namelist);
                break;
        }
        startActivity(intent);
    }

    /**
     * 刷新列表广播接收器
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "CreateCustomer" broadcast reloads the whole list from the server.
            if (intent.getAction().equals("CreateCustomer")) {
                loadData1();
            }
        }
    }

    class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes from CustomerAdapter: 3 opens details for one CustomerListModel, 1 shows the
            // contact popup for a non-empty list, and 2 opens the one-customer map with its
            // coordinates, name and address.
            switch (msg.what) {
                case 3:
                    CustomerListModel Model = (CustomerListModel) msg.obj;
                    Intent intent = new Intent(getActivity(), CustomerDetailsActivity.class);
                    intent.putExtra("customerModel", Model);
                    startActivity(intent);
                    break;
                case 1:
                    ArrayList<CustomerItemModel> linkmenlist = (ArrayList<CustomerItemModel>) msg.obj;
                    // An empty or missing contact list shows nothing.
                    if (linkmenlist == null || linkmenlist.size() == 0) {
                        return;
                    }
                    showpopu(msg, getActivity());
                    break;
                case 2:
                    CustomerListModel customerModel = (CustomerListModel) msg.obj;
                    Intent intent1 = new Intent(getActivity(), Client_onemap.class);
                    intent1.putExtra("lat", customerModel.getLat());
                    intent1.putExtra("lng", customerModel.getLng());
                    intent1.putExtra("name", customerModel.getName());
                    intent1.putExtra("address", customerModel.getPointAddress());
                    startActivity(intent1);

                    break;
                default:
                    break;
            }

        }
    }


}
