package com.github.mikephil.charting.manage;

import com.github.mikephil.charting.charts.BarChart;

import java.util.List;

/**
 * Fills a bar chart. The chart (a stand-in that draws nothing) carries its bars as its content
 * description, "label value" per bar.
 */
public class BarChartManager {

    public static void initBarChart(BarChart barChart) {
        barChart.setContentDescription("");
    }

    public static void showBarChart(BarChart barChart, List<String> xValues, List<Float> yValues, int color, boolean showValues) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < xValues.size() && i < yValues.size(); i++) {
            if (builder.length() != 0) {
                builder.append('\n');
            }
            builder.append(xValues.get(i));
            if (showValues) {
                builder.append(' ').append(yValues.get(i));
            }
        }
        barChart.setContentDescription(builder.toString());
        barChart.invalidate();
    }
}
