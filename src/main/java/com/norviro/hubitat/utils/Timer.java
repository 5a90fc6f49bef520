package com.norviro.hubitat.utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Measures the time since it was created, for logging and simple timeouts. Uses System.nanoTime,
 * so wall-clock changes don't affect it.
 */
public class Timer {
    private final long startNanos;

    public Timer() {
        startNanos = System.nanoTime();
    }

    /**
     * milliseconds since this timer was created
     */
    private long elapsedMs() {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
    }

    /**
     * true while less than maxMs has passed, e.g. while (timer.isValid(5000)) { ... }
     */
    public boolean isValid(long maxMs) {
        return elapsedMs() < maxMs;
    }

    /**
     * elapsed time for logs: "850ms" under a second, else seconds such as "2.35s"
     */
    public String desc() {
        long ms = elapsedMs();
        if (ms < 1000) {
            return ms + "ms";
        }
        return String.format(Locale.US, "%.2fs", ms / 1000.0);
    }

    @Override
    public String toString() {
        return desc();
    }
}
