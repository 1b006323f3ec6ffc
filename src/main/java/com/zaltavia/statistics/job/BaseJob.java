/*
 * Template for jobs run as a Runnable: run calls doWork, prints any Throwable instead of
 * propagating it, and always calls cleanup, whose own failures are printed too.
 */
package com.zaltavia.statistics.job;

public abstract class BaseJob implements Runnable {

    @Override
    public void run() {
        try {
            doWork();

        } catch (Throwable throwable) {
            throwable.printStackTrace();

        } finally {
            runCleanup();
        }
    }

    private void runCleanup() {
        try {
            cleanup();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected abstract void doWork();

    protected abstract void cleanup();

}
