/*
 * Checks the connection lifecycle. Connecting MAC gives a connect event first, and disconnecting
 * it gives a disconnect event. Connecting an unknown address ends in an error, and no event names
 * that address.
 */
package com.elnoro.mds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MdsConnectTest extends MdsTestBase {

    @Test
    public void connectsAndDisconnectsAndUnknownDeviceFails() {
        connect();
        assertEquals("connect " + MAC, events.get(0));
        mds.disconnect(MAC);
        waitFor(() -> events.contains("disconnect " + MAC));
        mds.connect("0C:8C:DC:00:00:09", connectionListener());
        waitFor(() -> events.contains("error"));
        // Only the error event is expected, with no connect or disconnect event that mentions the
        // address ending in 00:09.
        assertTrue(events.stream().noneMatch(event -> event.contains("00:09")));
    }
}
