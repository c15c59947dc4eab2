package pl.fenlenor.host;

import com.selrozo.komposti.NGBLEWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN: the native methods of NGBLEWrapper; SensorCore learns from them that a sensor's link
 * is up or down.
 */
@Implements(NGBLEWrapper.class)
public class ShadowNGBLEWrapper {

    @Implementation
    protected void wbConnectCompleted(String deviceId, boolean success) {
        if (success) {
            SensorCore.link(deviceId, true);
        }
    }

    @Implementation
    protected void wbDisconnectCompleted(String deviceId, boolean success) {
        SensorCore.link(deviceId, false);
    }
}
