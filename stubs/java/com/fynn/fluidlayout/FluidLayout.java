/*
 * Stand-in for FluidLayout (com.fynn.fluidlayout), which no registry serves: lays its children out
 * left to right in rows, starting a new row where the next child no longer fits, and aligns each
 * child in its row by the vertical part of the gravity.
 */
package com.fynn.fluidlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class FluidLayout extends ViewGroup {

    private int gravity = Gravity.TOP;

    public FluidLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    private static int width(View child) {
        MarginLayoutParams p = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
    }

    private static int height(View child) {
        MarginLayoutParams p = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredHeight() + p.topMargin + p.bottomMargin;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int room = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);
            if (x > 0 && x + width(child) > room) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += width(child);
            rowHeight = Math.max(rowHeight, height(child));
            width = Math.max(width, x);
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize(height + rowHeight + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int room = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int start = 0;
        while (start < getChildCount()) {
            int end = start, x = 0, rowHeight = 0;
            for (; end < getChildCount(); end++) {
                View child = getChildAt(end);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                if (x > 0 && x + width(child) > room) {
                    break;
                }
                x += width(child);
                rowHeight = Math.max(rowHeight, height(child));
            }
            int left = getPaddingLeft();
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams p = (MarginLayoutParams) child.getLayoutParams();
                int space = rowHeight - height(child);
                int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                int y = top + p.topMargin + (vertical == Gravity.BOTTOM ? space : vertical == Gravity.CENTER_VERTICAL ? space / 2 : 0);
                child.layout(left + p.leftMargin, y, left + p.leftMargin + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                left += width(child);
            }
            top += rowHeight;
            start = end;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
