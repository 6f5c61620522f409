/*
 * Edits one promotion record passed in by the launching screen and returns the edited copy.
 * onCreate reads the ChenLieModel extra "chenlei" and decodes its Base64 pictures into the shared
 * Pictures lists. It then fills the form, wires the photo grid and its camera/album popup, and
 * builds the product list from the parallel ChenlieActivity.name and sn_no arrays. A product is
 * picked from a chooser popup or from live suggestions that match by Chinese substring or by
 * pinyin, and the pick sets snNo. Every edit of the six cost fields recomputes the total. Camera
 * shots are appended to Pictures.addrs in onActivityResult, and loading(), started from onResume,
 * decodes them on a worker thread under the Pictures.class lock and posts REFRESH_LIST back to the
 * grid. The add button needs a non-empty snNo and returns a new model with result code 1; back
 * returns 2 and delete returns 4. When the preference inShopStatus is "0", the add and delete
 * buttons are hidden and editing is blocked.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.activity.PhotoAlbum;
import com.dorvonor.china.jstx.activity.PhotoPreview;
import com.dorvonor.china.jstx.model.ChenLieModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.cangpingModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.NoScrollGridView;
import com.dorvonor.china.office.ChenlieActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The deprecated calls covered here include showDialog/onCreateDialog, Display.getWidth and the
 * no-argument BitmapDrawable constructor.
 */
@SuppressWarnings("deprecation")
public class CuXiaoTran extends NBActivity1 implements OnClickListener {
	/**
	 * Each form field is filled from the ChenLieModel getter of the same topic in invien() and
	 * read back into a new model when the add button is pressed. editT_zongjia is a TextView that
	 * only MyTextWathcer writes.
	 */
	private EditText editT_name;
	private EditText editT_gonghuo;
	private EditText editT_tejia;
	private EditText editT_dueitou;
	private EditText editT_duanjia;
	private EditText editT_haibao;
	private EditText editT_qita;
	private TextView editT_zongjia;
	private EditText editT_xiaoliang;
	private EditText editT_feibi;
	private EditText editT_weizhi;
	private EditText editT_shuoming;
	private IDCardPreviewAdapter adapter;
	/**
	 * The instance created here is replaced in onCreate by the intent extra.
	 */
	private ChenLieModel chenLieModel = new ChenLieModel();
	/**
	 * Serial number of the chosen product. An empty string means no product is picked: editing the
	 * name text clears it, and the add button refuses to continue while it is empty.
	 */
	private String snNo;
	/**
	 * Read once in onCreate. The value "0" hides the add and delete buttons, sets TYPE_NULL on the
	 * edit fields, and makes the chooser and date clicks do nothing.
	 */
	private String inShopStatus;
	private View xuanze;
	// popwindow菜单
	private ListView canping_list;
	/**
	 * Product chooser popup, rebuilt on each ShowView call.
	 */
	private PopupWindow pwone;
	private View list_view;
	/**
	 * Drives the suggestion list under the name field, backed by cpdate.
	 */
	private MyAdapter adapter1;
	private SimpleAdapter adapter2;
	private SimpleAdapter adapter3;
	private TextView editT_tianjia;
	/**
	 * Bottom popup with camera, album and cancel buttons, built once in getGrist.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	/**
	 * Directory that camera shots are written into, created on demand before the camera is
	 * launched.
	 */
	private String saveDir = Environment.getExternalStorageDirectory()
			+ File.separator + "rndchina" + File.separator + "jstx"
			+ File.separator + "picture" + File.separator;
	/**
	 * File path of the last requested camera shot. It is saved in onSaveInstanceState and restored
	 * in onCreate, so the result can still be found if the activity is recreated while the camera
	 * runs.
	 */
	private String path;
	private NoScrollGridView noScrollgridview;
	/**
	 * GET_PHOTO_FROM_CAMERA and REFRESH_LIST share the value 0 without clashing, because one is a
	 * request code and the other a Handler message code.
	 */
	public static final int GET_PHOTO_FROM_CAMERA = 0x0000;
	public static final int GET_PHOTO_FROM_ALBUM = 0x0001;
	public static final int REFRESH_LIST = 0x0000;
	/**
	 * Cap on pictures in the grid. With 2 pictures cached, the album is asked for at most 6 - 2 =
	 * 4 more.
	 */
	private int maxNum = 6;
	private String starTime;
	// 开始日期
	private TextView editT_rqi;
	/**
	 * cplist holds every product and is filled at the end of onCreate. cpdate holds the current
	 * matches from searchForFriend.
	 */
	private ArrayList<cangpingModel> cplist = new ArrayList<cangpingModel>();
	private ArrayList<cangpingModel> cpdate = new ArrayList<cangpingModel>();
	private Button btn_file;
	/**
	 * Rows for the chooser popup, rebuilt on each chooser click.
	 */
	private List<Map<String, Object>> listname = new ArrayList<Map<String, Object>>();
	private View parentView;
	/**
	 * Created on the main thread, so REFRESH_LIST messages posted by the loader thread reach
	 * adapter.notifyDataSetChanged on the UI thread.
	 */
	Handler handler = new Handler() {

		// 处理消息
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:
				adapter.notifyDataSetChanged();
				break;
			}

			super.handleMessage(msg);
		}

	};
	/**
	 * Target file for the screenshot handed to HanDwritingActivity.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";
	// 获取开始时间
	private static final int SHOW_DATAPICK = 5;
	/**
	 * The date click goes through this handler. A message whose what is not SHOW_DATAPICK is
	 * ignored.
	 */
	Handler dateandtimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				// The first call creates the dialog through onCreateDialog. Later calls reuse that
				// managed dialog, so its date is the one last shown or picked, not a fresh
				// mYear/mMonth/mDay.
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}

	};
	/**
	 * Picker state. mMonth is zero-based, as Calendar.MONTH is.
	 */
	private int mYear, mMonth, mDay;
	private static final int DATE_DIALOG_ID = 1;
	// 日期
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// "1" is stored by the date field's click before the dialog is shown. The "2" branch
			// does nothing.
			String witchdate = SharedPrefereceHelper.getString("witchdate", "");
			if (witchdate.equals("1")) {
				updateDateDisplay();
			} else if (witchdate.equals("2")) {

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera path after recreation, before any onActivityResult can read
		// it.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		parentView = getLayoutInflater().inflate(R.layout.activity_cu_xiao_tran, null);
		setContentView(parentView);
		((TextView) findViewById(R.id.client)).setText("促销");

		
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("删除");
		btn_file.setOnClickListener(this);
		ImageView left_button = (ImageView) findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);

		left_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Result codes returned to the caller: 2 for back, 1 for a saved record, 4 for
				// delete.
				setResult(2, intent);
				finish();
			}
		});
		findViewById(R.id.baiban_imge).setOnClickListener(this);

		TextView text_name = (TextView) findViewById(R.id.Text_name);
		text_name.setText(SharedPrefereceHelper.getString("customerName", ""));
		// Putting focus on the title gives it the initial focus instead of the first edit field.
		text_name.setFocusable(true);
		text_name.setFocusableInTouchMode(true);
		text_name.requestFocus();

		// 清除缓存的图片
		Pictures.clearCache();
		editT_tianjia = (TextView) findViewById(R.id.text_tianjia);
		editT_tianjia.setOnClickListener(this);
		inShopStatus = SharedPrefereceHelper.getString("inShopStatus", "");
		if (inShopStatus.equals("0")) {
			btn_file.setVisibility(View.GONE);
			editT_tianjia.setVisibility(View.GONE);
		}
		xuanze = findViewById(R.id.xuanze);
		xuanze.setOnClickListener(this);

		// The "chenlei" extra must be present; the next line dereferences it.
		chenLieModel = (ChenLieModel) this.getIntent().getSerializableExtra(
				"chenlei");
		snNo = chenLieModel.getSnNo();
		List<String> bmps;
		bmps = new ArrayList<String>();
		ArrayList<String> bitmap64 = chenLieModel.getBmps();
		// Empty strings are skipped, and each kept picture's original index is stored as its
		// address. For example, ["", A, B] gives addresses "1" and "2" and two bitmaps.
		for (int i = 0; i < bitmap64.size(); i++) {
			if (!bitmap64.get(i).equals("")) {
			Pictures.bmps.add(base64ToBitmap(bitmap64.get(i)));
			Pictures.addrs.add(i + "");
			Pictures.cache_addrs.add(i + "");
			}
		}
		// Setting max to the bitmap count makes max equal addrs.size(), so loading() sees these
		// pictures as already decoded and does not reprocess their index addresses.
		Pictures.max = Pictures.bmps.size();

		// The order matters. inShopStatus is read above before invien uses it, and getmylist sets
		// adapter1 and list_view, which the name watcher uses once text changes.
		invien();

		getGrist();
		getmylist();

		// Parallel arrays: sn_no[i] belongs to name[i], so sn_no must be at least as long as name.
		for (int i = 0; i < ChenlieActivity.name.length; i++) {
			cangpingModel cpModel = new cangpingModel();
			cpModel.setCpname(ChenlieActivity.name[i]);
			cpModel.setSnNo(ChenlieActivity.sn_no[i]);
			cplist.add(cpModel);
		}
	}

	/**
	 * Sets up the suggestion list under the name field. It starts hidden and is shown by the name
	 * watcher.
	 */
	private void getmylist() {
		// 找到listview
		ListView lv_contacts = (ListView) findViewById(R.id.lv_contacts1);
		list_view = findViewById(R.id.list_view);
		list_view.setVisibility(View.GONE);
		// 适配器
		adapter1 = new MyAdapter();
		lv_contacts.setAdapter(adapter1);
		lv_contacts.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 得到选中的对应的cprname的值
				SharedPrefereceHelper.putString("isontext", "1");
				// The pick is read from cpdate before it is cleared below.
				editT_name.setText(cpdate.get(position).getCpname());
				snNo = cpdate.get(position).getSnNo();
				cpdate.clear();
				adapter1.notifyDataSetChanged();
				list_view.setVisibility(View.GONE);
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});

	}

	/**
	 * One row per match in cpdate, showing only the product name. Rows are looked up by position,
	 * so getItem and getItemId are not used.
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

			// A recycled row is reused, and only its text is replaced.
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
	 * Binds every field to the model. Each cost field gets its text before the shared watcher is
	 * attached, so the stored total is shown unchanged until a cost field is edited.
	 */
	private void invien() {
		MyTextWathcer myText = new MyTextWathcer();
		editT_name = (EditText) findViewById(R.id.EditT_name);
		editT_name.setText(chenLieModel.getChangping());
		this.editT_gonghuo = (EditText) findViewById(R.id.EditT_gonghuo);
		editT_gonghuo.setText(chenLieModel.getGonghuo());
		editT_gonghuo.addTextChangedListener(myText);
		this.editT_tejia = (EditText) findViewById(R.id.EditT_tejia);
		editT_tejia.setText(chenLieModel.getTejia());
		editT_tejia.addTextChangedListener(myText);
		editT_dueitou = (EditText) findViewById(R.id.EditT_dueitou);
		editT_dueitou.setText(chenLieModel.getDueitou());
		editT_dueitou.addTextChangedListener(myText);
		editT_duanjia = (EditText) findViewById(R.id.EditT_duanjia);
		editT_duanjia.setText(chenLieModel.getDuanjia());
		editT_duanjia.addTextChangedListener(myText);
		editT_haibao = (EditText) findViewById(R.id.EditT_haibao);
		editT_haibao.setText(chenLieModel.getHaibai());
		editT_haibao.addTextChangedListener(myText);
		editT_qita = (EditText) findViewById(R.id.EditT_qita);
		editT_qita.setText(chenLieModel.getQita());
		editT_qita.addTextChangedListener(myText);
		editT_zongjia = (TextView) findViewById(R.id.EditT_zongjia);
		editT_zongjia.setText(chenLieModel.getZongjia());
		editT_xiaoliang = (EditText) findViewById(R.id.EditT_xiaoliang);
		editT_xiaoliang.setText(chenLieModel.getXiaoliang());
		editT_feibi = (EditText) findViewById(R.id.EditT_feibi);
		// The rate is a BigDecimal and may be null, in which case the field stays empty. Otherwise
		// its toString is shown, for example "0.15".
		if (chenLieModel.getFeibi() != null) {
			editT_feibi.setText(chenLieModel.getFeibi() + "");
		}

		editT_weizhi = (EditText) findViewById(R.id.EditT_weizhi);
		editT_weizhi.setText(chenLieModel.getWeizhi());
		editT_shuoming = (EditText) findViewById(R.id.EditT_shuoming);
		editT_shuoming.setText(chenLieModel.getShuoming());
		editT_rqi = (TextView) findViewById(R.id.EditT_rqi);
		editT_rqi.setOnClickListener(this);
		editT_rqi.setText(chenLieModel.getStarDate());
		setDateTime();
		// TYPE_NULL stops keyboard entry. The name chooser and date picker are blocked separately
		// in onClick.
		if (inShopStatus.equals("0")) {
			editT_name.setInputType(InputType.TYPE_NULL);
			editT_gonghuo.setInputType(InputType.TYPE_NULL);
			editT_tejia.setInputType(InputType.TYPE_NULL);
			editT_dueitou.setInputType(InputType.TYPE_NULL);
			editT_duanjia.setInputType(InputType.TYPE_NULL);
			editT_haibao.setInputType(InputType.TYPE_NULL);
			editT_qita.setInputType(InputType.TYPE_NULL);
			editT_xiaoliang.setInputType(InputType.TYPE_NULL);
			editT_feibi.setInputType(InputType.TYPE_NULL);
			editT_weizhi.setInputType(InputType.TYPE_NULL);
			editT_shuoming.setInputType(InputType.TYPE_NULL);
		}
		// Attached after setText above, so the initial name does not start a search; adapter1 is
		// already set by then.
		editT_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The search runs only when isontext is exactly "0". The default "" also returns
				// here, so nothing is searched until the flag has been set to "0" at least once.
				if (!SharedPrefereceHelper.getString("isontext", "").equals(
						"0")) {
					return;
				} else {
					// Any typed change drops the chosen product, so only a pick from a list can
					// make the add button accept the name.
					snNo = "";
					String content = editT_name.getText().toString();

					if (!Tool.isEmpty(content)) {

						searchForFriend(content);
						// The list is shown even when nothing matched, as an empty list.
						list_view.setVisibility(View.VISIBLE);
					} else {
						// 如果搜索框为空
						cpdate.clear();
						adapter1.notifyDataSetChanged();
						list_view.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Builds the photo source popup and the picture grid. The grid's trailing add cell opens the
	 * popup.
	 */
	private void getGrist() {
		pop = new PopupWindow(this);

		View view = this.getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is what lets outside touches dismiss a PopupWindow on older
		// Android versions.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(false);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// Tapping the area around the buttons dismisses the popup, as cancel does.
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera is used only when external storage is mounted. Otherwise a toast is
				// shown and the popup still closes.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {

						File dir = new File(saveDir);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(saveDir + createPhotoName());
						// Stored before the launch, so onActivityResult knows which file the
						// camera wrote.
						path = file.getPath();
						Uri imageUri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(CuXiaoTran.this, "没有找到储存目录",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(CuXiaoTran.this, "没有储存卡", Toast.LENGTH_LONG)
							.show();
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CuXiaoTran.this, PhotoAlbum.class);
				// Remaining slots, for example 6 - 5 = 1.
				intent.putExtra("max_photo_num", maxNum
						- Pictures.cache_addrs.size());
				startActivityForResult(intent, GET_PHOTO_FROM_ALBUM);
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
		// The adapter is given maxNum so it can hide the add cell once the grid is full.
		adapter = new IDCardPreviewAdapter(this, this.handler, this.maxNum);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The cell at index bmps.size() is the add cell. It opens the bottom popup and
				// hides the keyboard; any other index opens PhotoPreview at that position.
				if (arg2 == Pictures.bmps.size()) {
					Log.i("ddddddd", "----------");
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							CuXiaoTran.this, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					InputMethodManager inputMethodManager = (InputMethodManager) CuXiaoTran.this
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							CuXiaoTran.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				} else {
					Intent intent = new Intent(CuXiaoTran.this,
							PhotoPreview.class);
					intent.putExtra("position", arg2);
					startActivity(intent);

				}
			}
		});

	}

	/**
	 * Names the shot IMG_ followed by the current date and time to the second, plus ".jpg".
	 * java.sql.Date keeps the full millisecond value, so the time fields are formatted too.
	 */
	private String createPhotoName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Decodes each address at index max and beyond on a worker thread. Each picture is saved to
	 * the cache under its last path segment and appended to bmps and cache_addrs, then max is
	 * incremented and a refresh is posted. For example, with max 2 and four addresses, indexes 2
	 * and 3 are decoded and max ends at 4. On an IOException the failed address is removed
	 * instead, which also shrinks the list so the loop ends. A bitmap that cannot be decoded is
	 * replaced by a drawable.
	 */
	public void loading() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (Pictures.class) {
					while (Pictures.max != Pictures.addrs.size()) {
						try {
							String path = Pictures.addrs.get(Pictures.max);
							System.out.println(path);

							Bitmap bm = Pictures.revitionImageSize(path);
							if (bm == null) {
								bm = BitmapFactory.decodeResource(getResources(),
										R.drawable.friendactivity_mycover_bg);

							}

							// For "/dir/IMG_x.jpg" this gives "IMG_x.jpg".
							String cacheImage = path.substring(
									path.lastIndexOf("/") + 1, path.length());

							FileUtils.saveBitmap(bm, cacheImage);
							Pictures.bmps.add(bm);
							Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR
									+ cacheImage);
							Pictures.max += 1;
							handler.sendEmptyMessage(REFRESH_LIST);

						} catch (IOException e) {
							e.printStackTrace();
							Pictures.addrs.remove(Pictures.max);
						}
					}
					// Posted once more after the loop, even when there was nothing to decode.
					handler.sendEmptyMessage(REFRESH_LIST);
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		// This runs when the user comes back from the camera or album, so newly added addresses
		// get decoded, after onActivityResult, which adds the camera's after onRestart and onStart.
		loading();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera path across process or configuration recreation.
		outState.putString("path", path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GET_PHOTO_FROM_CAMERA:
			if (resultCode == RESULT_OK) {
				// Only the address is appended here. The bitmap is produced by loading(), which
				// onResume starts; one still running removes from the same list, under this lock.
				synchronized (Pictures.class) {
				Pictures.addrs.add(path);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		// The album result is not read here, whatever resultCode is; only the grid is refreshed.
		case GET_PHOTO_FROM_ALBUM:
			adapter.notifyDataSetChanged();

			break;
		default:
			break;
		}

	}

	// 模糊查询中文
	private void searchForFriend(String text) {
		// The previous matches are cleared first. Text with any Han character is matched as a
		// substring of the name; otherwise both sides are upper-cased and matched against
		// PinYinUtil's pinyin of the name, so "ab" finds a name whose pinyin contains "AB".
		cpdate.clear();
		// 判断是否含汉字
		if (isHaveChina(text)) {
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				if (model.getCpname().contains(text)) {
					cpdate.add(model);
				}
			}
		} else {
			// 按拼音匹配
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);
				String l = PinYinUtil.getPingYin(model.getCpname()).toUpperCase();
				String tempStr = text.toUpperCase();
				if (l.contains(tempStr)) {
					cpdate.add(model);
				}
			}
		}
		adapter1.notifyDataSetChanged();
	}

	/**
	 * 判断是否含汉字
	 */
	public boolean isHaveChina(String str) {
		// Returns true at the first character in the U+4E00 to U+9FA5 range, and false for an
		// empty string.
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			boolean s = String.valueOf(ch).matches("[\u4e00-\u9fa5]");
			if (s) {
				return true;
			}
		}
		return false;
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xuanze:
			if (!inShopStatus.equals("0")) {
				
				// Rebuilt on each open. add(0, ...) reverses the order, so names [A, B, C] are
				// listed as C, B, A.
				listname.clear();
				for (int i = 0; i < ChenlieActivity.name.length; i++) {
					HashMap<String, Object> name = new HashMap<String, Object>();
					name.put("cpname", ChenlieActivity.name[i]);
					name.put("sn_no", ChenlieActivity.sn_no[i]);
					listname.add(0, name);
				}
				ShowView();
			}

			break;

		case R.id.EditT_rqi:
			if (!inShopStatus.equals("0")) {
				// Tells mDateSetListener to write the picked date into editT_rqi.
				SharedPrefereceHelper.putString("witchdate", "1");
				Message msg = new Message();
				if (editT_rqi.equals(v)) {
					msg.what = SHOW_DATAPICK;
				}
				dateandtimeHandler.sendMessage(msg);
			}
			break;
		case R.id.text_tianjia:
			// 放数据
			if (!snNo.equals("")) {
				ChenLieModel chenLieModel = new ChenLieModel() ;
				chenLieModel.setChangping(editT_name.getText().toString()) ;
				chenLieModel.setSnNo(snNo);
				chenLieModel.setGonghuo(editT_gonghuo.getText().toString()) ;
				chenLieModel.setTejia(editT_tejia.getText().toString()) ;
				chenLieModel.setDueitou(editT_dueitou.getText().toString()) ;
				chenLieModel.setDuanjia(editT_duanjia.getText().toString()) ;
				chenLieModel.setHaibai( editT_haibao.getText().toString());
				chenLieModel.setQita( editT_qita.getText().toString());
				chenLieModel.setZongjia( editT_zongjia.getText().toString());
				chenLieModel.setXiaoliang(editT_xiaoliang.getText().toString()) ;
				// An empty rate leaves feibi unset. Text that is not a number is refused.
				if (!(editT_feibi.getText().toString().equals(""))) {
					try {
						chenLieModel.setFeibi(new BigDecimal(editT_feibi
								.getText().toString()));
					} catch (NumberFormatException e) {
						Toast.makeText(this, "请输入正确的费比", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				chenLieModel.setWeizhi(editT_weizhi.getText().toString()) ;
				chenLieModel.setStarDate(editT_rqi.getText().toString()) ;
				// 给bitmap64赋值
				ArrayList<String> bitmap64 = new ArrayList<String>();

				// Encodes bmps by cache_addrs index, which relies on the two lists having equal
				// length.
				// A loader still decoding holds the Pictures lock: this waits for it, so every
				// picture picked goes in and the lists are not emptied under it.
				synchronized (Pictures.class) {
				for (int i = 0; i < Pictures.cache_addrs.size(); i++) {
					bitmap64.add(bitmapToBase64(Pictures.bmps.get(i)));
				}
				}
				chenLieModel.setBmps(bitmap64);
				chenLieModel.setShuoming(editT_shuoming.getText().toString()) ;

				// The fields are cleared only after the model has copied them, so the returned
				// data is unaffected. These setText calls do still fire the watchers.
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
				editT_rqi.setText("");
				// Runs after the pictures have been encoded into the model.
				Pictures.clearCache();

				Intent intent = new Intent();
				intent.putExtra("setchenlei", chenLieModel);
				// The caller reads the new record from the "setchenlei" extra.
				setResult(1, intent);
				finish();
			} else {
				Toast.makeText(this, "请输入正确的商品名称", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_file:
			Intent intent = new Intent();
			// Result code 4 carries no data. This button is hidden in read-only mode.
			setResult(4, intent);
			finish();
			break;
		case R.id.baiban_imge:
			// The screen is captured to filePath before the drawing screen is opened with that
			// path.
			ScreenShot.shoot(this, filePath);
			Intent intent3 = new Intent(this, HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			break;

		}

	}

	/**
	 * Grid of picked pictures plus one trailing add cell, so getCount is bmps.size() + 1.
	 */
	public class IDCardPreviewAdapter extends BaseAdapter {

		private Context context;
		private Handler handler;
		private int max;
		public static final int REFRESH_LIST = 0x0000;

		public IDCardPreviewAdapter(Context context, Handler handler, int max) {
			this.context = context;
			this.handler = handler;
			this.max = max;
		}

		public void loading() {

		}

		@Override
		public int getCount() {
			return Pictures.bmps.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_pic_50, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setVisibility(View.VISIBLE);
			// The add cell shows no bitmap. It is hidden once the grid holds max pictures: with 6
			// pictures, position 6 is the add cell and is gone.
			if ((position) == Pictures.bmps.size()) {
				holder.image.setImageBitmap(null);
				if (position == max) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Pictures.bmps.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;

		}

	}

	/**
	 * Shows the product chooser centered over the window. With a 1080-pixel-wide display, the
	 * popup is 640 by 600.
	 */
	public void ShowView() {

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.chenping_name, null);
		int w = getWindowManager().getDefaultDisplay().getWidth();
		getWindowManager().getDefaultDisplay().getHeight();
		pwone = new PopupWindow(contentView, w, LayoutParams.WRAP_CONTENT, true);
		pwone.setContentView(contentView);
		ColorDrawable dw = new ColorDrawable(0);
		pwone.setBackgroundDrawable(dw);
		pwone.setFocusable(true);
		pwone.setOutsideTouchable(true);

		pwone.setWidth(w / 2 + 100);
		pwone.setHeight(w / 2 + 60);
		pwone.showAtLocation(editT_name, Gravity.CENTER, 0, 0);
		canping_list = (ListView) contentView.findViewById(R.id.canping_list);
		// Only "cpname" is bound, because the to array holds a single view id. The sn_no key is
		// read on click instead.
		adapter3 = new SimpleAdapter(this, listname, R.layout.chenlie_list,
				new String[] { "cpname","sn_no" }, new int[] { R.id.text_name });
		canping_list.setAdapter(adapter3);
		canping_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String cpname = (String) listname.get(position).get("cpname");
				// snNo is set before the name text, and the "1" flag keeps the name watcher from
				// clearing it.
				snNo = (String) listname.get(position).get("sn_no");
				SharedPrefereceHelper.putString("isontext", "1");
				editT_name.setText(cpname);
				pwone.dismiss();
				SharedPrefereceHelper.putString("isontext", "0");

			}
		});

	}

	/**
	 * 将Bitmap转换成字符串
	 */
	public static String bitmapToBase64(Bitmap bitmap) {

		// A null bitmap, or any exception, yields "". Otherwise the picture is JPEG at quality 90,
		// encoded with Base64.DEFAULT, which inserts line breaks.
		String result = "";
		ByteArrayOutputStream bos = null;
		try {
			if (null != bitmap) {
				bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);// 将bitmap放入字节数组流中

				bos.flush();// 将bos流缓存在内存中的数据全部输出，清空缓存
				bos.close();

				result = Base64.encodeToString(bos.toByteArray(),
						Base64.DEFAULT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 将字符串转换成Bitmap类型
	 */
	public static Bitmap base64ToBitmap(String base64Data) {
		// Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
		// returns null when the bytes are not an image.
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public void getexhibit() {
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		// The request body comes from the stored user number, customer id and visit number, and
		// the reply goes to m_handler from NBActivity1.
		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("customerId",
				SharedPrefereceHelper.getString("customerId", ""));
		data.put("visitNo", SharedPrefereceHelper.getString("visitNo", ""));
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/baseVisitExhibit/getExhibit.htk",
				data, "POST", "JSON", 10000);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back sets result 2 and finishes. The event is still passed to super
		// afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			setResult(2, intent);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	// 设置日期和时间
	@SuppressWarnings("deprecation")
	private void setDateTime() {
		// The picker starts at today's date, not at the date stored in the model.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	// 更新日期显示
	private void updateDateDisplay() {
		// mMonth is zero-based, so 1 is added. A single-digit month or day gets a leading zero:
		// mMonth 2 and mDay 7 end the text with "-03-07".
		editT_rqi.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
	}

	// 创建日期对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID yields a dialog; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	/**
	 * One shared instance watches all six cost fields. Only afterTextChanged acts, recomputing the
	 * total from every field, not just the one that changed.
	 */
	private class MyTextWathcer implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		/**
		 * Returns 0 for text such as "." or "-" instead of throwing.
		 */
		private double parseCost(String text) {
			try {
				return Double.parseDouble(text);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			String gonghuo;
			// An empty field counts as "0".
			if (!editT_gonghuo.getText().toString().equals("")) {
				gonghuo = editT_gonghuo.getText().toString();
			} else {
				gonghuo = "0";
			}
			// Text that cannot be read as a number, such as "." or "-", counts as 0. Each
			// value is rounded half-up to 2 places.
			double gonghuo1 = parseCost(gonghuo);
			// BigDecimal.valueOf uses the double's shortest decimal string, so 12.345 stays 12.345
			// and rounds half-up to 12.35.
			BigDecimal b = BigDecimal.valueOf(gonghuo1);
			double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

			String tejia;
			if (!editT_tejia.getText().toString().equals("")) {
				tejia = editT_tejia.getText().toString();
			} else {
				tejia = "0";
			}
			double tejia1 = parseCost(tejia);
			BigDecimal tejiab = BigDecimal.valueOf(tejia1);
			double f2 = tejiab.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			String dueitou;
			if (!editT_dueitou.getText().toString().equals("")) {
				dueitou = editT_dueitou.getText().toString();
			} else {
				dueitou = "0";
			}
			double dueitou1 = parseCost(dueitou);
			BigDecimal dueitoub = BigDecimal.valueOf(dueitou1);
			double f3 = dueitoub.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			String duanjia;
			if (!editT_duanjia.getText().toString().equals("")) {
				duanjia = editT_duanjia.getText().toString();
			} else {
				duanjia = "0";
			}
			double duanjia1 = parseCost(duanjia);
			BigDecimal duanjiab = BigDecimal.valueOf(duanjia1);
			double f4 = duanjiab.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			String haibao;
			if (!editT_haibao.getText().toString().equals("")) {
				haibao = editT_haibao.getText().toString();
			} else {
				haibao = "0";
			}
			double haibao1 = parseCost(haibao);
			BigDecimal haibaob = BigDecimal.valueOf(haibao1);
			double f5 = haibaob.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			String qita;
			if (!editT_qita.getText().toString().equals("")) {
				qita = editT_qita.getText().toString();
			} else {
				qita = "0";
			}
			double qita1 = parseCost(qita);
			BigDecimal qitab = BigDecimal.valueOf(qita1);
			double f6 = qitab.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			// Each term is already rounded. For example, 12.345 and 3 give 12.35 + 3 = 15.35.
			double zongjia = (f1 + f2 + f3 + f4 + f5 + f6);
			// Going through the double's string, rounded to 2 places, and then stripTrailingZeros
			// drops the zeros: 12.5 + 3 gives "15.5", 0.1 + 0.2 gives "0.3", and 10 + 0 gives "10"
			// rather than "1E+1" or "10.0".
			BigDecimal b1 = new BigDecimal(zongjia + "").setScale(2, BigDecimal.ROUND_HALF_UP);
			editT_zongjia.setText((b1).stripTrailingZeros().toPlainString());

		}

	}
}
