package com.dorvonor.china.jstx.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen measures in pixels.
 */
public class ScreenUtil {

	/** The height of the screen. */
	public static int getHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/** The height of the system status bar. */
	public static int getStatusBarHeight(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}
}
