/*
 * Receives a built upload payload from UploadDataJob and starts the HTTP upload. Before sending,
 * it copies the batch metadata (network type, max ids, length, public info hash) into the shared
 * DataFlusher. UploadCallback later reads those fields to record what was sent.
 */
package com.zaltavia.statistics.job;

import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.core.callback.DataListener;
import com.zaltavia.statistics.exception.ConfigException;
import com.zaltavia.statistics.util.DeviceInfo;

import java.util.HashMap;

class DataCallback extends DataListener {

    final DataFlusher flusher;

    DataCallback(DataFlusher flusher) {
        super();
        this.flusher = flusher;
    }

    @Override
    public void onDataReady(byte[] payload, int payloadLength, HashMap<String, String> maxIds, String publicInfoHash) {
        // A non-null hash means the payload starts with the public info header, and UploadWorker
        // turns this flag into d=1 in the URL.
        boolean withPublicInfo = publicInfoHash != null;
        if (DeviceInfo.isGprs(flusher.context)) {
            flusher.isGprs = true;
        }
        flusher.maxIds = maxIds;
        flusher.payloadLength = payloadLength;
        flusher.publicInfoHash = publicInfoHash;
        try {
            if (StatisticsManager.getInstance().isUploadAllowed()) {
                // Nothing is sent, and no listener is told, when uploads are not allowed or
                // getInstance throws ConfigException.
                new UploadWorker(payload, withPublicInfo, flusher.uploadCallback).run();
            }
        } catch (ConfigException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEmpty() {
    }
}
