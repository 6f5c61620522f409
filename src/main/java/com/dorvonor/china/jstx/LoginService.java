/*
 * Logs in over the chat connection in the background and reports outcomes as LOGIN_MINA broadcasts
 * limited to this app's package, each carrying a login_mina code. onHandleIntent reads the saved
 * credentials, then a new thread builds a login message and asks the application object for a chat
 * client; a null or unconnected client broadcasts 4098, otherwise MyService is started.
 * callBackSuccess parses a server reply whose model field selects 4097 for loginSuccess, 4098 for
 * loginFail or 4099 for EXIT, each passing the reply body as login_msg.
 */
package com.dorvonor.china.jstx;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.dorvonor.china.MyService;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.mina.ChatClientSupport;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.Tool;

import java.net.InetSocketAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends IntentService {
	
	 private String username;
	 private String password; 

	public LoginService() {
		super("LoginService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		username = SharedPrefereceHelper.getString("username", "");
		password = SharedPrefereceHelper.getString("password", "");
		// The work runs on its own thread, so onHandleIntent returns at once and the connection
		// attempt continues after the handler has finished.
		new Thread(){
				@Override
				public void run() {
					new InetSocketAddress(
							SysConstants.SERVER_IP, SysConstants.MINA_PORT);
					MyMessage loginMsg = new MyMessage();
					loginMsg.setUsername(username);
					loginMsg.setPassword(password);
					loginMsg.setAndroidOrIphone("安卓");
					loginMsg.setVersion(Tool.getVersionCode(LoginService.this));
					loginMsg.setPhoneModel(Build.MODEL);

					loginMsg.setModel("login");// 登录消息
					ChatClientSupport client = AppApplication.getInstance()
							.createChatClient(username, password, loginMsg);
					if ((client == null || !client.isConnect())) {
						// 登陆失败广播
						Intent intent = new Intent();
						intent.setAction("LOGIN_MINA");
						// setPackage limits delivery to receivers inside this app.
						intent.setPackage(getPackageName());
						intent.putExtra("login_mina", 4098);
						sendBroadcast(intent);
					} else {
						// 重新连上: 拉取断线期间的离线消息
						startService(new Intent(LoginService.this, MyService.class));
					}
				}
		}.start();
	}
	
	public void callBackSuccess(Object minabean) {
		Log.v("devlog", "----SplashActivity---" + minabean);
		// Replies whose model is none of the three handled values send no broadcast; a missing
		// model or body throws JSONException, which is only printed.
		try {
			JSONObject jo = new JSONObject(minabean.toString());
			String backstatus = jo.getString("model");

			Message.obtain();
			
			if ("loginSuccess".equals(backstatus)) {
				Log.e("%Loginservice", "Loginservice");
				//登陆后发送广播
				Intent intent = new Intent();
				intent.setAction("LOGIN_MINA");
				intent.setPackage(getPackageName());
				intent.putExtra("login_mina", 4097);
				intent.putExtra("login_msg", jo.get("body").toString());
				sendBroadcast(intent);
				
			}else if ("loginFail".equals(backstatus)) {// 登陆失败
				//登陆失败，发送广播
				Intent intent = new Intent();
				intent.setAction("LOGIN_MINA");
				intent.setPackage(getPackageName());
				intent.putExtra("login_mina", 4098);
				intent.putExtra("login_msg", jo.get("body").toString());
				sendBroadcast(intent);
				
			} else if ("EXIT".equals(backstatus)) {// 在其他设备登录
				//发送广播通知存在别的设备登陆
				Intent intent = new Intent();
				intent.setAction("LOGIN_MINA");
				intent.setPackage(getPackageName());
				intent.putExtra("login_mina", 4099);
				intent.putExtra("login_msg", jo.get("body").toString());
				sendBroadcast(intent);
			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
