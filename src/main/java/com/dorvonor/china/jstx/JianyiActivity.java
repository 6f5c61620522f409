/*
 * Activity with a text field and two buttons that returns a result to its caller. The btn_wc
 * button rejects empty text; otherwise it stores the text and an operation value through
 * SharedPrefereceHelper and finishes with result code 3. The btn_qx button finishes with code 4,
 * and the back key sets code 2. Each of these results carries the extra "qwh".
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

public class JianyiActivity extends NBActivity1 implements View.OnClickListener{
    private Button btn_wc;
    private TextView affair_tomsg;
    private Button btn_qx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jianyi);
        btn_wc = (Button) findViewById(R.id.btn_wc);
        btn_wc.setOnClickListener(this);
        btn_qx = (Button) findViewById(R.id.btn_qx);
        btn_qx.setOnClickListener(this);
        affair_tomsg = (TextView) findViewById(R.id.affair_tomsg1);
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jianyi, menu);
        return true;
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
          case R.id.btn_wc:
            // Only the exact empty string is rejected; text made only of spaces passes.
            if(affair_tomsg.getText().toString().equals("")){
                Toast.makeText(this, "内容不可以为空", Toast.LENGTH_SHORT).show();
            }else{
            	// Stored before finishing, so the caller can read both values once it receives
            	// code 3.
            	SharedPrefereceHelper.putString("opTypeSign", 8);
            	SharedPrefereceHelper.putString("Affairtomsg", affair_tomsg.getText().toString());
                Intent intent = new Intent();
                intent.putExtra("qwh", "2");
                // Code 3 together with "qwh" = "2" tells the caller the text was saved.
                setResult(3, intent); 
			    finish();
            }
         
            break;
          case R.id.btn_qx:
              Intent intent = new Intent();
              intent.putExtra("qwh", "1");
              setResult(4, intent);
              finish();
            break;

          default:
            break;
        }
      }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) 
        {
           case KeyEvent.KEYCODE_BACK:
               Intent intent = new Intent();
               intent.putExtra("qwh", "1");
               // Only the result is set here; the call to super handles the back key and normally
               // finishes the activity with this result.
               setResult(2, intent);
               break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
