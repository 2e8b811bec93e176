/*
 * Keeps one process-wide, in-memory cache mapping inquiry keys to timestamped results. update
 * stores a value only when it is valid and the slot is empty, invalid, or older than the key's
 * validity window. query returns the item only while it is still inside that window, measured
 * against the current time, so entries with different lifetimes can share one map.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.cache;

import com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.cache.item.AbstractCacheItem;
import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * cache的辅助操作类
 *
 */
public class CacheHelper {

    private static final String TAG = "DpIQCacheHelper";

    private CacheHelper() {
    }

    /**
     * The JVM initializes the holder class on the first call, so the single instance is created
     * lazily and only once.
     */
    public static CacheHelper getInstance() {
        return CacheHelperHolder.INSTANCE;
    }

    /**
     * The shown code never removes entries from this map; it only replaces them.
     */
    private final Map<InquiryCacheKey, InquiryCacheValue> inquiryCache =
            new ConcurrentHashMap<>();

    /**
     * update
     * @param key key
     * @param value value
     */
    public void update(InquiryCacheKey key, InquiryCacheValue value) {
        // 过滤空的或者无效值的查询结果
        if (value == null || value.invalidValue()) {
            RunLog.w(TAG, "inquiry value is null or invalid, refuse update cache");
            return;
        }

        // 没有的，直接设置缓存值
        InquiryCacheValue preValue = inquiryCache.get(key);
        if (preValue == null || preValue.invalidValue()) {
            RunLog.i(TAG, "pre cache value is null or invalid, update new value to cache");
            inquiryCache.put(key, value);
            return;
        }

        // 有的，判断是否过期，过期则直接替换，不过期，则保持原值不变
        long effectiveMilliseconds = key.getEffectiveMilliseconds();
        // This compares the creation times of the two values, not the current time. With a 60000
        // ms window, an old value stamped 1000 is kept when the new one is stamped 50000 (delta
        // 49000), but replaced when the new one is stamped 62000 (delta 61000).
        if ((value.getTimestamp() - preValue.getTimestamp()) > effectiveMilliseconds) {
            RunLog.i(TAG, "pre cache value is overdue, update new value to cache");
            inquiryCache.put(key, value);
        }
    }

    /**
     * query
     * @param key key
     * @return : Optional<AbstractCacheItem>
     */
    public Optional<AbstractCacheItem> query(InquiryCacheKey key) {
        InquiryCacheValue value = inquiryCache.get(key);

        // 过滤不存在的缓存值
        if (value == null) {
            return Optional.empty();
        }

        // 过滤已经过期的缓存值
        long effectiveMilliseconds = key.getEffectiveMilliseconds();
        // An expired entry stays in the map and is simply not returned.
        long deltaValue = (System.currentTimeMillis() - value.getTimestamp());
        if (deltaValue > effectiveMilliseconds) {
            return Optional.empty();
        }

        // 返回查询到的结果（不为空，未过期）
        return Optional.ofNullable(value.getCacheItem());
    }

    private static final class CacheHelperHolder {
        private static final CacheHelper INSTANCE = new CacheHelper();
    }
}
