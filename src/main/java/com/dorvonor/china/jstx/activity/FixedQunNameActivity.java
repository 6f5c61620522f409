/*
 * Renames a group. The group id comes from the caller's "groupId" extra. On save, a non-empty name
 * is posted with the user id and group id to group/updateGroupName.ctl. On success parseResponse
 * returns the new name to the caller with RESULT_OK and finishes; on failure it shows an alert
 * dialog.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.HashMap;

/**
 * 群名修改
 */
public class FixedQunNameActivity extends NBActivity implements View.OnClickListener{
    private ImageButton m_BackButton;
    private EditText m_EditText;
    private Button m_btTitleSave ;
    private TextView m_TextView ;
    private String mQunName;
    private String mQunId;
    private ImageButton m_right_buttonTitleBarBack;
    /**
     * Read once when the activity object is created, not at each request.
     */
    private UserVo userBaseInfo = AppApplication.getIUserVo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixed_qun_name);
        // Sent unchanged as the groupId parameter of the rename request.
        mQunId = getIntent().getStringExtra("groupId");
        init();
        setOnClickListener();
    }

    private void setOnClickListener(){
        m_btTitleSave.setOnClickListener(this);
        m_BackButton.setOnClickListener(this);
    }
    private void init(){
        m_TextView = (TextView) findViewById(R.id.title_bar_title_view);
        m_TextView.setText(R.string.fixed_qun_name);
        m_EditText = (EditText) findViewById(R.id.et_now_number);
        m_BackButton = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
        m_btTitleSave = (Button) findViewById(R.id.bt_titleSave);

        m_right_buttonTitleBarBack = (ImageButton) findViewById(R.id.right_buttonTitleBarBack);
        m_right_buttonTitleBarBack.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_buttonTitleBarBack:
                FixedQunNameActivity.this.finish();
                break;
            case R.id.bt_titleSave:
                // The name is taken untrimmed. An empty name gets a toast and sends no request.
                mQunName = m_EditText.getText().toString();
                if (Tool.isEmpty(mQunName)) {
                    showToast(R.string.qun_name_empty);
                    return;
                }
                updateQunName(mQunName);
                break;
        }
    }

    /**
     * 请求修改群名称接口
     * @param qunName 新群名
     */
    private void updateQunName(String qunName) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", userBaseInfo.getUserid());
        data.put("groupId", mQunId);
        data.put("name", qunName);
        NBRequest nbRequest = new NBRequest();
        // The reply comes back through m_handler to parseResponse below.
        nbRequest.sendRequest(m_handler, "group/updateGroupName.ctl", data, "POST", null);
    }
    @Override
    public void parseResponse(NBRequest request) {
        String code = request.getCode();
        dismissProgressDialog();
        // On success the new name is returned under the extra key "groupId" with RESULT_OK, so the
        // caller must read it under that key.
        if ("0".equals(code)) {
            //跳转回上一个页面，传递新的群名
            Intent intent = new Intent();
            intent.putExtra("groupId",mQunName);
            setResult(RESULT_OK,intent);
            finish();
        } else {
            String msg = request.getMessage();
            // An empty error message falls back to the net_connect_error text. Errors here use an
            // alert dialog rather than a toast.
            if (msg.equals(""))
                alertDialog(R.string.net_connect_error);
            else
                alertDialog(msg);
        }
    }
}
