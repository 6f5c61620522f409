package com.dorvonor.china.jstx.tools;

import android.content.Context;

/**
 * The swipe listener of the report screens: the same as {@link com.dorvonor.china.office.GestureListener},
 * under the name these screens import.
 */
public class GestureListener extends com.dorvonor.china.office.GestureListener {

	public GestureListener(Context context) {
		super(context);
	}
}
