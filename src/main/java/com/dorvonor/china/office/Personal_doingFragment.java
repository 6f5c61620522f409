/*
 * A fragment whose whole view is the fragment_work1 layout. In onCreateView it keeps the hosting
 * activity and the inflated view in fields, then returns that view. The fragment manager places
 * the returned view into the container.
 */
package com.dorvonor.china.office;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ViewPageAdapter;
import com.dorvonor.china.jstx.view.TitleBarView;

import java.util.List;

@SuppressLint("NewApi")
@TargetApi(11)
public class Personal_doingFragment extends Fragment{
	private Context mContext;	
	private Button mBtn_work;
	private Button mBtn_per;
	private ViewPager mWorkPager;
	private List<Fragment> fragments;
	private ViewPageAdapter adapter;
	private View currentButton;
	private TitleBarView mTitlebar;
	private View layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = this.getActivity();
		// Passing false means the inflated view is returned without a parent. The fragment manager
		// adds it to the container itself, and a view that already had a parent could not be added
		// there.
		layout = inflater.inflate(R.layout.fragment_work1, container,false);
		return layout;
	}
	

}
