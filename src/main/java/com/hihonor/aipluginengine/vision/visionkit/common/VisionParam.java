package com.hihonor.aipluginengine.vision.visionkit.common;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The lock and condition on which a synchronous call waits for the engine's callback, and how long
 * it waits (5000 ms unless given).
 */
public class VisionParam {
    private static final long DEFAULT_MAX_TIME = 5000L;

    /**
     * Each instance has its own lock, so the waiting call and the callback that signals it must
     * share one VisionParam.
     */
    private final Lock lock = new ReentrantLock();

    private final Condition condition = lock.newCondition();

    private final long maxTime;

    private final TimeUnit timeUnit;

    public VisionParam() {
        this(DEFAULT_MAX_TIME, TimeUnit.MILLISECONDS);
    }

    /**
     * Both values are stored as given; nothing checks for a zero or negative time or a null unit.
     */
    public VisionParam(long maxTime, TimeUnit timeUnit) {
        this.maxTime = maxTime;
        this.timeUnit = timeUnit;
    }

    public Lock getLock() {
        return lock;
    }

    public Condition getCondition() {
        return condition;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }
}
