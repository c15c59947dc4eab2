package pl.fenlenor.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyzerStepTimeTest {

    private static FenlenorStep step(int ms) {
        FenlenorSamples samples = new FenlenorSamples(1000);
        for (int t = 0; t <= ms; t += 10) {
            samples.addSample(new FenlenorSample().setTimestamp(t));
        }
        return new FenlenorStep(samples).setIsLeftFoot(true);
    }

    private static String lastStepLine(FenlenorLab lab) {
        return lab.getLogs().stream().filter(line -> line.startsWith("Krok")).reduce((a, b) -> b).get();
    }

    @Test
    public void onlyStepsInside500To1200msReachTheModels() {
        FenlenorLab.setContext(RuntimeEnvironment.getApplication());
        FenlenorLab lab = FenlenorLab.getInstance();
        FenlenorAnalyzer1 analyzer = new FenlenorAnalyzer1(RuntimeEnvironment.getApplication(), lab);
        analyzer.run(step(500));
        assertEquals("Krok (m1/m2/avg): 0/0/0cm", lastStepLine(lab).substring(0, 25));
        analyzer.run(step(1200));
        assertEquals("Krok (m1/m2/avg): 0/0/0cm", lastStepLine(lab).substring(0, 25));
        // the models take the step: they answer -1 until they hold three steps
        analyzer.run(step(800));
        assertEquals("Krok (m1/m2/avg): -1/-1/-1cm", lastStepLine(lab).substring(0, 28));
    }
}
