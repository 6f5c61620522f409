/*
 * Lists LivingServiceModel entries as rows with a photo, a shop name and content text. Photos go
 * through one ImageLoader made in the constructor and shared by all rows. Rows are reused through
 * a ViewHolder kept in the view's tag. The list reference is fixed at construction.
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
import com.dorvonor.china.jstx.model.LivingServiceModel;

import java.util.List;

public class LivingServiceAdapter extends BaseAdapter {

	private List<LivingServiceModel> list;
	private Context context;
	private ImageLoader loader ;
	public LivingServiceAdapter(List<LivingServiceModel> list,Context context) {
		this.list = list;
		this.context = context;
		loader = new ImageLoader(context);
	}
    
    
	public int getCount() {
		return list.size();
	}

	
	public Object getItem(int position) {
		// Returns the boxed position itself, not the model at that position.
		return position;
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View currentView, ViewGroup parent) {
		ViewHolder holder;
		if (currentView == null) {
			currentView = View.inflate(context, R.layout.activet_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) currentView.findViewById(R.id.iv);
			holder.tv = (TextView) currentView.findViewById(R.id.tv);
			holder.tvInfo =  (TextView) currentView.findViewById(R.id.tvinfo);
			holder.type =  (TextView) currentView.findViewById(R.id.type);
			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}
		// list.get throws for a position outside the list. Changes to the list show up only after
		// the caller notifies this adapter.
		LivingServiceModel am = list.get(position);
		holder.tv.setText(am.getShopName());
		holder.tvInfo.setText(am.getAcContent());
		loader.DisplayImage(am.getShopPhoto(), holder.iv, false);
		return currentView;
	}
	
	/**
	 * Declared static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		public ImageView iv;
		public TextView tvInfo,tv,type;
	}

}
