/*
 * Base class for components whose setup runs apart from construction. initIfRequired runs doInit
 * once under a per-instance lock and times it with TimeTracker under the toString label.
 * ComponentContainer calls initIfRequired on every lookup.
 */
package com.hihonor.searchservice.basic.server.framework.component;

import com.hihonor.searchservice.common.util.Assert;
import com.hihonor.smartsearch.dev.util.TimeTracker;

/**
 * Provide the ability of second-stage initialization.
 *
 */
public abstract class InitializeableComponent extends ComponentAware {
    protected volatile boolean isInit;
    private final Object initLock = new Object();

    public void initIfRequired() {
        if (!isInit) {
            synchronized (initLock) {
                if (!isInit) {
                    TimeTracker.ofMillis(this::doInit, this.toString(), "init");
                    // Set only after TimeTracker returns, and volatile, so threads that skip the
                    // lock see true only after doInit has completed.
                    isInit = true;
                }
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    protected abstract void doInit();

    protected void assertHasInited() {
        Assert.isTrue(isInit, "Component has not initialized yet : " + this);
    }

    /**
     * Help method for access lazy components
     *
     * @param keys component keys
     * @return the same keys
     */
    protected Object[] asKeys(Object... keys) {
        return keys;
    }
}
