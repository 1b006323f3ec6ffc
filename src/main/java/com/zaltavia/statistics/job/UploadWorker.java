/*
 * Posts an already compressed and encoded payload and forwards the outcome to an UploadListener.
 * The URL picks the test or production host and ends with d=1 or d=0, depending on whether the
 * payload starts with the header. HttpUtils runs the request with an UploadResponseHandler, which
 * writes resultCode and calls back into the notify methods.
 */
package com.zaltavia.statistics.job;

import com.zaltavia.statistics.core.callback.HttpCallback;
import com.zaltavia.statistics.core.callback.UploadListener;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.HttpUtils;
import com.zaltavia.statistics.util.Logger;

import java.io.ByteArrayInputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;

public class UploadWorker extends BaseJob {
    // Result code from the "status" header, 500 until the server answers
    int resultCode = 500;
    private boolean withPublicInfo;
    private byte[] payload;
    private UploadListener callback;
    /**
     * The handler keeps this worker so it can set resultCode and call the notify methods.
     */
    private HttpCallback responseHandler = new UploadResponseHandler(this);

    public UploadWorker(byte[] payload, boolean withPublicInfo, UploadListener callback) {
        this.payload = payload;
        this.withPublicInfo = withPublicInfo;
        this.callback = callback;
    }

    private HttpPost buildPost(String url, ByteArrayInputStream inputStream) {
        HttpPost post = new HttpPost(url);
        // Nothing has been read from the stream yet, so available() equals the payload length and
        // becomes the entity's content length.
        post.setEntity(new InputStreamEntity(inputStream, inputStream.available()));
        return post;
    }

    private String buildUrl(boolean withPublicInfo) {
        StringBuilder url = new StringBuilder();
        if (CommonUtils.isTestEnvironment()) {
            url.append("https://test1.stats.example/stats/uploadData?vno=5&c=2");
        } else {
            url.append("https://stats.example/stats/uploadData?vno=5&c=2");
        }
        url.append("&d=");
        if (withPublicInfo) {
            url.append("1");
        } else {
            url.append("0");
        }
        return url.toString();
    }

    /**
     * Every notify method checks for a null callback, so they do nothing once cleanup has run.
     */
    final void notifyFailedNoRetry() {
        if (callback != null) {
            callback.onFailedNoRetry();
        }
    }

    final void notifySuccessAndClear() {
        if (callback != null) {
            callback.onSuccessAndCleanup();
        }
    }

    final void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    final void notifyRetry() {
        if (callback != null) {
            // onFailure receives the current resultCode, which stays 500 when no status header was
            // parsed.
            callback.onFailure(resultCode);
        }
    }

    @Override
    protected void doWork() {
        ByteArrayInputStream inputStream = null;
        try {
            String url = buildUrl(withPublicInfo);
            inputStream = new ByteArrayInputStream(payload);
            HttpPost post = buildPost(url, inputStream);
            Logger.info("ZaltaViaAgent", "send data to server");
            HttpUtils.executeRequest(post, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures while building or sending the request are reported as no-retry, unlike bad
            // status codes, which go through notifyRetry.
            notifyFailedNoRetry();
        } finally {
            // The stream is closed in every case, including when building the request throws.
            CommonUtils.closeQuietly(inputStream);
        }
    }

    @Override
    protected void cleanup() {
        callback = null;
        payload = null;
        responseHandler = null;
    }

}
