/*
 * Turns bytes into Base64 ASCII bytes in a single call, using Android's Base64.
 */
package com.zaltavia.statistics.util;

import android.util.Base64;

/**
 * Base64 (no line breaks) of the compressed upload payload.
 */
public class EncodeUtils {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
