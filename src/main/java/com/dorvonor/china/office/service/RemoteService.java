/*
 * Each start checks two stored flags. When "mrtc" is "yes", the timed chat-server reconnect is
 * re-armed. When "loginsuccess" is true, both location services are started. START_STICKY asks the
 * system to restart the service after it is killed. Binding is not supported.
 */
package com.dorvonor.china.office.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorvonor.china.jstx.broadcast.ReConnectMinaAlarmManager;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.location.NewLocationService;
import com.dorvonor.china.location.SreenLockLocationService;

/**
 * 常驻服务：系统回收后自动重启（START_STICKY），已登录时恢复聊天服务器的定时重连；
 * 登录成功后每次启动（JobHandleServer 每 15 分钟）开启轨迹定位并上报一次轨迹
 */
public class RemoteService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the exact text "yes" re-arms the reconnect; a missing value reads as "".
		if ("yes".equals(SharedPrefereceHelper.getString("mrtc", ""))) {
			ReConnectMinaAlarmManager.startPendingIntent(getApplicationContext());
		}
		// Before a successful login neither location service is started.
		if (SharedPrefereceHelper.getBoolean("loginsuccess", false)) {
			startService(new Intent(this, SreenLockLocationService.class));
			startService(new Intent(this, NewLocationService.class));
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A null binder means clients can only start this service, not bind to it.
		return null;
	}
}
