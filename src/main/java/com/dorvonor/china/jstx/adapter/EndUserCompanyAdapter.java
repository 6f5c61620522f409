/*
 * Lists EndUserCompanyModel entries by company name in item_tv_rightarrow rows. changList replaces
 * the list and redraws, and a null list shows no rows.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.EndUserCompanyModel;

import java.util.ArrayList;

/**
 * 核销时搜索到的终端客户列表, 每行一个客户名称。
 */
public class EndUserCompanyAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<EndUserCompanyModel> list;

	public EndUserCompanyAdapter(Context context, ArrayList<EndUserCompanyModel> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * The new reference is read on the redraw that follows; null is accepted because getCount
	 * guards against it.
	 */
	public void changList(ArrayList<EndUserCompanyModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// View.inflate with a null root drops the root's layout_ attributes, so the list
			// supplies default row params.
			convertView = View.inflate(context, R.layout.item_tv_rightarrow, null);
		}
		((TextView) convertView.findViewById(R.id.tv_dotName)).setText(list.get(position).getCompanyName());
		return convertView;
	}
}
