package pl.fenlenor.sdk;

/**
 * Implementation of the Madgwick filter, with added fusion of magnetometer data.
 * <p>
 * This filter is complementary filter for sensor fusion of gyro, accelerometer, and magnetometer into rotation data of the device in world frame.
 */
class FenlenorMadgwickFilter {
    /**
     * Gain of the corrective gradient step. A higher value trusts the accelerometer and
     * magnetometer more than gyro integration.
     */
    private double beta;
    private double q0, q1, q2, q3;    // quaternion of sensor frame relative to auxiliary frame
    private double samplePeriod;

    public double getSamplePeriod() {
        return samplePeriod;
    }

    public void setSamplePeriod(double samplePeriod) {
        this.samplePeriod = samplePeriod;
    }

    public double getBeta() {
        return beta;
    }

    public void setBeta(double beta) {
        this.beta = beta;
    }

    /**
     * Constructor for Madgwick filter.
     *
     * @param samplePeriod time between filter updates [s]
     */
    public FenlenorMadgwickFilter(double samplePeriod) {
        // Defaults the gain to 1 when only a sample period is given.
        this(samplePeriod, 1f);
    }

    /**
     * Constructor for Madgwick filter.
     *
     * @param samplePeriod time between filter updates [s]
     * @param beta         filter gain
     */
    public FenlenorMadgwickFilter(
            double samplePeriod,
            double beta
    ) {
        this.samplePeriod = samplePeriod;
        this.beta = beta;
        // Starts at the identity quaternion [1,0,0,0], meaning no rotation.
        q0 = 1f;
        q1 = q2 = q3 = 0f;
    }

    /**
     * Algorithm update method with magnetometer.
     *
     * @param gx  Gyroscope X [degrees/s]
     * @param gy  Gyroscope Y [degrees/s]
     * @param gz  Gyroscope Z [degrees/s]
     * @param ax  Accelerometer X [g]
     * @param ay  Accelerometer Y [g]
     * @param az  Accelerometer Z [g]
     * @param mx  Magnetometer X
     * @param my  Magnetometer Y
     * @param mz  Magnetometer Z
     * @return quaternion [w,x,y,z]
     */
    public double[] update(double gx, double gy, double gz, double ax, double ay, double az, double mx, double my, double mz) {
        // use IMU algorithm if magnetometer measurement invalid (avoids NaN in magnetometer normalisation)
        if ((mx == 0f) && (my == 0f) && (mz == 0f)) {
            return update(gx, gy, gz, ax, ay, az);
        }

        // convert angle units
        gx = Math.toRadians(gx);
        gy = Math.toRadians(gy);
        gz = Math.toRadians(gz);

        // rate of change of quaternion from gyroscope
        double qDot1 = 0.5f * (-q1 * gx - q2 * gy - q3 * gz);
        double qDot2 = 0.5f * (q0 * gx + q2 * gz - q3 * gy);
        double qDot3 = 0.5f * (q0 * gy - q1 * gz + q3 * gx);
        double qDot4 = 0.5f * (q0 * gz + q1 * gy - q2 * gx);

        // compute feedback only if accelerometer measurement valid (avoids NaN in accelerometer normalisation)
        if (!((ax == 0f) && (ay == 0f) && (az == 0f))) {
            // normalise accelerometer measurement
            double recipNorm = invSqrt(ax * ax + ay * ay + az * az);
            ax *= recipNorm;
            ay *= recipNorm;
            az *= recipNorm;

            // normalise magnetometer measurement
            recipNorm = invSqrt(mx * mx + my * my + mz * mz);
            mx *= recipNorm;
            my *= recipNorm;
            mz *= recipNorm;

            // auxiliary variables to avoid repeated arithmetic
            double _2q0mx = 2.0f * q0 * mx;
            double _2q0my = 2.0f * q0 * my;
            double _2q0mz = 2.0f * q0 * mz;
            double _2q1mx = 2.0f * q1 * mx;
            double _2q0 = 2.0f * q0;
            double _2q1 = 2.0f * q1;
            double _2q2 = 2.0f * q2;
            double _2q3 = 2.0f * q3;
            double _2q0q2 = 2.0f * q0 * q2;
            double _2q2q3 = 2.0f * q2 * q3;
            double q0q0 = q0 * q0;
            double q0q1 = q0 * q1;
            double q0q2 = q0 * q2;
            double q0q3 = q0 * q3;
            double q1q1 = q1 * q1;
            double q1q2 = q1 * q2;
            double q1q3 = q1 * q3;
            double q2q2 = q2 * q2;
            double q2q3 = q2 * q3;
            double q3q3 = q3 * q3;

            // reference direction of Earth's magnetic field
            double hx = mx * q0q0 - _2q0my * q3 + _2q0mz * q2 + mx * q1q1 + _2q1 * my * q2 + _2q1 * mz * q3 - mx * q2q2 - mx * q3q3;
            double hy = _2q0mx * q3 + my * q0q0 - _2q0mz * q1 + _2q1mx * q2 - my * q1q1 + my * q2q2 + _2q2 * mz * q3 - my * q3q3;
            // Field reference projected onto the horizontal plane, so heading correction ignores
            // magnetic inclination.
            double _2bx = Math.sqrt(hx * hx + hy * hy);
            double _2bz = -_2q0mx * q2 + _2q0my * q1 + mz * q0q0 + _2q1mx * q3 - mz * q1q1 + _2q2 * my * q3 - mz * q2q2 + mz * q3q3;
            double _4bx = 2.0f * _2bx;
            double _4bz = 2.0f * _2bz;

            // gradient decent algorithm corrective step
            double s0 = -_2q2 * (2.0f * q1q3 - _2q0q2 - ax) + _2q1 * (2.0f * q0q1 + _2q2q3 - ay) - _2bz * q2 * (_2bx * (0.5f - q2q2 - q3q3) + _2bz * (q1q3 - q0q2) - mx) + (-_2bx * q3 + _2bz * q1) * (_2bx * (q1q2 - q0q3) + _2bz * (q0q1 + q2q3) - my) + _2bx * q2 * (_2bx * (q0q2 + q1q3) + _2bz * (0.5f - q1q1 - q2q2) - mz);
            double s1 = _2q3 * (2.0f * q1q3 - _2q0q2 - ax) + _2q0 * (2.0f * q0q1 + _2q2q3 - ay) - 4.0f * q1 * (1 - 2.0f * q1q1 - 2.0f * q2q2 - az) + _2bz * q3 * (_2bx * (0.5f - q2q2 - q3q3) + _2bz * (q1q3 - q0q2) - mx) + (_2bx * q2 + _2bz * q0) * (_2bx * (q1q2 - q0q3) + _2bz * (q0q1 + q2q3) - my) + (_2bx * q3 - _4bz * q1) * (_2bx * (q0q2 + q1q3) + _2bz * (0.5f - q1q1 - q2q2) - mz);
            double s2 = -_2q0 * (2.0f * q1q3 - _2q0q2 - ax) + _2q3 * (2.0f * q0q1 + _2q2q3 - ay) - 4.0f * q2 * (1 - 2.0f * q1q1 - 2.0f * q2q2 - az) + (-_4bx * q2 - _2bz * q0) * (_2bx * (0.5f - q2q2 - q3q3) + _2bz * (q1q3 - q0q2) - mx) + (_2bx * q1 + _2bz * q3) * (_2bx * (q1q2 - q0q3) + _2bz * (q0q1 + q2q3) - my) + (_2bx * q0 - _4bz * q2) * (_2bx * (q0q2 + q1q3) + _2bz * (0.5f - q1q1 - q2q2) - mz);
            double s3 = _2q1 * (2.0f * q1q3 - _2q0q2 - ax) + _2q2 * (2.0f * q0q1 + _2q2q3 - ay) + (-_4bx * q3 + _2bz * q1) * (_2bx * (0.5f - q2q2 - q3q3) + _2bz * (q1q3 - q0q2) - mx) + (-_2bx * q0 + _2bz * q2) * (_2bx * (q1q2 - q0q3) + _2bz * (q0q1 + q2q3) - my) + _2bx * q1 * (_2bx * (q0q2 + q1q3) + _2bz * (0.5f - q1q1 - q2q2) - mz);
            recipNorm = invSqrt(s0 * s0 + s1 * s1 + s2 * s2 + s3 * s3); // normalise step magnitude
            s0 *= recipNorm;
            s1 *= recipNorm;
            s2 *= recipNorm;
            s3 *= recipNorm;

            // apply feedback step
            qDot1 -= beta * s0;
            qDot2 -= beta * s1;
            qDot3 -= beta * s2;
            qDot4 -= beta * s3;
        }

        // integrate rate of change of quaternion to yield quaternion
        q0 += qDot1 * samplePeriod;
        q1 += qDot2 * samplePeriod;
        q2 += qDot3 * samplePeriod;
        q3 += qDot4 * samplePeriod;

        // normalise quaternion
        double recipNorm = invSqrt(q0 * q0 + q1 * q1 + q2 * q2 + q3 * q3);
        q0 *= recipNorm;
        q1 *= recipNorm;
        q2 *= recipNorm;
        q3 *= recipNorm;

        return getQuaternion();
    }

    /**
     * Algorithm IMU update method.
     *
     * @param gx Gyroscope X [degrees/s]
     * @param gy Gyroscope Y [degrees/s]
     * @param gz Gyroscope Z [degrees/s]
     * @param ax Accelerometer X [g]
     * @param ay Accelerometer Y [g]
     * @param az Accelerometer Z [g]
     * @return quaternion [w,x,y,z]
     */
    public double[] update(double gx, double gy, double gz, double ax, double ay, double az) {
        // convert angle units
        gx *= 0.017453299835324287;
        gy *= 0.017453299835324287;
        gz *= 0.017453299835324287;

        // rate of change of quaternion from gyroscope
        double qDot1 = 0.5f * (-q1 * gx - q2 * gy - q3 * gz);
        double qDot2 = 0.5f * (q0 * gx + q2 * gz - q3 * gy);
        double qDot3 = 0.5f * (q0 * gy - q1 * gz + q3 * gx);
        double qDot4 = 0.5f * (q0 * gz + q1 * gy - q2 * gx);

        // compute feedback only if accelerometer measurement valid (avoids NaN in accelerometer normalisation)
        if (!((ax == 0f) && (ay == 0f) && (az == 0f))) {
            // normalise accelerometer measurement
            double recipNorm = invSqrt(ax * ax + ay * ay + az * az);
            ax *= recipNorm;
            ay *= recipNorm;
            az *= recipNorm;

            // auxiliary variables to avoid repeated arithmetic
            double _2q0 = 2.0f * q0;
            double _2q1 = 2.0f * q1;
            double _2q2 = 2.0f * q2;
            double _2q3 = 2.0f * q3;
            double _4q0 = 4.0f * q0;
            double _4q1 = 4.0f * q1;
            double _4q2 = 4.0f * q2;
            double _8q1 = 8.0f * q1;
            double _8q2 = 8.0f * q2;
            double q0q0 = q0 * q0;
            double q1q1 = q1 * q1;
            double q2q2 = q2 * q2;
            double q3q3 = q3 * q3;

            // gradient decent algorithm corrective step
            double s0 = _4q0 * q2q2 + _2q2 * ax + _4q0 * q1q1 - _2q1 * ay;
            double s1 = _4q1 * q3q3 - _2q3 * ax + 4.0f * q0q0 * q1 - _2q0 * ay - _4q1 + _8q1 * q1q1 + _8q1 * q2q2 + _4q1 * az;
            double s2 = 4.0f * q0q0 * q2 + _2q0 * ax + _4q2 * q3q3 - _2q3 * ay - _4q2 + _8q2 * q1q1 + _8q2 * q2q2 + _4q2 * az;
            double s3 = 4.0f * q1q1 * q3 - _2q1 * ax + 4.0f * q2q2 * q3 - _2q2 * ay;
            recipNorm = invSqrt(s0 * s0 + s1 * s1 + s2 * s2 + s3 * s3); // normalise step magnitude
            s0 *= recipNorm;
            s1 *= recipNorm;
            s2 *= recipNorm;
            s3 *= recipNorm;

            // apply feedback step
            qDot1 -= beta * s0;
            qDot2 -= beta * s1;
            qDot3 -= beta * s2;
            qDot4 -= beta * s3;
        }

        // integrate rate of change of quaternion to yield quaternion
        q0 += qDot1 * samplePeriod;
        q1 += qDot2 * samplePeriod;
        q2 += qDot3 * samplePeriod;
        q3 += qDot4 * samplePeriod;

        // normalise quaternion
        double recipNorm = invSqrt(q0 * q0 + q1 * q1 + q2 * q2 + q3 * q3);
        q0 *= recipNorm;
        q1 *= recipNorm;
        q2 *= recipNorm;
        q3 *= recipNorm;

        return getQuaternion();
    }

    // Modify these functions and use different estimation algorithm
    public double[] getQuaternion() {
        // Returns a new array on every call, so callers may modify it without affecting the filter
        // state.
        return new double[]{q0, q1, q2, q3};
    }

    public double getQuaternionW() {
        return q0;
    }

    public double getQuaternionX() {
        return q1;
    }

    public double getQuaternionY() {
        return q2;
    }

    public double getQuaternionZ() {
        return q3;
    }

    //---------------------------------------------------------------------------------------------------
    // Inverse square-root
    private double invSqrt(double x) {
        // An input of 0 yields Infinity; the callers guard against all-zero vectors before
        // normalising.
        return 1.0f / Math.sqrt(x);
    }

    public double getRoll() {
        // Both atan2 arguments are halves of the usual 2(..) and 1-2(..) terms; halving both
        // leaves the angle unchanged.
        return Math.toDegrees(Math.atan2(
                q0 * q1 + q3 * q2,
                0.5 - q1 * q1 - q2 * q2
        ));
    }

    public double getPitch() {
        double sinp = 2 * (q0 * q2 - q3 * q1);
        // Rounding can push sinp slightly past ±1; clamping to ±90 degrees avoids a NaN from asin.
        if (Math.abs(sinp) >= 1)
            return Math.toDegrees(Math.copySign(Math.PI / 2, sinp));
        else
            return Math.toDegrees(Math.asin(sinp));
    }

    public double getYaw() {
        return Math.toDegrees(Math.atan2(
                q1 * q2 + q0 * q3,
                0.5 - q2 * q2 - q3 * q3
        ));
    }
}
