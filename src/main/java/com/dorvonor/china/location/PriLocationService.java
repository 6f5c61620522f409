package com.dorvonor.china.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

/**
 * Takes one Baidu fix per start, stores address and coordinates in preferences, and broadcasts
 * them inside this package.
 */
public class PriLocationService extends Service {
	private static LocationClient locationClient;

	private String isonduty;

	GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	private String IsFour;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Each start replaces the shared static client with a new one that has its own listener.
		if (locationClient != null) {
			locationClient.stop();
		}
		locationClient = new LocationClient(this); // 声明locationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps

		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);

		locationClient.setLocOption(option);
		locationClient.start();

		// Read once per start; a later change reaches the listener only after the service is
		// started again.
		isonduty = SharedPrefereceHelper.getString("isonduty", "");// 1.已出勤2.已考勤
		PriLocationService.MyLocationListener myLocationListener = new MyLocationListener();
		locationClient.registerLocationListener(myLocationListener);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		System.out.println("PriLocationService_destory");
		if (locationClient != null) {
			locationClient.stop();
			locationClient = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	// 百度地图相关
	public class MyLocationListener implements BDLocationListener {
		private String locationText;
		private final LocationClient client = locationClient;

		@Override
		public void onReceiveLocation(BDLocation location) {
			IsFour = SharedPrefereceHelper.getString("IsFour", "true");
			// The flag starts as "true" and is cleared on the first fix, so later callbacks do
			// nothing until something stores "true" again.
			if (IsFour.equals("true")) {
				SharedPrefereceHelper.putString("IsFour", "");

				double mLatitude = location.getLatitude(); // 获取纬度
				double mLongitude = location.getLongitude(); // 获取经度

				String address = location.getAddrStr();
				String time = location.getTime();
				if (address != null) {
					SharedPrefereceHelper.putString("Pic_place", address + " "
							+ time);
					SharedPrefereceHelper.putString("Regional", address);
				} else {
					address = "获取地理位置失败";
					SharedPrefereceHelper.putString("Pic_place", address + " "
							+ time);
					SharedPrefereceHelper.putString("Regional", "北京时间");
				}
				// For "1", addrStr carries the address and location_1 carries "lat,lng".
				if ("1".equals(isonduty)) {
					StringBuffer sb = new StringBuffer(256);
					sb.append("" + mLatitude);
					sb.append(",");
					sb.append("" + mLongitude);
					locationText = sb.toString();

					SharedPrefereceHelper.putString("location_1", locationText);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("locationOk");
					broadcastIntent.setPackage(getPackageName());
					broadcastIntent.putExtra("addrStr", location.getAddrStr());
					broadcastIntent.putExtra("location_1", locationText);
					sendBroadcast(broadcastIntent);
				} else if ("2".equals(isonduty)) {
					StringBuffer sb = new StringBuffer(256);
					sb.append("" + mLatitude);
					sb.append(",");
					sb.append("" + mLongitude);
					locationText = sb.toString();

					SharedPrefereceHelper.putString("location_1", locationText);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("locationOk");
					broadcastIntent.setPackage(getPackageName());
					// For "2", the extras carry latitude in addrStr and longitude in location_1,
					// so receivers must read them by that split.
					broadcastIntent.putExtra("addrStr", mLatitude + "");
					broadcastIntent.putExtra("location_1", mLongitude + "");
					broadcastIntent.putExtra("date", time + "");
					sendBroadcast(broadcastIntent);
				}
				client.stop();

			}

		}
	}

}
