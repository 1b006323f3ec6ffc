/*
 * Records the outcome of an upload for its DataFlusher. On success it stores the upload time, the
 * max ids and public info hash that DataCallback saved, then saves table positions and runs the
 * follow-up UploadJob. A failure code only updates the GPRS byte count, and onFailedNoRetry only
 * logs.
 */
package com.zaltavia.statistics.job;

import com.zaltavia.statistics.core.callback.UploadListener;
import com.zaltavia.statistics.core.config.SdkConfig;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.Logger;

class UploadCallback extends UploadListener {

    final DataFlusher flusher;

    UploadCallback(DataFlusher flusher) {
        super();
        this.flusher = flusher;
    }

    @Override
    public void onSuccess() {
        Logger.info("ZaltaViaAgent", "send data successful");
        finishSend(true);
    }

    private void finishSend(boolean success) {
        // The bytes are counted on both success and failure, because in both cases the payload
        // reached the server and a status came back.
        if (flusher.isGprs) {
            flusher.storage.addUploadedSizeByGprsToday(flusher.payloadLength);
        }
        // A rejected batch stays stored, to be sent again by a later upload.
        if (!success) {
            return;
        }

        // Save upload time
        flusher.storage.setPreviousUploadTime(System.currentTimeMillis());
        // Max ids and positions advance only after success, so they always describe the last
        // confirmed batch.
        flusher.storage.saveMaxIds(flusher.maxIds);
        saveExtras();

        flusher.savePositions();
        flusher.runFollowUp();
    }

    private void saveExtras() {
        if (CommonUtils.isNotEmpty(flusher.publicInfoHash)) {
            // Only set when the batch carried a header, because DataCallback stores a null hash
            // otherwise.
            flusher.storage.setPublicInfoMd5(flusher.publicInfoHash);
        }
    }

    @Override
    public void onSuccessAndCleanup() {
        Logger.info("ZaltaViaAgent", "send data successful");
        finishSend(true);
        // Does the same bookkeeping as onSuccess, then also asks SdkConfig for a sync.
        SdkConfig.getInstance(flusher.context).requestSync();
    }

    @Override
    public void onFailure(int failCode) {
        // Code 4001 only adds a log line; every code ends in finishSend(false).
        if (failCode == 4001) {
            Logger.info("ZaltaViaAgent", "your app key is not authorized");
        }
        Logger.info("ZaltaViaAgent", "send data failed");
        Logger.debug("MainHandlerJob", "send data failed, error code is "
                + failCode);
        finishSend(false);
    }

    @Override
    public void onFailedNoRetry() {
        Logger.info("ZaltaViaAgent", "send data failed");
    }

}
