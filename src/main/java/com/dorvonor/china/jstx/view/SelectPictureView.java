/*
 * Shows the same photo-source dialog as SelectPicture, but typed to an Activity so no cast is
 * needed. It has no location service, no shared-preference write, no ImageFrom extra and no
 * backdrop that closes it. Taking a photo gives the future file path to the ZYDCallBack and starts
 * the camera under GET_PHOTO_FROM_CAMERA_ACTIVITY. Choosing local photos opens PhotoAlbum with the
 * number of slots left under GET_PHOTO_FROM_ALBUM_ACTIVITY. Both results arrive in the given
 * activity's onActivityResult.
 */
package com.dorvonor.china.jstx.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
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

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 
 * @Description 图片选择
 */
public class SelectPictureView extends Dialog {

	private Activity act;
	public final static int GET_PHOTO_FROM_CAMERA_ACTIVITY = 0;
	public final static int GET_PHOTO_FROM_ALBUM_ACTIVITY = 1;
	private ZYDCallBack callback;
	private int maxNum;
	/**
	 * Computed at construction; the trailing separator lets createPhotoName's result be appended
	 * directly.
	 */
	private String saveDir = Environment.getExternalStorageDirectory()
			+ File.separator + "rndchina" + File.separator + "jstx"
			+ File.separator + "picture" + File.separator;

	public SelectPictureView(Activity act, int theme, ZYDCallBack callback,
			int maxNum) {
		super(act, theme);
		this.act = act;
		this.callback = callback;
		this.maxNum = maxNum;

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The buttons exist only after setContentView, so initView has to run after it.
		setContentView(R.layout.dialog_select_picture);
		initView();
	}

	private TextView take_photo, local_photo;

	private void initView() {

		findViewById();
		setOnListener();

	}

	private void findViewById() {
		take_photo = (TextView) findViewById(R.id.take_photo);
		local_photo = (TextView) findViewById(R.id.local_photo);
	}

	private void setOnListener() {
		take_photo.setOnClickListener(onClickListener);
		local_photo.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.take_photo:
				// The dialog closes first, whichever way the branch ends.
				dismiss();
				String storageState = Environment.getExternalStorageState();
				// No camera intent is sent unless external storage is mounted; otherwise only a
				// toast appears.
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					File savDir = null;
					try {
						savDir = new File(saveDir);
						if (!savDir.exists()) {
							savDir.mkdirs();
						}
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						File file = new File(saveDir + createPhotoName());
						// The callback learns the path before launch, since the camera saves
						// straight to it through EXTRA_OUTPUT.
						callback.callBack(file.getPath());
						Uri imageUri = Uri.fromFile(file);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						act.startActivityForResult(intent,
								GET_PHOTO_FROM_CAMERA_ACTIVITY);
					} catch (ActivityNotFoundException ex) {
						// Only a missing camera app is caught here, and the callback already holds
						// the path by then.
						Toast.makeText(act, "没有找到储存目录", Toast.LENGTH_LONG)
								.show();
					}

				} else {
					Toast.makeText(act, "没有储存卡", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.local_photo:
				dismiss();
				Intent intent = new Intent(act, PhotoAlbum.class);
				// maxNum minus the pictures already cached, so 5 and 2 gives 3; once the cache
				// holds maxNum or more paths, the value is zero or below.
				intent.putExtra("max_photo_num",
						maxNum - Pictures.cache_addrs.size());
				act.startActivityForResult(intent,
						GET_PHOTO_FROM_ALBUM_ACTIVITY);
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
		// Same naming as SelectPicture: IMG_, date, underscore, time to the second, .jpg, so
		// captures within the same second share a name.
		long time = System.currentTimeMillis();
		Date date = new Date(time);
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	public interface ZYDCallBack {
		public void callBack(String path);
	}
}
