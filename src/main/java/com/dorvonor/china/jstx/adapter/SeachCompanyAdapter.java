/*
 * Shows SeachCompany entries as rows of the item_circle_manager layout, reusing rows through a
 * ViewHolder kept in each row's tag. Each row shows the company's short name, and its image view
 * is hidden.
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
import com.dorvonor.china.jstx.model.SeachCompany;

import java.util.List;

public class SeachCompanyAdapter extends BaseAdapter {
	
	private List<SeachCompany> list;
	private Context context;
	private ImageLoader loader;
	
	
	public SeachCompanyAdapter(List<SeachCompany> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		this.loader =new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer rather than the SeachCompany, so code that needs the
		// model has to index into the list itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View currentView, ViewGroup arg2) {
		ViewHolder holder ;
		if(currentView==null){
			currentView = View.inflate(context, R.layout.item_circle_manager, null);
			holder = new ViewHolder();
			holder.iv=(ImageView) currentView.findViewById(R.id.iv);
			holder.tv=(TextView) currentView.findViewById(R.id.tv);
			currentView.setTag(holder);
		}else{
			holder=(ViewHolder) currentView.getTag();
		}
		SeachCompany cm=list.get(position);
		holder.tv.setText(cm.getShortName());
		// The image is hidden on every bind, so a recycled row never shows one.
		holder.iv.setVisibility(View.GONE);	
		return currentView;
	}

	static class ViewHolder{
		public ImageView iv;
		public TextView tv;
	}
}
