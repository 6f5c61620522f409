package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvonor.china.office.view.MyListView;

/**
 * A list that shows all its rows inside a ScrollView: the same as {@link MyListView}, under the name
 * the report tables use.
 */
public class ListViewForScrollView extends MyListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
