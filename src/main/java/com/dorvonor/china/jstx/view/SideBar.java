/*
 * Draws the letters in equal slots down its height and maps the touch Y to a slot in
 * dispatchTouchEvent, consuming every touch itself. The listener and the optional TextView hear
 * only when the slot changes. mChoose remembers that slot so onDraw can highlight it, and lifting
 * or cancelling resets it to -1 and hides the TextView.
 */
package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z bar beside the contact lists. Touching or sliding over it tells the listener the
 * letter under the finger, and shows that letter in the given TextView until the finger lifts.
 */
public class SideBar extends View {
	/**
	 * This order sets the slots from top to bottom, so "#" takes the bottom slot.
	 */
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	/** Index of the letter under the finger, -1 when not touched. */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = getHeight() / (float) LETTERS.length;
		// The text size is 80% of the slot height or of the width, whichever is smaller, so
		// letters also fit a narrow bar.
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i + singleHeight * 0.8f, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Gives the slot under the finger. With a height of 540 px and 27 letters each slot is 20
		// px, so y = 65 gives index 3, "D". A y past the bottom gives 27 or more, which the range
		// check below skips.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else if (c != mChoose && c >= 0 && c < LETTERS.length) {
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[c]);
			}
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[c]);
				mTextDialog.setVisibility(View.VISIBLE);
			}
			mChoose = c;
		}
		invalidate();
		return true;
	}
}
