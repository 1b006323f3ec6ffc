/*
 * Thin wrappers over android.util.Log at four levels, so every SDK message shares one tag and can
 * be filtered together.
 */
package com.obtatec.gsp.util;

import android.util.Log;

/**
 * 日志，tag为"GSP"
 */
public class GnLogUtil {
    private static final String TAG = "GSP";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
