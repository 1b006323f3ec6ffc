/*
 * Handles delayed messages on the manager's handler thread. Only code 599 does work:
 * scheduleEventTimeout sends it and cancelEventTimeout removes it, and here it posts an upload
 * task when uploads are allowed.
 */
package com.zaltavia.statistics.core;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.Logger;

@SuppressLint("HandlerLeak")
class MessageHandler extends Handler {

    final StatisticsManager manager;

    public MessageHandler(StatisticsManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (CommonUtils.shouldSkip(msg)) {
            return;
        }
        try {
            switch (msg.what) {
                // upload when the app event timeout expires
                case 599:
                    if (manager.isUploadAllowed()) {
                        Logger.debug("ZaltaViaManager", "handle message UPLOAD_WHEN_EVENT_TIMEOUT ");
                        manager.postUploadTask();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Caught so a failing upload check does not end the handler thread's loop with an
            // uncaught exception.
            e.printStackTrace();
        }
    }

}
