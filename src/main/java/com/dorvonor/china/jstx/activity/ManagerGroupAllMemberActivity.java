/*
 * Lists the group members who are not administrators and promotes the one the user taps. onCreate
 * reads the group id and the current administrator count from the intent, then posts
 * getAllMemberRole; parseResponse keeps entries whose role is empty or "0" in mMemberList for the
 * adapter. A tap, while fewer than 10 administrators exist, posts editMemberRole with role "1" and
 * saves the row index; the success reply removes that row and raises the count. The back button,
 * the back key and the limit dialog all set result code 2, which the administrator screen takes as
 * the signal to reload.
 */
package com.dorvonor.china.jstx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.dialog.Dialog;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.Animation;
import com.dorvonor.china.jstx.tools.GroupBean;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerGroupAllMemberActivity extends NBActivity implements View.OnClickListener {

	/**
	 * Members still eligible for promotion, in server order; rows are removed by index, so the
	 * shown positions must match this list's order.
	 */
	private ArrayList<GroupBean> mMemberList = new ArrayList<GroupBean>();
	private ImageDownLoad mImgInstance;
	private RelativeLayout baiban_imge;
	private ListView mLvAddManager;
	private AllMemberAdapter mMembeAdapter;
	/**
	 * Starts at the count passed by the caller and rises by one per successful promotion; taps are
	 * refused once it reaches 10.
	 */
	private int mAdministratorCount;
	private String groupId;
	/**
	 * Row index of the member whose promotion request is pending; the success reply removes that
	 * entry.
	 */
	private int mHasAdministrator;
	private TextView mTvNoGroupMember;
	public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_group_all_member);
		
		mImgInstance = ImageDownLoad.getInstance(this);
		initData();
		initView();
		setOnlistener();
	}

	private void initData() {
		Intent intent = getIntent();
		// A missing extra gives 0, which would allow up to 10 promotions.
		mAdministratorCount = intent.getIntExtra("AdministratorCount", 0);
		groupId = intent.getStringExtra("groupId");
		Dialog.showDialog(this, getString(R.string.downloading));
		sendAllManagerRequest();

	}

	private void setOnlistener() {
		mLvAddManager.setOnItemClickListener(setAdministratorListener);
		baiban_imge.setOnClickListener(this);
	}

	private void initView() {
		TextView tv_client = (TextView) findViewById(R.id.client);
		tv_client.setText("添加管理员");

		// The title bar's edit button has no use on this screen, so it is hidden.
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		mLvAddManager = (ListView) findViewById(R.id.lv_add_manager);
		mTvNoGroupMember = (TextView) findViewById(R.id.tv_no_group_member);
		baiban_imge = (RelativeLayout) findViewById(R.id.baiban_imge);
		mMembeAdapter = new AllMemberAdapter();
		mLvAddManager.setAdapter(mMembeAdapter);
		

	}

	private void sendRequest(String string) {
		HashMap<String, String> data = new HashMap<String, String>();
		String userid = SharedPrefereceHelper.getString("userid", "");
		data.put("userId", userid);
		data.put("memberId", string);
		data.put("groupId", groupId);
		// Role "1" promotes the tapped member; the acting user's id is read from shared
		// preferences.
		data.put("role", "1");// 0-成员，1-管理者
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("/group/editMemberRole.ctl");

		nbRequest.sendRequest(m_handler, "/group/editMemberRole.ctl", data, "POST", "JSON");

	}

	/**
	 * 请求所有成员列表
	 */
	private void sendAllManagerRequest() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("groupId", groupId);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("/group/getAllMemberRole.ctl");
		nbRequest.sendRequest(m_handler, "/group/getAllMemberRole.ctl", data, "POST", "JSON");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baiban_imge:
			ScreenShot.shoot(this, filePath);
			Intent intent = new Intent(ManagerGroupAllMemberActivity.this, HanDwritingActivity.class);
			intent.putExtra("path", filePath);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void LeftAction(View v) {
		onBack();
		finish();
		Animation.finishActivityAnim(this);
	}

	private void onBack() {
		Intent data = new Intent();
		// Result code 2 is sent even if nothing was promoted, so the caller always clears and
		// refetches its list.
		setResult(2, data);
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		Dialog.closeDialog();
		String code = request.getCode();
		if ("0".equals(code)) {
			String requestUrl = request.getUrl();

			// Only a success reply changes state: the saved row is removed and the count goes up.
			// E.g. with 9 administrators, one promotion brings the count to 10, and further taps
			// show the limit dialog.
			if ("/group/editMemberRole.ctl".equals(requestUrl)) {
				//请求添加管理员后回调
				mMemberList.remove(mHasAdministrator);
				mAdministratorCount++;
				// The empty-state text follows the list size after each removal.
				if (mMemberList.size() > 0) {
					mTvNoGroupMember.setVisibility(View.GONE);
				} else {
					mTvNoGroupMember.setVisibility(View.VISIBLE);
				}
				mMembeAdapter.notifyDataSetChanged();

			} else if ("/group/getAllMemberRole.ctl".equals(requestUrl)) {
				//获取成员列表解析
				JSONObject bodyJSONObject = request.getJSONObject();
				try {
					String allMemberBody = bodyJSONObject.getString("body");
					JSONArray jsonArray = new JSONArray(allMemberBody);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String memberRole = jsonObject.getString("role");
						String userId = jsonObject.getString("memberId");
						String userName = jsonObject.getString("userName");
						String icon = jsonObject.getString("userIcon");
						String userIcon = (getString(R.string.urlPre) + icon);
						String groupNickName = jsonObject.getString("groupNickName");
						// An empty role is treated like "0", so members with no role set still
						// appear as candidates; role "1" entries are skipped.
						if ("".equals(memberRole) || "0".equals(memberRole)) {
							GroupBean groupBean = new GroupBean(userId, memberRole, groupNickName, userName, userIcon);
							mMemberList.add(groupBean);
						}
					}
					// With no eligible members the empty-state text is shown; a JSONException
					// skips this step, only logs the error, and keeps any rows parsed before it.
					if (mMemberList.size() <= 0) {
						mTvNoGroupMember.setVisibility(View.VISIBLE);
					}
					mMembeAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			// Any non-zero code only shows the server error toast; a failed promotion leaves the
			// list and the count unchanged.
			ToastUtils.toast(this, getString(R.string.server_error));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	private AdapterView.OnItemClickListener setAdministratorListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			//点中item 如果管理员少于10个 添加管理员，并发送请求
			if (mAdministratorCount < 10) {
				Dialog.showDialog(ManagerGroupAllMemberActivity.this, getString(R.string.downloading));
				sendRequest(mMemberList.get(position).getUserId());
				// The index is saved after the request is sent; the reply removes the mMemberList
				// entry at this index.
				mHasAdministrator = position;
			} else {
				// At the cap, confirming the alert sets result code 2 and closes the screen, so
				// the caller reloads its list.
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBack();
						finish();
					}

				};
				Dialog.alertDialog(ManagerGroupAllMemberActivity.this, getString(R.string.over_administrator), onClickListener);
			}

		}
	};

	class AllMemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMemberList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.activity_manager_group_item, null);
				viewHolder.imgHead = (CircleImageView) convertView.findViewById(R.id.circleImageView_head);
				viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_userName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 赋值
			mImgInstance.downLoadImageUserIcon(viewHolder.imgHead, mMemberList.get(position).getUserIcon());
			viewHolder.tvUserName.setText(mMemberList.get(position).getUserName());

			return convertView;
		}
	}

	class ViewHolder {
		private CircleImageView imgHead;
		private TextView tvUserName;
	}

}
