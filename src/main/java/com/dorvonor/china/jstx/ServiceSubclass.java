/*
 * Runs as a started service that turns intents carrying "msg" and "type" extras into prompts for
 * the user. A "system" intent shows an authorization dialog over other apps, and a "joincircle"
 * intent shows either a toast or a status-bar notification about a request to join a group.
 * Accepting the dialog posts the user's number through NBRequest with m_handler as the reply
 * target. The reply therefore comes back to the handler built in onCreate, which passes the
 * finished request to parseResponse, so onCreate must run before any request is sent. onBind
 * returns null, so clients cannot bind to it.
 */
package com.dorvonor.china.jstx;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.CircleCheckApply;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.SysConstants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSubclass extends Service {
	/**
	 * Created in onCreate with the looper of the thread running onCreate, and given to NBRequest
	 * as the target for its reply.
	 */
	private Handler m_handler;
	private String[] params=null;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("---> Service onCreate()");
        m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				switch (msg.what) {
				// A RESPONSE_SUCCESS message carries the finished NBRequest in obj. A null obj only
				// shows a failure toast.
				case SysConstants.RESPONSE_SUCCESS:
					NBRequest request = (NBRequest) msg.obj;
					if (null == request) {
						Toast.makeText(ServiceSubclass.this, "授权失败", Toast.LENGTH_LONG).show();
						return;
					}
					DebugLog.logi("jstxActivity--->url: " + request.getUrl() + ",m_requestTag: " + request.getRequestTag());
					parseResponse(request);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		System.out.println("---> Service onStart()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("---> Service onStartCommand()");
		// A null intent can arrive when the system restarts the service; no prompt is built then.
		if(intent==null){
			return super.onStartCommand(intent, flags, startId);
		}
		final String mag=intent.getStringExtra("msg");
		final String type=intent.getStringExtra("type");
		AlertDialog.Builder builder =new AlertDialog.Builder(this.getApplicationContext());
		// Back presses and touches outside cannot dismiss the dialog, so the user has to pick a
		// button.
		builder.setCancelable(false);
		if("system".equals(type)){
			builder.setTitle("授权");
			builder.setMessage(mag);
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("授权", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HashMap<String, String> data=new HashMap<String, String>();
					// The user number is read from AppApplication when the button is clicked, not
					// when the dialog is built.
					data.put("userAisinNum", AppApplication.getIUserVo().getUserAisinNum());
					
					NBRequest nbRequest = new NBRequest();
					nbRequest.setUrl("user/agreePullApply.ctl");
					// Because m_handler is passed here, the outcome is handled by the handler made
					// in onCreate.
					nbRequest.sendRequest(m_handler, "user/agreePullApply.ctl", data, "POST","JSON");
				}
			});
			// A service has no window to hang the dialog on, so it is shown over other apps.
			AlertDialog dialog = builder.create();
			// From Android O (API 26) apps must use TYPE_APPLICATION_OVERLAY, and older versions
			// use TYPE_SYSTEM_ALERT; both types need the overlay permission.
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.show();
		}else if("exit".equals(type)){
			builder.setTitle("提示");
			builder.setMessage(mag);
			builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}else if("joincircle".equals(type)){
			// A messageType of "1" only toasts the msg text; any other value, null included, leads
			// to a notification that opens CircleCheckApply for the group.
			String messageType=intent.getStringExtra("messageType");
			String[] params=null;
			try {
				// A null msg makes split throw, and the empty catch leaves params null.
				params=mag.split(";");
			} catch (Exception e) {
			}
			
			try {
				// A present content extra replaces the msg split; a missing one throws, and the
				// earlier value stays.
				params=intent.getStringExtra("content").split(";");
			} catch (Exception e) {
			}
			if("1".equals(messageType)){
				Toast.makeText(getApplicationContext(), mag, Toast.LENGTH_LONG).show();
			}else{
				try {
					// msg is split again here, and when present it takes over from content.
					params=intent.getStringExtra("msg").split(";");
				} catch (Exception e) {
				}
				String groupid=intent.getStringExtra("groupid");
				Intent intent2=new Intent(getApplicationContext(), CircleCheckApply.class);
				intent2.putExtra("CircleID", groupid);
				// At least three fields are needed: msg "G;x;F" gives params[0] "G" as the group
				// and params[2] "F" as the friend in the text.
				if(params!=null&&params.length>2){
					sendPushNotification(0, "您的好友"+params[2]+",申请加入你的群："+params[0], intent2);
				}
			}
		}
		
	    return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * A null body or a body without "code" is ignored. getString also turns a numeric code into
	 * text, so 0 and "0" both match the "0" test.
	 */
	public void parseResponse(NBRequest request) {
		JSONObject jsonObj = request.getJSONObject();
		String code;
		try {
			if (null != jsonObj && jsonObj.has("code")) {
				code = jsonObj.getString("code");
				if ("0".equals(code)) {
					
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts a notification under id that opens the given intent when tapped; a later call with the
	 * same id replaces it.
	 */
	private void sendPushNotification(int id, String cont,Intent intent) {
		NotificationManager addFriendNotifManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification addNotif = new Notification();
		// Together with FLAG_AUTO_CANCEL below, the notification survives a clear-all but is
		// removed once tapped.
		addNotif.flags = addNotif.flags|Notification.FLAG_NO_CLEAR;
		// NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TOP
		// removes the activities above an existing copy of the target.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		addNotif.icon = R.drawable.aisin_icon;
		addNotif.tickerText = cont;
		// With fixed request code 2 and FLAG_UPDATE_CURRENT, every call shares one PendingIntent
		// whose extras each call overwrites.
		PendingIntent ntPendIntent = PendingIntent.getActivity(getApplicationContext(), 2, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		addNotif.defaults |= Notification.DEFAULT_SOUND;
		addNotif.defaults |= Notification.DEFAULT_VIBRATE;
		addNotif.defaults |= Notification.DEFAULT_LIGHTS;
		addNotif.flags |= Notification.FLAG_AUTO_CANCEL;
		String messageTitle="回头客商务平台";
		addNotif.setLatestEventInfo(getApplicationContext(),
				messageTitle, cont,ntPendIntent);
		addNotif.contentIntent = ntPendIntent;
		addFriendNotifManager.notify(id, addNotif);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("---> Service onDestroy()");
	}
}
