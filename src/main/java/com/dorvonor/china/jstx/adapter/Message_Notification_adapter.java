package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dk.view.drop.WaterDrop;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.MinisecDBModel;
import com.dorvonor.china.jstx.tools.DateTimeTool;
import com.dorvonor.china.jstx.tools.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Notification list: an icon chosen by TYPE, title, content, formatted time and an unread-count
 * badge.
 */
public class Message_Notification_adapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MinisecDBModel> mList;
	public Message_Notification_adapter(Context context,
			ArrayList<MinisecDBModel> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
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
		ViewHolder holder = null;
		MinisecDBModel model = mList.get(position) ;
		if (convertView == null) {
			holder = new ViewHolder() ;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notificaton_listview_item, null) ;
			holder.noti_image_icon = (ImageView) convertView.findViewById(R.id.noti_image_icon) ;
			holder.noti_tv_title = (TextView) convertView.findViewById(R.id.noti_tv_title) ;
			holder.noti_tv_msg = (TextView) convertView.findViewById(R.id.noti_tv_msg) ;
			holder.noti_tv_date = (TextView) convertView.findViewById(R.id.noti_tv_date) ;
			holder.noti_drop = (WaterDrop) convertView.findViewById(R.id.noti_drop) ;
			convertView.setTag(holder) ;
		}else {
			holder = (ViewHolder) convertView.getTag() ;
		}
		
		// Only TYPE "0" to "7" and "9" set an icon; any other value leaves the icon as it was.
		if (model.getTYPE().equals("0")) {
			holder.noti_image_icon.setImageResource(R.drawable.new_msg_check);
		}else if (model.getTYPE().equals("1")) {
			holder.noti_image_icon.setImageResource(R.drawable.new_msg_group);
		}else if (model.getTYPE().equals("2")) {
			holder.noti_image_icon.setImageResource(R.drawable.new_msg_task);
		}else if (model.getTYPE().equals("3")) {
			holder.noti_image_icon.setImageResource(R.drawable.new_msg_affair);
		}else if (model.getTYPE().equals("4")) {
			holder.noti_image_icon.setImageResource(R.drawable.new_msg_manage);
		}else if (model.getTYPE().equals("5")) {
			holder.noti_image_icon.setImageResource(R.drawable.new_msg_meeting);
		}else if (model.getTYPE().equals("6")) {
			holder.noti_image_icon.setImageResource(R.drawable.new_msg_system);
		}else if (model.getTYPE().equals("7")) {
			holder.noti_image_icon.setImageResource(R.drawable.new_msg_administration);
		}
		else if (model.getTYPE().equals("9")) {
			holder.noti_image_icon.setImageResource(R.drawable.new_msg_daliy);
		}
		holder.noti_tv_title.setText(model.getTITLE());
		holder.noti_tv_msg.setText(model.getCONTENT());

		// TIME is epoch milliseconds as a decimal string; Long.valueOf throws
		// NumberFormatException on non-numeric text. An empty TIME leaves the date text unchanged.
		if (!Tool.isEmpty(model.getTIME())) {
			Long date3=Long.valueOf(model.getTIME());
	        String date2 = formatDate(date3, System.currentTimeMillis());
			
			holder.noti_tv_date.setText(date2);
		}
		
		// The badge is shown only for a non-empty count other than "0". INVISIBLE keeps its layout
		// space.
		if(!Tool.isEmpty(model.getCOUNT()) && !"0".equals(model.getCOUNT())){
			holder.noti_drop.setVisibility(View.VISIBLE);
			holder.noti_drop.setText(model.getCOUNT());
		}else {
			holder.noti_drop.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Times less than 24 hours old that fall on the current weekday use the session format. Older
	 * times show month, day and time in the current year, or year, month and day in earlier years.
	 */
	private String formatDate(long theDate, long lstTime) {
        long currentTime = System.currentTimeMillis();
        String date;
        Date curDate = new Date(currentTime);
        //当前年
        int currentYear = curDate.getYear();
        // getDay() is the day of the week (0 to 6), not the day of the month. These Date methods
        // use the default time zone.
        int currentDay = curDate.getDay();
        curDate.setTime(lstTime);
        curDate.getMinutes();
        curDate.setTime(theDate);
        // 86,400,000 ms.
        long MS_A_DAY = 24 * 60 * 60 * 1000L;
        // Both tests must hold. At Tuesday 09:00 a message from Monday 20:00 is within 24 hours,
        // but its weekday differs, so it gets the date format.
        if (currentTime < theDate + MS_A_DAY && curDate.getDay() == currentDay) {//一天内
            date = DateTimeTool.getSessionDate(theDate);
        } else { //超过一天
                int stringId;
                // getYear() counts years from 1900; it is only compared here.
                if (curDate.getYear() == currentYear) {//今年
                    stringId = R.string.mm_dd_hh_mm;
                } else {
                    stringId = R.string.yy_mm_dd;
                }
                // The pattern comes from string resources, so it can differ by locale.
                SimpleDateFormat formatter = new SimpleDateFormat(mContext.getResources().getString(stringId));
                date = formatter.format(curDate);
        }
        return date;
    }
	
	public void change(ArrayList<MinisecDBModel> list,PullToRefreshListView pull){
		// Replaces the list and redraws.
		mList = list;
		notifyDataSetChanged();
	}
	
	class ViewHolder{
		ImageView noti_image_icon;
		TextView noti_tv_title;
		TextView noti_tv_msg;
		TextView noti_tv_date;
		WaterDrop noti_drop;
	}

}
