/*
 * It is a checked exception, so callers must handle the manager being used before init.
 */
package com.zaltavia.statistics.exception;

/**
 * Thrown when the statistics manager is used before init.
 */
public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }
}
