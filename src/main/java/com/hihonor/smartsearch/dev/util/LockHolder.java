package com.hihonor.smartsearch.dev.util;

import java.util.concurrent.locks.Lock;

/**
 * Holds a lock for the span of a try-with-resources block: locks on construction, unlocks on
 * close.
 */
public class LockHolder implements AutoCloseable {
    private final Lock lock;

    public LockHolder(Lock lock) {
        this.lock = lock;
        // The field is set before locking. If lock() throws, no holder exists and close is never
        // called.
        lock.lock();
    }

    @Override
    public void close() {
        lock.unlock();
    }
}
