/*
 * Stand-in for MPAndroidChart's BarChart, which no registry serves. A chart is a renderer: this
 * plain view draws nothing; layouts inflate it and the code clears it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BarChart extends View {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        invalidate();
    }
}
