/*
 * Shows a tree of people fetched from the server for one group and lets the user pick from it,
 * then either sends a bulk friend request or passes the chosen ids on. onCreate reads the start
 * mode, existing ids and group id from the Intent, wires the confirm button, search box and clear
 * icon, and calls loadDatas. parseResponse handles both server replies through m_handler: it fills
 * mDatas, keeps the current user's own entry as myjson, and builds the tree adapter. Searching
 * rebuilds that adapter over a filtered copy of mDatas. The "ZZJG" preference is set to "1" in
 * onCreate and cleared in onDestroy.
 */
package com.dorvonor.china.jstx;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.CreateCircle;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.model.ZZJGaddfriendsModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SearchUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.zzjg.bean.FileBean;
import com.dorvonor.china.jstx.zzjg.bean.Node;
import com.dorvonor.china.jstx.zzjg.bean.SimpleTreeAdapterCricle;
import com.dorvonor.china.jstx.zzjg.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZzjgCricleActivity extends NBActivity {

    private ListView listview;
    /**
     * Flat list of every node from the last department response. It feeds both the full tree and
     * search filtering, and is cleared before each refill.
     */
    private ArrayList<FileBean> mDatas = new ArrayList<FileBean>();

    private SimpleTreeAdapterCricle<FileBean> mAdapter;
    private String userid;
    private RelativeLayout search_butt;
    /**
     * Gson JSON of the current user's own node, set when a returned entry's id equals userid.
     * addColleague refuses to send while it is null.
     */
    private String myjson;
    /**
     * Comma-separated ids from the response's "users" field. The non-schedule confirm path skips
     * any selected id found in it.
     */
    private String users = "";
    private Button btn_file;
    private String cricleID = "";
    private ImageView ivClearText;
    private EditText et_search;
    private StringBuilder builder;
    /**
     * Passed to the adapter on every rebuild. A null Intent extra is replaced by an empty string
     * in parseResponse before the first build.
     */
    private String existIds;
    /**
     * Holds the "MODEL" string extra. It is compared with "AddColleague", "schedule" and
     * "CreatCricle" to choose what the confirm button does.
     */
    private Object mStartModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zzjg_cricle);
        listview = (ListView) findViewById(R.id.listView1);
        userid = SharedPrefereceHelper.getString("userid", "");
        SharedPrefereceHelper.putString("ZZJG", "1");
        search_butt = (RelativeLayout) findViewById(R.id.Search_butt);
        search_butt.setVisibility(View.VISIBLE);
        et_search = (EditText) findViewById(R.id.et_search);
        ivClearText = (ImageView) findViewById(R.id.ivClearText);

        //获取组织架构上个Activity传过来的Model，根据不同的model分别做不同的逻辑操作
        mStartModel = getIntent().getStringExtra("MODEL");
        existIds = getIntent().getStringExtra("existIds");
        // Sent as the groupId parameter of the department request in loadDatas.
        cricleID = getIntent().getStringExtra("CricleID");
        findViewById(R.id.baiban_imge).setVisibility(View.GONE);
        TextView client = ((TextView) findViewById(R.id.client));
        et_search.setHint("搜索姓名");
        client.setText("选择联系人");
        client.setVisibility(View.INVISIBLE);
        btn_file = (Button) findViewById(R.id.btn_file);
        btn_file.setText("确定");
        // Stays hidden until parseResponse has built mAdapter, because onClick reads the adapter's
        // selection maps.
        btn_file.setVisibility(View.INVISIBLE);
        btn_file.setOnClickListener(new View.OnClickListener() {
            private StringBuilder builder;
            ArrayList<String> nameList;

            @Override
            public void onClick(View v) {
                if ("AddColleague".equals(mStartModel)) {
                    ArrayList<ZZJGaddfriendsModel> list = new ArrayList<>();
                    HashMap<String, ZZJGaddfriendsModel> addFriendsList = mAdapter.getAddFriendsList();
                    // Collects the picked models, skipping the entry keyed by the current user's
                    // id.
                    for (Iterator<Map.Entry<String, ZZJGaddfriendsModel>> iterator = addFriendsList.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<String, ZZJGaddfriendsModel> entry = iterator.next();
                        String key = entry.getKey();
                        if(!userid.equals(key)) {
                            ZZJGaddfriendsModel model = entry.getValue();
                            list.add(model);
                        }
                    }
                    Gson gson = new Gson();
                    String json = gson.toJson(list);//这是用gson工具类转换
                    // An empty selection serialises to "[]", so nothing is sent and a toast is
                    // shown instead.
                    if (json != null && !"[]".equals(json)&&!"".equals(json)) {
                        addColleague(json);
                    } else {
                        Toast.makeText(ZzjgCricleActivity.this, "请添加要加为好友的人员名单！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent();
                    HashMap<String, String> selectedList = mAdapter.getSelectedList();
                    HashMap<String, String> selectedname = mAdapter.getSelectedname();
                    HashMap<String, String> selectedList1 = mAdapter.getSelectedList1();
                    builder = new StringBuilder();
                    nameList = new ArrayList<>();
                    // Schedule mode takes ids from getSelectedList1 and names from
                    // getSelectedname. Every other mode takes ids from getSelectedList and leaves
                    // nameList empty.
                    if (("schedule").equals(mStartModel)) {
                        for (Iterator<Map.Entry<String, String>> iter = selectedList1.entrySet().iterator(); iter.hasNext(); ) {
                            Map.Entry<String, String> entry = iter.next();
                            String val = entry.getValue();
                            builder.append(val).append(",");
                        }
                        for (Iterator<Map.Entry<String, String>> iter = selectedname.entrySet().iterator(); iter.hasNext(); ) {
                            Map.Entry<String, String> entry = iter.next();
                            String val = entry.getValue();
                            nameList.add(val);
                        }
                    } else {
                        for (Iterator<Map.Entry<String, String>> iter = selectedList.entrySet().iterator(); iter.hasNext(); ) {
                            Map.Entry<String, String> entry = iter.next();
                            String val = entry.getValue();
                            // Wrapping both sides in commas makes the match whole-id. For example,
                            // with users "3,15" the id "1" becomes ",1,", which is not found in
                            // ",3,15,", whereas a plain contains would match inside "15". The
                            // current user's own id is also excluded.
                            if (!("," + users + ",").contains("," + val + ",")&&!userid.equals(val)) {
                                builder.append(val).append(",");
                            }
                        }
                    }
                    // The ids are comma-joined with a trailing comma, e.g. "7,9,".
                    intent.putExtra("ids", builder.toString());
                    intent.putStringArrayListExtra("nameList", nameList);
                    Log.d("ids-------------", builder.toString());
                    // CreatCricle starts CreateCircle with these extras and closes this screen.
                    // Every other mode returns the extras to the caller with RESULT_OK.
                    if ("CreatCricle".equals(mStartModel)) {
                        //创建群组activity
                        intent.setClass(ZzjgCricleActivity.this, CreateCircle.class);
                        startActivity(intent);
                        finish();
                    } else {
                        //其他逻辑处理
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        loadDatas();

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text restores the full mDatas. Otherwise SearchUtils filters mDatas and
                // the result becomes the tree's data.
                String content = et_search.getText().toString();
                if (!Tool.isEmpty(content)) {
                    ivClearText.setVisibility(View.VISIBLE);
                    ArrayList<FileBean> list2 = SearchUtils.searchZzjgFriends(content, mDatas);
                    searchzzjg(list2);
                } else {
                    ivClearText.setVisibility(View.GONE);
                    searchzzjg(mDatas);
                }
            }
        });

        ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivClearText.setVisibility(View.GONE);
                // Setting the text to null fires afterTextChanged, which restores the full list.
                et_search.setText(null);
            }
        });
    }

    //好友请求
    private void addColleague(String ids) {
        NBRequest nbRequest = null;
        HashMap<String, String> data = new HashMap<String, String>();
        // myjson is only set when a department reply included the current user's id. A friend
        // request therefore needs such a load to have finished first.
        if (myjson == null) {
            Toast.makeText(ZzjgCricleActivity.this, "未获取到当前用户信息！", Toast.LENGTH_SHORT).show();
            return;
        }
        data.put("myjson", myjson.toString());
        data.put("json", ids);
        nbRequest = new NBRequest();
        // The reply arrives in parseResponse, which recognises it by this URL.
        nbRequest.sendRequest1(m_handler, "friend/addBlocFriends.ctl", data, "POST", "JSON", 50000000);
    }

    /**
     * Shows the progress dialog and requests the department tree for cricleID, sending the stored
     * userAisinNum. parseResponse handles the reply and closes the dialog.
     */
    private void loadDatas() {
        showProgressDialog("数据加载中。。。",true);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userAisinNum", SharedPrefereceHelper.getString("userAisinNum", ""));
        data.put("groupId", cricleID);

        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest1(m_handler, "chat/getDepartment.ctl", data, "POST", "JSON", 50000000);
    }

    /**
     * Handles the replies to both requests this screen sends. A null JSON object is treated as a
     * network failure.
     */
    @Override
    public void parseResponse(com.dorvonor.china.jstx.network.NBRequest request) {
        JSONObject jsonObj = request.getJSONObject();

        if (jsonObj == null) { // 出现错误为空
            dismissProgressDialog();
            Toast.makeText(this, R.string.net_connect_error, Toast.LENGTH_LONG).show();
        } else {
            // 1 shows the server message, 0 with a message body is treated as success; any other
            // code, or none, only closes the progress dialog.
            int code = jsonObj.optInt("code", -1);
            if (code == 1) {
                dismissProgressDialog();
                Toast.makeText(this, jsonObj.optString("message"), Toast.LENGTH_SHORT).show();
            }
            if (code == 0 && jsonObj.has("message")) { // 返回成功
                // A successful friend request closes the screen. Any other successful reply is
                // read as the department list.
                if ("friend/addBlocFriends.ctl".equals(request.getUrl())) {
                    showToast("好友请求已经发送！");
                    finish();
                } else {
                    try {
                        JSONArray array = jsonObj.getJSONArray("message");//获取数组
                        // An empty list stops here with a toast. In that case mDatas and any
                        // existing adapter stay unchanged.
                        if (array == null || "".equals(array) || array.length() == 0) {
                            dismissProgressDialog();
                            Toast.makeText(this, "无数据返回，无人员列表信息可添加！！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        mDatas.clear();
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = array.optJSONObject(i);//获取数组里的json对象
                            // The current user's own node is serialised to myjson so addColleague
                            // can send it alongside the chosen people. That node is still added to
                            // mDatas like every other entry.
                            if (userid.equals(jsonObject.optString("id"))) {
                                ZZJGaddfriendsModel model = new ZZJGaddfriendsModel();
                                model.setCompanyName(jsonObject.optString("companyName"));
                                model.setDeptName(jsonObject.optString("deptName"));
                                model.setId(jsonObject.optString("id"));
                                model.setPid(jsonObject.optString("pid"));
                                model.setPersonalNo(jsonObject.optString("personalNo"));
                                Gson json = new Gson();
                                myjson = json.toJson(model);
                            }
                            mDatas.add(new FileBean(jsonObject.optString("id"), jsonObject.optString("pid"), jsonObject.optString("text"),
                                    jsonObject.optString("leaf"), jsonObject.optString("userStatus"), jsonObject.optString("imgIcon"), jsonObject.optString("limit"), jsonObject.optString("postName"), jsonObject.optString("companyName"), jsonObject.optString("deptName"), jsonObject.optString("personalNo")));
                        }
                        // Without a "users" field, the preference stores the current user id
                        // instead. The users field keeps its previous value in that case.
                        if (jsonObj.has("users")) {
                            users = jsonObj.getString("users");
                            SharedPrefereceHelper.putString("users", users);
                        } else {
                            SharedPrefereceHelper.putString("users", SharedPrefereceHelper.getString("userid", ""));
                        }
                        try {
                            if (existIds == null) {
                                existIds = "";
                            }
                            // If the adapter constructor throws IllegalAccessException, the old
                            // list stays in place and the confirm button stays hidden.
                            mAdapter = new SimpleTreeAdapterCricle<FileBean>(listview, this, mDatas, existIds, 0);
                            // Registers a node click listener whose body is empty.
                            noteClick();
                            listview.setAdapter(mAdapter);
                            btn_file.setVisibility(View.VISIBLE);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs for every non-null reply, so the dialog closes even for codes that are not
            // handled above.
            dismissProgressDialog();
        }
    }

    private void noteClick() {
        mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Resets the flag that onCreate set to "1".
        SharedPrefereceHelper.putString("ZZJG", "");
        super.onDestroy();
    }

    /**
     * Rebuilds the tree over list2. If no adapter exists yet, one is built from list2 first so
     * there is a selection map to read. The current selection's values are then comma-joined and
     * written to the "users" preference before the rebuild.
     */
    public void searchzzjg(ArrayList<FileBean> list2) {
        if (mAdapter == null) {
            try {
                mAdapter = new SimpleTreeAdapterCricle<FileBean>(listview, this, list2, existIds, 0);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        HashMap<String, String> selectedList = mAdapter.getSelectedList();
        builder = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> iter = selectedList.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, String> entry = iter.next();
            String val = entry.getValue();
            builder.append(val).append(",");
        }
        SharedPrefereceHelper.putString("users", builder.toString());
        try {
            // A new adapter is made on every call, so the tree shows list2 from scratch, with
            // existIds passed again.
            mAdapter = new SimpleTreeAdapterCricle<FileBean>(listview, this, list2, existIds, 0);
            listview.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
