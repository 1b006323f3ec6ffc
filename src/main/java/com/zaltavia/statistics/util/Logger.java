/*
 * Wraps android.util.Log behind one process-wide switch, so every level is dropped while the
 * switch is off. Callers still build their message strings before the check is made.
 */
package com.zaltavia.statistics.util;

import android.util.Log;

/**
 * The SDK's log, off until ZaltaViaAgent.setLogEnabled(true). A null tag is replaced by "ZaltaVia".
 */
public class Logger {
    private static final String DEFAULT_TAG = "ZaltaVia";
    /**
     * volatile so a change made on one thread applies at once to logging on the others.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    /**
     * Starts a message with the name of the method or step it comes from, as "name() ".
     */
    public static String methodPrefix(String name) {
        // For example, methodPrefix("startTracking") + "boom" gives "startTracking() boom".
        return name + "() ";
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tagOrDefault(tag), msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tagOrDefault(tag), msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tagOrDefault(tag), msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tagOrDefault(tag), msg);
        }
    }

    public static void error(String tag, String msg, Throwable throwable) {
        if (enabled) {
            // Log.e appends the throwable's stack trace itself.
            Log.e(tagOrDefault(tag), msg, throwable);
        }
    }

    private static String tagOrDefault(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }
}
