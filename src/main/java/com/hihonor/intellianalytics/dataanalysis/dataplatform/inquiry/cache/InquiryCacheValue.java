/*
 * Wraps one cached item together with the time it was created, which the cache uses to judge age
 * and validity.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.cache;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.cache.item.AbstractCacheItem;

public class InquiryCacheValue {
    /**
     * 时间戳
     */
    private final long timestamp = System.currentTimeMillis();

    /**
     * 缓存的数据项
     */
    private final AbstractCacheItem cacheItem;

    /**
     * InquiryCacheValue
     * @param cacheItem cacheItem
     */
    public InquiryCacheValue(AbstractCacheItem cacheItem) {
        this.cacheItem = cacheItem;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public AbstractCacheItem getCacheItem() {
        return cacheItem;
    }

    public boolean invalidValue() {
        return cacheItem == null || cacheItem.invalid();
    }
}
