/*
 * Checks that the left LED button toggles only the left sensor's LED. The LED is on after the
 * first click and off after the second, with two log lines mentioning "diodę", and the right LED
 * is still off at the end.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.fenlenor.host.SensorCore;
import pl.fenlenor.sdk.FenlenorLab;

@RunWith(RobolectricTestRunner.class)
public class LedTest extends LabTestBase {

    @Test
    public void ledTogglesOnItsSensor() {
        connectBoth();
        click(R.id.bTabSensorsLedLeft);
        waitFor(() -> SensorCore.isLedOn(MAC_LEFT));
        click(R.id.bTabSensorsLedLeft);
        // Waiting for both log lines as well ensures the second toggle has fully run before the
        // right LED is checked.
        waitFor(() -> !SensorCore.isLedOn(MAC_LEFT) && FenlenorLab.getInstance().getLogs().stream()
                .filter(line -> line.contains("diodę")).count() == 2);
        assertEquals(false, SensorCore.isLedOn(MAC_RIGHT));
    }
}
