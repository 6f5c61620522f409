/*
 * Shows three tabs, for pending approval, approval and my itinerary, as clickable TextViews that
 * swap child fragments in fragment_container, with WaterDrop badges beside them. onCreateView
 * registers a receiver, creates the pages and inflates the layout, each only once, and later calls
 * return the cached view. Taps and "result_for" broadcasts both go through switchContent and then
 * update the selected flags, and setTextTypeface bolds the selected tab. The receiver is
 * registered on the activity and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.dorvonor.china.jstx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dk.view.drop.WaterDrop;
import com.dorvonor.china.jstx.fragment.ApprovalFragment;
import com.dorvonor.china.jstx.fragment.MyAffairsFragment1;
import com.dorvonor.china.jstx.fragment.PendingApprovalFragment;

public class MattersFragment extends Fragment implements View.OnClickListener {

	//主目标
	private Fragment mContent;
	//待审批
	private Fragment pendingApprovalFragment;
	//审批
	private Fragment approvalFragment;
	//我的行程
	private Fragment myaffairsFragment;
	private View layout;
	private TextView tv_pendingApproval;
	private TextView tv_approval;
	private TextView tv_mine;
	private WaterDrop water_pendingApproval;
	private WaterDrop water_approval;
	private WaterDrop water_mine;
	//接收数字广播
	private MyReceiver1 receiver3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//添加广播接收
		if (receiver3 == null) {
			// The null check keeps one registration per fragment instance even when onCreateView
			// runs again; onDestroy removes it.
			receiver3 = new MyReceiver1();
			IntentFilter filter1 = new IntentFilter();
			filter1.addAction("result_for");  
			getActivity().registerReceiver(receiver3, filter1);  
		}

		// mContent starts as a blank Fragment that is never added. It is used only as the from
		// side of the first switch to the pending page.
		if (pendingApprovalFragment == null) {
			mContent = new Fragment();
			pendingApprovalFragment = new PendingApprovalFragment();
			approvalFragment = new ApprovalFragment();
			myaffairsFragment = new MyAffairsFragment1();
		}

		// The inflated view is kept in layout, so a later onCreateView returns the same view tree
		// with its selection state and listeners instead of inflating again.
		if (layout == null) {
			layout = inflater.inflate(R.layout.my_blankfragment, container,
					false);
			initUI();
			switchContent(mContent, pendingApprovalFragment);
			setUI();
		}

		return layout;
	}

	private void initUI() {
		tv_pendingApproval = (TextView) layout
				.findViewById(R.id.tv_penddingApproval);
		tv_approval = (TextView) layout.findViewById(R.id.tv_approval);
		//报告 暂时隐藏
		layout.findViewById(R.id.tv_report).setVisibility(View.GONE);
		tv_mine = (TextView) layout.findViewById(R.id.tv_mine);
		water_pendingApproval = (WaterDrop) layout
				.findViewById(R.id.water_pendingApproval);
		water_approval = (WaterDrop) layout.findViewById(R.id.water_approval);
		//报告 暂时隐藏
		layout.findViewById(R.id.water_report).setVisibility(View.GONE);
		water_mine = (WaterDrop) layout.findViewById(R.id.water_mine);
	}

	/**
	 * Resets the selection to the pending tab. onClick reuses it for that tab, which also sets the
	 * same listener on all three tabs again.
	 */
	private void setUI() {
		tv_pendingApproval.setSelected(true);
		tv_approval.setSelected(false);
		tv_mine.setSelected(false);
		setTextTypeface();

		tv_pendingApproval.setOnClickListener(this);
		tv_approval.setOnClickListener(this);
		tv_mine.setOnClickListener(this);
	}

	/**
	 * The selected tab is bold and the others are normal. Call this after every change to the
	 * selected flags, or the fonts fall out of step with the selection.
	 */
	private void setTextTypeface() {
		if (tv_pendingApproval.isSelected()) {
			tv_pendingApproval.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			tv_pendingApproval.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		if (tv_approval.isSelected()) {
			tv_approval.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			tv_approval.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		if (tv_mine.isSelected()) {
			tv_mine.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			tv_mine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
	}

	/**
	 * 跳转Fragment
	 * @param from
	 * @param to
	 */
	public void switchContent(Fragment from, Fragment to) {
		// Showing the current page does nothing. mContent changes before the transaction, so from
		// must hold the outgoing page.
		if (to != mContent) {
			mContent = to;

			FragmentManager fm = getChildFragmentManager();
			// Clears the whole child back stack, including the first entry, before hiding and
			// showing.
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				// commit() throws IllegalStateException if the state is already saved, so both
				// paths use commitAllowingStateLoss.
				transaction.hide(from).add(R.id.fragment_container, to)
				.commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Each tab updates both the visible fragment and the selected flags. The pending branch
		// does both through setUI.
		case R.id.tv_penddingApproval:
			setUI();
			switchContent(mContent, pendingApprovalFragment);
			break;

		case R.id.tv_approval:
			switchContent(mContent, approvalFragment);
			tv_pendingApproval.setSelected(false);
			tv_approval.setSelected(true);
			tv_mine.setSelected(false);
			setTextTypeface();
			break;

		case R.id.tv_mine:
			switchContent(mContent, myaffairsFragment);
			tv_pendingApproval.setSelected(false);
			tv_approval.setSelected(false);
			tv_mine.setSelected(true);
			setTextTypeface();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver3);
	}

	class MyReceiver1 extends BroadcastReceiver{
		private String abc;
		private String author;
		@Override
		public void onReceive(Context context, Intent intent) {
			// abc and author are fields, so they persist between broadcasts. If reading the extras
			// throws, the exception is swallowed and both keep their values from the previous
			// broadcast.
			if ("result_for".equals(intent.getAction())) {
				try {
					abc=intent.getExtras().getString("abc");//注意一下这里，哪个页面要跳转就这么写。
					author = intent.getStringExtra("Sche");//接收广播
				} catch (Exception e) {
				}
				// Sche "1", "2" or "3" selects the pending, approval or mine tab and updates the
				// fonts; any other value changes nothing.
				if (author!=null) {
					if (author.equals("1")) {
						switchContent(mContent, pendingApprovalFragment);
						tv_pendingApproval.setSelected(true);
						tv_approval.setSelected(false);
						tv_mine.setSelected(false);
						setTextTypeface();
					} else if (author.equals("2")) {
						switchContent(mContent, approvalFragment);
						tv_pendingApproval.setSelected(false);
						tv_approval.setSelected(true);
						tv_mine.setSelected(false);
						setTextTypeface();
					} else if (author.equals("3")) {
						switchContent(mContent, myaffairsFragment);
						tv_pendingApproval.setSelected(false);
						tv_approval.setSelected(false);
						tv_mine.setSelected(true);
						setTextTypeface();
					}
				}
				// abc "123" switches to the pending page without changing the tab selection or
				// typeface; "321" has an empty branch.
				if (abc!=null) {
					if (abc.equals("123")) {
						switchContent(mContent, pendingApprovalFragment);
					} else if (abc.equals("321")) {

					}
				}

				// TotalApprovalNum defaults to 0 when absent, which hides the pending badge. A
				// count of 5 shows "5" centred at size 9. Every result_for broadcast sets the
				// badge, so one without the count hides it.
				int approvalNum = intent.getIntExtra("TotalApprovalNum",0);
				String repNum = intent.getStringExtra("REPCOUNT");
				if (approvalNum !=0) {
					water_pendingApproval.setVisibility(View.VISIBLE);
					water_pendingApproval.setText("" + (approvalNum));
					water_pendingApproval.setTextSize(9);
					water_pendingApproval.setGravity(Gravity.CENTER);
				} else {
					water_pendingApproval.setVisibility(View.GONE);
				}

			}
		}
	}


}
