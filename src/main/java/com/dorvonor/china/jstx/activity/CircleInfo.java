/*
 * Shows a group chat's settings screen: it loads the group's details from the server, fills the
 * header fields and member grid, and lets the user change per-chat preferences, clear local
 * history, edit the name or description, open the QR code or permission screens, and quit or
 * dissolve the group. onCreate resolves the stored UserSetting for this chat, sends the details
 * request, then builds the views. Each request is sent with m_handler, and parseResponse tells the
 * replies apart by request.getUrl(). The static flag records the viewer's role (1 founder or
 * administrator, 2 ordinary member, 0 until details arrive) and drives the button text, which
 * confirmation dialog appears and which grid cells react to taps. The model's member list begins
 * with one or two placeholder items ahead of the real members, so grid positions are offset by
 * that count.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.PersonalMsg;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CircleMemberAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.dialog.Dialog;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.CircleInfoModel;
import com.dorvonor.china.jstx.model.CircleMemberItem;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子 详情 页面
 */
public class CircleInfo extends NBActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Hidden as soon as it is looked up in findViewById; its click case opens
     * CurrentEventsActivity.
     */
    private RelativeLayout mActivityesList; // 当前活动
    /**
     * Grid whose adapter data starts with placeholder items (two for founder or administrator, one
     * for an ordinary member) that parseResponse adds ahead of the real members.
     */
    private NoScrollGridView mCircleMemberList; // 圈子成员列表
    private RelativeLayout mQrCode; // 二维码
    private TextView mCircleNameContent; // 圈子名称内容
    private TextView mCircleNumberContent; // 圈子号码内容
    private TextView mCircleOwnerContent; // 圈主内容
    private TextView mCircleIntroductionContent; // 圈子简介内容
    private RelativeLayout mCircleName; // 圈子名称
    private RelativeLayout mCircleIntroduction; // 圈子简介
    private RelativeLayout mCheckApply; // 查看申请
    private CircleImageView mCircleOwnerIcon; // 圈主头像
    private CircleMemberAdapter mAdapter; // 圈成员适配器
    private ImageDownLoad downLoad; // 图片异步加载类
    /**
     * Holds the parsed group details; initView gives it mCircleMemberItem as its member list, and
     * parseResponse adds placeholders and members through getMembers().
     */
    private CircleInfoModel mCircleInfoModel; // 圈子信息实体
    private ArrayList<CircleMemberItem> mCircleMemberItem; // 圈子成员实体列表
    /**
     * True only when the current user has a membersList entry with role "1" and is not the
     * founder; the founder always gets false here because isAdministratorFromMemberList skips the
     * founder's entries.
     */
    private boolean mIsAdminitrator;
    private RelativeLayout mEmptyRecord; // 清除记录
    private ImageView mMessageRemindSwitch; // 消息提醒
    private ImageView mChatUpSwitch; // 置顶
    private Button mDissolveBtn; // 解散,退出
    /**
     * Request codes 0 to 2 are named; the permission screen uses the literal 3, which
     * onActivityResult handles as a full reload.
     */
    public static final int REQUESTCODE_CHANGE_NAME = 0; // 修改圈子名称Code
    public static final int REQUESTCODE_CHANGE_INTRODUCTION = 1; // 修改圈子简介Code
    public static final int REQUESTCODE_ADD_MEMBER = 2; // 添加圈成员
    /**
     * Taken from talkBean's group id in onCreate and sent as the group id on every request; also
     * stored in shared preferences under "mCircleID".
     */
    private String mCircleID; // 圈子ID
    /**
     * Per-chat settings record: it starts as the "talkBean" intent extra and is replaced by the
     * database row when one matches its user, group and company.
     */
    private UserSetting talkBean;
    /**
     * Role marker, reset to 0 in onCreate and set by parseResponse: 1 for founder or
     * administrator, 2 for an ordinary member. Being public and static, one value is shared by
     * every instance and is visible to other classes.
     */
    public static int flag = 0;// 角色标记
    private LocalBroadcastManager broadcastManager;
    private RelativeLayout mRelManagerGroup; // 权限设置
    private TextView mTvManagerNum; // 权限设置对应的数值
    private View mDevideLine;// 权限设置下面的分割线

    /**
     * Passed to CircleMemberAdapter. Message 0 carries a grid position in arg1 and removes that
     * member: it sends the removeMember request, then drops the item locally and refreshes the
     * grid without waiting for the server's reply.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    // The position counts the placeholder items too; for a founder or
                    // administrator the first real member is at index 2.
                    int position = msg.arg1;
                    removeCircleMember(mCircleInfoModel.getMembers()
                            .get(position).getUserId());
                    // The user id is read before this removal because removing the item shifts
                    // every later entry down by one.
                    mCircleInfoModel.getMembers().remove(position);
                    mAdapter.notifyDataSetChanged();

                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.circle_info);
        flag = 0;
        broadcastManager = AppApplication.getInstance()
                .getLocalBroadcastManager();
        Intent intent = getIntent();
        // This extra is required; the query below reads its user and group ids directly.
        talkBean = (UserSetting) intent.getSerializableExtra("talkBean");
        titleName = intent.getStringExtra("titleName");
        friendModel = (FriendModel) intent.getSerializableExtra("FriendModel");
        // Looks up the stored row for this user, group and current company; when nothing matches,
        // the intent's copy is kept.
        ArrayList<UserSetting> itemList = UserSettingTable
                .selectMsgListFromArgs(this, null,
                        "userId=? and groupId=? and companyId=?",
                        new String[]{talkBean.getUserId(),
                                talkBean.getGroupId(),
								AppApplication.getCompanyId()}, null);
        if (itemList != null && itemList.size() > 0) {
            talkBean = itemList.get(0);
        }
        mCircleID = talkBean.getGroupId();
        SharedPrefereceHelper.putString("mCircleID", mCircleID);
        // This loading dialog is closed at the top of parseResponse, whichever request completes.
        Dialog.showDialog(this, getString(R.string.downloading));
        requestServerInterface();
        initView();
    }

    /**
     * Gives the screen a fresh model and an empty member list; parseResponse later fills that list
     * through the model.
     */
    private void initView() {
        findViewById();
        setOnListener();
        downLoad = ImageDownLoad.getInstance(this);
        mCircleInfoModel = new CircleInfoModel();
        mCircleMemberItem = new ArrayList<CircleMemberItem>();
        mCircleInfoModel.setMembers(mCircleMemberItem);

        // The whiteboard icon takes a screenshot and opens the handwriting screen (see the
        // baiban_imge case in onClick).
        findViewById(R.id.baiban_imge).setOnClickListener(this);

    }

    /**
     * Besides binding views, this sets the starting state of the three switches from talkBean and
     * the stored shield preference.
     */
    private void findViewById() {
        mActivityesList = (RelativeLayout) findViewById(R.id.mActivityesList);
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.client)).setText("群组设置");
        mActivityesList.setVisibility(View.GONE);
        mCircleMemberList = (NoScrollGridView) findViewById(R.id.mCircleMemberList);
        mQrCode = (RelativeLayout) findViewById(R.id.mQrCode);
        mCircleNameContent = (TextView) findViewById(R.id.mCircleNameContent);
        mCircleNumberContent = (TextView) findViewById(R.id.mCircleNumberContent);
        mCircleOwnerContent = (TextView) findViewById(R.id.mCircleOwnerContent);
        mCircleIntroductionContent = (TextView) findViewById(R.id.mCircleIntroductionContent);
        mCircleOwnerIcon = (CircleImageView) findViewById(R.id.mCircleOwnerIcon);
        mCircleName = (RelativeLayout) findViewById(R.id.mCircleName);
        mCircleIntroduction = (RelativeLayout) findViewById(R.id.mCircleIntroduction);
        mCheckApply = (RelativeLayout) findViewById(R.id.mCheckApply);
        mEmptyRecord = (RelativeLayout) findViewById(R.id.mEmptyRecord);

        mMessageRemindSwitch = (ImageView) findViewById(R.id.mMessageRemindSwitch);
        mChatUpSwitch = (ImageView) findViewById(R.id.mChatUpSwitch);
        shieldSwitch = (ImageView) findViewById(R.id.shieldSwitch);
        // The switches use the view's selected state as their on/off value, so onClick can flip
        // them by reading isSelected.
        mMessageRemindSwitch.setSelected(talkBean.isNotifi());
        mChatUpSwitch.setSelected(talkBean.isTalkSetTop());
        // The stored value is inverted for display: isShield defaults to true, so with nothing
        // saved the switch starts unselected.
        boolean isshield = SharedPrefereceHelper.getBoolean("isShield", true);
        shieldSwitch.setSelected(!isshield);
        mDissolveBtn = (Button) findViewById(R.id.mDissolveBtn);
        mRelManagerGroup = (RelativeLayout) findViewById(R.id.rel_managerGroup);
        mTvManagerNum = (TextView) findViewById(R.id.tv_managerNum);
        mDevideLine = findViewById(R.id.devideMangerGroup);
        mCheckTheHiddenMessage = (RelativeLayout) findViewById(R.id.CheckTheHiddenMessage);
    }

    private void setOnListener() {
        mActivityesList.setOnClickListener(this);

        mQrCode.setOnClickListener(this);

        mCircleName.setOnClickListener(this);

        mCircleIntroduction.setOnClickListener(this);

        mCheckApply.setOnClickListener(this);

        mEmptyRecord.setOnClickListener(this);

        mMessageRemindSwitch.setOnClickListener(this);

        mChatUpSwitch.setOnClickListener(this);
        shieldSwitch.setOnClickListener(this);
        mDissolveBtn.setOnClickListener(this);
        mRelManagerGroup.setOnClickListener(this);
        mCheckTheHiddenMessage.setOnClickListener(this);
    }

    /**
     * Copies the model into the text views and loads the owner's icon, then adjusts controls by
     * role. The parameter shadows the field of the same name. Ordinary members (flag 2) cannot
     * edit the name or description, do not see the apply row, and get quit text on the button.
     * Administrators who are not the founder also get quit text. The founder's button text is left
     * unchanged.
     */
    private void setCircleInfo(boolean mIsAdminitrator) {
        mCircleNameContent.setText(mCircleInfoModel.getCircleName());
        mCircleNumberContent.setText(mCircleInfoModel.getCircleNumber());
        mCircleOwnerContent.setText(mCircleInfoModel.getCircleOwnerName());
        mCircleIntroductionContent.setText(mCircleInfoModel
                .getCircleIntroduction());
        downLoad.downLoadImageUserIcon(mCircleOwnerIcon,
                mCircleInfoModel.getCircleOwnerIcon());
        if (flag == 2) {
            mCircleName.setEnabled(false);
            mCircleIntroduction.setEnabled(false);
            mCheckApply.setVisibility(View.GONE);
            mDissolveBtn.setText("退出群");
        }
        if (flag == 1 && mIsAdminitrator) {
            mDissolveBtn.setText("退出群");
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.mMessageRemindSwitch:
                // Flips the preference to the opposite of the current selection, stores the whole
                // talkBean, then sets the view from the bean so the view and the stored value
                // agree.
                if (!mMessageRemindSwitch.isSelected()) {
                    talkBean.setNotifi(true);
                    UserSettingTable.updateConsumeMsgSendId(this, talkBean);
                } else {
                    talkBean.setNotifi(false);
                    UserSettingTable.updateConsumeMsgSendId(this, talkBean);
                }
                mMessageRemindSwitch.setSelected(talkBean.isNotifi());
                break;
            case R.id.mChatUpSwitch:
                // Same flip and store as the notification switch; afterwards a local
                // BROADCAST_CHAT_TOP broadcast announces that the pin state changed.
                if (!mChatUpSwitch.isSelected()) {
                    talkBean.setTalkSetTop(true);
                    UserSettingTable.updateConsumeMsgSendId(this, talkBean);
                } else {
                    talkBean.setTalkSetTop(false);
                    UserSettingTable.updateConsumeMsgSendId(this, talkBean);
                }
                mChatUpSwitch.setSelected(talkBean.isTalkSetTop());
                intent = new Intent();
                intent.setAction("com.rndchina.BROADCAST_CHAT_TOP");
                broadcastManager.sendBroadcast(intent);
                break;
            // After the user confirms, this reads and then deletes this chat's stored messages for
            // type 0.
            case R.id.mEmptyRecord:
                DialogUtils.showAlertDialog(this, "提示", "确定要清空聊天记录吗？",
                        new DialogUtils.ClickCallBack() {

                            @Override
                            public void okClick() {
                                ArrayList<Chat> chats = new ArrayList<Chat>();
                                // Stays -1 if fetching or deleting throws, which suppresses the
                                // success toast; the broadcast and settings update below still
                                // run.
                                int i = -1;
                                try {

                                    chats = ChatTable.fetchMsg(CircleInfo.this,
                                            talkBean.getUserId(),
                                            talkBean.getGroupId(), 0);
                                    i = ChatTable.deleteChatByTypeTarget(
                                            CircleInfo.this,
                                            talkBean.getUserId(),
                                            talkBean.getGroupId(), 0);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                                if (i >= 0) {
                                    int count = chats.size();
                                    Toast.makeText(getApplicationContext(),
                                            "删除成功", Toast.LENGTH_SHORT).show();
                                }
                                // Uses the global sendBroadcast, not broadcastManager, then
                                // records the deletion in shared preferences and resets the stored
                                // content for this user and group through updateAtmeCoContent.
                                Intent intent = new Intent();
                                intent.setAction("DELETECHAT");
                                intent.putExtra("deletechat", "1");
                                sendBroadcast(intent);
                                SharedPrefereceHelper.putString("deletechat",
                                        true);
                                UserSettingTable.updateAtmeCoContent(
                                        getApplicationContext(),
                                        talkBean.getUserId(),
                                        talkBean.getGroupId(), "1", "");

                            }

                            @Override
                            public void cancleClick() {

                            }
                        });
                break;

            case R.id.mCircleName:

                // Sends the group and company ids; onActivityResult shows the new name returned
                // under "CircleName".
                intent = new Intent(this, ChangeCircleName.class);
                intent.putExtra("CircleID", mCircleID);
                intent.putExtra("companyID", talkBean.getCompanyId());
                startActivityForResult(intent, REQUESTCODE_CHANGE_NAME);
                break;

            case R.id.rel_managerGroup: // 权限设置按钮
                // Request code 3 makes onActivityResult clear the members and fetch the group
                // details again.
                intent = new Intent(this, ManagerGroupActivity.class);
                intent.putExtra("groupId", mCircleInfoModel.getCircleId()); // 圈子id
                startActivityForResult(intent, 3);
                break;
            case R.id.mQrCode:

                intent = new Intent(this, CircleQrCode.class);
                // Passes the whole model, so the QR screen sees whatever details parseResponse has
                // filled in so far.
                intent.putExtra("circleInfo", mCircleInfoModel);
                startActivity(intent);
                break;

            case R.id.mDissolveBtn:
                // Three outcomes: an administrator who is not the founder quits, the founder
                // dissolves, and an ordinary member quits. With flag still 0 (details not loaded
                // yet) the button does nothing.
                if (flag == 1) {
                    if (mIsAdminitrator) {
                        DialogUtils.showAlertDialog(this, "提示",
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
                } else if (flag == 2) {
                    DialogUtils.showAlertDialog(this, "提示", "退出该群后该群的聊天消息将无法找回，确定要退出该群吗？",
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

            case R.id.mCircleIntroduction:

                intent = new Intent(this, ChangeCircleIntroduction.class);
                intent.putExtra("CircleID", mCircleID);
                startActivityForResult(intent, REQUESTCODE_CHANGE_INTRODUCTION);
                break;
            case R.id.baiban_imge:
                // The screenshot is written to filePath, and the same path is handed to
                // HanDwritingActivity to open.
                ScreenShot.shoot(this, filePath);
                Intent intent2 = new Intent(this, HanDwritingActivity.class);
                intent2.putExtra("path", filePath);
                startActivity(intent2);
                break;

            case R.id.mCheckApply:

                intent = new Intent(this, CircleCheckApply.class);

                intent.putExtra("CircleID", mCircleID);

                startActivity(intent);

                break;

            case R.id.mActivityesList:

                intent = new Intent(this, CurrentEventsActivity.class);
                startActivity(intent);
                break;
            case R.id.shieldSwitch:
                // 选中状态与保存的 isShield 值相反
                if (!shieldSwitch.isSelected()) {
                    SharedPrefereceHelper.putString("isShield", false);
                    shieldSwitch.setSelected(true);
                } else {
                    SharedPrefereceHelper.putString("isShield", true);
                    shieldSwitch.setSelected(false);
                }
                break;
            case R.id.CheckTheHiddenMessage:
                // Opens the hidden-message view for this chat and first sets both WatchHide
                // preferences to "1".
                intent = new Intent(this, PersonalMsg.class);
                intent.putExtra("cUserId", talkBean.getTalkId());
                intent.putExtra("circleId", talkBean.getGroupId());
                intent.putExtra("circleName", titleName);
                intent.putExtra("FriendModel", friendModel);
                SharedPrefereceHelper.putString("WatchHide", "1");
                SharedPrefereceHelper.putString("WatchHide1", "1");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Both are read from the intent in onCreate and only passed on to PersonalMsg.
     */
    private String titleName;
    private FriendModel friendModel;

    /**
     * 圈子详情接口
     */
    public void requestServerInterface() {
        HashMap<String, String> data = new HashMap<String, String>();

        // 圈子id
        data.put("groupId", mCircleID);

        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("group/getGroupDetails.ctl");

        nbRequest.sendRequest(m_handler, "group/getGroupDetails.ctl", data,
                "POST", "JSON");
    }

    /**
     * 添加圈成员接口
     *
     * @param ids
     */
    public void requestServerInterface(String ids) {

        HashMap<String, String> data = new HashMap<String, String>();

        // 圈子id 与 好友id
        data.put("groupid", mCircleID);
        data.put("userids", ids);
        String userid = SharedPrefereceHelper.getString("userid", "");
        data.put("id", userid);
        Log.e("add", userid);

        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("group/inviteToJoin.ctl");

        nbRequest.sendRequest(m_handler, "group/inviteToJoin.ctl", data,
                "POST", "JSON");
    }

    /**
     * 删除成员
     *
     * @param userId
     */
    public void removeCircleMember(String userId) {
        showProgressDialog("加载中..", false);
        HashMap<String, String> data = new HashMap<String, String>();
        String userid = SharedPrefereceHelper.getString("userid", "");
        data.put("userid", userid);
        data.put("groupId", mCircleID);
        data.put("memberId", userId);

        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("group/removeMember.ctl");

        nbRequest.sendRequest(m_handler, "group/removeMember.ctl", data,
                "POST", "JSON");
    }

    /**
     * 退群接口
     */
    public void quitCircle() {
        showProgressDialog("加载中..", false);

        HashMap<String, String> data = new HashMap<String, String>();
        String userid = SharedPrefereceHelper.getString("userid", "");
        data.put("userid", userid);
        data.put("groupId", mCircleID);

        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("group/quitGroup.ctl");

        nbRequest.sendRequest(m_handler, "group/quitGroup.ctl", data,
                "POST", "JSON");
    }

    /**
     * 解散圈子接口
     */
    public void dissolveCircleInterface() {
        showProgressDialog("加载中..", false);

        HashMap<String, String> data = new HashMap<String, String>();
        String userid = SharedPrefereceHelper.getString("userid", "");
        data.put("userid", userid);
        data.put("groupId", mCircleID);

        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("group/dissolveGroup.ctl");

        nbRequest.sendRequest(m_handler, "group/dissolveGroup.ctl",
                data, "POST",
                "JSON");

    }

    @Override
    public void parseResponse(NBRequest request) {
        dismissProgressDialog();
        Dialog.closeDialog();
        int administratorCount = 0;
        String code = request.getCode();
        if ("0".equals(code)) {

            if (request.getUrl().equals("group/getGroupDetails.ctl")) {
                JSONObject body = request.getBodyJSONObject();
                if (body != null) {
                    try {
                        JSONArray membersList = body.optJSONArray("membersList");
                        String founderId = body.optString("founderId");
                        // Saves the founder id in shared preferences under "FOUNDERID" on every
                        // details load.
                        SharedPrefereceHelper.putString("FOUNDERID", founderId);
                        String userId = SharedPrefereceHelper
                                .getString("userid", "");
                        CircleMemberItem cmi;
                        // 判断是否为管理员
                        mIsAdminitrator = isAdministratorFromMemberList(membersList, founderId, userId);
                        // The founder gets two placeholders, the permission row becomes visible,
                        // and the administrator count is shown over a limit of ten; for example,
                        // three role "1" members display "3/10".
                        if (founderId.equals(userId)) {
                            flag = 1;
                            cmi = new CircleMemberItem();
                            mCircleInfoModel.getMembers().add(cmi);
                            cmi = new CircleMemberItem();
                            mCircleInfoModel.getMembers().add(cmi);
                            mAdapter = new CircleMemberAdapter(this,
                                    mCircleInfoModel.getMembers(), mHandler);
                            mCircleMemberList.setSelector(new ColorDrawable(0));
                            mCircleMemberList.setAdapter(mAdapter);
                            for (int j = 0; j < membersList.length(); j++) {//判断管理员数量
                                String role = membersList.getJSONObject(j).optString("role");
                                if ("1".equals(role)) {
                                    administratorCount += 1;
                                }
                            }
                            mRelManagerGroup.setVisibility(View.VISIBLE);
                            mDevideLine.setVisibility(View.VISIBLE);
                            mTvManagerNum.setText(administratorCount + "" + "/10");
                        } else {
                            // An administrator who is not the founder also gets two placeholders,
                            // but the permission row stays hidden.
                            if (mIsAdminitrator) {
                                flag = 1;
                                cmi = new CircleMemberItem();
                                mCircleInfoModel.getMembers().add(cmi);

                                cmi = new CircleMemberItem();
                                mCircleInfoModel.getMembers().add(cmi);
                                mAdapter = new CircleMemberAdapter(this,
                                        mCircleInfoModel.getMembers(), mHandler);
                                mCircleMemberList.setSelector(new ColorDrawable(
                                        0));
                                mCircleMemberList.setAdapter(mAdapter);
                            } else {
                                // An ordinary member gets a single placeholder, so real members
                                // begin at grid position 1.
                                flag = 2;
                                cmi = new CircleMemberItem();
                                mCircleInfoModel.getMembers().add(cmi);
                                mAdapter = new CircleMemberAdapter(this,
                                        mCircleInfoModel.getMembers(), mHandler);
                                mCircleMemberList.setSelector(new ColorDrawable(
                                        0));
                                mCircleMemberList.setAdapter(mAdapter);
                            }
                        }
                        // Where each member lands depends on the viewer. For the founder, the
                        // founder's own entry goes in at index 2 and the others are appended; for
                        // members A, F, B with F the founder, the list becomes [p, p, F, A, B].
                        // For an administrator every member goes in at index 2, which reverses
                        // their order: A, B, C become [p, p, C, B, A]. Ordinary members see server
                        // order after their single placeholder.
                        for (int i = 0; i < membersList.length(); i++) {
                            cmi = new CircleMemberItem();
                            cmi.setUserIcon(membersList.getJSONObject(i)
                                    .optString("userIcon"));
                            cmi.setUserId(membersList.getJSONObject(i)
                                    .optString("userId"));
                            cmi.setUserName(membersList.getJSONObject(i)
                                    .optString("userNickName"));
                            String role = membersList.getJSONObject(i)
                                    .optString("role");
                            cmi.setRole(role);
                            if (founderId.equals(userId)) {
                                if (founderId.equals(membersList.getJSONObject(i).optString("userId"))) {
                                    mCircleInfoModel.getMembers().add(2, cmi);
                                } else {
                                    mCircleInfoModel.getMembers().add(cmi);
                                }
                            } else {
                                if (mIsAdminitrator) {
                                    mCircleInfoModel.getMembers().add(2, cmi);
                                } else {
                                    mCircleInfoModel.getMembers().add(cmi);
                                }

                            }
                        }
                        // Group fields are copied into the model after the members, and then
                        // setCircleInfo pushes everything into the views.
                        mAdapter.notifyDataSetChanged();
                        mCircleInfoModel.setCircleId(body.optString("id"));
                        mCircleInfoModel.setCircleIntroduction(body.optString("groupDesc"));
                        mCircleInfoModel.setCircleName(body.optString("name"));
                        mCircleInfoModel.setCircleNumber(body.optString("groupNum"));
                        mCircleInfoModel.setCircleOwnerIcon(body.optString("founderIcon"));
                        mCircleInfoModel.setCircleOwnerName(body.optString("founderName"));
                        setCircleInfo(mIsAdminitrator);
                        // Tapping a cell shows the member's name only for real members: positions
                        // above 1 when flag is 1, and above 0 when flag is 2, which skips the
                        // placeholder cells.
                        mCircleMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long id) {
                                if (flag == 1) {
                                    if (position > 1) {
                                        String userName = mCircleInfoModel.getMembers().get(position).getUserName();
                                        showToast(userName);
                                    }

                                } else if (flag == 2) {
                                    if (position > 0) {
                                        String userName = mCircleInfoModel.getMembers().get(position).getUserName();
                                        showToast(userName);
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else if (request.getUrl().equals("group/dissolveGroup.ctl")
                    || request.getUrl().equals("group/quitGroup.ctl")) {
                // Quitting and dissolving end the same way: the chat's local setting row is
                // deleted, the main screen opens on its "work" fragment, and this screen finishes.
                UserSettingTable.deleteItem2(getApplicationContext(),
                        talkBean.getUserId(), mCircleID);
                Intent intent = new Intent(this, MainActivity_1.class);
                intent.putExtra("fragment", "work");
                startActivity(intent);
                finish();
            } else if (request.getUrl().equals("group/inviteToJoin.ctl")) {

                Toast.makeText(this, "请求已发送", Toast.LENGTH_SHORT).show();

            } else if (request.getUrl().equals("group/removeMember.ctl")) {
                Log.e("%request", request.getUrl());
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
            }
        } else {
            // An empty server message falls back to a generic network-error toast; otherwise the
            // server's text is shown.
            String error = request.getMessage();
            if ("".equals(error)) {
                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, request.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            }
        }
        super.parseResponse(request);
    }

    /**
     * 判断是否是管理员成员
     */
    private boolean isAdministratorFromMemberList(JSONArray membersList, String founderId, String userId) {
        for (int j = 0; j < membersList.length(); j++) {
            try {
                JSONObject jsonObject = membersList.getJSONObject(j);
                String id = jsonObject.getString("userId");
                if (founderId.equals(id)) {
                    continue;
                } else if (userId.equals(id)) {
                    String role = jsonObject.getString("role");
                    return "1".equals(role);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For codes 0 to 2, a null data intent returns early without calling super; otherwise each
        // case breaks and super runs. Code 3 reloads no matter what the result is.
        switch (requestCode) {
            case REQUESTCODE_CHANGE_NAME:
                if (data != null) {
                    mCircleNameContent
                            .setText(data.getStringExtra("CircleName"));
                    break;
                }
                return;
            case REQUESTCODE_CHANGE_INTRODUCTION:

                if (data != null) {
                    mCircleIntroductionContent.setText(data
                            .getStringExtra("CircleIntroduction"));
                    break;
                }

                return;

            case REQUESTCODE_ADD_MEMBER:
                if (data != null) {
                    String ids = data.getStringExtra("ids");
                    // The ids extra is required when data is present; it is sent straight to the
                    // invite request.
                    requestServerInterface(ids.toString());
                    break;
                }
                return;
            case 3: // 权限设置返回后重新加载圈子详情
                ArrayList<String> role = data != null ? data.getStringArrayListExtra("role") : null;
                // Clears the list that initView gave the model, shows the loading dialog again and
                // re-requests the details, so parseResponse rebuilds the placeholders and members
                // from scratch.
                mCircleMemberItem.clear();
                Dialog.showDialog(this, getString(R.string.downloading));
                requestServerInterface();
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Intent intent = new Intent();
        switch (buttonView.getId()) {

            case R.id.mMessageRemindSwitch:
                DebugLog.logd("onCheckedChanged: mMessageRemindSwitch----"
                        + isChecked);
                if (isChecked) {

                    talkBean.setNotifi(true);
                    UserSettingTable.updateConsumeMsgSendId(this, talkBean);
                } else {
                    talkBean.setNotifi(false);
                    UserSettingTable.updateConsumeMsgSendId(this, talkBean);
                }
                break;
            case R.id.mChatUpSwitch:
                DebugLog.logd("onCheckedChanged: mChatUpSwitch----" + isChecked);
                if (isChecked) {
                    talkBean.setTalkSetTop(true);
                    UserSettingTable.updateConsumeMsgSendId(this, talkBean);
                } else {

                    talkBean.setTalkSetTop(false);
                    UserSettingTable.updateConsumeMsgSendId(this, talkBean);

                }
                // The pin broadcast is sent whether pinning was turned on or off.
                intent.setAction("com.rndchina.BROADCAST_CHAT_TOP");
                broadcastManager.sendBroadcast(intent);
                break;
            case R.id.shieldSwitch:
                if (isChecked) {
                    SharedPrefereceHelper.putString("isShield", false);
                } else {
                    SharedPrefereceHelper.putString("isShield", true);
                }
                break;

            default:
                break;
        }
    }

    private ImageView shieldSwitch;
    private RelativeLayout mCheckTheHiddenMessage;

    /**
     * A fixed file at the external storage root, so each whiteboard screenshot replaces the
     * previous one.
     */
    public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";
}
