/*
 * Shows one user's timeline of photo posts with their comments, and pages back through older
 * posts. onCreate fills the header from the Intent's friendId, friendName and friendIcon plus a
 * background path cached per friend, attaches the adapter, and sends the first
 * "partner/getUserFlickr.ctl" request with type "0". When the custom list view asks for more, it
 * hands over a Handler, which is stored in cbhandler, and a type "1" request is sent with the
 * oldest loaded post's send time as a cursor. parseResponse caches and shows the returned
 * background and appends parsed posts, and it sends message 1 to cbhandler so the list view can
 * end its loading state. onActivityResult chains picture selection into PublishImage, then puts
 * the new post at the top and broadcasts it.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.PartnerCirclePersonalAdapter;
import com.dorvonor.china.jstx.model.PartnerCircleModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.UserReplayModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.PartnerCirclePersonalListView;
import com.dorvonor.china.jstx.view.SelectPicture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerCirclePersonal extends NBActivity implements View.OnClickListener{
	private ImageButton left_buttonTitleBarBack;
	private TextView titleName;
	private PartnerCirclePersonalListView mPartnerCirclePersonalListView;
	
	private PartnerCirclePersonalAdapter mPartnerCirclePersonalAdapter;
	private List<PartnerCircleModel> list;
	/**
	 * This is the request code for PublishImage, kept apart from codes 0 and 1, which
	 * onActivityResult treats as picture-pick results.
	 */
	private static final int PUBLISH_IMAGE = 11;
	private ImageView mBg;
	private CircleImageView mHeaderImg;
	private TextView mName;
	private String friendId;
	private ImageDownLoad downLoad;
	/**
	 * Set through the adapter's callback, and added to Pictures.addrs when request 0 returns
	 * RESULT_OK.
	 */
	private String path;
	private String friendIcon;
	private String friendName;
	/**
	 * Stays null until the first load-more. After that it keeps the list view's handler, so every
	 * later response, including refreshes, signals it.
	 */
	private Handler cbhandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_circle_personal);
		initView();
		requestServerInterface();
	}
	private void initView(){
		findViewById();
        setOnListener();
    	downLoad = ImageDownLoad.getInstance(this);

        Intent intent = getIntent();
        friendId = intent.getStringExtra("friendId");
        friendName = intent.getStringExtra("friendName");
        friendIcon = intent.getStringExtra("friendIcon");
        // The title is replaced only when viewing another user's timeline. friendId must be
        // present, since equals is called on it.
        if (!friendId.equals(SharedPrefereceHelper.getString("userid", ""))){
        	titleName.setText(friendName);
        }

        mName.setText(friendName);
        downLoad.downLoadImageUserIcon(mHeaderImg,
				NetConstants.IMG_DOWNLOAD1_URL + friendIcon);
        
        // Shows the background cached by parseResponse under friendId + "personalpcbg" before the
        // network reply arrives. The cache is empty on the first visit.
        downLoad.downLoadImage(
				mBg,
				NetConstants.IMG_DOWNLOAD1_URL
						+ SharedPrefereceHelper.getString(friendId+"personalpcbg", ""));
        list = new ArrayList<PartnerCircleModel>();
        mPartnerCirclePersonalAdapter = new PartnerCirclePersonalAdapter(list, this, new SelectPicture.TXDCallBack() {
			
			@Override
			public void callBack(String str) {
				path = str;
			}
		});
        mPartnerCirclePersonalListView.setAdapter(mPartnerCirclePersonalAdapter);
        mPartnerCirclePersonalListView.setmListCallBack(mPersonalListCallBack);
	}
	private PartnerCirclePersonalListView.PersonalListCallBack mPersonalListCallBack = new PartnerCirclePersonalListView.PersonalListCallBack() {

		@Override
		public void upcallback(Handler mhandler) {
			cbhandler = mhandler;
			requestServerInterface(true);
		}
	};
	private void findViewById(){
		left_buttonTitleBarBack = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		titleName = (TextView) findViewById(R.id.titleName);
		mPartnerCirclePersonalListView = (PartnerCirclePersonalListView) findViewById(R.id.mPartnerCirclePersonalListView);
		
		mName = (TextView) findViewById(R.id.mName);
		mHeaderImg = (CircleImageView) findViewById(R.id.mHeaderImg);
		mBg = (ImageView) findViewById(R.id.mBg);
		
	}
	
	private void setOnListener(){
		left_buttonTitleBarBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_buttonTitleBarBack:
			this.finish();
			break;

		default:
			break;
		}
	}
	public void requestServerInterface(){
    	HashMap<String, String> data = new HashMap<String, String>();
		String userid = SharedPrefereceHelper.getString("userid", "");
		data.put("userid", userid);
		data.put("friendId", friendId);
		data.put("type", "0");
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "partner/getUserFlickr.ctl", data,
				"POST", "JSON");
    }

	public void requestServerInterface(boolean flag) {
		HashMap<String, String> data = new HashMap<String, String>();
		String userid = SharedPrefereceHelper.getString("userid", "");
		data.put("userid", userid);
		data.put("friendId", friendId);
		data.put("type", "1");
		// The "time" cursor is the userSendTime of the last list entry, which is the oldest post
		// loaded. This needs at least one entry, because an empty list gives index -1 here.
		data.put("time", list.get(list.size() - 1).getUserSendTime());
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler, "partner/getUserFlickr.ctl", data,
				"POST", "JSON");
	}
	@Override
	public void parseResponse(NBRequest request) {
		String code = request.getCode();
		JSONObject data = request.getJSONObject();
		if ("0".equals(code)) {
			String msg = request.getMessage();
			// On success the response message is treated as the background image path. It is
			// cached per friend so the next visit can show it at once.
			SharedPrefereceHelper.putString(friendId+"personalpcbg", msg);
			downLoad.downLoadImage(
					mBg,
					NetConstants.IMG_DOWNLOAD1_URL
							+ msg);
			JSONArray body = data.optJSONArray("body");
			if (body != null) {
				for (int i = 0; i < body.length(); i++) {
					try {
						JSONObject item = (JSONObject) body.get(i);
						PartnerCircleModel mPcm = new PartnerCircleModel();
						mPcm.setFmId(item.optString("fmId"));
						mPcm.setUserIconUrl(item.optString("userIcon"));
						mPcm.setUserId(item.optString("userId"));
						mPcm.setUserContent(item.optString("content"));
						ArrayList<String> userImageUrlList = new ArrayList<String>();
						String imageUrl = item.optString("imageUrl");

						// imageUrl holds comma-separated names: "a.jpg,b.jpg" gives two entries.
						// An empty value gives an empty list rather than one blank entry.
						if (!"".equals(imageUrl)) {
							String[] imgUrl = imageUrl.split(",");
							for (String url : imgUrl) {
								userImageUrlList.add(url);
							}
						}
						mPcm.setUserImageUrlList(userImageUrlList);
						// The display time comes from "timeFlag". The raw "createTime" goes to
						// userSendTime, which later becomes the paging cursor.
						mPcm.setCreateTime(item.optString("timeFlag"));
						mPcm.setUserSendTime(item.optString("createTime"));
						mPcm.setUserName((item.optString("userNickName")));

						List<UserReplayModel> replyList = new ArrayList<UserReplayModel>();
						JSONArray reply = item.optJSONArray("commentList");
						// A missing or non-array "commentList" makes reply null, so the loop is
						// skipped and the post gets an empty comment list.
						for (int j = 0; reply != null && j < reply.length(); j++) {
							JSONObject rp = (JSONObject) reply.get(j);
							UserReplayModel urm = new UserReplayModel();
							urm.setId(rp.optString("id"));
							urm.setpId(rp.optString("pId"));
							urm.setContent(rp.optString("content"));
							// JSON reply* fields fill the publish* setters and user* fields fill
							// the reply* setters.
							urm.setPublishUserId(rp.optString("replyUserId"));
							urm.setPublishUserName(rp.optString("replyUserName"));
							urm.setReplyUserId(rp.optString("userId"));
							urm.setReplyUserName(rp.optString("userName"));
							replyList.add(urm);
						}
						mPcm.setUserReplayList(replyList);
						list.add(mPcm);
						// The adapter is refreshed and cbhandler is signalled once per parsed
						// post. A post that throws JSONException is skipped without a signal.
						mPartnerCirclePersonalAdapter.notifyDataSetChanged();
						if (cbhandler != null)
							cbhandler.sendEmptyMessage(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// An empty page still sends the signal, so the list view's pending load-more
				// finishes.
				if (body.length() == 0 && cbhandler != null)
					cbhandler.sendEmptyMessage(1);
			} else {
				// With code "0" but no "body" array, the server message is shown, falling back to
				// a fixed network-error text when it is empty.
				String error = request.getMessage();
				if("".equals(error)){
					Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, request.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
				if (cbhandler != null)
					cbhandler.sendEmptyMessage(1);
			}
		} else {
			String error = request.getMessage();
			if("".equals(error)){
				Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, request.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
			if (cbhandler != null)
				cbhandler.sendEmptyMessage(1);
		}
		super.parseResponse(request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		
		// There is no break, so a successful capture falls into case 1. PublishImage then opens
		// whenever Pictures.addrs holds any path, even after a cancelled capture if earlier paths
		// remain.
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				Pictures.addrs.add(path);
			}
		case 1:
			if (!Pictures.addrs.isEmpty()) {
				Intent intent = new Intent(this,
						PublishImage.class);
				startActivityForResult(intent, PUBLISH_IMAGE);
			}
			break;
		case PUBLISH_IMAGE:
			// PublishImage returns the created post as a serializable extra. When no data comes
			// back, the list is left unchanged.
			if (data != null) {
				PartnerCircleModel ipcm = (PartnerCircleModel) data
						.getSerializableExtra("PartnerCircleModel");
				// The new post goes to the top, the list scrolls there, and the broadcast lets
				// other timeline screens insert the same item.
				list.add(0, ipcm);
				mPartnerCirclePersonalAdapter.notifyDataSetChanged();
				mPartnerCirclePersonalListView.smoothScrollToPosition(0);
				Intent intent = new Intent("com.dorvonor.partnercircle.listrefresh");
				intent.putExtra("newListItem", ipcm);
				sendBroadcast(intent);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
