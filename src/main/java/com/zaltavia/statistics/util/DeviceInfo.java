/*
 * Classifies the current active network through ConnectivityManager, querying it afresh on every
 * call so the results follow connectivity changes. Any failure to reach the service counts as no
 * network.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network.
 */
public class DeviceInfo {

    /**
     * "wifi", the mobile network's subtype name (such as "LTE"), or "**" when unknown.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected, such as one still connecting, is treated the
        // same as none.
        if (info == null || !info.isConnected()) {
            return "**";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any connected type other than wifi reports its subtype name, and an empty name gives
        // "**".
        String subtype = info.getSubtypeName();
        return CommonUtils.isEmpty(subtype) ? "**" : subtype;
    }

    public static boolean isWifi(Context context) {
        return isConnectedType(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isGprs(Context context) {
        // Matches any TYPE_MOBILE connection, whatever its subtype.
        return isConnectedType(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static boolean isNetworkInvalid(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // True both when there is no active network and when the active one is not connected, the
        // exact inverse of being connected.
        return info == null || !info.isConnected();
    }

    private static boolean isConnectedType(Context context, int type) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == type;
    }

    /**
     * Null when there is no active network or it cannot be read.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
