/*
 * Shows circle members where positions 0 and 1 are fixed "add" and "remove" tiles and later
 * positions show members from the list with icons from the image server. Add opens SelectContact
 * for result with request code 2, passing the user ids at index 3 and beyond. Remove toggles
 * delflag and redraws; while it is set, members after index 2 show a delete mark and, when tapped,
 * send message 0 with their position in arg1 to the host Handler.
 */
package com.dorvonor.china.jstx.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.SelectContact;
import com.dorvonor.china.jstx.model.CircleMemberItem;
import com.dorvonor.china.jstx.tools.NetConstants;

import java.util.ArrayList;

public class ChatInfoAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<CircleMemberItem> list;
	private ImageLoader mImageLoader;
	private Handler handler;
	/**
	 * Toggled by the remove tile; decides whether removable members show the delete mark and
	 * accept taps.
	 */
	private boolean delflag = false;
	
	public ChatInfoAdapter(Activity context, ArrayList<CircleMemberItem> list,Handler h) {
		super();
		this.context = context;
		this.list = list;
		this.handler = h;
		mImageLoader = new ImageLoader(context);
	}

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
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_circle_member, null);
			holder = new ViewHolder();
			holder.mHeader = (ImageView) convertView.findViewById(R.id.mHeader);
			holder.del = (ImageView) convertView.findViewById(R.id.del);
			holder.mName = (TextView) convertView.findViewById(R.id.mName);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset on each bind because a recycled view may have been disabled or marked by an
		// earlier position.
		holder.mHeader.setEnabled(true);
		holder.del.setVisibility(View.GONE);
		
		if(position == 0){
			holder.mHeader.setImageResource(R.drawable.item_add_pic1);
			holder.mName.setText("添加");
			holder.mHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SelectContact.class);
					ArrayList<String> ids = new ArrayList<String>();
					for (int i = 0; i < list.size(); i++) {
						// Skips indices 0 to 2, so the two tiles and the entry at index 2 are
						// never sent as existing members.
						if(i > 2){
							ids.add(list.get(i).getUserId());
						}
					}
					intent.putExtra("MODEL", "QUN_ADD_PEOPLE");
					intent.putExtra("CircleMemberList", ids);
					context.startActivityForResult(intent, 2);
				}
			});
		}else if(position == 1){
			holder.mHeader.setImageResource(R.drawable.item_del_pic);
			holder.mName.setText("移除");
			holder.mHeader.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delflag =! delflag;
					notifyDataSetChanged();
				}
			});
			// With three or fewer entries there is no removable member, so the remove tile is
			// disabled.
			if(list.size() <= 3){
				holder.mHeader.setEnabled(false);
			}else{
				holder.mHeader.setEnabled(true);
			}
		}else{
			CircleMemberItem cmi = list.get(position);
			mImageLoader.DisplayImage(NetConstants.IMG_DOWNLOAD_URL + cmi.getUserIcon(), holder.mHeader,false);
			holder.mName.setText(cmi.getUserName());
			// Cleared first so a recycled view does not keep an add, remove or delete listener.
			holder.mHeader.setOnClickListener(null);
			
			if(position > 2){
				if(delflag){
					holder.del.setVisibility(View.VISIBLE);
					// The position is stored on the view and read back in the click to fill arg1.
					holder.mHeader.setTag(position);
					holder.mHeader.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Message msg = handler.obtainMessage(0);
							msg.arg1 = (Integer)v.getTag();
							handler.sendMessage(msg);
						}
					});
				}else{
					holder.del.setVisibility(View.GONE);
				}
			}
			
		}
		return convertView;
	}
	
	private class ViewHolder{
		ImageView mHeader;
		ImageView del;
		TextView mName;
	}

}
