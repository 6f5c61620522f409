package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The title bar of the personal-plan pages; the pages only hold a reference to it.
 */
public class TitleBarView extends LinearLayout {

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
