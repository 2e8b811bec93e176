/*
 * Wraps query-phase failures, adding the message as "Query Failed [msg]" with the cause kept.
 */
package com.hihonor.smartsearch.search.query;

import com.hihonor.smartsearch.utils.SmartsearchException;

public class QueryPhaseExecutionException extends SmartsearchException {

    public QueryPhaseExecutionException(String msg, Throwable cause) {
        super("Query Failed [" + msg + "]", cause);
    }
}
