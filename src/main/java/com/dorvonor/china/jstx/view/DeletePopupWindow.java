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
 * beside the menu close it. It holds its PopupWindow rather than extending it, so that
 * showAtLocation takes only a View (the callers pass findViewById's result, which would also fit
 * PopupWindow's IBinder overload).
 */
public class DeletePopupWindow {

	private PopupWindow popupWindow;

	public DeletePopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		View menuView = LayoutInflater.from(context).inflate(R.layout.pop_delete, null);
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x80000000));
		menuView.findViewById(R.id.btn_delete).setOnClickListener(itemsOnClick);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(close);
		menuView.setOnClickListener(close);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
