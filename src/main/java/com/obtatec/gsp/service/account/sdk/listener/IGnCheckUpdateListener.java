/*
 * Adds a volatile cancel flag, so a cancel made on one thread is seen by the thread delivering
 * results. The flag only records the request; whoever calls back must check isCancel first.
 */
package com.obtatec.gsp.service.account.sdk.listener;

/**
 * 检查更新的回调，在UI线程调用。cancel()之后不再回调。
 */
public abstract class IGnCheckUpdateListener implements GioneeAccountBaseListener {
    private volatile boolean mIsCancel = false;

    public boolean isCancel() {
        return mIsCancel;
    }

    public void cancel() {
        mIsCancel = true;
    }

    /**
     * 有新版本，updateInfo是升级服务器返回的json
     */
    public abstract void onNewVesion(String updateInfo);

    public abstract void onNoNewVesion();
}
