/*
 * Lets the user pick a friend group from one of three tabs (colleague, client, supplier), then
 * acts on the picked row's categroyid by sending a friend request, adding a friend by minaID, or
 * moving an existing friend between groups. onCreate reads the intent extras, sends three
 * group-list requests and binds MyAdapter, which always renders whatever the list field points at.
 * Replies reach parseResponse, which branches on the request URL, appends rows to colleagueList,
 * clientList or supplierList, and refreshes the adapter. onClick switches tabs by pointing list at
 * one of the three lists, so rows that arrive later still appear after a refresh.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.FriendsListFragment;
import com.dorvonor.china.jstx.model.NearByPeopleModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.FriendListAndCircleMessageHelper;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendGrapActivity extends NBActivity implements View.OnClickListener {
    private String friendid;			//要移动的好友id
    private String groupid;
    private String oldgroupid;			//好友原来所在的组id
    private String jsonstring;
    private String jsonstring1;
    private String jsonstring2;
    /**
     * Rows the adapter renders. It starts as its own empty list, so getCount is 0 until the
     * colleague reply or a tab click points it at one of the three lists below.
     */
    private ArrayList<HashMap<String, String>> list;
    private ArrayList<HashMap<String, String>> colleagueList = new ArrayList<HashMap<String, String>>();	//同事列表
    private ArrayList<HashMap<String, String>> clientList = new ArrayList<HashMap<String, String>>(); //客户列表
    private ArrayList<HashMap<String, String>> supplierList = new ArrayList<HashMap<String, String>>();//供应商列表
    private ListView listView;
    private  MyAdapter adapter;
    private TextView mTvColleague;			//同事tv
    private TextView mClient;				//客户tv
    private TextView mSupplier;				//供应商tv
    private String userid;			//应用中的userid

    private String fans;
    private String sayHello;			//sayHello为1时是好友验证界面
    private NearByPeopleModel userInfo;	// 需要传递的userInfo对象，用于获取userid
    /**
     * When non-empty, a row tap adds this id as a friend through addFriend.ctl, and this wins over
     * sayHello.
     */
    private String minaID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_group_activity);
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        list = new ArrayList<HashMap<String,String>>();
        TextView title = (TextView) findViewById(R.id.client);
        mTvColleague = (TextView) findViewById(R.id.colleague);
        mClient = (TextView) findViewById(R.id.Client);
        mSupplier= (TextView) findViewById(R.id.supplier);
        // The colleague tab starts selected, and the colleague reply checks this flag before
        // pointing list at its rows.
        mTvColleague.setSelected(true);
        mClient.setSelected(false);
        mSupplier.setSelected(false);
        mTvColleague.setOnClickListener(this);
        mClient.setOnClickListener(this);
        mSupplier.setOnClickListener(this);

        title.setText("移动好友");
        findViewById(R.id.left_button).setVisibility(View.VISIBLE);

        fans = getIntent().getStringExtra("fans");
        oldgroupid = getIntent().getStringExtra("groupid");
        friendid = getIntent().getStringExtra("friendid");
        sayHello = getIntent().getStringExtra("sayHello");
        minaID = getIntent().getStringExtra("minaID");
        if("1".equals(sayHello)){
            title.setText("好友分组");
        }else{
            title.setText("移动好友");
        }
        userInfo = (NearByPeopleModel) getIntent().getSerializableExtra("userinfo");
        userid = SharedPrefereceHelper.getString("userid", "");

        jsonstring = FriendListAndCircleMessageHelper.getString("jsonstring", "");
        jsonstring1 = FriendListAndCircleMessageHelper.getString("gsjsonstring", "");
        jsonstring2 = FriendListAndCircleMessageHelper.getString("fsjsonstring", "");
        // The three requests are sent one after another without waiting for any reply; each reply
        // only appends to its own list.
        getDate();
        getDate1();
        getDate2();

        groupid = getIntent().getStringExtra("groupid");
        listView = (ListView)findViewById(R.id.grouplist);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Three outcomes for the tapped group. sayHello "1" with no minaID sends a friend
                // request for userInfo; any minaID adds that friend; otherwise the friend is moved
                // from oldgroupid.
                if("1".equals(sayHello) && Tool.isEmpty(minaID)){
                    sendGreetMessage(userInfo.getUserId(), list.get(position).get("categroyid"));
                    // The activity closes right after sending, without waiting for the reply.
                    finish();
                }else if(!(Tool.isEmpty(minaID))){
                    // There is no finish here; the activity closes only when the addFriend.ctl
                    // reply comes back with code "0".
                    getFriendList(minaID,list.get(position).get("categroyid"));
                }else{
                    moveGroup(friendid,oldgroupid,list.get(position).get("categroyid"));
                    finish();
                }
            }
        });
    }



    /**
     * Posts the move of friendid from one category to another; a code "0" reply sets the
     * friend-list flag and broadcasts MOVEGROUP.
     */
    private void moveGroup(String friendid,String fromgroupId, String togroupId) {
        HashMap<String, String> data = new HashMap<String, String>();
        NBRequest nbRequest = new NBRequest();
        data.put("friendid", friendid);
        data.put("fromCategoryid", fromgroupId);
        data.put("toCategoryid", togroupId);
        nbRequest.sendRequest(m_handler, "friend/moveFriend.ctl", data, "POST", "JSON");
    }

    /**
     * 发送好友验证
     * @param friendid
     * @param groupId
     */
    private void sendGreetMessage(String friendid,String groupId) {
        // friendname carries the target's user id, content is the stored nickname followed by a
        // fixed request text, and friendType is fixed at "0".
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", userid);
        data.put("friendname",friendid);
        data.put("content", SharedPrefereceHelper.getString("userNickName", "")+"请求添加你为好友");
        data.put("friendType", "0");
        data.put("categoryid", groupId);
        NBRequest m_Request = new NBRequest();
        m_Request.sendRequest(m_handler, "friend/addFriendApply.ctl", data, "POST", "JSON");

    }
    /**
     * Requests client groups. parseResponse reads model "1" back from the request data to file
     * these rows under clientList.
     */
    public void getDate1() {
        System.out.println("开始发送请求");
        SharedPrefereceHelper.putString("2", "");
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", SharedPrefereceHelper.getString("userid", ""));
        data.put("model", "1");
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "friend/getOtherFriend.ctl", data, "POST", "JSON");
    }
    /**
     * Requests the colleague groups. They have no model value, and their reply is handled by its
     * own URL branch.
     */
    public void getDate() {
        System.out.println("开始发送请求");
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", SharedPrefereceHelper.getString("userid", ""));
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "friend/getAllCollectedFriends.ctl", data, "POST", "JSON");
    }
    /**
     * Requests supplier groups with model "2". In parseResponse any model other than "1" files
     * rows under supplierList.
     */
    public void getDate2() {
        System.out.println("开始发送请求");
        SharedPrefereceHelper.putString("2", "1");
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", SharedPrefereceHelper.getString("userid", ""));
        data.put("model", "2");
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "friend/getOtherFriend.ctl", data, "POST", "JSON");
    }
    /**
     * Adds the friend with the given id straight into the chosen category, with friendType "0".
     */
    private void getFriendList(String id,String categoryid) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("friendType", "0");
        data.put("id", id);
        data.put("categoryid", categoryid);
        NBRequest m_Request = new NBRequest();
        m_Request.sendRequest(m_handler, "friend/addFriend.ctl", data, "POST", "JSON");

    }

    /**
     * Same shape as moveGroup, but it sends fansid to moveFans.ctl. parseResponse has no branch
     * for that URL, so its reply only closes the progress dialog.
     */
    private void gsmoveGroup(String friendid,String fromgroupId, String togroupId) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("fansid", friendid);
        data.put("fromCategoryid", fromgroupId);
        data.put("toCategoryid", togroupId);
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("friend/moveFans.ctl");
        nbRequest.sendRequest(m_handler, "friend/moveFans.ctl", data, "POST", "JSON");
    }
    /**
     * Same shape as moveGroup, but it sends focusid to moveFocus.ctl. As with moveFans, no
     * parseResponse branch handles its reply.
     */
    private void fsmoveGroup(String friendid,String fromgroupId, String togroupId) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("focusid", friendid);
        data.put("fromCategoryid", fromgroupId);
        data.put("toCategoryid", togroupId);
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("friend/moveFocus.ctl");
        nbRequest.sendRequest(m_handler, "friend/moveFocus.ctl", data, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest request) {
        super.parseResponse(request);
        // The dialog is dismissed for every reply. Replies with no "code", or a code other than
        // "0", do nothing else.
        dismissProgressDialog();
        JSONObject jsonObj = request.getJSONObject();
        if (jsonObj != null) {
            try {
                if (jsonObj.has("code")) {
                    String code = jsonObj.getString("code");
                    if ("0".equals(code)) {
                        if (request.getUrl().equals("friend/moveFriend.ctl")) {
                            // Raises a static flag on FriendsListFragment and broadcasts MOVEGROUP
                            // with movegroup "1", so other screens can react to the move.
                            FriendsListFragment.REQUESTCODE_01 = true;
                            if (request.getUrl().endsWith("friend/moveFriend.ctl"))
                            {
                                Intent intent = new Intent();
                                intent.setAction("MOVEGROUP");
                                intent.putExtra("movegroup", "1");
                                sendBroadcast(intent);
                                Toast.makeText(FriendGrapActivity.this, "移动分组成功", Toast.LENGTH_SHORT).show();
                            }

                        }
                        //               发送好友验证
                        else if (request.getUrl().equals("friend/addFriendApply.ctl")) {
                            Toast.makeText(getApplicationContext(), "好友验证已发送",
                                    Toast.LENGTH_LONG).show();
                        }//           获取收藏分组列表
                        else if (request.getUrl().equals("friend/getAllCollectedFriends.ctl")) {
                            // Example: a body of
                            // [{"categroyid":"5","type":"1","title":"A"},{"categroyid":"6","type":"9","title":"B"}]
                            // adds only the row A with id "5".
                            JSONArray array = jsonObj.getJSONArray("body");
                            for (int i = 0; i < array.length(); i++) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                JSONObject js = array.getJSONObject(i);
                                // Entries lacking categroyid or type are skipped, and so is any
                                // entry whose type is "9". A present categroyid with a missing
                                // title throws and ends up in the catch.
                                if (js.has("categroyid")&&js.has("type")&&(!(js.getString("type").equals("9")))) {
                                    hashMap.put("categroyid", js.getString("categroyid"));
                                    hashMap.put("title", js.getString("title"));
                                    colleagueList.add(hashMap);

                                }
                            }
                            // The shown list is pointed at the colleague rows once they arrive,
                            // if the colleague tab is still the selected one.
                            if (mTvColleague.isSelected()) {
                                list = colleagueList;
                            }
                            adapter.notifyDataSetChanged();
                        }//获取客户、供应商分组列表
                        else if (request.getUrl().equals("friend/getOtherFriend.ctl")) {
                            // The model sent with the request tells the two getOtherFriend replies
                            // apart. "1" means client; anything else, null included, means
                            // supplier.
                            Object object1 = request.getM_data().get("model");

                            JSONArray array1 = jsonObj.getJSONArray("body");
                            // These rows appear when the matching tab is tapped and onClick points
                            // list at them; the adapter is refreshed below in case it is shown.
                            for (int i = 0; i < array1.length(); i++) {
                                HashMap<String, String> hashMap1 = new HashMap<String, String>();
                                JSONObject js1 = array1.getJSONObject(i);
                                if (js1.has("categroyid")&&js1.has("type")&&(!(js1.getString("type").equals("9")))) {
                                    hashMap1.put("categroyid", js1.getString("categroyid"));
                                    hashMap1.put("title", js1.getString("title"));
                                    // 客户
                                    if ("1".equals(object1)) {
                                        clientList.add(hashMap1);
                                    }
                                    // 供应商
                                    else {
                                        supplierList.add(hashMap1);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        else if (request.getUrl().equals("friend/addFriend.ctl")) {
                            // Two broadcasts are sent, addSuccess and ADDSUCCESS with addsuccess
                            // "1", and then this screen closes.
                            Intent intent = new Intent();
                            intent.setAction("addSuccess");
                            sendBroadcast(intent);
                            sendBroadcast(new Intent("ADDSUCCESS").putExtra("addsuccess", "1"));
                            finish();
                        }

                    }


                }


            } catch (Exception e) {
                // Any JSON error, such as a missing "body" array, is shown as a toast with the
                // exception text. Rows appended before the error stay in their list.
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                System.out.println(e);
            }

        }
    }

    /**
     * Reads the outer list field on every call, so reassigning list and calling
     * notifyDataSetChanged is enough to switch tabs.
     */
    class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position rather than the row map; row data is read from list directly.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its ViewHolder when one is passed in, so the layout is
            // inflated and looked up once per recycled view.
            ViewHolder holder =null;
            if(convertView==null){
                convertView = View.inflate(FriendGrapActivity.this, R.layout.move_group_item, null);
                holder = new ViewHolder();
                holder.mName = (TextView) convertView.findViewById(R.id.item_groupname);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mName.setText(list.get(position).get("title"));
            return convertView;
        }

    }
    @Override
    public void LeftAction(View v) {
        finish();
    }

    /**
     * Caches the group-name TextView on each row view through its tag.
     */
    class ViewHolder{
        TextView mName;
    }

    @Override
    public void onClick(View v) {
        // Each case selects exactly one tab and points list at that tab's list object without
        // copying it, so rows appended by a later reply show on the next refresh.
        switch(v.getId()){
            case R.id.colleague :
                mTvColleague.setSelected(true);
                mClient.setSelected(false);
                mSupplier.setSelected(false);
                list=colleagueList;
                adapter.notifyDataSetChanged();
                break;
            case R.id.supplier:
                mTvColleague.setSelected(false);
                mClient.setSelected(false);
                mSupplier.setSelected(true);
                list=supplierList;
                adapter.notifyDataSetChanged();
                break;
            case R.id.Client :
                mTvColleague.setSelected(false);
                mClient.setSelected(true);
                mSupplier.setSelected(false);
                list=clientList;
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
