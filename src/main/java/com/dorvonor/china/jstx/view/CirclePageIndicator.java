package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The dots under the face and picture pagers. The drawing and the paging come from the
 * viewpagerindicator library's circle indicator; this class gives it the app's PageIndicator type.
 */
public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator implements PageIndicator {

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
