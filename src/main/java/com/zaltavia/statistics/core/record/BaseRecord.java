/*
 * Base for statistic records: it holds network type, app version, Wi-Fi hotspot and base-station
 * fields and shares them through ContentValues, cursors and a binary form. toBytes writes a 4-byte
 * time header, then the subclass's fields, then a text block with a 2-byte length prefix, which
 * the subclass fills through appendColumns. appendTableSchema supplies the shared column
 * definitions that end a CREATE TABLE statement.
 */
package com.zaltavia.statistics.core.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.util.ByteUtils;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.CursorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class BaseRecord {
    /**
     * Declared as Object, so StringBuilder.append uses its toString, giving " TEXT,".
     */
    private final static Object textType = " TEXT,";
    /**
     * Default kept whenever no non-empty network type is set.
     */
    private String networkType = "**";
    private String appVersion = "";
    protected long time;
    private String name = "";
    private String wifiHotSpotMac = "";
    private String baseStationInfo = "";

    protected BaseRecord(String name) {
        this.name = name;
        this.appVersion = StatisticsManager.getBuildChannel();
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        // Each setter here ignores empty input, so fromCursor with a blank column leaves the
        // default in place.
        if (CommonUtils.isEmpty(appVersion)) {
            return;
        }

        this.appVersion = appVersion;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        if (CommonUtils.isEmpty(networkType)) {
            return;
        }

        this.networkType = networkType;
    }

    public String getWifiHotSpotMac() {
        return wifiHotSpotMac;
    }

    public void setWifiHotSpotMac(String wifiHotSpotMac) {
        if (CommonUtils.isEmpty(wifiHotSpotMac)) {
            return;
        }

        this.wifiHotSpotMac = wifiHotSpotMac;
    }

    public String getBaseStationInfo() {
        return baseStationInfo;
    }

    public void setBaseStationInfo(String baseStationInfo) {
        if (CommonUtils.isEmpty(baseStationInfo)) {
            return;
        }

        this.baseStationInfo = baseStationInfo;
    }

    @Override
    public String toString() {
        return toContentValues().toString();
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("network_type", networkType);
        cv.put("app_version", appVersion);
        cv.put("wifi_hot_spot_mac", wifiHotSpotMac);
        cv.put("base_station_info", baseStationInfo);

        return cv;
    }

    /**
     * Any exception while writing yields an empty array instead of a partial record.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream outputStream = null;

        try {
            outputStream = new ByteArrayOutputStream();

            writeHeader(outputStream);

            writeFields(outputStream);

            writeTextBlock(outputStream);

            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtils.closeQuietly(outputStream);
        }

        return new byte[0];
    }

    /**
     * The prefix is the byte length of the text in the platform default charset, not its character
     * count.
     */
    private void writeTextBlock(ByteArrayOutputStream outputStream) throws IOException {
        StringBuilder textBlock = new StringBuilder();
        appendColumns(textBlock);

        byte[] textBytes = textBlock.toString().getBytes();
        int length = textBytes.length;
        byte[] textHeader = ByteUtils.intToBytes(length, 2);
        outputStream.write(textHeader);
        outputStream.write(textBytes);
    }

    protected abstract void appendColumns(StringBuilder textBlock);

    protected abstract void writeFields(ByteArrayOutputStream outputStream) throws IOException;

    protected void writeHeader(ByteArrayOutputStream outputStream) throws IOException {
        // The record time is held in milliseconds and written as a 4-byte seconds value.
        byte[] time = ByteUtils.intToBytes(CommonUtils.millisToSeconds(this.time), 4);
        outputStream.write(time);
    }

    protected static void fromCursor(Cursor cursor, BaseRecord record) {
        record.setNetworkType(CursorUtils.getStringColumn(cursor, "network_type"));
        record.setAppVersion(CursorUtils.getStringColumn(cursor, "app_version"));
        record.setBaseStationInfo(CursorUtils.getStringColumn(cursor, "base_station_info"));
        record.setWifiHotSpotMac(CursorUtils.getStringColumn(cursor, "wifi_hot_spot_mac"));
    }

    /**
     * Closes the statement with ");", so the caller must append these columns last.
     */
    public final static void appendTableSchema(StringBuilder sql) {
        sql.append("app_version");
        sql.append(" TEXT NOT NULL,");

        sql.append("network_type");
        sql.append(" TEXT NOT NULL,");


        sql.append("wifi_hot_spot_mac");
        sql.append(textType);
        sql.append("base_station_info");
        sql.append(" TEXT ");
        sql.append(");");
    }
}
