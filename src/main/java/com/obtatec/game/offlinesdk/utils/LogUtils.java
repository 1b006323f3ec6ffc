/*
 * Forwards to android.util.Log and finds the calling method's name for log text.
 */
package com.obtatec.game.offlinesdk.utils;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log.
 */
public class LogUtils {
    public static void logv(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void loge(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    /**
     * The name of the method that calls this one, for log messages.
     */
    public static String getFunctionName() {
        // Index 0 is getFunctionName itself and index 1 is its caller; a VM may trim frames, hence
        // the length check and the empty fallback.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        return elements.length > 1 ? elements[1].getMethodName() : "";
    }
}
