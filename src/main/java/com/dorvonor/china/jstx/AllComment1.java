/*
 * Loads the comments for one message id passed in the intent, posts it as "msgIds" to the server,
 * and fills a pull-to-refresh list. Each row is a Chat read from the local chat table plus the
 * comment the server returned for it. The shared preference "comment" is set to "all" while the
 * screen is open and cleared in onDestroy. The MediaPlayer and animation are handed to the
 * adapter, stopped in onPause and released in onDestroy. The whiteboard button saves a screenshot
 * to filePath and opens the handwriting screen with that path.
 */
package com.dorvonor.china.jstx;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dorvonor.china.image.ImageLoaderForPriMsg;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.adapter.CommentAdapter;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.PrivmsgDetailListView;
import com.dorvonor.china.jstx.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllComment1 extends NBActivity implements View.OnClickListener{
	private ImageDownLoad downLoad;
	private CommentAdapter adapter2;
	private ArrayList<Chat> mDataList;//评论的数据
	private String userName;
	private String userId;
	private String touchID;
	private Map<String, Integer> iconMap = new HashMap<String, Integer>();
	private ImageLoaderForPriMsg loader;
	private PrivmsgDetailListView listview;
	private String msgid ;
	String mpath = "/attach/";
	AnimationDrawable animationDrawable = null;
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * This is a fixed file name in the external storage root, so each screenshot overwrites the
	 * previous one.
	 */
	public String filePath = Environment.getExternalStorageDirectory() + "/" + 1 + "_" + 0 + "_" + 0 + ".jpg";
	@Override
	protected void onPause() {
		super.onPause();
		// The player is only stopped when something is playing; it is not released until
		// onDestroy.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		
		//获取全部评论信息
		SharedPrefereceHelper.putString("comment", "all");
		userId = SharedPrefereceHelper.getString("userid", "");
		downLoad = ImageDownLoad.getInstance(this);
		loader = new ImageLoaderForPriMsg(this);
		
		//白板
		findViewById(R.id.baiban_imge).setOnClickListener(this);
		((TextView) findViewById(R.id.client)).setText("全部评论消息");
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		//用于查询评论
		msgid = getIntent().getStringExtra("msgid");
		userName = getIntent().getStringExtra("userName");
		touchID = getIntent().getStringExtra("touserID");
		initView();

		
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	
	/**
	 * 网络请求数据
	 */
	private void initload() {

		showProgressDialog("数据加载中...", true);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The id is wrapped in single quotes before sending, for example 42 becomes '42'.
		String msgids = "'"+msgid+"'";
	    params.put("msgIds", msgids);
	    System.out.println("通知栏=========="+params.toString());
		NBRequest request = new NBRequest();
		// The reply reaches parseResponse through m_handler and is matched there by this same URL.
		request.sendRequest(m_handler, "chat/getSelectedMsgCmts.ctl", params, "POST", "JSON");
	}
	
	
	@Override
	public void parseResponse(NBRequest response) {
		if ("chat/getSelectedMsgCmts.ctl".equals(response.getUrl())) {
			// A fresh list replaces the old data on each response, so a refresh shows only the
			// latest result.
			mDataList = new ArrayList<Chat>();
			// 解析返回结果
			try {
				JSONObject jobj = response.getJSONObject();
				if (null != jobj && jobj.has("message")) {
					String msg = jobj.getString("message");
					if ("success".equals(msg)) {
						
						JSONArray chats = jobj.getJSONArray("body");
						for(int i =0;i<chats.length();i++){
							JSONObject chat = chats.getJSONObject(i);
							String msgId =  chat.getString("msgId");
							// Each returned comment is joined to the locally stored message with
							// the same msgId; userName and touchID from the intent are set on
							// every row.
							Chat cha = ChatTable.fetchMsgIdMsg1(this, msgId);
							cha.setComment(chat.getString("comments"));
							cha.setUserName(userName);
							cha.setTousername(touchID);
							mDataList.add(cha);
							
						}
						
					}
					// Runs whenever the reply has a "message" field, even when it is not
					// "success", in which case the new adapter gets an empty list; a null reply or
					// one without "message" leaves the dialog showing.
					dismissProgressDialog();
					adapter2 = new CommentAdapter(this, mDataList, m_handler, loader,downLoad,animationDrawable,mMediaPlayer);
					listview.setAdapter(adapter2);
					adapter2.notifyDataSetChanged();
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
				dismissProgressDialog();
			}
		}
	}
	
	/**
	 * 设置布局
	 */
	private void initView() {
		 listview = (PrivmsgDetailListView) findViewById(R.id.lv_privmsg);
		
		listview.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefreshData() {

				
				initload();
				// initload only sends the request, so this notify and onRefreshComplete run before
				// the new data arrives.
				if (adapter2 != null) {
					adapter2.notifyDataSetChanged();
				}
				listview.onRefreshComplete();
			}
		});
		
		initload();
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPrefereceHelper.putString("comment", "");
		// The player is set to null after release so no later call reaches a released player.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baiban_imge:
			
			
			// The screenshot is taken before the handwriting activity starts so that it captures
			// this screen.
			ScreenShot.shoot(AllComment1.this, filePath);// 先截图，再跳转到手写板界面
			Intent intent1 = new Intent(AllComment1.this, HanDwritingActivity.class);
			intent1.putExtra("path", filePath);
			startActivity(intent1);
			break;
		
		}
	}

	
}
