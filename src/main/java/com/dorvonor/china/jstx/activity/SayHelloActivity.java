/*
 * Sends a friend request to another user and lets the sender pick which of their own friend groups
 * the new friend joins. On creation it requests the user's groups while a blocking progress dialog
 * is shown. parseResponse fills groupModels, which the spinner's adapter holds by reference, so
 * clearing or adding to that list and then notifying the adapter redraws the spinner. The chosen
 * spinner row sets groupId, and the send button posts the greeting with the target's user id and,
 * when set, that group id. Both requests answer through the same handler into parseResponse, which
 * tells them apart by request URL.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.exception.DataInvalidException;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.GroupModel;
import com.dorvonor.china.jstx.model.NearByPeopleModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送好友申请，可选择好友分组
 *
 */
public class SayHelloActivity extends NBActivity implements View.OnClickListener {
    private Button btn_say_hello;
    private ImageButton btn_back;
    private EditText mEditText;
    private NearByPeopleModel userInfo;
    private TextView titleName;
    private String mUserID;
    private ProgressDialog dialog;

    private Spinner groupsSpinner;
    private ArrayList<GroupModel> groupModels = new ArrayList<GroupModel>();
    private MyAdapter arrayAdapter;
    /**
     * Stays null until the spinner reports a selection over a non-empty list; sendGreetMessage
     * leaves out categoryid while it is null.
     */
    private String groupId = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.say_hello_activity);
        // Created before getGroups, which shows it straight away; parseResponse dismisses it for
        // every response before looking at the code, and it cannot be cancelled, so the user waits
        // for the group list.
        dialog = new ProgressDialog(this);
        dialog.setMessage("加载中");
        dialog.setCancelable(false);
        this.init();
        getGroups();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_buttonTitleBarBack:
                finish();
                break;
            case R.id.bt_publishWrit:
                // The activity finishes right after the request is queued, without waiting for its
                // reply.
                sendGreetMessage(mEditText.getText().toString(), userInfo.getUserId());
                finish();
                break;

        }
    }

    private void init() {
        // userInfo comes from the "userinfo" extra and supplies the target's user id at send time;
        // mUserID falls back to "" when no id is stored.
        this.userInfo = (NearByPeopleModel) getIntent().getSerializableExtra("userinfo");
        mUserID = SharedPrefereceHelper.getString("userid", "");
        this.mEditText = (EditText) this.findViewById(R.id.et_message);
        this.btn_back = (ImageButton) this.findViewById(R.id.left_buttonTitleBarBack);
        this.btn_say_hello = (Button) this.findViewById(R.id.bt_publishWrit);
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.say);

        btn_back.setOnClickListener(this);
        btn_say_hello.setOnClickListener(this);

        this.groupsSpinner = (Spinner) findViewById(R.id.addfriend_grouplist);

        this.arrayAdapter = new MyAdapter(SayHelloActivity.this, groupModels);

        this.groupsSpinner.setAdapter(arrayAdapter);
        groupsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Reads the group id only once the list holds entries.
                if(groupModels.size() >0) {
                    groupId = groupModels.get(position).getCategroyid();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    private void sendGreetMessage(String mcontent, String friendid) {

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", mUserID);
        // The "friendname" key carries the target's user id, and friendType is always sent as "0".
        data.put("friendname", friendid);
        data.put("content", mcontent);
        data.put("friendType", "0");
        // With no group chosen, the server receives no categoryid key at all.
        if(groupId !=null) {
            data.put("categoryid", groupId);
        }

        NBRequest m_Request = new NBRequest();
        m_Request.setUrl("friend/addFriendApply.ctl");
        m_Request.sendRequest(m_handler, "friend/addFriendApply.ctl",
                data, "POST", "JSON");
    }

    private void getGroups() {
        dialog.show();

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", mUserID);

        NBRequest m_Request = new NBRequest();
        m_Request.sendRequest(m_handler, "friend/getFriendsGroups.ctl",
                data, "POST", "JSON");
    }


    @Override
    public void parseResponse(NBRequest request) {
        super.parseResponse(request);
        dialog.dismiss();
        JSONObject jsonObj = request.getJSONObject();

        // A null or empty code leaves everything as it was, apart from the dismissed dialog.
        if (request.getCode() != null && !"".equals(request.getCode())) {
            int code = Integer.valueOf(request.getCode());
            try {
                // A response without a JSON body is reported as a network error, whatever its
                // code.
                if (jsonObj == null) {

                    this.showToast(R.string.net_connect_error);

                } else if (code == 0) {
                    // Only the group-list URL fills the spinner; any other successful reply is
                    // taken to mean the friend request was sent, and a toast confirms it.
                    if (request.getUrl().equals("friend/getFriendsGroups.ctl")) {

                        // Old entries are dropped first, so a repeated load does not duplicate
                        // groups; entries that fail to parse are left out.
                        JSONArray array = jsonObj.getJSONArray("body");
                        if(groupModels !=null )
                        {
                            groupModels.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            // An entry that fails to parse is logged and skipped.
                            GroupModel vo = null;
                            try {
                                vo = new GroupModel(array.getJSONObject(i));
                            } catch (DataInvalidException e) {
                                e.printStackTrace();
                            }
                            if (vo != null) {
                                groupModels.add(vo);
                            }
                        }
                        arrayAdapter.notifyDataSetChanged();
                    } else {
                        jsonObj.getString("message");
                        Toast.makeText(getApplicationContext(), "好友验证已发送", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Any non-zero code, for either request, replaces the list with one
                    // placeholder row saying there are no groups and disables the spinner, so
                    // nothing can be picked.
                    if(groupModels !=null )
                    {
                        groupModels.clear();
                    }
                    GroupModel vo = new GroupModel();
                    vo.setTitle("没有好友分组");
                    groupModels.add(vo);
                    arrayAdapter.notifyDataSetChanged();
                    groupsSpinner.setEnabled(false);

                    // The server's message, when present, is shown as well.
                    if (jsonObj.has("message")) {
                        this.showToast(jsonObj.getString("message"));
                    }
                }
            } catch (JSONException e) {

            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 分组下拉列表

    public class MyAdapter extends BaseAdapter{

        /**
         * The same list object as groupModels, not a copy, so the activity's changes appear here
         * after notifyDataSetChanged.
         */
        private List<GroupModel> mList;
        private Context mContext;

        public MyAdapter(Context pContext, List<GroupModel> pList){
            mContext = pContext;
            mList = pList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is never reused; the ViewHolder
            // lint suppression covers this.
            View view = getLayoutInflater().inflate(R.layout.spinner_item, null);
            if (view != null) {

                TextView text1 = (TextView) view.findViewById(R.id.text1);

                text1.setText(mList.get(position).getTitle());
            }

            return view;
        }

    }
}
