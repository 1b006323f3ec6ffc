/*
 * Maps one app_event row between ContentValues, a Cursor row and the record bytes. AppEvent fills
 * a record through the setters before it is stored, and fromCursor rebuilds it for upload. Type 3
 * has no integers, so everything after the tag travels in the text.
 */
package com.zaltavia.statistics.core.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.util.CursorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A row of the "app_event" table: a custom event or a page event. Uploaded with type tag 3, no
 * integers, and the texts session id, event name, label and params (a JSON object, or empty).
 */
public class EventSource extends BaseRecord {
    /**
     * All texts default to empty, but only setLabel maps null to empty; the other setters store
     * exactly what they are given.
     */
    private String sessionId = "";
    private String eventName = "";
    private String label = "";
    private String params = "";

    public EventSource() {
        super("app_event");
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * A null label is stored as empty.
     */
    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        cv.put("session_id", sessionId);
        cv.put("event_name", eventName);
        cv.put("label", label);
        cv.put("params", params);
        cv.put("time", time);
        return cv;
    }

    public static EventSource fromCursor(Cursor cursor) {
        EventSource source = new EventSource();
        BaseRecord.fromCursor(cursor, source);
        source.sessionId = CursorUtils.getStringColumn(cursor, "session_id");
        source.eventName = CursorUtils.getStringColumn(cursor, "event_name");
        source.label = CursorUtils.getStringColumn(cursor, "label");
        source.params = CursorUtils.getStringColumn(cursor, "params");
        // The column names must match toContentValues and the app_event schema in DataStore.
        source.time = CursorUtils.getLongColumn(cursor, "time");
        return source;
    }

    @Override
    protected void appendColumns(StringBuilder textBlock) {
        // The four texts go out in the order session id, event name, label, params; this order is
        // part of the upload format.
        textBlock.append(sessionId).append(EventSubPackage.TEXT_SEPARATOR).append(eventName)
                .append(EventSubPackage.TEXT_SEPARATOR).append(label)
                .append(EventSubPackage.TEXT_SEPARATOR).append(params);
    }

    @Override
    protected void writeFields(ByteArrayOutputStream outputStream) throws IOException {
        // Only the tag is written, because type 3 has no integer fields, so the text length
        // follows right after it.
        outputStream.write(3);
    }
}
