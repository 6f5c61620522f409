package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/*
 * 改变字体大小,使之能在一行全部显示出来
 */
public class ImgCenterAutoScaleTextView extends TextView {
	/**
	 * Copy of the view's paint used only for measuring, so trial sizes in refitText never change
	 * the paint that draws the text.
	 */
	private Paint testPaint;

	private static float DEFAULT_MAX_TEXT_SIZE = 48;
	private static float DEFAULT_MIN_TEXT_SIZE =  0;
	/**
	 * -1 means no line limit was read; refitText only widens the space when this is above 1.
	 */
	private int maxLines=-1;

	public ImgCenterAutoScaleTextView(Context context) {
		super(context);
		initialise();
	}

	public ImgCenterAutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}

	public ImgCenterAutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialise();
	}
	private float maxTextSize, minTextSize;

	private void initialise() {
		testPaint = new Paint();
		testPaint.set(this.getPaint());
		// max size defaults to the initially specified text size unless it is
		// too small
			maxTextSize = this.getTextSize();
		if (maxTextSize <= DEFAULT_MIN_TEXT_SIZE)
			maxTextSize = DEFAULT_MAX_TEXT_SIZE;

		minTextSize = DEFAULT_MIN_TEXT_SIZE;
		if(Build.VERSION.SDK_INT >= 16) { 
			// getMaxLines needs API 16. Integer.MAX_VALUE is treated as no limit, so maxLines
			// stays -1.
			if(this.getMaxLines()!=Integer.MAX_VALUE){
				maxLines=this.getMaxLines();
			}
		} 
	}

	/*
	 * Re size the font so the specified text fits in the text box * assuming
	 * the text box is the specified width.
	 */
	private void refitText(String text, int textWidth) {
		if (textWidth > 0) {
			int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
			// With several lines allowed, the text fits if its one-line width fits in all lines
			// together; e.g. 200 px with maxLines 3 allows 600 px.
			if(maxLines>1)
				availableWidth=availableWidth*maxLines;

				// Steps down 1 px at a time from maxTextSize until the text fits or minTextSize is
				// reached.
				float trySize = maxTextSize;
				testPaint.setTextSize(trySize);
				while (trySize > minTextSize
						&& testPaint.measureText(text) > availableWidth) {
					trySize -= 1;
					if (trySize <= minTextSize) {
						trySize = minTextSize;
						break;
					}
					testPaint.setTextSize(trySize);
				}
			// Set in pixels because trySize is a paint size; the plain setTextSize would read it
			// as sp and scale it again.
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		} 
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		Drawable[] x = this.getCompoundDrawables();
		// Only the left drawable's intrinsic width is taken off; the drawable padding is not.
		if(x==null || x.length == 0 || x[0] == null){
			refitText(text.toString(), this.getWidth());
		}else{
			Drawable w = x[0];
			int pw = w.getIntrinsicWidth();
			refitText(text.toString(), this.getWidth() - pw);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A height-only change keeps the current size.
		if (w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Shifts the canvas so the text and its side drawable are centred as one group. When that
		// group is wider than the view, no shift is applied. With a drawable on both sides, or none,
		// the text is centred between the sides unshifted.
		Drawable[] drawables = this.getCompoundDrawables();
		if (drawables != null) {
			Drawable drawableLeft = drawables[0];
			Drawable drawableRight = drawables[2];
			float bodyTextWidthl = getPaint().measureText(getText().toString());
			if (drawableLeft != null && drawableRight == null) {
				this.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				float bodyWidth = bodyTextWidthl
						+ getCompoundDrawablePadding()
						+ drawableLeft.getIntrinsicWidth();
				if ((getWidth() - bodyWidth) > 0) {
					canvas.translate(
							(getWidth() - bodyWidth - getPaddingRight() - getPaddingLeft()) / 2,
							0);
				}
			}
			if (drawableRight != null && drawableLeft == null) {
				this.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
				float bodyWidth = bodyTextWidthl
						+ getCompoundDrawablePadding()
						+ drawableRight.getIntrinsicWidth();
				if ((getWidth() - bodyWidth) > 0) {
					canvas.translate(
							-(getWidth() - bodyWidth - getPaddingRight() - getPaddingLeft()) / 2,
							0);
				}
			}
			if ((drawableRight == null) == (drawableLeft == null)) {
				this.setGravity(Gravity.CENTER);
			}
		}
		super.onDraw(canvas);
	}
}
