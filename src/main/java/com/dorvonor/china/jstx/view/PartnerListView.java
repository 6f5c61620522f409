/*
 * Adds a pull-down refresh header and a load-more footer to a list, with all reactions driven by
 * touch events and onScroll only caching positions. dispatchTouchEvent turns finger travel into
 * top padding on the header. On release it either springs that padding back on a worker thread or
 * starts a load when the last row is visible. The worker threads call the ListCallBack and pass it
 * mHandler, whose messages update the header padding, remove the footer and show success or
 * failure on the label. The padding value and the spring-back flag are volatile because both the
 * touch thread and the spring-back thread read and write them.
 */
package com.dorvonor.china.jstx.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

public class PartnerListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Y of the last ACTION_DOWN; each move measures travel from here.
	 */
	private float startDownY;
	private LinearLayout loadingfooter;
	private android.view.animation.RotateAnimation mRotateAnimation;
	private TextView TextView_Refresh_Label;
	private ImageView ImageView_Refresh_Icon;
	private ProgressBar ProgressBar_Refresh;
	/**
	 * Cached by onScroll so touch handling can tell whether the list is at its top or its bottom.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private int mTotalItemCount;
	private TextView normalfooter;
	private View mFootView;
	private RelativeLayout refresh;
	/**
	 * Armed on each ACTION_DOWN and cleared once the pull passes the refresh height, so the
	 * release label and arrow rotation start only once per gesture.
	 */
	private boolean PULL_TO_REFRESH = false;
	private View mHeadView;
	private TextView extView_Refresh_Label;

	private String personalCircle;
	/**
	 * Receives load requests; when null, pulls and end-of-list releases still animate but load
	 * nothing.
	 */
	private ListCallBack mListCallBack;

	public ListCallBack getmListCallBack() {
		return mListCallBack;
	}

	public void setmListCallBack(ListCallBack mListCallBack) {
		this.mListCallBack = mListCallBack;
	}

	/**
	 * 执行具体加载数据的业务层。 注：这里的回调函数在另一个线程里面执行。
	 * 
	 */
	public interface ListCallBack {

		/**
		 * Called on a new thread when the user releases with the last row visible, the footer
		 * attached and idle, and a total item count of at least 20.
		 */
		void upcallback(Handler handler);

		/**
		 * Called on the spring-back thread when the padding drops just below the refresh height;
		 * that thread then pauses one second before finishing.
		 */
		void downcallback(Handler handler);

	}

	/**
	 * Measured header height, set by the pre-draw listener; it stays 0 until a draw with a
	 * positive height.
	 */
	private int mHeadViewHeight;
	/**
	 * Header top padding in pixels, written on the touch thread and counted down by the
	 * spring-back thread.
	 */
	private volatile int mHeadViewHeightPaddingTop = 0;
	/**
	 * True while a spring-back thread runs; it blocks a second thread and stops moves from
	 * overwriting the padding.
	 */
	private volatile boolean mSpringingBack = false;

	public PartnerListView(Context context) {
		super(context);
		initView(context);
	}

	public PartnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PartnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/* 初始化 */
	private void initView(Context context) {
		mHeadView = LayoutInflater.from(context).inflate(R.layout.add_blankl,
				null);
		addHeaderView(mHeadView);
		this.setHeaderDividersEnabled(false);
		this.setFooterDividersEnabled(false);
		mFootView = LayoutInflater.from(context).inflate(
				R.layout.listview_footer, null);
		// Must run after both layouts are inflated, since it looks up views in the header and in
		// the footer.
		findViewById();
		ViewTreeObserver vto = mHeadView.getViewTreeObserver();
		// The height is known only after layout, so the listener waits for a pre-draw with a
		// positive height and then removes itself.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {// 测量完成后记录头部高度
				if (mHeadView.getMeasuredHeight() > 0) {
					mHeadViewHeight = mHeadView.getMeasuredHeight();
					mHeadView.getViewTreeObserver()
							.removeOnPreDrawListener(this);
				}
				return true;
			}
		});
		setOnScrollListener(this);
		this.setSelector(new ColorDrawable(0x00000000)); // 去掉按下item时出现背景色
		this.setItemsCanFocus(true); // 加入该语句，内部则按钮可获取焦点
		/**
		 * 箭头旋转动画
		 */
		mRotateAnimation = new android.view.animation.RotateAnimation(0, -180,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
				android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(100);
		mRotateAnimation.setFillAfter(true);
	}

	private void findViewById() {
		refresh = (RelativeLayout) mHeadView.findViewById(R.id.refresh1);
		ImageView_Refresh_Icon = (ImageView) mHeadView
				.findViewById(R.id.ImageView_Refresh_Icon1);
		ProgressBar_Refresh = (ProgressBar) mHeadView
				.findViewById(R.id.ProgressBar_Refresh1);
		TextView_Refresh_Label = (TextView) mHeadView
				.findViewById(R.id.TextView_Refresh_Label1);
		loadingfooter = (LinearLayout) mFootView
				.findViewById(R.id.loadingfooter);
		normalfooter = (TextView) mFootView.findViewById(R.id.normalfooter);
	}

	/**
	 * 设置mHeadView顶部内边距
	 * 
	 * @param mHeadViewHeight
	 */
	private void setHeaderPaddingTop(int mHeadViewHeight) {
		// Only the top padding changes, so a larger value pushes the header contents down and
		// makes the list look pulled.
		mHeadView.setPadding(0, mHeadViewHeight, 0, 0);
	}

	/**
	 * 松手回弹到原位置显示刷新中
	 * 
	 */
	private void redoHeaderPaddingTop() {
		// A second release while one spring-back runs would start another thread counting down the
		// same padding.
		if (mSpringingBack) {
			return;
		}
		mSpringingBack = true;
		// Runs off the UI thread so the 1 ms sleeps do not block drawing; each step posts message
		// 0 so the padding is applied on the handler's thread. Example: releasing at padding 50
		// with a refresh height of 80 takes 50 steps and never calls downcallback.
		new Thread() {
			@Override
			public void run() {
				try {
					while (mHeadViewHeightPaddingTop > 0) {
						mHeadViewHeightPaddingTop -= 1;
						// The step is 1, so this is reached only when the release began at or
						// above the refresh height. Example: with padding 120 and refresh height
						// 80, it runs 41 steps, pauses 1 s at 79 while loading, then runs 79 more
						// steps.
						if (mHeadViewHeightPaddingTop + 1 == refresh
								.getMeasuredHeight()) {
							if (mListCallBack != null) {
								mListCallBack.downcallback(mHandler);
							}
							// Holds the header just below the refresh height for a second while
							// the load runs.
							Thread.sleep(1000);
						}
						Thread.sleep(1);
						mHandler.sendEmptyMessage(0);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Cleared in finally so an interruption still lets later releases spring back.
					mSpringingBack = false;
				}
				super.run();
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by the spring-back thread after each decrement.
			case 0:
				setHeaderPaddingTop(mHeadViewHeightPaddingTop);
				break;
			// Drops the footer if one is attached; a later end-of-list move can add it again.
			case 1:
				if (getFooterViewsCount() > 0) {
					// 获取数据完成后把listview的footer视图移除
					PartnerListView.this.removeFooterView(mFootView);
				}
				break;
			// Besides setting the label, this hides the whole refresh row.
			case 2:
				TextView_Refresh_Label.setText(R.string.refresh_success);
				ImageView_Refresh_Icon.setVisibility(View.INVISIBLE);
				ProgressBar_Refresh.setVisibility(View.INVISIBLE);
				refresh.setVisibility(View.GONE);
				break;
			// Unlike code 2, the refresh row stays visible with the failure text.
			case 3:
				TextView_Refresh_Label.setText(R.string.refresh_fail);
				ImageView_Refresh_Icon.setVisibility(View.INVISIBLE);
				ProgressBar_Refresh.setVisibility(View.INVISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			/**
			 * ListView的item的上传下拉刷新
			 */
			startDownY = ev.getY();
			TextView_Refresh_Label.setText(R.string.pull_to_refresh);
			ImageView_Refresh_Icon.setVisibility(View.VISIBLE);
			ProgressBar_Refresh.setVisibility(View.INVISIBLE);
			PULL_TO_REFRESH = true;
			break;
		case MotionEvent.ACTION_MOVE:
			/**
			 * 上传下拉item
			 */
			int moveOffSet = (int) ((ev.getY() - startDownY) / 3);
			if (moveOffSet > 0 && !mSpringingBack) {
				mHeadViewHeightPaddingTop = moveOffSet;
			}

			if (mHeadViewHeightPaddingTop >= refresh.getMeasuredHeight()
					&& PULL_TO_REFRESH) {
				TextView_Refresh_Label.setText(R.string.release_to_refresh);
				ImageView_Refresh_Icon.startAnimation(mRotateAnimation);
				PULL_TO_REFRESH = false;
			}
			// Padding is applied only when the header is the first visible row and fully exposed,
			// so pulls in the middle of the list show nothing.
			if (mHeadViewHeightPaddingTop > 0 && mFirstVisibleItem == 0
					&& mHeadView.getBottom() >= mHeadViewHeight) {
				setHeaderPaddingTop(mHeadViewHeightPaddingTop);
			}
			// With the last row visible, no footer attached and a total count of at least 20, the
			// footer is added in its idle state.
			if (mFirstVisibleItem + mVisibleItemCount == mTotalItemCount
					&& getFooterViewsCount() == 0 && mTotalItemCount >= 20) {
				addFooterView(mFootView);
				normalfooter.setVisibility(View.VISIBLE);
				loadingfooter.setVisibility(View.INVISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			/**
			 * 拉到一定的高度，执行List的查询下拉数据或者刷新数据的操作
			 */
			if (mHeadViewHeightPaddingTop >= refresh.getMeasuredHeight()) {
				ImageView_Refresh_Icon.clearAnimation();// 清除动画
				TextView_Refresh_Label.setText(R.string.refreshing);
				ImageView_Refresh_Icon.setVisibility(View.INVISIBLE);
				ProgressBar_Refresh.setVisibility(View.VISIBLE);
			}
			if (mHeadViewHeightPaddingTop > 0 && mFirstVisibleItem == 0
					&& mHeadView.getBottom() >= mHeadViewHeight) {
				redoHeaderPaddingTop();
				refresh.setVisibility(View.VISIBLE);
			} else if (!mSpringingBack) {
				mHeadViewHeightPaddingTop = 0;
			}
			/* 滚动到最下面自动加载_上拉查询数据 */
			if (mFirstVisibleItem + mVisibleItemCount == mTotalItemCount && getFooterViewsCount() > 0 && loadingfooter.getVisibility() != View.VISIBLE && mTotalItemCount >= 20) {
				normalfooter.setVisibility(View.INVISIBLE);
				loadingfooter.setVisibility(View.VISIBLE);
				getDataAndLoading();
			}
			break;

		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 上拉到最底部,加载完数据
	 */
	private void getDataAndLoading() {
		// A new thread per load, with mHandler passed along so results can be posted back, for
		// example code 1 to remove the footer.
		new Thread() {
			public void run() {
				if (mListCallBack != null) {
					mListCallBack.upcallback(mHandler);
				}
				super.run();
			};
		}.start();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;
	}
}
