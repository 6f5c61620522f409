/*
 * Shows a tab bar of five text labels above a child-fragment container, with one child fragment
 * visible at a time. Clicking a label colors it salmon and the rest black, then switchContent
 * hides the current child and adds or shows the target. Three labels share the same TaskFragment,
 * one sends a "SetMap" broadcast and shows TrackFragment, and one shows PunchCardFragment.
 * mContent records the visible child and is what switchContent compares against, while the
 * inflated layout and the child fragments stay in fields so a re-created view reuses them.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

/**
 * 我的位访
 */
public class Mypayavisit extends Fragment implements View.OnClickListener {
	/**
	 * Inflated once and returned again on later onCreateView calls, so the listeners, the initial
	 * colors and the first switch are set up only once.
	 */
	View layout;
	private TextView baifan_text, gueiji_text, daka_text, xiashu_text,baobiao_text;
	/**
	 * mContent is the child currently shown; the other three are the tab targets, created together
	 * the first time the view is built.
	 */
	private Fragment clokinfrFragment, PersonTrackfragment, mContent,
			personFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A placeholder that is never added, so the first switchContent hides nothing visible and
		// adds personFragment. The tab fragments are made once too: a recreated view keeps the
		// children already added, and the tabs must switch to those, not add new ones.
		if (mContent == null) {
			mContent = new Fragment();
			personFragment = new TaskFragment();
			PersonTrackfragment = new TrackFragment();
			clokinfrFragment = new PunchCardFragment();
		}
		if (layout == null) {
			layout = inflater
					.inflate(R.layout.mypayavisti_tv, container, false);
			baifan_text = (TextView) layout.findViewById(R.id.baifan_text);
			baifan_text.setOnClickListener(this);
			gueiji_text = (TextView) layout.findViewById(R.id.gueiji_text);
			gueiji_text.setOnClickListener(this);
			daka_text = (TextView) layout.findViewById(R.id.daka_text);
			daka_text.setOnClickListener(this);
			xiashu_text = (TextView) layout.findViewById(R.id.xiashu_text);
			xiashu_text.setOnClickListener(this);
			baobiao_text = (TextView) layout.findViewById(R.id.baobiao_text);
			baobiao_text.setOnClickListener(this);
			
			baifan_text.setTextColor(getActivity().getResources().getColor(
					R.color.salmon));
			gueiji_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			daka_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			xiashu_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			baobiao_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));

			// The first label starts highlighted, with TaskFragment added as the first visible
			// child.
			switchContent(mContent, personFragment);
		}
		return layout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baifan_text:
			baifan_text.setTextColor(getActivity().getResources().getColor(
					R.color.salmon));
			gueiji_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			daka_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			xiashu_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			baobiao_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));

			switchContent(mContent, personFragment);
			break;
		case R.id.gueiji_text:
			Intent intent = new Intent();
			// Only this tab sends a broadcast, with the action "SetMap" and no extras, and it goes
			// out before the switch.
			intent.setAction("SetMap");
			getActivity().sendBroadcast(intent);
			baifan_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			gueiji_text.setTextColor(getActivity().getResources().getColor(
					R.color.salmon));
			daka_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			xiashu_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			baobiao_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));

			switchContent(mContent, PersonTrackfragment);
			break;
		case R.id.daka_text:
			baifan_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			gueiji_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			daka_text.setTextColor(getActivity().getResources().getColor(
					R.color.salmon));
			xiashu_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			baobiao_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));

			switchContent(mContent, clokinfrFragment);
			break;
		case R.id.xiashu_text:
			baifan_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			gueiji_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			daka_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			xiashu_text.setTextColor(getActivity().getResources().getColor(
					R.color.salmon));
			baobiao_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			// This label and baobiao_text switch to the same personFragment as baifan_text, so
			// moving among these three changes only the label colors.
			switchContent(mContent, personFragment);
			break;
		case R.id.baobiao_text:
			baifan_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			gueiji_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			daka_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			xiashu_text.setTextColor(getActivity().getResources().getColor(
					R.color.color_black));
			baobiao_text.setTextColor(getActivity().getResources().getColor(
					R.color.salmon));
			switchContent(mContent, personFragment);
			break;

		default:
			break;
		}

	}

	/**
	 * Callers pass mContent as from, and that value is read before the call, so from still holds
	 * the old child even though mContent is overwritten inside. For example, the first call hides
	 * the placeholder and adds personFragment, gueiji then hides it and adds TrackFragment, and
	 * baifan hides TrackFragment and shows the already added personFragment.
	 */
	public void switchContent(Fragment from, Fragment to) {
		// Asking for the child that is already shown does nothing.
		if (to != mContent) {
			mContent = to;
			FragmentManager fm = this.getChildFragmentManager(); // 子fragment管理器
			// Before switching, any child back-stack entries are popped, up to and including the
			// first one.
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction(); // 开启事务
			// isAdded picks between adding the target into R.id.fragment_container the first time
			// and only showing it on later switches, so a child added before is not added again.
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.fragment_container, to)
						.commit(); // 隐藏当前的fragment，add下一个到容器中
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}
}
