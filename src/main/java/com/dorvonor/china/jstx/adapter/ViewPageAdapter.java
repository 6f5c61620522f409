/*
 * FragmentStatePagerAdapter over mFragmentList, one page per fragment; a null list gives no pages.
 */
package com.dorvonor.china.jstx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;

/**
 * The pages of a ViewPager made of fragments; setFragmentList swaps the pages, which the pager
 * then builds anew.
 */
public class ViewPageAdapter extends FragmentStatePagerAdapter {
	private List<Fragment> mFragmentList;

	public ViewPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		mFragmentList = fragmentList;
	}

	public void setFragmentList(List<Fragment> fragmentList) {
		mFragmentList = fragmentList;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList == null ? 0 : mFragmentList.size();
	}

	/**
	 * POSITION_NONE for every page makes the notifyDataSetChanged in setFragmentList remove and
	 * re-add all pages, instead of keeping old fragments at their positions.
	 */
	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}
}
