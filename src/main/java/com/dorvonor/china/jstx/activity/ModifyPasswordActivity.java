/*
 * Lets the user change their password and open a handwriting screen on a screenshot of this page.
 * Tapping next checks the typed old password against the one saved in preferences, then the length
 * of the new one and that both new entries match, and only then posts a modify request.
 * parseResponse reads the reply's code: on "0" it saves the new password locally and closes,
 * otherwise it shows the server's message or a network error.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.HashMap;

public class ModifyPasswordActivity extends NBActivity implements View.OnClickListener {

    private Button mBtnOneNext;
    private TextView mTextViewRig;
    private EditText oldPassEdit;
    private EditText newPassOneEdit;
    private EditText newPassTwoEdit;
    private Button btn_next;
    private ImageButton mIBtnBackOne;
    private String mUserId;
    private UserVo userBaseInfo;

    /**
     * Fixed file at the external storage root. Each screenshot overwrites it, and the same path is
     * handed to the handwriting screen under the "path" extra.
     */
    public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";

    public ModifyPasswordActivity() {
        userBaseInfo = AppApplication.getIUserVo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixed_password);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        mBtnOneNext = (Button) findViewById(R.id.btn_file);
        // The shared title bar's file button is not used on this page, so it is hidden. The title
        // shows the modify-password label.
        mBtnOneNext.setVisibility(View.GONE);
        mTextViewRig = (TextView) findViewById(R.id.client);
        mTextViewRig.setText(R.string.modifypassword);

        oldPassEdit = (EditText) findViewById(R.id.oldPassEdit);
        newPassOneEdit = (EditText) findViewById(R.id.newPassOneEdit);
        newPassTwoEdit = (EditText) findViewById(R.id.newPassTwoEdit);
        btn_next = (Button) findViewById(R.id.btn_next);

        // Sent as "userid" in modifyPwd. It becomes an empty string when preferences hold no
        // value.
        mUserId = SharedPrefereceHelper.getString("userid", "");

        btn_next.setOnClickListener(this);
        findViewById(R.id.baiban_imge).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // 检查密码是否正确
                String password = SharedPrefereceHelper.getString("password", "");
                if (password.equals(oldPassEdit.getText().toString())) {
                    String onePwd = newPassOneEdit.getText().toString();
                    String twoPwd = newPassTwoEdit.getText().toString();

                    // Accepts lengths 6 to 20 inclusive: a 5-character password is rejected, and
                    // one of 6 or 20 characters passes on to the match check.
                    if (onePwd == null || onePwd.length() < 6 || onePwd.length() > 20) {
                        showToast(R.string.password_different_error);
                    } else {
                        // Exact, case-sensitive comparison of the two new-password fields.
                        if (!onePwd.equals(twoPwd)) {
                            showToast(R.string.two_new_password_error);
                        } else {

                            // The stored password equals the typed old one here, because the check
                            // above passed.
                            modifyPwd(password, twoPwd);
                        }
                    }
                } else {
                    showToast(R.string.password_error);
                }
                break;

            case R.id.baiban_imge:
                // The screen is shot to filePath first, and that same path is then given to the
                // handwriting screen.
                ScreenShot.shoot(this, filePath);
                Intent intent = new Intent(ModifyPasswordActivity.this, HanDwritingActivity.class);
                intent.putExtra("path", filePath);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts form fields to user/modify.ctl, with "type" set to "password" and "value" holding the
     * new password. The reply is handled in parseResponse.
     */
    private void modifyPwd(String oldPassword, String password) { // 更改我的信息
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", mUserId);
        data.put("type", "password");
        data.put("value", password);
        data.put("oldPassword",oldPassword);
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "user/modify.ctl", data,
                "POST", null);
    }

    @Override
    public void LeftAction(View v) {
        finish();
    }

    @Override
    public void parseResponse(NBRequest request) {
        dismissProgressDialog();
        String code = request.getCode();
        // Saving the new text locally makes the next old-password check compare against it.
        if ("0".equals(code)) {
        	SharedPrefereceHelper.putString("password", newPassTwoEdit.getText().toString());
            Toast.makeText(this, "修改成功！！", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            String msg = request.getMessage();
            // An empty server message falls back to the generic network-error string.
            if (msg.equals("")) {
                Toast.makeText(this, getResources().getText(R.string.net_connect_error), Toast.LENGTH_SHORT).show();
            } else {
                showToast(msg);
            }
        }
    }
}
