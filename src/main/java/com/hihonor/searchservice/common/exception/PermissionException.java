package com.hihonor.searchservice.common.exception;

/**
 * The caller may not do what it asked for.
 */
public class PermissionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so it passes through callers without a throws clause.
     */
    public PermissionException(String message) {
        super(message);
    }
}
