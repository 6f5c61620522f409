/*
 * Shows the competitor groups fetched page by page from the get_competitions endpoint, filtered by
 * a search term, in a pull-to-refresh scroll view whose rows expand into product tables. A pull
 * (or a forced refresh from the search box or the clear button) calls loadCompetitors, and the
 * reply reaches parseResponse or netErrorOperation, which match it by URL. The fields start,
 * content and competitorDatas are shared by these steps: content is the filter sent with each
 * request, start is the last page loaded, and competitorDatas is the list the adapter draws. Each
 * group's open or closed state is kept inside its own JSONObject so it survives rebinding.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.NewDotFragment;
import com.dorvonor.china.jstx.model.NewCompetitorModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListView;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListViewAdapter;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullViewHolder;
import com.dorvonor.china.jstx.view.table_recyclerview.AutoScaleTextView;
import com.dorvonor.china.jstx.view.table_recyclerview.DividerItemDecoration;
import com.dorvonor.china.jstx.view.table_recyclerview.FreeRecyclerView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.AdapterViewHolder;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.HeaderWrapper;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.TabAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own refresh listener and click listener, so the pull callbacks and the clear
 * button both end up in the methods below.
 */
public class AllCompetitiorActivity  extends NBActivity1 implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener{

    private EditText et_search;
    private View ivClearText;
    private NestFullListView competitorFullShowListView;
    private PullToRefreshScrollView refresh_scrollview;
    private NestFullListViewAdapter nestFullAdapter;
    /**
     * Backing list of the nested list adapter; it is cleared only when a pull-from-start reply
     * succeeds, so old rows stay visible until new data arrives.
     */
    private ArrayList<JSONObject> competitorDatas = new ArrayList<JSONObject>();
    /**
     * Number of the last page loaded successfully; it changes only in parseResponse, so a failed
     * pull-up leaves it as it was and the next pull-up asks for the same page again.
     */
    private int start = 1;
    /**
     * Search filter sent as likeName; it stays null until the user types a term, submits a search
     * or clears the box.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_competitior);
        // Views must be found before setListener attaches listeners to them.
        initView();
        setListener();
    }
    private void initView(){
        findViewById(R.id.btn_file).setVisibility(View.INVISIBLE);
        findViewById(R.id.client).setVisibility(View.GONE);
        findViewById(R.id.Search_butt).setVisibility(View.VISIBLE);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setHint("搜索");
        ivClearText = findViewById(R.id.ivClearText);
        competitorFullShowListView = (NestFullListView) findViewById(R.id.competitorFullShowListView);
        refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);

        // The scroll view is set up before the list adapter exists; the first request is only
        // started here and its reply is handled later.
        initScrollView();
        initNestFullListView();
    }
    private void setListener(){
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon for any non-blank input.
                String inputContent = s.toString().trim();
                if(!TextUtils.isEmpty(inputContent)) {
                    ivClearText.setVisibility(View.VISIBLE);
                } else {
                    ivClearText.setVisibility(View.GONE);
                }

                String value = s.toString().trim();
                // Only terms of four or more trimmed characters start a search while typing; for
                // example "abc" does not reload, but "abcd" does. Shorter terms are sent only
                // through the keyboard search action.
                if (value.length() > 3){
                    content = value;
                    // Ends a refresh that is still running so that setRefreshing can start a new
                    // one for the new term.
                    if (refresh_scrollview.isRefreshing()) refresh_scrollview.onRefreshComplete();
                    refresh_scrollview.setRefreshing();
                }
            }
        });
        // The keyboard search action sends whatever is typed, including an empty string, which
        // widens the filter again.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    content = et_search.getText().toString().trim();
                    refresh_scrollview.setRefreshing();
                }
                // Returning false leaves the event unconsumed, so the default IME handling still
                // runs.
                return false;
            }
        });
        ivClearText.setOnClickListener(this);
    }
    private void initNestFullListView(){
        // Binds one competitor group per row of item_all_competitor_table; each group holds its
        // products in the "competitionVos" array.
        nestFullAdapter = new NestFullListViewAdapter<JSONObject>(R.layout.item_all_competitor_table, competitorDatas) {
            @Override
            public void onBind(final int pos, final JSONObject object, final NestFullViewHolder holder) {
                holder.setText(R.id.tv_competitorDate, object.optString("createTime"));
                // The state lives in the data object under "visible" and defaults to false, so
                // every group starts collapsed and keeps its state across rebinds.
                boolean isVisible = object.optBoolean("visible", false);
                // The divider under an open table is left out for the last row; the same rule is
                // repeated in the click handler.
                if(isVisible && pos != competitorDatas.size() -1) {
                    holder.setVisible(R.id.v_divider, true);
                } else {
                    holder.setVisible(R.id.v_divider, false);
                }
                //表格收缩
                if(isVisible) {
                    holder.setVisible(R.id.rv, true);
                    holder.setImageResource(R.id.iv_down,R.drawable.new_arrowdown_gray);
                } else {
                    holder.setVisible(R.id.rv, false);
                    holder.setImageResource(R.id.iv_down,R.drawable.cuslogin_mainbase_right);
                }
                final JSONArray competitorArray = object.optJSONArray("competitionVos");
                int length = competitorArray == null ?  0 :competitorArray.length();
                // The header shows the name and the entry count; for example, a group with three
                // products reads "name(3)", and a missing array counts as 0.
                holder.setText(R.id.tv_endCustomerName,String.format("%s(%d)", object.optString("screentoneName"), length));
                //　表格点击头部行收缩
                View.OnClickListener downListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(NewDotFragment.class.getSimpleName(),"=============下拉按钮");
                        // Reads the current state from the view: a hidden table means this click
                        // expands it.
                        boolean bVisit = (!holder.getView(R.id.rv).isShown());
                        // Collapsing hides the table and divider and writes visible=false back so
                        // a later rebind keeps the row closed.
                        if(!bVisit) {
                            holder.setVisible(R.id.v_divider, false);
                            holder.setVisible(R.id.rv, false);
                            holder.setImageResource(R.id.iv_down, R.drawable.cuslogin_mainbase_right);
                            try {
                                object.put("visible", false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Expanding shows the divider unless this is the last row, then hides
                            // it again below when the group has no products.
                            if(pos == competitorDatas.size() -1) {
                                holder.setVisible(R.id.v_divider, false);
                            } else {
                                holder.setVisible(R.id.v_divider, true);
                            }
                            holder.setVisible(R.id.rv, true);
                            holder.setImageResource(R.id.iv_down,R.drawable.new_arrowdown_gray);
                            try {
                                object.put("visible", true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(competitorArray == null || competitorArray.length() == 0) {
                                holder.setVisible(R.id.v_divider, false);
                            }
                        }
                    }
                };
                // The whole header row toggles the table; the listener captures this row's holder,
                // object and array.
                holder.getView(R.id.rel_wholeRow).setOnClickListener(downListener);

                // A new table adapter is built on every bind, because the row views are reused for
                // other groups.
                FreeRecyclerView rv = (FreeRecyclerView) holder.getView(R.id.rv);
                // With no entries the table stays collapsed and rv drops the table an earlier
                // group left in this reused row.
                if (competitorArray != null && competitorArray.length() > 0) {
                    ArrayList<NewCompetitorModel> models = new ArrayList<>();
                    if (competitorArray != null) {
                        int len = competitorArray.length();
                        for (int i = 0; i < len; i++) {
                            // Each array element is turned into a model, in array order, which
                            // sets the numbering shown in the table.
                            NewCompetitorModel competitorModel = JSONToClassUtils.toConverNewCompetitorModel(competitorArray.optJSONObject(i), 2);
                            models.add(competitorModel);
                        }
                    }
                    initFreeRecyclerView(rv, models, pos);
                } else {
                    rv.setAdapter(null);
                    holder.setVisible(R.id.rv, false);
                    holder.setVisible(R.id.v_divider, false);
                    holder.setImageResource(R.id.iv_down,R.drawable.cuslogin_mainbase_right);
                }

            }
            // Fills the row's table: a header line inflated from item_visit_competitor_title_head,
            // then one line per product, with the column layouts taken from
            // NewVisitActivity.competitorLayoutIds.
            private void initFreeRecyclerView(FreeRecyclerView rv, ArrayList<NewCompetitorModel> models, final int pos) {

                TabAdapter competitorAdapter = new TabAdapter<NewCompetitorModel>(models, rv, R.layout.wide_item) {
                    @Override
                    public void onBindData(NewCompetitorModel model, AdapterViewHolder holder, int position) {
                        AutoScaleTextView astv_productOrder = (AutoScaleTextView) holder.getRootView().findViewById(R.id.astv_productOrder);
                        TextView tv_productName = (TextView) holder.getRootView().findViewById(R.id.tv_productName);
                        AutoScaleTextView astv_productType = (AutoScaleTextView) holder.getRootView().findViewById(R.id.astv_productType);
                        // Shows a 1-based row number, so the first product reads 1.
                        astv_productOrder.setText("" + (position + 1));
                        tv_productName.setText(model.getCompetitionName());
                        // The spec cell is hidden when empty and shown again when present, since
                        // holders are reused between products.
                        String typeName = model.getSpec();
                        if (TextUtils.isEmpty(typeName)) {
                            astv_productType.setVisibility(View.GONE);
                        } else {
                            astv_productType.setVisibility(View.VISIBLE);
                            astv_productType.setText(typeName);
                        }
                        // The seven tab cells are filled by index, from 0 to 6; each index must
                        // match the position of its column in the layout ID array.
                        holder.getTab_tv()[0].setText(model.getTrademarkName()); /*品牌*/
                        holder.getTab_tv()[1].setText(model.getProducedTime());// 生产日期
                        holder.getTab_tv()[2].setText(model.getPrice());// 价格
                        holder.getTab_tv()[3].setText(model.getBargainPrice());
                        holder.getTab_tv()[4].setText(model.getAmazingPrice());
                        holder.getTab_tv()[5].setText(model.getStock()); // 库存数
                        holder.getTab_tv()[6].setText(model.getSalesCount());// 销量
                    }

                    @Override
                    public void onItemClick(View v, NewCompetitorModel model, int row, int column) {

                    }

                    @Override
                    public void onItemLongClick(View v, NewCompetitorModel model, int row, int column) {

                    }

                    @Override
                    public int[] getLayoutIds() {
                        return NewVisitActivity.competitorLayoutIds;
                    }

                    // Uses the same array as getLayoutIds, so the column count always matches the
                    // number of layouts.
                    @Override
                    public int getLayoutNum() {
                        return NewVisitActivity.competitorLayoutIds.length;
                    }
                };

                // The header wrapper puts the title line above the product lines; a new header
                // view is inflated on each bind.
                HeaderWrapper competitorHeaderWrapper = new HeaderWrapper(rv, competitorAdapter);
                View titleView = View.inflate(AllCompetitiorActivity.this, R.layout.item_visit_competitor_title_head, null);
                competitorHeaderWrapper.addHeaderView(titleView);
                rv.setAdapter(competitorHeaderWrapper);
                // Adds the divider decoration only once, because a reused view keeps its
                // decorations and each extra one would draw another line.
                if (rv.getItemDecorationCount() == 0) {
                    rv.addItemDecoration(new DividerItemDecoration(AllCompetitiorActivity.this, 0));
                }
            }
        };

        competitorFullShowListView.setAdapter(nestFullAdapter);
    }
    /**
     * Allows pulls from both ends, then starts a refresh right away so the first page loads when
     * the screen opens.
     */
    private void initScrollView() {

        refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH);
        // The listener is registered before setRefreshing, so the first refresh reaches
        // onPullDownToRefresh or onPullUpToRefresh and sends a request.
        refresh_scrollview.setOnRefreshListener(this);
        refresh_scrollview.setRefreshing();
    }

    /**
     * Builds the POST body for one page: the stored user ID (empty if none is saved), the current
     * filter, the page number as a string and a page size of 20.
     */
    private void loadCompetitors(int page){
        HashMap<String, Object> data = new HashMap<>();
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        data.put("likeName",content);
        data.put("start", ""+page);
        data.put("limit","20");

        NBRequest1 request1 = new NBRequest1();
        // The reply comes back through m_handler; the URL passed here is the key that
        // parseResponse and netErrorOperation compare against.
        request1.sendRequest(m_handler, "/app/BaseVisitInfo/get_competitions.htk", data, "POST", "JSON");
    }

    /**
     * Handles only the competitor URL; other URLs fall through with no action. A null JSON body, a
     * success flag set to false and success are the three cases.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        if (object != null){
            boolean success = object.optBoolean("success");
            if (success){
                if (url.equals("/app/BaseVisitInfo/get_competitions.htk")){
                    // The page counter and list change only after a successful reply. A pull-down
                    // resets to page 1 and empties the list; a pull-up moves start to the page
                    // just requested. For example, with start=2, a pull-up asks for page 3 and a
                    // success sets start=3.
                    if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                        start = 1;
                        competitorDatas.clear();
                    }else if (refresh_scrollview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
                        start++;
                    }

                    // The spinner is stopped before the mode may change below.
                    refresh_scrollview.onRefreshComplete();

                    // The rows are read from "msg", which holds the data on success and an error
                    // text on failure.
                    JSONArray dataArray = object.optJSONArray("msg");
                    if (dataArray != null && dataArray.length() != 0){
                        int length = dataArray.length();
                        for (int i=0; i<length; i++){
                            JSONObject obj = dataArray.optJSONObject(i);
                            competitorDatas.add(obj);
                        }
                        // 20 matches the limit sent in loadCompetitors. A short page is taken as
                        // the last one and disables pull-up, as does an empty page.
                        if (length == 20)   refresh_scrollview.setMode(PullToRefreshBase.Mode.BOTH); //对scrollview进行模式设置，既可以上拉又可以下拉
                        else refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    // Shows the notice when nothing has been loaded, whether after a pull-down or
                    // a pull-up.
                    if (competitorDatas.size() == 0)    ToastUtils.showToast(this,"暂无竞品信息");

                    // Redraws the nested list from competitorDatas, which was changed in place
                    // above.
                    competitorFullShowListView.updateUI();
                }
            }else {
                if (url.equals("/app/BaseVisitInfo/get_competitions.htk")){
                    refresh_scrollview.onRefreshComplete();
                    // Shows the server's message, or a default text when it is missing or empty.
                    String message = object.optString("msg");
                    if (TextUtils.isEmpty(message)) message = "数据加载失败，请重新加载";
                    ToastUtils.showToast(this, message);
                }
            }
        }else {
            // Reached when the reply had no parseable JSON object; the spinner must still be
            // stopped or the view stays in its refreshing state.
            if (url.equals("/app/BaseVisitInfo/get_competitions.htk")){
                refresh_scrollview.onRefreshComplete();
                ToastUtils.showToast(this, "数据加载错误，联系管理员");
            }
        }
    }
    /**
     * Called for a network failure; start and the list are left as they were.
     */
    @Override
    protected void netErrorOperation(String url) {
        if (url.equals("/app/BaseVisitInfo/get_competitions.htk")) {
            refresh_scrollview.onRefreshComplete();
            ToastUtils.showToast(this,"网络异常！！");
        }
    }
    /**
     * A pull-down always asks for page 1 with the current filter.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadCompetitors(1);
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // A pull-up asks for the page after the last successful one.
        loadCompetitors(start+1);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivClearText:
                // Emptying the box also runs afterTextChanged, which hides the clear icon; the
                // empty filter is then set directly, because the watcher only stores terms longer
                // than three characters.
                et_search.setText("");
                content = "";
                refresh_scrollview.setRefreshing();// 相当于会发送一次请求
                break;
            default:
            break;
        }
    }


}
