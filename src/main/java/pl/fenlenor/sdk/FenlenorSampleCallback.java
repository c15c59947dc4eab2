/*
 * Runnable holding its own copy of a sample, which setSample takes through copy(). Unless
 * overridden, run only logs an error under the tag FENLENOR.
 */
package pl.fenlenor.sdk;

import android.util.Log;

public class FenlenorSampleCallback implements Runnable {

    protected FenlenorSample sample = new FenlenorSample();

    public FenlenorSampleCallback() {
    }

    public FenlenorSampleCallback setSample(FenlenorSample s) {
        sample = s.copy();
        return this;
    }

    @Override
    public void run() {
        Log.e("FENLENOR", "FenlenorSampleCallback is not implemented");
    }


}
