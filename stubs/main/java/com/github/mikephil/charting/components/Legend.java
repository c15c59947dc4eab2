package com.github.mikephil.charting.components;

/**
 * Replacement for MPAndroidChart (not served by any registry here): the legend's settings; the
 * chart draws each data set's label in its colour, one under another, at the given text size.
 */
public class Legend {
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    private float textSize = 10f;

    public void setTextSize(float size) {
        // Not clamped; MPAndroidChart keeps the size within 6 to 24.
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }
}
