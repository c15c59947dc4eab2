/*
 * Declares what an app can do with a two-sensor session: find and connect devices by side, set the
 * sampling frequency and series details, start and stop recording, read per-side sample counts,
 * save the result, collect errors and logs, and run an analyzer with a stopwatch. Most setters and
 * actions return the interface, so a session can be set up in one chained expression.
 */
package pl.fenlenor.sdk;

import java.util.List;

import org.json.JSONObject;

/**
 * Contract between the app and the sensor session. Methods that return FenlenorLabInterface let
 * calls be chained. Methods ending in Left or Right act on one of the two sensors; the plural
 * forms act on both.
 */
public interface FenlenorLabInterface {
    String getLibVersion();

    /**
     * scanDevices returns the session, not a list, so the devices it finds are read afterwards
     * through getDevices.
     */
    FenlenorLabInterface scanDevices();
    List<String> getDevices();
    /**
     * The connection queries return a boxed Boolean, so a caller that assigns the result to a
     * boolean will throw NullPointerException if an implementation returns null.
     */
    Boolean isConnected();
    Boolean isConnectedLeft();
    Boolean isConnectedRight();
    String getSensorSerialLeft();
    String getSensorSerialRight();
    Integer getSubscribeErrorsLeft();
    Integer getSubscribeErrorsRight();

    FenlenorLabInterface sensorConnectLeft();
    FenlenorLabInterface sensorDisconnectLeft();
    FenlenorLabInterface sensorLedToggleLeft();
    FenlenorLabInterface sensorConnectRight();
    FenlenorLabInterface sensorDisconnectRight();
    FenlenorLabInterface sensorLedToggleRight();
    FenlenorLabInterface sensorsConnect();
    FenlenorLabInterface sensorsDisconnect();
    FenlenorLabInterface sensorsMacSwap();
    String getSensorMacLeft();
    String getSensorMacRight();
    FenlenorLabInterface setSensorMacLeft(String mac);
    FenlenorLabInterface setSensorMacRight(String mac);
    FenlenorSensor getSensorLeft();
    FenlenorSensor getSensorRight();

    Integer getFrequency();
    FenlenorLabInterface setFrequency(Integer frequency);
    Long getRecordingTime();
    Integer getRecordedSamplesCountLeft();
    Integer getRecordedSamplesCountRight();


    /**
     * The person id can be set, but this contract has no getter for it.
     */
    FenlenorLabInterface setPersonId(Integer personId);

    //recording
    boolean isRecording();
    boolean isRecordingLeft();
    boolean isRecordingRight();

    String getSerieName();
    FenlenorLabInterface setSerieName(String serieName);
    String getSerieComment();
    FenlenorLabInterface setSerieComment(String serieComment);
    Integer getSeriePronationLevel();
    FenlenorLabInterface setSeriePronationLevel(Integer serieLevel);
    Integer getSerieSkillLevel();
    FenlenorLabInterface setSerieSkillLevel(Integer serieLevel);
    Integer getSerieSupinationLevel();
    FenlenorLabInterface setSerieSupinationLevel(Integer serieLevel);

    FenlenorLabInterface recordingStart(Runnable streamBeginCallback);
    FenlenorLabInterface recordingStop();
    FenlenorLabInterface subscribe();
    FenlenorLabInterface unsubscribe();
    List<String> getErrors();
    /**
     * clearErrors returns the session and can sit inside a chain, whereas clearLogs returns void
     * and ends one.
     */
    FenlenorLabInterface clearErrors();
    List<String> getLogs();
    void clearLogs();
    JSONObject toJson();

    /**
     * isFileSaved only queries the saved state, while saveToFile reports its own outcome through
     * its boolean return.
     */
    boolean isFileSaved();
    boolean saveToFile();

    int getTime();

    //analyzer
    void analyzerOn();
    void analyzerOff();
    boolean analyzerIsOn();
    void analyzerClear();
    FenlenorAnalyzerResult analyzerGetLastResult();
    void analyzerStopwatchStart();
    void analyzerStopwatchStop();
    void analyzerClearStopwatch();
    boolean analyzerIsStopwatchRunning();
}
