package com.zaltavia.statistics.util;

/**
 * Build-time switches of the SDK.
 */
public class SystemConfig {
    /**
     * Whether uploads also ask the device's user-improvement setting. Off, so that path stays
     * unused.
     */
    public static final boolean checkUserImprovement = false;
}
