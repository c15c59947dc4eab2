/*
 * Connects to one inertial sensor through the MDS library by its MAC, sets the device clock and
 * the IMU ranges, subscribes to 9-axis measurement batches and turns every reading into a
 * FenlenorSample. Each reading is mirrored if configured, rotated by the gravity and direction
 * calibrations, stripped of gravity, passed through three banks of Butterworth low-pass filters
 * and a Madgwick orientation filter, and then handed to a step marker. The step marker's output
 * drives the step and sample callbacks and the recorder. Calibration, clock synchronization and
 * recording are started by public methods that only set flags or timestamps; the work itself
 * happens later inside the notification handler. So connect must complete and subscriptionStart
 * must be running before any of these take effect. The MDS client and the Android context are
 * static and shared by every instance.
 */
package pl.fenlenor.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.elnoro.mds.Mds;
import com.elnoro.mds.MdsConnectionListener;
import com.elnoro.mds.MdsException;
import com.elnoro.mds.MdsHeader;
import com.elnoro.mds.MdsNotificationListener;
import com.elnoro.mds.MdsResponseListener;
import com.elnoro.mds.MdsSubscription;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;
import org.apache.commons.math3.exception.MathArithmeticException;
import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.RotationConvention;
import org.apache.commons.math3.geometry.euclidean.threed.RotationOrder;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.apache.commons.math3.util.FastMath;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.me.berndporr.iirj.Butterworth;

/**
 * Instance state is changed both by the caller's thread and by MDS callbacks; the calibration
 * getters and rotation helpers lock on the instance, while the notification handler locks on the
 * Madgwick filter.
 */
public class FenlenorSensor {
    // configuration
    private static final boolean FILTER_ENABLED = true; // use Butterworth filter
    /**
     * Sample rate in Hz, used in the subscription path Meas/IMU9/<FREQUENCY>, the step between
     * samples in a batch, the Butterworth designs and the Madgwick period. It can be changed, but
     * MAX_SAMPLES_RECORDING is fixed when the class loads, and the Madgwick period only follows it
     * on madgwickClear.
     */
    public static Integer FREQUENCY = 104; // measurements frequency
    /**
     * Read when the Madgwick filter is built and again on every madgwickClear.
     */
    public static Double MADGWICK_BETA = 5.; // parameter for Madgwick Filter
    /**
     * A step is counted only when the marker's score is strictly greater than this, so a score of
     * exactly 60 is not a step.
     */
    public static int STEP_MIN_SCORE = 60; // minimum step score to mark step
    /**
     * Computed once when the class loads: ceil(104 * 12) = 1248 samples at the default rate.
     * Recording ends as soon as the buffer reaches this size.
     */
    private static final Integer MAX_SAMPLES_RECORDING = (int) Math.ceil(FenlenorSensor.FREQUENCY * 12); // max recorded samples (12 seconds)
    /**
     * Joined with the device serial and a resource path by mdsUri, for example SCHEME_PREFIX +
     * serial + "/Time".
     */
    public static final String SCHEME_PREFIX = "selrozo://";
    /**
     * Shared by all sensors; built by the first constructor call and replaced by resetMds.
     */
    private static Mds mds;
    /**
     * Overwritten by every constructor, so the last sensor created decides which context resetMds
     * and subscriptionStart use to build clients.
     */
    private static Context context;
    /**
     * The absolute mean Madgwick roll, in the units getRoll returns, must exceed this during a
     * direction-calibration batch before a heading is stored.
     */
    private static final int CALIBRATION_DIRECTION_MIN_DEG = 10;

    // user-defined callbacks
    private FenlenorSampleCallback sampleCallback;
    /**
     * Both callbacks receive their payload through setStep or setSample, are then run, and execute
     * on the notification thread.
     */
    private FenlenorStepCallback stepCallback;

    /**
     * When true, accelerometer X, gyro Y and Z, magnetometer Y and Z, and the output yaw are
     * negated before further processing.
     */
    private boolean mirroring = false;
    /**
     * Receives every processed sample and returns either a sample carrying a step score or null;
     * connect resets it and sets its frequency.
     */
    private FenlenorStreamStepMarker stepMarker = new FenlenorStreamStepMarker();
    private String name = "";
    /**
     * Set true only when onConnectionComplete reports this sensor's MAC; cleared by onError, by
     * disconnect and by a matching onDisconnect.
     */
    private Boolean isConnected = false;
    /**
     * Taken from onConnectionComplete. Every MDS URI and the subscription contract are built from
     * it, so a request sent before connection completes carries an empty serial.
     */
    private String serial = "";
    private String mac = "";
    /**
     * Non-null while a subscription is held; subscriptionStart stops any earlier one before
     * storing the new handle.
     */
    private MdsSubscription mdsSubscription;
    private final FenlenorSamples recordedSamples = new FenlenorSamples(MAX_SAMPLES_RECORDING);
    /**
     * Counts batches rejected for mismatched array sizes, JSON parse errors and subscription
     * errors; it is reset by subscriptionStart.
     */
    private Integer subscribeErrors = 0;
    // sample buffers used for calculate steps
    private FenlenorSamples currentStepSamplesBuffer = new FenlenorSamples(1000);
    // length in milliseconds from 1970-01-01T00:00 UTC to time of last sensor restart
    private Long deviceRestartUtcTimeMs = 0L;
    // length in milliseconds between real world UTC time and sensor UTC time
    private Long synchronizationTimeDiffMs = 0L;
    /**
     * Device-clock UTC time of the detected jump. The value 0 means no jump has been detected,
     * which isSynchronizationJumpDetected relies on.
     */
    private Long synchronizationJumpDeviceUtcTimeMs = 0L;
    /**
     * Armed by synchronizationStart and cleared by the first sample that passes the jump
     * threshold.
     */
    private boolean waitingForSynchronizationJump = false;
    /**
     * Mean raw acceleration of the single batch taken during gravity calibration; toJson exports
     * these values as the Position calibration.
     */
    private Double calibrationAccX = 0.;
    private Double calibrationAccY = 0.;
    private Double calibrationAccZ = 0.;
    /**
     * Mean gyro reading from the gravity-calibration batch; the notification handler subtracts it
     * from every later gyro sample.
     */
    private Double calibrationAvX = 0.;
    private Double calibrationAvY = 0.;
    private Double calibrationAvZ = 0.;
    /**
     * Set by calibrationGravityStart and consumed by the next complete batch, which also clears
     * it.
     */
    private boolean waitingForCalibrationGravity = false;

    // filters for every sample field
    private final Butterworth[] filterAccX = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterAccY = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterAccZ = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterAvX = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterAvY = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterAvZ = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterMagnX = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterMagnY = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterMagnZ = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterAccNoGravityX = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterAccNoGravityY = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterAccNoGravityZ = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterRPYRoll = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterRPYPitch = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };
    private final Butterworth[] filterRPYYaw = new Butterworth[] { new Butterworth(), new Butterworth(), new Butterworth() };

    // gravity zero
    private Vector3D calibrationGravityVector = Vector3D.ZERO;
    /**
     * Length of the calibration gravity vector. The gravity rotation targets (0, 0, G), so
     * rotating a vector keeps its length, and truncateGravity subtracts G.
     */
    private double calibrationGravityG = 0;
    // direction zero
    private double calibrationDirectionZAlphaDeg = 0;

    /**
     * Stays null until gravity calibration. While it is null, every apply*CalibrationGravity
     * method returns its input unchanged.
     */
    private Rotation calibrationGravityRotation = null;
    /**
     * A rotation about Z only, set by a successful direction calibration. While it is null, the
     * direction step leaves vectors unchanged.
     */
    private Rotation calibrationDirectionRotation = null;

    // counters
    private int stepCount = 0;
    /**
     * Counts steps scored above STEP_MIN_SCORE that fell inside a recording window;
     * clearStepCounters resets it.
     */
    private int recordedStepCount = 0;

    private boolean recording = false; // flag for recording mode
    /**
     * A value of 0 blocks recording even when the flag is set; recordingStart always replaces 0
     * with the current time.
     */
    private long recordingTimestampStart = 0; // recorded after this timestamp (UTC ms)
    /**
     * The value 0 means no stop time. Otherwise the first recorded sample later than this ends the
     * recording.
     */
    private long recordingTimestampStop = 0; // recorded until this timestamp (UTC ms)
    /**
     * Run by _recordingStop, either on the notification thread or on the thread that calls
     * recordingStop.
     */
    private Runnable recordingStopCallback = null;
    /**
     * Set by calibrationDirectionStart only after gravity calibration, and consumed by the next
     * complete batch.
     */
    private boolean waitingForCalibrationDirection = false;

    // Madgwick filter instance
    private final FenlenorMadgwickFilter madgwick;


    /**
     * Receives the readable log lines. It may be null, in which case log drops them.
     */
    private FenlenorLab lab;

    /**
     * Instance of sensor for study
     * @param context Android app context in which sensors are connecting
     * @param name prefered name for debuging in logs like "Left", "Right"
     * @param lab lab configuration
     */
    FenlenorSensor(Context context, String name, FenlenorLab lab) {

        // The sample period is 1/FREQUENCY seconds, which is about 0.0096 s at 104 Hz.
        madgwick = new FenlenorMadgwickFilter(1.0 / FenlenorSensor.FREQUENCY, FenlenorSensor.MADGWICK_BETA);
        FenlenorSensor.context = context;

        // Initialize MDS singleton
        if (FenlenorSensor.mds == null) {
            // Only the first sensor constructed builds the shared client; later sensors reuse it.
            FenlenorSensor.mds = Mds.builder().build(context);
        }
        this.lab = lab;
        this.name = name;
        // Applies the period and beta and designs every filter group; connect redesigns the
        // filters again for each new connection.
        madgwickClear();
        filtersInit();
    }

    public void setMirroring(boolean mirroring) {
        this.mirroring = mirroring;
    }

    public boolean isMirroring() {
        return mirroring;
    }

    /**
     * For serial S and path /Time the result is SCHEME_PREFIX + S + /Time. An empty serial leaves
     * the device part blank.
     */
    private String mdsUri(String path) {
        return FenlenorSensor.SCHEME_PREFIX + this.serial + path;
    }

    /**
     * Converts a device-relative time to UTC using the restart offset captured by initSensorTimer.
     * With the offset still 0, the device time is returned unchanged.
     */
    private synchronized Long sensorUtcTimestamp(Long deviceTimestamp) {
        return deviceRestartUtcTimeMs + deviceTimestamp;
    }

    /**
     * Applies both the restart offset and the synchronization offset. For example, an offset of
     * 1000000, a device time of 2500 and a difference of 300 give 1002200 ms. The difference stays
     * 0 until setRealSynchronizationJumpUtcTimeMs succeeds.
     */
    private synchronized double synchronizedUtcTimestamp(double deviceTimestamp) {
        return deviceRestartUtcTimeMs + deviceTimestamp - synchronizationTimeDiffMs;
    }

    /**
     * Replaces the shared client for every sensor, using the last stored context. Connections and
     * subscriptions opened through the previous client are not touched here.
     */
    public void resetMds() {
        mds = Mds.builder().build(context);
    }

    /**
     * Designs three parallel low-pass groups per signal. Group 0 is second order with 3 to 8 Hz
     * cutoffs. Group 1 is fourth order with 2 to 3 Hz. Group 2 is fourth order with 1.3 to 2.5 Hz.
     * Cutoffs are given against FREQUENCY, so FREQUENCY must already hold the rate used for the
     * subscription.
     */
    private void filtersInit() {
        // Butterworth low-pass filters, groups 0, 1, 2

        filterAccNoGravityX[0].lowPass(2, FREQUENCY, 3.);
        filterAccNoGravityY[0].lowPass(2, FREQUENCY, 3.);
        filterAccNoGravityZ[0].lowPass(2, FREQUENCY, 3.);

        filterAccX[0].lowPass(2, FREQUENCY, 3.);
        filterAccY[0].lowPass(2, FREQUENCY, 3.);
        filterAccZ[0].lowPass(2, FREQUENCY, 3.);

        filterAvX[0].lowPass(2, FREQUENCY, 4.);
        filterAvY[0].lowPass(2, FREQUENCY, 4.);
        filterAvZ[0].lowPass(2, FREQUENCY, 3.);

        filterMagnX[0].lowPass(2, FREQUENCY, 4.);
        filterMagnY[0].lowPass(2, FREQUENCY, 4.);
        filterMagnZ[0].lowPass(2, FREQUENCY, 4.);

        // Roll has the widest cutoff in group 0, at 8 Hz, while pitch and yaw use 3 and 4 Hz.
        filterRPYRoll[0].lowPass(2, FREQUENCY, 8.);
        filterRPYPitch[0].lowPass(2, FREQUENCY, 3.);
        filterRPYYaw[0].lowPass(2, FREQUENCY, 4.);

        // --------------------------------------------------

        filterAccNoGravityX[1].lowPass(4, FREQUENCY, 2.5);
        filterAccNoGravityY[1].lowPass(4, FREQUENCY, 2.);
        filterAccNoGravityZ[1].lowPass(4, FREQUENCY, 3.);

        filterAccX[1].lowPass(4, FREQUENCY, 2.5);
        filterAccY[1].lowPass(4, FREQUENCY, 2.);
        filterAccZ[1].lowPass(4, FREQUENCY, 3.);

        filterAvX[1].lowPass(4, FREQUENCY, 3.);
        filterAvY[1].lowPass(4, FREQUENCY, 2.);
        filterAvZ[1].lowPass(4, FREQUENCY, 3.);

        filterMagnX[1].lowPass(4, FREQUENCY, 2.);
        filterMagnY[1].lowPass(4, FREQUENCY, 2.);
        filterMagnZ[1].lowPass(4, FREQUENCY, 2.);

        filterRPYRoll[1].lowPass(4, FREQUENCY, 3.);
        filterRPYPitch[1].lowPass(4, FREQUENCY, 2.);
        filterRPYYaw[1].lowPass(4, FREQUENCY, 2.);


        // --------------------------------------------------

        filterAccNoGravityX[2].lowPass(4, FREQUENCY, 1.5);
        filterAccNoGravityY[2].lowPass(4, FREQUENCY, 1.5);
        filterAccNoGravityZ[2].lowPass(4, FREQUENCY, 1.5);

        filterAccX[2].lowPass(4, FREQUENCY, 1.5);
        filterAccY[2].lowPass(4, FREQUENCY, 1.5);
        filterAccZ[2].lowPass(4, FREQUENCY, 2.5);

        filterAvX[2].lowPass(4, FREQUENCY, 1.5);
        filterAvY[2].lowPass(4, FREQUENCY, 1.5);
        filterAvZ[2].lowPass(4, FREQUENCY, 1.3);

        filterMagnX[2].lowPass(4, FREQUENCY, 1.5);
        filterMagnY[2].lowPass(4, FREQUENCY, 1.5);
        filterMagnZ[2].lowPass(4, FREQUENCY, 1.5);

        filterRPYRoll[2].lowPass(4, FREQUENCY, 1.5);
        filterRPYPitch[2].lowPass(4, FREQUENCY, 1.5);
        filterRPYYaw[2].lowPass(4, FREQUENCY, 1.5);
    }

    /**
     * Each call advances the state of the chosen group's three filters by one sample. Each group
     * must therefore be fed once per sample, in time order, and filterGroup must be 0, 1 or 2.
     */
    private double[] filterAcc(int filterGroup, double[] a) {
        return filterAcc(filterGroup, a[0], a[1], a[2]);
    }

    private double[] filterAcc(int filterGroup, double ax, double ay, double az) {
        // FILTER_ENABLED is a compile-time constant. When it is false, every filter method returns
        // its inputs in a new array without touching filter state.
        if (FILTER_ENABLED) {
            return new double[] {
                    filterAccX[filterGroup].filter(ax),
                    filterAccY[filterGroup].filter(ay),
                    filterAccZ[filterGroup].filter(az)
            };
        } else {
            return new double[] { ax, ay, az };
        }
    }

    private double[] filterAccNoGravity(int filterGroup, double[] a) {
        return filterAccNoGravity(filterGroup, a[0], a[1], a[2]);
    }

    /**
     * Fed with the calibrated, gravity-free acceleration; its three groups become the AccF0, AccF1
     * and AccF2 fields of each sample.
     */
    private double[] filterAccNoGravity(int filterGroup, double ax, double ay, double az) {
        if (FILTER_ENABLED) {
            return new double[] {
                    filterAccNoGravityX[filterGroup].filter(ax),
                    filterAccNoGravityY[filterGroup].filter(ay),
                    filterAccNoGravityZ[filterGroup].filter(az)
            };
        } else {
            return new double[] { ax, ay, az };
        }
    }

    private double[] filterAv(int filterGroup, double[] a) {
        return filterAv(filterGroup, a[0], a[1], a[2]);
    }

    /**
     * Fed with the offset-corrected, rotated gyro values, which are stored as AvF0 to AvF2.
     */
    private double[] filterAv(int filterGroup, double avx, double avy, double avz) {
        if (FILTER_ENABLED) {
            return new double[] {
                    filterAvX[filterGroup].filter(avx),
                    filterAvY[filterGroup].filter(avy),
                    filterAvZ[filterGroup].filter(avz)
            };
        } else {
            return new double[] { avx, avy, avz };
        }
    }

    private double[] filterMagn(int filterGroup, double[] a) {
        return filterMagn(filterGroup, a[0], a[1], a[2]);
    }

    /**
     * Fed with the rotated magnetometer reading; the sample stores the output of group 0 as its
     * Magn value.
     */
    private double[] filterMagn(int filterGroup, double mx, double my, double mz) {
        if (FILTER_ENABLED) {
            return new double[] {
                    filterMagnX[filterGroup].filter(mx),
                    filterMagnY[filterGroup].filter(my),
                    filterMagnZ[filterGroup].filter(mz)
            };
        } else {
            return new double[] { mx, my, mz };
        }
    }

    private double[] filterRPY(int filterGroup, double[] rpy) {
        return filterRPY(filterGroup, rpy[0], rpy[1], rpy[2]);
    }

    /**
     * Roll, pitch and the possibly mirrored yaw are filtered independently, as plain numbers, in
     * each group.
     */
    private double[] filterRPY(int filterGroup, double roll, double pitch, double yaw) {
        if (FILTER_ENABLED) {
            return new double[] {
                    filterRPYRoll[filterGroup].filter(roll),
                    filterRPYPitch[filterGroup].filter(pitch),
                    filterRPYYaw[filterGroup].filter(yaw)
            };
        } else {
            return new double[] { roll, pitch, yaw };
        }
    }

    public Boolean isConnected() {
        return isConnected;
    }

    /**
     * Set sensor name for debuging
     * @param name a name of the sensor
     * @return object instance after the change
     */
    public FenlenorSensor setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Gets sensor name
     * @return name
     */
    public String getName() {
        return this.name;
    }

    /**
     * Set's MAC address.
     * After sensor's MAC changes all is cleared and sensor will be disconnected if other has been
     * @param mac sensor MAC address
     */
    public FenlenorSensor setMac(String mac) {
        // clear disconnects the previous MAC and empties the serial first, so switching MACs on a
        // live sensor drops its connection and its calibration.
        this.clear();
        this.mac = mac;
        return this;
    }

    public String getSerial() {
        return this.serial;
    }

    /**
     * Gets sensor MAC address
     * @return MAC address
     */
    public String getMac() {
        return this.mac;
    }

    /**
     * A sensor counts as set once its MAC is non-empty; connect refuses to run otherwise.
     */
    public Boolean isSet() {
        return !this.mac.isEmpty();
    }

    public synchronized FenlenorSensor clear() {
        // disconnect also wipes the gravity and direction calibration, so clear leaves the sensor
        // uncalibrated.
        this.disconnect();
        this.serial = "";
        this.mac = "";
        return this;
    }

    /**
     * Connects the sensor to application via Elnoro Datalogger
     * @return the sensor object itself
     */
    public synchronized FenlenorSensor connect(Runnable onConnectionComplete) {
        // Without a MAC nothing is attempted, and onConnectionComplete is not run.
        if (!this.isSet()) {
            Log.e("FENLENOR", "Sensor " + this.name + " connect: mac is empty");
            this.log("ERROR: nie wskazano adresu MAC sensora");
            return this;
        }
        // If already connected, returns at once without running onConnectionComplete again.
        if (this.isConnected) {
            return this;
        }
        // Per-connection reset: the step marker, both calibrations, the clock offsets and the
        // filter designs start fresh, so values from an earlier session do not carry over.
        stepMarker.clear().setFrequency(FREQUENCY);
        this.calibrationGravityClear();
        this.synchronizationClear();
        this.filtersInit();

        // The connect, complete and disconnect callbacks compare the reported address with this
        // sensor's MAC before acting, because the client is shared by all sensors.
        FenlenorSensor.mds.connect(mac, new MdsConnectionListener() {

                    @Override
                    public void onConnect(String s) {
                        Log.d("FENLENOR", "Sensor " + name + " connect: onConnect: " + s);
                        if (s.equals(mac)) {
                            log("rozpoczynam łączenie czujnika");
                        }
                    }

                    @Override
                    public void onConnectionComplete(String macAddress, String serial) {
                        Log.d("FENLENOR", "Sensor " + name + "  connect: onConnectionComplete: mac:" + macAddress + ", serial:" + serial);
                        if (macAddress.equals(mac)) {
                            log("połączono czujnik, numer seryjny: " + serial);
                            // The serial must be stored before initSensorTimer runs, because every
                            // URI after this point is built from it.
                            FenlenorSensor.this.serial = serial;
                            isConnected = true;

                            // restart timer
                            FenlenorSensor.this.initSensorTimer(new Runnable() {
                                @Override
                                public void run() {
                                    FenlenorSensor.this.setImuRangeConfig(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (onConnectionComplete != null) {
                                                onConnectionComplete.run();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(MdsException e) {
                        Log.e("FENLENOR", "Sensor " + name + " connect: onError: " + e);
                        log("ERROR: problem z połączeniem czujnika");
                        // Marks the sensor disconnected but keeps the serial and the calibration.
                        isConnected = false;
                    }

                    @Override
                    public void onDisconnect(String bleAddress) {
                        Log.d("FENLENOR", "Sensor " + name + " connect: onDisconnect: " + bleAddress);
                        if (bleAddress.equals(mac)) {
                            Log.d("FENLENOR", mac +"=="+bleAddress);
                            log("odłączono czujnik");
                            // A matching disconnect clears the serial and both calibrations, so a
                            // reconnect needs fresh calibration.
                            isConnected = false;
                            serial = "";
                            calibrationGravityClear();
                        } else {
                            Log.d("FENLENOR", mac +"!="+bleAddress);
                        }
                    }
                }
        );
        return this;
    }

    /**
     * Disconnects a connected sensor
     * @return the sensor object itself
     */
    public synchronized FenlenorSensor disconnect() {
        // isConnected is cleared at once instead of waiting for onDisconnect; the serial is kept
        // until clear runs or onDisconnect arrives.
        if (!mac.isEmpty()) {
            FenlenorSensor.mds.disconnect(mac);
        }
        this.isConnected = false;
        this.calibrationGravityClear();
        return this;
    }

    /**
     * Turn on/off led on Elnoro
     * @return the sensor object itself
     */
    public synchronized FenlenorSensor ledToggle() {
        if (!this.isConnected()) {
            return this;
        }
        // Toggles by reading IsOn from the Content object of the GET reply, then PUTting its
        // negation as {"isOn": ...}. A parse failure only logs and writes nothing.
        String url = mdsUri("/Component/Leds/0");
        FenlenorSensor.mds.get(url, "", new MdsResponseListener() {
            @Override
            public void onSuccess(String data, MdsHeader header) {
                Log.d("FENLENOR", "Sensor " + name + " LED STATUS: onSuccess: " + data);
                try {
                    JSONObject jsonResult = new JSONObject(data);
                    boolean isOn = jsonResult.getJSONObject("Content").getBoolean("IsOn");
                    String isonUrl = mdsUri("/Component/Led");
                    FenlenorSensor.mds.put(isonUrl, "{\"isOn\":" + !isOn + "}", new MdsResponseListener() {
                        @Override
                        public void onSuccess(String data, MdsHeader header) {
                            Log.d("FENLENOR", "Sensor LED " + name + " LED: onSuccess: " + data);
                            log("zaświecono/zgaszono diodę");
                        }

                        @Override
                        public void onError(MdsException e) {
                            Log.e("FENLENOR", "Sensor LED " + name + " LED: onError()", e);
                            log("ERROR: problem z zaświeceniem diody");
                        }
                    });
                } catch (JSONException e) {
                    Log.d("FENLENOR", "Sensor " + name + " LED STATUS: onSuccess: JSON parse error");
                }
            }

            @Override
            public void onError(MdsException e) {
                Log.e("FENLENOR", "Sensor " + name + " LED STATUS: onError()", e);
            }
        });
        return this;
    }

    /**
     * Set sensor IMU range
     * Accelerometer: 8g
     * Gyro: 500 deg/s
     * @param onSuccess a runnable function which will be called after successful setup
     * @return the sensor object itself
     */
    public synchronized FenlenorSensor setImuRangeConfig(Runnable onSuccess) {
        // Sets the accelerometer range to 8 g and, only after that succeeds, the gyro range to 500
        // deg/s; onSuccess runs only when both PUTs succeed.
        String url = mdsUri("/Meas/Acc/Config");
        FenlenorSensor.mds.put(url, "{\"config\":{ \"GRange\":8 }}", new MdsResponseListener() {
            @Override
            public void onSuccess(String data, MdsHeader header) {
                Log.d("FENLENOR", "Sensor " + name + " AccConfig: " + data + header.toString());
                log("odczytanie konfiguracji czujnika");
                String url = mdsUri("/Meas/Gyro/Config");
                FenlenorSensor.mds.put(url, "{\"config\":{ \"DPSRange\":500 }}", new MdsResponseListener() {
                    @Override
                    public void onSuccess(String data, MdsHeader header) {
                        Log.d("FENLENOR", "Sensor " + name + " GyroConfig: " + data + header.toString());
                        log("żyroskop został ustawiony");
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onError(MdsException e) {
                        Log.e("FENLENOR", "Sensor " + name + " GyroConfig: onError()", e);
                        log("ERROR: problem z ustawianiem zegara");
                    }
                });
            }

            @Override
            public void onError(MdsException e) {
                Log.e("FENLENOR", "Sensor " + name + " AccConfig: onError()", e);
                log("ERROR: problem z odczytaniem konfiguracji czujnika");
            }
        });
        return this;
    }

    /**
     * Compute sensor timer start in UNIX timestamp and set it on Sensor
     * @param onSuccess a runnable function which will be called after successful setup
     * @return the sensor object itself
     */
    public synchronized FenlenorSensor initSensorTimer(Runnable onSuccess) {
        // Create JSON contract with local time as value
        String contract = "{\"value\": " + Long.toString(System.currentTimeMillis() * 1000) + "}";
        // The PUT body carries the phone clock in microseconds (milliseconds × 1000), so 1,000 ms
        // is sent as 1,000,000.
        Log.d("=====TIME", contract);
        String url = mdsUri("/Time");
        mds.put(url, contract, new MdsResponseListener() {
            @Override
            public void onSuccess(String data, MdsHeader header) {
                Log.d("FENLENOR", "Sensor " + name + " Time: " + data + header.toString());
                String url = FenlenorSensor.SCHEME_PREFIX + serial + "/Time/Detailed";
                // After the clock is set, /Time/Detailed is read to get the device's utcTime and
                // relativeTime, from which deviceRestartUtcTimeMs is derived.
                FenlenorSensor.mds.get(url, contract, new MdsResponseListener() {
                    @Override
                    public void onSuccess(final String data, final MdsHeader header) {
                        Log.d("FENLENOR", "Sensor " + name + " TimeDetailed: " + data + header.toString());
                        log("ustawianie zagara czujnika");
                        try {
                            JSONObject content = new JSONObject(data).getJSONObject("Content");
                            long utcTimeUs = content.getLong("utcTime");
                            long relativeTimeUs = content.getLong("relativeTime");
                            // set
                            deviceRestartUtcTimeMs = (utcTimeUs / 1000) - relativeTimeUs;
                        } catch (JSONException e) {
                            Log.d("FENLENOR", "Sensor " + name + " TimeDetailed: JSON parse error");
                            log("ERROR: problem z parsowaniem odpowiedzi zegara czujnika");
                        }
                        // Runs even if parsing failed, in which case the previous restart offset
                        // stays in place.
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }

                    @Override
                    public void onError(MdsException e) {
                        Log.e("FENLENOR", "Sensor " + name + " TimeDetailed: onError()", e);
                        log("ERROR: problem z ustawieniem zegara czujnika");
                    }
                });
            }

            @Override
            public void onError(MdsException e) {
                Log.e("FENLENOR", "Sensor " + name + " Time: onError()", e);
                log("ERROR: problem z ustawieniem zegara czujnika");
            }
        });
        return this;
    }

    /**
     * Builds the subscription body {"Uri": "<serial>/<path>"}. For example, serial S and path
     * Meas/IMU9/104 give S/Meas/IMU9/104.
     */
    private static String formatContractToJson(String serial, String path) {
        return "{\"Uri\": \"" + serial + "/" + path + "\"}";
    }

    public FenlenorSensor setSampleCallback(FenlenorSampleCallback sampleCallback) {
        this.sampleCallback = sampleCallback;
        return this;
    }

    public FenlenorSensor setStepCallback(FenlenorStepCallback stepCallback) {
        this.stepCallback = stepCallback;
        return this;
    }

    /**
     * Start sensor subscription
     * Subscribes to IMU9 measurements (acc, gyro, magn)
     * @return the sensor object itself
     */
    public synchronized FenlenorSensor subscriptionStart() {
        // When not connected, nothing is subscribed and the error counter is left unchanged.
        if (!this.isConnected()) {
            return this;
        }
        // Stopping first keeps at most one subscription per sensor object, since this is the only
        // place mdsSubscription is assigned a new handle.
        this.subscriptionStop();
        subscribeErrors = 0;
        // Milliseconds between samples within one batch: 1000 / 104 ≈ 9.615.
        final double step = 1000 / (double) FenlenorSensor.FREQUENCY;
        // Starting a subscription throws away anything recorded earlier.
        this.recordedSamples.clear();
        log("włączono subskrypcję");
        // Subscribes through a newly built client from the static context instead of the shared
        // one. The returned handle is kept so that subscriptionStop can cancel it.
        this.mdsSubscription = Mds.builder().build(context).subscribe(
                Mds.URI_EVENTLISTENER,
                formatContractToJson(serial, "Meas/IMU9/" + FenlenorSensor.FREQUENCY),
                new MdsNotificationListener() {
                    @Override
                    public void onNotification(String data) {
                        // The Madgwick lock covers the whole batch, so madgwickClear cannot change
                        // the period or beta in the middle of a batch.
                        synchronized (madgwick) {
                            try {
                                JSONObject jsonResult = new JSONObject(data);
                                JSONObject body = jsonResult.getJSONObject("Body");
                                long timestamp = body.getLong("Timestamp");
                                JSONArray arrayAcc = body.getJSONArray("ArrayAcc");
                                JSONArray arrayGyro = body.getJSONArray("ArrayGyro");
                                JSONArray arrayMagn = body.getJSONArray("ArrayMagn");
                                // A batch whose three arrays differ in length is dropped entirely
                                // and counted as one error.
                                if (arrayAcc.length() != arrayGyro.length() || arrayGyro.length() != arrayMagn.length()) {
                                    Log.e("FENLENOR", "Notify, different size of acc and gyro arrays :(");
                                    log("ERROR: notyfikacja zawiera błędy (różne rozmiary tablic gyro i acc)");
                                    subscribeErrors++;
                                } else {
                                    // These sums are filled only while a calibration flag is set,
                                    // so a calibration averages exactly one notification.
                                    double sumAccX = 0, sumAccY = 0, sumAccZ = 0;
                                    double sumAvX = 0, sumAvY = 0, sumAvZ = 0;
                                    double sumRoll = 0;
                                    // The body carries one Timestamp per batch, and sample i is
                                    // given Timestamp + i × step. For example, i = 3 at 104 Hz
                                    // gives T + 28.85 ms.
                                    for (int i = 0; i < arrayAcc.length(); i++) {
                                        // calculate fake compute timestamp (in milliseconds)
                                        double sampleTimestamp = timestamp + step * i;

                                        JSONObject jsonAcc = arrayAcc.getJSONObject(i);
                                        double accX = jsonAcc.getDouble("x");
                                        if (isMirroring()) {
                                            accX = accX * -1;
                                        }
                                        double accY = jsonAcc.getDouble("y");
                                        double accZ = jsonAcc.getDouble("z");

                                        // calculate fixed direction
                                        double[] accCalibrated = applyCalibration(accX, accY, accZ);
                                        // remove gravity
                                        double[] accNoGravity = removeGravity(accX, accY, accZ);

                                        // accCalibrated still contains gravity and feeds the
                                        // Madgwick filter. accNoGravity has the same rotation but
                                        // the gravity length removed, and it feeds the stored
                                        // sample and these filters.
                                        double[] accNoGravityF0 = filterAccNoGravity(0, accNoGravity);
                                        double[] accNoGravityF1 = filterAccNoGravity(1, accNoGravity);
                                        double[] accNoGravityF2 = filterAccNoGravity(2, accNoGravity);

                                        JSONObject jsonGyro = arrayGyro.getJSONObject(i);
                                        // The gyro offset measured at gravity calibration is
                                        // averaged from mirrored values, so it is subtracted
                                        // after mirroring is applied.
                                        double avX = jsonGyro.getDouble("x") - calibrationAvX;
                                        // Gyro X is never mirrored; only Y and Z are negated
                                        // before their offsets are subtracted.
                                        double avY = jsonGyro.getDouble("y");
                                        if (isMirroring()) {
                                            avY = avY * -1;
                                        }
                                        avY -= calibrationAvY;
                                        double avZ = jsonGyro.getDouble("z");
                                        if (isMirroring()) {
                                            avZ = avZ * -1;
                                        }
                                        avZ -= calibrationAvZ;

                                        // Gyro readings get the same gravity and direction
                                        // rotation as acceleration, so all three vectors reach the
                                        // Madgwick filter in one frame.
                                        double[] avCalibrated = applyCalibration(avX, avY, avZ);

                                        double[] avF0 = filterAv(0, avCalibrated);
                                        double[] avF1 = filterAv(1, avCalibrated);
                                        double[] avF2 = filterAv(2, avCalibrated);

                                        JSONObject jsonMagn = arrayMagn.getJSONObject(i);
                                        double magnX = jsonMagn.getDouble("x");
                                        double magnY = jsonMagn.getDouble("y");
                                        if (isMirroring()) {
                                            magnY = magnY * -1;
                                        }
                                        double magnZ = jsonMagn.getDouble("z");
                                        if (isMirroring()) {
                                            magnZ = magnZ * -1;
                                        }

                                        // The magnetometer reading is rotated without any offset
                                        // removal. Unlike the accelerometer, its mirroring negates
                                        // Y and Z.
                                        double[] magnCalibrated = applyCalibration(magnX, magnY, magnZ);

                                        double[] magnF0 = filterMagn(0, magnCalibrated);
                                        double[] magnF1 = filterMagn(1, magnCalibrated);
                                        double[] magnF2 = filterMagn(2, magnCalibrated);

                                        // madgwick filter
                                        madgwick.update(avCalibrated[0], avCalibrated[1], avCalibrated[2],
                                                accCalibrated[0], accCalibrated[1], accCalibrated[2],
                                                magnCalibrated[0], magnCalibrated[1], magnCalibrated[2]);
                                        // The quaternion is read after the update, so it reflects
                                        // this sample.
                                        double[] q = madgwick.getQuaternion();

                                        // Jump detection uses the mirrored but unrotated
                                        // acceleration and receives the batch Timestamp, so a
                                        // detected jump is dated to the start of its batch.
                                        if (waitingForSynchronizationJump) {
                                            synchronizationJumpDetection(accX, accY, accZ, timestamp);
                                        }
                                        // Only yaw is negated for mirroring; roll and pitch come
                                        // straight from the filter.
                                        double yaw = madgwick.getYaw();
                                        if (isMirroring()) {
                                            yaw = yaw * -1;
                                        }
                                        double[] rpy = new double[] {
                                                madgwick.getRoll(),
                                                madgwick.getPitch(),
                                                yaw
                                        };

                                        double[] rpyF0 = filterRPY(0, rpy);
                                        double[] rpyF1 = filterRPY(1, rpy);
                                        double[] rpyF2 = filterRPY(2, rpy);

                                        // In the composed sample, Acc is gravity-free, Av is
                                        // offset-corrected and rotated, and Magn is filtered by
                                        // group 0. The Raw fields hold mirrored readings before
                                        // rotation, and RawAv already has the gyro offset removed.
                                        FenlenorSample sample = new FenlenorSample();

                                        // compose sample
                                        sample
                                                .setTimestamp(synchronizedUtcTimestamp(sampleTimestamp))
                                                // acceleration without gravity
                                                .setAcc(accNoGravity[0], accNoGravity[1], accNoGravity[2])
                                                // calibrated angular velocity
                                                .setAv(avCalibrated[0], avCalibrated[1], avCalibrated[2])
                                                .setRPY(rpy[0], rpy[1], rpy[2])
                                                .setAccF0(accNoGravityF0[0], accNoGravityF0[1], accNoGravityF0[2])
                                                .setAvF0(avF0[0], avF0[1], avF0[2])
                                                .setRPYF0(rpyF0[0], rpyF0[1], rpyF0[2])
                                                .setAccF1(accNoGravityF1[0], accNoGravityF1[1], accNoGravityF1[2])
                                                .setAvF1(avF1[0], avF1[1], avF1[2])
                                                .setRPYF1(rpyF1[0], rpyF1[1], rpyF1[2])
                                                .setAccF2(accNoGravityF2[0], accNoGravityF2[1], accNoGravityF2[2])
                                                .setAvF2(avF2[0], avF2[1], avF2[2])
                                                .setRPYF2(rpyF2[0], rpyF2[1], rpyF2[2])
                                                .setQ(q[0], q[1], q[2], q[3])
                                                .setMagn(magnF0[0], magnF0[1], magnF0[2])
                                                // raw without gravity removal and direction fix
                                                .setRawAcc(accX, accY, accZ)
                                                .setRawAv(avX, avY, avZ)
                                                .setRawMagn(magnX, magnY, magnZ);

                                        // mark sample for step
                                        FenlenorSample stepSample = stepMarker.addSample(sample);

                                        // add new sample to buffer for next step
                                        currentStepSamplesBuffer.addSample(sample.copy());

                                        // sample returned by the step marker
                                        if (stepSample != null) {
                                            // Only the returned sample's score decides whether a
                                            // step is counted. The step is built from every sample
                                            // buffered since the last counted step, including the
                                            // one just added.
                                            if (stepSample.getStepMarkerScore() > STEP_MIN_SCORE) {
                                                stepCount++;

                                                // is sample marked as step?
                                                FenlenorStep step = new FenlenorStep(currentStepSamplesBuffer);
                                                // The foot side comes from the sensor name: only the
                                                // exact string LEFT counts as left, so a name such
                                                // as Left sets false.
                                                step.setIsLeftFoot("LEFT".equals(getName()));
                                                // The buffer is emptied right after the step is
                                                // built, so the next step's samples begin with the
                                                // next incoming sample.
                                                currentStepSamplesBuffer.clear();
                                                if (stepCallback != null) {
                                                    stepCallback.setStep(step).run();
                                                }
                                            }
                                            // savely call sampleCallback
                                            if (sampleCallback != null) {
                                                // The sample callback fires only when the marker
                                                // returns a sample, and it receives the marker's
                                                // sample with its score rather than the one just
                                                // built.
                                                sampleCallback.setSample(stepSample).run();
                                            }
                                            // add sample to recorder
                                            if (recording && recordingTimestampStart > 0 && stepSample.getTimestamp() > recordingTimestampStart) {
                                                // Recording takes samples strictly later than the
                                                // start time in synchronized UTC, and counts steps
                                                // inside that window with the same threshold.
                                                if (stepSample.getStepMarkerScore() > STEP_MIN_SCORE) {
                                                    recordedStepCount++;
                                                }
                                                FenlenorSample s = stepSample.copy();
                                                Log.d("RECORDING", String.valueOf(s.getTimestamp()));
                                                recordedSamples.addSample(s);
                                                // Once 1248 samples are stored, recording ends even
                                                // if no stop time was given.
                                                if (recordedSamples.size() >= MAX_SAMPLES_RECORDING) {
                                                    log("przekroczono maksymalny rozmiar pomiarów w serii");
                                                    _recordingStop();
                                                }
                                                // The first sample past the stop time is stored
                                                // before recording ends, so a recording holds one
                                                // sample beyond the stop time.
                                                if (recordingTimestampStop > 0 && stepSample.getTimestamp() > recordingTimestampStop) {
                                                    _recordingStop();
                                                }
                                            }
                                        }
                                        // These sums use mirrored raw acceleration, gyro values
                                        // minus the current offset and Madgwick roll. During
                                        // gravity calibration the offset is zero, because
                                        // calibrationGravityStart clears it.
                                        if (waitingForCalibrationGravity || waitingForCalibrationDirection ) {
                                            sumAccX += accX;
                                            sumAccY += accY;
                                            sumAccZ += accZ;
                                            sumAvX += avX;
                                            sumAvY += avY;
                                            sumAvZ += avZ;
                                            sumRoll += madgwick.getRoll();
                                        }
                                    }
                                    // calibration calculation if flag set
                                    if (waitingForCalibrationGravity) {
                                        // The batch means become the acceleration and gyro
                                        // offsets, and a rotation is built that turns the mean
                                        // acceleration onto +Z at the same length. For example, a
                                        // mean of (0, 9.8, 0) is turned onto (0, 0, 9.8).
                                        waitingForCalibrationGravity = false;
                                        calibrationAccX = sumAccX / (double) arrayAcc.length();
                                        calibrationAccY = sumAccY / (double) arrayAcc.length();
                                        calibrationAccZ = sumAccZ / (double) arrayAcc.length();
                                        calibrationAvX = sumAvX / (double) arrayAcc.length();
                                        calibrationAvY = sumAvY / (double) arrayAcc.length();
                                        calibrationAvZ = sumAvZ / (double) arrayAcc.length();
                                        calibrationGravityVector = new Vector3D(calibrationAccX, calibrationAccY, calibrationAccZ);
                                        calibrationGravityG = calibrationGravityVector.distance(Vector3D.ZERO);
                                        calibrationGravityRotation = getRotation(
                                                calibrationGravityVector,
                                                new Vector3D(0, 0, calibrationGravityG));
                                        Log.d("GRAVITY", calibrationGravityVector.toString());
                                        // Period and beta are re-applied after the reference frame
                                        // changes.
                                        madgwickClear();
                                    }
                                    // The batch's mean acceleration is rotated by the gravity
                                    // calibration and projected onto the XY plane. Its angle to
                                    // +Y, made negative when X < 0, becomes the Z-axis correction:
                                    // (1, 1, 0) gives 45 degrees and (-1, 1, 0) gives -45 degrees.
                                    if (waitingForCalibrationDirection) {
                                        waitingForCalibrationDirection = false;
                                        double calibrationDirectionAccX = sumAccX / (double) arrayAcc.length();
                                        double calibrationDirectionAccY = sumAccY / (double) arrayAcc.length();
                                        double calibrationDirectionAccZ = sumAccZ / (double) arrayAcc.length();
                                        Vector3D current = applyCalibrationGravity(calibrationDirectionAccX, calibrationDirectionAccY, calibrationDirectionAccZ);
                                        Vector3D zero = applyCalibrationGravity(calibrationGravityVector);
                                        double averageRoll = sumRoll / (double) arrayAcc.length();
                                        Vector3D current2d = new Vector3D(current.getX(), current.getY(), 0);
                                        Log.d("DIRECTION", String.valueOf(current2d));
                                        Log.d("DIRECTION", String.valueOf(averageRoll));
                                        // A heading is stored only if the mean roll exceeds
                                        // CALIBRATION_DIRECTION_MIN_DEG in magnitude. Otherwise
                                        // the flag is already cleared and no direction is set, so
                                        // calibrationDirectionStart must be called again.
                                        if (FastMath.abs(averageRoll) > CALIBRATION_DIRECTION_MIN_DEG) {
                                            double calibrationDirectionZAlpha = Vector3D.angle(current2d, Vector3D.PLUS_J);
                                            calibrationDirectionZAlphaDeg = Math.toDegrees(calibrationDirectionZAlpha);
                                            if (current2d.getX() < 0) {
                                                calibrationDirectionZAlpha *= -1;
                                                calibrationDirectionZAlphaDeg *= -1;
                                            }
                                            // A rotation about Z only, built as XYZ Cardan angles
                                            // (0, 0, alpha) with the vector-operator convention.
                                            Rotation rot = new Rotation(RotationOrder.XYZ, RotationConvention.VECTOR_OPERATOR, 0, 0, calibrationDirectionZAlpha);
                                            Log.d("DIRECTION ANGLE", String.valueOf(rot.getAxis(RotationConvention.VECTOR_OPERATOR)));
                                            Log.d("DIRECTION ANGLE", String.valueOf(Math.toDegrees(rot.getAngle())));
                                            calibrationDirectionRotation = rot;
                                            Log.d("DIRECTION 0", "     zero: " + calibrationGravityVector.toString());
                                            Log.d("DIRECTION 1", "     zero: " + zero.toString());
                                            Log.d("DIRECTION 2", "  current: " + current.toString());
                                            Log.d("DIRECTION 3", "current2d: " + current2d.toString());
                                            Log.d("DIRECTION 3", applyCalibrationDirection(current).toString());
                                            madgwickClear();
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                // A parse error stops the batch partway through. Samples before it
                                // have already been emitted, and a pending calibration stays armed
                                // for the next batch.
                                Log.e("FENLENOR", "Notify " + name + " JSON parse error");
                                log("ERROR: notyfikacja zwiera błędy (błąd parsowania JSON)");
                                subscribeErrors++;
                            }
                        }
                    }

                    @Override
                    public void onError(MdsException e) {
                        // Subscription-level errors are counted with the batch errors in
                        // subscribeErrors.
                        Log.d("FENLENOR NOTIFY ERROR", e.toString());
                        log("ERROR: nieoczekiwany błąd notyfikacji (exception)");
                        subscribeErrors++;
                    }
                });
        return this;
    }

    /**
     * Unsibscribe a subscription
     * @return the sensor object itself
     */
    public FenlenorSensor subscriptionStop() {
        // Does nothing when no subscription is held; otherwise it unsubscribes and drops the
        // handle.
        if (this.mdsSubscription != null) {
            this.mdsSubscription.unsubscribe();
            this.mdsSubscription = null;
            log("wyłączono subskrypcję");
        }
        return this;
    }

    public int getRecordedSamplesCount() {
        return this.recordedSamples.size();
    }

    public List<FenlenorSample> getRecordedSamples() {
        return this.recordedSamples.getCollection();
    }

    public int getSubscribeErrors() {
        return subscribeErrors;
    }

    /**
     * Exports the offsets, the direction calibration and mirroring, then every recorded sample.
     * The direction is written as a normalized rotation axis, an angle in degrees and ZAlpha.
     * Without a direction calibration, the axis and angle are written as 0.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject calibration = new JSONObject();
        JSONObject cPosition = new JSONObject();
        cPosition.put("AccX", calibrationAccX);
        cPosition.put("AccY", calibrationAccY);
        cPosition.put("AccZ", calibrationAccZ);
        cPosition.put("AvX", calibrationAvX);
        cPosition.put("AvY", calibrationAvY);
        cPosition.put("AvZ", calibrationAvZ);
        JSONObject cDirection = new JSONObject();
        Vector3D rv = calibrationDirectionRotation != null ? calibrationDirectionRotation.getAxis(RotationConvention.VECTOR_OPERATOR).normalize() : null;
        cDirection.put("RotationVectorX", rv != null ? rv.getX() : 0);
        cDirection.put("RotationVectorY", rv != null ? rv.getY() : 0);
        cDirection.put("RotationVectorZ", rv != null ? rv.getZ() : 0);
        cDirection.put("RotationVectorAngleDeg", rv != null ? Math.toDegrees(calibrationDirectionRotation.getAngle()) : 0);
        cDirection.put("ZAlpha", calibrationDirectionZAlphaDeg);
        calibration.put("Position", cPosition);
        calibration.put("Direction", cDirection);
        calibration.put("Mirroring", mirroring);
        json.put("Calibration", calibration);
        // add samples
        JSONArray samplesJson = new JSONArray();
        for (FenlenorSample s : recordedSamples.getCollection()) {
            JSONObject sampleJson = new JSONObject();
            sampleJson
                    .put("TimestampMs", s.getTimestamp())
                    .put("AccX", s.getAccX())
                    .put("AccY", s.getAccY())
                    .put("AccZ", s.getAccZ())
                    .put("AvX", s.getAvX())
                    .put("AvY", s.getAvY())
                    .put("AvZ", s.getAvZ())
                    .put("Roll", s.getRoll())
                    .put("Pitch", s.getPitch())
                    .put("Yaw", s.getYaw())
                    .put("AccXF0", s.getAccXF0())
                    .put("AccYF0", s.getAccYF0())
                    .put("AccZF0", s.getAccZF0())
                    .put("AvXF0", s.getAvXF0())
                    .put("AvYF0", s.getAvYF0())
                    .put("AvZF0", s.getAvZF0())
                    .put("RollF0", s.getRollF0())
                    .put("PitchF0", s.getPitchF0())
                    .put("YawF0", s.getYawF0())
                    .put("AccXF1", s.getAccXF1())
                    .put("AccYF1", s.getAccYF1())
                    .put("AccZF1", s.getAccZF1())
                    .put("AvXF1", s.getAvXF1())
                    .put("AvYF1", s.getAvYF1())
                    .put("AvZF1", s.getAvZF1())
                    .put("RollF1", s.getRollF1())
                    .put("PitchF1", s.getPitchF1())
                    .put("YawF1", s.getYawF1())
                    .put("AccXF2", s.getAccXF2())
                    .put("AccYF2", s.getAccYF2())
                    .put("AccZF2", s.getAccZF2())
                    .put("AvXF2", s.getAvXF2())
                    .put("AvYF2", s.getAvYF2())
                    .put("AvZF2", s.getAvZF2())
                    .put("RollF2", s.getRollF2())
                    .put("PitchF2", s.getPitchF2())
                    .put("YawF2", s.getYawF2())
                    .put("Qw", s.getQw())
                    .put("Qx", s.getQx())
                    .put("Qy", s.getQy())
                    .put("Qz", s.getQz())
                    .put("MagnX", s.getMagnX())
                    .put("MagnY", s.getMagnY())
                    .put("MagnZ", s.getMagnZ())
                    .put("RawAccX", s.getRawAccX())
                    .put("RawAccY", s.getRawAccY())
                    .put("RawAccZ", s.getRawAccZ())
                    .put("RawAvX", s.getRawAvX())
                    .put("RawAvY", s.getRawAvY())
                    .put("RawAvZ", s.getRawAvZ())
                    .put("RawMagnX", s.getRawMagnX())
                    .put("RawMagnY", s.getRawMagnY())
                    .put("RawMagnZ", s.getRawMagnZ())
                    .put("StepMarkerScore", s.getStepMarkerScore());
            samplesJson.put(sampleJson);
        }
        json.put("Samples", samplesJson);
        return json;
    }

    /**
     * Start recording mode
     * This method will recording samples from current sensor subscribsion
     * Is starts for each sensor independently
     * Can be started multiple times during subscribction,
     * must be stopped by recordingStop()
     *
     */
    public synchronized void recordingStart(long recordingTimestampStart, Runnable onRecordingStopCallback) {
        // Refuses while disconnected. Otherwise it always clears the previous recording and both
        // step counters, so stepCount also restarts.
        if (!isConnected()) {
            log("nie nagrywam, ponieważ czujnik jest odłączony");
            return;
        }
        // clear recorded samples buffer
        recordedSamples.clear();
        clearStepCounters();
        // The value 0 means start now, by the phone clock. Samples are compared with it using
        // their synchronized UTC timestamps.
        if (recordingTimestampStart == 0) {
            recordingTimestampStart = System.currentTimeMillis();
        }
        // An earlier stop time is cleared so it cannot end the new recording on its first sample.
        recordingTimestampStop = 0;
        this.recordingTimestampStart = recordingTimestampStart;
        this.recordingStopCallback = onRecordingStopCallback;
        recording = true;
        log("wyczyszczono bazę pomiarów");
        log("nagrywanie rozpoczęto");
    }

    /**
     * Clears the flag and runs the stored callback. It is reached from the notification handler
     * when the size cap or the stop time is hit, and from recordingStop when not recording.
     */
    private void _recordingStop() {
        recording = false;
        log("nagrywanie zakończono, liczba pomiarów: " + recordedSamples.size());
        if (recordingStopCallback != null) {
            recordingStopCallback.run();
        }
    }

    /**
     * Stop recording mode
     * Don't stop subscription
     */
    public synchronized void recordingStop(long recordingTimestampStop, Runnable recordingStopCallback) {
        // Only schedules the stop, and the given callback replaces the one from recordingStart.
        // While recording, the handler ends it at the first stored sample after the stop time. If
        // not recording, the callback runs at once. A stop time of 0 means now.
        this.recordingStopCallback = recordingStopCallback;
        if (recordingTimestampStop == 0) {
            recordingTimestampStop = System.currentTimeMillis();
        }
        this.recordingTimestampStop = recordingTimestampStop;
        if (!recording) {
            _recordingStop();
        }
    }

    /**
     * Is sensor in recording mode
     * @return the sensor recording mode flag
     */
    public boolean isRecording() {
        return recording;
    }

    /*
    ================================
SYNCHRO
================================
     */

    private void synchronizationJumpDetection(double accX, double accY, double accZ, long timestamp) {
        // detecting sychro jump
        if (waitingForSynchronizationJump && (Math.abs(accX) + Math.abs(accY) + Math.abs(accZ) > 30.)) {
            waitingForSynchronizationJump = false;
            synchronizationJumpDeviceUtcTimeMs = sensorUtcTimestamp(timestamp);
            log("Wykryto podskok do sychronizacji zegara. Sensor UTC: " + synchronizationJumpDeviceUtcTimeMs);
        }
    }

    /*
    ================================
DEBUG/TEST
================================
     */

    static double round(double value) {
        // Rounds to one decimal: 2.345 becomes 23.45, which rounds to 23 and gives 2.3.
        return (double) Math.round(value * 10d) / 10d;
    }

    static double averageList(List<Double> list) {
        // Returns 0 for an empty list and on Android below API level N, where the stream-based
        // sumList also returns 0.
        return list.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? sumList(list) / list.size() : 0d;
    }

    static double sumList(List<Double> list) {
        return list.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? list.stream().reduce(0d, (a, b) -> Double.sum(a, b)) : 0d;
    }

    /**
     * Sums absolute values, so [-1.5, 2] gives 3.5. It returns 0 for an empty list and below API
     * level N.
     */
    static double sumAbsList(List<Double> list) {
        double output = 0;
        if (list.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (double value : list) {
                output += Math.abs(value);
            }
        }
        return output;
    }

    /**
     * Resamples the buffer with a spline, factor times denser
     */
    List<Double> fixCalibrationDirectionBuffer(List<Double> buff, int factor) {
        // A factor of 1 returns the same list. Otherwise a cubic spline through (index, value) is
        // sampled every 1/factor from 0 up to, but not including, the last index. Three values
        // with factor 2 give points 0, 0.5, 1 and 1.5, so four outputs. The interpolator needs at
        // least three points.
        if (factor == 1) {
            return buff;
        }
        double[] x = {};
        double[] y = {};
        for (int i = 0; i < buff.size(); i++) {
            x = ArrayUtils.add(x, i);
            y = ArrayUtils.add(y, buff.get(i));
        }
        SplineInterpolator si = new SplineInterpolator();
        PolynomialSplineFunction psf = si.interpolate(x, y);
        List<Double> outputBuff = new ArrayList<>();
        for (double i = 0; i < buff.size() - 1; i += 1 / (double) factor) {
            outputBuff.add(psf.value(i));
        }
        return outputBuff;
    }

    public Long getSynchronizationJumpDeviceUtcTimeMs() {
        return synchronizationJumpDeviceUtcTimeMs;
    }

    /**
     * Makes isSynchronized and isSynchronizationJumpDetected false, but leaves
     * waitingForSynchronizationJump as it is.
     */
    private void synchronizationClear() {
        synchronizationTimeDiffMs = 0L;
        synchronizationJumpDeviceUtcTimeMs = 0L;
    }

    /**
     * Starts process of looking for calibration jump
     * If success it will Log "Wykryto podskok do sychronizacji zegara. Sensor UTC: " + synchronizationJumpDeviceUtcTimeMs;
     * When this log will fire then Stop this and true UTC timestamp show for user. Then set this UTC time
     */
    public void synchronizationStart() {
        // The jump is looked for in the notification handler, so a subscription must be running
        // for detection to happen.
        this.synchronizationClear();
        this.waitingForSynchronizationJump = true;
    }

    /**
     * The value 0 stands for no detected jump.
     */
    public boolean isSynchronizationJumpDetected() {
        return synchronizationJumpDeviceUtcTimeMs != 0;
    }

    /**
     * A real offset of exactly 0 ms reads as not synchronized.
     */
    public boolean isSynchronized() {
        return synchronizationTimeDiffMs != 0;
    }

    public synchronized Long getSynchronizationTimeDiffMs() {
        return synchronizationTimeDiffMs;
    }

    /**
     * The offset is the jump's device time minus its real time. For example, device 1,000,500 and
     * real 1,000,000 give 500 ms, which synchronizedUtcTimestamp subtracts from later samples
     * only. Without a detected jump nothing changes, and the previous state is returned.
     */
    public synchronized boolean setRealSynchronizationJumpUtcTimeMs(Long realSynchronizationJumpUtcTimeMs) {
        if (isSynchronizationJumpDetected()) {
            synchronizationTimeDiffMs = synchronizationJumpDeviceUtcTimeMs - realSynchronizationJumpUtcTimeMs;
        }
        return isSynchronized();
    }

    /*
    ================================
CALIBRATION
================================
     */

    public void log(String s) {
        // Prefixes the sensor name right-aligned to at least five characters, so Left becomes "
        // Left: " followed by the message.
        if (lab != null) {
            lab.log(String.format("%5s", this.name) + ": " + s);
        }
    }

    /**
     * Also clears the direction calibration, because the direction is measured in the frame the
     * gravity rotation defines.
     */
    private synchronized void calibrationGravityClear() {
        calibrationAccX = 0.;
        calibrationAccY = 0.;
        calibrationAccZ = 0.;
        calibrationAvX = 0.;
        calibrationAvY = 0.;
        calibrationAvZ = 0.;
        calibrationGravityVector = Vector3D.ZERO;
        calibrationGravityG = 0;
        calibrationGravityRotation = null;
        this.calibrationDirectionClear();
    }

    /**
     * True only when all six offsets are non-zero, so an offset that averages to exactly 0.0 reads
     * as uncalibrated.
     */
    public synchronized boolean isCalibratedGravity() {
        return !(calibrationAccX == 0 || calibrationAccY == 0 || calibrationAccZ== 0 || calibrationAvX == 0 || calibrationAvY == 0 || calibrationAvZ == 0);
    }

    /**
     * The next complete batch after this call supplies the means that become the reference.
     */
    public synchronized void calibrationGravityStart() {
        calibrationGravityClear();
        waitingForCalibrationGravity = true;
    }

    public synchronized Double getCalibrationAccX() {
        return calibrationAccX;
    }

    public synchronized Double getCalibrationAccY() {
        return calibrationAccY;
    }

    public synchronized Double getCalibrationAccZ() {
        return calibrationAccZ;
    }

    public synchronized Double getCalibrationAvX() {
        return calibrationAvX;
    }

    public synchronized Double getCalibrationAvY() {
        return calibrationAvY;
    }

    public synchronized Double getCalibrationAvZ() {
        return calibrationAvZ;
    }

    /**
     * Returns the signed heading correction in degrees.
     */
    public synchronized double getCalibrationZAlpha() {
        return calibrationDirectionZAlphaDeg;
    }

    private synchronized void calibrationDirectionClear() {
        calibrationDirectionRotation = null;
        calibrationDirectionZAlphaDeg = 0.;
    }

    /**
     * A ZAlpha of exactly 0 reads as uncalibrated.
     */
    public synchronized boolean isCalibratedDirection() {
        return calibrationDirectionZAlphaDeg != 0.;
    }

    /**
     * Any earlier direction is cleared first. Without gravity calibration the flag is not armed,
     * and the sensor stays without a direction.
     */
    public synchronized void calibrationDirectionStart() {
        calibrationDirectionClear();
        if (!this.isCalibratedGravity()) {
            return;
        }
        waitingForCalibrationDirection = true;
        log("Rozpoczęto kalibrację kierunku");
    }

    /**
     * Adds fixTimeMs to every recorded timestamp: with a first timestamp of 5000 and a fix of
     * -5000, the samples start at 0, 9.6 and so on. It relies on setTimestamp returning the sample
     * itself, and does nothing below API level N.
     */
    public synchronized void recordedSamplesFixUtcTimestamp(double fixTimeMs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            log("przeliczam timestamp, aby rozpoczynał się od 0");
            recordedSamples.getCollection().replaceAll(s -> s.setTimestamp(s.getTimestamp() + fixTimeMs));
        }
    }

    /**
     * Re-applies the period and beta under the same lock as the notification handler, so changes
     * to FREQUENCY or MADGWICK_BETA take effect from the next batch.
     */
    public void madgwickClear() {
        synchronized (madgwick) {
            madgwick.setSamplePeriod(1.0 / FenlenorSensor.FREQUENCY);
            madgwick.setBeta(FenlenorSensor.MADGWICK_BETA);
        }
    }

    /**
     * Returns degrees in [0, 180], or 0 when either vector has zero length. When |cos| exceeds
     * 0.9999 the cross-product sine is used instead of acos, which keeps precision near 0 and 180
     * degrees. For example, (1,0,0) and (0,1,0) take the acos branch and give 90.
     */
    public static double angleBetweenVectors(Vector3D v1, Vector3D v2) throws MathArithmeticException {
        final double normProduct = v1.getNorm() * v2.getNorm();
        if (normProduct == 0) {
            return 0;
        }
        final double dot = v1.dotProduct(v2);
        final double threshold = normProduct * 0.9999;
        if ((dot < -threshold) || (dot > threshold)) {
            // the vectors are almost aligned, compute using the sine
            final Vector3D v3 = Vector3D.crossProduct(v1,v2);

            if (dot >= 0) {
                return FastMath.toDegrees(FastMath.asin(v3.getNorm() / normProduct));
            }
            return FastMath.toDegrees(Math.PI - FastMath.asin(v3.getNorm() / normProduct));
        }

        // the vectors are sufficiently separated to use the cosine
        return FastMath.toDegrees(FastMath.acos(dot / normProduct));
    }

    /**
     * Returns three angles in degrees: the XY projection against +X, the XY projection with X
     * negated against +Y, and the XZ projection against +Z. For example, (1,1,0) gives 45, 45 and
     * 90.
     */
    private static double[] anglesXYZ(double x, double y, double z) throws MathArithmeticException {
        Vector3D vXY = new Vector3D(x, y, 0);
        Vector3D vmXY = new Vector3D(-x, y, 0);
        Vector3D vXZ = new Vector3D(x, 0, z);
        return new double[]{
                angleBetweenVectors(new Vector3D(1, 0, 0), vXY),
                angleBetweenVectors(vmXY, new Vector3D(0, 1, 0)),
                angleBetweenVectors(vXZ, new Vector3D(0, 0, 1))
        };
    }

    /**
     * Applies rotateByVector about X, then Y, then Z, with angles in degrees; the order matters
     * because rotations do not commute.
     */
    private static Vector3D rotateByAxisXYZ(Vector3D v, double rx, double ry, double rz) {
        Vector3D v1 = rotateByVector(v, new Vector3D(1., 0., 0.), rx);
        Vector3D v2 = rotateByVector(v1, new Vector3D(0., 1., 0.), ry);
        Vector3D v3 = rotateByVector(v2, new Vector3D(0., 0., 1.), rz);
        return v3;
    }

    /**
     * Builds the rotation that turns the direction of vectorA into that of vectorB; both vectors
     * must be non-zero.
     */
    private static Rotation getRotation(Vector3D vectorA, Vector3D vectorB) {
        return new Rotation(vectorA, vectorB);
    }
    /**
     * Applies the inverse of a deg-degree vector-operator rotation about r, which turns a by -deg
     * about r.
     */
    private static Vector3D rotateByVector(Vector3D a, Vector3D r, double deg) {
        Rotation rot = new Rotation(r, FastMath.toRadians(deg), RotationConvention.VECTOR_OPERATOR);
        return rot.applyInverseTo(a);
    }

    /**
     * Maps a calibrated vector back into the sensor frame; before calibration it returns the
     * vector unchanged.
     */
    private Vector3D applyInverseCalibrationGravity(Vector3D v) {
        if (calibrationGravityRotation == null) {
            return v;
        }
        return calibrationGravityRotation.applyInverseTo(v);
    }

    /**
     * Rotates into the frame in which the calibration gravity points along +Z.
     */
    private synchronized Vector3D applyCalibrationGravity(double ax, double ay, double az) {
        if (calibrationGravityRotation == null) {
            return new Vector3D(ax, ay, az);
        }
        return calibrationGravityRotation.applyTo(new Vector3D(ax, ay, az));
    }

    private synchronized Vector3D applyCalibrationGravity(Vector3D v) {
        return applyCalibrationGravity(v.getX(), v.getY(), v.getZ());
    }

    /**
     * Turns the gravity-aligned vector about Z by the stored heading correction.
     */
    private synchronized Vector3D applyCalibrationDirection(double ax, double ay, double az) {
        if (calibrationDirectionRotation == null) {
            return new Vector3D(ax, ay, az);
        }
        return calibrationDirectionRotation.applyTo(new Vector3D(ax, ay, az));
    }

    private synchronized Vector3D applyInverseCalibrationDirection(Vector3D v) {
        if (calibrationDirectionRotation == null) {
            return v;
        }
        return calibrationDirectionRotation.applyInverseTo(v);
    }

    private synchronized Vector3D applyCalibrationDirection(Vector3D v) {
        return applyCalibrationDirection(v.getX(), v.getY(), v.getZ());
    }

    /**
     * Applies the gravity rotation first and the Z-axis direction rotation second. Each is skipped
     * while it is null, so an uncalibrated sensor passes vectors through unchanged.
     */
    private synchronized double[] applyCalibration(double ax, double ay, double az) {
        return applyCalibrationDirection(
                applyCalibrationGravity(
                        new Vector3D(ax, ay, az))
        ).toArray();
    }

    /**
     * Keeps the direction of v and reduces its length by the calibrated gravity magnitude: |v| =
     * 10.8 with g = 9.8 gives length 1.0. If |v| is below g the direction flips. Before
     * calibration g is 0, so v keeps its full length. v must be non-zero for normalize.
     */
    public synchronized Vector3D truncateGravity(Vector3D v) {
        double a = v.distance(Vector3D.ZERO);
        double g = calibrationGravityVector.distance(Vector3D.ZERO);
        return v.normalize().scalarMultiply(a - g);
    }

    /**
     * Gravity is removed by length only, after rotation, so a vector pointing along any axis is
     * shortened, not just along Z.
     */
    private synchronized double[] removeGravity(double ax, double ay, double az) {
        return truncateGravity(new Vector3D(applyCalibration(ax, ay, az))).toArray();
    }

    public int getStepCount() {
        return stepCount;
    }

    public int getRecordedStepCount() {
        return recordedStepCount;
    }

    /**
     * Resets both counters; recordingStart calls this before each recording.
     */
    public void clearStepCounters() {
        this.recordedStepCount = 0;
        this.stepCount = 0;
    }
}
