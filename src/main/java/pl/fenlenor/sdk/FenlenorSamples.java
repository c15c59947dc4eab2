/*
 * A bounded, insertion-ordered buffer of samples: addSample appends and, once the count exceeds
 * maxSamples, drops the oldest, so the list works as a sliding window. Trimming happens only
 * inside addSample, so lowering the cap through setMaxSamples shrinks the list by one sample per
 * later add.
 */
package pl.fenlenor.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FenlenorSamples {
    protected int maxSamples = 100000;
    protected final List<FenlenorSample> samples = Collections.synchronizedList(new ArrayList<>());

    public FenlenorSamples(int maxSamples) {
        setMaxSamples(maxSamples);
    }


    public synchronized List<FenlenorSample> getCollection() {
        return this.samples;
    }

    public FenlenorSamples setMaxSamples(int maxSamples) {
        this.maxSamples = maxSamples;
        return this;
    }

    public synchronized int size() {
        return this.samples.size();
    }

    public synchronized void clear() {
        this.samples.clear();
    }

    public synchronized FenlenorSamples addSample(FenlenorSample sample) {
        this.samples.add(sample);
        if (this.samples.size() > maxSamples) {
            this.samples.remove(0);
        }
        return this;
    }


}
