package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same grid as MyGridView under the name the picture screens use: all rows shown, no
 * scrolling of its own.
 */
public class NoScrollGridView extends MyGridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
