/*
 * Base of cache entries; each subclass defines invalid() for its own data.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.inquiry.cache.item;

/**
 * 缓存数据项；无效的数据项不写入缓存
 */
public abstract class AbstractCacheItem {
    public abstract boolean invalid();
}
