/*
 * It is a checked exception, so code asking for a duration must handle the case where nothing is
 * being timed.
 */
package com.zaltavia.statistics.exception;

/**
 * Thrown when a duration is asked for while no session, activity or page is being timed.
 */
public class PageDurationException extends Exception {

    public PageDurationException(String message) {
        super(message);
    }
}
