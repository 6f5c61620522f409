/*
 * Shows the user's card, with sex, nickname, area and icon taken from preferences and a QR code
 * built from the stored username. The title image button saves a screenshot to a fixed file on
 * external storage and opens the handwriting screen with that path.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.zxing.encoding.EncodingHandler;

public class QrBusinesscard extends NBActivity implements View.OnClickListener{
	// 二维码图片
	private ImageView qrImgImageView;
	private ImageView headImg;
	private TextView userQr;
	private TextView tv_city_town;
	private TextView userheadQr;
	private TextView titlename;
	private ImageDownLoad downLoad;
	
	/**
	 * The path is fixed, so each screenshot overwrites the previous one.
	 */
	public String filePath = Environment.getExternalStorageDirectory()+"/1_0_0.jpg";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_card);
		downLoad = ImageDownLoad.getInstance(this);
		init();
		// 初始化显示二维码图片
		WindowManager wm = getWindowManager();;  
		int width = wm.getDefaultDisplay().getWidth();
		
		titlename = (TextView)findViewById(R.id.client);
		titlename.setText(R.string.my_qr_code);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
		try {
			String contentString = SharedPrefereceHelper.getString("username", "");
			// No code is drawn when no username is stored, and the image view keeps its layout
			// content.
			if (!TextUtils.isEmpty(contentString)) {  
				// The content is "personal:" plus the username, drawn at three quarters of the
				// screen width; a 1080-pixel width gives 810.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode("personal:"+contentString,  
						width*3/4);  
				qrImgImageView.setImageBitmap(qrCodeBitmap);  
			}  
		} catch (WriterException e) {  
			e.printStackTrace();  
		} 
	}

	private void init() {
		headImg = (ImageView)findViewById(R.id.iv_qrhead);
		userQr = (TextView)findViewById(R.id.tv_qr_Name);
		tv_city_town = (TextView)findViewById(R.id.tv_city_town);
		userheadQr = (TextView)findViewById(R.id.iv_man);
		// Only "0" shows male; any other value, including an empty one, shows female.
		if ("0".equals(SharedPrefereceHelper.getString("userSex", ""))) {// 男
			userheadQr.setText("男");
		} else {
			userheadQr.setText("女");
		}
		userQr.setText(SharedPrefereceHelper.getString("userNickName", ""));
		tv_city_town.setText(SharedPrefereceHelper.getString("userArea", ""));
		downLoad.downLoadImageUserIcon(headImg, SharedPrefereceHelper.getString("userIcon", ""));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baiban_imge:
			// The screenshot is written before the intent carries its path, so the next screen
			// finds the file already saved.
			ScreenShot.shoot(this, filePath);
			Intent intent = new Intent(this, HanDwritingActivity.class);
			intent.putExtra("path", filePath);
			startActivity(intent);
			break;
		}
	}



}
