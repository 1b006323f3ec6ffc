/*
 * Maps one activity row between three forms: ContentValues for insertion, a Cursor row read back
 * for upload, and the record bytes, where writeFields supplies the tag and integers and
 * appendColumns supplies the joined text. The column names in toContentValues and fromCursor must
 * match the activity table in DataStore. The order used in writeFields and appendColumns is part
 * of the upload format.
 */
package com.zaltavia.statistics.core.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.util.ByteUtils;
import com.zaltavia.statistics.util.CursorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A row of the "activity" table. Uploaded with type tag 2, the integers status and duration (ms),
 * and the texts session id, name and referrer page.
 */
public class ActivityEvent extends BaseRecord {
    /**
     * The texts start empty, so a field that is never set is stored and uploaded as an empty
     * string rather than null.
     */
    private String sessionId = "";
    private int status;
    private String name = "";
    private String referrerPage = "";
    private int duration;

    public ActivityEvent() {
        super("activity");
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReferrerPage(String referrerPage) {
        this.referrerPage = referrerPage;
    }

    /**
     * An activity has not ended when it is recorded, so this is 0 at first. It goes into the
     * duration column, which SessionManager then updates.
     */
    public void setEndTime(long endTime) {
        // The value is narrowed to int, so it has to fit in 32 bits; that same int is later
        // written as the 4-byte duration.
        this.duration = (int) endTime;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        cv.put("session_id", sessionId);
        cv.put("status", status);
        cv.put("name", name);
        cv.put("referrer_page", referrerPage);
        cv.put("duration", duration);
        cv.put("time", time);
        return cv;
    }

    public static ActivityEvent fromCursor(Cursor cursor) {
        ActivityEvent event = new ActivityEvent();
        BaseRecord.fromCursor(cursor, event);
        event.sessionId = CursorUtils.getStringColumn(cursor, "session_id");
        event.status = CursorUtils.getIntColumn(cursor, "status");
        event.name = CursorUtils.getStringColumn(cursor, "name");
        event.referrerPage = CursorUtils.getStringColumn(cursor, "referrer_page");
        event.duration = CursorUtils.getIntColumn(cursor, "duration");
        // time is read from the column that DataStore.createTable declares for every table.
        event.time = CursorUtils.getLongColumn(cursor, "time");
        return event;
    }

    @Override
    protected void appendColumns(StringBuilder textBlock) {
        // The order session id, name, referrer page is part of the upload format; changing it
        // changes what each column position means to the receiver.
        textBlock.append(sessionId).append(EventSubPackage.TEXT_SEPARATOR).append(name)
                .append(EventSubPackage.TEXT_SEPARATOR).append(referrerPage);
    }

    @Override
    protected void writeFields(ByteArrayOutputStream outputStream) throws IOException {
        // Tag 2 is followed by exactly two 4-byte integers, status and then duration, before the
        // text length.
        outputStream.write(2);
        outputStream.write(ByteUtils.intToBytes(status, 4));
        outputStream.write(ByteUtils.intToBytes(duration, 4));
    }
}
