/*
 * Builds a two-pane table from layout_scroll_sheet: a fixed left column (header ll_leftTitle over
 * list lv_left) and a horizontally scrolling right part (header inside sv_title, rows inside
 * sv_sheet). initView runs in every constructor, so all the getters return inflated views once
 * construction ends. Callers then supply headers through setLeftTitle/setRightTitle and rows
 * through setLeftAdapter/setRightAdapter. Nothing here ties the two adapters together, so keeping
 * their rows in step is up to the caller. A TextView below the table serves as a load-more footer
 * whose text and visibility are set separately.
 */
package com.dorvonor.china.jstx.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.office.view.MyListView;

public class ScrollSheetView extends LinearLayout {

    private LinearLayout ll_leftTitle;
    private LinearLayout ll_rightTitle;
    private MyListView lv_left;
    private MyListView lv_right;
    private SyncHorizontalScrollView sv_title;
    private SyncHorizontalScrollView sv_sheet;
    /**
     * Read only at the moment setLeftAdapter or setRightAdapter runs, so setFootDiver must be
     * called before them to have any effect; defaults to adding the footer.
     */
    private boolean showFootDiver = true;
    private TextView tv_addMore;

    public ScrollSheetView(Context context) {
        super(context);
        initView(context);
    }

    public ScrollSheetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScrollSheetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_scroll_sheet, this, true);
        ll_leftTitle = (LinearLayout) findViewById(R.id.ll_leftTitle);
        ll_rightTitle = (LinearLayout) findViewById(R.id.ll_rightTitle);
        lv_left = (MyListView) findViewById(R.id.lv_left);
        lv_right = (MyListView) findViewById(R.id.lv_right);
        sv_title = (SyncHorizontalScrollView) findViewById(R.id.sv_title);
        sv_sheet = (SyncHorizontalScrollView) findViewById(R.id.sv_sheet);
        tv_addMore = (TextView) findViewById(R.id.tv_addMore);
        // Each of the two scroll views receives the other through setScrollView, so the link
        // between the header strip and the body is set up in both directions.
        sv_title.setScrollView(sv_sheet);
        sv_sheet.setScrollView(sv_title);
    }

    public LinearLayout getLl_leftTitle() {
        return ll_leftTitle;
    }

    public LinearLayout getLl_rightTitle() {
        return ll_rightTitle;
    }

    public MyListView getLv_left() {
        return lv_left;
    }

    public MyListView getLv_right() {
        return lv_right;
    }

    public SyncHorizontalScrollView getSv_title() {
        return sv_title;
    }

    public SyncHorizontalScrollView getSv_sheet() {
        return sv_sheet;
    }

    public void setLeftAdapter(BaseAdapter adapter) {
        if (showFootDiver) {
            // An empty footer view plus footer dividers makes the list draw a divider under its
            // last row; the footer is added before setAdapter, the order older ListView versions
            // require. Each call adds one more empty footer.
            lv_left.addFooterView(new View(getContext()));
            lv_left.setFooterDividersEnabled(true);
        }
        lv_left.setAdapter(adapter);
    }

    public void setRightAdapter(BaseAdapter adapter) {
        if (showFootDiver) {
            lv_right.addFooterView(new View(getContext()));
            lv_right.setFooterDividersEnabled(true);
        }
        lv_right.setAdapter(adapter);
    }

    public void setLeftTitle(View v) {
        if(ll_leftTitle.getChildCount() != 0) {
            ll_leftTitle.removeAllViews();
        }
        ll_leftTitle.addView(v);

        // Measuring the new header with UNSPECIFIED specs gives its natural width with no parent
        // limit. That width is copied onto lv_left so the fixed column is exactly as wide as its
        // header; a header that measures 240 px makes lv_left 240 px wide.
        int w = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        ViewGroup.LayoutParams layoutParams = lv_left.getLayoutParams();
        layoutParams.width = v.getMeasuredWidth();
        lv_left.setLayoutParams(layoutParams);
    }

    public void setRightTitle(View v) {
        if(ll_rightTitle.getChildCount() != 0) {
            ll_rightTitle.removeAllViews();
        }
        // Unlike the left side, no width is copied here, so the right header's width is left to
        // the layout.
        ll_rightTitle.addView(v);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden load-more view takes no space under the table.
     */
    public void setLoadMoreViewVisiable(boolean visiable) {
        if (visiable) {
            tv_addMore.setVisibility(VISIBLE);
        } else {
            tv_addMore.setVisibility(GONE);
        }
    }

    public void setFootViewStr(String content) {
        tv_addMore.setText(content);
    }

    public View getLoadMoreView() {
        return tv_addMore;
    }

    public void setFootDiver(boolean showFootDiver) {
        this.showFootDiver = showFootDiver;
    }
}
