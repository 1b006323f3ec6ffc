/*
 * Groups records by network type, app version, Wi-Fi hotspot and base station; RecordBatch passes
 * this key to EventSubPackage to name the sub-package a record joins, so records sharing all four
 * values end up in one sub-package.
 */
package com.zaltavia.statistics.core.record;

public class RecordKey {
    private String networkType;
    private String appVersion;

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getWifiHotSpotMac() {
        return wifiHotSpotMac;
    }

    public void setWifiHotSpotMac(String wifiHotSpotMac) {
        this.wifiHotSpotMac = wifiHotSpotMac;
    }

    public String getBaseStationInfo() {
        return baseStationInfo;
    }

    public void setBaseStationInfo(String baseStationInfo) {
        this.baseStationInfo = baseStationInfo;
    }

    private String wifiHotSpotMac = "";
    private String baseStationInfo = "";

    /**
     * Copies the four values directly from the record's getters; no value is checked or converted.
     */
    public static RecordKey fromRecord(BaseRecord record) {

        RecordKey key = new RecordKey();
        key.setNetworkType(record.getNetworkType());
        key.setAppVersion(record.getAppVersion());
        key.setWifiHotSpotMac(record.getWifiHotSpotMac());
        key.setBaseStationInfo(record.getBaseStationInfo());

        return key;
    }
}
