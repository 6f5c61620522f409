/*
 * Loads the native zbar library when the class loads and exposes its decode entry point.
 */
package com.dorvonor.china.jstx.zxing.acticity;

public class ZbarManager {
	static {
		System.loadLibrary("zbar");
	}

	public native String decode(byte[] data, int width, int height, boolean isCrop, int x, int y,int cwidth, int cheight);
}
