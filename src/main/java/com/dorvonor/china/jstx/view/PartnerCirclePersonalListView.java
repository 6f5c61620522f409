/*
 * ListView with a draggable header and a load-more footer, driven from dispatchTouchEvent much
 * like a pull-to-refresh list but with no prompt states and no refresh callback. A drag turns a
 * third of its distance into header top padding; a release shrinks that padding on a background
 * thread, two pixels per step, posting code 0 to mHandler to repaint. A generation counter under
 * mShrinkLock lets each new press or release stop any older shrink thread. Reaching the end with
 * at least 20 items attaches the footer, and releasing there calls upcallback on its own thread.
 */
package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

public class PartnerCirclePersonalListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * 记录头部view高度的变量
	 */
	private int mHeadViewHeight;
	/**
	 * 实例化头view的变量
	 */
	private View mHeadView;
	/**
	 * 实例化脚view的变量
	 */
	private View mFootView;
	/**
	 * 刚开始按下去记录y的位置的变量
	 */
	private float startDownY;
	/**
	 * 记录listview顶部padding的top的变量
	 */
	private int mHeadViewHeightPaddingTop = 0;
	/**
	 * Guards padding steps of the shrink thread; only the newest shrink keeps running.
	 */
	private final Object mShrinkLock = new Object();
	/**
	 * Bumped on every press and every shrink start; a shrink thread stops once the value differs
	 * from the one it captured.
	 */
	private int mShrinkGeneration = 0;
	/**
	 * 记录listview滚动时第一个view的位置的变量
	 */
	private int mFirstVisibleItem;
	/**
	 * 记录listview滚动时显示了几个view的变量
	 */
	private int mVisibleItemCount;
	/**
	 * 记录listview滚动时总共有多少个view的变量
	 */
	private int mTotalItemCount;
	/**
	 * 把listview传过来的回调赋给这个变量
	 */
	private PersonalListCallBack mListCallBack;

	/**
	 * 转动的实例化变量
	 */
	private RotateAnimation mRotateAnimation;
	/**
	 * 写脚view的变量
	 */
	private TextView normalfooter;
	private LinearLayout loadingfooter;
	/**
	 * 刷新传值的实例化
	 */
	private Handler mHandler = new Handler() {
		// Runs on the thread that built the view; code 0 applies the shrink thread's padding, code
		// 1 lets the callback remove the footer.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正常更新HeadView
			case 0:
				setHeaderPaddingTop(mHeadViewHeightPaddingTop);
				break;
			// 更新FootView
			case 1:
				if (getFooterViewsCount() > 0)
					PartnerCirclePersonalListView.this.removeFooterView(mFootView);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public PartnerCirclePersonalListView(Context context) {
		super(context);
		initView(context);
	}

	public PartnerCirclePersonalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PartnerCirclePersonalListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	// ---------------------------------下拉刷新下面的代码---------------------------------
	/**
	 * 初始化头view、脚view和动画
	 * */
	private void initView(Context context) {
		// The header layout here has no label or icon lookups; only its padding is changed.
		mHeadView = LayoutInflater.from(context).inflate(
				R.layout.listview_header_p, null);

		addHeaderView(mHeadView);

		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		mFootView = LayoutInflater.from(context).inflate(
				R.layout.listview_footer, null);
		findViewById();
		// Captures the header height once measured as non-zero for the fully-visible check, then
		// unregisters.
		mHeadView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (mHeadView.getMeasuredHeight() > 0) {
							mHeadViewHeight = mHeadView.getMeasuredHeight();
							mHeadView.getViewTreeObserver()
									.removeOnPreDrawListener(this);
						}
						return true;
					}
				});
		setOnScrollListener(this);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setItemsCanFocus(true);

		mRotateAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(100);
		mRotateAnimation.setFillAfter(true);
	}

	/**
	 * Only footer views are looked up; nothing inside the header is referenced.
	 */
	private void findViewById() {

		loadingfooter = (LinearLayout) mFootView
				.findViewById(R.id.loadingfooter);
		normalfooter = (TextView) mFootView.findViewById(R.id.normalfooter);
	}

	private void setHeaderPaddingTop(int HeadViewHeightPaddingTop) {
		mHeadView.setPadding(0, HeadViewHeightPaddingTop, 0, 0);
	}

	/**
	 * 此方法用于松手后逐步收回头部
	 * */
	private void redoHeaderPaddingTop() {
		// Taking a new generation makes any shrink already running exit at its next step.
		final int generation;
		synchronized (mShrinkLock) {
			generation = ++mShrinkGeneration;
		}
		new Thread() {
			public void run() {
				try {
					// The loop test reads the value outside the lock; the generation check and the
					// decrement run under it. Example: 5 becomes 3, then 1, then -1 clamped to 0,
					// ending after three posts.
					while (mHeadViewHeightPaddingTop > 0) {
						synchronized (mShrinkLock) {
							if (generation != mShrinkGeneration) {
								break;
							}
							mHeadViewHeightPaddingTop = mHeadViewHeightPaddingTop - 2;
							if (mHeadViewHeightPaddingTop < 0) {
								mHeadViewHeightPaddingTop = 0;
							}
						}
						// Sleeps 1 ms per step, then posts code 0 so the main thread applies the
						// value.
						Thread.sleep(1);
						mHandler.sendEmptyMessage(0);
					}
				} catch (InterruptedException e) {
					// An interruption just ends the shrink where it stands.
					e.printStackTrace();
				}
				super.run();
			}
		}.start();
	}

	/**
	 * 用于加载数据
	 * */
	private void getDataAndLoading() {
		// With no callback set, the footer stays in its loading state.
		new Thread() {
			public void run() {
				if (mListCallBack != null) {
					mListCallBack.upcallback(mHandler);
				}
				super.run();
			}
		}.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 获取按下去的y值
			startDownY = ev.getY();
			// A press during a shrink halts it, so the new drag sets the padding alone.
			synchronized (mShrinkLock) {
				mShrinkGeneration++;
			}
			break;

		case MotionEvent.ACTION_UP:
			// 判断是否还让还原到默认状态
			if (mHeadViewHeightPaddingTop > 0 && mFirstVisibleItem == 0
					&& mHeadView.getBottom() >= mHeadViewHeight) {
				// Shrinks only while the header is pulled, the first item is at the top and the
				// header is fully shown.
				redoHeaderPaddingTop();
			} else {
				mHeadViewHeightPaddingTop = 0;
				// Otherwise both the value and the header padding drop to 0 at once.
				setHeaderPaddingTop(0);
			}
			// 判断是否还让显示更多的数据
			if ((mFirstVisibleItem + mVisibleItemCount == mTotalItemCount)
					&& getFooterViewsCount() > 0
					&& loadingfooter.getVisibility() != View.VISIBLE
					&& mTotalItemCount >= 20) {
				// Same load-more test as the drag branch, plus an attached footer not already
				// loading.
				normalfooter.setVisibility(View.INVISIBLE);
				loadingfooter.setVisibility(View.VISIBLE);
				getDataAndLoading();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 实时获取移动的y值
			int moveOffSet = (int) ((ev.getY() - startDownY) / 3);
			// A third of the downward drag: 90 px of drag gives 30 px; upward drags keep the old
			// value.
			if (moveOffSet > 0) {
				// 让移动的y值等于listview中间预留的距离
				mHeadViewHeightPaddingTop = moveOffSet;
			}
			// 判断是否需要更新头部的padding
			if (mHeadViewHeightPaddingTop > 0 && mFirstVisibleItem == 0
					&& mHeadView.getBottom() >= mHeadViewHeight) {
				// Padding follows the finger only while the header is at the top and fully
				// visible.
				setHeaderPaddingTop(mHeadViewHeightPaddingTop);
			}
			// 判断是否还让显示更多的数据
			if ((mFirstVisibleItem + mVisibleItemCount == mTotalItemCount)
					&& getFooterViewsCount() == 0
					&& mTotalItemCount >= 20) {
				// Attached once per end-of-list drag; the footer count check prevents adding it
				// twice.
				addFooterView(mFootView);
				normalfooter.setVisibility(View.VISIBLE);
				loadingfooter.setVisibility(View.INVISIBLE);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Saved for the end-of-list and top-of-list checks in dispatchTouchEvent.
		this.mFirstVisibleItem = firstVisibleItem;
		this.mVisibleItemCount = visibleItemCount;
		this.mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * upcallback runs on a background thread and gets mHandler, so it can post code 1 to remove
	 * the footer.
	 */
	public interface PersonalListCallBack {
		public void upcallback(Handler handler);
	}

	public PersonalListCallBack getmListCallBack() {
		return mListCallBack;
	}

	public void setmListCallBack(PersonalListCallBack mListCallBack) {
		this.mListCallBack = mListCallBack;
	}
}
