package pl.fenlenor.lab;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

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
    /**
     * Both MACs share the prefix 0C:8C:DC.
     */
    static final String MAC_LEFT = "0C:8C:DC:00:00:01";
    static final String MAC_RIGHT = "0C:8C:DC:00:00:02";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ActivityController<TabsActivity> controller;
    TabsActivity activity;

    /**
     * Both sensors get the same rows. Subclasses override this to stream other rows.
     */
    String csvRows() {
        return "0.1,0.2,9.81,0.5,-0.5,0.2,20,1,40\n";
    }

    @Before
    public void startApp() throws Exception {
        // Granted before the activity starts. A test may still deny one of these afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File sensors = folder.newFolder("sensors");
        Files.writeString(new File(sensors, "L1.csv").toPath(), csvRows());
        Files.writeString(new File(sensors, "R2.csv").toPath(), csvRows());
        // The sensor files are installed before the activity is built.
        SensorCore.install(sensors);
        // a phone's windows are in touch mode once touched: no view keeps the focus and eats keys
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        controller = Robolectric.buildActivity(TabsActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopApp() {
        // FenlenorLab is a singleton that outlives the test, so its sensors are disconnected here.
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
        waitFor(condition, 10_000);
    }

    static void waitFor(BooleanSupplier condition, long ms) {
        // The sensors stream in real time, so the deadline uses wall-clock time.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idles the looper, then sleeps, so that both main-looper work and background threads
            // make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked again after the loop, so a timeout fails with this message.
        assertTrue("condition not met in " + ms + " ms", condition.getAsBoolean());
    }

    /** Standing 2 s, on the toes 3 s, then 10 steps of 0.8 s: what the calibrations and steps need. */
    static String walkingSession() {
        return new Gait(8).stand(2).toes(3).walk(10, 0.8).csv();
    }

    /** Waits until the left stream has run about that long: the chart gets its samples 88 later. */
    static void streamAt(double seconds) {
        // For example, 5.2 s is 5.2 * 104 - 88 = 452.8 samples on the left chart.
        waitFor(() -> TabSensors.chartLeftX[0] >= seconds * Gait.RATE - 88);
    }

    /**
     * Clicks the latest dialog, so it must follow the click that opened that dialog.
     */
    void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    void key(int code) {
        // Both down and up are sent, as in a full key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Calibrates gravity while the feet stand and direction while they are on the toes. */
    void calibrate() {
        FenlenorLab lab = FenlenorLab.getInstance();
        // 1 s is inside walkingSession's 2 s of standing, and 3.5 s is after the 0.5 s rise onto
        // the toes.
        streamAt(1);
        click(R.id.bTabSensorsCalibrate);
        positive();
        waitFor(lab::isCalibratedGravity);
        streamAt(3.5);
        click(R.id.bTabSensorsCalibrateDirection);
        positive();
        waitFor(lab::isCalibratedDirection);
    }

    /** Waits until both sensors have stopped recording and shifted their timestamps to start at 0. */
    static void waitForTimestampShift() {
        // Exactly two matching lines are expected, one per sensor.
        waitFor(() -> FenlenorLab.getInstance().getLogs().stream().filter(line -> line.contains("przeliczam timestamp")).count() == 2);
    }

    void connectBoth() {
        // The MACs are set before the click, because connect uses them.
        FenlenorLab.getInstance().setSensorMacLeft(MAC_LEFT).setSensorMacRight(MAC_RIGHT);
        click(R.id.bTabSensorsConnect);
        waitFor(() -> FenlenorLab.getInstance().isConnectedLeft() && FenlenorLab.getInstance().isConnectedRight());
    }
}
