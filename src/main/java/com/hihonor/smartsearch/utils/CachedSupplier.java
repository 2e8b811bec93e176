/*
 * Caches the first value of a wrapped Supplier, null included, and hands it to every later get
 * call; synchronized get makes concurrent callers share one supplier run.
 */
package com.hihonor.smartsearch.utils;

import java.util.function.Supplier;

/**
 * 缓存 {@link Supplier} 返回值.<br>
 * <p>
 * 第一次调用 {@code supplier}.
 *
 */
public final class CachedSupplier<T> implements Supplier<T> {

    private final Supplier<T> supplier;

    /**
     * A separate flag is kept because result alone cannot tell a cached null apart from not yet
     * computed.
     */
    private boolean resultSet;

    private T result;

    public CachedSupplier(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public synchronized T get() {
        if (!this.resultSet) {
            this.result = this.supplier.get();
            this.resultSet = true;
        }
        return this.result;
    }

}
