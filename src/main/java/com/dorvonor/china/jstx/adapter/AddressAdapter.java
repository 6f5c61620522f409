package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.AddressModel;

import java.util.ArrayList;

/**
 * 区域选择的列表 (省、市、区、乡镇共用一个): changeData 换成某一级的数据, 与该级已选名称相同的行标红。
 * fromClass 2 (编辑终端) 时已选的行另有勾选图标。
 */
public class AddressAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AddressModel> list;
	private String selectName;
	private int fromClass;

	public AddressAdapter(Context context, ArrayList<AddressModel> list) {
		this.context = context;
		this.list = list;
	}

	public void changeData(ArrayList<AddressModel> list, String selectName) {
		this.list = list;
		this.selectName = selectName;
		notifyDataSetChanged();
	}

	public void setFromClass(int fromClass) {
		this.fromClass = fromClass;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = list.get(position).getName();
		boolean selected = name != null && name.equals(selectName);
		holder.tv_name.setText(name);
		holder.tv_name.setTextColor(selected ? 0xFFE4393C : 0xFF333333);
		holder.iv_icon.setVisibility(selected && fromClass == 2 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		ImageView iv_icon;
	}
}
