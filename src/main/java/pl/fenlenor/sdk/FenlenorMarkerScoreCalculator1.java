/*
 * Scores one sample position as a step marker. score() first runs isMarkerCandidate, which takes
 * the sample at index when the filtered X rotation speed one step before it is positive and one
 * step after it is negative. Only then does score() call calculateScore on that stored candidate,
 * which starts at 100, subtracts three penalties and clamps the result to 0..100.
 */
package pl.fenlenor.sdk;

public class FenlenorMarkerScoreCalculator1 extends FenlenorMarkerScoreCalculator {

    @Override
    protected boolean isMarkerCandidate() {
        // With step10ms = 2.5, ceil(7.5) = 8, so minus3 = index - 8 and plus3 = index + 8. The
        // checks below then need index >= 8 and index + 8 < samples.size(), even though only the
        // samples one step away are read.
        int minus3 = (int) (index - Math.ceil(step10ms * 3.0F));
        int minus1 = (int) (index - Math.ceil(step10ms * 1.0F));
        int plus1 = (int) (index + Math.ceil(step10ms * 1.0F));
        int plus3 = (int) (index + Math.ceil(step10ms * 3.0F));

        if (minus3 < 0) {
            return false;
        }

        if (plus3 >= samples.size()) {
            return false;
        }

        FenlenorSample sample_minus1 = samples.get(minus1);
        FenlenorSample sample = samples.get(index);
        FenlenorSample sample_plus1 = samples.get(plus1);

        // rotation speed around X changes sign from positive to negative at the candidate
        if (sample_minus1.getAvXF2()>0 && sample_plus1.getAvXF2()<0) {
            markerCandidate = sample;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int calculateScore() {
        if (markerCandidate == null) {
            return 0;
        }
        double accYF2 = markerCandidate.getAccYF2();
        double meanXZAvNeg = averageAbsAccYAccZAvX(50);
        double accZF2 = markerCandidate.getAccZF2();

        double score = 100 - rescale(Math.abs(accYF2), 0.0, 30.0, 0, 50, true);
        score -= rescale(-Math.abs(meanXZAvNeg), -100.0, 0.0, 0, 50, true);
        score -= rescale(-(accZF2 - 8.0), 0.0, 3.0, 0, 30, true);

        if (score < 0) {
            score = 0;
        }

        if (score > 100) {
            score = 100;
        }

        return (int) score;

    }

    @Override
    public int score() {
        if (!isMarkerCandidate()) {
            return 0;
        }

        return calculateScore();
    }

}
