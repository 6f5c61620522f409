/*
 * Adds a pull-to-refresh header to a list, hidden above the first row by a negative top padding
 * equal to its measured height. onTouchEvent moves a state machine from DONE through
 * PULL_To_REFRESH and RELEASE_To_REFRESH to REFRESHING, and changeHeaderViewByState applies each
 * state's padding, arrow animation and texts. Releasing in RELEASE_To_REFRESH calls the
 * OnRefreshListener. The header then stays open and ignores pulls until the owner calls
 * onRefreshComplete, which returns to DONE and stamps the update time.
 */
package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states; state starts at DONE and changes only in the touch handler and
	 * onRefreshComplete.
	 */
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private LayoutInflater inflater;

	private LinearLayout mFootView;
	private LinearLayout mRefreshHeadView;
	private TextView tipsTextview;
	private TextView lastUpdatedTv;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private Button nxtButton;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Finger Y at the start of a pull; meaningful only while isRecored is true.
	 */
	private int startY;
	private int state;

	/**
	 * Set on entering RELEASE_To_REFRESH so that falling back to PULL_To_REFRESH plays the reverse
	 * arrow rotation once.
	 */
	private boolean isBack;
	public OnRefreshListener refreshListener;

	/**
	 * Cached by onScroll; a pull is recorded only while this is 0, the header row.
	 */
	private int firstItemIndex;

	/**
	 * Natural header height, used both as the hiding offset and as the pull distance that reaches
	 * RELEASE_To_REFRESH.
	 */
	private int headContentHeight;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		state = DONE;
		inflater = LayoutInflater.from(context);
		mRefreshHeadView = (LinearLayout) inflater.inflate(
				R.layout.privmsg_list_head, null);
		arrowImageView = (ImageView) mRefreshHeadView
				.findViewById(R.id.indicator_arraw);
		arrowImageView.setMinimumWidth(50);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) mRefreshHeadView
				.findViewById(R.id.refreshing_pb);
		tipsTextview = (TextView) mRefreshHeadView
				.findViewById(R.id.indicator_text);
		lastUpdatedTv = (TextView) mRefreshHeadView
				.findViewById(R.id.refresh_time);
		// Measured by hand because the header is not laid out yet and its height is needed for the
		// hiding padding.
		measureView(mRefreshHeadView);
		headContentHeight = mRefreshHeadView.getMeasuredHeight();
		mRefreshHeadView.setPadding(0, -1 * headContentHeight, 0, 0);
		mRefreshHeadView.invalidate();
		addHeaderView(mRefreshHeadView);
		setOnScrollListener(this);
		// Both rotations keep their end angle, so the arrow stays flipped until the reverse
		// rotation or clearAnimation undoes it.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(500);
		reverseAnimation.setFillAfter(true);
	}

	public void onScroll(AbsListView view, int firstVisiableItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisiableItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public boolean onTouchEvent(MotionEvent event) {
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A down away from the top is ignored; the first move once the list reaches the
				// top records the start instead.
				if (firstItemIndex == 0 && !isRecored) {
					startY = (int) event.getY();
					isRecored = true;
				}
				break;

			case MotionEvent.ACTION_UP:
				// While refreshing, a release changes no state and only resets the gesture flags.
				if (state != REFRESHING) {
					if (state == DONE) {
					}
					// Released before the threshold: the pull is dropped and the header hidden
					// again.
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
				}
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				// The state checks run in order within one event, so a pull from DONE becomes
				// PULL_To_REFRESH and is padded in the same move.
				if (state != REFRESHING && isRecored) {
					if (state == RELEASE_To_REFRESH) {
						// Moving back up from past the threshold returns to PULL_To_REFRESH, or to
						// DONE once at or above the start point.
						if (tempY - startY < headContentHeight && tempY > startY) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						} else if (tempY <= startY) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH) {
						if (tempY - startY >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY <= startY) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == DONE) {
						if (tempY > startY) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
						// Padding grows from minus the header height, and past one header height
						// the extra grows only by its square root. Example: height 60 and travel
						// 100 give 40; travel 200 gives 140, so 60 plus the root of 80 truncates
						// to 68.
						int paddingY = tempY - startY - headContentHeight;
						if(paddingY > headContentHeight){
							paddingY = (int) (headContentHeight + Math.sqrt(paddingY - headContentHeight));
						}
						mRefreshHeadView.setPadding(0, paddingY, 0, 0);
						mRefreshHeadView.invalidate();
					}
				}
				break;
			}
			return super.onTouchEvent(event);
		} catch (Exception e) {
			return true;
		}
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			// In progress-bar-only mode the arrow and texts stay hidden, so only the progress bar
			// changes.
			if (!isOnlyProgressBar) {
				arrowImageView.setVisibility(View.VISIBLE);
				tipsTextview.setVisibility(View.VISIBLE);
				lastUpdatedTv.setVisibility(View.VISIBLE);
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(animation);
				tipsTextview.setText(getResources().getText(
						R.string.release_refresh));
			}
			progressBar.setVisibility(View.GONE);
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			if (!isOnlyProgressBar) {
				tipsTextview.setVisibility(View.VISIBLE);
				lastUpdatedTv.setVisibility(View.VISIBLE);
				arrowImageView.clearAnimation();
				arrowImageView.setVisibility(View.VISIBLE);
				if (isBack) {
					isBack = false;
					arrowImageView.clearAnimation();
					arrowImageView.startAnimation(reverseAnimation);
				}
				tipsTextview.setText(getResources().getText(
						R.string.pull_down_refresh));
			}
			break;
		case REFRESHING:
			// Padding 0 shows the header at its natural height while the refresh runs.
			mRefreshHeadView.setPadding(0, 0, 0, 0);
			mRefreshHeadView.invalidate();
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			if (!isOnlyProgressBar) {
				tipsTextview
						.setText(getResources().getText(R.string.refreshing));
			}
			lastUpdatedTv.setVisibility(View.GONE);
			break;
		case DONE:
			// Negative full-height padding hides the header again.
			mRefreshHeadView.setPadding(0, -1 * headContentHeight, 0, 0);
			mRefreshHeadView.invalidate();
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			if (!isOnlyProgressBar) {
				arrowImageView
						.setImageResource(R.drawable.z_arrow_down);
				tipsTextview.setText(getResources().getText(
						R.string.pull_down_refresh));
				lastUpdatedTv.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * True once startY holds the start of the current gesture; cleared on every release.
	 */
	private boolean isRecored;

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefreshData();
			
		}
	}

	/**
	 * The owner must call this after a refresh, or the state stays REFRESHING and all pulls are
	 * ignored; the time pattern comes from a string resource.
	 */
	public void onRefreshComplete() {
		state = DONE;
		if (!isOnlyProgressBar) {
			SimpleDateFormat formatter = new SimpleDateFormat(getResources()
					.getString(R.string.refreshtime));
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间   
			lastUpdatedTv.setText(formatter.format(curDate));
		}
		changeHeaderViewByState();
	}

	public void setMoreBtnVisibility(int visib) {
		mFootView.setVisibility(visib);
		nxtButton.setVisibility(visib);
	}

	public interface OnRefreshListener {
		public void onRefreshData();
	}

	private boolean isOnlyProgressBar = false;

	/**
	 * Hides the views now and makes later state changes leave them hidden.
	 */
	public void setProgressBarVisiableOnly() {
		arrowImageView.setVisibility(View.INVISIBLE);
		tipsTextview.setVisibility(View.INVISIBLE);
		lastUpdatedTv.setVisibility(View.INVISIBLE);
		isOnlyProgressBar = true;
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is an unspecified size, so the child's own width request decides.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly; match or wrap heights are measured
		// unconstrained so the view takes its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
