/*
 * Handles the HTTP result of a ConfigSyncJob request. A success status leads to parsing the body
 * into the job's config and setting configLoaded, and the job's listener is then notified; error
 * statuses are only logged. It writes the owning job's fields directly, so notifyListener sees the
 * parsed config.
 */
package com.zaltavia.statistics.job;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

import com.zaltavia.statistics.core.config.ConfigParser;
import com.zaltavia.statistics.core.callback.HttpCallback;
import com.zaltavia.statistics.util.HttpUtils;
import com.zaltavia.statistics.util.Logger;

class ConfigSyncCallback extends HttpCallback {

    final ConfigSyncJob owner;

    ConfigSyncCallback(ConfigSyncJob syncJob) {
        this.owner = syncJob;
    }

    @Override
    public void onResponse(HttpResponse response) {
        handleResponse(response);

    }

    private void handleResponse(HttpResponse response) {
        int resultCode = parseStatusCode(response);
        // No listener call is made on this path; only parseConfig and onError reach
        // notifyListener.
        if (isErrorCode(resultCode)) {
            Logger.info(ConfigSyncJob.TAG,
                    Logger.methodPrefix("handleHttpResponse") + " result code = " + resultCode);
        } else {
            parseConfig(response);
        }

    }

    private boolean isErrorCode(int resultCode) {
        return resultCode != HttpStatus.SC_OK;
    }

    private int parseStatusCode(HttpResponse response) {
        String statusHeader = HttpUtils.getStatusHeader(response);
        // Text that is missing or not a number leaves 200 in place, so such a response goes on to
        // config parsing.
        int statusCode = HttpStatus.SC_OK;
        try {
            statusCode = Integer.parseInt(statusHeader);
        } catch (NumberFormatException e) {
            // a missing or malformed status header counts as success
        }
        return statusCode;
    }

    private void parseConfig(HttpResponse response) {
        try {
            InputStream inputStream = HttpUtils.getResponseStream(response);
            this.owner.config = ConfigParser.parse(inputStream);

            Logger.info(ConfigSyncJob.TAG, Logger.methodPrefix("parseCfgData")
                    + " new cfg is " + this.owner.config.toString());
            // Set only after parsing and logging succeed, so notifyListener in the finally block
            // reports failure on any exception.
            this.owner.configLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            owner.notifyListener();
        }
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        this.owner.notifyListener();

    }

}
