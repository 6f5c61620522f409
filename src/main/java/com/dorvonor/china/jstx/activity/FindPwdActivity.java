/*
 * First step of password recovery. After checking that the entered phone number is non-empty and
 * passes Tool.isMobileNO, it saves the number and posts it to user/getVerifyCode.ctl.
 * parseResponse handles the reply: on code "0" the response message is taken as the verification
 * code and passed, with the phone number, to EnterVerificationCodeActivity; otherwise the error is
 * shown as a toast.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.HashMap;

public class FindPwdActivity extends NBActivity implements View.OnClickListener{
    private EditText m_PhoneEditText;
    private Button btn_next;
    private TextView m_TextView;
    private String verifycode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        initView();
    }

    private void initView(){
        findViewById(R.id.baiban_imge).setVisibility(View.GONE);
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        m_PhoneEditText = (EditText) findViewById(R.id.et_find_account);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        m_TextView = (TextView) findViewById(R.id.client);
        m_TextView.setText("找回密码");
    }

    private void updateFindPwdPhoneRequest(String mPhone) {
        // The progress dialog stays up until parseResponse dismisses it.
        showProgressDialog(R.string.toast_personalset_notify_push, true);
        // The phone is re-read and trimmed from the input box rather than taken from mPhone. From
        // onClick both hold the same value.
        HashMap<String, String> data = new HashMap<String, String>();
        //请求参数一：我的手机号
        data.put("phonenum", m_PhoneEditText.getText().toString().trim());
        //参数二：验证类型
        data.put("type", "0");
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "user/getVerifyCode.ctl", data, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest request) {
        String code = request.getCode();
        request.getBodyJSONObject();
        dismissProgressDialog();
        // Code "0" means success. The message field then carries the code that the next screen
        // compares the user's input against.
        if ("0".equals(code)) {
            // 成功
            verifycode = request.getMessage();
            Intent intent=new Intent();
            intent.putExtra("verifycode", verifycode);
            // The phone number is passed on untrimmed here, while the request used the trimmed
            // value.
            intent.putExtra("phonenum",m_PhoneEditText.getText().toString());
            intent.setClass(getApplicationContext(), EnterVerificationCodeActivity.class);
            startActivity(intent);

        } else {
            String msg = request.getMessage();
            // An empty error message falls back to the generic service_error text.
            if (msg.equals(""))
                showToast(R.string.service_error);
            else
                showToast(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBtnLeft:
                actFinish();
                break;
            case R.id.btn_next:
                String phoneNum = m_PhoneEditText.getText().toString().trim();
                // The empty check comes first, so an empty box gets the "input empty" toast rather
                // than the format error.
                if (phoneNum == null || "".equals(phoneNum)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_notify_input_empty), Toast.LENGTH_SHORT).show();
                }
                else if (phoneNum == null ||!Tool.isMobileNO(phoneNum)){
                    showToast(R.string.phoneNumError);
                }
                else {
                    // The number is saved under the "phone" key as soon as the request is sent,
                    // before any reply arrives.
                    updateFindPwdPhoneRequest(phoneNum);
                    //保存当前用户手机号
                    SharedPrefereceHelper.putString("phone", phoneNum);
                }
                break;
        }
    }
}
