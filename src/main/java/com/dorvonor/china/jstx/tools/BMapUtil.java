/*
 * Renders a view, measured at its natural size, into a bitmap for use as a map marker.
 */
package com.dorvonor.china.jstx.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Turns a label view into the bitmap that a map marker shows.
 */
public class BMapUtil {

	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED lets the view take whatever size its content wants.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Clamped to at least 1, because Bitmap.createBitmap throws for zero width or height.
		int width = Math.max(1, view.getMeasuredWidth());
		int height = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
