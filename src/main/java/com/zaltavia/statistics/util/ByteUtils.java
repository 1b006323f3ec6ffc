/*
 * Builds the big-endian integer fields and length-prefixed string fields of the upload format from
 * plain Java values.
 */
package com.zaltavia.statistics.util;

import java.nio.charset.Charset;

/**
 * Big-endian packing for the upload format.
 */
public class ByteUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The low byteCount bytes of value, most significant first.
     */
    public static byte[] intToBytes(int value, int byteCount) {
        byte[] bytes = new byte[byteCount];
        // Fills the array from the last index backwards, taking the low byte each time. With value
        // 0x01020304 and byteCount 2 the result is {0x03, 0x04}; a byteCount over 4 leaves leading
        // zero bytes.
        for (int i = byteCount - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    /**
     * A 2-byte length followed by the UTF-8 bytes of value; null is written as empty.
     */
    public static byte[] stringToBytes(String value) {
        byte[] text = (value == null ? "" : value).getBytes(UTF_8);
        // The 2-byte prefix counts UTF-8 bytes, not characters: "é" gives {0x00, 0x02, 0xC3,
        // 0xA9}.
        byte[] bytes = new byte[text.length + 2];
        System.arraycopy(intToBytes(text.length, 2), 0, bytes, 0, 2);
        System.arraycopy(text, 0, bytes, 2, text.length);
        return bytes;
    }
}
