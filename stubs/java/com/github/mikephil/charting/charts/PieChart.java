/*
 * Stand-in for MPAndroidChart's PieChart, which no registry serves. A chart is a renderer: this
 * plain view draws nothing; layouts inflate it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PieChart extends View {

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
