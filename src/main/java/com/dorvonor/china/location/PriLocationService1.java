/*
 * Runs a one-shot Baidu location fix on each start. onStartCommand builds or restarts a shared
 * static LocationClient, and MyLocationListener stops and unregisters it on the first callback. A
 * fix is used only when the preference IsFour1 is "true", and that flag is cleared at once, so
 * later fixes are ignored until something sets it again. Failure codes raise a toast and a
 * locationFail broadcast. Otherwise the address and time go to preferences, and isonduty "1" or
 * "2" picks which locationOk1 broadcast is sent, restricted to this package.
 */
package com.dorvonor.china.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

public class PriLocationService1 extends Service{

	
	/**
	 * Static, so it outlives each service instance; null marks the first start in the process.
	 */
	private static LocationClient locationClient = null;
	private MyLocationListener myLocationListener;
	private String isonduty;
	private String IsFour;
	GeoCoder mSearch = null; // 搜索模块
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (locationClient == null) {
			
			SDKInitializer.initialize(this);
			locationClient = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");// 设置坐标类型
			option.setPriority(1);
			// Updates every 5000 ms are requested, but the listener stops the client after the
			// first one, so each start yields one fix.
			option.setScanSpan(5000);
			option.setIsNeedAddress(true);
			locationClient.setLocOption(option);// 设置定位条件

			isonduty = SharedPrefereceHelper.getString("isonduty", "");
			myLocationListener = new MyLocationListener();
			locationClient.registerLocationListener(myLocationListener); // 注册监听函数
			locationClient.start();// 开始定位
			
		} else if (locationClient != null && !locationClient.isStarted()) { // 如果客户端已经停止
			if (myLocationListener == null) {
				myLocationListener = new MyLocationListener();
			}
			// The listener unregisters itself on each fix, so it must be registered again before
			// restarting.
			locationClient.registerLocationListener(myLocationListener);
			locationClient.start();
		}
		return super.onStartCommand(intent, flags, startId);

	}
	
	/**
	 * 监听函数，收到位置后停止定位，保存位置并发送广播
	 */
	public class MyLocationListener implements BDLocationListener {
		private String str;
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			locationClient.stop();
			locationClient.unRegisterLocationListener(myLocationListener);
			// Both flags are read fresh on each fix, so changes made after the service started
			// take effect.
			isonduty = SharedPrefereceHelper.getString("isonduty", "");
			IsFour = SharedPrefereceHelper.getString("IsFour1", "");
			if(IsFour.equals("true")){
			SharedPrefereceHelper.putString("IsFour1", "");
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			String addrStr = location.getAddrStr();
			String time = location.getTime();
			int locType = location.getLocType();

			// These codes count as failure: 161 passes, but 162 through 167 fail, and no address
			// or position is stored.
			if (62 == locType || 63 == locType || 67 == locType
					|| (161 < locType && locType < 168)) {		
				Toast.makeText(PriLocationService1.this, "定位失败，请检查是否打开定位权限！！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setAction("locationFail");
				sendBroadcast(intent);
				return;
			}
			// A missing address, or one holding the text null, is replaced by a fixed failure text
			// in Pic_place and a fixed fallback in Regional.
			if (addrStr == null || addrStr.contains("null")) {
				addrStr = null;
				String placenull = "获取地理位置失败";
				SharedPrefereceHelper.putString("Pic_place", placenull + " "+ time);
				SharedPrefereceHelper.putString("Regional", "北京时间");

			} else {
				SharedPrefereceHelper.putString("Pic_place", addrStr + " "+ time);
				SharedPrefereceHelper.putString("Regional", addrStr);
			}
			// The position is joined as latitude,longitude, so 39.9 and 116.4 give "39.9,116.4".
			// An isonduty other than 1 or 2 sends nothing.
			if ("1".equals(isonduty)) {
				StringBuffer sb = new StringBuffer(256);

				sb.append(latitude + "");
				sb.append(",");
				sb.append(longitude + "");
				str = sb.toString();
				SharedPrefereceHelper.putString("location_1", str);
				Intent intent = new Intent();
				intent.setAction("locationOk1");
				intent.putExtra("addrStr", addrStr);
				intent.putExtra("location_1", str);
				intent.setPackage(getPackageName());
				sendBroadcast(intent);

			} else if ("2".equals(isonduty)) {
				StringBuffer sb = new StringBuffer(256);

				sb.append(latitude + "");
				sb.append(",");
				sb.append(longitude + "");
				str = sb.toString();
				SharedPrefereceHelper.putString("location_1", str);
				Intent intent = new Intent();
				intent.setAction("locationOk1");
				intent.putExtra("addrStr", latitude+"");
				intent.putExtra("location_1", longitude+"");
				intent.putExtra("date", time + "");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);

			}
		}
	}
}
	
	@Override
	public void onDestroy() {
		// Leaves the static client as it is, so a later start reuses it through the else-if
		// branch.
		System.out.println("PriLocationService_destory");
		
		super.onDestroy();
	}

}
