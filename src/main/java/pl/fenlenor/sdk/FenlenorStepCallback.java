/*
 * Runnable carrying a step; run() only logs an error, so useful work needs an override that reads
 * the protected step.
 */
package pl.fenlenor.sdk;

import android.util.Log;

public class FenlenorStepCallback implements Runnable{

    protected FenlenorStep step = new FenlenorStep();

    public FenlenorStepCallback setStep(FenlenorStep step){
        this.step = step;
        return this;
    }

    @Override
    public void run() {
        Log.e("FENLENOR", "FenlenorStepCallback is not implemented");
    }
}
