/*
 * Same pattern as ActivityRecordStore with EventSource rows, plus a cap on the count reported to
 * BaseRecordStore.
 */
package com.zaltavia.statistics.core.data;

import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.core.record.BaseRecord;
import com.zaltavia.statistics.core.record.BaseRecordStore;
import com.zaltavia.statistics.core.record.EventSource;

/**
 * Reads the rows of the "app_event" table for upload, at most uploadLimit of them at a time.
 */
public class EventRecordStore extends BaseRecordStore {
    private final int uploadLimit;

    public EventRecordStore(Context context, int uploadLimit) {
        super(context, "app_event", false);
        this.uploadLimit = uploadLimit;
    }

    @Override
    protected BaseRecord createRecord(Cursor cursor) {
        return EventSource.fromCursor(cursor);
    }

    @Override
    protected int countRecords() {
        // Example: 1200 rows with a limit of 500 report 500, 30 rows report 30, and a limit of 0
        // reports 0.
        return Math.min(super.countRecords(), uploadLimit);
    }
}
