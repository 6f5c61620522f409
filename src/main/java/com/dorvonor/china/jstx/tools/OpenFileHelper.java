package com.dorvonor.china.jstx.tools;

import android.content.Context;

import java.io.File;

/**
 * OpenFileUtils bound to one context, for the screens and services that keep a helper.
 */
public class OpenFileHelper {

	private final Context context;

	public OpenFileHelper(Context context) {
		this.context = context;
	}

	public void openFile(File file) {
		OpenFileUtils.openFile(file, context);
	}
}
