/*
 * Sends the typed account over a chat-client connection that is started on a worker thread, then
 * waits for that connection's callback with the server's answer. callBackSuccess turns the reply
 * into a handler message: 0x1001 with the user body on success, or 0x1002 with a text on failure.
 * This keeps all UI work on the main thread. On success, saveLoginInfo copies the user fields into
 * preferences and into the shared UserVo, remembers the account, starts MyService and opens the
 * main screen.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dorvonor.china.MyService;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.mina.ChatClientSupport;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页：个人或企业账号经聊天服务器（MINA）登录，成功后保存用户信息并进入主界面；
 * 也是注册、企业注册和找回密码的入口。
 */
public class LoginActivity extends NBActivity implements View.OnClickListener, AppApplication.MinaCallBack {
	/** 登录成功后保存到 SharedPreferences 的用户字段，同 SplashActivity.saveLoginInfo */
	private static final String[] USER_KEYS = { "userid", "userActivation", "userLandline", "userPolitical",
			"userIcon", "userAisinNum", "userMobilephone", "userIdentitycard", "userMail", "userNickName",
			"userAuthentication", "userAddress", "userCountry", "userSex", "realName", "userEducation",
			"userDuty", "userArea", "isSec", "addVerify" };
	private EditText et_username;
	private EditText et_password;
	private RadioButton rb_enterprise;
	private String username;
	private String password;
	/** 本界面发出的登录尚未有答复: 只处理自己的登录结果 (注册界面的登录结果也会送到这里) */
	private boolean loggingIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启动页上按了返回键：不再停留在登录页
		if (getIntent().getBooleanExtra("onBackPressed", false)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
		AppApplication.getInstance().addActivity(this);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		rb_enterprise = (RadioButton) findViewById(R.id.rb_enterprise);
		// Only the last username is filled in. The password field is not, even though
		// saveLoginInfo stores the password.
		et_username.setText(SharedPrefereceHelper.getString("username", ""));
		// "usewhatlogin" "1" means the enterprise login was used last time, so that option starts
		// checked.
		rb_enterprise.setChecked("1".equals(SharedPrefereceHelper.getString("usewhatlogin", "")));
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_business_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Both values are trimmed, so leading or trailing spaces in a password are dropped
			// before sending.
			username = et_username.getText().toString().trim();
			password = et_password.getText().toString().trim();
			if ("".equals(username) || "".equals(password)) {
				showToast(R.string.toast_notify_input_empty);
				return;
			}
			// Both login-type flags are written before any reply, so they reflect this attempt
			// even if the login fails.
			SharedPrefereceHelper.putString("usewhatlogin", rb_enterprise.isChecked() ? "1" : "0");
			SharedPrefereceHelper.putString("isCompanyLogin", rb_enterprise.isChecked() ? "yes" : "");
			showProgressDialog("正在登录…", false);
			// Set before the thread starts, so even a reply that arrives quickly is taken as this
			// screen's.
			loggingIn = true;
			loginMina(rb_enterprise.isChecked() ? "enterpriseLogin" : "login");
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegistrationEnterMobileActivity.class));
			break;
		case R.id.tv_business_register:
			startActivity(new Intent(this, BusinessregActivity.class));
			break;
		case R.id.tv_forget_pwd:
			startActivity(new Intent(this, FindPwdActivity.class));
			break;
		}
	}

	private void loginMina(final String model) {
		new Thread() {
			@Override
			public void run() {
				MyMessage message = new MyMessage();
				message.setUsername(username);
				message.setPassword(password);
				message.setAndroidOrIphone("安卓");
				message.setVersion(Tool.getVersionCode(LoginActivity.this));
				message.setPhoneModel(Build.MODEL);
				message.setModel(model);
				// For an enterprise login, the username is also sent as userAisinNum.
				if ("enterpriseLogin".equals(model)) {
					message.setUserAisinNum(username);
				}
				message.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
				ChatClientSupport client = AppApplication.getInstance().createChatClient(username, password, message);
				// If no client was made or it is not connected, loggingIn is cleared so a late
				// reply is ignored. A timeout text is then sent through the handler, which also
				// closes the progress dialog.
				if (client == null || !client.isConnect()) {
					loggingIn = false;
					mHandler.obtainMessage(0x1002, "网络错误连接超时，请稍后重试！").sendToTarget();
				}
			}
		}.start();
	}

	@Override
	public void callBackSuccess(Object minaBean) {
		// Replies that arrive while no login from this screen is waiting are dropped.
		if (!loggingIn) {
			return;
		}
		// Cleared before parsing, so only the first reply to each attempt is handled.
		loggingIn = false;
		try {
			JSONObject minaObj = new JSONObject(minaBean.toString());
			String model = minaObj.getString("model");
			// Personal and enterprise replies are handled the same way. A model not named in these
			// branches posts no message, so the progress dialog is not closed by this reply.
			if ("loginSuccess".equals(model) || "enterpriseLoginSuccess".equals(model)) {
				mHandler.obtainMessage(0x1001, minaObj.get("body")).sendToTarget();
			} else if ("loginFail".equals(model) || "enterpriseLoginFail".equals(model)) {
				mHandler.obtainMessage(0x1002, minaObj.get("body")).sendToTarget();
			} else if ("EXIT".equals(model)) {
				// An "EXIT" reply carries its text under "message" rather than "body".
				mHandler.obtainMessage(0x1002, minaObj.get("message")).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Reached when the reply is not valid JSON or lacks the key being read. The service
			// error text is shown instead.
			mHandler.obtainMessage(0x1002, getString(R.string.service_error)).sendToTarget();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog first. 0x1001 carries the user JSON text,
			// and anything else carries a text to show.
			dismissProgressDialog();
			if (msg.what == 0x1001) {
				try {
					// msg.obj is parsed back into a JSONObject from its string form. Bad JSON
					// shows the service error and does not log in.
					saveLoginInfo(new JSONObject(msg.obj.toString()));
				} catch (JSONException e) {
					showToast(R.string.service_error);
				}
			} else {
				showToast(msg.obj.toString());
			}
		}
	};

	private void saveLoginInfo(JSONObject objJson) {
		// Keys that are absent are stored as "", because optString returns "" for them, and this
		// overwrites any value kept from an earlier login.
		for (String key : USER_KEYS) {
			SharedPrefereceHelper.putString(key, objJson.optString(key));
		}
		// The shared UserVo is updated in place, so any field not set below keeps whatever value
		// the object held before.
		UserVo user = AppApplication.getIUserVo();
		user.setUserid(objJson.optString("userid"));
		MemberCertification.keyFor(user.getUserid());
		user.setUserActivation(objJson.optString("userActivation"));
		user.setUserLandline(objJson.optString("userLandline"));
		user.setUserPolitical(objJson.optString("userPolitical"));
		user.setUserIcon(objJson.optString("userIcon"));
		user.setUserAisinNum(objJson.optString("userAisinNum"));
		user.setRealName(objJson.optString("realName"));
		user.setUserMobilephone(objJson.optString("userMobilephone"));
		user.setUserIdentitycard(objJson.optString("userIdentitycard"));
		user.setUserMail(objJson.optString("userMail"));
		user.setUserNickName(objJson.optString("userNickName"));
		user.setUserAuthentication(objJson.optString("userAuthentication"));
		user.setUserAddress(objJson.optString("userAddress"));
		user.setUsername(objJson.optString("username"));
		user.setUserCountry(objJson.optString("userCountry"));
		user.setUserSex(objJson.optString("userSex"));
		user.setUserTDcode(objJson.optString("userTDcode"));
		user.setUserSignature(objJson.optString("userSignature"));
		user.setUserEducation(objJson.optString("userEducation"));
		user.setUserDuty(objJson.optString("userDuty"));
		user.setUserArea(objJson.optString("userArea"));
		user.setIsSec(objJson.optString("isSec"));
		user.setAddVerify(objJson.optString("addVerify"));
		user.setBgImg(objJson.optString("bgImg"));
		// The optional keys below are written only when the reply contains them. Otherwise the
		// previously stored preference is kept.
		if (objJson.has("username1")) {
			user.setOaUserId(objJson.optString("username1"));
			SharedPrefereceHelper.putString("oa_userid", objJson.optString("username1"));
		}
		if (objJson.has("realname")) {
			SharedPrefereceHelper.putString("realname", objJson.optString("realname"));
		}
		if (objJson.has("enterpriseId")) {
			AppApplication.setCompanyId(objJson.optString("enterpriseId"));
		}
		if (objJson.has("isale")) {
			user.setIsale(objJson.optString("isale"));
			SharedPrefereceHelper.putString("isSalesman", objJson.optString("isale"));
		}
		if (objJson.has("blocNo")) {
			SharedPrefereceHelper.putString("blocNo", objJson.optString("blocNo"));
		}
		// 记住账号：下次启动由 SplashActivity 自动登录
		SharedPrefereceHelper.putString("username", username);
		SharedPrefereceHelper.putString("password", password);
		SharedPrefereceHelper.putString("loginsuccess", true);
		SharedPrefereceHelper.putString("mrtc", "yes");
		SharedPrefereceHelper.putString("isOffice", "1");
		startService(new Intent(getApplicationContext(), MyService.class));
		Intent intent = new Intent(this, MainActivity_1.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity_1 in the
		// task. This screen then finishes so that back does not return to the login.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
