/*
 * A one-shot wait and signal: lock blocks the calling thread until another thread calls unlock or
 * the timeout ends, and wasUnlocked tells which one happened.
 */
package com.norviro.hubitat.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Lock {
    private static final Logger log = LoggerFactory.getLogger(Lock.class);

    public static final int DEFAULT_TIMEOUT_MS = 5000;

    private boolean wasUnlocked;
    private Timer timer;

    public void lock() {
        lock(DEFAULT_TIMEOUT_MS);
    }

    public void lock(long timeoutMs) {
        timer = new Timer();
        synchronized (this) {
            try {
                // The flag is checked under the monitor, so an unlock that came first makes lock
                // return at once. The flag is never reset, so later lock calls on this instance
                // return at once too.
                if (!wasUnlocked) {
                    wait(timeoutMs);
                }
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void unlock() {
        synchronized (this) {
            wasUnlocked = true;
            notify();
        }
    }

    public boolean wasUnlocked() {
        return wasUnlocked;
    }

    @Override
    public String toString() {
        if (timer != null) {
            return timer.desc() + ", unlocked:" + wasUnlocked;
        } else {
            return "not locked";
        }
    }
}
