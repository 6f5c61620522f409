/*
 * Shows the signed-in user's customers in a pull-to-refresh list, which it fetches from
 * /app/customer/getAll.htk with the user number from SharedPrefereceHelper and filters through a
 * SearchView. When a customer is tapped, the screen first posts /app/planTask/save.htk.
 * parseResponse then reads the success and data fields and opens SeeListsActivity with the task
 * details, both when a new plan task was saved and when the customer already had a visit record.
 * Both requests pass m_handler, and parseResponse closes the shared progress dialog and ends the
 * refresh before it branches on the request URL. The fetched JSON is cached per user so reload can
 * rebuild the list without a request, and reload and updateLayout swap the row click handler for
 * one that broadcasts Customer_change and finishes.
 */
package com.dorvonor.china.office;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.SeeListsActivity;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.Clientvo;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户列表
 */
public class CustomerList extends NBActivity1 implements OnClickListener, OnQueryTextListener, OnRefreshListener<ListView> {
    /**
     * Customers parsed from the last getAll reply or from the cache, in server order. It is null
     * until one arrives. Row i of the full list sits at ListView position i + 1 and is
     * list.get(i).
     */
    private List<Clientvo> list;
    private ListView listview;
    /**
     * mAllList holds the customer names in the same order as list and is the only source
     * searchItem scans. mSearchList holds the names that matched the last query.
     */
    private ArrayList<String> mAllList, mSearchList;
    private EditText edt_client_search;

    private PullToRefreshListView parent;

    /**
     * User number read in onCreate and appended to the cache key customerListmsg, so each user
     * keeps a separate cached list for parseResponse and reload.
     */
    private String personnal;
    private int setpost;
    /**
     * The single progress dialog, or null when none is showing. showProgressDialog and
     * closeProgressDialog both test it, so at most one exists at a time.
     */
    private ProgressDialog mDialog;
    /**
     * Screenshot target handed to HanDwritingActivity, built from the external storage directory
     * when the activity object is created.
     */
    public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";
    private SearchView mSearchView;
    private static final String TAG = "CustomerList";
    /**
     * Row maps for the filtered adapter. searchItem replaces them on each query and updateLayout
     * binds them.
     */
    private ArrayList<HashMap<String, Object>> listItem1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);
        ((TextView) findViewById(R.id.client)).setText("客户列表");
        findViewById(R.id.left_button).setVisibility(View.VISIBLE);
        //为底下按钮加载功能
        Button btn_file = (Button) findViewById(R.id.btn_file);//bottom上的刷新
        btn_file.setText("刷新");
        // The bottom button and the pull-down gesture both end in loadData, so each one refetches
        // the whole list rather than a page of it.
        btn_file.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        findViewById(R.id.baiban_imge).setOnClickListener(this);
        mSearchView = (SearchView) findViewById(R.id.search_view);
        // The pull-to-refresh wrapper owns the real ListView. listview is its inner view, and
        // every adapter and click handler in this class is set on it.
        parent = (PullToRefreshListView) findViewById(R.id.scroll_parent);
        parent.setOnRefreshListener(this);
        listview = parent.getRefreshableView();
        listview.setScrollbarFadingEnabled(true);
        listview.setDividerHeight(0);
        listview.setFooterDividersEnabled(true);
        listview.setHeaderDividersEnabled(true);
        //取消点击背景色的改变
        listview.setSelector(android.R.color.transparent);
        // 设置滑动条的风格
        listview.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        // 开始刷新加载
        startRefreshLoading();

        personnal = SharedPrefereceHelper.getString("userAisinNum", "");
        // The first click handler posts a save request for the tapped customer. reload and
        // updateLayout replace it with broadcast handlers. The pull-to-refresh header is row 0, so
        // position - 1 indexes list, which matches rows only while the full-list adapter is shown.
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the spinner before posting. parseResponse closes it before anything else
                // when the reply is handled.
                showProgressDialog();
                setpost = position;
                HashMap<String, Object> data = new HashMap<String, Object>();

                // customerNo was filled from the getAll field customerId. Tapping the third data
                // row gives position 3 and sends list.get(2).
                data.put("customerId", list.get(position - 1).getCustomerNo());
                data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));//带入当前的工号
                NBRequest1 nbRequest = new NBRequest1();
                // A success true reply goes to the save branch of parseResponse. A success false
                // reply carrying the visit-record message also opens SeeListsActivity.
                nbRequest.sendRequest(m_handler, "/app/planTask/save.htk", data, "POST", "JSON");
            }
        });

    }

    /**
     * The query listener is registered only here, and this runs only after mAllList has been
     * filled, so searchItem always has names to scan.
     */
    private void setupSearchView() {
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint("请输入搜索内容");
    }

    /**
     * Posts the user number to getAll. The reply replaces list, mAllList, the cache and the
     * adapter in parseResponse.
     */
    public void loadData() {
        HashMap<String, String> data = new HashMap<String, String>();
        showProgressDialog();
        data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));//带入当前的工号
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/customer/getAll.htk", data, "POST", "JSON");

    }


    /**
     * Creates and shows a dialog only when none exists, so a refresh started while a request is
     * pending does not stack a second spinner.
     */
    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(CustomerList.this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);
            // The back key can cancel it, and the dismiss listener below then clears mDialog so
            // the next call can show a new one.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    /**
     * Does nothing when no dialog is open, so parseResponse can call it several times for one
     * reply.
     */
    private void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        // Both the dialog and the refresh header are ended before any parsing, so they stop even
        // when a JSONException aborts the rest.
        closeProgressDialog();
        parent.onRefreshComplete();
        try {
            JSONObject object = request.getJSONObject();
            if (object != null) {
                if (object.has("success")) {
                    Object obcode = object.get("success");
                    // success is compared as text, so a JSON boolean true and the string "true"
                    // take the same branch. Any other value, or a missing success key, leads to no
                    // further action.
                    String x = obcode.toString();
                    // 返回的结果的报文
                    System.out.println("返回 " + request.getJSONObject());

                    if (x.equals("false")) {
                        Object dataValue = object.get("data");
                        String str = dataValue.toString();
                        //判断"当前客户已有拜访记录！"拿出result的值
                        if (str.equals("当前客户已有拜访记录！")) {
                            // result carries customerId, visitNo, taskId, customerName, isvisit,
                            // taskContent and taskDate. All of them are read with getString or
                            // getBoolean, so one missing key throws JSONException and nothing is
                            // started.
                            JSONObject resultObject = (JSONObject) object.get("result");
                            Intent intent = new Intent(this, SeeListsActivity.class);
                            intent.putExtra("customerId", resultObject.getString("customerId"));
                            intent.putExtra("visitNo", resultObject.getString("visitNo"));
                            intent.putExtra("taskId", resultObject.getString("taskId"));
                            intent.putExtra("customerName", resultObject.getString("customerName"));
                            intent.putExtra("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));//带入当前的工号
                            // isvisit true stores inShopStatus "0" and false stores "1", while the
                            // save path always stores "1".
                            if (resultObject.getBoolean("isvisit")) {
                                SharedPrefereceHelper.putString("inShopStatus", "0");
                            } else {
                                SharedPrefereceHelper.putString("inShopStatus", "1");
                            }
                            //将planTask的数据传到拜访记录
                            SharedPrefereceHelper.putString("taskContent", resultObject.getString("taskContent"));
                            SharedPrefereceHelper.putString("tv_date", resultObject.getString("taskDate"));
                            // visitNo in preferences is reset to empty, while the intent carries
                            // the server's visitNo.
                            SharedPrefereceHelper.putString("visitNo", "");
                            startActivity(intent);
                            // finish after startActivity removes this list from the back stack, so
                            // leaving SeeListsActivity does not return here.
                            finish();
                        } else {
                            // Every other failure message, including 没有数据, is shown only as a
                            // toast.
                            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                        }
                        // For 没有数据 with a list already loaded, list is cleared first, so the loop
                        // adds no rows and an empty adapter replaces the shown one. mAllList also
                        // becomes empty, so later searches match nothing.
                        if (str.equals("没有数据") && list != null) {
                            list.clear();
                            closeProgressDialog();
                            // 加载客户列表的内容到listview
                            ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
                            mAllList = new ArrayList<String>();
                            for (int i = 0; i < list.size(); i++) {
                                Clientvo model = list.get(i);

                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("Name", model.getCustomerName());
                                listItem.add(map);

                                mAllList.add(model.getCustomerName());
                            }

                            SimpleAdapter listItemAdapter = new SimpleAdapter(
                                    this, listItem, R.layout.clientarea_item,
                                    new String[]{"Name"}, new int[]{R.id.client_item_tv});
                            listview.setAdapter(listItemAdapter);
                            listItemAdapter.notifyDataSetChanged();
                        }
                    }

                    if (x.equals("true")) {
                        // The URL decides which request this reply answers. A success true reply
                        // for any other URL is ignored.
                        if (request.getUrl().equals("/app/customer/getAll.htk")) {
                            JSONArray array = object.getJSONArray("data");
                            // list is replaced before parsing. A JSONException midway leaves it
                            // holding only the entries read so far, and the adapter and search
                            // view are not rebuilt.
                            list = new ArrayList<Clientvo>();
                            // The whole reply text is cached under customerListmsg plus the user
                            // number, and reload parses it back with the same field names.
                            SharedPrefereceHelper.putString("customerListmsg" + personnal, object.toString());//存客户列表的数据
                            SharedPrefereceHelper.putString("customerListfirst1", personnal);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject user = array.getJSONObject(i);
                                Clientvo clientvo = new Clientvo();
                                clientvo.setCustomerName(user.getString("customerName"));
                                clientvo.setContact(user.getString("linkman"));
                                clientvo.setAdress(user.getString("adress"));
                                // 客户位置记录
                                clientvo.setLat(user.getString("lat"));
                                clientvo.setLng(user.getString("lng"));
                                clientvo.setTypeName(user.getString("typeName"));
                                clientvo.setGradeName(user.getString("gradeName"));
                                clientvo.setAreaName(user.getString("areaName"));
                                clientvo.setStatusName(user.getString("statusName"));
                                clientvo.setAreaNo(user.getString("areaNo"));
                                clientvo.setTypeNo(user.getString("typeNo"));
                                clientvo.setCustomerNo(user.getString("customerId"));
                                clientvo.setGradeNo(user.getString("gradeNo"));
                                clientvo.setStatusNo(user.getString("statusNo"));
                                // 客户位置记录
                                SharedPrefereceHelper.putString(i + "lat", user.getString("lat"));
                                SharedPrefereceHelper.putString(i + "lng", user.getString("lng"));
                                SharedPrefereceHelper.putString(i + "customerName", user.getString("customerName"));

                                list.add(clientvo);
                            }
                            closeProgressDialog();
                            // 加载客户列表的内容到listview
                            ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
                            mAllList = new ArrayList<String>();
                            // Row maps and mAllList are filled in one pass, so the row at index i,
                            // mAllList.get(i) and list.get(i) always name the same customer.
                            for (int i = 0; i < list.size(); i++) {
                                Clientvo model = list.get(i);

                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("Name", model.getCustomerName());
                                listItem.add(map);

                                mAllList.add(model.getCustomerName());
                            }

                            SimpleAdapter listItemAdapter = new SimpleAdapter(
                                    this, listItem, R.layout.clientarea_item,
                                    new String[]{"Name"}, new int[]{R.id.client_item_tv});
                            listview.setAdapter(listItemAdapter);
                            listItemAdapter.notifyDataSetChanged();

                            setupSearchView();

                        } else if (request.getUrl().equals("/app/planTask/save.htk")) {
                            Object dataValue = object.get("data");
                            String str = dataValue.toString();
                            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                            // Only this exact message opens the task. Any other success message
                            // just shows the toast and keeps the list open.
                            if (str.equals("保存成功！")) {
                                closeProgressDialog();
                                JSONObject resultObject = (JSONObject) object.get("result");
                                Intent intent = new Intent(this, SeeListsActivity.class);
                                intent.putExtra("customerId", resultObject.getString("customerId"));
                                intent.putExtra("visitNo", resultObject.getString("visitNo"));
                                intent.putExtra("taskId", resultObject.getString("taskId"));
                                intent.putExtra("customerName", resultObject.getString("customerName"));
                                intent.putExtra("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));//带入当前的工号
                                //将planTask的数据传到拜访记录
                                SharedPrefereceHelper.putString("taskContent", resultObject.getString("taskContent"));
                                SharedPrefereceHelper.putString("tv_date", resultObject.getString("taskDate"));
                                SharedPrefereceHelper.putString("visitNo", "");
                                //写死为待进店的状态
                                SharedPrefereceHelper.putString("inShopStatus", "1");
                                startActivity(intent);
                                // This Specific broadcast has no extra, unlike the one from
                                // dialog, which adds SpecificPlan 1.
                                Intent intent2 = new Intent();
                                intent2.setAction("Specific");
                                sendBroadcast(intent2);
                                finish();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds list from the cached getAll reply without a network call, with the same field
     * parsing and per-index preference writes as the getAll branch of parseResponse.
     */
    public void reload() {
        String obj = SharedPrefereceHelper.getString("customerListmsg" + personnal, "");
        try {
            // If the cached text is not valid JSON or has no data array, the JSONException is
            // printed, and list, the adapter and the click handler stay as they were.
            JSONObject json = new JSONObject(obj);
            JSONArray array = json.getJSONArray("data");
            list = new ArrayList<Clientvo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject user = array.getJSONObject(i);
                Clientvo clientvo = new Clientvo();
                clientvo.setCustomerName(user.getString("customerName"));
                clientvo.setContact(user.getString("linkman"));
                clientvo.setAdress(user.getString("adress"));
                // 客户位置记录
                clientvo.setLat(user.getString("lat"));
                clientvo.setLng(user.getString("lng"));
                clientvo.setTypeName(user.getString("typeName"));
                clientvo.setGradeName(user.getString("gradeName"));
                clientvo.setAreaName(user.getString("areaName"));
                clientvo.setStatusName(user.getString("statusName"));
                clientvo.setAreaNo(user.getString("areaNo"));
                clientvo.setTypeNo(user.getString("typeNo"));
                clientvo.setCustomerNo(user.getString("customerId"));
                clientvo.setGradeNo(user.getString("gradeNo"));
                clientvo.setStatusNo(user.getString("statusNo"));
                // 客户位置记录
                SharedPrefereceHelper.putString(i + "lat", user.getString("lat"));
                SharedPrefereceHelper.putString(i + "lng", user.getString("lng"));
                SharedPrefereceHelper.putString(i + "customerName", user.getString("customerName"));

                list.add(clientvo);
            }
            closeProgressDialog();
            // 加载客户列表的内容到listview
            ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
            mAllList = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                Clientvo model = list.get(i);

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("Name", model.getCustomerName());
                listItem.add(map);

                mAllList.add(model.getCustomerName());
            }

            SimpleAdapter listItemAdapter = new SimpleAdapter(
                    this, listItem, R.layout.clientarea_item,
                    new String[]{"Name"}, new int[]{R.id.client_item_tv});
            listview.setAdapter(listItemAdapter);
            // Replaces the save-request handler. In this mode a tap reports the chosen customer
            // through a Customer_change broadcast and closes the list instead of posting a plan
            // task.
            listview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.setAction("Customer_change");
                    intent.putExtra("customerId", list.get(position - 1).getCustomerNo());
                    intent.putExtra("customerName", list.get(position - 1).getCustomerName());
                    sendBroadcast(intent);
                    finish();
                }
            });
            listItemAdapter.notifyDataSetChanged();
            setupSearchView();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Non-cancelable prompt with two buttons: 继续 only closes it, and 返回 broadcasts Specific with
     * SpecificPlan 1 and then finishes.
     */
    private void dialog(String string) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomerList.this);

        builder.setMessage(string);
        builder.setCancelable(false);
        builder.setPositiveButton("继续",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setNegativeButton("返回",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("Specific");
                        intent.putExtra("SpecificPlan", "1");
                        sendBroadcast(intent);
                        finish();
                    }
                });
        builder.create().show();
    }


    /**
     * Closes the screen without sending a broadcast or setting a result.
     */
    @Override
    public void LeftAction(View v) {
        this.finish();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit handling to the SearchView. Filtering happens on every
        // text change in onQueryTextChange instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // An empty query clears the ListView text filter and shows every name again.
        if (TextUtils.isEmpty(newText)) {
            listview.clearTextFilter();
            // indexOf with an empty string returns 0 for every name, so searchItem keeps all names
            // and the full list comes back through the filtered adapter.
            updateLayout(searchItem(newText));
        } else {
            Object[] obj = searchItem(newText);
            updateLayout(obj);
        }

        return false;
    }

    /**
     * Case-sensitive substring match. With names North Store and South Depot, the query Store
     * keeps only North Store and the query store keeps none. Both mSearchList and listItem1 are
     * replaced on each call.
     */
    public Object[] searchItem(String name) {
        mSearchList = new ArrayList<String>();
        listItem1 = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < mAllList.size(); i++) {
            if (mAllList.get(i).indexOf(name) != -1) {

                mSearchList.add(mAllList.get(i));

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("Name", mAllList.get(i));
                listItem1.add(map);
            }

        }
        return mSearchList.toArray();
    }

    /**
     * Rebuilds the list from listItem1, which searchItem filled. The obj argument is not read. A
     * row click maps back to list by comparing names with the
     * tapped row's name. Only the first matching customer sends a Customer_change broadcast and
     * calls finish.
     */
    public void updateLayout(Object[] obj) {

        SimpleAdapter listItemAdapter = new SimpleAdapter(
                this, listItem1, R.layout.clientarea_item,
                new String[]{"Name"}, new int[]{R.id.client_item_tv});
        listview.setAdapter(listItemAdapter);
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's own adapter, which accounts for the
                // header row, so this handler needs no position - 1.
                String name = ((HashMap<?, ?>) parent.getItemAtPosition(position)).get("Name").toString();
                for (int i = 0; i < list.size(); i++) {
                    Clientvo model = list.get(i);
                    if (model.getCustomerName().equals(name)) {

                        Intent intent = new Intent();
                        intent.setAction("Customer_change");
                        intent.putExtra("customerId", list.get(i).getCustomerNo());
                        intent.putExtra("customerName", list.get(i).getCustomerName());
                        sendBroadcast(intent);
                        finish();
                        break;
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // baiban_imge is the only view given this listener in onCreate.
        switch (v.getId()) {
            case R.id.baiban_imge:
                // Captures this activity into filePath, then passes the same path to
                // HanDwritingActivity in the path extra. This screen stays open beneath it.
                ScreenShot.shoot(CustomerList.this, filePath);
                Intent intent3 = new Intent(this, HanDwritingActivity.class);
                intent3.putExtra("path", filePath);
                startActivity(intent3);
                break;
        }
    }

    @Override
    protected void netErrorOperation() {
        // A network failure only ends the header's refreshing state.
        parent.onRefreshComplete();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // 下拉 加载新内容
        loadData();
    }

    /**
     * 开始刷新加载判断
     */
    public void startRefreshLoading() {
        Log.d("m_tag", "====== 开始加载 === ");
        // Asks for pull-from-start only, with first false, so the header labels are set and the
        // bottom end stays unused.
        initPullToRefreshLabel(false, true, false);
        parent.setRefreshing();
    }

    /**
     * 初始化刷新提示...
     */
    private void initPullToRefreshLabel(boolean first, boolean pushFromStart,
                                        boolean pushFromEnd) {
        // Both flags give BOTH, one flag gives that end, and neither gives DISABLED. For example,
        // (false, true, false) gives PULL_FROM_START.
        if (pushFromStart && pushFromEnd) {
            parent.setMode(Mode.BOTH);
        } else if (pushFromStart) {
            parent.setMode(Mode.PULL_FROM_START); // 顶部刷新
        } else if (pushFromEnd) {
            parent.setMode(Mode.PULL_FROM_END); // 底部刷新
        } else {
            parent.setMode(Mode.DISABLED);
        }
        // When first is true, only the header labels are set, whatever the push flags say. When it
        // is false, each enabled end gets its own labels.
        if (!first) {
			/* 刷新时的提示信息 */
            if (pushFromStart) {
                ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false); // 头部刷新
                startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));// 刚下拉时，显示的提示
                startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));// 下来达到一定距离时，显示的提示
                startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));// 刷新时
            }
            if (pushFromEnd) {
                ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false, true); // 底部加载更多
                endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading_more));// 刚上拉时，显示的提示
                endLabels.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));// 上拉达到一定距离时，显示的提示
                endLabels.setRefreshingLabel(getResources().getString(R.string.loading_more));// 刷新时
            }
        } else {
            ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false); // 头部刷新
            startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));// 刚下拉时，显示的提示
            startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));// 下来达到一定距离时，显示的提示
            startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));// 刷新时
        }

    }

    /**
     * Adapter over list that inflates clientarea_item1 and fills only the name. getItem returns
     * the position itself rather than a customer, and getCount needs list to be non-null.
     */
    class SeeAdapter extends BaseAdapter {
        private ViewHolder holder;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Clientvo cvo = list.get(position);
            holder = null;
            // A recycled row reuses the holder kept in its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.clientarea_item1, null);
                holder.name_text = (TextView) convertView.findViewById(R.id.client_item_tv);
                holder.clientIcon = (ImageView) convertView.findViewById(R.id.clientIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name_text.setText(cvo.getCustomerName());
            return convertView;
        }
    }

    /**
     * Caches a row's child views in the row tag. getView assigns only name_text and clientIcon, so
     * the other fields stay null.
     */
    public class ViewHolder {
        TextView num_text;
        TextView name_text;
        TextView address_text;
        ImageView img_label;
        ImageView clientIcon;
    }
}
