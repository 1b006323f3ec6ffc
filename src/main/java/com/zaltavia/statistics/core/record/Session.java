/*
 * Maps one session row between ContentValues, a Cursor row and the record bytes.
 * SessionRecordStore reads stored rows through fromCursor, and the setters fill a new row before
 * it is inserted. Times are kept in milliseconds and only the last quit time is converted, when
 * encoding.
 */
package com.zaltavia.statistics.core.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.util.ByteUtils;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.CursorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A row of the "session" table. Uploaded with type tag 1, the integers state, status, last quit
 * time (seconds) and duration (ms), and the text session id.
 */
public class Session extends BaseRecord {
    private String sessionId = "";
    private int state;
    private int status;
    private long lastTime;
    /**
     * In this class only fromCursor sets duration, so a session built through the setters stores
     * 0.
     */
    private int duration;

    public Session() {
        super("session");
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stored as last_quit_time.
     */
    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        cv.put("session_id", sessionId);
        cv.put("state", state);
        cv.put("status", status);
        // The column keeps the millisecond value; conversion to seconds happens only in
        // writeFields.
        cv.put("last_quit_time", lastTime);
        cv.put("duration", duration);
        cv.put("time", time);
        return cv;
    }

    public static Session fromCursor(Cursor cursor) {
        Session session = new Session();
        BaseRecord.fromCursor(cursor, session);
        session.sessionId = CursorUtils.getStringColumn(cursor, "session_id");
        session.state = CursorUtils.getIntColumn(cursor, "state");
        session.status = CursorUtils.getIntColumn(cursor, "status");
        session.lastTime = CursorUtils.getLongColumn(cursor, "last_quit_time");
        session.duration = CursorUtils.getIntColumn(cursor, "duration");
        // These names match toContentValues and the session schema; has_uploaded is a column of
        // that table that this class neither writes nor reads.
        session.time = CursorUtils.getLongColumn(cursor, "time");
        return session;
    }

    @Override
    protected void appendColumns(StringBuilder textBlock) {
        // The only text column is the session id, so the text is that id alone, with no separator.
        textBlock.append(sessionId);
    }

    @Override
    protected void writeFields(ByteArrayOutputStream outputStream) throws IOException {
        // Tag 1 is followed by four 4-byte integers in this order: state, status, last quit time,
        // duration.
        outputStream.write(1);
        outputStream.write(ByteUtils.intToBytes(state, 4));
        outputStream.write(ByteUtils.intToBytes(status, 4));
        // Only this value is converted to seconds; duration below goes out in milliseconds.
        outputStream.write(ByteUtils.intToBytes(CommonUtils.millisToSeconds(lastTime), 4));
        outputStream.write(ByteUtils.intToBytes(duration, 4));
    }
}
