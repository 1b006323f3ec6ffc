/*
 * Lazily created under the class lock. The executor is assigned in the constructor, which
 * GnBaseService.add needs before any task is added.
 */
package com.obtatec.gsp.service;

import java.util.concurrent.Executors;

/**
 * 发送日志，单线程按提交顺序执行。
 */
public class GnSendLogService extends GnBaseService {
    private static GnSendLogService sGnSendLogService;

    private GnSendLogService() {
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    public static synchronized GnSendLogService getInStance() {
        if (sGnSendLogService == null) {
            sGnSendLogService = new GnSendLogService();
        }
        return sGnSendLogService;
    }
}
