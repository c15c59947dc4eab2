/*
 * Runs requests against a connected device. A PUT and then a GET read the LED state back. An
 * unknown path answers 404, and a malformed delete contract throws at the call. After a
 * disconnect, the same GET fails with 503.
 */
package com.elnoro.mds;

import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MdsRequestTest extends MdsTestBase {

    @Test
    public void getsPutsAndAnswersErrors() {
        connect();
        mds.put("selrozo://S1/Component/Led", "{\"isOn\":true}", responseListener());
        mds.get("selrozo://S1/Component/Leds/0", "", responseListener());
        // The value is sent as isOn and read back as IsOn inside Content.
        waitFor(() -> events.contains("200 {\"Content\":{\"IsOn\":true}}"));
        mds.post("selrozo://S1/Nothing", "{}", responseListener());
        waitFor(() -> events.contains("error 404"));
        // The exception comes from the delete call itself, not through the listener.
        assertThrows(MdsException.class, () -> mds.delete("selrozo://S1/Component/Led", "{not json", responseListener()));
        mds.disconnect(MAC);
        waitFor(() -> events.contains("disconnect " + MAC));
        mds.get("selrozo://S1/Component/Leds/0", "", responseListener());
        waitFor(() -> events.contains("error 503"));
    }
}
