/*
 * Base for async callbacks, which a task can check before delivering a result.
 */
package com.obtatec.gsp;

/**
 * 异步任务的回调。destroy()之后isDestroy()返回true，任务不再回调。
 */
public abstract class GnCallbackListener<T> {
    /**
     * volatile, so a destroy() on one thread is seen by the thread that checks isDestroy.
     */
    private volatile boolean mIsDestroy = false;

    public abstract void callback(int resultCode, T resultValue);

    public boolean isDestroy() {
        return mIsDestroy;
    }

    public void destroy() {
        mIsDestroy = true;
    }
}
