/*
 * Decides whether a server version string is newer than the client's and offers the update through
 * a confirmation dialog whose confirm button starts a download. checkUpdate compares dot-separated
 * version parts numerically. The two update methods differ only in which dialog of CustomDialog
 * they open, and both keep the given Context for the dialog and for the downloader.
 */
package com.dorvonor.china.jstx.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateHelper {

	private Context context;

	public UpdateHelper(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Passes if three dot-separated groups of one to four digits appear anywhere in the string,
	 * since find() also matches a substring, so text around the version is allowed.
	 */
	private boolean checkVersion(String version) {
		//4.9.116
		Pattern p = Pattern.compile("[0-9]{1,4}\\.[0-9]{1,4}\\.[0-9]{1,4}");
		Matcher m = p.matcher(version);
		return m.find();
	}
	
	/**
	 * Returns true only when the server version is strictly newer. Major is compared first, then
	 * minor only if the majors are equal, then patch only if the minors are equal. For example,
	 * server 4.10.0 against client 4.9.116 gives true because 10 > 9, while 4.9.200 against 4.10.0
	 * gives false because the patch is never reached.
	 */
	public boolean checkUpdate(String serverVersion, String clientVersion) {
		String[] serverVersions = serverVersion.split("[.]");
		String[] clientVersions = clientVersion.split("\\.");
		Log.d("serverVersion====>", serverVersion);
		Log.d("clientVersion====>", clientVersion);
		Log.d("serverVersions====>", serverVersions.length + "");
		Log.d("clientVersions====>", clientVersions.length + "");

		boolean result = false;
		// A server string without exactly three parts gives false without comparing anything.
		if (serverVersions.length == 3) {

			if (Integer.valueOf(serverVersions[0]) <= Integer
					.valueOf(clientVersions[0])) {
			} else {
				result = true;
			}

			if (Integer.valueOf(serverVersions[0]).intValue() == Integer
					.valueOf(clientVersions[0]).intValue()) {
				if (Integer.valueOf(serverVersions[1]) <= Integer
						.valueOf(clientVersions[1])) {
				} else {
					result = true;
				}

				if (Integer.valueOf(serverVersions[1]).intValue() == Integer
						.valueOf(clientVersions[1]).intValue()) {
					if (Integer.valueOf(serverVersions[2]) <= Integer
							.valueOf(clientVersions[2])) {
					} else {
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * The download starts only from the dialog's confirm callback, and onCancelListener is handed
	 * on to the dialog unchanged.
	 */
	public void update(final String url, final String savePath, final DialogInterface.OnClickListener onCancelListener,String updateflag) {
		CustomDialog.getInst().showUpdateConfirmDialog(context,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NewHttpDownloader downloader = new NewHttpDownloader(
								context);
						downloader.downloadFile(url, savePath, true, updateflag);
					}

				}, onCancelListener);
	}
	
	public void updateMandatory(final String url, final String savePath, final DialogInterface.OnClickListener onCancelListener,String updateflag) {
		CustomDialog.getInst().showUpdateConfirmDialogMandatory(context,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NewHttpDownloader downloader = new NewHttpDownloader(
								context);
						downloader.downloadFile(url, savePath, true, updateflag);
					}

				}, onCancelListener);
	}
	
	/**
	 * Left-pads each part to four digits and joins them, so "1.2" becomes "00010002", which parses
	 * as 10002.
	 */
	private int parseVersion(String version) {
		String s = "";
		String[] arr = version.split("\\.");
		for (int i = 0; i < arr.length; i++) {
			String buf = arr[i];
			while (buf.length() < 4)
				buf = "0" + buf;
			arr[i] = buf;
		}
		for (int i = 0; i < arr.length; i++)
			s += arr[i];
		return Integer.parseInt(s);
	}
}
