/*
 * Lets the user enter a closing note and mark a visit as done, then returns to the caller with
 * result code 2. The caller tells the outcomes apart by the "qwh" extra: "2" means completed, and
 * "1" means cancelled or backed out. Completion is refused when the note is empty or the
 * "planStatus" preference already reads 3. On completion, the completion markers and the note are
 * written to shared preferences before the screen closes.
 */
package com.dorvonor.china.jstx;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

/**
 * 拜访完成
 */
public class WanchenActivity extends NBActivity1 implements View.OnClickListener {

	private Button btn_wc;
	private Button btn_qx;
	private TextView affair_tomsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wanchen);

		btn_wc = (Button) findViewById(R.id.btn_wc);
		btn_wc.setOnClickListener(this);

		btn_qx = (Button) findViewById(R.id.btn_qx);
		btn_qx.setOnClickListener(this);
		affair_tomsg = (TextView) findViewById(R.id.affair_tomsg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wanchen, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wc:
			// Only an exactly empty note is rejected; text made only of spaces passes.
			if (affair_tomsg.getText().toString().equals("")) {
				Toast.makeText(this, "内容不可以为空", Toast.LENGTH_SHORT).show();
			} else {
				int opTypeSign = SharedPrefereceHelper.getInt("planStatus", 0);
				// A stored status of 3 counts as already completed; break leaves the screen open
				// with no result set.
				if (opTypeSign == 3) {
					Toast.makeText(this, "已完成的任务不可以重复点击",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// Stores the operation sign, the completed status 3 and the note text for screens
				// read later.
				SharedPrefereceHelper.putString("opTypeSign", 7);
				SharedPrefereceHelper.putString("planStatus", 3);
				SharedPrefereceHelper.putString("Affairtomsg", affair_tomsg
						.getText().toString());
				Intent back_wan = new Intent();
				back_wan.putExtra("qwh", "2");
				setResult(2, back_wan);
				finish();
			}
			break;
		case R.id.btn_qx:
			Intent back = new Intent();
			back.putExtra("qwh", "1");
			setResult(2, back);
			finish();
			break;
		}
	}

	// 系统按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Back sets the cancel result but does not finish here; super.onKeyDown performs the
			// usual back handling.
			Intent back_xl = new Intent();
			back_xl.putExtra("qwh", "1");
			setResult(2, back_xl);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
