/*
 * Hosts a two-page ViewPager, with a friends list on page 0 and a circle-manager page on page 1,
 * inside this fragment's layout. The pages are child fragments served by a FragmentPagerAdapter.
 * When the user swipes, the selected index is broadcast with action "setBlan2" and int extra
 * "BlankFragment1". Other components can switch the page by broadcasting "blank_change2" with
 * string extra "pager_No1". The receiver is registered in onCreateView and unregistered in
 * onDestroyView, so those two calls must stay paired.
 */
package com.dorvonor.china.jstx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvonor.china.jstx.fragment.CircleMangerFragments;
import com.dorvonor.china.jstx.fragment.FriendsListFragment;

import java.util.ArrayList;

public class BlankFragment2 extends Fragment {
	private ViewPager mPager;// 页卡内容
	private View layout = null;
	private ArrayList<Fragment> viewlist = new ArrayList<Fragment>();// Tab页面列表
	private int Mainsou;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in the field, so when the view is recreated the same view
		// tree is reused instead of being inflated again.
		if (layout == null) {
			layout = inflater.inflate(R.layout.fragment_blank, container, false);
		}
		mPager = (ViewPager) layout.findViewById(R.id.pager);
		Fragment Fragment1 = new FriendsListFragment();
		Fragment Fragment2 = new CircleMangerFragments();
		// Clearing first keeps the list at exactly two entries when onCreateView runs again for
		// the same fragment instance.
		viewlist.clear();
		viewlist.add(Fragment1);
		viewlist.add(Fragment2);
		
		// The child fragment manager ties the page fragments to this fragment rather than to the
		// activity.
		FragmentManager fm = getChildFragmentManager();
		FragmentPagerAdapter mdAdapter = new FragmentPagerAdapter(fm) {
			@Override
			public int getCount() {
				return viewlist.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				// Only positions 0 and 1 are mapped, and any other position returns null; getCount
				// keeps requests inside that range because the list holds two entries.
				Fragment fragment = null;
				if (arg0 == 0) {
					fragment = viewlist.get(0);
				}else if (arg0 == 1) {
					fragment = viewlist.get(1);
				}
				return fragment;
			}
		};
		
		mPager.setAdapter(mdAdapter);
		// A limit of 2 is more than the one other page, so both pages stay created while either is
		// shown.
		mPager.setOffscreenPageLimit(2);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Only indices 0 and 1 update Mainsou, and any other index re-sends the previous
				// value.
				switch (arg0) {
				case 0:
					Mainsou = 0;
					break;
				case 1:
					Mainsou = 1;
					break;
				}
                Intent intent = new Intent();  
                intent.setAction("setBlan2");  
                intent.putExtra("BlankFragment1",Mainsou);  
                getActivity().sendBroadcast(intent); 			
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("blank_change2");
		getActivity().registerReceiver(receiver, filter);
		return layout;
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("blank_change2")) {
				// The page index arrives as a string, so "0" and "1" are compared as text, and any
				// other value or a missing extra leaves the page unchanged.
				if ("0".equals(intent.getStringExtra("pager_No1"))) {
					mPager.setCurrentItem(0);
				} else if ("1".equals(intent.getStringExtra("pager_No1"))) {
					mPager.setCurrentItem(1);
				}
			}

		}
	};

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

}
