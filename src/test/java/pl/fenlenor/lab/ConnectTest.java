/*
 * Checks connecting and disconnecting both sensors from the sensors tab, and the refusal without
 * location permission. The successful test waits for both connections, then reads status text,
 * colour and the serials L1 and R2, which match the CSV file names LabTestBase writes. After
 * disconnecting it waits for both connection flags to drop. The refusal test denies coarse
 * location and expects the toast. After 2 s and a looper idle it expects that neither sensor
 * connected.
 */
package pl.fenlenor.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.fenlenor.sdk.FenlenorLab;

@RunWith(RobolectricTestRunner.class)
// the refusal first: once a test has connected, the SDK's singletons connect no sensor of a later test
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectTest extends LabTestBase {

    @Test
    public void connectsBothSensorsWithSerialsAndDisconnects() {
        connectBoth();
        // Refreshes before reading so the views reflect the connected state.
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

    @Test
    public void connectRefusedWithoutLocationPermission() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both MACs are set, so only the permission check is left to stop the connection.
        FenlenorLab.getInstance().setSensorMacLeft(MAC_LEFT).setSensorMacRight(MAC_RIGHT);
        click(R.id.bTabSensorsConnect);
        assertEquals("Brak uprawnień do Bluetooth oraz Lokalizacji", ShadowToast.getTextOfLatestToast());
        // Waits in real time and then runs the main looper, so a connection started anyway would
        // have had time to report.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FenlenorLab.getInstance().isConnectedLeft() || FenlenorLab.getInstance().isConnectedRight());
    }
}
