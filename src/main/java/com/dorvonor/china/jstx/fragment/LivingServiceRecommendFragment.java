/*
 * Shows a paged list of shops fetched from "shop/getShopListByParams.ctl" and opens a detail
 * screen for the tapped row. getDataFromServer sends the request through NBRequest with m_handler
 * as the callback. A RESPONSE_SUCCESS message goes through processError and then parseResponse,
 * which appends rows to communities, the same list the adapter draws from, and calls onSuccess to
 * update the views. isLoading is set before each request and cleared when parsing ends. While it
 * is set, pull-to-refresh and the scroll-to-bottom paging, which share currentPage, do nothing.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.LivingServiceinfo;
import com.dorvonor.china.jstx.adapter.LivingServiceAdapter;
import com.dorvonor.china.jstx.model.LivingServiceModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.view.LoadingHelper;
import com.dorvonor.china.jstx.view.LoadingListener;
import com.dorvonor.china.jstx.view.PullDownListView;
import com.dorvonor.china.jstx.view.PullToRefreshView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivingServiceRecommendFragment extends Fragment implements LoadingListener {

    private PullDownListView communitylist;
    /**
     * One-based page number sent as "currentpage". Pull-to-refresh resets it to 1 and reaching the
     * bottom of the list increments it.
     */
    private int currentPage = 1;
    /**
     * True from getDataFromServer until parseResponse returns. It blocks a second refresh or
     * next-page request from starting meanwhile.
     */
    private boolean isLoading = false;

    private View footerView;
    /**
     * visibleItem, totalItem and firstItem are copied from onScroll, because onScrollStateChanged
     * is not given these counts but needs them to detect the bottom.
     */
    private int visibleItem;
    private int totalItem;
    private int firstItem;
    private LivingServiceAdapter adapter;
    private TextView loading_empty_text;
    private SimpleDateFormat mSdf;
    private Calendar cal;
    /**
     * False until the first onCreateView. A recreated view therefore does not reload, and
     * setUserVisibleHint only triggers a load once a view has been built.
     */
    private boolean firstFlg = false;
    private PullToRefreshView mPullView;

    private LoadingHelper loadingHelper;
    private LinearLayout loading_empty_prompt_linear;
    /**
     * The adapter is built on this instance, so rows added or cleared here appear only after
     * notifyDataSetChanged.
     */
    private List<LivingServiceModel> communities = new ArrayList<LivingServiceModel>();
    ProgressDialog pd;

    /**
     * Явно переопределять setUserVisibleHint(boolean) для запуска загрузки
     * контента только когда этот контент отобразиться пользователю
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // && binds tighter than ||, so the test reads: list is null, or (list is empty and no
        // request is running and a view was already created). Example: the user swipes to this
        // page after a refresh emptied the list, so a new load starts.
        if (isVisibleToUser
                && (communities == null || communities.size() == 0 && !isLoading && firstFlg)) {
            getDataFromServer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.recommend_layout, null);
        System.out.println("RecommendFragment onCreateView ");

        // Created before any request, so the handler's LOAD branch reuses this dialog.
        pd = new ProgressDialog(getActivity());

        initView(view);
        // Only the first creation loads, as in RecommendFragment.
        if (!firstFlg) {
            loadingHelper.ShowLoading();
            getDataFromServer();
        }
        // Set after the check, so only the first view creation issues the initial request.
        firstFlg = true;

        return view;
    }

    private void initView(View view) {
        // Pattern for the "updated at" label that finishRefresh writes under the pull header.
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        footerView = View.inflate(getActivity(), R.layout.loading_foot_view,
                null);
        findViewById(view);
        setListener(view);
    }

    @SuppressWarnings("deprecation")
    private void findViewById(View view) {
        communitylist = (PullDownListView) view.findViewById(R.id.communityList);
        mPullView = (PullToRefreshView) view.findViewById(R.id.pullView);

        loading_empty_text = (TextView) view.findViewById(R.id.loading_empty_text);
        adapter = new LivingServiceAdapter(communities, getActivity());

        // Older ListView versions accept footers only before setAdapter. Adding one first makes
        // the list wrap the adapter, so the scroll listener can add the footer later. Removing it
        // right away hides it until paging starts.
        communitylist.addFooterView(footerView);
        communitylist.setAdapter(adapter);
        communitylist.removeFooterView(footerView);
        loading_empty_prompt_linear = (LinearLayout) view.findViewById(R.id.loading_empty_prompt_linear);
        // Opaque light-grey ARGB background for the empty prompt.
        loading_empty_prompt_linear.setBackgroundColor(0xfff1f1f1);
    }

    private void setListener(View view) {
        // Switches between the loading prompt and the empty-data prompt. This fragment receives
        // its retry callback.
        loadingHelper = new LoadingHelper(
                getActivity(),
                view.findViewById(R.id.loading_prompt_linear),
                view.findViewById(R.id.loading_empty_prompt_linear));
        loadingHelper.SetListener(this);

        mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onStartRefresh() {
                // Skipped while a request is running. Otherwise the list is emptied and shown
                // empty first, and page 1 is then appended into it.
                if (!isLoading) {
                    currentPage = 1;
                    communities.clear();
                    adapter.notifyDataSetChanged();
                    getDataFromServer();
                }
            }
        });

        communitylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // A position at or past the data size is the footer row, so the guard stops get()
                // from throwing IndexOutOfBoundsException.
                if (position >= communities.size()) return;
                LivingServiceModel model = communities.get(position);
                Intent intent = new Intent(getActivity(), LivingServiceinfo.class);
                // The cast throws ClassCastException unless LivingServiceModel implements
                // Serializable.
                intent.putExtra("am", (Serializable) communities.get(position));
                startActivity(intent);

            }
        });
        communitylist.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: firstItem 5 plus visibleItem 5 equals totalItem 10, so the last row is
                // visible and page 2 is requested. The totalItem >= 10 check keeps a first page
                // shorter than ten rows from triggering paging. Fling states are skipped, but the
                // idle state that ends a fling still passes.
                if ((firstItem + visibleItem == totalItem)
                        && scrollState != SCROLL_STATE_FLING
                        && totalItem >= 10
                        && (!isLoading)) {
                    currentPage++;
                    communitylist.addFooterView(footerView);
                    getDataFromServer();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
                visibleItem = visibleItemCount;
                totalItem = totalItemCount;
            }
        });
    }

    /**
     * Always returns true, so every response reaches parseResponse.
     */
    public boolean processError(final NBRequest request) {

        return true;
    }

    /**
     * 接收返回值数据
     *
     * @param request
     */
    public void parseResponse(final NBRequest request) {

        // A null object or one without "code" takes the outer else branch and shows the empty
        // prompt.
        JSONObject jsonObj = request.getJSONObject();

        System.out.println(jsonObj);
        try {
            if (jsonObj != null && jsonObj.has("code")) {
                Object obcode = jsonObj.get("code");
                String code = obcode.toString();
                // Comparing the string form lets both a numeric 0 and the string "0" count as
                // success. Each page's rows are appended after the earlier pages.
                if ("0".equals(code)) {
                    JSONArray array = jsonObj.getJSONArray("body");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonModel = (JSONObject) array.get(i);
                        LivingServiceModel am = new LivingServiceModel();
                        // getString throws JSONException when a key is missing. Rows parsed before
                        // that element stay in the list and the catch block shows them.
                        am.setShopName(jsonModel.getString("shopName"));
                        am.setDistance(jsonModel.getString("distance"));
                        am.setId(jsonModel.getString("id"));
                        am.setShopPhoto(jsonModel.getString("shopIcon"));
                        am.setShopIntroduction(jsonModel.getString("shopIntroduction"));
                        communities.add(am);
                    }
                    onSuccess();
                } else if ("shop/getShopById.ctl".equals(request.getUrl())) {
                    if (jsonObj != null && jsonObj.has("code")) {
                        Object obcode2 = jsonObj.get("code");
                        obcode2.toString();
                        if ("0".equals(code)) {
                            JSONArray array = jsonObj.getJSONArray("body");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonModel = (JSONObject) array.get(i);
                                LivingServiceModel am = new LivingServiceModel();
                                am.setShopName(jsonModel.getString("shopName"));
                                am.setDistance(jsonModel.getString("distance"));
                                am.setFlag(jsonModel.getString("flag"));
                                am.setShopStartTime(jsonModel.getString("shopCreatetime"));
                                am.setShopArea(jsonModel.getString("shopAddress"));
                                am.setId(jsonModel.getString("id"));
                                am.setShopPhoto(jsonModel.getString("shopIcon"));
                                am.setShopIntroduction(jsonModel.getString("shopIntroduction"));
                                communities.add(am);
                            }
                        }

                    }

                } else {
                    // A non-zero code clears the paging footer and the refresh header, then shows
                    // the empty prompt with its text.
                    communitylist.removeFooterView(footerView);
                    finishRefresh();
                    loadingHelper.HideLoading(View.GONE);
                    loadingHelper.ShowEmptyData();
                    loading_empty_text.setText("对不起没有对应活动");
                }
            } else {
                loadingHelper.HideLoading(View.GONE);
                loadingHelper.ShowEmptyData();
                loading_empty_text.setText("对不起没有对应活动");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Redraws so that rows added before the failing element are shown.
            adapter.notifyDataSetChanged();
            loadingHelper.HideLoading(View.GONE);
            loadingHelper.ShowEmptyData();
        }
        // Reached after every branch above, so paging and refresh are allowed again even after an
        // error.
        isLoading = false;
    }

    /**
     * Hides the footer, releases the loading flag, hides the spinner, resets the pull header and
     * redraws the appended rows.
     */
    public void onSuccess() {

        communitylist.removeFooterView(footerView);
        isLoading = false;

        loadingHelper.HideLoading(View.GONE);
        finishRefresh();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnRetryClick() {

    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * NBRequest results are handled on that thread.
     */
    Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // LOAD and SYNCLOAD both show the same progress dialog, creating it only if none
                // exists.
                case SysConstants.LOAD: // 加载
                case SysConstants.SYNCLOAD:
                    if (pd == null) {
                        pd = ProgressDialog.show(getActivity(), "", "", true,
                                true);
                    } else {
                        pd.show();
                    }

                    break;
                case SysConstants.DISSMISS: // 取消
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                case SysConstants.NET_ERROR:// 网络错误
                    // Any exception from building or showing the dialog is printed and ignored.
                    try {
                        AlertDialog m_alertdialog = new AlertDialog.Builder(getActivity())
                                .setMessage("网络错误")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.cancel();
                                            }
                                        }).create();
                        m_alertdialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SysConstants.RESPONSE_SUCCESS: // 解析返回的json
                    // msg.obj is expected to carry the NBRequest that produced this response.
                    final NBRequest request = (NBRequest) msg.obj;
                    if (request != null) {
                        DebugLog.logi("jstxActivity--->url: "
                                + request.getUrl() + ",m_requestTag: "
                                + request.getRequestTag());
                        request.getCode();

                        // 解析错误代码
                        boolean m_error = processError(request);
                        if (m_error) {
                            // 如果返回成功，解析返回值
                            parseResponse(request);
                        }
                    }
                    break;
            }
        }
    };

    // 数据请求
    private void getDataFromServer() {
        if (loadingHelper != null) {
        }
        // Set before sending, so the listeners cannot queue a duplicate request while this one is
        // running.
        isLoading = true;
        HashMap<String, String> data = new HashMap<String, String>();

        data.put("getListType", "0");
        // The page is sent as a decimal string, e.g. page 2 becomes "2".
        data.put("currentpage", currentPage + "");
        NBRequest nbRequest = new NBRequest();
        // The response comes back to m_handler, which parses it there.
        nbRequest.sendRequest(m_handler, "shop/getShopListByParams.ctl", data, "POST", "JSON");
    }

    private void finishRefresh() {
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        // The header text is the label prefix followed by the current time in mSdf's pattern.
        mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
    }
}
