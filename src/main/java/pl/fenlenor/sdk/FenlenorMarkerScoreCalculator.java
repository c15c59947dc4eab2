/*
 * Rates from 0 to 100 how well the sample at a chosen index fits a marker, using the filtered
 * fields of a list of FenlenorSample. Callers set the samples before the index, because setIndex
 * reads the list at once, and set the frequency before scoring. score() first checks the index for
 * a dip in RollF1. It then has findCamels collect local minima of AccYF0, AccZF0 and AvXF0 across
 * the whole list, and calculateScore subtracts clamped penalties from 100. The three minima lists
 * are only appended to, so they keep entries from earlier score() calls.
 */
package pl.fenlenor.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FenlenorMarkerScoreCalculator {
    protected float step10ms = 1f;
    protected int index = 0;
    protected FenlenorSample markerCandidate = null;
    protected List<FenlenorSample> samples = null;

    protected List<FenlenorSample> accYCamelsF0 = Collections.synchronizedList(new ArrayList<>());
    protected List<FenlenorSample> accZCamelsF0 = Collections.synchronizedList(new ArrayList<>());
    protected List<FenlenorSample> avXCamelsF0 = Collections.synchronizedList(new ArrayList<>());

    FenlenorMarkerScoreCalculator setFrequency(int frequency) {
        // Stores samples per 10 ms, truncated to one decimal. For example, at 208 Hz, 2080/100 is
        // 20.8, which floors to 20 and gives 2.0. At 52 Hz the result is 0.5. Until this is called
        // the value is 1.
        this.step10ms = (float) (Math.floor(frequency * 10 / 100f) / 10);
        return this;
    }

    private synchronized void findCamels() {
        // Offsets are whole samples. With step10ms 2.0, step is 2 and wingSize is 12, so each i is
        // compared with the samples 4 away on both sides and the one 12 ahead. The loop bounds
        // keep every get inside the list, and a list of 2*wingSize+1 samples or fewer yields
        // nothing.
        int step = (int) Math.ceil(step10ms);
        int wingSize = step * 6;

        for (int i = wingSize; i < samples.size() - wingSize - 1; i++) {
            FenlenorSample a = samples.get(i - wingSize);
            FenlenorSample b = samples.get(i - step * 2);
            FenlenorSample c = samples.get(i);
            FenlenorSample d = samples.get(i + step * 2);
            FenlenorSample e = samples.get(i + wingSize);

            // A sample is a minimum of a channel when both samples two steps away are higher, the
            // sample one wing ahead differs by more than 0.1, and its magnitude is under 60. Each
            // channel is tested on its own, so one sample can land in several lists.
            if (
                    b.getAccYF0() > c.getAccYF0()
                            && d.getAccYF0() > c.getAccYF0()
                            && Math.abs(e.getAccYF0() - c.getAccYF0()) > 0.1d
                            && Math.abs(c.getAccYF0()) < 60
            ) accYCamelsF0.add(c);
            if (
                    b.getAccZF0() > c.getAccZF0()
                            && d.getAccZF0() > c.getAccZF0()
                            && Math.abs(e.getAccZF0() - c.getAccZF0()) > 0.1d
                            && Math.abs(c.getAccZF0()) < 60
            ) accZCamelsF0.add(c);
            if (
                    b.getAvXF0() > c.getAvXF0()
                            && d.getAvXF0() > c.getAvXF0()
                            && Math.abs(e.getAvXF0() - c.getAvXF0()) > 0.1d
                            && Math.abs(c.getAvXF0()) < 60
            ) avXCamelsF0.add(c);
        }
    }

    /**
     * Collections.synchronizedList returns a view backed by the given list, so later changes to
     * the caller's list are seen here.
     */
    public FenlenorMarkerScoreCalculator setSamples(List<FenlenorSample> samples) {
        this.samples = Collections.synchronizedList(samples);
        return this;
    }

    /**
     * Needs samples to be set first, because it reads the sample at index straight away, and
     * List.get throws for an index outside the list.
     */
    public FenlenorMarkerScoreCalculator setIndex(int index) {
        this.index = index;
        markerCandidate = getMarker();
        return this;
    }

    /**
     * Returns the signed difference a minus b. It returns 9999 when either sample is null, which
     * saturates the timestamp penalties in calculateScore.
     */
    protected static double diffTimestamp(FenlenorSample a, FenlenorSample b) {
        if (a == null || b == null) return 9999;

        return a.getTimestamp() - b.getTimestamp();
    }

    protected int tilt(String paramName) {
        // Compares the named parameter one step (ceil of step10ms) either side of index. It
        // returns 100 when the value rises, -100 when it falls and 0 when it is equal. It also
        // returns 0 when the three-step window would leave the list, even though only the one-step
        // samples are read.
        int a = (int) (this.index - Math.ceil(this.step10ms * 3));
        int b = (int) (this.index - Math.ceil(this.step10ms * 1));
        int c = (int) (this.index + Math.ceil(this.step10ms * 1));
        int d = (int) (this.index + Math.ceil(this.step10ms * 3));

        if (a < 0) return 0;
        if (d >= samples.size()) return 0;

        FenlenorSample tb = samples.get(b);
        FenlenorSample td = samples.get(c);

        if (td.getParam(paramName) == tb.getParam(paramName)) return 0;

        return td.getParam(paramName) > tb.getParam(paramName) ? 100 : -100;
    }

    protected FenlenorSample findNearest(FenlenorSample sample, List<FenlenorSample> sequence) {
        // Starting at 9999 means that an empty list, or minima all more than 9999 timestamp units
        // away, gives null. On ties the earlier entry is kept, because the comparison is strict.
        double diff = 9999;
        FenlenorSample closest = null;

        for (int i = 0; i < sequence.size(); i++) {
            double _diff = Math.abs(sample.getTimestamp() - sequence.get(i).getTimestamp());
            if (_diff < diff) {
                diff = _diff;
                closest = sequence.get(i);
            }
        }
        return closest;
    }

    protected static double sumAccYZ(FenlenorSample accY, FenlenorSample accZ) {
        if (accY == null) return 9999;
        if (accZ == null) return 9999;
        return Math.abs(accY.getAccYF0()) + Math.abs(accZ.getAccZF0());
    }

    protected double averageAbsAccYAccZAvX(int offset10ms) {
        // Window half-width in samples, truncated. With step10ms 2.0 and offset 50, wingSize is
        // 10, so indices index-10 to index+9 are summed and the sum is divided by 20. Near either
        // end of the list the method returns 0.
        int wingSize = (int) (offset10ms * (this.step10ms / 10));
        int a = this.index - wingSize;
        int b = this.index + wingSize;
        double sum = 0;

        if (a < 0) return 0;
        if (b > samples.size()) return 0;

        for (int i = a; i < b; i++) {
            sum += Math.abs(samples.get(i).getAccYF1())
                    + Math.abs(samples.get(i).getAccZF1())
                    + Math.abs(samples.get(i).getAvXF1());
        }

        // If wingSize truncates to 0, as with step10ms below 0.2 for offset 50, the loop is empty
        // and 0.0/0 gives NaN. NaN passes through rescale and the clamps in calculateScore, so the
        // final int cast gives 0.
        return sum / (wingSize * 2);
    }

    protected int calculateScore() {
        if (markerCandidate == null) return 0;

        FenlenorSample nearestAccY = findNearest(markerCandidate, accYCamelsF0);
        FenlenorSample nearestAccZ = findNearest(markerCandidate, accZCamelsF0);
        FenlenorSample nearestAvX = findNearest(markerCandidate, avXCamelsF0);

        double diffAccY = diffTimestamp(markerCandidate, nearestAccY);
        double diffAccZ = diffTimestamp(markerCandidate, nearestAccZ);
        double diffAccYZ = sumAccYZ(nearestAccY, nearestAccZ);
        // The first rescale maps 0..100 onto itself and only clamps to that range. The later term
        // reaches its 10-point maximum at 20, so a 9999 from a null neighbour costs the full 10.
        double diffAccYZRes = rescale(Math.abs(diffAccYZ), 0, 100, 0, 100, true);
        double accYZ = Math.pow(markerCandidate.getAccYF0(), 2) + Math.pow(markerCandidate.getAccZF0(), 2);
        double accDiff = Math.abs(diffAccY - diffAccZ);
        double accYZA = nearestAccY == null || nearestAccZ == null ? 9999
                : Math.pow(nearestAccY.getAccYF0(), 2) + Math.pow(nearestAccZ.getAccZF0(), 2);
        double avX = markerCandidate.getAvXF1();
        double accX = markerCandidate.getAccXF1();
        double avg = averageAbsAccYAccZAvX(50);

        // Each term is a clamped penalty; for example, a 200-unit timestamp gap costs 10. avX
        // costs points only when negative, up to 40 at -50. The last term runs the other way: avg
        // 0 costs 80, avg 50 costs 40, and avg 100 or more costs nothing.
        double score = 100
                - rescale(Math.abs(diffAccY), 0, 400, 0, 20, true)
                - rescale(Math.abs(diffAccZ), 0, 400, 0, 20, true)
                - rescale(Math.abs(diffAccYZRes), 0, 20, 0, 10, true)
                - rescale(Math.abs(accYZ), 0, 30, 0, 30, true)
                - rescale(Math.abs(accDiff), 0, 400, 0, 10, true)
                - rescale(Math.abs(accYZA), 0, 30, 0, 15, true)
                - rescale(-avX, 0, 50, 0, 40, true)
                - rescale(Math.abs(accX), 0, 30, 0, 10, true)

                - rescale(-avg, -100, 0, 0, 80, true);

        // The penalties can add up to more than 100, so the score is clamped to 0..100 before the
        // int cast truncates it; for example, 37.9 becomes 37.
        if (score < 0) score = 0;
        if (score > 100) score = 100;

        Log.d("SCORE", String.valueOf(score));
        return (int) score;
    }

    public FenlenorSample getMarker() {
        return samples.get(index);
    }

    protected boolean isMarkerCandidate() {
        int a = (int) (this.index - Math.ceil(this.step10ms * 3));
        // With step10ms 2.0 the window is index±6. The index qualifies when RollF1 is higher at
        // both ends and the right end exceeds it by more than 1. The left end only has to be
        // higher by any amount.
        int d = (int) (this.index + Math.ceil(this.step10ms * 3));

        if (a < 0) return false;
        if (d >= samples.size()) return false;

        FenlenorSample ta = samples.get(a);
        FenlenorSample tc = samples.get(this.index);
        FenlenorSample te = samples.get(d);

        boolean cond = ta.getRollF1() > tc.getRollF1()
                && te.getRollF1() > tc.getRollF1()
                && Math.abs(te.getRollF1() - tc.getRollF1()) > 1;

        if (cond) {
            // Replaces the candidate set by setIndex. Both are the sample at index, so they differ
            // only if the list changed in between.
            this.markerCandidate = tc;
            return true;
        }
        return false;
    }

    public int score() {
        if (!isMarkerCandidate()) return 0;
        findCamels();

        // Only the AccY and AccZ lists must be non-empty; AvX minima are not required at this
        // point.
        if (accYCamelsF0.size() == 0) return 0;
        if (accZCamelsF0.size() == 0) return 0;

        return calculateScore();
    }


    protected static double rescale(double value, double fromStart, double fromStop, double toStart, double toStop, boolean cropToRange) {
        // Linear map from [fromStart,fromStop] to [toStart,toStop]. For example,
        // rescale(200,0,400,0,20) gives 10. With cropToRange set, the result is clamped to the
        // target range in either direction.
        double res = (value - fromStart) * ((toStop - toStart) / (fromStop - fromStart)) + toStart;

        if (cropToRange) {
            if (toStart > toStop) {
                if (res < toStop) res = toStop;
                if (res > toStart) res = toStart;
            } else {
                if (res < toStart) res = toStart;
                if (res > toStop) res = toStop;
            }
        }

        return res;
    }

}
