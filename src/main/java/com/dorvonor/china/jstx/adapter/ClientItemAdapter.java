package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.model.CreateCustomerModel;

import java.util.ArrayList;

/**
 * The pick list of SKUs, barcodes, types and customers. For the type lists (select type "2" and
 * "6") a row shows the type name, otherwise the name.
 */
public class ClientItemAdapter extends BaseAdapter {
	private final Context mContext;
	private ArrayList<CreateCustomerModel> mList;
	private final String mSelectType;

	public ClientItemAdapter(Context context, ArrayList<CreateCustomerModel> list, String selectType) {
		mContext = context;
		mList = list;
		mSelectType = selectType;
	}

	/** Shows another list (the search result, or the full list again). */
	public void ChangedData(ArrayList<CreateCustomerModel> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CreateCustomerModel getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		CreateCustomerModel model = mList.get(position);
		boolean typeList = "2".equals(mSelectType) || "6".equals(mSelectType);
		((TextView) convertView).setText(typeList ? model.getTypeName() : model.getName());
		return convertView;
	}
}
