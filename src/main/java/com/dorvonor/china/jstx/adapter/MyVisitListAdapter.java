/*
 * Binds a list of visit records to rows that show name, type, address and a colored status label.
 * Each row's views are looked up once and cached in a ViewHolder stored as the row's tag, so
 * recycled rows skip the findViewById calls. Two settings change how rows render: setType can
 * strip the horizontal padding from newly inflated rows, and setVisitRecordFrom controls when the
 * arrow icon shows. changedData swaps in a new list and asks the list view to redraw.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.VisitRecordModel;

import java.util.ArrayList;

public class MyVisitListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<VisitRecordModel> dataList;
	/**
	 * Layout mode; the default 0 keeps the layout's padding, and getView checks only for
	 * CLEAN_PADDING_LEFT_AND_RIGHT.
	 */
	private int type = 0;
	/**
	 * Source of the records; the default is 1, and only the value 2 changes rendering, limiting
	 * the arrow to visited records.
	 */
	private int recordFrom = 1;

	// 拜访状态常量定义
	private static final int VISIT_STATUS_ZERO = 0;// 待拜访
	private static final int VISIT_STATUS_ONE = 1;// 拜访中
	private static final int VISIT_STATUS_TWO = 2;// 已拜访
	private static final int VISIT_STATUS_THREE = 3;// 取消

	/**
	 * Value for setType that removes the left and right padding of rl_content.
	 */
	public static final int CLEAN_PADDING_LEFT_AND_RIGHT = 1;

	public MyVisitListAdapter(Context context, ArrayList<VisitRecordModel> _list) {
		super();

		this.context = context;
		this.dataList = _list;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVisitRecordFrom(int from) {
		this.recordFrom = from;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the adapter can be built before data arrives and
		// changedData(null) empties it.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must identify items by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_visit, null);
			viewHolder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
			viewHolder.img_arrow = (ImageView) convertView.findViewById(R.id.img_arrow);

			// The padding is checked only when a row is first inflated, and recycled rows keep the
			// padding they already have, so setType must be called before the list first renders.
			if (type == CLEAN_PADDING_LEFT_AND_RIGHT) {
				viewHolder.rl_content.setPadding(0, viewHolder.rl_content.getPaddingTop(),
						0, viewHolder.rl_content.getPaddingBottom());
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		VisitRecordModel model = dataList.get(position);
		viewHolder.tv_name.setText(model.getName());
		viewHolder.tv_type.setText(model.getTypeName());
		viewHolder.tv_addr.setText(model.getAddress());

		int visit_status = model.getVisit_status();
		// With recordFrom 2, status 2 shows the arrow and any other status hides it but keeps its
		// space (INVISIBLE, not GONE); for other sources the arrow's visibility is not touched
		// here.
		if (2 == recordFrom) {// 当选择拜访记录时, 只有已经拜访的才显示图片
			if (VISIT_STATUS_TWO == visit_status) {
				viewHolder.img_arrow.setVisibility(View.VISIBLE);
			} else {
				viewHolder.img_arrow.setVisibility(View.INVISIBLE);
			}
		}
		// A status outside 0 to 3 sets no text or color, so the label keeps whatever the recycled
		// row showed last.
		if (visit_status == VISIT_STATUS_ZERO) {// 待拜访
			viewHolder.tv_state.setText("待拜访");
			viewHolder.tv_state.setTextColor(context.getResources().getColor(R.color.searchshapecolor));
		} else if (VISIT_STATUS_ONE == visit_status) {// 拜访中
			viewHolder.tv_state.setText("拜访中");
			viewHolder.tv_state.setTextColor(context.getResources().getColor(R.color.matter_title_blue));
		} else if (VISIT_STATUS_TWO == visit_status) {// 已拜访
			viewHolder.tv_state.setText("已拜访");
			viewHolder.tv_state.setTextColor(context.getResources().getColor(R.color.gray));
		} else if (VISIT_STATUS_THREE == visit_status) { // 取消拜访
			viewHolder.tv_state.setText("取消拜访");
			viewHolder.tv_state.setTextColor(context.getResources().getColor(R.color.gray));
		}

		return convertView;
	}

	class ViewHolder {

		RelativeLayout rl_content;
		TextView tv_state;
		TextView tv_name;
		TextView tv_type;
		TextView tv_addr;
		ImageView img_arrow;
	}

	/**
	 * Replaces the list reference instead of copying it, then notifyDataSetChanged makes the list
	 * view call getCount and getView again.
	 */
	public void changedData(ArrayList<VisitRecordModel> data) {
		this.dataList = data;
		this.notifyDataSetChanged();
	}
}
