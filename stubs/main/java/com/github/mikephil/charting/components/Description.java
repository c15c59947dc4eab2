package com.github.mikephil.charting.components;

/**
 * Replacement for MPAndroidChart (not served by any registry here): the chart's description text.
 */
public class Description {
    /**
     * Empty by default; MPAndroidChart's default text is "Description Label".
     */
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
