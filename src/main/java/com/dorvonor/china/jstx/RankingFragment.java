/*
 * Shows three ranking tabs (sales, customer relations, area manager), each a RankItemFragment
 * built with a type argument, inside one child container. initView builds all three, shows the
 * first and marks its label; each tab click updates the label styles and calls switchContent,
 * which hides the fragment shown now and adds or shows the target. mCurrentFragment is the shared
 * state that tracks which tab is visible.
 */
package com.dorvonor.china.jstx;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.fragment.RankItemFragment;
import com.dorvonor.china.jstx.fragment.SuperFragment;
import com.dorvonor.china.jstx.network.NBRequest;

public class RankingFragment extends SuperFragment implements View.OnClickListener {
	/* 跳转销售 */
	public static final int SIGN_MAIN_SALES = 0;
	/* 跳转客户关系页面 */
	public static final int SIGN_MAIN_CUSTOMER = 1;
	/* 跳转区域经理页面页面 */
	public static final int SIGN_MAIN_AREA = 2;

	private RelativeLayout rl_product, rl_custom, rl_area;
	private TextView tv_product, tv_customer, tv_area;
	private ImageView img_moveunderline;
	private FrameLayout fragment_container;

	private Fragment mCurrentFragment;
	private Fragment mProductFragment;
	private Fragment mCustomFragment;
	private Fragment mAreaFragment;

	private TranslateAnimation animation;
	/* 当前页 */
	private int currentPage = 0;
	/* 划线长度 */
	private int underLineWidth = 0;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_ranking;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void loadData() {

	}

	@Override
	public void initData() {
		super.initData();

	}
	@Override
	public void dissmisshead() {
		
	}
	@Override
	public void initView() {
		rl_product = (RelativeLayout) mBaseView.findViewById(R.id.rl_product);
		rl_custom = (RelativeLayout) mBaseView.findViewById(R.id.rl_custom);
		rl_area = (RelativeLayout) mBaseView.findViewById(R.id.rl_area);
		tv_product = (TextView) mBaseView.findViewById(R.id.tv_product);
		tv_customer = (TextView) mBaseView.findViewById(R.id.tv_customer);
		tv_area = (TextView) mBaseView.findViewById(R.id.tv_area);
		img_moveunderline = (ImageView) mBaseView
				.findViewById(R.id.img_moveunderline);
		fragment_container = (FrameLayout) mBaseView
				.findViewById(R.id.fragment_container);

		// Placeholder current fragment so the first switchContent has something to hide; it is
		// never added to the container.
		mCurrentFragment = new Fragment();
		mProductFragment = newInstance(SIGN_MAIN_SALES);
		mCustomFragment = newInstance(SIGN_MAIN_CUSTOMER);
		mAreaFragment = newInstance(SIGN_MAIN_AREA);
		switchContent(mCurrentFragment, mProductFragment);
		setTvSelected(true, false, false);

		rl_product.setOnClickListener(this);
		rl_custom.setOnClickListener(this);
		rl_area.setOnClickListener(this);
	}

	@Override
	public void notifyData() {

	}

	/**
	 * The type is stored as a string argument, e.g. SIGN_MAIN_AREA becomes "2".
	 */
	public static final RankItemFragment newInstance(int type) {
		RankItemFragment itemFragment = new RankItemFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type + "");
		itemFragment.setArguments(bundle);
		return itemFragment;
	}

	@Override
	public void onClick(View v) {
		// Each tab passes mCurrentFragment as the fragment to hide, so whichever tab is visible
		// gets hidden before the target appears.
		switch (v.getId()) {
		case R.id.rl_product:
			setTvSelected(true, false, false);
			switchContent(mCurrentFragment, mProductFragment);
			break;
		case R.id.rl_custom:
			setTvSelected(false, true, false);
			switchContent(mCurrentFragment, mCustomFragment);
			break;
		case R.id.rl_area:
			setTvSelected(false, false, true);
			switchContent(mCurrentFragment, mAreaFragment);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置TextView是否被选中
	 */
	private void setTvSelected(boolean isProduct, boolean isCustomer,
			boolean isArea) {
		tv_product.setSelected(isProduct);
		tv_customer.setSelected(isCustomer);
		tv_area.setSelected(isArea);

		// Fake bold marks the selected label in addition to its selected state.
		tv_product.getPaint().setFakeBoldText(isProduct);
		tv_customer.getPaint().setFakeBoldText(isCustomer);
		tv_area.getPaint().setFakeBoldText(isArea);
	}

	/**
	 * Does nothing when the target is already current. Otherwise it pops the child back stack down
	 * to and including its first entry, then in one transaction hides from and either adds to on
	 * first use or shows it afterwards, so each tab fragment is added once and then only shown or
	 * hidden.
	 */
	public void switchContent(Fragment from, Fragment to) {
		if (to != mCurrentFragment) {
			mCurrentFragment = to;
			FragmentManager fm = getChildFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from)
						.add(R.id.fragment_container, to).commit();
				// 隐藏当前的fragment，add下一个到容器中
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	@Override
	public void parseResponse(NBRequest request) {
		
	}

}
