/*
 * Lazily created singleton whose volatile config field is only ever replaced whole, never changed
 * in place, so each reader gets either the old object or the new one. requestSync hands itself to
 * ConfigSyncJob as the ConfigListener. A failed sync leaves the current config in place.
 */
package com.zaltavia.statistics.core.config;

import android.content.Context;

import com.zaltavia.statistics.core.net.ConfigListener;
import com.zaltavia.statistics.job.ConfigSyncJob;
import com.zaltavia.statistics.util.Logger;

/**
 * Process singleton holding the current RemoteConfig. It starts with the defaults and is replaced
 * in memory by each successful sync.
 */
public class SdkConfig implements ConfigListener {
    private static final String TAG = SdkConfig.class.getSimpleName();
    private static SdkConfig instance;

    private volatile RemoteConfig remoteConfig = new RemoteConfig();

    private SdkConfig() {
    }

    public static synchronized SdkConfig getInstance(Context context) {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * Fetches the config on the calling thread, sending the current version.
     */
    public void requestSync() {
        // Runs synchronously; the version sent is read once, before the job starts.
        new ConfigSyncJob(this, remoteConfig.getVersion()).run();
    }

    @Override
    public void onConfigLoaded(RemoteConfig config) {
        remoteConfig = config;
    }

    @Override
    public void onConfigFailed() {
        // Keeps the previous config, which is the defaults if no sync has succeeded.
        Logger.info(TAG, Logger.methodPrefix("onConfigFailed") + "keeping " + remoteConfig);
    }
}
