/*
 * Shows a menu of four rows, each opening its own activity when tapped, and keeps no other state
 * or data.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.CareActive;
import com.dorvonor.china.jstx.activity.ClassificActive;
import com.dorvonor.china.jstx.activity.HistoryActive;
import com.dorvonor.china.jstx.activity.StrollArroundActivity;

public class MoreActiveFragment extends Fragment{
	private LinearLayout classfiy;//活动分类
	private LinearLayout stollAround;//附近活动
	private LinearLayout care;//关注活动
	private LinearLayout history;//历史活动


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is inflated with a null parent, so the root's XML layout parameters are not
		// resolved against container.
		View view=View.inflate(getActivity(), R.layout.more_active, null);

		classfiy=(LinearLayout) view.findViewById(R.id.classfiy);
		stollAround=(LinearLayout) view.findViewById(R.id.stollAround);
		care=(LinearLayout) view.findViewById(R.id.care);
		history=(LinearLayout) view.findViewById(R.id.history);
		
		// Each listener starts one screen with an explicit intent, and the four blocks differ only
		// in the target class.
		stollAround.setOnClickListener(new View.OnClickListener() {//附近活动
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), StrollArroundActivity.class);
				startActivity(intent);
			}
		});
		classfiy.setOnClickListener(new View.OnClickListener() {//活动分类
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), ClassificActive.class);
				startActivity(intent);
			}
		});
		care.setOnClickListener(new View.OnClickListener() {//关注活动
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), CareActive.class);
				startActivity(intent);
			}
		});
		history.setOnClickListener(new View.OnClickListener() {//历史活动
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), HistoryActive.class);
				startActivity(intent);
			}
		});
		return view;
	}

}
