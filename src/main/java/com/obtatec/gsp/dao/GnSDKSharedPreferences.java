/*
 * Lazily created singleton over one private SharedPreferences file that stores the last
 * present-event timestamp and whether an event was present.
 */
package com.obtatec.gsp.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK保存在本地的数据
 */
public class GnSDKSharedPreferences {
    private static final String NAME = "gn_sdk_preferences";
    private static final String KEY_PRESENT_EVENT_TIMESTAMP = "present_event_timestamp";
    private static final String KEY_HAS_PRESENT_EVENT = "has_present_event";
    private static GnSDKSharedPreferences sGnSDKSharedPreferences;
    private final SharedPreferences mSharedPreferences;

    private GnSDKSharedPreferences(Context context) {
        // The application context is used so the singleton never keeps an activity passed to
        // getInstance alive.
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context matters; later calls ignore their argument.
     */
    public static synchronized GnSDKSharedPreferences getInstance(Context context) {
        if (sGnSDKSharedPreferences == null) {
            sGnSDKSharedPreferences = new GnSDKSharedPreferences(context);
        }
        return sGnSDKSharedPreferences;
    }

    /**
     * 上次查询赠送事件时返回的时间戳，没有时为""
     */
    public String getPresentEeventTimestamp() {
        return mSharedPreferences.getString(KEY_PRESENT_EVENT_TIMESTAMP, "");
    }

    /**
     * 保存赠送事件的时间戳和是否有赠送事件
     */
    public void setPresentEevent(String timestamp, boolean hasPresentEvent) {
        // Both keys go in one edit, so they are written together; commit() writes synchronously
        // and its boolean result is ignored.
        mSharedPreferences.edit().putString(KEY_PRESENT_EVENT_TIMESTAMP, timestamp)
                .putBoolean(KEY_HAS_PRESENT_EVENT, hasPresentEvent).commit();
    }
}
