/*
 * Shows a paged list of groups fetched from the server for the current user and lets the user tick
 * groups, then returns the ticked ids to the caller. circleIdList starts with the ids passed in as
 * "existIds", and both the checkbox listener and the row click keep it in step with the boxes.
 * Pages of ten are requested through getAllCircleInfo; parseResponse replaces the list after a
 * refresh or appends after a load-more, chosen by isLoadMore, while isLoading stops the scroll
 * listener from asking again before a reply arrives. The finish button returns circleIdList as
 * "circleIds".
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CommonRecyclerSimpleTypeAdapter;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllCircleInfo extends NBActivity implements View.OnClickListener {

    private SwipeRefreshLayout swipe_refresh;
    private CommonRecyclerSimpleTypeAdapter adapter;

    private ArrayList<JSONObject> infoList = new ArrayList<JSONObject>();

    /**
     * Tells parseResponse whether the coming page is appended (true) or replaces the list (false).
     */
    private boolean isLoadMore = false;
    private boolean isLoading = false;
    /**
     * The last page number loaded successfully; parseResponse resets it to 1 on a refresh and
     * raises it by one per appended page.
     */
    private int start = 1;
    /**
     * Selected group ids without duplicates, since every add checks contains first.
     */
    private ArrayList<String> circleIdList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allcircle_info);
        initView();
        getAllCircleInfo(1);

    }

    private void initView() {

        // Ids passed more than once are kept only once.
        final ArrayList<String> existIds = getIntent().getStringArrayListExtra("existIds");
        if (existIds != null) {
            for (String existId : existIds) {
                if (!circleIdList.contains(existId)) {
                    circleIdList.add(existId);
                }
            }
        }
        TextView client = (TextView) findViewById(R.id.client);
        client.setText("群组信息");
        Button btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setText("完成");
        swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        adapter = new CommonRecyclerSimpleTypeAdapter<JSONObject>(this, infoList, R.layout.item_circle_select) {

            @Override
            public void onBindData(JSONObject model, CommonRecyclerViewHolder holder, int position) {
                holder.setText(R.id.tv_name, model.optString("name"));
                final String id = model.optString("id");
                final CheckBox cb = (CheckBox) holder.getSubView(R.id.cb_select);
                // The listener is replaced before setChecked below, so on a reused row any change
                // is recorded for this row's id. The box mirrors circleIdList, which starts out
                // holding the existing ids.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (!circleIdList.contains(id)) {
                                circleIdList.add(id);
                            }
                        } else {
                            circleIdList.remove(id);
                        }
                    }
                });
                cb.setChecked(circleIdList.contains(id));
            }
        };
        adapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, CommonRecyclerViewHolder holder, int position) {
                // Changing the box also fires the listener set in onBindData; the add and remove
                // here give the same result, as add checks contains and removing a missing id
                // changes nothing.
                String circleId = infoList.get(position).optString("id");
                CheckBox cb_select = (CheckBox) holder.getSubView(R.id.cb_select);
                if (cb_select.isChecked()) {
                    cb_select.setChecked(false);
                    circleIdList.remove(circleId);
                } else {
                    cb_select.setChecked(true);
                    if (!circleIdList.contains(circleId)) {
                        circleIdList.add(circleId);
                    }
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        swipe_refresh.setColorSchemeColors(getResources().getColor(R.color.blue));
        // Spinner for the first load started in onCreate; parseResponse turns it off.
        swipe_refresh.setRefreshing(true);
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh asks for page 1 and marks it as a replace, so parseResponse
                // clears infoList first.
                isLoadMore = false;
                getAllCircleInfo(1);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // True once the last item is on screen; for example, with 10 items loaded,
                // position 9 meets 10 - 1.
                if (lastVisibleItemPosition >= totalCount - 1) {
                    // Every scroll step at the bottom calls this, so a page is asked for only
                    // when no request is pending.
                    if (dy > 0 && !isLoading) {
                        isLoadMore = true;
                        // Asks for the page after the last one loaded; start moves only when that
                        // page's success reply arrives, so a failed page is asked for again on the
                        // next scroll.
                        getAllCircleInfo(start + 1);
                    }
                }
            }
        });
        btn_file.setOnClickListener(this);
    }

    /**
     * The parameter hides the start field: it is the page to request, while the field changes only
     * in parseResponse.
     */
    public void getAllCircleInfo(int start) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("currentpage", start + "");
        data.put("type", "2");
        data.put("value", SharedPrefereceHelper.getString("userid", ""));//当前用户id
        data.put("limit", "10");
        // Set before sending and cleared on any reply in parseResponse.
        isLoading = true;
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "group/getGroupByParams.ctl", data, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest request) {
        super.parseResponse(request);
        swipe_refresh.setRefreshing(false);
        // Spinner and isLoading are cleared for every reply, failures included, so scrolling can
        // request again.
        isLoading = false;
        String url = request.getUrl();
        JSONObject response = request.getJSONObject();
        // Only a success message for the group query changes the list.
        if (response != null && response.optString("message").equals("success") && url.equals("group/getGroupByParams.ctl")) {
            if (!isLoadMore) {
                infoList.clear();
                start = 1;

            } else {
                // Example: after page 1, a load-more for page 2 succeeds and start becomes 2, so
                // the next scroll asks for page 3.
                start++;

            }
            JSONArray arr = response.optJSONArray("body");
            int lenght = arr.length();
            for (int i = 0; i < lenght; i++) {
                JSONObject object = arr.optJSONObject(i);
                infoList.add(object);

            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_file:
                Intent intent = new Intent();
                // Returns every ticked id, including passed-in existIds that were not unticked,
                // even those on pages never loaded.
                intent.putStringArrayListExtra("circleIds", circleIdList);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
