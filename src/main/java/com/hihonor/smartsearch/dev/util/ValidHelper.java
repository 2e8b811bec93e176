package com.hihonor.smartsearch.dev.util;

/**
 * validation helper
 *
 */
public abstract class ValidHelper {

    /**
     * valid field
     *
     * @param field field string
     * @return field string
     * @throws IllegalArgumentException exception
     */
    public static String validField(final String field) throws IllegalArgumentException {
        // Rejects null, empty, a leading underscore, or any dot; "a.b" and "_id" both throw.
        // Returns the same string when accepted.
        if (TextUtils.isEmpty(field)
                || field.startsWith("_")
                || field.contains(".")) {
            throw new IllegalArgumentException("not illegal field:"
                    + field
                    + ", field string can not be null or empty or start with '_' or contains '.'");
        }
        return field;
    }
}
