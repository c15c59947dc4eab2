/*
 * Tests two parts of step analysis. The first shows that steps of exactly 500 ms and 1200 ms are
 * logged as 0/0/0 without reaching the models, while an 800 ms step does. The second checks a
 * foot's running averages and total length, including how an invalid step adds length.
 */
package pl.fenlenor.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyzerStepTimeTest {

    /**
     * Builds a step of samples at 0, 10, …, ms: step(500) has 51 samples from timestamp 0 to 500,
     * so the step spans exactly ms.
     */
    private static FenlenorStep step(int ms) {
        FenlenorSamples samples = new FenlenorSamples(1000);
        for (int t = 0; t <= ms; t += 10) {
            samples.addSample(new FenlenorSample().setTimestamp(t));
        }
        return new FenlenorStep(samples).setIsLeftFoot(true);
    }

    private static String lastStepLine(FenlenorLab lab) {
        // Keeps the last log line starting with "Krok"; get() throws if no such line was logged.
        return lab.getLogs().stream().filter(line -> line.startsWith("Krok")).reduce((a, b) -> b).get();
    }

    @Test
    public void onlyStepsInside500To1200msReachTheModels() {
        FenlenorLab.setContext(RuntimeEnvironment.getApplication());
        FenlenorLab lab = FenlenorLab.getInstance();
        FenlenorAnalyzer1 analyzer = new FenlenorAnalyzer1(RuntimeEnvironment.getApplication(), lab);
        analyzer.run(step(500));
        // The first 25 characters cover "Krok (m1/m2/avg): " (18) plus "0/0/0cm" (7), so the
        // boundary 500 ms is outside the accepted range.
        assertEquals("Krok (m1/m2/avg): 0/0/0cm", lastStepLine(lab).substring(0, 25));
        analyzer.run(step(1200));
        assertEquals("Krok (m1/m2/avg): 0/0/0cm", lastStepLine(lab).substring(0, 25));
        // the models take the step: they answer -1 until they hold three steps
        analyzer.run(step(800));
        assertEquals("Krok (m1/m2/avg): -1/-1/-1cm", lastStepLine(lab).substring(0, 28));
    }

    @Test
    public void averagesAndTotalsCountEachValidStepTime() {
        FenlenorAnalyzerResultFoot foot = new FenlenorAnalyzerResultFoot();
        FenlenorAnalyzerResultFoot valid = new FenlenorAnalyzerResultFoot().setStepLength(100).setStepTime(500);
        foot.update(valid, true);
        // the first step, 1 m in 0.5 s, counts its own time
        assertEquals(500, foot.getStepTimeAvgAll(), 1e-9);
        // 240 equals 2 × 60000 / 500, and the speed of 2 equals 100 cm / 500 ms in m/s.
        assertEquals(240, foot.getStepCadenceAvgAll(), 1e-9);
        assertEquals(2, foot.getSpeedAvgAll(), 1e-9);
        for (int i = 1; i < 10; i++) {
            foot.update(valid, true);
        }
        FenlenorAnalyzerResultFoot invalid = new FenlenorAnalyzerResultFoot().setStepTime(1000);
        // isValid is set directly so this update goes down the invalid-step branch.
        invalid.isValid = false;
        foot.update(invalid, true);
        // 1000 cm in 5000 ms, then 1000 ms invalid: 100 cm by the mean step, 200 cm by the speed
        assertEquals(1150, foot.getTotalLength(), 1e-9);
    }
}
