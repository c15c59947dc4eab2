/*
 * Runs the tabbed screen of a sensor app around the FenlenorLab singleton. Buttons and volume keys
 * call into that singleton, and a repeating timer copies its state back into the views of every
 * tab. onCreate gives the library the application context, connects the ViewPager to the TabLayout
 * and starts the timer. Each tick is posted to a main-thread Handler, so refresh and
 * refreshAnalyzer touch views only on the UI thread. refresh draws sensor, recording, log and
 * frequency state and then calls refreshAnalyzer, which draws the latest analyzer result for each
 * foot; every click also ends in refresh, and onDestroy stops the timer.
 */
package pl.fenlenor.lab;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Timer;
import java.util.TimerTask;

import pl.fenlenor.lab.ui.main.TabsPagerAdapter;
import pl.fenlenor.sdk.FenlenorAnalyzerResult;
import pl.fenlenor.sdk.FenlenorLab;

/**
 * Serves as the click listener for buttons on all tabs, telling them apart by view id in onClick,
 * and also handles the volume keys in onKeyDown.
 */
public class TabsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Parses a decimal integer and falls back to 0 on any exception. So null, an empty string,
     * "abc" or an out-of-range "99999999999" all give 0, while "42" gives 42; a caller cannot tell
     * a typed 0 from a failed parse.
     */
    public static Integer stringToInteger(String value) {
        try {
            return Integer.valueOf(value);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Same fallback for floats: "0.1" gives 0.1f, while null or "x" gives 0f. onClick passes the
     * beta field through it, so a blank field sets beta to 0.
     */
    public static Float stringToFloat(String value) {
        try {
            return Float.valueOf(value);
        } catch (Exception ignored) {
            return 0f;
        }
    }

    /**
     * One tone generator on the music stream at full volume, created together with the activity
     * and shared by recordingStart and onKeyDown for audible cues.
     */
    private final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

    /**
     * Only stopRefreshTimer reads the flag, and it uses the flag rather than a null check to
     * decide whether there is a schedule to cancel.
     */
    private Timer refreshTimer;
    private boolean isRefreshTimerRunning = false;
    /**
     * Does nothing unless a schedule is live, so calling it twice is harmless.
     */
    private void stopRefreshTimer() {
        if (isRefreshTimerRunning) {
            // cancel stops future runs of the task, purge drops the cancelled task from the timer
            // queue, and clearing the reference and the flag makes the next call a no-op.
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null ;
            isRefreshTimerRunning = false;
        }
    }

    /**
     * Creates a background Timer whose task does no UI work itself: it only posts to a Handler,
     * and the posted Runnable is what calls refresh or refreshAnalyzer.
     */
    private void startRefreshTimer()
    {
        // The no-argument Handler binds to the looper of the calling thread. onCreate calls this
        // method on the main thread, so the posted runnables run on the UI thread, where views may
        // be changed.
        final Handler handler = new Handler();
        refreshTimer = new Timer();
        isRefreshTimerRunning = true;
        // A one-element array lets the anonymous Runnable change the count, which a plain local
        // could not do because captured locals must be effectively final. Trace: tick 1 sets it to
        // 1 and refreshes the analyzer; tick 2 sets it to 2, resets it to 0 and runs refresh,
        // which also ends in refreshAnalyzer. So the analyzer views update every second and the
        // other views every two seconds.
        final int[] counter = {0};
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        counter[0]++;
                        if (counter[0] % 2 == 0) { // full refresh every second tick, analyzer only on the others
                            // Resetting keeps the counter at 0 or 1, so it never grows toward
                            // overflow.
                            counter[0] = 0;
                            refresh();
                        }
                        else {
                            refreshAnalyzer();
                        }
                    }
                });
            }
        };
        // Timer.schedule with a period uses fixed delay, so a slow run pushes later ticks back
        // rather than firing missed ones in a burst.
        refreshTimer.schedule(doAsynchronousTask, 500, 1000); // first run after 500 ms, then every 1 s
    }

    /**
     * Shows a long toast in the vertical center using the activity as context; onClick uses it for
     * hints and success messages.
     */
    private void toast(String text)
    {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        toast.show();
    }

    /**
     * Works like toast but is built on the application context, and it turns the message text red
     * by finding the standard android.R.id.message TextView inside the toast's view. onClick uses
     * it when saving a recording or a log fails.
     */
    private void toastError(String text)
    {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        View toastView = toast.getView();
        TextView toastMessage = toastView.findViewById(android.R.id.message);
        toastMessage.setTextColor(Color.RED);
        toast.show();
    }

    /**
     * Builds the tab UI, prepares the library and starts the periodic redraws. Nothing is drawn
     * from FenlenorLab until the first tick or the first click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        // The library version and the title suffix below both show the app's version name.
        FenlenorLab.LIB_VERSION = BuildConfig.VERSION_NAME;
        // The application context is passed rather than this activity, so the library can keep it
        // beyond this activity's lifetime. It is set before startRefreshTimer, so the first tick
        // reads a library that already has a context.
        FenlenorLab.setContext(this.getApplicationContext());

        // The adapter supplies one fragment page per tab, and those pages hold the views that
        // refresh and refreshAnalyzer look up by id.
        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(this, getSupportFragmentManager());
        final ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(tabsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        // Scrollable mode keeps each tab at its natural width and lets the strip scroll sideways
        // instead of squeezing the tabs to fit.
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Creates the tabs from the adapter's page titles and keeps tab taps and swipes in step.
        tabs.setupWithViewPager(viewPager);

        TextView tvAppTitle = findViewById(R.id.tvAppTitle);
        // The title view may not exist in the layout, hence the null check; its text is the app
        // name, then " v.", then the version name.
        if (null != tvAppTitle) {
            tvAppTitle.setText(getResources().getString(R.string.app_name) + " v." + BuildConfig.VERSION_NAME);
        }

        // Started last, so the first tick 500 ms later runs after the pager and the title are in
        // place.
        startRefreshTimer();
    }

    /**
     * The + flag forces a sign and .2 keeps two decimals, so 9.81 gives "+9.81" and -0.5 gives
     * "-0.50"; width 2 never pads, because such output is always longer. No Locale is passed, so
     * the decimal separator follows the device default, for example a comma in locales that use
     * one.
     */
    private String numberFormat(Double nr) {
        return String.format("%+2.2f", nr);
    }


    /**
     * Rebuilds every tab's display from the FenlenorLab singleton, then calls refreshAnalyzer, so
     * one call updates the whole UI. It runs on every second timer tick and after every click
     * handled in onClick.
     */
    public void refresh() {
        // On devices below API 26 the method returns at once, so none of these views is ever
        // updated there. String.join, used for the log text, is available on Android only from
        // that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Each value below is read fresh from the singleton on every call; the activity caches
        // none of them.
        FenlenorLab fenlenorLab = FenlenorLab.getInstance();

        //main
        TextView tvTabLogs = findViewById(R.id.tvTabLogs);

        //recording
        TextView tvRecordingPersonName = findViewById(R.id.tvRecordingPersonName);
        // Views are looked up from the activity on every call. A tab page the pager has not
        // created, or has torn down, yields null, so each update below is guarded and only the
        // pages that exist at the moment are redrawn.
        Button bTabRecordingStart = findViewById(R.id.bTabRecordingStart);
        Button bTabRecordingStop = findViewById(R.id.bTabRecordingStop);

        Button bTabSensorsConnect = findViewById(R.id.bTabSensorsConnect);
        Button bTabSensorsSynchronize = findViewById(R.id.bTabSensorsSynchronize);
        Button bTabSensorsLedLeft = findViewById(R.id.bTabSensorsLedLeft);
        Button bTabSensorsLedRight = findViewById(R.id.bTabSensorsLedRight);
        Button bTabSensorsCalibrate = findViewById(R.id.bTabSensorsCalibrate);

        Button bFrequency104Hz = findViewById(R.id.bFrequency104Hz);
        Button bFrequency52Hz = findViewById(R.id.bFrequency52Hz);
        Button bFrequency26Hz = findViewById(R.id.bFrequency26Hz);

        TextView tvRecordingTime = findViewById(R.id.tvRecordingTime);
        TextView tvRecordingSamplesCountLeft = findViewById(R.id.tvRecordingSamplesCountLeft);
        TextView tvRecordingSamplesCountRight = findViewById(R.id.tvRecordingSamplesCountRight);
        TextView tvRecordingStepCountLeft = findViewById(R.id.tvRecordingStepCountLeft);
        TextView tvRecordingStepCountRight = findViewById(R.id.tvRecordingStepCountRight);

        TextView tvTabSensorsMacLeft = findViewById(R.id.tvTabSensorsMacLeft);
        TextView tvTabSensorsMacRight = findViewById(R.id.tvTabSensorsMacRight);
        TextView tvTabSensorsStatusLeft = findViewById(R.id.tvTabSensorsStatusLeft);
        TextView tvTabSensorsStatusRight = findViewById(R.id.tvTabSensorsStatusRight);

        TextView tvTabSensorsSerialLeft = findViewById(R.id.tvTabSensorsSerialLeft);
        TextView tvTabSensorsSerialRight = findViewById(R.id.tvTabSensorsSerialRight);

        TextView tvTabSensorsCalibration = findViewById(R.id.tvTabSensorsCalibration);
        TextView tvTabSensorsCalibrationLeft = findViewById(R.id.tvTabSensorsCalibrationLeft);
        TextView tvTabSensorsCalibrationRight = findViewById(R.id.tvTabSensorsCalibrationRight);

        TextView tvTabSensorsCalibrationDirection = findViewById(R.id.tvTabSensorsCalibrationDirection);
        TextView tvTabSensorsCalibrationDirectionLeft = findViewById(R.id.tvTabSensorsCalibrationDirectionLeft);
        TextView tvTabSensorsCalibrationDirectionRight = findViewById(R.id.tvTabSensorsCalibrationDirectionRight);

        TextView tvTabSensorsSynchronization = findViewById(R.id.tvTabSensorsSynchronization);
        TextView tvTabSensorsSynchronizationDiffLeft = findViewById(R.id.tvTabSensorsSynchronizationDiffLeft);
        TextView tvTabSensorsSynchronizationDiffRight = findViewById(R.id.tvTabSensorsSynchronizationDiffRight);

        TextView tvTabSensorsStepCountLeft = findViewById(R.id.tvTabSensorsStepCountLeft);
        TextView tvTabSensorsStepCountRight = findViewById(R.id.tvTabSensorsStepCountRight);

        TextView tvTabRecordingIsFileSaved = findViewById(R.id.tvTabRecordingIsFileSaved);

        if (null != tvTabLogs) {
            // Log lines are joined with newlines, and three extra newlines leave blank space after
            // the last line at the bottom of the log view.
            tvTabLogs.setText(String.join("\n", fenlenorLab.getLogs()) + "\n\n\n");
        }
        // Start is hidden, not just disabled, while recording, and Stop is shown only then, so
        // exactly one of the two is visible. Start is also greyed out whenever canRecording
        // returns false.
        if (null != bTabRecordingStart) {
            bTabRecordingStart.setVisibility(fenlenorLab.isRecording() ? View.INVISIBLE : View.VISIBLE);
            bTabRecordingStart.setEnabled(fenlenorLab.canRecording());
        }
        if (null != bTabRecordingStop) {
            bTabRecordingStop.setVisibility(fenlenorLab.isRecording() ? View.VISIBLE : View.INVISIBLE);
        }
        if (null != tvRecordingTime) {
            // The recording time in ms becomes seconds; numberFormat adds an explicit sign and two
            // decimals, e.g. 4500 becomes "+4.50 s".
            tvRecordingTime.setText(numberFormat(fenlenorLab.getRecordingTime() / 1000.0) + " s");
        }
        if (null != tvRecordingSamplesCountLeft) {
            tvRecordingSamplesCountLeft.setText(String.valueOf(fenlenorLab.getRecordedSamplesCountLeft()));
        }
        if (null != tvRecordingSamplesCountRight) {
            tvRecordingSamplesCountRight.setText(String.valueOf(fenlenorLab.getRecordedSamplesCountRight()));
        }
        // The recording tab shows the recorded step counts, which come from different getters than
        // the sensor tab's step counts below.
        if (null != tvRecordingStepCountLeft) {
            tvRecordingStepCountLeft.setText(String.valueOf(fenlenorLab.getRecordedStepsCountLeft()));
        }
        if (null != tvRecordingStepCountRight) {
            tvRecordingStepCountRight.setText(String.valueOf(fenlenorLab.getRecordedStepsCountRight()));
        }
        if (null != tvRecordingPersonName) {
            tvRecordingPersonName.setText(fenlenorLab.getPersonName());
        }

        if (null != tvTabSensorsStepCountLeft) {
            tvTabSensorsStepCountLeft.setText(String.valueOf(fenlenorLab.getStepsCountLeft()));
        }
        if (null != tvTabSensorsStepCountRight) {
            tvTabSensorsStepCountRight.setText(String.valueOf(fenlenorLab.getStepsCountRight()));
        }
        if (null != tvTabSensorsMacLeft) {
            tvTabSensorsMacLeft.setText(fenlenorLab.getSensorMacLeft());
        }
        if (null != tvTabSensorsMacRight) {
            tvTabSensorsMacRight.setText(fenlenorLab.getSensorMacRight());
        }
        if (null != tvTabSensorsSerialLeft) {
            tvTabSensorsSerialLeft.setText(fenlenorLab.getSensorSerialLeft());
        }
        if (null != tvTabSensorsSerialRight) {
            tvTabSensorsSerialRight.setText(fenlenorLab.getSensorSerialRight());
        }
        // Text and color both come from isConnectedLeft: the connected string in green or the
        // disconnected string in red.
        if (null != tvTabSensorsStatusLeft) {
            tvTabSensorsStatusLeft.setText(fenlenorLab.isConnectedLeft() ? R.string.connected : R.string.disconnected);
            tvTabSensorsStatusLeft.setTextColor(fenlenorLab.isConnectedLeft() ? Color.GREEN : Color.RED);
        }
        if (null != tvTabSensorsStatusRight) {
            tvTabSensorsStatusRight.setText(fenlenorLab.isConnectedRight() ? R.string.connected : R.string.disconnected);
            tvTabSensorsStatusRight.setTextColor(fenlenorLab.isConnectedRight() ? Color.GREEN : Color.RED);
        }
        if (null != bTabSensorsConnect) {
            // Connect needs at least one sensor to be set, while synchronize, both LED toggles and
            // calibration are enabled only while isConnected is true.
            bTabSensorsConnect.setEnabled(fenlenorLab.isSetOneOrBothSensors());
        }
        if (null != bTabSensorsSynchronize) {
            bTabSensorsSynchronize.setEnabled(fenlenorLab.isConnected());
        }
        if (null != bTabSensorsLedLeft) {
            bTabSensorsLedLeft.setEnabled(fenlenorLab.isConnected());
        }
        if (null != bTabSensorsLedRight) {
            bTabSensorsLedRight.setEnabled(fenlenorLab.isConnected());
        }
        if (null != bTabSensorsCalibrate) {
            bTabSensorsCalibrate.setEnabled(fenlenorLab.isConnected());
        }

        // The per-foot calibration views are set without their own null checks, so this block
        // relies on them existing whenever the header view does. Each foot lists six signed
        // values, one per line: the X, Y and Z Acc values, then the X, Y and Z Av values.
        if (null != tvTabSensorsCalibration) {
            tvTabSensorsCalibration.setText(fenlenorLab.isCalibratedGravity() ? R.string.is_calibrated : R.string.is_uncalibrated);
            tvTabSensorsCalibration.setTextColor(fenlenorLab.isCalibratedGravity() ? Color.GREEN : Color.RED);

            tvTabSensorsCalibrationLeft.setText(
                    numberFormat(fenlenorLab.getCalibrationAccXLeft()) + "\n" +
                            numberFormat(fenlenorLab.getCalibrationAccYLeft()) + "\n" +
                            numberFormat(fenlenorLab.getCalibrationAccZLeft()) + "\n" +
                            numberFormat(fenlenorLab.getCalibrationAvXLeft()) + "\n" +
                            numberFormat(fenlenorLab.getCalibrationAvYLeft()) + "\n" +
                            numberFormat(fenlenorLab.getCalibrationAvZLeft())
            );

            tvTabSensorsCalibrationRight.setText(
                    numberFormat(fenlenorLab.getCalibrationAccXRight()) + "\n" +
                            numberFormat(fenlenorLab.getCalibrationAccYRight()) + "\n" +
                            numberFormat(fenlenorLab.getCalibrationAccZRight()) + "\n" +
                            numberFormat(fenlenorLab.getCalibrationAvXRight()) + "\n" +
                            numberFormat(fenlenorLab.getCalibrationAvYRight()) + "\n" +
                            numberFormat(fenlenorLab.getCalibrationAvZRight())
            );
        }
        // This block relies on sibling views in the same way as the gravity block. Each foot shows
        // its Z alpha as a signed two-decimal number, then a space and the deg string.
        if (null != tvTabSensorsCalibrationDirection) {
            tvTabSensorsCalibrationDirection.setText(fenlenorLab.isCalibratedDirection() ? R.string.is_calibrated : R.string.is_uncalibrated);
            tvTabSensorsCalibrationDirection.setTextColor(fenlenorLab.isCalibratedDirection() ? Color.GREEN : Color.RED);

            tvTabSensorsCalibrationDirectionLeft.setText(numberFormat(fenlenorLab.getCalibrationDirectionZAlphaLeft()) + " " + getResources().getString(R.string.deg));
            tvTabSensorsCalibrationDirectionRight.setText(numberFormat(fenlenorLab.getCalibrationDirectionZAlphaRight()) + " " + getResources().getString(R.string.deg));
        }
        if (null != tvTabSensorsSynchronization) {
            tvTabSensorsSynchronization.setText(fenlenorLab.isSynchronized() ? R.string.is_synchronized : R.string.is_unsynchronized);
            tvTabSensorsSynchronization.setTextColor(fenlenorLab.isSynchronized() ? Color.GREEN : Color.RED);
        }
        if (null != tvTabSensorsSynchronizationDiffLeft) {
            // The time differences are shown raw with an "ms" suffix and no space, so 15 gives
            // "15ms".
            tvTabSensorsSynchronizationDiffLeft.setText(String.valueOf(fenlenorLab.getSynchronizationTimeDiffMsLeft()) + "ms");
        }
        if (null != tvTabSensorsSynchronizationDiffRight) {
            tvTabSensorsSynchronizationDiffRight.setText(String.valueOf(fenlenorLab.getSynchronizationTimeDiffMsRight()) + "ms");
        }

        // The saved-state text is a fixed literal rather than a string resource. It turns green
        // once the recording has been saved to a file and red otherwise.
        if (null != tvTabRecordingIsFileSaved) {
            tvTabRecordingIsFileSaved.setText(fenlenorLab.isFileSaved() ? "nagranie jest już zapisane do pliku" : "nagranie nie jest zapisane do pliku");
            tvTabRecordingIsFileSaved.setTextColor(fenlenorLab.isFileSaved() ? Color.GREEN : Color.RED);
        }

        // Highlights the button that matches getFrequency; a frequency other than 26, 52 or 104
        // leaves all three grey.
        if (null != bFrequency26Hz) {
            bFrequency26Hz.setBackgroundColor(fenlenorLab.getFrequency() == 26 ? Color.GREEN : Color.GRAY);
        }
        if (null != bFrequency52Hz) {
            bFrequency52Hz.setBackgroundColor(fenlenorLab.getFrequency() == 52 ? Color.GREEN : Color.GRAY);
        }
        if (null != bFrequency104Hz) {
            bFrequency104Hz.setBackgroundColor(fenlenorLab.getFrequency() == 104 ? Color.GREEN : Color.GRAY);
        }

        // Called last, so the analyzer tab is redrawn on the same tick as the rest of the screen.
        refreshAnalyzer();
    }

    /**
     * Maps 0 to 100 onto a hue from green to red: v = (100 - value) / 100, so 0 gives hue 120
     * (green), 50 gives hue 60 (yellow) and 100 gives hue 0 (red). Any value above 100 makes v
     * negative and returns grey. The callers here pass only zero or positive numbers.
     */
    private int getGreenYellowRedColor(double value) {
        double v = (100 - value) / 100;

        if (v < 0) {
            return Color.GRAY;
        }

        float[] hsv = new float[3];
        hsv[0] = (float) v * 120f; // hue from 0 (0) red to 120 (0.33) green
        hsv[1] = 1; //saturation
        hsv[2] = 1; //value
        return Color.HSVToColor(hsv);
    }
    /**
     * Draws the analyzer tab from the latest FenlenorAnalyzerResult, one foot at a time, and sets
     * the analyzer and stopwatch buttons. Each metric can have three views: the latest step,
     * AvgPart and AvgAll, each filled from its matching getter. Every timer tick reaches this
     * method, either directly or through refresh.
     */
    public void refreshAnalyzer() {
        // Same API 26 guard as refresh, so the analyzer tab is also left untouched on older
        // devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // As in refresh, each lookup returns null while the analyzer page is not created, and
        // every update below is guarded.
        TextView tvAnalyzerAvgAllCadenceLeft = findViewById(R.id.tvAnalyzerAvgAllCadenceLeft);
        TextView tvAnalyzerAvgAllCadenceRight = findViewById(R.id.tvAnalyzerAvgAllCadenceRight);
        TextView tvAnalyzerAvgAllLengthLeft = findViewById(R.id.tvAnalyzerAvgAllLengthLeft);
        TextView tvAnalyzerAvgAllLengthRight = findViewById(R.id.tvAnalyzerAvgAllLengthRight);
        TextView tvAnalyzerAvgAllSkillLevelLeft = findViewById(R.id.tvAnalyzerAvgAllSkillLevelLeft);
        TextView tvAnalyzerAvgAllSkillLevelRight = findViewById(R.id.tvAnalyzerAvgAllSkillLevelRight);
        TextView tvAnalyzerAvgAllPronationLevelLeft = findViewById(R.id.tvAnalyzerAvgAllPronationLevelLeft);
        TextView tvAnalyzerAvgAllPronationLevelRight = findViewById(R.id.tvAnalyzerAvgAllPronationLevelRight);
        TextView tvAnalyzerAvgAllStepTimeLeft = findViewById(R.id.tvAnalyzerAvgAllStepTimeLeft);
        TextView tvAnalyzerAvgAllStepTimeRight = findViewById(R.id.tvAnalyzerAvgAllStepTimeRight);
        TextView tvAnalyzerAvgAllSupinationLevelLeft = findViewById(R.id.tvAnalyzerAvgAllSupinationLevelLeft);
        TextView tvAnalyzerAvgAllSupinationLevelRight = findViewById(R.id.tvAnalyzerAvgAllSupinationLevelRight);
        TextView tvAnalyzerAvgAllSpeedLeft = findViewById(R.id.tvAnalyzerAvgAllSpeedLeft);
        TextView tvAnalyzerAvgAllSpeedRight = findViewById(R.id.tvAnalyzerAvgAllSpeedRight);

        TextView tvAnalyzerAvgPartCadenceLeft = findViewById(R.id.tvAnalyzerAvgPartCadenceLeft);
        TextView tvAnalyzerAvgPartCadenceRight = findViewById(R.id.tvAnalyzerAvgPartCadenceRight);
        TextView tvAnalyzerAvgPartLengthLeft = findViewById(R.id.tvAnalyzerAvgPartLengthLeft);
        TextView tvAnalyzerAvgPartLengthRight = findViewById(R.id.tvAnalyzerAvgPartLengthRight);
        TextView tvAnalyzerAvgPartSkillLevelLeft = findViewById(R.id.tvAnalyzerAvgPartSkillLevelLeft);
        TextView tvAnalyzerAvgPartSkillLevelRight = findViewById(R.id.tvAnalyzerAvgPartSkillLevelRight);
        TextView tvAnalyzerAvgPartPronationLevelLeft = findViewById(R.id.tvAnalyzerAvgPartPronationLevelLeft);
        TextView tvAnalyzerAvgPartPronationLevelRight = findViewById(R.id.tvAnalyzerAvgPartPronationLevelRight);
        TextView tvAnalyzerAvgPartStepTimeLeft = findViewById(R.id.tvAnalyzerAvgPartStepTimeLeft);
        TextView tvAnalyzerAvgPartStepTimeRight = findViewById(R.id.tvAnalyzerAvgPartStepTimeRight);
        TextView tvAnalyzerAvgPartSupinationLevelLeft = findViewById(R.id.tvAnalyzerAvgPartSupinationLevelLeft);
        TextView tvAnalyzerAvgPartSupinationLevelRight = findViewById(R.id.tvAnalyzerAvgPartSupinationLevelRight);
        TextView tvAnalyzerAvgPartSpeedLeft = findViewById(R.id.tvAnalyzerAvgPartSpeedLeft);
        TextView tvAnalyzerAvgPartSpeedRight = findViewById(R.id.tvAnalyzerAvgPartSpeedRight);

        TextView tvAnalyzerCadenceLeft = findViewById(R.id.tvAnalyzerCadenceLeft);
        TextView tvAnalyzerCadenceRight = findViewById(R.id.tvAnalyzerCadenceRight);
        TextView tvAnalyzerLengthLeft = findViewById(R.id.tvAnalyzerLengthLeft);
        TextView tvAnalyzerLengthRight = findViewById(R.id.tvAnalyzerLengthRight);
        TextView tvAnalyzerSkillLevelLeft = findViewById(R.id.tvAnalyzerSkillLevelLeft);
        TextView tvAnalyzerSkillLevelRight = findViewById(R.id.tvAnalyzerSkillLevelRight);
        TextView tvAnalyzerPronationLevelLeft = findViewById(R.id.tvAnalyzerPronationLevelLeft);
        TextView tvAnalyzerPronationLevelRight = findViewById(R.id.tvAnalyzerPronationLevelRight);
        TextView tvAnalyzerStepTimeLeft = findViewById(R.id.tvAnalyzerStepTimeLeft);
        TextView tvAnalyzerStepTimeRight = findViewById(R.id.tvAnalyzerStepTimeRight);
        TextView tvAnalyzerSupinationLevelLeft = findViewById(R.id.tvAnalyzerSupinationLevelLeft);
        TextView tvAnalyzerSupinationLevelRight = findViewById(R.id.tvAnalyzerSupinationLevelRight);
        TextView tvAnalyzerSpeedLeft = findViewById(R.id.tvAnalyzerSpeedLeft);
        TextView tvAnalyzerSpeedRight = findViewById(R.id.tvAnalyzerSpeedRight);

        TextView tvAnalyzerAngleMinLeft = findViewById(R.id.tvAnalyzerAngleMinLeft);
        TextView tvAnalyzerAngleMinRight = findViewById(R.id.tvAnalyzerAngleMinRight);

        TextView tvAnalyzerAvgAllAngleMinLeft = findViewById(R.id.tvAnalyzerAvgAllAngleMinLeft);
        TextView tvAnalyzerAvgAllAngleMinRight = findViewById(R.id.tvAnalyzerAvgAllAngleMinRight);

        TextView tvAnalyzerAvgPartAngleMinLeft = findViewById(R.id.tvAnalyzerAvgPartAngleMinLeft);
        TextView tvAnalyzerAvgPartAngleMinRight = findViewById(R.id.tvAnalyzerAvgPartAngleMinRight);

        TextView tvAnalyzerAngleMaxLeft = findViewById(R.id.tvAnalyzerAngleMaxLeft);
        TextView tvAnalyzerAngleMaxRight = findViewById(R.id.tvAnalyzerAngleMaxRight);

        TextView tvAnalyzerAvgAllAngleMaxLeft = findViewById(R.id.tvAnalyzerAvgAllAngleMaxLeft);
        TextView tvAnalyzerAvgAllAngleMaxRight = findViewById(R.id.tvAnalyzerAvgAllAngleMaxRight);

        TextView tvAnalyzerAvgPartAngleMaxLeft = findViewById(R.id.tvAnalyzerAvgPartAngleMaxLeft);
        TextView tvAnalyzerAvgPartAngleMaxRight = findViewById(R.id.tvAnalyzerAvgPartAngleMaxRight);

        TextView tvAnalyzerAngleAvgLeft = findViewById(R.id.tvAnalyzerAngleAvgLeft);
        TextView tvAnalyzerAngleAvgRight = findViewById(R.id.tvAnalyzerAngleAvgRight);

        TextView tvAnalyzerAvgAllAngleAvgLeft = findViewById(R.id.tvAnalyzerAvgAllAngleAvgLeft);
        TextView tvAnalyzerAvgAllAngleAvgRight = findViewById(R.id.tvAnalyzerAvgAllAngleAvgRight);

        TextView tvAnalyzerAvgPartAngleAvgLeft = findViewById(R.id.tvAnalyzerAvgPartAngleAvgLeft);
        TextView tvAnalyzerAvgPartAngleAvgRight = findViewById(R.id.tvAnalyzerAvgPartAngleAvgRight);

        TextView tvAnalyzerCounterLeft = findViewById(R.id.tvAnalyzerCounterLeft);
        TextView tvAnalyzerCounterRight = findViewById(R.id.tvAnalyzerCounterRight);

        TextView tvAnalyzerCounterAllLeft = findViewById(R.id.tvAnalyzerCounterAllLeft);
        TextView tvAnalyzerCounterAllRight = findViewById(R.id.tvAnalyzerCounterAllRight);

        TextView tvAnalyzerTotalTimeLeft = findViewById(R.id.tvAnalyzerTotalTimeLeft);
        TextView tvAnalyzerTotalTimeRight = findViewById(R.id.tvAnalyzerTotalTimeRight);

        TextView tvAnalyzerTotalLengthLeft = findViewById(R.id.tvAnalyzerTotalLengthLeft);
        TextView tvAnalyzerTotalLengthRight = findViewById(R.id.tvAnalyzerTotalLengthRight);

        Button bAnalyzerClear = findViewById(R.id.bAnalyzerClear);
        Button bAnalyzerStopWatchStart = findViewById(R.id.bAnalyzerStopWatchStart);
        Button bAnalyzerStopWatchStop = findViewById(R.id.bAnalyzerStopWatchStop);
        Button bAnalyzerOn = findViewById(R.id.bAnalyzerOn);
        Button bAnalyzerOff = findViewById(R.id.bAnalyzerOff);

        FenlenorLab fenlenorLab = FenlenorLab.getInstance();
        // One result snapshot is read per call, so both feet and every row come from the same
        // result. getResultLeft and getResultRight are used without checks, so they must not be
        // null here.
        FenlenorAnalyzerResult result = fenlenorLab.analyzerGetLastResult();

        // Start and Stop swap visibility with the stopwatch state, and both are disabled while the
        // analyzer is off, so these buttons drive the stopwatch only while the analyzer runs.
        if (null != bAnalyzerStopWatchStart) {
            bAnalyzerStopWatchStart.setVisibility(fenlenorLab.analyzerIsStopwatchRunning() ? View.INVISIBLE : View.VISIBLE);
            bAnalyzerStopWatchStart.setEnabled(fenlenorLab.analyzerIsOn());
        }
        if (null != bAnalyzerStopWatchStop) {
            bAnalyzerStopWatchStop.setVisibility(fenlenorLab.analyzerIsStopwatchRunning() ? View.VISIBLE : View.INVISIBLE);
            bAnalyzerStopWatchStop.setEnabled(fenlenorLab.analyzerIsOn());
        }
        // On and Off also swap, so only the button that changes the current state is shown.
        if (null != bAnalyzerOn) {
            bAnalyzerOn.setVisibility(fenlenorLab.analyzerIsOn() ? View.INVISIBLE : View.VISIBLE);
        }
        if (null != bAnalyzerOff) {
            bAnalyzerOff.setVisibility(fenlenorLab.analyzerIsOn() ? View.VISIBLE : View.INVISIBLE);
        }

        // Only the latest-step views are colored: green when the last left result is valid, red
        // when it is not. The averaged views keep their layout color.
        if (null != tvAnalyzerLengthLeft) {
            tvAnalyzerLengthLeft.setTextColor(result.getResultLeft().isValid() ? Color.GREEN : Color.RED);
        }
        if (null != tvAnalyzerCadenceLeft) {
            tvAnalyzerCadenceLeft.setTextColor(result.getResultLeft().isValid() ? Color.GREEN : Color.RED);
        }
        if (null != tvAnalyzerStepTimeLeft) {
            tvAnalyzerStepTimeLeft.setTextColor(result.getResultLeft().isValid() ? Color.GREEN : Color.RED);
        }
        if (null != tvAnalyzerSpeedLeft) {
            tvAnalyzerSpeedLeft.setTextColor(result.getResultLeft().isValid() ? Color.GREEN : Color.RED);
        }
        if (null != tvAnalyzerCadenceLeft) {
            tvAnalyzerCadenceLeft.setTextColor(result.getResultLeft().isValid() ? Color.GREEN : Color.RED);
        }
        if (null != tvAnalyzerSkillLevelLeft) {
            tvAnalyzerSkillLevelLeft.setTextColor(result.getResultLeft().isValid() ? Color.GREEN : Color.RED);
        }

        // Same validity coloring for the right foot, driven by getResultRight().isValid().
        if (null != tvAnalyzerLengthRight) {
            tvAnalyzerLengthRight.setTextColor(result.getResultRight().isValid() ? Color.GREEN : Color.RED);
        }
        if (null != tvAnalyzerCadenceRight) {
            tvAnalyzerCadenceRight.setTextColor(result.getResultRight().isValid() ? Color.GREEN : Color.RED);
        }
        if (null != tvAnalyzerStepTimeRight) {
            tvAnalyzerStepTimeRight.setTextColor(result.getResultRight().isValid() ? Color.GREEN : Color.RED);
        }
        if (null != tvAnalyzerSpeedRight) {
            tvAnalyzerSpeedRight.setTextColor(result.getResultRight().isValid() ? Color.GREEN : Color.RED);
        }
        if (null != tvAnalyzerCadenceRight) {
            tvAnalyzerCadenceRight.setTextColor(result.getResultRight().isValid() ? Color.GREEN : Color.RED);
        }
        if (null != tvAnalyzerSkillLevelRight) {
            tvAnalyzerSkillLevelRight.setTextColor(result.getResultRight().isValid() ? Color.GREEN : Color.RED);
        }


        if (null != tvAnalyzerAvgAllLengthLeft) {
            // %.0f rounds to a whole number with half-up rounding, so 123.5 gives "124". Length,
            // cadence, step time and angle rows all use this format.
            tvAnalyzerAvgAllLengthLeft.setText(String.format("%.0f", result.getResultLeft().getStepLengthAvgAll()));
        }
        if (null != tvAnalyzerAvgPartLengthLeft) {
            tvAnalyzerAvgPartLengthLeft.setText(String.format("%.0f", result.getResultLeft().getStepLengthAvgPart()));
        }
        if (null != tvAnalyzerLengthLeft) {
            tvAnalyzerLengthLeft.setText(String.format("%.0f", result.getResultLeft().getStepLength()));
        }

        if (null != tvAnalyzerAvgAllCadenceLeft) {
            tvAnalyzerAvgAllCadenceLeft.setText(String.format("%.0f", result.getResultLeft().getStepCadenceAvgAll()));
        }
        if (null != tvAnalyzerAvgPartCadenceLeft) {
            tvAnalyzerAvgPartCadenceLeft.setText(String.format("%.0f", result.getResultLeft().getStepCadenceAvgPart()));
        }
        if (null != tvAnalyzerCadenceLeft) {
            tvAnalyzerCadenceLeft.setText(String.format("%.0f", result.getResultLeft().getStepCadence()));
        }

        if (null != tvAnalyzerAvgAllStepTimeLeft) {
            tvAnalyzerAvgAllStepTimeLeft.setText(String.format("%.0f", result.getResultLeft().getStepTimeAvgAll()));
        }
        if (null != tvAnalyzerAvgPartStepTimeLeft) {
            tvAnalyzerAvgPartStepTimeLeft.setText(String.format("%.0f", result.getResultLeft().getStepTimeAvgPart()));
        }
        if (null != tvAnalyzerStepTimeLeft) {
            tvAnalyzerStepTimeLeft.setText(String.format("%.0f", result.getResultLeft().getStepTime()));
        }
        if (null != tvAnalyzerAvgAllSpeedLeft) {
            // Speeds are multiplied by 3.6, the factor from metres per second to kilometres per
            // hour, and shown with two decimals, so 2.5 gives "9.00".
            tvAnalyzerAvgAllSpeedLeft.setText(String.format("%.2f", result.getResultLeft().getSpeedAvgAll() * 3.6f));
        }
        if (null != tvAnalyzerAvgPartSpeedLeft) {
            tvAnalyzerAvgPartSpeedLeft.setText(String.format("%.2f", result.getResultLeft().getSpeedAvgPart() * 3.6f));
        }
        if (null != tvAnalyzerSpeedLeft) {
            tvAnalyzerSpeedLeft.setText(String.format("%.2f", result.getResultLeft().getSpeed() * 3.6f));
        }
        if (null != tvAnalyzerAvgAllSkillLevelLeft) {
            // Skill levels keep one decimal, so 3.14 gives "3.1".
            tvAnalyzerAvgAllSkillLevelLeft.setText(String.format("%.1f", result.getResultLeft().getSkillLevelAvgAll()));
        }
        if (null != tvAnalyzerAvgPartSkillLevelLeft) {
            tvAnalyzerAvgPartSkillLevelLeft.setText(String.format("%.1f", result.getResultLeft().getSkillLevelAvgPart()));
        }
        if (null != tvAnalyzerSkillLevelLeft) {
            tvAnalyzerSkillLevelLeft.setText(String.format("%.1f", result.getResultLeft().getSkillLevel()));
        }

        // One signed pronation/supination level feeds two rows. A positive level shows here as
        // pronation; a negative level, negated, shows in the supination row below; the row that
        // does not apply shows 0.00. The background color uses the level times 50, so 0.6 gives 30
        // (yellow-green), 1 gives 50 (yellow), 2 gives 100 (red), and anything above 2 gives grey.
        if (null != tvAnalyzerAvgAllPronationLevelLeft) {
            tvAnalyzerAvgAllPronationLevelLeft.setText(String.format("%.2f", result.getResultLeft().getPronationSupinationLevelAvgAll() > 0 ? result.getResultLeft().getPronationSupinationLevelAvgAll() : 0d));
            tvAnalyzerAvgAllPronationLevelLeft.setBackgroundColor(getGreenYellowRedColor(result.getResultLeft().getPronationSupinationLevelAvgAll() > 0 ? result.getResultLeft().getPronationSupinationLevelAvgAll() * 50d : 0d));
        }
        if (null != tvAnalyzerAvgPartPronationLevelLeft) {
            tvAnalyzerAvgPartPronationLevelLeft.setText(String.format("%.2f", result.getResultLeft().getPronationSupinationLevelAvgPart() > 0 ? result.getResultLeft().getPronationSupinationLevelAvgPart() : 0d));
            tvAnalyzerAvgPartPronationLevelLeft.setBackgroundColor(getGreenYellowRedColor(result.getResultLeft().getPronationSupinationLevelAvgPart() > 0 ? result.getResultLeft().getPronationSupinationLevelAvgPart() * 50d : 0d));
        }
        if (null != tvAnalyzerPronationLevelLeft) {
            tvAnalyzerPronationLevelLeft.setText(String.format("%.2f", result.getResultLeft().getPronationSupinationLevel() > 0 ? result.getResultLeft().getPronationSupinationLevel() : 0d));
            tvAnalyzerPronationLevelLeft.setBackgroundColor(getGreenYellowRedColor(result.getResultLeft().getPronationSupinationLevel() > 0 ? result.getResultLeft().getPronationSupinationLevel() * 50d : 0d));
        }

        // The supination rows mirror the pronation rows. A level of -0.8 shows "0.80" with a color
        // input of 40, and a level of 0 or more shows "0.00" on a green background.
        if (null != tvAnalyzerAvgAllSupinationLevelLeft) {
            tvAnalyzerAvgAllSupinationLevelLeft.setText(String.format("%.2f", result.getResultLeft().getPronationSupinationLevelAvgAll() < 0 ? result.getResultLeft().getPronationSupinationLevelAvgAll() * -1 : 0));
            tvAnalyzerAvgAllSupinationLevelLeft.setBackgroundColor(getGreenYellowRedColor(result.getResultLeft().getPronationSupinationLevelAvgAll() < 0 ? result.getResultLeft().getPronationSupinationLevelAvgAll() * -1 * 50 : 0));
        }
        if (null != tvAnalyzerAvgPartSupinationLevelLeft) {
            tvAnalyzerAvgPartSupinationLevelLeft.setText(String.format("%.2f", result.getResultLeft().getPronationSupinationLevelAvgPart() < 0 ? result.getResultLeft().getPronationSupinationLevelAvgPart() * -1 : 0));
            tvAnalyzerAvgPartSupinationLevelLeft.setBackgroundColor(getGreenYellowRedColor(result.getResultLeft().getPronationSupinationLevelAvgPart() < 0 ? result.getResultLeft().getPronationSupinationLevelAvgPart() * -1 * 50 : 0));
        }
        if (null != tvAnalyzerSupinationLevelLeft) {
            tvAnalyzerSupinationLevelLeft.setText(String.format("%.2f", result.getResultLeft().getPronationSupinationLevel() < 0d ? result.getResultLeft().getPronationSupinationLevel() * -1 : 0d));
            tvAnalyzerSupinationLevelLeft.setBackgroundColor(getGreenYellowRedColor(result.getResultLeft().getPronationSupinationLevel() < 0d ? result.getResultLeft().getPronationSupinationLevel() * -1d * 50d : 0d));
        }

        // Angles are shown as whole numbers with no unit.
        if (null != tvAnalyzerAvgAllAngleMinLeft) {
            tvAnalyzerAvgAllAngleMinLeft.setText(String.format("%.0f", result.getResultLeft().getAngleMinAvgAll()));
        }
        if (null != tvAnalyzerAvgPartAngleMinLeft) {
            tvAnalyzerAvgPartAngleMinLeft.setText(String.format("%.0f", result.getResultLeft().getAngleMinAvgPart()));
        }
        if (null != tvAnalyzerAngleMinLeft) {
            tvAnalyzerAngleMinLeft.setText(String.format("%.0f", result.getResultLeft().getAngleMin()));
        }

        if (null != tvAnalyzerAvgAllAngleMaxLeft) {
            tvAnalyzerAvgAllAngleMaxLeft.setText(String.format("%.0f", result.getResultLeft().getAngleMaxAvgAll()));
        }
        if (null != tvAnalyzerAvgPartAngleMaxLeft) {
            tvAnalyzerAvgPartAngleMaxLeft.setText(String.format("%.0f", result.getResultLeft().getAngleMaxAvgPart()));
        }
        if (null != tvAnalyzerAngleMaxLeft) {
            tvAnalyzerAngleMaxLeft.setText(String.format("%.0f", result.getResultLeft().getAngleMax()));
        }

        if (null != tvAnalyzerAvgAllAngleAvgLeft) {
            tvAnalyzerAvgAllAngleAvgLeft.setText(String.format("%.0f", result.getResultLeft().getAngleAvgAvgAll()));
        }
        if (null != tvAnalyzerAvgPartAngleAvgLeft) {
            tvAnalyzerAvgPartAngleAvgLeft.setText(String.format("%.0f", result.getResultLeft().getAngleAvgAvgPart()));
        }
        if (null != tvAnalyzerAngleAvgLeft) {
            tvAnalyzerAngleAvgLeft.setText(String.format("%.0f", result.getResultLeft().getAngleAvg()));
        }

        if (null != tvAnalyzerTotalLengthLeft) {
            // Total length is divided by 100 and labelled in metres, so 1234 gives "12.34 m".
            tvAnalyzerTotalLengthLeft.setText(String.format("%.2f m", result.getResultLeft().getTotalLength() / 100d));
        }
        if (null != tvAnalyzerTotalTimeLeft) {
            // Total time is divided by 1000 and labelled in seconds, so 65400 gives "65.4 s".
            tvAnalyzerTotalTimeLeft.setText(String.format("%.1f s", result.getResultLeft().getTotalTime() / 1000d));
        }
        // CounterAll shows every counted step and Counter only the valid ones, both as plain
        // integers.
        if (null != tvAnalyzerCounterAllLeft) {
            tvAnalyzerCounterAllLeft.setText(String.valueOf(result.getResultLeft().getStepsCountAll()));
        }
        if (null != tvAnalyzerCounterLeft) {
            tvAnalyzerCounterLeft.setText(String.valueOf(result.getResultLeft().getStepsCountValid()));
        }



        // The right-foot block repeats the left-foot formats and conversions row for row, reading
        // getResultRight instead.
        if (null != tvAnalyzerAvgAllLengthRight) {
            tvAnalyzerAvgAllLengthRight.setText(String.format("%.0f", result.getResultRight().getStepLengthAvgAll()));
        }
        if (null != tvAnalyzerAvgPartLengthRight) {
            tvAnalyzerAvgPartLengthRight.setText(String.format("%.0f", result.getResultRight().getStepLengthAvgPart()));
        }
        if (null != tvAnalyzerLengthRight) {
            tvAnalyzerLengthRight.setText(String.format("%.0f", result.getResultRight().getStepLength()));
        }

        if (null != tvAnalyzerAvgAllCadenceRight) {
            tvAnalyzerAvgAllCadenceRight.setText(String.format("%.0f", result.getResultRight().getStepCadenceAvgAll()));
        }
        if (null != tvAnalyzerAvgPartCadenceRight) {
            tvAnalyzerAvgPartCadenceRight.setText(String.format("%.0f", result.getResultRight().getStepCadenceAvgPart()));
        }
        if (null != tvAnalyzerCadenceRight) {
            tvAnalyzerCadenceRight.setText(String.format("%.0f", result.getResultRight().getStepCadence()));
        }

        if (null != tvAnalyzerAvgAllStepTimeRight) {
            tvAnalyzerAvgAllStepTimeRight.setText(String.format("%.0f", result.getResultRight().getStepTimeAvgAll()));
        }
        if (null != tvAnalyzerAvgPartStepTimeRight) {
            tvAnalyzerAvgPartStepTimeRight.setText(String.format("%.0f", result.getResultRight().getStepTimeAvgPart()));
        }
        if (null != tvAnalyzerStepTimeRight) {
            tvAnalyzerStepTimeRight.setText(String.format("%.0f", result.getResultRight().getStepTime()));
        }

        if (null != tvAnalyzerAvgAllSpeedRight) {
            tvAnalyzerAvgAllSpeedRight.setText(String.format("%.2f", result.getResultRight().getSpeedAvgAll() * 3.6));
        }
        if (null != tvAnalyzerAvgPartSpeedRight) {
            tvAnalyzerAvgPartSpeedRight.setText(String.format("%.2f", result.getResultRight().getSpeedAvgPart() * 3.6));
        }
        if (null != tvAnalyzerSpeedRight) {
            tvAnalyzerSpeedRight.setText(String.format("%.2f", result.getResultRight().getSpeed() * 3.6));
        }

        if (null != tvAnalyzerAvgAllSkillLevelRight) {
            tvAnalyzerAvgAllSkillLevelRight.setText(String.format("%.1f", result.getResultRight().getSkillLevelAvgAll()));
        }
        if (null != tvAnalyzerAvgPartSkillLevelRight) {
            tvAnalyzerAvgPartSkillLevelRight.setText(String.format("%.1f", result.getResultRight().getSkillLevelAvgPart()));
        }
        if (null != tvAnalyzerSkillLevelRight) {
            tvAnalyzerSkillLevelRight.setText(String.format("%.1f", result.getResultRight().getSkillLevel()));
        }

        // The right-foot pronation and supination rows use the same sign split and times-50 color
        // scale as the left foot.
        if (null != tvAnalyzerAvgAllPronationLevelRight) {
            tvAnalyzerAvgAllPronationLevelRight.setText(String.format("%.2f", result.getResultRight().getPronationSupinationLevelAvgAll() > 0 ? result.getResultRight().getPronationSupinationLevelAvgAll() : 0d));
            tvAnalyzerAvgAllPronationLevelRight.setBackgroundColor(getGreenYellowRedColor(result.getResultRight().getPronationSupinationLevelAvgAll() > 0 ? result.getResultRight().getPronationSupinationLevelAvgAll() * 50d : 0d));
        }
        if (null != tvAnalyzerAvgPartPronationLevelRight) {
            tvAnalyzerAvgPartPronationLevelRight.setText(String.format("%.2f", result.getResultRight().getPronationSupinationLevelAvgPart() > 0 ? result.getResultRight().getPronationSupinationLevelAvgPart() : 0d));
            tvAnalyzerAvgPartPronationLevelRight.setBackgroundColor(getGreenYellowRedColor(result.getResultRight().getPronationSupinationLevelAvgPart() > 0 ? result.getResultRight().getPronationSupinationLevelAvgPart() * 50d : 0d));
        }
        if (null != tvAnalyzerPronationLevelRight) {
            tvAnalyzerPronationLevelRight.setText(String.format("%.2f", result.getResultRight().getPronationSupinationLevel() > 0 ? result.getResultRight().getPronationSupinationLevel() : 0d));
            tvAnalyzerPronationLevelRight.setBackgroundColor(getGreenYellowRedColor(result.getResultRight().getPronationSupinationLevel() > 0 ? result.getResultRight().getPronationSupinationLevel() * 50d : 0d));
        }

        if (null != tvAnalyzerAvgAllSupinationLevelRight) {
            tvAnalyzerAvgAllSupinationLevelRight.setText(String.format("%.2f", result.getResultRight().getPronationSupinationLevelAvgAll() < 0 ? result.getResultRight().getPronationSupinationLevelAvgAll() * -1 : 0));
            tvAnalyzerAvgAllSupinationLevelRight.setBackgroundColor(getGreenYellowRedColor(result.getResultRight().getPronationSupinationLevelAvgAll() < 0 ? result.getResultRight().getPronationSupinationLevelAvgAll() * -1 * 50 : 0));
        }
        if (null != tvAnalyzerAvgPartSupinationLevelRight) {
            tvAnalyzerAvgPartSupinationLevelRight.setText(String.format("%.2f", result.getResultRight().getPronationSupinationLevelAvgPart() < 0 ? result.getResultRight().getPronationSupinationLevelAvgPart() * -1 : 0));
            tvAnalyzerAvgPartSupinationLevelRight.setBackgroundColor(getGreenYellowRedColor(result.getResultRight().getPronationSupinationLevelAvgPart() < 0 ? result.getResultRight().getPronationSupinationLevelAvgPart() * -1 * 50 : 0));
        }
        if (null != tvAnalyzerSupinationLevelRight) {
            tvAnalyzerSupinationLevelRight.setText(String.format("%.2f", result.getResultRight().getPronationSupinationLevel() < 0d ? result.getResultRight().getPronationSupinationLevel() * -1 : 0d));
            tvAnalyzerSupinationLevelRight.setBackgroundColor(getGreenYellowRedColor(result.getResultRight().getPronationSupinationLevel() < 0d ? result.getResultRight().getPronationSupinationLevel() * -1d * 50d : 0d));
        }

        if (null != tvAnalyzerAvgAllAngleMinRight) {
            tvAnalyzerAvgAllAngleMinRight.setText(String.format("%.0f", result.getResultRight().getAngleMinAvgAll()));
        }
        if (null != tvAnalyzerAvgPartAngleMinRight) {
            tvAnalyzerAvgPartAngleMinRight.setText(String.format("%.0f", result.getResultRight().getAngleMinAvgPart()));
        }
        if (null != tvAnalyzerAngleMinRight) {
            tvAnalyzerAngleMinRight.setText(String.format("%.0f", result.getResultRight().getAngleMin()));
        }

        if (null != tvAnalyzerAvgAllAngleMaxRight) {
            tvAnalyzerAvgAllAngleMaxRight.setText(String.format("%.0f", result.getResultRight().getAngleMaxAvgAll()));
        }
        if (null != tvAnalyzerAvgPartAngleMaxRight) {
            tvAnalyzerAvgPartAngleMaxRight.setText(String.format("%.0f", result.getResultRight().getAngleMaxAvgPart()));
        }
        if (null != tvAnalyzerAngleMaxRight) {
            tvAnalyzerAngleMaxRight.setText(String.format("%.0f", result.getResultRight().getAngleMax()));
        }

        if (null != tvAnalyzerAvgAllAngleAvgRight) {
            tvAnalyzerAvgAllAngleAvgRight.setText(String.format("%.0f", result.getResultRight().getAngleAvgAvgAll()));
        }
        if (null != tvAnalyzerAvgPartAngleAvgRight) {
            tvAnalyzerAvgPartAngleAvgRight.setText(String.format("%.0f", result.getResultRight().getAngleAvgAvgPart()));
        }
        if (null != tvAnalyzerAngleAvgRight) {
            tvAnalyzerAngleAvgRight.setText(String.format("%.0f", result.getResultRight().getAngleAvg()));
        }

        if (null != tvAnalyzerTotalLengthRight) {
            tvAnalyzerTotalLengthRight.setText(String.format("%.2f m", result.getResultRight().getTotalLength() / 100d));
        }
        if (null != tvAnalyzerTotalTimeRight) {
            tvAnalyzerTotalTimeRight.setText(String.format("%.1f s", result.getResultRight().getTotalTime() / 1000d));
        }
        if (null != tvAnalyzerCounterAllRight) {
            tvAnalyzerCounterAllRight.setText(String.valueOf(result.getResultRight().getStepsCountAll()));
        }
        if (null != tvAnalyzerCounterRight) {
            tvAnalyzerCounterRight.setText(String.valueOf(result.getResultRight().getStepsCountValid()));
        }

    }

    /**
     * Returns true only if the permission is already granted. When it is denied, the method starts
     * the system request and returns false at once. The user's answer arrives asynchronously, so
     * the calling action does not run on that tap and must be triggered again after granting.
     */
    public static  boolean checkPermission(Activity a, String permission, int requestCode) {
        Boolean isGranted = true;

        if (ContextCompat.checkSelfPermission(a, permission) == PackageManager.PERMISSION_DENIED) {
            isGranted = false;
            ActivityCompat.requestPermissions(a, new String[]{permission},
                    requestCode);
        }

        return isGranted;
    }

    /**
     * Starts a recording only when none is running, so a call during a recording does nothing. It
     * hands the library a callback that plays a 1 s DTMF 9 tone whenever the library runs it. It
     * then plays a 200 ms beep at once, vibrates for 200 ms on API 26 and above, and plays a 200
     * ms DTMF 5 tone after 2 s.
     */
    private void recordingStart()
    {
        if (!FenlenorLab.getInstance().isRecording()) {
            FenlenorLab.getInstance().recordingStart(new Runnable() {
                public void run() {
                    toneG.startTone(ToneGenerator.TONE_DTMF_9, 1000);
                }
            });
            toneG.startTone(ToneGenerator.TONE_CDMA_ONE_MIN_BEEP, 200);
            // VibrationEffect exists only from API 26, so older devices get the tones without the
            // vibration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            // The handler is bound to the main looper explicitly, so the delayed tone is queued on
            // the UI thread whichever thread calls this method.
            Handler delayStopRecordingHandler=new Handler(Looper.getMainLooper());
            delayStopRecordingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toneG.startTone(ToneGenerator.TONE_DTMF_5, 200);

                }
            }, 2000);
        }
    }

    /**
     * Volume keys work as a hands-free control, but only after both gravity and direction
     * calibration. With the analyzer on they toggle its stopwatch with a short tone; with it off
     * they toggle recording, starting through recordingStart for its cues and stopping silently.
     * Every key, handled or not, is passed on to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FenlenorLab fenlenorLab = FenlenorLab.getInstance();
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && fenlenorLab.isCalibratedDirection() && fenlenorLab.isCalibratedGravity()) {
            if (fenlenorLab.analyzerIsOn()) {
                if (fenlenorLab.analyzerIsStopwatchRunning()) {
                    toneG.startTone(ToneGenerator.TONE_DTMF_5, 200);

                    fenlenorLab.analyzerStopwatchStop();
                }
                else {
                    toneG.startTone(ToneGenerator.TONE_DTMF_5, 200);

                    fenlenorLab.analyzerStopwatchStart();
                }
            }
            else {
                if (fenlenorLab.isRecording()) {
                    fenlenorLab.recordingStop();
                }
                else {
                    recordingStart();
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches on view id for all tabs, then always calls refresh, so the screen shows the new
     * state at once instead of on the next tick. For the three dialog actions, refresh runs while
     * the dialog is still open, so their effect shows only on a later tick.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        FenlenorLab fenlenorLab = FenlenorLab.getInstance();
        if (id == R.id.bTabSensorsConnect) {
            // && short-circuits: if location is denied, Bluetooth is neither checked nor requested
            // on this tap. Connecting needs both permissions already granted; otherwise the
            // missing-permissions toast appears while any system request is pending.
            if (checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, 112) && checkPermission(this, Manifest.permission.BLUETOOTH, 112)) {
                fenlenorLab.sensorsConnect();
                // The toast only informs the user; whether the connection succeeded shows in the
                // status views on later refresh ticks.
                toast("Nawiązywanie połączenia może zająć kilkanaście sekund");
            }
            else {
                toast("Brak uprawnień do Bluetooth oraz Lokalizacji");
            }
        }
        else if (id == R.id.bTabSensorsDisconnect) {
            fenlenorLab.sensorsDisconnect();
        }
        else if (id == R.id.bTabSensorsLedLeft) {
            fenlenorLab.sensorLedToggleLeft();
        }
        else if (id == R.id.bTabSensorsLedRight) {
            fenlenorLab.sensorLedToggleRight();
        }
        else if (id == R.id.bTabSensorsSynchronize) {
            // Synchronization starts only from the dialog's positive button, which first tells the
            // user to jump with both feet and then calls sensorsSynchronize. The negative button's
            // empty listener just lets the dialog close.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Synchronizacja zegarów czujników")
                    .setMessage("Stań na baczność. Złącz stopy. Wciśnij SYNCHRONIZUJ. Podskocz.")
                    .setPositiveButton("SYNCHRONIZUJ", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toast("Podskocz obunóż...");
                            fenlenorLab.sensorsSynchronize();
                        }
                    })
                    .setNegativeButton("Anuluj", new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
        else if (id == R.id.bTabSensorsCalibrateDirection) {
            // Direction calibration also runs only after the user confirms the pose described in
            // the dialog.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Kalibracja kierunku dla sensorów")
                    .setMessage("Stań na baczność. Złącz stopy i kolana. Stań na palcach. Wciśnij KALIBRUJ.")
                    .setPositiveButton("KALIBRUJ", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fenlenorLab.sensorsCalibrateDirection();
                        }
                    })
                    .setNegativeButton("Anuluj", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
        else if (id == R.id.bTabSensorsCalibrate) {
            // Gravity calibration runs calibrationStart after confirmation; refresh enables this
            // button only while connected.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Kalibracja czujników")
                    .setMessage("Stań na baczność. Złącz stopy. Wciśnij KALIBRUJ, gdy będziesz gotowy.")
                    .setPositiveButton("KALIBRUJ", new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fenlenorLab.calibrationStart();
                        }
                    })
                    .setNegativeButton("Anuluj", new DialogInterface.OnClickListener()
                    {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
        else if (id == R.id.bTabLogsClear) {
            fenlenorLab.clearLogs();
        }
        else if (id == R.id.bTabRecordingStart) {
            recordingStart();
        }
        else if (id == R.id.bTabRecordingStop) {
            fenlenorLab.recordingStop();
        }
        else if (id == R.id.bTabRecordingSaveToFile) {
            // Without storage permission the request is started and nothing else happens, not even
            // an error toast. With permission, saveToFile's boolean result chooses between the
            // success toast and the red error toast.
            if (checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 112)) {
                if (fenlenorLab.saveToFile()) {
                    toast("Plik został zapisany");
                } else {
                    toastError( "Problem z zapisem pliku");
                }
            }
        }
        else if (id == R.id.bTabLogsSave) {
            // Log saving uses the same permission check and result handling as saving a recording.
            if (checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 112)) {
                if (fenlenorLab.saveLogsToFile()) {
                    toast("Plik z logiem został zapisany");
                } else {
                    toastError("Problem z zapisem pliku");
                }
            }
        }
        else if (id == R.id.bTabSensorsDeviceLeft || id == R.id.bTabSensorsDeviceRight) {
            // Opens device selection for one foot and tells DeviceSelectActivity which one through
            // the SENSOR extra, "LEFT" or "RIGHT".
            Intent intent = new Intent(this, DeviceSelectActivity.class);
            intent.putExtra("SENSOR", id == R.id.bTabSensorsDeviceLeft ? "LEFT" : "RIGHT");
            startActivity(intent);
        }

        else if (id == R.id.bTabSensorsSetBeta) {
            // The beta text goes through stringToFloat, so an empty or unparseable field sets beta
            // to 0f instead of throwing. If the EditText is missing, the call is skipped.
            EditText etBeta = findViewById(R.id.etBeta);
            if (null != etBeta) {
                fenlenorLab.setMadgwickBeta(stringToFloat(etBeta.getText().toString()));
            }
        }
        else if (id == R.id.bChartToggleLeft) {
            // These flags are static fields of TabSensors, so they belong to no page instance and
            // keep their value as long as the process lives.
            TabSensors.chartLeftRunning = !TabSensors.chartLeftRunning;
        }
        else if (id == R.id.bChartToggleRight) {
            TabSensors.chartRightRunning = !TabSensors.chartRightRunning;
        }
        else if (id == R.id.bChartToggle) {
            // Each flag is flipped on its own, so if only the left chart was running, this
            // switches to only the right chart rather than turning both on.
            TabSensors.chartLeftRunning = !TabSensors.chartLeftRunning;
            TabSensors.chartRightRunning = !TabSensors.chartRightRunning;
        }
        else if (id == R.id.bFrequency26Hz) {
            // The refresh at the end repaints the three rate buttons straight away, so the chosen
            // rate turns green without waiting for a tick.
            fenlenorLab.setFrequency(26);
        }
        else if (id == R.id.bFrequency52Hz) {
            fenlenorLab.setFrequency(52);
        }
        else if (id == R.id.bFrequency104Hz) {
            fenlenorLab.setFrequency(104);
        }
        else if (id == R.id.bSensorsStepCountersClear) {
            fenlenorLab.stepCountersClear();
        }
        else if (id == R.id.bAnalyzerClear) {
            fenlenorLab.analyzerClear();
        }
        else if (id == R.id.bAnalyzerOn) {
            // The final refresh calls refreshAnalyzer, so the On and Off buttons swap and the
            // stopwatch buttons become enabled at once.
            fenlenorLab.analyzerOn();
        }
        else if (id == R.id.bAnalyzerOff) {
            fenlenorLab.analyzerOff();
        }
        else if (id == R.id.bAnalyzerStopWatchStart) {
            // Unlike the volume keys, these buttons skip the calibration check and the tone;
            // refreshAnalyzer keeps them disabled while the analyzer is off.
            fenlenorLab.analyzerStopwatchStart();
        }
        else if (id == R.id.bAnalyzerStopWatchStop) {
            fenlenorLab.analyzerStopwatchStop();
        }
        // Runs for every id, including ids that match no branch.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy, so the timer schedules no further ticks that would look
        // up views of a destroyed activity. A runnable already posted to the handler may still run
        // once.
        stopRefreshTimer();
        super.onDestroy();
    }
}
