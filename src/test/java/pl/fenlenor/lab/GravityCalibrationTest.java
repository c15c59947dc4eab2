package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.fenlenor.sdk.FenlenorLab;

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
        assertEquals("+0.10\n+0.20\n+9.81\n+0.50\n-0.50\n+0.20", text(R.id.tvTabSensorsCalibrationLeft));
        assertEquals("-0.10\n+0.20\n+9.81\n+0.50\n+0.50\n-0.20", text(R.id.tvTabSensorsCalibrationRight));
    }
}
