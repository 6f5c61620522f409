package com.dorvonor.china.jstx.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

public class ShowPopu {
	/**
	 * One shared popup: each show replaces it. showAsDropDown and dissmiss act on the latest one
	 * and throw NullPointerException before any show.
	 */
	private static PopupWindow pwonenns;
	public interface InitView{
		void onclick();
		void findview();
	}
	public static void show(Context context, View inflate,int width,int height,InitView i) {
		pwonenns = new PopupWindow(inflate, width, height,true);
		pwonenns.setContentView(inflate);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		pwonenns.setBackgroundDrawable(dw);
		pwonenns.setFocusable(true);
		pwonenns.setOutsideTouchable(true);
		i.findview();
		i.onclick();
	}

	/**
	 * Calls showAtLocation with the gravity and the x and y offsets.
	 */
	public static void showAsDropDown(View fromcust, int gravity, int x, int y) {
		pwonenns.showAtLocation(fromcust, gravity, x, y);
	}

	public static void dissmiss() {
		pwonenns.dismiss();

	}
}
