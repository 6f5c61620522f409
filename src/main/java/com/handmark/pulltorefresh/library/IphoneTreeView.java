/*
 * Keeps one header view pinned over an expandable list. onMeasure sizes it, onLayout and every
 * scroll call configureHeaderView to decide whether it shows and where, dispatchDraw paints it
 * over the rows, and onTouchEvent treats touches on it as a fold of the pinned group. The adapter
 * must implement IphoneTreeHeaderAdapter, or the header never shows.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Expandable list whose first visible expanded group stays pinned at the top as a header view
 * while its children scroll under it; touching the pinned header folds that group.
 */
public class IphoneTreeView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** Fills the pinned header and remembers, per group, the status a header touch gave it. */
	public interface IphoneTreeHeaderAdapter {
		/**
		 * configureHeaderView passes 255 as alpha and the child index packed with the top row,
		 * which is -1 when that row is the group itself.
		 */
		void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha);

		void onHeadViewClick(int groupPosition, int status);

		int getHeadViewClickStatus(int groupPosition);
	}

	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;
	private IphoneTreeHeaderAdapter mAdapter;

	public IphoneTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter lacking the header interface leaves mAdapter null, and configureHeaderView
		// then keeps the header hidden.
		mAdapter = adapter instanceof IphoneTreeHeaderAdapter ? (IphoneTreeHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		configureHeaderView(getFirstVisiblePosition());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			// The header is drawn after the rows so it sits on top of them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While the header shows, every event at or above its bottom is consumed; only ACTION_UP
		// acts, folding the group and scrolling to it.
		if (mHeaderVisible && ev.getY() <= mHeaderView.getBottom()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
				mAdapter.onHeadViewClick(group, 0);
				collapseGroup(group);
				setSelectedGroup(group);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Shows the header for the group of the row at position while that group is open, pushed up by the next group row. */
	private void configureHeaderView(int position) {
		mHeaderVisible = false;
		if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
				|| getExpandableListAdapter().getGroupCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(position);
		int group = getPackedPositionGroup(packed);
		if (group < 0 || !isGroupExpanded(group)) {
			return;
		}
		int y = 0;
		View first = getChildAt(0);
		// Push-up: when the next row starts another group and the top row's bottom is above the
		// header height, the header moves up with it. For example, a header height of 60 and a top
		// row bottom of 40 give y = -20, so the header spans -20 to 40.
		if (first != null && getPackedPositionType(getExpandableListPosition(position + 1)) == PACKED_POSITION_TYPE_GROUP
				&& first.getBottom() < mHeaderHeight) {
			y = first.getBottom() - mHeaderHeight;
		}
		mAdapter.configureTreeHeader(mHeaderView, group, getPackedPositionChild(packed), 255);
		mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
		mHeaderVisible = true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView(firstVisibleItem);
	}
}
