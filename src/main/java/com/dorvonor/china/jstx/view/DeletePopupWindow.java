package com.dorvonor.china.jstx.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorvonor.china.jstx.R;

/**
 * The menu over a partner-circle comment: "删除" goes to the caller's listener, "取消" and a tap
 * beside the menu close it.
 */
public class DeletePopupWindow extends PopupWindow {

	public DeletePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.pop_delete, null);
		menuView.findViewById(R.id.btn_delete).setOnClickListener(itemsOnClick);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(close);
		menuView.setOnClickListener(close);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
