/*
 * Shows the account number saved in preferences under "userAisinNum" with a button that opens
 * ShenqinActivity, and the back key is ignored so the button is the only way forward.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

public class ParamMessageActive extends NBActivity {
	private TextView mTv_accountNum;
	private Button mBtn_login;
	private TextView textView3;
	private boolean isenterprise;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parammessage);
		isenterprise = getIntent().getBooleanExtra("isenterprise", false);
		initUI();
	}

	private void initUI() {
		mBtn_login = ((Button) findViewById(R.id.btn_login));
		textView3 = (TextView) findViewById(R.id.textView3);
		mTv_accountNum = ((TextView) findViewById(R.id.tv_accountNum));
		mTv_accountNum.setText(SharedPrefereceHelper.getString("userAisinNum", ""));
		mBtn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ParamMessageActive.this, ShenqinActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so returning from
				// ShenqinActivity does not show it again.
				finish();

			}
		});
	}
	
	// 屏蔽返回键
	@Override
	public void onBackPressed() {
		return;
	}
	

}
