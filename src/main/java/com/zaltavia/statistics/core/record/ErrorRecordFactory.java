/*
 * Maps one error_report row between ContentValues for insertion, a Cursor row for upload and the
 * record bytes. createFromCursor rebuilds a record from a stored row, and the setters fill a new
 * record before it is inserted.
 */
package com.zaltavia.statistics.core.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.util.ByteUtils;
import com.zaltavia.statistics.util.CursorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A row of the "error_report" table. Uploaded with type tag 4, the integer type, and the texts
 * message and hash.
 */
public class ErrorRecordFactory extends BaseRecord {
    /**
     * The texts default to empty, so unset fields are stored and sent as empty strings.
     */
    private String message = "";
    private String hash = "";
    private int type;

    public ErrorRecordFactory() {
        super("error_report");
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = super.toContentValues();
        cv.put("message", message);
        cv.put("hash", hash);
        cv.put("type", type);
        cv.put("time", time);
        return cv;
    }

    public static ErrorRecordFactory createFromCursor(Cursor cursor) {
        ErrorRecordFactory record = new ErrorRecordFactory();
        BaseRecord.fromCursor(cursor, record);
        record.message = CursorUtils.getStringColumn(cursor, "message");
        record.hash = CursorUtils.getStringColumn(cursor, "hash");
        record.type = CursorUtils.getIntColumn(cursor, "type");
        // The column names read here must match those written in toContentValues and declared for
        // error_report in DataStore.
        record.time = CursorUtils.getLongColumn(cursor, "time");
        return record;
    }

    @Override
    protected void appendColumns(StringBuilder textBlock) {
        // Message comes before hash in the text, and this order is part of the upload format.
        textBlock.append(message).append(EventSubPackage.TEXT_SEPARATOR).append(hash);
    }

    @Override
    protected void writeFields(ByteArrayOutputStream outputStream) throws IOException {
        // Tag 4 is followed by one 4-byte integer, the type, and then the text length.
        outputStream.write(4);
        outputStream.write(ByteUtils.intToBytes(type, 4));
    }
}
