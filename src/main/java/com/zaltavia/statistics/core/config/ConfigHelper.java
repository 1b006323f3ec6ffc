/*
 * Lazily creates one process-wide instance whose volatile flag gates both lookups. Until
 * setImprovementEnabled(true) is called, both return the empty string without querying cell or
 * Wi-Fi state. The context passed to getInstance is not kept.
 */
package com.zaltavia.statistics.core.config;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zaltavia.statistics.util.CommonUtils;

/**
 * Gives the location-like values stored with each record: the serving cell and the BSSID of the
 * connected Wi-Fi access point. Both stay empty until the app allows collecting them through
 * ZaltaViaAgent.setLocationEnabled.
 */
public class ConfigHelper {
    private static ConfigHelper instance;

    /**
     * Volatile, so a change made on one thread is seen by collectors running on others.
     */
    private volatile boolean improvementEnabled = false;

    private ConfigHelper() {
    }

    public static synchronized ConfigHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigHelper();
        }
        return instance;
    }

    public void setImprovementEnabled(boolean enabled) {
        improvementEnabled = enabled;
    }

    /**
     * The cell last reported to CommonUtils' tracking, as "mccmnc,lac,cid".
     */
    public String getBaseStationInfo() {
        return improvementEnabled ? CommonUtils.getCellLocation() : "";
    }

    public static String getWifiHotSpotMac(Context context) {
        if (!getInstance(context).improvementEnabled) {
            return "";
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            String bssid = info == null ? null : info.getBSSID();
            return bssid == null ? "" : bssid;
        } catch (Exception e) {
            return "";
        }
    }
}
