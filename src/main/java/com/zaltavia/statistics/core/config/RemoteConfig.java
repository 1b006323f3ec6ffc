/*
 * Plain value object. Its fields are package-private, so ConfigParser in the same package fills a
 * fresh instance directly, while other packages only read through getters. The defaults match the
 * sample in ConfigParser's comment: 5*1024*1024 is 5242880, 5*1024 is 5120, 50*1024 is 51200, and
 * 300 seconds is five minutes.
 */
package com.zaltavia.statistics.core.config;

/**
 * Upload limits from the statistics server, with the defaults used until a sync brings others.
 * Sizes are bytes of the payload before compression.
 */
public class RemoteConfig {
    /** Version of this config; the server sees it in the sync request. */
    int version = 0;
    /** Smallest batch sent on Wi-Fi (the first upload ever goes out regardless). */
    int wifiMin = 0;
    /** Largest batch sent on Wi-Fi. */
    int wifiMax = 5 * 1024 * 1024;
    /** Smallest batch sent on a mobile network. */
    int gprsMin = 5 * 1024;
    /** Bytes that may be sent on a mobile network per day. */
    int gprsMax = 50 * 1024;
    /** Most app_event rows in one upload. */
    int uploadLimit = 500;
    /** Seconds the oldest custom event may wait before an upload is scheduled. */
    long eventTimeout = 300;

    /**
     * SdkConfig.requestSync passes this value to ConfigSyncJob.
     */
    public int getVersion() {
        return version;
    }

    public int getWifiMin() {
        return wifiMin;
    }

    public int getWifiMax() {
        return wifiMax;
    }

    public int getGprsMin() {
        return gprsMin;
    }

    public int getGprsMax() {
        return gprsMax;
    }

    public int getUploadLimit() {
        return uploadLimit;
    }

    public long getEventTimeout() {
        return eventTimeout;
    }

    /**
     * Used when SdkConfig logs the config it keeps after a failed sync.
     */
    @Override
    public String toString() {
        return "version=" + version + " wifi_min=" + wifiMin + " wifi_max=" + wifiMax + " gprs_min=" + gprsMin
                + " gprs_max=" + gprsMax + " upload_limit=" + uploadLimit + " event_timeout=" + eventTimeout;
    }
}
