package com.dorvonor.china.image;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * Where chat pictures and files are kept, and the screen height for the chat screens.
 */
public class CommonUtil {

	/** The storage root with a trailing "/": the SD card when mounted, else the app data folder. */
	public static String getRootFilePath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
