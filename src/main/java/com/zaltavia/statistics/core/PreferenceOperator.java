/*
 * Stores the SDK's persistent counters and markers in one private SharedPreferences file. These
 * are the daily bytes uploaded over mobile data, the last upload time, per-type maximum record ids
 * and read positions, the current page, the session interval and an event-session start time.
 * getInstance lazily creates one shared instance with double-checked locking on a volatile field.
 * Every write goes through a single Editor made in the constructor. Each public setter commits,
 * while batch methods such as saveMaxIds and savePositions stage several values and commit once.
 */
package com.zaltavia.statistics.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Singleton over the "zaltavia_sdk_pre" preferences. Every write goes through one shared editor, and
 * setters commit synchronously before they return.
 */
public class PreferenceOperator  {
    /**
     * volatile so the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile PreferenceOperator instance = null;
    private SharedPreferences preferences;
    /**
     * One editor is reused for all writes, so anything staged on it is saved by whichever method
     * commits next.
     */
    private SharedPreferences.Editor editor;

    private PreferenceOperator(Context context) {
        preferences = context.getSharedPreferences("zaltavia_sdk_pre", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Rechecks for null under the class lock, so two racing first callers build only one instance.
     */
    private static synchronized void createInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceOperator(context);
        }
    }

    public static PreferenceOperator getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    /**
     * The stored count only counts for the day of the last recorded upload time. On a later day it
     * reads as 0, so the total starts over each day without being cleared.
     */
    public int getUploadedBytesToday() {
        int bytes = 0;
        long lastTime = preferences.getLong("upload_by_gprs_time", 0);
        if (CommonUtils.isToday(lastTime)) {
            bytes = preferences.getInt("uploaded_bytes_today", 0);
        }
        return bytes;
    }

    /**
     * With 500 stored today and size 200 it saves 700. If the stored time is from an earlier day,
     * it saves just 200. The time is set to now on every call.
     */
    public void addUploadedSizeByGprsToday(int size) {
        int existed = getUploadedBytesToday();
        int todaySize = size + existed;
        Logger.debug("PreferenceOperator", Logger.methodPrefix("updateUploadedSizeByGprsToday") + " save gprs size = " + todaySize);
        editor.putInt("uploaded_bytes_today", todaySize);
        long currentTime = System.currentTimeMillis();
        editor.putLong("upload_by_gprs_time", currentTime);
        editor.commit();
    }

    public String getPublicInfoMd5() {
        return preferences.getString("GNKey_public_info_md5_code", "");
    }

    public void setPublicInfoMd5(String md5) {
        editor.putString("GNKey_public_info_md5_code", md5);
        editor.commit();
    }

    public long getPreviousUploadTime() {
        return preferences.getLong("time_previous_upload", 0);
    }

    public void setPreviousUploadTime(long time) {
        editor.putLong("time_previous_upload", time);
        editor.commit();
    }

    public String getLastActivityName() {
        return preferences.getString("GNKey_last_activity_name", "");
    }

    public void setLastActivityName(String activityName) {
        editor.putString("GNKey_last_activity_name", activityName);
        editor.commit();
    }

    public void saveMaxIds(Map<String, String> maxIds) {
        Iterator<Entry<String, String>> iterator = maxIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> next = iterator.next();
            saveMaxId(next.getKey(), next.getValue());
        }
        editor.commit();
    }

    /**
     * -1 is what getMaxId returns for an unset id, so it is never written; an entry of -1 leaves
     * any stored id unchanged.
     */
    private void saveMaxId(String typeName, String maxId) {
        if ("-1".equals(maxId)) {
            return;
        }
        editor.putString(getMaxIdKey(typeName), maxId);
    }

    private String getPositionKey(String typeName) {
        return "zaltavia_key_position_" + typeName;
    }

    /**
     * Fallback order used when no position was saved: session 0, app_event 1, activity 2, and
     * error_report or any other type 3.
     */
    private int getDefaultPosition(String typeName) {
        int position = 3;
        if ("session".equals(typeName)) {
            position = 0;
        } else if ("app_event".equals(typeName)) {
            position = 1;
        } else if ("error_report".equals(typeName)) {
            position = 3;
        } else if ("activity".equals(typeName)) {
            position = 2;
        }
        return position;
    }

    public int getPosition(String typeName) {
        return preferences.getInt(getPositionKey(typeName), getDefaultPosition(typeName));
    }

    public void savePositions(HashMap<String, Integer> positions) {
        Iterator<Entry<String, Integer>> iterator = positions.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Integer> next = iterator.next();
            editor.putInt(getPositionKey(next.getKey()), next.getValue());
        }
        editor.commit();
    }

    public String getMaxId(String typeName) {
        return preferences.getString(getMaxIdKey(typeName), "-1");
    }

    public void removeMaxId(String typeName) {
        editor.remove(getMaxIdKey(typeName));
        editor.commit();
    }

    /**
     * Puts the stored max id of each of the four record types into the map, with -1 where none is
     * stored.
     */
    public void fillMaxIds(Map<String, String> maxIds) {
        maxIds.put("activity", getMaxId("activity"));
        maxIds.put("session", getMaxId("session"));
        maxIds.put("app_event", getMaxId("app_event"));
        maxIds.put("error_report", getMaxId("error_report"));
    }

    private String getMaxIdKey(String typeName) {
        return "max_id_gotten_" + typeName;
    }

    public String getCurrentPageInfo() {
        return preferences.getString("zaltavia_key_current_page_info", "");
    }

    public void setCurrentPageInfo(String value) {
        editor.putString("zaltavia_key_current_page_info", value);
        editor.commit();
    }

    public void setSessionIntervalTime(long value) {
        editor.putLong("zaltavia_key_session_interval_time", value);
        editor.commit();
    }

    public long getSessionIntervalTime() {
        // Returns 30000 until setSessionIntervalTime has stored a value; StatisticsManager reads
        // this during init.
        return preferences.getLong("zaltavia_key_session_interval_time",
                30000L);
    }

    public long getEventSessionStartTime() {
        return preferences.getLong("zaltavia_key_event_session_start_time", 0L);
    }

    public void setEventSessionStartTime(long time) {
        editor.putLong("zaltavia_key_event_session_start_time", time);
        editor.commit();
    }

    public void clearEventSessionStartTime() {
        editor.remove("zaltavia_key_event_session_start_time");
        editor.commit();
    }

}
