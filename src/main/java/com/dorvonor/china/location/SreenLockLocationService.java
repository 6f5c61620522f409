/*
 * Keeps the CPU awake with a partial wake lock while the service runs, opens the track database
 * and restarts the LocationHelper singleton on every start command. onDestroy undoes these steps:
 * it releases the lock, stops the helper and closes the database.
 */
package com.dorvonor.china.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.PowerManager;

import com.baidu.location.LocationClient;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.TrackDatabaseUtils;

public class SreenLockLocationService extends Service  {

	private SQLiteDatabase mDB;
	private LocationClient mLocationClient;

	private LocationHelper mLocationHelper;

	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Creates and acquires a lock only when this field holds none, so repeated start commands keep
	 * a single lock.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
			wakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
					getClass().getCanonicalName());
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		} 
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			// Cleared so the next acquireWakeLock builds a fresh lock.
			wakeLock = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
		if(mLocationHelper != null){
			mLocationHelper.stop();
			mLocationClient = null;
		}
		if(mDB != null){
			mDB.close();
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		acquireWakeLock();
		mDB = TrackDatabaseUtils.initDatabase(this);
		mLocationHelper = LocationHelper.getInstance(this);
		if(mLocationHelper != null){
			// Stopping first turns each start command into a restart of the helper.
			mLocationHelper.stop();
			mLocationHelper.start();
			SharedPrefereceHelper.getString("userAisinNum", "");
		}
		
		return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
	}
}
