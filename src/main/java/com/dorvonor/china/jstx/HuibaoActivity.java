/*
 * Collects a message from a text field and returns to the caller with result code 2 and a "qwh"
 * extra. Confirming stores operation type 6 and the text through SharedPrefereceHelper and sends
 * "2"; cancel or the back key sends "1".
 */
package com.dorvonor.china.jstx;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

public class HuibaoActivity extends NBActivity1  implements OnClickListener{
	private Button btn_wc,btn_qx;
	private TextView affair_tomsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huibao);
		initUi();
	}
	private void initUi(){
		btn_wc=(Button) findViewById(R.id.btn_wc);
		btn_wc.setOnClickListener(this);
		btn_qx=(Button) findViewById(R.id.btn_qx);
		btn_qx.setOnClickListener(this);
		affair_tomsg=(TextView) findViewById(R.id.affair_tomsg);
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.huibao, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_wc:
			// An empty field only shows a toast and keeps the screen open with no result set.
			if (affair_tomsg.getText().toString().equals("")) {
				Toast.makeText(this, "内容不可以为空", Toast.LENGTH_SHORT).show();
			}else {
			SharedPrefereceHelper.putString("opTypeSign", 6);
			SharedPrefereceHelper.putString("Affairtomsg", affair_tomsg.getText().toString());
			Intent intent1=new Intent();
			intent1.putExtra("qwh","2");
			setResult(2, intent1);
			finish();
			}
			break;
		case R.id.btn_qx:
			Intent intent=new Intent();
			intent.putExtra("qwh","1");
			setResult(2, intent);
			finish();
			break;

		default:
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  switch(keyCode){
          // Sets the cancel result before the default back handling that closes the activity.
          case KeyEvent.KEYCODE_BACK:
        	  Intent intent=new Intent();
  			intent.putExtra("qwh","1");
  			setResult(2, intent);
	            break;
          default:
          	break;
          }
		return super.onKeyDown(keyCode, event);
	}
}
