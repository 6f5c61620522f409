/*
 * A fragment that shows a scrollable table of placeholder rows inside a pull-to-refresh layout.
 * initView finds the FreeRecyclerView and XRefreshLayout, then fills objects with 114 identical
 * strings. It wraps a TabAdapter in a HeaderWrapper that carries an inflated header row and sets
 * that wrapper on the list. initContent must run before the adapter is built, because both the
 * adapter and the header read objects. Refresh and load-more both finish at once.
 */
package com.dorvonor.china.jstx.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lxj.xrefreshlayout.XRefreshLayout;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.view.table_recyclerview.FreeRecyclerView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.HeaderWrapper;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.TabAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ABCfragment extends SuperFragment1 implements XRefreshLayout.OnRefreshListener{

    /**
     * One layout per table column: a rank cell first, then text cells. The adapter reports this
     * array and its length of 8 as its column layouts.
     */
    private static final int[] layoutIds = new int[]{
            R.layout.item_layout_rank_130w51h, R.layout.item_common_tv_80w51h
            , R.layout.item_common_tv_80w51h, R.layout.item_common_tv_80w51h
            , R.layout.item_common_tv_80w51h, R.layout.item_common_tv_80w51h
            , R.layout.item_common_tv_80w51h, R.layout.item_common_tv_100w51h};
    private ListView listview;
    private List<JSONObject> data = new ArrayList<>();

    private FreeRecyclerView rv;
    private XRefreshLayout xRefreshLayout;

    /**
     * Row models for the table, created in initContent. onBindData does not read the row string
     * when filling cells.
     */
    private List<String> objects;

    private String[] types = new String[]{"惊爆价", "特价", "海报"};

    @Override
    public int getLayoutId() {
        return R.layout.fragment_abcfragment;
    }

    @Override
    public void loadData() {


    }

    @Override
    public void parseResponse(NBRequest1 request1) {


    }

    @Override
    public void initView() {

        rv = (FreeRecyclerView) mBaseView.findViewById(R.id.rv);
        xRefreshLayout = (XRefreshLayout) mBaseView.findViewById(R.id.xRefreshLayout);
        rv.setScrollVertical(true);

        initxRefreshLayout();
        // Must come before the adapter is built below, since objects stays null until initContent
        // runs.
        initContent();

        TabAdapter tabAdapter = new TabAdapter<String>(objects, rv, R.layout.wide_item) {
            @Override
            public int[] getLayoutIds() {
                return layoutIds;
            }

            @Override
            public int getLayoutNum() {
                return layoutIds.length;
            }

            @Override
            public void onBindData(String data, AdapterViewHolder holder, int position) {
                // Writes each column index into the holder's text views in order, so a holder with
                // n text views shows 0 through n-1 in every row.
                int length = holder.getTab_tv().length;
                for (int i = 0; i < length; i++) {
                    holder.getTab_tv()[i].setText(i + "");
                }

            }

            @Override
            public void onItemClick(View v, String model, int position, int length) {
            }

            @Override
            public void onItemLongClick(View v, String model, int position, int length) {

            }
        };

        // Adds header support around tabAdapter. The override only delegates to the superclass.
        HeaderWrapper headerWrapper = new HeaderWrapper(rv, tabAdapter) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {


                super.onBindViewHolder(holder, position, payloads);
            }


        };
        // objects.size() is 114 here. getTitleView ignores both arguments and only inflates the
        // header layout.
        View tittleView = getTitleView(headerWrapper, objects.size());
        headerWrapper.addHeaderView(tittleView);

        rv.setAdapter(headerWrapper);
    }

    private void initxRefreshLayout() {
        xRefreshLayout.setOnRefreshListener(this);
        // Turns on load-more, which onLoadMore ends through completeRefresh.
        xRefreshLayout.setLoadMore(true);
    }

    private void initContent() {
        objects = new ArrayList<>();
        for (int i = 0; i < 114; i++) {
            objects.add("dfadf");
        }

    }

    private View getTitleView(RecyclerView.Adapter adapter, int totalNum) {

        View rank_of_manager_head = View.inflate(getActivity(), R.layout.item_rank_of_manager_head, null);


        return rank_of_manager_head;
    }

    @Override
    public void onRefresh() {
        // Ends the refresh gesture at once, since nothing is reloaded.
        xRefreshLayout.completeRefresh();
    }

    @Override
    public void onLoadMore() {
        // Ends the load-more state with the same completeRefresh call, and no rows are appended.
        xRefreshLayout.completeRefresh();
    }

}
