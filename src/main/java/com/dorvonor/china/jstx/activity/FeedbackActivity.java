/*
 * Feedback screen. The publish button posts the trimmed text with the logged-in user's id to
 * partner/publishNews.ctl and at once shows a thank-you dialog that closes the activity. The
 * baiban_imge button takes a screenshot of this screen to filePath and opens HanDwritingActivity
 * with that path.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.ScreenShot;

import java.util.HashMap;

public class FeedbackActivity extends NBActivity implements View.OnClickListener{
	private TextView titleName;
    private EditText mPublishText;
    private Button mPublishButton;
    private String msg="";

    /**
     * Fixed file in the external storage root. The screenshot is written there and handed to the
     * handwriting screen as the "path" extra.
     */
    public String filePath  = Environment.getExternalStorageDirectory()+"/1_0_0.jpg";

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		init();
	}
	
	private void init(){
		titleName = (TextView) findViewById(R.id.client);
		titleName.setText("意见反馈");
		findViewById(R.id.btn_file).setVisibility(View.GONE);
        mPublishText = (EditText) findViewById(R.id.mPublishText);
        mPublishButton = (Button) findViewById(R.id.mPublishButton);
        mPublishButton.setOnClickListener(this);

		findViewById(R.id.baiban_imge).setOnClickListener(this);

	}



	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.mPublishButton:// 发布反馈
				msg = mPublishText.getText().toString().trim();
				// The dialog appears right after the request is sent, without waiting for the
				// reply. Empty text is sent as well, since nothing checks it.
				requestServerInterface(msg);
				Dialog();
				break;
			case R.id.baiban_imge:
				/**
				 * 手写界面 ，涂抹改动
				 */
				ScreenShot.shoot(FeedbackActivity.this,filePath);
				// The screenshot is taken before the handwriting screen starts, so it captures
				// this screen rather than the next.
				intent = new Intent(FeedbackActivity.this, HanDwritingActivity.class);
				intent.putExtra("path", filePath);
				startActivity(intent);
				break;

		}
	}
	@Override
	public void LeftAction(View v) {
		super.LeftAction(v);
	}
	
	private void Dialog(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
		 builder.setMessage("已收录，感谢您的反馈!");
		 builder.setTitle("提示");
		 builder.setPositiveButton("确定",
		 new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
			 // Confirming the dialog closes the feedback screen.
			 finish();
		 }
		 });
		 builder.create().show();
	}
    /**
     * 发布反馈请求 
     */
    private void requestServerInterface(String msg){
        HashMap<String, String> data = new HashMap<String, String>();
        // The user id comes from the logged-in user held by AppApplication.
        String userid = AppApplication.getIUserVo().getUserid();
        data.put("userid", userid);
        data.put("content", msg);
        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "partner/publishNews.ctl", data, "POST", "JSON");
    }
}
