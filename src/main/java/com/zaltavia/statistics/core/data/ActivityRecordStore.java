/*
 * Supplies only the table name, the flag and the row mapper. BaseRecordStore does the reading, and
 * each row becomes an ActivityEvent through fromCursor.
 */
package com.zaltavia.statistics.core.data;

import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.core.record.ActivityEvent;
import com.zaltavia.statistics.core.record.BaseRecord;
import com.zaltavia.statistics.core.record.BaseRecordStore;

/**
 * Reads every row of the "activity" table for upload.
 */
public class ActivityRecordStore extends BaseRecordStore {

    public ActivityRecordStore(Context context) {
        super(context, "activity", true);
    }

    @Override
    protected BaseRecord createRecord(Cursor cursor) {
        return ActivityEvent.fromCursor(cursor);
    }
}
