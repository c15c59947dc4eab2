/*
 * Accumulates per-step foot measurements into running totals, session-wide averages (the AvgAll
 * fields) and a short moving average over the latest steps (the AvgPart fields). Each step arrives
 * through update: a valid step is used as is, while an invalid one is counted and then replaced by
 * a synthetic step that interpolationInvalidStep builds from the current averages. The chosen
 * step's values become this object's current values, and while isRunning is true they also feed
 * the counters, totals and AvgAll fields. A copy of each chosen step goes into a bounded history
 * list, from which the AvgPart fields are recomputed. clear resets nearly every field, while
 * clearStopwatch resets only the counters, totals, AvgAll values and angle fields.
 */
package pl.fenlenor.sdk;

import java.util.ArrayList;
import java.util.List;

public class FenlenorAnalyzerResultFoot {

    /**
     * Size of the moving window behind the AvgPart fields. Those averages divide by this constant,
     * which equals the list size once update has trimmed the list. It is static and not final, so
     * a change applies to every instance.
     */
    static int HISTORY_SIZE = 3;

    /**
     * Copies of the latest steps passed to update, oldest first; neither clear nor clearStopwatch
     * empties it, and copy leaves the new object's list empty.
     */
    private final List<FenlenorAnalyzerResultFoot> history = new ArrayList<>();

    int stepsCountValid = 0; //no. steps
    int stepsCountInvalid = 0; //no. steps

    /**
     * Most values come in threes: the plain name holds the latest step, AvgAll the session-wide
     * average built while running, and AvgPart the mean over the history window.
     */
    double stepLengthAvgAll = 0; // cm

    double stepLengthAvgPart = 0; // cm

    double stepLength = 0; // cm

    double stepCadenceAvgAll = 0; // steps per minute

    double stepCadenceAvgPart = 0; // steps per minute

    double stepCadence = 0; // steps per minute

    double stepTimeAvgAll = 0; // ms

    double stepTimeAvgPart = 0; // ms

    double pace = 0; // min/km

    double paceAvgPart = 0; // min/km

    double paceAvgAll = 0; // min/km

    double stepTime = 0; // ms

    double totalValidLength = 0; //cm
    double totalInvalidLength = 0; //cm

    double angleFirst = 0; // first peak of angle mean press value
    double angleFirstAvgAll = 0; // first peak of angle mean press value
    double angleFirstAvgPart = 0; // first peak of angle mean press value

    double angleMin = 0; // min angle mean press value
    double angleMinAvgAll = 0; // min angle mean press value
    double angleMinAvgPart = 0; // min angle mean press value

    double angleMax = 0; // max angle mean press value
    double angleMaxAvgAll = 0; // max angle mean press value
    double angleMaxAvgPart = 0; // max angle mean press value

    double angleAvg = 0; // avg angle mean press value
    double angleAvgAvgAll = 0; // avg angle mean press value
    double angleAvgAvgPart = 0; // avg angle mean press value

    /**
     * The skill fields start at -1 rather than 0; since interpolationInvalidStep takes
     * skillLevelAvgPart only when it is above 0, this start value falls through to skillLevel.
     */
    double skillLevel = -1;
    double skillLevelAvgAll = -1;
    double skillLevelAvgPart = -1;

    double pronationSupinationLevel = 0;
    double pronationSupinationLevelAvgAll = 0;
    double pronationSupinationLevelAvgPart = 0;

    double totalInvalidTime = 0; //ms
    double totalValidTime = 0; //ms

    /**
     * True when the current values came from interpolationInvalidStep, in which case update leaves
     * totalValidTime unchanged. clear does not reset it.
     */
    boolean isInterpolated = false;

    boolean isValid = true;

    boolean isValidAvgPart = true;

    boolean isValidAvgAll = true;

    /* velocity in m/s */
    double speed = 0;
    double speedAvgAll = 0;
    double speedAvgPart = 0;

    String testInfo1 = "";
    String testInfo2 = "";
    String testInfo3 = "";

    public FenlenorAnalyzerResultFoot() {
        clear();
    }

    /**
     * Restarts the session counters: counts, valid and invalid totals, the AvgAll averages and
     * every angle field are reset, while the latest-step values, the non-angle AvgPart averages,
     * validity flags, test strings and history stay as they are.
     */
    public void clearStopwatch() {
        stepsCountValid = 0;
        stepsCountInvalid = 0;
        totalInvalidTime = 0;
        totalValidTime = 0;
        totalValidLength = 0;
        totalInvalidLength = 0;

        stepLengthAvgAll = 0;
        stepCadenceAvgAll = 0;
        stepTimeAvgAll = 0;

        speedAvgAll = 0;
        paceAvgAll = 0;
        skillLevelAvgAll = -1;
        pronationSupinationLevelAvgAll = 0;

        angleFirst = 0; // first peak of angle mean press value
        angleFirstAvgAll = 0; // first peak of angle mean press value
        angleFirstAvgPart = 0; // first peak of angle mean press value

        angleMin = 0; // min angle mean press value
        angleMinAvgAll = 0; // min angle mean press value
        angleMinAvgPart = 0; // min angle mean press value

        angleMax = 0; // max angle mean press value
        angleMaxAvgAll = 0; // max angle mean press value
        angleMaxAvgPart = 0; // max angle mean press value

        angleAvg = 0; // avg angle mean press value
        angleAvgAvgAll = 0; // avg angle mean press value
        angleAvgAvgPart = 0; // avg angle mean press value
    }

    /**
     * Resets every value to its starting state, with the skill fields at -1 and the validity flags
     * true, and returns this for chaining; the history list and isInterpolated are kept.
     */
    public FenlenorAnalyzerResultFoot clear() {

        stepsCountValid = 0;
        stepsCountInvalid = 0;

        stepLengthAvgAll = 0;

        stepLengthAvgPart = 0;

        stepLength = 0;

        stepCadenceAvgAll = 0;

        stepCadenceAvgPart = 0;

        stepCadence = 0;

        stepTimeAvgAll = 0;

        stepTimeAvgPart = 0;

        stepTime = 0;

        pace = 0;
        paceAvgPart = 0;
        paceAvgAll = 0;

        totalValidLength = 0;
        totalInvalidLength = 0;
        totalInvalidTime = 0;
        totalValidTime = 0;

        skillLevel = -1;
        skillLevelAvgAll = -1;
        skillLevelAvgPart = -1;

        pronationSupinationLevel = 0;
        pronationSupinationLevelAvgAll = 0;
        pronationSupinationLevelAvgPart = 0;

        speed = 0;
        speedAvgAll = 0;
        speedAvgPart = 0;

        angleFirst = 0; // first peak of angle mean press value
        angleFirstAvgAll = 0; // first peak of angle mean press value
        angleFirstAvgPart = 0; // first peak of angle mean press value

        angleMin = 0; // min angle mean press value
        angleMinAvgAll = 0; // min angle mean press value
        angleMinAvgPart = 0; // min angle mean press value

        angleMax = 0; // max angle mean press value
        angleMaxAvgAll = 0; // max angle mean press value
        angleMaxAvgPart = 0; // max angle mean press value

        angleAvg = 0; // avg angle mean press value
        angleAvgAvgAll = 0; // avg angle mean press value
        angleAvgAvgPart = 0; // avg angle mean press value

        isValid = true;
        isValidAvgPart = true;
        isValidAvgAll = true;

        testInfo1 = "";
        testInfo2 = "";
        testInfo3 = "";

        return this;
    }

    public int getStepsCountAll() {
        return stepsCountValid + stepsCountInvalid;
    }

    public int getStepsCountValid() {
        return stepsCountValid;
    }

    public int getStepsCountInvalid() {
        return stepsCountInvalid;
    }

    public double getStepLengthAvgAll() {
        return stepLengthAvgAll;
    }

    public double getStepLengthAvgPart() {
        return stepLengthAvgPart;
    }

    /**
     * Setters return this so a step result can be built in one chained expression before it is
     * passed to update.
     */
    public FenlenorAnalyzerResultFoot setStepLength(double value) {
        stepLength = value;
        return this;
    }

    public double getStepLength() {
        return stepLength;
    }

    public double getStepCadenceAvgAll() {
        return stepCadenceAvgAll;
    }

    public double getStepCadenceAvgPart() {
        return stepCadenceAvgPart;
    }

    public FenlenorAnalyzerResultFoot setStepCadence(double value) {
        stepCadence = value;
        return this;
    }

    public double getStepCadence() {
        return stepCadence;
    }

    public double getStepTimeAvgAll() {
        return stepTimeAvgAll;
    }

    public double getStepTimeAvgPart() {
        return stepTimeAvgPart;
    }

    public FenlenorAnalyzerResultFoot setStepTime(double value) {
        stepTime = value;
        return this;
    }

    public double getStepTime() {
        return stepTime;
    }

    public double getTotalTime() {
        return totalValidTime + totalInvalidTime;
    }

    public double getTotalValidTime() {
        return totalValidTime;
    }

    /**
     * Sum of the invalid steps' own step times, added only while running.
     */
    public double getTotalInvalidTime() {
        return totalInvalidTime;
    }

    public double getTotalLength() {
        // When stepsCountValid and totalValidLength are both zero this quotient is NaN, and a NaN
        // cast to int is 0.
        double avgStepLength = totalValidLength / stepsCountValid;
        double speedAvg = totalValidLength / totalValidTime;
        // Invalid steps are estimated in two ways and the estimates are averaged: average step
        // length times the invalid step count, and the invalid milliseconds times valid cm per ms.
        // For example, with 10 valid steps over 1000 cm in 5000 ms, plus 2 invalid steps and 1000
        // ms: (100*2 + (int)(1000*0.2)) / 2 = 200, giving 1200 in total. Both terms are cast to
        // int, so the result is truncated.
        return totalValidLength + ((int)avgStepLength * stepsCountInvalid + (int)(totalInvalidTime * speedAvg))/2;
    }

    public double getTotalValidLength() {
        return totalValidLength;
    }

    /**
     * Sum of the interpolated lengths that stood in for invalid steps while running;
     * getTotalLength uses its own estimate instead.
     */
    public double getTotalInvalidLength() {
        return totalInvalidLength;
    }

    public double getSkillLevel() {
        return skillLevel;
    }

    public double getSkillLevelAvgAll() {
        return skillLevelAvgAll;
    }

    public double getSkillLevelAvgPart() {
        return skillLevelAvgPart;
    }


    public double getPronationSupinationLevelAvgAll() {
        return pronationSupinationLevelAvgAll;
    }

    public double getPronationSupinationLevelAvgPart() {
        return pronationSupinationLevelAvgPart;
    }

    public double getPronationSupinationLevel() {
        return pronationSupinationLevel;
    }

    public FenlenorAnalyzerResultFoot setSpeed(double value) {
        speed = value;
        return this;
    }

    public double getSpeed() {
        return speed;
    }

    public double getSpeedAvgAll() {
        return speedAvgAll;
    }

    public double getSpeedAvgPart() {
        return speedAvgPart;
    }

    public double getPace() {
        return pace;
    }

    public double getPaceAvgAll() {
        return paceAvgAll;
    }

    public double getPaceAvgPart() {
        return paceAvgPart;
    }


    public double getAngleMin() {
        return angleMin;
    }

    public double getAngleMinAvgAll() {
        return angleMinAvgAll;
    }

    public double getAngleMinAvgPart() {
        return angleMinAvgPart;
    }

    public double getAngleMax() {
        return angleMax;
    }

    public double getAngleMaxAvgAll() {
        return angleMaxAvgAll;
    }

    public double getAngleMaxAvgPart() {
        return angleMaxAvgPart;
    }

    public double getAngleAvg() {
        return angleAvg;
    }

    public double getAngleAvgAvgAll() {
        return angleAvgAvgAll;
    }

    public double getAngleAvgAvgPart() {
        return angleAvgAvgPart;
    }

    public double getAngleFirst() {
        return angleFirst;
    }

    public double getAngleFirstAvgAll() {
        return angleFirstAvgAll;
    }

    public double getAngleFirstAvgPart() {
        return angleFirstAvgPart;
    }

    public FenlenorAnalyzerResultFoot setAngleMin(double value) {
        angleMin = value;
        return this;
    }

    public FenlenorAnalyzerResultFoot setAngleFirst(double value) {
        angleFirst = value;
        return this;
    }

    public FenlenorAnalyzerResultFoot setAngleMax(double value) {
        angleMax = value;
        return this;
    }

    public FenlenorAnalyzerResultFoot setAngleAvg(double value) {
        angleAvg = value;
        return this;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * update reads this flag to decide whether the step is used as is or replaced by an
     * interpolated one.
     */
    public FenlenorAnalyzerResultFoot setIsValid(boolean value) {
        isValid = value;
        return this;
    }

    /**
     * Builds a synthetic step from this object's state: each value prefers the moving average when
     * it is above 0 and otherwise falls back to the latest value, while step length and step time
     * also try the session average before ending at 0. The result is marked valid and
     * interpolated, and its other fields keep their cleared values.
     */
    FenlenorAnalyzerResultFoot interpolationInvalidStep() {

        var ret = new FenlenorAnalyzerResultFoot();
        ret.isValid = true;
        ret.isInterpolated = true;

        // NaN fails every > 0 test, so a session average that is still NaN before the first valid
        // step is skipped here. Example: part 0, latest 0 and all 75 give 75.
        ret.stepLength = stepLengthAvgPart > 0 ? stepLengthAvgPart : (stepLength > 0 ? stepLength : (stepLengthAvgAll > 0 ? stepLengthAvgAll : 0));

        ret.stepCadence = stepCadenceAvgPart > 0 ? stepCadenceAvgPart : stepCadence;

        ret.stepTime = stepTimeAvgPart > 0 ? stepTimeAvgPart : (stepTime > 0 ? stepTime : (stepTimeAvgAll > 0 ? stepTimeAvgAll : 0));

        ret.speed = speedAvgPart > 0 ? speedAvgPart : speed;

        // skillLevelAvgPart starts at -1, so until the window fills the latest skill level is
        // used.
        ret.skillLevel = skillLevelAvgPart > 0 ? skillLevelAvgPart : skillLevel;

        ret.pronationSupinationLevel = pronationSupinationLevelAvgPart > 0 ? pronationSupinationLevelAvgPart : pronationSupinationLevel;

        ret.pace = paceAvgPart > 0 ? paceAvgPart : pace;

        ret.angleMin = angleMinAvgPart > 0 ? angleMinAvgPart : angleMin;

        ret.angleMax = angleMaxAvgPart > 0 ? angleMaxAvgPart : angleMax;

        ret.angleAvg = angleAvgAvgPart > 0 ? angleAvgAvgPart : angleAvg;

        ret.angleFirst = angleFirstAvgPart > 0 ? angleFirstAvgPart : angleFirst;

        return ret;
    }

    /**
     * Takes in one step result. The order matters: counts and totals are first updated from the
     * raw step, the chosen step (raw or interpolated) then becomes the current values, the AvgAll
     * fields are recomputed when isRunning is true, and the history and AvgPart fields come last.
     * With isRunning false only the current values, history and AvgPart fields change.
     */
    public void update(FenlenorAnalyzerResultFoot foot, boolean isRunning) {

        var nextFoot = foot;

        if (nextFoot.isValid) {

            if (isRunning) {
                // Only the valid count and length move here; valid time is added further down,
                // after the current values are set.
                stepsCountValid += 1;
                totalValidLength += nextFoot.stepLength;
            }
        } else {

            if (isRunning) {
                // The invalid step's own time counts as invalid time; its length is not used, and
                // the interpolated length below is counted instead.
                totalInvalidTime += nextFoot.getStepTime();

                stepsCountInvalid += 1;
            }

            // Interpolation reads the AvgPart and current values before they are overwritten
            // below, so the substitute is built from earlier steps.
            nextFoot = interpolationInvalidStep();

            if (isRunning) {
                // The substitute length goes to the invalid total, never to totalValidLength, so
                // the valid averages ignore it.
                totalInvalidLength += nextFoot.stepLength;
            }
        }

        isInterpolated = nextFoot.isInterpolated;
        stepCadence = nextFoot.stepCadence;
        stepTime = nextFoot.stepTime;
        stepLength = nextFoot.stepLength;
        skillLevel = nextFoot.skillLevel;
        pronationSupinationLevel = nextFoot.pronationSupinationLevel;
        pace = nextFoot.pace;
        speed = nextFoot.speed;

        angleFirst = nextFoot.angleFirst; // first peak of angle mean press value

        angleMin = nextFoot.angleMin;

        angleMax = nextFoot.angleMax;

        angleAvg = nextFoot.angleAvg;


        if (isRunning) {
            // Interpolated steps never add to the valid time.
            if (!isInterpolated()) {
                totalValidTime += stepTime;
            }

            // This count includes invalid steps, so the skill, pronation and angle averages cover
            // interpolated steps, while the length, time, cadence and speed averages below use
            // valid totals only.
            int stepsCountValidAndInvalid =  stepsCountValid + stepsCountInvalid;
            double recent = stepsCountValidAndInvalid - 1;
            double all = stepsCountValidAndInvalid;
            // Incremental mean: an average of 2 over 3 steps and a new value of 4 give (2*3 + 4) /
            // 4 = 2.5. On the first counted step recent is 0, so the -1 start value drops out.
            skillLevelAvgAll = ((skillLevelAvgAll * recent + skillLevel) / all);
            pronationSupinationLevelAvgAll = ((pronationSupinationLevelAvgAll * recent + pronationSupinationLevel) / all);

            // Until the first valid step, these divisions by zero give NaN or Infinity.
            // totalValidTime here already includes the current step, like the length and count.
            stepLengthAvgAll = totalValidLength / (double) stepsCountValid;
            stepTimeAvgAll = totalValidTime / (double) stepsCountValid;
            // Valid steps per minute of valid time, doubled: 10 steps in 6000 ms is 0.1 min, so 10
            // / 0.1 * 2 = 200.
            stepCadenceAvgAll = ((double) stepsCountValid / (totalValidTime / 1000. / 60.)) * 2.0;

            // Centimetres to metres and milliseconds to seconds give m/s: 1000 cm in 5000 ms is 10
            // m / 5 s = 2 m/s.
            speedAvgAll = (totalValidLength / 100) / (totalValidTime / 1000);
            // Minutes per kilometre from m/s: 1000 / 60 / 2 = 8.33; a zero speed gives Infinity.
            paceAvgAll = 1000.0 / 60 / speedAvgAll;

            // a zero average is seeded with the current value before averaging
            if (angleMinAvgAll == 0) {
                angleMinAvgAll = angleMin;
            }
            // After seeding, the formula returns the current value unchanged, so a zero average
            // restarts at any step count, not only the first.
            angleMinAvgAll = ((angleMinAvgAll * recent + angleMin) / all);
            if (angleMaxAvgAll == 0) {
                angleMaxAvgAll = angleMax;
            }
            angleMaxAvgAll = ((angleMaxAvgAll * recent + angleMax) / all);
            if (angleAvgAvgAll == 0) {
                angleAvgAvgAll = angleAvg;
            }
            angleAvgAvgAll = ((angleAvgAvgAll * recent + angleAvg) / all);
            if (angleFirstAvgAll == 0) {
                angleFirstAvgAll = angleFirst;
            }
            angleFirstAvgAll = ((angleFirstAvgAll * recent + angleFirst) / all); // first peak of angle mean press value
        }

	    // A copy is stored so later changes to nextFoot, which may be the caller's object, do not
	    // alter the window.
	    history.add(nextFoot.copy());
        // The AvgPart fields are recomputed only once the list exceeds HISTORY_SIZE, which with
        // the default 3 means from the fourth call on; before that they keep their cleared values.
        if (history.size() > HISTORY_SIZE) {
		    history.remove(0);

		    // Dividing the sum by HISTORY_SIZE gives the plain mean of the trimmed window: lengths
		    // 70, 80 and 90 give 80.
		    stepLengthAvgPart = history.stream().mapToDouble(FenlenorAnalyzerResultFoot::getStepLength).sum() / HISTORY_SIZE;
            stepTimeAvgPart = history.stream().mapToDouble(FenlenorAnalyzerResultFoot::getStepTime).sum() / HISTORY_SIZE;
            stepCadenceAvgPart = history.stream().mapToDouble(FenlenorAnalyzerResultFoot::getStepCadence).sum() / HISTORY_SIZE;

            speedAvgPart = history.stream().mapToDouble(FenlenorAnalyzerResultFoot::getSpeed).sum() / HISTORY_SIZE;
            paceAvgPart = history.stream().mapToDouble(FenlenorAnalyzerResultFoot::getPace).sum() / HISTORY_SIZE;

            skillLevelAvgPart = history.stream().mapToDouble(FenlenorAnalyzerResultFoot::getSkillLevel).sum() / HISTORY_SIZE;
            pronationSupinationLevelAvgPart = history.stream().mapToDouble(FenlenorAnalyzerResultFoot::getPronationSupinationLevel).sum() / HISTORY_SIZE;

            angleMinAvgPart = history.stream().mapToDouble(FenlenorAnalyzerResultFoot::getAngleMin).sum() / HISTORY_SIZE;
		    angleMaxAvgPart = history.stream().mapToDouble(FenlenorAnalyzerResultFoot::getAngleMax).sum() / HISTORY_SIZE;
		    angleAvgAvgPart = history.stream().mapToDouble(FenlenorAnalyzerResultFoot::getAngleAvg).sum() / HISTORY_SIZE;
            angleFirstAvgPart = history.stream().mapToDouble(FenlenorAnalyzerResultFoot::getAngleFirst).sum() / HISTORY_SIZE;
        }

    }

    private boolean isInterpolated() {
        return isInterpolated;
    }

    /**
     * Returns a new object with every field value copied except history, whose list stays empty,
     * so stored history entries do not nest.
     */
    public FenlenorAnalyzerResultFoot copy() {
        var copy =  new FenlenorAnalyzerResultFoot();

        copy.stepsCountValid = stepsCountValid;
        copy.stepsCountInvalid = stepsCountInvalid;

        copy.stepLengthAvgAll = stepLengthAvgAll;
        copy.stepLengthAvgPart = stepLengthAvgPart;
        copy.stepLength = stepLength;

        copy.stepCadenceAvgAll = stepCadenceAvgAll;
        copy.stepCadenceAvgPart = stepCadenceAvgPart;
        copy.stepCadence = stepCadence;

        copy.stepTimeAvgAll = stepTimeAvgAll;
        copy.stepTimeAvgPart = stepTimeAvgPart;
        copy.stepTime = stepTime;

        copy.pace = pace;
        copy.paceAvgPart = paceAvgPart;
        copy.paceAvgAll = paceAvgAll;

        copy.totalValidLength = totalValidLength;
        copy.totalInvalidLength = totalInvalidLength;

        copy.skillLevel = skillLevel;
        copy.skillLevelAvgAll = skillLevelAvgAll;
        copy.skillLevelAvgPart = skillLevelAvgPart;

        copy.pronationSupinationLevel = pronationSupinationLevel;
        copy.pronationSupinationLevelAvgAll = pronationSupinationLevelAvgAll;
        copy.pronationSupinationLevelAvgPart = pronationSupinationLevelAvgPart;


        copy.speed = speed;
        copy.speedAvgAll = speedAvgAll;
        copy.speedAvgPart = speedAvgPart;

        copy.totalInvalidTime = totalInvalidTime;
        copy.totalValidTime = totalValidTime;

        copy.isValid = isValid;
        copy.isValidAvgPart = isValidAvgPart;
        copy.isValidAvgAll = isValidAvgAll;

        copy.isInterpolated = isInterpolated;

        copy.testInfo1 = testInfo1;
        copy.testInfo2 = testInfo2;
        copy.testInfo3 = testInfo3;

        copy.angleFirst = angleFirst; // first peak of angle mean press value
        copy.angleFirstAvgAll = angleFirstAvgAll; // first peak of angle mean press value
        copy.angleFirstAvgPart = angleFirstAvgPart; // first peak of angle mean press value

        copy.angleMin = angleMin;
        copy.angleMinAvgAll = angleMinAvgAll;
        copy.angleMinAvgPart = angleMinAvgPart;

        copy.angleMax = angleMax;
        copy.angleMaxAvgAll = angleMaxAvgAll;
        copy.angleMaxAvgPart = angleMaxAvgPart;

        copy.angleAvg = angleAvg;
        copy.angleAvgAvgAll = angleAvgAvgAll;
        copy.angleAvgAvgPart = angleAvgAvgPart;

        return copy;
    }

    public void setTestInfo1(String value) {
        testInfo1 = value;
    }

    public void setTestInfo2(String value) {
        testInfo2 = value;
    }

    public void setTestInfo3(String value) {
        testInfo3 = value;
    }

    public String getTestInfo1() {
        return testInfo1;
    }

    public String getTestInfo2() {
        return testInfo2;
    }

    public String getTestInfo3() {
        return testInfo3;
    }

    @Override
    public String toString() {
        // The history entries print through their own toString; since they are copies, their own
        // history lists print empty.
        return "FenlenorAnalyzerResultFoot{" +
                "history=" + history +
                ", stepsCountValid=" + stepsCountValid +
                ", stepsCountInvalid=" + stepsCountInvalid +
                ", stepLengthAvgAll=" + stepLengthAvgAll +
                ", stepLengthAvgPart=" + stepLengthAvgPart +
                ", stepLength=" + stepLength +
                ", stepCadenceAvgAll=" + stepCadenceAvgAll +
                ", stepCadenceAvgPart=" + stepCadenceAvgPart +
                ", stepCadence=" + stepCadence +
                ", stepTimeAvgAll=" + stepTimeAvgAll +
                ", stepTimeAvgPart=" + stepTimeAvgPart +
                ", pace=" + pace +
                ", paceAvgPart=" + paceAvgPart +
                ", paceAvgAll=" + paceAvgAll +
                ", stepTime=" + stepTime +
                ", totalValidLength=" + totalValidLength +
                ", totalInvalidLength=" + totalInvalidLength +
                ", skillLevel=" + skillLevel +
                ", skillLevelAvgAll=" + skillLevelAvgAll +
                ", skillLevelAvgPart=" + skillLevelAvgPart +
                ", pronationLevel=" + pronationSupinationLevel +
                ", pronationLevelAvgAll=" + pronationSupinationLevelAvgAll +
                ", pronationLevelAvgPart=" + pronationSupinationLevelAvgPart +
                ", totalInvalidTime=" + totalInvalidTime +
                ", totalValidTime=" + totalValidTime +
                ", isInterpolated=" + isInterpolated +
                ", isValid=" + isValid +
                ", isValidAvgPart=" + isValidAvgPart +
                ", isValidAvgAll=" + isValidAvgAll +
                ", speed=" + speed +
                ", speedAvgAll=" + speedAvgAll +
                ", speedAvgPart=" + speedAvgPart +
                ", angleFirst=" + angleFirst +
                ", angleAvg=" + angleAvg +
                ", angleMin=" + angleMin +
                ", angleMax=" + angleMax +
                '}';
    }
}
