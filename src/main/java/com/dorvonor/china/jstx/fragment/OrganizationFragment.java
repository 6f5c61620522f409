/*
 * Lists the signed-in user's subordinates in a pull-to-refresh list and opens a person's page when
 * one is tapped. onCreateView builds the view only once and keeps it in BaseView, so later calls
 * return the cached view without reloading. loadDataa("0") posts the user's personal number.
 * parseResponse then turns the "data" array into SubordinateModel objects with Gson and swaps them
 * into modelList, the list the adapter shows. Horizontal swipes on the list broadcast a
 * "TaskUIFragment" intent carrying a task index.
 */
package com.dorvonor.china.jstx.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.PersonActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.OrganizationAdapter;
import com.dorvonor.china.jstx.model.SubordinateModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DownLoadDialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.GestureListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的下属界面
 */
public class OrganizationFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener<ListView> {
    private View BaseView;
    private PullToRefreshListView parent;
    private OrganizationAdapter myAdapter;
    private ArrayList<SubordinateModel> modelList = new ArrayList<SubordinateModel>();
    private int SYSTEM_FIRST = 0;
    private TextView shuaxin_tv;
    private ListView listview;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Guard so the inflation, the listeners and the first load run once per fragment instance,
        // even when the view is requested again.
        if (BaseView == null) {
            BaseView = inflater.inflate(R.layout.subor_dinate_fragment, container, false);
            loadDataa("0");
            parent = (PullToRefreshListView) BaseView.findViewById(R.id.scroll_parent);
            parent.setOnRefreshListener(this);
            listview = parent.getRefreshableView();
            listview.setScrollbarFadingEnabled(true);
            listview.setDividerHeight(0);
            listview.setDivider(new ColorDrawable(getResources().getColor(
                    R.color.divercolor)));
            listview.setCacheColorHint(getResources().getColor(R.color.tm));
            listview.setSelector(android.R.color.transparent);
            listview.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position,
                                        long id) {
                    Intent intent = new Intent(getActivity(), PersonActivity.class);
                    // The pull-to-refresh list puts its loading header at ListView position 0, so
                    // position 1 is modelList index 0.
                    intent.putExtra("personalNo", modelList.get(position - 1).getPersonalNo());
                    intent.putExtra("subpersonname", modelList.get(position - 1).getName());
                    intent.putExtra("subpersonjob", modelList.get(position - 1).getJobTitleName());
                    intent.putExtra("pic", modelList.get(position - 1).getPic());

                    startActivity(intent);
                }
            });
            // The adapter holds modelList itself, so parseResponse refills that same list and
            // calls notifyDataSetChanged.
            myAdapter = new OrganizationAdapter(getActivity(), modelList, SYSTEM_FIRST, resultHandler);
            listview.setAdapter(myAdapter);

            listview.setOnTouchListener(new MyGestureListener(getActivity().getApplicationContext()));
            // Switches to pull-from-start mode with its labels and shows the header as refreshing;
            // it comes after setOnRefreshListener so the refresh has a listener to reach.
            startRefreshLoading();
        }
        return BaseView;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The header is the pull-down end, which reloads the full list with "0"; the footer end
        // passes "1".
        if (refreshView.isHeaderShown()) {
            loadDataa("0");
        } else if (refreshView.isFooterShown()) {
            loadDataa("1");
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void parseResponse(NBRequest1 request1) {
        // The dialog and the refresh header are both closed for every reply before the body is
        // checked.
        DownLoadDialogUtils.dismissDialog();
        parent.onRefreshComplete();
        JSONObject json1 = request1.getJSONObject();
        // A null body is reported as a timeout; a body with success=false changes nothing.
        if (json1 != null) {
            boolean success = json1.optBoolean("success");
            if (success) {
                try {
                    // Each successful reply replaces the whole list; nothing is appended. If
                    // "data" is missing, getJSONArray throws before the list is touched.
                    ArrayList<SubordinateModel> newList = new ArrayList<SubordinateModel>();
                    JSONArray array = json1.getJSONArray("data");
                    Gson gson = new Gson();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        // Gson maps each object to SubordinateModel by field name, working from
                        // the object's string form.
                        SubordinateModel model = gson.fromJson(json.toString(), SubordinateModel.class);
                        newList.add(model);
                    }
                    modelList.clear();
                    modelList.addAll(newList);
                    myAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "数据异常!", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            Toast.makeText(getActivity(), "连接超时!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开始加载数据
     */
    public void startRefreshLoading() {
        Log.d("m_tag", "====== 开始加载 === ");
        initPullToRefreshLabel(false, true, false);
        parent.setRefreshing();
    }

    private void initPullToRefreshLabel(boolean first, boolean fromstart,
                                        boolean fromEnd) {
        // Both ends give BOTH, one end gives that end only, and neither end disables pulling. For
        // example, (false, true, false) gives PULL_FROM_START with the header labels.
        if (fromstart && fromEnd) {
            parent.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (fromstart) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (fromEnd) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            parent.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // With first false, each enabled end gets its own labels; with first true, only the header
        // labels are set, whatever the ends.
        if (!first) {
            if (fromstart) {
                ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
                // getResources needs the fragment attached to an activity, so the labels are
                // skipped when it is not.
                if (isAdded()) {
                    proxy.setPullLabel(getResources().getString(R.string.pull_down_refresh));
                    proxy.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
                    proxy.setRefreshingLabel(getResources().getString(
                            R.string.refreshing_now));
                }
            }
            if (fromEnd) {
                ILoadingLayout proxy = parent.getLoadingLayoutProxy(false, true);
                if (isAdded()) {
                    proxy.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
                    proxy.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
                    proxy.setRefreshingLabel(getResources().getString(
                            R.string.loading_more));
                }
            }
        } else {
            ILoadingLayout proxy = parent.getLoadingLayoutProxy(true, false);
            if (isAdded()) {
                proxy.setPullLabel(getResources().getString(R.string.pull_down_refresh));
                proxy.setReleaseLabel(getResources().getString(
                        R.string.release_to_refresh));
                proxy.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
            }
        }

    }

    private void loadDataa(String Typ) {

        DownLoadDialogUtils.showProgressDialog(getActivity());
        // Type "0" fetches the full subordinate list for the personal number saved under
        // "userAisinNum".
        if (Typ.equals("0")) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
            NBRequest1 request = new NBRequest1();
            request.sendRequest1(resultHandler, "/app/employee/getSupervisAll.htk", params, "POST", "JSON", 500000);
        }
    }

    private class MyGestureListener extends GestureListener {
        public MyGestureListener(Context context) {
            super(context);
        }

        /**
         * One intent is shared by both swipe directions; each swipe sets the action and overwrites
         * the "Task" extra before sending, so the value sent matches the current swipe.
         */
        Intent intent = new Intent();

        @Override
        public boolean left() {

            // A left swipe sends task "2" and a right swipe sends task "0"; the return value comes
            // from GestureListener.
            intent.setAction("TaskUIFragment");
            intent.putExtra("Task", "2");
            getActivity().sendBroadcast(intent);
            return super.left();
        }

        @Override
        public boolean right() {
            intent.setAction("TaskUIFragment");
            intent.putExtra("Task", "0");
            getActivity().sendBroadcast(intent);
            return super.right();
        }

        @Override
        public boolean doubleclick() {
            return super.doubleclick();
        }
    }

    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
