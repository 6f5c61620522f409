/*
 * Collects a name and description for a new group, creates it on the server and then invites the
 * members whose ids came in with the launching intent. onCreate binds the views and reads the
 * "isOffice" preference and the "ids" extra into fields. The create button sends the create
 * request. On a "0" reply to it, parseResponse takes the new group id from the message, sends the
 * invite request when both ids are non-empty, broadcasts "UpdateMsg" and closes the screen. The
 * whiteboard area instead saves a screenshot to filePath and opens the handwriting screen on it.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.HashMap;

public class CreateCircle extends NBActivity implements View.OnClickListener {
    private EditText mCircleName;//输入群名称
    private EditText mCircleIntroduction;//输入群简介
    private TextView mNameMax;//群名称最大输入长度
    private TextView mIntroductionMax;//群简介最大输入数
    private TextView mCreateButton;//创建按钮
    /**
     * Member ids from the "ids" extra, passed unchanged as the invite request's userids once the
     * group exists.
     */
    private String sb = "";
    /**
     * Group id returned in the message field of the create reply.
     */
    private String circleID;
    /**
     * Preference value; only "2" adds isOffice to the create request.
     */
    private String isOffice;
    private RadioButton rb_discuss;
    private TextView tv_groupcount, tv_introductioncount;//统计已输入的字符数
    private RelativeLayout rel_baiban;
    /**
     * Screenshot target under external storage; the same path is handed to the handwriting screen
     * so it opens the image just written.
     */
    public String filePath = Environment.getExternalStorageDirectory() + "/" + "1_0_0.jpg";
    /**
     * Set only by requestServerInterface(), and parseResponse compares the reply URL to it, so the
     * create branch can match only after a create request was sent; while null, String.equals
     * returns false.
     */
    String modleName = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_circle);

        initView();
    }

    private void initView() {

        findViewById();
        setOnListener();
    }

    private void findViewById() {
        rel_baiban = (RelativeLayout) findViewById(R.id.baiban_imge);
        TextView client = (TextView) findViewById(R.id.client);
        client.setText("填写群资料");
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        mCircleName = (EditText) findViewById(R.id.mCircleName);
        mCircleIntroduction = (EditText) findViewById(R.id.mCircleIntroduction);
        mCreateButton = (TextView) findViewById(R.id.mCreateButton);
        mNameMax = (TextView) findViewById(R.id.mNameMax);
        mIntroductionMax = (TextView) findViewById(R.id.mIntroductionMax);
        rb_discuss = (RadioButton) findViewById(R.id.rb_discuss);
        tv_groupcount = (TextView) findViewById(R.id.tv_groupcount);
        tv_introductioncount = (TextView) findViewById(R.id.tv_introductioncount);
        // Read once here, so a preference change while this screen is open does not reach
        // requestServerInterface().
        isOffice = SharedPrefereceHelper.getString("isOffice", "");
        sb = getIntent().getStringExtra("ids");
        Log.d("addfriendid-----------", sb);
    }

    private void setOnListener() {
        mCreateButton.setOnClickListener(this);
        rel_baiban.setOnClickListener(this);

        //群名称输入文本监听
        mCircleName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the length of the raw text, spaces included, while the sent values are
                // trimmed; e.g. "  ab " shows 5 but "ab" is sent.
                tv_groupcount.setText(s.toString().length() + "");

            }
        });
        //群简介输入文本监听
        mCircleIntroduction.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_introductioncount.setText(s.toString().length() + "");

            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mCreateButton:
                // A name of only spaces trims to "" and is rejected; the description may be empty.
                if (mCircleName.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请输入群名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed in parseResponse, on the invite reply or on a non-zero
                // code.
                showProgressDialog("创建中", true);
                requestServerInterface();
                break;
            case R.id.baiban_imge:

                // The shot is taken before the handwriting screen starts, so that screen receives
                // the path of the image just saved.
                ScreenShot.shoot(this, filePath);
                Intent intent = new Intent(this, HanDwritingActivity.class);
                intent.putExtra("path", filePath);
                startActivity(intent);


                break;

        }

    }

    public void requestServerInterface() {
        HashMap<String, String> data = new HashMap<String, String>();
        AppApplication.getIUserVo().getUserid();
        Log.d("tag", "AppApplication.getCompanyId()==============================" + AppApplication.getCompanyId());
        modleName = "group/createCircle.ctl";
        // The stored userid preference is used, and the logged-in user's id is passed only as the
        // default for that key.
        data.put("userid", SharedPrefereceHelper.getString("userid", AppApplication.getIUserVo().getUserid()));
        data.put("name", mCircleName.getText().toString().trim());
        data.put("circleDesc", mCircleIntroduction.getText().toString().trim());
        // isOffice is left out entirely, not sent with another value, unless the preference is
        // exactly "2".
        if("2".equals(isOffice)){
            data.put("isOffice" , "2");
        }
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, modleName, data, "POST", "JSON");
    }

    /**
     * Invite request for the new group: groupid is the id from the create reply, userids the ids
     * string from the intent, and id the current user's id in mUserID.
     */
    public void requestServerInterface(String CircleID, String friendIds) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("groupid", CircleID);
        data.put("userids", friendIds);
        data.put("id", mUserID);
        Log.d("myId-----------", mUserID);
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "group/inviteToJoin.ctl", data, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest request) {
        Log.d("jsonObj", request.getJSONObject().toString());
        String code = request.getCode();
        // A "0" code is success; any other code goes to the error branch.
        if ("0".equals(code)) {
            if (request.getUrl().equals(modleName)) {
                circleID = request.getMessage();
                Log.d("circliID-----------", circleID);
                // Invites are sent only when both the ids extra and the returned id are non-empty;
                // either way the screen broadcasts and closes right after.
                if (!Tool.isEmpty(sb.toString()) && !Tool.isEmpty(circleID)) {
                    requestServerInterface(circleID, sb.toString());
                }

                Intent intent = new Intent();
                intent.setAction("UpdateMsg");
                sendBroadcast(intent);
                finish();
            }
            // Reply to the invite request sent by the two-argument requestServerInterface.
            if (request.getUrl().equals("group/inviteToJoin.ctl")) {
                dismissProgressDialog();
                Intent intent = new Intent();
                intent.setAction("UpdateMsg");
                sendBroadcast(intent);
                finish();
            }

        } else {
            String error = request.getMessage();
            dismissProgressDialog();
            // An empty message is shown as a generic network error instead of an empty toast.
            if ("".equals(error)) {
                Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, request.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // The base class handling runs after this method's own, for success and error alike.
        super.parseResponse(request);
    }
}
