/*
 * Loads the signed-in user's customers and lists them so one can be picked. onCreateView builds
 * the pull-to-refresh list and calls loadData, which opens a spinner and posts personalNo to
 * "/app/customer/getAll.htk" with resultHandler. parseResponse reads the reply from an NBRequest1,
 * rebuilds the shared field list from the "data" array and binds a new SeeAdapter. SeeAdapter and
 * the item click both read that field, and a tap copies the chosen customer's fields into shared
 * preferences before opening SeeListActivity. Pulling down calls loadData again, reloading the
 * whole list.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.Clientvo;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.SeeListActivity;
import com.dorvonor.china.office.view.MyListView1;
import com.dorvonor.china.office.view.PullScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户信息浏览界面【推广】
 *
 */
public class PersonalFragment1 extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener<ListView>{
    private SeeAdapter adapter2;
    /**
     * Swapped for a new list at the start of each parseResponse; it is null until the first reply,
     * but SeeAdapter is only created after one, so getCount never sees null.
     */
    private List<Clientvo> list;
    private ListView listview;
    private Clientvo clientvo;
    private View view2;
    private PullScrollView pullScrollView;
    private LinearLayout personal_in;  //内页
    private LinearLayout personal_out; //外页
    private View view01;
    private View view02;
    private ProgressDialog mDialog;
    private MyListView1 personal_list;
    private PullToRefreshListView parent;

    private View mBaseView;
    private TextView client;
    private LinearLayout contentLayout;
    private String[] from = new String[] { "startTime", "finishTime", "vehicleName", "planTitle",
            "customerNo", };
    HashMap<String, String> map = null; // 缓存map集合
    private int pageStartRow = 0;
    private int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated here directly; getLayoutId returns 0.
        mBaseView = inflater.inflate(R.layout.see_activity, container, false);
        InitUi();
        // InitUi must run first, because parseResponse uses the refresh view and the list it looks
        // up.
        loadData();//请求网络数据
        return mBaseView;
    }

    private void InitUi() {
        client = (TextView) mBaseView.findViewById(R.id.client);
        client.setText("选择客户");
        parent = (PullToRefreshListView) mBaseView.findViewById(R.id.scroll_parent);
        mBaseView.findViewById(R.id.left_button).setVisibility(View.INVISIBLE);
        // Pulls on the list call onRefresh, which reloads everything through loadData.
        parent.setOnRefreshListener(this);

        listview = parent.getRefreshableView();
        listview.setScrollbarFadingEnabled(true);
        listview.setCacheColorHint(R.color.tm);
        listview.setSelector(android.R.color.transparent);
        listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        listview.setCacheColorHint(0);
        listview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The chosen customer reaches SeeListActivity through shared preferences, so every
                // putString below must finish before startActivity.
                Intent intent = new Intent(getActivity(), SeeListActivity.class);
                // The new instance is not kept; every call below is static.
                new SharedPrefereceHelper();
                // position - 1：列表第一项为下拉刷新的头部
                SharedPrefereceHelper.putString("typeName", list.get(position - 1).getTypeName());
                SharedPrefereceHelper.putString("address", list.get(position - 1).getAdress());        //客户地址
                SharedPrefereceHelper.putString("contact", list.get(position -1 ).getContact());       //电话
                SharedPrefereceHelper.putString("customerName", list.get(position - 1).getCustomerName());
                SharedPrefereceHelper.putString("typeNo", list.get(position - 1).getTypeNo());           //推广客户组别唯一号
                SharedPrefereceHelper.putString("person_skuNo", list.get(position - 1).getSkuNo());    //推广客户Sku唯一号
                SharedPrefereceHelper.putString("salesnamNo", list.get(position - 1).getSalesmanNo());
                SharedPrefereceHelper.putString("Person_customerNo", list.get(position - 1).getCustomerNo());
                startActivity(intent);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return 0;
    }


    @Override
    public void loadData() {
        System.out.println("开始发送请求");
        // showProgressDialog does nothing while a dialog is open, so a pull during a running load
        // does not add a second spinner.
        showProgressDialog();

        HashMap<String, String> data = new HashMap<>();
        // An empty string is sent when "userAisinNum" has not been stored.
        data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum",""));
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(resultHandler, "/app/customer/getAll.htk", data, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest1 nbRequest) {
        // Stops the refresh header before any parsing, so it stops when parsing fails too.
        parent.onRefreshComplete(); //下拉刷新控件停止刷新
        System.out.println(nbRequest);
        List<Clientvo> modules2Vo = new ArrayList<Clientvo>();
        // The new empty list becomes the field at once and the notify below shows it, so the old
        // rows vanish; on the failure branches the list stays empty.
        list = modules2Vo;
        if (adapter2 != null) {
            adapter2.notifyDataSetChanged();
        }
        try {
            JSONObject json = nbRequest.getJSONObject();
            // A null reply, or one without "success", goes to the else branch: the spinner is
            // closed and the generic toast is shown.
            if (null != json && json.has("success")) {
                Clientvo md2vo;
                Object obj = json.get("success");
                // The string form is compared, so a boolean true and the text "true" both match.
                String x = obj.toString();
                //  如果是未返回数据（false)
                if (x.equals("false")) {
                    if (null != json && json.has("msg")) {
                        // Only the message "已打卡" is shown as it is. Any other msg gets the generic
                        // toast, and with no msg key there is no toast at all.
                        if (json.get("msg").toString().equals("已打卡")) {
                            Toast.makeText(getActivity(), "已打卡",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "加载失败，请重新加载",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    closeProgressDialog(); // 关闭加载提示
                }
                // A "success" that is neither "true" nor "false" runs no branch: no toast, the
                // spinner stays open and the list stays empty.
                if (x.equals("true")) {
                    String refresh = SharedPrefereceHelper.getString("personal_refresh", "");
                    // The flag is set back to empty after use, so the header reset happens once
                    // each time the flag is set to "1".
                    if (refresh.equals("1")) {
                        if (pullScrollView != null) {
                            pullScrollView.setheaderViewReset();  //刷新完成后将头部恢复至原来状态
                        }
                        SharedPrefereceHelper.putString("personal_refresh", "");
                    }
                    // getJSONArray and getString throw if a key is missing. The JSONException ends
                    // the whole parse, clears the rows already added and skips setting the adapter.
                    JSONArray jsonarr = json.getJSONArray("data");
                    JSONObject jsonObj;
                    // An empty array still reaches the adapter step below, giving an empty list
                    // rather than an error.
                    for (int i = 0; i < jsonarr.length(); i++) {
                        jsonObj = jsonarr.getJSONObject(i);
                        md2vo = new Clientvo();
                        // 设置地址
                        md2vo.setAdress(jsonObj.getString("adress"));   //Adress
                        //设置店名
                        md2vo.setCustomerName(jsonObj.getString("customerName"));
                        //  设置电话
                        md2vo.setContact(jsonObj.getString("contact"));
                        md2vo.setTypeName(jsonObj.getString("typeName"));
                        //设置推广客户组别唯一号
                        md2vo.setTypeNo(jsonObj.getString("typeNo"));
                        //设置推广唯一SKU号
                        md2vo.setSkuNo(jsonObj.getString("skuNo"));
                        //设置推广业务员号
                        md2vo.setSalesmanNo(jsonObj.getString("salesmanNo"));
                        //设置客户个人号
                        md2vo.setCustomerNo(jsonObj.getString("customerNo"));
                        // modules2Vo is the same object as list, so rows land in what SeeAdapter
                        // reads.
                        modules2Vo.add(md2vo);
                        System.out.println(modules2Vo);
                    }

                    // A new adapter is bound on each successful reply, and each reply replaces the
                    // whole list; there is no paging.
                    adapter2 = new SeeAdapter();
                    listview.setAdapter(adapter2);
                    closeProgressDialog();
                }
            } else {
                closeProgressDialog();
                Toast.makeText(getActivity(), "加载失败，请重新加载",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Because modules2Vo is list, clearing it removes any rows parsed before the failing
            // key.
            modules2Vo.clear();
            if (adapter2 != null) {
                adapter2.notifyDataSetChanged();
            }
            closeProgressDialog();
            Toast.makeText(getActivity(), "加载失败，请重新加载",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {
    }

    /**
     * 显示提示
     */
    private void showProgressDialog() {
        // Only one dialog exists at a time: a new one is built only when mDialog is null.
        if (mDialog == null) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);
            // Back cancels the dialog, and the dismiss listener then nulls mDialog so the next
            // load can open a fresh one; taps outside do not close it.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }
    /**
     * 关闭提示
     */
    private void closeProgressDialog() {
        if (mDialog != null) {
            // The listener set above also runs after dismiss; nulling here clears the field right
            // away.
            mDialog.dismiss();
            mDialog = null;
        }
    }


    /**
     * Switches the list to pull-down only, with its labels, then starts the refresh indicator from
     * code.
     */
    public void startRefreshLoading(){
        Log.d("m_tag", "====== 开始加载 === ");
        initPullToRefreshLabel(false, true, false);
        parent.setRefreshing();
    }

    /**
     * 初始化下拉刷新 与 上拉加载更多
     *
     * @param first        True 表示第一次下拉刷新
     * @param startContian True 下拉刷新
     * @param endContain   True 上拉加载更多
     */
    private void initPullToRefreshLabel(boolean first, boolean startContian, boolean endContain) {
        // For example, (false, true, false) from startRefreshLoading gives PULL_FROM_START, and
        // both flags false give DISABLED.
        if (startContian && endContain) {
            parent.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (startContian) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (endContain) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            parent.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        // When first is true, only the pull-down labels are set, whatever the other two flags say.
        if (!first) {
            if (startContian) {
                ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
                startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));// 刚下拉时，显示的提示
                startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));// 释放时，显示的提示
                startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));// 刷新时
            }
            if (endContain) {
                ILoadingLayout endLabels = parent.getLoadingLayoutProxy(false, true);
                endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading_more));// 刚上拉时，显示的提示
                endLabels.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));// 释放时，显示的提示
                endLabels.setRefreshingLabel(getResources().getString(R.string.loading_more));// 加载时

            }
        } else {
            ILoadingLayout startLabels = parent.getLoadingLayoutProxy(true, false);
            startLabels.setPullLabel(getResources().getString(R.string.pull_down_refresh));// 刚下拉时，显示的提示
            startLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));// 释放时，显示的提示
            startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing_now));// 刷新时
        }
    }
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Any pull, from either end, ends here and reloads everything.
        loadData();
    }

    class SeeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, boxed, not the Clientvo at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            Clientvo cvo = list.get(i);
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs only for newly
            // inflated rows.
            if (view == null) {
                holder = new ViewHolder();
                view = getActivity().getLayoutInflater().inflate(R.layout.see_listview_item, null);
                holder.name_text = (TextView) view.findViewById(R.id.name_text);
                holder.num_text = (TextView) view.findViewById(R.id.num_text);
                holder.address_text = (TextView) view.findViewById(R.id.address_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name_text.setText(cvo.getCustomerName());
            // num_text shows the customer's typeName.
            holder.num_text.setText(cvo.getTypeName());
            holder.address_text.setText(cvo.getAdress());
            return view;
        }
    }

    public class ViewHolder {
        TextView name_text;
        TextView num_text;
        TextView address_text;
    }


}
