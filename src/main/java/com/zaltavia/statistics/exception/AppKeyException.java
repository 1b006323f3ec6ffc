/*
 * It is a checked exception, so callers of init must handle or declare a missing app id.
 */
package com.zaltavia.statistics.exception;

/**
 * Thrown by init when neither the caller nor the manifest gives an app id.
 */
public class AppKeyException extends Exception {

    public AppKeyException(String message) {
        super(message);
    }
}
