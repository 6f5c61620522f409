/*
 * Shows a dialog-styled screen driven by a CommonDialogModel passed as a serializable intent
 * extra, and closes at once if the extra is absent. For the "circleremove" mode it sets a fixed
 * title, shows the model's message and keeps only the confirm button. Both buttons simply close
 * the screen.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.CommonDialogModel;

public class CommonDialogActivity extends NBActivity {
	
	private TextView mTitle;
	private TextView mMessage;
	private TextView cancle;
	private TextView ok;
	private String  mType = "";
	private CommonDialogModel mCommonDialogModel = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_alert_dialog);
		// The extra key "COMMON_DIALOG_MODEL" must match the one the caller uses. Without it the
		// activity finishes before initView, so no view is looked up.
		mCommonDialogModel = (CommonDialogModel)getIntent().getSerializableExtra("COMMON_DIALOG_MODEL");
		if(mCommonDialogModel == null){
            finish();
            return;
		}
		initView();
	}

	private void initView() {
		// Must run before setOnListener and the text setup, because both use the view fields it
		// fills.
		findViewById();
		setOnListener();
        AppApplication.getIUserVo().getUserid();

        // Any other mode keeps the layout's own texts and leaves both buttons visible.
        if("circleremove".equals(mCommonDialogModel.getMode())){
            mTitle.setText("消息");
            mMessage.setText(mCommonDialogModel.getContentMsg());
            cancle.setVisibility(View.GONE);
            ok.setText("确定");
        }
	}
	
	private void findViewById() {
		mTitle = (TextView) findViewById(R.id.mTitle);
		mMessage = (TextView)findViewById(R.id.mMessage);
		cancle = (TextView)findViewById(R.id.cancle);
		ok = (TextView)findViewById(R.id.ok);
	}


    private String circleId,ownerName,circleName,msgId;
	private void setOnListener() {
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
