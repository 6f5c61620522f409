package com.dorvonor.china.jstx.tools;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

/**
 * Measures text as a TextView would lay it out.
 */
public class TextMeasureTools {

	/**
	 * The width and height the text takes in the view's paint and padding when wrapped at maxWidth,
	 * the height capped at maxHeight.
	 */
	public static int[] measureTextViewHeight(TextView textView, String text, int maxWidth, int maxHeight) {
		int padding = textView.getPaddingLeft() + textView.getPaddingRight();
		int width = Math.max(maxWidth - padding, 0);
		StaticLayout layout = new StaticLayout(text == null ? "" : text, textView.getPaint(), width,
				Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(),
				textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
		int textWidth = 0;
		for (int i = 0; i < layout.getLineCount(); i++) {
			textWidth = Math.max(textWidth, (int) Math.ceil(layout.getLineWidth(i)));
		}
		int height = layout.getHeight() + textView.getPaddingTop() + textView.getPaddingBottom();
		return new int[] { textWidth + padding, Math.min(height, maxHeight) };
	}
}
