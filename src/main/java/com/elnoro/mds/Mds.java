package com.elnoro.mds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnoro.mds.internal.connectivity.BleManager;
import com.elnoro.mds.internal.connectivity.ElnoroConnectedDevices;
import com.elnoro.mds.internal.operation.MdsOperationHandler;
import com.elnoro.mds.internal.workqueue.WorkQueueImpl;
import com.polidea.rxandroidble2.RxBleDevice;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MDS enables you build advanced methods for receiving and configuring Elnoro sensor measurement data.
 * Mds is the entry point to the MDS API.
 * Use Mds.Builder for creating a Mds instance.
 */
public final class Mds {
    private static final String INVALID_JSON_EXCEPTION_MESSAGE = "Contract not valid JSON '%s'";
    /**
     * static resource for obtaining connected devices list
     */
    public static final String URI_CONNECTEDDEVICES = "selrozo://MDS/ConnectedDevices";
    public static final String URI_EVENTLISTENER = "selrozo://MDS/EventListener";
    private static final String LOG_TAG = Mds.class.getSimpleName();

    private final MdsOperationHandler mdsOperationHandler;
    private final Config config;
    private final Context context;

    private HashMap<String, MdsConnectionListener> macToConnListenerMap = new HashMap<>();
    private HashMap<String, BleManager.IBleConnectionMonitor> macToBleConnMonitorMap = new HashMap<>();
    private HashMap<String, Boolean> macToDisconnectCalled = new HashMap<>();

    /**
     * A null config or a null log level leaves the native log level unchanged.
     */
    private Mds(MdsOperationHandler mdsOperationHandler, Config config, Context context) {
        this.mdsOperationHandler = mdsOperationHandler;
        this.config = config;
        this.context = context;
        if (config != null && config.logLevel != null) {
            Logger.setLogLevel(config.logLevel);
        }
    }

    /**
     * Subscribes to connected-device events only once per instance; later connect calls reuse this
     * listener and subscription.
     */
    private void ensureMdsConnectionSubscription() {
        if (mdsConnectionListener == null) {

            mdsConnectionListener = new MdsNotificationListener() {
                @Override
                public void onNotification(String s) {
                    Log.d(LOG_TAG, "mdsConnectionListener onNotification: " + s);
                    try {

                        JSONObject jObj = new JSONObject(s);
                        // POST on ConnectedDevices means a device was added and DEL means it was
                        // removed; any other method is only logged.
                        final boolean connected = "POST".equals(jObj.getString("Method"));
                        final boolean disconnected = "DEL".equals(jObj.getString("Method"));
                        final int status = jObj.getJSONObject("Response").getInt("Status");
                        final JSONObject body = jObj.getJSONObject("Body");
                        final String serial = body.getString("Serial");

                        Log.v(LOG_TAG, " - connected: " + connected);
                        Log.v(LOG_TAG, " - disconnected: " + disconnected);
                        Log.v(LOG_TAG, " - status: " + status);
                        Log.v(LOG_TAG, " - serial: " + serial);

                        if (connected) {
                            JSONObject deviceInfo = body.getJSONObject("DeviceInfo");
                            // Only the first addressInfo entry named BLE, ignoring case, is used.
                            // Without one the notification is dropped and no onConnectionComplete
                            // fires.
                            JSONObject bleAddressInfo = null;
                            try {
                                JSONArray addressInfoJsonArray = deviceInfo.getJSONArray("addressInfo");
                                for (int i = 0; i < addressInfoJsonArray.length(); i++) {
                                    JSONObject tempObject = addressInfoJsonArray.getJSONObject(i);
                                    if ("BLE".equalsIgnoreCase(tempObject.getString("name"))) {
                                        bleAddressInfo = tempObject;
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                // If something fails, we don't know the BLE MAC address
                            }
                            if (bleAddressInfo == null) {
                                Log.e(LOG_TAG, "No ble connection");
                                return;
                            }
                            // The address is reported with dashes, but the connection maps key on
                            // colon-separated MAC strings, so it is rewritten before lookup.
                            String bleMacAddress = bleAddressInfo.getString("address").replace('-', ':');
                            Log.v(LOG_TAG, " - bleMacAddress: " + bleMacAddress);

                            RxBleDevice rxBleDevice = ElnoroConnectedDevices.getConnectedRxDevice(bleMacAddress);
                            // Completion fires only for devices that BLE connected through
                            // connect(), whose listener was stored in onConnect.
                            if (rxBleDevice == null || !macToConnListenerMap.containsKey(bleMacAddress)) {
                                Log.e(LOG_TAG, "BleDevice not among connected devices: " + bleMacAddress);
                                return;
                            }

                            String connectedMac = rxBleDevice.getMacAddress();
                            MdsConnectionListener connectionListener = macToConnListenerMap.get(rxBleDevice.getMacAddress());
                            if (connectionListener != null) {
                                connectionListener.onConnectionComplete(connectedMac, serial);
                            }
                        } else if (disconnected) {
                            Log.i(LOG_TAG, "MDS connection has beed deleted for device: " + serial);
                        }
                    } catch (JSONException e) {
                        Log.e(LOG_TAG, "Error parsing connection notification: ", e);
                        return;
                    }
                }

                @Override
                public void onError(MdsException e) {
                    Log.e(LOG_TAG, "mdsConnectionListener onError: " + e);
                }
            };

            mdsConnectionSubscription = subscribe(URI_EVENTLISTENER,
                    "{\"Uri\":\"" + URI_CONNECTEDDEVICES + "\"}",
                    mdsConnectionListener);
        }
    }

    private MdsNotificationListener mdsConnectionListener;
    private MdsSubscription mdsConnectionSubscription;

    /**
     * Method for connecting BLE device
     * @param mac BLE address
     * @param callback {@link MdsConnectionListener}
     *
     * Method.POST uri: selrozo://MDS/EventListener body:
     * Contract:
     * {
     * "Uri":	"selrozo://MDS/ConnectedDevices"
     * }
     * To receive notifications when devices connect.
     * Response code 200 is followed by notifications to register for these events.
     *
     */
    public void connect(final String mac, final MdsConnectionListener callback) {
        Log.i(LOG_TAG, "Connecting to BLE device: " + mac);
        Log.i(LOG_TAG, callback == null ? "MdsConnectionListener null" : "MdsConnectionListener exists");

        ensureMdsConnectionSubscription();

        BleManager.IBleConnectionMonitor bleConnectionMonitor = new BleManager.IBleConnectionMonitor() {

            @Override
            public void onDisconnect(String mac) {
                // The listener is dropped only after an explicit disconnect(); an unexpected link
                // loss keeps it, so a reconnect still reaches the same callback.
                if ( macToDisconnectCalled.containsKey(mac) ) {
                    macToConnListenerMap.remove(mac);
                    macToDisconnectCalled.remove(mac);
                }
                if (callback != null) {
                    callback.onDisconnect(mac);
                }
            }

            @Override
            public void onConnectError(String mac, Throwable throwable) {
                macToConnListenerMap.remove(mac);
                if (callback != null) {
                    callback.onError(new MdsException(throwable));
                }
            }

            @Override
            public void onConnect(RxBleDevice rxBleDevice) {
                // The map is keyed by the device's own MAC, which is what later lookups in the
                // event listener use.
                macToConnListenerMap.put(rxBleDevice.getMacAddress(), callback);
                if (callback != null) {
                    callback.onConnect(rxBleDevice.getMacAddress());
                }
            }
        };

        removeConnectionMonitorForDevice(mac); // If this method is called twice for the same device, this makes sure we don't get double callbacks
        macToBleConnMonitorMap.put(mac, bleConnectionMonitor);
        BleManager.INSTANCE.addBleConnectionMonitorListener(bleConnectionMonitor);
        BleManager.INSTANCE.connect(mac, context);
    }

    /**
     * Method for disconnecting BLE device
     * @param mac BLE address
     */
    public void disconnect(String mac) {
        Log.i(LOG_TAG, "Disconnect BLE device: " + mac);
        // Marked before disconnecting so onDisconnect can tell a requested disconnect from a
        // dropped link.
        macToDisconnectCalled.put(mac, true);
        BleManager.INSTANCE.disconnect(mac);
        // Removed after the disconnect request; the monitor may already be gone before BleManager
        // reports the disconnect.
        removeConnectionMonitorForDevice(mac);
    }

    /**
     * Method for getting information from a MDS resource
     * @param uri Resource path, eg. "selrozo://somewhere/red" or MDS.URI_CONNECTEDDEVICES;
     * @param contract Contract data as JSON string, for example in Simba samples 'contract.json'
     * @param mdsResponseListener {@link MdsResponseListener}
     *
     * Method.GET uri: selrozo://MDS/ConnectedDevices
     * Response contract:
     * {
     * "Connections": [
     *	{
     *	"Serial": String
     *	}
     * ]
     *	}
     * Response codes:
     * 200 (OK)
     * 500 (Internal server error) - Array of connected devices as empty.
     */
    public void get(String uri, String contract, final MdsResponseListener mdsResponseListener) {
        Log.d(LOG_TAG, String.format(Locale.getDefault(), "Mds get() uri: %s contract: %s", uri, contract));

        validateJson(contract);
        mdsOperationHandler.get(uri, contract, mdsResponseListener);
    }

    /**
     * Method for replacing existing configurations
     * @param uri Resource path, eg. "selrozo://somewhere/red" or MDS.URI_CONNECTEDDEVICES
     * @param contract Contract data as JSON string, for example in Simba samples 'contract.json'
     * @param mdsResponseListener {@link MdsResponseListener}
     */
    public void put(String uri, String contract, final MdsResponseListener mdsResponseListener) {
        Log.d(LOG_TAG, String.format(Locale.getDefault(), "Mds put() uri: %s contract: %s", uri, contract));

        validateJson(contract);
        mdsOperationHandler.put(uri, contract, mdsResponseListener);
    }

    /**
     * Method for adding new configurations or executing commands
     * @param uri Resource path, eg. "selrozo://somewhere/red" or MDS.URI_CONNECTEDDEVICES
     * @param contract Contract data as JSON string, for example in Simba samples 'contract.json'
     * @param mdsResponseListener {@link MdsResponseListener}
     *
     * Method.POST uri: selrozo://{Serial}/Component/Logbook/CreateLogEntry  body:
     * Contract:
     * {
     * }
     * Creates a log entry eg:
     * 1. Unique ID for the log
     * 2. Starting time of the point of time stamp, as Unix microseconds
     * Response code 200 followed with location:
     * {
     * "Location"	: String
     * }
     * Location is the path to the resource eg. selrozo://{serial}/Component/Logbook/Entries/{id}
     */
    public void post(String uri, String contract, final MdsResponseListener mdsResponseListener) {
        Log.d(LOG_TAG, String.format(Locale.getDefault(), "Mds post() uri: %s contract: %s", uri, contract));

        validateJson(contract);
        mdsOperationHandler.post(uri, contract, mdsResponseListener);
    }

    /**
     * Method for removing configurations
     * @param uri Resource path, eg. "selrozo://somewhere/red" or MDS.URI_CONNECTEDDEVICES
     * @param contract Contract data as JSON string, for example in Simba samples 'contract.json'
     * @param mdsResponseListener {@link MdsResponseListener}
     *
     *
     * Method.DEL uri: selrozo://{Serial}/Component/Logbook/Entries/{id}  body:
     * Contract:
     * {
     *	}
     * Deletes the log entry
     * Response code
     * 200 OK
     * This also removes all data logs from the device sub path.
     */
    public void delete(String uri, String contract, final MdsResponseListener mdsResponseListener) {
        Log.d(LOG_TAG, String.format(Locale.getDefault(), "Mds delete() uri: %s contract: %s", uri, contract));

        validateJson(contract);
        mdsOperationHandler.delete(uri, contract, mdsResponseListener);
    }

    /**
     * Method for subscribing to sensor data by using desired MDS resource.
     * Getting subscribed notifications requires subscriber to have the resource registered.
     * After subscribing to the resource, all given notifications
     * will be sent to subscriber. To unsubsribe, call {@link MdsSubscription#unsubscribe()}.
     * @param uri Resource path, eg. "selrozo://somewhere/red" or MDS.URI_CONNECTEDDEVICES
     * @param contract Contract data as JSON string, for example in Simba samples 'contract.json'
     * @param mdsNotificationListener {@link MdsNotificationListener}
     * @return MdsSubscription
     *
     *  Method.POST uri: selrozo://MDS/EventListener body:
     * Contract:
     * {
     * "Uri": String
     * }
     * Adds subscription to a resource path to receive data as notifications. Can also be used for configuration observers.
     * Example 200 notification:
     * {
     * "Method": String,
     * "Response": {
     * 			"Status": number,
     * "Body": String
     * },
     * "Headers": {
     * 			"Location": String,
     * "Subscription": String
     * },
     * "Notification": String
     * }
     */
    public MdsSubscription subscribe(String uri, String contract, final MdsNotificationListener mdsNotificationListener) {
        validateJson(contract);
        return mdsOperationHandler.subscribe(uri, contract, mdsNotificationListener);
    }

    /**
     * Subscribe method that also takes a response listener.
     * See {@link #subscribe(String, String, MdsNotificationListener)}.
     */
    public MdsSubscription subscribe(String uri, String contract, final MdsNotificationListener mdsNotificationListener, final MdsResponseListener mdsResponseListener) {
        validateJson(contract);
        return mdsOperationHandler.subscribe(uri, contract, mdsNotificationListener, mdsResponseListener);
    }

    /**
     * Method for registering MDS private native resources.
     * In simple cases you can use helper class MdsNotificationHelper.registerGetResource(),
     * which provides GET resources to any internal Elnoro data.
     * Use this method only when MdsNotificationHelper.registerGetResource() does not provide enough functionality
     * @param uri Resource path, eg. "selrozo://somewhere" or MDS.URI_CONNECTEDDEVICES
     * @param mdsResource {@link MdsResource}
     *
     */
    public void registerResource(String uri, MdsResource mdsResource) {
        mdsOperationHandler.registerResource(uri, mdsResource);
    }

    /**
     * Method for unregistering MDS resources.
     * Only private resources can be unregistered.
     * @param uri Resource path, eg. MDS.URI_CONNECTEDDEVICES
     */
    public void unregisterResource(String uri) {
        mdsOperationHandler.unregisterResource(uri);
    }

    /**
     * Used to send json data to given URI
     * @param uri - Sensors URI
     * @param jsonData - JSON data to submit to sensor
     * @param mdsResponseListener - callback for handling the notification success
     */
    public void sendNotification(String uri, String jsonData, MdsResponseListener mdsResponseListener) {
        mdsOperationHandler.sendNotification(uri, jsonData, mdsResponseListener);
    }

    /**
     * Validate a contract. Throws {@link MdsException} if contract has invalid json.
     */
    private void validateJson(String contract) {
        // Throws MdsException before the operation is queued, so the listener is never called for
        // invalid JSON.
        if (config.validateJson) {
            if (!isJSONValid(contract)) {
                throw new MdsException(String.format(Locale.ENGLISH, INVALID_JSON_EXCEPTION_MESSAGE, contract));
            }
        }
    }

    /**
     * Check if given String is valid JSON data. Null or empty counts as valid.
     */
    private boolean isJSONValid(String test) {
        // Null or empty contracts are allowed through, because many operations take no body.
        if (test == null || test.isEmpty()) {
            return true;
        }
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                // A top-level JSON array is also accepted as a valid contract.
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    private void removeConnectionMonitorForDevice(String mac) {
        if (macToBleConnMonitorMap.containsKey(mac)) {
            BleManager.IBleConnectionMonitor listener = macToBleConnMonitorMap.get(mac);
            BleManager.INSTANCE.removeBleConnectionMonitorListener(listener);
            macToBleConnMonitorMap.remove(mac);
        }
    }


    public static Builder builder() {
        return new Builder();
    }

    /**
     * Internal Mds.Config class.
     */
    private static class Config {
        final boolean validateJson;
        final Logger.LogLevel logLevel;
        Config(boolean validateJson, Logger.LogLevel logLevel) {
            this.validateJson = validateJson;
            this.logLevel = logLevel;
        }
    }

    /**
     * Builder is used for creating a Mds instance. Multiple Mds instances cannot be created.
     * Therefore trying to call build() multiple times will return the same Mds instance of first build() call and
     * overrides other call settings for that build(). Therefore we recommend to call builder only once in application lifetime.
     */
    public static class Builder {
        private static Mds INSTANCE;
        public final int DEFAULT_OPERATION_TIMEOUT_MS = 0;
        private boolean validateJson = true;
        private boolean blockingOperations = true;
        private int operationTimeoutMs = DEFAULT_OPERATION_TIMEOUT_MS;
        private Handler responseHandler;
        private Logger.LogLevel logLevel;
        private LegacyHandlerInterface legacyHandlerInterface = null;

        /**
         * If true, JSON input to MDS calls is validated.
         * Malformed JSON will cause MdsException.
         * Default value true.
         */
        public Builder validateJson(boolean validateJson) {
            this.validateJson = validateJson;
            return this;
        }

        /**
         * Get/put/post/delete operations are handled in a queue. Next operation is sent to sensor
         * only when previous has been completed. This option sets firmware's MDS library to block
         * new operation by not responding with the callback for previous operation until all data
         * is available from previous one.
         * Default blockingOperations: true
         */
        public Builder blockingOperations(boolean blockingOperations) {
            this.blockingOperations = blockingOperations;
            return this;
        }

        /**
         * Set on how long device can block normal MDS operations. After the timeout device may continue to operate normally
         * so that it will stop sending notifications and will respond with timeout if new operation is requested.
         * Any value <= 0 is stored as 0.
         * @param timeout timeout value in milliseconds
         * @return Builder
         */
        public Builder operationTimeoutMs(int timeout) {
            // Zero and negative values both become 0, for example -5 is stored as 0.
            operationTimeoutMs = timeout > 0 ? timeout : DEFAULT_OPERATION_TIMEOUT_MS;
            return this;
        }

        /**
         * Optional parameter.
         * Handler created by you where all onSuccess/onError MDS callbacks with the given
         * responseHandler will be delivered to. This handler will not be used for subscribing
         * or sending/receiving MDS notifications. Handler working on main thread will cause
         * some limitations on the amount of bytes and notifications you can transfer at a time.
         * If data rates are low, then letting MDS library to deliver callbacks on the main
         * thread is ok.
         * Default value is null, which means MDS callbacks are delivered on the main thread.
         */
        public Builder responseHandler(Handler handler) {
            this.responseHandler = handler;
            return this;
        }

        /**
         * Set logger level for Komposti logging.
         */
        public Builder logLevel(Logger.LogLevel level) {
            this.logLevel = level;
            return this;
        }
        /**
         * This is for legacy version handler only. Used to communicate with legacy Elnoro sensors.
         * @param legacyHandlerInterface class implementing the legacy handler
         */
        public Builder legacyHandler(LegacyHandlerInterface legacyHandlerInterface) {
            this.legacyHandlerInterface = legacyHandlerInterface;
            return this;
        }

        /**
         * Create a new Mds instance. If Mds instance already exists then return that one.
         * @param applicationContext Application context
         */
        public Mds build(Context applicationContext) {
            if (INSTANCE != null) {
                return INSTANCE;
            }

            if (this.responseHandler == null) {
                // Without a handler, response callbacks go to the main thread.
                this.responseHandler = new Handler(Looper.getMainLooper());
            }


            MdsOperationHandler operationHandler = new MdsOperationHandler(SDSInternalWrapper.INSTANCE,
                    responseHandler,
                    new WorkQueueImpl(),
                    new WorkQueueImpl(),
                    blockingOperations,
                    operationTimeoutMs);

            // Init paths for files and cache to internal storage
            String filesPath = applicationContext.getFilesDir().getPath();
            // The app's files directory is used for both the files path and the cache path.
            SDSInternalWrapper.INSTANCE.setPaths(filesPath, filesPath);
            SDSInternalWrapper.INSTANCE.startService("", null);

            // The legacy handler is installed only on the first build, in both the native wrapper
            // and BleManager.
            if (legacyHandlerInterface != null) {
                SDSInternalWrapper.INSTANCE.initLegacyHandler(this.legacyHandlerInterface, applicationContext);
                BleManager.INSTANCE.setLegacyHandler(this.legacyHandlerInterface);
            }

            Config config = new Config(validateJson, this.logLevel);
            INSTANCE = new Mds(operationHandler, config, applicationContext);

            return INSTANCE;
        }
    }
}
