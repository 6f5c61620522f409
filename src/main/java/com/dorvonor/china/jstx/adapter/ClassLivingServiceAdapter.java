/*
 * Feeds a grid of eight life-service categories, where each cell pairs an icon from classfiy with
 * the label at the same index in tvstr.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

public class ClassLivingServiceAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Parallel to tvstr, so the icon at index i goes with the label at index i; the cell count
	 * follows this array's length.
	 */
	private int [] classfiy = {R.drawable.food,R.drawable.movies,R.drawable.home,R.drawable.ktv,R.drawable.sports,R.drawable.games,R.drawable.health,R.drawable.other};
	public String[] tvstr={"美食","电影","酒店","ktv","运动","娱乐","保健","更多"};
	public ClassLivingServiceAdapter(Context context){
		this.context = context;
		
	}
	@Override
	public int getCount() {
		return classfiy.length;
	}


	@Override
	public Object getItem(int position) {
		// The item and the id are both the position, because the categories exist only as these
		// two arrays.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View currentView, ViewGroup parent) {
		ViewHolder holder;
		if(currentView == null){
			holder = new ViewHolder();
			currentView = View.inflate(context, R.layout.classfiy_item, null);
			holder.iv = (ImageView)currentView.findViewById(R.id.iv);
			holder.tv=(TextView)currentView.findViewById(R.id.tv);
			currentView.setTag(holder);
		}else{
			holder =(ViewHolder)currentView.getTag();
		}
			// Any position below classfiy.length is valid for both arrays, since each holds eight
			// entries.
			holder.iv.setImageResource(classfiy[position]);
			holder.tv.setText(tvstr[position]);
		return currentView;	
		
	}
	class ViewHolder{
		public ImageView iv;
		public TextView tv;
	}
}
