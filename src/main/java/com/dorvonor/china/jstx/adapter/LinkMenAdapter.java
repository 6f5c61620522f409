/*
 * Shows customer contacts one per row as text in the form name:mobile, with a label and a head
 * icon on the first row only. mSign chooses the mode. With "0", an empty list still shows one
 * blank row, and the icon view is visible only on the last row of the list. With any other value,
 * every row shows a phone icon. Clicking that icon starts a call to the row's mobile number, but
 * only when mSign is "1". ChangeList swaps in a new list and refreshes the rows.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.CustomerItemModel;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.ArrayList;

/**
 * 客户联系人 adapter
 */
public class LinkMenAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CustomerItemModel> mList;
	/**
	 * Mode flag compared against "0" and "1". It must not be null, because equals is called on it.
	 */
	private String mSign;
	public LinkMenAdapter(Context context, ArrayList<CustomerItemModel> list,String sign) {
		this.mContext = context;
		this.mList = list;
		this.mSign=sign;
	}

	
	@Override
	public int getCount() {
	if(mSign.equals("0")){
		// In mode "0" an empty list still yields one row, e.g. size 0 -> 1, so the padded blank
		// row can be drawn.
		return mList.size()>0?mList.size():1;
	}
		return mList.size();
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

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.create_customer_item, null);
			holder.tv = (TextView) convertView
					.findViewById(R.id.customer_linkmen);
			holder.mPhone = (ImageView) convertView
					.findViewById(R.id.contacts_add);
			holder.img_head = (ImageView) convertView
					.findViewById(R.id.img_head);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		if(mSign.equals("0")){
			// With an empty list lastPosition is -1, so the padded row 0 never matches and its
			// icon stays GONE.
			int lastPosition= mList.size()-1;
			if(position==lastPosition){
				holder.mPhone.setVisibility(View.VISIBLE);
			}else{
				holder.mPhone.setVisibility(View.GONE);
			}
		}else{
			holder.mPhone.setImageResource(R.drawable.phone06);
			holder.mPhone.setVisibility(View.VISIBLE);
			// The listener's constructor calls mList.get(position). In this branch getCount equals
			// mList.size(), so position is always in range.
			holder.mPhone.setOnClickListener(new lvButtonListener(holder, position));
		}
		
		// Only the padded row in mode "0" gets here. It has no model, so its text is cleared and
		// binding stops.
		if (position >= mList.size()) {
			holder.tv.setText("");
			return convertView;
		}
		CustomerItemModel model = this.mList.get(position);
		StringBuilder stringBuilder = new StringBuilder();

		if (position == 0) {
			stringBuilder.append("联系人:");
			holder.img_head.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE still reserves the icon's space, so the text of later rows lines up under
			// the first row's text.
			holder.img_head.setVisibility(View.INVISIBLE);
		}
		stringBuilder.append(model.getLinkman());
		// The colon goes in only when the linkman is non-empty. For example, name "A" with mobile
		// "1" gives "联系人:A:1", while an empty name gives "联系人:1".
		if (!Tool.isEmpty(model.getLinkman())) {
			stringBuilder.append(":");
		}
		stringBuilder.append(model.getLinkmanMobile());

		holder.tv.setText(stringBuilder.toString());

		return convertView;
	}

	public void ChangeList(ArrayList<CustomerItemModel> list) {
		this.mList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * 拨打联系人电话
	 */

	class lvButtonListener implements View.OnClickListener {

		private CustomerItemModel itemModel;
		private ViewHolder holder;

		/**
		 * The model is captured when the row is bound, so a click dials the contact that was shown
		 * at bind time.
		 */
		lvButtonListener(ViewHolder holder, int position) {
			this.holder = holder;
			itemModel = mList.get(position);
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == holder.mPhone.getId()) {
				if(mSign.equals("1")){
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + itemModel.getLinkmanMobile()));
					// NEW_TASK lets the call start even when mContext is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}

			}

		}

	}

	class ViewHolder {
		TextView tv;
		ImageView mPhone;
		ImageView img_head;
	}
}
