/*
 * Checks that direction calibration succeeds only once the feet are on their toes. The data stands
 * 2 s, then rises on the toes for 3 s. A direction calibration at 1.8 s, while still standing,
 * leaves direction uncalibrated. One at 3.5 s succeeds and gives about +8° on the left and about
 * -8° on the right, although both files hold the same rows.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.fenlenor.sdk.FenlenorLab;

@RunWith(RobolectricTestRunner.class)
public class DirectionCalibrationTest extends LabTestBase {

    @Override
    String csvRows() {
        return new Gait(8).stand(2).toes(3).csv();
    }

    @Test
    public void directionNeedsTheFeetOnTheToes() {
        FenlenorLab lab = FenlenorLab.getInstance();
        connectBoth();
        streamAt(1);
        click(R.id.bTabSensorsCalibrate);
        positive();
        waitFor(lab::isCalibratedGravity);
        click(R.id.bTabSensorsCalibrateDirection);
        positive();
        // 1.8 s is still within the 2 s of standing.
        streamAt(1.8);
        assertFalse(lab.isCalibratedDirection());

        // 3.5 s is within the toes phase, which runs from 2 s to 5 s, and after its 0.5 s rise.
        streamAt(3.5);
        click(R.id.bTabSensorsCalibrateDirection);
        positive();
        waitFor(lab::isCalibratedDirection);
        activity.refresh();
        assertEquals(activity.getString(R.string.is_calibrated), text(R.id.tvTabSensorsCalibrationDirection));
        assertEquals(8, lab.getCalibrationDirectionZAlphaLeft(), 0.5);
        assertEquals(-8, lab.getCalibrationDirectionZAlphaRight(), 0.5);
        // The view shows the left angle signed with two decimals and " deg".
        assertEquals(String.format("%+2.2f deg", lab.getCalibrationDirectionZAlphaLeft()), text(R.id.tvTabSensorsCalibrationDirectionLeft));
    }
}
