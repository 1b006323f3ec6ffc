/*
 * Deletes already-uploaded rows from one table. Inside a DataStore transaction it removes every
 * row with _id up to the stored max id, runs a hook for subclasses, then clears that table's max
 * id from preferences. Any exception is printed and the transaction ends without being marked
 * successful.
 */
package com.zaltavia.statistics.job;

import com.zaltavia.statistics.util.Logger;

class TableDeleteWorker {

    final UploadJob owner;

    protected String maxUploadedId;

    private String tableName;

    public TableDeleteWorker(UploadJob handleUploadJob, String tableName,
            String uploadedDataMaxId) {
        this.owner = handleUploadJob;
        this.tableName = tableName;
        this.maxUploadedId = uploadedDataMaxId;
    }

    public void execute() {
        try {
            this.owner.dataWriter.beginTransaction();

            // The max id is inserted as text: "17" gives "_id <= 17".
            String whereClause = buildWhereClause(maxUploadedId);
            int deleteCount = this.owner.dataWriter.delete(tableName,
                    whereClause, null);
            Logger.info("TableDeleteWorker", Logger.methodPrefix("deleteUploadedData")
                    + "  tableName = " + tableName + " deleteCount = "
                    + deleteCount + " mUploadedDataMaxId = " + maxUploadedId);
            onAfterDelete();

            // Reached only when the delete and hook did not throw, so a failed delete keeps the
            // max id for a later UploadJob run.
            removeMaxId();

            this.owner.dataWriter.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            this.owner.dataWriter.endTransaction();
        }
    }

    protected void onAfterDelete() {

    }

    protected String buildWhereClause(String maxUploadedId) {
        return "_id <= " + maxUploadedId;
    }

    private void removeMaxId() {
        this.owner.preferences.removeMaxId(tableName);
    }

}
