/*
 * Manages one static PopupWindow. show builds it around the given view and calls the caller's
 * InitView hooks, showAsDropDown places it on screen, and dissmiss closes it. show must run first,
 * because before that popupWindow is null and the other two methods throw NullPointerException.
 * Each call to show replaces the stored popup, and the earlier one can then no longer be reached
 * from here.
 */
package com.dorvonor.china.jstx.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class ShowPopu {
	private static PopupWindow popupWindow;
	/**
	 * show calls findview before onclick, so listeners can be attached to views already looked up.
	 */
	public interface InitView{
		void onclick();
		void findview();
	}
	public static void show(Context context, View inflate,int width,int height,InitView i) {
		popupWindow = new PopupWindow(inflate, width, height,true);
		popupWindow.setContentView(inflate);
		// A background is set so that, together with outside touchability, a touch outside the
		// window can dismiss it.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		i.findview();
		i.onclick();
	}

	/**
	 * Calls showAtLocation with the gravity and the x and y offsets.
	 */
	public static void showAsDropDown(View fromcust, int gravity, int x, int y) {
		popupWindow.showAtLocation(fromcust, gravity, x, y);
	}

	public static void dissmiss() {
		popupWindow.dismiss();

	}
}
