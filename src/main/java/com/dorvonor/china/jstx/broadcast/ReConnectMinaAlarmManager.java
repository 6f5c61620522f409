/*
 * Schedules and cancels a repeating alarm that wakes the device. Both public methods build the
 * PendingIntent the same way, so the cancel finds the alarm that start set.
 */
package com.dorvonor.china.jstx.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dorvonor.china.jstx.LoginService;

/**
 * 聊天服务器的定时重连：每隔一段时间启动 LoginService，用记住的账号重新登录 MINA
 */
public class ReConnectMinaAlarmManager {
	/**
	 * 5 × 60 × 1000 = 300000 ms, five minutes, used both as the delay before the first firing and
	 * as the repeat period.
	 */
	private static final long INTERVAL = 5 * 60 * 1000;

	private static PendingIntent getPendingIntent(Context context) {
		// Request code 0 and an Intent with no extras give an equal PendingIntent on each call, so
		// a second setRepeating replaces the first alarm rather than adding one.
		return PendingIntent.getService(context, 0, new Intent(context, LoginService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void startPendingIntent(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL,
				INTERVAL, getPendingIntent(context));
	}

	public static void stopPendingIntent(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getPendingIntent(context));
	}
}
