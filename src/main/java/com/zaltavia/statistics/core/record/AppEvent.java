/*
 * Holds a custom event from the app's API and turns it into an EventSource row: key becomes the
 * event name, value the label, attributes the JSON params and timestamp the time.
 */
package com.zaltavia.statistics.core.record;

import android.content.Context;

import com.zaltavia.statistics.exception.SessionNotFoundException;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.SessionUtils;

import java.util.Map;

/**
 * A custom event as the app reports it: id, label, extra key-value pairs and wall-clock time.
 */
public class AppEvent {
    private String key;
    private String value;
    private Map<String, Object> attributes;
    private long timestamp;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The record to store. It belongs to the newest session row, or to none ("") while there is
     * no session yet.
     */
    public EventSource createEventSource(Context context) {
        EventSource source = new EventSource();
        source.setEventName(key);
        // A null value ends up as an empty label, because setLabel maps null to "".
        source.setLabel(value);
        source.setParams(CommonUtils.mapToJson(attributes));
        // The timestamp is stored as given, and the time column holds wall-clock milliseconds, so
        // callers must pass milliseconds, not seconds.
        source.setTime(timestamp);
        try {
            source.setSessionId(SessionUtils.getLastSession(context).getSessionId());
        } catch (SessionNotFoundException e) {
            // AppEventJob starts a session and sets its id
        }
        return source;
    }
}
