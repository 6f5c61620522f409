/*
 * Collects promotion entries for one customer visit and submits them. Each entry has a product
 * picked from a catalogue by Chinese or pinyin search, six cost fields summed into a total, a cost
 * ratio, a position, notes, a date and up to six photos. On open, getexhibit asks the server for
 * saved entries, and parseResponse turns them into ChenLieModel objects; loading1 then replaces
 * their picture URLs with Base64 JPEG strings in the background. New entries go into chenlielist,
 * and the parallel list of name maps drives fujian_list. 完成 sends a header JSON and the entry JSON
 * to the save URL. The static Pictures lists, guarded by the Pictures.class lock, hold the photos
 * of the entry being edited.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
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

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.activity.PhotoAlbum;
import com.dorvonor.china.jstx.activity.PhotoPreview;
import com.dorvonor.china.jstx.model.ChenLieModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.PromotionModel;
import com.dorvonor.china.jstx.model.cangpingModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.NoScrollGridView;
import com.dorvonor.china.office.ChenlieActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the name picker, add entry, date field, whiteboard and 完成 views, told apart
 * by view id.
 */
public class CuXiaoActivity extends NBActivity1 implements OnClickListener {
	/**
	 * The six cost fields gonghuo, tejia, dueitou, duanjia, haibao and qita share one
	 * MyTextWathcer, which rewrites editT_zongjia on every edit.
	 */
	private EditText editT_name, editT_gonghuo, editT_tejia, editT_dueitou,
			editT_duanjia, editT_haibao, editT_qita, editT_xiaoliang,
			editT_feibi, editT_weizhi, editT_shuoming;
	private TextView editT_rqi, editT_tianjia, editT_zongjia, text_name;

	private Button btn_file;
	private View xuanze;
	private View list_view, shuju_gon;
	private LinearLayout ll_popup;
	private PopupWindow pwone, pop = null;
	private ListView canping_list, fujian_list;
	private View parentView;
	/**
	 * cplist is the product catalogue that searchForFriend filters; it is handed to
	 * ChenlieActivity.addProducts in onCreate. cpdate holds the current matches shown by
	 * MyAdapter.
	 */
	private ArrayList<cangpingModel> cplist = new ArrayList<cangpingModel>();
	private ArrayList<cangpingModel> cpdate = new ArrayList<cangpingModel>();
	/**
	 * chenlielist and list stay index-aligned: list.get(i) is a map whose "changping" key holds
	 * the product name of chenlielist.get(i). Every add, replace or remove touches both.
	 */
	private ArrayList<ChenLieModel> chenlielist = new ArrayList<ChenLieModel>();
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Holds maps with "cpname" and "sn_no" keys, refilled through ChenlieActivity.addNames each
	 * time the 选择 view is tapped.
	 */
	private List<Map<String, Object>> listname = new ArrayList<Map<String, Object>>();
	private IDCardPreviewAdapter adapter;
	// 图片 GridView
	private NoScrollGridView noScrollgridview;
	/**
	 * Request codes for startActivityForResult; CuXiaoTran uses request code 20.
	 */
	public static final int GET_PHOTO_FROM_CAMERA = 0;
	public static final int GET_PHOTO_FROM_ALBUM = 1;
	/**
	 * Handler message code for redrawing the picture grid. It shares the value 0 with
	 * GET_PHOTO_FROM_CAMERA, but the two are used on different channels.
	 */
	public static final int REFRESH_LIST = 0;
	/**
	 * File the camera is told to write to. It is kept in the saved instance state so that
	 * onActivityResult can still add it if the activity is recreated while the camera is open.
	 */
	private String path;
	private MyAdapter adapter1;//名称验证 List
	private SimpleAdapter adapter2, adapter3;
	/**
	 * "0" means view only: 完成, add entry and the photo popup are not offered.
	 */
	private String inShopStatus;// 盘店状态

	private String saveDir = Environment.getExternalStorageDirectory()
			+ File.separator + "rndchina" + File.separator + "jstx"
			+ File.separator + "picture" + File.separator;
	/**
	 * Photo limit per entry. The album is told it may return maxNum minus the photos already
	 * loaded.
	 */
	private int maxNum = 6;
	// 商品id
	private String snNo = "";
	/**
	 * Index in chenlielist and list of the entry opened in CuXiaoTran; the request-code-20 result
	 * uses it.
	 */
	private int setpost;
	 // 初始时间 
    private int mYear ; 
    private int mMonth ; 
    private int mDay ; 
    /**
     * SHOW_DATAPICK is a dateandtimeHandler message code, and DATE_DIALOG_ID is the showDialog id
     * that onCreateDialog answers.
     */
    private static final int SHOW_DATAPICK = 5; // 设置显示日期选择器 
    private static final int DATE_DIALOG_ID = 1; 
    
    private String starTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// path is restored before any view is set up, so a camera result that arrives after
		// recreation still finds it.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		parentView = getLayoutInflater()
				.inflate(R.layout.activity_cu_xiao, null);
		setContentView(parentView);
		// 标题
		TextView client = (TextView) findViewById(R.id.client);
		client.setText("促销");
		Button btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		btn_file.setOnClickListener(this);
		// Giving the title focus keeps the first EditText from taking focus when the screen opens.
		client.setFocusable(true);
		client.setFocusableInTouchMode(true);
		client.requestFocus();
		// 返回按钮（前一界面）
		ImageView left_button = (ImageView) findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		// 需监听事件
		left_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 白板
		findViewById(R.id.baiban_imge).setOnClickListener(this);

		text_name = (TextView) findViewById(R.id.Text_name);// 客户名称
		text_name.setText(SharedPrefereceHelper.getString("customerName", ""));

		editT_tianjia = (TextView) findViewById(R.id.EditT_tianjia);// 添加本次陈列
		editT_tianjia.setOnClickListener(this);

		shuju_gon = findViewById(R.id.shuju_gon);

		// 如果是查看则按钮隐藏 0 ：查看
		inShopStatus = SharedPrefereceHelper.getString("inShopStatus", "");

		// The name watcher reacts only while this flag is "0". Code that sets the name itself sets
		// it to "1" around setText.
		SharedPrefereceHelper.putString("isontext", "0");// 0：默认键盘监听事件，1：监听结束，

		if (inShopStatus.equals("0")) {
			btn_file.setVisibility(View.GONE); // 完成
			editT_tianjia.setVisibility(View.GONE);// 添加本次陈列
			findViewById(R.id.jinchen_ld).setVisibility(View.GONE);
		}

		xuanze = findViewById(R.id.xuanze);// 选择
		xuanze.setOnClickListener(this);

		// invien must run before getGrist and getlist, because their click handlers clear the
		// fields it looks up.
		invien();// 赋值初始化

		getGrist();// 附图

		getlist(); // 陈列

		// Shows the progress dialog and asks for saved entries. The dialog stays up until
		// parseResponse or loading1 closes it.
		getexhibit();// 获取促销

		getmylist();
		ChenlieActivity.addProducts(cplist);
	}

	/**
	 * Sets up the suggestion list under the name field; it stays hidden until the watcher finds
	 * text to search.
	 */
	private void getmylist() {
		ListView lv_contacts = (ListView) findViewById(R.id.lv_contacts1);
		list_view = findViewById(R.id.list_view);
		list_view.setVisibility(View.GONE);
		adapter1 = new MyAdapter();
		lv_contacts.setAdapter(adapter1);
		lv_contacts.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// isontext 需要监听事件标识
				SharedPrefereceHelper.putString("isontext", "1");
				// 1、点击以后商品名称改变
				editT_name.setText(cpdate.get(position).getCpname());
				// 2.设置商品唯一id
				snNo = cpdate.get(position).getSnNo();
				// 3.将搜索框清空
				cpdate.clear();
				// 4.刷新adapter
				adapter1.notifyDataSetChanged();
				// 5.listview 消失
				list_view.setVisibility(View.GONE);
				// isontext 需要监听事件标识
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});
	}

	// 商品名称输入控件
	private void invien() {
		// 赋值
		MyTextWathcer myText = new MyTextWathcer();
		editT_name = (EditText) findViewById(R.id.EditT_name);
		editT_gonghuo = (EditText) findViewById(R.id.EditT_gonghuo);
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
		editT_rqi = (TextView) findViewById(R.id.EditT_rqi); // 时间日期
		editT_rqi.setOnClickListener(this);
		 /* 取得当前日期 */
        setDateTime();  
		// With isontext at "0", every change counts as manual typing. snNo is cleared, so the name
		// must be picked again from the suggestions before an entry can be added.
		editT_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// isontext==0 时监听事件
				if (SharedPrefereceHelper.getString("isontext", "").equals("0")) {
					// 当用户手动输入商品名称时 将snNo置为""
					snNo = "";
					// 获取文本框中输入的数据
					String content = editT_name.getText().toString();
					// 当输入的字不为空时显示listview
					if (!Tool.isEmpty(content)) {
						// 显示匹配的商品列表
						searchForFriend(content);
						list_view.setVisibility(View.VISIBLE);
					} else {
						// 否则清空商品列表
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

	// 附图
	private void getGrist() {
		pop = new PopupWindow(this);
		View view = this.getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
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
		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera is used only when external storage is mounted. The target file is
				// named by timestamp inside saveDir, and path is set before the camera starts so
				// that onActivityResult can queue it.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						// 路径 相片保存目录
						File dir = new File(saveDir);
						if (!dir.exists())
							dir.mkdirs();
						// 打开相机（intent）
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 文件 快照
						File file = new File(saveDir + createPhotoName());
						path = file.getPath();
						// 指定 获取相机图片地址
						Uri imageUri = Uri.fromFile(file);
						// 指定相机照片的输出地址
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						// 相机
						startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(CuXiaoActivity.this, "没有找到储存目录",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(CuXiaoActivity.this, "没有储存卡",
							Toast.LENGTH_LONG).show();
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加载相册
				SharedPrefereceHelper.putString("tv_talk", "1");
				Intent intent = new Intent(CuXiaoActivity.this,
						PhotoAlbum.class);
				// For example, with 2 photos already cached the album may return up to 4 more.
				intent.putExtra("max_photo_num", maxNum
						- Pictures.cache_addrs.size());
				startActivityForResult(intent, GET_PHOTO_FROM_ALBUM);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// 取消 按钮
		bt3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		noScrollgridview = (NoScrollGridView) findViewById(R.id.picture_preview_list);

		// IDCardPreviewAdapter
		adapter = new IDCardPreviewAdapter(this, handler, 6);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 点击的是最后一项（加号）
				if (arg2 == Pictures.bmps.size()) {
					// 0 为查看 0则不弹出
					if (!inShopStatus.equals("0")) {
						Log.i("ddddddd", "----------");
						ll_popup.startAnimation(AnimationUtils
								.loadAnimation(CuXiaoActivity.this,
										R.anim.activity_translate_in));
						pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
						InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
						m.hideSoftInputFromWindow(CuXiaoActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
					}
				} else {
					Intent intent = new Intent(CuXiaoActivity.this,
							PhotoPreview.class);
					intent.putExtra("position", arg2);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Lists the entry names. Tapping one empties the form and the photo state, then opens
	 * CuXiaoTran with that entry under request code 20.
	 */
	private void getlist() {
		fujian_list = (ListView) findViewById(R.id.fujian_list);
		adapter2 = new SimpleAdapter(this, list, R.layout.chenlie_list,
				new String[] { "changping" }, new int[] { R.id.text_name });
		fujian_list.setAdapter(adapter2);
		fujian_list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saved entries are only opened once loading1 has turned their URLs into Base64
				// strings.
				if (picsLoading) {
					Toast.makeText(CuXiaoActivity.this, "正在加载 ，请等待...",
							Toast.LENGTH_SHORT).show();
					return;
				}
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

				// The tapped index is kept so the result can replace or remove the same entry in
				// both lists.
				setpost = position;

				Intent intent = new Intent(CuXiaoActivity.this,
						CuXiaoTran.class);
				intent.putExtra("chenlei", (Serializable) chenlielist.get(position));
				startActivityForResult(intent, 20);

			}

		});

	}

	// 把当前日期转为文件名
	private String createPhotoName() {
		// The quoted 'IMG' is a literal, followed by the date, the time to the second and ".jpg".
		// Two shots in the same second get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// handler 值0 直接刷新adapter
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
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Decodes, on a worker thread, each path in Pictures.addrs from index Pictures.max to the end.
	 * For each one it caches a file and appends to bmps and cache_addrs together. For example,
	 * with 3 addrs and max 1, it handles indices 1 and 2 and leaves max at 3. An IOException still
	 * advances max, so the loop ends, but that path gets no bitmap. Holding the Pictures lock
	 * keeps the submit code from reading the lists halfway through.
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
						// A path that yields no bitmap is shown with the placeholder drawable
						// instead.
						if (bm == null) {
							bm = BitmapFactory.decodeResource(getResources(),
									R.drawable.friendactivity_mycover_bg);
						}
						// The cache file takes the last path segment, e.g. "IMG_x.jpg" from
						// ".../picture/IMG_x.jpg".
						String cacheImage = path.substring(
								path.lastIndexOf("/") + 1, path.length());
						FileUtils.saveBitmap(bm, cacheImage);// 每次获取的时候就要保存图片到本地
						Pictures.bmps.add(bm);
						Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR
								+ cacheImage);
						Pictures.max += 1;
						handler.sendEmptyMessage(REFRESH_LIST);
					} catch (IOException e) {
						e.printStackTrace();
						Pictures.max += 1;
					}
				}
				}
				handler.sendEmptyMessage(REFRESH_LIST);
			}
		}).start();
	}

	/**
	 * Shows every decoded bitmap in Pictures.bmps, then one extra plus cell.
	 */
	public class IDCardPreviewAdapter extends BaseAdapter {

		private Context context;
		private Handler handler;
		public static final int REFRESH_LIST = 0;
		private int max;

		public IDCardPreviewAdapter(Context context, Handler handler, int m) {
			super();
			this.context = context;
			this.handler = handler;
			this.max = m;
		}

		public void loading() {
		}

		public int getCount() {
			return Pictures.bmps.size() + 1;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				// 载入布局
				convertView = View.inflate(context,
						R.layout.item_idcard_preview_blue, null);
				holder = new ViewHolder();
				// 找到图片
				holder.image = (ImageView) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Visibility is reset on each call, because a recycled view may be a plus cell that
			// was hidden.
			holder.image.setVisibility(View.VISIBLE);
			if (position == Pictures.bmps.size()) {
				// 加号
				holder.image.setImageBitmap(null);
				// When six photos are shown, the plus cell sits at index 6 and is hidden, so no
				// more can be added.
				if (position == max) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				// 显示图片
				holder.image.setImageBitmap(Pictures.bmps.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	@Override
	protected void onResume() {
		// Runs again when returning from the camera or album so newly added paths get decoded,
		// after onActivityResult, which adds the camera's after onRestart and onStart.
		loading();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	// 照相或者选择照片回调结果（保存地址和相片）
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GET_PHOTO_FROM_CAMERA:
			if (resultCode == RESULT_OK) {
				if (path != null) {
					Pictures.addrs.add(path);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case GET_PHOTO_FROM_ALBUM:
			adapter.notifyDataSetChanged();
			break;
		case 20:

			// From CuXiaoTran: code 1 replaces the entry at setpost with the returned model, and
			// code 2 leaves the lists unchanged. Any other code, including a cancel, removes the
			// entry at setpost from both lists.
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
			} else if (resultCode == 2) {// 查看
				Pictures.clearCache();
			} else {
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

	/**
	 * 按汉字或拼音查找商品
	 */
	private void searchForFriend(String seachTxt) {
		cpdate.clear();

		if (isHaveChina(seachTxt)) {// 包含汉字，则根据名字查找
			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);

				if (model.getCpname().contains(seachTxt)) {
					cpdate.add(model);
				}
			}

		} else {// 包含拼音

			for (int i = 0; i < cplist.size(); i++) {
				cangpingModel model = cplist.get(i);

				String l = PinYinUtil.getPingYin(model.getCpname())
						.toUpperCase();// 转为大写
				// 将输入的文字转为大写
				String tempStr = seachTxt.toUpperCase();
				if (l.contains(tempStr)) {
					cpdate.add(model);
				}
			}
		}

		adapter1.notifyDataSetChanged();

	}

	/**
	 * 是否包含汉字
	 * 
	 * @param str
	 *            传入的字符串
	 * @return true 包含汉字 false不包含汉字
	 */
	public boolean isHaveChina(String str) {
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			boolean s = String.valueOf(ch).matches("[\u4e00-\u9fa5]");
			if (s) {
				return s;
			}
		}
		return false;
	}

	@Override
	public void onClick(View arg0) {
		// Only the date and 完成 cases break out to the date-dialog code below; the other cases
		// return first.
		switch (arg0.getId()) {
		// 名称选择
		case R.id.xuanze:
			listname.clear();
			ChenlieActivity.addNames(listname);
			ShowView();
			return;
		case R.id.EditT_tianjia:
			// 添加当前陈列
			if (snNo.equals("")) {
				Toast.makeText(this, "请输入正确的商品名称", Toast.LENGTH_SHORT).show();
			} else {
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
				// An empty cost ratio leaves feibi unset. Text that BigDecimal rejects, such as
				// "1,5", shows a toast and stops the add, so the form keeps its values.
				if (!editT_feibi.getText().toString().equals("")) {
					try {
						chenLieModel.setFeibi(new BigDecimal(editT_feibi.getText().toString()));
					} catch (NumberFormatException e) {
						Toast.makeText(this, "请输入正确的费比", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				chenLieModel.setWeizhi(editT_weizhi.getText().toString());
				chenLieModel.setStarDate(editT_rqi.getText().toString());

				ArrayList<String> bitmap64 = new ArrayList<String>();

				// The loop is bounded by cache_addrs but reads bmps. This holds because loading()
				// appends to both lists in step.
				// A loader still decoding holds the Pictures lock: this waits for it, so every
				// picture picked goes in and the lists are not emptied under it.
				synchronized (Pictures.class) {
				for (int i = 0; i < Pictures.cache_addrs.size(); i++) {
					bitmap64.add(bitmapToBase64(Pictures.bmps.get(i)));
				}
				}
				chenLieModel.setBmps(bitmap64);
				chenLieModel.setShuoming(editT_shuoming.getText().toString());

				// The model and its name map go in at the same index of chenlielist and list.
				chenlielist.add(chenLieModel);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("changping", editT_name.getText().toString());
				list.add(map);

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

				// The picture state is reset so the next entry starts with no photos.
				Pictures.clearCache();
				adapter.notifyDataSetChanged();
				adapter2.notifyDataSetChanged();
			}
			return;
		case R.id.EditT_rqi:
			break;
		case R.id.baiban_imge:
			ScreenShot.shoot(this, filePath);
			Intent intent = new Intent(this, HanDwritingActivity.class);
			intent.putExtra("path", filePath);
			startActivity(intent);
			return;

		case R.id.btn_file:
			// Submitting waits for loading1, and stops if a saved picture failed to download.
			if (picsLoading) {
				Toast.makeText(this, "正在加载 ，请等待...", Toast.LENGTH_SHORT).show();
				return;
			}
			if (picsFailed) {
				Toast.makeText(this, "请求失败，请重新尝试", Toast.LENGTH_SHORT).show();
				return;
			}
			// 当没有手动添加数据的时候，提交数据
			if (!snNo.equals("")
					&& !editT_name.getText().toString().equals("")) {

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
				if (!editT_feibi.getText().toString().equals("")) {
					try {
						chenLieModel.setFeibi(new BigDecimal(editT_feibi.getText()
								.toString()));
					} catch (NumberFormatException e) {
						Toast.makeText(this, "请输入正确的费比", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				chenLieModel.setWeizhi(editT_weizhi.getText().toString());
				chenLieModel.setStarDate(editT_rqi.getText().toString());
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

				// initJson4 serialises chenlielist after the append, so the pending entry is
				// included.
				showProgressDialog();
				initJson4();
				// 当输入框的商品名称为"",则提交数据
			} else if (editT_name.getText().toString().equals("")) {
				showProgressDialog();
				initJson4();

			} else {
				// 当输入框的商品名称错误，也手动添加未点击我时，提示错误
				if (!editT_name.getText().toString().equals("")) {
					Toast.makeText(this, "请输入正确的商品名称",
							Toast.LENGTH_SHORT).show();
				}

			}
			break;

		default:
			return;

		}
		// Tells onDateSet to write the picked date into editT_rqi. The 完成 path also gets here, but
		// its message keeps what 0, which dateandtimeHandler ignores.
		SharedPrefereceHelper.putString("witchdate", "1"); 
		Message msg = new Message(); 
        if (editT_rqi.equals((TextView) arg0)) { 
            msg.what = SHOW_DATAPICK; 
            } 
		
	     // 将以上的消息通过dateandtimeHandler发送出去 
		dateandtimeHandler.sendMessage(msg); 

	}

	
	/**
	 * Runs on the main thread and opens the date picker. showDialog builds the dialog through
	 * onCreateDialog on first use and reuses it afterwards.
	 */
	Handler dateandtimeHandler = new Handler(){ 

		 @Override 
		 public void handleMessage(Message msg) { 
		 switch(msg.what){ 
		 //显示日期对话框 
		 case SHOW_DATAPICK: 
		 CuXiaoActivity.this.showDialog(DATE_DIALOG_ID); 
		 break; 
		  } 
		 }
		}; 

	/**
	 * Shows the names from listname in a focusable popup centred on the name field. Its size comes
	 * from the display width: 1080 px gives 640 by 600.
	 */
	public void ShowView() {
		// 获取布局文件chenping_name.xml的视图
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.chenping_name, null);
		// 创建PopupWindow实例，宽度为屏幕宽度，高度为WRAP_CONTENT
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		pwone = new PopupWindow(contentView, w, LayoutParams.WRAP_CONTENT, true);
		pwone.setContentView(contentView);// 设置PopupWindow的内容
		ColorDrawable dw = new ColorDrawable(0x00);
		pwone.setBackgroundDrawable(dw); // 设置背景图片，不能在布局中设置，要通过代码来设置
		pwone.setFocusable(true);
		pwone.setOutsideTouchable(true);// 点击外部关闭
		pwone.setWidth(w / 2 + 100);
		pwone.setHeight(w / 2 + 60);
		pwone.showAtLocation(editT_name, Gravity.CENTER, 0, 0);

		canping_list = (ListView) contentView.findViewById(R.id.canping_list);

		// SimpleAdapter binds only as many keys as there are target views, so only "cpname" is
		// shown.
		adapter3 = new SimpleAdapter(this, listname, R.layout.chenlie_list,
				new String[] { "cpname", "sn_no" }, new int[] { R.id.text_name });
		canping_list.setAdapter(adapter3);
		canping_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String cpname = (String) listname.get(position).get("cpname");
				// snNo is set before the guarded setText, and the watcher does not clear it
				// because isontext is "1" during that call.
				snNo = (String) listname.get(position).get("sn_no");
				// isontext 需要监听事件标识
				SharedPrefereceHelper.putString("isontext", "1");// 1：中间不监听事件，0：监听事件
				editT_name.setText(cpname);
				pwone.dismiss();
				// isontext 需要监听事件标识
				SharedPrefereceHelper.putString("isontext", "0");
			}
		});

	}

	/**
	 * Compresses to JPEG at quality 90 and encodes with Base64.DEFAULT, which breaks lines every
	 * 76 characters. A null bitmap or any exception gives "".
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = "";
		ByteArrayOutputStream bos = null;
		try {
			if (null != bitmap) {
				bos = new ByteArrayOutputStream();

				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);// 将bitmap放入字节数组流中

				bos.flush();

				bos.close();

				result = Base64.encodeToString(bos.toByteArray(),
						Base64.DEFAULT);// 将字节数组输出流转化为byte数组，再将byte数组转化为String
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

	/**
	 * Reverses bitmapToBase64. decodeByteArray returns null when the bytes are not a decodable
	 * image.
	 */
	public static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		// 关于decodeByteArray的第二个参数offset，我设置为0，长度就是输出数组bytes的长度，
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

	}

	/**
	 * JSON array holding one PromotionModel. The customer, user number, task and visit number are
	 * read from SharedPrefereceHelper, and setName is called a second time with "促销".
	 */
	private String json1 = "";

	public void initJson1() {

		PromotionModel model = new PromotionModel();
		List<PromotionModel> list = new ArrayList<PromotionModel>();
		model.setCustomerId(SharedPrefereceHelper.getString("customerId", ""));
		model.setPersonalNo(SharedPrefereceHelper.getString("userAisinNum", ""));
		model.setName(SharedPrefereceHelper.getString("taskContent", ""));
		model.setVisitNo(SharedPrefereceHelper.getString("visitNo",""));
		model.setName("促销");

		list.add(model);
		Gson gson = new Gson();
		json1 = gson.toJson(list);

	}

	private String json2 = "";

	public void initJson2() {

		Gson gson = new Gson();
		// Every '+', as found in the Base64 picture strings, is sent as %2B.
		json2 = gson.toJson(chenlielist).replace("+", "%2B");

	}

	/**
	 * Builds both JSON strings and posts them to the save URL; parseResponse handles the reply by
	 * URL.
	 */
	public void initJson4() {

		initJson1();
		initJson2();
		// 创建一个hashmap对象，用于保存请求参数，放在请求体里面
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("promotionJson", json1);
		data.put("detailJson", json2);
		// 生成一个请求对象
		NBRequest1 nbRequest = new NBRequest1();
		// 发送请求
		nbRequest.sendRequest1(m_handler,
				"/app/baseVisitPromotion/savePromotion.htk", data, "POST",
				"JSON", 10000);
	}

	/**
	 * Here customerId and visitNo come from the intent extras, while initJson1 reads them from
	 * SharedPrefereceHelper.
	 */
	public void getexhibit() {
		showProgressDialog();

		// 创建一个hashmap对象，用于保存请求参数，放在请求体里面
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("customerId", getIntent().getStringExtra("customerId"));
		data.put("visitNo", getIntent().getStringExtra("visitNo"));
		// 生成一个请求对象
		NBRequest1 nbRequest = new NBRequest1();
		// 发送请求
		nbRequest.sendRequest1(m_handler,
				"/app/baseVisitPromotion/getPromotion.htk", data, "POST",
				"JSON", 10000);
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		String error = request.getError();
		if (error != null) {
			closeProgressDialog();
			Toast.makeText(CuXiaoActivity.this, "请求失败，请重新尝试",
					Toast.LENGTH_SHORT).show();
		}
		JSONObject json = request.getJSONObject();
		if (json != null) {
			if (json.has("success")) {
				try {
					Object success = json.get("success");

					// "没有数据" is not shown as a toast; in view mode it reveals the shuju_gon view
					// instead.
					if (success.toString().equals("false")) {
						closeProgressDialog();
						Object object2 = json.get("msg");
						String str = object2.toString();
						if (!str.equals("没有数据")) {
							Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
						} else {
							if (inShopStatus.equals("0")) {
								shuju_gon.setVisibility(View.VISIBLE);
							}
						}

					}

					// 如果url等于/app/baseVisitPromotion/savePromotion.htk
					if (!success.toString().equals("false") && request.getUrl().equals(
							"/app/baseVisitPromotion/savePromotion.htk")) {

						closeProgressDialog();

						Object object2 = json.get("msg");
						String str = object2.toString();
						Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						setResult(3, intent);

						finish();
						Pictures.clearCache();

					} else if (request.getUrl().equals(
							"/app/baseVisitPromotion/getPromotion.htk")) {

						JSONObject jsonObject = json.getJSONObject("data");

						if (jsonObject.length() == 0) {

							closeProgressDialog();
							Toast.makeText(this, "未上传过内容", Toast.LENGTH_SHORT)
									.show();
						} else {
							// 是json数组类型
							JSONArray jsonArray1 = jsonObject
									.getJSONArray("detailJson");

							// 循环
							for (int i = 0; i < jsonArray1.length(); i++) {

								ChenLieModel chenLieModel = new ChenLieModel();
								Map<String, Object> map = new HashMap<String, Object>();

								// 拿到数组的第i个元素，对象
								JSONObject jsonObject2 = jsonArray1
										.getJSONObject(i);
								// 从对应json串里拿到key然后给modle赋值将动态key值和model的值对上
								chenLieModel.setShuoming(jsonObject2
										.getString("remark"));
								// Each numeric field is set only when its string is non-empty. It
								// goes through getDouble and string concatenation, so "12" is
								// stored as "12.0".
								if(!jsonObject2.getString("standeesPrice").equals("")){
								chenLieModel.setDueitou(jsonObject2
										.getDouble("standeesPrice") + "");
								}
								if(!jsonObject2.getString("salesVolume").equals("")){
								chenLieModel.setXiaoliang(jsonObject2
										.getDouble("salesVolume") + "");
								}
								if(!jsonObject2.getString("posterPrice").equals("")){
								chenLieModel.setHaibai(jsonObject2
										.getDouble("posterPrice")+ "");
								}
					
								if(!jsonObject2.getString("materialPrice").equals("")){
								chenLieModel.setGonghuo(jsonObject2
										.getDouble("materialPrice")+ "");
								}
		               
								if(!jsonObject2.getString("veryPrice").equals("")){
								chenLieModel.setTejia(jsonObject2.getDouble("veryPrice")+ "");
								}
								// The cost ratio is built directly from its string, so "0.15"
								// keeps its exact decimal value.
								if(!jsonObject2.getString("proportionalCost").equals("")){
								chenLieModel.setFeibi(new BigDecimal(jsonObject2
										.getString("proportionalCost")));
								}
					
								if(!jsonObject2.getString("otherPrice").equals("")){
								chenLieModel.setQita(jsonObject2.getDouble("otherPrice")+ "");
								}
					      
								chenLieModel.setWeizhi(jsonObject2.getString("place"));
					
								if(!jsonObject2.getString("totalPrice").equals("")){
								chenLieModel.setZongjia(jsonObject2
										.getDouble("totalPrice")+ "");
								}
					
								if(!jsonObject2.getString("bracketPrice").equals("")){
								chenLieModel.setDuanjia(jsonObject2
										.getDouble("bracketPrice")+ "");
								}
					
								chenLieModel.setSnNo(jsonObject2.getString("snNo"));
								chenLieModel.setChangping(jsonObject2.getString("productName"));
								map.put("changping", chenLieModel.getChangping());
								chenLieModel.setStarDate(jsonObject2.getString("createDate"));

								// 将照片的url存入model中。
								JSONArray jsonArray2 = jsonObject2
										.getJSONArray("picAddress");

								// These are full picture URLs (NetConstants.GETbaifan plus each
								// picAddress entry) until loading1 swaps them for Base64 strings.
								ArrayList<String> bmps = new ArrayList<String>();
								// loding 循环加载图片完成后就会变成base64
								for (int j = 0; j < jsonArray2.length(); j++) {
									Object addObject = jsonArray2.get(j);
									String bmpstr = addObject.toString();
									String uri1 = NetConstants.GETbaifan
											+ bmpstr;
									bmps.add(uri1);
								}
								chenLieModel.setBmps(bmps);
                                
								chenlielist.add(chenLieModel);
								list.add(map);

							}

							// The progress dialog stays open; loading1 closes it when all
							// downloads are done.
							handler.sendEmptyMessage(30);// 后台下载所有图片并转为base64
							adapter2.notifyDataSetChanged();

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					closeProgressDialog();
					Toast.makeText(CuXiaoActivity.this, "请求失败，请重新尝试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/** Set while loading1 runs. Saved entries are not opened or submitted until it ends. */
	private boolean picsLoading = false;
	/** Set when a saved picture could not be fetched: 完成 would send its entry without it. */
	private volatile boolean picsFailed = false;

	/**
	 * Replaces each entry's picture URLs with Base64 JPEG strings so saved and newly added entries
	 * share one format. A download that throws is skipped, so an entry can end up with fewer
	 * pictures than URLs, and 完成 then sends nothing.
	 */
	private void loading1() {
		// The worker iterates over a snapshot, so later changes to chenlielist on the main thread
		// do not disturb it. The results still update the same model objects.
		final ArrayList<ChenLieModel> models = new ArrayList<ChenLieModel>(chenlielist);
		picsLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<ArrayList<String>> results = new ArrayList<ArrayList<String>>();

				for (int i = 0; i < models.size(); i++) {
					ArrayList<String> imageUrl = models.get(i).getBmps();
					ArrayList<String> bitmap64 = new ArrayList<String>();
					for (int j = 0; j < imageUrl.size(); j++) {
						try {
							// 生成一个URL对象
							URL url = new URL(imageUrl.get(j));
							// 打开URL
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							// 允许输入
							conn.setDoInput(true);
							// 请求
							conn.connect();
							// 得到输入流
							InputStream is = conn.getInputStream();
							// 获取资源
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							bitmap64.add(bitmapToBase64(bitmap));
							// 关闭输入流
							is.close();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							picsFailed = true;
						}
					}
					results.add(bitmap64);
				}
				// The swap runs on the main thread; results.get(i) lines up with models.get(i)
				// because the worker adds exactly one list per model.
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < models.size(); i++) {
							models.get(i).setBmps(results.get(i));
						}
						picsLoading = false;
						closeProgressDialog();
					}
				});

			}
		}).start();
	}

	/**
	 * Lists the search matches in cpdate; the click handler in getmylist reads cpdate directly, so
	 * getItem is not used.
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
	 * There is at most one progress dialog. The dismiss listener clears the reference, so a
	 * back-key cancel lets showProgressDialog create a new one.
	 */
	private ProgressDialog mDialog;
	/**
	 * Screenshot file handed to HanDwritingActivity.
	 */
	@SuppressLint("ShowToast")
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";

	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Does nothing while a dialog is showing. The dialog can be cancelled with back but not by
	 * touching outside it.
	 */
	private void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	
	
	/**
	 * Recalculates the total; only afterTextChanged does any work.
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
		 * Text Double.parseDouble rejects gives 0.
		 */
		private double parsePrice(String text) {
			try {
				return Double.parseDouble(text);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/**
		 * Recomputes the total after any cost field changes. An empty field counts as 0, each
		 * value is rounded half-up to 2 decimals, and the sum is shown without trailing zeros.
		 * Example: "1.5", "", "2.25" and three empty fields give "3.75", and "3.0" would show as
		 * "3". A field whose text Double.parseDouble rejects, such as a lone "." or "-", counts as 0.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String gonghuo, tejia, dueitou, duanjia, haibao, qita;
			if (!editT_gonghuo.getText().toString().equals("")) {
				gonghuo = editT_gonghuo.getText().toString();
			} else {
				gonghuo = "0";
			}
			double f_G = parsePrice(gonghuo);
			// BigDecimal.valueOf goes through Double.toString, so 2.675 rounds half-up to 2.68
			// rather than to the 2.67 the binary value would give.
			BigDecimal b = BigDecimal.valueOf(f_G);
			double gonghuo1 = b.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			if (!editT_tejia.getText().toString().equals("")) {
				tejia = editT_tejia.getText().toString();
			} else {
				tejia = "0";
			}
			double tejia1 = parsePrice(tejia);
			BigDecimal tejiab = BigDecimal.valueOf(tejia1);
			double tejia2 = tejiab.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			if (!editT_dueitou.getText().toString().equals("")) {
				dueitou = editT_dueitou.getText().toString();
			} else {
				dueitou = "0";
			}
			double dueitou1 = parsePrice(dueitou);
			BigDecimal dueitoub = BigDecimal.valueOf(dueitou1);
			double dueitou2 = dueitoub.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			if (!editT_duanjia.getText().toString().equals("")) {
				duanjia = editT_duanjia.getText().toString();
			} else {
				duanjia = "0";
			}
			double duanjia1 = parsePrice(duanjia);
			BigDecimal duanjiab = BigDecimal.valueOf(duanjia1);
			double duanjia2 = duanjiab.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			if (!editT_haibao.getText().toString().equals("")) {
				haibao = editT_haibao.getText().toString();
			} else {
				haibao = "0";
			}
			double haibao1 = parsePrice(haibao);
			BigDecimal haibaob = BigDecimal.valueOf(haibao1);
			double haibao2 = haibaob.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			if (!editT_qita.getText().toString().equals("")) {
				qita = editT_qita.getText().toString();
			} else {
				qita = "0";
			}
			double qita1 = parsePrice(qita);
			BigDecimal qitab = BigDecimal.valueOf(qita1);
			double qita2 = qitab.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			double zongjia = gonghuo1 + tejia2 + dueitou2 + duanjia2 + haibao2
					+ qita2;
			// Building the BigDecimal from the double's string form and rounding it to 2 places keeps
			// the display at the short decimal, such as 3.75 or 0.3 for 0.1 + 0.2.
			editT_zongjia.setText(new BigDecimal(""+zongjia).setScale(2, BigDecimal.ROUND_HALF_UP)
			          .stripTrailingZeros().toPlainString());
		}

	}
	
    /**
     * Starts the picker at today's date; it does not touch editT_rqi.
     */
    private void  setDateTime(){ 
        final Calendar c = Calendar.getInstance(); 
        mYear = c.get(Calendar.YEAR); 
        mMonth = c.get(Calendar.MONTH); 
        mDay = c.get(Calendar.DAY_OF_MONTH); 

        } 
    /**
     * Writes the year, then the zero-padded month and day: mMonth 2 and mDay 5 give year-03-05.
     */
    private void  updateDateDisplay(){ 
    	editT_rqi.setText( 
        new StringBuilder().append(mYear).append("-"). 
        append((mMonth + 1)<10?"0"+(mMonth + 1):(mMonth+1)).append("-") 
        .append((mDay < 10)?"0" + mDay : mDay)); 
        
        } 
    
	 //DatePickerDialog 事件监听 
    private DatePickerDialog.OnDateSetListener mDateSetListener = 
    new DatePickerDialog.OnDateSetListener() { 

    // Always stores the picked date, but writes it to editT_rqi only when witchdate is "1". The
    // value "2" does nothing here.
    public void onDateSet(DatePicker view, int year, int monthOfYear, 
            int dayOfMonth) { 
        mYear = year; 
        mMonth = monthOfYear; 
        mDay = dayOfMonth; 
        String witchdate = SharedPrefereceHelper.getString("witchdate", "");
        if (witchdate.equals("1")) 
    { 
        updateDateDisplay(); 
    } else if (witchdate.equals("2")){ 
    } 
    } 
    }; 
    @Override 
    protected Dialog onCreateDialog(int id) { 
    Dialog dialog = null; 

    switch(id){ 
    case DATE_DIALOG_ID: 
    dialog = new DatePickerDialog(this, 
        mDateSetListener, 
        mYear, mMonth, mDay); 
    break; 


    } 

    return dialog; 
    } 
    

	@Override
	protected void onDestroy() {
		// Pictures is used through static members, so its state would outlive this activity if it
		// were not cleared here.
		Pictures.clearCache();
		super.onDestroy();
		
	}

    

}
