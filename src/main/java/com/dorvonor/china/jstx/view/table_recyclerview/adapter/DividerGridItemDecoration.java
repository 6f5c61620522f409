/*
 * Reserves a strip of the given width to the right of and below every item, and fills both strips
 * in onDraw with one colour.
 */
package com.dorvonor.china.jstx.view.table_recyclerview.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lines of a grid: each item gets a line of the given colour and width on its right and under it.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
	private final Paint mPaint = new Paint();
	private final int mWidth;

	public DividerGridItemDecoration(Context context, int color, int width) {
		mWidth = width;
		mPaint.setColor(color);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, mWidth, mWidth);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			// The right strip reaches past the bottom by the width, so it also fills the corner
			// square where the two strips meet. For example, width 2 on an item whose right and
			// bottom are 100 and 50 paints x 100 to 102 from its top down to y 52.
			c.drawRect(child.getRight(), child.getTop(), child.getRight() + mWidth, child.getBottom() + mWidth, mPaint);
			c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mWidth, mPaint);
		}
	}
}
