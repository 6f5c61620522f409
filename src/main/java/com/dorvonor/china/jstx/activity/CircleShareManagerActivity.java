/*
 * Shows and manages one chat group. The group id and name come from the launching intent, the
 * group details are fetched from the server, and a member grid is built in which the first one or
 * two slots are blank placeholder items, depending on the viewer's role. Every server call goes
 * out through NBRequest with m_handler, and every reply comes back to parseResponse, which picks
 * its branch by the request URL. The static flag holds the viewer's role and decides both what the
 * clicks do and the button text. mHandler is handed to the adapter; its message 0 removes a member
 * both on the server and in the local list right away, and a failed removal reloads the whole
 * details.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CircleMemberAdapter;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.model.CircleInfoModel;
import com.dorvonor.china.jstx.model.CircleMemberItem;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群管理页
 *
 */
public class CircleShareManagerActivity extends NBActivity implements
        View.OnClickListener {
    /**
     * Obtained in findView and used only by setCircleInfo to load the founder's avatar.
     */
    private ImageDownLoad downLoad;

    private NoScrollGridView mCircleMemberList;

    /**
     * Stays null until the first successful details reply, and is replaced by a new model on each
     * reload. The QR-code click passes whatever it holds at that moment, null included.
     */
    private CircleInfoModel mCircleInfoModel;

    private RelativeLayout mQrCode;

    private RelativeLayout mCircleName;

    private RelativeLayout mRelManagerGroup;

    private Button mDissolveBtn;

    private TextView mCircleNameContent;

    private TextView mCircleNumberContent;

    private TextView mCircleOwnerContent;

    private CircleImageView mCircleOwnerIcon;

    /**
     * Read from the intent extras and sent with every request; getStringExtra gives null when the
     * extra is absent.
     */
    private String groupId;

    private String groupName;

    private CircleMemberAdapter mAdapter;

    /**
     * True only for a member who is not the founder and whose role is "1"; for the founder it is
     * false, even though flag is then 1.
     */
    private boolean mIsAdminitrator;

    private TextView mTvManagerNum;

    private View mDevideLine;

    /**
     * onActivityResult tells the returning screens apart by these request codes.
     */
    public static final int REQUESTCODE_CHANGE_NAME = 0;

    public static final int REQUESTCODE_ADD_MEMBER = 2;

    public static final int REQUESTCODE_SET_MANAGER = 3;

    /**
     * Shared by every instance because it is static. 0 is the default, 1 is the founder or an
     * administrator, 2 is an ordinary member. onCreate resets it and parseResponse sets it, and the
     * click handlers and setCircleInfo read it.
     */
    public static int flag = 0;

    /**
     * Message 0 carries in arg1 an index into the member list, and that index counts the
     * placeholder items at the front, since the adapter is built on that same list.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 删除成员
                    int position = msg.arg1;// 获取要删除的位置
                    // The userId is read before the item is removed, because removing it first
                    // would shift the index to the next member.
                    removeCircleMember(mCircleInfoModel.getMembers()
                            .get(position).getUserId());// 删除服务器数据
                    // The local item is dropped without waiting for the server. If the removal
                    // fails, parseResponse reloads the details and the member comes back.
                    mCircleInfoModel.getMembers().remove(position);// 删除本地数据
                    mAdapter.notifyDataSetChanged();// 更新界面
                    break;
            }

            super.handleMessage(msg);
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentData must run before findView, which sets the title from groupName. findView
        // must run before setClickListener, which needs the views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_share_manager);
        getIntentData();
        findView();
        // The static flag may still hold the value from an earlier instance, so it goes back to 0
        // before any reply can set it. Until then the grid and the dissolve button do nothing.
        flag = 0;
        loadData();// 加载数据
        setClickListener();
    }

    private void findView() {
        downLoad = ImageDownLoad.getInstance(this);
        View btn_file = findViewById(R.id.btn_file);
        // The file button in the shared title bar has no use on this screen.
        btn_file.setVisibility(View.GONE);
        TextView title = (TextView) this.findViewById(R.id.client);
        title.setText(groupName);
        mCircleMemberList = (NoScrollGridView) findViewById(R.id.mCircleMemberList);
        mQrCode = (RelativeLayout) findViewById(R.id.mQrCode);
        mCircleNameContent = (TextView) findViewById(R.id.mCircleNameContent);
        mCircleNumberContent = (TextView) findViewById(R.id.mCircleNumberContent);
        mCircleOwnerContent = (TextView) findViewById(R.id.mCircleOwnerContent);
        mCircleOwnerIcon = (CircleImageView) findViewById(R.id.mCircleOwnerIcon);
        mCircleName = (RelativeLayout) findViewById(R.id.mCircleName);
        mDissolveBtn = (Button) findViewById(R.id.mDissolveBtn);
        mRelManagerGroup = (RelativeLayout) findViewById(R.id.rel_managerGroup);
        mTvManagerNum = (TextView) findViewById(R.id.tv_managerNum);
        mDevideLine = findViewById(R.id.devideMangerGroup);

    }

    private void getIntentData() {
        groupId = getIntent().getStringExtra("groupId");// 获取群Id
        groupName = getIntent().getStringExtra("groupName");// 获取群名称
    }

    private void setClickListener() {
        mQrCode.setOnClickListener(this);
        mCircleName.setOnClickListener(this);
        mDissolveBtn.setOnClickListener(this);
        mRelManagerGroup.setOnClickListener(this);
        // 群成员列表的点击事件在parseResponse中设置
    }

    /**
     * 删除群成员
     *
     * 请求参数： userid(当前用户id) groupId(群id) memberId(被踢成员id)
     *
     */
    public void removeCircleMember(String memberid) {
        // The progress dialog is closed at the top of parseResponse. The user id falls back to an
        // empty string when none is stored.
        showProgressDialog("加载中..", false);
        HashMap<String, String> data = new HashMap<String, String>();
        String userid = SharedPrefereceHelper.getString("userid", "");
        data.put("userid", userid);
        data.put("groupId", groupId);
        data.put("memberId", memberid);
        // The URL passed to setUrl is what parseResponse reads back to pick its branch, so it must
        // match the endpoint that is sent.
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("group/removeMember.ctl");
        nbRequest.sendRequest(m_handler,
                "group/removeMember.ctl", data, "POST",
                "JSON");

    }

    /**
     * 请求网络
     */
    private void loadData() {
        // Same request as requestServerInterface(), but with no progress dialog, so the screen
        // stays empty until the reply.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("groupId", groupId);
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("group/getGroupDetails.ctl");
        nbRequest.sendRequest(m_handler, "group/getGroupDetails.ctl", data,
                "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest request) {
        // The dialog is closed before anything else, even when the response is null or its code is
        // not 0. In those cases nothing more happens, except that a failed member removal reloads
        // the details.
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        // A removal fails when there is no JSON or its code is not 0. The reload then rebuilds the
        // list from the server, undoing the local removal made in mHandler.
        if ("group/removeMember.ctl".equals(url)
                && (object == null || object.optInt("code") != 0)) {
            requestServerInterface();// 删除失败，重新加载群成员
            return;
        }
        if (object != null) {
            int code = object.optInt("code");
            if (code == 0) {
                // 完成数据解析
                if (url.equals("group/getGroupDetails.ctl")) {
                    JSONObject obj = object.optJSONObject("body");
                    // A new model and a new list on every successful reply, so a reload never
                    // keeps stale members or placeholders.
                    mCircleInfoModel = new CircleInfoModel();
                    ArrayList<CircleMemberItem> members = new ArrayList<CircleMemberItem>();
                    mCircleInfoModel.setMembers(members);
                    try {
                        JSONArray membersList = obj
                                .optJSONArray("membersList");
                        String founderId = obj.optString("founderId");
                        String userId = SharedPrefereceHelper.getString("userid", "");
                        // Computed before the branches, since the admin branch and setCircleInfo
                        // both depend on it.
                        mIsAdminitrator = isAdministratorFromMemberList(
                                membersList, founderId, userId);
                        // The founder and non-founder admins get two placeholder items at indexes
                        // 0 and 1; ordinary members get one at index 0. The adapter is created on
                        // the list now and told of the real members after the loop below.
                        if (founderId.equals(userId))
                        {
                            flag = 1;// 0：默认状态 1：管理员 2：普通用户
                            CircleMemberItem cmi1 = new CircleMemberItem();
                            CircleMemberItem cmi2 = new CircleMemberItem();
                            mCircleInfoModel.getMembers().add(cmi1);
                            mCircleInfoModel.getMembers().add(cmi2);
                            mAdapter = new CircleMemberAdapter(this,
                                    mCircleInfoModel.getMembers(), mHandler);
                            // A ColorDrawable with color 0 is fully transparent, so a pressed cell
                            // shows no highlight.
                            mCircleMemberList.setSelector(new ColorDrawable(0)); //不按下后变色
                            mCircleMemberList.setAdapter(mAdapter);
                            // Counts the members whose role is "1". With three such members the
                            // label reads "3/10"; only the founder sees this row and its divider.
                            int administratorCount = 0;
                            for (int i = 0; i < membersList.length(); i++) {
                                String role = membersList.getJSONObject(i)
                                        .optString("role"); // 判断员工是否为管理员
                                if ("1".equals(role)) {
                                    administratorCount++;
                                }
                            }//群管理
                            mRelManagerGroup.setVisibility(View.VISIBLE);
                            mDevideLine.setVisibility(View.VISIBLE);
                            mTvManagerNum.setText(administratorCount + "/10");
                        } else if (mIsAdminitrator) {
                            flag = 1;// 0：默认状态 1：管理员 2：普通用户
                            CircleMemberItem cmi1 = new CircleMemberItem();
                            CircleMemberItem cmi2 = new CircleMemberItem();
                            mCircleInfoModel.getMembers().add(cmi1);
                            mCircleInfoModel.getMembers().add(cmi2);
                            mAdapter = new CircleMemberAdapter(this,
                                    mCircleInfoModel.getMembers(), mHandler);
                            mCircleMemberList.setSelector(new ColorDrawable(0)); // 不按下后变色
                            mCircleMemberList.setAdapter(mAdapter);
                        } else {
                            flag = 2;// 0：默认状态 1：管理员 2：普通用户
                            CircleMemberItem cmi1 = new CircleMemberItem();
                            mCircleInfoModel.getMembers().add(cmi1);
                            mAdapter = new CircleMemberAdapter(this,
                                    mCircleInfoModel.getMembers(), mHandler);
                            mCircleMemberList.setSelector(new ColorDrawable(0)); // 不按下后变色
                            mCircleMemberList.setAdapter(mAdapter);
                        }
                        // Where each member lands depends on the viewer. For members [A founder,
                        // B, C]: the founder gets [p, p, A, B, C], with A pinned at index 2. A
                        // non-founder admin gets [p, p, C, B, A], because each insert at index 2
                        // pushes the earlier ones back. An ordinary member gets [p, A, B, C].
                        for (int i = 0; i < membersList.length(); i++) {
                            CircleMemberItem cmi = new CircleMemberItem();
                            cmi.setUserIcon(membersList.getJSONObject(i)
                                    .optString("userIcon"));
                            cmi.setUserId(membersList.getJSONObject(i)
                                    .optString("userId"));
                            cmi.setUserName(membersList.getJSONObject(i)
                                    .optString("userNickName"));

                            // The role is stored as the raw string; elsewhere only "1" is treated
                            // as administrator.
                            String role = membersList.getJSONObject(i)
                                    .optString("role"); // 判断员工是否为管理员
                            cmi.setRole(role);

                                if (founderId.equals(userId)) {
                                    if (founderId.equals(membersList
                                            .getJSONObject(i).optString("userId"))) {
                                        mCircleInfoModel.getMembers().add(2, cmi);
                                    } else {
                                        mCircleInfoModel.getMembers().add(cmi);
                                    }

                                } else if (mIsAdminitrator){
                                    mCircleInfoModel.getMembers().add(2, cmi);
                                }

                                else {
                                    mCircleInfoModel.getMembers().add(cmi);
                                }

                        }
                        // The adapter holds this same list, so one notify after the loop is enough
                        // to show every member.
                        mAdapter.notifyDataSetChanged();
                        mCircleInfoModel.setCircleId(obj.optString("id"));
                        mCircleInfoModel.setCircleIntroduction(obj
                                .optString("groupDesc"));
                        mCircleInfoModel.setCircleName(obj.optString("name"));
                        mCircleInfoModel.setCircleNumber(obj
                                .optString("groupNum"));
                        mCircleInfoModel.setCircleOwnerIcon(obj
                                .optString("founderIcon"));
                        mCircleInfoModel.setCircleOwnerName(obj
                                .optString("founderName"));

                        // The field is passed in, so the parameter and the field hold the same
                        // value.
                        setCircleInfo(mIsAdminitrator);

                        // Set again on each successful load. With flag 1, positions 0 and 1 are
                        // the placeholders and are ignored. With flag 2, every position shows a
                        // toast, the placeholder at 0 included.
                        mCircleMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                if (flag == 1) { // 管理员
                                    if (position > 1) {
                                        String userName = mCircleInfoModel.getMembers().get(position).getUserName();
                                        showToast(userName);
                                    }
                                } else if (flag == 2) { // 普通用户
                                    String userName = mCircleInfoModel.getMembers().get(position).getUserName();
                                    showToast(userName);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (request.getUrl().equals("group/dissolveGroup.ctl")
                        || request.getUrl().equals("group/quitGroup.ctl")) {
                    Intent intent2 = new Intent(this, MainActivity_1.class);
                    intent2.putExtra("fragment", "work");
                    startActivity(intent2);
                    finish();
                } else if (request.getUrl()
                        .equals("group/inviteToJoin.ctl")) {
                    Toast.makeText(this, "请求已发送", Toast.LENGTH_SHORT).show();
                } else if (request.getUrl().equals("group/removeMember.ctl")) {
                    Log.e("%request", request.getUrl());
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 判断员工的身份 根据membersList
     *
     * @param membersList
     * @param founderId   //获取到群主的ID
     * @param userId      //当前用户的ID
     * @return 当前用户是否为非群主的管理员
     */
    private boolean isAdministratorFromMemberList(JSONArray membersList,
                                                  String founderId, String userId) {
        // Returns the role check for the first entry whose userId matches the current user and is
        // not the founder. An entry that lacks userId or role throws, and that entry is skipped.
        // For user "7", the entry {userId:"7", role:"1"} gives true; if the founder is "7", the
        // result is false.
        for (int i = 0; i < membersList.length(); i++) {
            try {
                JSONObject jsonObject = membersList.getJSONObject(i);
                String uid = jsonObject.getString("userId");
                if (!founderId.equals(uid) && userId.equals(uid)) {
                    String role = jsonObject.getString("role");
                    return "1".equals(role);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * 解散群
     *
     * 请求参数： userid(当前用户id) groupId(群id)
     */
    public void dissolveCircleInterface() {
        // On success parseResponse finishes the screen; on failure it only closes the dialog.
        showProgressDialog("加载中..", false);
        HashMap<String, String> data = new HashMap<String, String>();
        String userid = SharedPrefereceHelper.getString("userid", "");
        data.put("userid", userid);
        data.put("groupId", groupId);
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("group/dissolveGroup.ctl");
        nbRequest.sendRequest(m_handler, "group/dissolveGroup.ctl", data,
                "POST", "JSON");
    }

    /**
     * 退出群
     *
     * 请求参数： userid(当前用户id) groupId(群id)
     */
    public void quitCircle() {
        // Used both by ordinary members and by non-founder admins, the latter through the dissolve
        // button.
        showProgressDialog("加载中..", false);
        HashMap<String, String> data = new HashMap<String, String>();
        String userid = SharedPrefereceHelper.getString("userid", "");
        data.put("userid", userid);
        data.put("groupId", groupId);
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("group/quitGroup.ctl");
        nbRequest.sendRequest(m_handler, "group/quitGroup.ctl", data,
                "POST", "JSON");
    }

    /**
     * 群信息
     *
     * 请求参数： groupId
     */
    public void requestServerInterface() {
        // Used after a failed removal and after the manager screen returns. It shows no dialog
        // itself; the SET_MANAGER path opens one first, and parseResponse closes it.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("groupId", groupId);
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("group/getGroupDetails.ctl");
        nbRequest.sendRequest(m_handler,
                "group/getGroupDetails.ctl", data, "POST",
                "JSON");
    }

    /**
     * 邀请好友加入群
     *
     * 请求参数：groupid 群Id, userids 要邀请的用户ID, id 发起用户ID
     *
     * @param userids
     */
    public void requestServerInterface(String userids) {
        // This endpoint uses the keys "groupid" and "id", unlike "groupId" and "userid" in the
        // other requests. userids is sent as the caller passes it.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("groupid", groupId);
        data.put("userids", userids);
        String userid = SharedPrefereceHelper.getString("userid", "");
        data.put("id", userid);
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("group/inviteToJoin.ctl");
        nbRequest
                .sendRequest(m_handler, "group/inviteToJoin.ctl", data,
                        "POST", "JSON");
    }

    /**
     * With flag 2, the rename row is disabled, so it takes no clicks, and the button reads 退出群.
     * With flag 1, only a non-founder admin gets that text; the founder keeps the button text from
     * the layout.
     */
    private void setCircleInfo(boolean mIsAdminitrator) {
        mCircleNameContent.setText(mCircleInfoModel.getCircleName());
        mCircleNumberContent.setText(mCircleInfoModel.getCircleNumber());
        mCircleOwnerContent.setText(mCircleInfoModel.getCircleOwnerName());
        // The founder's avatar is loaded through the shared ImageDownLoad instance.
        downLoad.downLoadImageUserIcon(mCircleOwnerIcon, mCircleInfoModel.getCircleOwnerIcon());
        if (flag == 2) {
            mCircleName.setEnabled(false);
            mDissolveBtn.setText("退出群");
        }
        if (flag == 1) {
            if (mIsAdminitrator) {
                mDissolveBtn.setText("退出群");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mCircleName:

                // Opened for result so the new name can be shown when the rename screen returns.
                Intent intent2 = new Intent(this, ChangeCircleName.class);
                intent2.putExtra("CircleID", groupId);
                startActivityForResult(intent2, REQUESTCODE_CHANGE_NAME);

                break;

            case R.id.rel_managerGroup:
                // 进入群管理界面
                Intent intent3 = new Intent(this, ManagerGroupActivity.class);
                intent3.putExtra("groupId", groupId);
                // The manager screen can change roles, so its return reloads the details and the
                // grid.
                startActivityForResult(intent3, REQUESTCODE_SET_MANAGER);
                break;
            case R.id.mQrCode:
                // 群二维码
                Intent intent4 = new Intent(this, CircleQrCode.class);
                // Carries the model as loaded so far; before the first reply this is null.
                intent4.putExtra("circleInfo", mCircleInfoModel);
                startActivity(intent4);
                break;

            case R.id.mDissolveBtn:
                // 解散群/退出群
                if (flag == 1) {// 管理员
                    if (mIsAdminitrator) { // 非群主的管理员
                        DialogUtils.showAlertDialog(
                                this,
                                "提示",
                                "解散该群后该群的聊天消息将无法找回，确定要退出该群吗？",
                                new DialogUtils.ClickCallBack() {

                                    @Override
                                    public void okClick() {
                                        quitCircle();
                                    }

                                    @Override
                                    public void cancleClick() {

                                    }
                                });
                    } else {
                        DialogUtils.showAlertDialog(this, "提示",
                                "解散该群后该群的聊天消息将无法找回，确定要解散该群吗？",
                                new DialogUtils.ClickCallBack() {

                                    @Override
                                    public void okClick() {
                                        dissolveCircleInterface();
                                    }

                                    @Override
                                    public void cancleClick() {

                                    }
                                });
                    }
                } else if (flag == 2) {// 普通成员,退出群
                    DialogUtils.showAlertDialog(this, "提示",
                            "退出该群后该群的聊天消息将无法找回，确定要退出该群吗？",
                            new DialogUtils.ClickCallBack() {

                                @Override
                                public void okClick() {
                                    quitCircle();
                                }

                                @Override
                                public void cancleClick() {

                                }
                            });
                }

                break;
            case R.id.mCheckApply:
                Intent intent5 = new Intent(this, CircleCheckApply.class);
                intent5.putExtra("CircleID", groupId);
                startActivity(intent5);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so any return with data counts.
        switch (requestCode) {
            case REQUESTCODE_CHANGE_NAME:
                // A null data skips both the update and super.onActivityResult through the return
                // below, while a break still reaches super.
                if (data != null) {
                    mCircleNameContent.setText(data.getStringExtra("CircleName"));
                    break;
                }
                return;

            case REQUESTCODE_ADD_MEMBER:
                if (data != null) {
                    String ids = data.getStringExtra("ids");
                    // Sends the returned ids string as the invite list.
                    requestServerInterface(ids.toString());
                    break;
                }
                return;
            case REQUESTCODE_SET_MANAGER:
                // The dialog here is cancelable, unlike the ones shown before the other requests.
                showProgressDialog(R.string.downloading, true);
                requestServerInterface();

                break;

        }
        // Reached only by a break; the returns above bypass it.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
