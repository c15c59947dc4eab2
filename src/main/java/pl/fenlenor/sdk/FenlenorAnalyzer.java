/*
 * Base analyzer that holds the running result for both feet and a stopwatch flag. Subclasses
 * override run to process each step and update lastResult; the base run only returns what is
 * stored. Starting the stopwatch first clears the stopwatch totals, so each timing begins from
 * zero.
 */
package pl.fenlenor.sdk;

import android.content.Context;

public class FenlenorAnalyzer {
    protected Context context;
    FenlenorLab lab = null;
    boolean isStopwatchRunning = false;
    protected FenlenorAnalyzerResult lastResult = new FenlenorAnalyzerResult();

    FenlenorAnalyzer(Context context, FenlenorLab lab) {
        this.context = context;
        this.lab = lab;
    }

    public void log(String text) {
        if(lab == null)
            return;
        lab.log(text);
    }

    public FenlenorAnalyzerResult run(FenlenorStep step) {
        // This returns the live object, whereas getLastResult returns a copy.
        return lastResult;
    }

    FenlenorAnalyzerResult getLastResult() {
        return lastResult.copy();
    }

    public boolean isStopwatchRunning(){
        return isStopwatchRunning;
    }

    public void stopwatchStart() {
        clearStopWatch();
        isStopwatchRunning = true;
        // lab is used directly here, so it must be set before the stopwatch is started or stopped.
        lab.log("Analizator: stopwatch START");
    }

    public void stopwatchStop() {
        isStopwatchRunning = false;
        lab.log("Analizator: stopwatch STOP");
    }

    public void clear() {
        lastResult.clear();
    }

    public void clearStopWatch() {
        lastResult.clearStopwatch();
    }
}
