/*
 * Lists the users asking to join the circle whose id comes in the "CircleID" extra, and lets the
 * user approve each one. The list is fetched once from the join-list URL, and the replies are
 * parsed into CircleApplyModel rows for the adapter. Tapping a row's approve button marks that row
 * approved at once and calls agreeApply. agreeApply records the request in pendingAgree, so that
 * parseResponse can tell an approval reply from others. A successful approval marks the message
 * row named by the "msgId" extra in CircleMsgDB and sends a broadcast; a failed one reverts the
 * row.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.db.CircleMsgDB;
import com.dorvonor.china.jstx.model.CircleApplyModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.NetConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群验证申请验证界面
 */
public class CircleCheckApply extends NBActivity implements View.OnClickListener {

	private ImageButton left_buttonTitleBarBack;
	private ListView mListView;
	private TextView mCleanButton;
	private List<CircleApplyModel> list;
	private CirlceCheckApplyAdapter mAdapter;
	private ImageLoader loader;
	private String mCircleID;
	private int currentPage = 1;// 当前位于的页数
	private View footerView;
	/**
	 * Last values from onScroll, read by onScrollStateChanged to tell whether the end of the list
	 * is on screen.
	 */
	private int firstCount, visibleCount, totalCount;
	private String msgId;// 用来传 来回修改数据库中是否同意的标志
	/**
	 * Maps each approval request to the user id it approves; parseResponse removes the entry when
	 * the reply arrives, which is how approval replies are told apart from others.
	 */
	private HashMap<NBRequest, String> pendingAgree = new HashMap<NBRequest, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.circle_check_apply);
		mCircleID = getIntent().getStringExtra("CircleID");
		msgId = getIntent().getStringExtra("msgId");
		loader = new ImageLoader(this);
		initView();
	}

	/**
	 * 处理 逻辑
	 */
	private void initView() {
		findViewById();
		setOnListener();
		// The list must exist before the request whose reply fills it.
		list = new ArrayList<CircleApplyModel>();
		getApplyList();
		mAdapter = new CirlceCheckApplyAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 初始化控件
	 */
	private void findViewById() {
		footerView = View.inflate(this, R.layout.loading_foot_view, null);
		left_buttonTitleBarBack = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
		mCleanButton = (TextView) findViewById(R.id.mCleanButton);
		mListView = (ListView) findViewById(R.id.mListView);
	}

	/**
	 * 设置 监听事件
	 */
	private void setOnListener() {
		left_buttonTitleBarBack.setOnClickListener(this);
		mCleanButton.setOnClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 分页加载（暂未启用）
				if (firstCount + visibleCount == totalCount) {
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						if (totalCount >= 10) {
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstCount = firstVisibleItem;
				visibleCount = visibleItemCount;
				totalCount = totalItemCount;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_buttonTitleBarBack:
			finish();
			break;
		case R.id.mCleanButton:
			// Only empties the rows held in memory; no request is sent.
			list.clear();
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 查询 群用户申请加入列表
	 */
	public void getApplyList() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("groupId", mCircleID);
		// Only the first page is ever asked for.
		data.put("currtPage", "1");
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("group/getJoinCircleUserList.ctl");
		nbRequest.sendRequest(m_handler, "group/getJoinCircleUserList.ctl",
				data, "POST", "JSON");
	}

	/**
	 * 同意 用户申请加入该群
	 */
	public void agreeApply(String userId) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("userid", userId);
		data.put("groupId", mCircleID);
		data.put("type", "1");
		data.put("flag", true);
		NBRequest nbRequest = new NBRequest();
		// Registered before sending, so the reply can be matched to this user.
		pendingAgree.put(nbRequest, userId);
		nbRequest.sendRequest(m_handler, "group/agreeApply.ctl", data, "POST",
				"JSON");
	}

	/**
	 * 清空 申请列表
	 */
	public void cleanUpApply() {
		HashMap<String, String> data = new HashMap<String, String>();
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl(".ctl");
		nbRequest.sendRequest(m_handler, ".ctl", data, "POST", "JSON");
	}

	/**
	 * 成功 或者 失败 分别解析返回数据
	 */
	@Override
	public void parseResponse(NBRequest request) {
		String code = request.getCode();
		JSONObject data = request.getJSONObject();
		// Code "0" means success. Only approval replies and the join-list URL are handled, so
		// successful replies to other requests are ignored.
		if ("0".equals(code)) {
			// The map is checked first, so approval replies never reach the URL comparison;
			// agreeApply sets no URL on its request.
			if (pendingAgree.remove(request) != null) {
				// 改变数据库的值
				CircleMsgDB.updateCircleAgree(getApplicationContext(),
						msgId, "1");
				// 发送广播通知圈子消息已更新
				Intent intent = new Intent();
				intent.setAction("circleinf_updata");
				sendBroadcast(intent);
			} else if (request.getUrl().equals("group/getJoinCircleUserList.ctl")) {
				try {
					JSONArray body = data.getJSONArray("body");
					// Each element needs userIcon, userId and userNickName strings. A missing one
					// throws, which ends the loop and skips notifyDataSetChanged, while the rows
					// already added stay in the list; a missing flag reads as false.
					for (int i = 0; i < body.length(); i++) {
						CircleApplyModel cam = new CircleApplyModel();
						cam.setUserIcon(body.getJSONObject(i).getString(
								"userIcon"));
						cam.setUserId(body.getJSONObject(i)
								.getString("userId"));
						cam.setUserNickName(body.getJSONObject(i).getString(
								"userNickName"));
						cam.setFlag(body.getJSONObject(i).optBoolean("flag"));
						list.add(cam);
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			String error = request.getMessage();
			// A failed approval sets every row with that user id back to not approved, so the
			// button is enabled again after the refresh.
			String refusedId = pendingAgree.remove(request);
			if (refusedId != null) {
				for (CircleApplyModel c : list) {
					if (refusedId.equals(c.getUserId())) {
						c.setFlag(false);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			// An empty message string gets a fixed toast; any other message is shown as the server
			// sent it.
			if ("".equals(error)) {
				Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, request.getMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
		// The base class handling runs after this class's own.
		super.parseResponse(request);
	}

	private class CirlceCheckApplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Final so the button's click listener can update this row's model.
			final CircleApplyModel cam = list.get(position);
			ViewHolder holder = null;
			// A new row view gets its holder stored as a tag, and a recycled view reuses it, so
			// findViewById runs once per view.
			if (convertView == null) {
				convertView = View.inflate(CircleCheckApply.this,
						R.layout.item_circle_apply, null);
				holder = new ViewHolder();
				holder.header = (ImageView) convertView
						.findViewById(R.id.header);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.agreebtn = (TextView) convertView
						.findViewById(R.id.agreebtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon URL is the download prefix joined with the user's icon value.
			loader.DisplayImage(NetConstants.IMG_DOWNLOAD_URL + cam.getUserIcon(),
					holder.header, false);// 通讯录头像
			holder.name.setText(cam.getUserNickName());

			//判断是否已经同意
			if (cam.isFlag()) {
				holder.agreebtn.setText("已同意");
				holder.agreebtn.setTextColor(0xFFC1C1C1);
				holder.agreebtn.setEnabled(false);
			} else {
				holder.agreebtn.setText("同意");
				holder.agreebtn.setTextColor(getResources().getColor(R.color.red));
				holder.agreebtn.setEnabled(true);
			}
			// Set again on every bind, so a recycled view acts on the row it now shows.
			holder.agreebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((TextView) v).setTextColor(0xFFC1C1C1);
					((TextView) v).setText("已同意");
					v.setEnabled(false);
					// Setting the model too keeps the approved look when the row is rebound before
					// the reply; a failure reply clears it.
					cam.setFlag(true);
					agreeApply(cam.getUserId());
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView header;
			TextView name;
			TextView agreebtn;
		}
	}
}
