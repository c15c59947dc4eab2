package com.selrozo.komposti;

/**
 * Callbacks of the native BLE layer, set with NGBLEWrapper.setDelegate: the native layer asks it
 * to connect, disconnect and send.
 */
public interface NGBLEDelegate {
    /**
     * Each boolean result tells the native layer whether the request was taken on.
     */
    boolean connectCb(String address);

    boolean cancelConnectCb(String address);

    boolean disconnectCb(String address);

    boolean sendCb(String address, byte[] data, int length, long taskId);

    boolean cancelSendCb(long taskId);

    Object deviceToWhiteboardCb(int deviceId);

    int whiteboardToDevice(String serial);

    Object getConnectedBleDevicesCb();
}
