/*
 * Calls the SDK singleton directly, without the screen. It swaps the two sensor MACs, connects and
 * disconnects each side separately, and checks that the other side is unaffected. It also fills
 * person and series fields and reads them back from toJson(), and adds to and clears the error
 * list.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pl.fenlenor.sdk.FenlenorLab;

@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest extends LabTestBase {

    @Test
    public void swapOneSideConnectionsPersonSeriesAndErrors() throws Exception {
        FenlenorLab lab = FenlenorLab.getInstance();
        lab.setSensorMacLeft(MAC_LEFT).setSensorMacRight(MAC_RIGHT);
        // After the swap each getter returns the other MAC, so the right slot now uses MAC_LEFT.
        lab.sensorsMacSwap();
        assertEquals(MAC_RIGHT, lab.getSensorMacLeft());
        assertEquals(MAC_LEFT, lab.getSensorMacRight());

        lab.sensorConnectRight();
        waitFor(lab::isConnectedRight);
        // The right side reports the serial of the device at MAC_LEFT, a consequence of the swap
        // above.
        assertEquals("L1", lab.getSensorSerialRight());
        assertFalse(lab.isConnectedLeft());
        lab.sensorConnectLeft();
        waitFor(lab::isConnectedLeft);
        lab.subscribe();
        streamAt(1.5);
        // The getters return Integer, so the expected values are boxed to compare as objects.
        assertEquals(Integer.valueOf(0), lab.getSubscribeErrorsLeft());
        assertEquals(Integer.valueOf(0), lab.getSubscribeErrorsRight());
        // Disconnecting the left leaves the right still connected, as checked next.
        lab.sensorDisconnectLeft();
        assertFalse(lab.isConnectedLeft());
        assertTrue(lab.isConnectedRight());
        lab.sensorDisconnectRight();
        assertFalse(lab.isConnectedRight());

        lab.setPersonName("Ann").setPersonHeight(170).setPersonSex("WOMAN");
        lab.setSerieName("walk").setSerieComment("flat").setSerieSkillLevel(3);
        JSONObject json = lab.toJson();
        assertEquals("Ann", json.getJSONObject("Person").getString("Name"));
        assertEquals(170, json.getJSONObject("Person").getInt("Height"));
        assertEquals("WOMAN", json.getJSONObject("Person").getString("Sex"));
        assertEquals("flat", json.getJSONObject("Serie").getString("Comment"));
        assertEquals(3, json.getJSONObject("Serie").getInt("SkillLevel"));

        // Adding to the returned list shows up in the next getErrors(), so the getter hands out
        // the list the lab keeps.
        lab.getErrors().add("test error");
        assertEquals(List.of("test error"), lab.getErrors());
        // clearErrors returns the lab, which lets the emptiness check chain on it.
        assertTrue(lab.clearErrors().getErrors().isEmpty());
    }
}
