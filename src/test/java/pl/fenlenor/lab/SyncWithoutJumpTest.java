/*
 * Starts synchronization with no jump in the data and waits up to 12 s for the "no jump detected"
 * log line. It then checks that the countdown never logged 0 and that the lab stays
 * unsynchronized.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.fenlenor.sdk.FenlenorLab;

@RunWith(RobolectricTestRunner.class)
public class SyncWithoutJumpTest extends LabTestBase {

    @Test
    public void standingStillEndsInNotDetectedAfterTenTries() {
        FenlenorLab lab = FenlenorLab.getInstance();
        connectBoth();
        click(R.id.bTabSensorsSynchronize);
        positive();
        waitFor(() -> lab.getLogs().contains("       Nie wykryto podskoku. Brak synchronizacji..."), 12_000);
        assertFalse(lab.getLogs().contains("       Czekam na podskok... 0"));
        assertFalse(lab.isSynchronized());
    }
}
