/*
 * Stretches the header, the first child of the scroll content, while the user drags down with the
 * view already at its top. It does this by adding half the drag distance to the header's top
 * padding. startY holds the gesture's starting y, and headerTop holds the header's original
 * padding. setheaderViewReset restores that padding and clears the gesture.
 */
package com.dorvonor.china.office.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView whose header (the first view of its content) stretches when the page is pulled down
 * at its top; setheaderViewReset() puts the header back once a refresh is done.
 */
public class PullScrollView extends ScrollView {
	/**
	 * -1 means no drag start has been recorded.
	 */
	private float startY = -1;
	/**
	 * -1 means the header's original top padding has not been saved yet. It is saved once, on the
	 * first stretch.
	 */
	private int headerTop = -1;

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View header() {
		View content = getChildAt(0);
		// If the content is a non-empty ViewGroup, its first child is the header; otherwise the
		// content view itself is.
		if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
			return ((ViewGroup) content).getChildAt(0);
		}
		return content;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View header = header();
		// Stretching happens only when the view is scrolled to the very top.
		if (header != null && getScrollY() == 0) {
			// A gesture that reaches the top part way through, with no DOWN seen there, starts
			// measuring from its first event at the top.
			if (ev.getAction() == MotionEvent.ACTION_DOWN || startY < 0) {
				startY = ev.getY();
			}
			float pulled = ev.getY() - startY;
			if (ev.getAction() == MotionEvent.ACTION_MOVE && pulled > 0) {
				if (headerTop < 0) {
					headerTop = header.getPaddingTop();
				}
				// Half the pull is added. For example, with a drag of 200 px and an original
				// padding of 10, the padding becomes 110.
				header.setPadding(header.getPaddingLeft(), headerTop + (int) (pulled / 2), header.getPaddingRight(),
						header.getPaddingBottom());
				// Consuming the move keeps ScrollView from scrolling while the header stretches.
				return true;
			}
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			startY = -1;
		}
		return super.onTouchEvent(ev);
	}

	public void setheaderViewReset() {
		View header = header();
		// Nothing is restored if the header was never stretched, because headerTop is still -1.
		if (header != null && headerTop >= 0) {
			header.setPadding(header.getPaddingLeft(), headerTop, header.getPaddingRight(), header.getPaddingBottom());
		}
		startY = -1;
	}
}
