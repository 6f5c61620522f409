package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView of replies and schedule texts, which get their text with the faces already set
 * in as image spans.
 */
public class TypeSetTextView extends TextView {

	public TypeSetTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMText(CharSequence text) {
		setText(text);
	}
}
