/*
 * Binds a list of ActivitiesModel objects to rows of the active_item layout, showing each entry's
 * name, photo and start and end time. The list is held by reference, so the adapter reads whatever
 * the list holds at each getCount or getView call.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.ActivitiesModel;

import java.util.List;

public class ActiveAdapter extends BaseAdapter{
	
	private Context context;
	private ImageLoader loader;
	private List<ActivitiesModel> list;
	
	public ActiveAdapter(List<ActivitiesModel> list,Context context){
		this.list = list;
		this.context = context;
		loader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer rather than the model, so callers wanting the
		// entry must read the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and cached in a ViewHolder tag only for a new row; recycled
		// rows reuse the tag, so every field below must be set on each call.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.active_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView)convertView.findViewById(R.id.iv);
			holder.tv = (TextView)convertView.findViewById(R.id.tvName);
			holder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ActivitiesModel cm = list.get(position);
		holder.tv.setText(cm.getActivName());
		loader.DisplayImage(cm.getActivPhoto(), holder.iv, false);
		// Start and end are joined by one space after the label, e.g. start S and end E show the
		// label followed by "S E".
		holder.tvTime.setText("活动时间  " + cm.getActivStartTime() + " " + cm.getActivEndTime());
		return convertView;
	}
	static class ViewHolder{
		public ImageView iv;
		public TextView tv;
		public TextView tvTime;
	}

}
