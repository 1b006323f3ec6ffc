/*
 * Checked exception carrying a message built by the caller about a batch that has no room left.
 */
package com.zaltavia.statistics.exception;

/**
 * Thrown when a header or record does not fit in the space left in an upload batch.
 */
public class WriteException extends Exception {

    public WriteException(String message) {
        super(message);
    }
}
