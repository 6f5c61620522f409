package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView that the schedule, route and circle share layouts declare for their picture,
 * file and comment lists.
 */
public class BaseRecyclerView extends RecyclerView {

	public BaseRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
