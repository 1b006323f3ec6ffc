/*
 * Base for the per-table stores that fill an upload batch. reportTo reads rows from queryRecords,
 * turns each into a record through the subclass's createRecord, and passes it to the Writable with
 * the space still free. The _id of the last packed row goes into the shared ids map under the
 * table name. getIndex places the table in the fixed upload order.
 */
package com.zaltavia.statistics.core.record;

import android.content.Context;
import android.database.Cursor;

import com.zaltavia.statistics.database.DataStore;
import com.zaltavia.statistics.exception.WriteException;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the rows of one table into an upload batch, oldest first, and stops at the first row that
 * does not fit, so every row up to the reported id has been packed.
 */
public abstract class BaseRecordStore implements Reportable {
    private static final String TAG = BaseRecordStore.class.getSimpleName();
    /** The fixed order of the tables in an upload. */
    private static final List<String> TABLE_ORDER = Arrays.asList("session", "app_event", "activity", "error_report");

    protected Context context;
    private final String name;
    private final boolean uploadAll;

    /**
     * @param uploadAll true to offer every row; false to offer at most getCount() rows
     */
    protected BaseRecordStore(Context context, String name, boolean uploadAll) {
        this.context = context;
        this.name = name;
        this.uploadAll = uploadAll;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return countRecords();
    }

    public int getIndex() {
        // A table missing from TABLE_ORDER gets -1.
        return TABLE_ORDER.indexOf(name);
    }

    /**
     * @return the bytes the packed rows took; ids gets the _id of the last one under the table name
     */
    public int reportTo(Writable writer, int maxSize, HashMap<String, String> ids) {
        int used = 0;
        int packed = 0;
        long lastId = -1;
        // With uploadAll false the cap is getCount(), which by default is the row count read once
        // before the query.
        int limit = uploadAll ? Integer.MAX_VALUE : getCount();
        Cursor cursor = null;
        try {
            cursor = queryRecords();
            while (packed < limit && cursor.moveToNext()) {
                // Subtracting used from maxSize gives each row only the space still free. A row
                // that does not fit throws WriteException, which ends the loop before lastId and
                // packed are updated, so that row is left for a later batch. Example: with maxSize
                // 1000 and rows of 300 bytes, three rows are packed, the fourth sees 100 bytes and
                // throws, and the method returns 900 with the third row's _id.
                used += writer.tryAppendOneRecord(createRecord(cursor), maxSize - used);
                lastId = CursorUtils.getLongColumn(cursor, "_id");
                packed++;
            }
        } catch (WriteException e) {
            Logger.debug(TAG, Logger.methodPrefix("reportTo") + name + " full after " + packed + " rows");
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        // When the table is empty or its first row did not fit, ids is left untouched.
        if (lastId != -1) {
            putReportId(ids, lastId);
        }
        return used;
    }

    /**
     * The number of rows in the table.
     */
    protected int countRecords() {
        Cursor cursor = null;
        try {
            cursor = DataStore.getInstance(context).rawQuery("SELECT COUNT(*) FROM " + name, null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            CursorUtils.closeCursor(cursor);
        }
    }

    /**
     * Keeps the id as a string under the table name.
     */
    protected void putReportId(HashMap<String, String> ids, long id) {
        ids.put(name, "" + id);
    }

    /**
     * All rows of the table, oldest first.
     */
    protected Cursor queryRecords() {
        return DataStore.getInstance(context).query(name, null, null, null, null, null, "_id");
    }

    protected abstract BaseRecord createRecord(Cursor cursor);
}
