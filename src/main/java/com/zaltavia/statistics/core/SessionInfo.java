/*
 * Extends PageTimer with a session id, an accumulated duration, and the last pause and end times.
 * All of these are set by outside code; no arithmetic happens here.
 */
package com.zaltavia.statistics.core;

/**
 * The in-memory state of the current session. Times are System.nanoTime values, -1 until set; the
 * duration is in milliseconds.
 */
public class SessionInfo extends PageTimer {
    private String sessionId;
    /**
     * As an int of milliseconds it holds at most 2^31−1, about 24.8 days.
     */
    private int duration = 0;
    /**
     * -1 marks that no pause has been recorded yet.
     */
    private long lastPauseNanoTime = -1;
    private long endNanoTime = -1;

    public SessionInfo(String sessionId, long startNanoTime) {
        super(startNanoTime);
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getLastPauseNanoTime() {
        return lastPauseNanoTime;
    }

    public void setLastPauseNanoTime(long lastPauseNanoTime) {
        this.lastPauseNanoTime = lastPauseNanoTime;
    }

    /**
     * The time of the latest refresh. It is kept apart from the last pause, from which the
     * session duration is measured.
     */
    public void setEndTime(long endNanoTime) {
        this.endNanoTime = endNanoTime;
    }
}
