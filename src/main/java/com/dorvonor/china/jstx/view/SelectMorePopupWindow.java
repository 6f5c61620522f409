/*
 * Builds a focusable popup from the select_more_pop layout and sizes it to its content. Both the
 * rename and delete buttons get the same click listener, which receives the clicked view.
 */
package com.dorvonor.china.jstx.view;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity;

/** The "more" menu of a friend's profile: rename (remark name) and delete, both sent to the caller's listener. */
public class SelectMorePopupWindow extends PopupWindow {

	public SelectMorePopupWindow(NBActivity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.select_more_pop, null);
		menuView.findViewById(R.id.rename).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.delete).setOnClickListener(itemsOnClick);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Setting a background drawable, here fully transparent, is what lets a PopupWindow
		// dismiss itself on an outside touch or the back key.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
