/*
 * Binds the shared record-store logic to the "error_report" table: records are rebuilt through
 * ErrorRecordFactory, ids are filed under the table name, and the count comes from a stored
 * preference position, not from a row count.
 */
package com.zaltavia.statistics.core.record;

import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.core.PreferenceOperator;
import com.zaltavia.statistics.database.DataStore;

import java.util.HashMap;

public class ErrorRecordStore extends BaseRecordStore {

    public ErrorRecordStore(Context context) {
        super(context, "error_report", true);
    }

    @Override
    protected void putReportId(HashMap<String, String> ids, long id) {
        // Only one id is kept per call; a later id replaces the earlier one under the same key.
        ids.put("error_report", "" + id);
    }

    @Override
    protected BaseRecord createRecord(Cursor cursor) {
        return ErrorRecordFactory.createFromCursor(cursor);
    }

    @Override
    protected int countRecords() {
        return PreferenceOperator.getInstance(context).getPosition("error_report");
    }

    @Override
    protected Cursor queryRecords() {
        return DataStore.getInstance(context).query("error_report", null, null, null, null, null, null);
    }
}
