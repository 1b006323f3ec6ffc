/*
 * Decides whether the app has really left the foreground and, if so, starts the quit-time upload.
 * It returns at once while the tracker reports an active session; otherwise it checks a second
 * time after a wait.
 */
package com.zaltavia.statistics.job;

import com.zaltavia.statistics.core.StatisticsManager;
import com.zaltavia.statistics.util.Logger;

/**
 * Checks after a second whether the current activity is still paused
 */
public class CheckQuitJob extends BaseJob {

    private static final String logTag = CheckQuitJob.class.getSimpleName();
    private StatisticsManager tracker;

    public CheckQuitJob(StatisticsManager tracker) {
        this.tracker = tracker;
    }

    @Override
    protected void doWork() {
        if (tracker.isSessionActive()) {
            Logger.debug(logTag, Logger.methodPrefix("checkquit") + " current activity not paused");
            return;
        }

        try {
            // Blocks the running thread for one second. An activity switch that becomes active
            // again within that time does not trigger uploadOnQuit.
            Thread.sleep(1000L);
            if (!tracker.isSessionActive()) {
                tracker.uploadOnQuit();
            }
        } catch (Exception e) {
            // An interrupted sleep or a failing upload is only printed and is not retried here.
            e.printStackTrace();
        }
    }

    @Override
    protected void cleanup() {
    }
}
