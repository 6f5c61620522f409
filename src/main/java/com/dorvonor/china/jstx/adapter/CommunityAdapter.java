/*
 * Shows community entries, where each cell holds the community name and a photo that an
 * ImageLoader, created along with the adapter, displays from the value of getCommunityPhoto. The
 * list is kept as given, so getCount and each bind read its current contents.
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
import com.dorvonor.china.jstx.model.CommunityModel;

import java.util.List;

public class CommunityAdapter extends BaseAdapter {
	private List<CommunityModel> list;
	private Context context;
	private ImageLoader loader ;
	public CommunityAdapter(List<CommunityModel> list,Context context){
		this.list =list;
		this.context=context;
		// One loader per adapter, shared by the DisplayImage call of every cell.
		loader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// The item and the id are both the position, so callers index the list themselves.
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
			currentView = View.inflate(context, R.layout.community_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView)currentView.findViewById(R.id.iv);
			holder.tv=(TextView)currentView.findViewById(R.id.tv);
			currentView.setTag(holder);
		}else{
			holder =(ViewHolder)currentView.getTag();
		}
		CommunityModel cm =list.get(position);
			holder.tv.setText(cm.getCommunityName());
			// Called on every bind, so a recycled cell is pointed at the current entry's photo.
			loader.DisplayImage(cm.getCommunityPhoto(), holder.iv,false);
		return currentView;	
		
	}
	static class ViewHolder{
		public ImageView iv;
		public TextView tv;
	}
}
