/*
 * Ties a download to the version json it came from and carries a volatile cancel flag.
 * GnHttpRequester.downloadAppForStandalone polls isCancel before writing each chunk and forwards
 * each new percentage to onProgress, so overriding onProgress is optional.
 */
package com.obtatec.gsp.service.account.sdk.listener;

import com.obtatec.gsp.data.GnInstanllPackageInfo;

import java.util.List;

/**
 * 下载新版本的回调。onComplete和onError在UI线程调用，cancel()之后不再回调。
 */
public abstract class IGnDownloadListener implements GioneeAccountBaseListener {
    private final String mCurrentVersionInfo;
    private volatile boolean mIsCancel = false;

    /**
     * @param currentVersionInfo
     *            IGnCheckUpdateListener.onNewVesion收到的json
     */
    public IGnDownloadListener(String currentVersionInfo) {
        mCurrentVersionInfo = currentVersionInfo;
    }

    public String getCurrentVersionInfo() {
        return mCurrentVersionInfo;
    }

    public boolean isCancel() {
        return mIsCancel;
    }

    public void cancel() {
        mIsCancel = true;
    }

    /**
     * 下载进度0..100，在下载线程调用，默认什么都不做
     */
    public void onProgress(int percent) {
    }

    public abstract void onComplete(List<GnInstanllPackageInfo> list);
}
