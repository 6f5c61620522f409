/*
 * Shows the signed-in user's profile, filled from values in SharedPrefereceHelper, and opens an
 * editor screen for each field through onClick. Editors started for a result report back to
 * onActivityResult, which updates the matching label and, for the area, also saves the value. A
 * new avatar comes from the gallery or the camera and passes through the system crop screen to a
 * cached file. updateImg posts that file on a worker thread and replaces the stored icon URL on
 * success. mHandlerhand brings the work back to the main thread, where message 2 reloads the
 * avatar from the stored URL.
 */
package com.dorvonor.china.jstx.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.tools.DiskLruImageCache;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.MyQQDialog;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.SelectPicPopupCameraWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;

/**
 * Implements OnClickListener so that the rows registered in initView all share one onClick switch.
 */
public class SettingPersonalInfoActivity extends NBActivity implements OnClickListener {
	private ContentResolver resolver;
	private Button btn_pick_photo;
	private Button btn_take_photo;
	private Button btn_cancle;

	private MyQQDialog dialog;
	/**
	 * Extra keys whose values match the names onActivityResult reads from each editor's result
	 * Intent.
	 */
	public static final String INFORMA_NICKNAME = "nickName";
	public static final String INFORMA_GENDER = "setSex";
	public static final String INFORMA_SIGNATURE = "signature";
	public static final String INFORMA_EMAIL = "email";
	public static final String INFORMA_ADDRESS = "address";
	private TextView tv_client;
	private TextView tv_zhiwei;
	private TextView aisinNum;
	private ImageButton m_left_buttonTitleBarBack;
	private ImageButton m_right_buttonTitleBarBack;
	private TextView m_setName;
	private TextView m_setGender;
	private TextView m_area;
	private TextView m_signature;
	private TextView m_email_Text;
	private TextView address_Text;
	/**
	 * Request codes for startActivityForResult. Together with the literal 1 and the
	 * GET_PHOTO_FROM_* codes they must stay distinct, because onActivityResult picks its branch by
	 * request code alone.
	 */
	public static final int PERSONAL_UPDATENAME = 2;
	public static final int PERSONAL_UPDATEGENDER = 9;
	public static final int PERSONAL_UPDATESIGNATURE = 6;
	public static final int PERSONAL_UPDATEEMAIL = 11;
	public static final int PERSONAL_UPDATEADDRESS = 12;
	private String m_UpdateName, m_UpdateGender, m_UpdateSignature;
	private TextView tv_sex;
	TextView TitleName;
	private RadioButton rb_male, rb_female;
	private RelativeLayout TitleNickName, TitleSex, TitleAddress;
	private RelativeLayout mailingAddress_Rel, my_QR_Code, areasOfConcern, vocationalTechnology_Rel,
			cultural_degree, political_status, email_Rel;
	private CircleImageView userTitleIcon;

	private DiskLruImageCache cache;
	private static final int GET_PHOTO_FROM_CAMERA = 5;
	private static final int GET_PHOTO_FROM_LOCAL = 7;
	private static final int GET_PHOTO_FROM_PIC_CUT = 13;

	// 修改头像的广播
	public static final String BROADCAST_ACTION = "SettingPersonalInfoActivity.CHANGEHEADIMAGE";
	public static final String CHANGENAME_ACTION = "SettingPersonalInfoActivity.NICKNAME";
	/**
	 * Directory that getPictureFromCamera creates when it is missing. The captured image itself is
	 * written to touxiang.jpg at the storage root.
	 */
	private String photopath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator
			+ "Camera" + File.separator;
	/**
	 * Cache file of the cropped avatar. It is set in onActivityResult right before updateImg, and
	 * updateImg's thread reads it to build the upload.
	 */
	private String path = null;
	private ImageDownLoad downLoad;
	SelectPicPopupCameraWindow menuWindow;

	// 弹出窗口中的选项
	OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is dismissed before either picker starts, whichever button was pressed.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_pick_photo:
				getPictureFormLocal();
				break;
			case R.id.btn_take_photo:
				getPictureFromCamera();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_left_person_infomation);
		downLoad = ImageDownLoad.getInstance(this);
		initView();
		// Message 2 loads the avatar from the stored userIcon URL into userTitleIcon, so it must
		// come after initView has found that view.
		mHandlerhand.sendEmptyMessage(2);// 更新头像

		View dialogView = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		btn_pick_photo = (Button) dialogView.findViewById(R.id.btn_pick_photo);
		btn_take_photo = (Button) dialogView.findViewById(R.id.btn_take_photo);
		btn_cancle = (Button) dialogView.findViewById(R.id.btn_cancle);
		// The pick and take buttons leave the dialog open. onActivityResult cancels it when any
		// request returns RESULT_OK.
		dialog = new MyQQDialog(SettingPersonalInfoActivity.this, dialogView);
		btn_pick_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPictureFormLocal();
			}
		});
		btn_take_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getPictureFromCamera();
			}
		});
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancelDialog();
			}
		});

	}

	/**
	 * Fills every label from SharedPrefereceHelper and wires the rows. onClick dispatches on the
	 * view ids registered here.
	 */
	private void initView() {
		findViewById(R.id.baiban_imge).setOnClickListener(this);

		tv_client = (TextView) this.findViewById(R.id.client);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		tv_client.setText(R.string.main_left_person_information);
		TitleName = (TextView) this.findViewById(R.id.rl_person_informationTitleName);
		TitleName.setOnClickListener(this);

		m_setName = (TextView) this.findViewById(R.id.not_set_name);
		// The nickname goes to TitleName, while not_set_name shows the login username.
		TitleName.setText(SharedPrefereceHelper.getString("userNickName", ""));
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rb_female = (RadioButton) findViewById(R.id.rb_female);

		tv_sex = (TextView) this.findViewById(R.id.tv_sex);
		m_setName.setText(SharedPrefereceHelper.getString("username", ""));
	
		tv_zhiwei = (TextView) this.findViewById(R.id.tv_zhiwei);
		tv_zhiwei.setText(SharedPrefereceHelper.getString("userDuty", "职位"));
		// userSex "0" checks male and "1" checks female. Any other value leaves both radios
		// unchecked and tv_sex untouched. isSec "0" then replaces only the label with 保密 and keeps
		// the radio choice.
		if ("0".equals(SharedPrefereceHelper.getString("userSex", ""))) {
			rb_male.setChecked(true);
			tv_sex.setText("男");
		} else if ("1".equals(SharedPrefereceHelper.getString("userSex", ""))) {
			rb_female.setChecked(true);
			tv_sex.setText("女");
		}
		if ("0".equals(SharedPrefereceHelper.getString("isSec", ""))) {
			tv_sex.setText("保密");
		}
		m_area = (TextView) this.findViewById(R.id.not_set_area);
		m_area.setText(SharedPrefereceHelper.getString("userArea", ""));

		m_signature = (TextView) this.findViewById(R.id.not_set_signature);
		m_signature.setText(SharedPrefereceHelper.getString("userSignature", ""));

		m_email_Text = (TextView) findViewById(R.id.email_Text);
		m_email_Text.setText(SharedPrefereceHelper.getString("userMail", ""));

		address_Text = (TextView) findViewById(R.id.address_Text);
		address_Text.setText(SharedPrefereceHelper.getString("userAddress", ""));

		aisinNum = (TextView) this.findViewById(R.id.tv_aisinnum);
		// Login mode "0" shows the stored userAisinNum. Any other mode, including a missing one,
		// shows the username.
		if(SharedPrefereceHelper.getString("usewhatlogin", "").equals("0")){
			aisinNum.setText(SharedPrefereceHelper.getString("userAisinNum", ""));
		}else{
			aisinNum.setText(SharedPrefereceHelper.getString("username", ""));
		}
		
		userTitleIcon = (CircleImageView) findViewById(R.id.userTitleIcon);

		userTitleIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.showDialog();
			}
		});
		// 性别
		TitleSex = (RelativeLayout) this.findViewById(R.id.rl_person_informationTitleSex);
		TitleSex.setOnClickListener(this);
		// 地区选择界面属性
		TitleAddress = (RelativeLayout) this.findViewById(R.id.rl_person_informationTitleAddress);
		TitleAddress.setOnClickListener(this);
		// 昵称
		TitleNickName = (RelativeLayout) this.findViewById(R.id.rl_person_informationTitleNickName);
		TitleNickName.setOnClickListener(this);

		mailingAddress_Rel = (RelativeLayout) this.findViewById(R.id.mailingAddress_Rel);
		mailingAddress_Rel.setOnClickListener(this);

		// 二维码
		my_QR_Code = (RelativeLayout) this.findViewById(R.id.my_QR_Code);
		my_QR_Code.setOnClickListener(this);
		// 关注领域
		areasOfConcern = (RelativeLayout) this.findViewById(R.id.areasOfConcern);
		areasOfConcern.setOnClickListener(this);
		// 职业资格
		vocationalTechnology_Rel = (RelativeLayout) this.findViewById(R.id.vocationalTechnology_Rel);
		vocationalTechnology_Rel.setOnClickListener(this);
		// 文化程度
		cultural_degree = (RelativeLayout) this.findViewById(R.id.cultural_degree);
		cultural_degree.setOnClickListener(this);
		// 政治面貌
		political_status = (RelativeLayout) this.findViewById(R.id.political_status);
		political_status.setOnClickListener(this);
		// 邮箱
		email_Rel = (RelativeLayout) this.findViewById(R.id.email_Rel);
		email_Rel.setOnClickListener(this);

		resolver = getContentResolver();

	}

	@Override
	public void onBackPressed() {
		finish();
	}
/**
 * Fixed screenshot file, overwritten on each tap of baiban_imge and passed to HanDwritingActivity
 * as the "path" extra.
 */
public String filePath = Environment.getExternalStorageDirectory()+"/1_0_0.jpg";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.baiban_imge:
			// The screenshot is taken before the new screen starts, so it captures this profile
			// page.
			ScreenShot.shoot(this,filePath );
			Intent intent3 = new Intent(SettingPersonalInfoActivity.this,HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
			
			
			break;

		case R.id.rl_person_informationTitleName:
			// 修改昵称的界面
			Intent intent = new Intent(this, SettingNameActivity.class);
			startActivityForResult(intent, PERSONAL_UPDATENAME);
			break;
		case R.id.rl_person_informationTitleSex:
			// 性别
			Intent intent1 = new Intent(this, SettingGenderActivity.class);
			startActivityForResult(intent1, PERSONAL_UPDATEGENDER);
			break;
		case R.id.rl_person_informationTitleAddress:
			// 地区选择界面
			Intent intent2 = new Intent(this, AreaSelect.class);
			// Area selection uses the literal request code 1, which case 1 in onActivityResult
			// matches.
			startActivityForResult(intent2, 1);
			break;
		// This row opens the signature editor despite its id, and its result lands in the
		// signature label.
		case R.id.rl_person_informationTitleNickName:
			// 个性签名界面
			Intent intent4 = new Intent(this, SettingIndividualitySignatureActivity.class);
			startActivityForResult(intent4, PERSONAL_UPDATESIGNATURE);
			break;

		case R.id.my_QR_Code:
			Intent intent6 = new Intent(this, QrBusinesscard.class);
			// These screens are started without a result, so nothing on this page refreshes when
			// they close.
			startActivity(intent6);
			break;

		case R.id.areasOfConcern:
			Intent intent5 = new Intent(this, AttentionAreaActivity.class);
			startActivity(intent5);
			break;
		case R.id.cultural_degree:
			Intent intent7 = new Intent(this, SettingCulturalDegreeActivity.class);
			startActivity(intent7);
			break;
		case R.id.political_status:
			Intent intent8 = new Intent(this, PoliticalStatusActivity.class);
			startActivity(intent8);
			break;
		case R.id.vocationalTechnology_Rel:
			Intent intent9 = new Intent(this, SettingVocationalTechnologyActivity.class);
			startActivity(intent9);
			break;
		case R.id.email_Rel:
			Intent intent10 = new Intent(this, SettingEmailActivity.class);
			startActivityForResult(intent10, PERSONAL_UPDATEEMAIL);
			break;
		case R.id.mailingAddress_Rel:
			Intent intent11 = new Intent(this, SettingAddressActivity.class);
			startActivityForResult(intent11, PERSONAL_UPDATEADDRESS);
			break;
		default:
			break;
		}
	}

	private void getPictureFromCamera() {
		// Capture is offered only when external storage is mounted. Otherwise a toast says there
		// is no card.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File dir = new File(photopath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to touxiang.jpg at the storage root, and the
				// GET_PHOTO_FROM_CAMERA branch reads it back from there. The result Intent's data
				// is not used.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "touxiang.jpg")));
				startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
		}

	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quotes keep IMG as literal text, so the name becomes IMG_ followed by the local date
		// and time down to seconds, plus .jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 从本地选择图片

	private void getPictureFormLocal() {
		// GET_CONTENT with an image type lets any openable image source answer. The chooser is
		// shown each time.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "选择图片来源"),
				GET_PHOTO_FROM_LOCAL);
	}

	private byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream baops = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 does not change the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, baops);
		return baops.toByteArray();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, leaving the labels and the dialog as
		// they were.
		if (resultCode == RESULT_OK) {
			dialog.cancelDialog();
			switch (requestCode) {
			case 1:
				if (data != null) {
					String provinceName = data.getStringExtra("provinceName");
					String cityName = data.getStringExtra("cityName");
					String areaName = data.getStringExtra("areaName");
					// With a city, the label joins province, city and area with spaces, so P, C
					// and A give "P C A". Without a city it gives "P A". In this switch, only this
					// branch also writes to preferences.
					if (cityName != null) {
						m_area.setText(provinceName + " " + cityName + " " + areaName);
						SharedPrefereceHelper.putString("userArea", provinceName + " " + cityName + " " + areaName);
					} else {
						m_area.setText(provinceName + " " + areaName);
						SharedPrefereceHelper.putString("userArea", provinceName + " " + areaName);
					}
				}
				break;
			case PERSONAL_UPDATENAME:
				if (data != null) {
					String name = data.getStringExtra("nickName");	
					TitleName.setText(name);
				}
				break;
			case PERSONAL_UPDATEGENDER:
				if (data != null) {
					String gen = data.getStringExtra("setSex");
					// isSec "0" keeps the label at 保密. The radio still follows gen: "男" checks
					// male and any other value checks female.
					if("0".equals(SharedPrefereceHelper.getString("isSec", ""))){
						tv_sex.setText("保密");
					}else{
						tv_sex.setText(gen);
					}
					
					if (gen.equals("男")) {
						rb_male.setChecked(true);
					} else {
						rb_female.setChecked(true);
					}
				}
				break;
			case PERSONAL_UPDATESIGNATURE:
				if (data != null) {
					String sgender = data.getStringExtra("signature");
					m_signature.setText(sgender);
				}
				break;
			case PERSONAL_UPDATEEMAIL:
				if (data != null) {
					String email = data.getStringExtra("email");
					m_email_Text.setText(email);
				}
				break;
			case PERSONAL_UPDATEADDRESS:
				if (data != null) {
					String address = data.getStringExtra("address");
					address_Text.setText(address);
				}
				break;
			case GET_PHOTO_FROM_CAMERA:
				// The camera result is read from the file named in EXTRA_OUTPUT. If that file does
				// not exist, cropping is skipped.
				File temp = new File(Environment.getExternalStorageDirectory() + "/touxiang.jpg");
				if (temp.isFile()) {
					startPhotoZoom(Uri.fromFile(temp));
				}

				break;
			case GET_PHOTO_FROM_LOCAL:
				// The content Uri of the chosen image goes straight to the cropper.
				Uri uri = data.getData();
				startPhotoZoom(uri);
				break;
			case GET_PHOTO_FROM_PIC_CUT:
				if (data != null) {
					Log.e("zhangyan", "GET_PHOTO_FROM_PIC_CUT");
					Bundle extras = data.getExtras();
					// Because startPhotoZoom asks for return-data, the cropped 150 by 150 bitmap
					// arrives in the "data" extra.
					Bitmap bpm = (Bitmap) extras.getParcelable("data");
					try {
						// If resizing throws, the cropped bitmap is kept as it is and still saved.
						bpm = Pictures.revitionImageSize(bpm);
					} catch (IOException e) {
						Log.e("zhangyan", "GET_PHOTO_FROM_PIC_CUT异常");
						e.printStackTrace();
					}

					// The millisecond prefix gives each crop its own file name; a time of 12345
					// gives 12345touXiang.jpg.
					String cacheImage = System.currentTimeMillis() + "touXiang.jpg";
					FileUtils.saveBitmap(bpm, cacheImage);

					// path must be set before updateImg starts, because the upload thread sends
					// this file rather than the bitmap it receives.
					path = FileUtils.FILE_CACHE_DIR + cacheImage;
					try {
						updateImg(bpm);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;

			default:
				break;
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		// Asks the system crop screen for a square 1:1 image scaled to 150 by 150 pixels and
		// returned inline. The result comes back as GET_PHOTO_FROM_PIC_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, GET_PHOTO_FROM_PIC_CUT);
	}

	private void updateImg(final Bitmap bp) {
		// The network post runs off the main thread, and changes to the screen go through
		// mHandlerhand.
		new Thread() {
			public void run() {
				try {
					mHandlerhand.sendEmptyMessage(0);
					MultipartEntity me = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

					// The form carries the stored userid as UTF-8 text and the cached avatar file
					// as the picture part.
					me.addPart("userid",
							new StringBody(SharedPrefereceHelper.getString("userid", ""),
									Charset.forName("UTF-8")));

					me.addPart("picture", new FileBody(new File(path)));
					// On success, the response's message field holds the image's server path. That
					// path is appended to IMG_DOWNLOAD_URL and stored as userIcon, after
					// downLoad.remove() has been called.
					boolean result = HttpTools.post("user/uploadUserHeadImg.ctl", me);
					if (result) {
						Log.e("zhangyan", HttpTools.getJsonResponse().getString("message"));
						downLoad.remove();
						SharedPrefereceHelper.putString("userIcon", NetConstants.IMG_DOWNLOAD_URL+HttpTools.getJsonResponse().getString("message"));
						Log.d("SettingPersonalInfoActivity", "updateImg==path======"+path);
						Log.d("SettingPersonalInfoActivity", "updateImg==url====="+NetConstants.IMG_DOWNLOAD_URL+HttpTools.getJsonResponse().getString("message"));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block runs on both success and failure. It broadcasts
					// UserIconChange and asks the handler to reload, which shows the new URL, or
					// the previous one after a failure.
					Intent intent = new Intent();
					intent.setAction("UserIconChange");
					sendBroadcast(intent);
					mHandlerhand.sendEmptyMessage(2);//更新ui
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there even when
	 * updateImg's worker sends to it. Messages 1 and 3 end the loading view and resend 2. Message
	 * 2 ends the loading view and loads the avatar from userIcon. Other codes do nothing.
	 */
	Handler mHandlerhand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dismissNetLoading();
				mHandlerhand.sendEmptyMessage(2);
				break;
			case 2:
				// 更新头像

				dismissNetLoading();
				downLoad.downLoadImageUserIcon(userTitleIcon,
						SharedPrefereceHelper.getString("userIcon", ""));
				break;
			case 3:
				dismissNetLoading();
				mHandlerhand.sendEmptyMessage(2);
				break;
			}
		};
	};

	/**
	 * Looks up the file-system path held in the media DATA column for a content Uri. managedQuery
	 * ties the cursor to the activity's lifecycle. Because the result of moveToFirst is not
	 * checked, the Uri must match at least one row.
	 */
	private String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, // Which columns to return
				null, // WHERE clause; which rows to return (all rows)
				null, // WHERE clause selection arguments (none)
				null); // Order-by clause
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
}
