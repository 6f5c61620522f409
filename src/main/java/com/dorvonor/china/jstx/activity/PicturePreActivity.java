/*
 * Previews an image whose URI arrives as an intent extra and, on send, returns it to the caller as
 * an activity result. onCreate reads the URI, binds the views, starts an asynchronous load through
 * the image loader and then wires the two buttons. A successful load keeps the bitmap in a field,
 * and sendImg later compresses it to JPEG bytes and puts them into the result intent next to the
 * URI. Before sending, a stored watermark place string is checked; if it is empty or holds the
 * location-failure text, the user must confirm in a dialog.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.view.GestureImageView;

import java.io.ByteArrayOutputStream;

public class PicturePreActivity extends Activity implements
		View.OnClickListener {
	
	private Uri mUri;
	private GestureImageView mImgPre;
	private ImageButton mBtnBack;
	private TextView mSend;
	private ProgressBar mPro;
	/**
	 * Set only when loading succeeds and recycled once sending has copied its bytes.
	 */
	private Bitmap bitmap;
	private String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_pre);
		
		// The URI extra must be present, because the toString call below dereferences it.
		mUri = getIntent().getParcelableExtra("PICPREURI");
		
		initView();
		
		loadImage(mUri.toString());

		setListener();
	}

	private void initView() {
		mImgPre = (GestureImageView) findViewById(R.id.img_pre);
		mBtnBack = (ImageButton) findViewById(R.id.btn_back_app);
		mSend = (TextView) findViewById(R.id.btn_send);
		mPro = (ProgressBar) findViewById(R.id.progressBar_pciture_pre);
	}

	private void setListener() {
		mBtnBack.setOnClickListener(this);
		mSend.setOnClickListener(this);
	}
	
	private void loadImage(String path){
		ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener(){
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				
				// Kept so that sendImg can compress it; the failure path below leaves this field
				// unset.
				bitmap = loadedImage;
				mImgPre.setImageBitmap(loadedImage);
				mPro.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// On failure a placeholder album drawable is shown instead of the picture.
				mImgPre.setImageDrawable(getResources().getDrawable(R.drawable.zebra_ic_album));
				mPro.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_app:
			finish();
			break;
		case R.id.btn_send:
			// Place text saved for the watermark; the empty default is treated like a failed
			// location lookup.
			String pic_place = SharedPrefereceHelper.getString("Pic_place", "");
			try {
				// An empty place or the location-failure message asks for confirmation; cancelling
				// closes the preview without setting any result.
				if(pic_place.equals("")||pic_place.equals("获取地理位置失败")){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("水印提示");
					builder.setMessage("获取地理位置失败...是否继续发送图片");
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					});
					// This callback runs after onClick has returned, so it needs its own try
					// block; the outer catch no longer covers it.
					builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								sendImg();
								finish();
							} catch (Exception e) {
								ToastUtils.showToast(getApplicationContext(), "发送的图片存在问题，请选择正确的图片发送");
							}
						}
					});
					builder.create().show();
					break;
				}else{
					sendImg();
					finish();
					break;
				}
			} catch (Exception e) {
				ToastUtils.showToast(getApplicationContext(), "发送的图片存在问题，请选择正确的图片发送");
				break;
			}
		}
	}

	private void sendImg() {
		Intent data = new Intent();
		data.putExtra("SENDPREIMG", mUri);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality is 70 of 100; the bytes go into the intent under "bitmap", with the URI under
		// "SENDPREIMG".
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
		byte[] bitmapByte = baos.toByteArray(); 

		data.putExtra("bitmap", bitmapByte);
		setResult(Activity.RESULT_OK, data);

		// Recycled after its bytes are copied out, so the bitmap must not be drawn or sent again
		// after this.
		if (bitmap!=null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

}
