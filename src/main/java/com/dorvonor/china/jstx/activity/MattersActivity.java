/*
 * Shows three approval tabs (pending approvals, approval history, and the user's own affairs) in
 * one fragment container. switchContent hides the current fragment and adds or shows the next one,
 * so each fragment is created once and keeps its state. The selected flag on each tab label
 * decides its bold or normal typeface through setTextTypeface. A receiver for the "result_for"
 * broadcast can switch tabs from elsewhere and sets the pending-count badge. That receiver is
 * registered in initView and unregistered in onDestroy.
 */
package com.dorvonor.china.jstx.activity;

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
import android.view.View;
import android.widget.TextView;

import com.dk.view.drop.WaterDrop;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.ApprovalFragment;
import com.dorvonor.china.jstx.fragment.MyAffairsFragment1;
import com.dorvonor.china.jstx.fragment.PendingApprovalFragment;

/**
 * 审批页面
 */
public class MattersActivity extends NBFragmentActivity1 implements
		View.OnClickListener {
	private TextView  tv_approval, tv_mine;
	private WaterDrop  water_approval, water_mine;
	/**
	 * The fragment currently on screen; switchContent compares the target against it and replaces
	 * it.
	 */
	private Fragment mContent;
	// 分别是待审批、审批历史
	private Fragment pendingApprovalFragment, approvalFragment;
	private Fragment myaffairsFragment;
	private TextView tv_pendingApproval;
	private WaterDrop water_pendingApproval;
	private View plan_add;
	private View layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matters);
		initView();
		// setUI runs after initView because it uses the tab views that initView looks up.
		setUI();
	}

	@SuppressWarnings("deprecation")
	private void initView() {

		// The receiver is registered here and must stay paired with the unregisterReceiver call in
		// onDestroy.
		receiver = new MyReceiver1();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("result_for");
		MattersActivity.this.registerReceiver(receiver, filter1);

		// A placeholder that is never added, so the first switchContent call sees a target
		// different from mContent and shows the pending tab.
		mContent = new Fragment();
		pendingApprovalFragment = new PendingApprovalFragment();
		approvalFragment = new ApprovalFragment();
		myaffairsFragment = new MyAffairsFragment1();
		findViewById(R.id.btn_file).setVisibility(View.GONE);
		plan_add = findViewById(R.id.plan_add);
		plan_add.setVisibility(View.VISIBLE);
		TextView tv_client = (TextView) findViewById(R.id.client);
		tv_client.setText("审批");
		tv_pendingApproval = (TextView) findViewById(R.id.tv_penddingApproval);
		tv_approval = (TextView) findViewById(R.id.tv_approval);
		findViewById(R.id.tv_report).setVisibility(View.GONE);
		tv_mine = (TextView) findViewById(R.id.tv_mine);
		water_pendingApproval = (WaterDrop) findViewById(R.id.water_pendingApproval);
		water_approval = (WaterDrop) findViewById(R.id.water_approval);
		findViewById(R.id.water_report).setVisibility(View.GONE);
		water_mine = (WaterDrop) findViewById(R.id.water_mine);

		switchContent(mContent, pendingApprovalFragment);

	}

	private void setUI() {
		// Starts on the pending tab, matching the fragment that initView already showed.
		tv_pendingApproval.setSelected(true);
		tv_approval.setSelected(false);
		tv_mine.setSelected(false);
		setTextTypeface();

		tv_pendingApproval.setOnClickListener(MattersActivity.this);
		tv_approval.setOnClickListener(this);
		tv_mine.setOnClickListener(this);
		plan_add.setOnClickListener(this);
	}

	/**
	 * Each tab label is bolded exactly when its selected flag is set, so callers change the flags
	 * first and then call this.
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
	 * Returns at once when the target is already shown, so tapping the current tab does nothing.
	 * Otherwise it clears the whole back stack, from its first entry inclusive, and swaps
	 * fragments by hide/add or hide/show.
	 */
	public void switchContent(Fragment from, Fragment to) {
		if (to != mContent) {
			mContent = to;
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.fragment_container, to)
						.commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				// commitAllowingStateLoss commits even after the activity has saved its state,
				// where commit would throw; the receiver can trigger a switch at such a time.
				transaction.hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_penddingApproval:

			// setUI resets the selection flags and typeface to the pending tab; it also sets the
			// click listeners again.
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
		case R.id.plan_add:// 点击添加按钮

			startActivity(new Intent(MattersActivity.this,
					CreateDynamicFormSelectActivity.class));
			break;
		default:
			break;
		}

	}

	/**
	 * Reads two optional selectors from the broadcast. "Sche" values "1", "2" and "3" select the
	 * three tabs, and "abc" equal to "123" switches to the pending fragment. It then updates the
	 * pending-count badge.
	 */
	class MyReceiver1 extends BroadcastReceiver {
		private String abc;
		private String author;

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("result_for".equals(intent.getAction())) {

				// When the intent carries no extras, getExtras() returns null. The exception is
				// swallowed before either field is assigned, so abc and author keep the values
				// from the previous broadcast.
				try {
					abc = intent.getExtras().getString("abc");
					author = intent.getStringExtra("Sche");

				} catch (Exception e) {

				}

				if (author != null) {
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

				if (abc != null) {
					if (abc.equals("123")) {
						switchContent(mContent, pendingApprovalFragment);
					} else if (abc.equals("321")) {

					}
				}

				// A missing "TotalApprovalNum" counts as 0, which hides the badge. A value of 5,
				// for example, shows a centred "5" at text size 9.
				int approvalNum = intent.getIntExtra("TotalApprovalNum",
						0);

				intent.getStringExtra("REPCOUNT");

				if (approvalNum != 0) {
					water_pendingApproval.setVisibility(View.VISIBLE);
					water_pendingApproval.setText(approvalNum + "");
					water_pendingApproval.setTextSize(9);
					water_pendingApproval.setGravity(Gravity.CENTER);
				} else {
					water_pendingApproval.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 接收广播
	 */
	private MyReceiver1 receiver;

	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView.
		MattersActivity.this.unregisterReceiver(receiver);

	}

}
