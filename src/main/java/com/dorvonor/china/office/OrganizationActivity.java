/*
 * Shows a company's staff as a drill-down tree, one collapsible row per level stacked in
 * org_linear. onCreate stores the level pointer "0" under the "iswhich" preference and requests
 * the root level. Each successful reply in parseResponse is stored in map under the current
 * pointer, and initView appends a row for it. Clicking a row's title moves the pointer to the next
 * level, removes deeper rows and lists that row's stored entries. Clicking a non-leaf entry
 * requests its children, which arrive as the next row, while a leaf entry is passed through
 * handler and shown as a label in the top bar.
 */
package com.dorvonor.china.office;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.OrganizationModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 公司人员名单
 */


public class OrganizationActivity extends NBActivity1{

    /**
     * Views of the most recently inflated row; initView reassigns them on every reply, so click
     * listeners use per-row copies taken from the view lists instead.
     */
    private ImageView qb_down,qb_right;

    private LinearLayout org_linear;

    private TextView org_tv_title;

    private MyListView org_list_item;

    /**
     * Names most recently posted to handler; each holds the text of one tapped leaf entry.
     */
    private List<String> titlename;

    /**
     * list holds the entries of the newest reply; list2 holds the entries a title click picked,
     * read by Myadapter only when it is constructed.
     */
    private List<OrganizationModel> list,list2;

    /**
     * viewlist, viewlist1, viewlist2 and viewlist3 run in parallel: index i holds row i's title,
     * list, down arrow and right arrow, and i is also that row's level.
     */
    private List<View> viewlist,viewlist1,viewlist2,viewlist3,viewlist4;

    private ProgressDialog mDialog;

    /**
     * Keys are level numbers as strings ("0", "1", ...), each mapped to the entries returned for
     * that level.
     */
    private HashMap<String,List<OrganizationModel>> map;



    /**
     * Sent as personalNo with every request; an empty string if the preference is unset.
     */
    private String personal;

    /**
     * One flag shared by all rows, so a title click toggles based on the last toggle of any row,
     * not of its own.
     */
    private boolean isclick;

    /**
     * Created with no explicit looper while the activity is constructed, so messages sent from the
     * worker thread run on the main thread, where views may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    titlename = (List<String>) msg.obj;
                    RelativeLayout organization_rel_item;
                    //获取上面那一行布局
                    LinearLayout org_relative = (LinearLayout)findViewById(R.id.org_relative);
                    // Each name adds a new label to the top bar and earlier labels stay, so
                    // repeated leaf taps accumulate labels.
                    for (int i = 0;i<titlename.size();i++){
                        //把布局文件添加到上面那一行布局中
                        organization_rel_item = (RelativeLayout)LayoutInflater.from(
                                OrganizationActivity.this).inflate(R.layout.organization_rel_item, null);
                        //获取布局文件中的控件
                        TextView org_tv_title = (TextView)organization_rel_item.findViewById(R.id.org_tv_titlename);
                        ImageView view = (ImageView)organization_rel_item.findViewById(R.id.org_del);
                        org_relative.addView(organization_rel_item);

                        String s = titlename.get(i);
                        org_tv_title.setText(s);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization);

        Button ok = (Button)findViewById(R.id.btn_file);
        ok.setText("完成");

        TextView tv_title = (TextView)findViewById(R.id.client);
        tv_title.setText("公司人员名单");

        this.org_linear = (LinearLayout)findViewById(R.id.org_linear);

        this.personal = SharedPrefereceHelper.getString("userAisinNum", "");


        list = new ArrayList<OrganizationModel>();
        viewlist = new ArrayList<View>();
        viewlist1 = new ArrayList<View>();
        viewlist2 = new ArrayList<View>();
        viewlist3 = new ArrayList<View>();
        viewlist4 = new ArrayList<View>();
        // Per-level cache of replies, filled by parseResponse and read by the title click
        // listeners.
        map = new HashMap<String, List<OrganizationModel>>();

        /**
         * 做一个标识，标记是点的哪一项
         */
        SharedPrefereceHelper.putString("iswhich","0");

        //异步请求获取数据
        loadDate();
    }

    /**
     * Requests the root level, node id "0"; it matches the "0" pointer written in onCreate, so the
     * reply is stored under key "0".
     */
    public void loadDate(){
        HashMap<String, String> formData = new HashMap<String, String>();
        formData.put("personalNo", this.personal);
        formData.put("id", "0");

        NBRequest1 request = new NBRequest1();
        // The result goes to the inherited m_handler and is handled in parseResponse.
        request.sendRequest(m_handler, "/app/department/getAsyncEmp.htk",formData, "POST", "JSON");
    }

    /**
     * Requests the children of node id. The reply is filed under whatever level "iswhich" holds
     * when it arrives, which the title click on the parent row has already set.
     */
    public void loadOther(String id){
        HashMap<String, String> formData = new HashMap<String, String>();
        formData.put("personalNo", this.personal);
        formData.put("id", id);

        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/department/getAsyncEmp.htk",formData, "POST", "JSON");
    }

    //得到解析后的数据
    @Override
    public void parseResponse(NBRequest1 response) {
        try {
            JSONObject jsonObject = response.getJSONObject();
            //判断是否是正确返回值：true/false
            if(jsonObject!=null&&jsonObject.has("success")){
                // Converting to a string lets both a JSON boolean and the string "true"/"false"
                // match.
                Object resultString = jsonObject.get("success");
                String result = resultString.toString();
                if (result.equals("false")) {
                    if(jsonObject!=null){
                        if (jsonObject.has("msg")) {
                            String msg = jsonObject.get("msg").toString();
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        } 
                    }
                    closeProgressDialog();
                }


                if (result.equals("true")) {
                    // A fresh list object, so the lists already stored in map for other levels are
                    // left unchanged.
                    list = new ArrayList<OrganizationModel>();
                    // Example: after the title of row 1 is clicked, this reads "2", and the reply
                    // becomes map entry "2" and row index 2.
                    String levelKey = SharedPrefereceHelper.getString("iswhich","");
                    //获取数据列表
                    JSONArray jArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jArray.length(); i++){
                        JSONObject o = jArray.getJSONObject(i);
                        OrganizationModel orm = new OrganizationModel();


                        // A missing key throws JSONException, caught below, so the reply adds no
                        // map entry and no row.
                        orm.setId(o.getString("id"));
                        orm.setLeaf(o.getString("leaf"));
                        orm.setText(o.getString("text"));

                        list.add(orm);
                    }

                    // Replaces any entry left at this level from an earlier drill-down whose rows
                    // have since been removed.
                    if (map.containsKey(levelKey)){
                        map.remove(levelKey);
                        map.put(levelKey,list);
                    }else {
                        map.put(levelKey,list);
                    }

                    //显示页面
                    initView();
                }

            }
        } catch (JSONException e) {
            // On a parse failure nothing is shown and no row is added.
            e.printStackTrace();
        }
    }

    // 适配
    public class Myadapter extends BaseAdapter {

        /**
         * Captured once when the adapter is built, so a change to list2 takes effect only through
         * a new adapter, which each title click creates.
         */
        private final List<OrganizationModel> items = list2;

        @Override
        public int getCount() {
            // items is taken from list2, which a title click sets before this adapter is attached.
            // It is null if no data was stored for that row's level.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold viewhold = null;
            OrganizationModel ar = items.get(position);
            // Rows are reused by the ListView; the holder saves a findViewById on each rebind.
            if (convertView == null) {
                viewhold = new ViewHold();
                convertView = getLayoutInflater().inflate(R.layout.organization_listitem1, null);
                viewhold.tv_list_name = (TextView) convertView.findViewById(R.id.tv_list_name);
                convertView.setTag(viewhold);
            } else {
                viewhold = (ViewHold) convertView.getTag();
            }

            viewhold.tv_list_name.setText(ar.getText());

            return convertView;
        }

    }

    // 标签
    class ViewHold {
        TextView tv_list_name;
    }

    /**
     * 初始化页面控件
     */
    public void initView() {

        // Called once per successful reply; each call appends one row for the level just stored.
        LinearLayout organization_item1 = (LinearLayout)LayoutInflater.from(
                OrganizationActivity.this).inflate(R.layout.organization_item1, null);
        //获取控件
        org_tv_title = (TextView)organization_item1.findViewById(R.id.org_tv_title);
        org_list_item = (MyListView)organization_item1.findViewById(R.id.org_list_item);
        qb_down = (ImageView)organization_item1.findViewById(R.id.qb_down);
        qb_right = (ImageView)organization_item1.findViewById(R.id.qb_right);

        // Rows are stacked in reply order, so the child index in org_linear equals the level and
        // the index in the view lists.
        org_linear.addView(organization_item1);

        viewlist.add(org_tv_title);
        viewlist1.add(org_list_item);
        viewlist2.add(qb_down);
        viewlist3.add(qb_right);

        // An empty data array leaves the title blank.
        if (!list.isEmpty()) {
            org_tv_title.setText(list.get(0).getText());
        }

        // Rebinds every row, not just the new one; each listener captures its row's views and its
        // index n.
        for (int i = 0;i<viewlist.size();i++){
            final int n = i;
            final TextView org_tv_title = (TextView)viewlist.get(i);
            final ImageView qb_down = (ImageView)viewlist2.get(i);
            final ImageView qb_right = (ImageView)viewlist3.get(i);
            final ListView org_list_item = (ListView)viewlist1.get(i);

            // A newly added row starts collapsed, so the next title click expands.
            isclick = false;

            org_tv_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //删掉这一位置之后的所有子布局
                    int k = n+1;
                    //删除前保存大小
                    int m = viewlist1.size();

                    // Example: clicking row 1 sets "2", so a child request started from this row
                    // is filed as level 2.
                    SharedPrefereceHelper.putString("iswhich",String.valueOf(k));

                    // Row n lists the entries stored for its own level.
                    list2 = map.get(String.valueOf(n));

                    if(n+1<viewlist1.size()){
                        for(int i = n+1;i<m;i++){
                            // Example: with 4 rows and n = 1, the loop runs for i = 2 and 3,
                            // removing index 2 twice, because each removal shifts the later rows
                            // down.
                            org_linear.removeViewAt(n+1);
                            viewlist.remove(n+1);
                            viewlist1.remove(n+1);
                            viewlist2.remove(n+1);
                            viewlist3.remove(n+1);
                        }
                    }

                    //更新list2的数据
                    Myadapter myadapter = new Myadapter();
                    // Builds a new adapter because Myadapter reads list2 only on construction.
                    org_list_item.setAdapter(myadapter);
                    myadapter.notifyDataSetChanged();

                    // Expands the list and shows the down arrow, or collapses it and shows the
                    // right arrow.
                    if(!isclick){
                        isclick = true;
                        qb_down.setVisibility(View.VISIBLE);
                        qb_right.setVisibility(View.INVISIBLE);
                        org_list_item.setVisibility(View.VISIBLE);
                    }else {
                        isclick = false;
                        qb_down.setVisibility(View.INVISIBLE);
                        qb_right.setVisibility(View.VISIBLE);
                        org_list_item.setVisibility(View.GONE);
                    }
                }
            });
        }


        for (int i = 0; i < viewlist1.size(); i++) {
            final ListView org_list_item = (ListView)viewlist1.get(i);
            final TextView org_tv_title = (TextView)viewlist.get(i);
            final ImageView qb_down = (ImageView)viewlist2.get(i);
            final ImageView qb_right = (ImageView)viewlist3.get(i);

            org_list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is an OrganizationModel because the adapter's getItem returns
                    // entries from list2.
                    final OrganizationModel model = (OrganizationModel) parent.getItemAtPosition(position);
                    // Only the string "false" is treated as a branch; any other leaf value is
                    // handled as a leaf.
                    if(model.getLeaf().equals("false")){
                        //非叶子节点：收起列表并加载下一级
                        org_tv_title.setText(model.getText());
                        //异步刷新
                        loadOther(model.getId());
                        // Collapses this row while its children load; they appear as a new row
                        // below.
                        org_list_item.setVisibility(View.GONE);
                        qb_down.setVisibility(View.INVISIBLE);
                        qb_right.setVisibility(View.VISIBLE);
                        isclick = false;
                    }else{
                        //叶子节点：在顶部那一行追加显示
                        new Thread(new Runnable(){
                            @Override
                            public void run(){
                                // Runs on a worker thread, so views are left to handler on the
                                // main thread.
                                List<String> names = new ArrayList<String>();
                                names.add(model.getText());

                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = names;
                                handler.sendMessage(msg);
                            }
                        }).start();
                        
                    }
                }
            });

        }

    }

    /**
     * 显示刷新的对话框
     */
    private void showProgressDialog() {
        // Builds and shows a dialog only when none exists, so repeated calls while it is showing
        // do nothing.
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);
            // Back can dismiss it, touches outside cannot.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the field on any dismissal, so the next showProgressDialog call
                    // builds a new dialog.
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    /**
     * 关闭刷新
     */
    private void closeProgressDialog() {
        if (mDialog != null) {
            // Dismissing also fires the listener above, which clears the field as well.
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
