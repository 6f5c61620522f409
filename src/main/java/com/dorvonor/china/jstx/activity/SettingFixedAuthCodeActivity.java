/*
 * Checks a verification code locally against the code passed in the "verifycode" intent extra,
 * without any network call. On a match it opens SettingFixedPhoneNumActivity and forwards the
 * "phonenum" extra. The next button and the title's right button run the same check.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

/**
 * 固话修改验证码输入页面
 * 
 */
public class SettingFixedAuthCodeActivity extends NBActivity implements
		View.OnClickListener {

	private ImageButton titleBtnLeft;
	private TextView titleName;
	private Button titleBtnRight;

	private EditText registAuthcode;
	private TextView tv_client;
	/**
	 * Both fields are replaced in onCreate by the intent extras. If an extra is absent,
	 * getStringExtra gives null and no typed code can match.
	 */
	private String mYerifyCode="";
	private String phoneNum="";
	private Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settingfixedauthcode);
		mYerifyCode=getIntent().getStringExtra("verifycode");
		phoneNum=getIntent().getStringExtra("phonenum");
		init();
	}

	private void init() {
		
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		tv_client	=(TextView) findViewById(R.id.client);
		tv_client.setText("个人注册");
		registAuthcode = (EditText) findViewById(R.id.registAuthcode);

		btn_next=(Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Empty input is rejected before the comparison, with the same toast as a mismatch.
			if (registAuthcode!=null&&!"".equals(registAuthcode.getText().toString()))
			{
				 if (registAuthcode.getText().toString().equals(mYerifyCode))
				 {
					 Intent intent=new Intent(SettingFixedAuthCodeActivity.this, SettingFixedPhoneNumActivity.class);
					 intent.putExtra("phonenum", phoneNum);
					 // This screen is not finished, so it stays on the back stack beneath the
					 // number entry screen.
					 startActivity(intent);
					
				 }else
				 {
					 showToast(R.string.verifycodeError);
				 }
			}else
			{
				showToast(R.string.verifycodeError);
			}
			break;
		case	R.id.titleBtnLeft:
			finish();
			break;
		case	R.id.titleBtnRight:
			// Same check and navigation as the next button.
			if (registAuthcode!=null&&!"".equals(registAuthcode.getText().toString()))
			{
				 if (registAuthcode.getText().toString().equals(mYerifyCode))
				 {
					 Intent intent=new Intent(SettingFixedAuthCodeActivity.this, SettingFixedPhoneNumActivity.class);
					 intent.putExtra("phonenum", phoneNum);
					 startActivity(intent);
					
				 }else
				 {
					 showToast(R.string.verifycodeError);
				 }
			}else
			{
				showToast(R.string.verifycodeError);
			}
			break;
		}
	}

}
