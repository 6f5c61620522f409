/*
 * Company registration screen: it checks the typed company name, registration code, phone and
 * password pair, then sends an enterpriseLogin message to the server from a background thread
 * through AppApplication.createChatClient. Server replies come back through callBackSuccess, which
 * maps the reply model to one of three message codes and posts it to minaHandler, so the handling
 * runs on the UI thread. On success, saveLoginInfo copies the returned profile onto the shared
 * UserVo, stores the account and password in SharedPrefereceHelper, opens ParamMessageActive and
 * closes this screen. A broadcast with action loginbusnissfail only hides the progress dialog.
 */
package com.dorvonor.china.jstx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;

import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明 企业登录
 */

public class BusinessregActivity extends NBActivity implements View.OnClickListener, AppApplication.MinaCallBack {
    private ImageButton title_back;
    private EditText compay_name;
    private EditText mDuty_num, mPaw_sure, mCom_tel;// 手机号
    private EditText mCom_paw;// 密码

    /**
     * Copied from the inputs in onClick; saveLoginInfo later reads duty_num and password from
     * these fields, so they must be set before a success reply arrives.
     */
    private String com_name;// 企业名称
    private String duty_num;// 企业注册码
    private String password;// 登录密码
    private String phoneNum;// 手机号

    private ImageButton mBack;
    private Button mBtnRight;
    private TextView fg_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_register);
        // The receiver is registered here and unregistered in onDestroy; the two calls must stay
        // paired, since unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.addAction("loginbusnissfail");
        registerReceiver(receiver, filter);
        AppApplication.getInstance().addActivity(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Created as a field, so it already exists when onCreate registers it. It only hides the
     * loading dialog and leaves the inputs filled, so the user can press 完成 again.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("loginbusnissfail".equals(intent.getAction())) {
                dismissProgressDialog();//注册失败后隐藏加载框
            }
        }

    };

    public void initView() {
        TextView mTitle_name = (TextView) findViewById(R.id.title_name);
        mBtnRight = (Button) findViewById(R.id.titleBtnRight);
        mTitle_name.setText("企业注册");
        mBtnRight.setText("完成");

        compay_name = (EditText) findViewById(R.id.edt_company_name);
        mDuty_num = (EditText) findViewById(R.id.edt_duty_num);
        mCom_tel = (EditText) findViewById(R.id.edt_com_tel);
        mCom_paw = (EditText) findViewById(R.id.edt_com_paw);
        mPaw_sure = (EditText) findViewById(R.id.edt_paw_sure);
        title_back = (ImageButton) findViewById(R.id.titleBtnLeft);
        title_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 设置光标位置
        setGuangBiao(compay_name);
        mBtnRight.setOnClickListener(this);

    }

    /**
     * Moves the cursor to the end of the field's current text: text "abc" puts it at offset 3, and
     * an empty field at 0. Text that is not Spannable is left alone.
     */
    public void setGuangBiao(EditText editText) {
        CharSequence text = editText.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }


    @Override
    public void onClick(View v) {
        // Only the 完成 title button is routed here; the back button has its own listener in
        // initView.
        switch (v.getId()) {
            case R.id.titleBtnRight:// 完成
                // Checks run in order: name, then registration code, then passwords. Each
                // empty-field check stops at the first failure with its own toast.
                com_name = compay_name.getText().toString().trim();
                if (com_name == null || "".equals(com_name)) {
                    showToast(R.string.com_nameEmpty);
                    return;
                } else {
                    duty_num = mDuty_num.getText().toString().trim();

                    if (duty_num == null || "".equals(duty_num)) {
                        showToast(R.string.duty_numEmpty);
                        return;
                    } else {

                        password = mCom_paw.getText().toString().trim();
                        String pawSure = mPaw_sure.getText().toString().trim();

                        phoneNum = mCom_tel.getText().toString().trim();
                        Toast.makeText(BusinessregActivity.this, phoneNum, Toast.LENGTH_LONG).show();

                        // Mismatch is tested before emptiness, so two empty fields pass this check
                        // and get the passwordEmpty toast. For length, "abc12" (5 characters) is
                        // rejected and "abc123" (6) goes on to loginMina.
                        if (!password.equals(pawSure)) {
                            showToast("两次输入的密码不同，请从新输入");
                        } else if (password == null || "".equals(password)) {
                            showToast(R.string.passwordEmpty);
                            return;
                        } else if (password.length() < 6) {
                            showToast(R.string.password_different_error);
                            ;
                            return;
                        } else if (password.length() >= 6) {
                            // The loading dialog stays up until minaHandler or the
                            // loginbusnissfail broadcast dismisses it.
                            showLoading(true);
                            loginMina(duty_num, com_name, password, phoneNum);
                        }
                        // Reached after the mismatch toast or after the request is sent; the empty
                        // and too-short branches return before these writes.
                        new SharedPrefereceHelper();
                        SharedPrefereceHelper.putString("isRegistration", 1 + "");
                        SharedPrefereceHelper.putString("usewhatlogin",1+"");

                    }
                }

                break;
        }
    }

    /**
     * 登录
     *
     * @param duty_num
     * @param com_name
     * @param password
     * @param phoneNum
     */

    private void loginMina(final String duty_num, final String com_name, final String password, final String phoneNum) {
        // Connection setup runs off the UI thread. The parameters are final so the anonymous
        // thread can capture them, and they shadow the fields of the same names.
        new Thread() {
            public void run() {
                InetSocketAddress socketAddress = new InetSocketAddress(SysConstants.SERVER_IP,
                        SysConstants.MINA_PORT);

                MyMessage loginMsg = new MyMessage();
                // Field mapping: the registration code goes in as the user number, the phone as
                // the username and the company name as the message text, all under the model
                // enterpriseLogin.
                loginMsg.setUserAisinNum(duty_num);
                loginMsg.setPassword(password);
                loginMsg.setModel("enterpriseLogin");
                loginMsg.setUsername(phoneNum);
                loginMsg.setMessage(com_name);
                AppApplication.getInstance().createChatClient(duty_num, password, loginMsg);
                Log.e("bussine_loginMsg", "loginMsg" + loginMsg);
            }

            ;
        }.start();
    }

    /**
     * Built while the activity is constructed, so the no-argument Handler binds to the UI thread's
     * Looper, and callBackSuccess posts here so all view work happens on that thread. 4097 is
     * success, 4098 failure and 4099 the EXIT notice. Each case dismisses the dialog first, and
     * any other what value, including 0, is ignored.
     */
    Handler minaHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 4097:
                    dismissProgressDialog();
                    try {
                        // For success, msg.obj is the reply's body value, and its text form is
                        // parsed again into a JSONObject. A parse failure is only logged, leaving
                        // the user on this screen with the dialog closed.
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        saveLoginInfo(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4098:
                    dismissProgressDialog();
                    showToast(msg.obj.toString());
                    break;
                case 4099:// EXIT
                    dismissProgressDialog();
                    showToast(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Called with each server reply. For example, {"model":"enterpriseLoginSuccess","body":{...}}
     * becomes what 4097 with obj set to body. loginSuccess is treated the same way, and loginFail
     * or enterpriseLoginFail become 4098.
     */
    public void callBackSuccess(Object minaBean) {
        Log.v("dev_tag", "----SplashActivity---" + minaBean);

        try {
            JSONObject minaObj = new JSONObject(minaBean.toString());
            String model = minaObj.getString("model");
            // Message.obtain leaves what at 0, so a reply with any other model is still sent but
            // matches no case in minaHandler.
            Message msg = Message.obtain();
            if ("loginSuccess".equals(model)) {
                msg.what = 4097;
                msg.obj = minaObj.get("body");
            } else if ("enterpriseLoginSuccess".equals(model)) {
                msg.what = 4097;
                msg.obj = minaObj.get("body");
            } else if ("loginFail".equals(model) || "enterpriseLoginFail".equals(model)) {
                msg.what = 4098;
                msg.obj = minaObj.get("body");
            } else if ("EXIT".equals(model)) {
                // 账号已在其他终端上登录
                msg.what = 4099;
                msg.obj = minaObj.get("message");
            }
            minaHandler.sendMessage(msg);

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not JSON, that lacks model, or that lacks the body or message key
            // chosen above lands here. It is shown as the service_error string through the failure
            // case.
            minaHandler.obtainMessage(4098, getString(R.string.service_error)).sendToTarget();
        }
    }


    /**
     * 保存登录返回的用户基本信息
     *
     * @param objJson
     */
    private void saveLoginInfo(JSONObject objJson) {
        try {
            // The shared user object from AppApplication is updated in place. Each key is copied
            // only when present, so absent keys keep whatever value the object already held.
            UserVo userBaseInfo = AppApplication.getIUserVo();
            if (objJson.has("userid")) {
                userBaseInfo.setUserid(objJson.getString("userid"));
                MemberCertification.keyFor(objJson.getString("userid"));
            }
            if (objJson.has("userActivation")) {
                userBaseInfo.setUserActivation(objJson.getString("userActivation"));
            }
            if (objJson.has("userLandline")) {
                userBaseInfo.setUserLandline(objJson.getString("userLandline"));
            }
            if (objJson.has("userPolitical")) {
                userBaseInfo.setUserPolitical(objJson.getString("userPolitical"));
            }
            if (objJson.has("userIcon")) {
                userBaseInfo.setUserIcon(objJson.getString("userIcon"));
            }
            if (objJson.has("userAisinNum")) {
                userBaseInfo.setUserAisinNum(objJson.getString("userAisinNum"));
                // The user number is also persisted, while the other profile fields live only in
                // the shared UserVo.
                SharedPrefereceHelper.putString("userAisinNum", objJson.getString("userAisinNum"));
            }
            if (objJson.has("userMobilephone")) {
                userBaseInfo.setUserMobilephone(objJson.getString("userMobilephone"));
            }
            if (objJson.has("userIdentitycard")) {
                userBaseInfo.setUserIdentitycard(objJson.getString("userIdentitycard"));
            }
            if (objJson.has("userMail")) {
                userBaseInfo.setUserMail(objJson.getString("userMail"));
            }
            if (objJson.has("userNickName")) {
                userBaseInfo.setUserNickName(objJson.getString("userNickName"));
            }
            if (objJson.has("userAuthentication")) {
                userBaseInfo.setUserAuthentication(objJson.getString("userAuthentication"));
            }
            if (objJson.has("userAddress")) {
                userBaseInfo.setUserAddress(objJson.getString("userAddress"));
            }
            if (objJson.has("username")) {
                userBaseInfo.setUsername(objJson.getString("username"));
            }
            if (objJson.has("userCountry")) {
                userBaseInfo.setUserCountry(objJson.getString("userCountry"));
            }
            if (objJson.has("userSex")) {
                userBaseInfo.setUserSex(objJson.getString("userSex"));
            }
            if (objJson.has("userTDcode")) {
                userBaseInfo.setUserTDcode(objJson.getString("userTDcode"));
            }
            if (objJson.has("realName")) {
                userBaseInfo.setRealName(objJson.getString("realName"));
            }
            if (objJson.has("userSignature")) {
                userBaseInfo.setUserSignature(objJson.getString("userSignature"));
            }
            if (objJson.has("userEducation")) {
                userBaseInfo.setUserEducation(objJson.getString("userEducation"));
            }
            if (objJson.has("userDuty")) {
                userBaseInfo.setUserDuty(objJson.getString("userDuty"));
            }
            if (objJson.has("userArea")) {
                userBaseInfo.setUserArea(objJson.getString("userArea"));
            }
            if (objJson.has("isSec")) {
                userBaseInfo.setIsSec(objJson.getString("isSec"));
            }
            if (objJson.has("addVerify")) {
                userBaseInfo.setAddVerify(objJson.getString("addVerify"));
            }
            if (objJson.has("bgImg")) {
                userBaseInfo.setBgImg(objJson.getString("bgImg"));
            }
            if (objJson.has("enterpriseId")){
                // The enterprise id is kept in AppApplication rather than on the UserVo.
                AppApplication.setCompanyId(objJson.getString("enterpriseId"));
            }

            Intent intent = new Intent(BusinessregActivity.this, ParamMessageActive.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // With CLEAR_TOP, an existing ParamMessageActive in the task has the activities above
            // it closed instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The saved account is the registration code typed on this screen, not the username
            // returned by the server.
            SharedPrefereceHelper.putString("username", duty_num);// 当前用户账号
            SharedPrefereceHelper.putString("password", password);
            startActivity(intent);
            finish();

        } catch (JSONException e) {
            // A JSONException from any getString above lands here, so the navigation and the
            // account saves are skipped and the user stays on this screen.
            e.printStackTrace();
        }
    }
}
