package com.dorvonor.china.jstx.view.table_recyclerview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A table cell that shrinks its text size, from the size the layout gives, until the text fits
 * the cell's width on one line.
 */
public class AutoScaleTextView extends TextView {
	private float mMaxTextSize;
	private Paint mTestPaint;

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
		mTestPaint = new Paint(getPaint());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refitText(getText(), w);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text, getWidth());
	}

	private void refitText(CharSequence text, int width) {
		// onTextChanged also runs while TextView builds itself, before the fields are set
		if (mTestPaint == null || text == null || width <= 0) {
			return;
		}
		int available = width - getPaddingLeft() - getPaddingRight();
		float size = mMaxTextSize;
		mTestPaint.setTextSize(size);
		while (size > 2 && mTestPaint.measureText(text.toString()) > available) {
			size -= 1;
			mTestPaint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
