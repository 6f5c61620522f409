/*
 * Keeps the newest usable position fix in the shared preferences. A single LocationClient, built
 * once through getInstance, reports to onReceiveLocation at the set interval between start and
 * stop. Each fix that passes isNormalLocation overwrites LOCATION_INSTANCE_LATITUDE and
 * LOCATION_INSTANCE_LONGITUDE as strings.
 */
package com.dorvonor.china.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

/**
 * 轨迹定位: 把每次有效的定位存为 LOCATION_INSTANCE_LATITUDE / LOCATION_INSTANCE_LONGITUDE,
 * 供轨迹上传与退出记录读取。
 */
public class LocationHelper implements BDLocationListener {

	/**
	 * Created on the first getInstance call; later calls ignore their context.
	 */
	private static LocationHelper instance;
	private final LocationClient mLocationClient;

	private LocationHelper(Context context) {
		// The application context, so the long-lived client holds no activity.
		mLocationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 60000 ms, once a minute.
		option.setScanSpan(60000);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(this);
	}

	public static synchronized LocationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LocationHelper(context);
		}
		return instance;
	}

	public void start() {
		mLocationClient.start();
	}

	public void stop() {
		mLocationClient.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		String latitude = String.valueOf(location.getLatitude());
		String longitude = String.valueOf(location.getLongitude());
		// A rejected fix leaves the last stored one in place.
		if (isNormalLocation(latitude, longitude)) {
			SharedPrefereceHelper.putString("LOCATION_INSTANCE_LATITUDE", latitude);
			SharedPrefereceHelper.putString("LOCATION_INSTANCE_LONGITUDE", longitude);
		}
	}

	/**
	 * 有效的坐标: 两个都是数, 不为0, 不是科学计数法 (定位失败时的极小值), 在经纬度范围内。
	 */
	public static boolean isNormalLocation(String latitude, String longitude) {
		try {
			double lat = Double.parseDouble(latitude);
			double lng = Double.parseDouble(longitude);
			// Passes "39.9" and "116.4"; rejects "0.0", "1.0E-4" (String.valueOf writes small
			// values this way) and a latitude of "95.0".
			return lat != 0 && lng != 0 && !latitude.contains("E") && !longitude.contains("E")
					&& Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
