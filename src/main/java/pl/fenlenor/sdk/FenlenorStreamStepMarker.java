/*
 * Streams sensor samples through a window of 2 × streamDelaySamplesCount entries to mark steps
 * with a delay. Each addSample appends the sample, writes filtered values carried by the new
 * sample back into earlier entries, drops the oldest, scores the middle entry with
 * FenlenorMarkerScoreCalculator1, thins nearby markers in the older half and returns a copy of the
 * oldest entry. Nothing is returned until the window first fills. setFrequency must come before
 * samples are added, or after clear(), because the window size and back-fill offsets depend on the
 * interval and scoring runs only at the exact window size.
 */
package pl.fenlenor.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FenlenorStreamStepMarker {


    /**
     * Until setFrequency recomputes them, the defaults give a 10 ms interval and a 50-sample half
     * window. The frequency itself is only passed to the score calculator.
     */
    private int frequency = 104;

    private int streamDelaySamplesCount = 50;
    private int samplesIntervalMs = 10;
    private final int MIN_STEP_DISTANCE_MS = 100;

    final List<FenlenorSample> mainBuffer = Collections.synchronizedList(new ArrayList<>());

    public FenlenorStreamStepMarker() {

    }

    /**
     * Uses integer division: 104 Hz gives an interval of 1000 / 104 = 9 ms. The half window starts
     * as 100 / 9 * 2 = 22 samples, and since 22 * 9 = 198 ms is under 400 it becomes 400 / 9 = 44,
     * so the buffer holds 88 entries. Above 1000 Hz the interval is 0 and the next division throws
     * ArithmeticException.
     */
    FenlenorStreamStepMarker setFrequency(int frequencyHz) {
        this.frequency = frequencyHz;
        this.samplesIntervalMs = 1000 / this.frequency;
        this.streamDelaySamplesCount = MIN_STEP_DISTANCE_MS / this.samplesIntervalMs*2;
        if(this.streamDelaySamplesCount*this.samplesIntervalMs<400){
            this.streamDelaySamplesCount = 400 / this.samplesIntervalMs;
        }
        Log.d("MARKER", "streamDelaySamplesCount:"+ String.valueOf(this.streamDelaySamplesCount)+", MIN_STEP_DISTANCE_MS:"+String.valueOf(MIN_STEP_DISTANCE_MS));
        return this;
    }

    FenlenorStreamStepMarker clear() {
        mainBuffer.clear();
        return this;
    }

    /**
     * Runs only at exactly the full window size, which addSample reaches after removing the oldest
     * entry. The middle index is scored, so each sample gets its score with a half window of
     * context on each side.
     */
    private void calculateScore(int calculatingIndex) {
        if (mainBuffer.size() != this.streamDelaySamplesCount*2){
            return;
        }

        int score = new FenlenorMarkerScoreCalculator1()
                .setFrequency(this.frequency)
                .setSamples(this.mainBuffer)
                .setIndex(calculatingIndex)
                .score();

        // The score is stored on the buffer's own sample object; the set call puts that same
        // object back.
        FenlenorSample calculatingSample = mainBuffer.get(calculatingIndex);
        calculatingSample.setStepMarkerScore(score);
        this.mainBuffer.set(calculatingIndex, calculatingSample);
    }

    // Within the minimum step distance keep only the highest scored marker.
    private void postFilter(){
        // Scans indices 1 to streamDelaySamplesCount - 1 against a running best that starts at
        // index 0. A positive score within 100 ms of the best's timestamp zeroes the lower of the
        // two, and a tie zeroes the later one. The first positive score more than 100 ms after the
        // best ends the scan. Example: scores of 3 at 0 ms and 5 at 18 ms zero the first; a 4 at
        // 45 ms is zeroed; a 2 at 180 ms (162 ms after the best) stops the loop.
        int scoreLimit = 0;
        double score_time_s = this.mainBuffer.get(0).getTimestamp();
        int score_index = 0;
        int limitCount = this.streamDelaySamplesCount;
        FenlenorSample step;

        FenlenorSample scoreSamp1 = this.mainBuffer.get(0);
        int currentScore = scoreSamp1.getStepMarkerScore();
        for(int i=1;i<limitCount; i++){
            step = this.mainBuffer.get(i);
            if (step.getStepMarkerScore()>scoreLimit){
                if (step.getTimestamp()-score_time_s > MIN_STEP_DISTANCE_MS){
                    return;
                }
                if (step.getStepMarkerScore()>currentScore){
                    scoreSamp1 = this.mainBuffer.get(score_index);
                    if(step.getStepMarkerScore() != 0) {
                        scoreSamp1.setStepMarkerScore(0);
                        this.mainBuffer.set(score_index, scoreSamp1);
                    }
                    score_index = i;
                    score_time_s = step.getTimestamp();
                    currentScore = step.getStepMarkerScore();
                } else {
                    if(step.getStepMarkerScore() != 0) {
                        step.setStepMarkerScore(0);
                        this.mainBuffer.set(i, step);
                    }
                }

            }

        }
    }

    /**
     * Returns null while the buffer fills; after that, each call returns one entry that has passed
     * through middle scoring and older-half filtering.
     */
    public FenlenorSample addSample(FenlenorSample sample) {
        this.mainBuffer.add(sample);
        if (mainBuffer.size() > streamDelaySamplesCount*2) {

            // Filtered values of the new sample are written back to the earlier samples they belong to.
            int accXInd2 = mainBuffer.size() - 325 / samplesIntervalMs - 1;
            // Each index lies a fixed time before the new sample, converted to entries by integer
            // division. At 9 ms and size 89, accXInd2 is 89 - 325 / 9 - 1 = 52, thirty-six entries
            // before the new sample at 88.
            int accXInd1 = mainBuffer.size() - 195 / samplesIntervalMs - 1;
            int accXInd0 = mainBuffer.size() - 85 / samplesIntervalMs - 1;

            int accYInd2 = mainBuffer.size() - 300 / samplesIntervalMs - 1;
            int accYInd1 = mainBuffer.size() - 220 / samplesIntervalMs - 1;
            int accYInd0 = mainBuffer.size() - 80 / samplesIntervalMs - 1;

            int accZInd2 = mainBuffer.size() - 320 / samplesIntervalMs - 1;
            int accZInd1 = mainBuffer.size() - 170 / samplesIntervalMs - 1;
            int accZInd0 = mainBuffer.size() - 90 / samplesIntervalMs - 1;

            int avXInd2 = mainBuffer.size() - 290 / samplesIntervalMs - 1;
            int avXInd1 = mainBuffer.size() - 125 / samplesIntervalMs - 1;
            int avXInd0 = mainBuffer.size() - 50 / samplesIntervalMs - 1;

            int avYInd2 = mainBuffer.size() - 280 / samplesIntervalMs - 1;
            int avYInd1 = mainBuffer.size() - 190 / samplesIntervalMs - 1;
            int avYInd0 = mainBuffer.size() - 55 / samplesIntervalMs - 1;

            int avZInd2 = mainBuffer.size() - 330 / samplesIntervalMs - 1;
            int avZInd1 = mainBuffer.size() - 150 / samplesIntervalMs - 1;
            int avZInd0 = mainBuffer.size() - 80 / samplesIntervalMs - 1;

            int rollInd2 = mainBuffer.size() - 290 / samplesIntervalMs - 1;
            int rollInd1 = mainBuffer.size() - 135 / samplesIntervalMs - 1;
            int rollInd0 = mainBuffer.size() - 30 / samplesIntervalMs - 1;

            int pitchInd2 = mainBuffer.size() - 300 / samplesIntervalMs - 1;
            int pitchInd1 = mainBuffer.size() - 220 / samplesIntervalMs - 1;
            int pitchInd0 = mainBuffer.size() - 80 / samplesIntervalMs - 1;

            // yawInd2 and yawInd1 point at the same entry. Yaw is left out of the guard, but its
            // 250 and 80 ms offsets are smaller than the checked 330 ms avZ offset, so yaw indices
            // are non-negative whenever the guard passes.
            int yawInd2 = mainBuffer.size() - 250 / samplesIntervalMs - 1;
            int yawInd1 = mainBuffer.size() - 250 / samplesIntervalMs - 1;
            int yawInd0 = mainBuffer.size() - 80 / samplesIntervalMs - 1;

            // If any index is negative, nothing is back-filled for this sample and an error is
            // logged, but the window still advances.
            if (avXInd2 >= 0 && avYInd2 >= 0 && avZInd2 >= 0
                    && avXInd1 >= 0 && avYInd1 >= 0 && avZInd1 >= 0
                    && avXInd0 >= 0 && avYInd0 >= 0 && avZInd0 >= 0
                    && accXInd2 >= 0 && accYInd2 >= 0 && accZInd2 >= 0
                    && accXInd1 >= 0 && accYInd1 >= 0 && accZInd1 >= 0
                    && accXInd0 >= 0 && accYInd0 >= 0 && accZInd0 >= 0
                    && rollInd0 >= 0 && rollInd1 >= 0 && rollInd2 >= 0
                    && pitchInd0 >= 0 && pitchInd1 >= 0 && pitchInd2 >= 0) {
                mainBuffer.get(avXInd2).setAvXF2(sample.getAvXF2());
                mainBuffer.get(avYInd2).setAvYF2(sample.getAvYF2());
                mainBuffer.get(avZInd2).setAvZF2(sample.getAvZF2());
                mainBuffer.get(avXInd1).setAvXF1(sample.getAvXF1());
                mainBuffer.get(avYInd1).setAvYF1(sample.getAvYF1());
                mainBuffer.get(avZInd1).setAvZF1(sample.getAvZF1());
                mainBuffer.get(avXInd0).setAvXF0(sample.getAvXF0());
                mainBuffer.get(avYInd0).setAvYF0(sample.getAvYF0());
                mainBuffer.get(avZInd0).setAvZF0(sample.getAvZF0());

                mainBuffer.get(accXInd2).setAccXF2(sample.getAccXF2());
                mainBuffer.get(accYInd2).setAccYF2(sample.getAccYF2());
                mainBuffer.get(accZInd2).setAccZF2(sample.getAccZF2());
                mainBuffer.get(accXInd1).setAccXF1(sample.getAccXF1());
                mainBuffer.get(accYInd1).setAccYF1(sample.getAccYF1());
                mainBuffer.get(accZInd1).setAccZF1(sample.getAccZF1());
                mainBuffer.get(accXInd0).setAccXF0(sample.getAccXF0());
                mainBuffer.get(accYInd0).setAccYF0(sample.getAccYF0());
                mainBuffer.get(accZInd0).setAccZF0(sample.getAccZF0());

                mainBuffer.get(rollInd2).setRollF2(sample.getRollF2());
                mainBuffer.get(rollInd1).setRollF1(sample.getRollF1());
                mainBuffer.get(rollInd0).setRollF0(sample.getRollF0());

                mainBuffer.get(pitchInd2).setPitchF2(sample.getPitchF2());
                mainBuffer.get(pitchInd1).setPitchF1(sample.getPitchF1());
                mainBuffer.get(pitchInd0).setPitchF0(sample.getPitchF0());

                mainBuffer.get(yawInd2).setYawF2(sample.getYawF2());
                mainBuffer.get(yawInd1).setYawF1(sample.getYawF1());
                mainBuffer.get(yawInd0).setYawF0(sample.getYawF0());


            } else {
                Log.e("STREAM_STEP_MARKER", "index < 0");
            }

            // Removing the oldest entry restores the exact size calculateScore requires, and
            // shifts every back-filled entry down by one.
            mainBuffer.remove(0);
            calculateScore(streamDelaySamplesCount);
            postFilter();
            // The oldest remaining entry will not be rescored or refiltered, because the next call
            // removes it before scoring.
            return mainBuffer.get(0).copy();
        }
        return null;
    }
}
