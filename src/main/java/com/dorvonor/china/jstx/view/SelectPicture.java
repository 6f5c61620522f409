/*
 * Shows a dialog that lets the user take a new photo or pick existing ones in the app's album
 * screen; a tap on rl_content just closes it. The context must be an Activity, because both
 * choices cast it to start an activity for a result, and results come back to that activity's
 * onActivityResult under GET_PHOTO_FROM_CAMERA or GET_PHOTO_FROM_ALBUM. For a camera shot, the
 * target file path goes to the TXDCallBack before the camera starts, so the host knows where the
 * image will be. Both choices also write IsFour=true to shared preferences and start
 * PriLocationService.
 */
package com.dorvonor.china.jstx.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.PhotoAlbum;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.location.PriLocationService;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 
 * @Description 图片选择
 */
public class SelectPicture extends Dialog {

	private Context act;
	public final static int GET_PHOTO_FROM_CAMERA = 0;
	public final static int GET_PHOTO_FROM_ALBUM = 1;
	private TXDCallBack callback;
	/**
	 * Upper bound on the total number of pictures; the album is offered only the slots not already
	 * taken by Pictures.cache_addrs.
	 */
	private int maxNum;

	/**
	 * Computed when the dialog is constructed, under the external storage root; the trailing
	 * separator lets a file name be appended directly.
	 */
	private String saveDir = Environment.getExternalStorageDirectory()
			+ File.separator + "rndchina" + File.separator + "jstx"
			+ File.separator + "picture" + File.separator;

	public SelectPicture(Context act, int theme, TXDCallBack callback,
			int maxNum) {
		super(act, theme);
		this.act = act;
		this.callback = callback;
		this.maxNum = maxNum;
	}

	public void setMaxNum(int num) {
		this.maxNum = num;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_picture);
		initView();
	}

	private TextView take_photo, local_photo;
	private View rl_content;

	private void initView() {

		findViewById();
		setOnListener();

	}

	private void findViewById() {
		take_photo = (TextView) findViewById(R.id.take_photo);
		local_photo = (TextView) findViewById(R.id.local_photo);
		rl_content = findViewById(R.id.rl_content);
	}

	/**
	 * Static and overwritten on each choice, so other classes can reach the Intent of the most
	 * recent service start.
	 */
	public static Intent localservice;

	private void setOnListener() {
		take_photo.setOnClickListener(onClickListener);
		local_photo.setOnClickListener(onClickListener);
		rl_content.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.take_photo:
				// The dialog closes before any other work, however the branch ends.
				dismiss();
				SharedPrefereceHelper.putString("IsFour", "true");
				localservice = new Intent(act, PriLocationService.class);
				act.startService(localservice);
				String storageState = Environment.getExternalStorageState();
				// Without mounted external storage no camera intent is sent; the user only sees a
				// toast.
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					File savDir = null;
					try {
						savDir = new File(saveDir);
						if (!savDir.exists()) {
							savDir.mkdirs();
						}
						Intent intent1 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(saveDir + createPhotoName());
						// The path reaches the callback before launch because, with EXTRA_OUTPUT,
						// the camera writes to this file and the host must already know its
						// location.
						callback.callBack(file.getPath());
						Uri imageUri = Uri.fromFile(file);
						intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						((Activity) act).startActivityForResult(intent1,
								GET_PHOTO_FROM_CAMERA);
					} catch (ActivityNotFoundException ex) {
						// Reached when no app handles ACTION_IMAGE_CAPTURE; by then the callback
						// has already received a path that no photo will be written to.
						Toast.makeText(act, "没有找到储存目录", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(act, "没有储存卡", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.local_photo:
				dismiss();
				SharedPrefereceHelper.putString("IsFour", "true");
				localservice = new Intent(act, PriLocationService.class);
				act.startService(localservice);
				Intent intent = new Intent(act, PhotoAlbum.class);
				intent.putExtra("ImageFrom", "local");
				// The album may return only the remaining slots: with maxNum 9 and 3 cached paths
				// it starts with max_photo_num 6.
				intent.putExtra("max_photo_num", maxNum
						- Pictures.cache_addrs.size());
				((Activity) act).startActivityForResult(intent,
						GET_PHOTO_FROM_ALBUM);
				break;
			case R.id.rl_content:
				dismiss();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 使用当前系统时间作为照片的名称
	 * 
	 * @return 返回生成的照片名
	 */
	private String createPhotoName() {
		// Names are IMG_ followed by the yyyyMMdd date, an underscore, the HHmmss time and .jpg,
		// in the device's default time zone. With one-second resolution, two captures in the same
		// second get the same path.
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public interface TXDCallBack {
		public void callBack(String path);
	}
}
