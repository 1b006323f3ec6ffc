/*
 * Gzips a byte array entirely in memory and returns the complete compressed stream.
 */
package com.zaltavia.statistics.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP compression of the upload payload.
 */
public class CompressUtils {

    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // close() writes the gzip trailer; reading the buffer before it would return truncated
            // data.
            gzip.close();
        } catch (IOException e) {
            // Writing to a memory buffer gives no real I/O failure, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
