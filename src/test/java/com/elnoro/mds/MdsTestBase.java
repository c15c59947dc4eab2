/*
 * Builds an Mds instance for Robolectric tests over a temporary sensors folder holding one CSV
 * file. Before each test, buildMds grants Bluetooth connect permission, writes the file, installs
 * the folder in SensorCore and then builds Mds, in that order. The listener factories record each
 * callback as a string in one shared events list, and tests assert on that list. connect() blocks
 * until the completion event for MAC with serial S1 appears.
 */
package com.elnoro.mds;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import pl.fenlenor.host.SensorCore;
import pl.fenlenor.lab.LabTestBase;

/**
 * Builds Mds as the SDK does, with one stand-in sensor S1 at 0C:8C:DC:00:00:01.
 */
public abstract class MdsTestBase {
    static final String MAC = "0C:8C:DC:00:00:01";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Mds mds;
    /**
     * Callbacks may run on a thread other than the one polling the list, such as a response
     * handler's thread, so the list must accept adds while a test reads it.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void buildMds() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        File sensors = folder.newFolder("sensors");
        // One row of nine comma-separated numbers. The file name S1 is the serial that connect()
        // waits for.
        Files.writeString(new File(sensors, "S1.csv").toPath(), "1,2,3,4,5,6,7,8,9\n");
        SensorCore.install(sensors);
        mds = Mds.builder().build(RuntimeEnvironment.getApplication());
    }

    /**
     * Delegates to LabTestBase.waitFor, which runs the main looper in 10 ms steps for up to 10 s
     * and fails the test if the condition is still false.
     */
    static void waitFor(BooleanSupplier condition) {
        LabTestBase.waitFor(condition);
    }

    MdsConnectionListener connectionListener() {
        return new MdsConnectionListener() {
            public void onConnect(String mac) {
                events.add("connect " + mac);
            }

            public void onConnectionComplete(String mac, String serial) {
                events.add("complete " + mac + " " + serial);
            }

            public void onError(MdsException error) {
                events.add("error");
            }

            public void onDisconnect(String mac) {
                events.add("disconnect " + mac);
            }
        };
    }

    void connect() {
        mds.connect(MAC, connectionListener());
        // Only the completion callback carries the serial, so the "connect" event alone does not
        // end the wait.
        waitFor(() -> events.contains("complete " + MAC + " S1"));
    }

    MdsResponseListener responseListener() {
        return new MdsResponseListener() {
            public void onSuccess(String data, MdsHeader header) {
                // Records the header's status, then the body, separated by a space.
                events.add(header.getStatus() + " " + data);
            }

            public void onError(MdsException error) {
                events.add("error " + error.getStatusCode());
            }
        };
    }
}
