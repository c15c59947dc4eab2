/*
 * Keeps one RxAndroidBle connection subscription per MAC address and reports each link change
 * three ways: to the registered monitors, to ElnoroConnectedDevices, and to the native BLE layer
 * through BLEWrapper's connectCompleted and disconnectCompleted. connect stores the subscription
 * in connections. Its success branch records the device and reports success. Its error branch
 * either reports a failed connect or, if the link had come up, runs linkDown. The native layer
 * drives the same paths through connectCb, cancelConnectCb and disconnectCb. The BLEWrapper is
 * built lazily on first use, with this singleton as its delegate.
 */
package com.elnoro.mds.internal.connectivity;

import android.content.Context;
import android.util.Log;

import com.elnoro.mds.BLEDelegate;
import com.elnoro.mds.BLEWrapper;
import com.elnoro.mds.LegacyHandlerInterface;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

/**
 * Owns the BLE links: connects with RxAndroidBle, tells its monitors, ElnoroConnectedDevices and
 * the native BLE layer (connectCompleted / disconnectCompleted), and is that layer's delegate.
 */
public enum BleManager implements BLEDelegate {
    /**
     * The single enum constant gives one shared instance, so connection state and the native
     * layer's delegate are the same for all callers.
     */
    INSTANCE;

    private static final String TAG = "BleManager";

    /**
     * Hears the BLE link of every device.
     */
    public interface IBleConnectionMonitor {
        void onDisconnect(String mac);

        void onConnectError(String mac, Throwable throwable);

        void onConnect(RxBleDevice rxBleDevice);
    }

    /**
     * CopyOnWriteArrayList lets the callbacks iterate over the monitors while another thread adds
     * or removes one, without a ConcurrentModificationException.
     */
    private final List<IBleConnectionMonitor> monitors = new CopyOnWriteArrayList<>();
    /**
     * Holds one live connection subscription per MAC. A key present here means a connect is in
     * progress or the link is up, which makes a second connect for that MAC return early.
     */
    private final Map<String, Disposable> connections = new ConcurrentHashMap<>();
    private BLEWrapper bleWrapper;
    private RxBleClient rxBleClient;
    /**
     * Application context kept from the first connect. Until it is set, connectCb returns false
     * because it has no context to connect with.
     */
    private Context context;
    private LegacyHandlerInterface legacyHandler;

    public void addBleConnectionMonitorListener(IBleConnectionMonitor monitor) {
        monitors.add(monitor);
    }

    public void removeBleConnectionMonitorListener(IBleConnectionMonitor monitor) {
        monitors.remove(monitor);
    }

    public void setLegacyHandler(LegacyHandlerInterface legacyHandler) {
        this.legacyHandler = legacyHandler;
    }

    /**
     * Synchronized so that concurrent first callers create only one BLEWrapper. The delegate is
     * set before startService, so it is already in place when the service starts.
     */
    private synchronized BLEWrapper bleWrapper() {
        if (bleWrapper == null) {
            bleWrapper = new BLEWrapper();
            bleWrapper.setDelegate(this);
            bleWrapper.startService();
        }
        return bleWrapper;
    }

    /**
     * Only the first call's context is used, and only to build the RxBleClient; contexts passed on
     * later calls are ignored.
     */
    public synchronized void connect(final String mac, Context context) {
        if (rxBleClient == null) {
            this.context = context.getApplicationContext();
            rxBleClient = RxBleClient.create(this.context);
        }
        // Already connecting or connected: returning here keeps the map from holding two
        // subscriptions for one MAC.
        if (connections.containsKey(mac)) {
            return;
        }
        final RxBleDevice device = rxBleClient.getBleDevice(mac);
        // A one-element array so the lambdas can set and read the flag. It tells the error branch
        // whether the link was ever up.
        final boolean[] linked = {false};
        // establishConnection(false) asks for a direct connect, not auto-connect. The subscription
        // lasts as long as the link, and its error branch runs both for a failed connect and for a
        // dropped link.
        Disposable connection = device.establishConnection(false).subscribe(
                rxBleConnection -> {
                    Log.i(TAG, "connected " + mac);
                    linked[0] = true;
                    ElnoroConnectedDevices.add(device);
                    for (IBleConnectionMonitor monitor : monitors) {
                        monitor.onConnect(device);
                    }
                    // The native layer hears of the link only after the device is in
                    // ElnoroConnectedDevices and every monitor has been told.
                    bleWrapper().connectCompleted(mac, true);
                },
                throwable -> {
                    Log.e(TAG, "connection of " + mac + " ended: " + throwable);
                    // Removed first so that a later connect for the same MAC can start a new
                    // subscription.
                    connections.remove(mac);
                    if (linked[0]) {
                        // The link had come up, so this is a drop: the connected state is undone
                        // the same way a disconnect undoes it.
                        linkDown(mac);
                    } else {
                        bleWrapper().connectCompleted(mac, false);
                        for (IBleConnectionMonitor monitor : monitors) {
                            monitor.onConnectError(mac, throwable);
                        }
                    }
                });
        // Stored so that disconnect can dispose it and so that repeated connects for this MAC
        // return early.
        connections.put(mac, connection);
    }

    /**
     * Not synchronized. The map's remove is atomic, so only one caller gets the Disposable and
     * runs linkDown. For an unknown or already removed MAC nothing happens.
     */
    public void disconnect(String mac) {
        Disposable connection = connections.remove(mac);
        if (connection != null) {
            // An Rx subscription does not call its error handler once disposed, so the disconnect
            // is reported by the linkDown call here instead.
            connection.dispose();
            linkDown(mac);
        }
    }

    private void linkDown(String mac) {
        ElnoroConnectedDevices.remove(mac);
        bleWrapper().disconnectCompleted(mac, true);
        for (IBleConnectionMonitor monitor : monitors) {
            monitor.onDisconnect(mac);
        }
    }

    /**
     * Called by the native layer. The true result means the connect was started, not that it
     * succeeded; the outcome arrives later through connectCompleted.
     */
    @Override
    public boolean connectCb(String address) {
        if (context == null) {
            return false;
        }
        connect(address, context);
        return true;
    }

    /**
     * A pending connect is cancelled the same way a live link is dropped, so the native layer gets
     * disconnectCompleted(mac, true) for it too.
     */
    @Override
    public boolean cancelConnectCb(String address) {
        disconnect(address);
        return true;
    }

    @Override
    public boolean disconnectCb(String address) {
        disconnect(address);
        return true;
    }

    @Override
    public boolean sendCb(String address, byte[] data, int length, long taskId) {
        return false;
    }

    @Override
    public boolean cancelSendCb(long taskId) {
        return false;
    }

    @Override
    public Object deviceToWhiteboardCb(int deviceId) {
        return null;
    }

    @Override
    public int whiteboardToDevice(String serial) {
        return -1;
    }

    /**
     * Built from the MACs whose link is up at this moment, read from ElnoroConnectedDevices.
     */
    @Override
    public Object getConnectedBleDevicesCb() {
        return new BLEWrapper.ConnectedDevices(ElnoroConnectedDevices.getConnectedMacs());
    }
}
