package com.dorvonor.china.jstx.tools;

import android.widget.ListView;

import com.dorvonor.china.jstx.activity.Utility;

/**
 * Static form of {@link Utility}: sizes a list that sits inside a scroll view to all its rows.
 */
public class UtilTools {
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		new Utility().setListViewHeightBasedOnChildren(listView);
	}
}
