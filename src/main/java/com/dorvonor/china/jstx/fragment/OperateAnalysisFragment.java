/*
 * Operating-analysis table fragment built on FreeRecyclerView. initView looks up the views, builds
 * a TabAdapter over operateList with one layout per column, and wraps it in a HeaderWrapper that
 * adds a title row. Only after that does setListener add the single row and notify. The date
 * selector only shows the refresh indicator and ends it after one second. No request or parsing
 * happens here: loadData, parseResponse and both pull handlers are empty.
 */
package com.dorvonor.china.jstx.fragment;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.TimeSelectedTools;
import com.dorvonor.china.jstx.view.table_recyclerview.DividerItemDecoration;
import com.dorvonor.china.jstx.view.table_recyclerview.FreeRecyclerView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.HeaderWrapper;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.TabAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 运营分析详情Fragment
 */
public class OperateAnalysisFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener2 {

    private TextView tv_type;
    private RadioGroup rg_type;//类型
    private PullToRefreshScrollView refresh_scrollview;
    private FreeRecyclerView frv_tab;
    /**
     * Rows of the table, one JSONObject per row; the adapter reads this same list instance, so
     * rows are added here and then the wrapper is notified.
     */
    private List<JSONObject> operateList = new ArrayList<>();
    /**
     * The adapter actually set on frv_tab, so data-change notifications go through it and not
     * through the inner TabAdapter.
     */
    private HeaderWrapper headerWrapper;

    //表格每列容器id
    private int[] operateAnalysisLayoutIds = new int[]{
            R.layout.item_layout_product_130w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_80w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_100w44h,
            R.layout.item_common_tv_100w44h
    };

    /**
     * The base class inflates this layout into mBaseView before initView runs, since initView
     * reads views from it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_operate_analysis;
    }

    @Override
    public void initView() {
        mBaseView.findViewById(R.id.linear_style).setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        tv_type = (TextView) mBaseView.findViewById(R.id.tv_type);
        rg_type = (RadioGroup) mBaseView.findViewById(R.id.rg_type);
        refresh_scrollview = (PullToRefreshScrollView) mBaseView.findViewById(R.id.refresh_scrollview);
        frv_tab = (FreeRecyclerView) mBaseView.findViewById(R.id.frv_tab);

        // Must come before setListener, which uses headerWrapper to notify about the added row.
        initTableAdapter();
        setListener();
    }

    /**
     * 初始化表格适配器
     */
    private void initTableAdapter() {
        // Each row is built from operateAnalysisLayoutIds, which holds 35 column layouts. Binding
        // ignores the row's JSON and writes "100.0" into the fifth cell, index 4, of every row.
        TabAdapter<JSONObject> operateAdapter = new TabAdapter<JSONObject>(operateList, frv_tab, R.layout.wide_item) {
            @Override
            public void onBindData(JSONObject json, AdapterViewHolder holder, int position) {
                holder.getTab_tv()[4].setText("100.0");
            }

            @Override
            public void onItemClick(View v, JSONObject json, int row, int column) {
            }

            @Override
            public void onItemLongClick(View view, JSONObject json, int row, int column) {
            }

            @Override
            public int[] getLayoutIds() {
                return operateAnalysisLayoutIds;
            }

            @Override
            public int getLayoutNum() {
                // The column count always equals the number of layout ids, so adding a column
                // means adding one id to the array.
                return operateAnalysisLayoutIds.length;
            }
        };

        // The header row comes from item_operate_analysis_head and is placed in front of the data
        // rows.
        headerWrapper = new HeaderWrapper<JSONObject>(frv_tab, operateAdapter);

        //添加头部
        View titleView = View.inflate(getActivity(), R.layout.item_operate_analysis_head, null);
        headerWrapper.addHeaderView(titleView);
        frv_tab.setAdapter(headerWrapper);
        frv_tab.addItemDecoration(new DividerItemDecoration(getActivity(), 0));
    }


    /**
     * 设置监听器
     */
    private void setListener() {
        // One empty JSONObject gives the table a single row; since binding never reads it, the row
        // shows the fixed value.
        operateList.add(new JSONObject());
        headerWrapper.notifyDataSetChanged();

        //筛选日期
        new TimeSelectedTools(getActivity(), tv_type, rg_type, new TimeSelectedTools.SelectedCallBack() {
            @Override
            public void callBack(String loadTime, int type) {
                // Selecting a date or type only shows the refresh state and ends it after 1000 ms
                // via postDelayed; no data is requested.
                refresh_scrollview.setRefreshing();
                refresh_scrollview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh_scrollview.onRefreshComplete();
                    }
                }, 1000);
            }
        });


        mBaseView.findViewById(R.id.tv_perCapita).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void loadData() {

    }


    @Override
    public void parseResponse(NBRequest1 request) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }


}
