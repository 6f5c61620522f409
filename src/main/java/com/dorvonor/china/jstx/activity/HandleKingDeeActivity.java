/*
 * Submits an approval decision for one work item: the item's id, title, kind and decision type
 * come from the launching intent. On submit it posts the work id, both stored session values, a
 * DealID chosen by handlerType and the trimmed comment to dealDocument.htk. It closes with
 * RESULT_OK once the server reports success and returns a message.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HandleKingDeeActivity extends NBActivity1 implements View.OnClickListener {


    //以下4个参数都从intent中获取
    private String workID;
    private String matterTitle;
    private int matterType = 0;
    /**
     * Defaults to 1 when the extra is missing; any value other than 1 or 2 sends no DealID at all.
     */
    private int handlerType;//审批结果类型：1 -> DealID 01 ; 2 -> DealID 02

    private TextView tv_title;
    private EditText edt_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_king_dee);

        getIntentData();
        initView();
        setListener();
    }

    private void getIntentData() {
        workID = getIntent().getStringExtra("workID");
        matterTitle = getIntent().getStringExtra("matterTitle");
        matterType = getIntent().getIntExtra("matterType", 0);
        handlerType = getIntent().getIntExtra("handlerType", 1);
    }

    private void initView() {
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.client);

        // Kind 0 sets the page title; kind 2 and any other kind keep the layout's own title.
        if (matterType == 0) {
            tv_title.setText("待办详情");
        } else if (2 == matterType) {

        }

        TextView tv_matterTitle = (TextView) findViewById(R.id.tv_matterTitle);
        tv_matterTitle.setText(matterTitle);

        edt_content = (EditText) findViewById(R.id.edt_content);

    }

    private void setListener() {
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                handlerMatter();
                break;
        }
    }


    private void handlerMatter() {
        showProgressDialog("审批中...", true);
        HashMap<String, String> dealMap = new HashMap<>();
        dealMap.put("workID", workID);
        // Both session values are read from SharedPrefereceHelper and default to an empty string
        // when they were never stored.
        dealMap.put("aspnetsessionValue", SharedPrefereceHelper.getString("aspnetsessionValue", ""));
        dealMap.put("sessionValue", SharedPrefereceHelper.getString("sessionValue", ""));
        if (1 == handlerType) {
            dealMap.put("DealID", "01");
        } else if (2 == handlerType) {
            dealMap.put("DealID", "02");
        }
        dealMap.put("DealComment", edt_content.getText().toString().trim());
        NBRequest1 request1 = new NBRequest1();
        request1.sendRequest(m_handler, "/app/yunzhijia/dealDocument.htk", dealMap, "POST", "JSON");

    }


    @Override
    public void parseResponse(NBRequest1 request) {
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        try {
            if (object != null) {

                // A missing "success" field counts as false, so nothing happens and the activity
                // stays open.
                boolean success = object.optBoolean("success");
                if (success) {
                    // 审批业务逻辑
                    if (url.equals("/app/yunzhijia/dealDocument.htk")) {
                        // "msg" holds a JSON string whose "Message" field is shown; an empty msg
                        // leaves the screen open with no feedback.
                        String msg = object.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            // If msg is not valid JSON, the JSONException is caught below and
                            // dropped silently.
                            ToastUtils.showToast(this, new JSONObject(msg).optString("Message"));
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }

            } else { // 请求失败
                // A null JSON object is treated as a failed request, and the user is told to
                // contact an administrator.
                if (url.equals("/app/yunzhijia/dealDocument.htk")) {
                    ToastUtils.showToast(this, "审批失败，请联系管理员");
                }
            }
        } catch (JSONException e) {
        }

    }
}
