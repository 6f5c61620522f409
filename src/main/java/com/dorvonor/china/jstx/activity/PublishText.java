/*
 * Posts a text status to the partner feed and hands the created entry back to the caller. The
 * publish button sends the trimmed text with the stored user id. parseResponse builds a
 * PartnerCircleModel from the server's body, fills in the name and icon from the current user,
 * returns it with RESULT_OK and finishes. On failure it shows the server message, or a
 * network-error toast when that message is empty.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.PartnerCircleModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PublishText extends NBActivity implements View.OnClickListener {
	
	private static final String TAG = "PublishText";
	
	private ImageButton left_buttonTitleBarBack;
	private EditText mPublishText;
	private Button mPublishButton;
	private String msg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_text);

		initView();
	}

	private void initView() {
		findViewById();
		setOnListener();
	}

	private void findViewById() {
		left_buttonTitleBarBack = (ImageButton) this
				.findViewById(R.id.left_buttonTitleBarBack);
		mPublishText = (EditText) this.findViewById(R.id.mPublishText);
		mPublishButton = (Button) this.findViewById(R.id.mPublishButton);
	}

	private void setOnListener() {
		left_buttonTitleBarBack.setOnClickListener(this);
		mPublishButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_buttonTitleBarBack:
			finish();
			break;
		case R.id.mPublishButton:
			// Surrounding whitespace is removed before the text is sent.
			msg = mPublishText.getText().toString().trim();
			requestServerInterface(msg);
			break;
		}
	}
	
	private void requestServerInterface(String msg){
		HashMap<String, String> data = new HashMap<String, String>();
		String userid = SharedPrefereceHelper.getString("userid", "");
		data.put("userid", userid);
		data.put("content", msg);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "partner/publishNews.ctl",
				data, "POST","JSON");
	}
	
	@Override
	public void parseResponse(NBRequest request) {
		String code = request.getCode();
		JSONObject data = request.getJSONObject();

		// Only code "0" counts as success; any other code takes the toast branch.
		if(code.equals("0")){
			JSONObject body = data.optJSONObject("body");
			PartnerCircleModel pcm = new PartnerCircleModel();
			pcm.setFmId(body.optString("id"));
			pcm.setUserId(body.optString("userId"));
			pcm.setUserName(AppApplication.getIUserVo().getUserNickName());
			pcm.setUserIconUrl(AppApplication.getIUserVo().getUserIcon());
			pcm.setUserContent(body.optString("content"));
			// The display time is fixed to a one-minute label because the entry was just created;
			// the server's createTime goes into the send-time field.
			pcm.setCreateTime("1分钟前");
			pcm.setUserSendTime(body.optString("createTime"));
			//图片
			ArrayList<String> imageUrlList = new ArrayList<String>();
			String imageUrl = body.optString("imageUrl");
			// imageUrl is comma-separated, so "a.jpg,b.jpg" gives two entries; an absent field
			// gives an empty list, because optString returns "" for it.
			if(!"".equals(imageUrl)){
				String[] imgUrl = imageUrl.split(",");
				for(String url:imgUrl){
					imageUrlList.add(url);
				}
			}
			pcm.setUserImageUrlList(imageUrlList);
			pcm.setUserReplayList(new ArrayList<>());
			pcm.setUserPraised("");
			Intent intent = new Intent();
			intent.putExtra("PartnerCircleModel", pcm);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			String error = request.getMessage();
			if ("".equals(error)) {
				Toast.makeText(PublishText.this, "网络异常", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(PublishText.this, request.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		// The base handler runs after both branches, once this class's own handling is done.
		super.parseResponse(request);
	}
}
