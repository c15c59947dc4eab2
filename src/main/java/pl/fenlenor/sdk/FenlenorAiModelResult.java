/*
 * Holds one step's model estimate and is built through chained setters that each return this.
 * Speed is never set directly: every change to step length or step time recomputes it. Fields
 * start at -1, or 0 for the angles, so unset values can be told apart from real ones.
 */
package pl.fenlenor.sdk;

public class   FenlenorAiModelResult {
    private int stepLength = -1;
    private float skillLevel = -1;
    private float pronationLevel = -1;
    private float supinationLevel = -1;
    private float angleAvg = 0;
    private float angleMin = 0;
    private float angleMax = 0;
    private int cadence = -1;
    private int stepTime = -1;
    private float speed = -1;

    /**
     * Length is in cm and time in ms, so 195 cm over 650 ms gives 1.95/0.65 = 3.0 m/s. If either
     * value is not positive, speed becomes 0 rather than staying at -1.
     */
    private void calcSpeed() {
        speed = 0;
        if(stepTime > 0 && stepLength > 0) {
            speed = (stepLength/100.0f) / (stepTime/1000.0f); // speed = stepLength [m] / stepTime [s]
        }
    }
    public FenlenorAiModelResult setStepTime(int stepTime) {
        this.stepTime = stepTime;
        calcSpeed();
        return this;
    };
    /**
     * Cadence has no effect on speed, so it is not recomputed here.
     */
    public FenlenorAiModelResult setCadence(int cadence) {
        this.cadence = cadence;
        return this;
    };

    public FenlenorAiModelResult setSkillLevel(int level) {
        this.skillLevel = level;
        return this;
    };
    public FenlenorAiModelResult setPronationLevel(int level) {
        this.pronationLevel = level;
        return this;
    };
    public FenlenorAiModelResult setSupinationLevel(int level) {
        this.supinationLevel = level;
        return this;
    };
    public FenlenorAiModelResult setStepLength(int cm) {
        this.stepLength = cm;
        calcSpeed();
        return this;
    }
    public int getStepLength() {
        return stepLength;
    }
    public float getSkillLevel() {
        return skillLevel;
    }
    public int getCadence() {
        return cadence;
    }
    public float getSupinationLevel() {
        return supinationLevel;
    }
    public float getPronationLevel() {
        return pronationLevel;
    }
    public int getStepTime() {
        return stepTime;
    }
    public float getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        return "FenlenorAiModelResult{" +
                "stepLength=" + stepLength +
                ", skillLevel=" + skillLevel +
                ", pronationLevel=" + pronationLevel +
                ", supinationLevel=" + supinationLevel +
                ", cadence=" + cadence +
                ", stepTime=" + stepTime +
                ", speed=" + speed +
                ", angleMin=" + angleMin +
                ", angleMax=" + angleMax +
                ", angleAvg=" + angleAvg +
                '}';
    }

    /**
     * Speed is copied rather than recomputed. Changing the copy, as the correction step does,
     * leaves the original untouched.
     */
    public FenlenorAiModelResult copy() {
        FenlenorAiModelResult copy = new FenlenorAiModelResult();
        copy.stepLength = stepLength;
        copy.skillLevel = skillLevel;
        copy.supinationLevel = supinationLevel;
        copy.pronationLevel = pronationLevel ;
        copy.cadence = cadence ;
        copy.stepTime = stepTime ;
        copy.speed = speed;
        copy.angleMin = angleMin;
        copy.angleMax = angleMax;
        copy.angleAvg = angleAvg;
        return copy;
    }
}
