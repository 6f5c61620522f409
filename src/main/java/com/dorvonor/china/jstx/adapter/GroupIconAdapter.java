/*
 * Shows group members in item_group_icon grid cells, each with a head icon and a name. Icons are
 * downloaded through the ImageDownLoad instance passed in, with new_person as the placeholder.
 * changeDataChange swaps in a new member list and redraws.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.GroupMemberModel;
import com.dorvonor.china.jstx.tools.ImageDownLoad;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.ArrayList;

/** The members of a group in its detail grid: head icon and name. */
public class GroupIconAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GroupMemberModel> list;
	private ImageDownLoad imageDownLoad;

	public GroupIconAdapter(Context context, ArrayList<GroupMemberModel> list, ImageDownLoad imageDownLoad) {
		this.context = context;
		this.list = list;
		this.imageDownLoad = imageDownLoad;
	}

	public void changeDataChange(ArrayList<GroupMemberModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_group_icon, null);
		}
		// The name shown is the nickname, falling back to the username when the nickname is empty
		// according to Tool.isEmpty.
		GroupMemberModel model = list.get(position);
		ImageView head = (ImageView) convertView.findViewById(R.id.iv_memberIcon);
		// The placeholder is set first so that a recycled cell, or a member without an icon, shows
		// new_person instead of an earlier member's picture.
		head.setImageResource(R.drawable.new_person);
		// A download is requested only when the icon value is non-empty according to Tool.isEmpty;
		// otherwise the placeholder stays.
		if (!Tool.isEmpty(model.getUserIcon())) {
			imageDownLoad.downLoadImage(head, model.getUserIcon(), R.drawable.new_person);
		}
		((TextView) convertView.findViewById(R.id.tv_memberName)).setText(
				Tool.isEmpty(model.getUserNickName()) ? model.getUserName() : model.getUserNickName());
		return convertView;
	}
}
