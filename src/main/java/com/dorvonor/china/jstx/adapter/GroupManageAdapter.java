/*
 * Lists groups, each with a name and a delete button, and passes delete presses to the
 * DeleteListener with the row position. Groups whose type is "0" or "9" get a disabled button.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.listener.DeleteListener;
import com.dorvonor.china.jstx.model.GroupModel;

import java.util.List;

public class GroupManageAdapter extends BaseAdapter {

	private Context mContext;
	private List<GroupModel> mGroups;
	private DeleteListener mDeleteListener;

	public GroupManageAdapter(Context mContext, List<GroupModel> mGroups, DeleteListener mDeleteListener) {
		this.mContext = mContext;
		this.mGroups = mGroups;
		this.mDeleteListener = mDeleteListener;
	}

	@Override
	public int getCount() {
		return mGroups.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mGroups.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_groupmanage, null);
			holder = new ViewHolder();

			holder.del = (Button) convertView.findViewById(R.id.delete);
			holder.mName = (TextView) convertView.findViewById(R.id.item_groupname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Re-enabled on every bind because a recycled row may have been disabled for a group that
		// can't be deleted.
		holder.del.setEnabled(true);

		holder.mName.setText(mGroups.get(position).getTitle());
		String groupType = mGroups.get(position).getType();
		// Types "0" and "9" can't be deleted, and a null type counts as deletable. A disabled row
		// keeps any earlier listener, but a disabled button gets no clicks.
		if (groupType != null && (groupType.equals("0") || groupType.equals("9"))) {
			holder.del.setEnabled(false);
		} else {
			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Reports the position captured at bind time; the DeleteListener works out
					// which group that is.
					mDeleteListener.deleteOk(position);
				}
			});
		}

		return convertView;
	}

	private class ViewHolder {
		Button del;
		TextView mName;
	}

}
