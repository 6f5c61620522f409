package com.dorvonor.china.jstx.view.table_recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvonor.china.jstx.view.ImgCenterAutoScaleTextView;

/**
 * A table cell that shrinks its text until it fits the cell: the table's name for
 * ImgCenterAutoScaleTextView, which does the fitting.
 */
public class AutoScaleTextView extends ImgCenterAutoScaleTextView {

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
