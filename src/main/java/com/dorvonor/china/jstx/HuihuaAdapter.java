package com.dorvonor.china.jstx;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dk.view.drop.WaterDrop;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.activity.FriendInfoActivity1;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.tools.BzUtil;
import com.dorvonor.china.jstx.tools.ChinaTimeUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表的Adapter
 */
public class HuihuaAdapter extends BaseAdapter {
	/**
	 * Replaced wholesale by the constructor and change(); may be null, which getCount() treats as
	 * an empty list.
	 */
	private ArrayList<UserSetting> list = new ArrayList<UserSetting>();
	private Context context;
	private ViewHolder holder;
	private List<String> list1= null;
	private ImageDownLoad imageDownLoad;

	public HuihuaAdapter(Context context, ArrayList<UserSetting> datas) {
		this.context = context;
		this.list = datas;
		imageDownLoad = ImageDownLoad.getInstance(context);
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		CircleImageView pic;
		TextView name;
		TextView time;
		TextView lastmsg;
		TextView unReadCount;
		RelativeLayout item_right;
		LinearLayout item_left;
		TextView  tv_atme;
		WaterDrop  drop;

	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Assumes list is non-null; the list view only asks for rows when getCount() is above
		// zero.
		final UserSetting hh = list.get(position);
		holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.liaotian, parent, false);
			holder.pic = (CircleImageView) convertView.findViewById(R.id.headImageView);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.lastmsg = (TextView) convertView.findViewById(R.id.lastmsg);
			holder.item_left = (LinearLayout) convertView.findViewById(R.id.item_left);
			holder.tv_atme = (TextView) convertView.findViewById(R.id.tv_atme);
			holder.drop= (WaterDrop) convertView.findViewById(R.id.drop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		    // Rows are recycled, so the "@me" label is hidden on every bind and shown again only
		    // for mention messages below.
		    holder.tv_atme.setVisibility(View.GONE);
			// The current position is written on every bind so a recycled avatar view never keeps
			// an older row's position.
			holder.pic.setTag(position);
			final int tag  = (Integer)holder.pic.getTag();
			// Placeholder is set first so a recycled row does not show the previous row's avatar
			// while the new one loads.
			if("6".equals(hh.getType())){
			    holder.pic.setImageResource(R.drawable.ic_assistant);
			}else{
			    holder.pic.setImageResource(R.drawable.new_person);
			}
			
			if(tag==position){
	    		String avatar = null; 
	    		if(hh.getTalkerIconUrl()!= null){
	    			// The icon field may hold several URLs joined by ">"; only the first is
	    			// loaded, e.g. "a.png>b.png" gives "a.png".
	    			avatar = hh.getTalkerIconUrl().split(">")[0];
	    		}
		    	// Type "1" rows keep the avatar view hidden even when an icon URL is present.
		    	if("1".equals(hh.getType())){
		            holder.pic.setVisibility(View.GONE);
		            holder.pic.setImageResource(R.drawable.new_group);
		            if(avatar!= null && !"".equals(avatar)){
		    			imageDownLoad.downLoadImageUserIcon(holder.pic,avatar);
		            }
				}else if("0".equals(hh.getType())){
					holder.pic.setVisibility(View.VISIBLE);
					if(avatar!= null  && !"".equals(avatar)){
		            	imageDownLoad.downLoadImageUserIcon(holder.pic,avatar);
					}else{
				    	imageDownLoad.downLoadImageUserIcon(holder.pic,"");
					}
				}else if("3".equals(hh.getType())){
					holder.pic.setVisibility(View.VISIBLE);
					holder.pic.setImageResource(R.drawable.new_msg_secretary);
	            	if(avatar!= null  && !"".equals(avatar)){
			    		imageDownLoad.downLoadImageUserIcon(holder.pic,avatar);
			    	}
			    }
		    }
			holder.name.setText(hh.getTalkTitle());
			// A null time is passed straight to setText so the recycled row's old time is cleared.
			if(hh.getTalkTime()!=null){
				holder.time.setText(ChinaTimeUtil.getChinaTime(hh.getTalkTime()));
			}else{
				holder.time.setText(hh.getTalkTime());
			}
			Log.d("tag", "time==================" + hh.getTalkTime());
			
			String con = hh.getTalkContent();
			if(!Tool.isEmpty(con)){
				// Only the text before the first "@*@" marker is shown; the regex escapes "*"
				// because split() takes a pattern.
				if(con.contains("@*@")){
					holder.lastmsg.setText(BzUtil.convertNormalStringToSpannableString(context,con.split("@\\*@")[0],true,holder.lastmsg));
				}else if(con.contains("有人@我：")){
					holder.tv_atme.setVisibility(View.VISIBLE);
					String Temp[] = con.split("：");
					String color1 = "<font color=\"" + "#499BF7" + "\">";
					StringBuilder ABString = new StringBuilder();
					ABString.append(color1);
					ABString.append(Temp[0]);
					ABString.append("</font>");
					holder.tv_atme.setText(Html.fromHtml(ABString.toString()));
					if(Temp.length>1){
						holder.lastmsg.setText(BzUtil.convertNormalStringToSpannableString(context,Temp[1],true, holder.lastmsg));
					}else{
						holder.lastmsg.setText(BzUtil.convertNormalStringToSpannableString(context,"",true, holder.lastmsg));
					}
				}else{
					holder.lastmsg.setText(BzUtil.convertNormalStringToSpannableString(context,con,true, holder.lastmsg));
				}
			}else{
				holder.lastmsg.setText(BzUtil.convertNormalStringToSpannableString(context,"",true, holder.lastmsg));
			}
			
			// The unread badge is hidden for a null, empty or "0" count and otherwise shows the
			// count string as given.
			if(hh.getTalkCount()==null||"".equals(hh.getTalkCount())||"0".equals(hh.getTalkCount())){
				holder.drop.setVisibility(View.GONE);
			}else{
				holder.drop.setVisibility(View.VISIBLE);
				holder.drop.setText(hh.getTalkCount());
			}
			// Assistant rows (type "6") get no avatar click listener.
			if(!"6".equals(hh.getType())){
		        holder.pic.setOnClickListener(new lvButtonListener(position));
			}
		return convertView;
	}

	/**
	 * Keeps the caller's list object rather than a copy, so later changes to it show after the
	 * next refresh.
	 */
	public void change(ArrayList<UserSetting> datas, PullToRefreshListView listView) {
		this.list = datas;
		notifyDataSetChanged();
	}
	
	/**
	 * 点击每一项列表的头像后的动作
	 *
	 */
	class lvButtonListener implements View.OnClickListener {
		private UserSetting hh;
		private int position;

		/**
		 * The row's data is captured when the listener is created, so a click acts on the item
		 * bound at that time.
		 */
		lvButtonListener(int pos) {
			position = pos;
			hh = (UserSetting) list.get(position);
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// 点击头像动作
			if (vid == holder.pic.getId() ) {
				// Type "5" rows ignore avatar clicks, and only rows whose group id equals the talk
				// id open the profile.
				if("5".equals(hh.getType())){
					return;
				}
				if(!hh.getGroupId().equals(hh.getTalkId())){
					return;
				}
				Intent intent = new Intent(context, FriendInfoActivity1.class);
				intent.putExtra("cUserId", hh.getTalkId());
				// The nickname is stored before the profile screen starts so that screen can read
				// it.
				SharedPrefereceHelper.putString("usernickname", hh.getTalkTitle());
				// NEW_TASK is added because the adapter's context need not be an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}
	// item上右边点击动作的监听
	private onRightItemClickListener mListener = null;  

	// 设置监听方法
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}
	// 创建item上右边点击的动作的监听接口
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
		
	}
}
