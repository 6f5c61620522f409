/*
 * Screen for new comments on the user's posts: onCreate binds the item views of its layout, reads
 * the stored user id and posts it to "partner/getNewFmComments.ctl". The reply reaches
 * parseResponse, which prints the JSON and passes the request on to the base class. swicthFm posts
 * the same user id to the switch-flag endpoint.
 */
package com.dorvonor.china.jstx;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class MyCommentCricleActivity extends NBActivity {

	private ImageView itemHead;// 头像
	private TextView itemName;// 姓名
	private TextView publishText;// 朋友圈内容
	private GridView publishImage;
	private GridView publishlessImage;
	private ImageView publishSingleImage;
	private TextView publishTime;// 时间
	private TextView deletePublish;// 删除
	private ImageButton publishPraise;// 点赞
	private ImageButton publishReply;// 评论
	private TextView isPraised;// 点赞状态
	private LinearLayout itemReplys;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment1);
		itemHead = (ImageView) findViewById(R.id.itemHead);
		itemName = (TextView) findViewById(R.id.itemName);
		publishText = (TextView) findViewById(R.id.publishText);
		publishImage = (GridView) findViewById(R.id.publishImage);
		publishlessImage = (GridView) findViewById(R.id.publishlessImage);
		publishSingleImage = (ImageView) findViewById(R.id.publishSingleImage);
		publishTime = (TextView) findViewById(R.id.publishTime);
		deletePublish = (TextView) findViewById(R.id.deletePublish);
		publishPraise = (ImageButton) findViewById(R.id.publishPraise);
		publishReply = (ImageButton) findViewById(R.id.publishReply);
		isPraised = (TextView) findViewById(R.id.isPraised);
		itemReplys = (LinearLayout) findViewById(R.id.itemReplys);
		// An empty string when no user id is stored; it is sent as "userId" in both requests.
		userid = SharedPrefereceHelper.getString("userid", "");
		loadData();
	}

	private void loadData() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userId", userid);
		NBRequest nbRequest = new NBRequest();
		// The reply is delivered through m_handler to parseResponse.
		nbRequest.sendRequest(m_handler, "partner/getNewFmComments.ctl", data,
				"POST", "JSON");
	}

	private void swicthFm() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userId", userid);
		NBRequest nbRequest = new NBRequest();
		// Uses the same user id and reply path as loadData.
		nbRequest.sendRequest(m_handler, "partner/switchFmCommentFlag.ctl",
				data, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest request) {
		// The reply is printed whole before the base class handles the request.
		JSONObject obj = request.getJSONObject();
		System.out.println(obj.toString());
		super.parseResponse(request);
	}
}
