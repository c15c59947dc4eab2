package pl.fenlenor.lab;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Random;

/**
 * Makes one stand-in sensor's CSV rows (accX,accY,accZ in m/s², gyroX,gyroY,gyroZ in deg/s,
 * magnX,magnY,magnZ in µT) at 104 Hz from what its foot does: standing, standing on the toes, a
 * jump, walking. The sensor sits on the foot turned by yawDeg about its Z axis; X points to the
 * side, Y forward, Z up. {@code main} writes the two files that the README's walk-through uses.
 */
final class Gait {
    static final int RATE = 104;
    private static final double G = 9.81;

    private final StringBuilder csv = new StringBuilder();
    private final double yaw;
    /**
     * Seed 7 makes every run write the same rows.
     */
    private final Random noise = new Random(7);

    Gait(double yawDeg) {
        yaw = Math.toRadians(yawDeg);
    }

    Gait stand(double seconds) {
        // seconds * RATE rows, for example 2 s gives 208 rows.
        for (int i = 0; i < seconds * RATE; i++) {
            row(0, 0, 0);
        }
        return this;
    }

    /** Rises on the toes (the foot pitches 25° about X) for the given time, 0.5 s up, 0.5 s down. */
    Gait toes(double seconds) {
        int n = (int) (seconds * RATE);
        double ramp = 0.5 * RATE;
        for (int i = 0; i < n; i++) {
            // Ramps from 0 to 1 over the first 52 rows and back to 0 over the last 52. For 3 s
            // (312 rows) the foot holds 25° in between.
            double part = Math.min(1, Math.min(i / ramp, (n - i) / ramp));
            // 25° in 0.5 s is 50 deg/s while rising and -50 deg/s while lowering.
            double rate = i < ramp ? 25 / 0.5 : n - i < ramp ? -25 / 0.5 : 0;
            row(25 * part, rate, 0);
        }
        return this;
    }

    /** Pushes off (2 g), flies (0.3 s) and lands (3.5 g), then stands for 0.5 s. */
    Gait jump() {
        for (int i = 0; i < 0.2 * RATE; i++) {
            // G on top of gravity gives 2 g.
            row(0, 0, G);
        }
        for (int i = 0; i < 0.3 * RATE; i++) {
            // Leaves 0.5 m/s² along Z while in the air.
            row(0, 0, 0.5 - G);
        }
        for (int i = 0; i < 0.05 * RATE; i++) {
            // 2.5 G on top of gravity gives 3.5 g.
            row(0, 0, 2.5 * G);
        }
        return stand(0.5);
    }

    /**
     * Walks for the given number of foot cycles of periodS: the foot swings from flat to
     * 120 * periodS / π degrees toes up and back while it is pushed up, hardest (14 m/s²) when it
     * is flat again, where its angular speed about X turns from positive to negative.
     */
    Gait walk(int cycles, double periodS) {
        int n = (int) (cycles * periodS * RATE);
        double amplitude = 120;
        // For 0.8 s, theta0 = 120 * 0.8 / 2π ≈ 15.3°, so the pitch swings between 0 and about
        // -30.6°.
        double theta0 = amplitude * periodS / (2 * Math.PI);
        for (int i = 0; i < n; i++) {
            // The +0.5 starts the phase at π: the foot is flat, not turning, and the push is at
            // 14.
            double phase = 2 * Math.PI * (i / (periodS * RATE) + 0.5);
            // Fades the push in over the first 52 rows and out over the last 52.
            double envelope = Math.min(1, Math.min(i, n - i) / (0.5 * RATE));
            // The pitch's rate of change is theta0 * 2π / periodS * sin = 120 * sin, which matches
            // the gyro value given.
            row(-theta0 * (1 + Math.cos(phase)), amplitude * Math.sin(phase), envelope * 14 * (1 - Math.cos(phase)) / 2);
        }
        return this;
    }

    /** One row: the foot pitched by pitchDeg about X, turning at avX deg/s, pushed along its Z. */
    private void row(double pitchDeg, double avX, double pushZ) {
        double s = Math.sin(Math.toRadians(pitchDeg));
        double c = Math.cos(Math.toRadians(pitchDeg));
        // Gravity seen by the pitched foot is (0, G sin, G cos). The push adds along Z.
        double[] acc = turn(0, G * s, G * c + pushZ);
        double[] gyro = turn(avX, 0, 0);
        // A field of (0, 20, -40) µT when the foot is flat, turned by the same pitch.
        double[] magn = turn(0, 20 * c - 40 * s, -20 * s - 40 * c);
        // Locale.ROOT keeps '.' as the decimal mark, so no comma splits a value. The gyro gets a
        // fixed offset of (+0.4, -0.3, +0.2) deg/s and ±0.2 of noise, and the acceleration gets
        // ±0.02.
        csv.append(String.format(Locale.ROOT, "%.3f,%.3f,%.3f,%.2f,%.2f,%.2f,%.1f,%.1f,%.1f%n",
                acc[0] + wobble(0.02), acc[1] + wobble(0.02), acc[2] + wobble(0.02),
                gyro[0] + 0.4 + wobble(0.2), gyro[1] - 0.3 + wobble(0.2), gyro[2] + 0.2 + wobble(0.2),
                magn[0], magn[1], magn[2]));
    }

    private double wobble(double size) {
        return (noise.nextDouble() * 2 - 1) * size;
    }

    /** From the foot's axes to the sensor's, which is turned by yaw about Z. */
    private double[] turn(double x, double y, double z) {
        // Rotation by yaw about Z. Z is unchanged.
        return new double[]{x * Math.cos(yaw) + y * Math.sin(yaw), -x * Math.sin(yaw) + y * Math.cos(yaw), z};
    }

    String csv() {
        return csv.toString();
    }

    /**
     * Writes L1.csv and R2.csv into the folder given: 8 s standing, 8 s on the toes, 4 s standing,
     * a jump, 3 s standing, 20 steps of 0.8 s (the right foot half a step later), 2 s standing.
     */
    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        folder.mkdirs();
        Files.writeString(new File(folder, "L1.csv").toPath(),
                new Gait(8).stand(8).toes(8).stand(4).jump().stand(3).walk(20, 0.8).stand(2.4).csv());
        // Right walks 0.4 s later and stands 0.4 s less at the end, so both files are 42.45 s
        // long.
        Files.writeString(new File(folder, "R2.csv").toPath(),
                new Gait(-6).stand(8).toes(8).stand(4).jump().stand(3.4).walk(20, 0.8).stand(2).csv());
    }
}
