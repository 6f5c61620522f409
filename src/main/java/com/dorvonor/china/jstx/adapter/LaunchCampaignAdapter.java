/*
 * Backs a list of eight fixed checkable categories, each with an icon, a title and a two-digit
 * code, all built once in the constructor by initData. getView binds each row from the model list
 * and writes checkbox changes back into that model, so the models keep the check state when rows
 * are recycled. checkPositionMap maps each code to that item's index in the list. It is filled in
 * the same order as the items are added.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.CheckBoxLivingServerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchCampaignAdapter extends BaseAdapter {
	/**
	 * Rows in display order. The constructor replaces this with a fresh list before initData fills
	 * it.
	 */
	private List<CheckBoxLivingServerModel> mCleckBoxList = new ArrayList<CheckBoxLivingServerModel>();
	private Context context;
	/**
	 * Maps an item's check value to its index in mCleckBoxList, e.g. "03" -> 2. Entries only stay
	 * correct while they match the add order in initData.
	 */
	private Map<String, Integer> checkPositionMap = new HashMap<String, Integer>();
	public LaunchCampaignAdapter(Context context){
		this.context = context;
		mCleckBoxList = new ArrayList<CheckBoxLivingServerModel>();
		// Must run after the list is created, because initData appends to it. After this call
		// getCount returns 8.
		initData();
	}
	@Override
	public int getCount() {
		return mCleckBoxList != null ? mCleckBoxList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// The null guard covers only the list itself; a position outside 0..7 still throws from
		// List.get.
		return this.mCleckBoxList != null ? mCleckBoxList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View currentView, ViewGroup parent) {
		ViewHolder holder ;
		// A new row is inflated only when there is no view to reuse. The holder rides in the
		// view's tag so reused rows skip the findViewById calls.
		if (currentView == null) {
			holder = new ViewHolder();
			currentView = View.inflate(context, R.layout.living_classfiy_item, null);
			holder.iv = (ImageView) currentView.findViewById(R.id.iv);
			holder.tv = (TextView) currentView.findViewById(R.id.tv);
			holder.mCkeckBox = (CheckBox) currentView.findViewById(R.id.mCkeckBox);
			currentView.setTag(holder);
		}else {
			holder = (ViewHolder) currentView.getTag();
		}
		holder.iv.setImageResource(this.mCleckBoxList.get(position).getTitleImg());
		holder.tv.setText(mCleckBoxList.get(position).getTitileName());
		// The old listener is removed before setChecked. Otherwise the listener left from the
		// row's previous position would fire and copy this item's state into that other item's
		// model.
		holder.mCkeckBox.setOnCheckedChangeListener(null);
		holder.mCkeckBox.setChecked(mCleckBoxList.get(position).isCheck());
		// The new listener captures the current position, so a toggle updates the model of the
		// item this row now shows.
		holder.mCkeckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCleckBoxList.get(position).setCheck(isChecked);
			}
		});
		return currentView;
	}

	class ViewHolder {
		public ImageView iv;
		public TextView tv;
		public CheckBox mCkeckBox;
	}

	/**
	 * Appends eight unchecked items with codes "01" to "08" at indexes 0 to 7. Each code is
	 * recorded in checkPositionMap right after its add.
	 */
	private void initData() {
		CheckBoxLivingServerModel bean1 = new CheckBoxLivingServerModel();
		bean1.setCheck(false);
		bean1.setTitileName("教育");
		bean1.setTitleImg(R.drawable.education);
		bean1.setCheckValue("01");
		mCleckBoxList.add(bean1);
		
		// This index must equal the position of the item just added.
		checkPositionMap.put("01", 0);

		CheckBoxLivingServerModel bean2 = new CheckBoxLivingServerModel();
		bean2.setCheck(false);
		bean2.setCheckValue("02");
		bean2.setTitleImg(R.drawable.enveroment);
		bean2.setTitileName("环保");
		mCleckBoxList.add(bean2);
		
		checkPositionMap.put("02", 1);

		CheckBoxLivingServerModel bean3 = new CheckBoxLivingServerModel();
		bean3.setCheck(false);
		bean3.setTitileName("交通");
		bean3.setTitleImg(R.drawable.traffic);
		bean3.setCheckValue("03");
		mCleckBoxList.add(bean3);
		
		checkPositionMap.put("03", 2);

		CheckBoxLivingServerModel bean4 = new CheckBoxLivingServerModel();
		bean4.setCheck(false);
		bean4.setTitileName("儿童");
		bean4.setTitleImg(R.drawable.child);
		bean4.setCheckValue("04");
		mCleckBoxList.add(bean4);
		
		checkPositionMap.put("04", 3);

		CheckBoxLivingServerModel bean5 = new CheckBoxLivingServerModel();
		bean5.setCheck(false);
		bean5.setTitileName("敬老");
		bean5.setTitleImg(R.drawable.old);
		bean5.setCheckValue("05");
		mCleckBoxList.add(bean5);
		
		checkPositionMap.put("05", 4);

		CheckBoxLivingServerModel bean6 = new CheckBoxLivingServerModel();
		bean6.setCheck(false);
		bean6.setTitileName("助残");
		bean6.setTitleImg(R.drawable.disability);
		bean6.setCheckValue("06");
		mCleckBoxList.add(bean6);
		
		checkPositionMap.put("06", 5);

		CheckBoxLivingServerModel bean7 = new CheckBoxLivingServerModel();
		bean7.setCheck(false);
		bean7.setTitileName("帮扶");
		bean7.setTitleImg(R.drawable.help);
		bean7.setCheckValue("07");
		mCleckBoxList.add(bean7);
		
		checkPositionMap.put("07", 6);

		CheckBoxLivingServerModel bean8 = new CheckBoxLivingServerModel();
		bean8.setCheck(false);
		bean8.setTitileName("更多");
		bean8.setTitleImg(R.drawable.other);
		bean8.setCheckValue("08");
		mCleckBoxList.add(bean8);
		
		checkPositionMap.put("08", 7);

	}
}
