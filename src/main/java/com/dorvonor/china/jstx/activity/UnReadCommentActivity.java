package com.dorvonor.china.jstx.activity;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvonor.china.image.ImageLoaderForPriMsg;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CommentAdapter;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.view.PrivmsgDetailListView;
import com.dorvonor.china.jstx.view.PullRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The company tasks waiting for my comment (conversation row type 7): the shared messages whose
 * ids the row keeps ("shareIds", comma separated), each with its comments, as AllComment1 shows
 * the comments of one message.
 */
public class UnReadCommentActivity extends NBActivity {
	private final ArrayList<Chat> mDataList = new ArrayList<Chat>();
	private final MediaPlayer mMediaPlayer = new MediaPlayer();
	private PrivmsgDetailListView listview;
	private CommentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);
		((TextView) findViewById(R.id.client)).setText("待评论任务");
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		findViewById(R.id.baiban_imge).setVisibility(View.GONE);
		listview = (PrivmsgDetailListView) findViewById(R.id.lv_privmsg);
		adapter = new CommentAdapter(this, mDataList, m_handler, new ImageLoaderForPriMsg(this),
				ImageDownLoad.getInstance(this), (AnimationDrawable) null, mMediaPlayer);
		listview.setAdapter(adapter);
		listview.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
			@Override
			public void onRefreshData() {
				load();
				listview.onRefreshComplete();
			}
		});
		load();
	}

	/** The ids go quoted, as AllComment1 sends them: 'a','b'. */
	private void load() {
		String shareIds = getIntent().getStringExtra("shareIds");
		if (shareIds == null || shareIds.length() == 0) {
			showToast("暂无待评论的任务");
			return;
		}
		StringBuilder msgIds = new StringBuilder();
		for (String id : shareIds.split(",")) {
			if (msgIds.length() > 0) {
				msgIds.append(",");
			}
			msgIds.append("'").append(id.trim()).append("'");
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgIds", msgIds.toString());
		showProgressDialog("数据加载中...", true);
		new NBRequest().sendRequest(m_handler, "chat/getSelectedMsgCmts.ctl", params, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest response) {
		JSONObject jobj = response.getJSONObject();
		mDataList.clear();
		if ("success".equals(jobj.optString("message"))) {
			JSONArray chats = jobj.optJSONArray("body");
			for (int i = 0; chats != null && i < chats.length(); i++) {
				JSONObject one = chats.optJSONObject(i);
				// Only tasks this phone holds can be shown.
				Chat chat = ChatTable.fetchMsgIdMsg1(this, one.optString("msgId"));
				if (chat != null) {
					chat.setComment(one.optString("comments"));
					mDataList.add(chat);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMediaPlayer.release();
	}
}
