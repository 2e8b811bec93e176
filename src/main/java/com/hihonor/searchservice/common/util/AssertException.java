package com.hihonor.searchservice.common.util;

/**
 * Thrown by Assert and the component container when a checked condition does not hold.
 */
public class AssertException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so a failed check unwinds without a throws clause.
     */
    public AssertException(String message) {
        super(message);
    }
}
