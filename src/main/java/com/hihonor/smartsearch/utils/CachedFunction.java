package com.hihonor.smartsearch.utils;

import java.util.function.Function;

/**
 * Cached function.<br>
 * <p>
 * The wrapped {@code function} will be called the first time and the result value will be stored.
 *
 */
public final class CachedFunction<T, R> implements Function<T,R> {

    /**
     * LRU-bounded memo. Entries beyond size may be evicted and recomputed later.
     */
    private final LruCache<T, R> cache;

    private final Function<T, R> function;

    public CachedFunction(int size, Function<T, R> function) {
        this.cache = new LruCache<>(size);
        this.function = function;
    }

    @Override
    public R apply(T key) {
        R value = this.cache.get(key);
        // A null result is never treated as cached, so the function runs again on every call for
        // that key.
        if (value == null) {
            value = this.function.apply(key);
            this.cache.put(key, value);
        }
        return value;
    }
}
