/*
 * Runs the sign-up screen. It checks the nickname, phone, password and sex entered, then on a
 * worker thread sends a "login" MyMessage through the chat client that AppApplication creates.
 * Server replies reach callBackSuccess, which turns the JSON "model" into a what-code and posts it
 * to minaHandler2, so the UI work runs on the handler's thread. On success, saveLoginInfo copies
 * the reply into the shared UserVo and preferences, then opens ParamMessageActive. A draft
 * "nickname,phone,sex" string under "PersonageRegisterMode" is saved by the titleBtnLeft branch
 * and read back in onCreate; the broadcast receiver lives from onCreate to onDestroy.
 */
package com.dorvonor.china.jstx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.mina.ChatClientSupport;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.tools.PersonageRegisterMode;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a MinaCallBack, the activity gets server replies through callBackSuccess.
 */
public class RegistrationEnterMobileActivity extends NBActivity implements
View.OnClickListener, AppApplication.MinaCallBack {
	private RadioGroup mGroup;
	/**
	 * mMale is bound to the ..._man_check_box view and mMan to ..._male_check_box; the listener
	 * maps mMan to sex "0" and mMale to "1".
	 */
	private RadioButton mMale, mMan;
	private ImageButton titleBtnLeft;
	private Button titleBtnRight;
	private ImageView title_back;
	private EditText edt_mima, edt_queren, edt_nicheng, edt_shouji;

	/**
	 * Holds the draft's name, phone and sex; the sex is set only by the radio listener.
	 */
	private PersonageRegisterMode mode;
	/**
	 * Comma-joined draft read from preferences; "" means no draft.
	 */
	private String PersonageRegisterMode;

	/**
	 * After a restore, name is the draft nickname, pas the draft phone number and grop the sex
	 * code. onClick later overwrites name with the phone and pas with the password, and
	 * saveLoginInfo stores those two as credentials.
	 */
	private String name, pas, grop;
	/**
	 * Stays null until a radio button is checked; it is sent as the sex in the login message.
	 */
	private String sexValue;
	boolean isclick = false;
	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registrationentermobile);
		// The receiver is registered here and unregistered in onDestroy, so the two calls must
		// stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("loginfail");
		filter.addAction("loginsucess");
		registerReceiver(receiver, filter);
		AppApplication.getInstance().addActivity(this);
		mode = new PersonageRegisterMode();
		PersonageRegisterMode = SharedPrefereceHelper.getString(
				"PersonageRegisterMode", "");
		if (!"".equals(PersonageRegisterMode)) {

			// Draft format is "nickname,phone,sex", e.g. "Amy,123,1" gives name "Amy", pas "123",
			// grop "1".
			String[] per = PersonageRegisterMode.split(",");
			name = per[0];
			pas = per[1];
			grop = per[2];
		} else {
			name = "";
			pas = "";
			grop = "";

		}
		// Runs after the restore so initView can put the draft into the fields.
		initView();

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action strings must match exactly the names the sender broadcasts. "loginfail"
			// only hides the progress dialog; "loginsucess" also clears the draft and closes the
			// screen.
			if ("loginfail".equals(intent.getAction())) {
				dismissProgressDialog();
			} else if ("loginsucess".equals(intent.getAction())) { // 登录成功
				SharedPrefereceHelper.putString("PersonageRegisterMode", "");
				finish();
			}

		}
	};

	private void initView() {
		edt_nicheng = (EditText) findViewById(R.id.edt_nicheng);
		edt_shouji = (EditText) findViewById(R.id.edt_shouji);
		edt_mima = (EditText) findViewById(R.id.edt_mima);
		edt_queren = (EditText) findViewById(R.id.edt_queren);
		mMale = (RadioButton) findViewById(R.id.self_profile_modify_gender_man_check_box);
		mMan = (RadioButton) findViewById(R.id.self_profile_modify_gender_male_check_box);
		mGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		TextView titleText = (TextView) findViewById(R.id.client);
		titleText.setText("注册账号");
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		btn_file.setOnClickListener(this);

		// The listener is attached before the restore below, so checking a button there also fires
		// onCheckedChanged and sets sexValue and mode's sex.
		mGroup.setOnCheckedChangeListener(listener);
		edt_nicheng.setText(name);
		edt_shouji.setText(pas);
		// "0" checks mMan and "1" checks mMale; any other value leaves both unchecked.
		if ("0".equals(grop)) {
			mMan.setChecked(true);
		} else if ("1".equals(grop)) {
			mMale.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_file:
			// Checks run in this order: nickname not empty, a sex chosen, both passwords equal,
			// password not empty, at least 6 characters. The first failure shows a toast and
			// returns; e.g. "abc12" typed twice passes the equality check but stops at the length
			// check.
			String nickName = edt_nicheng.getText().toString().trim();

			if (nickName == null || "".equals(nickName)) {
				showToast(R.string.nickNameEmpty);
				return;
			}

			if (!(mMan.isChecked() || mMale.isChecked())) {
				showToast(R.string.sexEmpty);

				return;
			}
			String password = edt_mima.getText().toString().trim();
			String password2 = edt_queren.getText().toString().trim();
			phoneNum = edt_shouji.getText().toString().trim();
			if (!password.equals(password2)) {
				showToast("两次输入的密码不同，请从新输入");
				return;
			}
			if (password == null || "".equals(password)) {
				showToast(R.string.passwordEmpty);
				return;
			} else if (password.length() < 6) {
				showToast(R.string.password_different_error);
				return;
			}
			if (password.length() >= 6) {
				// loginMina returns at once; the outcome arrives later through callBackSuccess or
				// the thread's own error message.
				showLoading(true);
				Log.d("Registr", "==================" + nickName);
				// These values replace the draft values so saveLoginInfo later writes the phone
				// and password as "username" and "password".
				name = phoneNum;
				pas = password;
				loginMina(phoneNum, nickName, password, sexValue);
				// These preferences are written before the server answers, so they are set even if
				// the login later fails.
				SharedPrefereceHelper helper = new SharedPrefereceHelper();
				helper.putString("isRegistration", "1");
				helper.putString("usewhatlogin", "0");
				helper.putString("username", phoneNum);
				helper.putString("password", password);

			}

			break;


		case R.id.titleBtnLeft:
			// Saves the current entries as a "nickname,phone,sex" draft, which onCreate splits on
			// commas, then closes the screen.
			mode.setName(edt_nicheng.getText().toString());
			mode.setPhonenum(edt_shouji.getText().toString());
			StringBuffer buffer = new StringBuffer();
			buffer.append(mode.getName()).append(",")
					.append(mode.getPhonenum()).append(",")
					.append(mode.getSex());
			SharedPrefereceHelper.putString("PersonageRegisterMode",
					buffer.toString());
			finish();
			break;
		default:
			break;
		}
	}

	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The chosen code is kept both in sexValue, which is sent to the server, and in mode,
			// which is saved in the draft.
			if (checkedId == mMan.getId()) {
				sexValue = "0";
				mode.setSex("0");
			} else if (checkedId == mMale.getId()) {
				sexValue = "1";
				mode.setSex("1");

			}

		}
	};

	/**
	 * MINA登录
	 */
	private void loginMina(final String username, final String nickName,
			final String password, final String sexValue) {
		// The client is created on a new thread so onClick does not wait for it.
		new Thread() {
			public void run() {

				MyMessage loginMsg = new MyMessage();
				loginMsg.setUsername(username);
				loginMsg.setPassword(password);
				loginMsg.setsex(sexValue);
				// The nickname travels in the message field, and the sex is set with setsex.
				loginMsg.setModel("login");
				loginMsg.setMessage(nickName);

				ChatClientSupport client = AppApplication.getInstance()
						.createChatClient(username, password, loginMsg);
				// A null or unconnected client is reported as what-code 4098, which the handler
				// shows as a toast.
				if (client == null || !client.isConnect()) {
					dismissProgressDialog();
					Message msg = Message.obtain();
					msg.what = 4098;
					msg.obj = "网络错误连接超时，请手动登录！";
					minaHandler2.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 回调函数，处理响应
	 */
	@Override
	public void callBackSuccess(Object minaBean) {
		dismissProgressDialog();
		Log.v("zhangyan", "----SplashActivity---" + minaBean);
		try {
			// The reply is a JSON string with a "model". "loginSuccess" and "loginFail" carry
			// "body", and "EXIT" carries "message". Any other model posts a message with what 0,
			// which the handler ignores.
			JSONObject minaObj = new JSONObject(minaBean.toString());
			String model = minaObj.getString("model");
			Message msg = Message.obtain();
			if ("loginSuccess".equals(model)) {
				msg.what = 4097;
				msg.obj = minaObj.get("body");

			} else if ("loginFail".equals(model)) {
				msg.what = 4098;
				msg.obj = minaObj.get("body");

			} else if ("EXIT".equals(model)) {
				msg.what = 4099;
				msg.obj = minaObj.get("message");

			}
			minaHandler2.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse failure goes down the same 4098 path, with the service_error text.
			minaHandler2.obtainMessage(4098, getString(R.string.service_error)).sendToTarget();
		}

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there even when it is
	 * posted from the worker thread.
	 */
	Handler minaHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4097:// 登录成功
				dismissProgressDialog();
				JSONObject jsonObj;
				try {
					// The body is parsed again from its text form. A malformed body is only
					// logged, and the screen stays open.
					jsonObj = new JSONObject(msg.obj.toString());
					saveLoginInfo(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4098:// 登录失败
				dismissProgressDialog();
				// For 4098 and 4099 the toast shows whatever text came in msg.obj.
				showToast(msg.obj.toString());
				break;
			case 4099:
				dismissProgressDialog();
				showToast(msg.obj.toString());
				break;
			}

		}
	};

	/**
	 * 保存用户基本信息
	 */
	private void saveLoginInfo(JSONObject objJson) {
		try {
			// Each field is copied into the shared UserVo only when the key is present. The
			// preference is mostly written with optString, so a missing key stores "" over any old
			// value.
			UserVo userBaseInfo = AppApplication.getIUserVo();
			if (objJson.has("userid"))
				userBaseInfo.setUserid(objJson.getString("userid"));
			SharedPrefereceHelper.putString("userid", objJson.optString("userid"));
			MemberCertification.keyFor(objJson.optString("userid"));

			if (objJson.has("userActivation"))
				userBaseInfo.setUserActivation(objJson
						.getString("userActivation"));
			SharedPrefereceHelper.putString("userActivation",objJson.optString("userActivation"));
			if (objJson.has("userLandline"))
				userBaseInfo.setUserLandline(objJson.getString("userLandline"));
			SharedPrefereceHelper.putString("userLandline",
					objJson.optString("userLandline"));
			if (objJson.has("userPolitical"))
				userBaseInfo.setUserPolitical(objJson
						.getString("userPolitical"));
			SharedPrefereceHelper.putString("userPolitical",
					objJson.optString("userPolitical"));
			if (objJson.has("userIcon"))
				userBaseInfo.setUserIcon(objJson.getString("userIcon"));
			SharedPrefereceHelper.putString("userIcon",
					objJson.optString("userIcon"));
			if (objJson.has("userAisinNum"))
				userBaseInfo.setUserAisinNum(objJson.getString("userAisinNum"));
			SharedPrefereceHelper.putString("userAisinNum",
					objJson.optString("userAisinNum"));
			// username1 is stored under "oa_userid", and only when present.
			if (objJson.has("username1")) {
				userBaseInfo.setOaUserId(objJson.getString("username1"));
				SharedPrefereceHelper.putString("oa_userid",
						objJson.getString("username1"));

			}
			if (objJson.has("userMobilephone"))
				userBaseInfo.setUserMobilephone(objJson
						.getString("userMobilephone"));
			SharedPrefereceHelper.putString("userMobilephone",
					objJson.optString("userMobilephone"));
			if (objJson.has("userIdentitycard"))
				userBaseInfo.setUserIdentitycard(objJson
						.getString("userIdentitycard"));
			SharedPrefereceHelper.putString("userIdentitycard",
					objJson.optString("userIdentitycard"));
			if (objJson.has("userMail"))
				userBaseInfo.setUserMail(objJson.getString("userMail"));
			SharedPrefereceHelper.putString("userMail",
					objJson.optString("userMail"));
			if (objJson.has("userNickName"))
				userBaseInfo.setUserNickName(objJson.getString("userNickName"));
			SharedPrefereceHelper.putString("userNickName",
					objJson.optString("userNickName"));
			if (objJson.has("userAuthentication"))
				userBaseInfo.setUserAuthentication(objJson
						.getString("userAuthentication"));
			SharedPrefereceHelper.putString("userAuthentication",
					objJson.optString("userAuthentication"));
			if (objJson.has("userAddress"))
				userBaseInfo.setUserAddress(objJson.getString("userAddress"));
			SharedPrefereceHelper.putString("userAddress",
					objJson.optString("userAddress"));
			if (objJson.has("username"))
				userBaseInfo.setUsername(objJson.getString("username"));
			SharedPrefereceHelper.putString("username",
					objJson.optString("username"));
			if (objJson.has("userCountry"))
				userBaseInfo.setUserCountry(objJson.getString("userCountry"));
			SharedPrefereceHelper.putString("userCountry",
					objJson.optString("userCountry"));
			if (objJson.has("userSex"))
				userBaseInfo.setUserSex(objJson.getString("userSex"));
			SharedPrefereceHelper.putString("userSex",
					objJson.optString("userSex"));
			// userTDcode and bgImg are kept only in UserVo, and enterpriseId only in
			// AppApplication; none of them is written to preferences.
			if (objJson.has("userTDcode"))
				userBaseInfo.setUserTDcode(objJson.getString("userTDcode"));
			if (objJson.has("realName"))
				userBaseInfo.setRealName(objJson.getString("realName"));
			SharedPrefereceHelper.putString("userAisinNum",
					objJson.optString("userAisinNum"));
			if (objJson.has("username1")) {
				userBaseInfo.setOaUserId(objJson.getString("username1"));
				SharedPrefereceHelper.putString("oa_userid",
						objJson.getString("username1"));
			}
			// Lowercase "realname" is stored only when present, while "realName" is always written
			// below via optString.
			if (objJson.has("realname"))
				SharedPrefereceHelper.putString("realname",
						objJson.getString("realname"));
			if (objJson.has("userSignature"))
				userBaseInfo.setUserSignature(objJson.getString("userSignature"));
			SharedPrefereceHelper.putString("realName",
					objJson.optString("realName"));// 用户姓名
			if (objJson.has("userEducation")) {
				userBaseInfo.setUserEducation(objJson
						.getString("userEducation"));
			}
			SharedPrefereceHelper.putString("userEducation",
					objJson.optString("userEducation"));
			if (objJson.has("userDuty")) {
				userBaseInfo.setUserDuty(objJson.getString("userDuty"));
			}
			SharedPrefereceHelper.putString("userDuty",
					objJson.optString("userDuty"));
			if (objJson.has("userArea")) {
				userBaseInfo.setUserArea(objJson.getString("userArea"));
			}
			SharedPrefereceHelper.putString("userArea",
					objJson.optString("userArea"));
			if (objJson.has("isSec")) {
				userBaseInfo.setIsSec(objJson.getString("isSec"));
			}
			SharedPrefereceHelper.putString("isSec",
					objJson.optString("isSec"));
			if (objJson.has("addVerify")) {
				userBaseInfo.setAddVerify(objJson.getString("addVerify"));
			}
			SharedPrefereceHelper.putString("addVerify",
					objJson.optString("addVerify"));
			if (objJson.has("bgImg")) {
				userBaseInfo.setBgImg(objJson.getString("bgImg"));
			}
			if (objJson.has("enterpriseId")) {
				AppApplication.setCompanyId(objJson.getString("enterpriseId"));
			}
			SharedPrefereceHelper.getString("isRegistration", "");
			Intent intent = new Intent();
			intent.setClass(RegistrationEnterMobileActivity.this,
					ParamMessageActive.class);
			// CLEAR_TOP removes any activities above an existing ParamMessageActive in the task
			// instead of stacking a new copy on them.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Overwrites the "username" written from the reply with the phone saved in onClick,
			// and stores the password entered.
			SharedPrefereceHelper.putString("username", name);
			SharedPrefereceHelper.putString("password", pas);
			SharedPrefereceHelper.putString("loginsuccess", true);
			SharedPrefereceHelper.putString("mrtc", "yes");
			startActivity(intent);
			finish();
		} catch (JSONException e) {
			// A JSONException partway through keeps the fields already saved and skips the
			// navigation.
			e.printStackTrace();
		}

	}
}
