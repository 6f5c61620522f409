/*
 * Shows one person's recorded track for a single day, both as a route on a Baidu map and as a
 * numbered list. onCreate starts the map SDK, finds whose track to show, registers a "SetMap"
 * broadcast receiver, and builds the views. It then loads today's track through longData. The
 * previous-day, next-day and date-picker controls change the day shown in tv_track_time and reload
 * it, but never past today. parseResponse rebuilds the shared list from the server reply, updates
 * the counters and hands the kept points to addCustomElementsDemo, which draws the line, dots and
 * numbered markers. Marker clicks look up their label text by matching a marker's index in
 * markers.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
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
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.Point;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends NBActivity1, which supplies m_handler, the progress dialog helpers and the parseResponse
 * callback that receives the finished NBRequest1. Also handles clicks on its own buttons and on
 * map markers.
 */
public class NewTrackActivity extends NBActivity1 implements View.OnClickListener, BaiduMap.OnMarkerClickListener {

    private MapView mMapView = null;

    /**
     * Set in initUI from the map view. It is used for drawing, for centring the map, for marker
     * clicks and for showing info windows.
     */
    private static BaiduMap mBaiduMap = null;

    private MyLocationConfiguration.LocationMode mCurrentMode;

    /**
     * bdA holds the most recent marker icon. bdList keeps every icon created, so parseResponse and
     * onDestroy can recycle them.
     */
    private BitmapDescriptor bdA;
    private ArrayList<BitmapDescriptor> bdList = new ArrayList<BitmapDescriptor>();
    private Marker mMarkerA;
    private TextView tv_unusual, tv_normal;

    private RelativeLayout tv_track_date1, tv_track_date2;

    /**
     * personalNo selects whose track is queried. The day actually sent to the server is read from
     * tv_track_time, not from date.
     */
    private String personalNo, date;
    private LinearLayout mParticulars;

    private TextView btn_file, tv_track_time;

    private SimpleDateFormat sDateFormat;

    private ListView subordinate_list;

    /**
     * Holds only models whose mark is "0" or "1". It backs the detail list, the marker labels and
     * the map drawing.
     */
    private ArrayList<TrajectoryModel> list = new ArrayList<TrajectoryModel>();

    private MyAdapter myAdapter;
    private TextView tv_client;

    /**
     * Kept in drawing order, so marker i lines up with markerTexts i and with entry i of points
     * and pointLatLng.
     */
    private ArrayList<Marker> markers = new ArrayList<Marker>();
    private List<String> markerTexts = new ArrayList<String>();


    /**
     * Replaced with new lists on every response that has usable points, then filled by
     * addCustomElementsDemo.
     */
    private ArrayList<LatLng> pointLatLng = new ArrayList<LatLng>();
    private ArrayList<Point> points = new ArrayList<Point>();
    private MyReceiver1 receiver;

    /**
     * normal counts entries with mark "0" and unusual counts the rest of the kept entries, which
     * have mark "1". Both are reset for each response.
     */
    private int normal = 0, unusual = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before setContentView because the layout contains a MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_new_track);

        // Must run before initUI, because initUI calls longData, which sends personalNo.
        initData();
        // Any "SetMap" broadcast reloads the day currently shown. The receiver is unregistered in
        // onDestroy.
        receiver = new MyReceiver1();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("SetMap");
        registerReceiver(receiver, filter1);
        // initUI comes first because setUI uses fields it assigns: tv_client, btn_file and
        // mBaiduMap.
        initUI();
        setUI();

    }

    private void initData() {
        // Uses the personalNo intent extra when it is present and not empty. Otherwise it falls
        // back to the stored "userAisinNum" value, or to an empty string.
        personalNo = getIntent().getStringExtra("personalNo");
        if (TextUtils.isEmpty(personalNo))
            personalNo = SharedPrefereceHelper.getString("userAisinNum", "");
    }


    public void initUI() {
        // Hides R.id.btn_file. The map/details toggle is the separate R.id.btn_file1 view, which
        // is stored in btn_file.
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        tv_client = (TextView) findViewById(R.id.client);

        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        mMapView = (MapView) findViewById(R.id.bmapView);

        tv_normal = (TextView) findViewById(R.id.tv_normal);
        tv_unusual = (TextView) findViewById(R.id.tv_unusual);
        subordinate_list = (ListView) findViewById(R.id.subordinate_list);
        mParticulars = (LinearLayout) findViewById(R.id.linear_particulars);
        tv_track_time = (TextView) findViewById(R.id.tv_track_time);
        tv_track_date1 = (RelativeLayout) findViewById(R.id.tv_track_date1);
        tv_track_date2 = (RelativeLayout) findViewById(R.id.tv_track_date2);

        myAdapter = new MyAdapter();
        subordinate_list.setAdapter(myAdapter);
        btn_file = (TextView) findViewById(R.id.btn_file1);
        btn_file.setOnClickListener(this);

        mBaiduMap = mMapView.getMap();

        // The yyyy-MM-dd pattern is shared by the date label, the picker and the server request.
        // Setting today's date before longData makes the first load query today.
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        date = sDateFormat.format(new Date());
        tv_track_time.setText(date);
        longData();
    }


    private void setUI() {
        tv_client.setText("轨迹");
        btn_file.setOnClickListener(this);
        mBaiduMap.setOnMarkerClickListener(this);

        tv_track_date1.setOnClickListener(this);
        tv_track_date2.setOnClickListener(this);
        tv_track_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             * 查询前一天轨迹
             */
            case R.id.tv_track_date1:

                // Parses the shown day, moves it back one day with datePlus and formats it again.
                // The next-day button is enabled again because the new day is earlier than today.
                String beforedate = null;
                try {
                    beforedate = convDate2Str(datePlus(
                            ConverToDate(tv_track_time.getText().toString()), -1), "yyyy-MM-dd");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tv_track_time.setText(beforedate);
                tv_track_date2.setEnabled(true);
                longData();
                break;
            case R.id.tv_track_time:
                // The picker opens on the shown day, or on the current moment when the label is
                // empty.
                String trim = tv_track_time.getText().toString().trim();
                Date dateTime = null;
                if (TextUtils.isEmpty(trim)) {
                    dateTime = new Date();
                } else {
                    try {
                        dateTime = sDateFormat.parse(trim);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                DialogUtils.showAndSetDateDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            // monthOfYear from the picker is zero-based, the same as Calendar
                            // expects. The time of day is cleared to midnight.
                            Calendar calendar = Calendar.getInstance();
                            calendar.clear();
                            calendar.set(year, monthOfYear, dayOfMonth);
                            Date selectDate = calendar.getTime();
                            // Formatting and then parsing today gives today's midnight. If today
                            // is picked, both dates are at midnight, after() is false and the
                            // query runs. A later day shows a toast instead.
                            String currentTime = sDateFormat.format(new Date());
                            Date currentDate = sDateFormat.parse(currentTime);
                            /** 如果选择的时间比当前日期还要晚就不查询 */
                            if (!selectDate.after(currentDate)) {
                                tv_track_time.setText(sDateFormat.format(selectDate));
                                tv_track_date2.setEnabled(true);
                                longData();
                            } else {
                                Toast.makeText(NewTrackActivity.this, "不能超过当前的日期", Toast.LENGTH_SHORT).show();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }, dateTime);
                break;
            case R.id.tv_track_date2:
                try {
                    // Shifts the shown day forward by one and compares it with today's midnight.
                    // The local sDateFormat and date hide the fields of the same names.
                    String nextdate = convDate2Str(datePlus(
                            ConverToDate(tv_track_time.getText().toString()), 1), "yyyy-MM-dd");
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String date = sDateFormat.format(new java.util.Date());
                    Date dt1 = sDateFormat.parse(nextdate);
                    Date dt2 = sDateFormat.parse(date);
                    if (!dt1.after(dt2)) {
                        tv_track_time.setText(nextdate);
                        longData();
                    } else {
                        // The button stays disabled until an earlier day is chosen again.
                        tv_track_date2.setEnabled(false);
                        Toast.makeText(NewTrackActivity.this, "不能超过当前的日期", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_file1:
                // The button label holds the mode. "详情" switches to the detail list and hides the
                // map. Any other label switches back to the map.
                if (btn_file.getText().toString().equals("详情")) {
                    btn_file.setText("地图");
                    mMapView.setVisibility(View.GONE);
                    mParticulars.setVisibility(View.VISIBLE);
                } else {
                    btn_file.setText("详情");
                    mMapView.setVisibility(View.VISIBLE);
                    mParticulars.setVisibility(View.GONE);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Rows come straight from list in order. Row n shows the number n + 1, the same number drawn
     * on the matching map marker.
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
            ViewHolder holder = null;

            // Inflates a row and its holder only when no recycled view is offered. A recycled view
            // reuses the holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.track_detail, null);

                holder.img_num = (TextView) convertView.findViewById(R.id.tv_num);

                holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TrajectoryModel model = list.get(position);
            holder.img_num.setText((position + 1) + "");
            // The time is prefixed with the note when there is one, and with "自动上传" when the note
            // is null.
            if (model.getNote() != null) {
                holder.tv_time.setText(model.getNote() + model.getTrajectoryTime());
            } else
                holder.tv_time.setText("自动上传" + model.getTrajectoryTime());
            holder.tv_address.setText(model.getPosition());

            return convertView;
        }

    }

    class ViewHolder {
        TextView tv_time, tv_address, img_num;

    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        // A new label view is built for every click. It stays black and empty unless the clicked
        // marker is found in markers.
        TextView tv_name = new TextView(getApplicationContext());
        tv_name.setTextColor(Color.BLACK);

        // The texts are rebuilt on every click with the same mark filter that
        // addCustomElementsDemo applies. Index i here therefore lines up with marker i in markers.
        markerTexts = new ArrayList<String>();

        // Each text is the position, a newline and the trajectory date. The note is appended
        // directly only when it is the exit text or "开启应用".
        for (int j = 0; j < list.size(); j++) {
            TrajectoryModel model = list.get(j);

            if ("1".equals(model.getMark()) || "0".equals(model.getMark())) {
                StringBuffer buffer = new StringBuffer();
                String trajectoryDate = model.getTrajectoryDate();//时间
                String position = model.getPosition();//位置
                String note = model.getNote();//描述
                buffer.append(position).append("\n").append(trajectoryDate);
                if (getString(R.string.exit_application).equals(note) || "开启应用".equals(note))
                    buffer.append(note);
                markerTexts.add(buffer.toString());// 标记存入集合中方便使用
            }
        }

        Marker marker2;
        String position;
        for (int i = 0; i < markers.size(); i++) {
            marker2 = markers.get(i);
            // Markers are compared by reference. A marker that is not in markers shows an empty
            // black label.
            if (marker == marker2) {
                position = markerTexts.get(i);
                tv_name.setText(position);
                tv_name.setTextColor(Color.RED);
                tv_name.setBackgroundResource(R.drawable.location_tips);

            }
        }

        // The window is anchored at the marker with a y offset of -47 pixels. Returning true marks
        // the click as handled.
        LatLng ll = marker.getPosition();
        InfoWindow mInfoWindow = new InfoWindow(tv_name, ll, -47);
        mBaiduMap.showInfoWindow(mInfoWindow);
        return true;
    }



    /**
     * 数据加载
     */
    private void longData() {
        // The progress dialog is dismissed at the start of parseResponse.
        showProgressDialog("正在加载中。。。", true);
        java.util.HashMap<String, Object> data = new java.util.HashMap<String, Object>();
        data.put("personalNo", personalNo);
        // The date is read from the label, so it follows the previous-day, next-day and picker
        // changes.
        data.put("date", tv_track_time.getText());
        NBRequest1 nbRequest = new NBRequest1();
        // The reply is delivered through m_handler and handled in parseResponse.
        nbRequest.sendRequest(m_handler, "/app/Trajectorys/getAll.htk", data, "POST", "JSON");

    }

    /**
     * Calendar.add rolls over months and years. For example, day 31 of a 31-day month plus 1 gives
     * day 1 of the next month, and -1 from day 1 goes back into the previous month.
     */
    public static Date datePlus(Date base, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(base);
        cal.add(Calendar.DAY_OF_MONTH, days);

        return cal.getTime();
    }

    /**
     * A null date gives an empty string. Otherwise it formats with Android's DateFormat, using the
     * given pattern.
     */
    public static String convDate2Str(Date date, String format) {
        return (date == null ? "" : DateFormat.format(format, date).toString());
    }

    /**
     * Creates a new parser on each call. Text that does not match yyyy-MM-dd throws
     * ParseException.
     */
    public static Date ConverToDate(String strDate) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        return df.parse(strDate);
    }

    /**
     * Reloads the shown day whenever a "SetMap" broadcast arrives while the activity is
     * registered.
     */
    class MyReceiver1 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("SetMap".equals(intent.getAction())) {
                longData();

            }
        }

    }

    @Override
    public void parseResponse(com.dorvonor.china.jstx.network.NBRequest1 request) {
        // Dismisses the progress dialog, then removes every overlay and recycles the icons from
        // the previous draw, so each reply is drawn from an empty map.
        dismissProgressDialog();
        if (mMapView != null && mMapView.getMap() != null) {
            mMapView.getMap().clear();
            for (int k = 0; k < bdList.size(); k++) {
                bdList.get(k).recycle();
            }
            bdList.clear();
        }
        // Counters and list are reset before parsing. A failed or empty reply therefore ends with
        // an empty detail list and zero counts.
        normal = 0;
        unusual = 0;
        if (list == null) {
            list = new ArrayList<TrajectoryModel>();
        } else {
            list.clear();
        }
        try {
            JSONObject object = request.getJSONObject();
            // success is compared through its string form, so a JSON boolean and the text "true"
            // or "false" are treated alike. A false reply shows its msg, when present, as a toast.
            if (object != null && object.has("success")) {
                Object success = object.get("success");
                String successText = success.toString();
                if (successText.equals("false")) {
                    if (object != null && object.has("msg")) {
                        String str = object.get("msg").toString();
                        Toast.makeText(NewTrackActivity.this, str, Toast.LENGTH_SHORT).show();
                    }

                }
                if (successText.equals("true")) {
                    {
                        {
                            JSONArray array = object.getJSONArray("data");

                            // An empty data array shows a dialog that can only be closed with its
                            // button.
                            if (array.length() == 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(NewTrackActivity.this);
                                builder.setMessage("该业务员没有运行轨迹");
                                builder.setCancelable(false);
                                builder.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                AlertDialog alert1 = builder.create();
                                alert1.show();

                            } else {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject user = array.getJSONObject(i);
                                    // Entries whose position is the failure text or whose lat or lng
                                    // is not a number are dropped, and only marks "0" and "1" are
                                    // kept. Every model in list therefore passes the mark checks used later.
                                    if (!user.optString("position").equals("地理位置获取失败!!")
                                            && !Double.isNaN(user.optDouble("lat")) && !Double.isNaN(user.optDouble("lng"))) {
                                        Log.e("%", "user" + user);
                                        TrajectoryModel model = new TrajectoryModel();
                                        // getString throws JSONException when a key is missing.
                                        // The catch below stops the loop, but the entries already
                                        // added stay in list and are still shown.
                                        if ("1".equals(user.getString("mark")) || "0".equals(user.getString("mark"))) {
                                            model.setLat(user.getString("lat"));
                                            model.setLng(user.getString("lng"));
                                            model.setMark(user.getString("mark"));
                                            model.setPosition(user.getString("position"));
                                            model.setTrajectoryDate(user.getString("trajectoryDate"));
                                            model.setTrajectoryTime(user.getString("trajectoryTime"));
                                            model.setNote(user.getString("note"));

                                            if (user.get("mark").equals("0")) {
                                                normal++;
                                            } else {
                                                unusual++;
                                            }
                                            list.add(model);
                                        }

                                    }
                                }

                                // Centres the map at zoom 15 on the first kept entry. The loop
                                // breaks right after it, and the clear before it removes nothing
                                // new.
                                if (list.size() != 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        TrajectoryModel model = list.get(i);
                                        if ("1".equals(model.getMark()) || "0".equals(model.getMark())) {
                                            String lat = model.getLat();// 位置信息
                                            String lng = model.getLng();
                                            double lattitude = Double.valueOf(lat.trim());
                                            double longitude = Double.valueOf(lng.trim());
                                            LatLng point = new LatLng(lattitude, longitude);
                                            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                                                    .newMapStatus(new MapStatus.Builder().target(point).zoom(15).build());
                                            mBaiduMap.clear();
                                            mBaiduMap.setMapStatus(mMapStatusUpdate);
                                            break;
                                        }

                                    }
                                    // New lists are created so that no markers or points from an
                                    // earlier draw remain. The fields are passed in and filled by
                                    // addCustomElementsDemo.
                                    points = new ArrayList<>();
                                    pointLatLng = new ArrayList<LatLng>();
                                    markers = new ArrayList<Marker>();
                                    addCustomElementsDemo(list, points, pointLatLng, markers);

                                } else {
                                    // Reached when data had entries but none passed the filters.
                                    new AlertDialog.Builder(this)
                                            .setMessage("该业务员还未有正常运行轨迹！   请确认网络是否正常或GPS是否开启")
                                            .setPositiveButton("确定", null).create().show();
                                }
                            }
                        }
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after every kind of reply, including a JSON error, so the list and counters always
        // show the current state.
        myAdapter.notifyDataSetChanged();
        tv_normal.setText(normal + "");
        tv_unusual.setText(unusual + "");
    }

    /**
     * Parameters shadow the fields of the same name. Marker i in markers corresponds to entry i of
     * points and pointLatLng.
     */
    public void addCustomElementsDemo(ArrayList<TrajectoryModel> list, ArrayList<Point> points,
                                      ArrayList<LatLng> pointLatLng, List<Marker> markers) {

        // The first pass turns each kept model into a LatLng and a Point in the same order. Only
        // these indices are used for drawing.
        int i;
        for (i = 0; i < list.size(); i++) {
            if ("1".equals(list.get(i).getMark()) || "0".equals(list.get(i).getMark())) {
                TrajectoryModel model = list.get(i);
                String lat = model.getLat();// 位置信息
                String lng = model.getLng();
                double lattitude = Double.valueOf(lat.trim());
                double longitude = Double.valueOf(lng.trim());
                LatLng loc = new LatLng(lattitude, longitude);
                Point point = new Point( loc,list.get(i).getMark(),list.get(i).getNote());
                pointLatLng.add(loc);
                points.add(point);
            }
        }


        // A line needs at least two points. It is drawn 10 wide in semi-transparent red through
        // all points in order.
        if (pointLatLng.size() > 1) {//如果只有一个点,不画连接线
            OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(pointLatLng);
            mBaiduMap.addOverlay(ooPolyline);
        }

        for (i = 0; i < pointLatLng.size(); i++) {
            LatLng latLng = pointLatLng.get(i);
            // A blue dot of radius 6 marks each point beneath its marker.
            OverlayOptions ooDot = new DotOptions().center(latLng).radius(6).color(0xFF0000FF);
            mBaiduMap.addOverlay(ooDot);


            LayoutInflater mInflater = getLayoutInflater();
            View view = mInflater.inflate(R.layout.overlay_item, null);
            TextView overlay_tv = (TextView) view.findViewById(R.id.overlay_tv);
            // Numbers start at 1. Points whose note is the exit or start text show an icon without
            // a number instead.
            int j = i+1;
            String note = points.get(i).getNote();
            if (getString(R.string.exit_application).equals(note)) {//退出应用打标记
                overlay_tv.setText("");
                overlay_tv.setBackgroundResource(R.drawable.icon_gcoding_exit);
            } else if (getString(R.string.start_application).equals(note)) {//进入应用
                overlay_tv.setText("");
                overlay_tv.setBackgroundResource(R.drawable.icon_gcoding_start);
            } else {
                overlay_tv.setText(j + "");
                overlay_tv.setBackgroundResource(R.drawable.new_location_small);
            }
            overlay_tv.setGravity(Gravity.CENTER);
            // The label view is rendered to a bitmap. Its descriptor is kept in bdList so it can
            // be recycled later.
            bdA = BitmapDescriptorFactory.fromBitmap(BMapUtil.getBitmapFromView(overlay_tv));
            bdList.add(bdA);
            // Markers are added in pointLatLng order, so marker i matches index i in the lists
            // used by onMarkerClick.
            OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bdA).zIndex(9).draggable(true);
            mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);

            markers.add(mMarkerA);

        }

    }


    @Override
    public void onDestroy() {
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        int i;
        // Recycles the marker icons still held. The receiver registered in onCreate is then
        // unregistered.
        if (bdList != null) {
            for (i = 0; i < bdList.size(); i++) {
                bdList.get(i).recycle();
            }
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
