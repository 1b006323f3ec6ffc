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
    public void onDataReady(byte[] payload, int payloadLength, HashMap<String, String> headers, String extraInfo) {
        boolean dataFlag = extraInfo != null;
        if (DeviceInfo.isGprs(flusher.context)) {
            flusher.forceFlush = true;
        }
        flusher.pendingParams = headers;
        flusher.pendingCount = payloadLength;
        flusher.extraInfo = extraInfo;
        try {
            if (StatisticsManager.getInstance().isUploadAllowed()) {
                new UploadWorker(payload, dataFlag, flusher.uploadCallback).run();
            }
        } catch (ConfigException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEmpty() {
    }
}
