/*
 * Keeps a single shared registry of LruSearchCache instances keyed by cache id, reached through
 * getInstance. create adds a new cache and throws if the id is already taken. getOrCreate looks
 * the id up first and creates a cache only when none is found. remove and clear drop entries from
 * the registry.
 */
package com.hihonor.smartsearch.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存服务
 */
public class CacheService {
    private static final CacheService INSTANCE = new CacheService();
    private Map<String, LruSearchCache> cacheMap;

    private CacheService() {
        cacheMap = new HashMap<>();
    }

    public static CacheService getInstance() {
        return INSTANCE;
    }

    public <K, V> LruSearchCache<K, V> create(String cacheId, int maxSize, boolean store)
            throws IllegalArgumentException {
        if (cacheMap.containsKey(cacheId)) {
            throw new IllegalArgumentException("CacheId already exists!");
        }
        LruSearchCache<K, V> cache = new LruSearchCache<>(cacheId, maxSize, store);
        cacheMap.put(cacheId, cache);
        return cache;
    }

    public <K, V> LruSearchCache<K, V> getOrCreate(String cacheId, int maxSize, boolean store) {
        // When the id is already present, the maxSize and store arguments are ignored and the
        // existing cache is returned as is.
        LruSearchCache<K, V> cache = this.get(cacheId);
        if (cache == null) {
            return this.create(cacheId, maxSize, store);
        }
        return cache;
    }

    /**
     * The cast to the caller's K and V is unchecked, so asking for the wrong types only fails
     * later, when entries are used.
     */
    public <K, V> LruSearchCache<K, V> get(String cacheId) {
        return cacheMap.get(cacheId);
    }

    public void remove(String cacheId) {
        LruSearchCache cache = cacheMap.get(cacheId);
        if (cache != null) {
            cacheMap.remove(cacheId, cache);
        }
    }

    public void clear() {
        cacheMap.clear();
    }
}
