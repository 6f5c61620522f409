/*
 * Lets the user edit a text value and save it to the server as the user's signature, through a
 * "user/modify.ctl" POST. A reply code of "0" updates the cached user object, returns the text to
 * the caller under "signature" and closes the screen. Any other code shows the server message or a
 * generic network error.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.ActivitiesModel;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest;

import java.util.HashMap;

public class LaunchedAvtivitySignatureActivity extends NBActivity implements View.OnClickListener {
    private EditText m_EditText;
    private Button m_SaveButton;
    private TextView m_TextView;
    private ImageButton m_BackButton;
    private ImageButton m_right_buttonTitleBarBack;
    private String s_name;
    /**
     * Read from the "vo" extra in onCreate.
     */
    private ActivitiesModel friendVo;
    private String activityContent;
    /**
     * The current user object is fetched when the activity is constructed. Its user id goes into
     * the request and its signature is updated on success.
     */
    private UserVo userBaseInfo = AppApplication.getIUserVo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity__introduce_writ);
        friendVo = (ActivitiesModel) getIntent().getSerializableExtra("vo");
        init();
        setOnClickListener();
    }

    private void init() {
        m_TextView = (TextView) findViewById(R.id.title_bar_title_view);
        m_TextView.setText(R.string.activities_introduction);
        m_EditText = (EditText) findViewById(R.id.et_identity_number);
        // Fills the field with activityContent's current value before the user edits it.
        m_EditText.setText(activityContent);
        m_SaveButton = (Button) findViewById(R.id.identity_save);
        m_BackButton = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
        m_right_buttonTitleBarBack = (ImageButton) findViewById(R.id.right_buttonTitleBarBack);
        // The right title-bar button is made invisible but still takes up space, which keeps the
        // title's position.
        m_right_buttonTitleBarBack.setVisibility(View.INVISIBLE);
    }

    private void setOnClickListener() {
        m_SaveButton.setOnClickListener(this);
        m_BackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_buttonTitleBarBack:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.identity_save:
                // The text is stored in a field so that parseResponse can send it back after the
                // request completes.
                s_name = m_EditText.getText().toString();
                // Empty input is rejected with a toast and no request is sent.
                if (s_name == null || "".equals(s_name)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_notify_input_empty), Toast.LENGTH_SHORT).show();
                } else {
                    settingSignatureRequest(s_name);
                }
                break;
        }
    }

    private void settingSignatureRequest(String s_name) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", userBaseInfo.getUserid());
        data.put("type", "signature");
        data.put("value", s_name);
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "user/modify.ctl", data, "POST", null);
    }

    @Override
    public void parseResponse(NBRequest request) {
        dismissProgressDialog();
        String code = request.getCode();
        // "0" is the success code; the same text is returned to the caller and set on the shared
        // user object.
        if ("0".equals(code)) {
            Intent intent = new Intent();
            intent.putExtra("signature", s_name);
            userBaseInfo.setUserSignature(s_name);
            setResult(RESULT_OK, intent);
            actFinish();
        } else {
            String msg = request.getMessage();
            // An empty server message falls back to the generic network-error text.
            if (msg.equals("")) {
                alertDialog(R.string.net_connect_error);
            } else {
                alertDialog(msg);
            }
        }
    }
}
