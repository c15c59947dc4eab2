package pl.fenlenor.lab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import pl.fenlenor.host.SensorCore;
import pl.fenlenor.sdk.FenlenorLab;

/**
 * Starts TabsActivity as the launcher does, with two stand-in sensors standing still: L1 at
 * 0C:8C:DC:00:00:01 and R2 at 0C:8C:DC:00:00:02.
 */
public abstract class LabTestBase {
    static final String MAC_LEFT = "0C:8C:DC:00:00:01";
    static final String MAC_RIGHT = "0C:8C:DC:00:00:02";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ActivityController<TabsActivity> controller;
    TabsActivity activity;

    String csvRows() {
        return "0.1,0.2,9.81,0.5,-0.5,0.2,20,1,40\n";
    }

    @Before
    public void startApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File sensors = folder.newFolder("sensors");
        Files.writeString(new File(sensors, "L1.csv").toPath(), csvRows());
        Files.writeString(new File(sensors, "R2.csv").toPath(), csvRows());
        SensorCore.install(sensors);
        controller = Robolectric.buildActivity(TabsActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        FenlenorLab.getInstance().sensorsDisconnect();
        controller.pause().stop().destroy();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper in real time until the condition holds, at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }

    void connectBoth() {
        FenlenorLab.getInstance().setSensorMacLeft(MAC_LEFT).setSensorMacRight(MAC_RIGHT);
        click(R.id.bTabSensorsConnect);
        waitFor(() -> FenlenorLab.getInstance().isConnectedLeft() && FenlenorLab.getInstance().isConnectedRight());
    }
}
