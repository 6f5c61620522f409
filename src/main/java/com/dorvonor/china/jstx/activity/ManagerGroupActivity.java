/*
 * Shows the administrators of one group and lets the user remove them or go add more. onCreate
 * reads the group id, shows a loading dialog and posts getAllMemberRole. parseResponse keeps only
 * entries with role "1" in mAdministratorList, which the inner adapter renders row by row. In edit
 * mode each row shows a remove control that posts editMemberRole with role "0" and saves the row
 * index, and the success reply drops that index from the list. Adding opens
 * ManagerGroupAllMemberActivity; when it returns result code 2 the list is cleared and fetched
 * again, and leaving returns result code 4 with every administrator's role.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.HanDwritingActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.dialog.Dialog;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.Animation;
import com.dorvonor.china.jstx.tools.GroupBean;
import com.dorvonor.china.jstx.tools.ImageDownLoad;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerGroupActivity extends NBActivity implements View.OnClickListener {

	private ListView mLvManager;
	private TextView mTvAdministrator;
	private RelativeLayout mAddManager;
	/**
	 * Holds only members whose role was "1" in the last fetch. The adapter, the header count and
	 * the result sent back on exit all read it, and parseResponse appends to it, so it must be
	 * cleared before a refetch.
	 */
	private ArrayList<GroupBean> mAdministratorList = new ArrayList<GroupBean>();
	private ManagerGroupAdapter managerGroupAdapter;
	/**
	 * True while the screen is in edit mode; getView reads it to show or hide each row's remove
	 * control.
	 */
	private boolean isEdit;
	private View baiban_img;
	private TextView tv_edit;
	private ImageDownLoad mInstance;
	private String groupId;
	/**
	 * Row index of the administrator whose removal request is pending; the editMemberRole success
	 * branch of parseResponse removes the list entry at this index.
	 */
	private int mHasRemoveAdministrator;//作为一个标志位
	/**
	 * The whiteboard button writes a screenshot to this path and hands the same path to the
	 * handwriting screen.
	 */
	public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";//白板图片保存地址
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = ImageDownLoad.getInstance(this);
		setContentView(R.layout.activity_manager_group);
		// initData posts the list request before initView builds the adapter that parseResponse
		// notifies, and setOnListener needs the views that initView looks up, so this order
		// matters.
		initData();
		initView();
		setOnListener();
	}

	/*
	 * 获取数据
	 */
	private void initData() {
		groupId = getIntent().getStringExtra("groupId");

		Dialog.showDialog(this, getString(R.string.downloading));
		administratorRequest();
	}

	private void setOnListener() {
		tv_edit.setOnClickListener(this);
		mAddManager.setOnClickListener(this);
		baiban_img.setOnClickListener(this);
	}

	private void initView() {
		TextView tv_client = (TextView) findViewById(R.id.client);
		tv_edit = (TextView) findViewById(R.id.btn_file);
		tv_edit.setText("编辑");
		tv_client.setText("设置管理员");
		baiban_img = findViewById(R.id.baiban_imge);
		mTvAdministrator = (TextView) findViewById(R.id.tv_manger_managerGroup);
		mLvManager = (ListView) findViewById(R.id.lv_managerGroup);
		// The add row is a list footer, so it stays below the last administrator and is not
		// counted by the adapter's getCount.
		View footView = getLayoutInflater().inflate(R.layout.activity_manager_group_add_manager_item, null);
		mAddManager = (RelativeLayout) footView.findViewById(R.id.add_manager_rel);
		mLvManager.addFooterView(footView);

		managerGroupAdapter = new ManagerGroupAdapter();
		mLvManager.setAdapter(managerGroupAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_manager_rel://添加管理员
			addManagerMember();
			break;

		case R.id.btn_file://编辑
			setEditManager();
			break;
		case R.id.baiban_imge://打开白板
			// The screenshot is written to filePath before the handwriting screen starts, so that
			// screen is given the path of an existing file.
			ScreenShot.shoot(this, filePath);
			Intent intent = new Intent(ManagerGroupActivity.this, HanDwritingActivity.class);
			intent.putExtra("path", filePath);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void LeftAction(View v) {
		// onBack sets the result before finish, so the caller receives the role list.
		onBack();
		finish();
		Animation.finishActivityAnim(this);
	}
	
	
	private void onBack(){
		Intent data = new Intent();
		ArrayList<String> roleList = new ArrayList<String>();
		// Collects one role string per listed administrator, in list order; after a fresh fetch
		// each entry is "1", so two administrators give ["1", "1"].
		for(int i=0;i<mAdministratorList.size();i++){
			roleList.add(mAdministratorList.get(i).getRole());
		}
		data.putExtra("role", roleList);
		// Result code 4 is returned whether or not anything changed.
		setResult(4, data);
	}

	private void addManagerMember() {
		Intent intent = new Intent(ManagerGroupActivity.this, ManagerGroupAllMemberActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("AdministratorCount", mAdministratorList.size());
		// Request code 1 opens the member picker; onActivityResult reacts to its result code 2
		// without checking the request code.
		startActivityForResult(intent, 1);
		Animation.startActivityAnim(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			// Cleared first because parseResponse appends to the list; without this every return
			// would list each administrator twice.
			mAdministratorList.clear();

			initData();
			// Leaves edit mode so the remove controls are hidden while the new list loads.
			refreshView();
		}
	}
	
	private void refreshView() {
		tv_edit.setText("编辑");
		tv_edit.setTextSize(18);
		isEdit = false;
		managerGroupAdapter.notifyDataSetChanged();
	}

	/*
	 * 是否是编辑管理员
	 */
	private void setEditManager() {
		// The label is chosen from the old value and isEdit is flipped afterwards: going from view
		// to edit shows "完成", going back shows "编辑".
		if (isEdit) {
			tv_edit.setText("编辑");
		} else {
			tv_edit.setText("完成");
		}
		tv_edit.setTextSize(18);
		managerGroupAdapter.notifyDataSetChanged();
		isEdit = !isEdit;
	}

	/*
	 * 请求管理员列表
	 */
	private void administratorRequest() {

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("groupId", groupId);
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("/group/getAllMemberRole.ctl");
		// The reply comes back through m_handler to parseResponse, which tells the two requests
		// apart by the URL set here.
		nbRequest.sendRequest(m_handler, "/group/getAllMemberRole.ctl", data, "POST", "JSON");
	}
	
	private void sendRequest(String memberId) {
		HashMap<String, String> data = new HashMap<String, String>();
		String userid = SharedPrefereceHelper.getString("userid", "");
		data.put("userId", userid);
		data.put("memberId", memberId);
		data.put("groupId", groupId);
		// Role "0" demotes the member; the acting user's id comes from shared preferences, or is
		// empty if none is stored.
		data.put("role", "0");// 0-成员，1-管理者
		NBRequest nbRequest = new NBRequest();
		nbRequest.setUrl("/group/editMemberRole.ctl");

		nbRequest.sendRequest(m_handler, "/group/editMemberRole.ctl", data, "POST", "JSON");

	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		// The loading dialog is closed on every reply, success or not.
		Dialog.closeDialog();
		String code = request.getCode();
		// Only code "0" counts as success; any other code, for either request, just shows the
		// server error toast and leaves the list unchanged.
		if ("0".equals(code)) {
			String requestUrl = request.getUrl();
			if ("/group/getAllMemberRole.ctl".equals(requestUrl)) {
				JSONObject bodyJSONObject = request.getJSONObject();
				try {
					String allMemberBody = bodyJSONObject.getString("body");
					JSONArray jsonArray = new JSONArray(allMemberBody);
					// Entries are read in server order; a missing key throws JSONException and
					// stops the loop, keeping the administrators added before it. E.g. if the
					// third entry lacks userIcon, the first two stay listed if they are
					// administrators.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String memberRole = jsonObject.getString("role");
						String userId = jsonObject.getString("memberId");
						String userName = jsonObject.getString("userName");
						String icon = jsonObject.getString("userIcon");
						// Each icon path is prefixed with the urlPre string resource to form the
						// URL the adapter downloads from.
						String userIcon = (getString(R.string.urlPre) + icon);
						
						String groupNickName = jsonObject.getString("groupNickName");
						
						if ("1".equals(memberRole)) {//角色1为管理员 存储在list中
							GroupBean groupBean = new GroupBean(userId, memberRole, groupNickName, userName, userIcon);
							mAdministratorList.add(groupBean);
						}
					}
					managerGroupAdapter.notifyDataSetChanged();
					// The header shows the count out of 10, the same cap the member picker checks
					// before adding.
					mTvAdministrator.setText("管理员(" + mAdministratorList.size() + "/10)");
				} catch (JSONException e) {
					e.printStackTrace();
					managerGroupAdapter.notifyDataSetChanged();
					mTvAdministrator.setText("管理员(" + mAdministratorList.size() + "/10)");
					ToastUtils.toast(this, getString(R.string.server_error));
				}

			}
			
			if("/group/editMemberRole.ctl".equals(requestUrl)){//移除管理员
				// Removes by the index saved when the remove control was tapped, so the list order
				// must not change between the tap and the reply.
				mAdministratorList.remove(mHasRemoveAdministrator);
				mTvAdministrator.setText("管理员(" + mAdministratorList.size() + "/10)");
				managerGroupAdapter.notifyDataSetChanged();
			}
		}else{
			ToastUtils.toast(this, getString(R.string.server_error));
		}

	}

	class ManagerGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAdministratorList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.activity_manager_group_item, null);
				viewHolder.tv_remove = (TextView) convertView.findViewById(R.id.tv_remove);
				viewHolder.imgHead = (CircleImageView) convertView.findViewById(R.id.circleImageView_head);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_userName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 赋值
			mInstance.downLoadImageUserIcon(viewHolder.imgHead, mAdministratorList.get(position).getUserIcon());
			viewHolder.tvName.setText(mAdministratorList.get(position).getUserName());
			if (isEdit) {
				viewHolder.tv_remove.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_remove.setVisibility(View.GONE);
			}
			// Each row's remove listener captures its own position, so a tap sends that member's
			// id and records that index for the reply.
			final int removePosition = position;
			View.OnClickListener removeAdministrtorListener = new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Dialog.showDialog(ManagerGroupActivity.this, getString(R.string.downloading));
					sendRequest(mAdministratorList.get(removePosition).getUserId());
					mHasRemoveAdministrator = removePosition;
				}
				
			};
			viewHolder.tv_remove.setOnClickListener(removeAdministrtorListener);
			
			return convertView;
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key sets the same result as the title-bar back action; returning super's value
		// lets normal back handling proceed.
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	class ViewHolder {
		private CircleImageView imgHead;
		private TextView tvName;
		private TextView tv_remove;
	}

}
