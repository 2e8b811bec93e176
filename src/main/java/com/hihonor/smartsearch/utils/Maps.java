package com.hihonor.smartsearch.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class include methods that create's new maps.
 *
 */
public class Maps {
    /**
     * Creates a sufficiently large map to hold expectedSize mappings without resizing.
     * Beware that this may over estimate the necessary capacity if expectedSize is large.
     *
     * @param expectedSize expectedSize
     * @param <K> K
     * @param <V> V
     * @return map
     */
    public static <K, V> Map<K, V> newMapWithExpectedSize(int expectedSize) {
        return new HashMap<>(capacity(expectedSize));
    }

    /**
     * Sized so expectedSize entries stay under the 0.75 load factor. For example, 12 gives
     * capacity 17; below 2 it is just expectedSize + 1.
     */
    static int capacity(int expectedSize) {
        if (expectedSize < 2) {
            return expectedSize + 1;
        }
        return (int) ((expectedSize / 0.75) + 1.0);
    }
}
