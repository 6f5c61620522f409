/*
 * A FrameLayout holding touch and slide fields, with only the constructor used for XML inflation.
 */
package com.dorvonor.china.jstx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MyFrame extends FrameLayout {

	private int downY;
	private int downX;
	private boolean isSlide = false;

	public MyFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
