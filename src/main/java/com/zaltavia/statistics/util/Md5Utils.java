/*
 * Hashes strings or bytes with MessageDigest and writes each digest byte as two hex digits.
 */
package com.zaltavia.statistics.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex digits.
 */
public class Md5Utils {

    /**
     * The digest of the UTF-8 bytes of text.
     */
    public static String md5(String text) {
        // The encoding is fixed to UTF-8, so the hash does not vary with the platform default
        // charset. A null text throws.
        return md5(text.getBytes(Charset.forName("UTF-8")));
    }

    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The & 0x0F masks drop sign extension: byte 0xA3 (-93) gives a high nibble of 10
                // and a low nibble of 3, so "a3". Byte 0x05 keeps its leading zero as "05".
                hex.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
