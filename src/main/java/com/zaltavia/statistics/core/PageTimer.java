/*
 * Holds a mutable start time, so a timer can be restarted in place; SessionInfo extends it for
 * sessions.
 */
package com.zaltavia.statistics.core;

/**
 * Holds the System.nanoTime at which something being timed started.
 */
public class PageTimer {
    private long startNanoTime;

    public PageTimer(long startNanoTime) {
        this.startNanoTime = startNanoTime;
    }

    public long getStartNanoTime() {
        return startNanoTime;
    }

    public void setStartNanoTime(long startNanoTime) {
        this.startNanoTime = startNanoTime;
    }
}
