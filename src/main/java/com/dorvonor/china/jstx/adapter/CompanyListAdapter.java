/*
 * Lists DutyModel entries in company_list_item rows, showing each person's display name and duty
 * item. The list is fixed when the adapter is built, and no method replaces it. Rows are recycled
 * through convertView, so each bind overwrites both text fields.
 */
package com.dorvonor.china.jstx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.model.DutyModel;

import java.util.ArrayList;

/** The people a company contact is on duty for: name and duty item per row. */
public class CompanyListAdapter extends BaseAdapter {

	private NBActivity context;
	private ArrayList<DutyModel> list;

	public CompanyListAdapter(NBActivity context, ArrayList<DutyModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.company_list_item, parent, false);
		}
		DutyModel model = list.get(position);
		// The remark name wins when it is set, and a null or empty remark falls back to the
		// username. For example, remark "" with username "li" shows "li", and remark "Boss" shows
		// "Boss".
		String name = model.getRemarkName();
		((TextView) convertView.findViewById(R.id.duty_name)).setText(
				name == null || name.length() == 0 ? model.getUsername() : name);
		((TextView) convertView.findViewById(R.id.duty_item)).setText(model.getDutyItem());
		return convertView;
	}
}
