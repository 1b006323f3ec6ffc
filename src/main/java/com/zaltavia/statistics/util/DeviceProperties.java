/*
 * Reads Android system properties into static constants when the class first loads, with defaults
 * for properties that are not set. It derives the vendor, dual-SIM and device-key values from
 * those reads. Static fields initialize in textual order, so deviceKey relies on brand and model
 * being declared above it. isDualSim takes a single reading at load, while the two
 * operator-numeric methods read the live property on every call.
 */
package com.zaltavia.statistics.util;

import android.os.SystemProperties;

/**
 * All fields are read once when the class loads, so later property changes are not seen.
 */
public class DeviceProperties {
    public static final String brand = getProperty("ro.product.brand", "AcmePhone");
    public static final String model = getProperty("ro.product.model", "Phone");
    
    public static final String extModel = getProperty("ro.gn.extmodel", "Phone");
    
    public static final String vendorVersionNumber = getProperty("ro.gn.gnznvernumber", "");
    public static final String vendorRomVersion = getRomVersion("");

    /**
     * Compared ignoring case, so any capitalization of the manufacturer value matches.
     */
    public static final boolean isVendorDevice = getProperty("ro.product.manufacturer", "").equalsIgnoreCase("ACMEPHONE");

    public static final boolean isGeminiSupported = getProperty("ro.mediatek.gemini_support", "").equals("true");
    /**
     * True when the operator property holds more than one value separated by commas.
     */
    public static final boolean isDualSim = getOperatorNumeric("").contains(",");

    /**
     * brand and model are joined with a fixed separator before hashing, so the key changes if
     * either property changes.
     */
    public static final String deviceKey = Md5Utils.md5(brand + "\uffe5" + model);

    /**
     * Every read goes through here; the given default is returned when the property is not set.
     */
    private static String getProperty(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }
    
    private static String getRomVersion(String defaultValue) {
         return getProperty("ro.gn.gnromvernumber", defaultValue);
    }

    /**
     * Read live on every call, which is how CommonUtils.saveSessionInfo picks up operator changes
     * that the static fields would miss.
     */
    public static String getOperatorNumeric(String defaultValue) {
        return getProperty("gsm.operator.numeric", defaultValue);
    }

    /**
     * Same as above, for the second slot's property.
     */
    public static String getOperatorNumeric2(String defaultValue) {
        return getProperty("gsm.operator.numeric.2", defaultValue);
    }
}
