/*
 * Interprets the server reply for an UploadWorker. It reads the "status" header into the worker's
 * resultCode and maps it: 900 gives success with cleanup and 901 gives plain success. Any other
 * code, or a missing header that leaves the default 500, or a parse error, leads to a retry
 * notification. A transport error leads to a no-retry failure.
 */
package com.zaltavia.statistics.job;

import com.zaltavia.statistics.core.callback.HttpCallback;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.Logger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

class UploadResponseHandler extends HttpCallback {

    final UploadWorker worker;

    UploadResponseHandler(UploadWorker worker) {
        super();
        this.worker = worker;
    }

    @Override
    public void onResponse(HttpResponse response) {
        handleResponse(response);
    }

    private void handleResponse(HttpResponse response) {
        try {
            parseResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            // A header that cannot be parsed is reported as a retry with whatever resultCode held
            // before.
            worker.notifyRetry();
            return;
        }

        // If not what we expect, we should try after a while
        if (isUnexpectedResult()) {
            worker.notifyRetry();
            return;
        }

        if (isConfigSyncCode()) {
            // Only 900 leads to onSuccessAndCleanup, which additionally requests a config sync.
            worker.notifySuccessAndClear();
        } else worker.notifySuccess();
    }

    private boolean isUnexpectedResult() {
        return worker.resultCode != 901
                && worker.resultCode != 900;
    }

    private boolean isConfigSyncCode() {
        return worker.resultCode == 900;
    }

    private void parseResponse(HttpResponse response) {
        readStatusHeader(response);
    }

    private void readStatusHeader(HttpResponse response) {
        Header statusHeader = response.getFirstHeader("status");
        parseStatusHeader(statusHeader);
    }

    private void parseStatusHeader(Header statusHeader) {
        if (CommonUtils.isHeaderEmpty(statusHeader)) {
            // An empty header leaves resultCode unchanged, so handleResponse treats it as
            // unexpected.
            return;
        }
        String statusCode = statusHeader.getValue();
        // A non-numeric value throws NumberFormatException, which handleResponse catches and turns
        // into a retry.
        worker.resultCode = Integer.parseInt(statusCode);
        Logger.debug("UploadWorker", Logger.methodPrefix("parseHeader")
                + " mResultCode = " + worker.resultCode);
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        // Errors reported by the HTTP layer skip onFailure, so no GPRS bytes are counted for them.
        worker.notifyFailedNoRetry();
    }
}
