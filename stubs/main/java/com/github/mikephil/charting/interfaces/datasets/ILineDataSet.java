package com.github.mikephil.charting.interfaces.datasets;

/**
 * Replacement for MPAndroidChart (not served by any registry here): the data set calls that
 * TabSensors makes through the interface.
 */
public interface ILineDataSet {
    int getEntryCount();

    boolean removeFirst();
}
