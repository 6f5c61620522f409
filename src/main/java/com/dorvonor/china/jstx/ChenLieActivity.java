/*
 * Runs the display-entry screen of a shop visit. The user picks a product by name search, pinyin
 * search or a name popup, fills in prices and notes, attaches photos, and gathers entries into a
 * list that is posted to the server as JSON. On start it asks the server for the entries already
 * saved for the visit; parseResponse turns them into ChenLieModel objects, and loading1 then
 * downloads their pictures on a worker thread and swaps each URL for a Base64 string. chenlielist
 * holds the models and list holds one display map per model at the same index, so every add,
 * replace and remove changes both. Photos pass through the static Pictures state: addrs receives
 * file paths, loading decodes them into bmps and cache_addrs, and each add or submit encodes bmps
 * and then clears that cache.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.activity.PhotoAlbum;
import com.dorvonor.china.jstx.activity.PhotoPreview;
import com.dorvonor.china.jstx.adapter.IDCardPreviewAdapter;
import com.dorvonor.china.jstx.model.ChenLieModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.PromotionModel;
import com.dorvonor.china.jstx.model.cangpingModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.NoScrollGridView;
import com.dorvonor.china.office.ChenlieActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in the widgets and the fields below until an entry is added. snNo is the
 * product code of the chosen item; it is empty while the name is typed by hand, and an empty code
 * blocks adding an entry.
 */
public class ChenLieActivity extends NBActivity1 implements
		View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult; edits made in ChenlieTran come back under
	 * request code 20.
	 */
	public static final int GET_PHOTO_FROM_CAMERA = 0;// 相机
	public static final int GET_PHOTO_FROM_ALBUM = 1;

	private EditText editT_duanjia;// 端架
	private EditText editT_weizhi;
	private MyAdapter adapter1;
	private SimpleAdapter adapter2;
	private SimpleAdapter adapter3;
	private EditText editT_name;// 商品名称
	private EditText editT_gonghuo;// 供货价
	private EditText editT_tejia;// 特价
	private EditText editT_dueitou;// 堆头
	private EditText editT_haibao;// 海报
	private EditText editT_qita;// 其他
	private TextView editT_zongjia;// 总价
	private EditText editT_xiaoliang;// 销量
	private EditText editT_feibi;// 费比
	private EditText editT_shuoming;// 陈列说明
	private ListView fujian_list;
	private ListView lv_contacts;
	private ListView canping_list;
	private Button btn_file;// 完成按钮
	private TextView text_name;// 客户名称
	private TextView editT_tianjia;
	private NoScrollGridView noScrollgridview;
	private IDCardPreviewAdapter adapter;
	/**
	 * Index of the entry opened in ChenlieTran; the request 20 result replaces or removes the item
	 * at this index in both chenlielist and list.
	 */
	private int setpost;
	private PopupWindow pop = null, pwone;
	private LinearLayout ll_popup;
	/**
	 * Output file handed to the camera app. It is saved in onSaveInstanceState, so it survives the
	 * activity being recreated while the camera is open, and it is added to Pictures.addrs on
	 * RESULT_OK.
	 */
	private String path;
	private View parentView;
	private View list_view;

	private View xuanze;
	/**
	 * Pool of products the name search scans; onCreate hands it to ChenlieActivity.addProducts.
	 */
	private ArrayList<cangpingModel> cplist = new ArrayList<cangpingModel>();
	/**
	 * Current search hits shown by MyAdapter; emptied at the start of every search and when a hit
	 * is picked.
	 */
	private ArrayList<cangpingModel> cpdate = new ArrayList<cangpingModel>();
	/**
	 * One model per entry of the visit; position i here matches position i in list.
	 */
	private ArrayList<ChenLieModel> chenlielist = new ArrayList<ChenLieModel>();
	/**
	 * One map per entry, keyed "changping", which adapter2 shows in fujian_list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Rows for the name popup, refilled through ChenlieActivity.addNames on each tap of xuanze;
	 * each row is read by its "cpname" and "sn_no" keys.
	 */
	private List<Map<String, Object>> listname = new ArrayList<Map<String, Object>>();
	private String saveDir = Environment.getExternalStorageDirectory() + File.separator
			+ "rndchina"+File.separator + "jstx" + File.separator+"picture"+File.separator;// 保存图片的路径

	/**
	 * Photo limit, used to tell the album how many more pictures it may return.
	 */
	private int maxNum = 6;
	private String json1 = "";
	private String json2 = "";
	private String json3 = "";
	private ProgressDialog mDialog;
	private String snNo = "";
	/** Set while loading1 runs. Saved entries are not opened or submitted until it ends. */
	private volatile boolean picLoading = false;
	/** Set when a saved picture could not be fetched: 完成 would send its entry without it. */
	private volatile boolean picFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path after recreation; without it a RESULT_OK from the camera
		// would add a null path to Pictures.addrs.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		parentView = getLayoutInflater().inflate(R.layout.activity_jin_chang,
				null);
		setContentView(parentView);
		TextView client = (TextView) findViewById(R.id.client);
		client.setText("巡店");
		btn_file = (Button) findViewById(R.id.btn_file);// 完成按钮
		btn_file.setText("完成");
		btn_file.setOnClickListener(this);
		// Focus goes to the title text, so no input field holds it and no search starts when the
		// screen opens.
		client.setFocusable(true);
		client.setFocusableInTouchMode(true);
		client.requestFocus();
		text_name = (TextView) findViewById(R.id.Text_name);// 客户名称
		text_name.setText(SharedPrefereceHelper
				.getString("customerName", ""));
		editT_tianjia = (TextView) findViewById(R.id.EditT_tianjia);// 添加陈列
		editT_tianjia.setOnClickListener(this);
		// With inShopStatus "0" the finish button, the add control and the jinchen_ld view are
		// hidden, so no entry can be added or submitted from here.
		if (SharedPrefereceHelper.getString("inShopStatus", "")
				.equals("0")) {
			btn_file.setVisibility(View.GONE);
			editT_tianjia.setVisibility(View.GONE);
			findViewById(R.id.jinchen_ld).setVisibility(View.GONE);
		}
		SharedPrefereceHelper.putString("isontext", "0");// 0：默认键盘监听事件，1：监听结束，
		xuanze = findViewById(R.id.xuanze);
		xuanze.setOnClickListener(this);
		// invien binds the inputs, getGrist builds the photo popup and grid, getlist binds the
		// entry list, getexhibit starts the fetch of saved entries, and getmylist binds the search
		// list that the name watcher uses.
		invien();
		getGrist();
		getlist();
		getexhibit();
		getmylist();
		ChenlieActivity.addProducts(cplist);

	}

	// 模糊查询
	private void getmylist() {
		lv_contacts = (ListView) findViewById(R.id.lv_contacts1);
		list_view = findViewById(R.id.list_view);
		// The search list stays hidden until the name watcher finds non-empty text.
		list_view.setVisibility(View.GONE);
		adapter1 = new MyAdapter();
		lv_contacts.setAdapter(adapter1);
		lv_contacts.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// isontext为1时，程序设置商品名称不触发模糊搜索
				SharedPrefereceHelper.putString("isontext",
						"1");
				// The name and the code come from the same hit, so the entry's name and snNo
				// match.
				editT_name.setText(cpdate.get(position).getCpname());
				snNo = cpdate.get(position).getSnNo();
				// Emptying the hits and hiding the list closes the search once an item is chosen.
				cpdate.clear();
				adapter1.notifyDataSetChanged();
				list_view.setVisibility(View.GONE);
				SharedPrefereceHelper.putString("isontext",
						"0");
			}
		});
	}

	private void invien() {// 加载

		MyTextWathcer myText = new MyTextWathcer();
		editT_name = (EditText) findViewById(R.id.EditT_name);
		editT_gonghuo = (EditText) findViewById(R.id.EditT_gonghuo);
		// All six price fields share one watcher, so an edit to any of them recomputes the total.
		editT_gonghuo.addTextChangedListener(myText);
		editT_tejia = (EditText) findViewById(R.id.EditT_tejia);
		editT_tejia.addTextChangedListener(myText);
		editT_dueitou = (EditText) findViewById(R.id.EditT_dueitou);
		editT_dueitou.addTextChangedListener(myText);
		editT_duanjia = (EditText) findViewById(R.id.EditT_duanjia);
		editT_duanjia.addTextChangedListener(myText);
		editT_haibao = (EditText) findViewById(R.id.EditT_haibao);
		editT_haibao.addTextChangedListener(myText);
		editT_qita = (EditText) findViewById(R.id.EditT_qita);
		editT_qita.addTextChangedListener(myText);
		editT_zongjia = (TextView) findViewById(R.id.EditT_zongjia);
		editT_xiaoliang = (EditText) findViewById(R.id.EditT_xiaoliang);
		editT_feibi = (EditText) findViewById(R.id.EditT_feibi);
		editT_weizhi = (EditText) findViewById(R.id.EditT_weizhi);
		editT_shuoming = (EditText) findViewById(R.id.EditT_shuoming);
		editT_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// The watcher only searches while "isontext" is "0"; callers set it to "1" around
				// their own setText so choosing an item does not start a new search. onCreate
				// stores "0".
				if(SharedPrefereceHelper.getString("isontext", "").equals("0")){
					// A hand edit drops the chosen product code, so the entry can't be added until
					// an item is picked again.
					snNo = "";
					// 模糊搜索
					String content = editT_name.getText().toString();
					if (!Tool.isEmpty(content) ) {
						searchForFriend(content);
						list_view.setVisibility(View.VISIBLE);
					} else {
						cpdate.clear();
						adapter1.notifyDataSetChanged();
						list_view.setVisibility(View.GONE);
					}
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

	}

	private void getGrist() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		// The popup does not take focus and closes on an outside touch; every dismiss path also
		// clears ll_popup's animation.
		pop.setFocusable(false);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// 相机监听事件
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera is started only when external storage is mounted; otherwise the user
				// is told there is no storage card.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						File dir = new File(saveDir);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// A new timestamped name is made for each shot, and path is set before
						// launch so onActivityResult knows where the camera wrote.
						File file = new File(saveDir + createPhotoName());
						path = file.getPath();
						Uri imageUri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ChenLieActivity.this, "没有找到储存目录",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ChenLieActivity.this, "没有储存卡",
							Toast.LENGTH_LONG).show();
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// 相册监听事件
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChenLieActivity.this,
						PhotoAlbum.class);
				// The limit is maxNum minus the photos already cached: with 2 cached, the album is
				// told it may return 6 - 2 = 4 more.
				intent.putExtra("max_photo_num", maxNum
						- Pictures.cache_addrs.size());
				ChenLieActivity.this
						.startActivityForResult(intent, GET_PHOTO_FROM_ALBUM);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		noScrollgridview = (NoScrollGridView) findViewById(R.id.picture_preview_list);
		adapter = new IDCardPreviewAdapter(this, handler, 6);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tap on the cell just past the last decoded bitmap opens the
						// camera/album popup and hides the keyboard; a tap on any other cell opens
						// PhotoPreview at that position.
						if (position == Pictures.bmps.size()) {
							Log.i("ddddddd", "----------");
							ll_popup.startAnimation(AnimationUtils
									.loadAnimation(ChenLieActivity.this,
											R.anim.activity_translate_in));
							pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							  inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  
							    InputMethodManager.HIDE_NOT_ALWAYS);
						} else {
							Intent intent = new Intent(ChenLieActivity.this,
									PhotoPreview.class);
							intent.putExtra("position", position);
							startActivity(intent);
						}
					}
				});
	}

	private void getlist() {// 获取添加列表
		fujian_list = (ListView) findViewById(R.id.fujian_list);
		adapter2 = new SimpleAdapter(this, list, R.layout.chenlie_list,
				new String[] { "changping" }, new int[] { R.id.text_name });
		fujian_list.setAdapter(adapter2);
		fujian_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (picLoading) {
					Toast.makeText(ChenLieActivity.this, "正在加载 ，请等待...",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Unsaved form text and photos are discarded before the chosen entry is opened.
				editT_name.setText("");
				editT_gonghuo.setText("");
				editT_tejia.setText("");
				editT_dueitou.setText("");
				editT_duanjia.setText("");
				editT_haibao.setText("");
				editT_qita.setText("");
				editT_zongjia.setText("");
				editT_xiaoliang.setText("");
				editT_feibi.setText("");
				editT_weizhi.setText("");
				editT_shuoming.setText("");
				Pictures.clearCache();
				adapter.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
				setpost = position;
				Intent intent = new Intent(ChenLieActivity.this,
						ChenlieTran.class);
				// The model travels as a Serializable extra, so ChenlieTran gets a copy; changes
				// reach this list only through the result handled under request code 20.
				intent.putExtra("chenlei", chenlielist.get(position));
				startActivityForResult(intent, 20);
			}
		});
	}

	public static final int REFRESH_LIST = 0;
	/**
	 * Runs on the main thread. REFRESH_LIST redraws the photo grid for the loader thread, and
	 * message 30, sent by parseResponse once saved entries are read, starts loading1.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:
				adapter.notifyDataSetChanged();
				break;
			case 30:
				loading1();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Name for a camera shot: IMG_, the date as year-month-day, an underscore, the time as
	 * hour-minute-second, then .jpg.
	 */
	private String createPhotoName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Starts a new worker thread on each call; the Pictures.class lock keeps two runs from
	 * decoding the same index at the same time.
	 */
	public void loading() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Pictures.max is the index of the next address still to decode. The loop runs
				// until every entry in addrs is done; one that cannot be read or cached is skipped.
				synchronized (Pictures.class) {
				while (Pictures.max != Pictures.addrs.size()) {
					try {
						String path = Pictures.addrs.get(Pictures.max);
						System.out.println(path);
						Bitmap bm = Pictures.revitionImageSize(path);
						// The cache name is the part after the last slash, so a path ending in
						// /picture/IMG_x.jpg is saved as IMG_x.jpg in FileUtils.FILE_CACHE_DIR.
						String cacheImage = path.substring(path
								.lastIndexOf("/") + 1, path.length());
						FileUtils.saveBitmap(bm, cacheImage);
						Pictures.bmps.add(bm);
						// bmps and cache_addrs grow together, so index i names the same picture in
						// both; the add and submit loops rely on that when they read bmps by
						// cache_addrs' size.
						Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR
								+ cacheImage);
						Pictures.max++;
						handler.sendEmptyMessage(REFRESH_LIST);
					} catch (IOException e) {
						e.printStackTrace();
						Pictures.max++;
					}
				}
				}
				// A final refresh is sent even when nothing new was decoded, so the grid always
				// redraws after a run.
				handler.sendEmptyMessage(REFRESH_LIST);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		// This decodes any addresses appended since the last run when the screen comes back, and
		// the camera's, which onActivityResult adds after onRestart and onStart.
		loading();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pictures holds static lists, so without this the photos picked here would remain for the
		// next screen that uses them.
		Pictures.clearCache();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 如果是直接从相机获取
		case GET_PHOTO_FROM_CAMERA:
			if (resultCode == RESULT_OK) {
				Pictures.addrs.add(path);
				adapter.notifyDataSetChanged();
			}
			break;
		// 如果是调用相册
		case GET_PHOTO_FROM_ALBUM:
			// No data is read from the album result here; the grid is only refreshed, and loading
			// runs again from onResume.
			adapter.notifyDataSetChanged();
			break;
		case 20:
			// Result 1 carries the edited model, which replaces the old one at setpost in both
			// lists so they stay aligned.
			if (resultCode == 1) {
				ChenLieModel chenLieModel = (ChenLieModel) data
						.getSerializableExtra("setchenlei");
				chenlielist.remove(setpost);
				chenlielist.add(setpost, chenLieModel);
				list.remove(setpost);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("changping", chenLieModel.getChangping());
				list.add(setpost, map);
				adapter2.notifyDataSetChanged();
			} else if (resultCode == 2) {
				// Result 2 keeps the entry unchanged and only drops the cached photos.
				Pictures.clearCache();

			} else {
				// Any other code, including RESULT_CANCELED (0), removes the entry from both
				// lists.
				list.remove(setpost);
				chenlielist.remove(setpost);
				adapter2.notifyDataSetChanged();
				Pictures.clearCache();

			}

			break;

		default:
			break;
		}
	}

	private class MyTextWathcer implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String gonghuo;
			if (!editT_gonghuo.getText().toString().equals("")) {
				gonghuo = editT_gonghuo.getText().toString();
			} else {
				gonghuo = "0";
			}
			// An empty field, or text that is not a number, counts as "0". Each value is read as
			// typed, rounded to 2 places half-up and then summed. For example, 2.5 and 3 with the
			// rest empty gives 5.5.
			BigDecimal b = toAmount(gonghuo);
			double f1 = b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			String tejia;
			if (!editT_tejia.getText().toString().equals("")) {
				tejia = editT_tejia.getText().toString();
			} else {
				tejia = "0";
			}
			BigDecimal tejiab = toAmount(tejia);
			double f2 = tejiab.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			String dueitou;
			if (!editT_dueitou.getText().toString().equals("")) {
				dueitou = editT_dueitou.getText().toString();
			} else {
				dueitou = "0";
			}
			BigDecimal dueitoub = toAmount(dueitou);
			double f3 = dueitoub.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			String duanjia;
			if (!editT_duanjia.getText().toString().equals("")) {
				duanjia = editT_duanjia.getText().toString();
			} else {
				duanjia = "0";
			}
			BigDecimal duanjiab = toAmount(duanjia);
			double f4 = duanjiab.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			String haibao;
			if (!editT_haibao.getText().toString().equals("")) {
				haibao = editT_haibao.getText().toString();
			} else {
				haibao = "0";
			}
			BigDecimal haibaob = toAmount(haibao);
			double f5 = haibaob.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			String qita;
			if (!editT_qita.getText().toString().equals("")) {
				qita = editT_qita.getText().toString();
			} else {
				qita = "0";
			}
			BigDecimal qitab = toAmount(qita);
			double f6 = qitab.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
			// The sum of the rounded parts is rounded again to 2 places, so 0.1 and 0.2 give 0.3,
			// written back with its default toString.
			double zongjia = new BigDecimal(f1 + f2 + f3 + f4 + f5 + f6)
					.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			// zongjia is a double, so a total of 5 is written as 5.0, and that text is what an
			// added entry stores as its total.
			editT_zongjia.setText(zongjia + "");

		}

	}

	/**
	 * Parses one field after trimming blanks; text such as "1.2.3", "." or a lone "-" gives zero
	 * instead of throwing.
	 */
	private static BigDecimal toAmount(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Text containing a CJK character is matched as a plain substring of each product name. Other
	 * text is upper-cased and matched against the upper-cased PinYinUtil.getPingYin form of each
	 * name, so "ab" and "AB" find the same items.
	 */
	private void searchForFriend(String text) {
		cpdate.clear();
		if (isHaveChina(text)) {
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				if (model.getCpname().contains(text)) {
					cpdate.add(model);
				}
			}
		} else {
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				String list = PinYinUtil.getPingYin(model.getCpname())
						.toUpperCase();
				String tempStr = text.toUpperCase();
				if (list.contains(tempStr)) {
					cpdate.add(model);
				}
			}
		}
		adapter1.notifyDataSetChanged();
	}

	/**
	 * Returns true as soon as one character lies in U+4E00 to U+9FA5; an empty string returns
	 * false.
	 */
	public boolean isHaveChina(String str) {// 判断是否是汉字、
		boolean z = false;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			String s = String.valueOf(ch);
			z = s.matches("[\u4E00-\u9FA5]");
			if (z)
				break;
		}
		return z;
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xuanze:// 显示选择列表
			// The rows are rebuilt on each tap, so the popup reflects whatever
			// ChenlieActivity.addNames supplies at that moment.
			listname.clear();
			ChenlieActivity.addNames(listname);
			ShowView();
			break;
		case R.id.EditT_tianjia:// 添加陈列
			// Only a product chosen from the search list or the name popup has a code; a typed
			// name alone is refused.
			if (!snNo.equals("")) {

				ChenLieModel chenLieModel = new ChenLieModel();
				chenLieModel.setChangping(editT_name.getText().toString());
				chenLieModel.setSnNo(snNo);
				chenLieModel.setGonghuo(editT_gonghuo.getText().toString());
				chenLieModel.setTejia(editT_tejia.getText().toString());
				chenLieModel.setDueitou(editT_dueitou.getText().toString());
				chenLieModel.setDuanjia(editT_duanjia.getText().toString());
				chenLieModel.setHaibai(editT_haibao.getText().toString());
				chenLieModel.setQita(editT_qita.getText().toString());
				chenLieModel.setZongjia(editT_zongjia.getText().toString());
				chenLieModel.setXiaoliang(editT_xiaoliang.getText().toString());
				// An empty fee-ratio field leaves feibi unset. Non-numeric text is refused.
				if(!editT_feibi.getText().toString().equals("")){
					try {
						chenLieModel.setFeibi(new BigDecimal(editT_feibi.getText().toString()));
					} catch (NumberFormatException e) {
						Toast.makeText(this, "请输入正确的费比", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				chenLieModel.setWeizhi(editT_weizhi.getText().toString());
				ArrayList<String> bitmap64 = new ArrayList<String>();
				// Photos go out as Base64 JPEG strings, one for each cached picture.
				// A loader still decoding holds the Pictures lock: this waits for it, so every
				// picture picked goes in and the lists are not emptied under it.
				synchronized (Pictures.class) {
				for (int i = 0; i < Pictures.cache_addrs.size(); i++) {
					bitmap64.add(bitmapToBase64(Pictures.bmps.get(i)));
				}
				}
				chenLieModel.setBmps(bitmap64);
				chenLieModel.setShuoming(editT_shuoming.getText().toString());
				// The model and its display map are appended together so their indexes match.
				chenlielist.add(chenLieModel);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("changping", editT_name.getText().toString());
				list.add(map);
				// Clearing the name fires the watcher with empty text, which empties cpdate and
				// hides the search list; snNo is cleared again right after.
				editT_name.setText("");
				snNo = "";
				editT_gonghuo.setText("");
				editT_tejia.setText("");
				editT_dueitou.setText("");
				editT_duanjia.setText("");
				editT_haibao.setText("");
				editT_qita.setText("");
				editT_zongjia.setText("");
				editT_xiaoliang.setText("");
				editT_feibi.setText("");
				editT_weizhi.setText("");
				editT_shuoming.setText("");
				Pictures.clearCache();
				adapter.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
			}else{
				Toast.makeText(this, "请输入正确的商品名称", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_file:// 完成按钮
			if (picLoading) {
				Toast.makeText(this, "正在加载 ，请等待...", Toast.LENGTH_SHORT).show();
				break;
			}
			if (picFailed) {
				Toast.makeText(this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Three cases: a picked product is turned into a final entry and then everything is
			// sent; an empty name sends the list as it stands; a typed name with no picked code is
			// refused.
			if(!editT_name.getText().toString().equals("") && !snNo.equals("")){
				// 将全部的数据加入进合集里面，然后提交json数据
				ChenLieModel chenLieModel = new ChenLieModel();
				chenLieModel.setChangping(editT_name.getText().toString());
				chenLieModel.setSnNo(snNo);
				chenLieModel.setGonghuo(editT_gonghuo.getText().toString());
				chenLieModel.setTejia(editT_tejia.getText().toString());
				chenLieModel.setDueitou(editT_dueitou.getText().toString());
				chenLieModel.setDuanjia(editT_duanjia.getText().toString());
				chenLieModel.setHaibai(editT_haibao.getText().toString());
				chenLieModel.setQita(editT_qita.getText().toString());
				chenLieModel.setZongjia(editT_zongjia.getText().toString());
				chenLieModel.setXiaoliang(editT_xiaoliang.getText().toString());
				if(!editT_feibi.getText().toString().equals("")){
					try {
						chenLieModel.setFeibi(new BigDecimal(editT_feibi.getText().toString()));
					} catch (NumberFormatException e) {
						Toast.makeText(this, "请输入正确的费比", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				chenLieModel.setWeizhi(editT_weizhi.getText().toString());
				ArrayList<String> bitmap64 = new ArrayList<String>();
				synchronized (Pictures.class) {
				for (int i = 0; i < Pictures.cache_addrs.size(); i++) {
					bitmap64.add(bitmapToBase64(Pictures.bmps.get(i)));
				}
				}
				chenLieModel.setBmps(bitmap64);
				chenLieModel.setShuoming(editT_shuoming.getText().toString());
				chenlielist.add(chenLieModel);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("changping", editT_name.getText().toString());
				list.add(map);
				adapter2.notifyDataSetChanged();
				// The form is emptied so a repeated tap submits the list without appending again.
				editT_name.setText("");
				snNo = "";
				Pictures.clearCache();
				adapter.notifyDataSetChanged();
				showProgressDialog();
				initJson4();
			}
			else if(editT_name.getText().toString().equals("")){
				showProgressDialog();
				initJson4();
			}else if(!editT_name.getText().toString().equals("")){
				Toast.makeText(this, "请输入正确的商品名称", Toast.LENGTH_SHORT).show();
			}
			
				
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the name popup centred over the name field; its size follows the screen width, so a
	 * width of 1080 gives 640 by 600.
	 */
	public void ShowView() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.chenping_name, null);
		int w = getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		pwone = new PopupWindow(contentView, w, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pwone.setContentView(contentView);
		ColorDrawable dw = new ColorDrawable(0);
		pwone.setBackgroundDrawable(dw);
		pwone.setFocusable(true);
		pwone.setOutsideTouchable(true);
		pwone.setWidth(w / 2 + 100);
		pwone.setHeight(w / 2 + 60);
		pwone.showAtLocation(editT_name, Gravity.CENTER,
				0, 0);
		canping_list = (ListView) contentView.findViewById(R.id.canping_list);
		adapter3 = new SimpleAdapter(this, listname, R.layout.chenlie_list,
				new String[] { "cpname", "sn_no" }, new int[] { R.id.text_name });
		canping_list.setAdapter(adapter3);
		canping_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Name and code come from the same row; "isontext" is set to "1" around setText so
				// the watcher neither searches nor clears snNo.
				String cpname= (String) listname.get(position).get("cpname");
				snNo= (String) listname.get(position).get("sn_no");
				SharedPrefereceHelper.putString("isontext",
						"1");
				editT_name.setText(cpname);
				pwone.dismiss();
				SharedPrefereceHelper.putString("isontext",
						"0");
			}
		});

	}

	/**
	 * Rows come straight from cpdate; getItem and getItemId are not used by the click handler,
	 * which reads cpdate by position.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cpdate.size();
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
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.cpsnno, null);
			}
			TextView cpname = (TextView) convertView.findViewById(R.id.cpname);
			cpname.setText(cpdate.get(position).getCpname());
			return convertView;
		}
	}

	/**
	 * Compresses to JPEG at quality 90 and encodes the bytes with Base64.DEFAULT; a null bitmap or
	 * a failure yields an empty string.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {

		String result = "";
		ByteArrayOutputStream bos = null;
		try {
			if (null != bitmap) {
				bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);

				bos.flush();
				bos.close();

				byte[] bitmapByte = bos.toByteArray();
				result = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != bos) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	// 将base64转换成bitmap图片
	public static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Builds json1, a one-item list of PromotionModel. Customer, person and visit values come from
	 * shared preferences; the name ends up as "巡店", since the second setName replaces the
	 * taskContent value.
	 */
	public void initJson1() {// 建立要提交的巡店json

		PromotionModel model = new PromotionModel();
		List<PromotionModel> list = new ArrayList<PromotionModel>();
		model.setCustomerId(SharedPrefereceHelper.getString("customerId", ""));
		model.setPersonalNo(SharedPrefereceHelper.getString("userAisinNum", ""));
		model.setName(SharedPrefereceHelper.getString("taskContent", ""));
		model.setVisitNo(SharedPrefereceHelper.getString("visitNo", ""));
		model.setName("巡店");
		list.add(model);
		Gson gson = new Gson();
		json1 = gson.toJson(list);

	}

	/**
	 * Every "+" in the JSON, including any inside Base64 image data, becomes "%2B" before it is
	 * sent.
	 */
	public void initJson2() {// 建立要提交的陈列列表json

		Gson gson = new Gson();
		json2 = gson.toJson(chenlielist);
		json2 = json2.replace("+", "%2B");
	}

	/**
	 * initJson1 and initJson2 must run first, since they fill the json1 and json2 fields read
	 * here. The reply comes back through m_handler to parseResponse under the saveExhibit URL.
	 */
	public void initJson4() {
		initJson1();
		initJson2();
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("promotionJson", json1);
		data.put("detailJson", json2);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/baseVisitExhibit/saveExhibit.htk", data,
				"POST", "JSON", 10000);
	}

	/**
	 * Asks for the entries already saved for this visit. Customer and visit ids come from the
	 * intent here, while initJson1 takes them from shared preferences. The dialog opened here is
	 * closed in parseResponse or at the end of loading1.
	 */
	public void getexhibit() {
		showProgressDialog();

		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("customerId", getIntent().getStringExtra("customerId"));
		data.put("visitNo", getIntent().getStringExtra("visitNo"));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/baseVisitExhibit/getExhibit.htk", data,
				"POST", "JSON", 10000);
	}

	/**
	 * Handles both requests, told apart by URL: saveExhibit ends the screen on success, and
	 * getExhibit fills the entry lists.
	 */
	@Override
	public void parseResponse(NBRequest1 request) {
		String error = request.getError();
		// A transport error only closes the dialog and shows a toast; the body is still checked
		// below.
		if (error != null) {
			closeProgressDialog();
			Toast.makeText(this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
		}
		JSONObject jobj = request.getJSONObject();
		if (jobj != null) {
			// A body without a "success" key changes nothing.
			if (jobj.has("success")) {
				try {
					closeProgressDialog();
					Object success = jobj.get("success");
					if (success.toString().equals("false")) {
						Object object1 = jobj.get("msg");
						String msg = object1.toString();
						// "没有数据" is the one failure message not shown.
						if (!msg.equals("没有数据")) {
							Toast.makeText(this, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
					// A save answered with success false stays on the screen, so it can be sent
					// again; any other save shows its msg, sets result 3 and finishes.
					if (!success.toString().equals("false") && request.getUrl().equals(
							"/app/baseVisitExhibit/saveExhibit.htk")) {
						closeProgressDialog();
						Object object1 = jobj.get("msg");
						String msg = object1.toString();
						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						setResult(3, intent);
						this.finish();
						Pictures.clearCache();
					} else if (request.getUrl().equals(
							"/app/baseVisitExhibit/getExhibit.htk")) {

						JSONObject jobj1 = jobj.getJSONObject("data");
						// An empty data object means nothing was saved for this visit yet.
						if (jobj1.length() == 0) {
							Toast.makeText(this, "未上传过内容", Toast.LENGTH_SHORT)
									.show();
						} else {
							JSONArray jr2 = jobj1.getJSONArray("detailJson");
							for (int i = 0; i < jr2.length(); i++) {
								ChenLieModel chenLieModel = new ChenLieModel();
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject object2 = jr2.getJSONObject(i);
								chenLieModel.setShuoming(object2
										.getString("remark"));
								// A price is copied only when its string form is non-empty, and
								// getDouble then fixes its text: a server value of 12 is stored as
								// "12.0".
								if (!object2.getString("standeesPrice").equals(""))
								chenLieModel.setDueitou(object2
										.getDouble("standeesPrice") + "");
								if (!object2.getString("salesVolume").equals(""))
								
										chenLieModel.setXiaoliang(object2
										.get("salesVolume") + "");
								if (!object2.getString("posterPrice").equals(""))
								
										chenLieModel.setHaibai(object2
										.getDouble("posterPrice") + "");
								if (!object2.getString("materialPrice").equals(""))
								
										chenLieModel.setGonghuo(object2
										.getDouble("materialPrice") + "");
								if (!object2.getString("veryPrice").equals(""))
								
										chenLieModel.setTejia(object2
										.getDouble("veryPrice") + "");
								if (!object2.getString("proportionalCost").equals(""))
									chenLieModel
										.setFeibi(new BigDecimal(object2
										.getString("proportionalCost")));
								if (!object2.getString("otherPrice").equals(""))
								
										chenLieModel.setQita(object2
										.getDouble("otherPrice") + "");
								chenLieModel.setWeizhi(object2
										.getString("place"));
								if (!object2.getString("totalPrice").equals(""))
								
										chenLieModel.setZongjia(object2
										.getDouble("totalPrice") + "");
								if (!object2.getString("bracketPrice").equals(""))
								
										chenLieModel.setDuanjia(object2
										.getDouble("bracketPrice") + "");
								chenLieModel.setSnNo(object2
										.getString("snNo"));
								chenLieModel.setChangping(object2
										.getString("productName"));
								map.put("changping", chenLieModel.getChangping());
								JSONArray picAddress = object2
										.getJSONArray("picAddress");
								ArrayList<String> bmps = new ArrayList<String>();
								for (int j = 0; j < picAddress.length(); j++) {
									Object object3 = picAddress.get(j);
									String bmpstr = object3.toString();
									// Each stored picture name is joined to the
									// NetConstants.GETbaifan prefix, so until loading1 runs the
									// model's bmps holds URLs.
									String uri1 = NetConstants.GETbaifan
											+ bmpstr;
									bmps.add(uri1);
								}
								chenLieModel.setBmps(bmps);
								chenlielist.add(chenLieModel);
								// An entry is added to list for every model so the two lists stay
								// index-aligned.
								list.add(map);
							}
							// Message 30 is queued, so loading1 runs after this method returns and
							// after the list refresh below, on a snapshot that holds every entry
							// just added.
							handler.sendEmptyMessage(30);
							adapter2.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		}
	}

	// 下载已上传的图片并转成base64
	private void loading1() {
		// A new list, but it holds the same model objects, so setBmps below changes the entries in
		// chenlielist; entries added later are not processed.
		final ArrayList<ChenLieModel> loadList = new ArrayList<ChenLieModel>(chenlielist);
		// Set before the thread starts, so taps on entries and on 完成 are held back at once.
		picLoading = true;
		new Thread(new Runnable() {

			@Override
			public void run() {

				for (int i = 0; i < loadList.size(); i++) {
					ArrayList<String> imageUrl = loadList.get(i).getBmps();
					ArrayList<String> bitmap64 = new ArrayList<String>();
					for (int j = 0; j < imageUrl.size(); j++) {

						try {
							URL url = new URL(imageUrl.get(j));
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();

							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();
							// decodeStream returns null for data that is not an image;
							// bitmapToBase64 then adds an empty string for it.
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							bitmap64.add(bitmapToBase64(bitmap));

							is.close();

						} catch (MalformedURLException e) {

							e.printStackTrace();
						} catch (IOException e) {

							e.printStackTrace();
							picFailed = true;
						}

					}
					// After this, the model's bmps holds Base64 strings, not URLs, so a
					// resubmission sends image data. Any download that threw is left out, so the
					// list can be shorter than picAddress, and 完成 then sends nothing.
					loadList.get(i).setBmps(bitmap64);

				}
				// The flag is cleared only after every entry is handled, then the getexhibit
				// dialog is closed.
				picLoading = false;
				closeProgressDialog();
			}
		}).start();

	}

	/**
	 * Does nothing when no dialog is showing; otherwise dismisses it and drops the reference so
	 * the next show creates a new one.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * At most one dialog at a time: a call while one is showing does nothing. The dismiss listener
	 * also clears mDialog when the user cancels with back.
	 */
	private void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(ChenLieActivity.this);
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
