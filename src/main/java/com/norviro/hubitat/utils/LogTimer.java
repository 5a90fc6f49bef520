package com.norviro.hubitat.utils;

/**
 * A Timer meant for log lines: log.debug("waited:{}", logTimer) prints the elapsed time.
 */
public class LogTimer extends Timer {
}
