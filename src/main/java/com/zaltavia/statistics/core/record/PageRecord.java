/*
 * A page-view record that round-trips through JSON for local storage and converts to a "newPage"
 * report event. Setters ignore empty strings and durations under 1000, so defaults survive partial
 * input. The reported duration is given in whole seconds with a minimum of 1.
 */
package com.zaltavia.statistics.core.record;

import android.content.Context;

import com.zaltavia.statistics.core.config.ConfigHelper;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageRecord {
    private String name = "";
    private String sessionId = "";
    private long startTime;
    private long duration = 0;
    private String activity = "";

    public PageRecord() {
        // Defaults to the wall-clock time at creation; fromJson overwrites it with the stored
        // value.
        startTime = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (CommonUtils.isEmpty(name)) {
            return;
        }
        this.name = name;
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setDuration(long duration) {
        // Values under 1000 are dropped and the previous duration is kept; a fresh record
        // therefore keeps 0.
        if (duration < 1000) {
            return;
        }
        this.duration = duration;
    }

    public void setSessionId(String sessionId) {
        if (CommonUtils.isEmpty(sessionId)) {
            return;
        }

        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setActivity(String activity) {
        if (CommonUtils.isEmpty(activity)) {
            return;
        }

        this.activity = activity;
    }

    public String getActivity() {
        return activity;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("start_time", startTime);
            json.put("activity", activity);
            json.put("session_id", sessionId);
            json.put("duration", duration);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Returns null for empty input or when any key is missing or malformed. A stored duration
     * below 1000 reads back as 0.
     */
    public static PageRecord fromJson(String json) {
        if (CommonUtils.isEmpty(json)) {
            return null;
        }

        PageRecord pe = new PageRecord();

        try {
            JSONObject je = new JSONObject(json);
            pe.setActivity(je.getString("activity"));
            pe.setName(je.getString("name"));
            pe.setStartTime(je.getLong("start_time"));
            pe.setSessionId(je.getString("session_id"));
            pe.setDuration(je.getLong("duration"));
        } catch (JSONException e) {
            e.printStackTrace();
            pe = null;
        }

        return pe;
    }

    public EventSource toReportPacket(Context context) {
        EventSource pack = new EventSource();
        pack.setEventName("newPage");
        pack.setTime(startTime);
        pack.setSessionId(sessionId);

        Map<String, Object> params = new HashMap<>();
        params.put("activity", activity);
        params.put("name", name);
        params.put("start_time", CommonUtils.formatTime(startTime));
        // The duration goes out in seconds, while start_time goes out as a formatted string.
        params.put("duration", clampDuration(duration));

        pack.setParams(CommonUtils.mapToJson(params));
        pack.setNetworkType(DeviceInfo.getNetworkType(context));
        pack.setBaseStationInfo(ConfigHelper.getInstance(context).getBaseStationInfo());
        pack.setWifiHotSpotMac(ConfigHelper.getWifiHotSpotMac(context));

        return pack;
    }

    private long clampDuration(long duration) {
        // Example: a duration left at 0 converts to 0 seconds and is reported as 1.
        long sizeBySeconds = CommonUtils.millisToSeconds(this.duration);

        if (sizeBySeconds == 0) {
            sizeBySeconds = 1;
        }
        return sizeBySeconds;
    }

    @Override
    public String toString() {
        return toJson();
    }
}
