/*
 * Places RecyclerView items in rows from left to right, wrapping to a new row when an item would
 * pass the right padding. Vertical scrolling is handled by shifting children. onLayoutChildren
 * lays out every item at once and records mTotalHeight. scrollVerticallyBy keeps mVerticalOffset
 * between 0 and the overflow beyond the visible height.
 */
package com.dorvonor.china.other;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the items out left to right like words, starting a new line when the next one does not
 * fit; the lines scroll vertically. Used for the picked names and tags.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
	/**
	 * How far the content is scrolled up, from 0 to mTotalHeight minus the view height.
	 */
	private int mVerticalOffset;
	/**
	 * Height of all rows plus vertical padding, as set by the last layout.
	 */
	private int mTotalHeight;

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		return true;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Existing views are scrapped, so each layout re-adds every item from the recycler.
		detachAndScrapAttachedViews(recycler);
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int x = left;
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getItemCount(); i++) {
			View view = recycler.getViewForPosition(i);
			addView(view);
			measureChildWithMargins(view, 0, 0);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
			int w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
			int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
			// An item wraps only when it overflows and is not already first in its row, so an item
			// wider than the row still gets a row to itself. For example, with a right edge of
			// 300, x at 250 and w of 80, the item moves to a new row.
			if (x + w > right && x > left) {
				x = left;
				y += lineHeight;
				lineHeight = 0;
			}
			// Positions are shifted by the current scroll, so a relayout keeps the visible scroll
			// position.
			layoutDecoratedWithMargins(view, x, y - mVerticalOffset, x + w, y + h - mVerticalOffset);
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
		mTotalHeight = y + lineHeight + getPaddingBottom();
		int max = Math.max(0, mTotalHeight - getHeight());
		// When the content has shrunk below the current scroll, the offset is pulled back to the
		// new maximum and the children are moved down by the difference.
		if (mVerticalOffset > max) {
			offsetChildrenVertical(mVerticalOffset - max);
			mVerticalOffset = max;
		}
	}

	@Override
	public boolean canScrollVertically() {
		return true;
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		int max = Math.max(0, mTotalHeight - getHeight());
		// The target offset is clamped to 0..max. For example, with max 500, offset 480 and dy 50,
		// the target is 500 and travel is 20, the distance actually consumed, which is returned.
		int travel = Math.max(0, Math.min(max, mVerticalOffset + dy)) - mVerticalOffset;
		mVerticalOffset += travel;
		offsetChildrenVertical(-travel);
		return travel;
	}
}
