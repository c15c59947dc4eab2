package pl.fenlenor.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.elnoro.mds.SDSInternalDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the sensors and the sensor maker's closed native MDS core. It is reached through
 * the shadows of SDSInternalWrapper's and NGBLEWrapper's native methods and answers, on its own
 * thread, the paths that the app's sensor library uses (see ../shared/STAND-INS.md). Each sensor
 * is one CSV file of IMU rows (accX,accY,accZ,gyroX,gyroY,gyroZ,magnX,magnY,magnZ): the file name
 * is its serial, it is a bonded device named "Elnoro <serial>", and its stream is those rows, in
 * order, at the subscribed rate, several rows a notification, looping at the end. The maker's
 * byte protocol is not rebuilt.
 */
public final class SensorCore {
    private static final String SCHEME = "selrozo://";
    private static final String EVENT_LISTENER = "MDS/EventListener";
    private static final String CONNECTED_DEVICES = "MDS/ConnectedDevices";

    /** One stand-in sensor. */
    static final class Sensor {
        final String serial;
        final String mac;
        final List<double[]> rows;
        final long restartWallMs = System.currentTimeMillis() - 60_000;
        volatile boolean connected;
        volatile boolean ledOn;
        long clockUtcUs = -1;
        long clockSetAtMs;

        Sensor(String serial, String mac, List<double[]> rows) {
            this.serial = serial;
            this.mac = mac;
            this.rows = rows;
        }

        /** ms since the sensor's restart: the unit of its notifications' Timestamp. */
        long relativeMs() {
            return System.currentTimeMillis() - restartWallMs;
        }

        long utcUs() {
            return clockUtcUs < 0 ? System.currentTimeMillis() * 1000 : clockUtcUs + (relativeMs() - clockSetAtMs) * 1000;
        }
    }

    /** One subscription made through MDS/EventListener. */
    private static final class Subscription {
        final String location;
        final String uri;
        ScheduledFuture<?> stream;

        Subscription(String location, String uri) {
            this.location = location;
            this.uri = uri;
        }
    }

    private static final Map<String, Sensor> SENSORS = new TreeMap<>();
    private static final Map<String, Subscription> SUBSCRIPTIONS = new ConcurrentHashMap<>();
    /** Resources of the app: path without scheme → the uri it registered. */
    private static final Map<String, String> LOCAL_RESOURCES = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger(1);
    private static ScheduledExecutorService thread = newThread();
    private static volatile SDSInternalDelegate delegate;

    private SensorCore() {
    }

    /**
     * Makes a sensor of each CSV file in folder, bonded to the default adapter, which is switched
     * on.
     */
    public static synchronized void install(File folder) throws IOException {
        reset();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".csv"));
        Set<BluetoothDevice> bonded = new HashSet<>();
        int index = 0;
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File file : files) {
                index++;
                String serial = file.getName().substring(0, file.getName().length() - 4);
                String mac = String.format(Locale.ROOT, "0C:8C:DC:00:00:%02X", index);
                SENSORS.put(mac, new Sensor(serial, mac, readRows(file)));
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
                ShadowBluetoothDevice shadowDevice = shadowOf(device);
                shadowDevice.setName("Elnoro " + serial);
                shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
                bonded.add(device);
            }
        }
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        adapter.setBondedDevices(bonded);
    }

    /** Forgets the sensors, subscriptions and resources of an earlier run. */
    public static synchronized void reset() {
        if (thread != null) {
            thread.shutdownNow();
        }
        thread = newThread();
        SENSORS.clear();
        SUBSCRIPTIONS.clear();
        LOCAL_RESOURCES.clear();
    }

    private static ScheduledExecutorService newThread() {
        return Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread t = new Thread(runnable, "SensorCore");
            t.setDaemon(true);
            return t;
        });
    }

    private static List<double[]> readRows(File file) throws IOException {
        List<double[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath())) {
            String[] cells = line.trim().split("\\s*,\\s*");
            if (cells.length < 9) {
                continue;
            }
            try {
                double[] row = new double[9];
                for (int i = 0; i < 9; i++) {
                    row[i] = Double.parseDouble(cells[i]);
                }
                rows.add(row);
            } catch (NumberFormatException header) {
                // a header line
            }
        }
        return rows;
    }

    static boolean knows(String mac) {
        synchronized (SensorCore.class) {
            return SENSORS.containsKey(mac);
        }
    }

    static void setDelegate(Object newDelegate) {
        delegate = (SDSInternalDelegate) newDelegate;
    }

    static void registerResource(String uri) {
        LOCAL_RESOURCES.put(strip(uri), uri);
    }

    /** Takes a request and answers it later on the core's thread. */
    static int request(String method, String path, String json) {
        int taskId = IDS.getAndIncrement();
        thread.execute(() -> {
            String[] answer;
            try {
                answer = answer(method, strip(path), json == null || json.isEmpty() ? "{}" : json);
            } catch (JSONException e) {
                answer = new String[]{"400", "{}", ""};
            }
            respond(taskId, strip(path), Integer.parseInt(answer[0]), answer[1], answer[2]);
        });
        return taskId;
    }

    private static void respond(int taskId, String uri, int status, String body, String location) {
        try {
            JSONObject header = new JSONObject().put("TaskId", taskId).put("Status", status)
                    .put("Uri", SCHEME + uri).put("Location", location).put("Content-Length", body.length());
            SDSInternalDelegate target = delegate;
            if (target != null) {
                target.sdsCallback(header.toString(), body);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String strip(String uri) {
        return uri.startsWith(SCHEME) ? uri.substring(SCHEME.length()) : uri;
    }

    /** @return status, body and location of the answer */
    private static String[] answer(String method, String path, String json) throws JSONException {
        JSONObject contract = new JSONObject(json);
        if (path.equals(EVENT_LISTENER) && method.equals("POST")) {
            return subscribe(strip(contract.optString("Uri")));
        }
        if (path.startsWith(EVENT_LISTENER + "/") && method.equals("DEL")) {
            Subscription subscription = SUBSCRIPTIONS.remove(path);
            if (subscription == null) {
                return new String[]{"404", "{}", ""};
            }
            if (subscription.stream != null) {
                subscription.stream.cancel(false);
            }
            if (LOCAL_RESOURCES.containsKey(subscription.uri)) {
                localRequest(3, subscription.uri, "Unsubscription", "{}");
            }
            return new String[]{"200", "{}", ""};
        }
        if (LOCAL_RESOURCES.containsKey(path)) {
            int type = method.equals("POST") ? 0 : method.equals("GET") ? 1 : method.equals("PUT") ? 2 : 3;
            return localRequest(type, path, "Content", json);
        }
        Sensor sensor = sensorOfPath(path);
        if (sensor == null) {
            return new String[]{"404", "{}", ""};
        }
        if (!sensor.connected) {
            return new String[]{"503", "{}", ""};
        }
        String resource = path.substring(sensor.serial.length());
        String key = method + " " + resource;
        synchronized (sensor) {
            switch (key) {
                case "PUT /Time":
                    sensor.clockUtcUs = contract.getLong("value");
                    sensor.clockSetAtMs = sensor.relativeMs();
                    return ok("{}");
                case "GET /Time/Detailed":
                    return ok(new JSONObject().put("Content", new JSONObject()
                            .put("utcTime", sensor.utcUs()).put("relativeTime", sensor.relativeMs())).toString());
                case "PUT /Meas/Acc/Config":
                case "PUT /Meas/Gyro/Config":
                    return ok("{}");
                case "GET /Component/Leds/0":
                    return ok(new JSONObject().put("Content", new JSONObject().put("IsOn", sensor.ledOn)).toString());
                case "PUT /Component/Led":
                    sensor.ledOn = contract.getBoolean("isOn");
                    return ok("{}");
                default:
                    return new String[]{"404", "{}", ""};
            }
        }
    }

    private static String[] ok(String body) {
        return new String[]{"200", body, ""};
    }

    private static synchronized Sensor sensorOfPath(String path) {
        for (Sensor sensor : SENSORS.values()) {
            if (path.startsWith(sensor.serial + "/")) {
                return sensor;
            }
        }
        return null;
    }

    /** Hands a request to a resource that the app registered; 404 when it is gone. */
    private static String[] localRequest(int type, String uri, String field, String content) throws JSONException {
        JSONObject body = new JSONObject().put("Uri", LOCAL_RESOURCES.get(uri)).put(field, new JSONObject(content));
        SDSInternalDelegate target = delegate;
        String response = target == null ? null : target.sdsResourceRequestCallback(type, body.toString());
        if (response == null) {
            return new String[]{"404", "{}", ""};
        }
        JSONObject answer = new JSONObject(response);
        return new String[]{String.valueOf(answer.getInt("Status")), String.valueOf(answer.opt("Body")), ""};
    }

    private static String[] subscribe(String uri) throws JSONException {
        String location = EVENT_LISTENER + "/" + IDS.getAndIncrement();
        if (uri.equals(CONNECTED_DEVICES)) {
            SUBSCRIPTIONS.put(location, new Subscription(location, uri));
            return new String[]{"200", "{}", location};
        }
        if (LOCAL_RESOURCES.containsKey(uri)) {
            String[] answer = localRequest(0, uri, "Subscription", "{}");
            if (answer[0].startsWith("2")) {
                SUBSCRIPTIONS.put(location, new Subscription(location, uri));
                answer[2] = location;
            }
            return answer;
        }
        Sensor sensor = sensorOfPath(uri);
        String[] parts = uri.split("/");
        if (sensor == null || parts.length != 4 || !uri.startsWith(sensor.serial + "/Meas/IMU9/")) {
            return new String[]{"404", "{}", ""};
        }
        if (!sensor.connected) {
            return new String[]{"503", "{}", ""};
        }
        int rate = Integer.parseInt(parts[3]);
        Subscription subscription = new Subscription(location, uri);
        int rowsPerNotification = Math.max(1, rate / 13);
        long periodUs = 1_000_000L * rowsPerNotification / rate;
        long[] sample = {0};
        long startMs = sensor.relativeMs();
        subscription.stream = thread.scheduleAtFixedRate(() -> {
            if (!sensor.connected || sensor.rows.isEmpty()) {
                return;
            }
            try {
                JSONArray acc = new JSONArray();
                JSONArray gyro = new JSONArray();
                JSONArray magn = new JSONArray();
                long timestamp = startMs + sample[0] * 1000 / rate;
                for (int i = 0; i < rowsPerNotification; i++) {
                    double[] row = sensor.rows.get((int) (sample[0]++ % sensor.rows.size()));
                    acc.put(xyz(row, 0));
                    gyro.put(xyz(row, 3));
                    magn.put(xyz(row, 6));
                }
                JSONObject body = new JSONObject().put("Timestamp", timestamp)
                        .put("ArrayAcc", acc).put("ArrayGyro", gyro).put("ArrayMagn", magn);
                notify(location, new JSONObject().put("Uri", uri).put("Method", "PUT").put("Body", body));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }, periodUs, periodUs, TimeUnit.MICROSECONDS);
        SUBSCRIPTIONS.put(location, subscription);
        return new String[]{"200", "{}", location};
    }

    private static JSONObject xyz(double[] row, int from) throws JSONException {
        return new JSONObject().put("x", row[from]).put("y", row[from + 1]).put("z", row[from + 2]);
    }

    private static void notify(String location, JSONObject notification) {
        SDSInternalDelegate target = delegate;
        if (target != null) {
            target.sdsNotificationCallback(location, notification.toString());
        }
    }

    /** The native BLE layer learnt that the link to mac is up (connected) or down. */
    static void link(String mac, boolean connected) {
        Sensor sensor;
        synchronized (SensorCore.class) {
            sensor = SENSORS.get(mac);
        }
        if (sensor == null) {
            return;
        }
        thread.execute(() -> {
            sensor.connected = connected;
            try {
                JSONObject body = new JSONObject().put("Serial", sensor.serial);
                if (connected) {
                    body.put("DeviceInfo", new JSONObject().put("addressInfo", new JSONArray()
                            .put(new JSONObject().put("name", "BLE").put("address", mac.replace(':', '-')))));
                }
                JSONObject notification = new JSONObject().put("Uri", SCHEME + CONNECTED_DEVICES)
                        .put("Method", connected ? "POST" : "DEL")
                        .put("Response", new JSONObject().put("Status", 200)).put("Body", body);
                for (Subscription subscription : SUBSCRIPTIONS.values()) {
                    if (subscription.uri.equals(CONNECTED_DEVICES)) {
                        notify(subscription.location, notification);
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** True while the sensor's LED is on. */
    public static synchronized boolean isLedOn(String mac) {
        return SENSORS.get(mac).ledOn;
    }
}
