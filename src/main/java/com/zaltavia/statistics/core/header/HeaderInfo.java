/*
 * Collects the app identity from StatisticsManager, the package name, device facts from
 * DeviceProperties and the SIM operator numerics, then renders them as one JSON string that
 * HeaderBuilder.build wraps as the public info.
 */
package com.zaltavia.statistics.core.header;

import android.content.Context;
import android.os.Build;

import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.DeviceProperties;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app and device identity sent as the public info of an upload. toString gives it as a JSON
 * object with its keys in a fixed order, so its MD5 changes only when a value does.
 */
public class HeaderInfo {
    /**
     * A LinkedHashMap keeps the keys in the order of the puts below, so reordering those puts
     * changes the string, and so its MD5, even when no value changes.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public HeaderInfo(Context context) {
        values.put("app_id", StatisticsManager.getAppId());
        values.put("channel_id", StatisticsManager.getChannelId());
        values.put("app_version", StatisticsManager.getBuildChannel());
        values.put("sdk_version", StatisticsManager.getSdkVersion());
        values.put("package", context.getPackageName());
        values.put("imei", CommonUtils.getImei());
        values.put("brand", DeviceProperties.brand);
        values.put("model", DeviceProperties.model);
        values.put("ext_model", DeviceProperties.extModel);
        values.put("vendor_version", DeviceProperties.vendorVersionNumber);
        values.put("rom_version", DeviceProperties.vendorRomVersion);
        values.put("vendor_device", DeviceProperties.isVendorDevice);
        values.put("gemini_support", DeviceProperties.isGeminiSupported);
        values.put("dual_sim", DeviceProperties.isDualSim);
        values.put("device_key", DeviceProperties.deviceKey);
        // getOperatorNumerics is called once per key and must return at least two entries: index 0
        // for operator and index 1 for operator2.
        values.put("operator", CommonUtils.getOperatorNumerics()[0]);
        values.put("operator2", CommonUtils.getOperatorNumerics()[1]);
        values.put("os_release", Build.VERSION.RELEASE);
    }

    @Override
    public String toString() {
        // The values were read once in the constructor, so a later change to manager or device
        // state does not show in this object's string.
        return new JSONObject(values).toString();
    }
}
