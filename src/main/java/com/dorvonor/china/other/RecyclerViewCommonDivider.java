package com.dorvonor.china.other;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps between the items of a list or grid. In a vertical list the gap is under each item and,
 * when a colour is given, drawn as a line in it, left and right inset by the given paddings; in a
 * grid the gap is right of and below each cell; in a horizontal list right of each item.
 */
public class RecyclerViewCommonDivider extends RecyclerView.ItemDecoration {
	private final int mHeight;
	private final int mPaddingLeft;
	private final int mPaddingRight;
	private final Paint mPaint;

	public RecyclerViewCommonDivider(int height) {
		this(height, 0);
	}

	public RecyclerViewCommonDivider(int height, int color) {
		this(height, color, 0, 0);
	}

	public RecyclerViewCommonDivider(int height, int color, int paddingLeft, int paddingRight) {
		mHeight = height;
		mPaddingLeft = paddingLeft;
		mPaddingRight = paddingRight;
		if (color != 0) {
			mPaint = new Paint();
			mPaint.setColor(color);
		} else {
			mPaint = null;
		}
	}

	private static boolean isVerticalList(RecyclerView parent) {
		RecyclerView.LayoutManager lm = parent.getLayoutManager();
		return !(lm instanceof GridLayoutManager)
				&& !(lm instanceof LinearLayoutManager && ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		RecyclerView.LayoutManager lm = parent.getLayoutManager();
		if (lm instanceof GridLayoutManager) {
			outRect.set(0, 0, mHeight, mHeight);
		} else if (isVerticalList(parent)) {
			outRect.set(0, 0, 0, mHeight);
		} else {
			outRect.set(0, 0, mHeight, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mPaint == null || !isVerticalList(parent)) {
			return;
		}
		int left = parent.getPaddingLeft() + mPaddingLeft;
		int right = parent.getWidth() - parent.getPaddingRight() - mPaddingRight;
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			c.drawRect(left, child.getBottom(), right, child.getBottom() + mHeight, mPaint);
		}
	}
}
