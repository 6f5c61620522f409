/*
 * Hosts two tabs that swap MyWorkDailyFragment and SubordinateWorkDailyFragment in one container,
 * plus a button that opens the create screen. switchContent keeps both fragments alive: the first
 * visit adds a fragment, and later visits only hide the current one and show the target.
 * mCurrentFragment tracks which fragment is visible. Activity results, including the create
 * screen's, are forwarded to the visible fragment.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.MyWorkDailyFragment;
import com.dorvonor.china.jstx.fragment.SubordinateWorkDailyFragment;

public class WorkDailyFragmentActivity extends NBFragmentActivity1 implements
		View.OnClickListener {
	private static final int CODE_CREATE = 99;
	private TextView tv_client;
	private Button btn_file;
	/**
	 * mCurrentFragment starts as a bare Fragment that is never added, so the first switch only has
	 * to add the target.
	 */
	private Fragment mCurrentFragment, mMyWorkFragment,
			mSubordinateWorkFragment;
	private TextView tv_myWork, tv_subordinateWork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_work_daily);
		initTitle();
		initView();
	}

	private void initTitle() {
		tv_client = (TextView) findViewById(R.id.client);
		btn_file = (Button) findViewById(R.id.btn_file);
		tv_client.setText("事项跟踪表");
		btn_file.setText("新建");
		btn_file.setOnClickListener(this);
	}

	private void initView() {
		tv_myWork = (TextView) findViewById(R.id.tv_myWork);
		tv_subordinateWork = (TextView) findViewById(R.id.tv_subordinateWork);
		mCurrentFragment = new Fragment();
		mMyWorkFragment = new MyWorkDailyFragment();
		mSubordinateWorkFragment = new SubordinateWorkDailyFragment();
		// Marks one tab selected and the other unselected, then shows the matching fragment.
		selectMyVisit(true);
		switchContent(mCurrentFragment, mMyWorkFragment);
		tv_myWork.setOnClickListener(this);
		tv_subordinateWork.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of requests started here, such as CODE_CREATE, reach only the fragment currently
		// shown.
		mCurrentFragment.onActivityResult(requestCode, resultCode, data);
	}

	private void selectMyVisit(boolean isSelect) {
		tv_myWork.setSelected(isSelect);
		tv_subordinateWork.setSelected(!isSelect);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_file:
			// 新建
			Intent intent = new Intent(this, WorkDailyCreateActivity.class);
			startActivityForResult(intent, CODE_CREATE);
			break;
		case R.id.tv_myWork:
			// 本人

			selectMyVisit(true);
			switchContent(mCurrentFragment, mMyWorkFragment);
			break;
		case R.id.tv_subordinateWork:
			// 下属
			selectMyVisit(false);
			switchContent(mCurrentFragment, mSubordinateWorkFragment);
			break;
		default:
			break;
		}
	}

	public void switchContent(Fragment from, Fragment to) {
		// Tapping the tab that is already shown does nothing.
		if (to != mCurrentFragment) {
			// Callers pass mCurrentFragment as from, and Java evaluates it before this assignment,
			// so from still holds the previously shown fragment.
			mCurrentFragment = to;
			// 清空back栈
			FragmentManager fm = getSupportFragmentManager();
			// Popping inclusively from the first entry empties the whole back stack.
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// Each fragment is added once and afterwards only hidden or shown, so it keeps its
			// views between tab switches.
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.fragment_container, to)
						.commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}
}
