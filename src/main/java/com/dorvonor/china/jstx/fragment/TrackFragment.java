/*
 * Loads one person's trajectory for a single day and shows it both on a Baidu map and in a list.
 * longData sends the personal number from shared preferences and the date shown in tv_track_time.
 * parseResponse reads the reply, keeps only records whose mark is "0" or "1", and tallies them as
 * normal or unusual. It then draws a line, dots and numbered markers. The list field backs the
 * adapter and the marker indexes, so list, markers and markerTexts must stay in the same order.
 * The previous/next day buttons, a "SetMap" broadcast and the map/list toggle all work on the same
 * shared state.
 */
package com.dorvonor.china.jstx.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.TrajectoryModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.BMapUtil;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.Point;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: TrackFragment.java
 * @Description: 查看业务员在一天内的详细轨迹
 */
public class TrackFragment extends SuperFragment1 {

    private TextView tv_normal;
    private TextView tv_unusual;
    private TextView btn_file;
    private RelativeLayout tv_track_date1;
    private RelativeLayout tv_track_date2;
    private TextView tv_track_time;
    private ListView subordinate_list;
    /**
     * Cleared and refilled by each parseResponse call. It holds only records with mark "0" or "1",
     * and it is the data behind both the list rows and the map markers.
     */
    private ArrayList<TrajectoryModel> list = new ArrayList<TrajectoryModel>();
    private MyReceiver1 receiver;
    /**
     * Non-null only while a loading dialog is showing. The dismiss listener sets it back to null,
     * so showProgressDialog never stacks a second dialog.
     */
    private ProgressDialog mDialog;
    /**
     * Markers in the same order as the drawn points, so index i here matches index i in markerTexts and
     * in list.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    private List<String> markerTexts = new ArrayList<String>();
    //定位图层显示方式
    private MyLocationConfiguration.LocationMode mCurrentMode;
    //添加自定义点坐标获取
    private ArrayList<LatLng> pointLatLng = new ArrayList<LatLng>();
    private ArrayList<Point> points = new ArrayList<Point>();
    //自定义图标
    private BitmapDescriptor bdA;
    /**
     * Every marker icon descriptor created by addCustomElementsDemo. They are recycled and the
     * list is emptied when a new reply arrives, and recycled again in onDestroy.
     */
    private ArrayList<BitmapDescriptor> bdList = new ArrayList<BitmapDescriptor>();
    private Marker mMarkerA;
    private int normal = 0;// 正常
    private int unusual = 0;// 异常
    private LinearLayout mParticulars;
    private MyAdapter myAdapter;
    private View BaseView;
    /**
     * Today's date as yyyy-MM-dd. It is computed once when the view is first built and used as the
     * initial query date.
     */
    private String date;

    /**
     * The view tree is built only once and cached in BaseView. Later calls return the same views
     * without re-querying, so the shown date and markers survive the fragment's view being
     * recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any broadcast with action "SetMap" reloads the track for the date currently shown. The
        // receiver is registered once per instance and unregistered in onDestroy.
        if (receiver == null) {
            receiver = new MyReceiver1();
            IntentFilter filter1 = new IntentFilter();
            filter1.addAction("SetMap");
            getActivity().registerReceiver(receiver, filter1);
        }

        if (BaseView == null) {
            BaseView = inflater.inflate(R.layout.person_track, container, false);
            SDKInitializer.initialize(getActivity().getApplicationContext());
            mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
            mMapView = (MapView) BaseView.findViewById(R.id.bmapView);
            tv_normal = (TextView) BaseView.findViewById(R.id.tv_normal);
            tv_unusual = (TextView) BaseView.findViewById(R.id.tv_unusual);
            subordinate_list = (ListView) BaseView.findViewById(R.id.subordinate_list);
            mParticulars = (LinearLayout) BaseView.findViewById(R.id.linear_particulars);
            myAdapter = new MyAdapter();
            subordinate_list.setAdapter(myAdapter);
            btn_file = (TextView) BaseView.findViewById(R.id.btn_file1);
            btn_file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button label decides which pane is shown: the map, or the details list.
                    // Each click swaps the label and the visibility of the two panes.
                    if (btn_file.getText().toString().equals("详情")) {
                        btn_file.setText("地图");
                        mMapView.setVisibility(View.GONE);
                        mParticulars.setVisibility(View.VISIBLE);
                    } else {
                        btn_file.setText("详情");
                        mMapView.setVisibility(View.VISIBLE);
                        mParticulars.setVisibility(View.GONE);
                    }
                }
            });
            mBaiduMap = mMapView.getMap();
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                private TextView tv_name;

                //对marker添加点击相应事件
                @Override
                public boolean onMarkerClick(Marker marker) {

                    // A fresh label view on every click, so text and background from an earlier
                    // marker never carry over.
                    tv_name = new TextView(
                            getActivity().getApplicationContext());
                    tv_name.setTextColor(Color.BLACK);
                    // Rebuilt on every click with the same mark filter used to draw the markers,
                    // so its indexes line up with markers.
                    markerTexts = new ArrayList<String>();
                    String position = null;
                    for (int j = 0; j < list.size(); j++) {
                        TrajectoryModel model = list.get(j);
                        if ("1".equals(model.getMark())
                                || "0".equals(model.getMark())) {
                            StringBuffer buffer = new StringBuffer();
                            String trajectoryDate = model.getTrajectoryDate();
                            String position1 = model.getPosition();
                            String note = model.getNote();
                            buffer.append(position1).append("\n")
                                    .append(trajectoryDate);
                            // The note is appended after the time only for the exit-application
                            // string resource or the literal start text. Other notes leave the
                            // label as position and date.
                            if (getString(R.string.exit_application).equals(
                                    note)
                                    || "开启应用".equals(note)) {
                                buffer.append(note);
                            }
                            markerTexts.add(buffer.toString());
                        }
                    }
                    // A marker not found in markers gets an empty black label with no background.
                    if ((markers.size() != 0)) {
                        for (int i = 0; i < markers.size(); i++) {
                            Marker marker2 = markers.get(i);
                            if (marker == marker2) {
                                position = markerTexts.get(i);
                                tv_name.setText(position);
                                tv_name.setTextColor(Color.RED);
                                tv_name.setBackgroundResource((R.drawable.location_tips));
                            }
                        }

                    }

                    // The info window is anchored at the clicked marker, shifted 47 pixels upward
                    // so it sits above the icon rather than over it.
                    LatLng ll = marker.getPosition();
                    InfoWindow mInfoWindow = new InfoWindow(tv_name, ll, -47);
                    mBaiduMap.showInfoWindow(mInfoWindow);
                    // Returning true marks the click as handled.
                    return true;
                }
            });

            // tv_track_time holds the query date as yyyy-MM-dd text. The day buttons parse it and
            // rewrite it, and longData sends it as is.
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            date = sDateFormat.format(new java.util.Date());

            tv_track_time = (TextView) BaseView.findViewById(R.id.tv_track_time);
            tv_track_date1 = (RelativeLayout) BaseView.findViewById(R.id.tv_track_date1);
            tv_track_date2 = (RelativeLayout) BaseView.findViewById(R.id.tv_track_date2);
            tv_track_date1.setOnClickListener(new View.OnClickListener() {
                private String beforedate;

                @Override
                public void onClick(View v) {
                    try {
                        // Calendar handles month and year boundaries, so stepping back from the
                        // first of a month yields the last day of the previous month.
                        beforedate = convDate2Str(datePlus(ConverToDate(tv_track_time.getText().toString()), -1), "yyyy-MM-dd");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tv_track_time.setText(beforedate);
                    // The next-day button may have been disabled after reaching today. Moving back
                    // a day always makes it usable again.
                    tv_track_date2.setEnabled(true);
                    longData();
                }
            });

            tv_track_date2.setOnClickListener(new View.OnClickListener() {
                private String nextdate;

                @Override
                public void onClick(View v) {
                    try {
                        nextdate = convDate2Str(
                                datePlus(ConverToDate(tv_track_time.getText().toString()), 1), "yyyy-MM-dd");
                        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String date = sDateFormat.format(new java.util.Date());
                        java.util.Date dt1 = null;
                        java.util.Date dt2 = null;
                        dt1 = sDateFormat.parse(nextdate);
                        dt2 = sDateFormat.parse(date);
                        // Only a date strictly after today is refused. Stepping onto today itself
                        // is allowed. When refused, the shown date stays unchanged and no request
                        // is sent.
                        if (dt1.after(dt2)) {
                            tv_track_date2.setEnabled(false);
                            Toast.makeText(getActivity(), "不能超过当前的日期", Toast.LENGTH_SHORT).show();
                        } else {
                            tv_track_time.setText(nextdate);
                            longData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            tv_track_time.setText(date);
            longData();
        }
        return BaseView;
    }

    /**
     * Shows the loading dialog, then posts the personal number and the current date text. The
     * personal number falls back to an empty string when none is stored. resultHandler comes from
     * the superclass and receives the reply.
     */
    private void longData() {
        showProgressDialog();
        HashMap<String, Object> data = new HashMap<String, Object>();
        String personalNo = SharedPrefereceHelper.getString("userAisinNum", "");
        data.put("personalNo", personalNo);
        data.put("date", tv_track_time.getText());
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(resultHandler, "/app/Trajectorys/getAll.htk", data, "POST", "JSON");

    }

    /**
     * Adds daynum calendar days to oldDate. A negative value moves backward. The result is a new
     * Date taken from the calendar.
     */
    public static Date datePlus(Date oldDate, int daynum) {
        Calendar cal = Calendar.getInstance();// 新建一个日历对象并初始化
        cal.setTime(oldDate);// 设置日历对象
        cal.add(Calendar.DATE, daynum);// 加上指定的天数
        return cal.getTime();// 获取这个日历对象的时间
    }

    /**
     * A null date gives an empty string instead of throwing.
     */
    public static String convDate2Str(Date date, String pattern) {
        return date == null ? "" : DateFormat.format(pattern, date).toString();
    }

    /**
     * Text not in yyyy-MM-dd form makes parse throw. Both day-button handlers catch that
     * exception.
     */
    public static Date ConverToDate(String strDate) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.parse(strDate);
    }

    @Override
    protected void netErrorOperation(NBRequest1 request) {
        super.netErrorOperation(request);
        closeDialog();
    }

    /**
     * Reads the reply held by the request object. Old overlays, icon descriptors, counters and
     * list entries are cleared first, so a failed or empty reply leaves a blank map and zero
     * counts instead of the previous day's track.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        closeDialog();
        if (mMapView != null) {
            if (mMapView.getMap() != null) {
                mMapView.getMap().clear();
                for (int k = 0; k < bdList.size(); k++) {
                    bdList.get(k).recycle();
                }
                bdList.clear();
            }
        }
        normal = 0;
        unusual = 0;
        if (list == null) {
            list = new ArrayList<TrajectoryModel>();
        } else {
            list.clear();
        }
        try {
            JSONObject object = request.getJSONObject();
            if (object != null && object.has("success")) {
                Object success = object.get("success");
                String x = success.toString();
                // A "false" success flag only shows the server's msg text, if one is present. The
                // data array is read only when the flag is "true".
                if (x.equals("false")) {
                    if (object != null && object.has("msg")) {
                        Toast.makeText(getActivity(), object.get("msg").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                if (x.equals("true")) {
                    JSONArray array = object.getJSONArray("data");
                    if (array.length() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("该业务员没有运行轨迹");
                        builder.setCancelable(false);

                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject user = array.getJSONObject(i);
                            // Records whose position equals the location-failure text are dropped
                            // before any other checks, so they are neither listed nor counted.
                            if (user.optString("position").equals("地理位置获取失败!!")) {
                                continue;
                            }
                            Log.e("%", "user" + user);
                            TrajectoryModel model = new TrajectoryModel();
                            // getString throws JSONException if any of these keys is missing. That
                            // ends the loop early, but records already added are still shown,
                            // because the refresh after the catch always runs.
                            if ("1".equals(user.getString("mark"))
                                    || "0".equals(user.getString("mark"))) {
                                model.setLat(user.getString("lat"));
                                model.setLng(user.getString("lng"));
                                model.setMark(user.getString("mark"));
                                model.setPosition(user.getString("position"));
                                model.setTrajectoryDate(user.getString("trajectoryDate"));
                                model.setTrajectoryTime(user.getString("trajectoryTime"));
                                model.setNote(user.getString("note"));
                                // Example: marks "0","1","2","0" give three list entries, with
                                // normal 2 and unusual 1. The "2" record is skipped by the filter
                                // above.
                                if (user.get("mark").equals("0")) {
                                    normal += 1;
                                } else {
                                    unusual += 1;
                                }
                                list.add(model);
                            }
                        }
                        // list holds only mark "0"/"1" records, so this loop stops at the first
                        // entry and centres the map there at zoom 15.
                        if (list.size() != 0) {
                            // 将地图中心移到第一个有效轨迹点
                            for (int i = 0; i < list.size(); i++) {
                                TrajectoryModel model0 = list.get(i);
                                if ("1".equals(model0.getMark())
                                        || "0".equals(model0.getMark())) {
                                    String lat = model0.getLat();
                                    String lng = model0.getLng();
                                    double lattitude = Double.valueOf(lat.trim());
                                    double longitude = Double.valueOf(lng.trim());
                                    LatLng point = new LatLng(lattitude,
                                            longitude);

                                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                                            .newMapStatus(new MapStatus.Builder().target(point)
                                                    .zoom(15).build());

                                    mBaiduMap.clear();
                                    mBaiduMap.setMapStatus(mMapStatusUpdate);
                                    break;
                                }
                            }

                            // Fresh collections for this reply. The markers field is replaced here
                            // and then filled by addCustomElementsDemo, so marker clicks only ever
                            // see markers from the latest draw.
                            points = new ArrayList<Point>();
                            pointLatLng = new ArrayList<LatLng>();
                            markers = new ArrayList<Marker>();

                            addCustomElementsDemo(list, points, pointLatLng,
                                    markers);
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(
                                            "该业务员还未有正常运行轨迹！   请确认网络是否正常或GPS是否开启")
                                    .setPositiveButton("确定", null).create()
                                    .show();
                        }
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Runs after JSON errors and empty replies too, so the list and both counters always match
        // what list now holds.
        myAdapter.notifyDataSetChanged();
        tv_normal.setText(normal + "");
        tv_unusual.setText(unusual + "");
    }

    /**
     * Dismissing triggers the dismiss listener, which sets mDialog to null so the next load can
     * show a new dialog.
     */
    private void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * 添加地图覆盖物
     */
    public void addCustomElementsDemo(ArrayList<TrajectoryModel> list,
                                      ArrayList<Point> points, ArrayList<LatLng> pointLatLng,
                                      List<Marker> markers) {
        //自定义几何线点-------------------------------------
        for (int i = 0; i < list.size(); i++) {
            // Same filter as in parseResponse. Keeping the two identical keeps marker indexes
            // aligned with list and markerTexts.
            if ("1".equals(list.get(i).getMark())
                    || "0".equals(list.get(i).getMark())) {
                // Points, pointLatLng and markers are filled in list order. Marker i is therefore
                // the i-th kept record, which is what the click handler and the list row numbers
                // rely on.
                TrajectoryModel model = list.get(i);
                String lat = model.getLat();
                String lng = model.getLng();
                double lattitude = Double.valueOf(lat.trim());
                double longitude = Double.valueOf(lng.trim());
                LatLng loc = new LatLng(lattitude, longitude);
                Point point = new Point(loc,
                        list.get(i).getMark(), list.get(i).getNote());
                pointLatLng.add(loc);
                points.add(point);
            }
        }
        // A polyline needs at least two points, so a single-point day shows only its dot and
        // marker.
        if (pointLatLng.size() > 1) {
            OverlayOptions ooPolyline = new PolylineOptions().width(10)
                    .color(0xAAFF0000).points(pointLatLng);
            mBaiduMap.addOverlay(ooPolyline);
        }
        for (int i = 0; i < pointLatLng.size(); i++) {
            LatLng latLng = pointLatLng.get(i);
            OverlayOptions ooDot = new DotOptions().center(latLng).radius(6).color(Color.BLUE);
            mBaiduMap.addOverlay(ooDot);

            // Each marker icon is a small inflated text view turned into a bitmap. Exit and start
            // notes get their own icons with no text. Other points show their 1-based order, which
            // matches the number in the list row.
            TextView item = (TextView) getActivity().getLayoutInflater().inflate(R.layout.overlay_item, null)
                    .findViewById(R.id.overlay_tv);
            int ii = i + 1;
            String note = points.get(i).getNote();
            if (getString(R.string.exit_application).equals(note)) {
                item.setText("");
                item.setBackgroundResource(R.drawable.icon_gcoding_exit);
            } else if (getString(R.string.start_application).equals(note)) {
                item.setText("");
                item.setBackgroundResource(R.drawable.icon_gcoding_start);
            } else {
                item.setText("" + ii);
                item.setBackgroundResource(R.drawable.new_location_small);
            }

            item.setGravity(Gravity.CENTER);
            // The descriptor is kept in bdList so it can be recycled before the next draw and on
            // destroy.
            bdA = BitmapDescriptorFactory.fromBitmap(BMapUtil.getBitmapFromView(item));
            bdList.add(bdA);
            OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bdA).zIndex(9).draggable(true);
            mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
            markers.add(mMarkerA);
        }
    }


    /**
     * Order matters: the receiver is unregistered first, so a late broadcast cannot start a
     * request on a dying fragment. The map view and icon descriptors are released afterwards.
     */
    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        // 退出时销毁定位
        mBaiduMap.setMyLocationEnabled(false);
        // mMapView is static: this instance destroys its own map view and clears the field only
        // while it still holds that view, while mBaiduMap keeps pointing at the last map.
        MapView ownMapView = (MapView) BaseView.findViewById(R.id.bmapView);
        // Destroys the map view found in this instance's own layout, not whatever the static field
        // currently holds.
        ownMapView.onDestroy();
        if (mMapView == ownMapView) {
            mMapView = null;
        }
        for (int i = 0; i < bdList.size(); i++) {
            bdList.get(i).recycle();
        }
        super.onDestroy();
    }


    @Override
    public void loadData() {
    }

    @Override
    public void dissmisshead() {
    }

    @Override
    public void notifyData() {

    }

    /**
     * The layout is inflated directly in onCreateView, so no layout id is given here.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Rows mirror list one to one. getItem and getItemId return placeholder values, so row data is
     * read straight from list.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are recycled through a ViewHolder stored as the view tag, so findViewById
            // runs only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.track_detail, null);
                holder.img_num = (TextView) convertView
                        .findViewById(R.id.tv_num);
                holder.tv_address = (TextView) convertView
                        .findViewById(R.id.tv_address);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TrajectoryModel model = list.get(position);
            // Row number is position + 1, matching the number drawn on the corresponding map
            // marker.
            holder.img_num.setText(position + 1 + "");
            // A non-null note is used as the prefix before the time. Without a note, a fixed
            // auto-upload label is used instead.
            if (model.getNote() != null) {
                holder.tv_time.setText(model.getNote() + model.getTrajectoryTime());
            } else {
                holder.tv_time.setText("自动上传"
                        + model.getTrajectoryTime());
            }
            holder.tv_address.setText(model.getPosition());
            return convertView;
        }

    }

    class ViewHolder {
        TextView img_num;
        TextView tv_address;
        TextView tv_time;
    }

    /**
     * Takes an asynchronous snapshot of whichever map mBaiduMap last pointed to, then saves the
     * bitmap under strFileName in the snapshot callback. Being static, it can be called without a
     * fragment instance.
     */
    public static void GETmapview(final String strFileName) {
        mBaiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap b) {
                ScreenShot.savePic(b, strFileName); // 保存方式和截图
            }
        });
    }

    /**
     * Static, so it is shared by all instances. Each first onCreateView overwrites it with that
     * instance's map.
     */
    private static BaiduMap mBaiduMap;
    private static MapView mMapView;

    /**
     * Reloads the track for the date currently shown whenever a "SetMap" broadcast arrives while
     * the fragment is registered.
     */
    class MyReceiver1 extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if ("SetMap".equals(arg1.getAction())) {
                longData();
            }
        }
    }

    /**
     * Shows a spinner only if none is already up. Back can cancel it, but touching outside does
     * not. On dismiss the field is cleared for the next load.
     */
    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

}
