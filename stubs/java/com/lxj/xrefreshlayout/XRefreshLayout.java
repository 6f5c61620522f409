/*
 * Stand-in for XRefreshLayout (com.lxj.xrefreshlayout), which no registry serves: a container
 * around one scrolling child. Pulling down when the child is at its top asks for a refresh,
 * pulling up when it is at its end asks for more (only while load-more is on); the mode tells
 * which until completeRefresh(). It draws no header or footer.
 */
package com.lxj.xrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class XRefreshLayout extends FrameLayout {

    public static final int PULL_FROM_START = 1;
    public static final int PULL_FROM_END = 2;

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final int slop;
    private OnRefreshListener listener;
    private boolean loadMore;
    private int mode;
    private float downY;

    public XRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public int getCurrentMode() {
        return mode;
    }

    public void completeRefresh() {
        mode = 0;
    }

    /** The pull that this move makes: PULL_FROM_START, PULL_FROM_END, or 0 for none. */
    private int pull(MotionEvent e) {
        float dy = e.getY() - downY;
        if (mode != 0 || getChildCount() == 0) {
            return 0;
        }
        if (dy > slop && !getChildAt(0).canScrollVertically(-1)) {
            return PULL_FROM_START;
        }
        return dy < -slop && loadMore && !getChildAt(0).canScrollVertically(1) ? PULL_FROM_END : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && pull(e) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int pull = e.getActionMasked() == MotionEvent.ACTION_UP && listener != null ? pull(e) : 0;
        if (pull != 0) {
            mode = pull;
            if (pull == PULL_FROM_START) {
                listener.onRefresh();
            } else {
                listener.onLoadMore();
            }
        }
        return true;
    }
}
