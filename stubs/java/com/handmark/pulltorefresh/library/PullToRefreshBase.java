/*
 * Stand-in for the Android-PullToRefresh library (the maker's modified copy is not to be had; the
 * published 2.1.1 lacks members the code calls). A vertical LinearLayout holding the refreshable
 * view between a header and a footer label. Dragging down while the view is at its top (the mode
 * allowing the start), or up while it is at its end (the mode allowing the end), shows that end's
 * label; released beyond THRESHOLD_DP it starts a refresh from that end and calls the listener:
 * OnRefreshListener.onRefresh, or OnRefreshListener2.onPullDownToRefresh / onPullUpToRefresh. The
 * label stays shown until onRefreshComplete(). setRefreshing() starts a refresh as a pull from the
 * start would, calling the listener once the current work on the main thread is done.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends may be pulled; as the current mode, which end the current or last refresh came from. */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH, DISABLED
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int THRESHOLD_DP = 60;

	private final T mRefreshableView;
	private final LoadingLabel mHeader;
	private final LoadingLabel mFooter;
	private final int mTouchSlop;
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private Mode mPulling;
	private boolean mRefreshing;
	private float mDownY;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
		mHeader = new LoadingLabel(context, "下拉刷新", "松开刷新", "正在刷新…");
		mFooter = new LoadingLabel(context, "上拉加载更多", "松开加载更多", "正在加载…");
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Children given in a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return includeStart ? mHeader : mFooter;
	}

	public final boolean isHeaderShown() {
		return mHeader.getVisibility() == VISIBLE;
	}

	public final boolean isFooterShown() {
		return mFooter.getVisibility() == VISIBLE;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void setRefreshing() {
		if (mRefreshing) {
			return;
		}
		startRefreshing(Mode.PULL_FROM_START);
		post(new Runnable() {
			@Override
			public void run() {
				callRefreshListener();
			}
		});
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return trackPull(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		trackPull(event);
		return true;
	}

	/** Follows a drag; answers whether it is now a pull of one end (so this view takes the touch). */
	private boolean trackPull(MotionEvent event) {
		float dy = event.getY() - mDownY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == null && !mRefreshing && Math.abs(dy) > mTouchSlop) {
				if (dy > 0 && allows(Mode.PULL_FROM_START) && !mRefreshableView.canScrollVertically(-1)) {
					mPulling = Mode.PULL_FROM_START;
				} else if (dy < 0 && allows(Mode.PULL_FROM_END) && !mRefreshableView.canScrollVertically(1)) {
					mPulling = Mode.PULL_FROM_END;
				} else {
					mDownY = event.getY();
				}
			}
			if (mPulling != null) {
				int distance = (int) Math.abs(dy) / 2;
				LoadingLabel label = mPulling == Mode.PULL_FROM_START ? mHeader : mFooter;
				label.show(distance >= mThreshold ? label.mReleaseLabel : label.mPullLabel, distance);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Mode pulled = mPulling;
			mPulling = null;
			if (pulled != null && event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) / 2 >= mThreshold) {
				startRefreshing(pulled);
				callRefreshListener();
			} else if (pulled != null) {
				onRefreshComplete();
			}
			break;
		default:
			break;
		}
		return mPulling != null;
	}

	private boolean allows(Mode end) {
		return mMode == end || mMode == Mode.BOTH;
	}

	private void startRefreshing(Mode end) {
		mRefreshing = true;
		mCurrentMode = end;
		LoadingLabel label = end == Mode.PULL_FROM_START ? mHeader : mFooter;
		label.show(label.mRefreshingLabel, LayoutParams.WRAP_CONTENT);
	}

	private void callRefreshListener() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null && mCurrentMode == Mode.PULL_FROM_START) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}

	/** One end's label: hidden until that end is pulled or refreshing. */
	private static final class LoadingLabel extends TextView implements ILoadingLayout {
		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel;
		private CharSequence mRefreshingLabel;

		LoadingLabel(Context context, CharSequence pullLabel, CharSequence releaseLabel, CharSequence refreshingLabel) {
			super(context);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			mRefreshingLabel = refreshingLabel;
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			setPadding(0, padding, 0, padding);
			setGravity(Gravity.CENTER);
			setVisibility(GONE);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		void show(CharSequence label, int height) {
			setText(label);
			getLayoutParams().height = height;
			setVisibility(VISIBLE);
			requestLayout();
		}
	}
}
