/*
 * Drives the analyzer page end to end on a walking session. It connects both sensors, calibrates,
 * switches the pager to the analyzer page and counts left samples itself. Volume-up starts the
 * stopwatch mid-walk and the stop button ends it. The test checks the summary log line, the step
 * counters and the average length, then that the off and clear buttons turn the analyzer off and
 * reset its counter.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.fenlenor.sdk.FenlenorLab;
import pl.fenlenor.sdk.FenlenorSampleCallback;

@RunWith(RobolectricTestRunner.class)
public class AnalyzerTest extends LabTestBase {

    @Override
    String csvRows() {
        return walkingSession();
    }

    @Test
    public void analyzesStepsBetweenStopwatchStartAndStop() {
        FenlenorLab lab = FenlenorLab.getInstance();
        connectBoth();
        calibrate();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // The pager builds the page's views after the switch, so the button may not exist yet.
        waitFor(() -> activity.findViewById(R.id.bAnalyzerOn) != null);
        // the Sensors tab, now off screen, takes no samples: the stream's count goes on here
        lab.setSampleCallbackLeft(new FenlenorSampleCallback() {
            public void run() {
                // streamAt polls this counter, so without the increment the waits below would fail
                // after 10 s.
                TabSensors.chartLeftX[0]++;
            }
        });
        click(R.id.bAnalyzerOn);
        // walkingSession stands 2 s and is on the toes 3 s, so at 5.2 s the feet are walking when
        // the stopwatch starts. The walk lasts until 13 s, which covers the stop at 11.5.
        streamAt(5.2);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(lab.analyzerIsStopwatchRunning());
        streamAt(11.5);
        click(R.id.bAnalyzerStopWatchStop);
        assertTrue(lab.getLogs().stream().anyMatch(line -> line.startsWith("Analizator: PODSUMOWANIE (LEFT)")));
        // Refreshes the analyzer so the counter views show current values before they are read.
        activity.refreshAnalyzer();
        assertTrue(Integer.parseInt(text(R.id.tvAnalyzerCounterLeft)) >= 1);
        assertTrue(Integer.parseInt(text(R.id.tvAnalyzerCounterAllRight)) >= 3);
        assertTrue(Integer.parseInt(text(R.id.tvAnalyzerAvgAllLengthLeft)) > 0);

        click(R.id.bAnalyzerOff);
        assertFalse(lab.analyzerIsOn());
        click(R.id.bAnalyzerClear);
        assertEquals("0", text(R.id.tvAnalyzerCounterAllLeft));
    }
}
