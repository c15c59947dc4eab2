package pl.fenlenor.host;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadow.api.Shadow;

/**
 * STAND-IN for the sensors' radio: the GATT connection to a sensor of SensorCore comes up; any
 * other address never connects.
 */
@Implements(BluetoothDevice.class)
public class ShadowSensorDevice extends ShadowBluetoothDevice {

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport) {
        return linkUp(super.connectGatt(context, autoConnect, callback, transport));
    }

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        return linkUp(super.connectGatt(context, autoConnect, callback));
    }

    private BluetoothGatt linkUp(BluetoothGatt gatt) {
        String mac = gatt.getDevice().getAddress();
        if (SensorCore.knows(mac)) {
            ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
            shadowGatt.notifyConnection(mac);
        }
        return gatt;
    }
}
