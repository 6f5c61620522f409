package com.dorvonor.china.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView of chat message bubbles and of the chat font size preview.
 */
public class TextPage extends TextView {

	public TextPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
