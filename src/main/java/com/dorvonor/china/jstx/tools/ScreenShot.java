package com.dorvonor.china.jstx.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The whiteboard's screenshot: the activity's window below the status bar, saved as PNG to the
 * path that the handwriting screen then opens.
 */
public class ScreenShot {

	public static void shoot(Activity activity, String path) {
		savePic(takeScreenShot(activity), path);
	}

	private static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		int width = Math.max(1, view.getWidth());
		int height = Math.max(1, view.getHeight());
		Bitmap whole = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(whole));
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		int top = Math.max(0, Math.min(frame.top, height - 1));
		return Bitmap.createBitmap(whole, 0, top, width, height - top);
	}

	public static void savePic(Bitmap bitmap, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
		} catch (IOException e) {
			DebugLog.loge("ScreenShot", "save " + path + ": " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
