/*
 * Shows a circle's name and a QR code built from its id, both taken from the CircleInfoModel
 * passed as the "circleInfo" extra. Tapping baiban_imge saves a screenshot to filePath and opens
 * HanDwritingActivity with that path.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.CircleInfoModel;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.zxing.encoding.EncodingHandler;

/**
 * 圈子二维码名片
 */
public class CircleQrCode extends NBActivity implements View.OnClickListener {
	private TextView mCircleName;
	private ImageView mCircleQr;
	private CircleInfoModel cm;
	/**
	 * A fixed file in the external storage root; every tap uses the same path.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			+ "/1_0_0.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_qr_card);
		// initView reads this model straight away, so the extra must be present.
		cm = (CircleInfoModel) getIntent().getSerializableExtra("circleInfo");
		initView();
	}

	private void initView() {
		findViewById();
		mCircleName.setText(cm.getCircleName());
		try {
			//"group:"以方便扫描程序区分 是群名片
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode("group:"+cm.getCircleId().toString(), 800);
			mCircleQr.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	private void findViewById() {
		mCircleName = (TextView) findViewById(R.id.mCircleName);
		mCircleQr = (ImageView) findViewById(R.id.mCircleQr);
		TextView rightTitle = (TextView) findViewById(R.id.client);
		rightTitle.setText("群二维码名片");
		View screenBtn = findViewById(R.id.btn_file);
		// The file button of the shared title bar is hidden on this screen.
		screenBtn.setVisibility(View.GONE);
		findViewById(R.id.baiban_imge).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baiban_imge:

			// 截屏，并且保持到指定目录下
			ScreenShot.shoot(this, filePath);

			// 进入画板界面
			Intent intent = new Intent(this, HanDwritingActivity.class);
			// The drawing screen gets the same path the screenshot was just saved to.
			intent.putExtra("path", filePath);
			startActivity(intent);

			break;
		default:
			break;
		}
	}

}
