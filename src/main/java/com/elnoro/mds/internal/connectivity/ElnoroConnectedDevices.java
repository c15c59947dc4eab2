/*
 * A process-wide map, keyed by MAC, of the devices whose BLE link is up. The package-private add
 * and remove are called from BleManager's link callbacks, and getConnectedRxDevice returns null
 * for any MAC that is not in the map.
 */
package com.elnoro.mds.internal.connectivity;

import com.polidea.rxandroidble2.RxBleDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The devices whose BLE link is up, by MAC address.
 */
public class ElnoroConnectedDevices {
    private static final Map<String, RxBleDevice> CONNECTED = new ConcurrentHashMap<>();

    static void add(RxBleDevice device) {
        CONNECTED.put(device.getMacAddress(), device);
    }

    static void remove(String mac) {
        CONNECTED.remove(mac);
    }

    /**
     * A snapshot of the keys; links added or dropped after this call do not change the returned
     * array.
     */
    static String[] getConnectedMacs() {
        return CONNECTED.keySet().toArray(new String[0]);
    }

    public static RxBleDevice getConnectedRxDevice(String mac) {
        return CONNECTED.get(mac);
    }
}
