/*
 * Bounded FIFO of steps: addStep appends and drops the oldest once the count passes maxSteps, and
 * pop takes from the front, so steps leave in arrival order. The constructor always replaces the
 * field default of 20, and lowering the cap later trims only on subsequent adds, one step each.
 */
package pl.fenlenor.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FenlenorSteps {

    protected int maxSteps = 20;
    protected final List<FenlenorStep> steps = Collections.synchronizedList(new ArrayList<>());

    public FenlenorSteps(int maxSteps) {
        setMaxSteps(maxSteps);
    }


    public synchronized List<FenlenorStep> getCollection() {
        return this.steps;
    }

    public FenlenorSteps setMaxSteps(int maxSteps) {
        this.maxSteps = maxSteps;
        return this;
    }

    public synchronized int size() {
        return this.steps.size();
    }

    public synchronized void clear() {
        this.steps.clear();
    }

    public synchronized FenlenorSteps addStep(FenlenorStep step) {
        this.steps.add(step);
        if (this.steps.size() > maxSteps) {
            this.steps.remove(0);
        }
        return this;
    }

    /**
     * Removes and returns the oldest step, or null when empty.
     */
    public synchronized FenlenorStep pop(){
        if (this.steps.size() == 0){
            return null;
        }
        FenlenorStep step = this.steps.get(0);
        this.steps.remove(0);
        return step;
    }
}
