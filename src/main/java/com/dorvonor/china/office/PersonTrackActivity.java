/*
 * Shows on a Baidu map the recorded track of the person whose number is stored under
 * "Track_personal", for one day at a time. loadData posts that number and the date shown in
 * tv_track_time, and parseResponse takes the NBRequest1 and reads its JSON reply. Records with
 * mark "0" or "1" and numeric coordinates go into list, the map is centred on the first one, and
 * addCustomElementsDemo draws a line, dots and numbered markers. Marker clicks look up the
 * matching text by index, so list, list1 and list2 must keep the same order. The previous-day,
 * next-day and date-picker controls each clear the map and reload.
 */
package com.dorvonor.china.office;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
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
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.TrajectoryModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.BMapUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 业务员轨迹查询
 * 
 */
public class PersonTrackActivity extends NBActivity1 implements View.OnClickListener{
	private MyLocationConfiguration.LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;
	// 定位相关
	LocationClient mLocClient;
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Records kept from the latest reply. They are passed to DetailsActivity as "islist" and used
	 * to build the marker tip texts.
	 */
	private ArrayList<TrajectoryModel> list;
	/**
	 * The single loading dialog. It is null whenever no dialog is showing, which lets
	 * showProgressDialog avoid opening a second one.
	 */
	private ProgressDialog mDialog;
	MapView mMapView;
	BaiduMap mBaiduMap;
	private BitmapDescriptor bdA;
	/**
	 * Every marker icon created, so onDestroy can recycle them all.
	 */
	private ArrayList<BitmapDescriptor> bdList = new ArrayList<BitmapDescriptor>();
	// 轨迹详情按钮
	private TextView btn_file;
	// 获取日历对象
	private Calendar calendar;
	// 定位标
	private Marker mMarkerA;
	private SimpleDateFormat sDateFormat;
	private TextView tv_track_time;
	// 向前；
	private TextView tv_track_date1;
	// 向后
	private TextView tv_track_date2;
	/**
	 * Markers in the order they were drawn. Index i matches index i of list2 and of points.
	 */
	private ArrayList<Marker> list1;
	private String date;
	/**
	 * Tip text for each kept record, rebuilt on every marker click in the same order as list1.
	 */
	private List<String> list2;
	private ArrayList<Point> points;
	private ArrayList<LatLng> pointLatLng;
	private Date selectDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_activity);
		SDKInitializer.initialize(getApplicationContext());
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView = (MapView) findViewById(R.id.bmapView);
		((TextView) findViewById(R.id.client)).setText("轨迹查询");
		btn_file = (TextView) findViewById(R.id.btn_file);
		btn_file.setText("轨迹详情");
		btn_file.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonTrackActivity.this,
						DetailsActivity.class);
				// Passes whatever list holds at click time. It is null until the first reply has
				// been parsed.
				intent.putExtra("islist", list);
				startActivity(intent);
			}
		});
		// 获取地图对象
		mBaiduMap = mMapView.getMap();

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			private TextView tv_name;

			@Override
			public boolean onMarkerClick(Marker marker) {
				tv_name = new TextView(getApplicationContext());
				tv_name.setTextColor(Color.BLACK);

				list2 = new ArrayList<String>();
				for (int j = 0; j < list.size(); j++) {
					TrajectoryModel trajectoryModel = list.get(j);
					if ("1".equals(trajectoryModel.getMark())
							|| "0".equals(trajectoryModel.getMark())) {
						StringBuffer buffer = new StringBuffer();
						String trajectoryDate = trajectoryModel
								.getTrajectoryDate();
						String position = trajectoryModel.getPosition();
						String note = trajectoryModel.getNote();
						buffer.append(position)
						.append("\n")
						.append(trajectoryDate);
						// Only the exit and start notes are appended after the time, so other
						// notes never reach the tip.
						if(getString(R.string.exit_application).equals(note)||"开启应用".equals(note)){
							buffer.append(note);
						}
						list2.add(buffer.toString());
					}

				}

				for (int i = 0; i < list1.size(); i++) {
					Marker marker2 = list1.get(i);
					// Compares references, because the map returns the same Marker objects that
					// addCustomElementsDemo stored.
					if (marker == marker2) {
						String position = list2.get(i);
						tv_name.setText(position);
						tv_name.setTextColor(Color.RED);
						tv_name.setBackgroundResource(R.drawable.location_tips);
					}
				}
				LatLng ll = marker.getPosition();
				InfoWindow mInfoWindow = new InfoWindow(tv_name, ll, -47);
				mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});

		sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// 获取系统当前日期
		date = sDateFormat.format(new java.util.Date());
		calendar = Calendar.getInstance();
		tv_track_time = (TextView) findViewById(R.id.tv_track_time);
		tv_track_date1 = (TextView) findViewById(R.id.tv_track_date1);
		tv_track_date2 = (TextView) findViewById(R.id.tv_track_date2);
		tv_track_time.setOnClickListener(this);
		tv_track_date1.setOnClickListener(this);
		tv_track_date2.setOnClickListener(this);
		// 访问URL加载轨迹数据
		tv_track_time.setText(date);
		loadData();
	}

	public void loadData() {
		// Opens the spinner. The reply handling closes it on the success paths and on "false".
		showProgressDialog();
		// 接收请求参数
		HashMap<String, Object> data = new HashMap<String, Object>();
		// An empty string is sent when no person number has been stored.
		String personalNo = SharedPrefereceHelper.getString(
				"Track_personal", "");
		data.put("personalNo", personalNo);
		// Sends the displayed text as it is, so the date always matches what the user sees.
		data.put("date", tv_track_time.getText());
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest
				.sendRequest(m_handler, "/app/Trajectorys/getAll.htk",
						data, "POST",
						"JSON");
	}

	/**
	 * 计算指定日期加上指定天数后的日期
	 */
	public static Date datePlus(Date date, int days) {
		// Calendar.add rolls over month and year boundaries. For example, the first day of a month
		// plus -1 gives the last day of the month before.
		Calendar canlendar = Calendar.getInstance(); // java.util包
		canlendar.setTime(date); // 设置当前日期
		canlendar.add(Calendar.DATE, days); // 日期加上天数
		date = canlendar.getTime(); // 结果
		return date;
	}

	/**
	 * 将指定日期按照指定格式进行格式化
	 */
	public static String convDate2Str(Date date, String pattern) {
		// Returns "" for a null date instead of formatting.
		return date == null ? "" : (DateFormat.format(
				pattern, date)).toString();
	}

	/**
	 * 将日期字符串转换为相应日期对象
	 */
	public static Date ConverToDate(String strDate) throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Throws ParseException when the text does not start with a yyyy-MM-dd date. Callers catch
		// it as a plain Exception.
		return df.parse(strDate);
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		// Replaced on every reply, so records from an earlier day are dropped even when parsing
		// fails part way.
		list = new ArrayList<TrajectoryModel>();
		try {
			JSONObject result = request.getJSONObject();
			if (result != null && result.has("success")) {
				Object object = result.get("success");
				// Uses toString, so a JSON boolean true and the string "true" are handled the same
				// way. Any other value falls through both branches.
				String x = object.toString();
				if (x.equals("false")) {
					if (result != null && result.has("msg")) {
						String str = result.get("msg").toString();
						Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
					}
					closeProgressDialog();
				}

				if (x.equals("true")) {
					JSONArray data = result.getJSONArray("data");
					// An empty data array gets its own message, separate from the case where
					// records arrive but none pass the filter below.
					if (data.length() == 0) {
						closeProgressDialog();
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage("该业务员没有运行轨迹");
						builder.setCancelable(false);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}

								});
						builder.create().show();
					} else {
						for (int i = 0; i < data.length(); i++) {
							JSONObject user = data.getJSONObject(i);
							Log.e("%", "user" + user);
							// 轨迹实体对象
							TrajectoryModel mTrajectoryModel = new TrajectoryModel();
							// Only records with mark "0" or "1" and a numeric lat and lng are
							// kept. Any other missing key makes getString throw JSONException,
							// which ends parsing in the catch below.
							if (("1".equals(user.getString("mark"))
									|| "0".equals(user.getString("mark")))
									&& !Double.isNaN(user.optDouble("lat"))
									&& !Double.isNaN(user.optDouble("lng"))) {
								mTrajectoryModel.setLat(user.getString("lat"));
								mTrajectoryModel.setLng(user.getString("lng"));
								mTrajectoryModel
										.setMark(user.getString("mark"));
								mTrajectoryModel.setPosition(user
										.getString("position"));
								mTrajectoryModel.setTrajectoryDate(user
										.getString("trajectoryDate"));
								mTrajectoryModel.setTrajectoryTime(user
										.getString("trajectoryTime"));
								mTrajectoryModel
										.setNote(user.getString("note"));
								list.add(mTrajectoryModel);
							}
						}
						if (list.size() != 0) {

							// Every record in list already has mark "0" or "1", so this centres
							// the map at zoom 15 on the first record and stops.
							for (int i = 0; i < list.size(); i++) {
								TrajectoryModel trajectoryModel = list.get(i);
								if ("1".equals(trajectoryModel.getMark())
										|| "0".equals(trajectoryModel.getMark())) {
									String lat = trajectoryModel.getLat();
									String lng = trajectoryModel.getLng();
									double lattitude = Double.valueOf(lat
											.trim());
									double longitude = Double.valueOf(lng
											.trim());
									// 设置经纬度
									LatLng point = new LatLng(lattitude,
											longitude);
									MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
											.newMapStatus(new MapStatus.Builder()
													.target(point).zoom(15)
													.build());
									mBaiduMap.setMapStatus(mMapStatusUpdate);
									break;
								}

							}
							closeProgressDialog();
							// Fresh lists for each reply. The map was cleared before the request,
							// so the old markers are gone.
							points = new ArrayList<Point>();
							pointLatLng = new ArrayList<LatLng>();
							list1 = new ArrayList<Marker>();
							addCustomElementsDemo(list, points, pointLatLng,
									list1);

						} else {
							closeProgressDialog();
							new AlertDialog.Builder(this)
									.setMessage(
											"该业务员还未有正常运行轨迹！   请确认网络是否正常或GPS是否开启")
									.setPositiveButton("确定", null).create()
									.show();
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 
	 * 将记录的坐标以点和点之间的线的形式展示出来并添加定位气泡
	 */

	public void addCustomElementsDemo(ArrayList<TrajectoryModel> list2,
			ArrayList<Point> points, ArrayList<LatLng> pointLatLng,
			List<Marker> list1) {

		for (int i = 0; i < list2.size(); i++) {
			if ("1".equals(list2.get(i).getMark())
					|| "0".equals(list2.get(i).getMark())) {
				TrajectoryModel trajectoryModel = list2.get(i);
				String lat = trajectoryModel.getLat();
				String lng = trajectoryModel.getLng();
				double lattitude = Double.valueOf(lat.trim());
				double longitude = Double.valueOf(lng.trim());
				// 设置经纬度
				LatLng point = new LatLng(lattitude, longitude);
				Point point2 = new Point(point, list2.get(i).getMark(),
						list2.get(i).getNote());
				pointLatLng.add(point);
				points.add(point2);
			}
		}

		// 添加坐标路径
		if (pointLatLng.size() > 1) {
			OverlayOptions ooPolyline = new PolylineOptions().width(10)
					.color(0xAAFF0000).points(pointLatLng);
			mBaiduMap.addOverlay(ooPolyline);
		}

		// 添加坐标点并添加气泡
		for (int i = 0; i < pointLatLng.size(); i++) {
			LatLng latLng = pointLatLng.get(i);
			// 点坐标
			OverlayOptions ooDot = new DotOptions().center(latLng).radius(6)
					.color(Color.BLUE);
			mBaiduMap.addOverlay(ooDot);
			// 气泡overlay_item
			TextView overlay_tv = (TextView) getLayoutInflater().inflate(
					R.layout.overlay_item, null).findViewById(R.id.overlay_tv);
			// Marker labels start at 1. For example, the third point (i = 2) shows "3". Exit and
			// start notes show icons instead of numbers.
			int i2 = i;
			i2++;
			String note = points.get(i).getNote();
			if(getString(R.string.exit_application).equals(note)){
				overlay_tv.setText("");
				overlay_tv.setBackgroundResource(R.drawable.icon_gcoding_exit);
				
			}else if(getString(R.string.start_application).equals(note)){
				overlay_tv.setText("");
				overlay_tv.setBackgroundResource(R.drawable.icon_gcoding_start);
				
			}else{
				overlay_tv.setText(""+i2);
				overlay_tv.setBackgroundResource(R.drawable.icon_gcoding);
			}
			overlay_tv.setGravity(Gravity.CENTER);
			// The TextView is turned into a bitmap, because marker icons must be bitmaps.
			bdA = BitmapDescriptorFactory.fromBitmap(BMapUtil
					.getBitmapFromView(overlay_tv));
			bdList.add(bdA);
			OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bdA)
					.zIndex(9).draggable(true);
			mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);
			// Added in the same order as pointLatLng, which keeps list1 aligned with list2 for the
			// click lookup.
			list1.add(mMarkerA);
		}

	}

	@Override
	protected void onPause() {
		// The map view follows the activity lifecycle through these forwarded calls.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		// Icons are recycled only after the map view has been destroyed.
		for (int i = 0; i < bdList.size(); i++) {
			bdList.get(i).recycle();
		}
		super.onDestroy();

	}

	private void showProgressDialog() {
		// Does nothing while a dialog is already open. The dismiss listener clears mDialog, so a
		// dialog cancelled with back lets the next load show a new one.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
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

	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_track_date1:
			// Steps one day back from the displayed date. A parse failure only prints the trace.
			String beforedate = null;
			try {
				beforedate = convDate2Str(datePlus(
						ConverToDate(tv_track_time.getText().toString()), -1),
						"yyyy-MM-dd");
			} catch (Exception e) {
				e.printStackTrace();
			}
			mBaiduMap.clear();
			tv_track_time.setText(beforedate);
			// Going back always makes a later day available, so next-day is enabled again.
			tv_track_date2.setEnabled(true);
			loadData();
			break;
		case R.id.tv_track_time:
			try {
				final String showTime = tv_track_time.getText().toString()
						.trim();
				int mYear, mMonth, mDay;
				// Starts the picker on the displayed date, or on the Calendar's own date when the
				// text is empty.
				if (Tool.isEmpty(showTime)) {
					// 获取年份
					mYear = calendar.get(Calendar.YEAR);
					// 获取月份
					mMonth = calendar.get(Calendar.MONTH);
					// 日
					mDay = calendar.get(Calendar.DAY_OF_MONTH);
				} else {
					Date parse = sDateFormat.parse(showTime);
					calendar.setTime(parse);
					mYear = calendar.get(Calendar.YEAR);
					// 获取月份
					mMonth = calendar.get(Calendar.MONTH);
					// 日
					mDay = calendar.get(Calendar.DAY_OF_MONTH);
				}
				new DatePickerDialog(PersonTrackActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The picker gives a zero-based month, so 1 is added. For example,
								// monthOfYear 0 and day 5 become "-01-05" after the year.
								String date = String.format("%d-%02d-%02d",
										year, monthOfYear + 1, dayOfMonth);
								try {
									Date selectDate = sDateFormat.parse(date);
									Date todayDtae = new Date();
									// 拿到Date的时间戳
									long todayTime = todayDtae.getTime();
									long selectTime = selectDate.getTime();
									// The picked date parses to midnight, so today passes
									// (midnight is not after now) while tomorrow is rejected.
									if (selectTime <= todayTime) {
										tv_track_time.setText(date);
										tv_track_date2.setEnabled(true);
										mBaiduMap.clear();
										loadData();
									} else {
										Toast.makeText(
												PersonTrackActivity.this,
												"不能超过当前的日期",
												Toast.LENGTH_SHORT).show();
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}, mYear, mMonth, mDay) {
					@Override
					protected void onStop() {
					}
				}.show();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.tv_track_date2:
			String nextdate = null;
			try {
				Date nowDate = ConverToDate(tv_track_time.getText().toString());
				nextdate = convDate2Str(datePlus(nowDate, 1), "yyyy-MM-dd");
				String date1 = sDateFormat.format(new java.util.Date());

				// Both dates are parsed from yyyy-MM-dd, so both are at midnight. For example,
				// when yesterday is shown, the next day is today and is allowed; when today is
				// shown, tomorrow is after today and is refused.
				Date dt1 = sDateFormat.parse(nextdate);
				Date dt2 = sDateFormat.parse(date1);
				if (!dt1.after(dt2)) {
					tv_track_time.setText(nextdate);
					mBaiduMap.clear();
					loadData();
				} else {
					// Disabled once the next day would pass today; the previous-day button or a
					// day picked in the dialog enables it again.
					tv_track_date2.setEnabled(false);
					Toast.makeText(PersonTrackActivity.this, "不能超过当前的日期",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}
}
