/*
 * Lets the user compose a group share post made of text, emoji, compressed pictures and attached
 * files, then uploads it in one multipart request. The target groups come either from the
 * "groupId" extra, which hides the group picker, or from the result of the group selection screen.
 * Picture results arrive in onActivityResult under request codes 0 and 1; they are compressed into
 * compressAddress and appended to imageList, which the grid adapter shows. Chosen files go into
 * fileList, which the recycler shows. Publishing runs on a worker thread that reads circleIdList,
 * the text, imageList and fileList, and it deletes the compressed-picture directory only when the
 * server answers "success".
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.image.ImageUtil;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CircleSharePubPicAdapter;
import com.dorvonor.china.jstx.adapter.CommonRecyclerSimpleTypeAdapter;
import com.dorvonor.china.jstx.adapter.CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.tools.CommonUtil;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.DialogUtils.ClickCallBack;
import com.dorvonor.china.jstx.tools.FaceMapTools;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CirclePageIndicator;
import com.dorvonor.china.jstx.view.MyGridView;
import com.dorvonor.china.jstx.view.SelectPicture;
import com.dorvonor.china.jstx.view.SelectPicture.TXDCallBack;
import com.selnedor.afilechooser.FileChooserActivity2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class CircleSharePublishActivity extends NBActivity implements
		OnClickListener {
	private EditText edt_circleShare;
	private TextView tv_circleSelectNum;
	private CirclePageIndicator indicator;// 表情页指示圆点
	private ViewPager face_pager;
	private InputMethodManager input;
	/**
	 * Holds paths of the compressed copies inside compressAddress, not the user's originals, so
	 * deleting an entry from the grid deletes that copy from disk.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	private ArrayList<File> fileList = new ArrayList<File>();
	private CircleSharePubPicAdapter picAdapter;
	/**
	 * Set by the picture dialog's callback; the request-code-0 branch of onActivityResult reads it
	 * as the source photo to compress.
	 */
	private String path;
	/**
	 * Passed to the picture adapter on creation and on every changeData call; this class itself
	 * never puts entries into it.
	 */
	private HashMap<String, Bitmap> bitmapHashMap = new HashMap<String, Bitmap>();
	private SelectPicture mSelectPicture;
	private Button btn_file;
	private CommonRecyclerSimpleTypeAdapter fileAdapter;
	private View face_ll;
	private ImageView img_emoji;
	/**
	 * Stays null until groupId is given or the group screen returns ids; publishing is refused
	 * while it is null or empty.
	 */
	private ArrayList<String> circleIdList;
	private View linear_selectCircle;
	private ImageView img_pic;
	private ImageView img_file;
	/**
	 * Request codes 0 and 1 are already taken by the picture results handled in onActivityResult,
	 * so these two must differ from them.
	 */
	private static final int GET_SELECT_CIRCLEID = 11;
	private static final int GET_MORE_FILE_FROM_LOCAL = 12;
	private TXDCallBack mTXDCallBack;
	/**
	 * Ends with a separator so that generated photo names can be appended directly; the whole
	 * directory is removed after a successful publish.
	 */
	private String compressAddress = CommonUtil.getSDPath() + File.separator
			+ "CircleSharePic" + File.separator;
	private String groupId;// 为空时，显示选择群组
	private View rel_file;
	private int mCurrentPage;// 当前表情页
	private ViewPager mFaceViewPager;
	private ArrayList<String> mFaceMapKeys;// 表情图的key

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_share_publish);
		initView();
	}

	/**
	 * groupId must be read before findView, because findView decides from it whether the group
	 * picker is shown.
	 */
	private void initView() {
		groupId = getIntent().getStringExtra("groupId");
		findView();
		setInitFace();
		mTXDCallBack = new TXDCallBack() {

			@Override
			public void callBack(String returnPath) {
				path = returnPath;
			}
		};
		// The 9 here is only the first maximum; each later show first resets it to 9 minus the
		// pictures already chosen.
		mSelectPicture = new SelectPicture(this, R.style.dialog_style_01,
				mTXDCallBack, 9);
	}

	private void setInitFace() {
		new FaceMapTools(this, indicator, edt_circleShare, face_pager);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void findView() {
		btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("发表");
		TextView title = (TextView) findViewById(R.id.client);
		title.setText("群分享发布");
		edt_circleShare = (EditText) findViewById(R.id.edt_circleShare);
		tv_circleSelectNum = (TextView) findViewById(R.id.tv_circleSelectNum);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		face_pager = (ViewPager) findViewById(R.id.face_pager);
		input = (InputMethodManager) edt_circleShare.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		linear_selectCircle = findViewById(R.id.linear_selectCircle);
		// With a fixed groupId, the list is seeded with that single id, so the publish check
		// passes without opening the picker.
		if (TextUtils.isEmpty(groupId)) {
			linear_selectCircle.setVisibility(View.VISIBLE);
		} else {
			linear_selectCircle.setVisibility(View.GONE);
			circleIdList = new ArrayList<String>();
			circleIdList.add(groupId);
		}
		rel_file = findViewById(R.id.rel_file);
		MyGridView gv_picture = (MyGridView) findViewById(R.id.gv_picture);
		picAdapter = new CircleSharePubPicAdapter(this, 9, imageList,
				bitmapHashMap) {
			@Override
			protected void deleteOnClick(final int pos) {
				DialogUtils.showAlertDialog(CircleSharePublishActivity.this,
						CircleSharePublishActivity.this.getString(R.string.dialog_notice),
						CircleSharePublishActivity.this.getString(R.string.dialog_msg_delete_this_photo_or_not),
						new ClickCallBack() {
							@Override
							public void cancleClick() {
							}

							@Override
							public void okClick() {
								// pos was captured when the dialog opened; the compressed copy is
								// deleted from disk and then its path is removed from imageList.
								File file = new File(CircleSharePublishActivity.this.imageList.get(pos));
								if (file != null && file.exists()) {
									file.delete();// 删除文件
								}
								CircleSharePublishActivity.this.imageList.remove(pos);
								notifyDataSetChanged();
							}
						});
			}
		};
		gv_picture.setAdapter(picAdapter);
		gv_picture.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell just past the last picture acts as the add button: with 3 pictures,
				// tapping position 3 opens the picker allowing 6 more.
				if (position == imageList.size()) {
					mSelectPicture.setMaxNum(9 - imageList.size());
					mSelectPicture.show();
				} else {
					Intent intent = new Intent(CircleSharePublishActivity.this,
							DynamicMattersFullImagePreview.class);
					intent.putExtra("position", position);
					intent.putExtra("photos", imageList);
					startActivity(intent);
				}

			}
		});
		RecyclerView recycler_file = (RecyclerView) findViewById(R.id.recycler_file);
		recycler_file.setNestedScrollingEnabled(false);
		// The third argument, true, reverses the layout, so the first file in fileList is drawn at
		// the bottom.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, true);
		recycler_file.setLayoutManager(linearLayoutManager);
		fileAdapter = new CommonRecyclerSimpleTypeAdapter<File>(this, fileList,
				R.layout.item_file_show) {

			@Override
			public void onBindData(File file, CommonRecyclerViewHolder holder,
					final int position) {
				ImageView img_fileType = (ImageView) holder
						.getSubView(R.id.img_fileType);
				TextView tv_delFile = (TextView) holder
						.getSubView(R.id.tv_delFile);
				TextView tv_fileName = (TextView) holder
						.getSubView(R.id.tv_fileName);
				String fileName = file.getName();
				tv_fileName.setText(fileName);
				int drawableId = ImageUtil.getDrawableId(fileName);
				img_fileType.setImageResource(drawableId);
				tv_delFile.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.showAlertDialog(
								CircleSharePublishActivity.this,
								CircleSharePublishActivity.this.getString(R.string.dialog_notice),
								CircleSharePublishActivity.this.getString(R.string.dialog_msg_delete_this_file_or_not),
								new ClickCallBack() {
									@Override
									public void cancleClick() {
									}

									@Override
									public void okClick() {
										// Removes the index bound to this row, then hides the file
										// area once no files are left.
										CircleSharePublishActivity.this.fileList.remove(position);
										notifyDataSetChanged();
										if (CircleSharePublishActivity.this.fileList.size() == 0) {
											rel_file.setVisibility(View.GONE);
										} else {
											rel_file.setVisibility(View.VISIBLE);
										}
									}
								});
					}
				});
			}
		};
		recycler_file.setAdapter(fileAdapter);
		fileAdapter
				.setOnRecyclerViewItemClickListener(new OnRecyclerViewItemClickListener() {
					@Override
					public void onItemClick(View v,
							CommonRecyclerViewHolder holder, int position) {
						File file = fileList.get(position);
						OpenFileUtils.openFile(file,
								CircleSharePublishActivity.this);
					}
				});
		img_emoji = (ImageView) findViewById(R.id.img_emoji);
		img_pic = (ImageView) findViewById(R.id.img_pic);
		img_file = (ImageView) findViewById(R.id.img_file);
		face_ll = findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		setOnclickListener();
	}

	private void setOnclickListener() {
		img_emoji.setOnClickListener(this);
		img_file.setOnClickListener(this);
		img_pic.setOnClickListener(this);
		edt_circleShare.setOnClickListener(this);
		linear_selectCircle.setOnClickListener(this);
		btn_file.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edt_circleShare:
			face_ll.setVisibility(View.GONE);
			img_emoji.setSelected(false);
			break;
		case R.id.linear_selectCircle:
			Intent circleIntent = new Intent(CircleSharePublishActivity.this,
					AllCircleInfo.class);
			// Sends the current selection to the group screen; with no selection the extra is left
			// out.
			if (circleIdList != null && circleIdList.size() != 0) {
				circleIntent.putStringArrayListExtra("existIds", circleIdList);
			}
			startActivityForResult(circleIntent, GET_SELECT_CIRCLEID);
			break;
		case R.id.img_emoji:
			// Both branches toggle the soft keyboard when the input method is active, then show or
			// hide the emoji panel and keep the icon's selected state in step with it.
			if (face_ll.getVisibility() == View.VISIBLE) {
				face_ll.setVisibility(View.GONE);
				img_emoji.setSelected(false);
				if (input.isActive()) {
					// 如果开启
					input.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} else {
				if (input.isActive()) {
					// 如果开启
					input.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				face_ll.setVisibility(View.VISIBLE);
				img_emoji.setSelected(true);
			}
			break;
		case R.id.img_pic:
			mSelectPicture.setMaxNum(9 - imageList.size());
			mSelectPicture.show();
			break;
		case R.id.img_file:
			// 跳转到文件浏览窗口，选择其他文件
			Intent fileIntent = new Intent(CircleSharePublishActivity.this,
					FileChooserActivity2.class);
			fileIntent.setType("*/*");
			startActivityForResult(fileIntent, GET_MORE_FILE_FROM_LOCAL);
			break;
		case R.id.btn_file:
			// The button is disabled for 1000 ms to swallow repeated taps; it is re-enabled on
			// schedule even when validation below returns early.
			btn_file.setEnabled(false);
			btn_file.postDelayed(new Runnable() {
				@Override
				public void run() {
					btn_file.setEnabled(true);
				}
			}, 1000);
			// Groups are checked first, then non-blank text; pictures and files are optional.
			if (circleIdList == null || circleIdList.size() == 0) {
				ToastUtils.showToast(CircleSharePublishActivity.this, "请选择可见群组！！");
				return;
			}
			if (TextUtils.isEmpty(edt_circleShare.getText().toString().trim())) {
				ToastUtils.showToast(CircleSharePublishActivity.this,
						"请填写分享内容！！");
				return;
			}
			// The dialog cannot be cancelled by the user; the worker thread dismisses it on the UI
			// thread once the post returns.
			showProgressDialog("上传中...", false);
			circleSharePublish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the request off the UI thread with every text part encoded as UTF-8, and reports the
	 * outcome only through toasts, setResult and finish. It reads the activity's lists directly
	 * while it runs.
	 */
	private void circleSharePublish() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MultipartEntity entity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE, null,
						Charset.forName("UTF-8"));
				try {
					entity.addPart("userid",
							new StringBody(SharedPrefereceHelper
									.getString("userid", ""), Charset
									.forName("UTF-8")));
					// Joins the ids with commas and no trailing separator, e.g. ["12","34"]
					// becomes "12,34".
					StringBuilder circleIdBuidler = new StringBuilder();
					for (int i = 0; i < circleIdList.size(); i++) {
						String circleId = circleIdList.get(i);
						if (i != 0) {
							circleIdBuidler.append(",");
						}
						circleIdBuidler.append(circleId);
					}
					entity.addPart("groupId", new StringBody(circleIdBuidler
							.toString(), Charset.forName("UTF-8")));
					entity.addPart("content",
							new StringBody(edt_circleShare.getText().toString()
									.trim(), Charset.forName("UTF-8")));
					entity.addPart("bloc", new StringBody(SharedPrefereceHelper
							.getString("blocNo", ""), Charset
							.forName("UTF-8")));
					// Pictures become parts picture0, picture1, ... in imageList order.
					for (int j = 0; j < imageList.size(); j++) {
						String imagePath = imageList.get(j);
						entity.addPart("picture" + j, new FileBody(new File(
								imagePath)));
					}
					// Each file's own name is its part name, so two files with the same name
					// produce two parts with that name.
					for (int k = 0; k < fileList.size(); k++) {
						File file = fileList.get(k);
						String fileName = file.getName();
						entity.addPart(fileName, new FileBody(file));
					}
					// When the post succeeds the dialog is closed before the JSON is read; when it
					// fails only the network-error toast is shown.
					if (HttpTools.post("group/publishCircle.ctl", entity)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
							}
						});
						JSONObject object = HttpTools.getJsonResponse();
						if (object != null) {
							String message = object.optString("message");
							// Only the message "success" closes the screen. Any other message
							// leaves it open with a failure toast.
							if ("success".equals(message)) {
								showToastOnMainThread("发布成功！！");
								setResult(Activity.RESULT_OK);
								// Compressed copies are deleted only on success, so after a failed
								// attempt the pictures are still on disk for another try.
								File file = new File(compressAddress);
								Tool.deleteDirWihtFile(file);
								finish();
							} else {
								showToastOnMainThread("发布失败！！");
							}
						} else {
							showToastOnMainThread("发布失败！！");
						}
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
							}
						});
						showToastOnMainThread("网络出现异常,请检查网络！！");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Needed because every caller runs on the publish worker thread.
	 */
	private void showToastOnMainThread(final String title) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CircleSharePublishActivity.this, title,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Single-picture result: it needs RESULT_OK, takes the source from path, writes a new file
		// under compressAddress with 1000 by 1000 bounds and refreshes the grid.
		case 0:
			if (SelectPicture.localservice != null) {
				stopService(SelectPicture.localservice);
			}
			if (resultCode == Activity.RESULT_OK) {
				try {
					fileIsExists();
					String compressPath = compressAddress
							+ Tool.createPhotoName();
					String originalPhotoUrl = path;
					Pictures.ratioAndGenThumb(originalPhotoUrl, compressPath,
							1000F, 1000F);
					imageList.add(compressPath);
					picAdapter.changeData(imageList, bitmapHashMap);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		// Multi-picture result, read from the "picPath" list; unlike case 0 it does not check
		// resultCode, only that data is present.
		case 1:
			if (SelectPicture.localservice != null) {
				stopService(SelectPicture.localservice);
			}
			if (data != null) {
				ArrayList<String> picPath = data
						.getStringArrayListExtra("picPath");
				if (picPath != null && picPath.size() != 0) {
					fileIsExists();
					// A picture that throws FileNotFoundException is skipped and the rest are
					// still compressed, and the adapter is still refreshed.
					for (int i = 0; i < picPath.size(); i++) {
						String localPath = picPath.get(i);
						String compressPath = compressAddress
								+ Tool.createPhotoName();
						try {
							Pictures.ratioAndGenThumb(localPath, compressPath,
									1000F, 1000F);
							imageList.add(compressPath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					picAdapter.changeData(imageList, bitmapHashMap);
				}
				Pictures.clearCache();
			}
			break;
		// Replaces the whole selection with the returned ids. If the extra is missing,
		// circleIdList becomes null and publishing will ask for a group again.
		case GET_SELECT_CIRCLEID:
			if (data != null && resultCode == Activity.RESULT_OK) {
				circleIdList = data.getStringArrayListExtra("circleIds");
				if (circleIdList != null && circleIdList.size() != 0) {
					int size = circleIdList.size();
					tv_circleSelectNum.setText("已选" + size + "个群");
				}
			}
			break;
		// Chosen files are appended to those already listed; the same file picked twice appears
		// twice.
		case GET_MORE_FILE_FROM_LOCAL:
			if (data != null && resultCode == Activity.RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<File> files = (ArrayList<File>) data
						.getSerializableExtra("paths");
				if (files != null && files.size() != 0) {
					for (int i = 0; i < files.size(); i++) {
						fileList.add(files.get(i));
					}
					rel_file.setVisibility(View.VISIBLE);
					fileAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
		// super runs after this handling for every request code, including unknown ones.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Must run before any compression, because the compressed files are written straight into this
	 * directory.
	 */
	private void fileIsExists() {
		File file = new File(compressAddress);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
	}

	@Override
	protected void onDestroy() {
		// 清空bitmap缓存
		Pictures.clearCache();
		super.onDestroy();
	}
}
