/*
 * Stand-in for sdlv (com.yydcdut.sdlv), which no registry serves: a ListView whose rows show
 * their menu buttons when swiped sideways (to the left: the buttons of direction -1; to the right:
 * those of direction 1), in a popup over that end of the row. A tap on a button closes it and
 * tells the listener the row, the button's index on its side and the direction. The swiped row
 * itself does not slide, and rows cannot be dragged to a new place.
 */
package com.yydcdut.sdlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SlideAndDragListView extends ListView {

    public interface OnMenuItemClickListener {
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    private final int slop;
    private Menu menu;
    private OnMenuItemClickListener listener;
    private float downX;
    private float downY;
    private int downPosition;
    private boolean swiping;

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        float dx = e.getX() - downX;
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = e.getX();
            downY = e.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                // The row under the finger must not take this gesture for a click or a scroll.
                swiping = true;
                MotionEvent cancel = MotionEvent.obtain(e);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
            break;
        case MotionEvent.ACTION_UP:
            if (swiping) {
                showMenu(downPosition, dx < 0 ? -1 : 1);
            }
            break;
        default:
            break;
        }
        return swiping || super.dispatchTouchEvent(e);
    }

    private void showMenu(final int position, final int direction) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || menu == null) {
            return;
        }
        LinearLayout buttons = new LinearLayout(getContext());
        final PopupWindow popup = new PopupWindow(buttons, 0, row.getHeight(), true);
        int width = 0;
        for (MenuItem item : menu.items) {
            if (item.direction != direction) {
                continue;
            }
            final int index = buttons.getChildCount();
            TextView button = new TextView(getContext());
            button.setText(item.text);
            button.setTextColor(item.textColor);
            button.setTextSize(item.textSize);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.background);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    if (listener != null) {
                        listener.onMenuItemClick(v, position, index, direction);
                    }
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(item.width, row.getHeight()));
            width += item.width;
        }
        if (width > 0) {
            popup.setWidth(width);
            popup.showAsDropDown(row, direction < 0 ? row.getWidth() - width : 0, -row.getHeight());
        }
    }
}
