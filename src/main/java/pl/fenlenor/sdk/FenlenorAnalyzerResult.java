/*
 * Pairs the left and right foot results and sends each step's update to the matching foot. clear,
 * stopwatch clear and copy are applied to both sides together. copy builds a new container from
 * each foot's own copy, so the returned object does not hold this one's left and right references.
 */
package pl.fenlenor.sdk;

public class FenlenorAnalyzerResult {
    FenlenorAnalyzerResultFoot left = new FenlenorAnalyzerResultFoot();
    FenlenorAnalyzerResultFoot right = new FenlenorAnalyzerResultFoot();
    public FenlenorAnalyzerResultFoot getResultLeft() {
        return left;
    }
    public FenlenorAnalyzerResultFoot getResultRight() {
        return right;
    }
    /**
     * addToStopWatch is passed through unchanged; the foot decides how the flag affects its
     * totals.
     */
    void updateResultLeft(FenlenorAnalyzerResultFoot resultsToAdd, boolean addToStopWatch) {
        left.update(resultsToAdd, addToStopWatch);
    }
    void updateResultRight(FenlenorAnalyzerResultFoot resultsToAdd, boolean addToStopWatch) {
        right.update(resultsToAdd, addToStopWatch);
    }
    void clear() {
        left.clear();
        right.clear();
    }
    void clearStopwatch() {
        left.clearStopwatch();
        right.clearStopwatch();
    }
    FenlenorAnalyzerResult copy() {
        FenlenorAnalyzerResult result = new FenlenorAnalyzerResult();
        result.left = left.copy();
        result.right = right.copy();
        return result;
    }

    @Override
    public String toString() {
        return "FenlenorAnalyzerResult{" +
                "left=" + left +
                ", right=" + right +
                '}';
    }
}
