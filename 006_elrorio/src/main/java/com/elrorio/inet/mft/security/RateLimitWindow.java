/*
 * Counts attempts against a Limit of fixed size within a window whose end is fixed at
 * construction; every method locks the instance.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Limit;

public final class RateLimitWindow {
    private final Limit limit;
    private long expiresAt;

    public RateLimitWindow(int count, long interval) {
        this.limit = new Limit(count);
        this.expiresAt = System.currentTimeMillis() + interval;
    }

    public synchronized void recordAttempt() {
        limit.increment();
    }

    public synchronized boolean isLimitExceeded() {
        return limit.isExceeded();
    }

    public synchronized boolean isExpired() {
        // The comparison is strict, so at exactly expiresAt the window still counts as open.
        return expiresAt < System.currentTimeMillis();
    }
}
