package com.hihonor.smartsearch.dev.util;

/**
 * A builder that produces one object of type T.
 *
 * @param <T> the built type
 */
public interface ObjectBuilder<T> {
    /**
     * Builds the object.
     *
     * @return the built object
     */
    T build();
}
