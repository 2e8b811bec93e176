/*
 * Query cache keys, each fixed with how long a cached entry stays valid, in milliseconds.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.cache;

import java.util.concurrent.TimeUnit;

/**
 * 查询缓存的键及其有效时长
 */
public enum InquiryCacheKey {
    /**
     * 30 minutes, stored as 1800000 milliseconds.
     */
    CITY_CODE(TimeUnit.MINUTES.toMillis(30));

    private final long effectiveMilliseconds;

    InquiryCacheKey(long effectiveMilliseconds) {
        this.effectiveMilliseconds = effectiveMilliseconds;
    }

    public long getEffectiveMilliseconds() {
        return effectiveMilliseconds;
    }
}
