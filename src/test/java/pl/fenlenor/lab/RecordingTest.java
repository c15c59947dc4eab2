/*
 * Checks recording over the walking session. Before calibration, start plus volume-up records
 * nothing. After calibration, recording runs from 5.5 s to 8.5 s. After stop the test waits for
 * both timestamp shifts, then checks at least two steps per foot and over 250 left samples. It
 * also checks that the earlier foot's first sample is at 0 and that the recording counters shown
 * match the SDK.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.fenlenor.sdk.FenlenorLab;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends LabTestBase {

    @Override
    String csvRows() {
        return walkingSession();
    }

    @Test
    public void recordsOnlyOnceCalibratedAndStartsAtZero() {
        FenlenorLab lab = FenlenorLab.getInstance();
        connectBoth();
        click(R.id.bTabRecordingStart);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(lab.isRecordingLeft() || lab.isRecordingRight());

        calibrate();
        streamAt(5.5);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(lab.isRecording());
        streamAt(8.5);
        click(R.id.bTabRecordingStop);
        waitForTimestampShift();
        assertTrue(lab.getRecordedStepsCountLeft() >= 2 && lab.getRecordedStepsCountRight() >= 2);
        // 3 s at 104 Hz is about 312 samples, and 250 leaves room for start and stop timing.
        assertTrue(lab.getRecordedSamplesCountLeft() > 250);
        // Only the earlier of the two first timestamps has to be 0.
        double first = Math.min(lab.getSensorLeft().getRecordedSamples().get(0).getTimestamp(),
                lab.getSensorRight().getRecordedSamples().get(0).getTimestamp());
        assertEquals(0, first, 0);
        activity.refresh();
        assertEquals(String.valueOf(lab.getRecordedSamplesCountLeft()), text(R.id.tvRecordingSamplesCountLeft));
        assertEquals(String.valueOf(lab.getRecordedStepsCountRight()), text(R.id.tvRecordingStepCountRight));
    }
}
