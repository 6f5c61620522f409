package com.dorvonor.china.jstx.view.table_recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dorvonor.china.jstx.R;

/**
 * A table: a vertical list of rows whose cells sit in a horizontal scroller (R.id.scrollView).
 * A sideways drag anywhere on the table moves every row, the header rows included, by the same
 * offset, which rows bound later take from getOffset(). The table does not scroll vertically
 * unless setScrollVertical(true), so that it can sit in a ScrollView at its full height.
 */
public class FreeRecyclerView extends RecyclerView {
	private boolean mScrollVertical;
	/** Horizontal scroll of every row, in pixels. */
	private int mOffset;
	/** Adapter row that was touched last, kept in view when the table shrinks (keyboard). */
	private int mLastPosition = -1;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;

	public FreeRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setLayoutManager(new LinearLayoutManager(context) {
			@Override
			public boolean canScrollVertically() {
				return mScrollVertical && super.canScrollVertically();
			}
		});
	}

	public void setScrollVertical(boolean scrollVertical) {
		mScrollVertical = scrollVertical;
	}

	public int getOffset() {
		return mOffset;
	}

	public void setLastPosition(int position) {
		mLastPosition = position;
	}

	/** A table that does not scroll itself is as high as all its rows, whatever height a scroller around it hints. */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, mScrollVertical ? heightSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = e.getX();
			mDownY = e.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(e.getX() - mDownX);
			if (dx > mTouchSlop && dx > Math.abs(e.getY() - mDownY)) {
				mDragging = true;
				mLastX = e.getX();
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!mDragging) {
			return super.onTouchEvent(e);
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			scrollRowsBy((int) (mLastX - e.getX()));
			mLastX = e.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return true;
	}

	/** Moves every row's scroller by dx, within what the widest row can show. */
	void scrollRowsBy(int dx) {
		int max = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View scroller = getChildAt(i).findViewById(R.id.scrollView);
			if (scroller instanceof android.view.ViewGroup && ((android.view.ViewGroup) scroller).getChildCount() > 0) {
				max = Math.max(max, ((android.view.ViewGroup) scroller).getChildAt(0).getWidth() - scroller.getWidth());
			}
		}
		mOffset = Math.max(0, Math.min(max, mOffset + dx));
		for (int i = 0; i < getChildCount(); i++) {
			View scroller = getChildAt(i).findViewById(R.id.scrollView);
			if (scroller != null) {
				scroller.scrollTo(mOffset, 0);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h < oldh && mLastPosition >= 0) {
			scrollToPosition(mLastPosition);
		}
	}
}
