/*
 * Backs a grid of circle members in which the first cells are action tiles. Position 0 opens a
 * menu for adding members. Position 1 becomes a remove toggle when either CircleInfo.flag or
 * CircleShareManagerActivity.flag is 1, and the other positions show a member's icon and name.
 * Every position, the action tiles included, indexes the same list, so the list must hold entries
 * for positions 0 and 1, and their roles still drive the badges. The remove toggle flips delflag
 * and rebinds all cells; tapping a marked member sends a message to the supplied handler, and the
 * add menu starts activities for result with request code 2.
 */
package com.dorvonor.china.jstx.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.ZzjgCricleActivity;
import com.dorvonor.china.jstx.activity.CircleInfo;
import com.dorvonor.china.jstx.activity.CircleShareManagerActivity;
import com.dorvonor.china.jstx.activity.SelectContact;
import com.dorvonor.china.jstx.model.CircleMemberItem;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.ArrayList;

public class CircleMemberAdapter extends BaseAdapter {
	/**
	 * Backs the grid directly: getCount is its size, so the entries at indexes 0 and 1 fill the
	 * action tile slots.
	 */
	private ArrayList<CircleMemberItem> list;
	private Activity context;
	/**
	 * Holds the holder from the most recent getView call and is reassigned on each call;
	 * lvButtonListener compares clicks against this holder's mHeader id.
	 */
	private ViewHolder holder;
	private ImageDownLoad downLoad;
	private Handler handler;
	/**
	 * True while remove mode is on; the remove tile flips it, and getView reads it when binding
	 * member cells.
	 */
	private boolean delflag =false;

	/**
	 * The handler receives a message with what 0 and arg1 set to the tapped position when a member
	 * marked for removal is clicked.
	 */
	public CircleMemberAdapter(Activity context,
			ArrayList<CircleMemberItem> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
		downLoad = ImageDownLoad.getInstance(context);
		Log.d("CircleMemberAdapter","list.size()===================="+list.size());
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_circle_member,
					null);
			holder = new ViewHolder();
			holder.mHeader = (CircleImageView) convertView
					.findViewById(R.id.mHeader);
			holder.del = (ImageView) convertView.findViewById(R.id.del);
			holder.mName = (TextView) convertView.findViewById(R.id.mName);
			holder.mTvGropManger = (TextView) convertView.findViewById(R.id.tv_group_manager);
			holder.mTvGroupAdministrator = (TextView) convertView.findViewById(R.id.tv_group_administrator);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled views may still carry the remove tile's disabled state or a visible del marker,
		// so both are reset before each cell is bound.
		holder.mHeader.setEnabled(true);
		holder.del.setVisibility(View.GONE);
		if (position == 0) {
			holder.mHeader.setImageResource(R.drawable.new_group_addmember);
			holder.mName.setText("添加");
			holder.mHeader.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showdeleteVoiceDialog();
				}
			});
		} else if (position == 1
				&& ((CircleInfo.flag == 1) || (CircleShareManagerActivity.flag == 1)) ) {	
			holder.mHeader.setImageResource(R.drawable.new_group_remove);
			holder.mName.setText("移除");
			holder.mHeader.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delflag =!delflag;
					notifyDataSetChanged();
				}
			});
			// With three or fewer entries the remove tile is disabled; for example, three entries
			// leave only index 2 as a member cell.
			if(list.size()<=3){
			holder.mHeader.setEnabled(false);
			}else{
				holder.mHeader.setEnabled(true);
			}
		} else {

			CircleMemberItem cmi = list.get(position);
			downLoad.downLoadImageUserIcon(holder.mHeader, cmi.getUserIcon());
			holder.mName.setText(cmi.getUserName());
			// Clears any action listener that a recycled view kept from the add or remove tile.
			holder.mHeader.setOnClickListener(null);
			// Position 1 reaching this branch shows no del marker.
			if(position >= 2){
				if(delflag){
					// Only roles "0", empty and "1" get a del marker and a click handler; any
					// other role keeps the marker hidden by the reset above and has no listener.
					if("0".equals(list.get(position).getRole())||"".equals(list.get(position).getRole())||"1".equals(list.get(position).getRole())){
						holder.del.setVisibility(View.VISIBLE);
						// The position is stored on the view so that the shared listener can read
						// it back as arg1.
						holder.mHeader.setTag(position);
						holder.mHeader.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Message msg = handler.obtainMessage(0);
								msg.arg1 = (Integer) v.getTag();
								handler.sendMessage(msg);
								
							}
						});
					}
				}else{
					holder.del.setVisibility(View.GONE);
				}
			}
		}
		// Badges are chosen for every position, the action tiles included, from the entry's role:
		// "1" shows the administrator label and "2" shows the manager label.
		String  role = list.get(position).getRole();
		if("1".equals(role)){
			holder.mTvGroupAdministrator.setVisibility(View.VISIBLE);
		}else{
			holder.mTvGroupAdministrator.setVisibility(View.GONE);
		}
		if("2".equals(role)){
			holder.mTvGropManger.setVisibility(View.VISIBLE);
		}else{
			holder.mTvGropManger.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		CircleImageView mHeader;
		ImageView del;
		TextView mName,mTvGropManger,mTvGroupAdministrator;
	}


	/**
	 * Click handler tied to one position; it takes a snapshot of that entry when constructed and
	 * acts only when the clicked view's id matches mHeader in the shared holder.
	 */
	class lvButtonListener implements View.OnClickListener {
		private int position;

		private CircleMemberItem model;

		lvButtonListener(int pos) {
			position = pos;
			model = list.get(pos);
		}

		@SuppressLint("ShowToast")
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == holder.mHeader.getId()) {
				

				// When CircleInfo.flag is 1, position 0 opens contact selection, position 1 flips
				// remove mode and any other position toasts the member name.
				if (CircleInfo.flag == 1) {
					if (position == 0) {
						Intent intent = new Intent(context, SelectContact.class);
						ArrayList<String> ids = new ArrayList<String>();
						// Ids are collected only from index 3 onward, so indexes 0 through 2 are
						// skipped.
						for (int i = 0; i < list.size(); i++) {
							if (i > 2) {
								ids.add(list.get(i).getUserId());
							}
						}
						intent.putExtra("CircleMemberList", ids);
						context.startActivityForResult(intent, 2);
					} else if (position == 1) {
						delflag =(delflag ? false : true);
						notifyDataSetChanged();
					} else {
						Toast.makeText(context, model.getUserName(),
								Toast.LENGTH_SHORT).show();
					}
					
				} else {

					Toast.makeText(context, model.getUserName(),
							Toast.LENGTH_SHORT);
				}
			}

		}
	}



	/**
	 * Shows the add menu from R.array.addcircle. Item 0 opens ZzjgCricleActivity with the stored
	 * mCircleID (an empty string if none is stored), item 1 opens SelectContact with the current
	 * member ids, and any other index only dismisses the dialog.
	 */
	private void showdeleteVoiceDialog() {

		new AlertDialog.Builder(context)
				.setTitle("分类")
				.setItems(R.array.addcircle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									Intent b = new Intent(context,
											ZzjgCricleActivity.class);
									b.putExtra("CricleID", SharedPrefereceHelper
											.getString("mCircleID", ""));
									context.startActivityForResult(b, 2);
									break;
								case 1:
									Intent intent = new Intent(context, SelectContact.class);
									ArrayList<String> ids = new ArrayList<String>();
										// Uses the same collection as lvButtonListener, taking ids
										// from index 3 on, so a list of five entries passes two
										// ids.
										for (int i = 0; i < list.size(); i++) {
											if (i > 2) {
												ids.add(list.get(i).getUserId());
											}
										}
									intent.putExtra("CircleMemberList", ids);
									context.startActivityForResult(intent, 2);
									break;
								}
								dialog.dismiss();
							}
						}).show();
	}
	
}
