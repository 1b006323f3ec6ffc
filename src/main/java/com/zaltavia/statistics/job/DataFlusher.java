/*
 * Drives one upload cycle and holds the state that its two callbacks share. doWork builds the
 * payload through UploadDataJob, which reports to DataCallback. DataCallback fills this object's
 * package-private fields and starts UploadWorker. UploadWorker's result reaches UploadCallback,
 * which reads those same fields to store the upload time, max ids and table positions, and then
 * runs UploadJob.
 */
package com.zaltavia.statistics.job;

import android.content.Context;

import com.zaltavia.statistics.core.PreferenceOperator;
import com.zaltavia.statistics.core.callback.DataListener;
import com.zaltavia.statistics.core.callback.UploadListener;
import com.zaltavia.statistics.core.config.RemoteConfig;
import com.zaltavia.statistics.core.config.SdkConfig;
import com.zaltavia.statistics.core.data.ActivityRecordStore;
import com.zaltavia.statistics.core.record.ErrorRecordStore;
import com.zaltavia.statistics.core.data.EventRecordStore;
import com.zaltavia.statistics.core.record.Reportable;
import com.zaltavia.statistics.core.data.SessionRecordStore;

import java.util.HashMap;
import java.util.Map;

public class DataFlusher extends BaseJob {
    PreferenceOperator storage;
    int payloadLength = 0;
    /**
     * Stays false unless DataCallback sees a GPRS connection; UploadCallback then counts
     * payloadLength against the daily GPRS total.
     */
    boolean isGprs = false;
    Context context;
    Map<String, String> maxIds = new HashMap<String, String>();
    String publicInfoHash;
    /**
     * Each store is placed at the slot given by its getIndex, so the four indexes must be distinct
     * and within 0 to 3. An index out of range throws here, and a duplicate leaves a null slot
     * that savePositions would fail on.
     */
    private Reportable[] uploaders = new Reportable[4];
    private DataListener dataCallback = new DataCallback(this);
    UploadListener uploadCallback = new UploadCallback(this);

    public DataFlusher(Context context) {
        this.context = context;
        storage = PreferenceOperator.getInstance(context);
        initUploaders(context);
    }

    private void initUploaders(Context context) {
        SessionRecordStore sessionRecordStore = new SessionRecordStore(context);
        ActivityRecordStore activityRecordStore = new ActivityRecordStore(context);
        RemoteConfig limits = SdkConfig.getInstance(context).getRemoteConfig();
        // Only the event store is given the remote upload limit.
        EventRecordStore eventRecordStore = new EventRecordStore(context, limits.getUploadLimit());
        ErrorRecordStore errorRecordStore = new ErrorRecordStore(context);

        uploaders[sessionRecordStore.getIndex()] = sessionRecordStore;
        uploaders[activityRecordStore.getIndex()] = activityRecordStore;
        uploaders[eventRecordStore.getIndex()] = eventRecordStore;
        uploaders[errorRecordStore.getIndex()] = errorRecordStore;
    }

    /**
     * Saves each store's current count under its name, so the next cycle resumes after what was
     * sent. Only UploadCallback calls this, after a successful upload.
     */
    final void savePositions() {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (Reportable uploader : uploaders) {
            map.put(uploader.getName(), uploader.getCount());
        }
        storage.savePositions(map);
    }

    @Override
    protected void doWork() {
        new UploadDataJob(context, dataCallback, uploaders).run();
    }

    final void runFollowUp() {
        new UploadJob(context).run();
    }

    @Override
    protected void cleanup() {
        // After cleanup, context and maxIds are null, so the callbacks must have finished using
        // them by then.
        dataCallback = null;
        uploadCallback = null;
        context = null;
        maxIds.clear();
        maxIds = null;
        publicInfoHash = null;
    }
}
