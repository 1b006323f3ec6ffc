package com.zaltavia.statistics.core.timer;

/**
 * Registered with DataStore for one table and called after each row inserted into it.
 */
public abstract class TimeoutListener {

    /**
     * @param seconds how long the oldest row of the table has waited, in seconds
     */
    public abstract void onTimeout(long seconds);

    /**
     * A countdown hook with the seconds left; DataStore does not call it.
     */
    public abstract void onTick(long rest);
}
