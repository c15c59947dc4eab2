package com.github.mikephil.charting.components;

/**
 * Replacement for MPAndroidChart (not served by any registry here): an axis with a fixed range.
 */
public class YAxis {
    public enum AxisDependency { LEFT, RIGHT }

    /**
     * Fixed at -1..1 until set; MPAndroidChart fits an unset range to the data.
     */
    private float axisMinimum = -1f;
    private float axisMaximum = 1f;

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }
}
