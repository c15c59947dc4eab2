package pl.fenlenor.host;

import android.util.Log;

import com.elnoro.mds.Logger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN: the native methods of the sensor library's Logger keep the log level and write the
 * messages to the Android log.
 */
@Implements(Logger.class)
public class ShadowLogger {
    private static volatile int level = Logger.LogLevel.ERROR.getValue();

    @Implementation
    protected static void logMessage(int messageLevel, String fullMessage) {
        Log.println(messageLevel >= Logger.LogLevel.ERROR.getValue() ? Log.ERROR : Log.INFO, "Komposti", fullMessage);
    }

    @Implementation
    protected static void setKompostiLogLevel(int value) {
        level = value;
    }

    @Implementation
    protected static int getKompostiLogLevel() {
        return level;
    }
}
