/*
 * Builds one row per group in mDataList; each row is a titled block whose inner MyListView shows
 * that group's fields through its own DynamicAdapter. The title is mTitle followed by the 1-based
 * group number. A tap on a field is routed by its fieidsType. Some types open a TransactionUtils
 * dialog that edits the field through the inner adapter. Others call back to the activity with the
 * outer and inner positions, so the result can be written to the right field.
 */
package com.dorvonor.china.jstx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.MoreMatterActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.office.view.MyListView;
import com.dorvonor.china.jstx.tools.TransactionUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The groups of a repeated form part (更多事项): one row per group, titled with the part's name and
 * number, its fields drawn by DynamicAdapter. A tap on a field opens the picker its type asks for;
 * the organisation pickers return through MoreMatterActivity with the group and field positions.
 */
public class MoreMatterAdapter extends BaseAdapter {
	private final MoreMatterActivity mActivity;
	private ArrayList<JSONArray> mDataList;
	/**
	 * Empty until setTitle is called, so until then the titles are just the numbers 1, 2, 3 and so
	 * on.
	 */
	private String mTitle = "";

	public MoreMatterAdapter(MoreMatterActivity activity, ArrayList<JSONArray> dataList) {
		mActivity = activity;
		mDataList = dataList;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must notify for the
	 * rows to be redrawn.
	 */
	public void setDataList(ArrayList<JSONArray> dataList) {
		mDataList = dataList;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public JSONArray getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call. Each row therefore gets
		// its own fields list and DynamicAdapter, both captured by the click listener below.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.item_more_matter, parent, false);
		((TextView) view.findViewById(R.id.tv_title)).setText(mTitle + (position + 1));
		// Copies the group's JSONArray into a list. A null group gives an empty list, and an entry
		// that is not a JSON object becomes null.
		final ArrayList<JSONObject> fields = new ArrayList<JSONObject>();
		JSONArray array = mDataList.get(position);
		for (int i = 0; array != null && i < array.length(); i++) {
			fields.add(array.optJSONObject(i));
		}
		final DynamicAdapter adapter = new DynamicAdapter(mActivity, fields, null);
		MyListView listView = (MyListView) view.findViewById(R.id.lv_content);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int itemPosition, long id) {
				JSONObject field = fields.get(itemPosition);
				// Types 7, 15 and 16 share the time dialog. Types 11 and 12 go to the activity
				// with position (the group) and itemPosition (the field). optInt gives 0 for a
				// missing key, which falls to default like any other unlisted type, and the tap is
				// ignored.
				switch (field.optInt("fieidsType")) {
				case 1: TransactionUtils.showSingleSelectDialog(mActivity, adapter, field); break;
				case 2: TransactionUtils.showCheckDialog(mActivity, adapter, field); break;
				case 4: TransactionUtils.showDateDialog(mActivity, adapter, field); break;
				case 7:
				case 15:
				case 16: TransactionUtils.showTimeDialog(mActivity, adapter, field); break;
				case 11: mActivity.getZzjgDepart(position, itemPosition); break;
				case 12: mActivity.getZzjgPerson(position, itemPosition); break;
				default: break;
				}
			}
		});
		return view;
	}
}
