/*
 * Supplies an expandable contact list from a List of GroupModel, each group holding FansModel
 * children, and acts as the header adapter for IphoneTreeView's pinned group header. Child rows
 * show the remark name or nickname, an icon and an online label. Tapping the icon saves the
 * nickname and opens Circle_Msg with the child's user id. Group rows show the title and an
 * "online/total" count, except group 0, which has a fixed title and no count. The constructor also
 * loads a cached JSON string chosen by loadtype into a list of strings, and header clicks record
 * each group's status for the tree view to read back.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.IphoneTreeView;
import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.Circle_Msg;
import com.dorvonor.china.jstx.model.FansModel;
import com.dorvonor.china.jstx.model.GroupModel;
import com.dorvonor.china.jstx.tools.FriendListAndCircleMessageHelper;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpAdapter extends BaseExpandableListAdapter implements
		IphoneTreeView.IphoneTreeHeaderAdapter {

	private static final String TAG = "ExpAdapter";
	private List<GroupModel> fansGroups = new ArrayList<GroupModel>();
	/**
	 * Overwritten by every getChildView call, so it points at the row bound most recently.
	 * lvButtonListener only compares ids with it, and every child row comes from the same layout.
	 */
	private GroupHolder holder;
	private FansModel m;
	/**
	 * Holds the last result of getRelChildrenCount.
	 */
	int n;
	private HashMap<String, GroupModel> map;
	private HashMap<String, SoftReference<Bitmap>> map1 = new HashMap<String, SoftReference<Bitmap>>();
	private List<String> list = null;
	private ImageLoader imgLoader = null;
	private ImageDownLoad imageDownLoad; // 图片缓存
	private Context mContext;
	private IphoneTreeView mIphoneTreeView;
	private HashMap<Integer, Integer> group_statusMap;
	private View mSearchView;
	private List<FansModel> fanslist;

	public ExpAdapter(Context context, List<GroupModel> map,
			IphoneTreeView iphoneTreeView, View searchView, String loadtype) {
		mContext = context;
		// The caller's list is kept as given; group and child counts follow its current contents.
		fansGroups = map;

		mIphoneTreeView = iphoneTreeView;
		imageDownLoad = ImageDownLoad.getInstance(context);
		list = new ArrayList<String>();
		fanslist = new ArrayList<FansModel>();
		group_statusMap = new HashMap<Integer, Integer>();
		mSearchView = searchView;
		String str = "";
		// For example, loadtype "2" reads the "jsonstring" cache. Any other value leaves str
		// empty, new JSONObject("") throws, obj stays null, and the NullPointerException below is
		// caught, so list stays empty.
		if ("1".equals(loadtype)) {
			str = FriendListAndCircleMessageHelper.getString("gsjsonstring", "");// 获取群身份界面的关系数据
		} else if ("2".equals(loadtype)) {
			// 获取个人身份界面的关系数据
			str = FriendListAndCircleMessageHelper.getString("jsonstring", "");// 从缓存获取数据
		} else if ("3".equals(loadtype)) {
			// 获取粉丝界面的关系数据
			str = FriendListAndCircleMessageHelper.getString("fsjsonstring", "");// 获取粉丝数据
		}
		JSONObject obj = null;

		try {
			obj = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONArray array = obj.getJSONArray("body");

			for (int i = 0; i < array.length(); i++) {
				// Each element of "body" is stored as its JSON text.
				list.add(array.getJSONObject(i).toString());
			}
			Log.d("tag", "list.size()=====================" + list.size());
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

		// An empty group list gives 0 without indexing; otherwise groupPosition must be a valid
		// index.
		return fansGroups.size() > 0 ? fansGroups.get(groupPosition)
				.getFansModels().size() : 0;
	}

	/**
	 * Counts only status 1, while getGroupView also counts 2. For children with statuses 1, 2 and
	 * 0, this returns 1 and the group row shows 2.
	 */
	public int getRelChildrenCount(int groupPosition) {

		n = 0;
		for (FansModel child : fansGroups.get(groupPosition).getFansModels()) {
			if (child.getIsOnline() == 1) {
				n += 1;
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

	class lvButtonListener implements View.OnClickListener {
		private int position;
		private FansModel model;
		private int grp;

		lvButtonListener(int groupPosition, int childPosition) {
			// The child is looked up once, when the row is bound, so a click uses the model of
			// that moment.
			this.model = (FansModel) ExpAdapter.this.getChild(groupPosition,
					childPosition);
			this.position = childPosition;
			this.grp = groupPosition;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == holder.iconView.getId()) {
				Intent intent = new Intent(mContext, Circle_Msg.class);
				intent.putExtra("cUserId", model.getUserid());
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SharedPrefereceHelper.putString(
						"usernickname",
						model.getUserNickName());
				mContext.startActivity(intent);
			}
		}

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Cleared first so holder never keeps the previous row's views if the lookup below fails.
		holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_constact_child, null);
			holder = new GroupHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.contact_list_item_name);
			holder.feelView = (TextView) convertView
					.findViewById(R.id.cpntact_list_item_state);
			holder.iconView = (CircleImageView) convertView
					.findViewById(R.id.icon);
			holder.isOnline = (TextView) convertView
					.findViewById(R.id.tv_isonline);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		try {
			// An out-of-range position throws from get, m becomes null, and the row is returned
			// without being rebound.
			m = (FansModel) getChild(groupPosition, childPosition);
		} catch (Exception e) {
			m = null;
		}

		if (m != null) {
			// A non-empty remark name takes precedence over the nickname.
			if (m.getRemarkName() != null && !m.getRemarkName().equals("")) {
				holder.nameView.setText(m.getRemarkName());
			} else {
				holder.nameView.setText(m.getUserNickName());
			}

			imageDownLoad.downLoadImageUserIcon(holder.iconView,
					m.getUserIcon());
			List<Integer> list = new ArrayList<Integer>();
			list.add(m.getIsOnline());
			Collections.sort(list);
			// A status other than 0, 1 or 2 leaves the label as last set on this reused view.
			if (m.getIsOnline() == 1) {
				holder.isOnline.setText("[在线]");
			} else if (m.getIsOnline() == 0) {
				holder.isOnline.setText("[离线]");
			} else if (m.getIsOnline() == 2) {
				holder.isOnline.setText("[忙碌]");
			}

			holder.iconView.setOnClickListener(new lvButtonListener(
					groupPosition, childPosition));

		}

		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ChildHolder holder;
		int online = 0;
		List<FansModel> mmodel = new ArrayList<FansModel>();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_constact_group, null);
			holder = new ChildHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.group_name);
			holder.onLineView = (TextView) convertView
					.findViewById(R.id.online_count);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.group_indicator);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		

		// Group 0 gets a fixed title and an empty count text.
		if (groupPosition == 0) {
			// 第一组为聊天消息
			holder.nameView.setText("聊天消息");
			// Group 0 shows the fixed chat title and no count, whatever its model holds.
			holder.onLineView.setText("");

		} else {
			holder.nameView.setText(fansGroups.get(groupPosition).getTitle());

			// 设置分组人数
			mmodel = fansGroups.get(groupPosition).getFansModels();
			for (int i = 0; i < mmodel.size(); i++) {

				// Status 1 or 2 counts as online; for example, children with 1, 2 and 0 show
				// "2/3".
				String onlineStr = "" + mmodel.get(i).getIsOnline();
				if ("1".equals(onlineStr) || "2".equals(onlineStr)) {
					online++;
				}
			}
			holder.onLineView.setText(online + "/"
					+ getChildrenCount(groupPosition));

		}
		// The arrow points down when the group is expanded and right when it is collapsed.
		if (isExpanded) {
			holder.iconView.setImageResource(R.drawable.qb_down);
		} else {
			holder.iconView.setImageResource(R.drawable.qb_right);
		}
		return convertView;
	}

	class GroupHolder {
		TextView nameView;
		TextView feelView;
		CircleImageView iconView;
		TextView isOnline;

	}

	class ChildHolder {
		TextView nameView;
		ImageView iconView;
		TextView online_count;
		TextView onLineView;
		TextView delfut_text;

	}

	/**
	 * The pinned header shows the same title as the group row, including the fixed title for group
	 * 0.
	 */
	@Override
	public void configureTreeHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		((TextView) header.findViewById(R.id.group_name))
				.setText(groupPosition == 0 ? "聊天消息" : fansGroups.get(groupPosition).getTitle());
	}

	// 下面两个方法，在分组列表头，获取点击事件,用来记住状态
	@Override
	public void onHeadViewClick(int groupPosition, int status) {
		// 记住每个group的状态
		Log.d("tag", "groupPosition==================" + groupPosition);
		// A later click on the same group replaces its stored status.
		group_statusMap.put(groupPosition, status);
		// fanslist now refers to the clicked group's own child list, not a copy.
		fanslist = fansGroups.get(groupPosition).getFansModels();
	}

	@Override
	public int getHeadViewClickStatus(int groupPosition) {
		// Groups whose header was never clicked report status 0.
		if (group_statusMap.containsKey(groupPosition)) {
			return group_statusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

}
