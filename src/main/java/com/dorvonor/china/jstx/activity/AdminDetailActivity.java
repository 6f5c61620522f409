/*
 * Shows a project's files in a paged, pull-to-refresh list. onCreate reads the project and title
 * from the intent and requests page 1. Pulling down reloads from page 1, pulling up asks for the
 * next page, and parseResponse either replaces or extends the list shared with the adapter.
 * Tapping a file saves its number and name in shared preferences and opens a viewer. When the
 * viewer returns RESULT_OK, the tapped file's count is raised locally and only that row is
 * redrawn. page, isLoadMore and changePos carry state between the request, the response and the
 * result callbacks.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.document.FileShowActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.AdminSecondAdapter;
import com.dorvonor.china.jstx.model.FileModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminDetailActivity extends NBActivity1 implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Request code that onActivityResult matches to know a file viewer has returned.
     */
    private static final int REQUEST_FILE_READ = 50;

    private String projectNo;
    private String projectName;
    private String titleName;
    private String titleNo;
    private TextView tv_client;
    private PullToRefreshListView pull_list;
    private ListView list_content;
    private AdminSecondAdapter adapter;
    private ArrayList<FileModel> list = new ArrayList<FileModel>();
    /**
     * Page size, sent as the limit parameter of each list request.
     */
    private int num1 = 10;
    /**
     * Next page to request on pull-up; it is reset to 2 after each fresh load of page 1.
     */
    private int page = 1;
    /**
     * Set in onRefresh before each request so that parseResponse knows whether to append or
     * replace.
     */
    private boolean isLoadMore = false;
    private boolean isRefresh = false;
    public int fileNo;
    /**
     * ListView position of the last tapped row, header views included; onActivityResult converts
     * it back to a list index.
     */
    private int changePos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_detail);
        projectNo = getIntent().getStringExtra("projectNo");
        projectName = getIntent().getStringExtra("projectName");
        titleName = getIntent().getStringExtra("titleName");
        titleNo = getIntent().getStringExtra("titleNo");
        initUI();
        setUI();
        // Requests page 1.
        loadData(page);
    }

    private void initUI() {
        tv_client = (TextView) findViewById(R.id.client);
        pull_list = (PullToRefreshListView) findViewById(R.id.pull_list);
        list_content = pull_list.getRefreshableView();
        pull_list.setOnRefreshListener(this);
        // Only pull-from-start is enabled at first; pull-up is enabled once a non-empty page
        // arrives in parseResponse.
        startRefreshLoading();//打开下拉刷新

    }


    private void setUI() {
        tv_client.setText(projectName);
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        adapter = new AdminSecondAdapter(this, list);
        list_content.setAdapter(adapter);

        list_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // ListView positions count header views, so the header count is subtracted to
                // index into list.
                fileNo = list.get(position - list_content.getHeaderViewsCount()).getFileNo();
                changePos = position;
                SharedPrefereceHelper.putString("fileNo", fileNo);
                SharedPrefereceHelper.putString("fileName", list.get(position - 1).getFileName());

                Intent intent = new Intent(AdminDetailActivity.this, FileShowActivity.class);
                intent.putExtra("titleNo", titleNo);
                intent.putExtra("titleName", titleName);
                // The viewer's result comes back in onActivityResult under REQUEST_FILE_READ.
                startActivityForResult(intent, REQUEST_FILE_READ);
            }
        });

        list_content.setVerticalScrollBarEnabled(false);
    }

    public void startRefreshLoading() {
        initPullToRefreshLabel(false, true, false);
        pull_list.setRefreshing();
    }

    /**
     * Maps the two include flags to a pull mode, with neither giving DISABLED. When first is true
     * only the pull-down labels are set, whatever the flags say; otherwise labels are set for each
     * enabled end.
     */
    private void initPullToRefreshLabel(boolean first, boolean includeStart, boolean includeEnd) {
        if (includeStart && includeEnd) {
            pull_list.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (includeStart) {
            pull_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (includeEnd) {
            pull_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            pull_list.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        if (!first) {
            if (includeStart) {
                ILoadingLayout proxy = pull_list.getLoadingLayoutProxy(true,
                        false);
                proxy.setPullLabel(getResources().getString(
                        R.string.pull_down_refresh));
                proxy.setReleaseLabel(getResources().getString(
                        R.string.release_to_refresh));
                proxy.setRefreshingLabel(getResources().getString(
                        R.string.refreshing_now));
            }
            if (includeEnd) {
                ILoadingLayout proxy = pull_list.getLoadingLayoutProxy(false,
                        true);
                proxy.setPullLabel(getResources().getString(
                        R.string.pull_up_loading_more));
                proxy.setReleaseLabel(getResources().getString(
                        R.string.release_to_loading_more));
                proxy.setRefreshingLabel(getResources().getString(
                        R.string.loading_more));
            }
        } else {
            ILoadingLayout proxy = pull_list.getLoadingLayoutProxy(true,
                    false);
            proxy.setPullLabel(getResources().getString(
                    R.string.pull_down_refresh));
            proxy.setReleaseLabel(getResources().getString(
                    R.string.release_to_refresh));
            proxy.setRefreshingLabel(getResources().getString(
                    R.string.refreshing_now));
        }
    }

    /**
     * The page parameter hides the field and is sent as start, so start holds a page number, not a
     * row offset. Results are sorted by file_createtime, newest first.
     */
    private void loadData(int page) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("projectNo", projectNo);
        String personalAisinNo = SharedPrefereceHelper.getString("userAisinNum", "");
        map.put("personalNo", personalAisinNo);
        map.put("limit", "" + num1);
        map.put("start", "" + page);
        map.put("sort", "file_createtime");
        map.put("dir", "DESC");
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/BaseFile/getAll.htk", map, "POST", "JSON");
    }

    /**
     * Posts the user's personal number and the file number to the file-read endpoint.
     * parseResponse acts on a successful reply only for the file-list URL, so this reply only ends
     * the refresh indicator.
     */
    public void sendFileBrowse(int fileNo) {
        HashMap<String, String> map = new HashMap<String, String>();
        String personalAisinNo = SharedPrefereceHelper.getString("userAisinNum", "");
        map.put("personalNo", personalAisinNo);
        map.put("fileNo", "" + fileNo);
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/filebrowse/read.htk", map, "POST", "JSON");
    }


    @Override
    protected void netErrorOperation() {
        super.netErrorOperation();
        // Stops the spinner so the list does not stay stuck in the refreshing state after a failed
        // request.
        pull_list.onRefreshComplete();
        Toast.makeText(this, R.string.no_net_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        pull_list.onRefreshComplete();
        try {
            JSONObject jsonObject = request.getJSONObject();
            // success is compared through its string form, so both a JSON boolean true and the
            // string "true" pass.
            if ((jsonObject != null) && jsonObject.has("success")) {
                Object success = jsonObject.opt("success");
                String s = success.toString();
                if ("true".equals(s)) {
                    if ("/app/BaseFile/getAll.htk".equals(request.getUrl())) {
                        JSONArray array = jsonObject.optJSONArray("data");
                        // An empty page leaves page unchanged. On load-more the mode drops back to
                        // pull-from-start only, so no further pull-up is possible until a refresh
                        // brings data.
                        if ((array == null) || (array.length() == 0)) {
                            if (isLoadMore) {
                                initPullToRefreshLabel(false, true, false);
                                Toast.makeText(this, "无更多数据可加载！！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(this, "请求数据为空！！", Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        // On a refresh the list is cleared and page is forced to 2 because page 1
                        // was just loaded. On load-more, page simply advances: loading page 2
                        // leaves it at 3.
                        page += 1;
                        initPullToRefreshLabel(false, true, true);
                        if (!isLoadMore) {
                            page = 2;
                            list.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject content = array.getJSONObject(i);
                            Gson gson = new Gson();
                            FileModel fileModel = gson.fromJson(content.toString(), FileModel.class);
                            list.add(fileModel);
                        }
                        if (adapter == null) {
                            adapter = new AdminSecondAdapter(this, list);
                        }
                        adapter.changeData(list, true);
                    }
                } else {
                    // get throws a JSONException if msg is missing, which the catch below reports
                    // as a parse error.
                    Object msg = jsonObject.get("msg");
                    String str = msg.toString();
                    Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                }
            }
            dismissProgressDialog();
        } catch (JSONException e) {
            Toast.makeText(this, "Json数据解析异常", Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            e.printStackTrace();
        }
    }

    @Override
    public void LeftAction(View v) {
        super.LeftAction(v);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The header pull reloads from page 1 and the footer pull requests the stored next page;
        // the flag is set first because parseResponse reads it.
        if (refreshView.isHeaderShown()) {
            isLoadMore = false;
            loadData(1);
        } else if (refreshView.isFooterShown()) {
            isLoadMore = true;
            loadData(page);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {//accept的时候
            switch (requestCode) {
                case REQUEST_FILE_READ: {
                    // The viewer's return is taken as one more read: the count is raised in the
                    // model without refetching, then only that row is redrawn.
                    FileModel fileModel = list.get(changePos - list_content.getHeaderViewsCount());
                    int count = fileModel.getCount();
                    count++;
                    fileModel.setCount(count);
                    updateItem(changePos);
                    break;
                }
                default:
                    break;
            }
        }

    }


    /**
     * Redraws a single row by handing its current child view to adapter.getView so the adapter
     * rebinds it in place. position is a ListView position; rows off screen are skipped because
     * they are bound again when scrolled into view.
     */
    private void updateItem(int position) {
        /**
         * 可见item中，最开始的那个item的下标
         */

        int firstVisiblePosition = list_content.getFirstVisiblePosition();
        /**
         * 可见item中，最后的那个item的下标
         */
        int lastVisiblePosition = list_content.getLastVisiblePosition();

        //判断该item是否在现在可见的范围内
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // Child views are indexed from the first visible row, so with the first visible
            // position at 3, position 5 is child 2.
            View view = list_content.getChildAt(position - firstVisiblePosition);
            adapter.getView(position - list_content.getHeaderViewsCount(), view, list_content);
        }
    }
}
