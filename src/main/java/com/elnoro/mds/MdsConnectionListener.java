package com.elnoro.mds;

/**
 * Callbacks of {@link Mds#connect(String, MdsConnectionListener)}.
 */
public interface MdsConnectionListener {

    /**
     * The BLE link to the device is up; MDS connection is still being made.
     * @param macAddress BLE address
     */
    void onConnect(String macAddress);

    /**
     * The device is connected to MDS and ready for requests.
     * @param macAddress BLE address
     * @param serial device serial, the first part of its resource paths
     */
    void onConnectionComplete(String macAddress, String serial);

    /**
     * The connection failed.
     */
    void onError(MdsException error);

    /**
     * The device was disconnected.
     * @param macAddress BLE address
     */
    void onDisconnect(String macAddress);
}
