/*
 * Reports a failure in the fetch step; every message is wrapped as "Fetch Failed [message]", and
 * the one-argument form passes a null cause.
 */
package com.hihonor.smartsearch.search.fetch;

import com.hihonor.smartsearch.utils.SmartsearchException;

/**
 * fetch异常
 */
public class FetchPhaseExecutionException extends SmartsearchException {
    public FetchPhaseExecutionException(String message) {
        this(message, null);
    }

    public FetchPhaseExecutionException(String message, Throwable cause) {
        super("Fetch Failed [" + message + "]", cause);
    }
}
