/*
 * Collects a rating and a required text note and passes them back through SharedPrefereceHelper.
 * It always returns result code 2 with a "qwh" extra. On create, the second radio button is
 * checked and evaluateNo 3 with its name is stored, so a default exists before any change. The
 * listener maps each button's label to a number from 1 to 4. Completing requires non-empty text,
 * then stores the text and opTypeSign 5 and returns qwh "2"; cancel and back return qwh "1".
 */
package com.dorvonor.china.jstx;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

public class PinfenActivity extends NBActivity1 implements View.OnClickListener{
	private TextView affair_tomsg;
	private Button btn_wc,btn_qx;
	private RadioGroup affair_radiogp2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinfen);
		btn_wc=(Button) findViewById(R.id.btn_wc);
		btn_wc.setOnClickListener(this);
		btn_qx=(Button) findViewById(R.id.btn_qx);
		btn_qx.setOnClickListener(this);
		affair_tomsg=(TextView) findViewById(R.id.affair_tomsg1);
		affair_radiogp2=(RadioGroup) findViewById(R.id.affair_radiogp2);
		affair_radiogp2.check(R.id.radiogp2_ra2);
		affair_radiogp2.getCheckedRadioButtonId();
		// Matches the pre-checked button, so the stored default agrees with the screen.
		SharedPrefereceHelper.putString("evaluateNo", 3);
		SharedPrefereceHelper.putString("evaluateName", "一般");
		affair_radiogp2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Matching is on the button's visible text, so a label that matches none of the
				// four strings leaves the previous values in place.
				RadioButton rb = (RadioButton) findViewById(checkedId);
				if (rb.getText().equals("差")) {
					SharedPrefereceHelper.putString("evaluateNo", 4);
					SharedPrefereceHelper.putString("evaluateName", "差");
				}
				if (rb.getText().equals("一般")) {
					SharedPrefereceHelper.putString("evaluateNo", 3);
					SharedPrefereceHelper.putString("evaluateName", "一般");
				}
				if (rb.getText().equals("良好")) {
					SharedPrefereceHelper.putString("evaluateNo", 2);
					SharedPrefereceHelper.putString("evaluateName", "良好");
				}
				if (rb.getText().equals("优秀")) {
					SharedPrefereceHelper.putString("evaluateNo", 1);
					SharedPrefereceHelper.putString("evaluateName", "优秀");
				}

			}
		});
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pinfen, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wc:
			// With empty text the screen stays open and nothing is stored.
			if (affair_tomsg.getText().toString().equals("")) {
				Toast.makeText(this, "内容不可以为空", Toast.LENGTH_SHORT).show();
			}else{
				SharedPrefereceHelper.putString("Affairtomsg", affair_tomsg.getText().toString());
				SharedPrefereceHelper.putString("opTypeSign", 5);
				Intent intent=new Intent();
				intent.putExtra("qwh", "2");
				// Both buttons return code 2, so the caller tells complete from cancel only by
				// qwh.
				setResult(2, intent);
			    finish();			
			}
			break;
		case R.id.btn_qx:
			Intent intent=new Intent();
			intent.putExtra("qwh", "1");
			setResult(2, intent);
		    finish();
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent=new Intent();
			intent.putExtra("qwh", "1");
			// The result is set before default key handling, so a back press reports qwh "1" like
			// the cancel button.
			setResult(2, intent);
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

}
