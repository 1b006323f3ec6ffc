package com.zaltavia.statistics.core.callback;

/**
 * Told by UploadWorker how the server answered an upload.
 */
public abstract class UploadListener {

    /**
     * Accepted (status 901).
     */
    public abstract void onSuccess();

    /**
     * Accepted, and the config should be synced again (status 900).
     */
    public abstract void onSuccessAndCleanup();

    /**
     * Answered with any other status.
     */
    public abstract void onFailure(int failCode);

    /**
     * The request itself failed.
     */
    public abstract void onFailedNoRetry();
}
