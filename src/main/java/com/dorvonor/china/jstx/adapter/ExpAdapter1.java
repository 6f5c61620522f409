/*
 * Feeds an IphoneTreeView with contact groups and their members: each GroupModel becomes a
 * collapsible header row and each FansModel under it a child row with name, avatar and a
 * department/job line. Group and child getters read straight from the fansGroups list passed in,
 * so changes the caller makes to that list show up once the adapter is notified. Child rows attach
 * click listeners that open a profile screen or dial the member's number. The status reported for
 * each clicked header is kept in a map that the tree view reads back for its pinned header.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.IphoneTreeView;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.Circle_Msg;
import com.dorvonor.china.jstx.activity.FriendInfoActivity1;
import com.dorvonor.china.jstx.model.FansModel;
import com.dorvonor.china.jstx.model.GroupModel;
import com.dorvonor.china.jstx.tools.FriendListAndCircleMessageHelper;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpAdapter1 extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {

	private Context mContext;
	/**
	 * Held by reference and replaced by the constructor's list, so the caller and the adapter
	 * share one list.
	 */
	private List<GroupModel> fansGroups = new ArrayList<GroupModel>();
	private ImageDownLoad imageDownLoad;
	/**
	 * Filled by the constructor with one JSON string per element of the stored message's "body"
	 * array.
	 */
	private List<String> list = null;
	/**
	 * Holder of the child row bound most recently; getChildView reassigns it on every call, and
	 * the click listeners read view ids from it.
	 */
	private GroupHolder holder;
	/**
	 * Member bound by the latest getChildView call; null when the lookup for that row threw.
	 */
	private FansModel model;
	/**
	 * Maps a group position to the status last reported for it by onHeadViewClick.
	 */
	private HashMap<Integer, Integer> groupStatusMap;
	int n;

	public ExpAdapter1(Context context, List<GroupModel> maps,
			IphoneTreeView mIphoneTreeView, View headerView, String fans) {
		this.mContext = context;
		fansGroups = maps;
		imageDownLoad = ImageDownLoad.getInstance(context);
		list = new ArrayList<String>();
		groupStatusMap = new HashMap<Integer, Integer>();
		// The fans code picks which stored JSON string to read: "1", "2" and "3" each map to their
		// own key, and any other value leaves the string empty.
		String msgString = "";
		if ("1".equals(fans)) {
			msgString = FriendListAndCircleMessageHelper.getString("gsjsonstring", "");
		} else if ("2".equals(fans)) {
			msgString = FriendListAndCircleMessageHelper.getString("jsonstring", "");
		} else if ("3".equals(fans)) {
			msgString = FriendListAndCircleMessageHelper.getString("fsjsonstring", "");
		}

		// If parsing fails, object stays null, the getJSONArray call below throws and its catch
		// swallows that, so list stays empty; an empty msgString, for example, ends with no
		// entries.
		JSONObject object = null;
		try {
			object = new JSONObject(msgString);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONArray userArray = object.getJSONArray("body");
			for (int i = 0; i < userArray.length(); i++) {
				JSONObject group = userArray.getJSONObject(i);
				list.add(group.toString());
			}

			Log.d("tag", "list.size()====================="+list.size());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return fansGroups.get(groupPosition).getFansModels().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty group list gives 0 instead of an index error; a non-empty list still needs
		// groupPosition in range.
		return fansGroups.size() > 0 ? fansGroups.get(groupPosition).getFansModels().size() : 0;

	}

	/**
	 * Counts the children of the given group whose online flag is 1. n is reset on each call.
	 */
	public int getRelChildrenCount(int group) {
		n = 0;
		for (FansModel child : fansGroups.get(group).getFansModels()) {
			if (child.getIsOnline() == 1) {
				n++;
			}
		}
		Log.e("n========", "n+" + n);
		return n;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return fansGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return fansGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		holder = null;

		// The holder is built once per inflated row and stored in its tag, so later binds skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_constact_child, null);
			holder = new GroupHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.contact_list_item_name);
			holder.feelView = (TextView) convertView.findViewById(R.id.cpntact_list_item_state);
			holder.iconView = (CircleImageView) convertView.findViewById(R.id.icon);
			holder.isOnline = (TextView) convertView.findViewById(R.id.tv_isonline);
			holder.drop = (TextView) convertView.findViewById(R.id.drop);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_netStatus = (TextView) convertView.findViewById(R.id.tv_netStatus);
			holder.img_phone = (ImageView) convertView.findViewById(R.id.img_phone);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		try {
			// getChild throws for a position out of range; the catch turns that into a null model,
			// and the row then keeps its recycled texts.
			model = ((FansModel) getChild(groupPosition, childPosition));
		} catch (Exception e) {
			this.model = null;
		}
		
		if (model != null) {
			// The remark name wins when it is non-null and non-empty; otherwise the nickname is
			// shown.
			if (model.getRemarkName() != null && !model.getRemarkName().equals("")) {
				holder.nameView.setText(model.getRemarkName());
			} else {
				holder.nameView.setText(model.getUserNickName());
			}

			// The avatar is reset to the default drawable first, so a recycled row does not show
			// the previous member's picture while the new one loads; a null icon URL is passed on
			// as an empty string.
			holder.iconView.setTag(childPosition);
			holder.iconView.setImageResource(R.drawable.frienddefault);
			int tag = (Integer) holder.iconView.getTag();
			if (childPosition == tag && (model.getUserIcon() == null || !model.getUserIcon().contains("model.getUserIcon()"))) {
				// 判断是否存在头像,有则显示服务器头像
				if (model.getUserIcon() != null) {
					imageDownLoad.downLoadImageUserIcon(holder.iconView, model.getUserIcon());
				} else {
					imageDownLoad.downLoadImageUserIcon(holder.iconView, "");
				}
			}

			List<Integer> temp = new ArrayList<Integer>();
			temp.add(model.getIsOnline());

			holder.drop.setVisibility(View.GONE);
			Collections.sort(temp);
			holder.isOnline.setVisibility(View.VISIBLE);
			String dept =model.getDept();
			String job =model.getJob();
			// Department and job are joined with a slash, e.g. "Sales" and "Clerk" give
			// "Sales/Clerk"; when both are empty the result is just "/" and the line is cleared.
			String str=dept +"/"+job;
			if(!"/".equals(str)){
				holder.isOnline.setText(str);
			}else{
				holder.isOnline.setText("");
			}
			// Each bind creates a listener for the current positions, replacing the one a recycled
			// view held.
			holder.iconView.setOnClickListener(new lvButtonListener(groupPosition, childPosition));
		}

		holder.img_phone.setOnClickListener(new lvButtonListener(groupPosition, childPosition));

		return convertView;
	}

	/**
	 * Captures the member when it is built, so a click acts on the member the row showed when it
	 * was last bound. The avatar and the phone icon share this class, and onClick tells them apart
	 * by view id.
	 */
	class lvButtonListener implements View.OnClickListener {
		private FansModel model;

		lvButtonListener(int group, int child) {
			model = (FansModel) getChild(group, child);
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// Compared with ids from the shared holder field; every child row inflates the same
			// layout, so these ids are the same for each row.
			if (vid == holder.iconView.getId()) {
				Intent it = new Intent(mContext, FriendInfoActivity1.class);
				it.putExtra("cUserId", model.getUserid());
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
				// Activity; the member's nickname is written to shared preferences before the
				// launch.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SharedPrefereceHelper.putString("usernickname", model.getUserNickName());
				mContext.startActivity(it);
			}
			if (vid == holder.img_phone.getId()) {
				// ACTION_CALL places the call straight away, using the member's username as the
				// number, and Android requires the CALL_PHONE permission for it.
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + model.getUsername()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}

		}
	}

	/**
	 * Reacts only to the avatar: it opens Circle_Msg for the member when the type is not "3" and
	 * the sender id equals the group id, and otherwise does nothing.
	 */
	class lvButtonListener1 implements View.OnClickListener {
		private FansModel model;

		lvButtonListener1(int group, int child) {
			model = (FansModel) getChild(group, child);
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == holder.iconView.getId()) {
				if (!"3".equals(model.getType())) {

					if (model.getFromUserId().equals(model.getGroupId())) {

						Intent intent = new Intent(mContext, Circle_Msg.class);
						intent.putExtra("cUserId", model.getFromUserId());
						SharedPrefereceHelper.putString("usernickname", model.getUserNickName());
						mContext.startActivity(intent);
					}

				}
			}
		}
	}

	/**
	 * Used by getChildView for member rows.
	 */
	class GroupHolder {
		TextView nameView, isOnline, drop, tv_count, tv_netStatus;
		CircleImageView iconView;
		TextView feelView;
		ImageView img_phone;

	}

	/**
	 * Used by getGroupView for group header rows.
	 */
	class ChildHolder {

		TextView nameView, onLineView, delfut_text, online_count;
		ImageView iconView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_constact_group, null);

			holder = new ChildHolder();

			holder.nameView = (TextView) convertView.findViewById(R.id.group_name);
			holder.onLineView = (TextView) convertView.findViewById(R.id.online_count);
			holder.iconView = (ImageView) convertView.findViewById(R.id.group_indicator);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		holder.nameView.setText(fansGroups.get(groupPosition).getTitle());

		// The arrow points down when the group is expanded and right when it is collapsed; it is
		// set on every bind because the row view is recycled.
		if (isExpanded) {
			holder.iconView.setImageResource(R.drawable.qb_down);
		} else {
			holder.iconView.setImageResource(R.drawable.qb_right);
		}
		return convertView;
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
		// Puts the title of the group at the top of the list into the pinned header; childPosition
		// and alpha do not change it.
		TextView groupNameTextView = ((TextView) header.findViewById(R.id.group_name));

		groupNameTextView.setText(fansGroups.get(groupPosition).getTitle());
	}

	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		Log.d("tag", "groupPosition==================" + groupPosition);
		// A later click on the same group overwrites the earlier status.
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		// A group with no recorded click reports status 0.
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

}
