/*
 * Writes the batch header that comes before the sub-packages. buildHeader emits the fields in the
 * fixed order of the layout, and build serialises HeaderInfo separately as the optional public
 * info. The flag passed to buildHeader has to match whether that public info is actually placed in
 * front. getHeaderLength lets a caller reserve the header's space before the sub-package count is
 * known.
 */
package com.zaltavia.statistics.core.header;

import android.content.Context;

import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.util.ByteUtils;
import com.zaltavia.statistics.util.CommonUtils;

import java.io.ByteArrayOutputStream;

/**
 * Builds the front of an upload payload. Integers are big-endian; a string is a 2-byte length
 * followed by that many UTF-8 bytes. The payload, before GZIP and Base64 (NO_WRAP), is
 * <pre>
 * public info   only when the URL says d=1: a string holding HeaderInfo as a JSON object
 * batch header  1-byte format version (1), 1-byte public-info flag (1 present, 0 absent),
 *               4-byte creation time in seconds, string app id, string channel id,
 *               string SDK version, string IMEI, 2-byte sub-package count
 * sub-packages  as described in EventSubPackage
 * </pre>
 */
public class HeaderBuilder {
    private static final int FORMAT_VERSION = 1;

    public static int getHeaderLength(Context context, boolean withPublicInfo) {
        // The count is always 2 bytes and the time always 4, so a header built with 0 has the same
        // length as the final one while the identity strings stay the same; an 8-byte app id,
        // 4-byte channel, 5-byte SDK version and 15-byte IMEI give 6 + 10 + 6 + 7 + 17 + 2 = 48
        // bytes.
        return buildHeader(context, withPublicInfo, 0).length;
    }

    public static byte[] buildHeader(Context context, boolean withPublicInfo, int subPackageCount) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(FORMAT_VERSION);
        // This is only the flag byte; the public info bytes come from build and are never written
        // by this method.
        out.write(withPublicInfo ? 1 : 0);
        byte[][] parts = {
                ByteUtils.intToBytes(CommonUtils.millisToSeconds(System.currentTimeMillis()), 4),
                ByteUtils.stringToBytes(StatisticsManager.getAppId()),
                ByteUtils.stringToBytes(StatisticsManager.getChannelId()),
                ByteUtils.stringToBytes(StatisticsManager.getSdkVersion()),
                ByteUtils.stringToBytes(CommonUtils.getImei()),
                ByteUtils.intToBytes(subPackageCount, 2)};
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * The public info: a snapshot of the app and device identity.
     */
    public static byte[] build(Context context) {
        return ByteUtils.stringToBytes(new HeaderInfo(context).toString());
    }
}
