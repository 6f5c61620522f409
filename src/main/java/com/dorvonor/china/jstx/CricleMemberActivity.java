/*
 * Lists the members of the group named by the "talkBean" extra, leaving out the current user, and
 * hands the tapped member back to the calling screen. onCreate reads the group id and calls
 * loaddata, which posts it to group/getGroupDetails.ctl; the reply arrives in parseResponse, which
 * builds list and installs a MyAdapter over it. The click listener and the adapter both read that
 * same list field, so rows exist only after a successful reply. A tap returns result code 36 with
 * the member's nickname and user id, then closes the screen.
 */
package com.dorvonor.china.jstx;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.model.CircleMemberItem;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择接收人
 * 
 */
public class CricleMemberActivity extends NBActivity {
	/**
	 * Must arrive as a serializable extra; onCreate calls getGroupId on it without a null check,
	 * so starting this screen without it throws.
	 */
	private UserSetting talkBean;
	private ImageDownLoad imageDownLoad;
	/**
	 * Stays null until the first reply with code "0"; after that it is the single source for both
	 * the adapter rows and the click lookup.
	 */
	private ArrayList<CircleMemberItem> list;
	private String mCircleID;
	private String userId;
	private ListView mContacts;
	private EditText mEtSearch;
	private ImageView mClearText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contacts);
		talkBean = (UserSetting) getIntent().getSerializableExtra("talkBean");
		mContacts = (ListView) findViewById(R.id.lv_contacts);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mClearText = (ImageView) findViewById(R.id.ivClearText);
		((TextView) findViewById(R.id.client)).setText("选择回复的人");
		this.findViewById(R.id.left_button).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_file).setVisibility(View.GONE);

		// Read before loaddata so parseResponse can compare each member's userId against it.
		userId = SharedPrefereceHelper.getString("userid", "");
		mCircleID=talkBean.getGroupId();
		imageDownLoad = ImageDownLoad.getInstance(getApplicationContext());
		// The request is asynchronous; nothing is shown until parseResponse runs.
		loaddata();

		mContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 返回所选成员的昵称和用户ID
				CircleMemberItem model = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("memberName", model.getUserName());
				intent.putExtra("memberUserId", model.getUserId());
				// Result code 36 and the two extras are what the starting activity receives in its
				// result callback.
				setResult(36, intent);
				finish();
			}
		});

	}

	/**
	 * Cached in each row's tag so a recycled row skips the findViewById lookups.
	 */
	private final class ViewHolder {
		TextView tv_cricle_membername;
		CircleImageView headImageView;
	}

	/**
	 * Sends the group id as the "groupId" field; the reply comes back through m_handler to
	 * parseResponse.
	 */
	private void loaddata() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("groupId", mCircleID);
		NBRequest r = new NBRequest();
		r.setUrl("group/getGroupDetails.ctl");
		r.sendRequest(m_handler, "group/getGroupDetails.ctl", data, "POST",
				"JSON");
	}

	/**
	 * Reads the activity's list field directly, so rows always reflect whatever list currently
	 * holds.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
			ViewHolder holder;
			// A new row is inflated and its holder stored once; a recycled row gets its holder
			// back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.activity_cricle_member, null);
				holder.tv_cricle_membername = (TextView) convertView
						.findViewById(R.id.tv_cricle_membername);
				holder.headImageView = (CircleImageView) convertView
						.findViewById(R.id.headImageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CircleMemberItem memberItem = list.get(position);
			String role = memberItem.getRole();
			String userName = memberItem.getUserName();
			// Role "1" adds the admin suffix and "2" the owner suffix, so role "2" with nickname
			// "A" shows "A(群主)"; optString yields "" rather than null for a missing role, so
			// equals never sees null here.
			if (role.equals("1")) {
				holder.tv_cricle_membername.setText(userName + "(管理员)");
			} else if (role.equals("2")) {
				holder.tv_cricle_membername.setText(userName + "(群主)");
			} else {
				holder.tv_cricle_membername.setText(userName);
			}
			
			// 头像
			imageDownLoad.downLoadImageUserIcon(
					holder.headImageView, memberItem.getUserIcon());
			return convertView;
		}

	}

	@Override
	public void parseResponse(NBRequest nbRequest) {
		super.parseResponse(nbRequest);
		String code = nbRequest.getCode();
		// Only code "0" is handled; any other code leaves list and the list view as they were.
		if ("0".equals(code)) {
			try {
				JSONObject body = nbRequest.getBodyJSONObject();

				// If membersList is absent this is null, its length() call throws, and the catch
				// below shows the failure toast.
				JSONArray membersList = body.optJSONArray("membersList");
				body.optString("founderId");

				// Each successful reply replaces the whole list rather than adding to it.
				list = new ArrayList<CircleMemberItem>();
				for (int i = 0; i < membersList.length(); i++) {
					// Drops the current user's own entry, so a group of five that includes the
					// user yields four rows.
					if (!userId.equals(membersList.getJSONObject(i).optString(
							"userId"))) {
						CircleMemberItem cmi = new CircleMemberItem();
						cmi.setUserId(membersList.getJSONObject(i).optString(
								"userId"));
						cmi.setUserIcon(membersList.getJSONObject(i).optString(
								"userIcon"));
						cmi.setUserName(membersList.getJSONObject(i).optString(
								"userNickName"));
						String optString = membersList.getJSONObject(i)
								.optString("role");
						cmi.setRole(optString);
						list.add(cmi);
					}
				}

				MyAdapter adapter = new MyAdapter();
				mContacts.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CricleMemberActivity.this, "获取成员列表失败",
						Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Closes without calling setResult, so the caller gets the default cancelled result and no
	 * member.
	 */
	@Override
	public void LeftAction(View v) {
		finish();
	}
}
