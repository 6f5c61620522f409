/*
 * Runs the launch screen, which chooses between an automatic login and the login screen. onCreate
 * clears the login-success flag, registers MyBroadcast for login replies and calls intoMain.
 * intoMain either starts a background chat-client login through loginMina, when the remembered
 * flag mrtc is "yes", or schedules LoginActivity after a one-second delay. Login replies arrive as
 * a broadcast or through callBackSuccess; both turn the JSON model into a what code for MyHandler.
 * On success MyHandler calls saveLoginInfo, which fills the shared UserVo and preferences and
 * opens MainActivity_1; on failure it returns to LoginActivity. parseResponse handles a
 * version-check reply and may run an update before intoMain.
 */
package com.dorvonor.china.jstx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.dorvonor.china.MyService;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.broadcast.ReConnectMinaAlarmManager;
import com.dorvonor.china.jstx.fragment.MainActivity_1;
import com.dorvonor.china.jstx.mina.ChatClientSupport;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.tools.UpdateHelper;
import com.dorvonor.china.office.service.JobHandleServer;
import com.dorvonor.china.office.service.RemoteService;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends NBActivity  implements AppApplication.MinaCallBack {
	/**
	 * Delay in milliseconds before loadLogin opens LoginActivity.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	/**
	 * Set by onBackPressed and passed to LoginActivity as the onBackPressed extra when the delayed
	 * loadLogin runnable fires.
	 */
	private boolean ONBACKPRESSED = false;
	/**
	 * Credentials that intoMain reads from preferences; the loginMina thread and saveLoginInfo
	 * read these fields, so intoMain must run before either of them.
	 */
	private String username = null;
	private String password = null;
	private MyBroadcast broadcast;
	private ProgressBar progressBar1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		// Cleared before any login attempt; only a loginSuccess reply or saveLoginInfo sets it
		// back to true.
		SharedPrefereceHelper.putString("loginsuccess",false);
		ReConnectMinaAlarmManager.startPendingIntent(getApplicationContext());
		// LOGIN_MINA carries the reply that MyBroadcast reads. The filter also lists finish, but
		// onReceive never checks the action, so both actions go through the same JSON parsing.
		IntentFilter filter=new IntentFilter();
		filter.addAction("LOGIN_MINA");
		filter.addAction("finish");
		broadcast = new MyBroadcast();
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// cannot reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcast, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcast, filter);
		}

		// only now: the remembered login's answer comes as the LOGIN_MINA broadcast registered above
		intoMain();//直接进入登录页面

		startService(new Intent(this, RemoteService.class));

		// JobHandleServer is started only on API 21 and above; RemoteService is started on every
		// version.
		if (Build.VERSION.SDK_INT >= 21){
			startService(new Intent(this,JobHandleServer.class));
		}
	}

	@Override
	public void parseResponse(NBRequest response) {
		// Only code "0" with the version URL does any work. Any other code falls through to
		// intoMain, while code "0" for a different URL does nothing. Every exception is swallowed
		// without calling intoMain.
		String code = response.getCode();
		String newVerCode = "" ;
		String fileUrl = "" ;
		try {
			if ("0".equals(code)) {
				if ("version/getLastVersion.ctl".equals(response.getUrl())) {
					JSONObject jsonResult = response.getBodyJSONObject();
					if(jsonResult.has("fileUrl")){
						fileUrl = jsonResult.getString("fileUrl") ;
					}
					if(jsonResult.has("versionCode")){
						newVerCode = jsonResult.getString("versionCode") ;
					}
					String url_filename;
					url_filename=fileUrl.substring(fileUrl.lastIndexOf("/")+1);

					String sdcardInfo = Environment.getExternalStorageDirectory()
							+ File.separator + "htkapp";
					File newFile = new File(sdcardInfo);
					// Makes sure htkapp under external storage is a directory; a plain file with
					// that name is deleted and replaced by a directory.
					if (newFile.exists()) {
						if (newFile.isFile()){
							newFile.delete();
							newFile.mkdir();
						}
					} else {
						newFile.mkdir();
					}
					String localUrl =sdcardInfo + File.separator + url_filename;
					UpdateHelper updateHelper = null;
					String curVerCode1 = Tool.getVersionName();

					updateHelper = new UpdateHelper(SplashActivity.this);
					// checkUpdate compares the server versionCode with the installed version name.
					// If it reports an update, the progress bar is hidden and update runs with
					// updateCancelListener; otherwise launch continues through intoMain.
					if(updateHelper.checkUpdate(newVerCode,curVerCode1))
					{
						//有更新
						progressBar1.setVisibility(View.GONE);
						updateHelper.update(fileUrl,localUrl,updateCancelListener,"1");
					}else{
						intoMain();
					}

				}
			} else {
				intoMain();
			}
		} catch (Exception e) {
		}
	}



	public void intoMain(){
		// saveLoginInfo writes mrtc "yes" after a successful login, so only a device that has
		// logged in before takes the automatic path. Empty credentials, and every other case, go
		// to loadLogin.
		String mrtc = SharedPrefereceHelper.getString("mrtc", "");
		username = SharedPrefereceHelper.getString("username", "");
		password = SharedPrefereceHelper.getString("password", "");
		if("yes".equals(mrtc)){
			loginMina();
		}else if("".equals(username) ||  "".equals(password) ){
			loadLogin();
		}else{
			loadLogin();
		}
	}

	private void loginMina(){
		// The connection is created off the main thread. A success is not handled here; it arrives
		// later as a LOGIN_MINA broadcast or through callBackSuccess.
		new Thread() {
			@Override
			public void run() {
				MyMessage message = new MyMessage();
				message.setUsername(username);
				message.setPassword(password);
				message.setAndroidOrIphone("安卓");
				message.setVersion(Tool.getVersionCode(SplashActivity.this));
				message.setPhoneModel(android.os.Build.MODEL);
				message.setModel("login");
				message.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
				ChatClientSupport client = AppApplication.getInstance().createChatClient(username,password,message);
				// A null or unconnected client becomes a 0x1002 message, which the handler turns
				// into a loginfail broadcast, a toast and LoginActivity.
				if(client == null || !client.isConnect()){
					Message msg = Message.obtain();
					msg.what = 0x1002 ;
					msg.obj = "网络错误连接超时，请手动登录！";
					mHandler.sendMessage(msg);
				}
			}
		}.start();


	}


	private void loadLogin(){
		// Posted on mHandler so that onDestroy and onKeyDown can cancel it with
		// removeCallbacksAndMessages before it starts LoginActivity.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
				intent.putExtra("onBackPressed", ONBACKPRESSED);
				startActivity(intent);
				SplashActivity.this.finish();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	/**
	 * Passed to UpdateHelper.update; a click in the update dialog resumes the normal launch path
	 * through intoMain.
	 */
	private DialogInterface.OnClickListener updateCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			intoMain();
		}
	};

	@Override
	public void onBackPressed() {
		ONBACKPRESSED = true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("Splash.onDestroy", ""+System.currentTimeMillis());
		unregisterReceiver(broadcast); //解反注册
		// Drops any pending loadLogin runnable and any queued login messages, so nothing starts an
		// activity after this one is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Handles login results on the main thread by what code. 0x1001 saves the login. 0x1002
	 * broadcasts loginfail, shows the text and returns to LoginActivity. 0x1003 only shows a
	 * toast. 0x1004 broadcasts loginbusnissfail and shows the text.
	 */
	private static class MyHandler extends Handler {

		/**
		 * Held weakly so that queued or delayed messages do not keep a finished activity alive;
		 * once the activity has been collected, the message is dropped.
		 */
		private final WeakReference<SplashActivity> mActivity;

		public MyHandler(SplashActivity activity) {
			mActivity = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			SplashActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
					case 0x1001:

						try {
							// msg.obj is the reply's body. If it does not parse as a JSON object,
							// a 0x1002 with the service_error text is queued, so the user falls
							// back to LoginActivity.
							JSONObject jsonObj = new JSONObject(msg.obj.toString());
							Log.e("msg","msg+"+msg);
							activity.saveLoginInfo(jsonObj);
						} catch (JSONException e) {
							e.printStackTrace();
							obtainMessage(0x1002, activity.getString(R.string.service_error)).sendToTarget();
						}
						break;

					case 0x1002:
						Intent intent = new Intent("loginfail");
						activity.sendBroadcast(intent);
						activity.showToast(msg.obj.toString());
						Intent intent_jx = new Intent(activity, LoginActivity.class);
						activity.startActivity(intent_jx);
						activity.finish();
						break;
					case 0x1003:
						activity.showToast(msg.obj.toString());
						break;
					case 0x1004:
						Intent intent_1 = new Intent("loginbusnissfail");
						activity.sendBroadcast(intent_1);
						activity.showToast(msg.obj.toString());
						break;
				}
			}
		}
	}

	/**
	 * Created as a field initializer, so it exists before onCreate and is bound to the looper of
	 * the thread that builds the activity.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private class MyBroadcast extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			try {
				String login_msg=intent.getStringExtra("login_msg");
				// The model field picks the code. loginSuccess and enterpriseLoginSuccess give
				// 0x1001, and only loginSuccess also sets loginsuccess. loginFail gives 0x1002,
				// enterpriseLoginFail 0x1004, and EXIT 0x1003 with the message field. Any other
				// model leaves what at 0, which the handler's switch ignores.
				JSONObject minaObj = new JSONObject(login_msg.toString()) ;
				String model =minaObj.getString("model") ;
				Message msg = Message.obtain();
				if ("loginSuccess".equals(model)) {
					msg.what = 0x1001 ;
					msg.obj = minaObj.get("body");
					SharedPrefereceHelper.putString("loginsuccess",true);
				}else if ("enterpriseLoginSuccess".equals(model)) {
					msg.what = 0x1001 ;
					msg.obj = minaObj.get("body");
				}else if ("loginFail".equals(model)) {
					msg.what = 0x1002 ;
					msg.obj = minaObj.get("body");
				}else if ("enterpriseLoginFail".equals(model)) {
					msg.what = 0x1004 ;
					msg.obj = minaObj.get("body");
				}else if ("EXIT".equals(model)) {
					msg.what = 0x1003 ;
					msg.obj = minaObj.get("message");
				}
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not valid JSON is treated like a failed login.
				mHandler.obtainMessage(0x1002, getString(R.string.service_error)).sendToTarget();
			}

		}
	}
	@Override
	public void callBackSuccess(Object minaBean) {
		Log.v("LoginActivity","----LoginActivityssssssssssssssss---"+minaBean);
		dismissProgressDialog();
		try {
			JSONObject minaObj = new JSONObject(minaBean.toString()) ;
			String model =minaObj.getString("model") ;
			Message msg = Message.obtain();
			if ("loginSuccess".equals(model)) {
				msg.what = 0x1001 ;
				msg.obj = minaObj.get("body");
				SharedPrefereceHelper.putString("loginsuccess",true);
			}else if ("enterpriseLoginSuccess".equals(model)) {
				msg.what = 0x1001 ;
				msg.obj = minaObj.get("body");
			}else if ("loginFail".equals(model)) {
				msg.what = 0x1002 ;
				msg.obj = minaObj.get("body");
			}else if ("enterpriseLoginFail".equals(model)) {
				msg.what = 0x1004 ;
				msg.obj = minaObj.get("body");
			}else if ("EXIT".equals(model)) {
				msg.what = 0x1003 ;
				msg.obj = minaObj.get("message");
			}
			mHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//重登的登录
	private void saveLoginInfo(JSONObject objJson) {
		try {

			// Updates the application-wide UserVo in place. For most fields the setter runs only
			// when the key is present, but the preference is always written with optString. A
			// missing key therefore stores "" in preferences while UserVo keeps its earlier value:
			// a reply without userMail leaves UserVo's mail unchanged and stores an empty
			// userMail.
			UserVo userBaseInfo = AppApplication.getIUserVo();
			if (objJson.has("userid")) {
				userBaseInfo.setUserid(objJson.getString("userid"));
			}
			SharedPrefereceHelper.putString("userid", objJson.optString("userid"));

			if (objJson.has("userActivation")) {
				userBaseInfo.setUserActivation(objJson
						.getString("userActivation"));
			}
			SharedPrefereceHelper.putString("userActivation", objJson.optString("userActivation"));

			if (objJson.has("userLandline")) {
				userBaseInfo.setUserLandline(objJson.getString("userLandline"));
			}
			SharedPrefereceHelper.putString("userLandline", objJson.optString("userLandline"));


			if(objJson.has("userPolitical")){
				userBaseInfo.setUserPolitical(objJson.getString("userPolitical"));
			}
			SharedPrefereceHelper.putString("userPolitical", objJson.optString("userPolitical"));
			if (objJson.has("userIcon")) {
				userBaseInfo.setUserIcon(objJson.getString("userIcon"));
			}
			SharedPrefereceHelper.putString("userIcon", objJson.optString("userIcon"));
			if (objJson.has("userAisinNum")) {
				userBaseInfo.setUserAisinNum(objJson.getString("userAisinNum"));
			}
			SharedPrefereceHelper.putString("userAisinNum",objJson.optString("userAisinNum"));

			// The username1 block here, and the later realname, enterpriseId, isale and blocNo
			// blocks, write only when their key is present, so earlier stored values survive a
			// reply that omits them.
			if (objJson.has("username1")) {
				userBaseInfo.setOaUserId(objJson.getString("username1"));
				SharedPrefereceHelper.putString("oa_userid", objJson.getString("username1"));
			}
			if (objJson.has("userMobilephone")) {
				userBaseInfo.setUserMobilephone(objJson.getString("userMobilephone"));
			}
			SharedPrefereceHelper.putString("userMobilephone", objJson.optString("userMobilephone"));
			if (objJson.has("userIdentitycard")) {
				userBaseInfo.setUserIdentitycard(objJson.getString("userIdentitycard"));
			}
			SharedPrefereceHelper.putString("userIdentitycard", objJson.optString("userIdentitycard"));
			if (objJson.has("userMail")) {
				userBaseInfo.setUserMail(objJson.getString("userMail"));
			}
			SharedPrefereceHelper.putString("userMail", objJson.optString("userMail"));
			if (objJson.has("userNickName")) {
				userBaseInfo.setUserNickName(objJson.getString("userNickName"));
			}
			SharedPrefereceHelper.putString("userNickName", objJson.optString("userNickName"));
			if (objJson.has("userAuthentication")) {
				userBaseInfo.setUserAuthentication(objJson.getString("userAuthentication"));
			}
			SharedPrefereceHelper.putString("userAuthentication", objJson.optString("userAuthentication"));
			if (objJson.has("userAddress")) {
				userBaseInfo.setUserAddress(objJson.getString("userAddress"));
			}
			SharedPrefereceHelper.putString("userAddress", objJson.optString("userAddress"));
			if (objJson.has("username")) {
				userBaseInfo.setUsername(objJson.getString("username"));
			}
			SharedPrefereceHelper.putString("username", objJson.optString("username"));
			if (objJson.has("userCountry")) {
				userBaseInfo.setUserCountry(objJson.getString("userCountry"));
			}
			SharedPrefereceHelper.putString("userCountry", objJson.optString("userCountry"));
			if (objJson.has("userSex")) {
				userBaseInfo.setUserSex(objJson.getString("userSex"));
			}
			SharedPrefereceHelper.putString("userSex", objJson.optString("userSex"));
			if (objJson.has("userTDcode")) {
				userBaseInfo.setUserTDcode(objJson.getString("userTDcode"));
			}
			if (objJson.has("realName")) {
				userBaseInfo.setRealName(objJson.getString("realName"));
			}
			SharedPrefereceHelper.putString("userAisinNum",objJson.optString("userAisinNum"));

			if (objJson.has("username1")) {
				userBaseInfo.setOaUserId(objJson.getString("username1"));
				SharedPrefereceHelper.putString("oa_userid", objJson.getString("username1"));
			}
			// realname (lowercase) and realName are separate preference keys; realName is always
			// written, from the realName field.
			if (objJson.has("realname")) {
				SharedPrefereceHelper.putString("realname", objJson.getString("realname"));
			}
			if (objJson.has("userSignature")) {
				userBaseInfo.setUserSignature(objJson.getString("userSignature"));
			}
			SharedPrefereceHelper.putString("realName", objJson.optString("realName"));
			if (objJson.has("userEducation")) {
				userBaseInfo.setUserEducation(objJson.getString("userEducation"));
			}
			SharedPrefereceHelper.putString("userEducation", objJson.optString("userEducation"));
			if (objJson.has("userDuty")) {
				userBaseInfo.setUserDuty(objJson.getString("userDuty"));
			}
			SharedPrefereceHelper.putString("userDuty", objJson.optString("userDuty"));
			if (objJson.has("userArea")) {
				userBaseInfo.setUserArea(objJson.getString("userArea"));
			}
			SharedPrefereceHelper.putString("userArea", objJson.optString("userArea"));
			if (objJson.has("isSec")) {
				userBaseInfo.setIsSec(objJson.getString("isSec"));
			}
			SharedPrefereceHelper.putString("isSec", objJson.optString("isSec"));
			if (objJson.has("addVerify")) {
				userBaseInfo.setAddVerify(objJson.getString("addVerify"));
			}
			SharedPrefereceHelper.putString("addVerify", objJson.optString("addVerify"));
			if (objJson.has("userDuty")) {
				userBaseInfo.setUserDuty(objJson.getString("userDuty"));
				SharedPrefereceHelper.putString("userDuty", objJson.getString("userDuty"));
			}
			if (objJson.has("bgImg")) {
				userBaseInfo.setBgImg(objJson.getString("bgImg"));
			}
			if (objJson.has("enterpriseId")) {
				AppApplication.setCompanyId(objJson.getString("enterpriseId"));
			}
			if (objJson.has("isale")) {
				userBaseInfo.setIsale(objJson.optString("isale"));
				SharedPrefereceHelper.putString("isSalesman", objJson.optString("isale"));
			}
			if (objJson.has("blocNo")) {
				SharedPrefereceHelper.putString("blocNo", objJson.optString("blocNo"));
			}

			// Everything above is stored before the service and the main screen are started.
			startService(new Intent(getApplicationContext(), MyService.class));
			Intent intent = new Intent();
			SharedPrefereceHelper.putString("isOffice", "1");
			intent.setClass(this, MainActivity_1.class);
			// CLEAR_TOP removes any activities above an existing MainActivity_1 in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Overwrites the username just stored from the reply with the value intoMain read from
			// preferences.
			SharedPrefereceHelper.putString("username", username);
			SharedPrefereceHelper.putString("loginsuccess",true);
			// mrtc "yes" makes intoMain on the next launch attempt loginMina automatically.
			SharedPrefereceHelper.putString("mrtc","yes");

			startActivity(intent);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A first Back press, not a key repeat, cancels the pending delayed login and queued
		// messages, then opens LoginActivity at once; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			mHandler.removeCallbacksAndMessages(null);
			Intent intent2 = new Intent(this, LoginActivity.class);
			startActivity(intent2);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
