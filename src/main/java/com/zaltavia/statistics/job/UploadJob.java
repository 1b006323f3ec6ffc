/*
 * Removes data recorded as uploaded. It reads per-table max ids from preferences, skips tables
 * marked "-1", and runs a SessionDeleteWorker for the session table and a TableDeleteWorker for
 * each other table. The workers use the package-private preferences, dataWriter and context
 * fields. Each worker ends its own transaction, so one table's failure does not undo another's.
 */
package com.zaltavia.statistics.job;

import android.content.Context;

import com.zaltavia.statistics.core.PreferenceOperator;
import com.zaltavia.statistics.database.DataStore;

import java.util.HashMap;
import java.util.Map;

public class UploadJob extends BaseJob {

    PreferenceOperator preferences;

    DataStore dataWriter;

    Context context;
    
    /**
     * Filled by collectMaxIds and emptied in cleanup, so a reused instance starts each run empty.
     */
    private Map<String, String> maxIds = new HashMap<String, String>();

    public UploadJob(Context context) {
        this.context = context;
        this.preferences = PreferenceOperator.getInstance(this.context);
        this.dataWriter = DataStore.getInstance(this.context);
    }

    @Override
    protected void doWork() {
        if (collectMaxIds()) {
        	deleteUploadedData();
        }
    }

    @Override
    protected void cleanup() {
        this.maxIds.clear();
    }

    private void deleteUploadedData() {
        runDeletes();
    }

    private void runDeletes() {
        // HashMap iteration order is unspecified, so tables are processed in no fixed order.
        for (Map.Entry<String, String> entry : this.maxIds.entrySet()) {
            String tableName = entry.getKey();
            String uploadedMaxId = entry.getValue();

            if (tableName.equals("session")) {
                SessionDeleteWorker sessionWorker = new SessionDeleteWorker(
                        this, uploadedMaxId);
                sessionWorker.execute();

            } else {
                TableDeleteWorker tableWorker = new TableDeleteWorker(this,
                		tableName, uploadedMaxId);
                tableWorker.execute();
            }
        }
    }

    private boolean collectMaxIds() {
        HashMap<String, String> ids = new HashMap<String, String>();
        this.preferences.fillMaxIds(ids);
        for (Map.Entry<String, String> entry : ids.entrySet()) {
            String maxId = entry.getValue();
            // "-1" entries are dropped; if nothing else remains, collectMaxIds returns false and
            // no delete runs.
            if ("-1".equals(maxId)) {
                continue;
            }

            this.maxIds.put(entry.getKey(), maxId);
        }

        return this.maxIds.size() != 0;
    }

}
