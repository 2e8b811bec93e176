package com.hihonor.smartsearch.dev.util;

import com.hihonor.smartsearch.utils.IllegalArgException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Checks and views used by the DSL and response objects when they are built.
 */
public final class ApiTypeHelper {
    private ApiTypeHelper() {
    }

    /**
     * Returns the value, or fails when a required property is null.
     *
     * @param value the value
     * @param obj the object (or builder) that needs it
     * @param name the property name
     * @param <T> value type
     * @return the value
     */
    public static <T> T requireNonNull(T value, Object obj, String name) {
        if (value == null) {
            // getSimpleName drops the outer class, so a Buckets.Builder owner shows as just
            // "Builder". A null obj gives an empty owner.
            throw new IllegalArgException("Missing required property '%s.%s'",
                    obj == null ? "" : obj.getClass().getSimpleName(), name);
        }
        return value;
    }

    /**
     * A read-only view of the list; null gives an empty list.
     *
     * @param list list
     * @param <T> element type
     * @return read-only list
     */
    public static <T> List<T> unmodifiable(List<T> list) {
        // Returns a view, not a copy, so later changes to the source list show through. Null and
        // empty both read as empty, and readers cannot tell unset from set-empty.
        return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
    }

    /**
     * A read-only view of the map; null gives an empty map.
     *
     * @param map map
     * @param <K> key type
     * @param <V> value type
     * @return read-only map
     */
    public static <K, V> Map<K, V> unmodifiable(Map<K, V> map) {
        // Returns a view, so changes to the source map show through; null reads as empty.
        return map == null ? Collections.emptyMap() : Collections.unmodifiableMap(map);
    }

    /**
     * A read-only view of a required list.
     *
     * @param list list
     * @param obj owner
     * @param name property name
     * @param <T> element type
     * @return read-only list
     */
    public static <T> List<T> unmodifiableRequired(List<T> list, Object obj, String name) {
        // Only null fails; an empty list passes.
        return Collections.unmodifiableList(requireNonNull(list, obj, name));
    }

    /**
     * A read-only view of a required map.
     *
     * @param map map
     * @param obj owner
     * @param name property name
     * @param <K> key type
     * @param <V> value type
     * @return read-only map
     */
    public static <K, V> Map<K, V> unmodifiableRequired(Map<K, V> map, Object obj, String name) {
        return Collections.unmodifiableMap(requireNonNull(map, obj, name));
    }

    /**
     * A list the caller may change; null gives a new empty list.
     *
     * @param list list
     * @param <T> element type
     * @return changeable list
     */
    public static <T> List<T> modifiable(List<T> list) {
        // Always a fresh copy, so changes to the result never reach the source list.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Returns the list, or fails when it is null or empty.
     *
     * @param list list
     * @param obj owner
     * @param name property name
     * @param <T> element type
     * @return the list
     */
    public static <T> List<T> requireNonEmptyList(List<T> list, Object obj, String name) {
        // Null fails with the missing-property message and empty with the empty-list message.
        if (requireNonNull(list, obj, name).isEmpty()) {
            throw new IllegalArgException("Empty required list '%s.%s'",
                    obj == null ? "" : obj.getClass().getSimpleName(), name);
        }
        return list;
    }
}
