/*
 * Binds ActivitiesModel entries to rows of the activet_item layout, showing name, content, a type
 * label and the photo. Row views are inflated once and cached in a ViewHolder tag, and the list
 * passed to the constructor is read directly on every call.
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

public class ActivetAdapter extends BaseAdapter{
	
	private Context context;
	private ImageLoader loader;
	private List<ActivitiesModel> list;
	
	public ActivetAdapter(List<ActivitiesModel> list,Context context){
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
		// Gives back the position boxed as an Integer, not the ActivitiesModel at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;  
		if(convertView == null){
			convertView = View.inflate(context, R.layout.activet_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView)convertView.findViewById(R.id.iv);
			holder.tv = (TextView)convertView.findViewById(R.id.tv);
			holder.tvInfo = (TextView)convertView.findViewById(R.id.tvinfo);
			holder.type = (TextView)convertView.findViewById(R.id.type);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ActivitiesModel am =  list.get(position);
		holder.tv.setText(am.getActivName());
		holder.tvInfo.setText(am.getAcContent());
		// Only a publish type exactly equal to "0" gets the first label; any other value,
		// including null, gets the second, and calling equals on the literal keeps null from
		// throwing.
		if("0".equals(am.getPublishType())){
			holder.type.setText("圈子");
		}else{
			holder.type.setText("社团");
		}
		loader.DisplayImage(am.getActivPhoto(), holder.iv, false);
		return convertView;
	}
	static class ViewHolder{
		public ImageView iv;
		public TextView tv;
		public TextView tvInfo;
		public TextView type;
	}

}
