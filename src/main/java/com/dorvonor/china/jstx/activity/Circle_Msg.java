/*
 * Lists the groups that the current user shares with the user named by the "cUserId" extra, and
 * opens PersonalMsg for a tapped group. On creation it posts page "1" of group/getCommonGroups.ctl
 * through NBRequest. parseResponse stores each non-null JSON reply in preferences under
 * "circle_msg" and reuses that cached copy when the reply is null or throws. nowifi turns the JSON
 * into CircleItemModel entries and binds a new adapter each time.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.PersonalMsg;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CircleItemAdapter;
import com.dorvonor.china.jstx.model.CircleItemModel;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Circle_Msg extends NBActivity {

	private ListView listview;
	private CircleItemAdapter adapter;
	private String currentpage = "1";
	private String userId;// 自己的userId
	private String cUserId;// 对方的userId
	private List<CircleItemModel> communities = new ArrayList<CircleItemModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle__msg);
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		TextView titleView = (TextView) findViewById(R.id.client);
		titleView.setText("共有群");// 更换标题名称
		userId = SharedPrefereceHelper.getString("userid", "");
		cUserId = getIntent().getStringExtra("cUserId");
		listview = (ListView) findViewById(R.id.circle_listview);
		// The click handler reads communities, which nowifi replaces on every parse, so the index
		// maps to the most recently parsed list.
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping before any groups have loaded does nothing.
				if (communities.size() < 1) {
					return;
				}
				FriendModel fm = new FriendModel();
				fm.setGroupId(communities.get(position).getCircleId());
				fm.setType("2");// type为2表示群
				fm.setContent(communities.get(position).getCircleName());
				Intent intent = new Intent(Circle_Msg.this, PersonalMsg.class);
				intent.putExtra("circleId", communities.get(position)
						.getCircleId());
				intent.putExtra("circleName", communities.get(position)
						.getCircleName());
				intent.putExtra("cUserId", cUserId);
				startActivity(intent);
			}
		});
		initLoad();
	}

	/**
	 * The progress dialog is closed at the start of nowifi, which runs for every response, cached
	 * ones included.
	 */
	private void initLoad() {
		showProgressDialog("消息加载中...", true);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userId", userId);
		data.put("cUserId", cUserId);
		data.put("currentpage", currentpage);
		NBRequest nbRequest = new NBRequest();
		nbRequest.sendRequest(m_handler,
				"group/getCommonGroups.ctl", data, "POST", "JSON");
	}

	/**
	 * Code "0" fills the list from the "body" array; code "1" shows the server message and then,
	 * like any other non-"0" code, binds an empty list. A string that cannot be parsed, such as an
	 * empty cache, also ends in an empty list. Without a "code" key the list view is left as it
	 * was.
	 */
	public void nowifi(String str) {
		JSONArray array;
		try {
			dismissProgressDialog();
			communities = new ArrayList<CircleItemModel>();
			JSONObject jsonObj = new JSONObject(str);
			if (jsonObj != null && jsonObj.has("code")) {
				Object obcode = jsonObj.get("code");
				String x = obcode.toString();
				if ("1".equals(x)) {
					dismissProgressDialog();
					showToast(jsonObj.getString("message"));
				}
				if ("0".equals(x)) {
					array = jsonObj.getJSONArray("body");
					for (int i = 0; i < array.length(); i++) {
						// Missing fields in an entry become empty strings through optString rather
						// than raising an error.
						JSONObject jsonModel = (JSONObject) array.get(i);
						CircleItemModel cm = new CircleItemModel();
						cm.setCircleIcon(jsonModel
								.optString("groupHeadImgUrl"));
						cm.setCircleId(jsonModel.optString("id"));
						cm.setCircleName(jsonModel.optString("name"));
						communities.add(cm);
					}
					adapter = new CircleItemAdapter(communities, this);
					listview.setAdapter(adapter);
				} else {
					communities = new ArrayList<CircleItemModel>();
					adapter = new CircleItemAdapter(communities, this);
					listview.setAdapter(adapter);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			communities = new ArrayList<CircleItemModel>();
			adapter = new CircleItemAdapter(communities, this);
			listview.setAdapter(adapter);
		}
	}

	@Override
	public void parseResponse(NBRequest request) {
		try {
			JSONObject jsonObj = request.getJSONObject();
			if (jsonObj == null) {
				nowifi(SharedPrefereceHelper.getString("circle_msg", ""));
				return;
			} else {
				SharedPrefereceHelper.putString("circle_msg",
						jsonObj.toString());
				nowifi(jsonObj.toString());
				return;
			}
		} catch (Exception e) {
			nowifi(SharedPrefereceHelper.getString("circle_msg", ""));
		}
	}

	@Override
	public void LeftAction(View v) {
		finish();
	}
}
