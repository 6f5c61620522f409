package com.dorvonor.china.office.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorvonor.china.jstx.broadcast.ReConnectMinaAlarmManager;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

/**
 * 常驻服务：系统回收后自动重启（START_STICKY），已登录时恢复聊天服务器的定时重连
 */
public class RemoteService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ("yes".equals(SharedPrefereceHelper.getString("mrtc", ""))) {
			ReConnectMinaAlarmManager.startPendingIntent(getApplicationContext());
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
