package com.dorvonor.china.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.network.HttpConnectNet1;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.TrackBean;
import com.dorvonor.china.jstx.tools.TrackDatabaseUtils;
import com.dorvonor.china.jstx.tools.TrackHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started service that, on each start, holds a partial wake lock, stamps the exit time every 10
 * seconds and, for a salesman, uploads today's queued track rows plus the latest fix after 30
 * seconds, then stops itself.
 */
public class NewLocationService extends Service {
	private Intent service;

	private PowerManager.WakeLock wakeLock;

	private SQLiteDatabase mDB;
	private String userID;
	private boolean needToTime = true;

	// 保存网络获取的数据
	private String m_Body;

	// 记录网络请求是否出错
	private String m_error = null;

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		acquireWakeLock();

		mDB = TrackDatabaseUtils.initDatabase(this); // 数据库实例

		final Handler timeHandler = new Handler();

		// 每10秒记录一次当前时间作为退出时间
		timeHandler.post(new Runnable() {
			public void run() {
				if (needToTime) {
					TrackHelper time = new TrackHelper();
					String currentTime = time.getCurrentTime();
					SharedPrefereceHelper.putString("exitTime", currentTime);
					timeHandler.postDelayed(this, 10 * 1000);
				}
			}
		});

		SharedPrefereceHelper.getBoolean("loginsuccess", false);

		// isSaleman stays true until a server reply with "o" equal to 0 stores "isNotsalesman",
		// after which a start records and uploads nothing and stops the service again.
		if (isSaleman()) {// 如果是销售员 则上报未发送成功的数据
			saveNetError();

			userID = SharedPrefereceHelper.getString("userAisinNum", "");

			// userID and the error row are set up first; the upload reads both from preferences
			// and mDB once the 30-second delay ends.
			startLocation();
		} else {
			stopSelf();
		}

		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
		// Clearing the flag ends the exit-time chain at its next tick; the pending Runnable is not
		// removed.
		needToTime = false;
		Log.e("%onDestroy", "onDestroy");
		if (mDB != null) {
			mDB.close();
		}
	}

	private void acquireWakeLock() {
		// Only one lock per instance; later starts reuse it, and a single release in onDestroy
		// frees it.
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm
					.newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK
									| PowerManager.ON_AFTER_RELEASE,
							this.getClass().getCanonicalName());
			if (null != wakeLock) {
				wakeLock.acquire();
			}
		}
	}

	// 释放设备电源锁
	private void releaseWakeLock() {
		// A lock that is no longer held is left alone, since release on it would throw.
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private void saveNetError() {

		String userID = SharedPrefereceHelper.getString("userAisinNum", "");

		TrackHelper helper = new TrackHelper();

		// Only a logged-in user with no connected network gets a row, flagged "1" with the
		// no_net_error remark, which the upload later selects by that remark.
		if (!"".equals(userID)) {// 已登录
			if (!this.hasInternet(this)) {// 无网络
				TrackBean trackBean = new TrackBean(userID, "", "",
						helper.getCurrentTime(), "1",
						getString(R.string.no_net_error));
				TrackDatabaseUtils.insertData(mDB, trackBean);
			}
		}
	}

	public boolean hasInternet(Context paramContext) {
		ConnectivityManager cm = (ConnectivityManager) paramContext
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		} else
			return false;

	}

	public boolean isSreenOn() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();

		return isScreenOn;
	}

	// 延时30秒后上报轨迹数据
	private void startLocation() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				new Myasyn().execute();
			}
		}, 30 * 1000);

	}

	/**
	 * One upload pass: gathers queued rows, posts them with the current point, prunes the table
	 * from the reply, then stops the service.
	 */
	public class Myasyn extends AsyncTask<String, Integer, String> {
		private HttpConnectNet1 httpRequest;
		private ArrayList<TrackBean> mSelectNonetData;
		private ArrayList<TrackBean> mSelectExitData;
		private ArrayList<TrackBean> mSelectHasNetData;
		private JSONArray jsonArray;

		@Override
		protected String doInBackground(String... params) {

			try {
				TrackHelper helper = new TrackHelper();

				String lat = SharedPrefereceHelper.getString(
						"LOCATION_INSTANCE_LATITUDE", ""); // 获取纬度
				String lng = SharedPrefereceHelper.getString(
						"LOCATION_INSTANCE_LONGITUDE", ""); // 获取经度
				String personalNo = SharedPrefereceHelper.getString(
						"userAisinNum", "");// 获取用户名
				boolean isFirst = SharedPrefereceHelper.getBoolean(
						"ISFIRSTSTARTAPPLICATION", true);

				if (isSaleman()) {
					// Rows are grouped by remark text, so a row whose remark matches none of these
					// three strings is never sent or pruned here.
					mSelectNonetData = TrackDatabaseUtils.selectData(mDB,
							getString(R.string.no_net_error));
					mSelectExitData = TrackDatabaseUtils.selectData(mDB,
							getString(R.string.exit_application));
					mSelectHasNetData = TrackDatabaseUtils.selectData(mDB,
							getString(R.string.has_net));

					jsonArray = new JSONArray();

					if (mSelectNonetData != null && mSelectNonetData.size() > 0) {
						for (int i = 0; i < mSelectNonetData.size(); i++) {
							try {
								JSONObject mJSONObject = new JSONObject();
								//将数据添加到json数据中

								mJSONObject.put("personalNo",
										mSelectNonetData.get(i).userID);
								mJSONObject.put("lng",
										mSelectNonetData.get(i).longitude);
								mJSONObject.put("lat",
										mSelectNonetData.get(i).latitude);
								String creatAt = mSelectNonetData.get(i).creatAt;
								mJSONObject.put("date", creatAt);
								mJSONObject.put("note",
										mSelectNonetData.get(i).remark);
								mJSONObject
										.put("mark", mSelectNonetData.get(i).flag);

								// Only rows dated today are sent. Older rows are deleted by user,
								// remark and time; rows with no time are deleted by remark alone.
								if (!"".equals(creatAt)) {
									if (helper.isCurrentDayData(creatAt)) {
										jsonArray.put(mJSONObject);
									} else {// 删除时间小于当前时间数据
										TrackDatabaseUtils.deleteYesterdayData(
												mDB,
												mSelectNonetData.get(i).userID,
												mSelectNonetData.get(i).remark,
												mSelectNonetData.get(i).creatAt);
									}
								} else {
									TrackDatabaseUtils.deleteYesterdayData(mDB,
											"", mSelectNonetData.get(i).remark,
											"");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					if (mSelectExitData != null && mSelectExitData.size() > 0) {
						for (int i = 0; i < mSelectExitData.size(); i++) {
							try {
								JSONObject mJSONObject = new JSONObject();
								//将数据添加到json数据中

								mJSONObject.put("personalNo",
										mSelectExitData.get(i).userID);
								mJSONObject.put("lng",
										mSelectExitData.get(i).longitude);
								mJSONObject.put("lat",
										mSelectExitData.get(i).latitude);
								String creatAt = mSelectExitData.get(i).creatAt;
								mJSONObject.put("date", creatAt);
								mJSONObject
										.put("note", mSelectExitData.get(i).remark);
								mJSONObject
										.put("mark", mSelectExitData.get(i).flag);

								if (!"".equals(creatAt)) {
									if (helper.isCurrentDayData(creatAt)) {
										jsonArray.put(mJSONObject);
									} else {// 删除时间小于当前时间数据
										TrackDatabaseUtils.deleteYesterdayData(
												mDB,
												mSelectExitData.get(i).userID,
												mSelectExitData.get(i).remark,
												mSelectExitData.get(i).creatAt);
									}
								} else {
									TrackDatabaseUtils.deleteYesterdayData(mDB,
											"", mSelectExitData.get(i).remark,
											"");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					if (mSelectHasNetData != null && mSelectHasNetData.size() > 0) {
						for (int i = 0; i < mSelectHasNetData.size(); i++) {
							try {
								JSONObject mJSONObject = new JSONObject();
								//将数据添加到json数据中

								mJSONObject.put("personalNo",
										mSelectHasNetData.get(i).userID);
								mJSONObject.put("lng",
										mSelectHasNetData.get(i).longitude);
								mJSONObject.put("lat",
										mSelectHasNetData.get(i).latitude);
								String creatAt = mSelectHasNetData.get(i).creatAt;
								mJSONObject.put("date", creatAt);
								mJSONObject
										.put("note", mSelectHasNetData.get(i).remark);
								mJSONObject
										.put("mark", mSelectHasNetData.get(i).flag);

								if (!"".equals(creatAt)) {
									if (helper.isCurrentDayData(creatAt)) {
										jsonArray.put(mJSONObject);
									} else {// 删除时间小于当前时间数据
										TrackDatabaseUtils.deleteYesterdayData(
												mDB,
												mSelectHasNetData.get(i).userID,
												mSelectHasNetData.get(i).remark,
												mSelectHasNetData.get(i).creatAt);
									}
								} else {
									TrackDatabaseUtils.deleteYesterdayData(mDB,
											"",
											mSelectHasNetData.get(i).remark, "");
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					HashMap<String, Object> map = new HashMap<String, Object>();

					// The start_application note is sent only on the first pass after install;
					// later passes send a plain point with mark "0".
					if (isFirst) {
						SharedPrefereceHelper.putString(
								"ISFIRSTSTARTAPPLICATION", false);

						map.put("lat", lat);
						map.put("lng", lng);
						map.put("mark", "0");
						map.put("note", getString(R.string.start_application)); // 启动应用
					} else {
						map.put("lat", lat);
						map.put("lng", lng);
						map.put("mark", "0");// 正常打点
					}

					TrackHelper helper2 = new TrackHelper();
					String time = helper2.getCurrentTime();
					map.put("date", time); // 获取的时间
					map.put("personalNo", personalNo);
					map.put("json", jsonArray);
					Log.e("%", helper2.getCurrentTime() + map.toString());
					// The stored fix is cleared before the request, whatever its outcome, so the
					// next pass sends empty lat and lng unless a new fix arrives.
					SharedPrefereceHelper.putString(
							"LOCATION_INSTANCE_LATITUDE", "");
					SharedPrefereceHelper.putString(
							"LOCATION_INSTANCE_LONGITUDE", "");

					try {
						httpRequest = new HttpConnectNet1();
						httpRequest.openHttp("/app/Trajectorys/insert.htk", map,
								"POST", 1000 * 20);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String err = httpRequest.getError();
					if (err == null) {
						if (httpRequest.getResponseBody() != null) {
							String respstr = httpRequest.getResponseBody();

							try {
								JSONObject mJSONObject = new JSONObject(respstr);
								// Any reply carrying "o" deletes this user's rows, whatever its
								// value; only 0 also marks the user as not a salesman.
								if (mJSONObject.has("o")) {
									int o = mJSONObject.getInt("o");

									if (o == 0) {
										SharedPrefereceHelper.putString(
												"isNotsalesman", "0"); // 代表不是销售员
									}

									TrackDatabaseUtils.deleteData(mDB, personalNo);
								}

								if (mJSONObject.has("success")) {
									boolean mFlag = mJSONObject
											.getBoolean("success");

									// On success every remaining row is deleted, not only the rows
									// just sent.
									if (mFlag) {
										if (TrackDatabaseUtils.selectData(mDB)) {
											TrackDatabaseUtils.deleteData(mDB);
										}
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}

			} catch (Exception e) {
			}
			// Runs last, even after an exception, so onDestroy closes mDB and releases the wake
			// lock only after this thread is done with them.
			stopService(new Intent(NewLocationService.this,
					NewLocationService.class));
			return null;
		}
	}

	private boolean isSaleman() {

		String isNotsalesman = SharedPrefereceHelper.getString(
				"isNotsalesman", "");
		// An unset or empty flag counts as salesman; any other stored value, such as "0", does
		// not.
		if ("".equals(isNotsalesman)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 发送一个POST请求
	 * 
	 * @param contentHashMap
	 *            参数串
	 * @param method
	 *            请求方法POST或"GET"
	 * @param timeOut
	 *            超时时间
	 */
	private void sendPostRequestByUC(HashMap<?, ?> contentHashMap,
			String method, int timeOut) {
		DebugLog.logi("------------- sendPostRequestByUC ------------");

		try {

			URL url = new URL("http://tracking.example:2733/server/app/Trajectorys/insert.htk");
			HttpURLConnection con = null;

			con = (HttpURLConnection) url.openConnection();

			con.setDoOutput(true);
			con.setDoInput(true);

			con.setRequestMethod(method);
			con.setUseCaches(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Accept-Encoding", "gzip,deflate");
			con.addRequestProperty("Cookie",
					" =" + AppApplication.getKey());
			con.addRequestProperty("Cookie",
					"="
							+ SharedPrefereceHelper.getString(
									"", ""));
			con.addRequestProperty("Cookie",
					"="
							+ SharedPrefereceHelper.getString(
									"", ""));
			con.addRequestProperty("Accept", "*/*;version=1.0.0");
			con.setConnectTimeout(timeOut);
			con.setReadTimeout(timeOut);

			DebugLog.logi("Cookie=="
					+ SharedPrefereceHelper.getString(
							"", ""));
			DebugLog.logi("Cookie=="
					+ SharedPrefereceHelper.getString(
							"", ""));
			DebugLog.logi("Accept=*/*;version=1.0.0");

			con.setRequestProperty("accept", "application/json");// 返回json格式

			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			DebugLog.logi("+++++++++++++ sendPostRequest start ++++++++++++++");
			con.connect();
			// 发送数据
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					con.getOutputStream(), "UTF-8"));

			out.write(getFormString(contentHashMap).toString());

			out.flush();
			out.close(); // flush and close

			// 取得返回的数据
			InputStream _stream = con.getInputStream();

			// The body is read line by line and joined without line breaks.
			String _content = con.getRequestProperty("Content-Encoding");
			if ((_content != null)
					&& (_content.toLowerCase().indexOf("gzip") > -1)) {
				_stream = new GZIPInputStream(_stream);
			}
			BufferedReader _r = new BufferedReader(new InputStreamReader(
					_stream));
			StringBuilder sb = new StringBuilder();

			String rep = null;

			// 循环接收数据 直到结束
			while ((rep = _r.readLine()) != null) {

				sb.append(rep);
			}
			_r.close();

			// 保存返回数据至BODY
			con.getResponseCode();
			m_Body = sb.toString();

			con.disconnect();

			DebugLog.logd(m_Body);
			DebugLog.logd("+++++++++++++ Request Receive End +++++++++++++");

		} catch (MalformedURLException e) {

			e.printStackTrace();
		}

		catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (IOException e) {

			// Any I/O failure, timeouts included, leaves m_Body unchanged and stores isTimeout as
			// "true".
			m_error = "message is content fail";
			DebugLog.loge("Request err:" + e.getMessage());

			e.printStackTrace();

			SharedPrefereceHelper httprequest = new SharedPrefereceHelper();
			httprequest.putString("isTimeout", "true");
		}

		if (m_error == null) {

		}
	}

	// 根据Map在绑定上参数
	private StringBuffer getFormString(HashMap<?, ?> formMap) {
		// Values are written as-is, not URL-encoded. Example: {a=1, b=null} gives "a=1&b=", in
		// HashMap order.
		StringBuffer formBuffer = new StringBuffer("");

		for (@SuppressWarnings("rawtypes")
		Iterator i = formMap.entrySet().iterator(); i.hasNext();) {
			@SuppressWarnings("rawtypes")
			Map.Entry e = (Map.Entry) i.next();

			Object key = e.getKey();
			Object value = e.getValue();

			if (value != null) {
				formBuffer = formBuffer.append(key.toString() + "=").append(
						value.toString() + "&");
				DebugLog.logi(key.toString() + "=\"" + value.toString() + "\"");
			} else {
				formBuffer = formBuffer.append(key.toString() + "=").append("&");
				DebugLog.logi(key.toString() + "= null");
			}
		}
		// Drops the trailing "&"; the map must not be empty, since deleteCharAt(-1) throws.
		formBuffer.deleteCharAt(formBuffer.length() - 1);

		return formBuffer;
	}
}
