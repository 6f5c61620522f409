/*
 * Stand-in for the WaterDrop badge view (com.dk.view.drop), which no registry serves: a red round
 * badge whose TextView, child 0, shows the count. It does not do the library's drag-to-dismiss.
 */
package com.dk.view.drop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WaterDrop extends RelativeLayout {

    private final TextView text;

    public WaterDrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable drop = new GradientDrawable();
        drop.setShape(GradientDrawable.OVAL);
        drop.setColor(Color.RED);
        text = new TextView(context);
        text.setBackground(drop);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String count) {
        text.setText(count);
    }

    public void setTextSize(float size) {
        text.setTextSize(size);
    }
}
