/*
 * It extends IOException, so callers catch a bad status together with other network failures.
 */
package com.zaltavia.statistics.exception;

import java.io.IOException;

/**
 * Thrown for an HTTP answer whose status code is not 200.
 */
public class HttpStatusException extends IOException {

    public HttpStatusException(String message) {
        super(message);
    }
}
