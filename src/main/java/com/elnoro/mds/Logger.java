/*
 * Sends tagged, printf-style messages to a native logger whose threshold is read back on every
 * call. A message passes only when that threshold is at or below the message's level, and
 * setLogLevel is the only Java path that changes it.
 */
package com.elnoro.mds;

import android.util.Log;

/**
 * Komposti logger
 */
public class Logger {
    public enum LogLevel {
        TRACE(0),
        DEBUG(1),
        INFO(2),
        ERROR(4);

        private final int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Prefixes the tag in parentheses, e.g. tag "BLE", msg "n=%d", args 5 gives "(BLE)n=5";
     * String.format throws if the args do not fit the pattern.
     */
    static String getMsg(String tag, String msg, Object... args){
        return "(" + tag + ")" + String.format(msg, args);
    }

    public static boolean isTRACE() {
        return getKompostiLogLevel() <= LogLevel.TRACE.getValue();
    }


    /**
     * Trace calls are never dropped here: above the trace threshold they go to Android's Log.v,
     * without the tag prefix.
     */
    public static void v(String tag, String msg, Object... args){
        if(getKompostiLogLevel() <= LogLevel.TRACE.getValue()){
            logMessage(LogLevel.TRACE.getValue(), getMsg(tag, msg, args));
        }else{
            Log.v(tag, String.format(msg, args));
        }
    }

    public static void d(String tag, String msg, Object... args){
        // With the threshold at INFO (2), 2 <= 1 fails and the message is discarded; at TRACE or
        // DEBUG it is sent with value 1.
        if(getKompostiLogLevel() <= LogLevel.DEBUG.getValue()){
            logMessage(LogLevel.DEBUG.getValue(), getMsg(tag, msg, args));
        }
    }

    public static void i(String tag, String msg, Object... args){
        if(getKompostiLogLevel() <= LogLevel.INFO.getValue()){
            logMessage(LogLevel.INFO.getValue(), getMsg(tag, msg, args));
        }
    }

    public static void w(String tag, String msg, Object... args){
        if(getKompostiLogLevel() <= LogLevel.ERROR.getValue()){
            logMessage(LogLevel.INFO.getValue(), getMsg(tag, msg, args));
        }
    }

    public static void e(String tag, String msg, Object... args){
        if(getKompostiLogLevel() <= LogLevel.ERROR.getValue()){
            logMessage(LogLevel.ERROR.getValue(), getMsg(tag, msg, args));
        }
    }

    static void setLogLevel(LogLevel level) {
        setKompostiLogLevel(level.getValue());
    }

    public static native void setPipeToOSLoggingEnabled(boolean on);

    private static native void logMessage(int level, String fullMessage);
    private static native void setKompostiLogLevel(int value);
    private static native int getKompostiLogLevel();
}
