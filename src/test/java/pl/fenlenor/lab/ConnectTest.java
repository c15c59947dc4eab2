package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.fenlenor.sdk.FenlenorLab;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends LabTestBase {

    @Test
    public void connectsBothSensorsWithSerialsAndDisconnects() {
        connectBoth();
        activity.refresh();
        assertEquals("connected", text(R.id.tvTabSensorsStatusLeft));
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.tvTabSensorsStatusRight)).getCurrentTextColor());
        assertEquals("L1", text(R.id.tvTabSensorsSerialLeft));
        assertEquals("R2", text(R.id.tvTabSensorsSerialRight));
        click(R.id.bTabSensorsDisconnect);
        waitFor(() -> !FenlenorLab.getInstance().isConnectedLeft() && !FenlenorLab.getInstance().isConnectedRight());
        activity.refresh();
        assertEquals("disconnected", text(R.id.tvTabSensorsStatusLeft));
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.tvTabSensorsStatusLeft)).getCurrentTextColor());
    }
}
