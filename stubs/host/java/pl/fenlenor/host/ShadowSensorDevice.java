package pl.fenlenor.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadow.api.Shadow;

/**
 * STAND-IN for the sensors' radio: the GATT connection to a sensor of SensorCore comes up; for
 * any other address the link goes down, as a phone's radio reports a failed attempt.
 */
@Implements(BluetoothDevice.class)
public class ShadowSensorDevice extends ShadowBluetoothDevice {
    /** The status a phone's radio gives a connection attempt that failed. */
    private static final int GATT_ERROR = 133;

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport) {
        return reportLink(super.connectGatt(context, autoConnect, callback, transport), callback);
    }

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        return reportLink(super.connectGatt(context, autoConnect, callback), callback);
    }

    private BluetoothGatt reportLink(BluetoothGatt gatt, BluetoothGattCallback callback) {
        String mac = gatt.getDevice().getAddress();
        if (SensorCore.knows(mac)) {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            shadowGatt.notifyConnection(mac);
        } else {
            // the shadow's notifyDisconnection tells only a link that was up
            callback.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
        }
        return gatt;
    }
}
