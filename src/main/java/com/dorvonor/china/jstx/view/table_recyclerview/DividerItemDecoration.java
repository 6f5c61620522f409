/*
 * Reserves a one-pixel strip beside each item in getItemOffsets and paints it in onDraw with one
 * Paint colour. The orientation is compared only with LinearLayoutManager.HORIZONTAL, so any other
 * value gives vertical lines. Both methods ask hasLine, so space and line always go together.
 */
package com.dorvonor.china.jstx.view.table_recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One-pixel lines of a table. With HORIZONTAL (0) a line runs under each row; with VERTICAL (1)
 * a line stands right of each item. Without drawLast the last item gets no line.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	private static final int DEFAULT_COLOR = Color.parseColor("#e5e5e5");
	private final Paint mPaint = new Paint();
	private final int mOrientation;
	private final boolean mDrawLast;
	private final int mSize = 1;

	public DividerItemDecoration(Context context, int orientation) {
		this(context, orientation, DEFAULT_COLOR);
	}

	public DividerItemDecoration(Context context, int orientation, int color) {
		this(context, orientation, color, true);
	}

	public DividerItemDecoration(Context context, int orientation, int color, boolean drawLast) {
		mOrientation = orientation;
		mDrawLast = drawLast;
		mPaint.setColor(color);
	}

	private boolean hasLine(View child, RecyclerView parent) {
		// Uses the adapter position rather than the child index, so the test holds for whichever
		// items are on screen. With 5 items and drawLast false, position 4 fails 4 < 4 and gets
		// neither space nor line.
		return mDrawLast || parent.getChildAdapterPosition(child) < parent.getAdapter().getItemCount() - 1;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (!hasLine(view, parent)) {
			outRect.set(0, 0, 0, 0);
		} else if (mOrientation == LinearLayoutManager.HORIZONTAL) {
			outRect.set(0, 0, 0, mSize);
		} else {
			outRect.set(0, 0, mSize, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (!hasLine(child, parent)) {
				continue;
			}
			if (mOrientation == LinearLayoutManager.HORIZONTAL) {
				// The line fills the space reserved below the child, from its bottom edge down by
				// mSize pixels.
				c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mSize, mPaint);
			} else {
				c.drawRect(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom(), mPaint);
			}
		}
	}
}
