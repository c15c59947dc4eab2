/*
 * Checks that the frequency buttons set the SDK's rate only while disconnected. Choosing 52 Hz
 * colours that button green and the 104 Hz button grey. Once both sensors are connected, pressing
 * 26 Hz leaves the rate at 52.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.fenlenor.sdk.FenlenorLab;

@RunWith(RobolectricTestRunner.class)
public class FrequencyTest extends LabTestBase {

    @Test
    public void frequencyChangesOnlyWhileDisconnected() {
        click(R.id.bFrequency52Hz);
        assertEquals(Integer.valueOf(52), FenlenorLab.getInstance().getFrequency());
        assertEquals(Color.GREEN, ((ColorDrawable) activity.findViewById(R.id.bFrequency52Hz).getBackground()).getColor());
        assertEquals(Color.GRAY, ((ColorDrawable) activity.findViewById(R.id.bFrequency104Hz).getBackground()).getColor());
        connectBoth();
        click(R.id.bFrequency26Hz);
        // getFrequency returns an Integer, so the expected value is boxed and the assertion
        // compares objects with equals.
        assertEquals(Integer.valueOf(52), FenlenorLab.getInstance().getFrequency());
    }
}
