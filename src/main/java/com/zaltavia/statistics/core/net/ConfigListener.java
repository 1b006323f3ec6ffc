/*
 * A pair of callbacks: onConfigLoaded carries the new RemoteConfig, and onConfigFailed reports
 * that none arrived.
 */
package com.zaltavia.statistics.core.net;

import com.zaltavia.statistics.core.config.RemoteConfig;

/**
 * Told by ConfigSyncJob whether a new config was received.
 */
public interface ConfigListener {

    void onConfigLoaded(RemoteConfig config);

    void onConfigFailed();
}
