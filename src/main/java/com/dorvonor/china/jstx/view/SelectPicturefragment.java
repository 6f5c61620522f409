/*
 * Shows the photo-source chooser again, this time as a support DialogFragment that the host shows
 * through a fragment manager. Its view is inflated in onCreateView, and both buttons share one
 * listener. Taking a photo gives the future file path to the TXDCallBack and starts the camera;
 * choosing local photos opens PhotoAlbum with the remaining slot count. Both requests go through
 * getActivity(), so results reach the host activity's onActivityResult, not this fragment's.
 */
package com.dorvonor.china.jstx.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
@SuppressLint("ValidFragment")
public class SelectPicturefragment extends DialogFragment {
	/**
	 * The constructor arguments live only in fields, not in the arguments bundle, so they exist
	 * only on the instance the caller creates; one the fragment manager re-creates closes itself.
	 */
	private View v;
	/**
	 * Used for the album Intent and the toasts; it is the constructor's context, not the one
	 * returned by getActivity().
	 */
	private Context act;
	public final static int GET_PHOTO_FROM_CAMERA = 0;
	public final static int GET_PHOTO_FROM_ALBUM = 1;
	private TXDCallBack callback;
	private int maxNum;

	/**
	 * Computed when the fragment is constructed; the trailing separator lets a file name be
	 * appended directly.
	 */
	private String saveDir = Environment.getExternalStorageDirectory()
			+ File.separator + "rndchina" + File.separator + "jstx"
			+ File.separator + "picture" + File.separator;

	public SelectPicturefragment(Context act, int theme, TXDCallBack callback,
			int maxNum) {
		this.act = act;
		this.callback = callback;
		this.maxNum = maxNum;
	}

	/**
	 * The no-argument form is the one the framework uses when it re-creates fragments.
	 */
	public SelectPicturefragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (callback == null) {
			dismiss();
		}
	}

	private TextView take_photo, local_photo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the dialog fragment places the returned view itself.
		v = inflater.inflate(R.layout.dialog_select_picture, container, false);
		findViewById();
		setOnListener();
		return v;
	}

	private void findViewById() {
		// Lookups go through v, because a fragment has no findViewById of its own.
		take_photo = (TextView) v.findViewById(R.id.take_photo);
		local_photo = (TextView) v.findViewById(R.id.local_photo);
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
				// The chooser is dismissed before the camera or album appears.
				dismiss();
				String storageState = Environment.getExternalStorageState();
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
						// The path is handed over before launch, because with EXTRA_OUTPUT the
						// camera writes straight to it.
						callback.callBack(file.getPath());
						Uri imageUri = Uri.fromFile(file);
						intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						// Started through getActivity(), so the host activity, not this fragment,
						// receives the result with request code 0.
						getActivity().startActivityForResult(intent1,
								GET_PHOTO_FROM_CAMERA);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(act, "没有找到储存目录", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					// Shown when external storage is not mounted; no camera intent is sent in that
					// case.
					Toast.makeText(act, "没有储存卡", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.local_photo:
				dismiss();
				Intent intent = new Intent(act, PhotoAlbum.class);
				// The remaining slots, e.g. maxNum 9 with 4 cached paths gives 5.
				intent.putExtra("max_photo_num", maxNum
						- Pictures.cache_addrs.size());
				getActivity().startActivityForResult(intent,
						GET_PHOTO_FROM_ALBUM);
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
		// Names have one-second resolution: IMG_, yyyyMMdd, underscore, HHmmss, then .jpg.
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
