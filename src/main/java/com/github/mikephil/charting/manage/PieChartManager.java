package com.github.mikephil.charting.manage;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.manage.model.ChartValueModel;

import java.util.List;

/**
 * Fills a pie chart. The chart (a stand-in that draws nothing) carries its slices as its content
 * description, "name value" per slice.
 */
public class PieChartManager {

    public static void initPieChart(PieChart pieChart) {
        pieChart.setContentDescription("");
    }

    public static void showPieChart(PieChart pieChart, List<ChartValueModel> values) {
        StringBuilder builder = new StringBuilder();
        for (ChartValueModel model : values) {
            if (builder.length() != 0) {
                builder.append('\n');
            }
            builder.append(model.getName()).append(' ').append(model.getValue());
        }
        pieChart.setContentDescription(builder.toString());
        pieChart.invalidate();
    }
}
