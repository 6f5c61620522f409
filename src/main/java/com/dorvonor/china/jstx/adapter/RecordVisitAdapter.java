/*
 * Binds a list of visit record models to rows inflated from one item layout, keeping a ViewHolder
 * in each row's tag so recycled rows skip the view lookups. Each row shows the sign time, the
 * visit name and the leave content. The middle label shows either the record's name or a fixed
 * label, depending on the record type given to the constructor. Tapping the row's "all" view opens
 * NewVisitActivity for that record. changeData swaps in a new backing list and redraws.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NewVisitActivity;
import com.dorvonor.china.jstx.model.VisitRecordModel;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.ArrayList;

public class RecordVisitAdapter extends BaseAdapter {
	/**
	 * A value of 1 shows the record's name in tv_visitName; any other value shows the fixed label
	 * instead. The constructor always overwrites this default.
	 */
	private int recordType = 1;
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<VisitRecordModel> recordList;

	public RecordVisitAdapter(Context context,
			ArrayList<VisitRecordModel> recordList, int recordType) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.recordList = recordList;
		this.recordType = recordType;
	}

	@Override
	public int getCount() {
		// The list is dereferenced directly, so the constructor and changeData must be given a
		// non-null list.
		return recordList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_visit_sign_on, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_signOnType = (TextView) convertView
					.findViewById(R.id.tv_signOnType);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			holder.tv_visitName = (TextView) convertView
					.findViewById(R.id.tv_visitName);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_all = (TextView) convertView.findViewById(R.id.all);
			convertView.setTag(holder);

		} else {
			// A recycled row already holds its looked-up views in its tag, so it is only rebound
			// below.
			holder = (ViewHolder) convertView.getTag();
		}

		final VisitRecordModel visitRecordModel = recordList.get(position);

		holder.tv_time.setText(visitRecordModel.getSignTime());
		holder.tv_name.setText(visitRecordModel.getVisitName());
		// A new listener is set on every bind because a recycled row would otherwise still open
		// the record it showed before.
		holder.tv_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newVisitIntent = new Intent(context,
						NewVisitActivity.class);
				newVisitIntent.putExtra("visitNo",
						visitRecordModel.getVisit_no());
				newVisitIntent.putExtra("screentoneName",
						visitRecordModel.getName());
				newVisitIntent.putExtra("screentoneNo",
						visitRecordModel.getId());

				String visitUserId = visitRecordModel.getVisitUserId();
				// Only when the stored user id equals the record's visit user is the screen opened
				// as editable; a null visitUserId never matches.
				if (SharedPrefereceHelper.getString("oa_userid", "").equals(
						visitUserId)) {
					newVisitIntent.putExtra("isEditable", true);
				}
				context.startActivity(newVisitIntent);
			}
		});
		if (1 == recordType) {
			holder.tv_visitName.setText(visitRecordModel.getName());
		} else {
			holder.tv_visitName.setText("离店小结：");
		}

		// Both record types show the leave content; only the label above it changes.
		holder.tv_content.setText(visitRecordModel.getLeave_content());
		return convertView;
	}

	public void changeData(ArrayList<VisitRecordModel> recordList) {
		// The adapter keeps the caller's list reference as given, so later changes to that list
		// show up on the next redraw.
		this.recordList = recordList;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_signOnType;
		TextView tv_name;
		TextView tv_visitName;
		TextView tv_content;
		TextView tv_all;
	}
}
