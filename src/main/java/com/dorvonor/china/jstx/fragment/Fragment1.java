/*
 * Holds a menu page that inflates a layout with four tappable rows, each starting an activity: add
 * friend, the partner circle, nearby people and contacts. The add-friend row and the contacts row
 * both open NewPartnershipActivity, so they lead to the same screen. The rows are found and wired
 * once in onCreateView, and the fragment keeps no other state.
 */
package com.dorvonor.china.jstx.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NearPeopleActivity;
import com.dorvonor.china.jstx.activity.NewPartnershipActivity;
import com.dorvonor.china.jstx.activity.PartnerCircle;

@SuppressLint("NewApi")
public class Fragment1 extends Fragment {

	private LinearLayout contacts_layout, openPartnerCircle, mainNear,
			layout_add_friend;
	private TextView mReadCount;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.water_camera_page1, container,
				false);
		layout_add_friend = (LinearLayout) view
				.findViewById(R.id.layout_add_friend);
		// The unread-count view is looked up here, but nothing in this class sets its text.
		mReadCount = (TextView) view.findViewById(R.id.unReadCount2);
		layout_add_friend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the same screen as the contacts row below.
				startActivity(new Intent(getActivity(),NewPartnershipActivity.class));
			}
		});
		// 打开炫圈
		openPartnerCircle = (LinearLayout) view
				.findViewById(R.id.openPartnerCircle);
		openPartnerCircle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PartnerCircle.class);
				startActivity(intent);
			}
		});
		mainNear = (LinearLayout) view.findViewById(R.id.main_naer_people);
		mainNear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						NearPeopleActivity.class);
				startActivity(intent);
			}
		});

		contacts_layout = (LinearLayout) view
				.findViewById(R.id.contacts_layout);
		contacts_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),
						NewPartnershipActivity.class));
			}
		});

		return view;
	}

}
