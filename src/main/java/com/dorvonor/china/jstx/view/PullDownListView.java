package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list inside a PullToRefreshView. The pull itself is handled by that container, which
 * starts it only while this list shows its first row at the top.
 */
public class PullDownListView extends ListView {

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
