package com.hihonor.smartsearch.dev.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Abstract object base builder.
 *
 * @param <B> the type of builder.
 */
public abstract class ObjectBuilderBase<B> {
    /**
     * Set by the first checkSingleUse call and never cleared, so one builder produces at most one
     * object.
     */
    private boolean used = false;

    /**
     * Check the builder is only used once.
     * if no, then throw exception.
     */
    protected void checkSingleUse() {
        if (this.used) {
            throw new IllegalStateException("Object builders can only be used once");
        } else {
            this.used = true;
        }
    }

    /**
     * InternalList marks lists this class created itself. Only those are changed in place; any
     * other list is copied first, so a caller's list is never altered here.
     */
    private static <T> List<T> mutableList(final List<T> list) {
        if (list == null) {
            return new InternalList<>();
        } else if (list instanceof InternalList) {
            return list;
        } else {
            return new InternalList<>(list);
        }
    }

    /**
     * Add list.
     *
     * @param list list
     * @param firstValue firstValue
     * @param rest rest
     * @param <T> <T>
     * @return List <T>
     */
    @SafeVarargs
    protected static <T> List<T> listAdd(final List<T> list, final T firstValue,
                                         final T... rest) {
        // Example: listAdd(null, "a", "b", "c") returns a new list [a, b, c].
        List<T> result = mutableList(list);
        result.add(firstValue);
        if (rest.length > 0) {
            result.addAll(Arrays.asList(rest));
        }
        return result;
    }

    /**
     * Add all.
     *
     * @param list list.
     * @param val val.
     * @param <T> <T>
     * @return Add all.
     */
    protected static <T> List<T> listAddAll(final List<T> list, final List<T> val) {
        // With nothing collected yet, the given list is kept as is, not copied, and becomes the
        // builder's list. A later add copies it into an InternalList. A null val throws
        // NullPointerException.
        if (list == null) {
            return Objects.requireNonNull(val);
        } else {
            List<T> result = mutableList(list);
            result.addAll(val);
            return result;
        }
    }

    private static <K, V> Map<K, V> mutableMap(final Map<K, V> map) {
        if (map == null) {
            return new InternalMap<>();
        } else if (map instanceof InternalMap) {
            return map;
        } else {
            return new InternalMap<>(map);
        }
    }

    /**
     * Map put.
     *
     * @param map map
     * @param key key
     * @param value value
     * @param <K> <K>
     * @param <V> <V>
     * @return Map put.
     */
    protected static <K, V> Map<K, V> mapPut(final Map<K, V> map, final K key,
                                             final V value) {
        Map<K, V> result = mutableMap(map);
        result.put(key, value);
        return result;
    }

    /**
     * Map put all.
     *
     * @param map map
     * @param value value
     * @param <K> <K>
     * @param <V> <V>
     * @return Map put all.
     */
    protected static <K, V> Map<K, V> mapPutAll(final Map<K, V> map,
                                                final Map<K, V> value) {
        // Same rule as listAddAll: the first map is kept by reference, and later puts copy it into
        // an InternalMap.
        if (map == null) {
            return Objects.requireNonNull(value);
        } else {
            Map<K, V> result = mutableMap(map);
            result.putAll(value);
            return result;
        }
    }

    /**
     * Internal list.
     *
     * @param <T> <T>
     */
    static final class InternalList<T> extends ArrayList<T> {
        private static final long serialVersionUID = 0L;

        InternalList() {
        }

        InternalList(Collection<? extends T> c) {
            super(c);
        }
    }

    private static final class InternalMap<K, V> extends HashMap<K, V> {
        private static final long serialVersionUID = 0L;

        InternalMap() {
        }

        InternalMap(Map<? extends K, ? extends V> value) {
            super(value);
        }
    }

    /**
     * Self.
     *
     * @return <B>
     */
    protected abstract B self();
}
