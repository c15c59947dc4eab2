/*
 * Drives a left and a right FenlenorSensor as one pair: choosing them by Bluetooth address,
 * connecting and subscribing, calibrating, synchronizing their clocks, recording, and saving the
 * results. Most queries treat the pair as a unit through isSetOneSensor/isSetBothSensors and
 * getFirstSensor/getSecondSensor, so with one configured sensor only that one counts, and with two
 * both must agree. Person and series fields set through the fluent setters are written, with both
 * sensors' data, by toJson and saveToFile into Downloads/fenlenor. Steps from either sensor go to
 * one analyzer while it is switched on, and the synchronization task and analyzer methods append
 * to the shared logs list. setContext has to be called before the first object is built, because
 * the constructor hands the static context to the sensors and the analyzer.
 */
package pl.fenlenor.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods return this so calls can be chained on the interface type.
 */
public class FenlenorLab implements FenlenorLabInterface {

    /**
     * Public and not final, so it can be reassigned at run time; getLibVersion and toJson report
     * whatever value it holds at that moment.
     */
    public static String LIB_VERSION = "1.9";

    /**
     * Shared by all instances and read only in the constructor, so setContext must run before
     * getInstance first creates the object, or the sensors and analyzer are built with the null
     * default.
     */
    static Context context = null;
    /**
     * Future of the most recent synchronization check; sensorsSynchronize cancels it before
     * scheduling a new one, and the task cancels it itself on success or after its last try.
     */
    ScheduledFuture<?> synchronizationScheduledFuture;
    /**
     * The task it runs calls log() from this worker thread while other methods log from the
     * caller's thread, and logs is wrapped with Collections.synchronizedList so those adds do not
     * interleave.
     */
    final ScheduledThreadPoolExecutor synchronizationExecutor = new ScheduledThreadPoolExecutor(1);

    /**
     * Capped by log(): once it holds more than 5000 lines the next log call empties it first.
     * getLogs returns this same list, not a copy.
     */
    protected List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled by scanDevices with Bluetooth addresses, not names; getDevices returns the live list.
     */
    protected List<String> devices = new ArrayList<>();
    /**
     * Cleared by clearErrors; getErrors hands out the live list.
     */
    protected List<String> errors = new ArrayList<>();

    public static void setContext(Context newContext) {
        context = newContext;
    }

    /**
     * Person and series fields default to zero, empty strings and MAN; they go into toJson, into
     * the file names of both save methods and into the summary written by analyzerStopwatchStop.
     */
    protected Integer personId = 0;
    protected String personName = "";
    protected Integer personWeight = 0;
    protected Integer personHeight = 0;
    protected Integer personAge = 0;
    protected Integer personFoot = 0;
    protected String personSex = "MAN";
    protected String serieName = "";
    protected String serieComment = "";
    protected Integer serieSkillLevel = 0;
    protected Integer seriePronationLevel = 0;
    protected Integer serieSupinationLevel = 0;

    /**
     * Wall-clock milliseconds from System.currentTimeMillis; 0 means not set, and getRecordingTime
     * uses that to tell before, during and after a recording apart.
     */
    private Long recordingTimestampStart = 0L;
    private Long recordingTimestampStop = 0L;

    private Runnable onRecordingStopCallback = null;    // zapamietuje callback z stopu, zeby polaczyc go z callbackiem recalculateTimestampsInRecordedSamples
    /**
     * Set true only after saveToFile has written a file and false when its write throws;
     * recordingStart sets it back to false, so a new recording always starts unsaved.
     */
    private boolean isFileSaved = false;

    /**
     * Read by both step callbacks at each step; analyzerOn/analyzerOff flip it, and steps arriving
     * while it is false are not passed to the analyzer.
     */
    protected boolean isAnalyzerOn = false;

    /**
     * Both sensors exist from construction even with no address set; isSet() decides whether a
     * sensor takes part in the one-or-both checks below.
     */
    FenlenorSensor sensorLeft;    // left
    FenlenorSensor sensorRight;    // right
    protected FenlenorAnalyzer analyzer;

    static FenlenorLab instance = null;
    /**
     * Lazy singleton, synchronized so two threads calling it first do not each create one. The
     * constructor is also public, and an object made with new is separate from this shared one.
     */
    public synchronized static FenlenorLab getInstance () {
        if (instance == null) instance = new FenlenorLab();
        return instance;
    }

    /**
     * Builds both sensors with the static context, mirrors only the right one, and wires each
     * sensor's step callback into the single FenlenorAnalyzer1, so steps from both feet reach the
     * same analyzer.
     */
    public FenlenorLab() {
        sensorLeft = new FenlenorSensor(context, "LEFT", this);
        sensorRight = new FenlenorSensor(context, "RIGHT", this);

        sensorRight.setMirroring(true);
        analyzer = new FenlenorAnalyzer1(context, this);
        sensorLeft.setStepCallback(new FenlenorStepCallback() {
            @Override
            public void run() {
                // The flag is checked on every step rather than when the callback is set, so
                // analyzerOn/analyzerOff take effect for later steps without rewiring the
                // callbacks.
                if (analyzerIsOn())
                    analyzer.run(step);
            }
        });
        sensorRight.setStepCallback(new FenlenorStepCallback() {
            @Override
            public void run() {
                if (analyzerIsOn())
                    analyzer.run(step);
            }
        });
    }


    @Override
    public List<String> getErrors() {
        return errors;
    }

    /**
     * Always returns 0.
     */
    @Override
    public int getTime() {
        return 0;
    }

    @Override
    public FenlenorLabInterface clearErrors() {
        errors.clear();
        return this;
    }


    /**
     * With one sensor set its state alone decides, with two both must be recording, with none the
     * result is false; the branch order guarantees getFirstSensor and getSecondSensor are non-null
     * where they are called.
     */
    @Override
    public boolean isRecording() {
        if (isSetOneSensor())
            return getFirstSensor().isRecording();
        if (isSetBothSensors())
            return getFirstSensor().isRecording() && getSecondSensor().isRecording();
        return false;
    }

    @Override
    public boolean isRecordingLeft() {
        return sensorLeft.isRecording();
    }

    @Override
    public boolean isRecordingRight() {
        return sensorRight.isRecording();
    }

    /**
     * Returns this in both cases; when connected the call is ignored and nothing is added to
     * errors.
     */
    @Override
    public FenlenorLabInterface setFrequency(Integer newFreq) {
        if (!isConnected()) {      // jeśli już są podłączone, to nie pozwalaj zmieniać ;-) Musi być unsubscribe i connect
            unsubscribe();
            // FREQUENCY is static and shared by every FenlenorSensor; toJson also writes it into
            // the series data.
            FenlenorSensor.FREQUENCY = newFreq;
            subscribe();
        }
        return this;
    }


    @Override
    public Integer getFrequency() { return FenlenorSensor.FREQUENCY; }

    /**
     * Reads only devices already bonded with the phone, not a discovery scan. Devices with a null
     * name are skipped, the rest must start with the fixed prefix, and every bonded device is
     * still written to the debug log, matched or not.
     */
    @Override
    public FenlenorLabInterface scanDevices() {
        Log.d("DEBUG", "****** scan Devices");
        devices.clear();
        for (BluetoothDevice i : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if (i.getName() != null && i.getName().startsWith("Elnoro"))
                devices.add(i.getAddress());
            Log.d("DEBUG******", i.getAddress() + i.getName());
        }
        return this;
    }

    @Override
    public List<String> getDevices() {
        return devices;
    }

    /**
     * Keeps an address on one side only: if the right sensor already holds it, the right sensor is
     * cleared before the left takes it.
     */
    @Override
    public FenlenorLabInterface setSensorMacLeft(String mac) {
        if (sensorRight.getMac().equals(mac))
            sensorRight.clear();
        sensorLeft.setMac(mac);
        return this;
    }



    /**
     * Mirror of setSensorMacLeft: a left sensor already holding this address is cleared first.
     */
    @Override
    public FenlenorLabInterface setSensorMacRight(String mac) {
        if (sensorLeft.getMac().equals(mac))
            sensorLeft.clear();
        sensorRight.setMac(mac);
        return this;
    }

    /**
     * Disconnects both, then swaps only if both report disconnected right afterwards. Trace with
     * left A and right B: setSensorMacLeft(B) finds B on the right, clears the right sensor and
     * sets left to B; setSensorMacRight(A) then sees B on the left, clears nothing and sets right
     * to A.
     */
    @Override
    public FenlenorLabInterface sensorsMacSwap() {         // tylko jeśli nieczynny
        sensorRight.disconnect();       // wyloguj do kupy
        sensorLeft.disconnect();

        if (!sensorLeft.isConnected() && !sensorRight.isConnected()) {
            String macLeft = getSensorMacLeft();
            setSensorMacLeft(getSensorMacRight());
            setSensorMacRight(macLeft);

        }

        return this;
    }



    /**
     * Same rule as isRecording: the one set sensor, both of two, or false when no address is set.
     */
    @Override
    public Boolean isConnected() {
        if (isSetOneSensor())
            return getFirstSensor().isConnected();
        if (isSetBothSensors())
            return getFirstSensor().isConnected() && getSecondSensor().isConnected();

        return false;
    }

    @Override
    public Boolean isConnectedLeft() { return sensorLeft.isConnected(); }

    @Override
    public Boolean isConnectedRight() { return sensorRight.isConnected(); }

    @Override
    public String getSensorMacLeft() { return sensorLeft.getMac(); }

    @Override
    public String getSensorMacRight() { return sensorRight.getMac(); }

    @Override
    public String getSensorSerialLeft() { return sensorLeft.getSerial(); }

    @Override
    public String getSensorSerialRight() { return sensorRight.getSerial(); }


    @Override
    public FenlenorLabInterface sensorLedToggleLeft() { sensorLeft.ledToggle(); return this; }

    @Override
    public FenlenorLabInterface sensorLedToggleRight() { sensorRight.ledToggle(); return this; }


    @Override
    public String getLibVersion() {
        return LIB_VERSION;
    }

    /**
     * Removes only slash, backslash and colon, so a time of 12:30:05 becomes 123005; spaces and
     * other characters in person or series names are kept.
     */
    private String fixFileName(String str) {
        str = str.replace("/", "");
        str = str.replace("\\", "");
        str = str.replace(":", "");
        return str;
    }

    /**
     * przekształca dane osoby, serii i sensorów do postaci JSON
     * @return JSONObject
     */
    @Override
    public JSONObject toJson() {
        // Any JSONException makes the method return null instead of a partial object; saveToFile
        // relies on that null check.
        JSONObject json = new JSONObject();
        try {

            json.put("Version", "1");
            json.put("LibVersion", getLibVersion());
            // A fresh random UUID on every call, so two exports of the same data differ in
            // FileUuid.
            json.put("FileUuid", UUID.randomUUID());
            JSONObject person = new JSONObject();
            person.put("Id", personId);
            person.put("Name", personName);
            person.put("Foot", personFoot);
            person.put("Height", personHeight);
            person.put("Weight", personWeight);
            person.put("Age", personAge);
            person.put("Sex", getPersonSex());
            json.put("Person", person);

            JSONObject serie = new JSONObject();
            serie.put("Name", serieName);
            // The export time to the minute, not the time the recording was made.
            serie.put("Date", DateFormat.format("yyyy-MM-dd HH:mm", new Date()).toString());
            serie.put("Comment", serieComment);
            serie.put("PronationLevel", seriePronationLevel);
            serie.put("SupinationLevel", serieSupinationLevel);
            serie.put("SkillLevel", serieSkillLevel);
            // Read from the static shared by all sensors, so it shows the value current at export.
            serie.put("Frequency", getFrequency());
            json.put("Serie", serie);

            JSONObject sensors = new JSONObject();
            // Each side is exported even when it has no address set.
            sensors.put("LEFT", sensorLeft.toJson());
            sensors.put("RIGHT", sensorRight.toJson());
            json.put("Sensors", sensors);

        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    /**
     * Returns false when the folder cannot be made or the write throws; unlike saveToFile it never
     * changes isFileSaved.
     */
    public boolean saveLogsToFile() {
        String now = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
        // Person 3, name N and series S1 give log-3-N-S1- followed by the time and .txt, before
        // fixFileName strips the colons from the time.
        String filename = "log-" + personId + "-" + personName + "-" + serieName + "-" + now + ".txt";
        filename = fixFileName(filename);

        try {
            // Both save methods write to Downloads/fenlenor and create that folder when it does
            // not exist; the time in the file name is to the second, so two saves in the same
            // second with the same person and series write to the same file.
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File dir = new File(path, "fenlenor");
            Log.d("FENLENOR", dir.getAbsolutePath());
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.e("FENLENOR", "Directory not created");
                    return false;
                }
            }
            File file = new File(dir, filename);
            try (FileOutputStream os = new FileOutputStream(file)) {
                // Lines are joined with CRLF and no separator after the last; an empty log list
                // writes an empty file.
                StringJoiner  logsJoiner = new StringJoiner("\r\n");
                List<String> l = getLogs();
                // l is the synchronized list itself, and its forEach holds the list's lock for the
                // whole walk, so log() calls from other threads wait until the copy into the
                // joiner ends.
                l.forEach(logsJoiner::add);
                // getBytes() with no argument uses the platform default charset.
                os.write(logsJoiner.toString().getBytes());
            }

            Log.i("FENLENOR", "log file created in: " + file.getAbsolutePath());


        } catch (IOException e) {
            Log.e("FENLENOR", e.toString());
            return false;
        }

        return true;
    }

    /**
     * Builds the JSON before touching storage, so a null from toJson returns false without
     * creating a folder or file and without changing isFileSaved.
     */
    @Override
    public boolean saveToFile() {
        String now = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
        String filename = "fenlenor-" + personId + "-" + personName + "-" + serieName + "-" + now + ".json";
        filename = fixFileName(filename);

        JSONObject json = toJson();
        Log.d("FENLENOR", "DEBUG1");
        if (json == null) {
            return false;
        }
        Log.d("FENLENOR", "DEBUG2");
        try {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File dir = new File(path, "fenlenor");
            Log.d("FENLENOR", dir.getAbsolutePath());
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    Log.e("FENLENOR", "Directory not created");
                    return false;
                }
            }
            File file = new File(dir, filename);
            // try-with-resources closes the stream even when write throws; the IOException still
            // reaches the catch below, which marks the save as failed.
            try (FileOutputStream os = new FileOutputStream(file)) {
                os.write(json.toString().getBytes());
            }

            Log.i("FENLENOR", "file created in: " + file.getAbsolutePath());

        } catch (IOException e) {
            Log.e("FENLENOR", e.toString());
            isFileSaved = false;
            return false;
        }

        isFileSaved = true;
        return true;
    }

    @Override
    public boolean isFileSaved() {
        return isFileSaved;
    }




    public boolean isSetOneOrBothSensors() {
        return isSetOneSensor() || isSetBothSensors();
    }

    /**
     * Exclusive or of the two isSet() results: true only when exactly one side has an address.
     */
    public boolean isSetOneSensor() {
        return sensorLeft.isSet() && !sensorRight.isSet() || sensorRight.isSet() && !sensorLeft.isSet();

    }

    public boolean isSetBothSensors() {
        return sensorLeft.isSet() && sensorRight.isSet();
    }

    /**
     * Left whenever both are set, otherwise whichever one is set, null with none; callers check
     * isSetOneSensor or isSetBothSensors first.
     */
    private FenlenorSensor getFirstSensor() {
        if (isSetBothSensors())
            return sensorLeft;
        if (isSetOneSensor())
            return sensorLeft.isSet() ? sensorLeft : sensorRight;
        return null;
    }

    /**
     * Right only when both are set, so it never repeats the sensor getFirstSensor returned.
     */
    private FenlenorSensor getSecondSensor() {
        if (isSetBothSensors())
            return sensorRight;
        return null;
    }

    /**
     * Does nothing if either side already reports connected or no address is set. Otherwise it
     * chains: the first sensor's connect callback starts the second connection, and subscribe runs
     * from the last callback, so it follows the callbacks of every set sensor.
     */
    @Override
    public FenlenorLabInterface sensorsConnect() {
        if (isConnectedLeft() || isConnectedRight() || !isSetOneOrBothSensors())
            return this;

        getFirstSensor().connect(new Runnable() {
            @Override
            public void run() {
                if (isSetBothSensors())
                    getSecondSensor().connect(new Runnable() {
                        @Override
                        public void run() {
                            subscribe();

                        }
                    });
                else
                    subscribe();
            }
        });

        return this;
    }

    /**
     * resetMds runs after both disconnects and resets through the left sensor only.
     */
    @Override
    public FenlenorLabInterface sensorsDisconnect() {
        sensorLeft.disconnect();
        sensorRight.disconnect();

        resetMds();
        return this;
    }

    @Override
    public FenlenorLabInterface sensorDisconnectRight() {
        sensorRight.disconnect();
        return this;
    }

    /**
     * Passes no callback, so unlike sensorsConnect nothing subscribes afterwards; the same holds
     * for sensorConnectLeft.
     */
    @Override
    public FenlenorLabInterface sensorConnectRight() {
        sensorRight.connect(null);
        return this;
    }

    @Override
    public FenlenorLabInterface sensorDisconnectLeft() {
        sensorLeft.disconnect();
        return this;
    }

    @Override
    public FenlenorLabInterface sensorConnectLeft() {
        sensorLeft.connect(null);
        return this;
    }

    @Override
    public FenlenorLabInterface setPersonId(Integer newId) {
        personId = newId;
        return this;
    }

    @Override
    public String getSerieName() {
        return serieName;
    }

    @Override
    public String getSerieComment() {
        return serieComment;
    }

    @Override
    public Integer getSerieSkillLevel() {
        return serieSkillLevel;
    }

    @Override
    public Integer getSeriePronationLevel() {
        return seriePronationLevel;
    }

    @Override
    public Integer getSerieSupinationLevel() {
        return serieSupinationLevel;
    }

    @Override
    public FenlenorLabInterface setSerieName(String newName) {
        serieName = newName;
        return this;
    }

    @Override
    public FenlenorLabInterface setSerieComment(String newComment) {
        serieComment = newComment;
        return this;
    }

    @Override
    public FenlenorLabInterface setSerieSkillLevel(Integer newSkillLevel) {
        serieSkillLevel = newSkillLevel;
        return this;
    }

    @Override
    public FenlenorLabInterface setSeriePronationLevel(Integer newLevel) {
        seriePronationLevel = newLevel;
        return this;
    }

    @Override
    public FenlenorLabInterface setSerieSupinationLevel(Integer newLevel) {
        serieSupinationLevel = newLevel;
        return this;
    }

    /**
     * Requires isConnected(), meaning every set sensor is connected, then starts the subscription
     * on both sensor objects whether set or not.
     */
    @Override
    public FenlenorLabInterface subscribe() {
        if (!isConnected())
            return this;

        sensorLeft.subscriptionStart();
        sensorRight.subscriptionStart();

        return this;
    }

    /**
     * No connection check; stops the subscription on both sensors.
     */
    @Override
    public FenlenorLabInterface unsubscribe() {
        sensorLeft.subscriptionStop();
        sensorRight.subscriptionStop();

        return this;
    }

    /**
     * All three must hold for the set sensors: connected, direction-calibrated and
     * gravity-calibrated; recordingStart returns without doing anything otherwise.
     */
    public boolean canRecording() { return isConnected() && isCalibratedDirection() && isCalibratedGravity(); }

    @Override
    public FenlenorLabInterface recordingStart(Runnable callbackOnStop) {
        if (!canRecording())
            return this;

        // One start time is handed to both sensors, and the stop time goes back to 0 so
        // getRecordingTime reports the live duration.
        recordingTimestampStart = System.currentTimeMillis();
        recordingTimestampStop = 0L;
        onRecordingStopCallback = callbackOnStop;

        // Each sensor's runnable first re-bases timestamps, which acts only once neither sensor is
        // recording, then runs callbackOnStop; the caller's callback therefore runs once for each
        // sensor that calls its runnable.
        sensorLeft.recordingStart(recordingTimestampStart, new Runnable() {
            @Override
            public void run() {
                recalculateTimestampsInRecordedSamples();
                if (callbackOnStop != null)
                    callbackOnStop.run();
            }
        });
        sensorRight.recordingStart(recordingTimestampStart, new Runnable() {
            @Override
            public void run() {
                recalculateTimestampsInRecordedSamples();
                if (callbackOnStop != null)
                    callbackOnStop.run();
            }
        });

        // A new recording makes any earlier save stale.
        isFileSaved = false;

        return this;
    }

    private void recalculateTimestampsInRecordedSamples() {
        Log.d("STOP", "stop1" );
        // Acts only when neither sensor reports recording; a call made while one side still
        // records returns without changes.
        if (!sensorLeft.isRecording() && !sensorRight.isRecording()) {       // tylko gdy oba sensory zakończyły nagrywanie

            Log.d("STOP", "stop2" );
            double timeLeft = 0.0;
            double timeRight = 0.0;

            if (sensorLeft.getRecordedSamples().size() > 0)
                timeLeft = sensorLeft.getRecordedSamples().get(0).getTimestamp();
            if (sensorRight.getRecordedSamples().size() > 0)
                timeRight = sensorRight.getRecordedSamples().get(0).getTimestamp();
            // A side with no samples, or whose first timestamp is 0.0, borrows the other side's
            // time, so the offset comes from the side that has data.
            if (timeLeft == 0.0)
                timeLeft = timeRight;
            if (timeRight == 0.0)
                timeRight = timeLeft;

            // Left 1500.0 and right 1200.0 give -1200.0; the same offset goes to both sides, so
            // their timing relative to each other is kept.
            double timeDiff = (timeLeft < timeRight ? -timeLeft : -timeRight);  // odejmujemy w ten sposób, że wszystko zacznie się od zera...

            // Empty sides are skipped; with both empty nothing is changed.
            if (sensorLeft.getRecordedSamples().size() > 0)
                sensorLeft.recordedSamplesFixUtcTimestamp(timeDiff);
            if (sensorRight.getRecordedSamples().size() > 0)
                sensorRight.recordedSamplesFixUtcTimestamp(timeDiff);
        }
    }

    /**
     * Stamps the stop time before asking the sensors to stop, and since this method takes no
     * callback it runs the one saved by recordingStart after re-basing timestamps.
     */
    @Override
    public FenlenorLabInterface recordingStop() {
        recordingTimestampStop = System.currentTimeMillis();

        Log.d("START", "recording LEFT:" + String.valueOf(sensorLeft.isRecording()));
        Log.d("START", "recording RIGHT:" + String.valueOf(sensorRight.isRecording()));

        sensorLeft.recordingStop(recordingTimestampStop, new Runnable() {
            @Override
            public void run() {
                recalculateTimestampsInRecordedSamples();
                if (onRecordingStopCallback != null)
                    onRecordingStopCallback.run();
            }
        });
        sensorRight.recordingStop(recordingTimestampStop, new Runnable() {
            @Override
            public void run() {
                recalculateTimestampsInRecordedSamples();
                if (onRecordingStopCallback != null)
                    onRecordingStopCallback.run();
            }
        });

        return this;
    }

    @Override
    public Integer getRecordedSamplesCountLeft() {
        return sensorLeft == null ? 0 : sensorLeft.getRecordedSamplesCount();
    }


    @Override
    public Integer getRecordedSamplesCountRight() {
        return sensorRight == null ? 0 : sensorRight.getRecordedSamplesCount();
    }

    @Override
    public Integer getSubscribeErrorsLeft() { return sensorLeft == null ? 0 : sensorLeft.getSubscribeErrors(); }

    @Override
    public Integer getSubscribeErrorsRight() { return sensorRight == null ? 0 : sensorRight.getSubscribeErrors(); }




    public Integer getRecordedStepsCountLeft() {
        return sensorLeft == null ? 0 : sensorLeft.getRecordedStepCount();
    }

    public Integer getRecordedStepsCountRight() {
        return sensorRight == null ? 0 : sensorRight.getRecordedStepCount();
    }

    public Integer getStepsCountRight() { return sensorRight == null ? 0 : sensorRight.getStepCount(); }

    public Integer getStepsCountLeft() {return sensorLeft == null ? 0 : sensorLeft.getStepCount(); }

    @Override
    public FenlenorSensor getSensorLeft() {
        return sensorLeft;
    }

    @Override
    public FenlenorSensor getSensorRight() {
        return sensorRight;
    }

    @Override
    public void clearLogs() {
        logs.clear();
    }

    /**
     * At more than 5000 lines the list is emptied before the add: a list of 5001 lines becomes one
     * line on the next call, so it never holds more than 5001.
     */
    public void log(String line) {
        if (logs.size() > 5000)
            logs.clear();

        logs.add(line);
    }

    @Override
    public List<String> getLogs() {
        return logs;
    }

    /**
     * After a stop, stop minus start, so 10000 and 25000 give 15000 ms; while recording (stop 0,
     * start set) the time so far; before any start, 0.
     */
    @Override
    public Long getRecordingTime() {
        if (recordingTimestampStop > 0) {
            return recordingTimestampStop - recordingTimestampStart;
        } else if (recordingTimestampStart > 0) {
            return System.currentTimeMillis() - recordingTimestampStart;
        }
        return 0L;
    }

    @Override
    public boolean analyzerIsStopwatchRunning() {
        return analyzer.isStopwatchRunning();
    }

    @Override
    public boolean analyzerIsOn() {
        return isAnalyzerOn;
    }

    @Override
    public void analyzerStopwatchStart() {
        analyzer.stopwatchStart();
    }

    /**
     * Stops the stopwatch, then writes a header and a text summary per side from
     * analyzer.getLastResult(). Lengths are divided by 100 and printed as m, times by 1000 as s,
     * speed multiplied by 3.6 as km/h, so a total length of 12345 prints as 123.45. The %f
     * patterns require floating-point values from those getters, and String.format uses the
     * default locale, so the decimal separator may be a comma.
     */
    @Override
    public void analyzerStopwatchStop() {
        analyzer.stopwatchStop();

        log("-------------------------------------");
        log("Seria: " + serieName + " " + serieComment );
        log("Osoba: " + personName + ", " + personWeight + "kg, " + personHeight + "cm, " + personAge + "lat, " + personSex + ", " + personFoot);
        log("-------------------------------------");
        log("Analizator: PODSUMOWANIE (LEFT)\n" +
                "  dystans: " + String.format("%.2f", analyzer.getLastResult().getResultLeft().getTotalLength()/100) + " m (poprawne: " +  String.format("%.2f", analyzer.getLastResult().getResultLeft().getTotalValidLength()/100) + " m błędne: " + String.format("%.2f m", analyzer.getLastResult().getResultLeft().getTotalInvalidLength()/100) + ")\n" +
                "     czas: " + String.format("%.1f s", analyzer.getLastResult().getResultLeft().getTotalTime()/1000) + " (poprawne: " +  String.format("%.1f s", analyzer.getLastResult().getResultLeft().getTotalValidTime()/1000) + " błędne: " + String.format("%.1f s", analyzer.getLastResult().getResultLeft().getTotalInvalidTime()/1000) + ")\n" +
                "     krok: " + String.format("%.0f cm / ", analyzer.getLastResult().getResultLeft().getStepLengthAvgAll()) + String.format("%.0f ms", analyzer.getLastResult().getResultLeft().getStepTimeAvgAll())+ "\n" +
                "    kroki: " + analyzer.getLastResult().getResultLeft().getStepsCountAll() + " (błędne:" + analyzer.getLastResult().getResultLeft().getStepsCountInvalid() + ")\n" +
                "    tempo: " + String.format("%.2f", analyzer.getLastResult().getResultLeft().getPaceAvgAll()) +" min/km\n" +
                " kadencja: " + String.format("%.1f", analyzer.getLastResult().getResultLeft().getStepCadenceAvgAll()) + " kroków/min\n" +
                " prędkość: " + String.format("%.2f", analyzer.getLastResult().getResultLeft().getSpeedAvgAll()*3.6) + " km/h\n" +
                "     kąty: (first/min/max/avg) " + String.format("%.0f", analyzer.getLastResult().getResultLeft().getAngleFirstAvgAll()) + String.format("/%.0f", analyzer.getLastResult().getResultLeft().getAngleMinAvgAll()) + String.format("/%.0f", analyzer.getLastResult().getResultLeft().getAngleMaxAvgAll()) + String.format("/%.0f", analyzer.getLastResult().getResultLeft().getAngleAvgAvgAll()) + "\n" +
                "\n" +  "pron(+)/sup(-): " + String.format("%+.2f", analyzer.getLastResult().getResultLeft().getPronationSupinationLevelAvgAll()) + "\n" +
                "\n" + analyzer.getLastResult().getResultLeft().getTestInfo1() + "\n" + analyzer.getLastResult().getResultLeft().getTestInfo2() + "\n" + analyzer.getLastResult().getResultLeft().getTestInfo3()
                );

        // Same layout as the left block, read from getResultRight().
        log("\nAnalizator: PODSUMOWANIE (RIGHT)\n" +
                "  dystans: " + String.format("%.2f", analyzer.getLastResult().getResultRight().getTotalLength()/100) + " m (poprawne: " +  String.format("%.2f", analyzer.getLastResult().getResultRight().getTotalValidLength()/100) + " m błędne: " + String.format("%.2f m", analyzer.getLastResult().getResultRight().getTotalInvalidLength()/100) + ")\n" +
                "     czas: " + String.format("%.1f s", analyzer.getLastResult().getResultRight().getTotalTime()/1000) + " (poprawne: " +  String.format("%.1f s", analyzer.getLastResult().getResultRight().getTotalValidTime()/1000) + " błędne: " + String.format("%.1f s", analyzer.getLastResult().getResultRight().getTotalInvalidTime()/1000) + ")\n" +
                "     krok: " + String.format("%.0f cm / ", analyzer.getLastResult().getResultRight().getStepLengthAvgAll()) + String.format("%.0f ms", analyzer.getLastResult().getResultRight().getStepTimeAvgAll())+ "\n" +
                "    kroki: " + analyzer.getLastResult().getResultRight().getStepsCountAll() + " (błędne:" + analyzer.getLastResult().getResultRight().getStepsCountInvalid() + ")\n" +
                "    tempo: " + String.format("%.2f", analyzer.getLastResult().getResultRight().getPaceAvgAll()) +" min/km\n" +
                " kadencja: " + String.format("%.1f", analyzer.getLastResult().getResultRight().getStepCadenceAvgAll()) + " kroków/min\n" +
                " prędkość: " + String.format("%.2f", analyzer.getLastResult().getResultRight().getSpeedAvgAll()*3.6) + " km/h\n" +
                "     kąty: (first/min/max/avg) " + String.format("%.0f", analyzer.getLastResult().getResultRight().getAngleFirstAvgAll()) + String.format("/%.0f", analyzer.getLastResult().getResultRight().getAngleMinAvgAll()) + String.format("/%.0f", analyzer.getLastResult().getResultRight().getAngleMaxAvgAll()) + String.format("/%.0f", analyzer.getLastResult().getResultRight().getAngleAvgAvgAll()) + "\n" +
                "\n" +  "pron(+)/sup(-): " + String.format("%+.2f", analyzer.getLastResult().getResultRight().getPronationSupinationLevelAvgAll()) + "\n" +
                "\n" + analyzer.getLastResult().getResultRight().getTestInfo1() + "\n" + analyzer.getLastResult().getResultRight().getTestInfo2() + "\n" + analyzer.getLastResult().getResultRight().getTestInfo3()
        );



    }

    @Override
    public void analyzerOn() {
        isAnalyzerOn = true;
        log("Analizator: ON");
    }

    /**
     * Only clears the flag; the analyzer's data is cleared separately by analyzerClear.
     */
    @Override
    public void analyzerOff() {
        isAnalyzerOn = false;
        log("Analizator: OFF");
    }

    @Override
    public void analyzerClear() {
        analyzer.clear();
        log("Analizator: wyczyszczono");
    }

    @Override
    public void analyzerClearStopwatch() {
        analyzer.clearStopWatch();
    }

    @Override
    public FenlenorAnalyzerResult analyzerGetLastResult() {
        return analyzer.getLastResult();
    }

    /**
     * Person setters return FenlenorLab rather than the interface, so they chain only on this
     * class type.
     */
    public FenlenorLab setPersonName(String name) {
        personName = name;
        return this;
    }

    public FenlenorLab setPersonAge(Integer age) {
        personAge = age;
        return this;
    }

    public FenlenorLab setPersonWeight(Integer weight) {
        personWeight = weight;
        return this;
    }

    public FenlenorLab setPersonHeight(Integer height) {
        personHeight = height;
        return this;
    }

    public FenlenorLab setPersonFoot(Integer foot) {
        personFoot = foot;
        return this;
    }

    public FenlenorLab setPersonSex(String sex) {
        personSex = sex;
        return this;
    }

    public String getPersonName() {
        return personName;
    }

    public Integer getPersonAge() {
        return personAge;
    }
    public Integer getPersonWeight() {
        return personWeight;
    }

    public Integer getPersonHeight() {
        return personHeight;
    }

    public Integer getPersonFoot() {
        return personFoot;
    }

    public String getPersonSex() {
        return personSex;
    }

    /**
     * Forwards to the left sensor only.
     */
    public void resetMds() {
        sensorLeft.resetMds();
    }

    /**
     * Starts gravity calibration on both sensors with no connection check, unlike
     * sensorsCalibrateDirection.
     */
    public void calibrationStart() {
        sensorLeft.calibrationGravityStart();
        sensorRight.calibrationGravityStart();
    }

    /**
     * Same one-or-both rule as isConnected.
     */
    public boolean isCalibratedGravity() {
        if (isSetOneSensor())
            return getFirstSensor().isCalibratedGravity();
        if (isSetBothSensors())
            return getFirstSensor().isCalibratedGravity() && getSecondSensor().isCalibratedGravity();
        return false;
    }

    public Double getCalibrationAccXLeft() {
        return sensorLeft.getCalibrationAccX();
    }
    public Double getCalibrationAccYLeft() {
        return sensorLeft.getCalibrationAccY();
    }
    public Double getCalibrationAccZLeft() {
        return sensorLeft.getCalibrationAccZ();
    }

    public Double getCalibrationAccXRight() {
        return sensorRight.getCalibrationAccX();
    }
    public Double getCalibrationAccYRight() {
        return sensorRight.getCalibrationAccY();
    }
    public Double getCalibrationAccZRight() {
        return sensorRight.getCalibrationAccZ();
    }


    public Double getCalibrationAvXLeft() {
        return sensorLeft.getCalibrationAvX();
    }

    public Double getCalibrationAvYLeft() {
        return sensorLeft.getCalibrationAvY();
    }
    public Double getCalibrationAvZLeft() {
        return sensorLeft.getCalibrationAvZ();
    }

    public Double getCalibrationAvXRight() {
        return sensorRight.getCalibrationAvX();
    }

    public Double getCalibrationAvYRight() {
        return sensorRight.getCalibrationAvY();
    }
    public Double getCalibrationAvZRight() {
        return sensorRight.getCalibrationAvZ();
    }

    /**
     * zwraca kąt stożka, na którego tworzącej ustawiony jest sensor w stosunku oś Z. Jeśli jest to 0, to sensor postawiony jest w pozycji pionowej, jeśli 90, to poziomo.
     */
    public Double getCalibrationDirectionZAlphaLeft() {
        return sensorLeft.getCalibrationZAlpha();
    }

    /**
     * zwraca kąt stożka, na którego tworzącej ustawiony jest sensor w stosunku oś Z. Jeśli jest to 0, to sensor postawiony jest w pozycji pionowej, jeśli 90, to poziomo.
     */
    public Double getCalibrationDirectionZAlphaRight() {
        return sensorRight.getCalibrationZAlpha();
    }



    /**
     * Same one-or-both rule as isConnected.
     */
    public boolean isCalibratedDirection() {
        if (isSetOneSensor())
            return getFirstSensor().isCalibratedDirection();
        if (isSetBothSensors())
            return getFirstSensor().isCalibratedDirection() && getSecondSensor().isCalibratedDirection();
        return false;
    }

    /**
     * Needs every set sensor connected; it tells both sensors to watch for the synchronization
     * jump, then polls them from the executor thread.
     */
    public void sensorsSynchronize() {
        if (!isConnected())
            return;

        log("       Synchronizacja rozpoczęta... ");
        sensorLeft.synchronizationStart();
        sensorRight.synchronizationStart();

        // One single-thread executor serves every call; only the future of the latest task is
        // kept, and the previous task is cancelled just below so two checks never run at once.
        // Holds the number of tries left: the check runs at once and then every 1000 ms, giving at
        // most 10 tries, about 9 seconds.
        AtomicInteger counter = new AtomicInteger(10);

        // cancel(false) lets a check already running finish but stops further runs of the old
        // task, so a repeated call starts a fresh set of 10 tries.
        if (synchronizationScheduledFuture != null)
            synchronizationScheduledFuture.cancel(false);

        // co sekundę sprawdza, czy oba sensory wykryły podskok (maksymalnie 10 prób)
        synchronizationScheduledFuture = synchronizationExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                FenlenorLab.this.log("       Czekam na podskok... " + counter.get());

                // Both sides must detect the jump; one side alone never completes the
                // synchronization.
                if (sensorLeft.isSynchronizationJumpDetected() && sensorRight.isSynchronizationJumpDetected()) {
                    // Both sensors get one shared UTC value 1000 ms, one polling period, before
                    // this check; a check at 50000 ms gives 49000.
                    Long jumpUtc = System.currentTimeMillis() - 1000L;
                    sensorLeft.setRealSynchronizationJumpUtcTimeMs(jumpUtc);     // od razu bezwgledny czas dla znacznika czasowego
                    sensorRight.setRealSynchronizationJumpUtcTimeMs(jumpUtc);
                    FenlenorLab.this.log("       Zegary zostały zsynchronizowane");
                    synchronizationScheduledFuture.cancel(false);
                }

                // Trace from 10: the runs log 10 down to 1, and the run that logs 1 drops the
                // counter to 0 and cancels the task.
                counter.decrementAndGet();
                if (counter.get() < 1) {
                    FenlenorLab.this.log("       Nie wykryto podskoku. Brak synchronizacji...");
                    synchronizationScheduledFuture.cancel(false);
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);


    }

    /**
     * Requires both sensors regardless of which have an address set, unlike the one-or-both checks
     * above.
     */
    public boolean isSynchronized() {
        return sensorLeft.isSynchronized() && sensorRight.isSynchronized();
    }

    public Long getSynchronizationTimeDiffMsLeft() {
        return sensorLeft.getSynchronizationTimeDiffMs();
    }

    public Long getSynchronizationTimeDiffMsRight() {
        return sensorRight.getSynchronizationTimeDiffMs();
    }

    /**
     * Needs isConnected(), then starts direction calibration on both sensor objects.
     */
    public void sensorsCalibrateDirection() {
        if (!isConnected())
            return;

        log("       Kalibracja kierunku rozpoczęta... ");

        sensorLeft.calibrationDirectionStart();
        sensorRight.calibrationDirectionStart();

    }

    /**
     * MADGWICK_BETA is static, so the new value applies to every FenlenorSensor; both sensors'
     * filter state is then cleared through madgwickClear.
     */
    public void setMadgwickBeta(double newBeta) {
        FenlenorSensor.MADGWICK_BETA = newBeta;
        sensorLeft.madgwickClear();
        sensorRight.madgwickClear();
    }

    public double getMadgwickBeta() {
        return FenlenorSensor.MADGWICK_BETA;
    }

    /**
     * Replaces the left sensor's sample callback; the step callbacks set in the constructor are
     * not affected.
     */
    public void setSampleCallbackLeft(FenlenorSampleCallback sc) {
        sensorLeft.setSampleCallback(sc);
    }

    public void setSampleCallbackRight(FenlenorSampleCallback sc) {
        sensorRight.setSampleCallback(sc);
    }

    /**
     * Clears step counters on both sensors; the analyzer's data is left as it is.
     */
    public void stepCountersClear() {
        sensorLeft.clearStepCounters();
        sensorRight.clearStepCounters();
    }


}
