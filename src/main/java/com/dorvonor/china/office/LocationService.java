/*
 * Runs as a started Android service that collects a short burst of Baidu location fixes, averages
 * four usable ones, and uploads the result together with queued track records. onStartCommand does
 * one of two things. If the static locationTime shows an upload began less than ten minutes ago,
 * it stops at once. Otherwise it logs an offline record and starts a LocationClient whose
 * MyLocationListener adds each fix into the shared fields lat, lon, pot and sumTime. Once four
 * fixes are averaged, the position goes to shared preferences and searchCardRequest, and, when
 * online, to the Myasyn task, which posts it with today's stored track rows from mDB. The service
 * stops itself when the callback limit is hit, when there is no network, or when the upload task
 * finishes.
 */
package com.dorvonor.china.office;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.HttpConnectNet1;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.tools.TrackBean;
import com.dorvonor.china.jstx.tools.TrackDatabaseUtils;
import com.dorvonor.china.jstx.tools.TrackHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service implements
        OnGetGeoCoderResultListener {

    /**
     * Opened in onCreate and shared by saveNetError, the Myasyn worker thread and onPostExecute;
     * closed in onDestroy.
     */
    private SQLiteDatabase mDB;
    /**
     * Both are replaced on each start that passes the ten-minute check; the old pair is stopped
     * and unregistered first.
     */
    private MyLocationListener myListener;
    private LocationClient mLocClient;

    /**
     * Captured in onStartCommand and read later by Myasyn to decide whether this upload clears the
     * on-duty flag.
     */
    private String isonduty;
    /**
     * Running sums of accepted latitudes and longitudes; divided by 4 once pot reaches 4.
     */
    private double lat;
    private double lon;
    /**
     * Counts accepted fixes only, so it can lag behind sumTime.
     */
    private int pot = 0;

    /**
     * Counts every callback that passes the limit check, including null or rejected locations.
     */
    private int sumTime = 0;
    private int MaxTime = 15;

    /**
     * Static so other code can test it without binding; true from the first onStartCommand until
     * onDestroy.
     */
    public static boolean isLive = false;
    /**
     * Static, so it outlives a single service instance within the process; at 0 the first start
     * always passes the ten-minute check.
     */
    public static long locationTime = 0;
    /**
     * 10 * 60 * 1000 = 600000 milliseconds.
     */
    private static final long TEN_MIN_TIME_MILLIS = 10*60*1000;

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(
            final ReverseGeoCodeResult reverseGeoCodeResult) {


    }

    @Override
    public void onCreate() {
        // Opened before any onStartCommand runs, so saveNetError can use mDB on the first start.
        mDB = TrackDatabaseUtils.initDatabase(getApplicationContext());
        super.onCreate();
    }

    private String str;

    PowerManager.WakeLock mWakeLock;

    /**
     * 距上次定位不足十分钟则直接停止，否则开始定位
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {




        // Set even when the service is about to stop itself right away; it drops back only in
        // onDestroy.
        isLive = true;
        // Example: if locationTime is 1,000,000 and now is 1,500,000, then 1,500,000 < 1,600,000
        // and the service stops without locating.
        if (System.currentTimeMillis() < locationTime+TEN_MIN_TIME_MILLIS){
            stopSelf();
        } else {

            // saveNetError writes an offline record only if login succeeded, a user ID is stored
            // and there is no internet.
            boolean loginsuccess = SharedPrefereceHelper.getBoolean("loginsuccess", false);
            saveNetError(loginsuccess);
            isonduty = SharedPrefereceHelper.getString("isonduty", "");


            // A second start on the same instance would otherwise leave the earlier client running
            // and feeding callbacks.
            if (mLocClient != null) {
                mLocClient.stop();
                mLocClient.unRegisterLocationListener(myListener);
            }
            myListener = new MyLocationListener();
            mLocClient = new LocationClient(this);

            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            option.setCoorType("bd09ll"); // 设置坐标类型
            option.setPriority(1); // 设置定位优先级
            option.setIsNeedAddress(true);
            // A scan span of 5000 ms makes the client report repeatedly, about every five seconds,
            // so the twelve-callback limit ends a run roughly 55 seconds after the first report.
            option.setScanSpan(5000);
            mLocClient.setLocOption(option);
            // The listener is registered before start() so it is in place when reports begin.
            mLocClient.registerLocationListener(myListener);
            mLocClient.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The check runs before the increment, so the client is stopped on the twelfth
            // callback, when sumTime is 11. That callback is not processed further.
            if (sumTime > 10) {
                mLocClient.stop();
                mLocClient.unRegisterLocationListener(myListener);
                LocationService.this.stopSelf();
                return;
            }

            // Counted before the null and latitude checks, so empty or rejected reports still use
            // up the twelve-callback budget.
            sumTime++;
            if (location != null) {
                double y = location.getLatitude();
                double x = location.getLongitude();
                // Any latitude below 1e-5, including zero and every negative value, is dropped
                // without touching the sums or pot.
                if(y <1e-5){
                    return;
                }
                lat = lat + y;
                lon = lon + x;
                pot++;


                System.out.println("aaaaaaaaaaaa" + y + "  " + x);

                System.out.println("bbbbbbbbbbbb" + lat + "  " + lon);
                LatLng latLng = new LatLng(y, x);
                // 取四次定位的平均值
                if (pot == 4) {
                    // Stopped before averaging so no later report changes pot or the sums.
                    mLocClient.stop();
                    mLocClient.unRegisterLocationListener(myListener);
                    // Example: latitudes 31.20, 31.22, 31.21 and 31.21 sum to 124.84, and 124.84 /
                    // 4 = 31.21.
                    lat = lat / 4;
                    lon = lon / 4;
                    // Stored as Double.toString strings; Myasyn falls back to these keys when it
                    // is not given two parameters.
                    SharedPrefereceHelper.putString("latitude", lat
                            + "");
                    SharedPrefereceHelper.putString("longitude", lon
                            + "");
                    //纬经度的发送
                    searchCardRequest(lat, lon);
                    if (Tool.hasInternet(getApplicationContext())) {
                        // Set only here, before the upload begins, so the ten-minute check counts
                        // from the upload attempt whether or not it succeeds.
                        locationTime = System.currentTimeMillis();
                        new Myasyn().execute(String.valueOf(lat),
                                    String.valueOf(lon));
                    } else {
                        // No upload is made and locationTime is left unchanged, so the next start
                        // locates again.
                        stopSelf();

                    }
                }
            }
        }

    }

    /**
     * Queues an offline marker row in mDB that Myasyn later sends with the other stored rows.
     */
    private void saveNetError(boolean loginsuccess) {
         // mDB can be closed by onDestroy, so it is reopened before inserting.
         if (!mDB.isOpen()) {
             mDB = TrackDatabaseUtils.initDatabase(LocationService.this);
         }
         String userID = SharedPrefereceHelper.getString("userAisinNum", "");
         TrackHelper trackHelper = new TrackHelper();

         if (!"".equals(userID) && !Tool.hasInternet(LocationService.this)&& loginsuccess) {
             // The row carries the user ID, the current time and the no_net_error remark, which is
             // what Myasyn selects on.
             TrackBean trackBean = new TrackBean(userID,
                     "", "", trackHelper.getCurrentTime(), "1",
                     getString(R.string.no_net_error));
             TrackDatabaseUtils.insertData(mDB, trackBean);
         }
     }

    /**
     * doInBackground builds and posts the request on a worker thread; onPostExecute handles the
     * reply on the main thread and stops the service.
     */
    public class Myasyn extends AsyncTask<String, Integer, String> {

         private HttpConnectNet1 httpRequest;

        private JSONArray jsonArray;
        private ArrayList<TrackBean> mSelectNonetData;
        private ArrayList<TrackBean> mSelectHasNetData;

        private ArrayList<TrackBean> mSelectExitData;


         @SuppressWarnings("static-access")
        @Override
        protected String doInBackground(String... params) {

            System.out.println("定位开始发送");
            mLocClient.stop();
             String latitude,longitude;
             // The listener always passes two strings; the stored preferences are used only if a
             // caller passes a different count.
             if (params.length==2){
                 latitude = params[0];
                 longitude = params[1];
             }else{
                 latitude = SharedPrefereceHelper.getString("latitude", "");
                 longitude = SharedPrefereceHelper.getString("longitude", "");
             }

            String userID = SharedPrefereceHelper.getString("userAisinNum", "");
            TrackHelper trackHelper = new TrackHelper();

            // Rows are fetched by remark text, so each query returns only rows written with that
            // exact string.
            mSelectNonetData = TrackDatabaseUtils.selectData(
                    mDB, getString(R.string.no_net_error));
            mSelectExitData = TrackDatabaseUtils.selectData(
                    mDB, getString(R.string.exit_application));
            mSelectHasNetData = TrackDatabaseUtils.selectData(
                    mDB, getString(R.string.has_net));
            // Kept rows are appended in this order: no-net rows, then exit rows, then has-net
            // rows.
            jsonArray = new JSONArray();
            boolean isFirstStartApplication = SharedPrefereceHelper
                    .getBoolean("ISFIRSTSTARTAPPLICATION", true);
            if (mSelectNonetData != null && mSelectNonetData.size() > 0) {
                for (int i = 0; i < mSelectNonetData.size(); i++) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("personalNo",
                                mSelectNonetData.get(i).userID);
                        jsonObject.put("lng",
                                mSelectNonetData.get(i).longitude);
                        jsonObject.put("lat",
                                mSelectNonetData.get(i).latitude);
                        String creatAt = mSelectNonetData
                                .get(i).creatAt;
                        jsonObject.put("date", creatAt);
                        jsonObject.put("note",
                                mSelectNonetData.get(i).remark);
                        jsonObject.put("mark",
                                mSelectNonetData.get(i).flag);
                        // Only rows dated today are sent. Rows from another day are deleted by
                        // user, remark and time, and undated rows are deleted by remark alone.
                        // Sent rows remain in the table until onPostExecute sees success.
                        if (!"".equals(creatAt)) {
                            if (trackHelper.isCurrentDayData(creatAt)) {
                                jsonArray.put(jsonObject);
                            } else {
                                TrackDatabaseUtils.deleteYesterdayData(mDB,
                                        mSelectNonetData.get(i).userID,
                                        mSelectNonetData.get(i).remark,
                                        mSelectNonetData.get(i).creatAt);
                            }
                        } else {
                            TrackDatabaseUtils.deleteYesterdayData(mDB, "",
                                    mSelectNonetData.get(i).remark, "");
                        }

                    } catch (JSONException e) {
                        // A JSON error skips only this row; the loop continues with the next one.
                        e.printStackTrace();
                    }
                }
            }
            // Exit-application rows follow the same keep-or-delete rule as the no-net rows.
            if (mSelectExitData != null && mSelectExitData.size() > 0) {
                for (int i = 0; i < mSelectExitData.size(); i++) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("personalNo",
                                mSelectExitData.get(i).userID);
                        jsonObject.put("lng",
                                mSelectExitData.get(i).longitude);
                        jsonObject.put("lat",
                                mSelectExitData.get(i).latitude);
                        String creatAt = mSelectExitData
                                .get(i).creatAt;
                        jsonObject.put("date", creatAt);
                        jsonObject.put("note",
                                mSelectExitData.get(i).remark);
                        jsonObject.put("mark",
                                mSelectExitData.get(i).flag);
                        if (!"".equals(creatAt)) {
                            if (trackHelper.isCurrentDayData(creatAt)) {
                                jsonArray.put(jsonObject);
                            } else {
                                TrackDatabaseUtils.deleteYesterdayData(mDB,
                                        mSelectExitData.get(i).userID,
                                        mSelectExitData.get(i).remark,
                                        mSelectExitData.get(i).creatAt);
                            }
                        } else {
                            TrackDatabaseUtils.deleteYesterdayData(mDB, "",
                                    mSelectExitData.get(i).remark, "");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Has-net rows follow the same keep-or-delete rule as the no-net rows.
            if (mSelectHasNetData != null && mSelectHasNetData.size() > 0) {
                for (int i = 0; i < mSelectHasNetData.size(); i++) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("personalNo",
                                mSelectHasNetData.get(i).userID);
                        jsonObject.put("lng",
                                mSelectHasNetData.get(i).longitude);
                        jsonObject.put("lat",
                                mSelectHasNetData.get(i).latitude);
                        String creatAt = mSelectHasNetData
                                .get(i).creatAt;
                        jsonObject.put("date", creatAt);
                        jsonObject.put("note",
                                mSelectHasNetData.get(i).remark);
                        jsonObject.put("mark",
                                mSelectHasNetData.get(i).flag);

                        if (!"".equals(creatAt)) {
                            if (trackHelper.isCurrentDayData(creatAt)) {
                                jsonArray.put(jsonObject);
                            } else {
                                TrackDatabaseUtils.deleteYesterdayData(mDB,
                                        mSelectHasNetData.get(i).userID,
                                        mSelectHasNetData.get(i).remark,
                                        mSelectHasNetData.get(i).creatAt);
                            }
                        } else {
                            TrackDatabaseUtils.deleteYesterdayData(mDB, "",
                                    mSelectHasNetData.get(i).remark, "");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            HashMap<String, Object> data = new HashMap<String, Object>();
            String isoffduty = SharedPrefereceHelper.getString(
                    "isoffduty", "");
            // Only one flag is consumed per upload, checked in this order. Example: if isoffduty
            // and isonduty are both "1", this upload resets only isoffduty; isonduty stays "1" in
            // preferences for the next run.
            if ("1".equals(isoffduty)) {
                SharedPrefereceHelper.putString("isoffduty",
                        "0");
                data.put("lat", latitude);
                data.put("lng", longitude);
                data.put("mark", "0");
            } else if ("1".equals(isonduty)) {
                SharedPrefereceHelper.putString("isonduty", "0");
                data.put("lat", latitude);
                data.put("lng", longitude);
                data.put("mark", "0");
            } else if (isFirstStartApplication) {
                // Only this branch adds a note, the start_application text, and it clears the
                // first-start flag.
                SharedPrefereceHelper.putString(
                        "ISFIRSTSTARTAPPLICATION", false);
                data.put("lat", latitude);
                data.put("lng", longitude);
                data.put("mark", "0");
                data.put("note",
                        getString(R.string.start_application));
            } else {
                data.put("lat", latitude);
                data.put("lng", longitude);
                data.put("mark", "0");
            }

            // These fields are added on every branch, so the request always carries a timestamp,
            // the user ID and the array of queued rows.
            data.put("date", new TrackHelper().getCurrentTime());
            data.put("personalNo", userID);
            data.put("json", jsonArray);


            try {
                // Connectivity is checked again here because it may have dropped since the
                // listener's check; if it has, httpRequest stays null and the task returns null.
                if (Tool.hasInternet(getApplicationContext())) {
                    httpRequest = new HttpConnectNet1();
                    httpRequest.openHttp("/app/Trajectorys/insert.htk",data, "POST", 10000);
                }else{
                    stopSelf();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                stopSelf();
            }

            if (httpRequest == null) {
                return null;
            }
            return httpRequest.getResponseBody();
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means nothing was sent or no response was read; the service just
            // stops.
            if (result!=null) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A value of 0 for "o" sets isNotsalesman to "0"; any other value leaves that
                    // preference unchanged.
                    if (object.has("o")) {
                        int o = object.getInt("o");
                        Log.e("%0", "FF" + o);
                        if (o 
                                == 0) {
                            SharedPrefereceHelper.putString("isNotsalesman", "0");
                        }
                    }
                    if (object.has("success")) {
                        // The queued rows were included in this upload, so they are cleared only
                        // after the server reports success and selectData reports rows present.
                        if (object.getBoolean("success")) {
                            if (TrackDatabaseUtils.selectData(
                                    mDB)) {
                                    TrackDatabaseUtils.deleteData(mDB);

                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after both successful and failed parsing, so a malformed reply still
                // ends the service.
                stopSelf();

            }else {
                stopSelf();
            }


            super.onPostExecute(result);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Sends the averaged position to a second endpoint, separate from the trajectory upload in
     * Myasyn.
     */
    private static void searchCardRequest(double latitude, double longitude) {
        TrackHelper trackHelper = new TrackHelper();
        String currentTime = trackHelper.getCurrentTime();
        Log.e("%searchCardRequest",currentTime+"searchCardRequest:"+latitude+"::"+longitude);
        // Double.toString uses exponent notation for very small magnitudes. For example, 0.0001
        // prints as "1.0E-4" and is skipped here, while 31.21 prints as "31.21" and is sent.
        if (latitude == 0 || longitude == 0 || ((String.valueOf(latitude).contains("E")))
                || ((String.valueOf(longitude).contains("E")))){
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        NBRequest nbRequest = new NBRequest();
        params.put("userid", SharedPrefereceHelper.getString("userid", ""));
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // new Handler() binds to the looper of the calling thread, which here is the thread
        // running the location callback.
        nbRequest.sendRequest(new Handler(), "friend/updateUserLoaction.ctl", params,
                "POST", "JSON");
    }

    @Override
    public void onDestroy() {
        isLive = false;
        // Records when the service ended in preferences, whether or not an upload happened.
        SharedPrefereceHelper.putString("exitTime", new TrackHelper().getCurrentTime());
        // Closing here is why saveNetError checks isOpen and may reopen mDB.
        if (mDB != null) {
            mDB.close();
        }
        System.out.println("ondestory");
        super.onDestroy();
        // The client exists only if some start passed the ten-minute check, hence the null test.
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myListener);
        }
    }

    private void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
}
