/*
 * Inflates fragment_work1 and returns it as this tab's whole view. The pager, adapter, buttons and
 * title bar fields are never assigned here, so the tab is only that static layout.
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

/**
 * 
 * 超期工作fragment
 */
@TargetApi(11)
@SuppressLint("NewApi")
public class Personal_chaoqiFragment extends Fragment  {
	private Context mContext;
	private View layout;
	private ViewPager mWorkPager;
	private ViewPageAdapter adapter;
	private List<Fragment> fragments;
	
	private Button mBtn_work;
	private Button mBtn_per;
	private View currentButton;
	
	private TitleBarView mTitlebar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taken when the view is created. It is not used again here.
		mContext = getActivity();
		layout = inflater.inflate(R.layout.fragment_work1, container, false);
		
		return layout;
	}
}
