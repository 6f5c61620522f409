package com.github.mikephil.charting.manage.model;

/**
 * One slice of a pie chart: its name and value.
 */
public class ChartValueModel {
    private String name;
    private float value;

    public ChartValueModel(String name, float value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public float getValue() {
        return value;
    }
}
