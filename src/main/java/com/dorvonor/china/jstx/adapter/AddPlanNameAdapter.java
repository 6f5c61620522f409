/*
 * RecyclerView adapter that shows the "name" value of each JSONObject and marks one position as
 * selected with the selected state and white text, all others black. Each bind stores the position
 * in the item view's tag and registers the adapter itself as click and long-click listener, which
 * then forwards that tag to caller-supplied listeners. Clicking does not move the selection; the
 * caller must call setSelectPosition to do that.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddPlanNameAdapter extends RecyclerView.Adapter<AddPlanNameAdapter.Holder>
		implements View.OnClickListener, View.OnLongClickListener {
	
	private Context context;
	private ArrayList<JSONObject> nameList;
	private int clickPos = 0;	// 记录选中项
	public AddPlanNameAdapter(Context context,ArrayList<JSONObject> nameList) {
		this.context = context;
		this.nameList = nameList;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		Holder holder = new Holder(LayoutInflater.from(context).inflate(
				R.layout.gridview_name_item, viewGroup, false));
		return holder;
	}
	@Override
	public void onBindViewHolder(Holder viewHolder, int position) {
		// 将position保存在itemView的Tag中，以便点击时进行获取
		viewHolder.itemView.setTag(position);
		// 设置点击和长按监听事件
		viewHolder.itemView.setOnClickListener(this);
		viewHolder.itemView.setOnLongClickListener(this);
		
		JSONObject object = nameList.get(position);
		// optString returns an empty string when the object has no "name" key, so such items show
		// blank rather than failing.
		viewHolder.tv_name.setText(object.optString("name"));
		
		if (position == clickPos) {
			viewHolder.tv_name.setSelected(true);
			viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			viewHolder.tv_name.setSelected(false);
			viewHolder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
		}
		
	}
	
	@Override
	public int getItemCount() {
		// A null list, e.g. after changeData(null), counts as zero items.
		return nameList == null ? 0 : nameList.size();
	}
	
	// 持有条目中的控件
	class Holder extends RecyclerView.ViewHolder {
		TextView tv_name;

		public Holder(View itemView) {
			super(itemView);
			tv_name = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}
	
	public void changeData(ArrayList<JSONObject> nameList) {
		this.nameList = nameList;
		notifyDataSetChanged();
	}
	
	/**
	 * 设置选中position颜色
	 * 
	 * @param position
	 */
	public void setSelectPosition(int position) {
		clickPos = position;
		notifyDataSetChanged();
	}
	
	/**
	 * 初始化选中类型
	 * 
	 * @param intitTypeSelect 初始选中项
	 */
	public void setInitTypeSelect(int intitTypeSelect) {
		// Unlike setSelectPosition this does not refresh, so it takes effect only for items bound
		// afterwards, such as before the adapter is first attached.
		clickPos = intitTypeSelect;
	}
	
	@Override
	public void onClick(View v) {
		if (mItemOnClickListener != null) {
			// The tag holds the position from the last bind; changeData and setSelectPosition both
			// rebind every item, so the tag stays current across those calls.
			mItemOnClickListener.onItemClick(v, (int) v.getTag());
		}
	}
	@Override
	public boolean onLongClick(View v) {
		if (mItemLongClickListener != null) {
			mItemLongClickListener.onItemLongClick(v, (int) v.getTag());
		}
		// 表示此事件已经消费，不会触发单击事件
		return true;
	}

	private MyItemClickListener mItemOnClickListener;
	// 点击接口
	public interface MyItemClickListener {
		void onItemClick(View view, int postion);
	}
	public void setOnItemClickListener(MyItemClickListener listener) {
		this.mItemOnClickListener = listener;
	}
	
	private MyItemLongClickListener mItemLongClickListener;
	// 长按接口
	public interface MyItemLongClickListener {
		void onItemLongClick(View v, int postion);
	}
	public void setOnItemLongClickListener(MyItemLongClickListener itemLongClickListener) {
		this.mItemLongClickListener = itemLongClickListener;
	}

}
