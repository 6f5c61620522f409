/*
 * Shows the shop-visit task list for one customer and records the arrival at and departure from
 * the shop. initui reads the customer, type and sku identifiers from SharedPrefereceHelper,
 * registers a connectivity receiver and calls it once directly. On that first run the receiver
 * either requests the list from the server or, with no mobile or Wi-Fi connection, rebuilds it
 * from replies cached in the local database. parseResponse handles submit replies (by "msg") and
 * list replies (by "success"), caching list replies per customerNo and filling the adapter. The
 * arrival and departure layouts post messages to the handler, which sends JSON built from Stone
 * objects to saveShop.htk.
 */
package com.dorvonor.china.office;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.model.Clientvo;
import com.dorvonor.china.jstx.model.InOrOutshop;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.office.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 巡店任务单列表
 */

@SuppressLint("ResourceAsColor")
public class SeeListActivity1 extends NBActivity {
	private static final int CRAEMA_REQUEST_CODE = 0;
	/**
	 * Read in initui from the "see" preferences under keys suffixed with the intent's position,
	 * e.g. "intotext3" for position 3.
	 */
	private String intotext, outtotext;
	private GridView seelist_grid; // 拍照的gridview
	private RelativeLayout see_outto_layout, see_goto_layout; // 去到，离开
	private LinearLayout see_list_layout, saveinshop; // 拍照，业务员，地域，客户的布局

	private List<String> listPhotoNames = null;
	private String defaultPhotoAddress = null;
	private String photoFolderAddress = null;
	private CaremaAdapter cadapter;
	private int screenWidth = 0;
	private boolean candelete = false;

	private String address;// 地域
	private String skuNo; // 终端类型
	private String name;

	private String salesnamNo;
	private String salesmanNo;
	private String customerNo, customerNo2;// 客户 ID
	private String typeNo, typeNo2; // 分类 ID

	private String typeName, customerName;

	private TextView client, shop_name_text, address_text, contacts_text,
			into_time_text, outto_time_text, stye_text;
	private int position;
	private String contact; // 联系电话
	private DBAdapter dbAdapter;
	private ArrayList<Integer> db_id;
	private ArrayList<Integer> id_cache;
	private ProgressDialog dialog;
	private MyListView see_list_mylist;
	private String targetPath;
	/**
	 * Status and storyboard id of the last element of the most recently parsed data array; the
	 * arrival click and initinshop read it, so a list reply or the cache must have set it first.
	 */
	private InOrOutshop inOrOutshop;
	private String skuNo2;
	/**
	 * json is rebuilt by initinshop and json2 by initoutshop; each build overwrites the previous
	 * value.
	 */
	private String json, json1, json2;
	private Message message;
	private boolean isclick = true;
	private SharedPreferences pref;
	/**
	 * Click handlers post here rather than sending directly, so each request runs on the main
	 * looper after the click handler returns; what 1 sends the arrival, 3 the departure, and 2
	 * does nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				inshopRequest(); // 发送已到店请求
				break;
			case 2:
				break;
			case 3:
				outshopRequest(); // 发送已离店请求
				break;
			}
		}
	};
	/**
	 * Rows shown by Listadapt; parsing replaces this field with a new list instead of clearing it,
	 * and the adapter reads the field on each call, so it sees whichever list is current.
	 */
	private List<Clientvo> list = new ArrayList<Clientvo>();
	private Listadapt adapt;
	private NetState change;
	/**
	 * Set true on arrival and false on departure.
	 */
	private boolean isinshop = false;

	private String mLocationResult;
	private ImageView mImgInshop, mImgOutshop, mImgInshop1, mImgOutshop1;
	private ImageView into_time_image, outto_time_image;

	/**
	 * 创建，初始化UI界面，注册到店，离店的事件
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_list);

		initui(); // 初始化方法
		Inshop(); // 注册点击事件 到点
		Outshop(); // 离开
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initui.
		unregisterReceiver(change);
		super.onDestroy();
	}

	/**
	 * 初始化UI界面
	 */

	public void initui() {
		// Falls back to 0 when the intent carries no "position" extra.
		position = getIntent().getIntExtra("position", 0);
		pref = this.getSharedPreferences("see", Context.MODE_PRIVATE);
		intotext = pref.getString("intotext" + position, "");
		outtotext = pref.getString("outtotext" + position, "");
		client = (TextView) findViewById(R.id.client);
		client.setText(getResources().getString(R.string.seelist_tittle));
		into_time_text = (TextView) findViewById(R.id.into_time_text); // 去到时间
		outto_time_text = (TextView) findViewById(R.id.outto_time_text); // 离开时间
		into_time_image = (ImageView) findViewById(R.id.into_time_image);
		outto_time_image = (ImageView) findViewById(R.id.outto_time_image);
		shop_name_text = (TextView) findViewById(R.id.shop_name_text); // 店名字
		address_text = (TextView) findViewById(R.id.address_text); // 地址
		contacts_text = (TextView) findViewById(R.id.contacts_text); // 联系人

		customerName = SharedPrefereceHelper.getString("customerName", "");

		typeName = SharedPrefereceHelper.getString("typeName", "");

		address = SharedPrefereceHelper.getString("address", "");
		contact = SharedPrefereceHelper.getString("contact", "");
		typeNo = SharedPrefereceHelper.getString("typeNo", ""); // 分类ID

		skuNo = SharedPrefereceHelper.getString("skuNo", "");

		salesnamNo = SharedPrefereceHelper.getString("salesnamNo", "");

		customerNo = SharedPrefereceHelper.getString("customerNo", "");

		see_list_mylist = (MyListView) findViewById(R.id.see_list_mylist);
		mImgInshop = (ImageView) findViewById(R.id.img_inshop);
		mImgOutshop = (ImageView) findViewById(R.id.img_outshop);
		mImgInshop1 = (ImageView) findViewById(R.id.img_inshop1);
		mImgOutshop1 = (ImageView) findViewById(R.id.img_outshop1);
		// 去到 离开
		see_goto_layout = (RelativeLayout) findViewById(R.id.see_goto_layout); // 到店图标
		see_outto_layout = (RelativeLayout) findViewById(R.id.see_outto_layout);
		see_list_layout = (LinearLayout) findViewById(R.id.see_list_layout);
		saveinshop = (LinearLayout) findViewById(R.id.saveinshop);
		// Stay hidden until a list reply or the offline cache fills the list.
		see_list_layout.setVisibility(View.INVISIBLE);
		saveinshop.setVisibility(View.INVISIBLE);
		// Shown when a submit starts and cancelled in parseResponse once a "msg" reply arrives.
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("提交中...");

		// Stores the clicked row's vid and visitName, plus skuNo and customerNo, for
		// TaskDetailsActivity, then finishes, so coming back re-creates this screen and loads it
		// again.
		see_list_mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positiontwo, long id) {
				Intent intent = new Intent(SeeListActivity1.this,
						TaskDetailsActivity.class);
				SharedPrefereceHelper helper = new SharedPrefereceHelper();
				SharedPrefereceHelper.putString("skuNo", skuNo);
				SharedPrefereceHelper.putString("vid", list.get(positiontwo)
						.getVid());
				SharedPrefereceHelper.putString("customerNo", customerNo);
				SharedPrefereceHelper.putString("visitName", list
						.get(positiontwo).getVisitName());
				startActivity(intent);
				finish();

			}

		});
		// Shows the last stored arrival time; the parse paths reset it to "" when the entry is not
		// in the shop.
		String time = SharedPrefereceHelper.getString("time", "");
		if (time != null) {
			into_time_text.setText(time);
		} else {
			into_time_text.setText("");
		}
		SharedPrefereceHelper helper = new SharedPrefereceHelper();
		// Arms the receiver: its next onReceive loads once and sets the flag to "2".
		SharedPrefereceHelper.putString("firstbro", "1");
		change =new NetState();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(change, filter);
		// Called directly with a null intent so the load starts at once; onReceive never reads the
		// intent, and because it flips "firstbro" here, later connectivity broadcasts do nothing.
		change.onReceive(SeeListActivity1.this,null);
	}

	/**
	 * 发送网络请求，获取巡店单
	 */

	public void loadData() {
		System.out.println("开始发送请求");
		// The server receives customerNo under the name customerId; the reply comes back through
		// m_handler, and parseResponse reads its JSON.
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("skuNo", skuNo);
		data.put("customerId", customerNo);
		data.put("typeNo", typeNo);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "/app/storyBoards/getAll.htk", data,
				"POST", "JSON");
	}

	/**
	 * 解析服务器返回的数据
	 */
	@SuppressLint("NewApi")
	@Override
	public void parseResponse(NBRequest request) {
		// The "msg" and "success" checks are independent, so one reply can pass through both; any
		// exception, such as a missing key or a failed cast, is caught and leaves the screen as it
		// was.
		JSONArray array;
		try {
			JSONObject object = request.getJSONObject();
			if (object != null) {
				if (object.has("msg")) {
					Object object2 = object.get("msg");
					String s = object2.toString();
					// Only this exact text counts as success; the list is then requested again so
					// the shown rows match the server.
					if (s.equals("操作成功")) {
						Toast.makeText(SeeListActivity1.this, "提交成功",
								Toast.LENGTH_SHORT).show();
						loadData();
						adapt.notifyDataSetChanged();
						dialog.cancel();
					} else {
						Toast.makeText(SeeListActivity1.this, "提交失败",
								Toast.LENGTH_SHORT).show();
						dialog.cancel();

					}

				}
			}
			if (object != null) {
				if (object.has("success")) {
					Object obcode = object.get("success");
					String x = obcode.toString();
					System.out.println("返回 " + request.getJSONObject());
					if (x.equals("true")) {
						// Caches the whole reply text in the local table, keyed by customerNo, so
						// the offline path in NetState can rebuild the list.
						dbAdapter = new DBAdapter(SeeListActivity1.this);
						dbAdapter.open();
						db_id = new ArrayList<Integer>();
						Cursor cursor1 = dbAdapter.getAllTitles();
						while (cursor1.moveToNext()) {
							Integer cs = cursor1.getInt(cursor1
									.getColumnIndex("_id")); // 取得指定列索引的值
							db_id.add(cs);
						}
						cursor1.close();

						// If the table is empty, a new row is inserted.
						if (db_id.size() == 0) {
							dbAdapter.insertTitle(skuNo, salesnamNo,
									customerNo, typeNo, null, request
											.getJSONObject().toString());
						} else {
							// Collects the _id of every cached row for the current customer, e.g.
							// rows 1 (A), 2 (B), 3 (A) with customerNo A give [1, 3], and both are
							// updated.
							List<Integer> cusNo = new ArrayList<Integer>();
							for (int i = 0; i < db_id.size(); i++) {
								int id_No = db_id.get(i);
								Cursor cursor = dbAdapter.getTitle(id_No);
								if (cursor.moveToFirst()) {
									String customerNo1 = cursor
											.getString(cursor
													.getColumnIndex("customerNo"));
									Integer id = cursor.getInt(cursor
											.getColumnIndex("_id"));
									if (customerNo.equals(customerNo1)) {
										cusNo.add(id);
									}
								}
								cursor.close();
							}
							// Every match is overwritten and no match is inserted.
							if (cusNo.size() >= 1) {
								for (int i = 0; i < cusNo.size(); i++) {
									Integer id = cusNo.get(i);
									dbAdapter.updateTitle(id, skuNo, salesnamNo,
											customerNo, typeNo, null, request
													.getJSONObject().toString());
								}
							} else if (cusNo.size() == 0) {
								dbAdapter.insertTitle(skuNo, salesnamNo,
										customerNo, typeNo, null, request
												.getJSONObject().toString());
							}
						}
						dbAdapter.close();
						// Throws when the reply has no "data" array; the catch then skips the list
						// rebuild.
						array = object.getJSONArray("data");
						// The list is replaced only by a task list reply (its data an array), so a
						// submit reply leaves the rows shown.
						list = new ArrayList<Clientvo>();

						// Each element overwrites the layout visibility and inOrOutshop, so the
						// last element decides them, while rows from all elements accumulate in
						// list and the adapter is rebuilt each time.
						for (int i = 0; i < array.length(); i++) {
							JSONObject user = array.getJSONObject(i);
							inOrOutshop = new InOrOutshop();
							// The casts need JSON integers; a string value throws
							// ClassCastException, which the outer catch absorbs.
							int inShop = (Integer) user.get("inShop");
							int outShop = (Integer) user.get("outShop");
							inOrOutshop.setInShopStatus(user
									.getInt("inShopStatus"));
							inOrOutshop.setStoryboardsId(user
									.getInt("storyboardsId"));
							if (inShop == 1) {
								see_goto_layout.setVisibility(View.VISIBLE);
							} else {
								see_goto_layout.setVisibility(View.GONE);
							}
							if (outShop == 1) {
								see_outto_layout.setVisibility(View.VISIBLE);
							} else {
								see_outto_layout.setVisibility(View.GONE);
							}
							if (inOrOutshop.getInShopStatus() == 1) { // 如果已经进店了
								Log.e("111111111111",
										"" + inOrOutshop.getInShopStatus());
								mImgInshop.setVisibility(View.INVISIBLE);
								mImgInshop1.setVisibility(View.VISIBLE);
							} else {
								// Not in the shop, so the stored arrival time that initui shows is
								// cleared.
								SharedPrefereceHelper.putString("time", "");
								mImgInshop.setVisibility(View.VISIBLE);
								mImgInshop1.setVisibility(View.INVISIBLE);
							}

							JSONArray array2 = user.getJSONArray("list");
							for (int j = 0; j < array2.length(); j++) {
								JSONObject user1 = array2.getJSONObject(j);
								Clientvo clientvo = new Clientvo();
								clientvo.setVisitName(user1
										.getString("visitName"));
								clientvo.setVisitDesc(user1
										.getString("visitDesc"));
								clientvo.setVid(user1.getInt("vid"));
								list.add(clientvo);
							}
							adapt = new Listadapt();
							see_list_mylist.setAdapter(adapt);
							see_list_layout.setVisibility(View.VISIBLE);
							saveinshop.setVisibility(View.VISIBLE);
						}
					}
				}

			}
		} catch (Exception e) {

		}

	}

	/**
	 * 点击到店之后 到店的点击事件
	 */

	public void Inshop() {
		see_goto_layout.setOnClickListener(new View.OnClickListener() {
			// Holds the latest arrival time as "HH:mm"; both branches set it and display it.
			private String time;

			@Override
			public void onClick(View v) {
				// If the shop already records an arrival, the user must confirm a second one;
				// otherwise the arrival is submitted at once. Both paths store "isin" = "1", which
				// the departure click requires.
				if (inOrOutshop.getInShopStatus() == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SeeListActivity1.this);
					builder.setMessage("是否再次进行到店登记");
					builder.setCancelable(false);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPrefereceHelper.putString("isin", "1");// 记录已点击到店
									SeeListActivity1.this.dialog.show();
									time = getTime();
									SharedPrefereceHelper.putString("time", time);
									into_time_text.setText(time);
									into_time_image.setVisibility(View.GONE);
									// 发送已到店请求
									Message message = handler
											.obtainMessage();
									// what 1 makes the handler call inshopRequest.
									message.what = 1;
									handler.sendMessage(message);
									isinshop = true;

								}
							});
					builder.setNegativeButton("取消", null);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else {
					// The message is queued before the time is set, but the handler runs only
					// after onClick returns, so the order inside this block does not change the
					// request.
					dialog.show();
					SharedPrefereceHelper.putString("isin", "1");
					Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessage(message);

					time = getTime();
					SharedPrefereceHelper.putString("time", time);

					into_time_text.setText(time);
					into_time_image.setVisibility(View.GONE);
					isinshop = true;
				}
			}

		}

		);
	}

	/**
	 * 点击离店之后 离店的点击事件
	 */
	private void Outshop() {
		see_outto_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Departure is allowed only after an arrival click has stored "1"; this class only
				// ever writes "1" to this key.
				String isIn = SharedPrefereceHelper.getString("isin", "");
				if (!isIn.equals("1")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SeeListActivity1.this);
					builder.setTitle("温馨提示");
					builder.setMessage("请先进行到点登记");
					builder.setNegativeButton("确定", null);
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				} else {
					alertDiallog();
				}

			}
		});
	}

	private void alertDiallog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SeeListActivity1.this);
		builder.setMessage("是否要离店");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SeeListActivity1.this.dialog.show();
				// json2 must exist before message 3 is handled, because outshopRequest sends it;
				// building it here, before sendMessage, ensures that.
				initoutshop(); // 已离店方法
				Message message = handler.obtainMessage();
				message.what = 3;
				handler.sendMessage(message);

				outto_time_text.setText(getTime());
				outto_time_image.setVisibility(View.GONE);
				isinshop = false;
				SharedPrefereceHelper.putString("isOut", "1");
				// Clears each row's per-vid preference, which Listadapt reads for its check mark,
				// so after departure no row's key holds "1" or "2".
				for (int i = 0; i < list.size(); i++) {
					Clientvo clientvo = list.get(i);
					SharedPrefereceHelper.putString("" + clientvo.getVid(), "");
				}

			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 发送 已到店网络请求
	 */
	private void inshopRequest() {
		HashMap<String, String> data = new HashMap<String, String>();
		// json is built here, at the send, so its inTime is the time of the click.
		initinshop(); // 已到店方法
		data.put("basevisit", json);
		Log.e("+++++++++++", json);
		// The arrival and departure requests share one endpoint and differ only in shopType, "in"
		// or "out", and in their basevisit JSON.
		data.put("shopType", "in");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "/app/baseVisit/saveShop.htk", data,
				"POST", "JSON");
	}

	/**
	 * 发送 已离店的网络请求
	 */

	private void outshopRequest() {
		HashMap<String, String> data = new HashMap<String, String>();
		// Built by initoutshop in alertDiallog just before message 3 was posted.
		data.put("basevisit", json2);
		Log.e("+++++++++++", json2);
		data.put("shopType", "out");

		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "/app/baseVisit/saveShop.htk", data,
				"POST", "JSON");
	}

	/**
	 * 生成已到店的提交数据
	 */
	private void initinshop() {
		// The location value is not used; coordinates and deviation are sent as "0".
		SharedPrefereceHelper.getString("location_1", "");
		// Local list that hides the field of the same name; it only carries the single Stone to
		// JsonUitl.
		ArrayList<Stone> list = new ArrayList<Stone>();
		Stone stone = new Stone();
		stone.setCustomerNo(customerNo);
		stone.setFinishStatus("0");
		stone.setInCoord("0");
		stone.setInDeviation("0");
		stone.setInTime(getTime());
		stone.setSalesmanNo(salesnamNo);
		stone.setSkuNo(skuNo);
		// Comes from the last entry of the latest parsed data array.
		stone.setStoryboardsId(inOrOutshop.getStoryboardsId());
		stone.setVisitDate(getData());
		stone.setVisitType("0");
		list.add(stone);

		json = JsonUitl.changeArrayDateToJson(list);

		Log.e("JSON", json);
	}

	/**
	 * 点击已离店之后，生成已离店的提交数据
	 */
	private void initoutshop() {
		// As on arrival, the stored location is read but not used.
		SharedPrefereceHelper.getString("location_1", "");
		ArrayList<Stone> stonelist = new ArrayList<Stone>();
		new Gson();
		Stone stone = new Stone();
		// The departure record sets out time, deviation, coordinates, finish status "1", visit
		// date and customerNo, but no storyboard, salesman or sku fields.
		stone.setOutTime(getTime());
		stone.setOutDeviation("0");
		stone.setOutCoord("0");
		stone.setFinishStatus("1");
		stone.setVisitDate(getData());

		stonelist.add(stone);
		// Set after the add; it still reaches the serialised data because the list holds the same
		// Stone object.
		stone.setCustomerNo(customerNo);

		json2 = JsonUitl.changeArrayDateToJson(stonelist);
		Log.e("json2", json2);

	}

	/**
	 * 跳转到 历史巡店单列表
	 */

	public void LayoutAction(View v) {
		Intent intent = new Intent(SeeListActivity1.this,
				HistorySeeActivity.class);
		// Passes the name field and the region read into address in initui.
		intent.putExtra("name", name);
		intent.putExtra("address", address);
		startActivity(intent);
	}

	/**
	 * 获取系统时间
	 */
	@SuppressLint("SimpleDateFormat")
	public String getTime() {
		// 24-hour hours and minutes, e.g. 14:05; the date is carried separately by getData.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
		return sDateFormat.format(new Date());
	}

	/**
	 * 获取系统日期
	 */
	public String getData() {
		// Four-digit year, two-digit month and day, joined by dashes; used as visitDate in both
		// submit records.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(new Date());
	}

	/**
	 * finish
	 */
	@Override
	public void LeftAction(View v) {
		finish();
	}

	/**
	 * 巡店项目列表适配器
	 */

	class Listadapt extends BaseAdapter {
		/**
		 * Reassigned on each getView call; it only carries the holder for the row being bound.
		 */
		private Viewhold viewhold;
		private ImageView checkbox_normal, checkbox_null, checkbox_check;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Clientvo.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			final Clientvo clientvo = list.get(position);
			viewhold = null;
			// Only the text view is cached in the tag; the three check images are looked up on
			// each call.
			if (convertView == null) {
				viewhold = new Viewhold();
				convertView = getLayoutInflater().inflate(
						R.layout.see_list_item1, null);
				viewhold.textone = (TextView) convertView
						.findViewById(R.id.text_one);
				convertView.setTag(viewhold);
			} else {
				viewhold = (Viewhold) convertView.getTag();
			}
			checkbox_normal = (ImageView) convertView
					.findViewById(R.id.checkbox_normal);
			checkbox_null = (ImageView) convertView
					.findViewById(R.id.checkbox_null);
			checkbox_check = (ImageView) convertView
					.findViewById(R.id.checkbox_check);
			// The per-vid value picks the mark: "1" shows the checked image and "2" the normal
			// one; any other value, e.g. "" after departure, leaves the images as inflated or as a
			// recycled view left them.
			String Success_is_true = SharedPrefereceHelper.getString(""
					+ clientvo.getVid(), "");

			if (Success_is_true != null) {
				if (Success_is_true.equals("1")) {
					checkbox_check.setVisibility(View.VISIBLE);
					checkbox_normal.setVisibility(View.INVISIBLE);
					checkbox_null.setVisibility(View.INVISIBLE);
					// Resets a separate fixed key, not the per-vid key read above, so the row
					// keeps its mark on the next bind.
					SharedPrefereceHelper.putString("Success_is_true", "");
				}
				if (Success_is_true.equals("2")) {
					checkbox_check.setVisibility(View.INVISIBLE);
					checkbox_normal.setVisibility(View.VISIBLE);
					checkbox_null.setVisibility(View.INVISIBLE);
					SharedPrefereceHelper.putString("Success_is_true", "");
				}
			}
			viewhold.textone.setText(clientvo.getVisitName());
			return convertView;
		}
	}

	class Viewhold {
		TextView textone;
	}
	
	class NetState extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag is set to "2" before any work, so only the first call after initui loads
			// data.
			String firstbor = SharedPrefereceHelper.getString("firstbro","");
			if(firstbor.equals("1")){
				SharedPrefereceHelper helper = new SharedPrefereceHelper();
				SharedPrefereceHelper.putString("firstbro", "2");
				ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo gprs =manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi =manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Counts as online only if the mobile or Wi-Fi network reports connected; other
				// network types are not checked.
				if((gprs != null && gprs.isConnected())||(wifi != null && wifi.isConnected())){
					loadData();	
				}else{
					// 无网络时从本地缓存读取巡店单
					id_cache = new ArrayList<Integer>();
					// Offline path: reads every cached _id, then the cached reply text for each
					// row whose customerNo matches this screen's.
					DBAdapter adapter = new DBAdapter(SeeListActivity1.this);
					adapter.open();
					Cursor cursor1 = adapter.getAllTitles();
					while (cursor1.moveToNext()) {
						int id = cursor1.getInt(cursor1
								.getColumnIndex("_id")); // 取得指定列索引的值
						id_cache.add(id);
					}
					cursor1.close();
					List<String> json_1 = new ArrayList<String>();
					for (int i = 0; i < id_cache.size(); i++) {
						Integer ids = id_cache.get(i);
						Cursor cursor = adapter.getTitle(ids);
						if (cursor.moveToFirst()) {
							// These reads are not used; only customerNo and json are kept.
							cursor.getString(cursor
									.getColumnIndex("skuNo"));
							cursor.getString(cursor
									.getColumnIndex("salesmanNo"));
							String customerNo = cursor.getString(cursor
									.getColumnIndex("customerNo"));
							cursor.getString(cursor
									.getColumnIndex("typeNo"));
							cursor.getString(cursor
									.getColumnIndex("vid"));
							String json = cursor.getString(cursor
									.getColumnIndex("json"));
							// Uses the activity's customerNo field, because the local variable of
							// the same name holds the cached row's value.
							if (SeeListActivity1.this.customerNo.equals(customerNo)) {
								json_1.add(json);
							}
						}
						cursor.close();
					}
					for (int i = 0; i < json_1.size(); i++) {
						String json = json_1.get(i);
						try {
							// Each cached reply replaces list, so with several matching rows the
							// last one that parses decides the shown rows.
							list = new ArrayList<Clientvo>();
							JSONObject object = new JSONObject(json);
							JSONArray array = object.getJSONArray("data");

							for (int i1 = 0; i1 < array.length(); i1++) {
								JSONObject user = array.getJSONObject(i1);
								inOrOutshop =new InOrOutshop();
								int inShop = (Integer) user.get("inShop");
								int outShop = (Integer) user.get("outShop");
								inOrOutshop.setInShopStatus(user
										.getInt("inShopStatus"));
								inOrOutshop.setStoryboardsId(user
										.getInt("storyboardsId"));
								if (inShop == 1) {
									see_goto_layout.setVisibility(View.VISIBLE);
								} else {
									see_goto_layout.setVisibility(View.GONE);
								}
								if (outShop == 1) {
									see_outto_layout.setVisibility(View.VISIBLE);
								} else {
									see_outto_layout.setVisibility(View.GONE);
								}
								if (inOrOutshop.getInShopStatus() == 1) { // 如果已经进店了
									Log.e("111111111111",
											"" + inOrOutshop.getInShopStatus());
									// Unlike parseResponse, an entry already in the shop stores
									// the current time as its arrival time, not the time of the
									// original arrival.
									SharedPrefereceHelper.putString("time",getTime());
									mImgInshop.setVisibility(View.INVISIBLE);
									mImgInshop1.setVisibility(View.VISIBLE);
								} else {
									SharedPrefereceHelper.putString("time", "");
									mImgInshop.setVisibility(View.VISIBLE);
									mImgInshop1.setVisibility(View.INVISIBLE);
								}

								JSONArray array2 = user.getJSONArray("list");
								for (int j = 0; j < array2.length(); j++) {
									JSONObject user1 = array2.getJSONObject(j);
									Clientvo clientvo = new Clientvo();
									clientvo.setVisitName(user1
											.getString("visitName"));
									clientvo.setVisitDesc(user1
											.getString("visitDesc"));
									clientvo.setVid(user1.getInt("vid"));
									list.add(clientvo);
								}
								adapt = new Listadapt();
								see_list_mylist.setAdapter(adapt);
								see_list_layout.setVisibility(View.VISIBLE);
								saveinshop.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
						}
					}
					// Closed only after all cached replies are parsed, since the loop reads rows
					// through this adapter.
					adapter.close();
				}
			}
		}

	}

}
