/*
 * Shows another user's profile, loaded from the server, and offers actions on it: chat or greet,
 * phone, view or clear chat history, open a screenshot in a handwriting screen, and view hidden
 * content. onCreate takes the profiled user's id from the intent and the current user's id from
 * preferences, then posts one request. parseResponse builds a FriendModel and a NearByPeopleModel
 * from the reply and stores the friendship flag in shared preferences. initView then binds the
 * views and reads that flag back. The click handlers rely on model, peopleModel and isFriend,
 * which are filled in before any listener is attached.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.PersonalMsg;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.NearByPeopleModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoActivity1 extends NBActivity implements View.OnClickListener{
	private ImageView headImg;
	private MyGridView photoGrid;
	private ImageView moreSelect;
	private TextView nickName;
	private TextView intoChat;
	private ImageButton back;
	private TextView noteName;
	private TextView sexIv;
	private TextView area;
	private TextView signature;
	/**
	 * mUserId is the signed-in user's id from preferences; cUserId is the profiled user's id from
	 * the launching intent.
	 */
	private String mUserId;
	private String cUserId;
	private FriendInfoActivity.PopListener popListener;
	private FriendModel model;
	/**
	 * "0" means the two users are friends; any other value, including "", is treated as not
	 * friends.
	 */
	private String isFriend;
	private ImageDownLoad imageDownLoad;
	private ArrayList<String> personPhotos = new ArrayList<String>();
	/**
	 * The screenshot is written to this single fixed path on external storage, so each capture
	 * overwrites the previous one.
	 */
	public String filePath = Environment.getExternalStorageDirectory()+"/1_0_0.jpg";
	private NearByPeopleModel peopleModel;//用于附近的人
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_info1);
		// Without this extra, cUserId is null and is sent as the "id" parameter as it stands.
		cUserId = getIntent().getStringExtra("cUserId");
		mUserId = SharedPrefereceHelper.getString("userid", "");
		imageDownLoad = ImageDownLoad.getInstance(FriendInfoActivity1.this);
		initdata();
	}
	private void initdata() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("id", cUserId);
		data.put("userid", mUserId);
		NBRequest nbRequest = new NBRequest();
		// The reply arrives through m_handler and is dispatched to parseResponse, which matches it
		// by this same URL.
		nbRequest.sendRequest(m_handler, "/user/getUserinfoFriend.ctl", data, "POST", "JSON");
	}
	private String userNickName;
	@Override
	public void parseResponse(NBRequest request) {
		if("/user/getUserinfoFriend.ctl".equals(request.getUrl())){
			try {
				JSONObject object = request.getJSONObject();
				if(object != null){
					// getJSONObject and getString throw JSONException when a key is missing, which
					// falls through to the failure toast; only the signature and area fields are
					// guarded with has().
					JSONObject object2 = object.getJSONObject("message");
					FriendModel friendVo = new FriendModel();
					friendVo.setUserIcon(object2.getString("userIcon"));
					friendVo.setUserMobilephone(object2.getString("userMobilephone"));
					friendVo.setUserNickName(object2.getString("userNickName"));
					friendVo.setUserSex(object2.getString("userSex"));
					friendVo.setFromUserId(cUserId);
					friendVo.setUserid(mUserId);
					userNickName = object2.getString("userNickName");
					// The remark name starts out as the nickname, so both text views show the same
					// value.
					friendVo.setRemarkName(object2.getString("userNickName"));
					if(object2.has("userSignature")){
						friendVo.setUserSignature(object2.getString("userSignature"));
					}
					friendVo.setType("0");
					// The area is set only when all three parts exist, joined by spaces, e.g.
					// province "A", city "B", area "C" gives "A B C".
					if(object2.has("userProvince") && object2.has("userCity") && object2.has("userArea")){
						friendVo.setUserArea(object2.getString("userProvince")+" "+object2.getString("userCity")+" "+object2.getString("userArea"));
					}
					peopleModel = new NearByPeopleModel();
					peopleModel.setHeadAddress(object2.getString("userIcon"));
					peopleModel.setNickName(object2.getString("userNickName"));
					peopleModel.setSex(object2.getString("userSex"));
					peopleModel.setUserId(cUserId);
					peopleModel.setUserName(object2.getString("username"));
					// The flag is kept in shared preferences rather than in a field, so initView
					// reads it from there, and it stays set after this screen closes.
					SharedPrefereceHelper.putString("isFriend", ""+object2.getString("isFriend"));
					 model = friendVo;
					// initView runs only after a successful parse, so model and peopleModel are
					// already set when any click handler fires.
					initView(friendVo);
				}else{
					showToast("消息加载失败，请重试！");
				}
			} catch (JSONException e) {
				showToast("消息加载失败，请重试！");
				e.printStackTrace();
			}
		}
	}
	private void initView(final FriendModel friendVo) {
		headImg = (ImageView)findViewById(R.id.friend_photo);
		photoGrid = (MyGridView)findViewById(R.id.photos);
		moreSelect = (ImageView)findViewById(R.id.more);
		TextView tv_client = (TextView)findViewById(R.id.client);
		LinearLayout linear_friend = (LinearLayout)findViewById(R.id.linear_friend);
		tv_client.setText("聊天设置");
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		findViewById(R.id.layout_clearhistory).setOnClickListener(this);
		moreSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + friendVo.getUserMobilephone()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			Intent intent = new Intent(FriendInfoActivity1.this, ScaleImageActivity.class);
			// Passes the personPhotos list together with the tapped index, so the viewer opens at
			// that photo.
			intent.putStringArrayListExtra("photos", personPhotos);
			intent.putExtra("position", position);
			startActivity(intent);
			}
		});
		nickName = (TextView)findViewById(R.id.name);
		noteName = (TextView)findViewById(R.id.note_name);
		area = (TextView)findViewById(R.id.area);
		signature = (TextView)findViewById(R.id.signature);
		nickName.setText(friendVo.getUserNickName());
		noteName.setText(friendVo.getRemarkName());
		sexIv = (TextView)findViewById(R.id.sex);
		TextView telephone = (TextView)findViewById(R.id.telephone);
		telephone.setText(friendVo.getUserMobilephone());
		View chathistory = findViewById(R.id.layout_chathistory);
		intoChat = (TextView)findViewById(R.id.intoChat);
		intoChat.setOnClickListener(this);
		chathistory.setOnClickListener(this);
		imageDownLoad.downLoadImageUserIcon(headImg, friendVo.getUserIcon());
		headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FriendInfoActivity1.this, ScaleImageActivity.class);
				// Opens the viewer with a one-item list holding only the avatar, at index 0.
				intent.putExtra("mFrom", 5);
				ArrayList<String> list = new ArrayList<String>();
				list.add(friendVo.getUserIcon());
				intent.putStringArrayListExtra("photos", list);
				intent.putExtra("position", 0);
				startActivity(intent);
			}
		});
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		
		String areaStr = friendVo.getUserArea();
		area.setText(areaStr);
		signature.setText(friendVo.getUserSignature());
		String sex = friendVo.getUserSex();
		String img = friendVo.getUserIcon();
		friendVo.getUserid();
		// "0" shows male; "1" and every other value, including null, show female.
		if("0".equals(sex)){
			sexIv.setText("男");
		}else if("1".equals(sex)){
			sexIv.setText("女");
		}else{
			sexIv.setText("女");
		}
		
		// A null icon becomes "", but the image download above has already used the original
		// value.
		if(img == null){
			img = "";
		}
		isFriend = SharedPrefereceHelper.getString("isFriend", "");
		if(!"0".equals(isFriend)){//0是好友----1不是好友
			// For non-friends the button changes to "add friend" and the friend-only section is
			// hidden.
			intoChat.setText("添加好友");
			linear_friend.setVisibility(View.GONE);
			}
		friendVo.setUserIcon(img);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.intoChat:
			// A friend opens the chat screen with the full FriendModel; anyone else opens the
			// greeting screen with the nearby-people model and sayHello "1".
			if("0".equals(isFriend)){
				Intent intent1 = new Intent(this, PrivQunMsgDetailActivity.class);
				intent1.putExtra("FriendModel", model);
				startActivity(intent1);
			}else{
				Intent intent = new Intent(this, FriendGrapActivity.class);
				intent.putExtra("userinfo", peopleModel);
				intent.putExtra("sayHello", "1");
				startActivity(intent);
			}
			break;
		case R.id.layout_chathistory:
				//查看聊天记录
				SharedPrefereceHelper.putString("WatchHide", "0");
				Intent intent2 = new Intent(this, PersonalMsg.class);
				intent2.putExtra("FriendModel", model);
				intent2.putExtra("cUserId", model.getFromUserId());
				intent2.putExtra("MsgPersonal", "0");
				startActivity(intent2);
			break;
		case R.id.baiban_imge:
			// The capture is taken before the new activity starts, so it shows this profile
			// screen.
			ScreenShot.shoot(this,filePath);
			Intent intent = new Intent(this,HanDwritingActivity.class);
			intent.putExtra("path", filePath);
			startActivity(intent);
			break;
		case R.id.layout_clearhistory:
			DialogUtils.showAlertDialog(this, "提示", "确定要清空聊天记录吗？", new DialogUtils.ClickCallBack() {
				
				@Override
				public void okClick() {
					// count starts at -1, so an exception during the delete leaves it negative and
					// skips the success branch.
					int count = -1;
					ArrayList<Chat> chatlist = new ArrayList<Chat>();
					try {
						chatlist = ChatTable.fetchMsg(FriendInfoActivity1.this,
								model.getUserid(), model.getFromUserId(), 0);
						count = ChatTable.deleteChatByTypeTarget(
								FriendInfoActivity1.this, model.getUserid(),
								model.getFromUserId(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (count >= 0) {
						chatlist.size();
						Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
						// After a successful delete, the user-setting row for this pair is updated
						// with "1" and empty content, and the "deletechat" flag is set for other
						// screens to read.
						UserSettingTable.updateAtmeCoContent(
								getApplicationContext(), model.getUserid(),
								model.getFromUserId(), "1", "");
						SharedPrefereceHelper.putString("deletechat", true);
					}
				}
				
				@Override
				public void cancleClick() {
					
				}
			});
			break;

		default:
			break;
		}
	}
	/**
	 * Click handler with a View parameter, declared public so the layout can bind it by name.
	 */
	public void back(View v){
		finish();
	}
	public void hide(View v){
		// Unlike the history click, this passes the current user as cUserId and the profiled user
		// as circleId, with the nickname from the last response as circleName.
		Intent intent2 = new Intent(this, PersonalMsg.class);
		intent2.putExtra("cUserId", mUserId);
		intent2.putExtra("circleId", cUserId);
		intent2.putExtra("circleName", userNickName);
		SharedPrefereceHelper.putString("WatchHide", "1");
		SharedPrefereceHelper.putString("WatchHide1", "0");//小眼睛， 0:别人看自己   1 自己看别人   2自己看自己
		startActivity(intent2);
	}
}
