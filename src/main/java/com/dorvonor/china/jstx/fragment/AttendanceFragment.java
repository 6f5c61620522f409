/*
 * A tabbed screen that switches between a punch-card fragment and a track fragment inside
 * fragment_container, using the child fragment manager. onCreateView registers a receiver for
 * "ScheDule" broadcasts, builds the layout once and shows the punch-card tab. Tab clicks, and a
 * ScheDule broadcast whose Sche extra is "2", go through switchContent, which hides the current
 * child and adds or shows the target. Each switch also stores "1" or "2" under "isnew" and updates
 * which tab label is selected. onDestroyView unregisters the receiver.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

public class AttendanceFragment extends Fragment implements View.OnClickListener{
	private TextView tv_punchCard;
	private TextView tv_track;
	private TextView huiyi_tv;
	//考勤查询
	private Fragment clockInfragment;
	//轨迹
	private Fragment personTrckfragment;
	
	/**
	 * The child currently shown. It starts as a placeholder Fragment so the first switchContent
	 * has a from argument.
	 */
	private Fragment mContent;
	/**
	 * Inflated once and kept, so a later onCreateView returns the same view without repeating the
	 * setup below.
	 */
	private View layout;
	private BroadcastReceiver mReceiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        // Registered on every onCreateView call and paired with the unregister in onDestroyView.
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ScheDule");
		mReceiver = new MyBroadcastReciver();
		getActivity().registerReceiver(mReceiver, intentFilter);

		// The null checks keep existing child instances when the view is created again.
		if(mContent==null){
			mContent = new Fragment();
		}
		if(clockInfragment==null){
			clockInfragment = new PunchCardFragment();
		}
		if(personTrckfragment==null){
			personTrckfragment = new TrackFragment();
		}
		if(layout==null){
			layout = inflater.inflate(R.layout.sche_dule_fragment, container,
					false);
			tv_punchCard =(TextView) layout.findViewById(R.id.tv_punchCard);
			tv_punchCard.setOnClickListener(this);
			tv_track = (TextView) layout.findViewById(R.id.tv_track);
			tv_track.setOnClickListener(this);
			huiyi_tv =(TextView) layout.findViewById(R.id.huiyi_tv);
			huiyi_tv.setOnClickListener(this);
			SharedPrefereceHelper.putString("isnew", "1");
			tv_punchCard.setSelected(true);
			tv_track.setSelected(false);
			// Shows the punch-card child first. At this point from is still the placeholder.
			switchContent(mContent, clockInfragment);
		}
		return layout;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	public void switchContent(Fragment from, Fragment to) {
		// Asking for the fragment already shown does nothing.
		if (to != mContent) {
			mContent = to;
            FragmentManager fm = getChildFragmentManager();
            // Pops everything up to and including the first entry, which empties the child back
            // stack before the switch.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			// A child that was added before is only shown again, so its state is kept and no
			// second copy is added.
			if (!to.isAdded()) { 
				// 先判断是否被add过
				transaction.hide(from).add(R.id.fragment_container, to).commit();
            } else {
            	transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_punchCard:
			SharedPrefereceHelper.putString("isnew", "1");
			switchContent(mContent, clockInfragment);
			tv_punchCard.setSelected(true);
			tv_track.setSelected(false);
			
			break;
		case R.id.tv_track:
			SharedPrefereceHelper.putString("isnew", "2");
			switchContent(mContent, personTrckfragment);
			tv_punchCard.setSelected(false);
			tv_track.setSelected(true);
			//抓取当前位置
			Intent intent = new Intent();
			intent.setAction("SetMap");
			getActivity().sendBroadcast(intent);
			break;
		default:
			break;
		}
	}
	
	
	 private class MyBroadcastReciver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The filter only admits "ScheDule". Only a Sche value of "2" is acted on, and
				// getStringExtra gives null when the extra is absent, so senders must include
				// Sche. The result matches tapping the track tab, except that no "SetMap"
				// broadcast is sent.
				if(action.equals("ScheDule")){
					String stringExtra = intent.getStringExtra("Sche");
					if(stringExtra.equals("2")){
						SharedPrefereceHelper.putString("isnew", "2");
						switchContent(mContent, personTrckfragment);
						tv_punchCard.setSelected(false);
						tv_track.setSelected(true);
					}
				}
			}
		 
	 }
}
