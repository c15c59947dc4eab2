/*
 * Links the application to an NGBLEWrapper created once per BLEWrapper and kept for its lifetime.
 * setDelegate installs an adapter whose callbacks each forward to the given delegate and return
 * its result. The completion, data and bypass methods pass events the other way into the wrapped
 * object unchanged. Two small holders carry a serial string and a list of device strings.
 */
package com.elnoro.mds;

import com.selrozo.komposti.NGBLEDelegate;
import com.selrozo.komposti.NGBLEWrapper;

public class BLEWrapper {

    private final NGBLEWrapper ngbleWrapper;

    public BLEWrapper() {
        this.ngbleWrapper = new NGBLEWrapper();
    }

    /**
     * Each call builds a new adapter that captures this delegate; a null delegate fails only when
     * a callback runs, with a NullPointerException.
     */
    public void setDelegate(BLEDelegate delegate) {
        ngbleWrapper.setDelegate(new NGBLEDelegate() {
            @Override
            public boolean connectCb(String address) {
                return delegate.connectCb(address);
            }

            @Override
            public boolean cancelConnectCb(String address) {
                return delegate.cancelConnectCb(address);
            }

            @Override
            public boolean disconnectCb(String address) {
                return delegate.disconnectCb(address);
            }

            @Override
            public boolean sendCb(String address, byte[] data, int length, long taskId) {
                // Array, length and task id pass through untouched; nothing here copies data or
                // checks length against data.length.
                return delegate.sendCb(address, data, length, taskId);
            }

            @Override
            public boolean cancelSendCb(long taskId) {
                return delegate.cancelSendCb(taskId);
            }

            @Override
            public Object deviceToWhiteboardCb(int deviceId) {
                return delegate.deviceToWhiteboardCb(deviceId);
            }

            @Override
            public int whiteboardToDevice(String serial) {
                return delegate.whiteboardToDevice(serial);
            }

            @Override
            public Object getConnectedBleDevicesCb() {
                return delegate.getConnectedBleDevicesCb();
            }
        });
    }

    public void startService() {
        ngbleWrapper.startService();
    }

    /**
     * This and the methods below return nothing, so any failure shows up only as an exception
     * thrown by the wrapped object.
     */
    public void sendCompleted(long taskId, boolean isSuccess) {
        ngbleWrapper.sendCompleted(taskId, isSuccess);
    }

    public void dataReceived(String macAddr, byte[] data, int length) {
        ngbleWrapper.dataReceived(macAddr, data, length);
    }

    public void connectCompleted(String macAddr, boolean isSuccess) {
        ngbleWrapper.connectCompleted(macAddr, isSuccess);
    }

    public void disconnectCompleted(String macAddr, boolean isSuccess) {
        ngbleWrapper.disconnectCompleted(macAddr, isSuccess);
    }

    public void bypassConnect(String macAddr) {
        ngbleWrapper.bypassConnect(macAddr);
    }

    public void bypassDisconnect(String macAddr) {
        ngbleWrapper.bypassDisconnect(macAddr);
    }
    
	public static class WbAddress {
        public final String wbAddress;

        public WbAddress(String serial) {
            this.wbAddress = serial;
        }
    }

    public static class ConnectedDevices {
        public final String[] connectedDevices;

        public ConnectedDevices(String[] connectedDevices) {
            // Null becomes an empty array, so readers can loop without a null check; a non-null
            // array is kept by reference, so later caller changes show through.
            if(connectedDevices==null) {
                connectedDevices = new String[]{};
            }
            this.connectedDevices = connectedDevices;
        }
    }
}
