/*
 * Raised when a CancelToken has been canceled; both constructors wrap the cause as "Cancel
 * [cause]" and pass the args on unchanged.
 */
package com.hihonor.smartsearch.utils;

/**
 * Thrown when use {@link CancelToken#cancel()}.<br>
 *
 */
public class CanceledException extends SmartsearchException {

    public CanceledException(String cause, Object... args) {
        super("Cancel [" + cause + "]", args);
    }

    public CanceledException(String cause, Throwable exception, Object... args) {
        super("Cancel [" + cause + "]", exception, args);
    }
}
