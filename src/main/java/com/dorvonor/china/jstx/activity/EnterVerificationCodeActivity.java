/*
 * Second step of password recovery. It compares the code the user types with the "verifycode"
 * extra passed in by the previous screen. Only on an exact match does it open PutNewPwdActivity,
 * passing the "phonenum" extra along.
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
 * 找回密码-输入验证码
 */
public class EnterVerificationCodeActivity extends NBActivity implements View.OnClickListener
{
	private TextView mTextViewRig;   //标题
	private EditText m_update_num_msg;  //验证码输入
	private TextView phone_show;            //显示手机号
	private Button btn_next;         //下一步
	private ImageButton mIBtnBackOne;
	private String  mYerifyCode = "";
	private TextView m_update_phone_number;
	private String phoneNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The expected code comes from the caller's intent; this screen makes no request of its
		// own.
		this.mYerifyCode = getIntent().getStringExtra("verifycode");
		this.phoneNum = getIntent().getStringExtra("phonenum");
		setContentView(R.layout.activity_enter_verification);
		init();
	}

	private void init()
	{
		findViewById(R.id.baiban_imge).setVisibility(View.GONE);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		mTextViewRig = (TextView) findViewById(R.id.client);
		m_update_num_msg = (EditText) findViewById(R.id.et_update_num_msg);
		phone_show = (TextView) findViewById(R.id.tv_update_phone_number);
		// The phone number label stays hidden on this screen.
		phone_show.setVisibility(View.INVISIBLE);

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		mTextViewRig.setText(R.string.retrievepassword);

		m_update_phone_number = (TextView)findViewById(R.id.tv_update_phone_number);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Only the user's input is trimmed before the comparison, which is exact and
			// case-sensitive. On a mismatch the user gets a toast and stays on the screen.
			if(mYerifyCode.equals(m_update_num_msg.getText().toString().trim())){
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), PutNewPwdActivity.class);
				intent.putExtra("phonenum", phoneNum);
				startActivity(intent);
			}else{
				showToast("输入的验证码有误！");
			}
			break;

	}
	}
}
