/*
 * Wraps an LruCache whose values carry a version number, so that a lookup counts as a hit only
 * when the caller asks for the same version that was stored. put records a value with its version.
 * getVersion reports the stored version, and contains and remove ignore versions altogether. On a
 * version mismatch, get hands the key and the requested version to an optional listener and leaves
 * the stored entry in place. cacheId, maxSize and store are only kept and returned.
 */
package com.hihonor.smartsearch.cache;

import com.hihonor.smartsearch.utils.LruCache;

import java.util.Optional;
import java.util.function.BiConsumer;

public class LruSearchCache<K, V> {
    private final String cacheId;
    private final int maxSize;
    private final boolean store;
    /**
     * Values are wrapped as ValueWithVersion, and the LruCache is sized with the maxSize given to
     * the constructor.
     */
    private final LruCache<K, ValueWithVersion<V>> cache;

    public LruSearchCache(String cacheId, int maxSize, boolean store) {
        this.cacheId = cacheId;
        this.maxSize = maxSize;
        this.store = store;
        this.cache = new LruCache<>(maxSize);
    }

    /**
     * 直接查询缓存
     *
     * @param key key
     * @return 是否包含
     */
    public boolean contains(K key) {
        // Any stored entry counts as present, whatever its version.
        return cache.get(key) != null;
    }

    /**
     * 根据key和版本号获取缓存数据
     *
     * @param key     key
     * @param version 版本号
     * @return 获取命中时的value，否则null
     */
    public V get(K key, long version, BiConsumer<K, Long> removeListener) {
        Optional<ValueWithVersion<V>> cached = Optional.ofNullable(this.cache.get(key));

        if (cached.isPresent()) {
            // Example: after put(k, 3, v), get(k, 3, l) returns v, while get(k, 4, l) returns null
            // and calls l with (k, 4). A missing key returns null without calling the listener.
            if (cached.get().version == version) {
                return cached.get().value;
            } else if (removeListener != null) {
                removeListener.accept(key, version);
            }
        }
        return null;
    }

    /**
     * 获取版本号
     *
     * @param key key
     * @return 版本号，如果没有则返回0
     */
    public long getVersion(K key) {
        // The default of 0 makes an entry stored with version 0 indistinguishable from a missing
        // key.
        return Optional.ofNullable(this.cache.get(key))
                .map(cached -> cached.version)
                .orElse(0L);
    }

    /**
     * 添加数据到缓存
     *
     * @param key     key
     * @param version 版本号
     * @param value   value
     * @return 添加的value值
     */
    public V put(K key, long version, V value) {
        ValueWithVersion<V> valueWithVersion = new ValueWithVersion<>(value, version);
        cache.put(key, valueWithVersion);
        // Returns the same value that was passed in, so callers can put and use the result in one
        // expression.
        return valueWithVersion.value;
    }

    /**
     * 移除缓存
     *
     * @param key key
     */
    public void remove(K key) {
        // An absent key makes this a no-op.
        if (this.contains(key)) {
            this.cache.remove(key);
        }
    }

    public boolean isStore() {
        return store;
    }

    public String getCacheId() {
        return cacheId;
    }

    public int getMaxSize() {
        return maxSize;
    }

    static class ValueWithVersion<V> {
        final V value;
        final long version;

        ValueWithVersion(V value, long version) {
            this.value = value;
            this.version = version;
        }
    }
}
