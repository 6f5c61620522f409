/*
 * Lists circles, one row each with the circle name and an icon loaded through the shared
 * ImageDownLoad instance, reusing rows through a tagged ViewHolder; getItem returns the position
 * itself rather than the model.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.CircleItemModel;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.List;

public class CircleItemAdapter extends BaseAdapter{

	private List<CircleItemModel> list;
	private Context context;
	private ImageDownLoad downLoad;

	public CircleItemAdapter(List<CircleItemModel> list, Context context) {
		this.list = list;
		this.context = context;
		downLoad = ImageDownLoad.getInstance(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View currentView, ViewGroup arg2) {
		ViewHolder holder;
		if(currentView == null){
			currentView = View.inflate(context, R.layout.item_circle_manager, null);
			holder = new ViewHolder();
			holder.iv = (CircleImageView) currentView.findViewById(R.id.iv);
			holder.tv = (TextView) currentView.findViewById(R.id.tv);
			currentView.setTag(holder);
		}else{
			holder = (ViewHolder) currentView.getTag();
		}
		CircleItemModel cm = list.get(position);
		holder.tv.setText(cm.getCircleName());
		// The icon is set by handing the row's image view and the icon value to ImageDownLoad, so
		// on a reused row this call overwrites the previous circle's icon.
		downLoad.downLoadImageUserIcon1(holder.iv, cm.getCircleIcon());
		return currentView;
	}
	
	static class ViewHolder{
		public CircleImageView iv;
		public TextView tv;
	}

}
