/*
 * Edits an existing transaction passed in as a MoneTion extra. It fills the title, content, dates,
 * type, importance, five role fields, file attachments and pictures, then posts every change as
 * one multipart request. Role ids and names live in SharedPrefereceHelper keys (partnerNo, ccNo,
 * jbren, fhren, hbren and their "name" pairs). Those keys are written when the form loads and when
 * a picker screen returns, and read back when the request is built. Kept server files and new
 * attachments are tracked in parallel lists, while new photos pass through the static Pictures
 * lists: loading() decodes them on a background thread and IDCardPreviewAdapter shows them. The
 * upload runs on its own thread and reports through handlersss, which on success broadcasts the
 * transaction id and closes the screen.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.activity.PartnerCircleImagePreview1;
import com.dorvonor.china.jstx.activity.PhotoAlbum;
import com.dorvonor.china.jstx.activity.PhotoPreview;
import com.dorvonor.china.jstx.adapter.PartnerCircleImageAdapter1;
import com.dorvonor.china.jstx.db.MoneTion;
import com.dorvonor.china.jstx.db.approvalslist;
import com.dorvonor.china.jstx.db.auditslist;
import com.dorvonor.china.jstx.db.fileslist;
import com.dorvonor.china.jstx.db.handlinglist;
import com.dorvonor.china.jstx.db.reportlist;
import com.dorvonor.china.jstx.db.reviewlist;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.HttpTools2;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.NoScrollGridView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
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
import org.apache.http.util.TextUtils;

public class ShowPouActivity extends NBActivity1 implements View.OnClickListener {
	/**
	 * Empty until a type radio is checked or the loaded transaction carries "1", "2" or "3"; the
	 * submit check refuses to send while it is still empty.
	 */
	private String transactionType = "";
	// 判断
	private String transactionImpo = "";
	// 判断
	private String transactionId;// 事务id

	/**
	 * Title, content and both dates are copied from the widgets only when the submit button is
	 * pressed, so they hold stale values between submits.
	 */
	private String transactionTitle;//标题
	private String transactionContent;// 内容
	private String transactionStartTime;
	// 日期
	private String transactionEndTime;// 日期

	/**
	 * Display names of the people already assigned to each role, joined with commas in onCreate
	 * and shown in the matching EditText.
	 */
	private String shenpiren = "";  //审批人
	private String shenheren = "";//审核人
	private String jinbanren = "";//经办人
	private String fuheren = "";//复核人
	private String huibaoren = "";  //汇报人

	/**
	 * Ids for the same people, in the same order as the names above, written to the preference
	 * keys that the upload reads.
	 */
	private String shenpiren1 = "";//审批人
	private String shenheren1 = "";//审核人
	private String jinbanren1 = "";//经办人
	private String fuheren1 = "";//复核人
	private String huibaoren1 = "";//汇报人

	// 用来储存附件路径；
	private ArrayList<String> arrayList = new ArrayList<String>();

	/**
	 * Request code for the document chooser; onActivityResult matches it without checking
	 * resultCode and only goes on when data and its Uri are both non-null.
	 */
	private static final int GET_FILE_FROM_LOCAL = 8;
	/**
	 * Message code that dateandtimeHandler turns into a call to showDialog for the date picker.
	 */
	private static final int SHOW_DATAPICK = 5;
	/**
	 * 0-相机 1-相册
	 */
	public static final int GET_PHOTO_FROM_CAMERA = 0;

	public static final int GET_PHOTO_FROM_ALBUM = 1;

	/**
	 * Message code for handler; it shares the value 0 with GET_PHOTO_FROM_CAMERA, but one travels
	 * as a Handler message and the other as a request code, so they never meet.
	 */
	public static final int REFRESH_LIST = 0;

	/**
	 * Codes for handlersss: the upload thread sends SHOW_LOADING first, then one of the other two
	 * depending on what HttpTools2.post returns.
	 */
	private static final int SHOW_LOADING = 31;
	private static final int DISMISS_LOADING = 32;
	private static final int ERROR_DISMISS_LOADING = 33;

	/**
	 * Rows of the attachment ListView, each a map with "title" and "Img". Index i here matches
	 * index i of arrayList, so the two lists must always be added to and removed from together.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * Bound to list in getListview; it must be notified after every change to list so the rows
	 * follow.
	 */
	private SimpleAdapter adapter2;

	private ListView fujian_list;

	private RadioGroup group;
	private RadioButton radio0;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;

	private RadioGroup group2;
	private RadioButton radio5;
	private RadioButton radio6;
	private RadioButton radio7;
	private RadioButton radio8;
	private TextView star_time;
	private TextView stop_time;

	private EditText editText_hs;
	private EditText editText_sh;
	private EditText editText_jb;
	private EditText editText_fh;
	private EditText editText_hb;
	private EditText editText_biaoti;
	private EditText editText_neirong;
	private Button wanchen_button;
	private Button seet_fujian;

	/**
	 * Server attachments whose fileMark is "0"; a row deletion searches it by name, or by type
	 * when the name is empty, to find the file id to drop.
	 */
	private ArrayList<fileslist> arraywenjian = new ArrayList<fileslist>();
	/**
	 * Ids of every server file, attachment or picture, that is still kept. It starts with all ids
	 * from the transaction, loses one per deletion, and is sent comma-joined as fileId.
	 */
	private List<String> removelist = new ArrayList<String>();

	/**
	 * Date the picker opens with, seeded with today by setDateTime and overwritten by each pick;
	 * mMonth is zero-based, as Calendar gives it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * The one spinner dialog; it is null when none is showing, which is how showProgressDialog
	 * avoids stacking a second one.
	 */
	private ProgressDialog mDialog = null;

	/**
	 * Opens the date dialog through the managed-dialog API, so onCreateDialog builds it only on
	 * the first showDialog and later calls show the same dialog again. A message with any other
	 * what, such as the 0 left when the clicked view is not the date field, does nothing.
	 */
	@SuppressLint("HandlerLeak")
	Handler dateandtimeHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {// 表示 msg.what 的属性值
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			}
		}
	};

	private static final int DATE_DIALOG_ID = 1;

	/**
	 * Stores the picked date, then writes it into the start or end field chosen by the "witchdate"
	 * key that onClick set just before opening the dialog; any other key value leaves both fields
	 * unchanged.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			String witchdate = SharedPrefereceHelper.getString("witchdate", "");
			if (witchdate.equals("1")) {
				updateDateDisplay();
			} else if (witchdate.equals("2")) {
				updateDateDisplay1();
			}
		}
	};

	/**
	 * Grid of pictures already on the server, listed by file id in imagUils.
	 */
	private NoScrollGridView publishImage; // 删除

	/************ 照相 *********************************/

	private int maxNum = 6;
	/**
	 * Root view of the screen, used as the anchor when the photo popup is shown at the bottom.
	 */
	private View parentView;
	private TextView imge_gong1;
	/**
	 * Camera photos are written under this folder on external storage; the camera button creates
	 * it first if it is absent.
	 */
	private String saveDir = Environment.getExternalStorageDirectory()
			+ File.separator + "rndchina" + File.separator + "jstx"
			+ File.separator + "picture" + File.separator;

	private IDCardPreviewAdapter adapter;
	private NoScrollGridView noScrollgridview;
	/**
	 * Receives REFRESH_LIST from the loading() thread so the preview grid is redrawn on the main
	 * thread rather than on the worker.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_LIST:
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Binds imagUils to the grid of server pictures. A tap opens PartnerCircleImagePreview1 at
	 * that position with the whole id list, and a long press asks for confirmation before removing
	 * one.
	 */
	private void deleteGriview() {
		publishImage = (NoScrollGridView) findViewById(R.id.delete_img);
		adapter3 = new PartnerCircleImageAdapter1(ShowPouActivity.this, imagUils);
		// 手动设置一个去掉点击背景色
		publishImage.setSelector(new ColorDrawable(0));
		publishImage.setAdapter(adapter3);
		publishImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShowPouActivity.this, PartnerCircleImagePreview1.class);
				intent.putStringArrayListExtra("photos", imagUils);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});

		// 点击删除图片
		publishImage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ShowPouActivity.this);
				builder.setTitle("是否要删除该图片");
				builder.setMessage("是否删除");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The id leaves removelist before the picture leaves imagUils, because
						// position indexes imagUils and the id must be read while it is still
						// there; the id is then no longer sent as kept.
						removelist.remove(imagUils.get(position));
						imagUils.remove(position);
						adapter3.notifyDataSetChanged();
						// Freed slots go back to the photo limit, e.g. removing one of 2 server
						// pictures gives 6 - 1 = 5.
						maxNum = 6 - imagUils.size();
					}
				}).show();
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks for the attachment button, both date fields, the five role fields and
		// the submit button.
		switch (v.getId()) {

		case R.id.seet_fujian:// 附件
			// Sizes 0, 1 and 2 allow one more pick, so at most 3 attachments, counting kept server
			// files (the "1" placeholders) and new ones alike.
			if (arrayList.size() <= 2) {
				getFileFromSdcard();
			} else {
				Toast.makeText(this, "附件最多只能3个", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.Star_time:// 开始时间
			// The date listener reads this key to decide which field the picked date goes into.
			SharedPrefereceHelper.putString("witchdate", "1");
			Message msg = new Message();

			// The message keeps what 0 unless the clicked view is this field, and the handler
			// ignores what 0.
			if (star_time.equals((TextView) v)) {
				msg.what = ShowPouActivity.SHOW_DATAPICK;
			}

			ShowPouActivity.this.dateandtimeHandler.sendMessage(msg);
			break;
		case R.id.Stop_time:// 结束时间
			SharedPrefereceHelper.putString("witchdate", "2");
			Message msg1 = new Message();

			if (stop_time.equals((TextView) v)) {
				msg1.what = ShowPouActivity.SHOW_DATAPICK;
			}

			ShowPouActivity.this.dateandtimeHandler.sendMessage(msg1);
			break;
		// Each role field follows the same steps: collect the other roles' ids into approvalAllID,
		// set the picker's title, copy this role's current ids and names into "users" and
		// "usersname", and start ZzjgCricleActivity1 with a request code that onActivityResult
		// maps back: 1 partnerNo, 2 ccNo, 3 jbren, 4 fhren, 5 hbren.
		case R.id.EditText_jb:
			getApprovalData("handle");
			SharedPrefereceHelper.putString("AffairActivity_title", "经办人");
			Intent intent2 = new Intent(this, ZzjgCricleActivity1.class);
			String jbren = SharedPrefereceHelper.getString("jbren", "");
			SharedPrefereceHelper.putString("users", jbren); // 扭转
			String jbrenname = SharedPrefereceHelper.getString("jbrenname", "");
			SharedPrefereceHelper.putString("usersname", jbrenname); // 扭转
			intent2.putExtra("organizationalID", approvalAllID);
			startActivityForResult(intent2, 3);
			break;
		// editText_hs reads and writes the ccNo keys and returns on request code 2;
		// getApprovalData gets "approval", which leaves ccNo out of the list.
		case R.id.EditText_hs:
			getApprovalData("approval");
			SharedPrefereceHelper.putString("AffairActivity_title", "审核人");
			Intent intent1 = new Intent(this, ZzjgCricleActivity1.class);
			String ccNo = SharedPrefereceHelper.getString("ccNo", "");
			SharedPrefereceHelper.putString("users", ccNo); // 扭转
			String ccNoname = SharedPrefereceHelper.getString("ccNoname", "");
			SharedPrefereceHelper.putString("usersname", ccNoname); // 扭转
			intent1.putExtra("organizationalID", approvalAllID);
			startActivityForResult(intent1, 2);
			break;
		case R.id.EditText_fh:
			getApprovalData("review");
			SharedPrefereceHelper.putString("AffairActivity_title", "复核人");
			Intent intent3 = new Intent(this, ZzjgCricleActivity1.class);
			String fhren = SharedPrefereceHelper.getString("fhren", "");
			SharedPrefereceHelper.putString("users", fhren); // 扭转
			String fhrenname = SharedPrefereceHelper.getString("fhrenname", "");
			SharedPrefereceHelper.putString("usersname", fhrenname); // 扭转
			intent3.putExtra("organizationalID", approvalAllID);
			startActivityForResult(intent3, 4);
			break;
		// editText_sh is tied to the partnerNo keys and request code 1; getApprovalData gets
		// "audit", which leaves partnerNo out of the list.
		case R.id.EditText_sh:
			getApprovalData("audit");
			SharedPrefereceHelper.putString("AffairActivity_title", "审批人");
			Intent intent4 = new Intent(this, ZzjgCricleActivity1.class);
			String partnerNo = SharedPrefereceHelper.getString("partnerNo", "");
			SharedPrefereceHelper.putString("users", partnerNo);  //扭转
			String partnerNoname = SharedPrefereceHelper.getString("partnerNoname", "");
			SharedPrefereceHelper.putString("usersname", partnerNoname);
			intent4.putExtra("organizationalID", approvalAllID);
			startActivityForResult(intent4, 1);
			break;
		case R.id.EditText_hb:
			getApprovalData("report");
			SharedPrefereceHelper.putString("AffairActivity_title", "汇报人");
			Intent intent5 = new Intent(this, ZzjgCricleActivity1.class);
			String hbren = SharedPrefereceHelper.getString("hbren", "");
			SharedPrefereceHelper.putString("users", hbren); // 扭转
			String hbrenname = SharedPrefereceHelper.getString("hbrenname", "");
			SharedPrefereceHelper.putString("usersname", hbrenname); // 扭转
			intent5.putExtra("organizationalID", approvalAllID);
			startActivityForResult(intent5, 5);
			break;
		case R.id.wanchen_button:// 完成
			// The spinner goes up before validation, so every failed check below must close it
			// before returning.
			showProgressDialog();
			flieid = "";
			// Joins the kept server file ids, each followed by a comma, e.g. ["f1","f2"] gives
			// "f1,f2,"; with none kept, fileId is sent as an empty string.
			for (int i = 0; i < removelist.size(); i++) {
				flieid = flieid + removelist.get(i) + ",";
			}
			transactionTitle = editText_biaoti.getText().toString();
			transactionContent = editText_neirong.getText().toString();
			transactionStartTime = star_time.getText().toString();
			transactionEndTime = stop_time.getText().toString();
			// Both dates must be in yyyy-MM-dd form, which updateDateDisplay writes. If either
			// text fails to parse, the exception is only printed and that Calendar keeps the
			// instant getInstance gave it, so the order check then compares against roughly the
			// current time.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			StringBuffer buffer = new StringBuffer();
			buffer.append(transactionStartTime);
			StringBuffer buffer2 = new StringBuffer();
			buffer2.append(transactionEndTime);
			try {
				c1.setTime(df.parse(buffer.toString()));
				c2.setTime(df.parse(buffer2.toString()));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			// A start and end on the same day compare equal and pass; only a start later than the
			// end stops here.
			if (c1.compareTo(c2) > 0) {
				closeProgressDialog();
				Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
				return;
			}
			// The checks run in order and report only the first failing field, so one press shows
			// one message.
			if (transactionTitle.equals("")) {// 标题不能为空
				closeProgressDialog();
				Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (transactionContent.equals("")) {// 事务内容不能为空
				closeProgressDialog();
				Toast.makeText(this, "事务内容不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (transactionType.equals("")) {// 事务类型不能为空
				closeProgressDialog();
				Toast.makeText(this, "事务类型不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (transactionImpo.equals("")) {// 事务重要性不能为空
				closeProgressDialog();
				Toast.makeText(this, "事务重要性不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The network call runs off the main thread, and its results reach the UI only
				// through handlersss, because views may not be touched from this thread.
				new Thread() {
					@Override
					public void run() {
						try {
							handlersss.sendEmptyMessage(SHOW_LOADING);

							MultipartEntity entity = new MultipartEntity(
									HttpMultipartMode.BROWSER_COMPATIBLE, null,
									Charset.forName("UTF-8"));
							// The person number comes from the logged-in user's key, not from the
							// loaded transaction's personalNo.
							entity.addPart(
									"personalNo",
									new StringBody(SharedPrefereceHelper
											.getString("userAisinNum", ""),
											Charset.forName("UTF-8")));
							entity.addPart("transactionTitle", new StringBody(
									transactionTitle, Charset.forName("UTF-8")));
							entity.addPart("transactionId", new StringBody(
									transactionId, Charset.forName("UTF-8")));
							entity.addPart("transactionContent", new StringBody(
									transactionContent, Charset
											.forName("UTF-8")));

							// New photos are sent from the resized cache copies that loading()
							// wrote, not from their original paths.
							for (String path : Pictures.cache_addrs) {
								File file = new File(path);
								entity.addPart("filePic", new FileBody(file));
							}

							// The "1" placeholders stand for server attachments already stored, so
							// only newly picked paths are uploaded as files.
							for (int i = 0; i < arrayList.size(); i++) {
								if (!arrayList.get(i).equals("1")) {
									File file1 = new File(arrayList.get(i));
									entity.addPart("file", new FileBody(file1));
								}
							}

							entity.addPart("transactionType", new StringBody(
									transactionType, Charset.forName("UTF-8")));
							entity.addPart("transactionImpo", new StringBody(
									transactionImpo, Charset.forName("UTF-8")));
							entity.addPart("transactionStartTime",
									new StringBody(transactionStartTime,
											Charset.forName("UTF-8")));
							entity.addPart("transactionEndTime", new StringBody(
									transactionEndTime, Charset
											.forName("UTF-8")));
							// Role ids are read from preferences at send time, so they hold both
							// the values loaded in onCreate and any picker results since.
							// auditUserId comes from partnerNo, the key behind editText_sh.
							entity.addPart(
									"auditUserId",
									new StringBody(SharedPrefereceHelper
											.getString("partnerNo", ""),
											Charset.forName("UTF-8")));
							entity.addPart(
									"approvalUserId",
									new StringBody(SharedPrefereceHelper
											.getString("ccNo", ""), Charset
											.forName("UTF-8")));
							entity.addPart(
									"handlingUserId",
									new StringBody(SharedPrefereceHelper
											.getString("jbren", ""), Charset
											.forName("UTF-8")));
							entity.addPart(
									"reviewUserId",
									new StringBody(SharedPrefereceHelper
											.getString("fhren", ""), Charset
											.forName("UTF-8")));
							entity.addPart(
									"reportUserId",
									new StringBody(SharedPrefereceHelper
											.getString("hbren", ""), Charset
											.forName("UTF-8")));
							entity.addPart(
									"fileId",
									new StringBody(flieid, Charset
											.forName("UTF-8")));
							// When post returns true, the reply's msg travels with
							// DISMISS_LOADING; when it returns false, a network error text goes
							// with ERROR_DISMISS_LOADING and the form stays open for another try.
							if (HttpTools2.post(
									"/app/transaction/update.htk", entity)) {
								HttpTools2.getJsonResponse().optString("success");
								String msg = HttpTools2.getJsonResponse()
										.optString("msg");
								Message m = handlersss.obtainMessage(
										DISMISS_LOADING, msg);
								handlersss.sendMessage(m);
							} else {
								String msg = "网络异常";
								Message m = handlersss.obtainMessage(
										ERROR_DISMISS_LOADING, msg);
								handlersss.sendMessage(m);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						super.run();
					}
				}.start();

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Blanks the five role id and name pairs plus the "users" pair that is shared with the picker
	 * screen.
	 */
	private void initData() {
		SharedPrefereceHelper.putString("partnerNo", "");
		SharedPrefereceHelper.putString("partnerNoname", "");
		SharedPrefereceHelper.putString("ccNo", "");
		SharedPrefereceHelper.putString("ccNoname", "");
		SharedPrefereceHelper.putString("jbren", "");
		SharedPrefereceHelper.putString("jbrenname", "");
		SharedPrefereceHelper.putString("fhren", "");
		SharedPrefereceHelper.putString("fhrenname", "");
		SharedPrefereceHelper.putString("hbren", "");
		SharedPrefereceHelper.putString("hbrenname", "");
		SharedPrefereceHelper.putString("users", "");
		SharedPrefereceHelper.putString("usersname", "");
	}

	// 對類別和重要性RadioButton設定監聽
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path, so a camera result that arrives after the screen was
		// recreated still finds its photo.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		parentView = getLayoutInflater().inflate(R.layout.activity_show_pou, null);
		setContentView(parentView);
		// The MoneTion extra is required, since the whole form is filled from it.
		MoneTion moneTion = (MoneTion) getIntent().getExtras().get("moneTion");
		// Clears every role key first, so values left by an earlier screen cannot leak into this
		// transaction before the lists below refill them. A screen recreated, as on rotation,
		// skips both: its keys and fields keep the roles picked since.
		if (savedInstanceState == null)
			initData();
		// Hides btn_file and retitles the header for editing an existing transaction.
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		TextView send = (TextView) findViewById(R.id.client);
		send.setText("修改事务");
		imge_gong1 = (TextView) findViewById(R.id.imge_gong1);
		transactionId = moneTion.getTransactionId();
		personalNo = moneTion.getPersonalNo();
		// 用于获取焦点
		send.setFocusable(true);
		send.setFocusableInTouchMode(true);
		// Focus goes to the header text rather than an EditText, so no input field holds focus
		// when the screen opens.
		send.requestFocus();
		// 初始化当前日期
		setDateTime();

		editText_biaoti = (EditText) findViewById(R.id.EditText_biaoti);
		editText_biaoti.setText(moneTion.getTransactionTitle());
		editText_neirong = (EditText) findViewById(R.id.EditText_neirong);
		editText_neirong.setText(moneTion.getTransactionContent());
		// Splits the transaction's files: fileMark "0" goes to the attachment list, anything else
		// is a picture whose id goes to imagUils. Every id, of either kind, starts in removelist
		// as kept.
		if (moneTion.getFiles() != null) {
			ArrayList<fileslist> arrayfile = moneTion.getFiles();
			arraywenjian = new ArrayList<fileslist>();
			for (int i = 0; i < arrayfile.size(); i++) {
				if (arrayfile.get(i).getFileMark().equals("0")) {
					arraywenjian.add(arrayfile.get(i));
				} else {
					imagUils.add(arrayfile.get(i).getFileId());
					imge_gong1.setVisibility(View.VISIBLE);
				}
				removelist.add(arrayfile.get(i).getFileId());
				// Recomputed on each pass, so it ends as 6 minus the server pictures, e.g. 2
				// pictures leave 4 slots.
				maxNum = 6 - imagUils.size();
			}

			for (int i = 0; i < arraywenjian.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				String fileType = arraywenjian.get(i).getFileType();
				// Chooses the icon by extension; an unknown or empty type uses weizhi.
				if (fileType.equals("apk"))
				{
					map.put("Img", R.drawable.more_game);

				} else if (fileType.equals("txt")) {
					map.put("Img", R.drawable.txt);
				} else if (fileType.equals("jpg") || fileType.equals("png")
						|| fileType.equals("jpeg")) {
					map.put("Img", R.drawable.jpg);
				} else if (fileType.equals("pdf")) {
					map.put("Img", R.drawable.pdf);
				} else if (fileType.equals("ppt")|| fileType.equals("pptx")) {
					map.put("Img", R.drawable.ppt);
				} else if (fileType.equals("doc")|| fileType.equals("docx")) {
					map.put("Img", R.drawable.word);
				} else if (fileType.equals("xls") || fileType.equals("xlsx")) {
					map.put("Img", R.drawable.excel);
				} else {
					map.put("Img", R.drawable.weizhi);
				}
				// Rows with no file name show the type instead; the delete handler matches on the
				// same text.
				if (arraywenjian.get(i).getFileName().equals("")) {
					map.put("title", arraywenjian.get(i).getFileType());
				} else {
					map.put("title", arraywenjian.get(i).getFileName());
				}

				list.add(map);
				// The placeholder keeps arrayList in step with list and counts toward the
				// 3-attachment limit, while the upload skips it.
				arrayList.add("1");
			}
		}

		editText_hs = (EditText) findViewById(R.id.EditText_hs);
		editText_hs.setOnClickListener(this);
		// Builds names and ids for this role. For a list of two or more entries, each entry is
		// followed by a comma, e.g. names "A,B," and ids "u1,u2,", the same shape the picker
		// result writes; a single entry gets no comma.
		if (savedInstanceState == null && moneTion.getAudits() != null) {
			ArrayList<auditslist> auditslist1 = moneTion.getAudits();
			for (int i = 0; i < auditslist1.size(); i++) {

				if (auditslist1.size() > 1) {
					if (auditslist1.size() == i) {
						shenheren = shenheren
								+ auditslist1.get(i).getAuditName();
						shenheren1 = shenheren1
								+ auditslist1.get(i).getAuditUserId();
					} else {
						shenheren = shenheren
								+ auditslist1.get(i).getAuditName() + ",";
						shenheren1 = shenheren1
								+ auditslist1.get(i).getAuditUserId() + ",";
					}
				} else {
					shenheren = shenheren + auditslist1.get(i).getAuditName();
					shenheren1 = shenheren1 + auditslist1.get(i).getAuditUserId();
				}
			}
			editText_hs.setText(shenheren);
			// ccNo holds editText_hs's ids, so these values and a picker result for request code 2
			// share one key pair.
			SharedPrefereceHelper.putString("ccNo", shenheren1);
			SharedPrefereceHelper.putString("ccNoname", shenheren);
		}

		editText_sh = (EditText) findViewById(R.id.EditText_sh);
		editText_sh.setOnClickListener(this);
		// Same joining as above, stored under partnerNo and partnerNoname and shown in
		// editText_sh.
		if (savedInstanceState == null && moneTion.getApprovals() != null) {
			ArrayList<approvalslist> approvalslist1 = moneTion.getApprovals();
			for (int i = 0; i < approvalslist1.size(); i++) {
				if (approvalslist1.size() > 1) {
					if (approvalslist1.size() == i) {
						shenpiren = shenpiren
								+ approvalslist1.get(i).getApprovalName();
						shenpiren1 = shenpiren1
								+ approvalslist1.get(i).getApprovalUserId();
					} else {
						shenpiren = shenpiren
								+ approvalslist1.get(i).getApprovalName() + ",";
						shenpiren1 = shenpiren1
								+ approvalslist1.get(i).getApprovalUserId() + ",";
					}
				} else {
					shenpiren = shenpiren
							+ approvalslist1.get(i).getApprovalName();
					shenpiren1 = shenpiren1
							+ approvalslist1.get(i).getApprovalUserId();
				}
			}
			editText_sh.setText(shenpiren);
			SharedPrefereceHelper.putString("partnerNo", shenpiren1);
			SharedPrefereceHelper.putString("partnerNoname", shenpiren);
		}

		editText_jb = (EditText) findViewById(R.id.EditText_jb);
		editText_jb.setOnClickListener(this);
		// Same joining, stored under jbren and jbrenname and shown in editText_jb.
		if (savedInstanceState == null && moneTion.getHandling() != null) {
			ArrayList<handlinglist> handlinglist1 = moneTion.getHandling();
			for (int i = 0; i < handlinglist1.size(); i++) {
				if (handlinglist1.size() > 1) {
					if (handlinglist1.size() == i) {
						jinbanren = jinbanren
								+ handlinglist1.get(i).getHandlingName();
						jinbanren1 = jinbanren1
								+ handlinglist1.get(i).getHandlingUserId();
					} else {
						jinbanren = jinbanren
								+ handlinglist1.get(i).getHandlingName() + ",";
						jinbanren1 = jinbanren1
								+ handlinglist1.get(i).getHandlingUserId() + ",";
					}
				} else {
					jinbanren = jinbanren
							+ handlinglist1.get(i).getHandlingName();
					jinbanren1 = jinbanren1
							+ handlinglist1.get(i).getHandlingUserId();
				}
			}
			editText_jb.setText(jinbanren);
			SharedPrefereceHelper.putString("jbren", jinbanren1);
			SharedPrefereceHelper.putString("jbrenname", jinbanren);
		}

		editText_fh = (EditText) findViewById(R.id.EditText_fh);// 复核人
		editText_fh.setOnClickListener(this);// 复核人
		// Same joining, stored under fhren and fhrenname and shown in editText_fh.
		if (savedInstanceState == null && moneTion.getReview() != null) {
			ArrayList<reviewlist> reviewlist1 = moneTion.getReview();
			for (int i = 0; i < reviewlist1.size(); i++) {
				if (reviewlist1.size() > 1) {
					if (reviewlist1.size() == i) {
						fuheren = fuheren + reviewlist1.get(i).getReviewName();
						fuheren1 = fuheren1 + reviewlist1.get(i).getReviewUserId();
					} else {
						fuheren = fuheren + reviewlist1.get(i).getReviewName() + ",";
						fuheren1 = fuheren1 + reviewlist1.get(i).getReviewUserId() + ",";
					}
				} else {
					fuheren = fuheren + reviewlist1.get(i).getReviewName();
					fuheren1 = fuheren1 + reviewlist1.get(i).getReviewUserId();
				}
			}
			editText_fh.setText(fuheren);
			SharedPrefereceHelper.putString("fhren", fuheren1);
			SharedPrefereceHelper.putString("fhrenname", fuheren);
		}

		editText_hb = (EditText) findViewById(R.id.EditText_hb);// 汇报人
		editText_hb.setOnClickListener(this);// 汇报人
		// Same joining for the report role, read from getComment() and stored under hbren and
		// hbrenname.
		if (savedInstanceState == null && moneTion.getComment() != null) {
			ArrayList<reportlist> reportlist1 = moneTion.getComment();// 汇报人
			for (int i = 0; i < reportlist1.size(); i++) {
				if (reportlist1.size() > 1) {
					if (reportlist1.size() == i) {
						huibaoren = huibaoren + reportlist1.get(i).getReportName();
						huibaoren1 = huibaoren1
								+ reportlist1.get(i).getReportUserId();
					} else {
						huibaoren = huibaoren
								+ reportlist1.get(i).getReportName() + ",";
						huibaoren1 = huibaoren1
								+ reportlist1.get(i).getReportUserId() + ",";
					}
				} else {
					huibaoren = huibaoren + reportlist1.get(i).getReportName();
					huibaoren1 = huibaoren1 + reportlist1.get(i).getReportUserId();
				}
			}
			editText_hb.setText(huibaoren);
			SharedPrefereceHelper.putString("hbren", huibaoren1);
			SharedPrefereceHelper.putString("hbrenname", huibaoren);
		}

		seet_fujian = (Button) findViewById(R.id.seet_fujian);
		seet_fujian.setOnClickListener(this);

		group = (RadioGroup) findViewById(R.id.radioGroup1);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);

		group2 = (RadioGroup) findViewById(R.id.radioGroup2);
		radio5 = (RadioButton) findViewById(R.id.radio5);
		radio6 = (RadioButton) findViewById(R.id.radio6);
		radio7 = (RadioButton) findViewById(R.id.radio7);
		radio8 = (RadioButton) findViewById(R.id.radio8);

		star_time = (TextView) findViewById(R.id.Star_time);
		star_time.setOnClickListener(this);
		// Dates are shown as the transaction stores them; the submit button parses them as
		// yyyy-MM-dd.
		star_time.setText(moneTion.getTransactionStartTime());// 开始时间

		stop_time = (TextView) findViewById(R.id.Stop_time);
		stop_time.setOnClickListener(this);
		stop_time.setText(moneTion.getTransactionEndTime());// 结束时间

		wanchen_button = (Button) findViewById(R.id.wanchen_button);
		wanchen_button.setOnClickListener(this);

		fujian_list = (ListView) findViewById(R.id.fujian_list);

		// Type values "1" to "3" check radio0 to radio2; any other value checks nothing and leaves
		// transactionType empty, which blocks submit until a type is chosen.
		if (moneTion.getTransactionType().equals("1")) {
			transactionType = "1";
			radio0.setChecked(true);
		}else if(moneTion.getTransactionType().equals("2")) {
			radio1.setChecked(true);
			transactionType = "2";
		}else if(moneTion.getTransactionType().equals("3")) {
			radio2.setChecked(true);
			transactionType = "3";
		}

		// Importance runs the other way round: "3" is radio5, "2" is radio6 and "1" is radio7;
		// other values leave it empty.
		if (moneTion.getTransactionImpo().equals("3")) {
			transactionImpo = "3";
			radio5.setChecked(true);

		}else if(moneTion.getTransactionImpo().equals("2")) {
			radio6.setChecked(true);
			transactionImpo = "2";
		}else if(moneTion.getTransactionImpo().equals("1")) {
			radio7.setChecked(true);
			transactionImpo = "1";
		}

		// radio3 sets no type, so choosing it keeps whatever type was set before.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkID) {
				if (checkID == (radio0.getId())) {
					transactionType = "1";
					radio0.setChecked(true);
					radio1.setChecked(false);
					radio2.setChecked(false);
					radio3.setChecked(false);
				} else if (checkID == (radio1.getId())) {
					radio0.setChecked(false);
					radio1.setChecked(true);
					radio2.setChecked(false);
					radio3.setChecked(false);
					transactionType = "2";
				} else if (checkID == (radio2.getId())) {
					transactionType = "3";
					radio0.setChecked(false);
					radio1.setChecked(false);
					radio2.setChecked(true);
					radio3.setChecked(false);
				}
			}
		});
		// radio8 likewise sets no importance and keeps the previous value.
		group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkID) {
				if (checkID == (radio5.getId())) {
					transactionImpo = "3";
					radio5.setChecked(true);
					radio6.setChecked(false);
					radio7.setChecked(false);
					radio8.setChecked(false);
				} else if (checkID == (radio6.getId())) {
					transactionImpo = "2";
					radio5.setChecked(false);
					radio6.setChecked(true);
					radio7.setChecked(false);
					radio8.setChecked(false);
				} else if (checkID == (radio7.getId())) {
					transactionImpo = "1";
					radio5.setChecked(false);
					radio6.setChecked(false);
					radio7.setChecked(true);
					radio8.setChecked(false);
				}
			}
		});
		// The adapters are created here, after the loops above have filled imagUils and list.
		deleteGriview();
		getGridView();
		getListview();
		fujian_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ShowPouActivity.this);
						builder.setTitle("是否要删除该文件");
						builder.setMessage("是否删除");
						builder.setNegativeButton("取消", null);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Finds the server file whose name, or type when the name
										// is empty, equals the row title and drops its id from
										// removelist; a newly picked file has no match, so only
										// its row goes. When titles repeat, every matching id is
										// dropped.
										String imgtintle = (String) list.get(position).get("title");
										for (int i = 0; i < arraywenjian.size(); i++) {
											if (arraywenjian.get(i).getFileName().equals("")) {
												if (arraywenjian.get(i).getFileType().equals(imgtintle)) {
													removelist.remove(arraywenjian.get(i).getFileId());
												}
											} else {
												if (arraywenjian.get(i).getFileName().equals(imgtintle)) {
													removelist.remove(arraywenjian.get(i).getFileId());
												}
											}
										}
										// Removed at the same index from both lists to keep them
										// parallel.
										list.remove(position);
										arrayList.remove(position);
										adapter2.notifyDataSetChanged();
									}
								}).show();
						return false;
					}
				});
	}

	/**
	 * Output file of the pending camera capture; kept across recreation by onSaveInstanceState and
	 * added to Pictures.addrs when the camera returns OK.
	 */
	private String path;

	private PartnerCircleImageAdapter1 adapter3;

	private LinearLayout ll_popup;

	/**
	 * Ids of server pictures still kept; its size sets maxNum.
	 */
	private final ArrayList<String> imagUils = new ArrayList<String>();

	@Override
	public void LeftAction(View v) {
		super.LeftAction(v);
		finish();
	}
	/**
	 * Taken from the loaded transaction and sent in the success broadcast.
	 */
	private String personalNo;
	/**
	 * Handles the upload thread's messages on the main thread. SHOW_LOADING does nothing, since
	 * onClick already put the dialog up.
	 */
	Handler handlersss = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_LOADING:
				break;
			// On success, a broadcast with action "broadcast" carries this transaction's id and
			// personalNo, then the screen finishes, so onDestroy clears the shared keys and the
			// picture cache.
			case DISMISS_LOADING:
				closeProgressDialog();
				Intent intent = new Intent();
				intent.setAction("broadcast");
				intent.putExtra("author", "Morgan");
				intent.putExtra("transactionId", transactionId);
				intent.putExtra("personalNo", personalNo);
				sendBroadcast(intent);
				finish();
				break;
			// Shows the text passed as obj and leaves the form open.
			case ERROR_DISMISS_LOADING:
				closeProgressDialog();
				Toast.makeText(ShowPouActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Comma-joined kept file ids, rebuilt on every submit.
	 */
	private String flieid = "";

	/**
	 * Puts the ids of the four roles other than type into approvalAllID, in the order partnerNo,
	 * ccNo, jbren, fhren, hbren with the skipped one left out, joined by commas. Stored values
	 * already end with a comma, so "audit" with ccNo "a," and the rest empty gives "a,,,,". An
	 * unknown type joins all five; an empty type leaves the result empty.
	 */
	private void getApprovalData(String type) {
		approvalIdBuilder = new StringBuilder();
		String auditID = SharedPrefereceHelper.getString("partnerNo", "");
		String approvalID = SharedPrefereceHelper.getString("ccNo", "");
		String handleID = SharedPrefereceHelper.getString("jbren", "");
		String reviewID = SharedPrefereceHelper.getString("fhren", "");
		String reportID = SharedPrefereceHelper.getString("hbren", "");
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("audit")) {
				approvalIdBuilder.append(approvalID).append(",").append(handleID).append(",").append(reviewID)
						.append(",").append(reportID);
			}else if (type.equals("approval")) {
				approvalIdBuilder.append(auditID).append(",").append(handleID).append(",").append(reviewID)
						.append(",").append(reportID);
			}else if (type.equals("handle")) {
				approvalIdBuilder.append(auditID).append(",").append(approvalID).append(",").append(reviewID)
						.append(",").append(reportID);
			}else if (type.equals("review")) {
				approvalIdBuilder.append(auditID).append(",").append(approvalID).append(",").append(handleID)
						.append(",").append(reportID);
			}else if (type.equals("report")) {
				approvalIdBuilder.append(auditID).append(",").append(approvalID).append(",").append(handleID)
						.append(",").append(reviewID);
			}else {
				approvalIdBuilder.append(auditID).append(",").append(approvalID).append(",").append(handleID)
						.append(",").append(reviewID).append(",").append(reportID);
			}
		}
		approvalAllID = approvalIdBuilder.toString();
	}

	/**
	 * Sent to the picker as the organizationalID extra.
	 */
	private String approvalAllID = "";
	private StringBuilder approvalIdBuilder;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed capture adds the path; onResume, which runs after this result, calls
		// loading() to decode it.
		if (requestCode == GET_PHOTO_FROM_CAMERA && resultCode == RESULT_OK) {
			Pictures.addrs.add(path);
		}
		// Result code 20 from the picker carries two HashMaps, "id" and "name". Ids are the id
		// map's keys, and names come from the name-map values with the "√\t\t\t" prefix stripped.
		// Every item is followed by a comma, e.g. ids "u1,u2," and names "A,B,".
		if (( 1 == requestCode ) && ( 20 == resultCode )) {
			HashMap<Object, String> map = (HashMap<Object, String>) data.getExtras().get("id");
			HashMap<Object, String> map1 = (HashMap<Object, String>) data.getExtras().get("name");
			StringBuffer buffer = new StringBuffer();
			StringBuffer buffer2 = new StringBuffer();
			Set<Entry<Object, String>> mapset = map1.entrySet();
			Set<Entry<Object, String>> mapset1 = map.entrySet();
			Iterator<Entry<Object, String>> mapite = mapset.iterator();
			Iterator<Entry<Object, String>> mapite1 = mapset1.iterator();
			while (mapite.hasNext()) {
				Entry<Object, String> nameEntry = mapite
						.next();
				String value = nameEntry.getValue();
				String replace=value.replace("√\t\t\t", "");
				buffer.append(replace).append(",");
			}

			while (mapite1.hasNext()) {
				Entry<Object, String> idEntry = mapite1
						.next();
				String key = (String) idEntry.getKey();
				buffer2.append(key);
				buffer2.append(",");
			}
			String partnerNo = buffer2.toString();
			SharedPrefereceHelper.putString("partnerNo", partnerNo);
			SharedPrefereceHelper.putString("partnerNoname", buffer.toString());
			editText_sh.setText(buffer.toString());
		}
		// Request 2 uses the same parsing, stored under ccNo and ccNoname and shown in
		// editText_hs.
		if ((2 == requestCode) && (20 == resultCode)) {
			HashMap<Object, String> map = (HashMap<Object, String>) data
					.getExtras().get("id");
			HashMap<Object, String> map1 = (HashMap<Object, String>) data
					.getExtras().get("name");
			StringBuffer buffer = new StringBuffer();
			StringBuffer buffer2 = new StringBuffer();
			Set<Entry<Object, String>> mapset = map1.entrySet();
			Set<Entry<Object, String>> mapset1 = map.entrySet();
			Iterator<Entry<Object, String>> mapite = mapset.iterator();
			Iterator<Entry<Object, String>> mapite1 = mapset1.iterator();
			while (mapite.hasNext()) {
				Entry<Object, String> nameEntry = mapite
						.next();
				String value = nameEntry.getValue();
				String replace=value.replace("√\t\t\t", "");
				buffer.append(replace).append(",");
			}

			while (mapite1.hasNext()) {
				Entry<Object, String> idEntry = mapite1
						.next();
				String key = (String) idEntry.getKey();
				buffer2.append(key);
				buffer2.append(",");
			}
			String ccNo = buffer2.toString();
			SharedPrefereceHelper.putString("ccNo", ccNo);
			SharedPrefereceHelper.putString("ccNoname", buffer.toString());
			editText_hs.setText(buffer.toString());
		}
		// Request 3 uses the same parsing, stored under jbren and jbrenname and shown in
		// editText_jb.
		if ((3 == requestCode) && (20 == resultCode)) {
			HashMap<Object, String> map = (HashMap<Object, String>) data
					.getExtras().get("id");
			HashMap<Object, String> map1 = (HashMap<Object, String>) data
					.getExtras().get("name");
			StringBuffer buffer = new StringBuffer();
			StringBuffer buffer2 = new StringBuffer();
			Set<Entry<Object, String>> mapset = map1.entrySet();
			Set<Entry<Object, String>> mapset1 = map.entrySet();
			Iterator<Entry<Object, String>> mapite = mapset.iterator();
			Iterator<Entry<Object, String>> mapite1 = mapset1.iterator();
			while (mapite.hasNext()) {
				Entry<Object, String> nameEntry = mapite
						.next();
				String value = nameEntry.getValue();
				String replace=value.replace("√\t\t\t", "");
				buffer.append(replace).append(",");
			}

			while (mapite1.hasNext()) {
				Entry<Object, String> idEntry = mapite1
						.next();
				String key = (String) idEntry.getKey();
				buffer2.append(key);
				buffer2.append(",");
			}
			String jbren = buffer2.toString();
			SharedPrefereceHelper.putString("jbren", jbren);
			SharedPrefereceHelper.putString("jbrenname", buffer.toString());
			editText_jb.setText(buffer.toString());
		}
		// Request 4 uses the same parsing, stored under fhren and fhrenname and shown in
		// editText_fh.
		if ((4 == requestCode) && (20 == resultCode)) {
			HashMap<Object, String> map = (HashMap<Object, String>) data
					.getExtras().get("id");
			HashMap<Object, String> map1 = (HashMap<Object, String>) data
					.getExtras().get("name");
			StringBuffer buffer = new StringBuffer();
			StringBuffer buffer2 = new StringBuffer();
			Set<Entry<Object, String>> mapset = map1.entrySet();
			Set<Entry<Object, String>> mapset1 = map.entrySet();
			Iterator<Entry<Object, String>> mapite = mapset.iterator();
			Iterator<Entry<Object, String>> mapite1 = mapset1.iterator();
			while (mapite.hasNext()) {
				Entry<Object, String> nameEntry = mapite
						.next();
				String value = nameEntry.getValue();
				String replace=value.replace("√\t\t\t", "");
				buffer.append(replace).append(",");
			}
			while (mapite1.hasNext()) {
				Entry<Object, String> idEntry = mapite1
						.next();
				String key = (String) idEntry.getKey();
				buffer2.append(key);
				buffer2.append(",");
			}
			String fhren = buffer2.toString();
			SharedPrefereceHelper.putString("fhren", fhren);
			SharedPrefereceHelper.putString("fhrenname", buffer.toString());
			editText_fh.setText(buffer.toString());
		}
		// Request 5 uses the same parsing, stored under hbren and hbrenname and shown in
		// editText_hb.
		if ((5 == requestCode) && (20 == resultCode)) {
			HashMap<Object, String> map = (HashMap<Object, String>) data.getExtras().get("id");
			HashMap<Object, String> map1 = (HashMap<Object, String>) data.getExtras().get("name");
			StringBuffer buffer = new StringBuffer();
			StringBuffer buffer2 = new StringBuffer();
			Set<Entry<Object, String>> mapset = map1.entrySet();
			Set<Entry<Object, String>> mapset1 = map.entrySet();
			Iterator<Entry<Object, String>> mapite = mapset.iterator();
			Iterator<Entry<Object, String>> mapite1 = mapset1.iterator();
			while (mapite.hasNext()) {
				Entry<Object, String> nameEntry = mapite
						.next();
				String value = nameEntry.getValue();
				String replace=value.replace("√\t\t\t", "");
				buffer.append(replace).append(",");
			}
			while (mapite1.hasNext()) {
				Entry<Object, String> idEntry = mapite1
						.next();
				String key = (String) idEntry.getKey();
				buffer2.append(key);
				buffer2.append(",");
			}
			String hbren = buffer2.toString();
			SharedPrefereceHelper.putString("hbren", hbren);
			SharedPrefereceHelper.putString("hbrenname", buffer.toString());
			editText_hb.setText(buffer.toString());
		}
		// Resolves the Uri to a file path through FileUtils.getPath (one it cannot resolve attaches
		// nothing) and takes the extension after the last ".". For example, "/x/report.pdf" gives
		// "pdf". A path with no "." makes the whole path the type, which falls to the weizhi icon.
		if (requestCode == GET_FILE_FROM_LOCAL) {
			if (data != null && data.getData() != null) {
				// 得到文件的Uri
				Uri uri = data.getData();
				String filePath = FileUtils.getPath(this, uri);
				if (filePath == null) {
					return;
				}
				String fileType = filePath.substring(
						filePath.lastIndexOf(".") + 1, filePath.length());
				Map<String, Object> map = new HashMap<String, Object>();
				if(fileType.equals("apk"))
				{
					map.put("Img", R.drawable.more_game);
				} else if (fileType.equals("txt")) {
					map.put("Img", R.drawable.txt);
				} else if (fileType.equals("jpg") || fileType.equals("png")
						|| fileType.equals("jpeg")) {
					map.put("Img", R.drawable.jpg);
				} else if (fileType.equals("pdf")) {
					map.put("Img", R.drawable.pdf);
				} else if (fileType.equals("ppt") || fileType.equals("pptx")) {
					map.put("Img", R.drawable.ppt);
				} else if (fileType.equals("doc") || fileType.equals("docx")) {
					map.put("Img", R.drawable.word);
				} else if (fileType.equals("xls")
						|| fileType.equals("xlsx")) {
					map.put("Img", R.drawable.excel);
				} else {
					map.put("Img", R.drawable.weizhi);
				}
				File mFile = new File(filePath);
				String mFileName = mFile.getName();
				map.put("title", mFileName);
				// The row and the path are added together, so row i's file is arrayList entry i.
				list.add(map);
				adapter2.notifyDataSetChanged();
				arrayList.add(filePath);
			}
		}
	}

	/**
	 * Clears every shared role key and the Pictures cache so the next screen starts empty. A
	 * screen destroyed only to be recreated, as on rotation, keeps them.
	 */
	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			SharedPrefereceHelper.putString("partnerNo", "");
			SharedPrefereceHelper.putString("partnerNoname", "");
			SharedPrefereceHelper.putString("ccNo", "");
			SharedPrefereceHelper.putString("ccNoname", "");
			SharedPrefereceHelper.putString("jbren", "");
			SharedPrefereceHelper.putString("jbrenname", "");
			SharedPrefereceHelper.putString("fhren", "");
			SharedPrefereceHelper.putString("fhrenname", "");
			SharedPrefereceHelper.putString("hbren", "");
			SharedPrefereceHelper.putString("hbrenname", "");
			SharedPrefereceHelper.putString("users", "");
			SharedPrefereceHelper.putString("usersname", "");
			Pictures.clearCache();
		}
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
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
	 * Writes yyyy-MM-dd with zero padding, e.g. mMonth 2 and mDay 7 end in "-03-07"; the year is
	 * written as it is.
	 */
	private void updateDateDisplay() {
		star_time
				.setText(new StringBuilder()
						// Month is 0 based so add 1
						.append(mYear)
						.append("-")
						.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
								: (mMonth + 1))
						.append("-")
						.append(mDay < 10 ? "0" + mDay : mDay));
	}

	/**
	 * Same format as updateDateDisplay, written into the end field.
	 */
	private void updateDateDisplay1() {
		stop_time
				.setText(new StringBuilder()
						// Month is 0 based so add 1
						.append(mYear)
						.append("-")
						.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
								: (mMonth + 1))
						.append("-")
						.append(mDay < 10 ? "0" + mDay : mDay));
	}

	/**
	 * Seeds the picker fields with today's date.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Opens a chooser for any openable file; the result comes back under GET_FILE_FROM_LOCAL.
	 */
	private void getFileFromSdcard() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*"); // 设置文件类型
		startActivityForResult(
				Intent.createChooser(intent, "选择附件"),
				GET_FILE_FROM_LOCAL);
	}

	/**
	 * Binds list to the attachment rows, "title" to R.id.title and "Img" to R.id.img.
	 */
	private void getListview() {
		fujian_list = (ListView) findViewById(R.id.fujian_list);
		adapter2 = new SimpleAdapter(this, list, R.layout.find_imag,
				new String[] { "title", "Img", }, new int[] { R.id.title,R.id.img });
		fujian_list.setAdapter(adapter2);
	}
	/** 照相 */
	private PopupWindow pop = null;

	@SuppressLint("InflateParams")
	private void getGridView() {
		pop = new PopupWindow(this);
		View view = this.getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(false);
		// Touches outside the popup close it; the parent layout and cancel button also close it
		// and stop the slide-in animation.
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The camera needs mounted storage. The output file name comes from
				// createPhotoName, and its path is kept in path before the camera starts so the
				// result can find it.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						File dir = new File(saveDir);
						if (!dir.exists())
							dir.mkdirs();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(saveDir + createPhotoName());
						path = file.getPath();
						// 指定调用相机拍照后的照片存储的路径
						Uri imageUri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ShowPouActivity.this, "没有找到储存目录",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ShowPouActivity.this, "没有储存卡",
							Toast.LENGTH_LONG).show();
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ShowPouActivity.this,
						PhotoAlbum.class);
				// The album limit is the free slots less the photos already picked, e.g. maxNum 4
				// with 1 cached photo allows 3.
				intent.putExtra("max_photo_num", maxNum
						- Pictures.cache_addrs.size());
				startActivityForResult(
						intent,
						GET_PHOTO_FROM_ALBUM);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		noScrollgridview = (NoScrollGridView) findViewById(R.id.picture_preview_list);
		noScrollgridview.setSelector(new ColorDrawable(0));
		// Shows at most 6 pictures. loading() (from onResume) refreshes it through handler.
		adapter = new IDCardPreviewAdapter(this, handler, 6);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The extra last cell (position == bmps.size()) is the add cell and opens the
				// popup with the keyboard hidden; any other cell previews that photo.
				if (position == Pictures.bmps.size()) {
					Log.i("ddddddd", "----------");
					ll_popup.startAnimation(AnimationUtils.loadAnimation(ShowPouActivity.this,
							R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					InputMethodManager inputMethodManager =
							(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					Intent intent = new Intent(ShowPouActivity.this,
							PhotoPreview.class);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			}
		});
		}

	/**
	 * Shows Pictures.bmps plus one trailing add cell, which is hidden once its position reaches
	 * max.
	 */
	public class IDCardPreviewAdapter extends BaseAdapter {
		private Context context;
		private Handler handler;
		private int max;
		public static final int REFRESH_LIST = 0;

		public IDCardPreviewAdapter(Context context, Handler handler, int max) {
			this.context = context;
			this.handler = handler;
			this.max = max;
		}
		public void loading() {
		}
		@Override
		public int getCount() {
			// One more than the bitmaps, for the add cell.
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
		public class ViewHolder {
			public ImageView image;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only for new
			// rows.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_pic_50, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == Pictures.bmps.size()) {
				holder.image.setImageBitmap(null);
				// With max 6 and 6 bitmaps, the add cell at position 6 turns invisible.
				if (position == max) {
					holder.image.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.image.setImageBitmap(Pictures.bmps.get(position));
			}
			return convertView;
		}
	}

	/**
	 * Loads pictures added while another screen, such as the album, was on top, and the camera's,
	 * which onActivityResult adds after onRestart and onStart.
	 */
	@Override
	protected void onResume() {
		loading();
		super.onResume();
	}

	/**
	 * Decodes each address in Pictures.addrs past Pictures.max into a resized bitmap, saves a
	 * cache copy named after the file, records the cache path and advances max by one. A failed
	 * decode removes that address, so the next one moves into the same index and the loop still
	 * ends when max equals the list size. The lock on Pictures.class keeps concurrent runs of this
	 * method off the same index.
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
						Pictures.bmps.add(bm);
						// The cache name is the part after the last "/", e.g. "/a/b/IMG_x.jpg"
						// gives "IMG_x.jpg".
						String cacheImage = path.substring(
								path.lastIndexOf("/") + 1, path.length());
						FileUtils.saveBitmap(bm, cacheImage);
						Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR
								+ cacheImage);
						Pictures.max++;
						handler.sendEmptyMessage(REFRESH_LIST);
					} catch (IOException e) {
						e.printStackTrace();
						Pictures.addrs.remove(Pictures.max);
					}
				}
				}
				// A final refresh is sent even when nothing new was loaded.
				handler.sendEmptyMessage(REFRESH_LIST);
			}
		}).start();
	}
	/**
	 * Builds names as IMG_ followed by the date and time to the second, plus ".jpg".
	 */
	private String createPhotoName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	/**
	 * The back key can cancel it; the dismiss listener then sets mDialog to null so the next call
	 * builds a new one.
	 */
	private void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(ShowPouActivity.this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					mDialog = null;
				}
			});
			mDialog.show();
		}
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
}
