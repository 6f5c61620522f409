/*
 * Edits the nickname. The field is prefilled from "userNickName", and a save posts type "nickname"
 * to "user/modify.ctl". On success the name is written back to "userNickName" and returned as the
 * "nickName" extra with RESULT_OK. The title-bar back button finishes without setting a result.
 * Errors appear in an alert dialog and the screen stays open for another attempt.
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
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.HashMap;

public class SettingNameActivity extends NBActivity implements View.OnClickListener
{
    private EditText m_EditText;
    private TextView m_TextView;
    private ImageButton m_BackButton, m_right_buttonTitleBarBack;
    private Button m_btTitleSave;
    /**
     * Set by the save click, then read both by updateName when building the request and by
     * parseResponse when persisting it, so it always holds the submitted name.
     */
    private String s_UpdateName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_information_name);
        init();
        setOnClickListener();
    }
    
    private void init()
    {
        m_TextView = (TextView)findViewById(R.id.title_bar_title_view);
        m_TextView.setText(R.string.setting_person_title_name);
        m_EditText = (EditText)findViewById(R.id.et_now_number);
        m_EditText.setText(SharedPrefereceHelper.getString("userNickName", ""));
        m_BackButton = (ImageButton)findViewById(R.id.left_buttonTitleBarBack);
        m_btTitleSave = (Button)findViewById(R.id.bt_titleSave);
        m_right_buttonTitleBarBack = (ImageButton)findViewById(R.id.right_buttonTitleBarBack);
        // INVISIBLE rather than GONE, so the hidden button still takes up its space in the title
        // bar.
        m_right_buttonTitleBarBack.setVisibility(View.INVISIBLE);
    }
    
    private void setOnClickListener()
    {
        m_btTitleSave.setOnClickListener(this);
        m_BackButton.setOnClickListener(this);
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_buttonTitleBarBack:
                // No setResult call here, so the caller receives Android's default
                // RESULT_CANCELED.
                actFinish();
                break;
            case R.id.bt_titleSave:
                s_UpdateName = m_EditText.getText().toString();
                // Empty input shows a toast and returns before any request is built.
                if (Tool.isEmpty(s_UpdateName))
                {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.toast_notify_input_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                updateName(s_UpdateName);
                break;
            default:
                break;
        }
    }
    
    /**
     * The value is taken from the s_UpdateName field, which onClick sets to the same text it
     * passes as name.
     */
    private void updateName(String name)
    {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", SharedPrefereceHelper.getString("userid", ""));
        data.put("type", "nickname");
        data.put("value", s_UpdateName);
        
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "user/modify.ctl", data, "POST", null);
    }
    
    public void parseResponse(NBRequest request)
    {
        dismissProgressDialog();
        String code = request.getCode();
        // Only code "0" is success; the preference and the returned extra both use the name that
        // was sent.
        if ("0".equals(code))
        {
            Intent intent = new Intent();
            intent.putExtra("nickName", s_UpdateName);
            SharedPrefereceHelper.putString("userNickName", s_UpdateName);
            setResult(RESULT_OK, intent);
            actFinish();
        }
        else
        {
            String msg = request.getMessage();
            // An empty server message falls back to the generic network error string.
            if (msg.equals(""))
            {
                alertDialog(R.string.net_connect_error);
            }
            else
            {
                alertDialog(msg);
            }
        }
    }
}
