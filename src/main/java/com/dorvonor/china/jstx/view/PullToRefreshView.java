/*
 * Runs a four-state pull-to-refresh gesture above the content view. The header is inflated in the
 * constructor and hidden by a negative top margin equal to its measured height.
 * onInterceptTouchEvent takes over a downward drag only when no refresh is running and the content
 * is at its top. onTouchEvent then moves the header's margin by half the finger travel and picks
 * the state. On release the header either snaps back or stays fully shown while the listener
 * refreshes, and only onRefreshComplete leaves REFRESHING.
 */
package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

/**
 * A vertical container around a list (a PullDownListView). Pulling the list down while it shows
 * its first row brings out a header; released far enough, the header stays and the listener
 * starts the refresh, until onRefreshComplete hides it again.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * States of the gesture; setState keeps the arrow, progress bar and tip text matched to
	 * mState.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View mHeaderView;
	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mTipsText;
	private TextView mTimeText;
	private int mHeaderHeight;
	private int mState = DONE;
	private float mStartY;
	private final int mTouchSlop;
	private OnRefreshListener mOnRefreshListener;

	public interface OnRefreshListener {
		void onStartRefresh();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.privmsg_list_head, this, false);
		mArrow = (ImageView) mHeaderView.findViewById(R.id.indicator_arraw);
		mProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.refreshing_pb);
		mTipsText = (TextView) mHeaderView.findViewById(R.id.indicator_text);
		mTimeText = (TextView) mHeaderView.findViewById(R.id.refresh_time);
		// The header is measured with UNSPECIFIED before any layout to get its natural height,
		// which the negative top margin needs to hide it exactly.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		// Index 0 puts the header above the content from the layout file, which is why
		// isContentAtTop reads child 1.
		addView(mHeaderView, 0, lp);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/** Hides the header and shows the given text (e.g. the update time) for the next pull. */
	public void onRefreshComplete(String text) {
		mTimeText.setText(text);
		setState(DONE);
		setHeaderTopMargin(-mHeaderHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the touch slop is taken. With a slop of 16 px, a 10 px
			// pull stays with the list and a 20 px pull comes here.
			return mState != REFRESHING && ev.getRawY() - mStartY > mTouchSlop && isContentAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = event.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mState != REFRESHING) {
				// Half the finger travel moves the header, clamped so that it never rises above
				// hidden. With a 120 px header, a 300 px pull gives -120 + 150 = 30, so the state
				// becomes RELEASE_TO_REFRESH; a 100 px pull gives -70, so it becomes
				// PULL_TO_REFRESH.
				int margin = (int) Math.max(-mHeaderHeight, -mHeaderHeight + (event.getRawY() - mStartY) / 2);
				setHeaderTopMargin(margin);
				setState(margin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// After a release past the full header, the header is pinned at margin 0 and the
			// listener is told once. Any shorter pull hides the header again, and a release during
			// REFRESHING changes nothing.
			if (mState == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				setHeaderTopMargin(0);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onStartRefresh();
				}
			} else if (mState != REFRESHING) {
				setState(DONE);
				setHeaderTopMargin(-mHeaderHeight);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isContentAtTop() {
		View content = getChildAt(1);
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// An empty list counts as at the top. Otherwise the first visible row must be adapter
			// position 0, with its top not scrolled above the list's top.
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
		}
		return content == null || content.getScrollY() == 0;
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = margin;
		mHeaderView.setLayoutParams(lp);
	}

	private void setState(int state) {
		mState = state;
		mArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mArrow.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		mProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mTipsText.setText(state == REFRESHING ? R.string.refreshing
				: state == RELEASE_TO_REFRESH ? R.string.release_refresh : R.string.pull_down_refresh);
	}
}
