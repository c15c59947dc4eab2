package com.selrozo.komposti;

import com.elnoro.mds.Logger;

/**
 * Java side of a native BLE layer. The native methods do the work, and the public methods mostly
 * log and forward to them.
 */
public class NGBLEWrapper {
    static final String TAG = "NGBLEWrapper";

    public enum DebugLevel {
        LOG_LEVEL_TRACE,
        LOG_LEVEL_DEBUG,
        LOG_LEVEL_INFO,
        LOG_LEVEL_SUCCESS,
        LOG_LEVEL_ERROR
    }

    private NGBLEDelegate delegate;
    private Long mNGBLE;


    public NGBLEWrapper() {
        // Null marks the wrapper as having no native instance. close() restores this state, so
        // calling it repeatedly is harmless.
        this.mNGBLE = null;
    }

    /**
     * Garbage collection closes the wrapper if the owner forgot to. Any exception from
     * super.finalize is swallowed so collection continues.
     */
    @Override
    protected void finalize() {
        Logger.d(TAG, "finalize() called");
        close();
        try {
            super.finalize();
        } catch (Throwable ignored) {
        }
    }

    public void close() {
        Logger.d(TAG, "close() called");
        this.mNGBLE = null;
    }

    public void dispose() {
        Logger.d(TAG, "dispose() called");
        close();
    }

    public void setDebugLevel(DebugLevel level) {
        // Maps levels to native values 0 to 4 in declaration order. Any unlisted level is treated
        // as the most restrictive, ERROR.
        switch (level) {
            case LOG_LEVEL_TRACE:
                setDebugLevelImpl(0);
                break;
            case LOG_LEVEL_DEBUG:
                setDebugLevelImpl(1);
                break;
            case LOG_LEVEL_INFO:
                setDebugLevelImpl(2);
                break;
            case LOG_LEVEL_SUCCESS:
                setDebugLevelImpl(3);
                break;
            case LOG_LEVEL_ERROR:
            default:
                setDebugLevelImpl(4);
                break;
        }
    }


    private native void setDebugLevelImpl(int level);
    private native void wbSetDelegate(final Object delegate);
    private native void wbSendCompleted(final long ref, final boolean success);
    private native void wbDataReceived(final String deviceId, final byte[] bytes, final int messageId);
    private native void wbConnectCompleted(final String deviceId, final boolean success);
    private native void wbDisconnectCompleted(final String deviceId, final boolean success);
    private native void wbBypassConnect(final String deviceId);
    private native void wbBypassDisconnect(final String deviceId);


    public void setDelegate(NGBLEDelegate delegate) {
        // The delegate is kept in a field as well as passed to native code, which keeps it
        // reachable from Java while native callbacks can still use it.
        this.delegate = delegate;
        Logger.d(TAG, "Calling wbSetDelegate(delegate)");
        wbSetDelegate(delegate);
    }

    public void startService() {
        // Only logs. No native call is made here.
        Logger.d(TAG, "Calling connectWb(). ");
    }

    /**
     * Use to inform about a completed delegate  call/response.
     * It will complete the operation referenced by the ref.
     *
     * @param ref     An identification from the Pool::queue command.
     * @param success True if it was completed, false otherwise.
     */
    public void sendCompleted(long ref, boolean success) {
        // The log shows only the low 32 bits of ref. The full long is still passed on to native
        // code.
        Logger.d(TAG, "sendCompleted: calling wbSendCompleted(" + Long.toHexString(ref & 0xffffffffL) + ", " + success + ")");

        wbSendCompleted(ref, success);
    }

    /**
     * Use to inform NGBLE that data has been received over BLE.
     * if deviceId is "" (empty string), matchId shall contain the service id being sent
     *
     * @param deviceId the identification of the source
     * @param data     the data being sent
     * @param matchId  to be used with "whiteboard" subscriptions
     */
    public void dataReceived(String deviceId, byte[] data, int matchId) {
        wbDataReceived(deviceId, data, matchId);
    }

    /**
     * Use to inform NGBLE about connection result.
     *
     * @param deviceId  the device identifier
     * @param connected true if connection was established, false otherwise
     */
    public void connectCompleted(String deviceId, boolean connected) {
        wbConnectCompleted(deviceId, connected);
    }

    /**
     * Use to inform NGBLE about disconnection.
     *
     * @param deviceId     the device identifier
     * @param disconnected true if device was disconnected, otherwise false
     */
    public void disconnectCompleted(String deviceId, boolean disconnected) {
        wbDisconnectCompleted(deviceId, disconnected);
    }

    /**
     * Use to initiate a connection request through Whiteboard subscription.
     * This will call deviceConnect callback.
     * <p>
     * After receiving a deviceConnect callback, the device address must be delivered to NGBLE using
     * connectCompleted call. During Whiteboard connecting the given wbAddress must equal to deviceAddress+
     */
    public void bypassConnect(String wbAddress) {
        wbBypassConnect(wbAddress);
    }

    /**
     * Use to initiate a disconnection request through Whiteboard subscription.
     * This will call deviceDisconnect callback.
     * <p>
     * After receiving a deviceDisconnect callback, disconnectCompleted call must be called to inform
     * about disconnection.
     */
    public void bypassDisconnect(String wbAddress) {
        wbBypassDisconnect(wbAddress);
    }

}
