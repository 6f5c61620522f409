/*
 * Lets the user write text with inline face images, attach pictures, and upload both as one
 * multipart request to one of several server endpoints. initView reads mode flags from intent
 * extras and shared preferences, sets the picture limit and fills the preview grid from the static
 * Pictures cache. A tap on the publish button checks similar flags to pick the upload method.
 * Uploads run on a new background thread: resized copies go into Pictures.uploadAddrs first, and
 * progress and errors reach the UI thread as MyHandler messages. On success the screen broadcasts
 * or returns a built model and finishes, and onDestroy clears the shared flags and cache once
 * finishing.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.ZzjgPersonalCricleActivity;
import com.dorvonor.china.jstx.adapter.FaceAdapter;
import com.dorvonor.china.jstx.adapter.FacePageAdeapter;
import com.dorvonor.china.jstx.adapter.IDCardPreviewAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.ManagerReplayFileModel;
import com.dorvonor.china.jstx.model.ManagerReplayModel;
import com.dorvonor.china.jstx.model.PartnerCircleModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.ReportModel;
import com.dorvonor.china.jstx.model.UserReplayModel;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CirclePageIndicator;
import com.dorvonor.china.jstx.view.NoScrollGridView;
import com.dorvonor.china.jstx.view.SelectPicture;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishImage extends NBActivity1 implements OnClickListener {

	/**
	 * Message codes for MyHandler. Code 0 is never sent from this class itself; the handler is
	 * passed to IDCardPreviewAdapter when that adapter is built.
	 */
	private static final int DISMISS_LOADING = 32;
	private Button mPublishButton;
	private static final int SHOW_LOADING = 31;
	private static final int ERROR_DISMISS_LOADING = 33;
	private ProgressDialog loading;
	private IDCardPreviewAdapter adapter;
	private NoScrollGridView picture_preview_list;
	private RadioGroup mRadioGroup;
	private RadioButton mRadioAll;
	private RadioButton mRadioAllow;
	private RelativeLayout baiban_imge;
	/**
	 * Request code matched in onActivityResult. An OK camera result appends the path that
	 * mTXDCallBack last stored.
	 */
	public static final int GET_PHOTO_FROM_CAMERA = 0;
	/**
	 * Read once when the activity is constructed; here it is only printed in onCreate.
	 */
	private UserVo mUserVo = AppApplication.getIUserVo();
	private String publishUserId;
	private String publishType;
	private String publishUserName;
	private String saveDir = Environment.getExternalStorageDirectory() + File.separator + "rndchina" + File.separator + "jstx" + File.separator + "picture" + File.separator;
	/**
	 * 3 in comment mode, otherwise 9. The same value goes to both SelectPicture and the preview
	 * adapter, so the picker and the grid enforce one limit.
	 */
	private int maxPicNum;
	private EditText mPublishText;
	/**
	 * Set by the SelectPicture callback. It is added to Pictures.addrs only when the camera
	 * returns RESULT_OK.
	 */
	private String path;
	private SelectPicture mSelectPicture;
	private SelectPicture.TXDCallBack mTXDCallBack;
	private ArrayList<String> circleIdList;
	private String blocNo;
	private String fmId;
	private String replyUserId;
	private String pId;
	private int replyType;
	/**
	 * Stays empty until a row is picked in the report-type popup. privReportWork refuses to upload
	 * while it is empty.
	 */
	private String typeId = "";
	/**
	 * Set to "camera" or "local" by onActivityResult and kept afterwards. loadPictures calls
	 * adapter.loading() only for "camera".
	 */
	private String imageFrom;
	private String reportwork;
	private String tv_talk;
	private String manager_replay_img;
	private String transactionId;
	private String replayLocation;
	private String title;
	private TextView mChooseType;
	/**
	 * Holds one map per report type, with the single key "typeName" for SimpleAdapter. It is
	 * index-aligned with modellist, so a tapped row position picks the matching ReportModel.
	 */
	private ArrayList<WeakHashMap<String, String>> list;
	private PopupWindow pw;
	private String reportid;
	private String personalNo;
	private ArrayList<ReportModel> modellist;
	private SimpleAdapter adapter2;
	private RelativeLayout mRelatType;
	private ArrayList<ManagerReplayFileModel> replayFileList;
	private ArrayList<String> fileUrl;
	private TextView tv_client;
	private View face_ll;
	private ImageView img_emoji;
	/**
	 * Index of the visible face page, kept current by the indicator. Multiplied by
	 * AppApplication.NUM, it turns a cell position into an index in the face map.
	 */
	private int mCurrentPage;
	/**
	 * Face map keys copied in iteration order. A cell index looks up both this list and the map's
	 * values array, so the two line up only while the map iterates keys and values in the same
	 * order.
	 */
	private ArrayList<String> mFaceMapKeys;
	private ViewPager mFaceViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_image);
		System.out.println(mUserVo);
		// initView does every view lookup, listener setup and intent read. Nothing is drawn before
		// it returns.
		initView();

	}

	/**
	 * The pager adapter takes the six prebuilt grid pages. The page listener is registered on the
	 * indicator, and onPageSelected records the page so face taps can compute their absolute
	 * index.
	 */
	private void initFacePage(List<View> lv) {
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initView() {
		findViewById();
		setOnListener();
		// The picker reports the file path the camera will write to. That path is kept until
		// onActivityResult reads it.
		mTXDCallBack = new SelectPicture.TXDCallBack() {

			@Override
			public void callBack(String path) {
				PublishImage.this.path = path;

			}
		};

		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		List<View> lv = new ArrayList<View>();
		Set<String> keySet = AppApplication.getInstance().getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		// A fixed six pages. getGridView(i) gives each page a FaceAdapter for page i.
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}
		initFacePage(lv);

		// A preference value of "1" or "2" selects one of the two manager-reply modes. It is
		// cleared in onDestroy so it does not leak into the next screen.
		manager_replay_img = SharedPrefereceHelper.getString("Manager_replay_img", "");
		fmId = getIntent().getStringExtra("fmId");
		replyUserId = getIntent().getStringExtra("replyUserId");
		transactionId = getIntent().getStringExtra("transactionId");
		pId = getIntent().getStringExtra("pId");
		replyType = getIntent().getIntExtra("replyType", 0);
		publishUserId = getIntent().getStringExtra("PublishUserId");
		publishUserName = getIntent().getStringExtra("PublishUserName");
		tv_talk = getIntent().getStringExtra("tv_talk");
		reportwork = getIntent().getStringExtra("reportwork");
		replayLocation = getIntent().getStringExtra("replayLocation");
		publishType = getIntent().getStringExtra("publishType");

		// Comment publishing allows at most 3 pictures; every other mode allows 9.
		if (publishType != null && "comment".equals(publishType)) {
			maxPicNum = 3;
		} else {
			maxPicNum = 9;
		}
		// Report mode ("1") hides the audience radios, keeps the type row and stores the flag in
		// preferences, where onDestroy clears it. Any other value hides the type row and shows the
		// emoji button.
		if (!"1".equals(reportwork)) {
			mRelatType.setVisibility(View.GONE);
			tv_client.setText("发表图片");
			img_emoji.setVisibility(View.VISIBLE);
		} else {
			SharedPrefereceHelper.putString("reportwork", "1");
			mRadioGroup.setVisibility(View.GONE);
			mPublishText.setHint("");
			tv_client.setText("汇报");
		}

		mSelectPicture = new SelectPicture(this, R.style.dialog_style_01, mTXDCallBack, maxPicNum);
		adapter = new IDCardPreviewAdapter(this, handler, maxPicNum);
		// First match wins: manager reply "1", then "2", then tv_talk, then a reply target (fmId
		// plus replyUserId). The fallback here is loading(), while loadPictures falls back to
		// loading1() unless the last picture came from the camera.
		if (!Tool.isEmpty(manager_replay_img) && "1".equals(manager_replay_img)) {
			adapter.loading1();
		} else if (!Tool.isEmpty(manager_replay_img) && "2".equals(manager_replay_img)) {
			adapter.loading2();
		} else if (!Tool.isEmpty(tv_talk) && "1".equals(tv_talk)) {
			adapter.loading1();
		} else if (!Tool.isEmpty(fmId) && !Tool.isEmpty(replyUserId)) {
			adapter.loading1();
		} else {
			adapter.loading();

		}
		picture_preview_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		picture_preview_list.setAdapter(adapter);
		picture_preview_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap at index Pictures.bmps.size(), one past the last bitmap, opens the picker
				// dialog. With two pictures loaded, positions 0 and 1 open PhotoPreview and
				// position 2 opens the picker.
				if (position == Pictures.bmps.size()) {
					mSelectPicture.show();
				} else {
					Intent intent = new Intent(PublishImage.this, PhotoPreview.class);
					intent.putExtra("position", position);
					startActivity(intent);
				}

			}
		});

		// Checking the restricted-audience radio opens the chooser with request code 10. Checking
		// the other one clears val, and criclePic then sends all=1 instead of users.
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == mRadioAllow.getId()) {
					Intent intent = new Intent(PublishImage.this, ZzjgPersonalCricleActivity.class);

					startActivityForResult(intent, 10);
				} else {
					val = "";
				}
			}
		});

		// This listener and the two on mRadioAllow reopen the chooser when the user taps a radio
		// that is already selected. They pass the current val through the "isSelected" preference.
		mRadioGroup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRadioAllow.isSelected()) {
					Intent intent = new Intent(PublishImage.this, ZzjgPersonalCricleActivity.class);
					SharedPrefereceHelper.putString("isSelected", val);
					startActivityForResult(intent, 10);
				}
			}
		});

		mRadioAllow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRadioAllow.isSelected()) {
					Intent intent = new Intent(PublishImage.this, ZzjgPersonalCricleActivity.class);
					SharedPrefereceHelper.putString("isSelected", val);
					startActivityForResult(intent, 10);
				}
			}
		});

		// A touch listener runs before the button's own click handling, so at ACTION_UP isChecked
		// still shows the state from before this tap. The chooser therefore reopens only on a
		// re-tap, and the first tap is left to onCheckedChanged. Returning false lets normal
		// checking go on.
		mRadioAllow.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (mRadioAllow.isChecked()) {
						Intent intent = new Intent(PublishImage.this, ZzjgPersonalCricleActivity.class);
						SharedPrefereceHelper.putString("isSelected", val);
						startActivityForResult(intent, 10);
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Builds one face page of 7 columns. Positions below AppApplication.NUM insert faces; position
	 * NUM is the delete key.
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// Swallowing ACTION_MOVE stops the grid from scrolling inside the page, so horizontal
		// swipes change pages instead.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The cell at position NUM acts as a delete key. When the character before the caret
				// is ']' and a '[' comes before it, it removes everything from the nearest '[' to the
				// caret, so a whole face token goes at once. Otherwise it removes one character.
				// With the caret at 0 it does nothing.
				if (position == AppApplication.NUM) {
					int selection = mPublishText.getSelectionStart();
					String text = mPublishText.getText().toString();
					if (selection > 0) {
						String text2 = text.substring(selection - 1, selection);
						int start = text.lastIndexOf("[", selection - 1);
						// Example: with "ab[smile]" and the caret at 9, text2 is "]" and the
						// search from index 8 finds '[' at 2. Deleting 2..9 leaves "ab".
						if ("]".equals(text2) && start >= 0) {
							mPublishText.getText().delete(start, selection);
						} else {
							mPublishText.getText().delete(selection - 1, selection);
						}
					}
				} else {
					// Each page holds NUM faces plus the delete cell, so the page stride is NUM.
					// Cell 3 on page 2 maps to face 2*NUM+3.
					int count = mCurrentPage * AppApplication.NUM + position;
					Bitmap bitmap = null;
					try {
						// An index past the last face, such as a blank cell on the final page,
						// throws here. The catch returns, so the tap does nothing.
						bitmap = BitmapFactory.decodeResource(getResources(), (Integer) AppApplication.getInstance().getFaceMap().values().toArray()[count]);
					} catch (Exception e) {
						return;
					}
					if (bitmap != null) {

						// The face is forced to 40 by 40 pixels whatever its shape. An 80x60
						// source gets widthScale 0.5 and heightScale about 0.667.
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						int newHeight = 40;
						int newWidth = 40;
						float heightScale = newHeight / (float) rawHeigh;
						float widthScale = newWidth / (float) rawWidth;
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(PublishImage.this, newBitmap);
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(emojiStr);
						// The span covers the key from its first '[' to its first ']' inclusive.
						// The bracketed key text stays in the Editable, so getText().toString()
						// uploads the token, not the image. The face is appended at the end, not
						// at the caret.
						spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						mPublishText.append(spannableString);

					} else {
						// When the resource does not decode, the key is inserted as plain text at
						// the caret and the caret moves to just after it. Runs of two or more '@'
						// in the existing text are first collapsed to one.
						String oris = mPublishText.getText().toString();
						String ori = oris.replaceAll("\\@@{1,}", "@");
						int index = mPublishText.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						mPublishText.setText(stringBuilder.toString());
						mPublishText.setSelection(index + mFaceMapKeys.get(count).length());
					}
				}
			}

		});
		return gv;
	}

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
	 * Looks up all views, starts the report-type request and hides the audience radios when
	 * reply_img is "1". It also creates the input-method manager that onResume and onClick use.
	 */
	private void findViewById() {

		mPublishText = (EditText) findViewById(R.id.mPublishText);
		// Tapping the text field closes the face panel and unselects the emoji button, so the
		// keyboard and the panel do not both show.
		mPublishText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				face_ll.setVisibility(View.GONE);
				img_emoji.setSelected(false);

			}
		});

		mPublishText.setFocusable(true);
		mPublishText.setFocusableInTouchMode(true);
		mPublishText.requestFocus();

		input = (InputMethodManager) mPublishText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard request waits 500 ms on a timer thread because during onCreate the field is
		// not yet attached to a window and cannot take input.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				input.showSoftInput(mPublishText, 0);
			}
		}, 500);
		tv_client = (TextView) findViewById(R.id.client);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		baiban_imge = (RelativeLayout) findViewById(R.id.baiban_imge);
		mPublishButton = (Button) findViewById(R.id.mPublishButton);
		picture_preview_list = (NoScrollGridView) findViewById(R.id.picture_preview_list);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		mRadioAll = (RadioButton) findViewById(R.id.radio_all);
		mRadioAllow = (RadioButton) findViewById(R.id.radio_allow);
		mChooseType = (TextView) findViewById(R.id.choose_type);
		mRelatType = (RelativeLayout) findViewById(R.id.relat_type);
		face_ll = findViewById(R.id.face_ll);
		img_emoji = (ImageView) findViewById(R.id.img_emoji);
		// The request starts here so the types can arrive before the user opens the popup. The
		// reply is handled in parseResponse.
		GetReportType();
		String reply_img = getIntent().getStringExtra("reply_img");
		if (!Tool.isEmpty(reply_img) && "1".equals(reply_img)) {
			mRadioGroup.setVisibility(View.GONE);
		}
	}

	private void setOnListener() {
		mChooseType.setOnClickListener(this);
		mPublishButton.setOnClickListener(this);
		baiban_imge.setOnClickListener(this);
		img_emoji.setOnClickListener(this);
	}

	/**
	 * Holds the audience from the chooser's "Val" extra. Empty means everyone, and criclePic sends
	 * it as "users" only when the All radio is unchecked.
	 */
	private String val = "";
	/**
	 * Set in findViewById during onCreate, so it already exists when onResume first runs.
	 */
	private InputMethodManager input;

	/**
	 * The keyboard is asked for again each time the screen returns to the front, for example after
	 * picture preview.
	 */
	protected void onResume() {
		super.onResume();
		input.showSoftInput(mPublishText, 0);
	}

	/**
	 * The title bar's left action returns result code 90 with an empty intent, the same as the
	 * back key.
	 */
	@Override
	public void LeftAction(View v) {
		Intent intent = new Intent();
		setResult(90, intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// toggleSoftInput flips the keyboard in both branches. Opening the panel normally hides
		// the keyboard and closing it brings the keyboard back; isActive skips the flip when no
		// input connection is active.
		case R.id.img_emoji:
			if (face_ll.getVisibility() == View.VISIBLE) {
				face_ll.setVisibility(View.GONE);
				img_emoji.setSelected(false);
				if (input.isActive()) {
					input.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} else {
				if (input.isActive()) {
					input.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				face_ll.setVisibility(View.VISIBLE);
				img_emoji.setSelected(true);

			}
			break;
		case R.id.mPublishButton:
			// The upload methods block on the network, so they run off the UI thread and report
			// only through handler messages. Branch order: a reply target first, then manager
			// reply "1" and "2", then report mode, and last a circle post, which needs a stored
			// blocNo and otherwise sends message 90.
			new Thread() {
				@Override
				public void run() {

					// Must come first, since every upload branch below reads Pictures.uploadAddrs.
					saveToUploadAddrs();
					if (!Tool.isEmpty(fmId) && !Tool.isEmpty(replyUserId)) {
						replayPic();

					} else if (!Tool.isEmpty(manager_replay_img) && "1".equals(manager_replay_img)) {
						replyManagerIm();
					} else if (!Tool.isEmpty(manager_replay_img) && "2".equals(manager_replay_img)) {
						replyManagerIm1();
					} else if ("1".equals(reportwork)) {
						privReportWork();
					} else {
						blocNo = SharedPrefereceHelper.getString("blocNo", "");
						if (!Tool.isEmpty(blocNo)) {
							criclePic();
						} else {
							handler.sendEmptyMessage(90);
						}
					}
					super.run();
				}
			}.start();
			break;
		case R.id.baiban_imge:
			// The screen is captured to filePath, and the handwriting screen opens with that same
			// path.
			ScreenShot.shoot(this, filePath);

			Intent i = new Intent(this, HanDwritingActivity.class);
			i.putExtra("path", filePath);
			this.startActivity(i);
			break;
		case R.id.choose_type:
			showpopu();

			break;

		default:
			break;
		}
	}

	/**
	 * Runs on return from the picker, PhotoPreview or handwriting screens, so the preview grid
	 * shows the current Pictures cache.
	 */
	@Override
	protected void onRestart() {
		loadPictures();
		super.onRestart();
	}

	// Also run for a camera result, which arrives after onRestart.
	private void loadPictures() {
		// Same priority as in initView, but the fallback depends on imageFrom. Because imageFrom
		// is never reset, later restarts keep the choice from the last picker result.
		if (!Tool.isEmpty(manager_replay_img) && "1".equals(manager_replay_img)) {
			adapter.loading1();
		} else if (!Tool.isEmpty(manager_replay_img) && "2".equals(manager_replay_img)) {
			adapter.loading2();
		} else if (!Tool.isEmpty(tv_talk) && "1".equals(tv_talk)) {
			adapter.loading1();
		} else if (!Tool.isEmpty(fmId) && !Tool.isEmpty(replyUserId)) {
			adapter.loading1();
		} else if (imageFrom != null && "camera".equals(imageFrom)) {
			adapter.loading();
		} else {
			adapter.loading1();
		}
	}

	/**
	 * Builds a new popup on every tap, anchored under the type label. adapter2 is reused once
	 * created; if the type list has not arrived yet, the list view stays empty.
	 */
	@SuppressLint("NewApi")
	public void showpopu() {
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View contentView = inflater.inflate(R.layout.priv_report_type_layout, null);

		int winsize = getWindowManager().getDefaultDisplay().getWidth();
		pw = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pw.setContentView(contentView);
		// A transparent background drawable is set because PopupWindow on older Android releases
		// needs one for outside touches to dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		pw.setBackgroundDrawable(dw);
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.showAsDropDown(findViewById(R.id.choose_type));
		ListView mReportListview = (ListView) contentView.findViewById(R.id.report_listview);
		if (adapter2 != null) {
			mReportListview.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
		} else if (list != null) {
			adapter2 = new SimpleAdapter(getApplicationContext(), list, R.layout.reportwork_item, new String[] { "typeName" }, new int[] { R.id.reportName });
			mReportListview.setAdapter(adapter2);
		}

		mReportListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row position indexes modellist directly, because list and modellist are
				// built in the same order.
				ReportModel model = modellist.get(position);

				typeId = model.getTypeId();

				mChooseType.setText(model.getTypeName());
				pw.dismiss();

			}

		});
	}

	/**
	 * Posts the stored personal number and bloc number, both empty when not saved. The JSON reply
	 * comes back through parseResponse.
	 */
	private void GetReportType() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
		data.put("blocNo", SharedPrefereceHelper.getString("blocNo", ""));

		NBRequest1 nbRequest = new NBRequest1();
		nbRequest.sendRequest(m_handler, "/app/picreport/allType.htk", data, "POST", "JSON");
	}

	/**
	 * On success each element of "data" becomes a ReportModel through Gson. list and modellist are
	 * replaced, not appended to, so a repeated response does not duplicate rows. A JSONException
	 * partway through leaves the lists with the rows parsed so far.
	 */
	@Override
	public void parseResponse(NBRequest1 request) {
		super.parseResponse(request);
		JSONObject object;
		try {
			object = request.getJSONObject();
			if (object.optBoolean("success")) {
				JSONArray array = object.getJSONArray("data");
				list = new ArrayList<WeakHashMap<String, String>>();
				modellist = new ArrayList<ReportModel>();
				for (int i = 0; i < array.length(); i++) {
					WeakHashMap<String, String> map = new WeakHashMap<String, String>();
					JSONObject data = array.getJSONObject(i);
					Gson gson = new Gson();
					ReportModel model = gson.fromJson(data.toString(), ReportModel.class);
					map.put("typeName", model.getTypeName());
					list.add(map);
					modellist.add(model);

				}
				if (object == null || !object.optBoolean("success")) {
					return;
				}
				JSONArray array1 = object.getJSONArray("data");
				list = new ArrayList<WeakHashMap<String, String>>();
				modellist = new ArrayList<ReportModel>();
				for (int i = 0; i < array1.length(); i++) {
					WeakHashMap<String, String> map = new WeakHashMap<String, String>();
					JSONObject data = array1.getJSONObject(i);
					Gson gson = new Gson();
					ReportModel model = gson.fromJson(data.toString(), ReportModel.class);
					map.put("typeName", model.getTypeName());
					list.add(map);
					modellist.add(model);

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created during activity construction on the main thread, so every message is handled on the
	 * UI thread. Once the activity is no longer strongly reachable, messages are dropped.
	 */
	class MyHandler extends Handler {
		WeakReference<Activity> mActivityReference;

		MyHandler(Activity activity) {
			mActivityReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity activity = mActivityReference.get();
			if (activity != null) {
				switch (msg.what) {
				case 0:
					PublishImage.this.adapter.notifyDataSetChanged();
					break;
				case SHOW_LOADING:
					// Neither indeterminate nor cancelable, so the dialog stays until a DISMISS or
					// ERROR_DISMISS message arrives.
					loading = ProgressDialog.show(PublishImage.this, null, "上传中...", false, false);
					break;
				case ERROR_DISMISS_LOADING:
					// Dismissing is guarded, so an error that arrives before SHOW_LOADING was
					// handled does not fail on a null dialog.
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					Toast.makeText(PublishImage.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case DISMISS_LOADING:
					if (loading != null && loading.isShowing()) {
						loading.dismiss();
					}
					break;
				case CONTENT_ISNULL:
					Toast.makeText(PublishImage.this, "汇报内容不能为空！", Toast.LENGTH_SHORT).show();
					break;
				case REPORTTYPE_ISNULL:
					Toast.makeText(PublishImage.this, "汇报类型不能为空！", Toast.LENGTH_SHORT).show();
					break;
				case 90:
					showToast("请先加入企业才能发布消息");
					break;
				}
				super.handleMessage(msg);
			}
		}
	}

	private Handler handler = new MyHandler(this);
	private static final int CONTENT_ISNULL = 34;
	private static final int REPORTTYPE_ISNULL = 35;

	/**
	 * Same result as LeftAction: code 90 with an empty intent.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(90, intent);
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// These preference flags and the static Pictures cache are shared across screens, so they
		// are reset here. That way the next screen starts without this screen's mode or pictures.
		// A screen destroyed only to be recreated, as on rotation, keeps its mode and pictures.
		if (isFinishing()) {
			SharedPrefereceHelper.putString("tv_talk", "");
			SharedPrefereceHelper.putString("reportwork", "");
			SharedPrefereceHelper.putString("Manager_replay_img", "");
			Pictures.clearCache();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 only records a local pick and stops the picker's service; onRestart then
		// refreshes the grid. Request 10 reads "Val", and an empty value checks the All radio, so
		// backing out of the chooser leaves everyone as the audience.
		switch (requestCode) {
		case GET_PHOTO_FROM_CAMERA:
			SharedPrefereceHelper.putString("IsFour", "false");
			imageFrom = "camera";
			if (SelectPicture.localservice != null) {
				stopService(SelectPicture.localservice);
			}
			if (resultCode == RESULT_OK) {
				// The camera writes no thumbnail list itself, so the stored path is appended to
				// the shared address list and the grid reloads at once.
				Pictures.addrs.add(path);
				loadPictures();
			}
			break;
		case 1:
			SharedPrefereceHelper.putString("IsFour", "false");
			imageFrom = "local";
			if (SelectPicture.localservice != null) {
				stopService(SelectPicture.localservice);
			}
			break;
		case 10:
			val = data.getStringExtra("Val");
			if (TextUtils.isEmpty(val)) {
				mRadioAll.setChecked(true);
			}
			break;
		case 11:
			circleIdList = data.getStringArrayListExtra("circleIds");
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fields sent: userid, then either all=1 or users=val, the trimmed content, bloc, and one file
	 * part per upload address. On code "0" it builds a PartnerCircleModel from "body", broadcasts
	 * it as "PartnerCircleMsg" and finishes.
	 */
	private void criclePic() {
		try {
			handler.sendEmptyMessage(SHOW_LOADING);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			entity.addPart("userid", new StringBody(SharedPrefereceHelper.getString("userid", ""), Charset.forName("UTF-8")));
			if (mRadioAll.isChecked()) {
				entity.addPart("all", new StringBody("1", Charset.forName("UTF-8")));
			} else {
				entity.addPart("users", new StringBody(val, Charset.forName("UTF-8")));
			}
			entity.addPart("content", new StringBody(mPublishText.getText().toString().trim(), Charset.forName("UTF-8")));
			entity.addPart("bloc", new StringBody(blocNo, Charset.forName("UTF-8")));

			int position = 0;
			for (String path : Pictures.uploadAddrs) {

				// Parts are numbered in upload order: picture0, picture1 and so on.
				entity.addPart("picture" + (position++), new FileBody(new File(path)));

			}

			// A false return from post shows the network-error toast. A true return with a code
			// other than "0" shows the server's "message" text.
			if (HttpTools.post("partner/publishNew.ctl", entity)) {
				handler.sendEmptyMessage(DISMISS_LOADING);
				String code = HttpTools.getJsonResponse().optString("code");
				JSONObject body = HttpTools.getJsonResponse().optJSONObject("body");
				if ("0".equals(code)) {
					PartnerCircleModel pcm = new PartnerCircleModel();
					pcm.setFmId(body.optString("id"));
					pcm.setUserId(body.optString("userId"));
					pcm.setUserName(AppApplication.getIUserVo().getUserNickName());
					String userIcon = AppApplication.getIUserVo().getUserIcon();
					if (!Tool.isEmpty(userIcon)) {
						// Only the last path segment of the icon is kept; "a/b/c.png" becomes
						// "c.png".
						String[] split = userIcon.split("/");
						pcm.setUserIconUrl(split[split.length - 1]);
					}
					pcm.setUserContent(body.optString("content"));
					// createTime gets a fixed display label, while the server's createTime goes
					// into userSendTime.
					pcm.setCreateTime("1分钟前");
					pcm.setUserSendTime(body.optString("createTime"));
					ArrayList<String> imageUrlList = new ArrayList<String>();
					String imageUrl = body.optString("imageUrl");
					// imageUrl is a comma-separated list: "x.jpg,y.jpg" gives two entries, and an
					// empty string gives an empty list.
					if (!"".equals(imageUrl)) {
						String[] imgUrl = imageUrl.split(",");
						for (String url : imgUrl) {
							imageUrlList.add(url);
						}
					}
					pcm.setUserImageUrlList(imageUrlList);
					ArrayList<UserReplayModel> userReplayList = new ArrayList<UserReplayModel>();
					pcm.setUserReplayList(userReplayList);
					pcm.setUserPraised("");
					// Set to "0" here and "1" in replayPic, so readers of this preference can tell
					// which path published last.
					SharedPrefereceHelper.putString("picfromreply", "0");

					Intent intent = new Intent();
					intent.setAction("PartnerCircleMsg");
					intent.putExtra("PartnerCircleModel", pcm);
					sendBroadcast(intent);
					Pictures.act_bool = true;
					finish();

				} else {
					String message = HttpTools.getJsonResponse().optString("message");
					Message msg = handler.obtainMessage(ERROR_DISMISS_LOADING, message);
					handler.sendMessage(msg);
				}

			} else {
				String message = "网络异常";
				Message msg = handler.obtainMessage(ERROR_DISMISS_LOADING, message);
				handler.sendMessage(msg);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This must run before any upload method, because all of them read Pictures.uploadAddrs. The
	 * list is cleared first so repeated taps do not pile up entries. A path with no '.' after its
	 * last '/' keeps its whole file name. If a thumbnail fails, it is left out, so
	 * uploadAddrs can be shorter than addrs.
	 */
	private void saveToUploadAddrs() {
		int imageNum = Pictures.addrs.size();
		Pictures.uploadAddrs.clear();
		for (int i = 0; i < imageNum; i++) {
			String path = Pictures.addrs.get(i);
			// The name is cut at the last '.' only if it comes after the last '/'.
			// "/sd/a.b/photo.jpg" gives "photo", and "/sd/a.b/photo" gives "photo" as well. The
			// "_i" suffix keeps two sources with the same name from sharing one cache file.
			int dot = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length();
			String cacheImage = FileUtils.FILE_CACHE_DIR + path.substring(path.lastIndexOf("/") + 1, dot) + "_" + i;
			try {
				Pictures.ratioAndGenThumb(Pictures.addrs.get(i), cacheImage, 1000.0F, 1000.0F);
				Pictures.uploadAddrs.add(cacheImage);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the comment with fmId, replyUserId and pId, and reads the created comment from the
	 * "message" object. On code "0" the reply model is broadcast and also returned as the activity
	 * result before finishing.
	 */
	private void replayPic() {
		try {
			handler.sendEmptyMessage(SHOW_LOADING);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("userid", new StringBody(SharedPrefereceHelper.getString("userid", ""), Charset.forName("UTF-8")));
			entity.addPart("content", new StringBody(mPublishText.getText().toString().trim(), Charset.forName("UTF-8")));
			entity.addPart("fmId", new StringBody(fmId, Charset.forName("UTF-8")));
			entity.addPart("replyUserId", new StringBody(replyUserId, Charset.forName("UTF-8")));
			entity.addPart("pId", new StringBody(pId, Charset.forName("UTF-8")));
			int position = 0;
			for (int i = 0; i < Pictures.uploadAddrs.size(); i++) {
				String path = Pictures.uploadAddrs.get(i);
				entity.addPart("picture" + (position++), new FileBody(new File(path)));

			}
			if (HttpTools.post("partner/commentFootprintMsg.ctl", entity)) {
				handler.sendEmptyMessage(DISMISS_LOADING);
				String code = HttpTools.getJsonResponse().optString("code");
				JSONObject body = HttpTools.getJsonResponse().optJSONObject("message");
				if ("0".equals(code)) {
					UserReplayModel urm = new UserReplayModel();
					// replyType 0 makes a top-level comment: empty pId, with the current user as
					// both publisher and reply user. Type 4 keeps pId and the original publisher
					// from the intent extras. Other values set only the image list.
					switch (replyType) {
					case 0:
						urm.setId(body.optString("id"));
						urm.setpId("");
						urm.setContent(mPublishText.getText().toString().trim());
						urm.setPublishUserId(SharedPrefereceHelper.getString("userid", ""));
						urm.setPublishUserName(SharedPrefereceHelper.getString("userNickName", ""));
						urm.setReplyUserId(SharedPrefereceHelper.getString("userid", ""));
						urm.setReplyUserName(SharedPrefereceHelper.getString("userNickName", ""));

						break;

					case 4:
						urm.setId(body.optString("id"));
						urm.setpId(pId);
						urm.setContent(mPublishText.getText().toString().trim());
						urm.setPublishUserId(publishUserId);
						urm.setPublishUserName(publishUserName);
						urm.setReplyUserId(SharedPrefereceHelper.getString("userid", ""));
						urm.setReplyUserName(SharedPrefereceHelper.getString("userNickName", ""));

						break;
					}
					ArrayList<String> imageUrlList = new ArrayList<String>();
					String imageUrl = body.optString("imageUrl");
					if (!"".equals(imageUrl)) {
						String[] imgUrl = imageUrl.split(",");
						for (String url : imgUrl) {
							imageUrlList.add(url);
						}
					}
					urm.setReplayImgUrlList(imageUrlList);

					Intent intent = new Intent();
					intent.setAction("PartnerCircleMsg");
					intent.putExtra("PartnerCircleModel", urm);
					SharedPrefereceHelper.putString("picfromreply", "1");
					// A replayLocation of "activity" adds reload=true to the same intent that is
					// broadcast and returned.
					if (!Tool.isEmpty(replayLocation) && "activity".equals(replayLocation)) {
						intent.putExtra("reload", true);
					}
					sendBroadcast(intent);
					setResult(RESULT_OK, intent);
					Pictures.act_bool = true;
					finish();

				} else {
					String message = HttpTools.getJsonResponse().optString("message");
					Message msg = handler.obtainMessage(ERROR_DISMISS_LOADING, message);
					handler.sendMessage(msg);
				}

			} else {
				String message = "网络异常";
				Message msg = handler.obtainMessage(ERROR_DISMISS_LOADING, message);
				handler.sendMessage(msg);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Manager reply for a transaction. Every picture uses the same part name "filePic", and an
	 * empty "file" part is always added. When the ReplyName preference is "1", commentReplyName
	 * carries the stored publishName; ReplyName is reset after a successful upload.
	 */
	private void replyManagerIm() {
		try {
			handler.sendEmptyMessage(SHOW_LOADING);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("comment", new StringBody(mPublishText.getText().toString().trim(), Charset.forName("UTF-8")));
			entity.addPart("personalNo", new StringBody(SharedPrefereceHelper.getString("userAisinNum", ""), Charset.forName("UTF-8")));
			entity.addPart("transactionId", new StringBody(transactionId, Charset.forName("UTF-8")));
			if (SharedPrefereceHelper.getString("ReplyName", "").equals("1")) {
				entity.addPart("commentReplyName", new StringBody(SharedPrefereceHelper.getString("publishName", ""), Charset.forName("UTF-8")));
			}
			for (String path : Pictures.uploadAddrs) {

				entity.addPart("filePic", new FileBody(new File(path)));

			}
			entity.addPart("file", new StringBody("", Charset.forName("UTF-8")));
			if (!HttpTools.post1("/app/transaction/commentSave.htk", entity)) {
				handler.sendMessage(handler.obtainMessage(ERROR_DISMISS_LOADING, "网络异常"));
			} else if (!HttpTools.getJsonResponse().optBoolean("success")) {
				handler.sendMessage(handler.obtainMessage(ERROR_DISMISS_LOADING, "提交失败"));
			} else {
				handler.sendEmptyMessage(DISMISS_LOADING);
				if (HttpTools.getJsonResponse().optBoolean("success")) {
					try {
						// The created comment is under "o". Each field is copied only when
						// present, so missing keys leave the model's defaults.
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
						if (data.has("commentReplyName")) {
							replayModel.setCommentReplyName(data.getString("commentReplyName"));
						}
						if (data.has("files")) {
							JSONArray files = data.getJSONArray("files");
							// The file lists are replaced only when "files" is non-empty. fileUrl
							// collects each file's id, in the same order as replayFileList.
							if (files.length() > 0) {
								replayFileList = new ArrayList<ManagerReplayFileModel>();
								fileUrl = new ArrayList<String>();
								for (int k = 0; k < files.length(); k++) {
									JSONObject filesdata = files.getJSONObject(k);
									Gson gson = new Gson();
									ManagerReplayFileModel ReplayFileModel = gson.fromJson(filesdata.toString(), ManagerReplayFileModel.class);
									replayFileList.add(ReplayFileModel);
									fileUrl.add(ReplayFileModel.getFileId());
								}
								replayModel.setReplayFileModel(replayFileList);
								replayModel.setReplayFileUrl(fileUrl);

							}
						}
						SharedPrefereceHelper.putString("ReplyName", "");

						Intent intent = new Intent();
						intent.putExtra("ManagerReplyImg", replayModel);

						setResult(RESULT_OK, intent);
						Pictures.act_bool = true;
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as replyManagerIm for a plan task: it sends taskId instead of transactionId, posts
	 * to the planTask endpoint, reads the comment from "result" and takes the commenter's name
	 * from "name".
	 */
	private void replyManagerIm1() {
		try {
			handler.sendEmptyMessage(SHOW_LOADING);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("comment", new StringBody(mPublishText.getText().toString().trim(), Charset.forName("UTF-8")));
			entity.addPart("personalNo", new StringBody(SharedPrefereceHelper.getString("userAisinNum", ""), Charset.forName("UTF-8")));
			entity.addPart("taskId", new StringBody(transactionId, Charset.forName("UTF-8")));
			if (SharedPrefereceHelper.getString("ReplyName", "").equals("1")) {
				entity.addPart("commentReplyName", new StringBody(SharedPrefereceHelper.getString("publishName", ""), Charset.forName("UTF-8")));
			}
			for (String path : Pictures.uploadAddrs) {

				entity.addPart("filePic", new FileBody(new File(path)));

			}
			entity.addPart("file", new StringBody("", Charset.forName("UTF-8")));
			if (!HttpTools.post1("/app/planTask/saveComment.htk", entity)) {
				handler.sendMessage(handler.obtainMessage(ERROR_DISMISS_LOADING, "网络异常"));
			} else if (!HttpTools.getJsonResponse().optBoolean("success")) {
				handler.sendMessage(handler.obtainMessage(ERROR_DISMISS_LOADING, "提交失败"));
			} else {
				handler.sendEmptyMessage(DISMISS_LOADING);
				if (HttpTools.getJsonResponse().optBoolean("success")) {
					try {
						JSONObject data = HttpTools.getJsonResponse().getJSONObject("result");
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
						if (data.has("name")) {
							replayModel.setCommentName(data.getString("name"));
						}
						if (data.has("commentReplyName")) {
							replayModel.setCommentReplyName(data.getString("commentReplyName"));
						}
						if (data.has("files")) {
							JSONArray files = data.getJSONArray("files");
							if (files.length() > 0) {
								replayFileList = new ArrayList<ManagerReplayFileModel>();
								fileUrl = new ArrayList<String>();
								for (int k = 0; k < files.length(); k++) {
									JSONObject filesdata = files.getJSONObject(k);
									Gson gson = new Gson();
									ManagerReplayFileModel ReplayFileModel = gson.fromJson(filesdata.toString(), ManagerReplayFileModel.class);
									replayFileList.add(ReplayFileModel);
									fileUrl.add(ReplayFileModel.getFileId());
								}
								replayModel.setReplayFileModel(replayFileList);
								replayModel.setReplayFileUrl(fileUrl);

							}
						}
						SharedPrefereceHelper.putString("ReplyName", "");

						Intent intent = new Intent();
						intent.putExtra("ManagerReplyImg", replayModel);

						setResult(RESULT_OK, intent);
						Pictures.act_bool = true;
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One fixed capture path, overwritten by every whiteboard tap.
	 */
	public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";

	/**
	 * The report type is checked before the content, so a missing type is reported first. Content
	 * is sent untrimmed and only has to be non-empty. Picture parts are named pic0, pic1 and so
	 * on.
	 */
	private void privReportWork() {
		try {
			if (!"".equals(typeId) && typeId != null) {
				if (!"".equals(mPublishText.getText().toString()) && mPublishText.getText().toString() != null) {
					handler.sendEmptyMessage(SHOW_LOADING);
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					entity.addPart("typeId", new StringBody(typeId, Charset.forName("UTF-8")));
					entity.addPart("personalNo", new StringBody(SharedPrefereceHelper.getString("userAisinNum", ""), Charset.forName("UTF-8")));
					entity.addPart("content", new StringBody(mPublishText.getText().toString(), Charset.forName("UTF-8")));

					for (int i = 0; i < Pictures.uploadAddrs.size(); i++) {
						entity.addPart("pic" + i, new FileBody(new File(Pictures.uploadAddrs.get(i))));
					}
					if (!HttpTools.post1("/app/picreport/save.htk", entity)) {
						handler.sendMessage(handler.obtainMessage(ERROR_DISMISS_LOADING, "网络异常"));
					} else if (!HttpTools.getJsonResponse().optBoolean("success")) {
						handler.sendMessage(handler.obtainMessage(ERROR_DISMISS_LOADING, "提交失败"));
					} else {
						handler.sendEmptyMessage(DISMISS_LOADING);
						boolean success = HttpTools.getJsonResponse().optBoolean("success");
						JSONObject jsonObject = HttpTools.getJsonResponse();
						if (success) {
							try {
								Object object = jsonObject.get("msg");
								Object object2 = jsonObject.get("o");

								// "msg" becomes the report id and "o" the personal number. If
								// reading either throws, the earlier values are kept: null on the
								// first upload.
								reportid = object.toString();
								personalNo = object2.toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							long currentTime = System.currentTimeMillis();

							Intent intent = new Intent();
							intent.putExtra("msg", reportid);
							intent.putExtra("personalNo", personalNo);
							// Returned together with the report id and personal number: a
							// "reportwork" marker and the upload's millisecond timestamp.
							intent.putExtra("isweektable", "reportwork");
							intent.putExtra("currentTime", currentTime);

							setResult(RESULT_OK, intent);
							finish();
						}

					}
				} else {
					handler.sendEmptyMessage(CONTENT_ISNULL);
				}

			} else {

				handler.sendEmptyMessage(REPORTTYPE_ISNULL);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
