package com.hihonor.smartsearch.utils;

/**
 * Thrown when a search phase runs past the request's timeout or is cancelled.
 */
public class TimeExceededException extends SmartsearchException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so when thrown inside TaskUtil.invokeAll tasks it comes out there unwrapped.
     */
    public TimeExceededException(String message, Object... args) {
        super(message, args);
    }

    public TimeExceededException(String message, Throwable cause, Object... args) {
        super(message, cause, args);
    }
}
