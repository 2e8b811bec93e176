/*
 * Signals that an aggregation failed while producing its result; the message passes through
 * unchanged, and the one-argument form has no cause.
 */
package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.utils.SmartsearchException;

/**
 * Aggregation execution exception
 */
public class AggregationExecutionException extends SmartsearchException {
    public AggregationExecutionException(String execInfo) {
        this(execInfo, null);
    }

    public AggregationExecutionException(String execInfo, Throwable cause) {
        super(execInfo, cause);
    }
}
