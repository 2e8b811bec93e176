/*
 * Signals that an aggregation could not be set up. Every message is wrapped as "Aggregation Init
 * Failed [...]", and the one-argument form has no cause.
 */
package com.hihonor.smartsearch.search.aggreate;

import com.hihonor.smartsearch.utils.SmartsearchException;

/**
 * Aggregation initialization failed exception
 */
public class AggregationInitializationException extends SmartsearchException {
    public AggregationInitializationException(String initInfo) {
        this(initInfo, null);
    }

    public AggregationInitializationException(String aggInfo, Throwable cause) {
        super("Aggregation Init Failed [" + aggInfo + "]", cause);
    }
}
