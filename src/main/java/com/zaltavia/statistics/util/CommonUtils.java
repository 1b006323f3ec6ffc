/*
 * Holds small helpers (null and empty checks, time and unit conversions, user-agent text, stack
 * traces) together with process-wide device values that other SDK code reads without a Context.
 * initSdkInfo reads the IMEI and the test switch. The is*Stale methods compare a yyyyMMdd day
 * string with the day each value was last saved, so callers know when to re-read through
 * saveCredentials or saveSessionInfo. startTracking registers a cell listener whose callback
 * writes cellLocation, getCellLocation reads it, and stopTracking unregisters the listener. The
 * cached values are volatile fields that are replaced whole, so readers on other threads see the
 * latest assignment.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.core.config.ConfigHelper;
import com.zaltavia.statistics.core.record.BaseRecord;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers shared by the SDK, and the process-wide values it caches: the IMEI and the operator
 * numerics, each re-read once a day before an upload, and the serving cell while tracking runs.
 */
public class CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();
    /**
     * A file of this name at the root of external storage switches the SDK to the test server.
     */
    private static final String TEST_MARKER_FILE = ".zaltavia_statistics_test";
    private static final String SECRET_KEY = "zaltavia_statistics";

    /**
     * Set by initSdkInfo; false until then.
     */
    private static volatile boolean testEnvironment = false;
    private static volatile String imei = "";
    /**
     * Day, as yyyyMMdd, of the last saveCredentials. It is "" before the first call, so
     * isCredentialStale reports stale for any day until then.
     */
    private static volatile String credentialsDay = "";
    /**
     * Replaced as a whole new array by saveSessionInfo, so a reader never sees one slot from an
     * old read and the other from a new one.
     */
    private static volatile String[] operatorNumerics = {"", ""};
    /**
     * Day, as yyyyMMdd, of the last saveSessionInfo. It is "" before the first call, so
     * isSessionStale reports stale until then.
     */
    private static volatile String sessionInfoDay = "";
    /**
     * Written from the listener callback and read by getCellLocation; volatile so the latest value
     * is seen across threads.
     */
    private static volatile String cellLocation = "";
    /**
     * The registered listener, or null. It is read and written only inside the synchronized start
     * and stop methods, so stopTracking unregisters the same instance that was registered.
     */
    private static PhoneStateListener cellListener;

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * Closes each non-null argument, ignoring failures.
     */
    public static void closeQuietly(Closeable... closeables) {
        // Only IOException is swallowed. A RuntimeException from one close stops the loop and
        // leaves the later arguments open.
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }

    public static boolean isHeaderEmpty(Header header) {
        // True for a missing header and for one whose value is null or empty.
        return header == null || isEmpty(header.getValue());
    }

    public static boolean shouldSkip(Message msg) {
        return msg == null;
    }

    /**
     * Trimmed, with null as "".
     */
    public static String normalize(String value) {
        return value == null ? "" : value.trim();
    }

    public static void initSdkInfo(Context context) {
        saveCredentials(context);
        // Reads the IMEI first, then sets the test switch. The switch is true only when external
        // storage is mounted and the marker file exists, and it is decided here once, not
        // rechecked.
        testEnvironment = StorageUtils.isSdCardMounted()
                && new File(StorageUtils.getSdCardPath() + TEST_MARKER_FILE).exists();
    }

    /**
     * Follows the serving cell for getCellLocation. Without location permission nothing is
     * followed and the cell stays "".
     */
    public static synchronized void startTracking(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            PhoneStateListener listener = new PhoneStateListener() {
                @Override
                public void onCellLocationChanged(CellLocation location) {
                    // Only GSM cell data is recorded; other cell types leave the previous value in
                    // place.
                    if (location instanceof GsmCellLocation) {
                        GsmCellLocation cell = (GsmCellLocation) location;
                        // Example: operator "12345", LAC 4096 and cid 123 give "12345,4096,123".
                        cellLocation = tm.getNetworkOperator() + "," + cell.getLac() + "," + cell.getCid();
                    }
                }
            };
            // If registration throws, the catch leaves cellListener unchanged, so a later
            // stopTracking has nothing new to remove.
            tm.listen(listener, PhoneStateListener.LISTEN_CELL_LOCATION);
            // Stored only after listen returns, so stopTracking never unregisters a listener that
            // was not registered.
            cellListener = listener;
        } catch (Exception e) {
            Logger.debug(TAG, Logger.methodPrefix("startTracking") + e.toString());
        }
    }

    public static synchronized void stopTracking(Context context) {
        if (cellListener == null) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE stops every event for this listener. Clearing the field afterwards turns a
        // second stop into a no-op.
        tm.listen(cellListener, PhoneStateListener.LISTEN_NONE);
        cellListener = null;
    }

    /**
     * The last serving cell seen by tracking, as "mccmnc,lac,cid", or "".
     */
    public static String getCellLocation() {
        return cellLocation;
    }

    /**
     * Sets the network and location columns of a record; its app version keeps the build channel.
     */
    public static void fillRecordInfo(BaseRecord record, Context context) {
        // Each value is read fresh at call time. The base-station text comes from ConfigHelper,
        // not from getCellLocation.
        record.setNetworkType(DeviceInfo.getNetworkType(context));
        record.setBaseStationInfo(ConfigHelper.getInstance(context).getBaseStationInfo());
        record.setWifiHotSpotMac(ConfigHelper.getWifiHotSpotMac(context));
    }

    public static String formatTime(long millis) {
        // Formats in the device's default time zone. A new formatter per call means concurrent
        // callers never share a SimpleDateFormat.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * The map as a JSON object, or "" for null.
     */
    public static String mapToJson(Map<String, Object> map) {
        return map == null ? "" : new JSONObject(map).toString();
    }

    public static int millisToSeconds(long millis) {
        // Integer division truncates: 1999 ms gives 1 second.
        return (int) (millis / 1000);
    }

    public static long nanosToMillis(long nanos) {
        return nanos / 1000000L;
    }

    /**
     * A nanoTime difference as a duration in milliseconds.
     */
    public static int nanosToDuration(long nanos) {
        // The int cast holds durations up to about 24.8 days (2^31 - 1 ms); for example,
        // 1500000000 ns becomes 1500.
        return (int) nanosToMillis(nanos);
    }

    /**
     * In milliseconds.
     */
    public static long getDefaultSessionInterval() {
        return 30000L;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long toNonNegative(long value) {
        // Clamps negative differences, such as an end time before its start, to 0.
        return Math.max(0, value);
    }

    /**
     * Whether a wall-clock time in milliseconds falls on the current local day.
     */
    public static boolean isToday(long millis) {
        // Both sides are formatted as yyyyMMdd in the default time zone. A time one minute before
        // local midnight therefore stops counting as today once midnight passes.
        return today().equals(formatDay(millis));
    }

    /**
     * The current local day as "yyyyMMdd".
     */
    public static String today() {
        return formatDay(System.currentTimeMillis());
    }

    private static String formatDay(long millis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(millis));
    }

    /**
     * The printed stack trace, or "" for null.
     */
    public static String stackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static String getSecretKey() {
        return SECRET_KEY;
    }

    /**
     * The IMEI read by the last saveCredentials, "" when it cannot be read.
     */
    public static String getImei() {
        return imei;
    }

    public static boolean isTestEnvironment() {
        return testEnvironment;
    }

    public static String buildUserAgent() {
        return "ZaltaViaAgent/" + StatisticsManager.getSdkVersion() + " (Android " + Build.VERSION.RELEASE
                + "; " + Build.MODEL + ")";
    }

    /**
     * The given user agent, or a plain one when it is empty or not printable ASCII.
     */
    public static String getUserAgent(String userAgent) {
        String fallback = "ZaltaViaAgent/" + StatisticsManager.getSdkVersion();
        // The whole string falls back on the first character outside space (0x20) to tilde (0x7e).
        // A tab or a non-ASCII letter in the model name triggers it.
        if (isEmpty(userAgent)) {
            return fallback;
        }
        for (int i = 0; i < userAgent.length(); i++) {
            char c = userAgent.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                return fallback;
            }
        }
        return userAgent;
    }

    public static boolean isCredentialStale(String today) {
        // today is the caller's yyyyMMdd string, normally from today(). It must be non-null
        // because equals is called on it.
        return !today.equals(credentialsDay);
    }

    /**
     * Re-reads the IMEI and remembers the day.
     */
    public static void saveCredentials(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // normalize turns a null device id into "" and trims whitespace.
            deviceId = normalize(tm.getDeviceId());
        } catch (Exception e) {
            Logger.debug(TAG, Logger.methodPrefix("saveCredentials") + e.toString());
        }
        // Both fields are set even after a failure, so an unreadable IMEI stays "" and is not
        // re-read until the day changes.
        imei = deviceId;
        credentialsDay = today();
    }

    public static boolean isSessionStale(String today) {
        return !today.equals(sessionInfoDay);
    }

    /**
     * Re-reads the operator numerics of both SIM slots and remembers the day.
     */
    public static void saveSessionInfo(Context context) {
        // Both slots read the live properties at call time with "" as the default, unlike the
        // DeviceProperties fields, which are fixed when that class loads.
        operatorNumerics = new String[]{DeviceProperties.getOperatorNumeric(""), DeviceProperties.getOperatorNumeric2("")};
        sessionInfoDay = today();
    }

    /**
     * The operator numerics read by the last saveSessionInfo: slot 1, then slot 2.
     */
    public static String[] getOperatorNumerics() {
        // Returns the shared array itself, so callers must not write into it.
        return operatorNumerics;
    }
}
