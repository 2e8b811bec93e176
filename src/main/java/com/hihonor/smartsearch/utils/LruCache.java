package com.hihonor.smartsearch.utils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * A simple LRU cache that keeps at most a maximum number of entries and evicts the
 * least recently accessed ones first.
 *
 */
public class LruCache<K, V> {

    /**
     * Access-ordered map, so the first entry in iteration is the least recently used and is the
     * one evicted.
     */
    private final LinkedHashMap<K, V> map;

    /**
     * Number of entries in this cache.
     */
    private int size;

    private int maxSize;

    private int hitCount;

    private int missCount;

    private final Object lock = new Object();


    /**
     * @param maxSize the maximum number of entries in the cache.
     */
    public LruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        this.map = new LinkedHashMap<>(0, 0.75f, true);
    }


    public void resize(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }

        synchronized (lock) {
            this.maxSize = maxSize;
        }

        // Trimming happens outside the lock, in small locked steps, so other threads may
        // interleave between evictions.
        trimToSize(maxSize);
    }

    /**
     * Returns the value for {@code key} if it exists in the cache; otherwise
     * increase the miss count.
     *
     * @param key
     * @return the value for {@code key} if it exists in the cache; otherwise null or throw
     *     NullPointerException if key is null.
     */
    public final V get(K key) {
        Objects.requireNonNull(key, "key == null");

        V mapValue;
        synchronized (lock) {
            mapValue = map.get(key);
            if (mapValue != null) {
                hitCount++;
                return mapValue;
            }
            missCount++;
        }

        return null;
    }

    /**
     * Caches {@code value} for {@code key}.
     *
     * @param key
     * @return the previous value mapped by {@code key}.
     */
    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        V previous;
        synchronized (lock) {
            // A replaced key does not grow the cache, so the increment is undone when put returns
            // a previous value.
            size++;
            previous = map.put(key, value);
            if (previous != null) {
                size--;
            }
        }

        trimToSize(maxSize);

        return previous;
    }

    /**
     * Remove the eldest entries until the total size of the cache is not greater than the maximum size.
     *
     * @param maxSize
     */
    public void trimToSize(int maxSize) {
        while (true) {
            K key;
            synchronized (lock) {
                // A negative size, or a nonzero size with an empty map, means the counter drifted
                // from the map.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(
                        getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }

                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                Map.Entry<K, V> toEvict = map.entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }
                key = toEvict.getKey();
                map.remove(key);
                size--;
            }
        }
    }

    /**
     * Removes the entry for {@code key} if it exists. If the key is null, it'll throw
     * NullPointerException.
     *
     * @param key
     * @return the previous mapping of {@code key}, or null if there was no mapping.
     */
    public final V remove(K key) {
        Objects.requireNonNull(key, "key == null");

        V previous;
        synchronized (lock) {
            previous = map.remove(key);
            if (previous != null) {
                size--;
            }
        }
        return previous;
    }


    /**
     * Returns the number of entries in the cache.
     */
    public final synchronized int size() {
        return size;
    }


    /**
     * Clear the cache, calling {@link #trimToSize} with {@code -1}.
     */
    public final void evictAll() {
        // With -1 no size ever satisfies the limit, so every entry is evicted until the map is
        // empty.
        trimToSize(-1);
    }


    @Override
    public final synchronized String toString() {
        int accesses = hitCount + missCount;
        // Integer percent, truncated; for example 2 hits out of 3 accesses prints 66%.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format(Locale.ENGLISH,
            "LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", maxSize, hitCount, missCount,
            hitPercent);
    }
}
