package com.dorvonor.china.jstx.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CircleShareShowContentAdapter;
import com.dorvonor.china.jstx.model.ShareContentModel;
import com.dorvonor.china.jstx.model.ShareModel;
import com.dorvonor.china.jstx.model.UserReplayModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * All the shares of one group (extras groupId and groupName), with the same praise, comment and
 * delete actions as the group-share tab; after each action the list is loaded again.
 */
public class SingleCircleAllShareActivity extends NBActivity implements View.OnClickListener {

	private String groupId;
	private String userid;
	private String shareId;
	private String replyUserId;
	private String pId;
	private ArrayList<ShareContentModel> contentList = new ArrayList<ShareContentModel>();
	private CircleShareShowContentAdapter adapter;
	private View replyLayout;
	private EditText edt_reply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_circle_all_share);
		groupId = getIntent().getStringExtra("groupId");
		userid = SharedPrefereceHelper.getString("userid", "");
		((TextView) findViewById(R.id.client)).setText(getIntent().getStringExtra("groupName"));
		replyLayout = findViewById(R.id.replyLayout);
		edt_reply = (EditText) findViewById(R.id.edt_reply);
		findViewById(R.id.btn_send).setOnClickListener(this);
		adapter = new CircleShareShowContentAdapter(this, contentList) {
			@Override
			protected void praiseClick(int contentPos, String contentId) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("userid", userid);
				data.put("fmId", contentId);
				send("partner/praiseFootprintMsg.ctl", data);
			}

			@Override
			public void commentClick(int contentPos, String contentId, UserReplayModel userReplayModel, int commentPos) {
				shareId = contentId;
				if (userReplayModel != null && userid.equals(userReplayModel.getReplyUserId())) {
					final String commentId = userReplayModel.getId();
					DialogUtils.showAlertDialog(SingleCircleAllShareActivity.this, "删除", "删除该条评论?",
							new DialogUtils.ClickCallBack() {
								@Override
								public void okClick() {
									HashMap<String, String> data = new HashMap<String, String>();
									data.put("userid", userid);
									data.put("commentsId", commentId);
									send("partner/delComments.ctl", data);
								}

								@Override
								public void cancleClick() {
								}
							});
					return;
				}
				replyUserId = userReplayModel == null ? userid : userReplayModel.getReplyUserId();
				pId = userReplayModel == null ? "" : userReplayModel.getId();
				edt_reply.setHint(userReplayModel == null ? "我也说一句..." : "回复:" + userReplayModel.getReplyUserName());
				replyLayout.setVisibility(View.VISIBLE);
				edt_reply.requestFocus();
			}

			@Override
			protected void upDateCommentUIStatus(int position) {
				notifyDataSetChanged();
			}

			@Override
			protected void deleteShareContent(int position, final String contentId) {
				DialogUtils.showAlertDialog(SingleCircleAllShareActivity.this, "删除", "是否删除该条分享",
						new DialogUtils.ClickCallBack() {
							@Override
							public void okClick() {
								HashMap<String, String> data = new HashMap<String, String>();
								data.put("userid", userid);
								data.put("fmId", contentId);
								send("group/deleteGroupCircleMsg.ctl", data);
							}

							@Override
							public void cancleClick() {
							}
						});
			}
		};
		((ListView) findViewById(R.id.lv_share)).setAdapter(adapter);
		loadShares();
	}

	@Override
	public void onClick(View v) {
		String content = edt_reply.getText().toString().trim();
		if (content.length() == 0) {
			ToastUtils.showToast(this, "请输入评论内容");
			return;
		}
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		data.put("content", content);
		data.put("fmId", shareId);
		data.put("replyUserId", replyUserId);
		data.put("pId", pId);
		send("group/groupCommentMsg.ctl", data);
	}

	private void loadShares() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", userid);
		data.put("bloc", SharedPrefereceHelper.getString("blocNo", ""));
		data.put("groupId", groupId);
		send("group/getGroupCircleInfo.ctl", data);
	}

	private void send(String url, HashMap<String, String> data) {
		showProgressDialog("正在加载中...", true);
		new NBRequest().sendRequest(m_handler, url, data, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		dismissProgressDialog();
		JSONObject object = request.getJSONObject();
		if (object == null || object.optInt("code", 1) != 0) {
			ToastUtils.showToast(this, object == null ? "网络异常" : object.optString("message"));
		} else if ("group/getGroupCircleInfo.ctl".equals(request.getUrl())) {
			ArrayList<ShareContentModel> shares = new ArrayList<ShareContentModel>();
			JSONArray circles = object.optJSONArray("body");
			for (int i = 0; circles != null && i < circles.length(); i++) {
				ShareModel shareModel = JSONToClassUtils.toConverShareModel(circles.optJSONObject(i));
				if (groupId.equals(shareModel.getGroupId()) && shareModel.getShareContentList() != null) {
					shares.addAll(shareModel.getShareContentList());
				}
			}
			contentList = shares;
			adapter.changeData(shares);
		} else {
			if ("group/groupCommentMsg.ctl".equals(request.getUrl())) {
				edt_reply.setText("");
				replyLayout.setVisibility(View.GONE);
			}
			loadShares();
		}
		super.parseResponse(request);
	}
}
