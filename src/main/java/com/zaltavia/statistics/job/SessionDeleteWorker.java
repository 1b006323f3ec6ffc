/*
 * Specializes the table delete for the session table. When the uploaded max id equals the _id of
 * the row CursorUtils.querySessionTable returns, that row is kept instead of deleted. It is then
 * flagged has_uploaded = 1 inside the same transaction. Otherwise it behaves like
 * TableDeleteWorker.
 */
package com.zaltavia.statistics.job;

import android.content.ContentValues;
import android.database.Cursor;

import com.zaltavia.statistics.exception.SessionNotFoundException;
import com.zaltavia.statistics.util.CursorUtils;
import com.zaltavia.statistics.util.Logger;

class SessionDeleteWorker extends TableDeleteWorker {

    private boolean maxIsLastRecord;

    public SessionDeleteWorker(UploadJob handleUploadJob,
            String uploadedDataMaxId) {
        super(handleUploadJob, "session", uploadedDataMaxId);
        // Computed in the constructor, before execute, because buildWhereClause and
        // markSessionUploaded both read it.
        maxIsLastRecord = checkMaxIsLast(uploadedDataMaxId);

    }

    @Override
    protected String buildWhereClause(String uploadedDataMaxId) {
        if (maxIsLastRecord) {
            // Strict less-than keeps the matched row: max id 42 deletes ids up to 41.
            // Long.parseLong throws on non-numeric text, which execute catches before the
            // transaction is marked successful.
            return "_id < " + Long.parseLong(uploadedDataMaxId);

        } else {
            return super.buildWhereClause(uploadedDataMaxId);
        }
    }

    private boolean checkMaxIsLast(String uploadedDataMaxId) {
        boolean isMaxRecordIsLastRecord = false;
        Cursor cursor = null;
        try {
            cursor = CursorUtils.querySessionTable(owner.context,
                    "session");
            String columnId = CursorUtils.getStringColumn(cursor,
                    "_id");

            // Compared as strings, so "42" and "042" count as different and the ordinary delete
            // applies.
            if (!columnId.equals(uploadedDataMaxId)) {
                isMaxRecordIsLastRecord = false;
            } else {
                isMaxRecordIsLastRecord = true;
            }
        } catch (SessionNotFoundException e) {
            Logger.info("Session Delete",
                    Logger.methodPrefix("isMaxRecordIsLastRecord") + "no session");
            // With no session row, the inherited "_id <=" clause is used.
            return false;
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return isMaxRecordIsLastRecord;
    }

    @Override
    protected void onAfterDelete() {
        markSessionUploaded();
    }

    protected void markSessionUploaded() {
        if (maxIsLastRecord) {
            ContentValues updateValues = new ContentValues();
            updateValues.put("has_uploaded", 1);
            // Runs inside TableDeleteWorker's transaction, so the flag persists only if the
            // transaction is marked successful.
            String whereClause = "_id = " + maxUploadedId;
            owner.dataWriter.update("session", updateValues,
                    whereClause, null);
        }
    }

}
