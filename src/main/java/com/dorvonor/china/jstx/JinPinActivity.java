/*
 * Records competitor entries for a customer visit, each with a name, a remark and up to six
 * pictures, and saves them to the server. getexhibit fetches saved entries; parseResponse builds
 * JinPinModel objects holding picture URLs and posts message 30, so loading1 downloads each URL
 * off the main thread and swaps it for Base64 JPEG text. Camera and album pictures go into the
 * static Pictures lists, which loading() decodes in the background under the Pictures class lock
 * and the grid shows with an add slot. 完成 adds any draft and posts the whole list; a successful
 * save returns result code 3 and closes the screen.
 */
package com.dorvonor.china.jstx;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.activity.PhotoAlbum;
import com.dorvonor.china.jstx.activity.PhotoPreview;
import com.dorvonor.china.jstx.model.JinPinModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.PromotionModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.NoScrollGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JinPinActivity extends NBActivity1 implements View.OnClickListener {
	private NoScrollGridView noScrollgridview;
	private IDCardPreviewAdapter adapter;
	private ListView fujian_list;
	private Button btn_file;
	private View shuju_gon;
	private ProgressDialog mDialog;
	private EditText editT_name, shuoming;
	private LinearLayout ll_popup;
	private String inShopStatus;
	private Myadaper myadaper;
	/**
	 * Camera photos are written under the external storage root in rndchina/jstx/picture; the
	 * trailing separator lets createPhotoName's result be appended directly.
	 */
	private String saveDir = Environment.getExternalStorageDirectory()
			+ File.separator + "rndchina" + File.separator + "jstx"
			+ File.separator + "picture" + File.separator;
	/**
	 * Caps the pictures per entry: the grid hides its add slot at this count, and the album is
	 * told how many slots remain.
	 */
	private int maxNum = 6;
	/**
	 * Index of the entry opened from the list with request code 20, used by onActivityResult to
	 * replace or remove that same entry.
	 */
	private int setpost;
	/**
	 * json1 and json2 are refilled by initJson1 and initJson2 right before each save, so they hold
	 * the header and entry list as of that call.
	 */
	private String json1 = "";
	private String json2 = "";
	/**
	 * Output file of the last camera launch; kept in the saved state so it survives if this screen
	 * is recreated while the camera is in front.
	 */
	private String path;
	private PopupWindow pop = null;
	/**
	 * Holds entries from the server and from the user in one list. After loading1 finishes, every
	 * picAddress in it holds Base64 text, the same form new entries get, and the whole list is
	 * sent as detailJson.
	 */
	private ArrayList<JinPinModel> jinpinlist = new ArrayList<JinPinModel>();
	private View parentView;
	public static final int GET_PHOTO_FROM_CAMERA = 0;
	public static final int GET_PHOTO_FROM_ALBUM = 1;
	public static final int REFRESH_LIST = 0;
	private String visitName;
	/**
	 * True while loading1 downloads server pictures; volatile because the worker thread writes it
	 * and click handlers on the main thread read it.
	 */
	private volatile boolean picLoading = false;
	/** Set when a saved picture could not be fetched: 完成 would send its competitor without it. */
	private volatile boolean picFailed = false;
	/**
	 * Screenshot target handed to the handwriting screen as its path extra.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";
	public JinPinActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path saved by onSaveInstanceState, so a result arriving after
		// recreation still finds the file.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		parentView = getLayoutInflater().inflate(R.layout.activity_jin_pin,
				null);
		setContentView(parentView);
		visitName = getIntent().getStringExtra("visityName");
		TextView client = (TextView)findViewById(R.id.client);
		client.setText(visitName);
		
		btn_file = (Button)findViewById(R.id.btn_file);
		btn_file.setText("完成");
		btn_file.setOnClickListener(this);
		// Gives initial focus to the client label, which is not editable, instead of one of the
		// text fields.
		client.setFocusable(true);
		client.setFocusableInTouchMode(true);
		client.requestFocus();
		ImageView left_button = (ImageView)findViewById(R.id.left_button);//返回键；；
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		//手写签名
	    findViewById(R.id.baiban_imge).setOnClickListener(this);
		TextView text_name = (TextView) findViewById(R.id.Text_name);
		text_name.setText(SharedPrefereceHelper
				.getString("customerName", ""));
		TextView editT_tianjia = (TextView) findViewById(R.id.EditT_tianjia);
		editT_tianjia.setOnClickListener(this);
		shuju_gon = findViewById(R.id.shuju_gon);
		
		inShopStatus = SharedPrefereceHelper.getString("inShopStatus", "");

		// A status of "0" hides the submit button, the add control and the jinchen_ld view,
		// leaving the screen read-only; parseResponse then also shows shuju_gon when the server
		// reports no data.
		if(inShopStatus.equals("0")){
			btn_file.setVisibility(View.GONE);
			editT_tianjia.setVisibility(View.GONE);
			findViewById(R.id.jinchen_ld).setVisibility(View.GONE);
		}
		// Order matters: the text fields must exist before any click, and getlist must create
		// myadaper before getexhibit, whose response notifies it.
		invien();
		getGrist();
		getlist();
		getexhibit();
	}

	private void invien() {
		editT_name = (EditText) findViewById(R.id.EditT_name);
		shuoming = (EditText) findViewById(R.id.EditT_shuoming);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.EditT_tianjia:
			// An entry needs a name; the remark and pictures may be empty.
			if (!editT_name.getText().toString().equals("")) {
				JinPinModel jinPinMode = new JinPinModel();
				jinPinMode.setName(editT_name.getText().toString());
				jinPinMode.setRemark(shuoming.getText().toString());
				ArrayList<String> bitmap64 = new ArrayList<String>();
				// Bounds come from cache_addrs while pictures are read from bmps. loading()
				// appends to both in the same pass, so their sizes stay equal.
				// A loader still decoding holds the Pictures lock: this waits for it, so every
				// picture picked goes in and the lists are not emptied under it.
				synchronized (Pictures.class) {
				for (int i = 0; i < Pictures.cache_addrs.size(); i++) {
					bitmap64.add(bitmapToBase64(Pictures.bmps.get(i)));
				}
				}
				// Pictures are copied as Base64 text before Pictures.clearCache() runs, so the
				// entry keeps them whatever the cache holds afterwards.
				jinPinMode.setPicAddress(bitmap64);
				jinpinlist.add(jinPinMode);

				Pictures.clearCache();
				editT_name.setText("");
				shuoming.setText("");
				adapter.notifyDataSetChanged();
				myadaper.notifyDataSetChanged();
			} else {
				Toast.makeText(this, "竞品名字不能为空", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.btn_file:
			// Submitting while loading1 runs would send entries whose picAddress may still hold
			// URLs, so it is refused with a toast.
			if (picLoading) {
				Toast.makeText(this, "正在加载 ，请等待...", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (picFailed) {
				Toast.makeText(this, "请求失败，请重新尝试", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Three cases. A named draft is added and then everything is sent. A fully empty
			// draft, with no name, remark or pictures, sends the list as it stands. Any other
			// draft lacks a name and is refused.
			if (!editT_name.getText().toString()
					.equals("")) {
				JinPinModel jinPinMode = new JinPinModel();
				jinPinMode.setName(editT_name.getText().toString());
				jinPinMode.setRemark(shuoming.getText()
								.toString());
				ArrayList<String> bitmap64 = new ArrayList<String>();
				synchronized (Pictures.class) {
				for (int i = 0; i < Pictures.cache_addrs.size(); i++) {
					bitmap64.add(bitmapToBase64(Pictures.bmps.get(i)));
				}
				}
				jinPinMode.setPicAddress(bitmap64);
				// The draft joins jinpinlist before initJson4 serializes the list, so it is part
				// of this save.
				jinpinlist.add(jinPinMode);
						showProgressDialog();
						initJson4();
                        Pictures.clearCache();
				editT_name.setText("");
				shuoming.setText("");
				adapter.notifyDataSetChanged();
				myadaper.notifyDataSetChanged();
			} else if (editT_name.getText().toString()
					.equals("")
					&& shuoming.getText().toString().equals("")
					&& Pictures.cache_addrs.size() == 0) {
				showProgressDialog();
				initJson4();
			} else {
				Toast.makeText(this, "竞品名字不能为空", Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.baiban_imge://手写签名按钮
			// ScreenShot.shoot gets the same path that is passed as the extra, so both screens
			// refer to one file.
			ScreenShot.shoot(this, filePath);
			Intent intent3 = new Intent(this, HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the picture-source popup with camera, album and cancel actions, and sets up the
	 * picture grid with its adapter.
	 */
	private void getGrist() {
		pop = new PopupWindow(this);
		View view = this.getLayoutInflater().inflate(
				R.layout.item_popupwindows, null);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 此处可以设置高度
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 此处设置了背景，如果不设置外部点击无效果
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(false);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera writes into saveDir on external storage, so it is only launched when
				// that storage is mounted.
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
						// Remembered before launching because the capture result carries no path;
						// onActivityResult adds this path to Pictures.addrs.
						path = file.getPath();
						Uri imageUri = Uri.fromFile(file);

						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

						startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
					} catch (ActivityNotFoundException anf) {
						Toast.makeText(JinPinActivity.this, "没有找到储存目录",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(JinPinActivity.this, "没有储存卡",
							Toast.LENGTH_LONG).show();
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPrefereceHelper.putString("tv_talk", "1");
				Intent intentFromGallery = new Intent(JinPinActivity.this,
						PhotoAlbum.class);
				// The album may return only the slots left: with two pictures already cached and
				// maxNum 6, it allows four.
				intentFromGallery.putExtra("max_photo_num",
						maxNum - Pictures.cache_addrs.size());
				startActivityForResult(intentFromGallery, GET_PHOTO_FROM_ALBUM);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		noScrollgridview = (NoScrollGridView) findViewById(R.id.picture_preview_list);
		adapter = new IDCardPreviewAdapter(this, handler, maxNum);
		
		// Runs before onResume calls loading() again. Both threads take the Pictures lock, and the
		// second finds max equal to the path count and decodes nothing.
		loading();
		noScrollgridview.setAdapter(adapter);
		
		noScrollgridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
						// The grid has one more cell than there are bitmaps, so the index equal to
						// bmps.size() is the add slot, which opens the popup; any other index
						// previews that picture. With three pictures, index 3 opens the popup.
						int size = Pictures.bmps.size();
						if (arg2 == size) {
							Log.i("ddddddd", "----------");
							ll_popup.startAnimation(AnimationUtils
									.loadAnimation(JinPinActivity.this,
                                            R.anim.activity_translate_in));
							pop.showAtLocation(parentView, Gravity.BOTTOM, 0,
									0);
							InputMethodManager imm = (InputMethodManager) getSystemService(JinPinActivity.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(JinPinActivity.this
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						} else {
							Intent intent = new Intent(JinPinActivity.this,
									PhotoPreview.class);
							intent.putExtra("position", arg2);
							JinPinActivity.this.startActivity(intent);
						}
					}
				});

	}


	/**
	 * Asks the server for this visit's saved entries, keyed by the personal number, customer id
	 * and visit number from SharedPrefereceHelper; the dialog it shows is closed in parseResponse.
	 */
	public void getexhibit() {
		showProgressDialog();
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("personalNo",
				SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("customerId",
				SharedPrefereceHelper.getString("customerId", ""));
		data.put("visitNo", SharedPrefereceHelper.getString("visitNo", ""));
		NBRequest1 nbRequest = new NBRequest1();

		nbRequest.sendRequest1(m_handler, "/app/baseVisitContend/getContend.htk", data,
				"POST", "JSON", 10000);

	}

	/**
	 * initJson1 and initJson2 must run first because the request reads the json1 and json2 fields
	 * they fill.
	 */
	public void initJson4() {
		initJson1();
		initJson2();
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("promotionJson", json1);
		data.put("detailJson", json2);
		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/baseVisitContend/saveContend.htk", data,
				"POST", "JSON", 10000);

	}

	/**
	 * Builds a one-element array holding the visit header; the second setName overwrites the
	 * taskContent value, so the name sent is always 竞品.
	 */
	public void initJson1() {
		PromotionModel model = new PromotionModel();
		List<PromotionModel> list1 = new ArrayList<PromotionModel>();
		model.setCustomerId(SharedPrefereceHelper.getString("customerId",
				""));
		model.setPersonalNo(SharedPrefereceHelper.getString("userAisinNum",
				""));
		model.setName(SharedPrefereceHelper.getString("taskContent", ""));
		model.setVisitNo(SharedPrefereceHelper.getString("visitNo", ""));
		model.setName("竞品");
		list1.add(model);
		Gson gson = new Gson();
		json1 = gson.toJson(list1);
	}

	public void initJson2() {
		Gson gson = new Gson();
		// Base64 text can contain plus signs; each becomes %2B so that a receiver which
		// URL-decodes the value does not read it as a space.
		json2 = gson.toJson(jinpinlist).replace("+", "%2B");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GET_PHOTO_FROM_CAMERA:
			// path was set when the camera was launched. The picture is decoded
			// by loading() in onResume when this screen comes back.
			if (resultCode == RESULT_OK) {
				Pictures.addrs.add(path);
				adapter.notifyDataSetChanged();
			}
			break;
		case GET_PHOTO_FROM_ALBUM:
			adapter.notifyDataSetChanged();
			break;
		// Result of the entry screen started from the list. Code 1 replaces the entry at setpost
		// with the returned model, code 2 only clears the picture cache, and any other code,
		// RESULT_CANCELED included, removes that entry.
		case 20:
			if (resultCode == 1) {
				// The model comes back as a Serializable extra, the same form it was sent in.
				JinPinModel chenLieModel = (JinPinModel) data
						.getSerializableExtra("setchenlei");
				jinpinlist.remove(setpost);
				jinpinlist.add(setpost, chenLieModel);
				myadaper.notifyDataSetChanged();						
			}else if (resultCode == 2) {
				Pictures.clearCache();

			} else {
				jinpinlist.remove(setpost);
				myadaper.notifyDataSetChanged();
				Pictures.clearCache();
			}
	
			break;
		default:
			break;
		}

	}
	public void loading(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Pictures.max counts the paths in Pictures.addrs already decoded, so each run
				// picks up where the last stopped. Calling this again from onResume only decodes
				// paths added since, such as a new camera shot. It runs off the main thread and
				// asks the handler to refresh the grid.
				synchronized (Pictures.class) {
				// A path that throws IOException still advances max without adding a bitmap or
				// cache address, so bmps and cache_addrs stay the same length but can be shorter
				// than addrs.
				while(Pictures.max != Pictures.addrs.size()){
					try {
						String path = Pictures.addrs.get(Pictures.max);
						System.out.println(path);
						Bitmap bm = Pictures.revitionImageSize(path);
						// A path that cannot be decoded gets a bundled placeholder image, so the
						// grid still gets one cell for each decoded path.
						if(bm==null){
							bm = BitmapFactory.decodeResource(getResources(), R.drawable.friendactivity_mycover_bg);
			                
						}

						// Keeps the text after the last slash as the cache file name: a/b/c.jpg
						// gives c.jpg, and a path with no slash is kept whole because lastIndexOf
						// returns -1.
						String cacheImage = path.substring(path.lastIndexOf("/")+1,path.length());
						FileUtils.saveBitmap(bm, cacheImage);
						Pictures.bmps.add(bm);
						Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR + cacheImage);
						Pictures.max ++;
						handler.sendEmptyMessage(IDCardPreviewAdapter.REFRESH_LIST);
					} catch (IOException e) {
						e.printStackTrace();
						Pictures.max ++;
					}
				}
				}
				// Sent even when nothing new was decoded, so the grid refreshes once after every
				// run.
				handler.sendEmptyMessage(IDCardPreviewAdapter.REFRESH_LIST);
			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		// Decodes pictures added while another screen was on top, such as the camera's, which
		// onActivityResult adds after onRestart and onStart.
		loading();
		super.onResume();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may touch views; message 0 refreshes the grid and message 30 starts loading1.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IDCardPreviewAdapter.REFRESH_LIST:
				adapter.notifyDataSetChanged();
				break;
			// Posted by parseResponse after the saved entries have been added to jinpinlist.
			case 30:
				loading1();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void getlist() {
		fujian_list = (ListView) findViewById(R.id.fujian_list);
		myadaper = new Myadaper();
		fujian_list.setAdapter(myadaper);
		fujian_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Opening an entry while its pictures are still being converted is
						// refused, for the same reason as in the submit path.
						if (picLoading) {
							Toast.makeText(JinPinActivity.this, "正在加载 ，请等待...",
									Toast.LENGTH_SHORT).show();
							return;
						}
						setpost = position;
						Intent intent = new Intent(JinPinActivity.this, JinPinTran.class);
						// The entry is passed as a Serializable extra and comes back in
						// onActivityResult under setchenlei.
						intent.putExtra("chenlei", jinpinlist.get(position));
						startActivityForResult(intent, 20);
						
					}
				});

	}

    /**
     * The name is IMG_ followed by eight date digits, an underscore, six time digits and .jpg; two
     * shots in the same second get the same name.
     */
    private String createPhotoName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
	/**
	 * Lists entries by name only; getItem returns the position rather than the model.
	 */
	public class Myadaper extends BaseAdapter {

		@Override
		public int getCount() {
			return jinpinlist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.chenlie_list, null);
			}
			TextView text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			text_name.setText(jinpinlist.get(position).getName());
			return convertView;
		}
	}

	/**
	 * Preview grid over the static Pictures.bmps list, with one extra trailing cell as the add
	 * slot.
	 */
	public class IDCardPreviewAdapter extends BaseAdapter {

		private Context context;
		private Handler handler;
		private int max;
		public static final int REFRESH_LIST = 0;

		public IDCardPreviewAdapter(Context context, Handler handler, int max) {
			super();
			this.context = context;
			this.handler = handler;
			this.max = max;
		}
		public void loading(){
			
			
		}
		@Override
		public int getCount() {
			return Pictures.bmps.size() + 1;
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
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_idcard_preview_blue, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Views are recycled, so visibility is reset each time before the add slot may hide
			// it.
			holder.image.setVisibility(View.VISIBLE);
			// The add slot is blank, and it is hidden once the pictures reach max: with six
			// bitmaps the count is 7, and position 6 equals max.
			if (position == Pictures.bmps.size()) {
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
	 * Returns an empty string for a null bitmap or on any exception. Otherwise the bitmap is
	 * compressed as JPEG at quality 90 and Base64-encoded with DEFAULT flags, which break lines
	 * every 76 characters.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		// 将Bitmap转换成字符串
		String string = "";
		ByteArrayOutputStream bStream = null;
		try {
			bStream = new ByteArrayOutputStream();
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bStream);

				// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
				// data and the second close in finally is harmless.
				bStream.flush();
				bStream.close();

				byte[] bytes = bStream.toByteArray();
				string = Base64.encodeToString(bytes, Base64.DEFAULT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bStream != null) {
				try {
					bStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return string;
	}

	/**
	 * Reverses bitmapToBase64; decodeByteArray returns null when the bytes are not an image.
	 */
	public static Bitmap base64ToBitmap(String string) {
		// 将字符串转换成Bitmap类型
		byte[] bytes = Base64.decode(string, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	// 查看网络图片
	private void loading1() {
		// Works on a copy of the list so main-thread changes do not disturb the loop, but the
		// models are shared, so setPicAddress updates the entries in jinpinlist itself. picLoading
		// is set before the thread starts so that clicks are blocked at once.
		final ArrayList<JinPinModel> loadList = new ArrayList<JinPinModel>(jinpinlist);
		picLoading = true;
		new Thread(new Runnable() {
			public void run() {

				for (int i = 0; i < loadList.size(); i++) {
					
					ArrayList<String> imageUrl = loadList.get(i)
							.getPicAddress();
					ArrayList<String> bitmap64 = new ArrayList<String>();
					// Each URL is downloaded and decoded; a stream that does not decode yields
					// null, which bitmapToBase64 turns into an empty string.
					for (int z = 0; z < imageUrl.size(); z++) {
						try {
							URL url = new URL(imageUrl.get(z));
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							bitmap64.add(bitmapToBase64(bitmap));
							is.close();

						} catch (MalformedURLException e) {
							e.printStackTrace();

						} catch (IOException e) {
							e.printStackTrace();
							// A failed download sets picFailed, after which 完成 is refused; a
							// malformed URL is only skipped.
							picFailed = true;
						}
					}
					// The URL list is replaced by the Base64 list; pictures that failed are absent
					// from it, so the entry may end up with fewer pictures.
					loadList.get(i).setPicAddress(bitmap64);
				}
				picLoading = false;
				closeProgressDialog();
			}
		}).start();
	}

	/**
	 * Does nothing when no dialog is showing.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private void showProgressDialog() {
		// Only one dialog exists at a time: later calls while it is showing do nothing, and the
		// dismiss listener clears the field so that a dialog cancelled by the user can be created
		// again.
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

	@Override
	public void parseResponse(NBRequest1 request) {
		String error = request.getError();
		// An error toast is shown, but the method goes on to read the JSON object, which then
		// decides the rest.
		if (error != null) {
			closeProgressDialog();
			Toast.makeText(JinPinActivity.this, "请求失败，请重新尝试",
					Toast.LENGTH_SHORT).show();
		}
		JSONObject jsonObject = request.getJSONObject();
		if (jsonObject != null && jsonObject.has("success")) {
			try {
				closeProgressDialog();
				Object success = jsonObject.get("success");
				// Compared as text, so a JSON boolean false and the string "false" both count as
				// failure; for any failure message other than 没有数据, the server's message is shown.
				if (success.toString().equals("false")) {
					Object object2 = jsonObject.get("msg");
					String string2 = object2.toString();
					if (!string2.equals("没有数据")) {
						Toast.makeText(JinPinActivity.this, string2,
								Toast.LENGTH_SHORT).show();
					} else {
						if (inShopStatus.equals("0")) {
							shuju_gon.setVisibility(View.VISIBLE);
						}
					}
				}
				// After a successful save the caller gets result code 3 and this screen closes.
				if (request.getUrl().equals("/app/baseVisitContend/saveContend.htk")) {
					closeProgressDialog();
					if (success.toString().equals("false")) {
						return;
					}
					Object object2 = jsonObject.get("msg");
					String string2 = object2.toString();
					Toast.makeText(JinPinActivity.this, string2,
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					setResult(3, intent);
					finish();
				} else if (request.getUrl().equals("/app/baseVisitContend/getContend.htk")) {
					// Each item of data.detailJson yields an entry from contendName, remark and
					// picAddress, whose file names are prefixed with NetConstants.GETbaifan to
					// form full URLs; a missing key throws JSONException, which is caught and
					// printed.
					JSONObject user = jsonObject.getJSONObject("data");
					JSONArray user2 = user.getJSONArray("detailJson");
					for (int i = 0; i < user2.length(); i++) {
						JinPinModel jinPinMode = new JinPinModel();
						JSONObject user3 = user2.getJSONObject(i);
						jinPinMode.setName(user3.getString("contendName"));
						JSONArray user4 = user3.getJSONArray("picAddress");
						ArrayList<String> bmps = new ArrayList<String>();
						for (int j = 0; j < user4.length(); j++) {
							Object object2 = user4.get(j);
							String bmpstr = object2.toString();
							String uri1 = NetConstants.GETbaifan + bmpstr;
								
								bmps.add(uri1);
						
						}
						jinPinMode.setPicAddress(bmps);
						jinPinMode.setRemark(user3.getString("remark"));
						jinpinlist.add(jinPinMode);
					}
					// Message 30 is handled after this method returns, when the new entries are
					// already in jinpinlist, so loading1's copy includes them.
					handler.sendEmptyMessage(30);
					myadaper.notifyDataSetChanged();
				}
			} catch (JSONException e) {
                e.printStackTrace();
			}

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera output path so that onCreate can restore it.
		outState.putString("path", path);
	}

	@Override
	protected void onDestroy() {
		// Pictures holds static lists that outlive this screen, so clearCache is called here as
		// the screen goes away.
		Pictures.clearCache();
		super.onDestroy();
	}
}
