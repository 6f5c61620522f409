/*
 * Hosts three child fragments behind three tabs and swaps between them. A swap comes either from a
 * tab click or from a "dealer" broadcast whose "deal" extra picks the tab. Each swap hides the
 * current child and adds or shows the target, and mContent tracks which child is shown. The
 * receiver is registered each time the view is created and unregistered when it is destroyed.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

public class MyManageFragment extends Fragment implements View.OnClickListener {
	private TextView zzjg_tv;
	private View layout;
	private TextView jinxiao_tv;
	private TextView kehu_tv;
	/**
	 * The child currently shown. It starts as a blank Fragment that is never added, so the first
	 * switch to the organization tab differs from it and goes ahead.
	 */
	private Fragment mContent;
	private Fragment subordinateframgent;
	private Fragment dealerfragment;
	private Fragment providerfragment;
	private BroadcastReceiver reciver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered on every onCreateView and paired with the unregister in onDestroyView.
		IntentFilter intentFilter=new IntentFilter();
				intentFilter.addAction("dealer");
		reciver=new MyBroadcastReciver();
				getActivity().registerReceiver(reciver, intentFilter);
		// The children are created only once, so they and their state survive view recreation.
		if(mContent==null){
			mContent=new Fragment();
		subordinateframgent=new OrganizationFragment();
		dealerfragment=new DeaLerFragment();
		providerfragment=new ProViderFragment();
		}
		
		
		// The inflated layout is kept and returned on later calls, so the initial switch to the
		// organization tab runs only once and the selected tab is kept.
		if (layout == null) {
			layout = inflater.inflate(R.layout.my_manage_fragment, container,
					false);
			zzjg_tv = (TextView) layout.findViewById(R.id.zzjg_tv);
			zzjg_tv.setOnClickListener(this);
			jinxiao_tv = (TextView) layout.findViewById(R.id.jinxiao_tv);
			jinxiao_tv.setOnClickListener(this);
			kehu_tv = (TextView) layout.findViewById(R.id.kehu_tv);
			kehu_tv.setOnClickListener(this);
			switchContent(mContent, subordinateframgent);
			zzjg_tv.setSelected(true);
			jinxiao_tv.setSelected(false);
			kehu_tv.setSelected(false);
		}
		return layout;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (reciver != null) {
			getActivity().unregisterReceiver(reciver);
			// Cleared so that a second onDestroyView does not unregister the receiver again.
			reciver = null;
		}
	}

	/**
	 * change the fragment
	 */
	public void switchContent(Fragment from, Fragment to) {
		// Nothing happens when the target is already shown. Otherwise the whole child back stack
		// is popped, starting from its first entry, and the current child is hidden. The target is
		// added to fragment_container the first time and only shown after that. For example, going
		// from organization to dealer adds the dealer fragment, and going back shows the existing
		// organization fragment.
		if (to != mContent) {
			mContent = to;
			// 获取碎片管理器
			android.support.v4.app.FragmentManager fm = this
					.getChildFragmentManager();
			// 判断回退栈中是否有记录
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack(
						fm.getBackStackEntryAt(0)
								.getId(),
						android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction();
			if (!to.isAdded()) {
				// 先判断是否被add过
				transaction.hide(from)
						.add(R.id.fragment_container, to).commit();
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Each branch switches the content and marks exactly one of the three tabs as selected.
		switch (v.getId()) {
		case R.id.zzjg_tv:
			switchContent(mContent, subordinateframgent);
			zzjg_tv.setSelected(true);
			jinxiao_tv.setSelected(false);
			kehu_tv.setSelected(false);
			break;
		case R.id.jinxiao_tv:
			switchContent(mContent, dealerfragment);
			zzjg_tv.setSelected(false);
			jinxiao_tv.setSelected(true);
			kehu_tv.setSelected(false);
			break;
		case R.id.kehu_tv:
			switchContent(mContent, providerfragment);
			zzjg_tv.setSelected(false);
			jinxiao_tv.setSelected(false);
			kehu_tv.setSelected(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	private class MyBroadcastReciver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// Other actions are ignored, and "deal" values other than "1", "2" and "3" change
			// nothing.
			if(action.equals("dealer"))
			{
				String author=intent.getStringExtra("deal");
				// "1" selects organization, "2" dealer and "3" provider. A missing extra is
				// ignored.
				if(author==null) return;
				if(author.equals("1"))
				{
					switchContent(mContent, subordinateframgent);
					zzjg_tv.setSelected(true);
					jinxiao_tv.setSelected(false);
					kehu_tv.setSelected(false);
				}else if(author.equals("2"))
				{
					switchContent(mContent, dealerfragment);
					zzjg_tv.setSelected(false);
					jinxiao_tv.setSelected(true);
					kehu_tv.setSelected(false);
				}else if(author.equals("3"))
				{
					switchContent(mContent, providerfragment);
					zzjg_tv.setSelected(false);
					jinxiao_tv.setSelected(false);
					kehu_tv.setSelected(true);
				}
			}
		}
		
	}
}
