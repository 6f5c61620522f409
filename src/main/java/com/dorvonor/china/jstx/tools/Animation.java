package com.dorvonor.china.jstx.tools;

import android.app.Activity;

/** The screen transitions of the group admin screens: the next screen slides in, and slides out to the right when it closes. */
public class Animation {

	public static void startActivityAnim(Activity activity) {
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
	}

	public static void finishActivityAnim(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
	}
}
