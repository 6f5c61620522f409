/*
 * Shows one transaction in detail: it posts the transaction id to the server, rebuilds a single
 * MoneTion from the JSON reply into arrayList, and adddata draws the title, type, importance,
 * attachments, the handling, audit, review, approval and report participants and the comment
 * thread from that object. Server replies come back through parseResponse, which branches on the
 * request URL to reload, update local state after an approve or reject or a comment, open the edit
 * screen, or close after a delete. Comments can be text with emoji spans from a paged face picker,
 * images routed through PublishImage, or a local file uploaded on a worker thread whose result
 * returns through handler message 10. Most actions read arrayList.get(0), so they need the first
 * load to have succeeded. Several steps pass choices to one another through SharedPrefereceHelper
 * keys such as TongYi, onyes and Manager_replay_img.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils.TruncateAt;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.activity.PartnerCircleImagePreview1;
import com.dorvonor.china.jstx.activity.PhotoAlbum;
import com.dorvonor.china.jstx.activity.PublishImage;
import com.dorvonor.china.jstx.adapter.FaceAdapter;
import com.dorvonor.china.jstx.adapter.FacePageAdeapter;
import com.dorvonor.china.jstx.adapter.PartnerCircleImageAdapter1;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.MoneTion;
import com.dorvonor.china.jstx.db.approvalslist;
import com.dorvonor.china.jstx.db.auditslist;
import com.dorvonor.china.jstx.db.fileslist;
import com.dorvonor.china.jstx.db.handlinglist;
import com.dorvonor.china.jstx.db.reportlist;
import com.dorvonor.china.jstx.db.resultlist;
import com.dorvonor.china.jstx.db.reviewlist;
import com.dorvonor.china.jstx.model.ManagerReplayFileModel;
import com.dorvonor.china.jstx.model.ManagerReplayModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.BzUtil;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.AutoNextLineLinearlayout;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事项详情
 */

public class Particularsctivity extends NBActivity1 implements OnClickListener {
	private CircleImageView userTitleIcon;
	private ImageView img_hand, pingluen_bttn;
	private TextView text_name, text_time, shenpi_butt, shenhe_butt, fuhe_butt, jinban_butt, text_lx, textTitle, textImpo, textContent, local_photo, take_photo, tv_edit;
	private Button xiugai, shanchu;
	private Button yish_text2, daish_text2;
	/**
	 * Edit/delete popup built by affairsView; its two buttons send getUpdate.htk or delete.htk and
	 * then dismiss it.
	 */
	private PopupWindow pwonennes;
	/**
	 * Holds at most the one loaded transaction: the getTransaction reply clears it and adds a
	 * single entry, and every handler and adddata read index 0, so they need that load to have
	 * finished.
	 */
	private ArrayList<MoneTion> arrayList = new ArrayList<MoneTion>();
	/**
	 * Participant rows filled by adddata: 01 handling, 02 audits, 03 review, 04 approvals, 05
	 * report entries, each an AutoNextLineLinearlayout of name labels with state icons.
	 */
	private AutoNextLineLinearlayout itemReplys01, itemReplys02, itemReplys03, itemReplys04, itemReplys05;
	/**
	 * The line_gone rows wrap the matching itemReplys row and are shown only when that list has at
	 * least one entry; itemReplys holds the comment thread and itemReplys_fj the document
	 * attachments.
	 */
	private LinearLayout itemReplys, line_gone01, line_gone02, line_gone03, line_gone04, line_gone05, linear_hand, itemReplys_fj;
	/**
	 * transactionId and personalNo start from the intent and preferences and are replaced when
	 * MyBroadcastReciver reloads; isgong equal to "0" hides the edit action and selects the
	 * broadcast action used on back and on delete.
	 */
	private String transactionId, personalNo, isgong, filePath;
	private GridView publishImage;
	private MyBroadcastReciver reciver;
	// 评论框
	private Button mReplyBtn;
	private EditText mReply;
	private InputMethodManager imm;
	private LinearLayout replyLayout;
	private ScrollView mScrollView;
	/**
	 * Filled with the reply bar's screen position 500 ms after the bar is opened from
	 * pingluen_bttn.
	 */
	private int[] location = new int[2];
	private PopupWindow pwone;
	private Button replyImg, replyFile;
	private ImageDownLoad imageDownLoad;
	/**
	 * Reassigned to fresh lists before each comment's files are read, so every ManagerReplayModel
	 * keeps its own file and id lists rather than sharing one.
	 */
	private List<ManagerReplayFileModel> replayFileList;
	private ArrayList<String> fileUrl;
	private RelativeLayout img_back, rel_baiban;
	private ProgressDialog dialog;
	/**
	 * Pixel sizes computed in onCreate: 14 dp for the state icons beside participant names and 40
	 * dp for attachment icons.
	 */
	private int imgSize, fileImgSize;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them, so they
	 * must stay distinct.
	 */
	public static final int GET_PHOTO_FROM_CAMERA = 0;// 拍照
	public static final int GET_PHOTO_FROM_ALBUM = 1;// 相册
	private static final int GET_FILE_FROM_LOCAL = 8;// 文件
	private static final int PUBLISH_IMAGE = 11; // 评论回复照片
	private PopupWindow pw1;
	/**
	 * Target of the screenshot taken before opening HanDwritingActivity; the same path is passed
	 * to it as the "path" extra.
	 */
	public String filePath1 = Environment.getExternalStorageDirectory() + "/" + "1_0_0" + ".jpg";
	/**
	 * Index of the face page on screen, set by the indicator's page listener and used to turn a
	 * grid position into a face index.
	 */
	private int mCurrentPage = 0;
	// 表情相关
	private View fujian_text;
	private LinearLayout face_ll;
	private List<String> emojiArrayList;
	/**
	 * True until the first emoji button press, which loads the asset names once and clears it.
	 */
	private boolean faceclick = true;
	/**
	 * Cap on photos for a comment; the album is told to allow maxNum minus the number already in
	 * Pictures.cache_addrs.
	 */
	private int maxNum = 3;
	/**
	 * Shared loading dialog; non-null only while shown, because its dismiss listener and
	 * closeProgressDialog both reset it to null.
	 */
	private ProgressDialog mDialog; // 通用 ProgressDialog
	/**
	 * File the camera writes to; saved in onSaveInstanceState and restored in onCreate so the
	 * camera result can still be added after the activity is recreated.
	 */
	private String path;
	private LinearLayout nnnnnn;
	private CirclePageIndicator indicator;
	private ViewPager mFaceViewPager;
	private ArrayList<String> mFaceMapKeys;
	private boolean faceShowing = false;// 表情键盘默认隐藏
	private Button btn_emoji;// 插入表情

	/**
	 * Restores the camera path, registers the reload receiver, starts the detail request and then
	 * binds views and listeners; the face pager is built last from the application's face map.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
		}
		setContentView(R.layout.activity_particularsctivity);

		// Tool.dip2px turns dp into pixels for this display, so icon sizes follow screen density.
		imgSize = Tool.dip2px(this, 14);
		fileImgSize = Tool.dip2px(this, 40);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast");
		reciver = new MyBroadcastReciver();
		// Not exported (from API 33, where the flag exists): only this app's ShowPouActivity sends it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(reciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(reciver, intentFilter);
		}
		imageDownLoad = ImageDownLoad.getInstance(this);

		Intent intent2 = getIntent();

		// The signed-in user's number is read from the "userAisinNum" preference and sent with
		// every request.
		personalNo = SharedPrefereceHelper.getString("userAisinNum", "");
		transactionId = intent2.getStringExtra("transactionId");
		isgong = intent2.getStringExtra("Particularsctivity");
		HashMap<String, String> data = new HashMap<String, String>();
		// When the list was opened from position "3" the request also carries mark REPCOUNT as an
		// extra query condition.
		if (SharedPrefereceHelper.getString("position", "").equals("3")) {
			data.put("mark", "REPCOUNT");// 查询的条件
		}
		data.put("personalNo", personalNo);
		data.put("transactionId", transactionId);// 事项ID

		// JudgeTran shows the loading dialog and posts getTransaction.htk; the reply is handled by
		// the final branch of parseResponse, which fills arrayList and calls adddata.
		JudgeTran(data);

		tv_edit = (TextView) findViewById(R.id.btn_file);
		TextView client = (TextView) findViewById(R.id.client);
		client.setText("事项详情");
		tv_edit.setText("编辑");
		tv_edit.setOnClickListener(this);
		// An isgong of "0" hides the edit action; any other value, including a missing extra,
		// keeps it.
		if (isgong != null && isgong.equals("0")) {
			tv_edit.setVisibility(View.GONE);
		}
		userTitleIcon = (CircleImageView) findViewById(R.id.userTitleIcon);
		text_name = (TextView) findViewById(R.id.text_name);
		text_time = (TextView) findViewById(R.id.text_time);
		text_lx = (TextView) findViewById(R.id.text_lx);
		textTitle = (TextView) findViewById(R.id.textTitle);
		textImpo = (TextView) findViewById(R.id.textImpo);
		textContent = (TextView) findViewById(R.id.textContent);
		fujian_text = findViewById(R.id.fujian_text);
		publishImage = (GridView) findViewById(R.id.publishImage);
		face_ll = (LinearLayout) findViewById(R.id.face_ll);
		img_hand = (ImageView) findViewById(R.id.img_hand);
		shenpi_butt = (TextView) findViewById(R.id.shenpi_butt);
		shenhe_butt = (TextView) findViewById(R.id.shenhe_butt);
		fuhe_butt = (TextView) findViewById(R.id.fuhe_butt);
		jinban_butt = (TextView) findViewById(R.id.jinban_butt);
		linear_hand = (LinearLayout) findViewById(R.id.linear_hand);
		shenpi_butt.setOnClickListener(this);
		shenhe_butt.setOnClickListener(this);
		fuhe_butt.setOnClickListener(this);
		jinban_butt.setOnClickListener(this);
		img_hand.setOnClickListener(this);
		itemReplys01 = (AutoNextLineLinearlayout) findViewById(R.id.itemReplys01);
		itemReplys02 = (AutoNextLineLinearlayout) findViewById(R.id.itemReplys02);
		itemReplys03 = (AutoNextLineLinearlayout) findViewById(R.id.itemReplys03);
		itemReplys04 = (AutoNextLineLinearlayout) findViewById(R.id.itemReplys04);
		itemReplys05 = (AutoNextLineLinearlayout) findViewById(R.id.itemReplys05);
		line_gone01 = (LinearLayout) findViewById(R.id.line_gone01);
		line_gone02 = (LinearLayout) findViewById(R.id.line_gone02);
		line_gone03 = (LinearLayout) findViewById(R.id.line_gone03);
		line_gone04 = (LinearLayout) findViewById(R.id.line_gone04);
		line_gone05 = (LinearLayout) findViewById(R.id.line_gone05);

		itemReplys = (LinearLayout) findViewById(R.id.itemReplys);

		// 评论框
		mReply = (EditText) findViewById(R.id.mReply);
		mReply.setOnClickListener(this);
		mReplyBtn = (Button) findViewById(R.id.mReplyBtn);
		mReplyBtn.setOnClickListener(this);
		replyImg = (Button) findViewById(R.id.ReplyImg);
		replyImg.setOnClickListener(this);
		replyFile = (Button) findViewById(R.id.ReplyFile);
		replyFile.setOnClickListener(this);
		btn_emoji = (Button) findViewById(R.id.btn_emoji);
		btn_emoji.setOnClickListener(this);
		pingluen_bttn = (ImageView) findViewById(R.id.pingluen_bttn);
		pingluen_bttn.setOnClickListener(this);

		mScrollView = (ScrollView) findViewById(R.id.scrollView1);
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A drag on the page hides the reply bar and the keyboard so the content can be
				// read while scrolling.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					replyLayout.setVisibility(View.GONE);// 隐藏评论框
					hideInput();
				}
				// Returning false leaves the touch to the ScrollView, so scrolling still happens.
				return false;
			}
		});
		imm = (InputMethodManager) mReply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
		// The keyboard is hidden and kept hidden on entry; it only opens when pingluen_bttn forces
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		replyLayout = (LinearLayout) findViewById(R.id.replyLayout);
		itemReplys_fj = (LinearLayout) findViewById(R.id.itemReplys_fj);
		nnnnnn = (LinearLayout) findViewById(R.id.nnnnnn);
		nnnnnn.setOnClickListener(this);
		rel_baiban = (RelativeLayout) findViewById(R.id.baiban_imge);
		rel_baiban.setOnClickListener(this);

		// 表情相关
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		List<View> lv = new ArrayList<View>();
		// The keys are copied in map order; entry i of mFaceMapKeys pairs with entry i of
		// values().toArray() read in the grid click handler, which holds while the map is not
		// changed between the two reads.
		Set<String> keySet = AppApplication.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		// Six face pages are built, each a 7-column grid fed by FaceAdapter with its page index.
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}
		initFacePage(lv);
	}

	/**
	 * Wires the face pages into the ViewPager and the dot indicator; the page listener is
	 * registered on the indicator and only records the selected page.
	 */
	private void initFacePage(List<View> lv) {
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);

		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);

		adapter.notifyDataSetChanged();
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;

			}
		});

	}

	/**
	 * Builds face page i: a transparent 7-column grid whose clicks either delete from or insert
	 * into mReply.
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// Moves inside the grid are consumed so a page does not scroll on its own; taps still
		// reach the click listener.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position AppApplication.NUM on each page is the delete key, so faces occupy
				// positions 0 to NUM-1.
				if (arg2 == AppApplication.NUM) {// 如果点击了最后一个回退按钮,则调用删除键事件
					// With text "ab[x]" and the cursor at 5, the last char is "]" and
					// lastIndexOf("[", 4) is 2, so the whole "[x]" is deleted; otherwise only the
					// one char before the cursor goes, and nothing happens at position 0.
					int selection = mReply.getSelectionStart();
					String text = mReply.getText().toString();
					if (selection > 0) {
						String text2 = text.substring(selection - 1, selection);
						int start = text.lastIndexOf("[", selection - 1);
						if ("]".equals(text2) && start >= 0) {
							int end = selection;
							mReply.getText().delete(start, end);
						} else {
							mReply.getText().delete(selection - 1, selection);
						}
					}
				} else { // 如果不是删除键,则更新文本框内容
					// Turns page and position into a face index, e.g. page 2 position 4 gives
					// 2*NUM+4; the same index selects both the image resource and the key text.
					int count = mCurrentPage * AppApplication.NUM + arg2;
					Bitmap bitmap;
					// An index past the end of the map or a value that is not an Integer ends the
					// click without inserting anything.
					try {
						bitmap = BitmapFactory.decodeResource(getResources(), (Integer) AppApplication.getInstance().getFaceMap().values().toArray()[count]);
					} catch (Exception e) {
						return;
					}
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Scales the face to 40 by 40 pixels: an 80 by 80 bitmap gets a factor of
						// 0.5 on each axis.
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 设置图片缩放比例
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
						// 每次插入表情
						ImageSpan imageSpan = new ImageSpan(Particularsctivity.this, newBitmap);
						// The key text is inserted and the image span covers it from "[" through
						// "]", so the field still holds the text code that is sent to the server.
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(emojiStr);
						spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						mReply.append(spannableString);
					} else {
						String oris = mReply.getText().toString();
						// When no bitmap decodes, runs of two or more "@" are first collapsed to
						// one ("a@@@b" becomes "a@b"), then the key text is inserted at the cursor
						// and the cursor moved past it.
						String ori = oris.replaceAll("\\@@{1,}", "@"); // 合并连续的@

						int index = mReply.getSelectionStart();// 获取光标所在位置
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));// 把表情插入到光标所在的位置
						mReply.setText(stringBuilder.toString());
						mReply.setSelection(index + mFaceMapKeys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	/**
	 * Returns a listener that consumes ACTION_MOVE and lets every other event through.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Dispatches clicks by view id; several cases read arrayList.get(0), so they need the detail
	 * to have loaded.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ReplyFile:// 评论文件
			hideFaceView();// 如果表情View显示，则隐藏
			getFileFromSdcard();
			break;
		case R.id.ReplyImg:// 评论图片
			hideFaceView();// 如果表情View显示，则隐藏
			imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
			// Marks that the image being chosen is for a comment; the PUBLISH_IMAGE result clears
			// this preference again.
			SharedPrefereceHelper.putString("Manager_replay_img", "1");
			showpopu();
			break;
		case R.id.btn_emoji:
			initEmoji();
			break;
		case R.id.mReply:
			hideFaceView();// 如果表情View显示，则隐藏
			break;
		case R.id.mReplyBtn:
			hideFaceView();// 隐藏表情
			String comment = mReply.getText().toString().trim();
			String file = "";
			String filepic = "";
			// A comment that is empty after trimming only shows a toast; otherwise it is posted
			// with empty file and filepic values.
			if (mReply.getText().toString().trim().equals("")) {
				Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// The id comes from the loaded transaction rather than the intent; the commentSave
				// reply reads mReply again, so the field is not cleared here.
				replaySend(comment, arrayList.get(0).getTransactionId(), file, filepic);
				replyLayout.setVisibility(View.GONE);
				imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
			}
			break;
		case R.id.baiban_imge:

			// Takes a screenshot into filePath1 before starting HanDwritingActivity, which
			// receives the same path.
			ScreenShot.shoot(this, filePath1);
			Intent intent3 = new Intent(this, HanDwritingActivity.class);
			intent3.putExtra("path", filePath1);
			startActivity(intent3);
			break;
		case R.id.btn_file:
			affairsView();
			break;
		case R.id.nnnnnn:
			// Tapping the nnnnnn layout closes an open reply bar and its keyboard.
			if (replyLayout.getVisibility() == View.VISIBLE) {
				replyLayout.setVisibility(View.GONE);// 隐藏评论框
				imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);// 隐藏软键盘
			}
			break;
		case R.id.img_hand:
			if (linear_hand.getVisibility() == View.VISIBLE) {
				linear_hand.setVisibility(View.GONE);
			} else if (arrayList.get(0).getResult().get(0).getAPPCOUNT().equals("0") && arrayList.get(0).getResult().get(0).getAUDCOUNT().equals("0") && arrayList.get(0).getResult().get(0).getREVCOUNT().equals("0") && arrayList.get(0).getResult().get(0).getHANCOUNT().equals("0")) {
				Toast.makeText(this, "该事项无需你处理或已处理", Toast.LENGTH_SHORT).show();
			} else {
				linear_hand.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.jinban_butt:
			// Each action button stores its role label under "TongYi" first, because ShowView
			// reads it to title the popup and label its buttons.
			SharedPrefereceHelper.putString("TongYi", "经办");
			linear_hand.setVisibility(View.GONE);
			ShowView();
			break;
		case R.id.shenhe_butt:
			SharedPrefereceHelper.putString("TongYi", "审核");
			linear_hand.setVisibility(View.GONE);
			ShowView();
			break;
		case R.id.fuhe_butt:
			SharedPrefereceHelper.putString("TongYi", "复核");
			linear_hand.setVisibility(View.GONE);
			ShowView();
			break;
		case R.id.shenpi_butt:
			SharedPrefereceHelper.putString("TongYi", "审批");
			linear_hand.setVisibility(View.GONE);
			ShowView();
			break;
		case R.id.pingluen_bttn:
			// Toggles the reply bar: closing hides the face panel and keyboard, opening focuses
			// mReply and forces the keyboard up.
			if (replyLayout.getVisibility() == View.VISIBLE) {
				replyLayout.setVisibility(View.GONE);// 隐藏评论框
				if (face_ll.getVisibility() == View.VISIBLE) {// 隐藏表情面板
					face_ll.setVisibility(View.GONE);
				}
				imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);// 隐藏软键盘
			} else {
				hideFaceView();// 如果表情View显示，则隐藏
				replyLayout.setVisibility(View.VISIBLE);// 显示评论框
				mReply.setFocusable(true);
				mReply.requestFocus();// 请求焦点
				imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);// 显示软件盘
				// The position is read 500 ms later so the bar has been laid out after becoming
				// visible.
				mReply.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 记录评论框在屏幕上的位置
						replyLayout.getLocationOnScreen(location);
					}
				}, 500);
			}
			break;
		default:
			break;
		}
	}

	// 表情点击事件
	protected void initEmoji() {
		// The first press loads the face asset names once; later presses only toggle the panel.
		if (faceclick) {
			faceclick = false;
			initStaticFaces();
		}
		hideInputMethod();
		// faceShowing tracks the panel: a press while shown hides it and its indicator, otherwise
		// the keyboard is hidden and both are shown.
		if (faceShowing) {
			hideFaceView();
			faceShowing = false;
			indicator.setVisibility(View.GONE);
		} else {
			setBottom2Default();
			hideInput();
			face_ll.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.VISIBLE);
			faceShowing = true;
		}
	}

	/**
	 * Called before showing the face panel; it runs hideInputMethod and then clears faceShowing.
	 */
	private void setBottom2Default() {

		hideInputMethod();
		hideFaceRoot();
	}

	private void hideFaceRoot() {
		if (faceShowing) {
			faceShowing = false;
		}
	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.showSoftInputFromInputMethod(getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Hides the keyboard attached to mReply's window when the input method service reports it is
	 * active.
	 */
	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
		}
	}

	/**
	 * Hides the face panel and clears faceShowing, keeping the flag in step with the panel's
	 * visibility.
	 */
	private void hideFaceView() {
		face_ll.setVisibility(View.GONE);
		faceShowing = false;
	}

	/**
	 * Lists asset files under face/png and drops the delete-key image name; an IOException is only
	 * logged and leaves whatever was added.
	 */
	private void initStaticFaces() {
		emojiArrayList = new ArrayList<String>();
		try {
			String[] emoji = getAssets().list("face/png");
			for (int i = 0; i < emoji.length; i++) {
				emojiArrayList.add(emoji[i]);
			}
			emojiArrayList.remove("emotion_del_normal.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void affairsView() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.add_affairsview, null);
		// 设置可以获得焦点
		pwonennes = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 设置弹窗内k可点击
		pwonennes.setContentView(contentView);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0000000000);
		// 设置弹出窗体的背景
		pwonennes.setBackgroundDrawable(dw);
		// 设置弹出窗体可点击
		pwonennes.setFocusable(true);
		// Both buttons reuse transactionId and personalNo and show the shared loading dialog; the
		// replies are handled by the getUpdate and delete branches of parseResponse.
		xiugai = (Button) contentView.findViewById(R.id.xiugai);
		shanchu = (Button) contentView.findViewById(R.id.shanchu);
		// 设置弹窗位置
		pwonennes.showAtLocation(textContent, Gravity.CENTER, 0, 0);
		xiugai.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				showProgressDialog();
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("personalNo", personalNo);
				data.put("transactionId", transactionId);
				com.dorvonor.china.jstx.network.NBRequest1 m_Request = new com.dorvonor.china.jstx.network.NBRequest1();
				m_Request.sendRequest(m_handler, "/app/transaction/getUpdate.htk", data, "POST", "JSON");
				pwonennes.dismiss();
			}
		});
		shanchu.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				showProgressDialog();
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("personalNo", personalNo);
				data.put("transactionId", transactionId);
				com.dorvonor.china.jstx.network.NBRequest1 m_Request = new com.dorvonor.china.jstx.network.NBRequest1();
				m_Request.sendRequest(m_handler, "/app/transaction/delete.htk", data, "POST", "JSON");
				pwonennes.dismiss();
			}
		});
		// The four edge areas around the popup close it without sending anything.
		contentView.findViewById(R.id.rel_top).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pwonennes.dismiss();
			}
		});

		contentView.findViewById(R.id.rel_bottom).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pwonennes.dismiss();
			}
		});
		contentView.findViewById(R.id.rel_left).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pwonennes.dismiss();
			}
		});
		contentView.findViewById(R.id.rel_right).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pwonennes.dismiss();
			}
		});
	}

	/**
	 * Shows the loading dialog, then posts getTransaction.htk; the reply rebuilds arrayList. Also
	 * called by MyBroadcastReciver to reload.
	 */
	private void JudgeTran(HashMap<String, String> data) {
		showProgressDialog();

		NBRequest1 m_Request = new NBRequest1();
		m_Request.sendRequest1(m_handler, "/app/transaction/getTransaction.htk", data, "POST", "JSON", 50000000);

	}

	/**
	 * Posts JudgeTransaction.htk with a state of "0" or "1" and a mark naming the role, then shows
	 * the loading dialog.
	 */
	private void approv(HashMap<String, String> data) {
		NBRequest1 m_Request = new NBRequest1();
		m_Request.sendRequest1(m_handler, "/app/transaction/JudgeTransaction.htk", data, "POST", "JSON", 5000000);

		showProgressDialog();
	}

	/**
	 * Handles server replies by request URL; any reply first closes the loading dialog, and a
	 * JSONException anywhere in parsing is only logged, leaving the screen as it was.
	 */
	@Override
	public void parseResponse(NBRequest1 request) {
		closeProgressDialog();
		JSONObject object = request.getJSONObject();
		// Replies without a "success" key, or null replies, go to the else branch at the end.
		if (object != null && object.has("success")) {
			try {
				Object success = object.get("success");
				String x = success.toString();
				// A "false" success shows the server's msg as a toast and changes nothing else.
				if (x.equals("false")) {
					Object object2 = object.get("msg");
					String str = object2.toString();
					Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
				}

				if (x.equals("true")) {
					// The approve or reject reply names the role in field "o" (AUDCOUNT, APPCOUNT,
					// HANCOUNT or REVCOUNT), matching the mark that ShowView sent.
					if (request.getUrl().equals("/app/transaction/JudgeTransaction.htk")) {
						Object object2 = object.get("msg");
						String str = object.getString("o");
						String string = object2.toString();
						if (str.equals("AUDCOUNT")) {
							ArrayList<auditslist> auditslists = arrayList.get(0).getAudits();
							// The role's pending count is set to "0", so the next adddata hides
							// its button and img_hand then reports that nothing is left to handle.
							arrayList.get(0).getResult().get(0).setAUDCOUNT("0");
							for (int i = 0; i < auditslists.size(); i++) {
								if (auditslists.get(i).getAuditUserId().equals(SharedPrefereceHelper.getString("userAisinNum", ""))) {

									// "onyes" was written by the ShowView button just before the
									// request: "0" marks this user's entry rejected, anything else
									// approved.
									if (SharedPrefereceHelper.getString("onyes", "").equals("0")) {
										arrayList.get(0).getAudits().get(i).setAuditState("0");
									} else {
										arrayList.get(0).getAudits().get(i).setAuditState("1");
									}
									// adddata redraws the whole screen once for each entry that
									// matches this user.
									adddata();
								}
							}
						} else if (str.equals("APPCOUNT")) {
							ArrayList<approvalslist> approvalslists = arrayList.get(0).getApprovals();
							arrayList.get(0).getResult().get(0).setAPPCOUNT("0");
							for (int i = 0; i < approvalslists.size(); i++) {
								if (approvalslists.get(i).getApprovalUserId().equals(SharedPrefereceHelper.getString("userAisinNum", ""))) {
									if (SharedPrefereceHelper.getString("onyes", "").equals("0")) {
										arrayList.get(0).getApprovals().get(i).setApprovalState("0");
									} else {
										arrayList.get(0).getApprovals().get(i).setApprovalState("1");
									}
									adddata();
								}
							}
						} else if (str.equals("HANCOUNT")) {
							ArrayList<handlinglist> handlinglists = arrayList.get(0).getHandling();
							arrayList.get(0).getResult().get(0).setHANCOUNT("0");
							for (int i = 0; i < handlinglists.size(); i++) {
								if (handlinglists.get(i).getHandlingUserId().equals(SharedPrefereceHelper.getString("userAisinNum", ""))) {
									if (SharedPrefereceHelper.getString("onyes", "").equals("0")) {
										arrayList.get(0).getHandling().get(i).setHandlingState("0");
									} else {
										arrayList.get(0).getHandling().get(i).setHandlingState("1");
									}
									adddata();
								}
							}
						} else if (str.equals("REVCOUNT")) {
							ArrayList<reviewlist> reviewlists = arrayList.get(0).getReview();
							arrayList.get(0).getResult().get(0).setREVCOUNT("0");
							for (int i = 0; i < reviewlists.size(); i++) {
								if (reviewlists.get(i).getReviewUserId().equals(SharedPrefereceHelper.getString("userAisinNum", ""))) {
									if (SharedPrefereceHelper.getString("onyes", "").equals("0")) {
										arrayList.get(0).getReview().get(i).setReviewState("0");
									} else {
										arrayList.get(0).getReview().get(i).setReviewState("1");
									}
									adddata();
								}
							}

						}
						Toast.makeText(this, string, Toast.LENGTH_SHORT).show();

					} else if (request.getUrl().equals("/app/transaction/getUpdate.htk")) {
						// The edit request succeeded, so the loaded transaction is passed to
						// ShowPouActivity as the "moneTion" extra.
						Intent intent1 = new Intent(this, ShowPouActivity.class);
						MoneTion moneTion = arrayList.get(0);
						intent1.putExtra("moneTion", moneTion);
						startActivity(intent1);

					} else if (request.getUrl().equals("/app/transaction/delete.htk")) {
						// finish() only schedules the close, so the broadcast below still goes
						// out, carrying author "deldet" and the deleted transaction for the list
						// screen.
						finish();
						MoneTion setmone = arrayList.get(0);
						Intent intent = new Intent();
						if(isgong != null && isgong.equals("0")){
							intent.setAction("cn.marlo.action.broadcast");
						}else{
								intent.setAction("myaffirs");
						}
						intent.putExtra("author", "deldet");
						intent.putExtra("monetion", setmone);

						sendBroadcast(intent);

					} else if (request.getUrl().equals("/app/transaction/commentSave.htk")) {
						// The new comment is built from mReply's text before the field is cleared,
						// and only commentName is taken from the reply; the order of these lines
						// matters.
						JSONObject array = object.getJSONObject("o");
						List<ManagerReplayModel> model = arrayList.get(0).getReplayModel();
						ManagerReplayModel replayModel = new ManagerReplayModel();
						replayModel.setCommentContent(mReply.getText().toString().trim());
						replayModel.setCommentName(array.getString("commentName"));
						model.add(replayModel);
						mReply.getText().clear();
						adddata();
					} else {
						// The detail reply: arrayList is emptied and refilled with one MoneTion
						// built from "data" and "result"; keys missing from the JSON simply leave
						// the matching setter uncalled.
						arrayList.clear();
						JSONObject array = object.getJSONObject("data");
						JSONObject result = object.getJSONObject("result");
						MoneTion moneTion = new MoneTion();
						ArrayList<resultlist> reslist = new ArrayList<resultlist>();
						resultlist resultlist = new resultlist();
						if (result.has("AUDCOUNT")) {
							resultlist.setAUDCOUNT(result.getString("AUDCOUNT"));
						}
						if (result.has("APPCOUNT")) {
							resultlist.setAPPCOUNT(result.getString("APPCOUNT"));
						}
						if (result.has("REVCOUNT")) {
							resultlist.setREVCOUNT(result.getString("REVCOUNT"));
						}
						if (result.has("HANCOUNT")) {
							resultlist.setHANCOUNT(result.getString("HANCOUNT"));
						}
						reslist.add(resultlist);
						moneTion.setResult(reslist);
						if (array.has("transactionId")) {
							moneTion.setTransactionId(array.getString("transactionId"));
						}
						if (array.has("userId")) {
							moneTion.setUserId(array.getString("userId"));
						}
						if (array.has("personnelNo")) {
							moneTion.setPersonnelNo(array.getString("personnelNo"));
						}
						if (array.has("transactionTitle")) {
							moneTion.setTransactionTitle(array.getString("transactionTitle"));
						}
						if (array.has("transactionContent")) {
							moneTion.setTransactionContent(array.getString("transactionContent"));
						}
						if (array.has("transactionType")) {
							moneTion.setTransactionType(array.getString("transactionType"));
						}
						if (array.has("transactionImpo")) {
							moneTion.setTransactionImpo(array.getString("transactionImpo"));
						}
						if (array.has("transactionStartTime")) {
							moneTion.setTransactionStartTime(array.getString("transactionStartTime"));
						}
						if (array.has("transactionEndTime")) {
							moneTion.setTransactionEndTime(array.getString("transactionEndTime"));
						}
						if (array.has("transactionCreateTime")) {
							moneTion.setTransactionCreateTime(array.getString("transactionCreateTime"));
						}
						if (array.has("name")) {
							moneTion.setName(array.getString("name"));
						}
						if (array.has("usersIcon")) {
							moneTion.setUsersIcon(array.getString("usersIcon"));
						}
						if (array.has("personalNo")) {
							moneTion.setPersonalNo(array.getString("personalNo"));
						}
						// Each participant list (approvals, audits, handling, review, report) is
						// parsed the same way into its own list type; a missing key leaves that
						// list unset, and adddata skips unset lists.
						if (array.has("approvals")) {
							JSONArray Strapprovals = array.getJSONArray("approvals");
							ArrayList<approvalslist> applist = new ArrayList<approvalslist>();
							for (int j = 0; j < Strapprovals.length(); j++) {
								JSONObject Strapp = Strapprovals.getJSONObject(j);
								approvalslist approvalslist = new approvalslist();
								if (Strapp.has("approvalId")) {
									approvalslist.setApprovalId(Strapp.getString("approvalId"));
								}
								if (Strapp.has("transactionId")) {
									approvalslist.setTransactionId(Strapp.getString("transactionId"));
								}
								if (Strapp.has("approvalUserId")) {
									approvalslist.setApprovalUserId(Strapp.getString("approvalUserId"));
								}
								if (Strapp.has("approvalState")) {
									approvalslist.setApprovalState(Strapp.getString("approvalState"));
								}
								if (Strapp.has("approvalName")) {
									approvalslist.setApprovalName(Strapp.getString("approvalName"));
								}
								applist.add(approvalslist);
							}
							moneTion.setApprovals(applist);
						}
						if (array.has("audits")) {
							JSONArray Straudits = array.getJSONArray("audits");
							ArrayList<auditslist> applist = new ArrayList<auditslist>();
							for (int j = 0; j < Straudits.length(); j++) {
								JSONObject Strapp = Straudits.getJSONObject(j);
								auditslist approvalslist = new auditslist();
								if (Strapp.has("auditId")) {
									approvalslist.setAuditId(Strapp.getString("auditId"));
								}
								if (Strapp.has("transactionId")) {
									approvalslist.setTransactionId(Strapp.getString("transactionId"));
								}
								if (Strapp.has("auditUserId")) {
									approvalslist.setAuditUserId(Strapp.getString("auditUserId"));
								}
								if (Strapp.has("auditState")) {
									approvalslist.setAuditState(Strapp.getString("auditState"));
								}
								if (Strapp.has("auditName")) {
									approvalslist.setAuditName(Strapp.getString("auditName"));
								}
								applist.add(approvalslist);
							}
							moneTion.setAudits(applist);
						}
						if (array.has("files")) {
							JSONArray Straudits = array.getJSONArray("files");
							ArrayList<fileslist> applist = new ArrayList<fileslist>();
							ArrayList<String> ImagUrl = new ArrayList<String>();
							for (int j = 0; j < Straudits.length(); j++) {
								JSONObject Strapp = Straudits.getJSONObject(j);
								fileslist fileslist = new fileslist();
								if (Strapp.has("fileId")) {
									fileslist.setFileId(Strapp.getString("fileId"));
								}
								if (Strapp.has("fileName")) {
									fileslist.setFileName(Strapp.getString("fileName"));
								}
								if (Strapp.has("fileType")) {
									fileslist.setFileType(Strapp.getString("fileType"));
								}
								// Files with fileMark "1" also have their id added to the image
								// list used by the image preview.
								if (Strapp.has("fileMark")) {
									fileslist.setFileMark(Strapp.getString("fileMark"));
									if (Strapp.getString("fileMark").equals("1")) {
										ImagUrl.add(Strapp.getString("fileId"));
									}
								}
								applist.add(fileslist);
							}
							moneTion.setImgeUrl(ImagUrl);
							moneTion.setFiles(applist);
						}

						if (array.has("handling")) {
							JSONArray handling = array.getJSONArray("handling");
							ArrayList<handlinglist> applist = new ArrayList<handlinglist>();
							for (int j = 0; j < handling.length(); j++) {
								JSONObject Strapp = handling.getJSONObject(j);
								handlinglist handlinlist = new handlinglist();
								if (Strapp.has("handlingId")) {
									handlinlist.setHandlingId(Strapp.getString("handlingId"));
								}
								if (Strapp.has("transactionId")) {
									handlinlist.setTransactionId(Strapp.getString("transactionId"));
								}
								if (Strapp.has("handlingUserId")) {
									handlinlist.setHandlingUserId(Strapp.getString("handlingUserId"));
								}
								if (Strapp.has("handlingState")) {
									handlinlist.setHandlingState(Strapp.getString("handlingState"));
								}
								if (Strapp.has("handlingName")) {
									handlinlist.setHandlingName(Strapp.getString("handlingName"));
								}
								applist.add(handlinlist);
							}
							moneTion.setHandling(applist);
						}

						if (array.has("review")) {
							JSONArray review = array.getJSONArray("review");
							ArrayList<reviewlist> applist = new ArrayList<reviewlist>();
							for (int j = 0; j < review.length(); j++) {
								JSONObject Strapp = review.getJSONObject(j);
								reviewlist reviewlist = new reviewlist();
								if (Strapp.has("reviewId")) {
									reviewlist.setReviewId(Strapp.getString("reviewId"));
								}
								if (Strapp.has("transactionId")) {
									reviewlist.setTransactionId(Strapp.getString("transactionId"));
								}
								if (Strapp.has("reviewUserId")) {
									reviewlist.setReviewUserId(Strapp.getString("reviewUserId"));
								}
								if (Strapp.has("reviewState")) {
									reviewlist.setReviewState(Strapp.getString("reviewState"));
								}
								if (Strapp.has("reviewName")) {
									reviewlist.setReviewName(Strapp.getString("reviewName"));
								}
								applist.add(reviewlist);
							}
							moneTion.setReview(applist);
						}
						if (array.has("report")) {
							JSONArray report = array.getJSONArray("report");
							ArrayList<reportlist> reportlist = new ArrayList<reportlist>();
							for (int j = 0; j < report.length(); j++) {
								JSONObject Strapp = report.getJSONObject(j);
								reportlist reportaa = new reportlist();
								if (Strapp.has("reportId")) {
									reportaa.setReportId(Strapp.getString("reportId"));
								}
								if (Strapp.has("transactionId")) {
									reportaa.setTransactionId(Strapp.getString("transactionId"));
								}
								if (Strapp.has("reportUserId")) {
									reportaa.setReportUserId(Strapp.getString("reportUserId"));
								}
								if (Strapp.has("reportState")) {
									reportaa.setReportState(Strapp.getString("reportState"));
								}
								if (Strapp.has("reportPush")) {
									reportaa.setReportPush(Strapp.getString("reportPush"));
								}
								if (Strapp.has("reportName")) {
									reportaa.setReportName(Strapp.getString("reportName"));
								}
								reportlist.add(reportaa);
							}
							moneTion.setComment(reportlist);
						}

						// The comment list is attached only when "comment" is present; adddata
						// iterates getReplayModel(), so it relies on that key being there.
						ArrayList<ManagerReplayModel> ReplayList = new ArrayList<ManagerReplayModel>();
						// 显示回复评论
						if (array.has("comment")) {
							JSONArray comment = array.getJSONArray("comment");
							for (int j = 0; j < comment.length(); j++) {
								JSONObject data = comment.getJSONObject(j);
								ManagerReplayModel replayModel = new ManagerReplayModel();

								if (data.has("commentId")) {
									replayModel.setCommentId(data.getString("commentId"));
								}
								if (data.has("commentUserId")) {
									replayModel.setCommentUserId(data.getString("commentUserId"));
								}
								if (data.has("commentContent")) {
									replayModel.setCommentContent(data.getString("commentContent"));
								}
								if (data.has("commentDate")) {
									replayModel.setCommentDate(data.getString("commentDate"));
								}
								if (data.has("commentName")) {
									replayModel.setCommentName(data.getString("commentName"));
								}
								// Each comment's attached files are parsed with Gson into
								// ManagerReplayFileModel, and their ids are kept in a parallel
								// list for the preview screen.
								if (data.has("files")) {
									JSONArray files = data.getJSONArray("files");
									if (files.length() > 0) {
										replayFileList = new ArrayList<ManagerReplayFileModel>();
										fileUrl = new ArrayList<String>();
										for (int k = 0; k < files.length(); k++) {
											JSONObject filesdata = files.getJSONObject(k);
											ManagerReplayFileModel ReplayFileModel = new Gson().fromJson(filesdata.toString(), ManagerReplayFileModel.class);
											replayFileList.add(ReplayFileModel);
											fileUrl.add(ReplayFileModel.getFileId());
										}
										replayModel.setReplayFileModel(replayFileList);
										replayModel.setReplayFileUrl(fileUrl);
									}
								}
								ReplayList.add(replayModel);
							}
							moneTion.setReplayModel(ReplayList);
						}

						arrayList.add(moneTion);
						if (arrayList.size() != 0) {
							adddata();
						}

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A reply without "success" shows its exceptionMessage, if any, and hides
			// RelativeLayout1.
			if (object != null) {
				Toast.makeText(this, object.optString("exceptionMessage"), Toast.LENGTH_SHORT).show();
			}
			findViewById(R.id.RelativeLayout1).setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws the whole screen from arrayList.get(0); each dynamic container is emptied before
	 * refilling, so it can be called again after every approval or comment without duplicating
	 * rows.
	 */
	private void adddata() {
		MoneTion moneTion = arrayList.get(0);
		text_name.setText(moneTion.getName());// 姓名
		text_time.setText(moneTion.getTransactionCreateTime());// 时间
		// text_lx and textImpo first get the name and keep it only when the code is not a known
		// one.
		text_lx.setText(moneTion.getName());
		text_name.setText(moneTion.getName());
		textImpo.setText(moneTion.getName());
		textContent.setText(moneTion.getTransactionContent());// 内容
		// Type codes: "1" application, "2" report, "3" plan, "4" budget.
		if (moneTion.getTransactionType().equals("1")) {
			text_lx.setText("申请");
		} else if (moneTion.getTransactionType().equals("2")) {
			text_lx.setText("汇报");
		} else if (moneTion.getTransactionType().equals("3")) {
			text_lx.setText("计划");
		} else if (moneTion.getTransactionType().equals("4")) {
			text_lx.setText("预算");
		}

		// Importance "3" is drawn in tomato, "2" and "1" in royal blue; other values keep the
		// default color.
		if (moneTion.getTransactionImpo().equals("3")) {
			textImpo.setText("非常重要");
			textImpo.setTextColor(getResources().getColor(R.color.tomato));
		} else if (moneTion.getTransactionImpo().equals("2")) {
			textImpo.setText("重要");
			textImpo.setTextColor(getResources().getColor(R.color.royalblue));
		} else if (moneTion.getTransactionImpo().equals("1")) {
			textImpo.setText("一般");
			textImpo.setTextColor(getResources().getColor(R.color.royalblue));
		}
		textTitle.setText(moneTion.getTransactionTitle()); // 标题
		imageDownLoad.downLoadImageUserIcon1(userTitleIcon, moneTion.getUsersIcon());// 图片
		// Transaction files are split by fileMark: "0" goes to the document list, any other mark
		// to the image grid.
		if (moneTion.getFiles() != null) {
			final
			ArrayList<fileslist> arrayfile = moneTion.getFiles();
			ArrayList<fileslist> arraywenjian = new ArrayList<fileslist>();
			ArrayList<fileslist> arraytupian = new ArrayList<fileslist>();
			ArrayList<String> imagUils = new ArrayList<String>();
			for(int i = 0;i < arrayfile.size();i ++){
				if(arrayfile.get(i).getFileMark().equals("0")){
					arraywenjian.add(arrayfile.get(i));
				}else{
					arraytupian.add(arrayfile.get(i));
					imagUils.add(arrayfile.get(i).getFileId());
				}
			}
			if(arraytupian.size() >= 0){
				publishImage.setVisibility(View.VISIBLE);
				// The grid adapter is created on the first draw and only given the new id list and
				// refreshed on later draws.
				if (publishImage.getAdapter() == null) {
					PartnerCircleImageAdapter1 adapter = new PartnerCircleImageAdapter1(this, imagUils);
					publishImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
					publishImage.setAdapter(adapter);
					publishImage.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Intent intent = new Intent(Particularsctivity.this, PartnerCircleImagePreview1.class);
							// The preview opens on the tapped position and reads the image id list
							// built while parsing.
							ArrayList<String> ImgeUrl = moneTion.getImgeUrl();
							intent.putStringArrayListExtra("photos", ImgeUrl);
							intent.putExtra("position", arg2);
							intent.putExtra("report", "false");
							startActivity(intent);
						}
					});
				} else {
					((PartnerCircleImageAdapter1) publishImage.getAdapter()).setItemList(imagUils);
					((PartnerCircleImageAdapter1) publishImage.getAdapter()).notifyDataSetChanged();
					publishImage.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Intent intent = new Intent(Particularsctivity.this, PartnerCircleImagePreview1.class);
							ArrayList<String> ImgeUrl = moneTion.getImgeUrl();
							intent.putStringArrayListExtra("photos", ImgeUrl);
							intent.putExtra("position", arg2);
							intent.putExtra("report", "false");
							startActivity(intent);
						}
					});
				}
			}
			// 每次加载附件前，移除附件view
			itemReplys_fj.removeAllViews();
			// The attachment area stays hidden unless at least one document is added below.
			itemReplys_fj.setVisibility(View.GONE);
			fujian_text.setVisibility(View.GONE);
			
			for(int i = 0;i < arraywenjian.size();i ++){
				LinearLayout imgLinear = new LinearLayout(this);
				imgLinear.setOrientation(LinearLayout.HORIZONTAL);
				imgLinear.setGravity(Gravity.CENTER_VERTICAL);
				itemReplys_fj.setVisibility(View.VISIBLE);
				fujian_text.setVisibility(View.VISIBLE);
				final fileslist fileslis = arraywenjian.get(i);
				// 动态布局控件
				TextView textView = new TextView(this);
				textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				textView.setGravity(Gravity.CENTER);
				textView.setEllipsize(TruncateAt.END);
				textView.setSingleLine(true);
				textView.setText(fileslis.getFileName());

				// 动态布局控件
				ImageView img = new ImageView(this);
				img.setLayoutParams(new LayoutParams(fileImgSize, fileImgSize));
				img.setPadding(2, 10, 2, 10);
				// Icons are chosen by substring, checked in order, so "pptx", "docx" and "xlsx"
				// match their shorter forms and any type without a listed name gets the unknown
				// icon.
				String fileType = fileslis.getFileType();
				// 根据文件的后缀名，加载文件样式图片
				if (fileType.contains("txt")) {
					img.setImageResource(R.drawable.txt);
				} else if (fileType.contains("jpg") || fileType.contains("png") || fileType.contains("jpeg")) {
					img.setImageResource(R.drawable.jpg);
				} else if (fileType.contains("pdf")) {
					img.setImageResource(R.drawable.pdf);
				} else if (fileType.contains("ppt") || fileType.contains("pptx")) {
					img.setImageResource(R.drawable.ppt);
				} else if (fileType.contains("doc") || fileType.contains("docx")) {
					img.setImageResource(R.drawable.word);
				} else if (fileType.contains("excel") || fileType.contains("xls") || fileType.contains("xlsx")) {
					img.setImageResource(R.drawable.excel);
				} else {
					img.setImageResource(R.drawable.weizhi);
				}
				imgLinear.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						filePath = null;
						// The local copy's name is the file id followed directly by the type with
						// no separator added, under JsxtFile on external storage.
						filePath = Environment.getExternalStorageDirectory() + "/JsxtFile/" + fileslis.getFileId() + fileslis.getFileType();
						File mFile = new File(filePath);
						// Paths that resolve outside the JsxtFile folder are refused before any
						// download or open.
						if (!isInFileDir(mFile)) {
							return;
						}
						// A missing file is downloaded first and opened once the download
						// succeeds; an existing one is opened directly.
						if (!mFile.exists()) {
							NewdowLoad(NetConstants.DETFILE2 + fileslis.getFileId(), filePath);
						} else {
							OpenFileUtils.openFile(new File(filePath), Particularsctivity.this);
						}
					}
				});
				imgLinear.addView(img);
				imgLinear.addView(textView);
				itemReplys_fj.addView(imgLinear);
			}
			
		}
		
		// All five participant rows and the four action buttons are reset before they are rebuilt
		// from the current data.
		itemReplys01.removeAllViews();
		itemReplys02.removeAllViews();
		itemReplys03.removeAllViews();
		itemReplys04.removeAllViews();
		itemReplys05.removeAllViews();
		line_gone01.setVisibility(View.GONE);
		line_gone02.setVisibility(View.GONE);
		line_gone03.setVisibility(View.GONE);
		line_gone04.setVisibility(View.GONE);
		line_gone05.setVisibility(View.GONE);
		shenhe_butt.setVisibility(View.GONE);
		shenpi_butt.setVisibility(View.GONE);
		jinban_butt.setVisibility(View.GONE);
		fuhe_butt.setVisibility(View.GONE);
		linear_hand.setVisibility(View.GONE);
		linear_hand.setDividerDrawable(getResources().getDrawable(R.drawable.spiltershape));
		linear_hand.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		linear_hand.setDividerPadding(15);
		if (moneTion.getResult() != null) {
			ArrayList<resultlist> resulists = moneTion.getResult();
			// Any pending count of "1" puts the red dot on img_hand.
			if (resulists.get(0).getAPPCOUNT().equals("1") || (resulists.get(0).getAUDCOUNT().equals("1") || (resulists.get(0).getHANCOUNT().equals("1") || (resulists.get(0).getREVCOUNT().equals("1"))))) {
				img_hand.setBackgroundDrawable(getResources().getDrawable(R.drawable.new_handle_reddot));
			}
			// One action button is shown per role whose count is "1".
			if (resulists.get(0).getAPPCOUNT().equals("1")) {
				shenpi_butt.setVisibility(View.VISIBLE);

			}
			if (resulists.get(0).getAUDCOUNT().equals("1")) {
				shenhe_butt.setVisibility(View.VISIBLE);
			}
			if (resulists.get(0).getREVCOUNT().equals("1")) {
				fuhe_butt.setVisibility(View.VISIBLE);
			}
			if (resulists.get(0).getHANCOUNT().equals("1")) {
				jinban_butt.setVisibility(View.VISIBLE);
			}
		}
		// Approvers go into row 04, audits into 02, handling into 01, review into 03 and report
		// entries into 05.
		if (moneTion.getApprovals() != null) {
			ArrayList<approvalslist> approvalslists = moneTion.getApprovals();
			for (int i = 0; i < approvalslists.size(); i++) {
				line_gone04.setVisibility(View.VISIBLE);
				TextView replytv = new TextView(Particularsctivity.this);
				replytv.setTextSize(14);
				replytv.setText(approvalslists.get(i).getApprovalName());
				// State "0" shows the no icon, "1" the yes icon and "2" the none icon; any other
				// value leaves the name without an icon.
				if (approvalslists.get(i).getApprovalState().equals("0")) {
					Drawable img = getResources().getDrawable(R.drawable.new_no);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				} else if (approvalslists.get(i).getApprovalState().equals("1")) {
					Drawable img = getResources().getDrawable(R.drawable.new_yes);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				} else if (approvalslists.get(i).getApprovalState().equals("2")) {
					Drawable img = getResources().getDrawable(R.drawable.new_none);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				}
				itemReplys04.addView(replytv);
			}
		}

		if (moneTion.getAudits() != null) {
			ArrayList<auditslist> auditslist = moneTion.getAudits();
			for (int i = 0; i < auditslist.size(); i++) {
				line_gone02.setVisibility(View.VISIBLE);
				TextView replytv = new TextView(Particularsctivity.this);
				replytv.setTextSize(14);
				replytv.setText(auditslist.get(i).getAuditName());
				if (auditslist.get(i).getAuditState().equals("0")) {
					Drawable img = getResources().getDrawable(R.drawable.new_no);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				} else if (auditslist.get(i).getAuditState().equals("1")) {
					Drawable img = getResources().getDrawable(R.drawable.new_yes);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				} else if (auditslist.get(i).getAuditState().equals("2")) {
					Drawable img = getResources().getDrawable(R.drawable.new_none);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				}
				itemReplys02.addView(replytv);
			}
		}
		if (moneTion.getHandling() != null) {
			ArrayList<handlinglist> handlinglist = moneTion.getHandling();
			for (int i = 0; i < handlinglist.size(); i++) {
				line_gone01.setVisibility(View.VISIBLE);
				TextView replytv = new TextView(Particularsctivity.this);
				replytv.setTextSize(14);
				replytv.setText(handlinglist.get(i).getHandlingName());
				if (handlinglist.get(i).getHandlingState().equals("0")) {
					Drawable img = getResources().getDrawable(R.drawable.new_no);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				} else if (handlinglist.get(i).getHandlingState().equals("1")) {
					Drawable img = getResources().getDrawable(R.drawable.new_yes);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				} else if (handlinglist.get(i).getHandlingState().equals("2")) {
					Drawable img = getResources().getDrawable(R.drawable.new_none);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				}
				itemReplys01.addView(replytv);
			}
		}
		if (moneTion.getReview() != null) {
			ArrayList<reviewlist> reviewlist = moneTion.getReview();
			for (int i = 0; i < reviewlist.size(); i++) {
				line_gone03.setVisibility(View.VISIBLE);
				TextView replytv = new TextView(Particularsctivity.this);
				replytv.setTextSize(14);
				replytv.setText(reviewlist.get(i).getReviewName());
				if (reviewlist.get(i).getReviewState().equals("0")) {
					Drawable img = getResources().getDrawable(R.drawable.new_no);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				} else if (reviewlist.get(i).getReviewState().equals("1")) {
					Drawable img = getResources().getDrawable(R.drawable.new_yes);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				} else if (reviewlist.get(i).getReviewState().equals("2")) {
					Drawable img = getResources().getDrawable(R.drawable.new_none);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				}
				itemReplys03.addView(replytv);
			}
		}
		// Report entries use only states "1" and "0".
		if (moneTion.getComment() != null) {
			ArrayList<reportlist> commentlist = moneTion.getComment();
			for (int i = 0; i < commentlist.size(); i++) {
				line_gone05.setVisibility(View.VISIBLE);
				TextView replytv = new TextView(Particularsctivity.this);
				replytv.setTextSize(14);
				replytv.setText(commentlist.get(i).getReportName());
				if (commentlist.get(i).getReportState().equals("1")) {
					Drawable img = getResources().getDrawable(R.drawable.new_yes);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				} else if (commentlist.get(i).getReportState().equals("0")) {
					Drawable img = getResources().getDrawable(R.drawable.new_no);
					img.setBounds(0, 0, imgSize, imgSize);
					replytv.setCompoundDrawables(null, null, img, null);
				}
				itemReplys05.addView(replytv);
			}
		}

		// 通过循环 回复
		itemReplys.removeAllViews();
		itemReplys.setVisibility(View.GONE);
		// Each comment gets an inflated item and, when it has files, a second row right after it.
		for (final ManagerReplayModel replayModel : moneTion.getReplayModel()) {
			itemReplys.setVisibility(View.VISIBLE);
			// 评论item
			View reply_item = LayoutInflater.from(this).inflate(R.layout.partner_circle_reply_item, null);
			TextView mTvReplyName = (TextView) reply_item.findViewById(R.id.tv_replyName);
			TextView mTvReplyMsg = (TextView) reply_item.findViewById(R.id.tv_replyMsg);
			String commentReplyName = replayModel.getCommentReplyName();
			if (commentReplyName == null) {
				commentReplyName = "";
			}
			String publishName = "";
			// A comment with no reply target shows "name:"; otherwise "name回复target:", both in the
			// orange font color.
			if (commentReplyName.equals("")) {// 直接评论
				publishName = "<font color=\"#fdb458\">" + replayModel.getCommentName() + "</font>" + ":";
			} else {
				publishName = "<font color=\"#fdb458\">" + replayModel.getCommentName() + "回复" + replayModel.getCommentReplyName() + "</font>" + ":";
			}
			mTvReplyName.setText(Html.fromHtml(publishName));
			// 添加@（或者回复）文字显示
			mTvReplyMsg.setText(BzUtil.convertNormalStringToSpannableString(this, replayModel.getCommentContent(), false, mTvReplyMsg));
			itemReplys.addView(reply_item);

			List<ManagerReplayFileModel> fileModelList = replayModel.getReplayFileModel();
			// The first file's fileMark decides the whole row: "1" draws every file as a Glide
			// thumbnail, "0" as icon plus name, and any other mark adds an empty row.
			if (fileModelList != null && fileModelList.size() > 0) {
				// 动态添加LinearLayout，设置参数
				LinearLayout imgLinear = new LinearLayout(this);
				imgLinear.setOrientation(LinearLayout.HORIZONTAL);
				imgLinear.setGravity(Gravity.CENTER_VERTICAL);
				// 属于评论图片
				if (fileModelList.get(0).getFileMark().equals("1")) {
					for (int j = 0; j < fileModelList.size(); j++) {
						final ManagerReplayFileModel fileModel = fileModelList.get(j);
						// The loop index is copied into a final so each thumbnail opens the
						// preview at its own position.
						final int num = j;
						// 动态布局控件
						ImageView img = new ImageView(this);
						img.setLayoutParams(new LayoutParams(fileImgSize, fileImgSize));
						img.setPadding(4, 0, 4, 0);
						// The image URL is DETFILE2 plus the file id, with the same id again as
						// the mark parameter.
						Glide.with(this).load(NetConstants.DETFILE2 + fileModel.getFileId() + "&mark=" + fileModel.getFileId()).centerCrop().placeholder(R.drawable.defaultactivity).crossFade().into(img);
						imgLinear.addView(img);
						// 设置点击监听，放大显示图片
						img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Particularsctivity.this, PartnerCircleImagePreview1.class);
								ArrayList<String> fileUrl = replayModel.getReplayFileUrl();

								intent.putStringArrayListExtra("photos", fileUrl);
								intent.putExtra("position", num);
								intent.putExtra("report", "false");
								startActivity(intent);
							}
						});
					}
				} else if ("0".equals(fileModelList.get(0).getFileMark())) {
					// Document files use the same icon rules and local path check as transaction
					// attachments; one listener is shared by the icon and the name.
					for (int i = 0; i < fileModelList.size(); i++) {
						final ManagerReplayFileModel fileModel = fileModelList.get(i);
						// 动态布局控件
						TextView textView = new TextView(this);
						textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
						textView.setGravity(Gravity.CENTER);
						textView.setEllipsize(TruncateAt.END);
						textView.setSingleLine(true);
						textView.setText(fileModel.getFileName());

						// 动态布局控件
						ImageView img = new ImageView(this);
						img.setLayoutParams(new LayoutParams(fileImgSize, fileImgSize));
						img.setPadding(2, 10, 2, 10);
						String fileType = fileModel.getFileType();
						// 根据文件的后缀名，加载文件样式图片
						if (fileType.contains("txt")) {
							img.setImageResource(R.drawable.txt);
						} else if (fileType.contains("jpg") || fileType.contains("png") || fileType.contains("jpeg")) {
							img.setImageResource(R.drawable.jpg);
						} else if (fileType.contains("pdf")) {
							img.setImageResource(R.drawable.pdf);
						} else if (fileType.contains("ppt") || fileType.contains("pptx")) {
							img.setImageResource(R.drawable.ppt);
						} else if (fileType.contains("doc") || fileType.contains("docx")) {
							img.setImageResource(R.drawable.word);
						} else if (fileType.contains("excel") || fileType.contains("xls") || fileType.contains("xlsx")) {
							img.setImageResource(R.drawable.excel);
						} else {
							img.setImageResource(R.drawable.weizhi);

						}
						OnClickListener fileClick = new OnClickListener() {
							@Override
							public void onClick(View v) {
								filePath = null;
								filePath = Environment.getExternalStorageDirectory() + "/JsxtFile/" + fileModel.getFileId() + fileModel.getFileType();
								File mFile = new File(filePath);
								if (!isInFileDir(mFile)) {
									return;
								}
								if (!mFile.exists()) {
									NewdowLoad(NetConstants.DETFILE2 + fileModel.getFileId(), filePath);
								} else {
									OpenFileUtils.openFile(new File(filePath), Particularsctivity.this);
								}
							}
						};
						textView.setOnClickListener(fileClick);
						img.setOnClickListener(fileClick);
						imgLinear.addView(img);
						imgLinear.addView(textView);
					}
				}
				// The file row is added after the comment item so it sits directly below it.
				itemReplys.addView(imgLinear);
			}
		}
	}

	/**
	 * Downloads url to filepath with a horizontal progress dialog that cannot be cancelled; on
	 * success the returned File is opened, on failure the partial file is deleted.
	 */
	private void NewdowLoad(String url, final String filepath) {
		Log.d("tag", "url====================" + url);
		Log.d("tag", "urlfilepath====================" + filepath);
		FinalHttp fh = new FinalHttp();
		dialog = new ProgressDialog(this);
		dialog.setMessage("下载中....");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMax(100);
		dialog.show();
		fh.download(url, filepath, new AjaxCallBack() {

			@Override
			public void onLoading(long count, long current) {
				// Progress is a percentage: 512 bytes of 2048 gives 25; a count of 0 gives 0
				// rather than dividing by zero.
				dialog.setProgress(count > 0 ? (int) (current * 100 / count) : 0);

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				dialog.dismiss();
				new File(filepath).delete();
				Toast.makeText(Particularsctivity.this, "下载失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(Object t) {
				dialog.dismiss();
				Toast.makeText(Particularsctivity.this, "下载成功", Toast.LENGTH_LONG).show();
				if (t != null) {
					OpenFileUtils.openFile(((File) t).getAbsoluteFile(), Particularsctivity.this);
				}
			}
		});
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved first; the trailing separator keeps
	 * a sibling such as "JsxtFileX" from matching, and any IOException counts as outside.
	 */
	private boolean isInFileDir(File file) {
		try {
			File base = new File(Environment.getExternalStorageDirectory(), "JsxtFile").getCanonicalFile();
			return file.getCanonicalPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// 回复框 发布回复
	public void replaySend(String comment, String transactionId, String file, String filepic) {
		// Posts a comment through commentSave.htk; the reply is handled by the commentSave branch
		// of parseResponse, which reads mReply, so the text must still be in the field when the
		// reply arrives.
		String personalNo = SharedPrefereceHelper.getString("userAisinNum", "");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("personalNo", personalNo);
		data.put("comment", comment);
		data.put("transactionId", transactionId);
		data.put("file", file);
		data.put("filepic", filepic);
		NBRequest1 m_Request = new NBRequest1();
		m_Request.sendRequest(m_handler, "/app/transaction/commentSave.htk", data, "POST", "JSON");
	}

	/**
	 * Opens a chooser for any openable file; the result arrives as GET_FILE_FROM_LOCAL.
	 */
	private void getFileFromSdcard() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		startActivityForResult(Intent.createChooser(intent, "选择附件"), GET_FILE_FROM_LOCAL);
	}

	/**
	 * Shows the full-screen picture source popup anchored on nnnnnn; the top and bottom areas
	 * close it and both choices go to onClickListener.
	 */
	public void showpopu() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_select_picture, null);
		contentView.setBackgroundColor(getResources().getColor(R.color.color_black_light));
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// 设置可以获得焦点
		pw1 = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pw1.setContentView(contentView);
		// The literal begins with 0, so Java reads it as octal; its value is 0, a fully
		// transparent color.
		ColorDrawable dw = new ColorDrawable(0000000000);
		// 设置弹出窗体的背景
		pw1.setBackgroundDrawable(dw);
		pw1.showAtLocation((View) findViewById(R.id.nnnnnn), Gravity.CENTER, 0, 0);
		pw1.setOutsideTouchable(true);
		take_photo = (TextView) contentView.findViewById(R.id.take_photo);
		local_photo = (TextView) contentView.findViewById(R.id.local_photo);
		contentView.findViewById(R.id.rel_top).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pw1.dismiss();
			}
		});
		contentView.findViewById(R.id.rel_bottom).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pw1.dismiss();
			}
		});
		take_photo.setOnClickListener(onClickListener);
		local_photo.setOnClickListener(onClickListener);
	}

	/**
	 * Handles the two picture sources; each first closes the popup.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.take_photo:
				pw1.dismiss();
				// The camera is only started when external storage is mounted, because the photo
				// is written into saveDir on it.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						// 判断文件夹是否存在,如果不存在则创建文件夹
						File dir = new File(saveDir);
						// 按照指定的路径创建文件夹
						if (!dir.exists()) {
							dir.mkdirs();
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(saveDir + createPhotoName());
						// The target path is kept in path so onActivityResult can add it to
						// Pictures.addrs once the camera returns.
						path = file.getPath();
						Uri imageUri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(Particularsctivity.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(Particularsctivity.this, "没有储存卡", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.local_photo:
				pw1.dismiss();
				// 访问相册
				Intent intent = new Intent(Particularsctivity.this, PhotoAlbum.class);
				SharedPrefereceHelper.putString("tv_talk", "1");
				intent.putExtra("needToSendBroadCast", true);
				// With maxNum 3 and one picture already cached, the album allows two more.
				intent.putExtra("max_photo_num", maxNum - Pictures.cache_addrs.size());
				startActivityForResult(intent, GET_PHOTO_FROM_ALBUM);
				break;
			}
		}
	};
	// 获取相机拍摄图片保存路径
	private String saveDir = Environment.getExternalStorageDirectory() + File.separator + "rndchina" + File.separator + "jstx" + File.separator + "picture" + File.separator;

	/**
	 * Builds a photo name of "IMG_" followed by year, month and day, an underscore, hours, minutes
	 * and seconds, and ".jpg".
	 */
	@SuppressLint("SimpleDateFormat")
	private String createPhotoName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Keeps the camera target path across recreation; onCreate reads it back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 相机图片
		case GET_PHOTO_FROM_CAMERA:
			// A successful capture adds its path; either way PublishImage opens only when
			// Pictures.addrs holds entries.
			if (resultCode == RESULT_OK) {
				Pictures.addrs.add(path);

			}
			if (Pictures.addrs.isEmpty() == false) {
				Intent intent = new Intent(this, PublishImage.class);
				intent.putExtra("transactionId", transactionId);
				intent.putExtra("publishType", "comment");// 为评论回复，不是发布请求
				startActivityForResult(intent, PUBLISH_IMAGE);
			}
			break;
		case GET_PHOTO_FROM_ALBUM:
			// The album result is not checked: PublishImage opens whenever Pictures.addrs holds
			// entries at this point.
			if (Pictures.addrs.isEmpty() == false) {
				Intent intent = new Intent(this, PublishImage.class);
				intent.putExtra("transactionId", transactionId);
				intent.putExtra("publishType", "comment");// 为评论回复，不是发布请求
				startActivityForResult(intent, PUBLISH_IMAGE);
			}
			break;
		case PUBLISH_IMAGE:// 添加评论回复图片返回
			// PublishImage returns the posted comment as "ManagerReplyImg"; when present it is
			// appended to the thread, the comment-image flag is cleared and the screen redrawn.
			ManagerReplayModel replayModel = data == null ? null : (ManagerReplayModel) data.getSerializableExtra("ManagerReplyImg");
			if (replayModel != null) {
				arrayList.get(0).getReplayModel().add(replayModel);
				SharedPrefereceHelper.putString("Manager_replay_img", "");
				adddata();
			}
			break;

		// 获取文件
		case GET_FILE_FROM_LOCAL:
			// Resolves the chosen content Uri to a file path, using getPath on API 19 and above
			// and getFilePathFromContentUri below; a null path ends the case without uploading.
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				String path = "";
				if (Build.VERSION.SDK_INT >= 19) {
					path = FileUtils.getPath(Particularsctivity.this, uri);
				} else {
					path = FileUtils.getFilePathFromContentUri(Particularsctivity.this, uri);
				}
				final String s = path;
				if (s == null) {
					break;
				}
				// The upload runs on a new thread so the multipart post is not made on the main
				// thread; its result comes back through handler.
				new Thread() {
					public void run() {
						replyManagerFile(s);
					}
				}.start();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created on the main thread, so messages from the upload thread are handled where views can
	 * be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 10 carries the new file comment: the reply bar is hidden, the comment
			// appended and the screen redrawn.
			case 10:
				replyLayout.setVisibility(View.GONE);
				arrayList.get(0).getReplayModel().add((ManagerReplayModel) msg.obj);
				adddata();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 以附件形式发表评论
	private void replyManagerFile(String path) {
		// Sends the file as a multipart post with empty comment and filePic parts; on success the
		// reply's "o" object is turned into a ManagerReplayModel the same way as comments in the
		// detail load.
		try {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));

			entity.addPart("comment", new StringBody("", Charset.forName("UTF-8")));
			entity.addPart("personalNo", new StringBody(SharedPrefereceHelper.getString("userAisinNum", ""), Charset.forName("UTF-8")));
			entity.addPart("transactionId", new StringBody(transactionId, Charset.forName("UTF-8")));
			entity.addPart("filePic", new StringBody("", Charset.forName("UTF-8")));
			entity.addPart("file", new FileBody(new File(path)));

			// Nothing is reported back when the post fails or success is false.
			if (HttpTools.post1("/app/transaction/commentSave.htk", entity)) {
				boolean success = HttpTools.getJsonResponse().optBoolean("success");
				if (success) {
					try {
						JSONObject data = HttpTools.getJsonResponse().getJSONObject("o");
						ManagerReplayModel replayModel = new ManagerReplayModel();
						if (data.has("commentId")) {
							replayModel.setCommentId(data.getString("commentId"));
						}
						if (data.has("commentUserId")) {
							replayModel.setCommentUserId(data.getString("commentUserId"));
						}
						if (data.has("commentContent")) {
							replayModel.setCommentContent(data.getString("commentContent"));
						}
						if (data.has("commentDate")) {
							replayModel.setCommentDate(data.getString("commentDate"));
						}
						if (data.has("commentName")) {
							replayModel.setCommentName(data.getString("commentName"));
						}
						if (data.has("files")) {
							JSONArray files = data.getJSONArray("files");
							if (files.length() > 0) {
								replayFileList = new ArrayList<ManagerReplayFileModel>();
								fileUrl = new ArrayList<String>();
								for (int k = 0; k < files.length(); k++) {
									JSONObject filesdata = files.getJSONObject(k);
									ManagerReplayFileModel ReplayFileModel = new Gson().fromJson(filesdata.toString(), ManagerReplayFileModel.class);
									replayFileList.add(ReplayFileModel);
									fileUrl.add(ReplayFileModel.getFileId());
								}
								replayModel.setReplayFileModel(replayFileList);
								replayModel.setReplayFileUrl(fileUrl);
							}
						}
						// The model goes to the main thread as message 10 instead of touching
						// views from this thread.
						handler.obtainMessage(10, replayModel).sendToTarget();
					} catch (JSONException e) {
						Toast.makeText(this, "请求数据出错", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the approve/reject popup for the role stored under "TongYi"; the button labels set
	 * here are what the click handlers compare to pick the mark, so labels and comparisons must
	 * change together.
	 */
	public void ShowView() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.add_pingluen, null);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// 设置可以获得焦点
		pwone = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 设置弹窗内j可点击
		pwone.setContentView(contentView);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0000000000);
		// 设置弹出窗体的背景
		pwone.setBackgroundDrawable(dw);
		// 设置弹出窗体可点击
		pwone.setFocusable(true);
		pwone.setOutsideTouchable(true);
		yish_text2 = (Button) contentView.findViewById(R.id.yish_text);
		daish_text2 = (Button) contentView.findViewById(R.id.daish_text);
		TextView showtile = (TextView) contentView.findViewById(R.id.showtile);

		pwone.showAtLocation(textContent, Gravity.CENTER, 0, 0);
		int wds = findViewById(R.id.textContent).getHeight() + getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		// The role label saved by the action button titles the popup and selects the button texts
		// below.
		String TongGon = SharedPrefereceHelper.getString("TongYi", "");
		contentView.findViewById(R.id.rel_top).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pwone.dismiss();
			}
		});
		contentView.findViewById(R.id.rel_left).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pwone.dismiss();
			}
		});
		contentView.findViewById(R.id.rel_right).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pwone.dismiss();
			}
		});
		contentView.findViewById(R.id.rel_bottom).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pwone.dismiss();
			}
		});
		showtile.setText(TongGon);
		if (TongGon.equals("审核")) {
			yish_text2.setText("审核不通过");
			daish_text2.setText("审核通过");
		} else if (TongGon.equals("审批")) {
			yish_text2.setText("审批不通过");
			daish_text2.setText("审批通过");

		} else if (TongGon.equals("经办")) {
			yish_text2.setText("经办不通过");
			daish_text2.setText("经办通过");

		} else if (TongGon.equals("复核")) {
			yish_text2.setText("复核不通过");
			daish_text2.setText("复核通过");

		}

		// Reject: "onyes" is set to "0" before the request so the JudgeTransaction reply marks
		// this user's entry rejected; the mark follows the button text.
		yish_text2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SharedPrefereceHelper.putString("onyes", "0");
				if (yish_text2.getText().toString().equals("审核不通过")) {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("transactionId", arrayList.get(0).getTransactionId());
					data.put("state", "0");
					data.put("mark", "AUDCOUNT");
					approv(data);
					pwone.dismiss();
				} else if (yish_text2.getText().toString().equals("审批不通过")) {
					SharedPrefereceHelper.putString("onyes", "0");
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("transactionId", arrayList.get(0).getTransactionId());
					data.put("state", "0");
					data.put("mark", "APPCOUNT");
					approv(data);
					pwone.dismiss();
				} else if (yish_text2.getText().toString().equals("经办不通过")) {
					SharedPrefereceHelper.putString("onyes", "0");
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("transactionId", arrayList.get(0).getTransactionId());
					data.put("state", "0");
					data.put("mark", "HANCOUNT");
					approv(data);
					pwone.dismiss();
				} else if (yish_text2.getText().toString().equals("复核不通过")) {
					SharedPrefereceHelper.putString("onyes", "0");
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("transactionId", arrayList.get(0).getTransactionId());
					data.put("state", "0");
					data.put("mark", "REVCOUNT");
					approv(data);
					pwone.dismiss();
				}

			}
		});
		daish_text2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Accept: each branch sets "onyes" to "1" and sends state "1" with the role's
				// mark; the popup is closed after any branch.
				if (daish_text2.getText().toString().equals("审核通过")) {
					SharedPrefereceHelper.putString("onyes", "1");
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("transactionId", arrayList.get(0).getTransactionId());
					data.put("state", "1");
					data.put("mark", "AUDCOUNT");
					approv(data);

				} else if (daish_text2.getText().toString().equals("审批通过")) {
					SharedPrefereceHelper.putString("onyes", "1");
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("transactionId", arrayList.get(0).getTransactionId());
					data.put("state", "1");
					data.put("mark", "APPCOUNT");
					approv(data);

				} else if (daish_text2.getText().toString().equals("经办通过")) {
					SharedPrefereceHelper.putString("onyes", "1");
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("transactionId", arrayList.get(0).getTransactionId());
					data.put("state", "1");
					data.put("mark", "HANCOUNT");
					approv(data);

				} else if (daish_text2.getText().toString().equals("复核通过")) {
					SharedPrefereceHelper.putString("onyes", "1");
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
					data.put("transactionId", arrayList.get(0).getTransactionId());
					data.put("state", "1");
					data.put("mark", "REVCOUNT");
					approv(data);

				}

				pwone.dismiss();
			}
		});
	}

	/**
	 * Back notifies the list screen of the current data before closing.
	 */
	@Override
	public void onBackPressed() {
		// 数据更改 发送广播
		sendDataChangedBroast();
		finish();
	}

	/**
	 * Broadcasts the loaded transaction back to the list screen; nothing is sent if the detail
	 * never loaded.
	 */
	private void sendDataChangedBroast() {
		if (arrayList.size() != 0) {
			MoneTion moneTion = arrayList.get(0);
			MoneTion setmone = moneTion;
			Intent intent = new Intent();
			// Opening with isgong "0" selects cn.marlo.action.broadcast, anything else myaffirs,
			// matching the delete branch.
			if(isgong != null && isgong.equals("0")){
				intent.setAction("cn.marlo.action.broadcast");
			}else{
				intent.setAction("myaffirs");
			}
			// The "position" preference picks the author extra: "0" pending, "1" approved, "2" my
			// affairs, "3" report; other values send no author.
			String fromLocation = SharedPrefereceHelper.getString("position", "");
			// 0为 待审批 1为 已审批
			if (fromLocation.equals("0")) {
				intent.putExtra("author", "PendingApproval");// 待办
			} else if (fromLocation.equals("1")) {
				intent.putExtra("author", "Approval");// 已办
			} else if (fromLocation.equals("2")) {
				intent.putExtra("author", "MyAffairs");// 我的事项
			} else if (fromLocation.equals("3")) {
				intent.putExtra("author", "Report");// 报备
			}
			intent.putExtra("monetion", setmone);
			sendBroadcast(intent);
		}
	}

	/**
	 * Reloads the detail when a "broadcast" intent with author "Morgan" arrives, taking the new
	 * personalNo and transactionId from it.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("broadcast")) {
				if (intent.getStringExtra("author").equals("Morgan")) {
					personalNo = intent.getStringExtra("personalNo");
					transactionId = intent.getStringExtra("transactionId");
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("personalNo", personalNo);
					data.put("transactionId", transactionId);
					JudgeTran(data);
				}
			}
		}
	}

	/**
	 * Dismisses the shared dialog if one is showing and clears the field so the next show creates
	 * a new one.
	 */
	private void closeProgressDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Creates and shows a dialog only when none is showing, so overlapping requests share one
	 * dialog.
	 */
	private void showProgressDialog() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDialog.setMessage("正在加载 ，请等待...");
			mDialog.setIndeterminate(false);
			mDialog.setCancelable(true); // 点击返回键，取消
			mDialog.setCanceledOnTouchOutside(false); // 点击外部，不取消
			// 对话框消失时回调
			mDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Back cancels the dialog; clearing the field here keeps showProgressDialog
					// able to show a new one afterwards.
					mDialog = null;
				}
			});
			mDialog.show();
		}
	}

	/**
	 * The title bar's back action sends the same data-changed broadcast as the system back key
	 * before closing.
	 */
	@Override
	public void LeftAction(View v) {
		sendDataChangedBroast();
		finish();
	}

	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(reciver);
		super.onDestroy();
	}
}
