package com.elnoro.mds;

import com.selrozo.komposti.NGBLEDelegate;

/**
 * The Java side of the native BLE layer, set with BLEWrapper.setDelegate: the native layer asks it
 * to connect, disconnect and send. The callbacks are those of NGBLEDelegate.
 */
public interface BLEDelegate extends NGBLEDelegate {
}
