package com.hihonor.searchservice.common.exception;

/**
 * A file sent by a client cannot be accepted.
 */
public class ReceiveFileException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare it; message holds the reason.
     */
    public ReceiveFileException(String message) {
        super(message);
    }
}
