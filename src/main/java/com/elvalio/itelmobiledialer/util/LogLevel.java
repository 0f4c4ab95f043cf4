/*
 * Log severity levels, declared from most verbose to most severe.
 */
package com.elvalio.itelmobiledialer.util;

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
