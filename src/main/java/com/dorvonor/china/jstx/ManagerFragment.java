/*
 * Hosts a tabbed management screen in which a RadioGroup of tabs swaps child fragments inside the
 * fl_fragment container. initView binds the views, initFragment creates each page once and shows
 * the base-info page, and setListener sends tab changes to switchContent. mContent holds the
 * visible page and is read and updated by every switch. The refresh, data and response callbacks
 * have empty bodies.
 */
package com.dorvonor.china.jstx;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dorvonor.china.jstx.fragment.BaseFragment;
import com.dorvonor.china.jstx.fragment.BaseInfoFragment;
import com.dorvonor.china.jstx.fragment.OperateAnalysisFragment;
import com.dorvonor.china.jstx.fragment.OrderOfManagerFragment;
import com.dorvonor.china.jstx.fragment.SuperFragment1;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.ToastUtils;

public class ManagerFragment extends SuperFragment1 implements
		PullToRefreshBase.OnRefreshListener2 {

	private RadioGroup rg_manageTitle;
	private FrameLayout fl_fragment;
	private RadioButton rb_baseInfo;
	private RadioButton rb_newOrder;
	private RadioButton rb_newExpense;
	private RadioButton rb_newSale;
	private RadioButton rb_newAnalzy;

	/**
	 * Each page is created once in initFragment and then reused, so hiding a page and showing it
	 * again keeps its state.
	 */
	private BaseFragment baseInfoFragment;
	private BaseFragment orderOfManagerFragment;
	private BaseFragment analysisFragment;
	private BaseFragment rankingFragment;

	// 当前显示的Fragment
	private BaseFragment mContent;
	// 设置Fragment，管理类
	private FragmentManager fm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);

	}

	@Override
	public int getLayoutId() {

		return R.layout.fragment_manage_fragment;
	}

	@Override
	public void initView() {

		rg_manageTitle = (RadioGroup) mBaseView
				.findViewById(R.id.rg_manageTitle);
		rb_baseInfo = (RadioButton) mBaseView.findViewById(R.id.rb_baseInfo);
		rb_newOrder = (RadioButton) mBaseView.findViewById(R.id.rb_newOrder);
		rb_newExpense = (RadioButton) mBaseView
				.findViewById(R.id.rb_newExpense);
		rb_newSale = (RadioButton) mBaseView.findViewById(R.id.rb_newSale);
		rb_newAnalzy = (RadioButton) mBaseView.findViewById(R.id.rb_newAnalzy);
		fl_fragment = (FrameLayout) mBaseView.findViewById(R.id.fl_fragment);

		// Pages are created before the listener is attached, so a tab change never reaches
		// switchContent with a null page.
		initFragment();
		setListener();

	}

	private void initFragment() {

		baseInfoFragment = new BaseInfoFragment();

		// This blank BaseFragment is never added. It only serves as the from side of the first
		// switch, which hides it and adds baseInfoFragment.
		mContent = new BaseFragment();
		orderOfManagerFragment = new OrderOfManagerFragment();
		rankingFragment = new RankingFragment();

		analysisFragment = new OperateAnalysisFragment();

		switchContent(mContent, baseInfoFragment);

	}

	private void setListener() {

		rg_manageTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The expense and sale tabs only show a toast and leave the current page in place.
				// For example, the first tap on order passes from=baseInfoFragment and
				// to=orderOfManagerFragment, which takes the add branch. A later tap on base-info
				// takes the show branch.
				if (checkedId == R.id.rb_baseInfo) {

					switchContent(mContent, baseInfoFragment);

				} else if (checkedId == R.id.rb_newOrder) {

					ToastUtils.showToast(getActivity(), "选择订单");

					switchContent(mContent, orderOfManagerFragment);

				} else if (checkedId == R.id.rb_newExpense) {

					ToastUtils.showToast(getActivity(), "选择费用");

				} else if (checkedId == R.id.rb_newSale) {

					ToastUtils.showToast(getActivity(), "选择促销");

				} else if (checkedId == R.id.rb_newAnalzy){
					ToastUtils.showToast(getActivity(), "经营分析表");
					switchContent(mContent, analysisFragment);

				} else if (checkedId == R.id.rb_saleRank){

					switchContent(mContent, rankingFragment);
				}
			}
		});

	}

	/**
	 * 跳转Fragment
	 * 
	 * @param from
	 * @param to
	 */
	public void switchContent(BaseFragment from, BaseFragment to) {

		// Selecting the page already shown does nothing, so repeated checks of one tab do not run
		// another transaction.
		if (to != mContent) {

			// mContent is overwritten before the transaction, so the outgoing page must arrive
			// through from. Every caller passes mContent, which is read before the call.
			mContent = to;

			if (fm == null) {

				fm = getChildFragmentManager();

			}

			// Pops the whole back stack, including the first entry, so only the hide/add or
			// hide/show below decides which page is visible.
			if (fm.getBackStackEntryCount() > 0) {

				fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);

			}
			FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.fl_fragment, to)
						.commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	@Override
	public void parseResponse(NBRequest1 request) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	@Override
	public void loadData() {

	}

	@Override
	public void dissmisshead() {

	}

	@Override
	public void notifyData() {

	}

	@Override
	public void initData() {

		super.initData();

	}
}
