/*
 * Holds one sensor reading in several forms: raw, unfiltered and three filtered tiers (F0, F1, F2)
 * of acceleration, rotation speed and Euler angles, plus quaternion, magnetometer, timestamp and a
 * step marker score. Values go in through chained setters, each of which returns this, or by name
 * through setParam. They come back out through getters or getParam, and both name lookups match
 * the 35 names in PARAMS. calcIncreases ties a sample to the one before it by storing per-point F2
 * differences, and copy makes an independent duplicate, which FenlenorSampleCallback.setSample
 * uses.
 */
package pl.fenlenor.sdk;

public class FenlenorSample {
    /**
     * Names accepted by getParam and setParam: each of the 35 entries matches one case in both
     * switches, so looping over PARAMS reads or writes every named F0, F1, F2 and increase field.
     * Raw, unfiltered, quaternion, magnetometer, timestamp and score fields have no entry here,
     * and YawF2 has no increase name.
     */
    public static String[] PARAMS = {"AccXF0", "AccXF1", "AccXF2", "AccXF2Increase", "AccYF0", "AccYF1", "AccYF2", "AccYF2Increase", "AccZF0", "AccZF1", "AccZF2", "AccZF2Increase", "AvXF0", "AvXF1", "AvXF2", "AvXF2Increase", "AvYF0", "AvYF1", "AvYF2", "AvYF2Increase", "AvZF0", "AvZF1", "AvZF2", "AvZF2Increase", "RollF0", "RollF1", "RollF2", "RollF2Increase", "PitchF0", "PitchF1", "PitchF2", "PitchF2Increase", "YawF0", "YawF1", "YawF2",};
    //  time when sample occurred
    private double timestamp = 0.0;
    // step marker score, default = 0
    private int stepMarkerScore = 0;
    // acceleration
    private double accX, accY, accZ;
    // rotation speed
    private double avX, avY, avZ;
    // euler angles
    private double roll, pitch, yaw;
    // acceleration at filter 0
    private double accXF0, accYF0, accZF0;
    // rotation speed at filter 0
    private double avXF0, avYF0, avZF0;
    // euler angles at filter 0
    private double rollF0, pitchF0, yawF0;
    // acceleration at filter 1
    private double accXF1, accYF1, accZF1;
    // rotation speed at filter 1
    private double avXF1, avYF1, avZF1;
    // euler angles at filter 1
    private double rollF1, pitchF1, yawF1;
    // acceleration at filter 2
    private double accXF2, accYF2, accZF2;
    // increases
    private double accXF2Increase, accYF2Increase, accZF2Increase;
    /**
     * Increase fields hold the F2 change from the previous sample divided by the interpolation
     * point count, as written by calcIncreases, or whatever a setter stored. They start at 0, and
     * yaw has no increase field.
     */
    private double avXF2Increase, avYF2Increase, avZF2Increase;
    private double rollF2Increase, pitchF2Increase;
    // rotation speed at filter 2
    private double avXF2, avYF2, avZF2;
    // euler angles at filter 2
    private double rollF2, pitchF2, yawF2;
    // magnetometer
    private double magnX;
    private double magnY;
    private double magnZ;
    // magnetometer at filter 0
    private double magnXF0;
    private double magnYF0;
    private double magnZF0;
    // magnetometer at filter 1
    private double magnXF1;
    private double magnYF1;
    private double magnZF1;
    // magnetometer at filter 2
    private double magnXF2;
    private double magnYF2;
    private double magnZF2;
    // quaternions
    private double qW, qX, qY, qZ;
    //  raw acceleration
    private double rawAccX, rawAccY, rawAccZ;
    //  raw rotation speed
    private double rawAvX, rawAvY, rawAvZ;
    //  raw magnetometer
    private double rawMagnX, rawMagnY, rawMagnZ;

    /**
     * Every field starts at zero, so a sample read before any setter runs reports 0.0 for every
     * value and 0 for the score.
     */
    public FenlenorSample() {

    }

    /**
     * Every setter returns this so calls can be chained, e.g. new
     * FenlenorSample().setTimestamp(t).setAccF2(x, y, z).
     */
    public FenlenorSample setTimestamp(double timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    /**
     * Looks a field up by its PARAMS name with an exact, case-sensitive string match. A name in a
     * different case, such as "accxf2", matches no case and yields 0.0, which cannot be told apart
     * from a stored zero.
     */
    public double getParam(String pname) {
        // Switching on a String calls hashCode on it, so a null name throws NullPointerException
        // instead of returning 0.0.
        switch (pname) {
            case "AccXF0":
                return accXF0;
            case "AccXF1":
                return accXF1;
            case "AccXF2":
                return accXF2;
            case "AccXF2Increase":
                return accXF2Increase;
            case "AccYF0":
                return accYF0;
            case "AccYF1":
                return accYF1;
            case "AccYF2":
                return accYF2;
            case "AccYF2Increase":
                return accYF2Increase;
            case "AccZF0":
                return accZF0;
            case "AccZF1":
                return accZF1;
            case "AccZF2":
                return accZF2;
            case "AccZF2Increase":
                return accZF2Increase;
            case "AvXF0":
                return avXF0;
            case "AvXF1":
                return avXF1;
            case "AvXF2":
                return avXF2;
            case "AvXF2Increase":
                return avXF2Increase;
            case "AvYF0":
                return avYF0;
            case "AvYF1":
                return avYF1;
            case "AvYF2":
                return avYF2;
            case "AvYF2Increase":
                return avYF2Increase;
            case "AvZF0":
                return avZF0;
            case "AvZF1":
                return avZF1;
            case "AvZF2":
                return avZF2;
            case "AvZF2Increase":
                return avZF2Increase;
            case "RollF0":
                return rollF0;
            case "RollF1":
                return rollF1;
            case "RollF2":
                return rollF2;
            case "RollF2Increase":
                return rollF2Increase;
            case "PitchF0":
                return pitchF0;
            case "PitchF1":
                return pitchF1;
            case "PitchF2":
                return pitchF2;
            case "PitchF2Increase":
                return pitchF2Increase;
            case "YawF0":
                return yawF0;
            case "YawF1":
                return yawF1;
            case "YawF2":
                return yawF2;

        }
        // Reached only when no case matched, since every case returns.
        return 0.0;
    }

    /**
     * Mirror of getParam: writes v into the field named by pname and returns this for chaining. An
     * unknown name changes nothing and raises no error, and a null name throws
     * NullPointerException from the switch.
     */
    public FenlenorSample setParam(String pname, double v) {
        switch (pname) {
            case "AccXF0":
                accXF0 = v;
                break;
            case "AccXF1":
                accXF1 = v;
                break;
            case "AccXF2":
                accXF2 = v;
                break;
            case "AccXF2Increase":
                accXF2Increase = v;
                break;
            case "AccYF0":
                accYF0 = v;
                break;
            case "AccYF1":
                accYF1 = v;
                break;
            case "AccYF2":
                accYF2 = v;
                break;
            case "AccYF2Increase":
                accYF2Increase = v;
                break;
            case "AccZF0":
                accZF0 = v;
                break;
            case "AccZF1":
                accZF1 = v;
                break;
            case "AccZF2":
                accZF2 = v;
                break;
            case "AccZF2Increase":
                accZF2Increase = v;
                break;
            case "AvXF0":
                avXF0 = v;
                break;
            case "AvXF1":
                avXF1 = v;
                break;
            case "AvXF2":
                avXF2 = v;
                break;
            case "AvXF2Increase":
                avXF2Increase = v;
                break;
            case "AvYF0":
                avYF0 = v;
                break;
            case "AvYF1":
                avYF1 = v;
                break;
            case "AvYF2":
                avYF2 = v;
                break;
            case "AvYF2Increase":
                avYF2Increase = v;
                break;
            case "AvZF0":
                avZF0 = v;
                break;
            case "AvZF1":
                avZF1 = v;
                break;
            case "AvZF2":
                avZF2 = v;
                break;
            case "AvZF2Increase":
                avZF2Increase = v;
                break;
            case "RollF0":
                rollF0 = v;
                break;
            case "RollF1":
                rollF1 = v;
                break;
            case "RollF2":
                rollF2 = v;
                break;
            case "RollF2Increase":
                rollF2Increase = v;
                break;
            case "PitchF0":
                pitchF0 = v;
                break;
            case "PitchF1":
                pitchF1 = v;
                break;
            case "PitchF2":
                pitchF2 = v;
                break;
            case "PitchF2Increase":
                pitchF2Increase = v;
                break;
            case "YawF0":
                yawF0 = v;
                break;
            case "YawF1":
                yawF1 = v;
                break;
            case "YawF2":
                yawF2 = v;
                break;

        }
        return this;
    }

    /**
     * Stores, for each F2 acceleration, rotation speed, roll and pitch value, the step per
     * interpolated point between prev and this sample: (this - prev) / interpolatePointCount. Both
     * samples need their F2 values set before the call, because they are read directly. Example:
     * accXF2 = 10.0, prev accXF2 = 4.0 and interpolatePointCount = 3 give accXF2Increase = 2.0.
     */
    public FenlenorSample calcIncreases(FenlenorSample prev, int interpolatePointCount) {
        // Without a predecessor the increases keep their current values, 0 for a fresh sample, and
        // this is returned unchanged.
        if (prev == null) return this;
        // The dividend is a double, so a count of 0 does not throw: a nonzero difference gives an
        // infinity and a zero difference gives NaN.
        accXF2Increase = (accXF2 - prev.getAccXF2()) / interpolatePointCount;
        accYF2Increase = (accYF2 - prev.getAccYF2()) / interpolatePointCount;
        accZF2Increase = (accZF2 - prev.getAccZF2()) / interpolatePointCount;
        avXF2Increase = (avXF2 - prev.getAvXF2()) / interpolatePointCount;
        avYF2Increase = (avYF2 - prev.getAvYF2()) / interpolatePointCount;
        avZF2Increase = (avZF2 - prev.getAvZF2()) / interpolatePointCount;
        rollF2Increase = (rollF2 - prev.getRollF2()) / interpolatePointCount;
        // yawF2 gets no increase here because there is no field to hold one.
        pitchF2Increase = (pitchF2 - prev.getPitchF2()) / interpolatePointCount;
        return this;
    }

    /**
     * Grouped setters like this one assign x, y and z to the three axis fields of one tier in a
     * single call, with the same effect as the three single-axis setters.
     */
    public FenlenorSample setAccF0(double x, double y, double z) {
        accXF0 = x;
        accYF0 = y;
        accZF0 = z;
        return this;
    }

    public FenlenorSample setAvF0(double x, double y, double z) {
        avXF0 = x;
        avYF0 = y;
        avZF0 = z;
        return this;
    }

    public FenlenorSample setAvXF0(double x) {
        avXF0 = x;
        return this;
    }

    public FenlenorSample setAvYF0(double y) {
        avYF0 = y;
        return this;
    }

    public FenlenorSample setAvZF0(double z) {
        avZF0 = z;
        return this;
    }

    public FenlenorSample setYawF0(double yaw) {
        this.yawF0 = yaw;
        return this;
    }

    public FenlenorSample setAccXF0(double x) {
        accXF0 = x;
        return this;
    }

    public FenlenorSample setAccYF0(double y) {
        accYF0 = y;
        return this;
    }

    public FenlenorSample setAccZF0(double z) {
        accZF0 = z;
        return this;
    }

    /**
     * Argument order is roll, pitch, yaw, in this setter and in the F1, F2 and unfiltered
     * variants.
     */
    public FenlenorSample setRPYF0(double r, double p, double y) {
        rollF0 = r;
        pitchF0 = p;
        yawF0 = y;
        return this;
    }

    public FenlenorSample setRollF0(double roll) {
        rollF0 = roll;
        return this;
    }

    public FenlenorSample setPitchF0(double pitch) {
        pitchF0 = pitch;
        return this;
    }

    public FenlenorSample setAccXF1(double x) {
        accXF1 = x;
        return this;
    }

    public FenlenorSample setAccYF1(double y) {
        accYF1 = y;
        return this;
    }

    public FenlenorSample setAccZF1(double z) {
        accZF1 = z;
        return this;
    }

    public FenlenorSample setAccF1(double x, double y, double z) {
        accXF1 = x;
        accYF1 = y;
        accZF1 = z;
        return this;
    }

    public FenlenorSample setAvXF1(double x) {
        avXF1 = x;
        return this;
    }

    public FenlenorSample setAvYF1(double y) {
        avYF1 = y;
        return this;
    }

    public FenlenorSample setAvZF1(double z) {
        avZF1 = z;
        return this;
    }

    public FenlenorSample setAvF1(double x, double y, double z) {
        avXF1 = x;
        avYF1 = y;
        avZF1 = z;
        return this;
    }

    public FenlenorSample setRPYF1(double r, double p, double y) {
        rollF1 = r;
        pitchF1 = p;
        yawF1 = y;
        return this;
    }

    public FenlenorSample setRollF1(double roll) {
        rollF1 = roll;
        return this;
    }

    public FenlenorSample setPitchF1(double pitch) {
        pitchF1 = pitch;
        return this;
    }

    public FenlenorSample setYawF1(double yaw) {
        this.yawF1 = yaw;
        return this;
    }

    public FenlenorSample setAccXF2(double x) {
        accXF2 = x;
        return this;
    }

    public FenlenorSample setAccYF2(double y) {
        accYF2 = y;
        return this;
    }

    public FenlenorSample setAccZF2(double z) {
        accZF2 = z;
        return this;
    }

    public FenlenorSample setAccF2(double x, double y, double z) {
        accXF2 = x;
        accYF2 = y;
        accZF2 = z;
        return this;
    }

    public FenlenorSample setAvXF2(double x) {
        avXF2 = x;
        return this;
    }

    public FenlenorSample setAvYF2(double y) {
        avYF2 = y;
        return this;
    }

    public FenlenorSample setAvZF2(double z) {
        avZF2 = z;
        return this;
    }

    public FenlenorSample setAvF2(double x, double y, double z) {
        avXF2 = x;
        avYF2 = y;
        avZF2 = z;
        return this;
    }

    public FenlenorSample setRPYF2(double r, double p, double y) {
        rollF2 = r;
        pitchF2 = p;
        yawF2 = y;
        return this;
    }

    public FenlenorSample setRollF2(double roll) {
        rollF2 = roll;
        return this;
    }

    public FenlenorSample setPitchF2(double pitch) {
        pitchF2 = pitch;
        return this;
    }

    public FenlenorSample setYawF2(double yaw) {
        this.yawF2 = yaw;
        return this;
    }

    /**
     * Increase setters store the given value as is; a later calcIncreases call with a non-null
     * prev overwrites all eight increase fields.
     */
    public FenlenorSample setAccXF2Increase(double accXF2Increase) {
        this.accXF2Increase = accXF2Increase;
        return this;
    }

    public FenlenorSample setAccYF2Increase(double accYF2Increase) {
        this.accYF2Increase = accYF2Increase;
        return this;
    }

    public FenlenorSample setAccZF2Increase(double accZF2Increase) {
        this.accZF2Increase = accZF2Increase;
        return this;
    }

    public FenlenorSample setAvXF2Increase(double avXF2Increase) {
        this.avXF2Increase = avXF2Increase;
        return this;
    }

    public FenlenorSample setAvYF2Increase(double avYF2Increase) {
        this.avYF2Increase = avYF2Increase;
        return this;
    }

    public FenlenorSample setAvZF2Increase(double avZF2Increase) {
        this.avZF2Increase = avZF2Increase;
        return this;
    }

    public FenlenorSample setRollF2Increase(double rollIncrease) {
        rollF2Increase = rollIncrease;
        return this;
    }

    public FenlenorSample setPitchF2Increase(double pitchIncrease) {
        pitchF2Increase = pitchIncrease;
        return this;
    }

    /**
     * Raw setters fill the raw acceleration, rotation speed and magnetometer fields. Nothing in
     * this class derives the other tiers from them, so each tier must be set on its own.
     */
    public FenlenorSample setRawAcc(double rawX, double rawY, double rawZ) {
        this.rawAccX = rawX;
        this.rawAccY = rawY;
        this.rawAccZ = rawZ;
        return this;
    }

    public FenlenorSample setRawAv(double rawX, double rawY, double rawZ) {
        this.rawAvX = rawX;
        this.rawAvY = rawY;
        this.rawAvZ = rawZ;
        return this;
    }

    public FenlenorSample setRawMagn(double rawX, double rawY, double rawZ) {
        this.rawMagnX = rawX;
        this.rawMagnY = rawY;
        this.rawMagnZ = rawZ;
        return this;
    }

    /**
     * Unfiltered values are kept apart from the F0, F1 and F2 tiers; setting them leaves the
     * filtered fields untouched.
     */
    public FenlenorSample setAcc(double accX, double accY, double accZ) {
        this.accX = accX;
        this.accY = accY;
        this.accZ = accZ;
        return this;
    }

    public FenlenorSample setAv(double avX, double avY, double avZ) {
        this.avX = avX;
        this.avY = avY;
        this.avZ = avZ;
        return this;
    }

    /**
     * Takes W first, then X, Y and Z; the single getters getQw, getQx, getQy and getQz read them
     * back.
     */
    public FenlenorSample setQ(double qW, double qX, double qY, double qZ) {
        this.qW = qW;
        this.qX = qX;
        this.qY = qY;
        this.qZ = qZ;
        return this;
    }

    public FenlenorSample setRPY(double roll, double pitch, double yaw) {
        this.roll = roll;
        this.pitch = pitch;
        this.yaw = yaw;
        return this;
    }

    public FenlenorSample setMagn(double magnX, double magnY, double magnZ) {
        this.magnX = magnX;
        this.magnY = magnY;
        this.magnZ = magnZ;
        return this;
    }


    /**
     * The score is stored as given, with no range check; a sample keeps 0 until this is called.
     */
    public FenlenorSample setStepMarkerScore(int stepMarkerScore) {
        this.stepMarkerScore = stepMarkerScore;
        return this;
    }

    /**
     * Getters return the stored value as set, or 0 if it was never set; none of them computes
     * anything.
     */
    public double getTimestamp() {
        return timestamp;
    }

    public double getAccX() {
        return accX;
    }

    public double getAccY() {
        return accY;
    }

    public double getAccZ() {
        return accZ;
    }

    public double getAvX() {
        return avX;
    }

    public double getAvY() {
        return avY;
    }

    public double getAvZ() {
        return avZ;
    }

    public double getQx() {
        return qX;
    }

    public double getQy() {
        return qY;
    }

    public double getQz() {
        return qZ;
    }

    public double getQw() {
        return qW;
    }

    public double getRoll() {
        return roll;
    }

    public double getPitch() {
        return pitch;
    }

    public double getYaw() {
        return yaw;
    }

    public double getMagnX() {
        return magnX;
    }

    public double getMagnY() {
        return magnY;
    }

    public double getMagnZ() {
        return magnZ;
    }

    /**
     * Raw getters return what setRawAcc, setRawAv and setRawMagn stored.
     */
    public double getRawAccX() {
        return rawAccX;
    }

    public double getRawAccY() {
        return rawAccY;
    }

    public double getRawAccZ() {
        return rawAccZ;
    }

    public double getRawAvX() {
        return rawAvX;
    }

    public double getRawAvY() {
        return rawAvY;
    }

    public double getRawAvZ() {
        return rawAvZ;
    }

    public double getRawMagnX() {
        return rawMagnX;
    }

    public double getRawMagnY() {
        return rawMagnY;
    }

    public double getRawMagnZ() {
        return rawMagnZ;
    }

    /**
     * F0 getters return the first filtered tier as written by setAccF0, setAvF0, setRPYF0, their
     * single-axis setters or setParam.
     */
    public double getAccXF0() {
        return accXF0;
    }

    public double getAccYF0() {
        return accYF0;
    }

    public double getAccZF0() {
        return accZF0;
    }

    public double getAvXF0() {
        return avXF0;
    }

    public double getAvYF0() {
        return avYF0;
    }

    public double getAvZF0() {
        return avZF0;
    }

    public double getRollF0() {
        return rollF0;
    }

    public double getPitchF0() {
        return pitchF0;
    }

    public double getYawF0() {
        return yawF0;
    }

    public double getAccXF1() {
        return accXF1;
    }

    public double getAccYF1() {
        return accYF1;
    }

    public double getAccZF1() {
        return accZF1;
    }

    public double getAvXF1() {
        return avXF1;
    }

    public double getAvYF1() {
        return avYF1;
    }

    public double getAvZF1() {
        return avZF1;
    }

    public double getRollF1() {
        return rollF1;
    }

    public double getPitchF1() {
        return pitchF1;
    }

    public double getYawF1() {
        return yawF1;
    }

    /**
     * FenlenorMarkerScoreCalculator1 reads getAccYF2 and getAccZF2 of the candidate sample when it
     * computes its penalty terms.
     */
    public double getAccXF2() {
        return accXF2;
    }

    public double getAccYF2() {
        return accYF2;
    }

    public double getAccZF2() {
        return accZF2;
    }

    /**
     * FenlenorMarkerScoreCalculator1 checks the sign of this value one step before and one step
     * after an index to find a positive-to-negative crossing.
     */
    public double getAvXF2() {
        return avXF2;
    }

    public double getAvYF2() {
        return avYF2;
    }

    public double getAvZF2() {
        return avZF2;
    }

    public double getRollF2() {
        return rollF2;
    }

    public double getPitchF2() {
        return pitchF2;
    }

    public double getYawF2() {
        return yawF2;
    }

    /**
     * Increase getters return the per-point F2 steps from calcIncreases, a value set directly, or
     * 0 if neither happened.
     */
    public double getAccXF2Increase() {
        return accXF2Increase;
    }

    public double getAccYF2Increase() {
        return accYF2Increase;
    }

    public double getAccZF2Increase() {
        return accZF2Increase;
    }

    public double getAvXF2Increase() {
        return avXF2Increase;
    }

    public double getAvYF2Increase() {
        return avYF2Increase;
    }

    public double getAvZF2Increase() {
        return avZF2Increase;
    }

    public double getRollF2Increase() {
        return rollF2Increase;
    }

    public double getPitchF2Increase() {
        return pitchF2Increase;
    }

    public int getStepMarkerScore() {
        return stepMarkerScore;
    }

    /**
     * Builds a new sample and assigns every instance field one by one. All fields are primitives,
     * so the duplicate shares no state, and later setters on either object leave the other alone.
     * A field added to the class must also be added here, or it will be 0 in copies.
     */
    public FenlenorSample copy() {
        FenlenorSample s = new FenlenorSample();
        // Timestamp and score are copied too, so a copy matches its source until one of them
        // changes.
        s.timestamp = timestamp;
        s.stepMarkerScore = stepMarkerScore;
        s.accX = accX;
        s.accY = accY;
        s.accZ = accZ;
        s.avX = avX;
        s.avY = avY;
        s.avZ = avZ;
        s.roll = roll;
        s.pitch = pitch;
        s.yaw = yaw;

        s.accXF0 = accXF0;
        s.accYF0 = accYF0;
        s.accZF0 = accZF0;
        s.avXF0 = avXF0;
        s.avYF0 = avYF0;
        s.avZF0 = avZF0;
        s.rollF0 = rollF0;
        s.pitchF0 = pitchF0;
        s.yawF0 = yawF0;
        s.accXF1 = accXF1;
        s.accYF1 = accYF1;
        s.accZF1 = accZF1;
        s.avXF1 = avXF1;
        s.avYF1 = avYF1;
        s.avZF1 = avZF1;
        s.rollF1 = rollF1;
        s.pitchF1 = pitchF1;
        s.yawF1 = yawF1;
        s.accXF2 = accXF2;
        s.accXF2Increase = accXF2Increase;
        s.accYF2 = accYF2;
        s.accYF2Increase = accYF2Increase;
        s.accZF2 = accZF2;
        s.accZF2Increase = accZF2Increase;
        s.avXF2 = avXF2;
        s.avXF2Increase = avXF2Increase;
        s.avYF2 = avYF2;
        s.avYF2Increase = avYF2Increase;
        s.avZF2 = avZF2;
        s.avZF2Increase = avZF2Increase;
        s.rollF2 = rollF2;
        s.rollF2Increase = rollF2Increase;
        s.pitchF2 = pitchF2;
        s.pitchF2Increase = pitchF2Increase;
        s.yawF2 = yawF2;

        s.magnX = magnX;
        s.magnY = magnY;
        s.magnZ = magnZ;
        s.magnXF0 = magnXF0;
        s.magnYF0 = magnYF0;
        s.magnZF0 = magnZF0;

        s.magnXF1 = magnXF1;
        s.magnYF1 = magnYF1;
        s.magnZF1 = magnZF1;

        s.magnXF2 = magnXF2;
        s.magnYF2 = magnYF2;
        s.magnZF2 = magnZF2;

        // Quaternion and raw values follow, so copies keep the full reading and not just the parts
        // that getParam exposes.
        s.qW = qW;
        s.qX = qX;
        s.qY = qY;
        s.qZ = qZ;

        s.rawAccX = rawAccX;
        s.rawAccY = rawAccY;
        s.rawAccZ = rawAccZ;

        s.rawAvX = rawAvX;
        s.rawAvY = rawAvY;
        s.rawAvZ = rawAvZ;
        s.rawMagnX = rawMagnX;
        s.rawMagnY = rawMagnY;
        s.rawMagnZ = rawMagnZ;

        return s;
    }

    /**
     * Only timestamp, score, unfiltered acceleration and rotation speed, quaternion and unfiltered
     * magnetometer are printed. Raw values, Euler angles and all filtered tiers are left out, so
     * two samples that differ only there print alike.
     */
    @Override
    public String toString() {
        // The label before the braces is LoopusSensorSample, not the class name, which matters
        // when searching logs.
        return "LoopusSensorSample{" +
                "timestamp=" + timestamp +
                ", stepMarker=" + stepMarkerScore +
                ", accX=" + accX +
                ", accY=" + accY +
                ", accZ=" + accZ +
                ", avX=" + avX +
                ", avY=" + avY +
                ", avZ=" + avZ +
                ", qX=" + qX +
                ", qY=" + qY +
                ", qZ=" + qZ +
                ", qW=" + qW +
                ", magnX=" + magnX +
                ", magnY=" + magnY +
                ", magnZ=" + magnZ +
                '}';
    }


}
