/*
 * ListView with a pull-down refresh header and a load-more footer, both driven from
 * dispatchTouchEvent. A press records the start Y and resets the header prompt. A drag turns a
 * third of the distance into header top padding, switches the prompt once that padding reaches the
 * refresh block's height, and attaches the footer when the list end is reached with at least 20
 * items. A release starts a background thread that shrinks the padding and calls downcallback on
 * the way, or starts another thread that calls upcallback to load more. Background work reaches
 * the UI only through mHandler, and onScroll keeps the item counts the touch checks read;
 * onScrollStateChanged calls the ListCallBack directly, so one is expected to be set first.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;

public class PartnerCircleListView extends ListView implements
        AbsListView.OnScrollListener {

    /**
     * 记录头部view高度的变量
     */
    private int mHeadViewHeight;
    /**
     * 图片加载器
     */
    private ImageLoader mImageLoader;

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
     * 此变量用于记录是否处于下拉刷新状态
     */
    private boolean PULL_TO_REFRESH = false;
    /**
     * 记录listview顶部padding的top的变量
     */
    private volatile int mHeadViewHeightPaddingTop = 0;
    /**
     * 记录头部是否正在收回
     */
    private volatile boolean mCollapsing = false;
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
    private ListCallBack mListCallBack;

    /**
     * 写修改文字的文本框
     */
    private TextView TextView_Refresh_Label;
    /**
     * 写进度条的进度条
     */
    private ProgressBar ProgressBar_Refresh;
    /**
     * 写显示的箭头
     */
    private ImageView ImageView_Refresh_Icon;
    /**
     * 转动的实例化变量
     */
    private RotateAnimation mRotateAnimation;
    /**
     * 写脚view的变量
     */
    private TextView normalfooter;
    /**
     * Inner block of the header; its measured height is the threshold for the release prompt, the
     * refreshing state and the downcallback trigger.
     */
    private RelativeLayout refresh;
    private LinearLayout loadingfooter;
    /**
     * 刷新传值的实例化
     */
    private Handler mHandler = new Handler() {
        // Created without a Looper, so it runs on the thread that built the view; background
        // threads post here instead of touching views.
        @Override
        public void handleMessage(Message msg) {
            // Code 0 is sent by the shrink thread; codes 1 to 3 are not sent in this class, but
            // the handler is passed to the ListCallBack methods, which can post them.
            switch (msg.what) {
                // 正常更新HeadView
                case 0:
                    setHeaderPaddingTop(mHeadViewHeightPaddingTop);
                    break;
                // 更新FootView
                case 1:
                    // Removing only when a footer exists keeps a repeated code 1 harmless.
                    if (getFooterViewsCount() > 0)
                        PartnerCircleListView.this.removeFooterView(mFootView);
                    break;
                // 更改头view
                case 2:
                    TextView_Refresh_Label.setText(R.string.refresh_success);
                    ImageView_Refresh_Icon.setVisibility(View.INVISIBLE);
                    ProgressBar_Refresh.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    TextView_Refresh_Label.setText(R.string.refresh_fail);
                    ImageView_Refresh_Icon.setVisibility(View.INVISIBLE);
                    ProgressBar_Refresh.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public PartnerCircleListView(Context context) {
        super(context);
        initView(context);
    }

    public PartnerCircleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PartnerCircleListView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    // ---------------------------------下拉刷新下面的代码---------------------------------
    /**
     * 初始化头view、脚view和动画
     * */
    private void initView(Context context) {
        // Inflated without a parent, so addHeaderView supplies the list's layout params.
        mHeadView = LayoutInflater.from(context).inflate(
                R.layout.listview_header, null);

        addHeaderView(mHeadView);

        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        // Inflated here but attached only during a drag that reaches the list end.
        mFootView = LayoutInflater.from(context).inflate(
                R.layout.listview_footer, null);
        findViewById();
        mImageLoader = new ImageLoader(context);
        // Records the header height once it has been measured as non-zero, then unregisters;
        // returning true lets the frame draw. The height feeds the getBottom() check for a fully
        // visible header.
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

        // Turns the arrow 180 degrees about its centre in 100 ms; fillAfter holds it turned until
        // clearAnimation on release.
        mRotateAnimation = new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(100);
        mRotateAnimation.setFillAfter(true);
    }

    public void removeUnDoneView() {
    }

    /**
     * Looks views up inside the header and footer, not inside the list itself.
     */
    private void findViewById() {
        refresh = (RelativeLayout) mHeadView.findViewById(R.id.refresh);
        ImageView_Refresh_Icon = (ImageView) mHeadView
                .findViewById(R.id.ImageView_Refresh_Icon);
        ProgressBar_Refresh = (ProgressBar) mHeadView
                .findViewById(R.id.ProgressBar_Refresh);
        TextView_Refresh_Label = (TextView) mHeadView
                .findViewById(R.id.TextView_Refresh_Label);

        loadingfooter = (LinearLayout) mFootView
                .findViewById(R.id.loadingfooter);
        normalfooter = (TextView) mFootView.findViewById(R.id.normalfooter);
    }

    /**
     * Only the top padding carries the value; the other three sides are forced to 0.
     */
    private void setHeaderPaddingTop(int HeadViewHeightPaddingTop) {
        mHeadView.setPadding(0, HeadViewHeightPaddingTop, 0, 0);
    }

    /**
     * 此方法用于松手后逐步收回头部，经过刷新位置时触发刷新回调
     * */
    private void redoHeaderPaddingTop() {
        // mCollapsing lets a single shrink thread run; a release during a shrink returns here, and
        // the drag code leaves the padding value alone meanwhile.
        if (mCollapsing) {
            return;
        }
        mCollapsing = true;
        new Thread() {
            public void run() {
                try {
                    // Drops one pixel per step with a 1 ms sleep and posts code 0 to apply it.
                    // Example: from 150 with a 100 px refresh block, the step that reaches 99
                    // matches, calls downcallback on this thread and waits a second while the
                    // header still shows 100. Starting below 100 never matches, so no refresh.
                    while (mHeadViewHeightPaddingTop > 0) {
                        --mHeadViewHeightPaddingTop;
                        if (mHeadViewHeightPaddingTop + 1 == refresh
                                .getMeasuredHeight()) {
                            mListCallBack.downcallback(mHandler);
                            Thread.sleep(1000);
                        }
                        Thread.sleep(1);
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Cleared even after an interruption so a later release can start a new
                    // shrink.
                    mCollapsing = false;
                }
                super.run();
            }
        }.start();
    }

    /**
     * 用于加载数据
     * */
    private void getDataAndLoading() {
        // upcallback runs on its own thread so it may block; with no callback set nothing happens
        // and the footer stays in its loading state.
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
                // Each press resets the prompt and re-arms PULL_TO_REFRESH so the release prompt
                // fires once per gesture.
                TextView_Refresh_Label.setText(R.string.pull_to_refresh);
                ImageView_Refresh_Icon.setVisibility(View.VISIBLE);
                ProgressBar_Refresh.setVisibility(View.INVISIBLE);
                PULL_TO_REFRESH = true;
                break;

            case MotionEvent.ACTION_UP:
                // 判断是否需要进入刷新状态
                if (mHeadViewHeightPaddingTop >= refresh
                        .getMeasuredHeight()) {// 判断头部的view的top是不是完全出现
                    // Shows the refreshing state only; the refresh call itself comes from the
                    // shrink thread as it passes this height.
                    ImageView_Refresh_Icon.clearAnimation();
                    TextView_Refresh_Label.setText(R.string.refreshing);
                    ImageView_Refresh_Icon.setVisibility(View.INVISIBLE);
                    ProgressBar_Refresh.setVisibility(View.VISIBLE);
                }
                // 判断是否还让还原到默认状态
                if (mHeadViewHeightPaddingTop > 0 && mFirstVisibleItem == 0
                        && mHeadView.getBottom() >= mHeadViewHeight) {
                    // A shrink starts only while the header is pulled, the first item is at the
                    // top and the header is fully shown.
                    redoHeaderPaddingTop();
                } else if (!mCollapsing) {
                    // Resets the stored value without repainting; the header keeps its padding
                    // until the next code 0 or drag.
                    mHeadViewHeightPaddingTop = 0;
                }
                // 判断是否还让显示更多的数据
                if ((mFirstVisibleItem + mVisibleItemCount == mTotalItemCount)
                        && getFooterViewsCount() > 0
                        && loadingfooter.getVisibility() != View.VISIBLE
                        && mTotalItemCount >= 20) {
                    // Loads more only when the footer is attached, not already loading, the last
                    // item is visible and there are at least 20 items. Example: first 15, visible
                    // 5, total 20 gives 15 + 5 == 20.
                    normalfooter.setVisibility(View.INVISIBLE);
                    loadingfooter.setVisibility(View.VISIBLE);
                    getDataAndLoading();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 实时获取移动的y值
                int moveOffSet = (int) ((ev.getY() - startDownY) / 3);
                // A 300 px downward drag gives 100 px of padding; upward drags and drags during a
                // shrink leave the value as it is.
                if (moveOffSet > 0 && !mCollapsing) {
                    // 让移动的y值等于listview中间预留的距离
                    mHeadViewHeightPaddingTop = moveOffSet;
                }
                // 判断是否需要更改提示内容
                if (mHeadViewHeightPaddingTop >= refresh
                        .getMeasuredHeight()
                        && PULL_TO_REFRESH) {// 如过这个padding.top的值大于头view那么就更改提示内容
                    // Clearing PULL_TO_REFRESH stops the text and arrow animation from restarting
                    // on later moves of the same gesture.
                    TextView_Refresh_Label.setText(R.string.release_to_refresh);
                    ImageView_Refresh_Icon.startAnimation(mRotateAnimation);
                    PULL_TO_REFRESH = false;
                }
                // 判断是否需要更新头部的padding
                if (mHeadViewHeightPaddingTop > 0 && mFirstVisibleItem == 0
                        && mHeadView.getBottom() >= mHeadViewHeight) {
                    // Padding follows the finger only while the header sits at the top of the
                    // list.
                    setHeaderPaddingTop(mHeadViewHeightPaddingTop);
                }
                // 判断是否还让显示更多的数据
                if ((mFirstVisibleItem + mVisibleItemCount == mTotalItemCount)
                        && getFooterViewsCount() == 0
                        && mTotalItemCount >= 20) {
                    // The footer appears in its normal state and switches to loading on release.
                    addFooterView(mFootView);
                    normalfooter.setVisibility(View.VISIBLE);
                    loadingfooter.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // Events still reach the ListView, so ordinary scrolling keeps working alongside the
        // header logic.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Stored for dispatchTouchEvent, which has no other source for these counts.
        this.mFirstVisibleItem = firstVisibleItem;
        this.mVisibleItemCount = visibleItemCount;
        this.mTotalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mListCallBack.updateview(scrollState);
    }

    /**
     * upcallback is called from the load-more thread and downcallback from the shrink thread, each
     * with mHandler for posting codes; the three-int updateview is never called here.
     */
    public interface ListCallBack {
        public void upcallback(Handler handler);

        public void updateview(int scrollState);

        public void updateview(int firstVisibleItem, int visibleItemCount,
                               int totalItemCount);

        public void downcallback(Handler mHandler);
    }

    public ListCallBack getmListCallBack() {
        return mListCallBack;
    }

    public void setmListCallBack(ListCallBack mListCallBack) {
        this.mListCallBack = mListCallBack;
    }
}
