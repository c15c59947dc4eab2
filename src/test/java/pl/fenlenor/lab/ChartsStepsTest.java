/*
 * Checks the sensors tab's live charts and step counting on 20 steps of 0.8 s, and scores one
 * marker candidate directly. The first test raises STEP_MIN_SCORE to block steps, then lowers it
 * and waits for steps on both feet and a beep. It then clears the counters, pauses the left chart
 * while the right keeps moving, and submits an empty beta. The second test feeds
 * FenlenorMarkerScoreCalculator samples whose minima lie far apart and checks that the score stays
 * within 0 to 100.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.ToneGenerator;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

import pl.fenlenor.sdk.FenlenorLab;
import pl.fenlenor.sdk.FenlenorMarkerScoreCalculator;
import pl.fenlenor.sdk.FenlenorSample;
import pl.fenlenor.sdk.FenlenorSensor;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChartsStepsTest extends LabTestBase {

    @Override
    String csvRows() {
        return new Gait(8).walk(20, 0.8).csv();
    }

    private float lastX(int chart) {
        // Reads data set 2 of the chart. The x of its last entry grows as samples arrive, so
        // comparing it shows whether the chart moves.
        List<Entry> entries = ((LineChart) activity.findViewById(chart)).getData().getDataSets().get(2).getEntries();
        return entries.get(entries.size() - 1).getX();
    }

    @Test
    public void chartsMoveStepsCountBeepAndClear() throws Exception {
        FenlenorLab lab = FenlenorLab.getInstance();
        // no score is above 100, so no sample counts as a step
        FenlenorSensor.STEP_MIN_SCORE = 100;
        connectBoth();
        streamAt(3);
        assertEquals(Integer.valueOf(0), lab.getStepsCountLeft());
        // Back to 60, so samples scoring above it from now on count as steps.
        FenlenorSensor.STEP_MIN_SCORE = 60;
        waitFor(() -> lab.getStepsCountLeft() >= 2 && lab.getStepsCountRight() >= 2);
        assertTrue(ShadowToneGenerator.getPlayedTones().stream().anyMatch(tone -> tone.type() == ToneGenerator.TONE_PROP_BEEP2));
        click(R.id.bSensorsStepCountersClear);
        assertEquals(Integer.valueOf(0), lab.getStepsCountLeft());

        float left = lastX(R.id.chartLeft);
        waitFor(() -> lastX(R.id.chartLeft) > left && lastX(R.id.chartRight) > 0);
        click(R.id.bChartToggleLeft);
        // A pause so the stopped position is read after the toggle has had time to take effect.
        Thread.sleep(300);
        float stopped = lastX(R.id.chartLeft);
        float right = lastX(R.id.chartRight);
        // The right chart advancing by more than 20 shows that samples kept flowing, so an
        // unchanged left value means that chart is paused.
        waitFor(() -> lastX(R.id.chartRight) > right + 20);
        assertEquals(stopped, lastX(R.id.chartLeft), 0);

        ((android.widget.EditText) activity.findViewById(R.id.etBeta)).setText("");
        click(R.id.bTabSensorsSetBeta);
        // An empty beta field sets the Madgwick beta to 0.
        assertEquals(0, lab.getMadgwickBeta(), 0);
    }

    @Test
    public void scoreOfACandidateWithNoMinimumNearby() {
        List<FenlenorSample> samples = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // 20 s apart: the AccY and AccZ minima at 10 lie far from the roll minimum at 5
            samples.add(new FenlenorSample().setTimestamp(i * 20_000).setRollF1(Math.abs(i - 5) * 2)
                    .setAccYF0(Math.abs(i - 10)).setAccZF0(Math.abs(i - 10)));
        }
        // Index 5 is the roll minimum, since roll = |i-5|*2 is 0 there. AccY and AccZ bottom out
        // at index 10, 100 s later.
        int score = new FenlenorMarkerScoreCalculator().setSamples(samples).setIndex(5).score();
        assertTrue(score >= 0 && score <= 100);
    }
}
