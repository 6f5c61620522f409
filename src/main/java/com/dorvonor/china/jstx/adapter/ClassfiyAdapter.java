/*
 * Feeds a grid of public-welfare categories, where each cell pairs an icon from classfiy with the
 * label at the same index in tvstr.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

public class ClassfiyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * There are seven icons against eight labels. The count follows this array, so the cells are
	 * positions 0 to 6 and the last label, "更多", is never bound.
	 */
	private int [] classfiy = {R.drawable.education,R.drawable.enveroment,R.drawable.traffic,R.drawable.child,R.drawable.old,R.drawable.disability,R.drawable.help};
	public String[] tvstr={"教育","环保","交通","儿童","敬老","助残","帮扶","更多"};
	public ClassfiyAdapter(Context context){
		this.context = context;
		
	}
	@Override
	public int getCount() {
		return classfiy.length;
	}


	@Override
	public Object getItem(int position) {
		// The item and the id are both the position.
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
			// Positions reach only 6, which is inside both arrays.
			holder.iv.setImageResource(classfiy[position]);
			holder.tv.setText(tvstr[position]);
		return currentView;	
		
	}
	class ViewHolder{
		public ImageView iv;
		public TextView tv;
	}
}
