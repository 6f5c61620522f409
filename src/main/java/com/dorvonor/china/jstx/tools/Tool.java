package com.dorvonor.china.jstx.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvonor.china.jstx.application.AppApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small checks and conversions used all over the app: empty values, sizes, versions, network
 * and location state, phone numbers and e-mail addresses, photo names.
 */
public class Tool {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** True for null, blank text and the "null" that JSON's optString gives for a null value. */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0 || "null".equalsIgnoreCase(value.trim());
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** The app's version name, e.g. "2.1.0", that the update check compares with the server's. */
	public static String getVersionName() {
		PackageInfo info = getPackageInfo(AppApplication.getInstance());
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** The app's version code, as text. */
	public static String getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** A new photo file name from the time to the millisecond. */
	public static String createPhotoName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
	}

	/** Deletes the file, or the folder with all it holds. */
	public static void deleteDirWihtFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirWihtFile(child);
			}
		}
		file.delete();
	}

	/** text cut into pieces of at most length characters (a receipt's product name lines). */
	public static ArrayList<String> getData(String text, int length) {
		ArrayList<String> pieces = new ArrayList<String>();
		String value = text == null ? "" : text;
		for (int i = 0; i < value.length(); i += length) {
			pieces.add(value.substring(i, Math.min(value.length(), i + length)));
		}
		if (pieces.isEmpty()) {
			pieces.add("");
		}
		return pieces;
	}

	/** True when a network connection is up. */
	public static boolean hasInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMobileNO(String number) {
		return number != null && MOBILE.matcher(number).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean isGPSLocationEnable() {
		return isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetWorkLocationEnable() {
		return isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	private static boolean isProviderEnabled(String provider) {
		LocationManager manager = (LocationManager) AppApplication.getInstance()
				.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && manager.isProviderEnabled(provider);
	}
}
