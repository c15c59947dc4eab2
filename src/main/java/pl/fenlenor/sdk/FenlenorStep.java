/*
 * Holds the samples of one step, capped at 1000, plus a foot flag, and derives timing and
 * per-parameter statistics from them. Durations come from the first and last timestamps. resample
 * rebuilds the step as 200 evenly spaced samples, using one interpolator per parameter in
 * FenlenorSample.PARAMS, and then fills in increases between neighbours. Statistics are computed
 * lazily and cached in the indicators map under the parameter name plus a suffix, so every getter
 * checks the map first and scans the samples only on a miss. Change indicators compare this step's
 * cached statistics with those of another step.
 */
package pl.fenlenor.sdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class FenlenorStep extends FenlenorSamples {

    /**
     * Number of samples a resampled step has; it is also passed to calcIncreases.
     */
    private static int INTERPOLATE_POINTS = 200;

    boolean isLeftFoot = false;

    /**
     * Cache of derived values keyed by parameter name plus a suffix such as "Min" or
     * "MaxPosChange". Entries are never removed, so values computed before the samples change keep
     * their old results.
     */
    protected Map<String, Double> indicators = new HashMap<>();


    public FenlenorStep() {
        super(1000);
    }

    /**
     * Adds each source sample's copy() straight to the list, bypassing addSample, so the
     * 1000-sample cap is not applied to the copied samples.
     */
    public FenlenorStep(FenlenorSamples samples) {
        super(1000);
        samples.getCollection().forEach(sample -> {
            this.samples.add(sample.copy());
        });
    }

    FenlenorStep setIsLeftFoot(boolean isLeftFoot) {
        this.isLeftFoot = isLeftFoot;
        return this;
    }

    boolean isLeftFoot() {
        return isLeftFoot;
    }


    boolean isRightFoot() {
        return !isLeftFoot;
    }

    /**
     * Span between the first and last timestamps; a single sample gives 0, as does an empty step.
     */
    double getStepTimeMs() {
        if (samples.size() == 0) {
            return 0;
        }
        return getLastTimestampMs() - getFirstTimestampMs();
    }

    double getFirstTimestampMs() {
        if (samples.size() == 0) {
            return 0;
        }
        return samples.get(0).getTimestamp();
    }

    double getLastTimestampMs() {
        if (samples.size() == 0) {
            return 0;
        }
        return samples.get(samples.size() - 1).getTimestamp();
    }

    /**
     * Accepts spans strictly between 600 and 1500 ms; a span of exactly 600 or 1500 is rejected.
     */
    boolean isValid() {
        return (getStepTimeMs() < 1500 && getStepTimeMs() > 600);
    }

    /**
     * The per-minute rate of this step is doubled: a 1000 ms step gives 60000 / 1000 * 2 = 120. A
     * zero span returns 0 instead of dividing by zero.
     */
    double getCadence() {
        if (getStepTimeMs() == 0) {
            return 0;
        }
        return 60000.0 / getStepTimeMs() * 2;
    }

    /**
     * Interpolates at absolute times first + i * span / 200 but stores timestamps relative to
     * zero. For a 1000 ms step starting at 5000 ms, sample i is read at 5000 + 5i and stamped 5i,
     * so the last sample sits at 995 ms. An empty step has span 0, so all 200 samples are read at
     * time 0.
     */
    public FenlenorStep resample() {
        FenlenorStep newStep = new FenlenorStep();
        newStep.isLeftFoot = isLeftFoot;
        double newTimestampStepMs = getStepTimeMs() / INTERPOLATE_POINTS;
        double firstTimestampMs = getFirstTimestampMs();
        // Each interpolator is built once from this step's samples and reused for all 200 points.
        Map<String, FenlenorInterpolator> interpolators = new HashMap<>();
        for (String param : FenlenorSample.PARAMS) {
            FenlenorInterpolator interpolator = new FenlenorInterpolator();
            interpolator.setSrcPoints(this, param);
            interpolators.put(param, interpolator);
        }
        for (int i = 0; i < INTERPOLATE_POINTS; i++) {
            FenlenorSample newSample = new FenlenorSample();
            for (String param : FenlenorSample.PARAMS) {
                newSample.setParam(param, interpolators.get(param).y(i * newTimestampStepMs + firstTimestampMs));
            }
            newSample.setTimestamp(i * newTimestampStepMs);
            newStep.addSample(newSample);
        }
        // getCollection returns the live list, so the set calls below rewrite newStep's samples in
        // place.
        List<FenlenorSample> newSamples = newStep.getCollection();
        // Increases need a previous sample, so index 0 is skipped here and filled from index 1
        // afterwards.
        for (int i = 1; i < newSamples.size(); i++) {
            newSamples.set(i, newSamples.get(i).calcIncreases(newSamples.get(i - 1), INTERPOLATE_POINTS));
        }

        // Only the eight F2 increases set below are taken from index 1. With 200 samples, index 1
        // always exists.
        FenlenorSample s_0 = newSamples.get(0);
        FenlenorSample s_1 = newSamples.get(1);

        s_0.setAccXF2Increase(s_1.getAccXF2Increase()).setAccYF2Increase(s_1.getAccYF2Increase()).setAccZF2Increase(s_1.getAccZF2Increase())
                .setAvXF2Increase(s_1.getAvXF2Increase()).setAvYF2Increase(s_1.getAvYF2Increase()).setAvZF2Increase(s_1.getAvZF2Increase())
                .setRollF2Increase(s_1.getRollF2Increase())
                .setPitchF2Increase(s_1.getPitchF2Increase());


        newSamples.set(0, s_0);
        return newStep;
    }

    /**
     * One pass records min, max, sum, the first index of each extreme (strict comparisons keep the
     * earliest on ties) and the mean of the first three values or fewer. Positions are fractions
     * of the sample count: a minimum at index 50 of 200 gives MinPos 0.25. An empty step stores
     * nothing, so the getters then fail with a NullPointerException when unboxing the missing
     * value.
     */
    private void calcIndicators(String param) {
        if (samples.size() == 0) {
            return;
        }

        int firstPosCount = 0;
        double firstPosSum = 0;
        double min = 100000;
        double max = -100000;
        double sum = 0;
        int maxPos = 0;
        int minPos = 0;
        double value;
        int count = 0;
        for (count = 0; count < samples.size(); count++) {
            value = samples.get(count).getParam(param);
            if (count < 3) {
                firstPosCount++;
                firstPosSum += value;
            }
            if (value < min) {
                min = value;
                minPos = count;
            }
            if (value > max) {
                max = value;
                maxPos = count;
            }
            sum += value;
        }

        float minPosF = ((float) minPos) / samples.size();
        float maxPosF = ((float) maxPos) / samples.size();
        double avg = sum / samples.size();

        indicators.put(param + "Min", min);
        indicators.put(param + "Max", max);
        indicators.put(param + "Avg", avg);
        indicators.put(param + "Diff", max - min);
        indicators.put(param + "MinPos", (double) minPosF);
        indicators.put(param + "MaxPos", (double) maxPosF);
        indicators.put(param + "First", firstPosSum / firstPosCount);

    }

    /**
     * Each difference is this step minus the other step, read through the cached getters, so both
     * steps compute their own statistics on demand. All six Change keys are written together.
     */
    private void calcChangeIndicators(String param, FenlenorStep step) {
        indicators.put(param + "MinChange", getParamMin(param) - step.getParamMin(param));
        indicators.put(param + "MaxChange", getParamMax(param) - step.getParamMax(param));
        indicators.put(param + "AvgChange", getParamAvg(param) - step.getParamAvg(param));
        indicators.put(param + "DiffChange", getParamDiff(param) - step.getParamDiff(param));
        indicators.put(param + "MinPosChange", getParamMinPos(param) - step.getParamMinPos(param));
        indicators.put(param + "MaxPosChange", getParamMaxPos(param) - step.getParamMaxPos(param));
    }

    /**
     * Cached on the first call; later calls return the stored difference whatever step they pass.
     */
    double getStepTimeMsChange(FenlenorStep step){
        Double value = indicators.get("StepTimeMsChange");
        if (value != null) {
            return value;
        } else {
            indicators.put("StepTimeMsChange", getStepTimeMs() - step.getStepTimeMs());
            value = indicators.get("StepTimeMsChange");
            return value;
        }
    }

    /**
     * All basic getters follow this pattern: look up param plus the suffix, and on a miss run
     * calcIndicators, which fills all seven statistics for that parameter at once.
     */
    double getParamMax(String param) {
        String key = param + "Max";
        Double value = indicators.get(key);
        if (value != null) {
            return value;
        } else {
            calcIndicators(param);
            value = indicators.get(key);
            return value;
        }
    }

    double getParamMin(String param) {
        String key = param + "Min";
        Double value = indicators.get(key);
        if (value != null) {
            return value;
        } else {
            calcIndicators(param);
            value = indicators.get(key);
            return value;
        }
    }

    double getParamAvg(String param) {
        String key = param + "Avg";
        Double value = indicators.get(key);
        if (value != null) {
            return value;
        } else {
            calcIndicators(param);
            value = indicators.get(key);
            return value;
        }
    }

    double getParamFirst(String param) {
        String key = param + "First";
        Double value = indicators.get(key);
        if (value != null) {
            return value;
        } else {
            calcIndicators(param);
            value = indicators.get(key);
            return value;
        }
    }

    double getParamDiff(String param) {
        String key = param + "Diff";
        Double value = indicators.get(key);
        if (value != null) {
            return value;
        } else {
            calcIndicators(param);
            value = indicators.get(key);
            return value;
        }
    }

    double getParamMaxPos(String param) {
        String key = param + "MaxPos";
        Double value = indicators.get(key);
        if (value != null) {
            return value;
        } else {
            calcIndicators(param);
            value = indicators.get(key);
            return value;
        }
    }

    double getParamMinPos(String param) {
        String key = param + "MinPos";
        Double value = indicators.get(key);
        if (value != null) {
            return value;
        } else {
            calcIndicators(param);
            value = indicators.get(key);
            return value;
        }
    }

    /**
     * Change getters follow the same pattern through calcChangeIndicators. Once a value is stored,
     * it is returned even if a different step is passed later.
     */
    double getParamMinChange(String param, FenlenorStep step) {
        String key = param + "MinChange";
        Double value = indicators.get(key);
        if (value != null) {
            return value;
        } else {
            calcChangeIndicators(param, step);
            value = indicators.get(key);
            return value;
        }
    }

    double getParamMaxChange(String param, FenlenorStep step) {
        String key = param + "MaxChange";
        Double value = indicators.get(key);
        if (value != null) {
            return value;
        } else {
            calcChangeIndicators(param, step);
            value = indicators.get(key);
            return value;
        }
    }

    double getParamAvgChange(String param, FenlenorStep step) {
        String key = param + "AvgChange";
        Double value = indicators.get(key);
        if (value != null) {
            return value;
        } else {
            calcChangeIndicators(param, step);
            value = indicators.get(key);
            return value;
        }
    }

    double getParamDiffChange(String param, FenlenorStep step) {
        String key = param + "DiffChange";
        Double value = indicators.get(key);
        if (value != null) {
            return value;
        } else {
            calcChangeIndicators(param, step);
            value = indicators.get(key);
            return value;
        }
    }

    double getParamMinPosChange(String param, FenlenorStep step) {
        String key = param + "MinPosChange";
        Double value = indicators.get(key);
        if (value != null) {
            return value;
        } else {
            calcChangeIndicators(param, step);
            value = indicators.get(key);
            return value;
        }
    }

    double getParamMaxPosChange(String param, FenlenorStep step) {
        String key = param + "MaxPosChange";
        Double value = indicators.get(key);
        if (value != null) {
            return value;
        } else {
            calcChangeIndicators(param, step);
            value = indicators.get(key);
            return value;
        }
    }




    /**
     * Lists each sample's timestamp, joined by commas, after the size and the foot flag.
     */
    @Override
    public String toString() {
        StringJoiner stringJoiner = new StringJoiner(",");
        samples.forEach(s -> {
            stringJoiner.add(String.valueOf(s.getTimestamp()));
        });
        return "FenlenorStep{" +
                "size=" + samples.size() +
                ", isLeftFoot=" + isLeftFoot +
                ", samplest timeouts=" + stringJoiner.toString() +
                '}';
    }
}
