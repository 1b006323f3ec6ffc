/*
 * Supplies the session table to an upload batch: the base store walks its rows oldest first, and
 * createRecord turns each one into a Session record.
 */
package com.zaltavia.statistics.core.data;

import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.core.record.BaseRecord;
import com.zaltavia.statistics.core.record.BaseRecordStore;
import com.zaltavia.statistics.core.record.Session;

/**
 * Reads every row of the "session" table for upload.
 */
public class SessionRecordStore extends BaseRecordStore {

    public SessionRecordStore(Context context) {
        // uploadAll is true, so reportTo offers every session row and does not cap the loop at the
        // row count.
        super(context, "session", true);
    }

    @Override
    protected BaseRecord createRecord(Cursor cursor) {
        return Session.fromCursor(cursor);
    }
}
