/*
 * Reads the host app's manifest meta-data and package version. Every failure or absent value
 * becomes an empty string, so callers test for emptiness rather than catching exceptions.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Values of the host app read from its manifest. The ids are taken from
 * &lt;meta-data android:name="ZALTAVIA_APP_ID"/"ZALTAVIA_CHANNEL_ID"&gt; when init is not given them.
 */
public class AppInfo {

    public static String getAppId(Context context) {
        return getMetaData(context, "ZALTAVIA_APP_ID");
    }

    public static String getChannelId(Context context) {
        return getMetaData(context, "ZALTAVIA_CHANNEL_ID");
    }

    /**
     * The app's version name, or "" when it has none.
     */
    public static String getBuildChannel(Context context) {
        try {
            // Any lookup failure, such as the package not being found, falls to the catch and
            // gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private static String getMetaData(Context context, String key) {
        try {
            // Reads the application's manifest meta-data, whose Bundle is null when the manifest
            // declares none.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Non-string values are printed, so an integer meta-data value 12345 comes back as
            // "12345". An absent key gives "", the same as a failure.
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }
}
