/*
 * Checked exception whose message names the table that gave no row.
 */
package com.zaltavia.statistics.exception;

/**
 * Thrown when a table holds no row to read, or the query for its newest row fails.
 */
public class SessionNotFoundException extends Exception {

    public SessionNotFoundException(String tableName) {
        // For example, "app_event" gives the message "no record in app_event"; no cause is
        // attached.
        super("no record in " + tableName);
    }
}
