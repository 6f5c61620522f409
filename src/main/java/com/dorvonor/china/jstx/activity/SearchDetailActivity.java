/*
 * Shows one search result's profile from a FriendModel passed in the launching intent, and offers
 * two actions from it. onCreate finds the views, reads the model, then fills the views; the order
 * matters because the filling step uses both. One button opens FriendGrapActivity1 for the same
 * person and closes this screen. The other captures the screen to a file and hands its path to the
 * handwriting screen.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.view.CircleImageView;

public class SearchDetailActivity extends NBActivity implements View.OnClickListener{
	
	private ImageDownLoad imageDownLoad;
	
	private CircleImageView headImg;
	private TextView sexImg , nameText , distText,tv_area,detail_nick_name,titlename,tv_job,tv_phoneNo;
	private FriendModel partnerModel;
	private Button mButton;
	/**
	 * Screenshot location under external storage; the same path is both written by the capture and
	 * passed on as the "path" extra.
	 */
	public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_detail);
		// init must run before initializeView, which writes into the views found here and uses
		// imageDownLoad.
		init();
		getData();
		initializeView();
		
	}


	private void init(){
		imageDownLoad = ImageDownLoad.getInstance(this);
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		mButton = (Button) findViewById(R.id.exit_btn_login);
		headImg = (CircleImageView) findViewById(R.id.headImageView);
		sexImg = (TextView) findViewById(R.id.detail_gender);
		nameText = (TextView) findViewById(R.id.detail_name);
		
		distText = (TextView) findViewById(R.id.detail_beizhu);
		tv_area = (TextView) findViewById(R.id.detail_area);
		detail_nick_name = (TextView)findViewById(R.id.detail_nick_name);
		titlename = (TextView)findViewById(R.id.client);
		tv_job=(TextView) findViewById(R.id.tv_job);
		tv_phoneNo=(TextView) findViewById(R.id.tv_phonenumber);
	}
	
	private void getData(){
		getIntent().getExtras().get("userinfo");
		// Precondition: the intent's extras must carry a FriendModel under "userinfo";
		// initializeView dereferences partnerModel without a check.
		partnerModel = (FriendModel) getIntent().getExtras().get("userinfo");
	}
	
	private void initializeView(){
		imageDownLoad.downLoadImageUserIcon(headImg, partnerModel.getUserIcon());
		nameText.setText(partnerModel.getUserNickName());
		titlename.setText(R.string.detail_message);
		tv_job.setText(partnerModel.getJob());
		tv_phoneNo.setText(partnerModel.getUsername());
		
		detail_nick_name.setText(partnerModel.getUserSignature());
		tv_area.setText(partnerModel.getUserArea());

		
		// "0" shows 男 (male); any other value, including "1", null or an unknown code, shows 女
		// (female).
		if("0".equals(partnerModel.getUserSex())){
			sexImg.setText("男");
		}else if("1".equals(partnerModel.getUserSex())){
			sexImg.setText("女");
		}else{
			sexImg.setText("女");
		}
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		
		mButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baiban_imge:
			// The capture is taken while this profile is still on screen; its file path then goes
			// to HanDwritingActivity as "path".
			ScreenShot.shoot(this, filePath);
			Intent intent3 = new Intent(this, HanDwritingActivity.class);
			intent3.putExtra("path", filePath);
			startActivity(intent3);
		break;
		case R.id.exit_btn_login:
			Intent intent2 = new Intent(this, FriendGrapActivity1.class);
			// Forwards the same model plus sayHello "1"; finish() then removes this screen, so
			// going back skips it.
			intent2.putExtra("userinfo", partnerModel);
			intent2.putExtra("sayHello", "1");
			startActivity(intent2);
			finish();
			break;
		}
		
		
	}
	
	
}
