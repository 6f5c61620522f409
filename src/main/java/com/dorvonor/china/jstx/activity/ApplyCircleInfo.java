/*
 * Shows the details of one group, chosen by the "circleId" intent extra, and lets the user join it
 * or open its chat. onCreate builds the views and listeners and then posts group/getGDetails.ctl.
 * Both that reply and the join reply arrive through m_handler in parseResponse, which tells them
 * apart by URL. A successful details reply fills the header texts and icons, appends the
 * activities, refills the member grid and sets what the join button does. A pull refresh clears
 * the activities and asks for details again. A failed details request, by code or by network
 * error, ends the refresh and hides the loader.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ActiveAdapter;
import com.dorvonor.china.jstx.adapter.GroupIconAdapter;
import com.dorvonor.china.jstx.model.ActivitiesModel;
import com.dorvonor.china.jstx.model.CommunityModel;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.GroupMemberModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.ImageDownLoad;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.LoadingHelper;
import com.dorvonor.china.jstx.view.LoadingListener;
import com.dorvonor.china.jstx.view.MyGridView;
import com.dorvonor.china.jstx.view.PullDownListView;
import com.dorvonor.china.jstx.view.PullToRefreshView;
import com.dorvonor.china.jstx.view.SendMessageDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCircleInfo extends NBActivity implements View.OnClickListener, LoadingListener {
    private TextView title;
    private TextView communityInfo;
    private TextView topTitle;
    private TextView name;
    private CircleImageView civ_manager;
    private TextView tv_managerName;
    private CircleImageView userPhoto;
    private Button applyLogin;
    private PullDownListView activeListView;
    private CommunityModel cm;
    private ActiveAdapter adapter;
    private List<ActivitiesModel> activities = new ArrayList<ActivitiesModel>();
    private LoadingHelper loadingHelper;
    private TextView loading_empty_text;
    private PullToRefreshView mPullView;
    private SimpleDateFormat mSdf;
    private Calendar cal;
    /**
     * Checked before a pull refresh may send a request; every finish path for the details request
     * resets it to false.
     */
    private boolean isLoading = false;
    private int currentPage = 1;
    private GroupIconAdapter groupMemberAdapter;
    private String circleId;
    private ImageDownLoad imageDownLoad;
    private MyGridView gv_managermeber;
    /**
     * Shared with GroupIconAdapter and the grid's item-click handler, so a tapped position indexes
     * this list directly.
     */
    private ArrayList<GroupMemberModel> groupmemberList = new ArrayList<GroupMemberModel>();
    /**
     * Set from the "inside" field of the details reply; decides whether the join button opens the
     * chat or the join dialog.
     */
    private boolean hasMember;
    private String mGroupName;
    /**
     * Filled from "founderId" in the details reply; stays null until then, so tapping the manager
     * avatar earlier shows the error toast.
     */
    private String groupManagerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_circle_info);
        imageDownLoad = ImageDownLoad.getInstance(this);
        // Sent as "groupId" in the details request and as "groupid" in the join request, and used
        // as the chat's group id.
        circleId = getIntent().getStringExtra("circleId");
        // Views, adapters and loadingHelper must exist before the request is sent, because
        // parseResponse writes to all of them.
        initView();
        getCircleDetails();
    }

    private void initView() {
        mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        findViewById();
        topTitle.setText("圈子详情");
        setListener();
        // The loader stays visible until onSuccess hides it after a details response has been
        // parsed in full, or until the details request fails.
        loadingHelper.ShowLoading();
    }

    private void setListener() {
        // Created here rather than in findViewById, so initView must call setListener before it
        // calls ShowLoading.
        loadingHelper = new LoadingHelper(this, findViewById(R.id.loading_prompt_linear), findViewById(R.id.loading_empty_prompt_linear));
        loadingHelper.SetListener(this);
        applyLogin.setOnClickListener(this);
        civ_manager.setOnClickListener(this);
        // 下拉刷新的监听
        mPullView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            // 开始刷新
            @Override
            public void onStartRefresh() {
                // The list is cleared before the request because parseResponse appends activities
                // rather than replacing them.
                if (!isLoading) {
                    currentPage = 1;
                    activities.clear();
                    adapter.notifyDataSetChanged();
                    getCircleDetails();
                }
            }
        });
        gv_managermeber.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupMemberModel groupMemberModel = groupmemberList.get(position);
                Intent intent = new Intent(ApplyCircleInfo.this, FriendInfoActivity1.class);
                intent.putExtra("cUserId", groupMemberModel.getUserId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void LeftAction(View v) {
        super.LeftAction(v);
    }

    private void findViewById() {
        // The layout's file button has no use on this screen, so it is hidden.
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        userPhoto = (CircleImageView) findViewById(R.id.userPhoto);
        title = (TextView) findViewById(R.id.title);
        communityInfo = (TextView) findViewById(R.id.communityINfo);
        activeListView = (PullDownListView) findViewById(R.id.activeList);
        applyLogin = (Button) findViewById(R.id.applyJoin);
        topTitle = (TextView) findViewById(R.id.client);
        name = (TextView) findViewById(R.id.name);
        civ_manager = (CircleImageView) findViewById(R.id.civ_groupManager);
        tv_managerName = (TextView) findViewById(R.id.tv_groupManagerName);
        mPullView = (PullToRefreshView) findViewById(R.id.pullView);
        gv_managermeber = (MyGridView) findViewById(R.id.gv_groupMember);
        // Both adapters wrap the list fields themselves, so parseResponse changes those lists and
        // then notifies the adapters.
        adapter = new ActiveAdapter(activities, this);
        groupMemberAdapter = new GroupIconAdapter(this, groupmemberList, imageDownLoad);
        activeListView.setAdapter(adapter);
        gv_managermeber.setAdapter(groupMemberAdapter);
        loading_empty_text = (TextView) findViewById(R.id.loading_empty_text);
    }

    private void initIntent() {
        cm = (CommunityModel) this.getIntent().getSerializableExtra("cm");
        name.setText(cm.getCommunityName());
        title.setText(cm.getCommunitySlogan());
        communityInfo.setText(cm.getCommunityDetail());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.applyJoin:
            // A member gets a FriendModel with type "2", the circle id and the group name, which
            // is passed to the chat screen. A non-member gets a dialog whose text is handed to
            // applyLogin.
            if(hasMember){
                FriendModel fm = new FriendModel();
                fm.setGroupId(circleId);
                fm.setType("2");
                fm.setContent(mGroupName);
                Intent intent = new Intent(this,PrivQunMsgDetailActivity.class);
                intent.putExtra("FriendModel", fm);
                startActivity(intent);
            }else{
                SendMessageDialog dialog = new SendMessageDialog(this);
                SendMessageDialog.SendDialogCallBack call = new SendMessageDialog.SendDialogCallBack() {
                    
                    @Override
                    public void callBack(String text) {
                        System.out.println("excute-------------------");
                        applyLogin(text);
                    }
                };
                dialog.setCallBack(call);
                dialog.show();
            }
            break;
        case R.id.civ_groupManager:
            // The id is empty until a details reply with a founder has been parsed.
            if(!Tool.isEmpty(groupManagerId)){
                Intent intent = new Intent(this, FriendInfoActivity1.class);
                intent.putExtra("cUserId", groupManagerId);
                startActivity(intent);
            }else{
                showToast("无法获取群主ID，请联系管理员！！！");
            }
            
            break;
        default:
            break;
        }
    }

    /**
     * The details request sends the circle id and the user id stored under "userid". Passing the
     * empty string as the default means a missing preference still sends a value.
     */
    private void getCircleDetails() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("groupId", circleId);
        data.put("userId",SharedPrefereceHelper.getString("userid", ""));
        NBRequest nbRequest = new NBRequest();
        // setUrl records the path that parseResponse compares with getUrl to route the reply.
        nbRequest.setUrl("group/getGDetails.ctl");
        nbRequest.sendRequest(m_handler, "group/getGDetails.ctl", data, "POST", "JSON");
    }

    /**
     * 申请登入
     */
    private void applyLogin(String text) {
        HashMap<String, String> data = new HashMap<String, String>();
        // mUserID is inherited from NBActivity; the join request carries only the user id and the
        // circle id.
        data.put("userid", mUserID);
        data.put("groupid", circleId);
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "group/applyToJoin.ctl", data, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest request) {
        String code = request.getCode();
        request.getJSONObject();
        // Only code "0" counts as success. Every other code falls through to the failure branch
        // below.
        if ("0".equals(code)) {
            if (request.getUrl().equals("group/getGDetails.ctl")) {
                try {
                    JSONObject body = request.getBodyJSONObject();
                    String inside = body.optString("inside");
                    // optString returns "" for a missing key, so only an explicit "0" marks a
                    // non-member. For example, a reply without "inside" sets hasMember to true and
                    // shows the chat button.
                    if(inside != null &&"0".equals(inside)){
                        hasMember = false;
                        applyLogin.setText("申请加入");
                    }else{
                        hasMember = true;
                        applyLogin.setText("进入群聊");
                    }
                    mGroupName = body.optString("name");
                    name.setText(mGroupName);
                    // An empty or missing description is replaced by a fixed placeholder text.
                    if(!Tool.isEmpty(body.optString("groupDesc"))){
                        communityInfo.setText(body.optString("groupDesc"));
                    }else{
                        communityInfo.setText("暂无圈子介绍");
                    }
                    
                    if(!Tool.isEmpty(body.optString("groupHeadImgUrl"))){
                        // The group icon is requested only when a URL is present; otherwise
                        // userPhoto keeps whatever the layout set.
                        imageDownLoad.downLoadImage(userPhoto, body.optString("groupHeadImgUrl"), R.drawable.new_group);
                    }
                    // Activities are appended to the shared list; a null array adds nothing.
                    JSONArray acts = body.optJSONArray("actList");
                    for (int i = 0; acts != null && i < acts.length(); i++) {
                        ActivitiesModel am = new ActivitiesModel();
                        // Each element must be a JSON object; a JSONException from get skips the
                        // rest of the parsing, including onSuccess.
                        JSONObject jsonAm = (JSONObject) acts.get(i);
                        am.setActivName(jsonAm.optString("acName"));
                        am.setActivStartTime(jsonAm.optString("acBeginTime"));
                        am.setActivEndTime(jsonAm.optString("acEndTime"));
                        activities.add(am);
                    }
                    // The key is read exactly as "usertList". When it is absent, the founder and
                    // the members are left as they were.
                    JSONObject userObject = body.optJSONObject("usertList");
                    if(userObject != null){
                        if(!Tool.isEmpty(userObject.optString("founderIcon"))){
                            imageDownLoad.downLoadImage(civ_manager, userObject.optString("founderIcon"),R.drawable.new_person);
                        }
                        tv_managerName.setText(userObject.optString("founderName"));
                        groupManagerId = userObject.optString("founderId");
                        JSONArray memberArray = userObject.optJSONArray("membersList");
                        int size = 0;
                        // A missing member array leaves size at 0, so the grid is cleared and
                        // stays empty.
                        if(null != memberArray){
                            size = memberArray.length();
                        }
                        // 刷新时重新填充成员列表
                        groupmemberList.clear();
                        for (int j = 0; j < size; j++) {
                            GroupMemberModel model = new GroupMemberModel();
                            JSONObject memberobj = (JSONObject) memberArray.get(j);
                            model.setRole(memberobj.optString("role"));
                            model.setUserIcon(memberobj.optString("userIcon"));
                            model.setUserId(memberobj.optString("userId"));
                            model.setUserName(memberobj.optString("userName"));
                            model.setUserNickName(memberobj.optString("userNickName"));
                            groupmemberList.add(model);
                        }
                        // The adapter is given the same list instance it already holds, after the
                        // list has been refilled.
                        groupMemberAdapter.changeDataChange(groupmemberList);
                    }
                    // The loader is hidden and the refresh finished only after the whole body has
                    // parsed.
                    onSuccess();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (request.getUrl().equals("group/applyToJoin.ctl")) {
                Toast.makeText(this, "请求已发送", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Only a failed details request ends the loading state; a failed join request just
            // shows the toast.
            if ("group/getGDetails.ctl".equals(request.getUrl())) {
                isLoading = false;
                loadingHelper.HideLoading(View.GONE);
                finishRefresh();
            }
            String error = request.getMessage();
            // An empty server message is replaced with a generic network-error text.
            if ("".equals(error)) {
                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, request.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // The base class sees every reply, but only after this class has updated the screen.
        super.parseResponse(request);
    }

    @Override
    protected void netErrorOperation(String url) {
        // A failed details request ends the load as a non-zero code does.
        if ("group/getGDetails.ctl".equals(url)) {
            isLoading = false;
            loadingHelper.HideLoading(View.GONE);
            finishRefresh();
        }
    }

    @Override
    public void OnRetryClick() {
        // Only the loader is shown again here; no request is sent.
        loadingHelper.ShowLoading();
    }

    /**
     * Clears the loading flag, hides the loader, stamps the refresh time and redraws the activity
     * list from the shared list.
     */
    public void onSuccess() {
        isLoading = false;
        loadingHelper.HideLoading(View.GONE);
        finishRefresh();
        adapter.notifyDataSetChanged();
    }

    /**
     * 结束刷新或者载入
     */
    private void finishRefresh() {
        // The label is "更新于:" followed by the current time in the year-month-day
        // hour:minute:second pattern built in initView.
        cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        mPullView.onRefreshComplete("更新于:" + mSdf.format(cal.getTime()));
    }
}
