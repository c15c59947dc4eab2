/*
 * Checks gravity calibration from the dialog with the default one-row CSV. The left offsets shown
 * equal the row's accelerometer and gyro values. The right offsets show X acceleration and the Y
 * and Z gyro values with their signs flipped. The test then waits until the right sensor's angular
 * speeds about Y and Z drop to zero after the offset is taken off.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.fenlenor.sdk.FenlenorLab;
import pl.fenlenor.sdk.FenlenorSampleCallback;

@RunWith(RobolectricTestRunner.class)
public class GravityCalibrationTest extends LabTestBase {

    @Test
    public void dialogCalibratesGravityOfBothSensors() {
        connectBoth();
        streamAt(1);
        click(R.id.bTabSensorsCalibrate);
        positive();
        waitFor(FenlenorLab.getInstance()::isCalibratedGravity);
        activity.refresh();
        assertEquals(activity.getString(R.string.is_calibrated), text(R.id.tvTabSensorsCalibration));
        // Six offsets, one per line, each signed with two decimals.
        assertEquals("+0.10\n+0.20\n+9.81\n+0.50\n-0.50\n+0.20", text(R.id.tvTabSensorsCalibrationLeft));
        assertEquals("-0.10\n+0.20\n+9.81\n+0.50\n+0.50\n-0.20", text(R.id.tvTabSensorsCalibrationRight));

        // the mirrored sensor's gyro offset is taken off its mirrored values: standing still turns at 0
        double[] av = {1, 1};
        FenlenorLab.getInstance().setSampleCallbackRight(new FenlenorSampleCallback() {
            public void run() {
                av[0] = sample.getAvY();
                av[1] = sample.getAvZ();
            }
        });
        // Both start at 1, so the wait cannot pass before the callback has run.
        waitFor(() -> Math.abs(av[0]) < 1e-6 && Math.abs(av[1]) < 1e-6);
    }
}
