/*
 * Lazily creates one instance per process behind a synchronized getter. The constructor fills the
 * inherited mExecutorService with a cached thread pool, which adds a thread whenever none is idle.
 */
package com.obtatec.gsp.service;

import java.util.concurrent.Executors;

/**
 * 执行网络请求、下载、安装和创建订单。用缓存线程池，一个长时间的下载不会挡住其它任务。
 */
public class GnSendMessageService extends GnBaseService {
    private static GnSendMessageService sGnSendMessageService;

    private GnSendMessageService() {
        mExecutorService = Executors.newCachedThreadPool();
    }

    public static synchronized GnSendMessageService getInStance() {
        if (sGnSendMessageService == null) {
            sGnSendMessageService = new GnSendMessageService();
        }
        return sGnSendMessageService;
    }
}
