/*
 * Shows a contact's name and phone number taken from intent extras and lets the user send them an
 * SMS invitation. The send button opens the device's messaging app via ACTION_SENDTO with an
 * "smsto:" URI for that number. The message body is prefilled and includes the current user's
 * nickname from AppApplication.getIUserVo(). The back button just closes the screen.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.ContactModel;
import com.dorvonor.china.jstx.model.UserVo;

public class InviteFriendActivity extends Activity{
	private static final  String TAG="LeftSlidingInviteFriendActivity";//调试用的Tag
	
	private ImageButton exitBt;
	private Button inviteBt;
	private TextView name,phonenumber,titlename, nameid; //名字电话title的名字
	private ContactModel contactModel;
	private String userNm;
	private String strid;
    private String str;
    String displayName;
    private UserVo userVo=AppApplication.getIUserVo();//本地userVo
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_left_invite_invite_friend);
		//获取传来的实体信息
		contactModel=new ContactModel();
		contactModel= (ContactModel) (getIntent().getSerializableExtra("contactModel"));
		getIntent();
		// Name and number come from the extras bundle under "displayName" and "phoneNum"; the
		// number is used both for display and as the SMS recipient.
		displayName = getIntent().getExtras().getString("displayName");
		userNm = getIntent().getExtras().getString("phoneNum");
		
		phonenumber= (TextView) findViewById(R.id.tv_numberphone);
		name = (TextView) findViewById(R.id.tv_jstxRuida);
		titlename=(TextView) findViewById(R.id.title_name);
		titlename.setText(R.string.add_invite_friend);
		
		
		name.setText(displayName);
		phonenumber.setText(userNm);
		
		exitBt = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		inviteBt = (Button) findViewById(R.id.bt_sendInvite);
		//发送短信
		inviteBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String smsMsg = "您的好友";
				String smsEnd = "邀请您下载IM客户端，下载地址:download.example[IM项目组]";
				// The "smsto:" scheme fills in the recipient, for example "smsto:" followed by the
				// digits from "phoneNum".
				Uri smsToUri = Uri.parse("smsto:"+userNm);
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				// The body is "您的好友", then the user's nickname, then the fixed download text.
				mIntent.putExtra("sms_body", smsMsg + userVo.getUserNickName() + smsEnd);
				// Only the messaging app opens; the user still has to send the message there.
				startActivity(mIntent);
			}
		});
		
		//实现"←"的点击，退出当前界面
		exitBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		
		
		
	}
	
	
}
