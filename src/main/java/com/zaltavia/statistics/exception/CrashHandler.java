/*
 * Keeps one instance for the whole process. The handler that was the default when that instance
 * was first built is kept and called after the report. setEnabled turns reporting off or on
 * without touching that chain.
 */
package com.zaltavia.statistics.exception;

import android.content.Context;

import com.zaltavia.statistics.job.ErrorReportJob;

/**
 * Default handler for uncaught exceptions. While enabled, it stores the crash as an error report on
 * the crashing thread, then hands the exception on to the handler that was in place before, so the
 * app still ends the usual way.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * volatile, so a change made from any thread is seen by the thread that crashes.
     */
    private static volatile boolean enabled = true;
    private static CrashHandler instance;

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler(Context context) {
        this.context = context;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Only the first call's context is used; later calls return the same instance.
     */
    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    public static void setEnabled(boolean enabled) {
        CrashHandler.enabled = enabled;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (enabled) {
            // Run here rather than posted: the process may end as soon as this method returns.
            new ErrorReportJob(context, throwable, System.currentTimeMillis()).run();
        }
        // The != this check stops the handler from calling itself, which would loop.
        if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
