/*
 * Shows friend search results and highlights the search text inside each row's phone number and
 * personal number. changeData swaps the list and the search text together and refreshes the view;
 * getView then reads the stored text to choose, per row, between plain text and a blue span over
 * the first match. Row views are inflated once and kept in a Holder tag, and the head image is
 * loaded through the shared ImageDownLoad instance.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.ArrayList;

/**
 * 搜索添加朋友列表适配器
 */
public class AddFriendSearchAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FriendModel> data = new ArrayList<FriendModel>();
	private final ImageDownLoad downLoad;

	public AddFriendSearchAdapter(Context context,
			ArrayList<FriendModel> dataLists) {
		this.context = context;
		this.data = dataLists;
		downLoad = ImageDownLoad.getInstance(context);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * getItem and getItemId return fixed values, so anything wanting the row's FriendModel must
	 * index the data list directly.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendModel data1 = data.get(position);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phonenumber = (TextView) convertView
					.findViewById(R.id.tv_phonenumber);
			holder.civ_head = (CircleImageView) convertView.findViewById(R.id.headImageView);
			holder.tv_personalNo = (TextView) convertView
					.findViewById(R.id.tv_personalNo);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		
		String phoneNum = data1.getUsername();
		String userAisinNum = data1.getUserAisinNum();	
		
		// 复用条目时先清空旧内容
		holder.tv_personalNo.setText("");
		holder.tv_phonenumber.setText("");
	
		// num is null until changeData is first called, and TextUtils.isEmpty treats null as
		// empty, so binds before that show both numbers unhighlighted.
		if(!TextUtils.isEmpty(num)){
			
			if(!TextUtils.isEmpty(phoneNum)){
				// 设置手机号颜色
				if (phoneNum.contains(num)) {
					// The contains check keeps indexOf from returning -1; only the first
					// occurrence is colored, e.g. phone "12345" with num "34" gives start 2 and
					// end 4, coloring "34".
					int startIndex = phoneNum.indexOf(num);
					int endIndex = startIndex + num.length();
					SpannableStringBuilder phoneBuilder = new SpannableStringBuilder(
							phoneNum);
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(context
							.getResources().getColor(R.color.matter_title_blue));
					phoneBuilder.setSpan(blueSpan, startIndex, endIndex,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.tv_phonenumber.setText(phoneBuilder);
				} else {
					holder.tv_phonenumber.setText(phoneNum);
				}
			}
			
			if(!TextUtils.isEmpty(userAisinNum)){
				// 设置个人标识颜色
				if (userAisinNum.contains(num)) {
					// Same first-match highlighting as for the phone number, applied to the
					// personal number.
					int startIndex = userAisinNum.indexOf(num);
					int endIndex = startIndex + num.length();
					SpannableStringBuilder numberBuilder = new SpannableStringBuilder(
							userAisinNum);
					ForegroundColorSpan blueSpan = new ForegroundColorSpan(context
							.getResources().getColor(R.color.matter_title_blue));
					numberBuilder.setSpan(blueSpan, startIndex, endIndex,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.tv_personalNo.setText(numberBuilder);
				} else {
					holder.tv_personalNo.setText(userAisinNum);
				}
			}
			
		}else{
			holder.tv_phonenumber.setText(phoneNum);
			holder.tv_personalNo.setText(userAisinNum);
		}

		holder.tv_name.setText(data1.getUserNickName());
		downLoad.downLoadImageUserIcon1(holder.civ_head, data1.getUserIcon());

		return convertView;
	}

	/**
	 * Search text last passed to changeData; read by getView to decide whether and where to
	 * highlight.
	 */
	private String num;

	class Holder {
		TextView tv_name;
		TextView tv_phonenumber;
		TextView tv_personalNo;
		CircleImageView civ_head;
	}

	public void changeData(ArrayList<FriendModel> searchList, String num) {
		this.data = searchList;
		this.num = num;
		this.notifyDataSetChanged();
	}

}
