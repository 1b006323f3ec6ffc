/*
 * Requests remote configuration. doWork builds a POST URL holding the given version, a fixed vno,
 * the agent's app id and the value from CommonUtils.getImei, then hands it to HttpUtils together
 * with a ConfigSyncCallback. The callback fills config and configLoaded and calls notifyListener.
 * notifyListener reports either onConfigLoaded or onConfigFailed.
 */
package com.zaltavia.statistics.job;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.core.config.RemoteConfig;
import com.zaltavia.statistics.core.net.ConfigListener;
import com.zaltavia.statistics.core.callback.HttpCallback;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.HttpUtils;

import java.io.InputStream;

import org.apache.http.client.methods.HttpPost;

public class ConfigSyncJob extends BaseJob {

    static final String TAG = ConfigSyncJob.class.getSimpleName();

    private ConfigListener listener;

    private int version;

    private HttpCallback callback;

    /**
     * Package-private so ConfigSyncCallback can write it; notifyListener reads it only when
     * configLoaded is true.
     */
    RemoteConfig config;

    boolean configLoaded;

    public ConfigSyncJob(ConfigListener configListener, int version) {
        this.configLoaded = false;
        this.callback = new ConfigSyncCallback(this);
        this.listener = configListener;
        this.version = version;
    }

    @Override
    protected void doWork() {
        syncConfig();

    }

    @Override
    protected void cleanup() {
        // With listener null, as it is after this, notifyListener returns without reporting either
        // outcome.
        this.listener = null;
        this.config = null;
        this.callback = null;

    }

    final void notifyListener() {
        if (this.listener == null) {
            return;
        }
        if (configLoaded) {
            this.listener.onConfigLoaded(this.config);
        } else {
            this.listener.onConfigFailed();
        }
    }

    public void syncConfig() {
        sendRequest(buildUrl());

    }

    private InputStream sendRequest(String url) {
        HttpPost post = new HttpPost(url);
        HttpUtils.executeRequest(post, callback);

        return null;
    }

    private String buildUrl() {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(getBaseUrl());

        // For version 3 the query starts "?v=3&vno=5&appkey=", followed by the app id and then the
        // imei parameter.
        urlBuffer.append("?v=" + this.version);
        urlBuffer.append("&vno=5");

        urlBuffer.append("&appkey=" + ZaltaViaAgent.getAppID());

        urlBuffer.append("&imei=" + CommonUtils.getImei());

        return urlBuffer.toString();
    }

    private String getBaseUrl() {
        // CommonUtils.isTestEnvironment picks which of the two endpoints the request goes to.
        return CommonUtils.isTestEnvironment() ? "https://test1.stats.example/stats/sysncfg"
                : "https://stats.example/stats/sysncfg";
    }

}
