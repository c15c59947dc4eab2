package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.fenlenor.sdk.FenlenorLab;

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
        assertEquals(lab.getSynchronizationTimeDiffMsLeft() + "ms", text(R.id.tvTabSensorsSynchronizationDiffLeft));
        assertTrue(lab.getLogs().contains("       Zegary zostały zsynchronizowane"));
    }
}
