/*
 * Checks clock synchronization by a jump in two steps. First the screen's synchronize button is
 * used, and the test waits for isSynchronized, the status texts and the success log line. Then the
 * left sensor's real jump time is moved back and the test reads how far sample timestamps now lag
 * the wall clock.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.fenlenor.sdk.FenlenorLab;
import pl.fenlenor.sdk.FenlenorSampleCallback;
import pl.fenlenor.sdk.FenlenorSensor;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends LabTestBase {

    @Override
    String csvRows() {
        return new Gait(8).stand(1.5).jump().csv();
    }

    @Test
    public void jumpSynchronizesTheClocks() {
        FenlenorLab lab = FenlenorLab.getInstance();
        connectBoth();
        click(R.id.bTabSensorsSynchronize);
        positive();
        waitFor(lab::isSynchronized);
        activity.refresh();
        assertEquals(activity.getString(R.string.is_synchronized), text(R.id.tvTabSensorsSynchronization));
        // The left difference is shown as the number followed by "ms".
        assertEquals(lab.getSynchronizationTimeDiffMsLeft() + "ms", text(R.id.tvTabSensorsSynchronizationDiffLeft));
        assertTrue(lab.getLogs().contains("       Zegary zostały zsynchronizowane"));

        // a sensor clock 10 s ahead of real time: its samples are put 10 s back
        FenlenorSensor left = lab.getSensorLeft();
        left.setRealSynchronizationJumpUtcTimeMs(left.getSynchronizationJumpDeviceUtcTimeMs() - 10_000);
        double[] behind = {0};
        left.setSampleCallback(new FenlenorSampleCallback() {
            public void run() {
                // behind is how many ms the sample's timestamp lies before the current wall-clock
                // time; an array lets the callback write it.
                behind[0] = System.currentTimeMillis() - sample.getTimestamp();
            }
        });
        // The 9–13 s window allows for the 10 s shift plus delivery delay.
        waitFor(() -> behind[0] > 9_000 && behind[0] < 13_000);
    }
}
