/*
 * Shows a full-screen popup, inflated from near_right_pup, with four filter choices for nearby
 * people. All four choice rows share the one click listener the caller passes in, so the caller
 * tells them apart by view id and decides whether to dismiss. The popup dismisses itself when a
 * finger is lifted above the top of the pop_layout2 panel, or when the lin_top or rel_bottom area
 * is tapped.
 */
package com.dorvonor.china.jstx.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorvonor.china.jstx.R;

/**
 * 
 * @Description 附近的人筛选弹出窗口
 */
public class SelectNearPeoplePopupWindow extends PopupWindow {
	private LinearLayout look_girl, look_boy, look_all_peopel,clear_address;
	private View mMenuView;

	@SuppressLint("InflateParams")
	public SelectNearPeoplePopupWindow(Activity context,
			View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because the popup window, not an activity layout, will host
		// this view.
		mMenuView = inflater.inflate(R.layout.near_right_pup, null);
		look_girl = (LinearLayout) mMenuView.findViewById(R.id.look_girl);
		// 设置按钮监听
		look_girl.setOnClickListener(itemsOnClick);
		look_boy = (LinearLayout) mMenuView.findViewById(R.id.look_boy);
		// 设置按钮监听
		look_boy.setOnClickListener(itemsOnClick);
		look_all_peopel = (LinearLayout) mMenuView
				.findViewById(R.id.look_all_peopel);
		// 设置按钮监听
		look_all_peopel.setOnClickListener(itemsOnClick);
		clear_address = (LinearLayout) mMenuView
				.findViewById(R.id.clear_address);
		// 设置按钮监听
		clear_address.setOnClickListener(itemsOnClick);

		@SuppressWarnings("deprecation")
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		@SuppressWarnings("deprecation")
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View、宽高，并使其可获得焦点
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// A fully transparent background: the popup covers the whole screen, so anything the
		// inflated layout leaves undrawn shows the activity beneath.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框上方则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touch y is measured in mMenuView, and the panel's top edge is compared against
				// it, so any release above that edge closes the popup.
				int height = mMenuView.findViewById(R.id.pop_layout2).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including touches below
				// the panel that do not dismiss.
				return true;
			}
		});

		mMenuView.findViewById(R.id.lin_top).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		// 设置按钮监听
		mMenuView.findViewById(R.id.rel_bottom).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

	}

}
