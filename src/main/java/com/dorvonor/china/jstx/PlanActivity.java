/*
 * Builds a new-plan form (title, assistants, importance, date, content, pictures and attachments)
 * and posts it as one multipart request to /app/planTask/save.htk. Camera shots and album picks
 * end up as paths in Pictures.addrs. loading() turns any not yet processed paths into scaled
 * bitmaps and cached copies on a background thread, and the main-thread handler redraws the
 * picture grid. Attachments are copied into the app cache, and their paths are kept in arrayList,
 * index-aligned with the rows in list. On submit the form is checked and serialised with Gson,
 * then a worker thread uploads it and reports back through handler, which finishes the screen on
 * the success text. Assistant ids travel through the "users" preference, which is cleared on a
 * fresh start and when the screen finishes.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.PlanMdel;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.HttpTools2;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.NoScrollGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 *工作计划
 */
public class PlanActivity  extends NBActivity1 implements OnClickListener {
	
	public static final int REFRESH_LIST = 0;
	/**
	 * Absolute paths of the chosen attachments, one per row of list at the same index; adds and
	 * deletes always touch both.
	 */
	private ArrayList<String> arrayList = new ArrayList<String>();
	/**
	 * Rows of the attachment ListView, each map holding "title" (file name) and "img" (drawable id
	 * for the file type).
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Button btn_finish;
	private View finson;
	private EditText biaoti_tv;
	private TextView xiezhu_tv;
	private TextView zhongyao_tv;
	private TextView shijian_tv;
	private NoScrollGridView noScrollgridview;
	private EditText neiron_tv;
	private PopupWindow pw;
	private String starTime;
	private String xiezhu;
	private LinearLayout ll_popup;
	private SimpleAdapter adapter2;
	/**
	 * Stays "" until a choice in the importance popup, which sets "1", "2" or "3".
	 */
	private String taskImportance = "";
	private PopupWindow pop = null;
	private View parentView;
	/**
	 * Cap on the picture grid; the adapter drops its add cell at this count, and the album is
	 * offered only the slots left.
	 */
	private int maxNum = 6;
	private ListView fujian_list;

	/**
	 * Camera photos are written under this folder, which is created on demand before each shot.
	 */
	private String saveDir = Environment.getExternalStorageDirectory()
			+ File.separator + "rndchina" + File.separator + "jstx"
			+ File.separator + "picture" + File.separator;
	/**
	 * Written on the UI thread just before the upload thread starts and read only by that thread.
	 */
	private String json1;
	/**
	 * The assistant picker also uses request code 1, so its result reaches the album branch of
	 * onActivityResult as well, which only refreshes the grid.
	 */
	public static final int GET_PHOTO_FROM_CAMERA = 0; // 拍照获取照片
	public static final int GET_PHOTO_FROM_ALBUM = 1;
	private TextView popu_teji;
	private TextView popu_jinji;
	private TextView popu_yiban;
	/**
	 * Output file of the pending camera shot; kept across recreation because the activity may be
	 * rebuilt while the camera app is in front.
	 */
	private String path;
	private static final int SHOW_LOADING = 31;
	private static final int DISMISS_LOADING = 32;
	private static final int ERROR_DISMISS_LOADING = 33;
	/**
	 * Request code for the attachment picker, distinct from 0 (camera) and 1 (album and
	 * assistants).
	 */
	private static final int GET_FILE_FROM_LOCAL = 0x8;
	/**
	 * Null whenever no progress dialog is up: both closeProgressDialog and the dismiss listener
	 * reset it, so showProgressDialog never stacks two.
	 */
	private ProgressDialog mDialog;
	private IDCardPreviewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		// Kept as the anchor view for the picture source popup.
		parentView = getLayoutInflater().inflate(R.layout.activity_plan, null);
		setContentView(parentView);
		// Clears the assistant selection left by an earlier plan screen, since it is kept in
		// shared preferences. A screen recreated, as on rotation, keeps its own.
		if (savedInstanceState == null) {
			// "users" holds the assistant ids the upload sends, so a stale value would attach
			// another plan's assistants.
			SharedPrefereceHelper.putString("users", "");
			SharedPrefereceHelper.putString("usersname", "");
		}
		// ininviwe must run before getGridView and getListview only for the views they do not look
		// up themselves; getGridView builds the adapter before starting loading(), so the first
		// refresh message finds it set.
		ininviwe();
		getGridView();
		getListview();

	}

	/**
	 * Looks up the form views and routes their clicks to onClick.
	 */
	private void ininviwe() {
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		((TextView) findViewById(R.id.client)).setText("新建计划");
		btn_finish = (Button) findViewById(R.id.btn_file);
		btn_finish.setText("完成");
		btn_finish.setOnClickListener(this);
		// Making the finish button focusable and focused keeps the initial focus off the text
		// fields.
		btn_finish.setFocusable(true);
		btn_finish.setFocusableInTouchMode(true);
		btn_finish.requestFocus();

		biaoti_tv = (EditText) findViewById(R.id.biaoti_tv);
		xiezhu_tv = (TextView) findViewById(R.id.xiezhu_tv);
		xiezhu_tv.setOnClickListener(this);
		zhongyao_tv = (TextView) findViewById(R.id.zhongyao_tv);
		zhongyao_tv.setOnClickListener(this);
		shijian_tv = (TextView) findViewById(R.id.shijian_tv);
		shijian_tv.setOnClickListener(this);
		Button seet_fujian = (Button) findViewById(R.id.seet_fujian);
		seet_fujian.setOnClickListener(this);
		neiron_tv = (EditText) findViewById(R.id.neiron_tv);
		
		// Seeds the date picker with today's date.
		setDateTime();

	}

	/**
	 * Binds the attachment list; a long press asks for confirmation and then deletes that
	 * attachment.
	 */
	private void getListview() {

		fujian_list = (ListView) findViewById(R.id.fujian_list);
		adapter2 = new SimpleAdapter(this, list, R.layout.find_imag,
				new String[] { "title", "img" }, new int[] { R.id.title,
						R.id.img });
		fujian_list.setAdapter(adapter2);
		fujian_list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PlanActivity.this);
				builder.setTitle("是否要删除该文件");
				builder.setMessage("是否删除");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Removing the same index from both lists keeps each path lined up
								// with its displayed row.
								list.remove(position);
								arrayList.remove(position);
								adapter2.notifyDataSetChanged();
							}
						}).show();
				return true;
			}
		});

	}

	/**
	 * Builds the bottom popup for picking a picture source and the picture grid; the grid's last
	 * extra cell opens the popup, other cells open a preview.
	 */
	private void getGridView() {
		pop = new PopupWindow(this);

		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);
		pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// A background drawable is what lets the outside-touch setting dismiss the popup.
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

				// The camera is only launched when external storage is mounted, since the shot is
				// written there.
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
						// Recorded before launch; onActivityResult appends it to Pictures.addrs
						// only on RESULT_OK.
						path = file.getPath();
						Uri imageUri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(PlanActivity.this, "没有找到储存目录",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(PlanActivity.this, "没有储存卡", Toast.LENGTH_LONG)
							.show();
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		bt2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPrefereceHelper.putString("tv_talk", "1");
				Intent intent = new Intent(PlanActivity.this,
						PhotoAlbum.class);
				// Remaining slots, e.g. with 2 cached pictures and a cap of 6 the album allows 4
				// more.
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
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new IDCardPreviewAdapter(this, handler,
				maxNum);
		loading();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Index equal to the bitmap count is the add cell that getCount appends while
				// fewer than maxNum pictures are shown.
				if (position == Pictures.bmps.size()) {
					Log.i("ddddddd", "----------");
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							PlanActivity.this,
							R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Hides the keyboard so it does not cover the popup; flag 2 is
					// HIDE_NOT_ALWAYS.
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), 2);
				} else {
					Intent intent = new Intent(PlanActivity.this,
							PhotoPreview.class);
					// PhotoPreview receives the index into the shared Pictures lists.
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}

		});
	}

	/**
	 * 以当前日期作为文件名，设置照片
	 */
	@SuppressLint("SimpleDateFormat")
	private String createPhotoName() {
		// Yields IMG_, eight date digits, an underscore, six time digits and .jpg; two shots in
		// the same second share a name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Pictures.max counts how many entries of Pictures.addrs are already processed, so each call
	 * handles only the tail, e.g. addrs size 3 with max 1 processes indexes 1 and 2 and leaves max
	 * at 3.
	 */
	public void loading() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Locking Pictures.class stops calls from onCreate, onRestart and the camera
				// result from processing the same index twice.
				synchronized (Pictures.class) {
					while (Pictures.max != Pictures.addrs.size()) {
						try {
							final String path = Pictures.addrs.get(Pictures.max);
							System.out.println(path);
							Bitmap bm = Pictures.revitionImageSize(path);
							String newStr = path.substring(
									path.lastIndexOf("/") + 1, path.length());
							FileUtils.saveBitmap(bm, newStr);
							Pictures.bmps.add(bm);
							// The cached copy, not the source, is what the upload later sends as
							// filePic.
							Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR
									+ newStr);
							Pictures.max++;
							// REFRESH_LIST redraws the grid
							// after each picture. It is sent once more after the loop, so a call with
							// nothing new still refreshes.
							handler.sendEmptyMessage(IDCardPreviewAdapter.REFRESH_LIST);
						} catch (IOException e) {
							e.printStackTrace();
							// An unreadable path is dropped so the loop goes on to the next one.
							Pictures.addrs.remove(Pictures.max);
						}
					}
				}
				handler.sendEmptyMessage(IDCardPreviewAdapter.REFRESH_LIST);
			}
		}).start();
	}

	@Override
	protected void onRestart() {
		// Picks up paths added to Pictures.addrs while another screen was in front.
		loading();
		super.onRestart();
	}

	/**
	 * Spinner that back can cancel but an outside touch cannot.
	 */
	private void showProgressDialog() {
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

	/**
	 * Grid adapter reading bitmaps straight from Pictures.bmps, with one trailing add cell while
	 * below max.
	 */
	public class IDCardPreviewAdapter extends BaseAdapter {

		public static final int REFRESH_LIST = 0;
		private Context context;
		private int max;
		private Handler handler;

		public IDCardPreviewAdapter(Context context, Handler handler,
				int max) {
			super();
			this.context = context;
			this.handler = handler;
			this.max = max;
		}

		public void loading() {
		}

		@Override
		public int getCount() {
			// With max 6: 3 bitmaps give 4 cells (the last is the add cell), 6 bitmaps give
			// exactly 6 and no add cell.
			return Pictures.bmps.size() == max ? max : Pictures.bmps.size() + 1;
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
			if (convertView == null) {
				// New cells get a ViewHolder tag so recycled cells skip the findViewById lookup.
				convertView = View.inflate(context, R.layout.item_pic_50, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled cells may have been hidden, so visibility is reset before each bind.
			holder.image.setVisibility(View.VISIBLE);
			if (position == Pictures.bmps.size()) {
				// Clears any bitmap left over from a recycled picture cell.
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

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void LeftAction(View v) {
		// The toolbar back action asks the same give-up question as the back key.
		showDialog();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IDCardPreviewAdapter.REFRESH_LIST:
				adapter.notifyDataSetChanged();
				break;
			case SHOW_LOADING:
				// The progress dialog is already shown before the upload thread starts, so this
				// message needs no action.
				break;
			case ERROR_DISMISS_LOADING:
				closeProgressDialog();
				Toast.makeText(PlanActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case DISMISS_LOADING: {
				closeProgressDialog();
				String data3 = (String) msg.obj;
				Toast.makeText(PlanActivity.this, data3, Toast.LENGTH_SHORT)
						.show();
				// Success is judged only by the exact text of the server's "data" field; any other
				// text is just shown, and the form stays open for another try.
				if (data3.equals("保存成功！")) {
					
					Intent intent = new Intent();
					// Tells receivers of the "Specific" action that a plan was saved, before this
					// screen closes.
					intent.setAction("Specific");
					PlanActivity.this.sendBroadcast(intent);
					
					finish();
				}
				break;
			}
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baiban_imge:
			// 屏幕截图
			ScreenShot.shoot(PlanActivity.this, filePath);
			Intent intent3 = new Intent(PlanActivity.this,HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);

			break;
		case R.id.xiezhu_tv:
			SharedPrefereceHelper.putString("AffairActivity_title", "计划");
			Intent intent1 = new Intent(this, ZzjgCricleActivity1.class);
			// Request code 1; onActivityResult reads the picked assistants when the result code is
			// 20.
			startActivityForResult(intent1, 1);

			break;

		case R.id.shijian_tv:
			// The date listener updates shijian_tv only while "witchdate" is "1".
			SharedPrefereceHelper.putString("witchdate", "1");
			Message msg = new Message();
			if (shijian_tv.equals((TextView) v)) {
				msg.what = SHOW_DATAPICK;
				
			}
			// The date picker opens via dateandtimeHandler, whose SHOW_DATAPICK case calls
			// showDialog(DATE_DIALOG_ID).
			dateandtimeHandler.sendMessage(msg);
			break;
		case R.id.seet_fujian:
			// Allows a pick while at most 2 are attached, so the third is the last, e.g. 2
			// attached opens the picker and 3 shows the toast.
			if (arrayList.size() <= 2) {
				getFileFromSdcard();
			} else {
				Toast.makeText(PlanActivity.this, "附件最多只能3个",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_file:
			// Shown first, then closed again by whichever check fails.
			showProgressDialog();
			// 标题、重要性、时间、内容缺一不可

			if (biaoti_tv.getText().toString().equals("")) {
				closeProgressDialog();
				Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
			} else if (zhongyao_tv.getText().toString().equals("")) {
				closeProgressDialog();
				Toast.makeText(this, "重要性不能为空", Toast.LENGTH_SHORT).show();
			} else if (shijian_tv.getText().toString().equals("")) {
				closeProgressDialog();
				Toast.makeText(this, "时间不能为空", Toast.LENGTH_SHORT).show();
			} else if (neiron_tv.getText().toString().equals("")) {
				closeProgressDialog();
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// Disabled for 2 seconds so a double tap cannot start a second upload.
				btn_finish.setEnabled(false);
				btn_finish.postDelayed(new Runnable() {
					@Override
					public void run() {
						btn_finish.setEnabled(true);
					}
				}, 2000);
				// 正常状态的操作
				PlanMdel planMdel = new PlanMdel();

				planMdel.setTaskTitle(biaoti_tv.getText().toString());
				planMdel.setTaskType("1");
				planMdel.setTaskImportance(taskImportance);
				planMdel.setTaskContent(neiron_tv.getText().toString());
				planMdel.setTaskDate(shijian_tv.getText().toString());
				// Comma-terminated ids written by onActivityResult, e.g. "a,b,", or "" when no
				// assistant was picked.
				String xiez = SharedPrefereceHelper.getString("users", "");
				planMdel.setAssistUserId(xiez);
				// 实例化Gson
				Gson gson = new Gson();
				// 把对象转为json字符串,然后统一上传给后台
				json1 = gson.toJson(planMdel);
				// Upload runs off the main thread; every outcome goes back as a message to
				// handler.
				new Thread() {
					@Override
					public void run() {
						try {
							handler.sendEmptyMessage(SHOW_LOADING);
							MultipartEntity m = new MultipartEntity(
									HttpMultipartMode.BROWSER_COMPATIBLE,
									null, Charset.forName("UTF-8"));
							m.addPart(
									"personalNo",
									new StringBody(
											SharedPrefereceHelper
													.getString("userAisinNum",
															""), Charset
													.forName("UTF-8")));
							m.addPart("detailJson", new StringBody(json1,
									Charset.forName("UTF-8")));
							// Part names repeat: one "filePic" part per cached picture and one
							// "file" part per attachment.
							for (String path : Pictures.cache_addrs) {
								m.addPart("filePic", new FileBody(new File(
										path)));
							}
							for (int i = 0; i < arrayList.size(); i++) {
								m.addPart(
										"file",
										new FileBody(new File(arrayList
												.get(i))));
							}
							// post returns whether the request succeeded; on success the
							// response's "data" string becomes the toast text that handleMessage
							// tests.
							if (HttpTools2.post("/app/planTask/save.htk", m)) {

								String data3 = HttpTools2.getJsonResponse()
										.optString("data");
								Message msg = handler
										.obtainMessage(DISMISS_LOADING);
								msg.obj = data3;
								handler.sendMessage(msg);

							} else {
								String data3 = "网络异常";
								Message msg = handler
										.obtainMessage(ERROR_DISMISS_LOADING);
								msg.obj = data3;
								handler.sendMessage(msg);
							}

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						super.run();
					}
				}.start();

			}

			break;

		case R.id.zhongyao_tv:
			Popuimpmsg(v);
			break;
		case R.id.popu_teji:
			zhongyao_tv.setText(popu_teji.getText().toString());
			pw.dismiss();
			// Importance codes sent to the server: "1", "2" and "3" for the three popup choices in
			// order.
			taskImportance = "1";
			break;

		case R.id.popu_jinji:
			zhongyao_tv.setText(popu_jinji.getText().toString());
			pw.dismiss();
			taskImportance = "2";
			break;

		case R.id.popu_yiban:
			zhongyao_tv.setText(popu_yiban.getText().toString());
			pw.dismiss();
			taskImportance = "3";
			break;

		default:
			break;
		}
	}

	// 重要性选择弹出框
	public void Popuimpmsg(View v) {
		// 最外层的Layout
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popuimptype, null);
		// The popup covers the screen, and the four rel_* areas around the
		// choices dismiss it.
		pw = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		pw.setContentView(contentView);
		pw.setFocusable(true);
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		pw.setBackgroundDrawable(new BitmapDrawable());
		getWindowManager().getDefaultDisplay().getHeight();
		getWindowManager().getDefaultDisplay().getWidth();
		pw.showAtLocation(v, Gravity.CENTER, 0, 0);
		contentView.setLongClickable(true);

		contentView.findViewById(R.id.rel_top).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});
		contentView.findViewById(R.id.rel_left).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});
		contentView.findViewById(R.id.rel_right).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});
		contentView.findViewById(R.id.rel_bottom).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});
		popu_teji = (TextView) contentView.findViewById(R.id.popu_teji);
		popu_jinji = (TextView) contentView.findViewById(R.id.popu_jinji);
		popu_yiban = (TextView) contentView.findViewById(R.id.popu_yiban);
		popu_jinji.setOnClickListener(this);
		// popu_teji, popu_jinji and popu_yiban are reassigned on each open, so onClick always
		// reads the current popup's views.
		popu_teji.setOnClickListener(this);
		popu_yiban.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// A screen destroyed only to be recreated, as on rotation, keeps its assistants and pictures.
		if (isFinishing()) {
			SharedPrefereceHelper.putString("partnerNo", "");
			SharedPrefereceHelper.putString("xiezhu", "");
			SharedPrefereceHelper.putString("users", "");
			SharedPrefereceHelper.putString("usersname", "");
			Pictures.clearCache();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate so a camera result arriving after recreation still knows which file
		// to add.
		outState.putString("path", path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case GET_PHOTO_FROM_CAMERA:
			if (resultCode == RESULT_OK) {
				// The shot is appended as a path; loading() then scales, caches and shows it.
				Pictures.addrs.add(path);
				loading();
				adapter.notifyDataSetChanged();
			}
			break;
		case GET_PHOTO_FROM_ALBUM:
			// Album bitmaps are loaded by the loading() that onRestart starts on return, so only a
			// redraw is needed here.
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		// The "name" map's values are display names with their "√\t\t\t" prefix removed and the
		// "id" map's keys are ids, e.g. two picks give "A,B," on screen and "1,2," in "users",
		// each in its map's own iteration order.
		if (1 == requestCode && 20 == resultCode) {
			@SuppressWarnings("unchecked")
			HashMap<Object, String> map = (HashMap<Object, String>) data
					.getExtras().get("id");
			@SuppressWarnings("unchecked")
			HashMap<Object, String> map1 = (HashMap<Object, String>) data
					.getExtras().get("name");
			StringBuffer buffer = new StringBuffer();
			StringBuffer buffer2 = new StringBuffer();
			Set<Entry<Object, String>> set1 = map1.entrySet();
			Set<Entry<Object, String>> set2 = map.entrySet();
			Iterator<Entry<Object, String>> mapite = set1.iterator();
			Iterator<Entry<Object, String>> mapite1 = set2.iterator();
			while (mapite.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry nameEntry = (Map.Entry) mapite.next();
				String replace = ((String) nameEntry.getValue()).replace("√\t\t\t",
						"");
				buffer.append(replace).append(",");
			}
			while (mapite1.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry idEntry = (Map.Entry) mapite1.next();
				String key = (String) idEntry.getKey();
				buffer2.append(key);
				buffer2.append(",");
			}
			xiezhu = buffer2.toString();
			SharedPrefereceHelper.putString("users", xiezhu);
			xiezhu_tv.setText(buffer.toString());

		}

		if (requestCode == GET_FILE_FROM_LOCAL) {

			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				// The picked content is copied into the app cache, so the upload gets a plain file
				// path.
				String filePath = getFilePathFromUri(uri); // 获取所选文件的路径
				// 根据扩展名选择对应的图标
				String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
				Map<String, Object> map = new HashMap<String, Object>();
				if (fileType.equals("apk")) {
					map.put("img", R.drawable.more_game);
				} else if (fileType.equals("txt")) {
					map.put("img", R.drawable.txt);
				} else if (fileType.equals("jpg") || fileType.equals("png")
						|| fileType.equals("jpeg")) {
					map.put("img", R.drawable.jpg);
				} else if (fileType.equals("pdf")) {
					map.put("img", R.drawable.pdf);
				} else if (fileType.equals("ppt") || fileType.equals("pptx")) {
					map.put("img", R.drawable.ppt);
				} else if (fileType.equals("doc") || fileType.equals("docx")) {
					map.put("img", R.drawable.word);
				} else if (fileType.equals("xls") || fileType.equals("xlsx")) {
					map.put("img", R.drawable.excel);
				} else {
					map.put("img", R.drawable.weizhi);
				}
				File mFile = new File(filePath);
				String mFileName = mFile.getName();
				map.put("title", mFileName);
				list.add(map);
				adapter2.notifyDataSetChanged();
				// Added after the row so the two lists stay index-aligned.
				arrayList.add(filePath);

			}
		}
	}

	private void setDateTime() {// 日期
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	private static final int SHOW_DATAPICK = 5;
	private static final int DATE_DIALOG_ID = 1;
	private int mYear;
	private int mMonth;
	private int mDay;
	@SuppressLint("HandlerLeak")
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	/**
	 * Pads month and day to two digits, e.g. month index 8 becomes 09 and day 5 becomes 05, after
	 * the year and a dash.
	 */
	private void updateDateDisplay() {// 日期
		shijian_tv.setText(new StringBuilder()
				// Month is 0 based so add 1
				.append(mYear)
				.append("-")
				.append(mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append(mDay < 10 ? "0" + mDay : mDay));
	}

	/**
	 * Stores the picked date and shows it in shijian_tv only when "witchdate" is "1".
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String dateflag = SharedPrefereceHelper.getString("witchdate", "");
			// 开始日期
			if (dateflag.equals("1")) {
				updateDateDisplay();
			}

		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(PlanActivity.this,
					mDateSetListener, mYear, mMonth, mDay);

			break;
		}
		return dialog;
	}

	@Override
	public void onBackPressed() {
		showDialog();
	}
	/**
	 * Asks whether to give up the new plan; confirming finishes the screen, which then runs the
	 * cleanup in onDestroy.
	 */
	private void showDialog() {
        DialogUtils.showAlertDialog(this, getString(R.string.partner_xinjian),
				getString(R.string.dialog_msg_give_up_or_not), new DialogUtils.ClickCallBack() {

                    @Override
                    public void okClick() {
                        finish();
                    }

                    @Override
                    public void cancleClick() {

                    }
                });
    }
	
	/** 屏幕截图保存路径 */
	public String filePath = Environment.getExternalStorageDirectory()+"/1_0_0.jpg"; 
	
	/**
	 * 从本地选择附件
	 */
	private String getFilePathFromUri(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String name = uri.getLastPathSegment();
		Cursor cursor = getContentResolver().query(uri,
				new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		File out = new File(getCacheDir(), name);
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			os.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return uri.getPath();
		}
		return out.getPath();
	}

	/**
	 * Opens a chooser for any openable file of any MIME type; the result returns as
	 * GET_FILE_FROM_LOCAL.
	 */
	private void getFileFromSdcard() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		startActivityForResult(Intent.createChooser(intent, "选择附件"),
				GET_FILE_FROM_LOCAL);
	}

}
